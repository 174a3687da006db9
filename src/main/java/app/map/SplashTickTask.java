package app.map;

import java.util.TimerTask;

/**
 * Timer task that advances the splash frame modulo frameCount and repaints.
 */
final class SplashTickTask extends TimerTask {

	private SplashCanvas lsc;

	SplashTickTask(SplashCanvas lsc) {
		this.lsc = lsc;
	}

	public final void run() {
		SplashCanvas.setFrame(lsc, (SplashCanvas.getFrame(lsc) + 1) % SplashCanvas.getFrameCount(lsc));
		lsc.repaint();
	}
}
