/*
 * Draws a zoom slider from three bitmap resources: a background, a filled foreground and a thumb.
 * Orientations 0 and 180 lay it out horizontally and 90 and 270 vertically, and 180 and 270 are
 * drawn flipped. A touch on the track sets progress from its position, while a press beyond either
 * end makes ProgressRepeatHandler step progress until release. The bar listens to its own progress
 * changes and forwards start, progress and end to a ZoomListener. Callers set the orientation and
 * then call updateLayout, which loads the bitmaps and sizes the view; onDraw draws nothing until
 * the bitmaps are loaded.
 */
package com.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.util.BitmapUtils;

import milero.hd.R;

public class ZoomSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {
	
	private Context context = null;
	
	// graphics related
	private Paint paint = null;
	/**
	 * Background, foreground and thumb bitmaps; loadBitmaps turns them by 90 degrees for vertical
	 * orientations.
	 */
	private Bitmap bgBitmap = null;
	private Bitmap fgBitmap = null;
	private Bitmap thumbBitmap = null;
	/**
	 * Angle from 0 to 359 as stored by setOrientation; 0 and 180 give a horizontal bar, 90 and 270
	 * a vertical one.
	 */
	private int orientation = 0;
	/**
	 * Set by directionOf to -1, 0 or 1; it is package-visible because ProgressRepeatHandler
	 * multiplies its step by it.
	 */
	int touchDirection = 0;
	/**
	 * 1 while a drag is tracking on the track, 0 otherwise; while it is 1, a finger sliding past
	 * either end keeps tracking instead of switching to repeat stepping.
	 */
	private int touchState = 0;
	private boolean bitmapsLoaded = false;
	
	// reporting zoom events
	private boolean fromUser = false;
	private ZoomListener zoomListener = null;
	private Handler repeatHandler;
	
	// drawing areas
	private Rect bgRect;
	/**
	 * bgRect, fgRect and thumbRect are view-space areas centred in the view and recomputed by
	 * updateRects on each draw; srcRect and dstRect are scratch rectangles reused for every
	 * drawBitmap call.
	 */
	private Rect fgRect;
	private Rect thumbRect;
	private Rect srcRect;
	private Rect dstRect;
	
	public ZoomSeekBar(Context context) {
		super(context);
		this.context = context;
		
		paint = new Paint();
		
		bgRect = new Rect();
		fgRect = new Rect();
		thumbRect = new Rect();
		
		srcRect = new Rect();
		dstRect = new Rect();
		
		paint.setAntiAlias(true);
		setOnSeekBarChangeListener(this);
		repeatHandler = new ProgressRepeatHandler(this);
	}
	
	/**
	 * Recalculates the rectangles involved in the drawing operation.
	 */
	private void updateRects() {
		int width = this.getWidth();
		int height = this.getHeight();
		// Before layout the size is zero, so the rectangles keep their previous values, at first
		// the bitmap sizes set by loadBitmaps.
		if(width <= 0 || height <= 0) {
			return;
		}
		bgRect.set(0, 0, width, height);
		fgRect.set(0, 0, width, height);
		
		float scale = 1.0f;
		int bgWidth = width;
		int bgHeight = height;
		
		// The background fills the bar's long axis and keeps its aspect ratio; for example, a 300
		// px wide view and a 200 by 40 background give scale 1.5 and a background height of 60.
		if(orientation == 90 || orientation == 270) {
			bgWidth = bgBitmap.getWidth() * height / bgBitmap.getHeight();
			scale = (float) height / bgBitmap.getHeight();
			bgHeight = height;
		} else {
			bgHeight = bgBitmap.getHeight() * width / bgBitmap.getWidth();
			scale = (float) width / bgBitmap.getWidth();
			bgWidth = width;
		}
		
		bgRect.left = (width - bgWidth) / 2;
		bgRect.right = (width + bgWidth) / 2;
		bgRect.top = (height - bgHeight) / 2;
		bgRect.bottom = (height + bgHeight) / 2;
		
		// Foreground and thumb use the background's scale so the three images keep their relative
		// sizes; adding 0.99 before truncating rounds a fractional size up, so 1.5 times 27 gives
		// 40.5 and then 41.
		int fgWidth = (int) (scale * fgBitmap.getWidth() + 0.99);
		int fgHeight = (int) (scale * fgBitmap.getHeight() + 0.99);

		fgRect.left = (width - fgWidth) / 2;
		fgRect.right = (width + fgWidth) / 2;
		fgRect.top = (height - fgHeight) / 2;
		fgRect.bottom = (height + fgHeight) / 2;
		
		int thumbWidth = (int) (scale * thumbBitmap.getWidth() + 0.99);
		int thumbHeight = (int) (scale * thumbBitmap.getHeight() + 0.99);
		
		thumbRect.left = (width - thumbWidth) / 2;
		thumbRect.right = (width + thumbWidth) / 2;
		thumbRect.top = (height - thumbHeight) / 2;
		thumbRect.bottom = (height + thumbHeight) / 2;
	}
	
	/* (non-Javadoc)
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Returning false leaves the event unconsumed while the bar is disabled.
		if(!this.isEnabled()) return false;
		
		touchDirection = directionOf(e);
		if(touchDirection != 0 && touchState != 1)
		{
			// touch outside the track: step the progress repeatedly
			switch(e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				fromUser = true;
				// Message 0 is handled at once and then reposts itself every 33 ms until it is
				// removed.
				repeatHandler.sendEmptyMessage(0);
				break;
			case MotionEvent.ACTION_UP:
				fromUser = true;
				// Removing message 0 ends the repeat loop; a move beyond an end has no case here
				// and changes nothing.
				repeatHandler.removeMessages(0);
				break;
			case MotionEvent.ACTION_CANCEL:
				fromUser = false;
				repeatHandler.removeMessages(0);
				break;
			}
		}
		else
		{
			// Clears any pending step, so a press that began beyond an end stops repeating once it
			// reaches the track.
			repeatHandler.removeMessages(0);
			switch(e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				fromUser = true;
				// Progress follows the finger only on ACTION_MOVE; ACTION_DOWN just starts
				// tracking and notifies the listener.
				setPressed(true);
				onStartTrackingTouch(this);
				touchState = 1;
				break;
			case MotionEvent.ACTION_UP:
				fromUser = true;
				onStopTrackingTouch(this);
				setPressed(false);
				touchState = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				fromUser = true;
				// A press that began beyond an end starts tracking once it slides onto the track.
				if(touchState != 1) onStartTrackingTouch(this);
				updateProgressFromTouch(e.getX(), e.getY());
				touchState = 1;
				break;
			case MotionEvent.ACTION_CANCEL:
				touchState = 0;
				fromUser = false;
				onStopTrackingTouch(this);
				setPressed(false);
				break;
			}
		}
		
		return true;
	}
	
	/**
	 * Returns -1 or 1 when the touch coordinate along the bar lies before or after the range the
	 * thumb centre can reach (fgRect inset by half the thumb), and 0 inside it; with fgRect from 0
	 * to 300 and a 40 px thumb, x 10 gives -1 and x 290 gives 1.
	 */
	private int directionOf(MotionEvent e) {
		int direction = 0;
		float coord;
		float min, max;
		
		if(orientation != 0 && orientation != 180) {
			// vertical
			int offset = thumbRect.height() / 2;
			coord = e.getY();
			min = fgRect.top + offset;
			max = fgRect.bottom - offset;
		} else {
			// horizontal
			int offset = thumbRect.width() / 2;
			coord = e.getX();
			min = fgRect.left + offset;
			max = fgRect.right - offset;
		}
		
		if(coord < min) {
			direction = -1; // left or up
		} else if(coord > max) {
			direction = 1; // right or down
		}
		
		// reversed direction - be careful!
		if(orientation == 180 || orientation == 270) direction = -direction;
		return direction;
	}
	
	/**
	 * Maps the touch position along the bar to a progress value that puts the thumb centre under
	 * the finger, clamped to the track ends. Subtracting half the size difference between
	 * background and foreground gives a coordinate relative to the foreground, and setProgress
	 * gets only a changed value.
	 */
	private void updateProgressFromTouch(float x, float y) {
		if(orientation != 180 && orientation != 0) {
			// vertical
			float offsetY = y - (bgRect.height() - fgRect.height()) / 2;
			float max = fgRect.height() - thumbRect.height();
			float touchY = offsetY - thumbRect.height() / 2;
			
			if(orientation == 270) {
				// With the canvas flipped, the position is measured from the far end of the
				// foreground.
				touchY = fgRect.height() - offsetY - thumbRect.height() / 2;
			}
			if(touchY < 0) touchY = 0;
			else if(touchY > max) touchY = max;
			
			int progress = (int) (getMax() * touchY / max);
			if(progress != getProgress()) setProgress(progress);
		} else {
			// horizontal
			float offsetX = x - (bgRect.width() - fgRect.width()) / 2;
			
			float max = fgRect.width() - thumbRect.width();
			float touchX = offsetX - thumbRect.width() / 2;
			
			if(orientation == 180) {
				touchX = fgRect.width() - offsetX - thumbRect.width() / 2;
			}
			if(touchX < 0) touchX = 0;
			else if(touchX > max) touchX = max;
			
			// For example, a 300 px foreground that fills the view and a 40 px thumb give max 260;
			// x 150 gives touchX 130 and, with getMax() 100, progress 50.
			int progress = (int) (getMax() * touchX / max);
			if(progress != getProgress()) setProgress(progress);
		}
	}

	/**
	 * Passes each bitmap to BitmapUtils.recycleBitmap and clears bitmapsLoaded, so onDraw stops
	 * drawing and the next loadBitmaps decodes afresh.
	 */
	public void recycleBitmaps() {
		BitmapUtils.recycleBitmap(thumbBitmap);
		BitmapUtils.recycleBitmap(bgBitmap);
		BitmapUtils.recycleBitmap(fgBitmap);
		bitmapsLoaded = false;
	}
	
	protected void loadBitmaps(int orientation) {
		// Loaded bitmaps are kept, so a changed orientation takes effect here only after
		// recycleBitmaps has cleared the flag.
		if(bitmapsLoaded) return;

		recycleBitmaps();
		
		thumbBitmap =
				BitmapFactory.decodeResource(
						context.getResources(), R.drawable.zoom_thumb);
		bgBitmap =
				BitmapFactory.decodeResource(
						context.getResources(), R.drawable.zoom_bg);
		fgBitmap =
				BitmapFactory.decodeResource(
						context.getResources(), R.drawable.zoom_fg);
		
		// Both vertical angles use the same 90 degree turn; the extra flip for 270 comes from the
		// canvas rotation in onDraw.
		if(orientation == 270 || orientation == 90) {
			Bitmap unrotated;
			
			// The original is held in a local so it can be recycled after its rotated copy
			// replaces the field.
			unrotated = thumbBitmap;
			thumbBitmap = BitmapUtils.rotate(thumbBitmap, 90.0F);
			unrotated.recycle();
			
			unrotated = fgBitmap;
			fgBitmap = BitmapUtils.rotate(fgBitmap, 90.0F);
			unrotated.recycle();
			
			unrotated = bgBitmap;
			bgBitmap = BitmapUtils.rotate(bgBitmap, 90.0F);
			unrotated.recycle();
		}
		
		// Seeds the rectangles with the bitmap sizes, so directionOf and updateProgressFromTouch
		// have values before the first draw runs updateRects.
		if(bgBitmap != null) bgRect.set(0, 0, bgBitmap.getWidth(), bgBitmap.getHeight());
		if(fgBitmap != null) fgRect.set(0, 0, fgBitmap.getWidth(), fgBitmap.getHeight());
		if(thumbBitmap != null) thumbRect.set(0, 0, thumbBitmap.getWidth(), thumbBitmap.getHeight());
		
		bitmapsLoaded = true;
	}
	
	/**
	 * Loads bitmap resources and sets up layout
	 */
	public void updateLayout() {
		// Uses the current orientation, so setOrientation must come first; layout params are set
		// only when the view already has them.
		loadBitmaps(orientation);
		ViewGroup.LayoutParams params = getLayoutParams();
		if(params != null) {
			// A horizontal bar takes the background's width and the taller of thumb and
			// background; a vertical bar takes the background's height and the wider of the two.
			if(orientation == 0 || orientation == 180) {
				// horizontal bar
				params.height = Math.max(
						thumbBitmap.getHeight(), bgBitmap.getHeight());
				params.width = bgBitmap.getWidth();
			} else {
				// vertical bar
				params.height = bgBitmap.getHeight();
				params.width = Math.max(
						thumbBitmap.getWidth(), bgBitmap.getWidth());
			}
			setLayoutParams(params);
		}
	}
	
	/**
	 * Sets the orientation
	 * @param angle rotation angle for display
	 */
	public void setOrientation(int angle) {
		// Adding 360 maps angles from -360 upward into 0 to 359, so -90 becomes 270; touch mapping
		// and drawing use the new angle at once, while bitmaps and layout follow only after
		// recycleBitmaps and updateLayout.
		this.orientation = (angle + 360) % 360;
	}
	
	/**
	 * Sets the listener told of zoom start, progress and end
	 */
	public void setZoomListener(ZoomListener listener) {
		// A null listener silences the callbacks, since each callback checks for it before use.
		this.zoomListener = listener;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.ProgressBar#onDraw(android.graphics.Canvas)
	 */
	@Override
	public void onDraw(Canvas canvas) {
		if(!bitmapsLoaded) return; // no drawing
		
		canvas.save();
		updateRects();
		int progress = getProgress();
		// max divides the positions below in integer arithmetic, so it must be above zero.
		int max = getMax();
		
		if(orientation == 180 || orientation == 270) {
			// Flipping around the view centre reverses the bar for these angles, which matches
			// directionOf and updateProgressFromTouch.
			canvas.rotate(180, getWidth() / 2, getHeight() / 2);
		}
		
		// background
		if(bgBitmap != null && !bgBitmap.isRecycled()) {
			int width = bgBitmap.getWidth();
			int height = bgBitmap.getHeight();
			srcRect.set(0, 0, width, height);
			dstRect.set(bgRect);
			canvas.drawBitmap(bgBitmap, srcRect, dstRect, paint);
		}
		
		// foreground
		if(fgBitmap != null && !fgBitmap.isRecycled()) {
			srcRect.set(0, 0, fgBitmap.getWidth(), fgBitmap.getHeight());
			dstRect.set(fgRect);
			if(orientation != 0 && orientation != 180) {
				// vertical
				int srcBottom = progress * (fgBitmap.getHeight() - thumbBitmap.getHeight()) / max;
				// The filled part of the foreground ends at the thumb centre: source and
				// destination are each cut at the progress fraction of their travel length plus
				// half a thumb.
				int dstBottom = progress * (fgRect.height() - thumbRect.height()) / max;
				srcRect.bottom = srcBottom + thumbBitmap.getHeight() / 2;
				dstRect.bottom = dstRect.top + thumbRect.height() / 2 + dstBottom;
			} else {
				// horizontal
				int srcRight = progress * (fgBitmap.getWidth() - thumbBitmap.getWidth()) / max;
				int dstRight = progress * (fgRect.width() - thumbRect.width()) / max;
				// For example, progress 50 of 100 with a 200 px foreground bitmap and a 20 px
				// thumb bitmap gives srcRight 90 and a source right edge of 100.
				srcRect.right = srcRight + thumbBitmap.getWidth() / 2;
				dstRect.right = dstRect.left + thumbRect.width() / 2 + dstRight;
			}
			canvas.drawBitmap(fgBitmap, srcRect, dstRect, paint);
		}
		
		// thumb
		if(thumbBitmap != null && !thumbBitmap.isRecycled()) {
			srcRect.set(0, 0, thumbBitmap.getWidth(), thumbBitmap.getHeight());
			dstRect.set(thumbRect);
			if(orientation != 0 && orientation != 180) {
				// vertical
				int offset = (bgRect.height() - fgRect.height()) / 2;
				// The thumb's leading edge moves over the foreground's travel length, offset by
				// the gap between background and foreground.
				int thumbTop = offset + (progress * (fgRect.height() - thumbRect.height()) / max);
				dstRect.top = thumbTop;
				dstRect.bottom = dstRect.top + thumbRect.height();
			} else {
				// horizontal
				int offset = (bgRect.width() - fgRect.width()) / 2;
				int thumbLeft = offset + (progress * (fgRect.width() - thumbRect.width()) / max);
				dstRect.left = thumbLeft;
				dstRect.right = dstRect.left + thumbRect.width();
			}
			canvas.drawBitmap(thumbBitmap, srcRect, dstRect, paint);
		}
		
		canvas.restore();
	}

	/* (non-Javadoc)
	 * @see android.widget.SeekBar.OnSeekBarChangeListener#onProgressChanged(android.widget.SeekBar, int, boolean)
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// fromUser is set by onTouchEvent and consumed here, so the framework's own flag is
		// ignored and only the first change after a touch event counts as from the user; during
		// repeat stepping, that is the first step after ACTION_DOWN.
		boolean reportedFromUser = this.fromUser;
		if(this.fromUser) this.fromUser = false;
		if(this.zoomListener != null) {
			zoomListener.onZoomProgress(this, progress, reportedFromUser);
		}
	}

	/* (non-Javadoc)
	 * @see android.widget.SeekBar.OnSeekBarChangeListener#onStartTrackingTouch(android.widget.SeekBar)
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Also called directly from onTouchEvent, as is onStopTrackingTouch, which likewise
		// forwards only when a listener is set.
		if(this.zoomListener != null) {
			zoomListener.onZoomStart(this);
		}
	}

	/* (non-Javadoc)
	 * @see android.widget.SeekBar.OnSeekBarChangeListener#onStopTrackingTouch(android.widget.SeekBar)
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if(this.zoomListener != null) {
			zoomListener.onZoomEnd(this);
		}
	}
}
