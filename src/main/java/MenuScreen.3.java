import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {
    public static Image backgroundImage3;
    private static Image cornerImage3;
    public static Image cursorImage2;
    private static Image mainPanelImage;
    public static Image skillIcon3;
    private static Image tabIcon2;
    public static Image digitImage;
    public static Image nameJingImage;
    public static Image nameHaImage;
    public static Image backgroundImage2;
    public static Image backgroundImage;
    private static Image arrowImage;
    public static Image iconImage;
    public static Image bannerImage;

    public static int menuState;

    private int highlightedTab = -1;

    private static String[] categoryNames = {"法器", "材料"};
    private static int categoryIndex;
    private static short[][] currentList;

    // rows: [0] item, [1] material A, [2] count A, [3] material B, [4] count B, [5] required progress
    private static short[][] craftList;

    private static int dialogState = -1;
    public static String[] descriptionLines;
    private static String savedTitle;

    public static short pageSize = 4;
    public static short scrollOffset;
    public static short cursorInPage;
    public static int selectedIndex2;

    private static int slotIndex;
    private static int bagIndex;

    private short[][] bonusTable = null;

    private void drawItemScreen(Graphics graphics) {
        this.drawDivider(graphics, 0, 55, Game.screenWidth);

        // Tab
        for(int tab = 0; tab < categoryNames.length; ++tab) {
            // Tabs are laid out so that the two tabs together sit centred on the screen. With a
            // screen width of 240 and a 40px tab, tab 0 starts at x 80 and tab 1 at x 120.
            graphics.drawImage(mainPanelImage, Game.screenWidth / 2 - mainPanelImage.getWidth() + tab * mainPanelImage.getWidth(), 55 - mainPanelImage.getHeight(), 0);
            if (tab == 0) {
                graphics.drawImage(skillIcon3, Game.screenWidth / 2 - mainPanelImage.getWidth() + tab * mainPanelImage.getWidth(), 55 - mainPanelImage.getHeight(), 0);
            } else {
                graphics.drawImage(tabIcon2, Game.screenWidth / 2 - mainPanelImage.getWidth() + tab * mainPanelImage.getWidth(), 55 - mainPanelImage.getHeight(), 0);
            }

            // The tab cursor only shows while dialogState is 3, and only on the active category.
            if (dialogState == 3 && categoryIndex == tab) {   // tab cursor
                graphics.drawImage(cursorImage2, Game.screenWidth / 2 - mainPanelImage.getWidth() / 2 + tab * mainPanelImage.getWidth() - 4, 55 - mainPanelImage.getHeight() - 4, 0);
            }
        }

        // Item
        this.drawFramedPanel(graphics, 9, 63, 140, 130, 1201750);  // x 9, y 63, w: 140 h: 130
        DrawUtil.setColor(14722096);

        if (categoryIndex == 0) {
            DrawUtil.drawText(graphics, "法器名称", 29, 66, 0);       // Item Name
        } else {
            DrawUtil.drawText(graphics, "素材名称", 29, 66, 0);
        }
        DrawUtil.drawText(graphics, "持有", 109, 66, 0);          // Item Num

        this.drawScrollBar(graphics, 13, 103, 60, craftList.length);       // scroll bar

        // When the list fits on one page, every row is drawn and scrollOffset is ignored.
        if (craftList.length <= pageSize) {    // Item name+Num
            for(int i = 0; i < craftList.length; ++i) {
                // white when both materials and the progress requirement are met
                if (craftList[i][2] <= GameData.getToolCount(craftList[i][1])
                        && craftList[i][4] <= GameData.getToolCount(craftList[i][3])
                        && StoryState.seqId >= craftList[i][5]) {
                    DrawUtil.setColor(16777215);
                } else {
                    DrawUtil.setColor(8026746);
                }
                DrawUtil.drawText(graphics, GameData.getItemStrings(craftList[i][0])[0], 34, 81 + i * 16, 0);       // 法器名称
                DrawUtil.drawText(graphics, "" + GameData.getToolCount(craftList[i][0]), 114, 96 + i * 16, 0); // 数量
                if (selectedIndex2 == i && dialogState == 3) {                    // Cursor
                    DrawUtil.drawRegion(graphics, cursorImage2, 0, 0, cursorImage2.getWidth(), cursorImage2.getHeight(), 31 - cursorImage2.getWidth(), 96 + i * 16, DrawUtil.MIRROR_VERTICAL);
                }
            }
        } else {
            // When the list is longer than a page, only the window from scrollOffset to
            // scrollOffset + pageSize is drawn. This relies on scrollOffset + pageSize never going
            // past craftList.length.
            for(int i = scrollOffset; i < pageSize + scrollOffset; ++i) {
                // Rows use the same white/grey rule as the short-list branch: both material counts
                // must be owned and the story progress must be reached.
                if (craftList[i][2] <= GameData.getToolCount(craftList[i][1])
                        && craftList[i][4] <= GameData.getToolCount(craftList[i][3])
                        && StoryState.seqId >= craftList[i][5]) {
                    DrawUtil.setColor(16777215);
                } else {
                    DrawUtil.setColor(8026746);
                }
                // Row y is relative to the window, so the first visible row is always drawn at 96,
                // whatever scrollOffset is.
                DrawUtil.drawText(graphics, GameData.getItemStrings(craftList[i][0])[0], 34, 96 + 16 * (i - scrollOffset), 0); // name
                DrawUtil.drawText(graphics, "" + GameData.getToolCount(craftList[i][0]), 114, 96 + 16 * (i - scrollOffset), 0); // quantity
                if (selectedIndex2 == i && dialogState == 3) {     // cursor
                    DrawUtil.drawRegion(graphics, cursorImage2, 0, 0, cursorImage2.getWidth(), cursorImage2.getHeight(), 31 - cursorImage2.getWidth(), 96 + 16 * (i - scrollOffset), DrawUtil.MIRROR_VERTICAL);
                }
            }
        }

        // Description
        this.drawSkillDetail(graphics, 157, 63, 74, 132);

        // Required materials
        this.drawFrameLarge(graphics, 10, 200, Game.screenWidth - 20, 55);
        DrawUtil.setColor(14722096);
        DrawUtil.drawText(graphics, "需要素材", 30, 208, 0);    // Material
        DrawUtil.drawText(graphics, "数量", 145, 208, 0);   // Quantity
        DrawUtil.drawText(graphics, "持有", 188, 208, 0);   // Have
        DrawUtil.setColor(16777215);
        // A material id of -1 marks an empty material slot, and that whole line is left blank.
        // Recipes may use one material or two.
        if (craftList[selectedIndex2][1] != -1) {
            DrawUtil.drawText(graphics, "" + GameData.getItemStrings(craftList[selectedIndex2][1])[0], 30, 221, 0);
            DrawUtil.drawText(graphics, "" + craftList[selectedIndex2][2], 145, 221, 0);
            DrawUtil.drawText(graphics, "" + GameData.getToolCount(craftList[selectedIndex2][1]), 188, 221, 0);
        }

        // The second material uses columns 3 and 4 and is drawn one text row (13px) below the
        // first.
        if (craftList[selectedIndex2][3] != -1) {
            DrawUtil.drawText(graphics, "" + GameData.getItemStrings(craftList[selectedIndex2][3])[0], 30, 234, 0);
            DrawUtil.drawText(graphics, "" + craftList[selectedIndex2][4], 145, 234, 0);
            DrawUtil.drawText(graphics, "" + GameData.getToolCount(craftList[selectedIndex2][3]), 188, 234, 0);
        }
    }

    private void drawCraftScreen(Graphics graphics) {
        this.drawPanelFrame(graphics, 5, 36, 120, 220);
        this.drawPanelFrame(graphics, 130, 36, 105, 220);

        graphics.setColor(31407);
        // Nine separator lines, 20px apart, from y 66 down to y 226. They match the 20px row step
        // used for the bonus entries below.
        for(int line = 0; line < 9; ++line) {
            graphics.drawLine(17, 66 + line * 20, 101, 66 + line * 20);
        }

        DrawUtil.setColor(16777215);
        for(int i = 0; i < bonusTable.length; ++i) {
            DrawUtil.drawText(graphics, GameData.getBonusText(bonusTable[i][0], bonusTable[i][1])[0], 25, 68 + i * 20 - 3, 36);
            if (selectedIndex2 == i) {
                // Only the selected bonus gets its description, wrapped to seven character widths
                // to fit the right-hand panel.
                String[] lines = DrawUtil.splitText(GameData.getBonusText(bonusTable[i][0], bonusTable[i][1])[1], 7 * Game.charWidth, 0);

                for(int j = 0; j < lines.length; ++j) {
                    DrawUtil.drawText(graphics, lines[j], 143, 48 + j * Game.lineHeight, 0);
                }

                // The bonus cursor is only drawn while dialogState is 4.
                if (dialogState == 4) {
                    DrawUtil.drawRegion(graphics, cursorImage2, 0, 0, cursorImage2.getWidth(), cursorImage2.getHeight(), 25 - cursorImage2.getWidth(), 68 + i * 20 - 3 - cursorImage2.getHeight(), DrawUtil.MIRROR_VERTICAL);
                }
            }
        }
    }

    private void drawRecordList(Graphics graphics) {
        for(int i = scrollOffset; i < pageSize + scrollOffset; ++i) {
            // Every visible card is drawn plain first. The card under the cursor is then drawn
            // again on top with the pulsing fill.
            this.drawRecordCard(graphics, 15, 44 + (i - scrollOffset) * 50, Game.screenWidth - 30, 50, i, false);
            // The record cursor and highlight are hidden while dialogState is 10.
            if (Game.menuCursor == i && dialogState != 10) {
                this.drawRecordCard(graphics, 15, 44 + (i - scrollOffset) * 50, Game.screenWidth - 30, 50, i, true);
                DrawUtil.drawRegion(graphics, cursorImage2, 0, 0, cursorImage2.getWidth(), cursorImage2.getHeight(), 15 - cursorImage2.getWidth(), 44 + (i - scrollOffset) * 50 + 20, DrawUtil.MIRROR_VERTICAL);
            }
        }
    }

    public static void drawRecordCard(Graphics graphics, int x, int y, int width, int height, int slot, boolean selected) {
        int fillColor = 1201750;
        if (selected) {
            // pulsing highlight colour for the selected record
            switch(Game.animFrame % 12) {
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
        // The fill is inset by 4px so the four border rings drawn below stay visible around it.
        graphics.fillRect(x + 4, y + 4, width - 8, height - 8);
        graphics.setColor(347253);
        // Border lines stop 11px short of each end, leaving room for the corner images. The
        // corners are one image, mirrored or rotated for the other three corners.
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
        DrawUtil.drawRegion(graphics, cornerImage3, 0, 0, cornerImage3.getWidth(), cornerImage3.getHeight(), x + width - cornerImage3.getWidth(), y, DrawUtil.MIRROR_HORIZONTAL);
        DrawUtil.drawRegion(graphics, cornerImage3, 0, 0, cornerImage3.getWidth(), cornerImage3.getHeight(), x, y + height - cornerImage3.getHeight(), DrawUtil.MIRROR_VERTICAL);
        DrawUtil.drawRegion(graphics, cornerImage3, 0, 0, cornerImage3.getWidth(), cornerImage3.getHeight(), x + width - cornerImage3.getWidth(), y + height - cornerImage3.getHeight(), DrawUtil.ROTATE_180);

        // data
        int textX = x + 30;
        DrawUtil.setColor(14722096);
        DrawUtil.drawText(graphics, new StringBuffer().append("记录").append(slot + 1).append(" :").toString(), textX, y + 5, 0);


        DrawUtil.setColor(16777215);
        // An empty slot shows only its first name line. A filled slot adds a second line and the
        // icon row.
        if (Game.saveSlotNames[slot][0].equals("空")) {
            DrawUtil.drawText(graphics, Game.saveSlotNames[slot][0], textX, y + 5 + 13, 0);
        } else {
            DrawUtil.drawText(graphics, Game.saveSlotNames[slot][0], textX, y + 5 + 13, 0);
            DrawUtil.drawText(graphics, Game.saveSlotNames[slot][1], textX, y + 5 + 26, 0);

            // saveSlotData holds pairs of (sprite id, count), so the step is 2. A count of -1
            // leaves that position blank but keeps its spacing. For example, i = 4 is the third
            // pair, drawn 2 * (icon width + 6) px to the right of the first.
            for(int i = 0; i < Game.saveSlotData[slot].length; i += 2) {
                if (Game.saveSlotData[slot][i + 1] != -1) {
                    ItemIcons.drawSprite(graphics, Game.saveSlotData[slot][i], textX + 10 + 52 + i / 2 * (ItemIcons.imgHuayao.getWidth() + 6), y + 5);
                    // The count is drawn at the icon's right edge and aligned to its bottom edge.
                    drawNumber(graphics, digitImage, Game.saveSlotData[slot][i + 1], textX + 10 + 52 + i / 2 * (ItemIcons.imgHuayao.getWidth() + 6) + ItemIcons.imgHuayao.getWidth(), y + 5 + ItemIcons.imgHuayao.getHeight() - digitImage.getHeight());
                }
            }
        }
    }

    private void refreshState() {
        // Every case is followed by the common reset at the end of this method. Any case that
        // reads selectedIndex2 therefore sees the value from before the reset.
        switch(menuState) {
            case 1:
                loadItemData(Game.partyList[bagIndex].equipSlots[slotIndex][0]);
                pageSize = 4;
                break;
            case 2:
                selectTabList();
                if (currentList != null) {
                    // With no list for the current tab, item 0 is loaded so the detail panel still
                    // has data.
                    loadItemData(currentList[selectedIndex2][0]);
                } else {
                    loadItemData(0);
                }

                pageSize = 6;
                break;
            case 3:
                pageSize = 5;

                switch (categoryIndex) {
                    case 0: // 法器
                        craftList = GameData.craftRecipeData;
                        // The description is taken from the recipe at the current selection,
                        // before the selection is reset to 0.
                        short[] recipe = craftList[selectedIndex2];
                        String[] skillStrings = GameData.getSkillStrings(GameData.getItemData(recipe[0])[1]);
                        savedTitle = skillStrings[0];
                        // The skill text is wrapped to a width of 60 for the description panel.
                        descriptionLines = DrawUtil.splitText(skillStrings[2], 60, 0);
                        selectedIndex2 = 0;
                        scrollOffset = 0;
                        cursorInPage = 0;
                        break;
                    case 1: // 材料
                        craftList = GameData.craftRecipeData;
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
                // Row 0 always holds bonus 0, even when its value is zero, so the table is never
                // empty.
                this.bonusTable = new short[1][2];
                this.bonusTable[0][0] = 0;
                this.bonusTable[0][1] = Game.instance.bonusValues[0];

                for(int i = 1; i < Game.instance.bonusValues.length; ++i) {
                    // Any other bonus is listed only when its value is positive, in index order.
                    if (Game.instance.bonusValues[i] > 0) {
                        short[] row = new short[]{(short)i, Game.instance.bonusValues[i]};
                        this.bonusTable = DrawUtil.appendRow(this.bonusTable, (short)this.bonusTable.length, row);
                    }
                }
                break;
            case 5:
                pageSize = 4;
                Game.menuCursor = 0;
            // Case 5 falls through to default, which does nothing more.
            default:
                break;
        }

        // This runs for every menuState and overrides the per-case resets above.
        selectedIndex2 = 0;
        scrollOffset = 0;
        cursorInPage = 0;
    }

    public final void setMode(int mode) {
        // dialogState is set before the switch, so refreshState and the draw code already see the
        // new mode.
        dialogState = mode;
        switch (mode) {
            case 1:
                loadItemData(Game.partyList[bagIndex].equipSlots[slotIndex][0]);
                break;
            case 10:
                // Mode 10 clears the tab highlight and the selection, then rebuilds the data for
                // the current menuState.
                highlightedTab = -1;
                selectedIndex2 = 0;
                refreshState();
                break;
        }
    }
}
