/* Plain stand-in for the maker's native EffectEngine (not rebuilt): parameters are accepted and unused. */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_rensabex_EffectEngine_nativeSetParam(JNIEnv *env, jclass cls, jint handle,
		jint type, jintArray values)
{
	return 0;
}
