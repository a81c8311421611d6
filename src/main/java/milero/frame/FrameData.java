/*
 * Holds one frame's size, inner bounds, image source and five per-slot arrays; the constructor
 * starts every slot's x and y at -1 and its state at 0, leaving colors and cell sizes at 0.
 */
package milero.frame;

import android.graphics.Rect;

public class FrameData {
    public Rect bounds = new Rect();
    public String fileName;
    public int resId;
    public int width, height;
    public int colors[] = new int[5];
    public int xPositions[] = new int[5]; 
    public int yPositions[] = new int[5]; 
    public int states[] = new int[5];
    public int cellSizes[] = new int[5];
    
    public FrameData() {
        for (int i = 0; i < 5; i++) {
            xPositions[i] = -1;
            yPositions[i] = -1;
            states[i] = 0;
        }
    }
}
