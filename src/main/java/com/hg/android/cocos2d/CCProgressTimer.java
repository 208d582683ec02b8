package com.hg.android.cocos2d;

import android.opengl.GLES10;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.support.CGPointExtension;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a sprite's texture partly revealed by percentage, as a radial sweep (triangle fan) or a
 * bar (triangle strip), from a mesh rebuilt by updateProgress.
 */
public class  CCProgressTimer  extends CCNode
{
	public static enum CCProgressTimerType {
		kCCProgressTimerTypeRadialCCW,
		kCCProgressTimerTypeRadialCW,
		kCCProgressTimerTypeHorizontalBarLR,
		kCCProgressTimerTypeHorizontalBarRL,
		kCCProgressTimerTypeVerticalBarBT,
		kCCProgressTimerTypeVerticalBarTB,
	};

	public CCProgressTimerType type()
	{
		return type_;
	}
	
	public float percentage()
	{
		return percentage_;
	}
	
	public CCSprite sprite()
	{
		return sprite_;
	}
	
	/**
	 * Creates a progress timer with the sprite file. The size of the ProgressTimer is the size of the sprite.
	 * @param filename the file name of the sprite
	 * @return the new CCProgressTimer
	 */
	public static CCProgressTimer progressWithFile(java.lang.Class<? extends CCProgressTimer> objClass, String filename)
	{
		// objClass is CCProgressTimer or a subclass, so the factory can return a subclass
		// instance.
		CCProgressTimer progressTimer = NSObject.alloc(objClass);
		progressTimer.initWithFile(filename);
		return progressTimer;
	}
	public void initWithFile(String filename)
	{
		initWithTexture(CCTextureCache.sharedTextureCache().addImage(filename));
	}

	/**
	 * Creates a progress timer with a texture2d object. The size of the ProgressTimer is the size of the texture2D
	 * @param texture a Texture2D object whose texture will be applied to the CCProgressTimer
	 * @return the new CCProgressTimer
	 */
	public static CCProgressTimer progressWithTexture(Class<? extends CCProgressTimer> objClass, CCTexture2D texture)
	{
		CCProgressTimer progressTimer = NSObject.alloc(objClass);
		progressTimer.initWithTexture(texture);
		return progressTimer;
	}
	public void initWithTexture(CCTexture2D texture)
	{
		super.init();
		// The sprite must be set before setContentSize, which reads its size.
		setSprite( CCSprite.spriteWithTexture( texture ) );
		percentage_ = 0.0f;
		vertexData_ = null;
		vertexDataCount_ = 0;
		setAnchorPoint(0.5f,0.5f);
		setContentSize(sprite_.contentSize());
		// type_ starts as null, so this call always assigns the type.
		setType(CCProgressTimerType.kCCProgressTimerTypeRadialCCW);
	}
	
	public void dealloc()
	{
		// Balances the retain taken in setSprite.
		sprite_.release();
		super.dealloc();
	}
	
	/**
	 * Change the percentage to change progress
	 */
	public void setPercentage(float percentage)
	{
		// Out-of-range values are clamped to 0..100. The mesh is rebuilt only when the passed
		// value differs from the stored one, so setPercentage(0) on a new timer builds nothing and
		// draw shows nothing.
		if (percentage_ != percentage) {
			if( percentage < 0 )
				percentage_ = 0;
			else if(percentage > 100)
				percentage_ = 100;
			else
				percentage_ = percentage;
			updateProgress();
		}
	}

	/**
	 * The image to show the progress percentage
	 */
	public void setSprite(CCSprite newSprite)
	{
		if ( sprite_ != newSprite) {
			// The old sprite is released and the new one retained. Dropping the vertex data forces
			// updateProgress to allocate and fill a fresh mesh.
			if(sprite_ != null) sprite_.release();
			sprite_ = newSprite;
			sprite_.retain();
			// Everytime we set a new sprite, we free the current vertex data
			if(vertexData_ != null) {
				vertexData_ = null;
				vertexDataCount_ = 0;
			}
		}
	}
	
	/**
	 * Change the progress type
	 */
	public void setType(CCProgressTimerType newType)
	{
		// Radial meshes have index+3 vertices and bars have 4. updateBar fills its fixed edge only
		// on allocation, so the mesh must be dropped when the type changes.
		if (newType != type_) {
			
			// release mesh
			if (vertexData_ != null) {
				vertexData_ = null;
				vertexDataCount_ = 0;
			}				
			
			type_ = newType;				
		}		
	}
	
	/**
	 * Converts a texture coordinate to a vertex position in pixels of the sprite's texture
	 */
	protected CGPoint vertexFromTexCoord(CGPoint texCoord)
	{
		CGPoint ret = new CGPoint();
		CGPoint tmp;

		if( sprite_.texture() != null ) {
			CCTexture2D texture = sprite_.texture();
			CGSize texSize = texture.contentSizeInPixels();
			// Scales by the texture's used fraction and flips y, so texture row 0 becomes the top.
			// Example: width 100, maxS 0.5, x 0.25 gives 50, and y 0 gives the full height.
			// Without a texture it returns the origin.
			tmp = CGPointExtension.ccp(texSize.width * texCoord.x / texture.maxS(), texSize.height * (1-( texCoord.y / texture.maxT())));
		} else
			tmp = CGGeometry.CGPointZero;

		ret.x = tmp.x;
		ret.y = tmp.y;

		return ret;
	}

	/**
	 * Called internally
	 */
	protected void updateColor()
	{
		CCTypes.ccColor4F sc = CCTypes.ccc4FFromccc3B( sprite_.color() );

		// With premultiplied alpha, RGB is scaled by opacity as well. Example: opacity 128 gives
		// op ≈ 0.502.
		if(sprite_.texture().hasPremultipliedAlpha()){
			float op = sprite_.opacity()/255.0f;
			sc.r *= op;
			sc.g *= op;
			sc.b *= op;
			sc.a = op;
		}else
			sc.a = sprite_.opacity()/255.0f;
		
		if (vertexData_ != null) {
			for(int i=0;i< vertexDataCount_; i++) {
				// Every vertex gets the same ccColor4F instance.
				vertexData_[i].colors = sc;
			}
		}
	}
	
	/**
	 * Update does the work of mapping the texture onto the triangles
	 */
	protected void updateProgress()
	{
		switch( type_) {
			case kCCProgressTimerTypeRadialCCW:
			case kCCProgressTimerTypeRadialCW:
				updateRadial();
				break;
			case kCCProgressTimerTypeHorizontalBarLR:
			case kCCProgressTimerTypeHorizontalBarRL:
			case kCCProgressTimerTypeVerticalBarBT:
			case kCCProgressTimerTypeVerticalBarTB:
				updateBar();
				break;
		}		
	}

	protected void updateRadial()
	{
		// Radial coordinates are in texture units scaled by tMax. midpoint is the anchor point
		// mapped into that range.
		CGPoint tMax = CGPointExtension.ccp(sprite_.texture().maxS(), sprite_.texture().maxT());
		CGPoint midpoint = CGPointExtension.ccpCompMult(anchorPoint(), tMax);
		
		// Grab the midpoint && angle
		float alpha = percentage_ / 100.f;
		
		// 6.2831855f is 2π. CW sweeps alpha of a turn and CCW sweeps 1-alpha. Example: CW at 25%
		// gives π/2.
		float angle = 6.2831855f * ( (type_ == CCProgressTimerType.kCCProgressTimerTypeRadialCW) ? alpha : 1.f - alpha);
		
		
		// We find the vector to do a hit detection based on the percentage
		// We know the first vector is the one @ 12 o'clock (top,mid) so we rotate 
		// from that by the progress angle around the midpoint pivot
		CGPoint topMid = CGPointExtension.ccp(midpoint.x, 0.f);
		CGPoint percentagePt = CGPointExtension.ccpRotateByAngle(topMid, midpoint, angle);
		
		
		int index = 0; 
		CGPoint hit = new CGPoint(CGGeometry.CGPointZero);	
		
		// At 0 the fan is centre, top-mid and hit only, which is a degenerate triangle.
		if (alpha == 0.f) {
			// More efficient since we don't always need to check intercept
			// The percentage is 0 so we start at 12 o'clock and end at 12 o'clock
			hit = topMid;
			index = 0;			
		} else if (alpha == 1.f) {
			// More efficient since we don't always need to check intercept
			// The percentage is 100 so we start at 12 o'clock and end at 12 o'clock
			hit = topMid;
			// At 100 every corner is included (4+3 = 7 vertices) and the hit closes back at
			// top-mid.
			index = kProgressTextureCoordsCount;			
		} else {
			// We run a for loop checking the edges of the texture to find the
			// intersection point
			// We loop through five points since the top is split in half

			float min_t = Float.MAX_VALUE;

			for (int i = 0; i <= kProgressTextureCoordsCount; ++i) {
				// pIndex is the previous corner, so each i tests the edge from corner i back to
				// corner i-1. Example: i=0 gives pIndex 3.
				final int pIndex = (i+(kProgressTextureCoordsCount-1))%kProgressTextureCoordsCount;

				CGPoint edgePtA = CGPointExtension.ccpCompMult(boundaryTexCoord(i%kProgressTextureCoordsCount), tMax);
				CGPoint edgePtB = CGPointExtension.ccpCompMult(boundaryTexCoord(pIndex), tMax);

				// Remember that the top edge is split in half for the 12 o'clock position
				// Let's deal with that here by finding the correct endpoints
				if(i == 0){
					edgePtB = CGPointExtension.ccpLerp(edgePtA, edgePtB, 0.5f);
				} else if(i == 4){
					edgePtA = CGPointExtension.ccpLerp(edgePtA, edgePtB, 0.5f);
				}

				// s && t are returned by ccpLineIntersect
				float[] ts = new float[2];
				if(CGPointExtension.ccpLineIntersect(edgePtA, edgePtB, midpoint, percentagePt,ts)) {

					// Since our hit test is on rays we have to deal with the top edge
					// being in split in half so we have to test as a segment
					float s = ts[0];
					float t = ts[1];
					// Other edges are tested as full lines. The smallest non-negative t still
					// selects the first edge the ray meets from inside the box.
					if ((!(i==0 || i==4)) ||  (0.f <= s && s <= 1.f)) {

						// As long as our t isn't negative we are at least finding a 
						// correct hitpoint from midpoint to percentagePt.
						if (t >= 0.f) {

							// Because the percentage line and all the texture edges are
							// rays we should only account for the shortest intersection
							if (t < min_t) {
								min_t = t;
								// index counts the corners passed before the hit edge and so sets
								// the vertex count.
								index = i;
							}
						}
					}
				}
			}

			// Now that we have the minimum magnitude we can use that to find our intersection
			hit = CGPointExtension.ccpAdd( midpoint, CGPointExtension.ccpMult(CGPointExtension.ccpSub(percentagePt, midpoint), min_t));
		}
		
	
		// Build vertex data
		final int vIndexes[] = new int[2];	
		// vIndexes[0] is always 0 here, so slot 0 is the fan centre.
		boolean sameIndexCount = true;
		
		// Allocate vertex data only when needed
		if( vertexDataCount_ != index+3 ) {
			sameIndexCount = false;
			if( vertexData_ != null) {
				vertexData_ = null;
				vertexDataCount_ = 0;
			}
		}
		if( vertexData_ == null) {
			// Layout is centre, top-mid, index corners, then hit.
			vertexDataCount_ = index + 3;
			
			vertexData_ = new CCTypes.ccV2F_C4F_T2F[vertexDataCount_];
			for(int i=0; i<vertexDataCount_;i++)
				vertexData_[i] = new CCTypes.ccV2F_C4F_T2F();
			
			// Direct buffers in native order with 4 bytes per float. Example: 7 vertices give 56
			// bytes of positions, 112 of colours and 56 of UVs.
			vertexBuffer = ByteBuffer.allocateDirect(vertexDataCount_ * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			colorBuffer = ByteBuffer.allocateDirect(vertexDataCount_ * 4 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			uvBuffer = ByteBuffer.allocateDirect(vertexDataCount_ * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

			// Colours are filled only on allocation.
			updateColor();

		}
		
		// With an unchanged count, the centre, top-mid and corners are kept and only the hit
		// vertex is rewritten.
		if(!sameIndexCount) {
			// First we populate the array with the midpoint, then all
			// vertices/texcoords/indices
			vertexData_[vIndexes[0]].texCoords.set(midpoint.x,midpoint.y);
			vertexData_[vIndexes[0]].vertices = vertexFromTexCoord( midpoint );

			vertexData_[1].texCoords.set(midpoint.x, 0.f);
			vertexData_[1].vertices = vertexFromTexCoord( CGPointExtension.ccp(midpoint.x, 0) );

			for(int i=0; i<index; i++) {
				final CGPoint texCoords = CGPointExtension.ccpCompMult(boundaryTexCoord(i), tMax);

				vertexData_[i+2].texCoords.set(texCoords.x, texCoords.y);		
				vertexData_[i+2].vertices = vertexFromTexCoord( texCoords );
			}
			
			// Mirror the texture coordinates of a flipped sprite
			if(sprite_.flipY() || sprite_.flipX()) {
				// Stops before the last slot, because the hit vertex is rewritten and mirrored
				// below on every call. Positions are already computed, so only sampling mirrors.
				for(int i=0;i<vertexDataCount_-1;i++) {
					if(sprite_.flipX())
						vertexData_[i].texCoords.u =  tMax.x - vertexData_[i].texCoords.u;
					if(sprite_.flipY())
						vertexData_[i].texCoords.v =  tMax.y - vertexData_[i].texCoords.v;
				}				
			}
		}

		
		//populate buffer
		vertexData_[vertexDataCount_ -1].texCoords.set(hit.x, hit.y);
		vertexData_[vertexDataCount_ -1].vertices = vertexFromTexCoord( hit );
		
		// Mirror the hit point of a flipped sprite
		if(sprite_.flipY() || sprite_.flipX()) {
			if(sprite_.flipX())
				vertexData_[vertexDataCount_ -1].texCoords.u =  tMax.x - vertexData_[vertexDataCount_ -1].texCoords.u;
			if(sprite_.flipY())
				vertexData_[vertexDataCount_ -1].texCoords.v =  tMax.y - vertexData_[vertexDataCount_ -1].texCoords.v;
		}	
		
		// OpenGL draw sequence
		((Buffer) vertexBuffer).position(0);
		((Buffer) colorBuffer).position(0);
		((Buffer) uvBuffer).position(0);
		
		// put advances each buffer, so positions are reset to 0 before and after filling and GL
		// reads from the first vertex. The Buffer cast binds to Buffer.position(int).
		for(int i=0;i<vertexData_.length;i++) {
			vertexBuffer.put(vertexData_[i].vertices.x);			
			vertexBuffer.put(vertexData_[i].vertices.y);
			
			colorBuffer.put(vertexData_[i].colors.r);
			colorBuffer.put(vertexData_[i].colors.g);
			colorBuffer.put(vertexData_[i].colors.b);
			colorBuffer.put(vertexData_[i].colors.a);
			
			uvBuffer.put(vertexData_[i].texCoords.u);
			uvBuffer.put(vertexData_[i].texCoords.v);
		}
		
		((Buffer) vertexBuffer).position(0);
		((Buffer) colorBuffer).position(0);
		((Buffer) uvBuffer).position(0);
	}

	protected void updateBar()
	{
		// Strip order is 0 (0,0), 1 (0,maxT), 2 (maxS,0), 3 (maxS,maxT). HorizontalBarRL swaps v:
		// 0 (x,maxT), 1 (x,0), 2 (maxS,maxT), 3 (maxS,0).
		float alpha = percentage_ / 100.f;
		CGPoint tMax = CGPointExtension.ccp(sprite_.texture().maxS(), sprite_.texture().maxT());
		int vIndexes[] = new int[]{0,0};
		
		if( vertexData_ == null) {
			vertexDataCount_ = 4;
			
			this.vertexData_ = new CCTypes.ccV2F_C4F_T2F[vertexDataCount_];
			for(int i=0; i<vertexDataCount_;i++)
				this.vertexData_[i] = new CCTypes.ccV2F_C4F_T2F();
			
			vertexBuffer = ByteBuffer.allocateDirect(vertexDataCount_ * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			colorBuffer = ByteBuffer.allocateDirect(vertexDataCount_ * 4 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			uvBuffer = ByteBuffer.allocateDirect(vertexDataCount_ * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

			// The edge that never moves is written only here.
			if( type_ == CCProgressTimerType.kCCProgressTimerTypeHorizontalBarLR) {
				this.vertexData_[vIndexes[0]=0].texCoords.set(0,0);
				this.vertexData_[vIndexes[1]=1].texCoords.set(0, tMax.y);
			} else if( type_ == CCProgressTimerType.kCCProgressTimerTypeHorizontalBarRL) {
				this.vertexData_[vIndexes[0]=2].texCoords.set(tMax.x, tMax.y);
				this.vertexData_[vIndexes[1]=3].texCoords.set(tMax.x, 0);
			} else if( type_ == CCProgressTimerType.kCCProgressTimerTypeVerticalBarBT) {
				this.vertexData_[vIndexes[0]=1].texCoords.set(0, tMax.y);
				this.vertexData_[vIndexes[1]=3].texCoords.set(tMax.x, tMax.y);
			} else if( type_ == CCProgressTimerType.kCCProgressTimerTypeVerticalBarTB) {
				this.vertexData_[vIndexes[0]=0].texCoords.set(0, 0);
				this.vertexData_[vIndexes[1]=2].texCoords.set(tMax.x, 0);
			} 
			
			this.vertexData_[vIndexes[0]].vertices = this.vertexFromTexCoord(
					CGPointExtension.ccp(
							this.vertexData_[vIndexes[0]].texCoords.u,
							this.vertexData_[vIndexes[0]].texCoords.v));
			this.vertexData_[vIndexes[1]].vertices = this.vertexFromTexCoord(
					CGPointExtension.ccp(
							this.vertexData_[vIndexes[1]].texCoords.u,
							this.vertexData_[vIndexes[1]].texCoords.v));

			// The fixed edge is mirrored once, after its positions are computed.
			if(sprite_.flipY() || sprite_.flipX()) {
				if(sprite_.flipX()) {
					this.vertexData_[vIndexes[0]].texCoords.u =  tMax.x - this.vertexData_[vIndexes[0]].texCoords.u;
					this.vertexData_[vIndexes[1]].texCoords.u =  tMax.x - this.vertexData_[vIndexes[1]].texCoords.u;
				}
				if(sprite_.flipY()) {
					this.vertexData_[vIndexes[0]].texCoords.v =  tMax.y - this.vertexData_[vIndexes[0]].texCoords.v;
					this.vertexData_[vIndexes[1]].texCoords.v =  tMax.y - this.vertexData_[vIndexes[1]].texCoords.v;
				}
				
				
			}
			updateColor();
		}
		
		// The moving edge is recomputed from alpha on every call. Example: LR with maxS 1 at 40%
		// puts slots 2 and 3 at u = 0.4.
		if (type_ == CCProgressTimerType.kCCProgressTimerTypeHorizontalBarLR) {
			this.vertexData_[vIndexes[0]=3].texCoords.set(tMax.x * alpha, tMax.y);
			this.vertexData_[vIndexes[1]=2].texCoords.set(tMax.x * alpha, 0);
		} else if (type_ == CCProgressTimerType.kCCProgressTimerTypeHorizontalBarRL) {
			this.vertexData_[vIndexes[0]=1].texCoords.set(tMax.x * (1.f - alpha), 0);
			this.vertexData_[vIndexes[1]=0].texCoords.set(tMax.x * (1.f - alpha), tMax.y);
		} else if (type_ == CCProgressTimerType.kCCProgressTimerTypeVerticalBarBT) {
			this.vertexData_[vIndexes[0]=0].texCoords.set(0, tMax.y * (1.f - alpha));
			this.vertexData_[vIndexes[1]=2].texCoords.set(tMax.x, tMax.y * (1.f - alpha));			
		} else if (type_ == CCProgressTimerType.kCCProgressTimerTypeVerticalBarTB) {
			this.vertexData_[vIndexes[0]=1].texCoords.set(0, tMax.y * alpha);
			this.vertexData_[vIndexes[1]=3].texCoords.set(tMax.x, tMax.y * alpha);		
		} 

		this.vertexData_[vIndexes[0]].vertices = this.vertexFromTexCoord(
				CGPointExtension.ccp(
						this.vertexData_[vIndexes[0]].texCoords.u,
						this.vertexData_[vIndexes[0]].texCoords.v));
		this.vertexData_[vIndexes[1]].vertices = this.vertexFromTexCoord(
					CGPointExtension.ccp(
							this.vertexData_[vIndexes[1]].texCoords.u,
							this.vertexData_[vIndexes[1]].texCoords.v));
		
		// The fresh texcoords were just set, so mirroring here never applies twice.
		if(sprite_.flipY() || sprite_.flipX()) {
			if(sprite_.flipX()) {
				this.vertexData_[vIndexes[0]].texCoords.u =  tMax.x - this.vertexData_[vIndexes[0]].texCoords.u;
				this.vertexData_[vIndexes[1]].texCoords.u =  tMax.x - this.vertexData_[vIndexes[1]].texCoords.u;
			}
			if(sprite_.flipY()) {
				this.vertexData_[vIndexes[0]].texCoords.v =  tMax.y - this.vertexData_[vIndexes[0]].texCoords.v;
				this.vertexData_[vIndexes[1]].texCoords.v =  tMax.y - this.vertexData_[vIndexes[1]].texCoords.v;
			}
		}
		
		// OpenGL draw sequence
		((Buffer) vertexBuffer).position(0);
		((Buffer) colorBuffer).position(0);
		((Buffer) uvBuffer).position(0);

		for(int i=0;i<vertexData_.length;i++) {
			vertexBuffer.put(vertexData_[i].vertices.x);			
			vertexBuffer.put(vertexData_[i].vertices.y);
			
			colorBuffer.put(vertexData_[i].colors.r);
			colorBuffer.put(vertexData_[i].colors.g);
			colorBuffer.put(vertexData_[i].colors.b);
			colorBuffer.put(vertexData_[i].colors.a);
			
			uvBuffer.put(vertexData_[i].texCoords.u);
			uvBuffer.put(vertexData_[i].texCoords.v);
		}
		
		((Buffer) vertexBuffer).position(0);
		((Buffer) colorBuffer).position(0);
		((Buffer) uvBuffer).position(0);
	}

	/**
	 * Helper for updateRadial; the corner coordinates are packed as bits in kProgressTextureCoords
	 */
	protected CGPoint boundaryTexCoord(int index)
	{ 
		// Corners come out as 0 or 1 per axis and callers scale them by tMax. index 4 or higher,
		// or a bar type, yields the origin.
		if (index < kProgressTextureCoordsCount) {
			switch (type_) {
				case kCCProgressTimerTypeRadialCCW:
					// CCW reads bits 7-2i for x and 6-2i for y.
					return CGPointExtension.ccp( (kProgressTextureCoords >> (7-(index<<1))) & 1 , (kProgressTextureCoords >> (7-((index<<1)+1))) & 1 );
					
				case kCCProgressTimerTypeRadialCW:
					// CW reads bits 2i+1 for x and 2i for y, walking the same pattern from the
					// other end.
					return CGPointExtension.ccp( (kProgressTextureCoords >> ((index<<1)+1)) & 1 , (kProgressTextureCoords >> (index<<1)) & 1 );
				default:
					break;
			}
		}
		return CGGeometry.CGPointZero;
	}
	
	@Override
	public void draw()
	{
		// Nothing is drawn until updateProgress has built a mesh.
		if(vertexData_ != null && sprite_ != null) {
			
			int[] blendFunc = sprite_.blendFunc();
			
			// (GL_ONE, GL_ONE_MINUS_SRC_ALPHA) is taken as the current state. Only a different
			// sprite blend is set, and it is restored after drawing.
			boolean newBlend = blendFunc[0] != GLES10.GL_ONE || blendFunc[1] != GLES10.GL_ONE_MINUS_SRC_ALPHA;
			if( newBlend )
				GLES10.glBlendFunc(blendFunc[0], blendFunc[1]);
			

			// bind texture
			GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, sprite_.texture().name());
			
			// Radial types are drawn as a triangle fan, bar types as a triangle strip
			GLES10.glVertexPointer(2, GLES10.GL_FLOAT, 0, vertexBuffer);
			GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, uvBuffer);
			GLES10.glColorPointer(4, GLES10.GL_FLOAT, 0, colorBuffer);
			
			if (type_ == CCProgressTimerType.kCCProgressTimerTypeRadialCCW || type_ == CCProgressTimerType.kCCProgressTimerTypeRadialCW)
				GLES10.glDrawArrays(GLES10.GL_TRIANGLE_FAN, 0, vertexDataCount_);

			else if (type_ == CCProgressTimerType.kCCProgressTimerTypeHorizontalBarLR
					|| type_ == CCProgressTimerType.kCCProgressTimerTypeHorizontalBarRL
					|| type_ == CCProgressTimerType.kCCProgressTimerTypeVerticalBarBT
					|| type_ == CCProgressTimerType.kCCProgressTimerTypeVerticalBarTB)
				GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, vertexDataCount_);

			
			if( newBlend )
				GLES10.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ONE_MINUS_SRC_ALPHA);
		}
	}

	// vertex data used for draw
	int vertexDataCount_;
	/**
	 * When non-null, its length equals vertexDataCount_, and the three buffers are sized for that
	 * same count.
	 */
	CCTypes.ccV2F_C4F_T2F vertexData_[];
	CCProgressTimerType type_;	
	float percentage_;
	CCSprite sprite_;
	FloatBuffer vertexBuffer;
	FloatBuffer colorBuffer;
	FloatBuffer uvBuffer;
	
	/**
	 * Corner pattern read two bits per corner by boundaryTexCoord.
	 */
	public final static char kProgressTextureCoords = 0x1E;
	/**
	 * Matches the four corners boundaryTexCoord accepts.
	 */
	public final static int kProgressTextureCoordsCount = 4;
}
