/*
 * Translates values in both directions between JDI mirrors of a target virtual machine and the
 * debugging agent's handle types, and maps JNI type descriptors to JDI types. Both convert methods
 * choose a case by instanceof tests in a fixed order, so the order of the branches decides which
 * handle or mirror a value gets. Null passes through as null in both directions, and the class
 * holds no state.
 */
package com.sap.jvm.debugging.impl.types;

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
import com.sap.jvm.jdi.ArrayReference;
import com.sap.jvm.jdi.BooleanValue;
import com.sap.jvm.jdi.ByteValue;
import com.sap.jvm.jdi.CharValue;
import com.sap.jvm.jdi.ClassType;
import com.sap.jvm.jdi.DoubleValue;
import com.sap.jvm.jdi.FloatValue;
import com.sap.jvm.jdi.IntegerValue;
import com.sap.jvm.jdi.LongValue;
import com.sap.jvm.jdi.ObjectReference;
import com.sap.jvm.jdi.PrimitiveValue;
import com.sap.jvm.jdi.ShortValue;
import com.sap.jvm.jdi.StringReference;
import com.sap.jvm.jdi.Type;
import com.sap.jvm.jdi.Value;
import com.sap.jvm.jdi.VirtualMachine;
import com.sap.jvm.jdi.VoidValue;

public final class ValueHelper {

    /**
     * Converts a JDI value into a debugging agent value object.
     * 
     * @param value
     *            The value which should be converted.
     * @return The converted value.
     */
    public static ValueHandle convert(Value value) {
        // NULL
        if (value == null) {
            // A null mirror, which JDI uses for a null reference, becomes a null handle.
            return null;
            // Compound, or array type.
        } else if (value instanceof ArrayReference) {
            // Array and string mirrors are tested before the general ObjectReference case because
            // in JDI both are object references and would otherwise be wrapped as plain objects.
            return new ArrayHandleImpl((ArrayReference) value);
        } else if (value instanceof StringReference) {
            return new StringHandleImpl((StringReference) value);
        } else if (value instanceof ObjectReference) {
            return new ObjectHandleImpl((ObjectReference) value);
        } else if (value instanceof VoidValue) {
            // A void mirror carries no data, so the handle is built empty.
            return new VoidHandleImpl();
            // Primitives.
        } else if (value instanceof BooleanValue) {
            // Each primitive mirror is read through the PrimitiveValue accessor of its own kind,
            // and only that plain value is passed to the new handle.
            return new BooleanHandleImpl(((PrimitiveValue) value).booleanValue());

        } else if (value instanceof ByteValue) {
            return new ByteHandleImpl(((PrimitiveValue) value).byteValue());

        } else if (value instanceof CharValue) {
            return new CharacterHandleImpl(((PrimitiveValue) value).charValue());

        } else if (value instanceof ShortValue) {
            return new ShortHandleImpl(((PrimitiveValue) value).shortValue());

        } else if (value instanceof IntegerValue) {
            return new IntegerHandleImpl(((PrimitiveValue) value).intValue());

        } else if (value instanceof LongValue) {
            return new LongHandleImpl(((PrimitiveValue) value).longValue());

        } else if (value instanceof DoubleValue) {
            return new DoubleHandleImpl(((PrimitiveValue) value).doubleValue());

        } else {
            // Float is the one primitive kind left after the branches above, and the assert states
            // that only a FloatValue is expected here.
            assert (value instanceof FloatValue);
            return new FloatHandleImpl(((PrimitiveValue) value).floatValue());
        }
    }

    /**
     * Converts a debugging agent value object into a JDI value.
     * 
     * @param vm
     *            The virtual machine which owns the object which should be
     *            converted
     * @param handle
     *            The value which should be converted.
     * @return The converted value.
     */
    public static Value convert(VirtualMachine vm, ValueHandle handle) {
        // NULL
        if (handle == null) {
            return null;
            // Primitives
        } else if (handle instanceof BooleanHandle) {
            // Each primitive handle becomes a new mirror created in the given VM from its plain
            // value, so vm must not be null for these cases.
            return vm.mirrorOf(((BooleanHandle) handle).get());
        } else if (handle instanceof ByteHandle) {
            return vm.mirrorOf(((ByteHandle) handle).get());
        } else if (handle instanceof CharacterHandle) {
            return vm.mirrorOf(((CharacterHandle) handle).get());
        } else if (handle instanceof ShortHandle) {
            return vm.mirrorOf(((ShortHandle) handle).get());
        } else if (handle instanceof IntegerHandle) {
            return vm.mirrorOf(((IntegerHandle) handle).get());
        } else if (handle instanceof LongHandle) {
            return vm.mirrorOf(((LongHandle) handle).get());
        } else if (handle instanceof DoubleHandle) {
            return vm.mirrorOf(((DoubleHandle) handle).get());
        } else if (handle instanceof FloatHandle) {
            return vm.mirrorOf(((FloatHandle) handle).get());
        } else if (handle instanceof StringHandle) {
            // Strings are mirrored anew from the handle's text, which creates a string in the
            // target VM rather than reusing an existing reference. StringHandle is tested before
            // ObjectHandle, so a handle implementing both takes this branch.
            return vm.mirrorOf(((StringHandle) handle).get());
            // Compound types
        } else if (handle instanceof ArrayHandle) {
            // Array and object handles already wrap a mirror, which is returned as is without
            // using vm. The cast requires the handle to be this package's implementation class.
            return ((ArrayHandleImpl) handle).object();
        } else if (handle instanceof ObjectHandle) {
            return ((ObjectHandleImpl) handle).object();
        } else if (handle instanceof VoidHandle) {
            return vm.mirrorOfVoid();
        } else {
            // Any other handle kind is rejected rather than mapped to null, so null is returned
            // only for a null handle.
            throw new IllegalArgumentException("Unknown handle: " + handle);
        }
    }

    /**
     * Finds a JDI primitive/reference type for the given JNI type identifier.
     * For types that are not primitives, the type of java.lang.Object is
     * always returned.
     * 
     * @param vm
     *            The target virtual machine.
     * @param type
     *            The JNI type identifier.
     * @return A JDI representation of the given type.
     */
    public static Type getBasicType(VirtualMachine vm, String type) {
        // Handle all compound/complex types first
        if (type.startsWith("[") || type.startsWith("L")) {
            // Array descriptors (starting with "[") and class descriptors (starting with "L") all
            // map to java.lang.Object. A string is mirrored only to reach the String class, whose
            // superclass is Object, so "Ljava/lang/String;" and "[I" both yield the Object type.
            return ((ClassType) vm.mirrorOf("").type()).superclass();
        } else if (type.equals("Z")) {
            // Each primitive descriptor letter is answered by mirroring a sample value of that
            // kind and asking for its type; the value itself does not matter.
            return vm.mirrorOf(false).type();
        } else if (type.equals("B")) {
            return vm.mirrorOf((byte) 0).type();
        } else if (type.equals("S")) {
            return vm.mirrorOf((short) 0).type();
        } else if (type.equals("C")) {
            return vm.mirrorOf('A').type();
        } else if (type.equals("I")) {
            return vm.mirrorOf(0).type();
        } else if (type.equals("J")) {
            return vm.mirrorOf(0L).type();
        } else if (type.equals("F")) {
            return vm.mirrorOf(0F).type();
        } else if (type.equals("D")) {
            return vm.mirrorOf(0D).type();
        }
        // Any other descriptor, such as "V", falls through to null, and a null type string fails
        // at the first startsWith call.
        return null;
    }

}
