package veldator.AnimalCircus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import z.veldator.j2me.graphics.AnimatedSprite;
import z.veldator.j2me.graphics.FontRenderer;
import veldator.j2me.util.MultiTapInput;
import veldator.j2me.util.MusicPlayer;
import veldator.j2me.util.ResourceCache;

public final class Game extends Canvas implements Runnable {

  public TextPanel dialog;
  public Overlay overlay;

  public static int frameCounter = 0;

  // 0 = startup, 1 = main menu, 2 = in game, 3 = splash, 4 = level select
  public static byte screenState = 0;
  public static byte menuState = 0;
  public static byte subState = 0;
  public static byte phase = 0;
  public int phaseFlag;
  public long phaseStart;
  public static byte gaugeState = 0;
  public static byte stage = 0;
  public static byte savedStage = 0;

  public static String[] texts;
  public static MultiTapInput input = new MultiTapInput("0^1^ABC2^DEF3^GHI4^JKL5^MNO\u00d16^PQRS7^TUV8^WXYZ9^*^#");
  public static FontRenderer font;
  public static Image backgroundImage;
  public static Image splashImage;
  public static AnimatedSprite softKeyBar;
  public static AnimatedSprite bigIconSprite;
  public AnimatedSprite mapSprite;
  public AnimatedSprite menuBar;
  public AnimatedSprite menuBar1;
  public static AnimatedSprite uiSprite;
  public static AnimatedSprite sbgSprite;
  public int stripeHalf;

  public static boolean resourceLoading = false;
  public static int loadStep = 0;
  public static int loadTotal = 0;
  public static boolean loadingActive = false;
  public static int bgIndex = 0;
  public static int bgVariant = 0;
  public static final int[] levelColors = new int[]{59, 65, 61, 57, 63};
  public static byte softKeys = 0;
  public static short[][] menuItems = new short[][]{{7, 10, 17, 11, 12}, {15, 14}, {17}, Mid.indexes, {19, 20},
      {23, 24}, {21, 22}, {29, 46, 17, 11, 30},
      {69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93}};
  public short[] itemIds;
  // Menu history: 10 bytes per entry (menu, soft keys, cursor, scroll position).
  public byte[] savedLevels;
  public int menuStackTop;
  public int[] layout;
  private int countA;
  private int countB;
  private int countC;
  private int countD;
  private int countTotal;
  public static boolean bonusReady;
  public int[] slideOffsets;
  public int lastLevel;
  public int savedValue;
  private LevelScene scene;
  private long menuStart;
  public boolean menuLoaded;
  public static Image lastImage;
  public static Image[] numberImages = new Image[6];
  public boolean gameLoaded;
  public boolean levelSelectLoaded;
  private static boolean hidden = false;
  public static int lastAction;
  public static boolean keyHeld;

  static int clipX = 0;
  static int clipY = 0;
  static int clipW = 0;
  static int clipH = 0;

  public static byte[] tileIds = new byte[]{5, 1, 2, 3, 4};
  public static byte[] xOffsets = new byte[]{-11, 15, -12, 17, -16, 0, -15, 3, 7, 1};
  public static byte unlocked = 1;
  public static Score[] scores = new Score[25];
  public static Score currentScore;

  private int border;
  private int pad;
  private int arrowSize;
  private int labelHeight;
  private int kind;
  private int clipX2;
  private int clipY2;
  private int clipW2;
  private int clipH2;
  private int[] stackWidths;
  private int stackHeight;
  private int stackGap;
  private short[] labels;
  private int scrollMode;
  private int pendingDir;
  private long lastScroll;
  private boolean bottomUp;
  private int cursor;
  private int firstVisible;
  private int lastVisible;
  private int scrollY;

  public static int stackTop = 0;
  public static int fallSpeed = 0;
  public static long stageStart = 0L;
  public static int fadeLevel = 0;
  public static int shiftY = 0;
  public static int targetShift = 0;
  public static int activeIndex = 0;
  public static int shiftSpeed = 0;
  public static int offsetFrame = 0;
  public static boolean flashOn;
  public static boolean menuReset = false;
  public static int cycleFrame;
  public static final int[][] waveOffsets = new int[][]{{0, -15, -20, -15, 0, 15, 20, 15},
      {0, -13, -18, -13, 0, 13, 18, 13}, {0, -10, -15, -10, 0, 10, 15, 10}, {0, -7, -13, -7, 0, 7, 13, 7},
      {0, -5, -10, -5, 0, 5, 10, 5}, {0, -4, -8, -4, 0, 4, 8, 4}, {0, -1, -2, -1, 0, 1, 2, 1},
      {0, -1, -1, -1, 0, 1, 1, 1}};
  public static long animTime = 0L;
  public static final byte[][] levelAnimals = new byte[][]{{2, 1}, {0, 1}, {3, 1}, {1, 1}, {3, 2}, {4, 1}, {0, 2},
      {2, 2}, {0, 3}, {1, 2}, {3, 3}, {4, 2}, {3, 4}, {2, 3}, {1, 3}, {0, 4}, {4, 3}, {2, 4}, {1, 4}, {3, 5},
      {4, 4}, {0, 5}, {1, 5}, {2, 5}, {4, 5}};
  public static int levelIndex = 0;
  public static boolean toggle;
  public static boolean inDialog;
  public int cheatIndex;
  public boolean cheatActive;
  public char[] cheatCode;
  public static boolean running = false;
  public static boolean updated = false;
  public static long totalTime = 0L;
  public static long lastTick;
  public static int tickAccumulator;
  public static final short[][] mapPoints = new short[][]{{26, 416}, {65, 436}, {112, 414}, {161, 412}, {204, 421},
      {269, 460}, {296, 426}, {330, 400}, {364, 380}, {402, 372}, {356, 324}, {272, 327}, {182, 308}, {133, 280},
      {140, 232}, {103, 199}, {72, 155}, {66, 106}, {107, 140}, {170, 185}, {264, 186}, {306, 193}, {340, 207},
      {370, 218}, {402, 208}};

  private static String[] logoCodes = new String[20];
  private static byte[] data = new byte[3771];
  private int decodedCount = 0;
  private int archiveFps;
  private long frameCounter2;
  private static long currentTime4;
  private static MIDlet midlet;
  private Image logoImage;
  private byte formatVersion = 2;
  private final byte[] rc4State = new byte[256];
  private int rc4I;
  private int rc4J;
  private int sha1A;
  private int sha1B;
  private int sha1C;
  private int sha1D;
  private int sha1E;
  private long sha1Length;
  private int sha1BufferLength;
  private byte[] sha1Buffer;
  private int[] sha1Words;
  private static int started = 0;
  private static int logoHash0 = -1448731874;
  private static long logoHash1 = -1345694474;
  private static int logoHash2 = 1678623075;
  private static long logoHash3 = -920065561;
  private static int logoHash4 = 934281994;
  private static long logoHash5 = 466603868;
  private static int logoHash6 = 975453141;
  private static long logoHash7 = -725920788;
  private static int logoHash8 = -1867857405;
  private static long logoHash9 = -1345694474;
  private static int logoHash10 = 1788025160;
  private static long logoHash11 = -72193853;
  private static int logoHash12 = 360109920;
  private static long logoHash13 = -1620181059;
  private static int logoHash14 = 19526;
  private static long logoHash15 = 19526;
  private static int logoHash16 = 466603868;
  private static long logoHash17 = -1842905521;
  private static int logoHash18 = 19526;
  private static long logoHash19 = -2110965439;

  static {
    // Encrypted logo data, decoded by loadLogo().
    try {
      InputStream in = "".getClass().getResourceAsStream("/_bb");
      in.read(data);
      in.close();
    } catch (Exception e) {
    }
  }

  public Game() {
    dialog = null;
    overlay = null;
    savedLevels = new byte[100];
    menuStackTop = -1;
    layout = new int[4];
    countA = 0;
    countB = 0;
    countC = 0;
    countD = 0;
    countTotal = 0;
    slideOffsets = new int[7];
    lastLevel = -1;
    savedValue = -1;
    menuStart = 0L;
    menuLoaded = false;
    gameLoaded = false;
    levelSelectLoaded = false;
    border = 8;
    pad = 2;
    arrowSize = border - (pad << 1);
    labelHeight = 12;
    pendingDir = -1;
    scrollY = -1;
    cheatIndex = 0;
    cheatActive = false;
    cheatCode = new char[]{'9', '7', '1', '0', '3'};
    setFullScreen(true);
    stage = 0;
    screenState = 0;
    menuState = 0;
    lastLevel = -1;
    savedValue = -1;
  }

  private void setFullScreen(boolean flag) {
    super.setFullScreenMode(flag);
  }

  private void updateLoading() {
    if (!loadingActive) return;
    if (loadStep == 0) menuStart = now();
    if ((loadStep == loadTotal) && (bigIconSprite != null) && (font != null) && (texts != null)) {
      while ((now() - menuStart) < 3000L) {
        repaint();
        serviceRepaints();
      }
    }
    tick(this);
    repaint();
    serviceRepaints();
    loadStep++;
  }

  private void loadSplash() {
    loadingActive = true;
    loadTotal = 3;
    loadStep = 0;
    updateLoading();
    resourceLoading = true;
    splashImage = ResourceCache.loadImage("splash.png");
    resourceLoading = false;
    updateLoading();
    loadingActive = false;
  }

  private void loadCommon() {
    for (int i = 0; i < scores.length; i++) {
      scores[i] = new Score();
    }
    load();
    loadingActive = true;
    loadTotal = 4;
    loadStep = 0;
    updateLoading();
    resourceLoading = true;
    updateLoading();
    menuBar = new AnimatedSprite(ResourceCache.getInstance().readBytes("menuBar.ajo"), 0, 0);
    menuBar1 = new AnimatedSprite(ResourceCache.getInstance().readBytes("menuBar1.ajo"), 0, 0);
    updateLoading();
    updateLoading();
    font = FontRenderer.create(ResourceCache.getInstance().readBytes("BitMap.bin"));
    updateLoading();
    mapSprite = new AnimatedSprite(ResourceCache.getInstance().readBytes("mapst.ajo"), 0, 0);
    softKeyBar = new AnimatedSprite(ResourceCache.getInstance().readBytes("softkey.ajo"), 0, 0);
    updateLoading();
    resourceLoading = false;
    ResourceCache.release();
    loadStep = loadTotal;
    updateLoading();
    loadingActive = false;
  }

  private void releaseCommon() {
    save();
    scores = null;
    menuBar = null;
    menuBar1 = null;
    font = null;
    mapSprite = null;
    softKeyBar = null;
    AnimatedSprite.releaseAll();
    System.gc();
  }

  private static void releaseSplash() {
    splashImage = null;
    AnimatedSprite.releaseAll();
    System.gc();
  }

  private void loadMenu() {
    if (menuLoaded) return;
    bgIndex = LevelScene.randomRange(0, 4);
    bgVariant = LevelScene.randomRange(0, 1);
    loadingActive = true;
    loadTotal = 5;
    loadStep = 0;
    updateLoading();
    updateLoading();
    MusicPlayer.getInstance();
    MusicPlayer.load("m_title.mid", MusicPlayer.SLOT_0);
    MusicPlayer.load("sfx_menu_scroll.mid", MusicPlayer.SLOT_1);
    MusicPlayer.load("sfx_menu_confirm.mid", MusicPlayer.SLOT_2);
    MusicPlayer.load("sfx_bonus.mid", MusicPlayer.SLOT_3);
    updateLoading();
    backgroundImage = ResourceCache.loadImage("m_bg.png");
    updateLoading();
    lastImage = ResourceCache.loadImageFromPath("last.png");
    updateLoading();
    for (int i = 0; i < 6; i++) {
      numberImages[i] = ResourceCache.loadImageFromPath("0" + (i + 1) + ".png");
    }
    updateLoading();
    levelIndex = 0;
    loadStep = loadTotal;
    updateLoading();
    menuLoaded = true;
    loadingActive = false;
  }

  private void releaseMenu() {
    if (Mid.shown) {
      MusicPlayer.stop();
    }
    backgroundImage = null;
    lastImage = null;
    for (int i = 0; i < 6; i++) {
      numberImages[i] = null;
    }
    AnimatedSprite.releaseAll();
    menuLoaded = false;
  }

  private void loadLevelSelect() {
    if (levelSelectLoaded) return;
    bgIndex = LevelScene.randomRange(0, 4);
    bgVariant = LevelScene.randomRange(0, 1);
    loadingActive = true;
    loadTotal = 4;
    loadStep = 0;
    bigIconSprite = new AnimatedSprite(ResourceCache.getInstance().readBytes("bigicon.ajo"), 0, 0);
    updateLoading();
    backgroundImage = ResourceCache.loadImage("m_bg.png");
    loadStep = loadTotal;
    updateLoading();
    levelSelectLoaded = true;
    loadingActive = false;
  }

  private void loadGame() {
    if (gameLoaded) return;
    bgIndex = LevelScene.randomRange(0, 4);
    bgVariant = LevelScene.randomRange(0, 1);
    loadingActive = true;
    loadTotal = 7;
    loadStep = 0;
    updateLoading();
    updateLoading();
    MusicPlayer.getInstance();
    MusicPlayer.load("sfx_bonus.mid", MusicPlayer.SLOT_3);
    updateLoading();
    uiSprite = new AnimatedSprite(ResourceCache.getInstance().readBytes("UI.ajo"), 0, 0);
    updateLoading();
    sbgSprite = new AnimatedSprite(ResourceCache.getInstance().readBytes("SBG.ajo"), 0, 0);
    updateLoading();
    createScene(levelAnimals[levelIndex]);
    scene.startLevel(levelIndex, this);
    updateLoading();
    loadStep = loadTotal;
    updateLoading();
    gameLoaded = true;
    loadingActive = false;
  }

  private void releaseGame() {
    if (Mid.shown) {
      MusicPlayer.stop();
    }
    LevelScene.loadedLevel = -1;
    scene.unload();
    scene = null;
    uiSprite = null;
    sbgSprite = null;
    System.gc();
    gameLoaded = false;
    AnimatedSprite.releaseAll();
  }

  private void releaseLevelSelect() {
    bigIconSprite = null;
    backgroundImage = null;
    AnimatedSprite.releaseAll();
    System.gc();
    levelSelectLoaded = false;
  }

  private static void loadTexts() {
    texts = readLines("lang.dat");
  }

  // Reads a UTF-8 text resource line by line; '^' in a line stands for a line break.
  private static String[] readLines(String name) {
    try {
      resourceLoading = true;
      byte[] bytes = ResourceCache.getInstance().readBytes(name);
      resourceLoading = false;
      Vector lines = new Vector();
      ByteArrayInputStream in = new ByteArrayInputStream(bytes);
      ByteArrayOutputStream line = new ByteArrayOutputStream();
      int read;
      while ((read = in.read()) != -1) {
        if (read != 10) {
          line.write(read);
        }
        if (read == 10) {
          lines.addElement(new String(line.toByteArray(), "UTF-8"));
          line.reset();
        }
      }
      if (line.size() > 0) {
        lines.addElement(new String(line.toByteArray(), "UTF-8"));
      }
      String[] result = new String[lines.size()];
      for (int i = 0; i < lines.size(); i++) {
        result[i] = (String) lines.elementAt(i);
        result[i] = replaceAll(result[i], "^", "\n");
        if (result[i].endsWith("\r")) {
          result[i] = result[i].substring(0, result[i].length() - 1);
        }
      }
      return result;
    } catch (Exception e) {
      return null;
    }
  }

  public final void showNotify() {
    hidden = false;
  }

  public final void hideNotify() {
    if (started == 1) {
      started++;
      return;
    }
    hidden = true;
    if (screenState != 1) {
      if (Mid.shown) {
        MusicPlayer.stop();
      }
      openPauseMenu();
      input.commit();
    }
  }

  private void openPauseMenu() {
    if (screenState == 2 && stage == 0 && dialog == null) {
      savedStage = stage;
      openMenu((byte) 7, (byte) 1);
      setScreen((byte) 2);
      setStage((byte) 1, 0L);
    }
  }

  private void resumeGame() {
    setStage(savedStage, 0L);
  }

  public final void paint(Graphics g) {
    if (started < 1) {
      if (decodedCount < 20) {
        logoCodes[decodedCount] = decodeString(logoCodes[decodedCount]);
        decodedCount++;
      }
      g.setColor(0x000000);
      g.fillRect(0, 0, getWidth(), getHeight());
      g.setColor(0xFFFFFF);
      if (logoImage != null) g.drawImage(logoImage, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
      return;
    }
    if (!running) {
      g.setColor(0x000000);
      g.fillRect(0, 0, 240, 320);
      return;
    }
    if (loadingActive) {
      paintLoading(g);
      return;
    }
    if (overlay != null) {
      overlay.paint(g);
      return;
    }
    if (dialog != null) {
      dialog.render(g);
      return;
    }
    switch (screenState) {
      case 1:
        if (menuReset) return;
        paintMenu(g);
        break;
      case 2:
        switch (stage) {
          case 0:
            if (scene.state != 0) {
              scene.paint(g);
            }
            break;
          case 1:
            if (menuReset) return;
            scene.paint(g);
            drawHatch(g, 0, 0, 240, 320);
            paintMenu(g);
            break;
          case 2:
          case 3:
            scene.paint(g);
            drawSoftKeys(g, softKeys);
            break;
          case 4:
          case 5:
            drawStripes(g);
            drawResults(g, currentScore);
            drawSoftKeys(g, softKeys);
            break;
          case 6:
            drawStripes(g);
            break;
        }
        break;
      case 3:
        paintCircus(g);
        g.drawImage(splashImage, 120, stackTop - 30, Graphics.VCENTER | Graphics.HCENTER);
        if (phase == 3 && (frameCounter % 3) != 0) {
          font.drawTextInBox(g, texts[43], 0, 270, 240, 20, Graphics.VCENTER | Graphics.HCENTER);
        }
        break;
      case 4:
        paintLevelSelect(g);
        break;
    }
    frameCounter++;
    frameCounter %= 500;

    if (cheatActive) {
      g.setClip(0, 0, 240, 320);
      g.setColor(0xff0000);
      g.drawString("CHEAT!", 0, 0, 0);
    }
  }

  // Results panel with a bevelled border on both sides.
  private void drawStripes(Graphics g) {
    int topY = 160 - stripeHalf;
    int botY = 160 + stripeHalf;
    g.setColor(2045242);
    g.fillRect(0, topY, 240, stripeHalf << 1);
    final int[] bandColors = {
      151080,
      14941811,
      10674722,
      8371459,
      8371459,
      8371459,
      10674722,
      5746944,
      4428032,
      4428032,
      221982,
      221982
    };
    for (int i = 0; i < bandColors.length; i++) {
      int leftX = i;
      int rightX = 239 - i;
      g.setColor(bandColors[i]);
      g.drawLine(leftX, topY, leftX, botY);
      g.drawLine(rightX, topY, rightX, botY);
    }
  }

  private void paintMenu(Graphics g) {
    if (screenState != 2) paintCircus(g);

    g.setClip(0, 0, 240, 320);
    if (menuState == 3) font.drawTextInBox(g, Mid.languageKeys[Mid.index], 0, 3, 240, 20, Graphics.VCENTER | Graphics.HCENTER);
    else if ((screenState != 2) && (menuState != 0) && (screenState != 4)) font.drawTextInBox(g, texts[menuState], 0, 3, 240, 20, Graphics.VCENTER | Graphics.HCENTER);

    g.setClip(0, 0, 240, 320);
    switch (subState) {
      case 0:
        drawStackUp(g);
        return;
      case 1:
        drawStackFrame(g);
        drawSoftKeys(g, softKeys);
        return;
      case 2:
        drawStackLower(g);
        break;
    }
  }

  public static void paintCircus(Graphics g) {
    if (backgroundImage == null) {
      paintBackdrop(g);
      return;
    }
    saveClip(g);
    g.setClip(0, 0, 240, 320);

    g.setColor(54, 177, 254);
    g.fillRect(0, 0, 240, 320);

    g.drawImage(backgroundImage, 0, 320 - backgroundImage.getHeight(), Graphics.TOP | Graphics.LEFT);
    restoreClip(g);
  }

  private static void saveClip(Graphics g) {
    clipX = g.getClipX();
    clipY = g.getClipY();
    clipW = g.getClipWidth();
    clipH = g.getClipHeight();
  }

  private static void restoreClip(Graphics g) {
    g.setClip(clipX, clipY, clipW, clipH);
  }

  public static void drawSoftKeys(Graphics g, int softKey) {
    saveClip(g);
    g.setClip(0, 0, 240, 320);
    font.setPalette(0);
    if ((menuState == 0) && (!toggle) && (screenState == 1)) {
      if ((softKey & 0x20) == 0x20) {
        g.drawImage(numberImages[3], 240 - numberImages[2].getWidth(), 320 - numberImages[4].getHeight() - 2, 0);
      } else if ((softKey & 1) == 1) {
        g.drawImage(numberImages[0], 2, 320 - numberImages[4].getHeight() - 2, 0);
      } else if ((softKey & 0x40) == 0x40) {
        g.drawImage(numberImages[5], 2, 320 - numberImages[4].getHeight() - 2, 0);
      }
      if ((softKey & 16) == 16) {
        if (inDialog) {
          g.drawImage(numberImages[4], 240 - numberImages[2].getWidth(), 320 - numberImages[4].getHeight() - 2, 0);
        } else {
          g.drawImage(numberImages[1], 240 - numberImages[2].getWidth(), 320 - numberImages[4].getHeight() - 2, 0);
        }
      } else if ((softKey & 2) == 2) {
        softKeyBar.draw(g, 2, animTime, 240 - (softKeyBar.frameWidth(2, 0) >> 1) - 1, 319, true);
      } else if ((softKey & 4) == 4) {
        g.drawImage(numberImages[2], 2, 320 - numberImages[4].getHeight() - 2, 0);
      } else if ((softKey & 8) == 8) {
        softKeyBar.draw(g, 3, animTime, 240 - (softKeyBar.frameWidth(3, 0) >> 1) - 1, 319, true);
      }
    } else {
      if ((softKey & 0x20) == 0x20) {
        font.drawText(g, texts[31], 2, 310, Graphics.VCENTER | Graphics.LEFT);
      } else if ((softKey & 1) == 1) {
        softKeyBar.draw(g, 1, animTime, softKeyBar.width(2), 318, true);
      }
      if ((softKey & 16) == 16) {
        font.drawText(g, texts[30], 238, 310, Graphics.VCENTER | Graphics.RIGHT);
      } else if ((softKey & 2) == 2) {
        softKeyBar.draw(g, 2, animTime, 240 - (softKeyBar.frameWidth(2, 0) >> 1) - 1, 319, true);
      } else if ((softKey & 4) == 4) {
        softKeyBar.draw(g, 2, animTime, 240 - (softKeyBar.frameWidth(2, 0) >> 1) - 1, 319, true);
      } else if ((softKey & 8) == 8) {
        softKeyBar.draw(g, 3, animTime, 240 - (softKeyBar.frameWidth(3, 0) >> 1) - 1, 319, true);
      }
    }
    restoreClip(g);
  }

  private void paintLevelSelect(Graphics g) {
    g.setClip(0, 0, 240, 320);
    paintMenu(g);
    g.setColor(1909296);
    g.fillRect(0, 0, 240, 67);
    g.setColor(851712);
    g.drawLine(0, 1, 240, 1); g.drawLine(0, 65, 240, 65);
    g.setColor(15793920);
    g.drawLine(0, 2, 240, 2); g.drawLine(0, 64, 240, 64);
    g.setColor(21352);
    g.drawLine(0, 3, 240, 3); g.drawLine(0, 4, 240, 4);
    g.drawLine(0, 63, 240, 63); g.drawLine(0, 62, 240, 62);
    int xx = Math.max((bigIconSprite.frameWidth(0, 0) >> 1) + 1, 30);
    bigIconSprite.draw(g, levelAnimals[levelIndex][0], animTime, xx, 5 + (56 + bigIconSprite.frameHeight(0, 0) >> 1), true);
    xx += (bigIconSprite.frameWidth(0, 0) >> 1) + 2;
    if (levelIndex > (unlocked - 1)) font.drawTextInBox(g, texts[67], xx, 0, 240 - xx, 56, Graphics.VCENTER | Graphics.HCENTER);
    else {
      font.drawTextInBox(g, texts[94], xx, 5, 240 - xx, 28, Graphics.VCENTER | Graphics.HCENTER);
      font.drawTextInBox(g, "" + scores[levelIndex].best, xx, 33, 240 - xx, 28, Graphics.VCENTER | Graphics.HCENTER);
      if (scores[levelIndex].medal > 0) {
        drawTileSprite(g, 240 - (mapSprite.width(scores[levelIndex].medal) >> 1), 62, scores[levelIndex].medal);
      }
    }
    drawSoftKeys(g, softKeys);
  }

  private void drawMapSprite(Graphics g, int px, int py) {
    mapSprite.draw(g, 0, now(), px, py, true);
  }

  private void drawTileSprite(Graphics g, int px, int py, int type) {
    mapSprite.draw(g, tileIds[type], now(), px, py, true);
  }

  private void tickCounts(Score score) {
    if ((slideOffsets[0] == 0) && (countA < score.targetA)) {
      countA += score.targetA / 15;
      if (countA >= score.targetA) countA = score.targetA;
    }
    if ((slideOffsets[1] == 0) && (countB < score.targetB)) {
      countB += score.targetB / 15;
      if (countB >= score.targetB) countB = score.targetB;
    }
    if ((slideOffsets[2] == 0) && (slideOffsets[3] == 0) && (countC < score.targetC)) {
      countC += score.targetC / 15;
      if (countC >= score.targetC) countC = score.targetC;
    }
    if ((slideOffsets[4] == 0) && (countD < score.targetD)) {
      countD += score.targetD / 15;
      if (countD >= score.targetD) countD = score.targetD;
    }
    if ((countA == score.targetA) && (countB == score.targetB) && (countC == score.targetC) && (countD == score.targetD)) {
      gaugeState = 1;
    }

    // Each row slides in a little after the one above it.
    if ((frameCounter % 2) == 0) {
      for (int i = slideOffsets.length - 1; i > 0; i--) {
        slideOffsets[i] = slideOffsets[i - 1];
      }
    }
    if (slideOffsets[0] < 0) slideOffsets[0] += 40;
    if (slideOffsets[0] > 0) slideOffsets[0] = 0;
  }

  private void drawResults(Graphics g, Score score) {
    g.setClip(0, 0, 240, 320);
    final int STATS_ROW_HEIGHT = 31;
    final int ITEM_WIDTH = uiSprite.frameWidth(0, 0) + 2;
    font.setPalette(0);
    font.drawTextInBox(g, texts[48], 0, 20, 240, STATS_ROW_HEIGHT, Graphics.VCENTER | Graphics.HCENTER);
    uiSprite.draw(g, 0, animTime, 14 + slideOffsets[0] + uiSprite.frameWidth(0, 0) / 2, 51 + (uiSprite.frameHeight(0, 0) >> 1) + 15, true);
    font.drawTextInBox(g, "500X" + score.hitCount, 14 + slideOffsets[0] + ITEM_WIDTH, 51, 240, STATS_ROW_HEIGHT, Graphics.VCENTER | Graphics.LEFT);
    if (slideOffsets[0] == 0) font.drawTextInBox(g, "" + countA, -14, 51, 240, STATS_ROW_HEIGHT, Graphics.VCENTER | Graphics.RIGHT);
    uiSprite.draw(g, 1, animTime, 14 + slideOffsets[1] + uiSprite.frameWidth(1, 0) / 2, 82 + (uiSprite.frameHeight(1, 0) >> 1) + 15, true);
    font.drawTextInBox(g, "200X" + score.bonusCount, 14 + slideOffsets[1] + ITEM_WIDTH, 82, 240, STATS_ROW_HEIGHT, Graphics.VCENTER | Graphics.LEFT);
    if (slideOffsets[1] == 0) font.drawTextInBox(g, "" + countB, -14, 82, 240, STATS_ROW_HEIGHT, Graphics.VCENTER | Graphics.RIGHT);
    int bonusY = 113;
    if (scene.hud.hasMeter) {
      uiSprite.draw(g, 2, animTime, 14 + slideOffsets[3] + uiSprite.frameWidth(2, 0) / 2, 113 + (uiSprite.frameHeight(2, 0) >> 1) + 15, true);
      font.drawTextInBox(g, "500X" + score.meter, 14 + slideOffsets[3] + ITEM_WIDTH, 113, 240, STATS_ROW_HEIGHT, Graphics.VCENTER | Graphics.LEFT);
      if (slideOffsets[3] == 0) font.drawTextInBox(g, "" + countC, -14, 113, 240, STATS_ROW_HEIGHT, Graphics.VCENTER | Graphics.RIGHT);
      bonusY = 144;
    }
    if (scene.hud.timed) {
      uiSprite.draw(g, 7, animTime, 14 + slideOffsets[4] + uiSprite.frameWidth(7, 0) / 2, bonusY + (uiSprite.frameHeight(7, 0) >> 1) + 15, true);
      font.drawTextInBox(g, "20X" + (score.timeLeft / 1000L), 14 + slideOffsets[4] + ITEM_WIDTH, bonusY, 240, STATS_ROW_HEIGHT, Graphics.VCENTER | Graphics.LEFT);
      if (slideOffsets[4] == 0) font.drawTextInBox(g, "" + countD, -14, bonusY, 240, STATS_ROW_HEIGHT, Graphics.VCENTER | Graphics.RIGHT);
      bonusY += STATS_ROW_HEIGHT;
    }
    sbgSprite.draw(g, 3, animTime, slideOffsets[5] + 120, bonusY + (sbgSprite.frameHeight(3, 0) >> 1) + 15, true);
    int totalY = bonusY + STATS_ROW_HEIGHT;
    font.drawTextInBox(g, texts[48], 14 + slideOffsets[6], totalY, 240, STATS_ROW_HEIGHT, Graphics.VCENTER | Graphics.LEFT);
    if (gaugeState == 1) {
      font.drawTextInBox(g, "" + score.points, -14, totalY, 240, STATS_ROW_HEIGHT, Graphics.VCENTER | Graphics.RIGHT);
      if (bonusReady) {
        if (score.hasMedal) {
          totalY += STATS_ROW_HEIGHT;
          if ((frameCounter % 5) != 0) font.drawTextInBox(g, texts[50], 14, totalY, 240, STATS_ROW_HEIGHT, Graphics.VCENTER | Graphics.LEFT);
          if (score.medal != 0) drawTileSprite(g, 210, totalY + 15 + (mapSprite.frameHeight(tileIds[score.medal], 0) >> 1), score.medal);
        }
        totalY += STATS_ROW_HEIGHT;
      }
    }
    if (stage == 5) {
      font.drawTextInBox(g, texts[49], 14, totalY, 240, STATS_ROW_HEIGHT, Graphics.VCENTER | Graphics.LEFT);
      font.drawTextInBox(g, "" + countTotal, -14, totalY, 240, STATS_ROW_HEIGHT, Graphics.VCENTER | Graphics.RIGHT);
    }
  }

  // Loading screen: a tip text and a row of progress icons.
  private void paintLoading(Graphics g) {
    final int BAR_COUNT = 7;
    int shift = 10;
    int visible = (BAR_COUNT * loadStep) / loadTotal;
    if (mapSprite == null) return;
    paintBackdrop(g);

    if (font != null && texts != null) {
      font.drawTextInBox(g, texts[levelColors[bgIndex] + bgVariant], 2, 2, 236, 298, Graphics.VCENTER | Graphics.HCENTER);
    }

    for (int i = 0; i < BAR_COUNT; i++) {
      if (i < visible) {
        drawTileSprite(g, (i + 1) * 34 - 10, 310 + shift, 1);
      } else if (i == visible) {
        drawMapSprite(g, (i + 1) * 34 - 10, 310 + shift);
      } else {
        drawTileSprite(g, (i + 1) * 34 - 10, 310 + shift, 4);
      }
      shift = -shift;
    }
  }

  private static void paintBackdrop(Graphics g) {
    final int STEP_COUNT = 21;
    final int STRIPE_HEIGHT = 16;
    saveClip(g);
    g.setClip(0, 0, 240, 320);

    for (int i = 0; i <= STEP_COUNT; i++) {
      int b = 229 + (0) * i;
      int gr = 133 + 4 * i;
      int r = 125 - 2 * i;
      g.setColor(r, gr, b);
      g.fillRect(0, i * STRIPE_HEIGHT, 240, STRIPE_HEIGHT);
    }

    restoreClip(g);
  }

  public static void drawHatch(Graphics g, int p, int q, int min, int max) {
    final int STRIPE_GAP = 2;
    g.setClip(0, 0, min, max);

    g.setColor(0xFF000000);
    int startX = p;
    int startY = q - min;
    int endX = p + min + max;
    int endY = q + max;

    while (startY < (q + max)) {
      g.drawLine(startX, startY, endX, endY);
      startY += STRIPE_GAP;
      endX -= STRIPE_GAP;
    }
  }

  private void enterStack(int kind, int box[], int count, int width, int gap,
      boolean flag, int mode, short labels[]) {
    enterStackAt(kind, box, count, width, gap, flag, mode, menuState == 8 ? levelIndex : 0, -1, labels);
  }

  private void enterStackAt(int kind, int box[], int count, int width, int gap,
      boolean flag, int mode, int cursor, int scrollY, short labels[]) {
    int widths[] = new int[count];
    for (int i = 0; i < widths.length; i++) {
      widths[i] = width;
    }
    initStack(kind, box, widths, gap, flag, mode, cursor, scrollY, labels);
  }

  private void initStack(int kind, int box[], int widths[], int gap,
      boolean flag, int mode, int cursor, int scrollY, short labels[]) {
    this.kind = kind;
    clipX2 = box[0];
    clipY2 = box[1] + border;
    clipW2 = box[2];
    clipH2 = box[3] - (border << 1);
    this.labels = labels;
    if (this.labels != null) {
      clipY2 += labelHeight;
      clipH2 -= (labelHeight << 1);
    }
    this.stackWidths = widths;
    stackGap = gap;
    this.scrollMode = mode;
    bottomUp = true;
    if (this.scrollMode == 1) {
      bottomUp = false;
    }
    this.cursor = cursor;
    firstVisible = 0;
    this.scrollY = scrollY;
    stackHeight = stackSpan(stackWidths.length - 1, true);

    boolean sameHeight = true;
    int itemHeight = widths[0];
    for (int i = 1; (i < widths.length) && sameHeight; i++) {
      if (itemHeight != widths[i])
        sameHeight = false;
    }
    if (stackHeight <= clipH2) {
      this.scrollY = clipY2 + ((clipH2 - stackHeight) >> 1);
    } else {
      if (flag && sameHeight) {
        // Shrink the view to a whole number of items and center it.
        int count = clipH2 / (widths[0] + stackGap);
        int actualHeight = count * (widths[0] + stackGap);
        actualHeight = actualHeight + widths[0] <= clipH2 ?
          actualHeight + widths[0] : actualHeight - stackGap;
        clipY2 += (clipH2 - actualHeight) >> 1;
        clipH2 = actualHeight;
      }
      if (this.scrollY == -1) {
        this.scrollY = clipY2 - stackSpan(firstVisible - 1, true);
      }
    }
    layoutStack();
  }

  private void layoutStack() {
    firstVisible = -1;
    lastVisible = stackWidths.length - 1;
    for (int posY = scrollY, i = 0; i < stackWidths.length; i++) {
      if ((firstVisible == -1) &&
           ((posY + stackWidths[i]) > clipY2)) {
        firstVisible = i;
      }
      if (posY >= (clipY2 + clipH2)) {
        lastVisible = i - 1;
        break;
      }
      posY += stackWidths[i] + stackGap;
    }
  }

  private int stackSpan(int index, boolean flag) {
    int y = 0;
    for (int i = 0; (i <= index) && (i < stackWidths.length); i++) {
      y += stackWidths[i];
      if ((i < stackWidths.length - 1) && ((i < index) || flag))
        y += stackGap;
    }
    return y;
  }

  private void autoScroll() {
    if (pendingDir == -1) return;
    if (((scrollMode == 0) && ((animTime - lastScroll) > 400L)) || (scrollMode == 1)) scrollStack(pendingDir);
  }

  private void scrollStack(int dir) {
    lastScroll = animTime;
    pendingDir = dir;
    if (scrollMode == 0) {
      if (pendingDir == 0) {
        if (cursor < (stackWidths.length - 1)) {
          cursor++;
        }
        if (stackHeight > clipH2 && (cursor >= lastVisible)) {
          lastVisible = cursor + 1;
          if (lastVisible > (stackWidths.length - 1)) {
            lastVisible = (stackWidths.length - 1);
          }
        } else if ((cursor < (lastVisible - 1)) ||
                  ((scrollY + stackSpan(lastVisible, false)) <= (clipY2 + clipH2))) {
          return;
        }
        scrollY = (clipY2 + clipH2) - stackSpan(lastVisible, false);
        int itemTop = stackSpan(cursor - 1, true);
        if (scrollY + itemTop < clipY2)
          scrollY = clipY2 - itemTop;
        if (scrollY > clipY2) scrollY = clipY2;
      } else if (pendingDir == 1) {
        if (cursor > 0) {
          cursor--;
        }
        if (stackHeight > clipH2 && (cursor <= firstVisible)) {
          firstVisible = cursor - 1;
          if (firstVisible < 0)
            firstVisible = 0;
        } else if ((cursor != (firstVisible + 1)) ||
                  ((scrollY + stackSpan(firstVisible - 1, false)) >= clipY2)) return;
        scrollY = clipY2 - stackSpan(firstVisible - 1, true);
        int itemBottom = stackSpan(cursor, false);
        if (scrollY + itemBottom > (clipY2 + clipH2))
          scrollY = (clipY2 + clipH2) - itemBottom;
        if (scrollY + stackHeight < (clipY2 + clipH2))
          scrollY = clipY2;
      }
    } else if ((scrollMode == 1) && (stackHeight > clipH2)) {
      if (pendingDir == 0) {
        scrollY -= 2;
        if (scrollY + stackHeight < (clipY2 + clipH2))
          scrollY = (clipY2 + clipH2) - stackHeight;
      } else if (pendingDir == 1) {
        scrollY += 2;
        if (scrollY > clipY2)
          scrollY = clipY2;
      }
    }
    layoutStack();
  }

  private void drawStackUp(Graphics g) {
    int posY = scrollY;
    for (int i = 0; i < stackWidths.length - 1; i++) {
      posY += stackWidths[i] + stackGap;
    }
    menuBar.height(0);
    g.setClip(clipX2, clipY2, clipW2, clipH2);
    drawStackItem(g, activeIndex, shiftY + offsetFrame - 14, false);

    for (int i = stackWidths.length - 1; i >= 0; i--) {
      if (i > activeIndex) {
        drawStackItem(g, i, posY + offsetFrame, false);
        posY -= stackWidths[i] + stackGap;
      }
    }
    if (flashOn) {
      menuBar.draw(g, 2, now(), 120 - menuBar.width(0) / 2, posY + offsetFrame + (stackWidths[0] + stackGap) * 2, true);
      if (menuBar.draw(g, 3, now(), 120 + menuBar.width(0) / 2, posY + offsetFrame + (stackWidths[0] + stackGap) * 2, true) == -1) {
        flashOn = false;
      }
    }
  }

  private void drawStackLower(Graphics g) {
    int posY = scrollY;
    for (int i = lastVisible; i > firstVisible; i--) {
      posY += stackWidths[i] + stackGap;
    }
    int bottom = posY + menuBar.height(0) / 2;
    int top = scrollY - 18;
    g.setClip(clipX2, top, clipW2, bottom + 18 - top);
    for (int i = lastVisible; i >= firstVisible; i--) {
      drawStackItem(g, i, posY - shiftY, bottomUp ? i == cursor : false);
      posY -= stackWidths[i] + stackGap;
    }
  }

  private void drawStackFrame(Graphics g) {
    g.setClip(clipX2, clipY2, clipW2, clipH2);
    int posY = scrollY;
    for (int i = 0; i < lastVisible; i++) {
      posY += stackWidths[i] + stackGap;
    }
    menuBar.height(0);
    for (int i = lastVisible; i >= firstVisible; i--) {
      drawStackItem(g, i, posY, bottomUp ? i == cursor : false);
      posY -= stackWidths[i] + stackGap;
    }
    g.setClip(0, 0, 240, 320);
    if ((firstVisible > 0) || (scrollY < clipY2)) {
      drawBar(g, clipX2 + (clipW2 >> 1),
        (clipY2 - border) + pad, arrowSize, true, -19456);
      if ((labels != null) && (firstVisible > 0)) {
        font.drawText(g, texts[labels[firstVisible - 1]],
          clipX2 + (clipW2 >> 1), clipY2 - border -
          (labelHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
      }
    }
    if ((lastVisible < stackWidths.length - 1) ||
        ((scrollY + (stackWidths[0] + stackGap) * stackWidths.length - stackGap) >
          (clipY2 + clipH2))) {
      drawBar(g, clipX2 + (clipW2 >> 1),
        clipY2 + clipH2 + pad, arrowSize, false, -19456);
      if ((labels != null) && (lastVisible < labels.length - 1)) {
        font.drawText(g, texts[labels[lastVisible + 1]],
          clipX2 + (clipW2 >> 1), clipY2 + clipH2 + border +
          (labelHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
      }
    }
    g.setClip(0, 0, 240, 320);
  }

  private void drawStackItem(Graphics g, int i, int posY, boolean selected) {
    switch (kind) {
      case 0: drawStackBlock(g, i, posY, selected); break;
    }
  }

  private void drawStackBlock(Graphics g, int i, int posY, boolean selected) {
    int selectedOffsetX = 0;
    int selectedSpriteIndex = 0;
    int buttonY = posY + menuBar.height(0);
    if (selected) {
      selectedOffsetX = 10;
      selectedSpriteIndex = 1;
    }
    int wave = screenState == 4 ? 0 : waveOffsets[i][cycleFrame];
    if (lastVisible <= 2) wave = 0;

    int posX = screenState == 4 ? 120 : (120 + (selectedOffsetX + wave) + xOffsets[i]);
    if ((menuState == 0) && (i == 1)) menuBar1.draw(g, selectedSpriteIndex, now(), posX, buttonY, true);
    else menuBar.draw(g, selectedSpriteIndex, now(), posX, buttonY, true);
    font.setPalette(0);
    if (menuState == 3) {
      font.drawText(g, Mid.languageNames[itemIds[i]], posX, buttonY - menuBar.height(0) / 2, Graphics.HCENTER | Graphics.VCENTER);
      return;
    }
    font.drawText(g, texts[itemIds[i]], posX, buttonY - menuBar.height(0) / 2, Graphics.HCENTER | Graphics.VCENTER);
  }

  // Draws a triangle pointing up (flag) or down.
  private static void drawBar(Graphics g, int x, int y, int len,
                              boolean flag, int color) {
    g.setColor(color);
    int half = 0;
    if (!flag) {
      half = len - 1;
    }
    for (int i = 0; i < len; i++) {
      g.drawLine(x - (half - i), y + i,
                 x + (half - i), y + i);
    }
  }

  // Items drop in one by one from the top.
  private void updateStackDrop() {
    if (menuReset) {
      startMenuAnimation();
      menuReset = false;
    }
    if (kind != 0) {
      activeIndex = 0;
      subState = 1;
      return;
    }
    shiftY += shiftSpeed;
    shiftSpeed = shiftSpeed >= 60 ? 60 : shiftSpeed + 15;
    offsetFrame = 0;
    if (shiftY >= targetShift + stackGap) {
      if (activeIndex < stackWidths.length - 1) {
        flashOn = true;
      }
      shiftY = 0;
      shiftSpeed = 0;
      measureDrop();
      activeIndex--;
      offsetFrame = activeIndex - 1 <= 1 ? 1 : activeIndex - 1;
      if (menuState == 7) {
        playSound(MusicPlayer.SLOT_3);
      }
      if (activeIndex < 0) {
        activeIndex = 0;
        subState = 1;
      }
    }
  }

  private static void advanceCycle() {
    if (frameCounter % 5 == 0) {
      cycleFrame++;
    }
    cycleFrame %= 8;
  }

  // Items leave the screen, then the chosen item is run.
  private void updateStackLift() {
    shiftY += shiftSpeed;
    shiftSpeed = shiftSpeed <= 30 ? 60 : shiftSpeed - 2;
    if (shiftY > targetShift + 40) {
      selectItem(itemIds[cursor]);
    }
  }

  private void resetCursor() {
    subState = 1;
    if (cursor > 0) {
      scrollStack(1);
      pendingDir = -1;
      scrollStack(0);
      pendingDir = -1;
    }
    menuReset = false;
  }

  private void update() {
    animTime += 80L;
    processInput();
    switch (screenState) {
      case 0:
        loadSplash();
        Overlay.setup(this);
        loadCommon();
        loadMenu();
        loadTexts();
        resetSplash();
        setScreen((byte) 3);
        return;
      case 1:
        switch (subState) {
          case 0:
            updateStackDrop();
            break;
          case 1:
            updateScroll();
            advanceCycle();
            break;
          case 2:
            updateStackLift();
            break;
        }
        return;
      case 2:
        switch (stage) {
          case 0: {
            byte next;
            switch (scene.update()) {
              case 3:
                softKeys = 1;
                if (unlocked < 25) {
                  if (levelIndex == unlocked - 1) {
                    unlocked = (byte) (unlocked + 1);
                  }
                } else if (unlocked >= 25) {
                  unlocked = 25;
                }
                currentScore = scores[levelIndex];
                currentScore.commit();
                save();
                stageStart = animTime;
                fadeLevel = 0;
                next = 2;
                break;
              case 4:
                softKeys = 5;
                fadeLevel = 0;
                next = 3;
                break;
              default:
                return;
            }
            stage = next;
            return;
          }
          case 1:
            switch (subState) {
              case 0:
                updateStackDrop();
                break;
              case 1:
                advanceCycle();
                break;
              case 2:
                updateStackLift();
                break;
            }
            return;
          case 2:
            scene.update();
            fadeLevel += 15;
            if (fadeLevel >= 80) {
              fadeLevel = 80;
            }
            if (animTime - stageStart >= 10000L) {
              resetResults();
              stage = 6;
              stripeHalf = 20;
              softKeys = 1;
              nextLevel();
            }
            return;
          case 3:
            fadeLevel += 15;
            if (fadeLevel >= 80) {
              fadeLevel = 80;
            }
            return;
          case 4:
            switch (gaugeState) {
              case 0:
                tickCounts(currentScore);
                stageStart = animTime;
                break;
              case 1:
                countA = currentScore.targetA;
                countB = currentScore.targetB;
                countC = currentScore.targetC;
                countD = currentScore.targetD;
                if (animTime - stageStart >= 5000L) {
                  bonusReady = true;
                }
                for (int i = 0; i < slideOffsets.length; i++) {
                  slideOffsets[i] = 0;
                }
                break;
            }
            return;
          case 5:
            countA = currentScore.targetA;
            countB = currentScore.targetB;
            countC = currentScore.targetC;
            countD = currentScore.targetD;
            bonusReady = true;
            for (int i = 0; i < slideOffsets.length; i++) {
              slideOffsets[i] = 0;
            }
            return;
          case 6:
            if (stripeHalf < 160) {
              stripeHalf += 20;
              return;
            }
            stripeHalf = 160;
            stage = 4;
            return;
        }
        return;
      case 3:
        phaseFlag = -1;
        switch (phase) {
          case 0:
            stackTop += fallSpeed;
            fallSpeed += 15;
            if (stackTop >= 190) {
              stackTop = 190;
              setPhase((byte) 5, animTime, 0);
            }
            break;
          case 1:
            stackTop = 180;
            if (phaseFlag == -1 && animTime - phaseStart >= 500L) {
              setPhase((byte) 2, animTime, 2);
            }
            break;
          case 2:
            stackTop = 180;
            if (phaseFlag == -1) {
              setPhase((byte) 3, animTime, 3);
            }
            break;
          case 3:
            stackTop = 180;
            if (animTime - phaseStart > 5000L) {
              setPhase((byte) 4, animTime, 3);
              fallSpeed = 0;
            }
            break;
          case 4:
            fallSpeed += 15;
            stackTop -= fallSpeed;
            if (stackTop < -300) {
              openMenu((byte) 0, (byte) 17);
              releaseSplash();
              screenState = 1;
            }
            break;
          case 5:
            stackTop = 180;
            if (animTime - phaseStart >= 500L) {
              setPhase((byte) 1, animTime, 1);
            }
            break;
        }
        return;
      case 4:
        switch (subState) {
          case 0:
            updateStackDrop();
            break;
          case 1:
            updateScroll();
            levelIndex = cursor;
            advanceCycle();
            break;
          case 2:
            selectItem(itemIds[cursor]);
            break;
        }
        return;
    }
  }

  private void updateScroll() {
    autoScroll();
  }

  private static void setScreen(byte state) {
    screenState = state;
  }

  private void setStage(byte state, long time) {
    stage = state;
  }

  private void resetSplash() {
    phase = 0;
    stackTop = 0;
    fallSpeed = 0;
    phaseFlag = 0;
    phaseStart = 0L;
  }

  private void setPhase(byte state, long time, int flag) {
    phase = state;
    phaseStart = time;
    phaseFlag = 0;
  }

  private void openMenu(byte menu, byte keys) {
    if (menu == 0) {
      menuStackTop = -1;
    }
    if (menu == 7) {
      menuStackTop = -1;
    }
    if (menu != menuState && (keys & 4) == 4) {
      pushMenu();
    }
    menuState = menu;
    softKeys = keys;
    setupMenuItems();
    enterStack(0, layout, itemIds.length, menuBar.height(0), 0, true, 0, null);
    startMenuAnimation();
  }

  private void startMenuAnimation() {
    resetCursor();
    subState = 0;
    activeIndex = stackWidths.length - 1;
    shiftY = 0;
    shiftSpeed = 20;
    cycleFrame = 0;
    measureDrop();
    flashOn = false;
  }

  private void measureDrop() {
    targetShift = 0;
    for (int i = 0; i <= activeIndex; i++) {
      targetShift += stackWidths[i] + stackGap;
    }
  }

  private void measureVisible() {
    targetShift = 0;
    for (int i = firstVisible; i <= lastVisible; i++) {
      targetShift += stackWidths[i] + stackGap;
    }
  }

  private void popMenu() {
    int pos = menuStackTop * 10;
    menuState = savedLevels[pos];
    pos++;
    softKeys = savedLevels[pos];
    pos++;
    cursor = readInt(savedLevels, pos);
    scrollY = readInt(savedLevels, pos + 4);
    menuStackTop--;
    setupMenuItems();
    enterStackAt(0, layout, itemIds.length, menuBar.height(0), 0, true, 0, cursor, scrollY, null);
    startMenuAnimation();
  }

  private void setupMenuItems() {
    switch (menuState) {
      case 3:
        itemIds = Mid.indexes;
        break;
      default:
        itemIds = menuItems[menuState];
        break;
    }
    switch (menuState) {
      case 8:
        layout[0] = 0;
        layout[1] = 68;
        layout[2] = 240;
        layout[3] = 241;
        return;
      default:
        layout[0] = 0;
        layout[1] = 23;
        layout[2] = 240;
        layout[3] = 277;
        break;
    }
  }

  private void pushMenu() {
    if (menuStackTop >= 9) {
      return;
    }
    menuStackTop++;
    int pos = menuStackTop * 10;
    savedLevels[pos] = menuState;
    pos++;
    savedLevels[pos] = softKeys;
    pos++;
    writeInt(savedLevels, pos, cursor);
    writeInt(savedLevels, pos + 4, scrollY);
  }

  private static void writeInt(byte[] buffer, int offset, int value) {
    buffer[offset] = (byte) ((value & ~0xffffff) >> 24);
    buffer[offset + 1] = (byte) ((value & 0xff0000) >> 16);
    buffer[offset + 2] = (byte) ((value & 0xff00) >> 8);
    buffer[offset + 3] = (byte) (value & 0xff);
  }

  private static int readInt(byte[] buffer, int offset) {
    return (buffer[offset] & 0xff) << 24 | (buffer[offset + 1] & 0xff) << 16 | (buffer[offset + 2] & 0xff) << 8
        | buffer[offset + 3] & 0xff;
  }

  public static void playSound(int id) {
    if (!hidden) {
      playSoundTimes(id, 1);
    }
  }

  private static void playSoundTimes(int id, int times) {
    if (Mid.shown) {
      MusicPlayer.getInstance().play(id);
    }
  }

  private void startGame() {
    loadGame();
    setScreen((byte) 2);
    setStage((byte) 0, animTime);
  }

  private void createScene(byte[] acts) {
    for (int i = 0; i < acts.length / 2; i++) {
      switch (acts[i * 2]) {
        case 0:
          scene = new ElephantStage();
          break;
        case 1:
          scene = new BalanceScene();
          break;
        case 2:
          scene = new ActThreeScene();
          break;
        case 3:
          scene = new BowlLevel();
          break;
        case 4:
          scene = new SpringStage();
          break;
        default:
          scene = new ElephantStage();
          break;
      }
      LevelScene.setTutorial(acts[i * 2 + 1]);
    }
  }

  private void showLevelSelect() {
    releaseMenu();
    loadLevelSelect();
    setScreen((byte) 4);
    openMenu((byte) 8, softKeys);
    subState = 1;
    if (levelIndex > 0) {
      scrollStack(1);
      pendingDir = -1;
      scrollStack(0);
      pendingDir = -1;
    }
  }

  public final void keyPressed(int keyCode) {
    input.pressKey(keyCode);
  }

  public final void keyReleased(int keyCode) {
    input.releaseKey(keyCode);
  }

  private void processInput() {
    if (input == null) {
      return;
    }
    while (input.hasOutput) {
      char key = input.readChar();
      switch (input.mode) {
        case 0:
          checkCheat(key);
          onKeyPressed(key);
          break;
        case 1:
          onKeyReleased(key);
          break;
        default:
          continue;
      }
      input.mode = -100;
    }
  }

  private void onKeyReleased(char key) {
    switch (screenState) {
      case 1:
        stopScroll();
        return;
      case 2:
        releaseSceneKey(key);
        break;
      case 4:
        pendingDir = -1;
        return;
    }
  }

  private void stopScroll() {
    pendingDir = -1;
  }

  private void releaseSceneKey(char key) {
    scene.clearKeys();
  }

  private void onKeyPressed(char key) {
    switch (screenState) {
      case 0:
        return;
      case 1:
        switch (subState) {
          case 0:
            return;
          case 1:
            pendingDir = -1;
            menuKey(key);
            break;
        }
        return;
      case 2:
        switch (stage) {
          case 0:
            gameKey(key);
            break;
          case 1:
            switch (subState) {
              case 0:
                return;
              case 1:
                pendingDir = -1;
                menuKey(key);
                break;
            }
            return;
          case 2:
          case 3:
          case 4:
          case 5:
            gameKey(key);
            break;
          default:
            return;
        }
        break;
      case 3:
        splashKey(key);
        return;
      case 4:
        switch (subState) {
          case 0:
            return;
          case 1:
            pendingDir = -1;
            menuKey(key);
            break;
        }
        return;
    }
  }

  private void splashKey(char key) {
    switch (key) {
      case '\u0002':
      case '5':
        if (phase == 3) {
          setPhase((byte) 4, animTime, 3);
          fallSpeed = 0;
        }
        return;
    }
  }

  private void menuKey(char key) {
    switch (key) {
      case '\0':
      case '\u0002':
      case '5':
        if (itemIds[cursor] != 20) {
          playSound(MusicPlayer.SLOT_2);
        }
        if (menuState == 8 && levelIndex > unlocked - 1) {
          return;
        }
        shiftY = 0;
        shiftSpeed = 15;
        measureVisible();
        subState = 2;
        break;
      case '\u0001':
        switch (screenState) {
          case 1:
            if (menuState == 0) {
              selectItem(13);
            }
            if (menuStackTop >= 0) {
              break;
            }
            return;
          case 2:
            if (stage == 1 && menuStackTop >= 0) {
              popMenu();
            }
            return;
          case 4:
            releaseLevelSelect();
            loadMenu();
            openMenu((byte) 0, (byte) 17);
            screenState = 1;
            return;
          default:
            return;
        }
        popMenu();
        return;
      case '\u0003':
      case '4':
        return;
      case '\u0004':
      case '6':
        return;
      case '\u0005':
      case '2':
        scrollStack(1);
        playSound(MusicPlayer.SLOT_1);
        return;
      case '\u0006':
      case '8':
        scrollStack(0);
        playSound(MusicPlayer.SLOT_1);
        return;
    }
  }

  private static void nextLevel() {
    levelIndex++;
    if (levelIndex >= 24) {
      levelIndex = 24;
    }
    if (levelIndex >= mapPoints.length - 1) {
      levelIndex = mapPoints.length - 1;
    }
  }

  private void selectItem(int item) {
    if (menuState == 3) {
      return;
    }
    switch (item) {
      case 7:
        if (lastLevel != -1 && scores[0].best != 0) {
          openMenu((byte) 1, (byte) 5);
          return;
        }
        showLevelSelect();
        softKeys = 5;
        return;
      case 8:
        openMenu((byte) 2, (byte) 5);
        return;
      case 9:
        openMenu((byte) 6, (byte) 5);
        return;
      case 10:
        if (Mid.adsFlag) {
          try {
            openMoreGames();
            return;
          } catch (Exception e) {
            openMenu((byte) 0, (byte) 17);
            return;
          }
        }
        TextPanel.show(0, 1, texts[36].toCharArray(), texts[10].toCharArray(), font, this, 4);
        openMenu((byte) 0, (byte) 17);
        return;
      case 11:
        openMenu((byte) 5, (byte) 5);
        return;
      case 12:
        toggle = true;
        TextPanel.show(0, 1,
            (String.valueOf(texts[27]) + "\n V." + Mid.version + String.valueOf(texts[28])).toCharArray(),
            texts[12].toCharArray(), font, this, 4);
        toggle = false;
        resetCursor();
        return;
      case 13:
        // Exit confirmation, followed by the optional link prompt.
        if (TextPanel.show(1, 0, texts[37].toCharArray(), texts[13].toCharArray(), font, this, 36) == 2) {
          inDialog = true;
          int answer = TextPanel.show(5, 0, "".toCharArray(), null, font, this, 80);
          inDialog = false;
          if (answer == 1) {
            try {
              openMoreGames();
              running = false;
              break;
            } catch (Exception e) {
              openMenu((byte) 0, (byte) 17);
              break;
            }
          }
          running = false;
          return;
        }
        openMenu((byte) 0, (byte) 17);
        return;
      case 14:
        if (TextPanel.show(1, 1, texts[16].toCharArray(), texts[14].toCharArray(), font, this, 3) == 1) {
          resetSave();
          levelIndex = 0;
          showLevelSelect();
          softKeys = 5;
          return;
        }
        openMenu((byte) 1, (byte) 5);
        return;
      case 15:
        levelIndex = unlocked - 1;
        showLevelSelect();
        softKeys = 5;
        return;
      case 17:
        openMenu((byte) 4, (byte) 5);
        return;
      case 18:
        openMenu((byte) 3, (byte) 5);
        return;
      case 19:
        Mid.shown = true;
        if (menuStackTop >= 0) {
          popMenu();
          return;
        }
        resetSplash();
        setScreen((byte) 3);
        return;
      case 20:
        Mid.shown = false;
        if (menuStackTop >= 0) {
          popMenu();
          return;
        }
        resetSplash();
        setScreen((byte) 3);
        return;
      case 21:
        return;
      case 22:
        return;
      case 23:
        TextPanel.show(0, 1, texts[25].toCharArray(), texts[23].toCharArray(), font, this, 4);
        resetCursor();
        return;
      case 24:
        TextPanel.show(0, 1, texts[26].toCharArray(), texts[24].toCharArray(), font, this, 4);
        resetCursor();
        return;
      case 29:
        resumeGame();
        return;
      case 30:
        releaseGame();
        loadMenu();
        screenState = 1;
        openMenu((byte) 0, (byte) 17);
        return;
      case 46:
        releaseGame();
        startGame();
        return;
      case 69:
      case 70:
      case 71:
      case 72:
      case 73:
      case 74:
      case 75:
      case 76:
      case 77:
      case 78:
      case 79:
      case 80:
      case 81:
      case 82:
      case 83:
      case 84:
      case 85:
      case 86:
      case 87:
      case 88:
      case 89:
      case 90:
      case 91:
      case 92:
      case 93:
        releaseLevelSelect();
        startGame();
        break;
    }
  }

  private void gameKey(char key) {
    switch (stage) {
      case 0:
        LevelScene.onKey(key);
        switch (key) {
          case '\u0001':
            LevelScene.resetKeyFlags();
            openPauseMenu();
            break;
        }
        return;
      case 2:
        switch (key) {
          case '\0':
          case '\u0002':
          case '5':
            resetResults();
            stage = 6;
            stripeHalf = 20;
            softKeys = 1;
            nextLevel();
            break;
        }
        return;
      case 3: {
        byte next;
        switch (key) {
          case '\0':
          case '\u0002':
          case '5':
            releaseGame();
            startGame();
            stage = 0;
            next = 2;
            break;
          case '\u0001':
            releaseGame();
            loadMenu();
            openMenu((byte) 0, (byte) 17);
            next = 1;
            break;
          default:
            return;
        }
        screenState = next;
        return;
      }
      case 4:
        switch (key) {
          case '\0':
          case '\u0002':
          case '5':
            if (gaugeState == 0) {
              gaugeState = 1;
              bonusReady = true;
              break;
            }
            stage = 5;
            break;
        }
        return;
      case 5:
        switch (key) {
          case '\0':
          case '\u0002':
          case '5':
            if (levelIndex < 25) {
              releaseGame();
              loadLevelSelect();
              setScreen((byte) 4);
              softKeys = 5;
              openMenu((byte) 8, softKeys);
              subState = 1;
              if (levelIndex > 0) {
                scrollStack(1);
                pendingDir = -1;
                scrollStack(0);
                pendingDir = -1;
                return;
              }
              break;
            }
            releaseGame();
            loadMenu();
            openMenu((byte) 0, (byte) 17);
            screenState = 1;
            break;
          case '\u0001':
            return;
        }
        break;
    }
  }

  private void checkCheat(char key) {
    if (!Mid.cheatsEnabled) {
      return;
    }
    if (key == cheatCode[cheatIndex]) {
      cheatIndex++;
      if (cheatIndex == cheatCode.length) {
        cheatActive = true;
        cheatIndex = 0;
        if (screenState == 4) {
          unlocked = 25;
          lastLevel = unlocked;
          return;
        }
        if (screenState == 2) {
          scene.state = 3;
          return;
        }
      }
    } else {
      cheatIndex = 0;
    }
  }

  // Main game loop: fixed 80 ms update steps, repaint when something changed.
  public final void mainLoop() {
    input.commit();
    lastTick = now();
    tickAccumulator = 0;
    running = true;
    while (running) {
      updated = false;
      tickAccumulator = (int) (tickAccumulator + tick(this));
      while (tickAccumulator >= 80 && running) {
        updated = true;
        update();
        tickAccumulator -= 80;
      }
      if (updated) {
        repaint();
        serviceRepaints();
      }
      try {
        Thread.sleep(5L);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
    releaseCommon();
    input.commit();
  }

  // Returns the time since the last call, capped at 160 ms; a long gap is treated as a suspend.
  static long tick(Game game) {
    long current = now();
    long elapsed = current - lastTick;
    lastTick = current;
    totalTime += elapsed;
    if (elapsed > 5000L && game != null) {
      game.hideNotify();
      game.showNotify();
    }
    if (elapsed < 160L) {
      return elapsed;
    }
    return 160L;
  }

  private static String replaceAll(String source, String target, String replacement) {
    if (source.length() == 0) {
      return source;
    }
    int length = target.length();
    if (length == 0) {
      return source;
    }
    StringBuffer buffer = new StringBuffer();
    int index;
    while ((index = source.indexOf(target)) != -1) {
      if (index != 0) {
        buffer.append(source.substring(0, index)).append(replacement);
      } else {
        buffer.append(replacement);
      }
      source = source.substring(index + length);
    }
    buffer.append(source);
    return buffer.toString();
  }

  // Splits a string at every separator; empty parts become null.
  public static String[] split(String source, char separator) {
    Vector parts = new Vector();
    int start = 0;
    int index = source.indexOf(separator);
    while (index >= 0) {
      String part = source.substring(start, index);
      if (part.equals("")) {
        part = null;
      }
      parts.addElement(part);
      start = index + 1;
      index = source.indexOf(separator, start);
    }
    String last = source.substring(start, source.length());
    if (last.equals("")) {
      last = null;
    }
    parts.addElement(last);
    String[] result = new String[parts.size()];
    for (int i = 0; i < result.length; i++) {
      result[i] = (String) parts.elementAt(i);
    }
    return result;
  }

  private void openMoreGames() throws Exception {
    openMenu((byte) 0, (byte) 17);
    Mid.instance.platformRequest("http://wap.games.example");
  }

  private void resetResults() {
    countA = 0;
    countB = 0;
    countC = 0;
    countD = 0;
    countTotal = 0;
    bonusReady = false;
    for (int i = 0; i < scores.length; i++) {
      countTotal += scores[i].best;
    }
    for (int i = 0; i < slideOffsets.length; i++) {
      slideOffsets[i] = -200;
    }
    gaugeState = 0;
  }

  private void save() {
    try {
      lastLevel = unlocked;
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(stream);
      out.writeByte(lastLevel);
      out.writeInt(savedValue);
      out.writeByte(unlocked);
      for (int i = 0; i < scores.length; i++) {
        scores[i].write(out);
      }
      Mid.writeRecord("circus_gl", stream);
      out.close();
      stream.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void load() {
    try {
      DataInputStream in = Mid.openRecordStream("circus_gl");
      lastLevel = in.readByte();
      savedValue = in.readInt();
      unlocked = in.readByte();
      for (int i = 0; i < scores.length; i++) {
        scores[i].read(in);
      }
    } catch (Exception e) {
      resetSave();
    }
  }

  private void resetSave() {
    lastLevel = -1;
    savedValue = 0;
    unlocked = 1;
    for (int i = 0; i < scores.length; i++) {
      scores[i].reset();
    }
  }

  private void rc4Init(byte[] key) {
    for (int i = 0; i < 256; i++) {
      rc4State[i] = (byte) i;
    }
    int j = 0;
    for (int i = 0; i < 256; i++) {
      j = j + rc4State[i] + key[i % key.length] & 0xff;
      byte temp = rc4State[i];
      rc4State[i] = rc4State[j];
      rc4State[j] = temp;
    }
    rc4I = 0;
    rc4J = 0;
  }

  private static final int hashString(String str) {
    byte[] bytes = str.getBytes();
    int hash = 147;
    try {
      int length = bytes.length;
      while (length > 0) {
        length--;
        hash = hash * 147 ^ bytes[length];
      }
      return hash;
    } catch (Exception e) {
      return hash;
    }
  }

  public static boolean isHalted() {
    return false;
  }

  public static boolean isSuspended() {
    return false;
  }

  public static boolean isFlushBlocked() {
    return false;
  }

  public static boolean isMoveBlocked() {
    return false;
  }

  public static boolean isFireHidden() {
    return false;
  }

  public static boolean isPreviewHidden() {
    return false;
  }

  public static long now() {
    if (started >= 1) return System.currentTimeMillis();
    return 0L;
  }

  public static InputStream openResource(Class cla, String resName) {
    if (started >= 1) {
      if (cla != null) return cla.getResourceAsStream(resName);
      if (!resName.startsWith("/")) resName = "/" + resName;
      return "".getClass().getResourceAsStream(resName);
    }
    return null;
  }

  private String decodeString(String str) {
    char[] c = new char[str.length()];
    str.getChars(0, str.length(), c, 0);
    char key = (char) 0;
    for (int i = 0; i < c.length; i++) c[i] = (char) ((c[i] - 1) ^ (key++));
    return new String(c);
  }

  private void rc4Crypt(byte[] input, int inOffset, byte[] output, int outOffset, int length) {
    int i = rc4I;
    int j = rc4J;
    for (int index = 0; index < length; index++) {
      i = (i + 1) & 0xff;
      j = (j + rc4State[i]) & 0xff;

      byte temp = rc4State[i];
      rc4State[i] = rc4State[j];
      rc4State[j] = temp;

      output[outOffset + index] = (byte) (input[inOffset + index] ^ rc4State[(rc4State[i] + rc4State[j]) & 0xff]);
    }
    rc4I = i;
    rc4J = j;
  }

  private final void sha1Reset() {
    sha1A = 1732584193;
    sha1B = -271733879;
    sha1C = -1732584194;
    sha1D = 271733878;
    sha1E = 0;
    sha1Length = 0L;
    sha1BufferLength = 0;
    sha1E = -1009589776;
    sha1Buffer = new byte[64];
    sha1Words = new int[80];
  }

  private static void putInt(byte buf[], int offset, int value) {
    buf[offset] = (byte) (value >>> 24);
    buf[offset + 1] = (byte) (value >>> 16);
    buf[offset + 2] = (byte) (value >>> 8);
    buf[offset + 3] = (byte) value;
  }

  private void sha1Block(byte[] data, int offset) {
    int[] arr = sha1Words;
    for (int i = 0; i < 16; i++) {
      arr[i] = data[offset] << 24 | (data[offset + 1] & 0xff) << 16
          | (data[offset + 2] & 0xff) << 8 | data[offset + 3] & 0xff;
      offset += 4;
    }
    for (int i = 16; i < 80; i++) {
      int n = arr[i - 3] ^ arr[i - 8] ^ arr[i - 14] ^ arr[i - 16];
      arr[i] = (n << 1) | (n >>> 31);
    }
    int a = sha1A;
    int b = sha1B;
    int c = sha1C;
    int d = sha1D;
    int e = sha1E;
    int t;

    for (t = 0; t < 20; t++) {
      int k = ((a << 5) | (a >>> 27)) + ((b & c) | (~b & d)) + e + arr[t] + 1518500249;
      e = d;
      d = c;
      c = (b << 30) | (b >>> 2);
      b = a;
      a = k;
    }

    for (; t < 40; t++) {
      int k = ((a << 5) | (a >>> 27)) + (b ^ c ^ d) + e + arr[t] + 1859775393;
      e = d;
      d = c;
      c = (b << 30) | (b >>> 2);
      b = a;
      a = k;
    }

    for (; t < 60; t++) {
      int k = ((a << 5) | (a >>> 27)) + ((b & c) | (b & d) | (c & d)) + e + arr[t] - 1894007588;
      e = d;
      d = c;
      c = (b << 30) | (b >>> 2);
      b = a;
      a = k;
    }

    for (; t < 80; t++) {
      int k = ((a << 5) | (a >>> 27)) + (b ^ c ^ d) + e + arr[t] - 899497514;
      e = d;
      d = c;
      c = (b << 30) | (b >>> 2);
      b = a;
      a = k;
    }

    sha1A += a;
    sha1B += b;
    sha1C += c;
    sha1D += d;
    sha1E += e;
    sha1Length += 512L;
  }

  private final void sha1Finish(byte out[], int offset) {
    byte[] buffer = sha1Buffer;
    if (buffer != null) {
      int bn = sha1BufferLength;
      long len = sha1Length + (bn << 3);

      buffer[bn++] = (byte) -128;
      if (bn > 56) {
        while (bn < 64) {
          buffer[bn++] = 0;
        }
        sha1Block(buffer, 0);
        bn = 0;
      }
      while (bn < 56) {
        buffer[bn++] = 0;
      }
      putInt(buffer, 56, (int) (len >> 32));
      putInt(buffer, 60, (int) len);
      sha1Block(buffer, 0);
      sha1Buffer = null;
      sha1Words = null;
    }
    putInt(out, offset, sha1A);
    putInt(out, offset + 4, sha1B);
    putInt(out, offset + 8, sha1C);
    putInt(out, offset + 12, sha1D);
    putInt(out, offset + 16, sha1E);
  }

  private final byte[] sha1Digest() {
    byte[] buf = new byte[20];
    sha1Finish(buf, 0);
    return buf;
  }

  private final void sha1Update(byte data[], int offset, int len) {
    if (sha1BufferLength > 0) {
      int bn = 64 - sha1BufferLength;
      if (len >= bn) {
        System.arraycopy(data, offset, sha1Buffer, sha1BufferLength, bn);
        sha1Block(sha1Buffer, 0);
        sha1BufferLength = 0;
        offset += bn;
        len -= bn;
      }
    }
    while (len >= 64) {
      sha1Block(data, offset);
      offset += 64;
      len -= 64;
    }
    System.arraycopy(data, offset, sha1Buffer, sha1BufferLength, len);
    sha1BufferLength += len;
  }

  public static Displayable currentDisplayable() {
    return Display.getDisplay(midlet).getCurrent() == null ? null
        : started < 1 ? null : Display.getDisplay(midlet).getCurrent();
  }

  private void advanceStartup() {
    started++;
  }

  private static int getInt(byte[] buffer, int offset) {
    return (buffer[offset] & 0xff) << 24 |
      (buffer[offset + 1] & 0xff) << 16 |
      (buffer[offset + 2] & 0xff) << 8 |
      (buffer[offset + 3] & 0xff);
  }

  // Checks the SHA-1 digest of the payload and returns the RC4-decrypted content.
  private byte[] decrypt(byte password[], byte encrypted[]) {
    int i = encrypted.length;
    if (i >= 36 && encrypted[0] == formatVersion) {
      sha1Reset();
      sha1Update(encrypted, 1, 7);
      sha1Update(password, 0, password.length);
      rc4Init(sha1Digest());
      byte plain[] = new byte[i - 8];
      rc4Crypt(encrypted, 8, plain, 0, i - 8);
      sha1Reset();
      sha1Update(encrypted, 0, 8);
      sha1Update(plain, 0, i - 28);
      byte digest[] = sha1Digest();
      for (int j = 0; j < 20; j++) {
        if (digest[j] != plain[(i - 28) + j]) {
          throw new IllegalArgumentException();
        }
      }
      int dlen = getInt(plain, 0);
      int dlen2 = getInt(plain, 4);
      byte ret[] = new byte[dlen];
      if (dlen2 == -1) {
        System.arraycopy(plain, 8, ret, 0, i - 36);
        return ret;
      }
      throw new IllegalArgumentException();
    }
    throw new IllegalArgumentException();
  }

  private byte[] decryptLogo() {
    try {
      byte[] tmp = new byte[16];
      System.arraycopy(decodeString("2ch<21?3").getBytes(), 0, tmp, 0, 8);
      System.arraycopy(decodeString(":ae;13@g").getBytes(), 0, tmp, 8, 8);
      return decrypt(tmp, data);
    } catch (Exception ex) {
      return null;
    }
  }

  // The decrypted data starts with 20 check codes followed by the logo image.
  private void loadLogo() {
    try {
      data = decryptLogo();
      int k = 0;
      for (int i = 0; i < logoCodes.length; i++) {
        logoCodes[i] = "" + ((data[k] & 0xff) << 24 | (data[k + 1] & 0xff) << 16
            | (data[k + 2] & 0xff) << 8 | data[k + 3] & 0xff);
        k += 4;
      }
      logoImage = Image.createImage(data, 80, data.length - 80);
      data = null;
      if (logoImage == null) {
        midlet.notifyDestroyed();
      }
    } catch (Exception ex) {
      data = null;
      midlet.notifyDestroyed();
    }
  }

  private static final void DrawEffect(Graphics g, String str, int x, int y) {
    g.setColor(0x000000);
    g.drawString(str, x, y - 1, Graphics.TOP | Graphics.LEFT);
    g.drawString(str, x - 1, y, Graphics.TOP | Graphics.LEFT);
    g.drawString(str, x + 1, y, Graphics.TOP | Graphics.LEFT);
    g.drawString(str, x, y + 1, Graphics.TOP | Graphics.LEFT);
    g.setColor(0xFFFFFF);
    g.drawString(str, x, y, Graphics.TOP | Graphics.LEFT);
  }

  public void finishStartup() throws Exception {
    ((Mid) midlet).prepareHook();
    ((Mid) midlet).startHook();
  }

  private void idle() {
  }

  public Game(MIDlet mm) {
    archiveFps = 64;
    frameCounter2 = 2048L;
    currentTime4 = 0L;
    midlet = mm;
    loadLogo();
    setFullScreenMode(true);
    Display.getDisplay(midlet).setCurrent(this);
  }

  // Shows the logo for a fixed time, then hands over to the game.
  public void run() {
    while (currentTime4 < frameCounter2) {
      if (isShown()) {
        long start = System.currentTimeMillis();
        idle();
        repaint();
        serviceRepaints();
        int duration = (int) (System.currentTimeMillis() - start);
        if (duration < archiveFps) {
          try {
            Thread.sleep(archiveFps - duration);
          } catch (Exception e) {
          }
          currentTime4 += (long) archiveFps;
          continue;
        }
        currentTime4 += (long) archiveFps;
      }
    }
    advanceStartup();
    try {
      finishStartup();
    } catch (Exception ex) {
    }
  }

  public void startLogoThread() {
    new Thread(this).start();
  }

  public static boolean logoCodeMismatch16() {
    return logoHash16 != hashString(logoCodes[16]) - currentTime4;
  }

  public static boolean logoCodeMismatch2() {
    return logoHash2 != hashString(logoCodes[2]) - currentTime4;
  }

  public static boolean logoCodeMismatch15() {
    return logoHash15 != hashString(logoCodes[15]) - currentTime4;
  }
}
