/*
 * Turns phone key presses and releases into a queue of characters that a game loop reads one at a
 * time. pressKey and releaseKey map keypad digits, star and pound to their own characters, or
 * other codes through Mid.keyChar, and store each as a mode byte (0 press, 1 release) plus a
 * character in two parallel 60-slot ring arrays. readChar takes the oldest entry into the public
 * mode and ch fields, and commit drops anything unread. A separate multi-tap path edits the public
 * text buffer instead, stepping through a key's letters on repeated presses.
 */
package veldator.j2me.util;

import javax.microedition.lcdui.Canvas;

import veldator.AnimalCircus.Game;
import veldator.AnimalCircus.Mid;

public final class MultiTapInput {
    /**
     * -1 matches no key index, so the first multi-tap press never counts as a repeat.
     */
    private int lastKey = -1;
    public char ch;
    public byte mode;
    private char[] chars;
    private byte[] modes;
    private short readIndex;
    private short writeIndex;
    public boolean hasOutput = false;
    public boolean pressEnabled = true;
    public boolean releaseEnabled = true;
    /**
     * Letters for keys 0 to 9, one group per key, taken from the layout string given to the
     * constructor.
     */
    private char[][] keyChars;
    private boolean cycling = false;
    public StringBuffer text;
    private int maxLength = 0;
    private int cycleIndex = 0;
    private long lastPressTime;

    public MultiTapInput(String keyLayout) {
        setKeys(keyLayout);
    }

    private void setKeys(String spec) {
        // '^' separates the character groups of keys 0..9
        char[][] result = new char[10][];
        String[] groups = Game.split(spec, '^');
        for (int i = 0; i < result.length; i++) {
            String group = groups[i];
            // A missing group yields an empty array, which cycleTo treats as a key with no
            // letters.
            if (group != null) {
                result[i] = new char[group.length()];
                for (int j = 0; j < group.length(); j++) {
                    result[i][j] = group.charAt(j);
                }
            } else {
                result[i] = new char[0];
            }
        }
        // Sixty queue slots: when more than sixty events are written without being read, the write
        // position wraps past the read position and overwrites older unread entries.
        allocate(result, 60);
        cycling = false;
        cycleIndex = 0;
        text = null;
    }

    public final synchronized void commit() {
        // Moving the read position to the write position empties the queue without clearing the
        // arrays.
        this.readIndex = this.writeIndex;
        this.hasOutput = false;
    }

    private void allocate(char[][] chars, int capacity) {
        this.keyChars = chars;
        this.writeIndex = 0;
        this.readIndex = 0;
        this.modes = new byte[capacity];
        this.chars = new char[capacity];
        this.hasOutput = false;
    }

    public final synchronized char readChar() {
        // An empty queue returns 8, the backspace code, and leaves mode and ch unchanged.
        if (!this.hasOutput) return 8;
        this.mode = this.modes[this.readIndex];
        this.ch = this.chars[this.readIndex];
        advance();
        return this.ch;
    }

    public final synchronized void pressKey(int keyCode) {
        if (!this.pressEnabled) return;
        if (this.cycling) {
            pressCycleKey(keyCode);
            return;
        }
        int digit = keyToIndex(keyCode);
        char ch;
        if (digit != -1) {
            // keyToIndex gives 0 to 11, so index 10 is '*' and 11 is '#'; for example KEY_NUM7
            // gives 7 and queues '7'.
            ch = "0123456789*#".charAt(digit);
        } else {
            ch = Mid.keyChar(keyCode);
            // A backspace from Mid.keyChar means no character, so nothing is queued.
            if (ch == '\b') return;
        }
        enqueue((byte) 0, ch);
    }

    public final synchronized void releaseKey(int keyCode) {
        // Releases are dropped while releases are disabled or multi-tap mode is on.
        if (!this.releaseEnabled | this.cycling) return;
        int digit = keyToIndex(keyCode);
        char ch;
        if (digit != -1) {
            ch = "0123456789*#".charAt(digit);
        } else {
            ch = Mid.keyChar(keyCode);
            if (ch == '\b') return;
        }
        enqueue((byte) 1, ch);
    }

    private synchronized void pressCycleKey(int keyCode) {
        int digit = keyToIndex(keyCode);
        if (digit != -1) {
            cycleTo(digit);
        } else {
            char ch = Mid.keyChar(keyCode);
            if (ch != '\b') enqueue((byte) 0, ch);
        }
    }

    private void cycleTo(int keyIndex) {
        long now = Game.now();
        // Star and pound (10 and 11) fail the bounds check against the ten groups, as does any key
        // whose group is empty, so they change nothing.
        if (keyIndex >= 0 && keyIndex < this.keyChars.length && this.keyChars[keyIndex].length > 0) {
            // With group "abc", three quick presses of that key leave a, then b, then c, and a
            // fourth wraps back to a; a single-letter group never cycles.
            if (keyIndex == this.lastKey && this.lastPressTime + 1000L > now && this.keyChars[keyIndex].length > 1) {
                // Same key within 1 second — cycle to next char
                backspace();
                // The previous letter was removed just above, so the next letter replaces it
                // instead of being added after it.
                this.cycleIndex = (this.cycleIndex + 1) % this.keyChars[keyIndex].length;
            } else {
                // New key or timeout — reset cycle, trim if at max length
                this.cycleIndex = 0;
                // At the limit the last allowed character is replaced: with maxLength 5 and text
                // "abcde", index 4 is deleted and the new letter brings the text back to five.
                if (this.text.length() >= this.maxLength) {
                    this.text.deleteCharAt(this.maxLength - 1);
                }
            }
            this.text.append(this.keyChars[keyIndex][this.cycleIndex]);
            // Time and key are saved only when a letter was added, so an ignored key does not
            // break a running cycle.
            this.lastPressTime = now;
            this.lastKey = keyIndex;
        }
    }

    private static int keyToIndex(int keyCode) {
        switch (keyCode) {
			case Canvas.KEY_STAR:  return 10;
			case Canvas.KEY_NUM0:  return 0;
			case Canvas.KEY_POUND:  return 11;
			case Canvas.KEY_NUM1:  return 1;
			case Canvas.KEY_NUM2:  return 2;
			case Canvas.KEY_NUM3:  return 3;
			case Canvas.KEY_NUM4:  return 4;
			case Canvas.KEY_NUM5:  return 5;
			case Canvas.KEY_NUM6:  return 6;
			case Canvas.KEY_NUM7:  return 7;
			case Canvas.KEY_NUM8:  return 8;
			case Canvas.KEY_NUM9:  return 9;
			default:  return -1;
        }
    }

    private void backspace() {
        if (this.text.length() > 0) this.text.deleteCharAt(this.text.length() - 1);
    }

    private void enqueue(byte mode, char ch) {
        // Both arrays share the index, so entry i pairs modes[i] with chars[i].
        this.modes[this.writeIndex] = mode;
        this.chars[this.writeIndex] = ch;
        this.writeIndex++;
        if (this.writeIndex == this.chars.length) this.writeIndex = 0;
        this.hasOutput = true;
    }

    private void advance() {
        this.readIndex++;
        if (this.readIndex == this.chars.length) this.readIndex = 0;
        // The queue counts as empty once the read position catches up with the write position.
        this.hasOutput = this.readIndex != this.writeIndex;
    }
}
