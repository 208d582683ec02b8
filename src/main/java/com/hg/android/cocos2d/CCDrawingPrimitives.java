package com.hg.android.cocos2d;

import android.opengl.GLES10;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Immediate drawing of points and filled circles in the current colour. Coordinates are in
 * points; they are scaled to pixels here. Uses only the vertex array, so the default texture and
 * colour states are switched off while drawing and restored afterwards.
 */
public class CCDrawingPrimitives {

	private static FloatBuffer vertices(int count) {
		return ByteBuffer.allocateDirect(count * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	private static void draw(int mode, FloatBuffer v, int count) {
		v.position(0);
		GLES10.glDisable(GLES10.GL_TEXTURE_2D);
		GLES10.glDisableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
		GLES10.glDisableClientState(GLES10.GL_COLOR_ARRAY);

		GLES10.glVertexPointer(2, GLES10.GL_FLOAT, 0, v);
		GLES10.glDrawArrays(mode, 0, count);

		GLES10.glEnableClientState(GLES10.GL_COLOR_ARRAY);
		GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
		GLES10.glEnable(GLES10.GL_TEXTURE_2D);
	}

	public static void ccDrawPoint(CGPoint p) {
		ccDrawPoints(new CGPoint[] { p }, 1);
	}

	/** Draws the first n points. */
	public static void ccDrawPoints(CGPoint[] points, int n) {
		final float f = CCMacros.CC_CONTENT_SCALE_FACTOR();
		FloatBuffer v = vertices(n);
		for (int i = 0; i < n; i++) {
			v.put(points[i].x * f).put(points[i].y * f);
		}
		draw(GLES10.GL_POINTS, v, n);
	}

	/** A filled circle as a triangle fan of the given number of segments, starting at angle (radians). */
	public static void ccFillCircleDroid(CGPoint center, float radius, float angle, int segments) {
		final float f = CCMacros.CC_CONTENT_SCALE_FACTOR();
		final float step = (float) (2 * Math.PI / segments);
		FloatBuffer v = vertices(segments + 2);
		v.put(center.x * f).put(center.y * f);
		for (int i = 0; i <= segments; i++) {
			float a = angle + step * i;
			v.put((center.x + radius * (float) Math.cos(a)) * f).put((center.y + radius * (float) Math.sin(a)) * f);
		}
		draw(GLES10.GL_TRIANGLE_FAN, v, segments + 2);
	}
}
