package milero.frame;

import android.graphics.Rect;

public interface FrameLayout2 {
    /**
     * Returns the rectangle for one cell, given the current rectangle and a variant index.
     */
    public Rect computeRect(int cellIndex, Rect currentRect, int effectIndex);


}
