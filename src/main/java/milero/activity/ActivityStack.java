/*
 * Keeps one static list of live activities, which activities add and remove themselves from
 * through register and unregister. The other helpers walk that list to finish every instance of a
 * class, to go back to HomePageActivity, or to close the whole app after the thumbnail database is
 * backed up. The list is shared by all callers and is not synchronized, so it should only be
 * touched from the main thread. availableStorageBytes stands apart and reports the free bytes on
 * external storage.
 */
package milero.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.StatFs;

import com.pritanor.ThumbnailDatabase;
import com.util.Logger;

import java.io.File;
import java.util.ArrayList;

/**
 * 用于注册需要的activity
 */
public class ActivityStack {

	/**
	 * Raw list in registration order; it can hold duplicates or null, so each loop skips null
	 * entries.
	 */
	private static ArrayList activities = new ArrayList();
	private static ActivityStack instance = null;

	/**
	 * Returns free bytes as available blocks times block size, for example 1000 blocks of 4096
	 * bytes gives 4096000. Returns -1 when external storage is not mounted, so callers must test
	 * for a negative value before comparing sizes.
	 */
	public static long availableStorageBytes() {
		long available;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {

			File path = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(path.getPath());
			long blockSize = sf.getBlockSize();
			long availCount = sf.getAvailableBlocks();
			// Both operands are long, so the product is not truncated to int on large cards.
			available = (availCount * blockSize); // 注意这里换算单位[Byte]

		} else {
			available = -1;
		}
		return available;
	}

	static public void register(Activity activity) {
		activities.add(activity);
	}

	/**
	 * 回到主界面
	 */
	public static void exitToHome(Context context) {
		// 把堆栈中除了HomePageActivity以外的Activity全部finish
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity activity = (Activity) activities.get(i);
			// The match is on the exact class, so a subclass of HomePageActivity would still be
			// finished.
			if (activity == null || activity.getClass() == HomePageActivity.class) {
				continue;
			}
			activity.finish();
		}
		// 如果当前Activity中没有HomePageActivity，则启动之
		if (findActivity(HomePageActivity.class) == null) {
			context.startActivity(new Intent(context, HomePageActivity.class));
		}
	}

	/**
	 * 把关闭该Activity的所有实例，新建一个该Activity的实例
	 */
	public static void startActivityAndClose(Context context,
			Class<?> cls) {
		// 先finish掉该Activity所有的实例
		finishActivitiesOf(cls);

		// 启动新的实例
		context.startActivity(new Intent(context, cls));
	}

	/**
	 * Finishes and unregisters every activity whose exact class is cls.
	 */
	public static void finishActivitiesOf(Class<?> cls) {
		// finish掉该Activity所有的实例
		final ArrayList copy = new ArrayList(activities);
		for (int i = copy.size() - 1; i >= 0; i--) {
			Activity activity = (Activity) copy.get(i);
			if (activity == null || activity.getClass() != cls) {
				continue;
			}
			activities.remove(activity);
			activity.finish();
		}
		copy.clear();
	}

	public static int size() {
		return activities.size();
	}

	/**
	 * Returns the first registered instance of exactly aclass, or null when there is none.
	 */
	public static Activity findActivity(Class<?> aclass) {
		for (int i = 0; i < activities.size(); i++) {
			Activity a = (Activity) activities.get(i);
			if (a != null) {
				if (a.getClass() != aclass) {
					continue;
				} else {
					return a;
				}
			}
		}
		return null;
	}

	static public void unregister(Activity activity) {
		activities.remove(activity);
	}


	
	
	static public void exitApp(Context context) {
		Logger.verbose("ActivityHelp", "exit");
		// The database backup runs before any activity is finished.
		ThumbnailDatabase.backupDatabase(context);
		// Takes entries from the front until the list is empty, so each activity is finished once
		// and the list ends empty.
		while (!activities.isEmpty()) {
			Activity activity = (Activity) activities.remove(0);
			if (activity != null) {
				activity.finish();
			}
		}
	}
}
