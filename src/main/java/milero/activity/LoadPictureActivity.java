/*
 * Lets the user browse device images folder by folder and collect pictures that the preview button
 * sends on to PuzzleActivity. On each resume scanFolders groups MediaStore images by bucket into
 * the sorted folders list. loadFolderPictures then fills selectedPaths with one folder's image
 * paths for the grid. Thumbnails are cached as soft references in thumbCache, and work is posted
 * as numbered messages to PictureHandler. Background work in PreloadRangeThread and pictureLoader
 * is stopped or paused when the activity pauses or is destroyed.
 */
package milero.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore.Images.Media;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.util.AppConstants;
import com.util.AppUtils;
import com.util.BitmapUtils;
import com.util.MediaFiles;
import com.util.MenuPopup;
import com.util.ViewAnimator;
import milero.hd.R;

public class LoadPictureActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Starts at 4 but is recomputed in initState and held between 4 and 5.
	 */
	private int columnCount = 4;
	ArrayList<FolderInfo> folders;
	/**
	 * Despite the name, holds the image paths of the folder currently shown in the grid, replaced
	 * whole by loadFolderPictures; the chosen pictures live in galleryAdapter.
	 */
	ArrayList<String> selectedPaths;
	int thumbWidth = 120;
	int thumbHeight = 120;
	int cellWidth = thumbWidth;
	int cellHeight = thumbHeight;
	LayoutInflater inflater;
	ListView folderList;
	GridView gridSelect;
	Gallery selectedGallery;
	PictureGridAdapter pictureAdapter;
	FolderListAdapter folderAdapter;
	SelectedPictureAdapter galleryAdapter;
	Handler handler;
	private TextView titleView;
	LinearLayout pictureLayout;
	private LinearLayout folderLayout;
	private PreloadRangeThread scanThread;
	private MenuPopup menuHelper;
	private ContentResolver resolver;
	float density;
	Bitmap placeholderBitmap;
	/**
	 * Keyed by image path; soft references let the VM reclaim bitmaps under memory pressure, so a
	 * cleared reference counts as not loaded.
	 */
	HashMap<String, SoftReference> thumbCache;
	ThumbnailWorker pictureLoader;

	ViewAnimator viewAnimator;
	int savedFolderIndex;

	private void closeCursor(Cursor cursor) {
		if (cursor != null) {
			try {
				cursor.close();
			} catch (Exception e) {
			}
		}
	}

	final void adjustGalleryMargin(View root, Gallery gallery) {
		int rootWidth = root.getWidth();
		int cellWidth = root.getWidth() / columnCount;
		// For any positive width with columnCount of 4 or more, the second branch is taken: a 480
		// px root with 4 columns gives a 120 px cell and a margin of 360. The first branch only
		// applies when the cell is as wide as the root, for example a width of 0, which gives 0.
		int leftMargin = rootWidth <= cellWidth ? rootWidth / 2 - cellWidth / 2 - 0 : rootWidth - cellWidth + 0;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gallery.getLayoutParams());
		// The negative right margin lets the gallery extend past the right edge of its parent by
		// the computed amount.
		params.rightMargin = -leftMargin;
		gallery.setLayoutParams(params);
	}

	// Returns the first index in [start, end) whose thumbnail is not cached.
	final int findUnloadedIndex(int start, int end) {
		// Indices at or past selectedPaths.size() are skipped rather than reported. If every index
		// in the range is cached or out of bounds, the loop ends and end is returned; for example,
		// with 3 paths all cached and a range of [0, 10), the result is 10.
		for (; start < end; start++) {
			if (start < selectedPaths.size()) {
				String path = selectedPaths.get(start);
				SoftReference sf = thumbCache.get(path);
				if (sf == null || sf.get() == null) {
					return start;
				}
			}
		}
		return start;
	}

	final void showSelectedCount(int count) {
		((TextView) findViewById(R.id.textview_chosen)).setText(String.format("%d", count));
	}

	final void loadFolderPictures(int folderIndex) {
		folderLayout.setVisibility(View.GONE);
		pictureLayout.setVisibility(View.VISIBLE);
		FolderInfo info = folders.get(folderIndex);
		String bucketId = info.getBucketId();
		titleView.setText(info.getFolderName());
		ArrayList<String> paths = new ArrayList<String>();
		Cursor cursor = null;
		try {
			// Relies on resolver having been set by scanFolders, which onResume runs first. A null
			// cursor throws inside the try, so the folder shows no pictures.
			cursor = resolver.query(Media.EXTERNAL_CONTENT_URI, new String[] { Media.DATA }, Media.BUCKET_ID + "=" + bucketId, null, null);
			// Rows are read from last to first, reversing the provider's row order, which matches
			// the order scanFolders uses.
			if (cursor.moveToLast()) {
				String curPath = null;
				int index = cursor.getColumnIndex(Media.DATA);
				int curType = -1;
				do {
					curPath = cursor.getString(index);
					curType = MediaFiles.typeFromPath(curPath);
					// Only paths whose type, judged from the path, is BMP, JPG, JPEG or PNG are
					// kept; other files in the bucket are dropped.
					if (curType == MediaFiles.TYPE_BMP || curType == MediaFiles.TYPE_JPG || curType == MediaFiles.TYPE_JPEG || curType == MediaFiles.TYPE_PNG) {
						paths.add(curPath);
					}
				} while (cursor.moveToPrevious());
			}
		} catch (Exception e) {
			// On a failure, whatever paths were collected before it are still shown.
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		selectedPaths.clear();
		selectedPaths.addAll(paths);
		paths.clear();
		// Updates the folder's count to the number of images that passed the type filter, which
		// may differ from the count found by scanFolders.
		info.picCount = selectedPaths.size();
		gridSelect.setAdapter(pictureAdapter);
		// Message 1507 is handled at once and 1506 after a 100 ms delay by PictureHandler.
		handler.sendEmptyMessage(1507);
		handler.sendEmptyMessageDelayed(1506, 100);
	}

	/**
	 * Must run before setContentView work in onCreate, because the grid column width and gallery
	 * height read cellWidth, cellHeight and density.
	 */
	private void initState() {
		this.folders = new ArrayList<FolderInfo>();
		this.selectedPaths = new ArrayList<String>();
		this.thumbCache = new HashMap();
		density = getResources().getDimension(R.dimen.dp_1);
		// Fits as many 70-unit columns as the short screen side allows. A 720 px side with a 2 px
		// unit gives 5.14, so 5 columns of 144 px; a 480 px side with a 1.5 px unit gives 4.57, so
		// 4 columns of 120 px.
		columnCount = (int) (AppUtils.getScreenShortSide() / (70.0f * density));
		if (columnCount < 4) {
			columnCount = 4;
		}
		if (columnCount > 5) {
			columnCount = 5;
		}
		cellWidth = AppUtils.getScreenShortSide() / columnCount;
		cellHeight = cellWidth;
		thumbWidth = cellWidth;
		thumbHeight = cellHeight;
		// The placeholder is decoded at cell size so it fills a grid cell; onDestroy recycles it.
		this.placeholderBitmap = BitmapUtils.decodeStreamScaled(getResources().openRawResource(R.drawable.icon), cellWidth, cellHeight);
	}

	private void showFolders() {
		titleView.setText(R.string.loadpic_title);
		pictureLayout.setVisibility(View.GONE);
		folderLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Rebuilds folders from scratch, one entry per bucket, counting images by MIME type. The map
	 * is only a lookup while scanning and is cleared afterwards.
	 */
	private void scanFolders() {
		HashMap map = new HashMap();
		folders.clear();
		resolver = getContentResolver();
		Cursor cursor = null;
		try {
			String[] mimeTypes = { "image/jpeg", "image/png", "image/bmp" };
			cursor = resolver.query(Media.EXTERNAL_CONTENT_URI, new String[] { Media.DATA, Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME }, Media.MIME_TYPE + "=? or "
					+ Media.MIME_TYPE + "=? or " + Media.MIME_TYPE + "=?", mimeTypes, null);

			if (cursor != null && cursor.moveToLast()) {
				String curPath = null;
				String curId = null;
				String curFolderName = null;

				int pathColumn = cursor.getColumnIndex(Media.DATA);
				int bucketIdColumn = cursor.getColumnIndex(Media.BUCKET_ID);
				int bucketNameColumn = cursor.getColumnIndex(Media.BUCKET_DISPLAY_NAME);

				do {
					curPath = cursor.getString(pathColumn);
					curId = cursor.getString(bucketIdColumn);

					// A bucket seen again only increments its count; the first row met for a
					// bucket, the last in cursor order, supplies its logo path and name.
					if (map.containsKey(curId)) {
						FolderInfo folder = (FolderInfo) map.get(curId);
						folder.setPicCount(folder.getPicCount() + 1);
					} else {
						curFolderName = cursor.getString(bucketNameColumn);
						if (AppConstants.folderNames.contains(curFolderName)) {
							// Names listed in AppConstants.folderNames get a leading asterisk.
							curFolderName = "*" + curFolderName;
						}
						FolderInfo info = new FolderInfo(this);
						info.setPicCount(1);
						info.setBucketId(curId);
						info.setLogoSourcePath(curPath);
						info.setFolderName(curFolderName);
						map.put(curId, info);
						folders.add(info);
					}
				} while (cursor.moveToPrevious());
			}
		} catch (Exception e) {
		} finally {
			map.clear();
			closeCursor(cursor);
		}
	}

	public void startScan(int startIndex, int endIndex) {
		// Keeps at most one preload thread running; a new range cancels the previous one first.
		stopScan();
		scanThread = new PreloadRangeThread(this, startIndex, endIndex);
		scanThread.start();
	}

	public void stopScan() {
		// A thread that has already finished is not cancelled and its reference stays until the
		// next startScan replaces it.
		if (scanThread != null && scanThread.isAlive()) {
			scanThread.cancel();
			scanThread = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			// Back leaves the activity from the folder list, but from the picture grid it returns
			// to the folder list.
			if (folderLayout.getVisibility() == View.VISIBLE) {
				finish();
			} else {
				showFolders();
			}
			break;
		case R.id.button_reset:
			galleryAdapter.clear();
			// The label shows 7 minus the number of chosen pictures, so after clearing it shows 7.
			showSelectedCount(7 - galleryAdapter.getCount());
			return;
		case R.id.button_preview:
			int len = galleryAdapter.getCount();

			// Preview does nothing until at least one picture is chosen.
			if (len > 0) {
				System.gc();

				Intent intent = new Intent(this, PuzzleActivity.class);
				intent.putExtra("image_paths", galleryAdapter.paths);
				startActivity(intent);
				// Drops pending handler messages so queued loading work does not run after leaving
				// this screen.
				handler.removeCallbacksAndMessages(null);

				Map map = new HashMap();
				map.put("PreviewPicCount", String.valueOf(galleryAdapter.getCount()));
				logEvent("LoadPicturePreview", map);
				map.clear();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initState();
		setContentView(R.layout.activity_loadpicture);
		View resetBtn = findViewById(R.id.button_reset);
		View previewBtn = findViewById(R.id.button_preview);
		View backBtn = findViewById(R.id.button_back);
		resetBtn.setOnClickListener(this);
		previewBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		resetBtn.setOnTouchListener(this);
		previewBtn.setOnTouchListener(this);
		backBtn.setOnTouchListener(this);
		folderLayout = ((LinearLayout) findViewById(R.id.layout_folder));
		pictureLayout = ((LinearLayout) findViewById(R.id.layout_picture));
		pictureLayout.setVisibility(View.GONE);
		folderLayout.setVisibility(View.VISIBLE);
		this.inflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		viewAnimator = ViewAnimator.getInstance(getApplication());
		// PictureHandler receives the numbered messages sent from loadFolderPictures and onResume.
		this.handler = new PictureHandler(this);
		this.titleView = ((TextView) findViewById(R.id.textview_title));
		folderList = ((ListView) findViewById(R.id.listview_folder));
		gridSelect = ((GridView) findViewById(R.id.gridview_select));
		selectedGallery = ((Gallery) findViewById(R.id.gallery_selected));

		gridSelect.setColumnWidth(cellWidth);

		ViewGroup.LayoutParams params = selectedGallery.getLayoutParams();
		if (params != null) {
			// Two units taller than a cell, leaving room around the thumbnails.
			params.height = cellHeight + (int) (density * 2);
			selectedGallery.setLayoutParams(params);
		}
		selectedGallery.setSpacing((int) density);

		// One listener serves both the folder list and the picture grid.
		PictureItemClickListener clickListener = new PictureItemClickListener(this);
		folderAdapter = new FolderListAdapter(this);
		pictureAdapter = new PictureGridAdapter(this);
		galleryAdapter = new SelectedPictureAdapter(this);

		folderList.setAdapter(folderAdapter);
		gridSelect.setAdapter(pictureAdapter);
		selectedGallery.setAdapter(galleryAdapter);

		folderList.setOnScrollListener(new PictureLoadScrollListener(this));
		gridSelect.setOnScrollListener(new PictureScrollListener(this));

		folderList.setOnItemClickListener(clickListener);
		gridSelect.setOnItemClickListener(clickListener);
		// Nothing is chosen yet, so the label starts at 7.
		showSelectedCount(7);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menuHelper = new MenuPopup(this);
		menuHelper.onCreateMenu(menu);
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public void onDestroy() {
		if (pictureLoader != null) {
			pictureLoader.cancel();
			pictureLoader = null;
		}
		this.pictureAdapter = null;
		BitmapUtils.recycleBitmap(placeholderBitmap);
		folders.clear();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while the picture grid is visible returns to the folder list instead of passing the
		// key to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (pictureLayout.getVisibility() == View.VISIBLE)) {
			showFolders();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Depends on menuHelper, which is only created in onCreateOptionsMenu.
		return menuHelper.togglePopup(featureId, menu, findViewById(R.id.layout_root));
	}

	@Override
	public void onPause() {
		super.onPause();
		// Background scanning and loading stop while the activity is not in the foreground.
		stopScan();
		if (this.pictureLoader != null) {
			this.pictureLoader.pause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		handleResume();

		// Folders are rescanned on every resume, so images added or removed while away are picked
		// up.
		scanFolders();

		Collections.sort(folders);
		handler.sendEmptyMessage(1501);

		if (folderLayout.getVisibility() == View.VISIBLE) {
			// Preloads folder entries 0 to 10 for the first screen of the list.
			startScan(0, 10);
		} else {
			loadFolderPictures(savedFolderIndex);
			// Chosen pictures whose files disappeared while away are removed before the count is
			// redrawn.
			galleryAdapter.removeMissing();
			pictureAdapter.notifyDataSetChanged();
			galleryAdapter.notifyDataSetChanged();
			showSelectedCount(7 - galleryAdapter.getCount());
			// With nothing chosen, the folder list is shown instead of the picture grid.
			if (galleryAdapter.getCount() == 0) {
				folderLayout.setVisibility(View.VISIBLE);
				pictureLayout.setVisibility(View.GONE);
			}
			handler.sendEmptyMessage(1507);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			switch (v.getId()) {
			case R.id.button_preview:
			case R.id.button_reset:
			case R.id.button_back:
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			switch (v.getId()) {
			}
		}
		// Returning false leaves the touch unconsumed, so onClick still runs for these buttons.
		return false;
	}
}
