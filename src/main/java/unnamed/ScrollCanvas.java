/*
 * Draws a black full-screen page of white text wrapped to the width minus 10 pixels, placed below
 * an optional centred logo and under a header band edged with fade tiles. When the text is too
 * tall, each onDraw shifts it by one pixel, so repeated draws animate a bouncing scroll.
 */
package unnamed;

import app.map.GameLoopCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class ScrollCanvas extends GameLoopCanvas implements Runnable {
	private Image fadeImage;
	protected Image logo;
	private int scrollOffset = 0;
	private int scrollDirection = -1;
	protected String text;
	protected boolean autoFlush = true;

	public ScrollCanvas() {
		super(true);
		setFullScreenMode(true);
		graphics = getGraphics(); // the host gives a GameCanvas a new buffer on setFullScreenMode
		try {
			fadeImage = Image.createImage("/fade-horizontal.png");
		} catch (Throwable t) {
		}
	}

	protected void sizeChanged(int w, int h) {
		repaint();
	}

	protected void showNotify() {
		repaint();
	}

	protected void onDraw(Graphics g) {
		g.setColor(0);
		g.setFont(Settings.FONT_SMALL);
		g.fillRect(0, 0, getWidth(), getHeight());
		int lines = 0;
		// Text starts two font lines below the logo; a missing logo takes no room.
		int logoHeight = logo == null ? 0 : logo.getHeight();
		int yOffset = logoHeight + (g.getFont().getHeight() << 1);
		int height = 0;
		g.setColor(0xFFFFFF);
		TextLines s = new TextLines(g.getFont(), text, getWidth() - 10);
		while (s.hasMoreElements()) {
			height = scrollOffset + yOffset + lines * g.getFont().getHeight();
			g.drawString(s.nextElement().toString(), 5, height, Graphics.LEFT | Graphics.TOP);
			// After the loop, height is one line below the bottom of the last drawn line and
			// serves as the text's bottom in the scroll test.
			height = scrollOffset + yOffset + (++lines + 1) * g.getFont().getHeight();
		}
		// Scroll back and forth while the text does not fit on the screen
		if (height > getHeight() || scrollOffset < 0) {
			// The text moves up (-1) until its bottom fits, then down (+1) until the offset is
			// back at 0, then up again.
			if (height <= getHeight() && scrollDirection == -1) {
				scrollDirection = 1;
			} else if (scrollOffset >= 0 && scrollDirection == 1) {
				scrollDirection = -1;
			}
			scrollOffset += scrollDirection;
		}
		g.setColor(0x000000);
		// The band covers the top margin and the logo, hiding any text that has scrolled beneath
		// them.
		g.fillRect(0, 0, getWidth(), logoHeight + g.getFont().getHeight());
		int count = 0;
		while (count * fadeImage.getWidth() <= getWidth()) {
			g.drawImage(fadeImage, count * fadeImage.getWidth(), g.getFont().getHeight() + logoHeight, Graphics.LEFT | Graphics.TOP);
			count++;
		}
		if (logo != null)
			g.drawImage(logo, getWidth() / 2, g.getFont().getHeight(), Graphics.HCENTER | Graphics.TOP);
		if (autoFlush) {
			flushGraphics();
		}
	}
}
