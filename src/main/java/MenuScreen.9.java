import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {
    public static boolean isVisible = false;
    public static boolean confirmPending = false;
    private static int screenWidth = 240;
    private static int screenHeight = 320;

    public static Image mapNameImage = null;
    private static Image cornerImage2 = null;
    public static Image corner1Image = null;
    public static Image cursorImage2 = null;
    public static Image firstSlotIcon = null;
    public static Image skillIcon3 = null;
    public static Image equipTabIcon = null;
    public static Image digitImage = null;
    public static Image downButtonImage = null;
    public static Image nameJingImage = null;
    public static Image panelImage = null;
    public static Image jingTiaoImage = null;
    public static Image bottomBar = null;
    public static Image backButtonImage = null;
    public static Image dialogIcon = null;
    public static Image backgroundImage2 = null;
    public static Image skillIcon4 = null;
    public static Image shaBImage = null;
    public static Image skillIcon6 = null;
    public static Image backgroundImage = null;
    public static Image cornerImage = null;
    public static Image iconImage = null;
    public static Image footerImage = null;
    public static Image bannerImage = null;
    private int listX = 0;
    private int listRowHeight = 0;
    public static String[] descriptionLines;
    public static short pageSize = 4;
    public static short scrollOffset = 0;
    public static short cursorInPage = 0;
    public static int selectedIndex2 = 0;
    private static short[][] challengeTable = {
        {2, 32, 5, 0},
        {6, 1, 5, 2},
        {36, 2, 11, 2},
        {11, 15, 27, 3}
    };
    public static boolean detailOpen = false;
    public static boolean challengeOpen = false;
    public static boolean confirmMode = false;
    private static byte confirmChoice = 1;

    private static int cycleStep = 0;

    public static void updateSelection() {
        if (!detailOpen) {
            // Each direction accepts two key codes. Because consumeKey is used, a key is consumed
            // even when the other code in the pair matched.
            if ((MainCanvas.consumeKey(11)) || (MainCanvas.consumeKey(2))) {
                selectedIndex2--;
                if (selectedIndex2 < 0) {
                    selectedIndex2 = challengeTable.length - 1;
                }
            }
            if ((MainCanvas.consumeKey(13)) || (MainCanvas.consumeKey(8))) {
                selectedIndex2++;
                if (selectedIndex2 >= challengeTable.length) {
                    selectedIndex2 = 0;
                }
            }
        }
        if ((MainCanvas.consumeKey(17)) || (MainCanvas.consumeKey(14)) || (MainCanvas.consumeKey(5))) {
            if (!detailOpen) {
                // Entry 3 is locked until eventFlags[0] reaches 85. Until then, confirming opens
                // the detail view instead of travelling. Any confirm while the detail view is open
                // just closes it.
                if (selectedIndex2 == 3 && MainCanvas.instance.eventFlags[0] < 85) {
                    detailOpen = true;
                } else {

                    // Each challengeTable row holds {map id, tile row, tile column, facing}. The
                    // pixel position is the centre of that tile. Example: tile column 5 with a
                    // 16-px tile gives 5*16+8 = 88.
                    MainCanvas.currentMapId = challengeTable[selectedIndex2][0];
                    MainCanvas.heroList[0].pixelX = challengeTable[selectedIndex2][2] * MapRenderer.tileWidth + MapRenderer.tileWidth / 2;
                    MainCanvas.heroList[0].pixelY = challengeTable[selectedIndex2][1] * MapRenderer.tileHeight + MapRenderer.tileHeight / 2;
                    MainCanvas.heroList[0].tileY = challengeTable[selectedIndex2][1];
                    MainCanvas.heroList[0].tileX = challengeTable[selectedIndex2][2];
                    MainCanvas.heroList[0].setMode((byte) 0);
                    MainCanvas.heroList[0].setDirection((byte) challengeTable[selectedIndex2][3]);
                    MainCanvas.heroList[0].updateAnimation();
                    MainCanvas.instance.gameFlag = 0;
                    isVisible = false;
                    MainCanvas.changeState((byte) 9);
                }
            } else {
                detailOpen = false;
            }
        }
    }


    /**
     * Returns the last row of GameData.heroData whose first column equals stageId. When no row
     * matches, it returns 0, so callers then read row 0's data and get no signal that the id was
     * missing.
     */
    public static int findRowIndex(int stageId) {
        int found = 0;
        for (int row = 0; row < GameData.heroData.length; row++) {
            if (GameData.heroData[row][0] == stageId) {
                found = row;
            }
        }
        return found;
    }

    public static void drawTaskScreen(Graphics graphics, int x, int y, int width, int height) {
        // This overwrites the shared pageSize (initially 4) on every repaint. updateTaskInput's
        // paging math relies on this value, so the screen must be drawn once before input is
        // handled.
        pageSize = 10;
        clearScreen(graphics);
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
        DrawUtil.drawRegion(graphics, corner1Image, 0, 0, corner1Image.getWidth(), corner1Image.getHeight(), 0 + width - corner1Image.getWidth(), 0, DrawUtil.FLIP_HORIZONTAL);
        DrawUtil.drawRegion(graphics, mapNameImage, 53, 0, 40, mapNameImage.getHeight(), screenWidth >> 1, 4, 0);
        DrawUtil.drawRegion(graphics, mapNameImage, 53, 0, 40, mapNameImage.getHeight(), (screenWidth >> 1) - 40, 4, DrawUtil.FLIP_HORIZONTAL);
        DrawUtil.setColor(6871513);
        DrawUtil.drawString(graphics, "侠义榜", screenWidth >> 1, 10, 17);
        drawDivider(graphics, 0, 30, MainCanvas.screenWidth);
        drawDivider(graphics, 0, MainCanvas.screenHeight - 20, MainCanvas.screenWidth);
        graphics.setColor(8833457);
        graphics.fillRect(5, MainCanvas.screenHeight - 17, 230, 13);
        graphics.drawImage(bottomBar, 0, MainCanvas.screenHeight - 19, 0);
        graphics.drawImage(backButtonImage, MainCanvas.screenWidth - backButtonImage.getWidth(), MainCanvas.screenHeight - 19, 0);
        drawFramedPanel(graphics, 6, 37, 120, 255, 1201750);
        drawFramedPanel(graphics, 129, 37, 105, 255, 1201750);
        DrawUtil.setColor(16757760);
        DrawUtil.drawString(graphics, "委托人", 129 + MainCanvas.charWidth, 37 + MainCanvas.lineHeight, 0);
        DrawUtil.setColor(16777215);
        DrawUtil.drawString(graphics, "" + GameData.getHeroStrings((int) GameData.stageData[selectedIndex2][0])[1], 129 + MainCanvas.charWidth, 37 + MainCanvas.lineHeight + MainCanvas.lineHeight, 0);
        DrawUtil.setColor(16757760);
        DrawUtil.drawString(graphics, "任务说明", 129 + MainCanvas.charWidth, 37 + MainCanvas.lineHeight + MainCanvas.lineHeight * 3, 0);
        DrawUtil.setColor(16777215);
        // descriptionLines is only filled when the cursor moves in updateTaskInput. It must be set
        // before the first draw, or this loop reads a null array.
        for (int row = 0; row < descriptionLines.length; row++) {
            DrawUtil.drawString(graphics, "" + descriptionLines[row], 129 + MainCanvas.charWidth, 37 + MainCanvas.lineHeight + (MainCanvas.lineHeight << 2) + row * MainCanvas.lineHeight, 0);
        }
        // These rows are placed from the bottom of the 255-px panel, not after the description. A
        // description long enough to reach past 7 lines will overlap them.
        DrawUtil.drawString(graphics, "" + GameData.getHeroStrings((int) GameData.stageData[selectedIndex2][0])[3], 129 + MainCanvas.charWidth, 37 + MainCanvas.lineHeight + 255 - 7 * MainCanvas.lineHeight, 0);
        DrawUtil.setColor(16757760);
        DrawUtil.drawString(graphics, "敌方阵容", 129 + MainCanvas.charWidth, 37 + MainCanvas.lineHeight + 255 - 8 * MainCanvas.lineHeight, 0);
        short stageId = GameData.stageData[selectedIndex2][0];
        // This is a side effect inside a draw call. Every repaint stores the selected stage id in
        // BattleScreen.mapLevel, so the battle screen sees whatever row was last drawn.
        BattleScreen.mapLevel = stageId;
        // The materials come from heroData via findRowIndex. An unknown stage id therefore shows
        // the materials of row 0, not a blank.
        int rowIdx = findRowIndex(stageId);
        short material1 = GameData.heroData[rowIdx][5];
        short material2 = GameData.heroData[rowIdx][6];

        DrawUtil.drawString(graphics, "获得素材", 129 + MainCanvas.charWidth, 37 + MainCanvas.lineHeight + 255 - 5 * MainCanvas.lineHeight, 0);
        DrawUtil.setColor(-1);
        DrawUtil.drawString(graphics, GameData.getItemStrings(material1)[0], 129 + MainCanvas.charWidth, 37 + MainCanvas.lineHeight + 255 - 4 * MainCanvas.lineHeight, 0);

        // Only the second material is optional. A value of 0 or less skips its line. The first
        // material is always looked up and drawn.
        if (material2 > 0) {
            DrawUtil.drawString(graphics, GameData.getItemStrings(material2)[0], 129 + MainCanvas.charWidth, 37 + MainCanvas.lineHeight + 255 - 3 * MainCanvas.lineHeight, 0);
        }
        DrawUtil.setColor(16757760);
        DrawUtil.drawString(graphics, "任务", 36, 68, 36);
        DrawUtil.drawString(graphics, "等级", 106, 68, 40);
        // The scroll bar is sized from stageData.length before the null check below. A null
        // stageData would fail here, before that check is reached.
        drawScrollBar(graphics, 8, 70, 190, GameData.stageData.length);
        graphics.setColor(31407);
        // There are eleven separators 20 px apart, from y=70 to y=270. This brackets the ten rows
        // that pageSize = 10 allows.
        for (int row = 0; row < 11; row++) {
            graphics.drawLine(26, 70 + row * 20, 116, 70 + row * 20);
        }
        // This return only skips the row text. The frame, panels and detail column above have
        // already indexed stageData through selectedIndex2.
        if (GameData.stageData == null) {
            return;
        }
        // When the whole list fits on one page, rows are drawn by absolute index and scrollOffset
        // is ignored. Otherwise exactly pageSize rows starting at scrollOffset are drawn, so
        // scrollOffset must stay within 0..length-pageSize.
        if (GameData.stageData.length <= pageSize) {
            for (int row = 0; row < GameData.stageData.length; row++) {
                DrawUtil.setColor(16777215);
                DrawUtil.drawString(graphics, "" + GameData.getHeroStrings((int) GameData.stageData[row][0])[0], 36, 70 + row * 20, 0);
                DrawUtil.drawString(graphics, "" + GameData.getHeroData(GameData.stageData[row][0])[1], 106, 70 + row * 20, 0);
                if (GameData.stageData[row][1] == 0) {
                    DrawUtil.setColor(16711680);
                    DrawUtil.drawString(graphics, "新", 106 - MainCanvas.charWidth, 70 + row * 20, 0);
                }
                if (selectedIndex2 == row) {
                    DrawUtil.drawRegion(graphics, cursorImage2, 0, 0, cursorImage2.getWidth(), cursorImage2.getHeight(), 36 - cursorImage2.getWidth(), 70 + row * 20, DrawUtil.FLIP_VERTICAL);
                }
            }
            return;
        }
        for (int index = scrollOffset; index < pageSize + scrollOffset; index++) {
            DrawUtil.setColor(16777215);
            DrawUtil.drawString(graphics, "" + GameData.getHeroStrings((int) GameData.stageData[index][0])[0], 36, 70 + 20 * (index - scrollOffset), 0);
            DrawUtil.drawString(graphics, "" + GameData.getHeroData(GameData.stageData[index][0])[1], 106, 70 + (index - scrollOffset) * 20, 0);
            if (GameData.stageData[index][1] == 0) {
                DrawUtil.setColor(16711680);
                DrawUtil.drawString(graphics, "新", 106 - MainCanvas.charWidth, 70 + (index - scrollOffset) * 20, 0);
            }
            if (selectedIndex2 == index) {
                DrawUtil.drawRegion(graphics, cursorImage2, 0, 0, cursorImage2.getWidth(), cursorImage2.getHeight(), 36 - cursorImage2.getWidth(), 70 + 20 * (index - scrollOffset), DrawUtil.FLIP_VERTICAL);
            }
        }
    }

    public static void updateTaskInput() {
        if (challengeOpen || confirmMode) {
            if (challengeOpen && (MainCanvas.confirmPressed() || MainCanvas.consumeKey(17))) {
                challengeOpen = false;
                // This clears any remaining key states, so the key that dismissed the notice is
                // not read again by the list logic on the same or next frame.
                MainCanvas.clearKeys();
            } else if (confirmMode) {
                // There are only two options, so left and right both just toggle between 0 and 1.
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
                // Key 18 backs out of the prompt and restores the default choice 1.
                if (MainCanvas.consumeKey(18)) {
                    confirmChoice = 1;
                    confirmMode = false;
                }
                if (MainCanvas.confirmPressed() || MainCanvas.consumeKey(17)) {
                    if (confirmChoice == 0) {
                        short[] heroData = GameData.getHeroData(GameData.stageData[selectedIndex2][0]);
                        if (MainCanvas.heroList[0].getLevel() < heroData[1]) {
                            challengeOpen = true;
                            MainCanvas.clearKeys();
                        } else {
                            // One Hero is built per enemy, with the count taken from heroData[3].
                            // All of them share heroData[2] as monsterId and the stage's level.
                            BattleScreen.enemies = new Hero[heroData[3]];
                            for (short idx = 0; idx < BattleScreen.enemies.length; idx++) {
                                BattleScreen.enemies[idx] = new Hero();
                                BattleScreen.enemies[idx].monsterId = heroData[2];
                                BattleScreen.enemies[idx].level = heroData[1];
                            }
                            // A stage whose column 1 is 0 also sets MainCanvas.selectedIndex from
                            // heroData[4]. The task list marks such stages with "新".
                            if (GameData.stageData[selectedIndex2][1] == 0) {
                                MainCanvas.selectedIndex = heroData[4];
                            }
                            MainCanvas.battleState = 1;
                            MainCanvas.lastSortedIndex = -2;
                            MainCanvas.changeState((byte) 7);
                            // The transition animation is created once and then reused on later
                            // battles.
                            if (MainCanvas.fadeEffect == null) {
                                MainCanvas.fadeEffect = new CartoonPlayer(MainCanvas.bossQiepingAni);
                                MainCanvas.fadeEffect.setAnimation(0);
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
                    // Wrapping to the last entry jumps to the final page. The cursor goes to the
                    // last slot, and scrollOffset becomes length-pageSize, which is the largest
                    // offset that still fills a page. Example: with 14 stages and pageSize 10, the
                    // offset is 4 and the cursor is 9.
                    selectedIndex2 = (byte) (GameData.stageData.length - 1);
                    if (GameData.stageData.length <= pageSize) {
                        cursorInPage = (short) (GameData.stageData.length - 1);
                        scrollOffset = 0;
                    } else {
                        cursorInPage = (short) (pageSize - 1);
                        scrollOffset = (short) (GameData.stageData.length - pageSize);
                    }
                    // This returns before descriptionLines is rewrapped, so after a wrap the
                    // detail text still shows the previously selected stage. The confirm and back
                    // keys are also not read this frame.
                    return;
                } else {
                    // The cursor moves up within the page first. Only when it passes the top row
                    // does the list scroll up by one.
                    cursorInPage--;
                    if (cursorInPage < 0) {
                        cursorInPage = 0;
                        scrollOffset--;
                        if (scrollOffset < 0) {
                            scrollOffset = 0;
                        }
                    }
                    descriptionLines = DrawUtil.wrapText(GameData.getHeroStrings((int) GameData.stageData[selectedIndex2][0])[2], 6 * MainCanvas.charWidth, 0);
                }
            }
            if ((MainCanvas.consumeKey(13)) || (MainCanvas.consumeKey(8))) {
                selectedIndex2++;
                if (selectedIndex2 >= GameData.stageData.length) {
                    selectedIndex2 = 0;
                    cursorInPage = 0;
                    scrollOffset = 0;
                    // Wrapping forward resets to the first page. As with the upward wrap, the
                    // description is left unchanged and the rest of the frame's input is skipped.
                    return;
                } else {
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
                    descriptionLines = DrawUtil.wrapText(GameData.getHeroStrings((int) GameData.stageData[selectedIndex2][0])[2], 6 * MainCanvas.charWidth, 0);
                }
            }
            // left/right keys are consumed without effect on this screen
            if ((MainCanvas.consumeKey(10)) || (MainCanvas.consumeKey(4))) {
            }
            if ((MainCanvas.consumeKey(12)) || (MainCanvas.consumeKey(6))) {
            }
            if (!MainCanvas.confirmPressed() && !MainCanvas.consumeKey(17)) {

            } else {
                short[] heroData = GameData.getHeroData(GameData.stageData[selectedIndex2][0]);
                // The level gate is checked both here and again on final confirmation. A hero
                // below the stage's required level, heroData[1], gets the challengeOpen notice and
                // never reaches the yes/no prompt.
                if (MainCanvas.heroList[0].getLevel() < heroData[1]) {
                    challengeOpen = true;
                    MainCanvas.clearKeys();
                    return;
                } else {
                    confirmMode = true;
                    // The prompt always opens on choice 1, the "no" option. An accidental double
                    // press therefore cancels instead of starting a battle.
                    confirmChoice = 1;
                }
            }
            // Backing out resets the list position so the next visit starts at the top. The
            // selection is still used by drawTaskScreen to index stageData, so it must stay valid.
            if (MainCanvas.consumeKey(18)) {
                MainCanvas.changeState((byte) 7);
                selectedIndex2 = 0;
                scrollOffset = 0;
                cursorInPage = 0;
                challengeOpen = false;
                confirmPending = false;
            }
        }
    }

    public static void drawPage(Graphics graphics, byte section) {
        // A negative section draws nothing, not even the frame.
        if (section < 0) {
            return;
        }
        int boxY = 70;
        int boxX = 5;
        int boxW = MenuScreen.screenWidth - 10;
        int boxH = MenuScreen.screenHeight - 130;
        graphics.setColor(1201750);
        graphics.fillRect(9, 74, boxW - 8, boxH - 8);
        graphics.setColor(347253);
        graphics.drawLine(5, 70, 5 + boxW, 70);
        // The bottom and side edges stop 12 px short at the bottom corners. This leaves room for
        // the flipped corner images drawn below.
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
        DrawUtil.drawRegion(graphics, cornerImage2, 0, 0, cornerImage2.getWidth(), cornerImage2.getHeight(), 5 + boxW - cornerImage2.getWidth() + 1, 69, DrawUtil.FLIP_HORIZONTAL);
        DrawUtil.drawRegion(graphics, cornerImage2, 0, 0, cornerImage2.getWidth(), cornerImage2.getHeight(), 4, 70 + boxH - cornerImage2.getHeight(), DrawUtil.FLIP_VERTICAL);
        DrawUtil.drawRegion(graphics, cornerImage2, 0, 0, cornerImage2.getWidth(), cornerImage2.getHeight(), 5 + boxW - cornerImage2.getWidth() + 2, 70 + boxH - cornerImage2.getHeight(), DrawUtil.ROTATE_180);
        graphics.drawImage(backButtonImage, 5 + boxW - backButtonImage.getWidth(), 70 + boxH, 0);
        DrawUtil.setColor(15516745);
        DrawUtil.drawString(graphics, helpCategories[section], MainCanvas.screenWidth >> 1, 80, 17);
        switch (section) {
            case 0:
                // In section 0, cycleStep selects one of two pages. Only 0 and 1 draw content,
                // although the "n/2" counter is shown for any value.
                int pageNo = cycleStep;
                int baseY = 110;
                int baseX = 20;
                int pageIdx = pageNo;
                switch (pageIdx) {
                    case 0:
                        String text = "在地图上接触敌人会进入战斗。接触时的方向会影响战斗开始时的状态。另外随着剧情的展会有强制战斗的情况。";
                        String tip = "$精：当该值为0就会无法行动。所有人无法行动时游戏结束。\n神：使用法器会消耗，当该值\n小于消耗时无法使用法器。\n \n气：使用必杀时消耗该数值。$";
                        DrawUtil.setColor(12632256);
                        String[] lines = DrawUtil.wrapText(text, 228, 0);
                        for (int row = 0; row < lines.length; row++) {
                            DrawUtil.drawString(graphics, lines[row], 20, baseY + row * 14 - 15, 0);
                        }
                        String[] lines2 = DrawUtil.wrapText(tip, 192, 0);
                        for (int row = 0; row < lines2.length; row++) {
                            DrawUtil.drawString(graphics, lines2[row], baseX + 55, baseY + row * 14 + 30, 0);
                        }
                        graphics.drawImage(nameJingImage, baseX, baseY + 33, 0);
                        drawProgressBar(graphics, jingTiaoImage, 20 + nameJingImage.getWidth(), 151, 100, 100);
                        drawFraction(graphics, digitImage, 20 + nameJingImage.getWidth() + 16, 143, 300, 300);
                        graphics.drawImage(downButtonImage, baseX, baseY + 65, 0);
                        drawProgressBar(graphics, panelImage, 20 + downButtonImage.getWidth(), 183, 100, 100);
                        drawFraction(graphics, digitImage, 20 + downButtonImage.getWidth() + 16, 175, 50, 50);
                        graphics.drawImage(footerImage, baseX, baseY + 98, 0);
                        break;
                    case 1:
                        graphics.drawImage(equipTabIcon, 15, 101, 0);
                        graphics.drawImage(firstSlotIcon, 15, 126, 0);
                        graphics.drawImage(skillIcon3, 15, 151, 0);
                        graphics.drawImage(shaBImage, 15, 176, 0);
                        graphics.drawImage(skillIcon4, 15, 201, 0);
                        graphics.drawImage(skillIcon6, 15, 226, 0);
                        DrawUtil.setColor(15516745);
                        DrawUtil.drawString(graphics, "攻击：不使用法力，用力量攻击。", 40, 103, 0);
                        DrawUtil.drawString(graphics, "法宝：主武器，升级后增加技能。", 40, 128, 0);
                        DrawUtil.drawString(graphics, "法器：使用法器会消耗耐久度。", 40, 153, 0);
                        DrawUtil.drawString(graphics, "必杀：强攻，需满足一定条件。", 40, 178, 0);
                        DrawUtil.drawString(graphics, "防御：防御同时少量神回复。", 40, 203, 0);
                        DrawUtil.drawString(graphics, "逃跑：逃离战斗，有时会失败。", 40, 228, 0);
                        break;
                }
                DrawUtil.setColor(12632256);
                DrawUtil.drawString(graphics, "" + (pageNo + 1) + "/" + 2, MainCanvas.screenWidth >> 1, 240, 17);
                // The icon's y alternates by one pixel with animFrame parity, which makes it bob
                // every other frame.
                graphics.drawImage(dialogIcon, MainCanvas.screenWidth >> 1, 240 + dialogIcon.getHeight() - MainCanvas.animFrame % 2, 17);
                break;
            case 1:
                drawTreasureHelp(graphics, 20, 110);
                break;
            case 2:
                drawAttributeHelp(graphics, 20, 110);
                break;
            case 3:
                // Unlike the other sections, the status help also takes cycleStep, so it is the
                // only other paged section here.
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

}
