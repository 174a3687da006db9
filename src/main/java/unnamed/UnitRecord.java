package unnamed;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Plain field holder. The copy constructor copies each field, so later assignments to one record
 * never affect the other.
 * NMEA fields held: from $GPRMC date (ddmmyy), time (UTC hhmmss.ss), latitude (ddmm.mmmm) and
 * northSouth, longitude (dddmm.mmmm) and eastWest, speed (knots), course; from $GPGGA fixQuality,
 * satellites, altitude (m); from $GPGSA fixType and hdop.
 */
final class UnitRecord implements MapSource {

    //--- Public Data Members -----------------------------------------------------------------

    public String altitude;
    public String longitude;
    public String latitude;
    public String speed;
    public String hdop;
    public char northSouth;
    public String fixType;
    public char eastWest;
    public String fixQuality;
    public String satellites;
    public String course;
    public String time;
    public String date;

    //--- Public Constructors -----------------------------------------------------------------

    public UnitRecord() {
    }

    /**
     * other must not be null. A new field must also be added here, or copies will drop it.
     */
    public UnitRecord(UnitRecord other) {
        this.altitude   = other.altitude;
        this.longitude  = other.longitude;
        this.latitude   = other.latitude;
        this.speed      = other.speed;
        this.hdop       = other.hdop;
        this.northSouth = other.northSouth;
        this.fixType    = other.fixType;
        this.eastWest   = other.eastWest;
        this.fixQuality = other.fixQuality;
        this.satellites = other.satellites;
        this.course     = other.course;
        this.time       = other.time;
        this.date       = other.date;
    }

    //--- Public Methods (MapSource interface) ------------------------------------------------

    /**
     * The position in degrees, or null while the receiver has no fix or no position yet.
     */
    public Coordinate getMap() {
        if ("0".equals(fixQuality) || "1".equals(fixType)) {
            return null;
        }
        try {
            double latitude = degrees(this.latitude, 2);
            double longitude = degrees(this.longitude, 3);
            float altitude = this.altitude == null ? Float.NaN : Float.parseFloat(this.altitude);
            return new Coordinate(northSouth == 'S' ? -latitude : latitude,
                                  eastWest == 'W' ? -longitude : longitude, altitude);
        } catch (RuntimeException ex) {
            return null;
        }
    }

    /**
     * UTC milliseconds of the RMC date and time, or 0 while either is missing.
     */
    public long getTimestamp() {
        if (date == null || time == null || time.length() < 6) {
            return 0;
        }
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.set(Calendar.YEAR, 2000 + Integer.parseInt(date.substring(4, 6)));
        calendar.set(Calendar.MONTH, Integer.parseInt(date.substring(2, 4)) - 1);
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date.substring(0, 2)));
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(0, 2)));
        calendar.set(Calendar.MINUTE, Integer.parseInt(time.substring(2, 4)));
        calendar.set(Calendar.SECOND, Integer.parseInt(time.substring(4, 6)));
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime().getTime();
    }

    /**
     * "ddmm.mmmm" (or "dddmm.mmmm" with three degree digits) to decimal degrees.
     */
    private static double degrees(String value, int degreeDigits) {
        return Integer.parseInt(value.substring(0, degreeDigits))
               + Double.parseDouble(value.substring(degreeDigits)) / 60.0;
    }
}
