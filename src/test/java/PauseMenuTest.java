/*
 * Pauses a running game with LEFT_SOFT and resumes with FIRE, checking that nothing was reloaded
 * and the player has not moved. The pause menu's third entry opens screen 10, where the back soft
 * key keeps hasProgress and FIRE clears it and restores the main menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PauseMenuTest {
    @Test
    public void pauseMenuResumesOrEndsTheGame() throws Exception {
        Phone.start();
        Phone.newGame();
        Phone.noEnemies();
        Phone.set("levelNumber", 2);
        Phone.hold(Phone.KEY_6, 3);
        int x = Phone.i("playerX");

        Phone.press(Phone.LEFT_SOFT);
        assertEquals(2, Phone.screen());
        assertEquals("\u7ee7\u7eed\u6e38\u620f", ((String[]) Phone.get("pauseMenuItems"))[0]);
        Phone.press(Phone.FIRE);
        assertEquals(4, Phone.screen());
        assertEquals(false, Phone.b("needsInit"));
        assertEquals(x, Phone.i("playerX"));
        assertEquals(2, Phone.i("levelNumber"));

        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(10, Phone.screen());
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(2, Phone.screen());
        assertEquals(true, Phone.b("hasProgress"));

        // The cursor is still on that entry, so FIRE opens screen 10 again.
        Phone.press(Phone.FIRE);
        assertEquals(10, Phone.screen());
        Phone.press(Phone.FIRE);
        assertEquals(2, Phone.screen());
        assertEquals(false, Phone.b("hasProgress"));
        assertEquals("\u5f00\u59cb\u6e38\u620f", ((String[]) Phone.get("mainMenuItems"))[0]);
        // With progress cleared, FIRE on the first entry starts a new game at screen 100.
        Phone.press(Phone.FIRE);
        assertEquals(100, Phone.screen());
    }
}
