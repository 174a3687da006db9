package app.map;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import unnamed.Log;

/**
 * Canvas with its own thread that repaints, updates and draws every frameDelay (20) ms until
 * stopped.
 */
public abstract class GameLoopCanvas extends GameCanvas implements Runnable {

	private volatile boolean running = false;
	private long frameDelay = 20;
	private volatile Thread thread;
	protected Graphics graphics;
	private int lastKeys = 0;

	protected GameLoopCanvas(boolean suppressKeyEvents) {
		super(true);
		graphics = getGraphics();
	}

	public final void start() {
		running = true;
		onStart();
		// A second start while the thread exists only sets running and calls onStart again.
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}

	public abstract void onStart();

	public final void stop() {
		running = false;
		// The loop ends at its next isRunning check; the thread is not interrupted.
		thread = null;
	}

	public void run() {
		while (isRunning()) {
			repaint();
			serviceRepaints();
			// MicroEmulator keeps a released key latched until getKeyStates is read once more;
			// this read drops it, so a press is not handled again by the layer it opened.
			getKeyStates();
			onUpdate();
			onDraw(graphics);
			try {
				Thread.sleep(frameDelay);
			}
			catch (InterruptedException ie) {
				Log.error("ThreadCanvas::run()", ie);
			}
			catch (Exception exception) {}
		}
	}

	private synchronized boolean isRunning() {
		// A thread left behind by stop ends here even if start ran again before it looked.
		return this.running && this.thread == Thread.currentThread();
	}

	protected abstract void onUpdate();

	protected final void saveKeys() {
		lastKeys = getKeyStates();
	}

	/**
	 * Compares against the state saved by saveKeys, so subclasses must call saveKeys after
	 * handling.
	 */
	protected final boolean keysChanged() {
		if (lastKeys != getKeyStates()) {
			return true;
		}
		return false;
	}

	protected abstract void onDraw(Graphics g);
}
