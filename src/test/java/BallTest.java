import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BallTest {
    @Test
    public void theReturningBallKillsAnEnemyOnItsPathAndAReplacementComesIn() throws Exception {
        Phone.start();
        Phone.newGame();
        // Leaves one still enemy, away from the path the rope is about to record.
        Phone.standingEnemy(216, 248);

        Phone.press(Phone.KEY_5);
        assertTrue(Phone.b("ropeActive"));
        Phone.hold(Phone.KEY_6, 12);
        // KEY_5 throws the rope; holding 6 for 12 frames records more than three path points.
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
        assertEquals(0, Phone.of(replacement, "kind"));
        int x = (Integer) Phone.of(replacement, "x");
        int y = (Integer) Phone.of(replacement, "y");
        // Tiles are 16 px, so a centre is at 16 * column + 8: column 9, row 1 is (152, 24). The 9
        // px allow for a first step.
        assertTrue(x + "," + y, Math.abs(x - 152) + Math.abs(y - 24) <= 9);

        // Once the rope is ready again, the path is cut back to its single start point.
        Phone.until(() -> Phone.b("ropeReady"), 40);
        assertEquals(false, Phone.b("ropeActive"));
        assertEquals(1, Phone.i("pathLength"));

        // Two enemies at the drop point, both killed by one return: 100 gold each and the combo
        // bonus of 100, paid once.
        Phone.press(Phone.KEY_5);
        Phone.hold(Phone.KEY_4, 30);
        // Point 0 of the path is the drop point, with x at [1] and y at [2].
        int[] drop = ((int[][]) Phone.get("ropePath"))[0];
        Object one = Phone.standingEnemy(drop[1], drop[2]);
        // A second enemy, built through the four-int constructor on the same spot with the first
        // one's sprite.
        Object two = one.getClass().getConstructor(int.class, int.class, int.class, int.class)
                .newInstance(0, drop[1], drop[2], Phone.of(one, "sprite"));
        Phone.put(two, "blinkTimer", 0);
        for (String step : new String[] {"stepLeft", "stepRight", "stepDown", "stepUp"}) {
            Phone.put(two, step, 0);
        }
        // standingEnemy left only slot 0 filled, so slot 1 is free.
        Phone.enemies()[1] = two;
        gold = Phone.i("gold");
        Phone.press(Phone.KEY_5);
        Phone.until(() -> Phone.b("ropeReady"), 40);
        // One kill earlier plus two now: killCount adds up across returns.
        assertEquals(3, Phone.i("killCount"));
        // 2 * 100 gold + 100 combo bonus = 300.
        assertEquals(gold + 300, Phone.i("gold"));
    }
}
