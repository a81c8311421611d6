/*
 * A single override that reads DeviceHelper.deviceId after taking the base answer and turns zoom
 * off when the id matches.
 */
package com.camera.parameters;

import com.velraria.DeviceHelper;

/**
 * For one device id zoom is reported unsupported; everything else comes from the base class.
 */
public class MotorolaParameters extends CameraParameters {

  @Override
  public boolean isZoomSupported() {
    boolean result = super.isZoomSupported();
    switch (DeviceHelper.deviceId) {
      case 117440514: {
        result = false;
        break;
      }
    }
    return result;
  }
}
