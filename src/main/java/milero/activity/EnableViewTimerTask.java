/*
 * Fires on the Timer's thread but does not touch the view there. It posts an EnableViewRunnable to
 * the gallery activity's handler, which enables the view on that handler's thread.
 */
package milero.activity;

import android.view.View;

import java.util.TimerTask;

class EnableViewTimerTask extends TimerTask {
   final GalleryActivity activity;
   private final View view;

   EnableViewTimerTask(GalleryActivity galleryActivity, View v) {
      super();
      activity = galleryActivity;
      view = v;
   }

   @Override
   public void run() {
      activity.handler.post(new EnableViewRunnable(this, view));
   }
}
