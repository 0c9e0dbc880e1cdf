/*
 * Wraps a string into lines that fit a pixel width and draws a scrolling window of those lines
 * with a scrollbar on the right. The constructor does all the wrapping once and records each
 * line's start and length in two parallel short arrays. scrollUp and scrollDown keep topLine
 * between 0 and lineCount minus visibleLines. paint draws the visible lines from topLine downward,
 * then the scrollbar track and thumb. A '\r' or '\n' ends a line and is not itself drawn.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollableText {

    private Font font;
    private int originX;
    private int originY;
    private int textWidth;
    private int trackHeight;
    private String text;
    private int lineHeight;
    private int visibleLines;
    private int topLine;
    private int lineCount;
    private short[] lineLengths;
    private short[] lineStarts;

    public ScrollableText(Font font, String text, int x, int y, int width, int trackHeight) {
        this.originX = x;
        this.originY = y;
        // Ten pixels of the given width are reserved for the 5-pixel left margin and the scrollbar
        // column, so text wraps within width - 10.
        width -= 10;
        this.textWidth = width;
        this.trackHeight = trackHeight;
        this.text = text;
        this.font = font;
        font.charWidth('\u56fd');
        int length = this.text.length();
        short pos = 0;
        int maxLines = 1;
        // The first capacity is one and a half times the character count; the tables grow by 64
        // entries when the loop fills them.
        this.lineLengths = new short[length / maxLines * 3 / 2];
        this.lineStarts = new short[length / maxLines * 3 / 2];

        lines:
        while (pos < length) {
            // grow both line tables when they are full
            if (this.lineCount >= this.lineLengths.length) {
                short[] grown = new short[this.lineCount + 64];

                int k;
                for (k = 0; k < this.lineCount; ++k) {
                    grown[k] = this.lineLengths[k];
                }

                this.lineLengths = grown;
                grown = new short[this.lineCount + 64];

                for (k = 0; k < this.lineCount; ++k) {
                    grown[k] = this.lineStarts[k];
                }

                this.lineStarts = grown;
            }

            // Each line starts where the previous line, and any line break after it, ended.
            this.lineStarts[this.lineCount] = pos;

            int lineLen = 1;
            char ch = 0;
            // widen the line until it no longer fits or a line break is reached
            while (true) {
                // The line grows while it fits and stays within the text. The character just added
                // is checked for a break.
                if (lineLen <= length - pos && font.substringWidth(text, pos, lineLen) <= width) {
                    ch = this.text.charAt(pos + lineLen - 1);
                    if (ch != '\r' && ch != '\n') {
                        ++lineLen;
                        continue;
                    }
                }

                // On exit lineLen is one past what fits, so it is stepped back. For example, with
                // "abc" at pos 0 the loop stops at lineLen 4 because that is past the end, leaving
                // a line of length 3. With "ab\ncd" it stops on the '\n' at lineLen 3, leaving
                // length 2.
                --lineLen;
                if (lineLen > length - pos) {
                    break lines;
                }

                if (ch != '\r' && ch != '\n') {
                    pos += lineLen;
                    this.lineLengths[this.lineCount] = (short) lineLen;
                } else {
                    // The stored length excludes the break character, so paint never draws it.
                    this.lineLengths[this.lineCount] = (short) lineLen;
                    // skip a two-character line break such as "\r\n"
                    if (pos + lineLen + 1 < length && (this.text.charAt(pos + lineLen + 1) == '\r' || this.text.charAt(pos + lineLen + 1) == '\n') && ch != this.text.charAt(pos + lineLen + 1)) {
                        // The second character is skipped only when it differs from the first.
                        // "\r\n" is consumed as one break, but "\n\n" still yields an empty line.
                        // In "ab\r\ncd", pos moves from 0 to 4.
                        pos += lineLen + 2;
                    } else {
                        pos += lineLen + 1;
                    }
                }

                ++this.lineCount;
                break;
            }
        }

        this.lineHeight = font.getHeight() + 2;
        // Twenty pixels of padding come off the track height. For example, a track of 100 and a
        // font height of 14 give a lineHeight of 16 and 80 / 16 = 5 visible lines; the result is
        // at least 1.
        this.visibleLines = (trackHeight - 10 * 2) / this.lineHeight;
        if (this.visibleLines < 1) {
            this.visibleLines = 1;
        }

    }

    public final void scrollUp() {
        if (this.topLine > 0) {
            --this.topLine;
        }

    }

    public final void scrollDown() {
        // When the text has no more lines than the window, lineCount - visibleLines is 0 or less,
        // so topLine stays at 0.
        if (this.topLine < this.lineCount - this.visibleLines) {
            ++this.topLine;
        }

    }

    public final void paint(Graphics graphics, int color) {
        graphics.setFont(this.font);
        int drawY = this.originY;
        graphics.setColor(color);
        int line = 0;

        while (true) {
            // The drawing loop ends after visibleLines lines or at the last text line, whichever
            // comes first, and then draws the scrollbar.
            if (line >= this.visibleLines || line + this.topLine >= this.lineCount) {
                graphics.setColor(26112);

                int maxTop;
                int thumbY;
                int thumbHeight;
                if (this.lineHeight - this.visibleLines > 0) {
                    // The scrollbar is 3 pixels wide and sits at originX + textWidth + 6, inside
                    // the 10 pixels that the constructor reserved.
                    graphics.fillRect(this.originX + this.textWidth + 1 + 5, this.originY, 3, this.trackHeight);
                    maxTop = this.lineCount - this.visibleLines;
                    graphics.setColor(6684672);
                    // When everything fits, the thumb fills the whole track.
                    if (maxTop <= 0) {
                        graphics.fillRect(this.originX + this.textWidth + 1 + 5, this.originY, 3, this.trackHeight);
                        return;
                    }

                    // The thumb position and size are proportional to topLine and visibleLines out
                    // of lineCount. For example, topLine 3, track 100 and 20 lines give thumbY =
                    // originY + 15; with 5 visible lines the thumb height is 25.
                    thumbY = this.originY + this.topLine * this.trackHeight / this.lineCount;
                    thumbHeight = this.visibleLines * this.trackHeight / this.lineCount;
                    graphics.fillRect(this.originX + this.textWidth + 1 + 5, thumbY, 3, thumbHeight);
                }
                break;
            }

            // Anchor 20 is Graphics.TOP | LEFT, and the text is indented 5 pixels from originX.
            graphics.drawSubstring(this.text, this.lineStarts[this.topLine + line], this.lineLengths[this.topLine + line], this.originX + 5, drawY, 20);
            drawY += this.lineHeight;
            ++line;
        }

    }
}
