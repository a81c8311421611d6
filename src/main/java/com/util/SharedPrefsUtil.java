/*
 * Static access to one private preferences file named "SharePrefs". init must run first with the
 * Application; until then every put is dropped and every get returns its default. Each put commits
 * at once through a single editor shared by all calls. A getter that finds a value of another type
 * deletes that key and returns the default.
 */
package com.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsUtil {
	private static SharedPrefsUtil instance;

	private SharedPreferences prefs;

	private SharedPreferences.Editor editor;
	
	public static void init(Application ctx) {
		// Later calls keep the first instance, so a second init has no effect.
		if (instance == null) {
			instance = new SharedPrefsUtil(ctx);
		}
	}
	
	public static void remove(String key) {
		if(null!= instance){
			instance.editor.remove(key);
			instance.editor.commit();
		}
	}

	public static void putInt(String key, int value) {
		if(null!= instance){
			instance.editor.putInt(key, value);
			// commit writes synchronously on the calling thread.
			instance.editor.commit();
        }
	}

	public static void putString(String key, String value) {
		if(null!= instance){
    	   instance.editor.putString(key, value);
           instance.editor.commit();
       }
	}

	public static void putBoolean(String key, boolean value) {
		if(null!= instance){
    	   instance.editor.putBoolean(key, value);
           instance.editor.commit();
       }
	}

	public static int getInt(String key, int defaultValue) {
		if(null!= instance){
			try {
				return instance.prefs.getInt(key, defaultValue);
			} catch ( ClassCastException e) {
				// Example: if "CaptureNumber" was stored as a string, getInt returns the default
				// and deletes the key, so the next putInt stores a clean int.
				instance.editor.remove(key);
				instance.editor.commit();
				Logger.verbose("SharedPrefsUtil", e.getMessage());

			}
		}
		return defaultValue;
	}

	public static String getString(String key, String defaultValue) {
		if(null!= instance){
			try {
				return instance.prefs.getString(key, defaultValue);
			} catch ( ClassCastException e) {
				instance.editor.remove(key);
				instance.editor.commit();
				Logger.verbose("SharedPrefsUtil", e.getMessage());
			}
		}
		return defaultValue;
	}
	
	private SharedPrefsUtil(Application  ctx) {
		initPrefs(ctx);
	}
	
	private void initPrefs(Application ctx) {
		prefs = ctx.getSharedPreferences("SharePrefs", Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		if(null!= instance){
			
			try {
				return instance.prefs.getBoolean(key, defaultValue);
			} catch ( ClassCastException e) {
				instance.editor.remove(key);
				instance.editor.commit();
				Logger.verbose("SharedPrefsUtil", e.getMessage());
			}
		}
		return defaultValue;
	}
	
}
