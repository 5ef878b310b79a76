/*
 * Declares an empty abstract class with no fields, methods or behavior.
 */
package apps.syrupy.metadatacleaner;

public abstract class ReservedTypeO {
}
