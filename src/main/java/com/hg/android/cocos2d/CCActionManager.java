package com.hg.android.cocos2d;

import com.hg.android.CoreTypes.NSObject;

import java.util.ArrayList;
import java.util.IdentityHashMap;

/**
 * Runs the actions of all targets (nodes or any other NSObject): steps each running action once a
 * frame and stops and drops it when it is done. Scheduled on the shared scheduler for updates.
 */
public class CCActionManager extends NSObject implements CCProtocols.CCUpdateProtocol {

	private static CCActionManager sharedManager_;

	public static CCActionManager sharedManager() {
		if (sharedManager_ == null) {
			sharedManager_ = new CCActionManager();
			CCScheduler.sharedScheduler().scheduleUpdateForTarget(sharedManager_, 0, false);
		}
		return sharedManager_;
	}

	public static void purgeSharedManager() {
		if (sharedManager_ != null)
			CCScheduler.sharedScheduler().unscheduleUpdateForTarget(sharedManager_);
		sharedManager_ = null;
	}

	/** The actions of one target, and whether they are paused. */
	private static class Element {
		final Object target;
		final ArrayList<CCAction> actions = new ArrayList<CCAction>(4);
		boolean paused;

		Element(Object target, boolean paused) {
			this.target = target;
			this.paused = paused;
		}
	}

	private final ArrayList<Element> elements_ = new ArrayList<Element>();
	private final IdentityHashMap<Object, Element> byTarget_ = new IdentityHashMap<Object, Element>();

	/** Starts action on target; a target that already has actions keeps its paused state. */
	public void addAction(CCAction action, NSObject target, boolean paused) {
		Element e = byTarget_.get(target);
		if (e == null) {
			e = new Element(target, paused);
			byTarget_.put(target, e);
			elements_.add(e);
		}
		e.actions.add(action);
		action.startWithTarget(target);
	}

	public void removeAllActionsFromTarget(Object target) {
		Element e = byTarget_.remove(target);
		if (e != null) {
			elements_.remove(e);
			e.actions.clear();
		}
	}

	public void removeActionByTag(int tag, Object target) {
		Element e = byTarget_.get(target);
		CCAction a = e == null ? null : find(e, tag);
		if (a != null)
			remove(e, a);
	}

	public int numberOfRunningActionsInTarget(Object target) {
		Element e = byTarget_.get(target);
		return e == null ? 0 : e.actions.size();
	}

	/** Pauses the actions of target only (not of its children). */
	public void pauseTarget(Object target) {
		Element e = byTarget_.get(target);
		if (e != null)
			e.paused = true;
	}

	public void resumeTarget(Object target) {
		Element e = byTarget_.get(target);
		if (e != null)
			e.paused = false;
	}

	private static CCAction find(Element e, int tag) {
		for (CCAction a : e.actions) {
			if (a.getTag() == tag)
				return a;
		}
		return null;
	}

	private void remove(Element e, CCAction action) {
		for (int i = 0; i < e.actions.size(); i++) {
			if (e.actions.get(i) == action) {
				e.actions.remove(i);
				break;
			}
		}
		if (e.actions.isEmpty() && byTarget_.get(e.target) == e) {
			byTarget_.remove(e.target);
			elements_.remove(e);
		}
	}

	private static boolean contains(Element e, CCAction action) {
		for (CCAction a : e.actions) {
			if (a == action)
				return true;
		}
		return false;
	}

	/** Steps every running action by dt; actions may add or remove actions meanwhile. */
	@Override
	public void update(float dt) {
		for (Element e : elements_.toArray(new Element[elements_.size()])) {
			for (CCAction a : e.actions.toArray(new CCAction[e.actions.size()])) {
				if (e.paused || !contains(e, a))
					continue;
				a.step(dt);
				if (a.isDone() && contains(e, a)) {
					a.stop();
					remove(e, a);
				}
			}
		}
	}
}
