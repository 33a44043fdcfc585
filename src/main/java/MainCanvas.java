import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

public final class MainCanvas extends Canvas implements Runnable {
    /**
     * Set true whenever map 13 or 35 is loaded, since those loads always reload NPC.ani. The next
     * load of any other map reloads NPC.ani once more and clears the flag. A new game clears it
     * without reloading anything.
     */
    public static boolean needNpcReload = false;

    public static short encounterId = -1;

    /**
     * Kept so exitGame can call notifyDestroyed; the constructor sets it once.
     */
    public static MIDlet midlet = null;

    /**
     * Set in the constructor before any other setup. Static code such as changeState, findEntity
     * and the script condition checks reaches instance fields (blackScreen, eventFlags, npcList,
     * sideObjects, triggerTable) through it, so every static access goes to the most recently
     * constructed canvas.
     */
    public static MainCanvas instance = null;

    /**
     * Milliseconds spent on the last iteration's input and paint. run sleeps for whatever is left
     * of an 80 ms budget, so a 30 ms frame sleeps 50 ms and a frame of 80 ms or more does not
     * sleep at all.
     */
    private long frameTimeMillis = 0L;

    /**
     * run keeps looping only while this field refers to the thread executing it. startGame sets it
     * once; stopGame clears it, which ends the loop after the iteration in progress.
     */
    public Thread gameThread = null;

    /**
     * Read from the canvas after the constructor switches on full-screen mode, and used by every
     * layout calculation.
     */
    public static short screenWidth = 0;

    public static short screenHeight = 0;

    public static Font font = null;

    /**
     * Layout width of one character in pixels, fixed at 13 by the constructor rather than
     * measured. Centring code uses length * charWidth, so a 4-character string on a 240-pixel
     * screen starts at (240 - 52) / 2 = 94.
     */
    public static byte charWidth = 0;

    /**
     * Row spacing for DrawUtil text, also fixed at 13 by the constructor.
     */
    public static byte lineHeight = 0;

    /**
     * Measured width of one CJK character in the system font. The ending text is wrapped to, and
     * uncovered in, blocks 10 of these characters wide.
     */
    public static byte cjkCharWidth = 0;

    /**
     * System font height, used as the row spacing of the ending text page and of the scrolling
     * credits.
     */
    public static byte fontHeight = 0;

    /**
     * Set to 1 when the map loader creates the first hero and lowered by removePartyMember. It is
     * never recomputed from partyList.
     */
    public static byte activePartyCount = 0;

    /**
     * The in-play role menu. Key bit 18 opens it with setMode(10); while MenuScreen.isOpen is set,
     * run calls its updateState and drawGameScene paints it instead of the map.
     */
    private MenuScreen mainMenu = null;

    /**
     * Cleared when a settings screen is closed with volume 0. Set again when settings are closed
     * at any other volume, or when a volume change finds no volume control.
     */
    public static boolean musicOn = true;

    /**
     * Shows the dialog that follows a save on state 31. While it is open, run ignores the cursor
     * and back keys, and only a confirm press closes it.
     */
    private boolean saveDialogOpen = false;

    /**
     * Top-level screen number read by both paint and run, and written only by changeState. Values
     * handled here: 3 logo pictures, 6 title menu, 7 map play and battle, 9 map loading, 10
     * settings, 11 help, 12 about, 14 ending text, 15 start-up loading, 23 load-record list, 24
     * credits, 26 to 28 MenuScreen and puzzle screens, 29 typed monologue, 30 opening cutscene, 31
     * save list, and 50 to 53 SplashScreen pages.
     */
    private static byte screenState = 0;

    /**
     * The state that was active before the last changeState. The settings screen (state 10)
     * returns to it, so entering another state before leaving settings changes where settings
     * returns to.
     */
    private static byte prevScreenState = 0;

    // Bits 0-9: digit keys, 10-14: left/up/right/down/fire, 15: '*', 16: '#', 17/18: soft keys, 20: clear
    private static int pressedKeys = 0;

    /**
     * Copy of pressedKeys taken at every key press and not cleared on release. A key tapped and
     * released between two frames is therefore still seen once by checkIntKey or consumeKey.
     */
    private static int latchedKeys = 0;

    /**
     * Map loaded by state 9. It is also passed straight to MidiPlayer.selectTrack, so map ids
     * double as music track numbers. Screens that are not maps use negative track numbers such as
     * -10, -50 and -100.
     */
    public static short currentMapId = 0;

    /**
     * Every map actor plus the hero, in draw order. buildSortedEntities rebuilds it after each
     * load, and it is re-sorted every play frame.
     */
    public Actor[] sortedEntities = null;

    /**
     * Objects read from things_<map>.dat. The script idle condition matches them by phase and
     * instanceId.
     */
    public Pawn[] sideObjects = null;

    /**
     * Per-map units read from enemy_<map>.dat. The one whose onUpdate sets battleState to 1 is
     * recorded in encounterMonsterIndex, and it is deactivated when battleState reaches 6.
     */
    private Hero[] spriteList = null;

    /**
     * Units read from NPC_<map>.dat, looked up by findEntity through their phase and instanceId.
     */
    public Enemy[] npcList = null;

    /**
     * Members taking part in battle, in battle-slot order. Its length (1 to 4) selects the
     * battleLayouts row. It is null before a game starts and after a return to the title.
     */
    public static Hero[] partyList = null;

    /**
     * Four hero slots. Slot 0 is the walking hero whose position drives the camera, the script
     * trigger areas and the map exits. A new game sets the array to null so that map loading step
     * 70 builds a fresh one.
     */
    public static Hero[] heroList = new Hero[4];

    private short sideObjectCount = 0;

    private short spriteCount = 0;

    /**
     * Enemy type list from the current enemy file; each stored value has first been cast to byte.
     */
    public static short[] enemyTypes;

    public short npcCount = 0;

    /**
     * Scripts of the current map, read from juqing_<map>.dat. Each is a SequenceCursor over a
     * table of short rows: the trigger scan in run reads the first rows, and drawGameScene calls
     * process() on the script chosen by scriptIndex.
     */
    private SequenceCursor[] scriptList = null;

    /**
     * Ten story counters, created at start-up loading step 5. Entry 0 picks the enemy level in
     * battle setup, and when it equals 95 outside events it starts the fade to the ending page. A
     * new game, a return to the title and the end of the credits each zero all ten.
     */
    public short[] eventFlags = null;

    /**
     * Index into scriptList of the script being run while eventRunning is true.
     */
    public short scriptIndex = 0;

    /**
     * Read from the end of the script file. Normally only scripts 0 to scriptCount - 1 are scanned
     * for triggers; while reverseScripts is set, scripts scriptCount up to the last one are
     * scanned instead.
     */
    private short scriptCount = 0;

    /**
     * True while a script runs. Actor updates and the trigger and exit scans stop, the menu button
     * is hidden, and drawGameScene steps the script every frame.
     */
    public boolean eventRunning = false;

    /**
     * Switches the trigger scan to the upper range of scripts and blocks the exit scan. run clears
     * it after each map-play update, so it lasts for a single scan.
     */
    public boolean reverseScripts = false;

    /**
     * Height of the black bars across the top and bottom of the map, in units of 3 px, so 10 gives
     * 30-pixel bars. At the next map load a value of -1 becomes 10 and any other value becomes 0.
     */
    public byte letterboxSize = 0;

    /**
     * Paints the whole map area black after the map and bars are drawn. Set when a new game
     * starts; cleared by changeState(6) and by the return to the title.
     */
    public boolean blackScreen = false;

    /**
     * EventScript effects, stepped back to front every event frame. Finished effects are removed,
     * and the whole list is emptied when a script ends and on each map load.
     */
    public Vector effectList = null;

    public TransitionHelper dialogBox = null;

    /**
     * Map exit rows as read by run. Columns 0-5 are three entry tiles as x, y pairs, 6 the target
     * map, 7-8 the target tile, 9 the facing direction, and 10 a countdown that must reach 0
     * before the row can fire. Set to null before each map's exits are loaded.
     */
    public short[][] triggerTable = null;

    /**
     * Graphics object passed to the latest paint call.
     */
    public Graphics graphics = null;

    /**
     * Battle phase while on state 7: 0 map play, 1 transition animation over the map, 2 setup, 3
     * start, 4 intro animation, 5 running (Battle.update is called from run), 6 and 7 lead to 99
     * cleanup, 8 waits. Phases 1, 6, 7 and 8 are not set in this class.
     */
    public static short battleState = 0;

    /**
     * Pause menu overlay. While it is true, run sends keys to the four pause items, paint draws
     * the box over the current screen, effects and scripts are paused, and the ending-text and
     * credits timers stop.
     */
    public static boolean menuOpen = false;

    /**
     * Dialog that, on confirm, refills every party member's hp and mp and then opens the save list
     * (state 31).
     */
    public static boolean restoreConfirmOpen = false;

    private static boolean idleFlag = false;

    /**
     * Fifteen 64-bit words of packed flags, read and written by getFlag and setFlag as 1-bit or
     * 2-bit fields. A new game clears all of them.
     */
    public long[] flagBits = { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L };

    /**
     * Map view opened by key bit 16 during play. The direction keys scroll the MapRenderer camera
     * 13 px per frame instead of moving the hero, and key bit 18 or 16 closes the view.
     */
    private boolean mapViewOpen = false;

    /**
     * Player for the battle transition animation, created at start-up loading step 96. It is set
     * to null when the intro part finishes (battleState 4) and again during cleanup (battleState
     * 99).
     */
    public static CartoonPlayer battlePlayer = null;

    /**
     * Animation data loaded one file per frame by drawLoadingScreen, like most of the CartoonData
     * fields below.
     */
    public static CartoonData zhandouQiepingAni = null;

    public static Image mapSnapshotImage = null;

    public static CartoonData qteAni = null;

    public static CartoonData qte2Ani = null;

    public static CartoonData woundedAni = null;

    public static CartoonData fadongAni = null;

    public static CartoonData fireAni = null;

    public static CartoonData iceAni = null;

    public static CartoonData thunderAni = null;

    public static CartoonData voidAni = null;

    public static CartoonData boostAni = null;

    public static CartoonData weakenAni = null;

    public static CartoonData healAni = null;

    public static CartoonData updataAni = null;

    public static CartoonData feixingjianAni = null;

    public static CartoonData flyingBallAni = null;

    public static CartoonData huofutaiAni = null;

    public static CartoonData leifutaiAni = null;

    public static CartoonData bingfutaiAni = null;

    public static Image selectUiImage = null;

    public static Image titleImage = null;

    /**
     * Frame counter, advanced at the start of every run iteration and wrapped to 0 at 10000. Its
     * remainders time the blinking text, the arrow bobbing, the every-other-frame counters and the
     * garbage collection every 100th frame.
     */
    public static int animFrame = 0;

    public static int frameCounter = 0;

    /**
     * When false, drawGameScene skips the map and its name label. captureScreen clears it, and
     * both loaders set it again at step 0.
     */
    private static boolean mapVisible = true;

    private String endingText;

    /**
     * While true, the menu button in the bottom bar is not drawn.
     */
    public static boolean textScreenOpen = false;

    /**
     * Index in spriteList of the unit that started the current battle, or -1. Battle setup applies
     * story-based enemy levels only when this is not -1.
     */
    public static int encounterMonsterIndex = -1;

    /**
     * Seven title menu labels selected by menuSubIndex. Left and right skip index 1 when
     * DrawUtil.hasSaveData() is false.
     */
    private String[] menuItemTexts;

    /**
     * Cursor over the five save slots on states 23 and 31, wrapping from 0 to 4 and back.
     */
    public static int menuCursor = 0;

    /**
     * Five slots with two name strings each. A slot whose first string equals the literal tested
     * on state 23 cannot be loaded.
     */
    public static String[][] saveSlotNames = new String[5][2];

    public static short[][] saveSlotData = new short[5][8];

    /**
     * Shared selection index: the title menu item (0-6) on state 6 and the pause menu item (0-3)
     * while menuOpen. Each opener therefore resets it.
     */
    static byte menuSubIndex = 0;

    /**
     * Progress of whichever loader is running, from 0 to 100, also drawn as the bar percentage.
     * Some values are skipped (16 goes to 20, for example), so the bar advances unevenly. It
     * returns to 0 when a loader finishes.
     */
    private static short loadStep = 0;

    /**
     * Chooses the map loader branch: 0 enters currentMapId with the current heroes, 1 restores a
     * save first. A completed restore puts it back to 0.
     */
    public byte loadMode;

    /**
     * Loading tips. changeState(9) picks one at random and wraps it into loadingTexts.
     */
    private static String[] tipTexts = {
            "\u4e16\u4e0a\u5b58\u5728<\u706b>\u3001<\u51b0>\u3001<\u96f7>\u4e09\u79cd\u5c5e\u6027\uff0c\u8fd9\u4e09\u79cd\u5c5e\u6027\u76f8\u4e92\u514b\u5236\u3002\u76f8\u514b\u65f6\u6548\u679c\u63d0\u5347\uff0c\u88ab\u514b\u65f6\u6548\u679c\u524a\u5f31\u3002\u65e0\u5c5e\u6027\u5219\u4e0d\u53d7\u5c5e\u6027\u5f71\u54cd\u3002",
            "\u5728\u72b6\u6001\u83dc\u5355\u4e2d\u53ef\u4ee5\u4f7f\u7528\u6cd5\u9b42\u56de\u590d\u5168\u90e8\u961f\u53cb\u7684\u7cbe\u3002",
            "\u6cd5\u9b42\u80fd\u901a\u8fc7\u6253\u5230\u654c\u4eba\u83b7\u5f97\uff0c\u4e5f\u80fd\u4ece\u6cd5\u5668\u3001\u7d20\u6750\u4e2d\u62bd\u51fa\u3002",
            "\u6cd5\u5b9d\u53ef\u4ee5\u901a\u8fc7\u6ce8\u5165\u6cd5\u9b42\u6765\u6210\u957f\u5347\u7ea7\uff0c\u5347\u7ea7\u540e\u4f1a\u589e\u52a0\u65b0\u7684\u4ed9\u672f\u3002",
            "\u6cd5\u5668\u6218\u6597\u4e2d\u4f1a\u6d88\u8017\u5176\u8010\u4e45\u8010\u4e45\u6d88\u8017\u5b8c\u540e\u6cd5\u5668\u4f9d\u7136\u5b58\u5728\uff0c\u53ef\u4ee5\u4f5c\u4e3a\u5408\u6210\u7d20\u6750\u4f7f\u7528\u3002",
            "\u6bd2\uff1a\u6bcf\u56de\u5408\u51cf\u4e00\u5b9a\u8840\u91cf\u3002",
            "\u5c01\uff1a\u4e09\u56de\u5408\u4e0d\u80fd\u4f7f\u7528\u6280\u80fd\u4e0e\u4ed9\u672f\u3002 ",
            "\u5b9a\uff1a\u4e09\u56de\u5408\u4e0d\u80fd\u4f7f\u7528\u653b\u51fb\u4e0e\u5fc5\u6740\u3002",
            "\u7720\uff1a\u4e09\u56de\u5408\u4e0d\u80fd\u884c\u52a8\uff0c\u53d7\u653b\u51fb\u89e3\u9664\u3002",
            "\u6655\uff1a\u4e0d\u80fd\u884c\u52a8\uff0c\u65e0\u6cd5\u53bb\u9664\u548c\u514d\u75ab\u3002",
            "\u6b66\u589e\uff1a\u4e94\u56de\u5408\u5185\uff0c\u589e\u52a0\u6b66\u529b\u6570\u503c\u3002",
            "\u9632\u589e\uff1a\u4e94\u56de\u5408\u5185\uff0c\u589e\u52a0\u9632\u5fa1\u6570\u503c\u3002",
            "\u901f\u589e\uff1a\u4e94\u56de\u5408\u5185\uff0c\u589e\u52a0\u901f\u5ea6\u6570\u503c\u3002",
            "\u8fd0\u589e\uff1a\u4e94\u56de\u5408\u5185\uff0c\u589e\u52a0\u8fd0\u6c14\u6570\u503c\u3002",
            "\u6b66\u51cf\uff1a\u4e94\u56de\u5408\u5185\uff0c\u964d\u4f4e\u6b66\u529b\u6570\u503c\u3002",
            "\u9632\u51cf\uff1a\u4e94\u56de\u5408\u5185\uff0c\u964d\u4f4e\u9632\u5fa1\u6570\u503c\u3002",
            "\u901f\u51cf\uff1a\u4e94\u56de\u5408\u5185\uff0c\u964d\u4f4e\u901f\u5ea6\u6570\u503c\u3002",
            "\u8fd0\u51cf\uff1a\u4e94\u56de\u5408\u5185\uff0c\u964d\u4f4e\u8fd0\u6c14\u6570\u503c\u3002",
            "\u5f53\u5c4f\u5e55\u4e2d\u51fa\u73b0\u6309\u952e\u7684\u63d0\u793a\u65f6\uff0c\u53ca\u65f6\u6309\u4e0b\u6309\u952e\uff0c\u5c06\u4f1a\u53d1\u52a8\u4e8c\u6b21\u653b\u51fb\u3001\u53cd\u51fb\u548c\u4e00\u5b9a\u7684\u51e0\u7387\u51fa\u73b0\u5fc5\u6740\u3002" };

    private static String[] loadingTexts = null;

    private static Image loadLogoImage = null;

    private static Image loadBarImage = null;

    /**
     * Camera focus in map pixels. It is normally copied from hero 0 every play frame and passed to
     * MapRenderer.centerCamera; moveCameraTowards moves it on its own.
     */
    public int viewX;

    public int viewY;

    public static CartoonData guaiwuAni;

    /**
     * One row of ARGB pixels for the fade overlay, allocated screenWidth long on first use and
     * dropped when the fade ends.
     */
    int[] overlayPixels;

    /**
     * Frames left before the title menu reacts. While it is nonzero, run counts it down and clears
     * keys, so the first 6 frames (about 480 ms) ignore input; paint also uses it to offset the
     * two side images.
     */
    private int menuDelay;

    public boolean canvasVisible;

    private String[] aboutLines;

    /**
     * Scroll position shared by the help and about screens. It is reset when the tab changes or
     * the screen is left.
     */
    private int scrollOffset;

    /**
     * Lines shown at once on the about screen. The 17 current lines fit, so no arrows appear.
     */
    private int aboutVisibleLines;

    private String[] optionTexts;

    /**
     * Step 0-14 of the ending fade, advanced every other frame by drawFadeTransition.
     */
    private int fadeStep;

    /**
     * ARGB overlay colour for the current fade step. Each step raises the alpha byte over black by
     * 0x11, from 0x11000000 at step 0 to 0xEE000000 at step 13.
     */
    private int fadeColor;

    private String[] currentTextLines;

    private String[] creditTexts;

    private int textLine;

    private int textCharPos;

    /**
     * Y position of the first credit line. It starts at 300 and moves up each frame until the last
     * line passes y 20, then resets to 300.
     */
    private int creditsY;

    private Image settingsImageA;

    private Image settingsImageB;

    private Image settingsImageC;

    private Image settingsImageD;

    private Image settingsImageE;

    private Image logoImage;

    /**
     * Logo step on state 3: 0 before the first picture, 1 while logo_0 is shown.
     */
    private int logoStep;

    /**
     * One-element holder for the time the current logo picture appeared. Its initial 0 makes the
     * first check expire at once.
     */
    private long[] logoTimer;

    /**
     * Monologue lines typed out on state 29. Each confirm press advances through them via
     * drawTypewriter.
     */
    private String[] dialogTexts;

    /**
     * Index of the last character of the line being typed, that is length - 1.
     */
    private int typeLastIndex;

    /**
     * Per-character animation state of the typed line: 0 just revealed, 1 and 2 lifted, 3 settled.
     */
    private byte[] charStates;

    /**
     * Index of the last revealed character. drawTypewriter raises it by one per frame up to
     * typeLastIndex, and 0 marks the start of a new line.
     */
    private int typeCharIndex;

    /**
     * Which dialogTexts line state 29 is typing.
     */
    private int typeLineIndex;

    private boolean textSkipped;

    /**
     * Dialog that, on confirm, resets the battle, the story flags and the heroes and goes to the
     * title menu.
     */
    boolean returnToTitleConfirmOpen;

    /**
     * Settings overlay opened from the pause menu. In the overlay run changes only
     * MidiPlayer.volume, while the settings state 10 also applies the volume to the volume
     * control.
     */
    private static boolean settingsOpen = false;

    /**
     * Help overlay opened from the pause menu. It takes input, and is painted, ahead of every
     * other overlay.
     */
    private static boolean helpOpen = false;

    private String[] pauseMenuTexts;

    /**
     * Help lines shown at once; longer help pages scroll.
     */
    private int visibleItemCount;

    private String[] helpTitles;

    /**
     * Selected help tab 0-2, mapping to helpTexts, ruleTexts and controlTexts.
     */
    private int helpIndex;

    /**
     * Heading drawn by the settings, help, about and load-list screens, set by whichever code
     * opens them.
     */
    private String screenTitle;

    private String[] helpTexts;

    private String[] ruleTexts;

    private String[] controlTexts;

    /**
     * The help page currently shown, swapped whenever the tab changes.
     */
    private String[] activeHelpTexts;

    /**
     * Battle positions as x, y pairs. Rows 0-3 place a party of 1 to 4 members, rows 4-7 place 1
     * to 4 enemies. A party of two stands at (196, 144) and (196, 185), facing enemies placed on
     * the left around x 34-54.
     */
    private short[][] battleLayouts;

    /**
     * 40x40 ARGB pixels (1600 = 40*40), filled by initShadeImage.
     */
    private static int[] shadeBuffer = new int[1600];

    public static CartoonData baiziLongAni = null;

    public static CartoonData salaAni = null;

    public static CartoonData baiziYingAni = null;

    public static CartoonData chuyiAni = null;

    public static CartoonData npcAni = null;

    public static CartoonData xianbeibingAni = null;

    public static CartoonData guoshiAni = null;

    public static CartoonData qipaoAni = null;

    public static CartoonData xiaoshiAni = null;

    public static CartoonData boluoAni = null;

    public static CartoonData chipingAni = null;

    public static CartoonData chipingjiaAni = null;

    public static CartoonData chipingyiAni = null;

    public static CartoonData xielingjiAni = null;

    public static CartoonData metalAni = null;

    public static CartoonData mxianbeibingAni = null;

    public static CartoonData liandaojiangshiAni = null;

    public static CartoonData rusemaoqiuAni = null;

    public static CartoonData wangyanyueAni = null;

    public static CartoonData tansemaoqiuAni = null;

    public static CartoonData huayaoAni = null;

    public static CartoonData meiyanyueAni = null;

    public static CartoonData huoyunhuAni = null;

    public static CartoonData biyunlangAni = null;

    public static CartoonData wandaokulouAni = null;

    public static CartoonData liangyanyueAni = null;

    public static CartoonData zhusemaoqiuAni = null;

    /**
     * Screen pixels copied by captureScreen: screenWidth * screenHeight ARGB ints.
     */
    public int[] captureBuffer;

    /**
     * Peak horizontal shift in pixels used by drawWave. Reset to 60 at start-up loading step 1.
     */
    public static int waveAmplitude = 60;

    private static int sceneTimer = 0;

    private static Image menuBgImage = null;

    private static Image menuFrameImage = null;

    /**
     * Stage of the opening cutscene on state 30. paint draws each stage and advances the text and
     * slide stages; run advances the stages that wait on animations, keys or typing.
     */
    private static short cutsceneState = 0;

    /**
     * Per-stage tick counter, reset to 0 whenever a stage hands over.
     */
    private static short cutsceneTimer = 0;

    /**
     * X position of the sliding portrait. It starts at -40, and a slide to the left starts from
     * screenWidth + 20.
     */
    private static int cutsceneX = 0;

    /**
     * Four cutscene heroes created by loadCutsceneAssets with sprite types 0 to 3 and released
     * when the cutscene ends.
     */
    private static Hero cgActorA = null;

    private static Hero cgActorB = null;

    private static Hero cgActorC = null;

    private static Hero cgActorD = null;

    private static CartoonData cgAni = null;

    /**
     * Effect animation of the current cutscene stage. Several stages build a new player only when
     * this is null, so setting it to null is how one stage lets the next start fresh.
     */
    private static CartoonPlayer fadeSprite = null;

    /**
     * Last colour returned by colorForIndex.
     */
    private int textFadeColor;

    /**
     * Fade-out counter for the two opening text cards, passed to colorForIndex in descending mode.
     */
    private int fadeOutStep;

    /**
     * Four lines typed one after another in cutscene stages 22 to 25; earlier lines stay on screen
     * in full.
     */
    private String[] cutsceneLines;

    /**
     * Builds the canvas and loads everything needed before the first frame. Full-screen mode is
     * switched on before the size is read, instance is set before any helper runs, and the font is
     * chosen before cjkCharWidth and fontHeight are measured. The five save slot headers are read
     * before the menus are built. The constructor ends in state 51 but does not start the loop;
     * startGame does that.
     */
    public MainCanvas(MIDlet dlet) {
        endingText = "\u606d\u559c\u901a\u5173\uff0c\u656c\u8bf7\u671f\u5f85\u4e0b\u90e8\u3002";
        menuItemTexts = new String[] { "\u65b0\u7684\u5192\u9669", "\u8bfb\u53d6\u8bb0\u5f55", "\u66f4\u591a\u6e38\u620f",
                "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "\u5173\u4e8e", "\u9000\u51fa\u6e38\u620f" };
        loadMode = 0;
        viewX = 0;
        viewY = 0;
        overlayPixels = null;
        menuDelay = 6;
        canvasVisible = true;
        aboutLines = new String[] { "\u6606\u4ed1\u5947\u4fa0\u4f20\u5916\u4f20-\u5bbf\u547d\u7bc7", "1.0.0",
                "\u661f\u6cb3\u5de5\u4f5c\u5ba4\u7248\u6743\u6240\u6709\uff0c",
                "\u4e2d\u56fd\u5730\u533a\u72ec\u5bb6\u53d1\u884c\u3002",
                "\u661f\u6cb3\u5de5\u4f5c\u5ba4\u662f\u661f\u6cb3\u7f51\u65d7",
                "\u4e0b\u77e5\u540d\u624b\u673a\u6e38\u620f\u54c1\u724c\u3002", "", "\u661f\u6cb3\u7f51",
                "(Nasdaq: XHW)", "\u662f\u4e2d\u56fd\u624b\u673a\u5a31\u4e50\u5148\u950b",
                "\u95e8\u6237\u548c\u4e2d\u56fd\u9886\u5148\u76842.5",
                "G\u65e0\u7ebf\u589e\u503c\u670d\u52a1\u63d0\u4f9b\u5546", "www.xinghe.example",
                "\u5ba2\u670d\u7535\u8bdd\uff1a", "010-00000000", "service@xinghe.example", "" };
        scrollOffset = 0;
        aboutVisibleLines = 18;
        optionTexts = new String[] { "\u7cfb\u7edf\u754c\u9762", "\u65b9\u5411\u952e\u4e0a/\u6570\u5b57\u952e2 \uff1a",
                "\u5411\u4e0a\u9009\u62e9", "\u65b9\u5411\u952e\u4e0b/\u6570\u5b57\u952e8 \uff1a",
                "\u5411\u4e0b\u9009\u62e9", "\u65b9\u5411\u952e\u5de6/\u6570\u5b57\u952e4 \uff1a",
                "\u5411\u5de6\u9009\u62e9", "\u65b9\u5411\u952e\u53f3/\u6570\u5b57\u952e6 \uff1a",
                "\u5411\u53f3\u9009\u62e9", "\u5de6\u8f6f\u952e/\u4e94\u5411\u64cd\u7eb5\u6746\u952e\u7684",
                "\u786e\u8ba4\u952e/\u6570\u5b57\u952e5\uff1a\u786e\u5b9a", "\u53f3\u8f6f\u952e\uff1a\u8fd4\u56de", "",
                "\u6e38\u620f\u754c\u9762", "\u65b9\u5411\u952e\u4e0a/\u6570\u5b57\u952e2 \uff1a",
                "\u5411\u4e0a\u79fb\u52a8", "\u65b9\u5411\u952e\u4e0b/\u6570\u5b57\u952e8 \uff1a",
                "\u5411\u4e0b\u79fb\u52a8", "\u65b9\u5411\u952e\u5de6/\u6570\u5b57\u952e4 \uff1a",
                "\u5411\u5de6\u79fb\u52a8", "\u65b9\u5411\u952e\u53f3/\u6570\u5b57\u952e6 \uff1a",
                "\u5411\u53f3\u79fb\u52a8", "\u4e94\u5411\u64cd\u7eb5\u6746\u952e\u7684\u786e\u8ba4\u952e",
                "/\u6570\u5b57\u952e5 \uff1a", "\u89e6\u53d1\u673a\u5173\u6216\u5f00\u542f\u5bf9\u8bdd",
                "#\u952e\uff1a\u5f00\u542f/\u5173\u95ed\u5730\u56fe",
                "\u5de6\u8f6f\u952e\uff1a\u8c03\u51fa\u4e2d\u65ad\u83dc\u5355",
                "\u53f3\u8f6f\u952e\uff1a\u8c03\u51fa\u89d2\u8272\u83dc\u5355", "" };
        fadeStep = 0;
        fadeColor = 0;
        currentTextLines = null;
        creditTexts = new String[] { "\u6e38\u620f\u8bbe\u8ba1", "Ash", "Birch", "",
                "\u7a0b\u5e8f\u8bbe\u8ba1", "Cedar", "Dale", "", "\u7f8e\u672f\u8bbe\u8ba1",
                "Elm", "Fern", "G.H.K", "M.N.", "", "\u6e38\u620f\u6d4b\u8bd5", "38",
                "Heath", "", "\u5de5\u5177", "Ivy", "", "\u76d1\u5236", "555",
                "", "\u5f00\u53d1\u5de5\u4f5c\u5ba4\u603b\u7ecf\u7406", "Juniper", "", "\u5236\u4f5c\u4eba",
                "Ivy" };
        textLine = 0;
        textCharPos = 0;
        creditsY = 300;
        logoImage = null;
        logoStep = 0;
        logoTimer = new long[1];
        dialogTexts = new String[] { "\u5495\u5495\u2026\u2026", "\u597d\u997f\u554a",
                "\u79bb\u5f00\u5bb6\u5df2\u7ecf\u4e0d\u77e5\u9053\u662f\u51e0\u5929\u4e86",
                "\u5988\u5988\u548c\u963f\u9ec4\u5728\u54ea\u91cc\u554a", "\u53bb\u627e\u70b9\u5403\u7684\u5427",
                "\u4e5f\u8bb8\u4ed6\u4eec\u5c31\u5728\u9644\u8fd1\u2026\u2026" };
        typeLastIndex = 0;
        typeCharIndex = 0;
        typeLineIndex = 0;
        textSkipped = false;
        returnToTitleConfirmOpen = false;
        pauseMenuTexts = new String[] { "\u7ee7\u7eed\u6e38\u620f", "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9",
                "\u56de\u4e3b\u83dc\u5355" };
        visibleItemCount = 15;
        helpTitles = new String[] { "\u7b80\u4ecb", "\u89c4\u5219", "\u8bf4\u660e" };
        helpIndex = 0;
        helpTexts = new String[] { "\u672c\u4f5c\u53d1\u751f\u5728\u4e0a\u4ee3\u5267\u60c5\u7ed3\u675f\u540e\u7684",
                "150\u5e74\u540e\uff0c\u6b64\u65f6\u4e2d\u539f\u5728\u80e1\u4eba\u7684\u7edf",
                "\u6cbb\u4e0b\u6c49\u4eba\u6c11\u4e0d\u804a\u751f\u3002\u5f88\u591a\u6c49\u4eba",
                "\u4e3a\u5174\u590d\u6c49\u5ba4\uff0c\u6765\u5230\u4e86\u4ed9\u5c71\u5b66\u4e60",
                "\u4ed9\u672f\u3002\u4ece\u5c0f\u540e\u80cc\u523a\u6709\u5174\u6c49\u85cf\u5b9d",
                "\u56fe\u7684\u767e\u7d2b\u82f1\u4e0e\u54e5\u54e5\u767e\u7d2b\u9686\u5728\u4ed9",
                "\u5c71\u76f8\u9047\uff0c\u4ee5\u53ca\u5927\u98df\u56fd\u738b\u5b50\u54c8\u683c",
                "\u3001\u4ed9\u5c71\u5f1f\u5b50\u695a\u6674\u7b49\u4eba\uff0c\u901a\u8fc7\u8ffd",
                "\u5bfb\u5b9d\u85cf\u4e8b\u4ef6\u9010\u6b65\u5c55\u73b0\u51fa\u51e0\u4e2a\u4eba",
                "\u7684\u6069\u7231\u60c5\u4ec7\uff0c\u51e0\u4e2a\u4eba\u4e4b\u95f4\u7684\u590d",
                "\u6742\u8eab\u4e16\u3002" };
        ruleTexts = new String[] { "\u63a7\u5236\u4e3b\u89d2\u5e26\u9886\u961f\u53cb\u4e3a\u5174\u590d\u6c49\u5ba4",
                "\uff0c\u5bfb\u627e\u524d\u671d\u7684\u5b9d\u85cf\u8fdb\u884c\u5192\u9669\u65c5",
                "\u7a0b\uff0c\u95ef\u8361\u5996\u754c\u3002" };
        controlTexts = new String[] { "\u7cfb\u7edf\u754c\u9762", "\u65b9\u5411\u952e\u4e0a/\u6570\u5b57\u952e2 \uff1a",
                "\u5411\u4e0a\u9009\u62e9", "\u65b9\u5411\u952e\u4e0b/\u6570\u5b57\u952e8 \uff1a",
                "\u5411\u4e0b\u9009\u62e9", "\u65b9\u5411\u952e\u5de6/\u6570\u5b57\u952e4 \uff1a",
                "\u5411\u5de6\u9009\u62e9", "\u65b9\u5411\u952e\u53f3/\u6570\u5b57\u952e6 \uff1a",
                "\u5411\u53f3\u9009\u62e9", "\u5de6\u8f6f\u952e/\u4e94\u5411\u64cd\u7eb5\u6746\u952e\u7684",
                "\u786e\u8ba4\u952e/\u6570\u5b57\u952e5\uff1a\u786e\u5b9a", "\u53f3\u8f6f\u952e\uff1a\u8fd4\u56de", "",
                "\u6e38\u620f\u754c\u9762", "\u65b9\u5411\u952e\u4e0a/\u6570\u5b57\u952e2 \uff1a",
                "\u5411\u4e0a\u79fb\u52a8", "\u65b9\u5411\u952e\u4e0b/\u6570\u5b57\u952e8 \uff1a",
                "\u5411\u4e0b\u79fb\u52a8", "\u65b9\u5411\u952e\u5de6/\u6570\u5b57\u952e4 \uff1a",
                "\u5411\u5de6\u79fb\u52a8", "\u65b9\u5411\u952e\u53f3/\u6570\u5b57\u952e6 \uff1a",
                "\u5411\u53f3\u79fb\u52a8", "\u4e94\u5411\u64cd\u7eb5\u6746\u952e\u7684\u786e\u8ba4\u952e",
                "/\u6570\u5b57\u952e5 \uff1a", "\u89e6\u53d1\u673a\u5173\u6216\u5f00\u542f\u5bf9\u8bdd",
                "#\u952e\uff1a\u5f00\u542f/\u5173\u95ed\u5730\u56fe",
                "\u5de6\u8f6f\u952e\uff1a\u8c03\u51fa\u4e2d\u65ad\u83dc\u5355",
                "\u53f3\u8f6f\u952e\uff1a\u8c03\u51fa\u89d2\u8272\u83dc\u5355", "" };
        activeHelpTexts = helpTexts;
        battleLayouts = new short[][] { { 196, 164 }, { 196, 144, 196, 185 }, { 186, 114, 206, 164, 186, 214 }, { 186, 103, 206, 144, 206, 185, 186, 226 }, { 44, 164 }, { 44, 144, 44, 185 }, { 54, 114, 34, 164, 54, 214 }, { 54, 103, 34, 144, 34, 185, 54, 226 } };
        captureBuffer = null;
        textFadeColor = 0;
        fadeOutStep = 0;
        cutsceneLines = new String[] { "\u664b\u60e0\u5e1d\u672b\u5e74", "\u5404\u5317\u65b9\u80e1\u4eba\u9010\u9e7f\u4e2d\u539f",
                "\u5728\u80e1\u4eba\u7684\u7edf\u6cbb\u4e0b\u6c49\u4eba\u6c11\u4e0d\u804a\u751f",
                "\u53f2\u79f0\u201c\u4e94\u80e1\u4e71\u534e\u201d\u65f6\u671f" };
        setFullScreenMode(true);
        instance = this;
        midlet = dlet;
        screenWidth = (short) getWidth();
        screenHeight = (short) getHeight();
        initFont(1);
        charWidth = 13;
        lineHeight = 13;
        cjkCharWidth = (byte) font.charWidth('国');
        fontHeight = (byte) font.getHeight();
        menuSubIndex = 0;
        // A missing or unreadable font file is only printed, and construction continues.
        try {
            FontLoader.loadFont("/ui/Font12.dat");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Read the header of each of the five save slots
        menuCursor = 0;
        DrawUtil.readSlot();
        // menuCursor is left at 4 after these reads; the title menu's load item sets it back to 0
        // before the list is shown.
        menuCursor = 1;
        DrawUtil.readSlot();
        menuCursor = 2;
        DrawUtil.readSlot();
        menuCursor = 3;
        DrawUtil.readSlot();
        menuCursor = 4;
        DrawUtil.readSlot();
        // MenuScreen images, battle data, game tables and the sound table load here, before the
        // first paint that needs them.
        mainMenu = new MenuScreen();
        MenuScreen.loadImages();
        Battle.init();
        GameData.loadAll();
        MidiPlayer.loadTable("/roledata/sound.dat");
        loadLogoImage = DrawUtil.loadImage("/ui/load.gxz");
        loadBarImage = DrawUtil.loadImage("/ui/loadTiao.gxz");
        titleImage = DrawUtil.loadImage("/2.png");
        initShadeImage();
        // The first screen shown is the SplashScreen logo page; later states are reached through
        // changeState calls made elsewhere.
        changeState((byte) 51);
    }

    /**
     * Draws one frame and, for several screens, also reads their keys. The screen is cleared to
     * black, the screenState case draws and may change state, and then at most one overlay is
     * drawn, in the order help, return-to-title confirm, settings, pause menu, restore confirm.
     * run calls this through repaint and serviceRepaints, right after that iteration's input
     * handling.
     */
    protected final void paint(Graphics bg) {
        this.graphics = bg;
        bg.setFont(font);
        clearScreen(bg);
        switch (screenState) {
            // Settings as a full screen. Left (bit 10 or digit 4) and right (bit 12 or digit 6)
            // move the volume within 0 to 5, applied as level volume * 20, so volume 3 gives 60.
            // When no volume control exists yet, music is switched on with track -10 before the
            // level is set.
            case 10:
                drawSettings(bg);
                if (MainCanvas.consumeKey(10) || MainCanvas.consumeKey(4)) {
                    MidiPlayer.volume--;
                    if (MidiPlayer.volume < 0)
                        MidiPlayer.volume = 0;
                    if (MidiPlayer.volumeControl == null) {
                        musicOn = true;
                        MidiPlayer.selectTrack((short) -10);
                    }
                    MidiPlayer.volumeControl.setLevel(MidiPlayer.volume * 20);
                }
                if (MainCanvas.consumeKey(12) || MainCanvas.consumeKey(6)) {
                    MidiPlayer.volume++;
                    if (MidiPlayer.volume > 5)
                        MidiPlayer.volume = 5;
                    if (MidiPlayer.volumeControl == null) {
                        musicOn = true;
                        MidiPlayer.selectTrack((short) -10);
                    }
                    MidiPlayer.volumeControl.setLevel(MidiPlayer.volume * 20);
                }
                // Key bit 18 returns to the state that opened settings; leaving at volume 0 turns
                // music off.
                if (MainCanvas.consumeKey(18)) {
                    musicOn = true;
                    if (MidiPlayer.volume == 0)
                        musicOn = false;
                    changeState(prevScreenState);
                }
                break;
            case 12:
                drawAbout(bg);
                updateAboutInput();
                break;
            case 11:
                drawHelp(bg);
                updateHelpInput();
                break;
            case 9:
                drawMapLoadingScreen(bg);
                break;
            // Logo pictures on a white background. The timer starts at 0, so the first frame
            // already counts as expired: logo_0 is loaded, shown and timed. After a further 1000
            // ms, or any key, the picture is dropped and state 4 follows.
            case 3:
                bg.setColor(16777215);
                bg.fillRect(0, 0, screenWidth, screenHeight);
                if (logoImage != null)
                    bg.drawImage(logoImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                int waitTime = (logoStep == 0) ? 1000 : ((logoStep == 1) ? 1000 : 3000);
                boolean timeUp = false;
                if (logoTimer[0] + waitTime <= System.currentTimeMillis()) {
                    timeUp = true;
                    logoTimer[0] = 0L;
                }
                if (timeUp || MainCanvas.anyKeyPressed()) {
                    if (logoStep < 1) {
                        logoTimer[0] = System.currentTimeMillis();
                        logoImage = DrawUtil.loadImage("/logo_" + logoStep + ".png");
                        logoStep++;
                    } else {
                        logoImage = null;
                        logoStep = 0;
                        changeState((byte) 4);
                    }
                }
                break;
            case 26:
                MenuScreen.drawDestinationMenu(bg, 0, 0, screenWidth, screenHeight);
                if (MenuScreen.lockedNoticeOpen)
                    MenuScreen.drawMessageDialog(bg, screenWidth - 160 >> 1, 100, 160, 60, (byte) 1);
                break;
            // Title menu. Once sceneTimer is 15, a bar is drawn 40 px above the bottom with two
            // side images that move apart as menuDelay counts down. Each image sits (26 / 6) * (9
            // - menuDelay) = 4 * (9 - menuDelay) px from the centre plus a 0-2 px jitter: 12 px
            // while the delay is 6 and 36 px at 0.
            case 6:
                bg.drawImage(menuBgImage, 0, 0, 0);
                if (sceneTimer == 15) {
                    int barY = screenHeight - 40;
                    bg.setClip(0, 0, screenWidth, screenHeight);
                    bg.drawImage(MenuScreen.cloudImage, 0, barY, 0);
                    // Item 2 gets a text colour of its own; all other items share one colour.
                    if (menuSubIndex == 2) {
                        DrawUtil.setTextColor(16711680);
                    } else {
                        DrawUtil.setTextColor(16772982);
                    }
                    bg.drawImage(MenuScreen.meteorLeftImage, (screenWidth >> 1) - (charWidth << 1) / 6 * (6 - menuDelay + 3) - animFrame % 3,
                            barY + (MenuScreen.cloudImage.getHeight() >> 1), Graphics.RIGHT | Graphics.VCENTER);
                    DrawUtil.drawRegion(bg, MenuScreen.meteorLeftImage, 0, 0, MenuScreen.meteorLeftImage.getWidth(), MenuScreen.meteorLeftImage.getHeight(),
                            (screenWidth >> 1) + (charWidth << 1) / 6 * (6 - menuDelay + 3) + animFrame % 3,
                            barY + (MenuScreen.cloudImage.getHeight() - lineHeight >> 1), Sprite.TRANS_MIRROR);
                    // The label appears only once the delay reaches 0, drawn twice 1 px apart
                    // horizontally for a heavier stroke.
                    if (menuDelay == 0) {
                        DrawUtil.drawText(bg, menuItemTexts[menuSubIndex], screenWidth >> 1, barY + (MenuScreen.cloudImage.getHeight() >> 1), Graphics.HCENTER | Graphics.VCENTER);
                        DrawUtil.drawText(bg, menuItemTexts[menuSubIndex], (screenWidth >> 1) + 1, barY + (MenuScreen.cloudImage.getHeight() >> 1), Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
                break;
            // Map play. In battleState 1 music stops and the transition animation plays over the
            // map; when it finishes, the player switches to animation 1 and battle setup (phase 2)
            // runs in drawBattle on the next frame.
            case 7:
                switch (battleState) {
                    case 0:
                        drawGameScene(bg);
                        break;
                    case 1:
                        MidiPlayer.stopAll();
                        drawGameScene(bg);
                        battlePlayer.drawOrigin(bg, 0, 0, false);
                        if (battlePlayer.finished) {
                            battlePlayer.setAnimation(1);
                            battleState = 2;
                        }
                        break;
                    default:
                        drawBattle(bg);
                        break;
                }
                break;
            // State 5 only hands over to the opening cutscene.
            case 5:
                changeState((byte) 30);
                break;
            case 15:
                drawLoadingScreen(bg);
                break;
            // Load-record list. Up (bit 11 or digit 2) and down (bit 13 or digit 8) wrap over the
            // five slots. Confirm starts a restore through state 9, and key bit 18 goes back to
            // the title with the cursor reset.
            case 23:
                drawSaveMenu(bg);
                if (MainCanvas.consumeKey(11) || MainCanvas.consumeKey(2)) {
                    menuCursor--;
                    if (menuCursor < 0)
                        menuCursor = saveSlotNames.length - 1;
                }
                if (MainCanvas.consumeKey(13) || MainCanvas.consumeKey(8)) {
                    menuCursor++;
                    if (menuCursor >= saveSlotNames.length)
                        menuCursor = 0;
                }
                if (MainCanvas.confirmPressed() || MainCanvas.consumeKey(17)) {
                    // A slot whose first name string equals this literal cannot be loaded. The
                    // break leaves the whole state switch, so the back key is not checked on that
                    // frame.
                    if (saveSlotNames[menuCursor][0].equals("空"))
                        break;
                    // loadMode 1 makes the loading screen (state 9) take the restore-save path.
                    instance.loadMode = 1;
                    changeState((byte) 9);
                }
                if (MainCanvas.consumeKey(18)) {
                    menuCursor = 0;
                    changeState((byte) 6);
                }
                break;
            // Credits. Music track -50 is requested on every frame while the list scrolls.
            case 24:
                MidiPlayer.selectTrack((short) -50);
                drawScrollText(bg, creditTexts, 0, 20, screenWidth, screenHeight - 40, (byte) 6);
                break;
            case 27:
                MenuScreen.drawTaskScreen(bg, 0, 0, screenWidth, screenHeight);
                if (MenuScreen.challengeOpen) {
                    MenuScreen.drawMessageDialog(bg, screenWidth - 160 >> 1, screenHeight >> 1, 160, 60, (byte) 0);
                }
                if (MenuScreen.confirmMode) {
                    MenuScreen.drawConfirmDialog(bg, screenWidth - 160 >> 1, screenHeight >> 1, 160, 80, (byte) 2);
                }
                break;
            case 29:
                bg.setClip(0, 0, screenWidth, screenHeight);
                // Centres the typed line by its character count: on a 240 px screen a 6-character
                // line starts at (240 - 78) / 2 = 81, one line height above the vertical middle.
                drawTypewriter(dialogTexts[typeLineIndex], bg, (screenWidth - dialogTexts[typeLineIndex].length() * charWidth) / 2, (screenHeight - lineHeight) / 2 - lineHeight, 16767884);
                break;
            // Save list. Five record cards are drawn 50 px apart from y 50, and the card under the
            // cursor is drawn again in its selected form with the hand image to its left. Input
            // for this state is handled in run.
            case 31:
                bg.setColor(347253);
                bg.fillRect(0, 0, screenWidth, screenHeight);
                MenuScreen.drawFramedPanel(bg, 5, 40, screenWidth - 10, screenHeight - 40, 5292491);
                MenuScreen.drawFrame2(bg, 0, 0, screenWidth, screenHeight);
                MenuScreen.drawDivider(bg, 0, 35, screenWidth);
                MenuScreen.drawFrame(bg, screenWidth - 120 >> 1, 4, 120, 30);
                DrawUtil.setTextColor(16777215);
                DrawUtil.drawText(bg, "保存记录", screenWidth >> 1, 4 + (30 - lineHeight >> 1), Graphics.HCENTER | Graphics.TOP);
                for (int i = 0; i < 5; i++) {
                    MenuScreen.drawRecordCard(bg, 10, 50 + i * 50, screenWidth - 20, 50, i, false);
                    if (menuCursor == i) {
                        MenuScreen.drawRecordCard(bg, 10, 50 + i * 50, screenWidth - 20, 50, i, true);
                        DrawUtil.drawRegion(bg, MenuScreen.handImage, 0, 0, MenuScreen.handImage.getWidth(), MenuScreen.handImage.getHeight(), 20 - MenuScreen.handImage.getWidth(), 50 + i * 50 + 20, Sprite.TRANS_MIRROR_ROT180);
                    }
                }
                bg.drawImage(MenuScreen.confirmButtonImage, 0, screenHeight - MenuScreen.cloudImage.getHeight(), 0);
                bg.drawImage(MenuScreen.backButtonImage, screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
                if (saveDialogOpen)
                    MenuScreen.drawSaveDialog(bg, screenWidth >> 1, screenHeight >> 1, charWidth * 7, lineHeight * 5);
                break;
            case 28:
                // The puzzle board is centred horizontally as if it were twice its board image's
                // width, 40 px from the top.
                PuzzleBoard.getInstance().render(bg, screenWidth - (PuzzleBoard.boardImage.getWidth() << 1) >> 1, 40);
                break;
            // Opening cutscene, drawn per stage. Stages 0 and 100 are text cards; 1 to 21
            // alternate actors, effect animations, sliding portraits and letterbox fades; 22 to 25
            // type the four cutsceneLines; 26 fades them out. Stages 6, 9, 14, 16 and 19 have no
            // case here, because run builds their effect player and moves on within one frame.
            case 30:
                switch (cutsceneState) {
                    // Text card. The timer rises every other frame. At timer 0-9 the text fades in
                    // through colorForIndex; from 26 fadeOutStep counts up to fade it out; at 36
                    // (72 frames, about 5.8 s) the next card starts. Between timer 10 and 25 this
                    // code sets no colour.
                    case 0:
                        if (animFrame % 2 == 0)
                            cutsceneTimer++;
                        if (cutsceneTimer > 25 && animFrame % 2 == 0)
                            fadeOutStep++;
                        if (cutsceneTimer < 10)
                            DrawUtil.setTextColor(colorForIndex(cutsceneTimer, true));
                        if (cutsceneTimer > 25)
                            DrawUtil.setTextColor(colorForIndex(fadeOutStep, false));
                        if (cutsceneTimer > 35) {
                            cutsceneTimer = 0;
                            fadeOutStep = 0;
                            cutsceneState = (short) 100;
                        }
                        DrawUtil.drawText(bg, "当母亲告诉我", screenWidth >> 1, 80, Graphics.HCENTER | Graphics.TOP);
                        DrawUtil.drawText(bg, "藏宝图的意义时", screenWidth >> 1, 98, Graphics.HCENTER | Graphics.TOP);
                        DrawUtil.drawText(bg, "便注定了此生坚苦的奋战", screenWidth >> 1, 116, Graphics.HCENTER | Graphics.TOP);
                        DrawUtil.drawText(bg, "……", screenWidth >> 1, 134, Graphics.HCENTER | Graphics.TOP);
                        break;
                    // Second text card with the same timing; it leads to stage 1.
                    case 100:
                        if (animFrame % 2 == 0)
                            cutsceneTimer++;
                        if (cutsceneTimer > 25 && animFrame % 2 == 0)
                            fadeOutStep++;
                        if (cutsceneTimer < 10)
                            DrawUtil.setTextColor(colorForIndex(cutsceneTimer, true));
                        if (cutsceneTimer > 25)
                            DrawUtil.setTextColor(colorForIndex(fadeOutStep, false));
                        if (cutsceneTimer > 35) {
                            cutsceneTimer = 0;
                            fadeOutStep = 0;
                            cutsceneState = (short) 1;
                        }
                        DrawUtil.drawText(bg, "一年前……", screenWidth >> 1, 100, Graphics.HCENTER | Graphics.TOP);
                        break;
                    // Stage 1 only draws actor A. run waits until the actor reports isWaiting,
                    // then builds the cg effect player and moves to stage 2.
                    case 1:
                        cgActorA.drawSprite(bg, screenWidth >> 1, screenHeight >> 1, false);
                        break;
                    case 2:
                        drawSlideIn(bg, MenuScreen.headLongImage, (short) 3);
                        break;
                    case 3:
                        drawActorFade(bg, cgActorA, (short) 4, (short) 13, 70);
                        break;
                    // Stages 4 and 5 show actor A on the right together with the current effect;
                    // run swaps the effect and finally clears it.
                    case 4:
                    case 5:
                        cgActorA.drawSprite(bg, screenWidth - 50, screenHeight >> 1, true);
                        fadeSprite.drawWithFlip(bg, menuOpen, false);
                        break;
                    // Actor C plays against the void effect, which is drawn only after the first
                    // 10 ticks of this stage.
                    case 15:
                        cutsceneTimer++;
                        cgActorC.drawSprite(bg, screenWidth - 50, screenHeight >> 1, true);
                        if (cutsceneTimer > 10)
                            fadeSprite.drawWithFlip(bg, menuOpen, false);
                        break;
                    case 7:
                        drawSlideLeft(bg, MenuScreen.headYingImage, (short) 8);
                        break;
                    case 8:
                        drawActorFade(bg, cgActorB, (short) 9, (short) 13, 190);
                        break;
                    case 10:
                        cutsceneTimer++;
                        cgActorB.drawSprite(bg, 50, screenHeight - 100, false);
                        if (cutsceneTimer > 10)
                            fadeSprite.drawWithFlip(bg, menuOpen, true);
                        break;
                    case 11:
                        cutsceneTimer = 0;
                        cgActorC.drawSprite(bg, screenWidth >> 1, screenHeight >> 1, true);
                        break;
                    case 12:
                        drawSlideIn(bg, MenuScreen.headHaImage, (short) 13);
                        break;
                    case 13:
                        drawActorFade(bg, cgActorC, (short) 14, (short) 13, 70);
                        break;
                    case 17:
                        drawSlideLeft(bg, MenuScreen.headNongImage, (short) 18);
                        break;
                    case 18:
                        drawActorFade(bg, cgActorD, (short) 19, (short) 13, 190);
                        break;
                    case 20:
                        cutsceneTimer++;
                        cgActorD.drawSprite(bg, 50, screenHeight - 100, false);
                        if (cutsceneTimer > 5)
                            fadeSprite.drawWithFlip(bg, menuOpen, true);
                        break;
                    // Final image. On the first tick the whole screen is filled white over it.
                    // From tick 11 the timer is held at 11 and a prompt blinks, hidden on every
                    // third frame. run accepts a key only after tick 10 and clears keys before
                    // then.
                    case 21:
                        cutsceneTimer++;
                        if (cutsceneTimer >= 1)
                            bg.drawImage(menuFrameImage, screenWidth >> 1, 40, Graphics.HCENTER | Graphics.TOP);
                        if (cutsceneTimer == 1) {
                            bg.setColor(-1);
                            bg.fillRect(0, 0, screenWidth, screenHeight);
                        }
                        if (cutsceneTimer > 10) {
                            cutsceneTimer = 11;
                            if (animFrame % 3 != 0) {
                                DrawUtil.setTextColor(16773515);
                                DrawUtil.drawText(bg, "请按任意键", screenWidth >> 1, screenHeight - 30, Graphics.HCENTER | Graphics.TOP);
                            }
                        }
                        break;
                    // First typed line. The typing states survive between frames because
                    // initTypewriter rebuilds them only when typeCharIndex is 0. Once the line is
                    // complete, the post-increment test passes when the old timer value is 16,
                    // i.e. 17 frames later; the stage then moves to 23 with typing restarted.
                    case 22:
                        DrawUtil.setTextColor(-1);
                        initTypewriter(cutsceneLines[0]);
                        drawTypewriterLine(bg, 0, 100);
                        if (typeCharIndex == typeLastIndex &&
                                cutsceneTimer++ > 15) {
                            cutsceneState = (short) 23;
                            typeCharIndex = 0;
                            cutsceneTimer = 0;
                        }
                        break;
                    // Stages 23 to 25 redraw the finished lines in full at y 100, 120 and 138 and
                    // type the next line; run applies the same 17-frame wait to leave each of
                    // them.
                    case 23:
                        DrawUtil.setTextColor(-1);
                        DrawUtil.drawText(bg, "晋惠帝末年", (screenWidth - cutsceneLines[0].length() * charWidth) / 2, 100, 0);
                        initTypewriter(cutsceneLines[1]);
                        drawTypewriterLine(bg, 1, 120);
                        break;
                    case 24:
                        DrawUtil.setTextColor(-1);
                        DrawUtil.drawText(bg, "晋惠帝末年", (screenWidth - cutsceneLines[0].length() * charWidth) / 2, 100, 0);
                        DrawUtil.drawText(bg, "各北方胡人逐鹿中原", (screenWidth - cutsceneLines[1].length() * charWidth) / 2, 120, 0);
                        initTypewriter(cutsceneLines[2]);
                        drawTypewriterLine(bg, 2, 138);
                        break;
                    case 25:
                        DrawUtil.setTextColor(-1);
                        DrawUtil.drawText(bg, "晋惠帝末年", (screenWidth - cutsceneLines[0].length() * charWidth) / 2, 100, 0);
                        DrawUtil.drawText(bg, "各北方胡人逐鹿中原", (screenWidth - cutsceneLines[1].length() * charWidth) / 2, 120, 0);
                        DrawUtil.drawText(bg, "在胡人的统治下汉人民不聊生", (screenWidth - cutsceneLines[2].length() * charWidth) / 2, 138, 0);
                        initTypewriter(cutsceneLines[3]);
                        drawTypewriterLine(bg, 3, 156);
                        break;
                    // Fades all four lines out over 10 descending colour steps, one every other
                    // frame, then moves to stage 27, which run handles.
                    case 26:
                        if (cutsceneTimer < 10)
                            DrawUtil.setTextColor(colorForIndex(cutsceneTimer, false));
                        DrawUtil.drawText(bg, "晋惠帝末年", (screenWidth - cutsceneLines[0].length() * charWidth) / 2, 100, 0);
                        DrawUtil.drawText(bg, "各北方胡人逐鹿中原", (screenWidth - cutsceneLines[1].length() * charWidth) / 2, 120, 0);
                        DrawUtil.drawText(bg, "在胡人的统治下汉人民不聊生", (screenWidth - cutsceneLines[2].length() * charWidth) / 2, 138, 0);
                        DrawUtil.drawText(bg, "史称“五胡乱华”时期", (screenWidth - cutsceneLines[3].length() * charWidth) / 2, 156, 0);
                        if (animFrame % 2 == 0)
                            cutsceneTimer++;
                        if (cutsceneTimer > 10) {
                            cutsceneTimer = 0;
                            cutsceneState = (short) 27;
                        }
                        break;
                }
                break;
            // Ending page. The text is wrapped to the width of 10 CJK characters on every frame
            // and uncovered by drawTextPage.
            case 14:
                currentTextLines = TransitionHelper.wrapText(endingText, cjkCharWidth * 10, 0);
                drawTextPage(bg, currentTextLines, 60, 10, (byte) 24);
                break;
            case 50:
                SplashScreen.getInstance().paintSplash(bg);
                break;
            case 51:
                SplashScreen.getInstance().paintLogo(bg);
                break;
            case 52:
                MidiPlayer.stopAll();
                SplashScreen.getInstance();
                SplashScreen.paintExitConfirm(bg);
                break;
            case 53:
                SplashScreen.getInstance().paintExit(bg);
                break;
        }
        // Overlays, at most one per frame, in this priority order: the first flag that is true
        // hides the rest.
        if (helpOpen) {
            drawHelp(bg);
        } else if (returnToTitleConfirmOpen) {
            MenuScreen.drawFrameWithBackground(bg, screenWidth - charWidth * 10 >> 1, 100, charWidth * 10, lineHeight * 3);
            DrawUtil.setTextColor(16777215);
            DrawUtil.drawText(bg, "确定返回主菜单", screenWidth >> 1, 100 + lineHeight, Graphics.HCENTER | Graphics.TOP);
            bg.drawImage(MenuScreen.confirmButtonImage, screenWidth - charWidth * 10 >> 1, 100 + lineHeight * 3, Graphics.LEFT | Graphics.BOTTOM);
            bg.drawImage(MenuScreen.backButtonImage, (screenWidth - charWidth * 10 >> 1) + charWidth * 10, 100 + lineHeight * 3, Graphics.RIGHT | Graphics.BOTTOM);
        } else if (settingsOpen) {
            drawSettings(bg);
        } else if (menuOpen) {
            // Pause box 7 characters wide and 6 rows plus 20 px tall (91 x 98 with 13 px metrics),
            // centred on the screen. Items start (h - 5 rows) / 2 = 16 px below its top, one row
            // apart.
            int w = charWidth * 7;
            int h = lineHeight * 6 + 20;
            int x = (screenWidth - w) / 2;
            int y = (screenHeight - h) / 2;
            MenuScreen.drawFrameWithBackground(bg, x, y, w, h);
            DrawUtil.setTextColor(10916732);
            DrawUtil.drawText(bg, this.pauseMenuTexts[0], screenWidth >> 1, y + (h - 5 * lineHeight) / 2, Graphics.HCENTER | Graphics.TOP);
            DrawUtil.drawText(bg, this.pauseMenuTexts[1], screenWidth >> 1, y + (h - 5 * lineHeight) / 2 + lineHeight, Graphics.HCENTER | Graphics.TOP);
            DrawUtil.drawText(bg, this.pauseMenuTexts[2], screenWidth >> 1, y + (h - 5 * lineHeight) / 2 + (lineHeight << 1), Graphics.HCENTER | Graphics.TOP);
            DrawUtil.drawText(bg, this.pauseMenuTexts[3], screenWidth >> 1, y + (h - 5 * lineHeight) / 2 + lineHeight * 3, Graphics.HCENTER | Graphics.TOP);
            DrawUtil.setTextColor(13359316);
            // The selected item is drawn again over its own row in the highlight colour.
            DrawUtil.drawText(bg, this.pauseMenuTexts[menuSubIndex], screenWidth >> 1, y + (h - 5 * lineHeight) / 2 + lineHeight * menuSubIndex, Graphics.HCENTER | Graphics.TOP);
            bg.drawImage(MenuScreen.confirmButtonImage, x + 10, y + h - MenuScreen.confirmButtonImage.getHeight() - 5, 0);
            bg.drawImage(MenuScreen.backButtonImage, x + w - 10, y + h - MenuScreen.backButtonImage.getHeight() - 5, Graphics.RIGHT | Graphics.TOP);
        } else if (restoreConfirmOpen) {
            // Restore dialog, 13 characters wide and 6 rows tall (169 x 78 with 13 px metrics),
            // centred on the screen.
            int w = charWidth * 13;
            int h = lineHeight * 6;
            int x = (screenWidth >> 1) - (w >> 1);
            int y = (screenHeight >> 1) - (h >> 1);
            MenuScreen.drawFrameLarge(bg, x, y, w, h);
            DrawUtil.setTextColor(-1);
            DrawUtil.drawText(bg, "恢复全体精，并保存记录？", screenWidth >> 1, y + 20, Graphics.HCENTER | Graphics.TOP);
            DrawUtil.drawText(bg, "是    否", screenWidth >> 1, y + 50, Graphics.HCENTER | Graphics.TOP);
            bg.drawImage(MenuScreen.confirmButtonImage, x + 8, y + h - MenuScreen.confirmButtonImage.getHeight() - 3, 0);
            bg.drawImage(MenuScreen.backButtonImage, x + w - 23, y + h - MenuScreen.confirmButtonImage.getHeight() - 3, 0);
        } else {
            // With no overlay, the clip is reset to the full screen, and every 100th frame
            // requests garbage collection.
            bg.setClip(0, 0, screenWidth, screenHeight);
            if (animFrame % 100 == 0)
                System.gc();
        }
    }

    /**
     * Start-up loader for state 15. Each call draws the label and bar, performs one step of the
     * switch below and moves loadStep on. An exception is printed and leaves loadStep unchanged,
     * so the same step runs again on the next frame. At 100 the loader clears keys and opens the
     * title menu.
     */
    private void drawLoadingScreen(Graphics graphics) {
        try {
            clearScreen(graphics);
            DrawUtil.setTextColor(358557);
            DrawUtil.drawText(graphics, "加载中......", screenWidth - loadBarImage.getWidth() >> 1, screenHeight - 40 - 2, Graphics.LEFT | Graphics.BOTTOM);
            drawLoadBar(graphics, screenWidth - loadBarImage.getWidth() >> 1, screenHeight - 40, loadStep);
            // Loads one resource per frame so the progress bar can advance
            switch (loadStep) {
                case 0:
                    loadStep = 1;
                    break;
                // Prepares the title screen: resets its delay, wave amplitude and timer, and loads
                // its two images if they are not loaded yet.
                case 1:
                    loadStep = 2;
                    menuDelay = 6;
                    waveAmplitude = 60;
                    sceneTimer = 0;
                    if (menuBgImage == null) {
                        menuBgImage = DrawUtil.loadImage("/menu/fm01.gxz");
                    }
                    if (menuFrameImage == null) {
                        menuFrameImage = DrawUtil.loadImage("/menu/fm08.gxz");
                    }
                    break;
                case 2:
                    flyingBallAni = CartoonData.loadAnimation("/ani/feixingqiu.ani");
                    loadStep = 3;
                    break;
                case 3:
                    woundedAni = CartoonData.loadAnimation("/ani/effect_wounded.ani");
                    MidiPlayer.getInstance().loadAll();
                    loadStep = 4;
                    break;
                case 4:
                    huoyunhuAni = CartoonData.loadAnimation("/ani/huoyunhu.ani");
                    loadStep = 5;
                    break;
                // Creates eventFlags, the effect list and the dialog box. The title menu's
                // new-game branch and the return to the title both loop over eventFlags, so this
                // step has to finish before state 6 is entered.
                case 5:
                    eventFlags = new short[10];
                    effectList = new Vector();
                    dialogBox = new TransitionHelper();
                    loadStep = 6;
                    break;
                case 6:
                    meiyanyueAni = CartoonData.loadAnimation("/ani/meiyanyue.ani");
                    loadStep = 7;
                    break;
                case 7:
                    wangyanyueAni = CartoonData.loadAnimation("/ani/wangyanyue.ani");
                    loadStep = 8;
                    break;
                case 8:
                    loadStep = 9;
                    break;
                case 9:
                    mxianbeibingAni = CartoonData.loadAnimation("/ani/mxianbeibing.ani");
                    loadStep = 10;
                    break;
                case 10:
                    npcAni = CartoonData.loadAnimation("/ani/NPC.ani");
                    loadStep = 11;
                    break;
                case 11:
                    healAni = CartoonData.loadAnimation("/ani/zhiliao.ani");
                    loadStep = 12;
                    break;
                case 12:
                    weakenAni = CartoonData.loadAnimation("/ani/jianyi.ani");
                    loadStep = 13;
                    break;
                case 13:
                    boostAni = CartoonData.loadAnimation("/ani/zengyi.ani");
                    loadStep = 14;
                    break;
                case 14:
                    voidAni = CartoonData.loadAnimation("/ani/kong.ani");
                    loadStep = 15;
                    break;
                case 15:
                    thunderAni = CartoonData.loadAnimation("/ani/lei.ani");
                    loadStep = 16;
                    break;
                case 16:
                    metalAni = CartoonData.loadAnimation("/ani/jinchan.ani");
                    loadStep = 20;
                    break;
                case 20:
                    iceAni = CartoonData.loadAnimation("/ani/bing.ani");
                    loadStep = 21;
                    break;
                case 21:
                    fireAni = CartoonData.loadAnimation("/ani/huo.ani");
                    loadStep = 22;
                    break;
                case 22:
                    fadongAni = CartoonData.loadAnimation("/ani/effect_fadong.ani");
                    loadStep = 28;
                    break;
                case 28:
                    xielingjiAni = CartoonData.loadAnimation("/ani/xielingji.ani");
                    loadStep = 30;
                    break;
                case 30:
                    chipingyiAni = CartoonData.loadAnimation("/ani/chipingyi.ani");
                    loadStep = 32;
                    break;
                case 32:
                    chipingjiaAni = CartoonData.loadAnimation("/ani/chipingjia.ani");
                    loadStep = 36;
                    break;
                case 36:
                    chipingAni = CartoonData.loadAnimation("/ani/chiping.ani");
                    loadStep = 38;
                    break;
                // Animations that come with a .cs file get their tables attached right after
                // loading; the assignment inside the call stores the data first.
                case 38:
                    CartoonData.loadSwapTables(baiziLongAni = CartoonData.loadAnimation("/ani/baizilong.ani"), "/ani/baizilong.cs");
                    loadStep = 40;
                    break;
                case 40:
                    boluoAni = CartoonData.loadAnimation("/ani/boluodawang.ani");
                    loadStep = 42;
                    break;
                case 42:
                    CartoonData.loadSwapTables(baiziYingAni = CartoonData.loadAnimation("/ani/baiziying.ani"), "/ani/baiziying.cs");
                    loadStep = 44;
                    break;
                case 44:
                    xianbeibingAni = CartoonData.loadAnimation("/ani/xianbeibing.ani");
                    loadStep = 48;
                    break;
                case 48:
                    CartoonData.loadSwapTables(salaAni = CartoonData.loadAnimation("/ani/sala.ani"), "/ani/sala.cs");
                    loadStep = 52;
                    break;
                case 52:
                    CartoonData.loadSwapTables(chuyiAni = CartoonData.loadAnimation("/ani/chuyi.ani"), "/ani/chuyi.cs");
                    loadStep = 56;
                    break;
                case 56:
                    guaiwuAni = CartoonData.loadAnimation("/ani/guaiwu.ani");
                    loadStep = 60;
                    break;
                case 60:
                    guoshiAni = CartoonData.loadAnimation("/ani/guoshi.ani");
                    loadStep = 61;
                    break;
                case 61:
                    zhandouQiepingAni = CartoonData.loadAnimation("/ani/zhandouqieping.ani");
                    loadStep = 62;
                    break;
                case 62:
                    feixingjianAni = CartoonData.loadAnimation("/ani/feixingjian.ani");
                    loadStep = 63;
                    break;
                case 63:
                    qte2Ani = CartoonData.loadAnimation("/ani/QTE2.ani");
                    loadStep = 70;
                    break;
                case 70:
                    qteAni = CartoonData.loadAnimation("/ani/QTE.ani");
                    loadStep = 71;
                    break;
                case 71:
                    updataAni = CartoonData.loadAnimation("/ani/updata.ani");
                    loadStep = 72;
                    break;
                case 72:
                    loadStep = 73;
                    break;
                case 73:
                    CartoonData.loadAnimation("/ani/maoqiu.ani");
                    loadStep = 74;
                    break;
                case 74:
                    CartoonData.loadAnimation("/ani/huayao.ani");
                    loadStep = 75;
                    break;
                case 75:
                    zhusemaoqiuAni = CartoonData.loadAnimation("/ani/zhusemaoqiu.ani");
                    loadStep = 76;
                    break;
                case 76:
                    biyunlangAni = CartoonData.loadAnimation("/ani/biyunlang.ani");
                    loadStep = 77;
                    break;
                case 77:
                    wandaokulouAni = CartoonData.loadAnimation("/ani/wandaokulou.ani");
                    loadStep = 78;
                    break;
                case 78:
                    liangyanyueAni = CartoonData.loadAnimation("/ani/liangyanyue.ani");
                    loadStep = 79;
                    break;
                case 79:
                    qipaoAni = CartoonData.loadAnimation("/ani/qipao.ani");
                    loadStep = 80;
                    break;
                case 80:
                    huayaoAni = CartoonData.loadAnimation("/ani/huayao.ani");
                    loadStep = 81;
                    break;
                case 81:
                    meiyanyueAni = CartoonData.loadAnimation("/ani/meiyanyue.ani");
                    loadStep = 82;
                    break;
                case 82:
                    xiaoshiAni = CartoonData.loadAnimation("/ani/xiaoshi.ani");
                    loadStep = 83;
                    break;
                case 83:
                    rusemaoqiuAni = CartoonData.loadAnimation("/ani/rusemaoqiu.ani");
                    loadStep = 84;
                    break;
                case 84:
                    liandaojiangshiAni = CartoonData.loadAnimation("/ani/liandaojiangshi.ani");
                    loadStep = 85;
                    break;
                case 85:
                    loadStep = 86;
                    break;
                case 86:
                    selectUiImage = DrawUtil.loadImage("/ui/select.gxz");
                    loadStep = 87;
                    break;
                case 87:
                    tansemaoqiuAni = CartoonData.loadAnimation("/ani/tansemaoqiu.ani");
                    loadStep = 88;
                    break;
                case 88:
                    huofutaiAni = CartoonData.loadAnimation("/ani/huofutai.ani");
                    leifutaiAni = CartoonData.loadAnimation("/ani/leifutai.ani");
                    bingfutaiAni = CartoonData.loadAnimation("/ani/bingfutai.ani");
                    loadStep = 89;
                    break;
                case 89:
                    loadStep = 90;
                    break;
                case 90:
                    loadStep = 91;
                    break;
                case 91:
                    loadStep = 92;
                    break;
                case 92:
                    loadStep = 95;
                    break;
                case 95:
                    loadStep = 96;
                    break;
                // The battle transition player is built from zhandouQiepingAni, which step 61
                // loaded.
                case 96:
                    battlePlayer = new CartoonPlayer(zhandouQiepingAni);
                    loadStep = 97;
                    break;
                case 97:
                    loadStep = 98;
                    break;
                case 98:
                    loadStep = 99;
                    break;
                // Called only for its side effect: any key pressed during loading is discarded.
                case 99:
                    anyKeyPressed();
                    loadStep = 100;
                    break;
                default:
                    break;
            }
            // Loading has finished. The title menu opens on item 0, and loadStep returns to 0 so
            // that the map loader starts from its first step.
            if (loadStep == 100) {
                System.gc();
                loadStep = 0;
                clearKeys();
                menuSubIndex = 0;
                changeState((byte) 6);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Game loop on the thread started by startGame. Each iteration advances animFrame, handles
     * input for the first open overlay or else for the current screenState, paints synchronously,
     * and sleeps so the frame lasts at least 80 ms. The loop exits when stopGame clears
     * gameThread.
     */
    public final void run() {
        while (gameThread == Thread.currentThread()) {
            long startTime = System.currentTimeMillis();
            animFrame++;
            if (animFrame >= 10000)
                animFrame = 0;
            // Keys pressed during start-up loading are dropped on every frame.
            if (screenState == 15) {
                MainCanvas.clearKeys();
            }
            if (helpOpen) {
                updateHelpInput();
            } else if (returnToTitleConfirmOpen) {
                // Confirming the return to the title resets the battle and preselects the load
                // item when a save exists. It also zeroes eventFlags and empties every hero slot
                // and the party. The title state is set in between these steps; they all finish
                // before the next paint.
                if (MainCanvas.consumeKey(17) || MainCanvas.confirmPressed()) {
                    Battle.getInstance().reset();
                    returnToTitleConfirmOpen = false;
                    menuOpen = false;
                    menuSubIndex = 0;
                    if (DrawUtil.hasSaveData())
                        menuSubIndex = 1;
                    for (short i = 0; i < eventFlags.length; i++)
                        eventFlags[i] = 0;
                    blackScreen = false;
                    changeState((byte) 6);
                    for (int j = 0; j < heroList.length; j++)
                        heroList[j] = null;
                    partyList = null;
                }
                // Key bit 18 only closes the dialog.
                if (MainCanvas.consumeKey(18)) {
                    returnToTitleConfirmOpen = false;
                }
            } else if (settingsOpen) {
                // In the settings overlay only the stored volume changes; closing at volume 0 also
                // stops all music.
                if (MainCanvas.consumeKey(10) || MainCanvas.consumeKey(4)) {
                    MidiPlayer.volume--;
                    if (MidiPlayer.volume < 0)
                        MidiPlayer.volume = 0;
                }
                if (MainCanvas.consumeKey(12) || MainCanvas.consumeKey(6)) {
                    MidiPlayer.volume++;
                    if (MidiPlayer.volume > 5)
                        MidiPlayer.volume = 5;
                }
                if (MainCanvas.consumeKey(18)) {
                    musicOn = true;
                    if (MidiPlayer.volume == 0) {
                        musicOn = false;
                        MidiPlayer.stopAll();
                    }
                    settingsOpen = false;
                }
            } else if (menuOpen) {
                // Confirm runs the highlighted pause item. Key bit 18 selects item 0 first, so it
                // always resumes play. Only one key is acted on per frame, because consumeKey
                // clears the rest.
                if (MainCanvas.consumeKey(17) || MainCanvas.confirmPressed()) {
                    handleMenuSelect();
                } else if (MainCanvas.consumeKey(18)) {
                    menuSubIndex = 0;
                    handleMenuSelect();
                } else if (MainCanvas.consumeKey(11) || MainCanvas.consumeKey(2)) {
                    menuSubIndex--;
                    if (menuSubIndex < 0)
                        menuSubIndex = (byte) (this.pauseMenuTexts.length - 1);
                } else if (MainCanvas.consumeKey(13) || MainCanvas.consumeKey(8)) {
                    menuSubIndex++;
                    if (menuSubIndex >= this.pauseMenuTexts.length)
                        menuSubIndex = 0;
                }
            } else if (restoreConfirmOpen) {
                // Confirm (fire, digit 5 or key bit 17) refills hp and mp of every party member to
                // their maxima and opens the save list with the cursor on slot 0.
                if (MainCanvas.consumeKey(14) || MainCanvas.consumeKey(5) || MainCanvas.consumeKey(17)) {
                    for (int j = 0; j < partyList.length; j++) {
                        partyList[j].hp = partyList[j].getMaxHp();
                        partyList[j].mp = partyList[j].getMaxMp();
                    }
                    menuCursor = 0;
                    restoreConfirmOpen = false;
                    changeState((byte) 31);
                } else if (MainCanvas.consumeKey(18)) {
                    restoreConfirmOpen = false;
                }
            } else {
                switch (screenState) {
                    // Title menu input. Nothing is accepted until menuDelay reaches 0, and each
                    // waiting frame also clears keys.
                    case 6:
                        if (sceneTimer < 15) {
                            sceneTimer++;
                            waveAmplitude -= 4;
                        }
                        sceneTimer = 15;
                        if (sceneTimer == 15) {
                            if (menuDelay != 0) {
                                menuDelay--;
                                MainCanvas.clearKeys();
                                break;
                            }
                            if (MainCanvas.consumeKey(17) || MainCanvas.confirmPressed()) {
                                MainCanvas.clearKeys();
                                switch (menuSubIndex) {
                                    // New game. The party and hero arrays are dropped so that map
                                    // loading step 70 builds a single new hero. Money, gained
                                    // items, soul points, packed flags and eventFlags are cleared,
                                    // the map is blacked out, and map 0 loads in state 9. loadMode
                                    // is left unchanged, normally 0.
                                    case 0:
                                        Battle.setMode((byte) 0);
                                        typeLineIndex = 0;
                                        typeCharIndex = 0;
                                        partyList = null;
                                        heroList = null;
                                        blackScreen = true;
                                        needNpcReload = false;
                                        MenuScreen.challengeOpen = false;
                                        Battle.battleStarted = true;
                                        battleState = 0;
                                        Hero.soulPoints = 0;
                                        for (int i = 0; i < flagBits.length; i++)
                                            flagBits[i] = 0L;
                                        GameData.clearGained();
                                        GameData.money = 0;
                                        System.gc();
                                        currentMapId = 0;
                                        for (int i = 0; i < eventFlags.length; i++)
                                            eventFlags[i] = 0;
                                        changeState((byte) 9);
                                        break;
                                    // Load record: resets MenuScreen paging and the slot cursor,
                                    // then opens the load list (state 23).
                                    case 1:
                                        MenuScreen.cursorInPage = 0;
                                        MenuScreen.scrollOffset = 0;
                                        menuCursor = 0;
                                        screenTitle = menuItemTexts[menuSubIndex];
                                        Battle.battleStarted = true;
                                        changeState((byte) 23);
                                        break;
                                    // Calls SplashScreen.openUrl and then exits the game.
                                    case 2:
                                        SplashScreen.getInstance();
                                        SplashScreen.openUrl();
                                        exitGame();
                                        break;
                                    case 4:
                                        screenTitle = menuItemTexts[menuSubIndex];
                                        changeState((byte) 11);
                                        helpIndex = 0;
                                        break;
                                    case 5:
                                        screenTitle = menuItemTexts[menuSubIndex];
                                        changeState((byte) 12);
                                        break;
                                    case 3:
                                        screenTitle = menuItemTexts[menuSubIndex];
                                        changeState((byte) 10);
                                        break;
                                    // The last item opens the SplashScreen exit page (state 52).
                                    case 6:
                                        changeState((byte) 52);
                                        break;
                                }
                            } else if (MainCanvas.consumeKey(10) || MainCanvas.consumeKey(4)) {
                                // Left moves back one item. Landing on item 1 without save data
                                // steps back once more, so item 2 goes to item 0, and item 0 wraps
                                // to item 6.
                                MainCanvas.clearKeys();
                                menuSubIndex--;
                                if (menuSubIndex == 1 &&
                                        !DrawUtil.hasSaveData())
                                    menuSubIndex--;
                                if (menuSubIndex < 0)
                                    menuSubIndex = (byte) (menuItemTexts.length - 1);
                            } else if (MainCanvas.consumeKey(12) || MainCanvas.consumeKey(6)) {
                                // Right moves on one item. Item 1 is skipped the same way, so
                                // without save data item 0 goes to 2, and moving past 6 wraps to
                                // 0.
                                MainCanvas.clearKeys();
                                menuSubIndex++;
                                // both sides are evaluated so the save check always runs
                                if (menuSubIndex == 1 &
                                        !DrawUtil.hasSaveData())
                                    menuSubIndex++;
                                if (menuSubIndex > menuItemTexts.length - 1)
                                    menuSubIndex = 0;
                            }
                        }
                        // Title music track -10 is requested on every title frame.
                        MidiPlayer.selectTrack((short) -10);
                        break;
                    case 7:
                        // During a battle the role menu is kept closed, and only phase 5 calls
                        // Battle.update; the other phases advance inside drawBattle.
                        if (battleState > 0) {
                            MenuScreen.isOpen = false;
                            switch (battleState) {
                                case 5:
                                    Battle.getInstance().update();
                                    break;
                            }
                        } else {
                            // Key bit 18 opens the role menu only when no menu, help page, map
                            // view, event or battle is active.
                            if (!MenuScreen.taskBoardActive && !helpOpen && !MenuScreen.isOpen && !
                                    MenuScreen.isVisible && !mapViewOpen && !eventRunning &&
                                    battleState == 0 &&
                                    MainCanvas.consumeKey(18)) {
                                MenuScreen.menuState = 0;
                                MenuScreen.isOpen = true;
                                mainMenu.setMode(10);
                                break;
                            }
                            // Key bit 17 opens the pause menu and stops music. Keys are cleared so
                            // the same press does not reach the menu on this frame.
                            if (!MenuScreen.isVisible && !MenuScreen.isOpen &&
                                    MainCanvas.consumeKey(17)) {
                                menuSubIndex = 0;
                                MidiPlayer.stopAll();
                                menuOpen = true;
                                MainCanvas.clearKeys();
                                break;
                            }
                            // While the role menu is open it takes all input, and nothing on the
                            // map moves.
                            if (MenuScreen.isOpen) {
                                mainMenu.updateState();
                                break;
                            }
                            // checkIntKey keeps reporting a held key, so holding a direction
                            // scrolls 13 px on every frame.
                            if (mapViewOpen) {
                                if (MainCanvas.checkIntKey(11) || MainCanvas.checkIntKey(2)) {
                                    MapRenderer.getInstance().scrollCamera(0, -13);
                                } else if (MainCanvas.checkIntKey(13) || MainCanvas.checkIntKey(8)) {
                                    MapRenderer.getInstance().scrollCamera(0, 13);
                                } else if (MainCanvas.checkIntKey(10) || MainCanvas.checkIntKey(4)) {
                                    MapRenderer.getInstance().scrollCamera(-13, 0);
                                } else if (MainCanvas.checkIntKey(12) || MainCanvas.checkIntKey(6)) {
                                    MapRenderer.getInstance().scrollCamera(13, 0);
                                } else if (MainCanvas.consumeKey(18) || MainCanvas.consumeKey(16)) {
                                    mapViewOpen = false;
                                    MainCanvas.clearKeys();
                                }
                                break;
                            }
                            if (screenState == 9) {
                                MidiPlayer.stopAll();
                            } else {
                                MidiPlayer.selectTrack(currentMapId);
                            }
                            // While a script runs, actors are not updated here; only the draw
                            // order is refreshed.
                            if (eventRunning) {
                                sortSprites();
                                break;
                            }
                            // Enemies update from last to first. The first one whose update sets
                            // battleState to 1 is recorded, and the remaining enemies skip this
                            // frame.
                            if (spriteCount > 0)
                                for (int k = spriteCount - 1; k >= 0; k--) {
                                    spriteList[k].onUpdate();
                                    if (battleState == 1) {
                                        encounterMonsterIndex = k;
                                        break;
                                    }
                                }
                            if (npcCount > 0)
                                for (int k = npcCount - 1; k >= 0; k--) {
                                    npcList[k].onUpdate();
                                }
                            // Party members update from last to first; empty slots are skipped.
                            for (int k = partyList.length - 1; k >= 0; k--) {
                                if (partyList[k] != null)
                                    partyList[k].onUpdate();
                            }
                            // The camera focus follows hero 0 after all of this frame's moves.
                            viewX = heroList[0].pixelX;
                            viewY = heroList[0].pixelY;
                            if (sideObjectCount > 0)
                                for (int k = sideObjectCount - 1; k >= 0; k--) {
                                    sideObjects[k].onUpdate();
                                }
                            // Trigger scan: scripts are tested from the highest index down, and
                            // the first one that fires wins. After reset(), rows are read from the
                            // cursor in this order: a row whose column 2 may be 2 (fire at once),
                            // an area row, a row with the condition count (or -100 for none), and
                            // that many condition rows.
                            if (scriptList != null && !eventRunning) {
                                int first = scriptCount - 1;
                                short last = 0;
                                if (reverseScripts) {
                                    first = scriptList.length - 1;
                                    last = scriptCount;
                                }
                                for (int k = first; k >= last; k--) {
                                    // Row 0 gates the script: for example, {3, 2} lets it be
                                    // tested only while eventFlags[3] == 2. A negative first value
                                    // skips the flag test.
                                    if (scriptList[k].table[0][0] < 0 || eventFlags[scriptList[k].table[0][0]] == scriptList[k].table[0][1]) {
                                        scriptList[k].reset();
                                        SequenceCursor sc = scriptList[k];
                                        boolean triggered;
                                        // If column 2 of the row at the cursor is 2, the script
                                        // fires at once and the cursor moves two rows on; any
                                        // other value goes through the area and condition rows.
                                        switch (sc.table[sc.index][2]) {
                                            case 2:
                                                sc.index += 2;
                                                triggered = true;
                                                break;
                                            default: {
                                                sc.index++;
                                                // Does the hero stand in the script's trigger area?
                                                boolean inRange;
                                                checkRange: {
                                                    switch (sc.table[sc.index][0]) {
                                                        // Type 0 needs no position.
                                                        case 0:
                                                            inRange = true;
                                                            break checkRange;
                                                        // Type 1: tile rectangles stored in groups of four
                                                        // from column 1 (x, y, width, height), edges
                                                        // included. {1, 5, 7, 2, 1} accepts tiles with x 5-7
                                                        // and y 7-8.
                                                        case 1:
                                                            for (int n = sc.table[sc.index].length - 1; n >= 2; n -= 4) {
                                                                if (heroList[0].tileX >= sc.table[sc.index][n - 3] && heroList[0].tileX <= sc.table[sc.index][n - 3] + sc.table[sc.index][n - 1] && heroList[0].tileY >= sc.table[sc.index][n - 2] && heroList[0].tileY <= sc.table[sc.index][n - 2] + sc.table[sc.index][n]) {
                                                                    inRange = true;
                                                                    break checkRange;
                                                                }
                                                            }
                                                            break;
                                                        // Type 2: a circle around pixel (column 1, column 2)
                                                        // with radius column 3. A hero 30 px right of and 40
                                                        // px below the centre is at distance 50 and passes
                                                        // if the radius is at least 50.
                                                        case 2: {
                                                            int dist = MathUtil.sqrt((heroList[0].pixelX - sc.table[sc.index][1]) * (heroList[0].pixelX - sc.table[sc.index][1]) + (heroList[0].pixelY - sc.table[sc.index][2]) * (heroList[0].pixelY - sc.table[sc.index][2]));
                                                            if (dist <= sc.table[sc.index][3]) {
                                                                inRange = true;
                                                                break checkRange;
                                                            }
                                                            break;
                                                        }
                                                        // Type 3: exact tiles listed as x, y pairs from
                                                        // column 1.
                                                        case 3:
                                                            for (int n = sc.table[sc.index].length - 1; n >= 2; n -= 2) {
                                                                if (heroList[0].tileX == sc.table[sc.index][n - 1] && heroList[0].tileY == sc.table[sc.index][n]) {
                                                                    inRange = true;
                                                                    break checkRange;
                                                                }
                                                            }
                                                            break;
                                                        // Type 4: like type 1, but in map pixels.
                                                        case 4:
                                                            for (int n = sc.table[sc.index].length - 1; n >= 2; n -= 4) {
                                                                if (heroList[0].pixelX >= sc.table[sc.index][n - 3] && heroList[0].pixelX <= sc.table[sc.index][n - 3] + sc.table[sc.index][n - 1] && heroList[0].pixelY >= sc.table[sc.index][n - 2] && heroList[0].pixelY <= sc.table[sc.index][n - 2] + sc.table[sc.index][n]) {
                                                                    inRange = true;
                                                                    break checkRange;
                                                                }
                                                            }
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    // Reached only when no area matched, including
                                                    // unknown types; every match leaves the block with
                                                    // inRange true.
                                                    inRange = false;
                                                }
                                                triggered = false;
                                                if (inRange) {
                                                    sc.index++;
                                                    // -100 in the row after the area means there are no
                                                    // conditions. Any other value is the number of
                                                    // condition rows that follow, and all of them must
                                                    // pass.
                                                    if (sc.table[sc.index][0] == -100) {
                                                        sc.index++;
                                                        triggered = true;
                                                    } else {
                                                        short condCount = sc.table[sc.index][0];
                                                        sc.index++;
                                                        boolean allMet;
                                                        checkConditions: {
                                                            for (int n = 0; n < condCount; n++) {
                                                                switch (sc.table[sc.index][0]) {
                                                                    // Condition 1: eventFlags[column 1] must lie inside
                                                                    // one of the inclusive ranges listed in pairs from
                                                                    // column 2. With a flag value of 3 and ranges {2, 4,
                                                                    // 7, 7}, it passes.
                                                                    case 1: {
                                                                        short flag = instance.eventFlags[sc.table[sc.index][1]];
                                                                        boolean inAny = false;
                                                                        for (int m = 2; m < sc.table[sc.index].length; m += 2) {
                                                                            if (flag >= sc.table[sc.index][m] && flag <= sc.table[sc.index][m + 1]) {
                                                                                inAny = true;
                                                                                break;
                                                                            }
                                                                        }
                                                                        if (!inAny) {
                                                                            allMet = false;
                                                                            break checkConditions;
                                                                        }
                                                                        break;
                                                                    }
                                                                    // Condition 2: Pawn.queryFlag(column 1, column 2)
                                                                    // must equal column 3, and for some phases the
                                                                    // matching side object must also be idle. Phases 0,
                                                                    // 4 and 6 check only idleness; 1 and 9 check the
                                                                    // flag, plus idleness when column 4 is 1; 7 checks
                                                                    // the flag when column 4 is 0 and idleness
                                                                    // otherwise; other phases check only the flag.
                                                                    case 2: {
                                                                        boolean checkIdle = false;
                                                                        switch (sc.table[sc.index][1]) {
                                                                            case 0:
                                                                            case 4:
                                                                            case 6:
                                                                                checkIdle = true;
                                                                                break;
                                                                            case 1:
                                                                            case 9:
                                                                                if (Pawn.queryFlag(sc.table[sc.index][1], sc.table[sc.index][2]) != sc.table[sc.index][3]) {
                                                                                    allMet = false;
                                                                                    break checkConditions;
                                                                                }
                                                                                if (sc.table[sc.index][4] == 1) {
                                                                                    checkIdle = true;
                                                                                }
                                                                                break;
                                                                            case 7:
                                                                                if (sc.table[sc.index][4] == 0) {
                                                                                    if (Pawn.queryFlag(sc.table[sc.index][1], sc.table[sc.index][2]) != sc.table[sc.index][3]) {
                                                                                        allMet = false;
                                                                                        break checkConditions;
                                                                                    }
                                                                                    break;
                                                                                }
                                                                                checkIdle = true;
                                                                                break;
                                                                            default:
                                                                                if (Pawn.queryFlag(sc.table[sc.index][1], sc.table[sc.index][2]) != sc.table[sc.index][3]) {
                                                                                    allMet = false;
                                                                                    break checkConditions;
                                                                                }
                                                                                break;
                                                                        }
                                                                        // Only the first side object with a matching phase
                                                                        // and instanceId is examined; if none matches, the
                                                                        // condition passes.
                                                                        if (checkIdle) {
                                                                            for (int m = instance.sideObjects.length - 1; m >= 0; m--) {
                                                                                if (instance.sideObjects[m].phase == sc.table[sc.index][1] && instance.sideObjects[m].instanceId == sc.table[sc.index][2]) {
                                                                                    if (!instance.sideObjects[m].isIdle()) {
                                                                                        allMet = false;
                                                                                        break checkConditions;
                                                                                    }
                                                                                    break;
                                                                                }
                                                                            }
                                                                        }
                                                                        break;
                                                                    }
                                                                    // Condition 3: the exit row named by column 1 must
                                                                    // have no countdown left.
                                                                    case 3:
                                                                        if (instance.triggerTable[sc.table[sc.index][1]][10] > 0) {
                                                                            allMet = false;
                                                                            break checkConditions;
                                                                        }
                                                                        break;
                                                                    // Condition 4: kind 0 needs a gained amount of at
                                                                    // least column 3 for id column 2; kind 1 needs at
                                                                    // least column 2 soul points; other kinds always
                                                                    // pass.
                                                                    case 4:
                                                                        switch (sc.table[sc.index][1]) {
                                                                            case 0:
                                                                                if (sc.table[sc.index][3] > GameData.getGainedAmount(sc.table[sc.index][2])) {
                                                                                    allMet = false;
                                                                                    break checkConditions;
                                                                                }
                                                                                break;
                                                                            case 1:
                                                                                if (sc.table[sc.index][2] > Hero.soulPoints) {
                                                                                    allMet = false;
                                                                                    break checkConditions;
                                                                                }
                                                                                break;
                                                                            default:
                                                                                break;
                                                                        }
                                                                        break;
                                                                    // Condition 5: the entity found by findEntity(column
                                                                    // 1, column 2) must be inactive for -99 or active
                                                                    // for 99; any other value passes.
                                                                    case 5: {
                                                                        Actor entity = findEntity(sc.table[sc.index][1], sc.table[sc.index][2]);
                                                                        switch (sc.table[sc.index][3]) {
                                                                            case -99:
                                                                                if (entity.active) {
                                                                                    allMet = false;
                                                                                    break checkConditions;
                                                                                }
                                                                                break;
                                                                            case 99:
                                                                                if (!entity.active) {
                                                                                    allMet = false;
                                                                                    break checkConditions;
                                                                                }
                                                                                break;
                                                                            default:
                                                                                break;
                                                                        }
                                                                        break;
                                                                    }
                                                                    // Condition 6: hero 0's phase must equal column 1.
                                                                    case 6:
                                                                        if (sc.table[sc.index][1] != heroList[0].phase) {
                                                                            allMet = false;
                                                                            break checkConditions;
                                                                        }
                                                                        break;
                                                                    // Condition 7 is the inverse of condition 1: the
                                                                    // flag must fall outside every listed range.
                                                                    case 7: {
                                                                        short flag = instance.eventFlags[sc.table[sc.index][1]];
                                                                        boolean outside = true;
                                                                        for (int m = 2; m < sc.table[sc.index].length; m += 2) {
                                                                            if (flag >= sc.table[sc.index][m] && flag <= sc.table[sc.index][m + 1]) {
                                                                                outside = false;
                                                                                break;
                                                                            }
                                                                        }
                                                                        if (!outside) {
                                                                            allMet = false;
                                                                            break checkConditions;
                                                                        }
                                                                        break;
                                                                    }
                                                                    case 8:
                                                                        findEntity(instance.eventFlags[sc.table[sc.index][1]], instance.eventFlags[sc.table[sc.index][2]]);
                                                                        break;
                                                                    default:
                                                                        break;
                                                                }
                                                                sc.index++;
                                                            }
                                                            // Reached only after every condition row has passed;
                                                            // any failure jumps out with allMet false.
                                                            allMet = true;
                                                        }
                                                        // On success the cursor moves one more row past the
                                                        // condition rows.
                                                        if (allMet) {
                                                            sc.index++;
                                                            triggered = true;
                                                        }
                                                    }
                                                }
                                                break;
                                            }
                                        }
                                        // Firing stops the hero's path and target movement and
                                        // ends the scan. drawGameScene starts stepping this script
                                        // in this same iteration's paint.
                                        if (triggered) {
                                            eventRunning = true;
                                            scriptIndex = (short) k;
                                            heroList[0].isFollowingPath = false;
                                            heroList[0].isMovingToTarget = false;
                                            break;
                                        }
                                    }
                                }
                            }
                            // Exit scan, skipped while a script runs or has just fired, and on
                            // reverse-scan frames. A row with a countdown only counts down, by one
                            // per frame. Otherwise, standing on any of the row's three entry tiles
                            // switches to map loading with the hero placed on the target tile
                            // facing column 9; only the first matching row is used.
                            if (!eventRunning && !reverseScripts && triggerTable != null) {
                                for (int exitRow = triggerTable.length - 1; exitRow >= 0; exitRow--) {
                                    if (triggerTable[exitRow][10] > 0) {
                                        triggerTable[exitRow][10] = (short) (triggerTable[exitRow][10] - 1);
                                    } else {
                                        boolean onEntryTile = false;
                                        if (heroList[0].tileX == triggerTable[exitRow][0] && heroList[0].tileY == triggerTable[exitRow][1]) {
                                            onEntryTile = true;
                                        } else if (heroList[0].tileX == triggerTable[exitRow][2] && heroList[0].tileY == triggerTable[exitRow][3]) {
                                            onEntryTile = true;
                                        } else if (heroList[0].tileX == triggerTable[exitRow][4] && heroList[0].tileY == triggerTable[exitRow][5]) {
                                            onEntryTile = true;
                                        }
                                        if (onEntryTile) {
                                            // changeState(9) only picks a loading tip here; the
                                            // actual loading runs in paint, after these
                                            // assignments have finished.
                                            changeState((byte) 9);
                                            heroList[0].tileX = triggerTable[exitRow][7];
                                            heroList[0].tileY = triggerTable[exitRow][8];
                                            heroList[0].setMode((byte) 0);
                                            heroList[0].setDirection((byte) triggerTable[exitRow][9]);
                                            heroList[0].updateAnimation();
                                            heroList[0].setTilePosition(heroList[0].tileX, heroList[0].tileY);
                                            currentMapId = triggerTable[exitRow][6];
                                            break;
                                        }
                                    }
                                }
                            }
                            reverseScripts = false;
                            updateCamera();
                            sortSprites();
                            // Key bit 16 opens the map view with its target at half of hero 0's
                            // pixel position, clamped by MapRenderer.
                            if (MainCanvas.consumeKey(16)) {
                                mapViewOpen = true;
                                MapRenderer.getInstance().targetX = heroList[0].pixelX >> 1;
                                MapRenderer.getInstance().targetY = heroList[0].pixelY >> 1;
                                MapRenderer.getInstance().clampCamera();
                                MainCanvas.clearKeys();
                            }
                        }
                        break;
                    case 26:
                        MenuScreen.updateSelection();
                        break;
                    case 27:
                        MenuScreen.updateTaskInput();
                        break;
                    case 28:
                        PuzzleBoard.getInstance().update();
                        break;
                    case 30:
                        switch (cutsceneState) {
                            // The first text card silences the music.
                            case 0:
                                MidiPlayer.stopAll();
                                break;
                            // Stage 1 plays track -100 and waits until actor A reports isWaiting,
                            // then shows the first portrait with a fresh cg effect at (0, 100).
                            case 1:
                                MidiPlayer.selectTrack((short) -100);
                                if (cgActorA.isWaiting()) {
                                    if (fadeSprite == null) {
                                        fadeSprite = new CartoonPlayer(cgAni);
                                        fadeSprite.setAnimation(0);
                                        fadeSprite.posX = 0;
                                        fadeSprite.posY = 100;
                                    }
                                    cutsceneState = (short) 2;
                                }
                                break;
                            // Stage 4 plays the thunder effect (animation 2) at actor A, then
                            // animation 4 at x 150. Actor A restarts animation 9 whenever it
                            // waits, and once more when the first part ends. Stage 5 waits for the
                            // second part to finish.
                            case 4:
                                if (fadeSprite == null) {
                                    fadeSprite = new CartoonPlayer(thunderAni);
                                    fadeSprite.setAnimation(2);
                                    fadeSprite.posX = screenWidth - 50;
                                    fadeSprite.posY = screenHeight >> 1;
                                }
                                if (cgActorA.isWaiting())
                                    cgActorA.resetAnim((short) 9);
                                if (fadeSprite.finished) {
                                    fadeSprite.setAnimation(4);
                                    fadeSprite.posX = 150;
                                    fadeSprite.posY = screenHeight >> 1;
                                    cgActorA.resetAnim((short) 9);
                                    cutsceneState = (short) 5;
                                }
                                break;
                            case 5:
                                if (fadeSprite.finished) {
                                    fadeSprite = null;
                                    cutsceneState = (short) 6;
                                }
                                break;
                            // Stages 6, 9, 14, 16 and 19 only build the next effect player and
                            // move on. Stages 6 and 16 start the sliding portraits at y 220; the
                            // others start the ice, void and fire effects.
                            case 6:
                                if (fadeSprite == null) {
                                    fadeSprite = new CartoonPlayer(cgAni);
                                    fadeSprite.setAnimation(0);
                                    fadeSprite.posX = 0;
                                    fadeSprite.posY = 220;
                                    cutsceneState = (short) 7;
                                }
                                break;
                            case 9:
                                if (fadeSprite == null) {
                                    fadeSprite = new CartoonPlayer(iceAni);
                                    fadeSprite.setAnimation(1);
                                    fadeSprite.posX = 100;
                                    fadeSprite.posY = screenHeight - 100;
                                    cutsceneState = (short) 10;
                                }
                                break;
                            // Stage 10: once the ice effect ends, actor C starts animation 27, and
                            // stage 11 waits for it before the next portrait.
                            case 10:
                                if (cgActorB.isWaiting())
                                    cgActorB.resetAnim((short) 9);
                                if (fadeSprite.finished) {
                                    fadeSprite = null;
                                    cgActorC.resetAnim((short) 27);
                                    cutsceneState = (short) 11;
                                }
                                break;
                            case 11:
                                if (cgActorC.isWaiting()) {
                                    cgActorC.resetAnim((short) 13);
                                    if (fadeSprite == null) {
                                        fadeSprite = new CartoonPlayer(cgAni);
                                        fadeSprite.setAnimation(0);
                                        fadeSprite.posX = 0;
                                        fadeSprite.posY = 100;
                                    }
                                    cutsceneState = (short) 12;
                                }
                                break;
                            case 14:
                                if (fadeSprite == null) {
                                    fadeSprite = new CartoonPlayer(voidAni);
                                    fadeSprite.setAnimation(1);
                                    fadeSprite.posX = 150;
                                    fadeSprite.posY = screenHeight >> 1;
                                    cutsceneState = (short) 15;
                                }
                                break;
                            case 15:
                                if (cgActorC.isWaiting())
                                    cgActorC.resetAnim((short) 9);
                                if (fadeSprite.finished) {
                                    cgActorC.resetAnim((short) 9);
                                    fadeSprite = null;
                                    cutsceneState = (short) 16;
                                }
                                break;
                            case 16:
                                if (fadeSprite == null) {
                                    cutsceneTimer = 0;
                                    fadeSprite = new CartoonPlayer(cgAni);
                                    fadeSprite.setAnimation(0);
                                    fadeSprite.posX = 0;
                                    fadeSprite.posY = 220;
                                    cutsceneState = (short) 17;
                                }
                                break;
                            case 19:
                                if (fadeSprite == null) {
                                    fadeSprite = new CartoonPlayer(fireAni);
                                    fadeSprite.setAnimation(3);
                                    fadeSprite.posX = 100;
                                    fadeSprite.posY = screenHeight - 120;
                                    cutsceneState = (short) 20;
                                }
                                break;
                            case 20:
                                if (cgActorD.isWaiting())
                                    cgActorD.resetAnim((short) 9);
                                if (fadeSprite.finished) {
                                    cgActorD.resetAnim((short) 9);
                                    fadeSprite = null;
                                    cutsceneTimer = 0;
                                    cutsceneState = (short) 21;
                                }
                                break;
                            // Stage 21 waits 10 ticks with keys cleared; after that, any key stops
                            // the music and starts the typed lines.
                            case 21:
                                if (cutsceneTimer > 10) {
                                    if (MainCanvas.anyKeyPressed()) {
                                        MidiPlayer.stopAll();
                                        cutsceneTimer = 0;
                                        cutsceneState = (short) 22;
                                    }
                                    break;
                                }
                                MainCanvas.clearKeys();
                                break;
                            // Stages 23 to 25 leave 17 frames after their line is fully typed,
                            // resetting the typing for the next line.
                            case 23:
                                if (typeCharIndex == typeLastIndex && cutsceneTimer++ > 15) {
                                    cutsceneState = (short) 24;
                                    typeCharIndex = 0;
                                    cutsceneTimer = 0;
                                }
                                break;
                            case 24:
                                if (typeCharIndex == typeLastIndex && cutsceneTimer++ > 15) {
                                    cutsceneState = (short) 25;
                                    typeCharIndex = 0;
                                    cutsceneTimer = 0;
                                }
                                break;
                            case 25:
                                if (typeCharIndex == typeLastIndex && cutsceneTimer++ > 15) {
                                    cutsceneState = (short) 26;
                                    typeCharIndex = 0;
                                    cutsceneTimer = 0;
                                }
                                break;
                            case 27:
                                // Place the hero on the first map after the opening cutscene
                                currentMapId = 3;
                                heroList[0].pixelX = 0;
                                // Pixel y is the middle of tile row 5, i.e. 5.5 tile heights: 88
                                // with 16 px tiles.
                                heroList[0].pixelY = 5 * MapRenderer.tileHeight + MapRenderer.tileHeight / 2;
                                heroList[0].tileX = 0;
                                heroList[0].tileY = 5;
                                heroList[0].setMode((byte) 0);
                                heroList[0].setDirection((byte) 3);
                                heroList[0].updateAnimation();
                                // The map then loads normally (loadMode 0), and every cutscene
                                // actor, image and player is released so its memory can be
                                // collected.
                                loadMode = 0;
                                changeState((byte) 9);
                                cgActorA = null;
                                cgActorB = null;
                                cgActorC = null;
                                cgActorD = null;
                                menuFrameImage = null;
                                fadeSprite = null;
                                cgAni = null;
                                cutsceneTimer = 0;
                                cutsceneState = 0;
                                MainCanvas.clearKeys();
                                System.gc();
                                break;
                        }
                        break;
                    case 31:
                        // Save list input: up and down wrap the cursor over five slots, confirm
                        // writes the game and the slot info and opens the dialog, and key bit 18
                        // returns to map play.
                        if (!saveDialogOpen) {
                            if (MainCanvas.consumeKey(11) || MainCanvas.consumeKey(2)) {
                                menuCursor--;
                                if (menuCursor < 0)
                                    menuCursor = saveSlotNames.length - 1;
                            }
                            if (MainCanvas.consumeKey(13) || MainCanvas.consumeKey(8)) {
                                menuCursor++;
                                if (menuCursor >= saveSlotNames.length)
                                    menuCursor = 0;
                            }
                            if (MainCanvas.confirmPressed() || MainCanvas.consumeKey(17)) {
                                DrawUtil.saveGame();
                                DrawUtil.saveSlotInfo();
                                saveDialogOpen = true;
                            }
                            if (MainCanvas.consumeKey(18)) {
                                menuCursor = 0;
                                changeState((byte) 7);
                            }
                            break;
                        }
                        // With the dialog open, only a confirm does anything: it closes the
                        // dialog.
                        if (MainCanvas.confirmPressed() || MainCanvas.consumeKey(17))
                            saveDialogOpen = false;
                        break;
                }
            }
            // serviceRepaints blocks until paint has run, so each iteration's drawing, and any
            // state changes made by paint, finish before the frame is timed.
            repaint();
            serviceRepaints();
            frameTimeMillis = System.currentTimeMillis() - startTime;
            try {
                if (frameTimeMillis < 80L)
                    Thread.sleep(80L - frameTimeMillis);
                // Cycles 0 to 7. At 6 the post-increment leaves 7 and the test fails; at 7 the
                // test sees 7 > 6 and resets the counter to 0.
                frameCounter = (frameCounter++ > 6) ? 0 : frameCounter;
            } catch (Exception exception) {
            }
        }
    }

    /**
     * Sets the key's bit in pressedKeys and copies the result to latchedKeys; key code -10 is
     * ignored. A handled press stays in both masks until a check consumes it or clearKeys runs.
     */
    protected final void keyPressed(int keyCode) {
        if (keyCode == -10)
            return;
        switch (keyCode) {
            case KEY_NUM0:
                pressedKeys |= 0x1;
                break;
            case KEY_NUM1:
                pressedKeys |= 0x2;
                break;
            case KEY_NUM2:
                pressedKeys |= 0x4;
                break;
            case KEY_NUM3:
                pressedKeys |= 0x8;
                break;
            case KEY_NUM4:
                pressedKeys |= 0x10;
                break;
            case KEY_NUM5:
                pressedKeys |= 0x20;
                break;
            case KEY_NUM6:
                pressedKeys |= 0x40;
                break;
            case KEY_NUM7:
                pressedKeys |= 0x80;
                break;
            case KEY_NUM8:
                pressedKeys |= 0x100;
                break;
            case KEY_NUM9:
                pressedKeys |= 0x200;
                break;
            case KEY_STAR:
                pressedKeys |= 0x8000;
                break;
            case KEY_POUND:
                pressedKeys |= 0x10000;
                break;
            // Key code -7 sets bit 18, -6 sets bit 17 and -8 sets bit 20.
            case -7:
                pressedKeys |= 0x40000;
                break;
            case -8:
                pressedKeys |= 0x100000;
                break;
            case -6:
                pressedKeys |= 0x20000;
                break;
        }
        // Game actions are not looked up for the two soft keys or for digits 2, 4, 5, 6 and 8, so
        // such a digit sets only its digit bit. Callers therefore test both bits, as in
        // consumeKey(11) || consumeKey(2).
        if (keyCode != -6 && keyCode != -7 && keyCode != KEY_NUM2 && keyCode != KEY_NUM4 && keyCode != KEY_NUM6 && keyCode != KEY_NUM8 && keyCode != KEY_NUM5)
            switch (getGameAction(keyCode)) {
                case UP:
                    pressedKeys |= 0x800;
                    break;
                case DOWN:
                    pressedKeys |= 0x2000;
                    break;
                case RIGHT:
                    pressedKeys |= 0x1000;
                    break;
                case FIRE:
                    pressedKeys |= 0x4000;
                    break;
                case LEFT:
                    pressedKeys |= 0x400;
                    break;
            }
        latchedKeys = pressedKeys;
    }

    /**
     * Clears the released key's bit, and any game-action bit the device maps it to, in pressedKeys
     * only. latchedKeys keeps the press so a quick tap is still seen. Battle.keyUp is set on every
     * release, including code -10.
     */
    protected final void keyReleased(int keyCode) {
        Battle.keyUp = true;
        if (keyCode == -10)
            return;
        switch (keyCode) {
            case KEY_NUM0:
                pressedKeys &= 0xFFFFFFFE;
                break;
            case KEY_NUM1:
                pressedKeys &= 0xFFFFFFFD;
                break;
            case KEY_NUM2:
                pressedKeys &= 0xFFFFFFFB;
                break;
            case KEY_NUM3:
                pressedKeys &= 0xFFFFFFF7;
                break;
            case KEY_NUM4:
                pressedKeys &= 0xFFFFFFEF;
                break;
            case KEY_NUM5:
                pressedKeys &= 0xFFFFFFDF;
                break;
            case KEY_NUM6:
                pressedKeys &= 0xFFFFFFBF;
                break;
            case KEY_NUM7:
                pressedKeys &= 0xFFFFFF7F;
                break;
            case KEY_NUM8:
                pressedKeys &= 0xFFFFFEFF;
                break;
            case KEY_NUM9:
                pressedKeys &= 0xFFFFFDFF;
                break;
            case KEY_STAR:
                pressedKeys &= 0xFFFF7FFF;
                break;
            case KEY_POUND:
                pressedKeys &= 0xFFFEFFFF;
                break;
            case -7:
                pressedKeys &= 0xFFFBFFFF;
                break;
            case -8:
                pressedKeys &= 0xFFEFFFFF;
                break;
            case -6:
                pressedKeys &= 0xFFFDFFFF;
                break;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                pressedKeys &= 0xFFFFF7FF;
                break;
            case DOWN:
                pressedKeys &= 0xFFFFDFFF;
                break;
            case RIGHT:
                pressedKeys &= 0xFFFFEFFF;
                break;
            case FIRE:
                pressedKeys &= 0xFFFFBFFF;
                break;
            case LEFT:
                pressedKeys &= 0xFFFFFBFF;
                break;
        }
    }

    /**
     * Starts the loop thread once; later calls do nothing while gameThread is set.
     */
    public final void startGame() {
        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    /**
     * The loop ends after its current iteration, since run checks gameThread only at the top of
     * each pass.
     */
    public final synchronized void stopGame() {
        gameThread = null;
    }

    /**
     * Resets the clip to the full screen and fills it with black.
     */
    private static void clearScreen(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    /**
     * The argument is ignored; the small plain system font is always used.
     */
    public static void initFont(int fontType) {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    /**
     * Records the old state in prevScreenState and applies entry side effects. The title (6) turns
     * off the map overlay and the black screen; map loading (9) stops music and picks a random tip
     * wrapped to screenWidth - 26; states 14 and 25 stop music.
     */
    public static void changeState(byte newState) {
        prevScreenState = screenState;
        screenState = newState;
        switch (newState) {
            case 6:
                MapRenderer.showOverlay = false;
                instance.blackScreen = false;
                break;
            case 7:
                break;
            case 9:
                MidiPlayer.stopAll();
                int tip = DrawUtil.randomInt(0, tipTexts.length - 1);
                loadingTexts = DrawUtil.wrapText(tipTexts[tip], screenWidth - (charWidth << 1), 0);
                break;
            case 25:
            case 14:
                MidiPlayer.stopAll();
                break;
            case 29:
                break;
        }
    }

    public static byte getState() {
        return screenState;
    }

    /**
     * Stops the loop and asks the MIDlet framework to destroy the application.
     */
    public final void exitGame() {
        stopGame();
        midlet.notifyDestroyed();
    }

    /**
     * Drops every pending and held key bit. A key still physically down is not reported again
     * until it is pressed anew.
     */
    public static void clearKeys() {
        latchedKeys = 0;
        pressedKeys = 0;
    }

    /**
     * Non-consuming check. A latched tap is reported once, and only its latched bit is removed
     * (~(1 << keyBit), so bit 11 clears 0x800). A key still held returns true on every frame,
     * which is what scrolling relies on.
     */
    public static boolean checkIntKey(int keyBit) {
        if ((latchedKeys >>> keyBit & 0x1) == 1) {
            latchedKeys &= (1 << keyBit ^ 0xFFFFFFFF);
            return true;
        }
        if ((pressedKeys >>> keyBit & 0x1) == 1)
            return true;
        return false;
    }

    /**
     * Reports a latched or held key and then clears every key, not just this one. At most one
     * consumeKey call succeeds per key press, and any other pending press is lost, so the order of
     * checks decides which action wins.
     */
    public static boolean consumeKey(int keyBit) {
        if ((latchedKeys >>> keyBit & 0x1) == 1) {
            latchedKeys &= (1 << keyBit ^ 0xFFFFFFFF);
            MainCanvas.clearKeys();
            return true;
        }
        if ((pressedKeys >>> keyBit & 0x1) == 1) {
            MainCanvas.clearKeys();
            return true;
        }
        return false;
    }

    /**
     * True if any key is latched or held; when it returns true it also clears all keys.
     */
    private static boolean anyKeyPressed() {
        if (latchedKeys != 0 || pressedKeys != 0) {
            MainCanvas.clearKeys();
            return true;
        }
        return false;
    }

    /**
     * Confirm is the fire game action (bit 14) or digit 5; either one consumes and clears keys.
     */
    public static boolean confirmPressed() {
        if (MainCanvas.consumeKey(14) || MainCanvas.consumeKey(5))
            return true;
        return false;
    }

    /**
     * Draws map play and steps a running script. In order: the map and its name label, the
     * letterbox bars, the bottom bar and menu button, the map view, the black screen, then the
     * event effects and one process() call of the running script. When the role menu is open, only
     * the menu is painted.
     */
    private void drawGameScene(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        if (!MenuScreen.isOpen) {
            if (mapVisible) {
                MapRenderer.getInstance().paint(graphics);
                graphics.drawImage(MenuScreen.mapNameImage, 0, 12, 0);
                DrawUtil.setTextColor(14722096);
                // The map name is column 3 of the map's string record, centred at x 55 on the
                // label image.
                DrawUtil.drawText(graphics, "" + getMapName(currentMapId), 55, 18, Graphics.HCENTER | Graphics.TOP);
            }
            // Bars are letterboxSize * 3 px tall, e.g. 30 px for size 10.
            if (letterboxSize > 0) {
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, letterboxSize * 3);
                graphics.fillRect(0, screenHeight - letterboxSize * 3, screenWidth, letterboxSize * 3);
            }
            if (!restoreConfirmOpen) {
                graphics.drawImage(MenuScreen.cloudImage, 0, screenHeight - MenuScreen.cloudImage.getHeight(), 0);
                if (!mapViewOpen && !eventRunning && !textScreenOpen)
                    graphics.drawImage(MenuScreen.menuImage, screenWidth - MenuScreen.menuImage.getWidth(), screenHeight - MenuScreen.menuImage
                            .getHeight(), 0);
            }
            if (mapViewOpen && !eventRunning)
                MapRenderer.getInstance().paintTileView(graphics, MapRenderer.getInstance().getLayer(2));
            if (blackScreen) {
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
            }
            // Event effects update back to front, so removing a finished one does not skip the
            // next one. They receive menuOpen, and while the pause menu is open the script does
            // not advance.
            if (eventRunning && battleState == 0) {
                EventScript event;
                for (int i = effectList.size() - 1; i >= 0; i--) {
                    (event = (EventScript) effectList.elementAt(i)).update(menuOpen);
                    if (event.finished)
                        effectList.removeElementAt(i);
                }
                // process() runs once per paint, and leftover effects are removed when it ends the
                // event. Keys are cleared afterwards, so a press reaches at most one process()
                // call.
                if (!menuOpen) {
                    scriptList[scriptIndex].process();
                    if (!eventRunning)
                        effectList.removeAllElements();
                    MainCanvas.clearKeys();
                }
            } else if (eventFlags[0] == 95) {
                // Outside events, eventFlags[0] == 95 starts the fade to the ending page.
                drawFadeTransition(graphics, (byte) 14);
            }
        } else {
            mainMenu.paint(graphics);
        }
    }

    /**
     * Darkens the scene in 15 steps, one every other frame (30 frames, about 2.4 s), then wraps
     * the ending text and switches to state 14. While the pause menu is open the overlay is still
     * drawn, but the step does not advance.
     */
    private void drawFadeTransition(Graphics graphics, byte fadeType) {
        if (overlayPixels == null)
            overlayPixels = new int[screenWidth];
        // Step 14 has no case, so that last frame keeps step 13's colour.
        switch (fadeStep) {
            case 0:
                fadeColor = 285212672;
                break;
            case 1:
                fadeColor = 570425344;
                break;
            case 2:
                fadeColor = 855638016;
                break;
            case 3:
                fadeColor = 1140850688;
                break;
            case 4:
                fadeColor = 1426063360;
                break;
            case 5:
                fadeColor = 1711276032;
                break;
            case 6:
                fadeColor = 1996488704;
                break;
            case 7:
                fadeColor = -2013265920;
                break;
            case 8:
                fadeColor = -1728053248;
                break;
            case 9:
                fadeColor = -1442840576;
                break;
            case 10:
                fadeColor = -1157627904;
                break;
            case 11:
                fadeColor = -872415232;
                break;
            case 12:
                fadeColor = -587202560;
                break;
            case 13:
                fadeColor = -301989888;
                break;
        }
        for (int i = overlayPixels.length - 1; i >= 0; i--)
            overlayPixels[i] = fadeColor;
        if (overlayPixels != null)
            graphics.drawRGB(overlayPixels, 0, 0, 0, 0, 240, 320, true);
        if (menuOpen)
            return;
        if (animFrame % 2 == 0) {
            fadeStep++;
            if (fadeStep > 14) {
                fadeStep = 0;
                overlayPixels = null;
                currentTextLines = TransitionHelper.wrapText(endingText, cjkCharWidth * 10, 0);
                changeState((byte) 14);
            }
        }
    }

    /**
     * Orders sortedEntities by descending pixelY, ties by descending pixelX, by swapping slot i
     * with any earlier actor that lies higher or, at equal height, further left. For example,
     * pixelY values {50, 80, 20} become {80, 50, 20}. Only the element at slot i is null-checked,
     * so a missing hero in the last slot is skipped.
     */
    private void sortSprites() {
        for (int i = sortedEntities.length - 1; i > 0; i--) {
            Actor sprite;
            if ((sprite = sortedEntities[i]) != null)
                for (int j = i - 1; j >= 0; j--) {
                    if (sprite.pixelY > sortedEntities[j].pixelY || (sprite.pixelY == sortedEntities[j].pixelY && sprite.pixelX > sortedEntities[j].pixelX)) {
                        sprite = sortedEntities[j];
                        sortedEntities[j] = sortedEntities[i];
                        sortedEntities[i] = sprite;
                    }
                }
        }
    }

    /**
     * Returns the script picked by the last trigger; it is only meaningful while eventRunning is
     * true.
     */
    public final SequenceCursor getCurrentScript() {
        return scriptList[scriptIndex];
    }

    /**
     * Draws the bar image, then covers its unfinished part with a dark rectangle. The 178 px track
     * begins 10 px in, so at 25 percent the cover starts 10 + 44 = 54 px in and is 134 px wide.
     */
    private static void drawLoadBar(Graphics graphics, int x, int y, int percent) {
        graphics.drawImage(loadBarImage, x, y, 0);
        graphics.setColor(11845);
        graphics.fillRect(x + 10 + percent * 178 / 100, y + 3, 178 - percent * 178 / 100, 8);
    }

    /**
     * Map loader for state 9, running one step per frame like the start-up loader and showing the
     * random tip and the progress bar. loadMode 0 enters currentMapId with the current heroes; any
     * other value first reads a saved game through DrawUtil. Both branches end by building the
     * draw order, centring the camera and entering state 7 with loadStep back at 0. An exception
     * is printed and the step is retried on the next frame.
     */
    private void drawMapLoadingScreen(Graphics graphics) {
        System.out.println("-----------------------------------" + loadStep);
        try {
            clearScreen(graphics);
            graphics.drawImage(loadLogoImage, 15, 25, 0);
            DrawUtil.drawRegion(graphics, loadLogoImage, 0, 0, loadLogoImage.getWidth(), loadLogoImage.getHeight(), screenWidth - 15 - loadLogoImage.getWidth(), 25, Sprite.TRANS_MIRROR);
            DrawUtil.setTextColor(6144973);
            DrawUtil.drawText(graphics, "小贴士", screenWidth >> 1, 30, Graphics.HCENTER | Graphics.TOP);
            for (int i = 0; i < loadingTexts.length; i++) {
                DrawUtil.drawText(graphics, loadingTexts[i], screenWidth >> 1, 80 + i * lineHeight, Graphics.HCENTER | Graphics.TOP);
            }
            DrawUtil.setTextColor(358557);
            DrawUtil.drawText(graphics, "读取中......", screenWidth - loadBarImage.getWidth() >> 1, screenHeight - 40 - 2, Graphics.LEFT | Graphics.BOTTOM);
            drawLoadBar(graphics, screenWidth - loadBarImage.getWidth() >> 1, screenHeight - 40, loadStep);
            if (loadMode == 0) {
                // Entering a map during play
                switch (loadStep) {
                    case 0:
                        BackdropRenderer.releaseImage();
                        mapVisible = true;
                        loadStep = 1;
                        break;
                    case 1:
                        resetEventState();
                        loadStep = 10;
                        break;
                    case 10:
                        scriptList = null;
                        DrawUtil.dropSlotRecord();
                        loadMapScripts(currentMapId);
                        loadStep = 20;
                        break;
                    // Maps 13 and 35 always reload NPC.ani and mark it for one more reload, which
                    // happens on the next load of any other map. triggerTable is set to null just
                    // before the map's exits are loaded.
                    case 20:
                        spriteList = null;
                        npcList = null;
                        if (currentMapId != 13 && currentMapId != 35) {
                            if (needNpcReload) {
                                needNpcReload = false;
                                npcAni = CartoonData.loadAnimation("/ani/NPC.ani");
                            }
                        } else {
                            needNpcReload = true;
                            npcAni = CartoonData.loadAnimation("/ani/NPC.ani");
                        }
                        loadMapTiles(currentMapId);
                        triggerTable = null;
                        loadMapExits(currentMapId);
                        loadStep = 30;
                        break;
                    case 30:
                        loadStep = 40;
                        break;
                    case 40:
                        loadStep = 50;
                        break;
                    case 50:
                        spriteCount = 0;
                        loadMapEnemies(currentMapId);
                        loadStep = 60;
                        break;
                    case 60:
                        npcCount = 0;
                        npcList = null;
                        loadMapNpcs(currentMapId);
                        sideObjects = null;
                        sideObjectCount = 0;
                        loadMapThings(currentMapId);
                        loadStep = 70;
                        break;
                    // A new game arrives here with heroList null. One hero (id 0) is created,
                    // configured with configureUnit(0, 9, 5, 1, 3), activated and made the whole
                    // party.
                    case 70:
                        if (heroList == null) {
                            heroList = new Hero[4];
                            partyList = new Hero[1];
                            activePartyCount = 1;
                            heroList[0] = new Hero();
                            heroList[0].instanceId = 0;
                            heroList[0].configureUnit(0, 9, 5, 1, 3);
                            heroList[0].active = true;
                            partyList[0] = heroList[0];
                        }
                        loadStep = 80;
                        break;
                    // The draw list is built here, after the hero exists, so its size covers all
                    // map objects, enemies, NPCs and the hero.
                    case 80:
                        sideObjects = null;
                        sideObjectCount = 0;
                        loadMapThings(currentMapId);
                        buildSortedEntities();
                        effectList.removeAllElements();
                        loadStep = 90;
                        break;
                    case 90:
                        viewX = heroList[0].pixelX;
                        viewY = heroList[0].pixelY;
                        updateCamera();
                        loadStep = 100;
                        break;
                    // Keys are cleared both before and after entering map play, so no press made
                    // during loading reaches it.
                    case 100:
                        System.gc();
                        heroList[0].isFollowingPath = false;
                        heroList[0].isMovingToTarget = false;
                        clearKeys();
                        changeState((byte) 7);
                        System.out.println("*******************************");
                        loadStep = 0;
                        clearKeys();
                        break;
                    default:
                        break;
                }
            } else {
                // Restoring a saved game
                switch (loadStep) {
                    case 0:
                        battleState = 0;
                        BackdropRenderer.releaseImage();
                        MapRenderer.showOverlay = false;
                        mapVisible = true;
                        loadStep = 1;
                        break;
                    case 1:
                        DrawUtil.readSlot();
                        DrawUtil.loadGame();
                        resetEventState();
                        loadStep = 10;
                        break;
                    case 10:
                        scriptList = null;
                        loadMapScripts(currentMapId);
                        loadStep = 20;
                        break;
                    case 20:
                        spriteList = null;
                        npcList = null;
                        if (currentMapId != 13 && currentMapId != 35) {
                            if (needNpcReload) {
                                needNpcReload = false;
                                npcAni = CartoonData.loadAnimation("/ani/NPC.ani");
                            }
                        } else {
                            needNpcReload = true;
                            npcAni = CartoonData.loadAnimation("/ani/NPC.ani");
                        }
                        loadMapTiles(currentMapId);
                        triggerTable = null;
                        loadMapExits(currentMapId);
                        loadStep = 30;
                        break;
                    case 30:
                        loadStep = 40;
                        break;
                    case 40:
                        loadStep = 50;
                        break;
                    case 50:
                        loadStep = 60;
                        break;
                    // When restoring, enemies, NPCs and objects all load in this single step.
                    case 60:
                        npcCount = 0;
                        npcList = null;
                        spriteCount = 0;
                        loadMapEnemies(currentMapId);
                        loadMapNpcs(currentMapId);
                        sideObjects = null;
                        sideObjectCount = 0;
                        loadMapThings(currentMapId);
                        loadStep = 70;
                        break;
                    case 70:
                        loadStep = 80;
                        break;
                    case 80:
                        buildSortedEntities();
                        effectList.removeAllElements();
                        loadStep = 90;
                        break;
                    // Hero 0 restores its own saved state after the camera focus has been taken
                    // from its position.
                    case 90:
                        viewX = heroList[0].pixelX;
                        viewY = heroList[0].pixelY;
                        heroList[0].restoreState();
                        updateCamera();
                        loadStep = 100;
                        break;
                    // The restore branch also closes the challenge dialog and sets loadMode back
                    // to 0 for later map changes.
                    case 100:
                        System.gc();
                        heroList[0].isFollowingPath = false;
                        heroList[0].isMovingToTarget = false;
                        MenuScreen.challengeOpen = false;
                        clearKeys();
                        changeState((byte) 7);
                        loadStep = 0;
                        loadMode = 0;
                        clearKeys();
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the draw list with room for every object, enemy and NPC plus one slot for hero 0,
     * fills it in that order and sorts it. The last slot stays null when there is no hero.
     */
    public final void buildSortedEntities() {
        short slot = 0;
        sortedEntities = new Actor[sideObjectCount + spriteCount + npcCount + 1];
        if (sideObjectCount > 0) {
            for (int i = 0; i < sideObjectCount; i++) {
                sortedEntities[slot] = sideObjects[i];
                slot++;
            }
        }
        if (spriteCount > 0) {
            for (int i = 0; i < spriteCount; i++) {
                sortedEntities[slot] = spriteList[i];
                slot++;
            }
        }
        if (npcCount > 0) {
            for (int i = 0; i < npcCount; i++) {
                sortedEntities[slot] = npcList[i];
                slot++;
            }
        }
        if (heroList[0] != null) {
            sortedEntities[slot] = heroList[0];
        }
        sortSprites();
    }

    /**
     * Reads an NPC file: a count, then for each NPC a length followed by that many shorts. The
     * records are passed to new Enemy objects through loadConfig after the stream is closed.
     */
    private void loadNpcs(String path) {
        try {
            DataInputStream stream = new DataInputStream(MainCanvas.class.getResourceAsStream(path));
            npcCount = stream.readShort();
            short[][] data = new short[npcCount][];
            for (int i = 0; i < npcCount; i++) {
                short length = stream.readShort();
                data[i] = new short[length];
                for (int j = 0; j < length; j++) {
                    data[i][j] = stream.readShort();
                }
            }
            stream.close();
            npcList = new Enemy[npcCount];
            for (int i = 0; i < npcCount; i++) {
                npcList[i] = new Enemy();
                npcList[i].loadConfig(data[i]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads an enemy file: a type count and the types, the unit count, one record length shared by
     * all units, then one record per unit, each passed to a new Hero's initFromConfig. Each type
     * goes through a byte cast, so only values from -128 to 127 are kept unchanged.
     */
    private void loadEnemies(String path) {
        try {
            DataInputStream stream = new DataInputStream(MainCanvas.class.getResourceAsStream(path));
            short typeCount = stream.readShort();
            enemyTypes = new short[typeCount];
            for (int i = 0; i < typeCount; i++) {
                enemyTypes[i] = (byte) stream.readShort();
            }
            spriteCount = stream.readShort();
            short recordLength = stream.readShort();
            short[] record = new short[recordLength];
            spriteList = new Hero[spriteCount];
            for (short s = 0; s < spriteList.length; s++) {
                for (int i = 0; i < record.length; i++) {
                    record[i] = stream.readShort();
                }
                spriteList[s] = new Hero();
                spriteList[s].initFromConfig(record);
            }
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same layout as the NPC file. Each record becomes a Pawn via applyConfig, built from
     * the last record to the first; any exception is printed.
     */
    private void loadThings(String path) {
        try {
            DataInputStream stream = new DataInputStream(MainCanvas.class.getResourceAsStream(path));
            sideObjectCount = stream.readShort();
            short[][] data = new short[sideObjectCount][];
            for (int i = 0; i < sideObjectCount; i++) {
                short length = stream.readShort();
                data[i] = new short[length];
                for (int j = 0; j < length; j++) {
                    data[i][j] = stream.readShort();
                }
            }
            sideObjects = new Pawn[sideObjectCount];
            for (int i = sideObjectCount - 1; i >= 0; i--) {
                sideObjects[i] = new Pawn();
                sideObjects[i].applyConfig(data[i]);
            }
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a script file: the script count, then for each script its row count and every row as a
     * length followed by shorts, then a UTF string. Unless that string is "null", a count and that
     * many UTF strings become the script's names. One final short after all the scripts sets
     * scriptCount.
     */
    private void loadScripts(String path) {
        try {
            DataInputStream stream = new DataInputStream(MainCanvas.class.getResourceAsStream(path));
            short count = stream.readShort();
            scriptList = new SequenceCursor[count];
            for (int i = 0; i < count; i++) {
                scriptList[i] = new SequenceCursor();
                short rows = stream.readShort();
                scriptList[i].table = new short[rows][];
                for (int j = 0; j < rows; j++) {
                    short length = stream.readShort();
                    scriptList[i].table[j] = new short[length];
                    for (int m = 0; m < length; m++) {
                        scriptList[i].table[j][m] = stream.readShort();
                    }
                }
                if (!stream.readUTF().equals("null")) {
                    short textCount = stream.readShort();
                    scriptList[i].names = new String[textCount];
                    for (int j = 0; j < textCount; j++) {
                        scriptList[i].names[j] = stream.readUTF();
                    }
                }
            }
            scriptCount = stream.readShort();
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Actor findEntity(int type, int index) {
        Actor found = null;
        // Type 0 with index 0 means the hero. Otherwise the NPC with matching phase and instanceId is
        // searched for, and null is returned if none matches.
        if (type != 0 || index != 0) {
            for (int i = instance.npcCount - 1; i >= 0; i--) {
                if (instance.npcList[i].phase == type && instance.npcList[i].instanceId == index) {
                    found = instance.npcList[i];
                    break;
                }
            }
        } else {
            found = heroList[0];
        }
        if (found == null) {
            System.out.println("type-------------->" + type + "ind------------->" + index);
        }
        return found;
    }

    /**
     * Clears script progress for a new map: no running event or reverse scan, and scriptIndex and
     * scriptCount at 0. A letterbox of -1 becomes 10 (30 px bars); any other value becomes 0.
     */
    private void resetEventState() {
        scriptIndex = 0;
        eventRunning = false;
        reverseScripts = false;
        if (letterboxSize == -1) {
            letterboxSize = 10;
        } else {
            letterboxSize = 0;
        }
        scriptCount = 0;
    }

    /**
     * Recentres MapRenderer's camera on viewX, viewY.
     */
    public final void updateCamera() {
        MapRenderer.centerCamera(viewX, viewY);
    }

    /**
     * Moves the camera focus at most step pixels per call toward a target and returns true once it
     * is there. The camera position for the target is computed first and remembered. The focus
     * snaps to the target when the moved focus already gives that same camera (as when the map
     * edges hold the camera still) or lies within 1 px. From 100 px away with step 8, a call moves
     * 8 px and returns false.
     */
    public final boolean moveCameraTowards(int targetX, int targetY, short step) {
        if (this.viewX == targetX && this.viewY == targetY) {
            updateCamera();
            return true;
        }
        // centerCamera is called with the target only to read back cameraX and cameraY; the
        // updateCamera calls below put the camera back on the focus.
        MapRenderer.centerCamera(targetX, targetY);
        int targetCameraX = MapRenderer.cameraX;
        int targetCameraY = MapRenderer.cameraY;
        int distance;
        if ((distance = MathUtil.sqrt((targetX - this.viewX) * (targetX - this.viewX) + (targetY - this.viewY) * (targetY - this.viewY))) > step) {
            distance = step;
        }
        // The step is split into x and y parts using MathUtil's integer sin and cos, whose
        // products are divided by 4096.
        int angle = MathUtil.atan2(targetY - this.viewY, targetX - this.viewX);
        int dx = distance * MathUtil.sin(angle * 25736 / 360) / 4096;
        int dy = -(distance * MathUtil.cos(angle * 25736 / 360) / 4096);
        this.viewX += dx;
        this.viewY += dy;
        updateCamera();
        if (targetCameraX == MapRenderer.cameraX && targetCameraY == MapRenderer.cameraY) {
            this.viewX = targetX;
            this.viewY = targetY;
            updateCamera();
            return true;
        }
        if (Math.abs(targetX - this.viewX) <= 1 && Math.abs(targetY - this.viewY) <= 1) {
            this.viewX = targetX;
            this.viewY = targetY;
            updateCamera();
            return true;
        }
        return false;
    }

    /**
     * Writes a field of flagBits[word]: width 1 is bit slot, width 2 is the two bits starting at
     * slot * 2. The field is cleared and the value added, so the value has to fit the width.
     * setFlag(3, 5, 2, 2) clears bits 10-11 of word 3 and adds 2 << 10. Any other width changes
     * nothing.
     */
    public final void setFlag(int word, int slot, int value, int width) {
        switch (width) {
            case 1:
                flagBits[word] = (flagBits[word] & ~(1L << slot)) + ((long) value << slot);
                return;
            case 2:
                flagBits[word] = (flagBits[word] & ~(3L << (slot << 1))) + ((long) value << (slot << 1));
                break;
            default:
                break;
        }
    }

    /**
     * Reads a field written by setFlag with the same word, slot and width; any other width returns
     * 0.
     */
    public final long getFlag(int word, int slot, int width) {
        switch (width) {
            case 1:
                if (word == 5) {
                    System.out.println("" + (int) (flagBits[word] >> slot & 1L));
                }
                return flagBits[word] >> slot & 1L;
            case 2:
                return flagBits[word] >> (slot << 1) & 3L;
            default:
                return 0L;
        }
    }

    /**
     * Tap to walk. In map play, with no battle, role menu, event or current path, a tap on a point
     * hero 0 can occupy is turned into map coordinates by adding the camera position. The hero is
     * then given a path there and switched to mode 20. Every tap clears keys.
     */
    public final void pointerPressed(int x, int y) {
        if (battleState > 0) {
            return;
        }
        if (MenuScreen.isOpen) {
            return;
        }
        switch (screenState) {
            case 7:
                if (!eventRunning && !heroList[0].isFollowingPath && heroList[0].canOccupy(x, y, false)) {
                    System.out.println("startFindPath");
                    heroList[0].isMovingToTarget = true;
                    heroList[0].targetX = MapRenderer.cameraX + x;
                    heroList[0].targetY = MapRenderer.cameraY + y;
                    heroList[0].path = heroList[0].getPathTo(MapRenderer.cameraX + x, MapRenderer.cameraY + y);
                    heroList[0].stepIndex = 0;
                    if (heroList[0].getMode() != 20) {
                        heroList[0].setMode((byte) 20);
                        heroList[0].updateAnimation();
                    }
                }
                break;
            default:
                break;
        }
        clearKeys();
    }

    /**
     * Releasing the pointer clears keys as well.
     */
    public final void pointerReleased(int x, int y) {
        clearKeys();
    }

    /**
     * Runs the battle phases that belong to paint. Phase 2 sets up the combatants and their
     * positions, 3 starts Battle and its intro animation, 4 waits for that animation, 5 paints the
     * running battle, and 6 and 7 lead to 99. Phase 99 restores the map hero and returns to map
     * play, or to the title when Battle.defeatState is positive and restoreAfter is false.
     */
    private void drawBattle(Graphics graphics) {
        switch (battleState) {
            case 2: {
                // Party members take battle slots 0 to 3; enemies take slots 4 onward.
                for (short s = 0; s < partyList.length; s++) {
                    partyList[s].initBattle();
                    partyList[s].battleSlot = s;
                }
                for (short s = 0; s < Battle.enemies.length; s++) {
                    // Enemy levels follow story progress only in battles started by a map enemy
                    // and not from the task board.
                    if (encounterMonsterIndex != -1 && !MenuScreen.taskBoardActive) {
                        Actor enemy = Battle.enemies[s];
                        // Enemy level follows story progress in eventFlags[0]
                        int row = 0;
                        short level = 0;
                        // levelData rows are [threshold, level]. The enemy gets the level of the
                        // last row whose threshold is below flag 0.
                        while (eventFlags[0] > GameData.levelData[row][0]) {
                            level = GameData.levelData[row][1];
                            row++;
                            if (row >= GameData.levelData.length) {
                                break;
                            }
                        }
                        // With levelData {{10, 1}, {20, 2}, {40, 3}} and flag 0 at 25, the loop
                        // takes level 1, then 2, and stops at 40, giving level 2. If flag 0 is not
                        // above the first threshold, the level stays 0.
                        enemy.unitLevel = level;
                    }
                    Battle.enemies[s].initBattle();
                    Battle.enemies[s].battleSlot = s + 4;
                }
                // Party sizes outside 1-4 leave positions unchanged; the enemy switch below
                // behaves the same way.
                switch (partyList.length) {
                    case 1:
                        partyList[0].battleX = battleLayouts[0][0];
                        partyList[0].battleY = battleLayouts[0][1];
                        break;
                    case 2:
                        partyList[0].battleX = battleLayouts[1][0];
                        partyList[0].battleY = battleLayouts[1][1];
                        partyList[1].battleX = battleLayouts[1][2];
                        partyList[1].battleY = battleLayouts[1][3];
                        break;
                    case 3:
                        partyList[0].battleX = battleLayouts[2][0];
                        partyList[0].battleY = battleLayouts[2][1];
                        partyList[1].battleX = battleLayouts[2][2];
                        partyList[1].battleY = battleLayouts[2][3];
                        partyList[2].battleX = battleLayouts[2][4];
                        partyList[2].battleY = battleLayouts[2][5];
                        break;
                    case 4:
                        partyList[0].battleX = battleLayouts[3][0];
                        partyList[0].battleY = battleLayouts[3][1];
                        partyList[1].battleX = battleLayouts[3][2];
                        partyList[1].battleY = battleLayouts[3][3];
                        partyList[2].battleX = battleLayouts[3][4];
                        partyList[2].battleY = battleLayouts[3][5];
                        partyList[3].battleX = battleLayouts[3][6];
                        partyList[3].battleY = battleLayouts[3][7];
                        break;
                    default:
                        break;
                }
                switch (Battle.enemies.length) {
                    case 1:
                        Battle.enemies[0].battleX = battleLayouts[4][0];
                        Battle.enemies[0].battleY = battleLayouts[4][1];
                        break;
                    case 2:
                        Battle.enemies[0].battleX = battleLayouts[5][0];
                        Battle.enemies[0].battleY = battleLayouts[5][1];
                        Battle.enemies[1].battleX = battleLayouts[5][2];
                        Battle.enemies[1].battleY = battleLayouts[5][3];
                        break;
                    case 3:
                        Battle.enemies[0].battleX = battleLayouts[6][0];
                        Battle.enemies[0].battleY = battleLayouts[6][1];
                        Battle.enemies[1].battleX = battleLayouts[6][2];
                        Battle.enemies[1].battleY = battleLayouts[6][3];
                        Battle.enemies[2].battleX = battleLayouts[6][4];
                        Battle.enemies[2].battleY = battleLayouts[6][5];
                        break;
                    case 4:
                        Battle.enemies[0].battleX = battleLayouts[7][0];
                        Battle.enemies[0].battleY = battleLayouts[7][1];
                        Battle.enemies[1].battleX = battleLayouts[7][2];
                        Battle.enemies[1].battleY = battleLayouts[7][3];
                        Battle.enemies[2].battleX = battleLayouts[7][4];
                        Battle.enemies[2].battleY = battleLayouts[7][5];
                        Battle.enemies[3].battleX = battleLayouts[7][6];
                        Battle.enemies[3].battleY = battleLayouts[7][7];
                        break;
                    default:
                        break;
                }
                // Combatants are the party members in order followed by the enemies, then sorted
                // by Battle.sortCombatants.
                Battle.combatants = null;
                Battle.combatants = new Hero[1];
                Battle.combatants[0] = partyList[0];
                for (short s = 1; s < partyList.length; s++) {
                    Battle.combatants = DrawUtil.appendActor(Battle.combatants, (short) Battle.combatants.length, partyList[s]);
                }
                for (short s = 0; s < Battle.enemies.length; s++) {
                    Battle.combatants = DrawUtil.appendActor(Battle.combatants, (short) Battle.combatants.length, Battle.enemies[s]);
                }
                Battle.sortCombatants(Battle.combatants);
                // Scanning down to index 1, each living combatant overwrites nextActor, so it ends
                // at the lowest index above 0 with hp above 0. Index 0 is not examined, and
                // nextActor is left untouched if no combatant qualifies.
                for (int i = Battle.combatants.length - 1; i > 0; i--) {
                    if (Battle.combatants[i].hp > 0) {
                        Battle.nextActor = i;
                    }
                }
                Battle.turnCounter = 0;
                Battle.getInstance().selection = Battle.getInstance().initialSelection;
                Battle.actionStep = 0;
                battleState = 3;
                battlePlayer.drawOrigin(graphics, 0, 0, false);
                return;
            }
            // Switches Battle to mode 1, starts it, and plays animation 2 of the transition over
            // the first battle frame.
            case 3:
                Battle.setMode((byte) 1);
                Battle.getInstance().start();
                Battle.getInstance().paint(graphics);
                battlePlayer.drawOrigin(graphics, 0, 0, false);
                battlePlayer.setAnimation(2);
                battleState = 4;
                return;
            // When the intro animation ends, its player is dropped and the battle runs (phase 5).
            case 4:
                Battle.getInstance().paint(graphics);
                battlePlayer.drawOrigin(graphics, 0, 0, false);
                if (battlePlayer.finished) {
                    battlePlayer = null;
                    battleState = 5;
                    return;
                }
                break;
            case 5:
                MidiPlayer.selectTrack((short) -100);
                Battle.getInstance().paint(graphics);
                return;
            // The map enemy that started this battle is deactivated before cleanup.
            case 6:
                if (encounterMonsterIndex >= 0) {
                    spriteList[encounterMonsterIndex].active = false;
                }
                battleState = 99;
                return;
            case 7:
                battleState = 99;
                return;
            case 8:
                return;
            // Cleanup: hero 0 stands again facing its last direction, and Battle resets. A
            // positive defeatState without restoreAfter sends the game to the title on map 0;
            // restoreAfter instead refills every party member's hp and mp. Music returns to the
            // current map's track.
            case 99:
                typeCharIndex = 0;
                heroList[0].setMode((byte) 0);
                heroList[0].setDirection(heroList[0].lastDir);
                heroList[0].updateAnimation();
                Battle.getInstance().reset();
                battleState = 0;
                if (Battle.defeatState > 0 && !Battle.restoreAfter) {
                    changeState((byte) 6);
                    menuSubIndex = 0;
                    currentMapId = 0;
                }
                if (Battle.restoreAfter) {
                    for (int i = 0; i < partyList.length; i++) {
                        partyList[i].hp = partyList[i].getMaxHp();
                        partyList[i].mp = partyList[i].getMaxMp();
                    }
                }
                Battle.restoreAfter = false;
                battlePlayer = null;
                MidiPlayer.selectTrack(currentMapId);
                break;
            default:
                break;
        }
    }

    /**
     * Removes the last party member whose phase equals type and lowers activePartyCount. With no
     * match the slot stays 0, so the first member is removed.
     */
    public static void removePartyMember(short type) {
        short slot = 0;
        for (short s = 0; s < partyList.length; s++) {
            if (partyList[s].phase == type) {
                slot = s;
            }
        }
        partyList = DrawUtil.removeActor(partyList, slot);
        activePartyCount--;
    }

    /**
     * Column 3 of the map's GameData string record is its display name.
     */
    public static String getMapName(int mapId) {
        return GameData.getMapStrings(mapId)[3];
    }

    /**
     * Each map record marks with "1" whether a data file exists: column 5 for scripts, 7 for
     * enemies, 4 for exits, 6 for NPCs and 8 for objects. The file name appends the map id, e.g.
     * /juqing_3.dat.
     */
    private void loadMapScripts(int mapId) {
        if (Integer.parseInt(GameData.getMapStrings(mapId)[5]) == 1) {
            loadScripts("/juqing_" + mapId + ".dat");
        }
    }

    private void loadMapEnemies(int mapId) {
        if (Integer.parseInt(GameData.getMapStrings(mapId)[7]) == 1) {
            loadEnemies("/enemy_" + mapId + ".dat");
        }
    }

    /**
     * The exits file goes to MapRenderer.loadObjectGrid; the map id is logged in either case.
     */
    private static void loadMapExits(int mapId) {
        if (Integer.parseInt(GameData.getMapStrings(mapId)[4]) == 1) {
            MapRenderer.getInstance();
            MapRenderer.loadObjectGrid("/exit_" + mapId + ".dat");
        }
        System.out.println("id------------------------------>" + mapId);
    }

    private void loadMapNpcs(int mapId) {
        if (Integer.parseInt(GameData.getMapStrings(mapId)[6]) == 1) {
            loadNpcs("/NPC_" + mapId + ".dat");
        }
    }

    private void loadMapThings(int mapId) {
        if (Integer.parseInt(GameData.getMapStrings(mapId)[8]) == 1) {
            loadThings("/things_" + mapId + ".dat");
        }
    }

    private static void loadMapTiles(int mapId) {
        MapRenderer.getInstance().loadMap((short) mapId);
    }

    /**
     * Called when the canvas leaves the screen. During map play the pause menu opens unless a menu
     * is already open, battle setup (phase 2) is running or Battle.battleStarted is false; on the
     * ending page it always opens. Play therefore stays paused on return. Music stops and keys are
     * cleared in every state.
     */
    protected final void hideNotify() {
        canvasVisible = false;
        switch (screenState) {
            case 7:
                if (!menuOpen && !MenuScreen.isOpen && battleState != 2 && !MenuScreen.isVisible && Battle.battleStarted) {
                    menuOpen = true;
                    menuSubIndex = 0;
                }
                break;
            case 14:
                menuOpen = true;
                menuSubIndex = 0;
                break;
            default:
                break;
        }
        MidiPlayer.stopAll();
        clearKeys();
    }

    /**
     * Called when the canvas returns. Restarts the music that fits the state: -10 for the title,
     * settings, help, about and load list, -50 for credits, the map track for map play and the
     * task and puzzle screens, -100 for cutscene stages 1-21. Most states skip this while the
     * pause menu is open. Keys are cleared.
     */
    protected final void showNotify() {
        canvasVisible = true;
        switch (screenState) {
            case 6:
                MidiPlayer.selectTrack((short) -10);
                break;
            case 7:
                if (!menuOpen && (screenState != 14 && battleState <= 0)) {
                    MidiPlayer.selectTrack(currentMapId);
                }
                break;
            case 10:
            case 11:
            case 12:
            case 18:
            case 23:
                if (!menuOpen) {
                    MidiPlayer.selectTrack((short) -10);
                }
                break;
            case 24:
                if (!menuOpen) {
                    MidiPlayer.selectTrack((short) -50);
                }
                break;
            case 27:
            case 28:
                MidiPlayer.selectTrack(currentMapId);
                break;
            case 30:
                if (cutsceneState > 0 && cutsceneState < 22) {
                    MidiPlayer.selectTrack((short) -100);
                }
                break;
            default:
                break;
        }
        clearKeys();
    }

    /**
     * Shows the ending lines and uncovers them with black bars. Each unpaused frame moves the bar
     * on the current line one CJK character to the right, and after 11 frames the next line
     * starts. Once textLine exceeds lines.length + 3 the credits begin: for 3 lines that is
     * textLine 7, after 77 frames or about 6.2 s.
     */
    private void drawTextPage(Graphics graphics, String[] lines, int x, int y, byte nextState) {
        graphics.setColor(16767884);
        for (int i = 0; i < lines.length; i++) {
            graphics.drawString(lines[i], 120, 60 + i * fontHeight, Graphics.HCENTER | Graphics.TOP);
        }
        graphics.setColor(0);
        if (!menuOpen) {
            textCharPos++;
            if (textCharPos > 10) {
                textCharPos = 0;
                this.textLine++;
                if (this.textLine - 3 > lines.length) {
                    textCharPos = 0;
                    this.textLine = 0;
                    changeState((byte) 24);
                    MidiPlayer.selectTrack((short) -50);
                }
            }
        }
        // Black bars uncover the text line by line
        for (int line = this.textLine; line < lines.length; line++) {
            // The current line's bar starts textCharPos characters in, so the text to its left is
            // visible; later lines stay fully covered.
            if (line == this.textLine) {
                graphics.fillRect((screenWidth - cjkCharWidth * 10) / 2 + textCharPos * cjkCharWidth, 60 + fontHeight * line, cjkCharWidth * 10, fontHeight);
            } else {
                graphics.fillRect((screenWidth - cjkCharWidth * 10) / 2, 60 + fontHeight * line, cjkCharWidth * 10, fontHeight);
            }
        }
        // A confirm while lines are still being uncovered reveals them all; a confirm after that
        // goes to the credits. Key bit 17 opens the pause menu.
        if (confirmPressed()) {
            if (textCharPos < 10 && this.textLine < lines.length) {
                textCharPos = 10;
                this.textLine = lines.length;
            } else {
                textCharPos = 0;
                this.textLine = 0;
                changeState((byte) 24);
                MidiPlayer.selectTrack((short) -50);
            }
        }
        if (consumeKey(17)) {
            menuSubIndex = 0;
            MidiPlayer.stopAll();
            menuOpen = true;
        }
    }

    /**
     * Credits. Lines scroll up 2 px per frame and are coloured by band: dim near the bottom,
     * brightest in the middle, medium near the top. The first line is drawn twice, 1 px apart.
     * When the last line passes above y 20, the list resets to 300, the flags are cleared and the
     * title opens. With fontHeight 14 and the 29 credit lines this takes about 344 frames, roughly
     * 27.5 s.
     */
    private void drawScrollText(Graphics graphics, String[] lines, int x, int y, int width, int height, byte nextState) {
        graphics.setClip(0, 20, width, height);
        int length = lines.length;
        if (!menuOpen) {
            creditsY -= 2;
            // checkIntKey does not consume, so holding key bit 17, fire or digit 5 keeps the
            // faster 5 px speed on every frame.
            if (checkIntKey(17) || checkIntKey(14) || checkIntKey(5)) {
                creditsY -= 3;
            }
        }
        for (int i = 0; i < length; i++) {
            if (creditsY + fontHeight * i > height + 20 - (fontHeight << 1)) {
                graphics.setColor(3616542);
            } else if (creditsY + fontHeight * i < height + 20 - (fontHeight << 1) + 1 && creditsY + fontHeight * i > height + 20 - 3 * fontHeight) {
                graphics.setColor(7167292);
            } else if (creditsY + fontHeight * i < height + 20 - 3 * fontHeight + 1 && creditsY + fontHeight * i > 21) {
                graphics.setColor(11901795);
            } else if (creditsY + fontHeight * i < 21) {
                graphics.setColor(7167292);
            }
            if (i == 0) {
                graphics.drawString(lines[i], (screenWidth >> 1) + 1, creditsY + fontHeight * i, Graphics.HCENTER | Graphics.TOP);
            }
            graphics.drawString(lines[i], screenWidth >> 1, creditsY + fontHeight * i, Graphics.HCENTER | Graphics.TOP);
        }
        if (creditsY + fontHeight * length < 20) {
            creditsY = 300;
            currentMapId = 0;
            menuOpen = false;
            for (short s = 0; s < eventFlags.length; s++) {
                eventFlags[s] = 0;
            }
            menuSubIndex = 0;
            changeState((byte) 6);
            clearKeys();
        }
    }

    /**
     * typeLastIndex becomes length - 1, so a 5-character line is complete at index 4.
     */
    public final void initTypewriter(String text) {
        typeLastIndex = text.length() - 1;
        // Called every frame while a line types out; the states restart only with a new line.
        if (typeCharIndex == 0)
            charStates = new byte[text.length()];
    }

    /**
     * Draws the revealed part of text one character per frame, each glyph charWidth - 1 = 12 px
     * after the previous one. A confirm after the line is complete moves to the next dialogTexts
     * line, or to map play after the last one. In Battle state 15 and in the cutscene state the
     * confirm is consumed and nothing else happens, because those screens advance their own lines.
     */
    public final void drawTypewriter(String text, Graphics graphics, int x, int y, int color) {
        graphics.setColor(color);
        int offset = 0;
        int i = 0;
        try {
            // Each revealed character bounces up briefly before settling
            for (; i <= typeCharIndex; i++) {
                char charAt = text.charAt(i);
                // A newly revealed character shows on the baseline for one frame, then 2 px up,
                // then 1 px up, and then settles back on the baseline.
                switch (charStates[i]) {
                    case 0:
                        DrawUtil.drawChar(graphics, charAt, x + offset, y, 0);
                        break;
                    case 1:
                        DrawUtil.drawChar(graphics, charAt, x + offset, y - 2, 0);
                        break;
                    case 2:
                        DrawUtil.drawChar(graphics, charAt, x + offset, y - 1, 0);
                        break;
                    case 3:
                        DrawUtil.drawChar(graphics, charAt, x + offset, y, 0);
                        break;
                    default:
                        break;
                }
                offset += charWidth - 1;
            }
            for (int j = 0; j <= typeCharIndex; j++) {
                charStates[j]++;
                if (charStates[j] > 3) {
                    charStates[j] = 3;
                }
            }
            if (typeCharIndex < typeLastIndex) {
                typeCharIndex++;
            }
            // Returns unless the line is complete and key bit 17 or confirm is pressed. Because of
            // short-circuiting, the keys are tested, and consumed, only once the line is complete.
            if (typeCharIndex != typeLastIndex || !consumeKey(17) && !confirmPressed()) {
                return;
            }
            Battle.getInstance();
            if (Battle.getState() == 15 || screenState == 30) {
                return;
            }
            typeCharIndex = 0;
            typeLineIndex++;
            if (typeLineIndex != dialogTexts.length) {
                initTypewriter(dialogTexts[typeLineIndex]);
                return;
            }
            typeCharIndex = 0;
            typeLineIndex = 0;
            changeState((byte) 7);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs pause item menuSubIndex: 0 closes the menu and resumes the map track, 1 opens the
     * settings overlay, 2 the help overlay, and 3 the return-to-title dialog, also closing the
     * task board and the map view. For items 1-3 the pause menu stays open underneath.
     */
    private void handleMenuSelect() {
        switch (menuSubIndex) {
            case 0:
                menuOpen = false;
                MidiPlayer.selectTrack(currentMapId);
                break;
            case 1:
                screenTitle = "游戏设置";
                settingsOpen = true;
                break;
            case 2:
                screenTitle = "游戏帮助";
                helpOpen = true;
                break;
            case 3:
                MenuScreen.taskBoardActive = false;
                mapViewOpen = false;
                returnToTitleConfirmOpen = true;
                break;
        }
    }

    /**
     * Draws the settings page: the header, a speaker image with an extra image over it at volume
     * 0, arrows on both sides of a bar, and a knob at x 75 + 18 * volume, so volumes 0 to 5 map to
     * x 75 to 165. The five images load on first use.
     */
    private void drawSettings(Graphics graphics) {
        graphics.setColor(347253);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        MenuScreen.drawFramedPanel(graphics, 5, 40, screenWidth - 10, screenHeight - 40, 5292491);
        MenuScreen.drawFrame2(graphics, 0, 0, screenWidth, screenHeight);
        MenuScreen.drawDivider(graphics, 0, 35, screenWidth);
        MenuScreen.drawFrame(graphics, screenWidth - 120 >> 1, 4, 120, 30);
        DrawUtil.setTextColor(16777215);
        DrawUtil.drawText(graphics, screenTitle, screenWidth >> 1, 4 + (30 - lineHeight >> 1), Graphics.HCENTER | Graphics.TOP);
        graphics.drawImage(MenuScreen.backButtonImage, screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
        if (settingsImageA == null)
            settingsImageA = DrawUtil.loadImage("/ui/shezhi-01.gxz");
        if (settingsImageB == null)
            settingsImageB = DrawUtil.loadImage("/ui/shezhi-02.gxz");
        if (settingsImageC == null)
            settingsImageC = DrawUtil.loadImage("/ui/shezhi-03.gxz");
        if (settingsImageD == null)
            settingsImageD = DrawUtil.loadImage("/ui/shezhi-04.gxz");
        if (settingsImageE == null)
            settingsImageE = DrawUtil.loadImage("/ui/shezhi-05.gxz");
        graphics.drawImage(settingsImageA, screenWidth >> 1, screenHeight / 3, Graphics.HCENTER | Graphics.VCENTER);
        if (MidiPlayer.volume < 1)
            graphics.drawImage(settingsImageE, (screenWidth >> 1) + 1, screenHeight / 3 + 1, Graphics.HCENTER | Graphics.VCENTER);
        DrawUtil.drawRegion(graphics, settingsImageD, 0, 0, 15, 15, (screenWidth >> 1) - settingsImageC.getWidth() - 20, (screenHeight >> 1) - 3, 0);
        DrawUtil.drawRegion(graphics, settingsImageD, 15, 0, 15, 15, (screenWidth >> 1) + settingsImageC.getWidth() + 5, (screenHeight >> 1) - 3, 0);
        graphics.drawImage(settingsImageC, screenWidth >> 1, screenHeight >> 1, Graphics.RIGHT | Graphics.TOP);
        DrawUtil.drawTransformed(graphics, settingsImageC, screenWidth >> 1, screenHeight >> 1, Graphics.LEFT | Graphics.TOP, Sprite.TRANS_MIRROR);
        graphics.drawImage(settingsImageB, 75 + 18 * MidiPlayer.volume, (screenHeight >> 1) - 3, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Help keys: left and right change the tab with wrap-around and reset scrolling, up and down
     * scroll, and key bit 18 resets the tab. From the title help screen (state 11) it then returns
     * to the title; otherwise it closes the overlay.
     */
    private void updateHelpInput() {
        if (MainCanvas.consumeKey(10) || MainCanvas.consumeKey(4)) {
            scrollOffset = 0;
            helpIndex--;
            if (helpIndex < 0)
                helpIndex = helpTitles.length - 1;
            switch (helpIndex) {
                case 0:
                    activeHelpTexts = helpTexts;
                    break;
                case 1:
                    activeHelpTexts = ruleTexts;
                    break;
                case 2:
                    activeHelpTexts = controlTexts;
                    break;
            }
        }
        if (MainCanvas.consumeKey(12) || MainCanvas.consumeKey(6)) {
            scrollOffset = 0;
            helpIndex++;
            if (helpIndex >= helpTitles.length)
                helpIndex = 0;
            switch (helpIndex) {
                case 0:
                    activeHelpTexts = helpTexts;
                    break;
                case 1:
                    activeHelpTexts = ruleTexts;
                    break;
                case 2:
                    activeHelpTexts = controlTexts;
                    break;
            }
        }
        if (MainCanvas.consumeKey(11) || MainCanvas.consumeKey(2)) {
            scrollOffset--;
            if (scrollOffset < 0)
                scrollOffset = 0;
        }
        if (MainCanvas.consumeKey(13) || MainCanvas.consumeKey(8)) {
            scrollOffset++;
            if (scrollOffset > optionTexts.length - this.visibleItemCount)
                scrollOffset = optionTexts.length - this.visibleItemCount;
        }
        if (MainCanvas.consumeKey(18)) {
            activeHelpTexts = helpTexts;
            helpIndex = 0;
            scrollOffset = 0;
            if (screenState == 11) {
                changeState((byte) 6);
                return;
            }
            helpOpen = false;
        }
    }

    /**
     * Draws the help page: the header, three tabs with the hand beside the selected one, and the
     * page text. Pages of up to 15 lines are drawn in full; longer pages show a 15-line window
     * with bobbing arrows for each direction that can still scroll.
     */
    private void drawHelp(Graphics graphics) {
        graphics.setColor(347253);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        MenuScreen.drawFramedPanel(graphics, 5, 60, screenWidth - 10, screenHeight - 40 - 20, 5292491);
        MenuScreen.drawFrame2(graphics, 0, 0, screenWidth, screenHeight);
        MenuScreen.drawDivider(graphics, 0, 35, screenWidth);
        MenuScreen.drawFrame(graphics, screenWidth - 120 >> 1, 4, 120, 30);
        DrawUtil.setTextColor(16777215);
        DrawUtil.drawText(graphics, screenTitle, screenWidth >> 1, 4 + (30 - lineHeight >> 1), Graphics.HCENTER | Graphics.TOP);
        // Tab spacing is (width - 6 characters) / 4, and each tab is two characters wide, so tab t
        // starts at spacing + (spacing + 26) * t: x 40, 106 and 172 on a 240 px screen.
        int tabSpacing = (screenWidth - 6 * charWidth) / 4;
        int tabY = 35 + (35 - lineHeight >> 1);
        for (int t = 0; t < helpTitles.length; t++) {
            DrawUtil.drawText(graphics, helpTitles[t], tabSpacing + (tabSpacing + 2 * charWidth) * t, tabY, 0);
            if (helpIndex == t)
                DrawUtil.drawRegion(graphics, MenuScreen.handImage, 0, 0, MenuScreen.handImage.getWidth(), MenuScreen.handImage.getHeight(), tabSpacing + (tabSpacing + 2 * charWidth) * t - MenuScreen.handImage
                        .getWidth(), tabY, Sprite.TRANS_MIRROR_ROT180);
        }
        if (activeHelpTexts.length <= this.visibleItemCount) {
            for (int i = 0; i < activeHelpTexts.length; i++)
                DrawUtil.drawText(graphics, activeHelpTexts[i], 120, 85 + i * lineHeight, Graphics.HCENTER | Graphics.TOP);
        } else {
            if (scrollOffset == 0) {
                DrawUtil.drawRegion(graphics, MenuScreen.numberArrowImage, 0, 0, MenuScreen.numberArrowImage.getWidth(), MenuScreen.numberArrowImage.getHeight(), screenWidth - MenuScreen.numberArrowImage.getWidth() >> 1, 92 + this.visibleItemCount * lineHeight + animFrame % 3, Sprite.TRANS_MIRROR_ROT180);
            } else if (scrollOffset == activeHelpTexts.length - this.visibleItemCount) {
                DrawUtil.drawRegion(graphics, MenuScreen.numberArrowImage, 0, 0, MenuScreen.numberArrowImage.getWidth(), MenuScreen.numberArrowImage.getHeight(), screenWidth - MenuScreen.numberArrowImage.getWidth() >> 1, 68 - animFrame % 3, Sprite.TRANS_NONE);
            } else {
                DrawUtil.drawRegion(graphics, MenuScreen.numberArrowImage, 0, 0, MenuScreen.numberArrowImage.getWidth(), MenuScreen.numberArrowImage.getHeight(), screenWidth - MenuScreen.numberArrowImage.getWidth() >> 1, 92 + this.visibleItemCount * lineHeight + animFrame % 3, Sprite.TRANS_MIRROR_ROT180);
                DrawUtil.drawRegion(graphics, MenuScreen.numberArrowImage, 0, 0, MenuScreen.numberArrowImage.getWidth(), MenuScreen.numberArrowImage.getHeight(), screenWidth - MenuScreen.numberArrowImage.getWidth() >> 1, 68 - animFrame % 3, Sprite.TRANS_NONE);
            }
            for (int i = scrollOffset; i < this.visibleItemCount + scrollOffset; i++)
                DrawUtil.drawText(graphics, activeHelpTexts[i], 120, 85 + (i - scrollOffset) * lineHeight, Graphics.HCENTER | Graphics.TOP);
        }
        graphics.drawImage(MenuScreen.backButtonImage, screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
        updateHelpInput();
    }

    /**
     * Draws the about page in the same frame style as help. When aboutLines fits within
     * aboutVisibleLines, all lines are drawn from y 70; otherwise an 18-line window with arrows is
     * shown.
     */
    private void drawAbout(Graphics graphics) {
        graphics.setColor(347253);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        MenuScreen.drawFramedPanel(graphics, 5, 40, screenWidth - 10, screenHeight - 40, 5292491);
        MenuScreen.drawFrame2(graphics, 0, 0, screenWidth, screenHeight);
        MenuScreen.drawDivider(graphics, 0, 35, screenWidth);
        MenuScreen.drawFrame(graphics, screenWidth - 120 >> 1, 4, 120, 30);
        DrawUtil.setTextColor(16777215);
        DrawUtil.drawText(graphics, screenTitle, screenWidth >> 1, 4 + (30 - lineHeight >> 1), Graphics.HCENTER | Graphics.TOP);
        if (aboutLines.length <= this.aboutVisibleLines) {
            for (int i = 0; i < aboutLines.length; i++)
                DrawUtil.drawText(graphics, aboutLines[i], 120, 70 + i * lineHeight, Graphics.HCENTER | Graphics.TOP);
        } else {
            if (scrollOffset == 0) {
                DrawUtil.drawRegion(graphics, MenuScreen.numberArrowImage, 0, 0, MenuScreen.numberArrowImage.getWidth(), MenuScreen.numberArrowImage.getHeight(), screenWidth - MenuScreen.numberArrowImage.getWidth() >> 1, 70 + this.aboutVisibleLines * lineHeight + animFrame % 3, Sprite.TRANS_MIRROR_ROT180);
            } else if (scrollOffset == aboutLines.length - this.aboutVisibleLines) {
                DrawUtil.drawRegion(graphics, MenuScreen.numberArrowImage, 0, 0, MenuScreen.numberArrowImage.getWidth(), MenuScreen.numberArrowImage.getHeight(), screenWidth - MenuScreen.numberArrowImage.getWidth() >> 1, 60 - animFrame % 3, Sprite.TRANS_NONE);
            } else {
                DrawUtil.drawRegion(graphics, MenuScreen.numberArrowImage, 0, 0, MenuScreen.numberArrowImage.getWidth(), MenuScreen.numberArrowImage.getHeight(), screenWidth - MenuScreen.numberArrowImage.getWidth() >> 1, 70 + this.aboutVisibleLines * lineHeight + animFrame % 3, Sprite.TRANS_MIRROR_ROT180);
                DrawUtil.drawRegion(graphics, MenuScreen.numberArrowImage, 0, 0, MenuScreen.numberArrowImage.getWidth(), MenuScreen.numberArrowImage.getHeight(), screenWidth - MenuScreen.numberArrowImage.getWidth() >> 1, 60 - animFrame % 3, Sprite.TRANS_NONE);
            }
            for (int i = scrollOffset; i < this.aboutVisibleLines + scrollOffset; i++)
                DrawUtil.drawText(graphics, aboutLines[i], 120, 70 + (i - scrollOffset) * lineHeight, Graphics.HCENTER | Graphics.TOP);
        }
        graphics.drawImage(MenuScreen.backButtonImage, screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
        updateAboutInput();
    }

    /**
     * Up and down scroll the about text; key bit 18 resets the scroll and returns to the title.
     */
    private void updateAboutInput() {
        if (MainCanvas.consumeKey(11) || MainCanvas.consumeKey(2)) {
            scrollOffset--;
            if (scrollOffset < 0)
                scrollOffset = 0;
        }
        if (MainCanvas.consumeKey(13) || MainCanvas.consumeKey(8)) {
            scrollOffset++;
            if (scrollOffset > this.aboutLines.length - this.aboutVisibleLines)
                scrollOffset = this.aboutLines.length - this.aboutVisibleLines;
        }
        if (MainCanvas.consumeKey(18)) {
            scrollOffset = 0;
            changeState((byte) 6);
        }
    }

    /**
     * Draws the load list for state 23 with the same card layout as the save list, headed by
     * screenTitle.
     */
    private void drawSaveMenu(Graphics graphics) {
        graphics.setColor(347253);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        MenuScreen.drawFramedPanel(graphics, 5, 40, screenWidth - 10, screenHeight - 40, 5292491);
        MenuScreen.drawFrame2(graphics, 0, 0, screenWidth, screenHeight);
        MenuScreen.drawDivider(graphics, 0, 35, screenWidth);
        MenuScreen.drawFrame(graphics, screenWidth - 120 >> 1, 4, 120, 30);
        DrawUtil.setTextColor(16777215);
        DrawUtil.drawText(graphics, screenTitle, screenWidth >> 1, 4 + (30 - lineHeight >> 1), Graphics.HCENTER | Graphics.TOP);
        for (int i = 0; i < 5; i++) {
            MenuScreen.drawRecordCard(graphics, 10, 50 + i * 50, screenWidth - 20, 50, i, false);
            if (menuCursor == i) {
                MenuScreen.drawRecordCard(graphics, 10, 50 + i * 50, screenWidth - 20, 50, i, true);
                DrawUtil.drawRegion(graphics, MenuScreen.handImage, 0, 0, MenuScreen.handImage.getWidth(), MenuScreen.handImage.getHeight(), 20 - MenuScreen.handImage.getWidth(), 50 + i * 50 + 20, Sprite.TRANS_MIRROR_ROT180);
            }
        }
        graphics.drawImage(MenuScreen.confirmButtonImage, 0, screenHeight - MenuScreen.cloudImage.getHeight(), 0);
        graphics.drawImage(MenuScreen.backButtonImage, screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
    }

    /**
     * Returns the last party member whose phase equals type, or null if there is none.
     */
    public static Hero findPartyMember(int type) {
        Hero found = null;
        for (int i = 0; i < partyList.length; i++) {
            if (partyList[i].phase == type) {
                found = partyList[i];
            }
        }
        return found;
    }

    /**
     * Fills the 40 x 40 buffer with a single ARGB value and builds an alpha-processed image from
     * it.
     */
    private static void initShadeImage() {
        for (int i = 0; i < shadeBuffer.length; i++) {
            shadeBuffer[i] = 1965828913;
        }
        Image.createRGBImage(shadeBuffer, 40, 40, true);
    }

    /**
     * Renders the map scene into an off-screen image, copies its pixels into captureBuffer, and
     * then hides the map for later frames. drawGameScene also updates effects and steps a running
     * script, so a capture made during an event advances it once.
     */
    public final void captureScreen() {
        Image image;
        Graphics graphics = (image = Image.createImage(screenWidth, screenHeight)).getGraphics();
        captureBuffer = new int[screenWidth * screenHeight];
        drawGameScene(graphics);
        image.getRGB(captureBuffer, 0, screenWidth, 0, 0, screenWidth, screenHeight);
        mapVisible = false;
    }

    /**
     * Draws image row by row, shifting each 1 px row sideways by waveAmplitude * sin(angle). The
     * angle rises by 10 degrees per row starting at 10 and returns to 0 at 360, giving a 36-row
     * period; row 8 (90 degrees) gets the full shift. The clip is restored to the full screen
     * afterwards.
     */
    public static void drawWave(Graphics graphics, Image image, int x, int y) {
        int width = image.getWidth();
        int height = image.getHeight();
        int angle = 0;
        for (int row = 0; row < height; row++) {
            angle += 10;
            if (angle >= 360) {
                angle = 0;
            }
            int amplitude = MainCanvas.waveAmplitude;
            int a = angle;
            // sin(0..90 degrees) scaled by 1000
            int[] sinTable = { 0, 17, 35, 52, 70, 87, 105, 122, 139, 156, 174, 191, 208, 225, 242, 259, 276, 292, 309, 326,
                    342, 358, 375, 391, 407, 423, 438, 454, 469, 485, 500, 515, 530, 545, 559, 574, 588, 602, 616, 629,
                    643, 656, 669, 682, 695, 707, 719, 731, 743, 755, 766, 777, 788, 799, 809, 819, 829, 839, 848, 857,
                    866, 875, 883, 891, 899, 906, 914, 921, 927, 934, 940, 946, 951, 956, 961, 966, 970, 974, 978, 982,
                    985, 988, 990, 993, 995, 996, 997, 998, 999, 999, 1000 };
            if (a > 360) {
                a %= 360;
            }
            // amplitude*sin(a)/1000 over four quadrants. With waveAmplitude 60 and a=30 the offset is
            // 60*500/1000 = 30 px.
            int offset = 0 + amplitude * (a >= 0 && a <= 90 ? sinTable[a]
                    : a > 90 && a <= 180 ? sinTable[180 - a] : a > 180 && a <= 270 ? -sinTable[a - 180] : -sinTable[360 - a])
                    / 1000;
            // The clip allows only one screen row at the shifted x, and the image is drawn with
            // its top at 0, so only image row number row shows, moved sideways by offset.
            graphics.setClip(offset, row + 0, width, 1);
            graphics.drawImage(image, offset, 0, 0);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Creates the four cutscene heroes, the cg animation and the four portrait images when they
     * are missing, and places the first portrait 40 px left of the screen. It must run before
     * state 30 reaches stage 1, which draws cgActorA.
     */
    public final void loadCutsceneAssets() {
        if (cgActorA == null) {
            (cgActorA = new Hero()).setSpriteByType(0);
        }
        if (cgActorB == null) {
            (cgActorB = new Hero()).setSpriteByType(1);
        }
        if (cgActorC == null) {
            (cgActorC = new Hero()).setSpriteByType(2);
        }
        if (cgActorD == null) {
            (cgActorD = new Hero()).setSpriteByType(3);
        }
        if (cgAni == null)
            cgAni = CartoonData.loadAnimation("/ani/cg.ani");
        if (MenuScreen.headLongImage == null)
            MenuScreen.headLongImage = DrawUtil.loadImage("/ui/headlong.gxz");
        if (MenuScreen.headYingImage == null)
            MenuScreen.headYingImage = DrawUtil.loadImage("/ui/headying.gxz");
        if (MenuScreen.headHaImage == null)
            MenuScreen.headHaImage = DrawUtil.loadImage("/ui/headha.gxz");
        if (MenuScreen.headNongImage == null)
            MenuScreen.headNongImage = DrawUtil.loadImage("/ui/headnong.gxz");
        cutsceneX = -40;
    }

    /**
     * Slides a portrait to the right from cutsceneX: 20 px per tick for ticks 1-5, 1 px for ticks
     * 6-14, then 30 px per tick, while letterbox bars around y 70 open over the first 6 ticks.
     * Starting from -40 it reaches 60 after 5 ticks and 69 after 14. Once it is fully past the
     * right edge, the next stage starts with cutsceneX at screenWidth + 20 for the following
     * slide.
     */
    private void drawSlideIn(Graphics graphics, Image portrait, short nextState) {
        fadeSprite.drawAtPos(graphics, menuOpen);
        cutsceneTimer++;
        if (cutsceneTimer < 6) {
            cutsceneX += 20;
        } else if (cutsceneTimer < 15) {
            cutsceneX++;
        } else {
            cutsceneX += 30;
        }
        graphics.drawImage(portrait, cutsceneX, 41, 0);
        drawLetterbox(graphics, 70, 60, 60, 6, true, cutsceneTimer);
        if (cutsceneX - portrait.getWidth() > screenWidth) {
            cutsceneTimer = 0;
            cutsceneX = screenWidth + 20;
            cutsceneState = nextState;
        }
    }

    /**
     * Mirror image of drawSlideIn, drawn at y 161 with bars around y 190 and moving left. It ends
     * when the portrait is fully off the left edge, and the next slide-in starts from that
     * position.
     */
    private void drawSlideLeft(Graphics graphics, Image portrait, short nextState) {
        fadeSprite.drawAtPos(graphics, menuOpen);
        cutsceneTimer++;
        if (cutsceneTimer < 6) {
            cutsceneX -= 20;
        } else if (cutsceneTimer < 15) {
            cutsceneX--;
        } else {
            cutsceneX -= 30;
        }
        DrawUtil.drawTransformed(graphics, portrait, cutsceneX, 161, 0, Sprite.TRANS_MIRROR);
        drawLetterbox(graphics, 190, 60, 60, 6, true, cutsceneTimer);
        if (cutsceneX + portrait.getWidth() < 0) {
            cutsceneTimer = 0;
            cutsceneState = nextState;
        }
    }

    /**
     * Closes the letterbox bars around lbY over 7 ticks while the effect plays, then starts actor
     * animation 13, drops the effect player and moves to nextState.
     */
    private void drawActorFade(Graphics graphics, Hero actor, short nextState, short animId, int lbY) {
        cutsceneTimer++;
        fadeSprite.drawAtPos(graphics, menuOpen);
        drawLetterbox(graphics, lbY, 60, 60, 6, false, cutsceneTimer);
        if (cutsceneTimer > 6) {
            actor.resetAnim((short) 13);
            cutsceneTimer = 0;
            fadeSprite = null;
            cutsceneState = nextState;
        }
    }

    /**
     * Maps a step 0-9 to a ramp of grey levels. Ascending runs from black (0) at step 0 to white
     * (-1) at step 9, and descending runs the same ramp in reverse. Outside 0-9, ascending returns
     * white and descending returns black. The result is also stored in textFadeColor.
     */
    private int colorForIndex(int index, boolean ascending) {
        switch (index) {
            case 0:
                if (!ascending) {
                    textFadeColor = -1;
                    return textFadeColor;
                }
                textFadeColor = 0;
                return textFadeColor;
            case 1:
                if (ascending) {
                    textFadeColor = 1052944;
                    return textFadeColor;
                }
                textFadeColor = 14211545;
                return textFadeColor;
            case 2:
                if (ascending) {
                    textFadeColor = 2565926;
                    return textFadeColor;
                }
                textFadeColor = 12434877;
                return textFadeColor;
            case 3:
                if (ascending) {
                    textFadeColor = 4342338;
                    return textFadeColor;
                }
                textFadeColor = 10526623;
                return textFadeColor;
            case 4:
                if (ascending) {
                    textFadeColor = 6316128;
                    return textFadeColor;
                }
                textFadeColor = 8355711;
                return textFadeColor;
            case 5:
                if (ascending) {
                    textFadeColor = 8355711;
                    return textFadeColor;
                }
                textFadeColor = 6316128;
                return textFadeColor;
            case 6:
                if (ascending) {
                    textFadeColor = 10526623;
                    return textFadeColor;
                }
                textFadeColor = 4342338;
                return textFadeColor;
            case 7:
                if (ascending) {
                    textFadeColor = 12434877;
                    return textFadeColor;
                }
                textFadeColor = 2565926;
                return textFadeColor;
            case 8:
                if (ascending) {
                    textFadeColor = 14211545;
                    return textFadeColor;
                }
                textFadeColor = 1052944;
                return textFadeColor;
            case 9:
                if (ascending) {
                    textFadeColor = -1;
                    return textFadeColor;
                }
                textFadeColor = 0;
                return textFadeColor;
        }
        if (ascending) {
            textFadeColor = -1;
            return textFadeColor;
        }
        textFadeColor = 0;
        return textFadeColor;
    }

    /**
     * Types cutsceneLines[line] in white at height y, centred by its character count.
     */
    private void drawTypewriterLine(Graphics graphics, int line, int y) {
        drawTypewriter(cutsceneLines[line], graphics, (screenWidth - cutsceneLines[line].length() * charWidth) / 2, y, -1);
    }

    /**
     * Bars reach 60 px from centerY. In sliding mode at progress 3, each bar is 30 px tall: the
     * top one from centerY - 60 and the bottom one from centerY + 30. Past progress 6 the sliding
     * heights are negative, and fillRect draws nothing.
     */
    private static void drawLetterbox(Graphics graphics, int centerY, int boxY, int boxW, int boxH, boolean sliding, int progress) {
        graphics.setColor(0);
        if (sliding) {
            // Over 6 ticks the bars around centerY open 10 px per tick (sliding) or close by the same
            // amount (not sliding).
            graphics.fillRect(0, centerY - 60, screenWidth, 60 - progress * 60 / 6);
            graphics.fillRect(0, centerY + progress * 60 / 6, screenWidth, 60 - progress * 60 / 6);
            return;
        }
        graphics.fillRect(0, centerY - 60, screenWidth, 0 + progress * 60 / 6);
        graphics.fillRect(0, centerY + 60 - progress * 60 / 6, screenWidth, 0 + progress * 60 / 6);
    }
}
