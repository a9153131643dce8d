/*
 * Checks what the splash leaves behind: a seven-entry menu from Play to Exit, and loaded music,
 * images and frames.
 */
package Ixlavik;

import org.junit.Test;

import static org.junit.Assert.*;

public class StartTest {
    @Test
    public void splashLoadsResourcesAndReachesTheMainMenu() {
        DanceOff game = Emulator.start();
        MainMenu menu = (MainMenu) Emulator.current();
        assertEquals(7, menu.size());
        assertEquals("Play", menu.getString(0));
        assertEquals("Exit", menu.getString(6));
        assertNotNull(game.danceMusic);
        assertNotNull(game.circleImage);
        assertEquals(8, game.danceFrames[3].length);
        assertSame(game.danceFrames[0], game.frames);

        // A second startApp, as the platform makes on resume, keeps the same menu and leaves
        // splashCanvas null.
        game.startApp();
        Emulator.sleep(500);
        assertSame(menu, Emulator.current());
        assertNull(game.splashCanvas);
    }
}
