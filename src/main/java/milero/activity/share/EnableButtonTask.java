/*
 * A timer task that re-enables a view. Its run method fires on the timer's own thread, so it posts
 * the change to the activity's handler rather than touching the view directly.
 */
package milero.activity.share;

import android.view.View;

import java.util.TimerTask;

class EnableButtonTask extends TimerTask {
    final ShareActivity activity;
    private final View view;

    EnableButtonTask(ShareActivity shareActivity, View view) {
        activity = shareActivity;
        this.view = view;
    }

    public void run() {
        activity.handler.post(new EnableViewRunnable(this, view));
    }
}
