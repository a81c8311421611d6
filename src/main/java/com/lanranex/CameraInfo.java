/*
 * Records one camera's facing and orientation as CameraHolder reads them; the defaults describe a
 * back camera with orientation 0.
 */
package com.lanranex;

public final class CameraInfo {

  public static final int CAMERA_FACING_BACK  = 0;

  public static final int CAMERA_FACING_FRONT = 1;

  public int facing       = CAMERA_FACING_BACK;
  public int orientation  = 0;

}
