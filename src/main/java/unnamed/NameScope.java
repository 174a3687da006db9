/*
 * A chain of name/value scopes. lookup walks from this scope up through its parents and returns
 * the value of the nearest scope whose name matches, so inner bindings hide outer ones. ROOT has
 * no parent and binds the empty name to the empty value.
 */
package unnamed;

public final class NameScope {

    //--- Public Static Data Members ----------------------------------------------------------

    public static final NameScope ROOT = new NameScope(null, "", "");

    //--- Private Data Members --------------------------------------------------------------

    private String name;
    private String value;
    private NameScope parent;

    //--- Public Constructor ----------------------------------------------------------------

    public NameScope(NameScope parent, String name, String value) {
        this.parent = parent;
        this.name = name;
        this.value = value;
    }

    //--- Public Methods --------------------------------------------------------------------

    public final String lookup(String name) {
        NameScope data = this;
        do {
            // The name argument must be non-null, because equals is called on it. When no scope in
            // the chain matches, lookup returns null.
            if (name.equals(data.name)) {
                return data.value;
            }
        } while((data = data.parent) != null);

        return null;
    }
}
