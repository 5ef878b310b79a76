/*
 * Turns document-tree URIs into short names for display, and keeps a shared-preferences flag
 * recording whether the document-tree tip was shown. getDisplayPath and resolveFilePath both take
 * the text after the last ':' and then after the last '/'. When that comes out empty, they fall
 * back to longer text. resolveFilePath first asks AppStateHelper for a real path and swallows any
 * exception it throws.
 */
package apps.syrupy.metadatacleaner;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Toast;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public abstract class DocumentTreeHelper {
    public static final boolean getDocumentTreeTipShown(Context context, boolean defaultValue) {
        Intrinsics.checkNotNullParameter(context, "context");
        // defaultValue is returned until setDocumentTreeTipShown has stored a value under this
        // key.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("settings_document_tree_tip", defaultValue);
    }

    public static final String getDisplayPath(Uri uri) {
        String afterColon;
        Intrinsics.checkNotNullParameter(uri, "uri");
        String lastPathSegment = uri.getLastPathSegment();
        String path = uri.getPath();
        String segmentName = null;
        if (path != null) {
            // substringAfterLast returns its third argument when the delimiter is absent, so a
            // path with no ':' or '/' passes through whole. Example:
            // /tree/primary:Download/Cleaned becomes Download/Cleaned, then Cleaned.
            afterColon = StringsKt.substringAfterLast(path, ":", path);
            String afterSlash = StringsKt.substringAfterLast(afterColon, "/", afterColon);
            // A path ending in '/' yields an empty name here and falls through to the last path
            // segment.
            if (afterSlash.length() > 0) {
                return afterSlash;
            }
        }
        if (lastPathSegment != null) {
            String segmentAfterColon = StringsKt.substringAfterLast(lastPathSegment, ":", lastPathSegment);
            segmentName = segmentAfterColon != null ? StringsKt.substringAfterLast(segmentAfterColon, "/", segmentAfterColon) : null;
            if (segmentName != null && segmentName.length() > 0) {
                return segmentName;
            }
        }
        // Nothing usable in the path, show the whole uri
        String uriString = uri.toString();
        Intrinsics.checkNotNullExpressionValue(uriString, "toString(...)");
        return uriString;
    }

    public static final String resolveFilePath(Uri uri, Context context) {
        String segmentAfterColon;
        String outputName;
        String outputAfterColon;
        Intrinsics.checkNotNullParameter(uri, "uri");
        Intrinsics.checkNotNullParameter(context, "context");
        try {
            // A null result or any thrown exception moves on to the name-based fallbacks below.
            String pathFromUri = AppStateHelper.getPathFromUri(context, uri);
            if (pathFromUri != null) {
                return pathFromUri;
            }
        } catch (Exception ignored) {
        }
        try {
            String lastPathSegment = uri.getLastPathSegment();
            // The first name tried comes from the configured output folder's path, not from uri.
            // The uri's last segment is used only when that name is empty or the path is null.
            String path = Uri.parse(AppStateHelper.getOutputFolder(context)).getPath();
            if (path != null) {
                outputAfterColon = StringsKt.substringAfterLast(path, ":", path);
                outputName = StringsKt.substringAfterLast(outputAfterColon, "/", outputAfterColon);
                if (outputName.length() > 0) {
                    return outputName;
                }
            }
            if (lastPathSegment != null) {
                segmentAfterColon = StringsKt.substringAfterLast(lastPathSegment, ":", lastPathSegment);
            } else {
                segmentAfterColon = null;
            }
            if (segmentAfterColon != null) {
                lastPathSegment = StringsKt.substringAfterLast(segmentAfterColon, "/", segmentAfterColon);
            }
            // An empty segment, or any exception in this block, ends at the raw output folder
            // string.
            if (lastPathSegment != null && lastPathSegment.length() > 0) {
                return lastPathSegment;
            }
        } catch (Exception ignored) {
        }
        String outputFolder = AppStateHelper.getOutputFolder(context);
        // Throws if getOutputFolder returned null, so this method never returns null.
        Intrinsics.checkNotNullExpressionValue(outputFolder, "getOutputDir(...)");
        return outputFolder;
    }

    public static final void setDocumentTreeTipShown(Context context, boolean shown) {
        Intrinsics.checkNotNullParameter(context, "context");
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putBoolean("settings_document_tree_tip", shown);
        edit.apply();
    }

    public static final void showDocumentTreeToast(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Toast.makeText(context, context.getString(R.string.init_document_tree), Toast.LENGTH_LONG).show();
    }
}
