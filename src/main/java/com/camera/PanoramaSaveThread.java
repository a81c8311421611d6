/*
 * Finishes a panorama on a background thread. It stitches into a new timestamped JPEG path,
 * releases the engine, then queues the file as an ImageItem or posts a failed mode 1 result.
 * Finally it deletes the temporary image directory and returns panoramaState to ready so
 * startPanorama can run again.
 */
package com.camera;

import com.rensabex.CaptureFormat;
import com.util.FileUtils;
import com.util.MediaFiles;

class PanoramaSaveThread extends Thread {
	final CameraCapture owner;

	PanoramaSaveThread(CameraCapture owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.panoramaEngine == null) {
			return;
		}

		String filePath = MediaFiles.newTimestampName(
				MediaFiles.getOriginalDir(), MediaFiles.TYPE_JPG);

		int result = owner.panoramaEngine.processFile(filePath);

		owner.panoramaEngine.reset();
		// Cleared here, so any remaining frame message in CameraHandler ends the loop.
		owner.panoramaEngine = null;

		// On success, the result arrives later through FrameListenerAdapter once the queue
		// processes the item.
		if (0 == result) {

			ImageItem item = ImageQueue.newItem();
			item.effectId = owner.effectId;
			item.engineMode = CaptureFormat.BACK;
			item.rotation = 0;
			item.sensorOrientation = owner.sensorOrientation;
			item.success = true;

			item.setSourcePath(filePath);
			ImageQueue.getInstance().addItem(item);

		} else {
			owner.sendMessage(CameraCapture.MSG_CAPTURE_RESULT, 1, 0, null);
		}

		FileUtils.deleteAsync(MediaFiles.getImageDir());

		owner.panoramaState = 0;
	}
}
