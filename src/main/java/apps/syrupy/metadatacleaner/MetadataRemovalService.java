/*
 * Runs a background job that takes a stored list of image file paths or prefixed content URIs,
 * strips metadata from each one, and either saves a cleaned copy into an output folder or writes
 * the result back over the original. onStartCommand posts one message to a handler on a private
 * HandlerThread, and handleMessage works through the whole list in order on that thread. It
 * updates public static counters and sends a progress broadcast after each item, so other
 * components can follow progress without binding. Outputs, failures and the names of originals
 * that got a copy instead of an in-place write are collected in sets and stored through
 * AppStateHelper in finishProcessing, just before the completion broadcast. The cancelRequested
 * flag is checked between items, so a cancel lets the current item finish first.
 */
package apps.syrupy.metadatacleaner;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import documents.DocumentWrapper;
import org.apache.commons.imaging.ImageReadException;
import org.apache.commons.imaging.ImageWriteException;
import org.apache.commons.imaging.formats.jpeg.exif.ExifRewriter;
import org.apache.commons.imaging.formats.jpeg.iptc.JpegIptcRewriter;
import org.apache.commons.imaging.formats.jpeg.xmp.JpegXmpRewriter;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class MetadataRemovalService extends Service {

    /**
     * Raw lists reloaded by every handleMessage call. The three lists other than filePaths are
     * used by index only when their size equals filePaths' size and is nonzero; otherwise every
     * item gets an empty override or fallback.
     */
    private ArrayList filePaths, fileNameOverrides, fileNameOverridesOriginal, fallbackFilePaths;
    private Looper looper;
    private ProcessingHandler handler;
    /**
     * Static counters, reset at the start of each run and read elsewhere after progress
     * broadcasts. remainingCount starts at totalCount, and each item lowers it by one whether it
     * succeeds or fails, so it only stays above zero after a cancel.
     */
    public static int totalCount, remainingCount, successCount, failedCount, replacedCount;
    /**
     * isProcessing is true from the point where the lists are loaded until finishProcessing or the
     * early exit for a missing output folder.
     */
    public static boolean keepOriginal, isProcessing;
    /**
     * resultPaths holds absolute output paths, or uriPrefix plus a document URI. failedPaths holds
     * the input strings exactly as queued. Both are sets, so repeated entries collapse.
     */
    private Set resultPaths, failedPaths;
    /**
     * Names of originals that were meant to be overwritten but got a new copy instead; this set is
     * stored with setForceCopyFiles when the run ends.
     */
    private static Set processedNames;
    public static long lastProgressTime;
    /**
     * Notification id passed to startForeground. onStartCommand maps a start id of 0 to 1, because
     * startForeground does not accept an id of 0.
     */
    int startId = 1;
    SharedPreferences preferences;


    /**
     * Suffix of the sibling scratch file used by stripAllMetadata, for example ".../temp.jpg"
     * becomes ".../temp.jpg.no_exif".
     */
    final String noExifSuffix = ".no_exif";
    /**
     * Volatile, so a value written on another thread is seen by the loop running on the handler
     * thread. It is read once at the top of each iteration and cleared at the start and end of a
     * run.
     */
    public static volatile boolean cancelRequested = false;

    /**
     * Asks the media scanner to index the file. This runs for local results even when the bytes
     * were written through a document, because newFileObject still names the target path.
     */
    private void scanMediaFile(File file) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(file));
        sendBroadcast(scanIntent);
    }


    /**
     * Mode "rwt" truncates the target, so a cleaned file shorter than the old content leaves no
     * old bytes at its end. Both streams close on every exit, and I/O errors pass to the caller.
     */
    private void copyFileToDocument(final File srcFile, final DocumentWrapper destFile) throws IOException {
        try (OutputStream out = getApplicationContext().getContentResolver().openOutputStream(destFile.getUri(), "rwt");
             FileInputStream inputStream = new FileInputStream(srcFile)) {
            copyStream(inputStream, out);
            out.flush();
        }
    }


    /**
     * Creates a JPEG document under the given folder and fills it from sourceFile. Example:
     * "photo.." is first trimmed to "photo", and a lone "." is kept. If the first createFile
     * returns null, the name gets ".jpg" ("photo" becomes "photo.jpg", "." becomes ".jpg") and
     * creation is tried once more.
     */
    private DocumentWrapper createDocumentFile(File sourceFile, DocumentWrapper parentWrapperFolder, String fileName)
            throws IOException {
        // strip trailing dots
        while (fileName.endsWith(".") && fileName.length() > 1) {
            fileName = fileName.substring(0, fileName.length() - 1);
        }
        DocumentWrapper document = parentWrapperFolder.createFile("image/jpeg", fileName);
        if (document == null) {
            if (fileName.endsWith(".")) {
                fileName += "jpg";
            } else {
                fileName += ".jpg";
            }
            document = parentWrapperFolder.createFile("image/jpeg", fileName);
        }
        copyFileToDocument(sourceFile, document);
        return document;
    }


    /**
     * Copies in 8 KiB chunks until read returns -1. Neither stream is closed here; the callers own
     * them and close them in their try-with-resources blocks.
     */
    private void copyStream(final InputStream inputStream, final OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[8192];
        int currentReadBytes;
        while ((currentReadBytes = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, currentReadBytes);
        }
    }

    /**
     * Stores the result sets and processed names before the completion broadcast goes out, so they
     * are already saved when it is sent. stopSelf(startId) stops the service only if no newer
     * start request has arrived since.
     */
    private void finishProcessing(int startId) {
        savePathSets();
        saveProcessedNames();
        broadcastCompleted();
        isProcessing = false;
        stopSelf(startId);
    }

    /**
     * Takes the file name from the URI's last path segment through getUriFileName, then makes it
     * unique in the output folder.
     */
    private String buildUniqueNameFromUri(String outputFolderPath, Uri uri) {
        return buildUniqueName(outputFolderPath, getUriFileName(uri));

    }

    /**
     * Returns a name not yet taken in the output folder. When numbered copies are on (and this is
     * not a camera run), the name is first replaced by the next sequence number plus the original
     * extension. A candidate counts as taken if the document folder has an entry matching the base
     * name, or if the plain file with its extension exists. Example: "IMG.jpg" taken gives "IMG
     * (1).jpg"; if that is also taken, "IMG (2).jpg". The suffix is always built from the original
     * base name, not appended to the previous candidate.
     */
    private String buildUniqueName(String outputFolderPath, String fileName) {
        if (AppStateHelper.isNewCopiesNumbered(getApplicationContext()) && !AppStateHelper.isFileOperationFromCamera(getApplicationContext()))
            fileName = AppStateHelper.nextNumberedFilenameSequence(getApplicationContext()) + "." + FilenameUtils.getExtension(fileName);
        String qtyBaseName = FilenameUtils.getBaseName(fileName);
        String qtyExtension = FilenameUtils.getExtension(fileName);
        DocumentWrapper dir;
        if (AppStateHelper.isOutputDirDocumentTree(getApplicationContext())) {
            dir = DocumentWrapper.fromTreeUri(getApplicationContext(), Uri.parse(AppStateHelper.getOutputFolder(getApplicationContext())));
        } else {
            dir = AppStateHelper.getOrCreateDocumentForFile(getApplicationContext(), new File(outputFolderPath), true, true);
        }
        DocumentWrapper existingFile = null;
        int qty = 0;
        if (dir != null) {
            existingFile = dir.findFile(qtyBaseName);
        }
        while ((existingFile != null && existingFile.exists()) || new File(outputFolderPath, qtyBaseName + "." + qtyExtension).exists()) {
            qty++;
            qtyBaseName = FilenameUtils.getBaseName(fileName) + " (" + Integer.toString(qty) + ")";
            if (dir != null) {
                existingFile = dir.findFile(qtyBaseName);
            }
        }
        return qtyBaseName + "." + qtyExtension;
    }

    /**
     * The quoted '.jpg' is literal text in the pattern, so the name is a local time stamp in
     * "yyyy-MM-dd HHmmss" form plus ".jpg". Two images in the same second get " (1)" from
     * buildUniqueName. Numbering never replaces this name, because it is used only in camera mode,
     * where numbering is skipped.
     */
    private String buildTimestampName(String outputFolderPath) {
        String dateString = new SimpleDateFormat("yyyy-MM-dd HHmmss'.jpg'").format(new Date());
        return buildUniqueName(outputFolderPath, dateString);
    }

    /**
     * Refreshes the foreground notification only while ProcessingActivity reports it is resumed.
     * Any exception from startForeground is ignored, so a refresh that is refused does not stop
     * processing.
     */
    private void startForegroundDefault() {
        if (ProcessingActivity.isResumed)
            try {
                startForeground(startId, createNotification());
            } catch (Exception ignored) {
            }

    }

    /**
     * Same as startForegroundDefault, but with an explicit notification id.
     */
    private void startForegroundWith(int startId) {
        if (ProcessingActivity.isResumed)
            try {
                startForeground(startId, createNotification());
            } catch (Exception ignored) {
            }
    }


    /**
     * All processing runs on this HandlerThread's looper, off the main thread. Messages are
     * handled one at a time in the order they arrive.
     */
    @Override
    public void onCreate() {
        HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_FOREGROUND);
        thread.start();
        looper = thread.getLooper();
        handler = new ProcessingHandler(looper);
    }

    /**
     * Each start request queues one message, so a second start during a run is handled only after
     * the current run ends. msg.arg1 keeps the raw start id for stopSelf, while the field keeps
     * the notification id with 0 mapped to 1. handleMessage reads its input from the stored lists,
     * not from the attached extras.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.startId = startId;

        Message msg = handler.obtainMessage();
        if (startId == 0)
            this.startId = 1;
        msg.arg1 = startId;
        msg.setData(intent.getExtras());
        handler.sendMessage(msg);
        return START_NOT_STICKY;
    }

    /**
     * On a foreground-service timeout, removes the current notification (the boolean form is used
     * below API 24), then re-enters the foreground with a nonzero id if the activity is resumed.
     */
    @Override
    public void onTimeout(int startId) {
        super.onTimeout(startId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(STOP_FOREGROUND_REMOVE);
        } else {
            stopForeground(true);
        }
        if (startId == 0)
            startForegroundWith(1);
        else
            startForegroundWith(startId);
    }

    /**
     * Binding is not supported; clients follow the work through the static fields and the
     * broadcasts.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Quitting the looper ends the HandlerThread, and messages still queued are dropped. A
     * handleMessage call already running is not interrupted by this.
     */
    @Override
    public void onDestroy() {
        looper.quit();
    }


    /**
     * Handles one batch per message on the worker looper. For each queued item it makes a working
     * copy, strips metadata, saves or moves the result, and updates counters, sets and progress.
     */
    private final class ProcessingHandler extends Handler {
        public ProcessingHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Enters the foreground before any work. Unlike startForegroundDefault, this call has
            // no isResumed check and no exception handling.
            Notification n = createNotification();
            startForeground(startId, n);
            preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            MetadataRemovalService.successCount = 0;
            MetadataRemovalService.failedCount = 0;
            MetadataRemovalService.replacedCount = 0;
            // Clears a cancel left over from an earlier run, so it cannot stop this batch before
            // its first item.
            cancelRequested = false;


            filePaths = AppStateHelper.loadListFromJson(getApplicationContext(), "file_paths_to_process");
            fileNameOverrides = AppStateHelper.loadListFromJson(getApplicationContext(), "file_name_overrides");
            fileNameOverridesOriginal = AppStateHelper.loadListFromJson(getApplicationContext(), "file_name_overrides_original");
            fallbackFilePaths = AppStateHelper.loadListFromJson(getApplicationContext(), "from_intent_fallback_file_paths");
            MetadataRemovalService.keepOriginal = AppStateHelper.isFromFolder(getApplicationContext());
            // The loop below runs over filePaths, so totalCount is fixed here and remainingCount
            // counts down from it.
            totalCount = filePaths.size();
            remainingCount = totalCount;

            isProcessing = true;

            // Order matters: fresh result and failure sets, stored success and failure paths
            // cleared, a new processed-name set, then the stored force-copy list cleared.
            createPathSets();
            initSettings();
            initProcessedNames();
            resetState();

            // First broadcast, so listeners see totalCount before any item is handled.
            broadcastProgress();

            AppStateHelper.takePersistedPermissions(getApplicationContext());

            String tempFilePath;

            // 0 writes cleaned copies to the output folder, 1 overwrites the original files
            int fileOperationType = AppStateHelper.getFileOperationType(getApplicationContext());
            // Holds either a file system path or, when the output is a document tree, a tree URI
            // string.
            String outputFolderPath = AppStateHelper.getOutputFolder(getApplicationContext());
            boolean isQuickCompress = AppStateHelper.isFileOperationFromCamera(getApplicationContext());
            boolean isFromIntent = AppStateHelper.isFileOperationFromIntent(getApplicationContext());
            File outputFolder = new File(outputFolderPath);
            // mkdirs is only tried for a plain path; its result is not checked here, because the
            // existence checks below decide what happens next.
            if (!outputFolder.exists() || !outputFolder.isDirectory()) {
                if (!AppStateHelper.isOutputDirDocumentTree(getApplicationContext())) {
                    try {
                        outputFolder.mkdirs();
                    } catch (Exception ignored) {

                    }
                }
            }
            // Null means output is written with plain File operations. Otherwise it is the tree
            // document, or a document for the folder when the path exists but is not writable
            // directly.
            DocumentWrapper documentWrapper;
            if (AppStateHelper.isOutputDirDocumentTree(getApplicationContext())) {
                documentWrapper = DocumentWrapper.fromTreeUri(getApplicationContext(), Uri.parse(AppStateHelper.getOutputFolder(getApplicationContext())));
            } else if (outputFolder.exists() && outputFolder.canWrite()) {
                documentWrapper = null;
            } else {
                documentWrapper = AppStateHelper.getOrCreateDocumentForFile(getApplicationContext(), outputFolder, true, true);
            }
            // The modes that write new files need an output folder. If neither the File nor the
            // document exists, the app's external files directory is used, but only when the
            // output folder setting was never set up. If no folder is found, the whole batch is
            // counted as failed and the service stops without handling any item.
            if (fileOperationType == 0 || isQuickCompress || isFromIntent) {
                boolean outputFolderPresent = documentWrapper != null && documentWrapper.exists();
                if (!outputFolder.exists() && !outputFolderPresent) {


                    outputFolderPath = "";

                    if (!AppStateHelper.isOutputFolderSettingInitialized(getApplicationContext())) {
                        // getExternalFilesDir returns null when shared storage is not available,
                        // so the error is recorded instead.
                        if (getExternalFilesDir(null) != null) {
                            outputFolderPath = getExternalFilesDir(null).getAbsolutePath();
                        } else {
                            AppStateHelper.markNoExtFilesDirError(getApplicationContext());
                        }
                    }
                    if (outputFolderPath.isEmpty()) {
                        failedCount = totalCount;
                        remainingCount = 0;
                        broadcastProgress();
                        broadcastCompleted();
                        isProcessing = false;
                        stopSelf(msg.arg1);
                        return;
                    }
                }
            }


            for (int i = 0; i < filePaths.size(); i++) {
                // Checked before each item, so a cancel keeps the results so far and stores them
                // through finishProcessing.
                if (cancelRequested) {
                    finishProcessing(msg.arg1);
                    return;
                }
                String filePath = (String) filePaths.get(i);
                String fileNameOverride = "";
                String fileNameOverrideOriginal = "";
                if (fileNameOverrides.size() == filePaths.size() && fileNameOverrides.size() > 0) {
                    fileNameOverride = (String) fileNameOverrides.get(i);
                }
                if (fileNameOverridesOriginal.size() == filePaths.size() && fileNameOverridesOriginal.size() > 0) {
                    fileNameOverrideOriginal = (String) fileNameOverridesOriginal.get(i);
                }
                String fallbackFilePath = "";
                boolean replaceOriginalAllowed = false;
                if (fallbackFilePaths.size() == filePaths.size() && fallbackFilePaths.size() > 0) {
                    fallbackFilePath = (String) fallbackFilePaths.get(i);
                }
                // Entries with uriPrefix are content URIs; all others are plain file paths.
                boolean fileFromExternalUri = filePath.startsWith(AppStateHelper.uriPrefix);
                File originalFile = null;
                DocumentWrapper docOriginalFile = null;
                Uri fileUri = null;


                if (!fileFromExternalUri) {
                    originalFile = new File(filePath);
                    boolean isTemporaryFile = AppStateHelper.isInCacheDir(getApplicationContext(), originalFile);
                    // In overwrite mode, a cached or unwritable original can't be rewritten as a
                    // File. Access through a document of the original is tried first, and it is
                    // dropped when its canWrite() check fails.
                    if (fileOperationType == 1 && (isTemporaryFile || !originalFile.canWrite())) {
                        // A cached temp original gets no document lookup. An unwritable one is
                        // kept as a document only if that document reports it is writable.
                        if (!isTemporaryFile && !originalFile.canWrite()) {
                            docOriginalFile = AppStateHelper.getOrCreateDocumentForFile(getApplicationContext(), originalFile, false, false);
                            if (docOriginalFile != null && !docOriginalFile.canWrite()) {
                                docOriginalFile = null;
                            }
                        }
                        // From here on, a true value means the item goes through the path that
                        // writes a new copy (unless the document write below succeeds), and the
                        // original's name is recorded in processedNames.
                        replaceOriginalAllowed = true;
                    }
                } else {
                    String uriFilePath = filePath.replace(AppStateHelper.uriPrefix, "");
                    fileUri = Uri.parse(uriFilePath);
                    // In overwrite mode, a URI that canReadDocument rejects is saved as a copy
                    // instead of being written in place.
                    if (fileOperationType == 1) {
                        if (!AppStateHelper.canReadDocument(getApplicationContext(), fileUri)) {
                            replaceOriginalAllowed = true;
                        }
                    }
                }


                // For local files, copy modes clean a copy at filesDir/.temp/temp.jpg and leave
                // the original untouched. Camera mode and a plain in-place overwrite work on the
                // source path itself. The single temp.jpg is reused for every item, which works
                // because items run one after another. It is deleted first, so nothing from the
                // previous item remains.
                if (!fileFromExternalUri) {
                    if (replaceOriginalAllowed || fileOperationType == 0 || isFromIntent) {
                        if (!isQuickCompress) {
                            File tempDirectory = new File(getFilesDir(), ".temp");
                            // Because the working copy is always named temp.jpg, removeMetadata
                            // tries the JPEG rewrite path first whatever the original's extension
                            // is, for example for a ".png" source.
                            File outputFile = new File(tempDirectory, "temp.jpg");
                            tempFilePath = "";
                            try {
                                if (!tempDirectory.exists() || !tempDirectory.isDirectory()) {
                                    tempDirectory.mkdirs();
                                }
                                if (outputFile.exists()) {
                                    outputFile.delete();
                                }
                                FileUtils.copyFile(originalFile, outputFile);
                                tempFilePath = outputFile.getAbsolutePath();
                            } catch (Exception e) {
                                failedPaths.add(filePath);
                                remainingCount--;
                                failedCount++;
                                tempFilePath = "";
                            }
                        } else {
                            tempFilePath = filePath;
                        }
                    } else {
                        tempFilePath = filePath;
                    }
                } else {
                    tempFilePath = "";
                    if (fileUri != null) {
                        // Streams the URI's content into the shared temp.jpg. touch makes sure the
                        // file and its parent exist before the output stream opens it.
                        try (InputStream input = getApplicationContext().getContentResolver().openInputStream(fileUri)) {
                            File tempDirectory = new File(getFilesDir(), ".temp");
                            File outputFile = new File(tempDirectory, "temp.jpg");
                            if (!tempDirectory.exists() || !tempDirectory.isDirectory()) {
                                tempDirectory.mkdirs();
                            }
                            if (outputFile.exists()) {
                                outputFile.delete();
                            }
                            FileUtils.touch(outputFile);
                            try (FileOutputStream out = new FileOutputStream(outputFile)) {
                                copyStream(input, out);
                                out.flush();
                            }
                            tempFilePath = outputFile.getAbsolutePath(); //processing temprorary copy
                        } catch (Exception e) {
                            // If the URI can't be read but a fallback path was queued, that file
                            // is cleaned directly. In overwrite mode this turns the item into a
                            // new copy instead of an in-place write.
                            if (fallbackFilePath != null && fallbackFilePath.length() > 0) {
                                if (fileOperationType == 1) {
                                    replaceOriginalAllowed = true;
                                }
                                tempFilePath = fallbackFilePath;
                            } else {
                                failedPaths.add(filePath);
                                remainingCount--;
                                failedCount++;
                                tempFilePath = "";
                            }
                        }
                    } else {
                        failedPaths.add(filePath);
                        remainingCount--;
                        failedCount++;
                    }
                }
                // An empty path means the item was already counted as failed above.
                if (!tempFilePath.isEmpty()) {
                    try {
                        removeMetadata(tempFilePath);
                        File newFileObject = null;
                        if (!fileFromExternalUri) {
                            // Local branch that writes a new file. The else branch below is the
                            // in-place overwrite of a writable local file, where tempFilePath is
                            // the original and is already cleaned.
                            if (replaceOriginalAllowed || fileOperationType == 0 || isQuickCompress || isFromIntent) {
                                DocumentWrapper newDocument = null;
                                boolean savedFromSourceFile = false;
                                // In overwrite mode with a writable document for the original, the
                                // cleaned bytes go back into it. If that write fails, the item
                                // falls through to writing a new copy.
                                if (fileOperationType == 1 && docOriginalFile != null) {
                                    try {
                                        copyFileToDocument(new File(tempFilePath), docOriginalFile); //copy temp file to output file
                                        savedFromSourceFile = true;
                                        newDocument = docOriginalFile;
                                        newFileObject = originalFile;

                                    } catch (Exception ignored) {
                                    }

                                }
                                // The copy is named with a time stamp in camera mode, or with the
                                // original's name made unique. In camera mode tempFilePath is the
                                // source path, so moveFile moves the cleaned source itself into
                                // the output folder. When going through a document, the temp file
                                // is deleted after its bytes are copied.
                                if (!savedFromSourceFile) {
                                    if (isQuickCompress) {
                                        String qtyFileName = buildTimestampName(outputFolderPath);

                                        newFileObject = new File(outputFolderPath, qtyFileName);
                                    } else {
                                        String qtyFileName = buildUniqueName(outputFolderPath, originalFile.getName());
                                        newFileObject = new File(outputFolderPath, qtyFileName);
                                    }
                                    if (documentWrapper == null) {
                                        FileUtils.moveFile(new File(tempFilePath), newFileObject);
                                    } else {
                                        if (AppStateHelper.isOutputDirDocumentTree(getApplicationContext())) {
                                            newDocument = createDocumentFile(new File(tempFilePath), documentWrapper, newFileObject.getName());
                                        } else {
                                            DocumentWrapper destFile = AppStateHelper.getOrCreateDocumentForFile(getApplicationContext(), newFileObject, false, true);
                                            copyFileToDocument(new File(tempFilePath), destFile); //copy temp file to output file
                                        }
                                        new File(tempFilePath).delete();
                                    }

                                    // Only an item meant for overwrite that was saved as a copy
                                    // counts as replaced and adds its original name.
                                    if (replaceOriginalAllowed) {
                                        replacedCount++;
                                        processedNames.add(originalFile.getName());
                                    }

                                }
                                // Items saved through the document tree are recorded as uriPrefix
                                // plus the new document URI; all others by absolute path.
                                if (newDocument != null) {
                                    resultPaths.add(AppStateHelper.uriPrefix + newDocument.getUri().toString());
                                } else {
                                    resultPaths.add(newFileObject.getAbsolutePath());
                                }
                                scanMediaFile(newFileObject);
                            } else {
                                resultPaths.add(tempFilePath);
                            }
                            remainingCount--;
                            successCount++;
                        } else {
                            boolean skipGeneratingNewFile = false;
                            // In-place write to the selected URI, truncating it. Counters and the
                            // result entry change only after the copy finishes. If anything fails,
                            // the code falls back to saving a new copy.
                            if (!replaceOriginalAllowed && fileOperationType == 1) {
                                try {
                                    try (OutputStream outputStream = getApplicationContext().getContentResolver().openOutputStream(fileUri, "rwt");//open selected file directly
                                         FileInputStream fileInputStream = new FileInputStream(tempFilePath)) {
                                        copyStream(fileInputStream, outputStream);
                                        outputStream.flush();
                                    }

                                    remainingCount--;
                                    successCount++;
                                    resultPaths.add(AppStateHelper.uriPrefix + fileUri.toString());
                                    skipGeneratingNewFile = true;
                                } catch (Exception e) {
                                    // the original could not be overwritten, so a copy is saved instead
                                    replaceOriginalAllowed = true;
                                }
                            }
                            // Name order for a URI item: time stamp in camera mode, otherwise the
                            // queued override, then the path from getPathFromUri, then the URI's
                            // last segment. Every candidate goes through buildUniqueName, whose
                            // getBaseName drops directories, for example "/storage/x/IMG.jpg"
                            // gives "IMG.jpg".
                            if (!skipGeneratingNewFile) {
                                DocumentWrapper newDocument = null;

                                String qtyFileName = "";
                                try {
                                    try {
                                        if (isQuickCompress) {
                                            qtyFileName = buildTimestampName(outputFolderPath);
                                            newFileObject = new File(outputFolderPath, qtyFileName);
                                        } else {
                                            qtyFileName = null;

                                            if (fileNameOverride.length() > 0) {
                                                qtyFileName = fileNameOverride;
                                            }
                                            if (qtyFileName == null) {
                                                try {
                                                    qtyFileName = AppStateHelper.getPathFromUri(getApplicationContext(), fileUri);
                                                } catch (Exception e) {
                                                    qtyFileName = null;
                                                }
                                            }
                                            qtyFileName = (qtyFileName == null) ? buildUniqueNameFromUri(outputFolderPath, fileUri) : buildUniqueName(outputFolderPath, qtyFileName);
                                            newFileObject = new File(outputFolderPath, qtyFileName);
                                        }
                                    } catch (Exception e) {
                                        // A naming failure leaves newFileObject null, so the save
                                        // below throws and the outer catch counts the item as
                                        // failed.
                                        newFileObject = null;
                                    }

                                    if (documentWrapper == null) {
                                        FileUtils.moveFile(new File(tempFilePath), newFileObject);
                                    } else {
                                        DocumentWrapper destFile;
                                        if (AppStateHelper.isOutputDirDocumentTree(getApplicationContext())) {
                                            newDocument = createDocumentFile(new File(tempFilePath), documentWrapper, newFileObject.getName());
                                        } else {
                                            destFile = AppStateHelper.getOrCreateDocumentForFile(getApplicationContext(), newFileObject, false, true);
                                            copyFileToDocument(new File(tempFilePath), destFile); //copy temp file to output file
                                        }
                                        new File(tempFilePath).delete();

                                    }

                                    if (newDocument != null) {
                                        resultPaths.add(AppStateHelper.uriPrefix + newDocument.getUri().toString());
                                    } else {
                                        resultPaths.add(newFileObject.getAbsolutePath());
                                    }
                                    remainingCount--;
                                    successCount++;

                                    // Records the original's name for the replaced copy. It
                                    // prefers the original-name override, then the regular
                                    // override, then the path from the URI cut after each "/".
                                    // Example: "a/b/c.jpg" becomes "b/c.jpg", then "c.jpg", and
                                    // the loop stops when no "/" is left. A path ending in "/"
                                    // stops the loop at once and stays whole.
                                    if (replaceOriginalAllowed) {
                                        replacedCount++;
                                        try {
                                            if (fileNameOverrideOriginal != null && fileNameOverrideOriginal.length() > 0) {
                                                fileNameOverride = fileNameOverrideOriginal;
                                            } else if (fileNameOverride == null || fileNameOverride.length() <= 0) {
                                                fileNameOverride = "";
                                            }
                                            if (fileNameOverride.length() < 1) {
                                                fileNameOverride = AppStateHelper.getPathFromUri(getApplicationContext(), fileUri);
                                                if (fileNameOverride != null) {
                                                    while (true) {
                                                        if (fileNameOverride.contains("/") && fileNameOverride.length() > 1) {
                                                            if (fileNameOverride.endsWith("/")) {
                                                                break;
                                                            }
                                                            try {
                                                                fileNameOverride = fileNameOverride.substring(fileNameOverride.indexOf("/") + 1);
                                                            } catch (Exception e) {
                                                                break;
                                                            }
                                                        } else
                                                            break;
                                                    }
                                                }
                                            }
                                            processedNames.add(fileNameOverride);
                                        } catch (Exception e) {
                                            // If name resolution throws, the name from the URI's
                                            // last segment is stored instead.
                                            processedNames.add(getUriFileName(fileUri));
                                        }
                                    }
                                } catch (Exception e) {
                                    failedPaths.add(filePath);
                                    remainingCount--;
                                    failedCount++;
                                }
                            }
                        }
                    } catch (Exception e) {
                        failedPaths.add(filePath);
                        remainingCount--;
                        failedCount++;
                    }
                }

                try {
                    // The fallback file is deleted after each item whether or not it was used;
                    // errors are ignored.
                    if (fallbackFilePath != null && fallbackFilePath.length() > 0) {
                        new File(fallbackFilePath).delete();
                    }
                } catch (Exception ignored) {

                }

                // Pauses about 200 ms between items. Nothing shown calls notify, so this is a
                // timed wait; for example, 50 items add at least 10 seconds.
                synchronized (this) {
                    try {
                        this.wait(200);
                    } catch (InterruptedException ignored) {
                    }
                }
                broadcastProgress();
            }
            cancelRequested = false;
            // The completion counter goes up only for a run with at least one success and no
            // failures.
            if (failedCount == 0 && successCount > 0) {
                AppStateHelper.incrementCompletionQty(getApplicationContext());
            }
            finishProcessing(msg.arg1);

        }
    }

    /**
     * Clears each listed EXIF tag by setting it to null, then writes the file back with
     * saveAttributes. Orientation is kept when the keep-orientation setting is on. An IOException,
     * including one from a format ExifInterface cannot save, passes up to the item's failure
     * handling.
     */
    private void clearExifTags(String filePath) throws IOException {
        ExifInterface exif = new ExifInterface(filePath);

        exif.setAttribute("ApertureValue", null);
        exif.setAttribute("Artist", null);

        exif.setAttribute("BodySerialNumber", null);
        exif.setAttribute("BrightnessValue", null);
        exif.setAttribute("CameraOwnerName", null);
        exif.setAttribute("CameraOwnerName", null);
        exif.setAttribute("CFAPattern", null);
        exif.setAttribute("Contrast", null);
        exif.setAttribute("Copyright", null);
        exif.setAttribute("CustomRendered", null);
        exif.setAttribute("DateTime", null);
        exif.setAttribute("DateTimeDigitized", null);
        exif.setAttribute("DateTimeOriginal", null);
        exif.setAttribute("DeviceSettingDescription", null);
        exif.setAttribute("DigitalZoomRatio", null);
        exif.setAttribute("ExposureBiasValue", null);
        exif.setAttribute("ExposureIndex", null);
        exif.setAttribute("ExposureMode", null);
        exif.setAttribute("ExposureProgram", null);
        exif.setAttribute("ExposureTime", null);
        exif.setAttribute("FileSource", null);
        exif.setAttribute("Flash", null);
        exif.setAttribute("FlashpixVersion", null);
        exif.setAttribute("FlashEnergy", null);
        exif.setAttribute("FocalLength", null);
        exif.setAttribute("FocalLengthIn35mmFilm", null);
        exif.setAttribute("FocalPlaneXResolution", null);
        exif.setAttribute("FocalPlaneYResolution", null);
        exif.setAttribute("FNumber", null);
        exif.setAttribute("GainControl", null);
        exif.setAttribute("GPSAltitude", null);
        exif.setAttribute("GPSAltitudeRef", null);
        exif.setAttribute("GPSAreaInformation", null);
        exif.setAttribute("GPSDateStamp", null);
        exif.setAttribute("GPSDestBearing", null);
        exif.setAttribute("GPSDestBearingRef", null);
        exif.setAttribute("GPSDestDistance", null);
        exif.setAttribute("GPSDestDistanceRef", null);
        exif.setAttribute("GPSDestLatitude", null);
        exif.setAttribute("GPSDestLatitudeRef", null);
        exif.setAttribute("GPSDestLongitude", null);
        exif.setAttribute("GPSDestLongitudeRef", null);
        exif.setAttribute("GPSDifferential", null);
        exif.setAttribute("GPSDOP", null);
        exif.setAttribute("GPSHPositioningError", null);
        exif.setAttribute("GPSImgDirection", null);
        exif.setAttribute("GPSImgDirectionRef", null);
        exif.setAttribute("GPSLatitude", null);
        exif.setAttribute("GPSLatitudeRef", null);
        exif.setAttribute("GPSLongitude", null);
        exif.setAttribute("GPSLongitudeRef", null);
        exif.setAttribute("GPSMapDatum", null);
        exif.setAttribute("GPSMeasureMode", null);
        exif.setAttribute("GPSProcessingMethod", null);
        exif.setAttribute("GPSSatellites", null);
        exif.setAttribute("GPSSpeed", null);
        exif.setAttribute("GPSSpeedRef", null);
        exif.setAttribute("GPSStatus", null);
        exif.setAttribute("GPSTimeStamp", null);
        exif.setAttribute("GPSTrack", null);
        exif.setAttribute("GPSTrackRef", null);
        exif.setAttribute("GPSVersionID", null);
        exif.setAttribute("ImageDescription", null);
        exif.setAttribute("ImageUniqueID", null);
        exif.setAttribute("ISOSpeedLatitudeyyy", null);
        exif.setAttribute("ISOSpeedLatitudezzz", null);
        exif.setAttribute("ISOSpeed", null);
        exif.setAttribute("LightSource", null);
        exif.setAttribute("LensMake", null);
        exif.setAttribute("LensModel", null);
        exif.setAttribute("LensSerialNumber", null);
        exif.setAttribute("LensSpecification", null);
        exif.setAttribute("Make", null);
        exif.setAttribute("MakerNote", null);
        exif.setAttribute("MaxApertureValue", null);
        exif.setAttribute("MeteringMode", null);
        exif.setAttribute("Model", null);
        exif.setAttribute("OECF", null);
        exif.setAttribute("OffsetTime", null);
        exif.setAttribute("OffsetTimeDigitized", null);
        exif.setAttribute("OffsetTimeOriginal", null);
        exif.setAttribute("AspectFrame", null);
        if (!AppStateHelper.isKeepOrientationEnabled(getApplicationContext()))
            exif.setAttribute("Orientation", null);

        exif.setAttribute("PhotographicSensitivity", null);
        exif.setAttribute("PhotometricInterpretation", null);
        exif.setAttribute("RecommendedExposureIndex", null);
        exif.setAttribute("RelatedSoundFile", null);
        exif.setAttribute("ISO", null);
        exif.setAttribute("JpgFromRaw", null);
        exif.setAttribute("SensorBottomBorder", null);
        exif.setAttribute("SensorLeftBorder", null);
        exif.setAttribute("SensorRightBorder", null);
        exif.setAttribute("SensorTopBorder", null);
        exif.setAttribute("Saturation", null);
        exif.setAttribute("SceneCaptureType", null);
        exif.setAttribute("SceneType", null);
        exif.setAttribute("SensingMethod", null);
        exif.setAttribute("SensitivityType", null);
        exif.setAttribute("Sharpness", null);
        exif.setAttribute("ShutterSpeedValue", null);
        exif.setAttribute("Software", null);
        exif.setAttribute("SpatialFrequencyResponse", null);
        exif.setAttribute("SpectralSensitivity", null);
        exif.setAttribute("StandardOutputSensitivity", null);
        exif.setAttribute("SubjectArea", null);
        exif.setAttribute("SubjectDistance", null);
        exif.setAttribute("SubjectDistanceRange", null);
        exif.setAttribute("SubjectLocation", null);
        exif.setAttribute("SubSecTime", null);
        exif.setAttribute("SubSecTimeDigitized", null);
        exif.setAttribute("SubSecTimeOriginal", null);
        exif.setAttribute("TransferFunction", null);
        exif.setAttribute("UserComment", null);
        exif.setAttribute("WhiteBalance", null);
        exif.setAttribute("WhitePoint", null);


        exif.saveAttributes();
    }

    /**
     * Makes up to three rewrite passes: EXIF, then XMP, then IPTC when that setting is on. Each
     * pass writes into the .no_exif scratch file, deletes the image and moves the scratch file
     * onto its path. The delete comes first because FileUtils.moveFile refuses an existing
     * destination. Orientation is read before the passes and written back afterwards, so only that
     * tag returns in a new EXIF block. A failing pass can leave the scratch file behind, and
     * removeMetadata deletes it.
     */
    private void stripAllMetadata(String filePath) throws IOException, ImageReadException, ImageWriteException {
        boolean preserveOrientation = AppStateHelper.isKeepOrientationEnabled(getApplicationContext());
        String orientationLabel = null;
        if (preserveOrientation) {
            ExifInterface exif = new ExifInterface(filePath);
            orientationLabel = exif.getAttribute("Orientation");
        }
        File image = new File(filePath);
        File temp = new File(filePath + noExifSuffix);
        FileUtils.touch(temp);
        FileOutputStream fos = new FileOutputStream(temp, false);
        ExifRewriter jpegMetadataRemover = new ExifRewriter();
        try {
            jpegMetadataRemover.removeExifMetadata(image, fos);
            fos.flush();
        } finally {
            fos.close();
        }
        image.delete();
        FileUtils.moveFile(temp, new File(filePath));

        image = new File(filePath);
        temp = new File(filePath + noExifSuffix);
        try {
            FileUtils.touch(temp);
        } catch (IOException e) {
        }

        fos = new FileOutputStream(temp, false);
        JpegXmpRewriter xmpRemover = new JpegXmpRewriter();
        try {
            xmpRemover.removeXmpXml(image, fos);
            fos.flush();
        } finally {
            fos.close();
        }

        image.delete();
        FileUtils.moveFile(temp, new File(filePath));

        if (AppStateHelper.shouldRemoveIptc(getApplicationContext())) {
            image = new File(filePath);
            temp = new File(filePath + noExifSuffix);
            try {
                FileUtils.touch(temp);
            } catch (IOException e) {
            }

            fos = new FileOutputStream(temp, false);
            JpegIptcRewriter iptc = new JpegIptcRewriter();
            try {
                iptc.removeIPTC(image, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            image.delete();
            FileUtils.moveFile(temp, new File(filePath));
        }
        // After a successful last move the scratch file is already gone; this removes anything
        // left over.
        if (temp.exists()) {
            temp.delete();
        }

        if (preserveOrientation) {
            ExifInterface exif = new ExifInterface(filePath);
            exif.setAttribute("Orientation", orientationLabel);
            exif.saveAttributes();
        }
    }

    /**
     * The lowercased path makes the check case-insensitive, so "IMG.JPEG.TMP" also takes the JPEG
     * path. On success it returns. On any exception the scratch file is removed and clearExifTags
     * runs on the file as the earlier passes left it. Paths with no JPEG extension go straight to
     * clearExifTags.
     */
    private void removeMetadata(String filePath) throws IOException {
        String path = filePath.toLowerCase();
        if (path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".jpg.tmp") || path.endsWith(".jpeg.tmp") || path.endsWith(".jpg.temp") || path.endsWith(".jpeg.temp")) {
            try {
                stripAllMetadata(filePath);
                return;
            } catch (Exception ignored) {
                try {
                    File file = new File(filePath + noExifSuffix);
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception ignoredDelete) {

                }
            }
        }
        clearExifTags(filePath);
    }

    /**
     * Builds the notification for the foreground service, low priority and ongoing, on the
     * processing channel. The two-argument Builder constructor needs API 26. From API 31,
     * FOREGROUND_SERVICE_IMMEDIATE makes the system show it right away instead of possibly
     * delaying it.
     */
    private Notification createNotification() {
        Notification.Builder builder =
                new Notification.Builder(getApplicationContext(), ProcessingActivity.processingChannelId)
                        .setSmallIcon(R.drawable.foreground)
                        .setPriority(Notification.PRIORITY_MIN)
                        .setOngoing(true)
                        .setAutoCancel(false)
                        .setOnlyAlertOnce(true)
                        .setChannelId(ProcessingActivity.processingChannelId)
                        .setContentTitle(getString(R.string.removing_metadata))
                        .setContentText(getString(R.string.removing_metadata_notification_text));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);

        }


        return builder.build();
    }

    /**
     * Returns the URI's last path segment. If it contains ":", the text from the first colon on is
     * kept with every colon removed, for example "abc:def" gives "def" and "x:y:z" gives "yz".
     * Returns null when the URI has no path segments.
     */
    private String getUriFileName(Uri contentUri) {
        String result = contentUri.getLastPathSegment();
        if (result != null && result.contains(":")) {
            result = result.substring(result.indexOf(":"));
            result = result.replace(":", "");
            return result;
        }
        return result;
    }

    private void initProcessedNames() {
        processedNames = new HashSet();
    }

    private void resetState() {
        // Clears the stored force-copy list, which saveProcessedNames fills again at the end of
        // the run.
        AppStateHelper.clearForceCopyFiles(getApplicationContext());

    }

    private void createPathSets() {
        resultPaths = new HashSet<>();
        failedPaths = new HashSet<>();
    }


    private void initSettings() {
        AppStateHelper.clearSuccessAndFailedPaths(getApplicationContext());
    }

    private void saveProcessedNames() {
        AppStateHelper.setForceCopyFiles(getApplicationContext(), processedNames);
    }

    private void savePathSets() {
        AppStateHelper.saveSuccessAndFailedPaths(getApplicationContext(), resultPaths, failedPaths);
    }

    /**
     * setPackage limits delivery to this app's own receivers.
     */
    private void broadcastCompleted() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("PROCESSING_ACTIVITY_COMPLETED");
        broadcastIntent.setPackage(getPackageName());
        sendBroadcast(broadcastIntent);
    }

    /**
     * After each progress broadcast the foreground notification is refreshed, which happens only
     * while the activity is resumed.
     */
    private void broadcastProgress() { //Broadcast about processing progress.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("PROCESSING_ACTIVITY_PROGRESS_UPDATE");
        broadcastIntent.setPackage(getPackageName());
        sendBroadcast(broadcastIntent);
        startForegroundDefault();
    }
}
