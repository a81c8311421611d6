package com.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.cynoza.MotionEventCompat;

/**
 * Displays and controls a movable, resizable crop band over an image,
 * shading everything outside it.
 *
 */
public class CropOverlayView extends View {

	private Paint cropPaint = new Paint();
	/**
	 * Null until setCircle. onDraw and drags dereference it, so setCircle must come first.
	 */
	private PointF center;
	private float radius;
	private float scale;
	private float minRadius = 50.0f;
	private float maxRadius = 200.0f;
	private int height, width, orientation;
	private int touchMode;
	private float lastSpread = 0;
	private PointF lastTouch = new PointF();
	private GestureDetector gestureDetector;
	View.OnClickListener clickListener;

	/**
	 * @param context Context of this view
	 * @param width Width of display
	 * @param height Height of display
	 */
	public CropOverlayView(Context context, int width, int height) {
		super(context);
		this.width = width;
		this.height = height;
		
		// A tenth of the shorter side, e.g. 1080x1920 gives 108.
		minRadius = Math.min(width, height) / 10;

		// -1 means no gesture, 0 a drag and 1 a pinch.
		touchMode = -1;
		
		updateMaxRadius();
		
		setupGestures();
	}
	
	/**
	 * Initializes the gesture detector
	 */
	private void setupGestures() {
		gestureDetector = new GestureDetector(new OverlayTapListener(this));
	}
	
	/**
	 * Recalculates maximum radius when orientation or size change
	 */
	private void updateMaxRadius() {
		// A third of the side the band spans across: the height for 0 and 180, the width
		// otherwise. Example: a height of 1920 gives 640.
		if(orientation == 0 || orientation == 180) {
			maxRadius = height / 3;
		} else {
			maxRadius = width / 3;
		}
	}
	
	/**
	 * Initializes paint for drawing crop area borders
	 */
	private void initLinePaint() {
		cropPaint.reset();
		cropPaint.setColor(Color.WHITE);
		cropPaint.setStyle(Paint.Style.FILL);
		cropPaint.setAntiAlias(true);
	}
	
	/**
	 * Initializes paint for shading areas outside the crop area
	 */
	private void initShadePaint() {
		cropPaint.reset();
		cropPaint.setStyle(Paint.Style.FILL);
		cropPaint.setColor(0x64FFFFFF);
		cropPaint.setAntiAlias(true);
	}

	/**
	 * Ensures the crop zone is within the bounds
	 */
	private void clampCircle() {
		
		// A zero size would clamp the band to negative positions.
		if(this.width * this.height == 0) return;

		if(radius < minRadius) {
			radius = minRadius;
		}
		
		if(radius > maxRadius) {
			radius = maxRadius;
		}
		
		// Keeps the band 10 px inside every edge. If the band plus margins is larger than the
		// view, the right and bottom checks run last and win.
		final float MARGIN = 10;
		
		if(center.x - radius < MARGIN) {
			center.x = radius + MARGIN;
		}
		if(width - center.x - radius < MARGIN) {
			center.x = width - radius - MARGIN;
		}
		if(center.y - radius < MARGIN) {
			center.y = radius + MARGIN;
		}
		if(height - center.y - radius < MARGIN) {
			center.y = height - radius - MARGIN;
		}
	}

	/**
	 * @return A copy of the current crop band center
	 */
	public PointF getCenter() {
		return new PointF(center.x, center.y);
	}
	
	/**
	 * Sets up the orientation of the crop band and the shading.
	 * @param angle angle of orientation
	 */
	public void setOrientation(int angle) {
		orientation = angle;
		scale = angle;
		updateMaxRadius();
		invalidate();
	}

	/**
	 * Sets up the crop band center, half size and scale
	 * @param center New center coordinates
	 * @param radius New half size of the band
	 * @param scale New uniform scale
	 */
	public void setCircle(PointF center, float radius, float scale) {
		// Keeps the caller's PointF itself; drags change that object in place.
		this.center = center;
		this.radius = radius;
		this.scale = scale;
		invalidate();
	}

	/**
	 * @return the radius
	 */
	public float getRadius() {
		return radius;
	}

	/**
	 * @return the minRadius
	 */
	public float getMinRadius() {
		return minRadius;
	}

	/**
	 * @return the orientation
	 */
	public int getOrientation() {
		return orientation;
	}

	/* (non-Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Clamping happens only here, so getCenter and getRadius may return unclamped values
		// between a touch and the next draw.
		clampCircle();

		canvas.save();
		
		// Only 0 and 90 are drawn. The same Paint is reset before each switch between shade and
		// line.
		if(orientation == 0) {
			initShadePaint();
			canvas.drawRect(0, 0, width, center.y - radius, cropPaint);
			initLinePaint();
			canvas.drawLine(0, center.y - radius, width, center.y - radius, cropPaint);
			canvas.drawLine(0, center.y + radius, width, center.y + radius, cropPaint);
			initShadePaint();
			canvas.drawRect(0, center.y + radius, width, height, cropPaint);
		} else if(orientation == 90) {
			initShadePaint();
			canvas.drawRect(0, 0, center.x - radius, height, cropPaint);
			initLinePaint();
			canvas.drawLine(center.x - radius, 0, center.x - radius, height, cropPaint);
			canvas.drawLine(center.x + radius, 0, center.x + radius, height, cropPaint);
			initShadePaint();
			canvas.drawRect(center.x + radius, 0, width, height, cropPaint);
		}
		
		canvas.restore();
	}
	
	/* (non-Javadoc)
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Events are still consumed when disabled, so they do not reach views underneath.
		if(!isEnabled()) return true;
		
		// Sees every event first, so single taps reach clickListener through OverlayTapListener.
		gestureDetector.onTouchEvent(event);
		
		switch(event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_UP:
			touchMode = -1;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			lastSpread = MotionEventCompat.getPinchDistance(event);
			// Spreads of 15 px or less are ignored, since a ratio against a near-zero spread would
			// jump.
			if(lastSpread > 15) touchMode = 1;
			break;
		case MotionEvent.ACTION_DOWN:
			touchMode = 0;
			lastTouch.x = event.getX();
			lastTouch.y = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if(touchMode == 0) {
				center.x += event.getX() - lastTouch.x;
				center.y += event.getY() - lastTouch.y;
				lastTouch.x = event.getX();
				lastTouch.y = event.getY();
				invalidate();
			} else if(touchMode == 1) {
				float newSpread = MotionEventCompat.getPinchDistance(event);
				if(newSpread > 15) {
					// Scales by the spread ratio, e.g. 100 to 150 px gives x1.5; limits apply at
					// the next draw.
					radius *= (newSpread / lastSpread);
					// A spread of 15 px or less is not kept as the reference, so spreading again
					// does not jump.
					lastSpread = newSpread;
				}
				invalidate();
			}
			break;
		}

		return true;
	}

	/* (non-Javadoc)
	 * @see android.view.View#setOnClickListener(android.view.View.OnClickListener)
	 */
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		// Stored for OverlayTapListener instead of View's click handling, so clicks come only from
		// single taps.
		clickListener = l;
	}

}
