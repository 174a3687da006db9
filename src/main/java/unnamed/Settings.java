/*
 * Stores settings as strings in records 1 to 13 of one MIDP record store. readRecord and
 * writeRecord are synchronized, and each opens the store, seeding the 13 records on first use,
 * does one operation and closes it again. The public methods wrap these two and catch every
 * exception. On failure they print it and return null or false, except getRecordValue, which first
 * tries to write "0". Shared font constants sit here as well.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Static access to the "Settings" record store. Each read or write opens the store and closes it
 * again, one at a time: MicroEmulator closes a store on any close, even while another thread
 * still reads it (the map reads record 7 every frame).
 */
public final class Settings  {

    //--- Private Static Data Members ---------------------------------------------------------

    private static byte[] defaultRecord = { '1' };

    /**
     * Non-null only inside a single synchronized read or write, between initStore and closeStore.
     */
    private static RecordStore store = null;

    //--- Public Static Data Members ----------------------------------------------------------

    public static final Font FONT_MEDIUM = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static final Font FONT_SMALL = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font FONT_SMALL_BOLD = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static final Font FONT_MEDIUM_BOLD = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    //--- Private Constructor -----------------------------------------------------------------

    private Settings() {
    }

    //--- Private Static Methods --------------------------------------------------------------

    private static void initStore() throws RecordStoreException {
        // open or create the settings record store
        if (store == null) {
            // The true argument creates the store when it does not exist yet.
            store = RecordStore.openRecordStore("Settings", true);
        }

        // make sure settings store always has database entries 1 .. 13; entry 2 holds the phone ID
        if (store.getNumRecords() == 0) {
            // Each addRecord stores only the first byte of its array (offset 0, length 1), so
            // every seeded record is one byte long: '1' for record 1 and a zero byte for the rest.
            // Adding them in this order yields record IDs 1 to 13.
            store.addRecord(defaultRecord, 0, 1);

            store.addRecord(new byte[32], 0, 1);

            store.addRecord(new byte[3], 0, 1);
            store.addRecord(new byte[3], 0, 1);
            store.addRecord(new byte[3], 0, 1);
            store.addRecord(new byte[3], 0, 1);

            store.addRecord(new byte[100], 0, 1);
            store.addRecord(new byte[100], 0, 1);
            store.addRecord(new byte[100], 0, 1);
            store.addRecord(new byte[100], 0, 1);
            store.addRecord(new byte[100], 0, 1);
            store.addRecord(new byte[100], 0, 1);

            store.addRecord(new byte[10], 0, 1);
        }
    }

    private static void closeStore() throws RecordStoreException {
        if (store != null) {
            store.closeRecordStore();
            store = null;
        }
    }

    public static String getPhoneId() {
        try {
            // Returns null when the read fails, and also when record 2 holds no data.
            return readRecord(2);
        } catch(Exception ex){
            System.err.println(ex.toString() + " getPhoneID"); return null;
        }
    }

    public static boolean setPhoneId(String val) {
        try {
            writeRecord(2, val);
            return true;
        } catch(Exception ex){
            System.err.println(ex.toString() + " setPhoneID"); return false;
        }
    }

    public static boolean getRecordFlag(int id) {
        try {
            // Only the exact text "true" gives true. A null value throws inside the try, so it
            // also yields false.
            if (!readRecord(id).equals("true"))
                return false;
            
            return true;
        } catch(Exception ex){
            System.err.println(ex.toString() + " getRecord " + id); return false;
        }
    }

    public static boolean setRecordFlag(int id, boolean value) {
        try {
            // Boolean's toString writes "true" or "false", which matches the test in
            // getRecordFlag.
            writeRecord(id, new Boolean(value).toString());
            return true;
        } catch(Exception ex){
            System.err.println(ex.toString() + " setRecord " + id); return false;
        }
    }

    public static String getRecordValue(int id) {
        String val = null;
        try {
            // A null returned without an exception is passed through unchanged. Only a thrown
            // failure triggers the "0" default. For an invalid ID such as 14, the default write
            // throws as well, so the result is null.
            return readRecord(id);
        } catch(Exception ex){
            try {
                // store a default of "0" when the record can't be read
                val = "0";

                writeRecord(id, val);

                return val;
            } catch(Exception ex2){
                System.err.println(ex2.toString() + " getIntRecord" + id); return null;
            }
        }
    }

    public static boolean setRecordValue(int id, String val) {
        try {
            writeRecord(id, val);
            return true;
        } catch(Exception ex2){
            System.err.println(ex2.toString() + " setIntRecord" + id); return false;
        }
    }

    /**
     * Exactly IDs 1 to 13 are accepted, matching the records seeded by initStore.
     */
    private static boolean isInvalidId(int id) {
        return (id != 1)  && (id != 2) && (id != 3) && (id != 4) &&
               (id != 5)  && (id != 6) && (id != 7) && (id != 8) &&
               (id != 9)  && (id != 10)&& (id != 11)&& (id != 12)&&
               (id != 13);
    }

    private static synchronized void writeRecord(int id, String value) throws RecordStoreException {
        initStore();

        if (isInvalidId(id)) {
            throw new IllegalArgumentException("Settings.set - invalid id: " + id);
        }

        try {
            store.setRecord(id, value.getBytes(), 0, value.length());

        } catch (InvalidRecordIDException ex) {
            // add the value as a new record and retry if the id lies below the new record's id
            if (id < store.addRecord(value.getBytes(), 0, value.length())) {
                // The nested call reopens and closes the store itself. closeStore checks for null,
                // so the outer finally that runs afterwards does nothing.
                writeRecord(id, value);
            }

        } finally {
            // The store is closed even when setRecord fails, which keeps to the one-open-at-a-time
            // rule.
            closeStore();
        }
    }

    private static synchronized String readRecord(int id) throws RecordStoreException {
        initStore();

        String value = null;
        byte[] data = null;
        if (isInvalidId(id)) {
            // This exit lies outside any finally, so the store is closed here before throwing.
            closeStore();
            throw new IllegalArgumentException("Settings.get - invalid id: " + id);
        }

        // A record with null or zero-length data reads as null, not "". The seeded one-byte
        // records read as a one-character string.
        if ((data = store.getRecord(id)) != null && data.length > 0) {
            value = new String(data);
        }

        closeStore();

        return value;
    }
}
