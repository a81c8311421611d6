/*
 * Abstraction over a set of frames: a frame count and lookup by index.
 */
package milero.frame;

interface FrameSource {
    public int getFrameCount();

    public FrameData getFrame(int i);
}
