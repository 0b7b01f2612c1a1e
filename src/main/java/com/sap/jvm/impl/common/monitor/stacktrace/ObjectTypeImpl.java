/*
 * Describes a non-array class by two pairs of parallel arrays: instance field names with their
 * one-character type codes, and static field names with their values. Instances of this type read
 * their field values in the order and with the codes given here. resolve first resolves the class
 * loader through the superclass, then any address placeholders among the static values. Arrays are
 * copied on construction, and the constructor rejects length mismatches with an
 * IllegalArgumentException.
 */
package com.sap.jvm.impl.common.monitor.stacktrace;

import com.sap.jvm.monitor.stacktrace.ObjectType;
import com.sap.jvm.monitor.stacktrace.Value;

import java.util.Map;

/**
 * {@inheritDoc}
 * 
 * @deprecated The functionality provided within this class is deprecated.
 */
@Deprecated
public final class ObjectTypeImpl
    extends TypeImpl implements ObjectType { // implementation

    // data
    /**
     * The field names of java objects.
     */
    private final String[] names;
    
    /**
     * The field types of java objects.
     */
    private final char[] types;
    
    /**
     * The static field names of java types.
     */
    private final String[] staticNames;
    
    /**
     * The static field values of java types.
     */
    private final Value[] staticValues;
    
    /**
     * The empty name array.
     */
    private static final String[] noNames = new String[0];
    
    /**
     * The empty type array.
     */
    private static final char[] noTypes = new char[0];
    
    /**
     * The empty value array.
     */
    private static final Value[] noValues = new Value[0];

    // init
    public ObjectTypeImpl(long address, long classLoaderAddress, String name, boolean isShared, String[] names,
        char[] types, String[] staticNames, Value[] staticValues) {
        super(address, classLoaderAddress, name, isShared);

        // Instance field arrays must be non-null, while null static arrays are accepted and become
        // empty.
        if (null == names) { throw new IllegalArgumentException("names is null"); }
        if (null == types) { throw new IllegalArgumentException("types is null"); }

        if ((null == name) || (names.length == 0)) {
            this.names = noNames;
        } else {
            this.names = names.clone();
        }

        if (types.length == 0) {
            this.types = noTypes;
        } else {
            this.types = types.clone();
        }

        // Runs after the copies are made; the names and types given must be of equal length.
        if (names.length != types.length) {
            throw new IllegalArgumentException("names and types are not of the same length");
        }

        if ((null == staticNames) || (staticNames.length == 0)) {
            this.staticNames = noNames;
        } else {
            this.staticNames = staticNames.clone();
        }

        if ((null == staticValues) || (staticValues.length == 0)) {
            this.staticValues = noValues;
        } else {
            this.staticValues = staticValues.clone();
        }

        // Compares the stored arrays, so a null array and an empty array count the same here.
        if (this.staticNames.length != this.staticValues.length) {
            throw new IllegalArgumentException("staticNames and staticValues are not of the same length");
        }
    }

    // interface
    public int getNrOfFields() {
        return names.length;
    }

    public String getName(int pos) {
        return names[pos];
    }

    public int getNrOfStaticFields() {
        return staticNames.length;
    }

    public String getStaticName(int pos) {
        return staticNames[pos];
    }

    public Value getStaticValue(int pos) {
        return staticValues[pos];
    }
    
    // Resolvable
    /**
     * {@inheritDoc}
     */
    public void resolve(Map resolverMap) {
        // The class loader is resolved before the static values.
        super.resolve(resolverMap);

        ResolveHelper.resolve(resolverMap, staticValues);
    }

    public char getType(int pos) {
        // Returns the type code used by readObject to decode the field at the same position.
        return types[pos];
    }
}
