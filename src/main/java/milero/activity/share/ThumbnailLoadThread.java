package milero.activity.share;

/**
 * Loads thumbnails for positions firstVisible through lastVisible inclusive. Paths already in the
 * cache are skipped. Loaders run one at a time, so none loads a thumbnail another is loading.
 */
class ThumbnailLoadThread extends Thread {
    final UploadManager manager;
    private int firstVisible;
    private int lastVisible;

    public ThumbnailLoadThread(UploadManager uploadManager, int i, int j) {
        super();
        manager = uploadManager;
        firstVisible = i;
        lastVisible = j;
    }

    public void run() {
        synchronized (ThumbnailLoadThread.class) {
            for (int i = firstVisible; i <= lastVisible; i++) {
                String sourceFilePath = manager.taskManager.getTask(i).getSourceFilePath();
                if (!manager.bitmapCache.containsKey(sourceFilePath)) {
                    manager.bitmapCache.put(sourceFilePath, manager.loadThumbnail(sourceFilePath));
                    // One refresh is posted to the manager's handler for each newly cached thumbnail.
                    manager.handler.post(new NotifyDataChangedRunnable(this));
                }
            }
        }
    }
}
