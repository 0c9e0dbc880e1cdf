import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MemoriesTest {
    @Test
    public void levelSelectOffersTheLevelsReachedWithTheStoredState() throws Exception {
        Phone.start();
        // Right after a launch, with nothing stored: 3 lives and speed level 4.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        assertEquals(12, Phone.screen());
        Phone.frames(1);
        assertEquals(3, Phone.i("lives"));
        assertEquals(4, Phone.i("speedLevel"));
        Phone.press(Phone.RIGHT);
        // Selection starts at 0; one step right is 1.
        assertEquals(1, Phone.i("levelSelect"));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(2, Phone.screen());

        // Read as a boolean and two ints: upgrade true, speed level 2, lives 7.
        Phone.store("state", new byte[] {1, 0, 0, 0, 2, 0, 0, 0, 7});
        Phone.storeTopList(5);

        Phone.press(Phone.FIRE);
        assertEquals(12, Phone.screen());
        // Six presses stop at 5: selection goes no higher than the stored top level.
        for (int i = 0; i < 6; i++) {
            Phone.press(Phone.RIGHT);
        }
        assertEquals(5, Phone.i("levelSelect"));
        Phone.press(Phone.FIRE);
        Phone.untilPlaying();
        // Level 5 loads map 25.
        assertEquals(25, Phone.i("levelId"));
        assertEquals(7, Phone.i("lives"));
        assertEquals(2, Phone.i("speedLevel"));
        assertEquals(true, Phone.b("hasSpeedUpgrade"));

        // Back to the menu, a look at 旧回忆 and out with the back key: 开始游戏 begins at level 1 with 3 lives.
        // The pause menu opens on the entry of the main menu last chosen, 旧回忆's: one down is 返回主菜单.
        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(10, Phone.screen());
        Phone.press(Phone.FIRE);
        assertEquals(2, Phone.screen());
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        assertEquals(12, Phone.screen());
        Phone.press(Phone.RIGHT_SOFT);
        // Back on the main menu the cursor is on 旧回忆; LEFT moves to 开始游戏.
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        assertEquals(100, Phone.screen());
        // 开始游戏 resets the selection to 1 and ignores the stored lives.
        assertEquals(1, Phone.i("levelSelect"));
        Phone.press(Phone.FIRE);
        Phone.untilPlaying();
        assertEquals(0, Phone.i("levelId"));
        assertEquals(3, Phone.i("lives"));
    }
}
