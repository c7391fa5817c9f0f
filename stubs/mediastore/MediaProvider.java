// Stand-in for the device's media database: a provider for authority "media" that answers
// MediaStore.Images.Media.EXTERNAL_CONTENT_URI from the image files under external storage. An
// in-memory SQLite table honours the projection, selection and sort order.
package mediastore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.net.URLConnection;

public class MediaProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Any other URI gives null here, while the platform's media provider also answers other
        // volumes, media types and single rows.
        if (!MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(uri)) {
            return null;
        }
        // The table is rebuilt from a scan of storage on each query, unlike the platform's
        // persistent database.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_display_name TEXT, date_added INTEGER)");
        addImages(db, Environment.getExternalStorageDirectory());
        Cursor cursor = db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
        // Counting fills the cursor's window, so the rows stay readable once the database is closed.
        cursor.getCount();
        db.close();
        return cursor;
    }

    private void addImages(SQLiteDatabase db, File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String type = URLConnection.guessContentTypeFromName(file.getName());
            if (file.isDirectory()) {
                addImages(db, file);
            } else if (type != null && type.startsWith("image/")) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, dir.getName());
                values.put(MediaStore.Images.Media.DATE_ADDED, file.lastModified() / 1000);
                db.insert("images", null, values);
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        // The platform's provider returns a MIME type here.
        return null;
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
