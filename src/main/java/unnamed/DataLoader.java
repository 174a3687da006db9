package unnamed;

public final class DataLoader implements Runnable {

	private GpsConfig client;

	private GpsConnection result;

	private DeviceListener listener;

	public DataLoader(DeviceListener listener) {

		this.listener = listener;
	}

	/**
	 * Does nothing; loading happens only through the two load methods.
	 */
	public final void run() {
	}

	/**
	 * When localSource is false no fetch is made, and the default rows are delivered instead.
	 */
	public final void loadRemote(boolean localSource) {
		try {
			client = createClient();
			if (localSource) {
				result = GpsConnection.connect(client);
			} else {
				result = null;
			}
			if (null == result) {
				String[][] fakeResult;
				if ((fakeResult = GpsConnection.discoverDevices()) == null) {
					// onDone fires when there are neither results nor default rows.
					listener.onDone();
				} else {
					listener.onDevices(fakeResult);
				}
				return;
			}
			listener.onConnected(result);
		} catch (Exception e) {
			// A connect that fails is told as no result, so the caller does not wait for ever.
			listener.onDone();
		}
	}

	public final void loadWithQuery(String query) {
		try {
			client = createClient();
			client.setAddress(query);
			result = GpsConnection.connect(client);
			if (null == result) {
				listener.onDone();
				return;
			}
			listener.onConnected(result);
		} catch (Exception e) {
			listener.onDone();
		}
	}

	private static GpsConfig createClient() {
		GpsConfig client = new GpsConfig();
		// Each query is capped at 500 results.
		client.setLimit(500);
		return client;
	}
}
