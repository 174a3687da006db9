package unnamed;

final class RecordReader implements RecordSink {
    private String date = null;

    private String time = null;

    private String latitude = null;

    private char northSouth;

    private String longitude = null;

    private char eastWest;

    private String speed = null;

    private String course = null;

    RecordReader() {
    }

    public final void setField(short tag, byte[] data, int offset, int length) {
        switch (tag) {
            case 9:
                // A date is accepted only when it is exactly 6 bytes long; any other length leaves
                // the earlier value.
                if (length == 6) {
                    date = new String(data, offset, length);
                }
                break;
            case 1:
                time = new String(data, offset, length);
                break;
            case 3:
                latitude = new String(data, offset, length);
                break;
            case 4:
                if (length > 0) {
                    // Only the first byte is kept, widened to char; an empty field keeps the
                    // previous hemisphere.
                    northSouth = (char) data[offset];
                }
                break;
            case 5:
                longitude = new String(data, offset, length);
                break;
            case 6:
                if (length > 0) {
                    eastWest = (char) data[offset];
                }
                break;
            case 7:
                speed = new String(data, offset, length);
                break;
            case 8:
                if (length > 0) {
                    // An empty course field leaves course null, unlike the other string fields,
                    // which become empty strings.
                    course = new String(data, offset, length);
                }
                break;
        }
    }

    /**
     * Fields never set are copied as null, or as char 0 for northSouth and eastWest.
     */
    public final void copyTo(UnitRecord record) {
        record.date = date;
        record.time = time;
        record.latitude = latitude;
        record.northSouth = northSouth;
        record.longitude = longitude;
        record.eastWest = eastWest;
        record.speed = speed;
        record.course = course;
    }
}
