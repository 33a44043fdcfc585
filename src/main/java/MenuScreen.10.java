import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {
    public static Image panelImage = null;
    public static Image dialogIcon = null;
    public static Image backgroundImage = null;
    public static Image emptyImage = null;
    private static Image arrowImage = null;
    public static Image bannerImage = null;
    private static Image backButton = null;
    private static Image circleIcon = null;
    private static Image borderImage = null;
    // current help page index
    public static int selectedIndex2 = 0;
    /**
     * Current page within a multi-page help screen. Only updateCycle changes it, and it wraps
     * according to script.data[2].
     */
    private static int cycleStep = 0;

    private static void drawAttributeHelp(Graphics g, int x, int y) {
        String s = "\u4e16\u4e0a\u5b58\u5728<\u706b>\u3001<\u51b0>\u3001<\u96f7>\u4e09\u79cd\u5c5e\u6027\uff0c\u8fd9\u4e09\u79cd\u5c5e\u6027\u76f8\u4e92\u514b\u5236\u3002\n\u76f8\u514b\u65f6\u6548\u679c\u63d0\u5347\uff0c\n\u88ab\u514b\u65f6\u6548\u679c\u524a\u5f31\u3002\n\u65e0\u5c5e\u6027\u5219\u4e0d\u53d7\u5c5e\u6027\u5f71\u54cd\u3002";
        // The two trailing arguments are passed straight to drawIconCluster; they are not derived
        // from x or y.
        drawIconCluster(g, 50, 100, 65, 50);
        // drawImage(Image, x, y, anchor); anchor 0 = TOP|LEFT
        g.drawImage(emptyImage, 150, 120, 0);
        // DrawUtil.setTextColor(int rgb)
        DrawUtil.setTextColor(0xC0C0C0);
        // DrawUtil.wrapText(String, int wrapWidth, int lineWidth) -> String[]
        String[] lines = DrawUtil.wrapText(s, 216, 0);
        for (int i = 0; i < lines.length; i++) {
            // The added 50 starts the text at y 160, below the images drawn at y 120; e.g. line 2
            // lands at 110 + 28 + 50 = 188.
            DrawUtil.drawString(g, lines[i], 30, 110 + i * 14 + 50, 0);
        }
        DrawUtil.setTextColor(0xC0C0C0);
        // DrawUtil.drawString(Graphics, String, x, y, anchor); constant 17 = HCENTER | TOP
        DrawUtil.drawString(g, "" + (selectedIndex2 + 1) + "/" + 1, MainCanvas.screenWidth >> 1, 240, 17);
    }

    private static void drawCombatHelp(Graphics g, int x, int y) {
        String s = "\u5f53\u5c4f\u5e55\u4e2d\u51fa\u73b0\u6309\u952e\u7684\u63d0\u793a\u65f6\uff0c\u53ca\u65f6\u6309\u4e0b\u6309\u952e\uff0c\u5c06\u4f1a\u53d1\u52a8\u4e8c\u6b21\u653b\u51fb\u3001\u53cd\u51fb\u548c\u4e00\u5b9a\u7684\u51e0\u7387\u51fa\u73b0\u5fc5\u6740\u3002";
        // The colour set here is only used by the drawArc calls; drawImage ignores the current
        // colour.
        g.setColor(0xFF00);
        g.drawImage(circleIcon, 50, 120, 0);
        // drawArc(x, y, w, h, start, arc): rings around the icons
        g.drawArc(42, 112, 30, 30, 0, 360);
        g.drawImage(circleIcon, 110, 120, 0);
        g.drawArc(105, 115, 24, 24, 0, 360);
        g.drawImage(borderImage, 170, 110, 0);
        DrawUtil.setTextColor(0xC0C0C0);
        String[] lines = DrawUtil.wrapText(s, 216, 0);
        for (int i = 0; i < lines.length; i++) {
            DrawUtil.drawString(g, lines[i], 30, 110 + i * 14 + 50, 0);
        }
        DrawUtil.setTextColor(0xC0C0C0);
        DrawUtil.drawString(g, "" + (selectedIndex2 + 1) + "/" + 1, MainCanvas.screenWidth >> 1, 240, 17);
    }

    private static void drawRestoreHelp(Graphics g, int x, int y) {
        String s = "$\u6062\u590d\u5149\u9635\uff1a\u7531\u5927\u91cf\u7684\u7075\u6c14\u6784\u6210\uff0c\u63a5\u89e6\u540e\u80fd\u56de\u590d\u5168\u5458\u7cbe\u548c\u4fdd\u5b58\u8bb0\u5f55\u3002$\n\u9760\u8fd1\u63095\u952e\u5c31\u80fd\u6062\u590d\u5168\u4f53\u7684\u7cbe\u5e76\u8fdb\u5165\u4fdd\u5b58\u754c\u9762\uff0c\u5728\u770b\u5230\u5149\u9635\u7684\u65f6\u5019\uff0c\u5f80\u5f80\u4e4b\u540e\u5c31\u662f\u4e00\u573a\u6076\u6218\uff0c\u6240\u4ee5\u6700\u597d\u90fd\u56de\u590d\u5e76\u4fdd\u5b58\u4e00\u4e0b\u3002";
        DrawUtil.setTextColor(0xC0C0C0);
        String[] lines = DrawUtil.wrapText(s, 216, 0);
        for (int i = 0; i < lines.length; i++) {
            // Without the extra 50 used on the image pages, this text starts at y 110; the back
            // button at y 190 may overlap long text.
            DrawUtil.drawString(g, lines[i], 30, 110 + i * 14, 0);
        }
        g.drawImage(backButton, MainCanvas.screenWidth - 70, 190, 0);
        DrawUtil.setTextColor(0xC0C0C0);
        DrawUtil.drawString(g, "" + (selectedIndex2 + 1) + "/" + 1, MainCanvas.screenWidth >> 1, 240, 17);
    }

    private static void drawSoulHelp(Graphics g, int x, int y) {
        String s = "$\u6cd5\u9b42\uff1a\u6784\u6210\u4e00\u5207\u6cd5\u529b\u7684\u6839\u6e90\u3002$\n \n\u4f7f\u7528\u6cd5\u5668\u3001\u56de\u590d\u7cbe\u9700\u8981\u6d88\u8017\u6cd5\u9b42\u3002\n \n\u6cd5\u9b42\u80fd\u901a\u8fc7\u6253\u5230\u654c\u4eba\u83b7\u5f97\uff0c\u4e5f\u80fd\u4ece\u6cd5\u5668\u3001\u7d20\u6750\u4e2d\u62bd\u51fa\u3002";
        DrawUtil.setTextColor(0xC0C0C0);
        String[] lines = DrawUtil.wrapText(s, 216, 0);
        for (int i = 0; i < lines.length; i++) {
            DrawUtil.drawString(g, lines[i], 30, 110 + i * 14, 0);
        }
        DrawUtil.setTextColor(0xC0C0C0);
        DrawUtil.drawString(g, "" + (selectedIndex2 + 1) + "/" + 1, MainCanvas.screenWidth >> 1, 240, 17);
    }

    private static void drawRageHelp(Graphics g, int x, int y) {
        String s = "$\u6c14\u69fd\uff1a\u653b\u51fb\u654c\u4eba\u6216\u8005\u53d7\u5230\u654c\u4eba\u653b\u51fb\uff0c\u72b6\u6001\u680f\u4e0a\u65b9\u7684\u69fd\u5c31\u4f1a\u79ef\u84c4\u653b\u51fb\u80fd\u91cf\uff0c\u8fd9\u4e2a\u69fd\u53eb\u505a\u6c14\u69fd\u3002$\n \n\u79ef\u84c4\u6ee1\u6c14\u69fd\u540e\uff0c\u4fbf\u53ef\u53d1\u52a8\u5f3a\u529b\u7684\u5fc5\u6740\u6280\u3002\u53d1\u52a8\u5fc5\u6740\u6280\u540e\u4f1a\u51fa\u73b0\u63d0\u793a\u6309\u952e\uff0c\u6309\u4e2d\u6309\u952e\u4f1a\u53d1\u52a8\u5fc5\u6740\u7684\u540e\u7eed\u6280\u80fd\u3002";
        DrawUtil.setTextColor(0xC0C0C0);
        String[] lines = DrawUtil.wrapText(s, 216, 0);
        for (int i = 0; i < lines.length; i++) {
            DrawUtil.drawString(g, lines[i], 30, 110 + i * 14, 0);
        }
        DrawUtil.setTextColor(0xC0C0C0);
        DrawUtil.drawString(g, "" + (selectedIndex2 + 1) + "/" + 1, MainCanvas.screenWidth >> 1, 240, 17);
    }

    private static void drawCraftHelp(Graphics g, int x, int y) {
        String s = "$\u5408\u6210\uff1a\u5404\u79cd\u7d20\u6750\u548c\u6cd5\u5668\u4ee5\u6cd5\u9b42\u505a\u4e3a\u5a92\u4ecb\uff0c\u53ef\u4ee5\u5408\u6210\u65b0\u7684\u7d20\u6750\u3002$\n \n\u6309\u53f3\u8f6f\u952e\u6253\u5f00\u83dc\u5355\uff0c\u9009\u62e9\u201c\u5408\u6210\u201d\uff0c\u4fbf\u53ef\u5728\u8be5\u83dc\u5355\u4e2d\u9009\u62e9\u53ef\u4ee5\u5408\u6210\u7684\u7d20\u6750\u6216\u6cd5\u5668\u4e86\u3002";
        DrawUtil.setTextColor(0xC0C0C0);
        String[] lines = DrawUtil.wrapText(s, 216, 0);
        for (int i = 0; i < lines.length; i++) {
            DrawUtil.drawString(g, lines[i], 30, 110 + i * 14, 0);
        }
        DrawUtil.setTextColor(0xC0C0C0);
        DrawUtil.drawString(g, "" + (selectedIndex2 + 1) + "/" + 1, MainCanvas.screenWidth >> 1, 240, 17);
    }

    private static void drawTreasureHelp(Graphics g, int x, int y) {
        // This page's text colour is 0xECC449 instead of the 0xC0C0C0 used on the other single
        // pages, and its rows start 10 pixels higher.
        String s = "\u6cd5\u5b9d\uff1a\u88c5\u5907\u680f\u4e2d\u7b2c\u4e00\u9879\uff0c\u5929\u751f\u81ea\u5e26\u4e00\u4e2a\u6280\u80fd\uff0c\u901a\u8fc7\u6d88\u8017\u6cd5\u9b42\uff0c\u53ef\u5347\u7ea7\u3002\u5347\u7ea7\u540e\u53ef\u83b7\u5f97\u66f4\u591a\u6280\u80fd\uff0c\u4e43\u662f\u7ed1\u5b9a\u73a9\u5bb6\u9b42\u9b44\u4e4b\u795e\u5668\u3002\n \n\u6cd5\u5668\uff1a\u88c5\u5907\u680f\u4e2d\u4e8c\u81f3\u516d\u9879\uff0c\u53ef\u540c\u65f6\u88c5\u5907\u4e94\u79cd\u3002\u88c5\u5907\u540e\u53ef\u83b7\u5f97\u4ed9\u672f\uff0c\u4f7f\u7528\u4ed9\u672f\u9700\u8981\u6d88\u8017\u8010\u4e45\u3002\u6cd5\u5668\u53ef\u901a\u8fc7\u7d20\u6750\u5408\u6210\uff0c\u6cd5\u5668\u4e3a\u672c\u6e38\u620f\u6838\u5fc3\u73a9\u6cd5\uff0c\u73a9\u5bb6\u5c45\u5bb6\u65c5\u884c\u5fc5\u5907\u4e4b\u7269\u3002";
        DrawUtil.setTextColor(0xECC449);
        String[] lines = DrawUtil.wrapText(s, 216, 0);
        for (int i = 0; i < lines.length; i++) {
            // rows start at y=100 with 14px spacing
            DrawUtil.drawString(g, lines[i], 30, 100 + i * 14, 0);
        }
        // The colour is reset before the counter, because the text above left it at 0xECC449.
        DrawUtil.setTextColor(0xC0C0C0);
        DrawUtil.drawString(g, "" + (selectedIndex2 + 1) + "/" + 1, MainCanvas.screenWidth >> 1, 240, 17);
    }

    // status help pages; bannerImage holds 13 status icons side by side
    private static void drawStatusHelp(Graphics g, int page, int x, int y) {
        // Integer division drops any remainder, so if the strip width is not a multiple of 13 the
        // last few pixels are never drawn; e.g. width 260 gives 20-pixel cells with cell k
        // starting at x = 20 * k.
        int cellWidth = bannerImage.getWidth() / 13;
        int height = bannerImage.getHeight();
        // A page outside 0-3 draws no body, but the counter and icon below are still drawn.
        switch (page) {
            case 0:
                String s = "\u6cd5\u5668\u3001\u6cd5\u5177\u53ca\u654c\u4eba\u7684\u653b\u51fb\u80fd\u591f\u9020\u6210\u5404\u79cd\u7684\u72b6\u6001\u6539\u53d8\u3002\u5f97\u5230\u5f3a\u5316\u7684\u72b6\u6001\u53eb$\u3010\u589e\u76ca\u72b6\u6001\u3011$\uff0c\u524a\u5f31\u7684\u72b6\u6001\u53eb$\u3010\u51cf\u76ca\u72b6\u6001\u3011$\uff0c\u89d2\u8272\u72b6\u6001\u7684\u5176\u5b83\u53d1\u751f\u53eb$\u3010\u72b6\u6001\u5f02\u5e38\u3011$\u3002\u72b6\u6001\u53d8\u5316\u540e\uff0c\u5728\u89d2\u8272\u7684\u5934\u4e0a\u5c31\u4f1a\u51fa\u73b0\u6700\u591a$3\u4e2a$\u7684$\u72b6\u6001\u53d8\u5316\u56fe\u6807$\u3002";
                DrawUtil.setTextColor(0xC0C0C0);
                String[] lines0 = DrawUtil.wrapText(s, 216, 0);
                for (int i2 = 0; i2 < lines0.length; i2++) {
                    DrawUtil.drawString(g, lines0[i2], 30, 110 + i2 * 14, 0);
                }
                break;
            case 1:
                // DrawUtil.drawClip(Graphics, Image, srcX, srcY, srcW, srcH, dstX, dstY, anchor)
                DrawUtil.drawClip(g, bannerImage, cellWidth << 3, 0, cellWidth, height, 20, 130, 0);
                DrawUtil.drawClip(g, bannerImage, cellWidth * 9, 0, cellWidth, height, 20, 150, 0);
                DrawUtil.drawClip(g, bannerImage, cellWidth * 10, 0, cellWidth, height, 20, 170, 0);
                DrawUtil.drawClip(g, bannerImage, cellWidth * 11, 0, cellWidth, height, 20, 190, 0);
                DrawUtil.drawClip(g, bannerImage, cellWidth * 12, 0, cellWidth, height, 20, 210, 0);
                DrawUtil.setTextColor(0xC0C0C0);
                DrawUtil.drawString(g, "\u72b6\u6001\u5f02\u5e38\u6709\u4ee5\u4e0b\u51e0\u79cd", 20, 110, 0);
                DrawUtil.setTextColor(0xECC449);
                DrawUtil.drawString(g, "\u6bd2\uff1a\u6bcf\u56de\u5408\u51cf\u4e00\u5b9a\u8840\u91cf\u3002", 40, 130, 0);
                DrawUtil.drawString(g, "\u5c01\uff1a\u4e09\u56de\u5408\u4e0d\u80fd\u4f7f\u7528\u6280\u80fd\u4e0e\u4ed9\u672f\u3002", 40, 150, 0);
                DrawUtil.drawString(g, "\u5b9a\uff1a\u4e09\u56de\u5408\u4e0d\u80fd\u4f7f\u7528\u653b\u51fb\u4e0e\u5fc5\u6740\u3002", 40, 170, 0);
                DrawUtil.drawString(g, "\u7720\uff1a\u4e09\u56de\u5408\u4e0d\u80fd\u884c\u52a8\uff0c\u53d7\u653b\u51fb\u89e3\u9664\u3002", 40, 190, 0);
                DrawUtil.drawString(g, "\u6655\uff1a\u4e0d\u80fd\u884c\u52a8\uff0c\u65e0\u6cd5\u53bb\u9664\u548c\u514d\u75ab\u3002", 40, 210, 0);
                break;
            case 2:
                // Page 2 shows cells 4 to 7; cellWidth << 2 equals cellWidth * 4.
                DrawUtil.drawClip(g, bannerImage, cellWidth << 2, 0, cellWidth, height, 20, 140, 0);
                DrawUtil.drawClip(g, bannerImage, cellWidth * 5, 0, cellWidth, height, 20, 160, 0);
                DrawUtil.drawClip(g, bannerImage, cellWidth * 6, 0, cellWidth, height, 20, 180, 0);
                DrawUtil.drawClip(g, bannerImage, cellWidth * 7, 0, cellWidth, height, 20, 200, 0);
                DrawUtil.setTextColor(0xC0C0C0);
                DrawUtil.drawString(g, "\u6709\u76ca\u72b6\u6001\u6709\u4ee5\u4e0b\u51e0\u79cd", 20, 110, 0);
                DrawUtil.setTextColor(0xECC449);
                DrawUtil.drawString(g, "\u6b66\u589e\uff1a\u4e94\u56de\u5408\u5185\uff0c\u589e\u52a0\u6b66\u529b\u6570\u503c\u3002", 40, 140, 0);
                DrawUtil.drawString(g, "\u9632\u589e\uff1a\u4e94\u56de\u5408\u5185\uff0c\u589e\u52a0\u9632\u5fa1\u6570\u503c\u3002", 40, 160, 0);
                DrawUtil.drawString(g, "\u901f\u589e\uff1a\u4e94\u56de\u5408\u5185\uff0c\u589e\u52a0\u901f\u5ea6\u6570\u503c\u3002", 40, 180, 0);
                DrawUtil.drawString(g, "\u8fd0\u589e\uff1a\u4e94\u56de\u5408\u5185\uff0c\u589e\u52a0\u8fd0\u6c14\u6570\u503c\u3002", 40, 200, 0);
                break;
            case 3:
                // Page 3 shows cells 0 to 3; cellWidth << 1 equals cellWidth * 2.
                DrawUtil.drawClip(g, bannerImage, 0, 0, cellWidth, height, 20, 140, 0);
                DrawUtil.drawClip(g, bannerImage, cellWidth, 0, cellWidth, height, 20, 160, 0);
                DrawUtil.drawClip(g, bannerImage, cellWidth << 1, 0, cellWidth, height, 20, 180, 0);
                DrawUtil.drawClip(g, bannerImage, cellWidth * 3, 0, cellWidth, height, 20, 200, 0);
                DrawUtil.setTextColor(0xC0C0C0);
                DrawUtil.drawString(g, "\u51cf\u76ca\u72b6\u6001\u6709\u4ee5\u4e0b\u51e0\u79cd", 20, 110, 0);
                DrawUtil.setTextColor(0xECC449);
                DrawUtil.drawString(g, "\u6b66\u51cf\uff1a\u4e94\u56de\u5408\u5185\uff0c\u964d\u4f4e\u6b66\u529b\u6570\u503c\u3002", 40, 140, 0);
                DrawUtil.drawString(g, "\u9632\u51cf\uff1a\u4e94\u56de\u5408\u5185\uff0c\u964d\u4f4e\u9632\u5fa1\u6570\u503c\u3002", 40, 160, 0);
                DrawUtil.drawString(g, "\u901f\u51cf\uff1a\u4e94\u56de\u5408\u5185\uff0c\u964d\u4f4e\u901f\u5ea6\u6570\u503c\u3002", 40, 180, 0);
                DrawUtil.drawString(g, "\u8fd0\u51cf\uff1a\u4e94\u56de\u5408\u5185\uff0c\u964d\u4f4e\u8fd0\u6c14\u6570\u503c\u3002", 40, 200, 0);
                break;
        }
        DrawUtil.setTextColor(0xC0C0C0);
        // page counter at the bottom; page indices 0-3 -> "1/4".."4/4"
        DrawUtil.drawString(g, "" + (page + 1) + "/" + 4, MainCanvas.screenWidth >> 1, 240, 17);
        // Subtracting animFrame % 2 moves the icon up one pixel on odd frames, making it bob
        // between two positions. Its top sits dialogIcon.getHeight() below y 240, just under the
        // page counter.
        g.drawImage(dialogIcon, MainCanvas.screenWidth >> 1, 240 + dialogIcon.getHeight() - (MainCanvas.animFrame % 2), 17);
    }

    /**
     * Advances the help page when key 14 or 5 is consumed and closes it on key 18; does nothing
     * while MainCanvas.menuOpen is set. Both page keys are tested with || so key 5 is only
     * consumed when key 14 was not.
     */
    public static void updateCycle(EventScript script) {
        if (MainCanvas.menuOpen) {
            return;
        }
        // MainCanvas.consumeKey(int kind) -> boolean
        if (MainCanvas.consumeKey(14) || MainCanvas.consumeKey(5)) {
            // script.data[2] decides how many steps the cycle has
            switch (script.data[2]) {
                case 0:
                    // Page count for data[2] == 0 is two: cycleStep goes 0, 1, then wraps back to
                    // 0 on the next press.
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
                    // Single-page entries keep cycleStep at 0, so a press never moves past the
                    // first page. Values of data[2] not listed here leave cycleStep unchanged.
                    cycleStep = 0;
                    break;
                case 3:
                    // Four pages for data[2] == 3, matching the 0-3 range drawStatusHelp switches
                    // on: cycleStep goes 0, 1, 2, 3, 0.
                    if (++cycleStep > 3) {
                        cycleStep = 0;
                    }
                    break;
            }
        }
        // Closing resets cycleStep before marking the script finished, so the next help screen
        // opened starts on its first page. This check runs even when a page key was consumed in
        // the same call.
        if (MainCanvas.consumeKey(18)) {
            cycleStep = 0;
            script.finished = true;
        }
    }

    /**
     * x and y are the dialog centre; left and top are derived from it. E.g. centre (120, 160) with
     * a 200x80 box gives a frame at (20, 120).
     */
    public static void drawSaveDialog(Graphics g, int x, int y, int width, int height) {
        int left = x - (width >> 1);
        int top = y - (height >> 1);
        drawFrameLarge(g, left, top, width, height);
        // -1 is 0xFFFFFFFF; only the low 24 bits give the RGB value, so the text is white.
        DrawUtil.setTextColor(-1);
        // DrawUtil.drawString(Graphics, String, x, y, anchor); constant 17 = HCENTER | TOP
        DrawUtil.drawString(g, "\u4fdd\u5b58\u6210\u529f", MainCanvas.screenWidth >> 1, top + 20, 17);
        // The icon is anchored 20 pixels above the frame's bottom edge and bobs by one pixel on
        // odd animFrame values, the same way the status pages do it.
        g.drawImage(dialogIcon, MainCanvas.screenWidth >> 1, (top + height) - (MainCanvas.animFrame % 2) - 20, 17);
    }

}
