package unnamed;

/**
 * Chooses which stored objects a PersistableManager query returns.
 */
public interface QueryFilter {

    public boolean matches(Storable object);
}
