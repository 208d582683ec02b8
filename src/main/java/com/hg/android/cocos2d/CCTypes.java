/*
 * Plain mutable value types for cocos2d rendering data: 3D and 2D vertices, texture coordinates,
 * byte and float colors, grid sizes and four-corner quads that compose them. The interleaved
 * vertex type nests a ccVertex3F, a ccColor4B and a ccTex2F, and ccV3F_C4B_T2F_Quad holds four of
 * those, one per corner. Static helpers build colors and grid sizes, and they convert 0–255
 * integer channels to 0–1 floats.
 */
package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry;

public class CCTypes {
	// Difference between 1.0 and the next representable float value.
	public static final float	FLT_EPSILON	= 1.192092896e-07F;

	/**
	 * Each coordinate starts at 0 until assigned.
	 */
	public static class ccVertex3F
	{
	    public float   x;
	    public float   y;
	    public float   z;
	};
	
	public static class ccTex2F
	{
	    public float	u;
	    public float	v;

		public void set(float u_, float v_) {
			u = u_;
			v = v_;
		}
	};

	/** A 2d grid size. */
	public static class ccGridSize
	{
		public ccGridSize(int x, int y) {
			this.x = x;
			this.y = y;
		}
		
		/**
		 * Copies the two ints, so later changes to the source leave this instance unaffected.
		 */
		public ccGridSize(ccGridSize size) {
			this.x = size.x;
			this.y = size.y;
		}
		
	    public int		x;
	    public int		y;
	};

	/**
	 * Fields are package-private and start null or 0, because nothing here allocates pos or
	 * colors.
	 */
	public static class ccPointSprite
	{
	    CGGeometry.CGPoint						pos;
	    ccColor4F						colors;
	    float							size;
	};
	
	public static class ccQuad3
	{
	    public ccVertex3F		bl = new ccVertex3F();
	    public ccVertex3F		br = new ccVertex3F();
	    public ccVertex3F		tl = new ccVertex3F();
	    public ccVertex3F		tr = new ccVertex3F();
	    
	    /**
	     * Writes zeros into the existing four vertex objects rather than replacing them, so any
	     * reference to a corner vertex taken earlier now reads all zeros.
	     */
	    public void zero() {
	    	bl.x = 0;
	    	bl.y = 0;
	    	bl.z = 0;
	    	br.x = 0;
	    	br.y = 0;
	    	br.z = 0;
	    	tl.x = 0;
	    	tl.y = 0;
	    	tl.z = 0;
	    	tr.x = 0;
	    	tr.y = 0;
	    	tr.z = 0;
	    }
	};

	/**
	 * Corners start null, unlike ccQuad3, so each must be assigned before it is read.
	 */
	public static class ccQuad2
	{
	    public CGGeometry.CGPoint		tl;
	    public CGGeometry.CGPoint		bl;
	    public CGGeometry.CGPoint		tr;
	    public CGGeometry.CGPoint		br;
	};

	/**
	 * All three parts are allocated up front, so callers can write fields such as vertices.x
	 * directly without a null check.
	 */
	public static class ccV3F_C4B_T2F
	{
	    public ccVertex3F	vertices = new ccVertex3F();
	    public ccColor4B colors = new ccColor4B();
	    public ccTex2F texCoords = new ccTex2F();
	};

	public static class ccV3F_C4B_T2F_Quad
	{
	    /// top left
	    public ccV3F_C4B_T2F	tl = new ccV3F_C4B_T2F();
	    /// bottom left
	    public ccV3F_C4B_T2F	bl = new ccV3F_C4B_T2F();
	    /// top right
	    public ccV3F_C4B_T2F	tr = new ccV3F_C4B_T2F();
	    /// bottom right
	    public ccV3F_C4B_T2F	br = new ccV3F_C4B_T2F();

	};

	public static class ccV2F_C4F_T2F
	{
		// vertices (2F)
	    public CGGeometry.CGPoint vertices = new CGGeometry.CGPoint();

		// colors (4F)
	    public ccColor4F colors = new ccColor4F();

	    // tex coords (2F)
	    public ccTex2F	texCoords = new ccTex2F();
	};

	/**
	 * Corners start null, so each must be assigned before use.
	 */
	public static class ccV2F_C4F_T2F_Quad
	{
	    // bottom left
	    public ccV2F_C4F_T2F	bl;
	    // bottom right
	    public ccV2F_C4F_T2F	br;
	    // top left
	    public ccV2F_C4F_T2F	tl;
	    // top right
	    public ccV2F_C4F_T2F	tr;
	};

	/**
	 * Channels are plain ints with no clamping; the conversion helpers below assume 0–255.
	 */
	public static class ccColor4B
	{
		public ccColor4B() {}
		
		public ccColor4B(int r, int g, int b, int a) {
			this.r = r;
			this.g = g;
			this.b = b;
			this.a = a;
		}
		
		public ccColor4B(ccColor4B color) {
			this.r = color.r;
			this.g = color.g;
			this.b = color.b;
			this.a = color.a;
		}
		
	    public int r = 0;
	    public int g = 0;
	    public int b = 0;
	    public int a = 0;
	};

	public static class ccColor4F
	{
		public ccColor4F() {}
		
		public ccColor4F(float r, float g, float b, float a) {
			this.r = r;
			this.g = g;
			this.b = b;
			this.a = a;
		}
		
		public ccColor4F(ccColor4F color) {
			this.r = color.r;
			this.g = color.g;
			this.b = color.b;
			this.a = color.a;
		}
		
	    public float r = 0;
	    public float g = 0;
	    public float b = 0;
	    public float a = 0;
	};
	
	public static class ccColor3B
	{
		public ccColor3B() {}

		public ccColor3B(int r, int g, int b) {
			this.set(r, g, b);
		}
		
		public ccColor3B(ccColor3B color) {
			this.set(color);
		}
		
		public void set(int r, int g, int b) {
			this.r = r;
			this.g = g;
			this.b = b;
		}
		
		public void set(ccColor3B color) {
			this.r = color.r;
			this.g = color.g;
			this.b = color.b;
		}
		
	    public int r = 0;
	    public int g = 0;
	    public int b = 0;
	};

	/**
	 * Each preset is one shared instance with public fields, so a write to, say, ccWHITE.r is seen
	 * by every user of ccWHITE.
	 */
	public final static ccColor3B	ccWHITE = new ccColor3B(255,255,255);
	public final static ccColor3B	ccYELLOW = new ccColor3B(255,255,0);
	public final static ccColor3B	ccBLUE = new ccColor3B(0,0,255);
	public final static ccColor3B	ccGREEN = new ccColor3B(0,255,0);
	public final static ccColor3B	ccRED = new ccColor3B(255,0,0);
	public final static ccColor3B	ccMAGENTA = new ccColor3B(255,0,255);
	public final static ccColor3B	ccBLACK = new ccColor3B(0,0,0);
	public final static ccColor3B	ccORANGE = new ccColor3B(255,127,0);
	public final static ccColor3B	ccGRAY = new ccColor3B(166,166,166);

	//// ccc3 creates an object of ccColor3B.
	public static ccColor3B ccc3(int r, int g, int b)	{
		return new ccColor3B(r, g, b);
	}

	//// ccc4 creates an object of ccColor4B
	public static ccColor4B ccc4(int r, int g, int b, int o) {
		return new ccColor4B(r, g, b, o);
	}
	
	/**
	 * Divides each channel by 255 and fixes alpha at 1; ccORANGE (255,127,0) becomes (1.0, about
	 * 0.498, 0.0, 1.0).
	 */
	public static ccColor4F ccc4FFromccc3B(ccColor3B c) {
		return new ccColor4F(c.r / 255f, c.g / 255f, c.b / 255f, 1);
	}

	/**
	 * Same scaling applied to alpha too, so a=128 gives about 0.502; out-of-range ints such as 300
	 * pass through as 1.176.
	 */
	public static ccColor4F ccc4FFromccc4B(ccColor4B c) {
		return new ccColor4F(c.r / 255f, c.g / 255f, c.b / 255f, c.a / 255f);
	}
	
	/**
	 * Uses exact float equality on all four channels, so values computed by different arithmetic
	 * can compare unequal even when they differ only in the last bit.
	 */
	public static boolean ccc4FEqual(ccColor4F a, ccColor4F b) {
		return a.r == b.r && a.g == b.g && a.b == b.b && a.a == b.a;
	}

	//// ccg creates a ccGridSize
	public static ccGridSize ccg(int x, int y) {
		return new ccGridSize(x, y);
	}
}
