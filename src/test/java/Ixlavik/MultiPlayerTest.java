/*
 * Plays two-player matches through the real screens: the names form, the difficulty list,
 * alternating turns over five rounds and the final prompt. Each turn ends on a StartAnyKeyScreen
 * whose subtitle names the next player or the result, and whose mode is 0 between turns and 2 once
 * the match ends. Results are checked in DanceOff.scores and the Multi store, and two tests repeat
 * under both platform names.
 */
package Ixlavik;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.*;

public class MultiPlayerTest {
    private DanceOff enterNames(String first, String second) {
        DanceOff game = Emulator.start();
        Emulator.select(1);
        PlayerNamesForm form = Emulator.await(PlayerNamesForm.class, null);
        form.player1Field.setString(first);
        form.player2Field.setString(second);
        Emulator.command("Level");
        return game;
    }

    /**
     * Loses three attempts in a row; after the first two the prompt is a retry (mode 0) and a key
     * restarts the same player's round, while the third prompt is returned unpressed for the
     * caller to check.
     */
    private StartAnyKeyScreen loseThrice(BaseCanvas canvas) {
        StartAnyKeyScreen prompt = null;
        for (int loss = 1; loss <= 3; loss++) {
            prompt = Emulator.loseRound(canvas);
            if (loss < 3) {
                assertEquals(0, prompt.mode);
                canvas = Emulator.next(prompt);
            }
        }
        return prompt;
    }

    @Test
    public void namesAreRequiredAndTheFormLeadsToTheDifficultyList() {
        Emulator.start();
        MainMenu menu = Emulator.await(MainMenu.class, null);
        Emulator.select(1);
        PlayerNamesForm form = Emulator.await(PlayerNamesForm.class, null);
        form.player1Field.setString("Ivy");
        Emulator.command("Level");
        // With only one name given, Level leaves the form in place.
        assertSame(form, Emulator.current());
        Emulator.command("Menu");
        assertSame(menu, Emulator.await(MainMenu.class, null));

        Emulator.select(1);
        // The same form object comes back with the first name still set.
        assertSame(form, Emulator.await(PlayerNamesForm.class, null));
        form.player2Field.setString("Jon");
        Emulator.command("Level");
        Emulator.await(DifficultyMenu.class, null).setSelectedIndex(1, true);
        Emulator.command("Back");
        assertSame(form, Emulator.await(PlayerNamesForm.class, null));
        // The difficulty is stored as soon as it is chosen, even when the list is left with Back.
        assertEquals(1, DanceOff.instance.difficulty);
        Emulator.command("Menu");
        Emulator.await(MainMenu.class, null);
    }

    @Test
    public void matchAlternatesTurnsNamesTheWinnerAndIsStored() {
        DanceOff game = enterNames("Eve", "Fay");
        BaseCanvas canvas = Emulator.play(2);
        StartAnyKeyScreen prompt = null;
        for (int round = 0; round < 5; round++) {
            // Eve may hit up to 30 balls and Fay up to 26, so Eve's totals end higher. After Eve's
            // turn the prompt names Fay and pairRound has not moved yet.
            prompt = Emulator.playRound(canvas, 30);
            assertEquals("Fay", prompt.subtitle);
            assertEquals(round, canvas.pairRound);
            canvas = Emulator.next(prompt);
            prompt = Emulator.playRound(canvas, 26);
            if (round < 4) {
                assertEquals("Eve", prompt.subtitle);
                // After Fay's turn pairRound advances and the prompt names Eve again; after the
                // fifth round there is no next turn.
                assertEquals(round + 1, canvas.pairRound);
                canvas = Emulator.next(prompt);
            }
        }
        assertEquals(2, prompt.mode);
        // The winner text starts with a space.
        assertEquals(" Eve won the game!", prompt.subtitle);
        int first = 0;
        int second = 0;
        for (int round = 0; round < 5; round++) {
            first += game.scores[round][0];
            second += game.scores[round][1];
        }
        assertTrue(first > second);

        // The match is written to the Multi store with level 4, the index of the last round
        // played.
        ScoreStore stored = new ScoreStore("Multi");
        assertEquals("Eve", stored.name1);
        assertEquals("Fay", stored.name2);
        assertEquals(4, stored.level);
        assertArrayEquals(game.scores[4], stored.scores[4]);

        prompt.keyPressed(Canvas.KEY_NUM5);
        Emulator.await(MainMenu.class, null);
        Emulator.select(2);
        HighScoreCanvas scores = Emulator.await(HighScoreCanvas.class, null);
        // The list opens on the current difficulty's page, so 3 - difficulty presses reach the
        // two-player page 3.
        for (int page = 0; page < 3 - game.difficulty; page++) {
            scores.keyPressed(-7);
        }
        assertEquals(3, scores.levelIndex);
        assertEquals("Eve", scores.multiScores.name1);
        scores.keyPressed(-6);
        Emulator.await(MainMenu.class, null);
    }

    @Test
    public void threeFailuresPassTheTurnAndTheOtherPlayerWinsByFinishing() {
        enterNames("Gus", "Hal");
        BaseCanvas canvas = Emulator.play(2);
        // Three losses pass the turn to Hal instead of ending the match; Hal's finished round then
        // wins it.
        StartAnyKeyScreen prompt = loseThrice(canvas);
        assertEquals(0, prompt.mode);
        assertEquals("Hal", prompt.subtitle);
        Emulator.paint(prompt);
        prompt = Emulator.playRound(Emulator.next(prompt), 30);
        assertEquals(2, prompt.mode);
        assertEquals(" Hal won the game!", prompt.subtitle);
        Emulator.paint(prompt);
        prompt.keyPressed(Canvas.KEY_NUM5);
        Emulator.await(MainMenu.class, null);
    }

    @Test
    public void bothFailingThriceIsATieStoredForTheRoundPlayed() {
        // Runs once under each platform name, so the Nokia7650 path that builds DanceCanvas2 is
        // covered too.
        for (String platform : new String[]{"MicroEmulator", "Nokia7650"}) {
            Emulator.onPlatform(platform, () -> {
                DanceOff game = enterNames("Kim", "Lou");
                StartAnyKeyScreen prompt = loseThrice(Emulator.play(2));
                prompt = loseThrice(Emulator.next(prompt));
                assertEquals(2, prompt.mode);
                assertEquals("Dance Off 1 : ", prompt.title);
                assertEquals(" Nobody won!", prompt.subtitle);
                // A failed round is recorded as -1 for each player, and the store keeps level 0,
                // the round that was played.
                assertEquals(-1, game.scores[0][0]);
                assertEquals(-1, game.scores[0][1]);
                assertEquals(0, new ScoreStore("Multi").level);
                prompt.keyPressed(Canvas.KEY_NUM5);
                Emulator.await(MainMenu.class, null);
            });
        }
    }

    @Test
    public void theLastRoundCountsTowardsTheWinner() {
        for (String platform : new String[]{"MicroEmulator", "Nokia7650"}) {
            Emulator.onPlatform(platform, () -> {
                DanceOff game = enterNames("Max", "Ned");
                // Starting the match at round index 4 makes its first round the last; 30 hits
                // against 27 must give Max the win, so that round's scores must count.
                game.pairRound = 4;
                StartAnyKeyScreen prompt = Emulator.playRound(Emulator.play(2), 30);
                prompt = Emulator.playRound(Emulator.next(prompt), 27);
                assertTrue(game.scores[4][0] > game.scores[4][1]);
                assertEquals(2, prompt.mode);
                assertEquals(" Max won the game!", prompt.subtitle);
                prompt.keyPressed(Canvas.KEY_NUM5);
                Emulator.await(MainMenu.class, null);
            });
        }
    }
}
