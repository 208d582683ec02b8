/*
 * Holds a fixed-capacity array of textured, colored quads in native storage, reached through the
 * int handles quads_ and indices, together with the texture they are drawn with. initWithTexture
 * or initWithFile creates both storages and fills the index buffer; callers then update, insert,
 * move and remove quads by slot while totalQuads_ tracks how many leading slots are drawn.
 * drawQuads passes that count and the texture's GL name to native drawing. resizeCapacity replaces
 * both storages and refills the indices, and dealloc frees them and releases the retained texture.
 */
package com.hg.android.cocos2d;

import com.hg.android.CoreTypes.NSObject;

/** 
 CCTextureAtlas
 Class that implements a texture atlas. 
 The quads are kept in native memory and can be updated, inserted,
 moved and removed at runtime; the capacity can be resized.
*/

public class CCTextureAtlas extends NSObject {
	
	public static final boolean USE_TRIANGLE_STRIP = false;
	
    // quantity of quads that are going to be drawn
    // quantity of quads that can be stored with the current texture atlas size
    int totalQuads_, capacity_;
    
    /**
     * Native handle of the index storage, sized for capacity_ quads.
     */
    int indices;
    /**
     * Native handle of the quad storage; setQuads stores a new handle as given.
     */
    int quads_;
    
    // opengl buffers: vertexs and indices
    int[] buffersVBO = new int[2];
    
    // texture of the texture atlas
    CCTexture2D texture_; 

	public int totalQuads() { return totalQuads_; }
    public int capacity() { return capacity_; }
    public CCTexture2D texture() { return texture_; }
    /**
     * Retains the new texture before releasing the old one, so passing the current texture again
     * does not free it in between.
     */
    public void setTexture(CCTexture2D texture) {
    	if (texture != null) texture.retain();
    	if (this.texture_ != null) this.texture_.release();
    	this.texture_ = texture;
    }
    public int quads() { return quads_; }
    public void setQuads(int quads) {
    	this.quads_ = quads;
    }
    
    
    
    /**
     * The texture comes from the shared texture cache, keyed by file.
     */
    public static CCTextureAtlas textureAtlasWithFile(String file, int n) {
    	CCTextureAtlas t = new CCTextureAtlas();
    	t.initWithFile(file, n);
        return t;
    }
    
    public static CCTextureAtlas textureAtlasWithTexture(CCTexture2D tex, int n) {
    	CCTextureAtlas t = new CCTextureAtlas();
    	t.initWithTexture(tex, n);
        return t;
    }

    //
    // init
    //
    
    public void initWithFile(String file, int n) {
    	CCTexture2D tex = CCTextureCache.sharedTextureCache().addFile(file);

        initWithTexture(tex, n);
    }
    
    
    /**
     * Starts with capacity n and no quads in use, retains tex, creates quad and index storage for
     * n and fills the indices.
     */
    public void initWithTexture(CCTexture2D tex, int n) {
    	capacity_ = n;
    	totalQuads_ = 0;
    	
    	setTexture(tex);

    	quads_ = createQuad(capacity_);    
    	indices = createIndices(capacity_);
    	
    	if (ccConfig.CC_USES_VBO) {
    		// no OpenGL buffers are created
    	}
    		    	
    	initIndices();
    }
    
	public String toString() { 
		return "<" + getClass() + " = " + hashCode() + " | totalQuads =  " + totalQuads_ + ">";
	}
	
	public void dealloc() {
		CCMacros.CCLOGINFO("deallocing " + this);
		freeStorage(quads_);
		freeStorage(indices);
		// Handles are zeroed after freeing so the atlas no longer refers to released storage.
		quads_ = indices = 0;
		if (texture_ != null) texture_.release();
		
		super.dealloc();
	}		

	// Private methods
	
	private void initIndices()
	{
		initIndices(indices, capacity_);
		if (ccConfig.CC_USES_VBO) {
			// no OpenGL buffers are mapped
		}
	}
	   
	// Public methods
	
	public void updateQuad(int quad, int index)
	{
		assert index >= 0 && index < capacity_ : "updateQuadWithTexture: Invalid index";
		
		// Writing past the current end grows the drawn count to index+1, e.g. with 3 quads in use,
		// writing index 5 makes 6 count as drawn.
		totalQuads_ = Math.max(index+1, totalQuads_);
		
		setQuad(quads_, index, quad);
	}

	public void updateQuad(CCTypes.ccV3F_C4B_T2F_Quad quad, int index)
	{
		assert index >= 0 && index < capacity_ : "updateQuadWithTexture: Invalid index";
		 
		totalQuads_ = Math.max(index+1, totalQuads_);
		 
		// Corners are passed in the order tl, tr, bl, br, each as x, y, z, then color a, r, g, b,
		// then u, v, matching the v0..v3 parameters of setQuadEx.
		setQuadEx(quads_, index, 
				quad.tl.vertices.x, quad.tl.vertices.y, quad.tl.vertices.z,
				quad.tl.colors.a, quad.tl.colors.r, quad.tl.colors.g, quad.tl.colors.b,
				quad.tl.texCoords.u, quad.tl.texCoords.v,

				quad.tr.vertices.x, quad.tr.vertices.y, quad.tr.vertices.z,
				quad.tr.colors.a, quad.tr.colors.r, quad.tr.colors.g, quad.tr.colors.b,
				quad.tr.texCoords.u, quad.tr.texCoords.v,

				quad.bl.vertices.x, quad.bl.vertices.y, quad.bl.vertices.z,
				quad.bl.colors.a, quad.bl.colors.r, quad.bl.colors.g, quad.bl.colors.b,
				quad.bl.texCoords.u, quad.bl.texCoords.v,

				quad.br.vertices.x, quad.br.vertices.y, quad.br.vertices.z,
				quad.br.colors.a, quad.br.colors.r, quad.br.colors.g, quad.br.colors.b,
				quad.br.texCoords.u, quad.br.texCoords.v );
	}
	
	public void insertQuad(int quad, int index)
	{
		assert index >= 0 && index < capacity_ : "insertQuadWithTexture: Invalid index";

		// The count is raised first so remaining covers index to the old end, e.g. 4 quads and
		// insert at 1: count 5, remaining 3, slots 1..3 move to 2..4 before slot 1 is written.
		totalQuads_++;
		
		assert totalQuads_ <= capacity_ : "invalid totalQuads";

		int remaining = (totalQuads_-1) - index;
		
		if (remaining > 0)
			moveQuad(quads_,index+1,index,remaining);
		
		setQuad(quads_, index, quad);
	}
	
	public void insertQuadFromIndex(int fromIndex, int newIndex)
	{
		assert newIndex >= 0 && newIndex < totalQuads_ : "insertQuadFromIndex:atIndex: Invalid index";
		assert fromIndex >= 0 && fromIndex < totalQuads_ : "insertQuadFromIndex:atIndex: Invalid index";

		if(fromIndex == newIndex)
			return;

		// Both indices must already be in use, and the quad count stays the same.
		nativeInsertQuadFromIndex(quads_, newIndex, fromIndex);
	}
	
	public void removeQuadAtIndex(int index)
	{
		assert index>=0 && index<totalQuads_ : "removeQuadAtIndex: Invalid index";
		
		// Shifts the following quads down one slot, e.g. 5 quads and index 1 move slots 2..4 to
		// 1..3; removing the last quad only lowers the count.
		int remaining = (totalQuads_-1) - index;
		
		// last element ?
		if (remaining != 0)
			moveQuad(quads_, index, index+1, remaining);
		
		totalQuads_--;
		
		assert totalQuads_ >= 0 : "invalid totalQuads";
	}
	
    public void removeAllQuads()
    {
        // Only resets the count; the storage keeps its capacity.
        totalQuads_ = 0;
    }
	
	//
    // Resize
    //
    public boolean resizeCapacity(int newCapacity)
    {
        if(newCapacity == capacity_)
            return true;
        
        // update capacity and totalQuads
        totalQuads_ = Math.min(totalQuads_, newCapacity);
        capacity_ = newCapacity;
                
        quads_ = resizeCapacity(quads_, capacity_);

        // The index storage is replaced as well, so initIndices rebuilds its contents for the new
        // capacity.
        indices = resizeIndices(indices, capacity_);

        // Init indices
        initIndices();
                
        return true;
	}

    
    public void drawQuads()
    {
    	// Draws only the leading totalQuads_ quads, not the whole capacity.
    	drawNumberOfQuads(totalQuads_);
    }

    public void drawNumberOfQuads(int n)
    {
    	int textureName = 0;
    	// Without a texture, GL name 0 is passed to the native draw.
    	if (texture_ != null) textureName = texture_.name();
    	drawNumberOfQuads(quads_, indices, n, textureName);
    }
    
	//
	// native methods
	//
	
	/**
	 * create the quad storage for the given capacity
	 */
	private native int createQuad(int size);

	/**
	 * create the index buffer for the given capacity
	 */
	private native int createIndices(int size);

	/**
	 * free the quad or index storage behind the handle
	 */
	private native void freeStorage(int handle);

	private native void drawNumberOfQuads(int quads, int indices, int n, int textureName);
	
	private native int resizeCapacity(int quads, int newSize);
	
	private native int resizeIndices(int indices, int newSize);

	private native void initIndices(int indices, int n);

	private native void setQuad(int quads, int index, int quad);

	private native void nativeInsertQuadFromIndex(int quads, int atIndex, int fromIndex);

	/**
	 * Shifts amount consecutive quads so the run starting at oldIndex starts at newIndex, as used
	 * by insertQuad and removeQuadAtIndex.
	 */
	private native void moveQuad(int quads, int newIndex, int oldIndex, int amount);
	
	private native void setQuadEx(int quads, int index,
			float v0x, float v0y, float v0z, float v0a, float v0r, float v0g, float v0b, float t0u, float t0v,
			float v1x, float v1y, float v1z, float v1a, float v1r, float v1g, float v1b, float t1u, float t1v,
			float v2x, float v2y, float v2z, float v2a, float v2r, float v2g, float v2b, float t2u, float t2v,
			float v3x, float v3y, float v3z, float v3a, float v3r, float v3g, float v3b, float t3u, float t3v);
}
