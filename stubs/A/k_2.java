package A;

import android.app.Notification;
import android.content.Context;

/** Stand-in for androidx NotificationCompat. */
public final class k_2 {
    private k_2() {
    }

    /** Notification builder over the platform's. */
    public static class e_2 {
        private final Notification.Builder builder;

        public e_2(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        public e_2 q(int smallIcon) {
            builder.setSmallIcon(smallIcon);
            return this;
        }

        @SuppressWarnings("deprecation")
        public e_2 p(int priority) {
            builder.setPriority(priority);
            return this;
        }

        public e_2 o(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        public e_2 e(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public e_2 n(boolean onlyAlertOnce) {
            builder.setOnlyAlertOnce(onlyAlertOnce);
            return this;
        }

        public e_2 f(String channelId) {
            builder.setChannelId(channelId);
            return this;
        }

        public e_2 i(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public e_2 h(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public e_2 l(int foregroundServiceBehavior) {
            builder.setForegroundServiceBehavior(foregroundServiceBehavior);
            return this;
        }

        public Notification b() {
            return builder.build();
        }
    }
}
