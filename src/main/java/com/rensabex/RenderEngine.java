package com.rensabex;

 public class RenderEngine {
	    public static final native int create();
	    public static final native int release();
	    public static final native int getEffect(int nEffectIndex);
	    public static final native int setParameter(int nParamType, int arrayIntParam[]);
	    public static final native int deliver(byte[] pRawDataBuffer, int[] arrayIntParam); 
	    public static final native int render();
	    public static final native int resize(int width,  int height);
	    
	    /**
	     * One array shared by every deliverFrame call and refilled each time in the order width,
	     * height, pixel format, so callers must not overlap.
	     */
	    private static int[] params = new int[3];
	    
	    public static final int  deliverFrame(byte[] pRawDataBuffer, int nWidth, int nHeight, int nPixelFormat) {
	    	params[0] = nWidth;
	    	params[1] = nHeight;
	    	params[2] = nPixelFormat;
	    	return deliver(pRawDataBuffer,params); 
	    }

	     static{
	        System.loadLibrary("stdc++");
		    System.loadLibrary("FlipEngine");
		    System.loadLibrary("CSConvEngine");
		    System.loadLibrary("EffectEngine");
		    System.loadLibrary("RenderEngine");
	     }

}
