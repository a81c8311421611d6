/*
 * Carries no size; it only signals, after OnSizeChangedListener has been told, that the view was
 * resized.
 */
package com.ui;

/**
 * Told when a TouchOverlayView has been laid out at a new size.
 */
public interface OnCompleteListener {
	void onComplete();
}
