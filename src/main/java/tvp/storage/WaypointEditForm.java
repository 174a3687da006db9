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

/**
 * Waypoint edit form.
 */
public final class WaypointEditForm extends Form
implements CommandListener {
    private MobileMain midlet;
    private Waypoint waypoint;
    private TextField nameField;
    private Command saveCommand;
    private Command deleteCommand;
    private PersistableManager store;
    private WaypointList waypointList;
    private boolean fromLoad;
    private MapManager navigator;
    /**
     * Current position, passed on so that the list's new-waypoint command still has it.
     */
    private int latitude;
    private int longitude;

    /**
     * Constructs a waypoint edit form.
     * @param title the form title
     * @param m the midlet
     * @param way the waypoint to edit
     * @param fromLoad whether the list was opened from the options screen
     * @param nav the map manager to return to
     * @param lat the current latitude
     * @param log the current longitude
     */
    public WaypointEditForm(String title, MobileMain m, Waypoint way, boolean fromLoad, MapManager nav, int lat, int log) {
        super(title);
        this.midlet = m;
        this.fromLoad = fromLoad;
        this.navigator = nav;
        this.latitude = lat;
        this.longitude = log;

        nameField = new TextField(Messages.getString(Messages.NAME_ALT), way.name,
                                  30, TextField.ANY);
        append(nameField);
		waypointList = new WaypointList(midlet);        

        waypoint = way;
        store  = PersistableManager.getInstance();
        // Commands to update, or delete, the waypoint
        saveCommand = new Command(Messages.getString(Messages.UPDATE), Command.OK, 1);
        addCommand(saveCommand);
        // The command type only affects placement, since commandAction tells commands apart by
        // reference.
        deleteCommand = new Command(Messages.getString(Messages.DELETE), Command.CANCEL, 1);
        addCommand(deleteCommand);
        setCommandListener(this);
    }

    public final void commandAction(final Command c, final Displayable d) {
	  if (c==saveCommand) 
	  {
		// The waypoint is changed before saving, so after a failed save the object holds the new
		// name while the store may not.
		waypoint.name = nameField.getString();
		try {
			store.save(waypoint);
			waypointList.show(fromLoad, navigator, latitude, longitude);
		} catch (FloggyException e) {
			final Alert alert = new Alert("Error!");
			midlet.setScreen(alert);
		}
	  }else if (c==deleteCommand)
	  {
		try {
			// Removes the object the list passed in, and the list is then rebuilt from the store.
			store.delete(waypoint);
			waypointList.show(fromLoad, navigator, latitude, longitude);
		} catch (FloggyException e) {
			final Alert alert = new Alert("Error!");
			midlet.setScreen(alert);
		}
	  }
    }
}
