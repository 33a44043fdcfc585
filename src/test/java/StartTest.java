/*
 * Drives the game from a cold start to the title menu and checks that loading finished with each
 * named resource and MIDI track in place. It also writes small animation files at test time and
 * loads each through CartoonData. All checks go through GameHarness, which reads private
 * MainCanvas fields by reflection and polls for states with time limits.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void logoSoundChoiceSplashAndLoadingReachTheTitleMenu() throws Exception {
        GameHarness.game();
        GameHarness.waitFor(() -> GameHarness.state() == 51, 10000);
        // Reaching the state is not enough; the game canvas must also hold the display before the
        // soft key is pressed.
        GameHarness.waitFor(() -> javax.microedition.lcdui.Display.getDisplay(MainCanvas.midlet).getCurrent() == GameHarness.game(), 10000);
        // The asserts below show that this key starts the game with music on at volume 3.
        GameHarness.press(GameHarness.RIGHT_SOFT);
        assertEquals(3, MidiPlayer.volume);
        assertTrue(MainCanvas.musicOn);
        GameHarness.waitFor(() -> GameHarness.state() == 15, 10000);
        // The loading screen takes one resource step a frame; a step that throws is retried
        // forever and one whose file does not parse leaves its field null.
        int[] highest = {0};
        // loadStep is sampled on each poll and the peak is kept, since it drops back to 0 once
        // loading ends. Polling can skip steps, so only the peak is checked, not every value.
        GameHarness.waitFor(() -> {
            int step = ((Number) GameHarness.get(MainCanvas.class, null, "loadStep")).intValue();
            highest[0] = Math.max(highest[0], step);
            return GameHarness.state() == 6;
        }, 30000);
        assertTrue("highest load step " + highest[0], highest[0] >= 90);
        // A zero here shows the loader reset its counter when it reached the title.
        assertEquals(0, ((Number) GameHarness.get(MainCanvas.class, null, "loadStep")).intValue());
        String[] loaded = {"menuBgImage", "menuFrameImage", "flyingBallAni", "woundedAni", "huoyunhuAni", "dialogBox",
                "meiyanyueAni", "wangyanyueAni", "mxianbeibingAni", "npcAni", "healAni", "weakenAni", "boostAni", "voidAni",
                "thunderAni", "metalAni", "iceAni", "fireAni", "fadongAni", "xielingjiAni", "chipingyiAni", "chipingjiaAni",
                "chipingAni", "baiziLongAni", "boluoAni", "baiziYingAni", "xianbeibingAni", "salaAni", "chuyiAni", "guaiwuAni",
                "guoshiAni", "zhandouQiepingAni", "feixingjianAni", "qte2Ani", "qteAni", "updataAni", "zhusemaoqiuAni",
                "biyunlangAni", "wandaokulouAni", "liangyanyueAni", "qipaoAni", "huayaoAni", "xiaoshiAni", "rusemaoqiuAni",
                "liandaojiangshiAni", "selectUiImage", "tansemaoqiuAni", "huofutaiAni", "leifutaiAni", "bingfutaiAni",
                "battlePlayer", "eventFlags", "effectList"};
        for (String name : loaded) {
            java.lang.reflect.Field f = MainCanvas.class.getDeclaredField(name);
            f.setAccessible(true);
            // Static fields are read with a null receiver and instance fields from the game
            // canvas. A null value means that resource's step left its field unset.
            assertNotNull(name, f.get(java.lang.reflect.Modifier.isStatic(f.getModifiers()) ? null : GameHarness.game()));
        }
        // Every slot of the player array must be filled; one empty slot fails the test.
        for (Object player : (Object[]) GameHarness.get(MidiPlayer.class, null, "players"))
            assertNotNull("a MIDI track", player);
    }

    /** Frame types 3 and 4 take their anchors from the image size; a file of one sprite loads. */
    @Test
    public void embeddedAnimationsWithDerivedAnchorsLoad() throws Exception {
        GameHarness.game();
        // One file is built and loaded for each of frame types 3 and 4, which goes into the fourth
        // byte written below.
        for (int type = 3; type <= 4; type++) {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
            out.writeUTF("CartoonEditV1.0.0");
            out.write(new byte[] {0, 0, 1, (byte) type, 0, 0, 0});
            out.writeLong(0x0000000000040004L); // sprite 0: image 0 at (0, 0), 4 by 4
            out.writeShort(0); // no groups
            out.writeShort(0); // no actions
            out.writeInt(1);
            out.writeInt(4);
            out.writeInt(4);
            out.writeByte(2);
            out.writeInt(1);
            out.writeInt(0xFF00FF00);
            out.write(new byte[16]);
            // The file goes into the root of the test classpath, so the absolute resource path
            // "/type3.ani" or "/type4.ani" finds it.
            java.io.File file = new java.io.File(new java.io.File(StartTest.class.getResource("/").toURI()), "type" + type + ".ani");
            java.nio.file.Files.write(file.toPath(), bytes.toByteArray());
            CartoonData data = CartoonData.loadAnimation("/type" + type + ".ani");
            // A width of 4 shows that the embedded image was decoded at the size that was written.
            assertEquals(4, data.images[0].getWidth());
        }
    }
}
