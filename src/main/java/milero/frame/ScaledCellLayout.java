/*
 * Base for fixed cell layouts: subclasses give edges in refWidth-by-refHeight units, and
 * fitIntoBounds maps them onto a real container.
 */
package milero.frame;

import android.graphics.Rect;

abstract class ScaledCellLayout implements CellLayout {
	protected int refWidth = 960;
	protected int refHeight = 960;

	// scales r from reference units into container, in place
	protected Rect fitIntoBounds(Rect r, Rect container) {
		if (null == r || null == container) {
			return r;
		}
		int w = container.right - container.left;
		int h = container.bottom - container.top;

		// Integer division truncates: with height 1000, an edge at 16 becomes 16000/960 = 16.
		r.top = h * r.top / refHeight + container.top;
		r.bottom = h * r.bottom / refHeight + container.top;
		r.left = w * r.left / refWidth + container.left;
		r.right = w * r.right / refWidth + container.left;

		return r;
	}
}
