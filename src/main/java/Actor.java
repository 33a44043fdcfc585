/*
 * Actor holds one character's state on a tile map: tile and pixel position, facing, action mode, a
 * table of animation start frames, combat numbers and up to twelve timed buff slots. setFrameSet
 * fills the frame table from phase, and updateAnimation then uses mode and direction to pick one
 * entry and hand it to resetAnim. Movement runs getPathTo or findPath to get a tile path from
 * PathFinder, then repeated followPath calls, each moving at most maxStep pixels through
 * moveStep's MapRenderer collision checks and refreshing moveState from map layer 2. Buffs are
 * written by applyBuff, counted down once per tick by tickBuffs, and tracked in the four-entry
 * buffQueue. draw plays an overlay animation from MainCanvas.qipaoAni for loopsLeft full cycles.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Actor {
  /**
   * When true, setMode turns mode 7 into mode 15.
   */
  public boolean ghostMode = false;
  public boolean paused = false;
  /**
   * Amount shown by the floating HP number. poisonTick sets it together with hpNumberTimer.
   */
  public int hpAmount = 0;
  public int hpNumberTimer = 0;
  public int mpNumberTimer = 0;
  public boolean visible = false;
  public short turnKey = (short)0;
  public short maxHealth = (short)0;
  /**
   * Movement layer that is passed to MapRenderer.canMoveTo: 0, 1 or 2, as set by updateMoveState
   * from layer 2 codes -1, 1 and 3.
   */
  public byte moveState = 0;
  
  
  /**
   * Each actor owns its own finder. findPath passes this actor to it along with the current tile.
   */
  private PathFinder pathFinder = new PathFinder();
  
  public boolean dead = false;
  
  
  /**
   * Created lazily the first time setMode enters mode 7 and kept after that.
   */
  public CartoonPlayer animator = null;
  
  /**
   * Half extents of the collision box around pixelX/pixelY. moveStep and canOccupy test points at
   * these offsets.
   */
  public byte halfWidth = 0;
  public byte halfHeight = 0;
  public byte radius = 0;
  /**
   * tileX is the column and tileY the row. setTilePosition and setPosition take the row first.
   */
  public int tileX = 0;
  public int tileY = 0;
  public int pixelX = 0;
  public int pixelY = 0;
  public int platformLift = 0;
  public int speed = 0;
  public int attackPower = 0;
  public int defense = 0;
  public int level = 0;
  public boolean active = false;
  public boolean enabled = true;
  /**
   * Selects the frame table in setFrameSet. It also decides locking (150 or above), the mode 1
   * frame choice (below or from 100), and the mode 6 frame choice.
   */
  public short phase = 0;
  public short instanceId = 0;
  public short startIndex = 0;
  public short animTick = 0;
  public short frameIndex = 0;
  private boolean animDone = false;
  public short moveTicks = 0;
  public short frameTicks = 0;
  public boolean waiting = false;
  public boolean flipX = false;
  public boolean flipY = false;
  public byte spriteIndex = 0;
  public byte loopsLeft = 0;
  public int[][] path = null;
  public short stepIndex = 0;
  public int turnRate = 0;
  public short unitLevel = 0;
  /**
   * Upper limit on the pixel distance moved by one followPath call.
   */
  public byte maxStep = 8;
  public byte blinkTimer = 0;
  public byte actionTimer = 0;
  public byte lastDir = 0;
  
  /**
   * Only read in mode 1 when phase is 100 or above. Value 1 shows stand frames instead of walk
   * frames.
   */
  public byte moveMode = 0;
  
  public byte mode = 0;
  public int hp = 0;
  public int mp = 0;
  public int exp = 0;
  
  /**
   * For each of the 12 slots, [0] is the remaining tick count and [1] the value. 0 means inactive.
   * -100 makes enqueueBuff skip the slot. Any negative count stops applyBuff from writing and
   * stops tickBuffs from counting down.
   */
  public short[][] buffs = new short[12][2];
  
  /**
   * Only for slots 0-3: [0] is set when a positive value is applied and [1] when a zero or
   * negative value is applied.
   */
  public short[][] buffFlags = new short[4][2];
  /**
   * Buff slot numbers in the order they were queued, with -1 for empty entries. dequeueBuff keeps
   * the filled entries packed at the front, and queueSize counts them.
   */
  public short[] buffQueue = new short[4];
  public short queueSize = 0;
  
  
  /**
   * 0 up, 1 right, 2 down, 3 left, as updateDirection derives from motion and moveStep applies to
   * pixels.
   */
  public byte direction = 0;
  public byte prevDirection = 0;
  
  
  /**
   * Each frame field stays -1 until the current phase case in setFrameSet assigns it.
   * updateAnimation can therefore pass -1 to resetAnim.
   */
  private byte standDownFrame = -1;
  private byte standSideFrame = -1;
  private byte standUpFrame = -1;
  private byte mode20DownFrame = -1;
  private byte mode20SideFrame = -1;
  private byte mode20UpFrame = -1;
  private byte walkDownFrame = -1;
  private byte walkSideFrame = -1;
  private byte walkUpFrame = -1;
  private byte mode4Frame = -1;
  private byte mode2Frame = -1;
  private byte mode16Frame = -1;
  private byte frameSlot12 = -1;
  private byte frameSlot13 = -1;
  private byte frameSlot14 = -1;
  private byte frameSlot15 = -1;
  private byte frameSlot16 = -1;
  private byte frameSlot17 = -1;
  private byte frameSlot18 = -1;
  private byte frameSlot19 = -1;
  private byte frameSlot20 = -1;
  private byte frameSlot21 = -1;
  private byte frameSlot22 = -1;
  private byte frameSlot23 = -1;
  private byte frameSlot24 = -1;
  private byte frameSlot25 = -1;
  private byte frameSlot26 = -1;
  private byte frameSlot27 = -1;
  private byte frameSlot28 = -1;
  private byte frameSlot29 = -1;
  private byte frameSlot30 = -1;
  private byte frameSlot31 = -1;
  private byte frameSlot32 = -1;
  public AnimationCursor linkedEntity;
  /**
   * Index of the path node that followPath is heading to. It is reset to 0 when the last node is
   * reached.
   */
  public short pathIndex = 0;
  
  public final void setVisible(boolean visible) {
	  this.visible = visible;
	  return;
	  }
  
  /**
   * Has an effect only while buff slot 4 is active. With unitLevel 3 both the shown amount and the
   * HP loss are 3*5+10 = 25; hpNumberTimer is set to 40 and the shared Battle.numberType is
   * cleared.
   */
  public final void poisonTick() {
	  
	  System.out.println("*********************");
	  // hp gets no lower bound here, so it can drop below zero.
	  if (buffs[4][0] > 0) {
		  hpNumberTimer = 40;
		  hp -= unitLevel * 5 + 10;
		  hpAmount = unitLevel * 5 + 10;
		  Battle.numberType = 0;
		  }
	  
	  return;
	  }
  
  /**
   * Empties the queue only. Counts in buffs stay as they are, so tickBuffs keeps running those
   * slots down.
   */
  public final void clearBuffs() {
	  this.queueSize = 0;
	  for (int i = 0; i < this.buffQueue.length; i++) this.buffQueue[i] = -1;
	  return;
	  }
  
  /**
   * Makes room when all four queue entries are in use. The oldest entry is dropped and its count
   * is zeroed. Example: [5,6,7,8] becomes [6,7,8,-1], and buffs[5][0] becomes 0. enqueueBuff
   * writes at buffQueue[queueSize] with no bound check, so this must run before a fifth distinct
   * slot is queued.
   */
  public final void trimBuffQueue() {
	  if (this.queueSize == this.buffQueue.length) {
		  this.buffs[this.buffQueue[0]][0] = 0;
		  for (int i = 0; i < this.buffQueue.length - 1; i++) this.buffQueue[i] = this.buffQueue[i + 1];
	      this.buffQueue[this.buffQueue.length - 1] = -1;
	      this.queueSize = (short)(this.buffQueue.length - 1);
	      }
	  return;
	  }
  
  /**
   * The cancel test does not use i, so it runs on the first pass. If slot 0-3 has both its raise
   * and lower flags set, the slot is cleared and taken out of the queue rather than added.
   */
  private void enqueueBuff(byte index) {
	  if (this.buffs[index][0] == -100) return;
	  for (int i = 0; i < this.buffQueue.length; i++) {
	      // a buff that was both raised and lowered cancels itself out
	      if ((index < 4) && (this.buffFlags[index][0] == 1) && (this.buffFlags[index][1] == 1)) {
	    	  this.buffs[index][0] = 0;
	    	  this.buffFlags[index][0] = 0;
	    	  this.buffFlags[index][1] = 0;
	    	  this.dequeueBuff((byte)this.findQueueSlot(index));
	    	  return;
	    	  }
	  
	      // A slot that is already queued is not added again. Re-applying it refreshes only its
	      // count and value.
	      if(this.buffQueue[i] == index) return;
	      }
	  
	  this.buffQueue[this.queueSize] = index;
	  this.queueSize++;
	  return;
	  }

  
  /**
   * index is a queue position, not a buff slot. Callers pass findQueueSlot's result, and its -1
   * for "absent" is ignored here.
   */
  private void dequeueBuff(byte index) {
	  if (index < 0) return;
	  this.buffQueue[index] = -1;
	  this.queueSize--;
	  // Swaps each -1 toward the back while keeping the order of the rest. Example: removing
	  // position 0 from [5,6,7,-1] gives [-1,6,7,-1], and the swaps then turn it into [6,7,-1,-1].
	  for (int i = 0; i < this.buffQueue.length - 1; i++)
		  for (int j = i + 1; j < this.buffQueue.length; j++) 
			  if (this.buffQueue[i] < 0) {
				  short tmp = this.buffQueue[j];
				  this.buffQueue[j] = this.buffQueue[i];
				  this.buffQueue[i] = tmp;
				  }
	  return;
	  }
  
  /**
   * Stores times+1 because tickBuffs decrements before testing for zero. With times 3 the count
   * goes 4, 3, 2, 1, 0, so the slot stays active through three ticks and expires on the fourth.
   */
  public final void applyBuff(byte index, int times, short value) {
	 
	  // A locked actor (phase 150 or above) still accepts slots 0-3 and 11.
	  if (isLocked() && index != 11 && index != 0 && index != 1 && index != 2 && index != 3) return;
	  System.out.println("index==" + (int)index + "   times==" + times + "   value==" + value);
	  // A negative count, such as -100, blocks the write completely, so both the count and the
	  // value stay unchanged.
	  if (this.buffs[index][0] >= 0) {
		  this.buffs[index][0] = (short)(times + 1);
		  System.out.println("BUFF[" + index + "][0]==" + this.buffs[index][0]);
		  this.buffs[index][1] = value;
		  if (index < 4) {
			  if (value > 0) this.buffFlags[index][0] = 1;
			  else this.buffFlags[index][1] = 1;
			  }
		  enqueueBuff(index);
		  }
	  }
  
  /**
   * Call once per game tick. Entries already at zero pass through here every tick; findQueueSlot
   * then returns -1, so dequeueBuff does nothing, and the value column (and for slots 0-3 the
   * raise and lower flags) is reset to 0.
   */
  public final void tickBuffs() {

	  for (int i = 0; i < this.buffs.length; i++) {
		  if (this.buffs[i][0] > 0) this.buffs[i][0]--;
		  // Negative counts are never decremented and never equal 0, so slots marked -100 are kept
		  // indefinitely.
		  if (this.buffs[i][0] == 0) {
			  dequeueBuff((byte)findQueueSlot(i));
			  this.buffs[i][0] = 0;
		      this.buffs[i][1] = 0;
		      if (i < 4) this.buffFlags[i][0] = this.buffFlags[i][1] = 0;
			  }
		  }

	  return;
	  }

  /**
   * Removes from the queue the slots that are on their last tick (count 1) but leaves their
   * counts. The next tickBuffs call takes them to 0 and clears them.
   */
  public final void expireBuffs() {
	  for (int i = 0; i < this.buffs.length; i++) {
		  if (this.buffs[i][0] == 1) dequeueBuff((byte)findQueueSlot(i));
		  }
	  return;
	  }
  
  /**
   * Returns the last matching queue position, or -1 when the slot is not queued.
   */
  private int findQueueSlot(int index) {
	  int slot = -1;
	  for (int i = 0; i < this.buffQueue.length; i++) 
		  if (this.buffQueue[i] == index) slot = i;
	  return slot;
	  }
  
  public final boolean isLocked() {
	  if (this.phase >= 150) return true;
	  return false;
	  }
  
  /**
   * Records, for each action, where its animation starts in the data for this phase. Phases with
   * no case change nothing. Fields that are not assigned keep their earlier values, so a sparse
   * case such as 29, which sets only standUpFrame, leaves the rest from earlier calls or at -1.
   * Phases 1 and 2 differ only in frameSlot29 (23 against 26). Phases 3, 5-11, 42-45, 100-143 and
   * 150-159 share the table 0-22.
   */
  public final void setFrameSet() {
	  switch (this.phase) {
	    case -1:
	      this.standDownFrame = 0;
	      this.standSideFrame = 1;
	      this.standUpFrame = 2;
	      this.walkDownFrame = 0;
	      this.walkSideFrame = 1;
	      this.walkUpFrame = 2;
	      break;
	    case 0:
	      this.standDownFrame = 0;
	      this.standSideFrame = 1;
	      this.standUpFrame = 2;
	      this.mode20DownFrame = 3;
	      this.mode20SideFrame = 4;
	      this.mode20UpFrame = 5;
	      this.walkDownFrame = 6;
	      this.walkSideFrame = 7;
	      this.walkUpFrame = 8;
	      this.mode4Frame = 9;
	      this.mode2Frame = 10;
	      this.mode16Frame = 11;
	      this.frameSlot12 = 12;
	      this.frameSlot13 = 13;
	      this.frameSlot14 = 14;
	      this.frameSlot15 = 15;
	      this.frameSlot16 = 16;
	      this.frameSlot17 = 17;
	      this.frameSlot18 = 18;
	      this.frameSlot19 = 19;
	      this.frameSlot20 = 20;
	      this.frameSlot21 = 21;
	      this.frameSlot22 = 22;
	      this.frameSlot23 = 23;
	      this.frameSlot24 = 24;
	      this.frameSlot25 = 25;
	      this.frameSlot26 = 26;
	      this.frameSlot27 = 27;
	      this.frameSlot28 = 28;
	      this.frameSlot29 = 29;
	      this.frameSlot30 = 30;
	      this.frameSlot31 = 31;
	      return;
	    case 1:
	      this.standDownFrame = 0;
	      this.standSideFrame = 1;
	      this.standUpFrame = 2;
	      this.mode20DownFrame = 3;
	      this.mode20SideFrame = 4;
	      this.mode20UpFrame = 5;
	      this.walkDownFrame = 6;
	      this.walkSideFrame = 7;
	      this.walkUpFrame = 8;
	      this.mode4Frame = 9;
	      this.mode2Frame = 10;
	      this.mode16Frame = 11;
	      this.frameSlot12 = 12;
	      this.frameSlot13 = 13;
	      this.frameSlot14 = 14;
	      this.frameSlot15 = 15;
	      this.frameSlot16 = 16;
	      this.frameSlot17 = 17;
	      this.frameSlot18 = 18;
	      this.frameSlot19 = 19;
	      this.frameSlot20 = 20;
	      this.frameSlot21 = 21;
	      this.frameSlot22 = 22;
	      
	      this.frameSlot29 = 23;
	      return;
	    case 2:
	      this.standDownFrame = 0;
	      this.standSideFrame = 1;
	      this.standUpFrame = 2;
	      this.mode20DownFrame = 3;
	      this.mode20SideFrame = 4;
	      this.mode20UpFrame = 5;
	      this.walkDownFrame = 6;
	      this.walkSideFrame = 7;
	      this.walkUpFrame = 8;
	      this.mode4Frame = 9;
	      this.mode2Frame = 10;
	      this.mode16Frame = 11;
	      this.frameSlot12 = 12;
	      this.frameSlot13 = 13;
	      this.frameSlot14 = 14;
	      this.frameSlot15 = 15;
	      this.frameSlot16 = 16;
	      this.frameSlot17 = 17;
	      this.frameSlot18 = 18;
	      this.frameSlot19 = 19;
	      this.frameSlot20 = 20;
	      this.frameSlot21 = 21;
	      this.frameSlot22 = 22;
	      
	      this.frameSlot29 = 26;
	      return;
	    case 3:
	      this.standDownFrame = 0;
	      this.standSideFrame = 1;
	      this.standUpFrame = 2;
	      this.mode20DownFrame = 3;
	      this.mode20SideFrame = 4;
	      this.mode20UpFrame = 5;
	      this.walkDownFrame = 6;
	      this.walkSideFrame = 7;
	      this.walkUpFrame = 8;
	      this.mode4Frame = 9;
	      this.mode2Frame = 10;
	      this.mode16Frame = 11;
	      this.frameSlot12 = 12;
	      this.frameSlot13 = 13;
	      this.frameSlot14 = 14;
	      this.frameSlot15 = 15;
	      this.frameSlot16 = 16;
	      this.frameSlot17 = 17;
	      this.frameSlot18 = 18;
	      this.frameSlot19 = 19;
	      this.frameSlot20 = 20;
	      this.frameSlot21 = 21;
	      this.frameSlot22 = 22;
	      return;
	    case 5: case 6: case 7: case 8: case 9: case 10: case 11:
	    case 42: case 43: case 44: case 45:
	    case 100: case 101: case 102: case 103: case 104: case 105: case 106: case 107: case 108: case 109:
	    case 110: case 111: case 112: case 113: case 114: case 115: case 116: case 117: case 118: case 119:
	    case 120: case 121: case 122: case 123: case 124: case 125: case 126: case 127: case 128: case 129:
	    case 130: case 131: case 132: case 133: case 134: case 135: case 136: case 137: case 138: case 139:
	    case 140: case 141: case 142: case 143:
	    case 150: case 151: case 152: case 153: case 154: case 155: case 156: case 157: case 158: case 159:
	      this.standDownFrame = 0;
	      this.standSideFrame = 1;
	      this.standUpFrame = 2;
	      this.mode20DownFrame = 3;
	      this.mode20SideFrame = 4;
	      this.mode20UpFrame = 5;
	      this.walkDownFrame = 6;
	      this.walkSideFrame = 7;
	      this.walkUpFrame = 8;
	      this.mode4Frame = 9;
	      this.mode2Frame = 10;
	      this.mode16Frame = 11;
	      this.frameSlot12 = 12;
	      this.frameSlot13 = 13;
	      this.frameSlot14 = 14;
	      this.frameSlot15 = 15;
	      this.frameSlot16 = 16;
	      this.frameSlot17 = 17;
	      this.frameSlot18 = 18;
	      this.frameSlot19 = 19;
	      this.frameSlot20 = 20;
	      this.frameSlot21 = 21;
	      this.frameSlot22 = 22;
	      return;
	    // These sparse cases mostly set stand and walk frames. Modes that read other slots will
	    // then use older values or -1.
	    case 18:
	    case 163:
	      this.standDownFrame = 19;
	      this.standSideFrame = 21;
	      this.walkDownFrame = 20;
	      this.walkSideFrame = 22;
	      return;
	    case 28:
	      this.standDownFrame = 54;
	      this.standUpFrame = 79;
	      return;
	    case 29:
	      this.standUpFrame = 55;
	      return;
	    case 30:
	      this.standDownFrame = 56;
	      this.standSideFrame = 56;
	      this.standDownFrame = 56;
	      return;
	    case 36:
	      this.standDownFrame = 62;
	      this.standSideFrame = 62;
	      this.standDownFrame = 62;
	      return;
	    case 47:
	      this.standUpFrame = 82;
	      return;
	    case 31:
	      this.standDownFrame = 57;
	      this.standSideFrame = 57;
	      this.standDownFrame = 57;
	      return;
	    case 24:
	      this.standDownFrame = 41;
	      this.standSideFrame = 42;
	      this.walkSideFrame = 43;
	      return;
	    case 39:
	      this.standDownFrame = 65;
	      this.standSideFrame = 65;
	      this.standDownFrame = 65;
	      return;
	    case 4:
	      this.standDownFrame = 68;
	      this.standSideFrame = 69;
	      this.standUpFrame = 70;
	      this.walkDownFrame = 71;
	      this.walkSideFrame = 72;
	      this.walkUpFrame = 73;
	      
	      this.frameSlot29 = 74;
	      return;
	    case 41:
	      this.standDownFrame = 67;
	      this.standSideFrame = 67;
	      this.standDownFrame = 67;
	      return;
	    case 46:
	      this.standDownFrame = 80;
	      this.standUpFrame = 81;
	      return;
	    case 19:
	      this.standDownFrame = 23;
	      this.standSideFrame = 24;
	      this.standUpFrame = 25;
	      this.walkDownFrame = 26;
	      this.walkSideFrame = 27;
	      this.walkUpFrame = 28;
	      return;
	    case 164:
	      this.standUpFrame = 25;
	      this.standDownFrame = 23;
	      this.walkDownFrame = 26;
	      this.walkUpFrame = 28;
	      return;
	    case 25:
	      this.standDownFrame = 44;
	      this.standSideFrame = 45;
	      this.walkSideFrame = 46;
	      return;
	    case 20:
	      this.standDownFrame = 29;
	      this.standSideFrame = 30;
	      this.walkDownFrame = 31;
	      this.walkSideFrame = 32;
	      return;
	    case 26:
	      this.standDownFrame = 47;
	      this.standSideFrame = 48;
	      this.walkSideFrame = 49;
	      
	      this.frameSlot32 = 50;
	      return;
	    case 32:
	      this.standDownFrame = 58;
	      this.standSideFrame = 58;
	      this.standDownFrame = 58;
	      return;
	    case 27:
	      this.standDownFrame = 51;
	      this.standSideFrame = 52;
	      this.walkSideFrame = 53;
	      return;
	    case 33:
	      this.standDownFrame = 59;
	      this.standSideFrame = 59;
	      this.standDownFrame = 59;
	      return;
	    case 17:
	    case 160:
	      this.standDownFrame = 13;
	      this.standSideFrame = 14;
	      this.standUpFrame = 15;
	      this.walkDownFrame = 16;
	      this.walkSideFrame = 17;
	      this.walkUpFrame = 18;
	      return;
	    case 34:
	      this.standDownFrame = 60;
	      this.standSideFrame = 60;
	      this.standDownFrame = 60;
	      return;
	    case 161:
	      this.standDownFrame = 13;
	      this.walkDownFrame = 16;
	      this.standUpFrame = 15;
	      this.walkUpFrame = 18;
	      return;
	    case 22:
	      this.standDownFrame = 34;
	      this.standSideFrame = 35;
	      this.standUpFrame = 36;
	      this.walkDownFrame = 37;
	      this.walkSideFrame = 38;
	      this.walkUpFrame = 39;
	      return;
	    case 162:
	      this.standUpFrame = 36;
	      this.walkUpFrame = 39;
	      this.standDownFrame = 34;
	      this.walkDownFrame = 37;
	      return;
	    case 37:
	      this.standDownFrame = 63;
	      this.standSideFrame = 63;
	      this.standDownFrame = 63;
	      return;
	    case 40:
	      this.standDownFrame = 66;
	      this.standSideFrame = 66;
	      this.standDownFrame = 66;
	      return;
	    case 23:
	      this.standSideFrame = 40;
	      return;
	    case 35:
	      this.standDownFrame = 61;
	      this.standSideFrame = 61;
	      this.standDownFrame = 61;
	      return;
	    case 38:
	      this.standDownFrame = 64;
	      this.standSideFrame = 64;
	      this.standDownFrame = 64;
	      return;
	    case 21:
	      this.standDownFrame = 33;
	      this.standSideFrame = 33;
	      this.walkDownFrame = 33;
	      return;
	    case 12:
	      this.standDownFrame = 0;
	      this.standSideFrame = 1;
	      this.walkDownFrame = 2;
	      this.walkSideFrame = 3;
	      return;
	    case 13:
	      this.standDownFrame = 5;
	      this.standSideFrame = 4;
	      return;
	    case 14:
	      this.standSideFrame = 6;
	      return;
	    case 15:
	      this.standSideFrame = 7;
	      return;
	    case 16:
	      this.standDownFrame = 10;
	      this.standSideFrame = 11;
	      this.standUpFrame = 12;
	      return;
	    }
	 
	  }
  
  /**
   * Empty here. It is not final, so a subclass can supply drawing and per-update behaviour.
   */
  public void render(Graphics graphics) {}
  
  public void onUpdate() {}
  
  /**
   * The larger axis decides the facing. On a tie, a sideways facing flips only if the motion
   * points the other way, and up or down facings are kept. Example: dx=-3, dy=3 while facing 1
   * gives 3, but while facing 0 it stays 0. A zero vector changes nothing.
   */
  public final void updateDirection(int dx, int dy) {
	if (dx == 0 && dy == 0) return;
	int newDir = 0;
	
    if (Math.abs(dx) < Math.abs(dy)) {
      if (dy > 0) newDir = 2;
      direction = (byte)newDir;
      return;
    }
    if (Math.abs(dx) > Math.abs(dy)) {
      if (dx > 0) newDir = 1;
      else newDir = 3;
      direction = (byte)newDir;
      return;
    }
    switch (direction) {
      case 1: 
        if (dx < 0) {
        	newDir = 3;
        	direction = (byte)newDir;
        }
        return;
      case 3: 
        if (dx > 0) {
        	newDir = 1;
            direction = (byte)newDir;;
        }
        return;
      case 0: return;
      case 2: return;
      }
    
    }
  
  public final void setDirection(byte newDirection) {
    direction = newDirection;
  }
  
  public final byte getDirection() {
    return direction;
  }
  
  /**
   * updateAnimation runs before the ghostMode check. In ghost mode, mode 7 therefore starts the
   * frameSlot20 animation even though mode ends up as 15.
   */
  public void setMode(byte newMode) {
	mode = newMode;
	updateAnimation();
	
	switch(mode) {
	case 7:
		if (ghostMode) mode = (byte)15;
		if (animator == null) {
			animator = new CartoonPlayer(MainCanvas.woundedAni);
			animator.setAnimation(0);
			}
		break;
	  
	  }
	   
	}
  
  public final byte getMode() {
	return mode;
  }
  
  /**
   * True for facings 1 (right) and 2 (down). Any other value gives false.
   */
  public final boolean facesRightOrDown() {
	  boolean result = false;
	  switch(direction) {
	  case 1:
	  case 2:
		  result = true;
		  break;
	  case 0:
	  case 3:
		  break;
	  }
	  return result;
	  }
  
  /**
   * Puts the pixel position at the tile centre. Example: with tileWidth 16 and col 3, pixelX is
   * 48+8 = 56. setPosition below would give the tile corner, 48.
   */
  public final void setTilePosition(int line, int col) {
    tileX = col;
    tileY = line;
    pixelX = MapRenderer.tileWidth * tileX + (MapRenderer.tileWidth >> 1);
    pixelY = MapRenderer.tileHeight * tileY + (MapRenderer.tileHeight >> 1);
  }
  
  public void setPosition(int line, int col) {
	tileX = col;
	tileY = line;
	pixelX = MapRenderer.tileWidth * tileX;
	pixelY = MapRenderer.tileHeight * tileY;
  }
  
  /**
   * Layer 2 is read before tileX/tileY are refreshed from the pixel position, so oldCell is the old
   * tile and newCell the new one. Entering code 1 gives moveState 1, entering code 3 gives 2, and
   * leaving onto -1 gives 0. Other transitions leave moveState unchanged.
   */
  public final void updateMoveState() {
    int oldCell = MapRenderer.getInstance().getLayer(2).blockGrid[tileY][tileX];
    tileX = MapRenderer.getInstance().pixelToTileX(pixelX);
    tileY = MapRenderer.getInstance().pixelToTileY(pixelY);
    int newCell = MapRenderer.getInstance().getLayer(2).blockGrid[tileY][tileX];
    switch (oldCell) {
      case -1: 
        if (newCell == 1) moveState = 1;
        if (newCell == 3) {
          moveState = 2;
          return;
        }
        break;
      case 1: 
        if (newCell == -1) {
          moveState = 0;
          return;
        }
        moveState = 1; return;
      case 3: 
        if (newCell == -1) {
          moveState = 0;
          return;
        }
        moveState = 2; return;
      }
    
    }
  
  /**
   * Restarts the animation for the current mode and direction. In mode 0, directions 1 and 3 share
   * standSideFrame, so facing left and right use the same frames. In mode 1, phases below 100 and
   * phases of 100 and above select frames differently.
   */
  public final void updateAnimation() {
    switch (mode) {
    case 0: 
        switch (direction) {
        case 0:
          resetAnim(standUpFrame);
          break;
        case 2:
          resetAnim(standDownFrame);
          break;
        case 1:
          resetAnim(standSideFrame);
          break;
        case 3:
            resetAnim(standSideFrame);
            break;
        }
        
        // The direction switches in each mode cover only 0-3. Any other direction leaves
        // startIndex and the animation counters unchanged.
        break;
    case 1: 
        // Below phase 100 the walk frames are always used. From 100, moveMode decides, as handled
        // in the next branch.
        if (phase < 100) {
        switch (direction) {
        case 0: 
          resetAnim(walkUpFrame);
          break;
        case 2: 
          resetAnim(walkDownFrame);
          break;
        case 1: 
        case 3: 
          resetAnim(walkSideFrame);
        } break; }
        if (phase >= 100) {
        switch (moveMode) {

          case 1: 
        	  switch (direction) {
              case 0:
                  resetAnim(standUpFrame);
                  break;
              case 2:
            	  resetAnim(standDownFrame);
                  break;
              case 1:
              case 3:
            	  resetAnim(standSideFrame);
                  break;
              }
          
        	  break;

          default:
        	  switch (direction) {
              case 0: 
                resetAnim(walkUpFrame);
                break;
              case 2: 
                resetAnim(walkDownFrame);
                break;
              case 1: 
              case 3: 
                resetAnim(walkSideFrame);
              } 
        	  break;
          } 
        
        break; }
    case 15: 
        switch (direction) {
        case 0: 
        case 1: 
        case 2: 
        case 3: 
          resetAnim(frameSlot18);
        }
      break;
    // Modes 2 and 5 both use mode2Frame, and modes 3 and 13 both use frameSlot22.
    case 2: 
        switch (direction) {
        
        case 0: 
        case 1: 
        case 2: 
        case 3: 
          resetAnim(mode2Frame);
        } 
      break;
    case 12: 
        switch (direction) {
        
          case 0: 
          case 1: 
          case 2: 
          case 3: 
            resetAnim(frameSlot17);
          } 
        
        break;
    case 3: 
        switch (direction) {
        case 0: 
        case 1: 
        case 2: 
        case 3: 
          resetAnim(frameSlot22);
        }
      break;
    case 21: 
        resetAnim(frameSlot24);
        break;
    case 5: 
        switch (direction) {
        case 0: 
        case 1: 
        case 2: 
        case 3: 
          resetAnim(mode2Frame);
        }
      break;
    case 10: 
        switch (direction) {
        case 0: 
        case 1: 
        case 2: 
        case 3: 
          resetAnim(frameSlot15);
        }
    
        break;
    case 23: 
        resetAnim(frameSlot26);
      break;
    case 18: 
        switch (direction) {
        case 0: 
        case 1: 
        case 2: 
        case 3: 
          resetAnim(frameSlot19);
        }
      break;
    case 22: 
        resetAnim(frameSlot25);
        break;
    case 13: 
        switch (direction) {
        case 0: 
        case 1: 
        case 2: 
        case 3: 
          resetAnim(frameSlot22);
        }
     
      break;
    case 6: 
        switch (direction) {
        case 0: 
        case 1: 
        case 2: 
        case 3: 
          resetAnim(mode4Frame);
          // mode4Frame is kept only for phase 4-142 or phase 160 and above. Every other phase
          // is switched to frameSlot13.
          if (phase >= 4 && (phase <= 142 || phase >= 160)) break;
          resetAnim(frameSlot13); 
        } 
      break;
    case 24: 
        resetAnim(frameSlot27);
      break;
    case 11: 
        switch (direction) {
        case 0: 
        case 1: 
        case 2: 
        case 3: 
          resetAnim(frameSlot16);
        } 
      break;
    case 7: 
        resetAnim(frameSlot20);
      break;
    case 8: 
        resetAnim(frameSlot21);
      break;
    case 14: 
        switch (direction) {
        case 0: 
        case 1: 
        case 2: 
        case 3: 
          resetAnim(frameSlot23);
        } 
      break;
    case 16: 
        switch (direction) {
        
        case 0: 
        case 1: 
        case 2: 
        case 3: 
          resetAnim(mode16Frame);
        } 
      break;
    case 17: 
        switch (direction) {
        case 0: 
        case 1: 
        case 2: 
        case 3: 
          resetAnim(frameSlot12);
        } 
      break;
    case 4: 
        switch (direction) {
        case 0: 
        case 1: 
        case 2: 
        case 3: 
          resetAnim(mode4Frame);
        } 
      break;
    case 25: 
        resetAnim(frameSlot28);
      break;
    case 9: 
        switch (direction) {
        case 0: 
        case 1: 
        case 2: 
        case 3: 
          resetAnim(frameSlot14);
        }
      break;
    // frameSlot29 depends on phase: 23 for phase 1, 26 for phase 2 and 74 for phase 4. Mode 28's
    // frameSlot32 is set only by phase 26.
    case 26: 
        resetAnim(frameSlot29);
      break;
    case 27: 
        resetAnim(frameSlot30);
      break;
    case 20: 
        switch (direction) {
        case 0: 
          resetAnim(mode20UpFrame);
          break;
        case 1: 
        case 3: 
          resetAnim(mode20SideFrame);
          break;
        case 2: 
          resetAnim(mode20DownFrame);
        } 
      break;
    case 31: 
        resetAnim(frameSlot31);
        break;
    case 28: 
        resetAnim(frameSlot32);
       
    }
    }
  
  /**
   * Only the byte frame fields are passed here, widened to short, so -1 stays -1. frameIndex and
   * frameTicks, which draw uses, are not reset.
   */
  public final void resetAnim(short newFrame) {
	this.startIndex = newFrame;
    this.animTick = 0;
    this.moveTicks = 0;
   
    this.waiting = false;
  }
  
  public final boolean isWaiting() { return waiting; }
  
  /**
   * Draws nothing unless loopsLeft is positive. The overlay is placed at the actor's pixel
   * position minus the camera offset.
   */
  public final void draw(Graphics graphics) {
	
	if (this.loopsLeft > 0) {
      graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
      byte spriteNum = this.spriteIndex;
      int screenX = pixelX - MapRenderer.cameraX;
      int screenY = pixelY - MapRenderer.cameraY;

      Image[] sprites = MainCanvas.qipaoAni.images;

      CartoonData data = MainCanvas.qipaoAni;
      try {
          // Wraps a frameIndex left over from a longer sequence when spriteIndex has changed.
          if (frameIndex >= data.animFrames[spriteNum].length) frameIndex = (short)0;
          if (spriteNum <= data.animFrames.length) {
            CartoonData.drawFrame(graphics, sprites, data, data.animFrames[spriteNum][frameIndex], screenX, screenY, false, false);
          this.frameTicks = ((short)(this.frameTicks + 1));
          // frameTicks is incremented after drawing, so a frame with duration 2 is drawn on three
          // calls before the index advances.
          if (this.frameTicks > data.animFrameDurations[spriteNum][frameIndex]) {
            frameIndex = (short)(frameIndex + 1);
            frameTicks = (short)0;
            if (frameIndex >= data.animFrames[spriteNum].length) {
              frameIndex = (short)0;
              animDone = true;
            }
          }
        }
      } catch (RuntimeException e) {
        e.printStackTrace();
      }
    }

    // animDone is set when the last frame wraps. Each completed cycle uses up one of loopsLeft.
    if (animDone) {
    	loopsLeft = (byte)(loopsLeft - 1);
      animDone = false;
    }
  }

  /**
   * x and y are map pixels. They are turned into a tile for findPath, whose search starts from the
   * actor's current tileX/tileY.
   */
  public final int[][] getPathTo(int x, int y) {
	
	int destX  = MapRenderer.getInstance().pixelToTileX(x);
	int destY = MapRenderer.getInstance().pixelToTileY(y);
	return findPath(destX, destY);
	}

  public final int[][] findPath(int col, int row) {
	
    return pathFinder.findPath(tileX, tileY, col, row, this);
    }

  /**
   * Moves one step toward the centre of node p[pathIndex], where [0] is the tile column and [1]
   * the row. It returns true when the actor is already at destX/destY or has passed the last node.
   * p must be non-empty, and pathIndex must be inside it.
   */
  public final boolean followPath(int[][] p, int destX, int destY) {
	  
	  if (this.pixelX == destX && this.pixelY == destY) return true; 
	  byte prevDir = this.direction;
	  int nextX = p[this.pathIndex][0] * MapRenderer.tileWidth + (MapRenderer.tileWidth >> 1);
	  int nextY = p[this.pathIndex][1] * MapRenderer.tileHeight + (MapRenderer.tileHeight >> 1);
	  
	  // On the last node the exact destination pixel replaces the tile centre, but only if the
	  // actor's whole box fits there in map coordinates.
	  if (this.pathIndex == p.length - 1 && canOccupy(destX, destY, true)) {
		  nextX = destX;
		  nextY = destY;
		  }
	  
	  
	  int amount = 0;
	  // The straight-line distance, capped at maxStep, is split into x and y parts along the angle
	  // to the target.
	  if ((amount = MathUtil.sqrt((nextX - this.pixelX) * (nextX - this.pixelX) + (nextY - this.pixelY) * (nextY - this.pixelY))) > this.maxStep) amount = this.maxStep;
	  int angle = MathUtil.atan2(nextY - this.pixelY, nextX - this.pixelX);
	  short shiftX = (short)(amount * MathUtil.sin(angle * 25736 / 360) / 4096);
	  short shiftY = (short)(-(amount * MathUtil.cos(angle * 25736 / 360) / 4096));

	  this.updateDirection(shiftX, shiftY);
		  if (shiftX == 0) {
				if (shiftY > 0) moveStep(shiftY, (byte)2);
	            else if (shiftY < 0) moveStep((short)(-shiftY), (byte)0);
				} else if (shiftY == 0) {
					if (shiftX > 0) moveStep(shiftX, (byte)1);
					else if (shiftX < 0) moveStep((short)(-shiftX), (byte)3);
					}	else if (Math.abs(shiftX) > Math.abs(shiftY)) {
					  if (shiftY > 0) moveStep(shiftY, (byte)2);
					  else if (shiftY < 0) moveStep((short)(-shiftY), (byte)0);
					  if (shiftX > 0) moveStep(shiftX, (byte)1);
					  else if (shiftX < 0) moveStep((short)(-shiftX), (byte)3);
					  } else {
						if (shiftX > 0) moveStep(shiftX, (byte)1);
						else if (shiftX < 0) moveStep((short)(-shiftX), (byte)3);
						if (shiftY > 0) moveStep(shiftY, (byte)2);
						else if (shiftY < 0) moveStep((short)(-shiftY), (byte)0);
						}
	  // Restarts the animation only when the facing actually changed, so walking in a straight
	  // line does not restart it on every step.
	  if (prevDir != this.direction) updateAnimation();
	 
	  // Within one pixel of the node counts as arrived. The position snaps exactly onto the node,
	  // which prevents small rounding errors from leaving the actor short of it.
	  if (Math.abs(this.pixelX - nextX) <= 1 && Math.abs(this.pixelY - nextY) <= 1) {
		  this.pixelX = nextX;
		  this.pixelY = nextY;
		  this.pathIndex++;
		  if (this.pathIndex >= p.length) {
			  this.pathIndex = 0;
			  updateMoveState();
			  return true;
			  }
		  }
	  updateMoveState();
	  return false;
	  }

  /**
   * Tests three points on the leading edge (both corners and the middle) at the position after the
   * step. If any point is blocked, that edge is placed just inside the current tile. Example:
   * moving up with tileHeight 16, tileY 5 and halfHeight 6 gives pixelY = 80+6+1 = 87, so the top
   * edge sits at 81.
   */
  private void moveStep(short step, byte dir) {
	  
	    switch(dir) {
	 
	    case 0:	    if ((MapRenderer.getInstance().canMoveTo(this.pixelX - this.halfWidth, this.pixelY - step - this.halfHeight, this.moveState))
	    	      && (MapRenderer.getInstance().canMoveTo(this.pixelX, this.pixelY - step - this.halfHeight, this.moveState))
	    	      && (MapRenderer.getInstance().canMoveTo(this.pixelX + this.halfWidth, this.pixelY - step - this.halfHeight, this.moveState))) this.pixelY -= step;
	              else this.pixelY = (this.tileY * MapRenderer.tileHeight + this.halfHeight + 1);
	    	break;
	    case 1: if ((MapRenderer.getInstance().canMoveTo(this.pixelX + step + this.halfWidth, this.pixelY - this.halfHeight, this.moveState))
			      && (MapRenderer.getInstance().canMoveTo(this.pixelX + step + this.halfWidth, this.pixelY, this.moveState))
			      && (MapRenderer.getInstance().canMoveTo(this.pixelX + step + this.halfWidth, this.pixelY + this.halfHeight, this.moveState))) this.pixelX += step;
	            else this.pixelX = ((this.tileX + 1) * MapRenderer.tileWidth - this.halfWidth - 1);
	    	break;
	    case 2:if ((MapRenderer.getInstance().canMoveTo(this.pixelX - this.halfWidth, this.pixelY + step + this.halfHeight, this.moveState))
	    	      && (MapRenderer.getInstance().canMoveTo(this.pixelX, this.pixelY + step + this.halfHeight, this.moveState))
	    	      && (MapRenderer.getInstance().canMoveTo(this.pixelX + this.halfWidth, this.pixelY + step + this.halfHeight, this.moveState))) this.pixelY += step;
	              else this.pixelY = ((this.tileY + 1) * MapRenderer.tileHeight - this.halfHeight - 1);
	    	break;
	    case 3:  if ((MapRenderer.getInstance().canMoveTo(this.pixelX - step - this.halfWidth, this.pixelY - this.halfHeight, this.moveState))
	    	      && (MapRenderer.getInstance().canMoveTo(this.pixelX - step - this.halfWidth, this.pixelY, this.moveState))
	    	      && (MapRenderer.getInstance().canMoveTo(this.pixelX - step - this.halfWidth, this.pixelY + this.halfHeight, this.moveState))) this.pixelX -= step;
	              else this.pixelX = (this.tileX * MapRenderer.tileWidth + this.halfWidth + 1);
	    	break;
	    	}
	  
	}
	    	

  
  /**
   * When mapCoords is true, x and y are map pixels; otherwise they are screen pixels, and the
   * camera offset is added. The result is true only when isPassableAt returns true for the centre
   * and all four corners of the box.
   */
  public final boolean canOccupy(int x, int y, boolean mapCoords) {
	  
	  int centerX = MapRenderer.cameraX + x;
	  int centerY = MapRenderer.cameraY + y;
	  int topY = MapRenderer.cameraY + y - this.halfHeight;
	  int leftX = MapRenderer.cameraX + x -  this.halfWidth;
	  int rightX = MapRenderer.cameraX + x +  this.halfWidth;
	  int bottomY = MapRenderer.cameraY + y +  this.halfHeight;
	  
	  if (mapCoords) {
		  centerX = x;
		  centerY = y;
		  topY = y - this.halfHeight;
		  leftX = x -  this.halfWidth;
		  rightX = x +  this.halfWidth;
		  bottomY = y +  this.halfHeight;  
		  }
	 
	  return (MapRenderer.getInstance().isPassableAt(centerX, centerY) && MapRenderer.getInstance().isPassableAt(leftX, topY) && MapRenderer.getInstance().isPassableAt(rightX, topY) && MapRenderer.getInstance().isPassableAt(leftX, bottomY) && MapRenderer.getInstance().isPassableAt(rightX, bottomY));
	  }
  
  
/**
 * Ends only slots 4-8 with a positive count, including slot 4, which poisonTick checks. Slots 0-3
 * and 9-11 and negative counts are left as they are.
 */
public final void clearMidBuffs() {
	for (int i = 0; i < this.buffs.length; i++) {
		  if (this.buffs[i][0] > 0 && i > 3 && i < 9) {
			  dequeueBuff((byte)findQueueSlot(i));
			  this.buffs[i][0] = 0;
		      this.buffs[i][1] = 0;
			  }
		  }
	 return;
	 }

}
