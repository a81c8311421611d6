/*
 * Maps a cell index in one of five arrangements (layout 0 to 4) of five cells to a rectangle. Each
 * case writes edges in 960-by-960 reference units with 16-unit margins and gutters. fitIntoBounds
 * then scales the result into the container and returns it.
 */
package milero.frame;

import android.graphics.Rect;

class FiveCellLayout extends ScaledCellLayout {

	@Override
	public Rect computeRect(int index, Rect container, int layout) {
		Rect r = new Rect();
		switch (layout) {
		// A full-width band on top, a wide and a narrow cell in the middle row, and two
		// near-halves on the bottom.
		case 0:
			switch (index) {
			case 0:
				r.left = 16;
				r.top = 16;
				r.right = 944;
				r.bottom = 314;
				break;
			case 1:
				r.left = 16;
				r.top = 330;
				r.right = 634;
				r.bottom = 634;
				break;
			case 2:
				r.left = 650;
				r.top = 330;
				r.right = 944;
				r.bottom = 634;
				break;
			case 3:
				r.left = 16;
				r.top = 650;
				r.right = 474;
				r.bottom = 944;
				break;
			case 4:
				r.left = 490;
				r.top = 650;
				r.right = 944;
				r.bottom = 944;
				break;
			}
			break;
		// Cells 1, 2 and 4 stack down the right column at 644..944, and cells 0 and 3 split the
		// left column at 472/488.
		case 1:
			switch (index) {
			case 0:
				r.left = 16;
				r.top = 16;
				r.right = 628;
				r.bottom = 472;
				break;
			case 1:
				r.left = 644;
				r.top = 16;
				r.right = 944;
				r.bottom = 314;
				break;
			case 2:
				r.left = 644;
				r.top = 330;
				r.right = 944;
				r.bottom = 628;
				break;
			case 3:
				r.left = 16;
				r.top = 488;
				r.right = 628;
				r.bottom = 944;
				break;
			case 4:
				r.left = 644;
				r.top = 644;
				r.right = 944;
				r.bottom = 944;
				break;
			}
			break;
		// Three cells stacked in the left half, two in the right half.
		case 2:
			switch (index) {
			case 0:
				r.left = 16;
				r.top = 16;
				r.right = 472;
				r.bottom = 314;
				break;
			case 1:
				r.left = 16;
				r.top = 330;
				r.right = 472;
				r.bottom = 628;
				break;
			case 2:
				r.left = 16;
				r.top = 644;
				r.right = 472;
				r.bottom = 944;
				break;
			case 3:
				r.left = 488;
				r.top = 16;
				r.right = 944;
				r.bottom = 472;
				break;
			case 4:
				r.left = 488;
				r.top = 488;
				r.right = 944;
				r.bottom = 944;
				break;
			}
			break;
		// Index order is not reading order: 0 and 4 sit on top, 3 spans the middle, and 1 and 2
		// fill the bottom.
		case 3:
			switch (index) {
			case 0:
				r.left = 16;
				r.top = 16;
				r.right = 472;
				r.bottom = 314;
				break;
			case 1:
				r.left = 16;
				r.top = 644;
				r.right = 472;
				r.bottom = 944;
				break;
			case 2:
				r.left = 488;
				r.top = 644;
				r.right = 944;
				r.bottom = 944;
				break;
			case 3:
				r.left = 16;
				r.top = 330;
				r.right = 944;
				r.bottom = 628;
				break;
			case 4:
				r.left = 488;
				r.top = 16;
				r.right = 944;
				r.bottom = 314;
				break;
			}
			break;
		// Two halves over three thirds.
		case 4:
			switch (index) {
			case 0:
				r.left = 16;
				r.top = 16;
				r.right = 472;
				r.bottom = 472;
				break;
			case 1:
				r.left = 488;
				r.top = 16;
				r.right = 944;
				r.bottom = 472;
				break;
			case 2:
				r.left = 16;
				r.top = 488;
				r.right = 314;
				r.bottom = 944;
				break;
			case 3:
				r.left = 330;
				r.top = 488;
				r.right = 628;
				r.bottom = 944;
				break;
			case 4:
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
