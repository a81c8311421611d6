/*
 * Drives one native panorama instance. init creates it from the preview size, rotation, pixel
 * format and a path. feedFrame passes each preview buffer and counts the frames the native side
 * accepts. processFile runs the whole process once at least one frame has been counted. reset
 * releases the instance and zeroes the count; init calls it first, so re-initialising does not
 * leave an old instance allocated.
 */
package com.rensabex;

public class PanoramaEngine
{
    private static final native int preProcessB(int nInst, byte[] pDataYUV);
    
    private static final native int create(int nMaxWidth, int nMaxHeight,int nRotation,int nPixelFormat,String strPreviewMergePath);
    
    private static final native int wholeProcessS(int nInst, String strFileList);
    private static final native int release(int nInst);
    private static final native int getDirection(int nInst);
    private static final native int setFlip(int handle,int nMode);
    private static final native int setSkipFrame(int handle, int nNumberOfSkippedFrames);
    private int handle = 0;

    /**
     * Counts the frames for which preProcessB returned 4097; processFile refuses to run while it
     * is zero.
     */
    private int frameCount = 0;
    
    public int init(int preWidth, int preHeight, int rotation, int pixelFormat, String tmpPath) {
    	reset();
    	
    	frameCount = 0;
    	
    	handle = create(preWidth, preHeight, rotation, pixelFormat, tmpPath);
    	
    	return handle == 0 ? -1 : 0;
	}

    public int processFile(String frameInfo) {
    	// With no instance or no counted frames, this returns 4098 without doing any native work.
    	if (handle == 0 || frameCount <= 0)
    		return 4098;
	
		return wholeProcessS(handle, frameInfo);
	}

    public int feedFrame(byte[] previewData) {
    	if (handle != 0)
    	{
	    	int result = preProcessB(handle, previewData);
	    	
			// Returns the new count on 4097 and -1 on 4098. Any other result, or a missing
			// instance, gives 0.
			if (result == 4097)
				return ++frameCount;
			else if (result == 4098)
				return -1;
    	}
		return 0;
	}

    public void reset() {
    	frameCount = 0;
    	if (handle != 0)
    	{
    		release(handle);
    		handle = 0;
    	}
	}
    
    public void setFlipMode(int mode) {
    	if (handle != 0)
    		setFlip(handle,mode);
	}
    
    public int queryDirection() {
    	if (handle != 0)
    		return getDirection(handle);
    	else
    		return 0;
	}
    
    public int setSkipFrames(int frames) {
    	if (handle != 0)
    		return setSkipFrame(handle, frames);
    	else
    		return -1;
	}
	
    
    static
    {        
    	    System.loadLibrary("stdc++");
    	    System.loadLibrary("FlipEngine");	    		
	    	System.loadLibrary("EffectEngine");
	    	System.loadLibrary("JpegEngine");
	    	System.loadLibrary("PanoramaEngine");
    }
}
