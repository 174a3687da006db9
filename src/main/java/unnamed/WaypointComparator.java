package unnamed;

import tvp.storage.Waypoint;

/**
 * Orders items by waypoint name; items that are not Waypoints throw ClassCastException.
 */
public class WaypointComparator {

	public int compare( Storable one, Storable other ) {
		Waypoint wpOne = ( Waypoint )one;
		Waypoint wpTwo = ( Waypoint )other;
		// Only the sign of compareTo is kept, so the result is always -1, 0 or 1.
		if ( wpOne.name.compareTo( wpTwo.name ) < 0 ) {
			return -1;
		} else if ( wpOne.name.compareTo( wpTwo.name ) > 0 ) {
			return 1;
		} else {
			return 0;
		}
	}

}
