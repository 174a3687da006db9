/*
 * Form that names a new waypoint and saves it to the Floggy store. setCoordinates must run after
 * construction to set the position; Save stores a Waypoint stamped with the current time. Save and
 * Back both return through a WaypointList owned by this form, built with the same load flag and
 * map manager, which re-reads the store when shown.
 */
package tvp.storage;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import net.sourceforge.floggy.persistence.FloggyException;
import net.sourceforge.floggy.persistence.PersistableManager;

import app.map.MapManager;
import app.map.MobileMain;

import unnamed.Messages;

public final class WaypointCreateForm extends Form implements CommandListener {
	private MobileMain midlet;
	private int latitude;
	private int longitude;
	private TextField nameField;
	private Command saveCommand;
	private Command backCommand;
	private PersistableManager store;
	private WaypointList waypointList;
	private boolean fromLoad;
	private MapManager navigator;
	
	/**
	 * screen displayed when creating a new waypoint.
	 *
	 */
	public WaypointCreateForm(final String title, final MobileMain m, final boolean loadMode, final MapManager nav) {
		super(title);
		midlet = m;
		fromLoad = loadMode;
		navigator = nav;
		
		// The name is limited to 30 characters of any input.
		nameField = new TextField(Messages.getString(Messages.NAME_ALT), "", 30, TextField.ANY);
		append(nameField);
		waypointList = new WaypointList(midlet);
        saveCommand = new Command(Messages.getString(Messages.SAVE), Command.OK, 0);
        backCommand = new Command(Messages.getString(Messages.BACK_ALT), Command.CANCEL, 0);
        addCommand(saveCommand);
        addCommand(backCommand);		
        store = PersistableManager.getInstance();
        setCommandListener(this);
	}
	
	/**
	 * Stores the position that the next Save uses and clears the name field.
	 */
	public final void setCoordinates(final int lat, final int lon) {
		latitude = lat;
		longitude = lon;
		nameField.setString("");
	}

    public final void commandAction(final Command c, final Displayable d) {
        if (c == saveCommand) {
			final Waypoint newPosition = new Waypoint(System.currentTimeMillis(), nameField.getString(), latitude, longitude);
			try {
				store.save(newPosition);
				// The list is rebuilt from the store, so the new waypoint appears in its
				// comparator order.
				waypointList.show(fromLoad, navigator, latitude, longitude);
			} catch (FloggyException e) {
				// On a store failure an alert replaces the screen and the list is not shown.
				final Alert alert = new Alert(Messages.getString(Messages.ERROR));
				midlet.setScreen(alert);
			}
        }else if (c == backCommand) {
        	waypointList.show(fromLoad, navigator, latitude, longitude);
        }
    }
}
