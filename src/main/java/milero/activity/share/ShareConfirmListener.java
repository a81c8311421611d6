package milero.activity.share;

import com.util.SharedPrefsUtil;

import milero.dialog.ChoiceListener;
import milero.share.net.SharePlatform;

/**
 * A positive choice (-1) logs the platform out, clears its saved flag and sets the item at
 * shareIndex to false.
 */
class ShareConfirmListener implements ChoiceListener {
    final ShareActivity activity;
    private final SharePlatform session;
    private final String snsName;
    private final int shareIndex;

    ShareConfirmListener(ShareActivity shareActivity, SharePlatform sharePlatform, String str, int i) {
        activity = shareActivity;
        session = sharePlatform;
        snsName = str;
        shareIndex = i;
    }

    public void onChoice(int i) {
        if (i == -1) {
            session.logout();
            // Once the key is removed, SnsListAdapter shows the login button for this platform
            // again.
            SharedPrefsUtil.remove(snsName);
            activity.setSnsItemState(shareIndex, false);
        }
    }
}
