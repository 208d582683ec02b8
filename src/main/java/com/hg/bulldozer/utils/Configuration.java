/*
 * Holds the game's shared tuning values as static fields on one class: physics factors, timers,
 * prices, pickup runtimes, type codes, level-generation limits, reward tables and unlock keys.
 * Most fields are compile-time constants, which Java copies into each class that reads them, so
 * changing a value means recompiling those classes too. A few static fields are mutable and are
 * not final: the maps, the font path, the locales, the building dictionary and the street spawn
 * chance. These are the only state this class shares at runtime, and other code must assign or
 * fill them before reading them.
 */
package com.hg.bulldozer.utils;

import com.hg.android.CoreTypes.NSDictionary;
import com.hg.android.cocos2d.CCTypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * All members are static and no constructor is declared, so Java supplies a default public one; an
 * instance carries no data of its own.
 */
public class Configuration {

	// Displays a Cheer by default
	public static final boolean CHEER_ACTIVE = true;
	
	/**
	 * Starts as an empty map when the class loads, so lookups return null for any key until other
	 * code adds an entry. HashMap is not synchronized, so writers and readers on different threads
	 * must coordinate.
	 */
	public static HashMap<String, ArrayList<Integer>> buildingHashes = new HashMap<String, ArrayList<Integer>>();
	/**
	 * Keyed by Integer with a list of Integer per key, and empty at class load; callers must add
	 * the list for a key before appending to it.
	 */
	public static HashMap<Integer, ArrayList<Integer>> highscores = new HashMap<Integer, ArrayList<Integer>>();
	
	// russian font to be used
	public static String russianFont = "fonts/Cuprum-Bold.ttf";
	
	
	// some definitions of time when waiting for actions
	public static final int MINIMUM_TIME = 25;
	/**
	 * This is a float threshold, not a time, even though it sits with the time constants.
	 */
	public static final float EPSILON_SPEED = 0.1f;

	public static final float MAX_TIME_BETWEEN_COMBO = 1.5f; // 1,5 seconds
	
	public static final float HOVER_ASCENDING_TIME = 1.0f;
	
	public static final float HOVER_DESCENDING_TIME = 1.0f;

	// the maximum framerate the game usually runs at.
	public static final int MAX_FRAMERATE = 100;
	public static final int MAX_WAITTIME = 100;

	public static final float MIN_FRAMERATE = 0.045f;
	
	public static final float PICKUP_MORE_SPEED_MULTIPLIER = 1.8f;
	
	public static final int MINBLOCKS = 10;
	public static final int MAXBLOCKS = 100;
	
	public static final int MAX_FIREBALLS = 12;
	public static final int MIN_FIREBALLS = 8;
	public static final float START_POSITON_FIREBALL = 15.0f;
	
	// distance used for the drawing correction.
	public static final int  DRAW_OFFSET = 1;
	
	/**
	 * Holds 0.5f and works together with DT_EXPLOSTART below: with a start countdown of 1, the
	 * first explosion comes at 1 s and the next ones at 1.5 s, 2 s and so on, if they are
	 * scheduled as those comments describe.
	 */
	public static final float DT_ARMAGEDDON = 0.5f; // Elapsed time between two armageddon explosions.
	public static final float DT_EXPLOSTART = 1;	// Countdown time before the first exp. starts.
	public static final float MIN_TIME_BETWEEN_ARMAGEDDON_ANNOUNCEMENTS = 5.0f;

	public static final int SPARKS_CENTER = 0;
	public static final int SPARKS_FRONT  = 1;

	/**
	 * TYPE_OBJECTS and TYPE_FIREBALL share the 200 range with no other TYPE_ code. All TYPE_
	 * values in this class are distinct, so one int can name any of them without a clash.
	 */
	public static final int TYPE_OBJECTS = 200;


	public static final int TYPE_FIREBALL = 201;

	public static final int MIN_FALLINGSPEED = -2;
	public static final float MAX_FALLSPEED = 40;

	
	// used as score multiplier after removing a bulk of blocks
	public static final float COMBO_MULTIPLICATION_FACTOR = 0.005f;
	public static final int COMBO_FACTOR = 8; 

	/**
	 * Normal-block codes are 0, 1 and 3; each comment gives the block footprint for that size.
	 */
	public static final int TYPE_NORMALBLOCK = 0; // 1x1
	public static final int TYPE_NORMALBLOCK2= 1; // 2x2
	public static final int TYPE_NORMALBLOCK4 = 3; //4x4
		
	/**
	 * Inner blocks use 40–42 for LOW and 50–52 for HIGH. The last digit moves 0, 1, 2 for sizes
	 * 1x1, 2x2, 4x4, so the same size has the same offset within each group.
	 */
	public static final int TYPE_INNERBLOCK_LOW_1 = 40; // 1x1
	public static final int TYPE_INNERBLOCK_LOW_2 = 41; // 2x2
	public static final int TYPE_INNERBLOCK_LOW_4 = 42; // 4x4
	public static final int TYPE_INNERBLOCK_HIGH_1 = 50; // 1x1
	public static final int TYPE_INNERBLOCK_HIGH_2 = 51; //2x2
	public static final int TYPE_INNERBLOCK_HIGH_4 = 52; //4x4
	
	public static final int TYPE_RUBBLE_GOLD = 2040;
	public static final int TYPE_RUBBLE_1 = 2041;
	public static final int TYPE_RUBBLE_2 = 2042;
	public static final int TYPE_RUBBLE_3 = 2043;
	
	public static final int TYPE_ROOF_1 = 20;
	public static final int TYPE_ROOF_2 = 21;
	public static final int TYPE_ROOF_4 = 23;
	public static final int TYPE_ROOF_4_INVIS = 24;	
	
	/**
	 * The only negative type code, so it cannot overlap any other TYPE_ value.
	 */
	public static final int TYPE_GHOSTBLOCK = -1;
	
	/**
	 * Pickup codes run consecutively from 100 to 111, and TYPE_REMOVE_ADS continues the run at
	 * 112.
	 */
	public static final int TYPE_PICKUP_MORE_POWER = 100;
	public static final int TYPE_PICKUP_BOMB_BIG = 101;
	public static final int TYPE_PICKUP_TIMEBONUS = 102;
	public static final int TYPE_PICKUP_BOMB_SMALL = 103;
	public static final int TYPE_PICKUP_MORE_SPEED = 104;
	public static final int TYPE_PICKUP_SCORE_X2 = 105;
	public static final int TYPE_PICKUP_SCORE_X4 = 106;
	public static final int TYPE_PICKUP_GRAVITY = 107;
	public static final int TYPE_PICKUP_HOVER_DOZER = 108;
	public static final int TYPE_PICKUP_MEGA_DOZER = 109;
	public static final int TYPE_PICKUP_MACHINEGUN = 110;
	public static final int TYPE_PICKUP_LIGHT_SABERS = 111;
	public static final int TYPE_REMOVE_ADS = 112;
	
	public static final int TYPE_BORDER_BLOCK_VERTICAL = 9000;
	public static final int TYPE_BORDER_BLOCK_HORIZONTAL = 9001;
		

	public static final float BLOCK_RAND_DAMPENING_FACTOR = 20f;  
	
	public static final float BLOCK_BUMP_HEIGHT_FACTOR = 0.015f;
	public static final float BLOCK_BUMP_HEIGHT_FACTOR_LOW_GRAVITY = 0.025f;

	public static final float BLOCK_FALLING_DAMAGE_FACTOR_GRAVITY = 1500.0f;
	/**
	 * Evaluates to 12.5f at compile time; the multiplication by 1.0f does not change the value.
	 */
	public static final float BLOCK_FALLING_DAMAGE_FACTOR = 12.5f * 1.0f;
	public static final float BLOCK_SPLASH_DAMAGE_SCALE = 0.1f;

	public static final float REVERSE_DAMAGE_FACTOR = 0.3f;

	public static final float BLOCK_INNERBLOCK_RESILIENCEL = 25.0f;
	public static final float BLOCK_INNERBLOCK_RESILIENCEH = 25.0f;
	public static final float BLOCK_NORMBLOCK_RESILIENCE = 25.0f;

	public static final float BLOCK_RUBBLE_RESILIENCE = 5.0f;
	
	public static final float MIN_CAUSE_DAMAGE = 0.01f;
	public static final float MAX_CAUSE_DAMAGE = 100.0f;
	
	// describes the decrease of the dozers speed after opening an innerblock 
	public static final float BLOCK_INNERBLOCK_WEIGHTL = 0.07f;
	public static final float BLOCK_INNERBLOCK_WEIGHTH = 0.07f;
	public static final float BLOCK_NORMBLOCK_WEIGHT = 0.07f;
	public static final float BLOCK_ROOF_WEIGHT = 0.07f;
	public static final float BLOCK_RUBBLE_WEIGHT = 0.01f;
	public static final float WEIGHT_INDESTRUCTABLE = 0.01f;
	public static final float RESILIENCE_INDESTRUCTABLE = 1.0f;
	public static final float BLOCK_ROOF_RESILIENCE = 15.0f;

	public static final float BLOCK_OBJECT_RESILIENCE = 2.00f;	
	public static final float BLOCK_OBJECT_WEIGHT = 0.5f;
	public static final float BLOCK_PICKUP_EXPLODE_DAMAGE = 400.0f;
	
	public static final float BLOCK_FALLING_ACCELERATION = 9.81f ;
	public static final float BLOCK_FALLING_ACCELERATION_LOW_GRAVITY = 0.01f;
	
	public static final float BLOCK_BOUNCINESS = 0.15f;
	public static final float BOMB_BUMP_SCALE = 0.0375f;

	public static final float BLOCK_BRAKING_POWER_FACTOR = 0.3f;

	public static final float REVERSE_BRAKING_POWER_FACTOR = 2f;

	/**
	 * XP_OFFSET, XP_INCREMENTOR and XP_TO_MONEY_DIVISOR are ints, so int arithmetic with them
	 * truncates. For example, 1234 / XP_TO_MONEY_DIVISOR gives 24, not 24.68.
	 */
	public static final int XP_OFFSET = -700;

	public static final int XP_INCREMENTOR = 1500;

	public static final int XP_TO_MONEY_DIVISOR = 50;

	public static final int HOUSE_BONUS = 25;

	public static final float GROWTH_RATE_VALUE = 20;
	
	// the rate by how many houses you have to destroy to gather 1 gold block. 1 corresponds to 100%
	public static final int GROWTH_RATE_HOUSES = 2;
	// the rate by how many blocks you have to destroy to gather 1 gold block. 1 corresponds to 100%
	public static final float GROWTH_RATE_BLOCKS = 2;

	public static final int LEVEL_MIN_DISTANCE_TO_BORDER = 1;	

	public static final int MIN_BUILDINGS = 1;

	/**
	 * MIN_STEPSIZE and MAX_STEPSIZE bound a range from 4 to 9; keep MIN at or below MAX when
	 * changing either.
	 */
	public static final int MIN_STEPSIZE = 4;
	public static final int MAX_STEPSIZE = 9;

	public static final int MIN_SPACE_AROUND_SPAWN = 1;

	public static final int MAXSIZE_TO_BORDER_X = 5;;
	public static final int MAXSIZE_TO_BORDER_Y = 5;

	public static final int BORDER_OFFSET_X = 4;
	public static final int BORDER_OFFSET_Y = 4;
	
	public static final int BUILDING_OFFSET_X = 1;
	public static final int BUILDING_OFFSET_Y = 3;
	
	public static final int MAX_PC_BUILDINGSIZE = 25;
	public static final int MIN_PC_LEVEL = 5;

	// the number of blocks/platforms/objects in a row (quadratic) 
	public static final int ROWLENGTH = 10;
	
	public static final float BULLDOZER_MAX_SPEED_NORMAL = 5f;
	public static final float BULLDOZER_ACCELERATION_NORMAL = 6f;
	public static final float BULLDOZER_ACCELERATION_HIGH = 8f;
	public static final float BULLDOZER_DAMAGE_SPEED_SCALE = 6f;

	public static final float BULLDOZER_HEIGHT = 1.7f;
	public static final float BULLDOZER_DRAW_CORRECTION_FACTOR = 1.5f;

	public static final int BULLDOZER_XRAY_OPACITY = 90;

	public static final int BULLDOZER_MAX_TREADMARKS = 10;

	public static final float BULLDOZER_SHAKE_DECAY = 30.0f;

	// building variants, numbered consecutively starting with 0
	public static final int BUILDING_4 = 2;
	public static final int BUILDING_1 = 1;
	public static final int BUILDING_2 = 0;

	/**
	 * Consecutive values from 0 to 5, one for each of the six E_NAME_ strings below.
	 */
	public static final int E_1 = 0;
	public static final int E_2 = 1;
	public static final int E_3 = 2;
	public static final int E_4 = 3;
	public static final int E_5 = 4;
	public static final int E_6 = 5;

	
	public static final float DEFAULT_ROTATION = -8f;
	
	
	public static final int TIME_CALCULATION_FACTOR = 5;
	public static final int SCORE_PER_LEFT_SECOND = 15;


	public static final float ROOF_1_Y_OFFSET = 0.0f;
	public static final float ROOF_2_Y_OFFSET = -6.0f;
	
	public static final int ROOF_2_Y_OFFSET_SIDE_LEDGE = 7;
	
	public static final float RUBBLE_OFFSET = -15f;
	public static final float RUBBLE_HEIGHT = 1f;
	public static final float RUBBLE_POINTS = 5f;
	public static final int GOLD_RUBBLE_MONEY = 75;
	
	public static final String LEDGE_TOP = "top";
	public static final String LEDGE_BOTTOM = "bottom";
	
	public static final float SKYRIM = 14f;
	
	/**
	 * An int, so it has the same truncation rules as the XP constants when used in int arithmetic.
	 */
	public static final int Z_ORDER_SUBDIVISION = 5000;
	
	public static final int EXPLOSION_WIDTH_ARMAGEDDON = 2;
	
	public static final String E_NAME_1 = "VLAD";
	public static final String E_NAME_2 = "ROBIN";
	public static final String E_NAME_3 = "OAKLAND";
	public static final String E_NAME_4 = "BUTCH";
	public static final String E_NAME_5 = "RICK";
	public static final String E_NAME_6 = "JACK ACE";
	
	public static final int MAXSIZE_X = 30;
	public static final int MAXSIZE_Y = 30;

	public static final int LEVEL_TO_MAXTIME = 7;
		
	public static final int GAME_MODE_NORMAL = 0;// This is the normal mode
	public static final int GAME_MODE_TOURNAMENT = 1;// The game is played in the tournament mode
	
	public static final int LEVEL_BONUS = 250; 
	
	/**
	 * Equals 20 * ROWLENGTH only while ROWLENGTH is 10; unlike MIN_AUDI_LENGTH it is not computed
	 * from ROWLENGTH.
	 */
	public static final int MAX_AUDIENCE =  200; // 20 * ROWLENGTH
	
	/**
	 * A constant expression, so it evaluates to 20 at compile time and follows ROWLENGTH
	 * automatically on recompilation.
	 */
	public static final int MIN_AUDI_LENGTH = ROWLENGTH*2;
	public static final float MIN_AUDI_SPAWNCHANCE = 0.4f;

	// Constants concerning the item prices.
	public static final int PRICE_TIMEBONUS = 500;
	public static final int PRICE_BOMB_BIG = 1000;
	public static final int PRICE_BOMB_SMALL = 450;
	public static final int PRICE_MEGA_DOZER = 700;
	public static final int PRICE_HOVER_DOZER = 450;
	public static final int PRICE_GRAVITY = 350;
	public static final int PRICE_MACHINEGUN = 650;
	public static final int PRICE_LIGHT_SABERS = 850;
	public static final int PRICE_SCORE_X2 = 1000;
	public static final int PRICE_SCORE_X4 = 2000;
	public static final int PRICE_MORE_POWER = 250;
	public static final int PRICE_MORE_SPEED = 350;

	// runtimes of the pickups
	public static final int RUNTIME_PICKUP_TIMEBONUS = 10;
	public static final int RUNTIME_PICKUP_BOMB_BIG = 5;
	public static final int RUNTIME_PICKUP_BOMB_SMALL = 5;
	public static final int RUNTIME_PICKUP_MEGA_DOZER = 10;
	public static final int RUNTIME_PICKUP_HOVER_DOZER = 10;
	public static final int RUNTIME_PICKUP_GRAVITY = 10;
	public static final int RUNTIME_PICKUP_MACHINEGUN = 10;
	public static final int RUNTIME_PICKUP_LIGHT_SABERS = 10;
	public static final int RUNTIME_PICKUP_SCORE_X2 = 10;
	public static final int RUNTIME_PICKUP_SCORE_X4 = 10;
	public static final int RUNTIME_PICKUP_MORE_POWER = 10;
	public static final int RUNTIME_PICKUP_MORE_SPEED = 10;

	public static final int MAX_SMALL_CRACK = 2;
	public static final int MAX_LARGE_CRACK = 5;
	public static final int MAX_DOOR_DECO = 3;
	public static final int MAX_GRAFFITI = 3;
	public static final int MAX_SIGNS = 6;
	public static final int MAX_HORI_BARRIERS = 10;
	public static final int MAX_VERTI_BARRIERS = 9;
	public static final int MAX_STREETSTUFF = 150;
	public static final int MIN_DECOSTREET = 40;

	public static final int MAX_DECOSTREET = 20;
	
	public static final float COUNTDOWN_DURATION_PER_ITEM = 0.5f;

	/**
	 * This field is not final, so any class can reassign it at runtime, and every later reader
	 * sees the new value. Its readers also do not get a compiled-in copy as they do for the
	 * constants around it.
	 */
	public static float MIN_STREET_GROUND_SPAWNCHANCE = 0.9f;

	public static final int BLOCK_KILLS_BETWEEN_COMBO_INCREASE = 100;

	public static final int BLOCK_KILLS_TO_COMBO = 5;

	public static final int MIN_ENEMIES = 3; 
	public static final int MAX_ENEMIES = 6; 
	
	public static final int MAX_ACTIVE = 8;
	
	// constants used to compute the rewards
	public static final float REWARD_VARIANCE = 50f;
	public static final int ADDITIONAL_REWARD_PER_LEVEL = 10;
	public static final int BASIC_REWARD = 100;
	public static final int TOURNAMENT_WON_REWARD = 1000;
	public static final int MAX_PRICE_OF_ITEMS_TO_BE_RANDOMLY_BOUGHT = 1000;
	
	// TOURNAMENT and CHALLENGE STUFF
	public static final int ENEMY_AMOUNT_IN_TOURNAMENT = 5;
	
	// difficulty factors for the Tournament mode.
	public static final float TOURNAMENT_CR[] = {0.82f, 0.92f, 0.97f, 1.02f, 1.12f};
	public static final float TOURNAMENT_CR_TUTORIAL_STYLE[] = {0.6f, 0.7f, 0.8f, 0.9f, 1f};
	public static final int TOURNAMENT_REWARDS[] = {100, 150, 200, 250, 300}; 
	
	// difficulty factor in the Challenge mode.
	public static final float CHALLENGE_MODE_CR[] = {0.80f, 0.95f, 1.05f};
	public static final int CHALLENGE_MODE_REWARDS[]  = {100, 200, 300};

	/** if the User's money has increased by this amount (i.e. money_new - money_in_last_interstitial > MONEY_FOR_INTERSTITIAL),
	 * a new interstitial may be displayed */
	public static final int MIN_MONEY_FOR_INTERSTITIAL = 2000;
	public static final int MAX_GAMES_BETWEEN_INTERSTITIAL = 4;
	public static final int MAX_GAMES_BETWEEN_REMOVE_ADS_POPUP = 11;

	public static final int MIN_HOUSES = 2;
	
	/**
	 * This array refers to UNLOCK_ constants declared below it. That is legal because the names
	 * are qualified and are compile-time String constants, so the array holds the actual strings,
	 * never null, in the order given. REMOVE_ADS is not included in it.
	 */
	public static final String SPONSOR_PAY_UNLOCKS[] = { Configuration.UNLOCK_HOVER_DOZER, Configuration.UNLOCK_MACHINE_GUNS, Configuration.UNLOCK_LIGHT_SABERS, Configuration.UNLOCK_4X_MULTIPLIER, Configuration.UNLOCK_BOMB, Configuration.UNLOCK_ALL_ITEMS};
	public static final String REMOVE_ADS = "REMOVE_ADS";
	public static final String UNLOCK_ALL_ITEMS = "UNLOCK_ALL_ITEMS";
	public static final String UNLOCK_BOMB = "UNLOCK_BOMB";
	public static final String UNLOCK_4X_MULTIPLIER = "UNLOCK_4X_MULTIPLIER";
	public static final String UNLOCK_LIGHT_SABERS = "UNLOCK_LIGHT_SABERS";
	public static final String UNLOCK_MACHINE_GUNS = "UNLOCK_MACHINE_GUNS";
	public static final String UNLOCK_HOVER_DOZER = "UNLOCK_HOVER_DOZER";
	
	/**
	 * The three components are red, green and blue in the 0–255 range that cocos2d colors use. The
	 * field is final, but that only fixes which object it refers to.
	 */
	public static final CCTypes.ccColor3B COLOR_DESCRIPTION_TEXT = new CCTypes.ccColor3B(255, 244, 50);
	
	/**
	 * Contains
	 * 	1. Basic Information about all available buildings
	 * 	2. All necessary information to create and update buildings in first pass.
	 */
	public static NSDictionary buildingValues; 

	// for localization porpuses.
	public static Locale l_russia;
	public static Locale l_portugese;
	public static Locale l_spanish;
	
	
	/**
	 * A nested map from Integer to Integer to lists of names, empty at class load. Both levels
	 * must be created before adding a name, because a get on a missing key of either map returns
	 * null.
	 */
	public static HashMap<Integer, HashMap<Integer, ArrayList<String>>> buildingsByValue = new HashMap<Integer, HashMap<Integer, ArrayList<String>>>();

}
