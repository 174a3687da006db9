package unnamed;

/**
 * Start, stop and set-interval controls for a status source.
 */
public interface StatusListener {

		public void start();
		public void setInterval(int interval);
		public void stop();

}
