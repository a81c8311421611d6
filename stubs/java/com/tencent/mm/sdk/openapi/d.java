/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi, under the short names the app uses),
 * which is not served under those names: WeChat's request for a message.
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class d extends a_2 {

	public d(Bundle bundle) {
		if (bundle != null)
			a = bundle.getString("wx_transaction");
	}
}
