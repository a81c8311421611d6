/*
 * Handles the low-version prompt of WeChatShareDialog: a positive choice opens a fixed web address
 * with ACTION_VIEW from the share dialog's context, and any other choice does nothing.
 */
package milero.hd.wxapi;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import milero.dialog.ChoiceListener;

/**
 * 微信更新对话框的响应事件类
 */
class WeChatUpdateListener implements ChoiceListener {

    final WeChatShareDialog dialog;

    WeChatUpdateListener(WeChatShareDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onChoice(int choice) {
        if (choice == AlertDialog.BUTTON_POSITIVE) {
            Uri uri = Uri.parse("http://hk.qq.com/r/288");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            dialog.getContext().startActivity(intent);
        }
    }
}
