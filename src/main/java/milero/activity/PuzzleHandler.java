/*
 * Passes PuzzleActivity's message codes to the matching activity method on the handler's thread:
 * dialog handling, puzzle setup and display, frame refresh, save dialogs and preview updates.
 */
package milero.activity;

import android.os.Handler;
import android.os.Message;

class PuzzleHandler extends Handler
{
  final PuzzleActivity activity;

  PuzzleHandler(PuzzleActivity activity)
  {
    this.activity = activity;
  }

  public void handleMessage(Message msg)
  {
    switch (msg.what)
    {
    // The two dialog messages pass along the code of the save dialog that goes with them: 1605
    // goes with 1604, and 1603 goes with 1602.
    case 1605:
        this.activity.handleDialogMessage(msg, 1604);
        break;
    case 1603:
    	this.activity.handleDialogMessage(msg, 1602);
        break;
    case 1608:
    	this.activity.initPuzzleView();
        break;
    case 1600:
        this.activity.refreshFrame();
        break;
    case 1602:
      this.activity.showSaveDialog(1602);
      break;
    case 1604:
      this.activity.showSaveDialog(1604);
      break;
    case 1606:
    	this.activity.showPuzzle();
        break;
    case 1601:
    	// Image updates are dropped while the activity is paused or while the save dialog is
    	// showing.
    	if (this.activity.paused)
            break;
        if ((this.activity.saveDialog != null) && (this.activity.saveDialog.isShowing()))
            break;
        this.activity.updateImage();
        break;
    case 1607:
      // Clears the image first, then shows the preview only if it exists and has not been
      // recycled, because drawing a recycled bitmap throws.
      this.activity.imageView.setImageBitmap(null);
      if ((this.activity.previewBitmap != null) && (!this.activity.previewBitmap.isRecycled()))
      {
        this.activity.imageView.setImageBitmap(this.activity.previewBitmap);
        this.activity.imageView.invalidate();
      }
      break;
    }
  }
}
