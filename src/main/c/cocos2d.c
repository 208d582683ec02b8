/*
 * The engine's native library "cocos2d", loaded by CCDirector.
 */
#include <jni.h>
#include <stdio.h>

/* The frame rate as the FPS label shows it: one decimal, e.g. "59.9". */
JNIEXPORT jstring JNICALL
Java_com_hg_android_cocos2d_CCDirector_getFrameRateString(JNIEnv *env, jobject self, jfloat frameRate)
{
	char buf[32];
	snprintf(buf, sizeof buf, "%.1f", (double) frameRate);
	return (*env)->NewStringUTF(env, buf);
}
