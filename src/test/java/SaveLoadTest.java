import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/**
 * Saving from the role menu (保存 tab) and loading from the title (读取记录) through the game's own
 * path: DrawUtil.saveGame and saveSlotInfo, then readSlot, loadGame and Hero.restoreState in the
 * map loader.
 */
public class SaveLoadTest {
    static final int G = GameHarness.FIRE, U = GameHarness.UP, D = GameHarness.DOWN, L = GameHarness.LEFT,
            BACK = GameHarness.RIGHT_SOFT, OK = GameHarness.LEFT_SOFT;

    static void press(int... keys) throws Exception {
        for (int k : keys)
            GameHarness.press(k);
    }

    static int dialog() throws Exception {
        return ((Number) GameHarness.get(MenuScreen.class, null, "dialogState")).intValue();
    }

    /** Joins hero id at level as script command 20 does. */
    static void join(int id, int level) {
        // The new member stands on the lead's tile and is added at the end of the party.
        Hero lead = MainCanvas.heroList[0];
        MainCanvas.heroList[id] = new Hero();
        MainCanvas.heroList[id].configureUnit(id, lead.tileY, lead.tileX, level, 3);
        MainCanvas.partyList = DrawUtil.appendActor(MainCanvas.partyList, (short) MainCanvas.partyList.length, MainCanvas.heroList[id]);
    }

    /** Every piece of state a save must keep. */
    static String snapshot(MainCanvas mc) {
        Hero lead = MainCanvas.heroList[0];
        StringBuilder b = new StringBuilder("map " + MainCanvas.currentMapId + "; lead " + lead.tileX + "," + lead.tileY
                + " px " + lead.pixelX + "," + lead.pixelY + " facing " + lead.getDirection() + "\n");
        for (Hero h : MainCanvas.heroList)
            b.append(h == null ? "none" : "hero " + h.phase + " lv " + h.unitLevel + " hp " + h.hp + " mp " + h.mp
                    + " exp " + h.exp + " equip " + Arrays.deepToString(h.equipSlots)).append('\n');
        b.append("party");
        for (Hero h : MainCanvas.partyList)
            b.append(' ').append(h.phase);
        return b + "\n法魂 " + Hero.soulPoints + " money " + GameData.money
                + "\nprops " + Arrays.deepToString(GameData.gainedProps) + " tools " + Arrays.deepToString(GameData.gainedTools)
                + " weapons " + Arrays.deepToString(GameData.gainedWeapons) + " armor " + Arrays.deepToString(GameData.gainedArmor)
                + " items " + Arrays.deepToString(GameData.gainedItems) + "\nstages " + Arrays.deepToString(GameData.stageData)
                + "\nflagBits " + Arrays.toString(mc.flagBits) + "\neventFlags " + Arrays.toString(mc.eventFlags);
    }

    static Pawn chest(MainCanvas mc) {
        // The chest is the side object with phase 5.
        for (Pawn p : mc.sideObjects)
            if (p.phase == 5)
                return p;
        throw new AssertionError("no chest on map 2");
    }

    @Test
    public void aGameSavedFromTheRoleMenuComesBackWholeFromTheTitleAndAnEmptySlotDoesNotLoad() throws Exception {
        GameHarness.newGame();
        MainCanvas mc = GameHarness.game();
        mc.eventFlags[0] = 3;
        // Row 22, col 2.
        GameHarness.enterMap(2, 22, 2); // inside the room with the chest, north of it
        Hero lead = MainCanvas.heroList[0];
        join(3, 4);
        join(1, 2);
        // Values are offset by i, so members loaded into the wrong place would not match the
        // snapshot.
        for (int i = 0; i < 4; i++) {
            Hero h = MainCanvas.heroList[i];
            if (h != null) {
                h.hp = h.getMaxHp() - 1 - i;
                h.mp = h.getMaxMp() - 2 - i;
                h.exp = 3 + i;
                h.equipSlots[4][0] = (short) 6001;
                h.equipSlots[4][1] = (short) (2 + i);
            }
        }
        Hero.soulPoints = 321;
        GameData.money = 4567;
        GameData.gainedProps = new short[][] {{4001, 1}};
        GameData.gainedWeapons = new short[][] {{5101, 1}};
        GameData.gainedArmor = new short[][] {{6008, 5}, {6018, 2}};
        GameData.gainedItems = new short[][] {{7001, 2}};
        GameData.stageData[1][1] = 1;
        mc.eventFlags[1] = 1;
        mc.eventFlags[9] = 12;
        // The value needs more than 32 bits, so it checks that the whole long comes back.
        mc.flagBits[14] = 0x123456789abcL;

        // The chest opens and gives 灵石 and 兽骨.
        lead.setDirection((byte) 2);
        // Presses until the tools arrive, because the map fades in before it takes keys.
        GameHarness.waitFor(() -> {
            GameHarness.press(G);
            return GameData.gainedTools != null;
        }, 5000);
        while (mc.eventRunning)
            press(G);
        // Mode 1 is the opened chest; it is checked again after loading.
        assertEquals(1, chest(mc).mode);
        // The snapshot is taken after the chest, so its tools are part of the save.
        String saved = snapshot(mc);

        // 保存 in the role menu, to 记录3.
        GameHarness.waitFor(() -> {
            GameHarness.press(BACK);
            return MenuScreen.isOpen;
        }, 5000);
        // LEFT from tab 0 wraps to 保存, and two DOWNs move to slot 2, 记录3.
        press(L, G, D, D);
        assertEquals(5, dialog());
        assertEquals(2, MainCanvas.menuCursor);
        press(G, G);
        // Mode 52 is the success notice; the slot now carries the map's name.
        assertEquals(52, dialog());
        assertEquals("机关林", MainCanvas.saveSlotNames[2][0]);
        GameHarness.waitFor(() -> { // the notice holds for a few frames
            GameHarness.press(G);
            return dialog() == 5;
        }, 5000);

        // Back to the title through the pause menu; it clears the party and the story flags. The
        // rest is cleared here, so that only the load can bring it back.
        GameHarness.waitFor(() -> {
            GameHarness.press(BACK);
            return !MenuScreen.isOpen;
        }, 5000);
        GameHarness.waitFor(() -> {
            GameHarness.press(OK);
            return MainCanvas.menuOpen;
        }, 5000);
        // Three DOWNs reach 回主菜单, FIRE opens the confirm and the left soft key accepts it.
        press(D, D, D, G, OK);
        GameHarness.waitFor(() -> GameHarness.state() == 6, 5000);
        // These survive the return to the title, so they are cleared here to be sure the load
        // restores them.
        Hero.soulPoints = 0;
        GameData.money = 0;
        GameData.gainedProps = GameData.gainedTools = GameData.gainedWeapons = GameData.gainedArmor = GameData.gainedItems = null;
        GameData.stageData[1][1] = 0;
        Arrays.fill(mc.flagBits, 0L);

        // 读取记录: 记录1 is 空 and does not load; 记录3 does.
        assertEquals(1, ((Number) GameHarness.get(MainCanvas.class, null, "menuSubIndex")).intValue());
        press(G);
        assertEquals(23, GameHarness.state());
        assertEquals(0, MainCanvas.menuCursor);
        // Slot 0 is empty, so FIRE leaves the list open and loads nothing.
        press(G);
        Thread.sleep(300);
        assertEquals(23, GameHarness.state());
        assertNull(MainCanvas.partyList);
        // Two DOWNs reach slot 2.
        press(D, D, G);
        GameHarness.waitFor(() -> GameHarness.state() == 7, 20000);
        assertEquals(saved, snapshot(mc));
        assertEquals(1, chest(mc).mode);
        // The load also sets portraits for members who joined.
        assertNotNull(MainCanvas.partyList[1].portrait);
    }
}
