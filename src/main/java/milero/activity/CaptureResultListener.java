/*
 * Applies the user's choice after a shot. Every known state first shows the given on-screen frame.
 * State 0 keeps the image and state 1 deletes its files, and both restore the torch. State 2 keeps
 * the image and opens the puzzle editor, and state 3 keeps it and shares it. Keeping means saving
 * the thumbnail and showing its temp path in the control panel.
 */
package milero.activity;

import com.camera.ImageItem;
import milero.capture.ModeSelectListener;
import milero.capture.OnScreenFrame;
import milero.capture.OnScreenLayoutManager;

class CaptureResultListener implements ModeSelectListener {
   final CaptureActivity activity;
   private final ImageItem image;

   CaptureResultListener(CaptureActivity capture, ImageItem item) {
      activity = capture;
      image = item;
   }

   @Override
   public void onModeSelected(int state, OnScreenFrame frame) {
      // Cleared before the switch, so the flag is reset even for an unknown state.
      activity.shotTaken = false;

      switch (state) {
         case 0: {
            OnScreenLayoutManager.getInstance().showLayout(frame);
            // saveThumbnail is called before the temp path is handed to the control panel.
            image.saveThumbnail();
            activity.controlPanel.loadGalleryThumbnail(image.getTempPath());
            activity.restoreTorch();

            break;
         }
         case 1: {
            OnScreenLayoutManager.getInstance().showLayout(frame);
            image.deleteFiles();
            // Null is passed because this image's files were just deleted.
            activity.controlPanel.loadGalleryThumbnail(null);
            activity.restoreTorch();

            break;
         }
         case 2: {
            OnScreenLayoutManager.getInstance().showLayout(frame);
            image.saveThumbnail();
            activity.controlPanel.loadGalleryThumbnail(image.getTempPath());

            // State 2 hands the image to openPuzzleEditor and state 3 to shareCapture. Neither
            // restores the torch here.
            activity.openPuzzleEditor(image);

            break;
         }
         case 3: {
            OnScreenLayoutManager.getInstance().showLayout(frame);
            image.saveThumbnail();
            activity.controlPanel.loadGalleryThumbnail(image.getTempPath());

            activity.shareCapture(image);

            break;
         }
         default:{
            break;
         }
      }
   }
}
