package unnamed;

import java.io.IOException;
import java.util.TimerTask;


/**
 * Closes the connection of the parser when the download has stalled.
 */
final class ConnectionTimeoutTask extends TimerTask {
	

	/** The parser instance */
	private TellusReader parser;



	/**
	* Constructor.
	*/
	ConnectionTimeoutTask(TellusReader parser) {
		this.parser = parser;
	}



	/*
	 * (non-Javadoc)
	 * @see java.util.TimerTask#run()
	 */
	public final void run() {

		// The timer is cancelled and dropped first, so this task runs at most once per timer.
		this.parser.timer.cancel();
		this.parser.timer = null;

		// Only close the connection if the download has not finished
		if (parser.finished == false) {

			System.out.println("XMLPositionParser::parseURL - TimeOut -> Retry");

			try {
				// The connection may not be open yet if the timer fires early; nothing is closed
				// then.
				if (parser.connection == null) {
					return;
				}

				parser.connection.close();

			} catch (IOException e) {
			}
		}
	}
}
