/*
 * Resolves a Uri to a path: a file: Uri gives its path directly, and any other Uri is queried
 * through the content resolver for the DATA column of its first row.
 */
package app.landenor.syncrogest.utils.common;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class URIUtil {

    /**
     * The file system path behind a file: or media content: Uri, or null when it has none.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // getColumnIndex returns -1 when the provider has no such column, which gives
                // null.
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // Any failure of the query, such as a refused permission, gives null instead of an
            // exception.
            return null;
        }
        return null;
    }
}
