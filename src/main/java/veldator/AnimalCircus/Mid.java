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

    public static void writeRecordBytes(String string, byte[] arrby) {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(string, true);
            RecordEnumeration recordEnumeration = recordStore.enumerateRecords(null, null, false);
            while (recordEnumeration.hasNextElement()) {
                recordStore.deleteRecord(recordEnumeration.nextRecordId());
            }
            byte[] arrby2 = Mid.encryptData(arrby);
            recordStore.addRecord(arrby2, 0, arrby2.length);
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
            int n = dataInputStream.readUnsignedByte();
            if (n <= 0) {
                return "";
            }
            byte[] arrby = new byte[n];
            for (int i = 0; i < n; ++i) {
                arrby[i] = dataInputStream.readByte();
            }
            return new String(arrby);
        }
        catch (Exception exception) {
            return "";
        }
    }

    // one length byte followed by the string's bytes
    public static byte[] encodeString(String string) {
        byte[] arrby;
        if (string == null) {
            string = "";
        }
        try {
            arrby = string.getBytes("UTF-8");
        }
        catch (Exception exception) {
            arrby = string.getBytes();
        }
        byte[] arrby2 = new byte[arrby.length + 1];
        arrby2[0] = (byte)arrby.length;
        for (int i = 0; i < arrby.length; ++i) {
            arrby2[i + 1] = arrby[i];
        }
        return arrby2;
    }

    static final byte[] encryptData(byte[] arrby) {
        int n = arrby.length / 8;
        int n2 = arrby.length % 8;
        if (n2 > 0) {
            ++n;
        }
        byte[] arrby2 = new byte[n * 8];
        byte[] arrby3 = new byte[arrby2.length];
        System.arraycopy(arrby, 0, arrby2, 0, arrby.length);
        for (int i = 0; i < n; ++i) {
            System.arraycopy(Mid.cipherBlock(arrby2, i * 8, false), 0, arrby3, i * 8, 8);
        }
        return arrby3;
    }

    // XTEA over one 8-byte block, 32 rounds; bl selects decryption
    static final byte[] cipherBlock(byte[] arrby, int n, boolean bl) {
        int n2 = (arrby[n++] & 255) + ((arrby[n++] & 255) << 8) + ((arrby[n++] & 255) << 16) + (arrby[n++] << 24);
        int n3 = (arrby[n++] & 255) + ((arrby[n++] & 255) << 8) + ((arrby[n++] & 255) << 16) + (arrby[n++] << 24);
        int n4 = 32;
        if (!bl) {
            int n5 = 0;
            while (n4-- > 0) {
                n2 += (n3 << 4 ^ n3 >> 5) + n3 ^ n5 + Mid.key[n5 & 3];
                n5 -= 1640531527;
                n3 += (n2 << 4 ^ n2 >> 5) + n2 ^ n5 + Mid.key[n5 >> 11 & 3];
            }
        } else {
            int n5 = -957401312;
            while (n4-- > 0) {
                n3 -= (n2 << 4 ^ n2 >> 5) + n2 ^ n5 + Mid.key[n5 >> 11 & 3];
                n5 += 1640531527;
                n2 -= (n3 << 4 ^ n3 >> 5) + n3 ^ n5 + Mid.key[n5 & 3];
            }
        }
        byte[] arrby2 = new byte[8];
        arrby2[0] = (byte)n2;
        arrby2[1] = (byte)(n2 >>> 8);
        arrby2[2] = (byte)(n2 >>> 16);
        arrby2[3] = (byte)(n2 >>> 24);
        arrby2[4] = (byte)n3;
        arrby2[5] = (byte)(n3 >>> 8);
        arrby2[6] = (byte)(n3 >>> 16);
        arrby2[7] = (byte)(n3 >>> 24);
        return arrby2;
    }

    public static byte[] decryptData(byte[] arrby) {
        byte[] arrby2 = new byte[arrby.length];
        int n = arrby.length / 8;
        for (int i = 0; i < n; ++i) {
            System.arraycopy(Mid.cipherBlock(arrby, i * 8, true), 0, arrby2, i * 8, 8);
        }
        return arrby2;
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
