import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {
    public static Image cursorImage2 = null;
    private static String[] helpTexts;  // 选项文本列表
    private static int selectedIndex;

    private static void drawReviveDialog(Graphics g, int i, int oy, int ow, int oh) {
        // 绘制回复对话框背景窗口
        drawFrameWithBackground(g, (MainCanvas.screenWidth >> 1) - ow / 2, oy - 30, ow,
                60);
        DrawUtil.setColor(14722096);
        DrawUtil.drawText(g, "回复队伍全员的精", (MainCanvas.screenWidth >> 1), (oy - 30 + 10), 17);
        DrawUtil.drawText(g, "需消耗法魂100", (MainCanvas.screenWidth >> 1), (oy - 30 + 10 + 13), 17);
        DrawUtil.setColor(16777215);
        // Labels sit in one row starting at x = 75, each 78 pixels apart; with two entries they
        // land at x = 75 and x = 153, so more than a few entries overflow a narrow screen.
        for (int i2 = 0; i2 < helpTexts.length; i2++) {
            DrawUtil.drawText(g, helpTexts[i2], (75 + (i2 * 78)), (oy - 30 + 10 + 26), 0);
            if (selectedIndex == i2) {
                // The cursor is drawn just left of the selected label: its right edge touches the
                // label's x, at the same row.
                DrawUtil.drawRegion(g, cursorImage2, 0, 0, cursorImage2.getWidth(), cursorImage2.getHeight(), ((75 + (i2 * 78)) - cursorImage2.getWidth()), ((oy - 30 + 10) + 26), DrawUtil.anchor);
            }
        }
    }

    private static void drawOptionMenu(Graphics g, int i, int oy, int ow, int oh) {
        int x0 = i - (ow >> 1);
        int y0 = oy - 40;
        drawFrameWithBackground(g, x0, y0, ow, 80);
        for (int i1 = 0; i1 < helpTexts.length; i1++) {
            // 所选存档为空时第二项显示为灰色
            if (i1 != 1 || !MainCanvas.saveSlotNames[MainCanvas.menuCursor][0].equals("空")) {
                DrawUtil.setColor(16777215);
            } else {
                DrawUtil.setColor(5986401);
            }
            DrawUtil.drawText(g, helpTexts[i1], (x0 + ((ow - 26) / 2)), ((y0 + 15) + (i1 * 34)), 0);
            if (selectedIndex == i1) {
                // The cursor sits 4 pixels left of the label column and 1 pixel lower than the
                // text row.
                DrawUtil.drawRegion(g, cursorImage2, 0, 0, cursorImage2.getWidth(), cursorImage2.getHeight(), (((x0 + ((ow - 26) / 2)) - cursorImage2.getWidth()) - 4), ((y0 + 16) + (i1 * 34)), DrawUtil.anchor);
            }
        }
    }

    private static void drawComposeDialog(Graphics g) {
        int cx = MainCanvas.screenWidth >> 1;
        int cy = MainCanvas.screenHeight >> 1;
        int dw = 11 * MainCanvas.charWidth;
        int dh = 5 * MainCanvas.lineHeight;
        drawFrameWithBackground(g, cx - dw / 2, cy - dh / 2, dw, dh);
        DrawUtil.setColor(14722096);
        DrawUtil.drawText(g, "合成该物品", cx, cy - 15, 17);
        DrawUtil.setColor(16777215);
        for (int i = 0; i < helpTexts.length; i++) {
            // Each label is spaced four character widths apart, so spacing follows the font size
            // while the -70 start offset stays fixed.
            DrawUtil.drawText(g, helpTexts[i], (cx - 70 + (MainCanvas.charWidth * 3) + ((MainCanvas.charWidth << 2) * i)),
                    (cy - 30 + (MainCanvas.lineHeight * 3)), 0);
            if (selectedIndex == i) {
                // This x is 3 pixels further left than the label's x, then shifted by the full
                // cursor width.
                DrawUtil.drawRegion(g, cursorImage2, 0, 0, cursorImage2.getWidth(), cursorImage2.getHeight(),
                        (cx - 73 + (MainCanvas.charWidth * 3) + ((MainCanvas.charWidth << 2) * i) - cursorImage2.getWidth()),
                        (cy - 30 + (MainCanvas.lineHeight * 3)), DrawUtil.anchor);
            }
        }
    }

}
