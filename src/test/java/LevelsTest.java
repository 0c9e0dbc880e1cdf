/*
 * Wins a level by clearing the enemies, setting killCount to the target and pressing FIRE through
 * screen 8. Level 5 leads to level 6 with fresh counts, and winning at level 30 goes to the name
 * form instead.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LevelsTest {
    private static void winLevel() throws Exception {
        Phone.noEnemies();
        Phone.set("killCount", Phone.i("levelEnemyTarget"));
        Phone.until(() -> Phone.screen() == 8, 60);
        // FIRE is pressed until screen 8 is left, however many presses that takes.
        while (Phone.screen() == 8) {
            Phone.press(Phone.FIRE);
        }
    }

    @Test
    public void killingTheTargetLeadsToTheNextLevelAndLevel30ToTheNameForm() throws Exception {
        Phone.start();
        Phone.newGame();
        // Level 5 (map 25) leads to level 6, map 26, whose target is 12.
        Phone.set("levelId", 25);
        Phone.set("levelNumber", 5);
        // The level's last return counted its kills.
        Phone.set("lastKillCount", 8);
        winLevel();
        Phone.untilPlaying();
        assertEquals(26, Phone.i("levelId"));
        assertEquals(6, Phone.i("levelNumber"));
        assertEquals(12, Phone.i("levelEnemyTarget"));
        assertEquals(0, Phone.i("killCount"));
        assertEquals(0, Phone.i("lastKillCount"));

        // With levelNumber at 30, the win goes to screen 11 rather than to a next level.
        Phone.set("levelId", 23);
        Phone.set("levelNumber", 30);
        winLevel();
        assertEquals(11, Phone.screen());
        Phone.untilForm();
    }
}
