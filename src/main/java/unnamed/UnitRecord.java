package unnamed;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Plain field holder. The copy constructor copies each field, so later assignments to one record
 * never affect the other.
 * NMEA fields held: from $GPRMC summary (date ddmmyy), details (UTC time hhmmss.ss), code and kind
 * (latitude ddmm.mmmm, N/S), label and mark (longitude dddmm.mmmm, E/W), phone (speed, knots),
 * extra (course); from $GPGGA title (fix quality), subtitle (satellites), note (altitude, m);
 * from $GPGSA group (fix type) and email (HDOP).
 */
final class UnitRecord implements MapSource {

    //--- Public Data Members -----------------------------------------------------------------

    public String note;
    public String label;
    public String code;
    public String phone;
    public String email;
    public char kind;
    public String group;
    public char mark;
    public String title;
    public String subtitle;
    public String extra;
    public String details;
    public String summary;

    //--- Public Constructors -----------------------------------------------------------------

    public UnitRecord() {
    }

    /**
     * other must not be null. A new field must also be added here, or copies will drop it.
     */
    public UnitRecord(UnitRecord other) {
        this.note    = other.note;
        this.label   = other.label;
        this.code    = other.code;
        this.phone   = other.phone;
        this.email   = other.email;
        this.kind    = other.kind;
        this.group   = other.group;
        this.mark    = other.mark;
        this.title   = other.title;
        this.subtitle= other.subtitle;
        this.extra   = other.extra;
        this.details = other.details;
        this.summary = other.summary;
    }

    //--- Public Methods (MapSource interface) ------------------------------------------------

    /**
     * The position in degrees, or null while the receiver has no fix or no position yet.
     */
    public Coordinate getMap() {
        if ("0".equals(title) || "1".equals(group)) {
            return null;
        }
        try {
            double latitude = degrees(code, 2);
            double longitude = degrees(label, 3);
            float altitude = note == null ? Float.NaN : Float.parseFloat(note);
            return new Coordinate(kind == 'S' ? -latitude : latitude,
                                  mark == 'W' ? -longitude : longitude, altitude);
        } catch (RuntimeException ex) {
            return null;
        }
    }

    /**
     * UTC milliseconds of the RMC date and time, or 0 while either is missing.
     */
    public long getTimestamp() {
        if (summary == null || details == null || details.length() < 6) {
            return 0;
        }
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.set(Calendar.YEAR, 2000 + Integer.parseInt(summary.substring(4, 6)));
        calendar.set(Calendar.MONTH, Integer.parseInt(summary.substring(2, 4)) - 1);
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(summary.substring(0, 2)));
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(details.substring(0, 2)));
        calendar.set(Calendar.MINUTE, Integer.parseInt(details.substring(2, 4)));
        calendar.set(Calendar.SECOND, Integer.parseInt(details.substring(4, 6)));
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
