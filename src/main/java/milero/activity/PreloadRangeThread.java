/*
 * Decodes logo thumbnails for the folders from startIndex up to endIndex into the activity's
 * thumbCache, and stops early when cancelled. The end is clamped to the current folder count.
 * After each folder, message 1501 asks the handler to refresh the folder list.
 */
package milero.activity;

import android.graphics.Bitmap;

import com.util.BitmapUtils;

import java.lang.ref.SoftReference;

class PreloadRangeThread extends LoadRangeThread
{
  public PreloadRangeThread(LoadPictureActivity activity, int startIndex, int endIndex)
  {
    super(activity, startIndex, endIndex);
  }

  public void run()
  {
    int end = Math.min(this.endIndex, this.activity.folders.size());
    for (int index = this.startIndex; (index < end) && (!this.stopped); index++)
    {
      FolderInfo pictureFolder = this.activity.folders.get(index);
      String path = pictureFolder.getLogoSourcePath();
      SoftReference softReference = this.activity.thumbCache.get(path);
      // A cleared soft reference counts as missing, so that logo is decoded again.
      if ((softReference == null) || (softReference.get() == null))
      {
        // A null decode result is still stored; the adapter then shows the placeholder, and a
        // later pass tries the decode again.
        Bitmap result = BitmapUtils.decodeFileScaled(path, this.activity.thumbWidth, this.activity.thumbHeight);
        softReference = new SoftReference(result);
        this.activity.thumbCache.put(path, softReference);
      }
      this.activity.handler.sendEmptyMessage(1501);
    }
  }
}
