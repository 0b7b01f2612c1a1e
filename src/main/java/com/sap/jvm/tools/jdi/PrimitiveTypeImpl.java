/*
 * Base for the primitive type mirrors: each subclass supplies its own signature and a conversion
 * of any primitive value into its own kind, while toString shows the type name.
 */
package com.sap.jvm.tools.jdi;

import com.sap.jvm.jdi.InvalidTypeException;
import com.sap.jvm.jdi.PrimitiveType;
import com.sap.jvm.jdi.PrimitiveValue;
import com.sap.jvm.jdi.VirtualMachine;

abstract class PrimitiveTypeImpl extends TypeImpl implements PrimitiveType {


    PrimitiveTypeImpl(VirtualMachine aVm) {
        super(aVm);
    }

    /**
     * Returns a mirror of the value converted to this subclass's primitive kind.
     */
    abstract PrimitiveValue convert(PrimitiveValue variable)
                                       throws InvalidTypeException;

    @Override
    public String toString() {
        return name();
    }
}
