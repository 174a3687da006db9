/*
 * Callback contract for passing status text and signalling that work has completed.
 */
package app.map;

public interface MapCallback {
	public void onStatus(String status);
	public void onComplete();
}
