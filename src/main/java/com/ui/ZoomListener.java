/*
 * Callbacks ZoomSeekBar sends when zooming starts, progresses and ends.
 */
package com.ui;

public interface ZoomListener {
	public void onZoomStart(ZoomSeekBar zoom);
	public void onZoomProgress(ZoomSeekBar zoom, int progress, boolean fromUser);
	public void onZoomEnd(ZoomSeekBar zoom);
}
