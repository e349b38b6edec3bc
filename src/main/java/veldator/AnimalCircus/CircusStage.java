/*
 * Runs the HUD and scoring for one circus level: per-level rules, a shrinking time gauge or a
 * clock, a meter, a goal counter, a points total that counts up, and a bonus sprite that flies to
 * the points readout. enter loads sprites and applies a config row. The owning scene then calls
 * update once per tick and render once per frame, and calls scoreHit or scoreBonus when play
 * awards points. update drains pending time and points, and moves the bonus sprite. drawHud stores
 * the points row as the sprite's target. The scoreboard, scoreLimit, goalScore, gaugeColors and
 * the ring arrays are static, so every instance shares them.
 */
package veldator.AnimalCircus;

import javax.microedition.lcdui.Graphics;

import z.veldator.j2me.graphics.AnimatedSprite;
import z.veldator.j2me.graphics.FontRenderer;
import veldator.j2me.util.ResourceCache;

/**
 * Holds the per-level state that update changes and render draws; apart from the shared statics,
 * the fields are only valid after enter.
 */
public final class CircusStage {

    // construct mothed
    public final void enter(int level, Score sb) {
        // The scoreboard must be stored before scoreboard.reset(), reset() and applyConfig run,
        // because all three write through it. The level index must be within levelConfigs, or the
        // array access throws.
        scoreboard = sb;
        // Reuses the game's shared UI sprite when one exists and loads UI.ajo only when it does
        // not.
        uiSprite = Game.uiSprite != null ? Game.uiSprite : new AnimatedSprite(ResourceCache.getInstance().loadBytes("UI.ajo"), 0, 0);
        bonusSprite = new AnimatedSprite(ResourceCache.getInstance().loadBytes("bonus.ajo"), 0, 0);
        animId = 0;
        hudAnimId = 8;
        bonusFrame = 0;
        // A hudFrame of -1 means the meter shows its idle animation 2; addMeter sets it to 0 to
        // start hudAnimId.
        hudFrame = -1;
        scoreboard.reset();
        points = 0;
        reset();
        // reset() runs before this, so levelDuration is 0 unless the config row sets a timer.
        applyConfig(levelConfigs[level]);
    }

    // services
    private void applyConfig(int[] config) {
        // Clears every rule, so a config row only switches on the features it names.
        timed = false;
        countdown = false;
        hasMeter = false;
        timeUp = false;
        goalScore = 10000;
        hasGoal = false;
        goalCount = 0;
        goalTotal = 0;

        // Reads the row as key/value pairs, and a trailing odd entry is ignored. Key 0 gives a
        // timer shown as a gauge, 6 a timer shown as a clock, 4 the starting meter value and 5 the
        // goal count. Any other key is skipped.
        for (int index = 0; index < (config.length / 2); index++) {
            switch (config[index * 2]) {
                case 0:
                    timed = true;
                    countdown = false;
                    // The duration is stored at twice the listed value, so 60000 becomes 120000
                    // ms.
                    levelDuration = config[index * 2 + 1] * 2;
                    scoreboard.timeLeft = levelDuration;
                    break;

                case 4:
                    hasMeter = true;
                    scoreboard.meter = config[index * 2 + 1];
                    break;

                case 5:
                    hasGoal = true;
                    goalTotal = config[index * 2 + 1];
                    break;

                case 6:
                    timed = true;
                    countdown = true;
                    levelDuration = config[index * 2 + 1] * 2;
                    scoreboard.timeLeft = levelDuration;
                    break;
            }
        }

        // The star thresholds grow with the goal count and with whole seconds of duration. Level 0
        // gives goalTotal 5 and 120000 ms, so high = 1400 + 3600 + 1000 = 6000, mid = 1000 + 2400
        // + 500 = 3900 and low = 600 + 1200 = 1800.
        scoreboard.highMark = goalTotal * 7 * 400 / 10 + (int) (levelDuration / 1000L * 3L * 100L / 10L) + 1000;
        scoreboard.midMark = goalTotal * 5 * 400 / 10 + (int) (levelDuration / 1000L * 2L * 100L / 10L) + 500;
        scoreboard.lowMark = goalTotal * 3 * 400 / 10 + (int) (levelDuration / 1000L * 100L / 10L);
    }

    private void reset() {
        levelDuration = 0L;
        lastTime = 0L;
        scoreboard.timeLeft = levelDuration;
        // 218 is the full gauge height in pixels, so the gauge starts full.
        gaugeOffset = 218;
        pendingTime = 0L;
        gaugeFill = 0;
        warning = false;
        setAnimSet(SET_NORMAL);
        blinkPhase = 0;
        // A tapTime of -1 makes updateTimer drain pending time in 500 ms steps instead of adding
        // it all at once.
        tapTime = -1;
        points = 0;
        pendingPoints = 0;
        pendingBonus = 0;
        multiplier = 0;
        moving = false;
        atTarget = false;
    }

    /**
     * Selector 0 gives the normal gauge colours and clears alertOn. Selectors 1 and 2 are the two
     * blink states. Only state 1 sets alertOn, which turns the clock text to palette 2, and each
     * blink state picks the icon that drawGauge shows.
     */
    private void setAnimSet(int sel) {
        switch (sel) {
            case 0: // SET_NORMAL
                gaugeColors[0] = 0x0F9CFF00;
                gaugeColors[1] = 0x0F037D37;
                gaugeColors[2] = 0x0F4DCA02;
                alertOn = false;
                break;

            case 1:
                gaugeColors[0] = 0x0FF6FF00;
                gaugeColors[1] = 0x0FF6FF00;
                gaugeColors[2] = 0x0FF6FF00;
                alertOn = true;
                alertAnimId = 9;
                break;

            case 2:
                gaugeColors[0] = 0x0FFF0000;
                gaugeColors[1] = 0x0FFF0000;
                gaugeColors[2] = 0x0FFF0000;
                alertOn = false;
                alertAnimId = 5;
                break;
        }
    }

    /**
     * Stores the count for the HUD's "count/total" text even when it falls short. Levels without a
     * goal never report it as reached.
     */
    public final boolean reachedGoal(int count) {
        if (hasGoal) {
            goalCount = count;
            if (goalCount >= goalTotal) {
                return true;
            }
        }
        return false;
    }

    public final boolean isScoreReached() {
        // This applies only to levels without a goal, and it compares two static values, so the
        // result is the same for every instance.
        if (!hasGoal && (goalScore <= scoreLimit)) {
            return true;
        }
        return false;
    }

    public final void setGoalScore(int score) {
        // Goal levels keep the default 10000.
        if (!hasGoal) {
            goalScore = score;
        }
    }

    public static void setScoreLimit(int value) {
        scoreLimit = value;
    }

    public final boolean isTimeUp() {
        if (timed && timeUp) {
            return true;
        }
        return false;
    }

    public final boolean isCounterEmpty() {
        if (hasMeter && (scoreboard.meter <= 0)) {
            return true;
        }
        return false;
    }

    public final void commitPoints() {
        // Adds the bonus and the pending points to the total at once, skipping the 111-per-tick
        // count-up, and stops the flying sprite.
        pendingPoints += pendingBonus;
        pendingBonus = 0;
        points += pendingPoints;
        pendingPoints = 0;
        moving = false;
    }

    public final void addMeter(int amount) {
        if (hasMeter) {
            scoreboard.meter += amount;
        }
        // The HUD animation restarts even on levels without a meter, where the value does not
        // change.
        hudFrame = 0;
        uiSprite.restart(hudAnimId);
    }

    public final void tickRings() {
        // refresh color rings   
        for (int index = 0; index < ringCharges.length; index++) {
            // Each charge rises by one per call and stops at 15. Once all three reach 15, the
            // rings restart.
            ringCharges[index]++;
            if (ringCharges[index] >= 15) {
                ringCharges[index] = 15;
            }
        }
        if ((ringCharges[0] == 15) && (ringCharges[1] == 15) && (ringCharges[2] == 15)) {
            resetRings();
        }
    }

    private static void resetRings() {
        // The restart values 0, -3 and -5 stagger the rings, so the second and third stay hidden
        // for 3 and 5 more ticks. The new time offset moves the rings to different positions and
        // colours.
        System.arraycopy(ringReset, 0, ringCharges, 0, ringCharges.length);
        lastRingTime = Math.abs((int) System.currentTimeMillis());
    }

    private static void drawCircle(Graphics g, int cx, int cy, int c) {
        g.setColor(c);
        g.fillArc(cx - 4, cy - 4, 8, 8, 0, 360);
    }

    private void drawRings(Graphics g) {
        for (int index = 0; index < ringCharges.length; index++) {
            // Ring i uses slot (lastRingTime + i) mod 5 for its position and mod 6 for its colour.
            // For example, an offset of 7 puts ring 0 at slot 2 (70, 200) with colour 1.
            drawBall(g, ballPositions[2 * ((lastRingTime + index) % (ballPositions.length / 2))],
                    ballPositions[2 * ((lastRingTime + index) % (ballPositions.length / 2)) + 1],
                    ballColors[(lastRingTime + index) % ballColors.length],
                    ringCharges[index],
                    (lastRingTime + index) % 6);
        }
    }

    private void drawBall(Graphics g, int cx, int cy, int color, int pumpLevel, int id) {
        // The burst lasts between 1 and 5 charges past 9, depending on id. An id of 0 still gives
        // one burst step.
        int step = id < 1 ? 1 : id;
        // Charges 1 to 9 draw one ball that rises 20 pixels per charge, from 160 pixels below its
        // point up to the point itself. Charges of zero or less draw nothing.
        if ((pumpLevel <= 9) && (pumpLevel > 0)) {
            drawCircle(g, cx, cy + 20 * (9 - pumpLevel), color);
        } else if (((pumpLevel - 9) <= step) && (pumpLevel > 0)) {
            // Past 9, the ball splits into 12 dots at the sparkleOffsets directions, spreading out
            // as the charge grows. Charges beyond the burst length draw nothing.
            for (int i = 0; i * 2 < sparkleOffsets.length; i++) {
                drawCircle(g, cx + sparkleOffsets[i * 2] * (pumpLevel - 9), cy + sparkleOffsets[i * 2 + 1] * (pumpLevel - 9), color);
            }
        }
    }

    public final void scoreHit(int x, int y, int count) {
        // The earlier bonus moves into the count-up first, so a new hit does not replace it,
        // unless the game blocks the flush.
        flushPending();
        // A hit is worth 500 per count and sets the number of trail ghosts through multiplier.
        pendingBonus += 500 * count;
        multiplier = count;
        scoreboard.hitCount += count;
        animId = 0;
        bonusFrame = 0;
        startMove(x, y);
    }

    public final void scoreBonus(int x, int y, int count) {
        flushPending();
        // Bonus items are worth 200 per count and use the animation pair 2 and 3, while hits use 0
        // and 1.
        pendingBonus += 200 * count;
        multiplier = count;
        scoreboard.bonusCount += count;
        animId = 2;
        bonusFrame = 0;
        startMove(x, y);
    }

    private void flushPending() {
        if (Game.isFlushBlocked()) {
            return;
        }
        pendingPoints += pendingBonus;
        pendingBonus = 0;
    }

    public final void update(long now) {
        updateTimer(now);
    }

    private void updateTimer(long now) {
        if (timed) {
            if (tapTime != -1) {
                // While tapTime holds a frame mark, pending time waits until the frame counter is
                // at least 6 past the mark, modulo 500. It is then added in one step and wrapped
                // into one level duration.
                if ((Math.abs((Game.frameCounter + 500) - tapTime) % 500) >= 6) {
                    scoreboard.timeLeft += pendingTime;
                    scoreboard.timeLeft %= levelDuration;
                    pendingTime = 0L;
                    tapTime = -1;
                }
            } else {
                // move pending time into the clock in 500 ms steps
                if (pendingTime >= 500L) {
                    pendingTime -= 500L;
                    scoreboard.timeLeft += 500L;
                } else {
                    scoreboard.timeLeft += pendingTime;
                    pendingTime = 0L;
                }
                // pending time bar length
                gaugeFill = (short) (pendingTime * 218 / levelDuration);
                gaugeFill = (gaugeFill > (218 - gaugeOffset)) ? (short) (218 - gaugeOffset) : gaugeFill;
            }
            if (scoreboard.timeLeft <= 0L) {
                scoreboard.timeLeft = 0L;
                // Time is up only once no pending time is left to add.
                if ((pendingTime == 0L) && timed) {
                    timeUp = true;
                }
            } else {
                // Elapsed time since the previous call is subtracted. lastTime is advanced only
                // while time remains.
                scoreboard.timeLeft = scoreboard.timeLeft - (now - lastTime);
                lastTime = now;
            }
            // gauge length
            gaugeOffset = (short) (scoreboard.timeLeft * 218 / levelDuration);
            // gauge warning 
            if (scoreboard.timeLeft < 30000L) {
                warning = true;
                // Under 30 seconds, the blink state flips every other frame, between selectors 1
                // and 2.
                if ((Game.frameCounter % 2) == 0) {
                    blinkPhase++;
                    blinkPhase %= 2;
                    setAnimSet(blinkPhase + 1);
                }
            } else {
                warning = false;
                setAnimSet(SET_NORMAL);
            }
        }
        // count points
        if (pendingPoints > 0) {
            // Points count up by 111 per tick. For example, 500 pending takes four ticks of 111
            // and then 56 on the fifth.
            if (pendingPoints > 111) {
                pendingPoints -= 111;
                points += 111;
            } else {
                points += pendingPoints;
                pendingPoints = 0;
            }
        }
        // cap score
        if (points >= 99999) {
            points = 99999;
        }
        stepMove();
    }

    private void startMove(int x, int y) {
        if (Game.isMoveBlocked()) {
            return;
        }
        moving = true;
        atTarget = false;
        // Starts the arrival animation now, so that drawSprites can play it when the sprite lands.
        bonusSprite.restart(animId + 1);
        posX = x;
        posY = y;

        // Every trail slot starts at the spawn point, so the ghosts do not appear at stale
        // positions.
        for (int index = 0; index < (trail.length / 2); index++) {
            trail[index * 2] = posX;
            trail[index * 2 + 1] = posY;
        }
        // Each step's direction depends on which side of the point (230, 3) the start lies. The
        // speed is 10 pixels per tick on each axis.
        stepX = (230 - posX) >= 0 ? 10 : -10;
        stepY = (3 - posY) >= 0 ? 10 : -10;
    }

    private void stepMove() {
        if (!moving) {
            return;
        }

        // Shifts the six trail points back by one, dropping the oldest, then puts the position
        // from before this step at the front.
        for (int index = (trail.length / 2) - 1; index > 0; index--) {
            trail[index * 2] = trail[(index - 1) * 2];
            trail[index * 2 + 1] = trail[(index - 1) * 2 + 1];
        }
        trail[0] = posX;
        trail[1] = posY;

        // An axis that has already reached or passed its target snaps to it; otherwise it moves
        // one step.
        posX = (stepX >= 0) ? (posX >= targetX ? targetX : (posX + stepX)) : (posX <= targetX ? targetX : (posX + stepX));
        posY = (stepY >= 0) ? (posY >= targetY ? targetY : (posY + stepY)) : (posY <= targetY ? targetY : (posY + stepY));

        if ((posX == targetX) && (posY == targetY)) {
            atTarget = true;
            // On arrival, moving stays true until the arrival animation reports -1, so drawSprites
            // can finish it.
            if (bonusFrame == -1) {
                moving = false;
            }
            // Landing moves the bonus into the count-up.
            pendingPoints += pendingBonus;
            pendingBonus = 0;
        }
    }

    private void drawSprites(Graphics g, long now) {
        if (moving) {
            g.setClip(0, 0, 240, 320);
            if (!atTarget) {
                // In flight, the looping animation is drawn at the sprite's position. After
                // arrival, the one-shot animation animId + 1 plays, and its return value is stored
                // until it is -1.
                bonusSprite.draw(g, animId, now, posX, posY + bonusSprite.frameHeight(animId, 0), true);
            } else if (bonusFrame != -1) {
                bonusFrame = bonusSprite.draw(g, animId + 1, now, posX, posY + bonusSprite.frameHeight(animId, 0), false);
            }
            // Draws multiplier - 1 ghosts at the older trail positions. The trail holds six
            // points.
            for (int index = 0; index < (multiplier - 1); index++) {
                bonusSprite.draw(g, animId, now, trail[index * 2], trail[index * 2 + 1] + bonusSprite.frameHeight(animId, 0), true);
            }
        }
    }

    private void drawGauge(Graphics g, int cx, int bottom, long now) {
        // anchor
        int left = cx - 4;
        int top = bottom + 1;

        g.setClip(0, 0, 240, 320);
        uiSprite.draw(g, 4, now, cx, bottom - uiSprite.frameHeight(4, 0) / 2 + 13, true);

        g.setClip(0, 0, 240, 320);
        g.setColor(gaugeColors[0]);
        // The time bar is gaugeOffset pixels tall. The edge and inner stripes are 2 pixels shorter
        // and are drawn over it.
        g.fillRect(left, top - gaugeOffset, 7, gaugeOffset);
        // shadow
        g.setColor(gaugeColors[2]);
        int inner = (gaugeOffset - 2) > 0 ? (gaugeOffset - 2) : 0;
        g.fillRect(left, top - inner, 3, inner);
        g.fillRect(left + 7 - 3, top - inner, 3, inner);
        // mask
        g.setColor(gaugeColors[1]);
        g.fillRect(left, top - inner, 1, inner);
        g.fillRect(left + 7 - 1, top - inner, 1, inner);

        // fill
        g.setClip(0, 0, 240, 320);
        g.setColor(0x0F00F6FF);
        // The pending-time fill is stacked directly on top of the time bar.
        g.fillRect(left, top - gaugeOffset - gaugeFill, 7, gaugeFill);

        // warning
        if (warning) {
            // In a warning, the icon is the one chosen by the current blink state.
            uiSprite.draw(g, alertAnimId, now, cx, bottom + uiSprite.frameHeight(3, 0), true);
        } else {
            uiSprite.draw(g, 3, now, cx, bottom + uiSprite.frameHeight(3, 0), true);
        }
    }

    private void drawHud(Graphics g, long now, FontRenderer f) {
        f.setPalette(0);

        int rowY = 3;

        // hit
        if (hasGoal) {
            f.drawTextInBox(g, "" + goalCount + "/" + goalTotal, -5, rowY, 240, 20, Graphics.RIGHT);
            rowY += 28;
        }

        // time
        if (timed && countdown) {
            f.setPalette(alertOn ? 2 : 0);
            uiSprite.draw(g, 7, now, 173, rowY + uiSprite.frameHeight(7, 0), true);
            // Shows m:ss. For example, 95000 ms gives 95 seconds and the text "1:35".
            f.drawTextInBox(g, "" + scoreboard.timeLeft / 1000L / 60L + ":" + scoreboard.timeLeft / 1000L % 60L / 10L + scoreboard.timeLeft / 1000L % 60L % 10L, -5, rowY, 240, 20, Graphics.RIGHT);
            rowY += 28;
        }

        // points
        f.setPalette(0);
        f.drawTextInBox(g, "" + points, -5, rowY, 240, 20, Graphics.RIGHT);
        // The flying bonus aims at the points row, which moves down when the rows above it are
        // shown. The target is only set here, so it follows the last drawn frame.
        targetX = 235;
        targetY = rowY;

        // counter
        if (hasMeter) {
            // This keeps playing the meter animation started by addMeter until draw returns -1,
            // then returns to the idle icon.
            if (hudFrame == -1) {
                uiSprite.draw(g, 2, now, 5 + uiSprite.frameWidth(2, 0) / 2, 3 + uiSprite.frameHeight(2, 0), true);
            } else {
                hudFrame = uiSprite.draw(g, hudAnimId, now, 5 + uiSprite.frameWidth(hudAnimId, 0) / 2, 3 + uiSprite.frameHeight(hudAnimId, 0), false);
            }
            g.setClip(0, 0, 240, 320);
            f.setPalette(0);
            f.drawTextInBox(g, "" + scoreboard.meter, 5 + uiSprite.frameWidth(2, 0) + 5, 6, 240, 20, Graphics.LEFT);
        }

        // gauge
        if (timed && !countdown) {
            drawGauge(g, 228, 280, now);
        }

        if (Game.stage == 0) {
            Game.softKeyBar.draw(g, 0, now, 240 - (Game.softKeyBar.frameWidth(0, 0) >> 1) - 5, 319, true);
        }
    }

    public final void render(Graphics g, long now, int phase) {
        // The HUD is drawn first and the flying bonus last, so the bonus stays on top of the win
        // and game-over overlays.
        g.setClip(0, 0, 240, 320);
        drawHud(g, now, Game.font);
        switch (phase) {
            case 3: // LEVEL_WIN
                Game.drawHatch(g, 0, 0, 240, 320);
                drawRings(g);
                Game.font.setPalette(0);
                Game.font.drawTextInBox(g, Game.texts[51], 0, Game.fadeLevel, 240, 20, Graphics.VCENTER | Graphics.HCENTER);
                Game.drawSoftKeys(g, Game.softKeys);
                break;

            case 4: // LEVEL_GAMEOVER
                Game.drawHatch(g, 0, 0, 240, 320);
                Game.font.setPalette(0);
                Game.font.drawTextInBox(g, Game.texts[52], 0, Game.fadeLevel - 20, 240, 20, Graphics.VCENTER | Graphics.HCENTER);
                Game.font.drawTextInBox(g, Game.texts[53], 0, Game.fadeLevel, 240, 80, Graphics.VCENTER | Graphics.HCENTER);
                Game.drawSoftKeys(g, Game.softKeys);
                break;

            default:
                break;
        }
        drawSprites(g, now);
    }
    // fields
    private static final int SET_NORMAL = 0;
    public AnimatedSprite uiSprite;
    public AnimatedSprite bonusSprite;
    public int animId;
    public int hudAnimId;
    public int alertAnimId;
    private int bonusFrame;
    private int hudFrame;
    public static Score scoreboard;
    public int points;
    public int pendingPoints;
    public int pendingBonus;
    public int multiplier;
    public boolean moving;
    public boolean atTarget;
    public int targetX;
    public int targetY;
    public int posX;
    public int posY;
    public int stepX;
    public int stepY;
    /**
     * Six x,y points of the flying sprite's recent path, newest first.
     */
    private int[] trail = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    public long lastTime = 0L;
    public long levelDuration = 120000L;
    public long pendingTime = 0L;
    public int tapTime = 0;
    /**
     * Gauge heights are in pixels, from 0 to 218.
     */
    public short gaugeOffset = 30;
    public short gaugeFill = 0;
    public boolean warning;
    public boolean alertOn;
    private int blinkPhase;
    public static int[] gaugeColors = {0x0F9CFF00, 0x0F037D37, 0x0F4DCA02};
    public boolean timed;
    public boolean countdown;
    public boolean timeUp;
    public boolean hasMeter;
    public boolean hasGoal;
    public int goalCount;
    public int goalTotal;
    public static int scoreLimit;
    public static int goalScore;

    /**
     * Each row is one level's key/value pairs, read by applyConfig and indexed by the level number
     * passed to enter.
     */
    public static final int[][] levelConfigs = {
        {5, 5, 0, 60000, 4, 8},
        {0, 30000, 4, 6},
        {5, 12, 0, 60000, 4, 8},
        {6, 80000},
        {5, 15, 0, 80000, 4, 8},
        {5, 8, 6, 40000, 4, 6},
        {0, 80000, 4, 6},
        {5, 8, 0, 75000, 4, 6},
        {0, 100000, 4, 6},
        {6, 120000},
        {5, 18, 0, 100000, 4, 5},
        {5, 12, 6, 80000, 4, 5},
        {5, 21, 0, 120000, 4, 5},
        {5, 12, 0, 100000, 4, 5},
        {6, 250000},
        {0, 160000, 4, 5},
        {5, 15, 6, 100000, 4, 6},
        {5, 15, 0, 120000, 4, 6},
        {6, 300000},
        {5, 25, 0, 140000, 4, 6},
        {5, 20, 6, 120000, 4, 6},
        {0, 200000, 4, 8},
        {6, 320000},
        {5, 20, 0, 150000, 4, 8},
        {5, 25, 6, 150000, 4, 8}
    };

    /**
     * One charge per ring. tickRings raises the charges to 15, and drawBall turns a charge into a
     * rise, a burst or nothing.
     */
    public static int[] ringCharges = {0, 0, 0};
    public static int lastRingTime = 0;
    /**
     * Five x,y ball positions, rotated by lastRingTime.
     */
    public static final short[] ballPositions = {
        100, 150,
        150, 250,
        70, 200,
        190, 50,
        38, 68
    };
    public static int[] ringReset = {0, -3, -5};
    public static final int[] ballColors = {
        0x0FF0000, 0x000FF00, 0x00000FF,
        0x0FF00FF, 0x0FFFF00, 0x000FFFF
    };
    /**
     * Twelve x,y directions for the burst dots, scaled by the charge past 9.
     */
    public static final short[] sparkleOffsets = {
        -15, 0, -13, -8, -8, -13, 0, -15,
        8, -13, 14, -8, 17, 0, 15, 9,
        9, 15, 0, 17, -8, 14, -14, 8
    };
}
