/*
 * Offers to share an image and description to one preset platform, to hand the image to
 * ShareActivity, or to close. The instant button needs a network. For "wechat" it opens a
 * WeChatShareDialog when that app is installed and otherwise falls back to ShareActivity. Any
 * other platform gets a queued ShareTask, with a toast when the manager refuses it. Every click
 * ends with dismiss, and on focus the window takes the root layout's measured size.
 */
package milero.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.util.ToastHelper;

import milero.activity.share.ShareActivity;
import milero.hd.R;
import milero.hd.wxapi.WeChatInstallChecker;
import milero.hd.wxapi.WeChatShareDialog;
import milero.share.ShareTask;
import milero.share.ShareTaskManager;
import milero.share.net.ShareConfig;
import milero.share.net.ShareHelper;

public class ShareDialog extends Dialog implements View.OnClickListener {

	private Button instantShareButton = null;
	private Button otherShareButton = null;
	private ImageButton closeButton = null;

	private String platform;
	private String imagePath;
	private String description;

	public ShareDialog(Context context, int theme, String imagePath,
			String description, String platform) {
		super(context, theme);
		this.imagePath = imagePath;
		this.description = description;
		this.platform = platform;
		setupViews();
	}

	private void setupViews() {

		setContentView(R.layout.dialog_instant_share);

		instantShareButton = (Button) findViewById(R.id.instant_share_butn);
		// The platform string is turned into an index into snsLabels to label the instant button.
		String buttonName = ShareConfig.snsLabels[ShareHelper
				.getShareIndex(platform)];
		instantShareButton.setText(buttonName);

		instantShareButton.setOnClickListener(this);

		otherShareButton = (Button) findViewById(R.id.other_share_butn);
		otherShareButton.setOnClickListener(this);

		closeButton = (ImageButton) findViewById(R.id.dialog_close_butn);
		closeButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.instant_share_butn:

			// no network available
			if (ShareHelper.getNetworkType(getContext()) == 0) {
				ToastHelper.show(getContext(), R.string.share_network_unavailable,
						Toast.LENGTH_LONG);
				// Leaves the switch only; the dismiss after it still closes the dialog.
				break;
			}

			// The match ignores case, so "WeChat" takes this branch too.
			if (platform.equalsIgnoreCase("wechat")) {
				if (WeChatInstallChecker.isWeChatInstalled(getContext())) {
					WeChatShareDialog dialog = new WeChatShareDialog(getContext(),
							R.style.DialogStyle, imagePath, description);
					dialog.show();
				} else {
					Intent intent = new Intent(getContext(), ShareActivity.class);
					intent.putExtra("image_path", this.imagePath);
					getContext().startActivity(intent);
				}
			} else {
				ShareTask task = new ShareTask(imagePath, platform, description,
						System.currentTimeMillis());
				// A false return means the manager did not add the task; the toast tells the user
				// it matches one already queued.
				if (!ShareTaskManager.getInstance(getContext()).addTaskIfAbsent(
						task)) {
					ToastHelper.show(getContext(), R.string.share_same_task, Toast.LENGTH_LONG);
				}
			}
			dismiss();
			break;
		case R.id.other_share_butn:
			Intent intent = new Intent(getContext(), ShareActivity.class);
			intent.putExtra("image_path", this.imagePath);
			getContext().startActivity(intent);
			dismiss();
			break;
		case R.id.dialog_close_butn:
			dismiss();
			break;

		}
		// Runs after every branch, including the no-network break and ids that match no case, so
		// any click closes the dialog.
		dismiss();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {

			Window window = getWindow();
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			View view = findViewById(R.id.dialog_root);
			int width = view.getWidth();
			int height = view.getHeight();
			layoutParams.width = width;
			layoutParams.height = height;

			window.setAttributes(layoutParams);

		}
		super.onWindowFocusChanged(hasFocus);
	}
}
