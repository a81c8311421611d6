/*
 * A centred, wrap-content dialog with friend, timeline and cancel buttons that shares one image
 * path and description through the shared WeChatShareHelper. Every click first dismisses the
 * dialog. Friend sharing requires the app to report WeChat installed, and timeline sharing
 * requires the SDK version to reach a threshold. If either check fails, a reusable prompt is shown
 * whose positive button opens a download page. Once the window gains focus, all three buttons are
 * widened to match the wider of the friend and timeline buttons.
 */
package milero.hd.wxapi;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import milero.dialog.ConfirmDialog;
import milero.hd.R;

public class WeChatShareDialog extends Dialog implements View.OnClickListener {
    private Button friendButton;
    private Button groupButton;
    private Button cancelButton;
    private WeChatShareHelper wxApi;
    private String imagePath;
    private String description;
    /**
     * Created lazily on the first failed check and reused afterwards, so its listener is attached
     * only once.
     */
    private ConfirmDialog lowVersionDialog;

    public WeChatShareDialog(Context context, int theme, String imagePath, String description) {
        super(context, theme);
        this.imagePath = imagePath;
        this.description = description;
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_wecaht);
        friendButton = (Button) findViewById(R.id.butn_friend);
        friendButton.setOnClickListener(this);
        groupButton = (Button) findViewById(R.id.butn_group);
        groupButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.butn_cancel);
        cancelButton.setOnClickListener(this);

        wxApi = WeChatShareHelper.getInstance(getContext());

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);

    }

    private void showLowVersionDialog() {
        if (lowVersionDialog == null) {
            lowVersionDialog = new ConfirmDialog(getContext(), R.style.DialogStyle);
            lowVersionDialog.setMessage(R.string.share_wechat_low_version);
            lowVersionDialog.setListener(new WeChatUpdateListener(this));
        }
        lowVersionDialog.show();
    }

    @Override
    public void onClick(View view) {
        // Dismissing before the switch means cancel needs no case of its own and simply falls to
        // default.
        dismiss();
        switch (view.getId()) {
        case R.id.butn_friend: {
            if (wxApi.isWXAppInstalled()) {
                wxApi.shareToFriend(imagePath, description);
            } else {
                // The same low-version prompt covers a missing app as well as an old one, shown
                // after this dialog has already closed.
                showLowVersionDialog();
            }
        }
            break;
        case R.id.butn_group: {
            // 朋友圈分享所需的最低微信版本
            boolean supported = wxApi.getSdkVersion() >= 553779201;
            if (supported) {
                wxApi.shareToTimeline(imagePath, description);
            } else {
                showLowVersionDialog();
            }
        }
            break;
        default:
            break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            LinearLayout.LayoutParams friendLP = (LinearLayout.LayoutParams) friendButton.getLayoutParams();
            LinearLayout.LayoutParams groupLP = (LinearLayout.LayoutParams) groupButton.getLayoutParams();
            LinearLayout.LayoutParams cancelLP = (LinearLayout.LayoutParams) cancelButton.getLayoutParams();
            // Real widths exist only after layout, which is why this runs on focus; cancel gets
            // the shared width but its own width is not compared, e.g. friend 200, group 240,
            // cancel 180 gives 240 for all three.
            int maxWidth = Math.max(friendButton.getWidth(), groupButton.getWidth());
            friendLP.width=maxWidth;
            friendLP.gravity=Gravity.CENTER_HORIZONTAL;
            groupLP.width=maxWidth;
            groupLP.gravity=Gravity.CENTER_HORIZONTAL;
            cancelLP.width=maxWidth;
            cancelLP.gravity=Gravity.CENTER_HORIZONTAL;
            friendButton.setLayoutParams(friendLP);
            groupButton.setLayoutParams(groupLP);
            cancelButton.setLayoutParams(cancelLP);
        }
        super.onWindowFocusChanged(hasFocus);
    }

}
