/*
 * Stand-in for the haptic device's native library ImmEmulatorJ (the vibration device emulator),
 * which no registry here serves. It keeps a small table of effects: each plays for
 * EFFECT_DURATION_MS of device time (paused time does not count) unless stopped, and can be
 * paused and resumed by its handle. hg_haptic.c (the JNI wrapper HapticLayer calls) drives it.
 * Handles are positive and never reused; 0 and unknown handles name no effect.
 */
#include <string.h>
#include <time.h>

#define MAX_EFFECTS 16
#define EFFECT_DURATION_MS 250

typedef struct {
	int handle;      /* 0: free slot */
	int effectId;
	int priority;
	int paused;
	long long endsAt;   /* device time at which a playing effect ends */
	long long leftMs;   /* time left while paused */
} Effect;

static Effect effects[MAX_EFFECTS];
static int deviceOpen = 0;
static int nextHandle = 1;

static long long nowMs(void) {
	struct timespec t;
	clock_gettime(CLOCK_MONOTONIC, &t);
	return (long long) t.tv_sec * 1000 + t.tv_nsec / 1000000;
}

static Effect *find(int handle) {
	int i;
	if (handle <= 0) {
		return 0;
	}
	for (i = 0; i < MAX_EFFECTS; i++) {
		if (effects[i].handle == handle) {
			return &effects[i];
		}
	}
	return 0;
}

static int isRunning(const Effect *e) {
	return e != 0 && (e->paused || nowMs() < e->endsAt);
}

int ImmOpenDevice(void) {
	deviceOpen = 1;
	return 1;
}

/* Effects that are playing stop; paused ones wait for the device to open again. */
void ImmCloseDevice(void) {
	int i;
	for (i = 0; i < MAX_EFFECTS; i++) {
		if (!effects[i].paused) {
			effects[i].handle = 0;
		}
	}
	deviceOpen = 0;
}

void ImmTerminate(void) {
	memset(effects, 0, sizeof(effects));
	deviceOpen = 0;
}

/* Returns the new effect's handle, or 0 if the device is closed or every slot is busy. */
int ImmPlayEffect(int effectId, int priority) {
	int i;
	if (!deviceOpen) {
		return 0;
	}
	for (i = 0; i < MAX_EFFECTS; i++) {
		if (effects[i].handle == 0 || !isRunning(&effects[i])) {
			effects[i].handle = nextHandle++;
			effects[i].effectId = effectId;
			effects[i].priority = priority;
			effects[i].paused = 0;
			effects[i].endsAt = nowMs() + EFFECT_DURATION_MS;
			return effects[i].handle;
		}
	}
	return 0;
}

void ImmStop(int handle) {
	Effect *e = find(handle);
	if (e != 0) {
		e->handle = 0;
	}
}

void ImmPause(int handle) {
	Effect *e = find(handle);
	if (e != 0 && !e->paused && isRunning(e)) {
		e->leftMs = e->endsAt - nowMs();
		e->paused = 1;
	}
}

void ImmResume(int handle) {
	Effect *e = find(handle);
	if (deviceOpen && e != 0 && e->paused) {
		e->endsAt = nowMs() + e->leftMs;
		e->paused = 0;
	}
}

int ImmIsPlaying(int handle) {
	Effect *e = find(handle);
	return e != 0 && !e->paused && isRunning(e);
}

int ImmIsPaused(int handle) {
	Effect *e = find(handle);
	return e != 0 && e->paused;
}
