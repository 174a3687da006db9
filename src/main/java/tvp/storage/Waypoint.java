package tvp.storage;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import net.sourceforge.zalvatra.persistence.impl.__Persistable;
import net.sourceforge.zalvatra.persistence.impl.RecordWriter;

import unnamed.Storable;

public class Waypoint implements Storable, __Persistable {
    private long timestamp;
    public String name;
    public int latitude;
    public int longitude;
	private int recordId = -1;
    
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
    
	// record id
	public final int b() {
		return this.recordId;
	}

	public final void a(final int recordId) {
		this.recordId = recordId;
	}
	
	// record store name
	public final String a() {
		return "Waypoint1994504692";
	}
	
	public final void a(final byte[] buffer) throws IOException {
		final DataInputStream dis = new DataInputStream(new ByteArrayInputStream(buffer));
		this.timestamp = dis.readLong();
		this.name = net.sourceforge.zalvatra.persistence.impl.ValueStreams.readString(dis);
		this.latitude = dis.readInt();
		this.longitude = dis.readInt();
		dis.close();
	}
	
	public final byte[] c() throws IOException {
		final RecordWriter result = new RecordWriter();
		result.writeLong(this.timestamp);
		net.sourceforge.zalvatra.persistence.impl.ValueStreams.writeString(result, this.name);
		result.writeInt(this.latitude);
		result.writeInt(this.longitude);
		result.flush();
		return result.toByteArray();
	}
}
