package unnamed;

/**
 * Callbacks for a GPS connect that failed and one that succeeded.
 */
public interface PageCallback
{
	void onGpsFailed();

	void onGpsConnected();
}
