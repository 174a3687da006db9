package net.sourceforge.zalvatra.persistence.impl;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Record encodings that allow null: a string is a presence flag and its UTF text; an index table
 * (index name to field name) is its size, -1 for none, and its pairs.
 */
public final class ValueStreams {

    private ValueStreams() {
    }

    public static void writeString(DataOutputStream out, String value) throws IOException {
        out.writeBoolean(value != null);
        if (value != null) {
            out.writeUTF(value);
        }
    }

    public static String readString(DataInputStream in) throws IOException {
        return in.readBoolean() ? in.readUTF() : null;
    }

    public static void writeIndexes(DataOutputStream out, Hashtable indexes) throws IOException {
        if (indexes == null) {
            out.writeInt(-1);
            return;
        }
        out.writeInt(indexes.size());
        for (Enumeration keys = indexes.keys(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            out.writeUTF(key);
            out.writeUTF((String) indexes.get(key));
        }
    }

    public static Hashtable readIndexes(DataInputStream in) throws IOException {
        int size = in.readInt();
        if (size < 0) {
            return null;
        }
        Hashtable indexes = new Hashtable();
        for (int i = 0; i < size; i++) {
            indexes.put(in.readUTF(), in.readUTF());
        }
        return indexes;
    }
}
