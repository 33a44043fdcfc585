import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {
  public static boolean isLoaded = false;
  public static boolean isVisible = false;
  public static boolean confirmMode = false;
  private static int screenWidth = 240;
  private static int screenHeight = 320;
  public static Image mapPanelBImage = null;
  public static Image mapNameImage = null;
  public static Image map08Image = null;
  public static Image map07Image = null;
  public static Image roleShadowImage = null;
  public static Image nightImage = null;
  public static Image backImage = null;
  private static Image cornerImage = null;
  public static Image corner1Image = null;
  private static Image corner2Image = null;
  private static Image corner3Image = null;
  public static Image handImage = null;
  private static Image mainPanelImage = null;
  private static Image headerBarImage = null;
  private static Image levelImage = null;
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
  public static Image digitImage = null;
  public static Image nameShenImage = null;
  public static Image nameJingImage = null;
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
  private static Image numberArrowImage = null;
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
  private static String[] tabNames = {
    "状态", "装备", "道具", "合成", "任务", "保存"
  };
  public static int menuState = 0;
  private int highlightedTab = -1;
  private int scrollOffset2 = 0;
  private int cursorIndex = 0;
  private static String[] attributeNames = {
    "防", "速", "运", "免疫", "免疫", "法魂"
  };
  private static String[] statLabels;
  private static String[] categoryNames = {"法器", "材料"};
  private static int categoryIndex = 0;
  private static int pageCount = 0;
  private static String[] itemHints = {
    "法器:   可进行抽取", "法具", "素材:   可进行抽取", "任务物品"
  };
  private static short[][] currentList;
  private int listX = 0;
  private int listY = 0;
  private int listWidth = 0;
  private int listRowHeight = 0;
  private static short[][] craftList;
  private static int dialogState = -1;
  private static int delayTicks = 12;
  private static int craftCount = 1;
  private static int maxLevel = 99;
  private static String[] helpTexts;
  private static int selectedIndex;
  private static String[] detailLines;
  public static String[] descriptionLines;
  private static String[] descriptions;
  private static String[] skillNames;
  private static String[] optionNames;
  private static String savedTitle;
  public static short pageSize = 4;
  public static short cursorInPage = 0;
  public static short scrollOffset = 0;
  public static int selectedIndex2 = 0;
  private static String[][] detailRows;
  private static int slotIndex = 0;
  private static int bagIndex = 0;
  private short[][] bonusTable = null;
  private static String[] failureMessages = {"能力不足，暂无法挑战", "尚未开放", "是否挑战侠义榜"};
  private static short[][] challengeTable = {
    {2, 32, 5, 0},
    {6, 1, 5, 2},
    {36, 2, 11, 2},
    {11, 15, 27, 3}
  };
  public static boolean confirmPending = false;
  public static boolean detailOpen = false;
  public static boolean challengeOpen = false;
  private static byte confirmChoice = 1;
  private static int cycleStep = 0;
  private static String[] helpCategories = {
    "关于战斗", "关于法宝和法器", "关于属性", "关于状态变化", "关于法魂点数", "关于合成", "关于必杀", "关于光阵", "关于快速反应按键"
  };

public static void loadImages() {
	// The reload flag is cleared for the duration of the loads and restored afterwards, so any
	// check made inside GameUtil.loadImage sees it as false. The caller's value survives the call
	// unchanged.
	boolean npcNeed = MainCanvas.needNpcReload;
	MainCanvas.needNpcReload = false;
	// Each image is loaded only while its field is still null, so calling this again reloads only
	// the images that are missing. Repeated calls are cheap once everything is present.
	if (ui001_8cImage == null){ui001_8cImage = GameUtil.loadImage("/ui/UI001_8c.gxz");}
	if (ui001_8dImage == null){ui001_8dImage = GameUtil.loadImage("/ui/UI001_8d.gxz");}
	if (ui001_3cImage == null){ui001_3cImage = GameUtil.loadImage("/ui/UI001_3c.gxz");}
	if (ui001_3dImage == null){ui001_3dImage = GameUtil.loadImage("/ui/UI001_3d.gxz");}
	if (ui001_4cImage == null){ui001_4cImage = GameUtil.loadImage("/ui/UI001_4c.gxz");}
	if (ui001_4dImage == null){ui001_4dImage = GameUtil.loadImage("/ui/UI001_4d.gxz");}
	if (hfdImage == null){hfdImage = GameUtil.loadImage("/ui/hfd.gxz");}
	if (starImage == null){starImage = GameUtil.loadImage("/ui/xing.gxz");}
	if (hpNum5BImage == null){hpNum5BImage = GameUtil.loadImage("/ui/hpnum5B.gxz");}
	if (jx5Image == null){jx5Image = GameUtil.loadImage("/ui/jx5.gxz");}
	if (jx5xImage == null){jx5xImage = GameUtil.loadImage("/ui/jx5x.gxz");}
	if (hpNum5Image == null){hpNum5Image = GameUtil.loadImage("/ui/hpnum5.gxz");}
	if (ui001_10CImage == null){ui001_10CImage = GameUtil.loadImage("/ui/UI001_10C.gxz");}
	if (ui001_10DImage == null){ui001_10DImage = GameUtil.loadImage("/ui/UI001_10D.gxz");}
	if (emptyImage == null){emptyImage = GameUtil.loadImage("/ui/kong.gxz");}
	if (fireMenuImage == null){fireMenuImage = GameUtil.loadImage("/ui/firemenu.gxz");}
	if (buffImage == null){buffImage = GameUtil.loadImage("/ui/buff.gxz");}
	if (levelImage == null){levelImage = GameUtil.loadImage("/ui/UILV.gxz");}
	if (arrow1Image == null){arrow1Image = GameUtil.loadImage("/ui/UI009-jiatou1.gxz");}
	if (arrow2Image == null){arrow2Image = GameUtil.loadImage("/ui/UI009-jiatou2.gxz");}
	if (arrow3Image == null){arrow3Image = GameUtil.loadImage("/ui/UI009-jiatou3.gxz");}
	if (map07Image == null){map07Image = GameUtil.loadImage("/ui/map_07.gxz");}
	if (map08Image == null){map08Image = GameUtil.loadImage("/ui/map_08.gxz");}
	if (headLongImage == null){headLongImage = GameUtil.loadImage("/ui/headlong.gxz");}
	if (headYingImage == null){headYingImage = GameUtil.loadImage("/ui/headying.gxz");}
	if (headNongImage == null){headNongImage = GameUtil.loadImage("/ui/headnong.gxz");}
	if (headHaImage == null){headHaImage = GameUtil.loadImage("/ui/headha.gxz");}
	if (qiImage == null){qiImage = GameUtil.loadImage("/ui/qi.gxz");}
	if (qiNumImage == null){qiNumImage = GameUtil.loadImage("/ui/qinum.gxz");}
	if (arrowImage == null){arrowImage = GameUtil.loadImage("/ui/jiantou.gxz");}
	if (iceImage == null){iceImage = GameUtil.loadImage("/ui/bing.gxz");}
	if (fireImage == null){fireImage = GameUtil.loadImage("/ui/huo.gxz");}
	if (thunderImage == null){thunderImage = GameUtil.loadImage("/ui/lei.gxz");}
	if (winImage == null){winImage = GameUtil.loadImage("/ui/win.gxz");}
	// When loadImage returns null for a path, that field stays null and the next call tries to
	// load it again.
	if (loseImage == null) {
		loseImage = GameUtil.loadImage("/ui/lose.gxz");
	}
	if (hpNum4Image == null){hpNum4Image = GameUtil.loadImage("/ui/hpnum4.gxz");}
	if (hpNum4BImage == null){hpNum4BImage = GameUtil.loadImage("/ui/hpnum4B.gxz");}
	if (hpNum1Image == null){hpNum1Image = GameUtil.loadImage("/ui/hpnum1.gxz");}
	if (hpNum1BImage == null){hpNum1BImage = GameUtil.loadImage("/ui/hpnum1B.gxz");}
	if (hpNum2Image == null){hpNum2Image = GameUtil.loadImage("/ui/hpnum2.gxz");}
	if (hpNum2BImage == null){hpNum2BImage = GameUtil.loadImage("/ui/hpnum2B.gxz");}
	if (meteorLeftImage == null){meteorLeftImage = GameUtil.loadImage("/ui/liuxing_Zuo.gxz");}
	if (mapArrowImage == null){mapArrowImage = GameUtil.loadImage("/ui/Map_JianTou.gxz");}
	if (mapRoleImage == null){mapRoleImage = GameUtil.loadImage("/ui/Map_Role.gxz");}
	if (mapNameImage == null){mapNameImage = GameUtil.loadImage("/ui/mapName.gxz");}
	if (mapPanelBImage == null){mapPanelBImage = GameUtil.loadImage("/ui/mapB.gxz");}
	if (mapPanelBImage == null){mapPanelBImage = GameUtil.loadImage("/ui/mapB.gxz");}
	if (hpNum3Image == null){hpNum3Image = GameUtil.loadImage("/ui/hpnum3.gxz");}
	if (hpNum3BImage == null){hpNum3BImage = GameUtil.loadImage("/ui/hpnum3B.gxz");}
	if (fireHeadFrameImage == null){fireHeadFrameImage = GameUtil.loadImage("/ui/fireheadkuang.gxz");}
	if (fireBarImage == null){fireBarImage = GameUtil.loadImage("/ui/firetiao.gxz");}
	if (fireLevelImage == null){fireLevelImage = GameUtil.loadImage("/ui/firelv.gxz");}
	if (fireMenuArrowImage == null){fireMenuArrowImage = GameUtil.loadImage("/ui/firemenujiantou.gxz");}
	if (ui001_8BImage == null){ui001_8BImage = GameUtil.loadImage("/ui/UI001_8B.gxz");}
	if (ui001_9Image == null){ui001_9Image = GameUtil.loadImage("/ui/UI001_9.gxz");}
	if (ui001_9BImage == null){ui001_9BImage = GameUtil.loadImage("/ui/UI001_9B.gxz");}
	if (ui001_3BImage == null){ui001_3BImage = GameUtil.loadImage("/ui/UI001_3B.gxz");}
	if (ui001_4BImage == null){ui001_4BImage = GameUtil.loadImage("/ui/UI001_4B.gxz");}
	if (killCImage == null){killCImage = GameUtil.loadImage("/ui/shac.gxz");}
	if (killDImage == null){killDImage = GameUtil.loadImage("/ui/shad.gxz");}
	if (killBImage == null){killBImage = GameUtil.loadImage("/ui/shab.gxz");}
	if (killAImage == null){killAImage = GameUtil.loadImage("/ui/shaa.gxz");}
	if (ui001_10Image == null){ui001_10Image = GameUtil.loadImage("/ui/UI001_10.gxz");}
	if (ui001_10BImage == null){ui001_10BImage = GameUtil.loadImage("/ui/UI001_10B.gxz");}
	if (fireCornerImage == null){fireCornerImage = GameUtil.loadImage("/ui/firejiao.gxz");}
	if (fireCorner1Image == null){fireCorner1Image = GameUtil.loadImage("/ui/firejiao1.gxz");}
	if (cloudImage == null){cloudImage = GameUtil.loadImage("/ui/uiyun.gxz");}
	if (menuImage == null){menuImage = GameUtil.loadImage("/ui/menu.gxz");}
	if (ui001_4Image == null){ui001_4Image = GameUtil.loadImage("/ui/UI001_4.gxz");}
	if (fajuImage == null){fajuImage = GameUtil.loadImage("/ui/UI-faju.gxz");}
	if (ui001_3Image == null){ui001_3Image = GameUtil.loadImage("/ui/UI001_3.gxz");}
	if (numberArrowImage == null){numberArrowImage = GameUtil.loadImage("/ui/numjiantou.gxz");}
	if (materialImage == null){materialImage = GameUtil.loadImage("/ui/ui-sucai.gxz");}
	if (fiveKeyImage == null){fiveKeyImage = GameUtil.loadImage("/ui/5key.gxz");}
	if (scrollDotImage == null){scrollDotImage = GameUtil.loadImage("/ui/gundongDIan.gxz");}
	if (scrollUpImage == null){scrollUpImage = GameUtil.loadImage("/ui/gundongShang.gxz");}
	if (scrollDownImage == null){scrollDownImage = GameUtil.loadImage("/ui/gundongXia.gxz");}
	if (equipFrameImage == null){equipFrameImage = GameUtil.loadImage("/ui/zhuangbeiKuang.gxz");}
	if (confirmButtonImage == null){confirmButtonImage = GameUtil.loadImage("/ui/queDing.gxz");}
	if (backButtonImage == null){backButtonImage = GameUtil.loadImage("/ui/fanHui.gxz");}
	if (nameShenImage == null){nameShenImage = GameUtil.loadImage("/ui/nameShen.gxz");}
	if (nameJingImage == null){nameJingImage = GameUtil.loadImage("/ui/nameJing.gxz");}
	if (nameChuImage == null){nameChuImage = GameUtil.loadImage("/ui/nameChu.gxz");}
	if (nameHaImage == null){nameHaImage = GameUtil.loadImage("/ui/nameHa.gxz");}
	if (nameYingImage == null){nameYingImage = GameUtil.loadImage("/ui/nameYing.gxz");}
	if (nameLongImage == null){nameLongImage = GameUtil.loadImage("/ui/nameLong.gxz");}
	if (shenBarImage == null){shenBarImage = GameUtil.loadImage("/ui/shenTiao.gxz");}
	if (jingBarImage == null){jingBarImage = GameUtil.loadImage("/ui/jingTiao.gxz");}
	if (roleShadowImage == null){roleShadowImage = GameUtil.loadImage("/ui/RoleYinYing.gxz");}
	if (nightImage == null){nightImage = GameUtil.loadImage("/ui/night.gxz");}
	if (backImage == null){backImage = GameUtil.loadImage("/ui/back.gxz");}
	if (corner1Image == null){corner1Image = GameUtil.loadImage("/ui/jiao1.gxz");}
	if (corner2Image == null){corner2Image = GameUtil.loadImage("/ui/jiao2.gxz");}
	if (corner3Image == null){corner3Image = GameUtil.loadImage("/ui/jiao3.gxz");}
	if (cornerImage == null){cornerImage = GameUtil.loadImage("/ui/jiao.gxz");}
	if (ui001_1Image == null){ui001_1Image = GameUtil.loadImage("/ui/UI001_1.gxz");}
	if (ui001_8Image == null){ui001_8Image = GameUtil.loadImage("/ui/UI001_8.gxz");}
	if (ui001_2Image == null){ui001_2Image = GameUtil.loadImage("/ui/UI001_2.gxz");}
	if (ui001HeImage == null){ui001HeImage = GameUtil.loadImage("/ui/UI001_he.gxz");}
	if (ui001_6Image == null){ui001_6Image = GameUtil.loadImage("/ui/UI001_6.gxz");}
	if (ui001_7Image == null){ui001_7Image = GameUtil.loadImage("/ui/UI001_7.gxz");}
	if (mainPanelImage == null){mainPanelImage = GameUtil.loadImage("/ui/UI001.gxz");}
	if (headerBarImage == null){headerBarImage = GameUtil.loadImage("/ui/bantou.gxz");}
	if (handImage == null){handImage = GameUtil.loadImage("/ui/hand.gxz");}
	if (uiNameImage == null){uiNameImage = GameUtil.loadImage("/ui/uiName.gxz");}
	if (digitImage == null){digitImage = GameUtil.loadImage("/ui/Digital.gxz");}

	// These checks repeat earlier ones. Because of the null guard they load nothing unless the
	// earlier attempt for that field left it null.
	if (meteorRightImage == null){meteorRightImage = GameUtil.loadImage("/ui/liuxing_You.gxz");}
	if (meteorLeftImage == null){meteorLeftImage = GameUtil.loadImage("/ui/liuxing_Zuo.gxz");}
	if (mapArrowImage == null){mapArrowImage = GameUtil.loadImage("/ui/Map_JianTou.gxz");}
	if (mapRoleImage == null){mapRoleImage = GameUtil.loadImage("/ui/Map_Role.gxz");}
	if (mapNameImage == null){mapNameImage = GameUtil.loadImage("/ui/mapName.gxz");}
	if (mapPanelBImage == null){mapPanelBImage = GameUtil.loadImage("/ui/mapB.gxz");}
	if (mapPanelBImage == null){mapPanelBImage = GameUtil.loadImage("/ui/mapB.gxz");}
	// This must stay the last statement. An early return placed above it would leave the reload
	// flag cleared for the caller.
	MainCanvas.needNpcReload = npcNeed;
}

/**
 * Tiles five copies of backImage side by side from x = 0, so the covered width is five times the
 * image width. With a 48-pixel image that fills exactly the 240-pixel screenWidth; a narrower
 * image leaves the right edge uncovered. backImage must already be loaded, or getWidth throws.
 */
private static void drawBackground(Graphics graphics) {
  for (int i = 0; i < 5; i++) {
    graphics.drawImage(backImage, i * backImage.getWidth(), 0, 0);
  }
}

// Draws the tab title strip, then a four-layer frame sized panelW x panelH from the origin.
public static void drawPanel(Graphics g, int px, int py, int panelW, int panelH) {
  // menuState indexes tabNames directly, so it must lie in 0..5. Any other value throws
  // ArrayIndexOutOfBoundsException before anything is drawn.
  String title = tabNames[menuState];
  short x = 0, y = 0;
  int panelH1 = panelH, panelW1 = panelW;

  // Draws mapNameImage with its leftmost 50 pixels cropped. The image must be wider than 50 pixels
  // for the region width to be positive.
  GameUtil.drawRegion(
      g,
      mapNameImage,
      50,
      0,
      mapNameImage.getWidth() - 50,
      mapNameImage.getHeight(),
      x + 0,
      y + 4,
      0);
  // The title is drawn before the clip below is set, so it is not limited to the panel rectangle.
  GameUtil.setDrawColor(0xffffff);
	GameUtil.drawText(g, title, x + 10, y + 9, 0);

  // The clip is left set when this method returns. Later drawing on the same Graphics stays
  // confined to the panelW x panelH rectangle at the origin until the caller resets it.
  g.setClip(0, 0, panelW1, panelH1);
  {
    // With gap at 0, every offset below is measured from the top-left corner of the clip.
    int gap = 0;
    // The frame is built from four nested one-pixel rings, each inset one pixel further than the
    // last: dark blue, light cyan, mid blue, then dark blue again.
    g.setColor(0x054C75);
    // The top edge ends at x + panelW1, one pixel past the clip. The clip hides that last pixel.
    g.drawLine(x + gap, y + gap, x + panelW1 + gap, y + gap);
    g.drawLine(
        x + gap, y + gap + panelH1 - 1, x + panelW1 + gap, y + gap + panelH1 - 1);
    g.drawLine(x + gap, y + gap, x + gap, y + gap + panelH1);
    g.drawLine(x + gap + panelW1 - 1, y + gap, x + gap + panelW1 - 1, y + gap + panelH1 - 1);

    g.setColor(0x15D8EA);
    // Each inner ring's right and bottom coordinates shrink by about two per step, so the rings
    // stay inside the outer one. For a 100 x 60 panel this ring spans x 1..98 and y 1..58.
    g.drawLine(x + gap + 1, y + gap + 1, x + gap + panelW1 - 2, y + gap + 1);
    g.drawLine(
        x + gap + 1, y + gap + panelH1 - 2, x + gap + panelW1 - 2, y + gap + panelH1 - 2);
    g.drawLine(x + gap + 1, y + gap + 1, x + gap + 1, y + gap + panelH1 - 2);
    g.drawLine(x + gap + panelW1 - 2, y + gap + 1, x + gap + panelW1 - 2, y + gap + panelH1 - 2);

    g.setColor(0x007AAF);
    // This ring's top edge stops at panelW1 - 4 while its right edge sits at panelW1 - 3. That
    // leaves a one-pixel step at the corner, which the corner image drawn afterwards covers.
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

    // The corners are drawn after the lines so they sit on top of the ring ends. The right corner
    // is the same image mirrored with FLIP_X, placed so its right edge meets the panel's right
    // edge.
    g.drawImage(corner1Image, 0 + gap, 0 + gap, 0);
    GameUtil.drawRegion(
        g,
        corner1Image,
        0,
        0,
        corner1Image.getWidth(),
        corner1Image.getHeight(),
        gap + panelW1 - corner1Image.getWidth(),
        gap,
        GameUtil.FLIP_X);
  }
}


/**
 * Draws a horizontal separator four rows tall, centred on row y: dark lines at y - 1 and y + 2,
 * with the two brighter lines between them. Its ends are inset 2 to 4 pixels from x and x + width.
 * A width below about 8 makes the dark lines run backwards.
 */
public static void drawDivider(Graphics g, int x, int y, int width) {
  g.setColor(0x054C75);
  // The outer dark lines are inset further, by 4 pixels, than the bright centre lines, which are
  // inset 2 and 3. This gives the divider tapered ends.
  g.drawLine(x + 4, y - 1, x + width - 4, y - 1);
  g.drawLine(x + 4, y + 2, x + width - 4, y + 2);
  g.setColor(0x15D8EA);
  g.drawLine(x + 2, y, x + width - 3, y);
  g.setColor(0x007AAF);
  g.drawLine(x + 3, y + 1, x + width - 3, y + 1);
}

// Draws a four-layer frame with a corner image in each corner, anchored at the origin.
public static void drawFrame2(Graphics g, int x1, int y1, int w1, int h1) {
  int width = w1;
  int height = h1;
  int paddingX = 0, paddingY = 0;
  g.setColor(0x054C75);
  // This uses the same four-ring layout and insets as drawPanel, so frames drawn by either method
  // match. It sets no clip, so the outer top and left edges extend one pixel beyond width and
  // height.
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

  // All four corners come from corner1Image, mirrored along X, Y or both, and each is aligned
  // flush with its own corner. The frame must be at least twice the image's width and height, or
  // the corner images overlap.
  g.drawImage(corner1Image, 0 + paddingX, 0 + paddingY, 0);
  GameUtil.drawRegion(
      g,
      corner1Image,
      0,
      0,
      corner1Image.getWidth(),
      corner1Image.getHeight(),
      paddingX + width - corner1Image.getWidth(),
      paddingY,
      GameUtil.FLIP_X);
  GameUtil.drawRegion(
      g,
      corner1Image,
      0,
      0,
      corner1Image.getWidth(),
      corner1Image.getHeight(),
      paddingX,
      paddingY + height - corner1Image.getHeight(),
      GameUtil.FLIP_Y);
  GameUtil.drawRegion(
      g,
      corner1Image,
      0,
      0,
      corner1Image.getWidth(),
      corner1Image.getHeight(),
      paddingX + width - corner1Image.getWidth(),
      paddingY + height - corner1Image.getHeight(),
      GameUtil.FLIP_XY);
}}
