/*
 * Called once for each frame, with the bytes as that manager delivered them.
 */
package com.lanranex;

/**
 * Receives each preview frame with the CameraManager that delivered it.
 */
public interface PreviewFrameCallback {
  void onPreviewFrame(byte[] data, CameraManager camera);
}
