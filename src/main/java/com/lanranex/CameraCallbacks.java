/*
 * Acts as the one object registered with the platform camera for all five callback kinds. Each
 * callback forwards to the listener stored for it, passing the owning CameraManager in place of
 * the Camera, and does nothing when no listener is set. CameraManager stores the listener before
 * registering this object with the camera.
 */
package com.lanranex;

import android.hardware.Camera;

class CameraCallbacks implements Camera.AutoFocusCallback, Camera.ErrorCallback, Camera.PictureCallback, Camera.PreviewCallback, Camera.ShutterCallback {

  private CameraManager        owner  = null;
  private AutoFocusListener    autoFocusCallback = null;
  private ErrorListener    errorCallback = null;
  private PreviewFrameCallback previewCallback = null;
  private ShutterListener      shutterCallback   = null;
  private PictureListener      pictureCallback   = null;

  public CameraCallbacks(CameraManager owner) {
    this.owner = owner;
  }

  public final void setAutoFocusCallback(AutoFocusListener callback) {
    autoFocusCallback = callback;
  }

  public final void setErrorCallbackListener(ErrorListener callback) {
    errorCallback = callback;
  }

  public final void setPreviewCallbackListener(PreviewFrameCallback callback) {
    previewCallback = callback;
  }

  /**
   * Only one picture listener is kept: raw if given, else postView. Because this same object fills
   * both the raw and postview slots, every picture callback reaches that one listener.
   */
  public final void setPictureCallbacks(ShutterListener shutter, PictureListener raw, PictureListener postView) {
    shutterCallback = shutter;
    pictureCallback = (raw != null ? raw : postView);
  }

  @Override
  public void onAutoFocus(boolean success, Camera camera) {
    if (autoFocusCallback != null) {
      autoFocusCallback.onAutoFocus(success, owner);
    }
  }

  @Override
  public void onError(int error, Camera camera) {
    if (errorCallback != null) {
      errorCallback.onError(error, owner);
    }
  }

  @Override
  public void onPictureTaken(byte[] data, Camera camera) {
    if (pictureCallback != null) {
      pictureCallback.onPictureTaken(data, owner);
    }
  }

  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {
    if (previewCallback != null) {
      previewCallback.onPreviewFrame(data, owner);
    }
  }

  @Override
  public void onShutter() {
    if (shutterCallback != null) {
      shutterCallback.onShutter();
    }
  }

}
