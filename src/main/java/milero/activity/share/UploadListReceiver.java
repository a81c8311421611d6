/*
 * Keeps the upload screen in step with task broadcasts through the UploadManager passed in. The
 * adapter is refreshed before the visibility update and before the count check.
 */
package milero.activity.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes the upload list on each task change and clears notifications once no tasks remain.
 */
public class UploadListReceiver extends BroadcastReceiver {
	final UploadManager uploadManager;

	public UploadListReceiver(UploadManager uploadmanager) {
		super();
		this.uploadManager = uploadmanager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.uploadManager.uploadAdapter.notifyDataSetChanged();
		this.uploadManager.updateListVisibility();
		// Only a count of exactly zero after the refresh leads to cancelAll on the manager's
		// notificationManager.
		if (this.uploadManager.uploadAdapter.getCount() == 0) {
			this.uploadManager.notificationManager.cancelAll();
		}
	}
}
