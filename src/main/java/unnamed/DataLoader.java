package unnamed;

public final class DataLoader implements Runnable {

	private QueryClient client;

	private QueryResult result;

	private DataLoadListener listener;

	public DataLoader(DataLoadListener listener) {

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
				result = QueryResult.fetch(client);
			} else {
				result = null;
			}
			if (null == result) {
				String[][] fakeResult;
				if ((fakeResult = QueryResult.getDefaultRows()) == null) {
					// onNoResult fires only when there are neither results nor default rows.
					listener.onNoResult();
				} else {
					listener.onRows(fakeResult);
				}
				return;
			}
			listener.onResult(result);
		} catch (Exception e) {
		}
	}

	public final void loadWithQuery(String query) {
		try {
			client = createClient();
			client.setQuery(query);
			result = QueryResult.fetch(client);
			if (null == result) {
				listener.onNoResult();
				return;
			}
			listener.onResult(result);
		} catch (Exception e) {
		}
	}

	private static QueryClient createClient() {
		QueryClient client = new QueryClient();
		// Each query is capped at 500 results.
		client.setLimit(500);
		return client;
	}
}
