/*
 * Each override takes the base CameraParameters answer and forces it to false for the listed
 * DeviceHelper.deviceId values; any other id keeps the base result.
 */
package com.camera.parameters;

import com.velraria.DeviceHelper;

/**
 * For two device ids zoom is reported unsupported, and for one of them flash too, whatever the
 * camera parameters say.
 */
public class HtcParameters extends CameraParameters {

  @Override
  public boolean isZoomSupported() {
    boolean result = super.isZoomSupported();
    // Both ids end in the same result; another id is handled by adding a case here.
    switch (DeviceHelper.deviceId) {
      case 83886083: {
        result = false;
        break;
      }
      case 83886086: {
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
      case 83886083: {
        result = false;
        break;
      }
    }
    return result;
  }

}
