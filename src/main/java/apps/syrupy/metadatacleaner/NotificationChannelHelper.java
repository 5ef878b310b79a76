/*
 * Wraps the NotificationChannel constructor in a single static factory that passes through the id,
 * name and importance.
 */
package apps.syrupy.metadatacleaner;

import android.app.NotificationChannel;

public abstract class NotificationChannelHelper {
    public static NotificationChannel create(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
