/*
 * Each instance holds one native image-processing handle, created lazily by getOrCreateHandle and
 * cleared by release. The other methods pass that handle to a native call. Before creation or
 * after release they skip the call and return -1, or 0 for getEffect. Parameters go through
 * nativeSet with type 1 for the primary value and type 2 for the secondary one.
 */
package com.rensabex;

public class ImageEngine {
	private static final native int nativeProcessBS(int nHandle,byte[] pData,int nWidth, int nHeight,int nPixelFormat,String strOutputFile);
	private static final native int nativeRelease(int nHandle);
	private static final native int nativeSet(int nHandle, int nParamType, int arrayIntParam[]);
	private static final native int nativeProcessSS(int nHandle,String strInputFile,String strOutputFile);

	private static final native int nativeCreate();
	private static final native int nativeGetEffect(int nHandle, int nEffectIndex);
	
	/**
	 * Zero means there is no native instance; getOrCreateHandle sets this field and release resets
	 * it.
	 */
	private int handle;

	public int getOrCreateHandle() {
		if(handle == 0){
			// If nativeCreate returns 0, the field stays 0 and the next call tries to create the
			// instance again.
			handle = nativeCreate();
		}
		return handle;
	}
	
	public int setSecondaryParam(int nValue)
	{
		if (handle != 0)
			return nativeSet(handle,2,new int[]{nValue});
		else
			return -1;
	}

	public int processFiles(String source, String dest) {
		if(handle == 0){
			return -1;
		}
		return nativeProcessSS(handle, source, dest);
	}

	public int processBytes(byte[] data, int width, int height, int pixelFormat, String saveFile) {
		if(handle == 0){
			return -1;
		}
		return nativeProcessBS(handle, data, width, height, pixelFormat, saveFile);
	}

	public int release(){
		if(handle != 0){
			int handleValue = handle;
			// The field is cleared before the native release, so a second release call returns 0
			// instead of passing the same handle again.
			handle = 0;
			return nativeRelease(handleValue);
		}
		return 0;
	}

	public int setPrimaryParam(int nValue)
	{
		if (handle != 0)
			return nativeSet(handle,1,new int[]{nValue});
		else
			return -1;
	}

	public int getEffect(int nEffectIndex)
	{
		if (handle != 0)
			return nativeGetEffect(handle, nEffectIndex);
		else
			return 0;
	}

	
	static{
	     System.loadLibrary("stdc++");
		 System.loadLibrary("FlipEngine");
		 System.loadLibrary("CSConvEngine");
		 System.loadLibrary("RotateEngine"); 
		 System.loadLibrary("EffectEngine");
		 System.loadLibrary("JpegEngine");
		 System.loadLibrary("ImageEngine"); 
	  }

}
