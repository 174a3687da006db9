package unnamed;

/**
 * A source of map data together with a timestamp.
 */
public interface MapSource {



	/**
	 * Gets the map data.
	 */
	public abstract Coordinate getMap();



	/**
	 * Gets the timestamp of the current data.
	 */
	public abstract long getTimestamp();	

}
