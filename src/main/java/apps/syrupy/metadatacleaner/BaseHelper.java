/*
 * An empty abstract base class with no fields or methods.
 */
package apps.syrupy.metadatacleaner;

public abstract class BaseHelper {
}
