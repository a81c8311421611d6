/*
 * Render surface that sends each preview frame and display settings to a NativeRenderer and asks
 * for a redraw after every frame. Rotation, facing and contrast go to the renderer's numbered
 * parameters.
 */
package com.camera;

import android.content.Context;

import com.lannonia.NativeRenderer;
import com.lannonia.RenderSurfaceView;

/**
 * 提供相机预览类
 */
public class CameraPreview extends RenderSurfaceView {
	private NativeRenderer processor;

	public CameraPreview(Context context) {
		super(context);
		processor = new NativeRenderer();
		setRenderer(processor);
	}

	public void setRotation(int rotation) {
		if (processor != null) {
			processor.setParam1(rotation);
		}
	}

	public void processFrame(byte[] buffer, int width, int height, int format) {
		if (processor != null) {
			processor.feedFrame(buffer, width, height, format);
		}
		// A redraw is requested even if no renderer exists.
		requestRender();
	}

	public void setCameraFacing(int facing) {
		if (processor != null) {
			processor.setParam2(facing);
		}
	}

	public void setEffect(int effectId) {
		if (processor != null) {
			processor.setEffect(effectId);
		}
	}

	public void setContrast(int value) {
		if (processor != null) {
			processor.setParam3(value);
		}
	}
}
