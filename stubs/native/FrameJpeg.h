/*
 * Part of the plain stand-ins for the maker's native engines (not rebuilt), shared by ImageEngine.c
 * and PanoramaEngine.c: writes a raw camera frame (NV21, or YV12) as a JPEG file through
 * android.graphics.Bitmap.compress. Returns 0 when the file was written, -1 otherwise.
 */
#include <jni.h>
#include <stdlib.h>

static int clamp255(int v)
{
	return v < 0 ? 0 : v > 255 ? 255 : v;
}

static int writeFrameJpeg(JNIEnv *env, const unsigned char *yuv, int w, int h, int yv12, jstring path)
{
	int x, y, n = w * h, ok = 0;
	jint *px = malloc(sizeof(jint) * n);
	jintArray pixels;
	jclass bitmapClass, configClass, formatClass, streamClass;
	jobject config, jpeg, bitmap, stream;

	if (px == NULL)
		return -1;
	for (y = 0; y < h; y++)
		for (x = 0; x < w; x++) {
			/* NV21: V,U pairs after the Y plane; YV12: a V plane, then a U plane */
			int c = yv12 ? n + (y / 2) * (w / 2) + x / 2 : n + (y / 2) * w + (x & ~1);
			int l = yuv[y * w + x], v = yuv[c] - 128, u = yuv[yv12 ? c + n / 4 : c + 1] - 128;
			px[y * w + x] = (jint) (0xff000000u | clamp255(l + 1402 * v / 1000) << 16
					| clamp255(l - (344 * u + 714 * v) / 1000) << 8 | clamp255(l + 1772 * u / 1000));
		}
	pixels = (*env)->NewIntArray(env, n);
	if (pixels != NULL)
		(*env)->SetIntArrayRegion(env, pixels, 0, n, px);
	free(px);
	if (pixels == NULL
			|| (bitmapClass = (*env)->FindClass(env, "android/graphics/Bitmap")) == NULL
			|| (configClass = (*env)->FindClass(env, "android/graphics/Bitmap$Config")) == NULL
			|| (formatClass = (*env)->FindClass(env, "android/graphics/Bitmap$CompressFormat")) == NULL
			|| (streamClass = (*env)->FindClass(env, "java/io/FileOutputStream")) == NULL) {
		(*env)->ExceptionClear(env);
		return -1;
	}
	config = (*env)->GetStaticObjectField(env, configClass, (*env)->GetStaticFieldID(env, configClass,
			"ARGB_8888", "Landroid/graphics/Bitmap$Config;"));
	jpeg = (*env)->GetStaticObjectField(env, formatClass, (*env)->GetStaticFieldID(env, formatClass,
			"JPEG", "Landroid/graphics/Bitmap$CompressFormat;"));
	bitmap = (*env)->CallStaticObjectMethod(env, bitmapClass, (*env)->GetStaticMethodID(env, bitmapClass,
			"createBitmap", "([IIILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;"),
			pixels, w, h, config);
	stream = (*env)->ExceptionCheck(env) ? NULL : (*env)->NewObject(env, streamClass,
			(*env)->GetMethodID(env, streamClass, "<init>", "(Ljava/lang/String;)V"), path);
	if (stream != NULL) {
		ok = (*env)->CallBooleanMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "compress",
				"(Landroid/graphics/Bitmap$CompressFormat;ILjava/io/OutputStream;)Z"), jpeg, 90, stream);
		if ((*env)->ExceptionCheck(env)) {
			(*env)->ExceptionClear(env);
			ok = 0;
		}
		(*env)->CallVoidMethod(env, stream, (*env)->GetMethodID(env, streamClass, "close", "()V"));
	}
	(*env)->ExceptionClear(env);
	return ok ? 0 : -1;
}
