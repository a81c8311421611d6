/*
 * Plain stand-in for the maker's native live-preview RenderEngine (not rebuilt): every call
 * succeeds (0) and nothing is drawn; an effect number stands for its own handle.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_rensabex_RenderEngine_create(JNIEnv *env, jclass cls)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_rensabex_RenderEngine_release(JNIEnv *env, jclass cls)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_rensabex_RenderEngine_getEffect(JNIEnv *env, jclass cls, jint effect)
{
	return effect;
}

JNIEXPORT jint JNICALL Java_com_rensabex_RenderEngine_setParameter(JNIEnv *env, jclass cls, jint type,
		jintArray values)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_rensabex_RenderEngine_deliver(JNIEnv *env, jclass cls, jbyteArray frame,
		jintArray values)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_rensabex_RenderEngine_render(JNIEnv *env, jclass cls)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_rensabex_RenderEngine_resize(JNIEnv *env, jclass cls, jint width, jint height)
{
	return 0;
}
