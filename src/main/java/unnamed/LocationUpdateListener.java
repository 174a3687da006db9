package unnamed;

import javax.microedition.location.Location;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;

/**
 * Forwards provider events to the controller's update handler, presumably to keep work off the
 * location callback thread.
 */
final class LocationUpdateListener implements LocationListener
{
	private LocationGps owner;

	LocationUpdateListener(LocationGps owner)
	{
		this.owner = owner;
	}

	public final void providerStateChanged(LocationProvider provider, int newState)
	{
		// Report every state other than AVAILABLE
		if (newState != LocationProvider.AVAILABLE)
		{
			// Build args..
			Integer value = new Integer(newState);

			// Post action
			LocationGps.getUpdateHandler(owner).exchange(value);
		}
	}

	public final void locationUpdated(LocationProvider provider,
	                                  final Location loc)
	{
		// Mark that a location was received
		LocationGps.setLocationReceived(owner, true);

		// Post action
		LocationGps.getUpdateHandler(owner).exchange(loc);
	}


}
