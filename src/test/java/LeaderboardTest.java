/*
 * Stores a full TopList, opens screen 9 with two RIGHT presses and FIRE, and checks its names,
 * gold and drawn digits.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

public class LeaderboardTest {
    @Test
    public void theLeaderboardShowsTheStoredEntries() throws Exception {
        Phone.start();
        Phone.storeTopList(10);

        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.until(() -> Phone.screen() == 9, 5);
        Phone.frames(2);
        assertEquals("P0", ((String[]) Phone.get("scoreNames"))[0]);
        // storeTopList gives entry i 1000 - 100i gold, so entry 7 has 300.
        assertEquals(300, ((int[]) Phone.get("scoreValues"))[7]);

        // Each entry's gold is drawn in six cells of the 8x9 digit strip.
        int strip = ImageIO.read(new File("src/main/resources/img/113.png")).getRGB(0, 0) & 0xffffff;
        for (int entry = 0; entry < 8; entry++) {
            for (int cell = 0; cell < 6; cell++) {
                // Alpha is masked off and each cell is probed 4 px in, so entry 0, cell 0 is (133,
                // 75) and rows lie 33 px apart.
                assertEquals(strip, Phone.pixel(129 + cell * 8 + 4, 71 + 33 * entry + 4) & 0xffffff);
            }
        }

        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(2, Phone.screen());
    }
}
