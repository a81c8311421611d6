/*
 * Keeps the CameraParameters answers except for one DeviceHelper.deviceId, which both overrides
 * test after calling the base method.
 */
package com.camera.parameters;

import com.velraria.DeviceHelper;

/**
 * For one device id zoom and flash are both reported unavailable, whatever the camera parameters
 * say.
 */
public class MeizuParameters extends CameraParameters {

  @Override
  public boolean isZoomSupported() {
    boolean result = super.isZoomSupported();
    // The base method still runs first, so any work it does also happens for this id.
    switch (DeviceHelper.deviceId) {
      case 16777225: {
        result = false;
        break;
      }
    }
    return result;
  }
  
  @Override
  public boolean hasFlashModes() {
    boolean result = super.hasFlashModes();
    switch (DeviceHelper.deviceId) {
      case 16777225: {
        result = false;
        break;
      }
    }
    return result;
  }

}
