/*
 * Draws a command list as an overlay panel on a shared Graphics and turns keys and pointer
 * gestures into calls to the listener's commandAction. layout sizes and places the panel from the
 * anchor bits, the wrapped title and subtitle and the label widths. paint and the hit tests reuse
 * the itemsTop, panelX and padding values that layout leaves. A key acts once for each change of
 * the five game keys; a pointer picks a row while pressed or dragged and fires on release, where a
 * horizontal swipe sets okPressed or cancelPressed.
 */
package app.map;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import unnamed.TextLines;

public final class CommandMenu extends MenuBase {

	private int labelWidth;
	/**
	 * Computed from the default selectedFont while the object is built, so a font assigned later
	 * does not change it; a 16 pixel font gives 8.
	 */
	private final int padding = selectedFont.getHeight() / 2;
	private int itemsTop;
	private int itemsHeight;
	public boolean okPressed;
	public boolean cancelPressed;
	private int pressX;

	public CommandMenu(CommandListener listener, Graphics graphics, Command[] commands, int width, int height, int anchor) {
		this.listener = listener;
		this.graphics = graphics;
		this.width = width;
		this.height = height;
		this.commands = commands;
		this.anchor = anchor;
		layout();
	}

	/**
	 * Example with three commands, a 16 pixel font and no title or subtitle: itemsHeight is 3 * 16
	 * + 2 * 8 = 64, and the panel takes that height and, as its width, the widest label plus 32
	 * pixels.
	 */
	protected final void layout() {
		graphics.setFont(selectedFont);
		panelHeight = 0;
		panelWidth = width - 20;

		labelWidth = 0;
		for (int i = 0; i < commands.length; i++) {
			labelWidth = Math.max(labelWidth, selectedFont.stringWidth(commands[i].getLabel()) + padding * 4);
		}

		itemsHeight = commands.length * selectedFont.getHeight() + padding * 2;

		int headerHeight = 0;
		// Each wrapped title line adds one headerFont height; then one padding goes below the
		// header and one more into the panel height.
		if (title != null) {
			TextLines tl = new TextLines(headerFont, title, panelWidth - (padding * 2));
			while (tl.hasMoreElements()) {
				tl.nextElement();
				headerHeight += headerFont.getHeight();
			}
			headerHeight += padding;
			panelHeight += headerHeight + padding;
		}

		int subHeaderHeight = 0;
		if (subtitle != null) {
			TextLines tl = new TextLines(subHeaderFont, subtitle, panelWidth - (padding * 2));
			while (tl.hasMoreElements()) {
				tl.nextElement();
				subHeaderHeight += subHeaderFont.getHeight();
			}
			panelHeight += subHeaderHeight;
		}
		// With neither title nor subtitle the panel shrinks to fit the labels; otherwise it keeps
		// the full width minus 20 pixels.
		if (panelHeight == 0) {
			panelHeight = itemsHeight;
			panelWidth = labelWidth;
		}
		else {
			panelHeight += itemsHeight;
		}

		// Horizontal
		if ((anchor & Graphics.HCENTER) != 0) {
			// Only the first matching bit counts, in the order HCENTER, LEFT, RIGHT; with none
			// set, panelX keeps its former value.
			panelX = (width - panelWidth) / 2;
		}
		else if ((anchor & Graphics.LEFT) != 0) {
			panelX = 0;
		}
		else if ((anchor & Graphics.RIGHT) != 0) {
			panelX = width - panelWidth;
		}

		// Vertical
		if ((anchor & Graphics.VCENTER) != 0) {
			// TOP, BOTTOM and BASELINE are tried only when VCENTER is clear; BASELINE places the
			// panel padding pixels lower than BOTTOM would.
			panelY = (height - panelHeight) / 2;
		}
		else if ((anchor & Graphics.TOP) != 0) {
			panelY = 0;
		}
		else if ((anchor & Graphics.BOTTOM) != 0) {
			panelY = height - panelHeight;
		}
		else if ((anchor & Graphics.BASELINE) != 0) {
			panelY = height - panelHeight + padding;
		}

		// Item rows start below the header and subtitle heights; paint and getTopY add one more
		// padding to this.
		itemsTop = panelY + subHeaderHeight + headerHeight;

		// Every relayout, including those run by setTitle and setSubtitle, selects the first item
		// again, so callers pick a command afterwards with selectCommand.
		selectedIndex = 0;
	}

	public final void paint() {
		graphics.setColor(borderColor);
		// The border colour fills the whole panel and the fill colour is drawn one pixel inside
		// it, leaving a one pixel frame.
		graphics.fillRect(panelX, panelY, panelWidth, panelHeight);
		graphics.setColor(fillColor);
		graphics.fillRect(panelX + 1, panelY + 1, panelWidth - 2, panelHeight - 2);

		// Shared by title and subtitle, so subtitle lines continue below the title lines; each row
		// is offset by the height of the font current when it is drawn.
		int line = 0;
		if (title != null) {
			graphics.setColor(headerColor);
			graphics.setFont(headerFont);

			TextLines tl = new TextLines(graphics.getFont(), title, panelWidth - (padding * 2));
			while (tl.hasMoreElements()) {
				graphics.drawString(tl.nextElement().toString(), panelX + padding * 2, panelY + padding + line * graphics.getFont().getHeight(),
				        Graphics.LEFT | Graphics.TOP);
				line++;
			}
		}

		if (subtitle != null) {
			graphics.setColor(headerColor);
			graphics.setFont(subHeaderFont);

			TextLines tl = new TextLines(graphics.getFont(), subtitle, panelWidth - (padding * 2));
			while (tl.hasMoreElements()) {
				graphics.drawString(tl.nextElement().toString(), panelX + panelWidth / 2, panelY + padding + line * graphics.getFont().getHeight(),
				        Graphics.HCENTER | Graphics.TOP);
				line++;
			}
		}

		// Rows are spaced by the selectedFont height even for items drawn in itemFont, which keeps
		// them in step with itemsHeight and the pointer hit box.
		for (int i = 0; i < commands.length; i++) {
			if (i == selectedIndex) {
				graphics.setColor(selectedColor);
				graphics.fillRect(panelX + padding, itemsTop + i * selectedFont.getHeight() + padding, panelWidth - (padding * 2), selectedFont.getHeight());
				graphics.setFont(selectedFont);
				graphics.setColor(selectedTextColor);
				// Centred by hand: half the panel width minus half the label width, drawn with a
				// LEFT anchor.
				graphics.drawString(commands[i].getLabel(), panelX + (panelWidth / 2) - (selectedFont.stringWidth(commands[i].getLabel()) / 2), itemsTop
				        + (i * selectedFont.getHeight()) + padding, Graphics.LEFT | Graphics.TOP);
			}
			else {
				graphics.setFont(itemFont);
				graphics.setColor(itemColor);
				graphics.drawString(commands[i].getLabel(), panelX + (panelWidth / 2) - (itemFont.stringWidth(commands[i].getLabel()) / 2), itemsTop
				        + (i * selectedFont.getHeight()) + padding, Graphics.LEFT | Graphics.TOP);
			}
		}
	}

	/**
	 * Only the five game keys are compared with those stored last time, so a held key acts once
	 * and a release just updates lastKeys. With several keys down, UP wins, then DOWN, RIGHT, LEFT
	 * and FIRE. Any exception, including one from the listener, is dropped and lastKeys then keeps
	 * its old value.
	 */
	public final void handleKey(int keys) {
		try {
			// up, down, left, right and fire
			if ((keys & (GameCanvas.UP_PRESSED | GameCanvas.DOWN_PRESSED | GameCanvas.LEFT_PRESSED | GameCanvas.RIGHT_PRESSED | GameCanvas.FIRE_PRESSED)) == (lastKeys & (GameCanvas.UP_PRESSED | GameCanvas.DOWN_PRESSED | GameCanvas.LEFT_PRESSED | GameCanvas.RIGHT_PRESSED | GameCanvas.FIRE_PRESSED)))
				return;

			if ((keys & GameCanvas.UP_PRESSED) != 0) {
				// Wraps upward: with four commands, index 0 goes to 3.
				if (selectedIndex - 1 < 0) {
					selectedIndex = commands.length - 1;
				}
				else {
					selectedIndex--;
				}
			}
			else if ((keys & GameCanvas.DOWN_PRESSED) != 0) {
				// Wraps downward: with four commands, index 3 goes to 0.
				selectedIndex = (selectedIndex + 1) % commands.length;
			}
			else if ((keys & GameCanvas.RIGHT_PRESSED) != 0) {
				// RIGHT and LEFT set okPressed or cancelPressed, and clear the other, before
				// notifying, so the listener can tell them from FIRE, which clears both.
				okPressed = true;
				cancelPressed = false;
				listener.commandAction(commands[selectedIndex], null);
			}
			else if ((keys & GameCanvas.LEFT_PRESSED) != 0) {
				okPressed = false;
				cancelPressed = true;
				listener.commandAction(commands[selectedIndex], null);
			}
			else if ((keys & GameCanvas.FIRE_PRESSED) != 0) {
				okPressed = false;
				cancelPressed = false;
				listener.commandAction(commands[selectedIndex], null);
			}
			lastKeys = keys;
		}
		catch (Exception e) {}
	}

	/**
	 * The y of the first row as paint draws it.
	 */
	private int getTopY() {
		return itemsTop + padding;
	}

	/**
	 * The x test includes both panel edges; the y range is half open, so the pixel just below the
	 * last row is outside.
	 */
	private boolean contains(int x, int y) {
		// The hit box covers the item rows, from the first to the last.
		if (x >= panelX && x <= panelX + panelWidth && y >= getTopY() && y < getTopY() + commands.length * selectedFont.getHeight()) {
			return true;
		}
		return false;
	}

	private int indexAt(int x, int y) {
		if (contains(x, y)) {
			int cursor = y - getTopY();
			// Row index from the offset, e.g. y 40 below the top with 16 pixel rows gives 2.
			return cursor / selectedFont.getHeight();
		}
		// Outside the rows the result is -1; the pointer handlers test contains first, so -1 never
		// reaches selectedIndex from them.
		return -1;
	}

	public final void pointerPressed(int x, int y) {
		if (contains(x, y)) {
			selectedIndex = indexAt(x, y);
		}
		// Recorded even outside the rows, for the swipe test on release.
		pressX = x;
	}

	public final void pointerDragged(int x, int y) {
		if (contains(x, y)) {
			selectedIndex = indexAt(x, y);
		}
	}

	public final void pointerReleased(int x, int y) {
		if (contains(x, y)) {
			// A move of more than 20 pixels counts: press at 100 and release at 130 sets only
			// okPressed; a shorter move clears both.
			okPressed = x - pressX > 20;
			cancelPressed = pressX - x > 20;
			// Fires the row under the release point, which may differ from the row first pressed.
			listener.commandAction(commands[indexAt(x, y)], null);
		}
	}
}
