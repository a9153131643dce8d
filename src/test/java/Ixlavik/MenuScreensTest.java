/*
 * Drives the main menu's high-score, options, help and about entries and checks the record stores
 * behind the score screens. Screens are reached by menu index and left with soft keys or commands.
 * Each check compares what a screen holds with DanceOff's shared tables, sound flags and text, or
 * reads a store's records back as raw data.
 */
package Ixlavik;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.*;

public class MenuScreensTest {
    private static void paint(HighScoreCanvas canvas) {
        // Paints onto an off-screen 176 by 208 image, so the drawing code runs without a real
        // display.
        canvas.paint(Image.createImage(176, 208).getGraphics());
    }

    private static DataInputStream record(RecordStore store, int id) throws Exception {
        return new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
    }

    @Test
    public void highScoresCycleThroughTheTablesAndReturn() {
        DanceOff game = Emulator.start();
        MainMenu menu = game.gameScreen;
        // Entry 2 opens the high scores on the page for the current difficulty.
        Emulator.select(2);
        HighScoreCanvas canvas = Emulator.await(HighScoreCanvas.class, null);
        assertEquals(game.difficulty, canvas.levelIndex);
        HighScoreTable[] tables = {game.easyScores, game.mediumScores, game.hardScores};
        for (int page = 1; page <= 4; page++) {
            // Each right soft key press moves one page. From easy (the asserts need difficulty 0
            // here) this gives medium, hard, the two-player page, then easy again, so levelIndex
            // equals page modulo 4.
            canvas.keyPressed(-7);
            assertEquals(page % 4, canvas.levelIndex);
            if (page < 3) {
                assertSame(tables[page], canvas.scores);
            } else if (page == 3) {
                assertSame(game.multiScores, canvas.multiScores);
            } else {
                assertSame(game.easyScores, canvas.scores);
            }
            paint(canvas);
        }
        // The left soft key leaves for a newly built main menu, not the one shown before.
        canvas.keyPressed(-6);
        assertNotSame(menu, Emulator.await(MainMenu.class, menu));
    }

    /**
     * Sets the options' first checkbox, leaves with Back, then plays an easy round and reports
     * whether the dance music had started.
     */
    private boolean musicPlaysInARound(boolean sound) {
        Emulator.select(3);
        OptionsMenu options = Emulator.await(OptionsMenu.class, null);
        assertEquals(DanceOff.instance.soundFlags[0], options.isSelected(0));
        options.setSelectedIndex(0, sound);
        // Back is expected to copy the checkbox into soundFlags.
        Emulator.command("Back");
        assertEquals(sound, DanceOff.instance.soundFlags[0]);
        Emulator.await(MainMenu.class, null);

        Emulator.enterName("Max");
        BaseCanvas canvas = Emulator.play(0);
        // Read while the round runs, before quit ends it.
        boolean playing = DanceOff.instance.danceMusic.getState() == Player.STARTED;
        Emulator.quit(canvas);
        return playing;
    }

    @Test
    public void optionsStoreTheSoundFlagThatARoundObeys() {
        Emulator.start();
        // Off first, then on, so the flag is left on when the test ends.
        assertFalse(musicPlaysInARound(false));
        assertTrue(musicPlaysInARound(true));
    }

    @Test
    public void helpAndAboutShowTheirTextAndGoBack() {
        DanceOff game = Emulator.start();
        String[] titles = {"Help", "About"};
        for (int i = 0; i < 2; i++) {
            // Entries 4 and 5 are Help and About; their texts are items 1 and 0 of the pipe list
            // in about.txt, hence elementAt(1 - i).
            Emulator.select(4 + i);
            AboutTextForm form = Emulator.await(AboutTextForm.class, null);
            assertEquals(titles[i], form.getTitle());
            String text = ((StringItem) form.get(0)).getText();
            assertEquals(game.readPipeList("/Ixlavik/about.txt").elementAt(1 - i), text);
            assertTrue(text.startsWith(i == 0 ? "How to play" : "Dance Off"));
            Emulator.command("Back");
            // Back returns to the same menu object.
            assertSame(game.gameScreen, Emulator.await(MainMenu.class, null));
        }
    }

    @Test
    public void emptyStoresAreSeededAndReadBack() throws Exception {
        Emulator.start();
        // A table on an absent store seeds it with three records, each a UTF name then an int;
        // record 3 is read here.
        new HighScoreTable("SeedTable");
        RecordStore store = RecordStore.openRecordStore("SeedTable", false);
        assertEquals(3, store.getNumRecords());
        DataInputStream in = record(store, 3);
        assertEquals("Empty", in.readUTF());
        assertEquals(0, in.readInt());
        store.closeRecordStore();

        // The two-player store is seeded with 11 records, and record 1 starts with a name.
        ScoreStore multi = new ScoreStore("SeedMulti");
        store = RecordStore.openRecordStore("SeedMulti", false);
        assertEquals(11, store.getNumRecords());
        assertEquals("EMPTY", record(store, 1).readUTF());
        store.closeRecordStore();
        int[][] rows = new int[10][4];
        rows[2] = new int[]{21, -1, 70, 0};
        // save writes both names and the level into record 1 and row r into record r + 2, so row 2
        // lands in record 4; -1 is the value other tests expect for a failed round.
        multi.save("Ann", "Bob", rows, 2);
        store = RecordStore.openRecordStore("SeedMulti", false);
        in = record(store, 1);
        assertEquals("Ann", in.readUTF());
        assertEquals("Bob", in.readUTF());
        assertEquals(2, in.readInt());
        in = record(store, 4);
        assertEquals(21, in.readInt());
        assertEquals(-1, in.readInt());
        store.closeRecordStore();

        // A fresh ScoreStore loads the saved names, level and rows back.
        ScoreStore read = new ScoreStore("SeedMulti");
        assertEquals("Bob", read.name2);
        assertEquals(2, read.level);
        assertArrayEquals(rows[2], read.scores[2]);
    }
}
