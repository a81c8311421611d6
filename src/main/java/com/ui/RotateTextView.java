/*
 * A TextView that draws its text turned by 90, 180 or 270 degrees. setAngle re-sets the text so
 * the view is measured again. onMeasure records the size in width and height, and onDraw uses
 * those to translate the rotated canvas back into view. Any other angle behaves as a plain
 * TextView.
 */
package com.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

public class RotateTextView extends TextView{
	/*
	 * Rotation angle in degrees, a multiple of 90
	 */
	private int angle = 0;
	private int width;
	private int height;
	public RotateTextView(Context context)
	{
		super(context);
	}
	
	public RotateTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	protected void onDraw(Canvas canvas){
		int currentAngle=angle;
		// At 90, a text point (x, y) lands at (y, height - x), so the text reads bottom to top.
		if(currentAngle==90){
			canvas.rotate(-90);
			canvas.translate(-height, 0);
		
		}else if(currentAngle==270){
			canvas.rotate(90);
			canvas.translate(0, -width);

			
		}else if(currentAngle==180){
			canvas.rotate(180);
			canvas.translate(-width, -height);
		}
		super.onDraw(canvas);

	}
	
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		if(angle==90 ||angle==180||angle==270){
			int w,h;
		
			if(angle==180){
			    w=MeasureSpec.getSize(widthMeasureSpec);
			    h=MeasureSpec.getSize(heightMeasureSpec);
				
			}else{
			    // Quarter turns use the height spec's size as width and the width spec's size as
			    // height, then add padding before resolveSize fits them to the original specs.
			    w=MeasureSpec.getSize(heightMeasureSpec);
			    h=MeasureSpec.getSize(widthMeasureSpec);
			}
			
			w+=getPaddingLeft()+getPaddingRight();
			h+=getPaddingTop()+getPaddingBottom();
			
			width=resolveSize(w, widthMeasureSpec);
			height=resolveSize(h, heightMeasureSpec);
			setMeasuredDimension(width,height);
		}else{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	protected void onSizeChanged(int w, int h, int oldw, int oldh){
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	public void setAngle(int requestedAngle){
		// Integer division truncates toward zero: 135 becomes 90 and -45 becomes 0.
		int degree=requestedAngle/90*90;
		if(angle!=degree){
			angle=degree;
			invalidate();
			CharSequence cs=getText();
			setText("");
			setText(cs);
		}
	}
	
	/**
	 * Acts only for quarter turns that already have layout params, giving them the current height
	 * as width and the current width as height.
	 */
	public void swapLayoutSize(){
		if(angle==90||angle==270){
			ViewGroup.LayoutParams lp=getLayoutParams();
			if(lp!=null){
				lp.width=getHeight();
				lp.height=getWidth();
				setLayoutParams(lp);
			}
		}
	}

}
