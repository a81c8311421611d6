/*
 * Exercises ThumbnailDatabase on Robolectric's SQLite. One test round-trips records and deletes by
 * name; the other brings a deleted database back from the backup that DatabaseBackupThread writes.
 */
package com.pritanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThumbnailDatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private ArrayList<GifContent> load() {
        ArrayList<GifContent> list = new ArrayList<>();
        // Each load opens a new ThumbnailDatabase and fills a fresh list, so it sees only what
        // earlier instances stored.
        new ThumbnailDatabase(context).loadRecords(list, true);
        return list;
    }

    private static void waitFor(File file) throws InterruptedException {
        // Up to 100 tries of 50 ms, about 5 s in all; the wait stops once the file exists and no
        // restore is running, and returns quietly on timeout.
        for (int i = 0; i < 100 && !(file.exists() && !ThumbnailDatabase.isRestoring()); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void recordIsLoadedBackThenDeletedByName() {
        ThumbnailDatabase db = new ThumbnailDatabase(context);
        Bitmap thumb = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        assertTrue(db.insertRecord("IMG_0001.jpg", 1000L, 77, null, thumb, 0));
        assertTrue(db.insertThumbnail("IMG_0002.png", 2000L, thumb));

        ArrayList<GifContent> list = load();
        assertEquals(2, list.size());
        // The record with time 2000 comes first, and the one with time 1000 second.
        assertEquals("IMG_0002.png", list.get(0).name);
        assertEquals(77, list.get(1).effectId);

        assertTrue(db.deleteByName("IMG_0001.jpg"));
        // A name that is already gone gives false rather than an error.
        assertFalse(db.deleteByName("IMG_0001.jpg"));
        assertEquals(1, load().size());
    }

    @Test
    public void lostDatabaseIsRestoredFromBackupAtStart() throws Exception {
        ThumbnailDatabase db = new ThumbnailDatabase(context);
        // A null thumbnail is accepted.
        assertTrue(db.insertThumbnail("IMG_0007.jpg", 7000L, null));
        db.close();
        // The backup as the app's exit makes it, run here to its end.
        new DatabaseBackupThread(context).run();

        assertTrue(context.deleteDatabase("Private.db"));
        // The restore finishes in the background, so waitFor polls for it.
        ThumbnailDatabase.checkDatabase(context);
        waitFor(context.getDatabasePath("Private.db"));
        ArrayList<GifContent> list = load();
        assertEquals(1, list.size());
        assertEquals("IMG_0007.jpg", list.get(0).name);
    }
}
