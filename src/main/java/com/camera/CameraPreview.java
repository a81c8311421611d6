package com.camera;

import android.content.Context;

import com.lannonia.FrameProcessor;
import com.lannonia.PreviewView;

/**
 * 提供相机预览类
 */
public class CameraPreview extends PreviewView {
	/**
	 * Holds the preview's frame processor; the setters below forward to it and do nothing when it
	 * is absent.
	 */
	private FrameProcessor processor;

	public CameraPreview(Context context) {
		super(context);
		processor = new FrameProcessor();
		setFrameProcessor(processor);
	}

	public void setRotation(int rotation) {
		if (processor != null) {
			processor.setRotation(rotation);
		}
	}

	/**
	 * A render is requested even if no processor is set.
	 */
	public void processFrame(byte[] buffer, int width, int height, int format) {
		if (processor != null) {
			processor.updateFrame(buffer, width, height, format);
		}
		requestFrameRender();
	}

	public void setBrightness(int value) {
		if (processor != null) {
			processor.setBrightness(value);
		}
	}

	public void setSaturation(int value) {
		if (processor != null) {
			processor.setSaturation(value);
		}
	}

	public void setContrast(int value) {
		if (processor != null) {
			processor.setContrast(value);
		}
	}
}
