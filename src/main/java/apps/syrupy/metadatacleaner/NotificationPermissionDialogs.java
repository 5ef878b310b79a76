/*
 * Holds the notification-permission helpers: dialog builders for the rationale and settings
 * prompts, a stored flag for whether the permission was already asked, and version-aware checks of
 * the POST_NOTIFICATIONS grant. On versions before Android 13 the checks report the permission as
 * granted and no rationale needed.
 */
package apps.syrupy.metadatacleaner;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

import dialog.DialogBuilder;
import compat.PermissionRequester;

public abstract class NotificationPermissionDialogs {

    /**
     * Returns the builder unshown, so callers can add buttons before creating the dialog. Both
     * public builders pass cancelable as true.
     */
    private static DialogBuilder createDialog(Activity activity, int titleRes, int messageRes, boolean cancelable) {
        DialogBuilder dialogBuilder = new DialogBuilder(activity);
        dialogBuilder.setTitle(titleRes);
        dialogBuilder.setMessage(messageRes);
        dialogBuilder.setCancelable(cancelable);
        return dialogBuilder;
    }

    public static DialogBuilder createRationaleDialog(Activity activity) {
        return createDialog(activity, R.string.notification_permission_rationale_title, R.string.notification_permission_rationale_message, true);
    }

    public static DialogBuilder createSettingsDialog(Activity activity) {
        return createDialog(activity, R.string.notification_permission_settings_title, R.string.notification_permission_settings_message, true);
    }

    public static boolean isNotificationPermissionAsked(Context context) {
        // False until setNotificationPermissionAsked stores true. The key is shared with that
        // setter.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("android_13_notification_permission_asked", false);
    }

    public static boolean hasNotificationPermission(Context context) {

        // Notifications need no runtime permission before Android 13
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return true;
        }
        else
        {
            // Only reached on Android 13 or later, where the grant has to be checked at runtime.
            return ContextCompat.checkSelfPermission(context,"android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED;
        }
    }

    public static void syncNotificationState(Context context) {
        // Copies the current grant into the foreground-notification setting and clears the
        // pending-refresh flag. Call it after the grant may have changed, so the stored setting
        // matches the grant.
        AppStateHelper.setForegroundNotificationEnabled(context, hasNotificationPermission(context));
        AppStateHelper.setForegroundNotificationRefreshPending(context, false);
    }

    public static void setNotificationPermissionAsked(Context context, boolean asked) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putBoolean("android_13_notification_permission_asked", asked);
        edit.apply();
    }

    public static boolean shouldShowNotificationRationale(Activity activity) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return false;
        }
        else
        {
            // Only reached on Android 13 or later. Earlier versions return false above, since
            // there is no runtime permission to explain.
            return PermissionRequester.shouldShowRequestPermissionRationale(activity,"android.permission.POST_NOTIFICATIONS");
        }
    }
}
