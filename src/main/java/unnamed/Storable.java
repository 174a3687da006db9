package unnamed;

/**
 * An object the PersistableManager keeps; route sources hand them out.
 */
public interface Storable {
}
