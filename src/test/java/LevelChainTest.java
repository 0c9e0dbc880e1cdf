/*
 * Walks all 30 levels by calling loadLevel and updateLevelComplete directly. Each completion must
 * move levelId to the next levMap entry, and levelEnemyTarget must start at 8 and grow by 4 every
 * five levels.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.device.j2se.J2SEMutableImage;

public class LevelChainTest {
    @Test
    public void levelsFollowLevMapWithTargetsRisingEveryFiveLevels() throws Exception {
        Phone.start();
        // The name form takes the display, so no frame runs while the chain is walked here.
        Phone.set("screen", 11);
        Phone.untilForm();
        Phone.set("currentGraphics", ((J2SEMutableImage) Phone.display.getDisplayImage()).getGraphics());

        int[] levMap = (int[]) Phone.get("levMap");
        for (int level = 1; level <= 30; level++) {
            // Level 5 gives 8 + 4*0 = 8, level 6 gives 8 + 4*1 = 12 and level 30 gives 8 + 4*5 =
            // 28.
            int target = 8 + 4 * ((level - 1) / 5);
            Phone.set("levelId", levMap[level - 1]);
            Phone.call("loadLevel");
            assertEquals("level " + level, target, Phone.i("levelEnemyTarget"));
            if (level == 30) {
                break;
            }
            Phone.set("timer", 21);
            Phone.set("keysDown", 4);
            Phone.call("updateLevelComplete");
            assertEquals("after level " + level, levMap[level], Phone.i("levelId"));
            assertEquals(level + 1, Phone.i("levelNumber"));
            // The target after level n is the one loadLevel gives level n + 1, so after level 5 it
            // is 8 + 4*1 = 12.
            assertEquals(8 + 4 * (level / 5), Phone.i("levelEnemyTarget"));
        }
    }
}
