/*
 * The view keeps one matrix of scale and translation. setImage computes minScale and centres the
 * bitmap. onTouch treats one finger as a pan and two as a pinch, each replayed from savedMatrix.
 * constrainMatrix then keeps the view covered, and updateCropRect maps the visible area back to
 * the pixels of the image file. applySize must be called before setImage, and getCropRect gives
 * meaningful numbers only after setImage has set ratio. The shown code only scales and translates
 * the matrix, so matrixValues[0] is read as the uniform scale.
 */
package com.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.cynoza.MotionEventCompat;
import com.util.BitmapUtils;
import com.util.ImageSize;
import com.util.Pair;

import milero.activity.PuzzleActivity;

/**
 * Image view that can be panned and pinch-zoomed to choose a crop area
 *
 */
public class CropImageView extends ImageView implements View.OnTouchListener{

	/**
	 * current touch mode
	 */
	private int touchMode = 0;
	/**
	 * the matrix of current image
	 */
	private Matrix imageMatrix = new Matrix();
	/**
	 * A snapshot taken on DOWN or when a valid second finger lands; every MOVE starts again from
	 * it.
	 */
	private Matrix savedMatrix = new Matrix();
	/**
	 * Where the single finger went down, in view coordinates; pan offsets are measured from this
	 * point.
	 */
	private PointF startPoint = new PointF();
	/**
	 * The centre between the two fingers when the pinch began. Zoom pivots on it for the whole
	 * gesture rather than following the fingers.
	 */
	private PointF midPoint = new PointF();
	/**
	 * The finger distance at the start of the pinch; the zoom factor is the current distance
	 * divided by this.
	 */
	private float startSpan;
	/**
	 * -1 until setImage computes the scale at which the image just covers the view.
	 */
	private float minScale = -1;
	/**
	 * Set by applySize and zero until then, which makes setImage return early.
	 */
	private int viewWidth ,viewHeight;
	int imageWidth,imageHeight;
	/**
	 * The lowest allowed translation in image pixels, kept at or below 0 while the image covers
	 * the view; setImage sets it and every zoom recomputes it.
	 */
	float minX,minY;
	private float currentScale,transX,transY;
	private Context context;
	private Rect cropRect;
	/**
	 * Set by any MOVE and never cleared in this class; read through isMoved.
	 */
	private boolean moved;
	
	/**
	 * Decoded bitmap size divided by the file's size; converts the crop rect to file pixels. 0
	 * until setImage.
	 */
	float ratio = 0;
	/**
	 * A reused buffer for Matrix.getValues: index 0 is the x scale, and 2 and 5 are the x and y
	 * translation.
	 */
	float matrixValues[] = new float[9];
	/**
	 * The MATRIX scale type lets setImageMatrix place the bitmap, and the view handles its own
	 * touches.
	 */
	public CropImageView(Context c)
	{
		super(c);
		context = c;
		this.setScaleType(ScaleType.MATRIX );
		setOnTouchListener(this);	
		cropRect = new Rect();
	}
	
	/**
	 * The distance between the first two pointers; it is used both when the pinch starts and while
	 * it goes on.
	 */
	private float spacing(MotionEvent event) {
		return MotionEventCompat.getPinchDistance(event);
	}
	
	/**
	 * Keeps the view covered by the image: translation in image pixels (trans / scale) is clamped
	 * between minX/minY and 0. A pan reuses the limits from the last zoom; a zoom recomputes them
	 * for the new scale.
	 */
	private void constrainMatrix(int touchMode) {
		imageMatrix.getValues(matrixValues);
		currentScale = matrixValues[0];
		transX = matrixValues[2];
		transY = matrixValues[5];

		if (touchMode == 1) {
			// Example: at scale 2 with minX -100, a transX of -300 gives -150, which is below the
			// limit, so the image moves right by -200 - (-300) = 100.
			if (transX / currentScale < minX) {
				imageMatrix.postTranslate(minX*currentScale - transX, 0);
			} else if (transX / currentScale > 0) {
				imageMatrix.postTranslate(0 - transX, 0);
			}
			if (transY / currentScale < minY) {
				imageMatrix.postTranslate(0, minY*currentScale - transY);
			} else if (transY / currentScale > 0) {
				imageMatrix.postTranslate(0, 0 - transY);
			}
		} else if (touchMode == 2) {
			// Example: imageWidth 1000 and viewWidth 500 give minX -500 at scale 1, and -1000 +
			// 500/2 = -750 at scale 2.
			minX = -imageWidth + viewWidth / currentScale;
			minY = -imageHeight + viewHeight / currentScale;
			if (transX / currentScale < minX) {
				imageMatrix.postTranslate(minX*currentScale - transX, 0);
			} else if (transX / currentScale > 0) {
				imageMatrix.postTranslate(0 - transX, 0);
			}
			if (transY / currentScale < minY) {
				imageMatrix.postTranslate(0, minY*currentScale - transY);
			} else if (transY / currentScale > 0) {
				imageMatrix.postTranslate(0, 0 - transY);
			}
		}
	}
	
	/**
	 * Averages the first two pointers' positions and writes the result into point instead of
	 * returning it.
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = MotionEventCompat.getPointerX(event, 0) + MotionEventCompat.getPointerX(event, 1);
		float y = MotionEventCompat.getPointerY(event, 0) + MotionEventCompat.getPointerY(event, 1);
		point.set(x / 2, y / 2);
	}
	
	/**
	 * Called after setImage and after every touch, so cropRect is current whenever getCropRect
	 * reads it.
	 */
	private void updateCropRect() {
		imageMatrix.getValues(matrixValues);
		currentScale = matrixValues[0];
		transX = matrixValues[2];
		transY = matrixValues[5];
		// View bounds mapped into bitmap pixels, then divided by ratio. Example: transX -200 at
		// scale 2 gives 100; with ratio 0.5 that becomes 200.
		cropRect.left = (int)(-1*transX*1/currentScale);
		cropRect.top = (int)(-1*transY*1/currentScale);
		// Right and bottom are left and top plus the view size in bitmap pixels; every int cast
		// truncates, so an edge can be one pixel short.
		cropRect.right = cropRect.left + (int)(viewWidth*1.0f/currentScale);
		cropRect.bottom = cropRect.top + (int)(viewHeight*1.f/currentScale);
		cropRect.left = (int)(cropRect.left/ratio);
		cropRect.top = (int)(cropRect.top/ratio);
		cropRect.right = (int)(cropRect.right/ratio);
		cropRect.bottom = (int)(cropRect.bottom/ratio);
	}
	
	public Rect getCropRect(){
		// Returns a copy, so callers cannot change the stored rect.
		return new Rect(cropRect);
	}
	
	/**
	 * Must be called before setImage, which returns early on a zero size.
	 */
	protected void applySize(Pair size){
		// The Pair holds boxed Integers, width first and height second.
		this.viewWidth = (Integer)size.first;
		this.viewHeight = (Integer)size.second;
	}
	/**
	 * Sets the bitmap, then works out minScale, ratio, the centring translation and the first crop
	 * rect. A zero view size leaves everything unchanged. A null or zero-size bitmap stops the
	 * method right after setImageBitmap.
	 */
	public void setImage(String path,Bitmap bitmap) {
		
		if(viewHeight*viewWidth == 0){
			return;
		}
		// The file's own size, read from path, is what ratio compares the decoded bitmap against.
		ImageSize imagesize = BitmapUtils.readFileSize(path);

		setImageBitmap(bitmap);
		if(bitmap == null)
			return;
		imageWidth = bitmap.getWidth();
		imageHeight = bitmap.getHeight();
		if(imageWidth*imageHeight == 0){
			return;
		}
		// Compares aspect ratios by cross-multiplying and fits the side that makes the image cover
		// the view. Example: a 1000x2000 image in a 500x500 view gives minScale 0.5.
		if(imageWidth*viewHeight<imageHeight*viewWidth){
			// the width fits the view
			minScale = viewWidth*1.f/imageWidth;
			// ratio uses the same side as minScale. Example: a bitmap 500 wide decoded from a file
			// 2000 wide gives 0.25.
			ratio = imageWidth*1.0f/imagesize.width;
		}else{
			// the height fits the view
			minScale = viewHeight*1.f/imageHeight;
			ratio = imageHeight*1.0f/imagesize.height;
		}
		// The overflow in image pixels at minScale. Translating by half of it centres the image;
		// in the example, minY -1000 gives a shift of -500.
		minX = -imageWidth + viewWidth / minScale;
		minY = -imageHeight + viewHeight / minScale;
		// The translation is set first and the scale applied after it, so the shift is given in
		// image pixels and then multiplied by minScale.
		imageMatrix.setTranslate(minX / 2, minY / 2);
		imageMatrix.postScale(minScale, minScale);
		this.setImageMatrix(imageMatrix);
		updateCropRect();
		currentScale = minScale;
	}

	public boolean isMoved() {
		return moved;
	}

	/**
	 * Every touch marks the activity shareable. The context must be a PuzzleActivity, or the cast
	 * throws.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		
		((PuzzleActivity)context).setCanShare(true);
		CropImageView imageView = (CropImageView) view;
		// ACTION_MASK removes the pointer index, so POINTER_DOWN and POINTER_UP match for any
		// finger.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// A pan replays from the matrix saved on DOWN, so moves replace each other instead of
			// adding up.
			savedMatrix.set(imageMatrix);
			startPoint.set(event.getX(), event.getY());
			touchMode = 1;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting any finger ends the gesture; the remaining finger does not pan until a new
			// DOWN.
			touchMode = 0;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			startSpan = spacing(event);
			// Below 10 pixels the pinch does not start and the mode stays as it was, so the first
			// finger goes on panning.
			if (startSpan > 10f) {
				savedMatrix.set(imageMatrix);
				midPoint(midPoint, event);
				touchMode = 2;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			moved = true;
			if (touchMode == 1) {
				imageMatrix.set(savedMatrix);
				final float dx = event.getX() - startPoint.x;
				final float dy = event.getY() - startPoint.y;
				imageMatrix.postTranslate(dx, dy);
			} else if (touchMode == 2) {
				final float endSpan = spacing(event);
				if (endSpan > 10f) {
					imageMatrix.set(savedMatrix);
					// Example: fingers that spread from 100 to 150 pixels give 1.5 times the scale
					// at the start of the pinch.
					float newScale = endSpan / startSpan;
					imageMatrix.getValues(matrixValues);
					currentScale = matrixValues[0];
					// Zoom never goes below minScale, so the image always covers the view. There
					// is no upper limit.
					if (currentScale * newScale < minScale) {
						// Example: with minScale 0.5, scale 1 and a factor of 0.4, the result
						// would be 0.4, so the factor becomes 0.5.
						newScale = minScale / currentScale;
					}
					imageMatrix.postScale(newScale, newScale, midPoint.x,midPoint.y);
				}
			}
			// Runs on every MOVE; in mode 0 it changes nothing.
			constrainMatrix(touchMode);
			
		}
		// Runs after every event, including ones that change nothing.
		updateCropRect();
		imageView.setImageMatrix(imageMatrix);
		// Returning true keeps this view receiving the rest of the gesture.
		return true;
	}



}
