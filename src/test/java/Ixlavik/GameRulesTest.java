/*
 * Checks scoring rules on canvases built directly, without a running round, and the high-score
 * table's order and storage. The shared emulator supplies DanceOff.instance, whose gameState picks
 * the one- or two-player rule for draining charge.
 */
package Ixlavik;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class GameRulesTest {
    @BeforeClass
    public static void startGame() {
        Emulator.start();
    }

    @Test
    public void eachBallScoresOneHitAndWrongKeysDrainByRound() {
        // The instance is shared with other tests, so gameState is put back to 0 at the end.
        DanceOff.instance.gameState = 0;
        DanceCanvas canvas = new DanceCanvas();
        canvas.roundActive = true;
        canvas.running = true;
        canvas.charge = 25;
        canvas.activeLane = 2;
        // Lane 2 is the third digit; the second press on the same ball adds no hit and costs no
        // charge.
        canvas.keyPressed(Canvas.KEY_NUM3);
        canvas.keyPressed(Canvas.KEY_NUM3);
        assertEquals(1, canvas.hits);
        assertEquals(25, canvas.charge);

        // A wrong key drains the round number plus one: 1 at soloRound 0 and 3 at soloRound 2.
        // With gameState 1 the pairRound counts instead, so pairRound 1 drains 2 (21 to 19).
        canvas.keyPressed(Canvas.KEY_NUM4);
        assertEquals(24, canvas.charge);
        canvas.soloRound = 2;
        canvas.keyPressed(Canvas.KEY_NUM4);
        assertEquals(21, canvas.charge);
        DanceOff.instance.gameState = 1;
        canvas.pairRound = 1;
        canvas.keyPressed(Canvas.KEY_NUM4);
        assertEquals(19, canvas.charge);
        // A drain of 2 from a charge of 1 stops at 0 and does not go negative.
        canvas.charge = 1;
        canvas.keyPressed(Canvas.KEY_NUM4);
        assertEquals(0, canvas.charge);
        canvas.destroy();
        DanceOff.instance.gameState = 0;
    }

    @Test
    public void nokia7650CanvasScoresAndDrainsTheSameWay() {
        DanceOff.instance.gameState = 0;
        // charge is not set here, so the expected 23 after a drain of 2 at soloRound 1 fits a
        // starting charge of 25.
        DanceCanvas2 canvas = new DanceCanvas2();
        canvas.activeLane = 0;
        canvas.keyPressed(Canvas.KEY_NUM1);
        canvas.keyPressed(Canvas.KEY_NUM1);
        assertEquals(1, canvas.hits);
        canvas.soloRound = 1;
        canvas.keyPressed(Canvas.KEY_NUM9);
        assertEquals(23, canvas.charge);
        canvas.destroy();
    }

    @Test
    public void highScoreInsertsTiesAboveAndRewritesTheStore() {
        // The table keeps three entries: C falls out, and the second 30 goes above the earlier B.
        HighScoreTable table = new HighScoreTable("RulesTable");
        table.addScore(50, "A", 40);
        table.addScore(10, "C", 8);
        table.addScore(30, "B", 25);
        table.addScore(30, "New", 25);
        assertArrayEquals(new String[]{"A", "New", "B"}, table.names);
        assertArrayEquals(new int[]{50, 30, 30}, table.scores);

        // A score equal to the lowest entry still qualifies; 29 does not, and adding it leaves the
        // table as it was.
        assertFalse(table.isHighScore(29));
        assertTrue(table.isHighScore(30));
        table.addScore(29, "Low", 1);
        assertArrayEquals(new String[]{"A", "New", "B"}, table.names);

        // A second table on the same store name reads back what addScore wrote, including the
        // points given with each score.
        HighScoreTable stored = new HighScoreTable("RulesTable");
        assertArrayEquals(table.names, stored.names);
        assertArrayEquals(table.scores, stored.scores);
        assertArrayEquals(new int[]{40, 25, 25}, stored.points);
    }
}
