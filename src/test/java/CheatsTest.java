/*
 * Walks the cheat menu from the main menu: a wrong code leaves it shut and the right one opens it.
 * FIRE toggles the item under the cursor, and the third item closes the menu with the toggles
 * kept.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CheatsTest {
    @Test
    public void theCheatCodeOpensTheCheatMenuWhoseItemsToggle() throws Exception {
        Phone.start();
        // A wrong last digit does not open it.
        for (char c : "*#1027".toCharArray()) {
            // Each char widens to its key code, so '*' presses 42, which is Phone.STAR.
            Phone.press(c);
        }
        assertEquals(false, Phone.b("onCheatMenu"));

        Phone.typeCheat();
        assertEquals(true, Phone.b("onCheatMenu"));
        Phone.press(Phone.FIRE);
        assertEquals(true, Phone.b("infiniteLivesOn"));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(true, Phone.b("untouchableOn"));
        Phone.press(Phone.FIRE);
        assertEquals(false, Phone.b("untouchableOn"));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(false, Phone.b("onCheatMenu"));
        assertEquals(2, Phone.screen());
        assertEquals(true, Phone.b("infiniteLivesOn"));
    }
}
