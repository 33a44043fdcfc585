import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The role menu (right soft key on the map), driven through MenuScreen.updateState: status and the
 * 法魂 restore, equipment, items, crafting and the quest list. One game; each step goes on from
 * where the last left the menu.
 */
public class RoleMenuTest {
    /**
     * The menu's mode here: 10 status, 1 equipment, 2 items, 3 crafting, 4 quests and 5 save, with
     * other values for confirms and notices.
     */
    static int dialog() throws Exception {
        return ((Number) GameHarness.get(MenuScreen.class, null, "dialogState")).intValue();
    }

    static void press(int... keys) throws Exception {
        for (int k : keys)
            GameHarness.press(k);
    }

    /** Presses FIRE until a notice that waits out its delay closes into the given mode. */
    static void confirmUntil(int mode) throws Exception {
        // Presses once per poll: a notice ignores keys until its delay is over.
        GameHarness.waitFor(() -> {
            GameHarness.press(GameHarness.FIRE);
            return dialog() == mode;
        }, 10000);
    }

    /** Paints the menu as the game does into a screen-sized image and returns its pixels. */
    static int[] paint(MenuScreen menu) {
        // 240x320 is the screen size the game paints for.
        javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(240, 320);
        menu.paint(image.getGraphics());
        int[] rgb = new int[240 * 320];
        image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        return rgb;
    }

    /** How many pixels of the rectangle x0..x1, y0..y1 (ends excluded) differ from colour. */
    static int marks(int[] rgb, int x0, int y0, int x1, int y1, int colour) {
        int n = 0;
        for (int y = y0; y < y1; y++)
            for (int x = x0; x < x1; x++)
                if (rgb[y * 240 + x] != colour)
                    n++;
        return n;
    }

    @Test
    public void statusEquipmentItemsCraftingAndQuests() throws Exception {
        GameHarness.newGame();
        MainCanvas mc = GameHarness.game();
        mc.eventFlags[0] = 3;
        GameHarness.enterMap(3, 5, 2);
        Hero lead = MainCanvas.partyList[0];
        final int G = GameHarness.FIRE, L = GameHarness.LEFT, R = GameHarness.RIGHT, U = GameHarness.UP,
                D = GameHarness.DOWN, BACK = GameHarness.RIGHT_SOFT;

        // 状态: restoring every 精 costs 100 法魂; with less, 法魂不足 and nothing changes.
        lead.hp = 1;
        Hero.soulPoints = 99;
        GameHarness.waitFor(() -> { // the map fades in before it takes keys
            GameHarness.press(BACK);
            return MenuScreen.isOpen;
        }, 5000);
        assertEquals(10, dialog());
        // the scrolling hint's clip does not cut off the bottom bar drawn after it
        MenuScreen menu = (MenuScreen) GameHarness.get(MainCanvas.class, mc, "mainMenu");
        int[] bar = new int[1];
        ((javax.microedition.lcdui.Image) GameHarness.get(MenuScreen.class, null, "confirmButtonImage")).getRGB(bar, 0, 1, 10, 9, 1, 1);
        assertEquals(bar[0], paint(menu)[310 * 240 + 10]);
        // With 99 法魂, one short of 100, the restore gives notice 60 and changes nothing.
        press(G, G);
        assertEquals(60, dialog());
        assertEquals(1, lead.hp);
        assertEquals(99, Hero.soulPoints);
        confirmUntil(10);
        Hero.soulPoints = 150;
        // With 150, the restore costs 100 and leaves 50.
        press(G, G);
        assertEquals(10, dialog());
        assertEquals(lead.getMaxHp(), lead.hp);
        assertEquals(50, Hero.soulPoints);

        // 装备: 升级 the treasure (refused while 法魂 is short), remove and equip a 法器, equip and
        // remove a 法具.
        press(R, G);
        assertEquals(1, dialog());
        press(G, R, G);
        assertEquals(111, dialog());
        press(G);
        // 50 法魂 is too little to 升级, so mode 112 comes up and the treasure stays 5001.
        assertEquals(112, dialog());
        assertEquals(5001, lead.equipSlots[0][0]);
        confirmUntil(1);
        Hero.soulPoints = 1000;
        // At 1000 the upgrade goes through and uses all of it: 1000 to 0.
        press(G, R, G, G);
        assertEquals(5002, lead.equipSlots[0][0]);
        assertEquals(0, Hero.soulPoints);
        confirmUntil(1);
        // DOWN moves to the 法器 slot; the removed 6004 goes back to the armor list with its level
        // of 7.
        press(D, G, R, G);
        assertEquals(0, lead.equipSlots[1][0]);
        assertArrayEquals(new short[] {6004, 7}, GameData.gainedArmor[0]);
        press(G, G);
        assertEquals(120, dialog());
        press(G);
        assertEquals(6004, lead.equipSlots[1][0]);
        assertEquals(7, lead.equipSlots[1][1]);
        // Once its last entry is equipped, the list is stored as null, not as an empty array.
        assertNull(GameData.gainedArmor);
        GameData.gainedItems = new short[][] {{7002, 1}};
        // Two UPs from slot 1 reach slot 6, the 法具.
        press(U, U, G, G);
        assertEquals(131, dialog());
        press(G);
        assertEquals(7002, lead.equipSlots[6][0]);
        assertNull(GameData.gainedItems);
        press(G, R, G);
        assertEquals(0, lead.equipSlots[6][0]);
        assertArrayEquals(new short[] {7002, 1}, GameData.gainedItems[0]);

        // 道具: extracting a 素材 gives its 法魂 and takes the item.
        GameData.gainedTools = new short[][] {{9001, 1}};
        // The test items are set before the tab opens, so the tab reads them.
        press(BACK, R, G, R, R);
        assertEquals(2, dialog());
        press(G);
        assertEquals(21, dialog());
        press(G);
        // One 灵石 gives 10 法魂, from 0.
        assertEquals(10, Hero.soulPoints);
        assertNull(GameData.gainedTools);

        // 合成: moving through the 材料 list (it wraps both ways), then 精铁 from 灵石 and 兽骨, then
        // the 法器 火符 from 精铁 and 灵石, each for its 法魂.
        GameData.gainedTools = new short[][] {{9001, 4}, {9002, 1}};
        Hero.soulPoints = 30;
        press(BACK, R, G);
        // the one 法器 recipe's name is drawn on its row (y 96), beside its count and cursor
        int[] craft = paint(menu);
        // The colour at (60,150) is taken as the panel background.
        int panel = craft[150 * 240 + 60];
        // y 81 to 94 stays blank and y 96 to 109 has text, so the recipe is drawn on the row at y
        // 96.
        assertEquals(0, marks(craft, 34, 81, 100, 95, panel));
        assertTrue(marks(craft, 34, 96, 100, 110, panel) > 0);
        press(R, D, U, G);
        assertEquals(30, dialog());
        press(G, G);
        assertEquals(3, dialog());
        // 精铁 takes 2 灵石 and 1 兽骨 and costs 10 法魂: {9001,4},{9002,1} becomes {9001,2},{9003,1}, and
        // 30 drops to 20.
        assertArrayEquals(new short[][] {{9001, 2}, {9003, 1}}, GameData.gainedTools);
        assertEquals(20, Hero.soulPoints);
        press(L, G, G, G);
        // 火符 uses the last 2 灵石 and the 精铁 and 20 法魂, so the tool list ends up null and 法魂 at 0.
        assertNull(GameData.gainedTools);
        assertEquals(6001, GameData.gainedArmor[0][0]);
        assertEquals(0, Hero.soulPoints);

        // 任务: the main story step, then every other story flag that is set, in order.
        mc.eventFlags[2] = 1;
        mc.eventFlags[5] = 2;
        press(BACK, R, G);
        assertEquals(4, dialog());
        // Rows are {flag index, value}: the main flag first, then each other set flag in index
        // order.
        assertArrayEquals(new short[][] {{0, 3}, {2, 1}, {5, 2}}, (short[][]) GameHarness.get(MenuScreen.class, menu, "questTable"));
        press(U);
        // UP from entry 0 wraps to the last of three entries.
        assertEquals(2, MenuScreen.selectedIndex2);
        // Two BACKs close the menu.
        press(BACK, BACK);
        assertFalse(MenuScreen.isOpen);
        assertEquals(7, GameHarness.state());
    }
}
