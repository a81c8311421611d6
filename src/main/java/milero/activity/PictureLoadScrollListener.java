/*
 * Records the list's latest scroll position and drives the activity's scan. A touch scroll stops
 * the scan. Going idle, or a fling that shows either end of the list, restarts the scan over the
 * visible items.
 */
package milero.activity;

import android.widget.AbsListView;

class PictureLoadScrollListener
  implements AbsListView.OnScrollListener
{
  int firstVisibleItem;
  int visibleItemCount;
  int totalItemCount;
  final LoadPictureActivity activity;

  PictureLoadScrollListener(LoadPictureActivity activity)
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
    // A fling also reaches the else branch, but it restarts the scan only when the top or the
    // bottom of the list is showing.
    if (scrollState == SCROLL_STATE_TOUCH_SCROLL)
      this.activity.stopScan();
    else if ((scrollState == SCROLL_STATE_IDLE) || (this.firstVisibleItem == 0) || (this.firstVisibleItem + this.visibleItemCount == this.totalItemCount))
    {
      int scanStart = this.firstVisibleItem;
      // With first 10 and 6 visible items, startScan gets 10 and 16.
      int scanEnd = this.firstVisibleItem + this.visibleItemCount;
      this.activity.startScan(scanStart, scanEnd);
    }
  }
}
