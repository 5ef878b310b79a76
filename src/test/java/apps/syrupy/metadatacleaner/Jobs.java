/*
 * Builds small JPEGs that carry EXIF, XMP and IPTC metadata, places them where the app can open
 * them through content URIs, and drives one cleaning job as a user would. The job runs through
 * MainActivity's picker result, the ProcessingActivity it starts, the MetadataRemovalService start
 * intent that follows, and the CompletedActivity opened at the end. Each step reads the next
 * started activity or service from Robolectric's shadows, which consumes it, so the helpers must
 * be called in the order the screens start each other. Every generated JPEG holds XMP_NAMESPACE
 * and CAPTION as text, so a test can search the cleaned bytes to see which metadata survived.
 */
package apps.syrupy.metadatacleaner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;

import androidx.core.content.FileProvider;

import org.apache.commons.imaging.formats.jpeg.iptc.IptcRecord;
import org.apache.commons.imaging.formats.jpeg.iptc.IptcTypes;
import org.apache.commons.imaging.formats.jpeg.iptc.JpegIptcRewriter;
import org.apache.commons.imaging.formats.jpeg.iptc.PhotoshopApp13Data;
import org.apache.commons.imaging.formats.jpeg.xmp.JpegXmpRewriter;
import org.apache.commons.io.FileUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;

/** Test helpers: JPEGs with metadata, and a job driven through the app's screens and service. */
final class Jobs {
    /**
     * Written as the namespace of the XMP description; a cleaned file that still contains this
     * text still has its XMP packet.
     */
    static final String XMP_NAMESPACE = "http://ns.adobe.com/xap/1.0/";
    /**
     * Stored as the IPTC caption record of every generated JPEG; contains() looks for it to tell
     * whether IPTC was kept.
     */
    static final String CAPTION = "secret caption";

    private Jobs() {
    }

    /**
     * Every path and content URI built here resolves against this application's folders.
     */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A small JPEG with EXIF (GPS, Make, Model, DateTime, Orientation 6), XMP and IPTC. */
    static byte[] jpegWithMetadata() throws Exception {
        // Delegates with a width of 40; the height is always 30.
        return jpegWithMetadata(40);
    }

    static byte[] jpegWithMetadata(int width) throws Exception {
        // The pixels only have to encode as a valid JPEG, so a solid fill is enough.
        Bitmap bitmap = Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = File.createTempFile("source", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // ExifInterface edits the file on disk, so the tags must be saved before the file's bytes
        // are read for the XMP step; a later edit to the file would not reach the returned array.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_MAKE, "TestMake");
        exif.setAttribute(ExifInterface.TAG_MODEL, "TestModel");
        exif.setAttribute(ExifInterface.TAG_DATETIME, "2020:01:02 03:04:05");
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "52/1,30/1,0/1");
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
        exif.saveAttributes();
        // Each rewriter takes the previous stage's bytes, so the result holds EXIF, then XMP, then
        // IPTC.
        ByteArrayOutputStream withXmp = new ByteArrayOutputStream();
        new JpegXmpRewriter().updateXmpXml(FileUtils.readFileToByteArray(file), withXmp,
                "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">"
                        + "<rdf:Description xmlns:xmp=\"" + XMP_NAMESPACE + "\" xmp:CreatorTool=\"Camera\"/></rdf:RDF></x:xmpmeta>");
        ByteArrayOutputStream withIptc = new ByteArrayOutputStream();
        // The IPTC block holds one caption record and no other APP13 blocks, which is what the
        // empty list gives.
        new JpegIptcRewriter().writeIPTC(withXmp.toByteArray(), withIptc, new PhotoshopApp13Data(
                Collections.singletonList(new IptcRecord(IptcTypes.CAPTION_ABSTRACT, CAPTION)), new ArrayList<>()));
        return withIptc.toByteArray();
    }

    static boolean contains(File file, String text) throws Exception {
        // ISO-8859-1 maps each byte to exactly one char, so an ASCII marker inside binary JPEG
        // data is found byte for byte and no byte fails to decode.
        return new String(FileUtils.readFileToByteArray(file), StandardCharsets.ISO_8859_1).contains(text);
    }

    /** A file in the app's files folder, offered as a content URI as a picker would. */
    static Uri original(String name, byte[] bytes) throws Exception {
        // The file goes under an "originals" folder of the files dir. getUriForFile throws unless
        // that folder is covered by the path configuration of the provider with this authority.
        File file = new File(new File(app().getFilesDir(), "originals"), name);
        FileUtils.writeByteArrayToFile(file, bytes);
        return FileProvider.getUriForFile(app(), "apps.syrupy.metadatacleaner.fileprovider", file);
    }

    static File fileOf(Uri uri) {
        // Reverses original(): it assumes the URI path begins with "/files/" and maps the rest
        // under the files dir, so /files/originals/a.jpg gives filesDir/originals/a.jpg. A path
        // shorter than that prefix throws.
        return new File(app().getFilesDir(), uri.getPath().substring("/files/".length()));
    }

    static File outputFolder() {
        // This is where cleaned copies are expected when no output folder has been chosen.
        return AppStateHelper.getDefaultOutputFolder(app());
    }

    /** Answers MainActivity's document picker with the given URIs. */
    static void pick(MainActivity main, Uri... uris) {
        // Clicking makes MainActivity start its picker for a result; that request is read back so
        // the answer can be matched to it.
        main.findViewById(R.id.buttonSelectPhotos).performClick();
        Intent request = requestOf(main);
        // The first URI seeds the ClipData and the rest are added as items. At least one URI is
        // needed, because an empty call throws on uris[0].
        ClipData clip = ClipData.newRawUri("", uris[0]);
        for (int i = 1; i < uris.length; i++) {
            clip.addItem(new ClipData.Item(uris[i]));
        }
        Intent data = new Intent();
        data.setClipData(clip);
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, data);
    }

    /** The intent the activity started for a result. */
    static Intent requestOf(Activity activity) {
        // startActivityForResult is recorded in both of the shadow's queues. Popping the plain
        // entry first stops a later getNextStartedActivity, such as processingController's, from
        // returning the picker intent instead of the next screen.
        shadowOf(activity).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** Opens the ProcessingActivity that the activity started. */
    static ActivityController<ProcessingActivity> processingController(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // setup() takes the activity through create, start and resume, so its startup work has run
        // when this returns.
        return Robolectric.buildActivity(ProcessingActivity.class, next).setup();
    }

    /** Runs the service with the given start intent until its job is done. */
    static MetadataRemovalService runService(Intent service) {
        // Flags 0 and start id 1 are passed. The command's work is not complete until finish()
        // idles the looper the service holds.
        MetadataRemovalService removal = Robolectric.buildService(MetadataRemovalService.class, service).create().startCommand(0, 1).get();
        finish(removal);
        return removal;
    }

    /** Waits for the service's job to end and delivers its broadcasts. */
    static void finish(MetadataRemovalService removal) {
        // The service's private field named "looper" is read by reflection and idled so that its
        // queued job runs, and renaming that field breaks this helper. The main looper is idled
        // afterwards so that broadcasts and callbacks the job posted there are delivered.
        shadowOf((Looper) ReflectionHelpers.getField(removal, "looper")).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a button of the dialog shown last. */
    static void click(int button) {
        // Only the latest dialog is used, so a test must click before another dialog is shown.
        // Idling afterwards runs the work the click posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the result screen that ProcessingActivity started. */
    static CompletedActivity openResult(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(CompletedActivity.class, next).setup().get();
    }

    /** Picks the URIs in a new MainActivity and runs the job to the result screen. */
    static CompletedActivity pickAndClean(Uri... uris) {
        // A fresh MainActivity is built for each call, so every job starts from the first screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pick(main, uris);
        return pickAndCleanFrom(main);
    }

    /** Runs the job that MainActivity started to the result screen. */
    static CompletedActivity pickAndCleanFrom(MainActivity main) {
        ProcessingActivity processing = processingController(main).get();
        // The next service start recorded on the application is taken as the job's intent and is
        // run to the end before the result screen is read from ProcessingActivity.
        runService(shadowOf(app()).getNextStartedService());
        return openResult(processing);
    }
}
