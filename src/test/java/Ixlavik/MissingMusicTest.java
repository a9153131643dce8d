/*
 * Simulates a dance track that failed to load by closing and nulling danceMusic, then checks that
 * a round still starts, pauses with pound, resumes with the right soft key, and that quitting and
 * Exit still end the MIDlet and close the other two players.
 */
package Ixlavik;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.*;

public class MissingMusicTest {
    @Test
    public void aDanceTrackThatFailedToLoadLeavesPlayAndExitWorking() {
        DanceOff game = Emulator.enterName("Hus");
        Player[] players = {game.winnerMusic, game.fallingMusic};
        game.danceMusic.close();
        game.danceMusic = null;
        BaseCanvas canvas = Emulator.play(0);
        Emulator.key(canvas, Canvas.KEY_POUND);
        Emulator.sleep(300);
        Emulator.key(canvas, -7);
        assertTrue(canvas.running);
        Emulator.sleep(300);
        Emulator.quit(canvas);
        Emulator.select(6);
        assertNull(DanceOff.instance);
        for (Player player : players) {
            assertEquals(Player.CLOSED, player.getState());
        }
    }
}
