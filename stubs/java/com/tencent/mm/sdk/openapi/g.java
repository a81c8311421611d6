/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi, under the short names the app uses),
 * which is not served under those names: the handler of what WeChat sends.
 */
package com.tencent.mm.sdk.openapi;

public interface g {

	void a(a_2 req);

	void a(b resp);
}
