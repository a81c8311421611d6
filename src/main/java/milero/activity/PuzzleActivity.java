/*
 * Builds a picture collage: the image paths from the "image_paths" intent extra are placed into
 * the cells of a decorative frame or of a grid layout, then saved or shared. onCreate picks a
 * random frame and grid and builds the PuzzleView and TouchOverlayView. Later work runs through
 * numbered messages posted to a PuzzleHandler: refreshFrame decodes the frame bitmap, and
 * updateImage sizes the ImageView to it. When autoAdvance is set, updateImage also lays out the
 * puzzle view, then either shows the finished frameBitmaps or shows quick previews and starts a
 * PuzzleImageThread. imagePaths, frameBitmaps and cachedBitmaps are parallel per-image lists.
 * threadId marks the running render or save thread, and canShare decides whether save and share
 * first render again or act on the saved imagePath.
 */
package milero.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ui.PuzzleView;
import com.ui.TouchOverlayView;
import com.util.AppUtils;
import com.util.BitmapUtils;
import com.util.FileUtils;
import com.util.ImageSize;
import com.util.Logger;
import com.util.MenuPopup;
import com.util.Pair;
import com.util.SharedPrefsUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import milero.frame.CellLayout;
import milero.frame.FrameData;
import milero.frame.FrameLayouts;
import milero.frame.FrameRegistry;
import milero.activity.share.ShareActivity;
import milero.share.net.ShareHelper;
import milero.hd.R;

public class PuzzleActivity extends BaseActivity
		implements
			View.OnClickListener,
			View.OnTouchListener {

	/**
	 * Set in onPause and cleared in onResume; refreshFrame and updateImage do nothing while it is
	 * set.
	 */
	boolean paused;
	private View prevButton;
	private View nextButton;
	private View editButton;
	private View saveButton;
	private View shareButton;
	private TouchOverlayView touchOverlay;
	private PuzzleView puzzleView;
	/**
	 * Read once from the intent and may be null; shuffleImages reorders it in place, together with
	 * both bitmap lists.
	 */
	ArrayList<String> imagePaths;
	/**
	 * One slot per image, filled by reloadGridBitmaps with a limit of 1024 passed to the decoder;
	 * recycled only in onDestroy.
	 */
	private ArrayList cachedBitmaps;
	/**
	 * One slot per image, handed to the puzzle view by showPuzzle; a null or recycled entry makes
	 * updateImage take the reload-and-thread path.
	 */
	ArrayList<Bitmap> frameBitmaps;
	Bitmap previewBitmap;
	/**
	 * Decoded from frameInfo; nulled on every frame change, pause and resume, so refreshFrame
	 * decodes it again.
	 */
	Bitmap frameBitmap;
	FrameData frameInfo;
	/**
	 * frameIndex is the frame shown, targetFrameIndex the one requested; refreshFrame commits the
	 * target only when it is in range and differs.
	 */
	private int frameIndex;
	private int targetFrameIndex;
	private int frameSet;
	/**
	 * Displayed frame size, kept under "frame_show_size" with the width in the high 16 bits, so it
	 * survives a restart before layout has been measured.
	 */
	private int frameWidth;
	private int frameHeight;
	/**
	 * Index into the variants FrameLayouts.variantCounts lists for min(image count, 7).
	 */
	private int gridIndex;
	/**
	 * 0 for frame mode, 1 for grid mode; persisted under "image_add".
	 */
	private int layoutMode;
	private int lastIndex;
	PaintFlagsDrawFilter drawFilter;
	/**
	 * Created lazily by the first render from the image count and reused afterwards.
	 */
	private CellLayout gridCache;
	Handler handler;
	/**
	 * While true, save and share first post a handler message to produce the image; while false
	 * they act directly on imagePath.
	 */
	boolean canShare;
	private String description;
	private String location;
	private String device;

	private FrameLayout imageLayout;
	private FrameLayout puzzleLayout;
	ImageView imageView;
	private MenuPopup optionsMenu;

	// Draws every image into its grid cell; stops early once another thread takes over.
	final int renderPuzzle(Paint paint, Canvas canvas) {
		int rendered = 0;
		// The loop condition checks threadId on every pass, so assigning a new threadId from
		// elsewhere ends this render after the current image.
		long tid = Thread.currentThread().getId();
		for (int i = 0; i < imagePaths.size() && threadId == tid; i++) {
			if (gridCache == null) {
				gridCache = FrameLayouts.createLayout(imagePaths.size());
			}
			Rect rect = puzzleView.getItemView(i).getCropRect();
			Rect region = gridCache.computeRect(i, frameInfo.bounds,
					gridIndex);
			String imagePath = imagePaths.get(i);
			ImageSize origSize = BitmapUtils.readFileSize(imagePath);
			Bitmap bitmap = null;
			// A cell no larger than the original gets a downscaled decode using the whole pixel
			// budget; a larger cell gets the full-size decode.
			if (region.width() <= origSize.width
					&& region.height() <= origSize.height) {
				bitmap = loadScaledBitmap(imagePath, imagePaths.size(), Bitmap.Config.ARGB_8888, true);
			} else {
				bitmap = BitmapUtils.decodeFile(imagePath, Bitmap.Config.ARGB_8888);
			}
			
			if (bitmap != null && !bitmap.isRecycled() && origSize != null) {
				// The crop rect is in original-image pixels and is rescaled to the decoded bitmap;
				// for example, left 400 of a 4000-wide original becomes 100 on a 1000-wide decode.
				Rect scaledRect = new Rect(rect);
				scaledRect.left = scaledRect.left * bitmap.getWidth() / origSize.width;
				scaledRect.right = scaledRect.right * bitmap.getWidth() / origSize.width;
				scaledRect.top = scaledRect.top * bitmap.getHeight() / origSize.height;
				scaledRect.bottom = scaledRect.bottom * bitmap.getHeight() / origSize.height;
				// Mode 0 stretches the crop straight into the cell, because the crop already has
				// the cell's aspect ratio.
				drawScaled(canvas, paint, bitmap, scaledRect, region, 0);
				// Posts a progress message only when none is queued, so redraw requests do not
				// pile up.
				if (!handler.hasMessages(1607)) {
					handler.sendEmptyMessage(1607);
				}
				rendered++;
			}
			// Each decoded image is recycled right after drawing, so at most one full-size image
			// is held at a time.
			recycleBitmap(bitmap);
		}
		// Sent unconditionally, so a final message follows even when nothing was drawn.
		handler.sendEmptyMessage(1607);
		return rendered;
	}

	/**
	 * Turns frameInfo.bounds, an inset in frame pixels, into margins at the displayed size: right
	 * and bottom are distances from the far edges. Example: a 1000-wide frame, bounds left 100 and
	 * right 900, shown 500 wide, gives left 50 and right 50.
	 */
	private Rect scaleRect(Rect imageBounds, int imageWidth, int imageHeight) {
		Rect rect = new Rect();
		float left = 1f * imageBounds.left / (float) frameInfo.width;
		float top = 1f * imageBounds.top / (float) frameInfo.height;
		float right = 1f - 1f * imageBounds.right / frameInfo.width;
		float bottom = 1f - 1f * imageBounds.bottom / frameInfo.height;

		rect.left = (int) (left * (float) imageWidth);
		rect.top = (int) (top * (float) imageHeight);
		rect.right = (int) (right * imageWidth);
		rect.bottom = (int) (bottom * (float) imageHeight);
		return rect;
	}

	/**
	 * The grid can be selected only with more than one image. alterMode persists the choice
	 * (onTouch passes true); updateGridButton passes false to reflect the stored mode.
	 */
	private void updateModeButtons(int viewID, boolean alterMode) {
		View gridButton = findViewById(R.id.button_grid);
		View frameButton = findViewById(R.id.button_frame);
		switch (viewID) {
			case R.id.button_grid :
				if (imagePaths.size() > 1) {
					gridButton.setSelected(true);
					frameButton.setSelected(false);
					if (alterMode) {
						layoutMode = 1;
						SharedPrefsUtil.putInt("image_add", 1);
					}
				}
				break;
			case R.id.button_frame :
				gridButton.setSelected(false);
				frameButton.setSelected(true);
				if (alterMode) {
					layoutMode = 0;
					SharedPrefsUtil.putInt("image_add", 0);
				}
				break;
		}
	}

	/**
	 * Accepts null and already-recycled bitmaps, so it can be called repeatedly on the same field.
	 */
	final void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	// scaleMode 1 fits the bitmap inside the region, 2 crops the bitmap to the region's aspect ratio.
	private void drawScaled(Canvas canvas, Paint paint, Bitmap bitmap,
			Rect rect, Rect region, int scaleMode) {
		// Both rect and region are mutated in place, so callers must pass Rects they do not reuse.
		if (bitmap == null || region == null) {
			return;
		}

		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		int regionWidth = region.right - region.left;
		int regionHeight = region.bottom - region.top;
		if (rect == null) {
			rect = new Rect(0, 0, bitmapWidth, bitmapHeight);
		}

		if (scaleMode == 1) {
			// Cross-multiplying compares aspect ratios without division. Example for mode 1: a
			// 400x200 bitmap in a 100x100 region gives 40000 < 20000, which is false, so it is
			// drawn at 100x50 and moved down 25.
			if (bitmapWidth * regionHeight < bitmapHeight * regionWidth) {
				bitmapWidth = bitmapWidth * regionHeight / bitmapHeight;
				bitmapHeight = regionHeight;
			} else {
				bitmapHeight = bitmapHeight * regionWidth / bitmapWidth;
				bitmapWidth = regionWidth;
			}

			region.left += (regionWidth - bitmapWidth) / 2;
			region.top += (regionHeight - bitmapHeight) / 2;
			region.right = region.left + bitmapWidth;
			region.bottom = region.top + bitmapHeight;
		} else if (scaleMode == 2) {
			int cropWidth;
			int cropHeight;
			// Mode 2 with the same sizes keeps a 200x200 crop, moved 100 to the right, so the
			// drawn square fills the region.
			if (bitmapWidth * regionHeight < bitmapHeight * regionWidth) {
				cropHeight = bitmapWidth * regionHeight / regionWidth;
				cropWidth = bitmapWidth;
			} else {
				cropWidth = bitmapHeight * regionWidth / regionHeight;
				cropHeight = bitmapHeight;
			}

			rect.left += (bitmapWidth - cropWidth) / 2;
			rect.top += (bitmapHeight - cropHeight) / 2;
			rect.right = rect.left + cropWidth;
			rect.bottom = rect.top + cropHeight;
		}

		canvas.drawBitmap(bitmap, rect, region, paint);
	}

	private void recycleAll(List list) {
		if (list == null) {
			return;
		}

		// Each slot is set to null before recycling, so the list keeps its size and
		// hasRecycledFrame later sees the empty slot.
		for (int i = 0; i < list.size(); i++) {
			Bitmap bitmap = (Bitmap) list.get(i);
			list.set(i, null);
			recycleBitmap(bitmap);
		}
	}

	/**
	 * Fits a width x height aspect into frameWidth x frameHeight. Example: a 600x800 bitmap in
	 * 300x300 gives 225x300.
	 */
	private boolean resizeView(View view, int width, int height) {
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		if (layoutParams != null) {
			int viewWidth = frameWidth;
			int viewHeight = frameHeight;
			if (width * viewHeight < height * viewWidth) {
				layoutParams.width = width * viewHeight / height;
				layoutParams.height = viewHeight;
			} else {
				layoutParams.width = viewWidth;
				layoutParams.height = viewWidth * height / width;
			}
			view.setLayoutParams(layoutParams);
		}
		return true;
	}

	private void switchFrame(boolean left) {
		if (imagePaths == null || imagePaths.size() == 0) {
			return;
		}

		// Clearing dirty makes checkImagesReady report false, so the next save renders again.
		dirty = false;
		if (layoutMode == 0) {
			int nextFrame;
			if (left) {
				nextFrame = frameIndex + 1;
			} else {
				nextFrame = frameIndex - 1;
			}
			// Adding the count before the modulo wraps -1 to the last frame; with 10 frames, going
			// back from 0 gives 9.
			targetFrameIndex = (nextFrame + FrameRegistry.getFrameCount())
					% FrameRegistry.getFrameCount();
			if (targetFrameIndex != frameIndex) {
				// With autoAdvance false, updateImage only swaps the frame and re-enables the
				// buttons, leaving the puzzle view as it is.
				autoAdvance = false;
				// Removing before sending collapses rapid taps into one pending refresh.
				handler.removeMessages(1600);
				handler.sendEmptyMessage(1600);
			}
		} else if (layoutMode == 1) {
			int maxCount = imagePaths.size();
			if (maxCount > 7) {
				maxCount = 7;
			}
			// Only the first seven images count for layouts, matching the cap in layoutPuzzle.
			maxCount = FrameLayouts.variantCounts[maxCount];

			int nextIndex;
			if (left) {
				nextIndex = gridIndex + 1;
			} else {
				nextIndex = gridIndex - 1;
			}

			nextIndex = (nextIndex + maxCount) % maxCount;
			if (nextIndex != gridIndex) {
				autoAdvance = true;
				handler.removeMessages(1601);
				handler.sendEmptyMessage(1601);
				gridIndex = nextIndex;
			}
		}
	}

	final void initPuzzleView() {
		if (imagePaths == null) {
			return;
		}
		int imageCount = imagePaths.size();
		// Both lists are pre-filled with nulls, so set(i) and get(i) are valid and
		// hasRecycledFrame reports true until frames are supplied.
		cachedBitmaps = new ArrayList(imageCount);
		frameBitmaps = new ArrayList(imageCount);
		for (int i = 0; i < imageCount; i++) {
			frameBitmaps.add(null);
			cachedBitmaps.add(null);
		}

		puzzleView = new PuzzleView(this);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		layoutParams.gravity = Gravity.TOP;
		puzzleLayout.addView(puzzleView, layoutParams);
		puzzleView.addItemViews(imagePaths.size());

		layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		touchOverlay = new TouchOverlayView(this);
		// Inserted at index 0, so it sits below the other children of imageLayout.
		imageLayout.addView(touchOverlay, 0, layoutParams);
		touchOverlay.setListener(new PuzzleCompleteListener(this));
	}

	private void updateGridButton() {
		if (imagePaths == null || imagePaths.size() == 0) {
			return;
		}

		if (imagePaths.size() > 1) {
			layoutMode = SharedPrefsUtil.getInt("image_add", 0);
			if (layoutMode == 1) {
				updateModeButtons(R.id.button_grid, false);
			} else if (layoutMode == 0) {
				updateModeButtons(R.id.button_frame, false);
			}
			View gridButton = findViewById(R.id.button_grid);
			gridButton.setVisibility(View.VISIBLE);
			gridButton.setEnabled(true);
		} else {
			layoutMode = 0;
			Button gridButton = (Button) findViewById(R.id.button_grid);
			gridButton.setClickable(false);
			gridButton.setSelected(false);
			gridButton.setEnabled(false);
			gridButton.setTextColor(getResources().getColor(R.color.color_gray));
			updateModeButtons(R.id.button_frame, false);
		}
	}

	/**
	 * Redraws until the pick differs from the current frame; it only sets the target, and the
	 * caller must still refresh.
	 */
	private void pickRandomFrame() {
		dirty = false;
		int frameCount = FrameRegistry.getFrameCount();
		int randomIndex;
		do {
			randomIndex = new Random().nextInt(frameCount);
		} while (randomIndex == frameIndex);
		targetFrameIndex = randomIndex;
		autoAdvance = true;
	}

	/**
	 * Also redraws until the pick differs, then changes gridIndex directly.
	 */
	private void pickRandomGrid() {
		dirty = false;
		int imageCount = imagePaths.size();
		if (imageCount > 7) {
			imageCount = 7;
		}

		int layoutCount = FrameLayouts.variantCounts[imageCount];
		int randomCount;
		do {
			randomCount = new Random().nextInt(layoutCount);
		} while (randomCount == gridIndex);
		gridIndex = randomCount;
	}

	private void shuffleImages() {
		if (imagePaths == null || imagePaths.size() < 2) {
			return;
		}
		dirty = false;
		long tick = System.currentTimeMillis();
		int count = imagePaths.size();
		Random random = new Random(tick);
		for (int i = 0; i < count; i++) {
			// Adding count before the second modulo maps negative ints into 0..count-1; for
			// example, nextInt -7 with count 3 gives -1, then 2, then 2.
			int pos = (random.nextInt() % count + count) % count;
			// Each pass moves a random entry to the end, count times, with a seed taken from the
			// current time.
			String str = imagePaths.remove(pos);
			imagePaths.add(str);
			// The bitmaps move with their path, so frameBitmaps[i] and cachedBitmaps[i] stay paired
			// with imagePaths[i].
			Bitmap bitmap = frameBitmaps.remove(pos);
			frameBitmaps.add(bitmap);
			bitmap = (Bitmap) cachedBitmaps.remove(pos);
			cachedBitmaps.add(bitmap);
		}
	}

	final void refreshFrame() {
		if (paused) {
			return;
		}
		// Buttons stay disabled until updateImage or showPuzzle enables them again; if the frame
		// bitmap cannot be decoded, updateImage is not reached.
		setButtonsClickable(false);
		if (targetFrameIndex > -1
				&& targetFrameIndex < FrameRegistry.getFrameCount()
				&& targetFrameIndex != frameIndex) {
			recycleBitmap(frameBitmap);
			frameBitmap = null;
			frameIndex = targetFrameIndex;
			frameInfo = FrameRegistry.getFrame(frameIndex);
			// Screens of at least 384000 pixels, such as 480x800, get the frame data scaled by
			// 1.5.
			if (AppUtils.getScreenShortSide()
					* AppUtils.getScreenLongSide() >= 384000) {
				FrameRegistry.scaleFrame(frameInfo, 1.5F, 1.5F);
			}
		}

		if (frameInfo != null && frameBitmap == null) {
			frameBitmap = getFrameBitmap(frameInfo);
		}

		if (frameBitmap != null) {
			updateImage();
		}
	}

	final void updateImage() {
		if (paused || imagePaths == null || imagePaths.size() == 0) {
			return;
		}

		setButtonsClickable(false);
		// Before layout is measured and with no stored size, the update is retried in 200 ms with
		// message 1601.
		if (!computeFrameSize()) {
			handler.sendEmptyMessageDelayed(1601, 200L);
			return;
		}
		Logger.debug(
				PuzzleActivity.class.getSimpleName(),
				"over handler.sendEmptyMessageDelayed(KMessageUpdateImage, 200)");

		// The image view takes the frame's aspect ratio within the frame size that
		// computeFrameSize just set.
		resizeView(imageView, frameBitmap.getWidth(), frameBitmap.getHeight());
		recycleBitmap(previewBitmap);
		previewBitmap = null;
		imageView.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
		imageView.setImageBitmap(frameBitmap);
		imageView.invalidate();

		if (autoAdvance) {
			layoutPuzzle();

			// Missing rendered frames are replaced first by quick previews from cachedBitmaps; the
			// PuzzleImageThread is started after that.
			if (hasRecycledFrame()) {
				reloadGridBitmaps();
				new PuzzleImageThread(this).start();
			} else {
				showPuzzle();
			}
		} else {
			setButtonsClickable(true);
		}
	}

	private void layoutPuzzle() {
		Rect rect = frameInfo.bounds;
		Rect region = scaleRect(rect, frameWidth, frameHeight);
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) puzzleView
				.getLayoutParams();
		if (layoutParams != null) {
			// The puzzle view covers the frame's bounds at display scale; for example, bounds 800
			// wide in a 1000-wide frame shown 500 wide give 400.
			double widthScale = 1.0D * rect.width() / frameInfo.width * frameWidth;
			double heightScale = 1.0D * rect.height() / frameInfo.height * frameHeight;
			layoutParams.width = (int) widthScale;
			layoutParams.height = (int) heightScale;
			layoutParams.setMargins(region.left, region.top, region.right,
					region.bottom);
			puzzleView.setLayoutParams(layoutParams);
		}
		// The Pair carries the size just assigned, which relayoutTouchViews uses to place the item
		// views.
		Pair size = new Pair(layoutParams.width, layoutParams.height);

		int imageCount = imagePaths.size();
		if (imageCount > 0) {
			if (imageCount >= 7) {
				imageCount = 7;
			}
			puzzleView.relayoutTouchViews(imageCount, rect, gridIndex, size);
		}
	}

	final void showPuzzle() {
		// Marks the puzzle as unsaved (canShare) and ends automatic layout, so later frame
		// switches keep the current pictures.
		puzzleView.setBitmaps(frameBitmaps, imagePaths);
		canShare = true;
		autoAdvance = false;
		setButtonsClickable(true);
	}

	/**
	 * Stops at the first null or recycled entry.
	 */
	private boolean hasRecycledFrame() {
		boolean recycled = false;
		for (int i = 0; i < frameBitmaps.size(); i++) {
			Bitmap bitmap = frameBitmaps.get(i);
			if (bitmap == null || bitmap.isRecycled()) {
				recycled = true;
				break;
			}
		}
		return recycled;
	}

	private void reloadGridBitmaps() {
		for (int i = 0; i < imagePaths.size(); i++) {
			Bitmap bitmap = (Bitmap) cachedBitmaps.get(i);
			if (bitmap == null || bitmap.isRecycled()) {
				bitmap = BitmapUtils.decodeFileWithMaxPixels(
						imagePaths.get(i), 1024L,
						Bitmap.Config.ARGB_8888);
				cachedBitmaps.set(i, bitmap);
			}
		}

		puzzleView.setBitmaps(cachedBitmaps, imagePaths);
		puzzleView.invalidate();
	}

	/**
	 * Fits the frame's aspect into imageLayout, or into the stored size while imageLayout is
	 * unmeasured. Example: a 600x900 frame in 720x1000 gives 666x1000. Returns false only when
	 * both sizes are zero.
	 */
	private boolean computeFrameSize() {
		int layoutHeight = imageLayout.getHeight();
		int layoutWidth = imageLayout.getWidth();
		if (layoutHeight == 0 || layoutWidth == 0) {
			layoutWidth = frameWidth;
			layoutHeight = frameHeight;
		}

		boolean canCreate = false;
		if (layoutWidth != 0 && layoutHeight != 0) {
			canCreate = true;
			if (frameInfo.width * layoutHeight > frameInfo.height * layoutWidth) {
				layoutHeight = frameInfo.height * layoutWidth / frameInfo.width;
			} else {
				layoutWidth = frameInfo.width * layoutHeight / frameInfo.height;
			}
			if (frameWidth != layoutWidth || frameHeight != layoutHeight) {
				frameWidth = layoutWidth;
				frameHeight = layoutHeight;
				// width in the high 16 bits, height in the low 16 bits
				SharedPrefsUtil.putInt("frame_show_size",
						frameWidth << 16 | frameHeight);
			}
		}
		return canCreate;
	}

	private void openGallery() {
		// Opens the gallery, closing this activity, only after a save has produced the file.
		if (FileUtils.fileExists(imagePath) && !canShare) {
			ActivityStack.startActivityAndClose(this, GalleryActivity.class);
		}
	}

	private void sharePuzzle() {
		if (FileUtils.fileExists(imagePath)) {
			// With the "oneshot_share_swit" preference on, it shares in place and schedules a new
			// render; otherwise it opens ShareActivity with the file path.
			if (SharedPrefsUtil.getBoolean("oneshot_share_swit", false)) {
				ShareHelper.showShareDialog(imagePath, this);
				handler.removeMessages(1600);
				handler.sendEmptyMessage(1600);
				autoAdvance = true;
			} else {
				Intent shareIntent = new Intent(this, ShareActivity.class);
				shareIntent.putExtra("image_path", imagePath);
				startActivity(shareIntent);
			}
		}
	}

	private void releaseBitmaps() {
		// The view's items are cleared before the bitmaps are recycled, so it never draws a
		// recycled bitmap.
		puzzleView.clearItems();
		recycleAll(frameBitmaps);
	}

	/**
	 * Returns true only when dirty is set, the saved file still exists, and no item view reports
	 * isMoved; a missing file clears dirty. With an empty image list and dirty set, it returns
	 * true.
	 */
	private boolean checkImagesReady() {
		boolean completed = false;
		if (dirty) {
			if (FileUtils.fileExists(imagePath)) {
				for (int i = 0; i < imagePaths.size(); i++) {
					dirty = !puzzleView.getItemView(i).isMoved();
					if (!dirty) {
						break;
					}
				}
				completed = dirty;
			} else {
				dirty = false;
				completed = false;
			}
		}
		return completed;
	}
	
	public Bitmap loadScaledBitmap(String imagePath, int imageCount, Bitmap.Config configType, Boolean wholeBudget) {
		long pixels = 0x100000L;
		long imagePixels = (long) AppUtils.getScreenShortSide() * AppUtils.getScreenLongSide();
		// The pixel budget is 0x100000, lowered to the screen's pixel count on smaller screens.
		// Unless wholeBudget is true, it is shared among imageCount images.
		if (imagePixels <= 0x100000L) {
			// Example: a 480x800 screen has 384000 pixels, which is under the budget, so 384000 is
			// used; split among four images, each gets 96000.
			pixels = imagePixels;
		}
		if (!wholeBudget) {
			pixels = pixels / imageCount;
		}
		return BitmapUtils.decodeFileWithMaxPixels(imagePath, pixels, configType);
	}
	
	public Bitmap getFrameBitmap(FrameData frameInfo) {
		Bitmap frame = null;
		if (frameInfo == null) {
			return null;
		}

		try {
			// A nonzero resId is a drawable id. Otherwise the frame comes from the assets folder
			// "frame". Any failure, including running out of memory, is logged and gives null.
			if (frameInfo.resId != 0) {
				frame = BitmapFactory.decodeResource(getResources(),
						frameInfo.resId);
			} else if (frameInfo.fileName != null) {
				try (InputStream assetStream = getAssets().open("frame"
						+ File.separator + frameInfo.fileName)) {
					frame = BitmapFactory.decodeStream(assetStream);
				}
			}
		} catch (OutOfMemoryError ex) {
			Logger.verbose(PuzzleActivity.class.getSimpleName(),
					"getFrameBitmap"+ex.getMessage());
		} catch (Exception ex) {
			Logger.verbose(PuzzleActivity.class.getSimpleName(),
					"getFrameBitmap"+ex.getMessage());
		}

		return frame;
	}

	public void handleDialogMessage(Message msg, int dialogId) {
		// dismissDialog throws IllegalArgumentException when the dialog was never shown; that case
		// is ignored.
		try {
			dismissDialog(dialogId);
		} catch (IllegalArgumentException ex) {
		}
		// When canShare is false, a save has just finished and the pending gallery or share step
		// runs. Otherwise the puzzle is rendered again, its pictures reloaded, as the save freed them.
		if (!canShare) {
			if (dialogId == 1602) {
				openGallery();
			} else if (dialogId == 1604) {
				sharePuzzle();
			}
		} else {
			autoAdvance = true;
			handler.removeMessages(1600);
			handler.sendEmptyMessage(1600);
		}
	}

	// A save needs mounted external storage with some free space.
	final boolean canSave() {
		return ActivityStack.availableStorageBytes() > 0;
	}

	public void setCanShare(boolean canShare) {
		this.canShare = canShare;
	}

	public void showSaveDialog(int dialogId) {
		// An unchanged, already saved image skips saving: canShare turns false and message 1603 or
		// 1605 moves straight to the next step.
		if (checkImagesReady()) {
			canShare = false;
			if (dialogId == 1602) {
				handler.removeMessages(1603);
				handler.sendEmptyMessage(1603);
			} else if (dialogId == 1604) {
				handler.removeMessages(1605);
				handler.sendEmptyMessage(1605);
			}
		} else {
			showDialog(dialogId);
			// threadId 0 means no worker is running; frame bitmaps are freed before the save
			// thread starts. Otherwise the request is stored in pendingDialogId and
			// hasPendingDialog instead of starting a second thread.
			if (threadId == 0L) {
				releaseBitmaps();
				new PuzzleSaveThread(this, dialogId).start();
			} else {
				pendingDialogId = dialogId;
				hasPendingDialog = true;
			}
		}
	}

	/**
	 * Back, grid and frame are not included, so they stay usable while work runs.
	 */
	public void setButtonsClickable(boolean clickable) {
		nextButton.setClickable(clickable);
		saveButton.setClickable(clickable);
		editButton.setClickable(clickable);
		prevButton.setClickable(clickable);
		shareButton.setClickable(clickable);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.button_back :
				finish();
				break;
			case R.id.button_grid :
			// Grid and frame are handled on touch-down in onTouch.
			case R.id.button_frame :
				break;
			case R.id.button_prev :
				switchFrame(false);
				break;
			case R.id.button_next :
				switchFrame(true);
				break;
			case R.id.button_edit :
				int imageCount = imagePaths.size();
				if (imageCount > 0) {
					// Randomizes the frame and, with several images, the grid and order, then
					// refreshes directly instead of through the handler.
					pickRandomFrame();
					if (imageCount > 1) {
						pickRandomGrid();
						shuffleImages();
					}
					refreshFrame();
				}
				logEvent("PuzzleRandom", null);
				break;
			case R.id.button_save :
				if (!canShare) {
					openGallery();
				} else {
					handler.removeMessages(1602);
					handler.sendEmptyMessage(1602);
				}
				logEvent("PuzzleSave", null);
				break;
			case R.id.button_share :
				if (!canShare) {
					sharePuzzle();
				} else {
					handler.removeMessages(1604);
					handler.sendEmptyMessage(1604);
				}
				logEvent("PuzzleShare", null);
				break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case 1602 :
			case 1604 : {
				// Both ids share one ProgressDialog kept in saveDialog; its content view is set in
				// onPrepareDialog.
				saveDialog = new ProgressDialog(this);
				saveDialog.setOnKeyListener(new PuzzleKeyListener(this));
				return saveDialog;
			}
		}
		return super.onCreateDialog(id);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_puzzle);
		imageLayout = (FrameLayout) findViewById(R.id.layout_image);
		puzzleLayout = (FrameLayout) findViewById(R.id.puzzle_layout);
		imageView = (ImageView) findViewById(R.id.view_image);
		imageView.setOnClickListener(this);
		imageView.setOnTouchListener(this);

		View backButton = findViewById(R.id.button_back);
		View gridButton = findViewById(R.id.button_grid);
		View frameButton = findViewById(R.id.button_frame);
		prevButton = findViewById(R.id.button_prev);
		nextButton = findViewById(R.id.button_next);
		editButton = findViewById(R.id.button_edit);
		saveButton = findViewById(R.id.button_save);
		shareButton = findViewById(R.id.button_share);
		backButton.setOnClickListener(this);
		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		gridButton.setOnClickListener(this);
		frameButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		backButton.setOnTouchListener(this);
		prevButton.setOnTouchListener(this);
		nextButton.setOnTouchListener(this);
		gridButton.setOnTouchListener(this);
		frameButton.setOnTouchListener(this);
		editButton.setOnTouchListener(this);
		saveButton.setOnTouchListener(this);
		shareButton.setOnTouchListener(this);
		Intent intent = getIntent();
		imagePaths = intent.getStringArrayListExtra("image_paths");

		// Frame source 2 is selected before any frame index is used. gridIndex 1 and frameIndex -1
		// are set so the random picks move away from them.
		frameSet = 2;
		FrameRegistry.selectSource(frameSet);
		gridIndex = 1;
		frameIndex = -1;

		pickRandomFrame();
		pickRandomGrid();

		lastIndex = -1;
		description = SharedPrefsUtil.getString("description", "");
		location = SharedPrefsUtil.getString("location", "");
		device = SharedPrefsUtil.getString("device", "");
		paint = new Paint();
		paint.setAntiAlias(true);
		drawFilter = new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG
						| Paint.FILTER_BITMAP_FLAG);
		canShare = true;
		updateGridButton();
		handler = new PuzzleHandler(this);

		// The packed size is unpacked here; zero means no size was stored.
		int frameShowSize = SharedPrefsUtil.getInt("frame_show_size", 0);
		if (frameShowSize != 0) {
			frameWidth = (frameShowSize >> 16) & 0xFFFF;
			frameHeight = (frameShowSize & 0xFFFF);
		}
		// Runs last, because it needs imagePaths and the layouts found above.
		initPuzzleView();
		Logger.debug(PuzzleActivity.class.getSimpleName(), "onCreate");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		optionsMenu = new MenuPopup(this);
		optionsMenu.onCreateMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// cachedBitmaps outlives pause and resume and is freed only here.
		recycleAll(cachedBitmaps);
		puzzleView.release();
		super.onDestroy();
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		return optionsMenu.togglePopup(featureId, menu,
				findViewById(R.id.layout_root));
	}

	@Override
	public void onPause() {
		Logger.debug(PuzzleActivity.class.getSimpleName(), "onPause");
		paused = true;
		SharedPrefsUtil.putString("description", description);
		SharedPrefsUtil.putString("location", location);
		SharedPrefsUtil.putString("device", device);
		// Rendered frames and the frame bitmap are released on every pause, and onResume schedules
		// a rebuild.
		releaseBitmaps();
		recycleBitmap(frameBitmap);
		frameBitmap = null;
		imageView.setImageBitmap(previewBitmap);
		super.onPause();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		if (id == 1602 || id == 1604) {
			dialog.setContentView(R.layout.puzzle_save_dialog);
		}
		super.onPrepareDialog(id, dialog);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The frame is decoded afresh. If any image file has disappeared the activity finishes,
		// although the refresh is still scheduled.
		recycleBitmap(frameBitmap);
		frameBitmap = null;
		if (imagePaths != null && !FileUtils.allFilesExist(imagePaths)) {
			finish();
		}
		// With autoAdvance set, the delayed message leads through updateImage to a full puzzle
		// layout.
		autoAdvance = true;
		paused = false;
		if (!handler.hasMessages(1600)) {
			handler.sendEmptyMessageDelayed(1600, 100L);
		}
		Logger.debug(PuzzleActivity.class.getSimpleName(), "onResume");
	}

	@Override
	protected void onStop() {
		// Pending refresh messages are dropped so nothing redraws while stopped.
		handler.removeMessages(1600);
		handler.removeMessages(1601);
		imageView.setImageBitmap(null);
		recycleBitmap(previewBitmap);
		previewBitmap = null;
		super.onStop();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN :
				switch (view.getId()) {
					case R.id.button_grid :
						updateModeButtons(R.id.button_grid, true);
						break;
					case R.id.button_frame :
						updateModeButtons(R.id.button_frame, true);
						break;
					case R.id.button_prev :
						view.setBackgroundResource(R.drawable.dir_l_light);
						break;
					case R.id.button_next :
						view.setBackgroundResource(R.drawable.dir_r_light);
						break;
				}
				break;
			case MotionEvent.ACTION_UP :
			case MotionEvent.ACTION_CANCEL :
			case MotionEvent.ACTION_OUTSIDE :
				switch (view.getId()) {
					case R.id.button_prev :
						view.setBackgroundResource(R.drawable.dir_l);
						break;
					case R.id.button_next :
						view.setBackgroundResource(R.drawable.dir_r);
						break;
				}
				break;
		}
		
		// A view whose id falls in 0..size-1 sets canShare, so the next save or share renders
		// again. Returning false lets click listeners still fire.
		if (view.getId() >= 0 && view.getId() < imagePaths.size()) {
			canShare = true;
		}
		return false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Cleared by every frame, grid or shuffle change; checkImagesReady reads and updates it.
	 */
	boolean dirty;
	Paint paint;
	/**
	 * When true, updateImage also lays out and fills the puzzle view; when false, it only swaps
	 * the frame image.
	 */
	boolean autoAdvance;
	boolean hasPendingDialog;
	/**
	 * Path of the saved output; the gallery, share and ready checks all test whether it exists.
	 */
	String imagePath;
	Dialog saveDialog;
	int pendingDialogId;
	long startTime;
	Canvas canvas;
	
	/**
	 * 0 when no render or save thread runs; renderPuzzle compares it with its own thread id.
	 */
	long threadId = 0L;

}
