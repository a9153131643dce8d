/*
 * Shows the seven-entry implicit main list and sends each selection to a screen obtained from the
 * shared DanceOff instance. The constructor stores the mode first, then loadIcons registers the
 * listener, loads the icon images and rewrites every entry with its icon. In mode 0 loadIcons also
 * tears down any existing game canvas, while in mode 1 it relabels the first entry so that entry
 * resumes that canvas instead. While DanceOff.instance.started is set, commandAction performs no
 * navigation for one event and clears the flag instead.
 */
package Ixlavik;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class MainMenu extends List implements CommandListener {
    /**
     * A value of 0 starts a new game from entry 0, and 1 continues the game held in
     * DanceOff.instance.gameMode; any other value leaves entry 0 doing nothing.
     */
    int mode=0;
    Image playIcon=null;
    Image scoresIcon=null;
    Image optionsIcon=null;
    Image helpIcon=null;
    Image aboutIcon=null;
    Image exitIcon=null;
    Image multiPlayerIcon=null;
    
    private static String[] menuItems={"Play","MultiPlayer","High scores",
                      "Options","Help","About","Exit"};
    
    public MainMenu(int mode) {
        // IMPLICIT makes a selection fire SELECT_COMMAND immediately; these plain entries are
        // replaced by iconed versions in loadIcons.
        super("Dance off",IMPLICIT,menuItems,null);
        System.out.println("Create MainMenu");
        this.mode=mode;

        try {
            loadIcons();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void commandAction(Command c, Displayable d) {
            // When started is set, the branch at the end resets it, so this one event is consumed
            // without changing screens.
            if (!DanceOff.instance.started) {
            DanceOff dance=DanceOff.instance;
            Display dis=Display.getDisplay(dance);
            if (c == List.SELECT_COMMAND) {
                int n=getSelectedIndex();
                System.out.println(n);
                if (n==0) {
                    // Mode 1 shows and resumes gameMode directly, so it relies on a game canvas
                    // still existing from the paused game.
                    if (mode==0) {
                        System.gc();
                    dis.setCurrent(dance.getPlayerNameForm());
                    } else if (mode==1) {
                         System.out.println("!!!CONTINUE");
                         dis.setCurrent(dance.gameMode);
                         dance.gameMode.resume();
                         
                         System.out.println("CONTINUE GAME");
                    }
                                 
                } else if (n==1) {
                    dis.setCurrent(dance.getPlayerNamesForm());
                } else if (n==2) {
                    dis.setCurrent(dance.getHighScoreScreen());
                } else if (n==3) {
                    dis.setCurrent(dance.getSoundOptions());
                } else if (n==4) {
                    dis.setCurrent(dance.getHelpForm("Help"));
                } else if (n==5) {
                    dis.setCurrent(dance.getAboutForm("About"));
                } else if (n==6) {
                    // The game canvas is destroyed before exiting only when one exists.
                    if (dance.gameMode!=null) {
                    dance.gameMode.destroy();
                }
                  DanceOff.exitGame();
                }
            }
        } else if (DanceOff.instance.started) {
            DanceOff.instance.started=false;
        }
        
    }

    public int getMode() {
        return mode;
    }

    private void loadIcons() throws Exception {
        // The listener is registered before any image is loaded, so the menu still responds if an
        // image fails and the rest of this method is skipped by the exception.
        this.setCommandListener(this);
        playIcon=Image.createImage("/i/1.png");
        multiPlayerIcon=Image.createImage("/i/7.png");
        scoresIcon=Image.createImage("/i/2.png");
        optionsIcon=Image.createImage("/i/3.png");
        helpIcon=Image.createImage("/i/4.png");
        aboutIcon=Image.createImage("/i/5.png");
        exitIcon=Image.createImage("/i/6.png");
        
        if (mode==0) {
            if (DanceOff.instance.gameMode!=null) {
                    DanceOff.instance.gameMode.destroy();
                }
        // Set to null even when it already was, so the next Play builds a fresh game canvas.
        DanceOff.instance.gameMode=null;
         this.set(0,"Play",playIcon);
         } else if (mode==1) {
             this.set(0,"Continue",playIcon);
         }
        // Entry indexes must stay in step with the index checks in commandAction: 1 multiplayer, 2
        // scores, 3 options, 4 help, 5 about, 6 exit.
        this.set(1,"MultiPlayer",multiPlayerIcon);
        this.set(2,"High scores",scoresIcon);
        this.set(3,"Options",optionsIcon);
        this.set(4,"Help",helpIcon);
        this.set(5,"About",aboutIcon);
        this.set(6,"Exit",exitIcon);  
        
        System.gc();
    }

    /**
     * Drops this menu's icon references and asks the runtime to collect them.
     */
    public void releaseIcons() {
        System.out.println("Destroy MainMenu");
        playIcon=null;
        scoresIcon=null;
        helpIcon=null;
        aboutIcon=null;
        exitIcon=null;
        multiPlayerIcon=null;
        System.gc();
    }
}
