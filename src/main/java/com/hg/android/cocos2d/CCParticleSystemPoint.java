/*
 * Renders each living particle as one textured point sprite. Direct float buffers sized for the
 * whole pool in initWithTotalParticles hold two position floats, four colour floats and one size
 * float per particle. draw refills them from particleDrawPosition and the particle state, points
 * GL at them, draws GL_POINTS and restores the GL state it changed.
 */
package com.hg.android.cocos2d;

import android.opengl.GLES10;
import android.opengl.GLES11;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Particle system drawn as one textured point sprite per particle (OES point sprites and point
 * size arrays).
 */
public class CCParticleSystemPoint extends CCParticleSystem {
	protected FloatBuffer vertices;
	protected FloatBuffer colors;
	protected FloatBuffer sizes;
	private final CGPoint drawPos = new CGPoint();

	/**
	 * Direct, native-order memory, as GL array pointers need; 4 bytes per float.
	 */
	private static FloatBuffer floatBuffer(int n) {
		return ByteBuffer.allocateDirect(n * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	@Override
	public void initWithTotalParticles(int numberOfParticles) {
		super.initWithTotalParticles(numberOfParticles);
		vertices = floatBuffer(numberOfParticles * 2);
		colors = floatBuffer(numberOfParticles * 4);
		sizes = floatBuffer(numberOfParticles);
	}

	@Override
	public void draw() {
		// Nothing to draw without particles, and no texture to bind.
		if (particleCount == 0 || texture == null)
			return;

		// Converts points to pixels: with factor 2, a 16-point particle is drawn 32 pixels wide.
		float scale = CCMacros.CC_CONTENT_SCALE_FACTOR();
		vertices.clear();
		colors.clear();
		sizes.clear();
		for (int i = 0; i < particleCount; i++) {
			tCCParticle p = particles[i];
			particleDrawPosition(p, drawPos);
			vertices.put(drawPos.x * scale).put(drawPos.y * scale);
			colors.put(p.color.r).put(p.color.g).put(p.color.b).put(p.color.a);
			sizes.put(p.size * scale);
		}
		// Rewound so GL reads each buffer from its first element.
		vertices.position(0);
		colors.position(0);
		sizes.position(0);

		// default GL state: GL_TEXTURE_2D, vertex, color and texcoord arrays enabled
		GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, texture.name());
		GLES10.glEnable(GLES11.GL_POINT_SPRITE_OES);
		// Coordinate replacement has GL generate texture coordinates across each point, which is
		// why the texcoord array is switched off.
		GLES11.glTexEnvi(GLES11.GL_POINT_SPRITE_OES, GLES11.GL_COORD_REPLACE_OES, GLES10.GL_TRUE);
		GLES10.glDisableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
		GLES10.glEnableClientState(GLES11.GL_POINT_SIZE_ARRAY_OES);

		GLES10.glVertexPointer(2, GLES10.GL_FLOAT, 0, vertices);
		GLES10.glColorPointer(4, GLES10.GL_FLOAT, 0, colors);
		GLES11.glPointSizePointerOES(GLES10.GL_FLOAT, 0, sizes);

		// The blend is set only when it differs from the default, and restored after drawing.
		boolean newBlend = blendFunc[0] != GLES10.GL_ONE || blendFunc[1] != GLES10.GL_ONE_MINUS_SRC_ALPHA;
		if (newBlend)
			GLES10.glBlendFunc(blendFunc[0], blendFunc[1]);

		GLES10.glDrawArrays(GLES10.GL_POINTS, 0, particleCount);

		if (newBlend)
			GLES10.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ONE_MINUS_SRC_ALPHA);
		GLES10.glDisableClientState(GLES11.GL_POINT_SIZE_ARRAY_OES);
		GLES10.glDisable(GLES11.GL_POINT_SPRITE_OES);
		GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
	}
}
