package unnamed;

import java.util.TimerTask;

/**
 * Marks the map loading as timed out and cancels it.
 */
final class MapTimeoutTask extends TimerTask {
	

	/** The loader instance */
	private MapLoader loader;



	/**
	 * Constructor.
	 */
	MapTimeoutTask(MapLoader loader) {
		this.loader = loader;
	}



	/*
	 * (non-Javadoc)
	 * @see java.util.TimerTask#run()
	 */
	public final void run() {

		// The timer is cancelled and cleared before the loader is marked timed out.
		MapLoader.getTimer(loader).cancel();
		MapLoader.clearTimer(loader, null);

		MapLoader.timeOut(loader);
	}
}
