/*
 * Pauses the thumbnail worker when the user starts a touch scroll. Once scrolling goes idle, or
 * either end of the grid is showing, it sends message 1507 so the handler points the worker at the
 * visible rows.
 */
package milero.activity;

import android.widget.AbsListView;

class PictureScrollListener
  implements AbsListView.OnScrollListener
{
  int firstVisibleItem;
  int visibleItemCount;
  int totalItemCount;
  final LoadPictureActivity activity;

  PictureScrollListener(LoadPictureActivity activity)
  {
    this.activity = activity;
  }

  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
  {
    this.firstVisibleItem = firstVisibleItem;
    this.visibleItemCount = visibleItemCount;
    this.totalItemCount = totalItemCount;
  }

  public void onScrollStateChanged(AbsListView view, int scrollState)
  {
    if (scrollState == SCROLL_STATE_TOUCH_SCROLL)
    {
        // The worker may not exist yet, since only the first 1507 creates it.
        if (this.activity.pictureLoader != null)
            this.activity.pictureLoader.pause();
    }
    else if ((scrollState == SCROLL_STATE_IDLE) || (this.firstVisibleItem == 0) || (this.firstVisibleItem + this.visibleItemCount == this.totalItemCount))
    {
        // Sends nothing while a 1507 is already queued, so a burst of scroll events gives a single
        // refresh.
        if (!this.activity.handler.hasMessages(1507))
        	this.activity.handler.sendEmptyMessage(1507);
    }
  }
}
