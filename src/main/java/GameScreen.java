/*
 * Drives every non-gameplay screen as one canvas whose behaviour depends on the shared static
 * GameMIDlet.screenState. paint draws the screen for the current state, and it may also advance
 * the state, load or drop images, or hand the display to another displayable. keyPressed reads the
 * same state to move menu cursors, change the volume and help pages, and calls handleSelect, which
 * maps a confirmed choice to the next state value. Images are loaded in bundles, and releaseImages
 * runs before another bundle is loaded; loadMenuImages also clears the image arrays of
 * midlet.battleCanvas, so memory is traded between the menus and the battle. Multi-line text goes
 * through drawTextPage, which keeps pageIndex and pageCount in fields that keyPressed also moves.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;

/**
 * Menu state lives in instance fields, but moving between screens goes through the static
 * GameMIDlet.screenState. Any displayable that changes that value changes what the next paint of
 * this canvas shows.
 */
public final class GameScreen extends Canvas
{
    /**
     * Supplies screen size, fonts, sound players, volume controls and the other displayables.
     * Every paint and key path dereferences it, so it must be non-null from construction on.
     */
    GameMIDlet midlet;
    /**
     * Number of pages in the text last passed to drawTextPage, that is ceil(lines / linesPerPage);
     * it is recomputed on every call.
     */
    private int pageCount;
    /**
     * Starts as the loading-bar picture. State 21111 replaces it with menu.png, which the warning
     * screen then draws at the top.
     */
    private Image loadingImage;
    private Image soundImage;
    private Image introImage;
    private Image buttonImage;
    Image menuImage;
    Image bgImage;
    private Image prevArrowImage;
    private Image nextArrowImage;
    /**
     * Ten digit images indexed by value, loaded from /sc/0.png to /sc/9.png by loadMenuImages. The
     * scorecard screen indexes it directly by digit, so it must be loaded before state 910 paints.
     */
    private Image[] digitImages;
    private Image volumeOffImage;
    private Image volumeOnImage;
    /**
     * Current page of the text drawn by drawTextPage. handleSelect resets it to 0, and
     * drawTextPage clamps it to 1..pageCount before use, so 0 shows the first page.
     */
    private int pageIndex;
    /**
     * Instructions page 0, 1 or 2. For any other value the instructions screen draws only the menu
     * picture and the bottom band.
     */
    private int helpPage;
    /**
     * Loading-bar width in pixels, advanced by 5 per paint. It reaches exactly 120 and is reset
     * there, so it stays within the byte limit of 127.
     */
    private byte progress;
    /**
     * Set to true when * is pressed on the submit prompt (state 13), and to false when # is
     * pressed there.
     */
    boolean submitScore;
    /**
     * True once state 15 has opened the pause menu for a running game. While it is true, state 20
     * skips its own menu and switches straight to midlet.battleCanvas. New Game from the pause menu
     * and Play Again from the main menu clear it.
     */
    private boolean gameInProgress;
    String names[];
    /**
     * Six slots. paint lists indexes 0 to 4 as the top five, and the decline path of the submit
     * prompt writes the current score into index 5 before comparing it with those five.
     */
    int scores[];
    /**
     * Entries 0 and 2 also carry state. Entry 2 toggles between Sound On and Sound Off, and entry
     * 0 is rewritten to Continue or Play Again; handleSelect compares these texts to decide where
     * an entry leads.
     */
    private String mainMenuItems[];
    private String difficultyNames[];
    private String pauseMenuItems[];
    private String textLines[];
    /**
     * Cursor into mainMenuItems, kept in 0..6 by wrap-around in keyPressed; handleSelect turns it
     * into state 20 + menuSelection.
     */
    private int menuSelection;
    /**
     * Cursor into pauseMenuItems (0..3); it is reset to 0 each time state 15 opens the pause menu.
     */
    private int pauseSelection;
    /**
     * Set to 0 or 2 just before the display is passed to another displayable.
     */
    int nextScreen;
    /**
     * Index into difficultyNames. handleSelect resets it to 0 after every confirmed choice, so the
     * difficulty menu always opens on its first entry.
     */
    private int difficultySelection;

    /**
     * Instruction-page images. They are loaded the first time their page is painted and dropped
     * again by releaseImages.
     */
    private Image pistolImage;
    private Image ak47Image;
    private Image shotgunImage;
    private Image grenadeImage;
    private Image bossImage;
    private Image enemyImage;

    /**
     * Builds the menu text tables and loads only the three images needed before the menus: intro,
     * loading bar and sound prompt. If one of these loads fails, the trace is printed, and that
     * image and any after it stay null.
     */
    public GameScreen(GameMIDlet midlet)
    {
        int defaultFlags[] = {
            1, 1, 1, 1, 1, 1
        };
        names = (new String[] {        	
            "A", "B", "C", "D", "E", "F"
        });
        scores = (new int[6]);
        mainMenuItems = (new String[] {
            "Start Game", "Instructions", "Sound On", "Top Score", "Global Scorecard", "About Pufferworks", "Exit"
        });
        difficultyNames = (new String[] {
            "Blood Bath", "Carnage", "Suicidal"
        });
        pauseMenuItems = (new String[] {
            "Continue", "New Game", "Main Menu", "Exit"
        });
        String gameTitle[] = {
            "a", "b", "c", "d","e","f","g","h","i","j","k",
            "l","m","n","o","p","q","r","s","t","u","v",
            "w","x","y","z",
        };
        this.midlet = midlet;
        // Only the array is created here. The digit images are loaded by loadMenuImages, which
        // also recreates the array.
        digitImages = new Image[10];
        String countryNames[][] = {
            {"Algeria", "Argentina", "Armenia", "Australia", "Austria", "Azerbaijan", "other"},
            {"Bahrain", "Bangladesh", "Belgium", "Bolivia", "Bosnia", "Botswana", "Brazil", "Brunei", "Bulgaria",
             "other"},
            {"Cambodia", "Canada", "Chile", "China", "Colombia", "Croatia", "Cuba", "Cyprus", "Czech Republic",
             "other"}, {"Denmark", "other"}, {"Ecuador", "Egypt", "Estonia", "Ethiopia", "other"},
            {"Finland", "France", "other"}, {"Germany", "Ghana", "Greece", "other"},
            {"Hong Kong", "Hungary", "other"},
            {"India", "Indonesia", "Iran", "Ireland", "Israel", "Italy", "other"},
            {"Jamaica", "Japan", "Jordan", "other"}, {"Kazakhstan", "Kenya", "Kuwait", "other"},
            {"Latvia", "Lebanon", "Libya", "Lithuania", "other"},
            {"Macao", "Macedonia", "Malaysia", "Mauritius", "Mexico", "Morocco", "other"},
            {"Namibia", "Nepal", "Netherlands", "New Zealand", "Nigeria", "Norway", "other"}, {"Oman", "other"},
            {"Pakistan", "Paraguay", "Peru", "Philippines", "Poland", "Portugal", "other"}, {"Qatar", "other"},
            {"Romania", "Russia", "other"},
            {"Saudi Arabia", "Serbia", "Singapore", "Slovakia", "Slovenia", "South Africa", "Spain", "Sri Lanka",
             "Sweden", "Switzerland", "Syria", "other"}, {"Taiwan", "Tanzania", "Thailand", "Turkey", "other"},
            {"Uganda", "Ukraine", "United Arab Emirates", "United Kingdom", "United States", "Uruguay", "other"},
            {"Venezuela", "Vietnam", "other"}, {"other"}, {"other"}, {"Yemen", "other"},
            {"Zambia", "Zimbabwe", "other"}
        };
        
        try {
         introImage = Image.createImage("/intro.png");
         loadingImage = Image.createImage("/loading.png");
         soundImage = Image.createImage("/sound.png");
        }catch(Exception ex) {
         ex.printStackTrace();
            return;
        }
        return;
    }

    /**
     * Drops the references to the menu, help and intro images, then requests garbage collection so
     * the memory can be reclaimed before another image set loads. soundImage is the only picture
     * field left set. Afterwards menuImage, buttonImage and digitImages are null, so a screen that
     * draws them must be reached through loadMenuImages; states 11112 and 9999 call it right after
     * this.
     */
    private void releaseImages() {
        menuImage = null;
        volumeOffImage = null;
        volumeOnImage = null;
        introImage = null;
        loadingImage = null;
        bossImage =null;
        enemyImage= null;
        buttonImage =null;
        pistolImage= null;
        ak47Image= null;
        shotgunImage= null;
        grenadeImage=null;
        prevArrowImage  =null;
        nextArrowImage =null;
        // Because the array itself is nulled, and not just its entries, loadMenuImages must
        // allocate a new one before filling it.
        digitImages = null;
        System.gc();
        
        return;
    }

    /**
     * Frees the battle canvas image arrays, then loads the menu picture, both arrows, the empty
     * and full volume bars, the selection button and the ten digit images.
     */
    private void loadMenuImages() // 메뉴 그림 불러내기
    {
    	//BattleCanvas로부터 각종 배열 null로 초기화 하는(모든 이미지 할당해제 하는)부분
    	BattleCanvas battlecanvas=midlet.battleCanvas;
    	// Clearing these before the menu images are allocated lets the battle images be reclaimed
    	// first, which lowers peak memory during the switch.
    	battlecanvas.bgLeft = null;
        battlecanvas.bgRight = null;
        battlecanvas.scoreDigits = null;
        battlecanvas.numberImages= null;
        battlecanvas.treeImages=null;
        battlecanvas.bgOverlay=null;
        battlecanvas.healthBar=null;
        battlecanvas.tombImages=null;
        battlecanvas.playerUpFrames=null;
		battlecanvas.playerDownFrames=null;
		battlecanvas.playerLeftFrames=null;
		battlecanvas.playerRightFrames=null;
		battlecanvas.playerAttackFrames=null;
		battlecanvas.swingUpFrames=null;
		battlecanvas.swingDownFrames=null;
		battlecanvas.swingLeftFrames=null;
		battlecanvas.swingRightFrames=null;
		battlecanvas.weaponSet1Frames=null;
		battlecanvas.weaponSet2Frames=null;
		battlecanvas.bossUpFrames=null;
		battlecanvas.bossLeftFrames=null;
		battlecanvas.bossRightFrames=null;
		battlecanvas.bossDownFrames=null;
		battlecanvas.bossUpLeftFrames=null;
		battlecanvas.bossDownLeftFrames=null;
		battlecanvas.bossUpRightFrames=null;
		battlecanvas.bossDownRightFrames=null;
		battlecanvas.bossHeadFrames=null;
		battlecanvas.enemyUpFrames=null;
		battlecanvas.enemyLeftFrames=null;
		battlecanvas.enemyRightFrames=null;
		battlecanvas.enemyDownFrames=null;
		battlecanvas.enemyUpLeftFrames=null;
		battlecanvas.enemyDownLeftFrames=null;
		battlecanvas.enemyUpRightFrames=null;
		battlecanvas.enemyDownRightFrames=null;
		battlecanvas.enemyHeadFrames=null;
		battlecanvas.explosionFrames=null;
		battlecanvas.specialWeaponImage=null;

        // All loads share one try block. The first missing resource stops the rest, which keep
        // whatever they held before, and the digit slots after it stay null.
        try{
            digitImages = new Image[10];

            menuImage = Image.createImage("/menu.png");
            prevArrowImage = Image.createImage("/arrow1.png");
            nextArrowImage = Image.createImage("/arrow.png");
            volumeOffImage = Image.createImage("/vol0.png");
            volumeOnImage = Image.createImage("/vol1.png");
            buttonImage = Image.createImage("/btn.png");

            // Builds the paths /sc/0.png to /sc/9.png, so digitImages[d] holds the picture of
            // digit d.
            for(int index = 0; index < digitImages.length; index++)
                digitImages[index] = Image.createImage("/sc/" + index + ".png");

        }       catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * The platform calls this when the canvas leaves the screen. With sound on (mode 0) it stops
     * the intro music and ignores any failure, so hiding never throws.
     */
    public final void hideNotify() {
        if(midlet.mode == 0)
            try{
                midlet.introPlayer.stop();
            }catch(Exception exception) { }
    }

	/**
	 * Clears to black, then draws the screen for GameMIDlet.screenState. Several states do work
	 * instead of, or as well as, drawing: they load or release images, change screenState and
	 * switch the display, so the next repaint shows the new state. Help pages return early and
	 * paint their own closing band; every other path ends by blacking out the band below
	 * midlet.screenHeight.
	 */
	public final void paint(Graphics graphics)
    {
		graphics.setFont(midlet.smallFont); //어플의 기본 font
        graphics.setColor(0x0);//기본색은 검은색
        graphics.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);//다 검은색으로 칠해준다.
        
                // Logs the current state on every repaint.
                System.out.println("a=" + GameMIDlet.screenState);
		switch(GameMIDlet.screenState) {
		case -1: //사운드 설정화면
                // The white background lies under the centred sound picture. The two labels name
                // the keys that keyPressed treats as yes and no.
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
                graphics.drawImage(soundImage, midlet.screenWidth / 2, midlet.screenHeight / 2, Graphics.HCENTER|Graphics.VCENTER);
                midlet.blackFont.drawText(graphics, "Yes(*)", 10, midlet.screenHeight - 20, Graphics.TOP | Graphics.LEFT);
                midlet.blackFont.drawText(graphics, "(#)No", midlet.screenWidth - 10, midlet.screenHeight - 20, Graphics.TOP | Graphics.RIGHT);
                
                break;		
		case 0: //Loading화면
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
                graphics.drawImage(loadingImage, midlet.screenWidth / 2, midlet.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                graphics.setColor(255, 255, 255);
                // A white track 120 pixels wide, centred horizontally and 40 pixels above the
                // bottom. The red fill over it grows with progress, and a black frame is drawn on
                // top.
                graphics.fillRect(midlet.screenWidth / 2 - 60, midlet.screenHeight - 40, 120, 10);
                graphics.setColor(255,0, 0);
                // Each repaint adds 5, so the bar fills after 24 repaints (0, 5, ..., 120).
                // Reaching 120 resets the counter and moves to the sound prompt (state -1).
                progress += 5;
                graphics.fillRect(midlet.screenWidth / 2 - 60, midlet.screenHeight - 40, progress, 10);
                graphics.setColor(0, 0, 0);
                graphics.drawRect(midlet.screenWidth / 2 - 60, midlet.screenHeight - 40, 120, 10);

                if(progress >= 120) {
                    progress = 0;
                    GameMIDlet.screenState = -1;
                }
                break;

			case 1:
                // The intro picture is centred horizontally against
                // the top edge. State 1 waits here for a select key, which handleSelect turns into
                // state 21111.
                graphics.drawImage(introImage, midlet.screenWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);
                break;
			case 2: //main_menu
				// Any visit to the main menu returns the instructions to their first page.
				if (this.helpPage != 0) {
					this.helpPage = 0;
				}
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
                graphics.drawImage(menuImage, midlet.screenWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);

                // Rows are 25 pixels apart, with the text 6 pixels below each row top; the
                // selected row uses redFont. For example, row 3 is drawn at y = 145 + 75 + 6 =
                // 226.
                for(int index = 0; index < mainMenuItems.length; index++)
                if(index != menuSelection)
                    midlet.blackFont.drawText(graphics, mainMenuItems[index], midlet.screenWidth / 2, 145 + index * 25 + 6, Graphics.HCENTER | Graphics.TOP);
                else
                    midlet.redFont.drawText(graphics, mainMenuItems[index], midlet.screenWidth / 2, 145 + index * 25 + 6, Graphics.HCENTER | Graphics.TOP);

                // The button image is drawn after the text, at the row top (145 + index * 25),
                // without the 6-pixel text offset.
                for(int index = 0; index < mainMenuItems.length; index++)
                if(index == menuSelection)
                    graphics.drawImage(buttonImage, midlet.screenWidth / 2, 145 + index * 25, Graphics.HCENTER | Graphics.TOP);

                if(midlet.mode == 0 && menuSelection == 2) //사운드 볼륨 그림//
                    {
                        // Applies only with sound on and the Sound row selected. The empty bar is
                        // drawn 40 pixels right of centre; then a clip 5 * volumeLevel pixels wide
                        // reveals part of the full bar over it, so level 3 shows 15 pixels and
                        // level 5 shows 25.
                        graphics.drawImage(volumeOffImage, midlet.screenWidth / 2 + 40, 145 + menuSelection * 25 + 6, Graphics.TOP | Graphics.LEFT);
                        graphics.setClip(midlet.screenWidth / 2 + 40 + 9, 145 + menuSelection * 25 + 1 + 6, 5 * midlet.volumeLevel, 15);
                        graphics.drawImage(volumeOnImage, midlet.screenWidth / 2 + 40 + 9, 145 + menuSelection * 25 + 1 + 6, Graphics.TOP | Graphics.LEFT);
                        // Restores the full-screen clip, so the closing band and later drawing are
                        // not cut to the bar.
                        graphics.setClip(0, 0, midlet.screenWidth, midlet.screenHeight);
                    }
                break;
			case 3:// story
				graphics.setColor(0, 0, 0);
				graphics.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
				graphics.drawImage(menuImage, midlet.screenWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);
                // Twenty lines at ten per page give two pages. keyPressed moves pageIndex in state
                // 3, and drawTextPage clamps it.
                this.textLines = (new String[] {
                "Combat outpost Tarin ", "Khas, hunkered among ", "hostile villages in the ", "Southern province of ", "Oruzgan has come under ",
                "the control of enemy ", "combatants. As a ", "commander of the ", "Special forces, you ", "have been dropped into ",
                "the battle zone to ", "eliminate all ", "resistance and take ", "command of the outpost ", "once more. Risk death ",
                "by gunfire, bombs and ", "the dreaded 'Dahakas', ", "a tribe of monster ", "half humans who can ", "literally tear you apart."
                });
                drawTextPage(graphics, textLines, 135, 10);
				break;
                
			case 10:
				graphics.setColor(0, 0, 0);
				graphics.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
				// States 10 and 9 show the intro picture centred on black. keyPressed skips
				// handleSelect in both; in state 9 the fire key moves on to 9999.
				graphics.drawImage(introImage, midlet.screenWidth / 2,midlet.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
			break;
			case 8888:
	                graphics.setColor(255, 255, 255);
	                graphics.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
	                graphics.drawImage(null, midlet.screenWidth / 2, midlet.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
	                progress += 5;
	                if(progress >= 120) {
	                    progress = 0;
	                    GameMIDlet.screenState = 1;
	                    midlet.dataLoader.shotCount++;
	                }
	                break;           
			case 88888:
	                graphics.setColor(255, 255, 255);
	                graphics.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
	                graphics.drawImage(null, midlet.screenWidth / 2, midlet.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
	                progress += 5;
	                if(progress >= 120) {
	                    progress = 0;
	                    GameMIDlet.screenState = 20;
	                    midlet.dataLoader.shotCount++;
	                }
	                break;
			case 9:
				graphics.setColor(0, 0, 0);
				graphics.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
				graphics.drawImage(introImage, midlet.screenWidth / 2,midlet.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
				break;
			case 999:// continue
                // Continue: shows the loading text, stops the intro music if sound is on, frees
                // the menu images, and resumes the battle canvas at stage 0 by making
                // midlet.battleCanvas current.
                drawLoading(graphics);
                if(midlet.mode == 0)
                    try{
                        midlet.introPlayer.stop();
                    }catch(Exception exception) { }
                releaseImages();
                midlet.battleCanvas.paused = false;
                midlet.battleCanvas.stage = 0;
                nextScreen = 2;
                midlet.display.setCurrent(midlet.battleCanvas);
			break;
			case 910:// scorecard
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
                graphics.drawImage(menuImage, midlet.screenWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);
                graphics.drawImage(buttonImage, midlet.screenWidth / 2, 139, Graphics.HCENTER | Graphics.TOP);
                midlet.blackFont.drawText(graphics, "SCORECARD", midlet.screenWidth / 2, 145, Graphics.HCENTER | Graphics.TOP);
                // Draws the battleCanvas score with one image per digit, 30 pixels apart and
                // centred; each range has its own layout. For 1234: 1234 / 1000 = 1, (234 - 34) /
                // 100 = 2, (34 - 4) / 10 = 3, 1234 % 10 = 4, drawn at centre -45, -15, +15 and
                // +45. Scores outside 0..9999 draw no digits.
                if(midlet.battleCanvas.score >= 0 && midlet.battleCanvas.score <= 9) graphics.drawImage(digitImages[midlet.battleCanvas.score], midlet.screenWidth / 2, 190, Graphics.HCENTER | Graphics.TOP);
                else if(midlet.battleCanvas.score >= 10 && midlet.battleCanvas.score <= 99){
                    graphics.drawImage(digitImages[midlet.battleCanvas.score / 10], midlet.screenWidth / 2 - 15, 190, Graphics.HCENTER | Graphics.TOP);
                    graphics.drawImage(digitImages[midlet.battleCanvas.score % 10], midlet.screenWidth / 2 + 15, 190, Graphics.HCENTER | Graphics.TOP);
                } else if(midlet.battleCanvas.score >= 100 && midlet.battleCanvas.score <= 999){ 
                    graphics.drawImage(digitImages[midlet.battleCanvas.score / 100], midlet.screenWidth / 2 - 30, 190, Graphics.HCENTER | Graphics.TOP);
                    graphics.drawImage(digitImages[(midlet.battleCanvas.score % 100 - midlet.battleCanvas.score % 10) / 10], midlet.screenWidth / 2, 190, Graphics.HCENTER | Graphics.TOP);
                    graphics.drawImage(digitImages[midlet.battleCanvas.score % 10], midlet.screenWidth / 2 + 30, 190, Graphics.HCENTER | Graphics.TOP);
                } else if(midlet.battleCanvas.score >= 1000 && midlet.battleCanvas.score <= 9999){
                    graphics.drawImage(digitImages[midlet.battleCanvas.score / 1000], midlet.screenWidth / 2 - 45, 190, Graphics.HCENTER | Graphics.TOP);
                    graphics.drawImage(digitImages[(midlet.battleCanvas.score % 1000 - midlet.battleCanvas.score % 100) / 100], midlet.screenWidth / 2 - 15, 190, Graphics.HCENTER | Graphics.TOP);
                    graphics.drawImage(digitImages[(midlet.battleCanvas.score % 100 - midlet.battleCanvas.score % 10) / 10], midlet.screenWidth / 2 + 15, 190, Graphics.HCENTER | Graphics.TOP);
                    graphics.drawImage(digitImages[midlet.battleCanvas.score % 10], midlet.screenWidth / 2 + 45, 190, Graphics.HCENTER | Graphics.TOP);
                }
			break;
			case 1111:// warning
				// Six lines at up to 16 per page fit on one page, so drawTextPage shows no arrows.
				// loadingImage here holds the menu picture put there by state 21111.
				textLines = (new String[] { "WARNING: The shock", "and horror of this", "game is unusually", "intense. It is not", "a game for the", "faint-hearted."});
				graphics.setColor(0, 0, 0);
				graphics.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
				graphics.drawImage(loadingImage, midlet.screenWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);
				drawTextPage(graphics, textLines, 145, 16);
			break;
			case 11112:
				// Runs for one frame: it swaps the intro-time images for the menu set and goes to
				// the main menu on the next repaint. The release must come first; with the calls
				// reversed, releaseImages would null the menu images just loaded.
				releaseImages();
                loadMenuImages();
                GameMIDlet.screenState = 2;
			break;
			case 13: // submit score
				graphics.setColor(0, 0, 0);
				graphics.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
				// Seven lines at seven per page make one page. The labels match keyPressed, where
				// # declines and * opens the score form.
				textLines = (new String[] { "Submit your score", "to compete with gamers", "all round the globe.", "(This feature will", "depend on carrier", "networks and handset", "compatibility.)" });
				graphics.drawImage(menuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				drawTextPage(graphics, textLines, 135, 7);
				midlet.blackFont.drawText(graphics, "No(#)", midlet.screenWidth - 25, midlet.screenHeight - 15, Graphics.BOTTOM | Graphics.RIGHT);
				midlet.blackFont.drawText(graphics, "Yes(*)", 25, midlet.screenHeight - 15, Graphics.BOTTOM | Graphics.LEFT);
                break;
			case 15:// loading
				if(midlet.mode == 0)
					try{
						// Game launch: restarts the intro music if sound is on, loads the menu
						// images and relabels the first menu entry Continue. It then sets
						// gameInProgress and moves to the pause menu (state 100) with its cursor
						// on the first item.
						midlet.introPlayer.start();
					}catch(Exception exception) {}
                        drawLoading(graphics);
                loadMenuImages();
                mainMenuItems[0] = "Continue";
                gameInProgress = true;
                pauseSelection = 0;

			GameMIDlet.screenState = 100;
				nextScreen = 0;
                midlet.display.setCurrent(midlet.gameCanvas);
                
			break;
			case 16:
				drawLoading(graphics);
				loadMenuImages();
				// States 16 and 19 share this path: reload the menu images, offer Play Again, and
				// go to the submit-score prompt (13).
				mainMenuItems[0] = "Play Again";
				GameMIDlet.screenState = 13;
				nextScreen = 0;
				midlet.display.setCurrent(midlet.gameCanvas);
			break;
			case 17:
                // Reloads the intro picture because releaseImages nulls introImage, and the target
                // state 9 draws it.
                loadMenuImages();
				try 
				{ 
					introImage = Image.createImage("/intro.png");
	
				}catch(Exception ex) {
					ex.printStackTrace();
				}
                                                drawLoading(graphics);
                mainMenuItems[0] = "Play Again";
                nextScreen = 0;
                GameMIDlet.screenState = 9;
                midlet.display.setCurrent(midlet.gameCanvas);
			break;
			case 18:
			drawLoading(graphics);
			loadMenuImages();
			// Reloads the intro picture as state 17 does, since the target state 10 draws it.
			try {
				introImage = Image.createImage("/intro.png");
			}catch(Exception ex) {
				ex.printStackTrace();
			}
			mainMenuItems[0] = "Play Again";
			nextScreen = 0;
			GameMIDlet.screenState = 10;
			midlet.display.setCurrent(midlet.gameCanvas);
			break;
			   case 19:
					drawLoading(graphics);
					loadMenuImages();
					mainMenuItems[0] = "Play Again";
					nextScreen = 0;
					GameMIDlet.screenState = 13;
					midlet.display.setCurrent(midlet.gameCanvas);
			break;
			case 20:// difficulty selection
				// With no game running, this draws the difficulty menu below the screen midpoint,
				// rows 25 pixels apart. With a game running, it hands the display straight to
				// midlet.battleCanvas instead.
				if(!gameInProgress)
				{
					graphics.setColor(0, 0, 0);
					graphics.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
					graphics.drawImage(menuImage, midlet.screenWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);

					for (int index = 0; index < difficultyNames.length; index++)
						if (index != difficultySelection)
							midlet.blackFont.drawText(graphics, difficultyNames[index],midlet.screenWidth / 2, midlet.screenHeight / 2 + index * 25 + 6, Graphics.HCENTER | Graphics.TOP);
						else
							midlet.redFont.drawText(graphics, difficultyNames[index],midlet.screenWidth / 2, midlet.screenHeight / 2 + index * 25 + 6, Graphics.HCENTER | Graphics.TOP);

					for (int index = 0; index < difficultyNames.length; index++)
						if (index == difficultySelection)
							graphics.drawImage(buttonImage, midlet.screenWidth / 2,midlet.screenHeight / 2 + index * 25, Graphics.HCENTER | Graphics.TOP);

				} else {
					nextScreen = 2;
					midlet.display.setCurrent(midlet.battleCanvas);
				}
			break;
			case 21:// instructions
			case 211:
				graphics.drawImage(menuImage, midlet.screenWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);
				// State 21, reached from the main menu, adds the heading, arrows and Back label.
				// State 211, reached after the story, shows the bare page, and handleSelect pages
				// through it. Each page returns early after painting its own bottom band, so the
				// shared closing code is skipped.
				switch (helpPage) {
					case 0:
						textLines = (new String[] { "Key UP/DOWN/LEFT/RIGHT",
								"to Move", "Press Joystick/5", "to Fire" });
						drawTextPage(graphics, textLines, 165, 10);

						if (GameMIDlet.screenState == 21) {
							midlet.blackFont.drawText(graphics, "Instructions",
									midlet.screenWidth / 2, 135, Graphics.HCENTER | Graphics.TOP);
							graphics.drawImage(nextArrowImage,midlet.screenWidth / 2, midlet.screenHeight - 20,
									Graphics.HCENTER | Graphics.TOP);
							midlet.blackFont.drawText(graphics, "Back(*)", 25,
									midlet.screenHeight - 15, Graphics.BOTTOM | Graphics.LEFT);
						}
						graphics.setColor(0x0);
						graphics.fillRect(0, midlet.screenHeight,
								midlet.screenWidth, 60);
						return;
					case 1:
						// Loaded only while pistolImage is null, that is, on the first visit after
						// start or after releaseImages. An IOException leaves the later images in
						// the group unloaded.
						if (pistolImage == null) {
							try {
								pistolImage = Image.createImage("/gwp1.png");
								ak47Image = Image.createImage("/gwp2.png");
								shotgunImage = Image.createImage("/gwp3.png");
								grenadeImage = Image.createImage("/gwp4.png");
							} catch (IOException ioexception) {
								ioexception.printStackTrace();
							}
						}
						midlet.blackFont.drawText(graphics,
								"Ammunition Available", midlet.screenWidth / 2,
								135, Graphics.HCENTER | Graphics.TOP);
						// The pistol image is drawn twice, for the single and rapid-fire rows.
						// Rows are 30 pixels apart from y = 160, and each label starts 10 pixels
						// right of its image.
						graphics.drawImage(pistolImage, 85, 160, Graphics.TOP | Graphics.LEFT);
						midlet.redFont.drawText(graphics, "Pistol",
								pistolImage.getWidth() + 95, 160, Graphics.TOP | Graphics.LEFT);
						graphics.drawImage(pistolImage, 85, 190, Graphics.TOP | Graphics.LEFT);
						midlet.redFont.drawText(graphics, "Pistol (Rapid Fire)",
								pistolImage.getWidth() + 95, 190, Graphics.TOP | Graphics.LEFT);
						graphics.drawImage(ak47Image, 85, 220, Graphics.TOP | Graphics.LEFT);
						midlet.redFont.drawText(graphics, "AK 47",
								ak47Image.getWidth() + 95, 220, Graphics.TOP | Graphics.LEFT);
						graphics.drawImage(shotgunImage, 85, 250, Graphics.TOP | Graphics.LEFT);
						midlet.redFont.drawText(graphics, "Shotgun",
								shotgunImage.getWidth() + 95, 250, Graphics.TOP | Graphics.LEFT);
						graphics.drawImage(grenadeImage, 85, 280, Graphics.TOP | Graphics.LEFT);
						midlet.redFont.drawText(graphics, "Grenade",
								grenadeImage.getWidth() + 95, 280, Graphics.TOP | Graphics.LEFT);
						if (GameMIDlet.screenState == 21) {
							graphics.drawImage(prevArrowImage,
									midlet.screenWidth / 2,
									midlet.screenHeight - 25, Graphics.HCENTER | Graphics.TOP);
							graphics.drawImage(nextArrowImage,
									midlet.screenWidth / 2,
									midlet.screenHeight - 20, Graphics.HCENTER | Graphics.TOP);
							midlet.blackFont.drawText(graphics, "Back(*)", 25,
									midlet.screenHeight - 15, Graphics.BOTTOM | Graphics.LEFT);
						}
						graphics.setColor(0x0);
						graphics.fillRect(0, midlet.screenHeight,
								midlet.screenWidth, 60);
						return;
					case 2:
						// bossImage alone guards both loads, since the two are set together.
						if (bossImage == null)
							try 
							{
								enemyImage = Image.createImage("/enemy/ed0.png");
								bossImage = Image.createImage("/enemy/boss_ed0.png");
							} catch (IOException ioexception1) {
								ioexception1.printStackTrace();
							}
						
						midlet.blackFont.drawText(graphics, "Scoring Points",
								midlet.screenWidth / 2, 135, Graphics.HCENTER | Graphics.TOP);
						graphics.drawImage(enemyImage, 85, 175, Graphics.TOP | Graphics.LEFT);
						midlet.redFont.drawText(graphics,
								midlet.battleCanvas.normalKillPoints + " points",
								enemyImage.getWidth() + 95, 175, Graphics.TOP | Graphics.LEFT);
						
						// The boss row is placed below the enemy row by the boss image height plus
						// 15 pixels. Both point values are read from battleCanvas fields.
						graphics.drawImage(bossImage, 85,
								175 + bossImage.getHeight() + 15, Graphics.TOP | Graphics.LEFT);
						midlet.redFont.drawText(graphics,
								midlet.battleCanvas.bossKillPoints + " points",
								bossImage.getWidth() + 95, 175
										+ bossImage.getHeight() + 15, Graphics.TOP | Graphics.LEFT);
						if(GameMIDlet.screenState == 21){
							graphics.drawImage(prevArrowImage,
									midlet.screenWidth / 2,
									midlet.screenHeight - 25, Graphics.HCENTER | Graphics.TOP);
							midlet.blackFont.drawText(graphics, "Back(*)", 25,
									midlet.screenHeight - 15, Graphics.BOTTOM | Graphics.LEFT);
						}
						graphics.setColor(0x0);
						graphics.fillRect(0, midlet.screenHeight,
								midlet.screenWidth, 60);
						return;
					default:
						graphics.setColor(0x0);
						graphics.fillRect(0, midlet.screenHeight,
								midlet.screenWidth, 60);
						return;
				}
				
				
			case 23:// top scores
			{
				graphics.setColor(0, 0, 0);
				graphics.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
				graphics.drawImage(menuImage, midlet.screenWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);
				int h = 180;
				midlet.blackFont.drawText(graphics, "Top score", midlet.screenWidth / 2, 135, Graphics.HCENTER | Graphics.TOP);
				midlet.blackFont.drawText(graphics, "Top 5", 50, 155, Graphics.TOP | Graphics.LEFT);
				midlet.blackFont.drawText(graphics, "Score", midlet.screenWidth / 2 + 15, 155, Graphics.TOP | Graphics.LEFT);
				for (int index = 0; index < scores.length-1; index++) {
					graphics.setColor(0x0);
					graphics.drawLine(20, h - 1, midlet.screenWidth - 20, h - 1);
					midlet.redFont.drawText(graphics, String.valueOf(index + 1), 53, h, Graphics.TOP | Graphics.LEFT);
					midlet.redFont.drawText(graphics, String.valueOf(scores[index]),
							midlet.screenWidth / 2 + 15, h, Graphics.TOP | Graphics.LEFT);
					h += 20;
				}
				midlet.blackFont.drawText(graphics, "Back(*)", 25, midlet.screenHeight - 15, Graphics.BOTTOM | Graphics.LEFT);
				break;
				}
			case 24:// global scorecard
                textLines = (new String[] { "Retrieval of", "Global Scorecard", "will depend on", 
                		"carrier networks", "and handset", "compatibility" });
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
                graphics.drawImage(menuImage, midlet.screenWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);
                // The labels match keyPressed: * goes through handleSelect to the high-score
                // canvas, and # returns to the main menu.
                drawTextPage(graphics, textLines, 165, 6);
                midlet.blackFont.drawText(graphics, "Global Scorecard", midlet.screenWidth / 2, 135, Graphics.HCENTER | Graphics.TOP);
                midlet.blackFont.drawText(graphics, "(#)Back", midlet.screenWidth - 25, midlet.screenHeight - 15, Graphics.BOTTOM | Graphics.RIGHT);
                midlet.blackFont.drawText(graphics, "Continue(*)", 25, midlet.screenHeight - 15, Graphics.BOTTOM | Graphics.LEFT);
                break;
			case 25:// about
				textLines = (new String[] { "Did you know that", "Fugu is a fatal delicacy?", "Now experience the same",
                		"heart pounding ", "but yet deliciously", "prepared menu of games", "@ www.pufferworks.example.", 
                		"What are you waiting for?", "Get Hooked!", "www.gamehub.example "});
				graphics.setColor(0, 0, 0);
				graphics.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
				graphics.drawImage(menuImage, midlet.screenWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);
				midlet.blackFont.drawText(graphics, "About Pufferworks",	midlet.screenWidth / 2, 135, Graphics.HCENTER | Graphics.TOP);
				// Ten lines fit on the 11-line page, so no arrows are drawn.
				drawTextPage(graphics, textLines, 155, 11);
				midlet.blackFont.drawText(graphics, "Back(*)", 25,	midlet.screenHeight - 15, Graphics.BOTTOM | Graphics.LEFT);
			break;
			case 26:// exit
				// Saves data before destroying the app, then tells the platform the MIDlet has
				// finished.
				midlet.dataLoader.save();
				midlet.destroyApp(false);
				midlet.notifyDestroyed();
			break;
            case 9999:
            {
                if(midlet.mode == 0)
                    try{
                        midlet.introPlayer.start();
                    }catch(Exception exception) { }
                // Reached by the fire key from state 9. It reloads the menu images into freshly
                // released fields, offers Play Again, and shows the scorecard (910), whose digits
                // need the digitImages just loaded.
                drawLoading(graphics);
                releaseImages();
                loadMenuImages();
                mainMenuItems[0] = "Play Again";
                nextScreen = 0;
                GameMIDlet.screenState = 910;
                midlet.display.setCurrent(midlet.gameCanvas);
                break;
            }
            case 21111:
                // Drops the loading picture and reuses the field for menu.png, collecting garbage
                // in between so both images need not be in memory at once; the warning screen
                // (1111) then draws it.
                loadingImage = null;
                System.gc();
                try
                {
                    loadingImage = Image.createImage("/menu.png");
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
                GameMIDlet.screenState = 1111;
            break;
            case 9997:
                // End of the post-story instructions: stops the music if sound is on, frees the
                // menu images, resets the help page and makes the battle canvas current.
                drawLoading(graphics);
                if(midlet.mode == 0)
                    try
                    {
                        midlet.introPlayer.stop();
                    }
                    catch(MediaException mediaexception)
                    {
                        mediaexception.printStackTrace();
                    }
                releaseImages();
                helpPage = 0;
                nextScreen = 2;
                midlet.display.setCurrent(midlet.battleCanvas);
            break;

			case 100:// pause
				graphics.setColor(0, 0, 0);
				graphics.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
				graphics.drawImage(menuImage, midlet.screenWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);

				// Four rows 31 pixels apart, starting at y = 185. The button is drawn 5 pixels
				// above the selected row's text.
				for (int index = 0; index < pauseMenuItems.length; index++){
					if (index == pauseSelection)
						midlet.redFont.drawText(graphics, pauseMenuItems[index],midlet.screenWidth / 2, 165 + index * 31 + 20,Graphics.HCENTER | Graphics.TOP);
					else
						midlet.blackFont.drawText(graphics,pauseMenuItems[index], midlet.screenWidth / 2, 165 + index * 31 + 20, Graphics.HCENTER | Graphics.TOP);
				}

				for (int index = 0; index < pauseMenuItems.length; index++) 
					if (index == pauseSelection)
						graphics.drawImage(buttonImage, midlet.screenWidth / 2,	165 + index * 31 + 20 - 5, Graphics.HCENTER | Graphics.TOP);
				break;
		default:
			break;
		}
		
        // Blacks out a 60-pixel band starting at midlet.screenHeight, below the area every screen
        // lays out.
        graphics.setColor(0x0);
        graphics.fillRect(0, midlet.screenHeight, midlet.screenWidth, 60);
        
    }

    /**
     * Accepts device-specific negative codes and the MIDP key codes of #, * and the keys 2, 4, 5,
     * 6 and 8. It only changes fields and screenState and
     * does not request a repaint itself.
     */
    public final void keyPressed(int keyCode)
    {
		switch(keyCode) {
			case -7:
			case KEY_POUND:
				// On the sound prompt, # chooses no sound: mode 1, the label becomes Sound Off,
				// and the intro picture (state 1) is shown. On the global scorecard, # returns to
				// the main menu.
				if (GameMIDlet.screenState == -1) {
					GameMIDlet.screenState = 1;
					midlet.mode = 1;
					mainMenuItems[2] = "Sound Off";
				} else if (GameMIDlet.screenState == 24) {
					GameMIDlet.screenState = 2;
				} else if (GameMIDlet.screenState == 13) {
					// Declining the submit prompt puts the current score in spare slot 5. The
					// score form saves it only if it is at least one of the five kept scores: with
					// 50, 40, 30, 20, 10 kept, a score of 15 triggers saveScore and a score of 5
					// does not.
					this.submitScore = false;
					scores[5] = midlet.battleCanvas.score;
					if (midlet.battleCanvas.score >= scores[0]
					    || midlet.battleCanvas.score >= scores[1]
					    || midlet.battleCanvas.score >= scores[2]
					    || midlet.battleCanvas.score >= scores[3]
					    || midlet.battleCanvas.score >= scores[4]) {
						midlet.scoreForm.saveScore();
					}
					GameMIDlet.screenState = 2;
					midlet.display.setCurrent(midlet.gameCanvas);
				}
                break;
			case -6:
			case KEY_STAR:
				// On the sound prompt, * chooses sound (mode 0) and starts the intro music.
				// Because screenState is then 1, the check below also calls handleSelect, which
				// moves on to 21111 in the same key press.
				if(GameMIDlet.screenState == -1)
                {
                    GameMIDlet.screenState = 1;
                    midlet.mode = 0;
                    try
                    {
                        midlet.introPlayer.start();
                    }
                    catch(Exception ex) { }
                }
                else if(GameMIDlet.screenState == 13)
                {
                    // On the submit prompt, * opens the score form. State 13 is excluded below, so
                    // handleSelect is not called.
                    submitScore = true;
                    midlet.display.setCurrent(midlet.scoreForm);
                }
                if(GameMIDlet.screenState != 10 && GameMIDlet.screenState != 7 && GameMIDlet.screenState != 13 && GameMIDlet.screenState != 11)
                    handleSelect();
                break;
			case -5:
			case KEY_NUM5:// fire
				// Fire selects in every state except 7, 9, 10, 11 and 13. In state 9 it starts the
				// return to the scorecard through 9999.
				if (GameMIDlet.screenState != 10 && GameMIDlet.screenState != 7 && GameMIDlet.screenState != 13 && GameMIDlet.screenState != 11
						&& GameMIDlet.screenState != 9)
                    handleSelect();
                else if(GameMIDlet.screenState != 10 && GameMIDlet.screenState == 9){
                    GameMIDlet.screenState = 9999;
                    midlet.display.setCurrent(midlet.gameCanvas);
                }
                break;
			case -4:
			case KEY_NUM6:// right
				// Right and left change the volume only on the main menu's sound row. The level
				// stays in 0..5, and both volume controls get level * 20, giving 0 to 100; the
				// level is reapplied even when it is already at the limit.
				if (GameMIDlet.screenState == 2 && menuSelection == 2) {
					if (midlet.volumeLevel < 5)
						midlet.volumeLevel++;
					midlet.introVolume.setLevel(midlet.volumeLevel * 20);
					midlet.shotgunVolume.setLevel(midlet.volumeLevel * 20);
				}
				break;
			case -3:
			case KEY_NUM4:// left
				if (GameMIDlet.screenState == 2 && menuSelection == 2) {
					if (midlet.volumeLevel > 0)
						midlet.volumeLevel--;
					midlet.introVolume.setLevel(midlet.volumeLevel * 20);
					midlet.shotgunVolume.setLevel(midlet.volumeLevel * 20);
				}
				break;
			case -2:// down; also continues into the menu handling below
				// On the instructions screen (21), down pages forward to at most page 2. The code
				// below has no branch for state 21, so it changes nothing further.
				if (GameMIDlet.screenState == 21 && helpPage < 2) {
					helpPage++;
				}
			case KEY_NUM8:
				if (GameMIDlet.screenState == 2) {
					// Down wraps from the last entry to 0. In the story (state 3) it turns the
					// page, and drawTextPage clamps pageIndex to the last page.
					menuSelection = menuSelection >= (mainMenuItems.length - 1) ? 0 : menuSelection + 1;
				} else if (GameMIDlet.screenState == 20) {
					difficultySelection = difficultySelection >= difficultyNames.length - 1 ? 0: difficultySelection + 1;
				} else if (GameMIDlet.screenState == 100) {
					 pauseSelection = pauseSelection >= pauseMenuItems.length - 1 ? 0 : pauseSelection + 1;
				} else if (GameMIDlet.screenState == 3) {
					pageIndex++;
				}
				break;
			case -1:// up; also continues into the menu handling below
				if (GameMIDlet.screenState == 21 && helpPage > 0) {
					helpPage--;
				}
			case KEY_NUM2:
				if (GameMIDlet.screenState == 2) {
					// Up wraps the other way: from 0 it adds length - 1, so the main menu cursor
					// goes from 0 to 6.
					menuSelection = menuSelection <= 0 ? menuSelection+ (mainMenuItems.length - 1) : menuSelection - 1;
				} else if (GameMIDlet.screenState == 20) {
					difficultySelection = difficultySelection <= 0 ? difficultySelection + (difficultyNames.length - 1) : difficultySelection - 1;
				} else if (GameMIDlet.screenState == 100) {
					pauseSelection = pauseSelection <= 0 ? pauseSelection+ (pauseMenuItems.length - 1) : pauseSelection - 1;
				} else if (GameMIDlet.screenState == 3) {
					pageIndex--;
				}
			break ;
			default:
				break;
		}
    }
    
    /**
     * Moves screenState on for a confirmed choice in the current state, sometimes switching the
     * display. Afterwards it always resets pageIndex and difficultySelection, so paged text
     * reopens on page 1.
     */
    private void handleSelect() //선택처리해주는 부분//
    {
        if(GameMIDlet.screenState == 23)
        {
            GameMIDlet.screenState = 2;
        } else if(GameMIDlet.screenState == 21)
        {
            GameMIDlet.screenState = 2;
        } else
        if(GameMIDlet.screenState == 25)
        {
            GameMIDlet.screenState = 2;
        } else
        if(GameMIDlet.screenState == 1)
        {
            // From the intro picture the next stop is 21111, which swaps in the menu picture and
            // then shows the warning.
            GameMIDlet.screenState = 21111;
        } else
        if(GameMIDlet.screenState == 1111)
        {
            GameMIDlet.screenState = 11112;
        } else
        if(GameMIDlet.screenState == 2 && menuSelection == 2)
        {
            // On the sound row, select toggles the label and the mode and starts or stops the
            // intro music. The label text, not mode, decides which way the toggle goes.
            if(mainMenuItems[2].equals("Sound On"))
            {
                mainMenuItems[2] = "Sound Off";
                midlet.mode = 1;
                try
                {
                    midlet.introPlayer.stop();
                }
                catch(Exception ex) { }
            } else
            if(mainMenuItems[2].equals("Sound Off"))
            {
                mainMenuItems[2] = "Sound On";
                midlet.mode = 0;
                try
                {
                    midlet.introPlayer.start();
                }
                catch(Exception ex) { }
            }
        } else
        if(GameMIDlet.screenState == 2)
        {
            // Play Again starts a fresh run. The music stops and gameInProgress is cleared, so
            // state 20 draws its menu.
            if(mainMenuItems[0].equals("Play Again") && menuSelection == 0)
            {
                try
                {
                    midlet.introPlayer.stop();
                }
                catch(Exception ex) { }
                gameInProgress = false;
                GameMIDlet.screenState = 20;
            } else
            {
                // Other entries map by position to state 20 + index: 0 difficulty (20), 1
                // instructions (21), 3 top scores (23), 4 global scorecard (24), 5 about (25), 6
                // exit (26). When entry 0 reads Continue, the state is overridden to 999, which
                // resumes the battle.
                GameMIDlet.screenState = 20 + menuSelection;
                if(mainMenuItems[0].equals("Continue") && menuSelection == 0)
                    GameMIDlet.screenState = 999;
            }
        } else
        if(GameMIDlet.screenState == 100)
        {
            // Pause menu: Continue resumes through 999, New Game opens the difficulty menu, Main
            // Menu returns to state 2, and Exit goes to the save-and-quit state 26.
            switch(pauseSelection)
            {
            case 0:
                GameMIDlet.screenState = 999;
                break;

            case 1:
                gameInProgress = false;
                GameMIDlet.screenState = 20;
                midlet.display.setCurrent(midlet.gameCanvas);
                break;

            case 2:
                GameMIDlet.screenState = 2;
                midlet.display.setCurrent(midlet.gameCanvas);
                break;

            case 3:
                GameMIDlet.screenState = 26;
                break;
            }
        } else
        if(GameMIDlet.screenState == 20)
        {
            // Each difficulty sets battleCanvas.bossCount and calls startLevel with its value: 1
            // and 5, 2 and 10, or 3 and 15. The battle stage is then reset, and the story (state
            // 3) is shown first.
            switch(difficultySelection)
            {
            case 0:
                midlet.battleCanvas.bossCount = 1;
                midlet.battleCanvas.startLevel(5);
                break;

            case 1:
                midlet.battleCanvas.bossCount = 2;
                midlet.battleCanvas.startLevel(10);
                break;

            case 2:
                midlet.battleCanvas.bossCount = 3;
                midlet.battleCanvas.startLevel(15);
                break;
            }
            midlet.battleCanvas.stage = 0;
            GameMIDlet.screenState = 3;
            midlet.display.setCurrent(midlet.gameCanvas);
        } else
        if(GameMIDlet.screenState == 24)
        {
            // Continue on the global scorecard hands over to the high-score canvas with its state
            // set to 1.
            GameMIDlet.screenState = 12;
            midlet.highScoreCanvas.state = 1;
            midlet.display.setCurrent(midlet.highScoreCanvas);
        } else
        if(GameMIDlet.screenState == 3)
        {
            // After the story, the instructions run in their bare form (211), starting from page
            // 0.
            helpPage = 0;
            GameMIDlet.screenState = 211;
            midlet.display.setCurrent(midlet.gameCanvas);
        } else
        if(GameMIDlet.screenState == 211)
        {
            // Each select advances one help page; after page 2 it moves to 9997, which hands over
            // to the battle canvas.
            if(helpPage < 2)
                helpPage++;
            else
                GameMIDlet.screenState = 9997;
        } else
        if(GameMIDlet.screenState == 212)
        {
            nextScreen = 2;
            midlet.display.setCurrent(midlet.battleCanvas);
        } else
        if(GameMIDlet.screenState == 910)
        {
            GameMIDlet.screenState = 13;
            midlet.display.setCurrent(midlet.gameCanvas);
        }
        // These resets run on every call, whatever the state.
        pageIndex = 0;
        difficultySelection = 0;
    }

    /**
     * Blacks out the bottom 20 pixels and writes LOADING... in white, centred 18 pixels above the
     * bottom. Callers draw it just before slow image loading or a display switch.
     */
    private void drawLoading(Graphics g)
    {
        g.setColor(0x0);
        g.fillRect(0, midlet.screenHeight - 20, midlet.screenWidth, 20);
        g.setColor(255, 255, 255);
        g.drawString("LOADING...", midlet.screenWidth / 2, midlet.screenHeight - 18, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Draws one page of textLines in redFont, centred, 16 pixels per line from startY, plus arrows
     * showing whether more pages lie before or after. It writes pageCount and clamps the shared
     * pageIndex, so keyPressed can move pageIndex freely.
     */
    private void drawTextPage(Graphics g, String textLines[], int startY, int maxLinesPerPage){
        // Ceiling division: 20 lines at 10 per page give 2 pages, and 10 lines at 11 per page give
        // 1.
        if(textLines.length % maxLinesPerPage == 0)
            pageCount = textLines.length / maxLinesPerPage;
        else
            pageCount = textLines.length / maxLinesPerPage + 1;
        if(pageIndex < 1)
            pageIndex = 1;
        if(pageIndex > pageCount)
            pageIndex = pageCount;
        int currentLine = pageIndex * maxLinesPerPage - maxLinesPerPage;
        do
        {
            if(currentLine >= pageIndex * maxLinesPerPage)
                break;
            midlet.redFont.drawText(g, textLines[currentLine], midlet.screenWidth / 2, startY + (currentLine - pageIndex * maxLinesPerPage + maxLinesPerPage) * 16, Graphics.HCENTER | Graphics.TOP);
            // On the last line of the text, jumping to 100 and then incrementing ends the loop at
            // the next test, since every caller here needs at most pageIndex * maxLinesPerPage =
            // 20. A short last page therefore stops at the end of the array.
            if(currentLine == textLines.length - 1)
                currentLine = 100;
            currentLine++;
        } while(true);
        // The first of several pages shows only the next arrow, the last only the previous arrow,
        // and a middle page shows both; a single page shows none.
        if(pageIndex == 1 && pageCount != 1){
            g.drawImage(nextArrowImage, midlet.screenWidth / 2, midlet.screenHeight - 20, Graphics.HCENTER | Graphics.TOP);
        } else{
            if(pageIndex == pageCount && pageCount != 1)
            {
                g.drawImage(prevArrowImage, midlet.screenWidth / 2, midlet.screenHeight - 25, Graphics.HCENTER | Graphics.TOP);
            } else if(pageCount > 1)
            {
                g.drawImage(prevArrowImage, midlet.screenWidth / 2, midlet.screenHeight - 25, Graphics.HCENTER | Graphics.TOP);
                g.drawImage(nextArrowImage, midlet.screenWidth / 2, midlet.screenHeight - 20, Graphics.HCENTER | Graphics.TOP);
            }
        }
    }
}
