/*
 * Mutable width and height pair returned by the bounds readers in BitmapUtils.
 */
package com.util;

public class ImageSize {

	public int width;
	public int height;

	public ImageSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

}
