package veldator.AnimalCircus;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One level's score: the counts of the current play, written by CircusStage, the results that
 * commit() works out at a win, and the best total and medal kept for the level select.
 */
public final class Score {
    public long timeLeft;
    public int meter;
    public int hitCount;
    public int bonusCount;
    public int highMark;
    public int midMark;
    public int lowMark;

    public int targetA;
    public int targetB;
    public int targetC;
    public int targetD;
    public int points;
    public boolean hasMedal;

    public int best;
    // Medal: 1 for highMark, 2 for midMark, 3 for lowMark, 0 for none.
    public int medal;

    /** Works out the results of a won play and keeps the best total and medal. */
    public final void commit() {
        targetA = 500 * hitCount;
        targetB = 200 * bonusCount;
        targetC = 500 * meter;
        targetD = (int) (20 * (timeLeft / 1000L));
        points = targetA + targetB + targetC + targetD;
        int earned = points >= highMark ? 1 : points >= midMark ? 2 : points >= lowMark ? 3 : 0;
        hasMedal = earned != 0;
        if (points > best) {
            best = points;
        }
        if (earned != 0 && (medal == 0 || earned < medal)) {
            medal = earned;
        }
    }

    public final void write(DataOutputStream out) throws IOException {
        out.writeInt(best);
        out.writeByte(medal);
    }

    public final void read(DataInputStream in) throws IOException {
        best = in.readInt();
        medal = in.readByte();
    }

    /** Clears the current play. */
    public final void reset() {
        timeLeft = 0L;
        meter = 0;
        hitCount = 0;
        bonusCount = 0;
        targetA = 0;
        targetB = 0;
        targetC = 0;
        targetD = 0;
        points = 0;
        hasMedal = false;
    }
}
