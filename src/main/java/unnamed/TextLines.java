package unnamed;

import java.util.Enumeration;
import java.util.NoSuchElementException;

import javax.microedition.lcdui.Font;

/**
 * The lines of a text wrapped to a pixel width for a font. A '\n' always ends a line; otherwise a
 * line breaks at its last space that fits, and inside a word only when the word alone is wider
 * than the width.
 */
public final class TextLines implements Enumeration {

    private final Font font;
    private final String text;
    private final int width;
    private int position = 0;

    public TextLines(Font font, String text, int width) {
        this.font = font;
        // A null text gives no lines at all.
        this.text = text == null ? "" : text;
        this.width = width;
    }

    public boolean hasMoreElements() {
        // A text ending in '\n' gives no empty last line, since position steps past the end.
        return position < text.length();
    }

    public Object nextElement() {
        if (!hasMoreElements()) {
            throw new NoSuchElementException();
        }
        int end = text.indexOf('\n', position);
        if (end < 0) {
            end = text.length();
        }
        int fit = position;
        int lastSpace = -1;
        // Grows the line one character at a time, measuring from the line start.
        while (fit < end && font.substringWidth(text, position, fit + 1 - position) <= width) {
            if (text.charAt(fit) == ' ') {
                lastSpace = fit;
            }
            fit++;
        }
        int next;
        if (fit == end) {
            // Steps over the '\n' that ended the line, or past the end of the text.
            next = end + 1;
        } else {
            // The first space that does not fit is still a break point, so a word that exactly
            // fills the width stays on the line.
            if (text.charAt(fit) == ' ') {
                lastSpace = fit;
            }
            if (lastSpace > position) {
                end = lastSpace;
                // The space at the break belongs to neither line.
                next = lastSpace + 1;
            } else {
                // a word wider than the line: cut it, but always take at least one character
                end = Math.max(fit, position + 1);
                next = end;
            }
        }
        String line = text.substring(position, end);
        position = next;
        return line;
    }
}
