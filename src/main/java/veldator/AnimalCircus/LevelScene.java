package veldator.AnimalCircus;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import z.veldator.j2me.graphics.AnimatedSprite;
import veldator.j2me.util.ResourceCache;

public class LevelScene {
   public static int mode;
   public Game game;
   public LevelEntry[] items;
   public CircusStage hud;
   public byte state;
   public static Slider camera;
   public static z.veldator.j2me.graphics.Rect hitBox;
   public static z.veldator.j2me.graphics.Rect targetBox;
   protected short groundY;
   public static long gameTime = 0L;
   public static int frameCount = 0;
   protected int minScroll = 0;
   protected int maxScroll = 0;
   public int lastX;
   protected int lastSpeed;
   protected byte[] candidates;
   private byte[] recentIndices;
   private byte direction;
   protected int overlayY;
   private long lastHitTime;
   protected boolean autoScroll;
   public static final Random random = new Random();
   protected Vector fallenList;
   protected Vector flyingList;
   protected Vector visibleList;
   protected Vector pool;
   protected Vector stacks;
   protected boolean fireReady;
   public z.veldator.j2me.graphics.Rect viewBox;
   protected AnimatedSprite[] frames;
   protected TileSheet map;
   public static int tileWidth = 20;
   public static int tileHeight = 20;
   public static int mapColumns;
   public static int mapRows;
   public static int loadedLevel;
   static int bufferWidth;
   static int bufferHeight;
   private static Image offscreenImage;
   public static Graphics bufferGraphics;
   private static int clipLeft;
   private static int clipRight;
   private static int clipTop;
   private static int clipBottom;
   public static boolean needsFullRedraw = false;
   protected AnimatedSprite overlay;
   public static AnimatedSprite tutorialSprite;
   public static int tutorialMode;
   public static int lastPick;
   public static boolean keyThreeHeld;
   public static boolean keyFourHeld;
   public static boolean keyFourLeft;
   public static boolean keySixRight;
   public static boolean keyFiveFire;
   public static boolean keyTwoUp;

   // Avoids picking the same sprite three times in a row.
   protected AnimatedSprite pickRandomSprite(AnimatedSprite[] sprites) {
      lastPick = 0;
      int idx = 0;
      if (this.recentIndices[0] != -1 && this.recentIndices[0] == this.recentIndices[1] && this.candidates.length > 0) {
         int count = 0;

         for(int i = 0; i < sprites.length; i++) {
            if (i != this.recentIndices[0]) {
               this.candidates[count++] = (byte)i;
            }
         }

         idx = this.candidates[randomRange(0, this.candidates.length - 1)];
      } else {
         idx = randomRange(0, sprites.length - 1);
      }

      lastPick = idx;
      this.recentIndices[1] = this.recentIndices[0];
      this.recentIndices[0] = (byte)lastPick;
      return sprites[lastPick];
   }

   public void startLevel(int level, Game game) {
      this.game = game;
      Animal.baseGap = 14;
      Animal.stepGap = 4;
      this.minScroll = 0;
      this.maxScroll = 0;
      frameCount = 0;
      hitBox = new z.veldator.j2me.graphics.Rect();
      targetBox = new z.veldator.j2me.graphics.Rect();
      this.fireReady = false;
      this.map = new TileSheet();
      int mapId = 0;
      if (level < 6) {
         mapId = 0;
      } else if (level < 12) {
         mapId = 1;
      } else if (level < 18) {
         mapId = 2;
      } else {
         mapId = 3;
      }

      this.map.load("level" + (mapId + 1) + ".map");
      this.items = LevelEntry.loadLevel("level" + (mapId + 1) + ".map" + ".items");
      gameTime = 0L;
      camera = new Slider(this.map.tileWidth * this.map.width / 2 - 120, this.map.tileHeight * this.map.height - 320, 240, 320, 0, 0, this.map.width * this.map.tileWidth, this.map.height * this.map.tileHeight);
      this.fallenList = new Vector();
      this.pool = new Vector();

      for(int i = 0; i < 100; i++) {
         Animal animal = new Animal();
         this.pool.addElement(animal);
      }

      this.flyingList = new Vector();
      this.visibleList = new Vector();
      this.stacks = new Vector();
      this.groundY = (short)(this.map.height * this.map.tileHeight);
      this.frames = null;
      this.state = 0;
      this.hud = new CircusStage();
      this.hud.enter(level, Game.scores[level]);
      this.viewBox = new z.veldator.j2me.graphics.Rect();
      this.recentIndices = new byte[2];
      this.recentIndices[0] = -1;
      this.recentIndices[1] = -1;
      this.direction = 1;
      this.lastHitTime = gameTime;
      this.autoScroll = false;
      if (tutorialMode == 1) {
         tutorialSprite = new AnimatedSprite(ResourceCache.getInstance().loadBytes("teach.ajo"), 0, 0);
      }

      initBuffer();
   }

   public void unload() {
      if (Game.isHalted()) {
         return;
      }

      releaseBuffer();
      this.candidates = null;
      this.recentIndices = null;
      this.viewBox = null;
      this.hud = null;
      this.flyingList = null;
      this.visibleList = null;
      this.stacks = null;
      this.pool = null;
      this.fallenList = null;
      camera = null;
      LevelEntry.clearCache();
      this.items = null;
      this.map = null;
      this.overlay = null;
      tutorialSprite = null;
      AnimatedSprite.releaseAll();
      gcAndPause();
   }

   public final int update() {
      if (Game.isSuspended()) {
         return 0;
      } else {
         ++frameCount;
         gameTime += 80L;
         this.checkState();
         int exitCode = -1;
         switch(this.state) {
         case 0:
            if (tutorialMode == 1) {
               int act = TextPanel.show(1, 1,
                  (Game.texts[Game.levelColors[mode]] + "\n" +
                  Game.texts[Game.levelColors[mode] + 1]).toCharArray(),
                  Game.texts[23].toCharArray(), Game.font, this.game, 1);
               if (act == 1) {
                  this.state = 1;
               }
            } else {
               this.state = 1;
            }
            break;
         case 1:
            this.onTick();
            this.updateLaunch();
            this.updateCollisions();
            this.updatePhysics();
            this.updateAutoScroll();
            this.recycleFallen();
            this.rebuildVisible();
            this.hud.update(gameTime);
            break;
         case 2:
            this.updatePhysics();
            this.rebuildVisible();
            if (camera.step()) {
               this.state = 1;
            }
            break;
         case 3:
            this.hud.tickRings();
            exitCode = 3;
            break;
         case 4:
            exitCode = 4;
         }

         return exitCode;
      }
   }

   public void render(Graphics g) {
      this.drawMap(g, camera);

      for(int i = 0; i < this.items.length; i++) {
         this.items[i].draw(g, gameTime, camera);
      }

      this.drawVisible(g);
   }

   public void paint(Graphics g) {
      this.render(g);
      this.hud.render(g, gameTime, this.state);
   }

   protected final void updateAutoScroll() {
      if (this.autoScroll && mode != 1) {
         if (1 == this.direction) {
            camera.setTargetY(camera.y - 10);
            this.direction = 2;
         } else if (2 == this.direction) {
            camera.setTargetY(camera.y + 10);
            this.direction = 1;
         }

         camera.step();
         if (gameTime - this.lastHitTime > 100L && 1 == this.direction) {
            this.autoScroll = false;
         }
      }

   }

   protected final void updateLaunch() {
      if (this.fireReady) {
         if (this.flyingList.isEmpty()) {
            this.spawnNext();
         }
      } else {
         this.onWaiting();
      }

   }

   protected void onWaiting() {
   }

   public static void setTutorial(int on) {
      tutorialMode = on;
   }

   protected final void drawVisible(Graphics g) {
      if (Game.isHalted()) {
         return;
      }

      for(int i = this.visibleList.size() - 1; i >= 0; --i) {
         Animal animal = (Animal)this.visibleList.elementAt(i);
         animal.draw(g, gameTime, camera);
      }

   }

   protected final void drawSprite(AnimatedSprite sp, int frame, int x, int y) {
      this.viewBox.setAt(x, y, sp.getFrameRect(frame, gameTime, true, 0));
   }

   protected final void updateCollisions() {
      this.checkLanding();

      for(int t = 0; t < this.stacks.size(); ++t) {
         Vector stack = (Vector)this.stacks.elementAt(t);
         if (!stack.isEmpty()) {
            Animal top = (Animal)stack.elementAt(stack.size() - 1);

            for(int i = 0; i < this.flyingList.size(); ++i) {
               Animal flyer = (Animal)this.flyingList.elementAt(i);
               if (flyer.state == 10 && this.checkCollision(flyer, top, stack)) {
                  if (flyer.clampToWidth) {
                     if (flyer.speedY > 0) {
                        flyer.speedX = Config.spread * (flyer.x - targetBox.x) / targetBox.width;
                        flyer.speedY = -(Config.minLift + 2 * (Config.maxLift - Config.minLift) * (flyer.x - targetBox.x) / targetBox.width);
                        top.changeState(12);
                     }
                     break;
                  }

                  if (flyer.state != 4 && flyer.state != 11) {
                     flyer.setX(flyer.getX() - ((Animal)stack.elementAt(stack.size() - 1)).offsetY);
                     stack.addElement(flyer);

                     if (mode == 2 && flyer.y < Config.spread + camera.y) {
                        Config.spread = flyer.y - camera.y;
                     }
                  } else {
                     this.fallenList.addElement(flyer);
                  }

                  this.flyingList.removeElementAt(i);
                  this.advanceCamera();
                  break;
               }
            }
         }
      }

   }

   protected void checkLanding() {
      if (((Vector)this.stacks.elementAt(0)).isEmpty()) {
         for(int i = 0; i < this.flyingList.size(); ++i) {
            Animal a = (Animal)this.flyingList.elementAt(i);
            if (a.state == 10) {
               hitBox.setAt(a.getX(), a.getY(),
                  a.getFrame(gameTime, 1));

               if (hitBox.collides(this.viewBox, a.speedX, a.speedY, 0, 0)) {
                  if (a.clampToWidth) {
                     a.speedX = Config.spread * (a.x - this.viewBox.x) / this.viewBox.width;
                     a.speedY = -(Config.minLift + 2 * (Config.maxLift - Config.minLift) * (a.x - hitBox.x) / hitBox.width);
                  } else {
                     a.setX(a.getX() + z.veldator.j2me.graphics.Rect.lastShift());
                     a.y = this.viewBox.y;
                     a.changeState(5);
                     ((Vector)this.stacks.elementAt(0)).addElement(a);
                     this.flyingList.removeElementAt(i);
                  }
               } else {
                  continue;
               }

               this.autoScroll = true;
               this.lastHitTime = gameTime;
               break;
            }
         }
      }

      for(int i = 0; i < this.flyingList.size(); ++i) {
         Animal a = (Animal)this.flyingList.elementAt(i);
         if (a.clampToWidth) {
            a.animation.restart(Animal.baseGap);
            if (a.x - camera.x < 0) {
               a.speedX = Math.abs(a.speedX);
            } else if (a.x - camera.x > 240) {
               a.speedX = -Math.abs(a.speedX);
            }

            if (a.y - camera.y > 320) {
               SpringStage.bonusFrames = 20;
               a.speedY = -Config.maxLift;
               this.hud.addMeter(-1);
            }
         } else if (!a.collidesWith(camera, gameTime)) {
            a.changeState(9);
            this.fallenList.addElement(a);
            this.flyingList.removeElementAt(i);
         }
      }

   }

   protected boolean checkCollision(Animal a, Animal b, Vector stack) {
      Vector frame1 = a.getFrameList(gameTime);
      Vector frame2 = b.getFrameList(gameTime);

      for(int i = 0; i < frame1.size(); ++i) {
         hitBox.setAt(a.getX(), a.getY(), (z.veldator.j2me.graphics.Rect)frame1.elementAt(i));

         for(int j = 0; j < frame2.size(); ++j) {
            targetBox.setAt(b.getX(), b.getY(), (z.veldator.j2me.graphics.Rect)frame2.elementAt(j));
            if (isBottomContact(hitBox, targetBox)
               && hitBox.collides(targetBox, a.speedX, a.speedY, b.speedX, b.speedY)) {

               a.setMirrored(hitBox.x + hitBox.width / 2 <= targetBox.x + targetBox.width / 2);
               a.setX(a.getX() + z.veldator.j2me.graphics.Rect.lastShift());
               a.y = targetBox.y;

               hitBox.x += z.veldator.j2me.graphics.Rect.lastShift();
               hitBox.setAt(a.x, a.y, a.getFrame(gameTime, 3));

               int pct = 100 * z.veldator.j2me.graphics.Rect.overlap(hitBox, targetBox) / hitBox.width;
               if (!a.clampToWidth) {
                  this.resolveCollision(a, b, stack, pct);
               }

               return true;
            }
         }
      }

      return false;
   }

   public void resolveCollision(Animal a, Animal b, Vector stack, int overlap) {
      if (overlap >= 50) {
         Game.playSound(veldator.j2me.util.MusicPlayer.SLOT_3);
      }

      if (overlap >= 90) {
         this.applyNormalHit(a, b);
      } else if (overlap >= 70) {
         this.applySlideHit(a, b);
      } else if (overlap >= 50) {
         this.applyBounceHit(a, b);
      } else {
         this.dropOntoStack(a, stack);
      }

   }

   protected static boolean isBottomContact(z.veldator.j2me.graphics.Rect hitBox, z.veldator.j2me.graphics.Rect baseRect) {
      return hitBox.kind() == 1 && baseRect.kind() == 0;
   }

   protected final void applyNormalHit(Animal a, Animal b) {
      a.changeState(1);
      b.changeState(8);
      this.hud.scoreHit(a.getX() - camera.x, a.getY() - camera.y, 3);
   }

   protected final void applySlideHit(Animal a, Animal b) {
      a.changeState(2);
      b.changeState(8);
      this.hud.scoreBonus(a.getX() - camera.x, a.getY() - camera.y,
         3);
   }

   protected final void applyBounceHit(Animal a, Animal b) {
      a.changeState(3);
      b.changeState(8);
      this.hud.scoreBonus(a.getX() - camera.x, a.getY() - camera.y,
         1);
   }

   protected final void dropOntoStack(Animal a, Vector stack) {
      a.changeState(11);
      int r = randomRange(0, 4);
      if (r == 0) {
         int dropCount = 1;

         for(int i = 0; i < dropCount && stack.size() > 1; ++i) {
            Animal top = (Animal)stack.elementAt(stack.size() - 1);
            top.setMirrored(0 == randomRange(0, 1));

            top.startThrow();
            this.fallenList.addElement(top);
            stack.removeElementAt(stack.size() - 1);
            top.mirrored = true;
         }

      }
   }

   protected void updatePhysics() {
      int i;
      for(i = 0; i < this.flyingList.size(); ++i) {
         Animal a = (Animal)this.flyingList.elementAt(i);
         a.update(camera, gameTime);
      }

      for(i = 0; i < this.stacks.size(); ++i) {
         Vector stack = (Vector)this.stacks.elementAt(i);
         this.updateStack(stack);

         for(int j = 0; j < stack.size(); ++j) {
            Animal a = (Animal)stack.elementAt(j);
            a.update(camera, gameTime);
         }
      }

      for(i = 0; i < this.fallenList.size(); ++i) {
         Animal a = (Animal)this.fallenList.elementAt(i);
         a.update(camera, gameTime);
      }

   }

   // Moves the bottom animal from input and lets the ones above follow with a sway.
   public final void updateStack(Vector stack) {
      int count = stack.size();
      int xCenter = 0;
      if (count > 0) {
         xCenter = ((Animal)stack.elementAt(count - 1)).x;
      }

      for(int k = count - 1; k >= 0; --k) {
         Animal current = (Animal)stack.elementAt(k);
         if (k == 0) {
            current.offsetX = MathUtil.wave((int)(gameTime / 7L)) * (100 - count) / 100;
            if (mode == 2 || mode == 4) {
               if (keyThreeHeld || keyFourLeft) {
                  current.velocityX -= 2;
               } else if (!keyFourHeld && !keySixRight) {
                  if (current.velocityX > 2) {
                     current.velocityX -= 2;
                  } else if (current.velocityX < -2) {
                     current.velocityX += 2;
                  } else {
                     current.velocityX = 0;
                  }
               } else {
                  current.velocityX += 2;
               }

               if (current.velocityX > 10) {
                  current.velocityX = 10;
               } else if (current.velocityX < -10) {
                  current.velocityX = -10;
               }
            }

            if (this.minScroll > 240) {
               current.velocityX = 240 - this.minScroll;
            } else if (this.maxScroll < 0) {
               current.velocityX = -this.maxScroll;
            }

            current.x += current.velocityX;
            this.lastSpeed = current.velocityX;
            this.lastX = current.x;
            current.offsetY = MathUtil.swing(current.offsetX);
            if (current.state == 5) {
               current.frameId = (short)Animal.baseGap;
            }
         } else {
            Animal above = (Animal)stack.elementAt(k - 1);
            short tys = above.frameId;
            if (tys < Animal.baseGap - Animal.stepGap) {
               tys = (short)Animal.baseGap;
            }

            Vector rects = above.getFrameList(tys);
            z.veldator.j2me.graphics.Rect box = null;

            for(int i = 0; i < rects.size(); ++i) {
               box = (z.veldator.j2me.graphics.Rect)rects.elementAt(i);
               if (box.kind() == 0) {
                  break;
               }
            }

            if (box != null) {
               current.offsetX = above.offsetX * (k + 1) / k;
               int lean = current.x - above.x + (xCenter - current.x >> 2);
               current.offsetX += current.offsetX * lean
                  / (box.width + 1) >> 2;
               if (current.state == 5) {
                  int dx = current.getX() - above.getX();
                  int radius = Animal.stepGap;
                  int angle = Animal.baseGap;
                  current.frameId = (short)(angle + (dx > 0 ? radius : -radius));
                  if (mode == 4 || mode == 2) {
                     radius = 2;
                     angle = above.frameId;
                     current.frameId = (short)(angle + (dx > 0 ? 2 : -2));
                  }

                  for(int i = 0; i <= radius; ++i) {
                     if (dx <= box.width * (2 * i + 1) / (radius * 4 + 2)
                        && dx >= -box.width * (2 * i + 1)
                           / (radius * 4 + 2)) {
                        current.frameId = (short)(angle + (dx > 0 ? i : -i));
                        break;
                     }
                  }

                  if (current.frameId > Animal.baseGap + Animal.stepGap) {
                     current.frameId = (short)(Animal.baseGap + Animal.stepGap);
                  } else if (current.frameId < Animal.baseGap - Animal.stepGap) {
                     current.frameId = (short)(Animal.baseGap - Animal.stepGap);
                  }
               }
            }

            int leader = k - 3;
            if (leader < 0) {
               leader = 0;
            }

            current.velocityX = ((Animal)stack.elementAt(leader)).velocityX;
            current.x += current.velocityX;
            current.offsetY = MathUtil.swing(current.offsetX);
            xCenter = (xCenter + current.x) >> 1;
         }
      }

      if (count > 0) {
         this.minScroll = ((Animal)stack.elementAt(0)).getX() - camera.x;
         this.maxScroll = this.minScroll;
      }

      if (count > 1) {
         for(int i = 1; i < count; ++i) {
            Animal top = (Animal)stack.elementAt(i);
            Animal above = (Animal)stack.elementAt(i - 1);
            Vector rects = above.getFrameList(above.frameId);
            z.veldator.j2me.graphics.Rect box = null;

            for(int k = 0; k < rects.size(); ++k) {
               z.veldator.j2me.graphics.Rect r = (z.veldator.j2me.graphics.Rect)rects.elementAt(k);
               box = r;
               if (r.kind() == 0) {
                  break;
               }
            }

            if (top.x + top.offsetY > above.getX() + box.width) {
               top.offsetY = above.getX() + box.width - top.x;
            } else if (top.x + top.offsetY < above.getX() - box.width) {
               top.offsetY = above.getX() - box.width - top.x;
            }

            if (top.getX() - camera.x < this.minScroll) {
               this.minScroll = top.getX() - camera.x;
            } else if (top.getX() - camera.x > this.maxScroll) {
               this.maxScroll = top.getX() - camera.x;
            }
         }
      }

   }

   protected final void advanceCamera() {
      int lowest = this.bottomOf((Vector)this.stacks.elementAt(0));

      for(int i = 0; i < this.stacks.size(); ++i) {
         Vector col = (Vector)this.stacks.elementAt(i);
         int colBottom = this.bottomOf(col);
         if (lowest > colBottom) {
            lowest = colBottom;
         }
      }

      this.hud.setGoalScore(lowest);
      camera.setTargetY(lowest - 192);
      this.state = 2;
   }

   protected final void spawnNext() {
      Animal next = (Animal)this.pool.elementAt(0);
      this.onSpawn(next);
      this.flyingList.addElement(next);
      this.pool.removeElementAt(0);
   }

   protected void onSpawn(Animal a) {
   }

   protected final void recycleFallen() {
      for(int i = 0; i < this.fallenList.size(); ++i) {
         Animal a = (Animal)this.fallenList.elementAt(i);
         if (9 == a.state) {
            if (!a.mirrored && mode != 4) {
               this.hud.addMeter(-1);
            }

            this.pool.addElement(a);
            this.fallenList.removeElementAt(i);
         }
      }

   }

   protected final int bottomOf(Vector col) {
      if (col.isEmpty()) {
         return this.groundY;
      } else {
         Animal a = (Animal)col.elementAt(0);
         int lowest = a.getY() - a.frameHeight(gameTime);

         for(int i = 1; i < col.size(); ++i) {
            Animal b = (Animal)col.elementAt(i);
            if (lowest > b.getY() - b.frameHeight(gameTime)) {
               lowest = b.getY() - b.frameHeight(gameTime);
            }
         }

         return lowest;
      }
   }

   protected final void rebuildVisible() {
      this.visibleList.removeAllElements();

      int j;
      int t;
      Animal a;
      for(j = 0; j < this.flyingList.size(); ++j) {
         a = (Animal)this.flyingList.elementAt(j);
         if (a.collidesWith(camera, gameTime)) {
            this.visibleList.addElement(a);
         }
      }

      for(t = 0; t < this.stacks.size(); ++t) {
         Vector stack = (Vector)this.stacks.elementAt(t);

         for(j = 0; j < stack.size(); ++j) {
            a = (Animal)stack.elementAt(j);
            if (a.collidesWith(camera, gameTime)) {
               this.visibleList.addElement(a);
            }
         }
      }

      for(j = 0; j < this.fallenList.size(); ++j) {
         a = (Animal)this.fallenList.elementAt(j);
         if (a.collidesWith(camera, gameTime)) {
            this.visibleList.addElement(a);
         }
      }

   }

   public void checkState() {
      if (this.hud.isScoreReached() || this.hud.reachedGoal(countAnimals(this.stacks))) {
         this.state = 3;
         this.hud.commitPoints();
      }

      if (this.hud.isCounterEmpty() || this.hud.isTimeUp()) {
         this.state = 4;
         this.hud.commitPoints();
      }

   }

   public static int countAnimals(Vector stacks) {
      int sum = 0;

      for(int i = 0; i < stacks.size(); ++i) {
         sum += ((Vector)stacks.elementAt(i)).size();
      }

      return sum;
   }

   public static void onKey(char ch) {
      switch(ch) {
      case '\u0002':
         keyTwoUp = true;
         break;
      case '\u0003':
         keyThreeHeld = true;
         break;
      case '\u0004':
         keyFourHeld = true;
         break;
      case '\u0005':
      case '\u0006':
      case '2':
      case '8':
         break;
      case '4':
         keyFourLeft = true;
         break;
      case '5':
         keyFiveFire = true;
         break;
      case '6':
         keySixRight = true;
         break;
      default:
         break;
      }
   }

   public final void clearKeys() {
      resetKeyFlags();
   }

   protected static void resetKeyFlags() {
      keyThreeHeld = false;
      keyFourHeld = false;
      keyFourLeft = false;
      keySixRight = false;
      keyFiveFire = false;
      keyTwoUp = false;
   }

   protected void onTick() {
   }

   // Redraws only the newly exposed tile strips into the wrapping back buffer, then blits it.
   public final void drawMap(Graphics g, Slider cam) {
      if (Game.isSuspended()) {
         return;
      }

      int scrollX = cam.x;
      int scrollY = cam.y;
      if (cam.x < 0) {
         scrollX = 0;
      }

      if (cam.y < 0) {
         scrollY = 0;
      }

      int col = scrollX / tileWidth;
      if (col < 0) {
         col = 0;
      }

      int colEnd = col + 240 / tileWidth;
      int row = scrollY / tileHeight;
      if (row < 0) {
         col = 0;
      }

      int rowEnd = row + 320 / tileHeight + 1;
      if (needsFullRedraw) {
         needsFullRedraw = false;
         this.map.drawTiles(bufferGraphics, col, row,
            colEnd - col, rowEnd - row);
         clipLeft = col;
         clipTop = row;
         clipRight = colEnd;
         clipBottom = rowEnd;
      } else {
         if (clipLeft != col) {
            int x;
            int r;
            if (clipLeft < col) {
               x = clipRight;
               r = colEnd;
            } else {
               x = col;
               r = clipLeft;
            }

            this.map.drawTiles(bufferGraphics, x, row, r - x,
               rowEnd - row);
            clipLeft = col;
            clipRight = colEnd;
         }

         if (clipTop != row) {
            int top = 0;
            int count = 0;
            int origin = 0;
            if (clipTop < row) {
               top = clipBottom + 1;
               count = rowEnd;
               origin = 1;
            } else {
               top = row;
               count = clipTop;
               origin = 2;
            }

            this.map.drawTiles(bufferGraphics, col, top, colEnd - col,
               top - (count - origin));
            clipTop = row;
            clipBottom = rowEnd;
         }
      }

      g.setClip(0, 0, 240, 320);
      int mx = cam.x % bufferWidth;
      int my = cam.y % bufferHeight;
      int right = (cam.x + 240) % bufferWidth;
      int bottom = (cam.y + 320) % bufferHeight;
      if (right > mx) {
         if (bottom > my) {
            blit(g, mx, my, 0, 0);
         } else {
            blit(g, mx, my, 0, 0);
            blit(g, mx, 0, 0, 320 - bottom);
         }
      } else if (bottom > my) {
         blit(g, mx, my, 0, 0);
         blit(g, 0, my, 240 - right, 0);
      } else {
         blit(g, mx, my, 0, 0);
         blit(g, mx, 0, 0, 320 - bottom);
         blit(g, 0, my, 240 - right, 0);
         blit(g, 0, 0, 240 - right, 320 - bottom);
      }

   }

   private static void blit(Graphics g, int sx, int sy, int dx, int dy) {
      g.drawImage(offscreenImage, dx - sx, dy - sy, 0);
   }

   public final void initBuffer() {
      resetClip();
      needsFullRedraw = true;
      tileWidth = this.map.tileWidth;
      tileHeight = this.map.tileHeight;
      mapColumns = this.map.width;
      mapRows = this.map.height;
      bufferWidth = 240;
      int totalHeight = 320 + 2 * tileHeight;

      // Round the buffer height to a whole number of tile rows.
      for(totalHeight &= ~(tileHeight - 1); totalHeight % tileHeight != 0; ++totalHeight) {
      }

      bufferHeight = totalHeight;
      if (offscreenImage == null) {
         offscreenImage = Image.createImage(bufferWidth, bufferHeight);
      }

      bufferGraphics = offscreenImage.getGraphics();
   }

   public static void releaseBuffer() {
      offscreenImage = null;
   }

   public static void resetClip() {
      clipLeft = 0;
      clipRight = 0;
      clipTop = 0;
      clipBottom = 0;
      needsFullRedraw = false;
   }

   protected final void drawBorder(Graphics g) {
      if (Game.stage != 1 && this.state != 4 && this.state != 3 && (Game.totalTime / 500L) % 2L == 0L) {
         g.setClip(0, 0, 240, 320);
         g.setColor(16711680);
         g.fillRect(0, 0, 240, 3);
         g.fillRect(0, 0, 3, 320);
         g.fillRect(0, 317, 240, 317);
         g.fillRect(237, 0, 3, 320);
      }

   }

   public static int randomRange(int a, int b) {
      int max = b;
      if (b < a) {
         max = a;
         a = b;
      }

      return a + (Math.abs(random.nextInt()) % (max - a + 1));
   }

   public static void gcAndPause() {
      System.gc();

      try {
         Thread.sleep(400L);
      } catch (InterruptedException ex) {
         ex.printStackTrace();
      }

   }
}
