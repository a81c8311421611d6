/*
 * Logs each size change and posts MSG_DELAY_RESUME, which CaptureHandler handles by reloading
 * screen metrics and laying out the preview. Nothing is posted while handler is null.
 */
package milero.activity;

import com.ui.OnSizeChangedListener;
import com.util.Logger;

class SizeChangedListener implements OnSizeChangedListener {
   final CaptureActivity activity;

   SizeChangedListener(CaptureActivity capture) {
      activity = capture;
   }

   @Override
   public void onSizeChanged() {
      Logger.verbose("CaptureActivity", "onSizeChanged");
      if (activity.handler != null) {
         activity.handler.sendEmptyMessage(CaptureActivity.MSG_DELAY_RESUME);
      }
   }
}
