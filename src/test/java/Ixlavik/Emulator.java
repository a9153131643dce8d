package Ixlavik;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/** Starts Dance Off in the headless emulator once per test JVM and drives its screens. */
class Emulator {
    static DanceOff start() {
        if (DanceOff.instance == null) {
            Headless.main(new String[]{"--appclassloader", "system", "Ixlavik.DanceOff"});
        }
        await(MainMenu.class, null);
        return DanceOff.instance;
    }

    static Displayable current() {
        return Display.getDisplay(DanceOff.instance).getCurrent();
    }

    /** Waits up to 20 s for a screen of the type, other than the one given. */
    static <T> T await(Class<T> type, Object not) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Displayable d = DanceOff.instance == null ? null : current();
            if (type.isInstance(d) && d != not) {
                return type.cast(d);
            }
            sleep(10);
        }
        fail("no " + type.getSimpleName() + " shown, current: " + current());
        return null;
    }

    static void command(String label) {
        Displayable d = current();
        ((CommandListener) d).commandAction(new Command(label, Command.SCREEN, 1), d);
    }

    static void select(int entry) {
        MainMenu menu = await(MainMenu.class, null);
        menu.setSelectedIndex(entry, true);
        menu.commandAction(List.SELECT_COMMAND, menu);
    }

    /** Play, a name on the one-player form, then Level. */
    static DanceOff enterName(String name) {
        start();
        select(0);
        await(PlayerNameForm.class, null).nameField.setString(name);
        command("Level");
        return DanceOff.instance;
    }

    /** From the difficulty list: Play, then a key on the first prompt; returns the running canvas. */
    static BaseCanvas play(int difficulty) {
        await(DifficultyMenu.class, null).setSelectedIndex(difficulty, true);
        command("Play");
        return next(await(StartAnyKeyScreen.class, null));
    }

    /** A key on a prompt; returns the canvas once its round runs. */
    static BaseCanvas next(StartAnyKeyScreen prompt) {
        prompt.keyPressed(Canvas.KEY_NUM5);
        BaseCanvas canvas = await(BaseCanvas.class, null);
        while (!canvas.roundActive || !canvas.running || (canvas instanceof DanceCanvas
                ? ((DanceCanvas) canvas).ballThread : ((DanceCanvas2) canvas).ballThread) == null) {
            sleep(10);
        }
        return canvas;
    }

    static int activeLane(BaseCanvas canvas) {
        return canvas instanceof DanceCanvas ? ((DanceCanvas) canvas).activeLane : ((DanceCanvas2) canvas).activeLane;
    }

    /** Presses each ball's digit while it is in the top zone, up to maxHits; returns the next prompt. */
    static StartAnyKeyScreen playRound(BaseCanvas canvas, int maxHits) {
        boolean first = canvas instanceof DanceCanvas;
        while (current() == canvas) {
            int lane = activeLane(canvas);
            int hits = first ? ((DanceCanvas) canvas).hits : ((DanceCanvas2) canvas).hits;
            int[] lanes = first ? ((DanceCanvas) canvas).lanes : ((DanceCanvas2) canvas).laneStates;
            if (lane >= 0 && canvas.roundActive && hits < maxHits && lanes[lane] != 1) {
                key(canvas, Canvas.KEY_NUM1 + lane);
            }
            sleep(5);
        }
        return await(StartAnyKeyScreen.class, null);
    }

    /** Wrong digits until the energy is gone; returns the prompt shown after the fall. */
    static StartAnyKeyScreen loseRound(BaseCanvas canvas) {
        while (canvas.charge > 0) {
            key(canvas, activeLane(canvas) == 0 ? Canvas.KEY_NUM2 : Canvas.KEY_NUM1);
        }
        return await(StartAnyKeyScreen.class, null);
    }

    static void key(BaseCanvas canvas, int key) {
        if (canvas instanceof DanceCanvas) {
            ((DanceCanvas) canvas).keyPressed(key);
        } else {
            ((DanceCanvas2) canvas).keyPressed(key);
        }
    }

    /** Runs the body with the platform name that makes the loader build DanceCanvas2, or with none. */
    static void onPlatform(String name, Runnable body) {
        if (name == null) {
            System.clearProperty("microedition.platform");
        } else {
            System.setProperty("microedition.platform", name);
        }
        try {
            body.run();
        } finally {
            System.setProperty("microedition.platform", "MicroEmulator");
        }
    }

    /** Pause, then the left soft key: back to a fresh main menu. */
    static MainMenu quit(BaseCanvas canvas) {
        MainMenu menu = DanceOff.instance.gameScreen;
        key(canvas, Canvas.KEY_POUND);
        key(canvas, -6);
        return await(MainMenu.class, menu);
    }

    /** Draws the prompt off screen, as the display would. */
    static void paint(StartAnyKeyScreen prompt) {
        prompt.paint(Image.createImage(176, 208).getGraphics());
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
