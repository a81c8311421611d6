/*
 * Changes two CameraParameters answers for particular DeviceHelper values. Zoom is turned off for
 * one id, but only at one SDK level. For another id the flash-mode list is trimmed after the base
 * class has filled it.
 */
package com.camera.parameters;

import android.hardware.Camera;

import com.velraria.DeviceHelper;

import java.util.Iterator;

public class SamsungParameters extends CameraParameters {

  @Override
  public boolean isZoomSupported() {
    boolean result = super.isZoomSupported();
    switch (DeviceHelper.deviceId) {
      case 33579521: {
        // Zoom is disabled for this id only when the SDK level is 13.
        if (DeviceHelper.sdkVersion == 13) {
          result = false;
        }
        break;
      }
    }
    return result;
  }
  
  @Override
  protected void initFlashModes(Camera.Parameters params) {
    // The base parse must run first so that flashModes already holds the camera's list before
    // anything is removed from it.
    super.initFlashModes(params);
    
    // For this id "torch" is dropped after the base parse, so fillFlashModes never offers it.
    // Removal uses the iterator to avoid ConcurrentModificationException.
    if (DeviceHelper.deviceId == 33558528) {
      for (Iterator<String> it = flashModes.iterator(); it.hasNext();) {
        if (it.next().equals("torch")) {
          it.remove();
        }
      }
    }
  }

}
