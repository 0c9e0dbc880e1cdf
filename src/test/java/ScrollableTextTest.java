/*
 * Checks how ScrollableText splits text into lines and how it stops scrolling. The view is built
 * by reflection through the phone's class loader. Its line table and top line are read back
 * through Phone.of, and its scroll methods are called by name, so a renamed field or method fails
 * here at run time.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScrollableTextTest {
    static Font font;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        font = Font.getFont(0, 0, 8);
    }

    private static Object view(String text, int trackHeight) throws Exception {
        return Phone.loader.loadClass("ScrollableText")
                .getConstructor(Font.class, String.class, int.class, int.class, int.class, int.class)
                .newInstance(font, text, 0, 20, 240, trackHeight);
    }

    /**
     * Looks the no-argument method up once, then invokes it the given number of times.
     */
    private static void call(Object view, String method, int times) throws Exception {
        Method m = view.getClass().getMethod(method);
        for (int i = 0; i < times; i++) {
            m.invoke(view);
        }
    }

    @Test
    public void linesWrapToTheWidthAndBreakAtLineEnds() throws Exception {
        StringBuilder run = new StringBuilder();
        for (int i = 0; i < 60; i++) {
            run.append('\u56fd');
        }
        // The first two characters end at an LF, the 60-character run must wrap, and a CRLF ends
        // it before the last line.
        String text = "\u77ed\u884c\n" + run + "\r\nend line";
        Object view = view(text, 320);
        int count = (Integer) Phone.of(view, "lineCount");
        short[] starts = (short[]) Phone.of(view, "lineStarts");
        short[] lengths = (short[]) Phone.of(view, "lineLengths");

        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < count; i++) {
            String line = text.substring(starts[i], starts[i] + lengths[i]);
            assertTrue(line, font.stringWidth(line) <= 230);
            assertTrue(line, line.indexOf('\n') < 0 && line.indexOf('\r') < 0);
            shown.append(line);
        }
        assertEquals("\u77ed\u884c", text.substring(0, lengths[0]));
        assertEquals("end line", text.substring(starts[count - 1], starts[count - 1] + lengths[count - 1]));
        // Joining every line gives back the text with only its three line-end characters removed,
        // so wrapping drops nothing else.
        assertEquals("\u77ed\u884c" + run + "end line", shown.toString());
        // The run of 60 wide characters needs more than one line.
        assertTrue(count > 3);
    }

    @Test
    public void scrollingStopsAtTheFirstAndTheLastFullPage() throws Exception {
        String text = "a\nb\nc\nd\ne\nf\ng\n";
        int lineHeight = font.getHeight() + 2;
        Object view = view(text, 20 + 3 * lineHeight);
        assertEquals(7, Phone.of(view, "lineCount"));
        call(view, "scrollDown", 10);
        assertEquals(4, Phone.of(view, "topLine"));
        call(view, "scrollUp", 10);
        assertEquals(0, Phone.of(view, "topLine"));

        // With all seven lines fitting, scrolling down leaves the top line at 0.
        Object all = view(text, 320);
        call(all, "scrollDown", 3);
        assertEquals(0, Phone.of(all, "topLine"));
    }
}
