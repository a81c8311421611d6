/*
 * Stand-in for the outside OAuth library's URL helper (oauth.net.util.UrlUtil), which is not
 * served: only parseUrl, which the app calls.
 */
package oauth.net.util;

import android.os.Bundle;

import java.net.URLDecoder;

public class UrlUtil {

	/** The query and fragment parameters of url, decoded, e.g. "x?code=1#s=2" gives code, s. */
	public static Bundle parseUrl(String url) {
		Bundle params = new Bundle();
		int start = url.indexOf('?');
		if (start < 0)
			start = url.indexOf('#');
		if (start < 0)
			return params;
		for (String pair : url.substring(start + 1).split("[&#]")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				try {
					params.putString(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return params;
	}
}
