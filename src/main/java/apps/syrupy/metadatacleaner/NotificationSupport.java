package apps.syrupy.metadatacleaner;

public abstract class NotificationSupport {
    /**
     * No-op, called before the processing channel is built.
     */
    public static void prepare() {
        // Nothing to prepare.
    }
}
