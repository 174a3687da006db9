package net.sourceforge.zalvatra.persistence.impl;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * A data output stream that collects one record's bytes.
 */
public final class RecordWriter extends DataOutputStream {

    public RecordWriter() {
        super(new ByteArrayOutputStream());
    }

    public byte[] toByteArray() {
        return ((ByteArrayOutputStream) out).toByteArray();
    }
}
