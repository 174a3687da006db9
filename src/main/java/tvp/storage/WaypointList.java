/*
 * Screen listing every stored waypoint by name, in the order WaypointComparator gives, and routing
 * to the edit and create forms. show must run before commands are handled: it records the load
 * flag, map manager and current position, then rebuilds both the list and the map from list index
 * to Waypoint. Selecting an entry opens an edit form, New opens a create form for the recorded
 * position, and Back returns to the options screen or the map.
 */
package tvp.storage;

import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import net.sourceforge.floggy.persistence.FloggyException;
import net.sourceforge.floggy.persistence.ObjectSet;
import net.sourceforge.floggy.persistence.PersistableManager;

import app.map.MapManager;
import app.map.MobileMain;

import unnamed.Messages;
import unnamed.WaypointComparator;

public final class WaypointList implements CommandListener {
    private MobileMain midlet;
    private List waypointListView;
    private PersistableManager store;
    /**
     * Maps each list index, boxed as Long, to the Waypoint shown at it; cleared and refilled on
     * every show.
     */
    private Hashtable indexMap;
    private Command backCommand;
    private Command newCommand;
    private WaypointCreateForm createForm;
    private WaypointEditForm editForm;
    private boolean fromLoad;
    private MapManager navigator;
    private int latitude;
    private int longitude;
    
	public WaypointList(final MobileMain m) {
		super();
		midlet = m;
		waypointListView = new List(Messages.getString(Messages.MY_WAYPOINTS), List.IMPLICIT);
		store = PersistableManager.getInstance();
		indexMap = new Hashtable();

        newCommand  = new Command(Messages.getString(Messages.NEW_WAYPOINT), Command.EXIT, 0);
        backCommand = new Command(Messages.getString(Messages.BACK_ALT), Command.BACK, 1);
        waypointListView.addCommand(newCommand);
        waypointListView.addCommand(backCommand);
        waypointListView.setCommandListener(this);
	}
	
	public final void show(final boolean loadMode, final MapManager nav, final int lat, final int lon) {
		fromLoad = loadMode;
		navigator = nav;
		latitude = lat;
		longitude = lon;
		// The list is made current first and then refilled, so its items change on the visible
		// screen.
		midlet.setScreen(waypointListView);
		waypointListView.deleteAll();
		indexMap.clear();
		try {
	        final ObjectSet src = store.find(Waypoint.class, null, new WaypointComparator());
	        for (int i=0; i<src.size(); i++) {
				final Waypoint w = (Waypoint) src.get(i);
		        // append returns the new item's index, so keys run 0, 1, 2 in find order and match
		        // getSelectedIndex later.
		        indexMap.put(new Long(
		        	waypointListView.append(w.name, null)
		        ), w);
	        }
		} catch (FloggyException e) {
        	midlet.setScreen(new Alert(Messages.getString(Messages.DB_CORRUPT)));
		}
	}

	public final void commandAction(final Command c, final Displayable d) {
		if (c == List.SELECT_COMMAND) {
			final int index = waypointListView.getSelectedIndex();
			// Nothing is selected when the list is empty.
			if (index == -1)
				return;
			final Waypoint w = (Waypoint) indexMap.get(new Long(index));
	        editForm = new WaypointEditForm(Messages.getString(Messages.WAYPOINT) +" "+ w.name, midlet, w, fromLoad, navigator, latitude, longitude);
	        midlet.setScreen(editForm);
        }
        else if (c == newCommand) {
        	// A zero latitude or longitude is treated as no position, so either being 0 shows an
        	// alert instead of the form.
        	if(latitude != 0 && longitude != 0) {
	        	createForm = new WaypointCreateForm(Messages.getString(Messages.SAVE_WAYPOINT), midlet, fromLoad, navigator);
	        	midlet.setScreen(createForm);
	        	createForm.setCoordinates(latitude, longitude);
        	} else {
        		midlet.setScreen(new Alert(Messages.getString(Messages.GPS_POSITION_NOT_FOUND)));
        	}
        } else if (c == backCommand) {
        	if (fromLoad) {
        		midlet.showOptionsScreen();
        	} else {
        		navigator.showMap();
        	}
        }		
	}
}
