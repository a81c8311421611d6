/*
 * Holds process-wide static state: the Context passed to init, the cached screen sides and memory
 * class, a cached version name and a sound player. init must run first, because getAppLabel,
 * getAppVersion and createThumbnailDatabase use the stored context. captureSound stays silent
 * while no player exists. isForcedSoundEnabled reads a build property file directly from disk.
 */
package com.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.cynoza.ReflectUtil;
import com.pritanor.ThumbnailDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class AppUtils {

	private static Context context;

	private static int screenShortSide;
	private static int screenLongSide;
	private static int memoryClass;
	private static String versionName;
	
	private static SoundPlayer soundCapture;
	
	private static String buildPropPath = "system/build.prop";
	private static String forcedSoundKey = "ro.camera.sound.forced=";
	
	/**
	 * Stays 1 until loadScreenMetrics replaces it with the display's density.
	 */
	private static float density = 1;

	/**
	 * Stores the context and caches the screen size and memory class. getAppLabel, getAppVersion
	 * and createThumbnailDatabase later read this context.
	 */
	public static void init(Context context) {
		
		AppUtils.context = context;
		
		AppUtils.loadScreenMetrics(context);
		AppUtils.loadMemoryClass(context);

		soundCapture = new SoundPlayer(context);
	}

	public static void loadScreenMetrics(Context context) {

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager windowService = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		windowService.getDefaultDisplay().getMetrics(metrics);
		density = metrics.density;
		// The sides do not depend on orientation: 1080x1920 and 1920x1080 both give a short side
		// of 1080 and a long side of 1920.
		screenShortSide = (metrics.widthPixels < metrics.heightPixels ? metrics.widthPixels
				: metrics.heightPixels);
		screenLongSide = (metrics.heightPixels > metrics.widthPixels ? metrics.heightPixels
				: metrics.widthPixels);
		Logger.verbose("ApplicationUtils", "screen size :" + screenShortSide
				+ "x" + screenLongSide);
	}

	private static int loadMemoryClass(Context context) {

		// A memoryClass of 0 means not yet loaded, so the value is computed once and cached,
		// fallback included.
		if (memoryClass == 0) {

			int memClass = 16;
			if (context != null) {
				Object service = context.getSystemService(Context.ACTIVITY_SERVICE);
				ActivityManager activityManager = (service instanceof ActivityManager ? (ActivityManager) service
						: null);
				if (activityManager != null) {
					Object methodResult = ReflectUtil.invokeMethod(
							activityManager.getClass(), activityManager,
							"getMemoryClass", null, null);
					// Anything other than an Integer from the reflective getMemoryClass call keeps
					// 16. Values below 16 are raised to 16, so 12 becomes 16 while 64 stays 64. A
					// null context or a missing ActivityManager also caches 16.
					if (methodResult instanceof Integer) {
						memClass = (Integer) methodResult;
					}
					if (memClass < 16) {
						memClass = 16;
					}
				}
			}
			memoryClass = memClass;
		}
		return memoryClass;
	}
	
	public static Context getContext() {
		return context;
	}

	public static String describeApp() {

		return getAppLabel() + " " + getAppVersion();
	}

	public static String getAppLabel() {

		PackageManager packageManager = AppUtils.context.getPackageManager();
		String packageName = AppUtils.context.getPackageName();
		String label = null;
		try {
			// The label is looked up through its resource id each call. A failed lookup returns
			// null, and the label is never cached.
			int labelRes = packageManager.getPackageInfo(packageName, 0).applicationInfo.labelRes;
			label = AppUtils.context.getResources().getString(labelRes);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return label;
	}

	public static String getAppVersion() {

		// The version is cached after the first successful lookup. A failed lookup leaves it null,
		// so the next call tries again.
		if (versionName == null ) {
			PackageManager packageManager = AppUtils.context.getPackageManager();
			String packageName = AppUtils.context.getPackageName();
			try {
				versionName = packageManager.getPackageInfo(packageName, 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

		}
		
		return versionName; 
	}

	public static int getScreenShortSide() {
		return screenShortSide;
	}

	public static int getScreenLongSide() {
		return screenLongSide;
	}

	public static int getMemoryClass() {
		
		if (memoryClass == 0) {
			loadMemoryClass(context);
		}
		return memoryClass;
	}
	
	public static void captureSound(int resId) {

		// The preference defaults to true, so sounds play unless the setting is turned off;
		// playResource selects the clip and play starts it.
		if (SharedPrefsUtil.getBoolean("CaptureSound", true)) {

			if (soundCapture != null) {
				soundCapture.playResource(resId);
				soundCapture.play();
			}

		}
	}
	
	public static void captureSound(String uri) {

		if (SharedPrefsUtil.getBoolean("CaptureSound", true)) {

			if (soundCapture != null) {
				soundCapture.playUri(uri);
				soundCapture.play();
			}
		}
	}

	public static ThumbnailDatabase createThumbnailDatabase() {

		return new ThumbnailDatabase(context);
	}
	
	public static boolean isForcedSoundEnabled() {
		
		boolean forced = false;
		
		File buildProp = new File(buildPropPath);
		
		// Without the file, or when the key is absent or its value is anything other than exactly
		// "1", the result is false.
		if (buildProp.exists()) {
			
			String value = readBuildProp(buildPropPath);
			
			if (value != null && value.equals("1")) {
				forced = true;
			} else {
				forced = false;
			}
		}
		
		return forced;
	}

	private static String readBuildProp(String path) {
		
		String line = null;
		String value = null;
		
		try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
			
			while ((line = reader.readLine()) != null) {
				
				// The first line containing the key wins. For example, "  ro.camera.sound.forced=1
				// " trims to "ro.camera.sound.forced=1", and removing the key leaves "1". The
				// try-with-resources block closes the reader on every path.
				if (line.contains(forcedSoundKey)) {					
					line = line.trim();
					value = line.replace(forcedSoundKey, "");
					break;					
				}								
			}
			
		} catch (FileNotFoundException e) {			
			e.printStackTrace();
		} catch (IOException e) {			
			e.printStackTrace();
		}
		
		return value;
	}
}
