package apps.syrupy.metadatacleaner;

import android.app.Application;

/**
 * Adds nothing of its own to its Application superclass.
 */
public class SyrupyApplication extends Application {
}
