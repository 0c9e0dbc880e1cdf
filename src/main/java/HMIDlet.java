/*
 * MIDlet entry point. startApp builds the GameCanvas once; if building it throws, it shows an
 * alert with the error text, and otherwise it unpauses the canvas. pauseApp pauses the canvas. The
 * static instance lets exitApp end the application from other classes.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class HMIDlet extends MIDlet {
    private GameCanvas       gameCanvas;
    static HMIDlet instance;
    static Alert errorAlert;

    public HMIDlet() {
        instance = this;
    }

    static void exitApp() {
        instance.notifyDestroyed();
        instance = null;
    }

    protected final void startApp() {
        if (gameCanvas == null) {
            try {
                gameCanvas = new GameCanvas();
            } catch (Throwable t) {
                errorAlert = new Alert(" e b ", t.toString(), null, null);
            }
        }

        // errorAlert is never cleared, so after one failed construction every later startApp shows
        // the alert again instead of resuming.
        if (errorAlert != null) {
            Display.getDisplay(instance).setCurrent(errorAlert);
        } else
            try {
                GameCanvas.setPaused(false);
            } catch (Throwable t) {
            }

    }

    protected final void pauseApp() {
        GameCanvas.setPaused(true);
    }

    protected final void destroyApp(boolean unconditional) {
    }
}
