package unnamed;

/**
 * Callbacks for the finished result and for the running state.
 */
public interface PageCallback
{
	void onSuccess();

	void isRunning();
}
