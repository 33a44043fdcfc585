import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The elder 村长 on map 3: his choice leads to the restore point (script command 41, then the save
 * list, state 31) and to the travel menu 异界挪移 (command 29 with 0, state 26).
 */
public class RestoreAndTravelTest {
    /**
     * Entries of the elder's menu; 1 and 4 are not picked here.
     */
    static final int TRAVEL = 0, PUZZLE = 2, REST = 3;

    /**
     * Puts the lead next to the elder on map 3 with the story flag at flag, talks to him, closes his
     * line and picks entry `choice` of his menu (0 挪移, 1 侠义榜, 2 小游戏, 3 休息, 4 离开).
     */
    static MainCanvas askElder(int flag, int choice) throws Exception {
        MainCanvas mc = GameHarness.game();
        // A test that left the map, for instance at the title, is followed by a fresh game.
        if (GameHarness.state() != 7)
            GameHarness.newGame();
        mc.eventFlags[0] = (short) flag;
        GameHarness.enterMap(3, 4, 4); // row 4, col 4: within the elder's talk circle
        GameHarness.frames(2); // the loader clears the keys once more after switching to state 7
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitFor(() -> GameHarness.shown(0) != null, 5000);
        assertEquals("需要帮忙吗？", mc.getCurrentScript().names[GameHarness.shown(0).data[6]]);
        // His lines before the menu are confirmed first.
        while (GameHarness.shown(1) == null)
            GameHarness.press(GameHarness.FIRE);
        EventScript menu = GameHarness.shown(1);
        GameHarness.waitFor(() -> menu.phase == menu.caption.length(), 5000); // the caption is typed out first
        // There is no cap: the choice must be 0 to 4, or this never stops.
        while (menu.selected != choice)
            GameHarness.press(GameHarness.DOWN);
        GameHarness.press(GameHarness.FIRE);
        return mc;
    }

    @Test
    public void restRestoresEveryonesJingAndSavesToTheChosenSlot() throws Exception {
        MainCanvas mc = GameHarness.game();
        if (GameHarness.state() != 7)
            GameHarness.newGame();
        for (int i = 0; i < MainCanvas.partyList.length; i++)
            MainCanvas.partyList[i].hp = 1;
        askElder(3, REST);
        GameHarness.waitFor(() -> MainCanvas.restoreConfirmOpen, 5000);
        GameHarness.press(GameHarness.FIRE); // 是
        // The restore already happened by the time the save list, state 31, opens.
        GameHarness.waitFor(() -> GameHarness.state() == 31, 5000);
        for (int i = 0; i < MainCanvas.partyList.length; i++)
            assertEquals(MainCanvas.partyList[i].getMaxHp(), MainCanvas.partyList[i].hp);

        int slot = 4;
        // listRecordStores gives null when no stores exist; whether save4 existed is kept so that
        // only a store this test created is deleted.
        boolean existed = java.util.Arrays.asList(javax.microedition.rms.RecordStore.listRecordStores() == null
                ? new String[0] : javax.microedition.rms.RecordStore.listRecordStores()).contains("save" + slot);
        try {
            while (MainCanvas.menuCursor != slot)
                GameHarness.press(GameHarness.UP); // wraps from the first slot to the last
            GameHarness.press(GameHarness.FIRE);
            GameHarness.waitFor(() -> (Boolean) GameHarness.get(MainCanvas.class, mc, "saveDialogOpen"), 5000);
            // The slot is named after the map.
            assertEquals("青石村", MainCanvas.saveSlotNames[slot][0]);
            MainCanvas.menuCursor = slot; // the title's load list reads the slot back the same way
            // Reading it back from the store shows the name comes from the saved record, not from
            // the list in memory.
            DrawUtil.readSlot();
            assertEquals("青石村", MainCanvas.saveSlotNames[slot][0]);
            GameHarness.press(GameHarness.FIRE); // closes 保存成功
            GameHarness.press(GameHarness.RIGHT_SOFT);
            GameHarness.waitFor(() -> GameHarness.state() == 7, 5000);
            assertEquals(3, MainCanvas.currentMapId);
        } finally {
            if (!existed)
                javax.microedition.rms.RecordStore.deleteRecordStore("save" + slot);
        }
    }

    @Test
    public void travelRefusesTheLockedPeakThenGoesToTheChosenPlace() throws Exception {
        askElder(3, TRAVEL);
        GameHarness.waitFor(() -> GameHarness.state() == 26, 5000);
        // The travel list opens on entry 0.
        assertEquals(0, MenuScreen.selectedIndex2);
        GameHarness.press(GameHarness.UP); // wraps to entry 3, 山顶
        assertEquals(3, MenuScreen.selectedIndex2);
        GameHarness.press(GameHarness.FIRE);
        // At flag 3, below 85, the peak only shows a notice, and the state stays 26.
        assertTrue("山顶 is locked below story flag 85", MenuScreen.lockedNoticeOpen);
        assertEquals(26, GameHarness.state());
        GameHarness.press(GameHarness.FIRE); // closes 尚未开放
        assertFalse(MenuScreen.lockedNoticeOpen);
        GameHarness.press(GameHarness.DOWN);
        // From entry 3, two DOWNs wrap 3 to 0 and then 0 to 1.
        GameHarness.press(GameHarness.DOWN); // entry 1, 古道
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitFor(() -> GameHarness.state() == 7 && MainCanvas.currentMapId == 6, 10000);
        assertEquals(5, MainCanvas.heroList[0].tileX);
        assertEquals(1, MainCanvas.heroList[0].tileY);

        // askElder enters map 3 again from map 6 before talking.
        askElder(85, TRAVEL); // with the flag at 85 the peak opens
        GameHarness.waitFor(() -> GameHarness.state() == 26, 5000);
        // UP from entry 0 wraps to the peak, entry 3.
        GameHarness.press(GameHarness.UP);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitFor(() -> GameHarness.state() == 7 && MainCanvas.currentMapId == 11, 10000);
        assertEquals(27, MainCanvas.heroList[0].tileX);
        assertEquals(15, MainCanvas.heroList[0].tileY);
    }
}
