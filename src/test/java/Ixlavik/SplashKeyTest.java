/*
 * Launches a fresh emulator and presses a key on the splash every 50 ms until the main menu shows;
 * the splash must record the key, and the seven-entry menu and the fall frames must still be
 * loaded.
 */
package Ixlavik;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.app.Headless;

import static org.junit.Assert.*;

public class SplashKeyTest {
    @Test
    public void keyOnTheSplashSkipsAheadToTheMainMenu() {
        Headless.main(new String[]{"--appclassloader", "system", "Ixlavik.DanceOff"});
        SplashCanvas splash = Emulator.await(SplashCanvas.class, null);
        while (!(Emulator.current() instanceof MainMenu)) {
            splash.keyPressed(Canvas.KEY_NUM5);
            Emulator.sleep(50);
        }
        assertTrue(splash.keyWasPressed);
        assertEquals(7, ((MainMenu) Emulator.current()).size());
        assertNotNull(DanceOff.instance.fallFrames[3]);
    }
}
