package com.sap.jvm.debugging.presentation.impl;

import com.sap.jvm.debugging.presentation.Variable;
import com.sap.jvm.debugging.presentation.VisibilityType;
import com.sap.jvm.debugging.types.ArrayHandle;
import com.sap.jvm.debugging.types.BooleanHandle;
import com.sap.jvm.debugging.types.ByteHandle;
import com.sap.jvm.debugging.types.CharacterHandle;
import com.sap.jvm.debugging.types.DoubleHandle;
import com.sap.jvm.debugging.types.FloatHandle;
import com.sap.jvm.debugging.types.IntegerHandle;
import com.sap.jvm.debugging.types.LongHandle;
import com.sap.jvm.debugging.types.ObjectHandle;
import com.sap.jvm.debugging.types.ShortHandle;
import com.sap.jvm.debugging.types.StringHandle;
import com.sap.jvm.debugging.types.ValueHandle;
import com.sap.jvm.debugging.types.VoidHandle;

/**
 * Helper class for converting a {@link ValueHandle} to a {@link Variable}.
 */
public final class VariableHelper {

    /**
     * Converts a {@link ValueHandle} to a {@link Variable}.
     * 
     * @param name The name of the variable.
     * @param value The value of the variable.
     * @param type The type name of the variable.
     * @param isStatic Whether the variable is static.
     * @param isFinal Whether the variable is final.
     * @param visibility The visibility type of the variable.
     * @return The {@link Variable} converted from the passed {@link ValueHandle}.
     */
    public static Variable convert(String name, ValueHandle value, String type, boolean isStatic, boolean isFinal, VisibilityType visibility) {

        // Checks run in this order and the first matching handle type wins. Primitive handles are
        // unwrapped to their value through get().
        if (value instanceof BooleanHandle) {
            BooleanHandle v = (BooleanHandle) value;
            return new BooleanVariable(name, v.get(), isStatic, isFinal, visibility);
        }
        if (value instanceof ByteHandle) {
            ByteHandle v = (ByteHandle) value;
            return new ByteVariable(name, v.get(), isStatic, isFinal, visibility);
        }
        if (value instanceof CharacterHandle) {
            CharacterHandle v = (CharacterHandle) value;
            return new CharVariable(name, v.get(), isStatic, isFinal, visibility);
        }
        if (value instanceof ShortHandle) {
            ShortHandle v = (ShortHandle) value;
            return new ShortVariable(name, v.get(), isStatic, isFinal, visibility);
        }
        if (value instanceof IntegerHandle) {
            IntegerHandle v = (IntegerHandle) value;
            return new IntVariable(name, v.get(), isStatic, isFinal, visibility);
        }
        if (value instanceof LongHandle) {
            LongHandle v = (LongHandle) value;
            return new LongVariable(name, v.get(), isStatic, isFinal, visibility);
        }
        if (value instanceof DoubleHandle) {
            DoubleHandle v = (DoubleHandle) value;
            return new DoubleVariable(name, v.get(), isStatic, isFinal, visibility);
        }
        if (value instanceof FloatHandle) {
            FloatHandle v = (FloatHandle) value;
            return new FloatVariable(name, v.get(), isStatic, isFinal, visibility);
        }
        // Void carries no value, so no handle is read.
        if (value instanceof VoidHandle) {
            return new VoidVariable(name, isStatic, isFinal, visibility);
        }
        // Arrays keep the declared type name and the handle itself rather than an unwrapped value.
        if (value instanceof ArrayHandle) {
            ArrayHandle v = (ArrayHandle) value;
            return new ArrayVariable(name, type, v, isStatic, isFinal, visibility);
        }
        // A null value declared as "java.lang.String" still becomes a StringVariable, so a null
        // string field is shown as a string rather than as a plain object. Casting null is legal,
        // and the class handle is then null.
        if (value instanceof StringHandle || (value == null && "java.lang.String".equals(type))) {
            StringHandle v = (StringHandle) value;
            return new StringVariable(name, type, v, v == null ? null : v.getClassHandle(), isStatic, isFinal, visibility);
        }
        // Anything left must be an object handle or null. With assertions disabled, another handle
        // type fails with a ClassCastException at the cast below.
        assert (value instanceof ObjectHandle || value == null);
        ObjectHandle v = (ObjectHandle) value;
        return new ObjectVariable(name, type, v, v == null ? null : v.getClassHandle(), isStatic, isFinal, visibility);
    }

}
