/*
 * Shows a loading canvas while a background thread counts three steps, builds the game canvas on
 * the second step, and then switches the display to that canvas and starts it. The thread is
 * started from the constructor, and waitForLoader joins it.
 */
package Ixlavik;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public class LoadingScreen extends FullCanvas implements Runnable{
    int loadStep=0;
    Thread loaderThread;
    public LoadingScreen() {
        System.out.println("Create Loading");
        try {
            startLoader();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void startLoader() throws Exception {
        loaderThread=new Thread(this);
        loaderThread.start();
    }

    public void waitForLoader() {
        System.out.println("Destroy Loading");
        try {
            // Blocks the caller until run has finished switching to and starting the game canvas.
            loaderThread.join();
            loaderThread=null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void advanceLoad() {
        // loadStep reaches 2 only on the second loop pass, so the canvas is created exactly once;
        // the platform system property chooses which game class is built.
        if (loadStep==2) {
            if ("Nokia7650".equals(System.getProperty("microedition.platform")))
                DanceOff.instance.gameMode=new DanceCanvas2();
            else
                DanceOff.instance.gameMode=new DanceCanvas();
        }
    }

    protected void paint(Graphics g) {
        System.out.println("PAINT");
        g.setColor(0xffffff);
        g.fillRect(0,0,getWidth(),getHeight());
        g.setColor(0);
        g.drawString("Please wait, loading...",15,95,0);
    }

    public void run() {
        for (int i=0;i<3;i++) {
            loadStep++;
            System.out.println("!"+loadStep);
            try {
                Thread.sleep(100);
                advanceLoad();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached after the third step, by which point advanceLoad has set gameMode.
        Display.getDisplay(DanceOff.instance).setCurrent(DanceOff.instance.gameMode);
        DanceOff.instance.gameMode.start();
        System.out.println("End of Loading");
    }
}
