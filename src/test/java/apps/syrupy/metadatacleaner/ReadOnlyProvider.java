/*
 * Serves test JPEGs through a content provider under the test.readonly authority that opens files
 * only for reading and refuses every write. serve() registers the provider, writes the bytes into
 * a "readonly" folder of the cache dir and returns the matching content URI. openFile() maps the
 * URI's last segment back to that file. Query, insert, delete and update do nothing, and every URI
 * reports image/jpeg.
 */
package apps.syrupy.metadatacleaner;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.apache.commons.io.FileUtils;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;

/** A provider that lets its files be read but never written, like a photo the user may not change. */
public class ReadOnlyProvider extends ContentProvider {
    static final String AUTHORITY = "test.readonly";

    static Uri serve(String name, byte[] bytes) throws Exception {
        // Registration happens again on every serve(), before the returned URI is handed to the
        // code under test.
        Robolectric.setupContentProvider(ReadOnlyProvider.class, AUTHORITY);
        FileUtils.writeByteArrayToFile(file(name), bytes);
        return Uri.parse("content://" + AUTHORITY + "/" + name);
    }

    static File file(String name) {
        return new File(new File(Jobs.app().getCacheDir(), "readonly"), name);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Any mode other than exactly "r", such as "w", "rw" or "rwt", fails as if the file were
        // missing. This is how a writer sees a photo it may not change.
        if (!"r".equals(mode)) {
            throw new FileNotFoundException("read only");
        }
        // Only the last path segment is used, so a URI is matched to a file by its final name
        // alone. A name with no file behind it fails to open.
        return ParcelFileDescriptor.open(file(uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
