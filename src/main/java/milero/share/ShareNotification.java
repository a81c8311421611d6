/*
 * Shows upload progress for share tasks in one status-bar notification with a fixed id, built from
 * a custom RemoteViews layout whose tap opens the UploadManager activity. As a Handler it gets
 * each update as a Message: what is the total task count, arg1 the successes and arg2 the
 * failures. The previous total is kept between messages, so a rise in total is treated as newly
 * added tasks, while an unchanged total shows either the remaining count or, at zero, a finished
 * state with a success or error icon.
 */
package milero.share;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.util.ToastHelper;

import milero.activity.share.UploadManager;
import milero.hd.R;

/**
 * Notification of upload progress and status
 * 
 */
public class ShareNotification extends Handler {
	
	private Notification notification;
	private Context context;
	private RemoteViews remoteViews;
	private NotificationManager notificationManager;
	
	/**
	 * Total from the previous message, starting at 0, so the first message with any task takes the
	 * added-tasks branch.
	 */
	private int previousTotal;
	private int total;
	private int successCount;
	private int failCount;
	private int remaining;
	private Resources resources;
	
	/**
	 * Reused buffer for the result line, emptied after every use so texts don't pile up across
	 * updates.
	 */
	private StringBuffer resultText;
	
	/**
	 * Fixed id, so each notify replaces the same notification and each cancel removes it.
	 */
	private final int notificationId = 1943;
	
	public ShareNotification(Context context, int layout) {
		
		this.context = context;
		
		setupNotification(layout);
	}
	
	@SuppressWarnings("deprecation")
	private void setupNotification(int layout) {
		
		remoteViews = new RemoteViews(context.getPackageName(), layout);
		// The progress text is forced to white only on releases newer than HONEYCOMB_MR2.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
			remoteViews.setTextColor(R.id.noti_share_process, Color.WHITE);
		}
		resources = context.getResources();
		
		notification = new Notification();
		notification.contentView = remoteViews;
		Intent notificationIntent = new Intent(context, UploadManager.class);
		notification.contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);
		
		notificationManager = (NotificationManager) 
				context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		resultText = new StringBuffer();
	}
	
	private void updateProgress(Message msg) {
		
		total = msg.what;
		successCount = msg.arg1;
		failCount = msg.arg2;
		// Example: what=5, arg1=2, arg2=1 gives remaining 2.
		remaining = msg.what - msg.arg1 - msg.arg2;
		
		// Total grew, e.g. from 3 to 5: the old notification is cancelled and flags reset to 0,
		// which drops the auto-cancel a finished batch set, so the re-posted one stays until the
		// new tasks end.
		if (previousTotal < total) {
			notificationManager.cancel(notificationId);
			notification.icon = R.anim.notification_anim;
			notification.flags = 0;
			notification.tickerText = "";

			int progress = successCount + failCount;
			ToastHelper.show(context, R.string.share_noti_added, Toast.LENGTH_LONG);
			remoteViews.setTextViewText(R.id.noti_share_process, String.format(
					 resources.getString(R.string.share_noti_process_1), remaining));
			resultText.append(String.format(
					resources.getString(R.string.share_noti_result_1), progress));
			resultText.append(" ");
			resultText.append(String.format(
					resources.getString(R.string.share_noti_result_2), failCount));
			remoteViews.setTextViewText(R.id.noti_share_result, resultText.toString());
			resultText.delete(0, resultText.length());

		}
		else if (previousTotal >= total) {
			notification.tickerText = "";
			
			int progress = successCount + failCount;
			
			// Outstanding tasks keep the animated icon; at zero the batch is done, and the icon is
			// ok only when every task succeeded, e.g. 3 of 3, while 2 successes and 1 failure out
			// of 3 shows the error icon.
			if (remaining > 0) {
				notificationManager.cancel(notificationId);
				notification.icon = R.anim.notification_anim;
				remoteViews.setTextViewText(R.id.noti_share_process, String.format(
						resources.getString(R.string.share_noti_process_1), remaining));
			}
			else {
				remoteViews.setTextViewText(R.id.noti_share_process, 
						resources.getString(R.string.share_noti_process_2));
				if (successCount == total) {
					notification.icon = R.drawable.noti_ok;
				}
				else {
					notification.icon = R.drawable.noti_error;
				}
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
			}

			resultText.append(String.format(
					resources.getString(R.string.share_noti_result_1), progress));
			resultText.append(" ");
			resultText.append(String.format(
					resources.getString(R.string.share_noti_result_2), failCount));
			remoteViews.setTextViewText(R.id.noti_share_result, resultText.toString());
			resultText.delete(0, resultText.length());

		}
		notification.when = System.currentTimeMillis();
		remoteViews.apply(context, null);
		notificationManager.notify(notificationId, notification);
		// Stored after notifying so the next message compares against this one.
		previousTotal = total;

	}
	
	@Override
	public void handleMessage(Message msg) {
		
		updateProgress(msg);
	}
}
