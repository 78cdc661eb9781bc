package de.fenlaren.catsit.io.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Groups objects by the id they refer to and the kind of reference. One id can therefore hold a
 * separate list for each RefType.
 */
public class ReferenceMap {

    private Map<String, List<Object>> references;
    public static final String SEPARATOR = ";";

    public static enum RefType {
        FUNCTION, COMPARTMENT, TYPE
    }

    public ReferenceMap() {
        this.references = new HashMap<>();
    }

    public Iterator<Object> iterator(String key) {
        // Throws NullPointerException for a key that has no entries.
        return references.get(key).iterator();
    }

    /**
     * @param ref
     *            an {@link Identifiable} ID
     * @param type
     *            the {@link RefType} of the object
     * @param value
     *            the object referring to the ID
     */
    public void add(String ref, RefType type, Object value) {
        // The key is the ref plus the lower-case type name, e.g. c1 and COMPARTMENT give
        // "c1;compartment". A null ref becomes "null;compartment" through string concatenation.
        String key = ref + SEPARATOR + type.toString().toLowerCase();
        if (get(key) == null) {
            references.put(key, new ArrayList<Object>());
        }
        get(key).add(value);
    }

    /**
     * @param key
     *            an {@link Identifiable} ID
     * @return the List of objects for the ID
     */
    public List<Object> get(String key) {
        // The key must be the combined form built by add. A bare id finds nothing.
        return references.get(key);
    }

    public int keySize() {
        return references.size();
    }
    
    /**
     * provides the number of values stored in the ReferenceMap
     *
     * @return the total number of values
     */
    public int size() {
        // Sums the list lengths over all keys.
        int size = 0;
        Iterator<List<Object>> itVal = references.values().iterator();
        while (itVal.hasNext()) {
            List<Object> list = itVal.next();
            size += list.size();
        }
        return size;
    }

    public Set<String> keySet() {
        return references.keySet();
    }

}
