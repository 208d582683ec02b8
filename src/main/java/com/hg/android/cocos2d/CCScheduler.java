package com.hg.android.cocos2d;

import com.hg.android.CoreTypes.NSObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.IdentityHashMap;

/**
 * Calls scheduled selectors and update(dt) of its targets; ticked by the director every frame.
 *<p>
 * A selector is a method name: the target's public void name(float dt). Update targets are called
 * in priority order (lower first, then by arrival), before the selectors. Scheduling and
 * unscheduling are allowed at any time, also from inside a call made by tick.
 */
public class CCScheduler extends NSObject {

	private static CCScheduler sharedScheduler_;

	public static CCScheduler sharedScheduler() {
		if (sharedScheduler_ == null)
			sharedScheduler_ = new CCScheduler();
		return sharedScheduler_;
	}

	public static void purgeSharedScheduler() {
		sharedScheduler_ = null;
	}

	private static class Timer {
		final String selector;
		final Method method;
		float interval;
		float elapsed = -1;
		boolean removed;

		Timer(String selector, Method method, float interval) {
			this.selector = selector;
			this.method = method;
			this.interval = interval;
		}
	}

	/** The selectors of one target, and whether they are paused. */
	private static class TimerEntry {
		final Object target;
		final ArrayList<Timer> timers = new ArrayList<Timer>(2);
		boolean paused;

		TimerEntry(Object target, boolean paused) {
			this.target = target;
			this.paused = paused;
		}
	}

	private static class UpdateEntry {
		final CCProtocols.CCUpdateProtocol target;
		final int priority;
		boolean paused;
		boolean removed;

		UpdateEntry(CCProtocols.CCUpdateProtocol target, int priority, boolean paused) {
			this.target = target;
			this.priority = priority;
			this.paused = paused;
		}
	}

	private final ArrayList<TimerEntry> timerEntries_ = new ArrayList<TimerEntry>();
	private final IdentityHashMap<Object, TimerEntry> timersByTarget_ = new IdentityHashMap<Object, TimerEntry>();
	private final ArrayList<UpdateEntry> updates_ = new ArrayList<UpdateEntry>();
	private final IdentityHashMap<Object, UpdateEntry> updatesByTarget_ = new IdentityHashMap<Object, UpdateEntry>();

	/**
	 * Calls target.selector(float dt) every interval seconds (every frame for 0). Scheduling a
	 * name again only changes its interval. A target with selectors keeps its paused state.
	 */
	public void schedule(String selector, Object target, float interval, boolean paused) {
		TimerEntry entry = timersByTarget_.get(target);
		if (entry == null) {
			entry = new TimerEntry(target, paused);
			timersByTarget_.put(target, entry);
			timerEntries_.add(entry);
		}
		for (Timer t : entry.timers) {
			if (t.selector.equals(selector)) {
				t.interval = interval;
				return;
			}
		}
		Method m;
		try {
			m = target.getClass().getMethod(selector, float.class);
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException("no public void " + selector + "(float) in " + target.getClass().getName(), e);
		}
		m.setAccessible(true);
		entry.timers.add(new Timer(selector, m, interval));
	}

	/** Does nothing when the selector is not scheduled for target. */
	public void unschedule(String selector, Object target) {
		TimerEntry entry = timersByTarget_.get(target);
		if (entry == null)
			return;
		for (int i = 0; i < entry.timers.size(); i++) {
			Timer t = entry.timers.get(i);
			if (t.selector.equals(selector)) {
				t.removed = true;
				entry.timers.remove(i);
				break;
			}
		}
		if (entry.timers.isEmpty())
			removeTimerEntry(entry);
	}

	private void removeTimerEntry(TimerEntry entry) {
		for (Timer t : entry.timers)
			t.removed = true;
		timersByTarget_.remove(entry.target);
		timerEntries_.remove(entry);
	}

	/** Calls target.update(dt) every frame; a target already scheduled is left as it is. */
	public void scheduleUpdateForTarget(Object target, int priority, boolean paused) {
		if (updatesByTarget_.containsKey(target))
			return;
		UpdateEntry entry = new UpdateEntry((CCProtocols.CCUpdateProtocol) target, priority, paused);
		int i = 0;
		while (i < updates_.size() && updates_.get(i).priority <= priority)
			i++;
		updates_.add(i, entry);
		updatesByTarget_.put(target, entry);
	}

	public void unscheduleUpdateForTarget(Object target) {
		UpdateEntry entry = updatesByTarget_.remove(target);
		if (entry != null) {
			entry.removed = true;
			updates_.remove(entry);
		}
	}

	/** Removes the selectors and the update of target. */
	public void unscheduleAllSelectorsForTarget(Object target) {
		TimerEntry entry = timersByTarget_.get(target);
		if (entry != null)
			removeTimerEntry(entry);
		unscheduleUpdateForTarget(target);
	}

	/** Pauses the selectors and update of target only (not of its children). */
	public void pauseTarget(Object target) {
		setPaused(target, true);
	}

	public void resumeTarget(Object target) {
		setPaused(target, false);
	}

	private void setPaused(Object target, boolean paused) {
		TimerEntry entry = timersByTarget_.get(target);
		if (entry != null)
			entry.paused = paused;
		UpdateEntry update = updatesByTarget_.get(target);
		if (update != null)
			update.paused = paused;
	}

	/** Runs one frame of dt seconds. */
	public void tick(float dt) {
		for (UpdateEntry u : updates_.toArray(new UpdateEntry[updates_.size()])) {
			if (!u.removed && !u.paused)
				u.target.update(dt);
		}
		for (TimerEntry entry : timerEntries_.toArray(new TimerEntry[timerEntries_.size()])) {
			for (Timer t : entry.timers.toArray(new Timer[entry.timers.size()])) {
				if (entry.paused || t.removed)
					continue;
				if (t.elapsed == -1)
					t.elapsed = 0;
				else
					t.elapsed += dt;
				if (t.elapsed >= t.interval) {
					float elapsed = t.elapsed;
					t.elapsed = 0;
					fire(entry.target, t, elapsed);
				}
			}
		}
	}

	private static void fire(Object target, Timer t, float dt) {
		try {
			t.method.invoke(target, dt);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException)
				throw (RuntimeException) cause;
			if (cause instanceof Error)
				throw (Error) cause;
			throw new RuntimeException(cause);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
