/*
 * Returns the rectangle of one of six cells for layout 0..4. Each case writes edges in 960-unit
 * reference space with 16-unit margins and gutters, and fitIntoBounds scales them into the
 * container. Unmatched indices or layouts leave the new Rect at zero, which scales to an empty
 * rect at the container's top-left corner.
 */
package milero.frame;

import android.graphics.Rect;

class SixCellLayout extends ScaledCellLayout {

	@Override
	public Rect computeRect(int index, Rect container, int layout) {
		Rect r = new Rect();
		switch (layout) {
		// Large cell 0 at top-left sits beside 1 and 2, which sit over the wide cell 3; the bottom
		// row splits into narrow 4 and wide 5.
		case 0:
			switch (index) {
			case 0:
				r.left = 16;
				r.top = 16;
				r.right = 474;
				r.bottom = 634;
				break;
			case 1:
				r.left = 490;
				r.top = 16;
				r.right = 714;
				r.bottom = 314;
				break;
			case 2:
				r.left = 730;
				r.top = 16;
				r.right = 944;
				r.bottom = 314;
				break;
			case 3:
				r.left = 490;
				r.top = 330;
				r.right = 944;
				r.bottom = 634;
				break;
			case 4:
				r.left = 16;
				r.top = 650;
				r.right = 234;
				r.bottom = 944;
				break;
			case 5:
				r.left = 250;
				r.top = 650;
				r.right = 944;
				r.bottom = 944;
				break;
			}
			break;
		// Top half: two quarters then a half; bottom half: a half then two quarters.
		case 1:
			switch (index) {
			case 0:
				r.left = 16;
				r.top = 16;
				r.right = 236;
				r.bottom = 472;
				break;
			case 1:
				r.left = 252;
				r.top = 16;
				r.right = 472;
				r.bottom = 472;
				break;
			case 2:
				r.left = 488;
				r.top = 16;
				r.right = 944;
				r.bottom = 472;
				break;
			case 3:
				r.left = 16;
				r.top = 488;
				r.right = 472;
				r.bottom = 944;
				break;
			case 4:
				r.left = 488;
				r.top = 488;
				r.right = 708;
				r.bottom = 944;
				break;
			case 5:
				r.left = 724;
				r.top = 488;
				r.right = 944;
				r.bottom = 944;
				break;
			}
			break;
		// Three rows, each with one wide and one narrow cell; the narrow cell is at the right in
		// rows one and three and at the left in row two.
		case 2:
			switch (index) {
			case 0:
				r.left = 16;
				r.top = 16;
				r.right = 628;
				r.bottom = 314;
				break;
			case 1:
				r.left = 644;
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
				r.left = 252;
				r.top = 330;
				r.right = 944;
				r.bottom = 628;
				break;
			case 4:
				r.left = 16;
				r.top = 644;
				r.right = 628;
				r.bottom = 944;
				break;
			case 5:
				r.left = 644;
				r.top = 644;
				r.right = 944;
				r.bottom = 944;
				break;
			}
			break;
		// A short top row of narrow, wide and narrow cells over a tall row of one half and two
		// quarters.
		case 3:
			switch (index) {
			case 0:
				r.left = 16;
				r.top = 16;
				r.right = 236;
				r.bottom = 314;
				break;
			case 1:
				r.left = 252;
				r.top = 16;
				r.right = 708;
				r.bottom = 314;
				break;
			case 2:
				r.left = 724;
				r.top = 16;
				r.right = 944;
				r.bottom = 314;
				break;
			case 3:
				r.left = 16;
				r.top = 330;
				r.right = 472;
				r.bottom = 944;
				break;
			case 4:
				r.left = 488;
				r.top = 330;
				r.right = 708;
				r.bottom = 944;
				break;
			case 5:
				r.left = 724;
				r.top = 330;
				r.right = 944;
				r.bottom = 944;
				break;
			}
			break;
		// A plain grid of three columns by two rows, numbered row by row.
		case 4:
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
				r.top = 488;
				r.right = 944;
				r.bottom = 944;
				break;
			}
			break;
		}
		return fitIntoBounds(r, container);
	}

}
