/*
 * When the puzzle completes, asks the handler to refresh the frame with 1600, then turns on
 * sharing and auto-advance.
 */
package milero.activity;

import com.ui.OnCompleteListener;

class PuzzleCompleteListener implements OnCompleteListener {
	final PuzzleActivity activity;

	PuzzleCompleteListener(PuzzleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete() {
		this.activity.handler.sendEmptyMessage(1600);
		this.activity.canShare = true;
		this.activity.autoAdvance = true;
	}
}
