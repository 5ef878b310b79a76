/*
 * Runs up to three chained dialogs, and only while AppStateHelper reports that the completion
 * count is in range. The "nr_s" preference picks the entry point: while it is false the first
 * dialog opens. Either of the first dialog's buttons sets it true, so later calls open the third
 * dialog instead. Every button on the second and third dialogs, the first dialog's negative
 * button, and cancelling the third dialog all call AppStateHelper.disableAds. Cancelling the first
 * or second dialog only resets the completion count.
 */
package apps.syrupy.metadatacleaner;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Toast;
import dialog.DialogBuilder;

abstract class NotificationPromptFlow {
    static void showNotificationPrompt(final Activity activity) {
        // Out of range, nothing is shown and no state changes.
        if (!AppStateHelper.isCompletionQtyInRange(activity)) {
            return;
        }
        if (!isNotificationPromptEnabled(activity)) {
            showFirstPrompt(activity);
        } else {
            showThirdPrompt(activity);
        }
    }

     static void showFirstPrompt(final Activity activity) {
        DialogBuilder dialogBuilder = new DialogBuilder(activity);
        dialogBuilder.setTitle(R.string.nr_dialogue_title_one);
        dialogBuilder.setMessage(R.string.nr_dialogue_message_one);
        dialogBuilder.setPositiveButton(R.string.nr_agree, new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public final void onClick(DialogInterface dialogInterface, int i) {
                // Marks the first dialog as done before moving on, so a later run skips straight
                // to the third dialog.
                setNotificationPromptEnabled(activity, true);
                showSecondPrompt(activity);
            }
        });
        dialogBuilder.setNegativeButton(R.string.nr_disagree, new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public final void onClick(DialogInterface dialogInterface, int i) {
                // Declining also marks it done, so the first dialog is not shown again after
                // either button.
                setNotificationPromptEnabled(activity, true);
                openSettingsFromDialog(activity);
                CompletionTracker.maybeLimitAlways(activity);
                Toast.makeText(activity, R.string.nr_dialogue_small_toast_c, Toast.LENGTH_LONG).show();
            }
        });
        dialogBuilder.setCancelable(true);
        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override // android.content.DialogInterface.OnCancelListener
            public final void onCancel(DialogInterface dialogInterface) {
                // Resets the count without touching nr_s, so this same first dialog can return
                // once the count is back in range.
                AppStateHelper.resetCompletionQty(activity);
            }
        });
        dialogBuilder.create().show();
    }

    static void showSecondPrompt(final Activity activity) {
        DialogBuilder dialogBuilder = new DialogBuilder(activity);
        dialogBuilder.setTitle(R.string.nr_dialogue_title_two);
        dialogBuilder.setMessage(R.string.nr_dialogue_message_two);
        dialogBuilder.setPositiveButton(R.string.nr_agree_plus, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                // disableAds runs before the store is opened, so ads are already off by the time
                // the launch is tried.
                openSettingsFromPrompt(activity);
                openPlayStore(activity);
            }
        });
        dialogBuilder.setNegativeButton(R.string.nr_disagree_plus, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                openSettingsFromDialog(activity);
                // Uses maybeLimitOften here, while the negative buttons of the first and third
                // dialogs use maybeLimitAlways.
                CompletionTracker.maybeLimitOften(activity);
            }
        });
        dialogBuilder.setCancelable(false);
        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                AppStateHelper.resetCompletionQty(activity);
            }
        });
        dialogBuilder.create().show();
    }

    static void showThirdPrompt(final Activity activity) {
        DialogBuilder dialogBuilder = new DialogBuilder(activity);
        dialogBuilder.setTitle(R.string.nr_dialogue_title_three);
        dialogBuilder.setMessage(R.string.nr_dialogue_message_three);
        dialogBuilder.setPositiveButton(R.string.nr_agree_3, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                openSettingsFromPrompt(activity);
                openPlayStore(activity);
            }
        });
        dialogBuilder.setNegativeButton(R.string.nr_disagree_3, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                openSettingsFromDialog(activity);
                CompletionTracker.maybeLimitAlways(activity);
            }
        });
        dialogBuilder.setCancelable(true);
        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                // Cancelling the third dialog is handled like declining it, except that it goes
                // through maybeLimitMostly.
                openSettingsFromDialog(activity);
                CompletionTracker.maybeLimitMostly(activity);
            }
        });
        dialogBuilder.create().show();
    }

    static boolean isNotificationPromptEnabled(Context context) {
        // False until either button of the first dialog stores true. Nothing in this class sets it
        // back to false.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("nr_s", false);
    }

    static void openSettingsFromPrompt(Activity activity) {
        // Both this method and openSettingsFromDialog only disable ads. Neither one opens a
        // settings screen.
        AppStateHelper.disableAds(activity);
    }

    static void openSettingsFromDialog(Activity activity) {
        AppStateHelper.disableAds(activity);
    }

    static void openPlayStore(Activity activity) {
        Intent intent;
        // The market: scheme targets an installed store app, and the package name points it at
        // this app's own listing.
        Uri playUrl = Uri.parse("market://details?id=" + activity.getPackageName());
        intent = new Intent(Intent.ACTION_VIEW, playUrl);
        // NO_HISTORY keeps the store out of the back stack once the user leaves it. NEW_DOCUMENT
        // with MULTIPLE_TASK opens it as a separate task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            // No store app installed, open the store page in a browser
            activity.startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        }
    }

    static void setNotificationPromptEnabled(Context context, boolean enabled) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // apply writes asynchronously, but later reads in this process already see the new value.
        edit.putBoolean("nr_s", enabled);
        edit.apply();
    }
}
