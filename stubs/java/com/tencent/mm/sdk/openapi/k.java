/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi, under the short names the app uses),
 * which is not served under those names: the request that sends a message (command 1);
 * scene 0 is a chat, 1 the moments.
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class k extends a_2 {
	public WXMediaMessage b;
	public int c_2;

	@Override
	public void a(Bundle bundle) {
		super.a(bundle);
		bundle.putInt("wx_command", 1);
		bundle.putInt("wx_scene", c_2);
		b.a(bundle);
	}
}
