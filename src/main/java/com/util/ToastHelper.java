package com.util;

import android.content.Context;
import android.widget.Toast;

/**
 * single toast, can be use every where.
 */
public class ToastHelper {
	
	/**
	 * Reusing this one toast means a new message replaces the one on screen instead of queuing
	 * behind it. The context is used only when the toast is first created.
	 */
	private static Toast toast;

	public static void cancel() {
		
		if (toast != null) {
			toast.cancel();
			// Clearing the field makes the next show build a fresh toast with the context it is
			// given.
			toast = null;
		}
	}

	public static void show(Context context, int resId, int duration) {

		if (toast != null) {

			toast.setText(resId);
			toast.setDuration(duration);

		} else {
			toast = Toast.makeText(context, resId, duration);
		}
		toast.show();
	}

	public static void show(Context context, String text, int duration) {

		if (toast != null) {

			toast.setText(text);
			toast.setDuration(duration);

		} else {
			toast = Toast.makeText(context, text, duration);
		}
		toast.show();
	}

}
