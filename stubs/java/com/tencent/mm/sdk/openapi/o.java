/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi, under the short names the app uses),
 * which is not served under those names: the factory of the API object.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class o {

	public static f a(Context context, String appId) {
		return new f(context, appId);
	}
}
