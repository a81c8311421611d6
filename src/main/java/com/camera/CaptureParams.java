/*
 * Mutable result record that CameraCapture reuses for every listener callback.
 */
package com.camera;

/**
 * 相机回调参数
 */
public final class CaptureParams {

	public int mode;

	public int status;

	public int extra;

	public int captureModule;

	final CameraCapture owner;

	public Object payload;

	public CaptureParams(CameraCapture c) {
		owner = c;
	}
}
