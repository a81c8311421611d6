/*
 * Calls autoFocus off the requesting thread with CameraCapture as listener, skipping it if the
 * device has closed meanwhile.
 */
package com.camera;

import com.util.Logger;

class FocusRunnable implements Runnable {
	final CameraCapture owner;

	FocusRunnable(CameraCapture cameraCapture) {
		owner = cameraCapture;
	}

	@Override
	public void run() {
		Logger.info(CameraCapture.TAG, "start focusing");
		if (owner.device != null) {
			owner.device.autoFocus(owner);
		}
	}
}
