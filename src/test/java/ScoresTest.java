/*
 * Calls the game's private score and save methods by reflection and checks the arrays they leave.
 * insertScore must ignore golds that do not beat the last entry and shift the rest down for a
 * better one, and loadScores must read back what it stored. saveState and loadSaveState must
 * round-trip the upgrade flag, speed level and lives.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

/** The score list and the stored state, with the game resting on its main menu. */
public class ScoresTest {
    /**
     * Both tests share this one launch of the MIDlet.
     */
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    private static void insertScore(String name, int gold) throws Exception {
        Method insert = Phone.game.getDeclaredMethod("insertScore", String.class, int.class);
        insert.setAccessible(true);
        // insertScore is an instance method, so it is invoked on the object in the static self;
        // Phone.call reaches statics only.
        insert.invoke(Phone.get("self"), name, gold);
    }

    /**
     * Fills all ten slots, with names N0 to N9 and levels 1 to 10 beside the given golds.
     */
    private static void list(int... golds) {
        String[] names = new String[10];
        int[] levels = new int[10];
        for (int i = 0; i < 10; i++) {
            names[i] = "N" + i;
            levels[i] = i + 1;
        }
        Phone.set("scoreNames", names);
        Phone.set("scoreValues", golds);
        Phone.set("scoreLevels", levels);
    }

    @Test
    public void insertScoreKeepsTheListSortedByGold() throws Exception {
        list(1000, 900, 800, 700, 600, 500, 400, 300, 200, 100);
        insertScore("NONE", 0);
        // 100 only ties the last entry, so neither it nor 0 changes the list.
        insertScore("LOW", 100);
        assertArrayEquals(new int[] {1000, 900, 800, 700, 600, 500, 400, 300, 200, 100}, (int[]) Phone.get("scoreValues"));

        Phone.set("levelNumber", 7);
        // 550 lands at index 5, between 600 and 500. Later entries move down one, 100 drops off,
        // and the new level is taken from levelNumber, 7.
        insertScore("NEW", 550);
        assertArrayEquals(new int[] {1000, 900, 800, 700, 600, 550, 500, 400, 300, 200}, (int[]) Phone.get("scoreValues"));
        assertArrayEquals(new String[] {"N0", "N1", "N2", "N3", "N4", "NEW", "N5", "N6", "N7", "N8"}, (String[]) Phone.get("scoreNames"));
        assertArrayEquals(new int[] {1, 2, 3, 4, 5, 7, 6, 7, 8, 9}, (int[]) Phone.get("scoreLevels"));

        // The list was stored and reads back as it stands.
        Phone.set("scoreValues", null);
        Phone.call("loadScores");
        assertArrayEquals(new int[] {1000, 900, 800, 700, 600, 550, 500, 400, 300, 200}, (int[]) Phone.get("scoreValues"));
        assertEquals("NEW", ((String[]) Phone.get("scoreNames"))[5]);
        assertEquals(7, ((int[]) Phone.get("scoreLevels"))[5]);
    }

    @Test
    public void theStateRecordStartsAtItsDefaultsAndReadsBackAsWritten() throws Exception {
        Phone.call("loadSaveState");
        assertEquals(false, Phone.b("savedHasUpgrade"));
        assertEquals(4, Phone.i("savedSpeedLevel"));
        assertEquals(3, Phone.i("savedLives"));

        Phone.set("hasSpeedUpgrade", true);
        Phone.set("speedLevel", 2);
        Phone.set("lives", 5);
        Phone.call("saveState");
        // The saved fields are zeroed first, so the reload must refill them from the record.
        Phone.set("savedSpeedLevel", 0);
        Phone.set("savedLives", 0);
        Phone.set("savedHasUpgrade", false);
        Phone.call("loadSaveState");
        assertEquals(true, Phone.b("savedHasUpgrade"));
        assertEquals(2, Phone.i("savedSpeedLevel"));
        assertEquals(5, Phone.i("savedLives"));
    }
}
