package unnamed;

/**
 * A map load's outcome: start on success, onLoadFailed with the failure kind (1 to 4), stop when
 * it ends.
 */
public interface StatusListener {

		public void start();
		public void onLoadFailed(int kind);
		public void stop();

}
