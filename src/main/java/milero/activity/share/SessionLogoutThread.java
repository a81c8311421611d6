package milero.activity.share;

import milero.share.net.SharePlatform;

/**
 * Runs the session call on a worker thread. Nothing is reported back to the activity.
 */
class SessionLogoutThread extends Thread {
    final ShareActivity activity;
    private final SharePlatform session;

    SessionLogoutThread(ShareActivity shareActivity, SharePlatform sharePlatform) {
        activity = shareActivity;
        session = sharePlatform;
    }

    public void run() {
        session.follow();
    }
}
