/*
 * Plain stand-in for the maker's native ImageEngine (not rebuilt). It applies no effect, rotation
 * or flip: a JPEG file passes through unchanged and a raw frame becomes a JPEG of that frame.
 */
#include <stdio.h>
#include <string.h>
#include "FrameJpeg.h"

JNIEXPORT jint JNICALL Java_com_rensabex_ImageEngine_nativeCreate(JNIEnv *env, jclass cls)
{
	return 1; /* the stand-in keeps no state, so one handle serves every item */
}

JNIEXPORT jint JNICALL Java_com_rensabex_ImageEngine_nativeRelease(JNIEnv *env, jclass cls, jint handle)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_rensabex_ImageEngine_nativeSet(JNIEnv *env, jclass cls, jint handle,
		jint type, jintArray values)
{
	return 0;
}

/* The effect number stands for its handle; 0 (no effect) stays 0. */
JNIEXPORT jint JNICALL Java_com_rensabex_ImageEngine_nativeGetEffect(JNIEnv *env, jclass cls, jint handle,
		jint effect)
{
	return effect;
}

/* Copies the input JPEG to the output file; 0 on success, also when both name the same file. */
JNIEXPORT jint JNICALL Java_com_rensabex_ImageEngine_nativeProcessSS(JNIEnv *env, jclass cls, jint handle,
		jstring input, jstring output)
{
	const char *in, *out;
	char buf[8192];
	size_t n;
	int result = -1;
	FILE *src, *dst;

	if (input == NULL || output == NULL)
		return -1;
	in = (*env)->GetStringUTFChars(env, input, NULL);
	out = (*env)->GetStringUTFChars(env, output, NULL);
	if (strcmp(in, out) == 0) {
		result = 0;
	} else if ((src = fopen(in, "rb")) != NULL) {
		if ((dst = fopen(out, "wb")) != NULL) {
			result = 0;
			while ((n = fread(buf, 1, sizeof(buf), src)) > 0)
				if (fwrite(buf, 1, n, dst) != n)
					result = -1;
			if (fclose(dst) != 0 || ferror(src))
				result = -1;
		}
		fclose(src);
	}
	(*env)->ReleaseStringUTFChars(env, input, in);
	(*env)->ReleaseStringUTFChars(env, output, out);
	return result;
}

/*
 * ImageItem.setFrameData hands over (width, height, pixel format) in the three int slots, through
 * ImageEngine.processBytes. Formats 4115 (NV21) and 4097 (YV12) are written as a JPEG; 0 on success.
 */
JNIEXPORT jint JNICALL Java_com_rensabex_ImageEngine_nativeProcessBS(JNIEnv *env, jclass cls, jint handle,
		jbyteArray data, jint width, jint height, jint format, jstring output)
{
	jbyte *yuv;
	int result;

	if (data == NULL || output == NULL || width <= 0 || height <= 0 || (format != 4115 && format != 4097)
			|| (*env)->GetArrayLength(env, data) < width * height * 3 / 2)
		return -1;
	yuv = (*env)->GetByteArrayElements(env, data, NULL);
	result = writeFrameJpeg(env, (unsigned char *) yuv, width, height, format == 4097, output);
	(*env)->ReleaseByteArrayElements(env, data, yuv, JNI_ABORT);
	return result;
}
