/*
 * Shutter listener given to takePicture; it does nothing when the shutter fires.
 */
package com.camera;

import com.lanranex.ShutterListener;

class ShutterCallback implements ShutterListener {
	final CameraCapture owner;

	ShutterCallback(CameraCapture owner) {
		this.owner = owner;
	}

	@Override
	public void onShutter() {
	}
}
