/*
 * Launch entry that either steps aside or hands off to the home page and checks the thumbnail
 * database, finishing itself in both cases.
 */
package milero.hd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pritanor.ThumbnailDatabase;

import milero.activity.ActivityStack;
import milero.activity.HomePageActivity;

public class LaunchActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set when the launch only brought an existing task to the front, so nothing new is
		// started and this activity just closes.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			System.out.println("(getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0");
			finish();
		} else {
			setContentView(R.layout.activity_launch);
			System.out.println("(getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) == 0");
			ActivityStack.startActivityAndClose(this, HomePageActivity.class);
			ThumbnailDatabase.checkDatabase(getApplicationContext());
			finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
