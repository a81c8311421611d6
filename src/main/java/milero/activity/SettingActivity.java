/*
 * Settings screen with a one-shot share toggle, a choice of social network, a share-confirm toggle
 * and a link to About. Row clicks either toggle a setting or open the SnsSharePicker. Checkbox
 * changes save share_confirm to preferences; for one-shot, they resolve the saved network to its
 * label.
 */
package milero.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ui.ButtonView;
import com.util.Logger;
import com.util.SharedPrefsUtil;

import milero.hd.R;
import milero.share.net.ShareConfig;
import milero.share.net.ShareHelper;

public class SettingActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private ButtonView oneShotParent, snsParent, shareConfirmParent,
			aboutParent;
	CheckBox oneShotCheck, shareConfirmCheck;
	private ImageButton backButton;
	private SnsSharePicker oneShotController;
	TextView snsNameText;
	String oneShotTipText;
	private Resources resources;
	
	/**
	 * A selection other than -1 ticks the one-shot box only when sharing is enabled, and always
	 * shows the network's label. A selection of -1 turns sharing off, unticks the box and removes
	 * the saved selection. share_confirm counts as true when no value is stored.
	 */
	private void updateSettingState() {
		int index = oneShotController.getCurrentSelection();
		if (index != -1) {
			if (oneShotController.isShareEnabled()) {
				oneShotCheck.setChecked(true);
			} 
			TextView text = (TextView) findViewById(R.id.setting_sns_name);
			text.setText(ShareConfig.snsLabels[index]);
		} else {
			oneShotController.setShareSwitch(false);
			oneShotCheck.setChecked(false);
			SharedPrefsUtil.remove("oneshot_current_selection");
		}
		shareConfirmCheck
				.setChecked(SharedPrefsUtil.getBoolean("share_confirm", true));
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * setContentView here creates the views that bindViews looks up, so this must run before
	 * bindViews.
	 */
	private void initData() {
		resources = getResources();
		oneShotTipText = resources.getString(R.string.setting_oneshot_swit_on_tip);
		oneShotController = new SnsSharePicker(this, this);
		setContentView(R.layout.activity_setting);

	}

	private void bindViews() {
		backButton = (ImageButton) findViewById(R.id.setting_back_butn);
		backButton.setOnClickListener(this);
		oneShotCheck = (CheckBox) findViewById(R.id.setting_oneshot_check);
		// The one-shot box gets both listeners. A tap reaches onClick. Any change of checked
		// state, including setChecked from code, reaches onCheckedChanged.
		oneShotCheck.setOnCheckedChangeListener(this);
		oneShotCheck.setOnClickListener(this);
		oneShotParent = (ButtonView) findViewById(R.id.setting_oneshot_parent);
		oneShotParent.setOnClickListener(this);
		snsParent = (ButtonView) findViewById(R.id.setting_sns_parent);
		snsParent.setOnClickListener(this);
		shareConfirmParent = (ButtonView) findViewById(R.id.setting_share_confirm_parent);
		shareConfirmParent.setOnClickListener(this);
		shareConfirmCheck = (CheckBox) findViewById(R.id.setting_share_confirm_check);
		shareConfirmCheck.setOnCheckedChangeListener(this);
		aboutParent = (ButtonView) findViewById(R.id.setting_about_parent);
		aboutParent.setOnClickListener(this);
		snsNameText = (TextView) findViewById(R.id.setting_sns_name);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_back_butn:
			finish();
			break;
		// A tap on the box or on its row turns sharing off when it is on. It turns sharing back on
		// when a network is already chosen, and otherwise opens the picker.
		case R.id.setting_oneshot_check:
		case R.id.setting_oneshot_parent:
			if (oneShotController.isShareEnabled()) {
				oneShotController.setShareSwitch(false);
			} else if (oneShotController.getCurrentSelection() != -1) {
				oneShotController.setShareSwitch(true);
			} else {
				oneShotController.show();
			}
			break;
		case R.id.setting_sns_parent:
			// Opens the picker whether or not sharing is enabled.
			if (oneShotController.isShareEnabled()) {
				oneShotController.show();
			} else {
				oneShotController.show();
			}
			break;
		case R.id.setting_share_confirm_parent:
			// Flipping the box fires onCheckedChanged, which saves the new share_confirm value.
			shareConfirmCheck.setChecked(!shareConfirmCheck.isChecked());
			break;
		case R.id.setting_about_parent:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		}
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.setting_oneshot_check:
			Logger.info("SettingActivity", "set one shot switch to "
					+ isChecked);
			if (isChecked) {
				// A saved value other than 5678 is turned into a share name and back into an
				// index. If that round trip gives -1, the box is unticked, which calls this method
				// again with false.
				int selection = SharedPrefsUtil.getInt(
						"oneshot_current_selection", -1);
				if (selection != 5678) {
					String shareApi = ShareHelper.getShareName(selection);
					selection = ShareHelper.getShareIndex(shareApi);
					if(selection == -1){
						oneShotCheck.setChecked(false);
					}else{
						snsNameText.setText(ShareConfig.snsLabels[
						               			selection]);
					}
				}
			}

			break;
		case R.id.setting_share_confirm_check:
			Logger.info(
					"SettingActivity",
					"set share confirm to be "
							+ isChecked);
			SharedPrefsUtil.putBoolean(
					"share_confirm", isChecked);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData must come first because it sets the layout. updateSettingState needs the views
		// that bindViews found.
		initData();
		bindViews();
		updateSettingState();
	}

}
