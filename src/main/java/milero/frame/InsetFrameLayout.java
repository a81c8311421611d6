/*
 * Gives the single-image layout as the current rectangle shrunk by 8 on every side, ignoring both
 * index and variant.
 */
package milero.frame;

import android.graphics.Rect;

class InsetFrameLayout extends ScaledCellLayout {
    InsetFrameLayout() {
    }

    @Override
    public Rect computeRect(int i, Rect currentRect, int j) {
        return new Rect(currentRect.left + 8, currentRect.top + 8, currentRect.right - 8, currentRect.bottom - 8);
    }
}
