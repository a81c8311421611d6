/*
 * A JNI bridge. When the class initializes it loads stdc++ first and then CSConvEngine, and after
 * that convertBB runs natively.
 */
package com.rensabex;

public class CSConvEngine {

	public static final native int convertBB(byte[] pSrcData, byte[] pDstData, int nSrcFormat, int nDstFormat, int nWidth, int nHeight);

	static{
		System.loadLibrary("stdc++");
		System.loadLibrary("CSConvEngine");
	}

}
