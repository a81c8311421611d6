/*
 * Supplies sixteen fixed frame descriptions, each a 420 by 560 frame whose inner bounds sit 22
 * units in from every edge and whose file name is taken from the name list by index.
 */
package milero.frame;

class DefaultFrameSource implements FrameSource {
    private static final String frameNames[] = {
        "frame_001.png", "frame_002.png", "frame_003.png", "frame_004.png", 
        "frame_005.png", "frame_006.png", "frame_007.png", "frame_008.png", 
        "frame_009.png", "frame_010.png", "frame_011.png", "frame_012.png", 
        "frame_013.png", "frame_014.png", "frame_015.png", "frame_016.png", 
    };

    DefaultFrameSource() {
    }

    @Override
    public int getFrameCount() {
        return frameNames.length;
    }

    @Override
    public FrameData getFrame(int i) {
        FrameData f = null;
        // An index outside 0 to 15 returns null rather than throwing, so callers must check the
        // result.
        if (i >= 0 && i < getFrameCount()) {
            f = new FrameData();
            f.width = 420;
            f.height = 560;

            f.bounds.left = 22;
            f.bounds.top = 22;
            // Right and bottom mirror the 22-unit inset, giving bounds from 22,22 to 398,538.
            f.bounds.right = f.width - f.bounds.left;
            f.bounds.bottom = f.height - f.bounds.top;
            f.resId = 0;
            f.fileName = frameNames[i];
        }
        return f;
    }

}
