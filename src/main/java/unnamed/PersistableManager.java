package unnamed;

public abstract class PersistableManager {
	private static PersistableManager instance;

	public static PersistableManager getInstance() {
		if (null == instance) {
			try {
				// The implementation is loaded by name so this class compiles without it; the
				// weaver step supplies it, and a missing class surfaces as the weaver message
				// below.
				Class clazz = Class.forName("net.sourceforge.zalvatra.persistence.impl.d");
				instance = (PersistableManager) clazz.newInstance();
			} catch (ClassNotFoundException e) {
				throw new RuntimeException("No PersistableManager implementation was found. Please check the weaver execution.");
			} catch (RuntimeException e) {
				// Runtime exceptions pass through unwrapped; checked ones are rewrapped with their
				// message, or the class name when the message is null.
				throw e;
			} catch (Exception e) {
				String message = e.getMessage();
				throw new RuntimeException(null == message ? e.getClass().getName() : message);
			}
		}
		return instance;
	}

	public abstract void save(Storable object) throws WrappedException;

	public abstract RouteSource createQuery(Class theClass, QueryFilter filter, WaypointComparator comparator) throws WrappedException;

	public abstract void setState(Storable o, int newState, boolean persist);

	public abstract int getId(Storable o) throws WrappedException;
}
