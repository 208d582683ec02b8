package com.hg.bulldozer.utils;

import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTypes;

public class VsSign extends CCSprite {

    public static VsSign createVsSign() {
        VsSign sign = node(VsSign.class);
        sign.initWithSpriteFrameName("challenge_vs.png");
        sign.setPosition(Tb.w / 2, Tb.h / 2 + 20);
        sign.setRotation(-5);
        sign.setOpacity(0);
        
        // After a 0.6 s delay the sign shrinks from 8x, fades in and moves up from 0.4 of the
        // height to its resting point above center over 0.3 s, landing at 0.9 s, when it
        // bounces. With the wobble deflexion at 0, the wobble keeps it at that point.
        BDAnimation.stamp(sign, Tb.w / 2, Tb.h * 0.4F, Tb.w / 2, Tb.h / 2 + 20, 0.6F, true);
        BDAnimation.bounce(sign, 1, 0.9F);

        BDAnimation wobbleAnim = new BDAnimation(sign, 
                Tb.w / 2,
                Tb.h / 2 + 20);        
        wobbleAnim.wobbleDeflexionMax = 0;
        wobbleAnim.wobble();
        
        CCSprite versusAnimation = BDAnimation.getVersusAnimation();
        // Child positions are relative to the sign, so this centers the children on it.
        versusAnimation.setPosition(sign.contentSize().width / 2, sign.contentSize().height / 2);
        sign.addChild(versusAnimation);
        
        CCSprite versusShadow = CCSprite.spriteWithSpriteFrameName("challenge_vs.png");
        versusShadow.setPosition(sign.contentSize().width / 2, sign.contentSize().height / 2);
        versusShadow.setColor(new CCTypes.ccColor3B(0, 0, 0));
        versusShadow.setOpacity(0);
        
        // The shadow waits the stamp's 0.6 s start delay, then fades to 50 of 255 opacity over
        // 0.9 s. At z -1 it draws behind the sign.
        CCActionInterval.CCSequence s = CCActionInterval.CCSequence.actions(   
                CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.6F),
                CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, 0.9F, 50));
                
        versusShadow.runAction(s);
        
        sign.addChild(versusShadow, -1);
        
        
        return sign;
        
    }
}
