/*
 * Places two images in one of five arrangements, variants 0 to 4, by choosing fixed rectangles on
 * a square from 16 to 944, always 16 units apart, and passing each with the caller's current
 * rectangle to the inherited fitIntoBounds for the returned result.
 */
package milero.frame;

import android.graphics.Rect;

class TwoPanelLayout extends ScaledCellLayout {
    TwoPanelLayout() {
    }

    @Override
    public Rect computeRect(int i, Rect currentRect, int variant) {
        Rect r = new Rect();

        switch (variant) {
        // Variant 0: a wide left panel to 634 and a narrow right one from 650.
        case 0:
            switch (i) {
            case 0:
                r.left = 16;
                r.top = 16;
                r.right = 634;
                r.bottom = 944;
                break;
            case 1:
                r.left = 650;
                r.top = 16;
                r.right = 944;
                r.bottom = 944;
                break;
            }
            break;

        // Variant 1: an even side-by-side split at 472/488.
        case 1:
            switch (i) {
            case 0:
                r.left = 16;
                r.top = 16;
                r.right = 472;
                r.bottom = 944;
                break;
            case 1:
                r.left = 488;
                r.top = 16;
                r.right = 944;
                r.bottom = 944;
                break;
            }
            break;

        // Variant 2: an even top-and-bottom split at 472/488.
        case 2:
            switch (i) {
            case 0:
                r.left = 16;
                r.top = 16;
                r.right = 944;
                r.bottom = 472;
                break;
            case 1:
                r.left = 16;
                r.top = 488;
                r.right = 944;
                r.bottom = 944;
                break;
            }
            break;

        // Variant 3: a thin top strip to 314 and a large lower panel from 330.
        case 3:
            switch (i) {
            case 0:
                r.left = 16;
                r.top = 16;
                r.right = 944;
                r.bottom = 314;
                break;
            case 1:
                r.left = 16;
                r.top = 330;
                r.right = 944;
                r.bottom = 944;
                break;
            }
            break;

        // Variant 4: a narrow left panel to 314 and a wide right one from 330.
        case 4:
            switch (i) {
            case 0:
                r.left = 16;
                r.top = 16;
                r.right = 314;
                r.bottom = 944;
                break;
            case 1:
                r.left = 330;
                r.top = 16;
                r.right = 944;
                r.bottom = 944;
                break;
            }
            break;

        default:
        }

        return fitIntoBounds(r, currentRect);
    }
}
