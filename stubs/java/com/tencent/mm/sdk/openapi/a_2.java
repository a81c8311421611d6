/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi, under the short names the app uses),
 * which is not served under those names: the base request.
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public abstract class a_2 {
	/** The transaction. */
	public String a;

	public void a(Bundle bundle) {
		bundle.putString("wx_transaction", a);
	}
}
