/*
 * Thread whose body runs the owning queue's processing loop.
 */
package com.camera;

final class QueueThread extends Thread {

	private ImageQueue owner;
	
	QueueThread(ImageQueue queue) {
		owner = queue;
	}
	
	@Override
	public void run() {
		owner.processQueue();
	}
}
