/*
 * Constants only, with the distinct values 0 to 2, which callers pass as plain ints.
 */
package com.rensabex;

/**
 * Camera facing codes handed to the engines: NONE asks for no flip pass.
 */
public class CaptureFormat {
	public static final int NONE = 0;
	public static final int FRONT = 1;
	public static final int BACK = 2;
}
