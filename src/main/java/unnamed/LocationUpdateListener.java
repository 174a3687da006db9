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
	private LocationController owner;

	LocationUpdateListener(LocationController owner)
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
			LocationController.getUpdateHandler(owner).post(value);
		}
	}

	public final void locationUpdated(LocationProvider provider,
	                                  final Location loc)
	{
		// Mark that a location was received
		LocationController.setLocationReceived(owner, true);

		// Post action
		LocationController.getUpdateHandler(owner).post(loc);
	}


}
