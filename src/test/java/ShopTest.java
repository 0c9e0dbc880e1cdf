/*
 * Opens the shop screen (13) with 5000 gold and buys each item in turn, checking each price. It
 * also checks that an owned upgrade is not charged again, checks the saved state record, and
 * leaves and reopens the shop.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ShopTest {
    @Test
    public void eachItemTakesItsPriceAndIsStored() throws Exception {
        Phone.start();
        Phone.newGame();
        Phone.noEnemies();
        Phone.set("gold", 5000);
        Phone.press(Phone.STAR);
        assertEquals(13, Phone.screen());

        // Gold falls from 5000 to 4000, so the first item costs 1000 and raises the speed level to
        // 1.
        Phone.press(Phone.FIRE);
        assertEquals(1, Phone.i("speedLevel"));
        assertEquals(4000, Phone.i("gold"));

        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(true, Phone.b("hasSpeedUpgrade"));
        assertEquals(2800, Phone.i("gold"));
        // Buying the owned upgrade again leaves gold at 2800.
        Phone.press(Phone.FIRE);
        assertEquals(2800, Phone.i("gold"));

        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(4, Phone.i("lives"));
        assertEquals(1300, Phone.i("gold"));
        // Too little gold for another life.
        Phone.press(Phone.FIRE);
        assertEquals(4, Phone.i("lives"));
        assertEquals(1300, Phone.i("gold"));

        assertArrayEquals(new byte[] {1, 0, 0, 0, 1, 0, 0, 0, 4}, Phone.record("state"));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(4, Phone.screen());
        Phone.press(Phone.POUND);
        assertEquals(13, Phone.screen());
    }
}
