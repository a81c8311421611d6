/*
 * The image bytes arrive as one array together with their manager, so one listener can serve
 * several cameras.
 */
package com.lanranex;

/**
 * Receives picture data from takePicture with the CameraManager that took it.
 */
public interface PictureListener {
  void onPictureTaken(byte[] data, CameraManager camera);
}
