/*
 * Runs one round of a rhythm game on a MIDP canvas. Four numbered balls rise up the screen, and
 * the player presses the digit key that matches a ball while it is in the band near the top.
 * BallThread moves the balls every 85 ms and sets activeLane while a ball is in that band. It also
 * charges misses against the energy in charge, and at the end of a round it writes results into
 * score arrays shared with DanceOff.instance and shows a message box. keyPressed reads activeLane
 * and sets the per-lane hit flags that BallThread clears. start must run before each round,
 * pausing parks the workers in wait() until resume or the exit path wakes them, and stop joins
 * them.
 */
package Ixlavik;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DanceCanvas extends BaseCanvas {
    boolean active;
    int countdown;

    /**
     * Lane of the ball now inside the hit band, or -1 when none is. BallThread writes it and
     * keyPressed reads it.
     */
    int activeLane;
    /**
     * Per-lane hit flags indexed by ball lane: 1 once the matching key was pressed, -1 otherwise.
     * Ten slots cover lanes 0 to 8.
     */
    int[] lanes;
    /**
     * Off-screen image that paint draws into and then copies to the screen in one call.
     */
    Image buffer;
    /**
     * 0 or 1; selects the entry in playerNames, the column in scores and the slot in
     * playerFinished and missCounts.
     */
    int currentPlayer;
    int dancerCount;
    int height;
    int width;
    boolean pauseBlink;
    BallThread ballThread;
    /**
     * Per-player state for the current pair round: -1 not played yet, 1 completed the round, 0 ran
     * out of energy.
     */
    int[] playerFinished;
    int startEnergy;
    PauseThread pauseThread;
    /**
     * Compared against round counters to detect the last round; with the value 4 that start sets,
     * a game has five rounds, indexed 0 to 4.
     */
    int playerCount;
    /**
     * When true, paint draws DanceOff.instance.feedbackImage, which is either the hit image or the
     * miss image.
     */
    boolean showHit;

    String[] playerNames;
    /**
     * Number of balls that must reach the top to complete a round; it also serves as the maximum
     * hits for percentages.
     */
    int roundLength;
    /**
     * Balls that have reached the top this round. BallThread increments it and uses it to index
     * its lane and frame tables.
     */
    int totalBalls;
    /**
     * -1 while the round runs, 1 when all balls passed, 0 when energy ran out.
     */
    int roundResult;
    /**
     * Failed attempts per player in the current pair round. A third failure ends that player's
     * turn, and both entries reset when a pair round is completed.
     */
    int[] missCounts;
    /**
     * Balls hit this round. Each ball can add at most one, because its lane flag blocks repeats.
     */
    int hits;
    long timestamp;
    int timeLimit;
    /**
     * Failed attempts in solo mode since the last completed round. A third failure ends the game.
     */
    int misses;
    int frameCount;

    /**
     * The four balls, shared by reference with BallThread, which moves them, and read by paint,
     * which draws them.
     */
    Ball[] dancers = new Ball[4];
    AnimThread timerThread;
    String platform;

    /**
     * Sets defaults and then lets initialize load the real values from DanceOff.instance. The
     * level set here is replaced by start with DanceOff.instance.frameDelay.
     */
    public DanceCanvas() {
        frameCount = 0;
        showHit = false;
        roundResult = -1;
        startEnergy = 25;
        active = true;
        activeLane = -1;
        lanes = new int[10];
        timeLimit = 10;

        currentPlayer = 0;
        playerNames = new String[]{"EMPTY", "EMPTY"};
        misses = 0;
        dancerCount = 0;
        missCounts = new int[]{0, 0};
        playerFinished = new int[]{-1, -1};
        countdown = -1;
        pauseBlink = false;
        level = 2;
        try {
            initialize();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Joins the timer, ball and pause threads in that order, then releases and drops each one.
     * join blocks until that thread's run returns, so each thread must already be able to leave
     * its loop. A thread that is null is skipped, which makes a second call harmless.
     */
    public void stop() {
        System.out.println("clearMem()!!!");
        try {
            if (timerThread != null) {
                timerThread.join();
                timerThread.release();
                timerThread = null;
            }
            if (ballThread != null) {
                ballThread.join();
                ballThread.release();
                ballThread = null;
            }
            if (pauseThread != null) {
                pauseThread.join();
                pauseThread.release();
                pauseThread = null;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        System.gc();
    }

    /**
     * Both workers park in wait() on their own monitors while running is false. notifyAll may only
     * be called while holding that monitor, hence the synchronized blocks. BallThread holds its
     * monitor for its whole run except inside wait(), so the second block can only proceed once
     * that thread is waiting or finished.
     */
    public synchronized void resume() {
        running = true;
        synchronized (timerThread) {
            timerThread.notifyAll();
        }
        synchronized (ballThread) {
            ballThread.notifyAll();
        }
        if (DanceOff.instance.soundFlags[0]) {
            DanceOff.instance.playDanceMusic();
        }
    }

    /**
     * Draws one cell of a horizontal sprite strip. The clip limits output to a spriteW by spriteH
     * box at x,y, and the strip is shifted left by idxX cells. Example: idxX 2 and spriteW 17
     * place the strip at x - 34, so its third cell lands in the box.
     */
    public void drawClipped(Graphics g, Image img, int x, int y, int idxX, int spriteW, int spriteH) {
        g.setClip(x, y, spriteW, spriteH);
        g.drawImage(img, x - idxX * spriteW, y, 0);
    }

    /**
     * Same result as drawClipped, computing the strip offset before setting the clip.
     */
    public void drawSprite(Graphics g, Image img, int x, int y, int idxX, int spriteW, int spriteH) {
        int dx = x - idxX * spriteW;
        g.setClip(x, y, spriteW, spriteH);
        g.drawImage(img, dx, y, 0);
    }

    /**
     * Maps KEY_NUM1 through KEY_NUM9 to 1 through 9. Every other key, KEY_NUM0 included, gives -1,
     * which keyPressed treats as a pause or menu key.
     */
    private int keyToLane(int key) {
        int lane = -1;
        if (key == Canvas.KEY_NUM1) {
            lane = 1;
        } else if (key == Canvas.KEY_NUM2) {
            lane = 2;
        } else if (key == Canvas.KEY_NUM3) {
            lane = 3;
        } else if (key == Canvas.KEY_NUM4) {
            lane = 4;
        } else if (key == Canvas.KEY_NUM5) {
            lane = 5;
        } else if (key == Canvas.KEY_NUM6) {
            lane = 6;
        } else if (key == Canvas.KEY_NUM7) {
            lane = 7;
        } else if (key == Canvas.KEY_NUM8) {
            lane = 8;
        } else if (key == Canvas.KEY_NUM9) {
            lane = 9;
        }
        return lane;
    }

    /**
     * Runs from the constructor. Balls start at -20,-20 and every lane flag starts at -1 (not hit)
     * until start resets them.
     */
    private void initialize() throws Exception {
        System.out.println("JBINIT!!!!!!!!!!!!!!!!");
        DanceOff.instance.releaseScreens();
        // Copies the round counters and names from DanceOff.instance and takes its score and
        // status arrays by reference.
        loadSettings();
        platform = System.getProperty("microedition.platform");

        System.gc();
        faceIndex = 0;
        phase = 0;
        // Each ball starts with frame and lane equal to its index. The -20,-20 position keeps it
        // off the visible area until start and BallThread place it.
        for (int i = 0; i < dancers.length; i++) {
            dancers[i] = new Ball();
            dancers[i].frame = i;
            dancers[i].lane = i;
            dancers[i].x = -20;
            dancers[i].y = -20;
        }
        for (int i = 0; i < lanes.length; i++) {
            lanes[i] = -1;
        }
    }


    /**
     * Input runs on the event thread while BallThread runs alongside it. Scoring only reads
     * activeLane and writes lanes, hits, showHit and charge.
     */
    public void keyPressed(int keyCode) {
        int lane = keyToLane(keyCode);
        if (lane == -2) {
            return;
        }
        // Any non-digit key, or any key outside an active round or while it is paused, goes to
        // the pause/menu handling instead of scoring.
        if (lane == -1 || !roundActive || !running) {
            // Reaching this with running and roundActive both true means a non-digit key was
            // pressed during play, which pauses the game.
            if (running && roundActive) {
                running = false;
                if (DanceOff.instance.soundFlags[0]) {
                    DanceOff.instance.stopMusic();
                }
                // PauseThread loops only while canvas.running is false, so running must be cleared
                // before it starts. Otherwise it would exit at once without blinking.
                pauseThread = new PauseThread(this);
                pauseThread.start();
            } else if (!running) {
                // Exit from pause. roundActive is cleared before the workers are woken, so their
                // while loops end after wait() returns instead of resuming play.
                if (keyCode == -6) {
                    pauseThread.requestStop();
                    roundActive = false;
                    synchronized (timerThread) {
                        timerThread.notifyAll();
                    }
                    synchronized (ballThread) {
                        ballThread.notifyAll();
                    }
                    // stop() joins each worker thread, so the threads must already be woken
                    // here or join() would block forever on a waiting thread.
                    stop();
                    destroy();
                    // After teardown the display switches back to the screen returned by
                    // DanceOff.instance.startGame(0).
                    DanceOff mainApp = DanceOff.instance;
                    Display display = Display.getDisplay(mainApp);
                    System.out.println("MainDouble getMenu(0)");
                    display.setCurrent(mainApp.startGame(0));
                } else if (keyCode == -7) {
                    try {
                        pauseThread.requestStop();
                        pauseThread.join();
                        pauseThread.release();
                        pauseThread = null;
                        System.gc();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    resume();
                }
            }
        } else {
            // A digit is correct when it is one more than the ball's 0-based lane. Example:
            // activeLane 2 accepts key 3. With activeLane -1 no digit matches, so any digit
            // pressed outside the hit band costs energy.
            int active = activeLane;
            if (lane == active + 1) {
                // A ball that was already marked hit is not counted again if its key is pressed
                // twice.
                if (lanes[active] != 1) {
                    lanes[active] = 1;
                    hits++;
                    showHit = true;
                    DanceOff.instance.feedbackImage = DanceOff.instance.greatImage;
                }
            } else if (DanceOff.instance.gameState == 0) {
                charge -= (soloRound + 1);
                if (charge < 0) {
                    charge = 0;
                }
            } else if (DanceOff.instance.gameState == 1) {
                charge -= (pairRound + 1);
                if (charge < 0) {
                    charge = 0;
                }
            }
        }
    }

    /**
     * Drops the canvas's references to its buffer, balls and per-round arrays, clears both flags,
     * then joins the workers through stop. Nulling scores, missCounts and playerFinished here only
     * removes the canvas's references; DanceOff.instance still holds the same arrays.
     */
    public void destroy() {
        System.out.println("Destroy Main Game");
        buffer = null;
        dancers = null;
        lanes = null;
        scores = null;
        missCounts = null;
        playerFinished = null;
        roundActive = false;
        running = false;

        stop();
        System.gc();
    }

    /**
     * Integer counters are copied, but scores, playerNames, failCounts and playerStatus are array
     * references. Writes made through this canvas, including those by BallThread, therefore land
     * in DanceOff.instance's arrays.
     */
    public void loadSettings() {
        pairRound = DanceOff.instance.pairRound;
        soloRound = DanceOff.instance.roundCounter;
        playerCount = DanceOff.instance.playerCount;
        scores = DanceOff.instance.scores;
        nameOne = DanceOff.instance.player1Name;
        nameTwo = DanceOff.instance.player2Name;
        playerNames = DanceOff.instance.playerNames;
        misses = DanceOff.instance.missCount;
        dancerCount = DanceOff.instance.playerCount;
        missCounts = DanceOff.instance.failCounts;
        playerFinished = DanceOff.instance.playerStatus;
    }


    /**
     * Everything is drawn into the off-screen buffer and then copied to g in one drawImage.
     */
    public void paint(Graphics g) {
        // The buffer is created on the first paint at the size the canvas has then and is reused
        // afterwards.
        if (buffer == null) {
            height = getHeight();
            width = getWidth();
            buffer = Image.createImage(width, height);
        }
        Graphics gc = buffer.getGraphics();

        // 16777215 is 0xFFFFFF, white, so each frame starts from a blank buffer.
        gc.setColor(16777215);
        gc.fillRect(0, 0, getWidth(), getHeight());
        if (running) {
            gc.drawImage(DanceOff.instance.background, 0, 0, 0);

            gc.drawImage(DanceOff.instance.vialImage, 159, 40, 0);

            gc.drawImage(DanceOff.instance.leftLine, 2, 0, 0);
            if (!roundActive) {
                gc.drawImage(DanceOff.instance.statusImage,
                        (width - DanceOff.instance.statusImage.getWidth()) / 2, 30, 0);
            }

            gc.drawImage(DanceOff.instance.rightLine, 2, 176, 0);
            // Draws one bar per unit of energy, stacked upward 4 pixels apart from y 139. Example:
            // the starting charge of 25 fills y 139 up to y 43.
            int i = charge;
            for (int j = 0; j < i; j++) {
                gc.drawImage(DanceOff.instance.onImage, 160, 139 - j * 4, 0);
            }
            gc.setColor(0);

            gc.drawString("Hits: " + hits, 40, 185, 0);
            gc.drawString("Total: " + totalBalls, 100, 185, 0);
            if (!running) {
                gc.drawString("PAUSE", 50, 10, 0);
            } else {
                gc.drawString(playerNames[currentPlayer], 62, 10, 0);
            }

            if (showHit) {
                gc.drawImage(DanceOff.instance.feedbackImage,
                        (width - DanceOff.instance.feedbackImage.getWidth()) / 2,
                        30, 0);
            }

            if (!roundActive) {
                gc.drawImage(DanceOff.instance.frames[faceIndex],
                        60, 55, 0);
            } else {
                gc.drawImage(DanceOff.instance.frames[faceIndex],
                        60, 55, 0);
            }

            // Balls with y 164 or more are not drawn. BallThread places and respawns balls from y
            // 165, so they stay hidden until they rise into view.
            for (int k = 0; k < 4; k++) {
                if (dancers[k].y < 164) {
                    // A ball's frame selects its 17x17 circle cell, and its lane selects the 9x12
                    // digit cell. The digit is inset 4 and 2 pixels inside the circle.
                    drawClipped(gc, DanceOff.instance.circleImage, dancers[k].x,
                            dancers[k].y, dancers[k].frame, 17, 17);
                    drawClipped(gc, DanceOff.instance.numbersImage,
                            dancers[k].x + 4, dancers[k].y + 2,
                            dancers[k].lane, 9, 12);
                }
            }

            // Replaces the clip left by the last ball so the exit icon shows in its 27x27 corner
            // box.
            gc.setClip(2, 0, 27, 27);
            gc.drawImage(DanceOff.instance.exitImage, 2, 0, 0);

        } else {
            // Paused screen: the PAUSE label appears only on the blink phases that PauseThread
            // toggles, above the Exit and Continue labels.
            gc.setColor(0);

            if (pauseBlink) {
                gc.drawString("PAUSE", 70, 90, 0);
            }
            gc.drawString("Exit", 5, 185, 0);
            gc.drawString("Continue", 110, 185, 0);
        }
        g.drawImage(buffer, 0, 0, 0);
    }

    /**
     * Resets one round: energy back to 25, counters and result cleared, dancing frames and music
     * restored. It then rebuilds the balls and starts a new timer and ball thread. Round counters,
     * names and scores are left untouched, so the same game continues with the next or repeated
     * round.
     */
    public void start() {
        timeLimit = 10;
        charge = 25;
        hits = 0;
        totalBalls = 0;
        active = true;
        roundResult = -1;
        running = true;

        DanceOff.instance.releaseScreens();
        DanceOff.instance.finished = false;
        DanceOff.instance.endState = -1;
        countdown = 10;
        DanceOff.instance.frames = DanceOff.instance.danceFrames[0];
        faceIndex = 0;
        phase = 0;
        level = DanceOff.instance.frameDelay;

        // All three difficulty branches set a 30-ball round and playerCount 4, also written back
        // to DanceOff.instance. Any other difficulty keeps the earlier values.
        if (DanceOff.instance.difficulty == 0) {
            roundLength = 30;
            playerCount = 4;
            DanceOff.instance.playerCount = 4;
        } else if (DanceOff.instance.difficulty == 1) {
            roundLength = 30;
            playerCount = 4;
            DanceOff.instance.playerCount = 4;
        } else if (DanceOff.instance.difficulty == 2) {
            roundLength = 30;
            playerCount = 4;
            DanceOff.instance.playerCount = 4;
        }

        // Fresh Ball objects go into the same array that BallThread receives below, so the new
        // thread moves exactly the balls paint draws.
        for (int i = 0; i < dancers.length; i++) {
            dancers[i] = new Ball();
            dancers[i].frame = i;
            dancers[i].lane = i;
            dancers[i].x = -20;
            dancers[i].y = -20;
        }
        for (int i = 0; i < lanes.length; i++) {
            lanes[i] = -1;
        }

        if (DanceOff.instance.soundFlags[0]) {

            DanceOff.instance.stopMusic();
            DanceOff.instance.playLooped(DanceOff.instance.danceMusic, -1);
        }
        // Previous workers are released and dropped here without join before the new ones are
        // made.
        if (timerThread != null) {
            timerThread.release();
            timerThread = null;
        }
        if (ballThread != null) {
            ballThread.release();
            ballThread = null;
        }
        // Both flags must be true before the threads start. BallThread's loop tests roundActive,
        // and it parks itself as soon as running is false.
        roundActive = true;
        running = true;
        
        System.gc();
        timerThread = new AnimThread(this);
        ballThread = new BallThread(this, dancers);
        timerThread.start();
        ballThread.start();
        
        System.gc();
        repaint();
        System.out.println("" + Runtime.getRuntime().freeMemory());
    }

    /**
     * Game loop for one round. Every tick it moves each ball up by ballStep and sideways by its
     * dx, tracks which ball is in the hit band, and judges each ball that reaches the top as hit
     * or missed. When the round ends, by roundLength balls or by running out of energy, it records
     * the outcome and shows the next screen.
     */
    static class BallThread extends Thread {
        int ballStep;
        boolean roundActive;
        int dancerCount;
        /**
         * Thirty random values 0 to 3, used as the circle frame of each respawned ball.
         */
        int[] lanes;
        /**
         * Thirty random values 0 to 8, used as the lane, and so the digit, of each respawned ball.
         */
        int[] offsets;
        Ball[] dancers;
        private final DanceCanvas canvas;

        /**
         * Builds the random tables and spaces the balls out below the screen. The rise speed comes
         * from the difficulty.
         */
        public BallThread(DanceCanvas canvas, Ball[] dancers) {
            this.canvas = canvas;
            offsets = new int[30];
            lanes = new int[30];
            dancerCount = 0;
            roundActive = true;
            this.dancers = dancers;
            dancerCount = dancers.length;
            
            
            Random random = new Random();
            int idx = 0;
            while ( idx< 30) {
                // The unsigned shift clears the sign bit, so the remainders are never negative: 0
                // to 8 for lanes and 0 to 3 for frames.
                offsets[idx] = (random.nextInt() >>> 1) % 9;
                lanes[idx] = (random.nextInt() >>> 1) % 4;
                idx++;
            }
            int i = 0;
            for (; i < dancerCount; i++) {
                dancers[i].state = -1;
                dancers[i].lane = i;
                // Balls start at x 2, 4, 6 and 8 moving left. Their y is 165 plus 40 per index
                // plus a random 0 to 8, so they enter the screen one after another. Example: ball
                // 2 starts between y 245 and 253.
                dancers[i].x = i * 2 + 2;
                dancers[i].y = 165 + (i * 40 + offsets[i]);
                dancers[i].dx = -1;
                // ballStep is negative because balls move upward. Difficulty 0, 1 and 2 give 3, 5
                // and 6 pixels per tick; any other value leaves it 0 and the balls never rise.
                if (DanceOff.instance.difficulty == 0) {
                    ballStep = -3;
                } else if (DanceOff.instance.difficulty == 1) {
                    ballStep = -5;
                } else if (DanceOff.instance.difficulty == 2) {
                    ballStep = -6;
                }
            }
        }

        /**
         * Drops the thread's tables and ball array. After this a running loop would fail on them,
         * so it is meant for a thread that has finished.
         */
        public void release() {
        	System.out.println("Destroy NewAllBall");
            dancers = null;
            offsets = null;
            lanes = null;
            
            System.gc();
        }

        /**
         * run is synchronized so that wait() holds this thread's own monitor. That is the monitor
         * on which resume and the exit path call notifyAll.
         */
        public synchronized void run() {
            // The first tick waits until the loading screen's loader is done, then drops that
            // screen.
            if (DanceOff.instance.loadingScreen != null) {
                System.out.println("Erase");
                DanceOff.instance.loadingScreen.waitForLoader();
                DanceOff.instance.loadingScreen = null;
                System.gc();
            }
            // The label lets the deeply nested end-of-round branches leave both loops at once.
            rounds:
            while (canvas.roundActive) {
                Runtime runtime = Runtime.getRuntime();
                // Forces a collection when less than 5000 bytes remain free, checked once per
                // tick.
                if (runtime.freeMemory() < 5000L) {
                    runtime.gc();
                }
                int index = 0;
                while (index < dancerCount) {
                    if (index == 4) {
                        System.gc();
                    }
                    // bounce the ball between the lane edges, pausing a few frames at each edge
                    if (dancers[index].x <= 2 ||
                            dancers[index].x >= 12) {
                        // When a ball reaches x 2 or 12, it first stops (dx 0) for four ticks
                        // counted by animTick. Then flip is set, and on the next edge tick it
                        // steps one pixel inward and reverses. Example: a ball at 12 waits four
                        // ticks, moves to 11 with dx -1, and reaches 2 nine ticks later.
                        if (dancers[index].flip) {
                            dancers[index].flip = false;
                            if (dancers[index].x == 2) {

                                dancers[index].dx = 1;
                                dancers[index].x = 3;
                            } else if (dancers[index].x == 12) {
                                dancers[index].dx = -1;
                                dancers[index].x = 11;
                            }
                        } else {
                            dancers[index].dx = 0;

                            dancers[index].animTick = dancers[index].animTick + 1;
                            if (dancers[index].animTick == 4) {
                                dancers[index].flip = true;
                                dancers[index].animTick = 0;
                            }
                        }
                    }
                    // A ball at or above the top has left the hit band. It goes back to y 165 and
                    // counts toward the round.
                    if (dancers[index].y <= 0) {
                        roundActive = false;
                        dancers[index].y = 165;

                        canvas.totalBalls++;
                        // The round is complete once roundLength balls have passed, whether hit or
                        // not. roundActive is cleared so the outer loop would end, and the winner
                        // music and a two-second pause happen only with sound on.
                        if (canvas.totalBalls == canvas.roundLength) {
                            canvas.roundActive = false;
                            canvas.running = true;
                            canvas.roundResult = 1;
                            canvas.timerThread.state = 1;
                            canvas.showHit = false;
                            DanceOff.instance.statusImage = DanceOff.instance.finishedImage;
                            canvas.repaint();
                            if (DanceOff.instance.soundFlags[0]) {
                                DanceOff.instance.stopMusic();
                                DanceOff.instance.playLooped(DanceOff.instance.winnerMusic, 1);
                                try {
                                    Thread.sleep(2000L);
                                    System.gc();
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                            }
                            if (DanceOff.instance.gameState == 1) {
                                // scores holds one row per round: columns 0 and 1 are each
                                // player's hits, -1 for a failed round, and columns 2 and 3 their
                                // percentage. Example: 24 hits of 30 store 80.
                                canvas.scores[canvas.pairRound][canvas.currentPlayer] = canvas.hits;

                                int percent = (canvas.hits * 100) /
                                        canvas.roundLength;
                                canvas.scores[canvas.pairRound][canvas.currentPlayer + 2] = percent;

                                DanceOff.instance.multiScores.save(canvas.nameOne, canvas.nameTwo, canvas.scores, canvas.pairRound);

                                // This player completed the pair round; the results were saved
                                // just above.
                                canvas.playerFinished[canvas.currentPlayer] = 1;
                                // Player 1 completing while player 0 failed this pair round ends
                                // the game at once in favour of nameTwo.
                                if (canvas.currentPlayer == 1 && canvas.playerFinished[0] == 0) {
                                    DanceOff.instance.endState = 10;
                                    Display.getDisplay(DanceOff.instance).setCurrent(DanceOff.instance.createMessageBox(2, "Dance Off " +
                                                                               (canvas.pairRound + 1) +
                                                                               " : ",
                                                                               " " +
                                                                               canvas.nameTwo +
                                                                               " won the game!"));
                                    break rounds;
                                }
                                canvas.playerFinished[canvas.currentPlayer] = 1;
                                // The turn passes to the other player after each completed
                                // attempt.
                                if (canvas.currentPlayer == 0) {
                                    canvas.currentPlayer = 1;
                                } else if (canvas.currentPlayer == 1) {
                                    canvas.currentPlayer = 0;
                                }
                                // Once both players completed this pair round, the next pair round
                                // begins with statuses and failure counts reset.
                                if (canvas.playerFinished[0] == 1 && canvas.playerFinished[1] == 1) {
                                    canvas.pairRound++;
                                    System.out.println("YES " + canvas.pairRound);
                                    canvas.playerFinished[0] = -1;
                                    canvas.playerFinished[1] = -1;
                                    canvas.missCounts[0] = 0;
                                    canvas.missCounts[1] = 0;
                                }
                                // Reaching playerCount + 1 means the last round is done. pairRound
                                // is stepped back to the last valid row so that the message and
                                // the save refer to it.
                                if (canvas.pairRound == canvas.playerCount + 1) {
                                    Display display = Display.getDisplay(DanceOff.instance);
                                    canvas.pairRound--;
                                    DanceOff.instance.endState = 10;

                                    int firstKOL = 0;
                                    int secondKOL = 0;
                                    int kolm = 0;
                                    // Totals sum each player's hits over rows 0 to playerCount. A
                                    // failed row counts as -1. Example: 24, -1, 20, 30, 28 gives
                                    // 101.
                                    for (int round = 0; round <= canvas.playerCount; round++) {
                                        firstKOL += canvas.scores[round][0];

                                        secondKOL += canvas.scores[round][1];
                                        kolm += canvas.roundLength;
                                    }

                                    if (firstKOL > secondKOL) {
                                        display.setCurrent(DanceOff.instance.createMessageBox(2,
                                                "Dance Off " + (canvas.pairRound + 1) +
                                                " : ",
                                                " " + canvas.nameOne +
                                                " won the game!"));
                                    } else if (secondKOL > firstKOL) {
                                        display.setCurrent(DanceOff.instance.createMessageBox(2,
                                                "Dance Off " + (canvas.pairRound + 1) +
                                                " : ",
                                                " " + canvas.nameTwo +
                                                " won the game!"));
                                    } else if (firstKOL == secondKOL) {
                                        display.setCurrent(DanceOff.instance.createMessageBox(2,
                                                "Dance Off " + (canvas.pairRound + 1) +
                                                " : ",
                                                " Nobody won!"));
                                    }
                                    DanceOff.instance.multiScores.save(canvas.nameOne, canvas.nameTwo, canvas.scores, canvas.pairRound);
                                } else {
                                    // Game not over: a type-0 box names the player whose turn is
                                    // next.
                                    Display.getDisplay(DanceOff.instance).setCurrent(DanceOff.instance.createMessageBox(0, "Dance Off " +
                                            (canvas.pairRound + 1) +
                                            " : ",
                                            canvas.playerNames[canvas.currentPlayer]));
                                }
                            } else if (DanceOff.instance.gameState == 0) {
                                System.gc();

                                // Solo mode uses the same row layout as pair mode, with the
                                // current player's columns.
                                canvas.scores[canvas.soloRound][canvas.currentPlayer] = canvas.hits;

                                int percent = (canvas.hits * 100) /
                                        canvas.roundLength;
                                canvas.scores[canvas.soloRound][canvas.currentPlayer + 2] = percent;

                                Display display = Display.getDisplay(DanceOff.instance);
                                // soloRound equal to playerCount means the final round, index 4,
                                // just ended; the game total decides a high-score entry.
                                if (canvas.soloRound == canvas.playerCount) {
                                    boolean highScore = false;

                                    int total = 0;
                                    int maxTotal = 0;
                                    for (int round = 0; round <= canvas.playerCount; round++) {
                                        total += canvas.scores[round][0];

                                        maxTotal += canvas.roundLength;
                                    }

                                    if (DanceOff.instance.difficulty == 0) {
                                        highScore = DanceOff.instance.easyScores.isHighScore(total);
                                    } else if (DanceOff.instance.difficulty == 1) {
                                        highScore = DanceOff.instance.mediumScores.isHighScore(total);
                                    } else if (DanceOff.instance.difficulty == 2) {
                                        highScore = DanceOff.instance.hardScores.isHighScore(total);
                                    }

                                    // Either way the display ends on a type-1 box for this round.
                                    // A high score is first added to the table for the current
                                    // difficulty under nameOne, with the whole-game percentage.
                                    if (!highScore) {
                                        display.setCurrent(DanceOff.instance.createMessageBox(1, "Dance Off " +
                                                (canvas.soloRound + 1) +
                                                " : ", ""));
                                    } else {
                                        System.out.println("kol==" + total + " " + maxTotal);
                                        // maxTotal is roundLength times playerCount + 1, 150 with
                                        // the current settings. A total of 120 gives 80.
                                        int totalPercent = (total * 100) / maxTotal;

                                        if (DanceOff.instance.difficulty == 0) {

                                            if (DanceOff.instance.easyScores != null) {
                                                DanceOff.instance.easyScores.addScore(total, canvas.nameOne, totalPercent);
                                            }
                                        } else if (DanceOff.instance.difficulty == 1) {

                                            if (DanceOff.instance.mediumScores != null) {
                                                DanceOff.instance.mediumScores.addScore(total, canvas.nameOne, totalPercent);
                                            }
                                        } else if (DanceOff.instance.difficulty == 2) {

                                            if (DanceOff.instance.hardScores != null) {
                                                DanceOff.instance.hardScores.addScore(total, canvas.nameOne, totalPercent);
                                            }
                                        }
                                    }
                                    display.setCurrent(DanceOff.instance.createMessageBox(1, "Dance Off " +
                                            (canvas.soloRound + 1) +
                                            " : ", ""));
                                } else {
                                    // Not the last round yet: advance soloRound and announce the
                                    // next one with a type-0 box.
                                    canvas.soloRound++;
                                    Display.getDisplay(DanceOff.instance).setCurrent(DanceOff.instance.createMessageBox(0, "Dance Off " +
                                            (canvas.soloRound + 1) +
                                            " : ",
                                            canvas.playerNames[canvas.currentPlayer]));
                                }

                                // Completing a round clears the solo failure count, so the limit
                                // of three counts failures since the last completed round.
                                canvas.misses = 0;
                            }
                            System.gc();
                            break rounds;
                        }
                        // The ball leaving the top releases the hit band if it still held this
                        // ball's lane.
                        if (canvas.activeLane == dancers[index].lane) {
                            canvas.activeLane = -1;
                        }
                        // Flag 1 means the key was pressed while this ball was in the band. It is
                        // reset so the next ball in this lane starts unhit; any other value is a
                        // miss.
                        if (canvas.lanes[dancers[index].lane] == 1) {
                            canvas.lanes[dancers[index].lane] = -1;
                        } else {
                            // A missed ball costs the same energy as a wrong key: the round index
                            // plus one, clamped at zero.
                            if (canvas.charge > 0) {
                                if (DanceOff.instance.gameState == 0) {
                                    canvas.charge = canvas.charge - (canvas.soloRound + 1);
                                    if (canvas.charge < 0) {
                                        canvas.charge = 0;
                                    }
                                } else if (DanceOff.instance.gameState == 1) {
                                    canvas.charge = canvas.charge - (canvas.pairRound + 1);
                                    if (canvas.charge < 0) {
                                        canvas.charge = 0;
                                    }
                                }
                            }
                            canvas.lanes[dancers[index].lane] = -1;
                            canvas.showHit = true;
                            DanceOff.instance.feedbackImage = DanceOff.instance.oopsImage;
                            // Energy exhausted: lose the round. The timer thread is joined and
                            // released here, so start must create a new one.
                            if (canvas.charge <= 0) {
                                // Failure is shown with the failed image and fall frames. The
                                // timer thread is joined before it is released, so this thread
                                // blocks until the timer's run has returned.
                                canvas.roundResult = 0;
                                canvas.timerThread.state = 0;
                                canvas.faceIndex = 0;
                                canvas.running = true;
                                canvas.showHit = false;
                                if (DanceOff.instance.soundFlags[0]) {
                                    DanceOff.instance.stopMusic();
                                    DanceOff.instance.playLooped(DanceOff.instance.fallingMusic, 1);
                                }
                                DanceOff.instance.statusImage = DanceOff.instance.failedImage;
                                DanceOff.instance.frames = DanceOff.instance.fallFrames;
                                try {
                                    canvas.timerThread.join();
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                                canvas.roundActive = false;

                                canvas.timerThread.release();
                                canvas.timerThread = null;
                                System.gc();
                                canvas.repaint();
                                try {
                                    Thread.sleep(2000L);
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                                System.gc();

                                // Pair-mode failure: the player is marked failed for this pair
                                // round, the score row gets -1 and the failure count rises.
                                if (DanceOff.instance.gameState == 1) {
                                    canvas.playerFinished[canvas.currentPlayer] = 0;
                                    canvas.scores[canvas.pairRound][canvas.currentPlayer] =
                                            -1;

                                    canvas.missCounts[canvas.currentPlayer]++;
                                    // Third failure for this player in this pair round: the
                                    // percentage is set to 0 and the turn or game is settled
                                    // below.
                                    if (canvas.missCounts[canvas.currentPlayer] == 3) {
                                        canvas.scores[canvas.pairRound][canvas.currentPlayer] =
                                                -1;

                                        canvas.scores[canvas.pairRound][canvas.currentPlayer + 2] =
                                                0;

                                        // Player 0 is out: if player 1 has not yet played this
                                        // pair round, it becomes player 1's turn. If player 1
                                        // already has a status, no box is shown here.
                                        if (canvas.currentPlayer == 0) {
                                            if (canvas.playerFinished[1] == -1) {
                                                canvas.currentPlayer = 1;
                                                Display.getDisplay(DanceOff.instance).setCurrent(DanceOff.instance.
                                                        createMessageBox(0, "Dance Off " +
                                                             (canvas.pairRound + 1) +
                                                             " : ",
                                                             canvas.playerNames[canvas.currentPlayer]));

                                            }
                                        } else if (canvas.currentPlayer == 1) {
                                            // Both players failed this pair round, so the game
                                            // ends on the totals. These sum only rows below
                                            // playerCount, unlike the completed-game sum above.
                                            if (canvas.playerFinished[0] == 0) {
                                                Display display = Display.getDisplay(DanceOff.instance);
                                                DanceOff.instance.endState = 10;

                                                int firstTotal = 0;
                                                int secondTotal = 0;
                                                int maxTotal = 0;
                                                for (int round = 0; round < canvas.playerCount; round++) {
                                                    firstTotal += canvas.scores[round][0];

                                                    secondTotal += canvas.scores[round][1];

                                                    maxTotal += canvas.roundLength;
                                                }

                                                if (firstTotal > secondTotal) {
                                                    display.setCurrent(DanceOff.instance.
                                                            createMessageBox(2, "Dance Off " +
                                                            (canvas.pairRound + 1) + " : ",
                                                            " " + canvas.nameOne +
                                                            " won the game!"));
                                                }
                                                else if (secondTotal > firstTotal) {
                                                    display.setCurrent(DanceOff.instance.
                                                            createMessageBox(2, "Dance Off " +
                                                            (canvas.pairRound + 1) + " : ",
                                                            " " + canvas.nameTwo +
                                                            " won the game!"));
                                                }
                                                else if (firstTotal == secondTotal) {
                                                    display.setCurrent(DanceOff.instance.
                                                            createMessageBox(2, "Dance Off " +
                                                            (canvas.pairRound + 1) + " : ",
                                                            " Nobody won!"));
                                                }

                                                DanceOff.instance.multiScores.save(canvas.nameOne,
                                                        canvas.nameTwo,
                                                        canvas.scores,
                                                        canvas.pairRound);

                                            } else if (canvas.playerFinished[0] == 1) {
                                                // Player 1 is out after player 0 completed the
                                                // round, so nameOne wins.
                                                Display display = Display.getDisplay(DanceOff.instance);
                                                DanceOff.instance.endState = 10;
                                                display.setCurrent(DanceOff.instance.createMessageBox(2,
                                                        "Dance Off " + (canvas.pairRound + 1) + " : ",
                                                        ("" + canvas.nameOne + "  won the game!")));
                                            }
                                        }
                                        break rounds;
                                    }
                                    // Fewer than three failures: the same player retries the same
                                    // pair round after a type-0 box.
                                    Display.getDisplay(DanceOff.instance).setCurrent(DanceOff.instance.
                                            createMessageBox(0, "Dance Off " +
                                            (canvas.pairRound + 1) + " : ",
                                            canvas.playerNames[canvas.currentPlayer]));

                                    break rounds;
                                }
                                // Solo failure: the round row gets -1 hits and 0 percent, and the
                                // round index does not advance, so the next start repeats this
                                // round.
                                if (DanceOff.instance.gameState == 0) {
                                    canvas.scores[canvas.soloRound][canvas.currentPlayer] =
                                            -1;

                                    canvas.scores[canvas.soloRound][canvas.currentPlayer + 2] =
                                            0;

                                    canvas.misses++;
                                    // A third failure since the last completed round ends the solo
                                    // game with a type-1 box.
                                    if (canvas.misses == 3) {
                                        Display.getDisplay(DanceOff.instance).setCurrent(DanceOff.instance.createMessageBox(1,
                                                "Dance Off " + (canvas.soloRound + 1) + " : ",
                                                canvas.nameOne));

                                        break rounds;
                                    }
                                    Display.getDisplay(DanceOff.instance).setCurrent(DanceOff.instance.createMessageBox(0,
                                            "Dance Off " + (canvas.soloRound + 1) + " : ",
                                            canvas.nameOne));

                                }
                                // Every failure path leaves the loop; the next round needs start
                                // to create new workers.
                                break rounds;
                            }
                        }
                        // Respawn: the ball gets its next lane and frame from the tables at
                        // totalBalls. Here that index is 1 to 29, because the 30th ball ended the
                        // round above, so it stays inside the 30-entry tables.
                        dancers[index].state = -1;
                        dancers[index].lane = offsets[canvas.totalBalls];
                        dancers[index].frame = lanes[canvas.totalBalls];
                    } else if (dancers[index].y <= 19 &&
                            dancers[index].y >= 0) {
                        // y from 0 to 19 is the hit band. On the first tick of each pass, state
                        // changes from -1 to 1 and the previous feedback image is hidden.
                        if (dancers[index].state == -1) {
                            dancers[index].state = 1;
                            canvas.showHit = false;
                        }
                        // activeLane is set on every tick the ball is in the band; keyPressed
                        // compares the pressed digit against it.
                        canvas.activeLane = dancers[index].lane;
                    }
                    // At ballStep -6 a ball respawned at 165 needs 28 ticks to reach the top,
                    // about 2.4 s of sleeps; at -3 it needs 55. The band is crossed in three or
                    // four ticks at -6.
                    dancers[index].y += ballStep;

                    dancers[index].x += dancers[index].dx;
                    index++;
                }
                // One repaint per tick after all balls moved, then an 85 ms sleep, which sets the
                // game speed.
                canvas.repaint();
                try {
                    Thread.sleep(85L);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                // While paused, wait() releases this thread's monitor until notifyAll from resume
                // or the exit path. The loop then rechecks canvas.roundActive, which the exit path
                // has cleared.
                if (!canvas.running) {
                    try {
                        System.out.println("Go in Pause");
                        wait();
                    } catch (InterruptedException interrupted) {
                        System.err.println("Interrupted");
                    }
                }
            }
            System.out.println("NewAllBall end");
            System.gc();
        }
    }

    /**
     * Blinks the PAUSE label while the game is paused by toggling canvas.pauseBlink and repainting
     * every 500 ms. It ends when canvas.running becomes true or requestStop is called.
     */
    static class PauseThread extends Thread {
        int frames;
        boolean running;
        private final DanceCanvas canvas;
        public PauseThread(DanceCanvas c) {
            this.canvas = c;

            running = true;
            frames = 0;
        }

        public void release() {
        	System.out.println("Destroy MigPause");
            System.gc();
        }

        public synchronized void run() {
            System.gc();

            // The loop ends when running is true again or frames was set to 10; nothing else
            // changes frames.
            while (!canvas.running) {
                if (frames == 10) {
                    break;
                }
                canvas.pauseBlink = !canvas.pauseBlink;
                try {
                	canvas.repaint();
                    Thread.sleep(500L);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            System.out.println("MigPause end");
            System.gc();
        }

        /**
         * The loop checks frames before each toggle, so the thread ends within one 500 ms sleep.
         * That is why callers can join it right after.
         */
        public void requestStop() {
            frames = 10;
        }
    }

}
