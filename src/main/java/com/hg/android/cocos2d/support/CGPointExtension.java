package com.hg.android.cocos2d.support;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;

/** Point arithmetic helpers; every helper returns a new point and leaves its arguments alone. */
public class CGPointExtension {

	public static CGPoint ccp(float x, float y) {
		CGPoint p = new CGPoint();
		p.set(x, y);
		return p;
	}

	public static CGPoint ccpAdd(CGPoint a, CGPoint b) {
		return ccp(a.x + b.x, a.y + b.y);
	}

	public static CGPoint ccpSub(CGPoint a, CGPoint b) {
		return ccp(a.x - b.x, a.y - b.y);
	}

	public static CGPoint ccpMult(CGPoint a, float s) {
		return ccp(a.x * s, a.y * s);
	}

	/** Component-wise product. */
	public static CGPoint ccpCompMult(CGPoint a, CGPoint b) {
		return ccp(a.x * b.x, a.y * b.y);
	}

	/** a at alpha 0, b at alpha 1. */
	public static CGPoint ccpLerp(CGPoint a, CGPoint b, float alpha) {
		return ccp(a.x + (b.x - a.x) * alpha, a.y + (b.y - a.y) * alpha);
	}

	/** Rotates v around pivot by angle radians, counter-clockwise. */
	public static CGPoint ccpRotateByAngle(CGPoint v, CGPoint pivot, float angle) {
		float rx = v.x - pivot.x;
		float ry = v.y - pivot.y;
		float cosa = (float) Math.cos(angle);
		float sina = (float) Math.sin(angle);
		return ccp(rx * cosa - ry * sina + pivot.x, rx * sina + ry * cosa + pivot.y);
	}

	/**
	 * Intersects line A-B with line C-D. On success st[0] = s, st[1] = t, where the hit is
	 * A + s(B - A) = C + t(D - C). Parallel lines give false; incident lines give true.
	 */
	public static boolean ccpLineIntersect(CGPoint A, CGPoint B, CGPoint C, CGPoint D, float[] st) {
		final float BAx = B.x - A.x;
		final float BAy = B.y - A.y;
		final float DCx = D.x - C.x;
		final float DCy = D.y - C.y;
		final float ACx = A.x - C.x;
		final float ACy = A.y - C.y;

		final float denom = DCy * BAx - DCx * BAy;
		float s = DCx * ACy - DCy * ACx;
		float t = BAx * ACy - BAy * ACx;

		if (denom == 0) {
			st[0] = s;
			st[1] = t;
			return s == 0 || t == 0;
		}
		st[0] = s / denom;
		st[1] = t / denom;
		return true;
	}
}
