/*
 * File-system helpers over java.io.File: existence checks, copying, renaming, creating
 * directories, and deletion either one level deep or of a whole tree. A background clear runs
 * through DeleteDirTask. Most methods that take a String path do nothing, or return false or 0,
 * when that path is null.
 */
package com.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class FileUtils {
	/**
	 * Children are deleted first because File.delete fails on a non-empty directory.
	 */
	public final static void deleteRecursively(File dir) {
		if (dir == null || !dir.exists())
			return;
		if (dir.isDirectory())
		{
			File[] files = dir.listFiles();
			for (int i = 0; i < files.length; i++) {
				deleteRecursively(files[i]);
			}
		}
		dir.delete();
	}
	
	/**
	 * Starts a new thread and returns at once. Only entries directly inside the directory are
	 * removed, and the directory itself stays.
	 */
	public final static void deleteAsync(String dir) {
		if (fileExists(dir))
			new Thread(new DeleteDirTask(dir)).start();
	}

	/**
	 * Copies in 1 KB chunks and overwrites an existing destination file. Returns false if either
	 * side is a directory or an IOException occurs.
	 */
	public static boolean copyFile(File src, File des) {
		try {

			if (src.isDirectory() || des.isDirectory()) {
				return false;
			} else {
				// Both streams are closed however the copy ends.
				try (FileInputStream fis = new FileInputStream(src);
						FileOutputStream fos = new FileOutputStream(des)) {
					byte[] buf = new byte[1024];
					int i = 0;
					while ((i = fis.read(buf)) != -1) {
						fos.write(buf, 0, i);
					}

					fos.flush();
					return true;
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean copyFileByPath(String srcPath, String desPath) {
		File src = new File(srcPath);
		File des = new File(desPath);
		return copyFile(src, des);
	}

	/**
	 * Each element is cast to String, so the list must hold only strings; an empty list returns
	 * true.
	 */
	public final static boolean allFilesExist(List files) {
		for (int i = 0; i < files.size(); i++)
			if (!fileExists((String) files.get(i)))
				return false;
		return true;
	}
	
	/**
	 * Deletes only direct entries; a non-empty subdirectory remains because File.delete fails on
	 * it.
	 */
	public final static void clearDirectory(String path) {
		if (null != path) {
			File dir = new File(path);
			if (dir.exists() && dir.isDirectory()) {
				File[] files = dir.listFiles();
				for (int i = 0; i < files.length; ++i)
					files[i].delete();
			}
		}
	}
	
	public static boolean renameFile(String oldPath, String newPath) {
		if (null != oldPath && null != newPath) {
			File src = new File(oldPath);
			File des = new File(newPath);
			return src.renameTo(des);
		} else {
			return false;
		}
	}

	public final static void createDirectory(String path) {
		if (null != path) {
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
	}

	/**
	 * Unlike clearDirectory, this removes the whole tree and then the directory itself.
	 */
	public final static void deletePath(String path) {
		if (null != path) {
			File dir = new File(path);
			if (dir.exists()) {
				if (dir.isDirectory()) {
					File[] files = dir.listFiles();
					for (int i = 0; i < files.length; i++) {
						deleteRecursively(files[i]);
					}
				}
				dir.delete();
			}
		}
	}
	
	public final static boolean fileExists(String path) {
		return path != null ? new File(path).exists() : false;
	}

	/**
	 * File.length gives 0 for a missing file, the same value returned for a null path.
	 */
	public static long getFileLength(String path) {
		if ( path != null ) {
			File file = new File(path);
			return file.length();
		}
		return 0;
	}
}
