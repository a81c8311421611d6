/*
 * Re-enables the given view when run. EnableViewTimerTask posts it to the gallery handler, so
 * setEnabled runs on that handler's thread.
 */
package milero.activity;

import android.view.View;

class EnableViewRunnable implements Runnable {
   final EnableViewTimerTask task;
   private final View view;

   EnableViewRunnable(EnableViewTimerTask timerTask, View v) {
      task = timerTask;
      view = v;
   }

   @Override
   public void run() {
      view.setEnabled(true);
   }
}
