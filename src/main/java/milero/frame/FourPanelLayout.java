/*
 * Places four images in one of five arrangements, variants 0 to 4, by choosing fixed rectangles on
 * a square running from 16 to 944 and handing each one, with the caller's current rectangle, to
 * the inherited fitIntoBounds for the returned result. Neighbouring panels are always 16 units
 * apart, so the variants differ only in where the split lines fall.
 */
package milero.frame;

import android.graphics.Rect;

class FourPanelLayout extends ScaledCellLayout{
    FourPanelLayout(){
    }

    @Override
    public Rect computeRect(int i, Rect currentRect, int variant){
        Rect r = new Rect();
        switch (variant) {
        // Variant 0: a 618-unit square at the top left (16 to 634), a strip under it from 650, and
        // a right column split into a short top panel ending at 314 and a tall one from 330.
        case 0:
        	switch (i) {
    		case 0:
    			r.left = 16;
    			r.top = 16;
    			r.right = 634;
    			r.bottom = 634;
    			break;
    		case 1:
    			r.left = 650;
    			r.top = 16;
    			r.right = 944;
    			r.bottom = 314;
    			break;
    		case 2:
    			r.left = 16;
    			r.top = 650;
    			r.right = 634;
    			r.bottom = 944;
    			break;
    		case 3:
    			r.left = 650;
    			r.top = 330;
    			r.right = 944;
    			r.bottom = 944;
    			break;
        	}break;
        // Variant 1: one wide panel across the top down to 628, then three panels side by side
        // below it from 644.
        case 1:
        	switch (i) {
        	case 0:
        		r.left = 16;
        		r.top = 16;
        		r.right = 944;
        		r.bottom = 628;
        		break;
        	case 1:
        		r.left = 16;
        		r.top = 644;
        		r.right = 314;
        		r.bottom = 944;
        		break;
        	case 2:
        		r.left = 330;
        		r.top = 644;
        		r.right = 628;
        		r.bottom = 944;
        		break;
        	case 3:
        		r.left = 644;
        		r.top = 644;
        		r.right = 944;
        		r.bottom = 944;
        		break;
        	}break;
        // Variant 2: a tall left panel and two stacked right panels in the band down to 628, then
        // a full-width strip from 644.
        case 2:
        	switch (i) {
        	case 0:
        		r.left = 16;
        		r.top = 16;
        		r.right = 472;
        		r.bottom = 628;
        		break;
        	case 1:
        		r.left = 488;
        		r.top = 16;
        		r.right = 944;
        		r.bottom = 314;
        		break;
        	case 2:
        		r.left = 488;
        		r.top = 330;
        		r.right = 944;
        		r.bottom = 628;
        		break;
        	case 3:
        		r.left = 16;
        		r.top = 644;
        		r.right = 944;
        		r.bottom = 944;
        		break;
        	}break;
        // Variant 3: a full-height left column ending at 628, with three panels stacked to its
        // right and split at 314/330 and 628/644.
        case 3:
        	switch (i) {
        	case 0:
        		r.left = 16;
        		r.top = 16;
        		r.right = 628;
        		r.bottom = 944;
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
        		r.left = 644;
        		r.top = 644;
        		r.right = 944;
        		r.bottom = 944;
        		break;
        	}break;
        // Variant 4: an even 2 by 2 grid of 456-unit squares split at 472/488.
        case 4:
        	switch (i) {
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
        		r.right = 472;
        		r.bottom = 944;
        		break;
        	case 3:
        		r.left = 488;
        		r.top = 488;
        		r.right = 944;
        		r.bottom = 944;
        		break;
        	}break;
        default:
        
	   }

	    return fitIntoBounds(r, currentRect);
	}

}
