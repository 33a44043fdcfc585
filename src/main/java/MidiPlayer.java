/*
 * MidiPlayer manages background music: ten MIDI players are prepared up front, and one track at a
 * time is played, chosen from a table keyed by track id and event progress. loadAll and loadTable
 * must run before selectTrack. The static fields state, currentIndex and loopCount are shared by
 * playTrack, stopAll and the playerUpdate callback, so an interrupted track can be resumed when
 * the device becomes available again.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer implements PlayerListener {
    private static MidiPlayer instance = null;
    /**
     * Slot i holds /i.MID; a slot stays null if its player could not be created.
     */
    private static Player[] players = new Player[10];
    public static VolumeControl volumeControl = null;
    public static short volume = 3;
    /**
     * Set to 0 by stopAll, 1 when a start succeeds, -1 when stopping fails, and -10 when starting
     * fails or the device is lost.
     */
    private static int state = 0;
    private static int currentIndex = -1;
    private static int loopCount = 0;

    public static MidiPlayer getInstance() {
        if (instance == null) {
            instance = new MidiPlayer();
        }
        return instance;
    }

    public final void loadAll() {
        try {
            for (int i = 0; i < players.length; i++) {
                players[i] = createPlayer(1, new StringBuffer().append("/").append(i).append(".MID").toString());
            }
            state = 0;
            currentIndex = -1;
            loopCount = 0;
        } catch (RuntimeException e) {
            e.toString();
            e.printStackTrace();
        }
    }

    /**
     * Realizes and prefetches each player at load time and registers this object as its listener.
     * On any failure the slot is null, and playTrack and stopAll skip null slots.
     */
    public final Player createPlayer(int i, String str) {
        Player player = null;
        try {
            // The paths are absolute, so they resolve from the root of the game's resources.
            player = Manager.createPlayer(MidiPlayer.class.getResourceAsStream(str), "audio/midi");
            player.realize();
            player.prefetch();
            player.addPlayerListener(this);
        } catch (Exception e2) {
            e2.printStackTrace();
            player = null;
        }
        return player;
    }

    /**
     * Plays only while the canvas is visible, no menu is open and music is on; otherwise the call
     * does nothing and state is left unchanged.
     */
    private static void playTrack(int index, int loops) {
        if (MainCanvas.instance.canvasVisible && !MainCanvas.menuOpen && MainCanvas.musicOn) {
            if (index < 0) {
                return;
            }
            try {
                // Starting a track that is already playing does nothing.
                if (players[index] != null && players[index].getState() != Player.STARTED) {
                    stopAll();
                    state = 1;
                    // Assigned after stopAll, because stopAll clears these fields.
                    currentIndex = index;
                    loopCount = loops;
                    volumeControl = (VolumeControl) ((Controllable) players[index]).getControl("VolumeControl");
                    // The default volume of 3 gives level 60 on VolumeControl's 0–100 scale.
                    volumeControl.setLevel(volume * 20);
                    // selectTrack passes -1, which makes the player repeat indefinitely.
                    players[index].setLoopCount(loops);
                    players[index].start();
                }
            } catch (MediaException e) {
                state = -10;
                e.toString();
                e.printStackTrace();
            }
        }
    }

    public static void stopAll() {
        state = 0;
        currentIndex = -1;
        loopCount = 0;
        try {
            for (int i = 0; i < players.length; i++) {
                if (players[i] != null) {
                    players[i].stop();
                }
            }
        } catch (MediaException e2) {
            state = -1;
            e2.printStackTrace();
        }
    }

    /**
     * Called for every event from every player. With no current track, any event stops all
     * players. Global state 9 also stops them, and without a game thread only a non-idle state
     * triggers a stop.
     */
    public final void playerUpdate(Player player, String evt, Object eventData) {
        try {
            if (currentIndex == -1) {
                stopAll();
                return;
            }
            if (MainCanvas.getState() == 9) {
                stopAll();
                currentIndex = -1;
            }
            if (MainCanvas.instance.gameThread == null) {
                if (state != 0) {
                    stopAll();
                    return;
                }
                return;
            }
            // This compares references with the PlayerListener constants, which is what the
            // platform passes in.
            if (evt == PlayerListener.DEVICE_AVAILABLE) {
                // Resumes or stops based on state: a started track replays; after a stop failure,
                // all players are stopped again; an interrupted track resumes unless global state
                // is 7 with a menu open.
                if (state == 1) {
                    playTrack(currentIndex, loopCount);
                } else if (state == -1) {
                    stopAll();
                } else if (state == -10) {
                    if (MainCanvas.getState() == 7) {
                        if (!MainCanvas.menuOpen) {
                            playTrack(currentIndex, loopCount);
                        } else {
                            stopAll();
                        }
                    } else {
                        playTrack(currentIndex, loopCount);
                    }
                }
                return;
            }
            if (evt == PlayerListener.DEVICE_UNAVAILABLE || evt == PlayerListener.ERROR) {
                if (state == -1) {
                    stopAll();
                    return;
                }
                if (state == 0) {
                    return;
                }
                // Keep the interrupted track so it can resume when the device returns
                int savedIndex = currentIndex;
                int savedLoop = loopCount;
                // stopAll clears the index and loop count, so they are saved before it and
                // restored after it.
                stopAll();
                state = -10;
                currentIndex = savedIndex;
                loopCount = savedLoop;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The last table row whose first value equals track is used. The rest of the row is (flag
     * threshold, track index) pairs, and the last pair whose threshold is at most eventFlags[0]
     * wins. Example: row {5, 0, 2, 10, 4} gives track 4 at flag 12 and track 2 at flag 3.
     */
    public static void selectTrack(short track) {
        short[] entry = null;
        for (int i = 0; i < trackTable.length; i++) {
            if (track == trackTable[i][0]) {
                entry = trackTable[i];
            }
        }
        short[] data = entry;
        short index = 0;
        for (int j = 1; j < data.length; j += 2) {
            if (MainCanvas.instance.eventFlags[0] >= data[j]) {
                index = data[j + 1];
            }
        }
        // If the chosen track is already current, nothing restarts.
        if (index != currentIndex) {
            stopAll();
            playTrack(index, -1);
        }
    }

    /**
     * The file holds a row count, then each row as a length followed by that many shorts, all
     * big-endian.
     */
    public static void loadTable(String str) {
        InputStream inputStream = MidiPlayer.class.getResourceAsStream(str);
        DataInputStream dis = new DataInputStream(inputStream);
        try {
            trackTable = new short[dis.readShort()][];
            for (int i = 0; i < trackTable.length; i++) {
                trackTable[i] = new short[dis.readShort()];
                for (int j = 0; j < trackTable[i].length; j++) {
                    trackTable[i][j] = dis.readShort();
                }
            }
            dis.close();
            inputStream.close();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
    }

    private static short[][] trackTable;
}
