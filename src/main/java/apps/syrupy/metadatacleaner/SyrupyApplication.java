package apps.syrupy.metadatacleaner;

/**
 * Adds nothing of its own to its c0.b_2 superclass.
 */
public class SyrupyApplication extends c0.b_2 {
}
