package com.hg.android.cocos2d;

import android.opengl.GLES10;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.support.UITouch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Base of everything drawn: a position, anchor, size, scale and rotation relative to its parent,
 * children kept in z order, actions and scheduled selectors.
 *<p>
 * Schedules and actions added while the node is not running start paused; onEnter resumes them,
 * onExit pauses them and cleanup removes them. Setters copy their arguments.
 */
public class CCNode extends NSObject implements CCProtocols.CCUpdateProtocol {

	public static final int kCCNodeTagInvalid = -1;

	/** Grid effect hook, null unless a grid is attached. */
	public interface CCGridBase {
		boolean active();
		void beforeDraw();
		void afterDraw(CCNode target);
	}

	/**
	 * Children list whose iterator walks a snapshot, so a for-each over children_ may remove or add
	 * children (a Popup removing itself while its scene loops over its children).
	 */
	static class CCChildList extends ArrayList<CCNode> {
		private static final long serialVersionUID = 1L;

		@Override
		public Iterator<CCNode> iterator() {
			return Arrays.asList(toArray(new CCNode[size()])).iterator();
		}
	}

	/** Position in points; read directly, written only through the setters. */
	public CGPoint position = new CGPoint();
	protected CGPoint positionInPixels_ = new CGPoint();
	protected CGPoint anchorPoint_ = new CGPoint();
	protected CGPoint anchorPointInPixels_ = new CGPoint();
	protected CGSize contentSize_ = new CGSize();
	protected CGSize contentSizeInPixels_ = new CGSize();
	protected float scaleX_ = 1;
	protected float scaleY_ = 1;
	protected float rotation_;
	protected boolean visible_ = true;
	/** When false (scenes, layers) the anchor point does not move the node: (0,0) is at position. */
	protected boolean isRelativeAnchorPoint_ = true;
	protected boolean isRunning_;
	protected int zOrder_;
	protected int tag_ = kCCNodeTagInvalid;
	protected CCNode parent_;
	protected ArrayList<CCNode> children_ = new CCChildList();
	protected CCGridBase grid_;
	protected Object userData_;

	public CCNode() {
	}

	/** Constructs cls through its no-arg constructor, then calls its init(). */
	public static <T extends CCNode> T node(Class<T> cls) {
		T n = NSObject.alloc(cls);
		n.init();
		return n;
	}

	// ---- geometry

	public CGPoint positionInPixels() {
		return positionInPixels_;
	}

	public void setPosition(CGPoint p) {
		setPosition(p.x, p.y);
	}

	public void setPosition(float x, float y) {
		float s = CCMacros.CC_CONTENT_SCALE_FACTOR();
		position.set(x, y);
		positionInPixels_.set(x * s, y * s);
	}

	public void setPositionInPixels(CGPoint p) {
		setPositionInPixels(p.x, p.y);
	}

	public void setPositionInPixels(float x, float y) {
		float s = CCMacros.CC_CONTENT_SCALE_FACTOR();
		positionInPixels_.set(x, y);
		position.set(x / s, y / s);
	}

	public CGPoint anchorPoint() {
		return anchorPoint_;
	}

	public void setAnchorPoint(CGPoint p) {
		setAnchorPoint(p.x, p.y);
	}

	public void setAnchorPoint(float x, float y) {
		anchorPoint_.set(x, y);
		anchorPointInPixels_.set(contentSizeInPixels_.width * x, contentSizeInPixels_.height * y);
	}

	public CGSize contentSize() {
		return contentSize_;
	}

	public void setContentSize(CGSize s) {
		setContentSize(s.width, s.height);
	}

	public void setContentSize(float w, float h) {
		float s = CCMacros.CC_CONTENT_SCALE_FACTOR();
		contentSize_.set(w, h);
		contentSizeInPixels_.set(w * s, h * s);
		anchorPointInPixels_.set(contentSizeInPixels_.width * anchorPoint_.x, contentSizeInPixels_.height * anchorPoint_.y);
	}

	/** scaleX; callers read it also when scaleX and scaleY differ. */
	public float scale() {
		return scaleX_;
	}

	public void setScale(float s) {
		scaleX_ = scaleY_ = s;
	}

	public float scaleX() {
		return scaleX_;
	}

	public void setScaleX(float s) {
		scaleX_ = s;
	}

	public float scaleY() {
		return scaleY_;
	}

	public void setScaleY(float s) {
		scaleY_ = s;
	}

	/** Degrees, clockwise. */
	public float rotation() {
		return rotation_;
	}

	public void setRotation(float r) {
		rotation_ = r;
	}

	public boolean visible() {
		return visible_;
	}

	public void setVisible(boolean v) {
		visible_ = v;
	}

	public int zOrder() {
		return zOrder_;
	}

	/** The one place z is written, so subclasses can watch it. */
	public void _setZOrder(int z) {
		zOrder_ = z;
	}

	public int tag() {
		return tag_;
	}

	public void setTag(int tag) {
		tag_ = tag;
	}

	public CCNode parent() {
		return parent_;
	}

	public void setParent(CCNode parent) {
		parent_ = parent;
	}

	public Object userData() {
		return userData_;
	}

	public void setUserData(Object data) {
		userData_ = data;
	}

	public ArrayList<CCNode> children() {
		return children_;
	}

	// ---- children

	public void addChild(CCNode child) {
		addChild(child, child.zOrder_, child.tag_);
	}

	public void addChild(CCNode child, int z) {
		addChild(child, z, child.tag_);
	}

	public void addChild(CCNode child, int z, int tag) {
		insertChild(child, z);
		child.tag_ = tag;
		child.setParent(this);
		if (isRunning_) {
			child.onEnter();
			child.onEnterTransitionDidFinish();
		}
	}

	/** Puts child into children_ after the children with z lower or equal, and sets its z. */
	public void insertChild(CCNode child, int z) {
		int i = 0;
		int n = children_.size();
		while (i < n && children_.get(i).zOrder_ <= z)
			i++;
		children_.add(i, child);
		child._setZOrder(z);
	}

	public void reorderChild(CCNode child, int z) {
		if (children_.remove(child))
			insertChild(child, z);
	}

	/** The first child with that tag, or null. */
	public CCNode getChildByTag(int tag) {
		for (int i = 0, n = children_.size(); i < n; i++) {
			CCNode c = children_.get(i);
			if (c.tag_ == tag)
				return c;
		}
		return null;
	}

	public void removeFromParentAndCleanup(boolean cleanup) {
		if (parent_ != null)
			parent_.removeChild(this, cleanup);
	}

	public void removeChild(CCNode child, boolean cleanup) {
		if (child != null && children_.contains(child)) {
			detachChild(child, cleanup);
			children_.remove(child);
		}
	}

	public void removeChildByTag(int tag, boolean cleanup) {
		CCNode child = getChildByTag(tag);
		if (child == null)
			CCMacros.CCLOG("cocos2d: removeChildByTag: child not found: " + tag);
		else
			removeChild(child, cleanup);
	}

	public void removeAllChildrenWithCleanup(boolean cleanup) {
		for (CCNode child : children_)
			detachChild(child, cleanup);
		children_.clear();
	}

	private void detachChild(CCNode child, boolean cleanup) {
		if (isRunning_)
			child.onExit();
		if (cleanup)
			child.cleanup();
		child.setParent(null);
	}

	// ---- life cycle

	public void onEnter() {
		for (CCNode child : children_)
			child.onEnter();
		resumeSchedulerAndActions();
		isRunning_ = true;
	}

	public void onEnterTransitionDidFinish() {
		for (CCNode child : children_)
			child.onEnterTransitionDidFinish();
	}

	public void onExit() {
		pauseSchedulerAndActions();
		isRunning_ = false;
		for (CCNode child : children_)
			child.onExit();
	}

	/** Stops actions and selectors of this node and its children. */
	public void cleanup() {
		stopAllActions();
		unscheduleAllSelectors();
		for (CCNode child : children_)
			child.cleanup();
	}

	/** Called when the GL context was recreated. */
	public void reloadTextures() {
		for (CCNode child : children_)
			child.reloadTextures();
	}

	/** Called when the view changed its size. */
	public void onViewChanged() {
		for (CCNode child : children_)
			child.onViewChanged();
	}

	// ---- drawing

	/** Draws this node alone, in its own coordinates; nothing for a bare node. */
	public void draw() {
	}

	/** Draws children with negative z, then this node, then the other children. */
	public void visit() {
		if (!visible_)
			return;
		GLES10.glPushMatrix();
		if (grid_ != null && grid_.active()) {
			grid_.beforeDraw();
			transformAncestors();
		}
		transform();
		int i = 0;
		for (; i < children_.size(); i++) {
			CCNode child = children_.get(i);
			if (child.zOrder_ >= 0)
				break;
			child.visit();
		}
		draw();
		for (; i < children_.size(); i++)
			children_.get(i).visit();
		if (grid_ != null && grid_.active())
			grid_.afterDraw(this);
		GLES10.glPopMatrix();
	}

	/** Applies this node's placement to the GL model view matrix (pixels). */
	public void transform() {
		float ax = anchorPointInPixels_.x;
		float ay = anchorPointInPixels_.y;
		boolean anchored = ax != 0 || ay != 0;
		if (isRelativeAnchorPoint_ && anchored)
			GLES10.glTranslatef(-ax, -ay, 0);
		if (anchored)
			GLES10.glTranslatef(positionInPixels_.x + ax, positionInPixels_.y + ay, 0);
		else if (positionInPixels_.x != 0 || positionInPixels_.y != 0)
			GLES10.glTranslatef(positionInPixels_.x, positionInPixels_.y, 0);
		if (rotation_ != 0)
			GLES10.glRotatef(-rotation_, 0, 0, 1);
		if (scaleX_ != 1 || scaleY_ != 1)
			GLES10.glScalef(scaleX_, scaleY_, 1);
		if (anchored)
			GLES10.glTranslatef(-ax, -ay, 0);
	}

	public void transformAncestors() {
		if (parent_ != null) {
			parent_.transformAncestors();
			parent_.transform();
		}
	}

	// ---- coordinate conversion

	/** Affine transform {a, b, c, d, tx, ty} from this node's space to its parent's, in pixels. */
	private float[] nodeToParentTransform() {
		double rad = Math.toRadians(-rotation_);
		float cos = (float) Math.cos(rad);
		float sin = (float) Math.sin(rad);
		float a = cos * scaleX_;
		float b = sin * scaleX_;
		float c = -sin * scaleY_;
		float d = cos * scaleY_;
		float ax = anchorPointInPixels_.x;
		float ay = anchorPointInPixels_.y;
		float tx = positionInPixels_.x - (a * ax + c * ay);
		float ty = positionInPixels_.y - (b * ax + d * ay);
		if (!isRelativeAnchorPoint_) {
			tx += ax;
			ty += ay;
		}
		return new float[] { a, b, c, d, tx, ty };
	}

	private float[] nodeToWorldTransform() {
		float[] t = nodeToParentTransform();
		for (CCNode p = parent_; p != null; p = p.parent_) {
			float[] m = p.nodeToParentTransform();
			t = new float[] {
				m[0] * t[0] + m[2] * t[1], m[1] * t[0] + m[3] * t[1],
				m[0] * t[2] + m[2] * t[3], m[1] * t[2] + m[3] * t[3],
				m[0] * t[4] + m[2] * t[5] + m[4], m[1] * t[4] + m[3] * t[5] + m[5] };
		}
		return t;
	}

	/** Point in this node's space (points) to world space (points); the argument is not changed. */
	public CGPoint convertToWorldSpace(CGPoint nodePoint) {
		float s = CCMacros.CC_CONTENT_SCALE_FACTOR();
		float[] t = nodeToWorldTransform();
		float x = nodePoint.x * s;
		float y = nodePoint.y * s;
		return CGGeometry.CGPointMake((t[0] * x + t[2] * y + t[4]) / s, (t[1] * x + t[3] * y + t[5]) / s);
	}

	/** World point (points) to this node's space (points). */
	public CGPoint convertToNodeSpace(CGPoint worldPoint) {
		float s = CCMacros.CC_CONTENT_SCALE_FACTOR();
		float[] t = nodeToWorldTransform();
		float det = t[0] * t[3] - t[1] * t[2];
		float x = worldPoint.x * s - t[4];
		float y = worldPoint.y * s - t[5];
		return CGGeometry.CGPointMake((t[3] * x - t[2] * y) / det / s, (t[0] * y - t[1] * x) / det / s);
	}

	/** Like convertToWorldSpace, for a point measured from the anchor point. */
	public CGPoint convertToWorldSpaceAR(CGPoint nodePoint) {
		return convertToWorldSpace(CGGeometry.CGPointMake(nodePoint.x + contentSize_.width * anchorPoint_.x,
				nodePoint.y + contentSize_.height * anchorPoint_.y));
	}

	/** The touch's location in this node's space. */
	public CGPoint convertTouchToNodeSpace(UITouch touch) {
		return convertToNodeSpace(CCDirector.sharedDirector().convertToGL(touch.locationInView()));
	}

	// ---- actions

	/** Runs action on this node; it starts moving once the node is running. */
	public CCAction runAction(CCAction action) {
		CCActionManager.sharedManager().addAction(action, this, !isRunning_);
		return action;
	}

	public void stopAllActions() {
		CCActionManager.sharedManager().removeAllActionsFromTarget(this);
	}

	public void stopActionByTag(int tag) {
		CCActionManager.sharedManager().removeActionByTag(tag, this);
	}

	public int numberOfRunningActions() {
		return CCActionManager.sharedManager().numberOfRunningActionsInTarget(this);
	}

	// ---- scheduling

	/** Calls public void selector(float dt) of this node every frame. */
	public void schedule(String selector) {
		schedule(selector, 0);
	}

	/** Calls public void selector(float dt) of this node every interval seconds. */
	public void schedule(String selector, float interval) {
		CCScheduler.sharedScheduler().schedule(selector, this, interval, !isRunning_);
	}

	/** Safe from inside the selector itself and for names never scheduled. */
	public void unschedule(String selector) {
		CCScheduler.sharedScheduler().unschedule(selector, this);
	}

	public void unscheduleAllSelectors() {
		CCScheduler.sharedScheduler().unscheduleAllSelectorsForTarget(this);
	}

	/** Calls update(dt) every frame. */
	public void scheduleUpdate() {
		CCScheduler.sharedScheduler().scheduleUpdateForTarget(this, 0, !isRunning_);
	}

	public void unscheduleUpdate() {
		CCScheduler.sharedScheduler().unscheduleUpdateForTarget(this);
	}

	@Override
	public void update(float dt) {
	}

	public void resumeSchedulerAndActions() {
		CCScheduler.sharedScheduler().resumeTarget(this);
		CCActionManager.sharedManager().resumeTarget(this);
	}

	public void pauseSchedulerAndActions() {
		CCScheduler.sharedScheduler().pauseTarget(this);
		CCActionManager.sharedManager().pauseTarget(this);
	}
}
