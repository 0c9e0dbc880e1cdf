import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BallTest {
    @Test
    public void theReturningBallKillsAnEnemyOnItsPathAndAReplacementComesIn() throws Exception {
        Phone.start();
        Phone.newGame();
        Phone.standingEnemy(216, 248);

        Phone.press(Phone.KEY_5);
        assertTrue(Phone.b("ropeActive"));
        Phone.hold(Phone.KEY_6, 12);
        assertTrue(Phone.i("pathLength") > 3);

        // An enemy on the recorded path, in column 6 of row 5, out of the player's reach.
        Object enemy = Phone.standingEnemy(104, 88);
        int gold = Phone.i("gold");
        Phone.press(Phone.KEY_5);
        Phone.until(() -> Phone.i("killCount") == 1, 40);

        assertEquals(gold + 100, Phone.i("gold"));
        assertEquals(7, Phone.i("enemyCount"));
        // The replacement, of the same kind, at the replacement tile: column 9, row 1.
        Object replacement = null;
        for (Object npc : Phone.enemies()) {
            replacement = npc != null && npc != enemy ? npc : replacement;
        }
        assertEquals(0, Phone.of(replacement, "width"));
        int x = (Integer) Phone.of(replacement, "height");
        int y = (Integer) Phone.of(replacement, "depth");
        assertTrue(x + "," + y, Math.abs(x - 152) + Math.abs(y - 24) <= 9);

        Phone.until(() -> Phone.b("ropeReady"), 40);
        assertEquals(false, Phone.b("ropeActive"));
        assertEquals(1, Phone.i("pathLength"));
    }
}
