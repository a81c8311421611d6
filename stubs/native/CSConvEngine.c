/*
 * Plain stand-in for the maker's native colour-space converter CSConvEngine (not rebuilt): 4097
 * (YV12) is repacked into 4115 (NV21); other layouts are copied as they are. Returns 0.
 */
#include <jni.h>
#include <string.h>

JNIEXPORT jint JNICALL Java_com_rensabex_CSConvEngine_convertBB(JNIEnv *env, jclass cls, jbyteArray src,
		jbyteArray dst, jint srcFmt, jint dstFmt, jint w, jint h)
{
	jsize n = (*env)->GetArrayLength(env, src), m = (*env)->GetArrayLength(env, dst);
	int i, y = w * h, c = y / 4;
	jbyte *s = (*env)->GetPrimitiveArrayCritical(env, src, NULL);
	jbyte *d = (*env)->GetPrimitiveArrayCritical(env, dst, NULL);

	if (srcFmt == 4097 && dstFmt == 4115 && n >= y + 2 * c && m >= y + 2 * c) {
		memcpy(d, s, y);
		for (i = 0; i < c; i++) {
			d[y + 2 * i] = s[y + i];
			d[y + 2 * i + 1] = s[y + c + i];
		}
	} else {
		memcpy(d, s, n < m ? n : m);
	}
	(*env)->ReleasePrimitiveArrayCritical(env, dst, d, 0);
	(*env)->ReleasePrimitiveArrayCritical(env, src, s, JNI_ABORT);
	return 0;
}
