/*
 * Runs the screen effects and text steps of event scripts. Each init method reads its parameters
 * from an EventScript's data array and sets counters, overlay buffers or text arrays on that
 * script; a step method then advances them once per tick and sets finished, and a draw method
 * paints the current state. State is shared through the script object and through statics, chiefly
 * MainCanvas.instance.overlayPixels, a 40 by 40 pixel tile that drawing stamps across the screen,
 * and EventScript.fadeState, which grows boxes in while it counts down. Text pages are wrapped
 * into lines, marked by parseColorCodes, revealed a character at a time by advanceText and painted
 * by drawText, so wrapping and marking must come before advancing and drawing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TransitionHelper {
	public int passCounter = 20;

	/**
	 * Prepares a flash. data[2] gives the number of extra steps updateFlash runs, and the overlay
	 * tile is filled with the current EventScript.flashColor. The buffer holds 1600 values, which
	 * is one 40 by 40 tile as drawFadeTiles reads it.
	 */
	public static void initFade(final EventScript script) {
		script.counter = script.data[2];
		MainCanvas.instance.overlayPixels = new int[160 * 10];
		for (int i = 0; i < MainCanvas.instance.overlayPixels.length; ++i) {
			MainCanvas.instance.overlayPixels[i] = EventScript.flashColor;
		}
	}

	/**
	 * Each call swaps flashColor between -16777216 and -1 and leaves any other value as it is,
	 * refills the tile, then counts down. With a counter of 3 from initFade the tile is refilled
	 * on four calls: the fourth finds counter 0, frees the overlay and marks the script finished.
	 */
	public static void updateFlash(final EventScript script) {
		switch (EventScript.flashColor) {
		case -16777216: {
			EventScript.flashColor = -1;
			break;
		}
		case -1: {
			EventScript.flashColor = -16777216;
			break;
		}
		}
		for (int i = 0; i < MainCanvas.instance.overlayPixels.length; ++i) {
			MainCanvas.instance.overlayPixels[i] = EventScript.flashColor;
		}
		if (script.counter > 0) {
			--script.counter;
			return;
		}
		// From here overlayPixels is null until initFade or initTransition allocates it again.
		MainCanvas.instance.overlayPixels = null;
		script.counter = 0;
		script.finished = true;
	}

	/**
	 * Stamps the 40-pixel tile on a 6 by 8 grid, covering x 0 to 240 and y 0 to 320 whatever the
	 * screen size. drawRGB with processAlpha true blends each pixel by its alpha byte.
	 * overlayPixels must be non-null, so this belongs between initFade and the end of updateFlash.
	 */
	public static void drawFadeTiles(final Graphics g) {
		g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		g.setColor(0);
		for (int row = 0; row < 8; ++row) {
			for (int col = 0; col < 6; ++col) {
				g.drawRGB(MainCanvas.instance.overlayPixels, 0, 40, col * 40, row * 40, 40, 40, true);
			}
		}
	}

	/**
	 * Cuts the script name at index into 8-character pieces for drawDialogBox. lineCount is the
	 * length divided by 8, rounded up, and is at least 1, so an empty name gives one empty line.
	 * For a 19-character name, 19 / 8 = 2 with remainder 3, giving 3 lines of 8, 8 and 3
	 * characters. The count is a byte, which holds up to 127 lines.
	 */
	public static void splitTextLines(final EventScript script, final short index) {
		try {
			final String engName = MainCanvas.instance.getCurrentScript().names[index];
			byte lineCount = 1;
			if (engName.length() > 8) {
				lineCount = (byte)(engName.length() / 8);
				if (engName.length() % 8 != 0) {
					++lineCount;
				}
			}
			script.texts = new String[lineCount];
			for (int i = 0; i < lineCount; ++i) {
				if (i == lineCount - 1) {
					// i << 3 is i * 8. The last piece takes everything that remains, so it may be
					// shorter than 8.
					script.texts[i] = engName.substring(i << 3);
				}
				else {
					script.texts[i] = engName.substring(i << 3, (i << 3) + 8);
				}
			}
		}
		catch (RuntimeException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Centres a frame ten characters wide and two lines taller than the text. While
	 * EventScript.fadeState is above 1, each call decrements it and divides the size and the
	 * distance from the centre by the new value, so the box grows out from the screen centre. Text
	 * is drawn only once fadeState is 1 or below.
	 */
	public static void drawDialogBox(final EventScript script, final Graphics g) {
		int boxHeight = MainCanvas.lineHeight * (script.texts.length + 2);
		int boxWidth = MainCanvas.charWidth * 10;
		int boxY = MainCanvas.screenHeight / 2 - boxHeight / 2;
		int boxX = MainCanvas.screenWidth / 2 - boxWidth / 2;
		if (EventScript.fadeState > 1) {
			--EventScript.fadeState;
			// The offset is scaled from the screen centre, not from the corner, so the box stays
			// centred. With a 240-wide screen, boxX 70 and a new fadeState of 2, x becomes 120 -
			// 50 / 2 = 95.
			boxX = ((MainCanvas.screenWidth >> 1) - ((MainCanvas.screenWidth >> 1) - boxX) / EventScript.fadeState);
			boxY = ((MainCanvas.screenHeight >> 1) - ((MainCanvas.screenHeight >> 1) - boxY) / EventScript.fadeState);
			boxWidth /= EventScript.fadeState;
			boxHeight /= EventScript.fadeState;
		}
		// When (lines + 2) character widths reach the current box width, the frame takes that
		// width instead of boxWidth, still starting at boxX.
		if ((script.texts.length + 2) * MainCanvas.charWidth >= boxWidth) {
			MenuScreen.drawFrame(g, boxX, boxY, (script.texts.length + 2) * MainCanvas.charWidth, boxHeight);
			// Phase 12 adds the icon at the bottom centre, bobbing by animFrame % 3, that is 0 to
			// 2 pixels.
			if (script.phase == 12) {
				g.drawImage(MenuScreen.dialogIcon, MainCanvas.screenWidth >> 1, boxY + boxHeight - MenuScreen.dialogIcon.getHeight() + MainCanvas.animFrame % 3, Graphics.HCENTER | Graphics.TOP);
			}
		}
		else {
			MenuScreen.drawFrame(g, boxX, boxY, boxWidth, boxHeight);
			if (script.phase == 12) {
				g.drawImage(MenuScreen.dialogIcon, MainCanvas.screenWidth >> 1, boxY + boxHeight - MenuScreen.dialogIcon.getHeight() + MainCanvas.animFrame % 3, Graphics.HCENTER | Graphics.TOP);
			}
		}
		// Text waits until the grow-in has finished.
		if (EventScript.fadeState > 1) {
			return;
		}
		DrawUtil.setTextColor(16767884);
		for (short i = 0; i < script.texts.length; ++i) {
			// Lines start 5 pixels below the frame top, one lineHeight apart.
			DrawUtil.drawText(g, script.texts[i], MainCanvas.screenWidth / 2, boxY + 5 + MainCanvas.lineHeight * i, Graphics.HCENTER | Graphics.TOP);
		}
	}

	/**
	 * Drawn by drawTextScreen at y 75. It must be set before that method runs, since its height
	 * also places the text below it.
	 */
	public static Image titleImage;

	/**
	 * Clears the whole screen with colour 0, draws titleImage at (0, 75) and centres each line of
	 * script.texts under it. Once tickCounter passes 15, the icon appears at the bottom right and
	 * moves up by tickCounter % 3 pixels.
	 */
	public static void drawTextScreen(final EventScript script, final Graphics g) {
		g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		g.drawImage(TransitionHelper.titleImage, 0, 75, 0);
		g.setColor(16767884);
		for (short i = 0; i < script.texts.length; ++i) {
			DrawUtil.drawText(g, script.texts[i], MainCanvas.screenWidth >> 1, 75 + TransitionHelper.titleImage.getHeight() + i * MainCanvas.lineHeight, Graphics.HCENTER | Graphics.TOP);
		}
		if (script.tickCounter > 15) {
			g.drawImage(MenuScreen.dialogIcon, MainCanvas.screenWidth - MenuScreen.dialogIcon.getWidth(), MainCanvas.screenHeight - MenuScreen.dialogIcon.getHeight() - script.tickCounter % 3, 0);
		}
	}

	/**
	 * Sets up a battle from the script data. data[2] becomes the active party count and, when
	 * non-zero, also sets Battle.restoreAfter; data[3] is the enemy count and data[4] their level.
	 * battleState becomes 1.
	 */
	public static void initSceneData(final EventScript script) {
		MainCanvas.encounterMonsterIndex = -1;
		MainCanvas.activePartyCount = (byte)script.data[2];
		Battle.restoreAfter = (script.data[2] != 0);
		// Each enemy reads its phase from data[5] on, so data must hold data[3] + 5 entries; all
		// of them share the unitLevel value from data[4].
		Battle.enemies = new Hero[script.data[3]];
		for (short i = 0; i < Battle.enemies.length; ++i) {
			Battle.enemies[i] = new Hero();
			Battle.enemies[i].phase = script.data[i + 4 + 1];
			Battle.enemies[i].unitLevel = script.data[4];
		}
		MainCanvas.encounterMonsterIndex = -1;
		MainCanvas.battleState = 1;
		// An existing player is reused, so setAnimation(0) runs only when the player is first
		// created.
		if (MainCanvas.battlePlayer == null) {
			MainCanvas.battlePlayer = new CartoonPlayer(MainCanvas.zhandouQiepingAni);
			MainCanvas.battlePlayer.setAnimation(0);
		}
	}

	/**
	 * Picks the style: a data[3] of -1 takes a random value from DrawUtil.randomInt(0, 5), any
	 * other value is used as given. data[2] picks the direction. With 0 the counter runs up from 0
	 * and the shapes shrink away, uncovering the screen; with any other value it starts at the top
	 * and runs down, so the shapes grow until they cover it.
	 */
	public static void initTransition(final EventScript script) {
		if (script.data[3] == -1) {
			script.transitionStyle = (byte)DrawUtil.randomInt(0, 5);
		}
		else {
			script.transitionStyle = (byte)script.data[3];
		}
		// The screen starts uncovered each time; stepTransition sets blackScreen again only when a
		// covering run ends.
		MainCanvas.instance.blackScreen = false;
		if (script.data[2] == 0) {
			script.counter = 0;
			// For an uncovering run, styles 6 and 7 start with a tile filled with -16777216.
			// stepTransition overwrites the whole tile on every step.
			if (script.transitionStyle == 6) {
				MainCanvas.instance.overlayPixels = new int[1600];
				for (int i = 0; i < MainCanvas.instance.overlayPixels.length; ++i) {
					MainCanvas.instance.overlayPixels[i] = -16777216;
				}
			}
			if (script.transitionStyle == 7) {
				MainCanvas.instance.overlayPixels = new int[1600];
				for (int i = 0; i < MainCanvas.instance.overlayPixels.length; ++i) {
					MainCanvas.instance.overlayPixels[i] = -16777216;
				}
			}
		}
		else {
			// Covering runs start at the counter's upper end. That is 16 for the square and bar
			// styles, and 16 plus the number of 16-pixel columns or rows for wipes 2 and 4; on a
			// 240-wide screen style 2 starts at 16 + 15 = 31.
			switch (script.transitionStyle) {
			case 0: {
				script.counter = 16;
				break;
			}
			case 1: {
				script.counter = 16;
				break;
			}
			case 3: {
				script.counter = 16;
				break;
			}
			case 5: {
				script.counter = 16;
				break;
			}
			case 2: {
				script.counter = (short)(16 + MainCanvas.screenWidth / 16);
				break;
			}
			case 4: {
				script.counter = (short)(16 + MainCanvas.screenHeight / 16);
				break;
			}
			// Styles 6 and 7 count up from 0 in both directions. The new tile holds zeros until
			// the first step fills it.
			case 6: {
				script.counter = 0;
				MainCanvas.instance.overlayPixels = new int[1600];
				break;
			}
			case 7: {
				script.counter = 0;
				MainCanvas.instance.overlayPixels = new int[1600];
				break;
			}
			}
		}
	}

	/**
	 * Advances one frame unless skip is set, and sets finished and blackScreen when the end is
	 * reached. Uncovering runs count up and clamp at their top value, covering runs count down and
	 * clamp at 0, and styles 6 and 7 count up through ten overlay levels. finished is only ever
	 * set to true here.
	 */
	public static void stepTransition(final EventScript script, final boolean skip) {
		if (skip) {
			return;
		}
		if (script.transitionStyle != 6 && script.transitionStyle != 7) {
			if (script.data[2] == 0) {
				switch (script.transitionStyle) {
				case 0:
				case 1:
				case 3:
				case 5: {
					++script.counter;
					// With the counter clamped at 16, the squares drawn by drawTransition have
					// size 0, so the screen shows through fully.
					if (script.counter > 16) {
						script.counter = 16;
						script.finished = true;
						MainCanvas.instance.blackScreen = false;
						return;
					}
					break;
				}
				case 2: {
					++script.counter;
					// Bar i has width 16 - counter + columns - i, so bars on the right vanish
					// first and bar 0 is gone once the counter reaches 16 + columns. On a 240-wide
					// screen that is 31.
					if (script.counter > 16 + MainCanvas.screenWidth / 16) {
						script.counter = (short)(16 + MainCanvas.screenWidth / 16);
						script.finished = true;
						MainCanvas.instance.blackScreen = false;
						return;
					}
					break;
				}
				case 4: {
					++script.counter;
					if (script.counter > 16 + MainCanvas.screenHeight / 16) {
						script.counter = (short)(16 + MainCanvas.screenHeight / 16);
						script.finished = true;
						// Unlike the other styles, this path does not return; it falls through
						// with the same result.
						MainCanvas.instance.blackScreen = false;
					}
					break;
				}
				}
			}
			else {
				// The falling counter makes drawTransition's shapes larger each step until, at 0,
				// each one is at least 16 pixels across.
				--script.counter;
				if (script.counter < 0) {
					script.counter = 0;
					script.finished = true;
					// blackScreen true records that this run leaves the screen covered.
					MainCanvas.instance.blackScreen = true;
				}
			}
		}
		else {
			// The counter is raised before the switch, so the first step uses level 1. The
			// eleventh step, with counter 11, matches no case and ends the run.
			++script.counter;
			// Styles 6 and 7 go through 10 alpha levels, one per step, and then drop the
			// overlay buffer.
			if (script.data[2] == 0) {
				// fade in: the black overlay gets more transparent each step
				for (int i = 0; i < MainCanvas.instance.overlayPixels.length; ++i) {
					switch (script.counter) {
					case 1: {
						MainCanvas.instance.overlayPixels[i] = -436207616;
						break;
					}
					case 2: {
						MainCanvas.instance.overlayPixels[i] = -855638016;
						break;
					}
					case 3: {
						MainCanvas.instance.overlayPixels[i] = -1275068416;
						break;
					}
					case 4: {
						MainCanvas.instance.overlayPixels[i] = -1694498816;
						break;
					}
					case 5: {
						MainCanvas.instance.overlayPixels[i] = -2113929216;
						break;
					}
					case 6: {
						MainCanvas.instance.overlayPixels[i] = 1761607680;
						break;
					}
					case 7: {
						MainCanvas.instance.overlayPixels[i] = 1342177280;
						break;
					}
					case 8: {
						MainCanvas.instance.overlayPixels[i] = 922746880;
						break;
					}
					case 9: {
						MainCanvas.instance.overlayPixels[i] = 503316480;
						break;
					}
					case 10: {
						MainCanvas.instance.overlayPixels[i] = 0;
						break;
					}
					}
				}
				// overlayPixels stays null from here until another init allocates it.
				if (script.counter > 10) {
					MainCanvas.instance.overlayPixels = null;
					script.finished = true;
					MainCanvas.instance.blackScreen = false;
				}
			}
			else {
				// fade out: the black overlay gets more opaque each step
				for (int i = 0; i < MainCanvas.instance.overlayPixels.length; ++i) {
					switch (script.counter) {
					case 1: {
						MainCanvas.instance.overlayPixels[i] = 0;
						break;
					}
					case 2: {
						MainCanvas.instance.overlayPixels[i] = 503316480;
						break;
					}
					case 3: {
						MainCanvas.instance.overlayPixels[i] = 922746880;
						break;
					}
					case 4: {
						MainCanvas.instance.overlayPixels[i] = 1342177280;
						break;
					}
					case 5: {
						MainCanvas.instance.overlayPixels[i] = 1761607680;
						break;
					}
					case 6: {
						MainCanvas.instance.overlayPixels[i] = -2113929216;
						break;
					}
					case 7: {
						MainCanvas.instance.overlayPixels[i] = -1694498816;
						break;
					}
					case 8: {
						MainCanvas.instance.overlayPixels[i] = -1275068416;
						break;
					}
					case 9: {
						MainCanvas.instance.overlayPixels[i] = -855638016;
						break;
					}
					case 10: {
						MainCanvas.instance.overlayPixels[i] = -436207616;
						break;
					}
					}
				}
				if (script.counter > 10) {
					MainCanvas.instance.overlayPixels = null;
					script.finished = true;
					MainCanvas.instance.blackScreen = true;
				}
			}
		}
	}

	/**
	 * Paints the current frame in colour 0, driven by script.counter. Styles 0 and 1 draw one
	 * square per 16-pixel cell with side 16 - counter, either centred in the cell or pinned to its
	 * top-left corner. Styles 3 and 5 draw vertical or horizontal bars of thickness 16 - counter,
	 * 2 and 4 draw staggered wipes, and 6 and 7 stamp the overlay tile. A size of 0 or less draws
	 * nothing, which is how the screen clears.
	 */
	public static void drawTransition(final EventScript script, final Graphics g) {
		g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		g.setColor(0);
		switch (script.transitionStyle) {
		case 0: {
			for (int i = 0; i < MainCanvas.screenHeight / 16; ++i) {
				for (int j = 0; j < MainCanvas.screenWidth / 16; ++j) {
					// Offsetting by counter / 2 keeps each square centred: at counter 8, a square
					// of side 8 starts 4 pixels into its cell.
					g.fillRect((j << 4) + script.counter / 2, (i << 4) + script.counter / 2, 16 - script.counter, 16 - script.counter);
				}
			}
			break;
		}
		case 1: {
			for (int i = 0; i < MainCanvas.screenHeight / 16; ++i) {
				for (int j = 0; j < MainCanvas.screenWidth / 16; ++j) {
					g.fillRect(j << 4, i << 4, 16 - script.counter, 16 - script.counter);
				}
			}
			break;
		}
		case 2: {
			for (int i = 0; i < MainCanvas.screenWidth / 16; ++i) {
				g.fillRect(i << 4, 0, 16 - script.counter + MainCanvas.screenWidth / 16 - i, MainCanvas.screenHeight);
			}
			break;
		}
		case 3: {
			for (int i = 0; i < MainCanvas.screenWidth / 16; ++i) {
				g.fillRect((i << 4) + script.counter / 2, 0, 16 - script.counter, MainCanvas.screenHeight);
			}
			break;
		}
		case 4: {
			for (int i = 0; i < MainCanvas.screenHeight / 16; ++i) {
				// Row i has height 16 - counter + rows - i, so lower rows vanish first, as the
				// columns do in style 2.
				g.fillRect(0, i << 4, MainCanvas.screenWidth, 16 - script.counter + MainCanvas.screenHeight / 16 - i);
			}
			break;
		}
		case 5: {
			for (int i = 0; i < MainCanvas.screenHeight / 16; ++i) {
				g.fillRect(0, (i << 4) + script.counter / 2, MainCanvas.screenWidth, 16 - script.counter);
			}
			break;
		}
		case 6:
		case 7: {
			for (int i = 0; i < 8; ++i) {
				for (int j = 0; j < 6; ++j) {
					// Uses the same 6 by 8 grid of 40-pixel tiles as drawFadeTiles, so
					// overlayPixels must still be allocated.
					g.drawRGB(MainCanvas.instance.overlayPixels, 0, 40, j * 40, i * 40, 40, 40, true);
				}
			}
			break;
		}
		}
	}

	/**
	 * Looks for the last side object whose phase equals data[2] and whose instanceId equals
	 * data[3]. It records that object's index in selected and lets trigger(data[4], data[5])
	 * decide whether the step is finished. If nothing matches, the flag for that phase and id is
	 * set to data[5] directly and the step ends at once.
	 */
	public static void applyAction(final EventScript script) {
		boolean found = false;
		for (int i = MainCanvas.instance.sideObjects.length - 1; i >= 0; --i) {
			if (MainCanvas.instance.sideObjects[i].phase == script.data[2] && MainCanvas.instance.sideObjects[i].instanceId == script.data[3]) {
				script.selected = (byte)i;
				script.finished = MainCanvas.instance.sideObjects[i].trigger(script.data[4], script.data[5]);
				found = true;
				break;
			}
		}
		// For phase 0 only, data[6] also sets Pawn.followLeader: 0 turns it on, any other value
		// turns it off.
		if (script.data[2] == 0) {
			switch (script.data[6]) {
			case 0: {
				Pawn.followLeader = true;
				break;
			}
			default: {
				Pawn.followLeader = false;
				break;
			}
			}
		}
		if (!found) {
			Pawn.setFlag(script.data[2], script.data[3], script.data[5]);
			script.finished = true;
		}
	}

	/**
	 * Gives the last matching side object (phase data[2], instanceId data[3]) an actionTimer of
	 * 30. The step finishes in this one call whether or not a match was found.
	 */
	public static void markEntryDone(final EventScript script) {
		for (int i = MainCanvas.instance.sideObjects.length - 1; i >= 0; --i) {
			if (MainCanvas.instance.sideObjects[i].phase == script.data[2] && MainCanvas.instance.sideObjects[i].instanceId == script.data[3]) {
				MainCanvas.instance.sideObjects[i].actionTimer = 30;
				break;
			}
		}
		script.finished = true;
	}

	/**
	 * Averages each pixel with the one before it, channel by channel, working left to right in
	 * place over 76800 entries. Each result feeds the next pixel, so earlier colours smear to the
	 * right. The array must hold at least 76800 ints, and every pixel after the first ends with an
	 * alpha byte of 0.
	 */
	void blurPixels(final int[] pixels) {
		for (int i = 1; i < 76800; ++i) {
			final int p1 = pixels[i];
			final int p2 = pixels[i - 1];
			// Java applies + before >> and >> before &, so each channel sum is halved and then
			// masked back into its channel; red 200 and 100 give 150.
			pixels[i] = ((p1 & 0xFF0000) + (p2 & 0xFF0000) >> 1 & 0xFF0000) | ((p1 & 0xFF00) + (p2 & 0xFF00) >> 1 & 0xFF00) | ((p1 & 0xFF) + (p2 & 0xFF) >> 1 & 0xFF);
		}
	}

	/**
	 * Builds up to four entries, sets the caption and takes the entries from the player. Money
	 * entries lower GameData.money by their amount, and every other entry calls removeGained once.
	 * path[0][i] holds the item id or amount for text line i, and an empty string marks an unused
	 * slot.
	 */
	public final void removeItems(final EventScript script) {
		script.caption = "\u5931\u53bb\u7269\u54c1";
		script.texts = new String[4];
		script.path = new int[1][4];
		for (int i = 0; i < 4; ++i) {
			script.texts[i] = "";
			script.path[0][i] = 0;
		}
		// With a non-zero data[2] nothing is named, so nothing is taken.
		if (script.data[2] == 0) {
			// A data[3] of 0 makes slot 0 the item with id data[4]. Otherwise slot 0 gets the
			// money text, with data[4] as the amount. Slots 1 to 3 take item ids from data[5] to
			// data[7] when those are positive.
			if (script.data[3] == 0) {
				script.path[0][0] = script.data[4];
				script.texts[0] = getCategoryPrefix(script.path[0][0]) + GameData.getItemStrings(script.data[4])[0];
			}
			else {
				script.path[0][0] = script.data[4];
				script.texts[0] = "\u91d1\u94b1";
			}
			for (int i = 1; i < 4; ++i) {
				if (script.data[i + 4] > 0) {
					script.path[0][i] = script.data[i + 4];
					script.texts[i] = getCategoryPrefix(script.path[0][i]) + GameData.getItemStrings(script.data[i + 4])[0];
				}
			}
		}

		// The second pass goes over the filled slots and tells money from items by the slot's
		// text, not by data[3].
		for (int i = 0; i < 4; ++i) {
			if (!script.texts[i].equals("")) {
				if (script.texts[i].equals("\u91d1\u94b1")) {
					GameData.money -= script.path[0][i];
				}
				else {
					GameData.getInstance().removeGained((short)script.path[0][i], (short)1);
					// When slot 0's id is 6430, each item slot also has 4 removed, on top of the
					// first removal.
					if (script.path[0][0] == 6430) {
						GameData.getInstance().removeGained((short)script.path[0][i], (short)4);
					}
				}
			}
		}
	}

   /**
    * Works like removeItems but gives the entries. With data[2] of 0, the entries come from
    * data[3] to data[7] as in removeItems and are granted as they are read. Otherwise the last
    * side object with phase data[3] and instanceId data[4] is switched to mode 1 and its flag set
    * to 1, and its stepData supplies the reward: a stepData[4] of 0 means item stepData[5], any
    * other value means stepData[5] as money.
    */
   public final void addItems(final EventScript script) {
      script.caption = "\u83b7\u5f97\u7269\u54c1";
      script.texts = new String[4];
      script.path = new int[1][4];
      // Only slots 1 to 3 are cleared here; slot 0 is written by whichever branch fills it.
      for (int i = 1; i < 4; ++i) {
         script.texts[i] = "";
         script.path[0][i] = 0;
      }
      if (script.data[2] == 0) {
         if (script.data[3] == 0) {
            script.path[0][0] = script.data[4];
            script.texts[0] = getCategoryPrefix(script.path[0][0]) + GameData.getItemStrings(script.data[4])[0];
            GameData.addGained((short)script.path[0][0], (short)1);
         }
         else {
            script.path[0][0] = script.data[4];
            script.texts[0] = "\u91d1\u94b1";
            GameData.money += script.path[0][0];
         }
         for (int i = 1; i < 4; ++i) {
            if (script.data[i + 4] > 0) {
               script.path[0][i] = script.data[i + 4];
               script.texts[i] = getCategoryPrefix(script.path[0][i]) + GameData.getItemStrings(script.data[i + 4])[0];
               GameData.addGained((short)script.path[0][i], (short)1);
            }
         }
         return;
      }
      for (int objIndex = MainCanvas.instance.sideObjects.length - 1; objIndex >= 0; --objIndex) {
            if (MainCanvas.instance.sideObjects[objIndex].phase != script.data[3] || MainCanvas.instance.sideObjects[objIndex].instanceId != script.data[4]) {
               continue;
            }
            MainCanvas.instance.sideObjects[objIndex].mode = 1;
            Pawn.setFlag(script.data[3], script.data[4], 1);
            if (MainCanvas.instance.sideObjects[objIndex].stepData[4] == 0) {
               script.path[0][0] = MainCanvas.instance.sideObjects[objIndex].stepData[5];
               script.texts[0] = getCategoryPrefix(script.path[0][0]) + GameData.getItemStrings(MainCanvas.instance.sideObjects[objIndex].stepData[5])[0];
               GameData.addGained((short)script.path[0][0], (short)1);
            }
            else {
               script.path[0][0] = MainCanvas.instance.sideObjects[objIndex].stepData[5];
               script.texts[0] = "\u91d1\u94b1";
               GameData.money += script.path[0][0];
            }
            // Phase 5 objects add up to two more items, taken from stepData[6] and stepData[7]
            // when those are positive.
            if (MainCanvas.instance.sideObjects[objIndex].phase == 5) {
               for (int i = 1; i < 3; ++i) {
                  if (MainCanvas.instance.sideObjects[objIndex].stepData[i + 5] > 0) {
                     script.path[0][i] = MainCanvas.instance.sideObjects[objIndex].stepData[i + 5];
                     script.texts[i] = getCategoryPrefix(script.path[0][i]) + GameData.getItemStrings(MainCanvas.instance.sideObjects[objIndex].stepData[i + 5])[0];
                     GameData.addGained((short)script.path[0][i], (short)1);
                  }
               }
               return;
            }
            break;
         }
   }

	/**
	 * Chooses a label by the thousands part of the id (id / 1000). Groups 5, 6, 7, 9 and 4 each
	 * have one, and any other group gives an empty prefix; 6430 / 1000 = 6, for example.
	 */
	private static String getCategoryPrefix(final int itemId) {
		String prefix = "";
		switch (itemId / 1000) {
		case 5: {
			prefix = "\u6cd5\u5b9d:";
			break;
		}
		case 6: {
			prefix = "\u6cd5\u5668:";
			break;
		}
		case 7: {
			prefix = "\u6cd5\u5177:";
			break;
		}
		case 9: {
			prefix = "\u7d20\u6750:";
			break;
		}
		case 4: {
			prefix = "\u4efb\u52a1\u7269\u54c1:";
			break;
		}
		}
		return prefix;
	}

	/**
	 * Draws the caption and the item rows in a frame twelve characters wide, centred and shifted 5
	 * pixels down, growing in with fadeState as drawDialogBox does. Rows are drawn up to the first
	 * empty text or the fourth row. Each row takes a colour from its id's thousands part (the same
	 * groups as getCategoryPrefix, -1 for any other) and shows the name on the left and a count on
	 * the right: the amount for money, 1 for anything else.
	 */
	public static void drawRewardBox(final EventScript script, final Graphics g) {
		final int boxWidth = MainCanvas.charWidth * 12;
		int boxHeight = MainCanvas.lineHeight * script.texts.length + 15 + MenuScreen.dialogIcon.getHeight();
		// - binds before >>, so this is (screenWidth - boxWidth) / 2.
		int boxX = MainCanvas.screenWidth - boxWidth >> 1;
		int boxY = (MainCanvas.screenHeight - boxHeight >> 1) + 5;
		int width = boxWidth;
		if (EventScript.fadeState > 1) {
			--EventScript.fadeState;
			boxX = ((MainCanvas.screenWidth >> 1) - ((MainCanvas.screenWidth >> 1) - boxX) / EventScript.fadeState);
			boxY = ((MainCanvas.screenHeight >> 1) - ((MainCanvas.screenHeight >> 1) - boxY) / EventScript.fadeState);
			width /= EventScript.fadeState;
			boxHeight /= EventScript.fadeState;
		}
		MenuScreen.drawFrame(g, boxX, boxY, width, boxHeight);
		if (EventScript.fadeState > 1) {
			return;
		}
		DrawUtil.setTextColor(16767884);
		DrawUtil.drawText(g, script.caption, MainCanvas.screenWidth >> 1, boxY + 6, Graphics.HCENTER | Graphics.TOP);
		// Rows start one line plus 6 pixels below the caption. boxY is moved down, so the icon
		// placed below is measured from this lower top.
		boxY += MainCanvas.lineHeight + 6;
		DrawUtil.setTextColor(16767884);
		for (int i = 0; i < 4 && !script.texts[i].equals(""); ++i) {
			int textColor = -1;
			switch (script.path[0][i] / 1000) {
			case 5: {
				textColor = 9296613;
				break;
			}
			case 6: {
				textColor = 15368180;
				break;
			}
			case 7: {
				textColor = 9296613;
				break;
			}
			case 9: {
				textColor = 11133353;
				break;
			}
			case 4: {
				textColor = 16767884;
				break;
			}
			}
			DrawUtil.setTextColor(textColor);
			DrawUtil.drawText(g, script.texts[i], boxX + MainCanvas.charWidth, boxY + MainCanvas.lineHeight * i, 0);
			if (script.texts[i].equals("\u91d1\u94b1")) {
				DrawUtil.drawText(g, "X " + script.path[0][i], boxX - MainCanvas.charWidth + width, boxY + MainCanvas.lineHeight * i, Graphics.RIGHT | Graphics.TOP);
			}
			else {
				DrawUtil.drawText(g, "X 1", boxX - MainCanvas.charWidth + width, boxY + MainCanvas.lineHeight * i, Graphics.RIGHT | Graphics.TOP);
			}
		}
		if (script.phase == 12) {
			// The icon sits centred in the frame, 16 pixels above the bottom edge measured from
			// the moved boxY, bobbing by animFrame % 3.
			g.drawImage(MenuScreen.dialogIcon, boxX + (width - MenuScreen.dialogIcon.getWidth() >> 1), boxY + boxHeight - MenuScreen.dialogIcon.getHeight() - 16 + MainCanvas.animFrame % 3, 0);
		}
	}

	/**
	 * Runs once per tick on the two visible lines. For each line, every revealed character's state
	 * in values counts up by one per tick and stops at 3; drawText shows state 0 in colour 8359247
	 * and states 1, 2 and 3 at 2, 1 and 0 pixels above the baseline, so each new character appears
	 * and then settles. indices[k] is the last revealed position and moves one character per tick.
	 * States 4 and above, which are code characters and markers, are never changed.
	 */
	public final void advanceText(final EventScript script) {
		try {
			if (script.sizes[0] > 0) {
				for (int i = 0; i <= script.indices[0]; ++i) {
					if (script.values[0][i] < 4) {
						++script.values[0][i];
						if (script.values[0][i] > 3) {
							script.values[0][i] = 3;
						}
					}
				}
				if (script.indices[0] >= 0 && script.indices[0] < script.sizes[0]) {
					final char charAt;
					// At the start of a code, the index jumps to its closing '^', searched up to
					// 10 characters ahead, so the increment below lands on the character after the
					// code.
					if ((charAt = script.texts[script.optionCount].charAt(script.indices[0])) == '@') {
						for (int j = script.indices[0] + 1; j < script.indices[0] + 1 + 10; ++j) {
							if (script.texts[script.optionCount].charAt(j) == '^') {
								script.indices[0] = (byte)j;
								break;
							}
						}
					}
					else {
						if (charAt == '&') {
							for (int j = script.indices[0] + 1; j < script.indices[0] + 1 + 10; ++j) {
								if (script.texts[script.optionCount].charAt(j) == '^') {
									script.indices[0] = (byte)j;
									break;
								}
							}
						}
					}
				}
				++script.indices[0];
				if (script.indices[0] >= script.sizes[0]) {
					script.indices[0] = (byte)(script.sizes[0] - 1);
				}
				else {
					// A '&' reached by the step is skipped the same way, so a coloured character
					// appears in the same tick its code is reached.
					if (script.texts[script.optionCount].charAt(script.indices[0]) == '&') {
						for (int k = script.indices[0] + 1; k < script.indices[0] + 1 + 10; ++k) {
							if (script.texts[script.optionCount].charAt(k) == '^') {
								script.indices[0] = (byte)k;
								break;
							}
						}
						++script.indices[0];
						if (script.indices[0] >= script.sizes[0]) {
							script.indices[0] = (byte)(script.sizes[0] - 1);
						}
					}
				}
			}
			// The second line advances only while the first line's cursor is on its last
			// character.
			if (script.sizes[1] > 0 && script.indices[0] == script.sizes[0] - 1) {
				for (int l = 0; l <= script.indices[1]; ++l) {
					if (script.values[1][l] < 4) {
						++script.values[1][l];
						if (script.values[1][l] > 3) {
							script.values[1][l] = 3;
						}
					}
				}
				if (script.indices[1] >= 0 && script.indices[1] < script.sizes[1]) {
					final char charAt6;
					if ((charAt6 = script.texts[script.optionCount + 1].charAt(script.indices[1])) == '@') {
						for (int i = script.indices[1] + 1; i < script.indices[1] + 1 + 10; ++i) {
							if (script.texts[script.optionCount + 1].charAt(i) == '^') {
								script.indices[1] = (byte)i;
								break;
							}
						}
					}
					else {
						if (charAt6 == '&') {
							for (int i = script.indices[1] + 1; i < script.indices[1] + 1 + 10; ++i) {
								if (script.texts[script.optionCount + 1].charAt(i) == '^') {
									script.indices[1] = (byte)i;
									break;
								}
							}
						}
					}
				}
				++script.indices[1];
				if (script.indices[1] >= script.sizes[1]) {
					script.indices[1] = (byte)(script.sizes[1] - 1);
				}
				else {
					if (script.texts[script.optionCount + 1].charAt(script.indices[1]) == '&') {
						for (int i = script.indices[1] + 1; i < script.indices[1] + 1 + 10; ++i) {
							if (script.texts[script.optionCount + 1].charAt(i) == '^') {
								script.indices[1] = (byte)i;
								break;
							}
						}
						++script.indices[1];
						if (script.indices[1] >= script.sizes[1]) {
							script.indices[1] = (byte)(script.sizes[1] - 1);
						}
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		boolean advance = true;
		try {
			if (MainCanvas.confirmPressed()) {
				// a first press reveals the rest of the page, a second one turns to the next page
				if (script.sizes[0] > 0) {
					// advance stays true only if every character of each visible line was already
					// at state 3 or higher, that is, the page was fully shown before this press.
					if (script.values[0][script.sizes[0] - 1] >= 3) {
						for (int j = script.sizes[0] - 1; j >= 0; --j) {
							if (script.values[0][j] < 3) {
								advance = false;
								break;
							}
						}
					}
					else {
						advance = false;
					}
					// Completes the line: the cursor moves to its end and every state of 3 or
					// below is raised to 3, while code markers above 3 keep their values.
					script.indices[0] = (byte)(script.sizes[0] - 1);
					for (int j = 0; j <= script.indices[0]; ++j) {
						if (script.values[0][j] <= 3) {
							script.values[0][j] = 3;
						}
					}
				}
				if (script.sizes[1] > 0) {
					if (script.values[1][script.sizes[1] - 1] >= 3) {
						for (int j = script.sizes[1] - 1; j >= 0; --j) {
							if (script.values[1][j] < 3) {
								advance = false;
								break;
							}
						}
					}
					else {
						advance = false;
					}
					script.indices[1] = (byte)(script.sizes[1] - 1);
					for (int j = 0; j <= script.indices[1]; ++j) {
						if (script.values[1][j] <= 3) {
							script.values[1][j] = 3;
						}
					}
				}
				if (!advance) {
					return;
				}
				// A page is two lines and optionCount points at its first one; moving past the end
				// of texts finishes the step.
				script.optionCount += 2;
				if (script.optionCount < script.texts.length) {
					parseColorCodes(script);
				}
				else {
					script.finished = true;
				}
			}
		}
		catch (Exception e2) {
			e2.printStackTrace();
		}
	}

	/**
	 * Wraps names[data[3]] to the screen width minus two character widths, counted in whole
	 * charWidth units. On a 240-pixel screen with charWidth 12, (240 - 24) / 12 = 18 characters,
	 * or 216 pixels.
	 */
	public static void layoutTextByWidth(final EventScript script) {
		try {
			script.charsPerLine = (byte)((MainCanvas.screenWidth - (MainCanvas.charWidth << 1)) / MainCanvas.charWidth);
			script.texts = wrapTextByCharWidth(MainCanvas.instance.getCurrentScript().names[script.data[3]], script.charsPerLine * MainCanvas.charWidth, 0);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does the same layout with cjkCharWidth and names[data[6]], then returns to the first page
	 * and marks its two lines for advanceText and drawText.
	 */
	public static void layoutPage(final EventScript script) {
		try {
			script.charsPerLine = (byte)((MainCanvas.screenWidth - (MainCanvas.cjkCharWidth << 1)) / MainCanvas.cjkCharWidth);
			script.texts = wrapText(MainCanvas.instance.getCurrentScript().names[script.data[6]], script.charsPerLine * MainCanvas.cjkCharWidth, 0);
			script.optionCount = 0;
			parseColorCodes(script);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Marks the two visible lines: "@n^" becomes n + 10 and "&n^" becomes n + 100 at the marker,
	// the characters of the code itself get 4 so they are not drawn.
	private static void parseColorCodes(final EventScript script) {
		try {
			// Counts and cursors are reset first, so a page with one line leaves sizes[1] at 0 and
			// the second line is skipped.
			script.sizes[0] = 0;
			script.sizes[1] = 0;
			script.indices[0] = 0;
			script.indices[1] = 0;
			// Takes at most two lines, fewer on the last page. Lengths are stored in bytes, so a
			// line is expected to stay under 128 characters.
			for (int i = 0; i < 2 && i + script.optionCount < script.texts.length; ++i) {
				script.sizes[i] = (byte)script.texts[i + script.optionCount].length();
			}
			if (script.sizes[0] > 0) {
				// A fresh array of zeros puts every plain character at state 0.
				script.values[0] = new byte[script.sizes[0]];
				for (int i = 0; i < script.texts[script.optionCount].length(); ++i) {
					final char ch;
					if ((ch = script.texts[script.optionCount].charAt(i)) == '@') {
						String code = "";
						for (int j = i + 1; j < i + 1 + 10; ++j) {
							script.values[0][j] = 4;
							final char ch2;
							if ((ch2 = script.texts[script.optionCount].charAt(j)) == '^') {
								// Stores the digits' value plus 10 at the '@'. For "@2^" at
								// position 5, positions 6 and 7 become 4 and position 5 becomes
								// 12; i then moves to the '^', so scanning resumes after it.
								script.values[0][i] = (byte)(Byte.parseByte(code) + 10);
								i = (byte)j;
								break;
							}
							code += ch2;
						}
					}
					else {
						if (ch == '&') {
							String code = "";
							for (int j = i + 1; j < i + 1 + 10; ++j) {
								script.values[0][j] = 4;
								final char ch3;
								if ((ch3 = script.texts[script.optionCount].charAt(j)) == '^') {
									// "&1^" gives 101, which drawText reads as a highlight for the
									// next drawn character.
									script.values[0][i] = (byte)(Byte.parseByte(code) + 100);
									i = (byte)j;
									break;
								}
								code += ch3;
							}
						}
					}
				}
			}
			if (script.sizes[1] > 0) {
				script.values[1] = new byte[script.sizes[1]];
				for (int i = 0; i < script.texts[script.optionCount + 1].length(); ++i) {
					final char ch4;
					if ((ch4 = script.texts[script.optionCount + 1].charAt(i)) == '@') {
						String code2 = "";
						for (int k = i + 1; k < i + 1 + 10; ++k) {
							script.values[1][k] = 4;
							final char ch5;
							if ((ch5 = script.texts[script.optionCount + 1].charAt(k)) == '^') {
								script.values[1][i] = (byte)(Byte.parseByte(code2) + 10);
								i = (byte)k;
								break;
							}
							code2 += ch5;
						}
					}
					else {
						if (ch4 == '&') {
							String code2 = "";
							for (int k = i + 1; k < i + 1 + 10; ++k) {
								script.values[1][k] = 4;
								final char ch6;
								if ((ch6 = script.texts[script.optionCount + 1].charAt(k)) == '^') {
									script.values[1][i] = (byte)(Byte.parseByte(code2) + 100);
									i = (byte)k;
									break;
								}
								code2 += ch6;
							}
						}
					}
				}
			}
		}
		catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws the revealed part of the page glyph by glyph at (x, y), with the second line
	 * fontHeight + 3 below. Only states 0 to 3 draw a glyph and move the pen by cjkCharWidth;
	 * markers of 10 and up and code characters at state 4 take no space, so '@' icon codes draw
	 * nothing here. A '&' marker from 100 to 102 sets highlightColor, which the next drawn
	 * character uses instead of color (ORed with 0x808080 at state 0) before it is cleared.
	 */
	public static void drawText(final EventScript script, final Graphics g, final int x, final int y, final int color) {
		try {
			final int yOffset = MainCanvas.fontHeight + 3;
			int offset = 0;
			// -1 means no highlight. A highlight still pending at the end of line one carries over
			// to line two.
			int highlightColor = -1;
			if (script.sizes[0] > 0) {
				for (int i = 0; i <= script.indices[0]; ++i) {
					final char ch = script.texts[script.optionCount].charAt(i);
					switch (script.values[0][i]) {
					case 0: {
						if (highlightColor == -1) {
							g.setColor(8359247);
						}
						else {
							g.setColor(highlightColor | 0x808080);
							highlightColor = -1;
						}
						g.drawChar(ch, x + offset, y, 0);
						break;
					}
					case 1: {
						if (highlightColor == -1) {
							g.setColor(color);
						}
						else {
							g.setColor(highlightColor);
							highlightColor = -1;
						}
						g.drawChar(ch, x + offset, y - 2, 0);
						break;
					}
					case 2: {
						if (highlightColor == -1) {
							g.setColor(color);
						}
						else {
							g.setColor(highlightColor);
							highlightColor = -1;
						}
						g.drawChar(ch, x + offset, y - 1, 0);
						break;
					}
					case 3: {
						if (highlightColor == -1) {
							g.setColor(color);
						}
						else {
							g.setColor(highlightColor);
							highlightColor = -1;
						}
						g.drawChar(ch, x + offset, y, 0);
						break;
					}
					case 100:
					case 101:
					case 102: {
						highlightColor = 16711680;
						break;
					}
					}
					if (script.values[0][i] >= 0 && script.values[0][i] <= 3) {
						offset += MainCanvas.cjkCharWidth;
					}
				}
			}
			offset = 0;
			// The second line is drawn only after the first is fully revealed and its last
			// character has settled at state 3.
			if (script.sizes[1] > 0 && script.indices[0] == script.sizes[0] - 1 && script.values[0][script.sizes[0] - 1] >= 3) {
				for (int j = 0; j <= script.indices[1]; ++j) {
					final char ch2 = script.texts[script.optionCount + 1].charAt(j);
					switch (script.values[1][j]) {
					case 0: {
						if (highlightColor == -1) {
							g.setColor(8359247);
						}
						else {
							g.setColor(highlightColor | 0x808080);
							highlightColor = -1;
						}
						g.drawChar(ch2, x + offset, y + yOffset, 0);
						break;
					}
					case 1: {
						if (highlightColor == -1) {
							g.setColor(color);
						}
						else {
							g.setColor(highlightColor);
							highlightColor = -1;
						}
						g.drawChar(ch2, x + offset, y + yOffset - 2, 0);
						break;
					}
					case 2: {
						if (highlightColor == -1) {
							g.setColor(color);
						}
						else {
							g.setColor(highlightColor);
							highlightColor = -1;
						}
						g.drawChar(ch2, x + offset, y + yOffset - 1, 0);
						break;
					}
					case 3: {
						if (highlightColor == -1) {
							g.setColor(color);
						}
						else {
							g.setColor(highlightColor);
							highlightColor = -1;
						}
						g.drawChar(ch2, x + offset, y + yOffset, 0);
						break;
					}
					case 100:
					case 101:
					case 102: {
						highlightColor = 16711680;
						break;
					}
					}
					if (script.values[1][j] >= 0 && script.values[1][j] <= 3) {
						offset += MainCanvas.cjkCharWidth;
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	static String[] wrapTextByCharWidth(final String rawText, final int maxWidthPx, final int extraWidthPx) {
		final int charWidth = MainCanvas.charWidth;
		final int charsPerLine = maxWidthPx / charWidth;
		final int maxLineWidth = charsPerLine * charWidth;
		int lineIndex = 0;
		String[] lines = null;
		try {
			// The buffer allows the length divided by characters per line, plus 50 lines. If
			// maxWidthPx is below charWidth, charsPerLine is 0, the division throws, and the
			// result is empty.
			lines = new String[rawText.length() / charsPerLine + 50];
			String currentLine = "";
			int currentWidth = 0;
			int pos = 0;
			while (pos < rawText.length()) {
				final char ch = rawText.charAt(pos);
				int charPx = MainCanvas.font.charWidth(ch);
				if (ch == '\n') {
					// A newline on an empty line is skipped, so blank lines collapse. Otherwise it
					// falls through to the shared code below, which closes the line.
					if (currentWidth == 0) {
						++pos;
						continue;
					}
					++pos;
					currentWidth = 0;
				}
				else if (ch == '@') {
					// "@n^" is an inline icon of fixed width
					String iconCode = "";
					int nextPos = pos;
					for (int j = pos + 1; j < pos + 1 + 10; ++j) {
						final char ch2;
						if ((ch2 = rawText.charAt(j)) == '^') {
							nextPos = j + 1;
							break;
						}
						iconCode += ch2;
					}
					// Icons 0 to 3 count as 15 pixels, icon 4 as 19, and any other as 0.
					final int imgWidth = switch (Integer.parseInt(iconCode)) {
						case 0 -> 15;
						case 1 -> 15;
						case 2 -> 15;
						case 3 -> 15;
						case 4 -> 19;
						default -> 0;
					};
					final String code = "@" + iconCode + '^';
					// An icon that does not fit closes the line without moving pos, so it is
					// measured again at the start of the next line.
					if (currentWidth + imgWidth <= maxLineWidth) {
						currentLine = currentLine + code;
						pos = nextPos;
						currentWidth += imgWidth;
						continue;
					}
					currentWidth = 0;
					lines[lineIndex] = currentLine;
					++lineIndex;
					currentLine = "";
					continue;
				}
				else if (ch == '&') {
					// "&n^" colours the character that follows it
					String code2 = "&";
					// The code and the character after it travel together: a break moves both to
					// the new line, which then starts with that character's width.
					for (int k = pos + 1; k < pos + 1 + 10; ++k) {
						final char ch3 = rawText.charAt(k);
						code2 += ch3;
						if (ch3 == '^') {
							pos = k + 1;
							break;
						}
					}
					final char ch4 = rawText.charAt(pos);
					final int charW2 = MainCanvas.font.charWidth(ch4);
					code2 = code2 + ch4;
					if (currentWidth + charW2 <= maxLineWidth) {
						currentLine = currentLine + code2;
						currentWidth += charW2;
						++pos;
						continue;
					}
					lines[lineIndex] = currentLine;
					++lineIndex;
					currentWidth = charW2;
					currentLine = code2;
					++pos;
					continue;
				}
				else {
					// Characters outside isWordChar, other than the three listed, count as a full
					// charWidth even if the font draws them narrower.
					if (!isWordChar(ch) && ch != '\u3000' && ch != '\u201c' && ch != '\u201d') {
						charPx = MainCanvas.charWidth;
					}
					if (currentWidth + charPx <= maxLineWidth) {
						currentLine = currentLine + ch;
						currentWidth += charPx;
						++pos;
						continue;
					}
					// On overflow the character normally starts the next line. It is kept on the
					// current line, overflowing it, when it is followed by '^' (the '^' is then
					// skipped) or when isLineBreakPunct marks it as punctuation that should not
					// start a line.
					currentWidth = 0;
					if (pos + 1 < rawText.length() && rawText.charAt(pos + 1) == '^') {
						currentLine = currentLine + ch;
						pos += 2;
					}
					else if (isLineBreakPunct(ch)) {
						currentLine = currentLine + ch;
						++pos;
					}
				}
				lines[lineIndex] = currentLine;
				++lineIndex;
				currentLine = "";
			}
			// An unfinished last line is kept. The result is then copied into an array of exactly
			// lineIndex entries.
			if (!currentLine.equals("")) {
				lines[lineIndex] = currentLine;
				++lineIndex;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// After a failure, the lines found so far are still returned.
		final String[] result = new String[lineIndex];
		for (int i = 0; i < lineIndex; ++i) {
			result[i] = lines[i];
		}
		return result;
	}

	/**
	 * Uses the same algorithm as wrapTextByCharWidth with cjkCharWidth as the unit. layoutPage
	 * relies on it, so its lines match the pen steps of drawText.
	 */
	public static String[] wrapText(final String rawText, final int maxWidthPx, final int extraWidthPx) {
		final int charWidth = MainCanvas.cjkCharWidth;
		final int charsPerLine = maxWidthPx / charWidth;
		final int maxLineWidth = charsPerLine * charWidth;
		int lineIndex = 0;
		String[] lines = null;
		try {
			lines = new String[rawText.length() / charsPerLine + 50];
			String currentLine = "";
			int currentWidth = 0;
			int pos = 0;
			while (pos < rawText.length()) {
				final char ch = rawText.charAt(pos);
				int charPx = MainCanvas.font.charWidth(ch);
				if (ch == '\n') {
					if (currentWidth == 0) {
						++pos;
						continue;
					}
					++pos;
					currentWidth = 0;
				}
				else if (ch == '@') {
					// "@n^" is an inline icon of fixed width
					String iconCode = "";
					int nextPos = pos;
					for (int j = pos + 1; j < pos + 1 + 10; ++j) {
						final char ch2;
						if ((ch2 = rawText.charAt(j)) == '^') {
							nextPos = j + 1;
							break;
						}
						iconCode += ch2;
					}
					final int imgWidth = switch (Integer.parseInt(iconCode)) {
						case 0 -> 15;
						case 1 -> 15;
						case 2 -> 15;
						case 3 -> 15;
						case 4 -> 19;
						default -> 0;
					};
					final String code = "@" + iconCode + '^';
					if (currentWidth + imgWidth <= maxLineWidth) {
						currentLine = currentLine + code;
						pos = nextPos;
						currentWidth += imgWidth;
						continue;
					}
					currentWidth = 0;
					lines[lineIndex] = currentLine;
					++lineIndex;
					currentLine = "";
					continue;
				}
				else if (ch == '&') {
					// "&n^" colours the character that follows it
					String code2 = "&";
					for (int k = pos + 1; k < pos + 1 + 10; ++k) {
						final char ch3 = rawText.charAt(k);
						code2 += ch3;
						if (ch3 == '^') {
							pos = k + 1;
							break;
						}
					}
					final char ch4 = rawText.charAt(pos);
					final int charW2 = MainCanvas.font.charWidth(ch4);
					code2 = code2 + ch4;
					if (currentWidth + charW2 <= maxLineWidth) {
						currentLine = currentLine + code2;
						currentWidth += charW2;
						++pos;
						continue;
					}
					lines[lineIndex] = currentLine;
					++lineIndex;
					currentWidth = charW2;
					currentLine = code2;
					++pos;
					continue;
				}
				else {
					if (!isWordChar(ch) && ch != '\u3000' && ch != '\u201c' && ch != '\u201d') {
						charPx = MainCanvas.cjkCharWidth;
					}
					if (currentWidth + charPx <= maxLineWidth) {
						currentLine = currentLine + ch;
						currentWidth += charPx;
						++pos;
						continue;
					}
					currentWidth = 0;
					if (pos + 1 < rawText.length() && rawText.charAt(pos + 1) == '^') {
						currentLine = currentLine + ch;
						pos += 2;
					}
					else if (isLineBreakPunct(ch)) {
						currentLine = currentLine + ch;
						++pos;
					}
				}
				lines[lineIndex] = currentLine;
				++lineIndex;
				currentLine = "";
			}
			if (!currentLine.equals("")) {
				lines[lineIndex] = currentLine;
				++lineIndex;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		final String[] result = new String[lineIndex];
		for (int i = 0; i < lineIndex; ++i) {
			result[i] = lines[i];
		}
		return result;
	}

	/**
	 * Punctuation allowed to overflow a full line rather than start the next one. The last three
	 * also take font widths in the wrap methods.
	 */
	private static boolean isLineBreakPunct(final char ch) {
		return ch == '\uff0c' || ch == '\uff01' || ch == '\u3002' || ch == '\u2026' || ch == '\uff5e' || ch == '\uff0f' || ch == '\u300a' || ch == '\u300b' || ch == '\uff1f' || ch == '\u3001' || ch == '\uff1b' || ch == '\uff1a' || ch == '\uff08' || ch == '\uff09' || ch == '\uff3b' || ch == '\uff3d' || ch == '\u3000' || ch == '\u201c' || ch == '\u201d';
	}

	/**
	 * Characters measured with the font's own width in the wrap methods. '@' is listed, but codes
	 * are handled before this check is reached.
	 */
	private static boolean isWordChar(final char ch) {
		return (ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch == ',' || ch == '!' || ch == ':' || ch == '.' || ch == '/' || ch == '?' || ch == ';' || ch == '~' || ch == '(' || ch == ')' || ch == '[' || ch == ']' || ch == '<' || ch == '>' || ch == ' ' || ch == '-' || ch == '@' || ch == '"' || ch == '_');
	}
}
