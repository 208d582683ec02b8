/*
 * Models one destructible cell of a level. A numeric type code, together with a sub-index, a
 * colour letter and a height, picks the block's sprite, resilience, weight and material. The
 * constructor registers a weak reference with GameScene and runs init, and init calls initBlock
 * before it attaches the frame and the two shadow sprites. Damage flows causeDamage →
 * shake/vibrate → destroy. destroy hides the block, runs handleDestroySFX and
 * showParticleBreakEffect, and after 0.25 s onBlockDestroyed removes the node and may spawn rubble
 * in the BlockStack parent. All blocks share static counters and a 50×4 pool of break particle
 * systems. initParticleBreakEffect must fill that pool before any block is destroyed, and
 * clearParticleSystem drops it.
 */
package com.hg.bulldozer.objects;

import android.os.Message;

import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCParticleSystem;
import com.hg.android.cocos2d.CCParticleSystemPoint;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTextureCache;
import com.hg.android.cocos2d.CCTypes;
import com.hg.bulldozer.LevelScore;
import com.hg.bulldozer.eventmanager.GameEventDispatcher;
import com.hg.bulldozer.hapticlayer.HapticLayerPlayer;
import com.hg.bulldozer.scenes.GameScene;
import com.hg.bulldozer.sound.Sound;
import com.hg.bulldozer.utils.BDManagedParticleSystem;
import com.hg.bulldozer.utils.Tb;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class Block extends GameObject {
    /**
     * Seconds per frame for the three-frame meteor and glitter loops, so one loop lasts 0.3 s.
     */
    public static final float BLOCK_BREAK_ANIMATION_FRAMEDELAY = 0.1f;
    public static final float ANCHORPOINT_X = 0.5f;
    public static final float ANCHORPOINT_Y = 0.0f;
    /**
     * Grid-to-pixel factors: updateShake places a block at (positionX * 36, positionY * 26 +
     * positionZ).
     */
    public static final int blockSizeX = 36;
    public static final int blockSizeY = 26;
    public static final int blockSizeZ = 21;
    public static final int BREAK_ANIMATION_SHIFT_Y = 40;
    public static final int MAX_PARTICLE_SPAWNER = 5;
    public static final int MIN_FRAGMENTS_PER_TRIGGER = 3;
    public static final int MAX_FRAGMENTS_PER_TRIGGER = 7;
    /**
     * Milliseconds one firework block must wait between launches; showFireWork compares it with
     * timeOfLastFirework.
     */
    public static final long TIME_BETWEEN_FIREWORKS = 3500;
    /**
     * Milliseconds that must pass between two crash sounds across all blocks, measured from the
     * static deathSoundCounter in handleDestroySFX.
     */
    public static final long DEATH_SOUND_OFFSET = 500;

    /**
     * Seconds updateShake jitters the block before snapping it back to its grid position.
     */
    private static final float SHAKE_EFFECT_DURATION = 0.4f;

    /**
     * Column indices into the second dimension of particleEffectPool; each pool row holds one
     * system per effect kind, and PARTICLE_EFFECTS_MAX is the number of rows.
     */
    private static final int PARTICLE_EFFECT_CLOUDS_UP = 0;
    private static final int PARTICLE_EFFECT_CLOUDS_LEFT = 1;
    private static final int PARTICLE_EFFECT_CLOUDS_RIGHT = 2;
    private static final int PARTICLE_EFFECT_BRICKS = 3;
    private static final int PARTICLE_EFFECTS_MAX = 50;

    /**
     * Shared counters: blocksDestroyed grows on every non-firework destroy() call, even for an
     * already dead block; legalBlocksDestroyed grows only on a block's first real destruction;
     * onDestroyed grows once per onBlockDestroyed; rubbleSpawned grows once per spawnRubble call.
     */
    public static int blocksDestroyed = 0;
    public static int legalBlocksDestroyed = 0;
    public static int onDestroyed = 0;
    public static int rubbleSpawned = 0;

    private static long deathSoundCounter = 0; // ensures not too many death
                                               // sounds are played at once
    private static int instance = 0;
    /**
     * calcCCColor4f divides each channel by 255, so 51 becomes 0.2 and the alpha 17 becomes about
     * 0.067.
     */
    public static final CCTypes.ccColor4F COLOR_START_VARIANCE = calcCCColor4f(51, 51,
            51, 17);
    public static final CCTypes.ccColor4F COLOR_END_VARIANCE = calcCCColor4f(51, 51,
            51, 17);
    // Standard Colors
    public static final CCTypes.ccColor4F COLOR_RED = calcCCColor4f(255, 51, 51, 255);
    /**
     * Full-alpha firework start colours; for example COLOR_GREEN becomes (0.2, 1.0, 0.2, 1.0).
     */
    public static final CCTypes.ccColor4F COLOR_GREEN = calcCCColor4f(51, 255, 51, 255);
    public static final CCTypes.ccColor4F COLOR_BLUE = calcCCColor4f(51, 51, 255, 255);
    public static final CCTypes.ccColor4F COLOR_MAGENTA = calcCCColor4f(255, 51, 255,
            255);
    public static final CCTypes.ccColor4F COLOR_TEAL = calcCCColor4f(51, 255, 255, 255);
    // fully transparent variants of the standard colors
    public static final CCTypes.ccColor4F COLOR_RED_C = calcCCColor4f(255, 51, 51, 0);
    /**
     * The _C variants are passed to showFireWork as the per-channel colour variance; with alpha 0
     * the particles vary in hue but not in alpha.
     */
    public static final CCTypes.ccColor4F COLOR_GREEN_C = calcCCColor4f(51, 255, 51,
            0);
    public static final CCTypes.ccColor4F COLOR_BLUE_C = calcCCColor4f(51, 51, 255, 0);
    public static final CCTypes.ccColor4F COLOR_MAGENTA_C = calcCCColor4f(255, 51,
            255, 0);
    public static final CCTypes.ccColor4F COLOR_TEAL_C = calcCCColor4f(51, 255, 255, 0);
    /**
     * Row of particleEffectPool that the next destroyed block will use; showParticleBreakEffect
     * advances it and wraps it back to 0.
     */
    private static int particleEffectCounter = 0;
    /**
     * Static pool shared by all blocks: [row][effect kind], filled by initParticleBreakEffect and
     * released by clearParticleSystem.
     */
    private static BDManagedParticleSystem particleEffectPool[][];
    /**
     * Created hidden in init; destroy hides both shadows again.
     */
    private CCSprite shadowInFront;
    private CCSprite shadowBelow;
    public Side bulldozerHit;
    /**
     * Haptic player of the latest vibrate() call; vibrate stops it before creating a new one, so
     * one block runs at most one effect at a time.
     */
    public HapticLayerPlayer player1;
    /**
     * Main sprite chosen by initBlock. It stays null when no branch there matches the type, which
     * is why init, shake, destroy and the shadow placement check it.
     */
    public CCSprite frame;
    /**
     * Set for a type 200 block whose subIndex matches none of the listed street objects;
     * handleDestroySFX then leaves a broken hydrant sprite and a water effect.
     */
    private boolean isHydrant = false;
    public boolean isFirework = false;
    public boolean isExplosive = false;
    /**
     * Only stored and returned by the accessors at the end of the class.
     */
    private boolean forceInvis = false;
    private boolean isRoofLedge;
    /**
     * Set by destroy when this is the only block left in its stack. onBlockDestroyed uses it to
     * count a gold nugget and spawn rubble, then clears it.
     */
    public boolean notReadyYet = false;
    /**
     * height in building block units
     */
    public float height = 1f;
    /**
     * hash codes of the decoration children that are hidden when the block is
     * destroyed
     */
    public ArrayList<Integer> decoHashes = new ArrayList<Integer>();
    /**
     * Maps "top" and "bottom" to the hash code of a child ledge sprite; removeTopLedge and
     * removeBottomLedge hide the child whose hash matches.
     */
    public HashMap<String, Integer> ledgeHashMap = new HashMap<String, Integer>();
    /**
     * Grid column and row; positionZ is a pixel offset added to the row's y position.
     */
    public int positionX, positionY;
    public float positionZ;
    /**
     * Type code read by initBlock. For example -1 is empty, 100–111 are pickups, 200 street
     * objects, 201 the meteor, 2040–2043 rubble and 9000/9001 barriers.
     */
    public int type = -1;
    /**
     * resilience acts as hit points: causeDamage subtracts from it and destroys the block at 0 or
     * below.
     */
    public float resilience, weight;
    /**
     * bump lowers this by the given impulse.
     */
    public float fallingSpeed = 0.0f;
    /**
     * Holds the clamped damage of the hit that destroyed the block.
     */
    public float splashDamage = 0.0f;
    public Material material;
    /**
     * Set once in destroy; causeDamage and updateShake ignore dead blocks, and destroy will not
     * destroy twice.
     */
    public boolean isDead = false;
    public boolean hasCausedSD = false;// has caused splash damage to
                                       // surroundings
    public boolean isRubble = false;
    public boolean isRoof = false;
    public boolean isPowerup = false;
    public boolean isStreetObject = false;
    public boolean isRoofHeight2 = false;
    /**
     * Raised together with isShaking by shake and lowered by updateShake when the shake time runs
     * out.
     */
    public boolean doShake = false;
    /**
     * With 2, nextInt(2) - 1 yields -1 or 0, so each jitter moves the block by at most one pixel
     * left and down.
     */
    private int shakeShiftMax = 2;
    /**
     * shake resets this to 0, so repeated hits keep the block shaking for another 0.4 s.
     */
    private float shakeTimer = 0;
    private boolean isShaking = false;
    public String name = "";
    /**
     * Colour letter used in building sprite names. initBlock may wrap it back into range, and for
     * roof types 20 and 21 its char code is used as a number.
     */
    public char colour = 0;
    public int subIndex = 0;
    /**
     * When set, the last block of a stack neither spawns rubble nor triggers
     * parent.appearStackPoints.
     */
    public boolean isArmageddon = false;
    public int blockCount = 0;
    /**
     * Glitter sprite, created only for gold rubble (type 2040) by startStarAnimation.
     */
    public CCSprite star;

    /**
     * Starts at construction time, so a firework block can first launch 3.5 s after it is created.
     */
    private long timeOfLastFirework = System.currentTimeMillis();

    /**
     * Firework particle systems this block launched; clearUnusedFireworks drops the inactive ones
     * before pause, resume or a new launch.
     */
    public ArrayList<CCParticleSystem> fires = new ArrayList<CCParticleSystem>();

    public enum Side {
        LEFT, RIGHT, BACK, FRONT
    }

    /**
     * Owning stack; destroy, handleDestroySFX and onBlockDestroyed call into it, and cleanup sets
     * it to null.
     */
    public BlockStack parent;
    /**
     * Which neighbours are free; init resets all four to false through setSurroundings.
     */
    boolean leftFree, rightFree, frontFree, backFree;

    public enum Material {
        DOOR, WINDOW, BUILDING_1, BUILDING_2, BUILDING_4, RUBBLE, GLASS, WOOD, BRICKS, CONCRETE, PICKUP, OBJECT, METAL, NONE
    }

    /**
     * Builds a block at grid cell (x, y) with pixel offset z inside stack p. Every field that
     * initBlock reads is set before init() runs.
     */
    public Block(int x, int y, int typeIn, float heightIn, float z,
            BlockStack p, char colorIn, int subIndexIn) {
        // register the block with the scene
        GameScene.getInstance().blocks.add(new WeakReference<Block>(this));
        // Fields must be set before init(), because initBlock builds sprite names and stats from
        // type, height, subIndex and colour.
        parent = p;
        type = typeIn;
        positionX = x;
        positionY = y;
        positionZ = z;
        // Roof blocks are the types 20, 21 and 23.
        if (type == 20 || type == 21 || type == 23) {
            isRoof = true;
        }
        // Every code from 100 to 111 is a pickup. This flag must be set before init(), since
        // initBlock uses isPowerup, not the type, to choose the pickup sprite.
        if (type == 101 || type == 103 || type == 104 || type == 100
                || type == 105 || type == 106 || type == 102 || type == 107
                || type == 111 || type == 109 || type == 110 || type == 108) {
            isPowerup = true;
        }
        if (type == 200) {
            isStreetObject = true;
        }
        // Height in block units; initBlock puts (int) height into building sprite names, so 2.0
        // gives "2x".
        height = heightIn;
        subIndex = subIndexIn;
        colour = colorIn;
        // Live-instance count; cleanup decrements it.
        instance++;
        init();
        if (GameScene.getInstance() == null) {
            cleanup();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Tears the block down. Stopping actions first cancels a pending delayed onBlockDestroyed from
     * destroy, and unregistering stops pause/resume events from reaching a removed block.
     */
    @Override
    public void cleanup() {
        decoHashes.clear();
        instance--;
        stopAllActions();
        unscheduleAllSelectors();
        removeAllChildrenWithCleanup(true);
        GameEventDispatcher.sharedDispatcher().unregisterEventReceiver(this);
        parent = null;
    }

    /**
     * Nulls each pool slot and then the pool. initParticleBreakEffect only builds a pool while it
     * is null, so this call is what allows a fresh pool to be built.
     */
    public static void clearParticleSystem() {
        int particleEffectSize = Block.PARTICLE_EFFECTS_MAX;
        for (int i = 0; i < particleEffectSize; i++) {
            if (particleEffectPool != null && particleEffectPool[i] != null) {
                particleEffectPool[i][0] = null;
                particleEffectPool[i][1] = null;
                particleEffectPool[i][2] = null;
                particleEffectPool[i][3] = null;
            }
        }
        particleEffectPool = null;
    }

    /**
     * Sets up sprites after GameObject.init: initBlock picks the frame and stats, then the frame
     * and two hidden shadows are attached.
     */
    @Override
    public void init() {
        super.init();
        initBlock(height, type);
        if (frame != null) {
            frame.setAnchorPoint(ANCHORPOINT_X, ANCHORPOINT_Y);
            // Firework sprites sit 10 pixels lower than other frames.
            if (isFirework) {
                frame.setPosition(frame.position.x, frame.position.y - 10);
            }
            this.addChild(frame, 0);
        }
        if (type != 201) {
            this.setShadowBelow(CCSprite
                    .spriteWithSpriteFrameName("block_shadow_bottom.png"));
        } else { // the meteor uses its own shadow sprite
            this.setShadowBelow(CCSprite
                    .spriteWithSpriteFrameName("object_meteor_shadow.png"));
        }

        // Both shadows start hidden; destroy hides them again.
        this.getShadowBelow().setVisible(false);
        this.shadowInFront = CCSprite
                .spriteWithSpriteFrameName("block_shadow_front.png");
        this.shadowInFront.setVisible(false);

        // Clears all four free flags.
        setSurroundings(false, false, false, false);
        // The frame and the bottom shadow share z 0, with the frame added first; the front shadow
        // at z 1 draws over the frame.
        this.addChild(this.getShadowBelow(), 0);
        this.addChild(this.shadowInFront, 1);

        // The anchor is top centre. For framed blocks other than barriers, the shadow is raised by
        // half its height, so it spans from +h/2 down to -h/2 around the block origin.
        shadowInFront.setAnchorPoint(0.5f, 1);
        if (type != 9000 && type != 9001 && frame != null) {
            shadowInFront.setPosition(0f, shadowInFront.contentSize().height
                    / 2.0f);
        }
    }

    /**
     * Starts the hydrant water effect in the object layer at draw order z, offset (+2, +7) from
     * the block. It is listed in hydrantParticleEffects and removes itself when finished.
     */
    public void createParticleEffect(int z) {
        CCParticleSystem party = CCParticleSystemPoint
                .particleWithFile(CCParticleSystemPoint.class,
                        "particle_effects/hydrant.plist");
        party.setPositionType(CCParticleSystem.tCCPositionType.kCCPositionTypeRelative);
        GameScene.getInstance().getObjectLayer().addChild(party, z);
        party.setPosition(this.position.x + 2.0f, this.position.y + 7.0f);
        GameScene.getInstance().getObjectLayer().hydrantParticleEffects
                .add(party);
        party.setAutoRemoveOnFinish(true);
    }

    /**
     * Moves the glitter to a random spot in the middle half of the frame. Each percent lies in
     * [-0.5, 0.5), so for a 36-pixel-wide frame x falls in [9, 27).
     */
    public void positionStar() {
        float percentX = Tb.rand.nextFloat() - 0.5f;
        float percentY = Tb.rand.nextFloat() - 0.5f;

        star.setPosition(
                frame.contentSize().width / 2 + frame.contentSize().width / 2
                        * percentX,
                frame.contentSize().height / 2 + frame.contentSize().height
                        / 2 * percentY);
    }

    /**
     * Runs a chain of independent if blocks rather than else-if. A later match may rely on an
     * earlier one: type 2040 first gets its rubble frame and then its star. If no branch matches,
     * frame stays null.
     */
    private void initBlock(float height, int type) {
        Random rand = Tb.rand;
        String framePath = "";
        // The meteor uses an empty sprite as the frame and animates the three meteor frames on it
        // forever, 0.3 s per loop.
        if (type == 201) {
            frame = CCSprite.spriteWithFile("empty.png");
            ArrayList<CCSpriteFrame> fireballList = new ArrayList<CCSpriteFrame>();
            fireballList.add(CCSpriteFrameCache.sharedSpriteFrameCache()
                    .spriteFrameByName("object_meteor_0.png"));
            fireballList.add(CCSpriteFrameCache.sharedSpriteFrameCache()
                    .spriteFrameByName("object_meteor_1.png"));
            fireballList.add(CCSpriteFrameCache.sharedSpriteFrameCache()
                    .spriteFrameByName("object_meteor_2.png"));

            CCActionInterval.CCAnimate fireballAnimation = CCActionInterval.CCAnimate
                    .actionWithAnimation(
                            CCActionInterval.CCAnimate.class,
                            CCAnimation.animationWithFrames(
                                    CCAnimation.class, fireballList,
                                    BLOCK_BREAK_ANIMATION_FRAMEDELAY));
            CCAction.CCRepeatForever repeat = CCAction.CCRepeatForever
                    .actionWithAction(CCAction.CCRepeatForever.class,
                            fireballAnimation);
            frame.runAction(repeat);
            resilience = 0.01f;
            weight = 0;
            material = Material.OBJECT;
        }
        // nextInt(9) yields 0–8. Cases 0–7 pick images 2–9 and 8 falls to image 1, so each of the
        // nine barrier images is equally likely.
        if (type == 9000) {
            switch (Tb.rand.nextInt(9)) {
            case 0:
                frame = CCSprite
                        .spriteWithSpriteFrameName("barrier_vertical_2.png");
                break;
            case 1:
                frame = CCSprite
                        .spriteWithSpriteFrameName("barrier_vertical_3.png");
                break;
            case 2:
                frame = CCSprite
                        .spriteWithSpriteFrameName("barrier_vertical_4.png");
                break;
            case 3:
                frame = CCSprite
                        .spriteWithSpriteFrameName("barrier_vertical_5.png");
                break;
            case 4:
                frame = CCSprite
                        .spriteWithSpriteFrameName("barrier_vertical_6.png");
                break;
            case 5:
                frame = CCSprite
                        .spriteWithSpriteFrameName("barrier_vertical_7.png");
                break;
            case 6:
                frame = CCSprite
                        .spriteWithSpriteFrameName("barrier_vertical_8.png");
                break;
            case 7:
                frame = CCSprite
                        .spriteWithSpriteFrameName("barrier_vertical_9.png");
                break;
            default:
                frame = CCSprite
                        .spriteWithSpriteFrameName("barrier_vertical_1.png");
            }
            // Random offset of 0–7 pixels on x and 0–5 on y, so rows of barriers do not look
            // aligned.
            frame.setPosition(frame.position.x + Tb.rand.nextInt(8),
                    frame.position.y + Tb.rand.nextInt(6));
            frame.setScale(0.9f);
            resilience = 1.0f;
            weight = 0.01f;
            material = Material.CONCRETE;
        }

        // nextInt(10) yields 0–9. Cases 0–8 pick images 2–10 and 9 picks image 1.
        if (type == 9001) {
            switch (Tb.rand.nextInt(10)) {
            case 0:
                frame = CCSprite
                        .spriteWithSpriteFrameName("barrier_horizontal_2.png");
                break;
            case 1:
                frame = CCSprite
                        .spriteWithSpriteFrameName("barrier_horizontal_3.png");
                break;
            case 2:
                frame = CCSprite
                        .spriteWithSpriteFrameName("barrier_horizontal_4.png");
                break;
            case 3:
                frame = CCSprite
                        .spriteWithSpriteFrameName("barrier_horizontal_5.png");
                break;
            case 4:
                frame = CCSprite
                        .spriteWithSpriteFrameName("barrier_horizontal_6.png");
                break;
            case 5:
                frame = CCSprite
                        .spriteWithSpriteFrameName("barrier_horizontal_7.png");
                break;
            case 6:
                frame = CCSprite
                        .spriteWithSpriteFrameName("barrier_horizontal_8.png");
                break;
            case 7:
                frame = CCSprite
                        .spriteWithSpriteFrameName("barrier_horizontal_9.png");
                break;
            case 8:
                frame = CCSprite
                        .spriteWithSpriteFrameName("barrier_horizontal_10.png");
                break;
            default:
                frame = CCSprite
                        .spriteWithSpriteFrameName("barrier_horizontal_1.png");
            }

            // Horizontal barriers get a smaller jitter: 0–3 pixels on x and 0–1 on y.
            frame.setPosition(frame.position.x + Tb.rand.nextInt(4),
                    frame.position.y + Tb.rand.nextInt(2));
            frame.setScale(0.9f);
            resilience = 1.0f;
            weight = 0.01f;
            material = Material.CONCRETE;
        }

        // The switch sets a sprite name for each of the twelve pickup codes that the constructor
        // flags as isPowerup.
        if (isPowerup) {
            framePath = " ";
            switch (type) {
            case 100:
                framePath = "pickup_power.png";
                break;
            case 101:
                framePath = "pickup_bomb.png";
                break;
            case 102:
                framePath = "pickup_timebonus.png";
                break;
            case 103:
                framePath = "pickup_dynamite.png";
                break;
            case 104:
                framePath = "pickup_boost.png";
                break;
            case 105:
                framePath = "pickup_x2.png";
                break;
            case 106:
                framePath = "pickup_x4.png";
                break;
            case 107:
                framePath = "pickup_gravity.png";
                break;
            case 108:
                framePath = "pickup_hover.png";
                break;
            case 109:
                framePath = "pickup_shovel.png";
                break;
            case 110:
                framePath = "pickup_gun.png";
                break;
            case 111:
                framePath = "pickup_laser.png";
                break;
            }
            frame = CCSprite.spriteWithSpriteFrameName(framePath);
            resilience = 1.0f;
            weight = 0.01f;
            material = Material.PICKUP;

        }

        // Types 40–42 use the one-high inner sprites and 50–52 the two-high ones; 40/50, 41/51 and
        // 42/52 differ only in material family.
        if (type == 40) {
            framePath = "building_innerblock_1_1x_" + subIndex + ".png";
            frame = CCSprite.spriteWithSpriteFrameName(framePath);
            resilience = 25.0f;
            weight = 0.07f;
            material = Material.BUILDING_1;

        }

        if (type == 50) {
            framePath = "building_innerblock_1_2x_" + subIndex + ".png";
            frame = CCSprite.spriteWithSpriteFrameName(framePath);
            resilience = 25.0f;
            weight = 0.07f;
            // In the two-high inner blocks, sub-indices 7–9 count as doors.
            if (subIndex >= 7 && subIndex <= 9) {
                material = Material.DOOR;

            } else {
                material = Material.BUILDING_1;
            }
        }

        if (type == 41) {
            framePath = "building_innerblock_1_1x_" + subIndex + ".png";
            frame = CCSprite.spriteWithSpriteFrameName(framePath);
            resilience = 25.0f;
            weight = 0.07f;
            material = Material.BUILDING_2;
        }

        if (type == 51) {
            framePath = "building_innerblock_1_2x_" + subIndex + ".png";
            frame = CCSprite.spriteWithSpriteFrameName(framePath);
            resilience = 25.0f;
            weight = 0.07f;
            if (subIndex >= 7 && subIndex <= 9) {
                material = Material.DOOR;

            } else {
                material = Material.BUILDING_2;
            }
        }
        if (type == 42) {
            framePath = "building_innerblock_1_1x_" + subIndex + ".png";
            frame = CCSprite.spriteWithSpriteFrameName(framePath);
            resilience = 25.0f;
            weight = 0.07f;
            material = Material.BUILDING_4;

        }

        if (type == 52) {
            framePath = "building_innerblock_1_2x_" + subIndex + ".png";
            frame = CCSprite.spriteWithSpriteFrameName(framePath);
            resilience = 25.0f;
            weight = 0.07f;
            if (subIndex >= 7 && subIndex <= 9) {
                material = Material.DOOR;

            } else {
                material = Material.BUILDING_4;
            }
        }

        // The colour's char code is used as a number and folded into 1–3 once above 3. For example
        // 'a' (97) gives 97 % 3 + 1 = 2, 'b' gives 3 and 'c' gives 1.
        if (type == 20) {

            int subIndex_temp = colour;
            if (subIndex_temp > 3) {
                subIndex_temp = subIndex_temp % 3 + 1;
            }

            framePath = "building_roof_" + subIndex_temp + ".png";
            frame = CCSprite.spriteWithSpriteFrameName(framePath);
            resilience = 15.0f;
            weight = 0.07f;
            material = Material.BUILDING_1;
        }

        if (type == 21) {

            int subIndex_temp = colour;
            if (subIndex_temp > 3) {
                subIndex_temp = subIndex_temp % 3 + 1;
            }

            framePath = "building_roof_" + subIndex_temp + ".png";
            frame = CCSprite.spriteWithSpriteFrameName(framePath);
            resilience = 15.0f;
            weight = 0.07f;
            material = Material.BUILDING_2;
        }

        // Type 23 shows building_4 tile subIndex + 5. Colours past 'c' fold back into a–c, e.g.
        // 'e' gives (4 % 3) + 'a' = 'b'. The number is zero-padded to three digits, so 7 becomes
        // "007" and 12 becomes "012".
        if (type == 23) {
            int newSubIndex = subIndex + 5;
            if (colour > 'c') {
                colour = (char) ((colour - 'a') % 3 + 'a');
            }
            if (newSubIndex < 10) {
                framePath = "building_4_" + colour + "_0x_00" + newSubIndex
                        + ".png";
            } else if (newSubIndex < 100) {
                framePath = "building_4_" + colour + "_0x_0" + newSubIndex
                        + ".png";
            } else {
                framePath = "building_4_" + colour + "_0x_" + newSubIndex
                        + ".png";
            }
            frame = CCSprite.spriteWithSpriteFrameName(framePath);
            resilience = 15.0f;
            weight = 0.07f;
            material = Material.BUILDING_4;
        }

        // Same naming as type 23, but without the +5 offset on the sub-index.
        if (type == 24) {
            if (colour > 'c') {
                colour = (char) ((colour - 'a') % 3 + 'a');
            }
            if (subIndex < 10) {
                framePath = "building_4_" + colour + "_0x_00" + subIndex
                        + ".png";
            } else if (subIndex < 100) {
                framePath = "building_4_" + colour + "_0x_0" + subIndex
                        + ".png";
            } else {
                framePath = "building_4_" + colour + "_0x_" + subIndex + ".png";
            }
            frame = CCSprite.spriteWithSpriteFrameName(framePath);
            resilience = 15.0f;
            weight = 0.07f;
            material = Material.BUILDING_4;
        }

        // For example height 2, colour 'f' and subIndex 3: the colour folds to (5 % 4) + 'a' =
        // 'b', giving "building_1_b_2x_003.png".
        if (type == 0) {// Building 1
                        // Check for color overflow
            if (colour > 'd') {
                colour = (char) ((colour - 'a') % 4 + 'a');
            }

            // Also ensures 0 padding for subIndexes < 10
            if (subIndex < 10) {
                framePath = "building_1_" + colour + "_" + (int) height
                        + "x_00" + subIndex + ".png";
            } else if (subIndex < 100) {

                framePath = "building_1_" + colour + "_" + (int) height
                        + "x_0" + subIndex + ".png";
            } else {
                framePath = "building_1_" + colour + "_" + (int) height + "x_"
                        + subIndex + ".png";
            }
            frame = CCSprite.spriteWithSpriteFrameName(framePath);
            resilience = 25.0f;
            weight = 0.07f;
            material = Material.BUILDING_1;
        }

        // Colours past 'e' fold into a–e, e.g. 'g' gives 'b'.
        if (type == 1) {
            // Check for color overflow
            if (colour > 'e') {
                colour = (char) ((colour - 'a') % 5 + 'a');
            }

            if (subIndex < 10) {
                framePath = "building_2_" + colour + "_" + (int) height
                        + "x_00" + subIndex + ".png"; // to ensure 0 padding on
                                                      // these indexes
            } else if (subIndex < 100) {
                // For sub-indices 14–43, the tile is drawn at random from the same group of ten.
                // For example 17 may show any of 14–23, while the material below still uses the
                // given subIndex.
                if (subIndex >= 14 && subIndex <= 23) {
                    framePath = "building_2_" + colour + "_" + (int) height
                            + "x_0" + (14 + rand.nextInt(10)) + ".png";
                } else if (subIndex >= 24 && subIndex <= 33) {
                    framePath = "building_2_" + colour + "_" + (int) height
                            + "x_0" + (24 + rand.nextInt(10)) + ".png";
                } else if (subIndex >= 34 && subIndex <= 43) {
                    framePath = "building_2_" + colour + "_" + (int) height
                            + "x_0" + (34 + rand.nextInt(10)) + ".png";
                } else {
                    framePath = "building_2_" + colour + "_" + (int) height
                            + "x_0" + subIndex + ".png";
                }
            } else {
                framePath = "building_2_" + colour + "_" + (int) height + "x_"
                        + subIndex + ".png";
            }
            frame = CCSprite.spriteWithSpriteFrameName(framePath);
            resilience = 25.0f;
            weight = 0.07f;
            // doors and windows get their own material
            if (subIndex == 13 || subIndex >= 44 && subIndex <= 51) {
                material = Material.DOOR;
            } else if (subIndex >= 1 && subIndex <= 2 || subIndex >= 4
                    && subIndex <= 5 || subIndex >= 7 && subIndex <= 8) {
                material = Material.WINDOW;
            } else {
                material = Material.BUILDING_2;
            }
        }

        if (type == 3) {

            // Check for color overflow
            if (colour > 'e') {
                colour = (char) ((colour - 'a') % 5 + 'a');
            }
            if (subIndex < 10) {
                framePath = "building_4_" + colour + "_" + (int) height
                        + "x_00" + subIndex + ".png";
            } else if (subIndex < 100) {

                framePath = "building_4_" + colour + "_" + (int) height
                        + "x_0" + subIndex + ".png";
            } else {
                framePath = "building_4_" + colour + "_" + (int) height + "x_"
                        + subIndex + ".png";
            }
            frame = CCSprite.spriteWithSpriteFrameName(framePath);
            resilience = 25.0f;
            weight = 0.07f;
            // Doors here are sub-indices 1–3, 8–10, 17–19 and 24–35; all others are plain wall.
            if (subIndex >= 1 && subIndex <= 3 || subIndex >= 8
                    && subIndex <= 10 || subIndex >= 17 && subIndex <= 19
                    || subIndex >= 24 && subIndex <= 35) {
                material = Material.DOOR;
            } else {
                material = Material.BUILDING_4;
            }
        }

        // Rubble frames sit 15 pixels lower. Type 2040 picks one of two gold images with equal
        // chance.
        if (type >= 2040 && type <= 2043) {
            isRubble = true;
            framePath = "rubble_1.png";
            switch (type) {
            case 2040:
                if (rand.nextInt(2) == 0) {
                    framePath = "rubble_gold_1.png";
                } else {
                    framePath = "rubble_gold_2.png";
                }
                break;
            case 2041:
                framePath = "rubble_1.png";
                break;
            case 2042:
                framePath = "rubble_2.png";
                break;
            case 2043:
                framePath = "rubble_3.png";
                break;
            }
            frame = CCSprite.spriteWithSpriteFrameName(framePath);
            frame.setPosition(frame.position.x,
                    frame.position.y + -15f);
            resilience = 5.0f;
            weight = 0.01f;
            material = Material.RUBBLE;
        }

        // This must come after the rubble branch, because startStarAnimation adds the star as a
        // child of the frame.
        if (type == 2040) {
            startStarAnimation();
        }

        // The empty type has no resilience, so any damage destroys it, and it gives no score.
        if (type == -1) {
            frame = CCSprite.spriteWithFile("empty.png");
            resilience = 0;
            weight = 0;
            material = Material.NONE;
        }

        // Street objects default to resilience 2. A firework drops to 0.01 so that any hit reaches
        // destroy. A subIndex of 0 or above 6 makes a hydrant.
        if (type == 200) {
            resilience = 2;
            switch (subIndex) {
            case 1:
                isFirework = true;
                framePath = "object_pyro_1.png";
                resilience = 0.01f;
                break;
            case 2:
                isExplosive = true;
                framePath = "object_barrel_1.png";
                break;
            case 3:
                isExplosive = true;
                framePath = "object_barrel_2.png";
                break;
            case 4:
                framePath = "object_cone_1.png";
                break;
            case 5:
                framePath = "object_mailbox_1.png";
                break;
            case 6:
                framePath = "object_mailbox_2.png";
                break;
            default:
                isHydrant = true;
                framePath = "object_hydrant_1.png";
                break;
            }
            frame = CCSprite.spriteWithSpriteFrameName(framePath);
            weight = 0.5f;
            material = Material.OBJECT;
        }
    }

    /**
     * Repeats forever: scale to 1.4 and show at once, play the three glitter frames (0.3 s), hide,
     * wait 1.5–3.5 s, then call positionStar to move the star for the next flash.
     */
    private void startStarAnimation()

    {
        star = CCSprite.spriteWithSpriteFrameName("glitter_0.png");
        frame.addChild(star, 100);

        ArrayList<CCSpriteFrame> stars = new ArrayList<CCSpriteFrame>();
        stars.add(CCSpriteFrameCache.sharedSpriteFrameCache()
                .spriteFrameByName("glitter_0.png"));
        stars.add(CCSpriteFrameCache.sharedSpriteFrameCache()
                .spriteFrameByName("glitter_1.png"));
        stars.add(CCSpriteFrameCache.sharedSpriteFrameCache()
                .spriteFrameByName("glitter_2.png"));
        CCActionInterval.CCAnimate starAnimation = CCActionInterval.CCAnimate
                .actionWithAnimation(
                        CCActionInterval.CCAnimate.class,
                        CCAnimation.animationWithFrames(CCAnimation.class,
                                stars, BLOCK_BREAK_ANIMATION_FRAMEDELAY));

        CCActionInstant.CCCallFunc callback = CCActionInstant.CCCallFunc
                .actionWithTarget(CCActionInstant.CCCallFunc.class, this,
                        "positionStar");
        CCActionInterval.CCSequence animationAndCallback = CCActionInterval.CCSequence
                .actions(CCActionInterval.CCScaleTo.actionWithDuration(
                        CCActionInterval.CCScaleTo.class, 0, 1.4f),
                        CCActionInterval.CCFadeIn.actionWithDuration(
                                CCActionInterval.CCFadeIn.class, 0),
                        starAnimation,
                        CCActionInterval.CCFadeOut.actionWithDuration(
                                CCActionInterval.CCFadeOut.class, 0),
                        CCActionInterval.CCDelayTime.actionWithDuration(
                                CCActionInterval.CCDelayTime.class,
                                1.5f + Tb.rand.nextFloat() * 2),
                        callback);
        CCAction.CCRepeatForever repeat = CCAction.CCRepeatForever
                .actionWithAction(CCAction.CCRepeatForever.class,
                        animationAndCallback);
        star.runAction(repeat);
    }

    /**
     * Starts or extends a shake. Rubble never shakes, and a block without a frame cannot start
     * one. The damage value does not affect the shake.
     */
    public void shake(float damage) {
        if (!isRubble) {
            shakeTimer = 0;
            if (!isShaking && frame != null) {
                isShaking = true;
                doShake = true;
            }
        }
    }

    /**
     * Advances the shake by dt seconds. After 0.4 s it snaps the block back, e.g. cell (3, 2) with
     * z 5 returns to (108, 57); before that it adds a -1/0 pixel jitter on each axis.
     */
    public void updateShake(float dt) {
        if (!isDead) {
            shakeTimer += dt;

            if (shakeTimer >= SHAKE_EFFECT_DURATION) {
                setPosition(positionX * blockSizeX, (positionY * blockSizeY)
                        + positionZ);
                isShaking = false;
                doShake = false;
            } else {
                // get random delta x and y
                int shiftX = Tb.rand.nextInt(shakeShiftMax)
                        - shakeShiftMax / 2;
                int shiftY = Tb.rand.nextInt(shakeShiftMax)
                        - shakeShiftMax / 2;

                setPosition(positionX * blockSizeX + shiftX,
                        (positionY * blockSizeY) + positionZ + shiftY);

            }
        }
    }

    /**
     * True when the test cell is within 2 on both axes of the dozer's position. With the dozer at
     * (4, 4), (6, 2) is blocked and (7, 4) is not.
     */
    public boolean isBlockedByDozer(int testX, int testY) {
        return Math.abs(testX - GameScene.getInstance().getObjectLayer().getMyDozer().posX) <= 2.0f
                && Math.abs(testY
                        - GameScene.getInstance().getObjectLayer().getMyDozer().posY) <= 2.0f;
    }

    /**
     * A firework never dies here: each call only tries to launch another firework and keeps
     * resilience at 0.01, so the next hit calls destroy again. Other blocks hide their decorations
     * and, on the first call only, go through the death sequence.
     */
    public void destroy() {
        if (isFirework) {
            showFireWork();
            resilience = 0.01f;
        } else {
            blocksDestroyed++;
            // hide related Decoration objects
            int size = children_.size();
            for (int i = 0; i < size; i++) {
                CCNode dec = children_.get(i);
                if (decoHashes.contains(dec.hashCode())) {
                    dec.setVisible(false);
                }
            }

            // The isDead guard keeps sound, score, particles and the delayed callback to a single
            // run per block.
            if (!isDead && frame != null) {
                isDead = true;
                // If this is the last block in its stack, onBlockDestroyed will later spawn rubble
                // in its place.
                if (parent.blocks.size() == 1) {
                    notReadyYet = true;
                }
                shadowInFront.setVisible(false);
                shadowBelow.setVisible(false);
                // Score counts only building blocks, not rubble, street objects, pickups, empty
                // blocks or the meteor.
                if (!isRubble && !isStreetObject && !isPowerup && type != -1
                        && type != 201) {
                    GameScene.getInstance().getHudLayer().score
                            .onBlockDestroyed();
                }
                handleDestroySFX();
                frame.setVisible(false);
                legalBlocksDestroyed++;
                // The node stays in the scene for 0.25 s, then onBlockDestroyed removes it and
                // updates the stack.
                CCActionInterval.CCDelayTime delay = CCActionInterval.CCDelayTime
                        .actionWithDuration(
                                CCActionInterval.CCDelayTime.class, 0.25f);
                CCActionInstant.CCCallFunc onBlockDestroyedCallback = CCActionInstant.CCCallFunc
                        .actionWithTarget(CCActionInstant.CCCallFunc.class,
                                this, "onBlockDestroyed");
                CCActionInterval.CCSequence seq = CCActionInterval.CCSequence
                        .actions(delay, onBlockDestroyedCallback);
                runAction(seq);
                showParticleBreakEffect();

                // When the last building block falls, the stack shows its points right away, ahead
                // of the delayed rubble spawn.
                if (notReadyYet && !isRubble && !isPowerup && !isStreetObject
                        && !isArmageddon) {
                    parent.appearStackPoints();
                }
            }
        }
    }

    /**
     * Plays the death sounds and side effects. Crash sounds are throttled across all blocks: after
     * one at t = 1000 ms, a block dying at 1300 ms is silent and one at 1501 ms plays again.
     */
    private void handleDestroySFX() {
        // if there are already alot of death SFX played, do not play them
        if (!isRubble && !isPowerup && !isStreetObject) {
            if (System.currentTimeMillis() > deathSoundCounter
                    + DEATH_SOUND_OFFSET) {
                deathSoundCounter = System.currentTimeMillis();
                Sound.startRandomSound(Sound.soundpoolCrashSounds, false);
            }
        }

        // Gold rubble plays its sound and starts the money animation at the block position.
        if (type == 2040) {
            Sound.startSound(Sound.goldRubble);
            GameScene.getInstance().getObjectLayer()
                    .scheduleMoneyAnimation(position);
        }

        // play sound, etc when hydrant is destroyed
        if (isHydrant) {
            CCSprite hydrantPart = CCSprite
                    .spriteWithSpriteFrameName("object_hydrant_2.png");
            GameScene.getInstance().getObjectLayer().addChild(hydrantPart, 0);
            hydrantPart.setPosition(position.x, position.y);
            hydrantPart.setAnchorPoint(0.5f, 0);

            createParticleEffect(GameScene.getInstance().getObjectLayer()
                    .getSubDivision().get(positionY).zOrder());

            Sound.startSound(Sound.impact_loud);
        }
        // play sound, etc when explosive block is destroyed
        if (isExplosive) {
            parent.startExplosion(1.0f, 2, true, true);
            Sound.startSound(Sound.barrel_boom);

            HapticLayerPlayer player = HapticLayerPlayer.createWithEffectId(
                    77, 0, 0.0f);
            player.play();
        }
    }

    /**
     * Turns 0–255 channel values into the 0–1 floats of ccColor4F, e.g. 51 gives 0.2.
     */
    public static CCTypes.ccColor4F calcCCColor4f(int r, int g, int b, int a) {
        return new CCTypes.ccColor4F(r / 255f, g / 255f, b / 255f, a / 255f);
    }

    /**
     * Drops finished firework systems. i-- is needed because removal shifts the next element into
     * slot i, and without it that element would be skipped.
     */
    private void clearUnusedFireworks() {
        for (int i = 0; i < fires.size(); i++) {
            CCParticleSystem fire = fires.get(i);
            if (!fire.active()) {
                fires.remove(fire);
                i--;
            }
        }
    }

    /**
     * Returns true only when a firework was launched, at most once per 3.5 s per block. The effect
     * gets one of four textures and a random start/end colour with variance. It is added at the
     * highest z to the subdivision of row positionY + 1, so it draws in front of the next row.
     */
    public boolean showFireWork() {
        boolean createdFiretwork = false;
        if (!isFirework) {
            return false;
        }
        if (System.currentTimeMillis() - timeOfLastFirework > TIME_BETWEEN_FIREWORKS) {
            timeOfLastFirework = System.currentTimeMillis();
            Sound.startSound(Sound.soundpoolMeteorSounds.get(1));
            resilience = 0.01f;
            clearUnusedFireworks();
            CCParticleSystem fire = CCParticleSystemPoint
                    .particleWithFile(CCParticleSystemPoint.class,
                            "particle_effects/firework_standing3.plist");
            int rand = Tb.rand.nextInt(4) + 1;

            fire.setTexture(CCTextureCache.sharedTextureCache().addImage(
                    "sfx_pyro_" + rand + ".png"));

            CCTypes.ccColor4F color;
            CCTypes.ccColor4F colorVar;
            switch (Tb.rand.nextInt(6)) {
            case 0:
                color = COLOR_MAGENTA;
                colorVar = COLOR_RED_C;
                break;
            case 1:
                color = COLOR_TEAL;
                colorVar = COLOR_MAGENTA_C;
                break;
            case 2:
                color = COLOR_RED;
                colorVar = COLOR_BLUE_C;
                break;
            case 3:
                color = COLOR_RED;
                colorVar = COLOR_GREEN_C;
                break;
            case 4:
                color = COLOR_GREEN;
                colorVar = COLOR_BLUE_C;
                break;
            case 5:
                color = COLOR_GREEN;
                colorVar = COLOR_RED_C;
                break;
            default:
                color = COLOR_RED_C;
                colorVar = COLOR_START_VARIANCE;
                break;
            }
            fire.setStartColor(color);
            fire.setEndColor(color);

            fire.setEndColorVar(colorVar);
            fire.setStartColorVar(colorVar);

            fire.setPositionType(CCParticleSystem.tCCPositionType.kCCPositionTypeRelative);

            fire.setPosition(position.x + 5, position.y - 2);

            GameScene.getInstance().getObjectLayer().getSubDivision()
                    .get(positionY + 1)
                    .addChild(fire, Integer.MAX_VALUE);
            fire.setAutoRemoveOnFinish(true);
            fires.add(fire);
            createdFiretwork = true;
        }
        return createdFiretwork;
    }

    /**
     * Builds the pool only while it is null, so repeated calls keep the existing systems. Each row
     * holds three smoke effects, each with a random smokecloud_1–5 texture, plus the bricks
     * effect.
     */
    public static void initParticleBreakEffect() {
        if (particleEffectPool == null) {
            particleEffectCounter = 0;

            particleEffectPool = new BDManagedParticleSystem[PARTICLE_EFFECTS_MAX][4];

            for (int i = 0; i < PARTICLE_EFFECTS_MAX; i++) {
                BDManagedParticleSystem cloudsUp = BDManagedParticleSystem
                        .particleWithFile(BDManagedParticleSystem.class,
                                "particle_effects/clouds_up.plist");
                cloudsUp.setTexture(CCTextureCache.sharedTextureCache()
                        .addImage(
                                "particle_effects/smokecloud_"
                                        + (Tb.rand.nextInt(5) + 1)
                                        + ".png"));

                BDManagedParticleSystem cloudsLeft = BDManagedParticleSystem
                        .particleWithFile(BDManagedParticleSystem.class,
                                "particle_effects/clouds_left.plist");
                cloudsLeft.setTexture(CCTextureCache.sharedTextureCache()
                        .addImage(
                                "particle_effects/smokecloud_"
                                        + (Tb.rand.nextInt(5) + 1)
                                        + ".png"));
                BDManagedParticleSystem cloudsRight = BDManagedParticleSystem
                        .particleWithFile(BDManagedParticleSystem.class,
                                "particle_effects/clouds_right.plist");
                cloudsRight.setTexture(CCTextureCache.sharedTextureCache()
                        .addImage(
                                "particle_effects/smokecloud_"
                                        + (Tb.rand.nextInt(5) + 1)
                                        + ".png"));
                BDManagedParticleSystem bricks = BDManagedParticleSystem
                        .particleWithFile(BDManagedParticleSystem.class,
                                "particle_effects/bricks.plist");

                cloudsUp.setReusable(false);
                cloudsLeft.setReusable(false);
                cloudsRight.setReusable(false);
                bricks.setReusable(false);
                particleEffectPool[i][PARTICLE_EFFECT_CLOUDS_UP] = cloudsUp;
                particleEffectPool[i][PARTICLE_EFFECT_CLOUDS_LEFT] = cloudsLeft;
                particleEffectPool[i][PARTICLE_EFFECT_CLOUDS_RIGHT] = cloudsRight;
                particleEffectPool[i][PARTICLE_EFFECT_BRICKS] = bricks;
            }
        }
    }

    /**
     * Requires initParticleBreakEffect to have run, since pool row 0 is read without a null check.
     * Reuses the four systems of the current row: each is detached from any earlier parent, given
     * a duration and texture, and re-added under the stack's parent node.
     */
    private void showParticleBreakEffect() {
        BDManagedParticleSystem particles;
        int particleEffectLength = particleEffectPool[0].length;
        boolean show;
        for (int i = 0; i < particleEffectLength; i++) {
            particles = particleEffectPool[particleEffectCounter][i];
            particles.setPosition(position); // set the position
            show = true;
            // Durations: street objects 0.1 s, rubble 0.2 s, all others 0.5 s. Street objects also
            // skip the bricks effect.
            if (isStreetObject) {
                particles.setDuration(0.1f);
                if (i == PARTICLE_EFFECT_BRICKS) {
                    show = false;
                }
            } else if (isRubble) {
                particles.setDuration(0.2f);
            } else if (isPowerup) {
                particles.setDuration(0.5f);
            } else {
                particles.setDuration(0.5f);
            }
            // Bricks use wood fragments (1–5) for pickups and block fragments (1–9) otherwise.
            if (i == PARTICLE_EFFECT_BRICKS) {
                if (isPowerup) {
                    particles
                            .setTexture(CCTextureCache.sharedTextureCache()
                                    .addImage(
                                            "particle_effects/blockpart_wood_"
                                                    + (Tb.rand
                                                            .nextInt(5) + 1)
                                                    + ".png"));
                } else {
                    particles.setTexture(CCTextureCache.sharedTextureCache()
                            .addImage(
                                    "particle_effects/blockpart_"
                                            + (Tb.rand.nextInt(9) + 1)
                                            + ".png"));
                }

            }
            // Gold rubble turns all four effects into glitter, overriding the textures set above.
            if (type == 2040) {
                particles.setTexture(CCTextureCache.sharedTextureCache()
                        .addImage("glitter_1.png"));
            }
            if (particles.parent() != null) {
                particles.removeFromParentAndCleanup(false);
            }

            // The systems are attached and restarted only while the block still has a stack with a
            // parent node.
            if (parent != null && parent.parent() != null && show) {
                parent.parent().addChild(particles);
                particles.resetSystem();
            }
        }
        // Moves to the next row and wraps to 0, so old rows are reused in turn.
        particleEffectCounter++;
        if (particleEffectCounter >= PARTICLE_EFFECTS_MAX - 1) {
            particleEffectCounter = 0;
        }
    }

    /**
     * Runs 0.25 s after destroy through the CCCallFunc sequence. A last building block is replaced
     * by rubble: a 1-in-50 chance (nextInt(50) == 1) of gold 2040, otherwise 2041–2043 with equal
     * odds.
     */
    public void onBlockDestroyed() {
        if (notReadyYet && type == 2040) {
            LevelScore.goldNuggetsCollected++;
        }

        if (notReadyYet && !isRubble && !isPowerup && !isStreetObject
                && !isArmageddon) {
            // The stack's block list is emptied before the rubble is spawned into it.
            parent.blocks.clear();
            int randRubble;
            if (Tb.rand.nextInt(50) == 1) {
                randRubble = 2040;
            } else {
                randRubble = Tb.rand.nextInt(3) + 2041;
            }
            rubbleSpawned++;
            parent.spawnRubble(0.0f, 0, randRubble);
        }
        // The stack is told to update even when no rubble was spawned.
        parent.setUpdate();

        removeFromParentAndCleanup(false);
        notReadyYet = false;
        onDestroyed++;

        unschedule("onBlockDestroyed");
    }

    /**
     * Only gold rubble reacts to pause and resume. On resume the glitter sprite is rebuilt,
     * because stopAllActions on pause removed its endless action.
     */
    @Override
    public void handleEvent(Message event) {
        super.handleEvent(event);
        switch (type) {
        case 2040: {
            switch (event.what) {
            case 4: // game paused
                clearUnusedFireworks();
                for (CCParticleSystem fire : fires) {
                    fire.pauseSchedulerAndActions();
                }
                star.stopAllActions();
                break;
            case 5: // game resumed
                star.removeFromParentAndCleanup(true);
                startStarAnimation();
                clearUnusedFireworks();
                for (CCParticleSystem fire : fires) {
                    fire.resumeSchedulerAndActions();
                }
                break;
            }
            break;
        }
        }
    }

    /**
     * Ignores dead blocks, barriers and pickups. Damage is clamped to 0.01–100, but type -1 is
     * exempt from the minimum. For example, a 150 hit on resilience 25 counts as 100 and kills at
     * once, while a 0.001 hit counts as 0.01.
     */
    public void causeDamage(float damage, boolean doShake, boolean vibrate) {
        if (this.isDead || type == 9000 || type == 9001
                || material == Material.PICKUP) {
            return;
        }
        if (damage < 0.01f && type != -1) {
            damage = 0.01f;
        } else if (damage > 100.0f) {
            damage = 100.0f;
        }

        // Score sees the clamped damage, reported before resilience is reduced.
        GameScene.getInstance().getHudLayer().score.onBlockDamaged(damage,
                this);

        resilience -= damage;
        if (doShake && !isFirework) {
            shake(damage);
        }

        // The killing damage is stored in splashDamage before destroy runs.
        if (resilience <= 0) {
            if (vibrate) {
                vibrate();
            }
            splashDamage = damage;
            destroy();
        }
    }

    /**
     * Fireworks never vibrate. Rubble picks one of three effects and other blocks one of six, and
     * the previous effect is stopped first.
     */
    public void vibrate() {
        if (!isFirework) {
            if (isRubble) {
                if (player1 != null) {
                    player1.stop();
                }
                switch (Tb.rand.nextInt(3)) {
                case 0:
                    player1 = HapticLayerPlayer.createWithEffectId(98, -1, 0);
                    break;
                case 1:
                    player1 = HapticLayerPlayer.createWithEffectId(101, -1, 0);
                    break;
                case 2:
                    player1 = HapticLayerPlayer.createWithEffectId(95, -1, 0);
                    break;
                }
                player1.play();
            } else {
                if (player1 != null) {
                    player1.stop();
                }
                switch (Tb.rand.nextInt(6)) {
                case 0:
                    player1 = HapticLayerPlayer.createWithEffectId(97, -1, 0);
                    break;
                case 1:
                    player1 = HapticLayerPlayer.createWithEffectId(100, -1, 0);
                    break;
                case 2:
                    player1 = HapticLayerPlayer.createWithEffectId(94, -1, 0);
                    break;
                case 3:
                    player1 = HapticLayerPlayer.createWithEffectId(98, -1, 0);
                    break;
                case 4:
                    player1 = HapticLayerPlayer.createWithEffectId(101, -1, 0);
                    break;
                case 5:
                    player1 = HapticLayerPlayer.createWithEffectId(95, -1, 0);
                    break;
                }
                player1.play();
            }
        }
    }

    /**
     * A positive impulse lowers fallingSpeed by that amount.
     */
    public void bump(float impulse) {
        fallingSpeed -= impulse;
    }

    public CCSprite getShadowInFront() {
        return shadowInFront;
    }

    public void setShadowInFront(CCSprite shadowInFront) {
        this.shadowInFront = shadowInFront;
    }

    public CCSprite getShadowBelow() {
        return shadowBelow;
    }

    public void setShadowBelow(CCSprite shadowBelow) {
        this.shadowBelow = shadowBelow;
    }

    public void setIsRoofLedge(boolean value) {
        isRoofLedge = value;
    }

    public boolean isRoofLedge() {
        return isRoofLedge;
    }

    /**
     * Stores the name; the "MASTER" check does nothing.
     */
    public void setName(String newName) {
        name = newName;
        if (newName.equals("MASTER")) {
        }

    }

    public boolean getLeftFree() {
        return leftFree;
    }

    public boolean getRightFree() {
        return rightFree;
    }

    public boolean getFrontFree() {
        return frontFree;
    }

    public boolean getBackFree() {
        return backFree;
    }

    /**
     * The parameter names differ from the fields: up sets frontFree and down sets backFree.
     */
    public void setSurroundings(boolean left, boolean right, boolean up,
            boolean down) {
        leftFree = left;
        rightFree = right;
        frontFree = up;
        backFree = down;
    }

    /**
     * Hides the child registered as "bottom" in ledgeHashMap; without that key nothing changes.
     */
    public void removeBottomLedge() {
        for (CCNode n : children_) {
            if (ledgeHashMap.containsKey("bottom")
                    && ledgeHashMap.get("bottom").intValue() == n.hashCode()) {
                n.setVisible(false);
            }
        }
    }

    /**
     * Same as removeBottomLedge, for the child registered as "top".
     */
    public void removeTopLedge() {
        for (CCNode n : children_) {
            if (ledgeHashMap.containsKey("top")
                    && ledgeHashMap.get("top").intValue() == n.hashCode()) {
                n.setVisible(false);
            }
        }
    }

    public void setForceInvis(boolean value) {
        forceInvis = value;
    }

    public boolean getForceInvis() {
        return forceInvis;
    }
}
