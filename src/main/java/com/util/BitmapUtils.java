/*
 * Decodes, sizes and shapes Android bitmaps from files, streams and byte arrays. The scaled
 * decoders first read only the image bounds and derive an inSampleSize, so the decode is already
 * near the target size. They then crop or scale the result and recycle the intermediate bitmap.
 * Cropping keeps the centred region with the target's aspect ratio, fitting scales the image to
 * lie inside the target, and filling scales it to cover the target. The low-level decoders, rotate
 * and the two scaling methods catch OutOfMemoryError and other exceptions, print them and return
 * null.
 */
package com.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

	/**
	 * A null input comes back as null, and a failed rotation also returns null; the source bitmap
	 * is not recycled here.
	 */
	public static Bitmap rotate(Bitmap bitmap, float degrees) {
		if (bitmap != null) {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			Matrix matrix = new Matrix();
			matrix.setRotate(degrees);
			try {
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return bitmap;
	}

	/**
	 * Output is a new ARGB_8888 bitmap of the source's size, and the source is only read.
	 */
	public static Bitmap roundCorners(Bitmap bitmap, float rx, float ry) {
		if (null != bitmap) {
			Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
					Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			final int color = 0xff424242;
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			final RectF rectF = new RectF(rect);
			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);
			// The rounded rectangle acts as a mask. Under SRC_IN its colour is replaced by the
			// bitmap, so only its full alpha matters, and pixels outside it stay transparent from
			// the drawARGB clear.
			canvas.drawRoundRect(rectF, rx, ry, paint);

			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paint);
			return output;
		} else
			return null;
	}
	
	/**
	 * Takes the centred region whose aspect ratio matches the target, then scales it to exactly
	 * the target size through the matrix. A null input or a non-positive target returns null.
	 */
	public static Bitmap centerCrop(Bitmap bitmap, int dstWidth, int dstHeight) {
		if(null == bitmap || dstHeight <= 0 || dstWidth <= 0) {
			return null;
		}
	
		int width = bitmap.getWidth(), height = bitmap.getHeight(), newWidth, newHeight;
		float scalex = 1.0f, scaley = 1.0f;
		// Aspect ratios are compared by cross-multiplying. Example: 400x300 into 100x100 gives
		// 40000 > 30000, so the source is relatively wider. The crop is then 300x300 with cropx 50
		// and cropy 0, and both scales are 100/300.
		if (width * dstHeight > dstWidth * height) {
			newWidth = height * dstWidth / dstHeight;
			newHeight = height;
		} else {
			newHeight = width * dstHeight / dstWidth;
			newWidth = width;
		}
		
		scalex = dstWidth * 1.0f / newWidth;
		scaley = dstHeight * 1.0f / newHeight;
		
		int cropx = (width - newWidth)/2;
		int cropy = (height - newHeight)/2;
		Matrix matrix = new Matrix();
		matrix.setScale(scalex, scaley);
		return Bitmap.createBitmap(bitmap, cropx, cropy, newWidth, newHeight, matrix, true);
	}
	
	/**
	 * Uses the same centred crop as centerCrop but draws it straight into a dstWidth by dstHeight
	 * ARGB_8888 bitmap with rounded corners. No intermediate scaled bitmap is created.
	 */
	public static Bitmap roundedCropTo(Bitmap bitmap, int dstWidth, int dstHeight, Config config) {
		Bitmap output = null;
		// As in centerCrop, non-positive targets return null.
		if (null == bitmap || dstHeight <= 0 || dstWidth <= 0) {
			return null;
		}
		
		int width = bitmap.getWidth(), height = bitmap.getHeight(), newWidth, newHeight;
		if (width * dstHeight > dstWidth * height) {
			newWidth = height * dstWidth / dstHeight;
			newHeight = height;
		} else {
			newHeight = width * dstHeight / dstWidth;
			newWidth = width;
		}
		
		int cropx = (width - newWidth)/2;
		int cropy = (height - newHeight)/2;

		final Paint paint = new Paint();
		// src is the crop in source pixels, and drawBitmap scales it into dst.
		Rect src = new Rect(cropx, cropy, newWidth+cropx, newHeight+cropy);
		Rect dst = new Rect(0, 0, dstWidth, dstHeight);
		final RectF rectF = new RectF(dst);
		output = Bitmap.createBitmap(dstWidth, dstHeight, Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		final int color = 0xff424242;
		paint.setColor(color);
		// Each corner radius is 0.382 times 0.25, about 9.55%, of its side. A 200x100 target gets
		// radii of 19.1 and 9.55.
		canvas.drawRoundRect(rectF, dstWidth*0.382f*0.25f, dstHeight*0.382f * 0.25F, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}
	
	/**
	 * Decodes the stream with a sample size taken from its bounds, then crops it and rounds its
	 * corners to width by height. Returns null if the bounds cannot be read, the stream cannot
	 * rewind, or decoding fails.
	 */
	public static Bitmap decodeStreamScaled(InputStream inputStream, int width,
			int height) {
		Bitmap output = null;
		// The bounds and the image are both read from the stream, so it is buffered and rewound
		// between the two.
		inputStream = new BufferedInputStream(inputStream);
		// A mark limit of Integer.MAX_VALUE lets reset succeed however many bytes the bounds pass
		// read.
		inputStream.mark(Integer.MAX_VALUE);
		Options options = createStreamOptions(inputStream, width, height);
		if (options == null) {
			return null;
		}

		options.inPreferredConfig = Config.ARGB_8888;
		try {
			inputStream.reset();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		Bitmap decoded = decodeStream(inputStream, options);
		if (decoded != null) {
			try {
				// An OutOfMemoryError here leaves output null, but the decoded bitmap is still
				// recycled below.
				output = roundedCropTo(decoded, width, height, Config.ARGB_8888);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			// roundedCropTo drew into a new bitmap, so the decoded one is not needed once it
			// returns.
			recycleBitmap(decoded);
		}
		return output;
	}

	/**
	 * A null stream returns null without decoding. With inJustDecodeBounds set, BitmapFactory
	 * returns null but fills outWidth and outHeight, which readStreamSize relies on.
	 */
	public static Bitmap decodeStream(InputStream inputStream, Options options) {
		Bitmap bitmap = null;
		if (inputStream != null) {
			try {
				bitmap = BitmapFactory.decodeStream(inputStream, null, options);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		return bitmap;
	}

	/**
	 * Follows the same pipeline as decodeStreamScaled, but each pass opens the file again, so
	 * nothing has to be rewound.
	 */
	public static Bitmap decodeFileScaled(String filePath, int width, int height) {
		Bitmap output = null;
		Options options = createFileOptions(filePath, width, height);
		if (options == null) {
			return null;
		}

		options.inPreferredConfig = Config.ARGB_8888;
		Bitmap decoded = decodeFileWithOptions(filePath, options);
		if (decoded != null) {
			try {
				output = roundedCropTo(decoded, width, height, Config.ARGB_8888);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			recycleBitmap(decoded);
		}
		return output;
	}
	
	public static Bitmap decodeFileCenterCrop(String filePath, int width, int height, Config config) {
		return decodeFileWithMode(filePath, width, height, config, 0);
	}

	/**
	 * Decodes the image and resizes it by mode:
	 * 0 centercrop ;
	 * 1 centerfit
	 * 2 centerfill
	 */
	private static Bitmap decodeFileWithMode(String filePath, int width, int height, Config config, int mode) {
		Bitmap bitmap = null;
		Options options = createFileOptions(filePath, width, height);
		if (null != options) {
			options.inPreferredConfig = config;
			Bitmap decoded = decodeFileWithOptions(filePath, options);
			if (decoded != null) {
				// Mode values outside 0 to 2 return null, though the decoded bitmap is still
				// recycled, unless it is itself the result, as when it already has the size.
				if (mode == 1) {
					bitmap = scaleToFit(decoded, width, height);
				}
				else if (mode == 2) {
					bitmap = scaleToFill(decoded, width, height);
				}
				else if (mode == 0) {
					bitmap = centerCrop(decoded, width, height);				
				}
				if (bitmap != decoded) {
					decoded.recycle();
				}
			}
		}
		return bitmap;
	}

	/**
	 * Decodes the whole image, downsampled so that about maxPixels pixels or fewer remain. Returns
	 * null if the bounds cannot be read.
	 */
	public static Bitmap decodeFileWithMaxPixels(String filePath, long maxPixels, Config config) {		
		Options options = createSampledOptions(filePath, maxPixels);
		if (null == options) {
			return null;
		}
		
		options.inPreferredConfig = config;
		return decodeFileWithOptions(filePath, options);
	}

	/**
	 * A missing file returns null; otherwise the file is decoded at full size with inPurgeable
	 * set.
	 */
	public static Bitmap decodeFile(String filePath, Config config) {
		Bitmap bmp = null;
		if(FileUtils.fileExists(filePath)) {
			final Options options = new Options();
			options.inPurgeable = true;
			options.inPreferredConfig = config;
			bmp = decodeFileWithOptions(filePath, options);
		}
		return bmp;
	}

	/**
	 * Missing files return null without calling BitmapFactory. readFileSize calls this with
	 * inJustDecodeBounds, where the return value is null and only the out fields of the options
	 * carry the result.
	 */
	public static Bitmap decodeFileWithOptions(String filePath, Options options) {
		Bitmap bitmap = null;
		if (FileUtils.fileExists(filePath)) {
			try {
				bitmap = BitmapFactory.decodeFile(filePath, options);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		return bitmap;
	}

	/**
	 * Byte-array form of decodeStreamScaled; each pass reads the array from offset 0, so no
	 * rewinding is needed.
	 */
	public static Bitmap decodeBytesScaled(byte[] data, int width, int height) {
		Bitmap output = null;
		Options options = createBytesOptions(data, width, height);
		if (options == null) {
			return null;
		}

		options.inPreferredConfig = Config.ARGB_8888;
		Bitmap decoded = decodeBytes(data, options);
		if (decoded != null) {
			try {
				output = roundedCropTo(decoded, width, height, Config.ARGB_8888);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			recycleBitmap(decoded);
		}
		return output;
	}

	public static Bitmap decodeBytes(byte[] data, Options options) {
		Bitmap bitmap = null;
		if (data != null) {
			try {
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		return bitmap;
	}

	/**
	 * Builds options whose inSampleSize shrinks each side by the square root of the pixel ratio,
	 * rounded up. An image already within maxPixels keeps the default sample size.
	 */
	private final static Options createSampledOptions(String filePath,
			long maxPixels) {
		Options options = null;
		ImageSize imageSize = readFileSize(filePath);
		if (null == imageSize) {
			return null;
		}

		long pixels = imageSize.width * imageSize.height;
		options = new Options();
		options.inPurgeable = true;
		if (pixels > maxPixels) {
			double rate = Math.sqrt(pixels / (double) maxPixels);
			// Adding 0.9999 and then truncating rounds up unless the root is within 0.0001 of an
			// integer. Example: 4000x3000 is 12,000,000 pixels; with maxPixels 2,000,000 the root
			// of 6 is about 2.449, which gives 3. With maxPixels 3,000,000 the root is exactly 2
			// and stays 2.
			options.inSampleSize = (int) (rate + 0.9999f);
		}

		return options;
	}

	/**
	 * Reads only the bounds, which consumes stream bytes, so a caller that decodes afterwards must
	 * rewind first, as decodeStreamScaled does. Returns null when either side is not positive.
	 */
	public static ImageSize readStreamSize(InputStream inputStream) {
		if (inputStream != null) {
			Options options = new Options();
			options.inJustDecodeBounds = true;
			decodeStream(inputStream, options);
			if (options.outWidth > 0 && options.outHeight > 0) {
				return new ImageSize(options.outWidth, options.outHeight);
			}
		}
		return null;
	}

	/**
	 * Bounds-only decode of the array; a null array or unreadable bounds give null.
	 */
	public static ImageSize readBytesSize(byte[] data) {
		if (data != null) {
			Options options = new Options();
			options.inJustDecodeBounds = true;
			decodeBytes(data, options);
			if (options.outWidth > 0 && options.outHeight > 0) {
				return new ImageSize(options.outWidth, options.outHeight);
			}
		}
		return null;
	}

	/**
	 * Skips null and already recycled bitmaps, so it can be called more than once on the same
	 * bitmap.
	 */
	public static void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * Returns true only when a bounds-only decode of the file yields a positive width and height.
	 */
	public static boolean isValidImage(String imagePath) {
		ImageSize imageSize = readFileSize(imagePath);
		if(imageSize == null || imageSize.width <= 0 || imageSize.height <= 0){
			return false;
		}else {
			return true;
		}
	}

	/**
	 * Uses the same 9.55% radii as roundedCropTo, so a 400x200 bitmap gets rx 38.2 and ry 19.1.
	 */
	public static Bitmap roundCornersAuto(Bitmap bitmap) {
		if (null != bitmap) {
			float rx = (bitmap.getWidth() * 0.382f) * 0.25f;
			float ry = (bitmap.getHeight() * 0.382f) * 0.25f;
			return roundCorners(bitmap, rx, ry);
		} else {
			return null;
		}
	}

	/**
	 * Keeps the aspect ratio so the result fits inside the target, with one side equal to the
	 * target's. Example: 400x300 into 200x200 gives 80000, not below 60000, so height becomes
	 * 300*200/400 = 150 and the result is 200x150.
	 */
	public static Bitmap scaleToFit(Bitmap bitmap, int dstWidth, int dstHeight) {
		Bitmap output = null;
		if(null == bitmap || dstHeight <= 0 || dstWidth <= 0) {
			return null;
		}

		int width = bitmap.getWidth(), height = bitmap.getHeight(), newWidth, newHeight;
		if (width * dstHeight < dstWidth * height) {
			newWidth = width * dstHeight / height;
			newHeight = dstHeight;
		} else {
			newHeight = height * dstWidth / width;
			newWidth = dstWidth;
		}
		try {
			output = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return output;
	}

	/**
	 * decode image and scale it by mode 'centerfit' to fit within the given size
	 * @param filePath the file path of image
	 * @param width the maximum width of the result
	 * @param height the maximum height of the result
	 * @param config the decoding configuration used by decodeFile
	 * @return result image
	 */
	public static Bitmap decodeFileFit(String filePath, int width, int height, Bitmap.Config config ) {
		return decodeFileWithMode(filePath, width, height, config, 1);
	}

	/**
	 * Chooses inSampleSize from the smaller of the two source-to-target ratios, so the decoded
	 * image still covers the target before cropping. The cross-multiplied test picks the width
	 * ratio when the source is relatively narrower. Example: 4000x3000 into 400x400 gives
	 * 1,600,000, not below 1,200,000, so the sample size is 3000/400 = 7. A zero target side
	 * leaves the default sample size.
	 */
	private final static Options createStreamOptions(InputStream inputStream,
			int width, int height) {
		Options options = null;
		ImageSize imageSize = readStreamSize(inputStream);
		if (imageSize == null) {
			return null;
		}

		options = new Options();
		options.inPurgeable = true;
		if (width * height != 0) {
			if (imageSize.width * height < imageSize.height * width) {
				options.inSampleSize = imageSize.width / width;
			} else {
				options.inSampleSize = imageSize.height / height;
			}
		}

		return options;
	}

	/**
	 * Applies the sample-size rule of createStreamOptions, with the bounds read from the file.
	 */
	private final static Options createFileOptions(String filePath, int width, int height) {
		Options options = null;
		ImageSize imageSize = readFileSize(filePath);
		if (imageSize == null) {
			return null;
		}

		options = new Options();
		options.inPurgeable = true;
		if (width * height != 0) {
			if (imageSize.width * height < imageSize.height * width) {
				options.inSampleSize = imageSize.width / width;
			} else {
				options.inSampleSize = imageSize.height / height;
			}
		}

		return options;
	}

	/**
	 * Applies the sample-size rule of createStreamOptions, with the bounds read from the byte
	 * array.
	 */
	private final static Options createBytesOptions(byte[] data, int width,
			int height) {
		Options options = null;
		ImageSize imageSize = readBytesSize(data);
		if (imageSize == null) {
			return null;
		}

		options = new Options();
		options.inPurgeable = true;
		if (width * height != 0) {
			if (imageSize.width * height < imageSize.height * width) {
				options.inSampleSize = imageSize.width / width;
			} else {
				options.inSampleSize = imageSize.height / height;
			}
		}

		return options;
	}

	public static ImageSize readFileSize(String filePath) {
		Options options = new Options();
		options.inJustDecodeBounds = true;
		decodeFileWithOptions(filePath, options);
		if (options.outWidth > 0 && options.outHeight > 0) {
			return new ImageSize(options.outWidth, options.outHeight);
		}
		return null;
	}

	/**
	 * Keeps the aspect ratio so the result covers the target, with one side equal to it and the
	 * other at least as large; nothing is cropped. Example: 400x300 into 200x200 gives 80000 >
	 * 60000, so width becomes 400*200/300 = 266 and the result is 266x200.
	 */
	public static Bitmap scaleToFill(Bitmap bitmap, int dstWidth, int dstHeight) {
		Bitmap output = null;
		
		if(null == bitmap || dstHeight <= 0 || dstWidth <= 0) {
			return null;
		}
		
		int width = bitmap.getWidth(), height = bitmap.getHeight(), newWidth, newHeight;
		if (width * dstHeight > dstWidth * height) {
			newWidth = width * dstHeight / height;
			newHeight = dstHeight;
		} else {
			newHeight = height * dstWidth / width;
			newWidth = dstWidth;
		}

		try {
			output = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight,
					true);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return output;
	}

}
