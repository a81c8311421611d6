/*
 * Queued by the surface view on resize, it runs on the GL thread and calls onSurfaceResized.
 */
package com.lannonia;

class ResizeTask implements Runnable {
	ResizeTask(RenderSurfaceView surface)
	{
		surfaceView = surface;
	}
	
	@Override
	public void run() {
		if (surfaceView.renderThread != null) {
			surfaceView.renderThread.onSurfaceResized();
		}
	}

	final RenderSurfaceView surfaceView;
}
