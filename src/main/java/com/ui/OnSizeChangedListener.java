/*
 * No size is passed, so the listener learns only that a change happened.
 */
package com.ui;

/**
 * Told when a TouchOverlayView gets a new size.
 */
public interface OnSizeChangedListener {
	void onSizeChanged();
}
