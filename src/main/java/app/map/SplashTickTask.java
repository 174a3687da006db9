/*
 * Timer step that advances the splash frame by one, wrapping 35 to 0 with 36 frames, and asks for
 * a repaint.
 */
package app.map;

import java.util.TimerTask;

final class SplashTickTask extends TimerTask {

	private SplashCanvas canvas;

	SplashTickTask(SplashCanvas canvas) {
		this.canvas = canvas;
	}

	public final void run() {
		SplashCanvas.setFrame(canvas, (SplashCanvas.getFrame(canvas) + 1) % SplashCanvas.getFrameCount(canvas));
		canvas.repaint();
	}
}
