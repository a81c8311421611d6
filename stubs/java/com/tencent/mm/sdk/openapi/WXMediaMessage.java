/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi, under the short names the app uses),
 * which is not served under those names: the message.
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class WXMediaMessage {
	public WXImageObject mediaObject;
	public String description;
	public byte[] thumbData;

	void a(Bundle bundle) {
		bundle.putString("wx_image_path", mediaObject.imagePath);
		bundle.putString("wx_description", description);
		bundle.putByteArray("wx_thumb", thumbData);
	}
}
