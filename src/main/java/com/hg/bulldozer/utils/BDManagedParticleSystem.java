/*
 * Point particle system that stops itself once no particles remain, unless it is marked reusable;
 * after a reset it waits for the first particle before that check applies again.
 */
package com.hg.bulldozer.utils;

import com.hg.android.cocos2d.CCParticleSystemPoint;

public class BDManagedParticleSystem extends CCParticleSystemPoint {
	private boolean reusable = false;
	private boolean wasResetRecently = false;
	
	@Override
	public void init() {
		super.init();
	}

	@Override
	public void update(float dt) {
		super.update(dt);
		if(!wasResetRecently && particleCount == 0 && !reusable) {
	    	stopSystem();
	    }
		// The flag guards the frames after a reset until the first particle is out.
		if (particleCount > 0) wasResetRecently = false;
	}

	@Override
	public void resetSystem() {
		super.resetSystem();
		wasResetRecently = true;
	}

	@Override
	public void initWithFile(String filename) {
		super.initWithFile(filename);
		// The system starts stopped after loading and emits only after resetSystem.
		stopSystem();
	}
	
	public void setReusable(boolean newValue) {
		reusable = newValue;
	}
}
