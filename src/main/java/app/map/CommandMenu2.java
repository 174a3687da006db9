/*
 * Lays out and draws a horizontal row of command buttons inside a framed panel, with an optional
 * wrapped title, a subtitle and a page counter above it, and routes key and pointer input to the
 * selected command's listener. The constructor and setPage both call layout, which measures the
 * fonts and text and fills the position fields; paint and the hit tests then read those fields.
 * Selection lives in selectedIndex, and any new layout resets it to 0.
 */
package app.map;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import unnamed.TextLines;

public final class CommandMenu2 extends MenuBase {
	/**
	 * Width of each button cell, set by the widest label plus padding on both sides; every button
	 * uses this same width.
	 */
	private int buttonWidth;
	private int totalWidth;

	/**
	 * Offset from the panel's left edge that centres the button row within the panel.
	 */
	private int startX;

	/**
	 * Top of the button area; labels and the highlight sit one padding below it.
	 */
	private int buttonY;

	/**
	 * Half the selected font's height, used as the margin unit throughout; (padding << 1) is two
	 * units.
	 */
	private final int padding = selectedFont.getHeight() / 2;
	/**
	 * When above 1, a page counter is drawn at the top right and the title wraps narrower to make
	 * room for it.
	 */
	private int pageCount = 0;

	public CommandMenu2(CommandListener listener, Graphics graphics,
			Command[] commands, int width, int height, int anchor) {

		this.listener = listener;
		this.graphics = graphics;
		this.commands = commands;
		this.width = width;
		this.height = height;
		this.anchor = anchor;
		// Must run after every field above is assigned, because layout uses graphics and commands.
		layout();
	}

	public final void setPage(int page) {
		pageCount = page;

		// The title's wrap width depends on the page count, so heights are measured again.
		layout();
	}

	protected final void layout() {
		TextLines lines;
		graphics.setFont(selectedFont);
		panelHeight = 0;
		// Example: font height 20 gives padding 10; labels 40 and 60 wide give buttonWidth max(60,
		// 80) = 80 and totalWidth 160; with width 240, panelWidth is max(220, 180) = 220 and
		// startX is 110 - 80 = 30.
		panelWidth = width - 20;
		for (int i = 0; i < commands.length; i++) {
			buttonWidth = Math.max(buttonWidth, selectedFont
					.stringWidth(commands[i].getLabel())
					+ (padding << 1));
		}

		totalWidth = buttonWidth * commands.length;
		panelWidth = Math.max(panelWidth, totalWidth + (padding << 1));
		startX = panelWidth / 2 - totalWidth / 2;
		// Both totals stay 0 when their text is null, so buttonY below adds nothing for them.
		int header = 0, subHead = 0;
		if (title != null) {
			lines = new TextLines(headerFont,title,panelWidth - (padding << 2) - (pageCount > 1 ? subHeaderFont.stringWidth("(1/" + pageCount + ")") : 0));
			while(lines.hasMoreElements()) {
				lines.nextElement();
				header += headerFont.getHeight();
			}
			panelHeight += header + (padding << 1);
		}
		if (subtitle != null) {

			lines = new TextLines(subHeaderFont,subtitle,panelWidth - (padding << 1));
			while(lines.hasMoreElements()){
				lines.nextElement();
				subHead += subHeaderFont.getHeight();
			}

			panelHeight += subHead;
		}
		// Adds the button row: one line of the selected font with padding above and below.
		panelHeight += selectedFont.getHeight() + (padding << 1);

		// If none of these horizontal flags is set, panelX keeps its earlier value; the vertical
		// chain below behaves the same way for panelY.
		if ((anchor & Graphics.HCENTER) != 0)
			panelX = (width - panelWidth) / 2;
		else if ((anchor & Graphics.LEFT) != 0)
			panelX = 0;
		else if ((anchor & Graphics.RIGHT) != 0)
			panelX = width - panelWidth;

		if ((anchor & Graphics.VCENTER) != 0)
			panelY = (height - panelHeight) / 2;
		else if ((anchor & Graphics.TOP) != 0)
			panelY = 0;
		else if ((anchor & Graphics.BOTTOM) != 0)
			panelY = height - panelHeight;
		else if ((anchor & Graphics.BASELINE) != 0)
			panelY = height - panelHeight + padding;

		// The title's two padding units are counted only when a title exists, matching the height
		// added in the same case above.
		buttonY = panelY + (title != null ? (padding << 1) : 0) + subHead + header;
		selectedIndex = 0;
	}

	public final void paint() {
		TextLines lines;
		// y counts drawn lines, so subtitle lines continue below the title lines.
		int i,y = 0,x = panelX + startX;
		int pageW = 0;
		graphics.setColor(borderColor);
		graphics.fillRect(panelX, panelY, panelWidth, panelHeight);
		graphics.setColor(fillColor);
		// Filling the border colour first and then a rectangle inset by one pixel leaves a 1-pixel
		// frame.
		graphics.fillRect(panelX + 1, panelY + 1, panelWidth - 2, panelHeight - 2);
		if (pageCount > 1) {
			graphics.setColor(headerColor);
			graphics.setFont(subHeaderFont);
			String pg = "(1/"+ pageCount + ")";
			graphics.drawString(pg, panelX + panelWidth - (padding << 1),
				panelY + padding + (0 * graphics.getFont().getHeight()), Graphics.RIGHT | Graphics.TOP);
			pageW = graphics.getFont().stringWidth(pg);
		}
		if (title != null) {
			graphics.setColor(headerColor);
			graphics.setFont(headerFont);
			// The title wraps narrower than the panel to leave room for the page counter, as
			// layout measured it.
			lines = new TextLines(graphics.getFont(),title,panelWidth - (padding << 2) - pageW);
			while(lines.hasMoreElements()) {
				String text = lines.nextElement().toString();

				graphics.drawString(text, panelX + (padding << 1), panelY + padding + (y * graphics.getFont().getHeight()), Graphics.LEFT | Graphics.TOP);
				y++;
			}
		}
		if (subtitle != null) {
			graphics.setColor(headerColor);
			graphics.setFont(subHeaderFont);
			lines = new TextLines(graphics.getFont(),subtitle,panelWidth - (padding << 1));
			while(lines.hasMoreElements()) {
				String text = lines.nextElement().toString();

			graphics.drawString(text, panelX + panelWidth/2, panelY + padding + (y * graphics.getFont().getHeight()), Graphics.HCENTER | Graphics.TOP);
			y++;
			}
		}

		// The selected button gets a filled highlight and the selected font; each label is centred
		// in its cell by subtracting half its own width.
		for (i = 0; i < commands.length; i++) {
			if (i == selectedIndex) {
				graphics.setColor(selectedColor);
				graphics.fillRect(x + i * buttonWidth, buttonY + padding, buttonWidth, selectedFont.getHeight());
				graphics.setFont(selectedFont);
				graphics.setColor(selectedTextColor);
			} else {
				graphics.setFont(itemFont);
				graphics.setColor(itemColor);
			}
			graphics.drawString(commands[i].getLabel(), x + i * buttonWidth
					+ buttonWidth / 2 - graphics.getFont().stringWidth(commands[i].getLabel()) / 2, buttonY + padding, Graphics.LEFT | Graphics.TOP);
		}
	}


	public final void handleKeys(int keyStates) {
		// Acts only when the masked set of direction and fire keys differs from the last handled
		// state, so a held key moves the selection once; left or up wins over right or down, which
		// win over fire.
		if ((keyStates & (GameCanvas.UP_PRESSED | GameCanvas.DOWN_PRESSED | GameCanvas.LEFT_PRESSED | GameCanvas.RIGHT_PRESSED | GameCanvas.FIRE_PRESSED)) != (lastKeys & (GameCanvas.UP_PRESSED | GameCanvas.DOWN_PRESSED | GameCanvas.LEFT_PRESSED | GameCanvas.RIGHT_PRESSED | GameCanvas.FIRE_PRESSED))) {
			if ((keyStates & (GameCanvas.LEFT_PRESSED | GameCanvas.UP_PRESSED)) != 0) {
					if (selectedIndex > 0)
							selectedIndex--;
			} else if ((keyStates & (GameCanvas.RIGHT_PRESSED | GameCanvas.DOWN_PRESSED)) != 0) {
					if (selectedIndex < commands.length - 1)
							selectedIndex++;
			} else if ((keyStates & GameCanvas.FIRE_PRESSED) != 0) {
					listener.commandAction(commands[selectedIndex], null);
			}
			lastKeys = keyStates;
		}
	}

	protected final void onPointerPressed(int x, int y) {
		if (isPointInside(x, y)) {
			// Pressing and releasing only move the selection; only a click fires the command.
			selectedIndex = indexAt(x, y);
		}
	}

	protected final void onPointerReleased(int x, int y) {
		if (isPointInside(x, y)) {
			selectedIndex = indexAt(x, y);
		}
	}

	protected final void onPointerClicked(int x, int y) {
		if (isPointInside(x, y)) {
			int index = indexAt(x, y);
			listener.commandAction(commands[index], null);
		}
	}

	private boolean isPointInside(int x, int y) {
		return (x >= getButtonLeft())
				&& (x < getButtonLeft() + totalWidth)
				&& (y >= getButtonTop())
				&& (y <= getButtonTop() + selectedFont.getHeight());
	}

	private int indexAt(int x, int y) {
		if (isPointInside(x, y)) {
			int left = getButtonLeft();
			// Example: with buttonWidth 80, x 95 pixels right of the row start gives index 1;
			// isPointInside caps x below left + totalWidth, so the index stays within commands.
			return (x - left) / buttonWidth;
		}
		return -1;
	}

	private int getButtonTop() {
		return buttonY + padding;
	}

	private int getButtonLeft() {
		return panelX + startX;
	}

}
