/*
 * Base event from the XML event stream: a numeric type, a source line and its text. Subclasses
 * supply a name, a value and children; here those return null or are unsupported.
 */
package unnamed;

import java.util.Vector;

public class ParseEvent {

    //--- Public Constructor ------------------------------------------------------------------

    public ParseEvent(int type, String text) {
        this.type = type;
        this.text = text;
    }

    //--- Data Members ------------------------------------------------------------------------

    int type;
    /**
     * The line stays -1 unless package code sets it. EventStream.expect puts it into the
     * ParseException it throws.
     */
    int line = -1;

    private String text;

    //--- Public Methods ----------------------------------------------------------------------

    public final int getType() {
        return type;
    }

    /**
     * getChildren throws on this base class, so getChildCount throws here too. It returns 0 only
     * when a subclass's getChildren returns null.
     */
    public final int getChildCount() {
        Vector children = getChildren();
        return children == null ? 0 : children.size();
    }

    public Vector getChildren() {
        throw new RuntimeException("Method not supported for the given event type!");
    }

    public String getName() {
        return null;
    }

    public String getValue() {
        return null;
    }

    public final String getText() {
        return text;
    }

    public String toString() {
        return new StringBuffer("ParseEvent")
                .append(" type=").append(type)
                .append(" text='").append(text).append("'")
                .toString();
    }
}
