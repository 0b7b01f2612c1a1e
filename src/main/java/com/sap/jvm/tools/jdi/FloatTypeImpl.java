/*
 * Float primitive type mirror: its signature is the JDWP float tag as a one-character string, and
 * it converts other primitive values to float mirrors of the same VM.
 */
package com.sap.jvm.tools.jdi;

import com.sap.jvm.jdi.FloatType;
import com.sap.jvm.jdi.InvalidTypeException;
import com.sap.jvm.jdi.PrimitiveValue;
import com.sap.jvm.jdi.VirtualMachine;

public class FloatTypeImpl extends PrimitiveTypeImpl implements FloatType {

    FloatTypeImpl(VirtualMachine aVm) {
        super(aVm);
    }

    @Override
    public String signature() {
        return String.valueOf((char)JDWP.Tag.FLOAT);
    }

    @Override
    PrimitiveValue convert(PrimitiveValue variable)
                                throws InvalidTypeException {
        // The cast requires a PrimitiveValueImpl, and the checked conversion may raise
        // InvalidTypeException.
        return vm.mirrorOf(
               ((PrimitiveValueImpl)variable).checkedFloatValue());
    }
}
