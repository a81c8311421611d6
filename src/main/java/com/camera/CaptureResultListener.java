/*
 * Receives every result CameraCapture reports, with the camera that produced it.
 */
package com.camera;

/**
 * 提供相机返回结果监听接口
 */
public interface CaptureResultListener {

	boolean onResult(CaptureParams params, CameraCapture camera);

}
