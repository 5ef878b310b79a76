package apps.syrupy.metadatacleaner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.TextView;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** Shared photos, the camera, numbered copies and sharing the results. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharingAndCameraTest {

    @Before
    public void resetJobState() {
        MetadataRemovalService.cancelRequested = false;
    }

    @Test
    public void sharedPhotosAreCopiedEvenInReplaceMode() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(Jobs.app()).edit().putString("file_operation_type", "1").commit();
        byte[] source = Jobs.jpegWithMetadata();
        byte[] narrow = Jobs.jpegWithMetadata(20);
        Uri first = Jobs.original("shared1.jpg", source);
        Uri second = Jobs.original("album/shared1.jpg", narrow);
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(first, second)));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, share).setup().get();
        ProcessingActivity processing = Jobs.processingController(main).get();
        Jobs.runService(shadowOf(Jobs.app()).getNextStartedService());

        assertTrue(AppStateHelper.isFileOperationFromIntent(Jobs.app()));
        int[] widths = {40, 20};
        String[] names = {"shared1.jpg", "shared1 (1).jpg"};
        for (int i = 0; i < 2; i++) {
            File cleaned = new File(Jobs.outputFolder(), names[i]);
            assertNull(new ExifInterface(cleaned.getPath()).getAttribute(ExifInterface.TAG_MAKE));
            assertEquals("same display name, own photo", widths[i], BitmapFactory.decodeFile(cleaned.getPath()).getWidth());
        }
        assertArrayEquals(source, FileUtils.readFileToByteArray(Jobs.fileOf(first)));
        assertArrayEquals(narrow, FileUtils.readFileToByteArray(Jobs.fileOf(second)));
        assertEquals(CompletedActivity.class.getName(), shadowOf(processing).getNextStartedActivity().getComponent().getClassName());

        Intent single = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, first);
        Jobs.pickAndCleanFrom(Robolectric.buildActivity(MainActivity.class, single).setup().get());
        assertTrue(new File(Jobs.outputFolder(), "shared1 (2).jpg").exists());
    }

    @Test
    public void cameraPhotoIsSavedUnderATimestampName() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonTakePhoto).performClick();
        Intent capture = Jobs.requestOf(main);
        shadowOf(main).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertNull("a cancelled capture starts nothing", shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.buttonTakePhoto).performClick();
        capture = Jobs.requestOf(main);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = Jobs.app().getContentResolver().openOutputStream(output)) {
            out.write(Jobs.jpegWithMetadata());
        }
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        CompletedActivity result = Jobs.pickAndCleanFrom(main);

        String[] saved = Jobs.outputFolder().list();
        assertEquals(1, saved.length);
        assertTrue(saved[0], saved[0].matches("\\d{4}-\\d\\d-\\d\\d \\d{6}\\.jpg"));
        assertNull(new ExifInterface(new File(Jobs.outputFolder(), saved[0]).getPath()).getAttribute(ExifInterface.TAG_GPS_LATITUDE));
        assertEquals("Photo saved without metadata", ((TextView) result.findViewById(R.id.completedTitle)).getText().toString());
        assertEquals("1 photo was saved in " + Jobs.outputFolder() + ".", ((TextView) result.findViewById(R.id.completedMessage)).getText().toString());

        Jobs.pickAndClean(Jobs.original("later.jpg", Jobs.jpegWithMetadata()));
        assertFalse(AppStateHelper.isFileOperationFromCamera(Jobs.app()));
        assertTrue(new File(Jobs.outputFolder(), "later.jpg").exists());
    }

    @Test
    public void numberedSettingNamesNewCopiesInSequence() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(Jobs.app()).edit().putString("new_copies_filename", "1").commit();
        byte[] source = Jobs.jpegWithMetadata();

        Jobs.pickAndClean(Jobs.original("holiday.jpg", source), Jobs.original("party.jpg", source));

        String[] saved = Jobs.outputFolder().list();
        Arrays.sort(saved);
        assertArrayEquals(new String[]{"0.jpg", "1.jpg"}, saved);
    }

    @Test
    public void shareSendsReadableCleanedFiles() throws Exception {
        byte[] source = Jobs.jpegWithMetadata();
        CompletedActivity one = Jobs.pickAndClean(Jobs.original("solo.jpg", source));
        one.findViewById(R.id.buttonShare).performClick();
        Intent send = shadowOf(one).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = Jobs.app().getContentResolver().openInputStream(uri)) {
            assertArrayEquals(FileUtils.readFileToByteArray(new File(Jobs.outputFolder(), "solo.jpg")), IOUtils.toByteArray(in));
        }

        CompletedActivity two = Jobs.pickAndClean(Jobs.original("a.jpg", source), Jobs.original("b.jpg", source));
        two.findViewById(R.id.buttonShare).performClick();
        Intent sendMultiple = shadowOf(two).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sendMultiple.getAction());
        assertEquals(2, sendMultiple.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        shadowOf(Jobs.app()).checkActivities(true);
        two.findViewById(R.id.buttonShare).performClick();
        assertEquals("The photos could not be shared", ShadowToast.getTextOfLatestToast());
    }
}
