package W;

import android.media.ExifInterface;

import java.io.IOException;
import java.io.UncheckedIOException;

/** Stand-in for androidx ExifInterface, handing on to the platform's. */
public class a_2 {
    private final ExifInterface exif;

    public a_2(String path) {
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String i(String tag) {
        return exif.getAttribute(tag);
    }

    /** Sets a tag; null removes it. */
    public void b0(String tag, String value) {
        exif.setAttribute(tag, value);
    }

    public void X() {
        try {
            exif.saveAttributes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
