/*
 * Takes tagged byte-range fields, then copies gathered values into a UnitRecord.
 */
package unnamed;

interface RecordSink {
    void setField(short tag, byte[] data, int offset, int length);

    void copyTo(UnitRecord record);
}
