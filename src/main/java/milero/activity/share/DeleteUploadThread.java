package milero.activity.share;

import milero.share.ShareTask;
import milero.share.net.SharePlatform;

/**
 * Looks up the task's platform by sns name and cancels its upload in progress on a worker thread.
 */
class DeleteUploadThread extends Thread {
    final UploadTaskAdapter adapter;
    private final ShareTask task;

    DeleteUploadThread(UploadTaskAdapter uploadTaskAdapter, ShareTask shareTask) {
        adapter = uploadTaskAdapter;
        task = shareTask;
    }

    public void run() {
        SharePlatform.getByName(adapter.manager.getApplicationContext(), task.getSnsName()).cancelUpload();
    }
}
