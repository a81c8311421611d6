/*
 * Reacts to the share confirmation dialog. On the positive button it starts the pending shares,
 * and on any result it closes the dialog.
 */
package milero.activity.share;

import android.content.DialogInterface;

import milero.dialog.ResultListener;
import milero.hd.R;
import milero.hd.wxapi.WeChatShareDialog;

class ShareConfirmListener implements ResultListener {
    final ShareActivity activity;

    ShareConfirmListener(ShareActivity shareActivity) {
        activity = shareActivity;
    }

    public void onResult(int resultCode) {
        switch (resultCode) {
            case DialogInterface.BUTTON_POSITIVE:
                // When the wechat key is selected, a separate dialog gets the image path and the
                // description text as currently typed. The pending tasks are still checked after
                // that dialog is shown.
                if (activity.selectedSns.contains("wechat")) {
                    WeChatShareDialog weChatShareDialog = new WeChatShareDialog(activity, R.style.DialogStyle, activity.imagePath, activity.descriptionEdit.getText().toString());
                    weChatShareDialog.show();
                }

                milero.share.net.ShareHelper.checkShareTasks(activity.pendingTasks, activity);
                break;
        }

        // This runs for every result code, so a negative or cancel result only closes the dialog.
        activity.confirmDialog.dismiss();
    }
}
