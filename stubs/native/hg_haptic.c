/*
 * Stand-in for the haptic device's JNI wrapper hg_haptic, which no registry here serves: the
 * native methods of com.hg.bulldozer.hapticlayer.HapticLayer, passed on to the device stand-in
 * ImmEmulatorJ.c. That library is loaded by Java on its own, so its functions are looked up in
 * libImmEmulatorJ.so beside this library when this one is loaded.
 */
#define _GNU_SOURCE
#include <dlfcn.h>
#include <jni.h>
#include <stdio.h>
#include <string.h>

static int (*immOpenDevice)(void);
static void (*immCloseDevice)(void);
static void (*immTerminate)(void);
static int (*immPlayEffect)(int, int);
static void (*immStop)(int);
static void (*immPause)(int);
static void (*immResume)(int);
static int (*immIsPlaying)(int);
static int (*immIsPaused)(int);

/* An address inside this library, for dladdr (JNI_OnLoad may resolve to the JVM's own). */
static void anchor(void) {}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
	Dl_info self;
	char path[4096];
	char *slash;
	void *lib;
	if (!dladdr((void *) &anchor, &self) || strlen(self.dli_fname) >= sizeof(path) - 32) {
		return JNI_ERR;
	}
	strcpy(path, self.dli_fname);
	slash = strrchr(path, '/');
	strcpy(slash ? slash + 1 : path, "libImmEmulatorJ.so");
	lib = dlopen(path, RTLD_NOW);
	if (lib == 0) {
		fprintf(stderr, "hg_haptic: %s\n", dlerror());
		return JNI_ERR;
	}
	*(void **) &immOpenDevice = dlsym(lib, "ImmOpenDevice");
	*(void **) &immCloseDevice = dlsym(lib, "ImmCloseDevice");
	*(void **) &immTerminate = dlsym(lib, "ImmTerminate");
	*(void **) &immPlayEffect = dlsym(lib, "ImmPlayEffect");
	*(void **) &immStop = dlsym(lib, "ImmStop");
	*(void **) &immPause = dlsym(lib, "ImmPause");
	*(void **) &immResume = dlsym(lib, "ImmResume");
	*(void **) &immIsPlaying = dlsym(lib, "ImmIsPlaying");
	*(void **) &immIsPaused = dlsym(lib, "ImmIsPaused");
	if (!immOpenDevice || !immCloseDevice || !immTerminate || !immPlayEffect || !immStop
			|| !immPause || !immResume || !immIsPlaying || !immIsPaused) {
		return JNI_ERR;
	}
	return JNI_VERSION_1_6;
}

JNIEXPORT jboolean JNICALL Java_com_hg_bulldozer_hapticlayer_HapticLayer_jniOpenDevice(JNIEnv *env, jobject self, jobject context) {
	return context != 0 && immOpenDevice() ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_hg_bulldozer_hapticlayer_HapticLayer_jniCloseDevice(JNIEnv *env, jobject self) {
	immCloseDevice();
}

/* A player's earlier effect (handle) is stopped before its new one starts. */
JNIEXPORT jint JNICALL Java_com_hg_bulldozer_hapticlayer_HapticLayer_jniPlayEffect(JNIEnv *env, jobject self, jint handle, jint priority, jint effectId) {
	immStop(handle);
	return immPlayEffect(effectId, priority);
}

JNIEXPORT void JNICALL Java_com_hg_bulldozer_hapticlayer_HapticLayer_jniStop(JNIEnv *env, jobject self, jint handle) {
	immStop(handle);
}

JNIEXPORT void JNICALL Java_com_hg_bulldozer_hapticlayer_HapticLayer_jniPause(JNIEnv *env, jobject self, jint handle) {
	immPause(handle);
}

JNIEXPORT void JNICALL Java_com_hg_bulldozer_hapticlayer_HapticLayer_jniResume(JNIEnv *env, jobject self, jint handle) {
	immResume(handle);
}

JNIEXPORT jboolean JNICALL Java_com_hg_bulldozer_hapticlayer_HapticLayer_jniIsPlaying(JNIEnv *env, jobject self, jint handle) {
	return immIsPlaying(handle) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_hg_bulldozer_hapticlayer_HapticLayer_jniIsPaused(JNIEnv *env, jobject self, jint handle) {
	return immIsPaused(handle) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_hg_bulldozer_hapticlayer_HapticLayer_jniTerminate(JNIEnv *env, jobject self) {
	immTerminate();
}
