/*
 * Spawns floating text that rises 100 units while fading out over half a second, and keeps a
 * static count of instances.
 */
package com.hg.bulldozer.utils;

import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCLabelAtlas;
import com.hg.android.cocos2d.CCNode;
import com.hg.bulldozer.objects.GameObject;

public class Label extends CCNode {
	public static int instances = 0;
	
	@Override
	protected void finalize() throws Throwable {
		instances--;
		super.finalize();
	}
	
	@Override
	public void init() {
		// Raised here and lowered in finalize, which runs only when the object is garbage
		// collected, so the count can lag behind dropped labels.
		instances++;
		super.init();
	}
	
	public void showScore(GameObject go, String string) {
		showScore(go.position.x, go.position.y, string);
	}
	
	public void showScore(float x, float y, String string) {
		// Atlas font with 20x32 cells whose first cell is '$'; both actions run at once, so the
		// move and fade happen together.
		CCLabelAtlas characterPoints = CCLabelAtlas.labelWithString(CCLabelAtlas.class, string, "fonts/pickupscreen_moneyfont.png", 20, 32, '$');
		characterPoints.setAnchorPoint(0.5f, 0.5f);
		characterPoints.setPosition(x, y);
		
		characterPoints.runAction(CCActionInterval.CCMoveBy.actionWithDuration(CCActionInterval.CCMoveBy.class, 0.5f, 0, 100));
		characterPoints.runAction(CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.5f));
		this.addChild(characterPoints);
	}
}
