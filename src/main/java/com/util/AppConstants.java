/*
 * Two shared statics: a counter starting at zero and a list preset with two folder names.
 */
package com.util;

import java.util.ArrayList;

public class AppConstants {

	
	public  static int counter ;
	public static  final  ArrayList folderNames ;
	static {
		folderNames = new ArrayList();
		folderNames.add("Panorama");
		folderNames.add("MileRo");
	}

}
