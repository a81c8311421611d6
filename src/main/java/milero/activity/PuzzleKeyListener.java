/*
 * When back is pressed on a dialog and threadId is nonzero, resets threadId to zero, turns on
 * sharing and auto-advance, and asks for a frame refresh.
 */
package milero.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

class PuzzleKeyListener
  implements DialogInterface.OnKeyListener
{
  final PuzzleActivity activity;

  PuzzleKeyListener(PuzzleActivity activity)
  {
    this.activity = activity;
  }

  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
  {
    if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.activity.threadId != 0L))
    {
      this.activity.threadId = 0L;
      this.activity.canShare = true;
      this.activity.autoAdvance = true;
      this.activity.handler.sendEmptyMessage(1600);
    }
    // Returns false so the key is not consumed and the dialog still gets its own handling of it.
    return false;
  }
}
