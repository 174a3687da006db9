package unnamed;

/**
 * Keeps fields 2 (fix type: 1 none, 2 2D, 3 3D) and 16 (horizontal dilution of precision) of a
 * $GPGSA sentence and passes them to a UnitRecord.
 */
final class GsaRecord implements RecordSink {

    private String fixType = null;
    private String hdop = null;

    /**
     * Other fields are ignored; a later sentence overwrites the earlier values.
     */
    public final void setField(short tag, byte[] data, int offset, int length) {
        if (tag == 2) {
            fixType = new String(data, offset, length);
        } else if (tag == 16) {
            hdop = new String(data, offset, length);
        }
    }

    public final void copyTo(UnitRecord record) {
        // Fields not yet seen are copied as null.
        record.fixType = fixType;
        record.hdop = hdop;
    }
}
