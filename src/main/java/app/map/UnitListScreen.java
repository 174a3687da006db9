package app.map;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import unnamed.LoadListener;
import unnamed.Messages;
import unnamed.AsyncStreamReader;
import unnamed.Settings;
import unnamed.UnitXmlParser;

/**
 * Retrieves a list of units and lets the user pick one.
 */
public final class UnitListScreen implements LoadListener, CommandListener {

	/** Screens */
	private List unitList;
	/**
	 * Stays null if the images fail to load; entries are then appended with no icon.
	 */
	private Image homeIcon, friendIcon;
		
	/** Session */
	private MobileMain main;
	private MapManager session;

	/** Commands */
	private Command backCommand;
	private Command reloadCommand;
	
	/** Screen was loaded */
	private boolean loaded = false;

	/** Unit ids */
	private Vector unitIds = new Vector();
	
	public UnitListScreen(MobileMain main, MapManager session) {
		try {
			this.session = session;
			this.main = main;
			
			try {
				this.homeIcon =  Image.createImage("/home.png");
				this.friendIcon =  Image.createImage("/friend.png");
			} catch (Exception ex) {
			}
			
			this.unitList = new List(Messages.getString(Messages.LOADING_DOTS), List.IMPLICIT);
			this.backCommand = new Command(Messages.getString(Messages.BACK), Command.BACK, 0);
			this.reloadCommand = new Command(Messages.getString(Messages.RELOAD), Command.SCREEN, 0);
			this.unitList.addCommand(backCommand);
			this.unitList.setCommandListener(this);
		} catch (Exception ex) {
	 	}
	}
	
	/**
	 * Initiate loading of data, only the first time
	 */
	public final void show() {
		// Loading runs only the first time; onError clears loaded so the next show retries.
		if (!this.loaded) {
			this.loadUnits();
			this.loaded = true;
		}
	}

	/**
	 * Loads unit from server
	 */
	private void loadUnits() {
		try {
			// Clear every time
			this.unitIds = new Vector();
			this.unitList.deleteAll();
			this.unitList.setTitle(Messages.getString(Messages.LOADING_DOTS));
			this.unitList.removeCommand(reloadCommand);
			
			AsyncStreamReader parser = new UnitXmlParser();
			parser.setListener(this);
			parser.start("http://mobile.example/get-units?client_id=" + Settings.getPhoneId());
		} catch (Exception ex) {
	  } 
	}
	
	/**
	 * Displays the screen
	 */
	public final void display() {
		this.main.setScreen(this.unitList);
	}

	/**
	 * Callback for when we have received a request
	 *
	 * @param values Values received
	 */
	public final void onLoaded(String[] values) {
		try {
			// equals(null) is always false for a non-null string; a null entry throws and is
			// swallowed by the catch, skipping the row.
			if (values[0].equals(null) || values[1].equals(null))
				return;
			
			unitIds.addElement(values[0]);
			
			// A trailing " *" marks a friend; it is cut off and the friend icon is used.
			boolean friend = values[1].endsWith(" *");
			
			if (friend == true) {
				// Remove the star
				unitList.append(values[1].substring(0, values[1].length() - 2), this.friendIcon);
			} else {
				unitList.append(values[1], this.homeIcon);
			}
		} catch (Exception ex) {
		}
	}
	
	public final void onError(IOException ex) {
		Alert errorAlert;
		// The alert is shown over the list; loaded is reset so the next show loads again.
		errorAlert = new Alert("Exception", ex.toString(), null, null);
		errorAlert.setTimeout(Alert.FOREVER);
		this.main.getDisplay().setCurrent(errorAlert, this.unitList);
		this.loaded = false;
	}
	
	public final void onStart() {
		this.unitList.setTitle(Messages.getString(Messages.SELECT_UNIT_SHORT));
		this.unitList.addCommand(reloadCommand);
	}
	
	public final void onFinish() {
	}

	/**
	 * Handle the back, reload and select commands
	 *
	 * @param command
	 * @param displayable
	 */
	public final void commandAction(Command command, Displayable displayable) {
		try {
			if (command == backCommand) {
				this.main.showMainScreen();
				return;
			} else if (command == reloadCommand) {
				this.loadUnits();
				return;
			} else if (command != List.SELECT_COMMAND) {
				return;
			}

			int selectedIndex = this.unitList.getSelectedIndex();
			if (selectedIndex == -1) {
				return;
			}
						
			// Change unit id
			int id = Integer.parseInt(this.unitIds.elementAt(selectedIndex).toString());
			this.session.setUnitId(id);

			// Show the map
			this.session.showMap();
		} catch (Throwable t) {
		}
	}
}
