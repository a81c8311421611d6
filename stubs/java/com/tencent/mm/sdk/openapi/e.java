/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi, under the short names the app uses),
 * which is not served under those names: the response carrying the message WeChat asked for
 * (command 2).
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class e extends b {
	public WXMediaMessage d;

	@Override
	public void a(Bundle bundle) {
		super.a(bundle);
		bundle.putInt("wx_command", 2);
		d.a(bundle);
	}
}
