/*
 * Runs SharePlatform.follow on a thread of its own, so the blocking POST stays off the caller's
 * thread; follow catches and prints its own failures.
 */
package milero.activity.share;

import milero.share.net.SharePlatform;

/**
 * Follows the app's account on a worker thread. Nothing is reported back to the activity.
 */
class FollowThread extends Thread {
    final ShareActivity activity;
    private final SharePlatform platform;

    FollowThread(ShareActivity shareActivity, SharePlatform sharePlatform) {
        activity = shareActivity;
        platform = sharePlatform;
    }

    public void run() {
        platform.follow();
    }
}
