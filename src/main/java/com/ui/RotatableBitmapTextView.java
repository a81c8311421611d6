package com.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

/**
 * Rotatable bitmap display layer for TextViews
 *
 */
public class RotatableBitmapTextView extends TextView {
	
	/** Bitmaps to draw */
	protected Bitmap underlayBitmap=null, middleBitmap=null, overlayBitmap=null;
	
	/** Display rotation */
	protected int rotation=0;
	
	/** Matrix used to manipulate bitmaps */
	protected Matrix drawMatrix;
	
	/** Drawing hint */
	protected PaintFlagsDrawFilter drawFilter;
	
	/** Generic drawing rectangle */
	protected Rect drawRect;
	
	public RotatableBitmapTextView(Context context) {
		super(context);
		initDrawing();
	}

	/**
	 * Initializes graphics facilities
	 */
	private void initDrawing() {
		// Clears no flags and sets anti-aliasing and bitmap filtering for every draw, which
		// smooths the scaled, rotated bitmaps.
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG	| Paint.FILTER_BITMAP_FLAG);
		drawMatrix = new Matrix();
		drawRect = new Rect();
	}

	/**
	 * Sets text display rotation angle
	 * @param angle display rotation angle
	 */
	public void setImageRotation(int angle) {
		// Maps angles from -360 up into 0..359; redraws only on a change.
		angle = (angle + 360) % 360;
		if(rotation != angle) {
			rotation = angle;
			invalidate();
		}
	}
	
	/**
	 * Sets the bitmap drawn first, over the whole view
	 * @param bitmap the new bitmap
	 */
	public void setUnderlayBitmap(Bitmap bitmap) {
		if(underlayBitmap != bitmap) {
			underlayBitmap = bitmap;
			invalidate();
		}
	}
	
	/**
	 * Draws bitmap into rectangle with given rotation
	 * @param c canvas to draw to
	 * @param bmp bitmap to draw
	 * @param paint paint to use
	 * @param rect rectangle to draw into
	 * @param angle rotation angle
	 */
	protected void drawRotated(Canvas c, Bitmap bmp, Paint paint,
			Rect rect, int angle) {
		// The bitmap is centred on rect, rotated about that centre, then scaled so its rotated
		// extent fills rect. At 90 and 270 the width and height swap. Example: a 100x50 bitmap
		// into 200x100 at 90 gives kx 200/50 = 4 and ky 100/100 = 1.
		float x = rect.exactCenterX(), y = rect.exactCenterY();
		float Wd = rect.width(), Hd = rect.height();
		float Wb = bmp.getWidth(), Hb = bmp.getHeight();
		float x0 = x - Wb / 2, y0 = y - Hb / 2;
		float kx = Wd / Wb, ky = Hd / Hb;
		if(angle == 90 || angle == 270) {
			kx = Wd / Hb;
			ky = Hd / Wb;
		}
		drawMatrix.reset();
		drawMatrix.setTranslate(x0, y0);
		drawMatrix.postRotate(angle, x, y);
		drawMatrix.postScale(kx, ky, x, y);
		c.drawBitmap(bmp, drawMatrix, paint);
	}

	/**
	 * Sets the bitmap drawn inside the padding
	 * @param bitmap the new bitmap
	 */
	public void setMiddleBitmap(Bitmap bitmap) {
		if(middleBitmap != bitmap) {
			middleBitmap = bitmap;
			invalidate();
		}
	}
	
	/* (non-Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	public void onDraw(Canvas c) {
		// TextView's own onDraw is not called here, so only the bitmaps are drawn.
		if(getVisibility() != View.VISIBLE) return;
		
		c.save();
		
		int W = this.getWidth();
		int H = this.getHeight();
		Paint p = getPaint();
		p.setAntiAlias(true);
		p.setDither(true);
		
		c.setDrawFilter(drawFilter);
		
		// draw bottom layer
		if(underlayBitmap != null && !underlayBitmap.isRecycled()) {
			drawRect.set(0, 0, W, H);
			drawRotated(c, underlayBitmap, p, drawRect, rotation);
		}
			
		// draw content
		if(middleBitmap != null && !middleBitmap.isRecycled()) {
			drawRect.set(
					this.getPaddingLeft(),
					this.getPaddingTop(),
					W - this.getPaddingRight(),
					H - this.getPaddingBottom());
			drawRotated(c, middleBitmap, p, drawRect, rotation);
		}
	
		// draw decorations
		if(overlayBitmap != null && !overlayBitmap.isRecycled()) {
			drawRect.set(0, 0, W, H);
			drawRotated(c, overlayBitmap, p, drawRect, rotation);
		}

		c.restore();
	}

}
