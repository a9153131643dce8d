/*
 * Collects two player names before a two-player match; both text fields are prefilled from the
 * MIDlet's stored names and hold up to ten characters. The Level command copies the names into the
 * MIDlet, resets its round and turn counters and opens the difficulty menu with this form set as
 * the screen to return to. Menu goes back to the main menu without saving anything.
 */
package Ixlavik;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class PlayerNamesForm extends Form implements CommandListener {

    TextField player1Field;
    TextField player2Field;
    String player1Name;
    String player2Name;

    public PlayerNamesForm() {
        super("");
        try {
            buildForm();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Commands are told apart by their labels, so these strings must match the ones added in
     * buildForm.
     */
    public void commandAction(Command c, Displayable d) {
        DanceOff midlet = DanceOff.instance;
        Display display = Display.getDisplay(midlet);

        player1Name = player1Field.getString();
        player2Name = player2Field.getString();

        if (c.getLabel().equals("Menu")) {
            player1Name = player1Field.getString();
            display.setCurrent(midlet.gameScreen);
        } else {
            if (c.getLabel().equals("Level")) {
                // A match starts only when neither field is exactly "EMPTY"; otherwise Level does
                // nothing and the form stays shown. The comparison is case-sensitive, so "empty"
                // is accepted.
                if (!player1Name.equals("EMPTY") && !player2Name.equals("EMPTY")) {

                    player1Name = player1Field.getString();

                    // The match state is reset before the level is chosen, so the level menu
                    // always leads into a fresh match.
                    midlet.gameState = 1;
                    midlet.pairRound = 0;
                    midlet.roundCounter = 0;
                    midlet.turnIndex = 0;

                    midlet.player1Name = player1Field.getString();
                    midlet.player2Name = player2Field.getString();

                    midlet.playerNames[0] = player1Field.getString();
                    midlet.playerNames[1] = player2Field.getString();

                    DifficultyMenu levelMenu = midlet.getLevelMenu();
                    levelMenu.setReturnForm(this);
                    display.setCurrent(levelMenu);
                }
            }
        }
    }

    private void buildForm() throws Exception {
        player1Field = new TextField("Enter name of first player", DanceOff.instance.player1Name, 10, TextField.ANY);
        append(player1Field);
        player2Field = new TextField("Enter name of second player", DanceOff.instance.player2Name, 10, TextField.ANY);
        append(player2Field);
        setCommandListener(this);
        // Level gets priority 1 and Menu gets 2; the device may use these to order or place the
        // commands.
        addCommand(new Command("Menu", Command.SCREEN, 2));
        addCommand(new Command("Level", Command.SCREEN, 1));
    }

    public void release() {
        System.out.println("Destroy EnterPlayersNames");
        player1Field = null;
        player2Field = null;
        player1Name = null;
        player2Name = null;
        System.gc();
    }
}
