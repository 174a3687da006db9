package unnamed;

/**
 * Keeps only fields 6, 7 and 9 of a record and passes them to a UnitRecord. Every other id is
 * dropped.
 */
final class AttributeReader implements RecordSink {

    //--- Private Data Members ----------------------------------------------------------------

    private String fixQuality = null;
    private String satellites = null;
    private String altitude = null;

    //--- Public Methods ----------------------------------------------------------------------

    public final void setField(short id, byte[] value, int offset, int length) {
        switch (id) {
            case 6:
                // Bytes are decoded with the platform default charset.
                fixQuality = new String(value, offset, length);
                break;

            case 7:
                satellites = new String(value, offset, length);
                break;

            case 9:
                // An empty field 9 clears altitude to null, whereas an empty field 6 or 7 stores an
                // empty string.
                if (length > 0) {
                    altitude = new String(value, offset, length);
                } else {
                    altitude = null;
                }
                break;

            default:
                // we're just interested in setting/retrieving fix quality, satellites and altitude
                break;
        }
    }

    //--- Public Methods ----------------------------------------------------------------------

    public final void copyTo(UnitRecord unit) {
        // Copies the last values seen. Fields never set stay null and overwrite whatever the unit
        // held.
        unit.fixQuality = fixQuality;
        unit.satellites = satellites;
        unit.altitude = altitude;
    }
}
