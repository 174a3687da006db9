package net.sourceforge.zalvatra.persistence.impl;

import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import unnamed.PersistableManager;
import unnamed.QueryFilter;
import unnamed.RouteSource;
import unnamed.Storable;
import unnamed.WaypointComparator;
import unnamed.WrappedException;

/**
 * The record store behind PersistableManager.getInstance: each object is one record in the store
 * its class names, under the record id it keeps. getId writes an object (adding it when new),
 * save deletes it. The class metadata is recorded the first time a class is written.
 * One call at a time: a store is opened and closed within each call, and MicroEmulator closes a
 * store on any close, even while another thread still reads it (the map reads every frame).
 */
public final class d extends PersistableManager {

    public d() {
        MetadataStore.initialize();
    }

    public synchronized int getId(Storable o) throws WrappedException {
        __Persistable object = (__Persistable) o;
        recordMetadata(o.getClass().getName());
        try {
            RecordStore store = RecordStore.openRecordStore(object.a(), true);
            try {
                byte[] data = object.c();
                if (object.b() == -1) {
                    object.a(store.addRecord(data, 0, data.length));
                } else {
                    store.setRecord(object.b(), data, 0, data.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception ex) {
            throw new WrappedException("Cannot store " + object.a(), ex);
        }
        return object.b();
    }

    public synchronized void save(Storable o) throws WrappedException {
        __Persistable object = (__Persistable) o;
        try {
            RecordStore store = RecordStore.openRecordStore(object.a(), true);
            try {
                store.deleteRecord(object.b());
                object.a(-1);
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception ex) {
            throw new WrappedException("Cannot delete record " + object.b() + " of " + object.a(), ex);
        }
    }

    /**
     * The stored objects of a class that pass the filter (all when null), in the comparator's
     * order (record order when null).
     */
    public synchronized RouteSource createQuery(Class theClass, QueryFilter filter, WaypointComparator comparator)
            throws WrappedException {
        final Vector items = new Vector();
        try {
            RecordStore store = RecordStore.openRecordStore(((__Persistable) theClass.newInstance()).a(), true);
            try {
                RecordEnumeration records = store.enumerateRecords(null, null, false);
                while (records.hasNextElement()) {
                    int recordId = records.nextRecordId();
                    __Persistable object = (__Persistable) theClass.newInstance();
                    object.a(store.getRecord(recordId));
                    object.a(recordId);
                    if (filter == null || filter.matches((Storable) object)) {
                        int i = items.size();
                        while (comparator != null && i > 0
                                && comparator.compare((Storable) items.elementAt(i - 1), (Storable) object) > 0) {
                            i--;
                        }
                        items.insertElementAt(object, i);
                    }
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception ex) {
            throw new WrappedException("Cannot read " + theClass.getName(), ex);
        }
        return new RouteSource() {
            public int size() {
                return items.size();
            }

            public Storable getItem(int i) {
                return (Storable) items.elementAt(i);
            }
        };
    }

    /**
     * Binds the object to a record id (-1: not stored) and, with persist, writes it there.
     */
    public void setState(Storable o, int newState, boolean persist) {
        ((__Persistable) o).a(newState);
        if (persist) {
            try {
                getId(o);
            } catch (WrappedException ex) {
                throw new RuntimeException(ex.getMessage());
            }
        }
    }

    /**
     * Saves the declared metadata of a class when the stored one differs, in the same record.
     */
    private static void recordMetadata(String className) {
        ClassMetadata declared = MetadataStore.getDeclared(className);
        ClassMetadata stored = MetadataStore.getStored(className);
        if (declared != null && !declared.equals(stored)) {
            if (stored != null) {
                declared.setRecordId(stored.getRecordId());
            }
            MetadataStore.saveMetadata(declared);
        }
    }
}
