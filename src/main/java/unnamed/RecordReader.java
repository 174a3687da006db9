package unnamed;

final class RecordReader implements RecordSink {
    private String key = null;

    private String value = null;

    private String type = null;

    private char flag;

    private String label = null;

    private char code;

    private String text = null;

    private String extra = null;

    RecordReader() {
    }

    public final void setField(short tag, byte[] data, int offset, int length) {
        switch (tag) {
            case 9:
                // A key is accepted only when it is exactly 6 bytes long; any other length leaves
                // the earlier value.
                if (length == 6) {
                    key = new String(data, offset, length);
                }
                break;
            case 1:
                value = new String(data, offset, length);
                break;
            case 3:
                type = new String(data, offset, length);
                break;
            case 4:
                if (length > 0) {
                    // Only the first byte is kept, widened to char; an empty field keeps the
                    // previous flag.
                    flag = (char) data[offset];
                }
                break;
            case 5:
                label = new String(data, offset, length);
                break;
            case 6:
                if (length > 0) {
                    code = (char) data[offset];
                }
                break;
            case 7:
                text = new String(data, offset, length);
                break;
            case 8:
                if (length > 0) {
                    // An empty extra field leaves extra null, unlike the other string fields,
                    // which become empty strings.
                    extra = new String(data, offset, length);
                }
                break;
        }
    }

    /**
     * Fields never set are copied as null, or as char 0 for flag and code.
     */
    public final void copyTo(UnitRecord record) {
        record.summary = key;
        record.details = value;
        record.code = type;
        record.kind = flag;
        record.label = label;
        record.mark = code;
        record.phone = text;
        record.extra = extra;
    }
}
