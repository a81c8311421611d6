/*
 * Turns integer message codes from the loaders and listeners into UI work on LoadPictureActivity,
 * running on the handler's thread. Codes 1501 to 1503 refresh an adapter only while its view is
 * visible, and 1504 refreshes the gallery whether or not it is visible. 1505 animates newly added
 * gallery items, 1506 adjusts the gallery margin, and 1507 points the thumbnail worker at the
 * visible grid rows.
 */
package milero.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class PictureHandler extends Handler
{
  final LoadPictureActivity activity;

  PictureHandler(LoadPictureActivity activity)
  {
    this.activity = activity;
  }

  public void handleMessage(Message msg)
  {
    switch (msg.what)
    {
    default:
      break;
    case 1501:
      if (this.activity.folderList.getVisibility() == View.VISIBLE)
        this.activity.folderAdapter.notifyDataSetChanged();
      break;
    case 1502:
      if (this.activity.gridSelect.getVisibility() == View.VISIBLE)
        this.activity.pictureAdapter.notifyDataSetChanged();
      break;
    case 1503:
      if (this.activity.selectedGallery.getVisibility() == View.VISIBLE)
        this.activity.galleryAdapter.notifyDataSetChanged();
      break;
    case 1504:
      this.activity.galleryAdapter.notifyDataSetChanged();
      break;
    case 1505:
      // update the gallery items that were just added
      while (this.activity.galleryAdapter.newItemCount > 0)
      {
        // Counts back from the end. With 5 items and newItemCount 1, this is position 4, the last
        // item. Views are found by an Integer tag equal to their position.
        int position = this.activity.galleryAdapter.getCount() - this.activity.galleryAdapter.newItemCount;
        View view = this.activity.selectedGallery.findViewWithTag(position);
        this.activity.viewAnimator.startZoomOutAnimation(view, false);
        this.activity.galleryAdapter.newItemCount--;
      }
      break;
    case 1506:
      this.activity.adjustGalleryMargin(this.activity.pictureLayout, this.activity.selectedGallery);
      break;
    case 1507:
      // Starts the worker on first use, then points it at the visible grid rows. end is one
      // past the last visible row.
      if (this.activity.gridSelect.getVisibility() == View.VISIBLE)
      {
        int first = this.activity.gridSelect.getFirstVisiblePosition();
        int end = 1 + this.activity.gridSelect.getLastVisiblePosition();
        // Creating the worker here means the first 1507 both starts it and gives it its first
        // range.
        if (this.activity.pictureLoader == null)
        {
          this.activity.pictureLoader = new ThumbnailWorker(this.activity);
          this.activity.pictureLoader.start();
        }
        // setRange adds one to this end. With first 0 and last visible 11, end is 12 and the
        // worker loads indices 0 through 12, one past the screen.
        this.activity.pictureLoader.setRange(first, end);
      }
      break;
    }
  }
}
