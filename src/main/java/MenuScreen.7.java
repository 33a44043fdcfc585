import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Menu screen drawing routines for the upgrade, skill, equipment and item
// panels, the input handling for those menus, and shared number, bar and
// frame helpers.
public final class MenuScreen
{
	private static Image cornerImage2 = null;
	private static Image cornerImage3 = null;
	public static Image cursorImage2 = null;
	public static Image pointerImage = null;
	public static Image titleImage = null;
	public static Image iconImage = null;
	private static Image backgroundImage = null;

	/**
	 * 绘制升级法宝面板。
	 * @param graphics 图形
	 */
	private static void drawUpgradePanel(Graphics graphics)
	{
		int x = MainCanvas.screenWidth >> 1;
		int y = MainCanvas.screenHeight >> 1;
		int width = 145;
		int height = 75;
		drawFrameWithBackground(graphics, x - (width >> 1), 
				y - (height >> 1), width, height);
		DrawUtil.setTextColor(14722096);
		DrawUtil.drawString(graphics, "\u5347\u7ea7\u6cd5\u5b9d", x, y - (height >> 1) + 8,
				17);
		DrawUtil.drawString(graphics, "\u6fc0\u6d3b\u65b0\u6280\u80fd", x, y - (height >> 1) + 8
				+ 13, 17);
		// The cost is 1000 times the last decimal digit of the equipped id: id 23 costs 3000.
		DrawUtil.drawString(graphics, "\u9700\u6cd5\u9b42"
						+ 1000
						* (MainCanvas.partyList[bagIndex].equipSlots[slotIndex][0] % 10), 
						x, y - (height >> 1) + 8 + 26, 17);
		
		graphics.setColor(0xffffff);
		for (int i = 0; i < helpTexts.length; i++)
		{
			DrawUtil.drawString(graphics, helpTexts[i], x - 30 + i * 50, y
					- (height >> 1) + 8 + 39,
					0);
			if (i == selectedIndex)
			{
				// The cursor is drawn just left of the selected option, rotated 180 degrees.
				DrawUtil.drawRegion(graphics, cursorImage2, 0, 0,
						cursorImage2.getWidth(), cursorImage2.getHeight(), x
								- 30 + i * 50 - cursorImage2.getWidth(), y
								- (height >> 1) + 8 + 39 + 3, DrawUtil.TRANS_ROT180);
			}
		}
	}

	private static Image scrollDownImage = null;
	private static Image scrollTopCap = null;
	private static Image scrollBottomCap = null;
	public static Image dialogIcon = null;

	private static void drawDescriptionPanel(Graphics graphics)
	{
		int x = MainCanvas.screenWidth >> 1;
		int y = (MainCanvas.screenHeight >> 1) - 37;
		int width = 145;
		int height = 75;
		drawFrameWithBackground(graphics, x - (width >> 1), y, width, height);
		DrawUtil.setTextColor(14722096); 
		for (int i = 0; i < descriptionLines.length; i++) 
		{
			DrawUtil.drawString(graphics, descriptionLines[i], x, y + MainCanvas.fontHeight + i * 12,
					17);
		}
		// The continue icon appears only once the delay has run out, and it bobs one pixel on
		// alternate animation frames.
		if (delayTicks == 0)
        {
			graphics.drawImage(dialogIcon, x, y + height 
					- dialogIcon.getHeight() - MainCanvas.animFrame % 2, 
					17);
        }
	}

	private static int delayTicks = 0x0c;
	private static String[] helpTexts = null;
	public static String[] descriptionLines;
	
	/**
	 * 减少精力。
	 * @param seqId 精力减少量
	 */
	private static void reduceStamina(int seqId)
	{
		// Stamina is clamped at zero rather than going negative.
		Hero.seqId -= seqId;
		if (Hero.seqId <= 0)
		{
			Hero.seqId = 0;
		}
	}

	private static String[] descriptions;
	public static short pageSize = 4;
	public static short scrollOffset = 0;
	public static int selectedIndex2 = 0;
	private static String[][] detailRows =  null;
	
	/**
	 * 绘制技能面板。
	 * @param graphics 图形
	 */
	private static void drawSkillPanel(Graphics graphics)
	{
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
		DrawUtil.drawString(graphics, "\u62e5\u6709\u6280\u80fd", x + 40, y + 10,
				0);
		DrawUtil.drawString(graphics, "\u6d88\u8017\u795e", x + 155, y + 10, 0);
		
		DrawUtil.setTextColor(31407);  
		for (int i = 0; i < 5; i++)
		{
			graphics.drawLine(x + 40, y + 25 + i * 20, width, y + 25 + i
					* 20);
		}
		
		DrawUtil.setTextColor(16777215);
		// A list that fits on one page is drawn from row 0 with a cursor. A longer list shows
		// pageSize rows starting at scrollOffset, and this panel draws no cursor for them.
		if (detailRows.length <= pageSize) 
		{
			for (int i = 0; i < detailRows.length; i++)
			{ 
				DrawUtil.drawString(graphics, detailRows[i][0], x + 40, (y + 28) + (i * 20),
						0);
				
				DrawUtil.drawString(graphics, "" + detailRows[i][3], x + 155, (y + 28) + (i * 20),
						0);
				
				if (selectedIndex2 == i)
				{
					DrawUtil.drawRegion(graphics, cursorImage2, 0, 0, 
							cursorImage2.getWidth(),
							cursorImage2.getHeight(), 
							x + 40 - cursorImage2.getWidth(),
							28 + y + i * 20 + 5, DrawUtil.TRANS_ROT180);
				}
			}
		}
		else 
		{
			// The loop needs scrollOffset + pageSize to be no more than detailRows.length.
			for (int i = scrollOffset; i < pageSize + scrollOffset; i++)
			{
				DrawUtil.drawString(graphics, detailRows[i][0], x + 40,
						28 + y + 20 * (i - scrollOffset), 0);

				DrawUtil.drawString(graphics, "" + detailRows[i][3], x + 155,
						28 + y + 20 * (i - scrollOffset), 0);
			}
		}
		DrawUtil.setTextColor(16777215);
		for (int i = 0; i < descriptionLines.length; i++)
		{
			DrawUtil.drawString(graphics, descriptionLines[i], x + 8,
					29 + y + height - 80 + i * 13, 0);
		}
		for (int i = 0; i < descriptions.length; i++)
		{
			DrawUtil.drawString(graphics, descriptions[i], x + 140,
					29 + y + height - 80 + i * 13, 0);
		}
	}

	private static int slotIndex = 0;  
	private static int bagIndex = 0;  
	
	/**
	 * 绘制装备面板。
	 * @param graphics 图形
	 */
	private static void drawEquipPanel(Graphics graphics) {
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
		DrawUtil.drawString(graphics, "\u6cd5\u5668\u540d\u79f0", x + 40, y + 10,
				0);
		DrawUtil.drawString(graphics, "\u8010\u4e45", x + 155, y + 10, 0);
		
		DrawUtil.setTextColor(31407);  
		for (int i = 0; i < 5; i++)
		{
			graphics.drawLine(x + 40, y + 25 + i * 20, width, y + 25 + i
					* 20);
		}
		
		// The headings and grid are still drawn when no armor has been gained. Only the rows and
		// details are skipped.
		if (GameData.gainedArmor == null) 
			return;

		DrawUtil.setTextColor(16777215); 
		if (detailRows.length <= pageSize) 
		{
			for (int i = 0; i < detailRows.length; i++)
			{ 
				DrawUtil.drawString(graphics, detailRows[i][0], x + 40, (y + 28) + (i * 20),
						0);
				
				DrawUtil.drawString(graphics, "" + detailRows[i][1], x + 155, (y + 28) + (i * 20),
						0);
				
				if (selectedIndex2 == i)
				{
					DrawUtil.drawRegion(graphics, cursorImage2, 0, 0, 
							cursorImage2.getWidth(),
							cursorImage2.getHeight(), 
							x + 40 - cursorImage2.getWidth(),
							28 + y + i * 20 + 5, DrawUtil.TRANS_ROT180);
				}
			}
		}
		else 
		{
			for (int i = scrollOffset; i < pageSize + scrollOffset; i++)
			{
				DrawUtil.drawString(graphics, detailRows[i][0], x + 40,
						28 + y + 20 * (i - scrollOffset), 0);

				DrawUtil.drawString(graphics, "" + detailRows[i][1], x + 155,
						28 + y + 20 * (i - scrollOffset), 0);

				if (selectedIndex2 == i)
				{
					DrawUtil.drawRegion(graphics, cursorImage2, 0, 0, 
							cursorImage2.getWidth(),
							cursorImage2.getHeight(), 
							x + 40 - cursorImage2.getWidth(),
							28 + y + 20 * (i - scrollOffset) + 5, DrawUtil.TRANS_ROT180);
				}
			}
		}
		
		DrawUtil.setTextColor(14722096);
		// Column 2 holds the skill name of the selected armor.
		DrawUtil.drawString(graphics, "\u62e5\u6709\u6280\u80fd:" + detailRows[selectedIndex2][2],
				x + 8, y + 120,	0);
		
		DrawUtil.setTextColor(16777215);
		for (int i = 0; i < descriptionLines.length; i++)
		{
			DrawUtil.drawString(graphics, descriptionLines[i], x + 8,
					42 + y + height - 80 + i * 13, 0);
		}
		for (int i = 0; i < descriptions.length; i++)
		{
			DrawUtil.drawString(graphics, descriptions[i], x + 128,
					29 + y + height - 80 + i * 13, 0);
		}
	}
	
	private static void drawItemDetail(Graphics graphics) {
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
		DrawUtil.drawString(graphics, "\u6cd5\u5177\u540d\u79f0", x + 59, y + 10,
				0); 
		DrawUtil.drawString(graphics, "\u6570\u91cf", x + 139, y + 10, 0);

		DrawUtil.setTextColor(16777215); 
		if (detailRows.length <= pageSize) 
		{
			for (int i = 0; i < detailRows.length; i++)
			{ 
				// The name is centred in the 206-pixel panel on the basis of 12-pixel glyphs, then
				// moved 20 left. A four-character name lands at 17 + 79 - 20 = 76.
				DrawUtil.drawString(graphics, detailRows[i][0], 17 + (206 - detailRows[i][0].length() * 12) / 2 - 20, (y + 28) + (i * 20),
						0);
				
				DrawUtil.drawString(graphics, "" + GameData.gainedItems[i][1], x + 146, (y + 28) + (i * 20),
						0);
				
				if (selectedIndex2 == i)
				{
					DrawUtil.drawRegion(graphics, cursorImage2, 0, 0, 
							cursorImage2.getWidth(),
							cursorImage2.getHeight(), 
							x + 40 - cursorImage2.getWidth(),
							28 + y + i * 20 + 5, DrawUtil.TRANS_ROT180);
				}
			}
		}
		else 
		{
			for (int i = scrollOffset; i < pageSize + scrollOffset; i++)
			{
				DrawUtil.drawString(graphics, detailRows[i][0], 17 + (206 - detailRows[i][0].length() * 12) / 2 - 20,
						28 + y + 20 * (i - scrollOffset), 0);

				DrawUtil.drawString(graphics, "" + GameData.gainedItems[i][1], 163,
						28 + y + 20 * (i - scrollOffset), 0);

				if (selectedIndex2 == i)
				{
					DrawUtil.drawRegion(graphics, cursorImage2, 0, 0, 
							cursorImage2.getWidth(),
							cursorImage2.getHeight(), 
							x + 40 - cursorImage2.getWidth(),
							28 + y + 20 * (i - scrollOffset) + 5, DrawUtil.TRANS_ROT180);
				}
			}
		}
		
		// The selected item's description is wrapped to 96 pixels for the lower pane.
		String[] detailLines = DrawUtil.wrapText(detailRows[selectedIndex2][1], 96, 0);
		DrawUtil.setTextColor(16777215);
		for (int i = 0; i < detailLines.length; i++)
		{
			DrawUtil.drawString(graphics, detailLines[i], x + 12,
					29 + y + height - 80 + i * 13, 0);
		}
		 
		DrawUtil.setTextColor(14722096); 

		DrawUtil.drawString(graphics, "\u9632", x + 103, y + 120, 0);
		DrawUtil.drawString(graphics, "\u901f", x + 103, y + 133, 0);
		DrawUtil.drawString(graphics, "\u8fd0", x + 103, y + 146, 0);
		DrawUtil.drawString(graphics, "\u514d\u75ab", x + 143, y + 120, 0);
		DrawUtil.drawString(graphics, "\u514d\u75ab", x + 143, y + 133, 0);
		
		DrawUtil.setTextColor(16777215);
		// The values use anchor 24, so they are right-aligned against their labels.
		DrawUtil.drawString(graphics, detailRows[selectedIndex2][2],
				x + 138, y + 120,	24);
		DrawUtil.drawString(graphics, detailRows[selectedIndex2][3],
				x + 138, y + 133,	24);
		DrawUtil.drawString(graphics, detailRows[selectedIndex2][4],
				x + 138, y + 146,	24);
		DrawUtil.drawString(graphics, detailRows[selectedIndex2][5],
				x + 183, y + 120,	24);
		DrawUtil.drawString(graphics, detailRows[selectedIndex2][6],
				x + 183, y + 133,	24);
		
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
		int dy = 0;
		if (listLength <= pageSize)
		{
			dy = 0;
		}
		else
		{
			// Thumb offset is proportional to how far the list is scrolled. Multiplying before
			// dividing keeps the integer result: height 60, offset 2, 7 rows and page 4 gives 60 *
			// 2 / 3 = 40.
			dy = height * scrollOffset / (listLength - pageSize);
		}

		// The track is lengthened by the thumb height, so the thumb still fits inside it at the
		// largest offset.
		int h = height + scrollDownImage.getHeight();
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

		// The end caps are drawn outside the track, above y and below y + h.
		graphics.drawImage(scrollTopCap, x, y - scrollTopCap.getHeight(),
				0);

		graphics.drawImage(scrollBottomCap, x, y + h, 0);

		graphics.drawImage(scrollDownImage, x + 1, y + dy, 0);
	}

	public static Image frameImage = null;
	private static int selectedIndex = 0;
	
	/**
	 * 绘制选项卡。
	 * @param graphics 图形
	 */
	private static void drawTabs(Graphics graphics)
	{
		drawFrameWithBackground(graphics,
				(MainCanvas.screenWidth >> 1) - 72,
				(MainCanvas.screenHeight >> 1) - 37, 145, 75);

		DrawUtil.setTextColor(0xffffff);
		// The options are laid out 54 pixels apart on fixed screen coordinates, not relative to
		// the frame.
		for (int i = 0; i < helpTexts.length; i++)
		{
			DrawUtil.drawString(graphics, helpTexts[i], 73 + 12 + i * 54, 140 + 14,
					0);

			if (selectedIndex == i)
			{
				DrawUtil.drawRegion(graphics, cursorImage2, 0, 0,
						cursorImage2.getWidth(), cursorImage2.getHeight(),
						88 + i * 54 - cursorImage2.getWidth() - 5,
						140 + 14 + (cursorImage2.getHeight() >> 1) - 2,
						DrawUtil.TRANS_ROT180);
			}
		}
	}

	/**
	 * 处理菜单输入。
	 */
	private void handleMenuInput()
	{ 
		// Keys 10 and 4 move to the previous option and keys 12 and 6 to the next, each wrapping
		// around the ends of helpTexts.
		if (MainCanvas.consumeKey(10) 
				|| MainCanvas.consumeKey(4))
		{
			selectedIndex--;
			if (selectedIndex < 0)
			{
				selectedIndex = helpTexts.length - 1;
			}
		}
		if (MainCanvas.consumeKey(12)
				|| MainCanvas.consumeKey(6))
        {
			selectedIndex++;
			if (selectedIndex >= helpTexts.length)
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
		// Keys 14, 5 and 17 all confirm. consumeKey is called for each, so all three are consumed
		// in any case.
		if (MainCanvas.consumeKey(14)
				|| MainCanvas.consumeKey(5)  
				|| MainCanvas.consumeKey(17))
		{ 
			switch (selectedIndex)
			{
				case 0: // 选特技 
					// With no armor gained there are no rows to build, so the screen switches to
					// mode 123.
					if (GameData.gainedArmor == null)
					{
						setMode(123);
						break;
					}
					
					short[] armor = null;
					String[] str = null; 
					// Row columns: 0 name, 1 "current/max" durability, and 2 to 4 the skill
					// strings. drawEquipPanel shows column 1 and uses column 2 as the skill name.
					// The two wrapped texts are set up from row 0.
					detailRows = new String[GameData.gainedArmor.length][5];
					for (int i = 0; i < detailRows.length; i++){
						armor = GameData.getItemData(GameData.gainedArmor[i][0]);
						str = GameData.getSkillStrings(armor[1]);
						detailRows[i][0] = GameData.getItemStrings(GameData.gainedArmor[i][0])[0];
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
					if (MainCanvas.partyList[bagIndex].equipSlots[slotIndex][0] != 0)
					{
						// Both slot values are read before the slot is cleared, so the armor goes
						// back to the gained list with its level kept.
						short gainedId = MainCanvas.partyList[bagIndex].equipSlots[slotIndex][0];
						short level = MainCanvas.partyList[bagIndex].equipSlots[slotIndex][1]; 
						MainCanvas.partyList[bagIndex].equipSlots[slotIndex][0] = 0;
						MainCanvas.partyList[bagIndex].equipSlots[slotIndex][1] = 0;
						GameData.addGainedArmor(gainedId, level);
					}
					setMode(1);
					break;
			} 
		}  
		// Backing out resets the selection and drops helpTexts, so they must be set again before
		// this menu is next drawn or handled.
		if (MainCanvas.consumeKey(18))
		{ 
			setMode(1);
			selectedIndex = 0;
			helpTexts = null;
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
				selectedIndex = helpTexts.length - 1;
			}
		}
		if (MainCanvas.consumeKey(12)
				|| MainCanvas.consumeKey(6))
        {
			selectedIndex++;
			if (selectedIndex >= helpTexts.length)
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
					// With no items gained the screen switches to mode 130 instead of building
					// rows.
					if (GameData.gainedItems == null)
					{
						setMode(130);
						break;
					}
					short[]  skill = null; 
					String[] help = null;
					// Row columns: 0 name, 1 description, 2 to 4 the values from getCloseData
					// indexes 1 to 3, and 5 and 6 quality names. drawItemDetail reads all seven.
					detailRows = new String[GameData.gainedItems.length][7];
					for (int i = 0; i < detailRows.length; i++){
						skill = GameData.getCloseData(GameData.gainedItems[i][0]); 
						help = GameData.getItemStrings(GameData.gainedItems[i][0]);
						detailRows[i][0] = help[0]; 
						detailRows[i][1] = help[1];  
						detailRows[i][2] = "" + skill[1]; 
						detailRows[i][3] = "" + skill[2];
						// The rows are built in the same order as GameData.gainedItems, and
						// drawItemDetail reads each row's quantity from gainedItems at the same
						// index, so the two must stay aligned.
						detailRows[i][4] = "" + skill[3];
						detailRows[i][5] = qualityName(skill[4]);
						detailRows[i][6] = qualityName(skill[5]);
					}
					setMode(131);
					break;
				case 1:
					// The skill is cleared only when the slot holds something. The mode returns to
					// 1 in either case.
					if (MainCanvas.partyList[bagIndex].equipSlots[slotIndex][0] != 0)
					{
						MainCanvas.partyList[bagIndex].equipSkill(0);
					}
					setMode(1);
					break;
			} 
		}  
		if (MainCanvas.consumeKey(18))
		{ 
			setMode(1);
			selectedIndex = 0;
			helpTexts = null;
		}
	}
	 
	private static void drawFraction(Graphics graphics, Image image, int x, int y,
			int numerator, int denominator)
	{
		int sbH = image.getHeight();
		// The number strip holds 13 equal glyphs; glyph n for digits 0 to 9 and glyph 10 for the
		// separator.
		int sbW = image.getWidth() / 13;
		DrawUtil.drawRegion(graphics, image, sbW * 10, 0, sbW, sbH, x, y,
				0);

		// The numerator ends one glyph left of the separator. Because drawNumber grows leftward,
		// the denominator is anchored at its digit count: 250 with 6-pixel glyphs puts its last
		// digit at x + 18, and its first at x + 6, just right of the separator.
		MenuScreen.drawNumber(graphics, image, numerator, x - sbW, y);
		MenuScreen.drawNumber(graphics, image, denominator,
				x + MenuScreen.countDigits(denominator) * sbW, y);
	}

	public static void drawNumber(Graphics graphics, Image image, int number, int x,
			int y)
	{
		try
		{
			if (number == 0)
			{
				DrawUtil.drawRegion(graphics, image, 0, 0, image.getWidth() / 13,
						image.getHeight(), x, y, 0);
				return;
			}
			// Digits are drawn right to left: x is the position of the last digit, and each digit
			// moves one glyph left. For example, 305 puts 5 at x, 0 at x - w and 3 at x - 2w. A
			// number of zero or less never enters the loop, so zero gets its own glyph above and
			// negatives draw nothing.
			while (number > 0)
			{
				DrawUtil.drawRegion(graphics, image, (image.getWidth() / 13)
						* (number % 10), 0, image.getWidth() / 13, image
						.getHeight(), x, y, 0);
				x -= image.getWidth() / 13;
				number = number / 10;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns 0 for negatives and 1 for anything of 100000 or more. Callers use it only as a glyph
	 * count for layout.
	 */
	public static int countDigits(int number)
	{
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
		graphics.setColor(0x13049);
		graphics.fillRect(x, y, image.getWidth() + 2, image.getHeight() + 2);

		graphics.setColor(0x2e2e2e);
		graphics.fillRect(x + 1, y + 1, image.getWidth(), image.getHeight());

		// The clip is reset to the whole screen so the filled part is not cut off by an earlier
		// clip.
		graphics.setClip(0, 0, MainCanvas.screenWidth,
				MainCanvas.screenHeight);
		// Filled width is the image width scaled by value / maxValue. A 100-pixel bar at 30 of 120
		// shows 25 pixels. A maxValue of zero throws ArithmeticException.
		DrawUtil.drawRegion(graphics, image, 0, 0, 
				image.getWidth() * value / maxValue, image.getHeight(), x + 1, y + 1,
				0);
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
		graphics.setColor(color);
		// The fill is inset 4 pixels, inside the four border lines drawn below.
		graphics.fillRect(x + 4, y + 4, width - 8, height - 8);

		graphics.setColor(0x54c75);
		graphics.drawLine(x, y, x + width, y);
		// The bottom lines are shortened by 12 at each end, and the side lines stop 12 above the
		// bottom, leaving room for the bottom corner images.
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

		// The top corners sit one pixel outside the frame, and the right one is the left corner
		// mirrored.
		graphics.drawImage(cornerImage2, x - 1, y - 1, 0);
		DrawUtil.drawRegion(graphics, cornerImage2, 0, 0, cornerImage2.getWidth(),
				cornerImage2.getHeight(),  
				x + width - cornerImage2.getWidth() + 1, y - 1,
				DrawUtil.TRANS_MIRROR); 
		DrawUtil.drawRegion(graphics, cornerImage3, 0, 0, cornerImage3.getWidth(),
				cornerImage3.getHeight(), x, y + height
						- cornerImage3.getHeight(), DrawUtil.TRANS_ROT180);
		DrawUtil.drawRegion(graphics, cornerImage3, 0, 0, cornerImage3.getWidth(),
				cornerImage3.getHeight(), x + width - cornerImage3.getWidth(),
				y + height - cornerImage3.getHeight(), DrawUtil.TRANS_ROT270);
	}
}
