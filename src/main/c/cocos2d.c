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

/*
 * CCTextureAtlas storage. Java holds int handles; each handle indexes a slot of this table that
 * owns a malloc'd block: quads (ccV3F_C4B_T2F_Quad: corners tl, bl, tr, br, each 3 floats of
 * position, 4 bytes of colour r g b a, 2 floats of texture coordinates) or indices (6 GLushort
 * per quad). Handle 0 is never given out. Drawing goes back through android.opengl.GLES10 with
 * direct buffers over the native memory.
 */
#include <stdlib.h>
#include <string.h>
#include <stdint.h>

typedef struct { float x, y, z; uint8_t r, g, b, a; float u, v; } ccVertex;
typedef struct { ccVertex tl, bl, tr, br; } ccQuad;

#define MAX_BLOCKS 65536
static void *blocks[MAX_BLOCKS];

static jint newBlock(void *p)
{
	jint h;
	if (p == NULL)
		return 0;
	for (h = 1; h < MAX_BLOCKS; h++) {
		if (blocks[h] == NULL) {
			blocks[h] = p;
			return h;
		}
	}
	free(p);
	return 0;
}

static void *block(jint h)
{
	return (h > 0 && h < MAX_BLOCKS) ? blocks[h] : NULL;
}

/* Reallocates the block behind h to bytes, zeroing the new tail; the handle stays the same. */
static jint resizeBlock(jint h, size_t oldBytes, size_t bytes)
{
	void *p = realloc(block(h), bytes ? bytes : 1);
	if (p == NULL)
		return h;
	if (bytes > oldBytes)
		memset((char *) p + oldBytes, 0, bytes - oldBytes);
	blocks[h] = p;
	return h;
}

JNIEXPORT jint JNICALL
Java_com_hg_android_cocos2d_CCTextureAtlas_createQuad(JNIEnv *env, jobject self, jint size)
{
	/* The capacity is kept in front of the quads so resizes know the old size. */
	size_t *p = calloc(1, sizeof(size_t) * 2 + sizeof(ccQuad) * (size_t) (size > 0 ? size : 0));
	if (p)
		p[0] = (size_t) (size > 0 ? size : 0);
	return newBlock(p);
}

static ccQuad *quadsOf(jint h, size_t *capacity)
{
	size_t *p = block(h);
	if (p == NULL)
		return NULL;
	if (capacity)
		*capacity = p[0];
	return (ccQuad *) (p + 2);
}

JNIEXPORT jint JNICALL
Java_com_hg_android_cocos2d_CCTextureAtlas_createIndices(JNIEnv *env, jobject self, jint size)
{
	size_t *p = calloc(1, sizeof(size_t) * 2 + sizeof(uint16_t) * 6 * (size_t) (size > 0 ? size : 0));
	if (p)
		p[0] = (size_t) (size > 0 ? size : 0);
	return newBlock(p);
}

/* Gives the block behind h back; its slot can be handed out again. */
JNIEXPORT void JNICALL
Java_com_hg_android_cocos2d_CCTextureAtlas_freeStorage(JNIEnv *env, jobject self, jint h)
{
	if (block(h) != NULL) {
		free(blocks[h]);
		blocks[h] = NULL;
	}
}

JNIEXPORT jint JNICALL
Java_com_hg_android_cocos2d_CCTextureAtlas_resizeCapacity(JNIEnv *env, jobject self, jint quads, jint newSize)
{
	size_t cap;
	if (quadsOf(quads, &cap) == NULL || newSize < 0)
		return quads;
	resizeBlock(quads, sizeof(size_t) * 2 + sizeof(ccQuad) * cap, sizeof(size_t) * 2 + sizeof(ccQuad) * (size_t) newSize);
	((size_t *) block(quads))[0] = (size_t) newSize;
	return quads;
}

JNIEXPORT jint JNICALL
Java_com_hg_android_cocos2d_CCTextureAtlas_resizeIndices(JNIEnv *env, jobject self, jint indices, jint newSize)
{
	size_t *p = block(indices);
	if (p == NULL || newSize < 0)
		return indices;
	resizeBlock(indices, sizeof(size_t) * 2 + sizeof(uint16_t) * 6 * p[0], sizeof(size_t) * 2 + sizeof(uint16_t) * 6 * (size_t) newSize);
	((size_t *) block(indices))[0] = (size_t) newSize;
	return indices;
}

JNIEXPORT void JNICALL
Java_com_hg_android_cocos2d_CCTextureAtlas_initIndices(JNIEnv *env, jobject self, jint indices, jint n)
{
	size_t *p = block(indices);
	uint16_t *idx;
	jint i;
	if (p == NULL)
		return;
	if ((size_t) n > p[0])
		n = (jint) p[0];
	idx = (uint16_t *) (p + 2);
	/* Two triangles per quad over tl, bl, tr, br: (tl, bl, tr) and (br, tr, bl). */
	for (i = 0; i < n; i++) {
		idx[i * 6 + 0] = (uint16_t) (i * 4 + 0);
		idx[i * 6 + 1] = (uint16_t) (i * 4 + 1);
		idx[i * 6 + 2] = (uint16_t) (i * 4 + 2);
		idx[i * 6 + 3] = (uint16_t) (i * 4 + 3);
		idx[i * 6 + 4] = (uint16_t) (i * 4 + 2);
		idx[i * 6 + 5] = (uint16_t) (i * 4 + 1);
	}
}

JNIEXPORT void JNICALL
Java_com_hg_android_cocos2d_CCTextureAtlas_moveQuad(JNIEnv *env, jobject self, jint quads, jint newIndex, jint oldIndex, jint amount)
{
	size_t cap;
	ccQuad *q = quadsOf(quads, &cap);
	if (q == NULL || amount <= 0 || newIndex < 0 || oldIndex < 0
			|| (size_t) newIndex + (size_t) amount > cap || (size_t) oldIndex + (size_t) amount > cap)
		return;
	memmove(q + newIndex, q + oldIndex, sizeof(ccQuad) * (size_t) amount);
}

static void setVertex(ccVertex *v, jfloat x, jfloat y, jfloat z, jfloat a, jfloat r, jfloat g, jfloat b, jfloat u, jfloat tv)
{
	v->x = x; v->y = y; v->z = z;
	v->r = (uint8_t) r; v->g = (uint8_t) g; v->b = (uint8_t) b; v->a = (uint8_t) a;
	v->u = u; v->v = tv;
}

JNIEXPORT void JNICALL
Java_com_hg_android_cocos2d_CCTextureAtlas_setQuadEx(JNIEnv *env, jobject self, jint quads, jint index,
		jfloat v0x, jfloat v0y, jfloat v0z, jfloat v0a, jfloat v0r, jfloat v0g, jfloat v0b, jfloat t0u, jfloat t0v,
		jfloat v1x, jfloat v1y, jfloat v1z, jfloat v1a, jfloat v1r, jfloat v1g, jfloat v1b, jfloat t1u, jfloat t1v,
		jfloat v2x, jfloat v2y, jfloat v2z, jfloat v2a, jfloat v2r, jfloat v2g, jfloat v2b, jfloat t2u, jfloat t2v,
		jfloat v3x, jfloat v3y, jfloat v3z, jfloat v3a, jfloat v3r, jfloat v3g, jfloat v3b, jfloat t3u, jfloat t3v)
{
	size_t cap;
	ccQuad *q = quadsOf(quads, &cap);
	if (q == NULL || index < 0 || (size_t) index >= cap)
		return;
	/* arguments arrive as tl, tr, bl, br */
	setVertex(&q[index].tl, v0x, v0y, v0z, v0a, v0r, v0g, v0b, t0u, t0v);
	setVertex(&q[index].tr, v1x, v1y, v1z, v1a, v1r, v1g, v1b, t1u, t1v);
	setVertex(&q[index].bl, v2x, v2y, v2z, v2a, v2r, v2g, v2b, t2u, t2v);
	setVertex(&q[index].br, v3x, v3y, v3z, v3a, v3r, v3g, v3b, t3u, t3v);
}

/* GL constants of GLES 1.0 */
#define CC_GL_TEXTURE_2D 0x0DE1
#define CC_GL_FLOAT 0x1406
#define CC_GL_UNSIGNED_BYTE 0x1401
#define CC_GL_UNSIGNED_SHORT 0x1403
#define CC_GL_TRIANGLES 0x0004

JNIEXPORT void JNICALL
Java_com_hg_android_cocos2d_CCTextureAtlas_drawNumberOfQuads(JNIEnv *env, jobject self, jint quads, jint indices, jint n, jint textureName)
{
	size_t cap, icap;
	ccQuad *q = quadsOf(quads, &cap);
	size_t *ip = block(indices);
	jclass gl;
	jmethodID bind, ptr3, drawElements;
	jobject vb, cb, tb, ib;
	char *base;
	if (q == NULL || ip == NULL || n <= 0)
		return;
	icap = ip[0];
	if ((size_t) n > cap) n = (jint) cap;
	if ((size_t) n > icap) n = (jint) icap;

	gl = (*env)->FindClass(env, "android/opengl/GLES10");
	if (gl == NULL)
		return;
	bind = (*env)->GetStaticMethodID(env, gl, "glBindTexture", "(II)V");
	drawElements = (*env)->GetStaticMethodID(env, gl, "glDrawElements", "(IIILjava/nio/Buffer;)V");
	if (bind == NULL || drawElements == NULL)
		return;

	base = (char *) q;
	vb = (*env)->NewDirectByteBuffer(env, base, (jlong) (sizeof(ccQuad) * (size_t) n));
	cb = (*env)->NewDirectByteBuffer(env, base + 12, (jlong) (sizeof(ccQuad) * (size_t) n - 12));
	tb = (*env)->NewDirectByteBuffer(env, base + 16, (jlong) (sizeof(ccQuad) * (size_t) n - 16));
	ib = (*env)->NewDirectByteBuffer(env, (void *) (ip + 2), (jlong) (sizeof(uint16_t) * 6 * (size_t) n));

	(*env)->CallStaticVoidMethod(env, gl, bind, CC_GL_TEXTURE_2D, textureName);
	ptr3 = (*env)->GetStaticMethodID(env, gl, "glVertexPointer", "(IIILjava/nio/Buffer;)V");
	if (ptr3) (*env)->CallStaticVoidMethod(env, gl, ptr3, 3, CC_GL_FLOAT, (jint) sizeof(ccVertex), vb);
	ptr3 = (*env)->GetStaticMethodID(env, gl, "glColorPointer", "(IIILjava/nio/Buffer;)V");
	if (ptr3) (*env)->CallStaticVoidMethod(env, gl, ptr3, 4, CC_GL_UNSIGNED_BYTE, (jint) sizeof(ccVertex), cb);
	ptr3 = (*env)->GetStaticMethodID(env, gl, "glTexCoordPointer", "(IIILjava/nio/Buffer;)V");
	if (ptr3) (*env)->CallStaticVoidMethod(env, gl, ptr3, 2, CC_GL_FLOAT, (jint) sizeof(ccVertex), tb);
	(*env)->CallStaticVoidMethod(env, gl, drawElements, CC_GL_TRIANGLES, n * 6, CC_GL_UNSIGNED_SHORT, ib);
}
