/*
 * On confirm it starts HomePageActivity through ActivityStack, dismisses the tip dialog and
 * finishes the capture activity, in that order.
 */
package milero.activity;

import milero.dialog.TipCallback;
import milero.dialog.TipDialog;

class HomeRedirectListener implements TipCallback {
   final CaptureActivity activity;
   private final TipDialog dialog;

   HomeRedirectListener(CaptureActivity capture, TipDialog tipdialog) {
      activity = capture;
      dialog = tipdialog;
   }

   @Override
   public void onConfirm() {
      ActivityStack.startActivityAndClose(activity, HomePageActivity.class);
      dialog.dismiss();

      activity.finish();
   }
}
