/*
 * Loads grid thumbnails in the background. It walks a window of selectedPaths indices, decodes
 * each path that has no live cache entry into thumbCache, and sends 1502 so the grid is redrawn.
 * setRange gives it a new window, pause halts it and cancel ends it. Between windows, or while
 * paused, it waits on its own monitor.
 */
package milero.activity;

import android.graphics.Bitmap;

import com.util.BitmapUtils;

import java.lang.ref.SoftReference;

class ThumbnailWorker extends Thread
{
  private int startIndex;
  private int endIndex;
  private int currentIndex;
  private boolean stopped = false;
  private boolean paused = false;
  private int loadedCount;
  final LoadPictureActivity activity;

  ThumbnailWorker(LoadPictureActivity activity)
  {
    this.activity = activity;
  }

  /**
   * Only sets the flag. run reads it at its next check, so a decode that is already under way
   * still finishes.
   */
  public void pause()
  {
    while (true)
    {
      synchronized (this)
      {
        if (!this.paused)
          this.paused = true;
        return;
      }
    }
  }

  /**
   * endIndex is one past last, so first 0 and last 12 load indices 0 through 12. Resetting
   * loadedCount allows one more pass for missing items.
   */
  public void setRange(int first, int last)
  {
    this.currentIndex = first;
    this.startIndex = first;
    this.endIndex = (last + 1);
    this.loadedCount = 0;
    // An empty or reversed range leaves a waiting worker asleep.
    if (this.startIndex < this.endIndex)
      resumeLoading();
  }

  /**
   * notifyAll needs the object's monitor, which is why it runs inside synchronized; it wakes a
   * worker waiting in run.
   */
  public void resumeLoading()
  {
    while (true)
    {
      synchronized (this)
      {
        if (this.paused)
          this.paused = false;
        notifyAll();
        return;
      }
    }
  }

  /**
   * Wakes a waiting worker so that it sees stopped and exits.
   */
  public void cancel()
  {
    this.stopped = true;
    resumeLoading();
  }

  public void run()
  {
    while (!this.stopped)
    {
      // after the range is done, look once for items that are still missing
      if ((this.currentIndex >= this.endIndex) && (this.loadedCount < 1))
      {
        // loadedCount goes from 0 to 1, which limits this pass to once per setRange; the index
        // that comes back is where loading continues.
        this.currentIndex = this.activity.findUnloadedIndex(this.startIndex, this.endIndex);
        this.loadedCount = (1 + this.loadedCount);
      }
      if ((this.paused) || (this.currentIndex >= this.endIndex))
      {
        try
        {
          synchronized (this)
          {
            // Read again under the lock: a setRange that came before the wait is not missed.
            while (!this.stopped && ((this.paused) || (this.currentIndex >= this.endIndex)))
            {
              // paused is set even when the worker only waits for a new range, so it stays set
              // until resumeLoading clears it.
              this.paused = true;
              wait();
            }
          }
        }
        catch (InterruptedException e)
        {
        }
      }
      if (this.stopped)
        break;
      // Indices past the end of selectedPaths are skipped; this covers the extra index that
      // setRange adds.
      if (this.currentIndex < this.activity.selectedPaths.size())
      {
        String path = this.activity.selectedPaths.get(this.currentIndex);
        SoftReference softReference = this.activity.thumbCache.get(path);
        if ((softReference == null) || (softReference.get() == null))
        {
          Bitmap bmp = BitmapUtils.decodeFileScaled(path, this.activity.thumbWidth, this.activity.thumbHeight);
          if (bmp != null)
          {
            SoftReference ref = new SoftReference(bmp);
            this.activity.thumbCache.put(path, ref);
            // The 50 ms delay and the hasMessages check merge many decodes into one grid refresh.
            if (!this.activity.handler.hasMessages(1502))
              this.activity.handler.sendEmptyMessageDelayed(1502, 50L);
          }
        }
      }
      this.currentIndex = (1 + this.currentIndex);
    }
  }
}
