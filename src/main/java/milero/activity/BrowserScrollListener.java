/*
 * Tracks the list's visible window and turns scroll state changes into thumbnail work on
 * BrowserActivity. Loading pauses while a finger drags the list, and the last recorded window is
 * loaded once the list stops or sits at the top or bottom.
 */
package milero.activity;

import android.widget.AbsListView;

class BrowserScrollListener implements AbsListView.OnScrollListener {
	
	final BrowserActivity activity;
	
	/**
	 * Latest values from onScroll, read by onScrollStateChanged.
	 */
	int firstVisible;
	int visibleCount;
	int totalCount;

	BrowserScrollListener(BrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScroll(AbsListView ListView, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisible = firstVisibleItem;
		this.visibleCount = visibleItemCount;
		this.totalCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView v, int state) {
		// 加载缩略图
		if (state == SCROLL_STATE_TOUCH_SCROLL) {
			activity.pauseThumbnailLoading();
		} else if (state == SCROLL_STATE_IDLE || this.firstVisible == 0
				|| this.firstVisible + this.visibleCount == this.totalCount) {
			// Also runs during a fling that is at the top or the end. For example, first 15 plus
			// visible 5 equals total 20 means the last row is showing.
			activity.loadThumbnails(firstVisible, visibleCount);
		}
	}

}
