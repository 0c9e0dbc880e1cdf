/*
 * Lets a kind-0 enemy reach the player, who passes playerState 7 and returns to 1 with one life
 * gone, back at (88, 88). With lives at 0, a second touch opens screen 13 with shopCursor 2, and
 * leaving it leads to the name form. From there 不保存 and a new game begin with 0 gold.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LivesTest {
    @Test
    public void anEnemysTouchCostsALifeAndWithNoneLeftTheGameEnds() throws Exception {
        Phone.start();
        Phone.newGame();
        // LEFT_SOFT opens the pause menu and FIRE resumes, so play is on screen 4 before the enemy
        // is placed.
        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.FIRE);
        assertEquals(4, Phone.screen());
        Phone.set("gold", 600);
        Phone.hold(Phone.KEY_6, 6);
        Object enemy = Phone.standingEnemy(Phone.i("playerX"), Phone.i("playerY"));

        Phone.until(() -> Phone.i("playerState") == 7, 5);
        Phone.until(() -> Phone.i("playerState") == 1, 40);
        assertEquals(2, Phone.i("lives"));
        assertEquals(88, Phone.i("playerX"));
        assertEquals(88, Phone.i("playerY"));

        Phone.set("lives", 0);
        // Waits up to 70 frames for the invulnerability after the respawn to run out before the
        // enemy is moved onto the player.
        Phone.until(() -> Phone.i("invulnTimer") == 0, 70);
        Phone.put(enemy, "x", 88);
        Phone.put(enemy, "y", 88);
        // Out of lives, the shop opens on the life item; leaving it without one ends the game.
        Phone.until(() -> Phone.screen() == 13, 40);
        assertEquals(2, Phone.i("shopCursor"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.until(() -> Phone.screen() == 11, 40);
        javax.microedition.lcdui.Form form = Phone.untilForm();
        assertEquals(false, Phone.b("hasProgress"));

        // 不保存, then 开始游戏: a new game begins at level select, without the last game's gold.
        Phone.displayAccess().commandAction(Phone.command(form, "\u4e0d\u4fdd\u5b58"), form);
        Phone.frames(2);
        assertEquals("\u5f00\u59cb\u6e38\u620f", ((String[]) Phone.get("mainMenuItems"))[0]);
        Phone.press(Phone.FIRE);
        assertEquals(100, Phone.screen());
        Phone.press(Phone.FIRE);
        assertEquals(0, Phone.i("gold"));
    }
}
