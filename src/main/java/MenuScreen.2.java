import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {
	public static Image backgroundImage3 = null;
	public static Image corner1Image = null;
	private static Image cornerImage3 = null;
	public static Image cursorImage2 = null;
	public static Image firstSlotIcon = null;
	public static Image skillIcon3 = null;
	private static Image altSlotIcon = null;
	private static Image tabIcon2 = null;
	private static Image tabIcon3 = null;
	public static Image frameImage = null;
	public static Image bannerImage2 = null;
	private static Image equipFrameImage = null;
	public static Image backgroundImage2 = null;
	public static Image dialogImage = null;
	public static Image backgroundImage = null;
	public static Image iconImage = null;
	private static String[] attributeNames = { "防", "速", "运", "免疫", "免疫",
			"法魂" };
	private static String[] statLabels;
	private static int categoryIndex = 0;
	private static int pageCount = 0;
	private static String[] itemHints = { "法器:   可进行抽取", "法具", "素材:   可进行抽取",
			"任务物品" };
	private static short[][] currentList;
	private int listX = 0;
	private int listY = 0;
	private int listWidth = 0;
	private int listRowHeight = 0;
	private static short[][] craftList;
	private static int dialogState = -1;
	private static String[] detailLines;
	public static String[] descriptionLines;
	private static String[] skillNames;
	private static String[] optionNames;
	private static String savedTitle;
	public static short pageSize = 4;
	public static short scrollOffset = 0;
	public static int selectedIndex2 = 0;
	private static int slotIndex = 0;
	private static int bagIndex = 0;

	private static void drawPanelFrame(Graphics graphics, int x, int y,
			int width, int height) {
		graphics.setColor(1201750);
		// The panel spans vertically from 36 to 256 whatever y and height are passed. Only x and
		// width are used.
		graphics.fillRect(x + 4, 36 + 4, width - 8, 256 - 44);
		graphics.setColor(347253);
		// Each border is four one-pixel lines inset step by step. The ends are shortened by 11 so
		// the corner images cover them.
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
		// The top-right corner uses the corner1Image pixels but takes its size from cornerImage3.
		// This works only while both images are the same size.
		DrawUtil.drawImageRegion(graphics, corner1Image, 0, 0,
				cornerImage3.getWidth(), cornerImage3.getHeight(), x + width
						- cornerImage3.getWidth(), 36, DrawUtil.FLIP_H);
		DrawUtil.drawImageRegion(graphics, cornerImage3, 0, 0,
				cornerImage3.getWidth(), cornerImage3.getHeight(), x,
				256 - cornerImage3.getHeight(), DrawUtil.FLIP_V);
		DrawUtil.drawImageRegion(graphics, cornerImage3, 0, 0,
				cornerImage3.getWidth(), cornerImage3.getHeight(), x + width
						- cornerImage3.getWidth(), 256 - cornerImage3.getHeight(),
				DrawUtil.FLIP_HV);
	}

	// Short label for a status effect code
	private static String qualityName(int quality) {
		// Codes not listed here give "无".
		String label;
		switch (quality) {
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
		// Category 0 clears every cached detail field, so the draw methods that check for null
		// show an empty panel. Other categories only overwrite their own fields, so values from an
		// earlier item can stay in place. Category 4 falls through to the same end as break.
		switch (itemId / 1000) {
		case 0:
			detailLines = null;
			statLabels = null;
			savedTitle = null;
			skillNames = null;
			optionNames = null;
			return;
		case 4: {
			String[] strs;
			detailLines = DrawUtil.wrapText((strs = GameData
					.getItemStrings(itemId))[1], 5 * MainCanvas.charWidth, 0);
			break;
		}
		case 5: {
			String[] strs;
			detailLines = DrawUtil.wrapText((strs = GameData
					.getItemStrings(itemId))[1], 5 * MainCanvas.charWidth, 0);
			return;
		}
		case 6: {
			short[] data;
			String[] names;
			// For this category the item data's second entry is a skill id. Its strings give the
			// title [0], the skill lines [1] and the option lines [2].
			savedTitle = (names = GameData
					.getSkillStrings((data = GameData
							.getItemData((short) itemId))[1]))[0];
			// The width of five characters keeps the wrapped lines inside the 75 pixel side panel.
			skillNames = DrawUtil.wrapText(names[1], 5 * MainCanvas.charWidth,
					0);
			optionNames = DrawUtil.wrapText(names[2], 5 * MainCanvas.charWidth,
					0);
			return;
		}
		case 7: {
			statLabels = new String[6];
			String[] strs;
			detailLines = DrawUtil.wrapText((strs = GameData
					.getItemStrings(itemId))[1], 5 * MainCanvas.charWidth, 0);
			short[] values = GameData.getCloseData(itemId);
			// values[0] is skipped. statLabels[i] comes from values[i + 1], so getCloseData must
			// return at least 7 entries.
			for (int i = 0; i < statLabels.length; i++) {
				statLabels[i] = new StringBuffer().append("").append(values[i + 1])
						.toString();
				// Values 4 and 5 (statLabels 3 and 4, the two "免疫" rows) hold status effect codes
				// and are shown as a label instead of a number.
				if (i + 1 == 4 || i + 1 == 5) {
					statLabels[i] = qualityName(values[i + 1]);
				}
			}
			return;
		}
		case 9: {
			String[] strs;
			detailLines = DrawUtil.wrapText((strs = GameData
					.getItemStrings(itemId))[1], 5 * MainCanvas.charWidth, 0);
			return;
		}
		default:
			break;
		}
	}

	private static void drawSkillPanel(Graphics graphics, int x, int y,
			int width, int height) {
		graphics.setClip(158, 89, 75, 160);
		drawFrame(graphics, 158, 89, 75, 160);
		if (skillNames != null) {
			DrawUtil.setTextColor(14722096);
			DrawUtil.drawText(graphics, "拥有技能", 164, 95, 0);
			DrawUtil.setTextColor(16777215);
			DrawUtil.drawText(graphics, new StringBuffer().append(savedTitle)
					.append(":").toString(), 164, 108, 0);
			for (int index = 0; index < skillNames.length; index++) {
				DrawUtil.drawText(graphics, skillNames[index], 164,
						121 + index * 14, 0);
			}
			// optionNames is used without a null check. It is set together with skillNames in
			// loadItemData, so the skillNames check covers both.
			for (int index = 0; index < optionNames.length; index++) {
				DrawUtil.drawText(graphics, optionNames[index], 164,
						169 + index * 14, 0);
			}
			DrawUtil.setTextColor(14722096);
			DrawUtil
					.drawText(graphics, "耐久:", 164, 244
							- (MainCanvas.lineHeight << 1), 0);
			DrawUtil.setTextColor(16777215);
			// Durability is shown as current/maximum. Current comes from the slot's second entry,
			// maximum from the item data's third entry.
			DrawUtil.drawText(graphics,
					new StringBuffer()
							.append("")
							.append(
									MainCanvas.partyList[bagIndex].menuItemTexts[slotIndex][1])
							.append("/")
							.append(
									GameData
											.getItemData(MainCanvas.partyList[bagIndex].menuItemTexts[slotIndex][0])[2])
							.toString(), 164 + MainCanvas.charWidth * 3, 244
							- (MainCanvas.lineHeight << 1), 0);
		}
	}

	private static void drawSkillDetail(Graphics graphics, int x, int y,
			int width, int height) {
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
			// Entry [5] of a craft row holds its soul cost.
			DrawUtil.drawText(
					graphics,
					new StringBuffer().append("")
							.append(craftList[selectedIndex2][5]).toString(),
					165, 166, 0);
			return;
		case 1: {
			DrawUtil.setTextColor(16777215);
			short itemId;
			// Category 1 rebuilds descriptionLines on every draw from the selected craft entry.
			// Category 0 relies on descriptionLines being set elsewhere.
			descriptionLines = DrawUtil.wrapText(GameData
					.getItemStrings(itemId = craftList[selectedIndex2][0])[1],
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
		graphics.setClip(158, 89, 75, 160);
		drawFrame(graphics, 158, 89, 75, 160);
		// A null detailLines means an empty slot or a cleared item, and the panel then shows only
		// its frame.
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
				// statLabels is indexed in step with attributeNames, so both must have six
				// entries. Only category 7 fills statLabels, so this panel must be drawn after
				// loadItemData has loaded such an item.
				DrawUtil.drawText(graphics, statLabels[index], 222,
						155 + index * 13, 24);
			}
		}
	}

	private static void drawMaterialDetail(Graphics graphics, int x, int y,
			int width, int height) {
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
		// other pageCount leaves currentList unchanged.
		switch (pageCount) {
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
		listX = 8;
		listY = 38;
		listWidth = 142;
		listRowHeight = 212;
		drawFramedPanel(graphics, listX, listY, listWidth, listRowHeight,
				1201750);
		drawDivider(graphics, listX, listY + 29, listWidth);
		drawFrame(graphics, 158, 89, 75, 160);
		// A slot's row is 24 pixels below the one before it. Slot 0 and slot 6 get their own icons
		// and every other slot the shared one.
		for (int index = 0; index < MainCanvas.partyList[bagIndex].menuItemTexts.length; index++) {
			switch (index) {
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
			short itemId = MainCanvas.partyList[bagIndex].menuItemTexts[index][0];
			int cellWidth = 95;
			int cellY = rowY;
			int cellX = iconX;
			Graphics cellGraphics = graphics;
			cellX += 29;
			String label = "请装备";
			cellGraphics.setColor(1195839);
			// The fill and the two lines span the cell between the left and right end caps. The
			// right cap is the same image mirrored.
			cellGraphics.fillRect(cellX + equipFrameImage.getWidth(), cellY,
					cellWidth - (equipFrameImage.getWidth() << 1),
					equipFrameImage.getHeight());
			cellGraphics.setColor(31407);
			cellGraphics.drawLine(cellX + equipFrameImage.getWidth(), cellY, cellX
					+ cellWidth - equipFrameImage.getWidth(), cellY);
			cellGraphics.drawLine(cellX + equipFrameImage.getWidth(), cellY
					+ equipFrameImage.getHeight(), cellX + cellWidth
					- equipFrameImage.getWidth(), cellY
					+ equipFrameImage.getHeight());
			cellGraphics.drawImage(equipFrameImage, cellX, cellY, 0);
			DrawUtil.drawImageRegion(cellGraphics, equipFrameImage, 0, 0,
					equipFrameImage.getWidth(), equipFrameImage.getHeight(),
					cellX + cellWidth - equipFrameImage.getWidth(), cellY,
					DrawUtil.MIRROR_H);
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
					cellGraphics,
					label,
					cellX + 12,
					cellY + (equipFrameImage.getHeight() - 12) / 2, 0);
			// The slot cursor appears only while dialogState is 1, the slot selection mode. Tab
			// selection uses 2.
			if (index == slotIndex && dialogState == 1) {
				DrawUtil.drawImageRegion(graphics, cursorImage2, 0, 0,
						cursorImage2.getWidth(), cursorImage2.getHeight(),
						listX, listY + 34 + index * 24 + 5, DrawUtil.FLIP_V);
			}
		}
		DrawUtil.setTextColor(14722096);
		switch (slotIndex) {
		case 0: {
			DrawUtil.drawText(graphics, "法宝", listX + 20, listY + 8, 0);
			short itemId = MainCanvas.partyList[bagIndex].menuItemTexts[slotIndex][0];
			int panelHeight = 160;
			int panelWidth = 75;
			int panelY = 89;
			int panelX = 158;
			Graphics panelGraphics = graphics;
			graphics.setClip(158, 89, 75, 160);
			drawFrame(panelGraphics, 158, 89, 75, 160);
			if (itemId != 0) {
				DrawUtil.setTextColor(16777215);
				// This assumes loadItemData has run for this slot. A non-zero itemId with a null
				// detailLines would throw here.
				for (int line = 0; line < detailLines.length; line++) {
					DrawUtil.drawText(panelGraphics, detailLines[line], 166,
							97 + line * 14, 0);
				}
				DrawUtil.setTextColor(14722096);
				DrawUtil.drawText(panelGraphics, "等级", 166, 186, 0);
				DrawUtil.setTextColor(16777215);
				DrawUtil.drawText(
						panelGraphics,
						new StringBuffer().append("").append(itemId % 10).append(
								"/3").toString(), 209, 186, 0);
			}
			drawDivider(panelGraphics, 158, 172, 75);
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
			Graphics iconGraphics = graphics;
			switch (kind) {
			case 0:
				iconGraphics.drawImage(skillIcon3, x, y, 0);
				break;
			case 1:
				iconGraphics.drawImage(altSlotIcon, x, y, 0);
				break;
			case 2:
				iconGraphics.drawImage(tabIcon2, x, y, 0);
				break;
			case 3:
				iconGraphics.drawImage(tabIcon3, x, y, 0);
				break;
			default:
				break;
			}
			// The tab cursor shows only in tab selection mode (dialogState 2) and sits over the
			// current tab's icon.
			if (pageCount == index && dialogState == 2) {
				graphics.drawImage(cursorImage2, listX + 25 + index * 25 + 5,
						listY, 0);
			}
		}
		graphics.setColor(31407);
		// Seven row separators are drawn 20 pixels apart whatever the list length.
		for (int row = 0; row < 7; row++) {
			graphics.drawLine(listX + 25, listY + 75 + row * 20, listX
					+ listWidth - 12, listY + 75 + row * 20);
		}
		// A null list gets a scroll bar for zero entries, so the bar is still drawn.
		if (currentList != null) {
			drawScrollBar(graphics, listX + 3, listY + 29 + 42, 115,
					currentList.length);
		} else {
			drawScrollBar(graphics, listX + 3, listY + 29 + 42, 115, 0);
		}
		DrawUtil.setTextColor(14722096);
		// pageCount indexes itemHints and must stay from 0 to 3.
		DrawUtil.drawText(graphics, itemHints[pageCount], 15, listY + 29 + 2, 0);
		switch (pageCount) {
		case 0: {
			DrawUtil.drawText(graphics, "法器名称", listX + 25, listY + 29 + 20 + 5,
					0);
			DrawUtil.drawText(graphics, "耐久", listX + listWidth - 12, listY + 29
					+ 20 + 5, 24);
			int panelHeight = 160;
			int panelWidth = 75;
			int panelY = 89;
			int panelX = 158;
			Graphics panelGraphics = graphics;
			graphics.setClip(158, 89, 75, 160);
			drawFrame(panelGraphics, 158, 89, 75, 160);
			if (skillNames != null) {
				DrawUtil.setTextColor(14722096);
				DrawUtil.drawText(panelGraphics, "拥有技能", 164, 95, 0);
				if (currentList != null) {
					DrawUtil.setTextColor(16777215);
					DrawUtil.drawText(panelGraphics, new StringBuffer().append(
							savedTitle).append(":").toString(), 164, 108, 0);
					for (int line = 0; line < skillNames.length; line++) {
						DrawUtil.drawText(panelGraphics, skillNames[line], 164,
								121 + line * 14, 0);
					}
					for (int line = 0; line < optionNames.length; line++) {
						DrawUtil.drawText(panelGraphics, optionNames[line], 164,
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
					+ 20 + 5, 24);
			drawItemDetail(graphics, 158, 89, 75, 160);
			break;
		case 2:
			DrawUtil.drawText(graphics, "素材名称", listX + 25, listY + 29 + 20 + 5,
					0);
			DrawUtil.drawText(graphics, "数量", listX + listWidth - 12, listY + 29
					+ 20 + 5, 24);
			drawMaterialDetail(graphics, 158, 89, 75, 160);
			break;
		case 3:
			DrawUtil.drawText(graphics, "物品名称", listX + 25, listY + 29 + 20 + 5,
					0);
			DrawUtil.drawText(graphics, "数量", listX + listWidth - 12, listY + 29
					+ 20 + 5, 24);
			drawMaterialDetail(graphics, 158, 89, 75, 160);
			break;
		default:
			break;
		}
		DrawUtil.setTextColor(16777215);
		if (currentList != null) {
			if (currentList.length <= pageSize) {
				for (int row = 0; row < currentList.length; row++) {
					DrawUtil.drawText(graphics, GameData
							.getItemStrings(currentList[row][0])[0], listX + 25,
							listY + 75 + row * 20, 0);
					DrawUtil.drawText(
							graphics,
							new StringBuffer().append("").append(
									currentList[row][1]).toString(), listX
									+ listWidth - 12, listY + 75 + row * 20, 24);
					// The cursor is drawn only when selectedIndex2 falls inside the rows drawn
					// here, so a selection outside the visible page shows no cursor.
					if (selectedIndex2 == row) {
						DrawUtil.drawImageRegion(graphics, cursorImage2, 0, 0,
								cursorImage2.getWidth(), cursorImage2
										.getHeight(), listX + 25
										- cursorImage2.getWidth(), listY + 75
										+ 20 * (row - scrollOffset),
								DrawUtil.FLIP_V);
					}
				}
				// When the list fits on one page every row is drawn and scrollOffset is not added
				// to the text rows; the cursor row still subtracts scrollOffset, so it lines up
				// with the text only while scrollOffset is 0.
				return;
			}
			// Only one page of rows is shown, starting at the scroll offset
			for (int row = scrollOffset; row < pageSize + scrollOffset; row++) {
				DrawUtil.drawText(graphics, GameData
						.getItemStrings(currentList[row][0])[0], listX + 25,
						listY + 75 + 20 * (row - scrollOffset), 0);
				DrawUtil.drawText(graphics, new StringBuffer().append("").append(
						currentList[row][1]).toString(), listX + listWidth - 12,
						listY + 75 + 20 * (row - scrollOffset), 24);
				if (selectedIndex2 == row) {
					DrawUtil.drawImageRegion(graphics, cursorImage2, 0, 0,
							cursorImage2.getWidth(), cursorImage2.getHeight(),
							listX + 25 - cursorImage2.getWidth(), listY + 75
									+ 20 * (row - scrollOffset), DrawUtil.FLIP_V);
				}
			}
		}
	}
}
