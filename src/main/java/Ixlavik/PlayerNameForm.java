/*
 * A form that collects the first player's name, prefilled from DanceOff.instance.player1Name.
 * "Menu" returns to the game screen. "Level" stores the name, resets the game state, tick and
 * round counters, and opens the difficulty list with this form set as the target of its Back
 * command.
 */
package Ixlavik;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class PlayerNameForm extends Form implements CommandListener{
    String playerName;
    TextField nameField;
    
    public PlayerNameForm() {
        super("");
        try {
            buildForm();
        } catch (Exception e ) {
            e.printStackTrace();
        }
    }

    public void commandAction(Command c, Displayable d) {
        DanceOff dance=DanceOff.instance;
        Display dis=Display.getDisplay(dance);
        // Read before either branch, so the "EMPTY" check compares the current text.
        playerName=nameField.getString();
        
        if (c.getLabel().equals("Menu")) {
            
            playerName=nameField.getString();
            dis.setCurrent(dance.gameScreen);  
        } else if(c.getLabel().equals("Level") && !playerName.equals("EMPTY")) {
            playerName=nameField.getString();
            dance.gameState=0;
            dance.missCount=0;
            dance.roundCounter=0;
            
            dance.player1Name=nameField.getString();            
            dance.playerNames[0]=nameField.getString();
            
          
            DifficultyMenu dm=dance.getLevelMenu();
            dm.setReturnForm(this);
            dis.setCurrent(dm);
        }
        
    }

    private void buildForm() throws Exception {
        // Accepts at most 10 characters of any input type.
        nameField=new TextField("Enter name of first player",DanceOff.instance.player1Name,10,TextField.ANY);
        this.append(nameField);
        this.setCommandListener(this);
        this.addCommand(new Command("Menu", Command.SCREEN, 2));
        this.addCommand(new Command("Level", Command.SCREEN, 1));
    }

    /**
     * After release nameField is null, so commandAction must not be reached again on this
     * instance.
     */
    public void release() {
        System.out.println("Destroy EnterSinglePlayerName");
        nameField=null;
        playerName=null;
        System.gc();
    }
}
