package de.fenlaren.catsit.io.xml;

import de.fenlaren.catsit.base.Compartment;
import de.fenlaren.catsit.base.DiscreteCompartmentType;
import de.fenlaren.catsit.base.HostOrgan;
import de.fenlaren.catsit.base.distributions.Distribution;
import de.fenlaren.catsit.support.functions.ColonizationRate;
import de.fenlaren.catsit.support.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Intermediate buffer for information read from an mpml. xml file.
 * 
 */
public class ObjectBuffer {

    /**
     * Each map holds objects by their XML id. A put with an id already present replaces the
     * earlier entry without any warning.
     */
    private final Map<String, Function> functions = new HashMap<>();
    private final Map<String, Distribution> distributions = new HashMap<>();
    private final Map<String, HostOrgan> hostOrgans = new HashMap<>();
    private final Map<String, DiscreteCompartmentType> compartmentTypes = new HashMap<>();
    private final Map<String, Compartment> compartments = new HashMap<>();
    /**
     * Objects that referred to an id not yet present in these maps are kept here so the reference
     * can be resolved once the whole file is read.
     */
    private final ReferenceMap unreferenced = new ReferenceMap();

    public void putFunction(String key, Function f) {
        functions.put(key, f);
    }

    /**
     * @param key
     *            the id of the function
     * @return functions with id as key
     */
    public Function getFunction(String key) {
        return functions.get(key);
    }

    /**
     * Returns a ColonizationRate (in case one with the given key exists).
     *
     * @param key
     *            the id of the colonization rate
     * @return the colonization rate, or null if none is stored for the key
     * @throws ParserException
     *             if the key is associated with a non-null Function that is not
     *             of the ColonisationRate type.
     */
    public ColonizationRate getColonisationRate(String key) throws ParserException {
        Function f = functions.get(key);
        // instanceof is false for null, so a missing key skips this branch and the null check
        // below and ends in return null.
        if (f instanceof ColonizationRate) {
            return (ColonizationRate)f;
        }
        // Colonization rates share the function map with all other functions, so a key may hold a
        // different Function subtype.
        if (f != null) {
            throw new ParserException(
                    "The colonization rate is of the wrong type. Its has to be of"
                    + " the Type 'ColonisationRate' but was" + f.getClass().getName());
        }
        return null;
    }
    
    public int getFunctionSize() {
        return functions.size();
    }

    public void putDistribution(String key, Distribution d) {
        distributions.put(key, d);
    }

    public Distribution getDistribution(String key) {
        return distributions.get(key);
    }

    public int getDistributionSize() {
        return distributions.size();
    }

    public void putHostOrgan(String key, HostOrgan organ) {
        hostOrgans.put(key, organ);
    }

    public HostOrgan getHostOrgan(String key) {
        return hostOrgans.get(key);
    }

    public List<HostOrgan> getHostOrganList() {
        // A new list is returned each time, so callers may modify it freely. Its order follows
        // HashMap iteration and is unspecified.
        return new ArrayList<>(hostOrgans.values());
    }

    public void putCompartmentType(String key, DiscreteCompartmentType ct) {
        compartmentTypes.put(key, ct);
    }

    public DiscreteCompartmentType getCompartmentType(String key) {
        return compartmentTypes.get(key);
    }

    public int getCompartmentTypeSize() {
        return compartmentTypes.size();
    }

    public void putCompartment(String key, Compartment ct) {
        compartments.put(key, ct);
    }

    public Compartment getCompartment(String key) {
        return compartments.get(key);
    }

    public int getCompartmentSize() {
        return compartments.size();
    }

    public void putUnreferenced(String ref, ReferenceMap.RefType type, Object value) {
        unreferenced.add(ref, type, value);
    }

    /**
     * Expects the combined key built by ReferenceMap.add, not a bare id. For example, id c1 with
     * COMPARTMENT is looked up as "c1;compartment".
     */
    public List<Object> getUnreferenced(String key) {
        return unreferenced.get(key);
    }
    
    public int getUnreferencedSize(){
        // Counts stored objects. An id recorded under two reference types is counted once per
        // object.
        return unreferenced.size();
    }
    
    public Set<String> getUnreferencedKeySet(){
        return unreferenced.keySet();
    }
    
    public int getUnreferencedKeySize(){
        // Counts distinct id and type keys, not stored objects.
        return unreferenced.keySize();
    }

}
