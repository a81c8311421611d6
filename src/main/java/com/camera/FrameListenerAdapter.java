/*
 * Relays ImageQueue results to CameraCapture: while suspended it saves the item's thumbnail;
 * otherwise it posts a mode 1 result with success as status and the item as payload.
 */
package com.camera;

class FrameListenerAdapter implements ImageItemListener {
	final CameraCapture owner;

	FrameListenerAdapter(CameraCapture owner) {
		this.owner = owner;
	}

	@Override
	public boolean onItemProcessed(ImageItem item, boolean success) {
		if (owner.suspended) {
			if (item != null) {
				item.saveThumbnail();
			}
		} else {
			owner.sendMessage(CameraCapture.MSG_CAPTURE_RESULT, 1,
					success ? 1 : 0, item);
		}
		return success;
	}
}
