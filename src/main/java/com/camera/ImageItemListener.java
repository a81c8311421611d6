/*
 * Callback that receives each item after the queue's worker has processed it.
 */
package com.camera;

public interface ImageItemListener {
	public boolean onItemProcessed(ImageItem item, boolean success);
}
