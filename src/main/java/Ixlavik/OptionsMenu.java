/*
 * A multiple-choice list built from the names passed in. When Back is pressed, the checked states
 * are copied into DanceOff.instance.soundFlags and the game screen is shown again.
 */
package Ixlavik;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class OptionsMenu extends List implements CommandListener {
    public OptionsMenu(String[] names) {
        super("Options menu", Choice.MULTIPLE, names, null);
        System.out.println("Create SoundMenu");
        
        try {
            buildMenu();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void commandAction(Command c, Displayable d) {
        DanceOff dance=DanceOff.instance;
        Display dis=Display.getDisplay(dance);
        if (c.getLabel().equals("Back")) {
            // getSelectedFlags writes into the given array, which must have at least as many
            // entries as the list; changes persist only through Back.
            getSelectedFlags(dance.soundFlags);
            dis.setCurrent(dance.gameScreen);
        }
    }

    private void buildMenu() throws Exception {
   
        this.setCommandListener(this);
        // EXIT type with priority 1; Back is the only command handled.
        this.addCommand(new Command("Back", Command.EXIT, 1));
        
    }

    public void release() {
        System.out.println("Destroy SoundMenu");
    }
}
