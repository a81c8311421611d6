/*
 * Mirrors the follow checkbox into the "follow_us" preference, which ShareActivity.onLoginResult
 * reads to decide whether to start a follow thread after a successful login.
 */
package milero.activity.share;

import android.widget.CompoundButton;

import com.util.SharedPrefsUtil;

class FollowCheckListener implements CompoundButton.OnCheckedChangeListener {
	final OAuthDialog dialog;

	FollowCheckListener(OAuthDialog oauthdialog) {
		super();
		this.dialog = oauthdialog;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked)
			SharedPrefsUtil.putBoolean("follow_us", true);
		else
			SharedPrefsUtil.putBoolean("follow_us", false);
	}
}
