import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {
  private static int screenWidth = 240;
  public static Image background = null;
  public static Image corner1Image = null;
  private static Image corner2Image = null;
  private static Image cornerImage3 = null;
  public static Image cursorImage2 = null;
  public static Image bottomBar = null;
  public static Image dialogIcon = null;
  public static Image backgroundImage2 = null;
  public static Image backgroundImage = null;
  public static Image leftIcon = null;
  public static Image fireImage = null;
  public static Image cornerImage = null;
  private static Image arrowImage = null;
  private static Image jiatou2Image = null;
  private static Image jiatou3Image = null;
  /**
   * dialogState starts at -1.
   */
  private static int dialogState = -1;
  public static int selectedIndex2 = 0;
  private static String[] failureMessages = {"\u80fd\u529b\u4e0d\u8db3\uff0c\u6682\u65e0\u6cd5\u6311\u6218",
      "\u5c1a\u672a\u5f00\u653e", "\u662f\u5426\u6311\u6218\u4fa0\u4e49\u699c"};
  /**
   * Each row describes one destination. Only element 0 of each row is read in this file, as the
   * map id.
   */
  private static short[][] challengeTable = {{2, 32, 5, 0}, {6, 1, 5, 2}, {36, 2, 11, 2}, {11, 15, 27, 3}};
  private static byte confirmChoice = 1;

  /**
   * Draws a filled panel with a four-line bevelled border. The straight edges stop 7 pixels short
   * of each corner, leaving room for the corner image. It is drawn once unchanged and three times
   * through DrawUtil transforms, so one image serves all four corners.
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
    DrawUtil.drawRegion(graphics, corner2Image, 0, 0, corner2Image.getWidth(), corner2Image.getHeight(), x + w - corner2Image.getWidth(), y, DrawUtil.TOP_RIGHT);
    // The +1 on the bottom corners here, and the -1 on the right, line the transformed image up
    // with the outermost border line.
    DrawUtil.drawRegion(graphics, corner2Image, 0, 0, corner2Image.getWidth(), corner2Image.getHeight(), x, y + h - corner2Image.getHeight() + 1, DrawUtil.BOTTOM_LEFT);
    DrawUtil.drawRegion(graphics, corner2Image, 0, 0, corner2Image.getWidth(), corner2Image.getHeight(), x + w - corner2Image.getWidth() - 1, y + h - corner2Image.getHeight() + 1, DrawUtil.BOTTOM_RIGHT);
  }

 
  /**
   * Same layout as drawFrame, but the edges stop 11 pixels from each corner so the larger corner
   * image fits. Unlike drawFrame, the inner two border rings are also inset by 11.
   */
  public static void drawFrameLarge(Graphics graphics, int x, int y, int w, int h) {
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
    DrawUtil.drawRegion(graphics, cornerImage3, 0, 0, cornerImage3.getWidth(), cornerImage3.getHeight(), x + w - cornerImage3.getWidth(), y, DrawUtil.TOP_RIGHT);
    DrawUtil.drawRegion(graphics, cornerImage3, 0, 0, cornerImage3.getWidth(), cornerImage3.getHeight(), x, y + h - cornerImage3.getHeight(), DrawUtil.BOTTOM_LEFT);
    DrawUtil.drawRegion(graphics, cornerImage3, 0, 0, cornerImage3.getWidth(), cornerImage3.getHeight(), x + w - cornerImage3.getWidth(), y + h - cornerImage3.getHeight(), DrawUtil.BOTTOM_RIGHT);
  }

  public static void drawFrameWithBackground(Graphics graphics, int x, int y, int w, int h) {
    Graphics g = graphics;
    // The bottom 20 pixels are clipped off only while neither flag is set. The clip is not
    // restored here, so it also limits whatever the caller draws afterwards.
    if (!MainCanvas.menuOpen && !MainCanvas.instance.introEndFlag) {
      g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight - 20);
    }

    // The background is tiled 8 times down from y 0. The screen is covered only if 8 tile heights
    // reach the screen height.
    for(short s = 0; s < 8; ++s) {
      g.drawImage(background, 0, s * background.getHeight(), 0);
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
    DrawUtil.drawRegion(graphics, cornerImage3, 0, 0, cornerImage3.getWidth(), cornerImage3.getHeight(), x + w - cornerImage3.getWidth(), y, DrawUtil.TOP_RIGHT);
    DrawUtil.drawRegion(graphics, cornerImage3, 0, 0, cornerImage3.getWidth(), cornerImage3.getHeight(), x, y + h - cornerImage3.getHeight(), DrawUtil.BOTTOM_LEFT);
    DrawUtil.drawRegion(graphics, cornerImage3, 0, 0, cornerImage3.getWidth(), cornerImage3.getHeight(), x + w - cornerImage3.getWidth(), y + h - cornerImage3.getHeight(), DrawUtil.BOTTOM_RIGHT);
  }

  public static void drawFrameClipped(Graphics graphics, int x, int y, int w, int h) {
    // This resets the clip to the full screen, undoing any earlier restriction. This variant draws
    // only the border and no fill, so the content underneath stays visible.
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
    DrawUtil.drawRegion(graphics, cornerImage3, 0, 0, cornerImage3.getWidth(), cornerImage3.getHeight(), x + w - cornerImage3.getWidth(), y, DrawUtil.TOP_RIGHT);
    DrawUtil.drawRegion(graphics, cornerImage3, 0, 0, cornerImage3.getWidth(), cornerImage3.getHeight(), x, y + h - cornerImage3.getHeight(), DrawUtil.BOTTOM_LEFT);
    DrawUtil.drawRegion(graphics, cornerImage3, 0, 0, cornerImage3.getWidth(), cornerImage3.getHeight(), x + w - cornerImage3.getWidth(), y + h - cornerImage3.getHeight(), DrawUtil.BOTTOM_RIGHT);
  }

  /**
   * Lays out the icons inside a box about 65 wide and 50 high. The two arrow images are placed
   * relative to fireImage's width and height, so they depend on that image being loaded first.
   */
  private static void drawIconCluster(Graphics graphics, int x, int y, int w, int h) {
    graphics.drawImage(fireImage, x + 32, y, Graphics.HCENTER | Graphics.TOP);
    graphics.drawImage(leftIcon, x, y + 50 - leftIcon.getHeight(), 0);
    // The y offset uses cornerImage's width, not its height, so it lines up only while the image
    // is square.
    graphics.drawImage(cornerImage, x + 65 - cornerImage.getWidth(), y + 50 - cornerImage.getWidth(), 0);
    graphics.drawImage(arrowImage, x + 32 -  fireImage.getWidth() / 2 -  3, y + fireImage.getHeight(), 0);
    graphics.drawImage(jiatou3Image, x + 32 +  fireImage.getWidth() / 2, y + fireImage.getHeight(), 0);
    // Anchor 3 is HCENTER | VCENTER, which centres this arrow on the point.
    graphics.drawImage(jiatou2Image, x + 32, y + 50 - leftIcon.getHeight() / 2, 3);
  }

  /**
   * Draws a fixed 160x80 frame whose top is y - 40, so the frame is vertically centred on y. The
   * w, h and style parameters are ignored, and the prompt always comes from failureMessages[2].
   */
  public static void drawConfirmDialog(Graphics graphics, int x, int y, int w, int h, byte style) {
    int top = y - 40;
    drawFrameLarge(graphics, x, top, 160, 80);
    DrawUtil.setTextColor(16767884);
    DrawUtil.drawText(graphics, failureMessages[2], MainCanvas.screenWidth >> 1, top + 20, Graphics.HCENTER | Graphics.TOP);
    DrawUtil.drawText(graphics, "\u662f     \u5426", MainCanvas.screenWidth >> 1, top + 45, Graphics.HCENTER | Graphics.TOP);
    // The cursor x is 90 + 43 * confirmChoice minus the cursor width, so choice 0 sits left of x
    // 90 and choice 1 left of x 133, beside the two words of the option line. Any other
    // confirmChoice value moves the cursor off both options.
    DrawUtil.drawRegion(graphics, cursorImage2, 0, 0, cursorImage2.getWidth(), cursorImage2.getHeight(), 90 + 43 * confirmChoice - cursorImage2.getWidth(), top + 48, DrawUtil.BOTTOM_LEFT);
  }

  /**
   * The style value indexes failureMessages directly, so it must be 0, 1 or 2. Any other value
   * throws ArrayIndexOutOfBoundsException. The frame is a fixed 160x60 with its top at y - 30,
   * centred on y.
   */
  public static void drawMessageDialog(Graphics graphics, int x, int y, int w, int h, byte style) {
    int top = y - 30;
    drawFrameLarge(graphics, x, top, 160, 60);
    DrawUtil.setTextColor(16767884);
    DrawUtil.drawText(graphics, failureMessages[style], MainCanvas.screenWidth >> 1, top + 20, Graphics.HCENTER | Graphics.TOP);
    // Subtracting animFrame % 2 makes the icon bob by one pixel on alternate frames.
    graphics.drawImage(dialogIcon, MainCanvas.screenWidth >> 1, top + 60 - MainCanvas.animFrame % 2 - 20, Graphics.HCENTER | Graphics.TOP);
  }

  public static void drawDestinationMenu(Graphics graphics, int x, int y, int w, int h) {
    drawBackground(graphics);
    // The clip is limited to w by h, so the border lines below are drawn relative to the origin
    // rather than to x and y.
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
    DrawUtil.drawRegion(graphics, corner1Image, 0, 0, corner1Image.getWidth(), corner1Image.getHeight(), w + 0 - corner1Image.getWidth(), 0, DrawUtil.TOP_RIGHT);
    DrawUtil.setTextColor(6871513);
    // The title is centred on this class's own screenWidth of 240, not on MainCanvas.screenWidth
    // like the other text.
    DrawUtil.drawText(graphics, "\u5f02\u754c\u632a\u79fb", screenWidth >> 1, 10, Graphics.HCENTER | Graphics.TOP);
    drawDivider(graphics, 0, 30, MainCanvas.screenWidth);
    drawDivider(graphics, 0, MainCanvas.screenHeight - 20, MainCanvas.screenWidth);
    graphics.setColor(8833457);
    graphics.fillRect(5, MainCanvas.screenHeight - 17, 230, 13);
    DrawUtil.setTextColor(1521225);
    DrawUtil.drawText(graphics, "\u8bf7\u9009\u62e9\u8981\u53bb\u7684\u5730\u70b9", MainCanvas.screenWidth >> 1, MainCanvas.screenHeight - 18, Graphics.HCENTER | Graphics.TOP);
    graphics.drawImage(bottomBar, 0, MainCanvas.screenHeight - 19, 0);
    // Centres the fixed 145-pixel button width: (240 - 145) / 2 = 47 on a 240-pixel screen.
    int buttonX = (MainCanvas.screenWidth - 145) / 2;

    // Buttons are spaced 55 pixels apart from y 50. With the four challengeTable rows the last
    // button spans y 215 to 250, so the screen must be at least that tall above the bottom bar.
    for(int i = 0; i < challengeTable.length; ++i) {
      // selectedIndex2 must stay within 0 to challengeTable.length - 1. Outside that range no
      // button is highlighted.
      if (selectedIndex2 == i) {
        // Only column 0 of each challengeTable row is used here, as the map id passed to
        // getMapName.
        drawMenuButton(graphics, buttonX, 50 + i * 55, 145, 35, MainCanvas.getMapName(challengeTable[i][0]), true);
      } else {
        drawMenuButton(graphics, buttonX, 50 + i * 55, 145, 35, MainCanvas.getMapName(challengeTable[i][0]), false);
      }
    }

  }

  /**
   * Draws a fixed 145x35 button. The x and y parameters are used, but w and h are ignored.
   */
  private static void drawMenuButton(Graphics graphics, int x, int y, int w, int h, String text, boolean selected) {
    int buttonHeight = 35;
    int buttonWidth = 145;
    int color = 1201750;
    if (selected) {
      // When selected, the fill colour runs through a 12-frame cycle. Each shade is held for two
      // frames, ramping up to the brightest at frames 6 and 7 and back down, which gives a pulsing
      // highlight.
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
    DrawUtil.drawRegion(graphics, corner2Image, 0, 0, corner2Image.getWidth(), corner2Image.getHeight(), x + buttonWidth - corner2Image.getWidth(), y, DrawUtil.TOP_RIGHT);
    DrawUtil.drawRegion(graphics, corner2Image, 0, 0, corner2Image.getWidth(), corner2Image.getHeight(), x, y + buttonHeight - corner2Image.getHeight() + 1, DrawUtil.BOTTOM_LEFT);
    DrawUtil.drawRegion(graphics, corner2Image, 0, 0, corner2Image.getWidth(), corner2Image.getHeight(), x + buttonWidth - corner2Image.getWidth() - 1, y + buttonHeight - corner2Image.getHeight() + 1, DrawUtil.BOTTOM_RIGHT);
    DrawUtil.setTextColor(16777215);
    // x + 72 is about half of the 145-pixel width. The text is vertically centred by splitting the
    // leftover (35 - lineHeight) evenly above and below.
    DrawUtil.drawText(graphics, text, x + 72, y + (35 - MainCanvas.lineHeight) / 2, Graphics.HCENTER | Graphics.TOP);
  }
}
