import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * <b>Memory Game</b>
 *
 * This class is the entry point of the application.
 * There is also set of utility methods used from multiple classes.
 */

public class GMIDlet extends MIDlet implements CommandListener {

    private Display display;

    private MainCanvas mainCanvas;

    private Command exitCommand;

    protected void startApp() throws MIDletStateChangeException {

       display = Display.getDisplay(this);

       if (display.getCurrent() == null) {
           // Game started for the first time.
           mainCanvas = new MainCanvas(this);
           display.setCurrent(mainCanvas);
       } else {
           mainCanvas.keyPressed(Canvas.KEY_STAR);  // Resume and get back playing.
       }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }


    public void exitGame() {
        if (mainCanvas != null) {
            mainCanvas.saveGame();
        }
        notifyDestroyed();
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == exitCommand) {
            exitGame();
        }
    }



    /**
     * Static method used for reading an array of strings stored as a
     * short count followed by that many UTF strings
     */
    public static String[] readStrings(InputStream is) {
        String lines[] = null;
        try {
            DataInputStream dis = new DataInputStream(is);
            short len = dis.readShort();
            lines = new String[len];
            for(int i = 0; i < len; i++) {
                lines[i] = dis.readUTF();
            }
            dis.close();
        } catch (Exception e) { }
        return lines;
    }


}
