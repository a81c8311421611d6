/*
 * Lets code that queries MediaStore images see only the rows the tests add. register must come
 * before picture or any query, because picture inserts through the application's content resolver,
 * which reaches the registered provider. picture writes a real PNG and a matching row, so readers
 * can both query the store and decode the file. Query, insert, update and delete all work on the
 * single images table, whatever URI they are given.
 */
package milero.activity;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The device's media store for tests: the "media" authority over one in-memory table. */
public class MediaProvider extends ContentProvider {

    private SQLiteDatabase db;

    static void register() {
        // Robolectric builds a new provider and calls onCreate, so each registration starts with
        // an empty table.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /** Writes a real picture into dir and gives the media store its row, as the device's scanner does. */
    static String picture(File dir, String name, int color) throws Exception {
        // mkdirs creates any missing parent directories and does nothing if the directory already
        // exists.
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues row = new ContentValues();
        row.put(Media.DATA, file.getPath());
        row.put(Media.MIME_TYPE, "image/png");
        // The bucket id is the hash of the lower-cased directory path, so pictures in one
        // directory share a bucket id and display name.
        row.put(Media.BUCKET_ID, dir.getPath().toLowerCase().hashCode());
        row.put(Media.BUCKET_DISPLAY_NAME, dir.getName());
        // The row goes through the resolver rather than straight to db, so it reaches whichever
        // provider instance is registered now.
        RuntimeEnvironment.getApplication().getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, row);
        return file.getPath();
    }

    @Override
    public boolean onCreate() {
        // A null path gives a database with no file behind it; its rows last only as long as this
        // provider.
        db = SQLiteDatabase.create(null);
        // Only bucket_id has a declared type, apart from _id, which as the integer primary key
        // holds the row id that insert returns.
        db.execSQL("create table images (_id integer primary key, _data, _size, _display_name, mime_type,"
                + " title, date_added, date_modified, datetaken, orientation, bucket_id integer, bucket_display_name)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
        // The URI is ignored and no group-by or having clause is passed, so every query reads the
        // same table.
        return db.query("images", columns, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id from db.insert is appended to the given URI; on failure db.insert returns
        // -1, and that is appended as it is.
        return ContentUris.withAppendedId(uri, db.insert("images", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("images", selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("images", values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
