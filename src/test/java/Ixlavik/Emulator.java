package Ixlavik;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/** Starts Dance Off in the headless emulator once per test JVM and drives its screens. */
class Emulator {
    static DanceOff start() {
        if (DanceOff.instance == null) {
            Headless.main(new String[]{"--appclassloader", "system", "Ixlavik.DanceOff"});
        }
        await(MainMenu.class, 20000);
        return DanceOff.instance;
    }

    static Displayable current() {
        return Display.getDisplay(DanceOff.instance).getCurrent();
    }

    static <T> T await(Class<T> type, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (DanceOff.instance != null && type.isInstance(current())) {
                return type.cast(current());
            }
            sleep(20);
        }
        fail("no " + type.getSimpleName() + " shown, current: " + (DanceOff.instance == null ? null : current()));
        return null;
    }

    static void command(String label) {
        Displayable d = current();
        ((CommandListener) d).commandAction(new Command(label, Command.SCREEN, 1), d);
    }

    static void select(int entry) {
        MainMenu menu = await(MainMenu.class, 5000);
        menu.setSelectedIndex(entry, true);
        menu.commandAction(List.SELECT_COMMAND, menu);
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
