/*
 * The game canvas that DanceOff.gameMode holds: the state that AnimThread and StartAnyKeyScreen
 * read from either game class, and the calls that start, stop, resume and destroy a round.
 */
package Ixlavik;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;

public abstract class BaseCanvas extends FullCanvas {
    boolean running;
    boolean roundActive;
    int charge;
    int faceIndex;
    int phase;
    int level;
    int pairRound;
    int soloRound;
    int[][] scores;
    String nameOne;
    String nameTwo;

    public abstract void start();

    public abstract void stop();

    public abstract void resume();

    public abstract void destroy();

    public Display getDisplay() {
        return Display.getDisplay(DanceOff.instance);
    }
}
