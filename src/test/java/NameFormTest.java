/*
 * Sets screen 11 to raise the name form, confirms a name and checks that record 1 of TopList holds
 * it with the gold and level number. It then raises the form again and leaves with 不保存, which
 * returns to screen 2 with the game's canvas shown.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class NameFormTest {
    private static Form nameForm() {
        Phone.set("screen", 11);
        return Phone.untilForm();
    }

    @Test
    public void confirmStoresTheScoreAndDontSaveReturnsToTheMenu() throws Exception {
        Phone.start();
        Phone.newGame();
        Phone.set("gold", 1500);
        Phone.set("levelNumber", 3);

        Form form = nameForm();
        ((TextField) form.get(0)).setString("ABC");
        Phone.displayAccess().commandAction(Phone.command(form, "\u786e\u8ba4"), form);
        Phone.until(() -> Phone.screen() == 9, 5);
        // Record 1 is read as a UTF name followed by gold and level as two ints, the layout
        // storeTopList writes for each entry.
        DataInputStream record = new DataInputStream(new ByteArrayInputStream(Phone.record("TopList")));
        assertEquals("ABC", record.readUTF());
        assertEquals(1500, record.readInt());
        assertEquals(3, record.readInt());

        form = nameForm();
        Phone.displayAccess().commandAction(Phone.command(form, "\u4e0d\u4fdd\u5b58"), form);
        Phone.until(() -> Phone.screen() == 2, 5);
        Phone.frames(2);
        assertEquals(Phone.game, Phone.displayAccess().getCurrent().getClass());
    }
}
