/*
 * Lazily created singleton that loads view animations from resources and starts them on a given
 * view. The first getInstance call fixes the Context, and later arguments are ignored. The most
 * recently started animation is kept in a shared field.
 */
package com.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import milero.hd.R;

public class ViewAnimator {

	private static ViewAnimator instance = null;
	private Animation animation;
	private Context mContext;

	private ViewAnimator(Context mContext) {
		this.mContext = mContext;
	}

	public static ViewAnimator getInstance(Context mContext) {
		if (null == instance) {
			instance = new ViewAnimator(mContext);
		}
		return instance;
	}

	public void startDeleteAnimation(View view) {
		if (null != view) {
			animation = AnimationUtils.loadAnimation(mContext,
					R.anim.delete_anim);
			// setFillAfter(true) keeps the view in its end state after the delete animation
			// finishes.
			animation.setFillAfter(true);
			view.startAnimation(animation);
		}
	}

	public void startZoomOutAnimation(View view, boolean isOpenAnim) {
		if (null != view) {
			animation = AnimationUtils.loadAnimation(mContext, R.anim.zoomout);
			animation.setFillAfter(isOpenAnim);
			view.startAnimation(animation);
		}
	}
}
