package net.sourceforge.zalvatra.persistence.impl;

import java.io.IOException;

/**
 * What the store needs of a persistent class: its record id (-1 while not stored), the name of
 * its record store, and its fields as record bytes.
 */
public interface __Persistable {

    /** The record id, -1 while not stored. */
    int b();

    void a(int recordId);

    /** The name of the record store that holds objects of this class. */
    String a();

    /** Reads the fields from a record. */
    void a(byte[] buffer) throws IOException;

    /** Writes the fields to a record. */
    byte[] c() throws IOException;
}
