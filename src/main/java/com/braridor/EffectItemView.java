/*
 * A TextView that paints its own content instead: up to three bitmaps, each centered, turned by
 * the stored angle and stretched to the view, then one line of text turned the same way. The
 * setters store bitmaps, rotation, gravity and color in fields and invalidate only when a value
 * changes. onDraw reads those fields and passes each layer to drawBitmapFitted or drawText, which
 * reuse one Matrix and one Rect. Each layer paints over the previous one, so the text ends up on
 * top.
 */
package com.braridor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.view.Gravity;
import android.widget.TextView;

public class EffectItemView extends TextView {

	/**
	 * Drops the references without calling invalidate, so what is already on screen stays until
	 * the next redraw.
	 */
	public void clearBitmaps() {
		backgroundBitmap = null;
		overlayBitmap = null;
		frameBitmap = null;
	}
	
	public void setRotation(int degree) {
		// Folds inputs of -360 and above into 0..359, so -90 becomes 270 and 450 becomes 90, which
		// the 90/270 and 0/180 checks in the drawing code rely on.
		degree = (degree + 360) % 360;
		if (rotation != degree) {
			rotation = degree;
			invalidate();
		}
	}

	public void setBackgroundBitmap(Bitmap bitmap) {
		// The comparison is by reference, so passing the same Bitmap again after its pixels change
		// does not redraw.
		if (backgroundBitmap != bitmap) {
			backgroundBitmap = bitmap;
			invalidate();
		}
	}

	public void setOverlayBitmap(Bitmap bitmap) {
		if (overlayBitmap != bitmap) {
			overlayBitmap = bitmap;
			invalidate();
		}
	}
	
	public void setFrameBitmap(Bitmap bitmap) {
		if (frameBitmap != bitmap) {
			frameBitmap = bitmap;
			invalidate();
		}
	}
	
	@Override
	public void setGravity(int g) {
		// Kept only in this field, so it is read by drawText alone.
		gravity = g;
	}
	
	@Override
	public int getGravity() {
		return gravity;
	}
	
	@Override
	public void setTextColor(int color) {
		super.setTextColor(color);
		// onDraw sets the paint color from this field, so text drawn before any call here uses 0,
		// a fully transparent color.
		textColor = color;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		Paint paint = getPaint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		canvas.setDrawFilter(drawFilter);

		// Render background bitmap
		if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
			// Only the background is inset by the padding; the overlay and frame span the whole
			// view. Recycled bitmaps are skipped because drawing one fails.
			bounds.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
			drawBitmapFitted(canvas, backgroundBitmap, paint, bounds, rotation);
		}

		// Render overlay bitmap
		if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
			bounds.set(0, 0, w, h);
			drawBitmapFitted(canvas, overlayBitmap, paint, bounds, rotation);
		}

		// Render frame bitmap
		if (frameBitmap != null && !frameBitmap.isRecycled()) {
			bounds.set(0, 0, w, h);
			drawBitmapFitted(canvas, frameBitmap, paint, bounds, rotation);
		}
		
		// Render text
		if (getText() != null) {
			paint.setColor(textColor);
			drawText(canvas, (String)getText(), paint, gravity, rotation);
		}
	}

	protected PaintFlagsDrawFilter drawFilter;
	protected Rect bounds;
	protected Matrix drawMatrix;
	
	protected Bitmap backgroundBitmap, overlayBitmap, frameBitmap;
	protected int rotation;
	protected int gravity;
	protected int textColor;
	
	public EffectItemView(Context context) {
		super(context);
		backgroundBitmap = null;
		overlayBitmap = null;
		frameBitmap = null;
		rotation = 0;
		initDrawing();
	}
	
	private void initDrawing() {
		// Clears no flags and adds anti-aliasing and bitmap filtering to every paint drawn through
		// the canvas, which smooths scaled and rotated bitmaps.
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
		drawMatrix = new Matrix();
		bounds = new Rect();
	}
	
	protected void drawBitmapFitted(Canvas canvas, Bitmap bitmap, Paint paint, Rect bounds, int rotation) {
		// Center bitmap in the view and scale it to fit view's bounds
		float cx = bounds.exactCenterX(), cy = bounds.exactCenterY(), w = bounds.width(), h = bounds.height();
		float bw = bitmap.getWidth(), bh = bitmap.getHeight();
		// Moves the bitmap's center onto the bounds' center; the rotation and scale below both
		// pivot on that point.
		float tx = cx - bw / 2, ty = cy - bh / 2;
		float sx = w / bw, sy = h / bh;
		// At 90 or 270 degrees the bitmap's width lies vertically, so the factors swap; a 100x50
		// bitmap at 90 into 200x400 bounds gets sx = 200/50 = 4 and sy = 400/100 = 4.
		if (rotation == 270 || rotation == 90) {
			sx = w / bh;
			sy = h / bw;
		} else {
			sx = w / bw;
			sy = h / bh;
		}
		drawMatrix.reset();
		drawMatrix.setTranslate(tx, ty);
		drawMatrix.postRotate(rotation, cx, cy);
		drawMatrix.postScale(sx, sy, cx, cy);
		canvas.drawBitmap(bitmap, drawMatrix, paint);
	}

	public float measureTextWidth(CharSequence str) {
		return getPaint().measureText(str, 0, str.length());
	}

	public float getTextHeight() {
		Paint.FontMetrics metrics = getPaint().getFontMetrics();
		// With top -30.2 and descent 7.5 this gives ceil(37.7) + 2 = 40.
		return (float)Math.ceil(metrics.descent - metrics.top) + 2;
	}
	
	protected void drawText(Canvas canvas, CharSequence text, Paint paint, int gravity, int rotation) {
		if (text != null && text.length() > 0) {
			// The save and restore pair keeps the rotation from affecting anything drawn later on
			// this canvas.
			canvas.save();
			float w = getWidth();
			float h = getHeight();
			float textWidth = measureTextWidth(text);
			float textHeight = getTextHeight();

			canvas.rotate(rotation, w / 2, h / 2);

			float x, y;
			// Alignment stays CENTER, so every x below is the text's horizontal center.
			Paint.Align align = Paint.Align.CENTER;
			if (rotation == 0 || rotation == 180) {
				float margin = h / 10;

				// Truncate text string if needed
				if (textWidth > w) {
					// Keeps a share of characters in proportion to the overflow, minus 2 and never below
					// 0, assuming even glyph widths. For example, 40 characters measuring 400 px in a
					// 200 px view keep 18 characters plus "...".
					text = text.subSequence(0, Math.max(0, (int)(text.length() * w / textWidth) - 2)) + "...";
					textWidth = measureTextWidth(text);
				}

				x = w / 2;
				y = h / 2 + textHeight / 2;
				if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
					y = h - margin;
				} else if ((gravity & Gravity.TOP) == Gravity.TOP) {
					y = textHeight;
				}

				// Horizontal gravity
				if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
					x = textWidth / 2;
				} else if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
					x = w - textWidth / 2;
				}
			} else {
				float margin = w / 10;
				// Once turned, the text area is h wide and w tall around the center; for a 200x400
				// view dx = dy = 100, so left gravity gives x = textWidth/2 - 100 and bottom gives
				// a baseline of 300 - 20.
				float dx = (h / 2 - w / 2), dy = (h / 2 - w / 2);
				
				// Truncate text string if needed
				if (textWidth > h) {
					text = text.subSequence(0, Math.max(0, (int)(text.length() * h / textWidth) - 2)) + "...";
					textWidth = measureTextWidth(text);
				}

				x = w / 2;
				y = h / 2 + textHeight / 2;
				if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
					y = h / 2 + w / 2 - margin;
				} else if ((gravity & Gravity.TOP) == Gravity.TOP) {
					y = dy + textHeight;
				}

				// Horizontal gravity
				if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
					x = textWidth / 2 - dx;
				} else if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
					x = w + dx - textWidth / 2;
				}
			}

			paint.setTextAlign(align);
			canvas.drawText(text, 0, text.length(), x, y, paint);
			canvas.restore();
		}
	}
}
