/*
 * Declares an empty abstract class with no members or behaviour.
 */
package apps.syrupy.metadatacleaner;

public abstract class PlaceholderBaseW {
}
