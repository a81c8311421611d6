package milero.activity.share;

/**
 * Refreshes the upload list on the manager's handler after a thumbnail is cached.
 */
class NotifyDataChangedRunnable implements Runnable {
    final ThumbnailLoadThread adapter;

    NotifyDataChangedRunnable(ThumbnailLoadThread thumbnailLoadThread) {
        adapter = thumbnailLoadThread;
    }

    public void run() {
        adapter.manager.uploadAdapter.notifyDataSetChanged();
    }
}
