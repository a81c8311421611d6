/*
 * Its version text comes from AppUtils.getAppVersion through loadText. onCreate looks up
 * versionText before it starts AboutTextThread, so the view is found before the thread begins.
 */
package milero.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.util.AppUtils;

import milero.hd.R;

/**
 * About screen: shows the app version, loaded by AboutTextThread.
 */
public class AboutActivity extends BaseActivity {
	final Handler handler = new Handler();
	TextView versionText;

	String loadText() {
		return AppUtils.getAppVersion();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		versionText = (TextView) findViewById(R.id.about_version);
		new AboutTextThread(this).start();
	}
}
