/*
 * Shows a splash sequence while the MIDlet's music and images load, then hands over to the main
 * menu. A background thread advances stage once per pass and, on its first three passes, triggers
 * loadMusic, loadImages1 and loadImages2 in turn. A key press can also advance the stage and
 * trigger the same loads from the event thread; the started flags are set before each load so it
 * is not started twice. paint draws a logo, a second logo or the disco picture for stages 0 to 2,
 * and from stage 3 on calls finish to show the menu. dispose waits for the thread before dropping
 * the images.
 */
package Ixlavik;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends FullCanvas implements Runnable {

    Image discoImage = null;
    Image logoImage = null;
    Image phoneLogoImage = null;
    int canvasWidth = 0;
    int canvasHeight = 0;
    int stage = 0;
    boolean running = true;
    String statusText = "".intern();
    Thread loaderThread;
    /**
     * Milliseconds the loader thread sleeps on each pass.
     */
    int frameDelay = 100;

    public SplashCanvas() {
        super();
        try {
            loadImages();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The thread is started only after the images and canvas size are in place, because run
     * repaints at once and paint reads them.
     */
    private void loadImages() throws Exception {
        logoImage = Image.createImage("/i/logo.png");
        discoImage = Image.createImage("/i/disco.png");
        phoneLogoImage = Image.createImage("/i/PhoneLogo.png");

        canvasWidth = getWidth();
        canvasHeight = getHeight();

        loaderThread = new Thread(this);
        loaderThread.start();
    }

    boolean keyWasPressed = false;
    boolean musicStarted = false;
    boolean imagesStarted = false;
    boolean extraImagesStarted = false;

    /**
     * Lets the player skip ahead: stage 0 goes to 1 and loads music, 1 goes to 2 and loads the
     * first image set, and stage 2 loads the rest and shows the menu directly.
     */
    protected void keyPressed(int keyCode) {
        super.keyPressed(keyCode);
        System.out.println(keyCode);
        keyWasPressed = true;
        // running is cleared before startGame so the loader loop ends; startGame disposes this
        // canvas, which joins that thread.
        if (stage == 2) {
            running = false;
            if (!extraImagesStarted) {
                extraImagesStarted = true;
                try {
                    DanceOff.instance.loadImages2();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Display.getDisplay(DanceOff.instance).setCurrent(DanceOff.instance.startGame(0));
        } else {
            if (stage == 0) {
                stage = 1;
                repaint();
                if (!musicStarted) {
                    musicStarted = true;
                    try {
                        DanceOff.instance.loadMusic();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (stage == 1) {
                    stage = 2;
                    repaint();
                    if (!imagesStarted) {
                        imagesStarted = true;
                        try {
                            DanceOff.instance.loadImages1();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    public void dispose() {
        logoImage = null;
        discoImage = null;
        phoneLogoImage = null;
        try {
            if (loaderThread != null) {
                loaderThread.join();
                loaderThread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
    }

    /**
     * Logos are centred using the size read at construction; for example, a 100-pixel-wide logo on
     * a 176-pixel canvas is drawn at x = 38.
     */
    protected void paint(Graphics g) {
        if (stage == 0) {
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.drawImage(logoImage, (canvasWidth - logoImage.getWidth()) / 2, (canvasHeight - logoImage.getHeight()) / 2, 0);
        }
        if (stage == 1) {
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.drawImage(phoneLogoImage, (canvasWidth - phoneLogoImage.getWidth()) / 2, (canvasHeight - phoneLogoImage.getHeight()) / 2, 0);
        }
        if (stage == 2) {
            g.drawImage(discoImage, 0, 0, 0);
        }
        // Stage 3 is reached only through the thread's stage++, and finish then runs inside paint;
        // a paint that comes late, when stage has already passed 3, finishes as well.
        if (stage >= 3) {
            finish();
        }
    }

    /**
     * Each pass repaints, starts the next pending load and sleeps frameDelay, plus another 100 ms
     * once any key has been pressed, before stage++. The loop stops when finish or keyPressed
     * clears running; until then stage can pass 3, and the next paint calls finish.
     */
    public void run() {
        while (running) {
            repaint();
            try {
                if (!musicStarted) {
                    musicStarted = true;
                    try {
                        DanceOff.instance.loadMusic();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!imagesStarted) {
                    imagesStarted = true;
                    try {
                        DanceOff.instance.loadImages1();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!extraImagesStarted) {
                    extraImagesStarted = true;
                    try {
                        DanceOff.instance.loadImages2();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                Thread.sleep(frameDelay);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (keyWasPressed) {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            stage++;
        }
    }

    /**
     * Called from paint from stage 3 on; clearing running first lets the join in dispose return.
     */
    public void finish() {
        running = false;
        Display.getDisplay(DanceOff.instance).setCurrent(DanceOff.instance.startGame(0));
    }
}
