/*
 * An exclusive list of three difficulties whose selected index is stored in
 * DanceOff.instance.difficulty. Back returns to the form passed to setReturnForm. Play also resets
 * the score table, player statuses and fail counts, sets endState to 100, and shows the first
 * "press any key" message box for player one.
 */
package Ixlavik;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

public class DifficultyMenu extends List implements  CommandListener{
    public Form returnForm=null;
    public DifficultyMenu() {
        super("Difficulty Menu",EXCLUSIVE);
        System.out.println("Create LevelMenu");
        try {
            buildItems();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void commandAction(Command c, Displayable d) {
        DanceOff dance=DanceOff.instance;
        Display dis=Display.getDisplay(dance);
        
         if (c.getLabel().equals("Back")) {
             // Index 0 is Easy, 1 is Medium and 2 is Hard; both commands store the index.
             dance.difficulty=getSelectedIndex();
              dis.setCurrent(returnForm);
          } else if(c.getLabel().equals("Play")) {
              dance.difficulty=getSelectedIndex(); 
           // A fresh ten-by-four grid of zeros replaces the shared one instead of the old one
           // being cleared.
           int[][] grid={{0,0,0,0},{0,0,0,0},{0,0,0,0},
           {0,0,0,0},{0,0,0,0},{0,0,0,0},{0,0,0,0},
           {0,0,0,0},{0,0,0,0},{0,0,0,0}};
           DanceOff.instance.scores=grid;
           DanceOff.instance.playerStatus[0]=-1;
           DanceOff.instance.playerStatus[1]=-1;
           DanceOff.instance.failCounts[0]=0;DanceOff.instance.failCounts[1]=0;
           // 100 is the value StartAnyKeyScreen checks to choose between showing the loading screen
           // and starting play.
           DanceOff.instance.endState=100;
           
           dis.setCurrent(dance.createMessageBox(0,"Dance Off 1 :",DanceOff.instance.player1Name));
           // Cleared here, so a later Back needs setReturnForm to be called again first.
           returnForm=null;
           System.gc();
      }
         
    }

    private void buildItems() throws Exception {
        
        this.append("Easy",null);
        this.append("Medium",null);
        this.append("Hard",null);
        this.setCommandListener(this);
        this.addCommand(new Command("Back", Command.SCREEN, 2));
        this.addCommand(new Command("Play", Command.SCREEN, 1));
    }

    public void release() {
        System.out.println("Destroy LevelMenu");
        
    }

    public void setReturnForm(Form form) {
        returnForm=form;
    }


}
