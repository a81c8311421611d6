/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi, under the short names the app uses),
 * which is not served under those names: an image to send, by its path.
 */
package com.tencent.mm.sdk.openapi;

public class WXImageObject {
	public String imagePath;
}
