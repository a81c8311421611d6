/*
 * Drives the strip's scroll for EffectChooseLayout. Message 1 jumps to the selection, and message
 * 2 polls every 50 ms, updating the visible range until two polls see the same scroll offset.
 */
package milero.capture;

import android.os.Handler;
import android.os.Message;

class EffectScrollHandler extends Handler {
	final EffectChooseLayout layout;
	EffectScrollHandler(EffectChooseLayout layout) {
		super();
		this.layout = layout;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1: {
			// Example: cell 226, gap 43 and selection 5 give 113 + 269*3 = 920. Selections below 2
			// give a negative offset.
			int x = layout.itemWidth * 1 / 2
					+ (layout.itemWidth + layout.itemGap)
					* (layout.selectedPosition - 2);
			layout.landscapeContainer.scrollTo(x, 0);
			layout.scrollHandler.sendEmptyMessage(2);
		}
			break;
		case 2: {
			int scroll = layout.landscapeContainer.getScrollX();
			// layout.scrollX holds the offset recorded by the previous updateVisibleRange, so a
			// nonzero difference means scrolling is still in progress.
			int dx = Math.abs(layout.scrollX - scroll);
			if (dx != 0) {
				layout.scrollHandler.sendEmptyMessageDelayed(2, 50);
			}
			layout.updateVisibleRange();
		}
			break;
		}
	}
}
