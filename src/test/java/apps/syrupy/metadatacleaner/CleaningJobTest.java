package apps.syrupy.metadatacleaner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ProgressBar;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** Cleaning picked photos: MainActivity, ProcessingActivity, the service and the result screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CleaningJobTest {

    @Before
    public void resetJobState() {
        MetadataRemovalService.cancelRequested = false;
    }

    @Test
    public void copyModeWritesCleanCopiesUnderOriginalNames() throws Exception {
        byte[] source = Jobs.jpegWithMetadata();
        Uri first = Jobs.original("photo.jpg", source);
        Uri second = Jobs.original("beach.jpg", source);
        FileUtils.writeByteArrayToFile(new File(Jobs.outputFolder(), "photo.jpg"), new byte[]{1});

        CompletedActivity result = Jobs.pickAndClean(first, second);

        File cleaned = new File(Jobs.outputFolder(), "photo (1).jpg");
        assertTrue(cleaned.exists());
        assertTrue(new File(Jobs.outputFolder(), "beach.jpg").exists());
        ExifInterface exif = new ExifInterface(cleaned.getPath());
        assertNull(exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
        assertNull(exif.getAttribute(ExifInterface.TAG_MAKE));
        assertNull(exif.getAttribute(ExifInterface.TAG_MODEL));
        assertNull(exif.getAttribute(ExifInterface.TAG_DATETIME));
        assertEquals("6", exif.getAttribute(ExifInterface.TAG_ORIENTATION));
        assertFalse(Jobs.contains(cleaned, Jobs.XMP_NAMESPACE));
        assertFalse(Jobs.contains(cleaned, Jobs.CAPTION));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cleaned.getPath(), size);
        assertEquals(40, size.outWidth);
        assertEquals(30, size.outHeight);
        assertArrayEquals(source, FileUtils.readFileToByteArray(Jobs.fileOf(first)));

        assertEquals("Metadata removed", ((TextView) result.findViewById(R.id.completedTitle)).getText().toString());
        assertEquals("2 photos were saved in " + Jobs.outputFolder() + ".", ((TextView) result.findViewById(R.id.completedMessage)).getText().toString());
        assertEquals("Done", ((Button) result.findViewById(R.id.buttonDone)).getText().toString());
        assertEquals(R.drawable.status_ok, iconOf(result));
    }

    @Test
    public void keepOrientationOffDropsIt() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(Jobs.app()).edit().putBoolean("metadata_settings_keep_orientation", false).commit();

        Jobs.pickAndClean(Jobs.original("turned.jpg", Jobs.jpegWithMetadata()));

        ExifInterface exif = new ExifInterface(new File(Jobs.outputFolder(), "turned.jpg").getPath());
        assertEquals(ExifInterface.ORIENTATION_UNDEFINED, exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
    }

    @Test
    public void replaceModeCleansInPlaceOrSavesACopy() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(Jobs.app()).edit().putString("file_operation_type", "1").commit();
        Uri writable = Jobs.original("mine.jpg", Jobs.jpegWithMetadata());
        Uri locked = ReadOnlyProvider.serve("locked.jpg", Jobs.jpegWithMetadata());

        CompletedActivity result = Jobs.pickAndClean(writable, locked);

        File inPlace = Jobs.fileOf(writable);
        assertNull(new ExifInterface(inPlace.getPath()).getAttribute(ExifInterface.TAG_MAKE));
        assertFalse(Jobs.contains(inPlace, Jobs.CAPTION));
        assertFalse(new File(Jobs.outputFolder(), "mine.jpg").exists());
        File copy = new File(Jobs.outputFolder(), "locked.jpg");
        assertNull(new ExifInterface(copy.getPath()).getAttribute(ExifInterface.TAG_MAKE));
        assertTrue(Jobs.contains(ReadOnlyProvider.file("locked.jpg"), Jobs.CAPTION));
        assertEquals("2 photos were cleaned.", ((TextView) result.findViewById(R.id.completedMessage)).getText().toString());
        String forceCopy = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(forceCopy, forceCopy.contains("locked.jpg") && forceCopy.contains(Jobs.outputFolder().getPath()));
    }

    @Test
    public void damagedFilesCountAsFailed() throws Exception {
        Uri damaged = Jobs.original("damaged.jpg", "not a photo".getBytes());

        CompletedActivity onlyFailed = Jobs.pickAndClean(damaged);

        assertEquals("Metadata could not be removed", ((TextView) onlyFailed.findViewById(R.id.completedTitle)).getText().toString());
        assertEquals("None of the photos could be cleaned.", ((TextView) onlyFailed.findViewById(R.id.completedMessage)).getText().toString());
        assertEquals(View.INVISIBLE, onlyFailed.findViewById(R.id.buttonDone).getVisibility());
        assertEquals(R.drawable.status_error, iconOf(onlyFailed));

        CompletedActivity partial = Jobs.pickAndClean(damaged, Jobs.original("fine.jpg", Jobs.jpegWithMetadata()));

        assertEquals("Metadata removed", ((TextView) partial.findViewById(R.id.completedTitle)).getText().toString());
        assertEquals(R.drawable.status_partial, iconOf(partial));
    }

    @Test
    public void noOutputFolderFailsEachPhotoOnce() throws Exception {
        File notAFolder = new File(Jobs.app().getFilesDir(), "not-a-folder");
        FileUtils.writeByteArrayToFile(notAFolder, new byte[]{1});
        String unreachable = new File(notAFolder, "out").getPath();
        PreferenceManager.getDefaultSharedPreferences(Jobs.app()).edit().putString("output_folder", unreachable)
                .putBoolean("output_folder_setting_initialized", true).commit();

        // A damaged photo, so that no item is written even where an empty folder path would lead.
        CompletedActivity result = Jobs.pickAndClean(Jobs.original("damaged.jpg", "not a photo".getBytes()));

        assertEquals(1, MetadataRemovalService.failedCount);
        assertEquals(0, MetadataRemovalService.remainingCount);
        assertEquals("The results of the job could not be read. Output folder: " + unreachable,
                ((TextView) result.findViewById(R.id.completedMessage)).getText().toString());
    }

    @Test
    public void pathLookupTakesNewerDownloadIds() {
        String authority = "com.android.providers.downloads.documents";
        ComponentName provider = new ComponentName(Jobs.app(), authority);
        ShadowPackageManager packages = shadowOf(Jobs.app().getPackageManager());
        packages.addProviderIfNotPresent(provider).authority = authority;
        packages.addIntentFilterForProvider(provider, new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        Robolectric.setupContentProvider(ReadOnlyProvider.class, authority);

        assertNull(AppStateHelper.getPathFromUri(Jobs.app(), DocumentsContract.buildDocumentUri(authority, "msf:12")));
    }

    @Test
    public void processingScreenShowsProgressAndNotification() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Jobs.pick(main, Jobs.original("one.jpg", Jobs.jpegWithMetadata()));
        ActivityController<ProcessingActivity> controller = Jobs.processingController(main);
        ProcessingActivity processing = controller.get();
        controller.pause().resume();
        Intent service = shadowOf(Jobs.app()).getNextStartedService();
        assertNull("the service starts once", shadowOf(Jobs.app()).getNextStartedService());

        MetadataRemovalService.isProcessing = true;
        MetadataRemovalService.totalCount = 10;
        MetadataRemovalService.remainingCount = 3;
        MetadataRemovalService.successCount = 6;
        MetadataRemovalService.failedCount = 1;
        processing.sendBroadcast(new Intent("PROCESSING_ACTIVITY_PROGRESS_UPDATE").setPackage(processing.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Processing… 70%", ((TextView) processing.findViewById(R.id.textViewProgress)).getText().toString());
        assertEquals(70, ((ProgressBar) processing.findViewById(R.id.progressBar)).getProgress());
        assertEquals("Remaining: 3", ((TextView) processing.findViewById(R.id.textViewCount)).getText().toString());
        assertEquals("Failed: 1", ((TextView) processing.findViewById(R.id.textViewFailed)).getText().toString());

        MetadataRemovalService removal = Jobs.runService(service);
        Notification notification = shadowOf(removal).getLastForegroundNotification();
        assertEquals("processing_service_channel", notification.getChannelId());
        assertTrue(processing.isFinishing());
        assertEquals(CompletedActivity.class.getName(), shadowOf(processing).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelAsksThenStopsAfterTheCurrentPhoto() throws Exception {
        byte[] jpeg = Jobs.jpegWithMetadata();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Jobs.pick(main, Jobs.original("a.jpg", jpeg), Jobs.original("b.jpg", jpeg), Jobs.original("c.jpg", jpeg), Jobs.original("d.jpg", jpeg));
        ProcessingActivity processing = Jobs.processingController(main).get();

        processing.onBackPressed();
        Jobs.click(AlertDialog.BUTTON_NEGATIVE);
        shadowOf(processing).clickMenuItem(android.R.id.home);
        Jobs.click(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(MetadataRemovalService.cancelRequested);

        MetadataRemovalService removal = Robolectric.buildService(MetadataRemovalService.class, shadowOf(Jobs.app()).getNextStartedService())
                .create().startCommand(0, 1).get();
        long deadline = System.currentTimeMillis() + 10000;
        while (MetadataRemovalService.successCount == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
        }
        processing.findViewById(R.id.buttonCancel).performClick();
        Jobs.click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(MetadataRemovalService.cancelRequested);
        Jobs.finish(removal);

        CompletedActivity result = Jobs.openResult(processing);
        assertTrue(MetadataRemovalService.successCount < 4);
        assertEquals("Cleaning cancelled", ((TextView) result.findViewById(R.id.completedTitle)).getText().toString());
        assertEquals("Cancelled", result.getTitle().toString());
        assertEquals(R.drawable.status_question, iconOf(result));
    }

    @Test
    public void resultScreenLeavesByDoneBackAndUp() throws Exception {
        Uri photo = Jobs.original("leave.jpg", Jobs.jpegWithMetadata());
        CompletedActivity done = Jobs.pickAndClean(photo);
        done.findViewById(R.id.buttonDone).performClick();
        assertTrue(done.isFinishing());

        CompletedActivity back = Jobs.pickAndClean(photo);
        back.onBackPressed();
        assertTrue(back.isFinishing());

        CompletedActivity up = Jobs.pickAndClean(photo);
        shadowOf(up).clickMenuItem(android.R.id.home);
        assertTrue(up.isFinishing());
    }

    private static int iconOf(CompletedActivity result) {
        return shadowOf(((ImageView) result.findViewById(R.id.imageViewCompleted)).getDrawable()).getCreatedFromResId();
    }
}
