/*
 * Runs a rhythm game on a double-buffered MIDP canvas: numbered balls rise up the screen, and the
 * player presses the digit key that matches a ball while it crosses a hit window near the top.
 * BallThread moves the balls, counts balls that reach the top, drains the charge bar on misses,
 * and at the end of each attempt records results into arrays shared with DanceOff.instance and
 * shows a message box. keyPressed reads activeLane and laneStates, which BallThread writes.
 * Pausing clears running, which parks the ball worker in wait() while PauseThread blinks the pause
 * text. start() must run before play because it creates and starts the workers; resume, the exit
 * soft key and stop act on them afterwards.
 */
package Ixlavik;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DanceCanvas2 extends BaseCanvas {
    /**
     * Toggled by PauseThread every 500 ms; the paused screen draws PAUSE only while it is true, so
     * the word blinks.
     */
    boolean pauseBlink;
    /**
     * Off-screen image the size of the canvas, created on the first paint; each frame is drawn
     * here and then copied to the screen with one drawImage.
     */
    Image backBuffer;
    int screenWidth;
    int screenHeight;
    /**
     * Accepted key presses in this attempt; laneStates keeps one ball pass from being counted
     * twice.
     */
    int hits;
    /**
     * Four balls, written by BallThread on every tick and read by paint.
     */
    Ball[] balls;
    BallThread ballThread;
    /**
     * Balls that have reached the top in this attempt; when it equals roundLength the attempt
     * ends. It also indexes BallThread's 30-entry lane and kind tables, so roundLength must stay
     * at most 30.
     */
    int total;
    int roundLength;
    String[] statusMessages;
    /**
     * Either 0 or 1. It selects the hits column (0 or 1) and the percent column (currentPlayer +
     * 2) of scores, and the matching entry of statusMessages, playerStatus and failCounts.
     */
    int currentPlayer;
    int playerCount;
    /**
     * Failed solo attempts; the third one ends the session, and a completed solo round resets it
     * to 0.
     */
    int missCount;
    int timerValue;
    PauseThread pauseThread;
    AnimThread animThread;
    /**
     * Lane of the ball now inside the hit window (y from 1 to 19), or -1 when there is none;
     * keyPressed accepts a digit equal to activeLane + 1.
     */
    int activeLane;
    /**
     * Indexed by lane (0 to 8): 1 once that lane has been hit during the current pass, -1
     * otherwise. BallThread resets the entry when the ball reaches the top.
     */
    int[] laneStates;
    boolean ready;
    /**
     * Holds -1 while playing, 1 after the round completes and 0 after the charge runs out.
     */
    int phaseFlag;
    /**
     * While true, paint draws DanceOff.instance.feedbackImage; it is cleared when a new ball
     * enters the hit window and at the end of an attempt.
     */
    boolean hitFlash;
    /**
     * Index of the last round. Rounds run from 0 to gameRounds, so the value 4 set in start()
     * gives five rounds.
     */
    int gameRounds;
    /**
     * Full charge; paint draws one bar segment per unit of charge.
     */
    int maxCharge;
    String platform;
    long startTime;
    /**
     * Failed attempts per player in the current two-player round; a third failure ends that
     * player's turn. Both entries reset to 0 once both players complete the round.
     */
    int[] failCounts;
    /**
     * State per player in the current two-player round: -1 not yet finished, 1 completed, 0
     * failed.
     */
    int[] playerStatus;
    int initialCount;
    int mode;

    /**
     * Sets starting values and then calls initGame. An exception there is printed and the
     * constructor still returns, which can leave entries of balls unfilled.
     */
    public DanceCanvas2() {
        balls = new Ball[4];

        hitFlash = false;

        playerCount = 0;
        missCount = 0;
        mode = 0;
        phaseFlag = -1;
        maxCharge = 25;
        charge = maxCharge;
        roundActive = true;
        running = true;
        // Ten entries cover lanes 0 to 8, the range BallThread draws lanes from.
        laneStates = new int[10];
        ready = true;
        activeLane = -1;
        initialCount = 10;
        currentPlayer = 0;
        // loadSettings, called from initGame, replaces these default arrays with the ones
        // DanceOff.instance holds.
        statusMessages = new String[] {"EMPTY", "EMPTY"};

        failCounts = new int[] {0, 0};

        playerStatus = new int[] {-1, -1};
        timerValue = -1;
        pauseBlink = false;
        level = 2;
        try {
            initGame();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * This joins each worker before releasing it. Callers must first clear roundActive (and wake
     * any waiting thread), or the join blocks.
     */
    public void stop() {
        try {
            if (animThread != null) {
                animThread.join();
                animThread.release();
                // Nulling each field lets a second call, such as the one from destroy, skip the
                // joins.
                animThread = null;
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
     * Sets running and wakes both workers. BallThread waits on its own monitor while paused, so
     * notifyAll must run while holding that same object. Both workers must exist, because
     * synchronizing on a null reference throws NullPointerException.
     */
    public synchronized void resume() {
        running = true;
        synchronized (animThread) {
            animThread.notifyAll();
        }
        synchronized (ballThread) {
            ballThread.notifyAll();
        }
    }

    /**
     * Draws one cell of a horizontal sprite strip. The clip limits drawing to a width-by-height
     * box at (x, y), and the strip is shifted left by frame * width. For frame 2 and width 17 the
     * strip is drawn at x - 34, so its columns 34 to 50 appear. The clip stays set after the call.
     */
    public void drawSprite(Graphics g, Image image, int x, int y, int frame, int width, int height) {
        g.setClip(x, y, width, height);
        g.drawImage(image, x - frame * width, y, 0);
    }

    /**
     * Does the same as drawSprite.
     */
    public void drawSpriteClip(Graphics g, Image image, int x, int y, int frame, int width, int height) {
        g.setClip(x, y, width, height);
        g.drawImage(image, x - frame * width, y, 0);
    }

    @Override
    public Display getDisplay() {
        return null;
    }

    /**
     * Maps the number keys 1 to 9 to their digits; every other key code, including KEY_NUM0, the
     * soft keys, star and pound, gives -1.
     */
    private int keyToDigit(int i) {
        int digit = -1;

        if (i == Canvas.KEY_NUM1)
            digit = 1;
        else if (i == Canvas.KEY_NUM2)
            digit = 2;
        else if (i == Canvas.KEY_NUM3)
            digit = 3;
        else if (i == Canvas.KEY_NUM4)
            digit = 4;
        else if (i == Canvas.KEY_NUM5)
            digit = 5;
        else if (i == Canvas.KEY_NUM6)
            digit = 6;
        else if (i == Canvas.KEY_NUM7)
            digit = 7;
        else if (i == Canvas.KEY_NUM8)
            digit = 8;
        else if (i == Canvas.KEY_NUM9)
            digit = 9;
        return digit;
    }

    /**
     * Pulls session state from DanceOff.instance and builds the four balls off screen at (-20,
     * -20); start() later rebuilds them, and BallThread places them below the screen.
     */
    private void initGame() throws Exception {
        System.out.println("JBINIT!!!!!!!!!!!!!!!!");
        
        DanceOff.instance.releaseScreens();
        loadSettings();

        platform = System.getProperty("microedition.platform");
        System.gc();

        for (int i = 0; i < balls.length; i++) {
            balls[i] = new Ball();
            balls[i].frame = i;
            balls[i].lane = i;
            balls[i].x = -20;
            balls[i].y = -20;
        }

        System.gc();
        System.out.println("10");
        
        // The value -1 marks every lane as not yet hit.
        for (int i = 0; i < laneStates.length; i++)
            laneStates[i] = -1;
    }

    /**
     * Routes a key by game state. While a round is live and not paused, a digit either scores the
     * ball in the hit window or costs charge, and any other key pauses. While paused, only the
     * left (-6) and right (-7) soft keys act. After an attempt ends, roundActive is false and
     * running is true, so every key is ignored.
     */
    public void keyPressed(int key) {
        int digit = keyToDigit(key);

        if (digit == -2)
            return;
        if (digit != -1 && roundActive && running) {
            // With no ball in the window activeLane is -1, so active + 1 is 0, which no digit
            // equals. The press then falls to the penalty branch, and laneStates is never indexed
            // with -1.
            int active = activeLane;
            if (digit == active + 1) {
                // A second press during the same pass is ignored, so each ball scores at most
                // once.
                if (laneStates[active] != 1) {
                    laneStates[active] = 1;
                    hits++;
                    hitFlash = true;
                    DanceOff.instance.feedbackImage = DanceOff.instance.greatImage;
                }
            } else if (DanceOff.instance.gameState == 0) {
                // A wrong digit costs one more than the current round index: at round index 2 that
                // is 3 of the 25 units. BallThread ends the attempt for an empty bar only when a
                // ball reaches the top unhit.
                charge -= soloRound + 1;
                if (charge < 0)
                    charge = 0;
            } else if (DanceOff.instance.gameState == 1) {
                charge -= pairRound + 1;
                if (charge < 0)
                    charge = 0;
            }
        } else if (running && roundActive) {
            // Any non-digit key pauses. Clearing running makes BallThread wait after its current
            // tick and switches paint to the pause screen, which PauseThread redraws as it blinks.
            running = false;
            pauseThread = new PauseThread(this);
            pauseThread.start();
        } else if (!running) {
            // left soft key
            if (key == -6) {
                // This is the exit path. roundActive is cleared before notifying so that the woken
                // threads leave their loops, and the joins in releaseResources can then return.
                pauseThread.stopPause();
                roundActive = false;
                synchronized (animThread) {
                    animThread.notifyAll();
                }
                synchronized (ballThread) {
                    ballThread.notifyAll();
                }
                // stop joins the three workers. destroy then clears this canvas's references and
                // calls stop again, which finds them null.
                stop();
                destroy();
                DanceOff danceOff = DanceOff.instance;
                Display temp = Display.getDisplay(danceOff);
                
                System.out.println("MainDouble getMenu(0)");
                temp.setCurrent(danceOff.startGame(0));
            // right soft key
            } else if (key == -7) {
                try {
                    // stopPause ends the blink loop after at most one 500 ms sleep, so the join
                    // returns. resume then sets running and wakes the workers.
                    pauseThread.stopPause();
                    pauseThread.join();
                    pauseThread.release();
                    pauseThread = null;
                    System.gc();
                } catch (Exception exception1) {
                    exception1.printStackTrace();
                }
                resume();
            }
        }
    }

    /**
     * Drops this canvas's references and ends the workers. Clearing roundActive and running first
     * lets the worker loops end before stop joins them. A worker parked in wait() still needs a
     * notifyAll from the caller, as the exit path of keyPressed provides.
     */
    public void destroy() {
        System.out.println("Destroy Main Game");
        backBuffer = null;
        balls = null;
        laneStates = null;
        // scores, failCounts and playerStatus refer to the same arrays DanceOff.instance holds, so
        // this drops only this canvas's references.
        scores = null;
        failCounts = null;
        playerStatus = null;
        roundActive = false;
        running = false;
        stop();
        System.gc();
    }

    /**
     * Copies the round counters and names from DanceOff.instance. The array fields (scores,
     * statusMessages, failCounts, playerStatus) take the same array objects, so writes made during
     * play are seen through DanceOff. The int counters such as pairRound and soloRound are copies,
     * and later changes to them stay in this canvas.
     */
    public void loadSettings() {
        pairRound = DanceOff.instance.pairRound;
        soloRound = DanceOff.instance.roundCounter;
        gameRounds = DanceOff.instance.playerCount;
        scores = DanceOff.instance.scores;
        nameOne = DanceOff.instance.player1Name;
        nameTwo = DanceOff.instance.player2Name;
        statusMessages = DanceOff.instance.playerNames;
        missCount = DanceOff.instance.missCount;
        playerCount = DanceOff.instance.playerCount;
        failCounts = DanceOff.instance.failCounts;
        playerStatus = DanceOff.instance.playerStatus;
    }

    /**
     * Draws each frame into backBuffer and copies it to the screen. The running branch draws the
     * playfield: background, charge bar, hit and total counters, player text, feedback, dancer
     * frame, visible balls and the exit icon. The paused branch draws only the blinking PAUSE and
     * the soft key labels.
     */
    public void paint(Graphics g) {
        // The buffer is created once, at the canvas size seen by the first paint.
        if (backBuffer == null) {
            screenHeight = getHeight();
            screenWidth = getWidth();
            backBuffer = Image.createImage(screenWidth, screenHeight);
        }

        // getGraphics gives a new Graphics with a full clip, so the clip drawSprite left in the
        // previous frame does not carry over.
        Graphics backGraphics = backBuffer.getGraphics();
        backGraphics.setColor(0xFFFFFF);
        backGraphics.fillRect(0, 0, getWidth(), getHeight());

        if (running) {
            backGraphics.drawImage(DanceOff.instance.background, 0, 0, 0);
            backGraphics.drawImage(DanceOff.instance.vialImage, 159, 40, 0);
            backGraphics.drawImage(DanceOff.instance.leftLine, 2,0, 0);
            // statusImage (the finished or the failed image) is shown once roundActive is cleared
            // at the end of an attempt.
            if (!roundActive)
                backGraphics.drawImage(DanceOff.instance.statusImage, (screenWidth - DanceOff.instance.statusImage.getWidth()) / 2, 30, 0);
            backGraphics.drawImage(DanceOff.instance.rightLine, 2, 176, 0);
            // Draws one segment per unit of charge, 4 pixels apart and growing upward from y 139.
            // A full charge of 25 puts the top segment at 139 - 24 * 4 = 43.
            for (int i = 0; i < charge; i++) {
                backGraphics.drawImage(DanceOff.instance.onImage, 160, 139 - i * 4, 0);
            }
            
            backGraphics.setColor(0);
            backGraphics.drawString("Hits: " + hits, 40, 185, 0);
            backGraphics.drawString("Total: " + total, 100, 185, 0);
            if (running == false) {
                backGraphics.drawString("PAUSE", 50, 10, 0);
            } else {
                backGraphics.drawString(statusMessages[currentPlayer], 62, 10, 0);
            }
           
            if (hitFlash)
                backGraphics.drawImage(DanceOff.instance.feedbackImage, (screenWidth - DanceOff.instance.feedbackImage.getWidth()) / 2, 30, 0);
            if (!roundActive) {
                // faceIndex picks the dancer frame from DanceOff.instance.frames, which BallThread
                // switches to fallFrames on failure.
                backGraphics.drawImage(DanceOff.instance.frames[faceIndex], 60, 55, 0);
            } else {
                backGraphics.drawImage(DanceOff.instance.frames[faceIndex], 60, 55, 0);
            }
            for (int i = 0; i <4; i++) {
                // Balls start at y 165 or lower and stay hidden until they rise above 164.
                if ( balls[i].y < 164) {
                    // The circle cell comes from frame and the number cell from lane, which is
                    // also the key digit minus one.
                    drawSprite(backGraphics, DanceOff.instance.circleImage, balls[i].x, balls[i].y, balls[i].frame, 17, 17);
                    drawSprite(backGraphics, DanceOff.instance.numbersImage, balls[i].x + 4, balls[i].y + 2, balls[i].lane, 9, 12);
                }
            }
            // This sets its own clip, because the last drawSprite left the clip on a ball cell.
            backGraphics.setClip(2, 0, 27, 27);
            backGraphics.drawImage(DanceOff.instance.exitImage, 2, 0, 0);
        } else {
            backGraphics.setColor(0);
            // PauseThread flips pauseBlink every 500 ms.
            if (pauseBlink)
                backGraphics.drawString("PAUSE", 70, 90, 0);
            // The labels match keyPressed: the left soft key exits and the right one continues.
            backGraphics.drawString("Exit", 5, 185, 0);
            backGraphics.drawString("Continue", 110, 185, 0);
        }
        g.drawImage(backBuffer, 0, 0, 0);
    }

    /**
     * This starts a new attempt. Old worker threads are dropped before new ones are created.
     * roundActive and running must be true before start(), or the ball loop would exit at once.
     */
    public void start() {
        initialCount = 10;
        charge = 25;
        hits = 0;
        total = 0;
        ready = true;
        phaseFlag = -1;
        running = true;
        DanceOff.instance.releaseScreens();
        DanceOff.instance.finished = false;
        DanceOff.instance.endState = -1;
        timerValue = 10;
        DanceOff.instance.frames = DanceOff.instance.danceFrames[0];
        faceIndex = 0;
        phase = 0;
        level = DanceOff.instance.frameDelay;
        // All three difficulties set a 30-ball round and 4 as the last round index. Here
        // difficulty changes nothing; in BallThread it picks the ball speed and the high-score
        // table.
        if (DanceOff.instance.difficulty == 0) {
            roundLength = 30;
            gameRounds = 4;
            DanceOff.instance.playerCount = 4;
        } else if (DanceOff.instance.difficulty == 1) {
            roundLength = 30;
            gameRounds = 4;
            DanceOff.instance.playerCount = 4;
        } else if (DanceOff.instance.difficulty == 2) {
            roundLength = 30;
            gameRounds = 4;
            DanceOff.instance.playerCount = 4;
        }
        // Recrear todas las bolas
        for (int i = 0; i < balls.length; i++) {
            balls[i] = new Ball();
            balls[i].frame = i;
            balls[i].lane = i;
            balls[i].x = -20;
            balls[i].y = -20;
        }
        for (int i = 0; i < laneStates.length; i++)
            laneStates[i] = -1;
        if (animThread != null) {
            animThread.release();
            animThread = null;
        }
        if (ballThread != null) {
            ballThread.release();
            ballThread = null;
        }
        roundActive = true;
        running = true;

        System.gc();

        animThread = new AnimThread(this);
        // BallThread's constructor moves the new balls below the screen and fills the random lane
        // and kind tables for this attempt.
        ballThread = new BallThread(this, balls);

        animThread.start();
        ballThread.start();

        System.gc();
        repaint();
    }
    
    


    /**
     * Game loop for one attempt. Every 85 ms it moves each ball, handles any ball reaching the
     * top, then repaints, and it waits on its own monitor while paused. It ends by breaking out of
     * mainLoop when the attempt completes or fails, or when roundActive is cleared.
     */
    static class BallThread
            extends Thread {

        int ballCount;
        Ball balls[];
        boolean moving;
        /**
         * Pixels added to y on each tick; the value is negative, so balls rise. Difficulty picks
         * -3, -5 or -6.
         */
        int ballStep;
        /**
         * Thirty random lanes from 0 to 8, one per ball launched, indexed by outer.total.
         */
        int ballOffsets[];
        /**
         * Thirty random circle cells from 0 to 3, indexed the same way as ballOffsets.
         */
        int ballKinds[];
        private final DanceCanvas2 outer;
        
        public BallThread(DanceCanvas2 canvas, Ball ball[]) {
            super();
            outer = canvas;
            ballOffsets = new int[30];
            ballKinds = new int[30];
            ballCount = 0;
            moving = true;
            balls = ball;
            ballCount = ball.length;
            Random rand = new Random();
            for (int i=0; i<30; i++){
            // The unsigned shift clears the sign bit, so the remainder is 0 to 8 rather than
            // possibly negative.
            ballOffsets[i] = (rand.nextInt() >>> 1) %9;
           
            ballKinds[i] = (rand.nextInt() >>> 1) %4;
            
           }
            
            // Balls start at x 2, 4, 6 and 8 moving left, and at y 165 plus 40 per ball plus a
            // random 0 to 8, so they rise into view one after another. Ball 2 with offset 5 starts
            // at 165 + 80 + 5 = 250.
            for (int l = 0; l < ballCount; l++) {
                ball[l].state = -1;
                ball[l].lane = l;
                ball[l].x = l * 2 + 2;
                ball[l].y = 165 + (l * 40 + ballOffsets[l]);
                ball[l].dx = -1;
                // ballStep is assigned once per ball with the same value each time; for any other
                // difficulty it keeps its default of 0.
                if (DanceOff.instance.difficulty==0) {    
                    ballStep = -3;
                 } else if (DanceOff.instance.difficulty==1)
                    ballStep = -5;
                  else if (DanceOff.instance.difficulty==2)
                    ballStep = -6;
            }
        }
        
        /**
         * Drops only the arrays; the thread itself ends through roundActive or a break out of
         * mainLoop.
         */
        public void release() {
            System.out.println("Destroy NewAllBall");
            balls = null;
            ballOffsets = null;
            ballKinds = null;
            System.gc();
        }
        
        /**
         * Synchronized so that the wait() below holds this thread object's monitor, the one that
         * resume and keyPressed notify.
         */
        public synchronized void run() {
            // If a loading screen exists, it is waited on once before the first tick and then
            // dropped.
            if (DanceOff.instance.loadingScreen != null) {
                System.out.println("Erase");
                DanceOff.instance.loadingScreen.waitForLoader();
                DanceOff.instance.loadingScreen = null;
                System.gc();
            }
            // leaving the ball loop early ends the thread
            mainLoop:
            while (outer.roundActive) {
                Runtime runtime = Runtime.getRuntime();
                // With fewer than 5000 bytes free, a collection is forced before the tick.
                if (runtime.freeMemory() < 5000L)
                    runtime.gc();
                for (int i = 0; i < ballCount; i++) {
                    if (i == 4)
                        System.gc();
                    
//Regra movimentaçao ao lado                    
                    if (balls[i].x <= 2 || balls[i].x >= 12) {
                        if (!balls[i].flip) {
                            
                            balls[i].dx = 0;//travando movimiento em x
                            balls[i].animTick = balls[i].animTick + 1;
                            
                            if (balls[i].animTick == 4) {
                                balls[i].flip = true;
                                balls[i].animTick = 0;
                            }
                        } else {
                            balls[i].flip = false;
                            
                            if (balls[i].x == 2) {
                                balls[i].dx = 1;
                                balls[i].x = 3;
                                
                            } else if (balls[i].x == 12) {
                                balls[i].dx = -1;
                                balls[i].x = 11;
                            }
                        }
                    }
                    
//regra nao acertado
                    if (balls[i].y <= 0) {
                       
                        // The ball has reached the top. It goes back to y 165 and is counted in
                        // total whether or not it was hit.
                        moving = false;
                        balls[i].y = 165;
                        outer.total++;
                        // The last ball of the round ends the attempt. Clearing roundActive stops
                        // key input and makes paint show statusImage, here the finished image,
                        // during the 2-second pause before the results.
                        if (outer.total == outer.roundLength) {
                            outer.roundActive = false;
                            outer.running = true;
                            outer.phaseFlag = 1;
                            outer.hitFlash = false;
                            DanceOff.instance.statusImage = DanceOff.instance.finishedImage;
                            
                            outer.repaint();
                            try {
                                Thread.sleep(2000L);
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                            // Two-player mode stores hits and percent in row pairRound; for
                            // example, 24 hits of 30 gives 24 * 100 / 30 = 80.
                            if (DanceOff.instance.gameState == 1) {
                                outer.scores[outer.pairRound][outer.currentPlayer] = outer.hits;
                                int percent = outer.hits * 100 / outer.roundLength;
                                outer.scores[outer.pairRound][outer.currentPlayer + 2] = percent;
                                DanceOff.instance.multiScores.save(outer.nameOne, outer.nameTwo, outer.scores, outer.pairRound);
                                outer.playerStatus[outer.currentPlayer] = 1;

                                // If player two completes a round in which player one failed,
                                // player two wins at once.
                                if (outer.currentPlayer == 1 && outer.playerStatus[0] == 0) {
                                    DanceOff.instance.endState = 10;
                                    Display.getDisplay(DanceOff.instance).setCurrent(DanceOff.instance.createMessageBox(2,"Dance Off " + (outer.pairRound + 1) + " : ", " " + outer.nameTwo + " won the game!"));
                                    break mainLoop;
                                }
                                outer.playerStatus[outer.currentPlayer] = 1;
                                // Turns alternate after each completed attempt.
                                if (outer.currentPlayer == 0) {
                                    outer.currentPlayer = 1;
                                } else if (outer.currentPlayer == 1) {
                                    outer.currentPlayer = 0;
                                }
                                // Once both players have completed the round, the next round
                                // begins with statuses and fail counts reset.
                                if (outer.playerStatus[0] == 1 && outer.playerStatus[1] == 1) {
                                    outer.pairRound++;
                                    System.out.println("YES " + outer.pairRound);
                                    outer.playerStatus[0] = -1;
                                    outer.playerStatus[1] = -1;
                                    outer.failCounts[0] = 0;
                                    outer.failCounts[1] = 0;
                                }
                                // Rounds run from 0 to gameRounds inclusive. After the last round,
                                // pairRound steps back one so the heading shows the round just
                                // played. The winner is decided by total hits summed over rows
                                // 0..gameRounds.
                                if (outer.pairRound == outer.gameRounds + 1) {
                                    Display display = Display.getDisplay(DanceOff.instance);
                                    outer.pairRound--;
                                    DanceOff.instance.endState = 10;
                                    // A round ended by three failures leaves -1 in that player's
                                    // hits column, and this value is added into the sums.
                                    int sum1 = 0;
                                    int sum2 = 0;
                                    int totalLength = 0;
                                    for (int r = 0; r <= outer.gameRounds; r++) {
                                        sum1 += outer.scores[r][0];
                                        sum2 += outer.scores[r][1];
                                        totalLength += outer.roundLength;
                                    }
                                    if (sum1 > sum2) {
                                        display.setCurrent(DanceOff.instance.createMessageBox(2,"Dance Off " + (outer.pairRound + 1) + " : ", " " + outer.nameOne + " won the game!"));
                                    } else if (sum2 > sum1) {
                                        display.setCurrent(DanceOff.instance.createMessageBox(2, "Dance Off " + (outer.pairRound + 1) + " : ", " " + outer.nameTwo + " won the game!"));
                                    } else if (sum1 == sum2) {
                                        display.setCurrent(DanceOff.instance.createMessageBox(2,"Dance Off " + (outer.pairRound + 1) + " : ", " Nobody won!"));
                                    }
                                    DanceOff.instance.multiScores.save(outer.nameOne, outer.nameTwo, outer.scores, outer.pairRound);
                                } else {
                                    // Otherwise the message for the next player's attempt is
                                    // shown.
                                    Display.getDisplay(DanceOff.instance).setCurrent(DanceOff.instance.createMessageBox(0,"Dance Off " + (outer.pairRound + 1) + " : ",outer.statusMessages[outer.currentPlayer]));
                                }
                            } else if (DanceOff.instance.gameState == 0) {
                                // Solo mode stores hits and percent in row soloRound, in the
                                // current player's columns.
                                System.gc();
                                outer.scores[outer.soloRound][outer.currentPlayer] = outer.hits;
                                
                                int result = (100 * outer.hits)/outer.roundLength;
                                outer.scores[outer.soloRound][outer.currentPlayer + 2] = result;
                                Display display = Display.getDisplay(DanceOff.instance);
                                
                                // In mode 0 (single player), the session ends once soloRound
                                // reaches gameRounds. Otherwise soloRound moves on and the next
                                // round is offered.
                                if (outer.soloRound == outer.gameRounds) {
                                    boolean won = false;
                                    int kol = 0;
                                    int max = 0;
                                    
                                    for (int z = 0; z <= outer.gameRounds; z++) {
                                        kol += outer.scores[z][0];
                                        max += outer.roundLength;
                                    }
                                    // The summed hits are submitted to the high score table for
                                    // the current difficulty. The percentage is kol*100/max. For
                                    // example, 120 hits over 5 rounds of 30 gives 120*100/150 = 80.
                                    if (DanceOff.instance.difficulty == 0)
                                        won = DanceOff.instance.easyScores.isHighScore(kol);
                                    else if (DanceOff.instance.difficulty == 1)
                                        won = DanceOff.instance.mediumScores.isHighScore(kol);
                                    else if (DanceOff.instance.difficulty == 2)
                                        won = DanceOff.instance.hardScores.isHighScore(kol);
                                    // Both branches end on the type 1 message box; a high score is
                                    // first added, with its percentage, to the table for the
                                    // current difficulty.
                                    if (!won) {
                                       display.setCurrent(DanceOff.instance.createMessageBox(1,"Dance Off " + (outer.soloRound + 1) + " : ", ""));
                                    } else {
                                        System.out.println("kol==" + kol + " " + max);
                                        int di;
                                        
                                        di = kol * 100 / max;
                                        if (DanceOff.instance.difficulty == 0) {
                                            if (DanceOff.instance.easyScores != null)
                                                DanceOff.instance.easyScores.addScore(kol, outer.nameOne, di);
                                            } 
                                        else if (DanceOff.instance.difficulty == 1) {
                                            if (DanceOff.instance.mediumScores != null)
                                                DanceOff.instance.mediumScores.addScore(kol, outer.nameOne, di);
                                        }
                                        else if (DanceOff.instance.difficulty == 2) {

                                            if (DanceOff.instance.hardScores != null)
                                                DanceOff.instance.hardScores.addScore(kol, outer.nameOne, di);
                                        }
                                    }
                                    display.setCurrent(DanceOff.instance.createMessageBox(1, "Dance Off " + (outer.soloRound + 1) + " : ", ""));
                                } else {
                                    // soloRound advances in this canvas's field, and message box
                                    // type 0 offers the next round.
                                    outer.soloRound++;
                                    Display.getDisplay(DanceOff.instance).setCurrent(DanceOff.instance.createMessageBox(0,"Dance Off " + (outer.soloRound + 1) + " : ", outer.statusMessages[outer.currentPlayer]));
                                }
                                // A completed solo round clears the failed-attempt count.
                                outer.missCount = 0;
                            }
                            System.gc();
                            // The worker for this attempt ends here; start() creates a new one for
                            // the next attempt.
                            break mainLoop;
                        }
                        // This ball leaves the hit window, so keys no longer match its lane.
                        if (outer.activeLane == balls[i].lane) {
                            outer.activeLane = -1;
                        }
                        // A lane that was hit is reset for its next pass. An unhit ball costs
                        // charge, just as a wrong key does, and shows the oops feedback.
                        if (outer.laneStates[balls[i].lane] == 1) {
                            outer.laneStates[balls[i].lane] = -1;
                        } else {
                            // At solo round index 1 each miss costs 2, so a full bar of 25 lasts
                            // 13 misses: 25 - 12 * 2 = 1, and the 13th miss clamps it to 0.
                            if (outer.charge > 0) {
                                if (DanceOff.instance.gameState == 0) {
                                    outer.charge = outer.charge - (outer.soloRound + 1);
                                    if (outer.charge < 0)
                                        outer.charge = 0;
                                } else if (DanceOff.instance.gameState == 1) {
                                    outer.charge = outer.charge - (outer.pairRound + 1);
                                    if (outer.charge < 0)
                                        outer.charge = 0;
                                }
                            }
                            outer.laneStates[balls[i].lane] = -1;
                            outer.hitFlash = true;
                            DanceOff.instance.feedbackImage = DanceOff.instance.oopsImage;
                           if (DanceOff.instance.soundFlags[1] && outer.roundActive) {
                           }
                        
                            // An empty bar fails the attempt. The dancer switches to the falling
                            // frames and statusImage to the failed image, and this thread waits
                            // for the animation worker to end before it clears roundActive and
                            // drops that worker.
                            if (outer.charge <= 0) {
                                outer.phaseFlag = 0;
                                outer.animThread.state = 0;
                                outer.faceIndex = 0;
                                outer.running = true;
                                outer.hitFlash = false;
                                DanceOff.instance.statusImage = DanceOff.instance.failedImage;
                                DanceOff.instance.frames = DanceOff.instance.fallFrames;
                                try {
                                    outer.animThread.join();
                                } catch (Exception exception2) {
                                    exception2.printStackTrace();
                                }
                                outer.roundActive = false;
                                outer.animThread.release();
                                outer.animThread = null;
                                System.gc();
                                try {
                                    Thread.sleep(2000L);
                                } catch (Exception exception3) {
                                    exception3.printStackTrace();
                                }
                                // On a two-player failure the attempt is scored -1, and the same
                                // player retries until a third failure in the round.
                                if (DanceOff.instance.gameState == 1) {
                                    outer.playerStatus[outer.currentPlayer] = 0;
                                    outer.scores[outer.pairRound][outer.currentPlayer] = -1;
                                    outer.failCounts[outer.currentPlayer]++;
                                    // On the third failure the turn passes. Player one hands over
                                    // to player two if player two has not finished this round. If
                                    // player two fails after player one has failed, the game ends
                                    // on total hits; if player one completed the round, player one
                                    // wins.
                                    if (outer.failCounts[outer.currentPlayer] == 3) {
                                        outer.scores[outer.pairRound][outer.currentPlayer] = -1;
                                        outer.scores[outer.pairRound][outer.currentPlayer + 2] = 0;
                                        if (outer.currentPlayer == 0) {
                                            if (outer.playerStatus[1] == -1) {
                                                outer.currentPlayer = 1;
                                                Display.getDisplay(DanceOff.instance).setCurrent(DanceOff.instance.createMessageBox(0,"Dance Off " + (outer.pairRound + 1) + " : ", outer.statusMessages[outer.currentPlayer]));
                                            }
                                            break mainLoop;
                                        }
                                        if (outer.currentPlayer == 1) {
                                            if (outer.playerStatus[0] == 0) {
                                                Display display = Display.getDisplay(DanceOff.instance);
                                                DanceOff.instance.endState = 10;
                                                int sum1 = 0;
                                                int sum2 = 0;
                                                int totalLength = 0;
                                                // This sum covers rows 0 to gameRounds - 1.
                                                for (int n1 = 0; n1 < outer.gameRounds; n1++) {
                                                    sum1 += outer.scores[n1][0];
                                                    sum2 += outer.scores[n1][1];
                                                    totalLength += outer.roundLength;
                                                }
                                                if (sum1 > sum2) {
                                                    display.setCurrent(DanceOff.instance.createMessageBox(2,"Dance Off " + (outer.pairRound + 1) + " : ",  " " + outer.nameOne + " won the game!"));
                                                } else if (sum2 > sum1) {
                                                    display.setCurrent(DanceOff.instance.createMessageBox(2,"Dance Off " + (outer.pairRound + 1) + " : ", " " + outer.nameTwo + " won the game!"));
                                                } else if (sum1 == sum2) {
                                                    display.setCurrent(DanceOff.instance.createMessageBox(2,"Dance Off " + (outer.pairRound + 1) + " : ", " Nobody won!"));
                                                }
                                                DanceOff.instance.multiScores.save(outer.nameOne, outer.nameTwo, outer.scores, outer.pairRound);
                                                break mainLoop;
                                            }
                                            if (outer.playerStatus[0] == 1) {
                                                Display display = Display.getDisplay(DanceOff.instance);
                                                DanceOff.instance.endState = 10;
                                                display.setCurrent(DanceOff.instance.createMessageBox(2,"Dance Off " + (outer.pairRound + 1) + " : ",  "" + outer.nameOne + "  won the game!"));
                                            }
                                        }
                                        break mainLoop;
                                    }
                                    // With fewer than three failures, the same player is offered
                                    // another attempt.
                                    Display.getDisplay(DanceOff.instance).setCurrent(DanceOff.instance.createMessageBox(0,"Dance Off " + (outer.pairRound + 1) + " : ", outer.statusMessages[outer.currentPlayer]));
                                    break mainLoop;
                                }
                                // A solo failure scores the round -1 with 0 percent. The third
                                // failure shows the end message box (type 1); earlier ones offer a
                                // retry (type 0).
                                if (DanceOff.instance.gameState == 0) {
                                    outer.scores[outer.soloRound][outer.currentPlayer] = -1;
                                    outer.scores[outer.soloRound][outer.currentPlayer + 2] = 0;
                                    outer.missCount++;
                                    if (outer.missCount == 3) {
                                        Display.getDisplay(DanceOff.instance).setCurrent(DanceOff.instance.createMessageBox(1,"Dance Off " + (outer.soloRound + 1) + " : ",  outer.nameOne));
                                        break mainLoop;
                                    }
                                    Display.getDisplay(DanceOff.instance).setCurrent(DanceOff.instance.createMessageBox(0,"Dance Off " + (outer.soloRound + 1) + " : ", outer.nameOne));
                                }
                                break mainLoop;
                            }
                        }
                        // The recycled ball takes its next lane and circle cell from the tables,
                        // indexed by the number of balls counted so far.
                        balls[i].state = -1;
                        balls[i].lane = ballOffsets[outer.total];
                        balls[i].frame = ballKinds[outer.total];
                    } 
                    else if (balls[i].y <= 19 && balls[i].y >= 0) {
                      
                        // On the first tick inside the window, state marks the ball, so the
                        // feedback image is cleared only once per pass.
                        if (balls[i].state == -1) {
                            balls[i].state = 1;
                            outer.hitFlash = false;
                        }
                        // The last ball found in the window sets activeLane. Lanes are drawn at
                        // random, so two balls can share a lane and its laneStates entry.
                        outer.activeLane = balls[i].lane;
                    }
                    //y move
                    balls[i].y = balls[i].y + ballStep;
                    balls[i].x = balls[i].x + balls[i].dx;
                }

                // There is one repaint per tick after all balls move; with the 85 ms sleep, that
                // is at most about 12 frames a second.
                outer.repaint();
                try {
                    Thread.sleep(85L);
                } catch (Exception exception4) {
                    exception4.printStackTrace();
                }
                // When paused, the loop blocks in wait() until wakeThreads or the exit path calls
                // notifyAll. The roundActive check afterwards lets exit end the thread.
                if (!outer.running) {
                    try {
                        System.out.println("Go in Pause");
                        wait();
                    } catch (InterruptedException i) {
                        System.err.println("Interrupted");
                    }
                }
            }
            System.out.println("NewAllBall end");
            System.gc();
        }
    }

    /**
     * Blinks the pause screen. While the canvas is paused it flips pauseBlink and repaints every
     * 500 ms, and it stops when running becomes true or stopPause is called.
     */
    static class PauseThread
            extends Thread {

        /**
         * stopPause sets this to 10 to end the loop; nothing else changes it.
         */
        int elapsed;
        boolean active;
        private final DanceCanvas2 outer;
        
        public PauseThread(DanceCanvas2 canvas) {
            outer = canvas;
            active = true;
            elapsed = 0;
        }
        
      public void release() {
        System.out.println("Destroy MigPause");
        System.gc();
      }

    public synchronized void run() {
      System.gc();

      while (!outer.running && elapsed != 10) {
        outer.pauseBlink = !outer.pauseBlink;
        try {
          outer.repaint();
          Thread.sleep(500L);
        }catch (Exception exception) {
          exception.printStackTrace();
        }
      }
      System.out.println("MigPause end");
      System.gc();
    }

    /**
     * Ends the blink loop after its current sleep; keyPressed calls it before joining this thread.
     */
    public void stopPause() {
      elapsed = 10;
    }
  }
}
