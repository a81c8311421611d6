/*
 * Runs the settings dialog for choosing the platform used for one-shot sharing, with rows built by
 * SnsListAdapter. Picking an already-authorized platform, or the "wechat" key when that app is
 * installed, stores it at once. Other platforms start a login whose result comes back through
 * onLoginResult, which stores the selection, switches sharing on and may start an OauthThread. The
 * selection id, the share switch and the per-platform authorized flags live in SharedPrefsUtil,
 * where getCurrentSelection and isShareEnabled read them back.
 */
package milero.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.util.SharedPrefsUtil;

import milero.activity.share.LoginCallback;
import milero.hd.R;
import milero.hd.wxapi.WeChatInstallChecker;
import milero.dialog.ConfirmDialog;
import milero.share.net.ShareConfig;
import milero.share.net.ShareHelper;
import milero.share.net.SharePlatform;

class SnsSharePicker implements View.OnClickListener, AdapterView.OnItemClickListener, LoginCallback {

	private Context context;
	final SettingActivity activity;

	private Dialog dialog;
	private ListView listView;
	private SnsListAdapter adapter;

	private SharePlatform selectedSns;

	public SnsSharePicker(SettingActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	/**
	 * 显示SNS分享选择器
	 */
	public void show() {
		// The Dialog is created once and reused. The content, listeners and adapter are rebuilt on
		// every show call.
		if (dialog == null) {
			dialog = new Dialog(context, R.style.DialogStyle);
		}

		dialog.show();
		dialog.setContentView(R.layout.dialog_oneshot_choose);

		Button buttonCancel = (Button) dialog
				.findViewById(R.id.setting_dialog_sns_cancel);
		buttonCancel.setOnClickListener(this);

		listView = (ListView) dialog.findViewById(R.id.setting_dialog_sns_list);
		listView.setOnItemClickListener(this);
		adapter = new SnsListAdapter(this);
		listView.setAdapter(adapter);

		// 计算Dialog的宽度
		Display display = activity.getWindow().getWindowManager()
				.getDefaultDisplay();

		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Landscape example: 1280x800 gives 896x640. Portrait example: 800x1280 gives 720x896.
		if (display.getWidth() > display.getHeight()) { // 横屏模式下为宽度的70%，高度的80%
			params.width = (int) (display.getWidth() * 0.7);
			params.height = (int) (display.getHeight() * 0.8);
		} else { // 竖屏模式下为宽度的90%，高度的70%
			params.width = (int) (display.getWidth() * 0.9);
			params.height = (int) (display.getHeight() * 0.7);
		}

		window.setAttributes(params);
		dialog.show();
	}

	@Override
	public void onLoginResult(int result, boolean success) {
		if (success) {
			SharePlatform snsSharer = SharePlatform.getById(
					context.getApplicationContext(), result);
			// follow us
			boolean followOn = SharedPrefsUtil.getBoolean(
					"follow_us", true);
			if (followOn) {
				new OauthThread(this, snsSharer).start();
			}
			// Marks the platform as authorized, so the next time it is picked the login is
			// skipped.
			SharedPrefsUtil.putBoolean(snsSharer.getPlatformName(), true);

			// new oneshot sns
			SharedPrefsUtil.putInt("oneshot_current_selection",
					result);
			String shareSite = ShareConfig.snsLabels[ShareHelper
					.getShareIndex(snsSharer.getPlatformName())];
			activity.snsNameText.setText(shareSite);
			setShareSwitch(true);
			// The tip text has the "SNS_NAME" placeholder replaced by the platform label.
			activity.showToast(activity.oneShotTipText.replace(
					"SNS_NAME", shareSite));
		} else {
			activity.showToast(R.string.share_error_oauth_failed);
		}
	}

	/**
	 * Writes the switch to preferences and mirrors it on the settings checkbox, so the two stay in
	 * step.
	 */
	public void setShareSwitch(boolean isChecked) {
		SharedPrefsUtil.putBoolean("oneshot_share_swit", isChecked);
		activity.oneShotCheck.setChecked(isChecked);
	}

	/**
	 * Returns the list index of the stored platform, or -1. An ordinary id counts only while that
	 * platform's authorized flag is still true. Otherwise, or when nothing is stored, the key is
	 * removed. The special id is kept even when the app is missing, and -1 is returned.
	 */
	public int getCurrentSelection() {
		int index = -1;

		int storedId = SharedPrefsUtil.getInt("oneshot_current_selection", -1);

		// 5678表示选择了微信
		if (storedId == 5678) {
			if (WeChatInstallChecker.isWeChatInstalled(activity.getApplicationContext())) {
				index = ShareHelper.getShareIndex("wechat");
			}
		} else if (storedId != -1 && SharedPrefsUtil.getBoolean(ShareHelper.getShareName(storedId), false)) {
			index = ShareHelper.getShareIndex(ShareHelper.getShareName(storedId));
		} else {
			SharedPrefsUtil.remove("oneshot_current_selection");
		}

		return index;
	}

	/**
	 * Sharing is off until the switch has been set.
	 */
	public boolean isShareEnabled() {
		boolean shareEnabled = SharedPrefsUtil.getBoolean(
				"oneshot_share_swit", false);
		return shareEnabled;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.setting_dialog_sns_cancel:
			dialog.dismiss();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The dialog closes before any login or confirmation dialog opens.
		dialog.dismiss();
		// The position indexes the same parallel arrays that SnsListAdapter displays.
		String tag = ShareConfig.snsKeys[position];
		String shareName = ShareConfig.snsLabels[position];

		// 检查是否是微信
		if (tag.equalsIgnoreCase("wechat")) {
			// 是否已安装微信
			if (WeChatInstallChecker.isWeChatInstalled(activity.getApplicationContext())) {
				// The special id is stored here, not a value from getShareId.
				SharedPrefsUtil.putInt("oneshot_current_selection",
						5678);

				activity.showToast(activity.oneShotTipText.replace(
						"SNS_NAME",
						shareName));
				setShareSwitch(true);
				activity.snsNameText.setText(shareName);

			} else { // not installed the APK
				// This local dialog shadows the picker's field. On confirm, OpenUrlOnConfirm opens
				// a web page through the settings activity.
				ConfirmDialog dialog = new ConfirmDialog(activity,
						R.style.DialogStyle);
				dialog.setMessage(R.string.share_wechat_unavailable);
				dialog.setPositiveText(R.string.common_ok);
				dialog.setNegativeText(R.string.common_cancel);
				dialog.setListener(new OpenUrlOnConfirm(this));
				dialog.show();
			}
		} else { // 其他平台的鉴权操作
			// Not yet authorized: login starts, and this object gets the result through
			// onLoginResult.
			if (!SharedPrefsUtil.getBoolean(tag,false))
			{
				selectedSns = SharePlatform.getByName(context.getApplicationContext(), tag);
				selectedSns.login(this, activity);
			} else {

				// Already authorized: the platform id is stored directly and sharing is switched
				// on without a login.
				SharedPrefsUtil.putInt("oneshot_current_selection",
						ShareHelper.getShareId(tag));

				activity.showToast(activity.oneShotTipText.replace(
						"SNS_NAME",
						shareName));

				setShareSwitch(true);
				activity.snsNameText.setText(shareName);
			}

		}
	}
}
