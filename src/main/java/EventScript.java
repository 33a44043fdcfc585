/*
 * Runs one row of an event script at a time: loadScript stores a short array whose element 0 is a
 * timer or continuation code and element 1 a command number, and update is then called once per
 * frame. On its first call for a row, update does the command's setup (guarded by needsInit), then
 * draws or steps the command on every call until it sets finished. After that it uses timer to
 * move the current script's cursor (advance, setIndex or skipToMarker) and drops its references.
 * Commands share state through MainCanvas statics and instance fields, the static fadeState, and
 * the dialog box's passCounter, which commands 27 and 35 use as a loop counter.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EventScript {
	/**
	 * Frame counter for command 22; it is a byte, so it is wrapped well below 127.
	 */
	public byte tickCounter;
	/**
	 * Current command row: element 0 is the timer code, element 1 the command number, and the
	 * arguments start at element 2. It is set to null when a row finishes.
	 */
	public short[] data = null;
	/**
	 * Once true, update returns at once until loadScript is called again, so a finished row is
	 * never run twice.
	 */
	public boolean finished = false;
	/**
	 * True until a command's one-time setup has run; loadScript sets it back to true for each new
	 * row.
	 */
	private boolean needsInit = true;
	/**
	 * A positive value is counted down once per update and advances the script at zero. A negative
	 * value chooses how the cursor moves once the command finishes: -1 advance, -2 choice jump, -5
	 * jump to data[7], -3 or -6 skip to marker.
	 */
	public short timer = 0;
	/**
	 * Remaining steps: blink or animation waits in command 2, shake frames in command 7.
	 */
	public short counter = 0;
	public String[] texts = null;
	/**
	 * Speaker name in command 0, menu title in command 1.
	 */
	public String caption = "";
	/**
	 * In command 0, chooses the right-hand name frame; it comes from the actor's facesRightOrDown.
	 */
	public boolean showCaption = false;
	/**
	 * Set from data[4] in command 0 when the actor is found. Any value other than -1, together
	 * with showCaption, puts the name frame on the right.
	 */
	public short targetId = -1;
	public byte optionCount = 0;
	/**
	 * Highlighted option in command 1. Command 12 reads it as the sideObjects index, and
	 * continuation -2 uses it to pick the jump target.
	 */
	public byte selected = 0;
	/**
	 * cursorX is the x of the highlighted option's text and baseX its home position; cursorRight
	 * is set while the text scrolls left. Long options scroll between these positions.
	 */
	public short cursorX = 0;
	public short baseX = 0;
	public boolean cursorRight = true;
	/**
	 * For commands 4 and 36, the route from getPathTo. For commands 6 and 7, a single [x, y] pair:
	 * the camera target or the saved camera origin.
	 */
	public int[][] path = null;
	/**
	 * Entries 0 and 1 are two sets read by command 0 to decide on the continue icon. Set 1 is used
	 * when sizes[1] is positive, otherwise set 0.
	 */
	public byte[] sizes = new byte[2];
	public byte[] indices = new byte[2];
	public byte[][] values = new byte[2][];
	public byte charsPerLine;
	/**
	 * Commands 15, 19 (page -1) and 23 accept input only while this is at most 1. They put it back
	 * to 4 when they close.
	 */
	public static byte fadeState = 4;
	/**
	 * Entity the current command acts on, looked up by two script values through
	 * MainCanvas.findEntity.
	 */
	Actor actor = null;
	public byte transitionStyle = 0;
	/**
	 * In command 1, the number of title characters revealed so far. In commands 15, 19 and 23,
	 * frames counted up to 12 before confirm is accepted. loadScript does not reset it, so each
	 * command puts it back to 0 when it ends.
	 */
	public short phase = 0;
	public CartoonPlayer animation = null;
	public static int flashColor = -1;

	// =======================================
	// Script loading and execution
	// =======================================

	// CMD 0: Display text/messages
	// CMD 1: Show choice menu for user selection
	// CMD 2: Change entity animation mode
	// CMD 3: Play animation sequence on an entity
	// CMD 4: Move entity to target location
	// CMD 5: Set entity direction
	// CMD 6: Camera scrolls to location
	// CMD 7: Camera shake effect
	// CMD 8: Letterbox cinematic mode
	// CMD 9: Screen transition effect
	// CMD 10: Teleport/set entity position
	// CMD 11: Set trigger table entry
	// CMD 12: Wait for side object state change
	// CMD 13: Mark trigger as completed
	// CMD 14: Change stage and teleport
	// CMD 15: Show rewards panel
	// CMD 17: Camera positioning
	// CMD 18: Init scene data and wait for battle state
	// CMD 19: Show paginated content screen
	// CMD 20: Add/remove player from party
	// CMD 21: Finish immediately
	// CMD 22: Show full-screen text with images
	// CMD 23: Show removed items panel
	// CMD 27: Play skill animation a number of times
	// CMD 28: Screen fade to/from black
	// CMD 29: Open menu/activate UI
	// CMD 30: Enable map overlay
	// CMD 31: Start puzzle level
	// CMD 32: Conditional branch based on puzzle state
	// CMD 33: Teleport entity instantly
	// CMD 34: Does nothing
	// CMD 35: Screenshot blur effect
	// CMD 36: Move entity to target location (same as 4)
	// CMD 38: Flash effect
	// CMD 41: Enable restore confirmation
	// CMD 43: Load menu assets and switch state
	// Load event script
	public final void loadScript(short[] script) {
		// Precondition: script is non-null with at least two elements, because update reads
		// data[1]. Only the references and flags below are reset; counters such as phase, selected
		// and counter keep their last values until a command sets them.
		data = script;
		finished = false;
		needsInit = true;
		texts = null;
		actor = null;
		path = null;
		// Copying data[0] here starts the positive countdown in update. For example, 3 advances
		// the script on the third update call, even if the command is still drawing.
		timer = data[0];
	}

	// Update a single cycle
	public final void update(boolean skipAnim) {
		// The whole body is guarded, so a runtime error inside one command ends that command
		// instead of escaping to the frame loop.
		try {
			if (finished) {
				return;
			}
			// The countdown runs whether or not the command has finished. It only advances the
			// cursor; this row keeps running until it sets finished itself.
			if (timer > 0) {
				if (--timer == 0) {
					MainCanvas.instance.getCurrentScript().advance();
				}
			}
			switch (data[1]) {
				case 0:
					// Dialog: the speaker is found from data[2] and data[3], and the name is taken
					// from the script's names table at data[5].
					if (needsInit) {
						needsInit = false;
						TransitionHelper.layoutPage(this);
						actor = MainCanvas.findEntity(data[2], data[3]);
						caption = MainCanvas.instance.getCurrentScript().names[data[5]];
						if (actor != null) {
							showCaption = actor.facesRightOrDown();
							targetId = data[4];
						}
					}
					Graphics g = MainCanvas.instance.graphics;
					// Two text lines plus 16 pixels of padding, placed 10 pixels above the bottom.
					// With lineHeight 14 and screenHeight 320 that gives height 44 at y 266.
					int dialogHeight = (MainCanvas.lineHeight << 1) + 16;
					int dialogY = MainCanvas.screenHeight - dialogHeight - 10;
					byte textX = MainCanvas.cjkCharWidth;
					MenuScreen.drawFrame(g, 0, dialogY, 240, dialogHeight);
					g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
					// The name frame is (length + 2) CJK cells wide. For a 3-character name with
					// 12-pixel cells it is 60 wide at screenWidth - 60, and the text starts at
					// screenWidth - 50.
					if (showCaption && targetId != -1) {
						MenuScreen.drawFrame(g, MainCanvas.screenWidth - (caption.length() * MainCanvas.cjkCharWidth + (MainCanvas.cjkCharWidth << 1)), dialogY - (MainCanvas.lineHeight + 10), caption.length() * MainCanvas.cjkCharWidth + (MainCanvas.cjkCharWidth << 1), MainCanvas.lineHeight + 10);
						g.setColor(15516745);
						g.drawString(caption, MainCanvas.screenWidth - (caption.length() * MainCanvas.cjkCharWidth + MainCanvas.cjkCharWidth) - 2, dialogY - (MainCanvas.lineHeight + 5), 0);
					} else {
						MenuScreen.drawFrame(g, 3, dialogY - (MainCanvas.lineHeight + 10), caption.length() * MainCanvas.cjkCharWidth + (MainCanvas.cjkCharWidth << 1), MainCanvas.lineHeight + 10);
						g.setColor(15516745);
						g.drawString(caption, 3 + MainCanvas.cjkCharWidth, dialogY - (MainCanvas.lineHeight + 5), 0);
					}
                    TransitionHelper.drawText(this, g, textX, dialogY + 4, 15516745);
					{
						// The continue icon shows only when the layout index has reached the last
						// entry of the active set and that entry's value is at least 3. Set 1 is
						// checked when it has entries, otherwise set 0.
						boolean flag = false;
						if (sizes[1] > 0) {
							if ((indices[1] >= sizes[1] - 1) && (values[1][sizes[1] - 1] >= 3)) {
								flag = true;
							}
						} else if (indices[0] >= sizes[0] - 1 && values[0][sizes[0] - 1] >= 3) {
							flag = true;
						}
						if (flag) {
							// animFrame % 3 shifts the icon down by 0 to 2 pixels, so it bobs.
							g.drawImage(MenuScreen.dialogIcon, MainCanvas.screenWidth - MainCanvas.cjkCharWidth, MainCanvas.screenHeight - MainCanvas.lineHeight - 10 - 10 + MainCanvas.animFrame % 3, 0);
						}
					}
					// With skipAnim the box is still drawn but the text does not advance.
					if (!skipAnim) {
                        MainCanvas.instance.dialogBox.advanceText(this);
					}
					break;
				case 1:
					if (needsInit) {
						needsInit = false;
						// Options sit at data[4], data[6], ..., and their jump targets at data[5],
						// data[7], .... A row of length 10 therefore gives 3 options, with targets
						// read later as data[5 + 2 * selected].
						optionCount = (byte) ((data.length - 4) / 2);
						texts = new String[optionCount];
						// The panel is 11 characters wide and centred; baseX adds a one-character
						// indent, so it equals itemX below.
						baseX = (short) (((MainCanvas.screenWidth - MainCanvas.charWidth * 11) >> 1) + MainCanvas.charWidth);
						cursorX = baseX;
						selected = 0;
						cursorRight = true;
						short slot = 0;
						for (int i = 4; i < data.length; i += 2) {
							texts[slot] = MainCanvas.instance.getCurrentScript().names[data[i]];
							slot++;
						}
						caption = MainCanvas.instance.getCurrentScript().names[data[3]];
					}
					g = MainCanvas.instance.graphics;
					int panelWidth = MainCanvas.charWidth * 11;
					int panelHeight = MainCanvas.lineHeight * (4 + optionCount);
					int panelX = (MainCanvas.screenWidth - panelWidth) >> 1;
					int panelY = ((MainCanvas.screenHeight - panelHeight) >> 1) + 5;
					MenuScreen.drawFrame(g, panelX, panelY, panelWidth, panelHeight);
					int headerY = panelY + MainCanvas.lineHeight;
					DrawUtil.setTextColor(16767884);
					// A clip only phase characters wide, starting at the left edge of the centred
					// title, reveals the title one character per frame.
					g.setClip((MainCanvas.screenWidth >> 1) - (caption.length() * MainCanvas.charWidth) / 2, headerY + 5, MainCanvas.charWidth * phase, MainCanvas.lineHeight);
					DrawUtil.drawText(g, caption, MainCanvas.screenWidth >> 1, headerY + 5, Graphics.HCENTER | Graphics.TOP);
					int listY = headerY + (MainCanvas.lineHeight << 1);
					int itemX = panelX + MainCanvas.charWidth;
					// The list clip is 10 characters minus 5 pixels wide, so a long highlighted
					// option scrolling past it is cut off.
					g.setClip(itemX, listY, MainCanvas.charWidth * 10 - 5, MainCanvas.lineHeight * optionCount);
					// Options appear only once the whole title is shown. The selected option is
					// drawn 5 pixels right of cursorX in the bright colour, the rest at itemX in
					// the dim colour.
					if (phase == caption.length()) {
						for (int i = 0; i < optionCount; i++) {
							DrawUtil.setTextColor(16767884);
							if (selected == i) {
								DrawUtil.drawText(g, texts[i], 5 + cursorX, listY + MainCanvas.lineHeight * i, 0);
							} else {
								DrawUtil.setTextColor(12163175);
								DrawUtil.drawText(g, texts[i], itemX, listY + MainCanvas.lineHeight * i, 0);
							}
						}
					}
					g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
					if (!skipAnim) {
						if (phase < caption.length()) {
							phase++;
							// Confirm during the reveal jumps straight to the full title and does
							// not select anything yet.
							if (MainCanvas.confirmPressed()) {
								phase = (short) caption.length();
							}
						} else {
							// Only options longer than 10 characters scroll, one pixel every other
							// frame. The text moves left until its right end is inside the
							// 10-character window, then right until it is back at baseX.
							if (texts[selected].length() > 10 && MainCanvas.animFrame % 2 == 0) {
								if (cursorRight) {
									cursorX--;
									if (cursorX + MainCanvas.font.stringWidth(texts[selected]) < baseX + MainCanvas.charWidth * 10) {
										cursorRight = false;
									}
								} else {
									cursorX++;
									if (cursorX >= baseX) {
										cursorRight = true;
									}
								}
							}
							// Up and down wrap around: from 0, up goes to optionCount - 1. Each
							// move puts the scroll back at the start.
							if (MainCanvas.consumeKey(11) || MainCanvas.consumeKey(2)) {
								selected--;
								if (selected < 0) {
									selected = (byte) (optionCount - 1);
								}
								cursorX = baseX;
								cursorRight = true;
							} else if (MainCanvas.consumeKey(13) || MainCanvas.consumeKey(8)) {
								selected++;
								if (selected >= optionCount) {
									selected = 0;
								}
								cursorX = baseX;
								cursorRight = true;
							} else if (MainCanvas.consumeKey(10) || MainCanvas.consumeKey(4) || MainCanvas.consumeKey(12) || MainCanvas.consumeKey(6)) {
								// these keys are consumed without effect
							} else if (MainCanvas.confirmPressed()) {
								// phase goes back to 0 for the next use; the continuation then
								// reads selected.
								phase = 0;
								finished = true;
							}
						}
					}
					break;
				case 2:
					try {
						if (needsInit) {
							needsInit = false;
							try {
								// data[4] is the mode, where -1 keeps the current mode and -99
								// hides the actor to blink. data[5] is the step count; data[6] is
								// the mode set afterwards; data[7] and data[8] are the sprite
								// index and loop count.
								actor = MainCanvas.findEntity(data[2], data[3]);
								if (actor != null) {
									actor.direction = 0;
									actor.frameIndex = 0;
									if (data[4] != -1 && data[4] != -99) {
										actor.setMode((byte) data[4]);
										actor.updateAnimation();
									}
									if (data[4] == -99) {
										actor.active = false;
									}
									actor.spriteIndex = (byte) data[7];
									actor.loopsLeft = (byte) data[8];
								}
								counter = data[5];
							} catch (RuntimeException runtimeexception) {
								runtimeexception.printStackTrace();
							}
						}
						// With no such entity there is nothing to animate, so the command ends.
						if (actor == null) {
							finished = true;
						} else if (!skipAnim) {
							if (counter > 0) {
								// Mode -99 toggles active each frame as a blink, counting one
								// step per frame; other modes count one step each time the actor
								// reports waiting.
								if (data[4] == -99) {
									if (actor.active) {
										actor.active = false;
									} else {
										actor.active = true;
									}
									counter--;
								}
								if (data[4] != -99 && actor.isWaiting()) {
									counter--;
								}
							}
							// A step count of 0 ends on the first call without skipAnim. A
							// negative count never reaches 0, so the command does not finish here.
							if (counter == 0) {
								if (data[4] == -99) {
									actor.active = true;
								} else {
									actor.setMode((byte) data[6]);
									actor.updateAnimation();
								}
								finished = true;
							}
						}
					} catch (RuntimeException runtimeexception1) {
						runtimeexception1.printStackTrace();
					}
					break;
				case 3:
					if (needsInit) {
						needsInit = false;
						actor = MainCanvas.findEntity(data[2], data[3]);
						if (actor != null) {
							// Mode -99 and 99 play an effect sequence from the shared effect
							// animation over the actor; -99 clears active at start and 99 sets it
							// at the end.
							if (data[4] == -99) {
								if (data[5] != -1) {
									actor.linkedEntity = new AnimationCursor();
									actor.linkedEntity.animation = MainCanvas.xiaoshiAni;
									actor.linkedEntity.setSequence(data[5]);
									actor.active = false;
								}
							} else if (data[4] == 99) {
								if (data[5] != -1) {
									actor.linkedEntity = new AnimationCursor();
									actor.linkedEntity.animation = MainCanvas.xiaoshiAni;
									actor.linkedEntity.setSequence(data[5]);
								}
							} else {
								actor.setMode((byte) data[4]);
								actor.updateAnimation();
							}
						}
					}
					// Sequences 0 to 5 of the effect are drawn at the actor's map position minus
					// the camera, that is, in screen coordinates.
					g = MainCanvas.instance.graphics;
					g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
					switch (data[5]) {
						case 0 :
						case 1 :
						case 2 :
						case 3 :
						case 4 :
						case 5 :
							if (actor.linkedEntity != null) {
								actor.linkedEntity.draw(g, actor.pixelX - MapRenderer.cameraX, actor.pixelY - MapRenderer.cameraY, false, false, false);
							}
							break;
					}
					// data[5] of -1 ends at once. Sequences 0 to 5 end only when the linked effect
					// reports finished and the mode is -99 or 99.
					switch (data[5]) {
						case -1 :
							if (data[4] == -99) {
								actor.active = false;
								finished = true;
							}
							if (data[4] == 99) {
								actor.active = true;
								finished = true;
							}
							finished = true;
							break;
						case 0 :
						case 1 :
						case 2 :
						case 3 :
						case 4 :
						case 5 :
							if (actor.linkedEntity.finished) {
								if (data[4] == -99) {
									finished = true;
								}
								if (data[4] == 99) {
									actor.active = true;
									finished = true;
								}
							}
							break;
					}
					break;
				case 4:
					if (needsInit) {
						needsInit = false;
						// Destination in pixels. Mode 0 is a tile with column data[6] and row
						// data[5], centred in the tile: with 16-pixel tiles, column 5 gives x 88.
						// If data[6] is -1, the hero's tile is used instead. Mode 1 takes pixels
						// data[5] and data[6] directly.
						int destX = 0;
						int destY = 0;
						switch (data[4]) {
							case 0 :
								if (data[6] != -1) {
									destX = data[6] * MapRenderer.tileWidth + MapRenderer.tileWidth / 2;
									destY = data[5] * MapRenderer.tileHeight + MapRenderer.tileHeight / 2;
								} else {
									destX = MainCanvas.heroList[0].tileX * MapRenderer.tileWidth + MapRenderer.tileWidth / 2;
									destY = MainCanvas.heroList[0].tileY * MapRenderer.tileHeight + MapRenderer.tileHeight / 2;
								}
								break;
							case 1 :
								destX = data[5];
								destY = data[6];
								break;
						}
						actor = MainCanvas.findEntity(data[2], data[3]);
						if (actor != null) {
							// The path is computed once, and walking starts at index 1. Mode 1 is
							// set while moving and mode 0 on arrival.
							path = actor.getPathTo(destX, destY);
							actor.pathIndex = 1;
							actor.setMode((byte) 1);
							actor.updateAnimation();
						}
					}
					if (!skipAnim) {
						// The destination is recomputed every frame, so with data[6] of -1 it
						// follows the hero's current tile while the path stays fixed.
						int destX = 0;
						int destY = 0;
						switch (data[4]) {
							case 0 :
								if (data[6] != -1) {
									destX = data[6] * MapRenderer.tileWidth + MapRenderer.tileWidth / 2;
									destY = data[5] * MapRenderer.tileHeight + MapRenderer.tileHeight / 2;
								} else {
									destX = MainCanvas.heroList[0].tileX * MapRenderer.tileWidth + MapRenderer.tileWidth / 2;
									destY = MainCanvas.heroList[0].tileY * MapRenderer.tileHeight + MapRenderer.tileHeight / 2;
								}
								break;
							case 1 :
								destX = data[5];
								destY = data[6];
								break;
						}
						boolean arrived = actor.followPath(path, destX, destY);
						// data[7] of 1 centres the camera on the actor each step.
						if (data[7] == 1) {
							MainCanvas.instance.viewX = actor.pixelX;
							MainCanvas.instance.viewY = actor.pixelY;
							MainCanvas.instance.updateCamera();
						}
						if (arrived) {
							actor.setMode((byte) 0);
							actor.updateAnimation();
							finished = true;
						}
					}
					break;
				case 5:
					if (needsInit) {
						needsInit = false;
						actor = MainCanvas.findEntity(data[2], data[3]);
						if (data[4] == -1) {
							// data[4] of -1 sets the direction from data[5]. Otherwise the actor
							// faces opposite another entity's direction, mapping 0 and 2 to each
							// other and 1 and 3 to each other.
							actor.setDirection((byte) data[5]);
							System.out.println("------------------------->" + actor.getDirection());
						} else {
							Actor otherActor = MainCanvas.findEntity(data[4], data[5]);
							switch (otherActor.getDirection()) {
								case 0 :
									actor.setDirection((byte) 2);
									break;
								case 1 :
									actor.setDirection((byte) 3);
									break;
								case 2 :
									actor.setDirection((byte) 0);
									break;
								case 3 :
									actor.setDirection((byte) 1);
									break;
							}
						}
						actor.updateAnimation();
					}
					// A positive timer is counted down by the shared countdown above, which advances the
					// script at zero; a negative one finishes with timer -1, so the shared handler
					// then advances the script.
					if (timer < 0) {
						finished = true;
						timer = -1;
					} else if (timer == 0) {
						finished = true;
					}
					break;
				case 6:
					if (needsInit) {
						needsInit = false;
						path = new int[1][2];
						// Mode 0 takes a tile with column data[3] and row data[2]. If data[2] is
						// -1, case 0 has no break and falls through to case 3, which uses the
						// hero's pixel position. Mode 1 takes pixels; mode 2 takes an entity's
						// position, and stays (0, 0) if the entity is not found.
						switch (data[4]) {
							case 0 :
								if (data[2] != -1) {
									path[0][0] = MapRenderer.tileWidth * data[3] + (MapRenderer.tileWidth >> 1);
									path[0][1] = MapRenderer.tileHeight * data[2] + (MapRenderer.tileHeight >> 1);
									break;
								}
							case 3 :
								path[0][0] = MainCanvas.heroList[0].pixelX;
								path[0][1] = MainCanvas.heroList[0].pixelY;
								break;
							case 1 :
								path[0][0] = data[2];
								path[0][1] = data[3];
								break;
							case 2 :
								actor = MainCanvas.findEntity(data[2], data[3]);
								if (actor != null) {
									path[0][0] = actor.pixelX;
									path[0][1] = actor.pixelY;
								}
								break;
						}
						// The view is tested against a rectangle of half-screen size at each map
						// corner in turn; the first match snaps the view to that corner's nearest
						// centre. For a 30-column map with 16-pixel tiles on a 240-wide screen,
						// mapWidth is 480 - 120 = 360.
						int currentX = MainCanvas.screenWidth >> 1;
						int currentY = MainCanvas.screenHeight >> 1;
						if (DrawUtil.inRect(MainCanvas.instance.viewX, MainCanvas.instance.viewY, 0, 0, currentX, currentY)) {
							MainCanvas.instance.viewX = currentX;
							MainCanvas.instance.viewY = currentY;
						} else {
							int mapWidth = MapRenderer.getInstance().getLayer(0).cols * MapRenderer.tileWidth - currentX;
							if (DrawUtil.inRect(MainCanvas.instance.viewX, MainCanvas.instance.viewY, mapWidth, 0, currentX, currentY)) {
								MainCanvas.instance.viewX = mapWidth;
								MainCanvas.instance.viewY = currentY;
							} else {
								mapWidth = MapRenderer.getInstance().getLayer(0).cols * MapRenderer.tileWidth - currentX;
								int mapHeight = MapRenderer.getInstance().getLayer(0).rows * MapRenderer.tileHeight - currentY;
								if (DrawUtil.inRect(MainCanvas.instance.viewX, MainCanvas.instance.viewY, mapWidth, mapHeight, currentX, currentY)) {
									MainCanvas.instance.viewX = mapWidth;
									MainCanvas.instance.viewY = mapHeight;
								} else {
									mapHeight = MapRenderer.getInstance().getLayer(0).rows * MapRenderer.tileHeight - currentY;
									if (DrawUtil.inRect(MainCanvas.instance.viewX, MainCanvas.instance.viewY, 0, mapHeight, currentX, currentY)) {
										MainCanvas.instance.viewX = currentX;
										MainCanvas.instance.viewY = mapHeight;
									}
								}
							}
						}
					}
					if (!skipAnim) {
						// data[5] is passed as the camera step; the command ends when
						// moveCameraTowards reports the target reached.
						if (MainCanvas.instance.moveCameraTowards(path[0][0], path[0][1], data[5])) {
							finished = true;
						}
					}
					break;
				case 7:
					if (needsInit) {
						needsInit = false;
						path = new int[1][2];
						// The original camera is saved so the shake always ends exactly where it
						// began.
						path[0][0] = MapRenderer.cameraX;
						path[0][1] = MapRenderer.cameraY;
						counter = data[4];
					}
					if (!skipAnim) {
						if (counter > 0) {
							counter--;
							// Each frame offsets the camera by the remainder of a random number by
							// data[2] and data[3], for data[4] frames.
							MapRenderer.cameraX = path[0][0] + (DrawUtil.nextRandom() % data[2]);
							MapRenderer.cameraY = path[0][1] + (DrawUtil.nextRandom() % data[3]);
						}
						if (counter == 0) {
							MapRenderer.cameraX = path[0][0];
							MapRenderer.cameraY = path[0][1];
							finished = true;
						}
					}
					break;
				case 8:
					if (needsInit) {
						needsInit = false;
						// data[2] of 0 shrinks the bars and any other value grows them. data[3] of
						// 0 sets the final size at once, while a non-zero data[3] starts from the
						// opposite size and animates.
						if (data[2] == 0) {
							if (data[3] != 0) {
								MainCanvas.instance.letterboxSize = 10;
							} else {
								MainCanvas.instance.letterboxSize = 0;
							}
						} else if (data[3] == 0) {
							MainCanvas.instance.letterboxSize = 10;
						} else {
							MainCanvas.instance.letterboxSize = 0;
						}
					}
					if (!skipAnim) {
						if (data[3] == 0) {
							finished = true;
							break;
						}
						if (data[2] == 0) {
							// Steps of 4 with clamping: 10, 6, 2 then clamped to 0, or 0, 4, 8
							// then clamped to 10. Either way it takes three frames.
							MainCanvas.instance.letterboxSize -= 4;
							if (MainCanvas.instance.letterboxSize <= 0) {
								MainCanvas.instance.letterboxSize = 0;
								finished = true;
							}
						} else {
							MainCanvas.instance.letterboxSize += 4;
							if (MainCanvas.instance.letterboxSize >= 10) {
								MainCanvas.instance.letterboxSize = 10;
								finished = true;
							}
						}
					}
					break;
				case 9:
					if (needsInit) {
						needsInit = false;
                        // All transition state lives in the helper. It receives skipAnim and
                        // decides when this row finishes.
                        TransitionHelper.initTransition(this);
					}
                    TransitionHelper.drawTransition(this, MainCanvas.instance.graphics);
                    TransitionHelper.stepTransition(this, skipAnim);
					break;
				case 10:
					if (needsInit) {
						needsInit = false;
						actor = MainCanvas.findEntity(data[2], data[3]);
						if (actor != null) {
							// The entity is placed and turned from data[4] to data[6], with the
							// camera following if data[7] is 1. The command finishes in setup even
							// when the entity is missing.
							actor.setTilePosition(data[4], data[5]);
							actor.setDirection((byte) data[6]);
							actor.updateAnimation();
							if (data[7] == 1) {
								MainCanvas.instance.viewX = actor.pixelX;
								MainCanvas.instance.viewY = actor.pixelY;
								MainCanvas.instance.updateCamera();
							}
						}
						finished = true;
					}
					break;
				case 11:
					if (needsInit) {
						needsInit = false;
						// Column 10 of trigger row data[2] is set to 30, and the command ends in
						// the same call.
						MainCanvas.instance.triggerTable[data[2]][10] = 30;
						finished = true;
					}
					break;
				case 12:
					if (needsInit) {
						needsInit = false;
                        TransitionHelper.applyAction(this);
					}
					if (!skipAnim && !finished) {
						// Each frame updates the side object at index selected and ends once its
						// mode changes.
						byte oldState = MainCanvas.instance.sideObjects[selected].mode;
						MainCanvas.instance.sideObjects[selected].onUpdate();
						if (oldState != MainCanvas.instance.sideObjects[selected].mode) {
							finished = true;
						}
					}
					break;
				case 13:
					if (needsInit) {
						needsInit = false;
                        // finished is not set in this case itself.
                        TransitionHelper.markEntryDone(this);
					}
					break;
				case 14:
					// Unlike the other commands, setup waits until a call without skipAnim. It
					// sets map data[2], puts the hero at column data[4], row data[3], centred in
					// the tile, facing data[5], then switches to state 9 with loadMode 0.
					if (needsInit && !skipAnim) {
						needsInit = false;
						MainCanvas.currentMapId = data[2];
						MainCanvas.heroList[0].tileX = (short) data[4];
						MainCanvas.heroList[0].pixelX = MainCanvas.heroList[0].tileX * MapRenderer.tileWidth + MapRenderer.tileWidth / 2;
						MainCanvas.heroList[0].pixelY = data[3] * MapRenderer.tileHeight + MapRenderer.tileHeight / 2;
						MainCanvas.heroList[0].tileY = (short) data[3];
						MainCanvas.heroList[0].setMode((byte) 0);
						MainCanvas.heroList[0].setDirection((byte) data[5]);
						MainCanvas.heroList[0].updateAnimation();
						MainCanvas.instance.loadMode = 0;
						MainCanvas.changeState((byte) 9);
						finished = true;
					}
					break;
				case 15:
					if (needsInit) {
						needsInit = false;
						MainCanvas.instance.dialogBox.addItems(this);
					}
                    TransitionHelper.drawRewardBox(this, MainCanvas.instance.graphics);
					// phase counts 12 input frames before confirm is accepted, so the panel stays
					// up at least that long once fadeState allows input.
					if (fadeState <= 1 && !skipAnim) {
						if (phase < 12) {
							phase++;
						}
						if (MainCanvas.confirmPressed() && phase == 12) {
							finished = true;
							phase = 0;
							fadeState = 4;
						}
					}
					break;
				case 17:
					if (needsInit) {
						needsInit = false;
						// Mode 0 centres the view on pixels data[3] and data[4]. Mode 1 centres on
						// a tile with column data[4] and row data[3].
						switch (data[2]) {
							case 0 :
								MainCanvas.instance.viewX = data[3];
								MainCanvas.instance.viewY = data[4];
								MainCanvas.instance.updateCamera();
								break;
							case 1 :
								MainCanvas.instance.viewX = data[4] * MapRenderer.tileWidth + MapRenderer.tileWidth / 2;
								MainCanvas.instance.viewY = data[3] * MapRenderer.tileHeight + MapRenderer.tileHeight / 2;
								MainCanvas.instance.updateCamera();
								break;
						}
						finished = true;
					}
					break;
				case 18:
					if (needsInit) {
						needsInit = false;
                        TransitionHelper.initSceneData(this);
					}
					// The command stays active, drawing nothing, until battleState becomes 1.
					if (MainCanvas.battleState == 1) {
						finished = true;
					}
					break;
				case 19:
					if (needsInit) {
						needsInit = false;
						switch (data[2]) {
							case -1 :
                                TransitionHelper.splitTextLines(this, data[3]);
								break;
						}
						// Clearing keys at setup stops a key press from the previous command from
						// closing the page at once.
						MainCanvas.clearKeys();
					}
					g = MainCanvas.instance.graphics;
					switch (data[2]) {
						case -1 :
                            TransitionHelper.drawDialogBox(this, g);
							break;
						default :
							// A page id other than -1 is drawn and updated by MenuScreen, and
							// MenuScreen.updateCycle decides when it finishes.
							MenuScreen.drawPage(g, (byte) data[2]);
							break;
					}
					switch (data[2]) {
						case -1 :
							if (fadeState <= 1 && !skipAnim) {
								if (phase < 12) {
									phase++;
								}
								if (MainCanvas.confirmPressed() && phase == 12) {
									finished = true;
									phase = 0;
									fadeState = 4;
								}
							}
							break;
						default :
							MenuScreen.updateCycle(this);
							break;
					}
					break;
				case 20:
					if (needsInit) {
						needsInit = false;
						// data[4] of 0 adds hero data[2], creating it at the leading hero's tile
						// (with data[5]) if its slot is empty; data[4] of 1 removes it. The sorted
						// entity list is rebuilt so the drawing order reflects the change.
						if (data[4] == 0) {
							if (MainCanvas.heroList[data[2]] == null) {
								MainCanvas.heroList[data[2]] = new Hero();
								MainCanvas.heroList[data[2]].configureUnit(data[2], MainCanvas.heroList[0].tileY, MainCanvas.heroList[0].tileX, data[5], 3);
								MainCanvas.partyList = DrawUtil.appendActor(MainCanvas.partyList, (short) MainCanvas.partyList.length, MainCanvas.heroList[data[2]]);
							} else {
								MainCanvas.partyList = DrawUtil.appendActor(MainCanvas.partyList, (short) MainCanvas.partyList.length, MainCanvas.heroList[data[2]]);
							}
						}
						if (data[4] == 1) {
							MainCanvas.removePartyMember(data[2]);
						}
						MainCanvas.instance.buildSortedEntities();
						finished = true;
					}
					break;
				case 21:
					if (needsInit) {
						needsInit = false;
						finished = true;
					}
					break;
				case 22:
					if (needsInit) {
						needsInit = false;
						// The image is loaded once from a resource named by data[2] and kept in
						// the static titleImage until the screen closes.
						if (TransitionHelper.titleImage == null) {
							TransitionHelper.titleImage = DrawUtil.loadImage("/chatu" + data[2] + ".gxz");
						}
                        TransitionHelper.layoutTextByWidth(this);
						MainCanvas.textScreenOpen = true;
						tickCounter = 0;
					}
                    TransitionHelper.drawTextScreen(this, MainCanvas.instance.graphics);
					if (!skipAnim) {
						// Confirm is ignored for the first 15 frames. After frame 100 the counter
						// drops back to 20, which keeps it inside byte range and above the
						// threshold.
						if (++tickCounter > 100) {
							tickCounter = 20;
						}
						if (tickCounter > 15 && MainCanvas.confirmPressed()) {
							TransitionHelper.titleImage = null;
							texts = null;
							MainCanvas.textScreenOpen = false;
							finished = true;
						}
					}
					break;
				case 23:
					if (needsInit) {
						needsInit = false;
						MainCanvas.instance.dialogBox.removeItems(this);
					}
                    TransitionHelper.drawRewardBox(this, MainCanvas.instance.graphics);
					if (fadeState <= 1 && !skipAnim) {
						if (phase < 12) {
							phase++;
						}
						if (MainCanvas.confirmPressed() && phase == 12) {
							phase = 0;
							finished = true;
							fadeState = 4;
						}
					}
					break;
				case 27:
					if (needsInit) {
						needsInit = false;
						animation = new CartoonPlayer(Battle.getSkillSprite(data[2]));
						animation.setAnimation(data[6]);
					}
					g = MainCanvas.instance.graphics;
					g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
					// Tile column data[5] and row data[4], centred, converted to screen
					// coordinates. data[7] shifts x right, data[8] shifts y up, and data[9] and
					// data[10] are flip flags.
					int posX = data[5] * MapRenderer.tileWidth + MapRenderer.tileWidth / 2 - MapRenderer.cameraX + data[7];
					int posY = data[4] * MapRenderer.tileHeight + MapRenderer.tileHeight / 2 - MapRenderer.cameraY - data[8];
					animation.draw(g, posX, posY, data[9] != 0, data[10] != 0, false);
					// Each time the animation ends, passCounter counts one repeat; after data[3]
					// repeats it resets to 0 so it can be shared by the next use.
					animation.finished = animation.advanceFrame();
					TransitionHelper dialogBoxAnim = MainCanvas.instance.dialogBox;
					// Starting from passCounter 0, the animation plays data[3] + 1 times. With
					// data[3] of 2, it ends after the third play.
					if (animation.finished) {
						if (dialogBoxAnim.passCounter < data[3]) {
							dialogBoxAnim.passCounter++;
							animation.setAnimation(data[6]);
						} else {
							dialogBoxAnim.passCounter = 0;
							finished = true;
						}
					}
					break;
				case 28:
					if (needsInit) {
						needsInit = false;
						// A snapshot of the current map is painted once, and every frame draws it
						// through drawWave.
						MainCanvas.mapSnapshotImage = Image.createImage(MainCanvas.screenWidth, MainCanvas.screenHeight);
						Graphics tempGraphics = MainCanvas.mapSnapshotImage.getGraphics();
						MapRenderer.getInstance().paint(tempGraphics);
						switch (data[2]) {
							case 0 :
								// Mode 0 fades in from amplitude 40 and clears blackScreen at the
								// end. Mode 1 fades out from 0 and sets blackScreen at the end.
								// The amplitude steps even when skipAnim is set.
								MainCanvas.waveAmplitude = 40;
								break;
							case 1 :
								MainCanvas.waveAmplitude = 0;
								break;
						}
					}
					g = MainCanvas.instance.graphics;
					switch (data[2]) {
						case 0 :
						case 1 :
							MainCanvas.drawWave(g, MainCanvas.mapSnapshotImage, 0, 0);
							break;
					}
					switch (data[2]) {
						case 0 :
							// waveAmplitude steps by 4 between 40 and 0, so the fade takes 10 frames;
							// the equality tests depend on it starting at exactly 40 or 0.
							MainCanvas.waveAmplitude -= 4;
							if (MainCanvas.waveAmplitude == 0) {
								MainCanvas.mapSnapshotImage = null;
								MainCanvas.instance.blackScreen = false;
								finished = true;
							}
							break;
						case 1 :
							MainCanvas.waveAmplitude += 4;
							if (MainCanvas.waveAmplitude == 40) {
								MainCanvas.mapSnapshotImage = null;
								MainCanvas.instance.blackScreen = true;
								finished = true;
							}
							break;
					}
					break;
				case 29:
					if (needsInit) {
						needsInit = false;
						// Mode 0 opens the menu (state 26). Mode 1 opens the task board (state
						// 27), with the stage description wrapped to 6 characters. Keys are
						// cleared so the press that ran the script does not act in the new screen.
						switch (data[2]) {
							case 0 :
								MenuScreen.isVisible = true;
								MenuScreen.selectedIndex2 = 0;
								finished = true;
								MainCanvas.changeState((byte) 26);
								break;
							case 1 :
								MenuScreen.taskBoardActive = true;
								MenuScreen.selectedIndex2 = 0;
								MenuScreen.scrollOffset = 0;
								MenuScreen.pageSize = 10;
								MenuScreen.cursorInPage = 0;
								MenuScreen.descriptionLines = DrawUtil.wrapText(GameData.getHeroStrings(GameData.stageData[0][0])[2], 6 * MainCanvas.charWidth, 0);
								finished = true;
								MainCanvas.changeState((byte) 27);
								break;
						}
						MainCanvas.clearKeys();
					}
					break;
				case 30:
					if (needsInit) {
						needsInit = false;
						MapRenderer.showOverlay = true;
						finished = true;
					}
					break;
				case 31:
					if (needsInit) {
						needsInit = false;
						PuzzleBoard.getInstance();
						// Loads puzzle level data[2] and switches to state 28.
						PuzzleBoard.getInstance().loadLevel(data[2]);
						finished = true;
						MainCanvas.changeState((byte) 28);
					}
					break;
				case 32:
					if (needsInit) {
						needsInit = false;
						// Puzzle state 3 moves the script cursor to data[2]; any other state moves
						// it to data[3].
						if (PuzzleBoard.getInstance().state == 3) {
							MainCanvas.instance.getCurrentScript().setIndex(data[2]);
						} else {
							MainCanvas.instance.getCurrentScript().setIndex(data[3]);
						}
						finished = true;
					}
					break;
				case 33:
					if (needsInit) {
						needsInit = false;
						actor = MainCanvas.findEntity(data[2], data[3]);
						// Instant pixel placement. Mode 0 uses column data[6] and row data[5];
						// unlike command 4, there is no hero fallback for -1. data[7] of 1 moves
						// the camera with it.
						int tempX = 0;
						int tempY = 0;
						if (actor != null) {
							switch (data[4]) {
								case 0 :
									tempX = data[6] * MapRenderer.tileWidth + MapRenderer.tileWidth / 2;
									tempY = data[5] * MapRenderer.tileHeight + MapRenderer.tileHeight / 2;
									break;
								case 1 :
									tempX = data[5];
									tempY = data[6];
									break;
							}
							actor.pixelX = tempX;
							actor.pixelY = tempY;
							if (data[7] == 1) {
								MainCanvas.instance.viewX = actor.pixelX;
								MainCanvas.instance.viewY = actor.pixelY;
								MainCanvas.instance.updateCamera();
							}
						}
						finished = true;
					}
					break;
				case 34:
					// finished is never set here, so during this row the only way this method
					// moves the script on is the positive-timer countdown.
					if (needsInit) {
						needsInit = false;
					}
					break;
				case 35:
					if (needsInit) {
						needsInit = false;
						MainCanvas.instance.captureScreen();
					}
					g = MainCanvas.instance.graphics;
					// The buffer is drawn before the next blur pass, so each frame shows the
					// previous pass's result.
					if (MainCanvas.instance.captureBuffer != null) {
						g.drawRGB(MainCanvas.instance.captureBuffer, 0, MainCanvas.screenWidth, 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight, false);
					}
                    TransitionHelper dialogBoxCapture = MainCanvas.instance.dialogBox;
					// passCounter counts blur passes down from 20; after the final pass it is reset
					// to 20 and the screen is left black.
					if (dialogBoxCapture.passCounter > 0) {
						dialogBoxCapture.passCounter--;
                        dialogBoxCapture.blurPixels(MainCanvas.instance.captureBuffer);
					} else {
						dialogBoxCapture.passCounter = 20;
						MainCanvas.instance.blackScreen = true;
						finished = true;
					}
					break;
				case 36:
					if (needsInit) {
						needsInit = false;
						int tempX = 0;
						int tempY = 0;
						switch (data[4]) {
							case 0 :
								if (data[6] != -1) {
									tempX = data[6] * MapRenderer.tileWidth + MapRenderer.tileWidth / 2;
									tempY = data[5] * MapRenderer.tileHeight + MapRenderer.tileHeight / 2;
								} else {
									tempX = MainCanvas.heroList[0].tileX * MapRenderer.tileWidth + MapRenderer.tileWidth / 2;
									tempY = MainCanvas.heroList[0].tileY * MapRenderer.tileHeight + MapRenderer.tileHeight / 2;
								}
								break;
							case 1 :
								tempX = data[5];
								tempY = data[6];
								break;
						}
						actor = MainCanvas.findEntity(data[2], data[3]);
						if (actor != null) {
							path = actor.getPathTo(tempX, tempY);
							actor.pathIndex = 1;
							actor.setMode((byte) 1);
							actor.updateAnimation();
						}
					}
					if (!skipAnim) {
						int tempX = 0;
						int tempY = 0;
						switch (data[4]) {
							case 0 :
								if (data[6] != -1) {
									tempX = data[6] * MapRenderer.tileWidth + MapRenderer.tileWidth / 2;
									tempY = data[5] * MapRenderer.tileHeight + MapRenderer.tileHeight / 2;
								} else {
									tempX = MainCanvas.heroList[0].tileX * MapRenderer.tileWidth + MapRenderer.tileWidth / 2;
									tempY = MainCanvas.heroList[0].tileY * MapRenderer.tileHeight + MapRenderer.tileHeight / 2;
								}
								break;
							case 1 :
								tempX = data[5];
								tempY = data[6];
								break;
						}
						boolean arrived = actor.followPath(path, tempX, tempY);
						if (data[7] == 1) {
							MainCanvas.instance.viewX = actor.pixelX;
							MainCanvas.instance.viewY = actor.pixelY;
							MainCanvas.instance.updateCamera();
						}
						if (arrived) {
							actor.setMode((byte) 0);
							actor.updateAnimation();
							finished = true;
						}
					}
					break;
				case 38:
					if (needsInit) {
						needsInit = false;
                        TransitionHelper.initFade(this);
					}
                    // The helper draws the tiles and decides through updateFlash when the command
                    // ends.
                    TransitionHelper.drawFadeTiles(MainCanvas.instance.graphics);
                    TransitionHelper.updateFlash(this);
					break;
				case 41:
					if (needsInit) {
						needsInit = false;
						// Sets the restore-confirmation flag and ends in the same call.
						MainCanvas.restoreConfirmOpen = true;
						finished = true;
					}
					break;
				case 43:
					if (needsInit) {
						needsInit = false;
						// Loads the cutscene assets before switching to state 30, and ends in the
						// same call.
						MainCanvas.instance.loadCutsceneAssets();
						MainCanvas.changeState((byte) 30);
						finished = true;
					}
					break;
			}
			// Everything below runs once per row, on the call where the command finishes.
			if (!finished) {
				return;
			}
			// Zero or positive timers do nothing here, because the countdown already moved the
			// cursor. Code -2 jumps to the chosen option's target, or to the marker when data[2]
			// is 1, and records the choice in subIndex. Any other negative value leaves the cursor
			// where it is.
			switch (timer) {
				case -1 :
					MainCanvas.instance.getCurrentScript().advance();
					break;
				case -2 :
					if (data[2] == 1) {
						MainCanvas.instance.getCurrentScript().skipToMarker();
					} else {
						MainCanvas.instance.getCurrentScript().setIndex(data[5 + (selected << 1)]);
					}
					MainCanvas.instance.getCurrentScript().subIndex = selected;
					break;
				case -5 :
					MainCanvas.instance.getCurrentScript().setIndex(data[7]);
					break;
				case -3 :
					MainCanvas.instance.getCurrentScript().skipToMarker();
					break;
				case -6 :
					MainCanvas.instance.getCurrentScript().skipToMarker();
					break;
			}
			// With data null and finished true, further update calls return at the first check
			// until loadScript is called.
			data = null;
			texts = null;
			actor = null;
			path = null;
			// The confirm press that closed this command is discarded so it does not also act on
			// the next row.
			MainCanvas.clearKeys();
		} catch (RuntimeException runtimeexception) {
			runtimeexception.printStackTrace();
			// A command that fails ends, and the script goes on with the next row unless the
			// cursor has already moved on (timer 0).
			if (!finished) {
				finished = true;
				if (timer != 0) {
					MainCanvas.instance.getCurrentScript().advance();
				}
			}
		}
	}
}
