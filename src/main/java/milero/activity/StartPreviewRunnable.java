/*
 * Restarts the capture preview and logs what restartPreview returns. If the activity was paused
 * meanwhile, it then resets the camera controller.
 */
package milero.activity;

import com.util.Logger;

class StartPreviewRunnable implements Runnable {
   final CaptureActivity activity;

   @Override
   public void run() {
      //预览开启
      Logger.info("CaptureActivity",
         (new StringBuilder("startPreivew : "))
         .append(activity.restartPreview()).toString());

      // Paused meanwhile: the camera opened late is closed again.
      if (activity.paused) {
         activity.cameraController.reset();
      }
   }

   StartPreviewRunnable(CaptureActivity captureactivity) {
      activity = captureactivity;
   }
}
