import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen
{
	private static int screenWidth = 240;
	public static Image backgroundImage3;
	public static Image corner1Image;
	public static Image cursorImage2;
	private static Image mainPanelImage;
	private static Image headerBarImage;
	private static Image attrBarImage;
	private static Image statusTabIcon;
	public static Image equipTabIcon;
	private static Image craftTabIcon;
	private static Image itemTabIcon;
	private static Image tabIcon3;
	private static Image saveTabIcon;
	public static Image headerImage;
	public static Image rowBackgroundImage;
	public static Image digitImage;
	public static Image downButtonImage;
	public static Image nameJingImage;
	public static Image nameChuImage;
	public static Image nameHaImage;
	public static Image bannerImage2;
	public static Image nameLongImage;
	public static Image panelImage;
	public static Image jingTiaoImage;
	public static Image bottomBar;
	public static Image backButtonImage;
	private static Image materialImage;
	public static Image dialogIcon;
	public static Image backgroundImage2;
	public static Image selectFrameImage;
	public static Image backgroundImage;
	public static Image cursorImage;
	private static Image arrowImage;
	public static Image qiNumImage;
	public static Image bannerImage;
	private static Image borderImage;
	private static String[] tabNames = {"状态", "装备", "道具", "合成", "任务", "保存"};
	public static int menuState;
	private int highlightedTab = -1;
	private int scrollOffset2;
	private int cursorIndex;
	private static int categoryIndex;
	private static short[][] currentList;
	private int listX;
	private int listY;
	private int listWidth;
	private int listRowHeight;
	private static short[][] craftList;
	private static int dialogState = -1;
	private static int delayTicks = 12;
	private static int craftCount = 1;
	private static String[] helpTexts;
	private static int selectedIndex;
	public static short pageSize = 4;
	public static int selectedIndex2;
	private static int bagIndex;

	/**
	 * Draws the whole menu frame from back to front: background and panel, the tab row, the party
	 * strip, the bottom bar, the body for the current menuState, and last any dialog selected by
	 * dialogState, so dialogs always sit on top of the page content.
	 */
	public final void paint(Graphics paramGraphics)
	{
		drawBackground(paramGraphics);
		drawPanel(paramGraphics, 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		drawDivider(paramGraphics, 0, 30, MainCanvas.screenWidth);

		for (int tab = 0; tab < MenuScreen.tabNames.length; tab++)
		{
			// Tabs are laid out left to right from x = 50, each one panel width plus a 5 pixel gap
			// further on; the cursor below uses the same formula plus 6, so both must change
			// together.
			int tabX = 50 + tab * (mainPanelImage.getWidth() + 5);
			switch (tab)
			{
				case 0:
					paramGraphics.drawImage(mainPanelImage, tabX, 6, 0);
					paramGraphics.drawImage(statusTabIcon, tabX, 6, 0);
					// Once highlightedTab is set (not -1), every other tab gets headerBarImage
					// drawn over it, which dims all but the highlighted one; with -1 no tab is
					// dimmed.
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
			// The tab cursor marks the page being shown, but is left off when that tab is also the
			// highlighted one.
			if (menuState == tab && highlightedTab != tab)
			{
				DrawUtil.drawRegion(paramGraphics, MenuScreen.cursorImage2, 0, 0, MenuScreen.cursorImage2.getWidth(), MenuScreen.cursorImage2.getHeight(), 50 + tab * (mainPanelImage.getWidth() + 5) + 6, 20, DrawUtil.FLIP_VERTICAL);
			}
		}
		// Party member status strip at the bottom of the screen
		for (int member = 0; member < MainCanvas.partyList.length; member++)
		{
			short heroType = MainCanvas.partyList[member].heroType;
			int rowY = 258;
			// Party slots are 55 pixels apart starting at x = 7, so four members span up to x = 7
			// + 3 * 55 = 172 plus the slot width.
			int slotX = 7 + member * 55;
			// A heroType outside 0 to 3 draws no name image, but the bars below are still drawn
			// for it.
			switch (heroType)
			{
				case 0:
					paramGraphics.drawImage(nameLongImage, slotX + 6, 258, 0);
					break;
				case 1:
					paramGraphics.drawImage(bannerImage2, slotX + 6, 258, 0);
					break;
				case 2:
					paramGraphics.drawImage(nameHaImage, slotX + 6, 258, 0);
					break;
				case 3:
					paramGraphics.drawImage(nameChuImage, slotX + 6, 258, 0);
					break;
			}
			// Row heights come from nameChuImage for every hero, so all the name images are taken
			// to be the same height.
			rowY += nameChuImage.getHeight() + 2;
			paramGraphics.drawImage(nameJingImage, slotX, rowY, 0);
			drawFraction(paramGraphics, digitImage, slotX + 30, rowY, MainCanvas.findParty(heroType).getHp(), MainCanvas.findParty(heroType).getMaxHp());
			// Aligns the bar with the bottom of the label image, one pixel up, then lifts it 2
			// more pixels when drawn.
			int barY = rowY + (nameJingImage.getHeight() - jingTiaoImage.getHeight() - 1);
			drawProgressBar(paramGraphics, jingTiaoImage, slotX + nameJingImage.getWidth(), barY - 2, MainCanvas.findParty(heroType).getHp(), MainCanvas.findParty(heroType).getMaxHp());
			// Recomputed from the fixed strip top of 258 rather than from rowY, so the second row
			// sits one pixel below the first label image.
			rowY = 258 + nameChuImage.getHeight() + 2 + nameJingImage.getHeight() + 1;
			paramGraphics.drawImage(downButtonImage, slotX, rowY, 0);
			drawFraction(paramGraphics, digitImage, slotX + 30, rowY, MainCanvas.findParty(heroType).getMp(), MainCanvas.findParty(heroType).getMaxMp());
			barY = rowY + (nameJingImage.getHeight() - jingTiaoImage.getHeight() - 1);
			drawProgressBar(paramGraphics, panelImage, slotX + nameJingImage.getWidth(), barY - 2, MainCanvas.findParty(heroType).getMp(), MainCanvas.findParty(heroType).getMaxMp());
			// The equip page marks the member picked by bagIndex with a cursor above the slot;
			// bagIndex must stay a valid index into partyList while menuState is 1.
			if ((heroType == MainCanvas.partyList[MenuScreen.bagIndex].heroType) && (MenuScreen.menuState == 1) && (MenuScreen.dialogState != 10))
			{
				if (MenuScreen.dialogState == 1)
				{
					// In dialogState 1 the cursor bobs by animFrame % 3, so 0 to 2 pixels;
					// otherwise it stays still.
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
		DrawUtil.drawString(paramGraphics, "法魂", 26, MainCanvas.screenHeight - 19, 0);
		if (menuState == 0)
		{
			// Scrolling hint text in the bottom bar
			scrollOffset2 += 2;
			cursorIndex += 2;
			if (scrollOffset2 > 100)
			{
				scrollOffset2 = -110;
			}
			if (cursorIndex > 164)
			{
				cursorIndex = -46;
			}
			DrawUtil.setTextColor(12713984);
			// The clip keeps the scrolling text inside the bottom bar; this clip is never reset in
			// the code shown, so later drawing in this frame is clipped too unless a callee resets
			// it.
			paramGraphics.setClip(87, 302, 128, 14);
			DrawUtil.drawString(paramGraphics, "按“5”键恢复", 26 - scrollOffset2 + MainCanvas.charWidth * 7, MainCanvas.screenHeight - 19, 0);
			DrawUtil.drawString(paramGraphics, "队友精和神。", 26 - cursorIndex + MainCanvas.charWidth * 13, MainCanvas.screenHeight - 19, 0);
		}
		// Hero.seqId is drawn as the amount beside the bar label, and the craft dialog shows the
		// same value as the amount held.
		drawNumber(paramGraphics, digitImage, Hero.seqId, 70, MainCanvas.screenHeight - 19 + 5);
		paramGraphics.drawImage(bottomBar, 0, MainCanvas.screenHeight - 19, 0);
		paramGraphics.drawImage(backButtonImage, MainCanvas.screenWidth - backButtonImage.getWidth(), MainCanvas.screenHeight - 19, 0);
		switch (menuState)
		{
			case 0:
				listX = 10;
				listY = 33;
				listWidth = 220;
				listRowHeight = 55;
				// Four row backgrounds are always drawn, whatever the party size, so empty rows
				// still show a frame.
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
					// Each party box sets its own clip, which also replaces the bottom bar clip
					// set above.
					paramGraphics.setClip(boxX, boxY, boxW, boxH);
					paramGraphics.setColor(1067600);
					// The fill starts 27 pixels in, leaving the left strip for the vertical name
					// text.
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
					DrawUtil.drawRegion(paramGraphics, MenuScreen.corner1Image, 0, 0, MenuScreen.corner1Image.getWidth(), MenuScreen.corner1Image.getHeight(), boxX + boxW - MenuScreen.corner1Image.getWidth(), boxY, DrawUtil.FLIP_HORIZONTAL);
					DrawUtil.drawRegion(paramGraphics, MenuScreen.corner1Image, 0, 0, MenuScreen.corner1Image.getWidth(), MenuScreen.corner1Image.getHeight(), boxX, boxY + boxH - MenuScreen.corner1Image.getHeight(), DrawUtil.FLIP_VERTICAL);
					DrawUtil.drawRegion(paramGraphics, MenuScreen.corner1Image, 0, 0, MenuScreen.corner1Image.getWidth(), MenuScreen.corner1Image.getHeight(), boxX + boxW - MenuScreen.corner1Image.getWidth(), boxY + boxH - MenuScreen.corner1Image.getHeight(), DrawUtil.ROTATE_180);
					DrawUtil.setTextColor(16777215);
					// Names are drawn one character per line, 12 pixels apart, down the left
					// strip.
					switch (hero.heroType)
					{
						case 0:
							DrawUtil.drawString(paramGraphics, "百", boxX + 10, boxY + 9, 0);
							DrawUtil.drawString(paramGraphics, "紫", boxX + 10, boxY + 9 + 12, 0);
							DrawUtil.drawString(paramGraphics, "隆", boxX + 10, boxY + 9 + 24, 0);
							break;
						case 1:
							DrawUtil.drawString(paramGraphics, "百", boxX + 10, boxY + 9, 0);
							DrawUtil.drawString(paramGraphics, "紫", boxX + 10, boxY + 9 + 12, 0);
							DrawUtil.drawString(paramGraphics, "英", boxX + 10, boxY + 9 + 24, 0);
							break;
						case 2:
							DrawUtil.drawString(paramGraphics, "哈", boxX + 10, boxY + 9, 0);
							DrawUtil.drawString(paramGraphics, "格", boxX + 10, boxY + 9 + 12, 0);
							break;
						case 3:
							DrawUtil.drawString(paramGraphics, "楚", boxX + 10, boxY + 9, 0);
							DrawUtil.drawString(paramGraphics, "晴", boxX + 10, boxY + 9 + 12, 0);
							break;
					}
					paramGraphics.drawImage(MenuScreen.attrBarImage, boxX + 22, boxY + boxH - MenuScreen.attrBarImage.getHeight(), 0);
					DrawUtil.drawNumber(paramGraphics, MenuScreen.digitImage, hero.getTier(), boxX + 20, boxY + boxH - MenuScreen.attrBarImage.getHeight() + 5);
					hero.portrait.draw(paramGraphics, boxX + 50, boxY + boxH - 5, 0, false);
					DrawUtil.setTextColor(16698178);
					DrawUtil.drawString(paramGraphics, "属性", boxX + 76, boxY + 8, 0);
					DrawUtil.drawString(paramGraphics, "武", boxX + 76, boxY + 8 + 13, 0);
					DrawUtil.drawString(paramGraphics, "防", boxX + 76 + 36, boxY + 8 + 13, 0);
					DrawUtil.drawString(paramGraphics, "速", boxX + 76 + 72, boxY + 8 + 13, 0);
					DrawUtil.drawString(paramGraphics, "运", boxX + 76 + 108, boxY + 8 + 13, 0);
					DrawUtil.drawString(paramGraphics, "经验值", boxX + 76, boxY + 8 + 26, 0);
					DrawUtil.drawString(paramGraphics, "下一级", boxX + 76 + 66, boxY + 8 + 26, 0);
					DrawUtil.setTextColor(16777215);
					DrawUtil.drawString(paramGraphics, "" + hero.getElementName(), boxX + 76 + 26, boxY + 8, 0);
					DrawUtil.drawNumber(paramGraphics, MenuScreen.digitImage, hero.getAttack(), boxX + 76 + 6, boxY + 27);
					DrawUtil.drawNumber(paramGraphics, MenuScreen.digitImage, hero.getDefense(), boxX + 76 + 36 + 6, boxY + 27);
					DrawUtil.drawNumber(paramGraphics, MenuScreen.digitImage, hero.getSpeed(), boxX + 76 + 72 + 6, boxY + 27);
					DrawUtil.drawNumber(paramGraphics, MenuScreen.digitImage, hero.getAgility(), boxX + 76 + 108 + 6, boxY + 27);
					DrawUtil.drawNumber(paramGraphics, MenuScreen.digitImage, hero.getExp(), boxX + 113, boxY + 39);
					DrawUtil.drawNumber(paramGraphics, MenuScreen.digitImage, hero.getExpToNext(), boxX + 179, boxY + 39);
				}
				break;
			case 1:
				drawSlotPanel(paramGraphics);
				drawIconCluster(paramGraphics, 160, 35, 65, 50);
				break;
			case 2:
				drawTabPanel(paramGraphics);
				drawIconCluster(paramGraphics, 160, 35, 65, 50);
				break;
			case 3:
				drawItemScreen(paramGraphics);
				break;
			case 4:
				drawCraftScreen(paramGraphics);
				break;
			case 5:
				drawRecordList(paramGraphics);
				break;
		}
		int center;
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
				// The two arrows point up and down around the center and move in opposite
				// directions by animFrame % 2.
				paramGraphics.drawImage(MenuScreen.materialImage, MainCanvas.screenWidth >> 1, 37 - MainCanvas.animFrame % 2, 17);
				DrawUtil.drawRegion(paramGraphics, MenuScreen.materialImage, 0, 0, MenuScreen.materialImage.getWidth(), MenuScreen.materialImage.getHeight(), (MainCanvas.screenWidth >> 1) - (MenuScreen.materialImage.getWidth() >> 1), 243 + MainCanvas.animFrame % 2, DrawUtil.ROTATE_180);
				break;
			case 30:
				String kind = "法器";
				if (categoryIndex != 0)
				{
					kind = "材料";
				}
				drawFrameWithBackground(paramGraphics, 50, 45, 145, 75);
				DrawUtil.setTextColor(14722096);
				DrawUtil.drawString(paramGraphics, "合成该" + kind, 75, 76, 0);
				DrawUtil.drawString(paramGraphics, "个", 142 + MenuScreen.materialImage.getWidth(), 76, 0);
				paramGraphics.drawImage(MenuScreen.materialImage, 141, 76 - MenuScreen.materialImage.getHeight(), 0);
				DrawUtil.drawRegion(paramGraphics, MenuScreen.materialImage, 0, 0, MenuScreen.materialImage.getWidth(), MenuScreen.materialImage.getHeight(), 141, 90, DrawUtil.ROTATE_180);
				DrawUtil.setTextColor(16777215);
				DrawUtil.drawString(paramGraphics, "" + craftCount, 141, 76, 0);
				drawFrame(paramGraphics, 45, 145, 155, 90);
				DrawUtil.setTextColor(14722096);
				DrawUtil.drawString(paramGraphics, "需要素材", 58, 158, 0);
				DrawUtil.drawString(paramGraphics, "数量", 125, 158, 0);
				DrawUtil.drawString(paramGraphics, "持有", 160, 158, 0);
				DrawUtil.drawString(paramGraphics, "需要法魂", 58, 197, 0);
				DrawUtil.drawString(paramGraphics, "持有", 160, 197, 0);
				DrawUtil.setTextColor(16777215);
				// A material id of -1 means that recipe slot is empty and its row is skipped;
				// columns 2 and 4 hold the amount needed per craft and column 5 the cost, so each
				// is multiplied by craftCount.
				if (craftList[selectedIndex2][1] != -1)
				{
					DrawUtil.drawString(paramGraphics, "" + GameData.getItemStrings(craftList[selectedIndex2][1])[0], 58, 171, 0);
					DrawUtil.drawString(paramGraphics, "" + craftCount * craftList[selectedIndex2][2], 125, 171, 0);
					DrawUtil.drawString(paramGraphics, "" + GameData.getToolCount(craftList[selectedIndex2][1]), 160, 171, 0);
				}
				if (craftList[selectedIndex2][3] != -1)
				{
					DrawUtil.drawString(paramGraphics, "" + GameData.getItemStrings(craftList[selectedIndex2][3])[0], 58, 184, 0);
					DrawUtil.drawString(paramGraphics, "" + craftCount * craftList[selectedIndex2][4], 125, 184, 0);
					DrawUtil.drawString(paramGraphics, "" + GameData.getToolCount(craftList[selectedIndex2][3]), 160, 184, 0);
				}
				DrawUtil.drawString(paramGraphics, "" + craftCount * craftList[selectedIndex2][5], 58, 210, 0);
				DrawUtil.drawString(paramGraphics, "" + Hero.seqId, 160, 210, 0);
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
				// The constant 52 here is the width taken for the text when centering it in the
				// box.
				DrawUtil.drawString(paramGraphics, "法魂不足", 50 + (boxWidth - 52) / 2, center - 6, 0);
				// The confirm icon shows only after delayTicks has counted down to 0, so the
				// dialog can't be dismissed at once by accident.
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
				center = MainCanvas.screenWidth >> 1;
				drawFrameWithBackground(paramGraphics, center - 72, 100, 145, 75);
				DrawUtil.setTextColor(14722096);
				DrawUtil.drawString(paramGraphics, "无可更换装备", center, 120, 17);
				if (delayTicks == 0)
				{
					paramGraphics.drawImage(MenuScreen.dialogIcon, center, 170 - MenuScreen.dialogIcon.getHeight() - MainCanvas.animFrame % 2, 17);
				}
				break;
			case 131:
				drawDialogPanel(paramGraphics);
				break;
			case 11:
				drawTabs(paramGraphics);
				break;
			case 12:
				drawTabs(paramGraphics);
				break;
			case 13:
				drawTabs(paramGraphics);
				break;
			case 21:
				int dialogW = 10 * MainCanvas.charWidth;
				int dialogH = 6 * MainCanvas.lineHeight;
				int centerX = MainCanvas.screenWidth >> 1;
				int centerY = MainCanvas.screenHeight >> 1;
				drawFrameWithBackground(paramGraphics, centerX - dialogW / 2, centerY - dialogH / 2, dialogW, dialogH);
				DrawUtil.setTextColor(14722096);
				// This line centers on MenuScreen.screenWidth, a fixed 240, rather than on
				// MainCanvas.screenWidth as the frame does.
				DrawUtil.drawString(paramGraphics, "是否抽取: " + GameData.getItemStrings(currentList[selectedIndex2][0])[0], MenuScreen.screenWidth >> 1, centerY - dialogH / 2 + MainCanvas.lineHeight, 17);
				// Ids whose thousands digit is 6 read the reward from data column 3, all others
				// from column 1; for example id 6012 gives 6012 / 1000 = 6 and reads column 3.
				DrawUtil.drawString(paramGraphics, "获得法魂: " + GameData.getItemData(currentList[selectedIndex2][0])[(currentList[selectedIndex2][0] / 1000 == 6 ? 3 : 1)], MenuScreen.screenWidth >> 1, centerY - dialogH / 2 + (MainCanvas.lineHeight << 1), 17);
				DrawUtil.setTextColor(16777215);
				for (int option = 0; option < helpTexts.length; option++)
				{
					// Options are laid out 4 characters apart starting 30 pixels left of center;
					// the cursor is drawn just to the left of the chosen one.
					DrawUtil.drawString(paramGraphics, helpTexts[option], centerX + option * (4 * MainCanvas.charWidth) - 30, centerY - dialogH / 2 + (MainCanvas.lineHeight << 2), 0);
					if (selectedIndex == option)
					{
						DrawUtil.drawRegion(paramGraphics, MenuScreen.cursorImage2, 0, 0, MenuScreen.cursorImage2.getWidth(), MenuScreen.cursorImage2.getHeight(), centerX + option * (4 * MainCanvas.charWidth) - 30 - MenuScreen.cursorImage2.getWidth(), centerY - dialogH / 2 + (MainCanvas.lineHeight << 2), DrawUtil.ROTATE_90);
					}
				}
		}
	}
};
