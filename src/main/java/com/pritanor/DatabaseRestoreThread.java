/*
 * Restores Private.db from the backup under the media root on a separate thread. It copies only
 * when the database file is absent, and keeps the restoring flag true during the copy.
 */
package com.pritanor;

import android.content.Context;

import com.util.FileUtils;
import com.util.MediaFiles;

import java.io.File;

class DatabaseRestoreThread extends Thread {
    private final Context context;

    DatabaseRestoreThread(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        File dataFile = context.getDatabasePath("Private.db");
        // The database directory is created first so the copy has a destination even on a fresh
        // install.
        File parent = dataFile.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
        // An existing database is never replaced by the backup.
        if (!dataFile.exists()) {
            String root = MediaFiles.getRootDir();
            File backFile = new File(root + ThumbnailDatabase.backupPath);
            if (backFile.exists()) {
                ThumbnailDatabase.restoring = true;
                FileUtils.copyFile(backFile, dataFile);
                ThumbnailDatabase.restoring = false;
            }
        }
    }
}
