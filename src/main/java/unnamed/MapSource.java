package unnamed;

/**
 * A source of map data together with a timestamp.
 */
public interface MapSource {



	/**
	 * Gets the map data.
	 */
	public abstract MapData getMap();



	/**
	 * Gets the timestamp of the current data.
	 */
	public abstract long getTimestamp();	

}
