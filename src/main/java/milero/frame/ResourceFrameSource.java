/*
 * Serves the built-in frame drawables through FrameSource, every frame with the same fixed size
 * and inset.
 */
package milero.frame;

import milero.hd.R;

/**
 * Frames packed as drawables: FrameData.resId holds the drawable id, laid out as the asset
 * frames are.
 */
class ResourceFrameSource implements FrameSource {
    private static final int frameIds[] = {
        R.drawable.puzzle_frame,
    };

    ResourceFrameSource() {
    }

    @Override
    public int getFrameCount() {
        return frameIds.length;
    }

    @Override
    public FrameData getFrame(int i) {
        FrameData f = null;
        // Any index outside the array, such as -1 or getFrameCount(), gives null rather than
        // throwing.
        if (i >= 0 && i < getFrameCount()) {
            f = new FrameData();
            f.width = 420;
            f.height = 560;
            // A 22-pixel inset on each side gives bounds of (22, 22, 398, 538) for the 420 by 560
            // frame.
            f.bounds.set(22, 22, f.width - 22, f.height - 22);
            f.resId = frameIds[i];
        }
        return f;
    }
}
