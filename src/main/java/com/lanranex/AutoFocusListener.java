/*
 * The CameraManager argument lets a single listener serve several camera managers.
 */
package com.lanranex;

/**
 * Receives the autofocus result with the CameraManager that focused.
 */
public interface AutoFocusListener {
  void onAutoFocus(boolean success, CameraManager camera);
}
