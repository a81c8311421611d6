/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi, under the short names the app uses),
 * which is not served under those names: the API. Requests and responses go to the WeChat app
 * (package com.tencent.mm) as Intent extras; whether it is installed and its supported level
 * (its versionCode) come from the package manager.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

public class f {
	static final String PACKAGE = "com.tencent.mm";
	private final Context context;
	private String appId;

	f(Context context, String appId) {
		this.context = context;
		this.appId = appId;
	}

	private PackageInfo info() {
		try {
			return context.getPackageManager().getPackageInfo(PACKAGE, 0);
		} catch (Exception e) {
			return null;
		}
	}

	/** Registers the app id sent with every request. */
	public boolean a(String appId) {
		// In this stub the id is only stored and the result only says whether WeChat is installed;
		// the real SDK also registers the id with WeChat.
		this.appId = appId;
		return a();
	}

	/** The supported level of the installed WeChat, 0 when none is installed. */
	public int b() {
		PackageInfo info = info();
		return info == null ? 0 : info.versionCode;
	}

	public boolean a() {
		return info() != null;
	}

	public boolean a(a_2 req) {
		Bundle bundle = new Bundle();
		req.a(bundle);
		return send(bundle);
	}

	public boolean a(b resp) {
		Bundle bundle = new Bundle();
		resp.a(bundle);
		return send(bundle);
	}

	private boolean send(Bundle bundle) {
		if (!a())
			return false;
		Intent intent = new Intent(Intent.ACTION_SEND).setPackage(PACKAGE).putExtras(bundle)
				.putExtra("wx_app_id", appId).putExtra("wx_app_package", context.getPackageName())
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Hands a request (command 3) or a response (command 4) from WeChat to the handler. */
	public boolean a(Intent intent, g handler) {
		int command = intent.getIntExtra("wx_command", 0);
		if (command == 3) {
			handler.a(new d(intent.getExtras()));
		} else if (command == 4) {
			b resp = new b();
			resp.c_2 = intent.getStringExtra("wx_transaction");
			resp.errCode = intent.getIntExtra("wx_err_code", 0);
			handler.a(resp);
		} else {
			return false;
		}
		return true;
	}
}
