import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void logoSoundChoiceSplashAndLoadingReachTheTitleMenu() throws Exception {
        GameHarness.game();
        GameHarness.waitFor(() -> GameHarness.state() == 51, 10000);
        GameHarness.waitFor(() -> javax.microedition.lcdui.Display.getDisplay(MainCanvas.midlet).getCurrent() == GameHarness.game(), 10000);
        GameHarness.press(GameHarness.RIGHT_SOFT);
        assertEquals(3, MidiPlayer.volume);
        assertTrue(MainCanvas.musicOn);
        GameHarness.waitFor(() -> GameHarness.state() == 15, 10000);
        // The loading screen takes one resource step a frame; a step that throws is retried
        // forever and one whose file does not parse leaves its field null.
        int[] highest = {0};
        GameHarness.waitFor(() -> {
            int step = ((Number) GameHarness.get(MainCanvas.class, null, "loadStep")).intValue();
            highest[0] = Math.max(highest[0], step);
            return GameHarness.state() == 6;
        }, 30000);
        assertTrue("highest load step " + highest[0], highest[0] >= 90);
        assertEquals(0, ((Number) GameHarness.get(MainCanvas.class, null, "loadStep")).intValue());
        String[] loaded = {"menuBgImage", "menuFrameImage", "flyingBallAni", "woundedAni", "huoyunhuAni", "dialogBox",
                "meiyanyueAni", "wangyanyueAni", "mxianbeibingAni", "npcAni", "healAni", "weakenAni", "boostAni", "voidAni",
                "thunderAni", "metalAni", "iceAni", "fireAni", "fadongAni", "xielingjiAni", "chipingyiAni", "chipingjiaAni",
                "chipingAni", "baiziLongAni", "boluoAni", "baiziYingAni", "xianbeibingAni", "salaAni", "chuyiAni", "guaiwuAni",
                "guoshiAni", "bossQiepingAni", "feixingjianAni", "qte2Ani", "qteAni", "updataAni", "zhusemaoqiuAni",
                "biyunlangAni", "wandaokulouAni", "liangyanyueAni", "qipaoAni", "huayaoAni", "xiaoshiAni", "rusemaoqiuAni",
                "liandaojiangshiAni", "selectUiImage", "tansemaoqiuAni", "huofutaiAni", "leifutaiAni", "bingfutaiAni",
                "battlePlayer", "eventFlags", "effectList"};
        for (String name : loaded) {
            java.lang.reflect.Field f = MainCanvas.class.getDeclaredField(name);
            f.setAccessible(true);
            assertNotNull(name, f.get(java.lang.reflect.Modifier.isStatic(f.getModifiers()) ? null : GameHarness.game()));
        }
        for (Object player : (Object[]) GameHarness.get(MidiPlayer.class, null, "players"))
            assertNotNull("a MIDI track", player);
    }
}
