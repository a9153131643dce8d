/*
 * Plays one-player games through the name form, the difficulty list and the rounds, checking round
 * results, retries after a fall, pause and resume, and the high-score entry at the end. Each round
 * ends on a StartAnyKeyScreen whose mode is 0 while the game goes on and 1 once it ends. Some
 * tests switch the platform name so that DanceCanvas2 runs, or clear it so DanceCanvas runs.
 */
package Ixlavik;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.*;

public class OnePlayerTest {
    @Test
    public void nameFormNeedsANameAndTheDifficultyListKeepsTheChoice() {
        DanceOff game = Emulator.start();
        MainMenu menu = game.gameScreen;
        Emulator.select(0);
        PlayerNameForm form = Emulator.await(PlayerNameForm.class, null);
        // EMPTY is refused: Level leaves the form shown.
        form.nameField.setString("EMPTY");
        Emulator.command("Level");
        assertSame(form, Emulator.current());
        Emulator.command("Menu");
        assertSame(menu, Emulator.await(MainMenu.class, null));

        Emulator.select(0);
        assertSame(form, Emulator.await(PlayerNameForm.class, null));
        form.nameField.setString("Eli");
        Emulator.command("Level");
        // Hard chosen, then Back; the reopened list still shows index 2.
        Emulator.await(DifficultyMenu.class, null).setSelectedIndex(2, true);
        Emulator.command("Back");
        assertSame(form, Emulator.await(PlayerNameForm.class, null));
        Emulator.command("Level");
        assertEquals(2, Emulator.await(DifficultyMenu.class, null).getSelectedIndex());
        Emulator.command("Play");
        StartAnyKeyScreen prompt = Emulator.await(StartAnyKeyScreen.class, null);
        // The prompt's title is "Dance Off 1 :" and its subtitle the player's name.
        assertEquals("Dance Off 1 : Eli", prompt.title + " " + prompt.subtitle);
        Emulator.quit(Emulator.next(prompt));
    }

    @Test
    public void gamePlayedToItsEndLandsInTheHighScoreTable() {
        DanceOff game = Emulator.enterName("Ann");
        BaseCanvas canvas = Emulator.play(2);
        assertTrue(canvas instanceof DanceCanvas);
        StartAnyKeyScreen prompt = null;
        for (int round = 0; round < 5; round++) {
            // Rounds 0 to 3 end with mode 0 and soloRound one higher; round 4 ends the game with
            // mode 1.
            prompt = Emulator.playRound(canvas, 30);
            assertEquals(round < 4 ? 0 : 1, prompt.mode);
            assertTrue(game.scores[round][0] > 0);
            if (round < 4) {
                assertEquals(round + 1, canvas.soloRound);
                canvas = Emulator.next(prompt);
            }
        }
        int total = 0;
        for (int round = 0; round < 5; round++) {
            total += game.scores[round][0];
        }
        assertEquals("Ann", game.hardScores.names[0]);
        assertEquals(total, game.hardScores.scores[0]);
        // Points scale the total so that 150 gives 100: a total of 120 gives 80, with integer
        // division rounding down.
        assertEquals(total * 100 / 150, game.hardScores.points[0]);
        HighScoreTable stored = new HighScoreTable("Hard");
        assertEquals("Ann", stored.names[0]);
        assertEquals(total, stored.scores[0]);

        MainMenu menu = game.gameScreen;
        prompt.keyPressed(Canvas.KEY_NUM5);
        // A key on the last prompt shows a new main menu and clears gameMode.
        assertNotSame(menu, Emulator.await(MainMenu.class, menu));
        assertNull(game.gameMode);
    }

    @Test
    public void lostRoundIsRetriedAndTheThirdLossEndsTheGame() {
        DanceOff game = Emulator.enterName("Bob");
        BaseCanvas canvas = Emulator.play(2);
        for (int loss = 1; loss <= 3; loss++) {
            StartAnyKeyScreen prompt = Emulator.loseRound(canvas);
            // A fall swaps in the fall frames, the failed image and face 3, scores the round -1
            // and keeps soloRound at 0, so the same round is retried.
            assertSame(game.fallFrames, game.frames);
            assertSame(game.failedImage, game.statusImage);
            assertEquals(3, canvas.faceIndex);
            assertEquals(-1, game.scores[0][0]);
            assertEquals(0, canvas.soloRound);
            assertEquals(loss < 3 ? 0 : 1, prompt.mode);
            Emulator.paint(prompt);
            if (loss < 3) {
                canvas = Emulator.next(prompt);
                // A retry starts with charge 25 and the first dance frames again.
                assertEquals(25, canvas.charge);
                assertSame(game.danceFrames[0], game.frames);
            } else {
                prompt.keyPressed(Canvas.KEY_NUM5);
                Emulator.await(MainMenu.class, null);
            }
        }
    }

    @Test
    public void pauseHoldsTheRoundContinueResumesAndExitShowsAFreshMenu() {
        DanceOff game = Emulator.enterName("Cid");
        DanceCanvas canvas = (DanceCanvas) Emulator.play(0);
        // Waits so the dancers are moving before pound pauses the round.
        Emulator.sleep(300);
        canvas.keyPressed(Canvas.KEY_POUND);
        assertFalse(canvas.running);
        Emulator.sleep(300);
        int y = canvas.dancers[0].y;
        int face = canvas.faceIndex;
        boolean blink = canvas.pauseBlink;
        // Waits up to a second for pauseBlink to flip, so the pause screen keeps animating while
        // dancer position and face stay frozen.
        for (int wait = 0; wait < 100 && blink == canvas.pauseBlink; wait++) {
            Emulator.sleep(10);
        }
        assertNotEquals(blink, canvas.pauseBlink);
        Emulator.sleep(300);
        assertEquals(y, canvas.dancers[0].y);
        assertEquals(face, canvas.faceIndex);

        // The right soft key resumes; after 300 ms the dancer has moved.
        canvas.keyPressed(-7);
        assertTrue(canvas.running);
        Emulator.sleep(300);
        assertNotEquals(y, canvas.dancers[0].y);

        // Star then the left soft key also leaves for a fresh menu, and the round is no longer
        // active.
        canvas.keyPressed(Canvas.KEY_STAR);
        MainMenu menu = game.gameScreen;
        canvas.keyPressed(-6);
        assertNotSame(menu, Emulator.await(MainMenu.class, menu));
        assertNull(game.gameMode);
        assertFalse(canvas.roundActive);
    }

    @Test
    public void nokia7650CanvasLosesARoundWithoutFreezingAndRetries() {
        // The name is entered under the default platform; the canvas is built by Play inside the
        // block, where Nokia7650 gives DanceCanvas2.
        Emulator.enterName("Dee");
        Emulator.onPlatform("Nokia7650", () -> {
            BaseCanvas canvas = Emulator.play(2);
            assertTrue(canvas instanceof DanceCanvas2);
            // The lost round's prompt must appear within await's 20 s or the test fails; the retry
            // then gets full charge.
            StartAnyKeyScreen prompt = Emulator.loseRound(canvas);
            assertEquals(0, prompt.mode);
            canvas = Emulator.next(prompt);
            assertEquals(25, canvas.charge);
            Emulator.quit(canvas);
        });
    }

    @Test
    public void nokia7650CanvasCountsTheLastRoundInTheTotal() {
        DanceOff game = Emulator.enterName("Fox");
        // Starting at round index 4 makes one round the whole game; Fox's stored score, found by
        // name wherever it ranks, must equal that round's score.
        game.roundCounter = 4;
        Emulator.onPlatform("Nokia7650", () -> {
            StartAnyKeyScreen prompt = Emulator.playRound(Emulator.play(2), 30);
            assertEquals(1, prompt.mode);
            int place = java.util.Arrays.asList(game.hardScores.names).indexOf("Fox");
            assertTrue(game.scores[4][0] > 0);
            assertEquals(game.scores[4][0], game.hardScores.scores[place]);
            prompt.keyPressed(Canvas.KEY_NUM5);
            Emulator.await(MainMenu.class, null);
        });
    }

    @Test
    public void withoutAPlatformNameTheGameStartsWithMusicAndResumes() {
        DanceOff game = Emulator.enterName("Gil");
        // With no platform name DanceCanvas is built; the music plays and is still started after
        // pausing and resuming.
        Emulator.onPlatform(null, () -> {
            BaseCanvas canvas = Emulator.play(0);
            assertTrue(canvas instanceof DanceCanvas);
            assertEquals(Player.STARTED, game.danceMusic.getState());
            Emulator.key(canvas, Canvas.KEY_POUND);
            Emulator.sleep(300);
            Emulator.key(canvas, -7);
            assertTrue(canvas.running);
            assertEquals(Player.STARTED, game.danceMusic.getState());
            Emulator.sleep(300);
            Emulator.quit(canvas);
        });
    }
}
