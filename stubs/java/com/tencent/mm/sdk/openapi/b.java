/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi, under the short names the app uses),
 * which is not served under those names: the base response.
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class b {
	public int errCode;
	/** The transaction. */
	public String c_2;

	public void a(Bundle bundle) {
		bundle.putString("wx_transaction", c_2);
		bundle.putInt("wx_err_code", errCode);
	}
}
