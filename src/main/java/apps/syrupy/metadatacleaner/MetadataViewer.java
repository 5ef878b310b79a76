package apps.syrupy.metadatacleaner;

/**
 * Holds the flag that BillingConnector sets when the stored purchase does not validate.
 */
public abstract class MetadataViewer {
    static boolean unverifiedPurchase = false;
}
