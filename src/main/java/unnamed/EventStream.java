package unnamed;

import java.io.IOException;

/**
 * Pull-style event source: peek shows the next event without consuming it, and next consumes it.
 */
public abstract class EventStream {

    //--- Protected Data Members ------------------------------------------------------------

    protected boolean ignoreWhitespace = true;

    //--- Public Methods --------------------------------------------------------------------

    public abstract ParseEvent next() throws IOException;
    public abstract ParseEvent peek() throws IOException;

    /**
     * Checks that the next event is a start tag (type 64) with the given name, if any,
     * and consumes it. The type and value arguments are not checked.
     */
    public final ParseEvent expect(int type, String value, String name) throws IOException {
        // Uses peek, so a mismatch leaves the offending event in the stream for the error message.
        ParseEvent event = peek();

        boolean valid = event.getType() == 64;

        // A null name accepts any start tag.
        if (valid && name != null)
            valid = name.equals(event.getName());

        if (valid) {
           return next();
        } else {
           throw new ParseException("unexpected: " + peek(), null, peek().line, -1);
        }
    }

    /** Skips events of the ignorable types 1, 2, 32 and 256. */
    public final void skipIgnored() throws IOException {
        int type;
        // Each type is read through peek, so the first event that is not ignorable stays
        // unconsumed.
        while (((type = peek().type) == 1) ||
               (type == 2) || 
               (type == 32) ||
               (type == 256)) {
            next();
        }
    }
}
