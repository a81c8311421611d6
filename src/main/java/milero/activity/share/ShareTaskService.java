/*
 * Background service that runs queued share tasks on one ShareTaskThread and reports their
 * progress. The static running flag and thread are readable by other code; running turns true on
 * every start and false on destroy. As TaskListener it hears each change to the task list, packs
 * counts into a Message for the ShareNotification handler and broadcasts "task_state_changed",
 * which UploadManager listens for to refresh its list. Stopping pauses the task manager before
 * interrupting the thread.
 */
package milero.activity.share;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.ArrayList;
import java.util.Iterator;

import com.util.Logger;
import milero.hd.R;
import milero.share.ShareNotification;
import milero.share.ShareTask;
import milero.share.ShareTaskManager;
import milero.share.ShareTaskThread;
import milero.share.TaskListener;

public class ShareTaskService extends Service implements TaskListener {
	public static boolean running = false;
	public static long activeThreadId = 0L;
	public static ShareTaskThread shareThread;
	private Handler handler;
	private ShareTaskManager taskManager;

	private void startShareThread() {
		shareThread = new ShareTaskThread(this.taskManager, this);
		Logger.info("ShareTaskService",
				"shareTaskThread's ID-->" + shareThread.getId());
		shareThread.start();
	}

	private void stopShareThread() {
		this.taskManager.pause();

		if ((shareThread != null) && (shareThread.isAlive()))
			shareThread.interrupt();
	}

	@Override
	public void onTasksChanged(ArrayList allTasks) {
		// what: number of tasks; arg1/arg2: tasks in state 1 / -1
		Message msg = this.handler.obtainMessage();
		msg.what = allTasks.size();
		Iterator iterator = allTasks.iterator();
		while (iterator.hasNext()) {
			ShareTask task = (ShareTask) iterator.next();
			switch (task.getTaskState()) {
			// Tasks in states 1, 1, -1 and 0 give what 4, arg1 2 and arg2 1; other states count
			// only toward what.
			case -1:
				msg.arg2 += 1;
				break;
			case 1:
				msg.arg1 += 1;
				break;
			}
		}
		this.handler.sendMessage(msg);
		sendBroadcast(new Intent("task_state_changed"));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		Logger.info("ShareTaskService", "==== ShareTaskService destroied ====");
		running = false;
		stopShareThread();
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Logger.info("ShareTaskService", "==== ShareTaskService Started ====");
		// The first start of this service creates its thread; a later start, while it runs,
		// keeps that thread.
		running = true;
		if (this.taskManager == null) {
			this.taskManager = ShareTaskManager.getInstance(this);
			this.handler = new ShareNotification(this, R.layout.notification_share);
			startShareThread();
		}
		super.onStart(intent, startId);
	}
}
