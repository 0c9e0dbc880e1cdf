/*
 * Pauses the MIDlet through the emulator and checks that no frame runs for half a second. After
 * another screen takes the display and startApp is called, the game is on screen 2 with its
 * progress kept, and FIRE resumes play without a reload.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PhonePauseTest {
    @Test
    public void pauseAppStopsTheFramesAndStartAppBringsBackThePauseMenu() throws Exception {
        Phone.start();
        Phone.newGame();
        Phone.noEnemies();

        MIDletBridge.getMIDletAccess().pauseApp();
        int frame = Phone.i("frameCount");
        Phone.sleep(500);
        assertEquals(frame, Phone.i("frameCount"));

        // The phone's own screen (a call) hides the game, then the MIDlet starts again.
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).setCurrent(new Form("call"));
        Phone.sleep(200);
        MIDletBridge.getMIDletAccess().startApp();
        // Two frames let the game act on startApp before its screen is read.
        Phone.frames(2);
        assertEquals(2, Phone.screen());
        assertEquals(true, Phone.b("hasProgress"));
        Phone.press(Phone.FIRE);
        assertEquals(4, Phone.screen());
        assertEquals(false, Phone.b("needsInit"));
    }
}
