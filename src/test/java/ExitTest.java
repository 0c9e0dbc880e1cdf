import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitAsksAndYesDestroysTheMidlet() throws Exception {
        Phone.start();
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        assertEquals(3, Phone.screen());
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(2, Phone.screen());

        Phone.press(Phone.FIRE);
        assertEquals(3, Phone.screen());
        // The MIDlet ends within that frame, and with it the game's frames.
        Phone.displayAccess().keyPressed(Phone.LEFT_SOFT);
        Phone.until(() -> MIDletBridge.getCurrentMIDlet() != midlet, 50);
        assertNull(Phone.get("HMIDlet.instance"));
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }
}
