/*
 * Boolean primitive type mirror: its signature is the JDWP boolean tag as a one-character string,
 * and it converts other primitive values to boolean mirrors of the same VM.
 */
package com.sap.jvm.tools.jdi;

import com.sap.jvm.jdi.BooleanType;
import com.sap.jvm.jdi.InvalidTypeException;
import com.sap.jvm.jdi.PrimitiveValue;
import com.sap.jvm.jdi.VirtualMachine;

public class BooleanTypeImpl extends PrimitiveTypeImpl implements BooleanType{

    BooleanTypeImpl(VirtualMachine aVm) {
        super(aVm);
    }

    @Override
    public String signature() {
        return String.valueOf((char)JDWP.Tag.BOOLEAN);
    }

    @Override
    PrimitiveValue convert(PrimitiveValue variable)
                                throws InvalidTypeException  {
        // The cast requires a PrimitiveValueImpl, and the checked conversion may raise
        // InvalidTypeException to the caller.
        return vm.mirrorOf(
              ((PrimitiveValueImpl)variable).checkedBooleanValue());
    }

}
