/*
 * Every value type is a plain mutable object whose set methods copy fields one by one, and the
 * Make helpers return a fresh instance on each call. The hit tests read each rectangle through the
 * private min/max edge getters, so a rectangle with a negative width or height covers the same
 * area as its flipped form.
 */
package com.hg.android.CoreGraphics;

/**
 * Core Graphics geometry: mutable point, size and rectangle values and the
 * CG* helpers the engine and the game call.
 */
public class CGGeometry {

	public static class CGPoint {
		public float x;
		public float y;

		public CGPoint() {
		}

		public CGPoint(CGPoint p) {
			x = p.x;
			y = p.y;
		}

		public void set(float x_, float y_) {
			x = x_;
			y = y_;
		}

		public void set(CGPoint p) {
			x = p.x;
			y = p.y;
		}

		/** Scales this point in place. */
		public void mult(float f) {
			x *= f;
			y *= f;
		}

		@Override
		public String toString() {
			return "{" + x + ", " + y + "}";
		}
	}

	public static class CGSize {
		public float width;
		public float height;

		public CGSize() {
		}

		public void set(float w, float h) {
			width = w;
			height = h;
		}

		public void set(CGSize s) {
			width = s.width;
			height = s.height;
		}

		@Override
		public String toString() {
			return "{" + width + ", " + height + "}";
		}
	}

	public static class CGRect {
		/**
		 * Both parts are created with the rectangle, so set never meets null; it copies into these
		 * objects rather than sharing the argument's.
		 */
		public CGPoint origin = new CGPoint();
		public CGSize size = new CGSize();

		public CGRect() {
		}

		public void set(float x, float y, float w, float h) {
			origin.set(x, y);
			size.set(w, h);
		}

		public void set(CGRect r) {
			origin.set(r.origin);
			size.set(r.size);
		}

		@Override
		public String toString() {
			return "{" + origin + ", " + size + "}";
		}
	}

	/** Shared instance: never write into it. */
	public static final CGPoint CGPointZero = new CGPoint();

	public static CGPoint CGPointMake(float x, float y) {
		CGPoint p = new CGPoint();
		p.set(x, y);
		return p;
	}

	public static CGSize CGSizeMake(float w, float h) {
		CGSize s = new CGSize();
		s.set(w, h);
		return s;
	}

	public static CGRect CGRectMake(float x, float y, float w, float h) {
		CGRect r = new CGRect();
		r.set(x, y, w, h);
		return r;
	}

	public static CGRect CGRectMake(CGPoint origin, CGSize size) {
		// Only the numbers are copied, so later changes to origin or size leave the new rectangle
		// alone.
		return CGRectMake(origin.x, origin.y, size.width, size.height);
	}

	/** A rectangle that was never given an area (all zero) is treated as no rectangle. */
	public static boolean CGRectIsNull(CGRect r) {
		return r == null || (r.origin.x == 0 && r.origin.y == 0 && r.size.width == 0 && r.size.height == 0);
	}

	private static float CGRectGetMinX(CGRect r) {
		// With origin.x 10 and width -4 the edges come out as 6 and 10, the same as origin.x 6 and
		// width 4.
		return Math.min(r.origin.x, r.origin.x + r.size.width);
	}

	private static float CGRectGetMaxX(CGRect r) {
		return Math.max(r.origin.x, r.origin.x + r.size.width);
	}

	private static float CGRectGetMinY(CGRect r) {
		return Math.min(r.origin.y, r.origin.y + r.size.height);
	}

	private static float CGRectGetMaxY(CGRect r) {
		return Math.max(r.origin.y, r.origin.y + r.size.height);
	}

	/** Left and bottom edges are inside, right and top edges are not. */
	public static boolean CGRectContainsPoint(CGRect r, CGPoint p) {
		// Because the test is half-open, the rectangle (0, 0, 10, 10) contains (0, 0) but not (10,
		// 5).
		return p.x >= CGRectGetMinX(r) && p.x < CGRectGetMaxX(r)
			&& p.y >= CGRectGetMinY(r) && p.y < CGRectGetMaxY(r);
	}

	public static boolean CGRectIntersectsRect(CGRect a, CGRect b) {
		// The comparisons are strict, so rectangles that only touch do not intersect, for example
		// x 0..10 and x 10..20.
		return CGRectGetMinX(a) < CGRectGetMaxX(b) && CGRectGetMinX(b) < CGRectGetMaxX(a)
			&& CGRectGetMinY(a) < CGRectGetMaxY(b) && CGRectGetMinY(b) < CGRectGetMaxY(a);
	}
}
