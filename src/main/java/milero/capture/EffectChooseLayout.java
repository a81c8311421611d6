/*
 * Shows a floating chooser for camera effect presets. In the 0 and 180 degree orientations it is a
 * horizontal strip (a single-row GridView inside a scrolling container); in 90 and 270 it is a
 * vertical ListView. createView sizes the cells from the screen width and builds both lists over
 * one shared EffectAdapter. The adapter reads this object's sizes, selection, mirroring and
 * visible range to draw each item. Orientation callbacks pick the layout and flip mirrored, which
 * reverses the preset order. Scroll touches and EffectScrollHandler messages keep firstVisible and
 * visibleCount current, so only visible thumbnails are decoded. Choosing an item stores the preset
 * id in shared preferences and applies it to the camera.
 */
package milero.capture;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;

import java.io.IOException;
import java.io.InputStream;

import com.garnobex.EffectPresets;
import com.util.BitmapUtils;
import com.util.ImageSize;
import com.util.Logger;
import com.util.OrientationManager;
import com.util.SharedPrefsUtil;

import milero.activity.CaptureActivity;
import milero.hd.R;

/**
 * 滤镜选择浮动界面
 */
public class EffectChooseLayout extends OnScreenFrame {
	private FrameLayout rootLayout;
	/**
	 * selectedEffect is a preset id, while selectedPosition is the displayed index in the current
	 * mirrored or unmirrored order.
	 */
	int selectedEffect;
	int selectedPosition;

	/**
	 * Set in initSizes; itemWidth and itemHeight already include itemPadding on both sides.
	 */
	int itemWidth, itemHeight;
	int itemGap;
	int itemPadding;
	float textSize;

	protected boolean detached;

	/**
	 * True at 180 and 270 degrees, where the displayed order of presets is reversed.
	 */
	protected boolean mirrored;

	private GridView galleryGrid;
	ListView galleryList;

	// 横向画廊出现的动画
	private static Animation slideInDelayed;
	// 横向画廊消失的动画
	private static Animation slideOut;

	// 整个界面显示时的动画
	private static Animation slideIn;
	// 纵向列表出现的动画
	private static Animation slideInBottomDelayed;
	// 纵向列表消失的动画
	private static Animation slideOutBottom;
	private LayoutInflater inflater;

	private EffectItemClickListener itemClickListener;
	EffectAdapter effectAdapter;
	CaptureActivity captureActivity;
	View landscapeContainer;
	int scrollX;
	int orientation;
	private int maxThumbWidth = 109;
	private int maxThumbHeight = 111;
	/**
	 * Message 1 scrolls the strip to the selection; message 2 polls the scroll position until it
	 * stops changing.
	 */
	Handler scrollHandler = new EffectScrollHandler(
			EffectChooseLayout.this);

	/**
	 * Decodes an asset scaled to the cell interior, which is the cell size minus padding on both
	 * sides. If that width exceeds maxThumbWidth, both dimensions snap to the max size; for
	 * example, a 226 px cell with 5 px padding gives 216, which is capped to the max. Returns null
	 * if the asset cannot be opened.
	 */
	Bitmap loadScaledBitmap(String filename) {
		InputStream is;
		Bitmap bitmap = null;
		try {
			int effectThumbWidth = 0;
			int effectThumbHeight = 0;
			is = captureActivity.getAssets().open(filename);
			effectThumbWidth = itemWidth - itemPadding * 2;
			effectThumbHeight = itemHeight - itemPadding * 2;
			if (effectThumbWidth > maxThumbWidth) {
				effectThumbWidth = maxThumbWidth;
				effectThumbHeight = maxThumbHeight;
			}
			bitmap = BitmapUtils.decodeStreamScaled(is, effectThumbWidth,
					effectThumbHeight);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public EffectChooseLayout(Activity activity, ViewGroup parent,
			View indicatorView, int id) {
		super(activity, parent, indicatorView, id);
		Logger.verbose("EffectChooseLayout", "Create Effect Layout");
	}

	/**
	 * Example: a 1080x1920 screen gives a short side of 1080, which is at least 480, so 4 items.
	 * itemWidth is 1080*200/1000 = 216. With a 109x111 reference image, itemHeight is 219,
	 * textSize is about 35.7, padding is 5 and gap is 43. The final cell is 226x229.
	 */
	private void initSizes(Context context) {
		itemWidth = maxThumbWidth;
		itemHeight = maxThumbHeight;
		itemPadding = itemWidth / 40;
		textSize = 18;
		DisplayMetrics metrics = new DisplayMetrics();
		int screenWidth;
		int screenHeight = 0;
		WindowManager windowService = ((CaptureActivity) context)
				.getWindowManager();
		Display defaultDisplay = windowService.getDefaultDisplay();
		defaultDisplay.getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		screenWidth = Math.min(screenWidth, screenHeight);

		int itemCountOnScreen = 3;

		// The asset's pixel size becomes the aspect ratio and text scale reference; if it cannot
		// be read, the 109x111 defaults stay.
		try (InputStream sizeStream = context.getAssets().open("effect/none.png")) {
			ImageSize imageSize = BitmapUtils.readStreamSize(sizeStream);
			if (imageSize != null) {
				maxThumbWidth = imageSize.width;
				maxThumbHeight = imageSize.height;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		orientation = OrientationManager.getInstance().getRotation();
		// Folds the rotation to 0 or 90 for right-angle values; -90 becomes 270 % 180 = 90.
		orientation = ((orientation + 360)) % 180;
		if (screenWidth < 480) {
			itemCountOnScreen = 3;
		} else {
			itemCountOnScreen = 4;
		}
		// Equivalent to 80% of the short screen side split among itemCountOnScreen cells.
		itemWidth = screenWidth * 200 / (itemCountOnScreen * 250);
		itemHeight = itemWidth * maxThumbHeight / maxThumbWidth;
		textSize = itemWidth * 18.0F / maxThumbWidth;
		itemPadding = itemWidth / 40;
		itemGap = itemWidth / 5;
		// Padding is at least 1 px and is added after the text size is derived from the unpadded
		// width.
		itemPadding = Math.max(itemPadding, 1);
		itemWidth += itemPadding * 2;
		itemHeight += itemPadding * 2;
	}

	/**
	 * Decodes an asset at full size; returns null if it cannot be opened.
	 */
	Bitmap loadBitmap(String filename) {
		InputStream is;
		Bitmap bitmap = null;
		try {
			is = captureActivity.getAssets().open(filename);
			bitmap = BitmapUtils.decodeStream(is, null);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * An argument of -1 picks a random preset and moves selectedPosition to it; any other value is
	 * used directly as a preset id. The id is stored, applied to the camera controller and
	 * recorded.
	 */
	final void selectEffect(int type) {
		int effectId;
		if (type == -1) {
			effectId = EffectPresets.randomPresetId();
			selectedPosition = EffectPresets.indexOfPreset(effectId, mirrored);
		} else {
			effectId = type;
		}

		SharedPrefsUtil.putInt("effect_type_id", effectId);
		captureActivity.getCameraController().setEffect(effectId);
		selectedEffect = effectId;
	}

	private void attachScrollListener() {
		landscapeContainer.setOnTouchListener(new EffectScrollTouchListener(
				EffectChooseLayout.this));
	}

	/**
	 * Example: container 1080, cell 226 and gap 43 give (1080+43)/269+2 = 6 visible items; scrollX
	 * 600 gives first = 2. The +2 covers cells partly in view at both edges. The adapter is
	 * refreshed only when either value changes.
	 */
	final void updateVisibleRange() {
		scrollX = landscapeContainer.getScrollX();
		int containerWidth = landscapeContainer.getWidth();
		if (containerWidth == 0) {
			// Before the container is laid out its width is 0, so the parent width captured at
			// creation or show is used instead.
			containerWidth = parentWidth;
		}
		int count = (containerWidth + itemGap) / (itemWidth + itemGap) + 2;
		int first = scrollX / (itemWidth + itemGap);
		if (visibleCount != count || firstVisible != first) {
			visibleCount = count;
			firstVisible = first;
			effectAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Starts large so every item may load a thumbnail until the first range is computed.
	 */
	int visibleCount = 100;
	int firstVisible = 0;

	@Override
	public ViewGroup createView(Activity activity) {
		// The sizes must exist before the adapter is built, because its constructor and the layout
		// params read textSize and the item dimensions. captureActivity is likewise needed by the
		// adapter and by loadBitmap.
		this.parentWidth = parent.getWidth();
		this.parentHeight = parent.getHeight();
		initSizes(activity);
		captureActivity = (CaptureActivity) activity;
		itemClickListener = new EffectItemClickListener(
				EffectChooseLayout.this);
		inflater = (LayoutInflater) captureActivity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		rootLayout = (FrameLayout) inflater.inflate(R.layout.effect_gallery,
				null, false);
		landscapeContainer = rootLayout.findViewById(R.id.effect_landscape);
		galleryGrid = (GridView) rootLayout.findViewById(R.id.effect_gallery);
		galleryGrid.setSelector(new ColorDrawable(0));
		// One column per preset keeps the grid in a single row, and its width is set to fit every
		// cell plus gap.
		galleryGrid.setNumColumns(EffectPresets.getPresetCount());
		ViewGroup.LayoutParams params = galleryGrid.getLayoutParams();
		if (params != null) {
			params.height = itemHeight;
			params.width = (itemWidth + itemGap)
					* EffectPresets.getPresetCount();
			galleryGrid.setLayoutParams(params);
		}
		effectAdapter = new EffectAdapter(EffectChooseLayout.this);
		galleryGrid.setAdapter(effectAdapter);
		galleryGrid.setVisibility(View.VISIBLE);
		galleryGrid
				.setOnTouchListener(new EffectGalleryTouchListener(
						EffectChooseLayout.this));

		slideInDelayed = AnimationUtils.loadAnimation(
				captureActivity.getApplicationContext(),
				R.anim.push_left_in_delay);
		slideOut = AnimationUtils.loadAnimation(
				captureActivity.getApplicationContext(), R.anim.push_right_out);
		slideInBottomDelayed = AnimationUtils.loadAnimation(
				captureActivity.getApplicationContext(),
				R.anim.push_bottom_in_delay);
		slideOutBottom = AnimationUtils.loadAnimation(
				captureActivity.getApplicationContext(),
				R.anim.push_bottom_out);
		// At 90 or 270 degrees the whole frame enters from the bottom, otherwise from the left;
		// this replaces the base class's default fade.
		int degrees = OrientationManager.getInstance().getRotation();
		degrees = Math.abs(degrees);
		if (degrees == 90 || degrees == 270) {
			slideIn = AnimationUtils.loadAnimation(
					captureActivity.getApplicationContext(),
					R.anim.push_bottom_in);
		} else {
			slideIn = AnimationUtils.loadAnimation(
					captureActivity.getApplicationContext(),
					R.anim.push_left_in);
		}

		setFadeAnimation(slideIn);
		galleryList = (ListView) rootLayout.findViewById(R.id.effect_listView);
		ViewGroup.LayoutParams listParams = galleryList.getLayoutParams();
		if (listParams != null) {
			listParams.width = itemHeight;
			listParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
			galleryList.setLayoutParams(listParams);
		}
		galleryList.setDividerHeight(itemGap);
		galleryList.setAdapter(effectAdapter);
		// The list starts hidden; the orientation callback from show() decides which of the two
		// layouts becomes visible.
		galleryList.setVisibility(View.GONE);
		galleryGrid.setOnItemClickListener(itemClickListener);
		galleryList.setOnItemClickListener(itemClickListener);

		attachScrollListener();

		return rootLayout;
	}

	@Override
	public void onAttached() {
		// Restores the stored preset id (77 when none is stored) and maps it to a displayed
		// position for both lists.
		selectedEffect = SharedPrefsUtil.getInt("effect_type_id", 77);
		selectedPosition = EffectPresets.indexOfPreset(selectedEffect, mirrored);
		galleryGrid.setSelection(selectedPosition);
		galleryList.setSelection(selectedPosition);
	}

	@Override
	public void onOrientationChanged(int delta, int value, long duration) {
		// Normalizes into 0..359 for inputs of -360 or more; angles other than the four right
		// angles leave the layout unchanged.
		orientation = ((value + 360)) % 360;
		switch (orientation) {
		case 0:
		case 180:
			showLandscapeView(orientation);
			break;
		case 90:
		case 270:
			showPortraitView(orientation);
			break;
		}
	}

	@Override
	public void show() {
		super.show();
		detached = false;
	}

	/**
	 * Show view in landscape layout
	 */
	protected void showLandscapeView(int orientation) {
		FrameLayout.LayoutParams rotLayParams = (FrameLayout.LayoutParams) landscapeContainer
				.getLayoutParams();
		// At 0 the strip sits at the bottom in normal order; at 180 it moves to the top with the
		// order reversed.
		if (orientation == 0) {
			rotLayParams.gravity = Gravity.CENTER
					| Gravity.BOTTOM;
			mirrored = false;
		} else {
			rotLayParams.gravity = Gravity.CENTER
					| Gravity.TOP;
			mirrored = true;
		}
		landscapeContainer.setLayoutParams(rotLayParams);
		// Recomputed because the mirroring may have just flipped.
		selectedPosition = EffectPresets.indexOfPreset(selectedEffect, mirrored);
		galleryList.startAnimation(slideOutBottom);
		galleryList.setVisibility(View.GONE);
		landscapeContainer.startAnimation(slideInDelayed);
		landscapeContainer.setVisibility(View.VISIBLE);
		// After 100 ms, message 1 scrolls the strip to the selection; the refresh and range update
		// below run at once with the current scroll.
		scrollHandler.sendEmptyMessageDelayed(1, 100);
		effectAdapter.notifyDataSetChanged();
		updateVisibleRange();
	}

	/**
	 * 释放所有资源，并移除界面
	 */
	public void hide() {
		detached = true;
		// The adapters and click listeners are detached before releaseResources recycles the
		// bitmaps, so neither list asks for views holding recycled bitmaps.
		galleryGrid.setAdapter(null);
		galleryList.setAdapter(null);
		galleryGrid.setOnItemClickListener(null);
		galleryList.setOnItemClickListener(null);
		effectAdapter.releaseResources();
		super.hide();
	}

	/**
	 * Show view in portrait layout
	 */
	protected void showPortraitView(int orientation) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) galleryList
				.getLayoutParams();
		if (orientation == 90) {
			params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			mirrored = false;
		} else {
			params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			mirrored = true;
		}
		galleryList.setLayoutParams(params);
		selectedPosition = EffectPresets.indexOfPreset(selectedEffect, mirrored);
		// The vertical list treats every row as visible, so each row gets its thumbnail.
		visibleCount = effectAdapter.getCount();
		firstVisible = 0;
		landscapeContainer.startAnimation(slideOut);
		landscapeContainer.setVisibility(View.GONE);
		galleryList.startAnimation(slideInBottomDelayed);
		galleryList.setVisibility(View.VISIBLE);

		// Centers the selection; for example, a 1920 px parent with 229 px rows and a 43 px gap
		// holds 7 rows, so selection 10 scrolls to row 7.
		int itemsOnScreen = parentHeight / (itemHeight + itemGap);
		galleryList.setAdapter(effectAdapter);
		galleryList.setSelection(selectedPosition - itemsOnScreen / 2);
		effectAdapter.notifyDataSetChanged();
	}
}
