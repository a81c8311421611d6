/*
 * Wraps the single native setter nativeSetParam in four static helpers. Each helper passes a fixed
 * parameter type (1, 256, 512 or 1024) and packs its values into a new int array. A zero handle
 * returns -1 without any native call.
 */
package com.rensabex;

public class EffectEngine {
	
	protected static final native int nativeSetParam(int nHandle, int nParamType,	int arrayIntParam[]);

	public  static final int setParamValue(int nHandle, int nValue)
	{
		if (nHandle != 0)
			return nativeSetParam(nHandle,1,new int[]{nValue});
		else
			return -1;
	}
	
	public  static final int setParamPair(int nHandle, int nValue1, int nValue2)
	{
		// The two values reach native code as a two-element array, first value first.
		if (nHandle != 0)
			return nativeSetParam(nHandle,256,new int[]{nValue1, nValue2});
		else
			return -1;
	}
	
	public  static final int setParamFlag512(int nHandle, int nFlag)
	{
		if (nHandle != 0)
			return nativeSetParam(nHandle,512,new int[]{nFlag});
		else
			return -1;
	}



	public  static final int setParamFlag1024(int nHandle, int nFlag)
	{
		if (nHandle != 0)
			return nativeSetParam(nHandle,1024,new int[]{nFlag});
		else
			return -1;
	}
	

	static{
        System.loadLibrary("stdc++");
	    	System.loadLibrary("EffectEngine");
	    }

}
