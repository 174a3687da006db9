/*
 * Receives status text and loading progress as a value out of a scale.
 */
package app.map;

public interface ProgressSink {

	public void setStatus(String message);

	public void setProgress(int value, int scale);
}
