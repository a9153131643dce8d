/*
 * A full-screen prompt that waits for a key, then starts or restarts play, and draws the latest
 * single-player or two-player results below its title. Mode 0 restarts the existing game canvas,
 * while modes 1 and 2 discard it and show the screen returned by DanceOff.instance.startGame(0).
 * When endState is 100, any key goes straight to the loading screen instead. Results are read
 * from the current gameMode's results table, so gameMode must be set whenever painting draws them.
 */
package Ixlavik;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public class StartAnyKeyScreen extends FullCanvas {
    int mode=0;
    String title;
    String subtitle;
  /**
   * mode selects both the key action and the layout; in mode 0 the title and subtitle are joined
   * on the first line.
   */
  public StartAnyKeyScreen(int mode,String title,String subtitle) {
    System.out.println("Create StartAnyKey");
    this.mode=mode;
    this.title=title;
    this.subtitle=subtitle;
    try {
      init();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

    private void init() throws Exception {
    }

  protected void keyPressed(int key) {
      System.out.println("!!!Press key code=="+key);
      
        // Checked first, so with endState at 100 no game is stopped or started.
        if (DanceOff.instance.endState==100) {
            Display.getDisplay(DanceOff.instance).setCurrent(DanceOff.instance.getLoadingScreen());        
            return;
        }
    // Any existing canvas is stopped before it is restarted or destroyed below.
    if (DanceOff.instance.gameMode!=null) {
        DanceOff.instance.gameMode.stop();
    }
      // Mode 0 assumes gameMode is not null; start is called between two setCurrent calls with the
      // same canvas.
      if (mode==0) {
         Display dis=Display.getDisplay(DanceOff.instance);
         dis.setCurrent(DanceOff.instance.gameMode);
         DanceOff.instance.gameMode.start();
         dis.setCurrent(DanceOff.instance.gameMode);
      } else if (mode==1 || mode==2) {
          if (DanceOff.instance.gameMode!=null) {
                    DanceOff.instance.gameMode.destroy();
                }
        // Cleared so that startGame does not find the destroyed canvas.
        DanceOff.instance.gameMode=null;
        Display dis=Display.getDisplay(DanceOff.instance);
          // Key code 20 sets started, which makes MainMenu's next command event clear the flag
          // instead of changing screens.
          if (key==20)
              DanceOff.instance.started=true;
          
        dis.setCurrent(DanceOff.instance.startGame(0));
      }
  }

  public void release() {
    System.out.println("Destroy StartAnyKey");
      title=null;
      subtitle=null;
    System.gc();
  }

  protected void paint(Graphics g) {
    g.setColor(0xffffff);
    g.fillRect(0,0,getWidth(),getHeight());
    g.setColor(0);
    // In mode 0 the text moves down 40 pixels when endState is 100, and results are drawn only
    // otherwise; gameState 0 selects the one-player layout and 1 the two-player layout.
    if (mode==0) {
                if (DanceOff.instance.endState !=100) {
                    g.drawString(title+" "+subtitle,10,20,0);
                    g.drawString("press any key to begin!",4,40,0);
                } else {
                    g.drawString(title+" "+subtitle,10,60,0);
                    g.drawString("press any key to begin!",4,80,0);
                }
                if (DanceOff.instance.gameState==0) {
                    if (DanceOff.instance.endState !=100)
                        drawOnePlayerResults(g,70,60);
                } else if (DanceOff.instance.gameState==1) {
                    if (DanceOff.instance.endState !=100)
                        drawTwoPlayerResults(g,15,60);
                }
            }
            else if (mode==1) {
                drawOnePlayerResults(g,70,30);
            }
            else if (mode==2) {
                drawTwoPlayerResults(g,15,30);
            }
  }
    /**
     * Draws a header and two columns, the first player at xoffset and the second 100 pixels to the
     * right. For each round, a score of 0 is skipped, -1 prints "failed", and any other value
     * prints the score followed 20 pixels later by the percentage from column 2 or 3. For example,
     * with yoffset 60, round 1 is drawn at 60 + 40 + 20 = 120.
     */
    public void drawTwoPlayerResults(Graphics g,int xoffset,int yoffset) {
    // The subtitle appears only on the first paint after endState is set, because it is reset
    // to -1 here and later repaints skip it.
    if (DanceOff.instance.endState!=-1) {
      g.drawString(subtitle,5,yoffset-20,0);
      DanceOff.instance.endState=-1;
    }
    g.drawString("results:",70,yoffset,0);
        g.drawString(DanceOff.instance.gameMode.nameOne,xoffset,yoffset+20,0);
        g.drawString(DanceOff.instance.gameMode.nameTwo,xoffset+100,yoffset+20,0);
        if (DanceOff.instance.gameMode.pairRound !=0) {
            // Rounds 0 through pairRound inclusive are drawn; a pairRound of 0 takes the else
            // branch, which draws that same single row.
            for (int i=0;i<=DanceOff.instance.gameMode.pairRound;i++) {
                if (DanceOff.instance.gameMode.scores[i][0] !=0) {
                    if (DanceOff.instance.gameMode.scores[i][0] !=-1) {
                        g.drawString(""+DanceOff.instance.gameMode.scores[i][0],xoffset,yoffset+40+i*20,0);
                        g.drawString(""+DanceOff.instance.gameMode.scores[i][2]+"%",xoffset+20,yoffset+40+i*20,0);
                    } else
                        g.drawString("failed",xoffset,yoffset+40+i*20,0);
                }
                if (DanceOff.instance.gameMode.scores[i][1] !=0) {
                    if (DanceOff.instance.gameMode.scores[i][1] !=-1) {
                        g.drawString(""+DanceOff.instance.gameMode.scores[i][1],xoffset+100,yoffset+40+i*20,0);
                        g.drawString(""+DanceOff.instance.gameMode.scores[i][3]+"%",xoffset+120,yoffset+40+i*20,0);
                    } else
                        g.drawString("failed",xoffset+100,yoffset+40+i*20,0);
                }
            }
        } else {
            if (DanceOff.instance.gameMode.scores[0][0] !=0) {
                if (DanceOff.instance.gameMode.scores[0][0] !=-1) {
                    g.drawString(""+DanceOff.instance.gameMode.scores[0][0],xoffset,yoffset+40+0,0);
                    g.drawString(""+DanceOff.instance.gameMode.scores[0][2]+"%",xoffset+20,yoffset+40+0,0);
                } else
                    g.drawString("failed",xoffset,yoffset+40+0,0);
            }
            if (DanceOff.instance.gameMode.scores[0][1] !=0) {
                if (DanceOff.instance.gameMode.scores[0][1] !=-1) {
                    g.drawString(""+DanceOff.instance.gameMode.scores[0][1],xoffset+100,yoffset+40+0,0);
                    g.drawString(""+DanceOff.instance.gameMode.scores[0][3]+"%",xoffset+120,yoffset+40+0,0);
                } else
                    g.drawString("failed",xoffset+100,yoffset+40+0,0);
            }
        }
    }
    /**
     * Uses the same rules with one column: the score at xoffset, the percentage 20 pixels to the
     * right, and rows 20 pixels apart starting at yoffset+20. For example, with yoffset 30, round
     * 2 is drawn at 30 + 20 + 40 = 90.
     */
    public void drawOnePlayerResults(Graphics g,int xoffset,int yoffset) {
        // No subtitle is drawn for one player; the value is only reset.
        if (DanceOff.instance.endState !=-1)
            DanceOff.instance.endState=-1;
    g.drawString("results:",70,yoffset,0);
        if (DanceOff.instance.gameMode.soloRound !=0) {
            for (int i=0;i<=DanceOff.instance.gameMode.soloRound;i++) {
                if (DanceOff.instance.gameMode.scores[i][0] !=0) {
                    if (DanceOff.instance.gameMode.scores[i][0] !=-1) {
                        g.drawString(""+DanceOff.instance.gameMode.scores[i][0],xoffset,yoffset+20+i*20,0);
                        g.drawString(""+DanceOff.instance.gameMode.scores[i][2]+"%",xoffset+20,yoffset+20+i*20,0);
                    } else
                        g.drawString("failed",xoffset,yoffset+20+i*20,0);
                }
            }
        } else {
            if (DanceOff.instance.gameMode.scores[0][0] !=0) {
                if (DanceOff.instance.gameMode.scores[0][0] !=-1) {
                    g.drawString(""+DanceOff.instance.gameMode.scores[0][0],xoffset,yoffset+20+0,0);
                    g.drawString(""+DanceOff.instance.gameMode.scores[0][2]+"%",xoffset+20,yoffset+20+0,0);
                } else
                    g.drawString("failed",xoffset,yoffset+20+0,0);
            }
        }
    }
}
