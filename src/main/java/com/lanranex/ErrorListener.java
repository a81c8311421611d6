/*
 * The CameraManager is passed along so that one listener can tell which camera reported the error
 * code.
 */
package com.lanranex;

/**
 * Receives camera errors with the CameraManager that reported them.
 */
public interface ErrorListener {
  void onError(int error, CameraManager camera);
}
