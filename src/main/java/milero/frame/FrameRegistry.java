/*
 * Keeps one process-wide frame source chosen by number and forwards count and frame requests to
 * it, answering 0 or null while none is selected. Its static helpers then change a returned frame
 * in place, rescaling its size, bounds and slot values or replacing the alpha byte of its five
 * colors.
 */
package milero.frame;

public class FrameRegistry {
    private static FrameSource activeSource;

    public static final int getFrameCount() {
        return activeSource != null ? activeSource.getFrameCount() : 0;
    }

    public static final void selectSource(int i){
        // 1 selects the resource-backed source, 2 the fixed default source, and any other number
        // clears the selection.
        if (i == 1) {
            activeSource = new ResourceFrameSource();
        } else if (i == 2) {
            activeSource = new DefaultFrameSource();
        } else {
            activeSource = null;
        }
    }

    public static void scaleFrame(FrameData data, float w, float h) {
        if (data != null) {
            // frame dimensions are rounded down to even values
            data.width = (int)(w * data.width) / 2 * 2;
            data.height = (int)(h * data.height) / 2 * 2;
            data.bounds.left = (int)(w * data.bounds.left);
            // Right and bottom are rounded up by adding 0.9999 before truncation while left and
            // top truncate, so the bounds never shrink inward; e.g. right 397 at w = 0.5 becomes
            // 199.
            data.bounds.right = (int)(0.9999d + w * data.bounds.right);
            data.bounds.top = (int)(h * data.bounds.top);
            data.bounds.bottom = (int)(0.9999d + h * data.bounds.bottom);
            for (int i = 0; i < 5; i++) {
                data.xPositions[i] = (int)(0.5d + w * data.xPositions[i]);
                data.yPositions[i] = (int)(0.5d + h * data.yPositions[i]);
                data.states[i] = (int)(0.5d + w * data.states[i]);
            }
        }
    }

    public static void tintFrame(FrameData data, int alpha) {
        if (data != null) {
            for (int i = 0; i < 5; i++) {
                // Keeps each color's low 24 RGB bits and replaces its top byte with alpha, e.g.
                // alpha 128 on 0xFF112233 gives 0x80112233.
                data.colors[i] = ((alpha << 24) | (data.colors[i] & 0xFFFFFF));
            }
        }
    }

    public static void scaleFrameTo(FrameData data, int reqWidth, int reqHeight) {
        if (data != null) {
            // Each factor is target over current size, so a 420 by 560 frame asked for 210 by 280
            // is scaled by 0.5 in both directions.
            scaleFrame(data, ((float)reqWidth / (float)(data.width)), ((float)reqHeight / (float)(data.height)));
        }
    }

    public static final FrameData getFrame(int i) {
        return activeSource != null ? activeSource.getFrame(i) : null;
    }
    

}
