/*
 * Three RIGHT presses and FIRE open screen 6, whose text viewer is scrolled down to its end and up
 * one line. The back soft key leaves it and drops the viewer. RIGHT and FIRE from there open
 * screen 5, which builds a viewer too.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class HelpAboutTest {
    @Test
    public void helpScrollsAndAboutOpensAndBackReturns() throws Exception {
        Phone.start();
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.FIRE);
        assertEquals(6, Phone.screen());
        Phone.frames(1);
        Object viewer = Phone.get("textViewer");
        assertNotNull(viewer);
        // Down scrolls until the last page is full: on this screen the help fits one page.
        int lastTop = Math.max(0, (Integer) Phone.of(viewer, "lineCount") - (Integer) Phone.of(viewer, "visibleLines"));
        // Pressing lastTop + 1 times is one more than the end needs, so the check also shows that
        // DOWN stops at lastTop.
        for (int i = 0; i <= lastTop; i++) {
            Phone.press(Phone.DOWN);
        }
        assertEquals(lastTop, Phone.of(viewer, "topLine"));
        Phone.press(Phone.UP);
        assertEquals(Math.max(0, lastTop - 1), Phone.of(viewer, "topLine"));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(2, Phone.screen());
        assertNull(Phone.get("textViewer"));

        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        assertEquals(5, Phone.screen());
        Phone.frames(1);
        assertNotNull(Phone.get("textViewer"));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(2, Phone.screen());
    }
}
