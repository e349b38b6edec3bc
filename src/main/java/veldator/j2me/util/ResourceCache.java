/*
 * Reads game resources from the /x/ resource folder into byte arrays and keeps a cache indexed by
 * position in a fixed name list. preloadAll fills resourceData by calling loadBytes for every
 * listed name. Later loadBytes calls return the cached array unless Game.resourceLoading is set,
 * and otherwise read the resource again. release drops the whole cache at once, and the image
 * helpers decode either from these bytes or straight from a path.
 */
package veldator.j2me.util;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import veldator.AnimalCircus.Game;

public final class ResourceCache {
    private static ResourceCache instance;
    public static final String[] resourceNames = {"2.png","4.png","0.png","balance.ajo","bigicon.ajo","6.png",
                                                   "bonus.ajo","bowl.ajo","Bong.ajo","deer.ajo","Elephant.ajo",
                                                   "CB.ajo","fire.ajo","endline.ajo","graphicSet1.nfo","graphicSet2.nfo",
                                                   "graphicSet0.nfo","graphicSet4.nfo","graphicSet5.nfo","graphicSet3.nfo",
                                                   "graphicSet7.nfo","graphicSet8.nfo","graphicSet6.nfo","Gravity.ajo",
                                                   "graphicSet9.nfo","JIE.ajo","Kaola.ajo","level1.map","level2.map",
                                                   "level2.map.items","level1.map.items","level3.map.items","level4.map",
                                                   "level3.map","level4.map.items","m_title.mid","Reindeer.ajo","m_bg.png",
                                                   "sfx_bonus.mid","sfx_menu_confirm.mid","SBG.ajo","sfx_menu_scroll.mid",
                                                   "spring.ajo","Table.ajo","spray.aej","UI.ajo","wheelBarrow.ajo","teach.ajo"
                                                   };
    /**
     * Parallel to resourceNames: entry i holds the bytes of resourceNames[i], or null until
     * loaded.
     */
    public static byte[][] resourceData = new byte[resourceNames.length][];
    /**
     * Set only while preloadAll runs, to silence the per-file log line.
     */
    public static boolean loading = false;

    public static ResourceCache getInstance() {
        if (instance == null) instance = new ResourceCache();
        return instance;
    }
    
    /**
     * Reads without consulting or filling the cache; any failure is printed and yields null.
     */
    public final byte[] readBytes(String filename) {
        try {
            InputStream in = Game.openResource(getClass(), "/x/" + filename);
            DataInputStream dataInputStream = new DataInputStream(in);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies in 100-byte chunks until read returns -1, so resources of any size are read
            // whole.
            byte[] buf = new byte[100];
            int size;
            while ((size = dataInputStream.read(buf)) != -1) {
                out.write(buf, 0, size);
            }
            dataInputStream.close();
            return out.toByteArray();
        } catch (Exception e4) {
            System.out.println("Err loading " + filename + ": " + e4.getMessage());
            return null;
        }
    }

    public final byte[] loadBytes(String filename) {
        try {
            byte[] cached;
            // When Game.resourceLoading is false, a name missing from resourceNames makes
            // findCached throw, and the catch below turns that into a printed error and null.
            if (!Game.resourceLoading && (cached = findCached(filename)) != null) return cached;
            if (!loading) System.out.println("IO_RES_name : " + filename);
            InputStream in = Game.openResource(getClass(), "/x/" + filename);
            DataInputStream dataInputStream = new DataInputStream(in);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[100];
            int size;
            while ((size = dataInputStream.read(buf)) != -1) {
                out.write(buf, 0, size);
            }
            dataInputStream.close();
            // The result is not stored here; only preloadAll writes it into resourceData.
            return out.toByteArray();
        } catch (Exception e4) {
            System.out.println("Err loading " + filename + ": " + e4.getMessage());
            return null;
        }
    }

    public static Image loadImage(String filename) {
        try {
            // If loadBytes returns null, data.length throws and the catch returns null, so callers
            // get null for both missing and undecodable images.
            byte[] data = getInstance().loadBytes(filename);
            return Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Image loadImageFromPath(String path) {
        try {
            // Loads directly by path, bypassing the byte cache.
            return Image.createImage("/x/" + path);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // The name must be in resourceNames; otherwise the search runs past the end of the array
    private static byte[] findCached(String filename) {
        // Linear scan by exact, case-sensitive name; the index found is the same position
        // preloadAll fills.
        int index = 0;
        while (!filename.equals(resourceNames[index])) index++;
        if (resourceData[index] != null) return resourceData[index];
        return null;
    }

    public static void release() {
        // A fresh array of nulls replaces the old one, so every lookup misses until preloadAll
        // runs again.
        resourceData = new byte[resourceNames.length][];
    }

    public static void preloadAll() {
        loading = true;
        int count = resourceNames.length;
        for (int i = 0; i < count; i++) {
            // A file that fails to load leaves null here, which findCached reports as a miss.
            resourceData[i] = ResourceCache.getInstance().loadBytes(resourceNames[i]);
        }
        loading = false;
    }

}
