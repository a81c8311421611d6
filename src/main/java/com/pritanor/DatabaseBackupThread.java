/*
 * Copies the app's Private.db database file to the backup path under the media root on a separate
 * thread, and does nothing if the database does not exist yet. The shared restoring flag is true
 * for the span of the copy.
 */
package com.pritanor;

import android.content.Context;

import com.util.FileUtils;
import com.util.MediaFiles;

import java.io.File;

class DatabaseBackupThread extends Thread{
    private final Context context;
    DatabaseBackupThread(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        File dataFile = context.getDatabasePath("Private.db");
        if (dataFile.exists()) {
            String root = MediaFiles.getRootDir();
            File backFile = new File(root + ThumbnailDatabase.backupPath);
            // Parent directories are created only when no backup file exists yet.
            if (!backFile.exists()) {
                File parent = backFile.getParentFile();
                parent.mkdirs();
            }
            ThumbnailDatabase.restoring = true;
            FileUtils.copyFile(dataFile, backFile);
            ThumbnailDatabase.restoring = false;
        }
    }
}
