/*
 * After start, the game rests on screen 2 with 开始游戏 as its first main-menu entry.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LaunchTest {
    @Test
    public void logoSplashLeadsToTheMainMenu() throws Exception {
        Phone.start();
        assertEquals(2, Phone.screen());
        assertEquals("\u5f00\u59cb\u6e38\u620f", ((String[]) Phone.get("mainMenuItems"))[0]);
    }
}
