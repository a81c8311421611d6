/*
 * Drives the camera currently held by CameraHolder and is handed out by CameraHolder.open.
 * Construction creates a CameraCallbacks for itself and a CameraParameters that reads the open
 * camera, so it must come after the camera is opened. Some camera methods are called by name
 * through ReflectUtil, others directly; without a camera they all do nothing. release detaches
 * listeners, resets the parameters and releases the shared camera.
 */
package com.lanranex;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.camera.parameters.CameraParameters;
import com.cynoza.ReflectUtil;

import java.io.IOException;

public final class CameraManager {

  private CameraParameters parameters   = null;
  private CameraCallbacks  callbacks    = null;

  private static Object invokeCamera(String methodName) {
    return invokeCameraMethod(methodName, null, null);
  }

  private static Object invokeCameraMethod(String methodName, Class[] parameterTypes, Object[] arguments) {
    Object result = null;
    Camera camera = CameraHolder.getCamera();
    if (camera != null) {
      result = ReflectUtil.invokeMethod(Camera.class, camera, methodName, parameterTypes, arguments);
    }
    return result;
  }

  public CameraManager() {
    callbacks = new CameraCallbacks(this);
    parameters = CameraParameters.create();
  }

  public final void cancelAutoFocus() {
    invokeCamera("cancelAutoFocus");
  }

  public final void unlock() {
    invokeCamera("unlock");
  }

  public final void lock() {
    invokeCamera("lock");
  }

  /**
   * Afterwards callbacks and parameters are null, so the callback methods do nothing and
   * getParameters returns null.
   */
  public final void release() {
    if (callbacks != null) {
      callbacks.setErrorCallbackListener(null);
      callbacks.setPreviewCallbackListener(null);
      callbacks = null;
    }
    if (parameters != null) {
      parameters.reset();
      parameters = null;
    }
    CameraHolder.releaseCamera();
  }

  public final void setDisplayOrientation(int degrees) {
    invokeCameraMethod("setDisplayOrientation", new Class[] {
      int.class
    }, new Object[] {
      new Integer(degrees)
    });
  }

  /**
   * A null listener unregisters the callback at the platform. If autoFocus throws, the listener is
   * told of failure at once through onAutoFocus(false).
   */
  public final void autoFocus(AutoFocusListener callback) {
    Camera camera = CameraHolder.getCamera();
    if ((camera != null) && (callbacks != null)) {
      try {
        callbacks.setAutoFocusCallback(callback);
        camera.autoFocus(callback != null ? callbacks : null);
      } catch (Exception e) {
        e.printStackTrace();
        callbacks.onAutoFocus(false, camera);
      }
    }
  }

  /**
   * A null listener passes null to the camera, unregistering the error callback;
   * setPreviewCallback works the same way.
   */
  public final void setErrorCallback(ErrorListener callback) {
    Camera camera = CameraHolder.getCamera();
    if ((camera != null) && (callbacks != null)) {
      callbacks.setErrorCallbackListener(callback);
      camera.setErrorCallback(callback != null ? callbacks : null);
    }
  }

  public final void setPreviewCallback(PreviewFrameCallback callback) {
    Camera camera = CameraHolder.getCamera();
    if ((camera != null) && (callbacks != null)) {
      callbacks.setPreviewCallbackListener(callback);
      camera.setPreviewCallback(callback != null ? callbacks : null);
    }
  }

  /**
   * Each slot gets the callbacks object only when its own listener is non-null, so the camera
   * skips the others.
   */
  public final void takePicture(ShutterListener shutter, PictureListener raw, PictureListener postView) {
    Camera camera = CameraHolder.getCamera();
    if ((camera != null) && (callbacks != null)) {
      callbacks.setPictureCallbacks(shutter, raw, postView);
      camera.takePicture((shutter != null ? callbacks : null),
                         (raw != null ? callbacks : null),
                         (postView != null ? callbacks : null));
    }
  }

  public final void addCallbackBuffer(byte[] data) {
    invokeCameraMethod("addCallbackBuffer", new Class[] {
      byte[].class
    }, new Object[] {
      data
    });
  }

  /**
   * True only when a camera exists and setPreviewDisplay did not throw IOException.
   */
  public final boolean setPreviewDisplay(SurfaceHolder holder) {
    boolean result = false;
    try {
      Camera camera = CameraHolder.getCamera();
      if (camera != null) {
        camera.setPreviewDisplay(holder);
        result = true;
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    return result;
  }

  public final CameraParameters getParameters() {
    return parameters;
  }

  public final void startPreview() {
    Camera camera = CameraHolder.getCamera();
    if (camera != null) {
      camera.startPreview();
    }
  }

  /**
   * Pending autofocus is cancelled before the preview stops.
   */
  public final void stopPreview() {
    Camera camera = CameraHolder.getCamera();
    if (camera != null) {
      cancelAutoFocus();
      camera.stopPreview();
    }
  }

}
