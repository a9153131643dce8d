/*
 * Checks that the main menu's Exit entry ends the MIDlet and closes all three music players.
 */
package Ixlavik;

import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.*;

public class ExitTest {
    @Test
    public void exitClosesTheMusicAndEndsTheMidlet() {
        DanceOff game = Emulator.start();
        // The players are taken before Exit, since DanceOff.instance is expected to be null
        // afterwards.
        Player[] players = {game.danceMusic, game.winnerMusic, game.fallingMusic};
        Emulator.select(6);
        assertNull(DanceOff.instance);
        for (Player player : players) {
            assertEquals(Player.CLOSED, player.getState());
        }
    }
}
