/*
 * Launches a fresh emulator and keeps the display's serial queue busy until the splash passes
 * stage 3, expecting the main menu to appear anyway.
 */
package Ixlavik;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.app.Headless;

public class LatePaintTest {
    @Test
    public void aSplashPaintHeldPastStageThreeStillShowsTheMenu() {
        Headless.main(new String[]{"--appclassloader", "system", "Ixlavik.DanceOff"});
        SplashCanvas splash = Emulator.await(SplashCanvas.class, null);
        Display.getDisplay(DanceOff.instance).callSerially(() -> {
            while (splash.stage <= 3) {
                Emulator.sleep(5);
            }
        });
        Emulator.await(MainMenu.class, null);
    }
}
