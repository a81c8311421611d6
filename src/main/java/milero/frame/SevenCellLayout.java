/*
 * Places seven cells in one of five arrangements picked by layout 0..4. Each cell's edges are
 * given in 960-unit reference space with 16-unit margins and gutters, and fitIntoBounds then
 * scales them into the container. Indices outside 0..6 or layouts outside 0..4 fall through every
 * switch and yield a zero-size rect at the container origin.
 */
package milero.frame;

import android.graphics.Rect;

class SevenCellLayout extends ScaledCellLayout {

	@Override
	public Rect computeRect(int index, Rect container, int layout) {
		Rect r = new Rect();
		switch (layout) {
		// Three columns: a tall cell 0 over the pair 3 and 4 at the left, cells 1 and 5 stacked in
		// the middle, and cells 2 and 6 on the right. Index order does not follow reading order.
		case 0:
			switch (index) {
			case 0:
				r.left = 16;
				r.top = 16;
				r.right = 470;
				r.bottom = 634;
				break;
			case 1:
				r.left = 486;
				r.top = 16;
				r.right = 714;
				r.bottom = 314;
				break;
			case 2:
				r.left = 730;
				r.top = 16;
				r.right = 944;
				r.bottom = 634;
				break;
			case 3:
				r.left = 16;
				r.top = 650;
				r.right = 232;
				r.bottom = 944;
				break;
			case 4:
				r.left = 248;
				r.top = 650;
				r.right = 470;
				r.bottom = 944;
				break;
			case 5:
				r.left = 486;
				r.top = 330;
				r.right = 714;
				r.bottom = 944;
				break;
			case 6:
				r.left = 730;
				r.top = 650;
				r.right = 944;
				r.bottom = 944;
				break;
			}
			break;
		// Three cells across the top half, four quarter-width cells across the bottom half.
		case 1:
			switch (index) {
			case 0:
				r.left = 16;
				r.top = 16;
				r.right = 314;
				r.bottom = 472;
				break;
			case 1:
				r.left = 330;
				r.top = 16;
				r.right = 628;
				r.bottom = 472;
				break;
			case 2:
				r.left = 644;
				r.top = 16;
				r.right = 944;
				r.bottom = 472;
				break;
			case 3:
				r.left = 16;
				r.top = 488;
				r.right = 236;
				r.bottom = 944;
				break;
			case 4:
				r.left = 252;
				r.top = 488;
				r.right = 472;
				r.bottom = 944;
				break;
			case 5:
				r.left = 488;
				r.top = 488;
				r.right = 708;
				r.bottom = 944;
				break;
			case 6:
				r.left = 724;
				r.top = 488;
				r.right = 944;
				r.bottom = 944;
				break;
			}
			break;
		// Under two top halves, cells 2 and 3 form the left column and 4 and 6 the right column of
		// a 2-by-2 grid in the left half, while cell 5 fills the lower right.
		case 2:
			switch (index) {
			case 0:
				r.left = 16;
				r.top = 16;
				r.right = 472;
				r.bottom = 314;
				break;
			case 1:
				r.left = 488;
				r.top = 16;
				r.right = 944;
				r.bottom = 314;
				break;
			case 2:
				r.left = 16;
				r.top = 330;
				r.right = 236;
				r.bottom = 628;
				break;
			case 3:
				r.left = 16;
				r.top = 644;
				r.right = 236;
				r.bottom = 944;
				break;
			case 4:
				r.left = 252;
				r.top = 330;
				r.right = 472;
				r.bottom = 628;
				break;
			case 5:
				r.left = 488;
				r.top = 330;
				r.right = 944;
				r.bottom = 944;
				break;
			case 6:
				r.left = 252;
				r.top = 644;
				r.right = 472;
				r.bottom = 944;
				break;
			}
			break;
		// The left two thirds hold a 2-by-2 grid (0 and 1 over 3 and 4), and the right third
		// stacks 2, 5 and 6.
		case 3:
			switch (index) {
			case 0:
				r.left = 16;
				r.top = 16;
				r.right = 314;
				r.bottom = 472;
				break;
			case 1:
				r.left = 330;
				r.top = 16;
				r.right = 628;
				r.bottom = 472;
				break;
			case 2:
				r.left = 644;
				r.top = 16;
				r.right = 944;
				r.bottom = 314;
				break;
			case 3:
				r.left = 16;
				r.top = 488;
				r.right = 314;
				r.bottom = 944;
				break;
			case 4:
				r.left = 330;
				r.top = 488;
				r.right = 628;
				r.bottom = 944;
				break;
			case 5:
				r.left = 644;
				r.top = 330;
				r.right = 944;
				r.bottom = 628;
				break;
			case 6:
				r.left = 644;
				r.top = 644;
				r.right = 944;
				r.bottom = 944;
				break;
			}
			break;
		// A thirds grid in which cells 4 and 6 each span the last two columns of rows two and
		// three.
		case 4:
			switch (index) {
			case 0:
				r.left = 16;
				r.top = 16;
				r.right = 314;
				r.bottom = 314;
				break;
			case 1:
				r.left = 330;
				r.top = 16;
				r.right = 628;
				r.bottom = 314;
				break;
			case 2:
				r.left = 644;
				r.top = 16;
				r.right = 944;
				r.bottom = 314;
				break;
			case 3:
				r.left = 16;
				r.top = 330;
				r.right = 314;
				r.bottom = 628;
				break;
			case 4:
				r.left = 330;
				r.top = 330;
				r.right = 944;
				r.bottom = 628;
				break;
			case 5:
				r.left = 16;
				r.top = 644;
				r.right = 314;
				r.bottom = 944;
				break;
			case 6:
				r.left = 330;
				r.top = 644;
				r.right = 944;
				r.bottom = 944;
				break;
			}
			break;
		}
		return fitIntoBounds(r, container);
	}

}
