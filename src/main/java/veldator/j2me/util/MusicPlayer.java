/*
 * Plays audio from bytes held in four numbered slots, one MMAPI Player at a time. load fills a
 * slot's bytes and MIME type; play stops whatever is playing, then builds a new player from that
 * slot. The slot arrays are created only by the private constructor, so getInstance must run
 * before load or play.
 */
package veldator.j2me.util;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MusicPlayer {
    private static MusicPlayer instance;
    private static Player player;
    public static byte[][] trackData;
    public static String[] mimeTypes;
    /**
     * -1 means no slot is playing.
     */
    private static int currentSlot;

    public static int SLOT_0 = 0;
    public static int SLOT_1 = 1;
    public static int SLOT_2 = 2;
    public static int SLOT_3 = 3;
    private MusicPlayer() {
        trackData = new byte[4][];
        mimeTypes = new String[4];
        currentSlot = -1;
    }

    public static MusicPlayer getInstance() {
        if (instance == null) instance = new MusicPlayer();
        return instance;
    }

    public final void play(int slot) {
        if (slot < 0 || slot >= 4) return;
        if (slot == currentSlot && player.getState() == Player.STARTED) return;
        // For slots 1 and 3 the existing player is started again; other slots fall through and are
        // rebuilt from the start.
        if (slot == currentSlot && (slot == SLOT_3 || slot == SLOT_1) && player != null) {
            try {
                player.start();
            } catch (Exception e) {
                player = null;
                currentSlot = -1;
                e.printStackTrace();
            }
            return;
        }
        stop();
        try {
            // An empty slot plays nothing, and currentSlot stays -1 from the stop above.
            if (trackData[slot] != null) {
                player = Manager.createPlayer(new ByteArrayInputStream(trackData[slot]), mimeTypes[slot]);
                player.prefetch();
                player.realize();
                player.start();
                currentSlot = slot;
            }
        } catch (Exception e) {
            player = null;
            e.printStackTrace();
        }
    }

    public static void stop() {
        if (player != null) {
            try {
                player.stop();
                player.close();
                player = null;
            } catch (Exception e) {
                player = null;
                e.printStackTrace();
            }
        }
        currentSlot = -1;
    }

    public static void load(String file, int slot) {
        // The name must contain a dot; the last extension is lower-cased, so "Theme.AMR" gives
        // "audio/amr".
        String ext = file.substring(file.lastIndexOf('.')).toLowerCase();
        if (ext.equals(".mid")) {
            mimeTypes[slot] = "audio/midi";
        } else {
            mimeTypes[slot] = "audio/" + ext.substring(1);
        }
        // Other extensions still set a MIME type but leave the slot's bytes unchanged.
        if (ext.equals(".wav") || ext.equals(".amr") || ext.equals(".mid")) {
            trackData[slot] = ResourceCache.getInstance().loadBytes(file);
        }
    }
}
