/*
 * Shows a loading splash: a ring whose two dark wedges turn each frame, an arc around it for
 * progress, a logo, and wrapped status text along the bottom. As a ProgressSink it takes status
 * and progress from the loader and repaints. A Timer runs SplashTickTask every frameInterval
 * milliseconds to advance frame; hideNotify cancels it and showNotify starts a new one.
 */
package app.map;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.AppContext;
import unnamed.Settings;
import unnamed.TextLines;

public final class SplashCanvas extends Canvas implements ProgressSink {

	private int frame;
	private int frameCount;
	private int frameInterval;
	private int width;
	private int height;
	private int ringX;
	private int ringY;
	private int ringSize;
	private String statusText;
	private float progress;
	private Image logo;
	private Timer timer;

	public SplashCanvas() {
		try {
			this.logo = Image.createImage(AppContext.getAppProperty("MobileViewer-Logo"));
		}
		catch (Exception ce) {}

		layout();

		statusText = "";

		SplashTickTask tickTask = new SplashTickTask(this);
		timer = new Timer();
		timer.schedule(tickTask, 0, this.frameInterval);
	}

	/**
	 * ringSize is zero when the centre is computed, so ringX and ringY start at the screen centre;
	 * the ring is then half the smaller dimension and shifted back by half its size. Example, 240
	 * by 320: centre 120, 160, size 120, ring at 60, 100.
	 */
	private void layout() {
		progress = 0f;
		frame = 0;
		frameCount = 36;
		frameInterval = 100;

		ringSize = 0;
		width = getWidth();
		height = getHeight();

		// Vertical
		ringY = (height - ringSize) / 2;

		// Horizontal
		ringX = (width - ringSize) / 2;

		ringSize = Math.min(ringX, ringY);
		ringX -= ringSize / 2;
		ringY -= ringSize / 2;
	}

	public final void setStatus(String message) {
		statusText = message;
		repaint();
	}

	protected final void sizeChanged(int w, int h) {
		layout();
	}

	protected final void showNotify() {
		layout();
		// The ticks stop in hideNotify and run again from a new Timer each time this is shown.
		timer.cancel();
		timer = new Timer();
		timer.schedule(new SplashTickTask(this), 0, this.frameInterval);
	}

	protected final void hideNotify() {
		timer.cancel();
	}

	public final void paint(Graphics g) {
		// Frame 9 of 36 gives -90 degrees; the angle falls as the frames rise.
		int angle = -(frame * 360 / frameCount);

		// clear
		g.setColor(0xDDDDDD);
		g.fillRect(0, 0, width, height);

		// arc
		g.setColor(200, 50, 0);
		// Starts at the top and sweeps clockwise by the progress share, 4 pixels outside the
		// circle so it shows as a rim; progress 0.25 covers a quarter.
		g.fillArc(ringX - 4, ringY - 4, ringSize + 8, ringSize + 8, 90, -(int) (360 * progress));

		// circle
		g.setColor(0xEEEEEE);
		g.fillArc(ringX, ringY, ringSize, ringSize, 0, 360);
		g.setColor(0x444444);
		g.drawArc(ringX, ringY, ringSize, ringSize, 0, 360);

		// punch (masking)
		g.fillArc(ringX, ringY, ringSize, ringSize, angle + 90, 90);
		g.fillArc(ringX, ringY, ringSize, ringSize, angle + 270, 90);

		// textline
		int line = 0;
		int lineHeight = Settings.FONT_SMALL.getHeight();

		if (logo != null)
			g.drawImage(logo, width / 2, (height + ringSize / 2) / 2, Graphics.VCENTER | Graphics.HCENTER);

		if (statusText != null) {
			int lines = 0;
			g.setFont(Settings.FONT_SMALL);
			g.setColor(0, 0, 0);

			// A first pass only counts the lines, so the block can end at the screen bottom.
			TextLines tl = new TextLines(g.getFont(), statusText, width);
			while (tl.hasMoreElements()) {
				tl.nextElement();
				lines++;
			}

			int y = height - (lines * lineHeight);

			TextLines tl2 = new TextLines(g.getFont(), statusText, width);
			while (tl2.hasMoreElements()) {
				g.drawString(tl2.nextElement().toString(), width / 2, y + (lineHeight * line), Graphics.HCENTER | Graphics.TOP);
				line++;
			}
		}
	}

	public final void setProgress(int p, int m) {
		// Float division, so an m of zero throws no exception but yields an infinite or NaN share.
		progress = (float) p / m;
		repaint();
	}

	static int getFrame(SplashCanvas canvas) {
		return canvas.frame;
	}

	static int getFrameCount(SplashCanvas canvas) {
		return canvas.frameCount;
	}

	static void setFrame(SplashCanvas canvas, int frame) {
		canvas.frame = frame;
	}
}
