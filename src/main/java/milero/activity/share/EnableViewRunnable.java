/*
 * ShareActivity posts this through EnableButtonTask to its handler, and it re-enables the given
 * view on that handler's thread.
 */
package milero.activity.share;

import android.view.View;

class EnableViewRunnable implements Runnable {
    final EnableButtonTask task;
    private final View view;

    EnableViewRunnable(EnableButtonTask enableButtonTask, View view) {
        task = enableButtonTask;
        this.view = view;
    }

    public void run() {
        view.setEnabled(true);
    }
}
