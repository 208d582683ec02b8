/*
 * Runs a level's countdown on the HUD. init creates a small atlas label at top centre and a hidden
 * large label for zoom effects, and it registers with the event dispatcher so that pause and
 * resume events suspend and restart its scheduled updates and actions. Remaining time comes from
 * the constructor, setTime or setTimeBonus. update then measures wall-clock seconds from
 * timer_start, which startTimer sets, takes one second off per change, refreshes the label, plays
 * announcements at fixed totals and handles time running out. The public static fields
 * timeForLevel, currentTimeInSeconds and countdownRunning carry shared state.
 */
package com.hg.bulldozer.objects;

import android.os.Message;

import com.flurry.android.FlurryAgent;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCActionManager;
import com.hg.android.cocos2d.CCLabelAtlas;
import com.hg.android.cocos2d.CCLabelTTF;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScheduler;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.platforms.android.CCKeyDispatcher;
import com.hg.bulldozer.Game;
import com.hg.bulldozer.LevelScore;
import com.hg.bulldozer.R;
import com.hg.bulldozer.eventmanager.GameEventDispatcher;
import com.hg.bulldozer.eventmanager.GameEventReceiver;
import com.hg.bulldozer.layers.HudLayer;
import com.hg.bulldozer.scenes.GameScene;
import com.hg.bulldozer.sound.AudioPlayer;
import com.hg.bulldozer.sound.Sound;
import com.hg.bulldozer.utils.Tb;

import java.util.HashMap;

/**
 * Level countdown. Remaining time lives in remainingMinutes/remainingSeconds and is counted
 * down once per wall-clock second measured with System.currentTimeMillis, not from frame dt.
 */
public class ClockObject extends CCNode implements GameEventReceiver{
    /**
     * Wall-clock reference in milliseconds; update moves it forward after a pause and resets it
     * every minute. If startTimer never ran, the first update sees an elapsed time over 60000 and
     * resets it to now.
     */
    private long timer_start = 0;
    private long timer_elapsed = 0;
    private boolean hasBeenPaused = false;
    
    /**
     * Minimum accumulated dt before the atlas label is rewritten; see the throttle in update.
     */
    private static final float GAMETIME_UPDATE_DELAY_FIX = 0.01f;
    
    public static int timeForLevel = 0;
    
    private HudLayer parent;
    
    public CCLabelAtlas gameTime;
    private CCLabelTTF zoomTime;
    private float gameTimeUpdateDelay = 0.0f;
    
    private int remainingSeconds = 5;
    private int remainingMinutes = 0;
    
    /**
     * Last seen seconds value of the wall-clock elapsed time, 0..59; a change in it triggers each
     * one-second decrement.
     */
    private long gameSeconds = 0;
    private long gameMinutes = 0;
    /**
     * True only in an update where remainingSeconds was decremented; handleTimerWarnings and the
     * last-ten-seconds display depend on it, and it is cleared at the end of update. A minute
     * rollover does not set it.
     */
    boolean updatedSecondsThisTick = false;
    
    public static int currentTimeInSeconds = 0;
    public static boolean countdownRunning = false;
    
    public boolean hasEnded = false;
	
    /**
     * init builds the labels with "90" before the remaining values are set. The label keeps that text
     * until setTime or update rewrites it.
     */
    private ClockObject(int minutes, int seconds, HudLayer parent){
        this.parent = parent;
        init();

        remainingMinutes = minutes;
        remainingSeconds = seconds;
        
        // Static reset; setTime() recomputes it from the level.
        timeForLevel = 0;
    }
    
    public static ClockObject newTimer(int minutes, int seconds, HudLayer parent){
        return new ClockObject(minutes, seconds, parent);
    }
     
    @Override
    public void init(){
        super.init();
        
        this.zoomTime = Tb.getLabel("90", Tb.w, "fonts/PassionOne-Bold.ttf" , 100, new CCTypes.ccColor3B(100,100,100));
        this.zoomTime.setColor(new CCTypes.ccColor3B(255,240,0));
        this.zoomTime.setVisible(false);
        this.addChild(zoomTime);
        
        this.gameTime = CCLabelAtlas.labelWithString(CCLabelAtlas.class, "90", "hud_numbers.png", 14, 22, '0');
        this.gameTime.setScale(1.15f);
        this.gameTime.setColor(250, 250, 0);
        this.gameTime.setAnchorPoint(.5f, 1f);
        this.gameTime.setPosition(Tb.w/2.0f, Tb.h- 5.0f);
        this.addChild(this.gameTime);
        
        // pause, resume and a third event id
        GameEventDispatcher.sharedDispatcher().registerEventReceiver(this, 4, 5, 21);
    }
    
    /**
     * Total in seconds; for example, 1 minute 5 seconds gives 65.
     */
    public int getRemainingTime(){
        return remainingMinutes * 60 + remainingSeconds;
    }
    
    @Override
    public void handleEvent(Message event) {
        switch (event.what) {
        case 5:
            this.resumeTimer();
            break;
        case 4:
            this.pauseTimer();
            break;
        }
    }
    
    /**
     * Needs to run when counting should begin, since update measures every second from this
     * reference.
     */
    public void startTimer() {
        this.timer_start = System.currentTimeMillis();
    }
    
    public void pauseTimer() {
        // Pausing this node in the scheduler and action manager stops update and any running zoom
        // action. Wall-clock time still passes meanwhile, and the flag set by resumeTimer makes
        // update discard it.
        CCScheduler.sharedScheduler().pauseTarget(this);
        CCActionManager.sharedManager().pauseTarget(this);
    }
    
    public void resumeTimer() { 
        CCScheduler.sharedScheduler().resumeTarget(this);
        CCActionManager.sharedManager().resumeTarget(this);
        // if we resume the timer we will jump forward in time because the game has been paused
        // that is why we have to recalculate "timer_start" in "update()" stage (using hasBeenPaused) to prevent an ugly jump forward in time
        this.hasBeenPaused = true;
    }
    
    public void setTime(int minutes, int seconds) {
        this.remainingMinutes = minutes;
        this.remainingSeconds = seconds;
        this.gameTime.setString(Integer.toString(this.getRemainingTime()));
    }
    
    public void setTime() {
    	calculateTimeForLevel();
    	this.remainingMinutes = timeForLevel/60;
        this.remainingSeconds = timeForLevel%60;
        this.gameTime.setString(Integer.toString(this.getRemainingTime()));
    }
    
    /**
     * Below level 7 the time is 25 plus 5 per level; for example, level 3 gives 40 seconds, which
     * setTime splits into 0 minutes and 40 seconds. Level 7 and above gets 60.
     */
    private void calculateTimeForLevel(){
    	int currentlevel = PC.getXpLevel();
    	
		if(currentlevel < 7) timeForLevel = (currentlevel*5)+25;
		else timeForLevel = 60;
    }
    
    /**
     * Example: 0:55 plus 10 gives 65 seconds, which rolls into 1:05.
     */
    public void setTimeBonus(int seconds){
        this.remainingSeconds += seconds;
        if(this.remainingSeconds > 60) {
            this.remainingMinutes++;
            this.remainingSeconds -= 60;
        }
        
        // The whole remaining time is checked, so the countdown sound stops when more than
        // 10 seconds remain.
        if(getRemainingTime() > 10){
        	Sound.stopSound(Sound.countdown);
        }
    }
    
    @Override
    public void update(float dt) {
    	// Removes itself once no game scene exists, because the rest of update calls into the
    	// scene.
    	if (GameScene.getInstance() == null) {
    		removeFromParentAndCleanup(true);
    	} else {
    	
    		//Recalculate "timer_start" to avoid jump in time (after resuming counter from pause)
	        if(this.hasBeenPaused == true){
	            // Shifts timer_start by the time spent paused so elapsed time resumes where it
	            // stopped. Example: timer_elapsed was 12000, then 5000 ms pass paused. Now - start is
	            // 17000, start moves forward 5000, and elapsed is back to 12000.
	            long timeElapsedSinceLastTimerSnapshot = System.currentTimeMillis() - this.timer_start;
	            this.timer_start += (timeElapsedSinceLastTimerSnapshot - this.timer_elapsed);
	        }
	        
	        this.timer_elapsed = System.currentTimeMillis() - this.timer_start;
	        // Elapsed time wraps every minute, so timer_elapsed stays within 0..60000 and the seconds
	        // value below stays in 0..59.
	        if(this.timer_elapsed > 60000) {
	            this.timer_start = System.currentTimeMillis();
	            this.timer_elapsed = 0;
	        }
	        
	        // Whole seconds within the current minute; for example, an elapsed time of 12345 gives
	        // 12. A frame counts down only when this differs from gameSeconds.
	        long tmp_session_seconds = (this.timer_elapsed/1000)%60;
	        if(tmp_session_seconds != this.gameSeconds) {
	            this.gameSeconds = tmp_session_seconds;
	            // Seconds count down first. At zero seconds a minute is borrowed as 59, so 1:00
	            // becomes 0:59 in one tick without setting the flag.
	            if(this.remainingSeconds > 0) {
	            	updatedSecondsThisTick = true;
	                this.remainingSeconds--;
	            }
	            else if(this.remainingMinutes > 0) {
	                this.remainingMinutes--;
	                this.remainingSeconds = 59;
	            } else {
	            	// Both parts at zero means time is up. Unless the scene is quitting, this logs
	            	// a Levelend event with reason timeup, queues event 22, shows the TIME_UP
	            	// message and announcer, starts fireworks when the level score beats the
	            	// current enemy's estimated points, and stops a running countdown sound.
	            	if (!GameScene.getInstance().isQuiting) {
	            		HashMap<String, String> parameters = new HashMap<String, String>();
	            		parameters.put("reason", "timeup");
	            		FlurryAgent.logEvent("Levelend", parameters);
	            		GameEventDispatcher.sharedDispatcher().queueMessage(22);
	            		GameScene.getInstance().getHudLayer().showLevelEndMessage(ResHandler.getString(R.string.TIME_UP), false);
	            		
	            		AudioPlayer timeup = AudioPlayer.createWithSound(AudioPlayer.PlayerType.MediaPlayer, 
	                            AudioPlayer.SoundType.Sfx, 
	                            R.raw.announcer_timeup);
	            		Sound.startSound(timeup);
	            		
	            		if(LevelScore.currentLevelScore > Game.currentEnemy.estimatedPoints) GameScene.getInstance().getObjectLayer().startFireWork();
	            		
	            		if(countdownRunning){
	            			Sound.stopSound(Sound.countdown);
	            			countdownRunning = false;
	            		}
	            	}
	            }
	            
	            if(this.gameSeconds <= 0) {
	                this.gameMinutes = (this.gameMinutes+1)%60;
	            }
	        }
	        
	        // The label refresh is throttled by accumulated dt. At about 0.0167 s per frame, one
	        // frame only adds to the delay and the next rewrites the label, so the label changes
	        // every second frame. The same step publishes the total in currentTimeInSeconds.
	        if(this.gameTimeUpdateDelay >= GAMETIME_UPDATE_DELAY_FIX) {
	            currentTimeInSeconds = (this.remainingSeconds + this.remainingMinutes * 60);
	            this.gameTime.setString(Integer.toString(currentTimeInSeconds));
	            this.gameTimeUpdateDelay = 0f;
	        }
	        else {
	            this.gameTimeUpdateDelay += dt;
	        }
	        
	        if(this.hasBeenPaused == true) {
	            this.hasBeenPaused = false;
	        }
	        
	        handleTimerWarnings(getRemainingTime());
	        // In the last ten seconds, each decrement hides the small label and stopwatch and
	        // zooms the seconds value at the centre; seconds alone is the whole time here because
	        // minutes are zero. Reaching 10 starts the countdown sound. Once time is above 10
	        // again, for example after a bonus, the next decrement shows them again.
	        if(getRemainingTime() < 11 && updatedSecondsThisTick){
	        	if (GameScene.getInstance() != null) GameScene.getInstance().getHudLayer().stopWatch.setVisible(false);
	        	gameTime.setVisible(false);
	        	zoom(Integer.toString(this.remainingSeconds),false);
	        	switch(this.remainingSeconds){
	        		case(10) :
	        			Sound.startSound(Sound.countdown);
	        			countdownRunning = true;
	        			break;
	        	}
	        }
	        else if(updatedSecondsThisTick){
	        	gameTime.setVisible(true);
	        	if (GameScene.getInstance() != null) GameScene.getInstance().getHudLayer().stopWatch.setVisible(true);
	        }
	        updatedSecondsThisTick = false;
    	}
    }
    
    /**
     * Checked right after a decrement: going from 62 to 61 plays the one-minute announcement and
     * zooms "60", and 31 plays the thirty-second one and zooms "30".
     */
    private void handleTimerWarnings(int t) {
    	if(updatedSecondsThisTick){
	    	if(t == 61) {
	    		AudioPlayer sixtySeconds = AudioPlayer.createWithSound(AudioPlayer.PlayerType.MediaPlayer, 
	                    AudioPlayer.SoundType.Sfx, 
	                    R.raw.announcer_1min);
	    		Sound.startSound(sixtySeconds);
	    		zoom("60", true);
	    	}
	    	else if(t == 31) {
	    		AudioPlayer thirtySeconds = AudioPlayer.createWithSound(AudioPlayer.PlayerType.MediaPlayer, 
	                    AudioPlayer.SoundType.Sfx, 
	                    R.raw.announcer_30s);
	    		Sound.startSound(thirtySeconds);
	    		zoom("30", true);
	    	}
    	}
    }
    
    /**
     * Resets the large label to invisible, scale 0, at screen centre, then runs scale and fade
     * together. Style true scales to 3 over 1.6 s while fading in over 1 s and out over 0.5 s;
     * false scales to 2 over 0.9 s with 0.6 s in and 0.3 s out.
     */
    private void zoom(String text, boolean style){
    	zoomTime.setString(text);
    	zoomTime.setVisible(true);
    	zoomTime.setAnchorPoint(.5f, .5f);
    	zoomTime.setPosition(Tb.w/2.0f, Tb.h/2.0f);
    	zoomTime.setScale(0.0f);
    	zoomTime.setOpacity(0);
    	
    	CCActionInterval.CCScaleTo act;
    	CCActionInterval.CCSequence fade;
    	if(style == true) {
    		act = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 1.6f, 3.0f);
    		CCActionInterval.CCFadeIn fadein = CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 1.0f);
    	    CCActionInterval.CCFadeOut fadeout = CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.5f);
    	    fade = CCActionInterval.CCSequence.actions(fadein, fadeout);

    	} else {
    		act = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, .9f, 2.0f);
    		CCActionInterval.CCFadeIn fadein = CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, .6f);
	    	CCActionInterval.CCFadeOut fadeout = CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, .3f);
	    	fade = CCActionInterval.CCSequence.actions(fadein, fadeout);
    	}
    	
    	zoomTime.runAction(act);
    	zoomTime.runAction(fade);
    }

    @Override
    public void cleanup() {
        this.removeAllChildrenWithCleanup(true);
        GameEventDispatcher.sharedDispatcher().unregisterEventReceiver(this);
        this.stopAllActions();
        this.unscheduleAllSelectors();
        CCKeyDispatcher.sharedDispatcher().removeDelegate(this);
        parent = null;
    }
    
    public int getTimeBonus(){ 	
    	// Returns the remaining total only while the scene is quitting, and 0 otherwise.
    	if(!GameScene.getInstance().isQuiting) return 0;
    	return getRemainingTime();
    }
}
