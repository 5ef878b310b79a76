/*
 * Hosts the app's settings screen: a preference fragment that shows the stored values as summaries
 * and reacts to edits of theme, file operation type, output folder, the Android 13 notification
 * switch and dynamic colors. The activity resolves the saved theme before creating itself, then
 * swaps in a fresh SettingsFragment whenever stored state changes outside the preference
 * framework, so every summary is rebuilt from storage. Folder picks, permission requests and their
 * results meet through fixed request codes: 300 for the document tree picker, 400 for the
 * notification permission, with 100 and 200 also handled. The fragment reaches the activity
 * through getActivity() casts and the shared fields themeSetting, resolvedTheme and
 * notificationSwitch.
 */
package apps.syrupy.metadatacleaner;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import compat.PermissionRequester;
import compat.TaskStack;
import compat.UpNavigator;
import dialog.DialogBuilder;

public class SettingsActivity extends AppCompatActivity {

    /* "theme" represents the preference value that the user saved.
     * 0 - default setting (auto)
     * 1 - light
     * 2 - dark
     *
     * "resolvedTheme" represents the theme that was actually set
     * after resolving the user's theme preference against the
     * system night mode.
     * 1 - light
     * 2 - dark
     * */

    public int themeSetting = 0;
    /**
     * themeSetting and resolvedTheme are written only in onCreate and read by the fragment's theme
     * listener to decide whether a new choice needs the activity rebuilt.
     */
    public int resolvedTheme = 1;

    /**
     * Set when the folder picker could not be launched from a permission result; onResume consumes
     * it once.
     */
    boolean pendingFolderPick = false;

    /**
     * Stays null until the fragment registers the Android 13 notification switch; a null value
     * makes refreshNotificationSwitch rebuild the fragment.
     */
    SwitchPreference notificationSwitch = null;

    /**
     * Static, so it outlives activity instances; it is read as the target folder when a request
     * 200 result arrives.
     */
    private static File pendingOutputFolder;

    /**
     * One shared listener for all bound preferences; it only sets the summary and always returns
     * true, so the framework also stores the new value.
     */
    private static Preference.OnPreferenceChangeListener summaryUpdater = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            // Calls toString() on the value, so a null value throws here; the bind path passes ""
            // as default so it never sends null.
            String stringValue = value.toString();
            if (preference instanceof ListPreference) {
                // For list preferences, look up the correct display value in
                // the preference's 'entries' list.
                ListPreference listPreference = (ListPreference) preference;
                // A value missing from the entry values gives -1, which leaves the summary empty
                // rather than indexing out of range.
                int index = listPreference.findIndexOfValue(stringValue);

                // Set the summary to reflect the new value.
                preference.setSummary(
                        index >= 0
                                ? listPreference.getEntries()[index]
                                : null);

            }

            // This block sets output folder settings preference summary.
            else if (preference.getKey().equals("output_folder")) {
                // Handle DocumentTree URIs here.
                if (AppStateHelper.isOutputDirDocumentTree(preference.getContext())) {

                    // Fall back to the raw URI path if no display path can be built.
                    Uri uri = Uri.parse(stringValue);
                    // If building a readable path fails for any reason, the raw path part of the
                    // URI is shown instead.
                    try {
                        preference.setSummary(DocumentTreeHelper.getDisplayPath(uri));
                    } catch (Exception e) {
                        preference.setSummary(Uri.parse(stringValue).getPath());
                    }
                } else {
                    // A plain file-system output folder is stored as an absolute path string, so
                    // it is shown as is.
                    preference.setSummary(stringValue);
                }
            } else {
                // For all other preferences, set the summary to the value's
                // simple string representation.
                preference.setSummary(stringValue);
            }

            return true;
        }
    };

    /**
     * Static forwarders that let the static SettingsFragment and its listeners reach this
     * activity's instance and private static methods.
     */
    static void pickOutputFolder(SettingsActivity settingsActivity) {
        settingsActivity.startFolderPicker();
    }

    static void bindSummary(Preference preference) {
        bindPreferenceSummary(preference);
    }

    static void requestNotificationPermissionStatic(SettingsActivity settingsActivity) {
        settingsActivity.requestNotificationPermission();
    }


    /**
     * Binds a preference's summary to its value. More specifically, when the
     * preference's value is changed, its summary (line of text below the
     * preference title) is updated to reflect the value. The summary is also
     * immediately updated upon calling this method. The exact display format is
     * dependent on the type of preference.
     *
     * @see #summaryUpdater
     */
    private static void bindPreferenceSummary(Preference preference) {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(summaryUpdater);

        // Trigger the listener immediately with the preference's
        // current value.
        summaryUpdater.onPreferenceChange(preference,
                PreferenceManager
                        .getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
    }

    /**
     * Shows the document tree tip at most once, and only while no output folder has been chosen
     * yet; the picker itself is launched every time.
     */
    private void startFolderPicker() {
        if (!AppStateHelper.isOutputFolderSettingInitialized(getApplicationContext())) {
            if (!DocumentTreeHelper.getDocumentTreeTipShown(this, false)) {
                // Mark the tip as shown and display it
                DocumentTreeHelper.setDocumentTreeTipShown(getApplicationContext(), true);
                DocumentTreeHelper.showDocumentTreeToast(this);
            }
        }

        Intent pickerIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // Request code 300 routes the result to the document tree branch of onActivityResult.
        startActivityForResult(pickerIntent, 300);
    }

    /**
     * Syncs the switch to stored state: checked follows whether foreground notifications are
     * allowed, and it stays disabled while a refresh is pending.
     */
    private void refreshNotificationSwitch() {
        if (notificationSwitch != null) {
            try {
                notificationSwitch.setChecked(AppStateHelper.isForegroundNotificationAllowed(this));
                notificationSwitch.setEnabled(!AppStateHelper.isForegroundNotificationRefreshPending(this));
            } catch (Exception e) {
                // A failure here drops the reference so the block below rebuilds the screen
                // instead of leaving the switch out of date.
                notificationSwitch = null;
            }
        }

        // If notifications switch was somehow lost, refresh the screen.
        if (notificationSwitch == null) {
            // The new fragment re-registers notificationSwitch in its onCreate on Android 13 and
            // later.
            getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }

    private void requestNotificationPermission() {

        // Notifications not an option in Android versions before Android 13.
        // Sending a user here while using below Android 13 is a mistake.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return;

        // Marks the permission as asked before the system prompt, so a later toggle with no
        // rationale goes to the app settings dialog instead of asking again.
        NotificationPermissionDialogs.setNotificationPermissionAsked(this, true);
        // Request code 400 is matched in onRequestPermissionsResult, which turns notifications on
        // only when the grant succeeds.
        PermissionRequester.requestPermissions(
                this, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                400);
    }

    private void enableHomeUp() {
        ActionBar actionBar = getSupportActionBar();
        // Nothing is done when getSupportActionBar() returns null.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        // Cancelled or failed pickers leave all stored settings unchanged.
        if (resultCode == Activity.RESULT_OK) {

            // Request 200 stores a plain file path: the returned tree URI must allow writing to
            // pendingOutputFolder before that folder's absolute path is saved and the document
            // tree mode is turned off.
            if (requestCode == 200) {

                Uri intentOutputFolderUri = resultData.getData();
                File desiredOutputFolder = pendingOutputFolder;

                boolean writable = AppStateHelper.isWritableInTree(getApplicationContext(), intentOutputFolderUri, desiredOutputFolder, true);

                if (writable) {
                    AppStateHelper.addTreeUri(getApplicationContext(), intentOutputFolderUri);
                    AppStateHelper.setOutputFolder(getApplicationContext(), desiredOutputFolder.getAbsolutePath());
                    AppStateHelper.setOutputFolderSettingInitialized(getApplicationContext(), true);
                    AppStateHelper.setOutputDirDocumentTree(getApplicationContext(), false);

                    // Replacing the fragment makes the output folder summary reread the new stored
                    // value.
                    getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();

                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.msg_cant_write_to_directory), Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == 300) {

                // Request 300 stores the tree URI string itself as the output folder and turns
                // document tree mode on, which the summary listener then shows as a display path.
                Uri folderDocTreeUri = resultData.getData();

                try {
                    AppStateHelper.setOutputFolder(getApplicationContext(), folderDocTreeUri.toString());
                    AppStateHelper.addTreeUri(getApplicationContext(), folderDocTreeUri);
                    AppStateHelper.setOutputFolderSettingInitialized(getApplicationContext(), true);
                    AppStateHelper.setOutputDirDocumentTree(getApplicationContext(), true);
                } catch (Exception e) {
                    // Any failure while saving shows a toast, but the fragment is still rebuilt so
                    // the summary matches whatever was stored.
                    Toast.makeText(getApplicationContext(), getString(R.string.msg_selected_invalid_folder), Toast.LENGTH_LONG).show();
                }

                getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set theme
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // A missing value reads as "0", and any string other than "1" or "2" also falls through to
        // auto.
        String theme = sharedPreferences.getString("theme", "0");

        // Light
        if (theme.equals("1")) {
            themeSetting = 1;
            resolvedTheme = 1;
        }

        // Dark
        else if (theme.equals("2")) {
            themeSetting = 2;
            resolvedTheme = 2;
        }

        // Default (Auto)
        else {
            themeSetting = 0;
            // Auto follows the system night flag: night mode yes gives 2 (dark), anything else
            // gives 1 (light).
            resolvedTheme = (getResources().getConfiguration().uiMode
                    & Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_YES ? 1 : 2;
        }

        // The theme fields are resolved before super.onCreate so the later styling calls and the
        // fragment see final values.
        super.onCreate(savedInstanceState);
        AppStateHelper.applyDynamicColors(this);
        StatusBarStyler.applyStatusBarStyle(this, getWindow());

        ActivityHelper.configure(this);
        EdgeToEdgeHelper.applyInsets(this);

        // The fragment fills the activity's content root instead of a layout.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        enableHomeUp();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // When going up needs a new task, the parent and its ancestors are started as a fresh
            // back stack; otherwise the app returns to the existing parent.
            Intent upIntent = UpNavigator.getParentActivityIntent(this);
            if (UpNavigator.shouldUpRecreateTask(this, upIntent)) {
                TaskStack.create(this).addNextIntentWithParentStack(upIntent).startActivities();
            } else {
                UpNavigator.navigateUpTo(this, upIntent);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first grant result is checked; a denial or an empty result (a cancelled prompt)
        // leaves the notification state untouched.
        if (requestCode == 400) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AppStateHelper.setForegroundNotificationEnabled(getApplicationContext(), true);
                refreshNotificationSwitch();
            }
        }

        else if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted
                try {
                    // Request 100 launches the folder picker once access is granted; if launching
                    // throws, it is deferred to the next onResume.
                    startFolderPicker();
                } catch (Exception e) {
                    // The picker could not be started now; retry on resume.
                    pendingFolderPick = true;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingFolderPick) {
            // The flag is cleared before the call so the picker is launched at most once per
            // deferred request.
            pendingFolderPick = false;
            startFolderPicker();
        }
    }

    /**
     * Finishes and restarts with the same intent instead of rebuilding in place, so the new
     * activity goes through onCreate again and resolves the theme afresh.
     */
    @Override
    public void recreate() {
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    /**
     * This fragment shows the general preferences.
     */
    public static class SettingsFragment extends PreferenceFragment {

        @SuppressWarnings("deprecation")
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Options menu is enabled so this fragment's onOptionsItemSelected can take part in
            // menu dispatch.
            addPreferencesFromResource(R.xml.pref_general);
            setHasOptionsMenu(true);

            // Bind the summaries of EditText/List/Dialog preferences
            // to their values. When their values change, their summaries are
            // updated to reflect the new value.
            bindSummary(findPreference("file_operation_type"));
            bindSummary(findPreference("new_copies_filename"));
            bindSummary(findPreference("output_folder"));

            // Handle theme selection
            ListPreference lp = (ListPreference) findPreference("theme");
            // bindSummary sets the first summary, then the listener below replaces summaryUpdater
            // for this preference.
            bindSummary(lp);
            lp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object value) {

                    // The choice is written with commit() before the theme is applied, so the
                    // applier and a recreated activity read the new value.
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                    editor.putString(preference.getKey(), value.toString());
                    editor.commit();

                    ThemePreferenceApplier.applyThemePreference(getActivity());
                    ListPreference theme = (ListPreference) preference;
                    theme.setValue(value.toString());
                    preference.setSummary(theme.getEntry());

                    // Values must be numeric; a non-numeric entry value would throw
                    // NumberFormatException here.
                    int preferenceTheme = Integer.valueOf(value.toString());

                    SettingsActivity settingsActivity = (SettingsActivity)getActivity();

                    // For light or dark, only the resolved look matters: with auto stored in night
                    // mode resolvedTheme is 2, so picking "2" skips the rebuild and picking "1"
                    // triggers it.
                    if (preferenceTheme == 1 || preferenceTheme == 2) {
                        if (settingsActivity.resolvedTheme != preferenceTheme) {
                            // The flag is set before recreating here so MainActivity knows to
                            // rebuild too.
                            MainActivity.recreatePending = true;
                            getActivity().recreate();
                        }
                    }

                    // We care about "default" when looking at actually-set theme, not just light vs. dark.
                    else {
                        // Picking auto compares against the stored setting, so switching from "2"
                        // to "0" rebuilds even when night mode keeps the screen dark.
                        if (settingsActivity.themeSetting != preferenceTheme) {
                            MainActivity.recreatePending = true;
                            getActivity().recreate();
                        }
                    }

                    return true;
                }
            });

            // Confirm before switching the file operation type to "1"
            final Preference fileOperationPreference = findPreference("file_operation_type");
            fileOperationPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object value) {
                    String stringValue = value.toString();
                    int index;
                    final String presetValue = stringValue;

                    // Autochanging to replace files mode deserves a confirmation warning
                    if (stringValue.equals("1") && !((ListPreference)fileOperationPreference).getValue().equals("1")) {

                        DialogBuilder builder = new DialogBuilder(SettingsFragment.this.getActivity());
                        builder.setTitle(R.string.title_dialog_autochange_replace_profile_items);
                        builder.setMessage(R.string.dialog_message_autochange_to_replace);
                        builder.setPositiveButton(R.string.dialog_button_autochange_to_replace, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((ListPreference)fileOperationPreference).setValue(presetValue);

                                int findIndexOfValue = ((ListPreference) fileOperationPreference).findIndexOfValue(presetValue);
                                preference.setSummary(
                                        findIndexOfValue >= 0
                                                ? ((ListPreference) fileOperationPreference).getEntries()[findIndexOfValue]
                                                : null);
                            }
                        });
                        builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.setCancelable(true);
                        Dialog dialog = builder.create();
                        dialog.show();

                        // Returning false stops the framework from saving the value; it is saved
                        // only if the user confirms in the dialog.
                        return false;
                    }

                    else {
                        // Same lookup as summaryUpdater: an unknown value gives -1 and an empty
                        // summary.
                        index = ((ListPreference) fileOperationPreference).findIndexOfValue(stringValue);

                        // Set the summary to reflect the new value.
                        preference.setSummary(
                                index >= 0
                                        ? ((ListPreference) fileOperationPreference).getEntries()[index]
                                        : null);

                    }

                    return true;
                }
            });

            // Launch folder picker when output folder setting is tapped
            findPreference("output_folder").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    SettingsActivity activity = (SettingsActivity)getActivity();

                    // Tapping the folder entry always opens the document tree picker.
                    pickOutputFolder(activity);
                    return true;
                }
            });

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                SwitchPreference notificationPref = (SwitchPreference) findPreference("android_13_show_foreground_notification");
                if (notificationPref != null) {
                    notificationPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object o) {
                            SettingsActivity activity;
                            try {
                                activity = (SettingsActivity)getActivity();
                                if (activity != null) {
                                    activity.handleNotificationToggle();
                                }
                            } catch (Exception e) {
                            }

                            // Returning false keeps the framework from flipping the switch;
                            // handleNotificationToggle sets the switch from stored state instead.
                            return false;
                        }
                    });

                    try {
                        SettingsActivity settingsActivity = (SettingsActivity)getActivity();
                        // The switch starts disabled while a permission refresh is pending, then
                        // is handed to the activity so later permission results can update it.
                        notificationPref.setEnabled(!AppStateHelper.isForegroundNotificationRefreshPending(settingsActivity));
                        settingsActivity.notificationSwitch = notificationPref;
                    } catch (Exception e) {
                    }
                }
            }

            if (AppStateHelper.supportsDynamicColors()) {
                SwitchPreference dynamicColorsPreference = (SwitchPreference)findPreference("dynamic_colors_enabled");
                if (dynamicColorsPreference != null) {
                    dynamicColorsPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object o) {

                            try {
                                // Stores the opposite of the current flag, and only true when the
                                // device supports dynamic colors; for example, enabled and
                                // supported stores false.
                                AppStateHelper.setDynamicColorsEnabled(SettingsFragment.this.getActivity(),
                                        !AppStateHelper.isDynamicColorsEnabled(SettingsFragment.this.getActivity())
                                                && AppStateHelper.supportsDynamicColors());

                                // Set flag to restart activities
                                MainActivity.recreatePending = true;

                                // Recreate activity to reflect changes
                                SettingsFragment.this.getActivity().recreate();
                            } catch (Exception e) {
                                // If storing or recreating fails, the change is accepted only when
                                // the device supports dynamic colors.
                                return AppStateHelper.supportsDynamicColors();
                            }

                            return true;
                        }
                    });
                }
            }
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // Home here starts a new SettingsActivity instead of navigating up.
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Flips foreground notifications from stored state, not from the switch value, and picks the
     * path by permission state when turning them on.
     */
    public void handleNotificationToggle() {
        if (AppStateHelper.isForegroundNotificationAllowed(this)) {
            // Turning off always clears the stored flag, whether or not the permission is held.
            AppStateHelper.setForegroundNotificationEnabled(this, false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (NotificationPermissionDialogs.hasNotificationPermission(this)) {
                    // The grant is revoked only when the app process is killed, so a refresh is
                    // marked pending, which keeps the switch disabled until then, and a toast
                    // sends the user to system settings.
                    revokeSelfPermissionOnKill(Manifest.permission.POST_NOTIFICATIONS);
                    AppStateHelper.setForegroundNotificationRefreshPending(this, true);
                    Toast.makeText(this, R.string.toast_message_drop_to_system_pref_to_revoke_perm, Toast.LENGTH_SHORT).show();
                }
                refreshNotificationSwitch();
            }
        } else {
            // Enabling notifications now


            // User has permissions:
            if (NotificationPermissionDialogs.hasNotificationPermission(this)) {

                // Enable notifications without question
                AppStateHelper.setForegroundNotificationEnabled(this, true);
                // With the permission already held, turning on needs no prompt.
                refreshNotificationSwitch();
            }

            // User doesn't have permission. Does she really need an explanation?
            else if (NotificationPermissionDialogs.shouldShowNotificationRationale(this)) {
                DialogBuilder builder = NotificationPermissionDialogs.createRationaleDialog(this);

                builder.setPositiveButton(R.string.dialog_button_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        requestNotificationPermissionStatic(SettingsActivity.this);
                    }
                });
                builder.setNegativeButton(R.string.dialog_button_not_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Nothing
                    }
                });

                Dialog dialog = builder.create();
                dialog.show();
            }

            // User doesn't have permission. Does she even care?
            else {
                // Without a rationale, a permission asked before is treated as refused, so the
                // user is sent to the app's system settings page; a first attempt goes straight to
                // the system prompt.
                if (NotificationPermissionDialogs.isNotificationPermissionAsked(this)) {
                    DialogBuilder builder = NotificationPermissionDialogs.createSettingsDialog(this);

                    builder.setPositiveButton(R.string.dialog_button_settings, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Launch into Settings.Permissions

                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // The package URI makes the settings intent open this app's own
                            // details page.
                            Uri uri = Uri.fromParts("package", SettingsActivity.this.getPackageName(), null);
                            intent.setData(uri);
                            SettingsActivity.this.startActivity(intent);
                        }
                    });
                    builder.setNegativeButton(R.string.dialog_button_dismiss, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Nothing
                        }
                    });

                    Dialog dialog = builder.create();
                    dialog.show();
                } else {

                    requestNotificationPermission();
                }
            }
        }
    }
}
