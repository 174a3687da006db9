/*
 * Holds the state shared by overlay menus: fonts, colours, panel geometry, the command array, the
 * selected index and visibility, which starts false. Subclasses implement layout, which setTitle
 * and setSubtitle run again after storing the text.
 */
package app.map;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class MenuBase {

	public Font itemFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public Font selectedFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	public Font headerFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	public Font subHeaderFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	protected int headerColor = 0x000000;
	protected int itemColor = 0x000000;
	protected int selectedTextColor = 0x000000;
	protected int selectedColor = 0xFF6600;
	protected int borderColor = 0xFFFFFF;
	protected int fillColor = 0xDDDDDD;

	protected Graphics graphics;
	protected CommandListener listener;
	protected int width;
	protected int height;
	protected int panelWidth;
	protected int panelHeight;
	protected int panelX;
	protected int panelY;
	protected int anchor;
	protected Command[] commands;
	protected int selectedIndex = 0;
	protected abstract void layout();
	/**
	 * Last key bits seen by a subclass's key handler, so it can act on changes only.
	 */
	protected int lastKeys = 0;
	private boolean visible = false;
	protected String title;
	protected String subtitle;

	public final void show() {
		visible = true;
	}

	public final void hide() {
		visible = false;
	}

	public final boolean isVisible() {
		return visible;
	}

	public final void setTitle(String title) {
		this.title = title;
		layout();
	}

	public final void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
		layout();
	}

	/**
	 * Compares by identity and takes the first match; a command not in the array leaves the
	 * selection unchanged.
	 */
	public final void selectCommand(Command command) {
		for (int i = 0; i < commands.length; i++) {
			if (command == commands[i]) {
				selectedIndex = i;
				break;
			}
		}
	}
}
