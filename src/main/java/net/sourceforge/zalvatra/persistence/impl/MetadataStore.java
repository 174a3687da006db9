package net.sourceforge.zalvatra.persistence.impl;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * The Zalvatra properties store.
 */
public final class MetadataStore {

    protected MetadataStore() {
    }

    /**
     * This method puts a metadata to the stored metadata registry and removes it from the changed names list.
     */
    private static void registerStored(ClassMetadata metadata) {
        storedMetadata.put(metadata.getName(), metadata);
        changedNames.removeElement(metadata.getName());
    }

    public static ClassMetadata getDeclared(String className) {
        return (ClassMetadata) declaredMetadata.get(className);
    }

    public static ClassMetadata getStored(String className) {
        return (ClassMetadata) storedMetadata.get(className);
    }

    public static String getVersion() {
        return version;
    }

    /**
     * This method open the MetadataStore.
     */
    private static void loadStore() {
        try {
            changedNames = new Vector();
            RecordStore recordStore = RecordStore.openRecordStore("ZalvatraProperties", true);

            if (recordStore.getNumRecords() != 0) {
                parseVersionRecord(recordStore.getRecord(1));
                recordStore.closeRecordStore(); // loadRecords opens it again
                loadRecords();
            } else {
                version = "1.3.1";
                RecordWriter writer = new RecordWriter();
                writer.writeUTF("version");
                writer.writeUTF(version);
                byte[] recordData = writer.toByteArray();

                if (recordStore.getNumRecords() == 1) {
                    recordStore.setRecord(1, recordData, 0, recordData.length);
                } else {
                    recordStore.addRecord(recordData, 0, recordData.length);
                }
                recordStore.closeRecordStore();
            }

            if (declaredMetadata != null) {
                Enumeration keys = declaredMetadata.keys();

                while (keys.hasMoreElements()) {
                    String className = (String) keys.nextElement();

                    if (!((ClassMetadata) declaredMetadata.get(className)).equals((ClassMetadata) storedMetadata.get(className))) {
                        changedNames.addElement(className);
                    }
                }
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * This method saves the class metadata to the metadata store.
     */
    public static void saveMetadata(ClassMetadata metadata) {
        try {
            String[] fieldNames = metadata.getFieldNames();
            int[] fieldTypes = metadata.getFieldFlags();

            RecordWriter writer = new RecordWriter();
            writer.writeUTF(metadata.getName());
            writer.writeBoolean(metadata.isPersistent());
            ValueStreams.writeString(writer, metadata.getParentName());
            writer.writeInt(fieldTypes.length);

            for (int i = 0; i < fieldTypes.length; i++) {
                writer.writeUTF(fieldNames[i]);
                writer.writeInt(fieldTypes[i]);
            }

            ValueStreams.writeIndexes(writer, metadata.getIndexes());
            writer.writeUTF(metadata.getHash());
            byte[] recordData = writer.toByteArray();

            RecordStore recordStore = RecordStore.openRecordStore("ZalvatraProperties", true);
            int recordId;

            if ((recordId = metadata.getRecordId()) != -1) {
                recordStore.setRecord(recordId, recordData, 0, recordData.length);
            } else {
                metadata.setRecordId(recordStore.addRecord(recordData, 0, recordData.length));
            }
            recordStore.closeRecordStore();

            registerStored(metadata);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static void parseVersionRecord(byte[] recordData) throws IOException {
        DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(recordData));

        while (dataInputStream.available() != 0) {
            String headerName = dataInputStream.readUTF();
            if ("version".equals(headerName)) {
                version = dataInputStream.readUTF();
            }
        }
    }

    private static void loadRecords() {
        try {
            RecordStore recordStore = RecordStore.openRecordStore("ZalvatraProperties", true);
            RecordEnumeration recordEnumeration = recordStore.enumerateRecords(null, null, false);

            while (recordEnumeration.hasNextElement()) {
                int recordId = recordEnumeration.nextRecordId();
                DataInputStream dataInputStream = new DataInputStream(
                        new ByteArrayInputStream(recordStore.getRecord(recordId)));
                String className = dataInputStream.readUTF();

                if (!"version".equals(className)) {
                    boolean isPersistent = dataInputStream.readBoolean();
                    String parentName = ValueStreams.readString(dataInputStream);
                    int length = dataInputStream.readInt();
                    String[] fieldNames = new String[length];
                    int[] fieldTypes = new int[fieldNames.length];
                    for (int i = 0; i < fieldNames.length; i++) {
                        fieldNames[i] = dataInputStream.readUTF();
                        fieldTypes[i] = dataInputStream.readInt();
                    }

                    Hashtable indexes = ValueStreams.readIndexes(dataInputStream);
                    String hash = dataInputStream.readUTF();

                    registerStored(
                            new ClassMetadata(
                                    isPersistent,
                                    className,
                                    parentName,
                                    fieldNames,
                                    fieldTypes,
                                    indexes,
                                    hash,
                                    recordId));
                }
            }
            recordEnumeration.destroy();
            recordStore.closeRecordStore();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static String version;

    private static Hashtable declaredMetadata;

    private static Hashtable storedMetadata;

    private static Vector changedNames;

    public static void initialize() {
        storedMetadata = new Hashtable();
        declaredMetadata = new Hashtable();
        declaredMetadata.put(
                "tvp.storage.Waypoint",
                new ClassMetadata(
                        false,
                        "tvp.storage.Waypoint",
                        null,
                        new String[]{"id", "name", "posX", "posY"},
                        new int[]{262656, 8192, 262400, 262400},
                        null,
                        "Waypoint1994504692"));

        loadStore();
    }

    /**
     * Rethrows any throwable, checked ones included, without declaring it.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
