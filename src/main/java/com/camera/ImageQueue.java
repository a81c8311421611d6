/*
 * Runs a single background worker that processes captured images in arrival order and reports each
 * result to registered listeners. It also offers static helpers for writing frames, setting EXIF
 * orientation and adding or removing media-store rows. addItem appends to the pending list and
 * wakes the worker. start creates a QueueThread whose run loops in processQueue: it takes the head
 * item, calls process, notifies listeners, and waits on the queue's monitor when nothing is
 * pending. The pending list is guarded by the queue instance's monitor and the listener list by
 * its own lock. stopWorker ends the loop by clearing workerId, which the loop compares with its
 * own thread id after each pass.
 */
package com.camera;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.ImageFormat;
import android.net.Uri;
import android.provider.MediaStore;

import com.torvavio.ExifWriter;
import com.util.BitmapUtils;
import com.util.FileUtils;
import com.util.ImageSize;
import com.util.MediaFiles;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public final class ImageQueue {
	
    private static volatile ImageQueue instance = null;
    private Thread worker;
    /**
     * Id of the thread allowed to keep looping; 0 or any other id makes a running loop exit at its
     * next check.
     */
    private long workerId;
    private ArrayList pending = new ArrayList();
    private ArrayList listeners = new ArrayList();
    
    private ImageQueue() {
    }
    
    public static ImageQueue getInstance() {
    	if (instance==null) {
    		instance=new ImageQueue();
    	}
    	return instance;
    }
    
    /**
     * Only paths typed as jpg or jpeg are touched; other types and files the writer cannot open
     * are left as they are.
     */
    static void setExifOrientation(String path, int value) {
		int type = MediaFiles.typeFromPath(path);
		if (type==MediaFiles.TYPE_JPG || type==MediaFiles.TYPE_JPEG) {
			ExifWriter writer = ExifWriter.open(path);
			if (writer!=null) {
				writer.setIntAttribute("Orientation", value);
				writer.writeTags();
			}
		}
	}
    
    private static String getMimeType(String filename) {
		String type = null;
		// The extension match is case-sensitive, so "a.JPG" gives null; a name with no dot uses
		// the whole name as its extension.
		String ext = filename.substring(filename.lastIndexOf(".")+1);
		if (ext.equals("jpg") || ext.equals("jpeg")) {
			type = "image/jpeg";
		}
		else if (ext.equals("png")) {
			type = "image/png";
		}
		else if (ext.equals("gif")) {
			type = "image/gif";
		}
		else if (ext.equals("bmp")) {
			type = "image/bmp";
		}
		return type;
	}
    
    public static Uri insertImage(Context context, String path) {    
    	Uri result = null;
    	// Returns null without inserting if the file's size cannot be read; a failed insert also
    	// yields null.
    	ImageSize size = BitmapUtils.readFileSize(path);
    	if (size!=null) {
    		try {
    			File file = new File(path);
    			String name = path.substring(path.lastIndexOf(File.separator)+1);
    			String type = getMimeType(name);
    			// The title is the name without its last extension, e.g. "IMG_1.jpg" gives
    			// "IMG_1".
    			String title = name.substring(0, name.lastIndexOf("."));
    			long timein = System.currentTimeMillis();
    			// The bucket id is the hash of the lower-cased folder path, as the scanner gives it.
    			String bucketid = String.valueOf(file.getParent().toLowerCase().hashCode());
    			String bucketname = getParentFolderName(path);
    			ContentValues content = new ContentValues();
    			content.put(MediaStore.Images.Media.DATA, path);
    			content.put(MediaStore.Images.Media.SIZE, file.length());
    			content.put(MediaStore.Images.Media.DISPLAY_NAME, name);
    			content.put(MediaStore.Images.Media.MIME_TYPE, type);
    			content.put(MediaStore.Images.Media.TITLE, title);
    			// DATE_ADDED and DATE_MODIFIED are in seconds, while DATE_TAKEN stays in
    			// milliseconds, as the media store columns expect.
    			content.put(MediaStore.Images.Media.DATE_ADDED, timein / 1000);
    			content.put(MediaStore.Images.Media.DATE_MODIFIED, file.lastModified() / 1000);
    			content.put(MediaStore.Images.Media.DATE_TAKEN, file.lastModified());
    			content.put(MediaStore.Images.Media.ORIENTATION, 0);
    			content.put(MediaStore.Images.Media.BUCKET_ID, bucketid);
    			content.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucketname);
    			result = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, content);
    		}
    		catch (Exception e) {
    			e.printStackTrace();
    		}
    	}    	
    	return result;
	}
    
	/**
	 * removeOriginal also deletes the file and row for the copy under the originals folder built
	 * from the same path.
	 */
	public static void deleteImage(Context context, String path, boolean removeOriginal) {
		FileUtils.deletePath(path);
		removeFromMediaStore(context, path);
		if (removeOriginal) {
			String opath = MediaFiles.rebasePath(MediaFiles.getOriginalDir(), path);
			FileUtils.deletePath(opath);
			removeFromMediaStore(context, opath);
		}
	}
    
    public static void removeFromMediaStore(Context context, String path) {
		if (context!=null) {
			ContentResolver resolver = context.getContentResolver();
			if (resolver!=null) {
				try {
					String[] args = new String[]{path};
					// Rows are matched by their stored file path.
					resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA+" in (?)", args);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
    }
    
    /**
     * Listeners run on the calling thread, which is the worker when called from processQueue,
     * while the listener lock is held.
     */
    private void notifyListeners(ImageItem item, boolean result) {
    	ImageItemListener listener = null;
    	synchronized (listeners) {
    		for (int k=0; k<listeners.size(); k++) {
    			listener = (ImageItemListener)listeners.get(k);
    			if (listener!=null) {
    				listener.onItemProcessed(item, result);
    			}
    		}
    	}
    }
    
    public static ImageItem newItem() {
    	return new ImageItem();
    }
    
    private static String getParentFolderName(String path) {
    	// Returns the last folder of the path, e.g. "/sdcard/DCIM/Camera/a.jpg" gives "Camera".
    	path = path.substring(0, path.lastIndexOf(File.separator));
    	return path.substring(path.lastIndexOf(File.separator)+1);
    }
    
    /**
     * Replaces any existing file and returns false on any failure while writing.
     */
    static boolean saveBytesToFile(byte[] data, String filepath) {
		try {
			File file = new File(filepath);
			if (file.exists()) {
				file.delete();
			}
			try (FileOutputStream fos = new FileOutputStream(file)) {
				fos.write(data);
			}
			return true;
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
    
    // maps a frame format to the pixel format id handed to the image engine
    static int mapPixelFormat(int dwFormat) {
		// Formats without a case give 0.
		int format = 0;
		switch (dwFormat) {
		case ImageFormat.RGB_565:
			format = 8195;
			break;
		case 5:
			format = 8193;
			break;
		case ImageFormat.NV21:
			format = 4115;
			break;
		case 18:
			format = 4114;
			break;
		case ImageFormat.JPEG:
			format = 61441;
			break;
		case ImageFormat.YV12:
			format = 4097;
			break;
		case 842094176:
			format = 4098;
			break;
		case 842094177:
			format = 4099;
			break;
		}
		return format;
	}

	/**
	 * Out-of-range positions, including any position on an empty list, return null instead of
	 * throwing.
	 */
	public ImageItem takeItem(int position) {
		synchronized (this) {
			ImageItem item = null;
			if (position>-1 && position<pending.size()) {
				item = (ImageItem)pending.remove(position);
			}
			return item;
		}
	}
    
    public void addItem(ImageItem item) {
    	synchronized (this) {
    		pending.add(item);
    		// Wakes the worker if it is waiting in processQueue; all waiters, since a replaced
    		// worker may still be waiting too.
    		this.notifyAll();
    	}
    }

    public void addListener(ImageItemListener l) {
    	synchronized (listeners) {
    		// Null and duplicate listeners are ignored.
    		if (l!=null && !listeners.contains(l))
    		listeners.add(l);
    	}
    }
    
    /**
     * Clearing workerId first makes the running loop exit after its current pass, and notifyAll
     * wakes it if it is waiting. With stopAll false, pending items are kept for a later start.
     */
    public void stopWorker(boolean stopAll) {
    	workerId = 0;
    	synchronized (this) {
    		if (stopAll) {
    			pending.clear();
    		}
			this.notifyAll();
		}
    	worker = null;
    }
    
    public void clear() {
    	stopWorker(true);
    	synchronized (listeners) {
    		listeners.clear();
    	}
    }
    
    public void removeListener(ImageItemListener l) {
    	synchronized (listeners) {
    		listeners.remove(l);
    	}
    }
    
    public void start() {
    	// Each call creates a new thread. workerId is set before start so the new loop sees itself
    	// as current, while any older loop exits at its next check.
    	worker = new QueueThread(this);
    	try {
    		workerId = worker.getId();
    		worker.start();
    	}
    	catch (Exception e) {
    	}
    }
    
	protected void processQueue() {
		ImageItem item;
		boolean result;
		do {
			// Always takes the head, so items run in the order they were added.
			item = takeItem(0);
			if (item!=null) {
				result = item.process();
				notifyListeners(item, result);
			}
			else {
	    		synchronized (this) {
	    			try {
		    			// The size is checked again under the lock, so an item added between
		    			// takeItem and this point is not missed by waiting.
		    			if (pending.size()==0) {
		    				this.wait();
		    			}
	    			}
	    			catch (InterruptedException e) {
						e.printStackTrace();
					}
	    		}
			}
		} while (workerId==Thread.currentThread().getId());
		if (workerId==Thread.currentThread().getId()) {
			workerId = 0;
		}
	}
}
