/*
 * Full-screen view of the saved scores. It opens on the table for the current difficulty and lets
 * the player cycle through easy, medium, hard and the multiplayer record. Key code -7 steps
 * levelIndex through 0, 1, 2, 3 and back to 0, picking the matching table from the MIDlet; key
 * code -6 returns to a new main menu. paint draws the background image, then either the three rows
 * of the chosen table or, at index 3, both player names and one line per stored level from the
 * ScoreStore.
 */
package Ixlavik;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HighScoreCanvas extends FullCanvas {
    Image pointsImage = null;
    HighScoreTable scores = null;
    ScoreStore multiScores = null;
    /**
     * Values 0 to 2 select a HighScoreTable, and 3 selects multiScores.
     */
    int levelIndex = 0;


    public HighScoreCanvas() {
        super();
        System.out.println("Create HighScore");
        try {
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() throws Exception {
        // Only difficulties 0 to 2 map to a table; any other value leaves scores null.
        levelIndex = DanceOff.instance.difficulty;
        if (levelIndex == 0) {
            scores = DanceOff.instance.easyScores;
        } else if (levelIndex == 1) {
            scores = DanceOff.instance.mediumScores;
        } else if (levelIndex == 2) {
            scores = DanceOff.instance.hardScores;
        }

        pointsImage = Image.createImage("/i/points.png");
    }

    public void keyPressed(int key) {
        System.out.println(key);
        if (key == -6) {
            Display.getDisplay(DanceOff.instance).setCurrent(DanceOff.instance.startGame(0));
        } else if (key == -7) {
            levelIndex++;
            if (levelIndex == 4) {
                levelIndex = 0;
            }

            if (levelIndex == 0) {
                scores = DanceOff.instance.easyScores;
            } else if (levelIndex == 1) {
                scores = DanceOff.instance.mediumScores;
            } else if (levelIndex == 2) {
                scores = DanceOff.instance.hardScores;
            } else if (levelIndex == 3) {
                // At index 3, scores still holds the hard table, so paint relies on the levelIndex
                // check rather than on scores being null.
                multiScores = DanceOff.instance.multiScores;
            }
            repaint();
        }
    }

    public void release() {
        System.out.println("Destroy HighScore");
        pointsImage = null;
        scores = null;
        multiScores = null;
        System.gc();
    }

    protected void paint(Graphics g) {
        g.drawImage(pointsImage, 0, 0, 0);
        g.drawString("Menu", 5, 190, Graphics.TOP | Graphics.LEFT);
        g.drawString("Next", 140, 190, Graphics.TOP | Graphics.LEFT);
        if (levelIndex == 0) {
            g.drawString("EASY", 60, 20, Graphics.TOP | Graphics.LEFT);
        } else if (levelIndex == 1) {
            g.drawString("MEDIUM", 60, 20, Graphics.TOP | Graphics.LEFT);
        } else if (levelIndex == 2) {
            g.drawString("HARD", 60, 20, Graphics.TOP | Graphics.LEFT);
        }

        // Entries are drawn 20 pixels apart starting at y = 40, so the three rows land at 40, 60
        // and 80.
        if ((scores != null) && (levelIndex != 3)) {
            for (int i = 0; i < scores.names.length; i++) {
                g.drawString(scores.names[i] + "     " + scores.scores[i] + "     " + scores.points[i] + "%",
                        20, 40 + i * 20, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            g.drawString(multiScores.name1, 20, 10, Graphics.TOP | Graphics.LEFT);
            g.drawString(multiScores.name2, 110, 10, Graphics.TOP | Graphics.LEFT);
            // Rows 0 to level inclusive are drawn 15 pixels apart. Columns 0 and 1 hold each
            // player's score and columns 2 and 3 their percentages, with -1 in a score column
            // meaning that player failed.
            for (int i = 0; i <= multiScores.level; i++) {
                if (multiScores.scores[i][0] != -1) {
                    g.drawString("" + multiScores.scores[i][0], 20, 25 + i * 15, Graphics.TOP | Graphics.LEFT);
                    g.drawString("" + multiScores.scores[i][2] + "%", 40, 25 + i * 15, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawString("failed", 20, 25 + i * 15, Graphics.TOP | Graphics.LEFT);
                }

                if (multiScores.scores[i][1] != -1) {
                    g.drawString("" + multiScores.scores[i][1], 110, 25 + i * 15, Graphics.TOP | Graphics.LEFT);
                    g.drawString("" + multiScores.scores[i][3] + "%", 130, 25 + i * 15, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawString("failed", 110, 25 + i * 15, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }
}
