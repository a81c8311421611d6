/*
 * items holds the rows. reexplore refills them from the ThumbnailDatabase and removes those whose
 * files are missing from the root directory. BrowserHandler receives message codes: onResume sends
 * 1200, reexplore sends 1201 and loadNextThumbnail schedules 1203. loadThumbnails hands a row
 * range to a BrowserLoadThread. pauseThumbnailLoading stops a running load whenever the list is
 * rebuilt or the screen pauses. onDestroy clears pending messages before it closes the database
 * and recycles the default thumbnail.
 */
package milero.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.pritanor.GifContent;
import com.pritanor.ThumbnailDatabase;
import com.util.AppUtils;
import com.util.BitmapUtils;
import com.util.FileUtils;
import com.util.MediaFiles;
import com.util.MenuPopup;

import java.util.ArrayList;

import milero.dialog.CaptureChoiceDialog;
import milero.hd.R;

/**
 * List of the saved pictures, newest first, in the gallery's order. Started for a result (pick
 * mode), a row tap returns the picture's path instead.
 */
public class BrowserActivity extends BaseActivity implements View.OnClickListener {

	ArrayList<GifContent> items = new ArrayList<GifContent>();
	String directory;
	boolean pickMode;
	/**
	 * Blocks a second capture dialog from opening on repeated taps.
	 */
	boolean dialogShowing;
	boolean loading;
	Bitmap defaultThumb;
	/**
	 * The row to scroll to, taken from the image_position extra.
	 */
	int selectedPosition;
	int loadSerial;
	ThumbnailDatabase database;
	Handler handler;
	BrowserAdapter adapter;
	ListView listView;
	private MenuPopup menuHelper;

	/**
	 * Reloads the rows from the database and drops those whose files are gone.
	 */
	final void reexplore() {
		// Any running load is stopped before items is cleared and filled again.
		pauseThumbnailLoading();
		items.clear();
		database.loadRecords(items, true);
		ArrayList<GifContent> missing = new ArrayList<GifContent>();
		// Walks backwards so that remove(i) does not shift rows that are still to be checked.
		for (int i = items.size() - 1; i >= 0; i--) {
			if (!FileUtils.fileExists(directory + items.get(i).name)) {
				missing.add(items.remove(i));
			}
		}
		// As in the gallery, records are deleted only while the storage is mounted.
		if (ActivityStack.availableStorageBytes() >= 0) {
			database.deleteRecords(missing);
		}
		// The adapter sees the pruned list before message 1201 is handled.
		adapter.notifyDataSetChanged();
		handler.sendEmptyMessage(1201);
	}

	/**
	 * Shows the row last opened, then loads the visible thumbnails once the rows are laid out.
	 */
	final void loadNextThumbnail() {
		// Skipped when the stored position is past the end, for example after files were removed.
		if (selectedPosition < items.size()) {
			listView.setSelection(selectedPosition);
		}
		handler.sendEmptyMessageDelayed(1203, 100);
	}

	final void loadThumbnails(int start, int count) {
		// Passes the start and end row; for example, start 5 and count 4 pass 5 and 9.
		new BrowserLoadThread(this, start, start + count).start();
	}

	/**
	 * A new serial stops the running load thread; the database stops its query loop.
	 */
	final void pauseThumbnailLoading() {
		loadSerial++;
		database.cancelLoading();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.button_new:
			// BrowserDialogCallback clears dialogShowing once a choice is made.
			if (!dialogShowing) {
				dialogShowing = true;
				CaptureChoiceDialog dialog = new CaptureChoiceDialog(this, R.style.DialogStyle);
				dialog.setListener(new BrowserDialogCallback(this));
				dialog.show();
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browser);
		// ShareActivity starts the browser for a result (request 2005) to pick a picture.
		pickMode = getCallingActivity() != null;
		// Defaults to 0 when the intent has no image_position extra.
		selectedPosition = getIntent().getIntExtra("image_position", 0);
		directory = MediaFiles.getRootDir();
		database = AppUtils.createThumbnailDatabase();
		// Decoded once for the life of the screen and recycled in onDestroy.
		defaultThumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
		handler = new BrowserHandler(this);
		adapter = new BrowserAdapter(this, this);
		listView = (ListView) findViewById(R.id.listview_browser);
		listView.setAdapter(adapter);
		// The adapter also handles row taps.
		listView.setOnItemClickListener(adapter);
		listView.setOnScrollListener(new BrowserScrollListener(this));
		findViewById(R.id.button_back).setOnClickListener(this);
		findViewById(R.id.button_new).setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Created together with the menu, so onMenuOpened depends on onCreateOptionsMenu having
		// run first.
		menuHelper = new MenuPopup(this);
		menuHelper.onCreateMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		return menuHelper.togglePopup(featureId, menu, findViewById(R.id.layout_root));
	}

	@Override
	public void onResume() {
		super.onResume();
		handleResume();
		// Message 1200 is sent on every resume, the first one included.
		handler.sendEmptyMessage(1200);
	}

	@Override
	public void onPause() {
		// Loading is stopped before the base class ends the analytics session.
		pauseThumbnailLoading();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Pending messages are dropped first, so none is handled after the database is closed.
		handler.removeCallbacksAndMessages(null);
		database.close();
		BitmapUtils.recycleBitmap(defaultThumb);
		super.onDestroy();
	}
}
