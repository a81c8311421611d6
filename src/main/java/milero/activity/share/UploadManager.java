/*
 * Screen listing the tasks held by the shared ShareTaskManager. While resumed it hears
 * "task_state_changed" broadcasts through UploadListReceiver, registered in onResume and
 * unregistered in onPause; onResume also rebuilds the views and adapter each time. loadThumbnail
 * makes rounded 80x80 previews that bitmapCache holds weakly by key, so entries can vanish once
 * their keys are no longer referenced. Clearing empties the manager, cancels all notifications and
 * redraws. Once scrolling stops or the window gains focus, VisibleRangeRunnable is posted to
 * handle the rows in view.
 */
package milero.activity.share;

import android.app.NotificationManager;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import com.util.BitmapUtils;
import milero.activity.ActivityStack;
import milero.activity.BaseActivity;
import milero.activity.CaptureActivity;
import milero.hd.R;
import milero.share.ShareTaskManager;

public class UploadManager extends BaseActivity implements View.OnClickListener,
		AbsListView.OnScrollListener {
	private View noTaskIndicator;
	Handler handler;
	UploadTaskAdapter uploadAdapter;
	ShareTaskManager taskManager;
	/**
	 * Filled by loader threads while the UI thread binds rows, so it is synchronized.
	 */
	Map bitmapCache = Collections.synchronizedMap(new WeakHashMap());
	NotificationManager notificationManager;
	/**
	 * Static, so it outlives this instance; initViews reassigns it on every resume.
	 */
	static ListView uploadList;
	private UploadListReceiver listReceiver;

	/**
	 * Decodes an 80x80 center crop and rounds its corners; the decoded crop is recycled
	 * afterwards, so only the rounded result is handed back.
	 */
	final Bitmap loadThumbnail(String dataPath) {
		Bitmap bm = BitmapUtils.decodeFileCenterCrop(dataPath, 80, 80,
				Bitmap.Config.ARGB_8888);
		Bitmap bitmap = BitmapUtils.roundCornersAuto(bm);
		bm.recycle();
		return bitmap;
	}

	/**
	 * "No tasks" shows while the list is empty, the list while it holds tasks.
	 */
	final void updateListVisibility() {
		boolean empty = this.uploadAdapter.getCount() == 0;
		uploadList.setVisibility(empty ? View.GONE : View.VISIBLE);
		this.noTaskIndicator.setVisibility(empty ? View.VISIBLE : View.GONE);
	}

	private void initHandler() {
		this.handler = new Handler();
	}

	private void initViews() {
		findViewById(R.id.upload_capture_butn).setOnClickListener(this);
		findViewById(R.id.upload_clear_list_butn).setOnClickListener(this);
		uploadList = (ListView) findViewById(R.id.upload_list);
		uploadList.setOnScrollListener(this);
		this.uploadAdapter = new UploadTaskAdapter(this);
		uploadList.setAdapter(this.uploadAdapter);
		this.noTaskIndicator = findViewById(R.id.upload_no_task_indicator);
	}

	private void registerListReceiver() {
		listReceiver = new UploadListReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("task_state_changed");
		registerReceiver(listReceiver, filter);
	}

	/**
	 * listReceiver keeps its reference after unregistering, so each onPause relies on onResume
	 * having registered a fresh receiver first.
	 */
	private void unregisterListReceiver() {
		if (listReceiver != null)
			unregisterReceiver(listReceiver);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.upload_capture_butn:
			ActivityStack.startActivityAndClose(this, CaptureActivity.class);
			ActivityStack.finishActivitiesOf(UploadManager.class);
			finish();
			break;
		case R.id.upload_clear_list_butn:
			taskManager.clearTasks();
			// cancelAll removes every notification this app has posted, not only the upload ones.
			notificationManager.cancelAll();
			uploadAdapter.notifyDataSetChanged();
			updateListVisibility();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_manager);
		this.taskManager = ShareTaskManager.getInstance(this);
		this.notificationManager = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
		initHandler();
	}

	@Override
	protected void onPause() {
		unregisterListReceiver();
		super.onPause();
	}

	@Override
	protected void onResume() {
		registerListReceiver();
		// Runs on every resume, building a new adapter and rebinding the click and scroll
		// listeners.
		initViews();
		// With no tasks left, any leftover notifications are cleared.
		if (this.taskManager.getTaskCount() == 0) {
			this.notificationManager.cancelAll();
		}
		updateListVisibility();
		super.onResume();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Visible rows are handled only once scrolling stops.
		if (scrollState == SCROLL_STATE_IDLE)
			this.handler.post(new VisibleRangeRunnable(this));
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			this.handler.post(new VisibleRangeRunnable(this));
		}
		super.onWindowFocusChanged(hasFocus);
	}
}
