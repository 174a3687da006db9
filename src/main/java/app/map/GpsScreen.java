/*
 * Shows the current GPS fix as scrolling text and stacks three overlays on it: the main menu, a
 * source choice and an information panel. Keys and pointer events go only to the topmost visible
 * overlay, checked in the order info panel, options, main menu. onDraw paints them in reverse, so
 * the same overlay ends on top. Position updates arrive through onConnection, while onGpsConnected
 * and onGpsFailed rebuild the main menu and raise the information panel. commandAction tells
 * commands apart by object identity.
 */
package app.map;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Coordinate;
import unnamed.MapLoader;
import unnamed.MapSource;
import unnamed.Messages;
import unnamed.PageCallback;
import unnamed.ConnectionCallback;
import unnamed.GpsConnection;
import unnamed.ScrollCanvas;
import unnamed.Settings;
import unnamed.UtmConverter;

public final class GpsScreen extends ScrollCanvas implements PageCallback, ConnectionCallback, CommandListener {

	private int sweX;
	private int sweY;
	private MobileMain app;
	private CommandMenu menu;
	private CommandMenu2 optionsMenu;
	private CommandMenu2 infoPanel;

	// Options
	private Command optionOffCommand;
	private Command optionOnCommand;
	private Command helpCommand;
	private Command closeInfoCommand;

	// Map
	private Command closeMenuCommand;
	private Command trackOffCommand;
	private Command trackOnCommand;
	private Command showPositionCommand;
	private Command exitCommand;

	public GpsScreen(MobileMain app) {
		setTitle("GPS");
		this.app = app;
		autoFlush = false;

		optionOffCommand = new Command(Messages.getString(Messages.INTERNAL_GPS), Command.OK, 0);
		optionOnCommand = new Command(Messages.getString(Messages.BLUETOOTH), Command.OK, 0);
		helpCommand = new Command(Messages.getString(Messages.CANCEL_BT), Command.CANCEL, 0);
		optionsMenu = new CommandMenu2(this, graphics, new Command[] { optionOffCommand, optionOnCommand, helpCommand }, getWidth(), getHeight() - 10, Graphics.HCENTER | Graphics.BOTTOM);
		optionsMenu.setTitle(Messages.getString(Messages.CONNECT_GPS));
		optionsMenu.fillColor = 0x000000;
		optionsMenu.borderColor = 0x000000;
		optionsMenu.selectedTextColor = 0xFFFFFF;
		optionsMenu.itemColor = 0xFFFFFF;
		optionsMenu.selectedColor = 0xCC0000;
		optionsMenu.headerColor = 0xFFFFFF;
		optionsMenu.setSubtitle(Messages.getString(Messages.SELECT_GPS_PROMPT));

		closeInfoCommand = new Command(Messages.getString(Messages.OK_ALT), Command.OK, 0);
		// Holds a single OK command; its title and subtitle are set each time a connection attempt
		// ends.
		infoPanel = new CommandMenu2(this, graphics, new Command[] { closeInfoCommand }, getWidth(), getHeight() - 10, Graphics.HCENTER | Graphics.VCENTER);

		// These command objects outlive each rebuildMenu, which puts the same instances into the
		// new menu, so the identity checks in commandAction keep matching.
		closeMenuCommand = new Command(Messages.getString(Messages.SHOW_GPS_INFO), Command.ITEM, 0);
		showPositionCommand = new Command(Messages.getString(Messages.MY_WAYPOINTS), Command.ITEM, 0);
		trackOffCommand = new Command(Messages.getString(Messages.AUTOCONNECT_ON), Command.ITEM, 0);
		trackOnCommand = new Command(Messages.getString(Messages.AUTOCONNECT_OFF), Command.ITEM, 0);
		exitCommand = new Command(Messages.getString(Messages.BACK), Command.ITEM, 0);

		try {
			this.logo = Image.createImage("/" + "GPS-Satellite.png");
		}
		catch (Throwable t) {}

		this.text = "";
	}

	/**
	 * Rebuilds the menu so its items match whether sync is running, preselects exit, reattaches
	 * this screen as the sync callback, and leaves only the menu open.
	 */
	public final void onStart() {
		this.text = "";
		rebuildMenu();
		menu.selectCommand(exitCommand);
		if (app.isSyncRunning())
			app.getSync().setCallback(this);
		infoPanel.hide();
		menu.show();
	}

	/**
	 * A failure while detaching the callback is ignored so the text is still cleared and the
	 * screen still stops.
	 */
	private void stopGpsAndExit() {
		try {
			app.getSync().clearCallback();
		}
		catch (Exception e) {}

		text = "";
		stop();
	}

	/**
	 * Offers the opposite of the current setting: with record flag 3 on it returns
	 * trackOffCommand.
	 */
	private Command selectTrackCommand() {
		if (Settings.getRecordFlag(3))
			return trackOffCommand;
		return trackOnCommand;
	}

	/**
	 * A running sync gives four items starting with the track toggle; otherwise the two source
	 * choices come first, making five. Each new menu starts hidden with its first item selected,
	 * so callers select and show it. The height passed leaves one font height free at the bottom.
	 */
	private void rebuildMenu() {
		if (app.isSyncRunning()) {
			menu = new CommandMenu(this, graphics, new Command[] { selectTrackCommand(), closeMenuCommand, showPositionCommand, exitCommand }, getWidth(), getHeight()
			        - graphics.getFont().getHeight() - 0, Graphics.HCENTER | Graphics.BOTTOM);
		}
		else {
			menu = new CommandMenu(this, graphics, new Command[] { optionOffCommand, optionOnCommand, selectTrackCommand(), showPositionCommand, exitCommand }, getWidth(),
			        getHeight() - graphics.getFont().getHeight() - 0, Graphics.HCENTER | Graphics.BOTTOM);
		}
		menu.fillColor = 0x000000;
		menu.borderColor = 0x000000;
		menu.selectedTextColor = 0xFFFFFF;
		menu.itemColor = 0xFFFFFF;
		menu.selectedColor = 0xCC0000;
		menu.headerColor = 0xFFFFFF;
	}

	/**
	 * Each command is a distinct object, so at most one branch runs even though these are separate
	 * if statements.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		if (command == optionOffCommand) {
			Settings.setRecordFlag(4, false);
			app.startSync();
		}
		if (command == optionOnCommand) {
			Settings.setRecordFlag(4, true);
			app.startSync();
		}

		// Turning tracking off: flag 3 becomes false, the rebuilt menu holds trackOnCommand in the
		// same row, and selecting it keeps the highlight on the toggle.
		if (command == trackOffCommand) {
			Settings.setRecordFlag(3, false);
			rebuildMenu();
			menu.selectCommand(trackOnCommand);
			menu.show();
		}
		if (command == trackOnCommand) {
			Settings.setRecordFlag(3, true);
			rebuildMenu();
			menu.selectCommand(trackOffCommand);
			menu.show();
		}
		if (command == closeMenuCommand) {
			menu.hide();
		}
		if (command == showPositionCommand) {
			app.showWaypoints(sweX, sweY, true);
		}
		if (command == exitCommand) {
			stopGpsAndExit();
			app.showMainScreen();
		}
		if (command == closeInfoCommand) {
			infoPanel.hide();
		}
	}

	/**
	 * Key code -11 leaves the screen the same way as exitCommand.
	 */
	protected final void keyPressed(int keyCode) {
		if (keyCode == -11) {
			stopGpsAndExit();
			app.showMainScreen();
		}
	}

	/**
	 * Unchanged keys return before saveKeys, so the stored state stays as the last handled change
	 * left it and a held key acts once. With no overlay open, FIRE opens the main menu.
	 */
	protected final void onUpdate() {
		int keys = getKeyStates();
		if (infoPanel.isVisible()) {
			if (keysChanged())
				infoPanel.handleKeys(keys);
			else
				return;
		}
		else if (optionsMenu.isVisible()) {
			if (keysChanged())
				optionsMenu.handleKeys(keys);
			else
				return;
		}
		else if (menu.isVisible()) {
			if (keysChanged()) {
				menu.handleKey(keys);
			}
			else {
				return;
			}
		}
		else {
			if (keysChanged()) {
				if ((keys & FIRE_PRESSED) != 0)
					menu.show();
			}
			else {
				return;
			}
		}
		saveKeys();
	}

	/**
	 * Position text is shown only while the main menu is hidden; with the menu open the text is
	 * emptied, and without a position the acquiring message appears instead.
	 */
	public final void onConnection(GpsConnection source, MapSource map) {
		Coordinate pos;
		if ((pos = map.getMap()) != null && !menu.isVisible()) {
			UtmConverter u = new UtmConverter(pos.getLatitude(), pos.getLongitude());
			// sweX takes the northing and sweY the easting, and both go to showWaypoints.
			sweX = (int) u.getNorthing();
			sweY = (int) u.getEasting();
			// Degrees are rounded to 7 decimals and the SWEREF values to whole units.
			text = "Timestamp: " + map.getTimestamp() + "\nWGS84:\nLatitude: " + MapLoader.round(pos.getLatitude(), 7) + "\nLongitude: "
			        + MapLoader.round(pos.getLongitude(), 7) + "\nSWEREFF99:\nX: " + (int) MapLoader.round(u.getNorthing(), 0) + "\nY: " + (int) MapLoader.round(u.getEasting(), 0);
		}
		else if (!menu.isVisible()) {
			text = Messages.getString(Messages.ACQUIRING_POSITION);
		}
		else {
			text = "";
		}
	}

	protected final void pointerPressed(int x, int y) {
		if (infoPanel.isVisible())
			infoPanel.onPointerPressed(x, y);
		else if (optionsMenu.isVisible())
			optionsMenu.onPointerPressed(x, y);
		else if (menu.isVisible())
			menu.pointerPressed(x, y);
	}

	protected final void pointerDragged(int x, int y) {
		if (infoPanel.isVisible())
			infoPanel.onPointerReleased(x, y);
		else if (optionsMenu.isVisible())
			optionsMenu.onPointerReleased(x, y);
		else if (menu.isVisible())
			menu.pointerDragged(x, y);
	}

	/**
	 * With no overlay open, a tap anywhere opens the main menu.
	 */
	protected final void pointerReleased(int x, int y) {
		if (infoPanel.isVisible())
			infoPanel.onPointerClicked(x, y);
		else if (optionsMenu.isVisible())
			optionsMenu.onPointerClicked(x, y);
		else if (menu.isVisible())
			menu.pointerReleased(x, y);
		else
			menu.show();
	}

	/**
	 * Makes this screen current, closes the source choice, and replaces the menu with exit
	 * preselected but hidden, so only the information panel shows.
	 */
	public final void onGpsConnected() {
		app.getDisplay().setCurrent(this);
		optionsMenu.hide();
		rebuildMenu();
		app.getSync().setCallback(this);
		menu.selectCommand(exitCommand);
		menu.hide();
		infoPanel.setTitle(Messages.getString(Messages.GPS_CONNECTED));
		infoPanel.setSubtitle(Messages.getString(Messages.GPS_ACQUIRED_HINT));
		infoPanel.show();
	}

	/**
	 * Unlike onGpsConnected, the rebuilt menu is shown under the information panel and the options
	 * overlay is left as it is.
	 */
	public final void onGpsFailed() {
		rebuildMenu();
		menu.selectCommand(exitCommand);
		menu.show();
		infoPanel.setTitle(Messages.getString(Messages.GPS_CONNECT_FAILED));
		infoPanel.setSubtitle(Messages.getString(Messages.GPS_NOT_FOUND_HINT));
		infoPanel.show();
	}

	/**
	 * Paint order menu, options, info panel puts the overlay with input priority on top; the
	 * single flushGraphics at the end pushes the base and the overlays together.
	 */
	protected final void onDraw(Graphics graphics) {
		super.onDraw(graphics);
		if (menu.isVisible())
			menu.paint();
		if (optionsMenu.isVisible())
			optionsMenu.paint();
		if (infoPanel.isVisible())
			infoPanel.paint();
		flushGraphics();
	}
}
