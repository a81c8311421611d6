/*
 * Holds two optional listeners that are set separately and are both told on every size change: the
 * size listener first, then the completion listener.
 */
package com.ui;

import android.content.Context;
import android.view.View;

/**
 * Empty layer under a container's children that reports each new size of the container.
 */
public class TouchOverlayView extends View {

	private OnSizeChangedListener sizeChangedListener;
	private OnCompleteListener listener;

	public TouchOverlayView(Context context) {
		super(context);
	}

	public void setSizeChangedListener(OnSizeChangedListener listener) {
		sizeChangedListener = listener;
	}

	public void setListener(OnCompleteListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Either listener may be null, and a missing one is skipped.
		if (sizeChangedListener != null) {
			sizeChangedListener.onSizeChanged();
		}
		if (listener != null) {
			listener.onComplete();
		}
	}
}
