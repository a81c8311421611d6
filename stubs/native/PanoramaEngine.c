/*
 * Plain stand-in for the maker's native PanoramaEngine (not rebuilt). It stitches nothing: it takes
 * the NV21 preview frames it is fed and writes the last one taken as the panorama JPEG. One
 * instance at a time, as the camera uses it.
 */
#include <string.h>
#include "FrameJpeg.h"

static unsigned char *frame;
static int width, height, taken, skip, skipped;

/* CameraCapture.startPanorama passes the preview width and height in the first two slots. */
JNIEXPORT jint JNICALL Java_com_rensabex_PanoramaEngine_create(JNIEnv *env, jclass cls, jint maxWidth,
		jint maxHeight, jint rotation, jint pixelFormat, jstring mergePath)
{
	unsigned char *buffer;

	if (maxWidth <= 0 || maxHeight <= 0
			|| (buffer = realloc(frame, maxWidth * maxHeight * 3 / 2)) == NULL)
		return 0;
	frame = buffer; /* kept after release, so a late frame never lands in freed memory */
	width = maxWidth;
	height = maxHeight;
	taken = skipped = 0;
	return 1;
}

/* 4097: frame taken; 0: frame skipped (setSkipFrame) or too short. */
JNIEXPORT jint JNICALL Java_com_rensabex_PanoramaEngine_preProcessB(JNIEnv *env, jclass cls, jint inst,
		jbyteArray yuv)
{
	int size = width * height * 3 / 2;

	if (skipped < skip) {
		skipped++;
		return 0;
	}
	if (yuv == NULL || (*env)->GetArrayLength(env, yuv) < size)
		return 0;
	(*env)->GetByteArrayRegion(env, yuv, 0, size, (jbyte *) frame);
	skipped = 0;
	taken++;
	return 4097;
}

/* 0 (no direction yet) until a frame is taken, then 3: the sweep goes on the way it started. */
JNIEXPORT jint JNICALL Java_com_rensabex_PanoramaEngine_getDirection(JNIEnv *env, jclass cls, jint inst)
{
	return taken > 0 ? 3 : 0;
}

JNIEXPORT jint JNICALL Java_com_rensabex_PanoramaEngine_setFlip(JNIEnv *env, jclass cls, jint inst, jint mode)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_rensabex_PanoramaEngine_setSkipFrame(JNIEnv *env, jclass cls, jint inst,
		jint frames)
{
	skip = frames;
	return 0;
}

/* Writes the last frame taken to the given JPEG file; 0 on success. */
JNIEXPORT jint JNICALL Java_com_rensabex_PanoramaEngine_wholeProcessS(JNIEnv *env, jclass cls, jint inst,
		jstring output)
{
	if (taken == 0 || output == NULL)
		return -1;
	return writeFrameJpeg(env, frame, width, height, 0, output);
}

JNIEXPORT jint JNICALL Java_com_rensabex_PanoramaEngine_release(JNIEnv *env, jclass cls, jint inst)
{
	taken = skip = skipped = 0;
	return 0;
}
