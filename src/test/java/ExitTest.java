import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitAsksAndYesDestroysTheMidlet() throws Exception {
        Phone.start();
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        // LEFT and FIRE on the main menu open the exit question, screen 3; the right soft key
        // answers no.
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        assertEquals(3, Phone.screen());
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(2, Phone.screen());

        Phone.press(Phone.FIRE);
        assertEquals(3, Phone.screen());
        // The MIDlet ends within that frame, and with it the game's frames.
        Phone.displayAccess().keyPressed(Phone.LEFT_SOFT);
        // exitApp clears the instance once notifyDestroyed has returned.
        Phone.until(() -> Phone.get("HMIDlet.instance") == null, 50);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
        // A destroyed MIDlet has no context left.
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }
}
