/*
 * Reads one character ahead from the Reader and turns it into parse events, one at a time: next
 * and peek share a single cached event, readEvent picks the kind from the characters after '<',
 * and skipUntil consumes the body of every construct except text and names. An empty element such
 * as "<br/>" is returned as a start tag, and its end tag is kept in pendingEnd for the next call.
 * Each event is stamped with the line the reader has reached once that event has been read.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;

/**
 * Pull parser for the plain XML documents the server sends. Events: start tag 64 and end tag 16
 * (an empty element gives both), text 128, whitespace-only text 256 (128 when whitespace is not
 * ignored), comment 1, doctype 2 and processing instruction 32. Attributes are read over, and
 * the five predefined entities and character references are decoded. Reading past the end of
 * the document throws a ParseException.
 */
public final class XmlReader extends EventStream {

    private final Reader reader;
    /**
     * The lookahead character, or -1 at the end of input; every method below expects it to hold
     * the next unconsumed character.
     */
    private int ch;
    private int line = 1;
    private ParseEvent peeked;
    private String pendingEnd;

    public XmlReader(Reader reader) throws IOException {
        this.reader = reader;
        // Fills the lookahead so that the first readEvent can branch on it.
        ch = reader.read();
    }

    public ParseEvent next() throws IOException {
        ParseEvent event = peek();
        peeked = null;
        return event;
    }

    public ParseEvent peek() throws IOException {
        if (peeked == null) {
            // A peeked event is read only once; next then hands out the same object and clears the
            // cache.
            peeked = readEvent();
            peeked.line = line;
        }
        return peeked;
    }

    private ParseEvent readEvent() throws IOException {
        // Served before any input is read, so the end tag of an empty element comes straight after
        // its start tag.
        if (pendingEnd != null) {
            ParseEvent end = new Tag(16, pendingEnd);
            pendingEnd = null;
            return end;
        }
        if (ch == -1) {
            throw new ParseException("unexpected end of document", null, line, -1);
        }
        if (ch != '<') {
            return readText();
        }
        read();
        if (ch == '/') {
            read();
            String name = readName();
            skipUntil(">");
            return new Tag(16, name);
        }
        if (ch == '?') {
            // ch is still '?', so the content keeps it: "<?xml version='1.0'?>" gives "?xml
            // version='1.0'".
            return new ParseEvent(32, skipUntil("?>"));
        }
        if (ch == '!') {
            read();
            if (ch == '-') {
                // The content starts at the first '-', so "<!-- x -->" gives "-- x ".
                return new ParseEvent(1, skipUntil("-->"));
            }
            if (ch == '[') {
                String data = skipUntil("]]>");
                // CDATA: "<![CDATA[abc]]>" leaves "[CDATA[abc", the second '[' is at index 6, and
                // the text is "abc"; it is always 128, even if it is only whitespace.
                return new ParseEvent(128, data.substring(data.indexOf('[', 1) + 1));
            }
            return new ParseEvent(2, skipUntil(">"));
        }
        String name = readName();
        // Attributes are skipped here unread; a quoted '>' does not end the tag.
        String rest = skipUntil(">");
        // "<br/>" leaves rest "/", but "<a href='x/'>" leaves " href='x/'", which ends in a quote,
        // not a slash.
        if (rest.endsWith("/")) {
            pendingEnd = name;
        }
        return new Tag(64, name);
    }

    private ParseEvent readText() throws IOException {
        StringBuffer text = new StringBuffer();
        boolean whitespace = true;
        while (ch != -1 && ch != '<') {
            if (ch == '&') {
                text.append(readEntity());
                // Decoded text counts as content, even "&#32;".
                whitespace = false;
            } else {
                whitespace &= ch <= ' ';
                text.append((char) ch);
                read();
            }
        }
        return new ParseEvent(whitespace && ignoreWhitespace ? 256 : 128, text.toString());
    }

    private String readEntity() throws IOException {
        read();
        StringBuffer name = new StringBuffer();
        // At most 10 name characters; if no ';' follows, "&" and the name are returned as text,
        // and the character that stopped the loop is still the lookahead.
        while (ch != ';' && ch != -1 && ch != '<' && name.length() < 10) {
            name.append((char) ch);
            read();
        }
        if (ch != ';') {
            return "&" + name;
        }
        read();
        String entity = name.toString();
        try {
            if (entity.startsWith("#x")) {
                // "&#x26;" parses 26 in base 16, which gives '&'.
                return String.valueOf((char) Integer.parseInt(entity.substring(2), 16));
            }
            if (entity.startsWith("#")) {
                return String.valueOf((char) Integer.parseInt(entity.substring(1)));
            }
        } catch (NumberFormatException ex) {
            throw new ParseException("bad character reference &" + entity + ";", ex, line, -1);
        }
        String[] names = { "lt", "gt", "amp", "quot", "apos" };
        String values = "<>&\"'";
        // names and values are parallel, so index i of names picks character i of values; an
        // unknown name is kept as written.
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(entity)) {
                return values.substring(i, i + 1);
            }
        }
        return "&" + entity + ";";
    }

    private String readName() throws IOException {
        StringBuffer name = new StringBuffer();
        // A name ends at whitespace, any control character, '>' or '/'; an empty name ends the
        // parse.
        while (ch > ' ' && ch != '>' && ch != '/') {
            name.append((char) ch);
            read();
        }
        if (name.length() == 0) {
            throw new ParseException("tag name expected", null, line, -1);
        }
        return name.toString();
    }

    /**
     * Consumes everything up to and including the terminator and returns what came before it;
     * a '>' inside quotes does not end a tag.
     */
    private String skipUntil(String terminator) throws IOException {
        StringBuffer skipped = new StringBuffer();
        char quote = 0;
        while (true) {
            if (ch == -1) {
                throw new ParseException("unexpected end of document", null, line, -1);
            }
            skipped.append((char) ch);
            if (quote != 0) {
                if (ch == quote) {
                    quote = 0;
                }
            } else if (terminator.equals(">") && (ch == '"' || ch == '\'')) {
                quote = (char) ch;
            } else if (skipped.toString().endsWith(terminator)) {
                read();
                return skipped.toString().substring(0, skipped.length() - terminator.length());
            }
            read();
        }
    }

    private void read() throws IOException {
        // The count goes up as the '\n' is consumed, so a multi-line construct raises the line by
        // the number of its newlines.
        if (ch == '\n') {
            line++;
        }
        ch = reader.read();
    }

    /**
     * Start and end tags carry the element name.
     */
    private static final class Tag extends ParseEvent {

        private final String name;

        Tag(int type, String name) {
            super(type, null);
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public String toString() {
            return (type == 64 ? "<" : "</") + name + ">";
        }
    }
}
