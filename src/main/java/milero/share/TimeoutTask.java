/*
 * Timer task that fails an upload still in state 0 when it fires, tells the listener, and starts a
 * replacement ShareTaskThread on the shared manager so queued tasks continue; the replacement's
 * new id makes the blocked worker exit once its upload returns. A task already finished or failed
 * is left alone.
 */
package milero.share;

import com.util.Logger;

import java.util.TimerTask;

import milero.activity.share.ShareTaskService;

class TimeoutTask extends TimerTask {
	private ShareTask task;
	private TaskListener listener;

	final ShareTaskManager manager;
	public TimeoutTask(ShareTaskManager manager, ShareTask shareTask, TaskListener taskListener) {
		this.manager = manager;
		this.task = shareTask;
		this.listener = taskListener;
	}

	@Override
	public void run() {
		if (task.getTaskState() == 0) {
			Logger.warn("ShareTaskManager", "=====> Time Out! Execute next task <=====");
			task.setTaskState(-1);
			listener.onTasksChanged(manager.taskList);
			ShareTaskService.shareThread = new ShareTaskThread(ShareTaskManager.instance, listener);
			ShareTaskService.shareThread.start();
		}
	}
}
