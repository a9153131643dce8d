/*
 * Acts as the MIDlet and as a shared hub: a static instance gives every screen access to the
 * loaded images, the music players, the score tables and the match state, such as player names and
 * scores. Screens are created lazily by getter methods and kept in fields so they can be reused.
 * releaseScreens, startGame, createMessageBox and getLoadingScreen drop old screens and request
 * garbage collection. Startup shows a SplashCanvas, which triggers loadMusic, loadImages1 and then
 * loadImages2. loadImages2 points frames at the first dance animation, so it must follow
 * loadImages1. destroyApp clears everything and closes the three players.
 */
package Ixlavik;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public class DanceOff extends MIDlet {
    public BaseCanvas gameMode;
    private HighScoreCanvas highScoreScreen;

    public HighScoreTable easyScores;
    public HighScoreTable mediumScores;
    public HighScoreTable hardScores;
    public ScoreStore multiScores;

    public int selectedLevel = -1;
    public int playerCount = 2;

    public SplashCanvas splashCanvas;
    public MainMenu gameScreen;

    private AboutTextForm aboutForm;
    private AboutTextForm helpForm;
    private OptionsMenu soundOptions;
    private DifficultyMenu levelMenu;
    private StartAnyKeyScreen messageBox;
    private PlayerNamesForm playerNamesForm;
    private PlayerNameForm playerNameForm;
    public LoadingScreen loadingScreen;

    /**
     * Set in the constructor and cleared by exitGame; other classes reach the MIDlet only through
     * this reference, so it must not be read after exitGame.
     */
    static DanceOff instance;
    /**
     * Handed to the sound options menu every time getSoundOptions is called, so the menu shows and
     * edits these same flags.
     */
    boolean[] soundFlags = {true, true};

    /**
     * HighScoreCanvas maps 0, 1 and 2 to easyScores, mediumScores and hardScores, and getLevelMenu
     * preselects this index.
     */
    int difficulty = 0;//easy medium or hard

    /**
     * PlayerNamesForm sets this to 1 when a two-player match is started.
     */
    int gameState = 0;

    Image exitImage;
    Image onImage;
    Image background;
    Image leftLine;
    Image rightLine;
    Image[] frames;//klatki animacji (ftancowanie)
    /**
     * Four animations of eight frames each: slots 0 to 2 are filled by loadImages1 and slot 3 by
     * loadImages2.
     */
    Image[][] danceFrames = new Image[4][];

    Image[] fallFrames;//klatki animacji (spadanie)
    Image[] numberImages = new Image[10];
    Image numbersImage;
    Image failedImage;//tekst w czasie gry (nie udalo ci sie)
    Image finishedImage;//tekst w czasie gry(gratulacje)
    Image vialImage;//flakonik
    Image circleImage;
    Image greatImage;//tekst w czasie gry(swietnie wykonane)
    Image oopsImage;//tekst w czasie gry(cos poszlo nie tak)
    Image menuImage;
    Image arrowImage;
    Image[] resultImages = new Image[4];
    Image statusImage;
    Image feedbackImage;
    boolean finished;

    Player danceMusic = null;//muzyka taneczna w grze
    Player winnerMusic = null;//muzyka zwyciezcy
    Player fallingMusic = null;//muzyki spadajacego na dol

    int frameDelay = 5;
    String player1Name = "EMPTY", player2Name = "EMPTY";
    /**
     * PlayerNamesForm writes the same text here and into player1Name and player2Name, and its text
     * fields are prefilled from those two single fields.
     */
    String[] playerNames = {"EMPTY", "EMPTY"};

    /**
     * roundCounter, turnIndex and pairRound are reset to zero by PlayerNamesForm before the level
     * menu is shown.
     */
    int roundCounter = 0;

    int turnIndex = 0;
    int[] failCounts = new int[]{0, 0};
    int[] playerStatus = {-1, -1};
    int pairRound = 0;
    int endState;

    int missCount = 0;
    int scores[][] = {
            {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0},
            {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0},
    };

    /**
     * Each table reads its saved entries from the record store named by its argument, seeding an
     * empty store with defaults, so the scores are ready before startApp shows anything.
     */
    public DanceOff() {
        easyScores = new HighScoreTable("Easy");
        mediumScores = new HighScoreTable("Meduim");
        hardScores = new HighScoreTable("Hard");
        multiScores = new ScoreStore("Multi");
        instance = this;
    }

    /**
     * Drops image and array references and calls System.gc before stopping and closing the
     * players, so no music can be played after this call; the unconditional flag is ignored.
     */
    public void destroyApp(boolean unconditional) {
        background = null;
        rightLine = null;
        leftLine = null;
        exitImage = null;
        onImage = null;
        circleImage = null;
        oopsImage = null;
        greatImage = null;
        failedImage = null;
        finishedImage = null;
        menuImage = null;

        if (danceFrames != null) {
            for (int i = 0; i < danceFrames.length; i++) {
                danceFrames[i] = null;
            }
        }
        danceFrames = null;
        // frames still aliases danceFrames[0], so it has to be cleared as well for that animation
        // to lose its last reference here.
        frames = null;//klatki animacji (ftancowanie)
        if (fallFrames != null) {
            for (int i = 0; i < fallFrames.length; i++) {
                fallFrames[i] = null;
            }
        }
        fallFrames = null;//klatki animacji (spadanie)

        numbersImage = null;
        vialImage = null;//flakonik

        scores = null;
        failCounts = null;
        playerStatus = null;
        System.gc();

        stopMusic();

        if (danceMusic != null) danceMusic.close();
        if (winnerMusic != null) winnerMusic.close();
        if (fallingMusic != null) fallingMusic.close();

        danceMusic = null;//muzyka taneczna w grze
        winnerMusic = null;//muzyka zwyciezcy
        fallingMusic = null;//muzyki spadajacego na dol
    }

    /**
     * Releases every cached menu, form and the splash screen, except gameScreen, gameMode and
     * loadingScreen, and nulls each field so the matching getter builds a fresh one next time.
     * splashCanvas.dispose joins its loader thread, so this can block until that loop ends.
     */
    public void releaseScreens() {
        System.out.println("GC MENU");

        if (levelMenu != null) {
            levelMenu.release();
            levelMenu = null;
        }
        if (soundOptions != null) {
            soundOptions.release();
            soundOptions = null;
        }
        if (highScoreScreen != null) {
            highScoreScreen.release();
            highScoreScreen = null;
        }

        if (helpForm != null) {
            helpForm.destroy();
            helpForm = null;
        }
        if (aboutForm != null) {
            aboutForm.destroy();
            aboutForm = null;
        }
        if (playerNamesForm != null) {
            playerNamesForm.release();
            playerNamesForm = null;
        }
        if (playerNameForm != null) {
            playerNameForm.release();
            playerNameForm = null;
        }

        if (splashCanvas != null) {
            splashCanvas.dispose();
            splashCanvas = null;
        }

        if (messageBox != null) {
            messageBox.release();
            messageBox = null;
        }

        System.gc();
        System.gc();
    }

    /**
     * The title is used only when the form is first built; later calls return the cached form
     * whatever title they pass.
     */
    public AboutTextForm getAboutForm(String versionTitle) {
        if (aboutForm == null) {
            aboutForm = new AboutTextForm(0, versionTitle);
        }
        return aboutForm;
    }

    public BaseCanvas getGameMode() {
        if (gameMode == null) {
            gameMode = new DanceCanvas2();
        }
        return gameMode;
    }

    public PlayerNamesForm getPlayerNamesForm() {
        if (playerNamesForm == null) {
            playerNamesForm = new PlayerNamesForm();
        }
        return playerNamesForm;
    }

    public PlayerNameForm getPlayerNameForm() {
        if (playerNameForm == null) {
            playerNameForm = new PlayerNameForm();
        }
        return playerNameForm;
    }

    /**
     * Same caching as getAboutForm, but the form is built with mode 1 instead of 0.
     */
    public AboutTextForm getHelpForm(String versionTitle) {
        if (helpForm == null) {
            helpForm = new AboutTextForm(1, versionTitle);
        }
        return helpForm;
    }

    public HighScoreCanvas getHighScoreScreen() {
        if (highScoreScreen == null) {
            highScoreScreen = new HighScoreCanvas();
        }
        return highScoreScreen;
    }

    static Displayable currentDisplayable;

    static Displayable getCurrentDisplayable() {
        return currentDisplayable;
    }

    /**
     * Reuses the cached menu but reselects the current difficulty on every call, so the
     * highlighted choice always matches difficulty.
     */
    public DifficultyMenu getLevelMenu() {
        if (levelMenu == null) {
            levelMenu = new DifficultyMenu();
        }

        levelMenu.setSelectedIndex(DanceOff.instance.difficulty, true);
        return levelMenu;
    }

    /**
     * Unlike the other getters, this always builds a new screen; a previous one is first waited on
     * through waitForLoader and dropped, so its loading finishes before it is replaced.
     */
    public LoadingScreen getLoadingScreen() {
        if (loadingScreen != null) {
            loadingScreen.waitForLoader();
            loadingScreen = null;
            System.gc();
        }
        loadingScreen = new LoadingScreen();
        return loadingScreen;
    }

    /**
     * Builds a fresh MainMenu for the given index every time. The old menu's icons are released,
     * then all cached screens including the splash, so callers must not keep using screens
     * obtained earlier.
     */
    public MainMenu startGame(int index) {
        if (gameScreen != null) {
            gameScreen.releaseIcons();
            gameScreen = null;
            System.gc();
        }

        releaseScreens();
        gameScreen = new MainMenu(index);
        return gameScreen;
    }

    /**
     * Built once with the single label "Sound"; the current flags are pushed into it on every
     * call.
     */
    public OptionsMenu getSoundOptions() {
        if (soundOptions == null) {
            String[] labels = {"Sound"};
            soundOptions = new OptionsMenu(labels);
        }

        soundOptions.setSelectedFlags(soundFlags);
        return soundOptions;
    }

    /**
     * Any previous message box is released first, so only one exists at a time and an older
     * reference must not be shown again.
     */
    public StartAnyKeyScreen createMessageBox(int id, String title, String text) {
        if (messageBox != null) {
            messageBox.release();
            messageBox = null;
            System.gc();
        }
        messageBox = new StartAnyKeyScreen(id, title, text);
        return messageBox;
    }

    public boolean started = false;

    /**
     * loadMidi returns null when a player cannot be created, so any of these three fields may be
     * left null.
     */
    public void loadMusic() {
        System.out.println("Begin loadAllMusik()");
        danceMusic = loadMidi("/i/dance1.mid");// 0
        winnerMusic = loadMidi("/i/winner.mid");//1
        fallingMusic = loadMidi("/i/falling.mid");//2
        System.out.println("End loadAllMusik()");
    }

    /**
     * Any missing resource throws and leaves the later fields unloaded. Frame names run from _1 to
     * _8: for i = 0 the first animation reads /i/movie2/movie2_1.png, and for i = 7 it reads
     * movie2_8.png.
     */
    public void loadImages1() throws Exception {
        System.out.println("Begin loadImg1()");

        failedImage = Image.createImage("/i/faild!.png");// 0
        finishedImage = Image.createImage("/i/finished!.png");// 1
        vialImage = Image.createImage("/i/vial.png");// 2
        numbersImage = Image.createImage("/i/numbers.png");// 3
        System.out.println("1");
        oopsImage = Image.createImage("/i/oops.png");// 4
        greatImage = Image.createImage("/i/great.png");// 5
        System.out.println("2");
        danceFrames[0] = new Image[8];
        for (int i = 0; i < 8; i++) {
            String name = "/i/movie2/movie2_" + (i + 1) + ".png";
            danceFrames[0][i] = Image.createImage(name);// 6...13
        }
        System.out.println("3");
        danceFrames[1] = new Image[8];
        for (int i = 0; i < 8; i++) {
            String name = "/i/movie3/movie3_" + (i + 1) + ".png";
            danceFrames[1][i] = Image.createImage(name);// 14...21
        }
        System.out.println("4");
        danceFrames[2] = new Image[8];
        for (int i = 0; i < 8; i++) {
            String name = "/i/movie4/movie4_" + (i + 1) + ".png";
            danceFrames[2][i] = Image.createImage(name);// 22...29
        }
        System.out.println("End loadImg1()");
    }

    /**
     * Setting frames to danceFrames[0] needs loadImages1 to have run first, otherwise frames is
     * set to null.
     */
    public void loadImages2() throws Exception {
        System.out.println("Begin loadImg2()");

        System.out.println("5");
        danceFrames[3] = new Image[8];
        for (int i = 0; i < 8; i++) {
            String name = "/i/movie5/movie5_" + (i + 1) + ".png";
            danceFrames[3][i] = Image.createImage(name);// 30...37
        }
        frames = danceFrames[0];
        System.out.println("6");
        fallFrames = new Image[4];
        for (int i = 0; i < 4; i++) {
            String name = "/i/falldown/falldown_" + (i + 1) + ".png";
            fallFrames[i] = Image.createImage(name);// 38...41
        }
        System.out.println("7");
        background = Image.createImage("/i/background1.png");// 42
        rightLine = Image.createImage("/i/RightLine.png");// 43
        leftLine = Image.createImage("/i/LeftLine.png");// 44
        onImage = Image.createImage("/i/on.png");// 45
        exitImage = Image.createImage("/i/exit.png");// 46
        circleImage = Image.createImage("/i/Circle.png");// 47
        System.out.println("End loadImg2()");
    }

    //muzyka ze wskazanej ścieszki
    public Player loadMidi(String indykator) {
        Player player = null;
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream(indykator),
                    "audio/midi");
            player.realize();
            if (!"Nokia6600".equals(System.getProperty("microedition.platform"))) {
                player.prefetch();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return player;
    }

    // Reads a text resource split on '|', dropping the last character of each entry.
    public Vector readPipeList(String name) {
        Vector list = new Vector();
        if (name == null) return null;
        InputStream is = getClass().getResourceAsStream(name);
        if (is == null)
            return null;
        // The single-argument InputStreamReader decodes with the platform's default character
        // encoding.
        InputStreamReader in = new InputStreamReader(is);
        StringBuffer buffer = new StringBuffer();

        try {
            while (true) {
                int c = in.read();
                if (c == -1) break;
                if (((char) c) == '|') {
                    String token = buffer.toString();
                    list.addElement(token.substring(0, token.length() - 1));
                    buffer = new StringBuffer();
                } else {
                    buffer.append((char) c);
                }
            }
            // The text after the last '|' becomes the final entry; for example "ab;|cd;" yields
            // "ab" and then "cd".
            String token = buffer.toString();
            list.addElement(token.substring(0, token.length() - 1));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public void pauseApp() {
    }

    /**
     * Must be the last call made on the MIDlet: destroyApp closes the players, and instance is
     * nulled afterwards so DanceOff.instance must not be read again.
     */
    public static void exitGame() {
        DanceOff.instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    /**
     * The first call creates and shows a splash screen, which starts the resource-loading thread;
     * a later call, when the platform resumes the MIDlet, keeps the current screen. The platform
     * property read afterwards is discarded.
     */
    public void startApp() {
        if (splashCanvas != null || gameScreen != null) return;
        splashCanvas = new SplashCanvas();
        Display.getDisplay(this).setCurrent(splashCanvas);

        System.getProperty("microedition.platform");
    }

    /**
     * Plays the dance track from its current position, leaving media time and loop count
     * untouched; prefetch is skipped for the platform name checked here.
     */
    public void playDanceMusic() {
        try {
            if (!"Nokia3650".equals(System.getProperty("microedition.platform"))) {
                danceMusic.prefetch();
            }
            danceMusic.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewinds to the start (except on the one platform name) and plays wm the given number of
     * times. Per MMAPI, a loop count of -1 repeats without end and 0 is rejected, and that
     * exception is caught and printed here.
     */
    public void playLooped(Player wm, int loop) {
        try {
            String osVersion = System.getProperty("microedition.platform");
            if (!"Nokia3650".equals(osVersion)) {
                wm.prefetch();
            }
            if (!"Nokia6600".equals(osVersion)) {
                wm.setMediaTime(0L);
            }
            wm.setLoopCount(loop);
            wm.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A single try covers all three stops, so if one throws, the players after it are left
     * playing.
     */
    public void stopMusic() {//dzwieki i muzyka odtwarzaja sie w trybie wstrzymanym
        try {
            if (danceMusic != null) danceMusic.stop();
            if (winnerMusic != null) winnerMusic.stop();
            if (fallingMusic != null) fallingMusic.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
