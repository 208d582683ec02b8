/*
 * Integer codes for game events, used by the dispatcher to pick which receivers get a message.
 * Codes within each group run in sequence, and each group starts at its own multiple of ten.
 */
package com.hg.bulldozer.eventmanager;

public class GameEvent {
	
	// the sources

	/** the dispatcher processes these messages internally */
	static final int MESSAGE_CODE_SYNC = 1;
	public static final int EVENT_SCHEDULER_CALLBACK = 2;
	/**
	 * The codes count on from EVENT_SCHEDULER_CALLBACK: 2, then 3 here, 4 for pause and 5 for
	 * resume.
	 */
	public static final int EVENT_DEVICE_CONFIGURATION_CHANGED = EVENT_SCHEDULER_CALLBACK + 1;
	public static final int EVENT_GAME_PAUSE = EVENT_DEVICE_CONFIGURATION_CHANGED + 1;
	public static final int EVENT_GAME_RESUME = EVENT_GAME_PAUSE + 1;
	
	// the player controls
	public static final int EVENT_PLAYER_MOVE_NOT = 10;
	public static final int EVENT_PLAYER_MOVE_UP = 11;
	public static final int EVENT_PLAYER_MOVE_LEFT = 12;
	public static final int EVENT_PLAYER_MOVE_DOWN = 13;
	public static final int EVENT_PLAYER_MOVE_RIGHT = 14;
	
	// level events
	public static final int EVENT_LEVEL_RESTART = 20;
	public static final int EVENT_LEVEL_START = 21;
	public static final int EVENT_LEVEL_END =  22;
	public static final int EVENT_LEVEL_QUIT =  23;
	public static final int EVENT_LEVEL_DELETE_ALL_STUFF = 24;
	
	// scenery events
	public static final int EVENT_SCENERY_CHANGE_BEGIN = 30;
	public static final int EVENT_SCENERY_CHANGE_END = 31;
	
}
