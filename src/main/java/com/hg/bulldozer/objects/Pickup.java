/*
 * Runs the timed power-up pickups of a game round and shows their icons in the HUD. initPickups
 * clears the shared static state, fills the queue of unused menu selections, sets the duration of
 * each type and builds the top-right box with its PickupBar; it must run before any pickup is
 * collected. newPickupCollected creates a Pickup, which plays an intro animation at screen centre
 * and then sits in a corner slot, and plays an announcer voice. Each frame, updatePickups works
 * out which pickups may run, starts them, counts their time, makes them blink near the end and
 * expires them. At most one extension-type pickup and one pickup of each type run at once; the
 * others wait in collectedPickups.
 */
package com.hg.bulldozer.objects;

import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionInstant.CCCallFunc;
import com.hg.android.cocos2d.CCActionInterval.CCDelayTime;
import com.hg.android.cocos2d.CCActionInterval.CCFadeIn;
import com.hg.android.cocos2d.CCActionInterval.CCFadeOut;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCSprite;
import com.hg.bulldozer.Game;
import com.hg.bulldozer.R;
import com.hg.bulldozer.hapticlayer.HapticLayerPlayer;
import com.hg.bulldozer.layers.ObjectLayer;
import com.hg.bulldozer.scenes.GameScene;
import com.hg.bulldozer.scenes.PowerUpSelection;
import com.hg.bulldozer.sound.AudioPlayer;
import com.hg.bulldozer.sound.AudioPlayer.PlayerType;
import com.hg.bulldozer.sound.AudioPlayer.SoundType;
import com.hg.bulldozer.sound.Sound;
import com.hg.bulldozer.utils.Tb;

import java.util.HashMap;
import java.util.Vector;

public class Pickup {
  
  /**
   * Gap in pixels between the screen edge and the pickup icons.
   */
  private static final int PADDING = 18;

  /**
   * Seconds handed to the HUD timer when a type 102 pickup is created.
   */
  private static final int TIME_BONUS = 10;

  private static final int PICKUP_WIDTH = 64;
  private static final int PICKUP_HEIGHT = 64;
  /**
   * Icon opacity (out of 255) for a pickup that is collected but still waiting to run.
   */
  private static final int PICKUP_OPACITY_INACTIVE = 100;
  
  private static final float PICKUP_SCALE = 0.6f;
  
  /**
   * Blinking starts this many seconds before expiry; for a 10 s pickup that is at 8.2 s of active
   * time.
   */
  private static final float BLINKING_STARTTIME_BEFORE_INACTIVE = 1.8f;
  
  /**
   * One of the IDs 100 to 111 handled in the switches below.
   */
  public int type;

  private Bulldozer bulldozer;
  
  /**
   * Running time in seconds, read from activeTimes when the pickup is built.
   */
  private float activeTime;
  
  /**
   * Seconds counted only while isActive, so time spent waiting in the queue does not use up the
   * pickup.
   */
  private float currentActiveTime;
  
  /**
   * Set once so the endless blink action is started only one time.
   */
  private boolean startedBlinking;
  
  private CCSprite frame;
  
  private CCSprite border;
  
  /**
   * True for types 101, 103, 108, 109, 110 and 111; extensions exclude each other and stack in a
   * column at the right edge.
   */
  private boolean isExtension;
  
  /**
   * Set by checkNext once the pickup's dependencies allow it and never cleared; expiry removes the
   * pickup instead.
   */
  private boolean isActive;

  boolean solvedDependencies;
  
  /**
   * The flags below are cleared and rebuilt by updatePickups every frame, so each one is true only
   * while a pickup of that type is running.
   */
  public static boolean pickupBombBig;
  
  public static boolean pickupBombSmall;
  
  public static boolean pickupMorePower;
  
  public static boolean pickupMoreSpeed;
  
  public static boolean pickupScoreX2;
  
  public static boolean pickupScoreX4;
  
  public static boolean pickupGravity;
  
  public static boolean pickupLightSabers;
  
  public static boolean pickupMegaDozer;
  
  public static boolean pickupMachineGun;
  
  public static boolean pickupHoverDozer;
  
  /**
   * Becomes true when the intro animation ends; from then on updatePickups moves the icon to
   * posX/posY.
   */
  private boolean animationDone = false;
  
  /**
   * Target HUD position worked out by updatePickupPositions and applied in updatePickups.
   */
  private float posX, posY;
  
  // active duration in seconds, keyed by pickup type
  public static HashMap<Integer, Integer> activeTimes = new HashMap<Integer, Integer>();
  
  /**
   * Kept in collection order, which decides both the icon slots and which waiting pickup starts
   * first.
   */
  public static Vector<Pickup> collectedPickups = new Vector<Pickup>();
  
  /**
   * Menu-selected types not yet collected; getMoneyFromLeftPickups prices them.
   */
  public static Vector<Integer> pickupsLeft = new Vector<Integer>();

  public static Vector<Integer> alreadyCollectedPickups = new Vector<Integer>();
  
  private static PickupBar pickupBar;
  
  /**
   * Shared box at the top-right corner, shown only while an extension runs; PickupBar hangs off
   * it.
   */
  public static CCSprite borderTopRight;
  /**
   * Set when the big bomb expires and cleared again by the countdown in updatePickups.
   */
  public static boolean isExplosion = false;
  /**
   * Seconds counted since isExplosion was set; cleared once it reaches countExploDtMax.
   */
  private static float countExploDt = 0;
  private static final float countExploDtMax = 2;
  
  
  /**
   * Only newPickupCollected builds pickups; init needs activeTimes and the HUD layer to be ready.
   */
  private Pickup(int pType, Bulldozer bulldozer) {
    type = pType;
    this.bulldozer = bulldozer;
    init();
  }
  
  
  /**
   * Clears state from any earlier round before refilling it, so calling this again starts a fresh
   * round.
   */
  public static void initPickups() {
    collectedPickups.clear();
    pickupsLeft.clear();
    
    // Copies element by element, so later removals do not change the menu's own list.
    for(int i = 0;i < ObjectLayer.selectedPickupsFromMenu.size();i++)
      pickupsLeft.add(ObjectLayer.selectedPickupsFromMenu.get(i));

    // Every type that init can build needs an entry here, since init unboxes activeTimes.get(type)
    // into a float.
    resetPickupStates();
    activeTimes.clear();
    activeTimes.put(101, 5);
    activeTimes.put(103, 5);
    activeTimes.put(107, 10);
    activeTimes.put(108, 10);
    activeTimes.put(111, 10);
    activeTimes.put(110, 10);
    activeTimes.put(109, 10);
    activeTimes.put(100, 10);
    activeTimes.put(104, 10);
    activeTimes.put(105, 10);
    activeTimes.put(106, 10);
    activeTimes.put(102, 10);
    
    
    
    // Anchor (1,1) pins the box's top-right corner 3 px in from the right edge and 5 px down from
    // the top.
    borderTopRight = CCSprite.spriteWithSpriteFrameName("hud_pickup_box.png");
    borderTopRight.setAnchorPoint(1.f,1.f);
    borderTopRight.setPosition(Tb.w-3.0f, Tb.h-5.0f);
    GameScene.getInstance().getHudLayer().addChild(borderTopRight,0);
    
    // The static pickupBar is used by updatePickupPositions, which must not run before this line.
    pickupBar = PickupBar.getNewBar(borderTopRight);
    borderTopRight.addChild(pickupBar);
    
  }
  
  private static void resetPickupStates() {
    pickupBombBig = false;
    pickupBombSmall = false;
    pickupMorePower = false;
    pickupMoreSpeed = false;
    pickupScoreX2 = false;
    pickupScoreX4 = false;
    pickupGravity = false;
    pickupLightSabers = false;
    pickupMegaDozer = false;
    pickupMachineGun = false;
    pickupHoverDozer = false;
  }
  
  /** Adds a newly collected pickup and plays its announcement
   *  @param type integer ID of the pickup
   */
  
  public static void newPickupCollected(int type, Bulldozer bulldozer) {
    // Always true, so each call adds a pickup.
    boolean addNewPickup = true;

    // finish all running pickup animations first, so that the new pickup's
    // location can be determined from the previous ones
    for(int i = 0;i < collectedPickups.size();i++){

      // Reads the list by index because the type 102 branch below can remove entries from it.
      Pickup pickupTemp = collectedPickups.get(i);
      // Ending a running intro snaps that icon to its final scale and slot, so positions for the
      // new pickup are worked out from settled icons.
      if(!pickupTemp.animationDone){
        if(pickupTemp.type == 102) {
          pickupTemp.frame.removeFromParentAndCleanup(true);
          collectedPickups.remove(pickupTemp);
        }
        // Stops the intro sequence before its CCCallFunc can call animationDone a second time.
        pickupTemp.frame.stopAllActions();
        pickupTemp.animationDone();
      }
    }
    if(addNewPickup){
      // The constructor shows the intro and, for type 102, adds the time bonus right away;
      // startSound plays the announcer voice.
      collectedPickups.add(new Pickup(type,bulldozer));
      startSound(type);
    }
    
    // The cast picks Vector.remove(Object), which deletes the first entry equal to type;
    // remove(int) would treat 105 as an index.
    pickupsLeft.remove((Integer)type);
    
  }
  
  
  /**
   * Sums the shop price of each selected pickup never collected; with none left the result is 0.
   */
  public static int getMoneyFromLeftPickups() {
    int money = 0;
    
    for(Integer pickup : pickupsLeft) {
      money += PowerUpSelection.prices.get(pickup);
    }
    
    return money;
  }
  
  
  /**
   * Picks the icon and extension flag for the type, sets up the running time and border, then
   * starts the intro animation.
   */
  private void init() {
    
    currentActiveTime = 0;
    isActive = false;
    isExtension = false;
    startedBlinking = false;
    
    switch (type) {
      case 100:
        frame = CCSprite.spriteWithSpriteFrameName("pickupicon_power.png");
        break;
      case 101:
        frame = CCSprite.spriteWithSpriteFrameName("pickupicon_bomb.png");
        isExtension = true;
        break;
      case 102:
        frame = CCSprite.spriteWithSpriteFrameName("pickupicon_timebonus.png");
        GameScene.getInstance().getHudLayer().timer.setTimeBonus(TIME_BONUS);
        break;
      case 103:
        frame = CCSprite.spriteWithSpriteFrameName("pickupicon_dynamite.png");
        isExtension = true;
        break;
      case 104:
        frame = CCSprite.spriteWithSpriteFrameName("pickupicon_boost.png");
        break;
      case 105:
        frame = CCSprite.spriteWithSpriteFrameName("pickupicon_x2.png");
        break;
      case 106:
        frame = CCSprite.spriteWithSpriteFrameName("pickupicon_x4.png");
        break;
      case 107:
        frame = CCSprite.spriteWithSpriteFrameName("pickupicon_gravity.png");
        break;
      case 108:
        frame = CCSprite.spriteWithSpriteFrameName("pickupicon_hover.png");
        isExtension = true;
        break;
      case 109:
        frame = CCSprite.spriteWithSpriteFrameName("pickupicon_shovel.png");
        isExtension = true;
        break;
      case 110:
        frame = CCSprite.spriteWithSpriteFrameName("pickupicon_gun.png");
        isExtension = true;
        break;
      case 111:
        frame = CCSprite.spriteWithSpriteFrameName("pickupicon_laser.png");
        isExtension = true;
        break;
      default:
        break;
    }
    
    // Unboxing means a type with no entry in activeTimes fails here.
    activeTime = activeTimes.get(type);
    // Only the non-extension types 100, 104, 105, 106 and 107 get a border box, hidden until the
    // intro ends; elsewhere border stays null.
    if (!isExtension && type != 102) {
      border = CCSprite.spriteWithSpriteFrameName("hud_pickup_box.png");
      border.setVisible(false);
      GameScene.getInstance().getHudLayer().addChild(border,0);
    }
    // The icon starts transparent at the screen centre and fades in.
    frame.setOpacity(0);
    frame.setAnchorPoint(0.5f,0.5f);
    frame.setPosition(Tb.w/2.0f, Tb.h/2.0f);
    GameScene.getInstance().getHudLayer().addChild(frame,0);
    
    final float fTime = 0.4f;
    final float subScaleBTime = 0.15f;
    final float subWaitTime = 0.2f;
    final float scale = 1.6f;
    
    // The fade-in and the first scale step run side by side for 0.4 s.
    frame.runAction(CCFadeIn.actionWithDuration(CCFadeIn.class,fTime));
    // Scale to 1.6, shrink to 1.36 (1.6 × 0.85) over 0.15 s, hold 0.2 s, fade out 0.3 s: 1.05 s in
    // all. Then CCCallFunc calls animationDone by its name, so that method must keep its name.
    frame.runAction(CCSequence.actions(CCScaleTo.actionWithDuration(CCScaleTo.class,fTime,scale),
            CCScaleTo.actionWithDuration(CCScaleTo.class,subScaleBTime,scale*0.85f),
            CCDelayTime.actionWithDuration(CCDelayTime.class,subWaitTime),
            CCFadeOut.actionWithDuration(CCFadeOut.class,0.3f),
            CCCallFunc.actionWithTarget(CCCallFunc.class,this,"animationDone")));
  }
  
  /**
   * Starts the effect sounds when a pickup begins to run. Looping players go into
   * Sound.pickupSounds under their type, so expired can find and stop them.
   */
  private void playSound(int type) {
    switch (type) {
      // Both bombs add their fuse sound to Sound.bombWire; either bomb's expiry stops every entry
      // there.
      case 101:
      case 103: {
        AudioPlayer wire = AudioPlayer.createWithSound(PlayerType.MediaPlayer, SoundType.Sfx, R.raw.bomb_wire);
        Sound.startSound(wire);
        Sound.bombWire.add(wire);
        break;
      } 
      // Looping hover sound, stopped when type 108 expires.
      case 108: {
        AudioPlayer hoverDozer = AudioPlayer.createWithSound(PlayerType.MediaPlayer, SoundType.Sfx, R.raw.hover_dozer);
        hoverDozer.setIsLooping(true);
        Sound.startSound(hoverDozer);
        Sound.pickupSounds.put(108, hoverDozer);
        break;
      }
      // Plays the shared Sound.pickupMegadozer player; nothing is kept for expiry here.
      case 109: {
        Sound.startSound(Sound.pickupMegadozer);
        break;
      }
      // A one-shot pickup sound plus a looping gun sound, which is also kept in Sound.machinegun.
      case 110: {
        AudioPlayer pickupMachineGun = AudioPlayer.createWithSound(PlayerType.MediaPlayer, SoundType.Sfx, R.raw.pickup_machinegun);
        Sound.startSound(pickupMachineGun);
        Sound.addToActiveSfx(pickupMachineGun);
        Sound.machinegun = AudioPlayer.createWithSound(PlayerType.MediaPlayer, SoundType.Sfx, R.raw.machinegun);
        Sound.machinegun.setIsLooping(true);
        Sound.startSound(Sound.machinegun);
        Sound.pickupSounds.put(110, Sound.machinegun);
        break;
      }
      // Looping saber hum, stopped when type 111 expires.
      case 111: {
        AudioPlayer lightsaber = AudioPlayer.createWithSound(PlayerType.MediaPlayer, SoundType.Sfx, R.raw.lightsaber);
        lightsaber.setIsLooping(true);
        Sound.startSound(lightsaber);
        Sound.pickupSounds.put(111, lightsaber);
        break;
      }
      case 104: {
        AudioPlayer boost = AudioPlayer.createWithSound(PlayerType.MediaPlayer, SoundType.Sfx, R.raw.boost);
        boost.setIsLooping(true);
        Sound.startSound(boost);
        Sound.pickupSounds.put(104, boost);
        break;
      }
      default:
        break;
    }
  }
  
  /**
   * Called by the intro's CCCallFunc, or directly from newPickupCollected when an intro is cut
   * short.
   */
  public void animationDone() {
    if (!isExtension && type != 102) {
      border.setVisible(true);
    }
    // Icons waiting to run are lowered to 100 by updatePickups in the next frame.
    frame.setOpacity(255);
    frame.setScale(PICKUP_SCALE);
    
    // From now on updatePickups keeps the icon at its slot.
    animationDone = true;
    
    // A time-bonus pickup is removed inside this call, so it never sits in a slot.
    updatePickupPositions();
  }
  
  /**
   * True if any of the six extension flags is set; these are the only types that use the top-right
   * box.
   */
  private static boolean anyExtensionActive() {
    return (pickupBombBig || pickupBombSmall || pickupHoverDozer || pickupLightSabers || pickupMachineGun || pickupMegaDozer);
  }
  
  /**
   * Works out slots for all collected pickups in list order. Extensions form a column at the right
   * edge and the others form a row to their left.
   */
  public void updatePickupPositions() {
    
    // A time bonus has nothing to run over time, so its icon and list entry go as soon as the
    // intro ends.
    if(type == 102) {
      frame.removeFromParentAndCleanup(true);
      collectedPickups.remove(this);
    }
    
    // Counters of extension slots and normal slots handed out so far.
    int locationExtensions = 0;
    int locationNormal = 0;
    for(int i = 0,amount=collectedPickups.size();i<amount;i++){
      Pickup pickup = collectedPickups.get(i);
      if(pickup.isExtension){
        // The first extension sits in the corner at scale 0.6: both offsets are 18 + 0.6 × 32 =
        // 37.2 px in from the right and top.
        if(locationExtensions == 0 ){
          
          pickup.frame.setScale(PICKUP_SCALE);
          pickup.posX = Tb.w-PADDING-pickup.frame.scale()*(PICKUP_WIDTH/2) ;
          pickup.posY = Tb.h-PADDING-pickup.frame.scale()*(PICKUP_HEIGHT/2);
        }
        else{
          // Later extensions shrink to 0.48 and go 45 px lower each time; the second one (n = 1)
          // has y = Tb.h − 18 − 32 + 6 − 45 = Tb.h − 89.
          final float scale = PICKUP_SCALE*0.8f;
          
          pickup.frame.setScale(scale);
          pickup.posX = Tb.w-PADDING-(PICKUP_WIDTH/2)*PICKUP_SCALE;
          pickup.posY = Tb.h-PADDING-PICKUP_HEIGHT/2 + 6 - locationExtensions*45;
        }
        locationExtensions++;
      }
      else{
        // Normal icons go leftward 64 px apart, starting 102 px from the right edge; the third one
        // (n = 2) is at x = Tb.w − 230.
        pickup.posX = Tb.w-PADDING-PICKUP_WIDTH/2-52-locationNormal*PICKUP_WIDTH;
        pickup.posY = Tb.h-PADDING-pickup.frame.scale()*(PICKUP_HEIGHT/2);
        
        locationNormal++;
      }
    }
    
    // The queue background stretches down 52 px for each extension past the first; with 3
    // extensions it moves to y = −104.
    if (locationExtensions <= 1) {
      pickupBar.extensionQueueBg.setPosition(pickupBar.extensionQueueBg.position.x, 0);    
    } else {
      pickupBar.extensionQueueBg.setPosition(pickupBar.extensionQueueBg.position.x, -(locationExtensions - 1) * 52);
    }
    
  }
  
  /**
   * Ends a running pickup. It sets off the bomb blasts, stops the looping sounds, drops the pickup
   * from the list, moves the other icons up and removes this icon's sprites.
   */
  public void expired() {
    
    // Runs first, before any sound or list change below.
    BulldozerExtensions.onExpired( type );
    
    switch (type) {
      // The big bomb sets off a haptic effect and silences the fuse sounds before the blast.
      case 101:{
        HapticLayerPlayer player = HapticLayerPlayer.createWithEffectId(79, 0, 0);
        player.play();
        
        // The volume is set to zero before each stop.
        for(AudioPlayer temp : Sound.bombWire) {
          temp.setVolume(0,0);
          temp.updateVolume();
          Sound.stopSound(temp);
        }
        
        AudioPlayer boom_big = AudioPlayer.createWithSound(PlayerType.MediaPlayer, SoundType.Sfx, R.raw.bomb_boom);
        Sound.startSound(boom_big);
        Sound.addToActiveSfx(boom_big);
        
        // Starts the 2 s isExplosion countdown kept in updatePickups.
        isExplosion = true;
        
        bulldozer.camera.shake();
        
        ObjectLayer.grandExplosion = true;
        // Casting to int truncates the bulldozer's position to pick the grid cell where the blast
        // starts.
        bulldozer.blockStackMap[(int) bulldozer.posX][(int) bulldozer.posY].startExplosion(3.f, 6, true, false);
        
        break;    
      }
      // The dynamite uses its own haptic effect and blast sound, and has no isExplosion flag.
      case 103: {
        
        for(AudioPlayer temp : Sound.bombWire) {
          temp.setVolume(0,0);
          temp.updateVolume();
          Sound.stopSound(temp);
        }
        
        HapticLayerPlayer dynamitePlayer = HapticLayerPlayer.createWithEffectId(76, 0, 0);
        dynamitePlayer.play();
        
        AudioPlayer boom_small = AudioPlayer.createWithSound(PlayerType.MediaPlayer, 
                          SoundType.Sfx, R.raw.dynamite_detonate);
        Sound.startSound(boom_small);
        Sound.addToActiveSfx(boom_small);
     
       
        
        bulldozer.camera.shake();
        
        // This one rounds the position to the nearest cell instead of truncating.
        bulldozer.blockStackMap[Math.round(bulldozer.posX)][Math.round(bulldozer.posY)].startExplosion(3.f, 4, true, false);
        
        break;
      }
      // Stops the looping gun sound stored by playSound and removes its map entry.
      case 110: {
        Sound.stopSound(Sound.pickupSounds.get(110));
        Sound.pickupSounds.remove(Integer.valueOf(110));
        break;
      }
      case 104: {
        Sound.stopSound(Sound.pickupSounds.get(104));
        Sound.pickupSounds.remove(Integer.valueOf(104));
        break;
      }
      case 108: {
        Sound.stopSound(Sound.pickupSounds.get(108));
        Sound.pickupSounds.remove(Integer.valueOf(108));
        GameScene.getInstance().getObjectLayer().getMyDozer().setHoverTimer(0);
        break;
      }
      case 111: {
        Sound.stopSound(Sound.pickupSounds.get(111));
        Sound.pickupSounds.remove(Integer.valueOf(111));
        break;
      }
      default:
        break;
    }
    
    // The removal has to come before updatePickupPositions so the freed slot is filled.
    collectedPickups.remove(this);
    
    // updatePickups walks the list backwards, so this mid-loop removal skips no pickup.
    updatePickupPositions();
    
    frame.removeFromParentAndCleanup(true);
    // Extensions and time bonuses never get a border, so it may be null.
    if (null != border) {
      border.removeFromParentAndCleanup(true);
    }
    
  }
  
  /**
   * Per-frame driver. It rebuilds the flags, starts any pickups now allowed, places icons, counts
   * active time, blinks and expires pickups, then updates the gun bullets.
   */
  public static void updatePickups(float dt, Bulldozer bulldozer) {
    
    // Clearing then calling checkNext rebuilds the flags from the running pickups alone, so an
    // expired type drops out the next frame.
    resetPickupStates();
    checkNext();
    
    // Walks backwards because expired removes the current entry from collectedPickups.
    for(int i = collectedPickups.size()-1;i>=0;i--){
      Pickup pickup = collectedPickups.get(i);

      // Icons still in their intro stay where the intro animation puts them.
      if (pickup.animationDone) {
        pickup.frame.setPosition(pickup.posX, pickup.posY);
        if (!pickup.isExtension && pickup.type != 102) {
          pickup.border.setPositionInPixels(pickup.frame.position);
        }
      }
      
      // For a 5 s bomb, blinking starts at 3.2 s and the blast comes at 5 s.
      if(pickup.isActive){
        pickup.currentActiveTime += dt;
        if(pickup.currentActiveTime >= pickup.activeTime - BLINKING_STARTTIME_BEFORE_INACTIVE && !pickup.startedBlinking){
          pickup.blink();
          pickup.startedBlinking = true;
        }
        if(pickup.currentActiveTime >= pickup.activeTime){
          pickup.expired();
        }
      }
      
      // Once blinking starts, the blink action controls opacity, so it is not overwritten here.
      if ( pickup.animationDone && !pickup.startedBlinking ) {
        if(pickup.isActive)
          pickup.frame.setOpacity(255);
        else
          pickup.frame.setOpacity(PICKUP_OPACITY_INACTIVE);
      }
      
      
      // This sits inside the pickup loop, so the count goes up by dt once per collected pickup
      // each frame and does not move while the list is empty.
      if(isExplosion){
        if(countExploDt >= countExploDtMax){
          isExplosion = false;
          countExploDt = 0;
        }
        else {
          countExploDt += dt;
        }
      }
    }
    
    // Shows the corner box only while an extension runs.
    if(anyExtensionActive()){
      borderTopRight.setVisible(true);
    }
    else{
      borderTopRight.setVisible(false);
    }
    
    // Bullets move only while a block map exists, and the flag is cleared once every bullet is
    // inactive.
    if (BulldozerExtensions.bulletsNeedUpdate) {
      
      if (GameScene.getInstance().getObjectLayer().blockStackMap != null) {
        boolean isAnyBulletActive = false;
        for (Machinegunbullet bullet : BulldozerExtensions.bullets) {
          if (bullet.isActive) {
            bullet.update(dt);
            isAnyBulletActive = true;
          }
        }
        if (!isAnyBulletActive) BulldozerExtensions.bulletsNeedUpdate = false;
      }
    }
    
  }
  
  /**
   * Repeats a 0.3 s fade-out and a 0.2 s fade-in (a 0.5 s cycle) until the sprite is removed at
   * expiry.
   */
  private void blink() {
    CCRepeatForever action = CCRepeatForever.actionWithAction(CCRepeatForever.class,
            CCSequence.actions(CCFadeOut.actionWithDuration(CCFadeOut.class,0.3f), CCFadeIn.actionWithDuration(CCFadeIn.class,0.2f)));  
    frame.runAction(action);
    
  }
  
  /**
   * Goes through the list in collection order, so an earlier pickup that starts here blocks later
   * ones of the same kind in this same pass.
   */
  private static void checkNext() {
    for(Pickup pickup : collectedPickups){
      if(pickup.checkDependencies()){
        updatePickupState(pickup.type, true);
        // onStart runs only on the change from waiting to running, even though the flag is set
        // again every frame.
        if(!pickup.isActive)
          pickup.onStart();
        
        // Stays true even when onStart returns early out of game, so the start is not tried again.
        pickup.isActive = true;
      }
    }
  }
  
  /**
   * A pickup may run unless a different running pickup is also an extension (when this one is one)
   * or has the same type. Two queued dynamites therefore run one after the other.
   */
  private boolean checkDependencies() {
    // if there is an extension or same type active, return false
    for(Pickup pickup : collectedPickups){
      if(this != pickup && pickup.isActive && isExtension && pickup.isExtension){
        return false;
      }
      if(this != pickup && type == pickup.type && pickup.isActive){
        return false;
      }
    }
    return true;
  }
  
  /**
   * Outside a game, sounds and effects are skipped, but the pickup still counts as running.
   */
  private void onStart() {
    // skip the following if not in game
    if (!Game.isIngame) return;
    
    // Effect sounds and extension setup start only here, when the pickup starts running, not when
    // it is collected.
    playSound(type);
    BulldozerExtensions.onStart(type, activeTime);
  }

  /**
   * Sets the static flag for a type; 102 has no flag and falls through.
   */
  private static void updatePickupState(int type, boolean active) {
    switch (type) {
      case 100:{
        pickupMorePower = active;
        break;
      }
      case 101:{
        pickupBombBig = active;
        break;
      }
      case 103:{
        pickupBombSmall = active;
        break;
      }
      case 104:{
        pickupMoreSpeed = active;
        break;
      }
      case 105:{
        pickupScoreX2 = active;
        break;
      }
      case 106:{
        pickupScoreX4 = active;
        break;
      }
      case 107:{
        pickupGravity = active;
        break;
      }
      case 111:{
        pickupLightSabers = active;
        break;
      }
      case 109:{
        pickupMegaDozer = active;
        break;
      }
      case 110:{
        pickupMachineGun = active;
        break;
      }
      case 108:{
        pickupHoverDozer = active;
        break;
      }
      default:
        break;
    }
  }
  
  /**
   * Seconds this pickup has run, 0 while it is still waiting.
   */
  public float getCurrentActiveTime() {
    return currentActiveTime;
  }

  
  /**
   * Plays the announcer voice for the type at the moment of collection, before the pickup may
   * start running.
   */
  public static void startSound(int type) {
    
    switch (type) {
    case 101: {
      AudioPlayer bomb = AudioPlayer.createWithSound(PlayerType.MediaPlayer, 
                            SoundType.Sfx, R.raw.announcer_bomb);
      Sound.startSound(bomb);
      break;
    } 
    case 103: {
      AudioPlayer dynamite = AudioPlayer.createWithSound(PlayerType.MediaPlayer, 
                            SoundType.Sfx, R.raw.announcer_dynamite);
      Sound.startSound(dynamite);
      break;
    } 
    case 107: {
      AudioPlayer gravity = AudioPlayer.createWithSound(PlayerType.MediaPlayer, 
                                                      SoundType.Sfx, R.raw.announcer_gravity);
      Sound.startSound(gravity);
      break;
    }
    case 108: {
      AudioPlayer hover = AudioPlayer.createWithSound(PlayerType.MediaPlayer, 
                                                      SoundType.Sfx, R.raw.announcer_hover);
      Sound.startSound(hover);
      break;
    }
    case 111: {
      AudioPlayer laser = AudioPlayer.createWithSound(PlayerType.MediaPlayer, 
                                                      SoundType.Sfx, R.raw.announcer_laser);
      Sound.startSound(laser);
      break;
    }
    case 109: {
      AudioPlayer mega = AudioPlayer.createWithSound(PlayerType.MediaPlayer, 
                                                      SoundType.Sfx, R.raw.announcer_mega);
      Sound.startSound(mega);
      break;
    }
    // The gun also plays the shared pickupMachinegun player before its voice line.
    case 110: {
      Sound.startSound(Sound.pickupMachinegun);
      AudioPlayer cannon = AudioPlayer.createWithSound(PlayerType.MediaPlayer, 
                                                      SoundType.Sfx, R.raw.announcer_cannon);
      Sound.startSound(cannon);
      break;
    }
    case 104: {
      AudioPlayer nitro = AudioPlayer.createWithSound(PlayerType.MediaPlayer, 
                                                      SoundType.Sfx, R.raw.announcer_nitro);
      Sound.startSound(nitro);
      break;
    }
    case 100: {
      AudioPlayer power = AudioPlayer.createWithSound(PlayerType.MediaPlayer, 
                                                      SoundType.Sfx, R.raw.announcer_power);
      Sound.startSound(power);
      break;
    }
    case 105: {
      AudioPlayer x2 = AudioPlayer.createWithSound(PlayerType.MediaPlayer, 
                                                      SoundType.Sfx, R.raw.announcer_twinbonus);
      Sound.startSound(x2);
      break;
    }
    case 106: {
      AudioPlayer x4 = AudioPlayer.createWithSound(PlayerType.MediaPlayer, 
                                                      SoundType.Sfx, R.raw.announcer_quadbonus);
      Sound.startSound(x4);
      break;
    }
    // The time bonus announces itself like the others, although it never takes a slot.
    case 102: {
      AudioPlayer extraTime = AudioPlayer.createWithSound(PlayerType.MediaPlayer, 
                                                      SoundType.Sfx, R.raw.announcer_extratime);
      Sound.startSound(extraTime);
      break;
    }
    default:
      break;
    }
  }
  
}
