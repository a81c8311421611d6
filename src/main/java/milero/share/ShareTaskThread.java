/*
 * Worker thread that registers the listener with the manager, records its own id as
 * ShareTaskService.activeThreadId, clears the pause flag and then runs the manager's queue loop
 * until it returns.
 */
package milero.share;

import milero.activity.share.ShareTaskService;

public class ShareTaskThread extends Thread {
	private ShareTaskManager manager;
	private TaskListener listener;
	
	public ShareTaskThread(ShareTaskManager manager, TaskListener taskListener) {
		this.manager = manager;
		this.listener = taskListener;
		manager.setListener(taskListener);
	}
	
	@Override
	public void run() {
		ShareTaskService.activeThreadId=this.getId();
		manager.resume();
		manager.processQueue(listener);
	}
}
