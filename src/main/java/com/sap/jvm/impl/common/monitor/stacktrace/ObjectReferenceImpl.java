/*
 * Models an object as its address and type plus its instance field values in the type's field
 * order. Field names are not stored here but looked up by position in the type. resolve hands the
 * values to ResolveHelper, so address placeholders can become the referenced objects.
 */
package com.sap.jvm.impl.common.monitor.stacktrace;

import com.sap.jvm.monitor.stacktrace.ObjectReference;
import com.sap.jvm.monitor.stacktrace.ObjectType;
import com.sap.jvm.monitor.stacktrace.Value;

import java.util.Map;

/**
 * {@inheritDoc}
 * 
 * @deprecated The functionality provided within this class is deprecated.
 */
@Deprecated
public final class ObjectReferenceImpl
    extends ReferenceImpl implements ObjectReference, Resolvable { // implementation

    // data
    /**
     * The empty value array.
     */
    private static final Value[] emptyFields = new Value[0];
    
    /**
     * The values of the object.
     */
    private Value[] values;

    // init
    public ObjectReferenceImpl(
        long address, ObjectTypeImpl type, boolean isReadOnly, Value[] values) {
        super(address, type, isReadOnly);
        // Null and empty share one static empty array; otherwise a copy keeps later changes to the
        // caller's array out.
        if ((null == values) || (values.length == 0)) {
            this.values = emptyFields;
        } else {
            this.values = values.clone();
        }
    }

    // interface
    public int getNrOfFields() {
        return values.length;
    }

    public String getName(int pos) {
        // The constructor only accepts ObjectTypeImpl, so this cast holds.
        return ((ObjectType) getType()).getName(pos);
    }

    public Value getValue(int pos) {
        return values[pos];
    }

    // Resolvable
    public void resolve(Map resolverMap) {
        ResolveHelper.resolve(resolverMap, values);
    }
}
