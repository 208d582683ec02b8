/*
 * Counts block kills into a combo and converts it into score. Each increaseComboCounter call adds
 * one kill, refreshes the point value and may shake the HUD combo label. Meanwhile update
 * accumulates frame time and, after 1.5 seconds without a kill, adds the combo's points to the HUD
 * score and resets. Dispatcher events 4 and 5 stop and resume update, event 22 cashes the combo in
 * at once, and the parent node must be a LevelScore.
 */
package com.hg.bulldozer.objects;

import android.os.Message;

import com.hg.android.cocos2d.CCLabelAtlas;
import com.hg.android.cocos2d.CCNode;
import com.hg.bulldozer.LevelScore;
import com.hg.bulldozer.eventmanager.GameEventDispatcher;
import com.hg.bulldozer.eventmanager.GameEventReceiver;
import com.hg.bulldozer.layers.HudLayer;
import com.hg.bulldozer.scenes.GameScene;
import com.hg.bulldozer.sound.Sound;
import com.hg.bulldozer.utils.Tb;

public class Combo extends CCNode implements GameEventReceiver {

    public boolean hasEnded = false;
    public float timeFromLastBlockKill;
    private static final float MIN_TIME_BETWEE_VISUAL_INTERATION = 0.01f;
    private int comboCounter;
    private int displayedCounter;
    private float timeSinceLastCountUp;
    private boolean dontUpdate;
    private final int MAX_SHAKE = 5;
    private int currentPointsForCombo = 0;

    public Combo() {
        init();
    }

    @Override
    public void cleanup() {
        GameEventDispatcher.sharedDispatcher().unregisterEventReceiver(this);
        super.cleanup();
    }

    @Override
    public void init() {
        super.init();
        timeFromLastBlockKill = 0;
        // Unregistered again in cleanup; handleEvent reacts only to these three event codes.
        GameEventDispatcher.sharedDispatcher().registerEventReceiver(this, 4, 5, 22);
        comboCounter = 0;
        displayedCounter = 0;
        timeSinceLastCountUp = 0;
        dontUpdate = false;
    }

    /**
     * Grants no points itself, so callers run grantPointsForCombo first; clearing the HudLayer
     * played flags lets those voices play again in the next combo.
     */
    private void reset() {
        // reset the score of this combo
        resetScore();

        // reset hudlayer voices
        HudLayer hudLayer = GameScene.getInstance().getHudLayer();
        hudLayer.dominatingPlayed = false;
        hudLayer.greatPlayed = false;
        hudLayer.impressivePlayed = false;
        hudLayer.monsterPlayed = false;
        hudLayer.godlikePlayed = false;

        comboCounter = 0;
        displayedCounter = 0;
        ((LevelScore)parent_).updateCombo();
    }

    @Override
    public void update(float dt) {
        if (dontUpdate) {
            // don't update if we have received a pause event
            return;
        }
        timeFromLastBlockKill += dt;
        timeSinceLastCountUp += dt;
        // reset does not zero timeFromLastBlockKill, so after a timeout this branch repeats every
        // frame until the next kill; that adds nothing, because grantPointsForCombo needs a
        // counter above 5.
        if (timeFromLastBlockKill > 1.5f) {
            grantPointsForCombo();
            reset();
        }

        // only increase the visually shown combo counter all MIN_TIME_BETWEE_VISUAL_INTERATION seconds
        if (timeSinceLastCountUp > MIN_TIME_BETWEE_VISUAL_INTERATION) {
            // The shown value trails the real counter by five and never goes down here: with
            // comboCounter 12 and displayedCounter 3 it jumps to 7, while counters of 5 or less
            // leave it at 0.
            if (displayedCounter < comboCounter - 5) {
                displayedCounter = comboCounter - 5;
                timeSinceLastCountUp = 0;
            }
        }
    }

    private void grantPointsForCombo() {
        // Only combos above 5 score. For example, comboCounter 10 adds 80 + 80 * 0.005 * 10 = 84
        // to unroundedScore.
        if (comboCounter > 5) {
            int scorehelpvalue = comboCounter * 8;
            GameScene.getInstance().getHudLayer().score.unroundedScore += (scorehelpvalue + scorehelpvalue * 0.005f * comboCounter);
            GameScene.getInstance().getHudLayer().updateComboLabels();
        }
    }

    public int getCurrentPointsForCombo() {
        return currentPointsForCombo;
    }

    public int getComboCounter() {
        return comboCounter;
    }

    public float getComboMultiplier() {
        return comboCounter * 0.005f;
    }

    @Override
    public void handleEvent(Message event) {
        switch (event.what) {
            case 4:
                dontUpdate = true;
                break;
            case 5:
                dontUpdate = false;
                break;
            case 22:
                grantPointsForCombo();
                reset();
                break;
        }
    }

    /**
     * Leaves displayedCounter alone; reset clears that and refreshes the parent.
     */
    public void resetScore() {
        comboCounter = 0;
        currentPointsForCombo = 0;
    }

    /**
     * Randomly either tilts the label by -4 to 4 degrees or scales it between 0.96 and 1.04, since
     * nextInt(MAX_SHAKE) returns 0 to 4.
     */
    private void shake(CCLabelAtlas label) {
        if (Tb.rand.nextBoolean()) {
            int rot = Tb.rand.nextInt(MAX_SHAKE);
            if (Tb.rand.nextBoolean()) {
                rot *= -1;
            }
            label.setRotation(rot);
        } else {
            int zoom = Tb.rand.nextInt(MAX_SHAKE);
            if (Tb.rand.nextBoolean()) {
                zoom *= -1;
            }
            label.setScale(1.0f + zoom / 100.0f);
        }
    }

    public void increaseComboCounter() {
        // Restarting the idle timer keeps update from ending the combo for another 1.5 seconds.
        timeFromLastBlockKill = 0;

        comboCounter++;

        if (!Sound.comboLoop.isPlaying()) {
            Sound.startSound(Sound.comboLoop);
        }

        // comboCounter / 100 is integer division, so 250 kills compare against 2.
        if (displayedCounter != comboCounter / 100) {
            shake(GameScene.getInstance().getHudLayer().comboBonusLabel);
            ((LevelScore)parent_).updateCombo();

        }

        updatePointsForComboCounter();
    }

    private void updatePointsForComboCounter() {
        // Same formula as grantPointsForCombo, truncated to int: 20 kills give 160 + 160 * 0.1 =
        // 176.
        float points = comboCounter * 8;
        points = points + points * 0.005f * comboCounter;
        currentPointsForCombo = (int)points;
    }

    public int getCurrentMultiplier() {
        return displayedCounter;
    }

    public String assembleString() {
        return "x" + displayedCounter;
    }
}
