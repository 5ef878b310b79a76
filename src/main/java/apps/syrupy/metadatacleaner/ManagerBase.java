/*
 * Empty abstract base type with no members, fields or behaviour of its own.
 */
package apps.syrupy.metadatacleaner;

public abstract class ManagerBase {}
