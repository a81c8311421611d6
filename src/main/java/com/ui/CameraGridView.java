/*
 * Draws two vertical and two horizontal translucent guide lines, placed by a ratio mode that
 * starts at 3. setRatio only stores the mode. onDraw passes the current size to computeGridLines
 * on every draw, so the line arrays always match the last drawn size. setRatio does not request a
 * redraw, so a new mode shows on the next draw.
 */
package com.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.util.Logger;

public class CameraGridView extends View{

	private float verticalLines[] = new float[2];
	private float horizontalLines[] = new float[2];
	private Paint gridPaint;
	private int ratioMode;
	public CameraGridView(Context context)
	{
		this(context, null);
	}
	
	public CameraGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		gridPaint = new Paint();
		gridPaint.setColor(0x80ffffff);
		gridPaint.setStyle(Paint.Style.FILL);
		gridPaint.setAntiAlias(true);
		ratioMode = 3;
	}
	
	/**
	 * Mode 3 and unknown modes split the view into thirds with integer division, so w=100 gives 33
	 * and 66. Modes 2 and 1 use float ratios: w=480 gives about 132.7 and 347.3 in mode 2, and
	 * about 183.3 and 296.7 in mode 1.
	 */
	private void computeGridLines(int ratioMode, int w, int h)
	{
		switch (ratioMode) {
		case 3:
			verticalLines[0] = w/3;
			verticalLines[1] = w*2/3;
			horizontalLines[0] = h/3;
			horizontalLines[1] = h*2/3;
			break;
		
		case 2:
			verticalLines[0] = w*0.382f/1.382f;
			verticalLines[1] = w*1.0f/1.382f;
			horizontalLines[0] = h*0.382f/1.382f;
			horizontalLines[1] = h*1.0f/1.382f;
			break;
			
		case 1:
			verticalLines[0] = w*0.618f/1.618f;
			verticalLines[1] = w*1.0f/1.618f;
			horizontalLines[0] = h*0.618f/1.618f;
			horizontalLines[1] = h*1.0f/1.618f;
			break;
			
		default:
			verticalLines[0] = w/3;
			verticalLines[1] = w*2/3;
			horizontalLines[0] = h/3;
			horizontalLines[1] = h*2/3;
			break;
		}
	}
	
	public void setRatio(int ratio)
	{
		ratioMode = ratio;
		Logger.verbose("Homepage", "ratio "+ratio);
	}

    protected void onDraw(Canvas canvas) 
    {
    	canvas.save();
    	int w = getWidth();
    	int h = getHeight();
    	computeGridLines(ratioMode, w, h);
    	
    	// Stroke width grows with width but is at least 2 px: w=1080 gives 2.25 and w=720 gives 2.
    	float sw = Math.max(w*1.0f/480, 2.0f);
    	sw = Math.max(sw, 1.0f);
    	gridPaint.setStrokeWidth(sw);
    	float lineTop, lineBottom;
    	// Each line spans only the middle 80% of the other axis, so h=800 draws from 80 to 720.
    	lineTop = (1-0.8f)*h*0.5f;
    	lineBottom = (1+0.8f)*h*0.5f;
    	float lineLeft, lineRight;
    	lineLeft = w*(1-0.8f)*0.5f;
    	lineRight = w*(1+0.8f)*0.5f;
    	for (int i = 0; i<2; i++)
    	{
    		canvas.drawLine(verticalLines[i],lineTop,verticalLines[i],lineBottom,gridPaint);
			canvas.drawLine(lineLeft,horizontalLines[i],lineRight,horizontalLines[i],gridPaint);    		
    	}
    	canvas.restore();
    }

}
