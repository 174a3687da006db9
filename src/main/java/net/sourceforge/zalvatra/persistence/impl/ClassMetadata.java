package net.sourceforge.zalvatra.persistence.impl;

import java.util.Hashtable;

/**
 * The stored shape of a persistent class: name, parent, field names with their type flags,
 * indexes and structure hash, and the id of the record that holds it (-1 while not saved).
 * Two metadata are equal when they describe the same shape, wherever they are stored.
 */
public final class ClassMetadata {

    private final boolean persistent;
    private final String name;
    private final String parentName;
    private final String[] fieldNames;
    private final int[] fieldFlags;
    private final Hashtable indexes;
    private final String hash;
    private int recordId;

    public ClassMetadata(boolean persistent, String name, String parentName, String[] fieldNames,
            int[] fieldFlags, Hashtable indexes, String hash) {
        this(persistent, name, parentName, fieldNames, fieldFlags, indexes, hash, -1);
    }

    public ClassMetadata(boolean persistent, String name, String parentName, String[] fieldNames,
            int[] fieldFlags, Hashtable indexes, String hash, int recordId) {
        this.persistent = persistent;
        this.name = name;
        this.parentName = parentName;
        this.fieldNames = fieldNames;
        this.fieldFlags = fieldFlags;
        this.indexes = indexes;
        this.hash = hash;
        this.recordId = recordId;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public String getName() {
        return name;
    }

    public String getParentName() {
        return parentName;
    }

    public String[] getFieldNames() {
        return fieldNames;
    }

    public int[] getFieldFlags() {
        return fieldFlags;
    }

    public Hashtable getIndexes() {
        return indexes;
    }

    public String getHash() {
        return hash;
    }

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public boolean equals(Object other) {
        if (!(other instanceof ClassMetadata)) {
            return false;
        }
        ClassMetadata that = (ClassMetadata) other;
        if (persistent != that.persistent || !name.equals(that.name) || !hash.equals(that.hash)
                || fieldNames.length != that.fieldNames.length
                || (parentName == null ? that.parentName != null : !parentName.equals(that.parentName))) {
            return false;
        }
        for (int i = 0; i < fieldNames.length; i++) {
            if (!fieldNames[i].equals(that.fieldNames[i]) || fieldFlags[i] != that.fieldFlags[i]) {
                return false;
            }
        }
        return true;
    }
}
