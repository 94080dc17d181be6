/*
 * Runs one battle level on a MIDP canvas: a loading stage that pulls images in over successive
 * paints, then a play stage in which a player walks a scrolling field, fires at enemies and
 * bosses, and throws grenades. Each call to paint draws the current stage and then calls
 * updateState exactly once, so drawing and game logic advance together per repaint, and several
 * drawing branches also advance animations or change state. keyPressed and keyReleased only set
 * fields such as facing, actionState and firing, which movePlayer, handleAttack and updateEnemies
 * act on during later ticks. Enemy data lives in parallel per-slot arrays that startLevel
 * allocates, so startLevel must run before the play stage is painted. When rageMeter reaches 100
 * or the player quits, control passes back to the midlet's game canvas.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.MediaException;

/**
 * World coordinates span two background images placed side by side; every world position is drawn
 * at its value minus cameraX and cameraY, while the HUD in drawWorld is drawn in fixed screen
 * coordinates.
 */
public final class BattleCanvas extends Canvas
{
	/**
	 * Source of the display size, the font used for text, the display used to switch screens and
	 * the sound players; every sound start in this class happens only when its mode field is 0.
	 */
	private GameMIDlet midlet;
	
	// enemies with an index below this count are bosses
	int bossCount;
	
	/**
	 * Drawn at world x 0, while bgRight is drawn at world x screenWidth, so the two images sit
	 * side by side and together form the scrolling field.
	 */
	Image bgLeft; 
	Image bgRight; 
	/**
	 * Loaded in updateState only to be cut into the two tombImages slices, then set to null.
	 */
	private Image tombSource; 
	/**
	 * Drawn whole at each obstacleX/obstacleY position and used with hitTestCentered to block both
	 * the player and the enemies.
	 */
	private Image obstacleTomb; 
	
	/**
	 * Two slices of the same tomb, split at row 63: index 0 is the top part, drawn in drawWorld
	 * after all sprites, and index 1 is the rest, drawn in paint before sprites and used for
	 * collision, so sprites can pass behind a tomb's upper part.
	 */
	Image tombImages[]; 
	
	/**
	 * Two images drawn along the bottom edge of each background half in drawWorld, after the
	 * sprites.
	 */
	Image treeImages[]; 
	
	/**
	 * Drawn at screen position (0, 0) without any camera offset, as the frame for the HUD.
	 */
	Image bgOverlay; 
	
	/**
	 * Drawn clipped in drawWorld so that its visible width shrinks as rageMeter rises.
	 */
	Image healthBar; 
	
	/**
	 * Ten digit images for the four-digit score, indexed by digit value.
	 */
	Image scoreDigits[]; 
	
	/**
	 * Ten digit images for the two-digit ammo counts of the weapon slots, indexed by digit value.
	 */
	Image numberImages[]; 
	
	/**
	 * Selects the paint and updateState branch: 0 loading, 1 play, 2 the player has died and the
	 * level ends, 10 the player quit with the star key.
	 */
	int stage; 
	
	int score; 
	
	/**
	 * Fixed at 240 and used as the width of one background half and as the world's centre line;
	 * camera centring and the HUD use the midlet's screenWidth instead.
	 */
	private int screenWidth; 
	private int screenHeight; 
	/**
	 * Camera offset subtracted from every world coordinate when drawing; cameraX follows the
	 * player horizontally in movePlayer and cameraY turns negative only when the player is near
	 * the top of the field.
	 */
	private int cameraX; 
	private int cameraY; 

	/**
	 * Top-left world positions of the split tombs; collision loops index these with the same i as
	 * obstacleX, so all four position arrays must keep the same length.
	 */
	private int[]  tombX=new int[]{ 59, 154, 378, 315 };
	private int[]  tombY=new int[]{ 92, 114, 155, 216 };
	private int []  obstacleX=new int[]{ 70, 142, 225, 324 };
	private int [] obstacleY=new int[]{ 135, 205, 134, 98 };
	
	/**
	 * Player animation frames per facing; up and down hold three frames and left and right two,
	 * which is why movePlayer wraps animFrame differently for vertical and horizontal walking.
	 */
	Image playerUpFrames[]; 
	Image playerDownFrames[]; 
	Image playerLeftFrames[]; 
	Image playerRightFrames[]; 
	/**
	 * Used for both the hit pose (frame 0) and the dying animation; its first frame also serves as
	 * the player's box when enemies test whether their shot or body reaches the player.
	 */
	Image playerAttackFrames[]; 
	
	/**
	 * Frames shown while the grenade weapon is selected: frame 0 holding it, frame 1 throwing it.
	 */
	Image swingUpFrames[]; 
	Image swingDownFrames[]; 
	Image swingLeftFrames[]; 
	Image swingRightFrames[]; 
	
	/**
	 * Each set holds a down, a left and a right image of the held weapon, indexed 0, 1 and 2 by
	 * facing.
	 */
	Image weaponSet1Frames[]; 
	Image weaponSet2Frames[]; 
	/**
	 * The grenade image, drawn in the player's hand and again while it flies.
	 */
	Image specialWeaponImage; 
	
	private int playerX;
	private int playerY;
	/**
	 * Keypad-style facing of the player: 2 up, 4 left, 6 right, 8 down. drawPlayer has branches
	 * for only these four values.
	 */
	private int facing = 1;
	/**
	 * Player action: 0 idle, 1 just fired (tracer or throw pose shown), 2 walking, 3 hit by an
	 * enemy, 4 dying. Value 4 stops movement and enemy updates and makes keyPressed ignore every
	 * key.
	 */
	private int actionState; 
	/**
	 * The action the player returns to once the hit pose of action 3 has been shown.
	 */
	private int previousAction; 
	/**
	 * Frame index shared by the walk, hit and dying animations; it is reset to 0 whenever the
	 * action or facing changes, which keeps it inside the shorter frame arrays.
	 */
	private int animFrame; 
	
	/**
	 * Start of the yellow tracer in world coordinates, set by handleAttack at the muzzle of the
	 * current weapon.
	 */
	private int lineStartX; 
	private int lineStartY; 
	
	/**
	 * End of the tracer: the hit enemy's centre, or 80 pixels out along the facing when nothing is
	 * hit.
	 */
	private int lineEndX; 
	private int lineEndY;
	
	/**
	 * Grows by 2 for each enemy shot or contact that lands; drawWorld shrinks the health bar by
	 * this percentage, and at 100 movePlayer starts the dying action, so fifty hits end the level.
	 */
	private int rageMeter; 
	
	/**
	 * Selected weapon, 0 to 4. Weapon 0 needs no ammo; weapons 1 to 4 spend ammo from
	 * slotCounts[weaponIndex - 1]. Hitscan damage per shot is 1, 2, 4 and 6 for weapons 0 to 3,
	 * and weapon 4 throws a grenade instead.
	 */
	int weaponIndex;
	
	/**
	 * Ticks left after the player is hit: while above 0 enemies cannot hit again and the player is
	 * drawn only on even values, so it blinks. Set to 10 on a hit and lowered by one per unpaused
	 * tick.
	 */
	private int cooldown; 
	
	/**
	 * Boss and normal enemy frames per keypad direction; each walk array holds two frames and each
	 * head array three.
	 */
	Image bossHeadFrames[]; 
	Image bossLeftFrames[]; 
	Image bossDownLeftFrames[]; 
	Image bossUpLeftFrames[]; 
	Image bossRightFrames[]; 
	Image bossUpRightFrames[]; 
	Image bossDownRightFrames[]; 
	Image bossUpFrames[]; 
	Image bossDownFrames[]; 
	
	Image enemyHeadFrames[]; 
	Image enemyLeftFrames[]; 
	Image enemyDownLeftFrames[]; 
	Image enemyUpLeftFrames[]; 
	Image enemyRightFrames[]; 
	Image enemyUpRightFrames[]; 
	Image enemyDownRightFrames[]; 
	Image enemyUpFrames[]; 
	Image enemyDownFrames[]; 
	
	/**
	 * Ammo for weapons 1 to 4 at index weaponIndex - 1; the HUD shows counts of 99 or more as 99.
	 */
	int slotCounts[]; 
	
	/**
	 * Grenade position in world coordinates, its phase (0 none, 1 to 5 in flight, 6 to 9
	 * exploding) and the facing it was thrown in.
	 */
	private int specialX; 
	private int specialY; 
	private int specialPhase; 
	private int specialDirection; 
	
	Image explosionFrames[]; 
	
	/**
	 * Progress of the loading bar in stage 0, from 0 to 50. During play keyPressed reuses it to
	 * store the frame parity at the moment fire was pressed, which handleAttack compares against
	 * to time the machine gun.
	 */
	private int loadProgress;
	
	/**
	 * Points per kill; score is rebuilt from the kill counts each time an enemy dies.
	 */
	int normalKillPoints;
	int bossKillPoints;
	
	private int normalKills ;
	private int bossKills ;
	
	/**
	 * Picks the spawn point, starting direction and speed whenever a slot respawns.
	 */
	private Random random;
	
	/**
	 * Turns a straight range into per-axis steps for diagonal shot tests: 40 / sqrt2 truncates to
	 * 28 and 80 / sqrt2 to 56.
	 */
	private double sqrt2;
	
	/**
	 * Screen positions of the four ammo counters in the HUD, one per weapon 1 to 4; they are not
	 * shifted by the camera.
	 */
	private int slotPositions[][] ; 
	
	/**
	 * Extra muzzle distance per weaponIndex 0 to 3, added to the tracer start when facing left,
	 * right or down. Weapon 4 returns from handleAttack before this is read, so four entries
	 * suffice.
	 */
	private int attackOffsets[]; 
	
	/**
	 * Receives this canvas, draws its shots in paint through renderAndHit, and has its per-shot
	 * arrays recreated with two entries in startLevel.
	 */
	private ShotManager shotManager; 
	/**
	 * While true the play stage draws only a banner and updateState skips movement, enemies,
	 * attacks and the cooldown.
	 */
	boolean paused;
	/**
	 * Set while the fire key is held. handleAttack clears it after one shot for weapons 0, 1 and
	 * 3; with weapons 2 and 4 it stays set while the key is held, so the machine gun keeps firing
	 * and a new grenade is thrown as soon as the last one ends.
	 */
	private boolean firing;
	/**
	 * Per-enemy parallel arrays, all sized by startLevel. enemyState codes: 0 frozen, 1 just fired
	 * at the player, 2 walking, 3 hit flash, 4 dying, 5 waiting to respawn. enemyX and enemyY are
	 * sprite centres, shotX and shotY the start of an enemy's red tracer, and enemyHits the damage
	 * taken since the slot last died.
	 */
	private int enemyDirection[];
	private int enemySpeed[];
	private int enemyState[];
	private int animIndex[];
	private int enemyX[];
	private int enemyY[];
	private int shotX[];
	private int shotY[];
	private int enemyHits[];
	
	/**
	 * Fourteen respawn positions: the first seven lie on the top rows (y 36 and 62) and the last
	 * seven on the bottom rows (y 290 and 318), so the spawn direction can be chosen by which half
	 * the index falls in.
	 */
	private int spawnPoints[][] ; 
	
	/**
	 * Tick counter kept in 0 to 2000, advanced once per unpaused play tick and once more after
	 * each respawn; animation and movement timing test it modulo 2 or 4.
	 */
	private int frame;
	
	/**
	 * Sets fixed layout tables and defaults only; images are loaded later during stage 0 and the
	 * per-enemy arrays by startLevel. The player starts in the middle of the first background
	 * half, one slot (index 0) is a boss, and kills are worth 2 points, boss kills 5.
	 */
	public BattleCanvas(GameMIDlet midlet)
	{
		this.random= new Random();
		this.sqrt2= 1.4142135623731;
		this.slotPositions = new int[][]
		{
			{ 115, 27 },{ 196, 27 },{ 276, 27 },{ 328, 27 }
		};
		this.attackOffsets = new int[] { 0, 0, 5, 11 };
		this.spawnPoints= new int[][]
		{
			{ 36, 36 },{ 81, 36 }, { 395, 36 }, { 441, 36 }, { 214, 62 }, { 238, 62 }, { 268, 62 },
			{ 36, 290 }, { 81, 290 },{  395, 290 },{ 441, 290 }, { 214, 318 },{ 238, 318 }, { 268, 318 }
		};
		this.midlet = midlet;
		this.screenWidth = 240;
		this.screenHeight = this.midlet.screenHeight;
		this.playerX = this.screenWidth / 2;
		this.playerY = this.screenHeight / 2;
		this.bossCount = 1;
		this.normalKillPoints = 2;
		this.bossKillPoints = 5;
		this.shotManager = new ShotManager(this);
	}
	
	/**
	 * Allocates and loads all player, weapon, enemy, boss and explosion frames, called once from
	 * updateState when loadProgress reaches 15. The loads share one try block, so an IOException
	 * stops the remaining loads and leaves the later entries null after its stack trace is
	 * printed.
	 */
	private void loadImages()
	{
		this.playerUpFrames = new Image[3];
		this.playerDownFrames = new Image[3];
		this.playerLeftFrames = new Image[2];
		this.playerRightFrames = new Image[2];
		this.playerAttackFrames = new Image[3];
		
		this.swingUpFrames = new Image[2];
		this.swingDownFrames = new Image[2];
		this.swingLeftFrames = new Image[2];
		this.swingRightFrames = new Image[2];
		
		this.weaponSet1Frames = new Image[3];
		this.weaponSet2Frames = new Image[3];
		
		this.bossUpFrames = new Image[2];
		this.bossLeftFrames = new Image[2];
		this.bossUpLeftFrames = new Image[2];
		this.bossDownFrames = new Image[2];
		this.bossDownLeftFrames = new Image[2];
		this.bossRightFrames = new Image[2];
		this.bossUpRightFrames = new Image[2];
		this.bossDownRightFrames = new Image[2];
		this.bossHeadFrames = new Image[3];
		this.enemyUpFrames = new Image[2];
		this.enemyLeftFrames = new Image[2];
		this.enemyRightFrames = new Image[2];
		this.enemyDownFrames = new Image[2];
		this.enemyUpLeftFrames = new Image[2];
		this.enemyDownLeftFrames = new Image[2];
		this.enemyUpRightFrames = new Image[2];
		this.enemyDownRightFrames = new Image[2];
		this.enemyHeadFrames = new Image[3];
		this.explosionFrames = new Image[4];
		try
		{
		this.playerUpFrames[0] = Image.createImage("/play/pu0.png");
		this.playerUpFrames[1] = Image.createImage("/play/pu1.png");
		this.playerUpFrames[2] = Image.createImage("/play/pu2.png");
		this.playerDownFrames[0] = Image.createImage("/play/pd0.png");
		this.playerDownFrames[1] = Image.createImage("/play/pd1.png");
		this.playerDownFrames[2] = Image.createImage("/play/pd2.png");
		this.playerAttackFrames[0] = Image.createImage("/play/ph0.png");
		this.playerAttackFrames[1] = Image.createImage("/play/ph1.png");
		this.playerAttackFrames[2] = Image.createImage("/play/ph2.png");
		this.playerLeftFrames[0] = Image.createImage("/play/pl0.png");
		this.playerLeftFrames[1] = Image.createImage("/play/pl1.png");
		this.playerRightFrames[0] = Image.createImage("/play/pr0.png");
		this.playerRightFrames[1] = Image.createImage("/play/pr1.png");

		this.swingUpFrames[0] = Image.createImage("/play/tu0.png");
		this.swingUpFrames[1] = Image.createImage("/play/tu1.png");
		this.swingDownFrames[0] = Image.createImage("/play/td0.png");
		this.swingDownFrames[1] = Image.createImage("/play/td1.png");
		this.swingLeftFrames[0] = Image.createImage("/play/tl0.png");
		this.swingLeftFrames[1] = Image.createImage("/play/tl1.png");
		this.swingRightFrames[0] = Image.createImage("/play/tr0.png");
		this.swingRightFrames[1] = Image.createImage("/play/tr1.png");
		this.weaponSet1Frames[0] = Image.createImage("/wp1.png");
		this.weaponSet1Frames[1] = Image.createImage("/wp1l.png");
		this.weaponSet1Frames[2] = Image.createImage("/wp1r.png");
		this.weaponSet2Frames[0] = Image.createImage("/wp2.png");
		this.weaponSet2Frames[1] = Image.createImage("/wp2l.png");
		this.weaponSet2Frames[2] = Image.createImage("/wp2r.png");
		this.specialWeaponImage = Image.createImage("/wp3.png");
		this.bossHeadFrames[0] = Image.createImage("/enemy/boss_eh0.png");
		this.bossHeadFrames[1] = Image.createImage("/enemy/boss_eh1.png");
		this.bossHeadFrames[2] = Image.createImage("/enemy/boss_eh2.png");
		this.bossUpFrames[0] = Image.createImage("/enemy/boss_eu0.png");
		this.bossUpFrames[1] = Image.createImage("/enemy/boss_eu1.png");
		this.bossLeftFrames[0] = Image.createImage("/enemy/boss_el0.png");
		this.bossLeftFrames[1] = Image.createImage("/enemy/boss_el1.png");
		this.bossRightFrames[0] = Image.createImage("/enemy/boss_er0.png");
		this.bossRightFrames[1] = Image.createImage("/enemy/boss_er1.png");
		this.bossDownFrames[0] = Image.createImage("/enemy/boss_ed0.png");
		this.bossDownFrames[1] = Image.createImage("/enemy/boss_ed1.png");
		this.bossUpLeftFrames[0] = Image.createImage("/enemy/boss_elu0.png");
		this.bossUpLeftFrames[1] = Image.createImage("/enemy/boss_elu1.png");
		this.bossDownLeftFrames[0] = Image.createImage("/enemy/boss_eld0.png");
		this.bossDownLeftFrames[1] = Image.createImage("/enemy/boss_eld1.png");
		this.bossUpRightFrames[0] = Image.createImage("/enemy/boss_eru0.png");
		this.bossUpRightFrames[1] = Image.createImage("/enemy/boss_eru1.png");
		this.bossDownRightFrames[0] = Image.createImage("/enemy/boss_erd0.png");
		this.bossDownRightFrames[1] = Image.createImage("/enemy/boss_erd1.png");
		this.enemyHeadFrames[0] = Image.createImage("/enemy/eh0.png");
		this.enemyHeadFrames[1] = Image.createImage("/enemy/eh1.png");
		this.enemyHeadFrames[2] = Image.createImage("/enemy/eh2.png");
		this.enemyUpFrames[0] = Image.createImage("/enemy/eu0.png");
		this.enemyUpFrames[1] = Image.createImage("/enemy/eu1.png");
		this.enemyLeftFrames[0] = Image.createImage("/enemy/el0.png");
		this.enemyLeftFrames[1] = Image.createImage("/enemy/el1.png");
		this.enemyRightFrames[0] = Image.createImage("/enemy/er0.png");
		this.enemyRightFrames[1] = Image.createImage("/enemy/er1.png");
		this.enemyDownFrames[0] = Image.createImage("/enemy/ed0.png");
		this.enemyDownFrames[1] = Image.createImage("/enemy/ed1.png");
		this.enemyUpLeftFrames[0] = Image.createImage("/enemy/elu0.png");
		this.enemyUpLeftFrames[1] = Image.createImage("/enemy/elu1.png");
		this.enemyDownLeftFrames[0] = Image.createImage("/enemy/eld0.png");
		this.enemyDownLeftFrames[1] = Image.createImage("/enemy/eld1.png");
		this.enemyUpRightFrames[0] = Image.createImage("/enemy/eru0.png");
		this.enemyUpRightFrames[1] = Image.createImage("/enemy/eru1.png");
		this.enemyDownRightFrames[0] = Image.createImage("/enemy/erd0.png");
		this.enemyDownRightFrames[1] = Image.createImage("/enemy/erd1.png");
		
		for (int i = 0; i < this.explosionFrames.length; ++i)
		{
			// Explosion frames bz0 to bz3, matching the four grenade phases 6 to 9 that index
			// them.
			this.explosionFrames[i] = Image.createImage("/bz" + i + ".png");
		}
		
		Image.createImage("/blood.png");
		}
		catch (IOException ex){ex.printStackTrace();}
	}
	
	/**
	 * Draws the current stage and then advances the game by calling updateState once at the end;
	 * the grenade's final phase calls it early and returns instead. Several branches also change
	 * state while drawing: the loading bar counts loadProgress up, enemy and player animations
	 * advance, and stage changes happen here.
	 */
	protected final void paint(Graphics graphics)
	{
		switch (this.stage)
		{
			case 0:
			{
				graphics.setColor(0);
				graphics.fillRect(0, 0, this.midlet.screenWidth, this.midlet.screenHeight);
				graphics.setColor(255, 255, 255);
				graphics.fillRect(this.midlet.screenWidth / 2 - 50, this.midlet.screenHeight / 2 - 10, 100, 20);
				graphics.setColor(255, 0, 0);
				// Bar width is loadProgress doubled, so the red part fills the 100-pixel white box
				// as loadProgress goes from 0 to 50; at 25 it is 50 pixels wide.
				graphics.fillRect(this.midlet.screenWidth / 2 - 50, this.midlet.screenHeight / 2 - 10, this.loadProgress << 1, 20);
				// Reaching 50 ends loading: the bar is drawn full, the stage switches to play, and
				// loadProgress is freed for its play-time use.
				if (this.loadProgress >= 50)
				{
					this.stage = 1;
					this.loadProgress = 0;
					this.actionState = 0;
				}
				else
				{
					++this.loadProgress;
				}
				this.midlet.redFont.drawText(graphics, "loading...", this.midlet.screenWidth / 2, this.midlet.screenHeight / 2 - 35, Graphics.HCENTER | Graphics.TOP);
				break;
			}
			case 1:
			{
				if (!this.paused)
				{
					// The two background halves sit at world x 0 and screenWidth and are drawn
					// first; everything else is layered over them.
					graphics.drawImage(this.bgLeft, 0 - cameraX, 0 - cameraY, Graphics.TOP | Graphics.LEFT);
				    graphics.drawImage(this.bgRight, this.screenWidth - cameraX, 0 - cameraY, Graphics.TOP | Graphics.LEFT);
					// Only the lower tomb slices are drawn here, before the sprites; the upper
					// slices follow in drawWorld so sprites appear behind the tomb tops.
					for (int i = 0; i < this.tombX.length; ++i)
					{
						graphics.drawImage(this.tombImages[1],  tombX[i] - cameraX,  tombY[i] - cameraY, Graphics.TOP | Graphics.LEFT);
					}
					for (int i = 0; i < this.obstacleX.length; ++i)
					{
						graphics.drawImage(this.obstacleTomb, this.obstacleX[i] - cameraX, this.obstacleY[i] - cameraY, Graphics.TOP | Graphics.LEFT);
					}
					// Shots from ShotManager are drawn before enemies and the player; it is handed
					// the frame counter, the camera offsets and the player's position.
					this.shotManager.renderAndHit(graphics, frame, cameraX, cameraY, playerX, playerY);
					// Bosses (slots below bossCount) and normal enemies use the same state layout
					// with different frame arrays. Directions 1 to 9 except 5 have branches, and
					// state 5 has none, so a slot waiting to respawn is not drawn at all.
					for (int i = 0; i < this.enemyDirection.length; ++i)
					{
						if (i < this.bossCount)
						{
							int enemyIndex = i;
							BattleCanvas ptr = this;
							Graphics graphic = graphics;
							switch (ptr.enemyDirection[enemyIndex])
							{
								case 1:
								{
									switch (ptr.enemyState[enemyIndex])
									{
										case 0:
										{
											// The centred anchor makes enemy positions the
											// sprite centres.
											graphic.drawImage(ptr.bossUpLeftFrames[0], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											break;
										}
										case 1:
										{
											graphic.drawImage(ptr.bossUpLeftFrames[ptr.animIndex[enemyIndex]], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											graphic.setColor(255, 0, 0);
											// State 1 draws the enemy's red tracer from its shot
											// start to the player's centre; updateEnemies turns
											// state 1 into 2 on the next tick, so the line
											// normally shows for one paint.
											graphic.drawLine(ptr.shotX[enemyIndex] - ptr.cameraX, ptr.shotY[enemyIndex] - ptr.cameraY, ptr.playerX - ptr.cameraX, ptr.playerY - ptr.cameraY);
											break;
										}
										case 2:
										{
											graphic.drawImage(ptr.bossUpLeftFrames[ptr.animIndex[enemyIndex]], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											// Boss walk frames advance every fourth tick and wrap
											// after the last; the bound is read from the normal
											// enemy array of the same direction, which holds the
											// same two frames.
											if (ptr.frame % 4 == 0)
											{
												++ptr.animIndex[enemyIndex];
												if (ptr.animIndex[enemyIndex] > ptr.enemyUpLeftFrames.length - 1)
												{
													ptr.animIndex[enemyIndex] = 0;
												}
											}
											break;
										}
										case 3:
										{
											// State 3 is the hit flash, showing head frame 0 until
											// updateEnemies returns the slot to walking.
											graphic.drawImage(ptr.bossHeadFrames[0], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											break;
										}
										case 4:
										{
											graphic.drawImage(ptr.bossHeadFrames[ptr.animIndex[enemyIndex]], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											if (ptr.frame % 4 == 0)
											{
												++ptr.animIndex[enemyIndex];
												// State 4 plays the head frames every fourth tick
												// from the current animIndex; after the last one the
												// slot becomes 5 with animIndex 0, waiting for
												// updateEnemies to respawn it.
												if (ptr.animIndex[enemyIndex] > ptr.enemyHeadFrames.length - 1)
												{
													ptr.enemyState[enemyIndex] = 5;
													ptr.animIndex[enemyIndex] = 0;
												}
											}
											break;
										}
									}
									break;
								}
								case 2:
								{
									switch (ptr.enemyState[enemyIndex])
									{
										case 0:
										{
											graphic.drawImage(ptr.bossUpFrames[0], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											break;
										}
										case 1:
										{
											graphic.drawImage(ptr.bossUpFrames[ptr.animIndex[enemyIndex]], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											graphic.setColor(255, 0, 0);
											graphic.drawLine(ptr.shotX[enemyIndex] - ptr.cameraX, ptr.shotY[enemyIndex] - ptr.cameraY, ptr.playerX - ptr.cameraX, ptr.playerY - ptr.cameraY);
											break;
										}
										case 2:
										{
											graphic.drawImage(ptr.bossUpFrames[ptr.animIndex[enemyIndex]], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											if (ptr.frame % 4 == 0)
											{
												++ptr.animIndex[enemyIndex];
												if (ptr.animIndex[enemyIndex] > ptr.enemyUpFrames.length - 1)
												{
													ptr.animIndex[enemyIndex] = 0;
												}
											}
											break;
										}
										case 3:
										{
											graphic.drawImage(ptr.bossHeadFrames[0], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											break;
										}
										case 4:
										{
											graphic.drawImage(ptr.bossHeadFrames[ptr.animIndex[enemyIndex]], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											if (ptr.frame % 4 == 0)
											{
												++ptr.animIndex[enemyIndex];
												if (ptr.animIndex[enemyIndex] > ptr.enemyHeadFrames.length - 1)
												{
													ptr.enemyState[enemyIndex] = 5;
													ptr.animIndex[enemyIndex] = 0;
												}
											}
											break;
										}
									}
									break;
								}
								case 3:
								{
									switch (ptr.enemyState[enemyIndex])
									{
										case 0:
										{
											graphic.drawImage(ptr.bossUpRightFrames[0], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											break;
										}
										case 1:
										{
											graphic.drawImage(ptr.bossUpRightFrames[ptr.animIndex[enemyIndex]], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											graphic.setColor(255, 0, 0);
											graphic.drawLine(ptr.shotX[enemyIndex] - ptr.cameraX, ptr.shotY[enemyIndex] - ptr.cameraY, ptr.playerX - ptr.cameraX, ptr.playerY - ptr.cameraY);
											break;
										}
										case 2:
										{
											graphic.drawImage(ptr.bossUpRightFrames[ptr.animIndex[enemyIndex]], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											if (ptr.frame % 4 == 0)
											{
												++ptr.animIndex[enemyIndex];
												if (ptr.animIndex[enemyIndex] > ptr.enemyUpRightFrames.length - 1)
												{
													ptr.animIndex[enemyIndex] = 0;
												}
											}
											break;
										}
										case 3:
										{
											graphic.drawImage(ptr.bossHeadFrames[0], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											break;
										}
										case 4:
										{
											graphic.drawImage(ptr.bossHeadFrames[ptr.animIndex[enemyIndex]], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											if (ptr.frame % 4 == 0)
											{
												++ptr.animIndex[enemyIndex];
												if (ptr.animIndex[enemyIndex] > ptr.enemyHeadFrames.length - 1)
												{
													ptr.enemyState[enemyIndex] = 5;
													ptr.animIndex[enemyIndex] = 0;
												}
											}
											break;
										}
									}
									break;
								}
								case 4:
								{
									switch (ptr.enemyState[enemyIndex])
									{
										case 0:
										{
											graphic.drawImage(ptr.bossLeftFrames[0], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											break;
										}
										case 1:
										{
											graphic.drawImage(ptr.bossLeftFrames[ptr.animIndex[enemyIndex]], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											graphic.setColor(255, 0, 0);
											graphic.drawLine(ptr.shotX[enemyIndex] - ptr.cameraX, ptr.shotY[enemyIndex] - ptr.cameraY, ptr.playerX - ptr.cameraX, ptr.playerY - ptr.cameraY);
											break;
										}
										case 2:
										{
											graphic.drawImage(ptr.bossLeftFrames[ptr.animIndex[enemyIndex]], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											if (ptr.frame % 4 == 0)
											{
												++ptr.animIndex[enemyIndex];
												if (ptr.animIndex[enemyIndex] > ptr.enemyLeftFrames.length - 1)
												{
													ptr.animIndex[enemyIndex] = 0;
												}
											}
											break;
										}
										case 3:
										{
											graphic.drawImage(ptr.bossHeadFrames[0], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											break;
										}
										case 4:
										{
											graphic.drawImage(ptr.bossHeadFrames[ptr.animIndex[enemyIndex]], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											if (ptr.frame % 4 == 0)
											{
												++ptr.animIndex[enemyIndex];
												if (ptr.animIndex[enemyIndex] > ptr.enemyHeadFrames.length - 1)
												{
													ptr.enemyState[enemyIndex] = 5;
													ptr.animIndex[enemyIndex] = 0;
												}
											}
											break;
										}
									}
									break;
								}
								case 6:
								{
									switch (ptr.enemyState[enemyIndex])
									{
										case 0:
										{
											graphic.drawImage(ptr.bossRightFrames[0], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											break;
										}
										case 1:
										{
											graphic.drawImage(ptr.bossRightFrames[ptr.animIndex[enemyIndex]], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											graphic.setColor(255, 0, 0);
											graphic.drawLine(ptr.shotX[enemyIndex] - ptr.cameraX, ptr.shotY[enemyIndex] - ptr.cameraY, ptr.playerX - ptr.cameraX, ptr.playerY - ptr.cameraY);
											break;
										}
										case 2:
										{
											graphic.drawImage(ptr.bossRightFrames[ptr.animIndex[enemyIndex]], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											if (ptr.frame % 4 == 0)
											{
												++ptr.animIndex[enemyIndex];
												if (ptr.animIndex[enemyIndex] > ptr.enemyRightFrames.length - 1)
												{
													ptr.animIndex[enemyIndex] = 0;
												}
											}
											break;
										}
										case 3:
										{
											graphic.drawImage(ptr.bossHeadFrames[0], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											break;
										}
										case 4:
										{
											graphic.drawImage(ptr.bossHeadFrames[ptr.animIndex[enemyIndex]], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											if (ptr.frame % 4 == 0)
											{
												++ptr.animIndex[enemyIndex];
												if (ptr.animIndex[enemyIndex] > ptr.enemyHeadFrames.length - 1)
												{
													ptr.animIndex[enemyIndex] = 0;
													ptr.enemyState[enemyIndex] = 5;
												}
											}
											break;
										}
									}
									break;
								}
								case 7:
								{
									switch (ptr.enemyState[enemyIndex])
									{
										case 0:
										{
											graphic.drawImage(ptr.bossDownLeftFrames[0], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											break;
										}
										case 1:
										{
											graphic.drawImage(ptr.bossDownLeftFrames[ptr.animIndex[enemyIndex]], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											graphic.setColor(255, 0, 0);
											graphic.drawLine(ptr.shotX[enemyIndex] - ptr.cameraX, ptr.shotY[enemyIndex] - ptr.cameraY, ptr.playerX - ptr.cameraX, ptr.playerY - ptr.cameraY);
											break;
										}
										case 2:
										{
											graphic.drawImage(ptr.bossDownLeftFrames[ptr.animIndex[enemyIndex]], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											if (ptr.frame % 4 == 0)
											{
												++ptr.animIndex[enemyIndex];
												if (ptr.animIndex[enemyIndex] > ptr.enemyDownLeftFrames.length - 1)
												{
													ptr.animIndex[enemyIndex] = 0;
												}
											}
											break;
										}
										case 3:
										{
											graphic.drawImage(ptr.bossHeadFrames[0], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											break;
										}
										case 4:
										{
											graphic.drawImage(ptr.bossHeadFrames[ptr.animIndex[enemyIndex]], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											if (ptr.frame % 4 == 0)
											{
												++ptr.animIndex[enemyIndex];
												if (ptr.animIndex[enemyIndex] > ptr.enemyHeadFrames.length - 1)
												{
													ptr.enemyState[enemyIndex] = 5;
													ptr.animIndex[enemyIndex] = 0;
												}
											}
											break;
										}
									}
									break;
								}
								case 8:
								{
									switch (ptr.enemyState[enemyIndex])
									{
										case 0:
										{
											graphic.drawImage(ptr.bossDownFrames[0], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											break;
										}
										case 1:
										{
											graphic.drawImage(ptr.bossDownFrames[ptr.animIndex[enemyIndex]], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											graphic.setColor(255, 0, 0);
											graphic.drawLine(ptr.shotX[enemyIndex] - ptr.cameraX, ptr.shotY[enemyIndex] - ptr.cameraY, ptr.playerX - ptr.cameraX, ptr.playerY - ptr.cameraY);
											break;
										}
										case 2:
										{
											graphic.drawImage(ptr.bossDownFrames[ptr.animIndex[enemyIndex]], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											if (ptr.frame % 4 == 0)
											{
												++ptr.animIndex[enemyIndex];
												if (ptr.animIndex[enemyIndex] > ptr.enemyDownFrames.length - 1)
												{
													ptr.animIndex[enemyIndex] = 0;
												}
											}
											break;
										}
										case 3:
										{
											graphic.drawImage(ptr.bossHeadFrames[0], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											break;
										}
										case 4:
										{
											graphic.drawImage(ptr.bossHeadFrames[ptr.animIndex[enemyIndex]], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											if (ptr.frame % 4 == 0)
											{
												++ptr.animIndex[enemyIndex];
												if (ptr.animIndex[enemyIndex] > ptr.enemyHeadFrames.length - 1)
												{
													ptr.enemyState[enemyIndex] = 5;
													ptr.animIndex[enemyIndex] = 0;
												}
											}
											break;
										}
									}
									break;
								}
								case 9:
								{
									switch (ptr.enemyState[enemyIndex])
									{
										case 0:
										{
											graphic.drawImage(ptr.bossDownRightFrames[0], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											break;
										}
										case 1:
										{
											graphic.drawImage(ptr.bossDownRightFrames[ptr.animIndex[enemyIndex]], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											graphic.setColor(255, 0, 0);
											graphic.drawLine(ptr.shotX[enemyIndex] - ptr.cameraX, ptr.shotY[enemyIndex] - ptr.cameraY, ptr.playerX - ptr.cameraX, ptr.playerY - ptr.cameraY);
											break;
										}
										case 2:
										{
											graphic.drawImage(ptr.bossDownRightFrames[ptr.animIndex[enemyIndex]], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											if (ptr.frame % 4 == 0)
											{
												++ptr.animIndex[enemyIndex];
												if (ptr.animIndex[enemyIndex] > ptr.enemyDownRightFrames.length - 1)
												{
													ptr.animIndex[enemyIndex] = 0;
												}
											}
											break;
										}
										case 3:
										{
											graphic.drawImage(ptr.bossHeadFrames[0], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											break;
										}
										case 4:
										{
											graphic.drawImage(ptr.bossHeadFrames[ptr.animIndex[enemyIndex]], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											if (ptr.frame % 4 == 0)
											{
												++ptr.animIndex[enemyIndex];
												if (ptr.animIndex[enemyIndex] > ptr.enemyHeadFrames.length - 1)
												{
													ptr.enemyState[enemyIndex] = 5;
													ptr.animIndex[enemyIndex] = 0;
												}
											}
											break;
										}
									}
									break;
								}
							}
						}
						else
						{
							// Normal enemies take the same branches as the bosses above, using the
							// normal frame arrays.
							int enemyIndex = i;
							BattleCanvas ptr = this;
							Graphics graphic = graphics;
							switch (ptr.enemyDirection[enemyIndex])
							{
								case 1:
								{
									switch (ptr.enemyState[enemyIndex])
									{
										case 0:
										{
											graphic.drawImage(ptr.enemyUpLeftFrames[0], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											break;
										}
										case 1:
										{
											graphic.drawImage(ptr.enemyUpLeftFrames[ptr.animIndex[enemyIndex]], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											graphic.setColor(255, 0, 0);
											graphic.drawLine(ptr.shotX[enemyIndex] - ptr.cameraX, ptr.shotY[enemyIndex] - ptr.cameraY, ptr.playerX - ptr.cameraX, ptr.playerY - ptr.cameraY);
											break;
										}
										case 2:
										{
											graphic.drawImage(ptr.enemyUpLeftFrames[ptr.animIndex[enemyIndex]], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											// Normal enemies advance their walk frame every second
											// tick, twice the boss rate.
											if (ptr.frame % 2 == 0)
											{
												++ptr.animIndex[enemyIndex];
												if (ptr.animIndex[enemyIndex] > ptr.enemyUpLeftFrames.length - 1)
												{
													ptr.animIndex[enemyIndex] = 0;
												}
											}
											break;
										}
										case 3:
										{
											graphic.drawImage(ptr.enemyHeadFrames[0], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											break;
										}
										case 4:
										{
											graphic.drawImage(ptr.enemyHeadFrames[ptr.animIndex[enemyIndex]], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											if (ptr.frame % 4 == 0)
											{
												++ptr.animIndex[enemyIndex];
												if (ptr.animIndex[enemyIndex] > ptr.enemyHeadFrames.length - 1)
												{
													ptr.enemyState[enemyIndex] = 5;
													ptr.animIndex[enemyIndex] = 0;
												}
											}
											break;
										}
									}
									break;
								}
								case 2:
								{
									switch (ptr.enemyState[enemyIndex])
									{
										case 0:
										{
											graphic.drawImage(ptr.enemyUpFrames[0], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											break;
										}
										case 1:
										{
											graphic.drawImage(ptr.enemyUpFrames[ptr.animIndex[enemyIndex]], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											graphic.setColor(255, 0, 0);
											graphic.drawLine(ptr.shotX[enemyIndex] - ptr.cameraX, ptr.shotY[enemyIndex] - ptr.cameraY, ptr.playerX - ptr.cameraX, ptr.playerY - ptr.cameraY);
											break;
										}
										case 2:
										{
											graphic.drawImage(ptr.enemyUpFrames[ptr.animIndex[enemyIndex]], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											if (ptr.frame % 2 == 0)
											{
												++ptr.animIndex[enemyIndex];
												if (ptr.animIndex[enemyIndex] > ptr.enemyUpFrames.length - 1)
												{
													ptr.animIndex[enemyIndex] = 0;
												}
											}
											break;
										}
										case 3:
										{
											graphic.drawImage(ptr.enemyHeadFrames[0], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											break;
										}
										case 4:
										{
											graphic.drawImage(ptr.enemyHeadFrames[ptr.animIndex[enemyIndex]], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											if (ptr.frame % 4 == 0)
											{
												++ptr.animIndex[enemyIndex];
												if (ptr.animIndex[enemyIndex] > ptr.enemyHeadFrames.length - 1)
												{
													ptr.enemyState[enemyIndex] = 5;
													ptr.animIndex[enemyIndex] = 0;
												}
											}
											break;
										}
									}
									break;
								}
								case 3:
								{
									switch (ptr.enemyState[enemyIndex])
									{
										case 0:
										{
											graphic.drawImage(ptr.enemyUpRightFrames[0], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											break;
										}
										case 1:
										{
											graphic.drawImage(ptr.enemyUpRightFrames[ptr.animIndex[enemyIndex]], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											graphic.setColor(255, 0, 0);
											graphic.drawLine(ptr.shotX[enemyIndex] - ptr.cameraX, ptr.shotY[enemyIndex] - ptr.cameraY, ptr.playerX - ptr.cameraX, ptr.playerY - ptr.cameraY);
											break;
										}
										case 2:
										{
											graphic.drawImage(ptr.enemyUpRightFrames[ptr.animIndex[enemyIndex]], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											if (ptr.frame % 2 == 0)
											{
												++ptr.animIndex[enemyIndex];
												if (ptr.animIndex[enemyIndex] > ptr.enemyUpRightFrames.length - 1)
												{
													ptr.animIndex[enemyIndex] = 0;
												}
											}
											break;
										}
										case 3:
										{
											graphic.drawImage(ptr.enemyHeadFrames[0], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											break;
										}
										case 4:
										{
											graphic.drawImage(ptr.enemyHeadFrames[ptr.animIndex[enemyIndex]], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											if (ptr.frame % 4 == 0)
											{
												++ptr.animIndex[enemyIndex];
												if (ptr.animIndex[enemyIndex] > ptr.enemyHeadFrames.length - 1)
												{
													ptr.enemyState[enemyIndex] = 5;
													ptr.animIndex[enemyIndex] = 0;
												}
											}
											break;
										}
									}
									break;
								}
								case 4:
								{
									switch (ptr.enemyState[enemyIndex])
									{
										case 0:
										{
											graphic.drawImage(ptr.enemyLeftFrames[0], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											break;
										}
										case 1:
										{
											graphic.drawImage(ptr.enemyLeftFrames[ptr.animIndex[enemyIndex]], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											graphic.setColor(255, 0, 0);
											graphic.drawLine(ptr.shotX[enemyIndex] - ptr.cameraX, ptr.shotY[enemyIndex] - ptr.cameraY, ptr.playerX - ptr.cameraX, ptr.playerY - ptr.cameraY);
											break;
										}
										case 2:
										{
											graphic.drawImage(ptr.enemyLeftFrames[ptr.animIndex[enemyIndex]], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											if (ptr.frame % 2 == 0)
											{
												++ptr.animIndex[enemyIndex];
												if (ptr.animIndex[enemyIndex] > ptr.enemyLeftFrames.length - 1)
												{
													ptr.animIndex[enemyIndex] = 0;
												}
											}
											break;
										}
										case 3:
										{
											graphic.drawImage(ptr.enemyHeadFrames[0], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											break;
										}
										case 4:
										{
											graphic.drawImage(ptr.enemyHeadFrames[ptr.animIndex[enemyIndex]], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											if (ptr.frame % 4 == 0)
											{
												++ptr.animIndex[enemyIndex];
												if (ptr.animIndex[enemyIndex] > ptr.enemyHeadFrames.length - 1)
												{
													ptr.enemyState[enemyIndex] = 5;
													ptr.animIndex[enemyIndex] = 0;
												}
											}
											break;
										}
									}
									break;
								}
								case 6:
								{
									switch (ptr.enemyState[enemyIndex])
									{
										case 0:
										{
											graphic.drawImage(ptr.enemyRightFrames[0], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											break;
										}
										case 1:
										{
											graphic.drawImage(ptr.enemyRightFrames[ptr.animIndex[enemyIndex]], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											graphic.setColor(255, 0, 0);
											graphic.drawLine(ptr.shotX[enemyIndex] - ptr.cameraX, ptr.shotY[enemyIndex] - ptr.cameraY, ptr.playerX - ptr.cameraX, ptr.playerY - ptr.cameraY);
											break;
										}
										case 2:
										{
											graphic.drawImage(ptr.enemyRightFrames[ptr.animIndex[enemyIndex]], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											if (ptr.frame % 2 == 0)
											{
												++ptr.animIndex[enemyIndex];
												if (ptr.animIndex[enemyIndex] > ptr.enemyRightFrames.length - 1)
												{
													ptr.animIndex[enemyIndex] = 0;
												}
											}
											break;
										}
										case 3:
										{
											graphic.drawImage(ptr.enemyHeadFrames[0], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											break;
										}
										case 4:
										{
											graphic.drawImage(ptr.enemyHeadFrames[ptr.animIndex[enemyIndex]], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											if (ptr.frame % 4 == 0)
											{
												++ptr.animIndex[enemyIndex];
												if (ptr.animIndex[enemyIndex] > ptr.enemyHeadFrames.length - 1)
												{
													ptr.animIndex[enemyIndex] = 0;
													ptr.enemyState[enemyIndex] = 5;
												}
											}
											break;
										}
									}
									break;
								}
								case 7:
								{
									switch (ptr.enemyState[enemyIndex])
									{
										case 0:
										{
											graphic.drawImage(ptr.enemyDownLeftFrames[0], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											break;
										}
										case 1:
										{
											graphic.drawImage(ptr.enemyDownLeftFrames[ptr.animIndex[enemyIndex]], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											graphic.setColor(255, 0, 0);
											graphic.drawLine(ptr.shotX[enemyIndex] - ptr.cameraX, ptr.shotY[enemyIndex] - ptr.cameraY, ptr.playerX - ptr.cameraX, ptr.playerY - ptr.cameraY);
											break;
										}
										case 2:
										{
											graphic.drawImage(ptr.enemyDownLeftFrames[ptr.animIndex[enemyIndex]], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											if (ptr.frame % 2 == 0)
											{
												++ptr.animIndex[enemyIndex];
												if (ptr.animIndex[enemyIndex] > ptr.enemyDownLeftFrames.length - 1)
												{
													ptr.animIndex[enemyIndex] = 0;
												}
											}
											break;
										}
										case 3:
										{
											graphic.drawImage(ptr.enemyHeadFrames[0], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											break;
										}
										case 4:
										{
											graphic.drawImage(ptr.enemyHeadFrames[ptr.animIndex[enemyIndex]], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											if (ptr.frame % 4 == 0)
											{
												++ptr.animIndex[enemyIndex];
												if (ptr.animIndex[enemyIndex] > ptr.enemyHeadFrames.length - 1)
												{
													ptr.enemyState[enemyIndex] = 5;
													ptr.animIndex[enemyIndex] = 0;
												}
											}
											break;
										}
									}
									break;
								}
								case 8:
								{
									switch (ptr.enemyState[enemyIndex])
									{
										case 0:
										{
											graphic.drawImage(ptr.enemyDownFrames[0], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											break;
										}
										case 1:
										{
											graphic.drawImage(ptr.enemyDownFrames[ptr.animIndex[enemyIndex]], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											graphic.setColor(255, 0, 0);
											graphic.drawLine(ptr.shotX[enemyIndex] - ptr.cameraX, ptr.shotY[enemyIndex] - ptr.cameraY, ptr.playerX - ptr.cameraX, ptr.playerY - ptr.cameraY);
											break;
										}
										case 2:
										{
											graphic.drawImage(ptr.enemyDownFrames[ptr.animIndex[enemyIndex]], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											if (ptr.frame % 2 == 0)
											{
												++ptr.animIndex[enemyIndex];
												if (ptr.animIndex[enemyIndex] > ptr.enemyDownFrames.length - 1)
												{
													ptr.animIndex[enemyIndex] = 0;
												}
											}
											break;
										}
										case 3:
										{
											graphic.drawImage(ptr.enemyHeadFrames[0], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											break;
										}
										case 4:
										{
											graphic.drawImage(ptr.enemyHeadFrames[ptr.animIndex[enemyIndex]], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											if (ptr.frame % 4 == 0)
											{
												++ptr.animIndex[enemyIndex];
												if (ptr.animIndex[enemyIndex] > ptr.enemyHeadFrames.length - 1)
												{
													ptr.enemyState[enemyIndex] = 5;
													ptr.animIndex[enemyIndex] = 0;
												}
											}
											break;
										}
									}
									break;
								}
								case 9:
								{
									switch (ptr.enemyState[enemyIndex])
									{
										case 0:
										{
											graphic.drawImage(ptr.enemyDownRightFrames[0], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											break;
										}
										case 1:
										{
											graphic.drawImage(ptr.enemyDownRightFrames[ptr.animIndex[enemyIndex]], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											graphic.setColor(255, 0, 0);
											graphic.drawLine(ptr.shotX[enemyIndex] - ptr.cameraX, ptr.shotY[enemyIndex] - ptr.cameraY, ptr.playerX - ptr.cameraX, ptr.playerY - ptr.cameraY);
											break;
										}
										case 2:
										{
											graphic.drawImage(ptr.enemyDownRightFrames[ptr.animIndex[enemyIndex]], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											if (ptr.frame % 2 == 0)
											{
												++ptr.animIndex[enemyIndex];
												if (ptr.animIndex[enemyIndex] > ptr.enemyDownRightFrames.length - 1)
												{
													ptr.animIndex[enemyIndex] = 0;
												}
											}
											break;
										}
										case 3:
										{
											graphic.drawImage(ptr.enemyHeadFrames[0], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											break;
										}
										case 4:
										{
											graphic.drawImage(ptr.enemyHeadFrames[ptr.animIndex[enemyIndex]], ptr.enemyX[enemyIndex] - ptr.cameraX, ptr.enemyY[enemyIndex] - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
											if (ptr.frame % 4 == 0)
											{
												++ptr.animIndex[enemyIndex];
												if (ptr.animIndex[enemyIndex] > ptr.enemyHeadFrames.length - 1)
												{
													ptr.enemyState[enemyIndex] = 5;
													ptr.animIndex[enemyIndex] = 0;
												}
											}
											break;
										}
									}
									break;
								}
							}
						}
					}
					// After a hit, cooldown counts down from 10, so skipping odd values makes the
					// player blink while enemies cannot hit again.
					if (this.cooldown % 2 == 0)
					{
						this.drawPlayer(graphics);
					}
					// drawWorld runs after all sprites so tomb tops, trees and the HUD cover them.
					this.drawWorld(graphics);
					// Grenade phases: 1 to 5 it flies and animateSpecial moves it on even ticks, 6
					// to 9 it explodes, and the phase after 9 clears it.
					if (this.specialPhase != 0)
					{
						BattleCanvas ptr = this;
						Graphics graphic = graphics;
						
						switch (this.specialPhase)
						{
							case 1:
							case 2:
							case 3:
							case 5:
							{
								// In flight the grenade image is drawn centred on specialX and
								// specialY.
								graphic.drawImage(ptr.specialWeaponImage, ptr.specialX - ptr.cameraX, ptr.specialY - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
								ptr.animateSpecial();
								break;
							}
							case 4:
							{
								// The grenade sound is started while the phase is 4, on each paint
								// until animateSpecial moves on to 5, and only when the midlet's
								// mode is 0.
								if (ptr.midlet.mode == 0)
								{
									try
									{
										ptr.midlet.grenadePlayer.start();
									}
									catch (MediaException ex)
									{
										ex.printStackTrace();
									}
								}
								graphic.drawImage(ptr.specialWeaponImage, ptr.specialX - ptr.cameraX, ptr.specialY - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
								ptr.animateSpecial();
								break;
							}
							case 6:
							{
								for (int i = 0; i < ptr.enemyState.length; ++i)
								{
									// A grenade blast adds 15 hits to every enemy it overlaps that
									// is neither dying (4) nor waiting to respawn (5), on the even
									// frame that ends phase 6. Bosses die above 20 hits, so two
									// blasts are needed for them. Normal enemies die above 10, so
									// one blast is enough.
									if (ptr.frame % 2 == 0 && ptr.enemyState[i] != 4 && ptr.enemyState[i] != 5 && BattleCanvas.hitTestCentered(ptr.explosionFrames[1], ptr.specialX, ptr.specialY, ptr.enemyHeadFrames[0], ptr.enemyX[i], ptr.enemyY[i]))
									{
										// The blast also sets the hit flash, which updateEnemies
										// clears on a later tick.
										ptr.enemyState[i] = 3;
										ptr.enemyHits[i] += 15;
									}
								}
							}
							// Case 6 falls through on purpose. Damage is applied only on the
							// even frame that ends phase 6, and then the same drawing code as
							// phases 7 to 9 runs. explosionFrames[specialPhase - 6] therefore
							// covers indices 0 to 3 over phases 6 to 9, which matches the four
							// loaded explosion frames.
							case 7:
							case 8:
							case 9:
							{
								graphic.drawImage(ptr.explosionFrames[ptr.specialPhase - 6], ptr.specialX - ptr.cameraX, ptr.specialY - ptr.cameraY, Graphics.HCENTER | Graphics.VCENTER);
								// Each explosion frame holds until an even tick advances the
								// phase; the phase after 9 reaches the default branch below.
								if (ptr.frame % 2 == 0)
								{
									ptr.specialPhase++;
									break;
								}
								break;
							}
							// After phase 9 the grenade is cleared. This branch repeats the band
							// clear and updateState from the end of paint and returns, so
							// updateState still runs once for this paint.
							default:
							{
								ptr.specialPhase = 0;
								graphics.setColor(0);
								graphics.fillRect(0, midlet.screenHeight, midlet.screenWidth, 60);
								this.updateState();
								return;
							}
						}
					}
					break;
				}
				else
				{
					// While paused only this black band and the banner are painted.
					graphics.setColor(0);
					graphics.fillRect(0,midlet.screenHeight/2, midlet.screenWidth, 20);
					midlet.redFont.drawText(graphics,"Paused", midlet.screenWidth/2,midlet.screenHeight/2,Graphics.HCENTER | Graphics.TOP);
					break;
				}
			}
			case 2:
			{
				// Stage 2 is reached from drawPlayer when the dying animation ends; after this
				// black fill, updateState sends the player back to the game canvas.
				graphics.setColor(0);
				graphics.fillRect(0,0,this.screenWidth,this.screenHeight);
				break;
			}
			// Stage 10 is set by the star key; it marks the level paused, sets the midlet's screen
			// state to 15 and shows the game canvas.
			case 10:
			{	
				graphics.setColor(0);
				graphics.fillRect(0,0,this.screenWidth,this.screenHeight);
				paused=true;
				GameMIDlet.screenState=15;
				midlet.display.setCurrent(midlet.gameCanvas);
			    break;
			}
		}
		// Clears a 60-pixel band below the midlet's screenHeight on every paint, then advances the
		// game one tick.
		graphics.setColor(0);
		graphics.fillRect(0, this.midlet.screenHeight, this.midlet.screenWidth, 60);
		this.updateState();
	}
	
	/**
	 * Draws the player for the current facing (8 down, 2 up, 4 left, 6 right) and actionState,
	 * plus the held weapon image where that facing has one. It also changes state: action 3 is
	 * shown once and then restored to previousAction, and action 4 advances the dying animation
	 * and sets stage 2 when it ends.
	 */
	private void drawPlayer(Graphics g)
	{
		switch (this.facing)
		{
			case 8:
			{
				switch (this.actionState)
				{
					case 0:
					{
						// Weapon 4 while idle shows throw frame 0 with the grenade image placed by
						// the sprite's top-left corner; the normal body frame is not drawn.
						if (this.weaponIndex == 4)
						{
							g.drawImage(this.swingDownFrames[0], this.playerX - this.cameraX, this.playerY - this.cameraY, Graphics.HCENTER | Graphics.VCENTER);
							// Weapon overlays are placed from the body frame's top-left corner,
							// found as the centre minus half the frame's size; here the grenade
							// sits 1 pixel left of and 8 above that corner.
							g.drawImage(this.specialWeaponImage, this.playerX - this.playerDownFrames[0].getWidth() / 2 - 1 - this.cameraX, this.playerY - this.playerDownFrames[0].getHeight() / 2 - 8 - this.cameraY, Graphics.TOP | Graphics.LEFT);
							break;
						}
						g.drawImage(this.playerDownFrames[0], this.playerX - this.cameraX, this.playerY - this.cameraY, Graphics.HCENTER | Graphics.VCENTER);
						if (this.weaponIndex == 2)
						{
							// Weapon 2's down image sits 8 pixels right of and 18 below the body
							// frame's top-left corner; weapon 3's uses 9 and 22.
							g.drawImage(this.weaponSet1Frames[0], this.playerX - this.playerDownFrames[0].getWidth() / 2 + 8 - this.cameraX, this.playerY - this.playerDownFrames[0].getHeight() / 2 + 18 - this.cameraY, Graphics.TOP | Graphics.LEFT);
							break;
						}
						if (this.weaponIndex == 3)
						{
							g.drawImage(this.weaponSet2Frames[0], this.playerX - this.playerDownFrames[0].getWidth() / 2 + 9 - this.cameraX, this.playerY - this.playerDownFrames[0].getHeight() / 2 + 22 - this.cameraY, Graphics.TOP | Graphics.LEFT);
							break;
						}
						break;
					}
					case 1:
					{
						// While action 1 lasts, weapon 4 shows the throw frame alone, since the
						// grenade is now in flight.
						if (this.weaponIndex == 4)
						{
							g.drawImage(this.swingDownFrames[1], this.playerX - this.cameraX, this.playerY - this.cameraY, Graphics.HCENTER | Graphics.VCENTER);
							break;
						}
						g.drawImage(this.playerDownFrames[this.animFrame], this.playerX - this.cameraX, this.playerY - this.cameraY, Graphics.HCENTER | Graphics.VCENTER);
						// Other weapons show the current walk frame and the yellow tracer that
						// handleAttack placed.
						g.setColor(247, 227, 55);
						g.drawLine(this.lineStartX - this.cameraX, this.lineStartY - this.cameraY, this.lineEndX - this.cameraX, this.lineEndY - this.cameraY);
						if (this.weaponIndex == 2)
						{
							g.drawImage(this.weaponSet1Frames[0], this.playerX - this.playerDownFrames[0].getWidth() / 2 + 8 - this.cameraX, this.playerY - this.playerDownFrames[0].getHeight() / 2 + 18 - this.cameraY, Graphics.TOP | Graphics.LEFT);
							break;
						}
						if (this.weaponIndex == 3)
						{
							g.drawImage(this.weaponSet2Frames[0], this.playerX - this.playerDownFrames[0].getWidth() / 2 + 9 - this.cameraX, this.playerY - this.playerDownFrames[0].getHeight() / 2 + 22 - this.cameraY, Graphics.TOP | Graphics.LEFT);
							break;
						}
						break;
					}
					case 2:
					{
						g.drawImage(this.playerDownFrames[this.animFrame], this.playerX - this.cameraX, this.playerY - this.cameraY, Graphics.HCENTER | Graphics.VCENTER);
						if (this.weaponIndex == 2)
						{
							g.drawImage(this.weaponSet1Frames[0], this.playerX - this.playerDownFrames[0].getWidth() / 2 + 8 - this.cameraX, this.playerY - this.playerDownFrames[0].getHeight() / 2 + 18 - this.cameraY, Graphics.TOP | Graphics.LEFT);
							break;
						}
						if (this.weaponIndex == 3)
						{
							g.drawImage(this.weaponSet2Frames[0], this.playerX - this.playerDownFrames[0].getWidth() / 2 + 9 - this.cameraX, this.playerY - this.playerDownFrames[0].getHeight() / 2 + 22 - this.cameraY, Graphics.TOP | Graphics.LEFT);
							break;
						}
						if (this.weaponIndex == 4)
						{
							// Weapon 4 while walking draws the grenade in hand beside the walk
							// frame instead of using the throw frames.
							g.drawImage(this.specialWeaponImage, this.playerX - this.playerDownFrames[0].getWidth() / 2 + 7 - this.cameraX, this.playerY - this.playerDownFrames[0].getHeight() / 2 + 13 - this.cameraY, Graphics.TOP | Graphics.LEFT);
							break;
						}
						break;
					}
					// The hit pose is drawn once and previousAction is restored here; if the blink
					// skipped drawing the player, movePlayer's action-3 branch ends the pose
					// instead.
					case 3:
					{
						g.drawImage(this.playerAttackFrames[0], this.playerX - this.cameraX, this.playerY - this.cameraY, Graphics.HCENTER | Graphics.VCENTER);
						this.actionState = this.previousAction;
						break;
					}
					case 4:
					{
						// Dying advances one attack frame every fourth tick; once animFrame passes
						// the last of the three frames, stage becomes 2 and the level ends.
						g.drawImage(this.playerAttackFrames[this.animFrame], this.playerX - this.cameraX, this.playerY - this.cameraY, Graphics.HCENTER | Graphics.VCENTER);
						if (this.frame % 4 == 0)
						{
							++this.animFrame;
							if (this.animFrame > this.playerAttackFrames.length - 1)
							{
								this.stage = 2;
							}
						}
						break;
					}
				}
				break;
			}
			case 2:
			{
				switch (this.actionState)
				{
					case 0:
					{
						// Facing up, only weapon 4 gets an extra image, and only while idle;
						// weapons 2 and 3 show no overlay in this facing.
						if (this.weaponIndex == 4)
						{
							g.drawImage(this.swingUpFrames[0], this.playerX - this.cameraX, this.playerY - this.cameraY, Graphics.HCENTER | Graphics.VCENTER);
							g.drawImage(this.specialWeaponImage, this.playerX + this.playerUpFrames[0].getWidth() / 2 - 2 - this.cameraX, this.playerY - this.playerLeftFrames[0].getHeight() / 2 - this.cameraY, Graphics.TOP | Graphics.LEFT);
							break;
						}
						g.drawImage(this.playerUpFrames[0], this.playerX - this.cameraX, this.playerY - this.cameraY, Graphics.HCENTER | Graphics.VCENTER);
						break;
					}
					case 1:
					{
						if (this.weaponIndex == 4)
						{
							g.drawImage(this.swingUpFrames[1], this.playerX - this.cameraX, this.playerY - this.cameraY, Graphics.HCENTER | Graphics.VCENTER);
							break;
						}
						g.drawImage(this.playerUpFrames[this.animFrame], this.playerX - this.cameraX, this.playerY - this.cameraY, Graphics.HCENTER | Graphics.VCENTER);
						g.setColor(247, 227, 55);
						g.drawLine(this.lineStartX - this.cameraX, this.lineStartY - this.cameraY, this.lineEndX - this.cameraX, this.lineEndY - this.cameraY);
						break;
					}
					case 2:
					{
						g.drawImage(this.playerUpFrames[this.animFrame], this.playerX - this.cameraX, this.playerY - this.cameraY, Graphics.HCENTER | Graphics.VCENTER);
						break;
					}
					case 3:
					{
						g.drawImage(this.playerAttackFrames[0], this.playerX - this.cameraX, this.playerY - this.cameraY, Graphics.HCENTER | Graphics.VCENTER);
						this.actionState = this.previousAction;
						break;
					}
					case 4:
					{
						g.drawImage(this.playerAttackFrames[this.animFrame], this.playerX - this.cameraX, this.playerY - this.cameraY, Graphics.HCENTER | Graphics.VCENTER);
						if (this.frame % 4 == 0)
						{
							++this.animFrame;
							if (this.animFrame > this.playerAttackFrames.length - 1)
							{
								this.stage = 2;
							}
						}
						break;
					}
				}
				break;
			}
			case 4:
			{
				switch (this.actionState)
				{
					case 0:
					{
						if (this.weaponIndex == 4)
						{
							g.drawImage(this.swingLeftFrames[0], this.playerX - this.cameraX, this.playerY - this.cameraY, Graphics.HCENTER | Graphics.VCENTER);
							g.drawImage(this.specialWeaponImage, this.playerX + this.playerLeftFrames[0].getWidth() / 2 - 6 - this.cameraX, this.playerY - this.playerLeftFrames[0].getHeight() / 2 - 1 - this.cameraY, Graphics.TOP | Graphics.LEFT);
							break;
						}
						g.drawImage(this.playerLeftFrames[0], this.playerX - this.cameraX, this.playerY - this.cameraY, Graphics.HCENTER | Graphics.VCENTER);
						if (this.weaponIndex == 2)
						{
							// Left-facing weapon images use index 1 of each weapon set and sit
							// left of the body frame.
							g.drawImage(this.weaponSet1Frames[1], this.playerX - this.playerLeftFrames[0].getWidth() / 2 - 3 - this.cameraX, this.playerY - this.playerLeftFrames[0].getHeight() / 2 + 10 - this.cameraY, Graphics.TOP | Graphics.LEFT);
							break;
						}
						if (this.weaponIndex == 3)
						{
							g.drawImage(this.weaponSet2Frames[1], this.playerX - this.playerLeftFrames[0].getWidth() / 2 - 10 - this.cameraX, this.playerY - this.playerLeftFrames[0].getHeight() / 2 + 10 - this.cameraY, Graphics.TOP | Graphics.LEFT);
							break;
						}
						break;
					}
					case 1:
					{
						if (this.weaponIndex == 4)
						{
							g.drawImage(this.swingLeftFrames[1], this.playerX - this.cameraX, this.playerY - this.cameraY, Graphics.HCENTER | Graphics.VCENTER);
							break;
						}
						g.drawImage(this.playerLeftFrames[this.animFrame], this.playerX - this.cameraX, this.playerY - this.cameraY, Graphics.HCENTER | Graphics.VCENTER);
						if (this.weaponIndex == 2)
						{
							g.drawImage(this.weaponSet1Frames[1], this.playerX - this.playerLeftFrames[0].getWidth() / 2 - 3 - this.cameraX, this.playerY - this.playerLeftFrames[0].getHeight() / 2 + 10 - this.cameraY, Graphics.TOP | Graphics.LEFT);
						}
						else if (this.weaponIndex == 3)
						{
							g.drawImage(this.weaponSet2Frames[1], this.playerX - this.playerLeftFrames[0].getWidth() / 2 - 10 - this.cameraX, this.playerY - this.playerLeftFrames[0].getHeight() / 2 + 10 - this.cameraY, Graphics.TOP | Graphics.LEFT);
						}
						g.setColor(247, 227, 55);
						g.drawLine(this.lineStartX - this.cameraX, this.lineStartY - this.cameraY, this.lineEndX - this.cameraX, this.lineEndY - this.cameraY);
						break;
					}
					case 2:
					{
						g.drawImage(this.playerLeftFrames[this.animFrame], this.playerX - this.cameraX, this.playerY - this.cameraY, Graphics.HCENTER | Graphics.VCENTER);
						if (this.weaponIndex == 2)
						{
							g.drawImage(this.weaponSet1Frames[1], this.playerX - this.playerLeftFrames[0].getWidth() / 2 - 3 - this.cameraX, this.playerY - this.playerLeftFrames[0].getHeight() / 2 + 10 - this.cameraY, Graphics.TOP | Graphics.LEFT);
							break;
						}
						if (this.weaponIndex == 3)
						{
							g.drawImage(this.weaponSet2Frames[1], this.playerX - this.playerLeftFrames[0].getWidth() / 2 - 10 - this.cameraX, this.playerY - this.playerLeftFrames[0].getHeight() / 2 + 10 - this.cameraY, Graphics.TOP | Graphics.LEFT);
							break;
						}
						if (this.weaponIndex == 4)
						{
							g.drawImage(this.specialWeaponImage, this.playerX - this.playerLeftFrames[0].getWidth() / 2 - this.cameraX, this.playerY - this.playerLeftFrames[0].getHeight() / 2 + 6 - this.cameraY, Graphics.TOP | Graphics.LEFT);
							break;
						}
						break;
					}
					case 3:
					{
						g.drawImage(this.playerAttackFrames[0], this.playerX - this.cameraX, this.playerY - this.cameraY, Graphics.HCENTER | Graphics.VCENTER);
						this.actionState = this.previousAction;
						break;
					}
					case 4:
					{
						g.drawImage(this.playerAttackFrames[this.animFrame], this.playerX - this.cameraX, this.playerY - this.cameraY, Graphics.HCENTER | Graphics.VCENTER);
						if (this.frame % 4 == 0)
						{
							++this.animFrame;
							if (this.animFrame > this.playerAttackFrames.length - 1)
							{
								this.stage = 2;
							}
						}
						break;
					}
				}
				break;
			}
			case 6:
			{
				switch (this.actionState)
				{
					case 0:
					{
						if (this.weaponIndex == 4)
						{
							g.drawImage(this.swingRightFrames[0], this.playerX - this.cameraX, this.playerY - this.cameraY, Graphics.HCENTER | Graphics.VCENTER);
							g.drawImage(this.specialWeaponImage, this.playerX - this.playerRightFrames[0].getWidth() / 2 - 1 - this.cameraX, this.playerY - this.playerRightFrames[0].getHeight() / 2 - 1 - this.cameraY, Graphics.TOP | Graphics.LEFT);
							break;
						}
						g.drawImage(this.playerRightFrames[0], this.playerX - this.cameraX, this.playerY - this.cameraY, Graphics.HCENTER | Graphics.VCENTER);
						if (this.weaponIndex == 2)
						{
							// Right-facing weapon images use index 2 of each weapon set and sit
							// right of the body frame.
							g.drawImage(this.weaponSet1Frames[2], this.playerX - this.playerRightFrames[0].getWidth() / 2 + 13 - this.cameraX, this.playerY - this.playerRightFrames[0].getHeight() / 2 + 10 - this.cameraY, Graphics.TOP | Graphics.LEFT);
							break;
						}
						if (this.weaponIndex == 3)
						{
							g.drawImage(this.weaponSet2Frames[2], this.playerX - this.playerRightFrames[0].getWidth() / 2 + 24 - this.cameraX, this.playerY - this.playerRightFrames[0].getHeight() / 2 + 10 - this.cameraY, Graphics.TOP | Graphics.LEFT);
							break;
						}
						break;
					}
					case 1:
					{
						if (this.weaponIndex == 4)
						{
							g.drawImage(this.swingRightFrames[1], this.playerX - this.cameraX, this.playerY - this.cameraY, Graphics.HCENTER | Graphics.VCENTER);
							break;
						}
						g.drawImage(this.playerRightFrames[this.animFrame], this.playerX - this.cameraX, this.playerY - this.cameraY, Graphics.HCENTER | Graphics.VCENTER);
						if (this.weaponIndex == 2)
						{
							g.drawImage(this.weaponSet1Frames[2], this.playerX - this.playerRightFrames[0].getWidth() / 2 + 13 - this.cameraX, this.playerY - this.playerRightFrames[0].getHeight() / 2 + 10 - this.cameraY, Graphics.TOP | Graphics.LEFT);
						}
						else if (this.weaponIndex == 3)
						{
							g.drawImage(this.weaponSet2Frames[2], this.playerX - this.playerRightFrames[0].getWidth() / 2 + 24 - this.cameraX, this.playerY - this.playerRightFrames[0].getHeight() / 2 + 10 - this.cameraY, Graphics.TOP | Graphics.LEFT);
						}
						g.setColor(247, 227, 55);
						g.drawLine(this.lineStartX - this.cameraX, this.lineStartY - this.cameraY, this.lineEndX - this.cameraX, this.lineEndY - this.cameraY);
						break;
					}
					case 2:
					{
						g.drawImage(this.playerRightFrames[this.animFrame], this.playerX - this.cameraX, this.playerY - this.cameraY, Graphics.HCENTER | Graphics.VCENTER);
						if (this.weaponIndex == 2)
						{
							g.drawImage(this.weaponSet1Frames[2], this.playerX - this.playerRightFrames[0].getWidth() / 2 + 13 - this.cameraX, this.playerY - this.playerRightFrames[0].getHeight() / 2 + 10 - this.cameraY, Graphics.TOP | Graphics.LEFT);
							break;
						}
						if (this.weaponIndex == 3)
						{
							g.drawImage(this.weaponSet2Frames[2], this.playerX - this.playerRightFrames[0].getWidth() / 2 + 24 - this.cameraX, this.playerY - this.playerRightFrames[0].getHeight() / 2 + 10 - this.cameraY, Graphics.TOP | Graphics.LEFT);
							break;
						}
						if (this.weaponIndex == 4)
						{
							g.drawImage(this.specialWeaponImage, this.playerX - this.playerRightFrames[0].getWidth() / 2 + 21 - this.cameraX, this.playerY - this.playerRightFrames[0].getHeight() / 2 + 7 - this.cameraY, Graphics.TOP | Graphics.LEFT);
							break;
						}
						break;
					}
					case 3:
					{
						g.drawImage(this.playerAttackFrames[0], this.playerX - this.cameraX, this.playerY - this.cameraY, Graphics.HCENTER | Graphics.VCENTER);
						this.actionState = this.previousAction;
						break;
					}
					case 4:
					{
						g.drawImage(this.playerAttackFrames[this.animFrame], this.playerX - this.cameraX, this.playerY - this.cameraY, Graphics.HCENTER | Graphics.VCENTER);
						if (this.frame % 4 == 0)
						{
							++this.animFrame;
							if (this.animFrame > this.playerAttackFrames.length - 1)
							{
								this.stage = 2;
							}
						}
						break;
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Draws what must cover the sprites: the upper tomb slices and trees in world coordinates,
	 * then the HUD frame, health bar, weapon slots and score in fixed screen coordinates.
	 */
	private void drawWorld(Graphics graphics)
	{
		for (int i = 0; i < this.tombX.length; ++i)
		{
			// The upper tomb slice is drawn up from y and ends where the lower slice, drawn
			// TOP|LEFT in paint, begins, so together they form one tomb split at its y.
			graphics.drawImage(this.tombImages[0], this.tombX[i] - this.cameraX, this.tombY[i] - this.cameraY, Graphics.BOTTOM | Graphics.LEFT);
		}
		// Trees sit on the bottom edge at world y screenHeight, at the left and right ends of each
		// background half.
		graphics.drawImage(this.treeImages[0], 0 - this.cameraX, this.screenHeight - this.cameraY, Graphics.BOTTOM | Graphics.LEFT);
		graphics.drawImage(this.treeImages[1], this.screenWidth - this.cameraX, this.screenHeight - this.cameraY, Graphics.BOTTOM | Graphics.RIGHT);
		graphics.drawImage(this.treeImages[0], 0 + this.screenWidth - this.cameraX, this.screenHeight - this.cameraY, Graphics.BOTTOM | Graphics.LEFT);
		graphics.drawImage(this.treeImages[1], this.screenWidth + this.screenWidth - this.cameraX, this.screenHeight - this.cameraY, Graphics.BOTTOM | Graphics.RIGHT);
		graphics.drawImage(this.bgOverlay, 0, 0, Graphics.TOP | Graphics.LEFT);

		// Clip width is the bar width minus rageMeter percent of it; for a 60-pixel bar with
		// rageMeter 30 only the left 42 pixels show, and at 100 none do.
		graphics.setClip(98, 1, this.healthBar.getWidth() - this.healthBar.getWidth() * this.rageMeter / 100, this.healthBar.getHeight());

		graphics.drawImage(this.healthBar, 98, 1, Graphics.TOP | Graphics.LEFT);
		// The clip is reset to the whole display so later drawing in this paint is not cut off.
		graphics.setClip(0, 0, this.midlet.screenWidth, this.midlet.screenHeight);

		graphics.setColor(255, 15, 15);
		// Four slots, one per weapon 1 to 4, in the same order as slotCounts.
		for (int x = 0; x < this.slotPositions.length; ++x)
		{
			// A red box marks the slot of the selected weapon; weapon 0 has no slot, so nothing is
			// marked while it is selected.
			if (x == this.weaponIndex - 1)
			{
				graphics.drawRect(this.slotPositions[x][0] - 6, this.slotPositions[x][1] - 4, 29, 18);
			}
			// Counts are drawn as two digits, tens then units 8 pixels to the right; 7 shows as 0
			// and 7, and anything from 99 up shows 99.
			if (this.slotCounts[x] < 99)
			{
				graphics.drawImage(this.numberImages[this.slotCounts[x] / 10], this.slotPositions[x][0], this.slotPositions[x][1], Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.numberImages[this.slotCounts[x] % 10], this.slotPositions[x][0] + 8, this.slotPositions[x][1], Graphics.TOP | Graphics.LEFT);
			}
			else
			{
				graphics.drawImage(this.numberImages[9], this.slotPositions[x][0], this.slotPositions[x][1], Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(this.numberImages[9], this.slotPositions[x][0] + 8, this.slotPositions[x][1], Graphics.TOP | Graphics.LEFT);
			}
		}
		
		// The score is shown as four digits 10 pixels apart from x 24, padded with zeros: 347
		// draws 0, 3, 4, 7. Each range branch peels off digits by subtracting the higher places;
		// for 5082 the thousands branch gives 5, 0, 8 and 2. Values outside 0 to 9999 show 9999.
		final int y_score = 21;
		int x_score=24;
		if (this.score >= 0 && this.score <= 9)
		{
			graphics.drawImage(this.scoreDigits[0], x_score, y_score, Graphics.TOP | Graphics.LEFT);
			 x_score=x_score+10;
			graphics.drawImage(this.scoreDigits[0], x_score, y_score, Graphics.TOP | Graphics.LEFT);
			 x_score=x_score+10;
			graphics.drawImage(this.scoreDigits[0], x_score, y_score, Graphics.TOP | Graphics.LEFT);
			 x_score=x_score+10;
			graphics.drawImage(this.scoreDigits[this.score], x_score, y_score, Graphics.TOP | Graphics.LEFT);
		}
		else if (this.score >= 10 && this.score <= 99)
		{
			graphics.drawImage(this.scoreDigits[0], x_score, y_score, Graphics.TOP | Graphics.LEFT);
			 x_score=x_score+10;
			graphics.drawImage(this.scoreDigits[0], x_score, y_score, Graphics.TOP | Graphics.LEFT);
			 x_score=x_score+10;
			graphics.drawImage(this.scoreDigits[this.score / 10], x_score, y_score, Graphics.TOP | Graphics.LEFT);
			 x_score=x_score+10;
			graphics.drawImage(this.scoreDigits[this.score - this.score / 10 * 10], x_score, y_score, Graphics.TOP | Graphics.LEFT);
		}
		else if (this.score >= 100 && this.score <= 999)
		{
			graphics.drawImage(this.scoreDigits[0], x_score, y_score, Graphics.TOP | Graphics.LEFT);
			 x_score=x_score+10;
			graphics.drawImage(this.scoreDigits[this.score / 100], x_score, y_score, Graphics.TOP | Graphics.LEFT);
			 x_score=x_score+10;
			graphics.drawImage(this.scoreDigits[(this.score - this.score / 100 * 100) / 10], x_score, y_score, Graphics.TOP | Graphics.LEFT);
			 x_score=x_score+10;
			graphics.drawImage(this.scoreDigits[this.score - this.score / 100 * 100 - (this.score - this.score / 100 * 100) / 10 * 10], x_score, y_score, Graphics.TOP | Graphics.LEFT);
		}
		else if (this.score >= 1000 && this.score <= 9999)
		{
			graphics.drawImage(this.scoreDigits[this.score / 1000], x_score, y_score, Graphics.TOP | Graphics.LEFT);
			 x_score=x_score+10;
			graphics.drawImage(this.scoreDigits[(this.score - this.score / 1000 * 1000) / 100], x_score, y_score, Graphics.TOP | Graphics.LEFT);
			 x_score=x_score+10;
			graphics.drawImage(this.scoreDigits[(this.score - this.score / 1000 * 1000 - (this.score - this.score / 1000 * 1000) / 100 * 100) / 10], x_score, y_score, Graphics.TOP | Graphics.LEFT);
			 x_score=x_score+10;
			graphics.drawImage(this.scoreDigits[this.score - this.score / 1000 * 1000 - (this.score - this.score / 1000 * 1000) / 100 * 100 - (this.score - this.score / 1000 * 1000 - (this.score - this.score / 1000 * 1000) / 100 * 100) / 10 * 10], x_score, y_score, Graphics.TOP | Graphics.LEFT);
		}
		else
		{
			graphics.drawImage(this.scoreDigits[9], x_score, y_score, Graphics.TOP | Graphics.LEFT);
			 x_score=x_score+10;
			graphics.drawImage(this.scoreDigits[9], x_score, y_score, Graphics.TOP | Graphics.LEFT);
			 x_score=x_score+10;
			graphics.drawImage(this.scoreDigits[9], x_score, y_score, Graphics.TOP | Graphics.LEFT);
			 x_score=x_score+10;
			graphics.drawImage(this.scoreDigits[9], x_score, y_score, Graphics.TOP | Graphics.LEFT);
		}
	}
	
	/**
	 * Tests a point against the walkable area, which is symmetric about world x 240: the distance
	 * ax from that line picks a band with its own open y range, and ax of 218 or more is never
	 * walkable. Between ax 70 and 106 both limits fall by (ax - 70) * 16 / 19, so at ax 89 the
	 * open range is 39 to 316 instead of 55 to 332.
	 */
	private static boolean isWalkable(int x, int y)
	{
		boolean canWalk = false;
		final int ax = Math.abs(240 - x);
		if (ax < 50)
		{
			if (y > 60 && y < 320)
			{
				canWalk = true;
			}
		}
		else if (ax < 70)
		{
			if (y > 55 && y < 332)
			{
				canWalk = true;
			}
		}
		else if (ax < 106)
		{
			// At ax 105, (35 << 4) / 19 is 29, so the open range narrows to 26 to 303.
			if (y > 55 - ((ax - 70) << 4) / 19 && y < 332 - ((ax - 70) << 4) / 19)
			{
				canWalk = true;
			}
		}
		else if (ax < 136)
		{
			// Further out the limits are fixed again: 24 to 300 up to ax 135, then 33 to 290 up to
			// ax 217.
			if (y > 24 && y < 300)
			{
				canWalk = true;
			}
		}
		else if (ax < 218)
		{
			if (y > 33 && y < 290)
			{
				canWalk = true;
			}
		}
		return canWalk;
	}
	
	/**
	 * Collision between a box drawn from its top-left (x1, y1), trimmed by 5 pixels on each side
	 * horizontally, and a sprite centred at (x2, y2). Vertically only a 10-pixel strip at the
	 * sprite's bottom edge counts, so sprites collide by their feet. The sprite's box is 20 pixels
	 * narrower than its image, with its left edge at x2 - (width - 20) / 2 + 10. Touching edges
	 * count as a hit.
	 */
	private static boolean hitTestBox(Image image1, int x1, int y1, Image image2, int x2, int y2)
	{
		boolean hit = false;
		final int width = image1.getWidth() - 10;
		final int height = image1.getHeight();
		final int width2 = image2.getWidth() - 20;
		final int height2 = image2.getHeight();
		x1 += 5;
		x2 = x2 - width2 / 2 + 10;
		y2 += height2 / 2 - 10;
		if (x1 + width >= x2 && x1 <= x2 + width2 && y2 + 10 >= y1 && y1 + height >= y2)
		{
			hit = true;
		}
		return hit;
	}
	
	/**
	 * Same test as hitTestBox, but the centred sprite keeps its full image width, from x2 - width
	 * / 2 to x2 + width / 2. Movement code uses it against obstacleTomb, and the grenade blast
	 * uses it against each enemy.
	 */
	private static boolean hitTestCentered(Image image1, int x1, int y1, Image image2, int x2, int y2)
	{
		boolean hit = false;
		final int width = image1.getWidth() - 10;
		final int height = image1.getHeight();
		final int width2 = image2.getWidth();
		final int height2 = image2.getHeight();
		x1 += 5;
		x2 -= width2 / 2;
		y2 += height2 / 2 - 10;
		if (x1 + width >= x2 && x1 <= x2 + width2 && y2 + 10 >= y1 && y1 + height >= y2)
		{
			hit = true;
		}
		return hit;
	}
	
	// Diagonal directions step back along the diagonal looking for a point inside the target box;
	// straight directions test whether the line of given range crosses it.
	private static boolean hitTestDirectional(Image image, int x1, int y1, int x2, int y2, int range, int steps, int direction)
	{
		boolean hit = false;
		int step = steps;
		final int width = image.getWidth();
		// The target box is the image's width centred on x1 and 20 pixels tall, from y1 - 10 to y1
		// + 10; (x2, y2) is where the shot starts.
		x1 -= image.getWidth() / 2;
		y1 -= 10;
		switch (direction)
		{
			case 9:
			{
				// Diagonal points tested are the start plus step on each axis, for step from steps
				// - 1 down to 0; the first point inside the box is a hit, and running out of steps
				// returns false. With steps 28 the reach is 27 pixels per axis.
				do
				{
					if (step <= 0)
					{
						return hit;
					}
					--step;
				}
				while (x2 + step < x1 || x2 + step > x1 + width || y2 + step < y1 || y2 + step > y1 + 20);
				hit = true;
				break;
			}
			case 8:
			{
				// Facing down, the start must be at or above the box top and the reach must pass
				// the box bottom: with the box spanning y 90 to 110, a start at y 75 with range 40
				// reaches 115 and hits, while a start at y 60 reaches only 100 and misses.
				if (y2 + range >= y1 + 20 && y2 <= y1 && x2 <= x1 + width && x2 >= x1)
				{
					hit = true;
					break;
				}
				break;
			}
			case 7:
			{
				do
				{
					if (step <= 0)
					{
						return hit;
					}
					--step;
				}
				while (x2 - step < x1 || x2 - step > x1 + width || y2 + step < y1 || y2 + step > y1 + 20);
				hit = true;
				break;
			}
			case 6:
			{
				// Facing right, the start must be at or left of the box's left edge and the reach
				// must pass its right edge.
				if (x2 + range >= x1 + width && x2 <= x1 && y2 <= y1 + 20 && y2 >= y1)
				{
					hit = true;
					break;
				}
				break;
			}
			case 4:
			{
				// Facing left here, and up in case 2, the start must be beyond the near edge and
				// the reach only needs to touch that near edge.
				if (x2 - range <= x1 + width && x2 >= x1 + width && y2 <= y1 + 20 && y2 >= y1)
				{
					hit = true;
					break;
				}
				break;
			}
			case 3:
			{
				do
				{
					if (step <= 0)
					{
						return hit;
					}
					--step;
				}
				while (x2 + step < x1 || x2 + step > x1 + width || y2 - step < y1 || y2 - step > y1 + 20);
				hit = true;
				break;
			}
			case 2:
			{
				if (y2 - range <= y1 + 20 && y2 >= y1 + 20 && x2 <= x1 + width && x2 >= x1)
				{
					hit = true;
					break;
				}
				break;
			}
			case 1:
			{
				do
				{
					if (step <= 0)
					{
						return hit;
					}
					--step;
				}
				while (x2 - step < x1 || x2 - step > x1 + width || y2 - step < y1 || y2 - step > y1 + 20);
				hit = true;
				break;
			}
		}
		return hit;
	}
	
	/**
	 * One game tick, run at the end of each paint. In stage 0 it loads resources at fixed
	 * loadProgress values, spreading the work over several paints so the bar can redraw between
	 * them. In stage 1 it moves the player and enemies, advances the frame counter, fires while
	 * the key is held and counts down the hit cooldown. In stage 2 it hands control back to the
	 * midlet.
	 */
	private void updateState()
	{
		if (this.stage == 0)
		{
			// paint has already incremented loadProgress, so the first loading tick sees 1 and
			// returns, letting one paint complete before any loading.
			if (this.loadProgress == 1)
			{
				return;
			}
			// At 2 the backgrounds, HUD digits, tombs and ShotManager's shot images are loaded.
			if (this.loadProgress == 2)
			{
				BattleCanvas ptr = this;
				final int n = 10;
				ptr.scoreDigits = new Image[n];
				ptr.numberImages = new Image[n];
				ptr.treeImages = new Image[2];
				try
				{
					// An IOException stops the rest of this block and leaves its later fields
					// unset, but loading still continues with the shot images below.
					ptr.bgLeft = Image.createImage("/bg/bg1.png");
					ptr.bgRight = Image.createImage("/bg/bg2.png");
					ptr.treeImages[0] = Image.createImage("/bg/tree1.png");
					ptr.treeImages[1] = Image.createImage("/bg/tree2.png");
					ptr.bgOverlay = Image.createImage("/bg/bg.png");
					ptr.healthBar = Image.createImage("/bg/health.png");
					for (int i = 0; i < ptr.scoreDigits.length; ++i)
					{
						ptr.scoreDigits[i] = Image.createImage("/bg/s" + i + ".png");
					}
					for (int i = 0; i < ptr.numberImages.length; ++i)
					{
						ptr.numberImages[i] = Image.createImage("/nos/" + i + ".png");
					}
					ptr.tombSource = Image.createImage("/bg/tomb1.png");
					ptr.obstacleTomb = Image.createImage("/bg/tomb2.png");
					ptr.tombImages = new Image[2];
					// Slice 0 is rows 0 to 62 and slice 1 the remaining rows, so tombSource must
					// be taller than 63 pixels.
					ptr.tombImages[0] = Image.createImage(ptr.tombSource, 0, 0, ptr.tombSource.getWidth(), 63, Sprite.TRANS_NONE);
					ptr.tombImages[1] = Image.createImage(ptr.tombSource, 0, 63, ptr.tombSource.getWidth(), ptr.tombSource.getHeight() - 63, Sprite.TRANS_NONE);
					// The source is not needed once both slices exist, so the reference is dropped
					// before a collection is requested.
					ptr.tombSource = null;
					System.gc();
				}
				catch (IOException ex)
				{
					ex.printStackTrace();
				}
				// ShotManager's four shot images are written directly to its fields; a failed load
				// prints its trace and returns.
				ShotManager shots = ptr.shotManager;
				try
				{
					shots.shotImage1 = Image.createImage("/gwp1.png");
					shots.shotImage2 = Image.createImage("/gwp2.png");
					shots.shotImage3 = Image.createImage("/gwp3.png");
					shots.shotImage4 = Image.createImage("/gwp4.png");
					Image.createImage("/gtwp1.png");
					Image.createImage("/gtwp2.png");
					Image.createImage("/gtwp3.png");
					Image.createImage("/gtwp4.png");
				}
				catch (IOException ex)
				{
					ex.printStackTrace();
					return;
				}
			}
			else
			{
				// At 15 the player, weapon, enemy and explosion frames are loaded by loadImages;
				// values between these checkpoints only advance the bar.
				if (this.loadProgress == 15)
				{
					this.loadImages();
					return;
				}
			}
		}
		else if (this.stage == 1)
		{
			if (!this.paused)
			{
				// While the player is dying, movement and enemies stop, but the frame counter and
				// cooldown keep running so the dying animation in drawPlayer can advance.
				if (this.actionState != 4)
				{
					this.movePlayer();
					this.updateEnemies();
				}
				// The counter wraps from 2001 back to 0, so it stays in 0 to 2000.
				++this.frame;
				if (this.frame > 2000)
				{
					this.frame = 0;
				}
				// handleAttack runs after the enemies moved and after the frame increment, so the
				// machine gun's parity test uses the new frame value.
				if (this.firing)
				{
					this.handleAttack();
				}
				if (this.cooldown > 0)
				{
					--this.cooldown;
					return;
				}
			}
		}
		else
		{
			// Sets the midlet's screen state to 9999 and shows the game canvas; the stage itself
			// is left at 2.
			if (this.stage == 2)
			{
				GameMIDlet.screenState = 9999;
				midlet.display.setCurrent(midlet.gameCanvas);
			}
		}
	}
	
	/**
	 * Applies the player's action for this tick: clears the shot pose, walks one step, or ends the
	 * hit pose, then starts dying once rageMeter reaches 100.
	 */
	private void movePlayer()
	{
		move:
		switch (this.actionState)
		{
			// Action 1 lasts one tick, so the tracer or throw pose drawn by drawPlayer appears for
			// a single paint after each shot.
			case 1:
			{
				this.actionState = 0;
				break;
			}
			case 2:
			{
				// Walk frames advance every second tick and wrap by axis: three frames up or down,
				// two left or right. keyPressed resets animFrame on every turn, which keeps an
				// index of 2 from a vertical walk out of the two-frame arrays.
				if (this.frame % 2 == 0)
				{
					++this.animFrame;
					if (this.facing == 2 || this.facing == 8)
					{
						if (this.animFrame > this.playerUpFrames.length - 1)
						{
							this.animFrame = 0;
						}
					}
					else
					{
						if (this.animFrame > this.playerLeftFrames.length - 1)
						{
							this.animFrame = 0;
						}
					}
				}
				switch (this.facing)
				{
					case 2:
					{
						// Each step is 4 pixels. If the player's feet at the new position would
						// touch any obstacle tomb or lower tomb slice, break move leaves the whole
						// switch, skipping both the step and the camera update; the rageMeter
						// check below still runs.
						for (int i = 0; i < this.obstacleX.length; ++i)
						{
							if (BattleCanvas.hitTestCentered(this.obstacleTomb, this.obstacleX[i], this.obstacleY[i], this.playerUpFrames[0], this.playerX, this.playerY - 4) || BattleCanvas.hitTestBox(this.tombImages[1],  tombX[i],  tombY[i], this.playerUpFrames[0], this.playerX, this.playerY - 4)) { break move; }
						}
						// The step is also taken only when the new point lies in the walkable
						// area.
						if (BattleCanvas.isWalkable(this.playerX, this.playerY - 4))
						{
							this.playerY -= 4;
						}
						break;
					}
					case 4:
					{
						for (int i = 0; i < this.obstacleX.length; ++i)
						{
							if (BattleCanvas.hitTestCentered(this.obstacleTomb, this.obstacleX[i], this.obstacleY[i], this.playerUpFrames[0], this.playerX - 4, this.playerY) || BattleCanvas.hitTestBox(this.tombImages[1], this.tombX[i], this.tombY[i], this.playerUpFrames[0], this.playerX - 4, this.playerY)) { break move; }
						}
						if (BattleCanvas.isWalkable(this.playerX - 4, this.playerY))
						{
							this.playerX -= 4;
						}
						break;
					}
					case 6:
					{
						for (int i = 0; i < this.obstacleX.length; ++i)
						{
							if (BattleCanvas.hitTestCentered(this.obstacleTomb, this.obstacleX[i], this.obstacleY[i], this.playerUpFrames[0], this.playerX + 4, this.playerY) || BattleCanvas.hitTestBox(this.tombImages[1], this.tombX[i], this.tombY[i], this.playerUpFrames[0], this.playerX + 4, this.playerY)) { break move; }
						}
						if (BattleCanvas.isWalkable(this.playerX + 4, this.playerY))
						{
							this.playerX += 4;
						}
						break;
					}
					case 8:
					{
						for (int i = 0; i < this.obstacleX.length; ++i)
						{
							if (BattleCanvas.hitTestCentered(this.obstacleTomb, this.obstacleX[i], this.obstacleY[i], this.playerUpFrames[0], this.playerX, this.playerY + 4) || BattleCanvas.hitTestBox(this.tombImages[1], this.tombX[i], this.tombY[i], this.playerUpFrames[0], this.playerX, this.playerY + 4)) { break move; }
						}
						if (BattleCanvas.isWalkable(this.playerX, this.playerY + 4))
						{
							this.playerY += 4;
						}
						break;
					}
				}
				// cameraX centres the player only while it is more than half a display width from
				// both world edges; with a 240-pixel display that is x between 120 and 360, giving
				// cameraX 0 to 240. Outside that range the camera keeps its last value.
				if (this.playerX < (this.screenWidth << 1) - this.midlet.screenWidth / 2 && this.playerX > this.midlet.screenWidth / 2)
				{
					this.cameraX = this.playerX - this.midlet.screenWidth / 2;
					System.out.println("bgx=" + this.cameraX);
				}
				// Above y 80 the camera scrolls up with the player, so cameraY is negative;
				// otherwise it is 0. At y 60, cameraY is -20.
				if (this.playerY < 80)
				{
					this.cameraY = this.playerY - 80;
					break;
				}
				this.cameraY = 0;
				break;
			}
			case 3:
			{
				// Reached when the hit pose was not cleared by drawPlayer because of the blink:
				// animFrame counts up every second tick, and once it passes 1 the player returns
				// to idle rather than to previousAction.
				if (this.frame % 2 == 0)
				{
					++this.animFrame;
					if (this.animFrame > this.playerAttackFrames.length - 2)
					{
						this.animFrame = 0;
						this.actionState = 0;
						break;
					}
					break;
				}
				break;
			}
		}
		// At 100 the player starts dying and every enemy is set to state 0, which draws its first
		// walk frame and is not handled in updateEnemies.
		if (this.rageMeter >= 100)
		{
			this.actionState = 4;
			for (int j = 0; j < this.enemyState.length; ++j)
			{
				this.enemyState[j] = 0;
			}
		}
	}
	
	/**
	 * Sets the direction code to face the player, using a 5-pixel dead zone on each axis. Codes
	 * follow the numeric keypad layout: 1 up-left, 2 up, 3 up-right, 4 left, 6 right, 7 down-left,
	 * 8 down, 9 down-right. When the enemy is within 5 pixels of the player on both axes, the
	 * direction is left unchanged.
	 */
	private void chooseEnemyDirection(int index)
	{
		// For an enemy at (100, 200) and the player at (120, 200), 100 is left of 115 and the y
		// difference is within 5, so the direction becomes 6 (right).
		if (this.enemyX[index] < this.playerX - 5)
		{
			if (this.enemyY[index] < this.playerY - 5)
			{
				this.enemyDirection[index] = 9;
			}
			else if (this.enemyY[index] <= this.playerY + 5)
			{
				this.enemyDirection[index] = 6;
			}
			else if (this.enemyY[index] > this.playerY + 5)
			{
				this.enemyDirection[index] = 3;
			}
		}
		else if (this.enemyX[index] <= this.playerX + 5)
		{
			if (this.enemyY[index] < this.playerY - 5)
			{
				this.enemyDirection[index] = 8;
			}
			else if (this.enemyY[index] > this.playerY + 5 && this.enemyY[index] > this.playerY + 5)
			{
				this.enemyDirection[index] = 2;
			}
		}
		else if (this.enemyX[index] > this.playerX + 5)
		{
			if (this.enemyY[index] < this.playerY - 5)
			{
				this.enemyDirection[index] = 7;
			}
			else if (this.enemyY[index] <= this.playerY + 5)
			{
				this.enemyDirection[index] = 4;
			}
			else if (this.enemyY[index] > this.playerY + 5)
			{
				this.enemyDirection[index] = 1;
			}
		}
	}
	
	/**
	 * Runs each enemy slot's state for one tick, then checks whether its damage has reached the
	 * kill threshold. Walking enemies move, re-aim, turn away from blocked ground or tombs and try
	 * to hit the player; waiting slots respawn on fixed frame intervals.
	 */
	private void updateEnemies()
	{
		for (int i = 0; i < this.enemyState.length; ++i)
		{
			switch (this.enemyState[i])
			{
				// The fired state lasts one tick, enough for paint to draw the red tracer once.
				case 1:
				{
					this.enemyState[i] = 2;
					break;
				}
				case 2:
				{
					// 40 / sqrt2 truncates to 28, the per-axis reach of a diagonal enemy shot that
					// matches the 40-pixel straight reach.
					final int diagonalSteps = (int)(40.0 / this.sqrt2);
					// Walking enemies act only on odd frames, so they move and test their shots on
					// every other tick.
					if (this.frame % 2 != 1)
					{
						break;
					}
					// Each enemy moves one step of enemySpeed in its keypad direction, then re-aims
					// at the player. If the step would leave the walkable area, the enemy turns to
					// a fixed sidestep direction and restarts its walk animation.
					switch (this.enemyDirection[i])
					{
						// Blocked moves turn by a fixed table, each a quarter turn anticlockwise:
						// 1 to 7, 2 to 4, 3 to 1, 4 to 8, 6 to 2, 7 to 9, 8 to 6, 9 to 3. An enemy
						// heading right into the edge of the walkable area therefore turns up and
						// tries that way on its next step.
						case 1:
						{
							if (BattleCanvas.isWalkable(this.enemyX[i] - this.enemySpeed[i], this.enemyY[i] - this.enemySpeed[i]))
							{
								this.enemyX[i] -= this.enemySpeed[i];
								this.enemyY[i] -= this.enemySpeed[i];
								this.chooseEnemyDirection(i);
							}
							else
							{
								this.enemyDirection[i] = 7;
								this.animIndex[i] = 0;
							}
							break;
						}
						case 2:
						{
							if (BattleCanvas.isWalkable(this.enemyX[i], this.enemyY[i] - this.enemySpeed[i]))
							{
								this.enemyY[i] -= this.enemySpeed[i];
								this.chooseEnemyDirection(i);
							}
							else
							{
								this.enemyDirection[i] = 4;
								this.animIndex[i] = 0;
							}
							break;
						}
						case 3:
						{
							if (BattleCanvas.isWalkable(this.enemyX[i] + this.enemySpeed[i], this.enemyY[i] - this.enemySpeed[i]))
							{
								this.enemyX[i] += this.enemySpeed[i];
								this.enemyY[i] -= this.enemySpeed[i];
								this.chooseEnemyDirection(i);
							}
							else
							{
								this.enemyDirection[i] = 1;
								this.animIndex[i] = 0;
							}
							break;
						}
						case 4:
						{
							if (BattleCanvas.isWalkable(this.enemyX[i] - this.enemySpeed[i], this.enemyY[i]))
							{
								this.enemyX[i] -= this.enemySpeed[i];
								this.chooseEnemyDirection(i);
							}
							else
							{
								this.enemyDirection[i] = 8;
								this.animIndex[i] = 0;
							}
							break;
						}
						case 6:
						{
							if (BattleCanvas.isWalkable(this.enemyX[i] + this.enemySpeed[i], this.enemyY[i]))
							{
								this.enemyX[i] += this.enemySpeed[i];
								this.chooseEnemyDirection(i);
							}
							else
							{
								this.enemyDirection[i] = 2;
								this.animIndex[i] = 0;
							}
							break;
						}
						case 7:
						{
							if (BattleCanvas.isWalkable(this.enemyX[i] - this.enemySpeed[i], this.enemyY[i] + this.enemySpeed[i]))
							{
								this.enemyX[i] -= this.enemySpeed[i];
								this.enemyY[i] += this.enemySpeed[i];
								this.chooseEnemyDirection(i);
							}
							else
							{
								this.enemyDirection[i] = 9;
								this.animIndex[i] = 0;
							}
							break;
						}
						case 8:
						{
							if (BattleCanvas.isWalkable(this.enemyX[i], this.enemyY[i] + this.enemySpeed[i]))
							{
								this.enemyY[i] += this.enemySpeed[i];
								this.chooseEnemyDirection(i);
							}
							else
							{
								this.enemyDirection[i] = 6;
								this.animIndex[i] = 0;
							}
							break;
						}
						case 9:
						{
							if (BattleCanvas.isWalkable(this.enemyX[i] + this.enemySpeed[i], this.enemyY[i] + this.enemySpeed[i]))
							{
								this.enemyX[i] += this.enemySpeed[i];
								this.enemyY[i] += this.enemySpeed[i];
								this.chooseEnemyDirection(i);
							}
							else
							{
								this.enemyDirection[i] = 3;
								this.animIndex[i] = 0;
							}
							break;
						}
					}
					// A second check looks one step ahead in the current direction, which may be
					// the re-aimed one, and turns the same way if the feet would touch an obstacle
					// tomb or lower tomb slice; the inner break stops at the first tomb that
					// blocks.
					switch (this.enemyDirection[i])
					{
						case 1:
						{
							for (int j = 0; j < this.obstacleX.length; ++j)
							{
								if (BattleCanvas.hitTestCentered(this.obstacleTomb, this.obstacleX[j], this.obstacleY[j], this.enemyUpLeftFrames[0], this.enemyX[i] - this.enemySpeed[i], this.enemyY[i] - this.enemySpeed[i]))
								{
									this.enemyDirection[i] = 7;
									this.animIndex[i] = 0;
									break;
								}
								if (BattleCanvas.hitTestBox(this.tombImages[1], this.tombX[j], this.tombY[j], this.enemyUpLeftFrames[0], this.enemyX[i] - this.enemySpeed[i], this.enemyY[i] - this.enemySpeed[i]))
								{
									this.enemyDirection[i] = 7;
									this.animIndex[i] = 0;
									break;
								}
							}
							break;
						}
						case 2:
						{
							for (int j = 0; j < this.obstacleX.length; ++j)
							{
								if (BattleCanvas.hitTestCentered(this.obstacleTomb, this.obstacleX[j], this.obstacleY[j], this.enemyUpFrames[0], this.enemyX[i], this.enemyY[i] - this.enemySpeed[i]))
								{
									this.enemyDirection[i] = 4;
									this.animIndex[i] = 0;
									break;
								}
								if (BattleCanvas.hitTestBox(this.tombImages[1], this.tombX[j], this.tombY[j], this.enemyUpFrames[0], this.enemyX[i], this.enemyY[i] - this.enemySpeed[i]))
								{
									this.enemyDirection[i] = 4;
									this.animIndex[i] = 0;
									break;
								}
							}
							break;
						}
						case 3:
						{
							for (int j = 0; j < this.obstacleX.length; ++j)
							{
								if (BattleCanvas.hitTestCentered(this.obstacleTomb, this.obstacleX[j], this.obstacleY[j], this.enemyUpRightFrames[0], this.enemyX[i] + this.enemySpeed[i], this.enemyY[i] - this.enemySpeed[i]))
								{
									this.enemyDirection[i] = 1;
									this.animIndex[i] = 0;
									break;
								}
								if (BattleCanvas.hitTestBox(this.tombImages[1],  tombX[j], tombY[j], this.enemyUpRightFrames[0], this.enemyX[i] + this.enemySpeed[i], this.enemyY[i] - this.enemySpeed[i]))
								{
									this.enemyDirection[i] = 1;
									this.animIndex[i] = 0;
									break;
								}
							}
							break;
						}
						case 4:
						{
							for (int j = 0; j < this.obstacleX.length; ++j)
							{
								if (BattleCanvas.hitTestCentered(this.obstacleTomb, this.obstacleX[j], this.obstacleY[j], this.enemyLeftFrames[0], this.enemyX[i] - this.enemySpeed[i], this.enemyY[i]))
								{
									this.enemyDirection[i] = 8;
									this.animIndex[i] = 0;
									break;
								}
								if (BattleCanvas.hitTestBox(this.tombImages[1],  tombX[j],  tombY[j], this.enemyLeftFrames[0], this.enemyX[i] - this.enemySpeed[i], this.enemyY[i]))
								{
									this.enemyDirection[i] = 8;
									this.animIndex[i] = 0;
									break;
								}
							}
							break;
						}
						case 6:
						{
							for (int j = 0; j < this.obstacleX.length; ++j)
							{
								if (BattleCanvas.hitTestCentered(this.obstacleTomb, this.obstacleX[j], this.obstacleY[j], this.enemyRightFrames[0], this.enemyX[i] + this.enemySpeed[i], this.enemyY[i]))
								{
									this.enemyDirection[i] = 2;
									this.animIndex[i] = 0;
									break;
								}
								if (BattleCanvas.hitTestBox(this.tombImages[1],  tombX[j], tombY[j], this.enemyRightFrames[0], this.enemyX[i] + this.enemySpeed[i], this.enemyY[i]))
								{
									this.enemyDirection[i] = 2;
									this.animIndex[i] = 0;
									break;
								}
							}
							break;
						}
						case 7:
						{
							for (int j = 0; j < this.obstacleX.length; ++j)
							{
								if (BattleCanvas.hitTestCentered(this.obstacleTomb, this.obstacleX[j], this.obstacleY[j], this.enemyDownLeftFrames[0], this.enemyX[i] - this.enemySpeed[i], this.enemyY[i] + this.enemySpeed[i]))
								{
									this.enemyDirection[i] = 9;
									this.animIndex[i] = 0;
									break;
								}
								if (BattleCanvas.hitTestBox(this.tombImages[1],  tombX[j],  tombY[j], this.enemyDownLeftFrames[0], this.enemyX[i] - this.enemySpeed[i], this.enemyY[i] + this.enemySpeed[i]))
								{
									this.enemyDirection[i] = 9;
									this.animIndex[i] = 0;
									break;
								}
							}
							break;
						}
						case 8:
						{
							for (int j = 0; j < this.obstacleX.length; ++j)
							{
								if (BattleCanvas.hitTestCentered(this.obstacleTomb, this.obstacleX[j], this.obstacleY[j], this.enemyDownFrames[0], this.enemyX[i], this.enemyY[i] + this.enemySpeed[i]))
								{
									this.enemyDirection[i] = 6;
									this.animIndex[i] = 0;
									break;
								}
								if (BattleCanvas.hitTestBox(this.tombImages[1],  tombX[j],  tombY[j], this.enemyDownFrames[0], this.enemyX[i], this.enemyY[i] + this.enemySpeed[i]))
								{
									this.enemyDirection[i] = 6;
									this.animIndex[i] = 0;
									break;
								}
							}
							break;
						}
						case 9:
						{
							for (int j = 0; j < this.obstacleX.length; ++j)
							{
								if (BattleCanvas.hitTestCentered(this.obstacleTomb, this.obstacleX[j], this.obstacleY[j], this.enemyDownRightFrames[0], this.enemyX[i] + this.enemySpeed[i], this.enemyY[i] + this.enemySpeed[i]))
								{
									this.enemyDirection[i] = 3;
									this.animIndex[i] = 0;
									break;
								}
								if (BattleCanvas.hitTestBox(this.tombImages[1],  tombX[j],  tombY[j], this.enemyDownRightFrames[0], this.enemyX[i] + this.enemySpeed[i], this.enemyY[i] + this.enemySpeed[i]))
								{
									this.enemyDirection[i] = 3;
									this.animIndex[i] = 0;
									break;
								}
							}
							break;
						}
					}
					// Enemies cannot hit while the cooldown from the player's last hit is running.
					if (this.cooldown <= 0)
					{
						// The enemy fires when the player's hit-pose box lies within 40 pixels of
						// the enemy's centre along its direction, or within 27 pixels per axis on
						// a diagonal.
						if (BattleCanvas.hitTestDirectional(this.playerAttackFrames[0], this.playerX, this.playerY, this.enemyX[i], this.enemyY[i], 40, diagonalSteps, this.enemyDirection[i]))
						{
							// previousAction is saved only when the player is not already in the
							// hit pose, so a second hit still returns the player to the action
							// held before the first.
							this.rageMeter += 2;
							if (this.actionState != 3)
							{
								this.previousAction = this.actionState;
							}
							this.actionState = 3;
							// State 1 makes the next paint draw this enemy's tracer, and the
							// following tick resumes walking.
							this.enemyState[i] = 1;
							final int ni = i;
							BattleCanvas ref = this;
							// The shot start is placed at the sprite edge facing the enemy's
							// direction. Examples: half the width to the left for direction 4, half
							// the height up for direction 2.
							switch (ref.enemyDirection[ni])
							{
								case 1:
								{
									ref.shotX[ni] = ref.enemyX[ni] - ref.enemyUpLeftFrames[0].getWidth() / 2;
									ref.shotY[ni] = ref.enemyY[ni] - ref.enemyUpLeftFrames[0].getHeight() / 2;
									break;
								}
								case 2:
								{
									ref.shotX[ni] = ref.enemyX[ni];
									ref.shotY[ni] = ref.enemyY[ni] - ref.enemyUpFrames[0].getHeight() / 2;
									break;
								}
								case 3:
								{
									ref.shotX[ni] = ref.enemyX[ni] + ref.enemyUpRightFrames[0].getWidth() / 2;
									ref.shotY[ni] = ref.enemyY[ni] - ref.enemyUpRightFrames[0].getHeight() / 2;
									break;
								}
								case 4:
								{
									ref.shotX[ni] = ref.enemyX[ni] - ref.enemyLeftFrames[0].getWidth() / 2;
									ref.shotY[ni] = ref.enemyY[ni] - 5;
									break;
								}
								case 6:
								{
									ref.shotX[ni] = ref.enemyX[ni] + ref.enemyRightFrames[0].getWidth() / 2;
									ref.shotY[ni] = ref.enemyY[ni] - 5;
									break;
								}
								case 7:
								{
									// Downward directions 7, 8 and 9 keep the enemy's centre
									// height, and direction 8 starts at the centre itself.
									ref.shotX[ni] = ref.enemyX[ni] - ref.enemyDownLeftFrames[0].getWidth() / 2;
									ref.shotY[ni] = ref.enemyY[ni];
									break;
								}
								case 8:
								{
									ref.shotX[ni] = ref.enemyX[ni];
									ref.shotY[ni] = ref.enemyY[ni];
									break;
								}
								case 9:
								{
									ref.shotX[ni] = ref.enemyX[ni] + ref.enemyDownRightFrames[0].getWidth() / 2;
									ref.shotY[ni] = ref.enemyY[ni];
									break;
								}
							}
							// Ten ticks of cooldown make the player blink and ignore further enemy
							// hits.
							this.cooldown = 10;
							this.animFrame = 0;
						}
						else
						{
							// plain bounding-box contact between player and enemy
							final Image playerImage = this.playerAttackFrames[0];
							final Image enemyImage = this.enemyUpFrames[0];
							// Touching counts as a hit when no directional shot landed. This test
							// treats both positions as top-left corners of the player's hit-pose
							// frame and the enemy's up frame, and touching edges count.
							if (this.playerX + playerImage.getWidth() >= this.enemyX[i] && this.playerX <= this.enemyX[i] + enemyImage.getWidth() && this.enemyY[i] + enemyImage.getHeight() >= this.playerY && this.playerY + playerImage.getHeight() >= this.enemyY[i])
							{
								this.rageMeter += 2;
								if (this.actionState != 3)
								{
									this.previousAction = this.actionState;
								}
								this.actionState = 3;
								this.animFrame = 0;
								this.cooldown = 10;
							}
						}
					}
					break;
				}
				// Dying clears the damage each tick, so the slot respawns with zero hits; paint
				// ends the dying state.
				case 4:
				{
					this.enemyHits[i] = 0;
					break;
				}
				case 3:
				{
					// The hit flash from handleAttack or a grenade lasts until a tick where frame
					// % 4 is 3.
					if (this.frame % 4 == 3)
					{
						this.enemyState[i] = 2;
					}
					break;
				}
				case 5:
				{
					// Normal slots may respawn on frames divisible by 6, bosses on frames
					// divisible by 300. At level start frame is 0, so slot 0, the boss, appears on
					// the first tick, frame becomes 1, and the next slot waits until frame reaches
					// 6.
					int spawnInterval = 6;
					if (i < this.bossCount)
					{
						spawnInterval = 300;
					}
					// The frame counter is bumped right after a spawn. This makes
					// frame % spawnInterval non-zero for the rest of this loop, so at most one
					// waiting slot respawns per tick instead of all waiting slots appearing
					// together.
					if (this.frame % spawnInterval == 0)
					{
						++this.frame;
						// The remainder of a random int can be negative, so taking its absolute
						// value gives 0 to 13 here, 1 to 3 for the direction and 0 or 1 for the
						// speed offset.
						final int spawnIndex = Math.abs(this.random.nextInt() % this.spawnPoints.length);
						final int direction = Math.abs(this.random.nextInt() % 3) + 1;
						// Normal enemies move 1 or 2 pixels per step, bosses 3.
						this.enemySpeed[i] = 1 + Math.abs(this.random.nextInt() % 2);
						if (i < this.bossCount)
						{
							this.enemySpeed[i] = 3;
						}
						// Spawn points from the middle index on (the bottom row) get an upward
						// direction (1 to 3). The rest get a downward one (direction + 6, giving 7
						// to 9).
						if (spawnIndex >= this.spawnPoints.length / 2)
						{
							this.enemyDirection[i] = direction;
						}
						else
						{
							this.enemyDirection[i] = direction + 6;
						}
						this.enemyX[i] = this.spawnPoints[spawnIndex][0];
						this.enemyY[i] = this.spawnPoints[spawnIndex][1];
						this.enemyState[i] = 2;
						this.animIndex[i] = 0;
						if (i < this.bossCount)
						{
							System.out.println("ex[" + i + "]=" + this.enemyX[i] + "||ey[" + i + "]=" + this.enemyY[i]);
						}
					}
					break;
				}
			}
			if (i < this.bossCount)
			{
				// Slots below bossCount are bosses and need more than 20 hits. Other slots need
				// more than 10.
				if (this.enemyHits[i] > 20 && this.enemyState[i] != 4)
				{
					++this.bossKills;
					this.enemyState[i] = 4;
					// Score is rebuilt from both kill counts rather than added to: 10 normal kills
					// and 3 boss kills give 20 + 15 = 35.
					this.score = this.normalKills * this.normalKillPoints + this.bossKills * this.bossKillPoints;
					if (this.score > 9999)
					{
						// Capped at 9999, the largest value the four-digit display shows.
						this.score = 9999;
					}
				}
			}
			else if (this.enemyHits[i] > 10 && this.enemyState[i] != 4)
			{
				// Checking for state 4 keeps a slot from being counted twice while it dies; its
				// hits are cleared on the next tick.
				this.enemyState[i] = 4;
				++this.normalKills;
				this.score = this.normalKills * this.normalKillPoints + this.bossKills * this.bossKillPoints;
				if (this.score > 9999)
				{
					this.score = 9999;
				}
			}
		}
	}
	
	/**
	 * Performs one attack for the selected weapon, called from updateState on every tick while
	 * firing is set. Weapon 4 launches a grenade; other weapons hit the first live enemy in slot
	 * order that lies within 80 pixels along the player's facing, or draw a full-length tracer
	 * when none does, then play a sound and spend ammo.
	 */
	private void handleAttack()
	{
		if (this.weaponIndex == 4)
		{
			// Only one grenade can be in the air, so a new throw waits for specialPhase to return
			// to 0.
			if (this.slotCounts[3] > 0 && this.specialPhase == 0)
			{
				// A grenade costs one from slot 3 as soon as it is thrown.
				--this.slotCounts[3];
				this.specialPhase = 1;
				this.actionState = 1;
				this.animFrame = 0;
				// The grenade keeps the facing it was thrown in, even if the player turns while it
				// flies.
				this.specialDirection = this.facing;
				switch (this.facing)
				{
					case 2:
					{
						this.specialX = this.playerX;
						// Up, left and right throws start half the hit-pose height above the
						// player's centre; down throws start half the right-frame height below it.
						this.specialY = this.playerY - this.playerAttackFrames[0].getHeight() / 2;
						break;
					}
					case 4:
					{
						this.specialX = this.playerX;
						this.specialY = this.playerY - this.playerAttackFrames[0].getHeight() / 2;
						break;
					}
					case 6:
					{
						this.specialX = this.playerX;
						this.specialY = this.playerY - this.playerAttackFrames[0].getHeight() / 2;
						break;
					}
					case 8:
					{
						this.specialX = this.playerX;
						this.specialY = this.playerY + this.playerRightFrames[0].getHeight() / 2;
						break;
					}
				}
			}
			// With no grenades left, weaponIndex steps down to the highest lower weapon that still
			// has ammo, or to 0, which needs none.
			if (this.slotCounts[3] == 0)
			{
				while (this.weaponIndex > 0 && this.slotCounts[this.weaponIndex - 1] == 0)
				{
					--this.weaponIndex;
				}
			}
			return;
		}
		// Weapon 2 fires only on ticks whose frame parity matches the parity stored when fire was
		// pressed, so every other tick; on the others the tracer collapses to its start and firing
		// stays set.
		if (this.weaponIndex == 2)
		{
			if (this.frame % 2 != this.loadProgress)
			{
				this.lineEndX = this.lineStartX;
				this.lineEndY = this.lineStartY;
				return;
			}
		}
		else
		{
			// Weapons 0, 1 and 3 fire once per key press.
			this.firing = false;
		}
		BattleCanvas ptr = this;
		int diagonalSteps = (int)(80.0 / ptr.sqrt2);
		ptr.animFrame = 0;
		int i = 0;
		// Slots are tried in index order and the loop stops at the first hit, so one shot damages
		// at most one enemy; dying and waiting slots are skipped. The target is the enemy's
		// head-frame box and the shot starts at the player's centre.
		while (i < ptr.enemyState.length)
		{
			if (ptr.enemyState[i] != 5 && ptr.enemyState[i] != 4 && BattleCanvas.hitTestDirectional(ptr.enemyHeadFrames[0], ptr.enemyX[i], ptr.enemyY[i], ptr.playerX, this.playerY, 80, diagonalSteps, ptr.facing))
			{
				// Damage per shot: weapon 0 adds 1, weapon 1 adds 2, weapon 2 adds 4, weapon 3
				// adds 6. A normal enemy dies above 10 hits, so it takes 11 shots from weapon 0 or
				// 2 from weapon 3.
				switch (ptr.weaponIndex)
				{
					case 0:
					{
						ptr.enemyHits[i]++;
						break;
					}
					case 1:
					{
						ptr.enemyHits[i] += 2;
						break;
					}
					case 2:
					{
						ptr.enemyHits[i] += 4;
						break;
					}
					case 3:
					{
						ptr.enemyHits[i] += 6;
						break;
					}
				}
				
				ptr.enemyState[i] = 3;
				// The tracer ends at the hit enemy's centre and starts at the muzzle, pushed out
				// by attackOffsets for the current weapon; left and right muzzles sit 5 pixels
				// above the centre.
				ptr.lineEndX = ptr.enemyX[i];
				ptr.lineEndY = ptr.enemyY[i];
				switch (ptr.facing)
				{
					case 2:
					{
						ptr.lineStartX = ptr.playerX;
						ptr.lineStartY = ptr.playerY - ptr.playerUpFrames[0].getHeight() / 2;
						break;
					}
					case 4:
					{
						ptr.lineStartX = ptr.playerX - ptr.playerLeftFrames[0].getWidth() / 2 - ptr.attackOffsets[ptr.weaponIndex];
						ptr.lineStartY = ptr.playerY - 5;
						break;
					}
					case 6:
					{
						ptr.lineStartX = ptr.playerX + ptr.playerRightFrames[0].getWidth() / 2 + ptr.attackOffsets[ptr.weaponIndex];
						ptr.lineStartY = ptr.playerY - 5;
						break;
					}
					case 8:
					{
						// Facing down, the tracer starts attackOffsets below the centre; facing up
						// it starts at the sprite's top edge with no weapon offset.
						ptr.lineStartY = ptr.playerY + ptr.attackOffsets[ptr.weaponIndex];
						ptr.lineStartX = ptr.playerX;
						break;
					}
				}
				ptr.actionState = 1;
				break;
			}
			else
				i++;
		}
		// nothing was hit: draw the shot at full range
		if (i >= ptr.enemyState.length)
		{
			// With nothing hit, the tracer runs 80 pixels from the player along the facing, the
			// same reach the hit test used.
			switch (this.facing)
			{
				case 2:
				{
					ptr.lineStartY = ptr.playerY - ptr.playerUpFrames[0].getHeight() / 2;
					ptr.lineStartX = ptr.playerX;
					ptr.lineEndX = ptr.playerX;
					ptr.lineEndY = ptr.playerY - 80;
					break;
				}
				case 4:
				{
					ptr.lineStartX = ptr.playerX - ptr.playerLeftFrames[0].getWidth() / 2 - ptr.attackOffsets[this.weaponIndex];
					ptr.lineStartY = ptr.playerY - 5;
					ptr.lineEndX = ptr.playerX - 80;
					ptr.lineEndY = ptr.playerY - 5;
					break;
				}
				case 6:
				{
					ptr.lineStartX = ptr.playerX + ptr.playerRightFrames[0].getWidth() / 2 + ptr.attackOffsets[ptr.weaponIndex];
					ptr.lineStartY = ptr.playerY - 5;
					ptr.lineEndX = ptr.playerX + 80;
					ptr.lineEndY = ptr.playerY - 5;
					break;
				}
				case 8:
				{
					ptr.lineStartY = ptr.playerY + ptr.attackOffsets[ptr.weaponIndex];
					ptr.lineStartX = ptr.playerX;
					ptr.lineEndX = ptr.playerX;
					ptr.lineEndY = ptr.playerY + 80;
					break;
				}
			}
			// Either way the player shows the shot pose for one tick.
			this.actionState = 1;
		}
		// Weapon 2 starts the machine gun sound and every other hitscan weapon the shotgun sound;
		// keyReleased stops the machine gun.
		if (this.midlet.mode == 0)
		{
			if (this.weaponIndex == 2)
			{
				try
				{
					this.midlet.machinegunPlayer.start();
				}
				catch (MediaException ex)
				{
					ex.printStackTrace();
				}
			}
			else
			{
				try
				{
					this.midlet.shotgunPlayer.start();
				}
				catch (MediaException ex)
				{
					ex.printStackTrace();
				}
			}
		}
		// Ammo is checked after the shot is made: a positive count is lowered by one, while an
		// empty count moves weaponIndex down to the nearest lower weapon with ammo, or to 0.
		if (this.weaponIndex > 0)
		{
			if (this.slotCounts[this.weaponIndex - 1] > 0)
			{
				--this.slotCounts[this.weaponIndex - 1];
			}
			else
			{
				while (this.weaponIndex > 0)
				{
					if (this.slotCounts[this.weaponIndex - 1] != 0)
					{
						break;
					}
					--this.weaponIndex;
				}
			}
		}
	}
	
	/**
	 * Moves the grenade one phase on even ticks; the phase is raised before the move, so a throw
	 * starting at phase 1 moves on reaching phases 2 to 6. Up and down throws move 6 pixels per
	 * phase, 30 in all. Left and right throws arc: one step of 15 across and 10 up, then three of
	 * 10 across and 10 down, ending 45 pixels across and 20 below the start.
	 */
	private void animateSpecial()
	{
		if (this.frame % 2 == 0)
		{
			++this.specialPhase;
			switch (this.specialDirection)
			{
				case 8:
				{
					if (this.specialPhase > 0)
					{
						this.specialY += 6;
						break;
					}
					break;
				}
				case 6:
				{
					switch (this.specialPhase)
					{
						case 1:
						case 2:
						{
							this.specialX += 15;
							this.specialY -= 10;
							break;
						}
						case 3:
						case 4:
						{
							this.specialX += 10;
							this.specialY += 10;
							break;
						}
						case 5:
						{
							this.specialX += 10;
							this.specialY += 10;
							break;
						}
					}
					break;
				}
				case 4:
				{
					switch (this.specialPhase)
					{
						case 1:
						case 2:
						{
							this.specialX -= 15;
							this.specialY -= 10;
							break;
						}
						case 3:
						case 4:
						{
							this.specialX -= 10;
							this.specialY += 10;
							break;
						}
						case 5:
						{
							this.specialX -= 10;
							this.specialY += 10;
							break;
						}
					}
					break;
				}
				case 2:
				{
					if (this.specialPhase > 0)
					{
						this.specialY -= 6;
						break;
					}
					break;
				}
			}
		}
	}
	
	/**
	 * Turns key presses into state changes that later ticks act on; nothing moves here. Every key
	 * is ignored while the player is dying.
	 */
	public final void keyPressed(int keyCode)
	{
		if (this.actionState != 4)
		{
			switch (keyCode)
			{
				// '#', together with the paired code, toggles pause, but only during
				// play.
				case -7:
				case KEY_POUND:
				{
					if (this.stage==1)
					{
						this.paused = !this.paused;
					}
					break;
				}
				// '*' quits the level from play, but only while not paused.
				case -6:
				case KEY_STAR:
				{
					if (!this.paused && this.stage==1)
					{
						this.stage=10;
					}
					break;
				}
				// Fire sets firing for updateState to act on and records the current frame parity
				// in loadProgress for the machine gun's timing; it has effect only in the play
				// stage.
				case -5:
				case KEY_NUM5:
				{
					if (this.stage==1)
					{
					this.firing = true;
					this.loadProgress = this.frame % 2;
					}
					break;
				}
				// Direction keys set the facing and start walking; animFrame is reset because the
				// walk arrays differ in length. Unlike fire and pause, these are accepted in any
				// stage.
				case -4:
				case KEY_NUM6:
				{
					this.facing = 6;
					this.animFrame = 0;
					this.actionState = 2;
					break;
				}
				case -3:
				case KEY_NUM4:
				{
					this.facing = 4;
					this.animFrame = 0;
					this.actionState = 2;
					break;
				}
				case -2:
				case KEY_NUM8:
				{
					this.facing = 8;
					this.animFrame = 0;
					this.actionState = 2;
					break;
				}
				case -1:
				case KEY_NUM2:
				{
					this.facing = 2;
					this.animFrame = 0;
					this.actionState = 2;
					break;
				}
			}
		}
	}
	
	/**
	 * Ends firing or walking. Releasing a direction key steps the player 2 pixels back against
	 * that direction, without the walkability and tomb checks that movePlayer makes.
	 */
	public final void keyReleased(int keyCode)
	{
		switch (keyCode)
		{
			case -5:
			case KEY_NUM5:
			{
				this.firing = false;
				break;
			}
			case -4:
			case KEY_NUM6:
			{
				this.actionState = 0;
				this.animFrame = 0;
				this.playerX -= 2;
				break;
			}
			case -3:
			case KEY_NUM4:
			{
				this.actionState = 0;
				this.animFrame = 0;
				this.playerX += 2;
				break;
			}
			case -2:
			case KEY_NUM8:
			{
				this.actionState = 0;
				this.playerY -= 2;
				this.animFrame = 0;
				break;
			}
			case -1:
			case KEY_NUM2:
			{
				this.actionState = 0;
				this.playerY += 2;
				this.animFrame = 0;
				break;
			}
		}
		// With weapon 2 selected, any key release stops the machine gun sound.
		if (this.weaponIndex == 2)
		{
			try
			{
				this.midlet.machinegunPlayer.stop();
			}
			catch (MediaException ex)
			{
				ex.printStackTrace();
			}
		}
	}
	/**
	 * Starts a level.
	 * 
	 * @param enemies number of enemy slots
	 */
	public final void startLevel(int enemies)
	{
		// Resets score, kill counts and the frame counter for a new level.
		this.score = 0;
		this.normalKills = 0;
		this.bossKills = 0;
		this.frame = 0;
		// The player starts facing down at world x screenWidth, the centre of the two background
		// halves, with the camera centred on it.
		this.facing = 8;
		this.actionState = 0;
		this.playerX = this.screenWidth;
		this.playerY = this.screenHeight / 2;
		this.cameraX = this.playerX - this.midlet.screenWidth / 2;
		this.cameraY = 0;
		this.lineStartX = this.screenWidth;
		this.lineStartY = this.screenHeight / 2;
		// rageMeter starts at 0, so the health bar is drawn full.
		this.rageMeter = 0;
		this.lineEndX = this.screenWidth;
		this.lineEndY = this.screenHeight / 2;
		this.animFrame = 0;
		this.weaponIndex = 0;
		// All per-enemy arrays are created at the requested size; every other method loops over
		// enemyState.length, so this size is the number of slots, the first bossCount of them
		// bosses.
		this.enemyDirection = new int[enemies];
		this.enemySpeed = new int[enemies];
		this.enemyState = new int[enemies];
		this.animIndex = new int[enemies];
		this.enemyX = new int[enemies];
		this.enemyY = new int[enemies];
		this.shotX = new int[enemies];
		this.shotY = new int[enemies];
		this.animIndex = new int[enemies];
		this.enemyHits = new int[enemies];
		// Every slot starts waiting in state 5, so enemies appear through the respawn timing in
		// updateEnemies rather than all at once.
		for (int j = 0; j < this.enemyState.length; ++j)
		{
			this.enemyState[j] = 5;
		}
		// This sets the play stage directly, so the images loaded during stage 0 must already be
		// in place before the next paint.
		this.stage = 1;
		this.specialX = 0;
		this.specialY = 0;
		this.specialPhase = 0;
		this.specialDirection = 0;
		// All four ammo slots start at zero with weapon 0 selected.
		this.slotCounts = new int[4];
		this.firing = false;
		this.paused = false;
		// ShotManager's arrays are recreated with two entries each, clearing any shots from a
		// previous level.
		this.shotManager.xs = new int[2];
		this.shotManager.ys = new int[2];
		this.shotManager.states = new int[2];
		this.shotManager.types = new int[2];
	}
}
