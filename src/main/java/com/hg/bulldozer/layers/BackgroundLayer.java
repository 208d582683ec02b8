/*
 * Keeps a grid of ground types (grass, sand, mud, street) for one level, carves a street through
 * it and turns the grid into tile and edge sprites. Construction runs init, which fills the grid
 * with sand inside the ObjectLayer borders and grass outside and creates the tile batch node.
 * streetBuilder then picks random end points on opposite borders, lets pathfinder paint a STREET
 * route and asks ObjectLayer to prepare houses. Once scheduled, streetBuilderPart2 waits frame by
 * frame until the houses are ready, marks MUD under building blocks and calls compileMap to create
 * a tile sprite for each cell. Each frame, update hides tile rows outside the view and advances
 * blinking houses, and cleanup empties the shared grid, sprite map and house lists.
 */
package com.hg.bulldozer.layers;

import android.os.Message;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteBatchNode;
import com.hg.bulldozer.Game;
import com.hg.bulldozer.eventmanager.GameEventDispatcher;
import com.hg.bulldozer.eventmanager.GameEventReceiver;
import com.hg.bulldozer.objects.DecoBuilder;
import com.hg.bulldozer.objects.House;
import com.hg.bulldozer.scenes.GameScene;
import com.hg.bulldozer.utils.Tb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class BackgroundLayer extends CCLayer implements GameEventReceiver {
	
	private int levelsizeX;
	private int levelsizeY;
	
	/**
	 * Ground type of each cell, indexed [x][y] and sized in initElements, holding GRASS, SAND, MUD
	 * or STREET.
	 */
	private int[][] elements;
	/**
	 * Parent of every tile sprite kept in backgroundElements; it is created in initElements and
	 * shifted up 13 points in init.
	 */
	public CCSpriteBatchNode layer;
	/**
	 * Receives the mud edge and corner sprites added by addStreetBorder and addCornerstones.
	 */
	public CCSpriteBatchNode decoration_street;
	public CCSpriteBatchNode decoration;
	
	public ArrayList<House> houses;
	/**
	 * Houses whose blinking is advanced every frame; updateBlinkingHouses drops each one once its
	 * isDeletable flag is set.
	 */
	public ArrayList<House> housesUpdate;
	
	public GameScene parent;
	/**
	 * Cells of the main road in search order, taken as the same list pathfinder built.
	 */
	public ArrayList<CGGeometry.CGPoint> mainStreet;
	private static int instances = 0;

	
	public static int numberOfExistingInstances = 0;
	public static int runner = 0;
	
    public boolean hasEnded = false;
	
	public boolean hasFinishedLoading = false;
	
	public boolean hasLoadedBackground = false;
	
	/** Background tiles, keyed by x * 1000 + y. */
	public HashMap<Integer, CCSprite> backgroundElements = new HashMap<Integer, CCSprite>();
	
	/** Bounds and end points of the main street. */
	int x_max = 0;
    int y_max = 0;
    float x_start = 0;
    float y_start = 0;
    float x_end = 0;
    float y_end = 0;
    
    /**
     * Stored in elements; getMudBorder and addCornerstones detect a street neighbour by a value
     * above 2, which holds only while STREET is the largest of these.
     */
    public static final int GRASS = 0;
    public static final int SAND = 1;
    public static final int MUD = 2;
    public static final int STREET = 3;
    
    /**
     * Z orders inside layer, so mud and street tiles draw above grass and sand.
     */
    public static final int Z_TILES = 0;
    public static final int Z_ELEMENTS = 10;

	/**
	 * parent is set before init because the street and mud builders read the block map through it.
	 */
	private BackgroundLayer(int level, GameScene parentScene){	
		parent = parentScene;
		init(level);
		instances++;
		// The class lock guards the shared counter, since finalize runs on the JVM's finalizer
		// thread.
		synchronized (BackgroundLayer.class) { numberOfExistingInstances++; }
	}
	
	@Override
	protected void finalize() throws Throwable {
		synchronized (BackgroundLayer.class) { numberOfExistingInstances--; }
		super.finalize();
	}
	
	@Override
	public void cleanup() {
		parent = null;
		houses.clear();
		housesUpdate.clear();
		clearBackGroundMap();
        this.removeAllChildrenWithCleanup(true);
        GameEventDispatcher.sharedDispatcher().unregisterEventReceiver(this);
        this.stopAllActions();
        this.unscheduleAllSelectors();
        instances--;
	}
	
	public static BackgroundLayer createBackgroundLayer(int level, GameScene parentScene){
		return new BackgroundLayer(level, parentScene);
	}
	
	public void createStartPosition(CGGeometry.CGPoint bulldozerPosition) {
		CCSprite bulldozerStartPosition = CCSprite.spriteWithSpriteFrameName("tiles_startpoint.png");
		addChild(bulldozerStartPosition, Integer.MAX_VALUE);
		// The integer division happens before the multiply, so an odd size rounds down: levelsizeX
		// 21 gives 21 / 2 * 36 = 360. The sizes come from Game.currentEnemy, not from this layer's
		// fields.
		bulldozerStartPosition.setPosition(Game.currentEnemy.levelsizeX / 2 * 36, Game.currentEnemy.levelsizeY / 2 * 26 - 10);
	}
	
	public void init(int level){
		// The scene's object layer and its dozer must already exist, because their tread mark
		// sprites are attached here at z 12, above every ground node.
		super.init();
        
        for (int i = 0; i < GameScene.getInstance().getObjectLayer().getMyDozer().getTreadmarks().length; i++) {
        	this.addChild(GameScene.getInstance().getObjectLayer().getMyDozer().getTreadmarks()[i], 12 );	
		}		
		
		// Read from ObjectLayer's static fields, so those must hold this level's size before
		// construction.
		levelsizeX = ObjectLayer.levelsizeX;
		levelsizeY = ObjectLayer.levelsizeY;
		// initElements creates layer, so it has to run before layer is positioned and added below.
		initElements(levelsizeX, levelsizeY);

		layer.setPosition(0, 13);
		decoration_street = CCSpriteBatchNode.batchNodeWithFile("tiles parts.png");
		decoration = CCSpriteBatchNode.batchNodeWithFile("tiles_ground.png");
		houses = new ArrayList<House>();
		housesUpdate = new ArrayList<House>();
		addChild(layer, 1);
		addChild(decoration_street, 3);
		addChild(decoration, 4);
		hasFinishedLoading = true;
	}

	/**
	 * Checks every house and returns the last one whose inRect accepts the cell, or null when none
	 * does.
	 */
	public House getHouse(int x, int y) {
		House tempHouse = null;
		for (int i = 0; i < houses.size(); i++) {
			if (houses.get(i).inRect(x, y)) {
				tempHouse = houses.get(i);
			}
		}
		return tempHouse;
	}

	public void createDozerStartPos(int x, int y) {
		// Paints a 5 by 5 square from x-2 to x+2 and y-2 to y+2 without bounds checks, so the
		// centre must be at least 2 cells from each grid edge.
		for (int i = x - 2; i < x + 3; i++) {
			for (int j = y - 2; j < y + 3; j++) {
				setElement(i, j, STREET);
			}
		}
	}

	private void buildingGroundBuilder() {
		// Left and lower borders are inclusive, right and upper ones exclusive. A cell becomes MUD
		// when its first block's type is none of 9000, 9001, 200, -1 or 100 to 111. Cells without
		// blocks keep their type.
		for (int x = ObjectLayer.borderLeft; x < ObjectLayer.borderRight; x++) {
			for (int y = ObjectLayer.borderDown; y < ObjectLayer.borderUp; y++) {
				if (parent.getObjectLayer().blockStackMap[x][y].getBlocks().size() > 0) {
					//skip the special zones 9000 and 9001
					if ( (parent.getObjectLayer().blockStackMap[x][y].getBlocks().get(0).type == 9000) ||
						 (parent.getObjectLayer().blockStackMap[x][y].getBlocks().get(0).type == 9001)
					   ) continue;
					// mud ground under building blocks
					if ((parent.getObjectLayer().blockStackMap[x][y].getBlocks().get(0).type != 200)
							&& !(parent.getObjectLayer().blockStackMap[x][y].getBlocks().get(0).type >= 100 && parent.getObjectLayer().blockStackMap[x][y].getBlocks().get(0).type <= 111)
							&& (parent.getObjectLayer().blockStackMap[x][y].getBlocks().get(0).type != -1)) {
						setElement(x, y, MUD);
					}
				}
			}
		}
	}

	/**
	 * Checks the area a road of the given width would need, with any cell outside the grid
	 * counting as blocked. An odd size checks a square of side 2*size-1 centred on the cell, so
	 * size 1 checks only (x, y). An even size checks x-size to x+size-1 and y-size+1 to y+size, so
	 * size 2 covers a 4 by 4 block.
	 */
	private boolean isFree(int x, int y, int size) {		
		boolean value = true;
		if (size % 2 == 1) {
			for (int i = -size + 1; i < size; i++) {
				for (int j = -size + 1; j < size; j++) {
					// The bounds tests come first so the short-circuit || never indexes the block
					// map outside the grid.
					if ((x + i < 0) || (x + i >= levelsizeX) || (y + j < 0) || (y + j >= levelsizeY) || !isFree(x + i, y + j))
						value = false;
				}
			}
		} else {
			for (int i = -size; i < size; i++) {
				for (int j = -size + 1; j <= size; j++) {
					if ((x + i < 0) || (x + i >= levelsizeX) || (y + j < 0) || (y + j >= levelsizeY) || !isFree(x + i, y + j))
						value = false;
				}
			}
		}
		return value;
	}

	private boolean isFree(int x, int y) {
		// Only the first block of the stack decides: the cell is free when the stack is empty or
		// that block's type is 9000, 9001 or in 100 to 111.
		return ((parent.getObjectLayer().blockStackMap[x][y].getBlocks().size() == 0 || parent.getObjectLayer().blockStackMap[x][y].getBlocks().get(0).type == 9000 || parent.getObjectLayer().blockStackMap[x][y].getBlocks().get(0).type == 9001 || (parent.getObjectLayer().blockStackMap[x][y].getBlocks().get(0).type >= 100 && parent.getObjectLayer().blockStackMap[x][y].getBlocks().get(0).type <= 111)));
	}
	
	/**
	 * Greedy depth-first search over the four neighbours, with backtracking. The stack closedKnots
	 * holds the current route, and each round pushes the unvisited neighbour of the top cell with
	 * the lowest estimate. A top cell with no unvisited neighbour is popped, and visited cells are
	 * never reopened. Returns false when the stack empties; otherwise it paints the route as
	 * STREET and returns true.
	 */
	private boolean pathfinder(float x_start, float y_start, float x_end, float y_end, int x_max, int y_max, int size, boolean isMainRoad) {
		int movement_cost, estimated_cost, i, j;
		float path_rating, act_path_rating;
		CGGeometry.CGPoint startPoint = new CGGeometry.CGPoint();
		CGGeometry.CGPoint endPoint = new CGGeometry.CGPoint();
		CGGeometry.CGPoint actPoint = new CGGeometry.CGPoint();
		CGGeometry.CGPoint newPoint = new CGGeometry.CGPoint();
		CGGeometry.CGPoint todoPoint = new CGGeometry.CGPoint();
		ArrayList<CGGeometry.CGPoint> openKnots = new ArrayList<CGGeometry.CGPoint>();
		ArrayList<CGGeometry.CGPoint> closedKnots = new ArrayList<CGGeometry.CGPoint>();

		// Blocked cells start closed. isFree indexes the block map here, so x_max and y_max must
		// not exceed the level size.
		boolean[][] closedLookup = new boolean[x_max][y_max];
		boolean isVertical = false;

		// Both end cells become street even when the search starts and ends on the cells beside
		// them.
		setElement((int)x_start, (int)y_start, STREET);
		setElement((int)x_end, (int)y_end, STREET);
		
		for (i = 0; i < closedLookup.length; i++) {
			for (j = 0; j < closedLookup[i].length; j++) {
				closedLookup[i][j] = (!isFree(i, j, size));
			}
		}

		//Start or end on the left or right border: search from the tiles next to them
		if(x_start<= 0 || x_start >= x_max-1){
			// Example with x_max 20: start 19 and end 1 searches from column 18 to 2 and also
			// paints column 0, so the road touches both borders. Start 0 and end 19 searches from
			// 1 to 18.
			startPoint.y = y_start;
			endPoint.y = y_end;
			if(x_start <= 0){
				startPoint.x = x_start + 1;
				endPoint.x = x_end - 1;
			}else{
				startPoint.x = x_start-1;
				endPoint.x = x_end + 1;
				setElement((int)x_end-1,(int)y_end, STREET);
			}
		}else{
			//Start or end on the lower or upper border: search from the tiles next to them
			if(y_start <= 0 || y_start >= y_max-2){
				// Example with y_max 30: start row 29 and end row 0 searches from row 27 to 1 and
				// also paints (x_start, 28). Start 0 and end 29 searches from 1 to 27 and paints
				// (x_end, 28). In both cases the cell left of each end cell becomes street as
				// well.
				isVertical = true;
				startPoint.x = x_start;
				endPoint.x = x_end;
				setElement((int)x_start-1,(int)y_start, STREET);
				setElement((int)x_end-1, (int)y_end, STREET);
				if(y_start <= 0){
					startPoint.y = y_start + 1;
					endPoint.y = y_end - 2;
					setElement((int)x_end,(int)y_end-1, STREET);
				}else{
					startPoint.y = y_start - 2;
					endPoint.y = y_end + 1;
					setElement((int)x_start,(int)y_start - 1, STREET);
				}
			}else{		

				startPoint.x = x_start;
				startPoint.y = y_start;
				endPoint.x = x_end;
				endPoint.y = y_end;
				// Away from the borders, the estimate halves y distances when the x distance is
				// the larger one.
				if (Math.abs(y_start - y_end) < Math.abs(x_start - x_end))
					isVertical = true;
			}
		} 
		
		actPoint = startPoint;
		// The start cell is closed and pushed even if isFree rejected it.
		closedLookup[(int) (actPoint.x)][(int) (actPoint.y)] = true;
		closedKnots.add(actPoint);
		while (closedKnots.size() != 0) {
			// The top of the stack is the current cell, so after a pop the search resumes from the
			// previous route cell.
			actPoint = closedKnots.get(closedKnots.size()-1);
			//predict free moves
			for(i=-1;i<=1;i++){
				for (j=-1;j<=1;j++){
					//no diagonal moves
					if(Math.abs(i)+Math.abs(j)!=1) continue;
					//no moves beyond the level border
					if(actPoint.x+i < 0 || actPoint.x+i > x_max-1) continue;
					if(actPoint.y+j < 0 || actPoint.y+j > y_max-1) continue;
					if (!closedLookup[(int) (actPoint.x+i)][(int) (actPoint.y+j)]) {
						newPoint = new CGGeometry.CGPoint();
						newPoint.x = actPoint.x+i;
						newPoint.y = actPoint.y+j;
						openKnots.add(newPoint);
					}
				}
			}
			if (openKnots.size() == 0) {
				// Befinde uns in einer Sackgasse, gehe einen Schritt zurück
				closedKnots.remove(closedKnots.size() - 1);
			} else {
				// Bewerte openKnots -> nehme bestes Ergebnis, füge es zu
				// closedKnots hinzu
				path_rating = Float.MAX_VALUE;
				for (CGGeometry.CGPoint point : openKnots) {
					// movement_cost is the same for every candidate in a round, so only
					// estimated_cost decides which neighbour is taken.
					movement_cost = closedKnots.size();
					int x_boost, y_boost;
					if(isVertical){
						x_boost = 1;
					}else{
						x_boost = 2;
					}
					
					if(isVertical){
						y_boost = 2;
					}else{
						y_boost = 1;
					}
					
					// The integer cast and division halve one axis. With isVertical, a candidate 3
					// columns and 7 rows from the end scores 3/1 + 7/2 = 3 + 3 = 6. A step in x
					// lowers the score by 1, while a step in y lowers it only every second time.
					estimated_cost = Math.abs(((int) (point.x-endPoint.x)/x_boost)) + Math.abs(((int) (point.y-endPoint.y)/y_boost));
					act_path_rating = movement_cost + estimated_cost;
					// With <=, ties go to the later candidate in the order left, down, up, right,
					// so right wins any tie.
					if (act_path_rating <= path_rating) {
						path_rating = act_path_rating;
						todoPoint = point;
					}
				}
				closedKnots.add(todoPoint);
				closedLookup[(int) todoPoint.x][(int) todoPoint.y] = true;
				// Candidates not taken stay unvisited and can be picked later from another cell.
				openKnots.clear();
			}
			if ((closedKnots.size() <= 0)
					|| ((actPoint.x == endPoint.x) && (actPoint.y == endPoint.y))) {
				break;
			}
		}
		if (closedKnots.size() == 0)
			return false;
		else {
			// zeichne Weg:
			for (i = 0; i < closedKnots.size(); i++) {
				// Dead ends have been popped, so the stack holds only the route from start to end.
				setElement((int) closedKnots.get(i).x, (int) closedKnots.get(i).y, STREET);
				// Wider roads copy each cell up to size-1 cells upward, leftward and diagonally
				// up-left, skipping cells past the top or left edge. Size 1 adds nothing.
				for (j = 1; j < size; j++) {
					if (closedKnots.get(i).y + j < elements[0].length) { // oben
						setElement((int) closedKnots.get(i).x, (int) closedKnots.get(i).y + j, STREET);
					}
					if(closedKnots.get(i).x - j >= 0){
						setElement((int) closedKnots.get(i).x - j, (int) closedKnots.get(i).y, STREET);
					}
					if(closedKnots.get(i).x - j >=0 && closedKnots.get(i).y + j < elements[0].length){
						setElement((int) closedKnots.get(i).x - j, (int) closedKnots.get(i).y + j, STREET);
					}
				}
			}
			if (isMainRoad) {
				mainStreet = closedKnots;
			}
			return true;
		}

	}
	
	public void streetBuilder(){

		// Uses the shared Tb.rand, so the chosen road depends on that generator's state when
		// called.
		Random rand = Tb.rand;
		x_max = levelsizeX;
		y_max = levelsizeY;
		x_start = 0;
		y_start = 0;
		x_end = 0;
		y_end = 0;
		
		if (rand.nextFloat() > 0.5) { /* start and end on the lower and upper border */
			// nextInt(x_max - 3) + 2 yields columns 2 to x_max-2, which keeps pathfinder out of
			// its left/right branch. x_max must exceed 3.
			x_start = rand.nextInt(x_max - 3) + 2;
			x_end = rand.nextInt(x_max - 3) + 2;
			if (rand.nextFloat() > 0.5) {
				y_start = y_max -1 ;
				y_end = 0;
			} else {
				y_end = y_max -1 ;
				y_start = 0;
			}
		} else { /* start and end on the left and right border */
			// Rows fall in 2 to y_max-4, and y_max must exceed 5.
			y_start = rand.nextInt(y_max - 5) + 2;
			y_end = rand.nextInt(y_max - 5) + 2;
			if (rand.nextFloat() > 0.5) {
				x_start = x_max -1;
				// The left end is column 1, so pathfinder searches to column 2 and paints column 0
				// itself.
				x_end = 1;
			} else {
				x_end = x_max -1;
				x_start = 0;
			}
		}
		
		pathfinder(x_start, y_start, x_end, y_end, x_max, y_max, 1, true);
		
		
		GameScene.getInstance().getObjectLayer().prepareHouseCreation();
		
	}

	/**
	 * Schedules {@link #streetBuilderPart2(float)}, which waits until the houses are ready.
	 */
	public void scheduleStreetBuilderPt2(){

		// cocos2d calls the named method every frame until it unschedules itself.
		schedule("streetBuilderPart2");
		
	}
	
	public void streetBuilderPart2(float dt){
		// Nothing happens until ObjectLayer reports the houses ready; then the work runs once. Mud
		// is marked before compileMap so those cells get mud tiles and edges.
		if(ObjectLayer.getIsHouseReady()){
			/* categorize elements */
			buildingGroundBuilder();
			/* generate Map */
		    compileMap();
		    unschedule("streetBuilderPart2");
		}
	}
	
	/**
	 * Shows only the tile rows inside the visible area.
	 */
	public void updateVisibility(float dt){

		// Row y sits at y*26 in layer, so rows from |position.y|/26 - 1 to (|position.y| +
		// Tb.h)/26 stay shown. Example: position.y -520 and Tb.h 480 keep rows 19 to 38.
		float y_upper = Math.abs(position.y)+Tb.h;
		float y_lower = 0 + Math.abs(position.y);
		int amountElements = elements[0].length;
		
		for(int y = 0; y < amountElements; y++){
			
			if((y < y_lower/26-1) || (y > y_upper/26)){
				// The tile under key y (column 0) stands for its row, and the row is switched only
				// when that tile's state differs. The loop expects a sprite under every x*1000+y
				// key of the row, as compileMap adds one per cell; before compileMap the key is
				// absent and the row is skipped.
				if(backgroundElements.get(y)!=null && backgroundElements.get(y).visible()){
					for(int x = 0; x < elements.length; x++){
						backgroundElements.get(x * 1000+y).setVisible(false);
					}
				}
			}else{
				if(backgroundElements.get(y)!=null && !backgroundElements.get(y).visible()){
					for(int x = 0; x < elements.length; x++){
						backgroundElements.get(x * 1000+y).setVisible(true);
					}
				}
			}
		}

	}
	
	@Override
	public void update(float dt)
    {
        super.update(dt);
        
        updateVisibility(dt);
        updateBlinkingHouses(dt);
    }
	
	public void updateBlinkingHouses(float dt){
		// Runs backwards so removing an entry does not skip the next one.
		for(int i = housesUpdate.size()-1; i >= 0 ; i--){
			housesUpdate.get(i).updateBlinking(dt);
			if(housesUpdate.get(i).isDeletable){
				housesUpdate.remove(i);
			}
		}
	}
	
	//Returns the tag of the added sprite, which is its hash code.
	public int addChildren(int posX, int posY, CCSprite newChild, int zorder){
		
		// (3, 17) maps to 3017; keys stay unique while y is below 1000.
		int element = posX*1000 + posY;
		// A sprite already in the cell is detached and replaced, so each cell holds at most one
		// tile.
		if(backgroundElements.get(element)!=null){
			layer.removeChild(backgroundElements.get(element), true);
			backgroundElements.remove(element);
		}		
		
		layer.addChild(newChild, zorder, newChild.hashCode());	
		// Cells are 36 points wide and 26 high, so (2, 5) sits at (72, 130) inside layer.
		newChild.setPosition(posX * 36, posY * 26);
		backgroundElements.put(element, newChild);
		return newChild.tag();
	}
	
	@Override
	public void handleEvent(Message event) {

	}

	public void compileMap() {

		// Seeded from the enemy's seed, so the same seed and grid give the same mud and street
		// variants. One value is drawn per mud or street cell, in x-then-y order.
		Random rand = new Random(Game.currentEnemy.seed);
		
		//Add the house outlines
		for (int i = 0; i < houses.size(); i++){
			
			// House lines at z 2 draw between the tiles and the street edges; their glow at 5
			// draws above decoration but under the tread marks.
			this.addChild(houses.get(i).lineGlow, 5);
			this.addChild(houses.get(i).line, 2);
		}
		
		for (int x = 0; x < levelsizeX; x++) {			 
			for (int y = 0; y < levelsizeY; y++) {	
				// Grass and sand variants follow the position. x%5+1 is 1 to 5 and yg*5 % 30 is a
				// multiple of 5 up to 25, so index runs 1 to 30. Example: x 7, y 3 in a column of
				// 40 gives yg 37, 185 % 30 = 5 and index 3 + 5 = 8.
				int yg = elements[x].length - y;
				int index = (((x%5 + 1) + (yg*5 % 30)));
				switch (elements[x][y])
					{	

					case GRASS:
						String grassName = "tiles_grasground_" + String.valueOf(index)
								+ ".png";
						addChildren(x, y, CCSprite.spriteWithSpriteFrameName(grassName), Z_TILES);
						break;
					case SAND:
						String sandName = "tiles_sandground_" + String.valueOf(index)
								+ ".png";
						addChildren(x, y, CCSprite.spriteWithSpriteFrameName(sandName), Z_TILES);
						DecoBuilder.addGrassBorder(x, y, this);
						break;
					case MUD:
						String mudName = "tiles_mudground_" + String.valueOf(rand.nextInt(8) + 1)
								+ ".png";
						addChildren(x, y, CCSprite.spriteWithSpriteFrameName(mudName), Z_ELEMENTS);
						addStreetBorder(x, y);
						DecoBuilder.addSandBorder(x, y, this, false);
						DecoBuilder.addGuideLines(x, y, this);
						
						
						break;
					case STREET:
						String streetName = "tiles_street_"
								+ String.valueOf(rand.nextInt(6) + 1) + ".png";
						addChildren(x, y, CCSprite.spriteWithSpriteFrameName(streetName), Z_ELEMENTS);						
						// Street cells in the last column inside the right border also get a grass
						// border, and true is passed to addSandBorder.
						if( x == ObjectLayer.borderRight-1){
							DecoBuilder.addSandBorder(x, y, this, true);
							DecoBuilder.addGrassBorder(x, y, this);
						}
						else {
							DecoBuilder.addSandBorder(x, y, this, false);
						}
						break;

					}
			}
		}
	}

	// Adds the mud edge sprites that fit the neighbouring street tiles
	private void addStreetBorder(int x, int y) {
		// getMudBorder sets a name for each of the 16 neighbour combinations. With these literal
		// patterns, String.matches works as a whole-string equality test.
		String streetJunctionName = getMudBorder(x, y);
		if (streetJunctionName.matches("")) {
		} else if (streetJunctionName.matches("mudedge_left_right")) {
			CCSprite mudEdge = CCSprite.spriteWithSpriteFrameName("mudedge_left_middle.png");
			CCSprite mudEdge2 = CCSprite.spriteWithSpriteFrameName("mudedge_right_middle.png");
			mudEdge.setPosition(x * 36, y * 26+13);
			mudEdge2.setPosition(x * 36, y * 26+13);
			decoration_street.addChild(mudEdge, 10, 0);
			decoration_street.addChild(mudEdge2, 10, 0);
		} else if (streetJunctionName.matches("mudedge_up_down")) {
			CCSprite mudEdge = CCSprite.spriteWithSpriteFrameName("mudedge_front_middle.png");
			CCSprite mudEdge2 = CCSprite.spriteWithSpriteFrameName("mudedge_back_middle.png");
			mudEdge.setPosition(x * 36, y * 26+13);
			mudEdge2.setPosition(x * 36, y * 26+13);
			decoration_street.addChild(mudEdge, 10, 0);
			decoration_street.addChild(mudEdge2, 10, 0);
			
		} else if(streetJunctionName.matches("mudedge_cornerstone")
				){
			// With no orthogonal street neighbour, only diagonal street cells add corner pieces.
			addCornerstones(x, y);					
			
		}else {
			// Any other name is a frame name in itself and is placed 13 points up like the other
			// edges.
			CCSprite mudEdge = CCSprite.spriteWithSpriteFrameName((streetJunctionName));
			mudEdge.setPosition(x * 36, y * 26+13);
			decoration_street.addChild(mudEdge, 10, 0);
		}
	}

	private void addCornerstones(int x, int y) {
		// Adds one corner per diagonal street neighbour: up-left gives back_left, down-left
		// front_left, up-right back_right and down-right front_right.
		boolean leftUp = false, leftDown = false, rightUp = false, rightDown = false;
		//SW = left down
		if(x-1 > 0 && y-1 > 0){
			if(elements[x-1][y -1] > 2){
				leftDown = true;
			}
		}
		//NE
		if(x + 1 < levelsizeX && y + 1 < levelsizeY){
			if(elements[x+1][y +1] > 2){
				rightUp = true;
			}
		}
		//SE
		if(x+1 < levelsizeX && y-1 > 0){
			if(elements[x+1][y-1] > 2){
				rightDown = true;
			}
		}
		//NW
		if(x-1>0 && y+1 < levelsizeY){
			if(elements[x-1][y+1] > 2){
				leftUp = true;
			}
		}
		if(leftUp ){
			CCSprite cornerstone = CCSprite.spriteWithSpriteFrameName("mudedge_back_left_corner.png");							
			cornerstone.setPosition(x*36, y*26+13);
			decoration_street.addChild(cornerstone, 10, 0);
		}
		if(leftDown){
			CCSprite cornerstone = CCSprite.spriteWithSpriteFrameName("mudedge_front_left_corner.png");
			cornerstone.setPosition(x*36, y*26+13);
			decoration_street.addChild(cornerstone, 10, 0);
		}
		if(rightUp){
			CCSprite cornerstone = CCSprite.spriteWithSpriteFrameName("mudedge_back_right_corner.png");
			cornerstone.setPosition(x*36, y*26+13);
			decoration_street.addChild(cornerstone, 10, 0);
		}
		if(rightDown){
			CCSprite cornerstone = CCSprite.spriteWithSpriteFrameName("mudedge_front_right_corner.png");
			cornerstone.setPosition(x*36, y*26+13);
			decoration_street.addChild(cornerstone, 10, 0);
		}
	}

	private String getMudBorder(int x, int y) {
		// Down maps to front and up to back, so a street only below gives
		// mudedge_front_middle.png. Two opposite sides, or no side at all, return markers that
		// addStreetBorder expands; every other combination returns a frame name.
		String borderName = "";
		boolean left = false, right = false, up = false, down = false;
		// test links
		if (x - 1 > 0) {
			if (elements[x - 1][y] > 2) {
				left = true;
			}
		}
		// test rechts
		if (x + 1 < levelsizeX) {
			if (elements[x + 1][y] > 2) {
				right = true;
			}
		}
		// test unten
		if (y - 1 > 0) {
			if (elements[x][y - 1] > 2) {
				down = true;
			}
		}
		// test oben
		if (y + 1 < levelsizeY) {
			if (elements[x][y + 1] > 2) {
				up = true;
			}
		}
		if (left && right && up && down) {
			borderName = "mudedge_round.png";

		}
		if (left && right && up && !down) {
				borderName = "mudedge_u_back.png";
		}
		if (left && right && !up && down) {

				borderName = "mudedge_u_front.png";
			
		}
		if (left && !right && up && down) {
				borderName = "mudedge_u_right.png";
		}
		if (!left && right && up && down) {
				borderName = "mudedge_u_left.png";
		}
		if (left && !right && !up && down) {
				borderName = "mudedge_front_left.png";
		}
		if (left && !right && up && !down) {
				borderName = "mudedge_back_left.png";
		}
		if (!left && right && !up && down) {
				borderName = "mudedge_front_right.png";
		}
		if (!left && right && up && !down) {
				borderName = "mudedge_back_right.png";
		}
		
		if(left && right && !up && !down){
			//left and right edge
			borderName = "mudedge_left_right";
		}
		if(!left && !right && up && down){
			//front and back edge
			borderName = "mudedge_up_down";
		}
		if(!left && !right && !up && down){
			borderName = "mudedge_front_middle.png";
		}
		if(!left && !right && up && !down){
			borderName = "mudedge_back_middle.png";
		}
		if(!left && right && !up && !down){
			borderName = "mudedge_right_middle.png";
		}
		if(left && !right && !up && !down){
			borderName = "mudedge_left_middle.png";
		}
		if(!left && !right && !up && !down){
			//needs corner stones
			borderName = "mudedge_cornerstone";
		}
		

		return borderName;
	}

	
	public void removeChildren(int posX, int posY){
		
		// Only the sprite goes; the cell's type in elements is unchanged.
		layer.removeChild(backgroundElements.get(posX*1000 + posY), true);
		backgroundElements.remove(posX*1000 + posY);
	}

	// Sand inside the borders, grass outside
	public void initElements(int sizeX, int sizeY) {
		elements = new int[sizeX][sizeY];
		for (int i = 0; i < sizeX; i++) {
			for (int j = 0; j < sizeY; j++) {
				// The comparisons are strict, so the border rows and columns themselves stay
				// grass.
				if (i > ObjectLayer.borderLeft && i < ObjectLayer.borderRight && 
					j > ObjectLayer.borderDown && j < ObjectLayer.borderUp) {
					elements[i][j] = SAND;
				} else {
					elements[i][j] = GRASS;
				}
			}
		}
		// init positions and adds layer right after this call, so it must be created here.
		layer = CCSpriteBatchNode.batchNodeWithFile("tiles_ground.png");
	}
	
	public void clearBackGroundMap(){
		// The sprites remain in layer; cleanup detaches layer together with them right after this.
		for (int i = 0; i < levelsizeX; i++) {
			for (int j = 0; j < levelsizeY; j++) {
				if (elements[i][j] != GRASS) {
					elements[i][j] = GRASS;
				}
			}
		}
		backgroundElements.clear();
	}

	public int getElementID(int posX, int posY) {
		return elements[posX][posY];
	}
	
	public int[][] getElementArray() {
		// Returns the live grid, so writes through it change the map directly.
		return elements;
	}
	
	public void setElement(int posX, int posY, int newElement) {
		// Only the grid changes; the cell's sprite follows only when compileMap runs again.
		elements[posX][posY] = newElement;
	}

	public CCSpriteBatchNode getLayer() {
		return layer;
	}
	
	
}
