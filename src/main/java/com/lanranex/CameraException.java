/*
 * Checked exception that CameraHolder.open throws, wrapping whatever failure occurred while
 * opening a camera.
 */
package com.lanranex;

public class CameraException extends Exception {
  public CameraException(Throwable cause) {
    super(cause);
  }
}
