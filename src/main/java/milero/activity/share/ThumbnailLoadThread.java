/*
 * Loads thumbnails for the visible rows of the upload list off the UI thread. It stores them in
 * the manager's bitmapCache, keyed by source path, which UploadTaskAdapter reads when drawing
 * rows.
 */
package milero.activity.share;

class ThumbnailLoadThread extends Thread {
    final UploadManager manager;
    private int firstVisible;
    private int lastVisible;

    public ThumbnailLoadThread(UploadManager uploadManager, int firstVisible, int lastVisible) {
        super();
        manager = uploadManager;
        this.firstVisible = firstVisible;
        this.lastVisible = lastVisible;
    }

    public void run() {
        // Both ends of the range are included, so first 3 and last 5 cover positions 3, 4 and 5.
        // Paths already cached are skipped, and one refresh is posted for each thumbnail newly
        // loaded.
        for (int i = firstVisible; i <= lastVisible; i++) {
            String sourceFilePath = manager.taskManager.getTask(i).getSourceFilePath();
            if (!manager.bitmapCache.containsKey(sourceFilePath)) {
                manager.bitmapCache.put(sourceFilePath, manager.loadThumbnail(sourceFilePath));
                manager.handler.post(new NotifyDataChangedRunnable(this));
            }
        }
    }
}
