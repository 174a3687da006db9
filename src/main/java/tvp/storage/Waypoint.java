/*
 * Named position persisted through Floggy: a private creation time plus a public name and integer
 * latitude and longitude that screens read and edit directly.
 */
package tvp.storage;

import net.sourceforge.floggy.persistence.Persistable;

public class Waypoint implements Persistable {
    private long timestamp;
    public String name;
    public int latitude;
    public int longitude;
    
    /**
     * Required default constructor
     *
     */
    public Waypoint() {}
    
    public Waypoint(long timestamp, String name, int latitude, int longitude) {
    	this.timestamp = timestamp;
    	this.name = name;
    	this.latitude = latitude;
    	this.longitude = longitude;
    }
}
