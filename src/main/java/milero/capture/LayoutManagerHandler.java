/*
 * Restores the module's main layout after OnScreenLayoutManager closes a frame. It acts only if
 * the main layout exists, is not showing, and hidePending is still set.
 */
package milero.capture;

import android.os.Handler;
import android.os.Message;

class LayoutManagerHandler extends Handler {
	final OnScreenLayoutManager manager;
	LayoutManagerHandler(OnScreenLayoutManager manager) {
		this.manager = manager;
	}
	@Override
	public void handleMessage(Message msg) {
		if (manager.modelLayout != null) {
			if (!manager.modelLayout.isShowing()) {
				if (manager.hidePending) {
					manager.modelLayout.show();
				}
			}
		}
	}
}
