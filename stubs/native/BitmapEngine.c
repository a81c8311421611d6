/* Plain stand-in for the maker's native BitmapEngine (not rebuilt): the bitmap is left as it is. */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_rensabex_BitmapEngine_nativeCombineColor(JNIEnv *env, jclass cls,
		jobject bitmap, jint color)
{
	return 0;
}
