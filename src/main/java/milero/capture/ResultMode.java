/*
 * Review screen for a just-captured ImageItem. The temp image is fitted and centred over the
 * parent, and a frame of four icon buttons sits along the edge that matches the device rotation.
 * Holding a finger on the image swaps in the output image after 200 ms, and releasing swaps back
 * after 200 ms, using ResultHandler messages 0 and 1. Icon clicks, plain taps on the image and the
 * back key all report an index into iconIds to the ModeSelectListener. createView loads every
 * bitmap and hide recycles them. While the screen is shown, the control bar is disabled.
 */
package milero.capture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import java.io.InputStream;

import com.camera.ImageItem;
import com.ui.RotatableBitmapTextView;
import com.util.BitmapUtils;
import com.util.FileUtils;
import com.util.ImageSize;
import com.util.Logger;
import com.util.OrientationManager;

import milero.activity.CaptureActivity;
import milero.hd.R;

/**
 * @brief 新拍摄结果模式
 *
 */
public class ResultMode extends OnScreenFrame implements View.OnClickListener, View.OnTouchListener {

	/**
	 * The position in this array is the index passed to onModeSelected. Index 0 is also reported
	 * for back and for a tap on the image itself.
	 */
	final private static int[] iconIds =
		{
			R.drawable.gallery_captrue_portrait,	// 返回
			R.drawable.gallery_delete_portrait,		// 删除
			R.drawable.gallery_frame_portrait,		// 边框
			R.drawable.gallery_share_portrait,		// 分享
		};

	/**
	 * Reference proportions of the frame bar: height = width * 73 / 433.
	 */
	private static int refWidth = 433;
	private static int refHeight = 73;

	/**
	 * Rotation the layout was last built for, in degrees (0, 90, 180 or 270). layoutForRotation
	 * only reruns when this changes.
	 */
	private int orientation;
	private CaptureControlBar controlBar;

	private ModeSelectListener modeListener;

	/* Layout */
	private Bitmap bitmaps[];
	/**
	 * Parallel to iconViews: entry i is the on-screen rectangle of icon i.
	 */
	private Rect[] iconRects;
	private RotatableBitmapTextView iconViews[];

	private RotatableBitmapTextView frameView;

	private RotatableBitmapTextView highlightView;
	private RotatableBitmapTextView baseView;
	private Bitmap frameBitmap;
	private Bitmap highlightBitmap;

	private Rect backRect;
	/**
	 * Scratch rectangle reused for the highlight on each icon press.
	 */
	private Rect touchRect;

	/* Data */
	ImageItem currentItem;

	/**
	 * Owned here. It is recycled before each new decode and again in hide.
	 */
	private Bitmap previewBitmap;
	private Handler handler;
	/**
	 * True while the output image is displayed. onClick ignores clicks in that state, so lifting a
	 * finger after a long hold does not also select a mode.
	 */
	boolean originalShown;
	/**
	 * Set by hide and cleared by show. The handler, onClick and onTouch all check it.
	 */
	boolean paused;

	private CaptureActivity captureActivity;

	public ResultMode(Activity activity, ViewGroup container, View parentView) {
		super(activity, container, parentView);
	}

	/**
	 * Scales about the centre and truncates to int. For example, (10,10,30,20) scaled by 3 has
	 * centre (20,15) and size 60x30, giving (-10,0,50,30).
	 */
	private void scaleRect(Rect rect, float scaleX, float scaleY) {
		float cx = rect.exactCenterX();
		float cy = rect.exactCenterY();

		float width = rect.width() * scaleX;
		float height = rect.height() * scaleY;

		rect.set((int) (cx - width / 2),
				(int) (cy - height / 2),
				(int) (cx + width / 2),
				(int) (cy + height / 2));
	}

	/**
	 * A view without layout params is left untouched. Params of any type other than
	 * FrameLayout.LayoutParams would make the cast throw.
	 */
	private void applyLayout(View view, Rect rect) {
		LayoutParams params = (LayoutParams) view.getLayoutParams();
		if (params != null) {
			params.width = rect.width();
			params.height = rect.height();
			params.leftMargin = rect.left;
			params.topMargin = rect.top;
			params.gravity = Gravity.TOP | Gravity.LEFT;
			view.setLayoutParams(params);
		}
	}

	/**
	 * Fits the image inside the parent, keeping its aspect ratio, and centres it through baseView
	 * padding. If the file size cannot be read, nothing changes. For example, with a 1080x1920
	 * parent and a 4000x3000 image at rotation 90, the image is treated as 3000x4000. It fills the
	 * full width, height is 4000 * 1080 / 3000 = 1440, and the vertical padding is (1920 - 1440) /
	 * 2 = 240.
	 */
	void showImage(String imagePath, int rotation) {
		ImageSize size = BitmapUtils.readFileSize(imagePath);
		if (size != null) {
			int parentWidth = this.parentWidth, parentHeight = this.parentHeight;
			// If the stored parent size is unset, the parent view's current measured size is used
			// instead.
			if (parentWidth <= 0 || parentHeight <= 0) {
				parentWidth = parent.getWidth();
				parentHeight = parent.getHeight();
			}

			int imageWidth, imageHeight;
			// Any rotation other than 0 or 180 is treated as a quarter turn, so width and height
			// are swapped.
			if (rotation == 0 || rotation == 180) {
				imageWidth = size.width;
				imageHeight = size.height;
			} else {
				imageWidth = size.height;
				imageHeight = size.width;
			}

			int width, height;
			// 调整显示大小
			if (imageWidth * parentHeight < imageHeight * parentWidth) {
				width = imageWidth * parentHeight / imageHeight;
				height = parentHeight;
			} else {
				width = parentWidth;
				height = imageHeight * parentWidth / imageWidth;
			}

			int paddingHorizontal = (parentWidth - width) / 2;
			int paddingVertical = (parentHeight - height) / 2;

			// The previous preview is recycled before the new one is decoded. The displayed pixel
			// count is passed as the decode limit.
			BitmapUtils.recycleBitmap(previewBitmap);
			previewBitmap = BitmapUtils.decodeFileWithMaxPixels(imagePath, width * height, Bitmap.Config.ARGB_8888);

			baseView.setMiddleBitmap(previewBitmap);
			baseView.setImageRotation(rotation);
			baseView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
		}
	}

	/**
	 * Returns null if opening or decoding throws. It needs captureActivity, which createView
	 * assigns before the first call.
	 */
	private Bitmap loadResource(int resId) {
		Bitmap bitmap = null;
		InputStream inputStream;
		try {
			inputStream = captureActivity.getResources().openRawResource(resId);
			bitmap = BitmapUtils.decodeStream(inputStream, null);
			inputStream.close();
		} catch (Exception e) {
		}
		return bitmap;
	}

	/**
	 * The bar is 3/4 of the parent's shorter side long, its thickness follows the reference ratio,
	 * and it is inset by size/12 from its edge. For example, with a 1080x1920 parent at rotation
	 * 0: width is 810, height is 136 and pad is 90, so backRect is (135,1694,945,1830). Each cell
	 * is 202 wide, each icon is 101 square, and icon 0 lands at (185,1711,286,1812).
	 */
	private void layoutForRotation(int rotation) {
		int parentWidth = this.parentWidth, parentHeight = this.parentHeight;

		// Falls back to the view's size when either stored dimension is zero.
		if (parentWidth * parentHeight == 0) {
			parentWidth = parent.getWidth();
			parentHeight = parent.getHeight();
		}

		int size = Math.min(parentWidth, parentHeight);
		int width = size * 3 / 4;
		int height = refHeight * width / refWidth;
		int pad = size / 12;

		// A value other than 0, 90, 180 or 270 leaves the previous rectangles as they were, and
		// only the view rotations below are updated.
		switch (rotation) {
		case 0: {
			int w, h;
			backRect.left = 0;
			backRect.top = 0;
			backRect.right = width;
			backRect.bottom = height;

			backRect.offset(
					(parentWidth - width) / 2,
					parentHeight - pad - height);

			w = backRect.width() / 4;
			h = backRect.height();

			final int isz = w / 2;

			for (int i = 0; i < iconIds.length; ++i) {
				iconRects[i].left = (w - isz) / 2;
				iconRects[i].right = (w + isz) / 2;
				iconRects[i].top = (h - isz) / 2;
				iconRects[i].bottom = (h + isz) / 2;
				iconRects[i].offset(backRect.left + i * w, backRect.top);
			}
			break;
		}
		// The bar stands vertically, inset from the left edge, with icons stacked top to bottom in
		// index order.
		case 90: {
			int w, h;
			backRect.left = 0;
			backRect.top = 0;
			backRect.right = height;
			backRect.bottom = width;
			backRect.offset(pad, (parentHeight - width) / 2);

			w = backRect.width();
			h = backRect.height() / 4;

			int isz = h / 2;

			for (int i = 0; i < iconIds.length; ++i) {
				iconRects[i].left = (w - isz) / 2;
				iconRects[i].right = (w + isz) / 2;
				iconRects[i].top = (h - isz) / 2;
				iconRects[i].bottom = (h + isz) / 2;
				iconRects[i].offset(backRect.left, backRect.top + i * h);
			}
			break;
		}
		// The bar sits inset from the top, and the icons are placed in reverse order, so index 0
		// ends up in the rightmost cell.
		case 180: {
			int w, h;
			backRect.left = 0;
			backRect.top = 0;
			backRect.right = width;
			backRect.bottom = height;
			backRect.offset((parentWidth - width) / 2, pad);

			w = backRect.width() / 4;
			h = backRect.height();

			int isz = w / 2;

			for (int i = 0, j = iconIds.length - 1; i < iconIds.length; ++i, --j) {
				iconRects[i].left = (w - isz) / 2;
				iconRects[i].right = (w + isz) / 2;
				iconRects[i].top = (h - isz) / 2;
				iconRects[i].bottom = (h + isz) / 2;
				iconRects[i].offset(j * w + backRect.left, backRect.top);
			}
			break;
		}
		// The bar stands inset from the right edge, with icons reversed so that index 0 is at the
		// bottom.
		case 270: {
			int w, h;
			backRect.left = 0;
			backRect.top = 0;
			backRect.right = height;
			backRect.bottom = width;
			backRect.offset(
					parentWidth - pad - height,
					(parentHeight - width) / 2);

			w = backRect.width();
			h = backRect.height() / 4;

			int isz = h / 2;

			for (int i = 0, j = iconIds.length - 1; i < iconIds.length; ++i, --j) {
				iconRects[i].left = (w - isz) / 2;
				iconRects[i].right = (w + isz) / 2;
				iconRects[i].top = (h - isz) / 2;
				iconRects[i].bottom = (h + isz) / 2;
				iconRects[i].offset(backRect.left, j * h + backRect.top);
			}
			break;
		}
		default:
			break;
		}

		// The frame and icons receive both the new rotation and new bounds. The highlight gets
		// only the rotation, because its bounds are set when an icon is pressed.
		frameView.setImageRotation(rotation);
		applyLayout(frameView, backRect);

		Logger.verbose("AbstractOnScreenLayout", String.format("backRect = (%d, %d, %d, %d)",
				backRect.left, backRect.top, backRect.right, backRect.bottom));

		for (int i = 0; i < iconIds.length; ++i) {
			iconViews[i].setImageRotation(rotation);
			applyLayout(iconViews[i], iconRects[i]);
		}

		highlightView.setImageRotation(rotation);
	}

	private void createHandler() {
		// Handler() binds to the looper of the thread running createView, so the delayed swaps run
		// on that thread.
		handler = new ResultHandler(this);
	}

	/**
	 * Views are added in z-order: the image, then the frame, then the icons, with the highlight on
	 * top. captureActivity must be assigned before any loadResource call, and layoutForRotation
	 * runs last because it needs every rectangle and view to exist.
	 */
	@Override
	public ViewGroup createView(Activity activity) {
		createHandler();
		// The cast throws unless the activity is a CaptureActivity.
		captureActivity = (CaptureActivity) activity;
		controlBar = captureActivity.getControlPanel();

		/* Layout */
		bitmaps = new Bitmap[iconIds.length];
		iconRects = new Rect[iconIds.length];
		for (int i = 0; i < iconIds.length; ++i) {
			iconRects[i] = new Rect();
		}
		iconViews = new RotatableBitmapTextView[iconIds.length];

		backRect = new Rect();
		touchRect = new Rect();

		FrameLayout layout = new FrameLayout(activity);
		layout.setBackgroundResource(R.drawable.black_bg);

		baseView = new RotatableBitmapTextView(activity);
		layout.addView(baseView);
		LayoutParams params = (LayoutParams) baseView.getLayoutParams();
		if (params != null) {
			// The image view fills the layout. showImage then centres the bitmap by setting
			// padding.
			params.width = LayoutParams.FILL_PARENT;
			params.height = LayoutParams.FILL_PARENT;
			baseView.setLayoutParams(params);
		}

		frameView = new RotatableBitmapTextView(activity);
		layout.addView(frameView);

		for (int i = 0; i < iconIds.length; ++i) {
			iconViews[i] = new RotatableBitmapTextView(activity);
			layout.addView(iconViews[i]);
		}

		highlightView = new RotatableBitmapTextView(activity);
		layout.addView(highlightView);
		// Hidden until an icon is pressed.
		highlightView.setVisibility(View.GONE);

		baseView.setOnTouchListener(this);
		baseView.setOnClickListener(this);

		for (int i = 0; i < iconIds.length; ++i) {
			iconViews[i].setOnClickListener(this);
			iconViews[i].setOnTouchListener(this);
		}

		for (int i = 0; i < iconIds.length; ++i) {
			if (bitmaps[i] == null || bitmaps[i].isRecycled()) {
				bitmaps[i] = loadResource(iconIds[i]);
			}
			iconViews[i].setMiddleBitmap(bitmaps[i]);
		}

		if (frameBitmap == null || frameBitmap.isRecycled()) {
			frameBitmap = loadResource(R.drawable.frame_preview_tool);
			frameView.setUnderlayBitmap(frameBitmap);
		}

		if (highlightBitmap == null || highlightBitmap.isRecycled()) {
			highlightBitmap = loadResource(R.drawable.highlight);
			highlightView.setUnderlayBitmap(highlightBitmap);
		}

		orientation = OrientationManager.getInstance().getRotation();
		layoutForRotation(orientation);

		return layout;
	}

	@Override
	public void onAttached() {
		// Reinstalls the image-view listeners that hide removes.
		baseView.setOnTouchListener(this);
		baseView.setOnClickListener(this);
	}

	@Override
	public void onOrientationChanged(int origin, int degree, long interval) {
		// Maps negated angles into the range 0 to 359. For example, -90 becomes 270 and 90 stays
		// 90.
		degree = (degree + 360) % 360;

		// Rebuilding is skipped when the rotation has not changed.
		if (degree != orientation) {
			orientation = degree;
			layoutForRotation(orientation);
		}
	}

	public void showItem(ImageItem item) {
		if (item != null) {
			currentItem = item;
			// sensorOrientation is used as a rotation in degrees. 90 becomes 270, and 0 stays 0.
			int rotation = (360 - item.sensorOrientation) % 360;
			// The temp image is shown first. A press-and-hold on the image swaps in the output
			// image.
			showImage(item.getTempPath(), rotation);
		}
	}

	public void setModeListener(ModeSelectListener listener) {
		modeListener = listener;
	}

	/**
	 * Always consumes the back key, and reports index 0 just as the first icon would.
	 */
	@Override
	public boolean consumesBack() {
		if (modeListener != null) {
			modeListener.onModeSelected(0, this);
		}
		return true;// consume the back
	}

	@Override
	public void show() {
		super.show();
		// Clearing paused lets queued swaps, clicks and touches take effect again.
		paused = false;

		controlBar.setAllEnabled(false);
	}

	@Override
	public void hide() {
		// paused is set and queued swaps are removed first, so nothing decodes into views that are
		// being torn down.
		paused = true;

		controlBar.setAllEnabled(true);

		handler.removeMessages(0);
		handler.removeMessages(1);

		// cancel event
		baseView.setOnTouchListener(null);
		baseView.setOnClickListener(null);

		// recyle images and set null
		for (int i = 0; i < iconIds.length; ++i) {
			// Bitmaps are detached from every view before recycling, so no view is left drawing a
			// recycled bitmap.
			iconViews[i].setMiddleBitmap(null);
		}

		frameView.setUnderlayBitmap(null);
		highlightView.setUnderlayBitmap(null);
		baseView.setMiddleBitmap(null);

		for (int i = 0; i < iconIds.length; ++i) {
			BitmapUtils.recycleBitmap(bitmaps[i]);
			bitmaps[i] = null;
		}

		BitmapUtils.recycleBitmap(frameBitmap);
		BitmapUtils.recycleBitmap(highlightBitmap);
		BitmapUtils.recycleBitmap(previewBitmap);

		// Nulling them lets the null checks in createView and in recycling see that they are gone.
		frameBitmap = highlightBitmap = previewBitmap = null;

		// The content is detached only after all cleanup is done.
		super.hide();
	}

	/**
	 * A click on the image view, or on any view that is not an icon, resolves to index 0. For
	 * example, a tap shorter than 200 ms on the image selects index 0.
	 */
	@Override
	public void onClick(View v) {
		if (paused || originalShown) {
			return;
		}

		// Cancels any pending swap so that the image cannot change after a mode has been chosen.
		handler.removeMessages(1);
		handler.removeMessages(0);

		int index = 0;
		for (int i = 0; i < iconIds.length; ++i) {
			if (iconViews[i] == v) {
				index = i;
				break;
			}
		}

		if (modeListener != null) {
			modeListener.onModeSelected(index, this);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Always returns false, so the view's own touch handling still runs and clicks are still
		// dispatched to onClick.
		if (paused) {
			return false;
		}

		if (v == baseView) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				handler.removeMessages(1);
				// A hold of 200 ms shows the output image. A release within 200 ms removes message
				// 0 before it is handled. Both branches need a non-null currentItem, so showItem
				// must come before any touch.
				if (FileUtils.fileExists(currentItem.getOutputPath())) {
					handler.sendEmptyMessageDelayed(0, 200);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				handler.removeMessages(0);
				if (FileUtils.fileExists(currentItem.getTempPath())) {
					handler.sendEmptyMessageDelayed(1, 200);
				}
				break;
			}
		} else {
			// pressed state
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				for (int i = 0; i < iconIds.length; ++i) {
					if (iconViews[i] == v) {
						touchRect.set(iconRects[i]);
						// The highlight covers the pressed icon's rectangle enlarged 3 times about
						// its centre.
						scaleRect(touchRect, 3, 3);
						applyLayout(highlightView, touchRect);
						highlightView.setVisibility(View.VISIBLE);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				highlightView.setVisibility(View.GONE);
				break;
			}
		}
		return false;
	}
}
