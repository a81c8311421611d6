/*
 * Shows a long toast for a string resource when run, doing nothing if the context is null; the
 * manager posts it to its Handler so the toast runs on that handler's thread instead of the upload
 * thread.
 */
package milero.share;

import android.content.Context;
import android.widget.Toast;

import com.util.ToastHelper;

class ToastRunnable implements Runnable {
	private int messageId;
	private Context context;

	public ToastRunnable(int id, Context context) {
		this.messageId = id;
		this.context = context;
	}

	@Override
	public void run() {
		if (context != null) {
			ToastHelper.show(context, messageId, Toast.LENGTH_LONG);
		}
	}
}
