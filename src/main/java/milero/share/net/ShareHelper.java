package milero.share.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.util.FileUtils;
import com.util.MediaFiles;
import com.util.SharedPrefsUtil;
import com.util.ToastHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import milero.dialog.ShareDialog;
import milero.hd.R;
import milero.share.ShareTask;
import milero.share.ShareTaskManager;

public class ShareHelper {
	
	/**
	 * Returns 2 for Wi-Fi or a faster mobile link, 1 for the slow mobile subtypes listed below,
	 * and 0 when no network is active or available. getCacheFile treats only 2 as "WIFI"; 0 and 1
	 * both go to "GPRS".
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager connectionManager = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isAvailable()) {
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
				return 2;
			int subType = networkInfo.getSubtype();
			// An UNKNOWN subtype counts as slow, so an unrecognized mobile radio gets 1.
			if ((subType == TelephonyManager.NETWORK_TYPE_EDGE)
					|| (subType == TelephonyManager.NETWORK_TYPE_GPRS)
					|| (subType == TelephonyManager.NETWORK_TYPE_1xRTT)
					|| (subType == TelephonyManager.NETWORK_TYPE_CDMA)
					|| (subType == TelephonyManager.NETWORK_TYPE_EVDO_0)
					|| (subType == TelephonyManager.NETWORK_TYPE_UNKNOWN)) {
				return 1;
			}
			return 2;
		}

		return 0;
	}

	/**
	 * The index refers to ShareConfig.snsKeys, which is replaced on a locale change, so it
	 * is only valid against the current array. Returns -1 for null or an unmatched name.
	 */
	public static int getShareIndex(String shareName) {
		if (shareName == null)
			return -1;

		for (int i = 0, length = ShareConfig.snsKeys.length; i < length; i++) {
			String name = ShareConfig.snsKeys[i];
			if (shareName.equals(name)) {
				return i;
			}
		}

		return -1;
	}
	
	/**
	 * Only the file name is kept. For example, "/sdcard/DCIM/a.jpg" on Wi-Fi maps to
	 * shareDir/WIFI/a.jpg, so sources with equal names in different folders share one cache path;
	 * getScaledImagePath tells them apart by the source's modification time.
	 */
	private static File getCacheFile(String path, int networkType) {
		String folder = networkType == 2 ? "WIFI" : "GPRS";
		String shareDir = MediaFiles.getShareDir();
		String fileName = path
				.substring(path.lastIndexOf(File.separator) + 1);
		return new File(shareDir + File.separator + folder + File.separator
				+ fileName);
	}

	/**
	 * Unknown ids, including the unset value -1, give null. getShareId reverses this mapping
	 * except for "wechat".
	 */
	public static String getShareName(int shareId) {
		String shareName = null;
		switch (shareId) {
		case 1002:
			shareName = "renren";
			break;
		case 5678:
			shareName = "wechat";
			break;
		case 1000:
			shareName = "sina";
			break;
		case 1004:
			shareName = "facebook";
			break;
		case 1003:
			shareName = "twitter";
			break;
		case 1007:
			shareName = "qzone";
			break;
		case 1008:
			shareName = "tumblr";
			break;
		case 1009:
			shareName = "kaixin";
			break;
		case 1010:
			shareName = "netease";
			break;
		case 1011:
			shareName = "sohu";
			break;
		case 1001:
			shareName = "tencent";
			break;
		case 1012:
			shareName = "kanbox";
			break;
		default:
			break;
		}

		return shareName;
	}

	/**
	 * get file path from intent
	 * 
	 * @param intent
	 *            content select intent
	 */
	public static String getFilePathFromIntent(Intent intent, Context context) {
		String filePath = null;
		Uri uri = intent
				.getParcelableExtra(Intent.EXTRA_STREAM);
		// A text-only send has no Uri and gives null. content URIs are resolved through the
		// MediaStore DATA column; any other scheme uses the Uri path directly.
		if (uri == null)
			return null;
		if (uri.toString().startsWith("content")) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri,
						new String[] { Images.Media.DATA }, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					filePath = cursor.getString(cursor
							.getColumnIndex(Images.Media.DATA));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} else {
			filePath = uri.getPath();
		}
		// This is null when the query fails or returns no rows.
		return filePath;
	}
	
	/**
	 * A sampleSize of 0 or less returns origPath unchanged. Otherwise each side is divided by
	 * sampleSize; with 4, a 4000x3000 image decodes to 1000x750.
	 */
	public static String getScaledImagePath(String origPath, int sampleSize,
			int quality, int networkType) {
		if (sampleSize > 0) {
			File scaledImage = getCacheFile(origPath, networkType);
			long sourceTime = new File(origPath).lastModified();

			// An existing cache file is reused as is when it carries the source's modification
			// time, that is, when it was made from this source; sampleSize and quality are not
			// compared against it.
			if (!scaledImage.exists() || scaledImage.lastModified() != sourceTime) {
				String shareDir = scaledImage.getParent();
				FileUtils.createDirectory(shareDir);
				// The folder is emptied before writing, so each network folder holds at most the
				// one scaled image made last.
				FileUtils.clearDirectory(shareDir);
				try {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inSampleSize = sampleSize;
					opts.inPurgeable = true;
					Bitmap origBmp = BitmapFactory.decodeFile(origPath, opts);
					if (origBmp != null) {
						saveBitmap(origBmp, scaledImage, quality);
						scaledImage.setLastModified(sourceTime);
						origBmp.recycle();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The cache path is returned even when decoding or saving failed, so the file may not
			// exist.
			return scaledImage.getAbsolutePath();
		}

		return origPath;
	}

	/**
	 * save bitmap file to a specified path; a file that fails to be written whole is deleted
	 */
	private static void saveBitmap(Bitmap totalBitmap, File outFile, int quality) {
		FileOutputStream fos = null;
		String name = outFile.getName().toLowerCase();
		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
		if (name.endsWith("png")) {
			format = Bitmap.CompressFormat.PNG;
		}

		try {
			fos = new FileOutputStream(outFile);
			if (!totalBitmap.compress(format, quality, fos))
				outFile.delete();
		} catch (Exception e) {
			e.printStackTrace();
			outFile.delete();
		} finally {
			try {
				if (fos != null) {
					fos.flush();
					fos.close();
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * show share dialog
	 * 
	 * @param path
	 *            the image path
	 */
	public static void showShareDialog(String path, Activity activity) {
		// The key holds the selected share id, or -1 when unset; getShareName turns -1 into null.
		int curShareId = SharedPrefsUtil.getInt("oneshot_current_selection",
				-1);
		String viewName = ShareHelper.getShareName(curShareId);
		ShareDialog shareDialog = new ShareDialog(activity,
				R.style.DialogStyle, path, "", viewName);
		shareDialog.show();
	}
	
	/**
	 * Tasks the manager already holds are not added again, and one toast is shown for each such
	 * duplicate.
	 */
	public static void checkShareTasks(ArrayList<ShareTask> tasks, Context context) {
		ShareTaskManager taskManager = ShareTaskManager.getInstance(context);
		for (ShareTask task : tasks) {
			if (!taskManager.addTaskIfAbsent(task)) {
				ToastHelper.show(context, R.string.share_same_task, Toast.LENGTH_LONG);
			}
		}
	}
	
	/**
	 * Unmatched names fall back to sns_logo_ws. A null snsName throws.
	 */
	public static int getShareIconRes(String snsName) {
		int res = R.drawable.sns_logo_qzone;
		if (snsName.equals("sina")) {
			res = R.drawable.sns_logo_sina;
		} else if (snsName.equals("tencent")) {
			res = R.drawable.sns_logo_tencent;
		} else if (snsName.equals("qzone")) {
			res = R.drawable.sns_logo_qzone;
		} else if (snsName.equals("renren")) {
			res = R.drawable.sns_logo_renren;
		} else if (snsName.equals("facebook")) {
			res = R.drawable.sns_logo_facebook;
		} else if (snsName.equals("twitter")) {
			res = R.drawable.sns_logo_twitter;
		} else if (snsName.equals("qzone")) {
			res = R.drawable.sns_logo_qzone;
		} else if (snsName.equalsIgnoreCase("tumblr")) {
			res = R.drawable.sns_logo_tumblr;
		} else if (snsName.equalsIgnoreCase("kaixin")) {
			res = R.drawable.sns_logo_kaixin;
		} else if (snsName.equalsIgnoreCase("netease")) {
			res = R.drawable.sns_logo_netease;
		} else if (snsName.equalsIgnoreCase("sohu")) {
			res = R.drawable.sns_logo_sohu;
		} else if (snsName.equalsIgnoreCase("kanbox")) {
			res = R.drawable.sns_logo_kanbox;
		} else if (snsName.equalsIgnoreCase("wechat")) {
			res = R.drawable.sns_logo_wechat;
		} else {
			res = R.drawable.sns_logo_ws;
		}
		return res;
	}
	
	/**
	 * Integer.MIN_VALUE marks an unmatched name, and "wechat" is one of them. A null snsName
	 * throws.
	 */
	public static int getShareId(String snsName) {
		int value = Integer.MIN_VALUE;
		if (snsName.equalsIgnoreCase("sina")) {
			value = 1000;
		} else if (snsName.equalsIgnoreCase("tencent")) {
			value = 1001;
		} else if (snsName.equalsIgnoreCase("qzone")) {
			value = 1007;
		} else if (snsName.equalsIgnoreCase("renren")) {
			value = 1002;
		} else if (snsName.equalsIgnoreCase("facebook")) {
			value = 1004;
		} else if (snsName.equalsIgnoreCase("twitter")) {
			value = 1003;
		} else if (snsName.equalsIgnoreCase("tumblr")) {
			value = 1008;
		} else if (snsName.equalsIgnoreCase("kaixin")) {
			value = 1009;
		} else if (snsName.equalsIgnoreCase("netease")) {
			value = 1010;
		} else if (snsName.equalsIgnoreCase("sohu")) {
			value = 1011;
		} else if (snsName.equalsIgnoreCase("kanbox")) {
			value = 1012;
		}
		return value;
	}
}
