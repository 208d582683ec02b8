package com.hg.bulldozer.objects;

import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

import java.util.ArrayList;

/**
 * A single building piece or ornament sprite. Its image, anchor and offset are all fixed by the
 * location code given at construction.
 */
public class Decoration extends CCSprite {
	
	// decoration constants
	public static final int BUILDING_1_TOP_FRONT = 1; 
	public static final int BUILDING_1_TOP_BACK = 2;
	public static final int BUILDING_1_TOP_LEFT = 3;
	public static final int BUILDING_1_TOP_RIGHT = 4;
	
	public static final int BUILDING_1_BOTTOM_LEFT_CORNER = 5;
	public static final int BUILDING_1_BOTTOM_RIGHT_CORNER = 6;
	public static final int BUILDING_1_MID_LEFT = 7;
	public static final int BUILDING_1_MID_RIGHT = 8;
	
	public static final int BUILDING_1_CORNER_BACK_RIGHT = 9;
	public static final int BUILDING_1_CORNER_BACK_LEFT = 10;
	public static final int BUILDING_1_CORNER_FRONT_RIGHT = 11;
	public static final int BUILDING_1_CORNER_FRONT_LEFT = 12;
	
	public static final int BUILDING_1_FOUNDATION_LEFT = 13;
	public static final int BUILDING_1_FOUNDATION_RIGHT = 14;
	
	public static final int BUILDING_1_ROOFLEDGE_U_BACK = 15;
	public static final int BUILDING_1_ROOFLEDGE_U_FRONT = 16;
	public static final int BUILDING_1_ROOFLEDGE_U_LEFT = 17;
	public static final int BUILDING_1_ROOFLEDGE_U_RIGHT = 18;
	public static final int BUILDING_1_ROOFLEDGE_ROUND = 19;

	public static final int BUILDING_2_TOP_FRONT = 20;
	public static final int BUILDING_2_TOP_BACK = 21;
	public static final int BUILDING_2_TOP_LEFT = 22;
	public static final int BUILDING_2_TOP_RIGHT = 23;
	
	public static final int BUILDING_2_CORNER_BACK_RIGHT = 24;
	public static final int BUILDING_2_CORNER_BACK_LEFT = 25;
	public static final int BUILDING_2_CORNER_FRONT_RIGHT = 26;
	public static final int BUILDING_2_CORNER_FRONT_LEFT = 27;
	
	public static final int BUILDING_2_FOUNDATION_LEFT = 28;
	public static final int BUILDING_2_FOUNDATION_RIGHT = 29;
	
	public static final int BUILDING_2_ROOFLEDGE_U_BACK = 30;
	public static final int BUILDING_2_ROOFLEDGE_U_FRONT = 31;
	public static final int BUILDING_2_ROOFLEDGE_U_LEFT = 32;
	public static final int BUILDING_2_ROOFLEDGE_U_RIGHT = 33;
	public static final int BUILDING_2_ROOFLEDGE_ROUND = 34;
	
	/**
	 * Values 35 to 38 and 43 are not assigned. Every value must stay unique, because initialize()
	 * uses them as switch case labels and Java rejects duplicate labels at compile time.
	 */
	public static final int BUILDING_1_INNER_CORNER_BACK_RIGHT = 39;
	public static final int BUILDING_1_INNER_CORNER_BACK_LEFT = 40;
	public static final int BUILDING_1_INNER_CORNER_FRONT_RIGHT = 41;
	public static final int BUILDING_1_INNER_CORNER_FRONT_LEFT = 42;

	public static final int BUILDING_2_INNER_CORNER_BACK_RIGHT = 44;
	public static final int BUILDING_2_INNER_CORNER_BACK_LEFT = 45;
	public static final int BUILDING_2_INNER_CORNER_FRONT_RIGHT = 46;
	public static final int BUILDING_2_INNER_CORNER_FRONT_LEFT = 47;
	
	/**
	 * Names with H1 load "ornament_x1_" frames and names with H2 load "ornament_x2_" frames. All
	 * ornaments anchor at the bottom-left and are shifted in pixels from the position left after
	 * the frame loads.
	 */
	public static final int ORNAMENT_H1_GRAFFITI_1 = 101;

	public static final int ORNAMENT_H2_GRAFFITI_1 = 102;
	public static final int ORNAMENT_H2_GRAFFITI_2 = 103;
	
	public static final int ORNAMENT_H2_SHOPSIGN_1_A = 200;
	public static final int ORNAMENT_H2_SHOPSIGN_1_0 = 201;
	public static final int ORNAMENT_H2_SHOPSIGN_1_1 = 202;
	public static final int ORNAMENT_H2_SHOPSIGN_1_2 = 203;
	public static final int ORNAMENT_H2_SHOPSIGN_1_3 = 204;

	public static final int ORNAMENT__H1_SHOPSIGN_1_0 = 210;
	public static final int ORNAMENT__H1_SHOPSIGN_2_0 = 211;
	public static final int ORNAMENT__H1_SHOPSIGN_3_0 = 212;
	public static final int ORNAMENT__H1_SHOPSIGN_4_0 = 213;
	public static final int ORNAMENT__H1_SHOPSIGN_5_0 = 214;
	public static final int ORNAMENT__H1_SHOPSIGN_5_A = 215;
	public static final int ORNAMENT__H1_SHOPSIGN_6_0 = 216;

	public static final int ORNAMENT_H1_CRACK_1 = 220;
	public static final int ORNAMENT_H1_CRACK_2 = 221;

	public static final int ORNAMENT_H2_CRACK_1 = 230;
	public static final int ORNAMENT_H2_CRACK_2 = 231;
	public static final int ORNAMENT_H2_CRACK_3 = 232;
	public static final int ORNAMENT_H2_CRACK_4 = 233;
	public static final int ORNAMENT_H2_CRACK_5 = 234;

	public static final int ORNAMENT_H1_VARIOUS_1 = 250;
	public static final int ORNAMENT_H1_VARIOUS_2 = 251;
	public static final int ORNAMENT_H1_VARIOUS_3 = 252;
	public static final int ORNAMENT_H1_VARIOUS_4 = 253;

	
	
	
	// animations
	private CCActionInterval	sign1Action;
	private CCAction.CCRepeatForever		sign1Repeat;
	
	
	
	
	
	/**
	 * This holds one of the constants above and selects the frame, anchor and offset in
	 * initialize().
	 */
	private int location;
	
	public int getLocation() {
		return location;
	};
	
	
	/**
	 * location has to be assigned before initialize(), because the switch reads it.
	 */
	public Decoration(int loc){
		location = loc;
		initialize();
	}
	
	
	/**
	 * Builds the sprite from the frame chosen by location. initWithSpriteFrameName must run first
	 * in every case, because the anchor, contentSize() and positionInPixels() used afterwards
	 * depend on the loaded frame. If location matches no constant, no case runs: no frame is set
	 * and the position is left unchanged.
	 */
	public void initialize(){
		switch(location){
		// The anchor is centred, so the frame's centre lands at x = 0. For a frame 90 units high,
		// y = 4*90/9 - 8 = 32. Building 2 uses the same formula minus 16.5, which gives 23.5.
		case BUILDING_1_TOP_FRONT : {
			// BUILDING_1_ROOFLEDGE
			
			// create sprite from cache
			initWithSpriteFrameName("building_1_roofledge_front_middle.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.5f, 0.5f);
		    
		    // set sprite position
		    setPosition(0.0f,(4.0f*contentSize().height/9.0f - 8.0f));
			
		}break;
		
		case BUILDING_2_TOP_FRONT : {
			// BUILDING_2_ROOFLEDGE
			
			// create sprite from cache
			initWithSpriteFrameName("building_2_roofledge_front_middle.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.5f, 0.5f);
		    
		    // set sprite position
		    setPosition(0.0f,(4.0f*contentSize().height/9.0f - 16.5f));
			
		}break;
		
		// For a frame 90 units high, y = 2*90/9 + 10 = 30. BUILDING_2_TOP_BACK uses the same
		// fraction without the +10, which gives 20.
		case BUILDING_1_TOP_BACK : {
			// BUILDING_1_ROOFLEDGE
			
			// create sprite from cache
			initWithSpriteFrameName("building_1_roofledge_back_middle.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.5f, 0.5f);
		    
		    // set sprite position
		    setPosition(0.0f,(contentSize().height * 2.0f/9.0f  + 10));
			
		}break;
		
		case BUILDING_2_TOP_BACK : {
			// BUILDING_2_ROOFLEDGE
			
			// create sprite from cache
			initWithSpriteFrameName("building_2_roofledge_back_middle.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.5f, 0.5f);
		    
		    // set sprite position
		    setPosition(0.0f,(contentSize().height * 2.0f/9.0f ));
			
		}break;
			
		// With anchor x at 0, the frame's left edge sits at x = -36. BUILDING_1_TOP_RIGHT puts its
		// right edge at +36, so the pair spans 72 units centred on 0 (73 for building 2).
		case BUILDING_1_TOP_LEFT : {
			// BUILDING_1_ROOFLEDGE
			
			// create sprite from cache
			initWithSpriteFrameName("building_1_roofledge_middle_left.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.0f, 0.5f);
		    
		    // set sprite position
		    setPosition(-36.0f,(contentSize().height * 2.0f/9.0f  + 11));
			
		}break;
		
		case BUILDING_2_TOP_LEFT : {
			// BUILDING_2_ROOFLEDGE
			
			// create sprite from cache
			initWithSpriteFrameName("building_2_roofledge_middle_left.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.0f, 0.5f);
		    
		    // set sprite position
		    setPosition(-36.5f,(contentSize().height * 2.0f/9.0f  + 11));
			
		}break;
		
		case BUILDING_1_TOP_RIGHT : {
			// BUILDING_1_ROOFLEDGE
			
			// create sprite from cache
			initWithSpriteFrameName("building_1_roofledge_middle_right.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(1.0f, 0.5f);
		    
		    // set sprite position
		    setPosition(36.0f,(contentSize().height * 2.0f/9.0f  + 11));
			
		}break;
		
		case BUILDING_2_TOP_RIGHT : {
			// BUILDING_2_ROOFLEDGE
			
			// create sprite from cache
			initWithSpriteFrameName("building_2_roofledge_middle_right.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(1.0f, 0.5f);
		    
		    // set sprite position
		    setPosition(36.5f,(contentSize().height * 2.0f/9.0f  + 11));
			
		}break;
		
		// Anchor x 0 at -18 - width puts the right edge exactly at x = -18. For a 10-wide frame it
		// spans -28 to -18. Anchor y 0.5 at height/2 puts the bottom edge at y = 0. The right
		// corner mirrors this from +18 outward.
		case BUILDING_1_BOTTOM_LEFT_CORNER : {
			// BUILDING_1_LEDGE
			
			// create sprite from cache
			initWithSpriteFrameName("building_1_ledge_front_left.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.0f, 0.5f);
		    
		    // set sprite position
		    setPosition(-18.0f-contentSize().width,contentSize().height/2.0f);
			
		}break;
		
		case BUILDING_1_BOTTOM_RIGHT_CORNER : {
			// BUILDING_1_LEDGE
			
			// create sprite from cache
			initWithSpriteFrameName("building_1_ledge_front_right.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(1.0f, 0.5f);
		    
		    // set sprite position
		    setPosition(18.0f+contentSize().width,contentSize().height/2.0f);
			
		}break;
		
		// The +1 moves the border one unit inward compared with the corner piece. For a 10-wide
		// frame it spans -27 to -17, overlapping the corner's inner edge by one unit.
		// BUILDING_1_MID_RIGHT mirrors this with -1.
		case BUILDING_1_MID_LEFT : {
			// BUILDING_1_LEDGE
			
			// create sprite from cache
			initWithSpriteFrameName("building_1_border_left.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.0f, 0.5f);
		    
		    // set sprite position
		    setPosition(-18.0f-contentSize().width+1,contentSize().height/2.0f);
			
		}break;
		
		case BUILDING_1_MID_RIGHT : {
			// BUILDING_1_LEDGE
			
			// create sprite from cache
			initWithSpriteFrameName("building_1_border_right.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(1.0f, 0.5f);
		    
		    // set sprite position
		    setPosition(18.0f+contentSize().width-1,contentSize().height/2.0f);
			
		}break;
		
		// An anchor y of 0.15 puts the reference point 15% up from the bottom; for a 100-unit-high
		// frame that is 15 units. The setPosition call here is in points, while
		// setPositionInPixels is in pixels. The two scales differ whenever the content scale
		// factor is not 1.
		case BUILDING_1_INNER_CORNER_BACK_RIGHT : {
			// BUILDING_1_ROOFLEDGE
			
			// create sprite from cache
			initWithSpriteFrameName("building_1_roofledge_inside_back_right.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.5f, 0.15f);
		    
		    // set sprite position
		    setPosition(0.0f,0.0f);
		    setPositionInPixels(positionInPixels().x, positionInPixels().y);
			
		}break;
		
		case BUILDING_1_INNER_CORNER_BACK_LEFT : {
			// BUILDING_1_ROOFLEDGE
			
			// create sprite from cache
			initWithSpriteFrameName("building_1_roofledge_inside_back_left.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.5f, 0.15f);
		    
		    // set sprite position
		    setPosition(0.0f,0.0f);
		    setPositionInPixels(positionInPixels().x, positionInPixels().y);
			
		}break;
		
		case BUILDING_1_CORNER_BACK_RIGHT : {
			// BUILDING_1_ROOFLEDGE
			
			// create sprite from cache
			initWithSpriteFrameName("building_1_roofledge_back_right.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.5f, 0.15f);
		    
		    // set sprite position
		    setPosition(0.0f,0.0f);
		    setPositionInPixels(positionInPixels().x, positionInPixels().y);
			
		}break;
		
		case BUILDING_1_CORNER_BACK_LEFT : {
			// BUILDING_1_ROOFLEDGE
			
			// create sprite from cache
			initWithSpriteFrameName("building_1_roofledge_back_left.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.5f, 0.15f);
		    
		    // set sprite position
		    setPosition(0.0f,0.0f);
		    setPositionInPixels(positionInPixels().x, positionInPixels().y);
			
		}break;
		
		
		// An anchor y of 0.11 puts the reference point 11% up from the sprite's bottom; for a
		// 100-unit-high frame it sits 11 units above the bottom edge. The -5 is in pixels and is
		// added to the position the sprite has after the frame is loaded. It is not a value set
		// here.
		case BUILDING_1_INNER_CORNER_FRONT_RIGHT : {
			// BUILDING_1_ROOFLEDGE
			
			// create sprite from cache
			initWithSpriteFrameName("building_1_roofledge_inside_front_right.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.5f, 0.11f);
		    
		    // set sprite position
		    setPositionInPixels(positionInPixels().x, positionInPixels().y-5);
			
		}break;
		
		case BUILDING_1_INNER_CORNER_FRONT_LEFT : {
			// BUILDING_1_ROOFLEDGE
			
			// create sprite from cache
			initWithSpriteFrameName("building_1_roofledge_inside_front_left.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.5f, 0.11f);
		 
		    // set sprite position
		    setPositionInPixels(positionInPixels().x, positionInPixels().y-5);
			
		}break;
		
		
		case BUILDING_1_CORNER_FRONT_RIGHT : {
			// BUILDING_1_ROOFLEDGE
			
			// create sprite from cache
			initWithSpriteFrameName("building_1_roofledge_front_right.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.5f, 0.11f);
		 
		    // set sprite position
		    setPositionInPixels(positionInPixels().x, positionInPixels().y-5);
			
		}break;
		
		case BUILDING_1_CORNER_FRONT_LEFT : {
			// BUILDING_1_ROOFLEDGE
			
			// create sprite from cache
			initWithSpriteFrameName("building_1_roofledge_front_left.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.5f, 0.11f);
		 
		    // set sprite position
		    setPositionInPixels(positionInPixels().x, positionInPixels().y-5);
			
		}break;
		
		
		// The foundation pieces use the same x formula as the bottom corners, so their inner edges
		// also sit at ±18 and their bottom edges at y = 0.
		case BUILDING_1_FOUNDATION_RIGHT : {
			// BUILDING_1_LEDGE
			
			// create sprite from cache
			initWithSpriteFrameName("building_1_ledge_inside_right.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(1.0f, 0.5f);
		    
		    // set sprite position
		    setPosition(18.0f+contentSize().width,contentSize().height/2.0f);
			
		}break;
		
		case BUILDING_1_FOUNDATION_LEFT : {
			// BUILDING_1_LEDGE
			
			// create sprite from cache
			initWithSpriteFrameName("building_1_ledge_inside_left.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.0f, 0.5f);
		    
		    // set sprite position
		    setPosition(-18.0f-contentSize().width,contentSize().height/2.0f);
			
		}break;
		
		case BUILDING_2_INNER_CORNER_BACK_RIGHT : {
			// BUILDING_2_ROOFLEDGE
			
			// create sprite from cache
			initWithSpriteFrameName("building_2_roofledge_inside_back_right.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.5f, 0.15f);
		    
		    // set sprite position
		    setPosition(0.0f,0.0f);
		    setPositionInPixels(positionInPixels().x, positionInPixels().y);
			
		}break;
		
		case BUILDING_2_INNER_CORNER_BACK_LEFT : {
			// BUILDING_2_ROOFLEDGE
			
			// create sprite from cache
			initWithSpriteFrameName("building_2_roofledge_inside_back_left.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.5f, 0.15f);
		    
		    // set sprite position
		    setPosition(0.0f,0.0f);
		    setPositionInPixels(positionInPixels().x, positionInPixels().y);
			
		}break;
		
		// Same as BUILDING_1_CORNER_BACK_RIGHT, but the anchor point sits 10 points lower.
		case BUILDING_2_CORNER_BACK_RIGHT : {
			// BUILDING_2_ROOFLEDGE
			
			// create sprite from cache
			initWithSpriteFrameName("building_2_roofledge_back_right.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.5f, 0.15f);
		    
		    // set sprite position
		    setPosition(0.0f,-10);
		    setPositionInPixels(positionInPixels().x, positionInPixels().y);
			
		}break;
		
		case BUILDING_2_CORNER_BACK_LEFT : {
			// BUILDING_2_ROOFLEDGE
			
			// create sprite from cache
			initWithSpriteFrameName("building_2_roofledge_back_left.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.5f, 0.15f);
		    
		    // set sprite position
		    setPosition(0.0f,-10);
		    setPositionInPixels(positionInPixels().x, positionInPixels().y);
			
		}break;
		
		
		case BUILDING_2_INNER_CORNER_FRONT_RIGHT : {
			// BUILDING_2_ROOFLEDGE
			
			// create sprite from cache
			initWithSpriteFrameName("building_2_roofledge_inside_front_right.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.5f, 0.11f);
		    
		    // set sprite position
		    setPositionInPixels(positionInPixels().x, positionInPixels().y-5);
			
		}break;
		
		case BUILDING_2_INNER_CORNER_FRONT_LEFT : {
			// BUILDING_2_ROOFLEDGE
			
			// create sprite from cache
			initWithSpriteFrameName("building_2_roofledge_inside_front_left.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.5f, 0.11f);
		 
		    // set sprite position
		    setPositionInPixels(positionInPixels().x, positionInPixels().y-5);
			
		}break;
		
		
		// Building 2's front corners drop 13 pixels where building 1's drop 5, so the two sets of
		// offsets cannot be shared.
		case BUILDING_2_CORNER_FRONT_RIGHT : {
			// BUILDING_2_ROOFLEDGE
			
			// create sprite from cache
			initWithSpriteFrameName("building_2_roofledge_front_right.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.5f, 0.11f);
		 
		    // set sprite position
		    setPositionInPixels(positionInPixels().x, positionInPixels().y-13);
			
		}break;
		
		case BUILDING_2_CORNER_FRONT_LEFT : {
			// BUILDING_2_ROOFLEDGE
			
			// create sprite from cache
			initWithSpriteFrameName("building_2_roofledge_front_left.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.5f, 0.11f);
		 
		    // set sprite position
		    setPositionInPixels(positionInPixels().x, positionInPixels().y-13);
			
		}break;
		
		case BUILDING_2_FOUNDATION_RIGHT : {
			// BUILDING_2_LEDGE
			
			// create sprite from cache
			initWithSpriteFrameName("building_2_ledge_inside_right.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(1.0f, 0.5f);
		    
		    // set sprite position
		    setPosition(18.0f+contentSize().width,contentSize().height/2.0f);
			
		}break;
		
		case BUILDING_2_FOUNDATION_LEFT : {
			// BUILDING_2_LEDGE
			
			// create sprite from cache
			initWithSpriteFrameName("building_2_ledge_inside_left.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.0f, 0.5f);
		    
		    // set sprite position
		    setPosition(-18.0f-contentSize().width,contentSize().height/2.0f);
			
		}break;
		
		// U and ROUND pieces anchor at the bottom-left and share the -36 pixel x shift. Only the y
		// drop differs per piece, so the x value has to stay equal across them to keep the pieces
		// aligned.
		case BUILDING_1_ROOFLEDGE_U_BACK : {
			// BUILDING_1_U
			
			// create sprite from cache
			initWithSpriteFrameName("building_1_roofledge_u_back.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.0f, 0.0f);
		    
		    // set sprite position
		    setPositionInPixels(positionInPixels().x-36, positionInPixels().y-18);
			
		}break;
		
		case BUILDING_1_ROOFLEDGE_U_FRONT : {
			// BUILDING_1_U
			
			// create sprite from cache
			initWithSpriteFrameName("building_1_roofledge_u_front.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.0f, 0.0f);
		    
		    // set sprite position
		    setPositionInPixels(positionInPixels().x-36, positionInPixels().y-12);
			
		}break;
		
		case BUILDING_1_ROOFLEDGE_U_LEFT : {
			// BUILDING_1_U
			
			// create sprite from cache
			initWithSpriteFrameName("building_1_roofledge_u_left.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.0f, 0.0f);
		    
		    // set sprite position
		    setPositionInPixels(positionInPixels().x-36, positionInPixels().y-8);
			
		}break;
		
		case BUILDING_1_ROOFLEDGE_U_RIGHT : {
			// BUILDING_1_U
			
			// create sprite from cache
			initWithSpriteFrameName("building_1_roofledge_u_right.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.0f, 0.0f);
		    
		    // set sprite position
		    setPositionInPixels(positionInPixels().x-36, positionInPixels().y-8);
			
		}break;
		
		
		
		case BUILDING_2_ROOFLEDGE_U_BACK : {
			// BUILDING_2_U
			
			// create sprite from cache
			initWithSpriteFrameName("building_2_roofledge_u_back.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.0f, 0.0f);
		    
		    // set sprite position
		    setPositionInPixels(positionInPixels().x-36, positionInPixels().y-20);
			
		}break;
		
		case BUILDING_2_ROOFLEDGE_U_FRONT : {
			// BUILDING_2_U
			
			// create sprite from cache
			initWithSpriteFrameName("building_2_roofledge_u_front.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.0f, 0.0f);
		    
		    // set sprite position
		    setPositionInPixels(positionInPixels().x-36, positionInPixels().y-20);
			
		}break;
		
		case BUILDING_2_ROOFLEDGE_U_LEFT : {
			// BUILDING_2_U
			
			// create sprite from cache
			initWithSpriteFrameName("building_2_roofledge_u_left.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.0f, 0.0f);
		    
		    // set sprite position
		    setPositionInPixels(positionInPixels().x-36, positionInPixels().y-18);
			
		}break;
		
		case BUILDING_2_ROOFLEDGE_U_RIGHT : {
			// BUILDING_2_U
			
			// create sprite from cache
			initWithSpriteFrameName("building_2_roofledge_u_right.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.0f, 0.0f);
		    
		    // set sprite position
		    setPositionInPixels(positionInPixels().x-36, positionInPixels().y-18);
			
		}break;
		
		case BUILDING_1_ROOFLEDGE_ROUND : {
			// BUILDING_1_ROOFLEDGE_ROUND
			
			// create sprite from cache
			initWithSpriteFrameName("building_1_roofledge_round.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.0f, 0.0f);
		    
		    // set sprite position
		    setPositionInPixels(positionInPixels().x-36, positionInPixels().y-16);
			
		}break;
		
		case BUILDING_2_ROOFLEDGE_ROUND : {
			// BUILDING_2_ROOFLEDGE_ROUND
			
			// create sprite from cache
			initWithSpriteFrameName("building_2_roofledge_round.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.0f, 0.0f);
		    
		    // set sprite position
		    setPositionInPixels(positionInPixels().x-36, positionInPixels().y-20);
			
		}break;
		
		// ---------------------------------------------------------- ornaments 
	
		case ORNAMENT_H1_GRAFFITI_1: {
			
			// create sprite from cache
			initWithSpriteFrameName("ornament_x1_graffiti_1.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.0f, 0.0f);
		    
		    // set sprite position
		    setPositionInPixels(positionInPixels().x-18, positionInPixels().y+14);
			
		}break;
		
		case ORNAMENT_H2_GRAFFITI_1: {
			
			// create sprite from cache
			initWithSpriteFrameName("ornament_x2_graffiti_1.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.0f, 0.0f);
		    
		    // set sprite position
		    setPositionInPixels(positionInPixels().x-18, positionInPixels().y);
			
		}break;
		
		case ORNAMENT_H2_GRAFFITI_2: {
			
			// create sprite from cache
			initWithSpriteFrameName("ornament_x2_graffiti_2.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.0f, 0.0f);
		    
		    // set sprite position
		    setPositionInPixels(positionInPixels().x-18, positionInPixels().y);
			
		}break;
		
		
		// The first frame shown is the animation's first frame, so the sign does not jump when
		// startAction() begins the loop. Four frames at 0.2 s each give one loop every 0.8 s.
		// Nothing moves until startAction() is called.
		case ORNAMENT_H2_SHOPSIGN_1_A: {
			
			// create sprite from cache
			initWithSpriteFrameName("ornament_x2_shopsign_1_0.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.0f, 0.0f);
		    
		    // set sprite position
		    setPositionInPixels(positionInPixels().x-19, positionInPixels().y + 16);
		    
		    // looping sign animation, started by startAction()
		    ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>();
	    	frames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("ornament_x2_shopsign_1_0.png"));
	    	frames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("ornament_x2_shopsign_1_1.png"));
	    	frames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("ornament_x2_shopsign_1_2.png"));
	    	frames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("ornament_x2_shopsign_1_3.png"));

	    	// The 0.2 is the delay per frame in seconds. With 4 frames the cycle is 0.8 s.
	    	CCAnimation tempAnim = CCAnimation.animationWithFrames(CCAnimation.class, frames, 0.2f);
		    sign1Action = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, tempAnim);

		    // The endless repeat wraps sign1Action. Both fields are overwritten each time
		    // initialize() passes through an animated case.
		    sign1Repeat = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, sign1Action);

			
		}break;
		// The four static variants show one frame each of the ORNAMENT_H2_SHOPSIGN_1_A animation
		// at the same -19/+16 offset. The animated and still signs therefore occupy the same spot.
		case ORNAMENT_H2_SHOPSIGN_1_0: {
			
			// create sprite from cache
			initWithSpriteFrameName("ornament_x2_shopsign_1_0.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.0f, 0.0f);
		    
		    // set sprite position
		    setPositionInPixels(positionInPixels().x-19, positionInPixels().y + 16);
			
		}break;
		
		case ORNAMENT_H2_SHOPSIGN_1_1: {
			
			// create sprite from cache
			initWithSpriteFrameName("ornament_x2_shopsign_1_1.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.0f, 0.0f);
		    
		    // set sprite position
		    setPositionInPixels(positionInPixels().x-19, positionInPixels().y + 16);
			
		}break;
		case ORNAMENT_H2_SHOPSIGN_1_2: {
			
			// create sprite from cache
			initWithSpriteFrameName("ornament_x2_shopsign_1_2.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.0f, 0.0f);
		    
		    // set sprite position
		    setPositionInPixels(positionInPixels().x-19, positionInPixels().y + 16);
			
		}break;
		case ORNAMENT_H2_SHOPSIGN_1_3: {
			
			// create sprite from cache
			initWithSpriteFrameName("ornament_x2_shopsign_1_3.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.0f, 0.0f);
		    
		    // set sprite position
		    setPositionInPixels(positionInPixels().x-19, positionInPixels().y + 16);
			
		}break;
		
		// ----------- h1 shops 
		
		case ORNAMENT__H1_SHOPSIGN_1_0: {
			
			// create sprite from cache
			initWithSpriteFrameName("ornament_x1_shopsign_1.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.0f, 0.0f);
		    
		    // set sprite position
		    setPositionInPixels(positionInPixels().x-20, positionInPixels().y+16);
			
		}break;
		case ORNAMENT__H1_SHOPSIGN_2_0: {
			
			// create sprite from cache
			initWithSpriteFrameName("ornament_x1_shopsign_2.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.0f, 0.0f);
		    
		    // set sprite position
		    setPositionInPixels(positionInPixels().x-10, positionInPixels().y+16);
			
		}break;
		case ORNAMENT__H1_SHOPSIGN_3_0: {
			
			// create sprite from cache
			initWithSpriteFrameName("ornament_x1_shopsign_3.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.0f, 0.0f);
		    
		    // set sprite position
		    setPositionInPixels(positionInPixels().x-20, positionInPixels().y+16);
			
		}break;
		case ORNAMENT__H1_SHOPSIGN_4_0: {
			
			// create sprite from cache
			initWithSpriteFrameName("ornament_x1_shopsign_4.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.0f, 0.0f);
		    
		    // set sprite position
		    setPositionInPixels(positionInPixels().x-20, positionInPixels().y+16);
			
		}break;
		case ORNAMENT__H1_SHOPSIGN_5_0: {
			
			// create sprite from cache
			initWithSpriteFrameName("ornament_x1_shopsign_5_0.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.0f, 0.0f);
		    
		    // set sprite position
		    setPositionInPixels(positionInPixels().x-20, positionInPixels().y+16);
			
		}break;
		// This uses the same first frame as ORNAMENT__H1_SHOPSIGN_5_0 but a different offset
		// (-22/+20 instead of -20/+16), so the two do not line up if swapped. The two-frame
		// animation at 0.2 s per frame loops every 0.4 s.
		case ORNAMENT__H1_SHOPSIGN_5_A: {
			
			// create sprite from cache
			initWithSpriteFrameName("ornament_x1_shopsign_5_0.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.0f, 0.0f);
		    
		    // set sprite position
		    setPositionInPixels(positionInPixels().x-22, positionInPixels().y+20);
			
		    // looping sign animation, started by startAction()
		    ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>();
	    	frames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("ornament_x1_shopsign_5_0.png"));
	    	frames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("ornament_x1_shopsign_5_1.png"));

	    	CCAnimation tempAnim = CCAnimation.animationWithFrames(CCAnimation.class, frames, 0.2f);
		    sign1Action = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, tempAnim);

		    sign1Repeat = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, sign1Action);

			
		}break;
		// This shows shopsign_5_1, the second frame of the ORNAMENT__H1_SHOPSIGN_5_A animation, as
		// a still image.
		case ORNAMENT__H1_SHOPSIGN_6_0: {
			
			// create sprite from cache
			initWithSpriteFrameName("ornament_x1_shopsign_5_1.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.0f, 0.0f);
		    
		    // set sprite position
		    setPositionInPixels(positionInPixels().x-20, positionInPixels().y+16);
			
		}break;
		
		case ORNAMENT_H1_CRACK_1: {
			
			// create sprite from cache
			initWithSpriteFrameName("ornament_x1_cracks_1.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.0f, 0.0f);
		    
		    // set sprite position
		    setPositionInPixels(positionInPixels().x-20, positionInPixels().y+16);
			
		}break;
		case ORNAMENT_H1_CRACK_2: {
			
			// create sprite from cache
			initWithSpriteFrameName("ornament_x1_cracks_2.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.0f, 0.0f);
		    
		    // set sprite position
		    setPositionInPixels(positionInPixels().x-20, positionInPixels().y+16);
			
		}break;
		
		
		case ORNAMENT_H2_CRACK_1: {
			
			// create sprite from cache
			initWithSpriteFrameName("ornament_x2_cracks_1.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.0f, 0.0f);
		    
		    // set sprite position
		    setPositionInPixels(positionInPixels().x-20, positionInPixels().y+16);
			
		}break;
		case ORNAMENT_H2_CRACK_2: {
			
			// create sprite from cache
			initWithSpriteFrameName("ornament_x2_cracks_2.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.0f, 0.0f);
		    
		    // set sprite position
		    setPositionInPixels(positionInPixels().x-20, positionInPixels().y+16);
			
		}break;
		case ORNAMENT_H2_CRACK_3: {
			
			// create sprite from cache
			initWithSpriteFrameName("ornament_x2_cracks_3.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.0f, 0.0f);
		    
		    // set sprite position
		    setPositionInPixels(positionInPixels().x-20, positionInPixels().y+16);
			
		}break;
		case ORNAMENT_H2_CRACK_4: {
			
			// create sprite from cache
			initWithSpriteFrameName("ornament_x2_cracks_4.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.0f, 0.0f);
		    
		    // set sprite position
		    setPositionInPixels(positionInPixels().x-20, positionInPixels().y+16);
			
		}break;
		case ORNAMENT_H2_CRACK_5: {
			
			// create sprite from cache
			initWithSpriteFrameName("ornament_x2_cracks_5.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.0f, 0.0f);
		    
		    // set sprite position
		    setPositionInPixels(positionInPixels().x-20, positionInPixels().y+16);
			
		}break;
		
		
		
		case ORNAMENT_H1_VARIOUS_1: {
			
			// create sprite from cache
			initWithSpriteFrameName("ornament_x1_barberpole.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.0f, 0.0f);
		    
		    // set sprite position
		    setPositionInPixels(positionInPixels().x-20, positionInPixels().y+16);
			
		}break;
		case ORNAMENT_H1_VARIOUS_2: {
			
			// create sprite from cache
			initWithSpriteFrameName("ornament_x1_doorbells_1.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.0f, 0.0f);
		    
		    // set sprite position
		    setPositionInPixels(positionInPixels().x-10, positionInPixels().y+12);
			
		}break;
		
		// Unlike the other ornaments, the mailboxes get no x shift, only +12 pixels in y.
		case ORNAMENT_H1_VARIOUS_3: {
			
			// create sprite from cache
			initWithSpriteFrameName("ornament_x1_mailbox_1.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.0f, 0.0f);
		    
		    // set sprite position
		    setPositionInPixels(positionInPixels().x, positionInPixels().y+12);
			
		}break;
		
		case ORNAMENT_H1_VARIOUS_4: {
			
			// create sprite from cache
			initWithSpriteFrameName("ornament_x1_mailbox_2.png");
			
			// set anchor point (0.0/0.0 = bottom left)
		    setAnchorPoint(0.0f, 0.0f);
		    
		    // set sprite position
		    setPositionInPixels(positionInPixels().x, positionInPixels().y+12);
			
		}break;

		
		}
	}
	
	
	

	/**
	 * This only stores the value. The sprite keeps its current frame and position until
	 * initialize() runs again.
	 */
	public void setLocation(int loc) {
		location = loc;
	}
	

	/**
	 * This is the same as the constructor: the returned sprite already has its frame and position
	 * applied. The animation is not started.
	 */
	public static Decoration createWithLocation(int loc) {
		
		return new Decoration(loc);
	}
	
	/**
	 * Only the ORNAMENT_H2_SHOPSIGN_1_A and ORNAMENT__H1_SHOPSIGN_5_A cases in initialize() assign
	 * sign1Repeat. For every other location the field is still null when it is passed to runAction
	 * here. Call this once, after the sprite is built; each call starts another run of the same
	 * action object.
	 */
	public void startAction (){
		runAction(sign1Repeat);
	}

	
}
