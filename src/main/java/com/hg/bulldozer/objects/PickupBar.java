/*
 * Shows the HUD pickup-queue sprite, bottom-centered on the width of the node given at creation,
 * and clips everything it draws to a 200-pixel strip at the right edge of the display.
 */
package com.hg.bulldozer.objects;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.bulldozer.Main;
import com.hg.bulldozer.utils.Tb;

import javax.microedition.khronos.opengles.GL10;

public class PickupBar extends CCNode {
	private CCNode parent;
	public CCSprite extensionQueueBg;
	public static final CGPoint zeroPoint = new CGPoint();

	public static PickupBar getNewBar(CCNode parent) {

		return new PickupBar(parent);

	}

	/**
	 * The parent must be stored before init, which reads its width to center the sprite.
	 */
	private PickupBar(CCNode parent) {
		this.parent = parent;
		init();
	}

	@Override
	public void init() {

		super.init();
		this.extensionQueueBg = CCSprite
				.spriteWithSpriteFrameName("hud_pickup_queue.png");
		extensionQueueBg.setAnchorPoint(0.5f, 0.0f);
		extensionQueueBg.setPosition(parent.contentSize().width / 2.0f, 0);
		addChild(extensionQueueBg);
	}

	@Override
	public void visit() {
		GL10 gl = Main.instance.renderer.gl();
		// enable scissor test
		gl.glEnable(GL10.GL_SCISSOR_TEST);

		// The box is in window pixels from the bottom-left. On an 800x480 display it keeps x from
		// 600 to 800 and y from 0 to 384.
		gl.glScissor(Tb.displayWidth - 200, 0,
				200, (int) (Tb.displayHeight * 0.8f));

		// Draw the stuff now! :)
		super.visit();
		// disable scissor test
		gl.glDisable(GL10.GL_SCISSOR_TEST);

	}
}
