/*
 * Starts a rotation animation about the view's centre that keeps its end state and lasts 500 ms
 * unless a duration is given; a null view is ignored.
 */
package com.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

public class ViewRotator {
	public static void rotateView(View view, int from, int to){
		rotateView(view,from,to, 500);
	}
	public static void rotateView(View view, int from, int to, long duration) {

		if(view == null) return;
		int delta = from - to;
		// A 270 degree turn becomes a 90 degree turn the other way, so 0 to 270 animates to -90.
		if (delta == 270)
			to = from + 90;
		else if (delta == -270)
			to = from - 90;
		RotateAnimation animation = new RotateAnimation(from, to,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(duration);
		animation.setFillAfter(true);
		
		view.clearAnimation();
		view.startAnimation(animation);

	}
}
