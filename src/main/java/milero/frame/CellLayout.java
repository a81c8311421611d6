/*
 * Single-method interface that maps a cell index, a current rectangle and a variant to that cell's
 * rectangle.
 */
package milero.frame;

import android.graphics.Rect;

public interface CellLayout {
    /**
     * Returns the rectangle for one cell, given the current rectangle and a variant index.
     */
    public Rect computeRect(int cellIndex, Rect currentRect, int variant);


}
