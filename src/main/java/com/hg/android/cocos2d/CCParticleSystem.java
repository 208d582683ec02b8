/*
 * Simulates a pool of particles on the CPU. initWithDictionary reads emitter settings from a plist
 * dictionary, and initWithTotalParticles allocates a fixed array and schedules update. Each update
 * emits new particles at emissionRate, then moves, fades, resizes and spins the living ones and
 * drops the dead. initParticle fills a slot from each base value plus random variance and
 * precomputes per-second deltas that reach the end values when the particle dies. currentPosition
 * is refreshed every update and copied into each new particle, so particleDrawPosition can offset
 * Free and Relative particles by how far the emitter moved since their birth.
 */
package com.hg.android.cocos2d;

import android.content.Context;
import android.opengl.GLES10;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.CoreTypes.NSDictionary;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCTypes.ccColor4F;

import java.io.IOException;
import java.io.InputStream;

/**
 * Gravity-mode particle emitter configured from a particle designer plist. It steps itself in
 * update(float), scheduled by initWithTotalParticles; subclasses only draw.
 */
public class CCParticleSystem extends CCNode implements CCProtocols.CCTextureProtocol {

	/** duration value meaning: emit until stopSystem() */
	public static final float kCCParticleDurationInfinity = -1;
	/** endSize value meaning: particles keep their start size */
	public static final float kCCParticleStartSizeEqualToEndSize = -1;

	/**
	 * Free: particles stay where they were emitted in world space. Relative: they stay where
	 * they were emitted in the parent's space (they follow the parent, not the emitter).
	 * Grouped: they move with the emitter.
	 */
	public enum tCCPositionType {
		kCCPositionTypeFree,
		kCCPositionTypeRelative,
		kCCPositionTypeGrouped,
	}

	/**
	 * pos is in node space, dir is a velocity in units per second, the delta fields are per-second
	 * rates, and timeToLive counts down in seconds.
	 */
	protected static class tCCParticle {
		CGPoint pos = new CGPoint();
		CGPoint startPos = new CGPoint();
		CGPoint dir = new CGPoint();
		ccColor4F color = new ccColor4F();
		ccColor4F deltaColor = new ccColor4F();
		float size;
		float deltaSize;
		float rotation;
		float deltaRotation;
		float timeToLive;
		float radialAccel;
		float tangentialAccel;
	}

	/**
	 * Allocated once; slots below particleCount hold living particles and the rest are reused.
	 */
	protected tCCParticle[] particles;
	protected int totalParticles;
	/** number of living particles */
	protected int particleCount;

	protected boolean active;
	protected float duration;
	protected float elapsed;
	/**
	 * Seconds of emission time not yet turned into particles; update spends it in steps of
	 * 1/emissionRate.
	 */
	protected float emitCounter;
	protected float emissionRate;

	/** emitter origin in node space and its random spread */
	protected CGPoint sourcePosition = new CGPoint();
	protected CGPoint posVar = new CGPoint();
	/** node position (relative) or world position (free) at the last update */
	protected CGPoint currentPosition = new CGPoint();

	protected CGPoint gravity = new CGPoint();
	protected float life, lifeVar;
	protected float angle, angleVar;
	protected float speed, speedVar;
	protected float radialAccel, radialAccelVar;
	protected float tangentialAccel, tangentialAccelVar;
	protected float startSize, startSizeVar;
	protected float endSize, endSizeVar;
	protected float startSpin, startSpinVar;
	protected float endSpin, endSpinVar;
	protected ccColor4F startColor = new ccColor4F();
	protected ccColor4F startColorVar = new ccColor4F();
	protected ccColor4F endColor = new ccColor4F();
	protected ccColor4F endColorVar = new ccColor4F();

	protected CCTexture2D texture;
	protected int[] blendFunc = { GLES10.GL_ONE, GLES10.GL_ONE_MINUS_SRC_ALPHA };
	protected tCCPositionType positionType = tCCPositionType.kCCPositionTypeFree;
	protected boolean autoRemoveOnFinish;

	/** creates cls and loads the plist through the (overridable) initWithFile */
	public static <T extends CCParticleSystem> T particleWithFile(Class<T> cls, String plistFile) {
		T system = NSObject.alloc(cls);
		system.initWithFile(plistFile);
		return system;
	}

	/** reads an asset plist; the texture is looked up next to the plist first, then from the asset root */
	public void initWithFile(String plistFile) {
		Context context = ResHandler.getContext();
		NSDictionary dict = NSDictionary.dictionaryWithAsset(context, plistFile);
		if (dict == null)
			throw new IllegalArgumentException("cocos2d: particle file not found: " + plistFile);
		// The settings are read before the texture so that a plist blend function is already in
		// place when setTexture decides whether to switch to alpha blending.
		initWithDictionary(dict);

		String textureName = dict.getStringValue("textureFileName");
		if (textureName != null && textureName.length() > 0) {
			// Example: plist "fx/fire.plist" naming "fire.png" uses "fx/fire.png" if that asset
			// opens, otherwise "fire.png" from the asset root; a plist path without a slash always
			// uses the root.
			int slash = plistFile.lastIndexOf('/');
			if (slash >= 0 && assetExists(context, plistFile.substring(0, slash + 1) + textureName))
				textureName = plistFile.substring(0, slash + 1) + textureName;
			setTexture(CCTextureCache.sharedTextureCache().addImage(textureName));
		}
	}

	private static boolean assetExists(Context context, String path) {
		try {
			// Opening the stream is the existence test; any IOException counts as missing.
			InputStream in = context.getAssets().open(path);
			in.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public void initWithDictionary(NSDictionary dict) {
		// Must run first, because it resets duration, position type and counters to defaults that
		// the values read below overwrite.
		initWithTotalParticles(dict.getIntValue("maxParticles"));

		angle = dict.getFloatValue("angle");
		angleVar = dict.getFloatValue("angleVariance");
		duration = dict.getFloatValue("duration");
		// Without these keys the premultiplied-alpha default blend is kept.
		if (dict.hasKey("blendFuncSource")) {
			blendFunc[0] = dict.getIntValue("blendFuncSource");
			blendFunc[1] = dict.getIntValue("blendFuncDestination");
		}

		readColor(dict, "startColor", startColor);
		readColor(dict, "startColorVariance", startColorVar);
		readColor(dict, "finishColor", endColor);
		readColor(dict, "finishColorVariance", endColorVar);

		startSize = dict.getFloatValue("startParticleSize");
		startSizeVar = dict.getFloatValue("startParticleSizeVariance");
		endSize = dict.getFloatValue("finishParticleSize");
		endSizeVar = dict.getFloatValue("finishParticleSizeVariance");

		// The plist source position becomes the node position; posVar spreads births around
		// sourcePosition, which is not set here.
		setPosition(dict.getFloatValue("sourcePositionx"), dict.getFloatValue("sourcePositiony"));
		posVar.set(dict.getFloatValue("sourcePositionVariancex"), dict.getFloatValue("sourcePositionVariancey"));

		startSpin = dict.getFloatValue("rotationStart");
		startSpinVar = dict.getFloatValue("rotationStartVariance");
		endSpin = dict.getFloatValue("rotationEnd");
		endSpinVar = dict.getFloatValue("rotationEndVariance");

		gravity.set(dict.getFloatValue("gravityx"), dict.getFloatValue("gravityy"));
		speed = dict.getFloatValue("speed");
		speedVar = dict.getFloatValue("speedVariance");
		radialAccel = dict.getFloatValue("radialAcceleration");
		radialAccelVar = dict.getFloatValue("radialAccelVariance");
		tangentialAccel = dict.getFloatValue("tangentialAcceleration");
		tangentialAccelVar = dict.getFloatValue("tangentialAccelVariance");

		life = dict.getFloatValue("particleLifespan");
		lifeVar = dict.getFloatValue("particleLifespanVariance");
		// Refills the pool over one lifespan: maxParticles 100 with particleLifespan 2 gives 50
		// particles per second; a lifespan of 0 or less gives maxParticles per second.
		emissionRate = life > 0 ? totalParticles / life : totalParticles;
	}

	private static void readColor(NSDictionary dict, String prefix, ccColor4F c) {
		c.r = dict.getFloatValue(prefix + "Red");
		c.g = dict.getFloatValue(prefix + "Green");
		c.b = dict.getFloatValue(prefix + "Blue");
		c.a = dict.getFloatValue(prefix + "Alpha");
	}

	public void initWithTotalParticles(int numberOfParticles) {
		super.init();
		totalParticles = numberOfParticles;
		particles = new tCCParticle[numberOfParticles];
		for (int i = 0; i < numberOfParticles; i++)
			particles[i] = new tCCParticle();
		particleCount = 0;
		active = true;
		elapsed = 0;
		emitCounter = 0;
		duration = kCCParticleDurationInfinity;
		positionType = tCCPositionType.kCCPositionTypeFree;
		autoRemoveOnFinish = false;
		scheduleUpdate();
	}

	private static float rand11() {
		// Uniform in [-1, 1), so each variance spreads symmetrically around its base value.
		return (float) Math.random() * 2 - 1;
	}

	private static float clamp01(float v) {
		return v < 0 ? 0 : (v > 1 ? 1 : v);
	}

	protected boolean addParticle() {
		if (particleCount >= totalParticles)
			return false;
		// The first unused slot is reinitialized in place, so no particle objects are allocated
		// while running.
		initParticle(particles[particleCount]);
		particleCount++;
		return true;
	}

	protected void initParticle(tCCParticle p) {
		// Negative lifespans are clamped to 0.
		p.timeToLive = Math.max(0, life + lifeVar * rand11());
		p.pos.set(sourcePosition.x + posVar.x * rand11(), sourcePosition.y + posVar.y * rand11());

		ccColor4F start = new ccColor4F(clamp01(startColor.r + startColorVar.r * rand11()),
				clamp01(startColor.g + startColorVar.g * rand11()),
				clamp01(startColor.b + startColorVar.b * rand11()),
				clamp01(startColor.a + startColorVar.a * rand11()));
		ccColor4F end = new ccColor4F(clamp01(endColor.r + endColorVar.r * rand11()),
				clamp01(endColor.g + endColorVar.g * rand11()),
				clamp01(endColor.b + endColorVar.b * rand11()),
				clamp01(endColor.a + endColorVar.a * rand11()));
		p.color.r = start.r;
		p.color.g = start.g;
		p.color.b = start.b;
		p.color.a = start.a;
		// Per-second step that lands on the end colour as timeToLive runs out: start alpha 1, end
		// alpha 0 and a life of 2 give -0.5 per second.
		p.deltaColor.r = (end.r - start.r) / p.timeToLive;
		p.deltaColor.g = (end.g - start.g) / p.timeToLive;
		p.deltaColor.b = (end.b - start.b) / p.timeToLive;
		p.deltaColor.a = (end.a - start.a) / p.timeToLive;

		float startS = Math.max(0, startSize + startSizeVar * rand11());
		p.size = startS;
		// The -1 marker keeps the size constant instead of moving toward a random end size.
		if (endSize == kCCParticleStartSizeEqualToEndSize) {
			p.deltaSize = 0;
		} else {
			float endS = Math.max(0, endSize + endSizeVar * rand11());
			p.deltaSize = (endS - startS) / p.timeToLive;
		}

		float startA = startSpin + startSpinVar * rand11();
		float endA = endSpin + endSpinVar * rand11();
		p.rotation = startA;
		p.deltaRotation = (endA - startA) / p.timeToLive;

		// Emitter position at birth; particleDrawPosition subtracts later emitter movement from
		// it.
		p.startPos.set(currentPosition);

		// Angle is in degrees with 0 along +x: angle 90 and speed 50 give dir (0, 50).
		float a = (float) Math.toRadians(angle + angleVar * rand11());
		float s = speed + speedVar * rand11();
		p.dir.set((float) Math.cos(a) * s, (float) Math.sin(a) * s);
		p.radialAccel = radialAccel + radialAccelVar * rand11();
		p.tangentialAccel = tangentialAccel + tangentialAccelVar * rand11();
	}

	/** where the emitter is now, in the space its particles are left behind in */
	private void emitterPosition(CGPoint out) {
		// Free uses the node origin in world space, so moving any ancestor counts as emitter
		// movement; the other types use the node position within its parent.
		if (positionType == tCCPositionType.kCCPositionTypeFree)
			out.set(convertToWorldSpace(CGGeometry.CGPointZero));
		else
			out.set(position.x, position.y);
	}

	@Override
	public void update(float dt) {
		// Refreshed before emitting so particles born this frame record the current emitter
		// position.
		emitterPosition(currentPosition);

		if (active && emissionRate > 0) {
			float rate = 1.0f / emissionRate;
			emitCounter += dt;
			// With rate 50 the step is 0.02; a dt of 0.05 adds two particles and leaves 0.01 for
			// the next frame. The pool size also caps the loop.
			while (particleCount < totalParticles && emitCounter > rate) {
				addParticle();
				emitCounter -= rate;
			}
			elapsed += dt;
			// Once stopSystem clears active, elapsed stops growing and this test is not reached
			// again.
			if (duration != kCCParticleDurationInfinity && duration < elapsed)
				stopSystem();
		}

		int i = 0;
		// i advances only for survivors, because a removal swaps a not-yet-processed particle into
		// slot i.
		while (i < particleCount) {
			tCCParticle p = particles[i];
			p.timeToLive -= dt;
			if (p.timeToLive > 0) {
				float rx = 0, ry = 0;
				// At the node-space origin there is no radial direction, so only gravity applies.
				if (p.pos.x != 0 || p.pos.y != 0) {
					float len = (float) Math.sqrt(p.pos.x * p.pos.x + p.pos.y * p.pos.y);
					rx = p.pos.x / len;
					ry = p.pos.y / len;
				}
				// tangential is the radial direction turned by 90 degrees
				float ax = rx * p.radialAccel - ry * p.tangentialAccel + gravity.x;
				float ay = ry * p.radialAccel + rx * p.tangentialAccel + gravity.y;
				// Example: pos (3, 4) normalizes to radial (0.6, 0.8) with tangential (-0.8, 0.6);
				// velocity is updated before it moves the position.
				p.dir.x += ax * dt;
				p.dir.y += ay * dt;
				p.pos.x += p.dir.x * dt;
				p.pos.y += p.dir.y * dt;

				p.color.r += p.deltaColor.r * dt;
				p.color.g += p.deltaColor.g * dt;
				p.color.b += p.deltaColor.b * dt;
				p.color.a += p.deltaColor.a * dt;
				// Size never goes below 0 even when shrinking past it.
				p.size = Math.max(0, p.size + p.deltaSize * dt);
				p.rotation += p.deltaRotation * dt;
				i++;
			} else {
				// the last living particle takes the dead one's slot
				particles[i] = particles[particleCount - 1];
				// The dead particle goes to the first unused slot for reuse by addParticle;
				// particle order is not kept.
				particles[particleCount - 1] = p;
				particleCount--;
			}
		}

		// Reached only after emission stopped and every particle has died; the parent check skips
		// nodes not in a tree.
		if (!active && particleCount == 0 && autoRemoveOnFinish && parent() != null) {
			unscheduleUpdate();
			removeFromParentAndCleanup(true);
		}
	}

	/** where particle p is drawn, in node space */
	protected void particleDrawPosition(tCCParticle p, CGPoint out) {
		// Otherwise pos is shifted back by the emitter's movement since birth: born at
		// currentPosition (100, 0), now (130, 0), pos (10, 5) is drawn at (-20, 5), staying put
		// while the node moved 30 right.
		if (positionType == tCCPositionType.kCCPositionTypeGrouped)
			out.set(p.pos.x, p.pos.y);
		else
			out.set(p.pos.x - (currentPosition.x - p.startPos.x), p.pos.y - (currentPosition.y - p.startPos.y));
	}

	public void stopSystem() {
		active = false;
		// Setting elapsed to duration keeps the duration test satisfied, and dropping emitCounter
		// stops leftover time from emitting after resetSystem.
		elapsed = duration;
		emitCounter = 0;
	}

	/** starts emitting again; living particles die on the next update */
	public void resetSystem() {
		active = true;
		elapsed = 0;
		// With timeToLive 0, the next update leaves each at or below 0, so all are removed.
		for (int i = 0; i < particleCount; i++)
			particles[i].timeToLive = 0;
	}

	public boolean active() {
		return active;
	}

	public void setDuration(float d) {
		duration = d;
	}

	public void setPositionType(tCCPositionType t) {
		positionType = t;
	}

	public void setAutoRemoveOnFinish(boolean b) {
		autoRemoveOnFinish = b;
	}

	public void setAngle(float a) {
		angle = a;
	}

	public float angle() {
		return angle;
	}

	public void setStartColor(ccColor4F c) {
		startColor = new ccColor4F(c);
	}

	public void setStartColorVar(ccColor4F c) {
		startColorVar = new ccColor4F(c);
	}

	public void setEndColor(ccColor4F c) {
		endColor = new ccColor4F(c);
	}

	public void setEndColorVar(ccColor4F c) {
		endColorVar = new ccColor4F(c);
	}

	@Override
	public void setTexture(CCTexture2D t) {
		texture = t;
		// textures without premultiplied alpha need the alpha blend instead of the default
		if (t != null && !t.hasPremultipliedAlpha()
				&& blendFunc[0] == GLES10.GL_ONE && blendFunc[1] == GLES10.GL_ONE_MINUS_SRC_ALPHA) {
			// Only the source factor changes, to GL_SRC_ALPHA; any non-default blend is left
			// alone.
			blendFunc[0] = GLES10.GL_SRC_ALPHA;
		}
	}

	@Override
	public CCTexture2D texture() {
		return texture;
	}

	@Override
	public void setBlendFunc(int[] f) {
		// Copies both factors into the existing array that blendFunc() hands out.
		blendFunc[0] = f[0];
		blendFunc[1] = f[1];
	}

	@Override
	public int[] blendFunc() {
		// Returns the live array, so writing to it changes the blend subclasses draw with.
		return blendFunc;
	}
}
