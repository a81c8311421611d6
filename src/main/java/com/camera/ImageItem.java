/*
 * Carries one captured image from raw bytes to a saved gallery entry. setFrameData or
 * setSourcePath sets the source JPG. process, called from the queue's worker thread, runs the
 * image engine with the rotation, mode and effect fields into a new temp file, then moves the
 * source to outputPath, which is built from the temp name and the originals folder. saveThumbnail
 * then stores a thumbnail record and registers the temp file with the media store. process must
 * run before saveThumbnail, since it sets tempPath, outputPath and the timestamp.
 */
package com.camera;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;

import com.rensabex.CaptureFormat;
import com.rensabex.EffectEngine;
import com.rensabex.ImageEngine;
import com.pritanor.ThumbnailDatabase;
import com.util.AppUtils;
import com.util.BitmapUtils;
import com.util.FileUtils;
import com.util.ImageSize;
import com.util.Logger;
import com.util.MediaFiles;
import com.util.SharedPrefsUtil;

import java.io.File;

public class ImageItem {
	
	public int sensorOrientation;
	public int engineMode;
	public int effectType;
	public int effectValue;
	
	public int effectParam1;
	public int effectParam2;
	
	public int effectId;
	public int rotation;
	public boolean success;
	
	private int height;
	private int width;
	private long timestamp;
	private boolean thumbSaved;
	private String sourcePath;
	private String outputPath;
	private String tempPath;
	private String title;
	private ImageEngine engine;
	
	/**
	 * Each item owns its own engine wrapper; getOrCreateHandle is called before each use and
	 * release right after it.
	 */
	ImageItem() {
		Logger.verbose("ImageItem", "create ImageItem");
		engine = new ImageEngine();
	}
	
	final boolean process() {
		boolean result = true;
		// Nothing is renamed or written when the size of the source cannot be read.
		ImageSize size = BitmapUtils.readFileSize(sourcePath);
		if (size==null) {
			return false;
		}
		width = size.width;
		height = size.height;
		tempPath = MediaFiles.nextImageName(MediaFiles.TYPE_JPG);
		outputPath = MediaFiles.rebasePath(MediaFiles.getOriginalDir(), tempPath);
		boolean processed = false;
		try {
			// Width and height are swapped for quarter turns so they describe the rotated image;
			// e.g. a 4000x3000 source with rotation 90 gives width 3000 and height 4000.
			if (rotation==90 || rotation==270) {
				int swap = width;
				width = height;
				height = swap;
			}
			engine.getOrCreateHandle();
			engine.setSecondaryParam(engineMode);
			engine.setPrimaryParam(rotation);
			int effect = engine.getEffect(effectId);
			// Effect parameters are applied only for effect 1041.
			if (effectId==1041) {
				EffectEngine.setParamPair(effect, effectParam1, effectParam2);
				EffectEngine.setParamFlag512(effect, effectType);
				EffectEngine.setParamFlag1024(effect, effectValue);
			}
			processed = engine.processFiles(sourcePath, tempPath)==0;
			engine.release();
		}
		catch (Exception e) {
			e.printStackTrace();
			engine.release();
		}
		catch (Error e) {
			e.printStackTrace();
			engine.release();
		}
		// if the engine failed, the unprocessed source is kept as the result image
		if (!processed) {
			FileUtils.renameFile(sourcePath, tempPath);
			// effectId is set to 0 so the thumbnail record stores 0 for an unprocessed image.
			effectId = 0;
		}
		else {
			FileUtils.renameFile(sourcePath, outputPath);
		}
		// The source file has been renamed away, so its path is dropped.
		sourcePath = null;
		if (result) {
			// The timestamp taken here is the one saveThumbnail stores with the record.
			ImageQueue.setExifOrientation(tempPath, 0);
			timestamp = System.currentTimeMillis();
		}
		return result;
	}
	
	public String getOutputPath() {
		return outputPath;
	}
	
	public boolean setSourcePath(String path) {
		sourcePath = path;
		return sourcePath!=null;
	}
	
	/**
	 * Raw formats are encoded by the engine into a new JPG; JPEG is saved as is and optionally
	 * processed in place. engineMode is reset to NONE afterwards. Unknown formats return false.
	 */
	public boolean setFrameData(byte[] data, int frameFormat, int w, int h) {
		boolean result = true;
		
		switch (frameFormat) {
		case ImageFormat.NV21:
		case 18:
		case ImageFormat.YV12:
		case 842094176:
		case 842094177:
		case 842094178:
			int dwFormat = ImageQueue.mapPixelFormat(frameFormat);
			sourcePath = MediaFiles.newTimestampName(MediaFiles.getOriginalDir(), MediaFiles.TYPE_JPG);
			engine.getOrCreateHandle();
			engine.setSecondaryParam(engineMode);
			result = engine.processBytes(data, w, h, dwFormat, sourcePath)==0;
			engine.release();
			engineMode = CaptureFormat.NONE;
			break;
		case ImageFormat.JPEG:
			sourcePath = MediaFiles.newTimestampName(MediaFiles.getOriginalDir(), MediaFiles.TYPE_JPG);
			result = ImageQueue.saveBytesToFile(data, sourcePath);
			
			if (engineMode!=CaptureFormat.NONE) {
				engine.getOrCreateHandle();
				engine.setSecondaryParam(engineMode);
				// Processed in place: the same file is both input and output.
				result = engine.processFiles(sourcePath, sourcePath)==0;
				engine.release();
				engineMode = CaptureFormat.NONE;
			}
			break;
		default :
			result = false;
			break;
		}
		return result;
	}
	
	public String getTempPath() {
		return tempPath;
	}

	public boolean saveThumbnail() {
		// Once a record is stored, later calls return true without inserting again.
		if (thumbSaved) return thumbSaved;
		try {
			if (FileUtils.fileExists(tempPath)) {
				String name = tempPath.substring(tempPath.lastIndexOf(File.separator)+1);
				Bitmap bitmap = BitmapUtils.decodeFileCenterCrop(tempPath, 80, 80, Bitmap.Config.ARGB_8888);
				ThumbnailDatabase database = AppUtils.createThumbnailDatabase();
				// The last value packs engineMode above rotation in one int: engineMode 2 with
				// rotation 90 gives 2*65536+90 = 131162.
				thumbSaved = database.insertRecord(name, timestamp, effectId, title, bitmap, engineMode << 16 | rotation);
				database.close();
				BitmapUtils.recycleBitmap(bitmap);
				// Any media-store row for the path is deleted before inserting, so the path is not
				// listed twice.
				ImageQueue.removeFromMediaStore(AppUtils.getContext(), tempPath);
				ImageQueue.insertImage(AppUtils.getContext(), tempPath);
				// The original moved by process is deleted unless the save_original preference is
				// set.
				if (!SharedPrefsUtil.getBoolean("save_original", false)) {
					FileUtils.deletePath(outputPath);
				}
			}
		}
		catch (Exception e) {
		}
		if (thumbSaved) {
			// The capture number is only saved once a record has been stored.
			MediaFiles.saveCaptureNumber();
		}
		return thumbSaved;
	}
	
	public void deleteFiles() {
		FileUtils.deletePath(sourcePath);
		FileUtils.deletePath(outputPath);
		FileUtils.deletePath(tempPath);
	}
}
