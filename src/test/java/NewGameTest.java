/*
 * Starts a game through screens 2 and 100 and checks the first level as loaded: level 0, 15 map
 * columns, the player at its start, six enemies and 16 items.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NewGameTest {
    @Test
    public void startGameLoadsTheFirstLevelFromInBin() throws Exception {
        Phone.start();
        Phone.press(Phone.FIRE);
        assertEquals(100, Phone.screen());
        Phone.press(Phone.FIRE);
        Phone.untilPlaying();

        assertEquals(0, Phone.i("levelId"));
        assertEquals(15, Phone.i("SpriteBank.mapCols"));
        // The start tile is column 5, row 5; the player stands 4 px below its centre.
        assertEquals(88, Phone.i("playerX"));
        assertEquals(92, Phone.i("playerY"));
        // Slots of npcs and items may be null, and only the filled ones are counted.
        int enemies = 0;
        for (Object npc : Phone.enemies()) {
            enemies += npc == null ? 0 : 1;
        }
        assertEquals(6, enemies);
        int items = 0;
        for (Object item : (Object[]) Phone.get("items")) {
            items += item == null ? 0 : 1;
        }
        assertEquals(16, items);
    }
}
