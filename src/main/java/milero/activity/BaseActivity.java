/*
 * Subclasses get registration by calling super.onCreate and super.onDestroy. This class does not
 * override onResume, so subclasses must call handleResume from their own onResume to start
 * analytics, which onPause ends. keyIntervalPassed keeps one timestamp per activity to thin out
 * repeated key presses.
 */
package milero.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.talmetec.AnalyticsManager;
import com.util.ToastHelper;

import java.util.Map;

/**
 * Base of the app's screens: each one is registered with ActivityStack while it lives, so that
 * exit and exit-to-home reach it, and it shows toasts and sends analytics events.
 */
public class BaseActivity extends Activity {

	/**
	 * When the shutter key last passed keyIntervalPassed.
	 */
	private long lastKeyTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.register(this);
	}

	@Override
	protected void onDestroy() {
		ActivityStack.unregister(this);
		super.onDestroy();
	}

	/**
	 * Starts the analytics session; the session ends when the screen pauses.
	 */
	protected void handleResume() {
		AnalyticsManager.getInstance().init(this);
	}

	@Override
	protected void onPause() {
		AnalyticsManager.getInstance().endSession(this);
		super.onPause();
	}

	public void showToast(int resId) {
		ToastHelper.show(this, resId, Toast.LENGTH_SHORT);
	}

	public void showToast(String text) {
		ToastHelper.show(this, text, Toast.LENGTH_SHORT);
	}

	public void logEvent(String id, Map<String, String> values) {
		AnalyticsManager.getInstance().logEvent(id, values);
	}

	/**
	 * True at most once per interval: a key press passes when at least intervalMs have gone by
	 * since the last one that passed.
	 */
	protected boolean keyIntervalPassed(int intervalMs) {
		// lastKeyTime starts at 0, so the first call always passes.
		long now = System.currentTimeMillis();
		// Example: with an interval of 500 and the last pass at 1000 ms, a press at 1300 fails and
		// one at 1600 passes.
		if (now - lastKeyTime < intervalMs) {
			return false;
		}
		// Only a passing press updates the time, so rapid failed presses do not push the window
		// further on.
		lastKeyTime = now;
		return true;
	}
}
