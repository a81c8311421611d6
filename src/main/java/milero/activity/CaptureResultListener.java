package milero.activity;

import com.camera.ImageItem;
import milero.capture.ModeCallback;
import milero.capture.OnScreenFrame;
import milero.capture.OnScreenLayoutManager;

/**
 * Handles the mode result for one image. States 0, 2 and 3 keep its thumbnail, and state 1 deletes
 * its files.
 */
class CaptureResultListener implements ModeCallback {
   final CaptureActivity activity;
   private final ImageItem resultHandler;

   CaptureResultListener(CaptureActivity capture, ImageItem item) {
      activity = capture;
      resultHandler = item;
   }

   @Override
   public void onModeChanged(int state, OnScreenFrame frame) {
      // Cleared first, so every state, unknown ones included, allows a new shot.
      activity.shotTaken = false;

      switch (state) {
         case 0: {
            OnScreenLayoutManager.getInstance().showLayout(frame);
            resultHandler.saveThumbnail();
            activity.controlPanel.setImagePath(resultHandler.getTempPath());
            activity.restoreTorch();

            break;
         }
         case 1: {
            OnScreenLayoutManager.getInstance().showLayout(frame);
            resultHandler.deleteFiles();
            // Null clears the panel's image once the files are gone.
            activity.controlPanel.setImagePath(null);
            activity.restoreTorch();

            break;
         }
         case 2: {
            OnScreenLayoutManager.getInstance().showLayout(frame);
            resultHandler.saveThumbnail();
            activity.controlPanel.setImagePath(resultHandler.getTempPath());

            // State 2 hands the image to finishAndSave and state 3 to deleteAndSave. Neither
            // restores the torch here.
            activity.finishAndSave(resultHandler);

            break;
         }
         case 3: {
            OnScreenLayoutManager.getInstance().showLayout(frame);
            resultHandler.saveThumbnail();
            activity.controlPanel.setImagePath(resultHandler.getTempPath());

            activity.deleteAndSave(resultHandler);

            break;
         }
         default:{
            break;
         }
      }
   }
}
