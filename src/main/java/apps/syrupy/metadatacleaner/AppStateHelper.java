/*
 * Keeps the app's persistent state in the default SharedPreferences and resolves storage locations
 * for reading, writing and sharing images. Most methods are static getter/setter pairs over fixed
 * preference keys, mostly written with commit so the value is on disk when the call returns. Some
 * of them read and then clear, such as the force-copy list and the no-external-files-dir flag.
 * Stored document tree URIs are linked to java.io.File paths: a file's volume and canonical path
 * are matched to a tree root, walked one segment at a time through DocumentWrapper, and confirmed
 * by creating a hidden trial file and looking for it on disk. getPathFromUri works in the other
 * direction, turning document and content URIs into paths and copying into the cache when the
 * provider gives none. Ad setup shares two static flags with its asynchronous callbacks, and
 * completion_qty pinned at Integer.MAX_VALUE links disableAds to the interstitial checks.
 */
package apps.syrupy.metadatacleaner;

import adinit.InitListener;
import adinit.InitStatus;
import color.DynamicColorSupport;
import dialog.DialogBuilder;
import documents.DocumentWrapper;
import org.apache.commons.io.FileUtils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Holds only static members; all state lives in the default SharedPreferences plus the two static
 * ad flags below.
 */
public abstract class AppStateHelper {
    /**
     * Becomes true once an ads initialization callback reports a non-null status, after which
     * loadAdsIfNeeded starts no further initialization; nothing in this class sets it back to
     * false.
     */
    public static boolean adsInitialized;
    /**
     * True while an initialization started here has not yet called back; cleared by the callbacks
     * through setAdLoadPending and also by loadAdsIfNeeded itself.
     */
    private static boolean adLoadPending;
    // Marks share entries that hold a content URI instead of a file path.
    public static final String uriPrefix = "uri:" + File.separator + File.separator + File.separator + File.separator + File.separator;

    /**
     * Returns the stored set, or null when the key is absent; SharedPreferences expects callers
     * not to modify the set it returns.
     */
    public static Set getForceCopyFiles(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getStringSet("force_copy_files", null);
    }

    /**
     * Shows the pending force-copy list once: nothing happens for a null or empty list, otherwise
     * the list is cleared and a single-button dialog names each path and the output folder.
     */
    public static void showForceCopyDialog(Context context) {
        Set<String> paths = getForceCopyFiles(context);
        if (paths != null && paths.size() != 0) {
            // The stored list is cleared before the dialog is built, so the same paths are not
            // announced again even if the dialog is dismissed without pressing OK.
            clearForceCopyFiles(context);
            // Both message parts are plural resources chosen by the number of paths, e.g. a count
            // of 1 picks the singular wording.
            String msgText = context.getResources().getQuantityString(R.plurals.dialog_force_copy_body_part_one, paths.size()) + System.getProperty("line.separator");
            Iterator<String> it2 = paths.iterator();
            while (it2.hasNext()) {
                // Each path gets its own line, indented by an en space, so two paths give the
                // first part, then two indented path lines, then the blank line added below.
                msgText = ((msgText + "\u2002 ") + it2.next()) + System.getProperty("line.separator");
            }
            String msgText2 = msgText + System.getProperty("line.separator");
            String msgText3 = msgText2 + context.getResources().getQuantityString(R.plurals.dialog_force_copy_body_part_two, paths.size());
            // A tree output folder is stored as a URI string, so its readable display name is
            // used; a plain folder is shown as its stored path.
            if (isOutputDirDocumentTree(context)) {
                msgText3 = (msgText3 + " ") + getOutputFolderDisplayName(context);
            } else {
                msgText3 = (msgText3 + " ") + getOutputFolder(context);
            }
            DialogBuilder builder = new DialogBuilder(context);
            builder.setMessage(msgText3);
            builder.setTitle(R.string.dialog_force_copy_title);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setCancelable(true);
            builder.create().show();
        }
    }

    /**
     * A null set leaves any stored list untouched; the commit still runs.
     */
    public static void setForceCopyFiles(Context context, Set<String> files) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        if (files != null) {
            editor.putStringSet("force_copy_files", files);
        }
        editor.commit();
    }

    public static void clearForceCopyFiles(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.remove("force_copy_files");
        editor.commit();
    }

    /**
     * Read-and-clear: returns true once after markNoExtFilesDirError, then false until the flag is
     * set again.
     */
    public static boolean consumeNoExtFilesDirError(Context context) {
        boolean noExtFilesDirError = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("no_ext_files_dir_error", false);
        if (noExtFilesDirError) {
            setNoExtFilesDirError(context, false);
        }
        return noExtFilesDirError;
    }

    public static void setNoExtFilesDirError(Context context, boolean status) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("no_ext_files_dir_error", status);
        editor.commit();
    }

    /**
     * Same write as setNoExtFilesDirError(context, true).
     */
    public static void markNoExtFilesDirError(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("no_ext_files_dir_error", true);
        editor.commit();
    }

    /**
     * Looks up the MediaStore image row whose _data column equals the file's absolute path and
     * returns its content URI. If there is no row and the file exists, it inserts a row holding
     * only _data and returns the insert result; otherwise it returns null. isInternalStorage picks
     * the internal or the external images table for both steps.
     */
    public static Uri findOrInsertImageUri(Context context, File file, boolean isInternalStorage) {
        Uri baseUri;
        String[] projection = {"_id"};
        String path = file.getAbsolutePath();
        String whereClause = "_data=? ";
        String[] whereArgs = {path};
        Cursor cursor = null;
        if (!isInternalStorage) {
            baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            cursor = context.getContentResolver().query(baseUri, projection, whereClause, whereArgs, null);
        } else {
            baseUri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
            cursor = context.getContentResolver().query(baseUri, projection, whereClause, whereArgs, null);
        }
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return Uri.withAppendedPath(!isInternalStorage ? Uri.parse("content://media/external/images/media") : Uri.parse("content://media/internal/images/media"), "" + cursor.getInt(cursor.getColumnIndex("_id")));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // A file that is not on disk never gets a row, so null is returned for it.
        if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put("_data", path);
            if (!isInternalStorage) {
                baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else {
                baseUri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
            }
            return context.getContentResolver().insert(baseUri, values);
        }
        return null;
    }

    /**
     * The preference is stored as a string. Values other than 0 or 1 fall back to 0, and
     * non-numeric text makes parseInt throw NumberFormatException to the caller.
     */
    public static int getFileOperationType(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int opType = Integer.parseInt(sp.getString("file_operation_type", "0"));
        if (opType == 0 || opType == 1) {
            return opType;
        }
        return 0;
    }

    public static Set getSuccessFilePaths(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getStringSet("success_file_paths", null);
    }

    public static Set getFailedFilePaths(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getStringSet("failed_file_paths", null);
    }

    /**
     * A null argument keeps the previously stored set for that key; both writes land in one
     * commit.
     */
    public static void saveSuccessAndFailedPaths(Context context, Set<String> successPaths, Set<String> failedPaths) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        if (successPaths != null) {
            editor.putStringSet("success_file_paths", successPaths);
        }
        if (failedPaths != null) {
            editor.putStringSet("failed_file_paths", failedPaths);
        }
        editor.commit();
    }

    /**
     * Both keys are removed in one commit, so the two sets never disagree about being present.
     */
    public static void clearSuccessAndFailedPaths(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.remove("success_file_paths");
        editor.remove("failed_file_paths");
        editor.commit();
    }

    /**
     * Replaces the whole stored set with the URIs as strings; a null list stores an empty set. A
     * null element makes toString throw NullPointerException, which the catch turns into a skipped
     * entry.
     */
    public static void saveTreeUris(Context context, List<Uri> treeURIs) {
        Set<String> treeStrings = new HashSet();
        if (treeURIs != null) {
            for (Uri set : treeURIs) {
                String uri;
                try {
                    uri = set.toString();
                } catch (Exception e) {
                    uri = null;
                }
                if (uri != null) {
                    treeStrings.add(uri);
                }
            }
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putStringSet("tree_uris", treeStrings);
        editor.commit();
    }

    /**
     * Reads, appends and writes back; since storage is a HashSet, adding a URI that is already
     * stored changes nothing.
     */
    public static void addTreeUri(Context context, Uri treeURI) {
        List<Uri> treeURIs = getTreeUris(context);
        if (treeURIs == null) {
            treeURIs = new ArrayList();
        }
        treeURIs.add(treeURI);
        saveTreeUris(context, treeURIs);
    }

    /**
     * Takes persistable read and write grants again for every stored tree URI; a URI whose grant
     * cannot be taken is passed over and the loop continues.
     */
    public static void takePersistedPermissions(Context context) {
        List<Uri> treeURIs = getTreeUris(context);
        if (treeURIs != null) {
            for (Uri uri : treeURIs) {
                takeUriPermission(context, uri);
            }
        }
    }

    /**
     * Revokes both the read and the write grant flags for the URI in one call.
     */
    public static void revokeUriPermission(Context context, Uri uri) {
        context.revokeUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    /**
     * Any exception from taking the grant becomes false instead of propagating.
     */
    private static boolean takeUriPermission(Context context, Uri uri) {
        try {
            context.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Always returns a list, empty when nothing is stored; the order follows the stored HashSet
     * and need not match insertion order.
     */
    public static List<Uri> getTreeUris(Context context) {
        List<Uri> treeURIs = new ArrayList();
        Set<String> treeStrings = PreferenceManager.getDefaultSharedPreferences(context).getStringSet("tree_uris", new HashSet());
        for (String str : treeStrings) {
            Uri treeUri = null;
            // A null entry makes Uri.parse throw NullPointerException and is skipped instead of
            // failing the whole list.
            try {
                treeUri = Uri.parse(str);
            } catch (NullPointerException e) {
            }
            if (treeUri != null) {
                treeURIs.add(treeUri);
            }
        }
        return treeURIs;
    }

    /**
     * When true, the output_folder preference holds a document tree URI string instead of a file
     * path; getOutputFolderDisplayName and resetOutputFolderIfDefault read this flag to decide how
     * to treat that value.
     */
    static void setOutputDirDocumentTree(Context context, boolean isTree) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("is_output_dir_document_tree", isTree);
        editor.commit();
    }

    static boolean isOutputDirDocumentTree(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_output_dir_document_tree", false);
    }

    public static void setFileOperationFromCameraOverride(Context context, boolean tempBool) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("file_operation_from_camera_override", tempBool);
        editor.commit();
    }

    public static boolean isFileOperationFromCamera(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("file_operation_from_camera_override", false);
    }

    public static void setFileOperationFromIntentOverride(Context context, boolean tempBool) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("file_operation_from_intent_override", tempBool);
        editor.commit();
    }

    public static boolean isFileOperationFromIntent(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("file_operation_from_intent_override", false);
    }

    static void setDynamicColorsEnabled(Context context, boolean enabled) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("dynamic_colors_enabled", enabled);
        editor.commit();
    }

    /**
     * Needs API 31 (S) or newer and a passing DynamicColorSupport check.
     */
    static boolean supportsDynamicColors() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && DynamicColorSupport.isAvailable();
    }

    /**
     * When supported, defaults to enabled until the user chooses otherwise; unsupported devices
     * get false whatever is stored.
     */
    static boolean isDynamicColorsEnabled(Activity activity) {
        if (supportsDynamicColors()) {
            return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("dynamic_colors_enabled", true);
        }
        return false;
    }

    static void applyDynamicColors(Activity activity) {
        if (isDynamicColorsEnabled(activity)) {
            DynamicColorSupport.applyToActivity(activity);
        }
    }

    /**
     * Defaults to 0 when nothing has been counted yet.
     */
    public static int getCompletionQty(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("completion_qty", 0);
    }

    /**
     * True for counts from 4 up to Integer.MAX_VALUE - 1; MAX_VALUE itself, as written by
     * disableAds, is excluded.
     */
    public static boolean isCompletionQtyInRange(Context context) {
        return getCompletionQty(context) >= 4 && getCompletionQty(context) < Integer.MAX_VALUE;
    }

    /**
     * Also increments CompletionTracker's own count. The stored value stops at Integer.MAX_VALUE,
     * so it cannot overflow, and a value pinned there by disableAds stays put.
     */
    public static void incrementCompletionQty(Context context) {
        CompletionTracker.incrementCompletionCount(context);
        if (getCompletionQty(context) < Integer.MAX_VALUE) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            // The value is read again, not reused from the check above; e.g. a stored 4 becomes 5.
            editor.putInt("completion_qty", getCompletionQty(context) + 1);
            editor.commit();
        }
    }

    /**
     * Resets CompletionTracker's count as well as completion_qty, which also clears a MAX_VALUE
     * written by disableAds.
     */
    public static void resetCompletionQty(Context context) {
        CompletionTracker.resetCompletionCount(context);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("completion_qty", 0);
        editor.commit();
    }

    /**
     * The setters for this key and the two below use apply, so the value reaches disk
     * asynchronously, although reads in the same process see it at once.
     */
    static boolean isForegroundNotificationRefreshPending(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("android_13_show_foreground_notification_refreshpending", false);
    }

    static void setForegroundNotificationRefreshPending(Context context, boolean refreshPending) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("android_13_show_foreground_notification_refreshpending", refreshPending);
        editor.apply();
    }

    /**
     * Below API 33 (TIRAMISU) this is always true; from API 33 on it follows the stored choice,
     * which defaults to false.
     */
    static boolean isForegroundNotificationAllowed(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return true;
        }
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("android_13_show_foreground_notification", false);
    }

    static void setForegroundNotificationEnabled(Context context, boolean enabled) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("android_13_show_foreground_notification", enabled);
        editor.apply();
    }

    static void setFreeCopyNoteShown(Context context, boolean shown) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("metadata_free_copy_note_shown", shown);
        editor.apply();
    }

    /**
     * Only sets the shown flag. && binds tighter than ||, so the flag is set when the folder
     * picker is supported and the output folder setting is not initialized, or when more than 4
     * completions are counted. Because isFolderPickerSupported returns true, this reduces to: not
     * initialized, or a count above 4.
     */
    static void maybeShowFreeCopyNote(Context context) {
        if (isFolderPickerSupported() && !isOutputFolderSettingInitialized(context) || getCompletionQty(context) > 4) {
            setFreeCopyNoteShown(context, true);
        }
    }

    /**
     * Defaults to keeping orientation when nothing is stored.
     */
    static boolean isKeepOrientationEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("metadata_settings_keep_orientation", true);
    }

    /**
     * Below API 24 (N) IPTC removal reads as off whatever is stored; from API 24 on it defaults to
     * on.
     */
    static boolean shouldRemoveIptc(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("metadata_settings_remove_iptc", true);
    }

    /**
     * The flag is committed before the toast is shown, so the toast appears at most once while the
     * preference data exists, even if showing it fails.
     */
    public static void showHiddenSkipToastOnce(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (sp.getBoolean("hidden_skip_toast", false)) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("hidden_skip_toast", true);
        editor.commit();
        Toast.makeText(context, R.string.hidden_files_skipped, Toast.LENGTH_SHORT).show();
    }

    /**
     * Decides whether the document tree can write into the directory trialFile. It maps the file's
     * canonical path onto the tree, walks down one child document per path segment, and creates a
     * hidden trial file through the tree. The result is true only when that trial file then
     * appears through java.io.File as a regular file, which shows both views reach the same place.
     * An IOException while resolving paths gives false.
     */
    public static boolean isWritableInTree(Context context, Uri treeURI, File trialFile, boolean isFile) {
        if (trialFile == null) {
            return false;
        }
        try {
            String volumeRoot;
            String canonicalPath = trialFile.getCanonicalPath();
            // This branch runs only above API 26 (O). A file on no volume gives a null
            // StorageVolume, and a volume without a UUID gives null from getUuid; either throws
            // NullPointerException, and the catch turns that into the fallback below.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                try {
                    StorageVolume sv = ((StorageManager) context.getSystemService("storage")).getStorageVolume(trialFile);
                    if (sv.getUuid().equals(getTreeVolumeId(treeURI))) {
                        // The volume path is read from the parcelled StorageVolume.
                        Parcel parcel = Parcel.obtain();
                        sv.writeToParcel(parcel, 0);
                        parcel.setDataPosition(0);
                        // The first string and int in the parcel are skipped and the next string
                        // is taken as the volume path; buildVolumePath then extends it by the
                        // tree's own folder.
                        parcel.readString();
                        parcel.readInt();
                        volumeRoot = parcel.readString();
                        parcel.recycle();
                        volumeRoot = buildVolumePath(treeURI, volumeRoot);
                    } else {
                        volumeRoot = null;
                    }
                } catch (NullPointerException e) {
                    volumeRoot = null;
                }
            } else {
                volumeRoot = null;
            }
            // Fallback: the volume path is found by the tree's volume id through reflection, and
            // it is kept only if the file's canonical path lies under the resulting root.
            if (volumeRoot == null) {
                volumeRoot = buildVolumePath(treeURI, getStorageVolumePath(context, getTreeVolumeId(treeURI)));
                if (!(volumeRoot == null || canonicalPath.startsWith(volumeRoot))) {
                    volumeRoot = null;
                }
            }
            // Last fallback: the secondary volume that holds the file, without the tree's folder
            // appended.
            if (volumeRoot == null) {
                volumeRoot = getVolumeRootFor(context, trialFile);
            }
            if (volumeRoot == null) {
                return false;
            }
            DocumentWrapper currDoc = DocumentWrapper.fromTreeUri(context, treeURI);
            // Segments below the root are resolved one child at a time, e.g. root
            // /storage/X/Pictures and directory /storage/X/Pictures/Out/Sub give Out, then Sub. A
            // path equal to the root keeps the tree's top document.
            if (canonicalPath.length() > volumeRoot.length()) {
                String[] splits = canonicalPath.substring(volumeRoot.length() + 1).split("\\/");
                for (String split : splits) {
                    DocumentWrapper nextDoc = currDoc.findFile(split);
                    if (nextDoc == null) {
                        // A missing segment means the tree cannot reach the directory, so no trial
                        // file is attempted.
                        return false;
                    }
                    currDoc = nextDoc;
                }
            }
            if (currDoc == null || !currDoc.isDirectory() || !currDoc.canRead()) {
                return false;
            }
            // Create a hidden trial document and check that it shows up as a plain file.
            String trialFileName = "." + Long.toString(System.currentTimeMillis());
            // The trial name is a dot followed by the millisecond clock value, so it is hidden and
            // unlikely to match an existing file.
            DocumentWrapper trialDocument = currDoc.createFile("image", trialFileName);
            // The same name is looked up beneath trialFile through java.io.File; if the tree
            // points somewhere else, nothing appears there.
            File newFile = new File(trialFile, trialFileName);
            if (newFile.exists() && newFile.isFile()) {
                trialDocument.delete();
                return true;
            }
            // The trial document is removed whether or not the check passed.
            if (trialDocument != null) {
                trialDocument.delete();
            }
            return false;
        } catch (IOException e2) {
            return false;
        }
    }

    /**
     * A URI that DocumentWrapper cannot wrap gives false; otherwise the wrapper's own writability
     * answer is returned. The two methods below follow the same pattern for readability and
     * existence.
     */
    public static boolean canWriteDocument(Context context, Uri uri) {
        DocumentWrapper dw = DocumentWrapper.fromUri(context, uri);
        if (dw == null) {
            return false;
        }
        return dw.canWrite();
    }

    public static boolean canReadDocument(Context context, Uri uri) {
        DocumentWrapper dw = DocumentWrapper.fromUri(context, uri);
        if (dw == null) {
            return false;
        }
        return dw.canRead();
    }

    public static boolean documentExists(Context context, Uri uri) {
        DocumentWrapper dw = DocumentWrapper.fromUri(context, uri);
        if (dw == null) {
            return false;
        }
        return dw.exists();
    }

    /**
     * Finds a mounted volume's path by calling StorageManager.getVolumeList and the StorageVolume
     * getters through reflection. The id "primary" matches the volume flagged as primary; any
     * other id must equal a volume's UUID. A missing method, a failed call or no match gives null.
     */
    private static String getStorageVolumePath(Context context, String uuid) {
        try {
            StorageManager sm = (StorageManager) context.getSystemService("storage");
            Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = sm.getClass().getMethod("getVolumeList", new Class[0]);
            Method getUuid = storageVolumeClazz.getMethod("getUuid", new Class[0]);
            Method getPath = storageVolumeClazz.getMethod("getPath", new Class[0]);
            Method isPrimary = storageVolumeClazz.getMethod("isPrimary", new Class[0]);
            Object result = getVolumeList.invoke(sm, new Object[0]);
            int length = Array.getLength(result);
            for (int i = 0; i < length; i++) {
                Object storageVolumeElement = Array.get(result, i);
                String currUuid = (String) getUuid.invoke(storageVolumeElement, new Object[0]);
                // The primary check comes before the UUID comparison, so "primary" resolves even
                // when that volume reports no UUID.
                if (((Boolean) isPrimary.invoke(storageVolumeElement, new Object[0])).booleanValue() && uuid.equals("primary")) {
                    return (String) getPath.invoke(storageVolumeElement, new Object[0]);
                }
                if (currUuid != null && currUuid.equals(uuid)) {
                    return (String) getPath.invoke(storageVolumeElement, new Object[0]);
                }
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A tree document id has the form volume:path, e.g. "primary:DCIM" gives "primary".
     */
    private static String getTreeVolumeId(Uri uri) {
        String[] parts = DocumentsContract.getTreeDocumentId(uri).split(":");
        if (parts.length > 0) {
            return parts[0];
        }
        return null;
    }

    /**
     * Returns the part after the first colon, or the separator when there is none:
     * "primary:DCIM/Out" gives "DCIM/Out", and "primary:" gives "/" because split drops the
     * trailing empty string.
     */
    private static String getTreeDocumentPath(Uri uri) {
        String[] parts = DocumentsContract.getTreeDocumentId(uri).split(":");
        if (parts.length < 2) {
            return File.separator;
        }
        return parts[1] != null ? parts[1] : File.separator;
    }

    /**
     * Joins a volume path and the tree's folder into one root, with no doubled or trailing
     * separator. E.g. volume "/storage/emulated/0/" with tree id "primary:DCIM/" gives
     * "/storage/emulated/0/DCIM", while tree id "primary:" trims to an empty folder and gives
     * "/storage/emulated/0". A null URI gives null and a null volume gives just the separator.
     */
    private static String buildVolumePath(Uri fromUri, String fromUriVolume) {
        if (fromUri == null) {
            return null;
        }
        if (fromUriVolume == null) {
            return File.separator;
        }
        String delimiter = File.separator;
        if (fromUriVolume.endsWith(delimiter)) {
            fromUriVolume = fromUriVolume.substring(0, fromUriVolume.length() - 1);
        }
        String uriPath = getTreeDocumentPath(fromUri);
        if (uriPath.endsWith(delimiter)) {
            uriPath = uriPath.substring(0, uriPath.length() - 1);
        }
        // A folder that already starts with the separator is appended directly, so no second
        // separator is added.
        if (uriPath.length() > 0 && uriPath.startsWith(delimiter)) {
            return fromUriVolume + uriPath;
        }
        if (uriPath.length() > 0) {
            return fromUriVolume + delimiter + uriPath;
        }
        return fromUriVolume;
    }

    /**
     * Lists the roots of secondary volumes. For each app-specific external directory except the
     * primary one, the part before "/Android/data" is kept and canonicalized, e.g.
     * "/storage/1A2B-3C4D/Android/data/app.id/files/external" yields "/storage/1A2B-3C4D".
     * Directories without that segment are skipped, and if canonicalization fails the plain prefix
     * is used.
     */
    private static List<String> getExternalStorageVolumes(Context context) {
        List<String> list = new ArrayList();
        for (File dir : context.getExternalFilesDirs("external")) {
            if (!(dir == null || dir.equals(context.getExternalFilesDir("external")))) {
                String subPath = "/Android/data";
                int end = dir.getAbsolutePath().lastIndexOf(subPath);
                if (end >= 0) {
                    String canonicalPath = dir.getAbsolutePath().substring(0, end);
                    try {
                        canonicalPath = new File(canonicalPath).getCanonicalPath();
                    } catch (IOException e) {
                    }
                    list.add(canonicalPath);
                }
            }
        }
        return list;
    }

    /**
     * Returns the first secondary volume root that the file's canonical path starts with, or null;
     * primary storage never matches, because getExternalStorageVolumes leaves it out.
     */
    public static String getVolumeRootFor(Context context, File file) {
        if (file == null) {
            return null;
        }
        List<String> volumes = getExternalStorageVolumes(context);
        if (volumes == null) {
            return null;
        }
        try {
            for (String volume : volumes) {
                if (file.getCanonicalPath().startsWith(volume)) {
                    return volume;
                }
            }
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * This check and the three below compare only the URI authority with a fixed provider
     * authority.
     */
    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    private static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    /**
     * Looks for the uuid inside each app media directory path and returns the path up to and
     * including it, e.g. "/storage/1A2B-3C4D/Android/media/app" with uuid "1A2B-3C4D" gives
     * "/storage/1A2B-3C4D". With no match, the primary external storage directory is returned only
     * when exactly one media directory exists; otherwise the result is null.
     */
    private static String getExternalStorageRootFor(Context context, String uuid) {
        String absPath;
        File[] externalMediaDirs = context.getExternalMediaDirs();
        if (externalMediaDirs != null) {
            for (File externalMediaDir : externalMediaDirs) {
                if (!(externalMediaDir == null || (absPath = externalMediaDir.getAbsolutePath()) == null)) {
                    int end = absPath.indexOf(uuid);
                    if (end != -1) {
                        return absPath.substring(0, end) + uuid;
                    }
                }
            }
        }
        if (externalMediaDirs == null || externalMediaDirs.length != 1) {
            return null;
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Queries _data and _display_name and uses the first row. A non-null _data is returned as it
     * is; a null one leads to a copy of the content into the cache under the display name, and
     * that copy's path is returned. No row gives null, and exceptions close the cursor and are
     * rethrown.
     */
    private static String queryDataPath(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{"_data", "_display_name"}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow("_data");
                if (cursor.getString(columnIndex) != null) {
                    String string = cursor.getString(columnIndex);
                    cursor.close();
                    return string;
                }
                // No file path available, so copy the content into the cache.
                String string2 = copyUriToCache(context, cursor.getString(cursor.getColumnIndexOrThrow("_display_name")), uri).getAbsolutePath();
                if (cursor != null) {
                    cursor.close();
                }
                return string2;
            }
            if (cursor != null) {
                cursor.close();
            }
            return null;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * Copies the URI's content into the cache directory. new File(fileName).getName() keeps only
     * the last path segment, so "a/b.jpg" becomes "b.jpg", and the canonical parent must still be
     * the cache directory or an IOException is thrown. Errors are printed and swallowed, and the
     * target File is returned whether or not the copy succeeded.
     */
    private static File copyUriToCache(Context context, String fileName, Uri uri) {
        File cacheDir = context.getCacheDir();
        File file = new File(cacheDir, new File(fileName).getName());
        try {
            if (!cacheDir.getCanonicalPath().equals(file.getCanonicalFile().getParent())) {
                throw new IOException(fileName);
            }
            try (FileOutputStream os = new FileOutputStream(file);
                 InputStream is = context.getContentResolver().openInputStream(uri)) {
                byte[] buf = new byte[8192];
                while (true) {
                    // Reads in 8192-byte chunks and stops at the first read that returns 0 or -1.
                    int length = is.read(buf, 0, buf.length);
                    int byteCount = length;
                    if (length <= 0) {
                        break;
                    }
                    os.write(buf, 0, byteCount);
                    os.flush();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Turns a URI into a file system path by its kind. External storage documents map onto volume
     * paths; download documents, media documents and other content URIs go through queryDataPath,
     * which may copy into the cache; file URIs return their path. Anything else gives null.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                String[] split = docId.split(":");
                String str = split[0];
                // "primary", in any letter case, maps straight onto the primary external storage
                // directory, e.g. "primary:DCIM/a.jpg" gives that directory plus "/DCIM/a.jpg";
                // this path is not checked for existence.
                if ("primary".equalsIgnoreCase(str)) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                // The search starts at index 1, so the uuid is everything before the
                // first colon after the first character. Example: "1A2B-3C4D:Pictures/a.jpg" gives
                // uuid "1A2B-3C4D" and rest "Pictures/a.jpg".
                int end = docId.indexOf(':', 1);
                String uuid = docId.substring(0, end);
                String rest = docId.substring(end + 1);
                // The root comes from the media directories; if the file there is missing or
                // unreadable, "/storage/<uuid>/<rest>" is tried as a second candidate.
                String rootPath = getExternalStorageRootFor(context, uuid);
                if (rootPath == null) {
                    return null;
                }
                String fullPath = rootPath + "/" + rest;
                File file = new File(fullPath);
                if (file.exists() && file.canRead()) {
                    return file.getAbsolutePath();
                }
                File file2 = new File(File.separator + "storage" + File.separator + uuid + File.separator + rest);
                if (file2.exists() && file2.canRead()) {
                    return file2.getAbsolutePath();
                }
                return null;
            } else if (isDownloadsDocument(uri)) {
                // Newer ids such as "raw:/storage/..." or "msf:12" are no download numbers: the
                // document itself is asked.
                String id = DocumentsContract.getDocumentId(uri);
                return queryDataPath(context, id.matches("\\d+") ? ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(id)) : uri, null, null);
            } else {
                if (isMediaDocument(uri)) {
                    // Media document ids look like "image:42": the type before the colon picks the
                    // table, and the number after it is matched against _id.
                    String[] split2 = DocumentsContract.getDocumentId(uri).split(":");
                    String type = split2[0];
                    Uri contentUri = null;
                    if ("image".equals(type)) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(type)) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(type)) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    } else {
                        // Other types are not looked up.
                        return null;
                    }
                    return queryDataPath(context, contentUri, "_id=?", new String[]{split2[1]});
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // For that photos authority the last path segment is returned as the path; other
            // content URIs are queried for _data directly.
            return isGooglePhotosUri(uri) ? uri.getLastPathSegment() : queryDataPath(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    public static boolean isFromFolder(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_from_folder", false);
    }

    public static void setFromFolder(Context context, boolean isFromFolder) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("is_from_folder", isFromFolder);
        editor.commit();
    }

    /**
     * Builds a share chooser for the given entries. Entries that start with uriPrefix are content
     * URIs and are passed on with the prefix removed. For a file path, a MediaStore URI is
     * preferred over a FileProvider URI. When FileProvider refuses the file, it is copied into
     * filesDir/.share and both lookups are repeated on the copy, with the internal images table.
     * Entries for which both URIs stay null are left out.
     */
    public static void shareFiles(Context context, Context safContext, Set<String> paths) {
        File file;
        ArrayList<Uri> uris = new ArrayList();
        // The .share folder is created on demand; resetShareCache empties it.
        File shareDestination = new File(context.getFilesDir(), ".share");
        if (!shareDestination.exists() || !shareDestination.isDirectory()) {
            try {
                shareDestination.mkdirs();
            } catch (Exception e) {
            }
        }
        for (String path : paths) {
            if (path.startsWith(uriPrefix)) {
                uris.add(Uri.parse(path.replace(uriPrefix, "")));
            } else {
                File file2 = new File(path);
                Uri furi = null;
                Uri insertFuri = null;
                try {
                    furi = FileProvider.getUriForFile(context, "apps.syrupy.metadatacleaner.fileprovider", file2);
                    // Both calls share one try: an IllegalArgumentException from either one clears
                    // furi and sends the file into the copy fallback.
                    insertFuri = findOrInsertImageUri(context, new File(path), false);
                } catch (IllegalArgumentException e2) {
                    furi = null;
                }
                if (furi == null) {
                    // Fall back to a copy inside the app's share folder.
                    try {
                        file = new File(shareDestination, file2.getName());
                        // A copy with the same name in .share is overwritten; a copy failure skips
                        // the rest of the fallback, so the entry can end up with no URI.
                        FileUtils.copyFile(file2, file);
                        try {
                            insertFuri = findOrInsertImageUri(context, file, true);
                        } catch (Exception e3) {
                            insertFuri = null;
                        }
                        try {
                            furi = FileProvider.getUriForFile(context, "apps.syrupy.metadatacleaner.fileprovider", file);
                        } catch (Exception e4) {
                        }
                    } catch (Exception e5) {
                    }
                }
                // A MediaStore URI wins over a FileProvider URI when both exist.
                if (insertFuri != null) {
                    uris.add(insertFuri);
                } else if (furi != null) {
                    uris.add(furi);
                }
            }
        }
        Intent shareIntent = new Intent();
        shareIntent.setType("image/jpeg");
        // Exactly one URI uses ACTION_SEND with a single stream extra; zero or several use
        // ACTION_SEND_MULTIPLE with a list.
        if (uris.size() == 1) {
            shareIntent.setAction("android.intent.action.SEND");
            shareIntent.putExtra("android.intent.extra.STREAM", (Parcelable) uris.get(0));
        } else {
            shareIntent.setAction("android.intent.action.SEND_MULTIPLE");
            shareIntent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
        }
        // Receivers can read the shared URIs.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // The chooser is started from safContext; if starting it fails, a toast is shown
            // through context instead.
            safContext.startActivity(Intent.createChooser(shareIntent, safContext.getResources().getString(R.string.share_intent_title)));
        } catch (Exception e6) {
            Toast.makeText(context, context.getString(R.string.share_intent_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes the whole folder, then recreates it empty; resetUriShareCache does the same for
     * .urishare.
     */
    public static void resetShareCache(Context context) {
        File destination = new File(context.getFilesDir(), ".share");
        deleteRecursively(destination);
        destination.mkdirs();
    }

    public static void resetUriShareCache(Context context) {
        File destination = new File(context.getFilesDir(), ".urishare");
        deleteRecursively(destination);
        destination.mkdirs();
    }

    /**
     * Depth-first: children are deleted before their directory, since a directory that still has
     * entries cannot be deleted.
     */
    private static void deleteRecursively(File dir) {
        if (dir.exists()) {
            if (dir.isDirectory()) {
                for (File child : dir.listFiles()) {
                    deleteRecursively(child);
                }
            }
            dir.delete();
        }
    }

    /**
     * Stores the list as a JSON array string under prefsKey, so a list of "a" and "b" becomes
     * ["a","b"].
     */
    public static void saveListAsJson(Context context, ArrayList<String> list, String prefsKey) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(prefsKey, new Gson().toJson(list));
        editor.commit();
    }

    /**
     * A missing key passes null to Gson, which returns null, so callers must handle a null list;
     * the TypeToken keeps the element type as String.
     */
    public static ArrayList<String> loadListFromJson(Context context, String prefsKey) {
        return (ArrayList) new Gson().fromJson(PreferenceManager.getDefaultSharedPreferences(context).getString(prefsKey, null), new TypeToken<ArrayList<String>>() {
        }.getType());
    }

    /**
     * Stored as a string: "1" means numbered copies, any other number means not, and non-numeric
     * text throws NumberFormatException.
     */
    public static boolean isNewCopiesNumbered(Context context) {
        if (Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("new_copies_filename", "0")) == 1) {
            return true;
        }
        return false;
    }

    /**
     * Returns the current value and stores that value plus one, so the first call gives 0, the
     * next 1, and so on.
     */
    public static long nextNumberedFilenameSequence(Context context) {
        long seq = PreferenceManager.getDefaultSharedPreferences(context).getLong("numbered_filename_sequence", 0);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("numbered_filename_sequence", 1 + seq);
        editor.commit();
        return seq;
    }

    public static void setOutputFolder(Context context, String outputFolder) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("output_folder", outputFolder);
        editor.commit();
    }

    /**
     * The folder named by pref_folder_default_text inside the public Pictures directory.
     */
    public static File getDefaultOutputFolder(Context context) {
        return new File(getPicturesDirectory().getAbsolutePath(), context.getString(R.string.pref_folder_default_text));
    }

    public static File getPicturesDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    /**
     * Falls back to the default folder path only when the key is missing; a stored empty string,
     * as written by resetOutputFolderIfDefault, is returned as it is.
     */
    public static String getOutputFolder(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("output_folder", getDefaultOutputFolder(context).getAbsolutePath());
    }

    /**
     * A plain string prefix test on absolute paths, with no canonicalization.
     */
    public static boolean isInCacheDir(Context context, File inFile) {
        return inFile.getAbsolutePath().startsWith(context.getCacheDir().getAbsolutePath());
    }

    /**
     * True only for files under a secondary volume found by getVolumeRootFor; null and files on
     * primary storage give false.
     */
    public static boolean isInExternalStorage(Context context, File inFile) {
        return (inFile == null || getVolumeRootFor(context, inFile) == null) ? false : true;
    }

    /**
     * Maps a java.io.File to a DocumentWrapper inside one of the stored trees, creating missing
     * parts on the way, and checks that writes through the tree show up at the file's location.
     * The tree and its root are chosen by the file's volume UUID first, then by reflected volume
     * paths, then as the first stored tree with a secondary volume root. The result is null when
     * no tree is stored, no root fits, a segment is missing and may not be created, or the
     * trial-file check fails.
     */
    public static DocumentWrapper getOrCreateDocumentForFile(Context context, File file, boolean isDirectory, boolean createDirectories) {
        String fullPath;
        Uri treeDocumentURI;
        if (file == null) {
            return null;
        }
        List<Uri> treeURIs = getTreeUris(context);
        if (treeURIs.size() < 1) {
            return null;
        }
        try {
            fullPath = file.getCanonicalPath();
        } catch (IOException e) {
            return null;
        }
        String volumeRoot = null;
        // Only the first tree whose volume id equals the file's volume UUID is used, since the
        // loop stops once volumeRoot is set. A null volume or UUID throws NullPointerException,
        // which clears both results.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            try {
                StorageVolume sv = ((StorageManager) context.getSystemService("storage")).getStorageVolume(file);
                String uuid = sv.getUuid();
                Uri treeDocumentURI2 = null;
                for (int i = 0; volumeRoot == null && i < treeURIs.size(); i++) {
                    if (uuid.equals(getTreeVolumeId((Uri) treeURIs.get(i)))) {
                        treeDocumentURI2 = (Uri) treeURIs.get(i);
                        // The volume path is read from the parcelled StorageVolume.
                        Parcel parcel = Parcel.obtain();
                        sv.writeToParcel(parcel, 0);
                        parcel.setDataPosition(0);
                        parcel.readString();
                        parcel.readInt();
                        volumeRoot = parcel.readString();
                        parcel.recycle();
                        volumeRoot = buildVolumePath((Uri) treeURIs.get(i), volumeRoot);
                    }
                }
                treeDocumentURI = treeDocumentURI2;
            } catch (NullPointerException e2) {
                treeDocumentURI = null;
                volumeRoot = null;
            }
        } else {
            treeDocumentURI = null;
        }
        if (volumeRoot == null) {
            // Takes the first tree whose reflected volume root is a prefix of the canonical path.
            for (int i2 = 0; volumeRoot == null && i2 < treeURIs.size(); i2++) {
                String currVolumeRoot = buildVolumePath((Uri) treeURIs.get(i2), getStorageVolumePath(context, getTreeVolumeId((Uri) treeURIs.get(i2))));
                if (currVolumeRoot != null && fullPath.startsWith(currVolumeRoot)) {
                    treeDocumentURI = (Uri) treeURIs.get(i2);
                    volumeRoot = currVolumeRoot;
                }
            }
        }
        if (volumeRoot == null) {
            // The "first" tree here is whichever one getTreeUris yields first, since the stored
            // set has no fixed order.
            treeDocumentURI = (Uri) treeURIs.get(0);
            volumeRoot = getVolumeRootFor(context, file);
        }
        if (volumeRoot == null) {
            return null;
        }
        DocumentWrapper currDoc = DocumentWrapper.fromTreeUri(context, treeDocumentURI);
        if (fullPath.length() > volumeRoot.length()) {
            // E.g. volumeRoot "/storage/X/Pictures" and file "/storage/X/Pictures/Out/a.jpg" give
            // the segments "Out" and "a.jpg".
            String[] splits = fullPath.substring(volumeRoot.length() + 1).split("\\/");
            for (int i3 = 0; i3 < splits.length; i3++) {
                DocumentWrapper nextDoc = currDoc.findFile(splits[i3]);
                if (nextDoc == null) {
                    // Missing intermediate segments are created as directories only when
                    // createDirectories is set, otherwise the result is null. The last segment is
                    // created as a directory or as an image/jpeg file, depending on isDirectory.
                    if (i3 < splits.length - 1) {
                        if (createDirectories) {
                            nextDoc = currDoc.createDirectory(splits[i3]);
                        } else {
                            return null;
                        }
                    } else if (isDirectory) {
                        nextDoc = currDoc.createDirectory(splits[i3]);
                    } else {
                        nextDoc = currDoc.createFile("image/jpeg", splits[i3]);
                    }
                }
                currDoc = nextDoc;
            }
        }
        // file.isDirectory() is read from the file system: for a directory the trial file goes
        // inside the document itself, for anything else beside it, in the parent.
        if (file.isDirectory()) {
            String trialFileName = "." + Long.toString(System.currentTimeMillis());
            DocumentWrapper trialDocument = currDoc.createFile("image", trialFileName);
            File newFile = new File(file, trialFileName);
            if (newFile.exists() && newFile.isFile()) {
                trialDocument.delete();
                return currDoc;
            }
            if (trialDocument != null) {
                trialDocument.delete();
            }
            return null;
        } else {
            String trialFileName2 = "." + Long.toString(System.currentTimeMillis());
            // For a file, the parent document must be readable and a container before a trial file
            // is created in it.
            DocumentWrapper trialParent = currDoc.getParentFile();
            if (trialParent == null || !trialParent.canRead() || !trialParent.isContainer()) {
                return null;
            }
            DocumentWrapper trialDocument2 = trialParent.createFile("image", trialFileName2);
            File trialFileParent = file.getParentFile();
            if (trialFileParent == null) {
                return null;
            }
            File newFile2 = new File(trialFileParent, trialFileName2);
            if (newFile2.exists() && newFile2.isFile()) {
                trialDocument2.delete();
                return currDoc;
            }
            if (trialDocument2 != null) {
                trialDocument2.delete();
            }
            return null;
        }
    }

    public static boolean isOutputFolderSettingInitialized(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("output_folder_setting_initialized", false);
    }

    /**
     * For tree output, the resolved path is formatted into the pref_folder_text string; if
     * resolving fails the URI's path is used, and the raw stored value as a last resort.
     */
    static String getOutputFolderDisplayName(Context context) {
        if (!isOutputDirDocumentTree(context)) {
            return getOutputFolder(context);
        }
        Uri documentURI = Uri.parse(getOutputFolder(context));
        try {
            return String.format(context.getString(R.string.pref_folder_text), DocumentTreeHelper.resolveFilePath(documentURI, context));
        } catch (Exception e) {
            try {
                return documentURI.getPath();
            } catch (Exception e1) {
                return getOutputFolder(context);
            }
        }
    }

    public static void setOutputFolderSettingInitialized(Context context, boolean initialized) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("output_folder_setting_initialized", initialized);
        editor.commit();
    }

    /**
     * Always true, so conditions that combine it reduce to their other terms.
     */
    static boolean isFolderPickerSupported() {
        return true;
    }

    /**
     * Only an initialized plain-path folder is cleared: it becomes the empty string and the
     * initialized flag becomes false. Tree output is left alone.
     */
    static void resetOutputFolderIfDefault(Context context) {
        if (isOutputFolderSettingInitialized(context) && isFolderPickerSupported() && !isOutputDirDocumentTree(context)) {
            setOutputFolder(context, "");
            setOutputFolderSettingInitialized(context, false);
        }
    }

    /**
     * Starts ads initialization only when either consent check passes. adLoadPending is set before
     * the call and cleared in the callback; adsInitialized is set only for a non-null status.
     */
    static void initMobileAds(Activity activity) {
        if (ConsentManager.canShowNonPersonalizedAds(activity) || ConsentManager.canShowPersonalizedAds(activity)) {
            adLoadPending = true;
            MobileAds.initialize(activity, new InitListener() {
                @Override
                public void onInitialized(InitStatus status) {
                    if (status != null) {
                        adsInitialized = true;
                        MobileAds.setAppVolume(0.501f);
                    }
                    setAdLoadPending(false);
                }
            });
        }
    }

    /**
     * Does nothing once ads are initialized or without consent. If an initialization is pending,
     * this call only clears the pending flag and returns, so the next call starts a new one unless
     * the callback has set adsInitialized by then.
     */
    static void loadAdsIfNeeded(Activity activity) {
        if ((ConsentManager.canShowNonPersonalizedAds(activity) || ConsentManager.canShowPersonalizedAds(activity)) && !adsInitialized) {
            if (adLoadPending) {
                adLoadPending = false;
                return;
            }
            adLoadPending = true;
            MobileAds.initialize(activity, new InitListener() {
                @Override
                public void onInitialized(InitStatus status) {
                    if (status != null) {
                        adsInitialized = true;
                        MobileAds.setAppVolume(0.501f);
                    }
                    setAdLoadPending(false);
                }
            });
        }
    }

    /**
     * Sets CompletionTracker's dnc flag and pins completion_qty at Integer.MAX_VALUE, which
     * incrementCompletionQty will not move and isCompletionQtyInRange excludes; resetCompletionQty
     * brings it back to 0.
     */
    public static void disableAds(Context context) {
        CompletionTracker.setDncEnabled(context, true);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("completion_qty", Integer.MAX_VALUE);
        editor.commit();
    }

    /**
     * Restarts the counter that shouldShowInterstitial compares against 3.
     */
    public static void resetIntCount(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("int_count", 0);
        editor.commit();
    }

    /**
     * Returns false unless completion_qty is exactly Integer.MAX_VALUE and CompletionTracker
     * reports eligibility. Each call that passes both checks increments int_count, and true is
     * returned when the count before the increment is 3 or more, so the calls after resetIntCount
     * give false, false, false, then true from then on.
     */
    public static boolean shouldShowInterstitial(Context context) {
        if (getCompletionQty(context) < Integer.MAX_VALUE) {
            return false;
        }
        if (!CompletionTracker.isEligible(context)) {
            return false;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        int intCount = sp.getInt("int_count", 0);
        editor.putInt("int_count", intCount + 1);
        editor.commit();
        return intCount >= 3;
    }

    /**
     * Called by the initialization callbacks to clear the pending flag once MobileAds reports
     * back.
     */
    static void setAdLoadPending(boolean loadPending) {
        adLoadPending = loadPending;
    }
}
