/*
 * Orders waypoints by name with String.compareTo, reduced to -1, 0 or 1. Both arguments must be
 * Waypoint instances with non-null names.
 */
package unnamed;

import net.sourceforge.floggy.persistence.Comparator;
import net.sourceforge.floggy.persistence.Persistable;

import tvp.storage.Waypoint;

public class WaypointComparator implements Comparator {

	public int compare( Persistable one, Persistable other ) {
		Waypoint wpOne = ( Waypoint )one;
		Waypoint wpTwo = ( Waypoint )other;
		if ( wpOne.name.compareTo( wpTwo.name ) < 0 ) {
			return -1;
		} else if ( wpOne.name.compareTo( wpTwo.name ) > 0 ) {
			return 1;
		} else {
			return 0;
		}
	}

}
