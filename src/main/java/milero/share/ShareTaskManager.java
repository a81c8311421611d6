/*
 * Queues share tasks and uploads them one at a time on whichever thread runs processQueue, through
 * a single lazily created instance bound to the application context. Adding a task starts the
 * background service if its static flag is clear and puts the task in the pending queue, waking
 * the worker if it is idle. The worker takes tasks in order, converts and scales the image,
 * reports state through the listener and uploads under a timer that can hand the queue to a fresh
 * thread. The task list backs the listener and positions; the pending list feeds the worker; the
 * lock is held around every change to either list.
 */
package milero.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.Color;
import android.os.Handler;

import com.rensabex.BitmapEngine;
import com.util.AppUtils;
import com.util.BitmapUtils;
import com.util.ImageSize;
import com.util.Logger;
import com.util.MediaFiles;
import com.util.SharedPrefsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Timer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import milero.activity.share.ShareTaskService;
import milero.share.net.SharePlatform;
import milero.share.net.ShareHelper;
import milero.hd.R;

/**
 * Manager of tasks for sharing
 * 
 */
public class ShareTaskManager {
	
	private final Lock lock = new ReentrantLock();
	private TaskListener listener;
	
	private Handler handler;
	private Context context;
	
	private boolean paused = false;
	/**
	 * True while the worker waits with nothing pending; enqueue only notifies in that state.
	 */
	private boolean idle = true; 
	
	/**
	 * Package-visible so TimeoutTask can pass it to the listener.
	 */
	ArrayList taskList = new ArrayList();
	
	private ArrayList pendingTasks = new ArrayList();

	/**
	 * Also read directly by TimeoutTask to start a replacement worker on the same manager.
	 */
	static volatile ShareTaskManager instance ;
	
	private ShareTaskManager(Context c) {

		context = c;
		handler = new Handler();
	}
	
	public static ShareTaskManager getInstance(Context context) {
		if (instance == null) {
			Logger.warn("ShareTaskManager", "Create new ShareTaskManager at " + new Date().toGMTString());
			// Keeps the application context rather than the caller's, since the instance lives in
			// a static field.
			instance = new ShareTaskManager(context.getApplicationContext());
		}

		return instance;
	}
	
	/**
	 * Returns a JPEG path for the source: null yields null, JPG/JPEG files pass through unchanged,
	 * and any other type is decoded, processed with white and written at quality 90 into the share
	 * directory under the same base name.
	 */
	private String compressImage(String source) {

		int memoryClass = AppUtils.getMemoryClass();
		// Pixel budget from the memory class: 64 gives 16,777,216, and a quarter of it, 4,194,304
		// pixels, decides between full decoding and capped decoding.
		int max = memoryClass * 1024 * 1024 / 4;
		if (source == null) {
			return null;
		}

		int type = MediaFiles.typeFromPath(source);
		if (type == MediaFiles.TYPE_JPG || type == MediaFiles.TYPE_JPEG) {
			return source;
		}

		// For /x/photo.png the two indexes bracket "photo.", so the target becomes the share
		// directory plus photo.jpg.
		int extensionStart = source.lastIndexOf('.') + 1;
		int nameStart = source.lastIndexOf(File.separator) + 1;

		StringBuilder builder = new StringBuilder();
		builder.append(MediaFiles.getShareDir());
		builder.append(source.substring(nameStart, extensionStart));
		builder.append("jpg");
		String target = builder.toString();

		ImageSize imageSize = BitmapUtils.readFileSize(source);
		Bitmap bitmap;
		if (imageSize.width * imageSize.height < max/4) {
			bitmap = BitmapUtils.decodeFile(source, Config.ARGB_8888);
		} else {
			bitmap = BitmapUtils.decodeFileWithMaxPixels(source, max/4, Config.ARGB_8888);
		}

		if (bitmap != null) {
			BitmapEngine.nativeCombineColor(bitmap, Color.WHITE);
		}

		try (OutputStream stream = new FileOutputStream(target)) {
			bitmap.compress(CompressFormat.JPEG, 90, stream);
		} catch (Exception e) {
			e.printStackTrace();
		}

		BitmapUtils.recycleBitmap(bitmap);
		return target;
	}
	/**
	 * Runs on the worker thread and blocks in publishPhoto until the platform returns, posting
	 * every state change (uploading 0, uploaded 1, failed -1) to the listener.
	 */
	private void uploadTask(ShareTask shareTask, TaskListener listener) {

		String snsName = shareTask.getSnsName();
		String status = shareTask.getStatus();
		String sourceFilePath = shareTask.getSourceFilePath();
		// Only non-kanbox targets are converted; this check is case-sensitive, while the scaling
		// check below ignores case.
		if (!snsName.equals("kanbox"))
			sourceFilePath = compressImage(sourceFilePath);
		File sourceFile = new File(sourceFilePath);
		
		// A missing file fails the task without touching the network.
		if (!sourceFile.exists()) {
			shareTask.setTaskState(-1);
			listener.onTasksChanged(taskList);
		}
		else {
			/*
			 * Compress image
			 */
			int netType = ShareHelper.getNetworkType(context);
			SharePlatform platform = SharePlatform.getByName(context, snsName);
			int fileLimit = platform.getImageLimit(netType);
			Logger.info("ShareTaskManager",	"support file length-->" + fileLimit);
			int sourceSizeKb = (int) (sourceFile.length() / 1024);//kb
			Logger.info("ShareTaskManager",	"source file length-->" + sourceSizeKb);
			
			int quality = 100;
			int sampleSize = 0;
			// Re-encoding applies only above the platform's limit, e.g. 3000 KB on netType 1 gives
			// quality 80, and 1600x1200 (1,920,000 pixels, over 1280*1040 but under 2560*2000)
			// gives sampleSize 2; at or under the limit sampleSize stays 0 and quality 100.
			if (sourceSizeKb > fileLimit) {
				ImageSize sourceDimensions = BitmapUtils.readFileSize(sourceFilePath);	

				switch (netType) {
				case 1:
					if(sourceSizeKb<=2048) quality = 90;
					else quality = 80;
					break;
				case 2:
					if(sourceSizeKb<=4096) quality = 95;
					else quality = 90;
					break;
				}

				if (sourceDimensions.width * sourceDimensions.height >=1280*1040) {
					if(sourceDimensions.width * sourceDimensions.height >=2560*2000) sampleSize = 4;
					else sampleSize = 2;
				} else {
					sampleSize = 1;
				}
			}
			
			if(!snsName.equalsIgnoreCase("kanbox")) {
				sourceFilePath = ShareHelper.getScaledImagePath(sourceFilePath,
						sampleSize, quality, netType);
			}
			
			File realFile = new File(sourceFilePath);
			int realSize = (int) (realFile.length() / 1024);
			shareTask.setRealFilePath(sourceFilePath);
			shareTask.setRealSize(realSize);
			
			// netType 0 is paired with the network-unavailable message; the toast goes through the
			// handler so it runs on the handler's thread rather than the worker, and the task
			// fails.
			if (netType == 0) {
				handler.post(new ToastRunnable(R.string.share_network_unavailable,
						context));
				shareTask.setTaskState(-1);
				listener.onTasksChanged(taskList);
			}
			else {
				shareTask.setTaskState(0);
				listener.onTasksChanged(taskList);

				/*
				 * Get image description
				 */
				StringBuffer imgDesc = new StringBuffer("");
				// A status over 100 characters is cut to 100 except for facebook; an empty status
				// gets a default description only for tencent.
				if (!status.equals("")) {
					if (!snsName.equals("facebook")) {
						if (status.length() > 100)
							status = status.substring(0, 100);
					}
					imgDesc = imgDesc.append(status);
				}				
				else {
					if (snsName.equals("tencent")) {
						imgDesc = imgDesc.append(context.getResources()
								.getString(R.string.share_default_imgdesc_tencent));
					}
				}
				
				// The check_topic preference, default true, appends a topic tag, padded with
				// spaces for twitter.
				if (SharedPrefsUtil.getBoolean("check_topic",true)) {
					if (snsName.equals("twitter")) {
						imgDesc = imgDesc.append(" "+context.getString(R.string.app_topic_forgn_sns)+" ");
					} else {
						imgDesc = imgDesc.append(context.getString(R.string.app_topic_china_sns));
					}
				}
				
				Logger.info("ShareTaskManager",	shareTask.toString());
				/*
				 * Set the timer for time out
				 */
				int timeout = 180000;
				// Default 180 s; netType 1 above 100 KB allows realSize/2 seconds instead, e.g.
				// 500 KB gives 250,000 ms and 200 KB gives 100,000 ms.
				if (netType == 1 && realSize > 100) {
					timeout = (realSize / 2) * 1000;
				}

				Timer timer = new Timer();
				// TimeoutTask fires on the Timer's own thread; if the upload is still running
				// then, it fails the task and starts a new worker while this call keeps blocking.
				timer.schedule(new TimeoutTask(this, shareTask, listener), timeout); 
				
				/*
				 * Upload image
				 */
				boolean result = platform.publishPhoto(imgDesc.toString(),
						sourceFilePath,
						shareTask.getLatitude(),
						shareTask.getLongitude(),
						shareTask.getLocationName());
				// Cancelled as soon as publishPhoto returns so a finished upload is not timed out.
				timer.cancel();
				if (result) {
					// Success counts only if the state is still 0; a task the timeout already
					// failed stays at -1.
					if(shareTask.getTaskState()==0) {
						shareTask.setTaskState(1);
						listener.onTasksChanged(taskList);
					}
				}
				else {
					shareTask.setTaskState(-1);
					listener.onTasksChanged(taskList);
				}
			}
		}
	}
	
	/**
	 * Callers hold the lock; notify wakes processQueue's wait on this object's monitor, which is
	 * separate from the ReentrantLock.
	 */
	private void enqueue(ShareTask task) {

		pendingTasks.add(task);
		if (idle) {
			synchronized (this) {
				notify();
			}
		}

	}
	
	public int getTaskCount() {
		
		lock.lock();
		try {
			// Iterates a copy so entries whose source file was deleted can be removed from the
			// real list; the returned count excludes them.
			ArrayList tempList = new ArrayList(taskList);
			for (Iterator it = tempList.iterator(); it.hasNext();) {
				ShareTask task = (ShareTask) it.next();
				File file = new File(task.getSourceFilePath());
				if (!file.exists()) {
					taskList.remove(task);
				}
			}
			return taskList.size();
		}
		finally {
			lock.unlock();
		}
	}
	
	public void removeTask(int position) {
		
		lock.lock();
		try {
			if (position > -1 && position < taskList.size()) {
				ShareTask task = (ShareTask) taskList.remove(position);
				// Also dropped from the pending queue so a removed task is never uploaded; the
				// listener hears of it after the lock is released.
				if (pendingTasks.contains(task)) {
					pendingTasks.remove(task);
				}
			}
		}
		finally {
			lock.unlock();
		}
		if (listener != null) {
			listener.onTasksChanged(taskList);
		}
	}
	
	public void addTask(ShareTask task) {
		
        // The flag is set before startService so later adds don't start the service again.
        if (ShareTaskService.running == false) {
            ShareTaskService.running = true;
            Intent service = new Intent(context, ShareTaskService.class);
            context.startService(service);
        }
		if (listener != null) {
			listener.onTasksChanged(taskList);
		}

		// Unlike addTaskIfAbsent, this puts the task only in the pending queue, not in the task
		// list.
		lock.lock();
		try {
			enqueue(task);
		}
		finally {
			lock.unlock();
		}
	}
	
	public void setListener(TaskListener taskListener) {
		listener = taskListener;
	}
	
	public ShareTask getTask(int position) {
		
		ShareTask task = null;
		lock.lock();
		try {
			if (position > -1 && position < taskList.size()) {
				task = (ShareTask) taskList.get(position);
			}
		}
		finally {
			lock.unlock();
		}
		return task;
	}
	
	/**
	 * Tasks still uploading are marked failed and their platform's cancelUpload() is called before both
	 * lists are emptied.
	 */
	public void clearTasks() {
		
		lock.lock();
		try {
			for (Iterator iterator = taskList.iterator(); iterator.hasNext();) {
				ShareTask task = (ShareTask) iterator.next();
				if (task.getTaskState() == 0) {
					SharePlatform platform = SharePlatform.getByName(context, task.getSnsName());
					platform.cancelUpload();
					task.setTaskState(-1);
				}
			}
			taskList.clear();
			pendingTasks.clear();
		}
		finally {
			lock.unlock();
		}
	}

	/**
	 * Loops on the calling thread until paused, or until a newer thread has recorded its id in
	 * ShareTaskService.activeThreadId.
	 */
	public void processQueue(TaskListener listener) {
		
		while (true) {
			if (paused) {
				return;
			}

			ShareTask task = null;
			lock.lock();
			try {
				if (pendingTasks.size() != 0) {
					// Takes the oldest pending task and marks the worker busy so enqueue skips its
					// notify.
					task = (ShareTask) pendingTasks.remove(0);
					idle = false;
				}
			}
			finally {
				lock.unlock();
			}
			
			// With nothing pending, the service is asked to stop and the loop waits until a task
			// is added (enqueue notifies) or the service's end interrupts it.
			if (task == null) {
				// The service is stopped only when not paused and its flag is set.
				if (paused == false && ShareTaskService.running) {
					Intent service = new Intent(context, ShareTaskService.class);
					context.stopService(service);
				}
				idle = true;
				synchronized (this) {
					try {
						wait();
					} catch (InterruptedException e) {
					}
				}
				continue;
			}
			else {
				uploadTask(task, listener);
			}

			// After each upload, a thread whose id is no longer the active one, as after a timeout
			// started a replacement, exits and leaves the queue to the newer worker.
			if (Thread.currentThread().getId() != ShareTaskService.activeThreadId) return;
		}
	}
	
	public boolean addTaskIfAbsent(ShareTask shareTask) {

		boolean result = false;
		// Duplicates by ShareTask.equals (source path, status, network name) return false and
		// queue nothing.
		if (!taskList.contains(shareTask)) {
			if (ShareTaskService.running == false) {
				ShareTaskService.running = true;
				Intent service = new Intent(context, ShareTaskService.class);
				context.startService(service);
			}
			lock.lock();
			try {
				taskList.add(shareTask);
				//Notify the task change
				if (listener != null) {
					listener.onTasksChanged(taskList);
				}
				enqueue(shareTask);
				result = true;
			}
			finally {
				lock.unlock();
			}
		}
		return result;
	}
	
	/**
	 * Only sets a flag, so processQueue stops at its next loop check; a running upload or a wait
	 * is not interrupted.
	 */
	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}
}
