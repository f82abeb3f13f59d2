/*
 * Drives a tile platformer from libGDX's create, render, pause, resume and dispose callbacks.
 * create loads the scrambled textures, atlases, animation frames, enemy templates and sounds.
 * render then decides each frame, through a set of boolean flags, which screens run: main menu,
 * level select, settings, play and the overlays. During play, updateGame reads the touch targets
 * and moves the hero against the collision layer of a four-layer tile grid. It then advances
 * pushed and falling blocks, platforms, saws, enemies, missiles and loose items, and draws the
 * layers back to front. Overlays hand control back by setting request flags (loadLevelRequested,
 * restartLevel, resetRequested), usually once the Fader reports a finished fade-out, and render
 * acts on those flags. Per-slot progress lives in the static SaveData arrays indexed by slot.
 */
package com.mitemex.advent;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Runs the main menu, level select, settings, play and every overlay in one class; the flags below
 * decide which parts render() draws each frame. World positions use 90 units per tile with row 0 at the
 * bottom. Times come from System.nanoTime() / 10000, so 100000 units make one second.
 */
final class GameScreen extends ApplicationAdapter {
    /**
     * Set to true on every level load in render and read only in the achievement block, where
     * together with levelComplete it unlocks achievement 14.
     */
    static boolean hasBossSeen;
    /**
     * Raised when the hero stands on the exit with every chest open; render then waits 200000
     * units (two seconds) of celebration before switching to the results overlay and clearing it.
     */
    static boolean levelComplete;
    /**
     * While true, renderResults runs each frame and the hero's controls are skipped; opening the
     * shop clears it and closing the shop sets it again.
     */
    static boolean showResults;
    /**
     * Time units elapsed since the previous updateGame; fixed-point fields scaled by 100000 add
     * speed times frameDelta directly, so speeds are in world units per second.
     */
    static int frameDelta;
    /**
     * Game clock from currentTime(), so it stands still while paused; every cooldown and delay in
     * this class is measured against it.
     */
    static long nowTime;
    /**
     * Screen flags read by render each frame; resetToMenu clears levelSelectOpen and
     * resetRequested and sets mainMenuOpen.
     */
    private static boolean levelSelectOpen;
    private static boolean resetRequested;
    static boolean mainMenuOpen;
    private static boolean settingsOpen;
    /**
     * Window pixel size read in create. scaleY and unscaleY convert between pixels and a virtual
     * height of 1080 using screenHeight alone, so layouts keep their proportions by height and
     * gain room on wider screens.
     */
    private static int screenWidth;
    static int screenHeight;
    /**
     * Sum of all time spent paused, subtracted by currentTime so timers resume from where they
     * stopped.
     */
    private static long pausedTotal;
    /**
     * Raw clock reading taken when togglePause enters the paused state.
     */
    private static long pauseStart;
    /**
     * Reused timestamp: the level start on load, the start of the celebration when the exit is
     * reached, then the moment results opened, which renderResults uses to stagger the star
     * animations.
     */
    private static long stageStart;
    /**
     * Templates for enemy types 0 to 5, built in create; spawnEnemy copies their stats, and
     * updateEnemies and drawEnemies read their frame arrays by type.
     */
    static Enemy[] enemyDefs = new Enemy[6];
    /**
     * Sound requests for this frame, one per entry in sounds. render clears them at its start and
     * playSounds plays them together after drawing, so a sound requested twice in one frame plays
     * once.
     */
    private static boolean[] soundPlayed = new boolean[27];
    /**
     * Per-pointer input state for up to ten pointers, all wiped by clearInput; hitsTouch reads
     * only pointer 0, while updateGame checks all ten against the touch targets.
     */
    static boolean[] inputPressed = new boolean[10];
    static boolean[] inputReleased = new boolean[10];
    static boolean[] inputDown = new boolean[10];
    /**
     * Touch positions in the 1080-high virtual space, as they are compared directly with unscaleY
     * results and with target and layout positions.
     */
    static int[] touchX = new int[10];
    static int[] touchY = new int[10];
    /**
     * Count of closed chests (tile 32) found by initLevel; the exit only completes the level once
     * chestsOpened equals it.
     */
    private int chestsTotal;
    private int enemiesKilled;
    /**
     * Enemies spawned in this level, including those released from broken blocks; used for the
     * kill percentage and the kill star.
     */
    private int enemiesTotal;
    private int coinsCollected;
    /**
     * Coins still obtainable. initLevel, block loot and spawnItems raise it, and a loose coin
     * dropping off the map lowers it, so 100 percent stays reachable.
     */
    private int coinsTotal;
    private int gemsCollected;
    private int gemsTotal;
    /**
     * Keys left in the level; when the last one is taken while standing on solid ground, a
     * checkpoint is set at the hero's position.
     */
    private int keysRemaining;
    /**
     * Points earned in the current level, added to SaveData.score only when the level is
     * completed.
     */
    private int levelScore;
    /**
     * Which HUD counter drawHud shows: 0 coins, 1 gems, 2 chests, 3 kills. Pickups jump it to
     * their own counter and drawCounter advances it, wrapping past 3 back to 0.
     */
    private int counterIndex;
    /**
     * Start time of the counter currently shown; a pickup sets it 200000 units ahead so that
     * counter stays up longer.
     */
    private long counterTime;
    /**
     * Last time the help icon pulsed; it pulses every 200000 units while all four counters are
     * hidden.
     */
    private long hintTime;
    /**
     * Growing star icons on the results screen; their started flag keeps each grow animation and
     * its sound from restarting every frame.
     */
    private AnimatedButton coinStarButton;
    private AnimatedButton gemStarButton;
    private AnimatedButton killStarButton;
    private AnimatedButton counterButton;
    private AnimatedButton helpButton;
    /**
     * Side menu state: menuState is 0 when collapsed, 1 when expanding or open and -1 when
     * collapsing; menuReady blocks a new toggle until the current animation has run.
     */
    private boolean menuReady;
    private int menuState;
    /**
     * Clock reading when the side menu last started to open or close; each button's animation
     * starts 20000 units after the previous one.
     */
    private long menuAnimStart;
    /**
     * Flags read by the achievement block at the end of render; a level load resets all of them.
     */
    private boolean enemyRemoved;
    /**
     * Set on level load and cleared by checkEnemyDeath, which runs for any sword or block hit, so
     * achievement 2 needs a level finished without damaging an enemy.
     */
    private boolean pacifist;
    private boolean hardLanding;
    private boolean sawCloseCall;
    private Texture mainPageTexture;
    private Texture extraPageTexture;
    private Level level;
    /**
     * Tile size in pixels, one twelfth of the screen height, so twelve rows fit vertically.
     */
    private float tileSize;
    private com.badlogic.gdx.graphics.g2d.c characterAtlas;
    private com.badlogic.gdx.graphics.g2d.c tileAtlas;
    /**
     * Shared animation clock for coins: its frame counts down from 5 to 0, one step per 10000
     * units, and wraps back to 5.
     */
    private Score animationClock;
    /**
     * Scratch reference to the trap being processed; the update loop and the drawing loop in
     * updateGame both reassign it.
     */
    private Trap currentTrap;
    /**
     * Hero animation frames loaded by loadFrames; drawHero indexes them with hero.frame, so each
     * array must cover the frame numbers the hero reaches in that state.
     */
    private AnimFrame[] runFrames;
    private AnimFrame[] idleFrames;
    private AnimFrame[] fallFrames;
    private AnimFrame[] jumpFrames;
    private AnimFrame[] climbFrames;
    private AnimFrame[] slashFrames;
    private AnimFrame[] rslashFrames;
    private AnimFrame[] celebFrames;
    private AnimFrame[] fslashFrames;
    private AnimFrame[] deadFrames;
    /**
     * Grid regions cut from atlas sheets in create; tile22Pieces and tile21Pieces are 32 by 32
     * pieces of two tile cells and supply the debris in breakTile.
     */
    private com.badlogic.gdx.graphics.g2d.i[][] buttonRegions;
    private com.badlogic.gdx.graphics.g2d.i[][] menuRegions;
    private com.badlogic.gdx.graphics.g2d.i[][] tile22Pieces;
    private com.badlogic.gdx.graphics.g2d.i[][] tile21Pieces;
    private com.badlogic.gdx.graphics.g2d.i guiRegion;
    private com.badlogic.gdx.graphics.g2d.i panelRegion;
    private boolean spikeCloseCall;
    private boolean fellOut;
    private boolean bossDefeated;
    private int keysHeld;
    /**
     * Selection code shared by the menus, -1 meaning none. In level select it holds the chosen
     * level, or 1000 and 2000 for the page arrows; in the main menu 1, 2 and 3 stand for play, the
     * menu toggle and settings.
     */
    private int selectedItem;
    /**
     * Whole tiles that fit on screen; updateCamera uses them to stop scrolling at the right and
     * top map edges.
     */
    private int viewColumns;
    private int viewRows;
    private Asteroid currentItem;
    /**
     * Drives both the screen tint and the transitions: overlays start a fade-out and act only once
     * render reports fadedOut.
     */
    private Fader fader;
    /**
     * Request flags consumed by render on a later pass: restartLevel respawns the hero without
     * reloading, loadLevelRequested reloads levelNumber from its file.
     */
    private boolean restartLevel;
    /**
     * True while a level is being played; render only runs updateGame when this or mainMenuOpen is
     * set.
     */
    private boolean inGame;
    private boolean showShop;
    private boolean showGameOver;
    private boolean loadLevelRequested;
    boolean paused;
    /**
     * True when the loaded file is named boss.map; it enables the boss health bar and the exit
     * tile written when the boss dies.
     */
    private boolean bossLevel;
    private boolean showLostLife;
    /**
     * onExitTile is set by collectTile during this frame's pickup pass; exitWarned keeps the
     * locked-exit warning to once per visit to the exit.
     */
    private boolean onExitTile;
    private boolean exitWarned;
    private com.badlogic.gdx.graphics.g2d.b spriteBatch;
    /**
     * Tile sheet split into 128-pixel cells, five per row; tile id n is drawn from row (n - 1) /
     * 5, column (n - 1) % 5.
     */
    private com.badlogic.gdx.graphics.g2d.i[][] tileRegions;
    /**
     * Regions for tile ids 61 to 82, stored at index id - 60; index 0 stays empty.
     */
    private com.badlogic.gdx.graphics.g2d.i[] extraTiles;
    private Texture backgroundTexture;
    private Texture parallaxTexture;
    /**
     * Time of the last sword hit test; while slashing, hits are tested once every 40000 units.
     */
    private long lastSlashTime;
    /**
     * While blockMoving is true the hero's normal controls are skipped and pushedBlock slides by
     * one tile.
     */
    private boolean blockMoving;
    private PushedBlock pushedBlock;
    /**
     * Touch areas for the four play controls, placed from the chosen layout when play starts;
     * updateGame recomputes their pressed and held flags each frame.
     */
    Target leftTarget;
    Target rightTarget;
    Target jumpTarget;
    Target fireTarget;
    private Target pauseTarget;
    /**
     * Results of the last probeTiles call: the tile columns and rows sampled around an entity and
     * the nine tile ids found there. Every probe overwrites them, so a caller must read them
     * before the next probe.
     */
    private long probeLeft;
    private long probeBottom;
    private long probeCenterX;
    private long probeCenterY;
    private long probeRight;
    private long probeTop;
    private int tileTopLeft;
    private int tileTopCenter;
    private int tileTopRight;
    private int tileMidLeft;
    private int tileMidCenter;
    private int tileMidRight;
    private com.badlogic.gdx.graphics.g2d.i menuButtonRegion;
    private com.badlogic.gdx.graphics.g2d.i logoRegion;
    private com.badlogic.gdx.graphics.g2d.i playRegion;
    private com.badlogic.gdx.graphics.g2d.i okRegion;
    private com.badlogic.gdx.graphics.g2d.i evilRegion;
    private com.badlogic.gdx.graphics.g2d.i headRegion;
    private com.badlogic.gdx.graphics.g2d.i bossLifeRegion;
    private com.badlogic.gdx.graphics.g2d.i[][] coinFrames;
    private com.badlogic.gdx.graphics.g2d.i lifeRegion;
    private com.badlogic.gdx.graphics.g2d.i completeRegion;
    private com.badlogic.gdx.graphics.g2d.i pauseRegion;
    private com.badlogic.gdx.graphics.g2d.i scoreRegion;
    private com.badlogic.gdx.graphics.g2d.i gameOverRegion;
    private com.badlogic.gdx.graphics.g2d.i lostLifeRegion;
    private com.badlogic.gdx.graphics.g2d.i arrowRegion;
    private com.badlogic.gdx.graphics.g2d.i knifeRegion;
    private com.badlogic.gdx.graphics.g2d.i spellRegion;
    private com.badlogic.gdx.graphics.g2d.i sawRegion;
    private com.badlogic.gdx.graphics.g2d.i cudgelRegion;
    /**
     * Digit sheets: font in 64 by 64 cells, smallFont in 32 by 40 cells and bigFont in 64 by 68
     * cells; drawNumber reads digits from row 0 and drawDigits from column 0.
     */
    private com.badlogic.gdx.graphics.g2d.i[][] font;
    private com.badlogic.gdx.graphics.g2d.i[][] smallFont;
    private com.badlogic.gdx.graphics.g2d.i[][] bigFont;
    /**
     * Raw text of indy.pack; loadFrames searches it for each frame's size, orig and offset
     * entries.
     */
    private String packText;
    private Boss hero;
    /**
     * The hero's health: 5000 fills the bar, and a value of 0 starts the death animation.
     */
    private Energy energy;
    /**
     * Scratch reference shared by updateEnemies, spawnEnemy and heroInRange; heroInRange measures
     * against whichever enemy it holds at the time of the call.
     */
    private Player currentEnemy;
    private int tileBottomLeft;
    private int tileBottomCenter;
    private int tileBottomRight;
    /**
     * Set from outside through requestBack; overlays treat it like pressing their OK or back
     * button and clear it when used.
     */
    boolean pauseRequested;
    /**
     * Camera offset in world units; a world position minus the camera gives the screen position
     * before scaling.
     */
    private long cameraX;
    private long cameraY;
    /**
     * Distances the camera keeps between the hero and the left and bottom screen edges, set to 900
     * and 500 in create.
     */
    private int cameraMarginX;
    private int cameraMarginY;
    /**
     * Control layout in use, 0 to 3: layouts 0 and 1 are fixed, while 2 and 3 can be dragged in
     * settings and are stored in SaveData.savedPoints.
     */
    private int layoutIndex;
    /**
     * Set through enableKeyboardControl and cleared by any screen touch; while set, the touch
     * targets keep whatever pressed and held values they already had.
     */
    boolean keyboardControl;
    private Music music;
    /**
     * Highest index in levelNames. Index 0 is the level shown behind the main menu, so playable
     * levels run from 1 to lastLevel.
     */
    private int lastLevel;
    /**
     * Save slot index used for every per-slot SaveData array.
     */
    private int slot;
    /**
     * Index into levelNames of the level to load; the star record for it sits at
     * SaveData.bestTimes[slot][levelNumber - 1].
     */
    private int levelNumber;
    private int chestsOpened;
    /**
     * Per counter (coins, gems, chests, kills), whether drawHud may still show it; a counter is
     * hidden once its collected value equals its total, and new loot shows it again.
     */
    private boolean[] counterVisible = new boolean[4];
    private ArrayList<AnimatedButton> menuButtons = new ArrayList<>();
    private ArrayList<Asteroid> items = new ArrayList<>();
    private Sound[] sounds = new Sound[27];
    private ArrayList<Trap> traps = new ArrayList<>();
    private ArrayList<String> levelNames = new ArrayList<>();
    private ArrayList<Player> enemies = new ArrayList<>();
    private ArrayList<Car> platforms = new ArrayList<>();
    /**
     * Projectiles fired by enemies, stored as Coin objects; updateGame moves them and tests them
     * against the hero and the tiles.
     */
    private ArrayList<Coin> missiles = new ArrayList<>();
    private ArrayList<Particle> particles = new ArrayList<>();
    /**
     * Blocks falling after losing support, stored as Projectile objects. They are taken out of the
     * grid while falling and written back when they land.
     */
    private ArrayList<Projectile> fallingBlocks = new ArrayList<>();
    /**
     * The four control targets plus pauseTarget; updateGame refreshes pressed and held on each of
     * them.
     */
    private ArrayList<Target> touchTargets = new ArrayList<>();
    /**
     * The four control layouts, each holding one position per target in xs and ys, in virtual
     * units.
     */
    private Vertices[] layouts = new Vertices[4];
    private ScreenManager screenManager;
    private Controller gameServices;

    /**
     * Only stores the collaborators; every asset and state field is built later in create.
     */
    public GameScreen(ScreenManager screenManager, Controller gameServices) {
        this.screenManager = screenManager;
        this.gameServices = gameServices;
    }

    /**
     * Draws the shop overlay and handles one tap per frame. 10 of upgradeA buys 200 energy, 25 of
     * upgradeB buys 5000 energy, and 5 of upgradeC buys an extra life. A purchase that cannot be
     * paid queues sound 24. OK or back returns to the results overlay.
     */
    private void renderShop() {
        drawPanel(12, 9);
        drawAt(menuButtonRegion, 0.0F, 200.0F, 200, 100);
        drawAt(menuButtonRegion, -250.0F, 200.0F, 200, 100);
        drawAt(menuButtonRegion, 250.0F, 200.0F, 200, 100);
        drawAt(menuButtonRegion, 0.0F, -180.0F, 200, 100);
        drawAt(menuButtonRegion, -250.0F, -180.0F, 200, 100);
        drawAt(menuButtonRegion, 250.0F, -180.0F, 200, 100);
        // Balances above 1000 are shown in thousands followed by glyph [0][10] of bigFont.
        // drawNumber prints exactly three digits with leading zeros, so 2500 shows as 002 plus
        // that glyph, and 45 shows as 045.
        if (SaveData.upgradeA[slot] > 1000) {
            drawNumber(bigFont, screenWidth / 2 - scaleY(260.0F), scaleY(200.0F) + screenHeight / 2, SaveData.upgradeA[slot] / 1000, scaleY(40.0F), scaleY(50.0F), 3, false, scaleY(34.0F));
            spriteBatch.a(bigFont[0][10], screenWidth / 2 - scaleY(205.0F), screenHeight / 2 + scaleY(175.0F), scaleY(40.0F), scaleY(50.0F));
        } else {
            drawNumber(bigFont, screenWidth / 2 - scaleY(260.0F), scaleY(200.0F) + screenHeight / 2, SaveData.upgradeA[slot], scaleY(40.0F), scaleY(50.0F), 3, false, scaleY(34.0F));
        }
        if (SaveData.upgradeB[slot] > 1000) {
            drawNumber(bigFont, screenWidth / 2 - scaleY(10.0F), scaleY(200.0F) + screenHeight / 2, SaveData.upgradeB[slot] / 1000, scaleY(40.0F), scaleY(50.0F), 3, false, scaleY(34.0F));
            spriteBatch.a(bigFont[0][10], screenWidth / 2 + scaleY(45.0F), screenHeight / 2 + scaleY(175.0F), scaleY(40.0F), scaleY(50.0F));
        } else {
            drawNumber(bigFont, screenWidth / 2 - scaleY(10.0F), scaleY(200.0F) + screenHeight / 2, SaveData.upgradeB[slot], scaleY(40.0F), scaleY(50.0F), 3, false, scaleY(34.0F));
        }
        if (SaveData.upgradeC[slot] > 1000) {
            drawNumber(bigFont, scaleY(240.0F) + screenWidth / 2, scaleY(200.0F) + screenHeight / 2, SaveData.upgradeC[slot] / 1000, scaleY(40.0F), scaleY(50.0F), 3, false, scaleY(34.0F));
            spriteBatch.a(bigFont[0][10], screenWidth / 2 + scaleY(295.0F), screenHeight / 2 + scaleY(175.0F), scaleY(40.0F), scaleY(50.0F));
        } else {
            drawNumber(bigFont, scaleY(240.0F) + screenWidth / 2, scaleY(200.0F) + screenHeight / 2, SaveData.upgradeC[slot], scaleY(40.0F), scaleY(50.0F), 3, false, scaleY(34.0F));
        }
        // Each balance has its icon to the left, at the same 250-unit spacing as the three
        // columns.
        drawAt(tileRegions[5][2], -350.0F, 200.0F, 70, 70);
        drawAt(tileRegions[5][3], -95.0F, 200.0F, 70, 70);
        drawAt(tileRegions[6][3], 155.0F, 200.0F, 70, 70);
        drawAt(okRegion, 0.0F, -360.0F, 200, 100);
        // The three item cards sit at x -250, 0 and 250; the tap tests below use the same centres
        // with a 100-unit half size.
        drawAt(menuRegions[0][0], -250.0F, 0.0F, 200, 200);
        drawAt(menuRegions[0][0], 0.0F, 0.0F, 200, 200);
        drawAt(menuRegions[0][0], 250.0F, 0.0F, 200, 200);
        drawAt(tileRegions[5][1], -250.0F, 0.0F, 150, 150);
        drawAt(tileRegions[5][4], 0.0F, 0.0F, 150, 150);
        drawAt(headRegion, 250.0F, 0.0F, 150, 150);
        drawAt(tileRegions[5][2], -290.0F, -180.0F, 50, 50);
        drawAt(tileRegions[5][3], -35.0F, -180.0F, 50, 50);
        drawAt(tileRegions[6][3], 210.0F, -180.0F, 50, 50);
        // Prices are printed as two digits, so 5 appears as 05.
        drawNumber(bigFont, screenWidth / 2 - scaleY(240.0F), screenHeight / 2 - scaleY(180.0F), 10, scaleY(32.0F), scaleY(40.0F), 2, false, scaleY(26.0F));
        drawNumber(bigFont, scaleY(18.0F) + screenWidth / 2, screenHeight / 2 - scaleY(180.0F), 25, scaleY(32.0F), scaleY(40.0F), 2, false, scaleY(26.0F));
        drawNumber(bigFont, scaleY(270.0F) + screenWidth / 2, screenHeight / 2 - scaleY(180.0F), 5, scaleY(32.0F), scaleY(40.0F), 2, false, scaleY(26.0F));
        if (pauseRequested || inputPressed[0]) {
            // When back was not pressed and the tap missed OK, the three cards are hit-tested;
            // otherwise the shop closes.
            if (!pauseRequested && !hitsTouch(unscaleY((float) (screenWidth / 2)), unscaleY(screenHeight / 2 - scaleY(360.0F)), 100.0F, 50.0F)) {
                if (hitsTouch(unscaleY(screenWidth / 2 - scaleY(250.0F)), unscaleY((float) (screenHeight / 2)), 100.0F, 100.0F)) {
                    // Energy is refused while the bar is at or above 5000, so currency is not
                    // spent on a full bar.
                    if (SaveData.upgradeA[slot] >= 10 && energy.value < 5000) {
                        energy.add(200);
                        soundPlayed[0] = true;
                        SaveData.upgradeA[slot] = SaveData.upgradeA[slot] - 10;
                    } else {
                        soundPlayed[24] = true;
                    }
                } else if (hitsTouch(unscaleY((float) (screenWidth / 2)), unscaleY((float) (screenHeight / 2)), 100.0F, 100.0F)) {
                    if (SaveData.upgradeB[slot] >= 25 && energy.value < 5000) {
                        SaveData.upgradeB[slot] = SaveData.upgradeB[slot] - 25;
                        energy.add(5000);
                        soundPlayed[7] = true;
                    } else {
                        soundPlayed[24] = true;
                    }
                } else if (hitsTouch(unscaleY(screenWidth / 2 + scaleY(250.0F)), unscaleY((float) (screenHeight / 2)), 100.0F, 100.0F)) {
                    if (SaveData.upgradeC[slot] >= 5) {
                        SaveData.upgradeC[slot] = SaveData.upgradeC[slot] - 5;
                        // The life count is capped at 9 because the HUD prints it with a single
                        // digit; the five stars are taken either way.
                        if (SaveData.healthCount[slot] < 9) {
                            SaveData.healthCount[slot]++;
                        }
                        soundPlayed[7] = true;
                    } else {
                        soundPlayed[24] = true;
                    }
                }
            } else {
                pauseRequested = false;
                showShop = false;
                showResults = true;
                // The next level load sets energy from SaveData.energyAmount, so what was bought
                // here carries over.
                SaveData.energyAmount[slot] = energy.value;
            }
            // Clearing input after handling keeps the same tap from being read again next frame by
            // this or another overlay.
            clearInput();
        }
    }

    /**
     * Draws the results overlay: three cards with the coin, gem and kill percentages, the slot's
     * total score, a shop button and OK. A category at 100 percent shows a growing star instead of
     * its number, with the stars appearing one after another. OK or back fades out, and render
     * then loads the next level.
     */
    private void renderResults() {
        // Delay before the next star may appear; each star shown pushes the following one further
        // back.
        int starDelay = 50000;
        drawPanel(12, 9);
        drawAt(completeRegion, 0.0F, 250.0F, 540, 80);
        drawAt(menuRegions[0][0], -250.0F, 70.0F, 200, 200);
        drawAt(menuRegions[0][0], 0.0F, 70.0F, 200, 200);
        drawAt(menuRegions[0][0], 250.0F, 70.0F, 200, 200);
        drawAt(tileRegions[5][2], -250.0F, 70.0F, 150, 150);
        drawAt(tileRegions[5][3], 0.0F, 70.0F, 150, 150);
        drawAt(evilRegion, 250.0F, 70.0F, 150, 150);
        drawAt(menuButtonRegion, -250.0F, -110.0F, 200, 100);
        drawAt(menuButtonRegion, 0.0F, -110.0F, 200, 100);
        drawAt(menuButtonRegion, 250.0F, -110.0F, 200, 100);
        drawAt(scoreRegion, -180.0F, -250.0F, 256, 64);
        drawNumber(bigFont, scaleY(140.0F) + screenWidth / 2, screenHeight / 2 - scaleY(250.0F), SaveData.score[slot], scaleY(64.0F), scaleY(64.0F), 7, false, scaleY(50.0F));
        int coinPercent;
        // Percentages use integer division and are 0 when nothing of that kind existed; for 7 of 9
        // coins, 700 / 9 gives 77.
        if (coinsTotal == 0) {
            coinPercent = 0;
        } else {
            coinPercent = coinsCollected * 100 / coinsTotal;
        }
        // With every coin taken, the coin star grows in 50000 units (half a second) after results
        // open; otherwise the percentage is printed.
        if (coinPercent == 100 && nowTime > stageStart + 50000L) {
            // started guards animate, so the grow animation and sound 7 begin once and not every
            // frame.
            if (!coinStarButton.started) {
                coinStarButton.animate(0, 100, 300);
                soundPlayed[7] = true;
            }
            coinStarButton.update();
            drawAt(tileRegions[6][3], -250.0F, -110.0F, coinStarButton.width, coinStarButton.height);
            // Timing trace: with the coin star, the gem star waits until 130000 units (1.3
            // seconds); with the gem star as well, the kill star waits until 210000. Without a
            // coin star the gem star comes at 0.5 seconds.
            starDelay = 130000;
        } else {
            drawNumber(font, screenWidth / 2 - scaleY(270.0F), screenHeight / 2 - scaleY(110.0F), coinPercent, scaleY(42.0F), scaleY(60.0F), digitCount(coinPercent), true, scaleY(36.0F));
        }
        int gemPercent;
        if (gemsTotal == 0) {
            gemPercent = 0;
        } else {
            gemPercent = gemsCollected * 100 / gemsTotal;
        }
        if (gemPercent == 100 && nowTime > stageStart + starDelay) {
            if (!gemStarButton.started) {
                gemStarButton.animate(0, 100, 300);
                soundPlayed[7] = true;
            }
            gemStarButton.update();
            drawAt(tileRegions[6][3], 0.0F, -110.0F, gemStarButton.width, gemStarButton.height);
            starDelay += 80000;
        } else {
            drawNumber(font, screenWidth / 2 - scaleY(10.0F), screenHeight / 2 - scaleY(110.0F), gemPercent, scaleY(42.0F), scaleY(56.0F), digitCount(gemPercent), true, scaleY(36.0F));
        }
        int killPercent;
        if (enemiesTotal == 0) {
            killPercent = 0;
        } else {
            killPercent = enemiesKilled * 100 / enemiesTotal;
        }
        if (killPercent == 100 && nowTime > stageStart + starDelay) {
            if (!killStarButton.started) {
                killStarButton.animate(0, 100, 300);
                soundPlayed[7] = true;
            }
            killStarButton.update();
            drawAt(tileRegions[6][3], 250.0F, -110.0F, killStarButton.width, killStarButton.height);
        } else {
            drawNumber(font, scaleY(230.0F) + screenWidth / 2, screenHeight / 2 - scaleY(110.0F), killPercent, scaleY(42.0F), scaleY(56.0F), digitCount(killPercent), true, scaleY(36.0F));
        }
        // The button at the bottom left opens the shop. OK or back fades out and then loads
        // levelNumber, which render() has already advanced.
        drawAt(menuRegions[1][1], -200.0F, -360.0F, 100, 100);
        drawAt(okRegion, 0.0F, -360.0F, 200, 100);
        // Taps are ignored while a fade runs, so one tap cannot start a second transition.
        if ((pauseRequested || inputPressed[0]) && !fader.active) {
            // A tap away from OK only opens the shop when it lands on the small button; OK or back
            // starts the fade-out instead.
            if (!pauseRequested && !hitsTouch(unscaleY((float) (screenWidth / 2)), unscaleY(screenHeight / 2 - scaleY(350.0F)), 100.0F, 50.0F)) {
                if (hitsTouch(unscaleY(screenWidth / 2 - scaleY(200.0F)), unscaleY(screenHeight / 2 - scaleY(350.0F)), 50.0F, 50.0F)) {
                    showResults = false;
                    showShop = true;
                }
            } else {
                pauseRequested = false;
                fader.start(-0.02F);
            }
            clearInput();
        }
        if (fader.fadedOut) {
            inGame = false;
            showResults = false;
            loadLevelRequested = true;
        }
    }

    /**
     * Shows the lost-life notice until OK or back is pressed, then fades out. When the fade
     * completes, the live bar and the slot are both refilled to 5000. Play resumes at the
     * checkpoint through restartLevel when one was set, keeping the level as it is. Otherwise the
     * file is reloaded through loadLevelRequested, which also restores pickups and enemies.
     */
    private void renderLostLife() {
        drawPanel(10, 4);
        drawAt(lostLifeRegion, 0.0F, 0.0F, 486, 80);
        drawAt(okRegion, 0.0F, -130.0F, 200, 100);
        if (pauseRequested || inputPressed[0]) {
            if (pauseRequested || hitsTouch(unscaleY((float) (screenWidth / 2)), unscaleY(screenHeight / 2 - scaleY(130.0F)), 100.0F, 50.0F)) {
                pauseRequested = false;
                fader.start(-0.02F);
            }
            clearInput();
        }
        if (fader.fadedOut) {
            energy.reset();
            energy.set(5000);
            SaveData.energyAmount[slot] = 5000;
            inGame = false;
            if (hero.checkpointSet) {
                restartLevel = true;
            } else {
                loadLevelRequested = true;
            }
            showLostLife = false;
        }
    }

    /**
     * Shows the final score until OK or back is pressed, then fades out. When the fade completes,
     * the slot's lives return to 5, the three shop currencies and the score to 0 and energy to
     * 5000. resetRequested then sends the game to the main menu; levelsUnlocked and the star
     * records are left untouched.
     */
    private void renderGameOver() {
        drawPanel(12, 6);
        drawAt(gameOverRegion, 0.0F, 80.0F, 592, 80);
        drawAt(scoreRegion, -180.0F, -70.0F, 256, 70);
        drawAt(okRegion, 0.0F, -220.0F, 200, 100);
        drawNumber(bigFont, scaleY(140.0F) + screenWidth / 2, screenHeight / 2 - scaleY(70.0F), SaveData.score[slot], scaleY(64.0F), scaleY(70.0F), 7, false, scaleY(50.0F));
        if (pauseRequested || inputPressed[0]) {
            if (pauseRequested || hitsTouch(unscaleY((float) (screenWidth / 2)), unscaleY(screenHeight / 2 - scaleY(220.0F)), 100.0F, 50.0F)) {
                pauseRequested = false;
                fader.start(-0.02F);
            }
            clearInput();
        }
        if (fader.fadedOut) {
            inGame = false;
            showGameOver = false;
            SaveData.healthCount[slot] = 5;
            SaveData.upgradeA[slot] = 0;
            SaveData.upgradeB[slot] = 0;
            SaveData.upgradeC[slot] = 0;
            SaveData.score[slot] = 0;
            SaveData.energyAmount[slot] = 5000;
            resetRequested = true;
        }
    }

    /**
     * Forgets every pointer's flags and positions. Positions reset to 0, so the hit tests in this
     * class depend on the pressed or down flags, not on the coordinates, to know that a touch
     * happened.
     */
    private static void clearInput() {
        for (int i = 0; i < 10; i++) {
            inputPressed[i] = false;
            inputReleased[i] = false;
            inputDown[i] = false;
            touchX[i] = 0;
            touchY[i] = 0;
        }
    }

    /**
     * Draws one page of 15 levels in three rows of five and handles taps on it. Each cell shows
     * its number and earned stars when unlocked, a locked button when the level exists but is
     * still locked, and nothing past lastLevel. The page follows levelNumber, so the arrows turn
     * the page by moving levelNumber 15 up or down. Choosing an unlocked level or pressing back
     * starts a fade, and the fade's end decides where to go.
     */
    private void renderLevelSelect() {
        // First level on the page that holds levelNumber: for levelNumber 17, (16 / 15) * 15 + 1
        // gives 16, so the page shows 16 to 30.
        int index = (levelNumber - 1) / 15 * 15 + 1;
        drawPanel(14, 10);
        float left = screenWidth / 2 - scaleY(400.0F);
        float top = screenHeight / 2 + scaleY(230.0F);
        float backX = unscaleY(screenWidth / 2 - scaleY(530.0F));
        float arrowY = unscaleY(screenHeight / 2 - scaleY(350.0F));
        float nextX = unscaleY(screenWidth / 2 + scaleY(530.0F));
        for (int row = 0; row < 3; row++) {
            int col = 0;
            while (col < 5) {
                // Cells are 200 virtual units apart, with the button sprite 120 units square
                // centred on the cell.
                if (index <= SaveData.levelsUnlocked[slot]) {
                    spriteBatch.a(menuRegions[0][0], scaleY(col * 200 - 60.0F) + left, top - scaleY(row * 200 + 60.0F), scaleY(120.0F), scaleY(120.0F));
                    drawDigits(smallFont, left + scaleY((float) (col * 200)), top - scaleY((float) (row * 200)), index, scaleY(36.0F), scaleY(56.0F), digitCount(index));
                    int stars = SaveData.bestTimes[slot][index - 1];
                    for (int star = 0; star < stars; star++) {
                        // Stars are centred under the cell: with 3 stars of 40 units, the first
                        // starts 60 units left of the cell centre.
                        spriteBatch.a(tileRegions[6][3], scaleY((float) (col * 200 - stars * 40 / 2 + star * 40)) + left,
                                top - scaleY((float) (row * 200 + 104)), scaleY(40.0F), scaleY(40.0F));
                    }
                } else if (index <= lastLevel) {
                    spriteBatch.a(menuRegions[2][0], scaleY(col * 200 - 60.0F) + left, top - scaleY(row * 200 + 60.0F), scaleY(120.0F), scaleY(120.0F));
                }
                float cellX = unscaleY(scaleY((float) (col * 200)) + left);
                float cellY = unscaleY(top - scaleY((float) (row * 200)));
                // The arrow tests sit inside the cell loop; once anything is selected,
                // inputPressed[0] is cleared and the remaining cells stop testing.
                if (inputPressed[0]) {
                    if (hitsTouch(cellX, cellY, 60.0F, 60.0F)) {
                        selectedItem = index;
                    }
                    if (hitsTouch(backX, arrowY, 60.0F, 60.0F)) {
                        selectedItem = 1000;
                    }
                    if (hitsTouch(nextX, arrowY, 60.0F, 60.0F)) {
                        selectedItem = 2000;
                    }
                    if (selectedItem > 0) {
                        inputPressed[0] = false;
                    }
                }
                col++;
                index++;
            }
        }
        // After the loop, index is one past the page's last cell. An index above 16 means this is
        // not the first page, so a back arrow is drawn; an index at or below lastLevel means more
        // levels follow.
        if (index > 16) {
            drawAt(menuRegions[0][1], -530.0F, -350.0F, 120, 120);
            // Arrow codes only act when their arrow is drawn; a tap where a hidden arrow would be
            // is dropped when selectedItem resets below.
            if (selectedItem == 1000) {
                levelNumber -= 15;
                selectedItem = -1;
            }
        }
        if (index <= lastLevel) {
            drawAt(menuRegions[0][2], 530.0F, -350.0F, 120, 120);
            if (selectedItem == 2000) {
                levelNumber += 15;
                selectedItem = -1;
            }
        }
        // A level starts only if it is unlocked. Back starts the same fade but leaves levelNumber
        // unchanged, and the fade's end returns to the main menu.
        if (fader.idle && !fader.fadedOut && (pauseRequested || selectedItem > 0 && selectedItem <= SaveData.levelsUnlocked[slot])) {
            fader.start(-0.02F);
            if (!pauseRequested) {
                levelNumber = selectedItem;
            }
        }
        selectedItem = -1;
        if (fader.fadedOut) {
            // The fade back in starts at once, while the level itself is loaded by render through
            // loadLevelRequested.
            fader.start(0.02F);
            levelSelectOpen = false;
            if (!pauseRequested) {
                loadLevelRequested = true;
                // Each level start adds to SaveData.levelsDone; once the count reaches 10 or more,
                // an interstitial is requested through the screen manager.
                if (++SaveData.levelsDone >= 10) {
                    screenManager.showInterstitial(new NoopTask(this));
                }
            } else {
                pauseRequested = false;
                mainMenuOpen = true;
            }
        }
    }

    /**
     * Advances one frame of play, then draws the world. The update order is clock and touch
     * targets, pushed block, hero control and collision, platforms, saws, falling blocks,
     * particles, enemies, missiles, loose items, camera and tile pickups. While paused the whole
     * update is skipped but drawing still runs, so the frozen scene stays under the pause menu. It
     * also runs behind the main menu, where the touch targets never register.
     */
    private void updateGame() {
        if (!paused) {
            // A gap above 5000 units (50 ms), such as after a stall, is treated as 1500 units, so
            // every moving object advances by a bounded step.
            frameDelta = (int) (currentTime() - nowTime);
            nowTime = currentTime();
            if (frameDelta > 5000) {
                frameDelta = 1500;
            }
            if (Gdx.input.isTouched()) {
                keyboardControl = false;
            }
            // Touch targets are rebuilt every frame: pressed comes from a pointer touched down and
            // resting inside the target, held from a pointer dragged inside it; lifting it clears
            // both. Nothing registers while the main menu is open.
            if (!keyboardControl) {
                // Each target starts the frame unpressed; any of the ten pointers lying inside it
                // can set pressed or held.
                for (int i = 0; i < touchTargets.size(); i++) {
                    Target target = touchTargets.get(i);
                    target.pressed = false;
                    target.held = false;
                    for (int pointer = 0; pointer < 10; pointer++) {
                        if (containsPoint(touchX[pointer], touchY[pointer], target) && !mainMenuOpen) {
                            if (inputReleased[pointer]) {
                                target.pressed = true;
                            }
                            if (inputDown[pointer]) {
                                target.held = true;
                            }
                        }
                    }
                }
            }
            // Coin frames step every 10000 units, so the six-frame spin repeats every 0.6 seconds.
            animationClock.elapsed += (long) frameDelta;
            if (animationClock.elapsed > 10000L) {
                animationClock.frame--;
                animationClock.elapsed -= 10000L;
                if (animationClock.frame < 0) {
                    animationClock.frame = 5;
                }
            }
            if (blockMoving) {
                // preciseX is position times 100000, so speed times frameDelta adds directly: at
                // 200 per second and a 1500-unit frame it grows by 300000, which is 3 world units.
                pushedBlock.preciseX += (long) (pushedBlock.speedX * frameDelta);
                pushedBlock.x = pushedBlock.preciseX / 100000L;
                // The target is reached once preciseX passes it in the direction of travel; the
                // block then snaps onto the target column, so the tile write lands on a whole
                // cell.
                if (pushedBlock.speedX > 0 && pushedBlock.preciseX >= pushedBlock.targetX
                        || pushedBlock.speedX < 0 && pushedBlock.preciseX <= pushedBlock.targetX) {
                    pushedBlock.speedX = 0;
                    pushedBlock.x = pushedBlock.targetX / 100000L;
                }
                hero.update();
                // A stopped block is written back into the collision layer. If the cell below it
                // is empty, it becomes a falling block at once; at 200 units per second the whole
                // 90-unit slide takes 0.45 seconds.
                if (pushedBlock.speedX == 0) {
                    blockMoving = false;
                    long col = pushedBlock.x / 90L;
                    long row = pushedBlock.y / 90L;
                    setTile(col, row, 1, pushedBlock.tile);
                    if (getTile(col, row - 1L) == 0) {
                        fallingBlocks.add(new Projectile(col, row, 1, pushedBlock.tile));
                        setTile(col, row, 1, 0);
                    }
                }
            }
            // A break out of this block skips the rest of the hero's control and collision code
            // for the frame.
            heroUpdate:
            {
                // Normal control only runs while the hero is alive and no completion, results or
                // shop screen is up; otherwise the hero stops and only its animation advances.
                if (!hero.dead && !levelComplete && !showResults && !showShop) {
                    // Energy 0 starts the death animation; render() counts the lost life when the last
                    // death frame is reached.
                    if (energy.value == 0 && !hero.dead) {
                        hero.dead = true;
                        hero.falling = false;
                        hero.climbing = false;
                        hero.running = false;
                        hero.standing = false;
                        hero.jumping = false;
                        hero.celebrating = false;
                        hero.slashing = false;
                        hero.speedX = 0;
                        hero.speedY = 0;
                        hero.frame = 0;
                        soundPlayed[19] = true;
                        screenManager.showBanner();
                    }
                    // Grounded and climbing heroes keep no leftover vertical speed; a platform
                    // sets its own speed later in the frame.
                    if (!hero.jumping && !hero.falling && !hero.onPlatform) {
                        hero.speedY = 0;
                    }
                    if (!hero.climbing && !hero.jumping) {
                        probeTiles(hero, 30, 0, 0);
                        // tile 54 is a spike trap
                        if (tileAt(probeCenterX, probeBottom, 0) == 54) {
                            hero.speedY = 800;
                            hero.frame = 0;
                            hero.jumping = true;
                            hero.falling = false;
                            hero.onGround = false;
                            soundPlayed[16] = true;
                            if (energy.value - 1000 <= 0) {
                                spikeCloseCall = true;
                            }
                            energy.add(-1000);
                        }
                    }
                    // During a push the hero is not steered; it is held on its row, or on a slope,
                    // until the block stops.
                    if (blockMoving) {
                        if (!hero.jumping) {
                            hero.setY(hero.y / 90L * 90L + hero.height / 2);
                        }
                        long offset = 0L;
                        probeTiles(hero, 0, 70, 10);
                        // tiles 10..13 are slopes
                        if (tileBottomCenter >= 10 && tileBottomCenter <= 13) {
                            long risingOffset = tileBottomCenter == 10 || tileBottomCenter == 13 ? hero.x - probeCenterX * 90L : offset;
                            long slopeOffset = tileBottomCenter == 11 || tileBottomCenter == 12 ? 90L - (hero.x - probeCenterX * 90L) : risingOffset;
                            long rowBase = probeBottom * 90L;
                            long base = tileBottomCenter == 12 || tileBottomCenter == 13 ? (probeBottom + 1L) * 90L : rowBase;
                            hero.setY(slopeOffset + base + hero.height / 2);
                            hero.jumping = false;
                            hero.falling = false;
                            hero.onGround = true;
                        }
                    } else {
                        // Running is recomputed from input every frame.
                        hero.running = false;
                        // A push needs a fresh press (a hold does not count), the hero standing or
                        // climbing, no jump input and no slash in progress.
                        if ((leftTarget.pressed || rightTarget.pressed) && (hero.onGround || hero.climbing) && !jumpTarget.held
                                && !jumpTarget.pressed && !hero.slashing) {
                            int direction;
                            if (leftTarget.pressed) {
                                hero.facingRight = false;
                                hero.facingLeft = true;
                                direction = -1;
                            } else {
                                direction = 1;
                                hero.facingRight = true;
                                hero.facingLeft = false;
                            }
                            // The probe column lies two units beyond the hero's side in the
                            // pressed direction, at the row 30 units below its centre.
                            int reach = (hero.width / 2 + 2) * direction;
                            long col = (hero.x + reach * 1) / 90L;
                            probeRight = col;
                            probeCenterX = col;
                            probeLeft = col;
                            long row = (hero.y + -30L) / 90L;
                            probeTop = row;
                            probeCenterY = row;
                            probeBottom = row;
                            tileTopLeft = getTile(probeLeft, probeBottom);
                            tileTopCenter = getTile(probeCenterX, probeCenterY);
                            tileTopRight = getTile(probeRight, probeTop);
                            tileTopRight = getTile(probeLeft, probeBottom);
                            // push a movable block when the cell behind it is free
                            if ((tileTopRight == 21 || tileTopRight == 22) && getTile(probeLeft + direction, probeBottom) == 0) {
                                hero.climbing = false;
                                hero.jumping = false;
                                hero.falling = false;
                                hero.onGround = true;
                                // The block moves at 200 units per second, the same speed given to
                                // the hero, so they travel together; targetX is the next column in
                                // fixed point.
                                pushedBlock.speedX = direction * 200;
                                pushedBlock.x = 90L * probeLeft;
                                pushedBlock.y = probeBottom * 90L;
                                pushedBlock.preciseX = 90L * probeLeft * 100000L;
                                pushedBlock.targetX = (probeLeft + pushedBlock.speedX / Math.abs(pushedBlock.speedX)) * 90L * 100000L;
                                pushedBlock.tile = tileTopRight;
                                // The block leaves the grid while it slides, and anything stacked
                                // on it is released to fall.
                                setTile(probeLeft, probeBottom, 1, 0);
                                dropBlocksAbove(probeLeft, probeBottom);
                                hero.speedX = direction * 200;
                                hero.running = true;
                                blockMoving = true;
                                soundPlayed[26] = true;
                                break heroUpdate;
                            }
                        }
                        // Horizontal speed is cleared unless the hero rides a platform, then held
                        // input sets 350 again; with left and right both held, left is applied
                        // last and wins.
                        if (!hero.onPlatform && !levelComplete) {
                            hero.speedX = 0;
                        }
                        if (rightTarget.held || rightTarget.pressed) {
                            hero.speedX = 350;
                            hero.facingRight = true;
                            hero.facingLeft = false;
                            hero.running = true;
                        }
                        if (leftTarget.held || leftTarget.pressed) {
                            hero.speedX = -350;
                            hero.facingLeft = true;
                            hero.facingRight = false;
                            hero.running = true;
                        }
                        // A jump needs the six side and top cells of a 10 by 30 probe to be
                        // passable; it adds 800 to the vertical speed.
                        if (jumpTarget.pressed && hero.onGround) {
                            probeTiles(hero, 10, 30, 0);
                            if (isWalkable(tileTopLeft) && isWalkable(tileTopCenter) && isWalkable(tileTopRight) && isWalkable(tileMidLeft)
                                    && isWalkable(tileMidCenter) && isWalkable(tileMidRight)) {
                                hero.speedY = hero.speedY + 800;
                                hero.frame = 0;
                                hero.jumping = true;
                                hero.falling = false;
                                hero.onGround = false;
                            }
                        }
                        // tile 23 is a ladder
                        if (hero.climbing && !probeTiles(hero, 25, 50, 23)) {
                            // When the ladder ends while climbing upward, the hero drops into a
                            // fall with speed -1 and fallStart set, so landing damage is counted
                            // from this moment; reaching the end while not rising leaves the hero
                            // standing.
                            if (hero.speedY > 0) {
                                hero.climbing = false;
                                hero.fallStart = nowTime;
                                hero.falling = true;
                                hero.frame = 0;
                                hero.speedY = -1;
                            } else {
                                hero.climbing = false;
                                hero.frame = 0;
                                hero.onGround = true;
                                hero.speedY = 0;
                            }
                        }
                        // A hero in the air or on a platform grabs a ladder as soon as any cell of
                        // a 25 by 20 probe is a ladder, which cancels jump, fall and slash.
                        if (!hero.climbing && (hero.falling || hero.jumping || hero.onPlatform) && probeTiles(hero, 25, 20, 23)) {
                            hero.climbing = true;
                            hero.onPlatform = false;
                            hero.speedY = 0;
                            hero.onGround = false;
                            hero.falling = false;
                            hero.jumping = false;
                            hero.slashing = false;
                        }
                        // Jump climbs up at 200 while a ladder is in reach; without one, the hero
                        // stops climbing and stands.
                        if ((jumpTarget.pressed || jumpTarget.held) && hero.climbing) {
                            if (probeTiles(hero, 25, 50, 23)) {
                                hero.speedY = 200;
                            } else {
                                hero.speedY = 0;
                                hero.climbing = false;
                                hero.onGround = true;
                            }
                        }
                        // Fire doubles as climb-down: above a ladder it starts a descent at -200.
                        // While climbing, the descent ends when the cell below is not climbable;
                        // the hero is then aligned to the row and climbEnd blocks a slash for
                        // 50000 units.
                        if (fireTarget.pressed || fireTarget.held) {
                            probeTiles(hero, 20, 70, 23);
                            if (!hero.climbing) {
                                if (tileBottomCenter == 23) {
                                    hero.climbing = true;
                                    hero.falling = false;
                                    hero.onGround = false;
                                    hero.speedY = -200;
                                }
                            } else {
                                hero.speedY = -200;
                                if (!isClimbable(tileBottomCenter)) {
                                    hero.speedY = 0;
                                    hero.climbing = false;
                                    hero.onGround = true;
                                    hero.climbEnd = nowTime;
                                    fireTarget.pressed = false;
                                    fireTarget.held = false;
                                    hero.setY(hero.y / 90L * 90L + hero.height / 2);
                                }
                            }
                        }
                        // The hero moves with the speeds set above before the sword, wall, jump
                        // and fall checks run.
                        hero.update();
                        // A slash starts on fire input when not climbing; the climbEnd check stops
                        // the press that ended a climb from also swinging.
                        if ((fireTarget.pressed || fireTarget.held) && (hero.jumping || hero.onGround || hero.falling) && !hero.slashing
                                && nowTime > hero.climbEnd + 50000L) {
                            hero.slashing = true;
                            hero.frame = 0;
                            soundPlayed[4] = true;
                            lastSlashTime = nowTime;
                        }
                        // While slashing, the blade is tested every 40000 units at a point 80
                        // units in front of the hero's centre, and only the first living enemy
                        // under that point is hit per test.
                        if (hero.slashing && nowTime > lastSlashTime + 40000L) {
                            lastSlashTime = nowTime;
                            long hitX;
                            if (hero.facingLeft) {
                                hitX = hero.x - 80L;
                            } else {
                                hitX = hero.x + 80L;
                            }
                            int enemyIndex = 0;
                            while (enemyIndex < enemies.size()) {
                                Player enemy = enemies.get(enemyIndex);
                                if (enemy.dead || !containsPoint(hitX, hero.y, enemy)) {
                                    enemyIndex++;
                                    continue;
                                }
                                soundPlayed[10] = true;
                                enemy.health -= hero.damage;
                                checkEnemyDeath(enemy);
                                pacifist = false;
                                break;
                            }
                            long col = hitX / 90L;
                            long row = (hero.y - 30L) / 90L;
                            // Loot tables for breakable tiles. MathUtils.random(n) is inclusive,
                            // so random(32) can pick any of tile20Loot's 33 entries and random(31)
                            // any of tile19Loot's 32. Ten of the 33 entries for tile 20 spawn an
                            // enemy; tile 19 spawns none and gives a gem in 7 of 32 cases.
                            int[] tile20Loot = {28, 28, 28, 28, 28, 35, 26, 25, 35, 26, 25, 35, 26, 25, 35, 26, 25, 35, 26, 25,
                                    35, 26, 25, 93, 94, 95, 96, 97, 93, 94, 95, 96, 97};
                            int[] tile19Loot = {28, 28, 28, 28, 28, 35, 26, 25, 35, 26, 25, 35, 26, 25, 35, 26, 25, 35, 26, 25,
                                    35, 26, 25, 27, 30, 29, 29, 29, 29, 29, 29, 29};
                            // The blade checks layers 0 and 1 of the target cell. Tiles 19 to 22
                            // are broken there, and 19 and 20 leave their loot in layer 1.
                            for (int layer = 0; layer <= 1; layer++) {
                                int hitTile = tileAt(col, row, layer);
                                if (hitTile == 21 || hitTile == 22 || hitTile == 20 || hitTile == 19) {
                                    setTile(col, row, layer, 0);
                                    if (hitTile == 20 || hitTile == 19) {
                                        int loot;
                                        if (hitTile == 20) {
                                            loot = tile20Loot[MathUtils.random(32)];
                                        } else {
                                            loot = tile19Loot[MathUtils.random(31)];
                                        }
                                        // 93..97 spawn an enemy instead of an item
                                        if (loot >= 93 && loot <= 97) {
                                            spawnEnemy(col, row, loot - 93);
                                        } else {
                                            setTile(col, row, 1, loot);
                                            if (loot == 28) {
                                                coinsTotal++;
                                                // Loot created during play raises the totals and
                                                // shows the matching counter again, so completion
                                                // percentages include it.
                                                counterVisible[0] = true;
                                            }
                                            if (loot == 29) {
                                                gemsTotal++;
                                                counterVisible[1] = true;
                                            }
                                        }
                                    }
                                    // Each broken tile also releases what stood on it and adds 2
                                    // points.
                                    breakTile(col, row, hitTile);
                                    levelScore += 2;
                                    SaveData.statJumps[slot]++;
                                }
                                // Metal tiles only play a clang and stay intact.
                                if (hitTile == 16 || hitTile == 17 || hitTile == 18 || hitTile == 38 || hitTile == 51 || hitTile == 52
                                        || hitTile >= 65 && hitTile <= 70) {
                                    soundPlayed[5] = true;
                                }
                            }
                        }
                        // Wall test with a 50 by 20 probe: moving into a blocked cell stops the
                        // hero and aligns x to the left edge of its column plus half its width.
                        probeTiles(hero, 50, 20, 23);
                        if (hero.speedX > 0 && (!isWalkable(tileTopRight) || !isWalkable(tileMidRight) || !isWalkable(tileBottomRight))) {
                            hero.speedX = 0;
                            hero.running = false;
                            hero.fallStart = nowTime;
                            hero.setX(hero.x / 90L * 90L + hero.width / 2);
                        }
                        if (hero.speedX < 0 && (!isWalkable(tileTopLeft) || !isWalkable(tileMidLeft) || !isWalkable(tileBottomLeft))) {
                            hero.speedX = 0;
                            hero.running = false;
                            hero.fallStart = nowTime;
                            hero.setX(hero.x / 90L * 90L + hero.width / 2);
                        }
                        // A jump ends when any cell above is not jumpable or the rising speed has
                        // turned negative. The fall starts at speed -1, and fallStart records the
                        // moment for landing damage.
                        if (hero.jumping) {
                            probeTiles(hero, 10, 30, 0);
                            if (!isJumpable(tileTopLeft) || !isJumpable(tileTopCenter) || !isJumpable(tileTopRight) || hero.speedY < 0) {
                                hero.speedY = -1;
                                hero.jumping = false;
                                hero.falling = true;
                                if (!hero.slashing) {
                                    hero.frame = 0;
                                }
                                hero.fallStart = nowTime;
                            }
                        }
                        // Falling probes a 10 by 60 box. getTile returns -1 below row 0, so
                        // falling out of the map empties energy and marks the fell-out
                        // achievement.
                        if (hero.falling) {
                            probeTiles(hero, 10, 60, 16);
                            if (tileBottomCenter == -1) {
                                fellOut = true;
                                energy.set(0);
                                break heroUpdate;
                            }
                            // Off slopes, any bottom cell that is not fallable ends the fall
                            // through onPlayerHurt; on slope tiles 10 and 11 the fall ends once
                            // the feet, 60 units below centre, go under the slope surface.
                            if (tileBottomCenter != 10 && tileBottomCenter != 11) {
                                if (!isFallable(tileBottomLeft) || !isFallable(tileBottomCenter) || !isFallable(tileBottomRight)) {
                                    onPlayerHurt();
                                }
                            } else {
                                long risingOffset = tileBottomCenter == 10 ? hero.x - probeCenterX * 90L : 0L;
                                long slopeOffset = tileBottomCenter == 11 ? 90L - (hero.x - probeCenterX * 90L) : risingOffset;
                                if (hero.y - 60L < slopeOffset + probeBottom * 90L) {
                                    onPlayerHurt();
                                }
                            }
                        }
                        // A standing hero with all three bottom cells of a 10 by 70 probe empty
                        // starts falling at -800.
                        if (hero.speedY == 0 && hero.onGround && !hero.onPlatform) {
                            probeTiles(hero, 10, 70, 23);
                            if (isEmptyTile(tileBottomLeft) && isEmptyTile(tileBottomCenter) && isEmptyTile(tileBottomRight)) {
                                hero.speedY = -800;
                                hero.falling = true;
                                hero.frame = 0;
                                hero.fallStart = nowTime;
                                hero.climbing = false;
                                hero.onGround = false;
                            }
                        }
                        // A grounded hero on a slope follows its height, computed as above;
                        // elsewhere, unless a platform carries it, it is aligned so its feet rest
                        // on the bottom of its row.
                        if (hero.onGround) {
                            long offset = 0L;
                            probeTiles(hero, 0, 70, 10);
                            if (tileBottomCenter >= 10 && tileBottomCenter <= 13) {
                                long risingOffset = tileBottomCenter == 10 || tileBottomCenter == 13 ? hero.x - probeCenterX * 90L : offset;
                                long slopeOffset = tileBottomCenter == 11 || tileBottomCenter == 12 ? 90L - (hero.x - probeCenterX * 90L) : risingOffset;
                                long rowBase = probeBottom * 90L;
                                long base = tileBottomCenter == 12 || tileBottomCenter == 13 ? (probeBottom + 1L) * 90L : rowBase;
                                hero.setY(slopeOffset + base + hero.height / 2);
                                hero.speedY = 0;
                                hero.jumping = false;
                                hero.falling = false;
                                hero.onGround = true;
                            } else if (!hero.onPlatform) {
                                hero.setY(hero.y / 90L * 90L + hero.height / 2);
                            }
                        }
                        if (hero.speedX == 0 && hero.speedY == 0) {
                            hero.standing = true;
                        }
                    }
                } else {
                    hero.speedX = 0;
                    hero.speedY = 0;
                    hero.running = false;
                    hero.update();
                }
            }
            // onPlatform is cleared here and set again below by whichever platform carries the
            // hero this frame; heroFeet is 70 units below the hero's centre.
            long heroX = hero.x;
            long heroFeet = hero.y - 70L;
            hero.onPlatform = false;
            for (Car platform : platforms) {
                platform.update();
                // Vertical platforms bounce between solid tiles (ids 1 to 24, or -1 off the map),
                // barrier marker 92 in layer 3 and the map bottom. They check the row under and
                // the row above each segment.
                if (platform.vertical) {
                    long col = platform.x / 90L;
                    for (int i = 0; i < platform.length; i++) {
                        long row = (platform.y + 45L) / 90L;
                        int tile = getTile(i + col, row);
                        if (tile != 0 && tile < 25 || tileAt(col, row, 3) == 92 || platform.y + 45L <= 0L) {
                            platform.speedY = 200;
                            break;
                        }
                        long rowAbove = (platform.y + 90L) / 90L;
                        int tileAbove = getTile(i + col, rowAbove);
                        if (tileAbove != 0 && tileAbove < 25 || tileAt(col, rowAbove, 3) == 92) {
                            platform.speedY = -200;
                            break;
                        }
                    }
                } else {
                    // Horizontal platforms check the cell at their left end and the cell just past
                    // their right end, and reverse at solid tiles, at marker 92 or at the left map
                    // edge.
                    long row = platform.y / 90L;
                    long col = platform.x / 90L;
                    int tile = getTile(col, row);
                    if (tile != 0 && tile < 25 || tileAt(col, row, 3) == 92 || platform.x <= 0L) {
                        platform.speedX = 200;
                    }
                    long endCol = (platform.x + platform.length * 90) / 90L;
                    int endTile = getTile(endCol, row);
                    if (endTile != 0 && endTile < 25 || tileAt(endCol, row, 3) == 92) {
                        platform.speedX = -200;
                    }
                }
                // A hero whose x lies over the platform's span, with feet in its upper 45 units,
                // is placed on top and moved with it by taking over the platform's speeds.
                if (!hero.climbing && heroX >= platform.x && heroX <= platform.x + platform.length * 90 && heroFeet >= platform.y + 45L
                        && heroFeet <= platform.y + 90L) {
                    hero.setY(platform.y + 90L + hero.height / 2);
                    hero.speedX = platform.speedX;
                    hero.speedY = platform.speedY;
                    hero.onPlatform = true;
                    hero.falling = false;
                    hero.onGround = true;
                }
            }
            // trapCol and trapRow carry over between iterations; each trap kind from 1 to 6, the
            // kinds initLevel creates, sets them below before use.
            long trapCol = 0L;
            long trapRow = 0L;
            for (int i = 0; i < traps.size(); i++) {
                currentTrap = traps.get(i);
                currentTrap.update();
                int supportTile = 1;
                // Kinds 1, 2 and 6 move vertically and look 60 units ahead along their travel.
                // Kind 1 must keep a tile to its right and kind 2 a tile to its left, while kind 6
                // keeps supportTile at 1 and needs none.
                if (currentTrap.kind == 1 || currentTrap.kind == 2 || currentTrap.kind == 6) {
                    int direction = currentTrap.speedY < 0 ? -1 : 1;
                    trapCol = currentTrap.x / 90L;
                    trapRow = (currentTrap.y + direction * 60) / 90L;
                    int rightTile = currentTrap.kind == 1 ? getTile(1L + trapCol, trapRow) : 1;
                    supportTile = currentTrap.kind == 2 ? getTile(trapCol - 1L, trapRow) : rightTile;
                }
                // Kinds 3, 4 and 5 move horizontally; kind 3 needs a tile below its next cell,
                // kind 4 a tile above, and kind 5 none.
                if (currentTrap.kind == 3 || currentTrap.kind == 4 || currentTrap.kind == 5) {
                    int direction = currentTrap.speedX < 0 ? -1 : 1;
                    trapCol = (currentTrap.x + direction * 60) / 90L;
                    trapRow = currentTrap.y / 90L;
                    if (currentTrap.kind == 3) {
                        supportTile = getTile(trapCol, trapRow - 1L);
                    }
                    if (currentTrap.kind == 4) {
                        supportTile = getTile(trapCol, 1L + trapRow);
                    }
                }
                int tile = getTile(trapCol, trapRow);
                // Pushable blocks 21 and 22 in a saw's path are destroyed rather than stopping it.
                if (tile != 21 && tile != 22) {
                    // The saw reverses, together with its spin, when the cell ahead is solid (1 to
                    // 24 except ladder 23) or holds barrier marker 92, or when its support tile is
                    // outside ids 1 to 18.
                    if (tile != 0 && tile < 25 && tile != 23 || tileAt(trapCol, trapRow, 3) == 92 || !(supportTile > 0 && supportTile <= 18)) {
                        if (currentTrap.kind != 1 && currentTrap.kind != 2 && currentTrap.kind != 6) {
                            currentTrap.speedX = -currentTrap.speedX;
                        } else {
                            currentTrap.speedY = -currentTrap.speedY;
                        }
                        currentTrap.spin = -currentTrap.spin;
                    }
                } else {
                    setTile(trapCol, trapRow, 1, 0);
                    breakTile(trapCol, trapRow, tile);
                }
                // Contact with a saw costs 800 energy at most once per 140000 units (1.4 seconds);
                // a hit that empties the bar marks the saw achievement.
                if (overlaps(currentTrap, hero) && nowTime > hero.lastTrapHit + 140000L) {
                    if (energy.value - 800 <= 0) {
                        sawCloseCall = true;
                    }
                    energy.add(-800);
                    hero.lastTrapHit = nowTime;
                    soundPlayed[17] = true;
                }
            }
            // Falling blocks move until the cell at their position is not empty, then resolve the
            // impact and leave the list; the index only advances when nothing was removed.
            int blockIndex = 0;
            while (blockIndex < fallingBlocks.size()) {
                Projectile block = fallingBlocks.get(blockIndex);
                block.fall();
                int col = (int) block.x / 90;
                int row = (int) block.y / 90;
                int tile = getTile((long) col, (long) row);
                if (tile != 0) {
                    // Damage grows with fall time: a block that fell for 50000 units (half a
                    // second) takes 500 health. Only pushable blocks 21 and 22 hurt enemies.
                    int elapsed = (int) (nowTime - block.startTime);
                    boolean hitEnemy = false;
                    for (Player enemy : enemies) {
                        if (!enemy.dead && (containsPoint(block.x + 40L, block.y + 40L, enemy) && (block.tile == 21 || block.tile == 22))) {
                            enemy.health -= elapsed / 100;
                            breakTile(block.x / 90L, block.y / 90L + 1L, block.tile);
                            SaveData.statShots[slot]++;
                            checkEnemyDeath(enemy);
                            hitEnemy = true;
                        }
                    }
                    // A landed block is written one row above the cell it hit, and a pushable
                    // block dropped onto a layer-0 spike breaks instead. When the hit cell is off
                    // the map (-1), the block is dropped without being written.
                    if (!hitEnemy) {
                        if (tileAt(col, row + 1, 0) == 54 && (block.tile == 21 || block.tile == 22)) {
                            breakTile(col, row + 1, block.tile);
                        } else if (tile > 0) {
                            setTile(col, row + 1, block.layer, block.tile);
                        }
                    }
                    fallingBlocks.remove(blockIndex);
                    continue;
                }
                blockIndex++;
            }
            // Finished particles are removed in place, so the index only advances past particles
            // that stay.
            int particleIndex = 0;
            while (particleIndex < particles.size()) {
                Particle particle = particles.get(particleIndex);
                particle.update();
                if (particle.finished) {
                    particles.remove(particleIndex);
                    continue;
                }
                particleIndex++;
            }
            updateEnemies();
            // Each missile is tested at its tip, 40 units inside its leading edge. Hitting the
            // hero costs its damage. A tile with id 1 to 22 stops it, scattering 8 debris
            // particles for solid tiles and breaking blocks 21 and 22; leaving the map (-1)
            // removes it quietly.
            for (int i = 0; i < missiles.size(); i++) {
                Coin missile = missiles.get(i);
                missile.move();
                long tipX;
                if (missile.speedX < 0) {
                    tipX = missile.x - missile.width / 2 + 40L;
                } else {
                    tipX = missile.x + missile.width / 2 - 40L;
                }
                if (containsPoint(tipX, missile.y, hero)) {
                    energy.add(-missile.damage);
                    if (missile.kind == 3) {
                        soundPlayed[23] = true;
                    } else {
                        soundPlayed[22] = true;
                    }
                    missiles.remove(i);
                    i--;
                } else {
                    int tile = getTile(tipX / 90L, missile.y / 90L);
                    if (tile != 0 && tile < 24 && tile != 23) {
                        if (tile != 21 && tile != 22) {
                            if (tile > 0) {
                                for (int piece = 0; piece < 8; piece++) {
                                    Particle particle = new Particle();
                                    particle.setSpawn(tipX, missile.y);
                                    particle.setSize(10, 10);
                                    particle.speedX = MathUtils.random(20, 150);
                                    particle.speedY = MathUtils.random(0, 400);
                                    if (missile.speedX > 0) {
                                        particle.speedX = -particle.speedX;
                                    }
                                    // Tile ids are 1-based and laid out five per row: tile 7 maps
                                    // to row (7 - 1) / 5 = 1, column (7 - 1) % 5 = 1.
                                    particle.region = tileRegions[(tile - 1) / 5][(tile - 1) % 5];
                                    particle.floorY = missile.y - 90L;
                                    particles.add(particle);
                                }
                                soundPlayed[22] = true;
                            }
                        } else {
                            long col = tipX / 90L;
                            long row = missile.y / 90L;
                            setTile(col, row, 1, 0);
                            breakTile(col, row, tile);
                        }
                        missiles.remove(i);
                        i--;
                    }
                }
            }
            updateItems();
            updateCamera();
            if (!levelComplete && !showResults && !showShop) {
                // Pickups are collected at the four corners of a 25 by 30 probe around the hero.
                probeTiles(hero, 25, 30, 0);
                onExitTile = false;
                collectTile(probeLeft, probeTop);
                collectTile(probeRight, probeTop);
                collectTile(probeRight, probeBottom);
                collectTile(probeLeft, probeBottom);
                if (onExitTile) {
                    // the exit only opens once every chest is open
                    if (chestsOpened != chestsTotal) {
                        if (!exitWarned) {
                            soundPlayed[24] = true;
                            exitWarned = true;
                            counterIndex = 2;
                            counterButton.pulse();
                            counterTime = nowTime + 300000L;
                        }
                    } else {
                        // The exit with all chests open starts the two-second celebration that
                        // render turns into the results screen.
                        stageStart = nowTime;
                        levelComplete = true;
                        hero.celebrating = true;
                        hero.frame = 0;
                        soundPlayed[18] = true;
                        screenManager.showBanner();
                    }
                } else {
                    exitWarned = false;
                }
            }
        }
        // Drawing goes back to front: layers 3 and 2, saws, layer 1, moving blocks, entities,
        // platforms, then layer 0 over everything.
        drawLayer(3);
        drawLayer(2);
        com.badlogic.gdx.graphics.g2d.i saw = this.sawRegion;
        for (int i = 0; i < traps.size(); i++) {
            currentTrap = traps.get(i);
            // All saws share one region, so before each draw its c() state is compared with that
            // trap's kind and direction, and a(true, false) is called when they disagree.
            if (!saw.c() && (currentTrap.kind == 1 || currentTrap.kind == 6) && currentTrap.speedY < 0
                    || saw.c() && (currentTrap.kind == 1 || currentTrap.kind == 6) && currentTrap.speedY > 0) {
                saw.a(true, false);
            }
            if (!saw.c() && currentTrap.kind == 2 && currentTrap.speedY > 0 || saw.c() && currentTrap.kind == 2 && currentTrap.speedY < 0) {
                saw.a(true, false);
            }
            if (!saw.c() && (currentTrap.kind == 3 || currentTrap.kind == 5) && currentTrap.speedX < 0
                    || saw.c() && (currentTrap.kind == 3 || currentTrap.kind == 5) && currentTrap.speedX > 0) {
                saw.a(true, false);
            }
            if (!saw.c() && currentTrap.kind == 4 && currentTrap.speedX > 0 || saw.c() && currentTrap.kind == 4 && currentTrap.speedX < 0) {
                saw.a(true, false);
            }
            // Saws are drawn 100 by 100 at their angle, positioned in world units relative to the
            // camera.
            drawRotated(saw, currentTrap.x - cameraX, currentTrap.y - cameraY, 100, 100, currentTrap.angle);
        }
        drawLayer(1);
        if (blockMoving) {
            drawTile(pushedBlock.tile, pushedBlock.x - cameraX, pushedBlock.y - cameraY);
        }
        for (Projectile block : fallingBlocks) {
            drawTile(block.tile, block.x - cameraX, block.y - cameraY);
        }
        drawEnemies();
        drawItems();
        drawParticles();
        drawHero();
        drawMissiles();
        drawPlatforms();
        drawLayer(0);
        if (inGame || showShop) {
            drawHud();
        }
    }

    /**
     * Pausing records the start; resuming adds the paused span to pausedTotal. Paused at 500000
     * and resumed at 800000 adds 300000, so currentTime carries on from 500000 and no cooldown
     * expires during the pause.
     */
    private void togglePause() {
        paused = !paused;
        if (paused) {
            pauseStart = System.nanoTime() / 10000L;
        } else {
            pausedTotal = pausedTotal + System.nanoTime() / 10000L - pauseStart;
        }
    }

    /**
     * Draws the title screen and its side menu, keeps the save data in step with the signed-in
     * account and handles taps. Play and settings start a fade-out and take effect once render
     * reports fadedOut. The menu button expands or collapses five service buttons one after
     * another. Input is cleared at the end of every call, so each tap is read in one frame only.
     */
    private void renderMainMenu() {
        // The Back key is left to the system here and captured again when play or settings opens.
        Gdx.input.setCatchKey(Input.Keys.BACK, false);
        drawAt(playRegion, 0.0F, 0.0F, 250, 125);
        spriteBatch.a(logoRegion, screenWidth / 2 - scaleY(350.0F), screenHeight - scaleY(310.0F), scaleY(700.0F), scaleY(280.0F));
        if (menuState >= 0 && (menuState <= 0 || !menuReady)) {
            spriteBatch.a(menuRegions[3][1], scaleY(30.0F), scaleY(140.0F), scaleY(125.0F), scaleY(125.0F));
        } else {
            spriteBatch.a(menuRegions[3][2], scaleY(30.0F), scaleY(140.0F), scaleY(125.0F), scaleY(125.0F));
        }
        spriteBatch.a(menuRegions[0][4], screenWidth - scaleY(160.0F), scaleY(140.0F), scaleY(125.0F), scaleY(125.0F));
        // The save name follows the sign-in state. When it changes, SaveData.save is called with
        // the new name, lastName is updated, SaveData.load runs, and levelNumber and the music
        // volume are taken from the loaded data.
        if (gameServices.isSignedIn()) {
            SaveData.playerName = gameServices.getPlayerId();
        } else {
            SaveData.playerName = "local";
        }
        if (!SaveData.lastName.equals(SaveData.playerName)) {
            SaveData.save(SaveData.playerName);
            SaveData.lastName = SaveData.playerName;
            SaveData.load();
            levelNumber = SaveData.levelsUnlocked[slot];
            music.setVolume(SaveData.musicVolume / 10.0F);
            if (SaveData.musicVolume > 0) {
                music.play();
            } else {
                music.stop();
            }
        }
        if (inputPressed[0] && fader.idle) {
            // Play button: drawn 250 by 125 at the centre, so its half sizes are 125 and 62.
            if (hitsTouch(unscaleY((float) (screenWidth / 2)), unscaleY((float) (screenHeight / 2)), 125.0F, 62.0F)) {
                selectedItem = 1;
                fader.start(-0.02F);
            }
            // The menu button's centre in virtual units, 92 across and 202 up, matches the sprite
            // drawn from 30 to 155 and from 140 to 265.
            if (hitsTouch(92.0F, 202.0F, 62.0F, 62.0F)) {
                selectedItem = 2;
                // A toggle is ignored until the previous animation has finished, and every toggle
                // restarts all five button animations.
                if (menuReady) {
                    menuReady = false;
                    if (menuState <= 0) {
                        menuState = 1;
                    } else if (menuState == 1) {
                        menuState = -1;
                    }
                    for (int i = 0; i < 5; i++) {
                        menuButtons.get(i).reset();
                    }
                    menuAnimStart = nowTime;
                }
            }
            if (hitsTouch(unscaleY(screenWidth - scaleY(98.0F)), 202.0F, 62.0F, 62.0F)) {
                selectedItem = 3;
                fader.start(-0.02F);
            }
        }
        if (fader.fadedOut && selectedItem > 0) {
            if (selectedItem == 1) {
                mainMenuOpen = false;
                levelSelectOpen = true;
                selectedItem = -1;
                fader.start(0.02F);
                Gdx.input.setCatchKey(Input.Keys.BACK, true);
                // Entering level select copies the chosen layout's positions into the four control
                // targets.
                leftTarget.x = (long) layouts[layoutIndex].xs[0];
                leftTarget.y = (long) layouts[layoutIndex].ys[0];
                rightTarget.x = (long) layouts[layoutIndex].xs[1];
                rightTarget.y = (long) layouts[layoutIndex].ys[1];
                jumpTarget.x = (long) layouts[layoutIndex].xs[2];
                jumpTarget.y = (long) layouts[layoutIndex].ys[2];
                fireTarget.x = (long) layouts[layoutIndex].xs[3];
                fireTarget.y = (long) layouts[layoutIndex].ys[3];
            }
            if (selectedItem == 3) {
                settingsOpen = true;
                mainMenuOpen = false;
                selectedItem = -1;
                fader.start(0.02F);
                Gdx.input.setCatchKey(Input.Keys.BACK, true);
                screenManager.hideBanner();
            }
        }
        if (menuState != 0) {
            if (menuState > 0) {
                for (int i = 0; i < 5; i++) {
                    AnimatedButton button = menuButtons.get(i);
                    // Buttons appear from the bottom up, each 20000 units after the one below,
                    // growing from 0 to 125; the menu accepts taps 100000 units (one second) after
                    // opening starts.
                    if (nowTime > menuAnimStart + i * 20000) {
                        if (!button.started) {
                            button.animate(0, 125, 500);
                        }
                        button.looping = false;
                        button.update();
                        // Button 2 shows menuRegions[3][0] instead of its own region while signed
                        // out.
                        if (i == 2 && !gameServices.isSignedIn()) {
                            spriteBatch.a(menuRegions[3][0], scaleY((float) (92 - button.width / 2)), scaleY((float) (i * 150 + 350 - button.height / 2)),
                                    scaleY((float) button.width), scaleY((float) button.height));
                        } else {
                            spriteBatch.a(button.region, scaleY((float) (92 - button.width / 2)), scaleY((float) (i * 150 + 350 - button.height / 2)),
                                    scaleY((float) button.width), scaleY((float) button.height));
                        }
                    }
                }
                if (nowTime > menuAnimStart + 100000L) {
                    menuReady = true;
                }
            }
            if (menuState < 0) {
                boolean visible = false;
                // Collapsing runs from the top down with the same spacing; when no button is still
                // animating or waiting, the menu returns to state 0.
                for (int i = 4; i >= 0; i--) {
                    AnimatedButton button = menuButtons.get(i);
                    if (nowTime > menuAnimStart + (4 - i) * 20000 && !button.started) {
                        button.animate(125, 0, 500);
                    }
                    button.looping = false;
                    button.update();
                    if (button.animating || !button.started) {
                        if (i == 2 && !gameServices.isSignedIn()) {
                            spriteBatch.a(menuRegions[3][0], scaleY((float) (92 - button.width / 2)), scaleY((float) (i * 150 + 350 - button.height / 2)),
                                    scaleY((float) button.width), scaleY((float) button.height));
                        } else {
                            spriteBatch.a(button.region, scaleY((float) (92 - button.width / 2)), scaleY((float) (i * 150 + 350 - button.height / 2)),
                                    scaleY((float) button.width), scaleY((float) button.height));
                        }
                        visible = true;
                    }
                }
                if (!visible) {
                    menuState = 0;
                    menuReady = true;
                }
            }
            if (menuState > 0 && menuReady && inputPressed[0] && fader.idle) {
                // Button centres are i * 150 + 350: 350 exit, 500 rating, 650 sign out, 800
                // leaderboard, 950 achievements. The last three start sign-in instead while signed
                // out.
                if (hitsTouch(92.0F, 350.0F, 62.0F, 62.0F)) {
                    Gdx.app.exit();
                }
                if (hitsTouch(92.0F, 500.0F, 62.0F, 62.0F)) {
                    gameServices.openRating();
                }
                if (hitsTouch(92.0F, 950.0F, 62.0F, 62.0F)) {
                    if (gameServices.isSignedIn()) {
                        gameServices.showAchievements();
                    } else {
                        gameServices.signIn();
                    }
                }
                if (hitsTouch(92.0F, 800.0F, 62.0F, 62.0F)) {
                    if (gameServices.isSignedIn()) {
                        gameServices.showLeaderboard();
                    } else {
                        gameServices.signIn();
                    }
                }
                if (hitsTouch(92.0F, 650.0F, 62.0F, 62.0F)) {
                    if (gameServices.isSignedIn()) {
                        gameServices.signOut();
                    } else {
                        gameServices.signIn();
                    }
                }
            }
        }
        // Clearing here also drops taps that hit nothing, so they cannot reach the next screen.
        clearInput();
    }

    /**
     * Volumes are stored from 0 to 10 and played at a tenth of that.
     */
    private void playSounds() {
        for (int i = 0; i < 27; i++) {
            if (soundPlayed[i]) {
                sounds[i].play(SaveData.soundVolume / 10.0F);
            }
        }
    }

    /**
     * The camera follows only while the hero is inside the scroll range. For a 40-column map with
     * 21 columns on screen, it follows until hero.x reaches (40 - 21) * 90 + 900 = 2610, a cameraX
     * of 1710; beyond that it keeps its last value.
     */
    private void updateCamera() {
        if (hero.x > cameraMarginX && hero.x <= (level.width - viewColumns) * 90 + cameraMarginX) {
            cameraX = hero.x - cameraMarginX;
        }
        if (hero.y > cameraMarginY && hero.y <= (level.height - viewRows) * 90 + cameraMarginY) {
            cameraY = hero.y - cameraMarginY;
        }
    }

    /**
     * Runs each enemy through ground following, the chase and attack decision, missile release,
     * melee damage, animation and removal of bodies. Enemies are removed in place, so the index
     * only advances when the current one stays. currentEnemy is reassigned for each enemy, and
     * heroInRange depends on it.
     */
    private void updateEnemies() {
        int enemyIndex = 0;
        while (enemyIndex < enemies.size()) {
            currentEnemy = enemies.get(enemyIndex);
            currentEnemy.update();
            int direction;
            if (currentEnemy.facingLeft) {
                direction = -1;
            } else {
                direction = 1;
            }
            // The probe is 20 units to either side and reaches 10 units below the feet.
            probeTiles(currentEnemy, 20, currentEnemy.height / 2 + 10, 0);
            if (tileBottomCenter >= 10 && tileBottomCenter <= 13) {
                long offset = 0L;
                if (tileBottomCenter == 10 || tileBottomCenter == 13) {
                    offset = currentEnemy.x - probeCenterX * 90L;
                }
                if (tileBottomCenter == 11 || tileBottomCenter == 12) {
                    offset = 90L - (currentEnemy.x - probeCenterX * 90L);
                }
                long base = probeBottom * 90L;
                if (tileBottomCenter == 12 || tileBottomCenter == 13) {
                    base = (probeBottom + 1L) * 90L;
                }
                currentEnemy.setY(offset + base + currentEnemy.height / 2);
            } else {
                // An enemy turns right when the ground at its lower left is not terrain (ids 1 to
                // 24) or a wall fills the middle-left cell; the mirrored test turns it left. Each
                // turn restarts the turn delay.
                if (tileBottomLeft <= 0 || tileBottomLeft > 24 || !isClimbable(tileMidLeft)) {
                    currentEnemy.speedX = Math.abs(currentEnemy.speedX);
                    currentEnemy.facingLeft = false;
                    currentEnemy.facingRight = true;
                    currentEnemy.lastTurn = nowTime;
                }
                if (tileBottomRight <= 0 || tileBottomRight > 24 || !isClimbable(tileMidRight)) {
                    currentEnemy.speedX = -Math.abs(currentEnemy.speedX);
                    currentEnemy.facingLeft = true;
                    currentEnemy.facingRight = false;
                    currentEnemy.lastTurn = nowTime;
                }
                currentEnemy.unsupported = tileBottomLeft == 0 && tileBottomCenter == 0 && tileBottomRight == 0;
            }
            // Decisions wait turnDelay after the last turn. The hero counts as near when the two
            // centres are within 80 units vertically and closer than sightRange horizontally.
            if (nowTime > currentEnemy.lastTurn + currentEnemy.turnDelay && !currentEnemy.attacking && !currentEnemy.dead) {
                boolean heroNear = hero.y - 40L <= currentEnemy.y + 40L && hero.y + 40L >= currentEnemy.y - 40L
                        && Math.abs(hero.x - currentEnemy.x) < currentEnemy.sightRange;
                if (heroNear && !levelComplete && !showResults && !showShop) {
                    // A ranged attack needs a cooldown defined, the hero in front at between
                    // rangedMinDistance and sightRange, and rangedCooldown elapsed since the last
                    // attack; the missile itself is released later, on frame 8.
                    if (currentEnemy.rangedCooldown != 0 && heroInRange(currentEnemy.rangedMinDistance, currentEnemy.sightRange)
                            && nowTime > currentEnemy.lastAttack + currentEnemy.rangedCooldown && !currentEnemy.shotPending) {
                        currentEnemy.lastStrike = nowTime;
                        currentEnemy.lastAttack = nowTime;
                        currentEnemy.frame = 0;
                        currentEnemy.attacking = true;
                        currentEnemy.shotPending = true;
                    }
                    // Melee needs the hero in front within meleeRange and meleeCooldown elapsed; a
                    // ranged attack started this frame already sets attacking and takes priority.
                    if (currentEnemy.meleeCooldown != 0 && heroInRange(0, currentEnemy.meleeRange)
                            && nowTime > currentEnemy.lastAttack + currentEnemy.meleeCooldown && !currentEnemy.attacking) {
                        currentEnemy.frame = 0;
                        soundPlayed[currentEnemy.attackSound] = true;
                        currentEnemy.lastStrike = nowTime;
                        currentEnemy.lastAttack = nowTime;
                        currentEnemy.attacking = true;
                    }
                    if (!currentEnemy.attacking) {
                        // Only types with different walk and run speeds switch to running; among
                        // the templates built in create these are the two that have run frames.
                        if (currentEnemy.walkSpeed != currentEnemy.runSpeed) {
                            currentEnemy.running = true;
                            if (currentEnemy.speedX > 0) {
                                currentEnemy.speedX = currentEnemy.runSpeed;
                            } else {
                                currentEnemy.speedX = -currentEnemy.runSpeed;
                            }
                            currentEnemy.walking = false;
                        }
                        // The chaser turns around when the hero is behind it by more than 100
                        // units, swapping both facing flags.
                        if ((hero.x > currentEnemy.x && direction == -1 || hero.x < currentEnemy.x && direction == 1)
                                && Math.abs(hero.x - currentEnemy.x) > 100L) {
                            currentEnemy.speedX = -currentEnemy.speedX;
                            boolean facingLeft = currentEnemy.facingLeft;
                            currentEnemy.facingLeft = currentEnemy.facingRight;
                            currentEnemy.facingRight = facingLeft;
                        }
                    }
                } else if (currentEnemy.running) {
                    currentEnemy.running = false;
                    currentEnemy.walking = true;
                    if (currentEnemy.speedX > 0) {
                        currentEnemy.speedX = currentEnemy.walkSpeed;
                    } else {
                        currentEnemy.speedX = -currentEnemy.walkSpeed;
                    }
                }
            }
            // ranged enemies release their missile on frame 8 of the attack
            if (currentEnemy.shotPending && currentEnemy.frame == 8) {
                int kind = currentEnemy.missileType;
                Coin missile = new Coin();
                // Launch settings by missile type: type 0, drawn with arrowRegion, and type 3 use
                // speed 400 and a 30-unit offset, type 1 uses 350 and 60, and type 2 uses 450 and
                // 80.
                missile.speedX = 400;
                int offset = 30;
                if (kind == 1) {
                    missile.speedX = 350;
                    offset = 60;
                }
                if (kind == 2) {
                    missile.speedX = 450;
                    offset = 80;
                }
                long startX = currentEnemy.x + offset;
                // Facing left mirrors the spawn point: x + offset - 2 * offset puts it offset
                // units left of the centre.
                if (currentEnemy.facingLeft) {
                    missile.speedX = -missile.speedX;
                    startX -= (long) (offset * 2);
                }
                long startY = currentEnemy.y - 20L;
                int type = currentEnemy.missileType;
                missile.setPosition(startX, startY);
                missile.kind = type;
                missile.width = 100;
                missile.height = 30;
                missile.spin = 0;
                missile.angle = 0;
                missile.damage = 700;
                if (type == 1) {
                    missile.width = 80;
                    missile.height = 24;
                    missile.spin = 600;
                    missile.angle = 330;
                    missile.damage = 500;
                }
                if (type == 2) {
                    missile.width = 64;
                    missile.height = 64;
                    missile.spin = 700;
                    missile.damage = 600;
                }
                if (type == 3) {
                    missile.width = 140;
                    missile.height = 70;
                    missile.spin = 500;
                    missile.angle = 330;
                    missile.damage = 1000;
                }
                // Spinning missiles flying left turn the other way and start at 30 degrees,
                // mirroring the 330 used when flying right.
                if (missile.speedX < 0 && missile.spin != 0) {
                    missile.spin = -missile.spin;
                    missile.angle = 30;
                }
                // preciseAngle holds the angle in the same 100000-based fixed point as positions.
                missile.preciseAngle = missile.angle * 100000;
                missiles.add(missile);
                currentEnemy.shotPending = false;
                soundPlayed[currentEnemy.shotSound] = true;
            }
            // While attacking, a strike box meleeRange long in front of the enemy and 120 units
            // tall is checked every 50000 units (half a second).
            if (!currentEnemy.dead && currentEnemy.attacking && nowTime > currentEnemy.lastStrike + 50000L) {
                currentEnemy.lastStrike = nowTime;
                currentEnemy.lastAttack = nowTime;
                long hitLeft;
                long hitRight;
                if (currentEnemy.facingLeft) {
                    hitLeft = currentEnemy.x - currentEnemy.meleeRange;
                    hitRight = currentEnemy.x;
                } else {
                    hitLeft = currentEnemy.x;
                    hitRight = currentEnemy.x + currentEnemy.meleeRange;
                }
                if (hero.x - hero.width / 2 <= hitRight && hero.x + hero.width / 2 >= hitLeft && hero.y - 60L <= currentEnemy.y + 60L
                        && hero.y + 60L >= currentEnemy.y - 60L) {
                    energy.add(-currentEnemy.damage);
                }
            }
            Player enemy = this.currentEnemy;
            // Frames step every 6000 units. A dead enemy stops on its last death frame, and the
            // end of an attack cycle returns it to walking.
            enemy.animTime += (long) frameDelta;
            if (!enemy.dead || enemy.frame < enemyDefs[enemy.type].deadFrames.length - 1) {
                if (enemy.animTime > 6000L) {
                    enemy.frame++;
                    enemy.animTime -= 6000L;
                }
                if (!enemy.dead) {
                    if (enemy.attacking && enemy.frame >= enemyDefs[enemy.type].attackFrames.length) {
                        enemy.frame = 0;
                        enemy.attacking = false;
                        enemy.walking = true;
                    }
                    if (enemy.walking && enemy.frame >= enemyDefs[enemy.type].walkFrames.length) {
                        enemy.frame = 0;
                    }
                    if (enemy.running && enemy.frame >= enemyDefs[enemy.type].runFrames.length) {
                        enemy.frame = 0;
                    }
                }
            }
            // Bodies are removed 300000 units (three seconds) after death, adding to the per-type
            // kill statistics; type 5 counts only toward statKills.
            if (currentEnemy.dead && nowTime > currentEnemy.deathTime + 300000L) {
                if (currentEnemy.type == 0) {
                    SaveData.statKillsA[slot]++;
                }
                if (currentEnemy.type == 1) {
                    SaveData.statKillsB[slot]++;
                }
                if (currentEnemy.type == 2) {
                    SaveData.statKillsC[slot]++;
                }
                if (currentEnemy.type == 3) {
                    SaveData.statKillsD[slot]++;
                }
                if (currentEnemy.type == 4) {
                    SaveData.statKillsE[slot]++;
                }
                SaveData.statKills[slot]++;
                enemies.remove(enemyIndex);
                enemyRemoved = true;
                continue;
            }
            enemyIndex++;
        }
    }

    /**
     * Each missile type has its own region: 1 knifeRegion, 2 spellRegion, 3 cudgelRegion and any
     * other arrowRegion. Only angled missiles go through drawRotated.
     */
    private void drawMissiles() {
        for (int i = 0; i < missiles.size(); i++) {
            Coin missile = missiles.get(i);
            com.badlogic.gdx.graphics.g2d.i region = this.arrowRegion;
            if (missile.kind == 1) {
                region = knifeRegion;
            }
            if (missile.kind == 2) {
                region = spellRegion;
            }
            if (missile.kind == 3) {
                region = cudgelRegion;
            }
            // The region is shared by all missiles of its type, so its c() state is matched to
            // this missile's direction before every draw.
            if (!region.c() && missile.speedX < 0 || missile.speedX > 0 && region.c()) {
                region.a(true, false);
            }
            if (missile.angle != 0) {
                drawRotated(region, missile.x - cameraX, missile.y - cameraY, missile.width, missile.height, missile.angle);
            } else {
                drawDirect(region, missile.x - cameraX, missile.y - cameraY, missile.width, missile.height);
            }
        }
    }

    /**
     * Each particle is drawn rotated by its own angle around its centre.
     */
    private void drawParticles() {
        for (Particle particle : particles) {
            drawRotated(particle.region, particle.x - cameraX, particle.y - cameraY, particle.width, particle.height, particle.angle);
        }
    }

    /**
     * Ends a fall and applies landing damage. fallStart is turned into the fall's duration. A fall
     * over 150000 units (1.5 seconds) costs duration / 200 energy, so a 200000-unit fall costs
     * 1000, and one over 300000 units also marks the hard-landing achievement. Every call stops
     * vertical motion and queues sound 25.
     */
    private void onPlayerHurt() {
        hero.fallStart = nowTime - hero.fallStart;
        if (hero.fallStart > 150000L) {
            if (hero.fallStart > 300000L) {
                hardLanding = true;
            }
            energy.add(-(int) (hero.fallStart / 200L));
            hero.fallStart = nowTime;
        }
        hero.speedY = 0;
        hero.jumping = false;
        hero.falling = false;
        hero.onGround = true;
        soundPlayed[25] = true;
    }

    /**
     * Lets other classes convert pixel coordinates into the 1080-high virtual space.
     */
    static float unscaleForInput(float value) {
        return unscaleY(value);
    }

    /**
     * Collision lookup in layer 1. The grid stores rows from the top of the map, so game row r is
     * array row height - r - 1; in a 12-row map, row 0 is array row 11. Cells outside the map read
     * as -1.
     */
    private int getTile(long col, long row) {
        return col >= 0L && row >= 0L && col < level.width && row < level.height ? level.tiles[1][(int) (level.height - row - 1L)][(int) col] : -1;
    }

    /**
     * Reads an internal file, reverses the per-byte XOR (the low byte of the index, a key and
     * 0xaa; the same XOR undoes itself) and decodes the bytes into a Texture. The key is the low
     * byte of the file length, with 0 replaced by 1, so a 300-byte file uses 44. The Pixmap is
     * freed once the Texture has been built from it.
     */
    private static Texture loadTexture(String path) {
        FileHandle file = Gdx.files.internal(path);
        byte[] bytes = file.readBytes();
        int length = bytes.length;
        int key = length & 0xff;
        if (key == 0) {
            key = 1;
        }
        // texture files are stored XOR-scrambled
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) (bytes[i] ^ i & 0xff ^ key ^ 0xaa);
        }
        Pixmap pixmap = new Pixmap(bytes, 0, (int) file.length());
        Texture texture = new Texture(pixmap);
        pixmap.dispose();
        return texture;
    }

    /**
     * Reads levelNames[index] from the level folder. A four-byte header holds width and height as
     * little-endian 16-bit values, so the bytes 40, 0 give a width of 40. The body is run-length
     * encoded. Cells fill left to right, top row first, starting with layer 3 and ending with
     * layer 0, and runs may cross row and layer boundaries. A missing file leaves the previous
     * level in place.
     */
    private void loadLevel(int index) {
        int layer = 3;
        int offset = 4;
        FileHandle file = Gdx.files.internal("level/" + levelNames.get(index));
        // bossLevel is set from the name even when the file is missing.
        bossLevel = levelNames.get(index).equalsIgnoreCase("boss.map");
        if (file.exists()) {
            byte[] bytes = file.readBytes();
            level.width = (bytes[1] & 0xff) << 8 | bytes[0] & 0xff;
            level.height = (bytes[3] & 0xff) << 8 | bytes[2] & 0xff;
            level.layerCount = 4;
            level.tiles = new int[4][level.height][level.width];
            int row = 0;
            int column = 0;
            // run-length encoded layers, starting with the top one
            while (layer >= 0) {
                int value = bytes[offset] & 0xff;
                int count;
                // A byte with its top bit set is a tile id in its low seven bits, repeated as many
                // times as the next byte says; any other byte is a single tile.
                if ((value & 0x80) > 0) {
                    count = bytes[offset + 1] & 0xff;
                    offset += 2;
                } else {
                    offset++;
                    count = 1;
                }
                int tile = value & 0x7f;
                for (int i = 0; i < count; i++) {
                    level.tiles[layer][row][column] = tile;
                    column++;
                    if (column >= level.width) {
                        row++;
                        if (row >= level.height) {
                            layer--;
                            row = 0;
                            column = 0;
                        } else {
                            column = 0;
                        }
                    }
                }
            }
            // Grid data is complete here; initLevel now turns layer-3 markers into objects and
            // counts the collectables.
            initLevel();
        }
    }

    /**
     * Draws a tile id at a world position already offset by the camera. Tiles 53, 73 and 74 are
     * raised by a quarter of tileSize; the other ids from 25 to 74 and those above 81 are lowered
     * by a sixteenth; ids 1 to 24 and 75 to 81 are not shifted. Coins use the shared animation
     * frame, ids above 60 come from extraTiles, and the rest from the five-wide tileRegions grid.
     */
    private void drawTile(int tile, float x, float y) {
        float lift = tile != 53 && tile != 73 && tile != 74 ? tile > 24 && tile < 75 || tile > 81 ? tileSize / 16.0F : 0.0F : -tileSize / 4.0F;
        com.badlogic.gdx.graphics.g2d.i region;
        if (tile == 28) {
            region = coinFrames[0][animationClock.frame];
        } else if (tile > 60) {
            region = extraTiles[tile - 60];
        } else {
            region = tileRegions[(tile - 1) / 5][(tile - 1) % 5];
        }
        // The drawn size scales the region's q and r by tileSize / 128, the cell size the tile
        // sheet was split with in create.
        float width = region.q * tileSize / 128.0F;
        float height = region.r * tileSize / 128.0F;
        spriteBatch.a(region, scaleY(x), scaleY(y - lift), width, height);
    }

    /**
     * Draws a centred panel of columns by rows tiles: the background fills the inner (columns - 1)
     * by (rows - 1) tile area, and a ring of tileRegions[3][0] tiles frames it. For 12 by 9, the
     * background is 990 by 720 virtual units and the frame is 1080 by 810.
     */
    private void drawPanel(int columns, int rows) {
        spriteBatch.a(panelRegion, screenWidth / 2 - scaleY((float) ((columns - 1) * 90 / 2)), screenHeight / 2 - scaleY((float) ((rows - 1) * 90 / 2)),
                scaleY((float) ((columns - 1) * 90)), scaleY((float) ((rows - 1) * 90)));
        float left = screenWidth / 2 - scaleY((float) (columns * 90 / 2));
        float bottom = screenHeight / 2 - scaleY((float) (rows * 90 / 2));
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                if (row == 0 || row == rows - 1 || col == 0 || col == columns - 1) {
                    spriteBatch.a(tileRegions[3][0], scaleY((float) (col * 90)) + left, scaleY((float) (row * 90)) + bottom, scaleY(90.0F), scaleY(90.0F));
                }
            }
        }
    }

    /**
     * Creates an enemy of the given template type in a cell. Type 5 gets a 250 by 280 box, the
     * only one taller than 200, which is how other code recognises the boss. The box's lower-left
     * corner is placed at the cell's corner, the facing is chosen at random, and the enemy total
     * and kill counter are updated.
     */
    private void spawnEnemy(long col, long row, int type) {
        currentEnemy = new Player();
        if (type == 5) {
            currentEnemy.setSize(250, 280);
        } else {
            currentEnemy.setSize(160, 140);
        }
        currentEnemy.type = type;
        currentEnemy.walkSpeed = enemyDefs[type].walkSpeed;
        currentEnemy.runSpeed = enemyDefs[type].runSpeed;
        currentEnemy.sightRange = enemyDefs[type].sightRange;
        currentEnemy.meleeRange = enemyDefs[type].meleeRange;
        currentEnemy.rangedMinDistance = enemyDefs[type].rangedMinDistance;
        currentEnemy.health = enemyDefs[type].health;
        currentEnemy.damage = enemyDefs[type].damage;
        currentEnemy.meleeCooldown = enemyDefs[type].meleeCooldown;
        currentEnemy.rangedCooldown = enemyDefs[type].rangedCooldown;
        currentEnemy.attackSound = enemyDefs[type].attackSound;
        currentEnemy.shotSound = enemyDefs[type].shotSound;
        currentEnemy.missileType = enemyDefs[type].missileType;
        currentEnemy.turnDelay = enemyDefs[type].turnDelay;
        if (MathUtils.randomBoolean()) {
            currentEnemy.facingLeft = true;
            currentEnemy.speedX = -currentEnemy.walkSpeed;
        } else {
            currentEnemy.facingRight = true;
            currentEnemy.speedX = currentEnemy.walkSpeed;
        }
        currentEnemy.walking = true;
        currentEnemy.setPosition(col * 90L + currentEnemy.width / 2, row * 90L + currentEnemy.height / 2);
        enemies.add(currentEnemy);
        enemiesTotal++;
        counterVisible[3] = true;
    }

    /**
     * Draws a region centred on x, y, with position and size in virtual units scaled to pixels.
     */
    private void drawDirect(com.badlogic.gdx.graphics.g2d.i region, float x, float y, int width, int height) {
        spriteBatch.a(region, scaleY(x - width / 2), scaleY(y - height / 2), scaleY((float) width), scaleY((float) height));
    }

    /**
     * Draws one HUD counter and decides when to move on to the next. A category with nothing
     * collected and nothing to collect is skipped at once. A counter stays up until 200000 units
     * after counterTime; since a pickup sets counterTime 200000 ahead, that counter then stays for
     * 400000 units. On moving on, a completed counter is hidden for good. The icon's size follows
     * counterButton's width, so pulses enlarge it.
     */
    private void drawCounter(com.badlogic.gdx.graphics.g2d.i icon, int collected, int total) {
        if (collected == 0 && total == 0) {
            counterIndex++;
        } else {
            float digitWidth = scaleY(42.0F);
            float digitHeight = scaleY(60.0F);
            if (counterVisible[counterIndex]) {
                spriteBatch.a(icon, screenWidth - scaleY(280.0F) - scaleY((float) (counterButton.width / 2)),
                        screenHeight - scaleY(50.0F) - scaleY((float) (counterButton.width / 2)), scaleY((float) counterButton.width),
                        scaleY((float) counterButton.width));
                drawNumber(font, screenWidth - scaleY(180.0F), screenHeight - scaleY(50.0F), collected, digitWidth, digitHeight, digitCount(collected), false, scaleY(30.0F));
                spriteBatch.a(font[0][11], screenWidth - scaleY(138.0F), screenHeight - scaleY(80.0F), digitWidth, digitHeight);
                drawNumber(font, screenWidth - scaleY(60.0F), screenHeight - scaleY(50.0F), total, digitWidth, digitHeight, digitCount(total), false, scaleY(30.0F));
            }
            if (nowTime > counterTime + 200000L || !counterVisible[counterIndex]) {
                counterTime = nowTime;
                if (collected == total) {
                    counterVisible[counterIndex] = false;
                    counterButton.reset();
                }
                counterIndex++;
            }
        }
    }

    /**
     * Writes one rotated quad straight into the batch's vertex array. The rectangle is centred on
     * x, y in virtual units and turned clockwise by angle degrees, using 360 - angle as the
     * rotation. The lower-left corner is rotated about the centre and rounded to whole pixels, the
     * other three corners are laid out from it, and each corner gets 5 floats: x, y, the colour
     * value and u/v from the region.
     */
    private void drawRotated(com.badlogic.gdx.graphics.g2d.i region, long x, long y, int width, int height, int angle) {
        float drawWidth = scaleY((float) width);
        float drawHeight = scaleY((float) height);
        float centerX = scaleY(x);
        float centerY = scaleY(y);
        int rotation = 360 - angle;
        float left = MathUtils.round(MathUtils.cosDeg(rotation) * (centerX - drawWidth / 2.0F - centerX)
                - MathUtils.sinDeg(rotation) * (centerY - drawHeight / 2.0F - centerY) + centerX);
        float rotatedY = MathUtils.cosDeg(rotation) * (centerY - drawHeight / 2.0F - centerY);
        float bottom = MathUtils.round((centerX - drawWidth / 2.0F - centerX) * MathUtils.sinDeg(rotation) + rotatedY + centerY);
        com.badlogic.gdx.graphics.g2d.b batch = this.spriteBatch;
        float degrees = rotation;
        // Drawing before the batch pass has begun throws, with the same message as the library's
        // draw.
        if (!batch.f) {
            throw new IllegalStateException("SpriteBatch.begin must be called before draw.");
        }
        float[] vertices = batch.a_3;
        Texture texture = region.l;
        // The batch is flushed through a(...) when this region uses a different texture from the
        // one bound, or when the vertex array is full.
        if (texture != batch.c) {
            batch.a(texture);
        } else if (batch.b == vertices.length) {
            batch.a();
        }
        float worldX = left + 0.0F;
        float worldY = bottom + 0.0F;
        float cornerWidth = drawWidth - 0.0F;
        float cornerHeight = drawHeight - 0.0F;
        float x1;
        float y1;
        float x2;
        float y2;
        float x3;
        float y3;
        float x4;
        float y4;
        if (degrees != 0.0F) {
            float cos = MathUtils.cosDeg(degrees);
            float sin = MathUtils.sinDeg(degrees);
            x1 = -0.0F * cos - -0.0F * sin;
            y1 = -0.0F * sin + -0.0F * cos;
            x2 = -0.0F * cos - sin * cornerHeight;
            y2 = cos * cornerHeight + -0.0F * sin;
            x3 = cos * cornerWidth - sin * cornerHeight;
            y3 = cornerWidth * sin + cos * cornerHeight;
            // The fourth corner completes the parallelogram: x4 = x1 + (x3 - x2).
            x4 = x1 + (x3 - x2);
            y4 = y3 - (y2 - y1);
        } else {
            x1 = -0.0F;
            y4 = -0.0F;
            y1 = -0.0F;
            y2 = cornerHeight;
            x2 = -0.0F;
            x3 = cornerWidth;
            y3 = cornerHeight;
            x4 = cornerWidth;
        }
        float u = region.m;
        float v2 = region.p;
        float u2 = region.o;
        float v = region.n;
        float color = batch.m;
        int index = batch.b;
        vertices[index++] = x1 + worldX;
        vertices[index++] = y1 + worldY;
        vertices[index++] = color;
        vertices[index++] = u;
        vertices[index++] = v2;
        vertices[index++] = x2 + worldX;
        vertices[index++] = y2 + worldY;
        vertices[index++] = color;
        vertices[index++] = u;
        vertices[index++] = v;
        vertices[index++] = x3 + worldX;
        vertices[index++] = y3 + worldY;
        vertices[index++] = color;
        vertices[index++] = u2;
        vertices[index++] = v;
        vertices[index++] = x4 + worldX;
        vertices[index++] = y4 + worldY;
        vertices[index++] = color;
        vertices[index++] = u2;
        vertices[index++] = v2;
        batch.b = index;
    }

    /**
     * Draws a trimmed atlas frame inside a box of width by height centred on centerX, centerY. The
     * trim offsets and the trimmed size are scaled from the frame's original size to the box.
     * flippedOffsetX replaces offsetX when the region's c() is true, so the trimmed part stays in
     * place when mirrored.
     */
    private void drawAnimFrame(AnimFrame frame, float centerX, float centerY, float width, float height) {
        float left = !frame.region.c() ? centerX - width / 2.0F + frame.offsetX * width / frame.originalWidth
                : centerX - width / 2.0F + frame.flippedOffsetX * width / frame.originalWidth;
        float bottom = centerY - height / 2.0F + frame.offsetY * height / frame.originalHeight;
        float drawWidth = frame.width * width / frame.originalWidth;
        float drawHeight = frame.height * height / frame.originalHeight;
        spriteBatch.a(frame.region, left, bottom, drawWidth, drawHeight);
    }

    /**
     * Applies the result of a hit: any call clears pacifist. At 0 health or below, the enemy is
     * clamped to 0, marked dead and stopped, earns 100 points and pulses the kill counter. Killing
     * the boss, the only enemy taller than 200, also scatters 50 items, and on the boss map writes
     * exit tile 82 at column 16, row 9.
     */
    private void checkEnemyDeath(Player enemy) {
        pacifist = false;
        if (enemy.health <= 0) {
            enemy.health = 0;
            enemy.dead = true;
            enemy.speedX = 0;
            enemy.deathTime = nowTime;
            enemy.frame = 0;
            levelScore += 100;
            counterIndex = 3;
            counterButton.pulse();
            counterTime = nowTime + 200000L;
            enemiesKilled++;
            // only the boss is taller than 200
            if (enemy.height > 200) {
                spawnItems(enemy.x, enemy.y, 50);
                soundPlayed[21] = true;
                if (bossLevel) {
                    setTile(16L, 9L, 1, 82);
                    bossDefeated = true;
                }
            }
        }
    }

    /**
     * Draws count digits, least significant first, from right to left, centred on x, reading
     * digits from column 0. For value 42 with count 2, half equals one width: 2 is drawn with its
     * left edge at x and 4 at x - width.
     */
    private void drawDigits(com.badlogic.gdx.graphics.g2d.i[][] digits, float x, float y, int value, float width, float height, int count) {
        float half = count * width / 2.0F;
        for (int i = 0; i < count; i++) {
            spriteBatch.a(digits[value % 10][0], x - (i + 1) * width + half, y - height / 2.0F, width, height);
            value /= 10;
        }
    }

    /**
     * Like drawDigits, but it reads digits from row 0 and separates them by spacing instead of
     * their width, so wide glyphs overlap. percent adds font[0][12] at the right end. A count
     * above the value's length gives leading zeros.
     */
    private void drawNumber(com.badlogic.gdx.graphics.g2d.i[][] digits, float x, float y, int value, float width, float height, int count,
            boolean percent, float spacing) {
        float half = count * spacing / 2.0F;
        if (percent) {
            spriteBatch.a(font[0][12], x + half, y - height / 2.0F, width, height);
        }
        for (int i = 0; i < count; i++) {
            spriteBatch.a(digits[0][value % 10], x - (i + 1) * spacing + half, y - height / 2.0F, width, height);
            value /= 10;
        }
    }

    /**
     * Tests pointer 0 against a box centred on x, y with the given half sizes, edges included, in
     * virtual units.
     */
    private static boolean hitsTouch(float x, float y, float halfWidth, float halfHeight) {
        return !(touchX[0] < x - halfWidth) && !(touchX[0] > x + halfWidth) && !(touchY[0] < y - halfHeight) && !(touchY[0] > y + halfHeight);
    }

    /**
     * Writes into any layer using the same row flip as getTile; writes outside the map are dropped
     * and report false.
     */
    private boolean setTile(long col, long row, int layer, int tile) {
        boolean set;
        if (col >= 0L && row >= 0L && col < level.width && row < level.height) {
            level.tiles[layer][(int) (level.height - row - 1L)][(int) col] = tile;
            set = true;
        } else {
            set = false;
        }
        return set;
    }

    /**
     * Point-in-box test against an entity's centred box, edges included.
     */
    private static boolean containsPoint(long px, long py, Mover entity) {
        return px >= entity.x - entity.width / 2 && px <= entity.x + entity.width / 2 && py >= entity.y - entity.height / 2
                && py <= entity.y + entity.height / 2;
    }

    /**
     * Samples a 3 by 3 grid of cells around an entity: columns at x - halfWidth, x and x +
     * halfWidth, rows at y - halfHeight, y and y + halfHeight. The results go to the probe fields,
     * and the method reports whether any of the nine tiles equals target.
     */
    private boolean probeTiles(Mover entity, int halfWidth, int halfHeight, int target) {
        probeLeft = (entity.x - halfWidth) / 90L;
        // Integer division truncates toward zero, so -30 / 90 would give column 0; negative left
        // or bottom edges are forced to -1 so they read as off-map.
        if (entity.x - halfWidth < 0L) {
            probeLeft = -1L;
        }
        probeCenterX = entity.x / 90L;
        probeRight = (entity.x + halfWidth) / 90L;
        probeBottom = (entity.y - halfHeight) / 90L;
        if (entity.y - halfHeight < 0L) {
            probeBottom = -1L;
        }
        probeCenterY = entity.y / 90L;
        probeTop = (entity.y + halfHeight) / 90L;
        tileTopLeft = getTile(probeLeft, probeTop);
        tileTopCenter = getTile(probeCenterX, probeTop);
        tileTopRight = getTile(probeRight, probeTop);
        tileMidLeft = getTile(probeLeft, probeCenterY);
        tileMidCenter = getTile(probeCenterX, probeCenterY);
        tileMidRight = getTile(probeRight, probeCenterY);
        tileBottomLeft = getTile(probeLeft, probeBottom);
        tileBottomCenter = getTile(probeCenterX, probeBottom);
        tileBottomRight = getTile(probeRight, probeBottom);
        return tileTopLeft == target || tileTopCenter == target || tileTopRight == target || tileMidLeft == target || tileMidCenter == target
                || tileMidRight == target || tileBottomLeft == target || tileBottomCenter == target || tileBottomRight == target;
    }

    /**
     * Box overlap test on centred boxes, touching edges included.
     */
    private static boolean overlaps(Mover first, Mover second) {
        return first.x - first.width / 2 <= second.x + second.width / 2 && first.x + first.width / 2 >= second.x - second.width / 2
                && first.y - first.height / 2 <= second.y + second.height / 2 && first.y + first.height / 2 >= second.y - second.height / 2;
    }

    /**
     * Called from outside to send a back press; render and the overlays act on it in the next
     * frame.
     */
    static boolean requestBack(GameScreen screen) {
        screen.pauseRequested = true;
        return true;
    }

    /**
     * Builds count frames named prefix (1) to prefix (count) from the character atlas. Each
     * frame's size, original size and offset are parsed from the lines after its name in packText.
     * The +6 and +8 skip the label and the space after it, and tokens split on commas and spaces.
     * flippedOffsetX is the mirrored trim offset: with original width 234, width 100 and offsetX
     * 50, it is 234 - 100 - 50 = 84.
     */
    private AnimFrame[] loadFrames(String prefix, int count) {
        AnimFrame[] frames = new AnimFrame[count];
        for (int i = 0; i < count; i++) {
            String name = prefix + " (" + String.valueOf(i + 1) + ")";
            frames[i] = new AnimFrame();
            frames[i].region = characterAtlas.a(name);
            AnimFrame frame = frames[i];
            int nameIndex = packText.indexOf(name);
            int sizeIndex = packText.indexOf("size:", nameIndex);
            String size = packText.substring(sizeIndex + 6, packText.indexOf("\n", sizeIndex));
            StringTokenizer sizeTokens = new StringTokenizer(size, ", ");
            frame.width = Integer.parseInt(sizeTokens.nextToken());
            frame.height = Integer.parseInt(sizeTokens.nextToken());
            int origIndex = packText.indexOf("orig:", sizeIndex);
            String orig = packText.substring(origIndex + 6, packText.indexOf("\n", origIndex));
            StringTokenizer origTokens = new StringTokenizer(orig, ", ");
            frame.originalWidth = Integer.parseInt(origTokens.nextToken());
            frame.originalHeight = Integer.parseInt(origTokens.nextToken());
            int offsetIndex = packText.indexOf("offset:", origIndex);
            String offset = packText.substring(offsetIndex + 8, packText.indexOf("\n", offsetIndex));
            StringTokenizer offsetTokens = new StringTokenizer(offset, ", ");
            frame.offsetX = Integer.parseInt(offsetTokens.nextToken());
            frame.offsetY = Integer.parseInt(offsetTokens.nextToken());
            frame.flippedOffsetX = frame.originalWidth - frame.width - frame.offsetX;
        }
        return frames;
    }

    /**
     * Converts virtual units to pixels by screen height: on a 720-pixel-high screen, 90 becomes
     * 60.
     */
    private static float scaleY(float value) {
        return screenHeight * value / 1080.0F;
    }

    /**
     * Number of decimal digits, with 0 counted as one digit: 100 gives log10 2 plus 1, which is 3.
     */
    private static int digitCount(int value) {
        return (int) Math.log10(value == 0 ? value + 1 : value) + 1;
    }

    /**
     * Like getTile, but for any layer.
     */
    private int tileAt(long col, long row, int layer) {
        return col >= 0L && row >= 0L && col < level.width && row < level.height ? level.tiles[layer][(int) (level.height - row - 1L)][(int) col] : -1;
    }

    /**
     * Handles what the hero touches in one cell. Checkpoint 56 becomes 57 and sets the respawn
     * point; exit 82 only counts while standing. Pickups give energy, coins, gems or keys, and a
     * closed chest (32) opens into 33 when a key is held. Taken pickups are removed from layer 1.
     */
    private void collectTile(long col, long row) {
        int tile = getTile(col, row);
        if (tile == 56 && hero.onGround) {
            setTile(col, row, 1, 57);
            hero.setSpawn(hero.x, hero.y);
            hero.checkpointSet = true;
            soundPlayed[1] = true;
            levelScore += 30;
        } else if (tile == 82 && hero.onGround) {
            onExitTile = true;
        } else if (tile == 35 || tile == 25 || tile == 26 || tile == 30 || tile == 27 || tile == 31 || tile == 32 || tile == 28
                || tile == 29) {
            if (tile == 28) {
                SaveData.statCoinsA[slot]++;
                coinsCollected++;
                counterIndex = 0;
                counterButton.pulse();
                counterTime = nowTime + 200000L;
                levelScore += 10;
                soundPlayed[1] = true;
            }
            if (tile == 29) {
                SaveData.statCoinsB[slot]++;
                gemsCollected++;
                counterIndex = 1;
                counterButton.pulse();
                counterTime = nowTime + 200000L;
                levelScore += 25;
                soundPlayed[3] = true;
            }
            // tile 32 is a closed chest, it needs a key
            if (tile == 32) {
                if (keysHeld > 0) {
                    SaveData.statShots2[slot]++;
                    setTile(col, row, 1, 33);
                    levelScore += 50;
                    spawnItems(col * 90L, row * 90L, 15);
                    chestsOpened++;
                    counterIndex = 2;
                    counterButton.pulse();
                    counterTime = nowTime + 200000L;
                    keysHeld--;
                    hero.celebrating = true;
                    hero.frame = 0;
                    soundPlayed[8] = true;
                }
            } else {
                if (tile == 31) {
                    keysHeld++;
                    keysRemaining--;
                    // Taking the last key on solid ground, not on a platform, also sets a
                    // checkpoint there.
                    if (keysRemaining == 0 && hero.onGround && !hero.onPlatform) {
                        hero.setSpawn(hero.x, hero.y);
                        hero.checkpointSet = true;
                        soundPlayed[1] = true;
                        levelScore += 50;
                    }
                    levelScore += 20;
                    soundPlayed[9] = true;
                }
                if (tile == 35) {
                    energy.add(300);
                    levelScore += 10;
                    soundPlayed[0] = true;
                }
                if (tile == 25) {
                    energy.add(200);
                    levelScore += 10;
                    soundPlayed[0] = true;
                }
                if (tile == 26) {
                    energy.add(100);
                    levelScore++;
                    soundPlayed[0] = true;
                }
                if (tile == 27) {
                    energy.add(1000);
                    levelScore += 30;
                    soundPlayed[0] = true;
                }
                if (tile == 30) {
                    energy.add(5000);
                    soundPlayed[7] = true;
                    levelScore += 50;
                }
                setTile(col, row, 1, 0);
                // Removing a pickup releases what stood on it, unless the cell above is another
                // pickup, which keeps a stack of pickups in place.
                int above = getTile(col, 1L + row);
                if (above != 35 && above != 25 && above != 26 && above != 27 && above != 28 && above != 29 && above != 31 && above != 30) {
                    dropBlocksAbove(col, row);
                }
            }
        }
    }

    /**
     * Draws a region centred on x, y measured from the screen centre in virtual units: x -250 with
     * width 200 puts the left edge at scaleY(-350) plus half the screen width.
     */
    private void drawAt(com.badlogic.gdx.graphics.g2d.i region, float x, float y, int width, int height) {
        com.badlogic.gdx.graphics.g2d.b batch = this.spriteBatch;
        float centerX = screenWidth / 2;
        float left = scaleY(x - width / 2) + centerX;
        float centerY = screenHeight / 2;
        batch.a(region, left, scaleY(y - height / 2) + centerY, scaleY((float) width), scaleY((float) height));
    }

    /**
     * True when the hero is in front of currentEnemy at a horizontal distance strictly between
     * minDistance and maxDistance.
     */
    private boolean heroInRange(int minDistance, int maxDistance) {
        long distance = Math.abs(hero.x - currentEnemy.x);
        return distance > minDistance && distance < maxDistance
                && (hero.x > currentEnemy.x && currentEnemy.facingRight || hero.x < currentEnemy.x && currentEnemy.facingLeft);
    }

    /**
     * Inverse of scaleY: converts pixels into the 1080-high virtual space.
     */
    private static float unscaleY(float value) {
        return 1080.0F * value / screenHeight;
    }

    /**
     * Draws every non-empty cell of one layer, turning the top-down array row into a bottom-up
     * world y; barrier marker 92 is never drawn.
     */
    private void drawLayer(int layer) {
        for (int row = level.height - 1; row >= 0; row--) {
            for (int col = 0; col < level.width; col++) {
                int tile = level.tiles[layer][row][col];
                if (tile > 0 && tile != 92) {
                    drawTile(tile, col * 90 - cameraX, (level.height - row - 1) * 90 - cameraY);
                }
            }
        }
    }

    /**
     * Walks up the column from row + 1, turning tiles above 18 (except 24) and tile 17 in layers 2
     * to 0 into falling blocks. The walk stops at the first row where nothing was turned, and
     * cells off the map read -1, which also stops it.
     */
    private void dropBlocksAbove(long col, long row) {
        int offset = 1;
        boolean settled = false;
        while (!settled) {
            settled = true;
            for (int layer = 2; layer >= 0; layer--) {
                int tile = tileAt(col, row + offset, layer);
                if (tile > 18 && tile != 24 || tile == 17) {
                    fallingBlocks.add(new Projectile(col, row + offset, layer, tile));
                    setTile(col, row + offset, layer, 0);
                    settled = false;
                }
            }
            offset++;
        }
    }

    /**
     * Scatters count random items from one point. MathUtils.random(34) can pick any of the 35
     * entries: 17 coins, 13 gems and one each of five other pickups. Coins and gems raise the
     * totals so the percentages still reach 100.
     */
    private void spawnItems(long x, long y, int count) {
        int[] loot = {28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 29, 29, 29, 29, 29, 29, 29, 29,
                29, 29, 29, 29, 29, 35, 26, 25, 30, 27};
        for (int i = 0; i < count; i++) {
            int kind = loot[MathUtils.random(34)];
            if (kind == 28) {
                coinsTotal++;
                counterVisible[0] = true;
            }
            if (kind == 29) {
                gemsTotal++;
                counterVisible[1] = true;
            }
            items.add(new Asteroid(x, y, kind));
        }
    }

    /**
     * Plays the break sound, releases what stood on the tile and scatters its image as 16 pieces
     * in a 4 by 4 grid, 22.5 units apart and starting 11 units inside the cell. Tiles 19, 20 and
     * 21 use tile21Pieces and others tile22Pieces. The piece row is reversed because the sheet
     * rows run top down while pieceRow counts up, and each piece rests on the cell's bottom.
     */
    private void breakTile(long col, long row, int tile) {
        soundPlayed[6] = true;
        dropBlocksAbove(col, row);
        long left = 11L + 90L * col;
        long bottom = 11L + 90L * row;
        for (int pieceRow = 0; pieceRow < 4; pieceRow++) {
            for (int pieceColumn = 0; pieceColumn < 4; pieceColumn++) {
                Particle piece = new Particle();
                piece.setSpawn(pieceColumn * 90 / 4 + left, pieceRow * 90 / 4 + bottom);
                if (tile != 21 && tile != 20 && tile != 19) {
                    piece.region = tile22Pieces[3 - pieceRow][pieceColumn];
                } else {
                    piece.region = tile21Pieces[3 - pieceRow][pieceColumn];
                }
                piece.floorY = (int) bottom - 11;
                particles.add(piece);
            }
        }
    }

    /**
     * Tile rules by id: 0 is empty, 1 to 24 are terrain with exceptions, 25 and up are passable,
     * and -1 (off the map) blocks in every rule. Walking passes ladders 23, platform tile 24 and
     * slopes 10 and 11.
     */
    private static boolean isWalkable(int tile) {
        return tile == 0 || tile == 23 || tile == 24 || tile == 10 || tile == 11 || tile > 24;
    }

    /**
     * Jumping upward passes ladders and platform tile 24 but not slopes.
     */
    private static boolean isJumpable(int tile) {
        return tile == 0 || tile == 24 || tile == 23 || tile > 24;
    }

    /**
     * Falling passes slopes, whose surface is tested separately, but lands on ladders 23 and
     * platform tile 24.
     */
    private static boolean isFallable(int tile) {
        return tile == 0 || tile == 10 || tile == 11 || tile > 24;
    }

    /**
     * Called from outside when keyboard input arrives; the next screen touch clears it again.
     */
    static boolean enableKeyboardControl(GameScreen screen) {
        screen.keyboardControl = true;
        return true;
    }

    /**
     * Only empty cells and passable ids above 24 let a standing hero start falling.
     */
    private static boolean isEmptyTile(int tile) {
        return tile == 0 || tile > 24;
    }

    /**
     * Climbing and enemy wall tests pass ladders and slopes 10 and 11 but not platform tile 24.
     */
    private static boolean isClimbable(int tile) {
        return tile == 0 || tile == 23 || tile == 10 || tile == 11 || tile > 24;
    }

    /**
     * Draws the pause panel with three buttons, 200 virtual units apart. The left one saves energy
     * and returns to the main menu, the middle one saves energy and reloads the level, and the
     * right one resumes. The first two reset the fader and fade in afresh, since play has stopped.
     */
    private void renderPauseMenu() {
        drawPanel(9, 6);
        drawAt(pauseRegion, 0.0F, 100.0F, 336, 80);
        drawAt(menuRegions[3][3], -200.0F, -50.0F, 125, 125);
        drawAt(menuRegions[0][3], 0.0F, -50.0F, 125, 125);
        drawAt(menuRegions[0][2], 200.0F, -50.0F, 125, 125);
        if (inputPressed[0]) {
            if (hitsTouch(unscaleY(screenWidth / 2 - scaleY(200.0F)), unscaleY(screenHeight / 2 - scaleY(50.0F)), 60.0F, 60.0F)) {
                togglePause();
                SaveData.energyAmount[slot] = energy.value;
                inGame = false;
                resetRequested = true;
                fader.reset();
                fader.start(0.02F);
            }
            if (hitsTouch(unscaleY(screenWidth / 2 + scaleY(200.0F)), unscaleY(screenHeight / 2 - scaleY(50.0F)), 60.0F, 60.0F)) {
                togglePause();
                screenManager.hideBanner();
            }
            if (hitsTouch(unscaleY((float) (screenWidth / 2)), unscaleY(screenHeight / 2 - scaleY(50.0F)), 60.0F, 60.0F)) {
                togglePause();
                SaveData.energyAmount[slot] = energy.value;
                inGame = false;
                loadLevelRequested = true;
                fader.reset();
                fader.start(0.02F);
                screenManager.hideBanner();
            }
            clearInput();
        }
    }

    /**
     * Draws and edits the settings: sound volume, music volume and control layout cycle on tap,
     * with a preview of the layout's four buttons. Buttons sit at x 200, 500 and 800 with 100-unit
     * half sizes, 100 units below the top, which is y 980 in virtual units. Back or the top-right
     * button stores layouts 2 and 3 and the layout choice, then fades out to the main menu.
     */
    private void renderSettings() {
        spriteBatch.a(menuRegions[1][2], scaleY(100.0F), screenHeight - scaleY(200.0F), scaleY(200.0F), scaleY(200.0F));
        spriteBatch.a(menuRegions[1][3], scaleY(400.0F), screenHeight - scaleY(200.0F), scaleY(200.0F), scaleY(200.0F));
        spriteBatch.a(menuRegions[1][4], scaleY(700.0F), screenHeight - scaleY(200.0F), scaleY(200.0F), scaleY(200.0F));
        spriteBatch.a(menuButtonRegion, scaleY(100.0F), screenHeight - scaleY(330.0F), scaleY(200.0F), scaleY(100.0F));
        spriteBatch.a(menuButtonRegion, scaleY(400.0F), screenHeight - scaleY(330.0F), scaleY(200.0F), scaleY(100.0F));
        spriteBatch.a(menuButtonRegion, scaleY(700.0F), screenHeight - scaleY(330.0F), scaleY(200.0F), scaleY(100.0F));
        drawDigits(smallFont, scaleY(200.0F), screenHeight - scaleY(280.0F), SaveData.soundVolume, scaleY(40.0F), scaleY(60.0F), digitCount(SaveData.soundVolume));
        drawDigits(smallFont, scaleY(500.0F), screenHeight - scaleY(280.0F), SaveData.musicVolume, scaleY(40.0F), scaleY(60.0F), digitCount(SaveData.musicVolume));
        drawDigits(smallFont, scaleY(800.0F), screenHeight - scaleY(280.0F), layoutIndex + 1, scaleY(40.0F), scaleY(60.0F), 1);
        spriteBatch.a(menuRegions[0][2], screenWidth - scaleY(200.0F), screenHeight - scaleY(200.0F), scaleY(200.0F), scaleY(200.0F));
        if (layoutIndex > 1) {
            spriteBatch.a(menuRegions[0][3], scaleY(1000.0F), screenHeight - scaleY(200.0F), scaleY(200.0F), scaleY(200.0F));
            spriteBatch.a(headRegion, scaleY(710.0F), screenHeight - scaleY(315.0F), scaleY(70.0F), scaleY(70.0F));
        }
        for (int i = 0; i < 4; i++) {
            drawDirect(buttonRegions[0][i], layouts[layoutIndex].xs[i], layouts[layoutIndex].ys[i], 200, 200);
        }
        if (inputPressed[0] || pauseRequested) {
            if (pauseRequested || hitsTouch(unscaleY(screenWidth - scaleY(100.0F)), unscaleY(screenHeight - scaleY(100.0F)), 100.0F, 100.0F)) {
                pauseRequested = false;
                int saved = 0;
                // savedPoints holds eight positions: entries 0 to 3 for layout 2 and 4 to 7 for
                // layout 3.
                for (int layout = 2; layout < 4; layout++) {
                    for (int button = 0; button < 4; button++) {
                        SaveData.savedPoints[saved][0] = (int) layouts[layout].xs[button];
                        SaveData.savedPoints[saved][1] = (int) layouts[layout].ys[button];
                        saved++;
                    }
                }
                SaveData.selectedIndex = layoutIndex;
                fader.start(-0.02F);
                clearInput();
                screenManager.showBanner();
            }
            if (hitsTouch(200.0F, unscaleY(screenHeight - scaleY(100.0F)), 100.0F, 100.0F)) {
                // Volumes wrap from 10 back to 0; music stops at 0 and plays again from 1.
                if (++SaveData.soundVolume > 10) {
                    SaveData.soundVolume = 0;
                }
                soundPlayed[5] = true;
                clearInput();
            }
            if (hitsTouch(500.0F, unscaleY(screenHeight - scaleY(100.0F)), 100.0F, 100.0F)) {
                if (++SaveData.musicVolume > 10) {
                    SaveData.musicVolume = 0;
                    music.stop();
                } else {
                    music.play();
                    music.setVolume(SaveData.musicVolume / 10.0F);
                }
                clearInput();
            }
            if (hitsTouch(800.0F, unscaleY(screenHeight - scaleY(100.0F)), 100.0F, 100.0F)) {
                layoutIndex++;
                if (layoutIndex > 3) {
                    layoutIndex = 0;
                }
                clearInput();
            }
            // The reset button, shown only for layouts 2 and 3, copies layout 0's positions into
            // the current layout.
            if (layoutIndex > 1 && hitsTouch(1100.0F, unscaleY(screenHeight - scaleY(100.0F)), 100.0F, 100.0F)) {
                for (int i = 0; i < 4; i++) {
                    layouts[layoutIndex].xs[i] = layouts[0].xs[i];
                    layouts[layoutIndex].ys[i] = layouts[0].ys[i];
                }
                clearInput();
            }
        }
        // custom layouts (3 and 4) can be rearranged by dragging
        if (inputDown[0] && layoutIndex > 1) {
            for (int i = 0; i < 4; i++) {
                // A dragged button follows pointer 0 inside x 100 to 100 units from the right edge
                // and y 100 to 680, snapping to a 20-unit grid: a touch at 347 gives 340. One
                // button moves per frame.
                if (hitsTouch(layouts[layoutIndex].xs[i], layouts[layoutIndex].ys[i], 100.0F, 100.0F) && touchX[0] > 100
                        && touchX[0] < unscaleY(screenWidth - scaleY(100.0F)) && touchY[0] < unscaleY(screenHeight - scaleY(400.0F)) && touchY[0] > 100) {
                    layouts[layoutIndex].xs[i] = touchX[0] / 20 * 20;
                    layouts[layoutIndex].ys[i] = touchY[0] / 20 * 20;
                    break;
                }
            }
        }
        if (fader.fadedOut) {
            settingsOpen = false;
            resetRequested = true;
        }
    }

    /**
     * Builds the four layouts. Layouts 0 and 1 are fixed, with layout 1 mirroring layout 0 from
     * the right edge; layouts 2 and 3 come from SaveData.savedPoints. On first use, when entry 0
     * is still 0, 0, all eight saved positions are seeded from layout 0.
     */
    private void loadLayouts() {
        layoutIndex = SaveData.selectedIndex;
        layouts[0] = new Vertices();
        layouts[1] = new Vertices();
        layouts[2] = new Vertices();
        layouts[3] = new Vertices();
        layouts[0].set(150.0F, 200.0F, 0);
        layouts[0].set(450.0F, 200.0F, 1);
        layouts[0].set(unscaleY(screenWidth - scaleY(170.0F)), 400.0F, 2);
        layouts[0].set(unscaleY(screenWidth - scaleY(270.0F)), 150.0F, 3);
        layouts[1].set(unscaleY(screenWidth - scaleY(450.0F)), 200.0F, 0);
        layouts[1].set(unscaleY(screenWidth - scaleY(150.0F)), 200.0F, 1);
        layouts[1].set(170.0F, 500.0F, 2);
        layouts[1].set(270.0F, 250.0F, 3);
        if (SaveData.savedPoints[0][0] == 0 && SaveData.savedPoints[0][1] == 0) {
            int saved = 0;
            for (int layout = 0; layout < 2; layout++) {
                for (int button = 0; button < 4; button++) {
                    SaveData.savedPoints[saved][0] = (int) layouts[0].xs[button];
                    SaveData.savedPoints[saved][1] = (int) layouts[0].ys[button];
                    saved++;
                }
            }
        }
        int saved = 0;
        for (int layout = 2; layout < 4; layout++) {
            for (int button = 0; button < 4; button++) {
                layouts[layout].xs[button] = SaveData.savedPoints[saved][0];
                layouts[layout].ys[button] = SaveData.savedPoints[saved][1];
                saved++;
            }
        }
    }

    /**
     * Returns to the main menu: loads level 0 behind the menu, clears every screen and request
     * flag, resets energy and collapses the side menu.
     */
    private void resetToMenu() {
        loadLevel(0);
        resetCamera();
        levelSelectOpen = false;
        loadLevelRequested = false;
        restartLevel = false;
        showGameOver = false;
        showLostLife = false;
        showShop = false;
        inGame = false;
        showResults = false;
        resetRequested = false;
        onExitTile = false;
        exitWarned = false;
        selectedItem = -1;
        mainMenuOpen = true;
        energy.reset();
        menuState = 0;
        menuReady = true;
        for (int i = 0; i < menuButtons.size(); i++) {
            menuButtons.get(i).reset();
        }
        screenManager.showBanner();
    }

    /**
     * Starts a fade-in and places the camera: at the far edge when the hero is past the margin,
     * else at 0, then lets updateCamera follow the hero if it lies within the scroll range.
     */
    private void resetCamera() {
        fader.reset();
        fader.start(0.02F);
        if (hero.x > cameraMarginX) {
            cameraX = (level.width - viewColumns) * 90;
        } else {
            cameraX = 0L;
        }
        if (hero.y > cameraMarginY) {
            cameraY = (level.height - viewRows) * 90;
        } else {
            cameraY = 0L;
        }
        updateCamera();
    }

    /**
     * Reads level/level.cat as file names separated by CRLF; each name, the last one included, is
     * expected to end with CRLF. lastLevel becomes the last index, or -1 when the list is empty.
     */
    private void loadLevelList() {
        levelNames.clear();
        FileHandle file = Gdx.files.internal("level/level.cat");
        if (file.exists()) {
            for (String data = file.readString(); data.length() > 0; data = data.substring(data.indexOf("\r\n") + 2, data.length())) {
                levelNames.add(data.substring(0, data.indexOf("\r\n")));
            }
        }
        lastLevel = levelNames.size() - 1;
    }

    /**
     * Resets per-level state and scans every cell, bottom row first. Layer-3 markers become
     * objects: 83 and 84 runs to the right become platforms, 85 to 90 become saw kinds 1 to 6, 91
     * is the hero spawn and 93 to 98 are enemy types 0 to 5. Markers are cleared once used, except
     * barrier 92, which platforms and saws still read. Layer 1 is counted for chests, coins, keys
     * and gems.
     */
    private void initLevel() {
        platforms.clear();
        enemies.clear();
        items.clear();
        traps.clear();
        missiles.clear();
        particles.clear();
        fallingBlocks.clear();
        enemiesTotal = 0;
        chestsTotal = 0;
        keysHeld = 0;
        coinsTotal = 0;
        gemsTotal = 0;
        keysRemaining = 0;
        hero.checkpointSet = false;
        for (int row = 0; row < level.height; row++) {
            for (int col = 0; col < level.width; col++) {
                // layer 3 holds object markers
                int marker = tileAt(col, row, 3);
                if (marker == 83 || marker == 84) {
                    boolean vertical = marker != 83;
                    int length = 0;
                    // The cells of a run are cleared as they are measured, so the next columns of
                    // the same run are not read as new platforms.
                    for (; marker == 83 || marker == 84; marker = tileAt(col + length, row, 3)) {
                        setTile(col + length, row, 3, 0);
                        length++;
                    }
                    platforms.add(new Car(col, row, length, vertical));
                }
                if (marker == 85) {
                    // Saw start points are set against the edge of the cell their kind depends on,
                    // such as the right edge for kind 1 and the top edge for kind 4.
                    traps.add(new Trap(col * 90 + 90 - 1, row * 90 + 45, 1));
                }
                if (marker == 86) {
                    traps.add(new Trap(col * 90, row * 90 + 45, 2));
                }
                if (marker == 87) {
                    traps.add(new Trap(col * 90 + 45, row * 90, 3));
                }
                if (marker == 88) {
                    traps.add(new Trap(col * 90 + 45, row * 90 + 90 - 1, 4));
                }
                if (marker == 89) {
                    traps.add(new Trap(col * 90 + 45, row * 90 + 45, 5));
                }
                if (marker == 90) {
                    traps.add(new Trap(col * 90 + 45, row * 90 + 45, 6));
                }
                if (marker == 91) {
                    hero.setSpawn(col * 90 + hero.width / 2, row * 90 + hero.height / 2);
                    hero.respawn();
                }
                if (marker >= 93 && marker <= 98) {
                    spawnEnemy((long) col, (long) row, marker - 93);
                }
                if (marker >= 85 && marker != 92) {
                    setTile(col, row, 3, 0);
                }
                int tile = getTile((long) col, (long) row);
                if (tile == 32) {
                    chestsTotal++;
                }
                if (tile == 28) {
                    coinsTotal++;
                }
                if (tile == 31) {
                    keysRemaining++;
                }
                if (tile == 29) {
                    gemsTotal++;
                }
            }
        }
    }

    /**
     * Each platform segment is drawn as tile 24, 90 units apart.
     */
    private void drawPlatforms() {
        for (Car platform : platforms) {
            for (int i = 0; i < platform.length; i++) {
                drawTile(24, platform.x + i * 90 - cameraX, platform.y - cameraY);
            }
        }
    }

    /**
     * Draws the HUD: control buttons, the rotating counter and a help hint during normal play,
     * then the energy bar, boss bar, life count and keys whenever the game is not paused. The
     * energy bar's value also moves toward its target here.
     */
    private void drawHud() {
        if (!paused && !showGameOver && !showLostLife && !showResults && !showShop) {
            // Controls are drawn after an a(...) call with the fader's colour and 0.4 as the
            // fourth value, which the call after them sets back to 1.
            spriteBatch.a(fader.color.r, fader.color.g, fader.color.b, 0.4F);
            drawDirect(buttonRegions[0][0], leftTarget.x, leftTarget.y, 200, 200);
            drawDirect(buttonRegions[0][1], rightTarget.x, rightTarget.y, 200, 200);
            drawDirect(buttonRegions[0][2], jumpTarget.x, jumpTarget.y, 200, 200);
            // The fire button shows buttonRegions[0][3] while climbing and [0][4] otherwise.
            if (hero.climbing) {
                drawDirect(buttonRegions[0][3], fireTarget.x, fireTarget.y, 200, 200);
            } else {
                drawDirect(buttonRegions[0][4], fireTarget.x, fireTarget.y, 200, 200);
            }
            drawDirect(buttonRegions[0][5], pauseTarget.x, pauseTarget.y, 100, 100);
            spriteBatch.a(fader.color.r, fader.color.g, fader.color.b, 1.0F);
            counterButton.update();
            if (counterIndex == 0) {
                drawCounter(tileRegions[5][2], coinsCollected, coinsTotal);
            }
            if (counterIndex == 0) {
                drawCounter(tileRegions[5][2], coinsCollected, coinsTotal);
            }
            if (counterIndex == 1) {
                drawCounter(tileRegions[5][3], gemsCollected, gemsTotal);
            }
            if (counterIndex == 2) {
                drawCounter(tileRegions[6][2], chestsOpened, chestsTotal);
            }
            if (counterIndex == 3) {
                drawCounter(evilRegion, enemiesKilled, enemiesTotal);
            }
            if (counterIndex > 3) {
                counterIndex = 0;
            }
            // With every counter hidden, the help icon pulses every 200000 units.
            if (!counterVisible[0] && !counterVisible[1] && !counterVisible[2] && !counterVisible[3]) {
                if (nowTime > hintTime + 200000L) {
                    helpButton.pulse();
                    hintTime = nowTime;
                }
                helpButton.update();
                spriteBatch.a(tileRegions[8][3], screenWidth - scaleY(200.0F), screenHeight - scaleY(120.0F), scaleY(90.0F), scaleY(90.0F));
                spriteBatch.a(extraTiles[22], screenWidth - scaleY(70.0F) - scaleY((float) (helpButton.width / 2)),
                        screenHeight - scaleY(70.0F) - scaleY((float) (helpButton.height / 2)), scaleY((float) helpButton.width),
                        scaleY((float) helpButton.height));
            }
        }
        if (!paused) {
            spriteBatch.a(guiRegion, scaleY(20.0F), screenHeight - scaleY(150.0F), scaleY(200.0F), scaleY(134.0F));
            if (!showLostLife && !showGameOver && !showLostLife && !mainMenuOpen) {
                // the energy bar moves gradually towards its target value
                Energy bar = this.energy;
                if (bar.value != bar.target) {
                    int direction;
                    if (bar.value < bar.target) {
                        direction = 1;
                    } else {
                        direction = -1;
                    }
                    // precise holds the value times 100000; it moves by rate times frameDelta
                    // toward the target and is clamped there so it cannot overshoot.
                    bar.precise += (long) (bar.rate * direction * frameDelta);
                    bar.value = (int) bar.precise / 100000;
                    if (direction == 1 && bar.value >= bar.target) {
                        bar.value = bar.target;
                        bar.precise = bar.value * 100000;
                    }
                    if (direction == -1 && bar.value <= bar.target) {
                        bar.value = bar.target;
                        bar.precise = bar.value * 100000;
                    }
                }
            }
            // fill is energy on a 0 to 100 scale: 5000 gives 100. The bar goes from red through
            // yellow to green: at fill 25, red is 1 and green 0.5; at 75, red is 0.5 and green 1.
            // Its width is fill * 178 / 100 virtual units.
            int fill = this.energy.value / 50;
            float green;
            float red;
            if (fill < 50) {
                green = fill / 50.0F;
                red = 1.0F;
            } else {
                red = 1.0F - (fill - 50) / 50.0F;
                green = 1.0F;
            }
            spriteBatch.a(red * fader.color.r, green * fader.color.g, 0.0F, 1.0F);
            spriteBatch.a(lifeRegion, scaleY(32.0F), screenHeight - scaleY(143.0F), scaleY((float) (fill * 178 / 100)), scaleY(18.0F));
            // The boss bar finds the first enemy taller than 200 and scales its health the same
            // way: 5000 health gives 100 and fills 474 units.
            if (bossLevel && !levelComplete && !showResults && !showGameOver && !showLostLife) {
                boolean found = false;
                int bossIndex = 0;
                while (bossIndex < enemies.size() && !found) {
                    if (enemies.get(bossIndex).height > 200) {
                        found = true;
                        continue;
                    }
                    bossIndex++;
                }
                if (found) {
                    spriteBatch.a(fader.color.r, fader.color.g, fader.color.b, 1.0F);
                    spriteBatch.a(bossLifeRegion, screenWidth / 2 - scaleY(250.0F), screenHeight - scaleY(103.0F), scaleY(500.0F), scaleY(32.0F));
                    int bossFill = enemies.get(bossIndex).health / 50;
                    spriteBatch.a(fader.color.r, 0.0F, 0.0F, 1.0F);
                    spriteBatch.a(lifeRegion, screenWidth / 2 - scaleY(236.0F), screenHeight - scaleY(96.0F), scaleY((float) (bossFill * 474 / 100)), scaleY(18.0F));
                }
            }
            spriteBatch.a(fader.color.r, fader.color.g, fader.color.b, 1.0F);
            drawNumber(font, scaleY(180.0F), screenHeight - scaleY(70.0F), SaveData.healthCount[slot], scaleY(50.0F), scaleY(64.0F), 1, false, scaleY(36.0F));
            int row = 0;
            int column = 0;
            // Held keys are drawn three per row, at most nine.
            for (int key = 0; key < keysHeld && key < 9; key++) {
                spriteBatch.a(tileRegions[6][0], scaleY((float) (column * 60 + 30)), screenHeight - scaleY((float) (row * 30 + 200)), scaleY(60.0F), scaleY(60.0F));
                column++;
                if (column > 2) {
                    row++;
                    column = 0;
                }
            }
        }
    }

    /**
     * Draws each enemy with the frames of its state, with death taking precedence over attacking,
     * attacking over running and running over walking. The enemy's frame index must lie within the
     * chosen array, which updateEnemies ensures by resetting frames at each array's end.
     */
    private void drawEnemies() {
        for (int i = 0; i < enemies.size(); i++) {
            Player enemy = enemies.get(i);
            long x = enemy.x;
            long y = enemy.y;
            AnimFrame[] frames = enemyDefs[enemy.type].walkFrames;
            if (enemy.running) {
                frames = enemyDefs[enemy.type].runFrames;
            }
            if (enemy.attacking) {
                frames = enemyDefs[enemy.type].attackFrames;
            }
            if (enemy.dead) {
                frames = enemyDefs[enemy.type].deadFrames;
            }
            long width = enemyDefs[enemy.type].width;
            long height = enemyDefs[enemy.type].height;
            com.badlogic.gdx.graphics.g2d.i region = frames[enemy.frame].region;
            // Frame regions are shared by every enemy of a type, so each region's c() state is
            // matched to this enemy's facing before drawing.
            if (!region.c() && enemy.facingLeft || enemy.facingRight && region.c()) {
                region.a(true, false);
            }
            // Enemies are drawn with their template size, lowered by a twelfth of tileSize.
            drawAnimFrame(frames[enemy.frame], scaleY(x - cameraX), scaleY(y - tileSize / 12.0F - cameraY), scaleY(width), scaleY(height));
        }
    }

    /**
     * Picks the hero's frame: death overrides all; otherwise the later checks win, so a slash
     * beats a celebration, a climb or a jump. A slash in the air uses fslashFrames, and with a
     * direction held it uses rslashFrames. Falling only applies when not slashing.
     */
    private void drawHero() {
        long x = hero.x;
        long y = hero.y;
        AnimFrame frame = deadFrames[hero.frame];
        if (!hero.dead) {
            frame = idleFrames[hero.frame];
            if (hero.running) {
                frame = runFrames[hero.frame];
            }
            if (hero.jumping) {
                frame = jumpFrames[hero.frame];
            }
            if (hero.climbing) {
                frame = climbFrames[hero.frame];
            }
            if (hero.celebrating) {
                frame = celebFrames[hero.frame];
            }
            if (hero.slashing) {
                frame = !leftTarget.held && !rightTarget.held ? slashFrames[hero.frame] : rslashFrames[hero.frame];
                if (hero.jumping || hero.falling) {
                    frame = fslashFrames[hero.frame];
                }
            } else if (hero.falling) {
                frame = fallFrames[hero.frame];
            }
        }
        if (!frame.region.c() && hero.facingLeft || hero.facingRight && frame.region.c()) {
            frame.region.a(true, false);
        }
        // The hero is drawn in a fixed 234 by 186 box whatever its collision size.
        drawAnimFrame(frame, scaleY(x - cameraX), scaleY(y - cameraY), scaleY(234.0F), scaleY(186.0F));
    }

    /**
     * Clock in units of 10 microseconds (100000 per second), minus the time spent paused.
     */
    private static long currentTime() {
        return System.nanoTime() / 10000L - pausedTotal;
    }

    /**
     * Moves loose items, then collects landed ones that overlap the hero. Each floor hit lowers
     * bounceSpeed by 200 and reuses it as the upward speed; once it drops below 0 the item lands
     * and may be collected. Items that fall off the map are removed, and coin and gem totals
     * shrink with them.
     */
    private void updateItems() {
        for (int i = 0; i < items.size(); i++) {
            currentItem = items.get(i);
            if (!currentItem.landed) {
                currentItem.update();
                if (currentItem.speedX < 0) {
                    long left = currentItem.x - 40L;
                    int tile = getTile(left / 90L, currentItem.y / 90L);
                    // Items bounce off walls made of tiles 1 to 18 and off the left map edge.
                    if (tile != 0 && tile < 19 || left <= 0L) {
                        currentItem.speedX = Math.abs(currentItem.speedX);
                    }
                }
                if (currentItem.speedX >= 0) {
                    int tile = getTile((currentItem.x + 40L) / 90L, currentItem.y / 90L);
                    if (tile != 0 && tile < 19) {
                        currentItem.speedX = -Math.abs(currentItem.speedX);
                    }
                }
                int above = getTile(currentItem.x / 90L, (currentItem.y + 50L) / 90L);
                if (above > 0 && above < 19 && currentItem.speedY > 0) {
                    currentItem.speedY = 0;
                }
                int below = getTile(currentItem.x / 90L, (currentItem.y - 50L) / 90L);
                if (below == -1) {
                    if (currentItem.kind == 28) {
                        coinsTotal--;
                    }
                    if (currentItem.kind == 29) {
                        gemsTotal--;
                    }
                    items.remove(i);
                    i--;
                }
                // Floor hits count on tiles 1 to 18 and platform tile 24.
                if ((below != 0 && below < 19 || below == 24) && currentItem.speedY < 0) {
                    currentItem.bounceSpeed = currentItem.bounceSpeed - 200;
                    if (currentItem.bounceSpeed < 0) {
                        currentItem.landed = true;
                    }
                    currentItem.speedY = currentItem.bounceSpeed;
                }
            }
        }
        // Only landed items can be collected; collected ones are removed in place.
        int i = 0;
        while (i < items.size()) {
            currentItem = items.get(i);
            if (overlaps(currentItem, hero) && currentItem.landed) {
                int kind = currentItem.kind;
                if (kind != 28 && kind != 29) {
                    if (kind == 35) {
                        energy.add(300);
                    }
                    if (kind == 25) {
                        energy.add(200);
                    }
                    if (kind == 26) {
                        energy.add(100);
                    }
                    if (kind == 27) {
                        energy.add(1000);
                    }
                    if (kind == 30) {
                        energy.add(5000);
                        soundPlayed[7] = true;
                    } else {
                        soundPlayed[0] = true;
                    }
                } else {
                    if (kind == 28) {
                        SaveData.statCoinsA[slot]++;
                        coinsCollected++;
                        counterIndex = 0;
                        counterButton.pulse();
                        soundPlayed[1] = true;
                    }
                    if (kind == 29) {
                        SaveData.statCoinsB[slot]++;
                        gemsCollected++;
                        counterIndex = 1;
                        counterButton.pulse();
                        soundPlayed[3] = true;
                    }
                    counterTime = nowTime + 200000L;
                }
                items.remove(i);
                soundPlayed[1] = true;
                continue;
            }
            i++;
        }
    }

    /**
     * Draws items with kinds 1 to 999, coins with the shared animation frame and others from
     * tileRegions, lowered by an eighth of tileSize.
     */
    private void drawItems() {
        for (int i = 0; i < items.size(); i++) {
            currentItem = items.get(i);
            if (currentItem.kind > 0 && currentItem.kind < 1000) {
                if (currentItem.kind == 28) {
                    drawDirect(coinFrames[0][animationClock.frame], currentItem.x - cameraX, currentItem.y - cameraY - (long) tileSize / 8L, 90, 90);
                } else {
                    drawDirect(tileRegions[(currentItem.kind - 1) / 5][(currentItem.kind - 1) % 5], currentItem.x - cameraX,
                            currentItem.y - cameraY - (long) tileSize / 8L, 90, 90);
                }
            }
        }
    }

    /**
     * Loads every asset and builds the starting state. The character and tile atlases are re-bound
     * to textures read through loadTexture. Enemy templates and sounds are filled by index, the
     * touch targets are placed from the saved layouts, and resetRequested makes the first render
     * open the main menu.
     */
    @Override
    public final void create() {
        spriteBatch = new com.badlogic.gdx.graphics.g2d.b();
        slot = SaveData.currentSlot;
        InputHandler listener = new InputHandler(this);
        Gdx.input.setInputProcessor(listener);
        FileHandle packFile = Gdx.files.internal("indy.pack");
        if (packFile.exists()) {
            packText = packFile.readString();
        }
        backgroundTexture = loadTexture("data1");
        parallaxTexture = loadTexture("data2");
        com.badlogic.gdx.graphics.g2d.c packedAtlas = new com.badlogic.gdx.graphics.g2d.c(Gdx.files.internal("indy.pack"));
        mainPageTexture = loadTexture("data3");
        extraPageTexture = loadTexture("data4");
        Array<com.badlogic.gdx.graphics.g2d.e> characterRegions = packedAtlas.b;
        packedAtlas.b();
        characterAtlas = new com.badlogic.gdx.graphics.g2d.c();
        // rebind the packed regions to the descrambled textures
        for (int i = 0; i < characterRegions.size; i++) {
            // Regions from index 197 on use the data4 texture and the rest data3.
            if (i >= 197) {
                characterRegions.get(i).l = extraPageTexture;
            } else {
                characterRegions.get(i).l = mainPageTexture;
            }
            characterAtlas.a(characterRegions.get(i).b, characterRegions.get(i));
        }
        // From here, mainPageTexture holds data5, the texture bound to every tile region.
        mainPageTexture = loadTexture("data5");
        com.badlogic.gdx.graphics.g2d.c packedTiles = new com.badlogic.gdx.graphics.g2d.c(Gdx.files.internal("tile.pack"));
        Array<com.badlogic.gdx.graphics.g2d.e> tileRegionList = packedTiles.b;
        packedTiles.b();
        tileAtlas = new com.badlogic.gdx.graphics.g2d.c();
        for (int i = 0; i < tileRegionList.size; i++) {
            tileRegionList.get(i).l = mainPageTexture;
            tileAtlas.a(tileRegionList.get(i).b, tileRegionList.get(i));
        }
        extraTiles = new com.badlogic.gdx.graphics.g2d.i[23];
        // Index 0 is skipped, so ids 61 to 82 map to entries 1 to 22 through tile - 60.
        for (int i = 1; i < 23; i++) {
            extraTiles[i] = new com.badlogic.gdx.graphics.g2d.i();
            extraTiles[i] = tileAtlas.a("tile (" + String.valueOf(i) + ")");
        }
        tileRegions = tileAtlas.a("tile").a(128, 128);
        runFrames = loadFrames("indy_run", 12);
        idleFrames = loadFrames("indy_idle", 12);
        jumpFrames = loadFrames("indy_jump", 12);
        fallFrames = loadFrames("indy_fall", 6);
        slashFrames = loadFrames("indy_slash", 12);
        rslashFrames = loadFrames("indy_rslash", 12);
        climbFrames = loadFrames("indy_climb", 12);
        celebFrames = loadFrames("indy_celeb", 12);
        fslashFrames = loadFrames("indy_fslash", 12);
        deadFrames = loadFrames("indy_dead", 15);
        // Template values use the clock's units: a meleeCooldown of 100000 is one second. A zero
        // cooldown disables that attack, so this type never shoots and the archer never strikes in
        // melee.
        Enemy skull = new Enemy();
        skull.walkFrames = loadFrames("skull_3_walk", 18);
        skull.attackFrames = loadFrames("skull_3_atack", 12);
        skull.deadFrames = loadFrames("skull_3_dead", 15);
        skull.setSize(250, 180);
        skull.runSpeed = 100;
        skull.walkSpeed = 100;
        skull.meleeRange = 120;
        skull.rangedMinDistance = 300;
        skull.sightRange = 300;
        skull.meleeCooldown = 100000;
        skull.rangedCooldown = 0;
        skull.turnDelay = 50000L;
        skull.attackSound = 11;
        skull.damage = 1000;
        skull.health = 900;
        enemyDefs[0] = skull;
        Enemy zombie = new Enemy();
        zombie.walkFrames = loadFrames("zombi_3_walk", 18);
        zombie.attackFrames = loadFrames("zombi_3_atack", 12);
        zombie.runFrames = loadFrames("zombi_3_run", 15);
        zombie.deadFrames = loadFrames("zombi_3_dead", 15);
        zombie.setSize(250, 180);
        zombie.runSpeed = 300;
        zombie.walkSpeed = 80;
        zombie.meleeRange = 80;
        zombie.rangedMinDistance = 800;
        zombie.sightRange = 800;
        zombie.meleeCooldown = 80000;
        zombie.rangedCooldown = 0;
        zombie.turnDelay = 20000L;
        zombie.attackSound = 12;
        zombie.damage = 400;
        zombie.health = 600;
        enemyDefs[1] = zombie;
        Enemy clown = new Enemy();
        clown.walkFrames = loadFrames("clown_3_walk", 18);
        clown.attackFrames = loadFrames("clown_3_atack", 12);
        clown.runFrames = loadFrames("clown_3_run", 15);
        clown.deadFrames = loadFrames("clown_3_dead", 15);
        clown.setSize(250, 180);
        clown.runSpeed = 250;
        clown.walkSpeed = 150;
        clown.meleeRange = 100;
        clown.rangedMinDistance = 400;
        clown.sightRange = 800;
        clown.meleeCooldown = 60000;
        clown.rangedCooldown = 200000;
        clown.attackSound = 2;
        clown.shotSound = 14;
        clown.damage = 500;
        clown.missileType = 1;
        clown.health = 300;
        clown.turnDelay = 50000L;
        enemyDefs[2] = clown;
        Enemy archer = new Enemy();
        archer.walkFrames = loadFrames("archer_3_walk", 18);
        archer.attackFrames = loadFrames("archer_3_atack", 15);
        archer.deadFrames = loadFrames("archer_3_dead", 15);
        archer.setSize(250, 180);
        archer.runSpeed = 200;
        archer.walkSpeed = 200;
        archer.meleeRange = 0;
        archer.rangedMinDistance = 300;
        archer.sightRange = 1200;
        archer.meleeCooldown = 0;
        archer.rangedCooldown = 100000;
        archer.shotSound = 13;
        archer.damage = 300;
        archer.missileType = 0;
        archer.health = 300;
        archer.turnDelay = 150000L;
        enemyDefs[3] = archer;
        Enemy wizard = new Enemy();
        wizard.walkFrames = loadFrames("wizard_3_walk", 18);
        wizard.attackFrames = loadFrames("wizard_3_atack", 12);
        wizard.deadFrames = loadFrames("wizard_3_dead", 15);
        wizard.setSize(250, 180);
        wizard.runSpeed = 200;
        wizard.walkSpeed = 200;
        wizard.meleeRange = 100;
        wizard.rangedMinDistance = 400;
        wizard.sightRange = 800;
        wizard.meleeCooldown = 60000;
        wizard.rangedCooldown = 200000;
        wizard.attackSound = 4;
        wizard.shotSound = 15;
        wizard.damage = 500;
        wizard.missileType = 2;
        wizard.health = 500;
        wizard.turnDelay = 150000L;
        enemyDefs[4] = wizard;
        Enemy boss = new Enemy();
        boss.walkFrames = loadFrames("boss_walk", 18);
        boss.attackFrames = loadFrames("boss_atack", 12);
        boss.deadFrames = loadFrames("boss_dead", 15);
        boss.setSize(420, 340);
        boss.runSpeed = 300;
        boss.walkSpeed = 300;
        boss.meleeRange = 200;
        boss.rangedMinDistance = 500;
        boss.sightRange = 700;
        boss.meleeCooldown = 100000;
        boss.rangedCooldown = 150000;
        boss.attackSound = 20;
        boss.shotSound = 14;
        boss.damage = 500;
        boss.missileType = 3;
        boss.health = 5000;
        boss.turnDelay = 200000L;
        enemyDefs[5] = boss;
        buttonRegions = tileAtlas.a("button").a(100, 100);
        menuRegions = tileAtlas.a("button2").a(100, 100);
        tile21Pieces = tileRegions[4][0].a(32, 32);
        tile22Pieces = tileRegions[4][1].a(32, 32);
        guiRegion = tileAtlas.a("gui");
        lifeRegion = tileAtlas.a("live");
        arrowRegion = tileAtlas.a("arrow");
        knifeRegion = tileAtlas.a("knife");
        cudgelRegion = tileAtlas.a("cudgel");
        spellRegion = tileAtlas.a("spells");
        coinFrames = tileAtlas.a("coins").a(128, 128);
        sawRegion = tileAtlas.a("saw");
        font = tileAtlas.a("font").a(64, 64);
        panelRegion = tileAtlas.a("fon");
        menuButtonRegion = tileAtlas.a("bmenu");
        smallFont = tileAtlas.a("font2").a(32, 40);
        logoRegion = tileAtlas.a("logo");
        playRegion = tileAtlas.a("bplay");
        okRegion = tileAtlas.a("bok");
        completeRegion = tileAtlas.a("complete");
        scoreRegion = tileAtlas.a("score");
        pauseRegion = tileAtlas.a("pause");
        gameOverRegion = tileAtlas.a("gameover");
        lostLifeRegion = tileAtlas.a("lostlive");
        evilRegion = tileAtlas.a("evil");
        headRegion = tileAtlas.a("head");
        bossLifeRegion = tileAtlas.a("boss_live");
        bigFont = tileAtlas.a("font3").a(64, 68);
        // Sound slots match the soundPlayed indexes used across the class.
        sounds[0] = Gdx.audio.newSound(Gdx.files.internal("audio/collect.ogg"));
        sounds[1] = Gdx.audio.newSound(Gdx.files.internal("audio/coin.ogg"));
        sounds[2] = Gdx.audio.newSound(Gdx.files.internal("audio/sabla.ogg"));
        sounds[3] = Gdx.audio.newSound(Gdx.files.internal("audio/pine.ogg"));
        sounds[4] = Gdx.audio.newSound(Gdx.files.internal("audio/swordairswing.ogg"));
        sounds[5] = Gdx.audio.newSound(Gdx.files.internal("audio/swingmetal.ogg"));
        sounds[6] = Gdx.audio.newSound(Gdx.files.internal("audio/swordwood.ogg"));
        sounds[7] = Gdx.audio.newSound(Gdx.files.internal("audio/heart.ogg"));
        sounds[8] = Gdx.audio.newSound(Gdx.files.internal("audio/openchest.ogg"));
        sounds[9] = Gdx.audio.newSound(Gdx.files.internal("audio/takekey.ogg"));
        sounds[10] = Gdx.audio.newSound(Gdx.files.internal("audio/hitenemy.ogg"));
        sounds[11] = Gdx.audio.newSound(Gdx.files.internal("audio/bigsword.ogg"));
        sounds[12] = Gdx.audio.newSound(Gdx.files.internal("audio/zombi.ogg"));
        sounds[13] = Gdx.audio.newSound(Gdx.files.internal("audio/arrows.ogg"));
        sounds[14] = Gdx.audio.newSound(Gdx.files.internal("audio/dropknife.ogg"));
        sounds[15] = Gdx.audio.newSound(Gdx.files.internal("audio/plasma.ogg"));
        sounds[16] = Gdx.audio.newSound(Gdx.files.internal("audio/spike.ogg"));
        sounds[17] = Gdx.audio.newSound(Gdx.files.internal("audio/saw.ogg"));
        sounds[18] = Gdx.audio.newSound(Gdx.files.internal("audio/complete.ogg"));
        sounds[19] = Gdx.audio.newSound(Gdx.files.internal("audio/gameover.ogg"));
        sounds[20] = Gdx.audio.newSound(Gdx.files.internal("audio/boss_kick.ogg"));
        sounds[21] = Gdx.audio.newSound(Gdx.files.internal("audio/boss_dead.ogg"));
        sounds[22] = Gdx.audio.newSound(Gdx.files.internal("audio/arrow_hit.ogg"));
        sounds[23] = Gdx.audio.newSound(Gdx.files.internal("audio/boss_hit.ogg"));
        sounds[24] = Gdx.audio.newSound(Gdx.files.internal("audio/error.ogg"));
        sounds[25] = Gdx.audio.newSound(Gdx.files.internal("audio/land.ogg"));
        sounds[26] = Gdx.audio.newSound(Gdx.files.internal("audio/push.ogg"));
        loadLevelList();
        music = Gdx.audio.newMusic(Gdx.files.internal("audio/music.mp3"));
        music.setLooping(true);
        music.setVolume(SaveData.musicVolume / 10.0F);
        screenWidth = Gdx.graphics.getWidth();
        screenHeight = Gdx.graphics.getHeight();
        leftTarget = new Target();
        rightTarget = new Target();
        jumpTarget = new Target();
        fireTarget = new Target();
        // The pause target sits 100 units from the right edge and 150 from the top.
        pauseTarget = new Target(unscaleY(screenWidth - scaleY(100.0F)), unscaleY(screenHeight - scaleY(150.0F)));
        loadLayouts();
        touchTargets.add(leftTarget);
        touchTargets.add(rightTarget);
        touchTargets.add(jumpTarget);
        touchTargets.add(fireTarget);
        touchTargets.add(pauseTarget);
        // pausedTotal is still 0 here, so this equals currentTime().
        nowTime = System.nanoTime() / 10000L - pausedTotal;
        // With twelve rows per screen height, a 1920 by 1080 screen gives tileSize 90 and 21
        // columns.
        tileSize = screenHeight / 12.0F;
        viewColumns = (int) (screenWidth / tileSize);
        viewRows = (int) (screenHeight / tileSize);
        level = new Level();
        hero = new Boss();
        animationClock = new Score();
        pushedBlock = new PushedBlock();
        energy = new Energy();
        fader = new Fader();
        coinStarButton = new AnimatedButton(140, 140);
        gemStarButton = new AnimatedButton(140, 140);
        killStarButton = new AnimatedButton(140, 140);
        counterButton = new AnimatedButton(100, 100);
        menuButtons.add(new AnimatedButton(menuRegions[2][1]));
        menuButtons.add(new AnimatedButton(menuRegions[1][0]));
        menuButtons.add(new AnimatedButton(menuRegions[2][4]));
        menuButtons.add(new AnimatedButton(menuRegions[2][3]));
        menuButtons.add(new AnimatedButton(menuRegions[2][2]));
        helpButton = new AnimatedButton(80, 112);
        helpButton.maxAngle = 20;
        helpButton.minAngle = -20;
        cameraMarginX = 900;
        cameraMarginY = 500;
        // The first render runs resetToMenu, which loads level 0 and shows the main menu.
        resetRequested = true;
        paused = false;
        levelNumber = SaveData.levelsUnlocked[slot];
        if (SaveData.musicVolume > 0) {
            music.play();
        }
    }

    /**
     * Runs one frame. It begins the batch pass, draws the background, clears the sound requests
     * and steps the fader, then handles requests in order: reset to menu, level select, level
     * load, restart and the life count. It then updates and draws play or the menu, then
     * completion, the overlays and pause handling. Last it ends the pass, plays queued sounds and
     * checks achievements.
     */
    @Override
    public final void render() {
        Gdx.gl.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        com.badlogic.gdx.graphics.g2d.b batch = this.spriteBatch;
        // The pass is begun by hand: a second begin throws, and the combined matrix is the
        // projection copied and multiplied by transform, then uploaded as u_projTrans with texture
        // unit 0.
        if (batch.f) {
            throw new IllegalStateException("SpriteBatch.end must be called before begin.");
        }
        batch.n = 0;
        Gdx.gl.glDepthMask(false);
        if (batch.l != null) {
            batch.l.bind();
        } else {
            batch.k.bind();
        }
        Matrix4 combined = batch.i;
        System.arraycopy(batch.h_2.val, 0, combined.val, 0, combined.val.length);
        Matrix4 transform = batch.g;
        Matrix4.mul(combined.val, transform.val);
        if (batch.l != null) {
            batch.l.setUniformMatrix("u_projTrans", batch.i);
            batch.l.setUniformi("u_texture", 0);
        } else {
            batch.k.setUniformMatrix("u_projTrans", batch.i);
            batch.k.setUniformi("u_texture", 0);
        }
        batch.f = true;
        // Every sprite drawn this frame is tinted by the fader's colour, so a fade darkens the
        // whole scene.
        spriteBatch.m = fader.color.toFloatBits();
        if (fader.idle) {
            if (!batch.j_2) {
                batch.a();
                batch.j_2 = true;
            }
        }
        // The far layer scrolls at a quarter of the camera speed and is drawn twice side by side
        // to wrap: cameraX 8000 on a 1920-wide screen gives 2000 % 1920 = 80.
        float scroll = cameraX / 4L % screenWidth;
        spriteBatch.a(backgroundTexture, 0.0F, screenWidth, screenHeight, backgroundTexture.getWidth(), backgroundTexture.getHeight());
        if (fader.idle) {
            if (batch.j_2) {
                batch.a();
                batch.j_2 = false;
            }
        }
        spriteBatch.a(parallaxTexture, -scroll, screenWidth, screenHeight, parallaxTexture.getWidth(), parallaxTexture.getHeight());
        spriteBatch.a(parallaxTexture, screenWidth - scroll, screenWidth, screenHeight, parallaxTexture.getWidth(), parallaxTexture.getHeight());
        // Sound requests start empty each frame, so only what this frame asks for is played.
        for (int i = 0; i < 27; i++) {
            soundPlayed[i] = false;
        }
        if (settingsOpen) {
            renderSettings();
        }
        Fader fader = this.fader;
        // A fade moves all three colour channels by step each frame: at -0.02 from 1.0, the red
        // channel drops below 0 on the 51st step, which sets fadedOut; going above 1 clamps the
        // colour and sets fadedIn.
        if (!fader.idle) {
            fader.color.r = fader.color.r + fader.step;
            fader.color.g = fader.color.g + fader.step;
            fader.color.b = fader.color.b + fader.step;
            if (fader.color.r < 0.0F) {
                fader.reset();
                fader.idle = true;
                fader.active = false;
                fader.fadedOut = true;
            }
            if (fader.color.r > 1.0F) {
                fader.color.r = 1.0F;
                fader.color.g = 1.0F;
                fader.color.b = 1.0F;
                fader.color.a = 1.0F;
                fader.idle = true;
                fader.active = false;
                fader.fadedIn = true;
            }
        }
        // These requests are handled in order within one frame, so a level select that ends its
        // fade can have its level loaded in the same frame.
        if (resetRequested) {
            resetToMenu();
        }
        if (levelSelectOpen) {
            renderLevelSelect();
        }
        // A level load clears fadedOut, takes energy from the slot, resets the per-level counters
        // and achievement flags, and shows all four counters again; restartLevel then places the
        // hero.
        if (loadLevelRequested) {
            this.fader.fadedOut = false;
            loadLevel(levelNumber);
            loadLevelRequested = false;
            restartLevel = true;
            energy.reset();
            energy.set(SaveData.energyAmount[slot]);
            enemyRemoved = false;
            pacifist = true;
            hardLanding = false;
            sawCloseCall = false;
            spikeCloseCall = false;
            fellOut = false;
            bossDefeated = false;
            hasBossSeen = true;
            coinsCollected = 0;
            gemsCollected = 0;
            enemiesKilled = 0;
            chestsOpened = 0;
            levelScore = 0;
            counterIndex = 0;
            counterTime = nowTime;
            stageStart = nowTime;
            hintTime = nowTime;
            counterButton.reset();
            for (int i = 0; i < 4; i++) {
                counterVisible[i] = true;
            }
        }
        // Restart respawns the hero at its spawn point, which may be a checkpoint, without
        // touching the grid.
        if (restartLevel) {
            hero.respawn();
            resetCamera();
            restartLevel = false;
            inGame = true;
            screenManager.hideBanner();
        }
        // frame 14 is the last frame of the death animation
        if (hero.dead && hero.frame == 14 && !showLostLife && !showGameOver) {
            // The guard flags make the life count drop once, even though the hero stays on frame
            // 14 for many frames.
            SaveData.healthCount[slot]--;
            if (SaveData.healthCount[slot] <= 0) {
                showGameOver = true;
            } else {
                showLostLife = true;
            }
            clearInput();
        }
        // The paused scene is drawn in grey under the pause menu; the colour is set back before
        // the menu draws.
        if (paused && inGame && !showGameOver) {
            spriteBatch.a(0.6F, 0.6F, 0.6F, 1.0F);
        }
        if (inGame || mainMenuOpen) {
            updateGame();
        }
        if (mainMenuOpen) {
            renderMainMenu();
        }
        // The celebration lasts 200000 units (two seconds). Back presses are dropped meanwhile.
        if (levelComplete) {
            pauseRequested = false;
            if (nowTime > stageStart + 200000L) {
                stageStart = nowTime;
                levelComplete = false;
                showResults = true;
                coinStarButton.reset();
                gemStarButton.reset();
                killStarButton.reset();
                hero.standing = true;
                hero.slashing = false;
                SaveData.upgradeA[slot] = SaveData.upgradeA[slot] + coinsCollected;
                SaveData.upgradeB[slot] = SaveData.upgradeB[slot] + gemsCollected;
                SaveData.energyAmount[slot] = energy.value;
                int stars;
                // One star each for all coins and gems, all enemies and all chests; a category
                // with nothing in it gives no star. For example, every coin and gem, 3 of 4
                // enemies and both chests give 2 stars.
                if (coinsCollected + gemsCollected == coinsTotal + gemsTotal && coinsTotal + gemsTotal > 0) {
                    stars = 1;
                } else {
                    stars = 0;
                }
                if (enemiesKilled == enemiesTotal && enemiesTotal > 0) {
                    stars++;
                }
                if (chestsOpened == chestsTotal && chestsTotal > 0) {
                    stars++;
                }
                // Stars are added both as shop currency (upgradeC) and to the slot's lifetime
                // total, and the level keeps its best count.
                SaveData.upgradeC[slot] = SaveData.upgradeC[slot] + stars;
                SaveData.totalStars[slot] = SaveData.totalStars[slot] + stars;
                if (stars > SaveData.bestTimes[slot][levelNumber - 1]) {
                    SaveData.bestTimes[slot][levelNumber - 1] = stars;
                }
                // Completing a level moves to the next and unlocks it; the stars * 1000 bonus is
                // only paid the first time a level unlocks. After the last level, play wraps to
                // level 1, since index 0 is the menu level.
                if (levelNumber < lastLevel) {
                    levelNumber++;
                    if (levelNumber > SaveData.levelsUnlocked[slot]) {
                        SaveData.levelsUnlocked[slot] = levelNumber;
                        levelScore = stars * 1000 + levelScore;
                    }
                } else {
                    levelNumber = 1;
                }
                SaveData.score[slot] = SaveData.score[slot] + levelScore;
                gameServices.submitScore(SaveData.score[slot]);
                clearInput();
            }
        }
        if (showShop) {
            renderShop();
        }
        if (showResults) {
            renderResults();
        }
        if (showGameOver) {
            renderGameOver();
        }
        if (showLostLife) {
            renderLostLife();
        }
        if (paused && inGame && !showGameOver) {
            spriteBatch.a(1.0F, 1.0F, 1.0F, 1.0F);
            renderPauseMenu();
        }
        // Back or the pause target pauses play. Pressed again while paused, it saves energy and
        // returns to the main menu.
        if ((pauseRequested || pauseTarget.pressed) && inGame && !showGameOver && !showShop && !showResults) {
            pauseRequested = false;
            togglePause();
            pauseTarget.pressed = false;
            if (inGame && paused) {
                screenManager.showBanner();
            }
            if (!paused) {
                SaveData.energyAmount[slot] = energy.value;
                inGame = false;
                resetRequested = true;
                this.fader.reset();
                this.fader.start(0.02F);
            }
        }
        // The pass is ended by hand: ending without a begin throws, and queued vertices are
        // flushed with a() when any remain.
        if (!batch.f) {
            throw new IllegalStateException("SpriteBatch.begin must be called before end.");
        }
        if (batch.b > 0) {
            batch.a();
        }
        batch.c = null;
        batch.f = false;
        GL20 gl = Gdx.gl;
        gl.glDepthMask(true);
        if (!batch.j_2) {
            gl.glDisable(GL20.GL_BLEND);
        }
        // Queued sounds play in settings, during play and on the unpaused main menu.
        if (settingsOpen || inGame || mainMenuOpen && !paused) {
            playSounds();
        }
        // Achievements are checked every unpaused frame of play; the per-level flags set earlier
        // unlock theirs, and the lifetime statistics unlock theirs past fixed thresholds.
        if (inGame && !mainMenuOpen && !paused) {
            if (enemyRemoved) {
                gameServices.unlockAchievement(1);
            }
            if (levelComplete && pacifist) {
                gameServices.unlockAchievement(2);
            }
            if (hardLanding) {
                gameServices.unlockAchievement(3);
            }
            if (sawCloseCall) {
                gameServices.unlockAchievement(4);
            }
            if (spikeCloseCall) {
                gameServices.unlockAchievement(5);
            }
            if (bossDefeated) {
                gameServices.unlockAchievement(20);
            }
            if (SaveData.statShots2[slot] > 100) {
                gameServices.unlockAchievement(6);
            }
            if (SaveData.statCoinsA[slot] > 1000) {
                gameServices.unlockAchievement(7);
            }
            if (SaveData.statCoinsB[slot] > 1000) {
                gameServices.unlockAchievement(8);
            }
            if (SaveData.statKillsA[slot] > 100) {
                gameServices.unlockAchievement(9);
            }
            if (SaveData.statKillsB[slot] > 100) {
                gameServices.unlockAchievement(10);
            }
            if (SaveData.statKillsC[slot] > 100) {
                gameServices.unlockAchievement(11);
            }
            if (SaveData.statKillsD[slot] > 100) {
                gameServices.unlockAchievement(12);
            }
            if (SaveData.statKillsE[slot] > 100) {
                gameServices.unlockAchievement(13);
            }
            if (levelComplete && hasBossSeen) {
                gameServices.unlockAchievement(14);
            }
            if (fellOut) {
                gameServices.unlockAchievement(15);
            }
            if (SaveData.statKills[slot] > 1000) {
                gameServices.unlockAchievement(16);
            }
            if (SaveData.statJumps[slot] > 1000) {
                gameServices.unlockAchievement(17);
            }
            if (SaveData.totalStars[slot] > 100) {
                gameServices.unlockAchievement(18);
            }
            if (SaveData.statShots[slot] > 100) {
                gameServices.unlockAchievement(19);
            }
        }
    }

    /**
     * Going to the background pauses an active level and saves progress under SaveData.lastName.
     */
    @Override
    public final void pause() {
        super.pause();
        if (inGame && !paused) {
            togglePause();
        }
        SaveData.save(SaveData.lastName);
    }

    /**
     * On return, the game unpauses only when a results, shop, lost-life or game-over overlay is
     * showing; a paused level stays on the pause menu.
     */
    @Override
    public final void resume() {
        super.resume();
        if ((showGameOver || showLostLife || showResults || showShop) && paused) {
            togglePause();
        }
    }

    /**
     * Frees the batch, both atlases, the textures held in fields, every sound and the music.
     */
    @Override
    public final void dispose() {
        spriteBatch.b();
        characterAtlas.b();
        tileAtlas.b();
        backgroundTexture.dispose();
        parallaxTexture.dispose();
        mainPageTexture.dispose();
        extraPageTexture.dispose();
        for (int i = 0; i < 27; i++) {
            sounds[i].dispose();
        }
        music.dispose();
        super.dispose();
    }
}
