/*
 * Carries out one platform's requests to the share server. Every call builds a fresh SnsAccount
 * from the key, so this object holds no login state and two instances for the same key agree.
 * Uploads and follows are blocking POSTs made by post. publishPhoto records its connection in the
 * static map, so cancelUpload, called from another thread on any instance with the same key, can
 * disconnect it.
 */
package milero.share.net;

import android.app.Activity;
import android.content.Context;

import com.util.SharedPrefsUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import milero.activity.share.LoginCallback;
import milero.activity.share.OAuthDialog;
import sns.oauth.SnsAccount;

/**
 * One share platform, named by its key ("sina") or its share id (1000). Login goes through
 * OAuthDialog with the platform's SnsAccount; upload and follow use the account's token. The
 * server is the "sns_server" setting, so it can be pointed at another host.
 */
public class SharePlatform {

	/**
	 * The upload in progress for each platform key, so that cancelUpload() can stop it.
	 */
	private static final HashMap<String, HttpURLConnection> uploads = new HashMap<String, HttpURLConnection>();

	private final Context context;
	private final String name;

	private SharePlatform(Context context, String name) {
		// Kept as the application context, so an instance that outlives an activity does not hold
		// on to that activity.
		this.context = context.getApplicationContext();
		this.name = name;
	}

	public static SharePlatform getByName(Context context, String name) {
		return new SharePlatform(context, name);
	}

	public static SharePlatform getById(Context context, int id) {
		return getByName(context, ShareHelper.getShareName(id));
	}

	private static String getServer() {
		// Read on every request, so a changed setting takes effect from the next call.
		return SharedPrefsUtil.getString("sns_server", "https://sns.example.com");
	}

	private SnsAccount getAccount() {
		return new SnsAccount(context, ShareHelper.getShareId(name), name, getServer());
	}

	public String getPlatformName() {
		return name;
	}

	/**
	 * Opens the login page; the callback hears the share id and the outcome.
	 */
	public void login(LoginCallback callback, Activity activity) {
		new OAuthDialog(activity, getAccount(), callback).show();
	}

	public boolean isLoggedIn() {
		return getAccount().getToken() != null;
	}

	public void logout() {
		getAccount().logout();
	}

	/**
	 * The microblogs have an account of the app to follow.
	 */
	public boolean requiresFollow() {
		return name.equals("sina") || name.equals("tencent") || name.equals("twitter");
	}

	/**
	 * Largest file sent as is, in KB: 2048 on Wi-Fi or a fast link (2), 512 otherwise.
	 */
	public int getImageLimit(int netType) {
		// Every netType other than 2 gets 512, unknown values included.
		return netType == 2 ? 2048 : 512;
	}

	private HttpURLConnection post(String action, String params) throws Exception {
		String token = getAccount().getToken();
		// params must start with '&' and carry values that are already encoded, as publishPhoto
		// passes them; a missing token sends an empty access_token.
		HttpURLConnection conn = (HttpURLConnection) new URL(getServer() + "/" + name + "/"
				+ action + "?access_token=" + encode(token) + params).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setConnectTimeout(30000);
		return conn;
	}

	private static String encode(String value) throws Exception {
		// null turns into an empty string, so an absent text, lat, lng or place name is still
		// sent, just empty.
		return value == null ? "" : URLEncoder.encode(value, "UTF-8");
	}

	/**
	 * Uploads the photo with its text and place; blocks until the server answers.
	 */
	public boolean publishPhoto(String text, String path, String lat, String lng,
			String locName) {
		HttpURLConnection conn = null;
		try {
			conn = post("upload", "&text=" + encode(text) + "&lat=" + encode(lat) + "&lng="
					+ encode(lng) + "&location=" + encode(locName));
			// Registered before any byte is written, so a cancel during the copy finds it.
			synchronized (uploads) {
				uploads.put(name, conn);
			}
			InputStream in = new FileInputStream(path);
			OutputStream out = conn.getOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			in.close();
			out.close();
			// Success is exactly HTTP 200; any other code, or an exception such as one caused by a
			// cancel, returns false.
			return conn.getResponseCode() == 200;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			synchronized (uploads) {
				// Removed on every outcome, so a cancelUpload after the upload finds no entry.
				uploads.remove(name);
			}
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * Stops this platform's upload in progress; its publishPhoto then returns false.
	 */
	public void cancelUpload() {
		synchronized (uploads) {
			if (uploads.get(name) != null)
				uploads.get(name).disconnect();
		}
	}

	/**
	 * Follows the app's account; blocking.
	 */
	public void follow() {
		try {
			HttpURLConnection conn = post("follow", "");
			// Closing the output stream without writing sends a POST with an empty body;
			// getResponseCode then waits for the reply, whose code is ignored.
			conn.getOutputStream().close();
			conn.getResponseCode();
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
