/*
 * Reads the first and last visible positions of the static upload list when it runs and starts a
 * ThumbnailLoadThread for that range of positions.
 */
package milero.activity.share;

class VisibleRangeRunnable implements Runnable {
    final UploadManager manager;

    VisibleRangeRunnable(UploadManager uploadManager) {
        manager = uploadManager;
    }

    public void run() {
        int startVisible = UploadManager.uploadList.getFirstVisiblePosition();
        int lastVisible = UploadManager.uploadList.getLastVisiblePosition();
        new ThumbnailLoadThread(manager, startVisible, lastVisible).start();
    }
}
