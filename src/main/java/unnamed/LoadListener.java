package unnamed;

import java.io.IOException;

public interface LoadListener
{
    /**
     * Called before a request begins.
     */
    public abstract void onStart();

    
	/**
	 * Called with the values parsed from a response
	 */
    public abstract void onLoaded(String[] strArgs);

    
    /**
     * Called after a request ends.
     */
    public abstract void onFinish();


	/**
	 * Called when an exception occurs
	 */
    public abstract void onError(IOException e);
}
