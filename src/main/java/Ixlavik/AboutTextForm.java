/*
 * Builds a form that shows one entry of the about text, picked by index from the list DanceOff
 * reads from /Ixlavik/about.txt. Pressing Back returns to the midlet's game screen. The
 * constructor runs init, which loads the text and registers the listener.
 */
package Ixlavik;

import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class AboutTextForm extends Form implements CommandListener
{
    int itemIndex;
    public AboutTextForm(int index, String title)
    {
        super(title);
        System.out.println("Create TextMessage");
        // Must be set before init, which uses it to pick the entry.
        itemIndex = index;
        try
        {
            init();
        }
        catch (Exception e)
        {
            // If init throws, for example when the index is past the list's end, the form stays
            // empty and gets no Back command.
            e.printStackTrace();
        }
    }

    public void commandAction(Command command, Displayable displayable)
    {
        DanceOff midlet = DanceOff.instance;
        Display display = Display.getDisplay(midlet);
        // Any other command is ignored.
        if (command.getLabel().equals("Back"))
            display.setCurrent(midlet.gameScreen);
    }

    private void init()
        throws Exception
    {
        Vector text = DanceOff.instance.readPipeList("/Ixlavik/about.txt");
        String txt = (String)text.elementAt(itemIndex);
        append(txt);
        setCommandListener(this);
        // commandAction matches on the label, so renaming "Back" here
        // breaks navigation.
        addCommand(new Command("Back", Command.BACK, 1));
    }

    public void destroy()
    {
        System.out.println("Destroy TextMessage");
    }
}
