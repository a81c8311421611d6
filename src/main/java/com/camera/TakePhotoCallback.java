/*
 * Receives the JPEG from a capture started by takePhoto. It cancels the capture timeout, marks
 * preview as stopped and queues the image as an ImageItem carrying the camera's effect, facing and
 * orientation.
 */
package com.camera;

import android.graphics.ImageFormat;
import android.graphics.PointF;

import com.lanranex.CameraManager;
import com.lanranex.PictureListener;
import com.rensabex.CaptureFormat;

class TakePhotoCallback implements PictureListener {
	final CameraCapture callbackCamera;
	private final PointF focusPoint;
	private final float intensity;
	private final float sensibility;
	
	/**
	 * intensity and sensibility become the item's effectValue and effectType, as in
	 * takePreviewPhoto.
	 */
	TakePhotoCallback(CameraCapture owner, PointF focusPoint, float intensity,
			float sensibility) {
		this.callbackCamera = owner;
		this.focusPoint = focusPoint;
		this.intensity = intensity;
		this.sensibility = sensibility;
	}

	@Override
	public void onPictureTaken(byte[] data, CameraManager device) {
		callbackCamera.removeMessages(CameraCapture.MSG_TAKING_TIMEOUT);
		// Capture ends the preview, so previewing is cleared. frameCount 0 blocks new captures and
		// focus until frames resume. settingsDirty requests focus on the first new frame.
		callbackCamera.previewing = false;
		callbackCamera.frameCount = 0;
		callbackCamera.settingsDirty = true;
		ImageItem item = ImageQueue.newItem();
		item.effectId = callbackCamera.effectId;
		item.engineMode = callbackCamera.frontCamera ? CaptureFormat.FRONT
				: CaptureFormat.BACK;
		item.rotation = callbackCamera.displayRotation;
		item.sensorOrientation = callbackCamera.sensorOrientation;

		// A focus point replaces the effect with 1041 and its parameters, as in takePreviewPhoto.
		if (focusPoint != null) {
			item.effectId = 1041;
			item.effectValue = (int) intensity;
			item.effectType = (int) sensibility;
			item.effectParam1 = (int) focusPoint.x;
			item.effectParam2 = (int) focusPoint.y;
		}

		// Unlike the preview path, JPEG data is queued without dimensions.
		item.setFrameData(data, ImageFormat.JPEG, 0, 0);
		ImageQueue.getInstance().addItem(item);
	}
}
