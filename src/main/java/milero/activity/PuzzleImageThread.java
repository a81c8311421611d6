/*
 * Decodes each path in imagePaths into the matching frameBitmaps slot, skipping slots that already
 * hold a live bitmap. It then sends 1606 so the puzzle is shown. The loop and the final send both
 * stop once the activity is paused or threadId becomes nonzero.
 */
package milero.activity;

import android.graphics.Bitmap;

import com.util.Logger;

class PuzzleImageThread extends Thread
{
  final PuzzleActivity activity;

  PuzzleImageThread(PuzzleActivity activity)
  {
    this.activity = activity;
  }

  public void run()
  {
    Logger.info("PuzzleActivity", "ImageThread run");
    for (int index = 0; (!this.activity.paused) && (index < this.activity.imagePaths.size()) && (this.activity.threadId == 0L); index++)
	{
      Bitmap bmp = this.activity.frameBitmaps.get(index);
      if ((bmp != null) && (!bmp.isRecycled()))
        continue;
      String imagePath = this.activity.imagePaths.get(index);
      Bitmap sourceBmp = this.activity.loadScaledBitmap(imagePath, this.activity.imagePaths.size(), Bitmap.Config.ARGB_8888, Boolean.valueOf(false));
      this.activity.frameBitmaps.set(index, sourceBmp);
    }
    if ((this.activity.paused) || (this.activity.threadId != 0L))
      return;
    // Removing any queued 1606 first leaves only one showPuzzle call pending.
    this.activity.handler.removeMessages(1606);
    this.activity.handler.sendEmptyMessage(1606);
  }
}
