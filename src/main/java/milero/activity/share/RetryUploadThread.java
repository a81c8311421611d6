/*
 * Re-queues a failed share task with the task manager on a worker thread. UploadTaskAdapter sets
 * the task to the waiting state before starting this thread.
 */
package milero.activity.share;

import milero.share.ShareTask;

class RetryUploadThread extends Thread {
    final UploadTaskAdapter adapter;
    private final ShareTask task;

    RetryUploadThread(UploadTaskAdapter uploadTaskAdapter, ShareTask shareTask) {
        adapter = uploadTaskAdapter;
        task = shareTask;
    }

    public void run() {
        adapter.manager.taskManager.addTask(task);
    }
}
