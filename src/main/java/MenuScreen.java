/*
 * Draws and drives the in-game menu. paint draws the frame, tab strip, party strip and footer,
 * then the page chosen by menuState, then an overlay chosen by dialogState. updateState reads the
 * keys for the current dialogState and moves between states through setMode, and refreshState
 * rebuilds a tab's list data and pageSize whenever the tab bar changes tab or is re-entered. Every
 * list shares selectedIndex2, cursorInPage, scrollOffset and pageSize, so each state resets them
 * on entry and exit. Separate static entry points draw and drive the destination picker, the task
 * board and the help pages; loadImages must run before any drawing, because every image field
 * starts null.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 游戏菜单系统大屏幕类
 * 用于管理游戏内菜单系统的所有功能，包括状态、装备、物品、合成、任务和保存等模块
 * 采用多级菜单结构，支持页面滚动、选择和确认操作
 */
// Menu screen drawing routines for the upgrade, skill, equipment and item
// panels, the input handling for those menus, and shared number, bar and
// frame helpers.
public final class MenuScreen {
  /**
   * Cleared by updateState when the tab bar is closed with key 18 and when a save is loaded from
   * mode 51. This class only ever sets it to false, so whatever opens the menu is responsible for
   * setting it to true.
   */
  public static boolean isOpen = false;
  /**
   * Cleared by updateSelection when a destination is chosen, just before the game state changes to
   * 9. This class never sets it to true.
   */
  public static boolean isVisible = false;
  // 确认模式标志
  public static boolean confirmMode = false;
  /**
   * Fixed layout size. drawPage, drawDestinationMenu, drawTaskScreen and the mode-21 overlay use
   * it for centring, apart from MainCanvas.screenWidth and screenHeight, which the rest of the
   * menu uses. drawPage's help box is 230 by 190 because of these two values.
   */
  private static int screenWidth = 240;
  private static int screenHeight = 320;
  public static Image mapPanelBImage = null;
  public static Image mapNameImage = null;
  public static Image map08Image = null;
  public static Image map07Image = null;
  public static Image roleShadowImage = null;
  public static Image nightImage = null;
  public static Image backImage = null;
  private static Image cornerImage2 = null;
  public static Image corner1Image = null;
  private static Image corner2Image = null;
  private static Image corner3Image = null;
  public static Image handImage = null;
  private static Image mainPanelImage = null;
  private static Image headerBarImage = null;
  public static Image levelImage = null;
  public static Image ui001_4Image = null;
  public static Image ui001_3Image = null;
  private static Image fajuImage = null;
  private static Image materialImage = null;
  private static Image ui001_1Image = null;
  public static Image ui001_8Image = null;
  private static Image ui001HeImage = null;
  private static Image ui001_2Image = null;
  private static Image ui001_6Image = null;
  private static Image ui001_7Image = null;
  public static Image meteorRightImage = null;
  public static Image meteorLeftImage = null;
  public static Image mapArrowImage = null;
  public static Image mapRoleImage = null;
  public static Image uiNameImage = null;
  /**
   * A strip of 13 equal glyph cells. drawNumber takes cell n for digit n, and drawFraction draws
   * cell 10 between its two numbers, so the image width must divide into 13 cells for the glyphs
   * to line up.
   */
  public static Image digitImage = null;
  public static Image nameShenImage = null;
  public static Image nameJingImage = null;        // 井字图标
  public static Image nameChuImage = null;
  public static Image nameHaImage = null;
  public static Image nameYingImage = null;
  public static Image nameLongImage = null;
  public static Image shenBarImage = null;
  public static Image jingBarImage = null;
  public static Image confirmButtonImage = null;
  public static Image backButtonImage = null;
  private static Image scrollDotImage = null;
  private static Image scrollUpImage = null;
  private static Image scrollDownImage = null;
  private static Image equipFrameImage = null;
  public static Image numberArrowImage = null;
  public static Image fiveKeyImage = null;
  public static Image cloudImage = null;
  public static Image menuImage = null;
  public static Image fireCornerImage = null;
  public static Image fireCorner1Image = null;
  public static Image ui001_8cImage = null;
  public static Image ui001_8dImage = null;
  public static Image ui001_3cImage = null;
  public static Image ui001_3dImage = null;
  public static Image ui001_4cImage = null;
  public static Image ui001_4dImage = null;
  public static Image ui001_8BImage = null;
  public static Image ui001_9Image = null;
  public static Image ui001_9BImage = null;
  public static Image ui001_3BImage = null;
  public static Image ui001_4BImage = null;
  public static Image killBImage = null;
  public static Image killAImage = null;
  public static Image killCImage = null;
  public static Image killDImage = null;
  public static Image ui001_10Image = null;
  public static Image ui001_10BImage = null;
  public static Image ui001_10CImage = null;
  public static Image ui001_10DImage = null;
  public static Image fireMenuArrowImage = null;
  public static Image fireLevelImage = null;
  public static Image fireBarImage = null;
  public static Image fireHeadFrameImage = null;
  public static Image hpNum1Image = null;
  public static Image hpNum1BImage = null;
  public static Image hpNum2Image = null;
  public static Image hpNum2BImage = null;
  public static Image hpNum3Image = null;
  public static Image hpNum3BImage = null;
  public static Image hpNum4Image = null;
  public static Image hpNum4BImage = null;
  public static Image hpNum5Image = null;
  public static Image hpNum5BImage = null;
  public static Image winImage = null;
  public static Image loseImage = null;
  public static Image iceImage = null;
  public static Image fireImage = null;
  public static Image thunderImage = null;
  public static Image emptyImage = null;
  public static Image arrowImage = null;
  private static Image arrow1Image = null;
  private static Image arrow2Image = null;
  private static Image arrow3Image = null;
  public static Image headLongImage = null;
  public static Image headYingImage = null;
  public static Image headNongImage = null;
  public static Image headHaImage = null;
  public static Image qiImage = null;
  public static Image qiNumImage = null;
  public static Image buffImage = null;
  public static Image fireMenuImage = null;
  private static Image hfdImage = null;
  public static Image starImage = null;
  private static Image jx5Image = null;
  private static Image jx5xImage = null;
  // The names the menu pages draw with; loadImages sets each from the loaded image it shows.
  private static Image cornerImage3 = null;
  // 静态图像资源定义	
  public static Image cursorImage2 = null;          // 光标图像
  public static Image firstSlotIcon = null;
  public static Image skillIcon3 = null;
  private static Image altSlotIcon = null;
  private static Image tabIcon2 = null;
  private static Image tabIcon3 = null;
  public static Image backgroundImage2= null;           // 背景图像
  public static Image dialogImage = null;
  public static Image backgroundImage= null;           // 背景图像
  public static Image iconImage = null;
  /**
   * Tab strip icons, assigned in loadImages from the loaded images. paint draws one over each tab
   * tile; tab 4 uses tabIcon3 instead of a field of its own.
   */
  private static Image statusTabIcon;
  public static Image equipTabIcon;
  private static Image craftTabIcon;
  private static Image itemTabIcon;
  private static Image saveTabIcon;
  /**
   * The uiNameImage alias. The status tab draws it four times as row backgrounds, 56 pixels apart,
   * whatever the party size.
   */
  public static Image rowBackgroundImage;
  public static Image jingTiaoImage;
  public static Image dialogIcon;
  public static Image selectFrameImage;
  public static Image cursorImage= null;           // 光标图像	
  public static Image pointerImage = null;
  public static Image titleImage = null;
  private static Image scrollTopCap = null;
  private static Image scrollBottomCap = null;
  /**
   * The nightImage alias that drawFrameWithBackground stacks eight times down the left of the
   * screen behind every dialog box.
   */
  public static Image background = null;
  private static Image jiatou2Image = null;
  private static Image jiatou3Image = null;
  public static Image shaBImage = null;
  private static Image circleIcon = null;
  /**
   * Six tabs. The length bounds menuState when the tab bar wraps left or right, and drawPanel
   * shows tabNames[menuState] as the page title.
   */
  private static String[] tabNames = {
    "状态", "装备", "道具", "合成", "任务", "保存"
  };
  /**
   * Static, so it outlives any one MenuScreen instance. It is set back to 0 when the menu closes
   * or a save is loaded, and paint, refreshState and the entry switch in mode 10 all branch on it.
   */
  public static int menuState = 0;       // 当前选中的标签页
  /**
   * While this is not -1, paint covers every other tab with headerBarImage and hides the tab
   * cursor on this one. setMode(10) puts it back to -1, so every return to the tab bar clears it.
   */
  private int highlightedTab=-1;    // 已进入的标签页，-1表示未进入	
  private int restoreHintScroll=0;        // 底栏提示前半句的滚动位置
  private int partyHintScroll=0;          // 底栏提示后半句的滚动位置
  /**
   * Six row labels for the small item detail box. drawItemDetail pairs row i with statValues[i],
   * and the two identical entries label the two status-effect rows that loadItemData fills with
   * labels instead of numbers.
   */
  private static String[] attributeNames = {
    "防", "速", "运", "免疫", "免疫", "法魂"
  };
  /**
   * Only the category 7 branch of loadItemData fills it, always with six strings. Category 0 sets
   * it to null, and the other categories leave the previous item's strings in place.
   */
  private static String[] statValues;
  // 合成菜单分类
  private static String[] categoryNames={"法器","材料"};  // 分类名称
  /**
   * 0 selects GameData.craftRecipeData and 1 selects GameData.craftMaterialData, both in
   * refreshState and in updateState. It wraps over categoryNames, so it stays 0 or 1, and
   * cancelling the craft page sets it back to 0.
   */
  private static int categoryIndex=0;    // 当前分类索引
  private static int itemTabIndex=0;        // 道具菜单当前分类索引
  /**
   * One hint per item tab. The length of four is the wrap bound for itemTabIndex; selectTabList,
   * drawTabPanel and the confirm switch in mode 2 assume the same four tabs in the same order.
   */
  private static String[] itemHints = {
    "法器:   可进行抽取", "法具", "素材:   可进行抽取", "任务物品"
  };
  private static short[][] currentList;                 // 当前分类的物品列表，[i][0]为物品id
  // 装备菜单相关变量
  private int listX=0;                     // 列表X坐标
  private int listY = 0;
  private int listWidth = 0;
  private int listRowHeight = 0;
  // rows: [0] item, [1] material A, [2] count A, [3] material B, [4] count B, [5] soul cost
  // 合成菜单相关变量
  private static short[][] craftList;  // 合成列表
  /**
   * Values 0 to 5 are the input states of tabs 0 to 5, and 10 is the tab bar. The other values are
   * overlays, for example 30 and 31 for crafting, 51 and 52 for saving, and 110 to 131 for
   * equipment lists and notices. Only setMode writes this field. The starting value -1 matches no
   * case in paint or updateState.
   */
  private static int dialogState=-1;  // 当前菜单子状态
  /**
   * Number of updates a notice waits before it accepts confirm. Modes 60, 112, 123 and 130
   * decrement it once per updateState call and set it back to 12 after confirm. paint shows the
   * key icon for those notices only once it reaches 0.
   */
  private static int delayTicks=12;   // 延迟时间
  /**
   * Always between 1 and maxCraftCount while the amount dialog is open.
   */
  private static int craftCount=1;    // 合成数量
  /**
   * Recomputed by the craft confirm in mode 3 as the smallest of the two material limits, the soul
   * limit and 99. In mode 30, craftCount wraps against it in both directions.
   */
  private static int maxCraftCount=99;     // 可合成的最大数量	
  /**
   * Options of the prompt on screen. Code that enters modes 0, 11, 12, 13, 21, 31, 51 or 111
   * builds this array first, because the drawing and input code for those modes reads its length.
   * Most exits from those prompts set it back to null.
   */
  private static String[] choiceLabels;  // 选项文本列表
  /**
   * Index into choiceLabels. The left and right keys wrap it from 0 to length - 1, and every
   * prompt starts it at 0.
   */
  private static int selectedIndex;    // 选择索引
  /**
   * Wrapped description of the item that loadItemData last loaded. drawSlotPanel for slot 0,
   * drawItemDetail and drawMaterialDetail read it; category 6 items leave it unchanged.
   */
  private static String[] detailLines;
  /**
   * Shared by several screens: craft descriptions, the treasure skill list, the armor list, the
   * result notices from modes 11 and 111, and the task board. Each screen rewrites it before
   * showing it, so its value only describes the screen that set it last.
   */
  public static String[] descriptionLines;  // 描述文本	
  /**
   * Second wrapped text column. It is filled together with descriptionLines when the treasure
   * skill list or the armor list moves, and set to null with it when those lists close.
   */
  private static String[] descriptions;    // 描述数据
  /**
   * Set only by the category 6 branch of loadItemData, from entries 1 and 2 of the item's skill
   * strings, wrapped to five character widths. drawSkillPanel and the first item tab draw them,
   * with skill lines from y 121 and option lines from y 169.
   */
  private static String[] skillNames;
  private static String[] optionNames;
  /**
   * Skill title, taken from entry 0 of the skill strings. loadItemData sets it for category 6, and
   * the craft handlers and refreshState set it for recipe category 0.
   */
  private static String savedTitle;         // 保存的标题
  // 列表渲染配置
  public static short pageSize=4;           // 每页显示的物品数量
  public static short cursorInPage=0;	//当前页光标位置
  public static short scrollOffset=0;	      // 当前页滚动偏移量
  /**
   * Absolute index of the highlighted row in the list on screen. The item, craft, quest, skill,
   * armor, destination and task lists all share it, so every screen resets it to 0 when it opens
   * or closes. The scrolling handlers keep selectedIndex2 equal to scrollOffset + cursorInPage.
   */
  public static int selectedIndex2 = 0;
  /**
   * Rows built for the list overlays, with a layout per mode: four columns for the treasure skill
   * list (mode 110), five for the armor list (mode 120) and seven for the item list (mode 131). It
   * is set to null when those lists close.
   */
  private static String[][] detailRows;// 详细信息行
  /**
   * Slot within the selected member's equipSlots. Slot 0 is the treasure and slot 6 uses its
   * own list.
   */
  private static int slotIndex=0;  // 槽位索引
  /**
   * Index into MainCanvas.partyList of the member shown on the equipment page.
   */
  private static int memberIndex=0;        // 队伍成员索引
  /**
   * Rows of {quest index, value from eventFlags}. refreshState rebuilds it each time tab 4 is
   * selected, and drawQuestScreen passes both values to getStoryStrings.
   */
  private short[][] questTable=null;   // 任务列表数据	
  /**
   * drawMessageDialog picks an entry by its style argument, so style must be 0 to 2;
   * drawConfirmDialog always shows entry 2.
   */
  private static String[] failureMessages = {"能力不足，暂无法挑战", "尚未开放", "是否挑战侠义榜"};
  /**
   * Four destination rows in on-screen button order. updateSelection wraps selectedIndex2 over
   * this table's length and treats row 3 as locked.
   */
  private static short[][] destinationTable = {
    {2, 32, 5, 0},
    {6, 1, 5, 2},
    {36, 2, 11, 2},
    {11, 15, 27, 3}
  };
  /**
   * This class only clears it, when the task board list is left with key 18; setting it is up to
   * the code that opens the board.
   */
  public static boolean taskBoardActive = false;
  /**
   * While this is true, updateSelection ignores up and down, and the next confirm only clears it.
   */
  public static boolean lockedNoticeOpen = false;
  /**
   * Set when the lead hero's tier is below the selected stage's level requirement. While it is
   * set, the next confirm in updateTaskInput clears it.
   */
  public static boolean challengeOpen = false;
  /**
   * Selected answer in the task board's yes/no dialog: 0 starts the battle and 1 backs out. It is
   * set to 1 whenever the dialog opens or closes, and drawConfirmDialog places the cursor's right
   * edge at 90 + 43 × confirmChoice.
   */
  private static byte confirmChoice = 1;
  /**
   * Page index inside a help section. updateCycle advances it and sets it to 0 on cancel; drawPage
   * reads it for section 0 and passes it to drawStatusHelp for section 3.
   */
  private static int cycleStep = 0;
  /**
   * Titles for drawPage, indexed by its section argument. The nine entries line up with drawPage's
   * cases 0 to 8.
   */
  private static String[] helpCategories = {
    "关于战斗", "关于法宝和法器", "关于属性", "关于状态变化", "关于法魂点数", "关于合成", "关于必杀", "关于光阵", "关于快速反应按键"
  };

public static void loadImages() {
	// The reload flag is cleared for the duration of the loads and restored afterwards, so any
	// check made inside DrawUtil.loadImage sees it as false. The caller's value survives the call
	// unchanged.
	boolean npcNeed = MainCanvas.needNpcReload;
	MainCanvas.needNpcReload = false;
	// Each image is loaded only while its field is still null. Repeated calls keep the images
	// already loaded and fill only the fields that are still empty.
	if (ui001_8cImage == null){ui001_8cImage = DrawUtil.loadImage("/ui/UI001_8c.gxz");}
	if (ui001_8dImage == null){ui001_8dImage = DrawUtil.loadImage("/ui/UI001_8d.gxz");}
	if (ui001_3cImage == null){ui001_3cImage = DrawUtil.loadImage("/ui/UI001_3c.gxz");}
	if (ui001_3dImage == null){ui001_3dImage = DrawUtil.loadImage("/ui/UI001_3d.gxz");}
	if (ui001_4cImage == null){ui001_4cImage = DrawUtil.loadImage("/ui/UI001_4c.gxz");}
	if (ui001_4dImage == null){ui001_4dImage = DrawUtil.loadImage("/ui/UI001_4d.gxz");}
	if (hfdImage == null){hfdImage = DrawUtil.loadImage("/ui/hfd.gxz");}
	if (starImage == null){starImage = DrawUtil.loadImage("/ui/xing.gxz");}
	if (hpNum5BImage == null){hpNum5BImage = DrawUtil.loadImage("/ui/hpnum5B.gxz");}
	if (jx5Image == null){jx5Image = DrawUtil.loadImage("/ui/jx5.gxz");}
	if (jx5xImage == null){jx5xImage = DrawUtil.loadImage("/ui/jx5x.gxz");}
	if (hpNum5Image == null){hpNum5Image = DrawUtil.loadImage("/ui/hpnum5.gxz");}
	if (ui001_10CImage == null){ui001_10CImage = DrawUtil.loadImage("/ui/UI001_10C.gxz");}
	if (ui001_10DImage == null){ui001_10DImage = DrawUtil.loadImage("/ui/UI001_10D.gxz");}
	if (emptyImage == null){emptyImage = DrawUtil.loadImage("/ui/kong.gxz");}
	if (fireMenuImage == null){fireMenuImage = DrawUtil.loadImage("/ui/firemenu.gxz");}
	if (buffImage == null){buffImage = DrawUtil.loadImage("/ui/buff.gxz");}
	if (levelImage == null){levelImage = DrawUtil.loadImage("/ui/UILV.gxz");}
	if (arrow1Image == null){arrow1Image = DrawUtil.loadImage("/ui/UI009-jiatou1.gxz");}
	if (arrow2Image == null){arrow2Image = DrawUtil.loadImage("/ui/UI009-jiatou2.gxz");}
	if (arrow3Image == null){arrow3Image = DrawUtil.loadImage("/ui/UI009-jiatou3.gxz");}
	if (map07Image == null){map07Image = DrawUtil.loadImage("/ui/map_07.gxz");}
	if (map08Image == null){map08Image = DrawUtil.loadImage("/ui/map_08.gxz");}
	if (headLongImage == null){headLongImage = DrawUtil.loadImage("/ui/headlong.gxz");}
	if (headYingImage == null){headYingImage = DrawUtil.loadImage("/ui/headying.gxz");}
	if (headNongImage == null){headNongImage = DrawUtil.loadImage("/ui/headnong.gxz");}
	if (headHaImage == null){headHaImage = DrawUtil.loadImage("/ui/headha.gxz");}
	if (qiImage == null){qiImage = DrawUtil.loadImage("/ui/qi.gxz");}
	if (qiNumImage == null){qiNumImage = DrawUtil.loadImage("/ui/qinum.gxz");}
	if (arrowImage == null){arrowImage = DrawUtil.loadImage("/ui/jiantou.gxz");}
	if (iceImage == null){iceImage = DrawUtil.loadImage("/ui/bing.gxz");}
	if (fireImage == null){fireImage = DrawUtil.loadImage("/ui/huo.gxz");}
	if (thunderImage == null){thunderImage = DrawUtil.loadImage("/ui/lei.gxz");}
	if (winImage == null){winImage = DrawUtil.loadImage("/ui/win.gxz");}
	if (loseImage == null) {
		loseImage = DrawUtil.loadImage("/ui/lose.gxz");
	}
	if (hpNum4Image == null){hpNum4Image = DrawUtil.loadImage("/ui/hpnum4.gxz");}
	if (hpNum4BImage == null){hpNum4BImage = DrawUtil.loadImage("/ui/hpnum4B.gxz");}
	if (hpNum1Image == null){hpNum1Image = DrawUtil.loadImage("/ui/hpnum1.gxz");}
	if (hpNum1BImage == null){hpNum1BImage = DrawUtil.loadImage("/ui/hpnum1B.gxz");}
	if (hpNum2Image == null){hpNum2Image = DrawUtil.loadImage("/ui/hpnum2.gxz");}
	if (hpNum2BImage == null){hpNum2BImage = DrawUtil.loadImage("/ui/hpnum2B.gxz");}
	if (meteorLeftImage == null){meteorLeftImage = DrawUtil.loadImage("/ui/liuxing_Zuo.gxz");}
	if (mapArrowImage == null){mapArrowImage = DrawUtil.loadImage("/ui/Map_JianTou.gxz");}
	if (mapRoleImage == null){mapRoleImage = DrawUtil.loadImage("/ui/Map_Role.gxz");}
	if (mapNameImage == null){mapNameImage = DrawUtil.loadImage("/ui/mapName.gxz");}
	if (mapPanelBImage == null){mapPanelBImage = DrawUtil.loadImage("/ui/mapB.gxz");}
	if (mapPanelBImage == null){mapPanelBImage = DrawUtil.loadImage("/ui/mapB.gxz");}
	if (hpNum3Image == null){hpNum3Image = DrawUtil.loadImage("/ui/hpnum3.gxz");}
	if (hpNum3BImage == null){hpNum3BImage = DrawUtil.loadImage("/ui/hpnum3B.gxz");}
	if (fireHeadFrameImage == null){fireHeadFrameImage = DrawUtil.loadImage("/ui/fireheadkuang.gxz");}
	if (fireBarImage == null){fireBarImage = DrawUtil.loadImage("/ui/firetiao.gxz");}
	if (fireLevelImage == null){fireLevelImage = DrawUtil.loadImage("/ui/firelv.gxz");}
	if (fireMenuArrowImage == null){fireMenuArrowImage = DrawUtil.loadImage("/ui/firemenujiantou.gxz");}
	if (ui001_8BImage == null){ui001_8BImage = DrawUtil.loadImage("/ui/UI001_8B.gxz");}
	if (ui001_9Image == null){ui001_9Image = DrawUtil.loadImage("/ui/UI001_9.gxz");}
	if (ui001_9BImage == null){ui001_9BImage = DrawUtil.loadImage("/ui/UI001_9B.gxz");}
	if (ui001_3BImage == null){ui001_3BImage = DrawUtil.loadImage("/ui/UI001_3B.gxz");}
	if (ui001_4BImage == null){ui001_4BImage = DrawUtil.loadImage("/ui/UI001_4B.gxz");}
	if (killCImage == null){killCImage = DrawUtil.loadImage("/ui/shac.gxz");}
	if (killDImage == null){killDImage = DrawUtil.loadImage("/ui/shad.gxz");}
	if (killBImage == null){killBImage = DrawUtil.loadImage("/ui/shab.gxz");}
	if (killAImage == null){killAImage = DrawUtil.loadImage("/ui/shaa.gxz");}
	if (ui001_10Image == null){ui001_10Image = DrawUtil.loadImage("/ui/UI001_10.gxz");}
	if (ui001_10BImage == null){ui001_10BImage = DrawUtil.loadImage("/ui/UI001_10B.gxz");}
	if (fireCornerImage == null){fireCornerImage = DrawUtil.loadImage("/ui/firejiao.gxz");}
	if (fireCorner1Image == null){fireCorner1Image = DrawUtil.loadImage("/ui/firejiao1.gxz");}
	if (cloudImage == null){cloudImage = DrawUtil.loadImage("/ui/uiyun.gxz");}
	if (menuImage == null){menuImage = DrawUtil.loadImage("/ui/menu.gxz");}
	if (ui001_4Image == null){ui001_4Image = DrawUtil.loadImage("/ui/UI001_4.gxz");}
	if (fajuImage == null){fajuImage = DrawUtil.loadImage("/ui/UI-faju.gxz");}
	if (ui001_3Image == null){ui001_3Image = DrawUtil.loadImage("/ui/UI001_3.gxz");}
	if (numberArrowImage == null){numberArrowImage = DrawUtil.loadImage("/ui/numjiantou.gxz");}
	if (materialImage == null){materialImage = DrawUtil.loadImage("/ui/ui-sucai.gxz");}
	if (fiveKeyImage == null){fiveKeyImage = DrawUtil.loadImage("/ui/5key.gxz");}
	if (scrollDotImage == null){scrollDotImage = DrawUtil.loadImage("/ui/gundongDIan.gxz");}
	if (scrollUpImage == null){scrollUpImage = DrawUtil.loadImage("/ui/gundongShang.gxz");}
	if (scrollDownImage == null){scrollDownImage = DrawUtil.loadImage("/ui/gundongXia.gxz");}
	if (equipFrameImage == null){equipFrameImage = DrawUtil.loadImage("/ui/zhuangbeiKuang.gxz");}
	if (confirmButtonImage == null){confirmButtonImage = DrawUtil.loadImage("/ui/queDing.gxz");}
	if (backButtonImage == null){backButtonImage = DrawUtil.loadImage("/ui/fanHui.gxz");}
	if (nameShenImage == null){nameShenImage = DrawUtil.loadImage("/ui/nameShen.gxz");}
	if (nameJingImage == null){nameJingImage = DrawUtil.loadImage("/ui/nameJing.gxz");}
	if (nameChuImage == null){nameChuImage = DrawUtil.loadImage("/ui/nameChu.gxz");}
	if (nameHaImage == null){nameHaImage = DrawUtil.loadImage("/ui/nameHa.gxz");}
	if (nameYingImage == null){nameYingImage = DrawUtil.loadImage("/ui/nameYing.gxz");}
	if (nameLongImage == null){nameLongImage = DrawUtil.loadImage("/ui/nameLong.gxz");}
	if (shenBarImage == null){shenBarImage = DrawUtil.loadImage("/ui/shenTiao.gxz");}
	if (jingBarImage == null){jingBarImage = DrawUtil.loadImage("/ui/jingTiao.gxz");}
	if (roleShadowImage == null){roleShadowImage = DrawUtil.loadImage("/ui/RoleYinYing.gxz");}
	if (nightImage == null){nightImage = DrawUtil.loadImage("/ui/night.gxz");}
	if (backImage == null){backImage = DrawUtil.loadImage("/ui/back.gxz");}
	if (corner1Image == null){corner1Image = DrawUtil.loadImage("/ui/jiao1.gxz");}
	if (corner2Image == null){corner2Image = DrawUtil.loadImage("/ui/jiao2.gxz");}
	if (corner3Image == null){corner3Image = DrawUtil.loadImage("/ui/jiao3.gxz");}
	if (cornerImage2 == null){cornerImage2 = DrawUtil.loadImage("/ui/jiao.gxz");}
	if (ui001_1Image == null){ui001_1Image = DrawUtil.loadImage("/ui/UI001_1.gxz");}
	if (ui001_8Image == null){ui001_8Image = DrawUtil.loadImage("/ui/UI001_8.gxz");}
	if (ui001_2Image == null){ui001_2Image = DrawUtil.loadImage("/ui/UI001_2.gxz");}
	if (ui001HeImage == null){ui001HeImage = DrawUtil.loadImage("/ui/UI001_he.gxz");}
	if (ui001_6Image == null){ui001_6Image = DrawUtil.loadImage("/ui/UI001_6.gxz");}
	if (ui001_7Image == null){ui001_7Image = DrawUtil.loadImage("/ui/UI001_7.gxz");}
	if (mainPanelImage == null){mainPanelImage = DrawUtil.loadImage("/ui/UI001.gxz");}
	if (headerBarImage == null){headerBarImage = DrawUtil.loadImage("/ui/bantou.gxz");}
	if (handImage == null){handImage = DrawUtil.loadImage("/ui/hand.gxz");}
	if (uiNameImage == null){uiNameImage = DrawUtil.loadImage("/ui/uiName.gxz");}
	if (digitImage == null){digitImage = DrawUtil.loadImage("/ui/Digital.gxz");}

	if (meteorRightImage == null){meteorRightImage = DrawUtil.loadImage("/ui/liuxing_You.gxz");}
	if (meteorLeftImage == null){meteorLeftImage = DrawUtil.loadImage("/ui/liuxing_Zuo.gxz");}
	if (mapArrowImage == null){mapArrowImage = DrawUtil.loadImage("/ui/Map_JianTou.gxz");}
	if (mapRoleImage == null){mapRoleImage = DrawUtil.loadImage("/ui/Map_Role.gxz");}
	if (mapNameImage == null){mapNameImage = DrawUtil.loadImage("/ui/mapName.gxz");}
	if (mapPanelBImage == null){mapPanelBImage = DrawUtil.loadImage("/ui/mapB.gxz");}
	if (mapPanelBImage == null){mapPanelBImage = DrawUtil.loadImage("/ui/mapB.gxz");}
	// The names the menu pages draw with are set from the images loaded above.
	cursorImage2 = handImage; cornerImage3 = corner3Image; dialogIcon = fiveKeyImage; background = nightImage;
	// These alias assignments run on every call, after all the loads, so each alias points at the
	// current value of its source field.
	firstSlotIcon = ui001_4Image; skillIcon3 = ui001_3Image; altSlotIcon = fajuImage; tabIcon2 = materialImage; tabIcon3 = ui001_6Image;
	statusTabIcon = ui001_1Image; equipTabIcon = ui001_8Image; itemTabIcon = ui001_2Image; craftTabIcon = ui001HeImage; saveTabIcon = ui001_7Image;
	rowBackgroundImage = uiNameImage;
	jingTiaoImage = jingBarImage;
	jiatou2Image = arrow2Image; jiatou3Image = arrow3Image; scrollTopCap = scrollUpImage; scrollBottomCap = scrollDownImage;
	circleIcon = jx5Image;
	shaBImage = killBImage;
	MainCanvas.needNpcReload = npcNeed;
}

/**
 * Tiles backImage five times along the top row from x 0. The strip is five image widths wide, so
 * covering a 240-pixel-wide screen needs tiles at least 48 pixels wide.
 */
private static void drawBackground(Graphics graphics) {
  for (int i = 0; i < 5; i++) {
    graphics.drawImage(backImage, i * backImage.getWidth(), 0, 0);
  }
}

// Draws the tab title strip, then a four-layer frame sized panelW x panelH from the origin.
public static void drawPanel(Graphics g, int px, int py, int panelW, int panelH) {
  // The title is tabNames[menuState], so menuState must be 0 to 5. Drawing always starts at the
  // origin: x and y are fixed at 0, whatever px and py hold.
  String title = tabNames[menuState];
  short x = 0, y = 0;
  int panelH1 = panelH, panelW1 = panelW;

  // Skips the left 50 pixel columns of mapNameImage and draws the rest at (0, 4) as the strip
  // behind the white title text.
  DrawUtil.drawRegion(
      g,
      mapNameImage,
      50,
      0,
      mapNameImage.getWidth() - 50,
      mapNameImage.getHeight(),
      x + 0,
      y + 4,
      Sprite.TRANS_NONE);
  DrawUtil.setTextColor(0xffffff);
	DrawUtil.drawText(g, title, x + 10, y + 9, 0);

  // The clip is left at panelW by panelH from the origin. paint passes the full screen size, so
  // later drawing in the same frame is not cut off.
  g.setClip(0, 0, panelW1, panelH1);
  {
    int gap = 0;
    g.setColor(0x054C75);
    // Four nested rectangles in three colours, inset 0 to 3 pixels, form the bevel. Each inner
    // ring is one pixel smaller on every side than the ring outside it.
    g.drawLine(x + gap, y + gap, x + panelW1 + gap, y + gap);
    g.drawLine(
        x + gap, y + gap + panelH1 - 1, x + panelW1 + gap, y + gap + panelH1 - 1);
    g.drawLine(x + gap, y + gap, x + gap, y + gap + panelH1);
    g.drawLine(x + gap + panelW1 - 1, y + gap, x + gap + panelW1 - 1, y + gap + panelH1 - 1);

    g.setColor(0x15D8EA);
    g.drawLine(x + gap + 1, y + gap + 1, x + gap + panelW1 - 2, y + gap + 1);
    g.drawLine(
        x + gap + 1, y + gap + panelH1 - 2, x + gap + panelW1 - 2, y + gap + panelH1 - 2);
    g.drawLine(x + gap + 1, y + gap + 1, x + gap + 1, y + gap + panelH1 - 2);
    g.drawLine(x + gap + panelW1 - 2, y + gap + 1, x + gap + panelW1 - 2, y + gap + panelH1 - 2);

    g.setColor(0x007AAF);
    g.drawLine(x + gap + 2, y + gap + 2, x + gap + panelW1 - 4, y + gap + 2);
    g.drawLine(
        x + gap + 2, y + gap + panelH1 - 3, x + gap + panelW1 - 4, y + gap + panelH1 - 3);
    g.drawLine(x + gap + 2, y + gap + 2, x + gap + 2, y + gap + panelH1 - 4);
    g.drawLine(x + gap + panelW1 - 3, y + gap + 2, x + gap + panelW1 - 3, y + gap + panelH1 - 3);

    g.setColor(0x054C75);
    g.drawLine(x + gap + 3, y + gap + 3, x + gap + panelW1 - 5, y + gap + 3);
    g.drawLine(
        x + gap + 3, y + gap + panelH1 - 4, x + gap + panelW1 - 5, y + gap + panelH1 - 4);
    g.drawLine(x + gap + 3, y + gap + 3, x + gap + 3, y + gap + panelH1 - 5);
    g.drawLine(x + gap + panelW1 - 4, y + gap + 3, x + gap + panelW1 - 4, y + gap + panelH1 - 4);

    // Only the two top corners get the corner image, the right one mirrored; the bottom corners
    // keep the plain bevel.
    g.drawImage(corner1Image, 0 + gap, 0 + gap, 0);
    DrawUtil.drawRegion(
        g,
        corner1Image,
        0,
        0,
        corner1Image.getWidth(),
        corner1Image.getHeight(),
        gap + panelW1 - corner1Image.getWidth(),
        gap,
        Sprite.TRANS_MIRROR);
  }
}

/**
 * A three-colour rule about four pixels tall around y. The outer pair of lines is inset 4 pixels,
 * the bright line at y is inset 2, and the line at y + 1 is inset 3, which tapers the ends.
 */
public static void drawDivider(Graphics g, int x, int y, int width) {
  g.setColor(0x054C75);
  g.drawLine(x + 4, y - 1, x + width - 4, y - 1);
  g.drawLine(x + 4, y + 2, x + width - 4, y + 2);
  g.setColor(0x15D8EA);
  g.drawLine(x + 2, y, x + width - 3, y);
  g.setColor(0x007AAF);
  g.drawLine(x + 3, y + 1, x + width - 3, y + 1);
}

// Draws a four-layer frame with a corner image in each corner, anchored at the origin.
public static void drawFrame2(Graphics g, int x1, int y1, int w1, int h1) {
  // w1 and h1 set the size. The lines use the same three colours and 0 to 3 pixel insets as
  // drawPanel's frame, but all four corners get a corner image.
  int width = w1;
  int height = h1;
  int paddingX = 0, paddingY = 0;
  g.setColor(0x054C75);
  g.drawLine(paddingX, paddingY, width + paddingX, paddingY);
  g.drawLine(
      paddingX,
      height + paddingY - 1,
      width + paddingX,
      height + paddingY - 1);
  g.drawLine(paddingX, paddingY, paddingX, height + paddingY);
  g.drawLine(
      width + paddingX - 1, paddingY, width + paddingX - 1, height + paddingY - 1);

  g.setColor(0x15D8EA);
  g.drawLine(paddingX + 1, paddingY + 1, width + paddingX - 2, paddingY + 1);
  g.drawLine(
      paddingX + 1,
      height + paddingY - 2,
      width + paddingX - 2,
      height + paddingY - 2);
  g.drawLine(paddingX + 1, paddingY + 1, paddingX + 1, height + paddingY - 2);
  g.drawLine(
      width + paddingX - 2, paddingY + 1, width + paddingX - 2, height + paddingY - 2);

  g.setColor(0x007AAF);
  g.drawLine(paddingX + 2, paddingY + 2, width + paddingX - 4, paddingY + 2);
  g.drawLine(
      paddingX + 2,
      height + paddingY - 3,
      width + paddingX - 4,
      height + paddingY - 3);
  g.drawLine(paddingX + 2, paddingY + 2, paddingX + 2, height + paddingY - 4);
  g.drawLine(
      width + paddingX - 3, paddingY + 2, width + paddingX - 3, height + paddingY - 3);

  g.setColor(0x054C75);
  g.drawLine(paddingX + 3, paddingY + 3, width + paddingX - 5, paddingY + 3);
  g.drawLine(
      paddingX + 3,
      height + paddingY - 4,
      width + paddingX - 5,
      height + paddingY - 4);
  g.drawLine(paddingX + 3, paddingY + 3, paddingX + 3, height + paddingY - 5);
  g.drawLine(
      width + paddingX - 4, paddingY + 3, width + paddingX - 4, height + paddingY - 4);

  // One corner image serves all four corners: as loaded at top left, mirrored at top right,
  // mirrored and rotated 180 degrees at bottom left, and rotated 180 degrees at bottom right.
  g.drawImage(corner1Image, 0 + paddingX, 0 + paddingY, 0);
  DrawUtil.drawRegion(
      g,
      corner1Image,
      0,
      0,
      corner1Image.getWidth(),
      corner1Image.getHeight(),
      paddingX + width - corner1Image.getWidth(),
      paddingY,
      Sprite.TRANS_MIRROR);
  DrawUtil.drawRegion(
      g,
      corner1Image,
      0,
      0,
      corner1Image.getWidth(),
      corner1Image.getHeight(),
      paddingX,
      paddingY + height - corner1Image.getHeight(),
      Sprite.TRANS_MIRROR_ROT180);
  DrawUtil.drawRegion(
      g,
      corner1Image,
      0,
      0,
      corner1Image.getWidth(),
      corner1Image.getHeight(),
      paddingX + width - corner1Image.getWidth(),
      paddingY + height - corner1Image.getHeight(),
      Sprite.TRANS_ROT180);
}

	private static void drawPanelFrame(Graphics graphics, int x, int y,
			int width, int height) {
		// The vertical extent is fixed: the top edge is at y 36 and the bottom edge at y 255,
		// whatever y and height are. Only x and width place the frame. The fill runs from y 40 for
		// 212 rows, inside the four-pixel border.
		graphics.setColor(1201750);
		graphics.fillRect(x + 4, 36 + 4, width - 8, 256 - 44);
		graphics.setColor(347253);
		// The straight edges stop 11 pixels short of each corner, leaving room for the corner
		// images drawn at the end.
		graphics.drawLine(x + 11, 36, x + width - 11, 36);
		graphics.drawLine(x + 11, 256 - 1, x + width - 11, 256 - 1);
		graphics.drawLine(x, 36 + 11, x, 256 - 11);
		graphics.drawLine(x + width - 1, 36 + 11, x + width - 1,
				256 - 12);
		graphics.setColor(1431786);
		graphics.drawLine(x + 1 + 11, 36 + 1, x + width - 2 - 11,
				36 + 1);
		graphics.drawLine(x + 1 + 11, 256 - 2, x + width - 2 - 11,
				256 - 2);
		graphics.drawLine(x + 1, 36 + 1 + 11, x + 1, 256 - 2 - 11);
		graphics.drawLine(x + width - 2, 36 + 1 + 11, x + width - 2,
				256 - 2 - 11);
		graphics.setColor(31407);
		graphics.drawLine(x + 2 + 11, 36 + 2, x + width - 4 - 11,
				36 + 2);
		graphics.drawLine(x + 2 + 11, 256 - 3, x + width - 4 - 11,
				256 - 3);
		graphics.drawLine(x + 2, 36 + 2 + 11, x + 2, 256 - 3 - 12);
		graphics.drawLine(x + width - 3, 36 + 2 + 11, x + width - 3,
				256 - 3 - 11);
		graphics.setColor(347253);
		graphics.drawLine(x + 3 + 11, 36 + 3, x + width - 5 - 11,
				36 + 3);
		graphics.drawLine(x + 3 + 11, 256 - 4, x + width - 5 - 11,
				256 - 4);
		graphics.drawLine(x + 3, 36 + 3 + 11, x + 3, 256 - 4 - 12);
		graphics.drawLine(x + width - 4, 36 + 3 + 11, x + width - 4,
				256 - 4 - 11);
		graphics.drawImage(corner1Image, x, 36, 0);
		DrawUtil.drawRegion(graphics, corner1Image, 0, 0,
				cornerImage3.getWidth(), cornerImage3.getHeight(), x + width
						- cornerImage3.getWidth(), 36, Sprite.TRANS_MIRROR);
		DrawUtil.drawRegion(graphics, cornerImage3, 0, 0,
				cornerImage3.getWidth(), cornerImage3.getHeight(), x,
				256 - cornerImage3.getHeight(), Sprite.TRANS_MIRROR_ROT180);
		DrawUtil.drawRegion(graphics, cornerImage3, 0, 0,
				cornerImage3.getWidth(), cornerImage3.getHeight(), x + width
						- cornerImage3.getWidth(), 256 - cornerImage3.getHeight(),
				Sprite.TRANS_ROT180);
	}

	// Short label for a status effect code
	private static String statusEffectName(int effectCode) {
		String label;
		// Codes 4 to 8 and 11 have their own labels. Any other code, including 0, gets the default
		// label, so callers can pass raw table values straight in.
		switch (effectCode) {
		case 4:
			label = "毒";
			break;
		case 5:
			label = "封";
			break;
		case 6:
			label = "定";
			break;
		case 7:
			label = "眠";
			break;
		case 8:
			label = "衰";
			break;
		case 11:
			label = "晕";
			break;
		default:
			label = "无";
			break;
		}
		return label;
	}

	// The thousands digit of the item id selects the item category
	private static void loadItemData(int itemId) {
		// The category is id / 1000 in integer division. For example, 7012 / 1000 = 7 selects the
		// stat branch, and any id below 1000 lands in case 0, which clears every field this method
		// sets.
		switch (itemId / 1000) {
		case 0:
			detailLines = null;
			statValues = null;
			savedTitle = null;
			skillNames = null;
			optionNames = null;
			return;
		// Categories 4, 5 and 9 only wrap the description (entry 1 of the item strings) to five
		// character widths. The other fields keep whatever an earlier call left in them.
		case 4: {
			detailLines = DrawUtil.wrapText(GameData
					.getItemStrings(itemId)[1], 5 * MainCanvas.charWidth, 0);
			break;
		}
		case 5: {
			detailLines = DrawUtil.wrapText(GameData
					.getItemStrings(itemId)[1], 5 * MainCanvas.charWidth, 0);
			return;
		}
		case 6: {
			// Category 6 reads the item's skill id from entry 1 of its item data, then takes the
			// skill's title, skill text and option text. detailLines keeps its previous value.
			String[] names;
			savedTitle = (names = GameData
					.getSkillStrings(GameData
							.getItemData((short) itemId)[1]))[0];
			skillNames = DrawUtil.wrapText(names[1], 5 * MainCanvas.charWidth,
					0);
			optionNames = DrawUtil.wrapText(names[2], 5 * MainCanvas.charWidth,
					0);
			return;
		}
		case 7: {
			// A new six-entry array on every call, so drawItemDetail can index it in step with
			// attributeNames.
			statValues = new String[6];
			detailLines = DrawUtil.wrapText(GameData
					.getItemStrings(itemId)[1], 5 * MainCanvas.charWidth, 0);
			short[] values = GameData.getCloseData(itemId);
			// values[0] is skipped. statValues[i] comes from values[i + 1], so getCloseData must
			// return at least 7 entries.
			for (int i = 0; i < statValues.length; i++) {
				statValues[i] = new StringBuffer().append("").append(values[i + 1])
						.toString();
				// Values 4 and 5 (statValues 3 and 4, the two "免疫" rows) hold status effect codes
				// and are shown as a label instead of a number.
				if (i + 1 == 4 || i + 1 == 5) {
					statValues[i] = statusEffectName(values[i + 1]);
				}
			}
			return;
		}
		case 9: {
			detailLines = DrawUtil.wrapText(GameData
					.getItemStrings(itemId)[1], 5 * MainCanvas.charWidth, 0);
			return;
		}
		default:
			break;
		}
	}

	private static void drawSkillPanel(Graphics graphics, int x, int y,
			int width, int height) {
		// This box is always drawn at (158, 89), 75 by 160, and clipped to itself. Nothing is
		// drawn inside it until skillNames has been loaded for a category 6 item.
		graphics.setClip(158, 89, 75, 160);
		drawFrame(graphics, 158, 89, 75, 160);
		if (skillNames != null) {
			DrawUtil.setTextColor(14722096);
			DrawUtil.drawText(graphics, "拥有技能", 164, 95, 0);
			DrawUtil.setTextColor(16777215);
			DrawUtil.drawText(graphics, new StringBuffer().append(savedTitle)
					.append(":").toString(), 164, 108, 0);
			// Skill lines start at y 121 and option lines at y 169, both 14 pixels apart, so the
			// fourth skill line at y 163 is the last one to start above the options.
			for (int index = 0; index < skillNames.length; index++) {
				DrawUtil.drawText(graphics, skillNames[index], 164,
						121 + index * 14, 0);
			}
			for (int index = 0; index < optionNames.length; index++) {
				DrawUtil.drawText(graphics, optionNames[index], 164,
						169 + index * 14, 0);
			}
			DrawUtil.setTextColor(14722096);
			// Durability shows the slot's current value, equipSlots[slotIndex][1], over the item's
			// maximum, entry 2 of its item data: 12 of 30 reads "12/30". The row sits two line
			// heights above y 244.
			DrawUtil
					.drawText(graphics, "耐久:", 164, 244
							- (MainCanvas.lineHeight << 1), 0);
			DrawUtil.setTextColor(16777215);
			DrawUtil.drawText(graphics,
					new StringBuffer()
							.append("")
							.append(
									MainCanvas.partyList[memberIndex].equipSlots[slotIndex][1])
							.append("/")
							.append(
									GameData
											.getItemData(MainCanvas.partyList[memberIndex].equipSlots[slotIndex][0])[2])
							.toString(), 164 + MainCanvas.charWidth * 3, 244
							- (MainCanvas.lineHeight << 1), 0);
		}
	}

	private static void drawSkillDetail(Graphics graphics, int x, int y,
			int width, int height) {
		// Description box of the craft page, always at (157, 63). Category 0 shows the savedTitle
		// and descriptionLines that the craft input code prepared. Category 1 rewraps the selected
		// recipe's item description to 60 pixels on every paint.
		drawFrame(graphics, 157, 63, 74, 132);
		switch (categoryIndex) {
		case 0:
			DrawUtil.setTextColor(14722096);
			DrawUtil.drawText(graphics, "拥有技能", 165, 69, 0);
			DrawUtil.setTextColor(16777215);
			DrawUtil.drawText(graphics, savedTitle, 165, 83, 0);
			for (int index = 0; index < descriptionLines.length; index++) {
				DrawUtil.drawText(graphics, descriptionLines[index], 165,
						96 + index * 13, 0);
			}
			DrawUtil.setTextColor(14722096);
			DrawUtil.drawText(graphics, "消耗法魂", 165, 153, 0);
			DrawUtil.setTextColor(16777215);
			// The soul cost is column 5 of the selected recipe row, the same value the confirm in
			// mode 3 compares with Hero.soulPoints.
			DrawUtil.drawText(
					graphics,
					new StringBuffer().append("")
							.append(craftList[selectedIndex2][5]).toString(),
					165, 166, 0);
			return;
		case 1: {
			DrawUtil.setTextColor(16777215);
			descriptionLines = DrawUtil.wrapText(GameData
					.getItemStrings(craftList[selectedIndex2][0])[1],
					60, 0);
			for (int index = 0; index < descriptionLines.length; index++) {
				DrawUtil.drawText(graphics, descriptionLines[index], 165,
						96 + index * 13, 0);
			}
			DrawUtil.setTextColor(14722096);
			DrawUtil.drawText(graphics, "消耗法魂", 165, 153, 0);
			DrawUtil.setTextColor(16777215);
			DrawUtil.drawText(
					graphics,
					new StringBuffer().append("")
							.append(craftList[selectedIndex2][5]).toString(),
					165, 166, 0);
			break;
		}
		default:
			break;
		}
	}

	private static void drawItemDetail(Graphics graphics, int x, int y,
			int width, int height) {
		// Clipped to the box at (158, 89). Description lines start at y 99 and the six attribute
		// rows at y 155, both 13 pixels apart, with the values right-aligned at x 222.
		graphics.setClip(158, 89, 75, 160);
		drawFrame(graphics, 158, 89, 75, 160);
		if (detailLines != null) {
			DrawUtil.setTextColor(16777215);
			for (int index = 0; index < detailLines.length; index++) {
				DrawUtil.drawText(graphics, detailLines[index], 166,
						99 + index * 13, 0);
			}
			for (int index = 0; index < attributeNames.length; index++) {
				DrawUtil.setTextColor(14722096);
				DrawUtil.drawText(graphics, attributeNames[index], 166,
						155 + index * 13, 0);
				DrawUtil.setTextColor(16777215);
				// statValues is indexed in step with attributeNames, so both must have six
				// entries. Only category 7 fills statValues, so this panel must be drawn after
				// loadItemData has loaded such an item.
				DrawUtil.drawText(graphics, statValues[index], 222,
						155 + index * 13, Graphics.RIGHT | Graphics.TOP);
			}
		}
	}

	private static void drawMaterialDetail(Graphics graphics, int x, int y,
			int width, int height) {
		// Same box as drawItemDetail but with the description only, and only while a list is
		// loaded. Item tabs 2 and 3 use it.
		graphics.setClip(158, 89, 75, 160);
		drawFrame(graphics, 158, 89, 75, 160);
		if (detailLines != null && currentList != null) {
			DrawUtil.setTextColor(16777215);
			for (int index = 0; index < detailLines.length; index++) {
				DrawUtil.drawText(graphics, detailLines[index], 166,
						99 + index * 13, 0);
			}
		}
	}

	private static void selectTabList() {
		// Tab order is armor, items, tools, props. It matches itemHints and the tab icons. Any
		// other itemTabIndex leaves currentList unchanged.
		switch (itemTabIndex) {
		case 0:
			currentList = GameData.gainedArmor;
			return;
		case 1:
			currentList = GameData.gainedItems;
			return;
		case 2:
			currentList = GameData.gainedTools;
			return;
		case 3:
			currentList = GameData.gainedProps;
			break;
		default:
			break;
		}
	}

	private void drawSlotPanel(Graphics graphics) {
		// Left panel of the equipment page: one row 24 pixels tall for each equip slot of the
		// member at memberIndex, each row an icon and a name cell. A right-hand detail box chosen
		// by slotIndex follows.
		listX = 8;
		listY = 38;
		listWidth = 142;
		listRowHeight = 212;
		drawFramedPanel(graphics, listX, listY, listWidth, listRowHeight,
				1201750);
		drawDivider(graphics, listX, listY + 29, listWidth);
		drawFrame(graphics, 158, 89, 75, 160);
		for (int index = 0; index < MainCanvas.partyList[memberIndex].equipSlots.length; index++) {
			switch (index) {
			// Slot 0 and slot 6 have their own row icons; every other slot uses skillIcon3.
			case 0:
				graphics.drawImage(firstSlotIcon, listX + 12, listY + 34
						+ index * 24, 0);
				break;
			case 6:
				graphics.drawImage(altSlotIcon, listX + 12, listY + 34 + index
						* 24, 0);
				break;
			default:
				graphics.drawImage(skillIcon3, listX + 12, listY + 34 + index
						* 24, 0);
				break;
			}
			int iconX = listX + 12;
			int rowY = listY + 34 + index * 24;
			short itemId = MainCanvas.partyList[memberIndex].equipSlots[index][0];
			// The name cell is 95 pixels wide and starts 29 pixels right of the icon. It is a fill
			// and two lines drawn between two end caps, the left cap as loaded and the right cap
			// mirrored.
			int cellWidth = 95;
			int cellY = rowY;
			int cellX = iconX;
			cellX += 29;
			String label = "请装备";
			graphics.setColor(1195839);
			graphics.fillRect(cellX + equipFrameImage.getWidth(), cellY,
					cellWidth - (equipFrameImage.getWidth() << 1),
					equipFrameImage.getHeight());
			graphics.setColor(31407);
			graphics.drawLine(cellX + equipFrameImage.getWidth(), cellY, cellX
					+ cellWidth - equipFrameImage.getWidth(), cellY);
			graphics.drawLine(cellX + equipFrameImage.getWidth(), cellY
					+ equipFrameImage.getHeight(), cellX + cellWidth
					- equipFrameImage.getWidth(), cellY
					+ equipFrameImage.getHeight());
			graphics.drawImage(equipFrameImage, cellX, cellY, 0);
			DrawUtil.drawRegion(graphics, equipFrameImage, 0, 0,
					equipFrameImage.getWidth(), equipFrameImage.getHeight(),
					cellX + cellWidth - equipFrameImage.getWidth(), cellY,
					Sprite.TRANS_MIRROR);
			// An empty slot (id 0) keeps the placeholder label. Any other id shows entry 0 of its
			// item strings.
			if (itemId != 0) {
				label = GameData.getItemStrings(itemId)[0];
			}
			// Name color depends on the item category
			switch (itemId / 1000) {
			case 5:
				DrawUtil.setTextColor(14722096);
				break;
			case 6:
				DrawUtil.setTextColor(15368180);
				break;
			case 7:
				DrawUtil.setTextColor(9296613);
				break;
			default:
				DrawUtil.setTextColor(7763574);
				break;
			}
			DrawUtil.drawText(
					graphics,
					label,
					cellX + 12,
					cellY + (equipFrameImage.getHeight() - 12) / 2, 0);
			// The row cursor shows only while dialogState is 1, so it disappears while a prompt
			// for the slot is open.
			if (index == slotIndex && dialogState == 1) {
				DrawUtil.drawRegion(graphics, cursorImage2, 0, 0,
						cursorImage2.getWidth(), cursorImage2.getHeight(),
						listX, listY + 34 + index * 24 + 5, Sprite.TRANS_MIRROR_ROT180);
			}
		}
		DrawUtil.setTextColor(14722096);
		// The header and detail box follow slotIndex. Slot 0 shows the equipped item's wrapped
		// description and its level, slot 6 the item detail box, and every other slot the skill
		// panel. All three read the data loaded by loadItemData for the current slot.
		switch (slotIndex) {
		case 0: {
			DrawUtil.drawText(graphics, "法宝", listX + 20, listY + 8, 0);
			short itemId = MainCanvas.partyList[memberIndex].equipSlots[slotIndex][0];
			graphics.setClip(158, 89, 75, 160);
			drawFrame(graphics, 158, 89, 75, 160);
			if (itemId != 0) {
				DrawUtil.setTextColor(16777215);
				for (int line = 0; line < detailLines.length; line++) {
					DrawUtil.drawText(graphics, detailLines[line], 166,
							97 + line * 14, 0);
				}
				DrawUtil.setTextColor(14722096);
				DrawUtil.drawText(graphics, "等级", 166, 186, 0);
				DrawUtil.setTextColor(16777215);
				// The level is the last digit of the id, so id 5012 shows "2/3". Mode 111 raises
				// the level by adding 1 to the id.
				DrawUtil.drawText(
						graphics,
						new StringBuffer().append("").append(itemId % 10).append(
								"/3").toString(), 209, 186, 0);
			}
			drawDivider(graphics, 158, 172, 75);
			return;
		}
		case 6:
			DrawUtil.drawText(graphics, "法具", listX + 20, listY + 8, 0);
			drawItemDetail(graphics, 158, 89, 75, 160);
			return;
		default:
			DrawUtil.drawText(graphics, "法器", listX + 20, listY + 8, 0);
			drawSkillPanel(graphics, 158, 89, 75, 160);
			return;
		}
	}

	private void drawTabPanel(Graphics graphics) {
		// Item page: four tab icons 25 pixels apart along the top, a hint line, column titles, a
		// detail box for the tab, and the rows of the current tab's list. pageSize is 6 on this
		// tab, set by refreshState.
		listX = 8;
		listY = 38;
		listWidth = 142;
		listRowHeight = 212;
		drawFramedPanel(graphics, listX, listY, listWidth, listRowHeight,
				1201750);
		drawDivider(graphics, listX, listY + 29, listWidth);
		drawDivider(graphics, listX, listY + 29 + 20, listWidth);
		for (int index = 0; index < itemHints.length; index++) {
			int iconX = listX + 25 + index * 25;
			int iconY = listY + 5;
			int kind = index;
			int y = iconY;
			int x = iconX;
			switch (kind) {
			case 0:
				graphics.drawImage(skillIcon3, x, y, 0);
				break;
			case 1:
				graphics.drawImage(altSlotIcon, x, y, 0);
				break;
			case 2:
				graphics.drawImage(tabIcon2, x, y, 0);
				break;
			case 3:
				graphics.drawImage(tabIcon3, x, y, 0);
				break;
			default:
				break;
			}
			// The tab cursor shows only while dialogState is 2, that is, while the item page has
			// input.
			if (itemTabIndex == index && dialogState == 2) {
				graphics.drawImage(cursorImage2, listX + 25 + index * 25 + 5,
						listY, 0);
			}
		}
		graphics.setColor(31407);
		// Seven rules 20 pixels apart, starting at listY + 75, line up with the list rows drawn
		// below them.
		for (int row = 0; row < 7; row++) {
			graphics.drawLine(listX + 25, listY + 75 + row * 20, listX
					+ listWidth - 12, listY + 75 + row * 20);
		}
		// With no list loaded, the scroll bar is drawn for zero rows, which keeps the thumb at the
		// top.
		if (currentList != null) {
			drawScrollBar(graphics, listX + 3, listY + 29 + 42, 115,
					currentList.length);
		} else {
			drawScrollBar(graphics, listX + 3, listY + 29 + 42, 115, 0);
		}
		DrawUtil.setTextColor(14722096);
		// itemTabIndex indexes itemHints and must stay from 0 to 3.
		DrawUtil.drawText(graphics, itemHints[itemTabIndex], 15, listY + 29 + 2, 0);
		// Column titles and detail box depend on the tab. Tab 0 repeats the skill panel's text
		// without its durability row, and only while a list is loaded.
		switch (itemTabIndex) {
		case 0: {
			DrawUtil.drawText(graphics, "法器名称", listX + 25, listY + 29 + 20 + 5,
					0);
			DrawUtil.drawText(graphics, "耐久", listX + listWidth - 12, listY + 29
					+ 20 + 5, Graphics.RIGHT | Graphics.TOP);
			graphics.setClip(158, 89, 75, 160);
			drawFrame(graphics, 158, 89, 75, 160);
			if (skillNames != null) {
				DrawUtil.setTextColor(14722096);
				DrawUtil.drawText(graphics, "拥有技能", 164, 95, 0);
				if (currentList != null) {
					DrawUtil.setTextColor(16777215);
					DrawUtil.drawText(graphics, new StringBuffer().append(
							savedTitle).append(":").toString(), 164, 108, 0);
					for (int line = 0; line < skillNames.length; line++) {
						DrawUtil.drawText(graphics, skillNames[line], 164,
								121 + line * 14, 0);
					}
					for (int line = 0; line < optionNames.length; line++) {
						DrawUtil.drawText(graphics, optionNames[line], 164,
								169 + line * 14, 0);
					}
				}
			}
			break;
		}
		case 1:
			DrawUtil.drawText(graphics, "法具名称", listX + 25, listY + 29 + 20 + 5,
					0);
			DrawUtil.drawText(graphics, "数量", listX + listWidth - 12, listY + 29
					+ 20 + 5, Graphics.RIGHT | Graphics.TOP);
			drawItemDetail(graphics, 158, 89, 75, 160);
			break;
		case 2:
			DrawUtil.drawText(graphics, "素材名称", listX + 25, listY + 29 + 20 + 5,
					0);
			DrawUtil.drawText(graphics, "数量", listX + listWidth - 12, listY + 29
					+ 20 + 5, Graphics.RIGHT | Graphics.TOP);
			drawMaterialDetail(graphics, 158, 89, 75, 160);
			break;
		case 3:
			DrawUtil.drawText(graphics, "物品名称", listX + 25, listY + 29 + 20 + 5,
					0);
			DrawUtil.drawText(graphics, "数量", listX + listWidth - 12, listY + 29
					+ 20 + 5, Graphics.RIGHT | Graphics.TOP);
			drawMaterialDetail(graphics, 158, 89, 75, 160);
			break;
		default:
			break;
		}
		// The detail boxes above leave the clip at (158, 89, 75, 160). Resetting it to the full
		// screen lets the list text on the left show.
		graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		DrawUtil.setTextColor(16777215);
		if (currentList != null) {
			// A list that fits on one page is drawn in full. Otherwise only pageSize rows from
			// scrollOffset are drawn, each row's y measured from the first visible row. Every row
			// shows the name (entry 0 of the item strings) and column 1, right-aligned.
			if (currentList.length <= pageSize) {
				for (int row = 0; row < currentList.length; row++) {
					DrawUtil.drawText(graphics, GameData
							.getItemStrings(currentList[row][0])[0], listX + 25,
							listY + 75 + row * 20, 0);
					DrawUtil.drawText(
							graphics,
							new StringBuffer().append("").append(
									currentList[row][1]).toString(), listX
									+ listWidth - 12, listY + 75 + row * 20, Graphics.RIGHT | Graphics.TOP);
					if (selectedIndex2 == row) {
						DrawUtil.drawRegion(graphics, cursorImage2, 0, 0,
								cursorImage2.getWidth(), cursorImage2
										.getHeight(), listX + 25
										- cursorImage2.getWidth(), listY + 75
										+ 20 * (row - scrollOffset),
								Sprite.TRANS_MIRROR_ROT180);
					}
				}
				return;
			}
			// Only one page of rows is shown, starting at the scroll offset
			for (int row = scrollOffset; row < pageSize + scrollOffset; row++) {
				DrawUtil.drawText(graphics, GameData
						.getItemStrings(currentList[row][0])[0], listX + 25,
						listY + 75 + 20 * (row - scrollOffset), 0);
				DrawUtil.drawText(graphics, new StringBuffer().append("").append(
						currentList[row][1]).toString(), listX + listWidth - 12,
						listY + 75 + 20 * (row - scrollOffset), Graphics.RIGHT | Graphics.TOP);
				if (selectedIndex2 == row) {
					DrawUtil.drawRegion(graphics, cursorImage2, 0, 0,
							cursorImage2.getWidth(), cursorImage2.getHeight(),
							listX + 25 - cursorImage2.getWidth(), listY + 75
									+ 20 * (row - scrollOffset), Sprite.TRANS_MIRROR_ROT180);
				}
			}
		}
	}

    private void drawCraftScreen(Graphics graphics) {
        // Craft page: two category tiles, the recipe list on the left, the description box on the
        // right and the material box along the bottom. pageSize is 5 on this tab.
        this.drawDivider(graphics, 0, 55, MainCanvas.screenWidth);

        // Tab
        for(int tab = 0; tab < categoryNames.length; ++tab) {
            // The two tiles sit side by side and meet at the screen centre. With a 240-pixel
            // screen and 20-pixel tiles they start at x 100 and x 120. Tab 0 shows skillIcon3 and
            // tab 1 shows tabIcon2.
            graphics.drawImage(mainPanelImage, MainCanvas.screenWidth / 2 - mainPanelImage.getWidth() + tab * mainPanelImage.getWidth(), 55 - mainPanelImage.getHeight(), 0);
            if (tab == 0) {
                graphics.drawImage(skillIcon3, MainCanvas.screenWidth / 2 - mainPanelImage.getWidth() + tab * mainPanelImage.getWidth(), 55 - mainPanelImage.getHeight(), 0);
            } else {
                graphics.drawImage(tabIcon2, MainCanvas.screenWidth / 2 - mainPanelImage.getWidth() + tab * mainPanelImage.getWidth(), 55 - mainPanelImage.getHeight(), 0);
            }

            if (dialogState == 3 && categoryIndex == tab) {   // tab cursor
                graphics.drawImage(cursorImage2, MainCanvas.screenWidth / 2 - mainPanelImage.getWidth() / 2 + tab * mainPanelImage.getWidth() - 4, 55 - mainPanelImage.getHeight() - 4, 0);
            }
        }

        // Item
        this.drawFramedPanel(graphics, 9, 63, 140, 130, 1201750);  // x 9, y 63, w: 140 h: 130
        DrawUtil.setTextColor(14722096);

        if (categoryIndex == 0) {
            DrawUtil.drawText(graphics, "法器名称", 29, 66, 0);       // Item Name
        } else {
            DrawUtil.drawText(graphics, "素材名称", 29, 66, 0);
        }
        // The held column shows GameData.getToolCount for the recipe's result item in column 0,
        // not for its materials.
        DrawUtil.drawText(graphics, "持有", 109, 66, 0);          // Item Num

        // The bar is drawn against craftList.length with the shared scrollOffset and pageSize, so
        // the thumb tracks the same scroll state as the rows.
        this.drawScrollBar(graphics, 13, 103, 60, craftList.length);       // scroll bar

        if (craftList.length <= pageSize) {    // Item name+Num
            for(int i = 0; i < craftList.length; ++i) {
                // white when both materials and the progress requirement are met
                if (craftList[i][2] <= GameData.getToolCount(craftList[i][1])
                        && craftList[i][4] <= GameData.getToolCount(craftList[i][3])
                        && Hero.soulPoints >= craftList[i][5]) {
                    DrawUtil.setTextColor(16777215);
                } else {
                    DrawUtil.setTextColor(8026746);
                }
                DrawUtil.drawText(graphics, GameData.getItemStrings(craftList[i][0])[0], 34, 96 + i * 16, 0);       // 法器名称
                DrawUtil.drawText(graphics, "" + GameData.getToolCount(craftList[i][0]), 114, 96 + i * 16, 0); // 数量
                if (selectedIndex2 == i && dialogState == 3) {                    // Cursor
                    DrawUtil.drawRegion(graphics, cursorImage2, 0, 0, cursorImage2.getWidth(), cursorImage2.getHeight(), 31 - cursorImage2.getWidth(), 96 + i * 16, Sprite.TRANS_MIRROR_ROT180);
                }
            }
        } else {
            // Scrolled case: rows scrollOffset to scrollOffset + pageSize - 1, placed 16 pixels
            // apart from the first visible row.
            for(int i = scrollOffset; i < pageSize + scrollOffset; ++i) {
                if (craftList[i][2] <= GameData.getToolCount(craftList[i][1])
                        && craftList[i][4] <= GameData.getToolCount(craftList[i][3])
                        && Hero.soulPoints >= craftList[i][5]) {
                    DrawUtil.setTextColor(16777215);
                } else {
                    DrawUtil.setTextColor(8026746);
                }
                DrawUtil.drawText(graphics, GameData.getItemStrings(craftList[i][0])[0], 34, 96 + 16 * (i - scrollOffset), 0); // name
                DrawUtil.drawText(graphics, "" + GameData.getToolCount(craftList[i][0]), 114, 96 + 16 * (i - scrollOffset), 0); // quantity
                if (selectedIndex2 == i && dialogState == 3) {     // cursor
                    DrawUtil.drawRegion(graphics, cursorImage2, 0, 0, cursorImage2.getWidth(), cursorImage2.getHeight(), 31 - cursorImage2.getWidth(), 96 + 16 * (i - scrollOffset), Sprite.TRANS_MIRROR_ROT180);
                }
            }
        }

        // Description
        this.drawSkillDetail(graphics, 157, 63, 74, 132);

        // Required materials
        this.drawFrameLarge(graphics, 10, 200, MainCanvas.screenWidth - 20, 55);
        DrawUtil.setTextColor(14722096);
        DrawUtil.drawText(graphics, "需要素材", 30, 208, 0);    // Material
        DrawUtil.drawText(graphics, "数量", 145, 208, 0);   // Quantity
        DrawUtil.drawText(graphics, "持有", 188, 208, 0);   // Have
        DrawUtil.setTextColor(16777215);
        // A material id of -1 means the recipe has no such material, and its row stays blank. The
        // counts here are for one craft; the amount dialog multiplies them by craftCount.
        if (craftList[selectedIndex2][1] != -1) {
            DrawUtil.drawText(graphics, "" + GameData.getItemStrings(craftList[selectedIndex2][1])[0], 30, 221, 0);
            DrawUtil.drawText(graphics, "" + craftList[selectedIndex2][2], 145, 221, 0);
            DrawUtil.drawText(graphics, "" + GameData.getToolCount(craftList[selectedIndex2][1]), 188, 221, 0);
        }

        if (craftList[selectedIndex2][3] != -1) {
            DrawUtil.drawText(graphics, "" + GameData.getItemStrings(craftList[selectedIndex2][3])[0], 30, 234, 0);
            DrawUtil.drawText(graphics, "" + craftList[selectedIndex2][4], 145, 234, 0);
            DrawUtil.drawText(graphics, "" + GameData.getToolCount(craftList[selectedIndex2][3]), 188, 234, 0);
        }
    }

    private void drawQuestScreen(Graphics graphics) {
        // Two framed panels: quest names on the left and the selected quest's description on the
        // right. Every questTable row is drawn, with no scrolling.
        this.drawPanelFrame(graphics, 5, 36, 120, 220);
        this.drawPanelFrame(graphics, 130, 36, 105, 220);

        graphics.setColor(31407);
        // Nine separator lines, 20px apart, from y 66 down to y 226. They match the 20px row step
        // used for the quest entries below.
        for(int line = 0; line < 9; ++line) {
            graphics.drawLine(17, 66 + line * 20, 101, 66 + line * 20);
        }

        DrawUtil.setTextColor(16777215);
        for(int i = 0; i < questTable.length; ++i) {
            // Both the name and the description come from getStoryStrings with the quest index and
            // its current event value, so the text is looked up by both values.
            DrawUtil.drawText(graphics, GameData.getStoryStrings(questTable[i][0], questTable[i][1])[0], 25, 68 + i * 20 - 3, Graphics.LEFT | Graphics.BOTTOM);
            if (selectedIndex2 == i) {
                // Only the selected quest gets its description, wrapped to seven character widths
                // to fit the right-hand panel.
                String[] lines = DrawUtil.wrapText(GameData.getStoryStrings(questTable[i][0], questTable[i][1])[1], 7 * MainCanvas.charWidth, 0);

                for(int j = 0; j < lines.length; ++j) {
                    DrawUtil.drawText(graphics, lines[j], 143, 48 + j * MainCanvas.lineHeight, 0);
                }

                // The quest cursor is only drawn while dialogState is 4.
                if (dialogState == 4) {
                    DrawUtil.drawRegion(graphics, cursorImage2, 0, 0, cursorImage2.getWidth(), cursorImage2.getHeight(), 25 - cursorImage2.getWidth(), 68 + i * 20 - 3 - cursorImage2.getHeight(), Sprite.TRANS_MIRROR_ROT180);
                }
            }
        }
    }

    private void drawRecordList(Graphics graphics) {
        // Draws pageSize save cards, 50 pixels apart from y 44, starting at scrollOffset. pageSize
        // is 4 on this tab, so the cards end at y 244, and MainCanvas.saveSlotNames must hold at
        // least scrollOffset + 4 slots.
        for(int i = scrollOffset; i < pageSize + scrollOffset; ++i) {
            this.drawRecordCard(graphics, 15, 44 + (i - scrollOffset) * 50, MainCanvas.screenWidth - 30, 50, i, false);
            // The slot at MainCanvas.menuCursor is drawn again with the pulsing fill and a cursor,
            // except while the tab bar (mode 10) has input. The save page uses menuCursor as its
            // selection, not selectedIndex2.
            if (MainCanvas.menuCursor == i && dialogState != 10) {
                this.drawRecordCard(graphics, 15, 44 + (i - scrollOffset) * 50, MainCanvas.screenWidth - 30, 50, i, true);
                DrawUtil.drawRegion(graphics, cursorImage2, 0, 0, cursorImage2.getWidth(), cursorImage2.getHeight(), 15 - cursorImage2.getWidth(), 44 + (i - scrollOffset) * 50 + 20, Sprite.TRANS_MIRROR_ROT180);
            }
        }
    }

    public static void drawRecordCard(Graphics graphics, int x, int y, int width, int height, int slot, boolean selected) {
        int fillColor = 1201750;
        if (selected) {
            // pulsing highlight colour for the selected record
            switch(MainCanvas.animFrame % 12) {
                case 0:
                    fillColor = 1196610;
                    break;
                case 1:
                    fillColor = 1196610;
                    break;
                case 2:
                    fillColor = 1202267;
                    break;
                case 3:
                    fillColor = 1202267;
                    break;
                case 4:
                    fillColor = 1273716;
                    break;
                case 5:
                    fillColor = 1273716;
                    break;
                case 6:
                    fillColor = 1279373;
                    break;
                case 7:
                    fillColor = 1279373;
                    break;
                case 8:
                    fillColor = 1273716;
                    break;
                case 9:
                    fillColor = 1273716;
                    break;
                case 10:
                    fillColor = 1202267;
                    break;
                case 11:
                    fillColor = 1202267;
            }
        }

        // record color
        graphics.setColor(fillColor);
        // The bevel matches drawFrameLarge: the edges stop 11 pixels from the corners and
        // cornerImage3 fills the corners.
        graphics.fillRect(x + 4, y + 4, width - 8, height - 8);
        graphics.setColor(347253);
        graphics.drawLine(x + 11, y, x + width - 11, y);
        graphics.drawLine(x + 11, y + height - 1, x + width - 11, y + height - 1);
        graphics.drawLine(x, y + 11, x, y + height - 11);
        graphics.drawLine(x + width - 1, y + 11, x + width - 1, y + height - 1 - 11);
        graphics.setColor(1431786);
        graphics.drawLine(x + 1 + 11, y + 1, x + width - 2 - 11, y + 1);
        graphics.drawLine(x + 1 + 11, y + height - 2, x + width - 2 - 11, y + height - 2);
        graphics.drawLine(x + 1, y + 1 + 11, x + 1, y + height - 2 - 11);
        graphics.drawLine(x + width - 2, y + 1 + 11, x + width - 2, y + height - 2 - 11);
        graphics.setColor(31407);
        graphics.drawLine(x + 2 + 11, y + 2, x + width - 4 - 11, y + 2);
        graphics.drawLine(x + 2 + 11, y + height - 3, x + width - 4 - 11, y + height - 3);
        graphics.drawLine(x + 2, y + 2 + 11, x + 2, y + height - 4 - 11);
        graphics.drawLine(x + width - 3, y + 2 + 11, x + width - 3, y + height - 3 - 11);
        graphics.setColor(347253);
        graphics.drawLine(x + 3 + 11, y + 3, x + width - 5 - 11, y + 3);
        graphics.drawLine(x + 3 + 11, y + height - 4, x + width - 5 - 11, y + height - 4);
        graphics.drawLine(x + 3, y + 3 + 11, x + 3, y + height - 5 - 11);
        graphics.drawLine(x + width - 4, y + 3 + 11, x + width - 4, y + height - 4 - 11);
        graphics.drawImage(cornerImage3, x, y, 0);
        DrawUtil.drawRegion(graphics, cornerImage3, 0, 0, cornerImage3.getWidth(), cornerImage3.getHeight(), x + width - cornerImage3.getWidth(), y, Sprite.TRANS_MIRROR);
        DrawUtil.drawRegion(graphics, cornerImage3, 0, 0, cornerImage3.getWidth(), cornerImage3.getHeight(), x, y + height - cornerImage3.getHeight(), Sprite.TRANS_MIRROR_ROT180);
        DrawUtil.drawRegion(graphics, cornerImage3, 0, 0, cornerImage3.getWidth(), cornerImage3.getHeight(), x + width - cornerImage3.getWidth(), y + height - cornerImage3.getHeight(), Sprite.TRANS_ROT180);

        // data
        int textX = x + 30;
        DrawUtil.setTextColor(14722096);
        // Slots are shown 1-based, so slot 2 is labelled 记录3.
        DrawUtil.drawText(graphics, new StringBuffer().append("记录").append(slot + 1).append(" :").toString(), textX, y + 5, 0);

        DrawUtil.setTextColor(16777215);
        // An empty slot shows only its first name line. A used slot also shows the second line and
        // the party icons.
        if (MainCanvas.saveSlotNames[slot][0].equals("空")) {
            DrawUtil.drawText(graphics, MainCanvas.saveSlotNames[slot][0], textX, y + 5 + 13, 0);
        } else {
            DrawUtil.drawText(graphics, MainCanvas.saveSlotNames[slot][0], textX, y + 5 + 13, 0);
            DrawUtil.drawText(graphics, MainCanvas.saveSlotNames[slot][1], textX, y + 5 + 26, 0);

            // saveSlotData holds pairs. Pair k draws the hero icon for its first value and its
            // second value as a number beside it, and the pair is skipped when that second value
            // is -1. Pair k sits k × (icon width + 6) pixels right of textX + 62.
            for(int i = 0; i < MainCanvas.saveSlotData[slot].length; i += 2) {
                if (MainCanvas.saveSlotData[slot][i + 1] != -1) {
                    drawHeroIcon(graphics, MainCanvas.saveSlotData[slot][i], textX + 10 + 52 + i / 2 * (headLongImage.getWidth() + 6), y + 5);
                    drawNumber(graphics, digitImage, MainCanvas.saveSlotData[slot][i + 1], textX + 10 + 52 + i / 2 * (headLongImage.getWidth() + 6) + headLongImage.getWidth(), y + 5 + headLongImage.getHeight() - digitImage.getHeight());
                }
            }
        }
    }

    // Draws the head image of hero id 0 to 3 as a record card's party icon. The card lays the
    // icons out by the size of headLongImage.
    private static void drawHeroIcon(Graphics graphics, int heroId, int x, int y) {
        // The array order sets the mapping: 0 is headLongImage, 1 headYingImage, 2 headHaImage and
        // 3 headNongImage.
        Image[] heads = {headLongImage, headYingImage, headHaImage, headNongImage};
        graphics.drawImage(heads[heroId], x, y, 0);
    }

    private void refreshState() {
        // Called when the tab bar moves to another tab and when setMode(10) returns to it. Each
        // case prepares that tab's data and pageSize. The three resets after the switch then put
        // every list back on its first row, replacing the selection used inside the cases.
        switch(menuState) {
            case 1:
                // Tab 1 loads details for the slot the equipment page last had, using memberIndex
                // and slotIndex as they stand.
                loadItemData(MainCanvas.partyList[memberIndex].equipSlots[slotIndex][0]);
                pageSize = 4;
                break;
            case 2:
                // Tab 2 picks the list for itemTabIndex and loads the item at selectedIndex2 as it
                // stands before the reset below. With no list, loadItemData(0) clears the details.
                selectTabList();
                if (currentList != null) {
                    loadItemData(currentList[selectedIndex2][0]);
                } else {
                    loadItemData(0);
                }

                pageSize = 6;
                break;
            case 3:
                pageSize = 5;

                // Tab 3 selects the recipe table for categoryIndex. Category 0 also loads the
                // title and description of the selected recipe before the selection is reset.
                switch (categoryIndex) {
                    case 0: // 法器
                        craftList = GameData.craftRecipeData;
                        short[] recipe = craftList[selectedIndex2];
                        String[] skillStrings = GameData.getSkillStrings(GameData.getItemData(recipe[0])[1]);
                        savedTitle = skillStrings[0];
                        descriptionLines = DrawUtil.wrapText(skillStrings[2], 60, 0);
                        selectedIndex2 = 0;
                        scrollOffset = 0;
                        cursorInPage = 0;
                        break;
                    case 1: // 材料
                        craftList = GameData.craftMaterialData;
                        selectedIndex2 = 0;
                        scrollOffset = 0;
                        cursorInPage = 0;
                        break;
                    default:
                        selectedIndex2 = 0;
                        scrollOffset = 0;
                        cursorInPage = 0;
                }
                break;
            case 4:
                // Row 0 always holds quest 0, even when its value is zero, so the table is never
                // empty.
                this.questTable = new short[1][2];
                this.questTable[0][0] = 0;
                this.questTable[0][1] = MainCanvas.instance.eventFlags[0];

                for(int i = 1; i < MainCanvas.instance.eventFlags.length; ++i) {
                    // Any other quest is listed only when its value is positive, in index order.
                    if (MainCanvas.instance.eventFlags[i] > 0) {
                        short[] row = new short[]{(short)i, MainCanvas.instance.eventFlags[i]};
                        // insertAt adds each row at index length, which keeps index order: flags
                        // {3, 0, 5} give rows {0, 3} and {2, 5}.
                        this.questTable = DrawUtil.insertAt(this.questTable, (short)this.questTable.length, row);
                    }
                }
                break;
            case 5:
                // Tab 5 moves the save cursor to slot 0, then falls into default, which does
                // nothing.
                pageSize = 4;
                MainCanvas.menuCursor = 0;
            default:
                break;
        }

        selectedIndex2 = 0;
        scrollOffset = 0;
        cursorInPage = 0;
    }

    public final void setMode(int mode) {
        // Mode 1 reloads details for the current equip slot, so any return from an equipment
        // prompt refreshes the right-hand box. Mode 10 clears the entered tab and the selection,
        // then rebuilds the tab's data through refreshState. Callers set choiceLabels and
        // selectedIndex themselves, either before or after this call, because this method does not
        // read them.
        dialogState = mode;
        switch (mode) {
            case 1:
                loadItemData(MainCanvas.partyList[memberIndex].equipSlots[slotIndex][0]);
                break;
            case 10:
                highlightedTab = -1;
                selectedIndex2 = 0;
                refreshState();
                break;
        }
    }

	public final void paint(Graphics paramGraphics)
	{
		// Layers are drawn back to front: background, title panel, header rule, tab strip, party
		// strip and footer, then the page for menuState and last the overlay for dialogState, so
		// an overlay covers the page.
		drawBackground(paramGraphics);
		drawPanel(paramGraphics, 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		drawDivider(paramGraphics, 0, 30, MainCanvas.screenWidth);

		for (int tab = 0; tab < MenuScreen.tabNames.length; tab++)
		{
			// Tabs are mainPanelImage tiles spaced tile width + 5 apart from x 50; with 20-pixel
			// tiles, tab 2 starts at x 100. A tab icon is drawn over each tile, and while a tab is
			// entered the others are dimmed with headerBarImage.
			int tabX = 50 + tab * (mainPanelImage.getWidth() + 5);
			switch (tab)
			{
				case 0:
					paramGraphics.drawImage(mainPanelImage, tabX, 6, 0);
					paramGraphics.drawImage(statusTabIcon, tabX, 6, 0);
					if (highlightedTab != -1 && highlightedTab != tab)
					{
						paramGraphics.drawImage(headerBarImage, tabX, 6, 0);
					}
					break;
				case 1:
					paramGraphics.drawImage(mainPanelImage, tabX, 6, 0);
					paramGraphics.drawImage(equipTabIcon, tabX, 6, 0);
					if (highlightedTab != -1 && highlightedTab != tab)
					{
						paramGraphics.drawImage(headerBarImage, tabX, 6, 0);
					}
					break;
				case 2:
					paramGraphics.drawImage(mainPanelImage, tabX, 6, 0);
					paramGraphics.drawImage(itemTabIcon, tabX, 6, 0);
					if (highlightedTab != -1 && highlightedTab != tab)
					{
						paramGraphics.drawImage(headerBarImage, tabX, 6, 0);
					}
					break;
				case 3:
					paramGraphics.drawImage(mainPanelImage, tabX, 6, 0);
					paramGraphics.drawImage(craftTabIcon, tabX, 6, 0);
					if (highlightedTab != -1 && highlightedTab != tab)
					{
						paramGraphics.drawImage(headerBarImage, tabX, 6, 0);
					}
					break;
				case 4:
					paramGraphics.drawImage(mainPanelImage, tabX, 6, 0);
					paramGraphics.drawImage(tabIcon3, tabX, 6, 0);
					if (highlightedTab != -1 && highlightedTab != tab)
					{
						paramGraphics.drawImage(headerBarImage, tabX, 6, 0);
					}
					break;
				case 5:
					paramGraphics.drawImage(mainPanelImage, tabX, 6, 0);
					paramGraphics.drawImage(saveTabIcon, tabX, 6, 0);
					if (highlightedTab != -1 && highlightedTab != tab)
					{
						paramGraphics.drawImage(headerBarImage, tabX, 6, 0);
					}
					break;
			}
			// The cursor marks the tab chosen in the tab bar and is hidden once that tab is
			// entered.
			if (menuState == tab && highlightedTab != tab)
			{
				DrawUtil.drawRegion(paramGraphics, MenuScreen.cursorImage2, 0, 0, MenuScreen.cursorImage2.getWidth(), MenuScreen.cursorImage2.getHeight(), 50 + tab * (mainPanelImage.getWidth() + 5) + 6, 20, Sprite.TRANS_MIRROR_ROT180);
			}
		}
		// Party member status strip at the bottom of the screen
		for (int member = 0; member < MainCanvas.partyList.length; member++)
		{
			// Each member takes a 55-pixel column from x 7. The name image is chosen by phase, and
			// the HP and MP rows look the member up again by that phase through findPartyMember.
			short heroType = MainCanvas.partyList[member].phase;
			int rowY = 258;
			int slotX = 7 + member * 55;
			switch (heroType)
			{
				case 0:
					paramGraphics.drawImage(nameLongImage, slotX + 6, 258, 0);
					break;
				case 1:
					paramGraphics.drawImage(nameYingImage, slotX + 6, 258, 0);
					break;
				case 2:
					paramGraphics.drawImage(nameHaImage, slotX + 6, 258, 0);
					break;
				case 3:
					paramGraphics.drawImage(nameChuImage, slotX + 6, 258, 0);
					break;
			}
			// The rows are stacked from y 258 by image heights: the HP row starts two pixels below
			// the name image and the MP row one pixel below the HP row.
			rowY += nameChuImage.getHeight() + 2;
			paramGraphics.drawImage(nameJingImage, slotX, rowY, 0);
			drawFraction(paramGraphics, digitImage, slotX + 30, rowY, MainCanvas.findPartyMember(heroType).getHp(), MainCanvas.findPartyMember(heroType).getMaxHp());
			// Each bar is drawn two pixels above the bottom-aligned position worked out from the
			// label and bar heights.
			int barY = rowY + (nameJingImage.getHeight() - jingTiaoImage.getHeight() - 1);
			drawProgressBar(paramGraphics, jingTiaoImage, slotX + nameJingImage.getWidth(), barY - 2, MainCanvas.findPartyMember(heroType).getHp(), MainCanvas.findPartyMember(heroType).getMaxHp());
			rowY = 258 + nameChuImage.getHeight() + 2 + nameJingImage.getHeight() + 1;
			paramGraphics.drawImage(nameShenImage, slotX, rowY, 0);
			drawFraction(paramGraphics, digitImage, slotX + 30, rowY, MainCanvas.findPartyMember(heroType).getMp(), MainCanvas.findPartyMember(heroType).getMaxMp());
			barY = rowY + (nameJingImage.getHeight() - jingTiaoImage.getHeight() - 1);
			drawProgressBar(paramGraphics, shenBarImage, slotX + nameJingImage.getWidth(), barY - 2, MainCanvas.findPartyMember(heroType).getMp(), MainCanvas.findPartyMember(heroType).getMaxMp());
			// The equip page marks the member picked by memberIndex with a cursor above the slot;
			// memberIndex must stay a valid index into partyList while menuState is 1.
			if ((heroType == MainCanvas.partyList[MenuScreen.memberIndex].phase) && (MenuScreen.menuState == 1) && (MenuScreen.dialogState != 10))
			{
				if (MenuScreen.dialogState == 1)
				{
					// While the equipment page has input (dialogState 1), the cursor bobs by
					// animFrame % 3, that is 0 to 2 pixels. While one of its prompts is open, the
					// cursor stays still.
					paramGraphics.drawImage(cursorImage2, slotX + (nameLongImage.getWidth() - cursorImage2.getWidth() - 8), 258 - (cursorImage2.getHeight() >> 1) + MainCanvas.animFrame % 3, 0);
				}
				else
				{
					paramGraphics.drawImage(cursorImage2, slotX + (nameLongImage.getWidth() - cursorImage2.getWidth() - 8), 258 - (cursorImage2.getHeight() >> 1), 0);
				}
			}
		}
		drawDivider(paramGraphics, 0, MainCanvas.screenHeight - 20, MainCanvas.screenWidth);
		paramGraphics.setColor(8833457);
		paramGraphics.fillRect(5, MainCanvas.screenHeight - 17, 230, 13);
		DrawUtil.setTextColor(1521225);
		DrawUtil.drawText(paramGraphics, "法魂", 26, MainCanvas.screenHeight - 19, 0);
		if (menuState == 0)
		{
			// Scrolling hint text in the bottom bar
			restoreHintScroll += 2;
			partyHintScroll += 2;
			// Both offsets move 2 pixels per paint. The first wraps from above 100 to -110 and the
			// second from above 164 to -46, both a 212-pixel span, so each half-sentence takes 106
			// paints per pass and the two halves stay in step.
			if (restoreHintScroll > 100)
			{
				restoreHintScroll = -110;
			}
			if (partyHintScroll > 164)
			{
				partyHintScroll = -46;
			}
			DrawUtil.setTextColor(12713984);
			// The clip keeps the scrolling text inside the bottom bar and is reset to the whole
			// screen right after it.
			paramGraphics.setClip(87, 302, 128, 14);
			// The halves start 7 and 13 character widths right of x 26, minus their offsets, so
			// both scroll left through the clip window. The clip's y of 302 equals screenHeight -
			// 18 on a 320-pixel screen.
			DrawUtil.drawText(paramGraphics, "按“5”键恢复", 26 - restoreHintScroll + MainCanvas.charWidth * 7, MainCanvas.screenHeight - 19, 0);
			DrawUtil.drawText(paramGraphics, "队友精和神。", 26 - partyHintScroll + MainCanvas.charWidth * 13, MainCanvas.screenHeight - 19, 0);
			paramGraphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		}
		// Hero.soulPoints is drawn as the amount beside the bar label, and the craft dialog shows the
		// same value as the amount held.
		drawNumber(paramGraphics, digitImage, Hero.soulPoints, 70, MainCanvas.screenHeight - 19 + 5);
		// The drawNumber call above right-aligns the soul amount at x 70: for 250, the 0 lands at
		// x 70 and the 2 two glyph widths to its left. The confirm and back buttons then sit at
		// the two ends of the footer.
		paramGraphics.drawImage(confirmButtonImage, 0, MainCanvas.screenHeight - 19, 0);
		paramGraphics.drawImage(backButtonImage, MainCanvas.screenWidth - backButtonImage.getWidth(), MainCanvas.screenHeight - 19, 0);
		switch (menuState)
		{
			case 0:
				// Status tab: four row backgrounds, then one framed box per party member, 56
				// pixels apart (row height 55 plus 1).
				listX = 10;
				listY = 33;
				listWidth = 220;
				listRowHeight = 55;
				for (int row = 0; row < 4; row++)
				{
					paramGraphics.drawImage(rowBackgroundImage, listX, listY + row * (listRowHeight + 1), 0);
				}
				for (int p = 0; p < MainCanvas.partyList.length; p++)
				{
					int boxX = listX;
					int boxY = listY + p * (listRowHeight + 1);
					int boxW = listWidth;
					int boxH = listRowHeight;
					Hero hero = MainCanvas.partyList[p];
					// Each party box sets its own clip; the whole screen is restored after the
					// last box.
					paramGraphics.setClip(boxX, boxY, boxW, boxH);
					paramGraphics.setColor(1067600);
					// The fill starts 27 pixels in, which leaves the left strip for the name
					// written one character per line.
					paramGraphics.fillRect(boxX + 27, boxY, boxW - 27, boxH);
					// Four nested border rectangles
					paramGraphics.setColor(347253);
					paramGraphics.drawLine(boxX, boxY, boxX + boxW, boxY);
					paramGraphics.drawLine(boxX, boxY + boxH - 1, boxX + boxW, boxY + boxH - 1);
					paramGraphics.drawLine(boxX, boxY, boxX, boxY + boxH);
					paramGraphics.drawLine(boxX + boxW - 1, boxY, boxX + boxW - 1, boxY + boxH - 1);

					paramGraphics.setColor(1431786);
					paramGraphics.drawLine(boxX + 1, boxY + 1, boxX + boxW - 2, boxY + 1);
					paramGraphics.drawLine(boxX + 1, boxY + boxH - 2, boxX + boxW - 2, boxY + boxH - 2);
					paramGraphics.drawLine(boxX + 1, boxY + 1, boxX + 1, boxY + boxH - 2);
					paramGraphics.drawLine(boxX + boxW - 2, boxY + 1, boxX + boxW - 2, boxY + boxH - 2);

					paramGraphics.setColor(31407);
					paramGraphics.drawLine(boxX + 2, boxY + 2, boxX + boxW - 4, boxY + 2);
					paramGraphics.drawLine(boxX + 2, boxY + boxH - 3, boxX + boxW - 4, boxY + boxH - 3);
					paramGraphics.drawLine(boxX + 2, boxY + 2, boxX + 2, boxY + boxH - 4);
					paramGraphics.drawLine(boxX + boxW - 3, boxY + 2, boxX + boxW - 3, boxY + boxH - 3);

					paramGraphics.setColor(347253);
					paramGraphics.drawLine(boxX + 3, boxY + 3, boxX + boxW - 5, boxY + 3);
					paramGraphics.drawLine(boxX + 3, boxY + boxH - 4, boxX + boxW - 5, boxY + boxH - 4);
					paramGraphics.drawLine(boxX + 3, boxY + 3, boxX + 3, boxY + boxH - 5);
					paramGraphics.drawLine(boxX + boxW - 4, boxY + 3, boxX + boxW - 4, boxY + boxH - 4);
					// Corner decorations, mirrored for each corner
					paramGraphics.drawImage(MenuScreen.corner1Image, boxX, boxY, 0);
					DrawUtil.drawRegion(paramGraphics, MenuScreen.corner1Image, 0, 0, MenuScreen.corner1Image.getWidth(), MenuScreen.corner1Image.getHeight(), boxX + boxW - MenuScreen.corner1Image.getWidth(), boxY, Sprite.TRANS_MIRROR);
					DrawUtil.drawRegion(paramGraphics, MenuScreen.corner1Image, 0, 0, MenuScreen.corner1Image.getWidth(), MenuScreen.corner1Image.getHeight(), boxX, boxY + boxH - MenuScreen.corner1Image.getHeight(), Sprite.TRANS_MIRROR_ROT180);
					DrawUtil.drawRegion(paramGraphics, MenuScreen.corner1Image, 0, 0, MenuScreen.corner1Image.getWidth(), MenuScreen.corner1Image.getHeight(), boxX + boxW - MenuScreen.corner1Image.getWidth(), boxY + boxH - MenuScreen.corner1Image.getHeight(), Sprite.TRANS_ROT180);
					DrawUtil.setTextColor(16777215);
					// The name is written one character per line, 12 pixels apart, and chosen by
					// phase.
					switch (hero.phase)
					{
						case 0:
							DrawUtil.drawText(paramGraphics, "百", boxX + 10, boxY + 9, 0);
							DrawUtil.drawText(paramGraphics, "紫", boxX + 10, boxY + 9 + 12, 0);
							DrawUtil.drawText(paramGraphics, "隆", boxX + 10, boxY + 9 + 24, 0);
							break;
						case 1:
							DrawUtil.drawText(paramGraphics, "百", boxX + 10, boxY + 9, 0);
							DrawUtil.drawText(paramGraphics, "紫", boxX + 10, boxY + 9 + 12, 0);
							DrawUtil.drawText(paramGraphics, "英", boxX + 10, boxY + 9 + 24, 0);
							break;
						case 2:
							DrawUtil.drawText(paramGraphics, "哈", boxX + 10, boxY + 9, 0);
							DrawUtil.drawText(paramGraphics, "格", boxX + 10, boxY + 9 + 12, 0);
							break;
						case 3:
							DrawUtil.drawText(paramGraphics, "楚", boxX + 10, boxY + 9, 0);
							DrawUtil.drawText(paramGraphics, "晴", boxX + 10, boxY + 9 + 12, 0);
							break;
					}
					// The level image sits at the bottom left of the box with the tier number
					// drawn over it. The portrait is anchored 50 pixels in and 5 pixels up from
					// the bottom.
					paramGraphics.drawImage(MenuScreen.levelImage, boxX + 22, boxY + boxH - MenuScreen.levelImage.getHeight(), 0);
					DrawUtil.drawNumber(paramGraphics, MenuScreen.digitImage, hero.getTier(), boxX + 20, boxY + boxH - MenuScreen.levelImage.getHeight() + 5);
					hero.portrait.drawAt(paramGraphics, boxX + 50, boxY + boxH - 5, 0, false);
					DrawUtil.setTextColor(16698178);
					DrawUtil.drawText(paramGraphics, "属性", boxX + 76, boxY + 8, 0);
					DrawUtil.drawText(paramGraphics, "武", boxX + 76, boxY + 8 + 13, 0);
					DrawUtil.drawText(paramGraphics, "防", boxX + 76 + 36, boxY + 8 + 13, 0);
					DrawUtil.drawText(paramGraphics, "速", boxX + 76 + 72, boxY + 8 + 13, 0);
					DrawUtil.drawText(paramGraphics, "运", boxX + 76 + 108, boxY + 8 + 13, 0);
					DrawUtil.drawText(paramGraphics, "经验值", boxX + 76, boxY + 8 + 26, 0);
					DrawUtil.drawText(paramGraphics, "下一级", boxX + 76 + 66, boxY + 8 + 26, 0);
					DrawUtil.setTextColor(16777215);
					DrawUtil.drawText(paramGraphics, "" + hero.getElementName(), boxX + 76 + 26, boxY + 8, 0);
					// The values are drawn 6 pixels right of their labels in 36-pixel columns.
					// drawNumber right-aligns them, so each value's last digit lands at that
					// point.
					DrawUtil.drawNumber(paramGraphics, MenuScreen.digitImage, hero.getAttack(), boxX + 76 + 6, boxY + 27);
					DrawUtil.drawNumber(paramGraphics, MenuScreen.digitImage, hero.getDefense(), boxX + 76 + 36 + 6, boxY + 27);
					DrawUtil.drawNumber(paramGraphics, MenuScreen.digitImage, hero.getSpeed(), boxX + 76 + 72 + 6, boxY + 27);
					DrawUtil.drawNumber(paramGraphics, MenuScreen.digitImage, hero.getAgility(), boxX + 76 + 108 + 6, boxY + 27);
					DrawUtil.drawNumber(paramGraphics, MenuScreen.digitImage, hero.getExp(), boxX + 113, boxY + 39);
					DrawUtil.drawNumber(paramGraphics, MenuScreen.digitImage, hero.getExpToNext(), boxX + 179, boxY + 39);
				}
				// Restores the full-screen clip that the last party box left narrowed.
				paramGraphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
				break;
			case 1:
				drawSlotPanel(paramGraphics);
				// The equipment and item pages also show the element icon cluster at the top
				// right.
				drawIconCluster(paramGraphics, 160, 35, 65, 50);
				break;
			case 2:
				drawTabPanel(paramGraphics);
				drawIconCluster(paramGraphics, 160, 35, 65, 50);
				break;
			case 3:
				drawCraftScreen(paramGraphics);
				break;
			case 4:
				drawQuestScreen(paramGraphics);
				break;
			case 5:
				drawRecordList(paramGraphics);
				break;
		}
		int center;
		// Overlay for the current dialogState. Modes with no case here, and the empty cases 1, 4,
		// 10 and 121, show only the page.
		switch (dialogState)
		{
			case 0:
				drawReviveDialog(paramGraphics, 50, MainCanvas.screenHeight >> 1, MainCanvas.screenWidth - 100, 60);
				break;
			case 1:
				break;
			case 4:
			case 10:
				break;
			case 5:
				// The save page draws two arrows, the lower one rotated 180 degrees. They bob one
				// pixel in opposite directions with animFrame % 2.
				paramGraphics.drawImage(MenuScreen.numberArrowImage, MainCanvas.screenWidth >> 1, 37 - MainCanvas.animFrame % 2, Graphics.HCENTER | Graphics.TOP);
				DrawUtil.drawRegion(paramGraphics, MenuScreen.numberArrowImage, 0, 0, MenuScreen.numberArrowImage.getWidth(), MenuScreen.numberArrowImage.getHeight(), (MainCanvas.screenWidth >> 1) - (MenuScreen.numberArrowImage.getWidth() >> 1), 243 + MainCanvas.animFrame % 2, Sprite.TRANS_ROT180);
				break;
			case 30:
				// Amount dialog for crafting. Each total is a one-craft column times craftCount:
				// with craftCount 3, a material need of 2 shows 6 and a cost of 100 shows 300,
				// beside the amounts held.
				String kind = "法器";
				if (categoryIndex != 0)
				{
					kind = "材料";
				}
				drawFrameWithBackground(paramGraphics, 50, 45, 145, 75);
				DrawUtil.setTextColor(14722096);
				DrawUtil.drawText(paramGraphics, "合成该" + kind, 75, 76, 0);
				DrawUtil.drawText(paramGraphics, "个", 142 + MenuScreen.numberArrowImage.getWidth(), 76, 0);
				paramGraphics.drawImage(MenuScreen.numberArrowImage, 141, 76 - MenuScreen.numberArrowImage.getHeight(), 0);
				DrawUtil.drawRegion(paramGraphics, MenuScreen.numberArrowImage, 0, 0, MenuScreen.numberArrowImage.getWidth(), MenuScreen.numberArrowImage.getHeight(), 141, 90, Sprite.TRANS_ROT180);
				DrawUtil.setTextColor(16777215);
				DrawUtil.drawText(paramGraphics, "" + craftCount, 141, 76, 0);
				drawFrame(paramGraphics, 45, 145, 155, 90);
				DrawUtil.setTextColor(14722096);
				DrawUtil.drawText(paramGraphics, "需要素材", 58, 158, 0);
				DrawUtil.drawText(paramGraphics, "数量", 125, 158, 0);
				DrawUtil.drawText(paramGraphics, "持有", 160, 158, 0);
				DrawUtil.drawText(paramGraphics, "需要法魂", 58, 197, 0);
				DrawUtil.drawText(paramGraphics, "持有", 160, 197, 0);
				DrawUtil.setTextColor(16777215);
				if (craftList[selectedIndex2][1] != -1)
				{
					DrawUtil.drawText(paramGraphics, "" + GameData.getItemStrings(craftList[selectedIndex2][1])[0], 58, 171, 0);
					DrawUtil.drawText(paramGraphics, "" + craftCount * craftList[selectedIndex2][2], 125, 171, 0);
					DrawUtil.drawText(paramGraphics, "" + GameData.getToolCount(craftList[selectedIndex2][1]), 160, 171, 0);
				}
				if (craftList[selectedIndex2][3] != -1)
				{
					DrawUtil.drawText(paramGraphics, "" + GameData.getItemStrings(craftList[selectedIndex2][3])[0], 58, 184, 0);
					DrawUtil.drawText(paramGraphics, "" + craftCount * craftList[selectedIndex2][4], 125, 184, 0);
					DrawUtil.drawText(paramGraphics, "" + GameData.getToolCount(craftList[selectedIndex2][3]), 160, 184, 0);
				}
				DrawUtil.drawText(paramGraphics, "" + craftCount * craftList[selectedIndex2][5], 58, 210, 0);
				DrawUtil.drawText(paramGraphics, "" + Hero.soulPoints, 160, 210, 0);
				break;
			case 31:
				drawComposeDialog(paramGraphics);
				break;
			case 51:
				drawOptionMenu(paramGraphics, MainCanvas.screenWidth >> 1, MainCanvas.screenHeight >> 1, MainCanvas.screenWidth - 120, 80);
				break;
			case 52:
				drawSaveDialog(paramGraphics, MainCanvas.screenWidth >> 1, MainCanvas.screenHeight >> 1, MainCanvas.charWidth * 7, MainCanvas.lineHeight * 5);
				break;
			case 60:
				center = MainCanvas.screenHeight >> 1;
				int boxWidth = MainCanvas.screenWidth - 100;
				drawFrameWithBackground(paramGraphics, 50, center - 30, boxWidth, 60);
				DrawUtil.setTextColor(14722096);
				// x = 50 + (boxWidth - 52) / 2 centres text 52 pixels wide; on a 240-pixel screen
				// boxWidth is 140 and the text starts at x 94. The key icon appears only once
				// delayTicks reaches 0, which is when mode 60 starts accepting confirm.
				DrawUtil.drawText(paramGraphics, "法魂不足", 50 + (boxWidth - 52) / 2, center - 6, 0);
				if (delayTicks == 0)
				{
					paramGraphics.drawImage(MenuScreen.dialogIcon, 50 + (boxWidth - MenuScreen.dialogIcon.getWidth()) / 2, center - 6 + 13 + MainCanvas.animFrame % 3, 0);
				}
				break;
			case 110:
				drawSkillPanel(paramGraphics);
				break;
			case 111:
				drawUpgradePanel(paramGraphics);
				break;
			case 112:
				drawDescriptionPanel(paramGraphics);
				break;
			case 120:
				drawEquipPanel(paramGraphics);
				break;
			case 121:
				break;
			case 123:
			case 130:
				// Modes 123 and 130 share this notice. As in mode 60, its key icon waits for
				// delayTicks to reach 0.
				center = MainCanvas.screenWidth >> 1;
				drawFrameWithBackground(paramGraphics, center - 72, 100, 145, 75);
				DrawUtil.setTextColor(14722096);
				DrawUtil.drawText(paramGraphics, "无可更换装备", center, 120, Graphics.HCENTER | Graphics.TOP);
				if (delayTicks == 0)
				{
					paramGraphics.drawImage(MenuScreen.dialogIcon, center, 170 - MenuScreen.dialogIcon.getHeight() - MainCanvas.animFrame % 2, Graphics.HCENTER | Graphics.TOP);
				}
				break;
			case 131:
				drawItemDetail(paramGraphics);
				break;
			// Modes 11, 12 and 13 all use the same two-option dialog; only the contents of
			// choiceLabels differ.
			case 11:
				drawChoiceDialog(paramGraphics);
				break;
			case 12:
				drawChoiceDialog(paramGraphics);
				break;
			case 13:
				drawChoiceDialog(paramGraphics);
				break;
			case 21:
				// Extraction prompt, sized in character and line units and centred on the screen.
				// The soul shown is item data entry 3 for category 6 and entry 1 for any other
				// category, the same entry the mode 21 handler adds, so the figure shown is the
				// amount received.
				int dialogW = 10 * MainCanvas.charWidth;
				int dialogH = 6 * MainCanvas.lineHeight;
				int centerX = MainCanvas.screenWidth >> 1;
				int centerY = MainCanvas.screenHeight >> 1;
				drawFrameWithBackground(paramGraphics, centerX - dialogW / 2, centerY - dialogH / 2, dialogW, dialogH);
				DrawUtil.setTextColor(14722096);
				DrawUtil.drawText(paramGraphics, "是否抽取: " + GameData.getItemStrings(currentList[selectedIndex2][0])[0], MenuScreen.screenWidth >> 1, centerY - dialogH / 2 + MainCanvas.lineHeight, Graphics.HCENTER | Graphics.TOP);
				DrawUtil.drawText(paramGraphics, "获得法魂: " + GameData.getItemData(currentList[selectedIndex2][0])[(currentList[selectedIndex2][0] / 1000 == 6 ? 3 : 1)], MenuScreen.screenWidth >> 1, centerY - dialogH / 2 + (MainCanvas.lineHeight << 1), Graphics.HCENTER | Graphics.TOP);
				DrawUtil.setTextColor(16777215);
				for (int option = 0; option < choiceLabels.length; option++)
				{
					DrawUtil.drawText(paramGraphics, choiceLabels[option], centerX + option * (4 * MainCanvas.charWidth) - 30, centerY - dialogH / 2 + (MainCanvas.lineHeight << 2), 0);
					if (selectedIndex == option)
					{
						DrawUtil.drawRegion(paramGraphics, MenuScreen.cursorImage2, 0, 0, MenuScreen.cursorImage2.getWidth(), MenuScreen.cursorImage2.getHeight(), centerX + option * (4 * MainCanvas.charWidth) - 30 - MenuScreen.cursorImage2.getWidth(), centerY - dialogH / 2 + (MainCanvas.lineHeight << 2), Sprite.TRANS_MIRROR_ROT180);
					}
				}
		}
	}

    /**
     * The box is centred horizontally on the screen and always 60 pixels tall from centerY - 30,
     * whatever x and height hold. Options sit 78 pixels apart from x 75, and the cursor sits just
     * left of the selected one.
     */
    private static void drawReviveDialog(Graphics g, int x, int centerY, int width, int height) {
        // 绘制回复对话框背景窗口
        drawFrameWithBackground(g, (MainCanvas.screenWidth >> 1) - width / 2, centerY - 30, width,
                60);
        DrawUtil.setTextColor(14722096);
        DrawUtil.drawText(g, "回复队伍全员的精", (MainCanvas.screenWidth >> 1), (centerY - 30 + 10), Graphics.HCENTER | Graphics.TOP);
        DrawUtil.drawText(g, "需消耗法魂100", (MainCanvas.screenWidth >> 1), (centerY - 30 + 10 + 13), Graphics.HCENTER | Graphics.TOP);
        DrawUtil.setTextColor(16777215);
        for (int i = 0; i < choiceLabels.length; i++) {
            DrawUtil.drawText(g, choiceLabels[i], (75 + (i * 78)), (centerY - 30 + 10 + 26), 0);
            if (selectedIndex == i) {
                DrawUtil.drawRegion(g, cursorImage2, 0, 0, cursorImage2.getWidth(), cursorImage2.getHeight(), ((75 + (i * 78)) - cursorImage2.getWidth()), ((centerY - 30 + 10) + 26), Sprite.TRANS_MIRROR_ROT180);
            }
        }
    }

    private static void drawOptionMenu(Graphics g, int centerX, int centerY, int width, int height) {
        // The box is always 80 pixels tall, centred on centerX and running from centerY - 40.
        // Options are 34 pixels apart, with the cursor 4 pixels left of the selected option's
        // text.
        int x0 = centerX - (width >> 1);
        int y0 = centerY - 40;
        drawFrameWithBackground(g, x0, y0, width, 80);
        for (int i = 0; i < choiceLabels.length; i++) {
            // 所选存档为空时第二项显示为灰色
            if (i != 1 || !MainCanvas.saveSlotNames[MainCanvas.menuCursor][0].equals("空")) {
                DrawUtil.setTextColor(16777215);
            } else {
                DrawUtil.setTextColor(5986401);
            }
            DrawUtil.drawText(g, choiceLabels[i], (x0 + ((width - 26) / 2)), ((y0 + 15) + (i * 34)), 0);
            if (selectedIndex == i) {
                DrawUtil.drawRegion(g, cursorImage2, 0, 0, cursorImage2.getWidth(), cursorImage2.getHeight(), (((x0 + ((width - 26) / 2)) - cursorImage2.getWidth()) - 4), ((y0 + 16) + (i * 34)), Sprite.TRANS_MIRROR_ROT180);
            }
        }
    }

    private static void drawComposeDialog(Graphics g) {
        // Yes/no box 11 character widths wide and 5 lines tall, centred on the screen. Options are
        // 4 character widths apart, starting 3 character widths right of cx - 70.
        int cx = MainCanvas.screenWidth >> 1;
        int cy = MainCanvas.screenHeight >> 1;
        int dw = 11 * MainCanvas.charWidth;
        int dh = 5 * MainCanvas.lineHeight;
        drawFrameWithBackground(g, cx - dw / 2, cy - dh / 2, dw, dh);
        DrawUtil.setTextColor(14722096);
        DrawUtil.drawText(g, "合成该物品", cx, cy - 15, Graphics.HCENTER | Graphics.TOP);
        DrawUtil.setTextColor(16777215);
        for (int i = 0; i < choiceLabels.length; i++) {
            DrawUtil.drawText(g, choiceLabels[i], (cx - 70 + (MainCanvas.charWidth * 3) + ((MainCanvas.charWidth << 2) * i)),
                    (cy - 30 + (MainCanvas.lineHeight * 3)), 0);
            if (selectedIndex == i) {
                DrawUtil.drawRegion(g, cursorImage2, 0, 0, cursorImage2.getWidth(), cursorImage2.getHeight(),
                        (cx - 73 + (MainCanvas.charWidth * 3) + ((MainCanvas.charWidth << 2) * i) - cursorImage2.getWidth()),
                        (cy - 30 + (MainCanvas.lineHeight * 3)), Sprite.TRANS_MIRROR_ROT180);
            }
        }
    }

    // 各菜单状态的处理函数
    /**
     * 处理各种菜单状态的逻辑
     * 根据当前对话状态执行相应的操作
     * 按键码：10/4 左，12/6 右，11/2 上，13/8 下，14/5/17 确认，18 取消
     */		
    public final void updateState() 
    {
        // Runs one frame of input for the current dialogState. Each case only changes fields and
        // calls setMode; all drawing happens in paint. Some key tests have empty bodies, so those
        // keys change nothing in that state.
        switch(dialogState)
        {
            case 0:                          		// 处理状态页面
                //------------------------------------状态菜单------------------------------------------------------//
                if(MainCanvas.consumeKey(11) || MainCanvas.consumeKey(2))
                {
                }
                if(MainCanvas.consumeKey(13) || MainCanvas.consumeKey(8))
                {
                }
                if(MainCanvas.consumeKey(10) || MainCanvas.consumeKey(4))
                {
                    // Left and right wrap through the options in choiceLabels, so choiceLabels must be
                    // set before entering this mode.
                    selectedIndex--;				  // 向左选择
                    if(selectedIndex< 0)
                    {
                        selectedIndex=choiceLabels.length-1;	// 循环到末尾
                    }
                }
                if(MainCanvas.consumeKey(12) || MainCanvas.consumeKey(6))
                {
                    selectedIndex++;					 // 向右选择
                    if(selectedIndex>=choiceLabels.length)
                    {
                        selectedIndex=0;				// 循环到开始
                    }
                }	
                if (MainCanvas.confirmPressed() || MainCanvas.consumeKey(17))  // 确认操作
                {
                    switch (selectedIndex)
                    {

                        case 0:                                 // 是：消耗100法魂
                            // Below 100 soul the shortage notice (mode 60) opens, and it later
                            // returns to the tab bar. Otherwise every member is refilled and the
                            // cost is paid: 250 soul drops to 150.
                            if(Hero.soulPoints<100)
                            {	
                                setMode(60);
                            }
                            else
                            {
                                // Every party member gets HP and MP set to their maximums,
                                // and the portrait mode is set to 0, before the cost is deducted.
                                for(int i=0;i<MainCanvas.partyList.length;i++)
                                {	
                                    MainCanvas.partyList[i].hp=MainCanvas.partyList[i].getMaxHp();
                                    MainCanvas.partyList[i].mp=MainCanvas.partyList[i].getMaxMp();
                                    MainCanvas.partyList[i].portrait.setAnimation(0);	
                                }

                                spendSoul(100);
                                this.setMode(10);	// 返回主菜单	
                            }
                            selectedIndex=0;		  // 重置选择
                            // choiceLabels is cleared on every exit from this prompt, because each
                            // prompt builds its own option array.
                            choiceLabels = null;
                            break;

                        case 1:                       //返回        
                            selectedIndex=0;		  
                            choiceLabels = null;
                            this.setMode(10);
                            break;

                        default:
                            break;
                    }
                }

                if (MainCanvas.consumeKey(18))   // 取消操作
                {
                    selectedIndex=0;		  
                    choiceLabels = null;
                    this.setMode(10);
                }					         
                break;                            	   // 处理状态页面结束

            // Left and right change the member, wrapping over partyList, and go back to slot 0. Up
            // and down move between slots, wrapping over that member's equipSlots. Every move
            // reloads the item details so the right-hand box follows the cursor.
            case 1:// 处理装备页面状态
                //------------------------------------装备列表------------------------------------------------------//						
                if(MainCanvas.consumeKey(10) || MainCanvas.consumeKey(4))
                {
                    memberIndex--;
                    if(memberIndex<0)
                    {
                        memberIndex=MainCanvas.partyList.length-1;
                    }
                    slotIndex=0;
                    loadItemData(MainCanvas.partyList[memberIndex].equipSlots[slotIndex][0]); 
                }
                if(MainCanvas.consumeKey(12) || MainCanvas.consumeKey(6))
                {
                    memberIndex++;
                    if(memberIndex>=MainCanvas.partyList.length)
                    {
                        memberIndex=0;
                    }
                    slotIndex=0;
                    loadItemData(MainCanvas.partyList[memberIndex].equipSlots[slotIndex][0]);
                }	

                if(MainCanvas.consumeKey(11) || MainCanvas.consumeKey(2))
                {
                    slotIndex--;
                    if(slotIndex<0)
                    {
                        slotIndex=MainCanvas.partyList[memberIndex].equipSlots.length-1;
                    }
                    loadItemData(MainCanvas.partyList[memberIndex].equipSlots[slotIndex][0]); 
                }
                if(MainCanvas.consumeKey(13) || MainCanvas.consumeKey(8))
                {
                    slotIndex++;
                    if(slotIndex>=MainCanvas.partyList[memberIndex].equipSlots.length)
                    {
                        slotIndex=0;
                    }
                    loadItemData(MainCanvas.partyList[memberIndex].equipSlots[slotIndex][0]); 
                }		

                if (MainCanvas.consumeKey(14) || MainCanvas.consumeKey(5) || MainCanvas.consumeKey(17))
                {
                    // The prompt depends on the slot. Slot 0 offers view and upgrade (mode 11);
                    // slot 6 opens mode 13 and every other slot mode 12, both offering equip and
                    // unequip.
                    switch (slotIndex)
                    {
                        case 0:      //查看详细
                            choiceLabels = new String[] { "查看", "升级" };
                            selectedIndex=0;
                            this.setMode(11);	
                            break;

                        case 6:  //装备栏
                            this.setMode(13);	
                            choiceLabels = new String[] { "装备", "卸载" };
                            selectedIndex=0;
                            break;

                        default:                  //非装备栏
                            this.setMode(12);	
                            choiceLabels = new String[] { "装备", "卸载" };
                            selectedIndex=0;
                            break;

                    }
                }	

                if (MainCanvas.consumeKey(18))
                {
                    // Cancel reloads slot 0 for the member being left before memberIndex is reset to
                    // 0.
                    slotIndex=0;  
                    loadItemData(MainCanvas.partyList[memberIndex].equipSlots[slotIndex][0]);
                    memberIndex=0;		
                    highlightedTab=-1;
                    this.setMode(10);
                }							
                break;

            case 2:
                //------------------------------------道具菜单------------------------------------------------------//	
                if(MainCanvas.consumeKey(11) || MainCanvas.consumeKey(2))
                {
                    if (currentList != null) 
                    {
                        // Moving up from row 0 wraps to the last row and scrolls so the last page
                        // shows: 9 rows with pageSize 6 give cursorInPage 5 and scrollOffset 3.
                        // That branch returns, so no other key is read this frame.
                        selectedIndex2--;
                        if (selectedIndex2 < 0) 
                        {
                            selectedIndex2 = (byte)(currentList.length - 1);
                            if (currentList.length <= pageSize) 
                            {
                                cursorInPage = (short)(currentList.length - 1);
                                scrollOffset = 0;
                            } 
                            else 
                            {
                                cursorInPage = (short)(pageSize - 1);
                                scrollOffset = (short)(currentList.length - pageSize);
                            }
                            loadItemData(currentList[selectedIndex2][0]);
                            return;
                        }
                        else      
                        {
                            // Otherwise the cursor moves up within the page. At the top of the
                            // page it stays at 0 and the list scrolls up by one, never below 0.
                            cursorInPage--;
                            if(cursorInPage<0)
                            {
                                cursorInPage=0;
                                scrollOffset--;
                                if(scrollOffset<0)
                                {
                                    scrollOffset=0;
                                }
                            }          
                            loadItemData(currentList[selectedIndex2][0]);
                        }
                    } 
                    else 
                    {
                        loadItemData(0);
                    }	
                }
                if(MainCanvas.consumeKey(13) || MainCanvas.consumeKey(8))
                {

                    if (currentList != null) 
                    {
                        // Moving down past the last row returns to row 0 and the first page.
                        // Otherwise the cursor walks down the page; at the bottom it stays at
                        // pageSize - 1 and the list scrolls by one, never past length - pageSize.
                        selectedIndex2++;
                        if (selectedIndex2 >= currentList.length) 
                        {
                            selectedIndex2 = 0;
                            cursorInPage = 0;
                            scrollOffset = 0;
                            loadItemData(currentList[selectedIndex2][0]);
                            return;
                        }
                        else   
                        {
                            cursorInPage++;
                            if(currentList.length <= pageSize)
                            {
                                if(cursorInPage >=currentList.length)
                                { 
                                    cursorInPage = (short)(currentList.length - 1);
                                }
                            }
                            else if(cursorInPage >= pageSize)
                            {
                                cursorInPage = (short)(pageSize - 1);

                                scrollOffset++;
                                if (scrollOffset >= currentList.length - pageSize) 
                                {
                                    scrollOffset = (short)(currentList.length - pageSize);
                                }
                            }
                            loadItemData(currentList[selectedIndex2][0]);
                        }
                    } 
                    else 
                    {
                        loadItemData(0);
                    }	
                }				

                if(MainCanvas.consumeKey(10) || MainCanvas.consumeKey(4))
                {

                    // Changing tabs wraps over the four tabs, puts the new list on row 0 and loads
                    // its first item, or clears the details when that tab has no list.
                    itemTabIndex --;
                    if(itemTabIndex<0)
                    {
                        itemTabIndex = itemHints.length-1;
                    }
                    selectedIndex2 = 0;
                    scrollOffset = 0;
                    cursorInPage = 0;
                    selectTabList();   
                    if (currentList != null) 
                    {
                        loadItemData(currentList[selectedIndex2][0]);
                    }
                    else 
                    {
                        loadItemData(0);
                    }
                }	
                if(MainCanvas.consumeKey(12) || MainCanvas.consumeKey(6))
                { 
                    itemTabIndex++;
                    if(itemTabIndex>=itemHints.length)
                    {
                        itemTabIndex = 0;
                    }
                    selectedIndex2 = 0;
                    scrollOffset = 0;
                    cursorInPage = 0;
                    selectTabList(); 
                    if (currentList != null) 
                    {
                        loadItemData(currentList[selectedIndex2][0]);
                    }
                    else 
                    {
                        loadItemData(0);
                    }
                }				 	

                if (MainCanvas.confirmPressed() || MainCanvas.consumeKey(17))
                { 
                    // With no list, confirm does nothing. Only the armor and material tabs (0 and
                    // 2) offer extraction, through the yes/no prompt in mode 21.
                    if (currentList == null) 
                    {
                        return;
                    }
                    switch(itemTabIndex)
                    {
                        case 0:   //法器
                        case 2:   //素材

                            choiceLabels = new String[] { "是", "否" };
                            selectedIndex=0;
                            setMode(21);
                            break;

                        case 1:     //法具	
                        case 3:    //任务物品
                        default:
                            break;
                    }
                }
                if (MainCanvas.consumeKey(18))   // 取消操作
                {
                    // Leaving the item page resets its lists to tab 0 and reloads the details, so
                    // the next visit starts there. setMode(10) runs first and has already reset
                    // selectedIndex2.
                    setMode(10);	
                    itemTabIndex = 0;

                    selectTabList();   
                    if (currentList != null) 
                    {
                        loadItemData(currentList[selectedIndex2][0]);
                    }
                    else 
                    {
                        loadItemData(0);
                    }
                    highlightedTab=-1;
                }				
                break;
                //------------------------------------道具菜单结束------------------------------------------------------//	

            case 3:
                //------------------------------------合成菜单------------------------------------------------------//		 
                if(MainCanvas.consumeKey(11) || MainCanvas.consumeKey(2))
                {
                    selectedIndex2--;
                    if(selectedIndex2<0)
                    {
                        // A wrap to the end in the craft list reloads the title and
                        // description from the skill data. Ordinary moves reload only in category
                        // 0, and so does a wrap.
                        selectedIndex2=(byte)(craftList.length-1);
                        if(craftList.length <= pageSize)
                        {
                            cursorInPage = (short)(craftList.length - 1);
                            scrollOffset = 0;
                        }
                        else
                        {
                            cursorInPage = (short)(pageSize - 1);
                            scrollOffset = (short)(craftList.length - pageSize);
                        }
                        if(categoryIndex != 0) return;
                        String[] skillInfo = GameData.getSkillStrings(GameData.getItemData(craftList[selectedIndex2][0])[1]); 
                        savedTitle = skillInfo[0];
                        descriptionLines = DrawUtil.wrapText(skillInfo[2], 60, 0);
                        return;
                    }
                    else      
                    {
                        // An ordinary move up goes one row up the page, and at the top of the page
                        // the list scrolls up by one instead, never below 0.
                        cursorInPage--;
                        if(cursorInPage<0)
                        {
                            cursorInPage=0;
                            scrollOffset--;
                            if(scrollOffset<0)
                            {
                                scrollOffset=0;
                            }
                        }    
                        if(categoryIndex ==0)    //法器
                        {
                            String[] skillInfo = GameData.getSkillStrings(GameData.getItemData(craftList[selectedIndex2][0])[1]);       
                            savedTitle= skillInfo [0];
                            descriptionLines = DrawUtil.wrapText(skillInfo[2], 60, 0);
                        }
                    }								

                }
                if(MainCanvas.consumeKey(13) || MainCanvas.consumeKey(8))
                {  
                    // Moving down past the end wraps back to row 0 and the first page. In category
                    // 0, every down move reloads the title and description for the new recipe.
                    selectedIndex2++;
                    if(selectedIndex2 >= craftList.length)
                    {
                        selectedIndex2= 0;
                        cursorInPage = 0;
                        scrollOffset = 0;
                        if(categoryIndex != 0) return;
                        String[] skillInfo = GameData.getSkillStrings(GameData.getItemData(craftList[selectedIndex2][0])[1]); 
                        savedTitle = skillInfo[0];
                        descriptionLines = DrawUtil.wrapText(skillInfo[2], 60, 0);
                        return;
                    }
                    else   
                    {
                        cursorInPage++;
                        if(craftList.length <= pageSize)
                        {
                            if(cursorInPage >=craftList.length)
                            { 
                                cursorInPage = (short)(craftList.length - 1);
                            }
                        }
                        else if(cursorInPage >= pageSize)
                        {
                            cursorInPage = (short)(pageSize - 1);
                            scrollOffset++;		
                            if(scrollOffset >= craftList.length - pageSize)
                            {
                                scrollOffset = (short)(craftList.length - pageSize);
                            }
                        }

                        if(categoryIndex ==0)    //法器
                        {
                            String[] skillInfo = GameData.getSkillStrings(GameData.getItemData(craftList[selectedIndex2][0])[1]);       
                            savedTitle= skillInfo[0];
                            descriptionLines = DrawUtil.wrapText(skillInfo[2], 60, 0);
                        }

                    }
                }	
                if(MainCanvas.consumeKey(10) || MainCanvas.consumeKey(4))
                {	
                    // Switching category wraps between the two tables and puts the list on row 0.
                    // Category 0 loads the skill title and description; category 1 loads the first
                    // material's item description.
                    categoryIndex--;
                    if(categoryIndex<0) 
                    {
                        categoryIndex=categoryNames.length-1;
                    }
                    selectedIndex2 = 0;
                    scrollOffset = 0;
                    cursorInPage = 0;

                    short id;
                    switch(categoryIndex)
                    {
                        case 0:
                            craftList=GameData.craftRecipeData;	
                            String[] skillInfo = GameData.getSkillStrings(GameData.getItemData(craftList[selectedIndex2][0])[1]);       
                            savedTitle= skillInfo[0];
                            descriptionLines = DrawUtil.wrapText(skillInfo[2], 60, 0);
                            break;

                        case 1:
                            craftList=GameData.craftMaterialData;	  
                            id=craftList[selectedIndex2][0];                           					  
                            descriptionLines = DrawUtil.wrapText(GameData.getItemStrings(id)[1], 60, 0);							 
                            break;	

                        default:		 
                            break;	
                    }
                }

                if(MainCanvas.consumeKey(12) || MainCanvas.consumeKey(6))
                { 
                    categoryIndex++;
                    if(categoryIndex>=categoryNames.length)
                    {
                        categoryIndex = 0;
                    }	            		
                    selectedIndex2 = 0;
                    scrollOffset = 0;
                    cursorInPage = 0;
                    short id;
                    switch(categoryIndex)
                    {
                        case 0:
                            craftList=GameData.craftRecipeData;	  
                            String[] skillInfo = GameData.getSkillStrings(GameData.getItemData(craftList[selectedIndex2][0])[1]);        
                            savedTitle= skillInfo[0];
                            descriptionLines = DrawUtil.wrapText(skillInfo[2], 60, 0);
                            break;

                        case 1:
                            craftList=GameData.craftMaterialData;	  
                            id=craftList[selectedIndex2][0];                           					  
                            descriptionLines = DrawUtil.wrapText(GameData.getItemStrings(id)[1], 60, 0);							 
                            break;		  
                    }
                }

                if (MainCanvas.confirmPressed() || MainCanvas.consumeKey(17))
                {
                    // Column 5 is the per-batch soul cost. The craft screen does not open unless
                    // at least one batch is affordable, which keeps maxCraftCount at 1 or more.
                    if(Hero.soulPoints < craftList[selectedIndex2][5])
                    {
                        return;
                    } 

                    // Confirm is ignored unless at least one craft is possible: enough soul for
                    // column 5, and at least the needed count of each material held.
                    if((craftList[selectedIndex2][2] > GameData.getToolCount(craftList[selectedIndex2][1]))||(craftList[selectedIndex2][4]> GameData.getToolCount(craftList[selectedIndex2][3])))   
                    {
                        return;
                    }       

                    // firstLimit is how many crafts the first material covers, for example 7 held
                    // at 2 each gives 3. With no second material secondLimit is 99, so only the
                    // first material, the soul limit and the cap count.
                    int firstLimit=GameData.getToolCount(craftList[selectedIndex2][1])/craftList[selectedIndex2][2];
                    int secondLimit=(craftList[selectedIndex2][3]==-1? 99 : GameData.getToolCount(craftList[selectedIndex2][3])/craftList[selectedIndex2][4]);
                    // The maximum count is the smallest of the material limits, the soul-value
                    // limit and 99. For example, materials allowing 3 and 99 with soulPoints 250 at
                    // 100 each give min(3, 99, 2) = 2.
                    maxCraftCount = firstLimit <secondLimit ?firstLimit:secondLimit;	

                    // Dividing soulPoints by the per-batch cost limits the count to what the player
                    // can pay for.
                    if(maxCraftCount >Hero.soulPoints/craftList[selectedIndex2][5]) 
                    {
                        maxCraftCount = Hero.soulPoints/craftList[selectedIndex2][5]; 
                    }

                    // The cap applies last. For example, 300 of A at 2 each gives 150, 400 of B at
                    // 2 each gives 200, and 20000 soul at 100 each gives 200, so the minimum of
                    // 150 is then cut to 99.
                    if(maxCraftCount>99)
                    {
                        maxCraftCount = 99;	
                    }
                    // craftCount starts at 1 each time the amount dialog opens, and mode 30 keeps
                    // it between 1 and maxCraftCount.
                    craftCount=1;
                    setMode(30);	
                }

                if (MainCanvas.consumeKey(18))   // 取消操作
                {
                    // Cancel resets the craft page to category 0 and row 0 and reloads its
                    // description before returning to the tab bar, so the next visit starts on the
                    // recipe list.
                    highlightedTab=-1;

                    detailRows=null;
                    selectedIndex2=scrollOffset=cursorInPage=0;	
                    categoryIndex = 0;

                    String[] skillInfo;
                    switch(categoryIndex)
                    {
                        case 0:
                            craftList=GameData.craftRecipeData;		
                            skillInfo = GameData.getSkillStrings(GameData.getItemData(craftList[selectedIndex2][0])[1]);        
                            savedTitle= skillInfo[0];
                            descriptionLines = DrawUtil.wrapText(skillInfo[2], 60, 0);
                            break;

                        case 1:
                            craftList=GameData.craftMaterialData;	  
                            break;
                    } 
                    this.setMode(10);
                }
                break;
                //------------------------------------合成菜单结束------------------------------------------------------//	

            case 4:
                //------------------------------------任务菜单------------------------------------------------------//	
                if(MainCanvas.consumeKey(11) || MainCanvas.consumeKey(2))
                {
                    // Up and down wrap over questTable without scrolling, which matches
                    // drawQuestScreen drawing every row.
                    selectedIndex2--;
                    if(selectedIndex2<0)
                    {
                        selectedIndex2=(byte)(questTable.length-1);
                    }					
                }
                if(MainCanvas.consumeKey(13) || MainCanvas.consumeKey(8))
                {
                    selectedIndex2++;
                    if(selectedIndex2>=questTable.length)
                    {
                        selectedIndex2=0;
                    }	
                }
                if (MainCanvas.consumeKey(18))   // 取消操作
                {
                    this.setMode(10);	
                    highlightedTab=-1;
                    selectedIndex2=0;		// 重置选择
                }
                break;				
                //------------------------------------任务菜单结束---------------------------------------------------//

            case 5:
                //------------------------------------保存菜单------------------------------------------------------//

                if(MainCanvas.consumeKey(11) || MainCanvas.consumeKey(2))
                {

                    // The save page moves MainCanvas.menuCursor, and scrolls cursorInPage and
                    // scrollOffset the same way as the other lists. The wrap branches return
                    // without reading the other keys.
                    MainCanvas.menuCursor--;
                    if(MainCanvas.menuCursor<0)
                    {
                        MainCanvas.menuCursor=(byte)(MainCanvas.saveSlotNames.length-1);
                        if(MainCanvas.saveSlotNames.length <= pageSize)
                        {
                            cursorInPage = (short)(MainCanvas.saveSlotNames.length - 1);
                            scrollOffset = 0;
                            return;
                        }
                        else
                        {
                            cursorInPage = (short)(pageSize - 1);
                            scrollOffset = (short)(MainCanvas.saveSlotNames.length - pageSize);
                            return;
                        }
                    }
                    else
                    {
                        // An ordinary move up goes one card up the page, and at the top card the
                        // list scrolls up by one, never below 0.
                        cursorInPage--;
                        if(cursorInPage<0)
                        {
                            cursorInPage=0;
                            scrollOffset--;
                            if(scrollOffset<0)
                            {
                                scrollOffset=0;
                            }
                        } 			
                    }			                                     
                }
                if(MainCanvas.consumeKey(13) || MainCanvas.consumeKey(8))
                {

                    MainCanvas.menuCursor++;
                    if(MainCanvas.menuCursor >= MainCanvas.saveSlotNames.length)
                    {
                        MainCanvas.menuCursor= 0;
                        selectedIndex2= 0;
                        cursorInPage = 0;
                        scrollOffset = 0;
                        return;
                    }
                    else   
                    {
                        // An ordinary move down goes one card down. Once the cursor passes the
                        // last card of the page, it stays there and scrollOffset grows by one, up
                        // to saveSlotNames.length - pageSize.
                        cursorInPage++;
                        if(MainCanvas.saveSlotNames.length <= pageSize)
                        {
                            if(cursorInPage >=MainCanvas.saveSlotNames.length)
                            { 
                                cursorInPage = (short)(MainCanvas.saveSlotNames.length - 1);
                            }
                        }
                        else if(cursorInPage >= pageSize)
                        {
                            cursorInPage = (short)(pageSize - 1);
                            scrollOffset++;		
                            if(scrollOffset >= MainCanvas.saveSlotNames.length - pageSize)
                            {
                                scrollOffset = (short)(MainCanvas.saveSlotNames.length - pageSize);
                            }
                        }
                    }
                }

                if(MainCanvas.consumeKey(10) || MainCanvas.consumeKey(4))
                {	
                }

                if(MainCanvas.consumeKey(12) || MainCanvas.consumeKey(6))
                { 
                }

                if (MainCanvas.confirmPressed() || MainCanvas.consumeKey(17))
                {
                    // Confirm opens the save/load prompt (mode 51) for the slot under menuCursor,
                    // with the first option selected.
                    setMode(51);	
                    choiceLabels = new String[] { "保存", "读取" };
                    selectedIndex=0;		
                }

                if (MainCanvas.consumeKey(18))   // 取消操作
                {
                    selectedIndex2=scrollOffset=cursorInPage=0;		
                    highlightedTab=-1;
                    this.setMode(10);	
                }
                break;
                //------------------------------------保存菜单结束------------------------------------------------------//	

            case 10:                                    // 主菜单主状态
                // Left and right wrap menuState over the six tabs and call refreshState, so the
                // page behind the tab bar is ready before it is entered.
                if (MainCanvas.consumeKey(10) || MainCanvas.consumeKey(4)) {
                    menuState--;
                    if (menuState < 0) {
                        menuState = tabNames.length - 1;
                    }
                    refreshState();
                }
                if (MainCanvas.consumeKey(12) || MainCanvas.consumeKey(6)) {
                    menuState++;
                    if (menuState >= tabNames.length) {
                        menuState = 0;
                    }

                    refreshState();
                }
                if (MainCanvas.consumeKey(14) || MainCanvas.consumeKey(5) || MainCanvas.consumeKey(17))
                {
                    // Entering a tab records it in highlightedTab and hands input to the matching
                    // mode. The status tab first builds its yes/no prompt, and the equipment tab
                    // starts on the first member. Case 5 falls into default, which does nothing
                    // more.
                    highlightedTab= menuState;
                    switch (highlightedTab)
                        {
                        case 0:  //状态
                        {
                            choiceLabels = new String[] { "是", "否" };
                            selectedIndex=0;	
                            this.setMode(0);
                            break;
                        }

                        case 1:  //装备
                        {
                            this.setMode(1);
                            memberIndex=0;
                            break;
                        }

                        case 2   //道具
                        :

                            this.setMode(2);	
                            break;

                        case 3  //合成
                            :                    
                            this.setMode(3);	
                            break;

                        case 4  //任务
                            :
                            this.setMode(4);		 
                            break;	

                        case 5  //保存
                            :
                            this.setMode(5);

                        default:
                            break;
                    }
                }

                // Closing clears isOpen and resets the tab and cursor state, so the next open
                // starts on the first tab.
                if (MainCanvas.consumeKey(18))      // 关闭菜单
                {
                    isOpen=false;
                    restoreHintScroll=partyHintScroll=0;
                    menuState=0;
                    this.highlightedTab= -1;
                }
                break;	                    	   // 处理主菜单状态结束

            case 11:  //装备详细信息
                if(MainCanvas.consumeKey(10) || MainCanvas.consumeKey(4))
                {
                    selectedIndex--;
                    if(selectedIndex< 0)
                    {
                        selectedIndex = choiceLabels.length-1;
                    }
                }
                if(MainCanvas.consumeKey(12) || MainCanvas.consumeKey(6))
                {
                    selectedIndex++;
                    if(selectedIndex>=choiceLabels.length)
                    {
                        selectedIndex=0;
                    }
                }

                if(MainCanvas.consumeKey(11) || MainCanvas.consumeKey(2))
                {
                }

                if(MainCanvas.consumeKey(13) || MainCanvas.consumeKey(8))
                { 
                }					

                if (MainCanvas.consumeKey(14) || MainCanvas.consumeKey(5) || MainCanvas.consumeKey(17))
                {
                    switch(selectedIndex)
                    {
                        case 0:    //详细信息
                        {
                            int count = 0;
                            short[] itemData = GameData.getItemData(MainCanvas.partyList[memberIndex].equipSlots[slotIndex][0]);

                            // count is the number of item data entries after entry 0 that are not
                            // -1. The rows then take entries 1 to count, so those entries must
                            // come first: {x, 12, 15, -1} gives two rows, for skills 12 and 15.
                            for(int i = 1; i < itemData.length; i++)
                            {
                                if(itemData[i] != -1)
                                {
                                    count++;
                                }    					        	
                            }	

                            // Each row holds columns 0–2 from the skill strings and, in column 3,
                            // entry 9 of the skill data as text. Rows are filled from itemData[1]
                            // onward in order.
                            detailRows = new String[count][4];
                            for(int i = 0; i < detailRows.length; i++)
                            {
                                detailRows[i][3]="" + GameData.getSkillData(itemData[i+1])[9];
                                detailRows[i][0] = GameData.getSkillStrings(itemData[i+1])[0];
                                detailRows[i][1] = GameData.getSkillStrings(itemData[i+1])[1];
                                detailRows[i][2] = GameData.getSkillStrings(itemData[i+1])[2];
                            }

                            // The list opens with descriptionLines and descriptions wrapped to 120
                            // pixels from columns 1 and 2 of the row at selectedIndex2, so
                            // selectedIndex2 must already be a valid row.
                            descriptionLines = DrawUtil.wrapText(detailRows[selectedIndex2][1], 120, 0);
                            descriptions = DrawUtil.wrapText(detailRows[selectedIndex2][2], 120, 0);

                            scrollOffset=0;
                            pageSize=4;
                            setMode(110);
                        }	break;

                        case 1:   //升级
                            // The level is the last digit of the id, and 3 is the highest level,
                            // so a level-3 item shows the maximum-level notice in mode 112 instead
                            // of the prompt.
                            if((MainCanvas.partyList[memberIndex].equipSlots[slotIndex][0]%10)==3)   //已经到3级了
                            {
                                descriptionLines=new String[1];
                                descriptionLines[0]="法宝已达最高级";
                                setMode(112);
                            }
                            else
                            {
                                choiceLabels = new String[] { "是", "否" };
                                selectedIndex=0;
                                setMode(111);
                            }				 
                            break;		  				  
                    }
                }	
                if (MainCanvas.consumeKey(18))      // 返回
                {
                    setMode(1);
                    choiceLabels=null;
                    selectedIndex=0;
                }	
                break;

            case 110:  //法宝详细信息-----------------------------------------------------------------------
                if(MainCanvas.consumeKey(11) || MainCanvas.consumeKey(2))
                {
                    // Scrolls the skill rows like the other lists, and an ordinary move rewraps
                    // both description columns. The wrap branches return before rewrapping.
                    selectedIndex2--;
                    if(selectedIndex2<0)
                    {
                        selectedIndex2=(byte)(detailRows.length-1);
                        if(detailRows.length <= pageSize)
                        {
                            cursorInPage = (short)(detailRows.length - 1);
                            scrollOffset = 0;
                            return;
                        }
                        else
                        {
                            cursorInPage = (short)(pageSize - 1);
                            scrollOffset = (short)(detailRows.length - pageSize);
                            return;
                        }
                    }
                    else      
                    {
                        cursorInPage--;
                        if(cursorInPage<0)
                        {
                            cursorInPage=0;
                            scrollOffset--;
                            if(scrollOffset<0)
                            {
                                scrollOffset=0;
                            }
                        }  

                        descriptionLines = DrawUtil.wrapText(detailRows[selectedIndex2][1], 120, 0);
                        descriptions = DrawUtil.wrapText(detailRows[selectedIndex2][2], 120, 0);
                    }							
                }
                if(MainCanvas.consumeKey(13) || MainCanvas.consumeKey(8))
                {
                    selectedIndex2++;
                    if(selectedIndex2>=detailRows.length)
                    {
                        selectedIndex2=0;
                        cursorInPage = 0;
                        scrollOffset = 0;
                        return;
                    }	
                    else   
                    {
                        cursorInPage++;
                        if(detailRows.length <= pageSize)
                        {
                            if(cursorInPage >=detailRows.length)
                            { 
                                cursorInPage = (short)(detailRows.length - 1);
                            }
                        }
                        else if(cursorInPage >= pageSize)
                        {
                            cursorInPage = (short)(pageSize - 1);
                            scrollOffset++;		
                            if(scrollOffset >= detailRows.length - pageSize)
                            {
                                scrollOffset = (short)(detailRows.length - pageSize);
                            }
                        }
                        descriptionLines = DrawUtil.wrapText(detailRows[selectedIndex2][1], 120, 0);
                        descriptions = DrawUtil.wrapText(detailRows[selectedIndex2][2], 120, 0);
                    }
                }
                if(MainCanvas.consumeKey(10) || MainCanvas.consumeKey(4))
                {	
                }
                if(MainCanvas.consumeKey(12) || MainCanvas.consumeKey(6))
                { 
                }
                // Confirm, key 17 or cancel all close the list, clear its rows and texts, and
                // return to the equipment page.
                if (MainCanvas.confirmPressed() || MainCanvas.consumeKey(17) ||MainCanvas.consumeKey(18))   // 取消操作
                {
                    detailRows=null;
                    selectedIndex2=scrollOffset=cursorInPage=0;		
                    descriptionLines=descriptions=null;	
                    setMode(1);
                }
                break;

            case 111:   //询问是否升级法宝
                if(MainCanvas.consumeKey(11) || MainCanvas.consumeKey(2))
                {
                }
                if(MainCanvas.consumeKey(13) || MainCanvas.consumeKey(8))
                { 
                }
                if(MainCanvas.consumeKey(10) || MainCanvas.consumeKey(4))
                {
                    selectedIndex--;
                    if(selectedIndex< 0)
                    {
                        selectedIndex = choiceLabels.length-1;
                    }
                }						
                if(MainCanvas.consumeKey(12) || MainCanvas.consumeKey(6))
                {
                    selectedIndex++;
                    if(selectedIndex>=choiceLabels.length)
                    {
                        selectedIndex=0;
                    }
                }
                if (MainCanvas.confirmPressed() || MainCanvas.consumeKey(17))
                {
                    switch(selectedIndex)
                    {
                        case 0:		//是	
                            // The price is 1000 times the current level: a level-2 item (id ending
                            // in 2) costs 2000. Paying adds 1 to slot 0's id, so 5012 becomes
                            // 5013, and then calls equipItem with the new level minus 1.
                            int needInt=1000*(MainCanvas.partyList[memberIndex].equipSlots[slotIndex][0]%10);
                            if(Hero.soulPoints >= needInt)    //魂值够升级
                            {
                                spendSoul(needInt);

                                MainCanvas.partyList[memberIndex].equipSlots[0][0]++; //当前法宝
                                MainCanvas.partyList[memberIndex].equipItem(MainCanvas.partyList[memberIndex].equipSlots[0][0]%10-1);                            

                                // The result lines read equipSlots[slotIndex], which is slot 0
                                // here, because mode 111 is only reached from slot 0's prompt. The
                                // new skill is item data entry n for new level n.
                                descriptionLines = new String[2];
                                descriptionLines[0]=("法宝升至"+MainCanvas.partyList[memberIndex].equipSlots[slotIndex][0]%10+"级");		
                                descriptionLines[1]=("新增技能"+GameData.getSkillStrings(GameData.getItemData(MainCanvas.partyList[memberIndex].equipSlots[slotIndex][0])[MainCanvas.partyList[memberIndex].equipSlots[slotIndex][0]%10])[0]);	
                            }	
                            else     //提示魂值不足
                            {
                                descriptionLines = new String[1];
                                descriptionLines[0]=("法魂不足");	
                            }
                            setMode(112);    //显示提示框
                            break;

                        case 1:		//否

                            setMode(1);	
                            selectedIndex=0;		  
                            choiceLabels = null;	
                            break;

                        default:
                            break;
                    }
                }
                if (MainCanvas.consumeKey(18))   // 取消操作
                {
                    selectedIndex=0;		  
                    choiceLabels = null;
                    setMode(1);
                }		
                break;

            case 112:   //显示法宝提升的结果
                // Confirm is ignored while delayTicks counts down from 12, one step per update.
                // After that, confirm returns to the equipment page and sets the delay back to 12.
                if(delayTicks!= 0)
                {
                    delayTicks-- ;
                    return;
                }
                if (MainCanvas.confirmPressed() || MainCanvas.consumeKey(17))
                {
                    setMode(1);	
                    delayTicks = 12;	
                }

                break;

            case 12:
                handleMenuInput();
                break;
                /*-------------------------------------------------------------------------------物品列表-------------------------------------------------------------------------------*/
            case  120:										
                if(MainCanvas.consumeKey(11) || MainCanvas.consumeKey(2))
                {

                    // Armor list: scrolls like the other lists and rewraps columns 3 and 4 of the
                    // new row into the two description fields.
                    selectedIndex2--;
                    if(selectedIndex2<0)
                    {
                        selectedIndex2=(byte)(detailRows.length-1);
                        if(detailRows.length <= pageSize)
                        {
                            cursorInPage = (short)(detailRows.length - 1);
                            scrollOffset = 0;
                        }
                        else
                        {
                            cursorInPage = (short)(pageSize - 1);
                            scrollOffset = (short)(detailRows.length - pageSize);
                        }
                        if(detailRows != null)
                        {
                            descriptionLines = DrawUtil.wrapText(detailRows[selectedIndex2][3], 120, 0);
                            descriptions = DrawUtil.wrapText(detailRows[selectedIndex2][4], 120, 0);
                        }
                        return;
                    }
                    else      
                    {
                        cursorInPage--;
                        if(cursorInPage<0)
                        {
                            cursorInPage=0;
                            scrollOffset--;
                            if(scrollOffset<0)
                            {
                                scrollOffset=0;
                            }
                        } 

                        if(detailRows != null)
                        {
                            descriptionLines = DrawUtil.wrapText(detailRows[selectedIndex2][3], 120, 0);
                            descriptions = DrawUtil.wrapText(detailRows[selectedIndex2][4], 120, 0);
                        }			
                    }     						
                }
                if(MainCanvas.consumeKey(13) || MainCanvas.consumeKey(8))
                {

                    selectedIndex2++;
                    if(selectedIndex2 >= detailRows.length)
                    {
                        selectedIndex2= 0;
                        cursorInPage = 0;
                        scrollOffset = 0;
                        if(detailRows != null)
                        {
                            descriptionLines = DrawUtil.wrapText(detailRows[selectedIndex2][3], 120, 0);
                            descriptions = DrawUtil.wrapText(detailRows[selectedIndex2][4], 120, 0);
                        }
                        return;
                    }
                    else   
                    {
                        cursorInPage++;
                        if(detailRows.length <= pageSize)
                        {
                            if(cursorInPage >=detailRows.length)
                            { 
                                cursorInPage = (short)(detailRows.length - 1);
                            }
                        }
                        else if(cursorInPage >= pageSize)
                        {
                            cursorInPage = (short)(pageSize - 1);
                            scrollOffset++;		
                            if(scrollOffset >= detailRows.length - pageSize)
                            {
                                scrollOffset = (short)(detailRows.length - pageSize);
                            }
                        }
                        if(detailRows != null)
                        {
                            descriptionLines = DrawUtil.wrapText(detailRows[selectedIndex2][3], 120, 0);
                            descriptions = DrawUtil.wrapText(detailRows[selectedIndex2][4], 120, 0);
                        }
                    }
                }	
                if(MainCanvas.consumeKey(10) || MainCanvas.consumeKey(4))
                {								  

                }
                if(MainCanvas.consumeKey(12) || MainCanvas.consumeKey(6))
                {
                    				 
                }
                if (MainCanvas.confirmPressed() || MainCanvas.consumeKey(17))
                {   
                    // An empty slot takes the armor row's id and durability, then passes the row
                    // index to GameData.trimGainedArmor. An occupied slot swaps id and durability
                    // with the row instead, so the list keeps its length and the old item stays
                    // listed.
                    if(MainCanvas.partyList[memberIndex].equipSlots[slotIndex][0]==0)
                    {
                        MainCanvas.partyList[memberIndex].equipSlots[slotIndex][0] = GameData.gainedArmor[selectedIndex2][0];
                        MainCanvas.partyList[memberIndex].equipSlots[slotIndex][1] = GameData.gainedArmor[selectedIndex2][1];     
                        GameData.trimGainedArmor((short)selectedIndex2);
                    }
                    else
                    {
                        short tempId=MainCanvas.partyList[memberIndex].equipSlots[slotIndex][0];
                        short tempDurability=MainCanvas.partyList[memberIndex].equipSlots[slotIndex][1];
                        MainCanvas.partyList[memberIndex].equipSlots[slotIndex][0] = GameData.gainedArmor[selectedIndex2][0];   
                        MainCanvas.partyList[memberIndex].equipSlots[slotIndex][1] = GameData.gainedArmor[selectedIndex2][1];
                        GameData.gainedArmor[selectedIndex2][0] = tempId;   
                        GameData.gainedArmor[selectedIndex2][1] = tempDurability;			
                    }
                    selectedIndex2=scrollOffset=cursorInPage= 0;		
                    setMode(1);
                }

                if(MainCanvas.consumeKey(18))   
                {
                    detailRows = null;
                    selectedIndex2=scrollOffset=cursorInPage=0;
                    descriptionLines = null;
                    descriptions = null;

                    setMode(1);
                }
                break;
                /*-------------------------------------------------------------------------------物品列表结束-------------------------------------------------------------------------------*/

            case 121:
                break;	

            case 13:   //装备列表-----------------------------------------------------------------------------
                handleItemInput();
                break;

            case 131:  //装备法术
                if(MainCanvas.consumeKey(11) || MainCanvas.consumeKey(2))
                {
                    // Item list: scrolls like mode 120 but rewraps no text, because the detail
                    // drawer wraps column 1 itself on every paint.
                    selectedIndex2--;
                    if(selectedIndex2<0)
                    {
                        selectedIndex2=(byte)(detailRows.length-1);
                        if(detailRows.length <= pageSize)
                        {
                            cursorInPage = (short)(detailRows.length - 1);
                            scrollOffset = 0;
                            return;
                        }
                        else
                        {
                            cursorInPage = (short)(pageSize - 1);
                            scrollOffset = (short)(detailRows.length - pageSize);
                            return;
                        }
                    }
                    else      
                    {
                        cursorInPage--;
                        if(cursorInPage<0)
                        {
                            cursorInPage=0;
                            scrollOffset--;
                            if(scrollOffset<0)
                            {
                                scrollOffset=0;
                            }
                        } 						
                    }     						
                }
                if(MainCanvas.consumeKey(13) || MainCanvas.consumeKey(8))
                {
                    selectedIndex2++;
                    if(selectedIndex2>=detailRows.length)
                    {
                        selectedIndex2=0;
                        cursorInPage = 0;
                        scrollOffset = 0;
                        return;
                    }	
                    else
                    {
                        cursorInPage++;
                        if(detailRows.length <= pageSize)
                        {
                            if(cursorInPage >=detailRows.length)
                            { 
                                cursorInPage = (short)(detailRows.length - 1);
                            }
                        }
                        else if(cursorInPage >= pageSize)
                        {
                            cursorInPage = (short)(pageSize - 1);
                            scrollOffset++;		
                            if(scrollOffset >= detailRows.length - pageSize)
                            {
                                scrollOffset = (short)(detailRows.length - pageSize);
                            }
                        }
                    }
                }	
                if(MainCanvas.consumeKey(10) || MainCanvas.consumeKey(4))
                {								  

                }
                if(MainCanvas.consumeKey(12) || MainCanvas.consumeKey(6))
                {
                    				 
                }

                if(MainCanvas.confirmPressed() || MainCanvas.consumeKey(17))                    
                {
                    // The skill equipped is the id in column 0 of GameData.gainedItems at the chosen list
                    // position.
                    MainCanvas.partyList[memberIndex].equipSkill(GameData.gainedItems[selectedIndex2][0]);

                    selectedIndex2 =scrollOffset=cursorInPage=0;
                    setMode(1);
                }

                if(MainCanvas.consumeKey(18))
                {
                    detailRows = null;
                    selectedIndex2=cursorInPage=scrollOffset=0;
                    descriptionLines = null;
                    descriptions = null;
                    setMode(1);
                }

                break;
                //---------------------------------------------装备详细信息结束------------------------------------------------------//

            case 21:    //道具菜单_确定
                if(MainCanvas.consumeKey(10) || MainCanvas.consumeKey(4))
                {
                    selectedIndex--;				
                    if(selectedIndex< 0)
                    {
                        selectedIndex=choiceLabels.length-1;
                    }
                }
                if(MainCanvas.consumeKey(12) || MainCanvas.consumeKey(6))
                {
                    selectedIndex++;
                    if(selectedIndex>=choiceLabels.length)
                    {
                        selectedIndex=0;
                    }
                }			

                if (MainCanvas.confirmPressed() || MainCanvas.consumeKey(17))
                {
                    switch (selectedIndex)
                        {
                        case 0:		//是	
                            // Yes first removes the item: category 6 (id / 1000 == 6) passes the
                            // row index to GameData.trimGainedArmor, and any other category calls
                            // removeGainedTool with a count of 1. Then the item's soul value is
                            // added.
                            switch(currentList[selectedIndex2][0]/1000)
                                {
                                case 6:
                                    GameData.trimGainedArmor((short)selectedIndex2);
                                    break;

                                default:
                                    GameData.removeGainedTool(currentList[selectedIndex2][0],(short)1);
                                    break;	
                            }  

                            Hero.soulPoints+=GameData.getItemData(currentList[selectedIndex2][0])
                                    [currentList[selectedIndex2][0]/1000 ==6?3:1];     //法器是第3个参数，其他是第一个参数

                            // The list is fetched again and put back on row 0, and the details
                            // follow that row; if the tab now has no list, the details stay as
                            // they were.
                            selectTabList();
                            selectedIndex2 = 0;
                            cursorInPage = 0;
                            scrollOffset = 0;
                            if(currentList != null)
                            {
                                loadItemData(currentList[selectedIndex2][0]);
                            }
                            setMode(2);		
                            break;

                        case 1:		//否		
                            setMode(2);
                            break;	
                    }
                }
                if (MainCanvas.consumeKey(18))
                {
                    setMode(2);	
                }
                break;

            case 30:    //合成确定界面-数量
                if(MainCanvas.consumeKey(11) || MainCanvas.consumeKey(2))
                {
                    craftCount--;
                    if(craftCount <1)
                    {
                        // The amount wraps between 1 and maxCraftCount in both directions.
                        craftCount = maxCraftCount;
                    }
                }
                if(MainCanvas.consumeKey(13) || MainCanvas.consumeKey(8))
                {
                    craftCount++;
                    if(craftCount > maxCraftCount)
                    {
                        craftCount = 1;
                    }
                }
                if(MainCanvas.consumeKey(10) || MainCanvas.consumeKey(4))
                {
                }
                if(MainCanvas.consumeKey(12) || MainCanvas.consumeKey(6))
                { 
                }
                // Confirm moves to the yes/no prompt in mode 31 and keeps craftCount for the final
                // step; cancel returns to the craft list.
                if (MainCanvas.confirmPressed() || MainCanvas.consumeKey(17))
                {
                    selectedIndex=0;
                    choiceLabels = new String[] { "是", "否" };
                    this.setMode(31);
                }
                if (MainCanvas.consumeKey(18))      
                {
                    setMode(3);
                }	
                break;			

            case 31:  //合成道具确认界面
                if(MainCanvas.consumeKey(11) || MainCanvas.consumeKey(2))
                {
                }
                if(MainCanvas.consumeKey(13) || MainCanvas.consumeKey(8))
                { 
                }				
                if(MainCanvas.consumeKey(10) || MainCanvas.consumeKey(4))
                {
                    selectedIndex--;
                    if(selectedIndex< 0)
                    {
                        selectedIndex = choiceLabels.length-1;
                    }
                }
                if(MainCanvas.consumeKey(12) || MainCanvas.consumeKey(6))
                {
                    selectedIndex++;
                    if(selectedIndex>=choiceLabels.length)
                    {
                        selectedIndex=0;
                    }
                }
                if (MainCanvas.confirmPressed() || MainCanvas.consumeKey(17))
                {
                    switch(selectedIndex)
                    {
                        case 0:    
                            // Yes passes need × count of each material to removeGainedTool,
                            // subtracts cost × count soul, and adds count results. For 3 crafts
                            // needing 2 of A and 100 soul each, that is 6 of A and 300 soul.
                            // Either answer returns to the craft list.
                            int costInt = craftList[selectedIndex2][5]*craftCount;

                            GameData.removeGainedTool(craftList[selectedIndex2][1],(short) (craftList[selectedIndex2][2]*craftCount));
                            if(craftList[selectedIndex2][3]!=-1)      		//有第2种材料时才消耗
                            {
                                GameData.removeGainedTool(craftList[selectedIndex2][3],(short) (craftList[selectedIndex2][4]*craftCount));	
                            }                     		
                            spendSoul(costInt);				

                            GameData.addGained(craftList[selectedIndex2][0], (short)craftCount);						

                            break;		  				 
                    }
                    setMode(3);
                }
                if (MainCanvas.consumeKey(18))      
                {
                    setMode(3);
                }	
                break;

            case 51:   //保存确定界面
                if(MainCanvas.consumeKey(11) || MainCanvas.consumeKey(2))
                {
                    // While the slot under menuCursor is empty, the option cannot move, so only
                    // saving can be chosen; the load branch checks this again.
                    if(MainCanvas.saveSlotNames[MainCanvas.menuCursor][0].equals("空"))               //当前是空
                    {
                        return;
                    }
                    selectedIndex--;
                    if(selectedIndex< 0)
                    {
                        selectedIndex = choiceLabels.length-1;
                    }
                }
                if(MainCanvas.consumeKey(13) || MainCanvas.consumeKey(8))
                {
                    if(MainCanvas.saveSlotNames[MainCanvas.menuCursor][0].equals("空"))               //当前是空
                    {
                        return;
                    }
                    selectedIndex++;
                    if(selectedIndex>=choiceLabels.length)
                    {
                        selectedIndex=0;
                    }
                }

                if (MainCanvas.confirmPressed() || MainCanvas.consumeKey(17))
                {
                    switch (selectedIndex)
                        {
                        case 0:		//保存	
                            // saveGame runs before saveSlotInfo. The result screen follows only
                            // after both calls return.
                            DrawUtil.saveGame();
                            DrawUtil.saveSlotInfo();  
                            setMode(52);		

                            break;

                        case 1:		//读取
                            if(MainCanvas.saveSlotNames[MainCanvas.menuCursor][0].equals("空"))               //当前是空
                            {
                                return;
                            }
                            // loadMode is set before the state change, and the menu's tab and list
                            // state are cleared so the menu opens fresh later.
                            MainCanvas.instance.loadMode=1;						
                            isOpen=false;
                            highlightedTab= -1;
                            menuState=0;
                            selectedIndex2=cursorInPage=scrollOffset=0;
                            MainCanvas.changeState((byte) 9);						
                            break;					 
                    }
                }
                if (MainCanvas.consumeKey(18))      
                {
                    setMode(5);
                }	
                break;

            case 52:   //保存结果
                // The save result stays on screen until confirm; then the save list (mode 5) takes
                // input again.
                if (MainCanvas.confirmPressed() || MainCanvas.consumeKey(17))         	   
                {
                    setMode(5);        	
                }
                break;					

            case 60:  //法魂不足提示
                // Same delay as mode 112, but confirm returns to the tab bar instead of a page.
                if(delayTicks!= 0)
                {
                    delayTicks-- ;
                    return;
                }
                if (MainCanvas.confirmPressed() || MainCanvas.consumeKey(17))
                {
                    setMode(10);	
                    delayTicks = 12;	
                }
                break;

            case 123:  //任务
            case 130:  //合成提示
                // Both notices wait out delayTicks; then confirm returns to the equipment page.
                if(delayTicks!= 0)
                {
                    delayTicks-- ;
                    return;
                }
                if (MainCanvas.confirmPressed() || MainCanvas.consumeKey(17))
                {
                    setMode(1);	
                    delayTicks = 12;	
                }

                break;		

            default:		                                	             					
                break;                                                         	
        }                                                             
    }                                                             

	/**
	 * 绘制升级法宝面板。
	 * @param graphics 图形
	 */
	private static void drawUpgradePanel(Graphics graphics)
	{
		// Box 145 by 75 centred on the screen. The price line uses the same 1000 × level formula
		// as mode 111, so the price shown is the price charged. Options are 50 pixels apart from x
		// - 30.
		int x = MainCanvas.screenWidth >> 1;
		int y = MainCanvas.screenHeight >> 1;
		int width = 145;
		int height = 75;
		drawFrameWithBackground(graphics, x - (width >> 1), 
				y - (height >> 1), width, height);
		DrawUtil.setTextColor(14722096);
		DrawUtil.drawText(graphics, "\u5347\u7ea7\u6cd5\u5b9d", x, y - (height >> 1) + 8,
				Graphics.HCENTER | Graphics.TOP);
		DrawUtil.drawText(graphics, "\u6fc0\u6d3b\u65b0\u6280\u80fd", x, y - (height >> 1) + 8
				+ 13, Graphics.HCENTER | Graphics.TOP);
		DrawUtil.drawText(graphics, "\u9700\u6cd5\u9b42"
						+ 1000
						* (MainCanvas.partyList[memberIndex].equipSlots[slotIndex][0] % 10), 
						x, y - (height >> 1) + 8 + 26, Graphics.HCENTER | Graphics.TOP);
		
		graphics.setColor(0xffffff);
		for (int i = 0; i < choiceLabels.length; i++)
		{
			DrawUtil.drawText(graphics, choiceLabels[i], x - 30 + i * 50, y
					- (height >> 1) + 8 + 39,
					0);
			if (i == selectedIndex)
			{
				// The cursor is drawn just left of the selected option, flipped vertically.
				DrawUtil.drawRegion(graphics, cursorImage2, 0, 0,
						cursorImage2.getWidth(), cursorImage2.getHeight(), x
								- 30 + i * 50 - cursorImage2.getWidth(), y
								- (height >> 1) + 8 + 39 + 3, Sprite.TRANS_MIRROR_ROT180);
			}
		}
	}

	private static void drawDescriptionPanel(Graphics graphics)
	{
		// Notice box for mode 112: one centred line per descriptionLines entry, 12 pixels apart,
		// starting one font height below the top.
		int x = MainCanvas.screenWidth >> 1;
		int y = (MainCanvas.screenHeight >> 1) - 37;
		int width = 145;
		int height = 75;
		drawFrameWithBackground(graphics, x - (width >> 1), y, width, height);
		DrawUtil.setTextColor(14722096); 
		for (int i = 0; i < descriptionLines.length; i++) 
		{
			DrawUtil.drawText(graphics, descriptionLines[i], x, y + MainCanvas.fontHeight + i * 12,
					Graphics.HCENTER | Graphics.TOP);
		}
		// The key icon appears only once delayTicks reaches 0, which is when mode 112 starts
		// reading confirm.
		if (delayTicks == 0)
        {
			graphics.drawImage(dialogIcon, x, y + height 
					- dialogIcon.getHeight() - MainCanvas.animFrame % 2, 
					Graphics.HCENTER | Graphics.TOP);
        }
	}

	/**
	 * 扣除法魂。
	 * @param amount 扣除的法魂数量
	 */
	private static void spendSoul(int amount)
	{
		// The soul amount is clamped at zero rather than going negative.
		Hero.soulPoints -= amount;
		// For example, 80 - 100 gives -20, which is stored as 0.
		if (Hero.soulPoints <= 0)
		{
			Hero.soulPoints = 0;
		}
	}

	/**
	 * 绘制技能面板。
	 * @param graphics 图形
	 */
	private static void drawSkillPanel(Graphics graphics)
	{
		// Skill list for mode 110 in a 206 by 171 box at (17, 85). Column 0 names and column 3
		// costs are drawn in rows 20 pixels apart, and the selected row's two text columns go
		// below the divider at y + 112.
		int x = 17;
		int y = 85;
		int width = 206;
		int height = 171;
		drawFrameWithBackground(graphics, x, y, width, height);

		drawDivider(graphics, x, y + 112, width); 
		if (detailRows != null)
		{
			drawScrollBar(graphics, 21, y + 35, 60, detailRows.length);
		}

		DrawUtil.setTextColor(14722096);
		DrawUtil.drawText(graphics, "\u62e5\u6709\u6280\u80fd", x + 40, y + 10,
				0);
		DrawUtil.drawText(graphics, "\u6d88\u8017\u795e", x + 155, y + 10, 0);
		
		DrawUtil.setTextColor(31407);  
		for (int i = 0; i < 5; i++)
		{
			graphics.drawLine(x + 40, y + 25 + i * 20, width, y + 25 + i
					* 20);
		}
		
		DrawUtil.setTextColor(16777215);
		// A short list is drawn in full with the cursor; a longer one shows pageSize rows starting
		// at scrollOffset.
		if (detailRows.length <= pageSize) 
		{
			for (int i = 0; i < detailRows.length; i++)
			{ 
				DrawUtil.drawText(graphics, detailRows[i][0], x + 40, (y + 28) + (i * 20),
						0);
				
				DrawUtil.drawText(graphics, "" + detailRows[i][3], x + 155, (y + 28) + (i * 20),
						0);
				
				if (selectedIndex2 == i)
				{
					DrawUtil.drawRegion(graphics, cursorImage2, 0, 0, 
							cursorImage2.getWidth(),
							cursorImage2.getHeight(), 
							x + 40 - cursorImage2.getWidth(),
							28 + y + i * 20 + 5, Sprite.TRANS_MIRROR_ROT180);
				}
			}
		}
		else 
		{
			for (int i = scrollOffset; i < pageSize + scrollOffset; i++)
			{
				DrawUtil.drawText(graphics, detailRows[i][0], x + 40,
						28 + y + 20 * (i - scrollOffset), 0);

				DrawUtil.drawText(graphics, "" + detailRows[i][3], x + 155,
						28 + y + 20 * (i - scrollOffset), 0);
			}
		}
		DrawUtil.setTextColor(16777215);
		// The text columns start at 29 + y + height - 80, which is y + 120 with height 171, eight
		// pixels below the divider. descriptionLines goes at x + 8 and descriptions at x + 140.
		for (int i = 0; i < descriptionLines.length; i++)
		{
			DrawUtil.drawText(graphics, descriptionLines[i], x + 8,
					29 + y + height - 80 + i * 13, 0);
		}
		for (int i = 0; i < descriptions.length; i++)
		{
			DrawUtil.drawText(graphics, descriptions[i], x + 140,
					29 + y + height - 80 + i * 13, 0);
		}
	}

	/**
	 * 绘制装备面板。
	 * @param graphics 图形
	 */
	private static void drawEquipPanel(Graphics graphics) {
		// Armor list for mode 120 in the same box as the skill list: column 0 names and column 1
		// durability text, then the selected row's skill title and two wrapped text columns.
		int x = 17;
		int y = 85;
		int width = 206;
		int height = 171;
		drawFrameWithBackground(graphics, x, y, width, height);

		drawDivider(graphics, x, y + 112, width); 
		if (detailRows != null)
		{
			drawScrollBar(graphics, 21, y + 35, 60, detailRows.length);
		}

		DrawUtil.setTextColor(14722096);
		DrawUtil.drawText(graphics, "\u6cd5\u5668\u540d\u79f0", x + 40, y + 10,
				0);
		DrawUtil.drawText(graphics, "\u8010\u4e45", x + 155, y + 10, 0);
		
		DrawUtil.setTextColor(31407);  
		for (int i = 0; i < 5; i++)
		{
			graphics.drawLine(x + 40, y + 25 + i * 20, width, y + 25 + i
					* 20);
		}
		
		// With no armor list, only the frame and the column titles are drawn.
		if (GameData.gainedArmor == null) 
			return;

		DrawUtil.setTextColor(16777215); 
		if (detailRows.length <= pageSize) 
		{
			for (int i = 0; i < detailRows.length; i++)
			{ 
				DrawUtil.drawText(graphics, detailRows[i][0], x + 40, (y + 28) + (i * 20),
						0);
				
				DrawUtil.drawText(graphics, "" + detailRows[i][1], x + 155, (y + 28) + (i * 20),
						0);
				
				if (selectedIndex2 == i)
				{
					DrawUtil.drawRegion(graphics, cursorImage2, 0, 0, 
							cursorImage2.getWidth(),
							cursorImage2.getHeight(), 
							x + 40 - cursorImage2.getWidth(),
							28 + y + i * 20 + 5, Sprite.TRANS_MIRROR_ROT180);
				}
			}
		}
		else 
		{
			for (int i = scrollOffset; i < pageSize + scrollOffset; i++)
			{
				DrawUtil.drawText(graphics, detailRows[i][0], x + 40,
						28 + y + 20 * (i - scrollOffset), 0);

				DrawUtil.drawText(graphics, "" + detailRows[i][1], x + 155,
						28 + y + 20 * (i - scrollOffset), 0);

				if (selectedIndex2 == i)
				{
					DrawUtil.drawRegion(graphics, cursorImage2, 0, 0, 
							cursorImage2.getWidth(),
							cursorImage2.getHeight(), 
							x + 40 - cursorImage2.getWidth(),
							28 + y + 20 * (i - scrollOffset) + 5, Sprite.TRANS_MIRROR_ROT180);
				}
			}
		}
		
		// The skill title line is at y + 120. descriptionLines starts 13 pixels lower, at y + 133
		// (42 + 171 - 80), and descriptions starts at y + 120 from x + 128.
		DrawUtil.setTextColor(14722096);
		DrawUtil.drawText(graphics, "\u62e5\u6709\u6280\u80fd:" + detailRows[selectedIndex2][2],
				x + 8, y + 120,	0);
		
		DrawUtil.setTextColor(16777215);
		for (int i = 0; i < descriptionLines.length; i++)
		{
			DrawUtil.drawText(graphics, descriptionLines[i], x + 8,
					42 + y + height - 80 + i * 13, 0);
		}
		for (int i = 0; i < descriptions.length; i++)
		{
			DrawUtil.drawText(graphics, descriptions[i], x + 128,
					29 + y + height - 80 + i * 13, 0);
		}
	}
	
	private static void drawItemDetail(Graphics graphics) {
		// Item list for mode 131: names roughly centred on the assumption of 12 pixels per
		// character, counts from GameData.gainedItems, and, for the selected row, its description
		// and five stat values.
		int x = 17;
		int y = 85;
		int width = 206;
		int height = 171;
		drawFrameWithBackground(graphics, x, y, width, height);

		drawDivider(graphics, x, y + 112, width); 
		if (detailRows != null)
		{
			drawScrollBar(graphics, 21, y + 35, 60, detailRows.length);
		}

		DrawUtil.setTextColor(31407);  
		for (int i = 0; i < 5; i++)
		{
			graphics.drawLine(x + 40, y + 25 + i * 20, width, y + 25 + i
					* 20);
		}
		
		DrawUtil.setTextColor(14722096);
		DrawUtil.drawText(graphics, "\u6cd5\u5177\u540d\u79f0", x + 59, y + 10,
				0); 
		DrawUtil.drawText(graphics, "\u6570\u91cf", x + 139, y + 10, 0);

		DrawUtil.setTextColor(16777215); 
		if (detailRows.length <= pageSize) 
		{
			for (int i = 0; i < detailRows.length; i++)
			{ 
				// A name of n characters starts at 17 + (206 - 12n) / 2 - 20, so a four-character
				// name starts at x 76.
				DrawUtil.drawText(graphics, detailRows[i][0], 17 + (206 - detailRows[i][0].length() * 12) / 2 - 20, (y + 28) + (i * 20),
						0);
				
				DrawUtil.drawText(graphics, "" + GameData.gainedItems[i][1], x + 146, (y + 28) + (i * 20),
						0);
				
				if (selectedIndex2 == i)
				{
					DrawUtil.drawRegion(graphics, cursorImage2, 0, 0, 
							cursorImage2.getWidth(),
							cursorImage2.getHeight(), 
							x + 40 - cursorImage2.getWidth(),
							28 + y + i * 20 + 5, Sprite.TRANS_MIRROR_ROT180);
				}
			}
		}
		else 
		{
			for (int i = scrollOffset; i < pageSize + scrollOffset; i++)
			{
				DrawUtil.drawText(graphics, detailRows[i][0], 17 + (206 - detailRows[i][0].length() * 12) / 2 - 20,
						28 + y + 20 * (i - scrollOffset), 0);

				DrawUtil.drawText(graphics, "" + GameData.gainedItems[i][1], 163,
						28 + y + 20 * (i - scrollOffset), 0);

				if (selectedIndex2 == i)
				{
					DrawUtil.drawRegion(graphics, cursorImage2, 0, 0, 
							cursorImage2.getWidth(),
							cursorImage2.getHeight(), 
							x + 40 - cursorImage2.getWidth(),
							28 + y + 20 * (i - scrollOffset) + 5, Sprite.TRANS_MIRROR_ROT180);
				}
			}
		}
		
		// The description is wrapped here on every paint, from column 1 to 96 pixels, into a local
		// variable that hides the detailLines field.
		String[] detailLines = DrawUtil.wrapText(detailRows[selectedIndex2][1], 96, 0);
		DrawUtil.setTextColor(16777215);
		for (int i = 0; i < detailLines.length; i++)
		{
			DrawUtil.drawText(graphics, detailLines[i], x + 12,
					29 + y + height - 80 + i * 13, 0);
		}
		 
		DrawUtil.setTextColor(14722096); 

		// The left-hand labels sit at x + 103 and the right-hand ones at x + 143. Row columns 2 to
		// 4 fill the left column and columns 5 and 6 the right.
		DrawUtil.drawText(graphics, "\u9632", x + 103, y + 120, 0);
		DrawUtil.drawText(graphics, "\u901f", x + 103, y + 133, 0);
		DrawUtil.drawText(graphics, "\u8fd0", x + 103, y + 146, 0);
		DrawUtil.drawText(graphics, "\u514d\u75ab", x + 143, y + 120, 0);
		DrawUtil.drawText(graphics, "\u514d\u75ab", x + 143, y + 133, 0);
		
		DrawUtil.setTextColor(16777215);
		// The values are right-aligned against their labels.
		DrawUtil.drawText(graphics, detailRows[selectedIndex2][2],
				x + 138, y + 120,	Graphics.RIGHT | Graphics.TOP);
		DrawUtil.drawText(graphics, detailRows[selectedIndex2][3],
				x + 138, y + 133,	Graphics.RIGHT | Graphics.TOP);
		DrawUtil.drawText(graphics, detailRows[selectedIndex2][4],
				x + 138, y + 146,	Graphics.RIGHT | Graphics.TOP);
		DrawUtil.drawText(graphics, detailRows[selectedIndex2][5],
				x + 183, y + 120,	Graphics.RIGHT | Graphics.TOP);
		DrawUtil.drawText(graphics, detailRows[selectedIndex2][6],
				x + 183, y + 133,	Graphics.RIGHT | Graphics.TOP);
		
	}
	
	/**
	 * 绘制滚动条。
	 * @param graphics 图形
	 * @param x X坐标
	 * @param y Y坐标
	 * @param height 高度
	 * @param listLength 列表长度
	 */
	private static void drawScrollBar(Graphics graphics, int x, int y, int height, int listLength)	
	{  
		// The thumb moves in proportion to scrollOffset over the range length - pageSize. With
		// height 60, scrollOffset 3, 9 rows and pageSize 6, the offset is 60 × 3 / 3 = 60, the
		// bottom. A list that fits keeps the thumb at the top.
		int dy = 0;
		if (listLength <= pageSize)
		{
			dy = 0;
		}
		else
		{
			dy = height * scrollOffset / (listLength - pageSize);
		}

		// The track is one dot taller than height, so a thumb at offset height still ends inside
		// it. The end caps go just above and just below the track.
		int h = height + scrollDotImage.getHeight();
		graphics.setColor(0x7bb0);
		// 滚动条的轨道的底色
		graphics.fillRect(x, y, scrollTopCap.getWidth(), h);

		graphics.setColor(0x54c75);
		graphics.fillRect(x + 1, y, scrollTopCap.getWidth() - 2, h); 

		graphics.setColor(0x7bb0);
		graphics.drawLine(x + 2, y, x + 2, y + h);

		graphics.setColor(0x15d8ea);
		graphics.drawLine(x + scrollTopCap.getWidth() - 3, y,
				x + scrollTopCap.getWidth() - 3, y + h);

		graphics.drawImage(scrollTopCap, x, y - scrollTopCap.getHeight(),
				0);

		graphics.drawImage(scrollBottomCap, x, y + h, 0);

		graphics.drawImage(scrollDotImage, x + 1, y + dy, 0);
	}

	/**
	 * 绘制选项对话框。
	 * @param graphics 图形
	 */
	private static void drawChoiceDialog(Graphics graphics)
	{
		// The box is 145 by 75 and centred on the screen, but the options are placed at fixed x 85
		// and 139 and y 154, which lie inside the box on a 240 by 320 screen.
		drawFrameWithBackground(graphics,
				(MainCanvas.screenWidth >> 1) - 72,
				(MainCanvas.screenHeight >> 1) - 37, 145, 75);

		DrawUtil.setTextColor(0xffffff);
		for (int i = 0; i < choiceLabels.length; i++)
		{
			DrawUtil.drawText(graphics, choiceLabels[i], 73 + 12 + i * 54, 140 + 14,
					0);

			if (selectedIndex == i)
			{
				DrawUtil.drawRegion(graphics, cursorImage2, 0, 0,
						cursorImage2.getWidth(), cursorImage2.getHeight(),
						88 + i * 54 - cursorImage2.getWidth() - 5,
						140 + 14 + (cursorImage2.getHeight() >> 1) - 2,
						Sprite.TRANS_MIRROR_ROT180);
			}
		}
	}

	/**
	 * 处理菜单输入。
	 */
	private void handleMenuInput()
	{ 
		// Keys 10 and 4 move to the previous option and keys 12 and 6 to the next, each wrapping
		// around the ends of choiceLabels.
		if (MainCanvas.consumeKey(10) 
				|| MainCanvas.consumeKey(4))
		{
			selectedIndex--;
			if (selectedIndex < 0)
			{
				selectedIndex = choiceLabels.length - 1;
			}
		}
		if (MainCanvas.consumeKey(12)
				|| MainCanvas.consumeKey(6))
        {
			selectedIndex++;
			if (selectedIndex >= choiceLabels.length)
        	{
				selectedIndex = 0;
        	}
        }

		if (MainCanvas.consumeKey(11)
				|| MainCanvas.consumeKey(2))
		{
		}
        if (MainCanvas.consumeKey(13) 
				|| MainCanvas.consumeKey(8))
		{
		}
		if (MainCanvas.consumeKey(14)
				|| MainCanvas.consumeKey(5)  
				|| MainCanvas.consumeKey(17))
		{ 
			switch (selectedIndex)
			{
				case 0: // 选特技 
					// Equip lists every row of GameData.gainedArmor; when that list is null, the
					// nothing-to-equip notice (mode 123) opens instead.
					if (GameData.gainedArmor == null)
					{
						setMode(123);
						break;
					}
					
					short[] armor = null;
					String[] str = null; 
					detailRows = new String[GameData.gainedArmor.length][5];
					for (int i = 0; i < detailRows.length; i++){
						armor = GameData.getItemData(GameData.gainedArmor[i][0]);
						str = GameData.getSkillStrings(armor[1]);
						detailRows[i][0] = GameData.getItemStrings(GameData.gainedArmor[i][0])[0];
						// Each row holds the name, the durability as current/max (for example
						// "12/30"), then the skill title and its two texts. The list opens on row
						// 0's texts.
						detailRows[i][1] = "" + GameData.gainedArmor[i][1] + "/" + GameData.getItemData(GameData.gainedArmor[i][0])[2]; 
						detailRows[i][2] = str[0]; 
						detailRows[i][3] = str[1]; 
						detailRows[i][4] = str[2];  
					}
					descriptionLines = DrawUtil.wrapText(detailRows[0][3], 120, 0);
					descriptions = DrawUtil.wrapText(detailRows[0][4], 120, 0);
					setMode(120);
					break;
				case 1: // 卸特技
					if (MainCanvas.partyList[memberIndex].equipSlots[slotIndex][0] != 0)
					{
						// Both slot values are read before the slot is cleared, so the armor goes
						// back to the gained list with its durability kept.
						short gainedId = MainCanvas.partyList[memberIndex].equipSlots[slotIndex][0];
						short durability = MainCanvas.partyList[memberIndex].equipSlots[slotIndex][1]; 
						MainCanvas.partyList[memberIndex].equipSlots[slotIndex][0] = 0;
						MainCanvas.partyList[memberIndex].equipSlots[slotIndex][1] = 0;
						GameData.addGainedArmor(gainedId, durability);
					}
					setMode(1);
					break;
			} 
		}  
		// Backing out resets the selection and drops choiceLabels, so they must be set again before
		// this menu is next drawn or handled.
		if (MainCanvas.consumeKey(18))
		{ 
			setMode(1);
			selectedIndex = 0;
			choiceLabels = null;
		}
	}
	
	/**
	 * 处理物品输入。
	 */
	private void handleItemInput()
	{
		if (MainCanvas.consumeKey(10)
				|| MainCanvas.consumeKey(4))
		{
			selectedIndex--;
			if (selectedIndex < 0)
			{
				selectedIndex = choiceLabels.length - 1;
			}
		}
		if (MainCanvas.consumeKey(12)
				|| MainCanvas.consumeKey(6))
        {
			selectedIndex++;
			if (selectedIndex >= choiceLabels.length)
        	{
				selectedIndex = 0;
        	}
        }

		if (MainCanvas.consumeKey(11)
				|| MainCanvas.consumeKey(2))
		{
		}
        if (MainCanvas.consumeKey(13) 
				|| MainCanvas.consumeKey(8))
		{
		}
		if (MainCanvas.consumeKey(14)
				|| MainCanvas.consumeKey(5)
				|| MainCanvas.consumeKey(17))
		{ 
			switch (selectedIndex)
			{
				case 0:
					// Equip lists GameData.gainedItems, or opens notice 130 when that list is
					// null. The list is mode 131, where confirm equips the chosen skill.
					if (GameData.gainedItems == null)
					{
						setMode(130);
						break;
					}
					short[]  values = null; 
					String[] itemStrings = null;
					// Row columns: 0 name, 1 description, 2 to 4 the values from getCloseData
					// indexes 1 to 3, and 5 and 6 status effect names. drawItemDetail reads all seven.
					detailRows = new String[GameData.gainedItems.length][7];
					for (int i = 0; i < detailRows.length; i++){
						values = GameData.getCloseData(GameData.gainedItems[i][0]); 
						itemStrings = GameData.getItemStrings(GameData.gainedItems[i][0]);
						detailRows[i][0] = itemStrings[0]; 
						detailRows[i][1] = itemStrings[1];  
						detailRows[i][2] = "" + values[1]; 
						detailRows[i][3] = "" + values[2];
						detailRows[i][4] = "" + values[3];
						detailRows[i][5] = statusEffectName(values[4]);
						detailRows[i][6] = statusEffectName(values[5]);
					}
					setMode(131);
					break;
				case 1:
					if (MainCanvas.partyList[memberIndex].equipSlots[slotIndex][0] != 0)
					{
						// Unequip calls equipSkill(0) when the slot is occupied; this method
						// itself does not touch the slot's values.
						MainCanvas.partyList[memberIndex].equipSkill(0);
					}
					setMode(1);
					break;
			} 
		}  
		if (MainCanvas.consumeKey(18))
		{ 
			setMode(1);
			selectedIndex = 0;
			choiceLabels = null;
		}
	}
	 
	private static void drawFraction(Graphics graphics, Image image, int x, int y,
			int numerator, int denominator)
	{
		// Glyphs are image width / 13 wide, and cell 10 goes at x. The numerator is right-aligned
		// one glyph left of x, and the denominator is placed so that its first digit follows cell
		// 10. With 6-pixel glyphs, x 100 and 300/300, the numerator digits sit at 82, 88 and 94
		// and the denominator digits at 106, 112 and 118.
		int glyphHeight = image.getHeight();
		int glyphWidth = image.getWidth() / 13;
		DrawUtil.drawRegion(graphics, image, glyphWidth * 10, 0, glyphWidth, glyphHeight, x, y,
				Sprite.TRANS_NONE);

		MenuScreen.drawNumber(graphics, image, numerator, x - glyphWidth, y);
		MenuScreen.drawNumber(graphics, image, denominator,
				x + MenuScreen.countDigits(denominator) * glyphWidth, y);
	}

	public static void drawNumber(Graphics graphics, Image image, int number, int x,
			int y)
	{
		try
		{
			// Digits are drawn from the units digit leftwards, so x is the position of the last
			// digit and the number is right-aligned. Zero draws cell 0; a negative number draws
			// nothing, because the loop needs number > 0.
			if (number == 0)
			{
				DrawUtil.drawRegion(graphics, image, 0, 0, image.getWidth() / 13,
						image.getHeight(), x, y, Sprite.TRANS_NONE);
				return;
			}
			while (number > 0)
			{
				DrawUtil.drawRegion(graphics, image, (image.getWidth() / 13)
						* (number % 10), 0, image.getWidth() / 13, image
						.getHeight(), x, y, Sprite.TRANS_NONE);
				x -= image.getWidth() / 13;
				number = number / 10;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static int countDigits(int number)
	{
		// Counts decimal digits for 0 to 99999, and gives 0 for a negative number. drawFraction
		// uses the count to place the denominator.
		if (number < 0)
		{
			return 0;
		}
		else if (number < 10)
		{
			return 1;
		}
		else if (number < 100)
		{
			return 2;
		}
		else if (number < 1000)
		{
			return 3;
		}
		else if (number < 10000)
		{
			return 4;
		}
		else if (number < 100000)
		{
			return 5;
		}
		else 
		{
			return 1;  
		}
	}

	/**
	 * 绘制进度条。
	 * @param graphics 图形
	 * @param image 图像
	 * @param x X坐标
	 * @param y Y坐标
	 * @param value 当前值
	 * @param maxValue 最大值
	 */
	private static void drawProgressBar(Graphics graphics, Image image, int x, int y,
			int value, int maxValue)
	{
		// A one-pixel border, a dark inner box the size of the image, then the image cropped to
		// image width × value / maxValue: a 40-pixel bar at 150 of 300 shows 20 pixels. maxValue
		// must not be 0.
		graphics.setColor(0x13049);
		graphics.fillRect(x, y, image.getWidth() + 2, image.getHeight() + 2);

		graphics.setColor(0x2e2e2e);
		graphics.fillRect(x + 1, y + 1, image.getWidth(), image.getHeight());

		// The clip is reset to the full screen before the bar is drawn, and it stays that way
		// afterwards.
		graphics.setClip(0, 0, MainCanvas.screenWidth,
				MainCanvas.screenHeight);
		DrawUtil.drawRegion(graphics, image, 0, 0, 
				image.getWidth() * value / maxValue, image.getHeight(), x + 1, y + 1,
				Sprite.TRANS_NONE);
	}

    /**  
     * 绘制带阴影的框。 
     * 
     * @param graphics 图形
     * @param x X坐标
     * @param y Y坐标
     * @param width 宽度
     * @param height 高度
     * @param color 颜色
     */
    public static void drawFramedPanel(Graphics graphics, int x, int y, int width,
			int height, int color)
	{
		// The top edge runs the full width, while the bottom edge and the lower ends of the sides
		// stop 12 pixels short to leave room for the bottom corner images. The top corners use
		// cornerImage2 placed one pixel outside the box; the bottom corners use cornerImage3.
		graphics.setColor(color);
		graphics.fillRect(x + 4, y + 4, width - 8, height - 8);

		graphics.setColor(0x54c75);
		graphics.drawLine(x, y, x + width, y);
		graphics.drawLine(x + 12, y + height - 1, x + width - 1
				- 12, y + height - 1);
		graphics.drawLine(x, y, x, y + height - 1 - 12);
		graphics.drawLine(x + width - 1, y, x + width - 1, y
				+ height - 1 - 12);

		graphics.setColor(0x15d8ea);
		graphics.drawLine(x + 1, y + 1, x + width - 2, y + 1);
		graphics.drawLine(x + 1 + 12, y + height - 2,
				x + width - 2 - 12, y + height - 2);
		graphics.drawLine(x + 1, y + 1, x + 1, y + height - 2 - 12);
		graphics.drawLine(x + width - 2, y + 1, x + width - 2, y
				+ height - 2 - 12);

		graphics.setColor(0x7aaf);
		graphics.drawLine(x + 2, y + 2, x + width - 4, y + 2);
		graphics.drawLine(x + 2 + 12, y + height - 3, x
				+ width - 4 - 12, y + height - 3);
		graphics.drawLine(x + 2, y + 2, x + 2, y + height - 4 - 12);
		graphics.drawLine(x + width - 3, y + 2, x + width - 3, y
				+ height - 3 - 12);
		
		graphics.setColor(0x54c75);
		graphics.drawLine(x + 3, y + 3, x + width - 5, y + 3);
		graphics.drawLine(x + 3 + 12, y + height - 4, x
				+ width - 5 - 12, y + height - 4);
		graphics.drawLine(x + 3, y + 3, x + 3, y + height - 5 - 12);
		graphics.drawLine(x + width - 4, y + 3, x + width - 4, y
				+ height - 4 - 12);

		graphics.drawImage(cornerImage2, x - 1, y - 1, 0);
		DrawUtil.drawRegion(graphics, cornerImage2, 0, 0, cornerImage2.getWidth(),
				cornerImage2.getHeight(),  
				x + width - cornerImage2.getWidth() + 1, y - 1,
				Sprite.TRANS_MIRROR); 
		DrawUtil.drawRegion(graphics, cornerImage3, 0, 0, cornerImage3.getWidth(),
				cornerImage3.getHeight(), x, y + height
						- cornerImage3.getHeight(), Sprite.TRANS_MIRROR_ROT180);
		DrawUtil.drawRegion(graphics, cornerImage3, 0, 0, cornerImage3.getWidth(),
				cornerImage3.getHeight(), x + width - cornerImage3.getWidth(),
				y + height - cornerImage3.getHeight(), Sprite.TRANS_ROT180);
	}

  /**
   * Draws a filled panel with a four-line bevelled border. The straight edges stop 7 pixels short
   * of each corner, leaving room for the corner image. It is drawn once unchanged and three times
   * through Sprite transforms, so one image serves all four corners.
   */
  public static void drawFrame(Graphics graphics, int x, int y, int w, int h) {
    graphics.setColor(1201750);
    graphics.fillRect(x + 4, y + 4, w - 8, h - 8);
    graphics.setColor(347253);
    graphics.drawLine(x + 7, y, x + w - 7, y);
    graphics.drawLine(x + 7, y + h - 1, x + w - 7, y + h - 1);
    graphics.drawLine(x, y + 7, x, y + h - 7);
    graphics.drawLine(x + w - 1, y + 7, x + w - 1, y + h - 1 - 7);
    graphics.setColor(1431786);
    graphics.drawLine(x + 1 + 7, y + 1, x + w - 2 - 7, y + 1);
    graphics.drawLine(x + 1 + 7, y + h - 2, x + w - 2 - 7, y + h - 2);
    graphics.drawLine(x + 1, y + 1 + 7, x + 1, y + h - 2 - 7);
    graphics.drawLine(x + w - 2, y + 1 + 7, x + w - 2, y + h - 2 - 7);
    graphics.setColor(31407);
    graphics.drawLine(x + 2, y + 2, x + w - 4, y + 2);
    graphics.drawLine(x + 2, y + h - 3, x + w - 4, y + h - 3);
    graphics.drawLine(x + 2, y + 2, x + 2, y + h - 4);
    graphics.drawLine(x + w - 3, y + 2, x + w - 3, y + h - 3);
    graphics.setColor(347253);
    graphics.drawLine(x + 3, y + 3, x + w - 5, y + 3);
    graphics.drawLine(x + 3, y + h - 4, x + w - 5, y + h - 4);
    graphics.drawLine(x + 3, y + 3, x + 3, y + h - 5);
    graphics.drawLine(x + w - 4, y + 3, x + w - 4, y + h - 4);
    graphics.drawImage(corner2Image, x, y, 0);
    DrawUtil.drawRegion(graphics, corner2Image, 0, 0, corner2Image.getWidth(), corner2Image.getHeight(), x + w - corner2Image.getWidth(), y, Sprite.TRANS_MIRROR);
    // The bottom corners sit one pixel lower than the box edge, and the bottom-right one also one
    // pixel further left.
    DrawUtil.drawRegion(graphics, corner2Image, 0, 0, corner2Image.getWidth(), corner2Image.getHeight(), x, y + h - corner2Image.getHeight() + 1, Sprite.TRANS_MIRROR_ROT180);
    DrawUtil.drawRegion(graphics, corner2Image, 0, 0, corner2Image.getWidth(), corner2Image.getHeight(), x + w - corner2Image.getWidth() - 1, y + h - corner2Image.getHeight() + 1, Sprite.TRANS_ROT180);
  }

  public static void drawFrameLarge(Graphics graphics, int x, int y, int w, int h) {
    // Same bevel as drawFrame, but the edges stop 11 pixels from each corner and the corners use
    // cornerImage3; the larger dialogs use this frame.
    graphics.setColor(1201750);
    graphics.fillRect(x + 4, y + 4, w - 8, h - 8);
    graphics.setColor(347253);
    graphics.drawLine(x + 11, y, x + w - 11, y);
    graphics.drawLine(x + 11, y + h - 1, x + w - 11, y + h - 1);
    graphics.drawLine(x, y + 11, x, y + h - 11);
    graphics.drawLine(x + w - 1, y + 11, x + w - 1, y + h - 1 - 11);
    graphics.setColor(1431786);
    graphics.drawLine(x + 1 + 11, y + 1, x + w - 2 - 11, y + 1);
    graphics.drawLine(x + 1 + 11, y + h - 2, x + w - 2 - 11, y + h - 2);
    graphics.drawLine(x + 1, y + 1 + 11, x + 1, y + h - 2 - 11);
    graphics.drawLine(x + w - 2, y + 1 + 11, x + w - 2, y + h - 2 - 11);
    graphics.setColor(31407);
    graphics.drawLine(x + 2 + 11, y + 2, x + w - 4 - 11, y + 2);
    graphics.drawLine(x + 2 + 11, y + h - 3, x + w - 4 - 11, y + h - 3);
    graphics.drawLine(x + 2, y + 2 + 11, x + 2, y + h - 4 - 11);
    graphics.drawLine(x + w - 3, y + 2 + 11, x + w - 3, y + h - 3 - 11);
    graphics.setColor(347253);
    graphics.drawLine(x + 3 + 11, y + 3, x + w - 5 - 11, y + 3);
    graphics.drawLine(x + 3 + 11, y + h - 4, x + w - 5 - 11, y + h - 4);
    graphics.drawLine(x + 3, y + 3 + 11, x + 3, y + h - 5 - 11);
    graphics.drawLine(x + w - 4, y + 3 + 11, x + w - 4, y + h - 4 - 11);
    graphics.drawImage(cornerImage3, x, y, 0);
    DrawUtil.drawRegion(graphics, cornerImage3, 0, 0, cornerImage3.getWidth(), cornerImage3.getHeight(), x + w - cornerImage3.getWidth(), y, Sprite.TRANS_MIRROR);
    DrawUtil.drawRegion(graphics, cornerImage3, 0, 0, cornerImage3.getWidth(), cornerImage3.getHeight(), x, y + h - cornerImage3.getHeight(), Sprite.TRANS_MIRROR_ROT180);
    DrawUtil.drawRegion(graphics, cornerImage3, 0, 0, cornerImage3.getWidth(), cornerImage3.getHeight(), x + w - cornerImage3.getWidth(), y + h - cornerImage3.getHeight(), Sprite.TRANS_ROT180);
  }

  public static void drawFrameWithBackground(Graphics graphics, int x, int y, int w, int h) {
    // Unless MainCanvas.menuOpen or returnToTitleConfirmOpen is set, drawing is clipped to the
    // screen above the 20-pixel footer; otherwise the caller's clip stays as it is.
    if (!MainCanvas.menuOpen && !MainCanvas.instance.returnToTitleConfirmOpen) {
      graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight - 20);
    }

    // Eight copies of the background image are stacked from y 0 at x 0 before the box is drawn,
    // covering what was drawn beneath them.
    for(short s = 0; s < 8; ++s) {
      graphics.drawImage(background, 0, s * background.getHeight(), 0);
    }

    graphics.setColor(1201750);
    graphics.fillRect(x + 4, y + 4, w - 8, h - 8);
    graphics.setColor(347253);
    graphics.drawLine(x + 11, y, x + w - 11, y);
    graphics.drawLine(x + 11, y + h - 1, x + w - 11, y + h - 1);
    graphics.drawLine(x, y + 11, x, y + h - 11);
    graphics.drawLine(x + w - 1, y + 11, x + w - 1, y + h - 1 - 11);
    graphics.setColor(1431786);
    graphics.drawLine(x + 1 + 11, y + 1, x + w - 2 - 11, y + 1);
    graphics.drawLine(x + 1 + 11, y + h - 2, x + w - 2 - 11, y + h - 2);
    graphics.drawLine(x + 1, y + 1 + 11, x + 1, y + h - 2 - 11);
    graphics.drawLine(x + w - 2, y + 1 + 11, x + w - 2, y + h - 2 - 11);
    graphics.setColor(31407);
    graphics.drawLine(x + 2 + 11, y + 2, x + w - 4 - 11, y + 2);
    graphics.drawLine(x + 2 + 11, y + h - 3, x + w - 4 - 11, y + h - 3);
    graphics.drawLine(x + 2, y + 2 + 11, x + 2, y + h - 4 - 11);
    graphics.drawLine(x + w - 3, y + 2 + 11, x + w - 3, y + h - 3 - 11);
    graphics.setColor(347253);
    graphics.drawLine(x + 3 + 11, y + 3, x + w - 5 - 11, y + 3);
    graphics.drawLine(x + 3 + 11, y + h - 4, x + w - 5 - 11, y + h - 4);
    graphics.drawLine(x + 3, y + 3 + 11, x + 3, y + h - 5 - 11);
    graphics.drawLine(x + w - 4, y + 3 + 11, x + w - 4, y + h - 4 - 11);
    graphics.drawImage(cornerImage3, x, y, 0);
    DrawUtil.drawRegion(graphics, cornerImage3, 0, 0, cornerImage3.getWidth(), cornerImage3.getHeight(), x + w - cornerImage3.getWidth(), y, Sprite.TRANS_MIRROR);
    DrawUtil.drawRegion(graphics, cornerImage3, 0, 0, cornerImage3.getWidth(), cornerImage3.getHeight(), x, y + h - cornerImage3.getHeight(), Sprite.TRANS_MIRROR_ROT180);
    DrawUtil.drawRegion(graphics, cornerImage3, 0, 0, cornerImage3.getWidth(), cornerImage3.getHeight(), x + w - cornerImage3.getWidth(), y + h - cornerImage3.getHeight(), Sprite.TRANS_ROT180);
  }

  public static void drawFrameClipped(Graphics graphics, int x, int y, int w, int h) {
    // Resets the clip to the full screen and draws only the large bevelled border and corners,
    // with no fill.
    graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    graphics.setColor(347253);
    graphics.drawLine(x + 11, y, x + w - 11, y);
    graphics.drawLine(x + 11, y + h - 1, x + w - 11, y + h - 1);
    graphics.drawLine(x, y + 11, x, y + h - 11);
    graphics.drawLine(x + w - 1, y + 11, x + w - 1, y + h - 1 - 11);
    graphics.setColor(1431786);
    graphics.drawLine(x + 1 + 11, y + 1, x + w - 2 - 11, y + 1);
    graphics.drawLine(x + 1 + 11, y + h - 2, x + w - 2 - 11, y + h - 2);
    graphics.drawLine(x + 1, y + 1 + 11, x + 1, y + h - 2 - 11);
    graphics.drawLine(x + w - 2, y + 1 + 11, x + w - 2, y + h - 2 - 11);
    graphics.setColor(31407);
    graphics.drawLine(x + 2 + 11, y + 2, x + w - 4 - 11, y + 2);
    graphics.drawLine(x + 2 + 11, y + h - 3, x + w - 4 - 11, y + h - 3);
    graphics.drawLine(x + 2, y + 2 + 11, x + 2, y + h - 4 - 11);
    graphics.drawLine(x + w - 3, y + 2 + 11, x + w - 3, y + h - 3 - 11);
    graphics.setColor(347253);
    graphics.drawLine(x + 3 + 11, y + 3, x + w - 5 - 11, y + 3);
    graphics.drawLine(x + 3 + 11, y + h - 4, x + w - 5 - 11, y + h - 4);
    graphics.drawLine(x + 3, y + 3 + 11, x + 3, y + h - 5 - 11);
    graphics.drawLine(x + w - 4, y + 3 + 11, x + w - 4, y + h - 4 - 11);
    graphics.drawImage(cornerImage3, x, y, 0);
    DrawUtil.drawRegion(graphics, cornerImage3, 0, 0, cornerImage3.getWidth(), cornerImage3.getHeight(), x + w - cornerImage3.getWidth(), y, Sprite.TRANS_MIRROR);
    DrawUtil.drawRegion(graphics, cornerImage3, 0, 0, cornerImage3.getWidth(), cornerImage3.getHeight(), x, y + h - cornerImage3.getHeight(), Sprite.TRANS_MIRROR_ROT180);
    DrawUtil.drawRegion(graphics, cornerImage3, 0, 0, cornerImage3.getWidth(), cornerImage3.getHeight(), x + w - cornerImage3.getWidth(), y + h - cornerImage3.getHeight(), Sprite.TRANS_ROT180);
  }

  private static void drawIconCluster(Graphics graphics, int x, int y, int w, int h) {
    graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    // Within a 65 by 50 area, fire is centred at x + 32 along the top, ice sits at the bottom left
    // and thunder at the bottom right, with arrows drawn between them.
    graphics.drawImage(fireImage, x + 32, y, Graphics.HCENTER | Graphics.TOP);
    graphics.drawImage(iceImage, x, y + 50 - iceImage.getHeight(), 0);
    // The y offset uses thunderImage's width, not its height, so it lines up only while the image
    // is square.
    graphics.drawImage(thunderImage, x + 65 - thunderImage.getWidth(), y + 50 - thunderImage.getWidth(), 0);
    graphics.drawImage(arrow1Image, x + 32 -  fireImage.getWidth() / 2 -  3, y + fireImage.getHeight(), 0);
    graphics.drawImage(jiatou3Image, x + 32 +  fireImage.getWidth() / 2, y + fireImage.getHeight(), 0);
    // This arrow is centred on the point.
    graphics.drawImage(jiatou2Image, x + 32, y + 50 - iceImage.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
  }

  public static void drawConfirmDialog(Graphics graphics, int x, int y, int w, int h, byte style) {
    // A 160 by 80 box from y - 40. The cursor's right edge is at 90 + 43 × confirmChoice, x 90 for
    // choice 0 and x 133 for choice 1, just left of the yes and no text.
    int top = y - 40;
    drawFrameLarge(graphics, x, top, 160, 80);
    DrawUtil.setTextColor(16767884);
    DrawUtil.drawText(graphics, failureMessages[2], MainCanvas.screenWidth >> 1, top + 20, Graphics.HCENTER | Graphics.TOP);
    DrawUtil.drawText(graphics, "\u662f     \u5426", MainCanvas.screenWidth >> 1, top + 45, Graphics.HCENTER | Graphics.TOP);
    DrawUtil.drawRegion(graphics, cursorImage2, 0, 0, cursorImage2.getWidth(), cursorImage2.getHeight(), 90 + 43 * confirmChoice - cursorImage2.getWidth(), top + 48, Sprite.TRANS_MIRROR_ROT180);
  }

  public static void drawMessageDialog(Graphics graphics, int x, int y, int w, int h, byte style) {
    // A 160 by 60 box from y - 30 showing failureMessages[style], with a key icon that bobs with
    // animFrame % 2.
    int top = y - 30;
    drawFrameLarge(graphics, x, top, 160, 60);
    DrawUtil.setTextColor(16767884);
    DrawUtil.drawText(graphics, failureMessages[style], MainCanvas.screenWidth >> 1, top + 20, Graphics.HCENTER | Graphics.TOP);
    graphics.drawImage(dialogIcon, MainCanvas.screenWidth >> 1, top + 60 - MainCanvas.animFrame % 2 - 20, Graphics.HCENTER | Graphics.TOP);
  }

  public static void drawDestinationMenu(Graphics graphics, int x, int y, int w, int h) {
    // Same page shell as the menu: tiled background, a bevelled frame clipped to w by h with top
    // corners, the title, header and footer rules, then one button per destinationTable row.
    drawBackground(graphics);
    graphics.setClip(0, 0, w, h);
    graphics.setColor(347253);
    graphics.drawLine(0, 0, w + 0, 0);
    graphics.drawLine(0, h + 0 - 1, w + 0, h + 0 - 1);
    graphics.drawLine(0, 0, 0, h + 0);
    graphics.drawLine(w + 0 - 1, 0, w + 0 - 1, h + 0 - 1);
    graphics.setColor(1431786);
    graphics.drawLine(1, 1, w + 0 - 2, 1);
    graphics.drawLine(1, h + 0 - 2, w + 0 - 2, h + 0 - 2);
    graphics.drawLine(1, 1, 1, h + 0 - 2);
    graphics.drawLine(w + 0 - 2, 1, w + 0 - 2, h + 0 - 2);
    graphics.setColor(31407);
    graphics.drawLine(2, 2, w + 0 - 4, 2);
    graphics.drawLine(2, h + 0 - 3, w + 0 - 4, h + 0 - 3);
    graphics.drawLine(2, 2, 2, h + 0 - 4);
    graphics.drawLine(w + 0 - 3, 2, w + 0 - 3, h + 0 - 3);
    graphics.setColor(347253);
    graphics.drawLine(3, 3, w + 0 - 5, 3);
    graphics.drawLine(3, h + 0 - 4, w + 0 - 5, h + 0 - 4);
    graphics.drawLine(3, 3, 3, h + 0 - 5);
    graphics.drawLine(w + 0 - 4, 3, w + 0 - 4, h + 0 - 4);
    graphics.drawImage(corner1Image, 0, 0, 0);
    DrawUtil.drawRegion(graphics, corner1Image, 0, 0, corner1Image.getWidth(), corner1Image.getHeight(), w + 0 - corner1Image.getWidth(), 0, Sprite.TRANS_MIRROR);
    DrawUtil.setTextColor(6871513);
    DrawUtil.drawText(graphics, "\u5f02\u754c\u632a\u79fb", screenWidth >> 1, 10, Graphics.HCENTER | Graphics.TOP);
    drawDivider(graphics, 0, 30, MainCanvas.screenWidth);
    drawDivider(graphics, 0, MainCanvas.screenHeight - 20, MainCanvas.screenWidth);
    graphics.setColor(8833457);
    graphics.fillRect(5, MainCanvas.screenHeight - 17, 230, 13);
    DrawUtil.setTextColor(1521225);
    DrawUtil.drawText(graphics, "\u8bf7\u9009\u62e9\u8981\u53bb\u7684\u5730\u70b9", MainCanvas.screenWidth >> 1, MainCanvas.screenHeight - 18, Graphics.HCENTER | Graphics.TOP);
    graphics.drawImage(confirmButtonImage, 0, MainCanvas.screenHeight - 19, 0);
    // Buttons are 145 pixels wide and centred: (240 - 145) / 2 = 47 on a 240-pixel screen.
    int buttonX = (MainCanvas.screenWidth - 145) / 2;

    // Buttons are spaced 55 pixels apart from y 50. With the four destinationTable rows the last
    // button spans y 215 to 250, so the screen must be at least that tall above the bottom bar.
    for(int i = 0; i < destinationTable.length; ++i) {
      // selectedIndex2 must stay within 0 to destinationTable.length - 1. Outside that range no
      // button is highlighted.
      if (selectedIndex2 == i) {
        // Only column 0 of each destinationTable row is used here, as the map id passed to
        // getMapName.
        drawMenuButton(graphics, buttonX, 50 + i * 55, 145, 35, MainCanvas.getMapName(destinationTable[i][0]), true);
      } else {
        drawMenuButton(graphics, buttonX, 50 + i * 55, 145, 35, MainCanvas.getMapName(destinationTable[i][0]), false);
      }
    }

  }

  private static void drawMenuButton(Graphics graphics, int x, int y, int w, int h, String text, boolean selected) {
    // The size is always 145 by 35, whatever w and h hold. A selected button pulses through the
    // same two-frame colour steps as drawRecordCard.
    int buttonHeight = 35;
    int buttonWidth = 145;
    int color = 1201750;
    if (selected) {
      switch(MainCanvas.animFrame % 12) {
      case 0:
        color = 1196610;
        break;
      case 1:
        color = 1196610;
        break;
      case 2:
        color = 1202267;
        break;
      case 3:
        color = 1202267;
        break;
      case 4:
        color = 1273716;
        break;
      case 5:
        color = 1273716;
        break;
      case 6:
        color = 1279373;
        break;
      case 7:
        color = 1279373;
        break;
      case 8:
        color = 1273716;
        break;
      case 9:
        color = 1273716;
        break;
      case 10:
        color = 1202267;
        break;
      case 11:
        color = 1202267;
      }
    }

    graphics.setColor(color);
    graphics.fillRect(x + 4, y + 4, buttonWidth - 8, buttonHeight - 8);
    graphics.setColor(347253);
    graphics.drawLine(x + 7, y, x + buttonWidth - 7, y);
    graphics.drawLine(x + 7, y + buttonHeight - 1, x + buttonWidth - 7, y + buttonHeight - 1);
    graphics.drawLine(x, y + 7, x, y + buttonHeight - 7);
    graphics.drawLine(x + buttonWidth - 1, y + 7, x + buttonWidth - 1, y + buttonHeight - 1 - 7);
    graphics.setColor(1431786);
    graphics.drawLine(x + 1 + 7, y + 1, x + buttonWidth - 2 - 7, y + 1);
    graphics.drawLine(x + 1 + 7, y + buttonHeight - 2, x + buttonWidth - 2 - 7, y + buttonHeight - 2);
    graphics.drawLine(x + 1, y + 1 + 7, x + 1, y + buttonHeight - 2 - 7);
    graphics.drawLine(x + buttonWidth - 2, y + 1 + 7, x + buttonWidth - 2, y + buttonHeight - 2 - 7);
    graphics.setColor(31407);
    graphics.drawLine(x + 2, y + 2, x + buttonWidth - 4, y + 2);
    graphics.drawLine(x + 2, y + buttonHeight - 3, x + buttonWidth - 4, y + buttonHeight - 3);
    graphics.drawLine(x + 2, y + 2, x + 2, y + buttonHeight - 4);
    graphics.drawLine(x + buttonWidth - 3, y + 2, x + buttonWidth - 3, y + buttonHeight - 3);
    graphics.setColor(347253);
    graphics.drawLine(x + 3, y + 3, x + buttonWidth - 5, y + 3);
    graphics.drawLine(x + 3, y + buttonHeight - 4, x + buttonWidth - 5, y + buttonHeight - 4);
    graphics.drawLine(x + 3, y + 3, x + 3, y + buttonHeight - 5);
    graphics.drawLine(x + buttonWidth - 4, y + 3, x + buttonWidth - 4, y + buttonHeight - 4);
    graphics.drawImage(corner2Image, x, y, 0);
    DrawUtil.drawRegion(graphics, corner2Image, 0, 0, corner2Image.getWidth(), corner2Image.getHeight(), x + buttonWidth - corner2Image.getWidth(), y, Sprite.TRANS_MIRROR);
    DrawUtil.drawRegion(graphics, corner2Image, 0, 0, corner2Image.getWidth(), corner2Image.getHeight(), x, y + buttonHeight - corner2Image.getHeight() + 1, Sprite.TRANS_MIRROR_ROT180);
    DrawUtil.drawRegion(graphics, corner2Image, 0, 0, corner2Image.getWidth(), corner2Image.getHeight(), x + buttonWidth - corner2Image.getWidth() - 1, y + buttonHeight - corner2Image.getHeight() + 1, Sprite.TRANS_ROT180);
    DrawUtil.setTextColor(16777215);
    // The label is centred on x + 72 and placed (35 - lineHeight) / 2 pixels below the top.
    DrawUtil.drawText(graphics, text, x + 72, y + (35 - MainCanvas.lineHeight) / 2, Graphics.HCENTER | Graphics.TOP);
  }

    public static void updateSelection() {
        // Up and down wrap over destinationTable, and only while no locked notice is open.
        if (!lockedNoticeOpen) {
            if ((MainCanvas.consumeKey(11)) || (MainCanvas.consumeKey(2))) {
                selectedIndex2--;
                if (selectedIndex2 < 0) {
                    selectedIndex2 = destinationTable.length - 1;
                }
            }
            if ((MainCanvas.consumeKey(13)) || (MainCanvas.consumeKey(8))) {
                selectedIndex2++;
                if (selectedIndex2 >= destinationTable.length) {
                    selectedIndex2 = 0;
                }
            }
        }
        if ((MainCanvas.consumeKey(17)) || (MainCanvas.consumeKey(14)) || (MainCanvas.consumeKey(5))) {
            if (!lockedNoticeOpen) {
                // Entry 3 is locked until eventFlags[0] reaches 85. Until then, confirming opens
                // the "not yet open" notice instead of travelling. Any confirm while the notice is open
                // just closes it.
                if (selectedIndex2 == 3 && MainCanvas.instance.eventFlags[0] < 85) {
                    lockedNoticeOpen = true;
                } else {

                    // Each destinationTable row holds {map id, tile row, tile column, facing}. The
                    // pixel position is the centre of that tile. Example: tile column 5 with a
                    // 16-px tile gives 5*16+8 = 88.
                    MainCanvas.currentMapId = destinationTable[selectedIndex2][0];
                    MainCanvas.heroList[0].pixelX = destinationTable[selectedIndex2][2] * MapRenderer.tileWidth + MapRenderer.tileWidth / 2;
                    MainCanvas.heroList[0].pixelY = destinationTable[selectedIndex2][1] * MapRenderer.tileHeight + MapRenderer.tileHeight / 2;
                    MainCanvas.heroList[0].tileY = destinationTable[selectedIndex2][1];
                    MainCanvas.heroList[0].tileX = destinationTable[selectedIndex2][2];
                    // The hero is put in mode 0, turned to the facing in column 3 of the row, and
                    // its animation updated before loadMode is set to 0 and the state changes to
                    // 9.
                    MainCanvas.heroList[0].setMode((byte) 0);
                    MainCanvas.heroList[0].setDirection((byte) destinationTable[selectedIndex2][3]);
                    MainCanvas.heroList[0].updateAnimation();
                    MainCanvas.instance.loadMode = 0;
                    isVisible = false;
                    MainCanvas.changeState((byte) 9);
                }
            } else {
                lockedNoticeOpen = false;
            }
        }
    }

    public static int findRowIndex(int stageId) {
        // Returns the last heroData row whose column 0 equals stageId, or 0 when none does, so an
        // unknown id reads row 0.
        int found = 0;
        for (int row = 0; row < GameData.heroData.length; row++) {
            if (GameData.heroData[row][0] == stageId) {
                found = row;
            }
        }
        return found;
    }

    public static void drawTaskScreen(Graphics graphics, int x, int y, int width, int height) {
        // Sets pageSize to 10 on every paint, and updateTaskInput uses that value for scrolling.
        // The right panel shows the client, the description and the reward materials; the left
        // panel shows the stage list with levels.
        pageSize = 10;
        drawBackground(graphics);
        graphics.setClip(0, 0, width, height);
        graphics.setColor(347253);
        graphics.drawLine(0, 0, 0 + width, 0);
        graphics.drawLine(0, 0 + height - 1, 0 + width, 0 + height - 1);
        graphics.drawLine(0, 0, 0, 0 + height);
        graphics.drawLine(0 + width - 1, 0, 0 + width - 1, 0 + height - 1);
        graphics.setColor(1431786);
        graphics.drawLine(0 + 1, 0 + 1, 0 + width - 2, 0 + 1);
        graphics.drawLine(0 + 1, 0 + height - 2, 0 + width - 2, 0 + height - 2);
        graphics.drawLine(0 + 1, 0 + 1, 0 + 1, 0 + height - 2);
        graphics.drawLine(0 + width - 2, 0 + 1, 0 + width - 2, 0 + height - 2);
        graphics.setColor(31407);
        graphics.drawLine(0 + 2, 0 + 2, 0 + width - 4, 0 + 2);
        graphics.drawLine(0 + 2, 0 + height - 3, 0 + width - 4, 0 + height - 3);
        graphics.drawLine(0 + 2, 0 + 2, 0 + 2, 0 + height - 4);
        graphics.drawLine(0 + width - 3, 0 + 2, 0 + width - 3, 0 + height - 3);
        graphics.setColor(347253);
        graphics.drawLine(0 + 3, 0 + 3, 0 + width - 5, 0 + 3);
        graphics.drawLine(0 + 3, 0 + height - 4, 0 + width - 5, 0 + height - 4);
        graphics.drawLine(0 + 3, 0 + 3, 0 + 3, 0 + height - 5);
        graphics.drawLine(0 + width - 4, 0 + 3, 0 + width - 4, 0 + height - 4);
        graphics.drawImage(corner1Image, 0, 0, 0);
        DrawUtil.drawRegion(graphics, corner1Image, 0, 0, corner1Image.getWidth(), corner1Image.getHeight(), 0 + width - corner1Image.getWidth(), 0, Sprite.TRANS_MIRROR);
        // Two 40-pixel slices of mapNameImage, one mirrored, meet at the screen centre behind the
        // title.
        DrawUtil.drawRegion(graphics, mapNameImage, 53, 0, 40, mapNameImage.getHeight(), screenWidth >> 1, 4, Sprite.TRANS_NONE);
        DrawUtil.drawRegion(graphics, mapNameImage, 53, 0, 40, mapNameImage.getHeight(), (screenWidth >> 1) - 40, 4, Sprite.TRANS_MIRROR);
        DrawUtil.setTextColor(6871513);
        DrawUtil.drawText(graphics, "侠义榜", screenWidth >> 1, 10, Graphics.HCENTER | Graphics.TOP);
        drawDivider(graphics, 0, 30, MainCanvas.screenWidth);
        drawDivider(graphics, 0, MainCanvas.screenHeight - 20, MainCanvas.screenWidth);
        graphics.setColor(8833457);
        graphics.fillRect(5, MainCanvas.screenHeight - 17, 230, 13);
        graphics.drawImage(confirmButtonImage, 0, MainCanvas.screenHeight - 19, 0);
        graphics.drawImage(backButtonImage, MainCanvas.screenWidth - backButtonImage.getWidth(), MainCanvas.screenHeight - 19, 0);
        drawFramedPanel(graphics, 6, 37, 120, 255, 1201750);
        drawFramedPanel(graphics, 129, 37, 105, 255, 1201750);
        DrawUtil.setTextColor(16757760);
        DrawUtil.drawText(graphics, "委托人", 129 + MainCanvas.charWidth, 37 + MainCanvas.lineHeight, 0);
        DrawUtil.setTextColor(16777215);
        DrawUtil.drawText(graphics, "" + GameData.getHeroStrings(GameData.stageData[selectedIndex2][0])[1], 129 + MainCanvas.charWidth, 37 + MainCanvas.lineHeight + MainCanvas.lineHeight, 0);
        DrawUtil.setTextColor(16757760);
        DrawUtil.drawText(graphics, "任务说明", 129 + MainCanvas.charWidth, 37 + MainCanvas.lineHeight + MainCanvas.lineHeight * 3, 0);
        DrawUtil.setTextColor(16777215);
        // descriptionLines must hold the selected stage's wrapped text; updateTaskInput rewraps it
        // to six character widths on every move.
        for (int row = 0; row < descriptionLines.length; row++) {
            DrawUtil.drawText(graphics, "" + descriptionLines[row], 129 + MainCanvas.charWidth, 37 + MainCanvas.lineHeight + (MainCanvas.lineHeight << 2) + row * MainCanvas.lineHeight, 0);
        }
        DrawUtil.drawText(graphics, "" + GameData.getHeroStrings(GameData.stageData[selectedIndex2][0])[3], 129 + MainCanvas.charWidth, 37 + MainCanvas.lineHeight + 255 - 7 * MainCanvas.lineHeight, 0);
        DrawUtil.setTextColor(16757760);
        DrawUtil.drawText(graphics, "敌方阵容", 129 + MainCanvas.charWidth, 37 + MainCanvas.lineHeight + 255 - 8 * MainCanvas.lineHeight, 0);
        short stageId = GameData.stageData[selectedIndex2][0];
        // This is a side effect inside a draw call. Every repaint stores the selected stage id in
        // Battle.mapLevel, so the battle screen sees whatever row was last drawn.
        Battle.mapLevel = stageId;
        int rowIdx = findRowIndex(stageId);
        // Reward materials come from columns 5 and 6 of the stage's heroData row, and the second
        // one is shown only when it is positive.
        short material1 = GameData.heroData[rowIdx][5];
        short material2 = GameData.heroData[rowIdx][6];

        DrawUtil.drawText(graphics, "获得素材", 129 + MainCanvas.charWidth, 37 + MainCanvas.lineHeight + 255 - 5 * MainCanvas.lineHeight, 0);
        DrawUtil.setTextColor(-1);
        DrawUtil.drawText(graphics, GameData.getItemStrings(material1)[0], 129 + MainCanvas.charWidth, 37 + MainCanvas.lineHeight + 255 - 4 * MainCanvas.lineHeight, 0);

        if (material2 > 0) {
            DrawUtil.drawText(graphics, GameData.getItemStrings(material2)[0], 129 + MainCanvas.charWidth, 37 + MainCanvas.lineHeight + 255 - 3 * MainCanvas.lineHeight, 0);
        }
        DrawUtil.setTextColor(16757760);
        DrawUtil.drawText(graphics, "任务", 36, 68, Graphics.LEFT | Graphics.BOTTOM);
        DrawUtil.drawText(graphics, "等级", 106, 68, Graphics.RIGHT | Graphics.BOTTOM);
        drawScrollBar(graphics, 8, 70, 190, GameData.stageData.length);
        graphics.setColor(31407);
        // Eleven rules 20 pixels apart from y 70 separate the rows, of which at most ten are
        // shown.
        for (int row = 0; row < 11; row++) {
            graphics.drawLine(26, 70 + row * 20, 116, 70 + row * 20);
        }
        if (GameData.stageData == null) {
            return;
        }
        if (GameData.stageData.length <= pageSize) {
            for (int row = 0; row < GameData.stageData.length; row++) {
                DrawUtil.setTextColor(16777215);
                DrawUtil.drawText(graphics, "" + GameData.getHeroStrings(GameData.stageData[row][0])[0], 36, 70 + row * 20, 0);
                // The level column is entry 1 of the stage's hero data, the same value
                // updateTaskInput compares with the lead hero's tier.
                DrawUtil.drawText(graphics, "" + GameData.getHeroData(GameData.stageData[row][0])[1], 106, 70 + row * 20, 0);
                if (GameData.stageData[row][1] == 0) {
                    DrawUtil.setTextColor(16711680);
                    DrawUtil.drawText(graphics, "新", 106 - MainCanvas.charWidth, 70 + row * 20, 0);
                }
                if (selectedIndex2 == row) {
                    DrawUtil.drawRegion(graphics, cursorImage2, 0, 0, cursorImage2.getWidth(), cursorImage2.getHeight(), 36 - cursorImage2.getWidth(), 70 + row * 20, Sprite.TRANS_MIRROR_ROT180);
                }
            }
            return;
        }
        for (int index = scrollOffset; index < pageSize + scrollOffset; index++) {
            DrawUtil.setTextColor(16777215);
            DrawUtil.drawText(graphics, "" + GameData.getHeroStrings(GameData.stageData[index][0])[0], 36, 70 + 20 * (index - scrollOffset), 0);
            DrawUtil.drawText(graphics, "" + GameData.getHeroData(GameData.stageData[index][0])[1], 106, 70 + (index - scrollOffset) * 20, 0);
            if (GameData.stageData[index][1] == 0) {
                DrawUtil.setTextColor(16711680);
                DrawUtil.drawText(graphics, "新", 106 - MainCanvas.charWidth, 70 + (index - scrollOffset) * 20, 0);
            }
            if (selectedIndex2 == index) {
                DrawUtil.drawRegion(graphics, cursorImage2, 0, 0, cursorImage2.getWidth(), cursorImage2.getHeight(), 36 - cursorImage2.getWidth(), 70 + 20 * (index - scrollOffset), Sprite.TRANS_MIRROR_ROT180);
            }
        }
    }

    public static void updateTaskInput() {
        // Three states share this handler: the level notice (challengeOpen), the yes/no dialog
        // (confirmMode) and the stage list. The first two are checked first, so while either is
        // set the list keys are not read.
        if (challengeOpen || confirmMode) {
            if (challengeOpen && (MainCanvas.confirmPressed() || MainCanvas.consumeKey(17))) {
                challengeOpen = false;
                MainCanvas.clearKeys();
            } else if (confirmMode) {
                // Left and right both just toggle confirmChoice between its two values, 0 and 1.
                if ((MainCanvas.consumeKey(10)) || (MainCanvas.consumeKey(4))) {
                    confirmChoice++;
                    if (confirmChoice > 1) {
                        confirmChoice = 0;
                    }
                }
                if ((MainCanvas.consumeKey(12)) || (MainCanvas.consumeKey(6))) {
                    confirmChoice--;
                    if (confirmChoice < 0) {
                        confirmChoice = 1;
                    }
                }
                if (MainCanvas.consumeKey(18)) {
                    confirmChoice = 1;
                    confirmMode = false;
                }
                if (MainCanvas.confirmPressed() || MainCanvas.consumeKey(17)) {
                    if (confirmChoice == 0) {
                        // Yes checks the level again. If it passes, heroData[3] enemies are
                        // created with phase heroData[2] and level heroData[1], the battle state
                        // is set, and the game moves to state 7.
                        short[] heroData = GameData.getHeroData(GameData.stageData[selectedIndex2][0]);
                        if (MainCanvas.heroList[0].getTier() < heroData[1]) {
                            challengeOpen = true;
                            MainCanvas.clearKeys();
                        } else {
                            Battle.enemies = new Hero[heroData[3]];
                            for (short idx = 0; idx < Battle.enemies.length; idx++) {
                                Battle.enemies[idx] = new Hero();
                                Battle.enemies[idx].phase = heroData[2];
                                Battle.enemies[idx].unitLevel = heroData[1];
                            }
                            // A stage whose column 1 is 0 also sets MainCanvas.encounterId from
                            // heroData[4]. The task list marks such stages with "新".
                            if (GameData.stageData[selectedIndex2][1] == 0) {
                                MainCanvas.encounterId = heroData[4];
                            }
                            MainCanvas.battleState = 1;
                            MainCanvas.encounterMonsterIndex = -2;
                            MainCanvas.changeState((byte) 7);
                            // The transition player is created only once and then kept for later
                            // battles.
                            if (MainCanvas.battlePlayer == null) {
                                MainCanvas.battlePlayer = new CartoonPlayer(MainCanvas.zhandouQiepingAni);
                                MainCanvas.battlePlayer.setAnimation(0);
                            }
                            confirmChoice = 1;
                            confirmMode = false;

                        }
                    } else {
                        confirmChoice = 1;
                        confirmMode = false;

                    }
                }
            }

        } else {

            if ((MainCanvas.consumeKey(11)) || (MainCanvas.consumeKey(2))) {
                selectedIndex2--;
                if (selectedIndex2 < 0) {
                    selectedIndex2 = (byte) (GameData.stageData.length - 1);
                    if (GameData.stageData.length <= pageSize) {
                        cursorInPage = (short) (GameData.stageData.length - 1);
                        scrollOffset = 0;
                    } else {
                        cursorInPage = (short) (pageSize - 1);
                        scrollOffset = (short) (GameData.stageData.length - pageSize);
                    }
                    // The confirm and back keys are not read this frame.
                    descriptionLines = DrawUtil.wrapText(GameData.getHeroStrings(GameData.stageData[selectedIndex2][0])[2], 6 * MainCanvas.charWidth, 0);
                    return;
                } else {
                    // An ordinary move up goes one row up the page; at the top row the list
                    // scrolls up by one, never below 0. The description is then rewrapped.
                    cursorInPage--;
                    if (cursorInPage < 0) {
                        cursorInPage = 0;
                        scrollOffset--;
                        if (scrollOffset < 0) {
                            scrollOffset = 0;
                        }
                    }
                    descriptionLines = DrawUtil.wrapText(GameData.getHeroStrings(GameData.stageData[selectedIndex2][0])[2], 6 * MainCanvas.charWidth, 0);
                }
            }
            if ((MainCanvas.consumeKey(13)) || (MainCanvas.consumeKey(8))) {
                selectedIndex2++;
                if (selectedIndex2 >= GameData.stageData.length) {
                    selectedIndex2 = 0;
                    cursorInPage = 0;
                    scrollOffset = 0;
                    // Wrapping forward resets to the first page. As with the upward wrap, the
                    // rest of the frame's input is skipped.
                    descriptionLines = DrawUtil.wrapText(GameData.getHeroStrings(GameData.stageData[selectedIndex2][0])[2], 6 * MainCanvas.charWidth, 0);
                    return;
                } else {
                    // An ordinary move down goes one row down; past the bottom of the page the
                    // list scrolls by one, up to stageData.length - pageSize. The description is
                    // then rewrapped.
                    cursorInPage++;
                    if (GameData.stageData.length <= pageSize) {
                        if (cursorInPage >= GameData.stageData.length) {
                            cursorInPage = (short) (GameData.stageData.length - 1);
                        }
                    } else if (cursorInPage >= pageSize) {
                        cursorInPage = (short) (pageSize - 1);
                        scrollOffset++;
                        if (scrollOffset >= GameData.stageData.length - pageSize) {
                            scrollOffset = (short) (GameData.stageData.length - pageSize);
                        }
                    }
                    descriptionLines = DrawUtil.wrapText(GameData.getHeroStrings(GameData.stageData[selectedIndex2][0])[2], 6 * MainCanvas.charWidth, 0);
                }
            }
            // left/right keys are consumed without effect on this screen
            if ((MainCanvas.consumeKey(10)) || (MainCanvas.consumeKey(4))) {
            }
            if ((MainCanvas.consumeKey(12)) || (MainCanvas.consumeKey(6))) {
            }
            if (!MainCanvas.confirmPressed() && !MainCanvas.consumeKey(17)) {

            } else {
                // Confirm on the list checks the level first. If it is too low, the notice opens
                // and the method returns, so the cancel key is not read this frame. Otherwise the
                // yes/no dialog opens with "no" selected.
                short[] heroData = GameData.getHeroData(GameData.stageData[selectedIndex2][0]);
                if (MainCanvas.heroList[0].getTier() < heroData[1]) {
                    challengeOpen = true;
                    MainCanvas.clearKeys();
                    return;
                } else {
                    confirmMode = true;
                    confirmChoice = 1;
                }
            }
            if (MainCanvas.consumeKey(18)) {
                // Cancel leaves the board through state 7 and resets the list position and both
                // flags.
                MainCanvas.changeState((byte) 7);
                selectedIndex2 = 0;
                scrollOffset = 0;
                cursorInPage = 0;
                challengeOpen = false;
                taskBoardActive = false;
            }
        }
    }

    public static void drawPage(Graphics graphics, byte section) {
        // Help page for one section: a 230 by 190 frame at (5, 70) on the 240 by 320 layout, the
        // section title, then the section's text and pictures. A negative section draws nothing.
        if (section < 0) {
            return;
        }
        int boxW = MenuScreen.screenWidth - 10;
        int boxH = MenuScreen.screenHeight - 130;
        graphics.setColor(1201750);
        graphics.fillRect(9, 74, boxW - 8, boxH - 8);
        graphics.setColor(347253);
        graphics.drawLine(5, 70, 5 + boxW, 70);
        graphics.drawLine(17, 70 + boxH - 1, 5 + boxW - 1 - 12, 70 + boxH - 1);
        graphics.drawLine(5, 70, 5, 70 + boxH - 1 - 12);
        graphics.drawLine(5 + boxW - 1, 70, 5 + boxW - 1, 70 + boxH - 1 - 12);
        graphics.setColor(1431786);
        graphics.drawLine(6, 71, 5 + boxW - 2, 71);
        graphics.drawLine(18, 70 + boxH - 2, 5 + boxW - 2 - 12, 70 + boxH - 2);
        graphics.drawLine(6, 71, 6, 70 + boxH - 2 - 12);
        graphics.drawLine(5 + boxW - 2, 71, 5 + boxW - 2, 70 + boxH - 2 - 12);
        graphics.setColor(31407);
        graphics.drawLine(7, 72, 5 + boxW - 4, 72);
        graphics.drawLine(19, 70 + boxH - 3, 5 + boxW - 4 - 12, 70 + boxH - 3);
        graphics.drawLine(7, 72, 7, 70 + boxH - 4 - 12);
        graphics.drawLine(5 + boxW - 3, 72, 5 + boxW - 3, 70 + boxH - 3 - 12);
        graphics.setColor(347253);
        graphics.drawLine(8, 73, 5 + boxW - 5, 73);
        graphics.drawLine(20, 70 + boxH - 4, 5 + boxW - 5 - 12, 70 + boxH - 4);
        graphics.drawLine(8, 73, 8, 70 + boxH - 5 - 12);
        graphics.drawLine(5 + boxW - 4, 73, 5 + boxW - 4, 70 + boxH - 4 - 12);
        graphics.drawImage(cornerImage2, 4, 69, 0);
        DrawUtil.drawRegion(graphics, cornerImage2, 0, 0, cornerImage2.getWidth(), cornerImage2.getHeight(), 5 + boxW - cornerImage2.getWidth() + 1, 69, Sprite.TRANS_MIRROR);
        DrawUtil.drawRegion(graphics, cornerImage2, 0, 0, cornerImage2.getWidth(), cornerImage2.getHeight(), 4, 70 + boxH - cornerImage2.getHeight(), Sprite.TRANS_MIRROR_ROT180);
        DrawUtil.drawRegion(graphics, cornerImage2, 0, 0, cornerImage2.getWidth(), cornerImage2.getHeight(), 5 + boxW - cornerImage2.getWidth() + 2, 70 + boxH - cornerImage2.getHeight(), Sprite.TRANS_ROT180);
        graphics.drawImage(backButtonImage, 5 + boxW - backButtonImage.getWidth(), 70 + boxH, 0);
        DrawUtil.setTextColor(15516745);
        DrawUtil.drawText(graphics, helpCategories[section], MainCanvas.screenWidth >> 1, 80, Graphics.HCENTER | Graphics.TOP);
        switch (section) {
            case 0:
                // Section 0 has two pages, chosen by cycleStep. Page 0 shows sample HP and MP bars
                // at full value (100 of 100) with sample fractions; page 1 shows the battle
                // command icons with one line each.
                int pageNo = cycleStep;
                int baseY = 110;
                int baseX = 20;
                switch (pageNo) {
                    case 0:
                        String text = "在地图上接触敌人会进入战斗。接触时的方向会影响战斗开始时的状态。另外随着剧情的展会有强制战斗的情况。";
                        String tip = "$精：当该值为0就会无法行动。所有人无法行动时游戏结束。\n神：使用法器会消耗，当该值\n小于消耗时无法使用法器。\n \n气：使用必杀时消耗该数值。$";
                        DrawUtil.setTextColor(12632256);
                        String[] lines = DrawUtil.wrapText(text, 228, 0);
                        for (int row = 0; row < lines.length; row++) {
                            DrawUtil.drawText(graphics, lines[row], 20, baseY + row * 14 - 15, 0);
                        }
                        String[] lines2 = DrawUtil.wrapText(tip, 192, 0);
                        for (int row = 0; row < lines2.length; row++) {
                            DrawUtil.drawText(graphics, lines2[row], baseX + 55, baseY + row * 14 + 30, 0);
                        }
                        graphics.drawImage(nameJingImage, baseX, baseY + 33, 0);
                        drawProgressBar(graphics, jingTiaoImage, 20 + nameJingImage.getWidth(), 151, 100, 100);
                        drawFraction(graphics, digitImage, 20 + nameJingImage.getWidth() + 16, 143, 300, 300);
                        graphics.drawImage(nameShenImage, baseX, baseY + 65, 0);
                        drawProgressBar(graphics, shenBarImage, 20 + nameShenImage.getWidth(), 183, 100, 100);
                        drawFraction(graphics, digitImage, 20 + nameShenImage.getWidth() + 16, 175, 50, 50);
                        graphics.drawImage(qiImage, baseX, baseY + 98, 0);
                        break;
                    case 1:
                        graphics.drawImage(equipTabIcon, 15, 101, 0);
                        graphics.drawImage(firstSlotIcon, 15, 126, 0);
                        graphics.drawImage(skillIcon3, 15, 151, 0);
                        graphics.drawImage(shaBImage, 15, 176, 0);
                        graphics.drawImage(ui001_9Image, 15, 201, 0);
                        graphics.drawImage(ui001_10Image, 15, 226, 0);
                        DrawUtil.setTextColor(15516745);
                        DrawUtil.drawText(graphics, "攻击：不使用法力，用力量攻击。", 40, 103, 0);
                        DrawUtil.drawText(graphics, "法宝：主武器，升级后增加技能。", 40, 128, 0);
                        DrawUtil.drawText(graphics, "法器：使用法器会消耗耐久度。", 40, 153, 0);
                        DrawUtil.drawText(graphics, "必杀：强攻，需满足一定条件。", 40, 178, 0);
                        DrawUtil.drawText(graphics, "防御：防御同时少量神回复。", 40, 203, 0);
                        DrawUtil.drawText(graphics, "逃跑：逃离战斗，有时会失败。", 40, 228, 0);
                        break;
                }
                DrawUtil.setTextColor(12632256);
                // The counter reads cycleStep + 1 of 2, which matches the two-step cycle that
                // updateCycle runs when data[2] is 0.
                DrawUtil.drawText(graphics, "" + (pageNo + 1) + "/" + 2, MainCanvas.screenWidth >> 1, 240, Graphics.HCENTER | Graphics.TOP);
                graphics.drawImage(dialogIcon, MainCanvas.screenWidth >> 1, 240 + dialogIcon.getHeight() - MainCanvas.animFrame % 2, Graphics.HCENTER | Graphics.TOP);
                break;
            case 1:
                drawTreasureHelp(graphics, 20, 110);
                break;
            case 2:
                drawAttributeHelp(graphics, 20, 110);
                break;
            case 3:
                drawStatusHelp(graphics, cycleStep, 20, 110);
                break;
            case 4:
                drawSoulHelp(graphics, 20, 110);
                break;
            case 5:
                drawCraftHelp(graphics, 20, 110);
                break;
            case 6:
                drawRageHelp(graphics, 20, 110);
                break;
            case 7:
                drawRestoreHelp(graphics, 20, 110);
                break;
            case 8:
                drawCombatHelp(graphics, 20, 110);
                break;
        }
    }

    private static void drawAttributeHelp(Graphics g, int x, int y) {
        String s = "\u4e16\u4e0a\u5b58\u5728<\u706b>\u3001<\u51b0>\u3001<\u96f7>\u4e09\u79cd\u5c5e\u6027\uff0c\u8fd9\u4e09\u79cd\u5c5e\u6027\u76f8\u4e92\u514b\u5236\u3002\n\u76f8\u514b\u65f6\u6548\u679c\u63d0\u5347\uff0c\n\u88ab\u514b\u65f6\u6548\u679c\u524a\u5f31\u3002\n\u65e0\u5c5e\u6027\u5219\u4e0d\u53d7\u5c5e\u6027\u5f71\u54cd\u3002";
        // Shows the element cluster at (50, 100) with emptyImage beside it, and the wrapped text
        // from y 160.
        drawIconCluster(g, 50, 100, 65, 50);
        g.drawImage(emptyImage, 150, 120, 0);
        DrawUtil.setTextColor(0xC0C0C0);
        String[] lines = DrawUtil.wrapText(s, 216, 0);
        for (int i = 0; i < lines.length; i++) {
            DrawUtil.drawText(g, lines[i], 30, 110 + i * 14 + 50, 0);
        }
        DrawUtil.setTextColor(0xC0C0C0);
        DrawUtil.drawText(g, "" + (selectedIndex2 + 1) + "/" + 1, MainCanvas.screenWidth >> 1, 240, Graphics.HCENTER | Graphics.TOP);
    }

    private static void drawCombatHelp(Graphics g, int x, int y) {
        String s = "\u5f53\u5c4f\u5e55\u4e2d\u51fa\u73b0\u6309\u952e\u7684\u63d0\u793a\u65f6\uff0c\u53ca\u65f6\u6309\u4e0b\u6309\u952e\uff0c\u5c06\u4f1a\u53d1\u52a8\u4e8c\u6b21\u653b\u51fb\u3001\u53cd\u51fb\u548c\u4e00\u5b9a\u7684\u51e0\u7387\u51fa\u73b0\u5fc5\u6740\u3002";
        g.setColor(0xFF00);
        // Two circleIcon pictures, each with a ring drawn as a full 360-degree arc, then
        // jx5xImage, all above the wrapped text.
        g.drawImage(circleIcon, 50, 120, 0);
        g.drawArc(42, 112, 30, 30, 0, 360);
        g.drawImage(circleIcon, 110, 120, 0);
        g.drawArc(105, 115, 24, 24, 0, 360);
        g.drawImage(jx5xImage, 170, 110, 0);
        DrawUtil.setTextColor(0xC0C0C0);
        String[] lines = DrawUtil.wrapText(s, 216, 0);
        for (int i = 0; i < lines.length; i++) {
            DrawUtil.drawText(g, lines[i], 30, 110 + i * 14 + 50, 0);
        }
        DrawUtil.setTextColor(0xC0C0C0);
        DrawUtil.drawText(g, "" + (selectedIndex2 + 1) + "/" + 1, MainCanvas.screenWidth >> 1, 240, Graphics.HCENTER | Graphics.TOP);
    }

    private static void drawRestoreHelp(Graphics g, int x, int y) {
        String s = "$\u6062\u590d\u5149\u9635\uff1a\u7531\u5927\u91cf\u7684\u7075\u6c14\u6784\u6210\uff0c\u63a5\u89e6\u540e\u80fd\u56de\u590d\u5168\u5458\u7cbe\u548c\u4fdd\u5b58\u8bb0\u5f55\u3002$\n\u9760\u8fd1\u63095\u952e\u5c31\u80fd\u6062\u590d\u5168\u4f53\u7684\u7cbe\u5e76\u8fdb\u5165\u4fdd\u5b58\u754c\u9762\uff0c\u5728\u770b\u5230\u5149\u9635\u7684\u65f6\u5019\uff0c\u5f80\u5f80\u4e4b\u540e\u5c31\u662f\u4e00\u573a\u6076\u6218\uff0c\u6240\u4ee5\u6700\u597d\u90fd\u56de\u590d\u5e76\u4fdd\u5b58\u4e00\u4e0b\u3002";
        // Wrapped text from y 110, with hfdImage 70 pixels from the right edge.
        DrawUtil.setTextColor(0xC0C0C0);
        String[] lines = DrawUtil.wrapText(s, 216, 0);
        for (int i = 0; i < lines.length; i++) {
            DrawUtil.drawText(g, lines[i], 30, 110 + i * 14, 0);
        }
        g.drawImage(hfdImage, MainCanvas.screenWidth - 70, 190, 0);
        DrawUtil.setTextColor(0xC0C0C0);
        DrawUtil.drawText(g, "" + (selectedIndex2 + 1) + "/" + 1, MainCanvas.screenWidth >> 1, 240, Graphics.HCENTER | Graphics.TOP);
    }

    private static void drawSoulHelp(Graphics g, int x, int y) {
        String s = "$\u6cd5\u9b42\uff1a\u6784\u6210\u4e00\u5207\u6cd5\u529b\u7684\u6839\u6e90\u3002$\n \n\u4f7f\u7528\u6cd5\u5668\u3001\u56de\u590d\u7cbe\u9700\u8981\u6d88\u8017\u6cd5\u9b42\u3002\n \n\u6cd5\u9b42\u80fd\u901a\u8fc7\u6253\u5230\u654c\u4eba\u83b7\u5f97\uff0c\u4e5f\u80fd\u4ece\u6cd5\u5668\u3001\u7d20\u6750\u4e2d\u62bd\u51fa\u3002";
        DrawUtil.setTextColor(0xC0C0C0);
        String[] lines = DrawUtil.wrapText(s, 216, 0);
        for (int i = 0; i < lines.length; i++) {
            DrawUtil.drawText(g, lines[i], 30, 110 + i * 14, 0);
        }
        DrawUtil.setTextColor(0xC0C0C0);
        DrawUtil.drawText(g, "" + (selectedIndex2 + 1) + "/" + 1, MainCanvas.screenWidth >> 1, 240, Graphics.HCENTER | Graphics.TOP);
    }

    private static void drawRageHelp(Graphics g, int x, int y) {
        String s = "$\u6c14\u69fd\uff1a\u653b\u51fb\u654c\u4eba\u6216\u8005\u53d7\u5230\u654c\u4eba\u653b\u51fb\uff0c\u72b6\u6001\u680f\u4e0a\u65b9\u7684\u69fd\u5c31\u4f1a\u79ef\u84c4\u653b\u51fb\u80fd\u91cf\uff0c\u8fd9\u4e2a\u69fd\u53eb\u505a\u6c14\u69fd\u3002$\n \n\u79ef\u84c4\u6ee1\u6c14\u69fd\u540e\uff0c\u4fbf\u53ef\u53d1\u52a8\u5f3a\u529b\u7684\u5fc5\u6740\u6280\u3002\u53d1\u52a8\u5fc5\u6740\u6280\u540e\u4f1a\u51fa\u73b0\u63d0\u793a\u6309\u952e\uff0c\u6309\u4e2d\u6309\u952e\u4f1a\u53d1\u52a8\u5fc5\u6740\u7684\u540e\u7eed\u6280\u80fd\u3002";
        DrawUtil.setTextColor(0xC0C0C0);
        String[] lines = DrawUtil.wrapText(s, 216, 0);
        for (int i = 0; i < lines.length; i++) {
            DrawUtil.drawText(g, lines[i], 30, 110 + i * 14, 0);
        }
        DrawUtil.setTextColor(0xC0C0C0);
        DrawUtil.drawText(g, "" + (selectedIndex2 + 1) + "/" + 1, MainCanvas.screenWidth >> 1, 240, Graphics.HCENTER | Graphics.TOP);
    }

    private static void drawCraftHelp(Graphics g, int x, int y) {
        String s = "$\u5408\u6210\uff1a\u5404\u79cd\u7d20\u6750\u548c\u6cd5\u5668\u4ee5\u6cd5\u9b42\u505a\u4e3a\u5a92\u4ecb\uff0c\u53ef\u4ee5\u5408\u6210\u65b0\u7684\u7d20\u6750\u3002$\n \n\u6309\u53f3\u8f6f\u952e\u6253\u5f00\u83dc\u5355\uff0c\u9009\u62e9\u201c\u5408\u6210\u201d\uff0c\u4fbf\u53ef\u5728\u8be5\u83dc\u5355\u4e2d\u9009\u62e9\u53ef\u4ee5\u5408\u6210\u7684\u7d20\u6750\u6216\u6cd5\u5668\u4e86\u3002";
        DrawUtil.setTextColor(0xC0C0C0);
        String[] lines = DrawUtil.wrapText(s, 216, 0);
        for (int i = 0; i < lines.length; i++) {
            DrawUtil.drawText(g, lines[i], 30, 110 + i * 14, 0);
        }
        DrawUtil.setTextColor(0xC0C0C0);
        DrawUtil.drawText(g, "" + (selectedIndex2 + 1) + "/" + 1, MainCanvas.screenWidth >> 1, 240, Graphics.HCENTER | Graphics.TOP);
    }

    private static void drawTreasureHelp(Graphics g, int x, int y) {
        String s = "\u6cd5\u5b9d\uff1a\u88c5\u5907\u680f\u4e2d\u7b2c\u4e00\u9879\uff0c\u5929\u751f\u81ea\u5e26\u4e00\u4e2a\u6280\u80fd\uff0c\u901a\u8fc7\u6d88\u8017\u6cd5\u9b42\uff0c\u53ef\u5347\u7ea7\u3002\u5347\u7ea7\u540e\u53ef\u83b7\u5f97\u66f4\u591a\u6280\u80fd\uff0c\u4e43\u662f\u7ed1\u5b9a\u73a9\u5bb6\u9b42\u9b44\u4e4b\u795e\u5668\u3002\n \n\u6cd5\u5668\uff1a\u88c5\u5907\u680f\u4e2d\u4e8c\u81f3\u516d\u9879\uff0c\u53ef\u540c\u65f6\u88c5\u5907\u4e94\u79cd\u3002\u88c5\u5907\u540e\u53ef\u83b7\u5f97\u4ed9\u672f\uff0c\u4f7f\u7528\u4ed9\u672f\u9700\u8981\u6d88\u8017\u8010\u4e45\u3002\u6cd5\u5668\u53ef\u901a\u8fc7\u7d20\u6750\u5408\u6210\uff0c\u6cd5\u5668\u4e3a\u672c\u6e38\u620f\u6838\u5fc3\u73a9\u6cd5\uff0c\u73a9\u5bb6\u5c45\u5bb6\u65c5\u884c\u5fc5\u5907\u4e4b\u7269\u3002";
        DrawUtil.setTextColor(0xECC449);
        String[] lines = DrawUtil.wrapText(s, 216, 0);
        for (int i = 0; i < lines.length; i++) {
            // rows start at y=100 with 14px spacing
            DrawUtil.drawText(g, lines[i], 30, 100 + i * 14, 0);
        }
        DrawUtil.setTextColor(0xC0C0C0);
        DrawUtil.drawText(g, "" + (selectedIndex2 + 1) + "/" + 1, MainCanvas.screenWidth >> 1, 240, Graphics.HCENTER | Graphics.TOP);
    }

    // status help pages; buffImage holds 13 status icons side by side
    private static void drawStatusHelp(Graphics g, int page, int x, int y) {
        int cellWidth = buffImage.getWidth() / 13;
        int height = buffImage.getHeight();
        switch (page) {
            case 0:
                String s = "\u6cd5\u5668\u3001\u6cd5\u5177\u53ca\u654c\u4eba\u7684\u653b\u51fb\u80fd\u591f\u9020\u6210\u5404\u79cd\u7684\u72b6\u6001\u6539\u53d8\u3002\u5f97\u5230\u5f3a\u5316\u7684\u72b6\u6001\u53eb$\u3010\u589e\u76ca\u72b6\u6001\u3011$\uff0c\u524a\u5f31\u7684\u72b6\u6001\u53eb$\u3010\u51cf\u76ca\u72b6\u6001\u3011$\uff0c\u89d2\u8272\u72b6\u6001\u7684\u5176\u5b83\u53d1\u751f\u53eb$\u3010\u72b6\u6001\u5f02\u5e38\u3011$\u3002\u72b6\u6001\u53d8\u5316\u540e\uff0c\u5728\u89d2\u8272\u7684\u5934\u4e0a\u5c31\u4f1a\u51fa\u73b0\u6700\u591a$3\u4e2a$\u7684$\u72b6\u6001\u53d8\u5316\u56fe\u6807$\u3002";
                DrawUtil.setTextColor(0xC0C0C0);
                String[] lines0 = DrawUtil.wrapText(s, 216, 0);
                for (int i2 = 0; i2 < lines0.length; i2++) {
                    DrawUtil.drawText(g, lines0[i2], 30, 110 + i2 * 14, 0);
                }
                break;
            case 1:
                // Page 1 shows cells 8 to 12, page 2 cells 4 to 7 and page 3 cells 0 to 3, each 20
                // pixels apart beside its line of text.
                DrawUtil.drawRegion(g, buffImage, cellWidth << 3, 0, cellWidth, height, 20, 130, Sprite.TRANS_NONE);
                DrawUtil.drawRegion(g, buffImage, cellWidth * 9, 0, cellWidth, height, 20, 150, Sprite.TRANS_NONE);
                DrawUtil.drawRegion(g, buffImage, cellWidth * 10, 0, cellWidth, height, 20, 170, Sprite.TRANS_NONE);
                DrawUtil.drawRegion(g, buffImage, cellWidth * 11, 0, cellWidth, height, 20, 190, Sprite.TRANS_NONE);
                DrawUtil.drawRegion(g, buffImage, cellWidth * 12, 0, cellWidth, height, 20, 210, Sprite.TRANS_NONE);
                DrawUtil.setTextColor(0xC0C0C0);
                DrawUtil.drawText(g, "\u72b6\u6001\u5f02\u5e38\u6709\u4ee5\u4e0b\u51e0\u79cd", 20, 110, 0);
                DrawUtil.setTextColor(0xECC449);
                DrawUtil.drawText(g, "\u6bd2\uff1a\u6bcf\u56de\u5408\u51cf\u4e00\u5b9a\u8840\u91cf\u3002", 40, 130, 0);
                DrawUtil.drawText(g, "\u5c01\uff1a\u4e09\u56de\u5408\u4e0d\u80fd\u4f7f\u7528\u6280\u80fd\u4e0e\u4ed9\u672f\u3002", 40, 150, 0);
                DrawUtil.drawText(g, "\u5b9a\uff1a\u4e09\u56de\u5408\u4e0d\u80fd\u4f7f\u7528\u653b\u51fb\u4e0e\u5fc5\u6740\u3002", 40, 170, 0);
                DrawUtil.drawText(g, "\u7720\uff1a\u4e09\u56de\u5408\u4e0d\u80fd\u884c\u52a8\uff0c\u53d7\u653b\u51fb\u89e3\u9664\u3002", 40, 190, 0);
                DrawUtil.drawText(g, "\u6655\uff1a\u4e0d\u80fd\u884c\u52a8\uff0c\u65e0\u6cd5\u53bb\u9664\u548c\u514d\u75ab\u3002", 40, 210, 0);
                break;
            case 2:
                DrawUtil.drawRegion(g, buffImage, cellWidth << 2, 0, cellWidth, height, 20, 140, Sprite.TRANS_NONE);
                DrawUtil.drawRegion(g, buffImage, cellWidth * 5, 0, cellWidth, height, 20, 160, Sprite.TRANS_NONE);
                DrawUtil.drawRegion(g, buffImage, cellWidth * 6, 0, cellWidth, height, 20, 180, Sprite.TRANS_NONE);
                DrawUtil.drawRegion(g, buffImage, cellWidth * 7, 0, cellWidth, height, 20, 200, Sprite.TRANS_NONE);
                DrawUtil.setTextColor(0xC0C0C0);
                DrawUtil.drawText(g, "\u6709\u76ca\u72b6\u6001\u6709\u4ee5\u4e0b\u51e0\u79cd", 20, 110, 0);
                DrawUtil.setTextColor(0xECC449);
                DrawUtil.drawText(g, "\u6b66\u589e\uff1a\u4e94\u56de\u5408\u5185\uff0c\u589e\u52a0\u6b66\u529b\u6570\u503c\u3002", 40, 140, 0);
                DrawUtil.drawText(g, "\u9632\u589e\uff1a\u4e94\u56de\u5408\u5185\uff0c\u589e\u52a0\u9632\u5fa1\u6570\u503c\u3002", 40, 160, 0);
                DrawUtil.drawText(g, "\u901f\u589e\uff1a\u4e94\u56de\u5408\u5185\uff0c\u589e\u52a0\u901f\u5ea6\u6570\u503c\u3002", 40, 180, 0);
                DrawUtil.drawText(g, "\u8fd0\u589e\uff1a\u4e94\u56de\u5408\u5185\uff0c\u589e\u52a0\u8fd0\u6c14\u6570\u503c\u3002", 40, 200, 0);
                break;
            case 3:
                DrawUtil.drawRegion(g, buffImage, 0, 0, cellWidth, height, 20, 140, Sprite.TRANS_NONE);
                DrawUtil.drawRegion(g, buffImage, cellWidth, 0, cellWidth, height, 20, 160, Sprite.TRANS_NONE);
                DrawUtil.drawRegion(g, buffImage, cellWidth << 1, 0, cellWidth, height, 20, 180, Sprite.TRANS_NONE);
                DrawUtil.drawRegion(g, buffImage, cellWidth * 3, 0, cellWidth, height, 20, 200, Sprite.TRANS_NONE);
                DrawUtil.setTextColor(0xC0C0C0);
                DrawUtil.drawText(g, "\u51cf\u76ca\u72b6\u6001\u6709\u4ee5\u4e0b\u51e0\u79cd", 20, 110, 0);
                DrawUtil.setTextColor(0xECC449);
                DrawUtil.drawText(g, "\u6b66\u51cf\uff1a\u4e94\u56de\u5408\u5185\uff0c\u964d\u4f4e\u6b66\u529b\u6570\u503c\u3002", 40, 140, 0);
                DrawUtil.drawText(g, "\u9632\u51cf\uff1a\u4e94\u56de\u5408\u5185\uff0c\u964d\u4f4e\u9632\u5fa1\u6570\u503c\u3002", 40, 160, 0);
                DrawUtil.drawText(g, "\u901f\u51cf\uff1a\u4e94\u56de\u5408\u5185\uff0c\u964d\u4f4e\u901f\u5ea6\u6570\u503c\u3002", 40, 180, 0);
                DrawUtil.drawText(g, "\u8fd0\u51cf\uff1a\u4e94\u56de\u5408\u5185\uff0c\u964d\u4f4e\u8fd0\u6c14\u6570\u503c\u3002", 40, 200, 0);
                break;
        }
        DrawUtil.setTextColor(0xC0C0C0);
        // page counter at the bottom; page indices 0-3 -> "1/4".."4/4"
        DrawUtil.drawText(g, "" + (page + 1) + "/" + 4, MainCanvas.screenWidth >> 1, 240, Graphics.HCENTER | Graphics.TOP);
        g.drawImage(dialogIcon, MainCanvas.screenWidth >> 1, 240 + dialogIcon.getHeight() - (MainCanvas.animFrame % 2), Graphics.HCENTER | Graphics.TOP);
    }

    public static void updateCycle(EventScript script) {
        // Does nothing while MainCanvas.menuOpen is set. When data[2] is 0, cycleStep cycles
        // through 0 and 1; when it is 3, through 0 to 3. These match the two pages drawPage shows
        // for section 0 and the four for section 3; every other listed value stays on page 0.
        if (MainCanvas.menuOpen) {
            return;
        }
        if (MainCanvas.consumeKey(14) || MainCanvas.consumeKey(5)) {
            // script.data[2] decides how many steps the cycle has
            switch (script.data[2]) {
                case 0:
                    if (++cycleStep > 1) {
                        cycleStep = 0;
                    }
                    break;
                case 1:
                case 2:
                case 4:
                case 5:
                case 6:
                case 7:
                    cycleStep = 0;
                    break;
                case 3:
                    if (++cycleStep > 3) {
                        cycleStep = 0;
                    }
                    break;
            }
        }
        // Cancel goes back to page 0 and marks the script finished.
        if (MainCanvas.consumeKey(18)) {
            cycleStep = 0;
            script.finished = true;
        }
    }

    public static void drawSaveDialog(Graphics g, int x, int y, int width, int height) {
        // Box of the given size, centred on (x, y), with the result text and a bobbing key icon;
        // mode 52 shows it until confirm.
        int left = x - (width >> 1);
        int top = y - (height >> 1);
        drawFrameLarge(g, left, top, width, height);
        DrawUtil.setTextColor(-1);
        DrawUtil.drawText(g, "\u4fdd\u5b58\u6210\u529f", MainCanvas.screenWidth >> 1, top + 20, Graphics.HCENTER | Graphics.TOP);
        g.drawImage(dialogIcon, MainCanvas.screenWidth >> 1, (top + height) - (MainCanvas.animFrame % 2) - 20, Graphics.HCENTER | Graphics.TOP);
    }

}
