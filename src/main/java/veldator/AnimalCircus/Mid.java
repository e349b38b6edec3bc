package veldator.AnimalCircus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class Mid
extends MIDlet
implements Runnable {

    public static Mid instance;

    public static String version;

    public static Display display;

    public static Thread thread;

    public static Game canvas;

    public static String zedId;

    public static String sessionId;

    public static String token;

    public static long timestamp;

    public static String campaign;
    public static String pageUrl;

    public static boolean enabled;

    public static boolean ready;

    public static boolean adsFlag;

    public static boolean shown;

    public static boolean cheatsEnabled;

    public static short[] indexes;
    public static final String[] languageKeys;
    public static final String[] languageNames;
    public static int index;
    static int[] key;
    public static int initCount;

    static {
        zedId = "";
        sessionId = "";
        token = "";
        timestamp = 0L;
        enabled = false;
        ready = true;
        adsFlag = false;
        indexes = new short[]{0, 1, 2, 3, 4};
        languageKeys = new String[]{"LANGUAGE", "LANGUE", "SPRACHE", "LINGUA", "IDIOMA"};
        languageNames = new String[]{"ENGLISH", "FRAN\u00c7AIS", "DEUTSCH", "ITALIANO", "ESPA\u00d1OL"};
        index = -1;
        // record store cipher key
        key = new int[]{0, 0, 0, 0};
        initCount = 0;
    }

    public void startApp() {
        if (Mid.initCount == 0) {
            new Game(this).startLogoThread();
            ++Mid.initCount;
            return;
        }
        this.startGame();
    }

    protected void destroyApp(boolean bl) throws MIDletStateChangeException {
        canvas = null;
    }

    protected final void exitApp() {
        try {
            this.destroyApp(true);
            this.notifyDestroyed();
        }
        catch (MIDletStateChangeException mIDletStateChangeException) {
            mIDletStateChangeException.printStackTrace();
        }
        instance = null;
    }

    public void pauseApp() {
        if (canvas != null) {
            canvas.hideNotify();
        }
    }

    public void initHook() {
    }

    public void startHook() {
        this.startGame();
    }

    public void prepareHook() {
        this.initHook();
    }

    public void startGame() {
        if (instance == null) {
            instance = this;
            display = Display.getDisplay(this);
            Mid.thread = new Thread(this);
            Mid.thread.start();
        }
        if (canvas != null) {
            display.setCurrent(canvas);
        }
    }

    public void run() {
        Mid.readAppProperties();
        if (canvas == null) {
            Mid.canvas = new Game();
            display.setCurrent(canvas);
        }
        canvas.mainLoop();
        this.exitApp();
    }

    public static void saveState() {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.write(Mid.encodeString(zedId));
            dataOutputStream.write(Mid.encodeString(sessionId));
            dataOutputStream.write(Mid.encodeString(token));
            dataOutputStream.writeLong(timestamp);
            dataOutputStream.writeInt(index);
            writeRecord("ud", byteArrayOutputStream);
            dataOutputStream.close();
            byteArrayOutputStream.close();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static void loadState() {
        try {
            DataInputStream dataInputStream = Mid.openRecordStream("ud");
            zedId = Mid.readString(dataInputStream);
            sessionId = Mid.readString(dataInputStream);
            token = Mid.readString(dataInputStream);
            timestamp = dataInputStream.readLong();
            index = dataInputStream.readInt();
        }
        catch (Exception exception) {
            zedId = "";
            sessionId = "";
            token = "";
            timestamp = System.currentTimeMillis();
            index = -1;
            Mid.saveState();
        }
    }

    public static void readAppProperties() {
        Mid.loadState();
        version = instance.getAppProperty("MIDlet-Version");
        campaign = instance.getAppProperty("pw_cu");
        if (campaign == null) {
            campaign = "NONE";
        }
        zedId = instance.getAppProperty("zedid");
        pageUrl = instance.getAppProperty("pg_url");
        instance.getAppProperty("pg2_server");
        instance.getAppProperty("pg2_port");
        String string = instance.getAppProperty("sflags");
        if (zedId != null && pageUrl != null) {
            enabled = true;
            ready = true;
        }
        if (string != null && string.length() >= 3) {
            if (enabled) {
                enabled = string.charAt(0) == '1';
            }
            adsFlag = string.charAt(2) == '1';
        }
        Mid.expandTable();
        Mid.buildUrl(0);
        Mid.buildUrl(1);
    }

    public static void expandTable() {
        short[] arrs = new short[Game.menuItems[0].length];
        int n = 0;
        for (int i = 0; i < Game.menuItems[0].length; ++i) {
            arrs[n] = Game.menuItems[0][i];
            ++n;
        }
        Game.menuItems[0] = arrs;
    }

    public static String buildUrl(int n) {
        StringBuffer stringBuffer = new StringBuffer("http://mobile.gateway.example");
        stringBuffer.append(pageUrl);
        stringBuffer.append("/pg/");
        switch (n) {
            case 0: {
                stringBuffer.append("miext");
                break;
            }
            case 1: {
                stringBuffer.append("gw");
                break;
            }
        }
        return stringBuffer.toString();
    }

    public static void writeRecord(String string, ByteArrayOutputStream byteArrayOutputStream) {
        Mid.writeRecordBytes(string, byteArrayOutputStream.toByteArray());
        try {
            byteArrayOutputStream.close();
        }
        catch (IOException iOException) {
            iOException.printStackTrace();
        }
    }

    public static void writeRecordBytes(String string, byte[] data) {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(string, true);
            RecordEnumeration recordEnumeration = recordStore.enumerateRecords(null, null, false);
            while (recordEnumeration.hasNextElement()) {
                recordStore.deleteRecord(recordEnumeration.nextRecordId());
            }
            byte[] encrypted = Mid.encryptData(data);
            recordStore.addRecord(encrypted, 0, encrypted.length);
            recordStore.closeRecordStore();
        }
        catch (Exception exception) {
            exception.printStackTrace();
            try {
                if (recordStore != null) recordStore.closeRecordStore();
            }
            catch (Exception closeException) {
            }
        }
    }

    public static DataInputStream openRecordStream(String string) {
        try {
            RecordStore recordStore = RecordStore.openRecordStore(string, false);
            RecordEnumeration recordEnumeration = recordStore.enumerateRecords(null, null, false);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(Mid.decryptData(recordEnumeration.nextRecord()));
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            recordStore.closeRecordStore();
            return dataInputStream;
        }
        catch (Exception exception) {
            return null;
        }
    }

    public static String readString(DataInputStream dataInputStream) {
        try {
            int length = dataInputStream.readUnsignedByte();
            if (length <= 0) {
                return "";
            }
            byte[] bytes = new byte[length];
            for (int i = 0; i < length; ++i) {
                bytes[i] = dataInputStream.readByte();
            }
            return new String(bytes);
        }
        catch (Exception exception) {
            return "";
        }
    }

    // one length byte followed by the string's bytes
    public static byte[] encodeString(String string) {
        byte[] bytes;
        if (string == null) {
            string = "";
        }
        try {
            bytes = string.getBytes("UTF-8");
        }
        catch (Exception exception) {
            bytes = string.getBytes();
        }
        byte[] encoded = new byte[bytes.length + 1];
        encoded[0] = (byte)bytes.length;
        for (int i = 0; i < bytes.length; ++i) {
            encoded[i + 1] = bytes[i];
        }
        return encoded;
    }

    static final byte[] encryptData(byte[] data) {
        int blocks = data.length / 8;
        int rest = data.length % 8;
        if (rest > 0) {
            ++blocks;
        }
        byte[] padded = new byte[blocks * 8];
        byte[] encrypted = new byte[padded.length];
        System.arraycopy(data, 0, padded, 0, data.length);
        for (int i = 0; i < blocks; ++i) {
            System.arraycopy(Mid.cipherBlock(padded, i * 8, false), 0, encrypted, i * 8, 8);
        }
        return encrypted;
    }

    // XTEA over one 8-byte block, 32 rounds; inverse selects decryption
    static final byte[] cipherBlock(byte[] data, int offset, boolean inverse) {
        int v0 = (data[offset++] & 255) + ((data[offset++] & 255) << 8) + ((data[offset++] & 255) << 16) + (data[offset++] << 24);
        int v1 = (data[offset++] & 255) + ((data[offset++] & 255) << 8) + ((data[offset++] & 255) << 16) + (data[offset++] << 24);
        int rounds = 32;
        if (!inverse) {
            int sum = 0;
            while (rounds-- > 0) {
                v0 += (v1 << 4 ^ v1 >> 5) + v1 ^ sum + Mid.key[sum & 3];
                sum -= 1640531527;
                v1 += (v0 << 4 ^ v0 >> 5) + v0 ^ sum + Mid.key[sum >> 11 & 3];
            }
        } else {
            int sum = -957401312;
            while (rounds-- > 0) {
                v1 -= (v0 << 4 ^ v0 >> 5) + v0 ^ sum + Mid.key[sum >> 11 & 3];
                sum += 1640531527;
                v0 -= (v1 << 4 ^ v1 >> 5) + v1 ^ sum + Mid.key[sum & 3];
            }
        }
        byte[] block = new byte[8];
        block[0] = (byte)v0;
        block[1] = (byte)(v0 >>> 8);
        block[2] = (byte)(v0 >>> 16);
        block[3] = (byte)(v0 >>> 24);
        block[4] = (byte)v1;
        block[5] = (byte)(v1 >>> 8);
        block[6] = (byte)(v1 >>> 16);
        block[7] = (byte)(v1 >>> 24);
        return block;
    }

    public static byte[] decryptData(byte[] data) {
        byte[] decrypted = new byte[data.length];
        int blocks = data.length / 8;
        for (int i = 0; i < blocks; ++i) {
            System.arraycopy(Mid.cipherBlock(data, i * 8, true), 0, decrypted, i * 8, 8);
        }
        return decrypted;
    }

    public static char keyChar(int n) {
        switch (n) {
            case -8: {
                return '\t';
            }
            case -7: {
                return '\u0001';
            }
            case -6: {
                return '\u0000';
            }
            case -5: {
                return '\u0002';
            }
            case -4: {
                return '\u0004';
            }
            case -3: {
                return '\u0003';
            }
            case -2: {
                return '\u0006';
            }
            case -1: {
                return '\u0005';
            }
        }
        return '\b';
    }

}
