/*
 * ThumbnailLoadThread posts this after it caches a thumbnail, so the upload list redraws on the
 * handler's thread.
 */
package milero.activity.share;

class NotifyDataChangedRunnable implements Runnable {
    final ThumbnailLoadThread thread;

    NotifyDataChangedRunnable(ThumbnailLoadThread thumbnailLoadThread) {
        thread = thumbnailLoadThread;
    }

    public void run() {
        thread.manager.uploadAdapter.notifyDataSetChanged();
    }
}
