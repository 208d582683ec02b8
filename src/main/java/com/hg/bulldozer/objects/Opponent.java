package com.hg.bulldozer.objects;

import com.hg.android.cocos2d.CCLabelAtlas;
import com.hg.bulldozer.Game;
import com.hg.bulldozer.layers.HudLayer;
import com.hg.bulldozer.scenes.GameScene;
import com.hg.bulldozer.utils.Tb;

/**
 * Representation of the opponent who you will be faced with. This class handles the calculations of the opponents score
 *
 */
public class Opponent {
	
	/** Time between two sprints for opponent */
	private static final float TIME_BETWEEN_SPRINTS = 2.0f;
	
	/** Time till opponent will start */
	private static final float TIME_BEFORE_START = 3.0f;
	
	/** How much houses will be in this level */
	private int houses;
	
	/** The early end of the simulation */
	private boolean earlyEnd = false;
	
	/** The amount of time you will have in this level */
	private int time = 0;

    /** The amount of time that the game exists already */
    private float gameTimeCounter = 0;
	
	/** The time per house */
	private float timePerSprint;
	
	/** Current sprint we are in, in houses */
	private int currentSprint = 1;
	
	/** The percentage reached */
	private float percentOfScore = 0.0f;
	
	/** The points you will get on this level by the opponent */
	private float maxPoints;

	/** A random delay for sprinting */
	private float randDelay = -1;
	private float randDelayCont = -1;
	
	/** The parent where this class lives in */
	private HudLayer parent;
	
	/** The label we will use wit all updated values */
	private CCLabelAtlas scoreLabel;
	
	/**
	 * Constructor for the opponent
	 * @param parent the hud layer holding the timer
	 * @param scoreLabel the label showing the opponent's score
	 */
	public Opponent(HudLayer parent, CCLabelAtlas scoreLabel) {
		this.parent = parent;
		this.scoreLabel = scoreLabel;
	}
	
	/**
	 * Init the needed values
	 */
	public void init() {
		houses = GameScene.getInstance().getBackgroundLayer().houses.size();

        //Opponent only needs 70% of the remaining time to achieve his goal
        time = parent.timer.getRemainingTime();
        // Remaining time is read once, at init.
        time = (int) (time * 0.7f);

		maxPoints = Game.currentEnemy.estimatedPoints;
		
		//Spread the time over all houses, minus the start delay and the pauses between sprints
		timePerSprint = (time - TIME_BEFORE_START - TIME_BETWEEN_SPRINTS * (houses - 1)) / houses;
	}

	/**
	 * Update the opponent
	 * @param dt deltaTime
	 */
	public void update(float dt) {

        // The -1 start values mark the first call, since nextInt never returns a negative number.
        if(randDelay < 0 && randDelayCont < 0) {
            //First time start => Initialize random
            randDelay = Tb.rand.nextInt(houses);
            // randDelayCont is never below randDelay, so the pause always ends after the sprint
            // end.
            randDelayCont = Tb.rand.nextInt(houses) + randDelay; //Add random of 'randDelay' => not too much, just a bit :)

        }
        //Count time only once the game has started
        if(GameScene.getInstance().gameStarted) {
            gameTimeCounter += dt;
        }

		//We have an early end, so percentOfScore must be 1
		if(earlyEnd) {
			percentOfScore = 1.0f;
		} else {
			//Wait before starting
			if(gameTimeCounter < TIME_BEFORE_START) {
				return;
			} else {
				//We are in sprinting
				
				//Between sprints percentOfScore only rises to the finished houses' share, so the score holds steady
				//while the opponent waits. The result is clamped to 1.0f below.

				//1. Sprinting
				if(gameTimeCounter < timePerSprint * currentSprint + TIME_BEFORE_START + (currentSprint - 1) * TIME_BETWEEN_SPRINTS + randDelay) {
					float percentPointsForSprint = 1.0f / houses;
					
					//1.1 Sprintproces is percentage for the sprint we're doing now
					float sprintProces = Math.min(1.0f, (gameTimeCounter - TIME_BEFORE_START - (currentSprint - 1) * TIME_BETWEEN_SPRINTS - (timePerSprint * (currentSprint - 1))) / timePerSprint);
					
					percentOfScore = ((1.0f / houses) * (currentSprint - 1)) + (sprintProces * percentPointsForSprint);
					
				}
				//2. Sprint and pause are over, move on to the next house
				else if(gameTimeCounter > timePerSprint * currentSprint + TIME_BEFORE_START + currentSprint * TIME_BETWEEN_SPRINTS + randDelayCont) {
					currentSprint++;

					//Create new delay
					randDelay = Tb.rand.nextInt(houses);
					randDelayCont = Tb.rand.nextInt(houses) + randDelay; //Add random of 'randDelay' => not too much, just a bit :)
				}
				//3. Not sprinting -> hold the score of the finished houses
				else {
					// Raises the score to the share of finished houses, but never lowers it.
					float newPercentOfScore = ((1.0f / houses) * currentSprint);
					if(newPercentOfScore >= percentOfScore) {
						percentOfScore = newPercentOfScore;
					}
				}
			}
		}

        if(percentOfScore > 1.0f) {
            percentOfScore = 1.0f;
        }
		//Update label
		scoreLabel.setString(Integer.toString((int)(percentOfScore * maxPoints)));
	}
	
	/**
	 * We are done sprinting
	 */
	public void setEarlyEnd() {
		this.earlyEnd = true;
	}
	
	/**
	 * Get amount of current points from this opponent
	 * @return amount by the opponent, compared to our level
	 */
	public float getCurrentPoints() {
		return (percentOfScore * maxPoints);
	}
	
}
