import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

public class WalkingTest {
    @Test
    public void keysWalkTheCorridorsUntilAWallAndItemsPayGold() throws Exception {
        Phone.start();
        Phone.newGame();
        Phone.noEnemies();

        // Down column 5 to the bottom corridor, over the stars of rows 8 and 13.
        Phone.hold(Phone.KEY_8, 45);
        // Positions are tile centres: 88 = 5 * 16 + 8 and 248 = 15 * 16 + 8. Two stars give 400,
        // so each is worth 200.
        assertEquals(88, Phone.i("playerX"));
        assertEquals(248, Phone.i("playerY"));
        assertEquals(400, Phone.i("gold"));

        // Right along row 15, over the coins of columns 7 and 11, to the wall.
        Phone.hold(Phone.KEY_6, 40);
        // The wall stops the player at column 13 (13 * 16 + 8). The two coins add 100 each.
        assertEquals(216, Phone.i("playerX"));
        assertEquals(248, Phone.i("playerY"));
        assertEquals(600, Phone.i("gold"));

        // The HUD draws the gold sum's six digit cells from the 8x9 digit strip.
        int strip = ImageIO.read(new File("src/main/resources/img/113.png")).getRGB(0, 0) & 0xffffff;
        for (int cell = 0; cell < 6; cell++) {
            // The strip is one flat colour, so the middle pixel of each 8-pixel cell has to match
            // it.
            assertEquals(strip, Phone.pixel(106 + cell * 8 + 4, 10) & 0xffffff);
        }
    }
}
