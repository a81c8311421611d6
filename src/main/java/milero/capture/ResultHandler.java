/*
 * Carries out the delayed image swaps for ResultMode. Code 0 shows the output image and code 1 the
 * temp image, each only while the owner is not paused and the file exists. Any other code is
 * ignored.
 */
package milero.capture;

import android.os.Handler;
import android.os.Message;

import com.util.FileUtils;

class ResultHandler extends Handler {

	final ResultMode owner;
	
	ResultHandler(ResultMode owner) {
		this.owner = owner;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0: // show origin
			if (!owner.paused && FileUtils.fileExists(owner.currentItem.getOutputPath())) {
				// A successful item uses the sensor rotation, so 90 becomes 270. A failed item is
				// shown at a fixed 90.
				int rotation = owner.currentItem.success ? (360 - owner.currentItem.sensorOrientation) % 360 : 90;
				owner.showImage(owner.currentItem.getOutputPath(), rotation);
				owner.originalShown = true;
			}
			break;
		case 1: // show temp image
			if (!owner.paused && FileUtils.fileExists(owner.currentItem.getTempPath())) {
				int rotation = (360 - owner.currentItem.sensorOrientation) % 360;
				owner.showImage(owner.currentItem.getTempPath(), rotation);
				owner.originalShown = false;
			}
			break;
		default:
			break;
		}
	}
}
