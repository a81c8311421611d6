/*
 * Stores one row per item in table_image of Private.db, holding a name, time, effect, locale,
 * rotation and an 80x80 JPEG thumbnail, and loads rows back into GifContent objects. loadRecords
 * fills a list from the table without images, and loadThumbnails then fetches and decodes
 * thumbnails for a slice of that list by name. The three loaders share one cancelled flag: each
 * clears it on entry and checks it once per row, so cancelLoading only stops a load already
 * running. Static helpers start background threads that back up or restore the database file under
 * the media root.
 */
package com.pritanor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;

import com.util.BitmapUtils;
import com.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

public class ThumbnailDatabase extends SQLiteOpenHelper{
    /**
     * Handle captured by onCreate and onOpen so that close() can close it; it is null until the
     * helper first opens the database.
     */
    private SQLiteDatabase database = null;
    // set while the database file is copied to or from the backup
    static boolean restoring = false;
    /**
     * Written by cancelLoading and reset at the start of loadThumbnails, loadRecords and
     * getLastRecord.
     */
    private boolean cancelled = false;
    /**
     * Relative to MediaFiles.getRootDir(), which both backup threads prepend.
     */
    static final String backupPath = ".db_backup"+File.separator+"Private.db";

    /**
     * Returns at once; the restore finishes later on its own thread, so isRestoring can still be
     * false here before the copy starts.
     */
    public static void checkDatabase(Context context){
        Logger.verbose("DataBaseHelper", "check database");
        new DatabaseRestoreThread(context).start();
    }

    public static boolean isRestoring(){
        return restoring;
    }
    /**
     * Asynchronous like checkDatabase; an existing backup is copied over while the source database
     * exists.
     */
    public static void backupDatabase(Context context){
        Logger.verbose("DataBaseHelper", "save database");
        new DatabaseBackupThread(context).start();
    }

    /**
     * Schema version 3; onUpgrade handles databases created at versions 1 and 2.
     */
    public ThumbnailDatabase(Context context){
        super(context, "Private.db", null, 3);
    }
    /**
     * Returns how many items in list[from, to) received a thumbnail from this call. It returns 0
     * when the range is empty or inverted, or when every item in it already has a thumb.
     */
    public int loadThumbnails(ArrayList<GifContent> list, int from, int to){
        int count = 0;
        if(to - from < 1){
            return count;
        }
        cancelled = false;
		// Maps each requested name back to its item so that cursor rows, which come back in
		// database order, find their target.
		Hashtable<String, GifContent> names = new Hashtable<String, GifContent>();
		String[] columns = {"name", "thumbdata"};

		StringBuffer nameSelection = new StringBuffer();
		ArrayList<String> nameGroup = new ArrayList<String>(to - from);//name=? or name=?...
		GifContent content;
		// Only non-null items without a thumb are queried, one placeholder per name. For items A
		// (no thumb), B (has thumb) and C (no thumb), the selection is "name=? or name=?" with
		// arguments [A, C].
		for(int i=from; i<to; i++){
			content = list.get(i);
			if(content != null && content.thumb == null){
				nameGroup.add(content.name);
				names.put(content.name, content);
				if(count == 0){
					nameSelection.append("name=?");
				}else{
					nameSelection.append(" or name=?");
				}
				count = count + 1;
			}
		}

		// count is still 0 here, so 0 is returned.
		if(nameGroup.size() == 0){
		    //all cached
		    return count;
		}
		String[] selectionArgs = new String[nameGroup.size()];
		for(int i=0; i<nameGroup.size(); i++){
			selectionArgs[i] = nameGroup.get(i);
		}
		Cursor cursor = null;
		byte[] thumbdata;
		// From here count means items that got a thumb, not names requested.
		count = 0;
		try {
		    SQLiteDatabase database = this.getReadableDatabase();
		    cursor = database.query("table_image", columns, new String(nameSelection), selectionArgs, null, null, null);
			cursor.moveToFirst();

		    int uuidColumn = cursor.getColumnIndex("name");
		    int thumbColumn = cursor.getColumnIndex("thumbdata");

		    // Looping on getCount means an empty result reads no row.
		    for(int i =0; i<cursor.getCount(); i++){
		        if(cancelled){
		            break;
                }
		        // If two items share a name, the map holds only the later one, so only that item
		        // gets the thumbnail.
		        content = names.get(cursor.getString(uuidColumn));

		        thumbdata = cursor.getBlob(thumbColumn);
		        if(content != null && thumbdata!=null){
		            // A table with two rows of the same name decodes twice, but hadThumb is true
		            // the second time, so that item is counted once.
		            boolean hadThumb = content.thumb != null;
		            // Decoded at the 80x80 size that insertRecord and insertThumbnail store.
		            content.thumb = BitmapUtils.decodeBytesScaled(thumbdata, 80, 80);
		            if(!hadThumb && content.thumb != null){
		                count++;
		            }
                }
		        cursor.moveToNext();
            }
		}catch (Exception e) {
			Logger.error("DataBaseHelper", "query Bitmap-->"+e);
		}finally{
			if(cursor != null){
		    	cursor.close();
		    }
			// Temporary collections are emptied whether the load finished, was cancelled or
			// failed.
			nameGroup.clear();
			names.clear();
		}
		return count;
    }

    /**
     * Appends one item per row, without thumbnails: effect becomes effectId, locale becomes filePath,
     * rotate becomes packedRotation. reverse walks from the last row back to the first. Cancelling keeps
     * the rows added so far.
     */
    public void loadRecords(ArrayList<GifContent> list, boolean reverse){
        cancelled = false;
		String[] columns = {"name", "time", "effect", "locale", "rotate"};

		Cursor cursor = null;
		try {
		    SQLiteDatabase database = this.getReadableDatabase();
		    // No ORDER BY is given, so "last row" and reverse order follow the order in which
		    // SQLite returns rows.
		    cursor = database.query("table_image", columns, null, null, null, null, null);
		    int uuidColumn = cursor.getColumnIndex("name");
		    int timeColumn = cursor.getColumnIndex("time");
		    int effectColumn = cursor.getColumnIndex("effect");
		    int localeColumn = cursor.getColumnIndex("locale");
            int rotateColumn = cursor.getColumnIndex("rotate");
		    String uuid;
		    long time;
		    GifContent item;
		    if(reverse){
                cursor.moveToLast();
                for(int i =0; i<cursor.getCount(); i++){
                    if(cancelled){
                        break;
                    }
                    uuid = cursor.getString(uuidColumn);
                    time = cursor.getLong(timeColumn);
                    item = new GifContent(uuid, time, null);
                    item.effectId = cursor.getInt(effectColumn);
                    item.filePath = cursor.getString(localeColumn);
                    item.packedRotation = cursor.getInt(rotateColumn);
                    list.add(item);
                    cursor.moveToPrevious();
                }
            }else{
                cursor.moveToFirst();
                for(int i =0; i<cursor.getCount(); i++){
                    if(cancelled){
                        break;
                    }
                    uuid = cursor.getString(uuidColumn);
                    time = cursor.getLong(timeColumn);
                    item = new GifContent(uuid, time, null);
                    item.effectId = cursor.getInt(effectColumn);
                    item.filePath = cursor.getString(localeColumn);
                    item.packedRotation = cursor.getInt(rotateColumn);
                    list.add(item);
                    cursor.moveToNext();
                }
            }
		}catch (Exception e) {
			Logger.info("DataBaseHelper", "query all-->"+e);
		}finally{
			if(cursor != null){
		    	cursor.close();
		    }
		}
    }

    /**
     * Deletes every row with this name. It returns true only if at least one row was removed; no
     * match and an exception both give false.
     */
    public boolean deleteByName(String name){
        try{
            SQLiteDatabase database = this.getWritableDatabase();
            long count = database.delete("table_image", "name=?", new String[]{name});
            if(count > 0){
                return true;
            }
        }catch (Exception e){
            Logger.info("DataBaseHelper", "delete names-->"+name);
        }
        return false;
    }

    /**
     * A null thumb stores a zero-length blob, because the stream is empty. A thumb that is not
     * 80x80 is center-cropped to 80x80, and the crop is recycled after compression; an 80x80 input
     * is compressed as is and not recycled.
     */
    public boolean insertRecord(String uuid, long time, int effectId, String locale, Bitmap thumb, int packedRotation){
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Bitmap output = null;
        if(thumb != null){
            if(thumb.getWidth() == 80 && thumb.getHeight() == 80){
                output = thumb;
                output.compress(CompressFormat.JPEG, 50, stream);
            }else{
                output = BitmapUtils.centerCrop(thumb, 80, 80);
                output.compress(CompressFormat.JPEG, 50, stream);
                output.recycle();
            }
        }
        byte[] source = stream.toByteArray();
        ContentValues values = new ContentValues();
        values.put("name", uuid);
        values.put("time", time);
        values.put("effect", effectId);
        values.put("locale", locale);
        // The JPEG bytes are compressed at quality 50.
        values.put("thumbdata", source);
        values.put("rotate", packedRotation);
        long insertId;
        try{
            SQLiteDatabase database = this.getWritableDatabase();
            // insert reports -1 when the row could not be added, so the method's result is true
            // only for a new row.
            insertId = database.insert("table_image", null, values);
        }catch(Exception e){
            insertId = -1;
            Logger.info("DataBaseHelper", "insert row-->"+insertId);
            // The finally block still clears the values and closes the stream before this return.
            return false;
        }finally{
            values.clear();
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return insertId != -1;
    }

    /**
     * Same thumbnail handling as insertRecord, but only name, time and thumbdata are written, so
     * effect, locale and rotate stay null in the new row.
     */
    public boolean insertThumbnail(String uuid, long time, Bitmap thumb){
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Bitmap output = null;
        if(thumb != null){
            if(thumb.getWidth() == 80 && thumb.getHeight() == 80){
                output = thumb;
                output.compress(CompressFormat.JPEG, 50, stream);
            }else{
                output = BitmapUtils.centerCrop(thumb, 80, 80);
                output.compress(CompressFormat.JPEG, 50, stream);
                output.recycle();
            }
        }
        byte[] source = stream.toByteArray();
        ContentValues values = new ContentValues();
        values.put("name", uuid);
        values.put("time", time);
        values.put("thumbdata", source);
        long insertId;
        try{
            SQLiteDatabase database = this.getWritableDatabase();
            insertId = database.insert("table_image", null, values);
        }catch(Exception e){
            insertId = -1;
            Logger.info("DataBaseHelper", "insert row-->"+insertId);
            return false;
        }finally{
            values.clear();
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return insertId != -1;
    }

    /**
     * An empty list returns true without opening the database. Otherwise the clause has one
     * placeholder per item; three items give "name=? or name=? or name=?" with their three names.
     * The result is true if any row was deleted, not only if all were.
     */
    public boolean deleteRecords(ArrayList<GifContent> list){
        if(list.size() == 0){
            return true;
        }
        String[] names = new String[list.size()];
        names[0] = list.get(0).name;
        String uuids = "name=?";
        int index = 1;
        while(index < list.size()){
            GifContent content = list.get(index);
            uuids = uuids +" or name=?";
            names[index] = content.name;
            index++;
        }
        try {
            SQLiteDatabase database = this.getWritableDatabase();
            long count = database.delete("table_image", uuids, names);
            if (count > 0)
                return true;
        } catch (Exception e) {
            Logger.info("DataBaseHelper", "delete names-->" + Arrays.toString(names));
        }
        return false;
    }

    /**
     * Takes effect at the next per-row check of a running load; a load started afterwards resets
     * the flag and runs.
     */
    public void cancelLoading(){
        cancelled = true;
    }

    /**
     * Returns the row at the final position in the table's default order with its thumbnail
     * decoded at full size, or null when the table is empty, the load fails or it is cancelled.
     */
    public GifContent getLastRecord(){
        GifContent item = null;
        cancelled = false;
        String[] columns = {"name", "time", "effect",
                "locale", "thumbdata", "rotate"};

        Cursor cursor = null;
        try {
            SQLiteDatabase database = this.getWritableDatabase();
            long total = 0;
            cursor = database.rawQuery("select count(*) from table_image", null);
            cursor.moveToFirst();
            total = cursor.getLong(0);
            // The count cursor is closed and cleared before the second query, so the finally block
            // closes only the cursor still open.
            cursor.close();
            cursor = null;
            // only the last row: offset total - 1, limit 1
            cursor = database.query("table_image", columns, null, null, null, null, null, String.format("%d, %d", total - 1, 1));
            cursor.moveToFirst();
            int uuidColumn = cursor.getColumnIndex("name");
            int timeColumn = cursor.getColumnIndex("time");
            int effectColumn = cursor.getColumnIndex("effect");
            int localeColumn = cursor.getColumnIndex("locale");
            int thumbColumn = cursor.getColumnIndex("thumbdata");
            int rotateColumn = cursor.getColumnIndex("rotate");
            String uuid;
            long time;
            byte[] thumbdata;
            Bitmap thumb;
            for(int i =0; i<cursor.getCount(); i++){
                if(cancelled){
                    break;
                }
                uuid = cursor.getString(uuidColumn);
                time = cursor.getLong(timeColumn);
                thumbdata = cursor.getBlob(thumbColumn);
                thumb = BitmapFactory.decodeByteArray(thumbdata, 0, thumbdata.length);
                item = new GifContent(uuid, time, thumb);
                item.effectId = cursor.getInt(effectColumn);
                item.filePath = cursor.getString(localeColumn);
                item.packedRotation = cursor.getInt(rotateColumn);
                cursor.moveToNext();
            }
        }catch (Exception e) {
            Logger.info("DataBaseHelper", "query all-->"+e);
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }
        return item;
    }

    @Override
    public void close() {
        if(database != null){
            database.close();
        }
        database = null;
    }

    /**
     * Returns the row count, or 0 on any failure.
     */
    public int countRecords(){
        int count = 0;
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = this.getReadableDatabase();
            long total = 0;
            cursor = database.rawQuery("select count(*) from table_image", null);
            cursor.moveToFirst();
            total = cursor.getLong(0);
            // count(*) is read as a long and narrowed to int.
            count = (int)total;
        }catch (Exception e) {
            Logger.info("DataBaseHelper", "query all-->"+e);
            count = 0;
        }finally{
            if(cursor != null){
                cursor.close();
            }
            if(database != null){
                // The database is closed after each count; the next getReadableDatabase or
                // getWritableDatabase call opens it again.
                database.close();
            }
        }
        return count;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        this.database = database;
        // time and effect are declared text, so under SQLite type affinity the numbers written by
        // the insert methods are stored as text; getLong and getInt convert them back on read.
        database.execSQL(" create table table_image(_id integer primary key autoincrement, name text, time text, effect text, locale text, additional text, thumbdata image, rotate integer)");
    }

    @Override
    public void onOpen(SQLiteDatabase database) {
        // Keeps the handle for close() on every open, not only the first creation.
        this.database = database;
        super.onOpen(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Only an upgrade to version 3 does anything. From version 1 the table is dropped and
        // recreated, which discards all rows. From version 2 the rotate column is added, and
        // existing rows get null rotate. Failures in either step are ignored.
        if(newVersion == 3){
            switch (oldVersion){
                case 1:
                    try {
                        database.execSQL("DROP TABLE table_image");
                    }catch (Exception e){
                    }
                    onCreate(database);
                    break;
                case 2:
                    try {
                        database.execSQL("ALTER TABLE table_image ADD COLUMN rotate integer");
                    } catch (Exception e) {

                    }
                    break;
                default:
                    break;

            }
        }
    }
}
