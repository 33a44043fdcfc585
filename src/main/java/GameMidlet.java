/*
 * Ties the MIDlet lifecycle to one MainCanvas: startApp creates it on the first call and starts it
 * on every start or resume, and pauseApp and destroyApp stop it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Main midlet entry point for the game.
 */
public class GameMidlet extends MIDlet {
    private MainCanvas canvas = null;
    
    public void startApp() throws MIDletStateChangeException {
        Display display = Display.getDisplay(this);
        if (canvas == null) {
            canvas = new MainCanvas(this);
        }
        canvas.startGame();
        display.setCurrent(canvas);
    }
    
    public void pauseApp() {
        canvas.stopGame();
    }
    
    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        // Without a canvas, nothing is stopped and notifyDestroyed is not called.
        if (canvas != null) {
            canvas.stopGame();
            notifyDestroyed();
        }
    }
}
