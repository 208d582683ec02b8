/*
 * Places decoration sprites on a level's tile grids. Ledges, cracks, signs, graffiti and ornaments
 * go on the building block stacks in an ObjectLayer's blockStackMap. Guide lines and grass or sand
 * borders go on a BackgroundLayer's element-id grid, and random ground tiles are scattered over
 * the whole level. The class holds no per-level state: everything it reads or changes lives in the
 * layers passed in, such as each block's free-edge flags, the element ids, and backgroundElements
 * keyed by x*1000+y. Grid cells become pixels at 36 per column and 26 per row, and every
 * decoration attached to a block also has its hashCode added to that block's decoHashes.
 * addDecoLedges fills the free-edge flags before it reads them, so the ledge helpers depend on
 * that pass having run first.
 */
package com.hg.bulldozer.objects;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.bulldozer.layers.BackgroundLayer;
import com.hg.bulldozer.layers.ObjectLayer;
import com.hg.bulldozer.scenes.GameScene;
import com.hg.bulldozer.utils.Tb;

import java.util.ArrayList;
import java.util.Random;

public class DecoBuilder {
	/**
	 * Number of pixels by which addCrack moves each crack sprite down from its default position.
	 * The field is static but not final, so a change to it affects every crack added afterwards.
	 */
	private static int CRACK_OFFSET = 15;
	/**
	 * Bit flags for which neighbours of a background cell match in addGrassBorder and
	 * addSandBorder: up is 1, right 2, down 4 and left 8, and each combined constant is an OR of
	 * two of them. For example, UPRIGHT_FREE is 1|2 = 3. Masks with no constant here (0, 7, 11,
	 * 13, 14 and 15) match no case in those switches, so nothing is drawn for them.
	 */
	public static final int UP_FREE  =  1;
	public static final int RIGHT_FREE  =  2;
	public static final int UPRIGHT_FREE  =  3;
	public static final int DOWN_FREE  =  4;
	public static final int UPDOWN_FREE  =  5;
	public static final int DOWNRIGHT_FREE  =  6;
	public static final int LEFT_FREE  =  8;
	public static final int UPLEFT_FREE  =  9;
	public static final int LEFTRIGHT_FREE  =  10;
	public static final int DOWNLEFT_FREE  =  12;
	
	
	/**
	 * Walks a path of grid cells from (x_start, y_start) through closedKnots to (x_end, y_end).
	 * For each knot it marks that cell as element 3 in parent and adds one street sprite, chosen
	 * from the direction the knot was entered and the direction it is left. addGuideLines treats
	 * cells holding 3 as line cells. A knot equal to the previous point draws nothing, and an
	 * empty list draws nothing at all.
	 */
	public static void drawGuideLines(float x_start, float y_start, float x_end, float y_end, ArrayList<CGGeometry.CGPoint> closedKnots, BackgroundLayer parent) {
		CGGeometry.CGPoint oldPoint = new CGGeometry.CGPoint();
		oldPoint.x = x_end;
		oldPoint.y = y_end;
		
		CGGeometry.CGPoint nextPoint = new CGGeometry.CGPoint();
		
		// The walk starts at the start point. From here on, oldPoint holds the previous knot and
		// nextPoint the one after the current knot.
		oldPoint.x = x_start;
		oldPoint.y = y_start;
		
		StreetDecoration dec;
		for (int i = 0; i < closedKnots.size(); i++) {
			// The last knot has no successor in the list, so its outgoing direction is measured
			// against the end point.
			if(i+1 < closedKnots.size()) {
				nextPoint.x = closedKnots.get(i+1).x;
				nextPoint.y = closedKnots.get(i+1).y;
			} else {
				nextPoint.x = x_end;
				nextPoint.y = y_end;
			}
			
			// The knot was entered horizontally. The sign of the x change from the previous point
			// picks left or right, and the y change to the next point picks up or down. Example:
			// previous (2,4), knot (5,4) and next (5,7) give +3 in x and +3 in y, so sprite 111
			// (BOTTOMLEFT) is used. When x and y both changed, only this branch runs.
			if((closedKnots.get(i).x - oldPoint.x) != 0) {
				parent.setElement((int)closedKnots.get(i).x, (int)closedKnots.get(i).y, 3);
				
				if ((nextPoint.y - closedKnots.get(i).y) != 0) {
					if ((nextPoint.y - closedKnots.get(i).y) > 0) {
						if ((closedKnots.get(i).x - oldPoint.x) > 0) {
							dec = StreetDecoration.createWithLocation(111);			//BOTTOMLEFT
						} else {
							dec = StreetDecoration.createWithLocation(110);			//BOTTOMRIGHT
						}
					} else {
						if ((closedKnots.get(i).x - oldPoint.x) > 0) {
							dec = StreetDecoration.createWithLocation(109);			//TOPLEFT
						} else {
							dec = StreetDecoration.createWithLocation(108);			//TOPRIGHT
						}
					}
				}
				else {
					// A horizontal entry with no vertical change afterwards gets the straight
					// piece instead of a corner.
					dec = StreetDecoration.createWithLocation(106);				//3 WAY STRAIGHT
				}
				// Converts grid to pixels at 36 px per column and 26 per row, then shifts one
				// column left and half a row up. For example, knot (5,4) lands at (144, 117).
				dec.setPosition((closedKnots.get(i).x*36) - 36, (closedKnots.get(i).y*26) + 13);
				parent.decoration_street.addChild(dec, 11, 0);
			}
			else if ((closedKnots.get(i).y - oldPoint.y) != 0) {
				// The knot was entered vertically with x unchanged. Here the y change from the
				// previous point and the x change to the next point choose the corner.
				parent.setElement((int)closedKnots.get(i).x, (int)closedKnots.get(i).y, 3);
				
				if ((nextPoint.x - closedKnots.get(i).x) != 0) {
					if ((nextPoint.x - closedKnots.get(i).x) > 0) {
						if ((closedKnots.get(i).y - oldPoint.y) > 0) {
							dec = StreetDecoration.createWithLocation(108);			//TOPRIGHT
						} else {
							dec = StreetDecoration.createWithLocation(110);			//BOTTOMRIGHT
						}
					} else {
						if ((closedKnots.get(i).y - oldPoint.y) > 0) {
							dec = StreetDecoration.createWithLocation(109);			//TOPLEFT
						} else {
							dec = StreetDecoration.createWithLocation(111);			//BOTTOMLEFT
						}
					}
				}
				else {
					dec = StreetDecoration.createWithLocation(104);				//3 WAY STRAIGHT
				} 
				// Uses the same placement formula as the horizontal branch, so both kinds of piece
				// line up on one grid.
				dec.setPosition((closedKnots.get(i).x*36) - 36, (closedKnots.get(i).y*26) + 13);
				parent.decoration_street.addChild(dec, 11, 0);
			}
			// oldPoint is updated even when the knot matched the previous point, so a duplicate
			// knot is passed over without drawing anything.
			oldPoint.x = closedKnots.get(i).x;
			oldPoint.y = closedKnots.get(i).y;
		}	
	}
	
	
	/**
	 * Randomly adds a crack sprite to one block. The block is the one at index z_pos in the stack
	 * at world cell (x_pos + source_x + minDistanceToBorder, y_pos + source_y +
	 * minDistanceToBorder). The double loop acts only when it reaches that cell, so a cell outside
	 * the border ranges gets no crack. z_pos must be a valid index into that stack's block list,
	 * or ArrayList.get throws IndexOutOfBoundsException.
	 */
	public static void addCrack(int source_x, int source_y, int x_pos, int y_pos, int z_pos, ObjectLayer target) {
		Random rand = Tb.rand;
		int x_world = x_pos + source_x + target.minDistanceToBorder;
		// Example: x_pos 2, source_x 3 and minDistanceToBorder 4 give x_world 9, which is then
		// matched against every column from borderLeft up to but not including borderRight.
		int y_world = y_pos + source_y + target.minDistanceToBorder;
		
			for (int x = ObjectLayer.borderLeft; x < ObjectLayer.borderRight; x++) {
				for (int y = ObjectLayer.borderDown; y < ObjectLayer.borderUp; y++) {
					if(x == x_world && y == y_world) {
						Block block = target.blockStackMap[x][y].getBlocks().get(z_pos);
						Decoration dec;
						// Only blocks whose height truncates to 1 or 2 get cracks; any other
						// height is left unchanged. For height 1, two of the three draws add one
						// of two cracks and the third adds nothing.
						if((int)block.height == 1) {
							switch (rand.nextInt(3)) {
								case 0:
									dec = Decoration.createWithLocation(220);
									// Each crack sits CRACK_OFFSET pixels below the sprite's
									// default position and is added at z order 1 inside the block.
									dec.setPosition(dec.position.x, dec.position.y - CRACK_OFFSET);
									block.addChild(dec, 1);
									// The hashCode of each decoration goes into decoHashes, as it
									// does in every method here that decorates a block.
									block.decoHashes.add(dec.hashCode());
									break;
								case 1:
									dec = Decoration.createWithLocation(221);
									dec.setPosition(dec.position.x, dec.position.y - CRACK_OFFSET);
									block.addChild(dec, 1);
									block.decoHashes.add(dec.hashCode());
									break;
								default:
									break;
							}
						} else if((int)block.height == 2) {
							// For height 2, five of the six draws add one of five crack sprites,
							// and the sixth draw adds none.
							switch (rand.nextInt(6)) {
								case 0:
									dec = Decoration.createWithLocation(230);
									dec.setPosition(dec.position.x, dec.position.y - CRACK_OFFSET);
									block.addChild(dec, 1);
									block.decoHashes.add(dec.hashCode());
									break;
								case 1:
									dec = Decoration.createWithLocation(231);
									dec.setPosition(dec.position.x, dec.position.y - CRACK_OFFSET);
									block.addChild(dec, 1);
									block.decoHashes.add(dec.hashCode());
									break;
								case 2:
									dec = Decoration.createWithLocation(232);
									dec.setPosition(dec.position.x, dec.position.y - CRACK_OFFSET);
									block.addChild(dec, 1);
									block.decoHashes.add(dec.hashCode());
									break;
								case 3:
									dec = Decoration.createWithLocation(233);
									dec.setPosition(dec.position.x, dec.position.y - CRACK_OFFSET);
									block.addChild(dec, 1);
									block.decoHashes.add(dec.hashCode());
									break;
								case 4:
									dec = Decoration.createWithLocation(234);
									dec.setPosition(dec.position.x, dec.position.y - CRACK_OFFSET);
									block.addChild(dec, 1);
									block.decoHashes.add(dec.hashCode());
									break;
								default:
									break;
							}
						}
					}
				}
			}		
	}
	
	
	/**
	 * Finds the block the same way addCrack does, then picks one of seven outcomes. Six outcomes
	 * add a sign sprite at z order 2, and the seventh (6) adds nothing. Outcomes 0 and 5 call
	 * startAction on the new decoration before attaching it; the other signs are attached without
	 * that call.
	 */
	public static void addSign(int source_x, int source_y, int x_pos, int y_pos, int z_pos, ObjectLayer target) {
		Random rand = Tb.rand;
		int x_world = x_pos + source_x + target.minDistanceToBorder;
		int y_world = y_pos + source_y + target.minDistanceToBorder;
		
			for (int x = ObjectLayer.borderLeft; x < ObjectLayer.borderRight; x++) {
				for (int y = ObjectLayer.borderDown; y < ObjectLayer.borderUp; y++) {
					if(x == x_world && y == y_world) {
						Block block = target.blockStackMap[x][y].getBlocks().get(z_pos);
						Decoration dec;
						
						// Each outcome has a one-in-seven chance, so roughly 86 percent of calls
						// place a sign.
						switch (rand.nextInt(7)) {
							case 0:
								dec = Decoration.createWithLocation(200);
								dec.setPosition(dec.position.x, dec.position.y);
								dec.startAction();
								block.addChild(dec, 2);
								block.decoHashes.add(dec.hashCode());
								break;
							case 1:
								dec = Decoration.createWithLocation(210);
								dec.setPosition(dec.position.x, dec.position.y);
								block.addChild(dec, 2);
								block.decoHashes.add(dec.hashCode());
								break;
							case 2:
								dec = Decoration.createWithLocation(211);
								dec.setPosition(dec.position.x, dec.position.y);
								block.addChild(dec, 2);
								block.decoHashes.add(dec.hashCode());
								break;
							case 3:
								dec = Decoration.createWithLocation(212);
								dec.setPosition(dec.position.x, dec.position.y);
								block.addChild(dec, 2);
								block.decoHashes.add(dec.hashCode());
								break;
							case 4:
								dec = Decoration.createWithLocation(213);
								dec.setPosition(dec.position.x, dec.position.y);
								block.addChild(dec, 2);
								block.decoHashes.add(dec.hashCode());
								break;
							case 5:
								dec = Decoration.createWithLocation(215);
								dec.setPosition(dec.position.x, dec.position.y);
								dec.startAction();
								block.addChild(dec, 2);
								block.decoHashes.add(dec.hashCode());
								// Outcome 5 also adds a second decoration 5 px left of and 5 px
								// below the first. It uses z order 3, so it draws above the sign
								// at 2.
								Decoration dec2 = Decoration.createWithLocation(250);
								dec2.setPosition(dec.position.x - 5, dec.position.y - 5);
								block.addChild(dec2, 3);
								block.decoHashes.add(dec2.hashCode());
								// Raises the whole stack to z order 1000000 within the subdivision
								// node at index y. This makes it draw after the other children of
								// that node, which the two-part sign in this outcome relies on.
								target.getSubDivision().get(y).reorderChild(target.blockStackMap[x][y], 1000000);
								break;
							default:
								break;
						}
					}
				}
			}		
	}
	
	
	/**
	 * Finds the block the same way addCrack does. Three of four draws add one of three graffiti
	 * sprites at z order 2, and the fourth adds nothing.
	 */
	public static void addGraffiti(int source_x, int source_y, int x_pos, int y_pos, int z_pos, ObjectLayer target) {
		Random rand = Tb.rand;
		int x_world = x_pos + source_x + target.minDistanceToBorder;
		int y_world = y_pos + source_y + target.minDistanceToBorder;
		
			for (int x = ObjectLayer.borderLeft; x < ObjectLayer.borderRight; x++) {
				for (int y = ObjectLayer.borderDown; y < ObjectLayer.borderUp; y++) {
					if(x == x_world && y == y_world) {
						Block block = target.blockStackMap[x][y].getBlocks().get(z_pos);
						Decoration dec;
						
						switch (rand.nextInt(4)) {
							case 0:
								dec = Decoration.createWithLocation(101);
								dec.setPosition(dec.position.x, dec.position.y);
								block.addChild(dec, 2);
								block.decoHashes.add(dec.hashCode());
								break;
							case 1:
								dec = Decoration.createWithLocation(102);
								dec.setPosition(dec.position.x, dec.position.y);
								block.addChild(dec, 2);
								block.decoHashes.add(dec.hashCode());
								break;
							case 2:
								dec = Decoration.createWithLocation(103);
								dec.setPosition(dec.position.x, dec.position.y);
								block.addChild(dec, 2);
								block.decoHashes.add(dec.hashCode());
								break;
							default:
								break;
						}
					}
				}
			}		
	}
	
	
	/**
	 * Puts one of three ornaments on the foundation block of a stack beside (x, y), but only when
	 * the foundation at (x, y) has type 1 or 51. The right neighbour is tried first, and the left
	 * one only when the right stack is empty, a door or a powerup. The stack at (x, y) must be
	 * non-empty, and x-1 and x+1 must be inside blockStackMap, because get(0) and the neighbour
	 * indexing are not guarded.
	 */
	public static void spawnHouseOrnament(int x, int y, ObjectLayer target) {
		Random rand = Tb.rand;
		
		if(target.blockStackMap[x][y].getBlocks().get(0).type == 1 || target.blockStackMap[x][y].getBlocks().get(0).type == 51) {
			if (target.blockStackMap[x + 1][y].getBlocks().size() > 0 && target.blockStackMap[x + 1][y].getBlocks().get(0).material != Block.Material.DOOR && !target.blockStackMap[x + 1][y].getBlocks().get(0).isPowerup) {
				Block block = target.blockStackMap[x + 1][y].getBlocks().get(0);
				Decoration dec;
				// On the right side, windows and blocks that already have any child are skipped,
				// so this branch never adds an ornament to a block that already carries
				// decorations. Three of four draws place one.
				if (block.material != Block.Material.WINDOW && block.children().size() <= 0) {
					switch (rand.nextInt(4)) {
					case 0:
						dec = Decoration.createWithLocation(251);
						dec.setPosition(dec.position.x, dec.position.y);
						block.addChild(dec, 1);
						block.decoHashes.add(dec.hashCode());
						break;
					case 1:
						dec = Decoration.createWithLocation(252);
						dec.setPosition(dec.position.x, dec.position.y);
						block.addChild(dec, 1);
						block.decoHashes.add(dec.hashCode());
						break;
					case 2:
						dec = Decoration.createWithLocation(253);
						dec.setPosition(dec.position.x, dec.position.y);
						block.addChild(dec, 1);
						block.decoHashes.add(dec.hashCode());
						break;
					default:
						break;
					}
				}
			} else if (target.blockStackMap[x - 1][y].getBlocks().size() > 0 && target.blockStackMap[x - 1][y].getBlocks().get(0).material != Block.Material.DOOR) {
				Block block = target.blockStackMap[x - 1][y].getBlocks().get(0);
				Decoration dec;
				// The left side has no check on existing children or powerups. Its sprites are
				// moved right by 30 px for ornament 251 and by 20 px for the other two.
				if (target.blockStackMap[x - 1][y].getBlocks().get(0).material != Block.Material.WINDOW) {
					switch (rand.nextInt(4)) {
					case 0:
						dec = Decoration.createWithLocation(251);
						dec.setPosition(dec.position.x + 30, dec.position.y);
						block.addChild(dec, 1);
						block.decoHashes.add(dec.hashCode());
						break;
					case 1:
						dec = Decoration.createWithLocation(252);
						dec.setPosition(dec.position.x + 20, dec.position.y);
						block.addChild(dec, 1);
						block.decoHashes.add(dec.hashCode());
						break;
					case 2:
						dec = Decoration.createWithLocation(253);
						dec.setPosition(dec.position.x + 20, dec.position.y);
						block.addChild(dec, 1);
						block.decoHashes.add(dec.hashCode());
						break;
					default:
						break;
					}
				}
			}
		}
	}
	
	
	/**
	 * Gives every stack inside the border range its ledge decorations. manageWhatEdgeIsFree must
	 * run first, because the roof-ledge choice below reads the free flags it writes. Index 0 of
	 * each stack is treated as a foundation and gets only side pieces, so a one-block stack never
	 * receives a roof ledge. Every higher block gets side pieces plus roof ledges chosen by which
	 * of its four edges are free.
	 */
	public static void addDecoLedges(ObjectLayer target) {
		manageWhatEdgeIsFree(target);
		
		for (int x = ObjectLayer.borderLeft; x < ObjectLayer.borderRight; x++) {
			for (int y = ObjectLayer.borderDown; y < ObjectLayer.borderUp; y++) {
				if (target.blockStackMap[x][y].getBlocks().size() > 0) {
					for (int i = 0; i < target.blockStackMap[x][y].getBlocks().size(); i++) {
						Block block = target.blockStackMap[x][y].getBlocks().get(i);
						// The first block of a stack always takes the foundation path, whatever
						// its height or material.
						if(i == 0) {
							addLedgesToFoundationBlocks(block, target);
						}
						else {
							addLedgesToSideBlocks(block, target);
							
							//check all ledges
							if(block.getLeftFree() && block.getFrontFree() && block.getRightFree() && block.getBackFree()) {		//ROUND LEDGE
								spawnRound(block, target);
							}
							else if(!block.getLeftFree() && block.getFrontFree() && block.getRightFree() && block.getBackFree()) {	//LEFT U LEDGE
								spawnRightU(block, target);
							}
							else if(block.getLeftFree() && !block.getFrontFree() && block.getRightFree() && block.getBackFree()) {	//DOWN U LEDGE
								spawnDownU(block, target);
							}
							else if(block.getLeftFree() && block.getFrontFree() && !block.getRightFree() && block.getBackFree()) {	//RIGHT U LEDGE
								spawnLeftU(block, target);
							}
							else if(block.getLeftFree() && block.getFrontFree() && block.getRightFree() && !block.getBackFree()) {	//UP U LEDGE
								spawnUpU(block, target);
							}
							else if(!block.getLeftFree() && !block.getFrontFree() && block.getRightFree() && block.getBackFree()) {	//RIGHT DOWN CORNER LEDGE
								spawnRightDownLedge(block, target);
							}
							else if(!block.getLeftFree() && block.getFrontFree() && block.getRightFree() && !block.getBackFree()) {	//RIGHT UP CORNER LEDGE
								spawnRightUpLedge(block, target);
							}
							else if(block.getLeftFree() && !block.getFrontFree() && !block.getRightFree() && block.getBackFree()) {	//LEFT DOWN CORNER LEDGE
								spawnLeftDownLedge(block, target);
							}
							else if(block.getLeftFree() && block.getFrontFree() && !block.getRightFree() && !block.getBackFree()) {	//LEFT UP CORNER LEDGE
								spawnLeftUpLedge(block, target);
							}
							else if(!block.getLeftFree() && !block.getFrontFree() && !block.getRightFree() && block.getBackFree()) {	//DOWN LEDGE
								spawnDownLedge(block, target);
							}
							else if(!block.getLeftFree() && !block.getFrontFree() && block.getRightFree() && !block.getBackFree()) {	//RIGHT LEDGE
								spawnRightLedge(block, target);
							}
							else if(!block.getLeftFree() && block.getFrontFree() && !block.getRightFree() && !block.getBackFree()) {	//UPPER LEDGE
								spawnUpperLedge(block, target);
							}
							else if(block.getLeftFree() && !block.getFrontFree() && !block.getRightFree() && !block.getBackFree()) {	//LEFT LEDGE
								spawnLeftLedge(block, target);
							}
							else if(!block.getLeftFree() && block.getFrontFree() && !block.getRightFree() && block.getBackFree()) {	//UP DOWN LEDGE
								// Front and back are free while both sides are blocked, so both
								// the upper and the down ledge are spawned. spawnDownLedge runs
								// second, so its hash is the one left under the "bottom" key.
								spawnUpperLedge(block, target);
								spawnDownLedge(block, target);
							}
							else if(block.getLeftFree() && !block.getFrontFree() && block.getRightFree() && !block.getBackFree()) {	//LEFT RIGHT LEDGE
								// Both sides are free while front and back are blocked. Each of
								// the two calls runs its own inner-corner check, so either side
								// may end up as a corner piece instead of a straight ledge.
								spawnLeftLedge(block, target);
								spawnRightLedge(block, target);
							}
							
						}
					}
					// Runs once for each non-empty stack, after all of that stack's blocks have
					// received their decorations.
					target.blockStackMap[x][y].setAmbientOcclusion();
				}
			}
		}
	}
	
	/**
	 * For the top block of every stack in the border range, compares the neighbouring stacks'
	 * heights with this stack's height and stores the four results through setSurroundings. An
	 * edge counts as free when the neighbour is strictly lower. Blocks below the top are not
	 * updated here. In the plain branch, a neighbour outside the map counts as not free.
	 */
	private static void manageWhatEdgeIsFree(ObjectLayer target) {
		for (int x = ObjectLayer.borderLeft; x < ObjectLayer.borderRight; x++) {
			for (int y = ObjectLayer.borderDown; y < ObjectLayer.borderUp; y++) {
				for (int i = 0; i < target.blockStackMap[x][y].getBlocks().size(); i++) {
					// Only the last index, which is the top block, is processed. An empty stack
					// never enters the loop and gets no flags.
					if(i == target.blockStackMap[x][y].getBlocks().size() -1) {
						Block block = target.blockStackMap[x][y].getBlocks().get(i);
						boolean leftFree = false;
						boolean rightFree = false;
						boolean upFree = false;
						boolean downFree = false;
						
						// When the top block is a powerup, its own height is left out of the
						// comparison: the reference is the stack height minus the powerup's
						// height. Example: a stack of height 3 with a powerup of height 1 on top
						// compares neighbours against 2. A neighbour of height 1 is then free, and
						// one of height 2 is not.
						if (target.blockStackMap[x][y].getBlocks().get(target.blockStackMap[x][y].getBlocks().size() -1).isPowerup) {
							if (x > 0) {
								if (target.blockStackMap[x - 1][y].height < target.blockStackMap[x][y].height - target.blockStackMap[x][y].getBlocks().get(target.blockStackMap[x][y].getBlocks().size() -1).height) {
									leftFree = true;
								}
							}
							if (x < target.blockStackMap.length - 1) {
								if (target.blockStackMap[x + 1][y].height < target.blockStackMap[x][y].height - target.blockStackMap[x][y].getBlocks().get(target.blockStackMap[x][y].getBlocks().size() -1).height) {
									rightFree = true;
								}
							}
							if (y < target.blockStackMap[x].length - 1) {
								if (target.blockStackMap[x][y - 1].height < target.blockStackMap[x][y].height - target.blockStackMap[x][y].getBlocks().get(target.blockStackMap[x][y].getBlocks().size() -1).height) {
									upFree = true;
								}
							}
							if (y > 0) {
								if (target.blockStackMap[x][y + 1].height < target.blockStackMap[x][y].height - target.blockStackMap[x][y].getBlocks().get(target.blockStackMap[x][y].getBlocks().size() -1).height) {
									downFree = true;
								}
							}
						}
						else {
							// Plain case example: this stack has height 2 and the left stack
							// height 1, so the left edge is free. Equal heights leave the edge
							// blocked.
							if (x > 0) {
								if (target.blockStackMap[x - 1][y].height < target.blockStackMap[x][y].height) {
									leftFree = true;
								}
							}
							if (x < target.blockStackMap.length - 1) {
								if (target.blockStackMap[x + 1][y].height < target.blockStackMap[x][y].height) {
									rightFree = true;
								}
							}
							if (y > 0) {
								if (target.blockStackMap[x][y - 1].height < target.blockStackMap[x][y].height) {
									upFree = true;
								}
							}
							if (y < target.blockStackMap[x].length - 1) {
								if (target.blockStackMap[x][y + 1].height < target.blockStackMap[x][y].height) {
									downFree = true;
								}
							}
						}
						// setSurroundings takes left, right, up, down in that order. The ledge
						// code later reads these flags back through getLeftFree, getFrontFree,
						// getRightFree and getBackFree.
						block.setSurroundings(leftFree, rightFree, upFree, downFree);	
					}
				}
			}
		}
	}	
	
	/**
	 * Adds side pieces for BUILDING_1 blocks above the foundation. A column of sprite 7 goes on
	 * the left when the left stack and the stack at y-1 are both empty, and a column of sprite 8
	 * on the right when the right stack and y-1 are both empty. block.positionX and positionY
	 * serve directly as map indices. Nothing is added when y is 0, because both paths require y >
	 * 0.
	 */
	private static void addLedgesToSideBlocks(Block block, ObjectLayer target) {
		Decoration dec;
		
		int x = block.positionX;
		int y = block.positionY;
		
		if (x > 0) {
			if (target.blockStackMap[x - 1][y].getBlocks().size() <= 0) {
				if (y > 0) {
					if (target.blockStackMap[x][y - 1].getBlocks().size() <= 0) {
						if(block.material == Block.Material.BUILDING_1) {
							// Adds one piece per unit of height, stacked 21 px apart. A block of
							// height 3 gets pieces at +0, +21 and +42 from the sprite's default
							// position.
							for (int i = 0; i < block.height; i++) {
								dec = Decoration.createWithLocation(7);
								dec.setPosition(dec.position.x, dec.position.y+(21*i));
								block.addChild(dec, 1);
								block.decoHashes.add(dec.hashCode());
							}
						}
					}
				}
			}
		}
		if (x < target.blockStackMap.length - 1) {
			if (target.blockStackMap[x + 1][y].getBlocks().size() <= 0) {
				if (y > 0) {
					if (target.blockStackMap[x][y - 1].getBlocks().size() <= 0) {
						if(block.material == Block.Material.BUILDING_1) {
							for (int i = 0; i < block.height; i++) {
								dec = Decoration.createWithLocation(8);
								dec.setPosition(dec.position.x, dec.position.y+(21*i));
								block.addChild(dec, 1);
								block.decoHashes.add(dec.hashCode());
							}
						}
					}		
				}
			}
		}
	}
	
	/**
	 * For a BUILDING_1 foundation, adds a shadowed side piece on each side whose neighbour stack
	 * is empty or has a foundation of type 100 to 111. Sprite 5 (left) or 6 (right) is used when
	 * the stack at y-1 is empty; otherwise sprite 13 or 14 is used. At y 0 the second pair is
	 * always chosen, because the empty-below test also requires y > 0.
	 */
	private static void addLedgesToFoundationBlocks(Block block, ObjectLayer target) {
		Decoration dec;
		
		int x = block.positionX;
		int y = block.positionY;
		
		if (x > 0) {
			// && binds tighter than ||, so this reads: the neighbour is empty, or the neighbour is
			// non-empty and its foundation type is between 100 and 111 inclusive.
			if (target.blockStackMap[x - 1][y].getBlocks().size() <= 0 || (target.blockStackMap[x - 1][y].getBlocks().size() > 0) && (target.blockStackMap[x - 1][y].getBlocks().get(0).type >= 100 && target.blockStackMap[x - 1][y].getBlocks().get(0).type <= 111)) {
				if(block.material == Block.Material.BUILDING_1) {
					if (y > 0 && target.blockStackMap[x][y - 1].getBlocks().size() <= 0) {
						dec = Decoration.createWithLocation(5);
						addShadowLeft(dec);
						block.addChild(dec, 1);
						block.decoHashes.add(dec.hashCode());
					} else {
						dec = Decoration.createWithLocation(13);
						addShadowLeft(dec);
						block.addChild(dec, 1);
						block.decoHashes.add(dec.hashCode());
					}
				}
			}
		}
		if (x < target.blockStackMap.length - 1) {
			// Mirror of the left test, applied to the stack at x+1. It needs x below the last
			// column so that index stays in range.
			if (target.blockStackMap[x + 1][y].getBlocks().size() <= 0 || (target.blockStackMap[x + 1][y].getBlocks().size() > 0) && (target.blockStackMap[x + 1][y].getBlocks().get(0).type >= 100 && target.blockStackMap[x + 1][y].getBlocks().get(0).type <= 111)) {
				if(block.material == Block.Material.BUILDING_1) {
					if (y > 0 && target.blockStackMap[x][y - 1].getBlocks().size() <= 0) {
						dec = Decoration.createWithLocation(6);
						addShadowRight(dec);
						block.addChild(dec, 1);	
						block.decoHashes.add(dec.hashCode());
					} else {
						dec = Decoration.createWithLocation(14);
						addShadowRight(dec);
						block.addChild(dec, 1);	
						block.decoHashes.add(dec.hashCode());
					}
				}
			}
		}
	}
	
	/**
	 * Adds the front ledge shadow as a child of dec. The shadow is anchored at its top-left corner
	 * and placed half its own height above dec's origin, so it spans from -h/2 to +h/2 vertically,
	 * where h is the shadow's content height.
	 */
	private static void addShadowRight(Decoration dec) {
		CCSprite shadow = CCSprite.spriteWithSpriteFrameName("block_ledgeshadow_front.png");
		dec.addChild(shadow);
		shadow.setAnchorPoint(0, 1);
		shadow.setPosition(0, shadow.contentSize().height/2);
	}
	
	/**
	 * Uses the same sprite frame, anchor and placement as addShadowRight.
	 */
	private static void addShadowLeft(Decoration dec) {
		CCSprite shadow = CCSprite.spriteWithSpriteFrameName("block_ledgeshadow_front.png");
		dec.addChild(shadow);
		shadow.setAnchorPoint(0, 1);
		shadow.setPosition(0, shadow.contentSize().height/2);
	}
	
	/**
	 * Draws a straight left ledge on the block's roof, unless checkInnerBlocksLedgeLeft already
	 * handled this edge with an inner-corner piece and returned true. Only BUILDING_1 and
	 * BUILDING_2 get sprites. The roof-ledge flag is set only on this path.
	 */
	private static void spawnLeftLedge(Block block, ObjectLayer target) {
		Decoration dec;
		if (!checkInnerBlocksLedgeLeft(block, target)) {
			if(block.material == Block.Material.BUILDING_1) {
				dec = Decoration.createWithLocation(3);
				// (height-1)*26 lifts the sprite to the top of the block. Height 3 gives +52, and
				// the -2 makes it +50.
				dec.setPosition(dec.position.x, dec.position.y+((block.height-1)*26)-2-0);
				block.addChild(dec, 2);	
				block.decoHashes.add(dec.hashCode());
			}
			if(block.material == Block.Material.BUILDING_2) {
				dec = Decoration.createWithLocation(22);
				// For BUILDING_2 the terms add up to (height-1)*26 - 3, which is +23 for height 2.
				dec.setPosition(dec.position.x, dec.position.y+((block.height-1)*26)-2-(-6)-7);
				block.addChild(dec, 2);	
				block.decoHashes.add(dec.hashCode());
			}
			block.setIsRoofLedge(true);
		}
	}
	
	/**
	 * Called when only the right edge is blocked. Like the other U, corner and round helpers, it
	 * runs no inner-corner check, and it sets the roof-ledge flag for any material, even when
	 * neither branch draws.
	 */
	private static void spawnLeftU(Block block, ObjectLayer target) {
		Decoration dec;
		if(block.material == Block.Material.BUILDING_1) {
			dec = Decoration.createWithLocation(17);
			dec.setPosition(dec.position.x, dec.position.y+((block.height-1)*26)-2-0);
			block.addChild(dec, 2);	
			block.decoHashes.add(dec.hashCode());
		}
		if(block.material == Block.Material.BUILDING_2) {
			dec = Decoration.createWithLocation(32);
			// The BUILDING_2 offset is (height-1)*26 + 4, which sits 6 px above the BUILDING_1
			// offset of (height-1)*26 - 2.
			dec.setPosition(dec.position.x, dec.position.y+((block.height-1)*26)-2-(-6));
			block.addChild(dec, 2);	
			block.decoHashes.add(dec.hashCode());
		}
		block.setIsRoofLedge(true);
	}
	
	/**
	 * Called when the front and right edges are blocked. Corner pieces use the roof height without
	 * the -2 that the straight and U ledges subtract.
	 */
	private static void spawnLeftDownLedge(Block block, ObjectLayer target) {
		Decoration dec;
		if(block.material == Block.Material.BUILDING_1) {
			dec = Decoration.createWithLocation(10);
			dec.setPosition(dec.position.x, dec.position.y+((block.height-1)*26)-0);
			block.addChild(dec, 2);	
			block.decoHashes.add(dec.hashCode());
		}
		if(block.material == Block.Material.BUILDING_2) {
			dec = Decoration.createWithLocation(25);
			dec.setPosition(dec.position.x, dec.position.y+((block.height-1)*26)-(-6));
			block.addChild(dec, 2);	
			block.decoHashes.add(dec.hashCode());
		}
		block.setIsRoofLedge(true);
	}
	
	/**
	 * Called when the right and back edges are blocked. Uses the same offsets as
	 * spawnLeftDownLedge.
	 */
	private static void spawnLeftUpLedge(Block block, ObjectLayer target) {
		Decoration dec;
		if(block.material == Block.Material.BUILDING_1) {
			dec = Decoration.createWithLocation(12);
			dec.setPosition(dec.position.x, dec.position.y+((block.height-1)*26)-0);
			block.addChild(dec, 2);	
			block.decoHashes.add(dec.hashCode());
		}
		if(block.material == Block.Material.BUILDING_2) {
			dec = Decoration.createWithLocation(27);
			dec.setPosition(dec.position.x, dec.position.y+((block.height-1)*26)-(-6));
			block.addChild(dec, 2);	
			block.decoHashes.add(dec.hashCode());
		}
		block.setIsRoofLedge(true);
	}
	
	/**
	 * Mirror of spawnLeftLedge for the right edge. It draws nothing and leaves the roof flag unset
	 * when checkInnerBlocksLedgeRight reports an inner corner.
	 */
	private static void spawnRightLedge(Block block, ObjectLayer target) {
		Decoration dec;
		if (!checkInnerBlocksLedgeRight(block, target)) {
			if(block.material == Block.Material.BUILDING_1) {
				dec = Decoration.createWithLocation(4);
				dec.setPosition(dec.position.x, dec.position.y+((block.height-1)*26)-2-0);
				block.addChild(dec, 2);	
				block.decoHashes.add(dec.hashCode());
			}
			if(block.material == Block.Material.BUILDING_2) {
				dec = Decoration.createWithLocation(23);
				dec.setPosition(dec.position.x, dec.position.y+((block.height-1)*26)-2-(-6)-7);
				block.addChild(dec, 2);	
				block.decoHashes.add(dec.hashCode());
			}
			block.setIsRoofLedge(true);
		}
	}
	
	/**
	 * Called when only the left edge is blocked. Uses the same height offsets as spawnLeftU.
	 */
	private static void spawnRightU(Block block, ObjectLayer target) {
		Decoration dec;
		if(block.material == Block.Material.BUILDING_1) {
			dec = Decoration.createWithLocation(18);
			dec.setPosition(dec.position.x, dec.position.y+((block.height-1)*26)-2-0);
			block.addChild(dec, 2);	
			block.decoHashes.add(dec.hashCode());
		}
		if(block.material == Block.Material.BUILDING_2) {
			dec = Decoration.createWithLocation(33);
			dec.setPosition(dec.position.x, dec.position.y+((block.height-1)*26)-2-(-6));
			block.addChild(dec, 2);	
			block.decoHashes.add(dec.hashCode());				
		}
		block.setIsRoofLedge(true);
	}
	
	/**
	 * Called when the left and front edges are blocked.
	 */
	private static void spawnRightDownLedge(Block block, ObjectLayer target) {
		Decoration dec;
		if(block.material == Block.Material.BUILDING_1) {
			dec = Decoration.createWithLocation(9);
			dec.setPosition(dec.position.x, dec.position.y+((block.height-1)*26)-0);
			block.addChild(dec, 2);	
			block.decoHashes.add(dec.hashCode());
		}
		if(block.material == Block.Material.BUILDING_2) {
			dec = Decoration.createWithLocation(24);
			dec.setPosition(dec.position.x, dec.position.y+((block.height-1)*26)-(-6));
			block.addChild(dec, 2);	
			block.decoHashes.add(dec.hashCode());
		}
		block.setIsRoofLedge(true);
	}
	
	/**
	 * Called when the left and back edges are blocked.
	 */
	private static void spawnRightUpLedge(Block block, ObjectLayer target) {
		Decoration dec;
		if(block.material == Block.Material.BUILDING_1) {
			dec = Decoration.createWithLocation(11);
			dec.setPosition(dec.position.x, dec.position.y+((block.height-1)*26)-0);
			block.addChild(dec, 2);	
			block.decoHashes.add(dec.hashCode());
		}
		if(block.material == Block.Material.BUILDING_2) {
			dec = Decoration.createWithLocation(26);
			dec.setPosition(dec.position.x, dec.position.y+((block.height-1)*26)-(-6));
			block.addChild(dec, 2);	
			block.decoHashes.add(dec.hashCode());
		}
		block.setIsRoofLedge(true);
	}
	
	/**
	 * Called when only the back edge is free, and also in the front-and-back-free case. The piece
	 * goes in at z order 1, below the other roof ledges at 2. Its hash is also stored under the
	 * "bottom" key of ledgeHashMap.
	 */
	private static void spawnDownLedge(Block block, ObjectLayer target) {
		Decoration dec;
		if(block.material == Block.Material.BUILDING_1) {
			dec = Decoration.createWithLocation(2);
			dec.setPosition(dec.position.x, dec.position.y+((block.height-1)*26)-0);
			block.addChild(dec, 1);	
			block.decoHashes.add(dec.hashCode());
			block.ledgeHashMap.put("bottom", dec.hashCode());
		}
		if(block.material == Block.Material.BUILDING_2) {
			dec = Decoration.createWithLocation(21);
			dec.setPosition(dec.position.x, dec.position.y+((block.height-1)*26)-(-6));
			block.addChild(dec, 1);	
			block.decoHashes.add(dec.hashCode());
			block.ledgeHashMap.put("bottom", dec.hashCode());
		}
		block.setIsRoofLedge(true);
	}

	/**
	 * Decides whether a left ledge should become an inner corner, judged from the diagonal stacks
	 * on the x-1 side. If so, it draws the corner piece itself and returns true, so that
	 * spawnLeftLedge skips its straight ledge. Free flags are read from the top blocks of the
	 * diagonal stacks, which manageWhatEdgeIsFree has already set for every stack.
	 */
	private static boolean checkInnerBlocksLedgeLeft(Block block, ObjectLayer target) {
		boolean top = false;
		boolean bot = false;
		ArrayList<Block> blocks;
		
		// A block on any map edge returns false immediately, which also keeps the diagonal lookups
		// below inside the array.
		if(block.positionX > 0 && block.positionY > 0 && block.positionX < target.blockStackMap.length - 1 && block.positionY < target.blockStackMap[block.positionX].length - 1) {
			blocks = target.blockStackMap[block.positionX - 1][block.positionY + 1].getBlocks();
			// top is set when the stack at (x-1, y+1) has a top block on this block's level with a
			// free front edge. bot is set when the stack at (x-1, y-1) has a same-level top block
			// with a free back edge.
			if (blocks.size() > 0 && blocks.get(blocks.size() - 1).positionZ == block.positionZ && blocks.get(blocks.size() - 1).getFrontFree()) {
				top = true;
			}
			blocks = target.blockStackMap[block.positionX - 1][block.positionY - 1].getBlocks();
			if (blocks.size() > 0 && blocks.get(blocks.size() - 1).positionZ == block.positionZ && blocks.get(blocks.size() - 1).getBackFree()) {
				bot = true;
			}
		} else {
			return false;
		}
		
		Decoration dec;

		// Only the lower diagonal matches, so an inner-corner piece is drawn. For BUILDING_2 the
		// piece is moved 45 px left, and the bottom ledge of the diagonal's top block is removed.
		// Stacks at x-1 have already been through addDecoLedges's loop by this point, because x is
		// its outer loop.
		if (!top && bot) {
			if(block.material == Block.Material.BUILDING_1) {
				dec = Decoration.createWithLocation(42);
				dec.setPosition(dec.position.x, dec.position.y+((block.height-1)*26)-0);
				block.addChild(dec, 1);	
				block.decoHashes.add(dec.hashCode());
			}
			if(block.material == Block.Material.BUILDING_2) {
				dec = Decoration.createWithLocation(46);
				dec.setPosition(dec.position.x-45, dec.position.y+((block.height-1)*26)-(-6)-4);
				block.addChild(dec, 1);	
				block.decoHashes.add(dec.hashCode());
				blocks = target.blockStackMap[block.positionX - 1][block.positionY - 1].getBlocks();
				if (blocks.size() > 0) {
					blocks.get(blocks.size() - 1).removeBottomLedge();
				}
			}
			block.setIsRoofLedge(true);
		} 
		if (top && !bot) {
			if(block.material == Block.Material.BUILDING_1) {
				dec = Decoration.createWithLocation(39);
				// The piece is anchored at its right middle and shifted 9 px left. The +18 (26-8)
				// raises it well above the roof height used by the other pieces.
				dec.setPosition(dec.position.x-9, dec.position.y+((block.height-1)*26)-0+((26-8)));
				dec.setAnchorPoint(1, 0.5f);
				block.addChild(dec, 1);
				block.decoHashes.add(dec.hashCode());
			}
			if(block.material == Block.Material.BUILDING_2) {
				dec = Decoration.createWithLocation(44);
				// For BUILDING_2 the vertical offset adds up to (height-1)*26 + 16. The top
				// diagonal's top ledge is removed instead of the bottom one.
				dec.setPosition(dec.position.x-9, dec.position.y+((block.height-1)*26)-(-6)+((26-16)));
				dec.setAnchorPoint(1, 0.5f);
				block.addChild(dec, 1);
				block.decoHashes.add(dec.hashCode());
				blocks = target.blockStackMap[block.positionX - 1][block.positionY + 1].getBlocks();
				if (blocks.size() > 0) {
					blocks.get(blocks.size() - 1).removeTopLedge();
				}
			}
			block.setIsRoofLedge(true);
		} 
		// When both diagonals match, neither piece is drawn, yet true is still returned. In that
		// case spawnLeftLedge adds no straight ledge and no roof flag either.
		if (top || bot) {
			return true;
		}
		return false;
	}
	
	/**
	 * Mirror of checkInnerBlocksLedgeLeft on the x+1 side. It uses sprites 41/47 for the lower
	 * corner and 40/45 for the upper one, moves the BUILDING_2 lower piece 45 px right, and
	 * anchors upper pieces at their left middle.
	 */
	private static boolean checkInnerBlocksLedgeRight(Block block, ObjectLayer target) {
		boolean top = false;
		boolean bot = false;
		ArrayList<Block> blocks;
		
		if(block.positionX > 0 && block.positionY > 0 && block.positionX < target.blockStackMap.length - 1 && block.positionY < target.blockStackMap[block.positionX].length - 1) {
			blocks = target.blockStackMap[block.positionX + 1][block.positionY + 1].getBlocks();
			if (blocks.size() > 0 && blocks.get(blocks.size() - 1).positionZ == block.positionZ && blocks.get(blocks.size() - 1).getFrontFree()) {
				top = true;
			}
			blocks = target.blockStackMap[block.positionX + 1][block.positionY - 1].getBlocks();
			if (blocks.size() > 0 && blocks.get(blocks.size() - 1).positionZ == block.positionZ && blocks.get(blocks.size() - 1).getBackFree()) {
				bot = true;
			}
		} else {
			return false;
		}
		
		Decoration dec;

		if (!top && bot) {
			if(block.material == Block.Material.BUILDING_1) {
				dec = Decoration.createWithLocation(41);
				dec.setPosition(dec.position.x, dec.position.y+((block.height-1)*26)-0);
				block.addChild(dec, 1);	
				block.decoHashes.add(dec.hashCode());
			}
			if(block.material == Block.Material.BUILDING_2) {
				dec = Decoration.createWithLocation(47);
				dec.setPosition(dec.position.x+45, dec.position.y+((block.height-1)*26)-(-6)-4);
				block.addChild(dec, 1);	
				block.decoHashes.add(dec.hashCode());
				// Stacks at x+1 are visited later by addDecoLedges, after this removal has already
				// run on their top block.
				blocks = target.blockStackMap[block.positionX + 1][block.positionY - 1].getBlocks();
				if (blocks.size() > 0) {
					blocks.get(blocks.size() - 1).removeBottomLedge();
				}
			}
			block.setIsRoofLedge(true);
		} else if (top && !bot) {
			if(block.material == Block.Material.BUILDING_1) {
				dec = Decoration.createWithLocation(40);
				// The BUILDING_1 upper piece shifts +10 here, while the BUILDING_2 branch uses +9
				// and the left-side versions use -9.
				dec.setPosition(dec.position.x+10, dec.position.y+((block.height-1)*26)-0+((26-8)));
				dec.setAnchorPoint(0, 0.5f);
				block.addChild(dec, 1);
				block.decoHashes.add(dec.hashCode());
			}
			if(block.material == Block.Material.BUILDING_2) {
				dec = Decoration.createWithLocation(45);
				dec.setPosition(dec.position.x+9, dec.position.y+((block.height-1)*26)-(-6)+((26-16)));
				dec.setAnchorPoint(0, 0.5f);
				block.addChild(dec, 1);
				block.decoHashes.add(dec.hashCode());
				blocks = target.blockStackMap[block.positionX + 1][block.positionY + 1].getBlocks();
				if (blocks.size() > 0) {
					blocks.get(blocks.size() - 1).removeTopLedge();
				}
			}
			block.setIsRoofLedge(true);
		} 
		if (top || bot) {
			return true;
		} else {
		return false;
		}
	}
	
	/**
	 * Called when only the front edge is free, and also in the front-and-back-free case. Z order 3
	 * puts this piece above the other roof ledges. Its hash is stored under the same "bottom" key
	 * that spawnDownLedge uses.
	 */
	private static void spawnUpperLedge(Block block, ObjectLayer target) {
		Decoration dec;
		if(block.material == Block.Material.BUILDING_1) {
			dec = Decoration.createWithLocation(1);
			dec.setPosition(dec.position.x, dec.position.y+((block.height-1)*26)-0);
			block.addChild(dec, 3);	
			block.decoHashes.add(dec.hashCode());
			block.ledgeHashMap.put("bottom", dec.hashCode());
		}
		if(block.material == Block.Material.BUILDING_2) {
			dec = Decoration.createWithLocation(20);
			dec.setPosition(dec.position.x, dec.position.y+((block.height-1)*26)-(-6));
			block.addChild(dec, 3);	
			block.decoHashes.add(dec.hashCode());
			block.ledgeHashMap.put("bottom", dec.hashCode());
		}
		block.setIsRoofLedge(true);
	}
	
	/**
	 * Called when only the front edge is blocked.
	 */
	private static void spawnDownU(Block block, ObjectLayer target) {
		Decoration dec;
		if(block.material == Block.Material.BUILDING_1) {
			dec = Decoration.createWithLocation(15);
			dec.setPosition(dec.position.x, dec.position.y+((block.height-1)*26)-0);
			block.addChild(dec, 2);	
			block.decoHashes.add(dec.hashCode());
		}
		if(block.material == Block.Material.BUILDING_2) {
			dec = Decoration.createWithLocation(30);
			dec.setPosition(dec.position.x, dec.position.y+((block.height-1)*26)-(-6));
			block.addChild(dec, 2);	
			block.decoHashes.add(dec.hashCode());
		}
		block.setIsRoofLedge(true);
	}
	
	/**
	 * Called when only the back edge is blocked.
	 */
	private static void spawnUpU(Block block, ObjectLayer target) {
		Decoration dec;
		if(block.material == Block.Material.BUILDING_1) {
			dec = Decoration.createWithLocation(16);
			dec.setPosition(dec.position.x, dec.position.y+((block.height-1)*26)-0);
			block.addChild(dec, 2);	
			block.decoHashes.add(dec.hashCode());
		}
		if(block.material == Block.Material.BUILDING_2) {
			dec = Decoration.createWithLocation(31);
			dec.setPosition(dec.position.x, dec.position.y+((block.height-1)*26)-(-6));
			block.addChild(dec, 2);	
			block.decoHashes.add(dec.hashCode());
		}
		block.setIsRoofLedge(true);
	}
	
	/**
	 * Called when all four edges are free. A single round piece replaces the four separate ledges.
	 */
	private static void spawnRound(Block block, ObjectLayer target) {
		Decoration dec;
		if(block.material == Block.Material.BUILDING_1) {
			dec = Decoration.createWithLocation(19);
			dec.setPosition(dec.position.x, dec.position.y+((block.height-1)*26)-0);
			block.addChild(dec, 2);	
			block.decoHashes.add(dec.hashCode());
		}
		if(block.material == Block.Material.BUILDING_2) {
			dec = Decoration.createWithLocation(34);
			dec.setPosition(dec.position.x, dec.position.y+((block.height-1)*26)-(-6));
			block.addChild(dec, 2);	
			block.decoHashes.add(dec.hashCode());
		}
		block.setIsRoofLedge(true);
	}

	/**
	 * Draws line and glow pieces around background cell (x, y) wherever a neighbouring cell holds
	 * element id 3, which drawGuideLines writes. Pieces always come in pairs: a line sprite at z
	 * order 12 on the house's line node, and its glow twin (id plus 100) at z order 11 on
	 * lineGlow, so the line draws over the glow. Columns are 36 px and rows 26 px, shifted 18 px
	 * left. For x 4 and y 2, the left neighbour's piece lands at (90, 52).
	 */
	public static void addGuideLines(int x, int y, BackgroundLayer parent) {
		StreetDecoration dec, dec_glow;
		boolean leftFree = false; 
		boolean rightFree = false;
		boolean upFree = false; 
		boolean downFree = false;
		
		if(x > 0 && parent.getElementID(x-1, y) == 3) {
			leftFree = true;
			// The left neighbour's piece depends on that neighbour's own vertical neighbours. If
			// the cell above it (y+1) has an id below 3, a TOPLEFT corner is used. Otherwise, if
			// the cell below it does, a BOTTOMLEFT corner is used, and otherwise the 3-way piece.
			if (y < (parent.getElementArray()[0].length - 1) && parent.getElementID(x-1, y+1) < 3) {
				dec = StreetDecoration.createWithLocation(109);	//TOPLEFT
				dec_glow = StreetDecoration.createWithLocation(209);	//TOPLEFT
			} else if (y > 0 && parent.getElementID(x-1, y-1) < 3) {
				dec = StreetDecoration.createWithLocation(111);	//BOTTOMLEFT
				dec_glow = StreetDecoration.createWithLocation(211);	//BOTTOMLEFT
			}else {
				dec = StreetDecoration.createWithLocation(104);	//3 WAY
				dec_glow = StreetDecoration.createWithLocation(204);	//3 WAY
			}
			dec.setPosition(((x-1)*36)-18, y*26);
			dec_glow.setPosition(((x-1)*36)-18, y*26);
			// This branch reaches the house through the scene's background layer, while the other
			// branches call getHouse on parent.
			GameScene.getInstance().getBackgroundLayer().getHouse(x, y).line.addChild(dec, 12, 0);
			GameScene.getInstance().getBackgroundLayer().getHouse(x, y).lineGlow.addChild(dec_glow, 11, 0);
		}
		if(x < (parent.getElementArray().length - 1) && parent.getElementID(x+1, y) == 3) {
			rightFree = true;	
			// Mirror of the left case: the right neighbour becomes a TOPRIGHT or BOTTOMRIGHT
			// corner, or the 3-way piece, depending on which of its vertical neighbours has an id
			// below 3.
			if (y < (parent.getElementArray()[0].length - 1) && parent.getElementID(x+1, y+1) < 3) {
				dec = StreetDecoration.createWithLocation(108);	//TOPRIGHT
				dec_glow = StreetDecoration.createWithLocation(208);	//TOPRIGHT
			} else if (y > 0 && parent.getElementID(x+1, y-1) < 3) {
				dec = StreetDecoration.createWithLocation(110);	//BOTTOMETR	
				dec_glow = StreetDecoration.createWithLocation(210);	//BOTTOMETR	
			} else {
				dec = StreetDecoration.createWithLocation(104);	//3 WAY
				dec_glow = StreetDecoration.createWithLocation(204);	//3 WAY
			}
			dec.setPosition(((x+1)*36)-18, y*26);
			dec_glow.setPosition(((x+1)*36)-18, y*26);
			parent.getHouse(x, y).line.addChild(dec, 12, 0);
			parent.getHouse(x, y).lineGlow.addChild(dec_glow, 11, 0);
		}	
		// The straight up-down piece is added only when both diagonal cells in that row also hold
		// 3. upFree is set either way and feeds the corner checks below.
		if (y < (parent.getElementArray()[0].length - 1) && parent.getElementID(x, y+1) == 3) {
			upFree = true;
			dec = StreetDecoration.createWithLocation(106);	//UP DOWN
			dec_glow = StreetDecoration.createWithLocation(206);	//UP DOWN
			dec.setPosition((x*36)-18, ((y+1)*26));
			dec_glow.setPosition((x*36)-18, ((y+1)*26));
			if(x > 0 && parent.getElementID(x-1, y+1) == 3 && x < (parent.getElementArray().length - 1) && parent.getElementID(x+1, y+1) == 3) {
				parent.getHouse(x, y).line.addChild(dec, 12, 0);
				parent.getHouse(x, y).lineGlow.addChild(dec_glow, 11, 0);
			}
		}
		// Same rule as the up case, applied to the row below (y-1).
		if (y > 0 && parent.getElementID(x, y-1) == 3) {
			downFree = true;
			dec = StreetDecoration.createWithLocation(106);	//UP DOWN
			dec_glow = StreetDecoration.createWithLocation(206);	//UP DOWN
			dec.setPosition((x*36)-18, ((y-1)*26));
			dec_glow.setPosition((x*36)-18, ((y-1)*26));
			if(x > 0 && parent.getElementID(x-1, y-1) == 3 && x < (parent.getElementArray().length - 1) && parent.getElementID(x+1, y-1) == 3) {
				parent.getHouse(x, y).line.addChild(dec, 12, 0);
				parent.getHouse(x, y).lineGlow.addChild(dec_glow, 11, 0);
			}
		}
		// leftFree implies x > 0 and downFree implies y > 0, so this diagonal lookup stays inside
		// the array. The same holds for the three corner checks that follow.
		if (leftFree && downFree) {
			if(parent.getElementID(x-1, y-1) == 3) {
				dec = StreetDecoration.createWithLocation(110);	//BOTTOMETR	
				dec_glow = StreetDecoration.createWithLocation(210);	//BOTTOMETR	
				dec.setPosition(((x-1)*36)-18, ((y-1)*26));
				dec_glow.setPosition(((x-1)*36)-18, ((y-1)*26));
				parent.getHouse(x, y).line.addChild(dec, 12, 0);
				parent.getHouse(x, y).lineGlow.addChild(dec_glow, 11, 0);
			}
		}
		if (leftFree && upFree) {
			if(parent.getElementID(x-1, y+1) == 3) {
				dec = StreetDecoration.createWithLocation(108);	//TOPRIGHT
				dec_glow = StreetDecoration.createWithLocation(208);	//TOPRIGHT
				dec.setPosition(((x-1)*36)-18, ((y+1)*26));
				dec_glow.setPosition(((x-1)*36)-18, ((y+1)*26));
				parent.getHouse(x, y).line.addChild(dec, 12, 0);
				parent.getHouse(x, y).lineGlow.addChild(dec_glow, 11, 0);
			}
		}
		if (rightFree && downFree) {
			if(parent.getElementID(x+1, y-1) == 3) {
				dec = StreetDecoration.createWithLocation(111);	//BOTTOMLEFT
				dec_glow = StreetDecoration.createWithLocation(211);	//BOTTOMLEFT
				dec.setPosition(((x+1)*36)-18, ((y-1)*26));
				dec_glow.setPosition(((x+1)*36)-18, ((y-1)*26));
				parent.getHouse(x, y).line.addChild(dec, 12, 0);
				parent.getHouse(x, y).lineGlow.addChild(dec_glow, 11, 0);
			}
		}
		if (rightFree && upFree) {
			if(parent.getElementID(x+1, y+1) == 3) {
				dec = StreetDecoration.createWithLocation(109);	//TOPLEFT
				dec_glow = StreetDecoration.createWithLocation(209);	//TOPLEFT
				dec.setPosition(((x+1)*36)-18, ((y+1)*26));
				dec_glow.setPosition(((x+1)*36)-18, ((y+1)*26));
				parent.getHouse(x, y).line.addChild(dec, 12, 0);
				parent.getHouse(x, y).lineGlow.addChild(dec_glow, 11, 0);
			}
		}
	}
	
	/**
	 * Adds a grass border piece on background cell (x, y) for the neighbours whose element id is
	 * below 1. Those neighbours build a bit mask from the *_FREE constants, and the mask picks the
	 * sprite. Example: left (8) and down (4) give 12, DOWNLEFT_FREE, which draws sprite 4. A mask
	 * of 0, or one with three or four bits set, matches no case and draws nothing.
	 */
	public static void addGrassBorder(int x, int y, BackgroundLayer parent) {
		StreetDecoration dec = null;
		int free = 0;
		
		// A neighbour outside the grid never sets its bit, so cells on the grid edge are treated
		// as having no open ground there.
		if(x > 0 && parent.getElementID(x-1, y) < 1) {
			free |= LEFT_FREE;
		}
		if(x < parent.getElementArray().length - 1 && parent.getElementID(x+1, y) < 1) {
			free |= RIGHT_FREE;
		}
		if(y < parent.getElementArray()[0].length - 1 && parent.getElementID(x, y+1) < 1) {
			free |= UP_FREE;
		}
		if(y > 0 && parent.getElementID(x, y-1) < 1) {
			free |= DOWN_FREE;
		}
			
		switch (free) {
		case UP_FREE:
			dec = StreetDecoration.createWithLocation(2);
			break;
		case RIGHT_FREE:
			dec = StreetDecoration.createWithLocation(8);
			break;
		case UPRIGHT_FREE:
			dec = StreetDecoration.createWithLocation(3);
			break;
		case DOWN_FREE:
			dec = StreetDecoration.createWithLocation(5);
			break;
		case UPDOWN_FREE:
			dec = StreetDecoration.createWithLocation(2);
			StreetDecoration dec_temp = StreetDecoration.createWithLocation(5);
			// Opposite edges need two sprites, so a second piece is added at the same spot as the
			// main one.
			dec_temp.setPosition(parent.backgroundElements.get(Integer.valueOf((x*1000)+y)).position.x-30, parent.backgroundElements.get(Integer.valueOf((x*1000)+y)).position.y-10);
			parent.decoration_street.addChild(dec_temp, 12, 0);
			break;
		case DOWNRIGHT_FREE:
			dec = StreetDecoration.createWithLocation(6);
			break;
		case LEFT_FREE:
			dec = StreetDecoration.createWithLocation(7);
			break;
		case UPLEFT_FREE:
			dec = StreetDecoration.createWithLocation(1);
			break;
		case LEFTRIGHT_FREE:
			dec = StreetDecoration.createWithLocation(7);
			StreetDecoration dec_temp2 = StreetDecoration.createWithLocation(8);
			dec_temp2.setPosition(parent.backgroundElements.get(Integer.valueOf((x*1000)+y)).position.x-30, parent.backgroundElements.get(Integer.valueOf((x*1000)+y)).position.y-10);
			parent.decoration_street.addChild(dec_temp2, 12, 0);
			break;
		case DOWNLEFT_FREE:
			dec = StreetDecoration.createWithLocation(4);
			break;
		}
		
		if (dec != null) {
			// backgroundElements is keyed by x*1000 + y, so cell (3, 7) is key 3007. The key stays
			// unique only while y is below 1000, and the cell must have an entry. The piece sits
			// 30 px left of that element and 10 px below it, at z order 12.
			dec.setPosition(parent.backgroundElements.get(Integer.valueOf((x*1000)+y)).position.x-30, parent.backgroundElements.get(Integer.valueOf((x*1000)+y)).position.y-10);
			parent.decoration_street.addChild(dec, 12, 0);
		}
	}

	/**
	 * Uses the same mask scheme as addGrassBorder, but a neighbour counts only when its element id
	 * is exactly 1, and type keeps the id of the last matching neighbour. usedGrass switches the
	 * single up piece, the single down piece and the up-down pair to an alternate set (49 and 50
	 * instead of 42 and 45). Sand pieces are added at z order 11 (z_Order 1 plus 10), one step
	 * below the grass border's 12.
	 */
	public static void addSandBorder(int x, int y, BackgroundLayer parent, boolean usedGrass) {
		StreetDecoration dec = null;
		StreetDecoration dec_temp;
		StreetDecoration dec_temp2;
		int free = 0;
		int type = 0;
		int z_Order = 1;
		
		// The neighbours are tested in the order left, right, up, down, and each match overwrites
		// type.
		if(x > 0 && parent.getElementID(x-1, y) == 1) {
			free |= LEFT_FREE;
			type = parent.getElementID(x-1, y);
		}
			
		if(x < parent.getElementArray().length - 1 && parent.getElementID(x+1, y) == 1) {
			free |= RIGHT_FREE;
			type = parent.getElementID(x+1, y);
		}
			
		if(y < parent.getElementArray()[0].length - 1 && parent.getElementID(x, y+1) == 1) {
			free |= UP_FREE;
			type = parent.getElementID(x, y+1);
		}
			
		if(y > 0 && parent.getElementID(x, y-1) == 1) {
			free |= DOWN_FREE;
			type = parent.getElementID(x, y-1);
		}
		
		switch (free) {
		case UP_FREE:
			// For a single up edge, usedGrass picks sprite 49 instead of 42.
			if(type == 1) {
				if (!usedGrass) {
					dec = StreetDecoration.createWithLocation(42);
				} else {
					dec = StreetDecoration.createWithLocation(49);
				}
			}else {
				dec = StreetDecoration.createWithLocation(2);
				z_Order = 2;
			}
			break;
		case RIGHT_FREE:
			if(type == 1) {
				dec = StreetDecoration.createWithLocation(48);
			}else {
				dec = StreetDecoration.createWithLocation(8);
				z_Order = 2;
			}
			break;
		case UPRIGHT_FREE:
			if(type == 1) {
				dec = StreetDecoration.createWithLocation(43);
			}else {
				dec = StreetDecoration.createWithLocation(3);
				z_Order = 2;
			}
			break;
		case DOWN_FREE:
			if(type == 1) {
				if (!usedGrass) {
					dec = StreetDecoration.createWithLocation(45);
				} else {
					dec = StreetDecoration.createWithLocation(50);
				}
			}else {
				dec = StreetDecoration.createWithLocation(5);
				z_Order = 2;
			}
			break;
		// An up-down pair needs two pieces. The second one gets the same position and z order as
		// the main one.
		case UPDOWN_FREE:
			if(type == 1) {
				if (!usedGrass) {
					dec = StreetDecoration.createWithLocation(42);
					dec_temp = StreetDecoration.createWithLocation(45);
				} else {
					dec = StreetDecoration.createWithLocation(49);
					dec_temp = StreetDecoration.createWithLocation(50);
				}
			}else {
				dec = StreetDecoration.createWithLocation(2);
				dec_temp = StreetDecoration.createWithLocation(5);
				z_Order = 2;
			}
			// dec_temp is given a value on every path into this case, so it can be positioned
			// here.
			dec_temp.setPosition(parent.backgroundElements.get(Integer.valueOf((x*1000)+y)).position.x-30, parent.backgroundElements.get(Integer.valueOf((x*1000)+y)).position.y-10);
			parent.decoration_street.addChild(dec_temp, z_Order + 10, 0);
			break;
		case DOWNRIGHT_FREE:
			if(type == 1) {
				dec = StreetDecoration.createWithLocation(46);
			}else {
				dec = StreetDecoration.createWithLocation(6);
				z_Order = 2;
			}
			break;
		case LEFT_FREE:
			if(type == 1) {
				dec = StreetDecoration.createWithLocation(47);
			}else {
				dec = StreetDecoration.createWithLocation(7);
				z_Order = 2;
			}
			break;
		case UPLEFT_FREE:
			if(type == 1) {
				dec = StreetDecoration.createWithLocation(41);
			}else {
				dec = StreetDecoration.createWithLocation(1);
				z_Order = 2;
			}
			break;
		case LEFTRIGHT_FREE:
			if(type == 1) {
				dec = StreetDecoration.createWithLocation(47);
				dec_temp2 = StreetDecoration.createWithLocation(48);
			}else {
				dec = StreetDecoration.createWithLocation(7);
				dec_temp2 = StreetDecoration.createWithLocation(8);
				z_Order = 2;
			}
			// Adds the second half of a left-right pair at the cell's position with the current z
			// order.
			dec_temp2.setPosition(parent.backgroundElements.get(Integer.valueOf((x*1000)+y)).position.x-30, parent.backgroundElements.get(Integer.valueOf((x*1000)+y)).position.y-10);
			parent.decoration_street.addChild(dec_temp2, z_Order + 10, 0);
			break;
		case DOWNLEFT_FREE:
			if(type == 1) {
				dec = StreetDecoration.createWithLocation(44);
			}else {
				dec = StreetDecoration.createWithLocation(4);
				z_Order = 2;
			}
			break;
		}
				
		// dec stays null when no case matched, for example when the mask is 0 or has three or four
		// bits set.
		if (dec != null) {
			dec.setPosition(parent.backgroundElements.get(Integer.valueOf((x*1000)+y)).position.x-30, parent.backgroundElements.get(Integer.valueOf((x*1000)+y)).position.y-10);
			parent.decoration_street.addChild(dec, z_Order + 10, 0);
		}
	}
	
	/**
	 * Scatters random ground tiles over the whole level, not just the border range. It makes tries
	 * + 1 attempts, between 41 and 60, because the loop breaks only once tries drops below 0. Each
	 * attempt picks a random cell and skips it if it holds blocks or fails
	 * checkSurroundingBlocksAreFree with argument 0. No record of used cells is kept, so the same
	 * cell can be picked twice and receive two tiles.
	 */
	public static void addDecorationSprites(ObjectLayer target) {
		// rand and Tb.rand refer to the same generator, so the draws below all come from one
		// sequence.
		Random rand = Tb.rand;
		
		// nextInt(20) + 40 yields a value from 40 to 59.
		int tries = Tb.rand.nextInt(20) + 40;
		int borderPick = 0;
		while(true) {
			int x = Tb.rand.nextInt(ObjectLayer.levelsizeX);
			int y = Tb.rand.nextInt(ObjectLayer.levelsizeY);		
			
			if (target.blockStackMap[x][y].getBlocks().size() == 0 && target.checkSurroundingBlocksAreFree(x, y, 0)) {
				String fileName = "";
				
				//IF OBJECTLAYER BORDER IS HIT
				if((x >= ObjectLayer.borderLeft && x <= ObjectLayer.borderRight) || (y >= ObjectLayer.borderDown && y <= ObjectLayer.borderUp) || (x > (ObjectLayer.levelsizeX/2)-3 && x < (ObjectLayer.levelsizeX/2)+1) || (y > (ObjectLayer.levelsizeY/2)-2 && y < (ObjectLayer.levelsizeY/2)+1)) {
					// The if above matches cells whose x lies within the border columns or whose y
					// lies within the border rows (both ends inclusive here). It also matches
					// cells in a centre band: for levelsizeX 20 that is x from 8 to 10, and for
					// levelsizeY 20 it is y 9 or 10. Such cells get one of 15 tiles, each equally
					// likely.
					switch (rand.nextInt(15)) {
					case 0:
						fileName = "tiles_arena_1.png";
						break;
					case 1:
						fileName = "tiles_arena_2.png";
						break;
					case 2:
						fileName = "tiles_arena_3.png";
						break;
					case 3:
						fileName = "tiles_arena_4.png";
						break;					
					case 4:
						fileName = "tiles_arena_5.png";
						break;
					case 5:
						fileName = "tiles_arena_6.png";
						break;
					case 6:
						fileName = "tiles_arena_7.png";
						break;
					case 7:
						fileName = "tiles_arena_8.png";
						break;					
					case 8:
						fileName = "tiles_arena_9.png";
						break;
					case 9:
						fileName = "tiles_gras_1.png";
						break;
					case 10:
						fileName = "tiles_gras_2.png";
						break;
					case 11:
						fileName = "tiles_gras_3.png";
						break;					
					case 12:
						fileName = "tiles_stones_1.png";
						break;
					case 13:
						fileName = "tiles_stones_2.png";
						break;
					case 14:
						fileName = "tiles_stones_3.png";
						break;
					default:
						break;
					}
					// Marks the tile for the decoration node instead of the base layer.
					borderPick = 10;
				} else {
					// For all other cells, half the attempts pick one of 13 tiles. The other half
					// place the sand tile only if the surroundings check with argument 2 also
					// passes; otherwise that attempt adds nothing.
					if (Tb.rand.nextFloat() < 0.5f) {
						switch (rand.nextInt(13)) {
						case 0:
							fileName = "tiles_flowers_1.png";
							break;
						case 1:
							fileName = "tiles_flowers_2.png";
							break;
						case 2:
							fileName = "tiles_flowers_3.png";
							break;
						case 3:
							fileName = "tiles_gras_1.png";
							break;
						case 4:
							fileName = "tiles_gras_2.png";
							break;
						case 5:
							fileName = "tiles_gras_3.png";
							break;
						case 6:
							fileName = "tiles_sand_1.png";
							break;
						case 7:
							fileName = "tiles_stones_1.png";
							break;
						case 8:
							fileName = "tiles_stones_2.png";
							break;
						case 9:
							fileName = "tiles_stones_3.png";
							break;
						case 10:
							fileName = "tiles_dirt_1.png";
							break;
						case 11:
							fileName = "tiles_dirt_2.png";
							break;
						case 12:
							fileName = "tiles_dirt_3.png";
							break;
						default:
							break;
						}	
						
					} else {
						if (target.blockStackMap[x][y].getBlocks().size() == 0 && target.checkSurroundingBlocksAreFree(x, y, 2)) {
							fileName = "tiles_sand_2.png";
						}
					}
				}
				// An empty name means no tile was chosen on this attempt.
				if (!fileName.equals("")) {
					CCSprite deco;
					deco = CCSprite.spriteWithSpriteFrameName(fileName);
					// The pixel position uses the same 36 by 26 cell size as the other methods,
					// without the extra offsets they add.
					deco.setPosition(x*36, y*26);
					// borderPick is non-zero only for the border and centre picks and is reset on
					// every attempt, so all other tiles go to the base layer.
					if(borderPick != 0) {
						GameScene.getInstance().getBackgroundLayer().decoration.addChild(deco, 1, 0);
					}
					else {
						GameScene.getInstance().getBackgroundLayer().layer.addChild(deco, 1, 0);
					}
				}
			}
			// The counter drops on every attempt, whether or not a tile was placed, so the number
			// of tiles placed varies from run to run.
			tries--;
			borderPick = 0;

			if (tries < 0) {
				break;
			}
		}
	}
}
