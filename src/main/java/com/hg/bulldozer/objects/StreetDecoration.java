/*
 * Builds one sprite, anchored at its lower-left corner, for a street edge, a sand edge, a road
 * marking or a glowing marking, chosen by an integer code. The constructor stores the code in
 * location and then calls initialize. Its single switch maps the code to a frame name in the
 * cocos2d sprite frame cache and sets the anchor. Within this class only initialize reads
 * location, so setLocation alone does not change the picture. The static factory is a shorthand
 * for the constructor.
 */
package com.hg.bulldozer.objects;

import com.hg.android.cocos2d.CCSprite;

/**
 * Being a CCSprite, an instance is a scene node whose texture comes from a named frame that
 * initialize looks up in the shared sprite frame cache.
 */
public class StreetDecoration extends CCSprite {

	// streets and sand edges
	public static final int STREET_BACK_LEFT = 1;
	public static final int STREET_BACK_MIDDLE = 2;
	public static final int STREET_BACK_RIGHT = 3;
	public static final int STREET_FRONT_LEFT = 4;
	public static final int STREET_FRONT_MIDDLE = 5;
	public static final int STREET_FRONT_RIGHT = 6;
	public static final int STREET_LEFT_MIDDLE = 7;
	public static final int STREET_RIGHT_MIDDLE = 8;
	public static final int STREET_LEDGE_U_BACK = 9;
	public static final int STREET_LEDGE_U_FRONT = 10;
	public static final int STREET_LEDGE_U_LEFT = 11;
	public static final int STREET_LEDGE_U_RIGHT = 12;
	public static final int STREET_LEDGE_ROUND = 13;

	/**
	 * Codes 21 to 29 are the inside counterparts, with corners, U ends and round but no middle
	 * sides, so there are nine of them against thirteen outer ones; codes 14 to 20 have no piece.
	 */
	public static final int STREET_INSIDE_BACK_LEFT = 21;
	public static final int STREET_INSIDE_BACK_RIGHT = 22;
	public static final int STREET_INSIDE_FRONT_LEFT = 23;
	public static final int STREET_INSIDE_FRONT_RIGHT = 24;
	public static final int STREET_INSIDE_LEDGE_U_BACK = 25;
	public static final int STREET_INSIDE_LEDGE_U_FRONT = 26;
	public static final int STREET_INSIDE_LEDGE_U_LEFT = 27;
	public static final int STREET_INSIDE_LEDGE_U_RIGHT = 28;
	public static final int STREET_INSIDE_LEDGE_ROUND = 29;

	/**
	 * Codes 41 to 50 load sandedge_ frames, following the street layout for sides and corners,
	 * plus two SHORT codes for back and front middle only.
	 */
	public static final int SAND_BACK_LEFT = 41;
	public static final int SAND_BACK_MIDDLE = 42;
	public static final int SAND_BACK_RIGHT = 43;
	public static final int SAND_FRONT_LEFT = 44;
	public static final int SAND_FRONT_MIDDLE = 45;
	public static final int SAND_FRONT_RIGHT = 46;
	public static final int SAND_LEFT_MIDDLE = 47;
	public static final int SAND_RIGHT_MIDDLE = 48;
	public static final int SAND_BACK_MIDDLE_SHORT = 49;
	public static final int SAND_FRONT_MIDDLE_SHORT = 50;
	
	/**
	 * The four HORIZONTAL_n codes, 100 to 103, have no case in initialize, so a sprite built with
	 * them gets no frame from this class. The other eight codes, 104 to 111, map to numbered
	 * frames.
	 */
	public static final int STREET_LINES_HORIZONTAL_1 = 100;
	public static final int STREET_LINES_HORIZONTAL_2 = 101;
	public static final int STREET_LINES_HORIZONTAL_3 = 102;
	public static final int STREET_LINES_HORIZONTAL_4 = 103;
	public static final int STREET_LINES_VERTICAL_STREET = 104;
	public static final int STREET_LINES_VERTICAL_PED_CROSS = 105;
	public static final int STREET_LINES_HORIZONTAL_STREET = 106;
	public static final int STREET_LINES_HORIZONTAL_PED_CROSS = 107;
	public static final int STREET_LINES_CURVE_SOUTH_EAST = 108;
	public static final int STREET_LINES_CURVE_SOUTH_WEST = 109;
	public static final int STREET_LINES_CURVE_NORTH_EAST = 110;
	public static final int STREET_LINES_CURVE_NORTH_WEST = 111;
	
	/**
	 * Each glow code is its plain marking code plus 100, for example 104 gives 204 and 111 gives
	 * 211. As in the plain block, 200 to 203 have no case.
	 */
	public static final int STREET_LINES_HORIZONTAL_1_GLOW = 200;
	public static final int STREET_LINES_HORIZONTAL_2_GLOW = 201;
	public static final int STREET_LINES_HORIZONTAL_3_GLOW = 202;
	public static final int STREET_LINES_HORIZONTAL_4_GLOW = 203;
	public static final int STREET_LINES_VERTICAL_STREET_GLOW = 204;
	public static final int STREET_LINES_VERTICAL_PED_CROSS_GLOW = 205;
	public static final int STREET_LINES_HORIZONTAL_STREET_GLOW = 206;
	public static final int STREET_LINES_HORIZONTAL_PED_CROSS_GLOW = 207;
	public static final int STREET_LINES_CURVE_SOUTH_EAST_GLOW = 208;
	public static final int STREET_LINES_CURVE_SOUTH_WEST_GLOW = 209;
	public static final int STREET_LINES_CURVE_NORTH_EAST_GLOW = 210;
	public static final int STREET_LINES_CURVE_NORTH_WEST_GLOW = 211;

	/**
	 * Directions are single bits from 1 to 128, so several fit in one int with bitwise OR and can
	 * be tested with AND. For example, NORTH | EAST | NORTHEAST is 1 + 2 + 16 = 19, and 19 & SOUTH
	 * is 0. Their values overlap the piece codes, since NORTH equals STREET_BACK_LEFT, so a
	 * direction passed as a location would be drawn as that piece.
	 */
	public static final int NORTH = 1;
	public static final int EAST = 2;
	public static final int SOUTH = 4;
	public static final int WEST = 8;
	public static final int NORTHEAST = 16;
	public static final int SOUTHEAST = 32;
	public static final int SOUTHWEST = 64;
	public static final int NORTHWEST = 128;

	
	/**
	 * Piece code that initialize switches on. A value with no case leaves the sprite without a
	 * frame from this class.
	 */
	private int location;

	/**
	 * Order matters here: location must be stored before initialize runs, because initialize reads
	 * it to choose the frame.
	 */
	public StreetDecoration(int loc) {
		this.location = loc;
		initialize();
	}

	/**
	 * Each case loads one frame and anchors it. A code with no case, such as 0, 14 or the
	 * direction value 16, falls through the switch and changes nothing. setLocation does not call
	 * this method.
	 */
	public void initialize() {
		switch (location) {
		case STREET_BACK_LEFT:
			this.initWithSpriteFrameName("streetedge_back_left.png");
			// Anchor (0,0) places the sprite by its lower-left corner instead of its centre. A
			// piece at (64, 32) therefore extends right from x 64 and up from y 32, so pieces of
			// different sizes line up by their corners.
			setAnchorPoint(0,0);
			// Passes the node's existing x and y back to it after the anchor change, so the stored
			// position value stays the same.
			setPositionInPixels(positionInPixels().x, positionInPixels().y);
			break;
		case STREET_BACK_MIDDLE:
			this.initWithSpriteFrameName("streetedge_back_middle.png");
			setAnchorPoint(0,0);
			setPositionInPixels(positionInPixels().x, positionInPixels().y);
			break;
		case STREET_BACK_RIGHT:
			this.initWithSpriteFrameName("streetedge_back_right.png");
			setAnchorPoint(0,0);
			setPositionInPixels(positionInPixels().x, positionInPixels().y);
			break;
		case STREET_FRONT_LEFT:
			this.initWithSpriteFrameName("streetedge_front_left.png");
			setAnchorPoint(0,0);
			setPositionInPixels(positionInPixels().x, positionInPixels().y);
			break;
		case STREET_FRONT_MIDDLE:
			this.initWithSpriteFrameName("streetedge_front_middle.png");
			setAnchorPoint(0,0);
			setPositionInPixels(positionInPixels().x, positionInPixels().y);
			break;
		case STREET_FRONT_RIGHT:
			this.initWithSpriteFrameName("streetedge_front_right.png");
			setAnchorPoint(0,0);
			setPositionInPixels(positionInPixels().x, positionInPixels().y);
			break;
		case STREET_LEFT_MIDDLE:
			this.initWithSpriteFrameName("streetedge_left_middle.png");
			setAnchorPoint(0,0);
			setPositionInPixels(positionInPixels().x, positionInPixels().y);
			break;
		case STREET_RIGHT_MIDDLE:
			this.initWithSpriteFrameName("streetedge_right_middle.png");
			setAnchorPoint(0,0);
			setPositionInPixels(positionInPixels().x, positionInPixels().y);
			break;
		// The U codes 9 to 12 and the round code 13 load streetedge_u_ and streetedge_round
		// frames; LEDGE does not appear in the frame name.
		case STREET_LEDGE_U_BACK:
			this.initWithSpriteFrameName("streetedge_u_back.png");
			setAnchorPoint(0,0);
			setPositionInPixels(positionInPixels().x, positionInPixels().y);
			break;
		case STREET_LEDGE_U_FRONT:
			this.initWithSpriteFrameName("streetedge_u_front.png");
			setAnchorPoint(0,0);
			setPositionInPixels(positionInPixels().x, positionInPixels().y);
			break;
		case STREET_LEDGE_U_LEFT:
			this.initWithSpriteFrameName("streetedge_u_left.png");
			setAnchorPoint(0,0);
			setPositionInPixels(positionInPixels().x, positionInPixels().y);
			break;
		case STREET_LEDGE_U_RIGHT:
			this.initWithSpriteFrameName("streetedge_u_right.png");
			setAnchorPoint(0,0);
			setPositionInPixels(positionInPixels().x, positionInPixels().y);
			break;
		case STREET_LEDGE_ROUND:
			this.initWithSpriteFrameName("streetedge_round.png");
			setAnchorPoint(0,0);
			setPositionInPixels(positionInPixels().x, positionInPixels().y);
			break;
		
		// Inside pieces use the outer names with inside_ after streetedge_, for example 21 loads
		// streetedge_inside_back_left.png.
		case STREET_INSIDE_BACK_LEFT:
			this.initWithSpriteFrameName("streetedge_inside_back_left.png");
			setAnchorPoint(0,0);
			setPositionInPixels(positionInPixels().x, positionInPixels().y);
			break;
		case STREET_INSIDE_BACK_RIGHT:
			this.initWithSpriteFrameName("streetedge_inside_back_right.png");
			setAnchorPoint(0,0);
			setPositionInPixels(positionInPixels().x, positionInPixels().y);
			break;
		case STREET_INSIDE_FRONT_LEFT:
			this.initWithSpriteFrameName("streetedge_inside_front_left.png");
			setAnchorPoint(0,0);
			setPositionInPixels(positionInPixels().x, positionInPixels().y);
			break;
		case STREET_INSIDE_FRONT_RIGHT:
			this.initWithSpriteFrameName("streetedge_inside_front_right.png");
			setAnchorPoint(0,0);
			setPositionInPixels(positionInPixels().x, positionInPixels().y);
			break;
		case STREET_INSIDE_LEDGE_U_BACK:
			this.initWithSpriteFrameName("streetedge_inside_u_back.png");
			setAnchorPoint(0,0);
			setPositionInPixels(positionInPixels().x, positionInPixels().y);
			break;
		case STREET_INSIDE_LEDGE_U_FRONT:
			this.initWithSpriteFrameName("streetedge_inside_u_front.png");
			setAnchorPoint(0,0);
			setPositionInPixels(positionInPixels().x, positionInPixels().y);
			break;
		case STREET_INSIDE_LEDGE_U_LEFT:
			this.initWithSpriteFrameName("streetedge_inside_u_left.png");
			setAnchorPoint(0,0);
			setPositionInPixels(positionInPixels().x, positionInPixels().y);
			break;
		case STREET_INSIDE_LEDGE_U_RIGHT:
			this.initWithSpriteFrameName("streetedge_inside_u_right.png");
			setAnchorPoint(0,0);
			setPositionInPixels(positionInPixels().x, positionInPixels().y);
			break;
		case STREET_INSIDE_LEDGE_ROUND:
			this.initWithSpriteFrameName("streetedge_inside_round.png");
			setAnchorPoint(0,0);
			setPositionInPixels(positionInPixels().x, positionInPixels().y);
			break;
			
		case SAND_BACK_LEFT:
			this.initWithSpriteFrameName("sandedge_back_left.png");
			setAnchorPoint(0,0);
			setPositionInPixels(positionInPixels().x, positionInPixels().y);
			break;
		case SAND_BACK_MIDDLE:
			this.initWithSpriteFrameName("sandedge_back_middle.png");
			setAnchorPoint(0,0);
			setPositionInPixels(positionInPixels().x, positionInPixels().y);
			break;
		case SAND_BACK_RIGHT:
			this.initWithSpriteFrameName("sandedge_back_right.png");
			setAnchorPoint(0,0);
			setPositionInPixels(positionInPixels().x, positionInPixels().y);
			break;
		case SAND_FRONT_LEFT:
			this.initWithSpriteFrameName("sandedge_front_left.png");
			setAnchorPoint(0,0);
			setPositionInPixels(positionInPixels().x, positionInPixels().y);
			break;
		case SAND_FRONT_MIDDLE:
			this.initWithSpriteFrameName("sandedge_front_middle.png");
			setAnchorPoint(0,0);
			setPositionInPixels(positionInPixels().x, positionInPixels().y);
			break;
		case SAND_FRONT_RIGHT:
			this.initWithSpriteFrameName("sandedge_front_right.png");
			setAnchorPoint(0,0);
			setPositionInPixels(positionInPixels().x, positionInPixels().y);
			break;
		case SAND_LEFT_MIDDLE:
			this.initWithSpriteFrameName("sandedge_left_middle.png");
			setAnchorPoint(0,0);
			setPositionInPixels(positionInPixels().x, positionInPixels().y);
			break;
		case SAND_RIGHT_MIDDLE:
			this.initWithSpriteFrameName("sandedge_right_middle.png");
			setAnchorPoint(0,0);
			setPositionInPixels(positionInPixels().x, positionInPixels().y);
			break;
		// Short variants exist only for the back and front middle pieces; no short left or right
		// sand piece has a code.
		case SAND_BACK_MIDDLE_SHORT:
			this.initWithSpriteFrameName("sandedge_back_middle_short.png");
			setAnchorPoint(0,0);
			setPositionInPixels(positionInPixels().x, positionInPixels().y);
			break;
		case SAND_FRONT_MIDDLE_SHORT:
			this.initWithSpriteFrameName("sandedge_front_middle_short.png");
			setAnchorPoint(0,0);
			setPositionInPixels(positionInPixels().x, positionInPixels().y);
			break;
		// For vertical and horizontal markings, suffix 1 is the plain street and suffix 2 is the
		// pedestrian crossing, so 105 loads street_lines_vertical_2.png.
		case STREET_LINES_VERTICAL_STREET:
			this.initWithSpriteFrameName("street_lines_vertical_1.png");
			setAnchorPoint(0,0);
			setPositionInPixels(positionInPixels().x, positionInPixels().y);
			break;
		case STREET_LINES_VERTICAL_PED_CROSS:
			this.initWithSpriteFrameName("street_lines_vertical_2.png");
			setAnchorPoint(0,0);
			setPositionInPixels(positionInPixels().x, positionInPixels().y);
			break;
		case STREET_LINES_HORIZONTAL_STREET:
			this.initWithSpriteFrameName("street_lines_horizontal_1.png");
			setAnchorPoint(0,0);
			setPositionInPixels(positionInPixels().x, positionInPixels().y);
			break;
		case STREET_LINES_HORIZONTAL_PED_CROSS:
			this.initWithSpriteFrameName("street_lines_horizontal_2.png");
			setAnchorPoint(0,0);
			setPositionInPixels(positionInPixels().x, positionInPixels().y);
			break;
		// Curves are numbered in the order SE, SW, NE, NW, so the frame number is the code minus
		// 107: 108 gives curve_1 and 111 gives curve_4.
		case STREET_LINES_CURVE_SOUTH_EAST:
			this.initWithSpriteFrameName("street_lines_curve_1.png");
			setAnchorPoint(0,0);
			setPositionInPixels(positionInPixels().x, positionInPixels().y);
			break;
		case STREET_LINES_CURVE_SOUTH_WEST:
			this.initWithSpriteFrameName("street_lines_curve_2.png");
			setAnchorPoint(0,0);
			setPositionInPixels(positionInPixels().x, positionInPixels().y);
			break;
		case STREET_LINES_CURVE_NORTH_EAST:
			this.initWithSpriteFrameName("street_lines_curve_3.png");
			setAnchorPoint(0,0);
			setPositionInPixels(positionInPixels().x, positionInPixels().y);
			break;
		case STREET_LINES_CURVE_NORTH_WEST:
			this.initWithSpriteFrameName("street_lines_curve_4.png");
			setAnchorPoint(0,0);
			setPositionInPixels(positionInPixels().x, positionInPixels().y);
			break;
			
		// Glow frames insert glow_ after street_lines_ and keep the suffix of the plain code 100
		// below, for example 204 loads street_lines_glow_vertical_1.png.
		case STREET_LINES_VERTICAL_STREET_GLOW:
			this.initWithSpriteFrameName("street_lines_glow_vertical_1.png");
			setAnchorPoint(0,0);
			setPositionInPixels(positionInPixels().x, positionInPixels().y);
			break;
		case STREET_LINES_VERTICAL_PED_CROSS_GLOW:
			this.initWithSpriteFrameName("street_lines_glow_vertical_2.png");
			setAnchorPoint(0,0);
			setPositionInPixels(positionInPixels().x, positionInPixels().y);
			break;
		case STREET_LINES_HORIZONTAL_STREET_GLOW:
			this.initWithSpriteFrameName("street_lines_glow_horizontal_1.png");
			setAnchorPoint(0,0);
			setPositionInPixels(positionInPixels().x, positionInPixels().y);
			break;
		case STREET_LINES_HORIZONTAL_PED_CROSS_GLOW:
			this.initWithSpriteFrameName("street_lines_glow_horizontal_2.png");
			setAnchorPoint(0,0);
			setPositionInPixels(positionInPixels().x, positionInPixels().y);
			break;
		// Glow curves use the same numbering with the code minus 207: 208 gives glow_curve_1 and
		// 211 gives glow_curve_4.
		case STREET_LINES_CURVE_SOUTH_EAST_GLOW:
			this.initWithSpriteFrameName("street_lines_glow_curve_1.png");
			setAnchorPoint(0,0);
			setPositionInPixels(positionInPixels().x, positionInPixels().y);
			break;
		case STREET_LINES_CURVE_SOUTH_WEST_GLOW:
			this.initWithSpriteFrameName("street_lines_glow_curve_2.png");
			setAnchorPoint(0,0);
			setPositionInPixels(positionInPixels().x, positionInPixels().y);
			break;
		case STREET_LINES_CURVE_NORTH_EAST_GLOW:
			this.initWithSpriteFrameName("street_lines_glow_curve_3.png");
			setAnchorPoint(0,0);
			setPositionInPixels(positionInPixels().x, positionInPixels().y);
			break;
		case STREET_LINES_CURVE_NORTH_WEST_GLOW:
			this.initWithSpriteFrameName("street_lines_glow_curve_4.png");
			setAnchorPoint(0,0);
			setPositionInPixels(positionInPixels().x, positionInPixels().y);
			break;
		}
	}
	
	/**
	 * Only stores the code. It does not reload the frame or touch the anchor or position, so the
	 * visible piece stays the old one until initialize is invoked again.
	 */
	public void setLocation(int loc) {
		this.location = loc;
	}

	/**
	 * Static factory equivalent to new StreetDecoration(loc), so the returned sprite has already
	 * been through initialize.
	 */
	public static StreetDecoration createWithLocation(int loc) {
		return new StreetDecoration(loc);
	}
}
