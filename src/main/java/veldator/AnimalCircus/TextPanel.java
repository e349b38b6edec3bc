package veldator.AnimalCircus;

import javax.microedition.lcdui.Graphics;

import z.veldator.j2me.graphics.FontRenderer;

public final class TextPanel
{
    public int result;
    public Game owner;
    public int mode;
    public int screenType;
    public FontRenderer font;
    public char[] text;
    public short[][] lines;
    public char[] title;
    public int sideInset;
    public int topInset;
    public int panelWidth;
    public int panelHeight;
    public int panelTop;
    public int panelBottom;
    public int borderSpan;
    public int borderWidth;
    public int textX;
    public int textY;
    public int textWidth;
    public int textHeight;
    public int titleY;
    public int pressedKey;
    public boolean scrollable;
    public int scrollOffset;
    public int visibleLines;
    public int keyMask;
    private boolean active;

    private TextPanel(final int mode, final int screenType, final char[] text, final char[] title, final FontRenderer font, final Game owner, final int keyMask) {
        this.result = 0;
        this.mode = 0;
        this.screenType = 0;
        this.text = new char[0];
        this.title = new char[0];
        this.sideInset = 0;
        this.topInset = 0;
        this.panelWidth = 0;
        this.panelHeight = 0;
        this.panelTop = 0;
        this.panelBottom = 0;
        this.borderSpan = 0;
        this.borderWidth = 0;
        this.textX = 0;
        this.textY = 0;
        this.textWidth = 0;
        this.textHeight = 0;
        this.titleY = 0;
        this.pressedKey = -1;
        this.scrollable = false;
        this.scrollOffset = 0;
        this.visibleLines = 0;
        this.mode = mode;
        this.screenType = screenType;
        this.text = text;
        this.title = title;
        this.keyMask = (byte)keyMask;
        this.font = font;
        this.owner = owner;
        switch (screenType) {
            case 0:
            {
                this.topInset = (this.sideInset = 0);
                break;
            }
            case 1:
            case 2:
            {
                this.topInset = (this.sideInset = 0) + 23;
                break;
            }
        }
        this.panelWidth = 240 - this.sideInset * 2;
        this.panelHeight = 320 - this.topInset - 20;
        this.panelTop = this.topInset + 12;
        this.panelBottom = this.topInset + this.panelHeight - 12;
        this.borderSpan = 5;
        this.borderWidth = this.borderSpan * 2;
        this.textX = this.sideInset + 12;
        this.textY = this.panelTop + this.borderSpan + 12;
        this.textWidth = this.panelWidth - 24;
        this.textHeight = this.panelHeight - 24 - this.borderSpan * 2 - 24;
        this.lines = font.wrapLines(text, this.textWidth);
        final int textBlockHeight = this.lines.length * (font.lineHeight + font.lineGap) - font.lineGap;
        this.pressedKey = -1;
        if (textBlockHeight > this.textHeight) {
            this.scrollable = true;
        }
        this.visibleLines = this.textHeight / (font.lineHeight + font.lineGap);
        switch (screenType) {
            case 2:
            {
                this.textY += (this.textHeight - textBlockHeight - 16 - 8 >> 1);
                this.titleY = this.textY + textBlockHeight + 8;
                break;
            }
        }
    }

    public final void render(final Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        if (this.screenType == 0) {
            graphics.setColor(-16777216);
            graphics.fillRect(0, 0, 240, 320);
        }
        else {
            Game.paintCircus(graphics);
        }
        if (this.title != null && this.title.length != 0) {
            font.drawTextInBox(graphics, new String(this.title), 0, 3, 240, 20, Graphics.VCENTER | Graphics.HCENTER);
        }
        graphics.setClip(0, this.textY - 4, 240, this.textHeight + 4);
        switch (this.mode) {
            case 0:
            case 1:
            case 2:
            {
                if (this.scrollable) {
                    this.font.drawLines(graphics, this.text, this.lines, this.textX, this.textY - this.scrollOffset % (this.font.lineHeight + this.font.lineGap), this.textWidth, 1, this.scrollOffset / (this.font.lineHeight + this.font.lineGap), this.visibleLines + 1);
                    break;
                }
                this.font.drawTextInBox(graphics, new String(this.text), this.textX, this.textY, this.textWidth, this.textHeight, Graphics.VCENTER | Graphics.HCENTER);
                break;
            }
            case 3:
            {
                this.font.drawTextInBox(graphics, new String(this.text), this.textX, this.textY, this.textWidth, this.textHeight, Graphics.TOP | Graphics.HCENTER);
                break;
            }
            case 5: {
                graphics.drawImage(Game.backgroundImage, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
			break;
	    }
        }
        graphics.setClip(0, 0, 240, 320);
        switch (this.mode) {
            case 3: {
                graphics.drawRect(12, this.titleY, 215, 15);
                this.font.drawTextInBox(graphics, Game.input.text.toString(), 12, this.titleY, 216, 16, Graphics.VCENTER | Graphics.HCENTER);
                break;
            }
        }
        if (this.scrollable) {
            graphics.setColor(-16777216);
            for (int i = 0; i < this.borderSpan; ++i) {
                final int arrowWidth = this.borderWidth - 2 * i;
                final int arrowX = 240 - arrowWidth >> 1;
                graphics.drawLine(arrowX, this.panelTop + this.borderSpan - i - 1, arrowX + arrowWidth - 1, this.panelTop + this.borderSpan - i - 1);
                graphics.drawLine(arrowX, this.panelBottom - this.borderSpan + i, arrowX + arrowWidth - 1, this.panelBottom - this.borderSpan + i);
            }
        }
        if (this.mode != 2) {
            Game.drawSoftKeys(graphics, this.keyMask);
        }
    }

    public static int show(final int mode, final int screenType, final char[] text, final char[] title, final FontRenderer fontRenderer, final Game game, final int keyMask) {
        game.dialog = new TextPanel(mode, screenType, text, title, fontRenderer, game, keyMask);
        game.dialog.runLoop();
        final int result = game.dialog.result;
        game.dialog = null;
        System.gc();
        return result;
    }

    private void updateEntryHint() {
        if (this.scrollable) {
            if (this.pressedKey == 1) {
                this.scrollUp();
            }
            else if (this.pressedKey == 2) {
                this.scrollDown();
            }
        }
        switch (this.mode) {
            case 3: {
                if (Game.input.text.length() == 0) {
                    this.keyMask = 4;
                    break;
                }
                if (Game.input.text.length() < 3) {
                    this.keyMask = 8;
                    break;
                }
                if (Game.input.text.length() >= 3) {
                    this.keyMask = 9;
                    break;
                }
                break;
            }
        }
    }

    private void pollKeys() {
        if (Game.input == null) {
            return;
        }
        while (Game.input.hasOutput) {
            this.pressedKey = -1;
            final char nextChar = Game.input.readChar();
            switch (Game.input.mode) {
                case 1: {
                    this.pressedKey = -1;
                    break;
                }
                case 0: {
                    switch (nextChar) {
                        case '\u0001': {
                            switch (this.mode) {
                                case 0: {
                                    if ((this.keyMask & 0x4) == 0x4) {
                                        this.active = false;
                                        break;
                                    }
                                    break;
                                }
                                case 1:
                                case 5: {
                                    this.result = 2;
                                    if ((this.keyMask & 0x4) == 0x4 || (this.keyMask & 0x10) == 0x10 || (this.keyMask & 0x2) == 0x2) {
                                        this.active = false;
                                        break;
                                    }
                                    break;
                                }
                                case 3: {
                                    this.backspace();
                                    break;
                                }
                            }
                            Game.lastAction = 1;
                            Game.keyHeld = false;
                            break;
                        }
                        case '\0':
                        case '\u0002':
                        case '5': {
                            switch (this.mode) {
                                case 0:
                                case 3: {
                                    if ((this.keyMask & 0x1) == 0x1) {
                                        this.active = false;
                                        break;
                                    }
                                    break;
                                }
                                case 1:
                                case 5: {
                                    this.result = 1;
                                    this.active = false;
                                    break;
                                }
                            }
                            Game.lastAction = 1;
                            Game.keyHeld = false;
                            break;
                        }
                        case '\t': {
                            this.backspace();
                            break;
                        }
                        case '2':
                        case '\u0005': {
                            if (this.scrollable) {
                                this.pressedKey = 1;
                                this.scrollUp();
                                break;
                            }
                            break;
                        }
                        case '8':
                        case '\u0006': {
                            if (this.scrollable) {
                                this.pressedKey = 2;
                                this.scrollDown();
                                break;
                            }
                            break;
                        }
                    }
                    break;
                }
            }
        }
        Game.input.mode = -100;
    }

    private void backspace() {
        if (Game.input.text.length() > 0) {
            Game.input.text.deleteCharAt(Game.input.text.length() - 1);
        }
        else {
            this.active = false;
        }
    }

    private void scrollDown() {
        this.scrollOffset += 2;
        if (this.scrollOffset >= (this.lines.length - this.visibleLines) * (this.font.lineHeight + this.font.lineGap)) {
            this.scrollOffset = (this.lines.length - this.visibleLines) * (this.font.lineHeight + this.font.lineGap);
        }
    }

    private void scrollUp() {
        this.scrollOffset -= 2;
        if (this.scrollOffset < 0) {
            this.scrollOffset = 0;
        }
    }

    private void runLoop() {
        Game.input.commit();
        Game.lastTick = Game.now();
        Game.tickAccumulator = 0;
        this.active = true;
        while (this.active && Game.running) {
            Game.updated = false;
            Game.tickAccumulator += (int)Game.tick(this.owner);
            while (Game.tickAccumulator > 80 && this.active) {
                Game.updated = true;
                this.updateEntryHint();
                Game.tickAccumulator -= 80;
            }
            if (Game.updated) {
                this.owner.repaint();
                this.owner.serviceRepaints();
            }
            try {
                Thread.sleep(5L);
            }
            catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            this.pollKeys();
        }
        Game.input.commit();
    }
}
