/*
 * Stand-in for the outside OAuth library's account class (sns.oauth.SnsAccount), which is not
 * served: one authorization-code flow against <server>/<sns>/authorize and <server>/<sns>/token,
 * the token kept in the library's own preferences. Only the members the app calls.
 */
package sns.oauth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class SnsAccount {
	private final int id;
	private final String snsName;
	private final String server;
	private final SharedPreferences tokens;

	public SnsAccount(Context context, int id, String snsName, String server) {
		this.id = id;
		this.snsName = snsName;
		this.server = server + "/" + snsName;
		this.tokens = context.getSharedPreferences("sns_oauth", Context.MODE_PRIVATE);
	}

	public String getAuthorizeUrl() {
		try {
			return server + "/authorize?response_type=code&redirect_uri="
					+ URLEncoder.encode(getCallbackUrl(), "UTF-8");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public String getCallbackUrl() {
		return server + "/callback";
	}

	/** Trades the callback's code for a token and keeps it; blocking. */
	public boolean parseAuthResult(Bundle result) {
		String code = result.getString("code");
		if (code == null)
			return false;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(server + "/token?code="
					+ URLEncoder.encode(code, "UTF-8")).openConnection();
			conn.setRequestMethod("POST");
			if (conn.getResponseCode() != 200)
				return false;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			in.close();
			String token = new JSONObject(out.toString("UTF-8")).getString("access_token");
			return tokens.edit().putString(snsName, token).commit();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** The kept token, or null when not logged in. */
	public String getToken() {
		return tokens.getString(snsName, null);
	}

	public void logout() {
		tokens.edit().remove(snsName).commit();
	}

	public String getSnsName() {
		return snsName;
	}

	/** The share id of the platform, e.g. 1000. */
	public int getName() {
		return id;
	}
}
