package com.rensabex;

import android.graphics.Bitmap;

import com.util.FileUtils;

public class BitmapEngine {
	
	public static final native int nativeCombineColor(Bitmap bmpOrg,int iColor);

	   
	   //加载所需的动态库
	   static{
		  System.loadLibrary("stdc++");
	      // In a 32-bit process, prefer the system's 32-bit copy of libjnigraphics when it exists;
	      // otherwise let the loader search its default paths.
	      if (!System.getProperty("os.arch", "").contains("64") && FileUtils.fileExists("/system/lib/libjnigraphics.so")) {
			System.load("/system/lib/libjnigraphics.so");
		} else {
			System.loadLibrary("jnigraphics");
		}
	      System.loadLibrary("FlipEngine");
	      System.loadLibrary("CSConvEngine");
 	      System.loadLibrary("EffectEngine");
	      System.loadLibrary("BitmapEngine");
	     
	     
	   }


}
