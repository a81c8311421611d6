/*
 * Handles the answer to a logout confirmation for one share platform.
 */
package milero.activity.share;

import android.content.DialogInterface;

import com.util.SharedPrefsUtil;

import milero.dialog.ChoiceListener;
import milero.share.net.SharePlatform;

class LogoutConfirmListener implements ChoiceListener {
    final ShareActivity activity;
    private final SharePlatform platform;
    private final String snsName;
    private final int shareIndex;

    LogoutConfirmListener(ShareActivity shareActivity, SharePlatform sharePlatform, String snsName, int shareIndex) {
        activity = shareActivity;
        platform = sharePlatform;
        this.snsName = snsName;
        this.shareIndex = shareIndex;
    }

    /**
     * Only the positive button acts. The platform logs out and the saved flag under snsName is
     * removed, so SnsListAdapter shows a login button for that site again. Then the row at
     * shareIndex is marked not selected. Any other choice leaves everything as it was.
     */
    public void onChoice(int choice) {
        if (choice == DialogInterface.BUTTON_POSITIVE) {
            platform.logout();
            SharedPrefsUtil.remove(snsName);
            activity.setSnsItemState(shareIndex, false);
        }
    }
}
