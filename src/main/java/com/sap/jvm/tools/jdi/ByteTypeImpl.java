/*
 * Byte primitive type mirror: its signature is the JDWP byte tag as a one-character string, and it
 * converts other primitive values to byte mirrors of the same VM.
 */
package com.sap.jvm.tools.jdi;

import com.sap.jvm.jdi.ByteType;
import com.sap.jvm.jdi.InvalidTypeException;
import com.sap.jvm.jdi.PrimitiveValue;
import com.sap.jvm.jdi.VirtualMachine;

public class ByteTypeImpl extends PrimitiveTypeImpl implements ByteType {

    ByteTypeImpl(VirtualMachine aVm) {
        super(aVm);
    }

    @Override
    public String signature() {
        return String.valueOf((char)JDWP.Tag.BYTE);
    }

    @Override
    PrimitiveValue convert(PrimitiveValue variable)
                                throws InvalidTypeException {
        // The cast requires a PrimitiveValueImpl, and the checked conversion may raise
        // InvalidTypeException.
        return vm.mirrorOf(
               ((PrimitiveValueImpl)variable).checkedByteValue());
    }
}
