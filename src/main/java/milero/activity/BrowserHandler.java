/*
 * Runs BrowserActivity work on the handler's thread by message code: 1200 calls reexplore, 1201
 * loads the next thumbnail, 1202 refreshes the adapter, and 1203 loads thumbnails for the rows now
 * visible in the list.
 */
package milero.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class BrowserHandler extends Handler {
	
	final BrowserActivity activity;

	BrowserHandler(BrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		final int what = msg.what;
		switch (what) {
		case 1200:
			activity.reexplore();
			break;

		case 1201:
			activity.loadNextThumbnail();
			break;

		case 1202:
			activity.adapter.notifyDataSetChanged();
			break;

		case 1203: { // 加载可见区域的缩略图
			// Skips the work when the list is hidden or empty, because the visible positions have
			// no meaning then.
			if (activity.listView.getVisibility() == View.VISIBLE
					&& activity.listView.getCount() > 0) {
				int start = activity.listView.getFirstVisiblePosition();
				// The range is inclusive, so first 3 and last 7 gives a count of 5.
				int count = activity.listView.getLastVisiblePosition() - start + 1;

				activity.loadThumbnails(start, count);
			}
			break;
		}
		}
	}
}
