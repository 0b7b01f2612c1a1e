/*
 * Wraps a method of the target VM and caches its name, signature, declaring class and native flag
 * when it is built. toString prints the method as class, dot, name and a Java-style parameter list
 * built from the type descriptor. The tracking stack creator is built lazily from the declaring
 * class's constant pool and the method's bytecodes. getBcisOnSameLine uses it to step from one
 * instruction index to the next while it collects the indices of one source line.
 */
package com.sap.jvm.debugging.impl.types;

import com.sap.jvm.debugging.impl.decompiler.ByteCode;
import com.sap.jvm.debugging.impl.decompiler.ConstantPoolEntry;
import com.sap.jvm.debugging.impl.decompiler.Decompiler;
import com.sap.jvm.debugging.impl.decompiler.ExceptionTableEntry;
import com.sap.jvm.debugging.impl.decompiler.LocalVariableTableEntry;
import com.sap.jvm.debugging.impl.decompiler.MethodInfo;
import com.sap.jvm.debugging.impl.decompiler.TrackingStackCreator;
import com.sap.jvm.debugging.types.ClassHandle;
import com.sap.jvm.debugging.types.MethodHandle;
import com.sap.jvm.jdi.AbsentInformationException;
import com.sap.jvm.jdi.Location;
import com.sap.jvm.jdi.Method;
import com.sap.jvm.jdi.ReferenceType;
import com.sap.jvm.tracing.Trace;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wrapper for a method
 */
public class MethodHandleImpl implements MethodHandle {

    private final String name;
    private final String signature;
    private final ClassHandle clazz;
    private final boolean isNative;
    private final Method method;
    /**
     * Written only inside the synchronized getter. getBcisOnSameLine reads the field directly, but
     * only after calling that getter and seeing a non-null result.
     */
    private volatile TrackingStackCreator tsc;

    /**
     * 
     * @param method the method
     */
    public MethodHandleImpl(Method method) {
        this.method = method;
        this.name = method.name();
        this.signature = method.signature();
        // Every method handle creates its own class handle for the declaring type.
        this.clazz = new ClassHandleImpl(method.declaringType());
        this.isNative = method.isNative();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getSignature() {
        return signature;
    }

    @Override
    public boolean isNative() {
        return isNative;
    }

    @Override
    public ClassHandle getClassHandle() {
        return clazz;
    }

    @Override
    public String toString() {
        // The class handle's string, a dot and the name come first, then the converted descriptor.
        // For example, name bar with signature (I[Ljava/lang/String;)V ends in bar(int,
        // java.lang.String[])void.
        return clazz + "." + name + getExternalSignature();
    }
    
    @Override
    public synchronized TrackingStackCreator getTrackingStackCreator() {
        // Null is returned without caching, so both checks run again on every call. Native methods
        // have no bytecodes to analyse, and the second check depends on the target VM's
        // capabilities.
        if(method.isNative()) {
            return null;
        }
        if(!method.virtualMachine().canUseSapExtensions()) {
            return null;
        }
        // Built only once. If an IOException occurs, tsc stays null, so the next call tries again.
        if(tsc == null) {
            ReferenceType cls = method.declaringType();
            // The declaring type's raw constant pool bytes are parsed using the entry count that
            // the type reports.
            DataInputStream di = new DataInputStream(new ByteArrayInputStream(cls.constantPool()));
            try {
                ConstantPoolEntry[] cp = Decompiler.readConstantPool(cls.constantPoolCount(), di);
                // Only the display name, name, signature, bytecodes and constant pool carry data.
                // The numeric arguments are zero and the three tables are empty.
                MethodInfo methodInfo = new MethodInfo(getClassHandle().getDisplayName(), getName(), getSignature(), 0, 0, 0, method.bytecodes(), cp, new ExceptionTableEntry[0], 
                        new LocalVariableTableEntry[0], new String[0]);
                tsc = new TrackingStackCreator(methodInfo, false);
            } catch (IOException e) {
                // The exception is printed and swallowed, and this call returns null.
                e.printStackTrace();
            }
        }
        return tsc;
    }

    /**
     * Formats the signature of the method
     * like in not obfuscated Java code.
     * @return to external format
     */
    private String getExternalSignature() {
        // Conversion is one pass over the descriptor. isInClass is true from an 'L' up to its ';'.
        // needsComma is set once a type is complete, and its comma is written before the next
        // type's first character.
        StringBuilder result = new StringBuilder();
        boolean isInClass = false;
        // Dimension of arrays -> needs to be added after array type
        int arrayDim = 0;
        
        // Do we need to add a comma?
        boolean needsComma = false;
        // Trace of "([[IJ)V": '(' is copied, and the two '[' give arrayDim 2. 'I' writes int and
        // then int[][]. 'J' writes ", long". ')' is copied, and 'V' writes void. The result is
        // ([][]int... no: the result is (int[][], long)void.
        for(char c : signature.toCharArray()) {
            if(c == ')') {
                // Close parenthesis of method
                needsComma = false;
                result.append(c);
            } else {
                if(needsComma) {
                    result.append(", ");
                    needsComma = false;
                }
                // Inside a class name, every character is copied except '/' and ';'.
                if(isInClass) {
                    if(c == '/') {
                        // Within class -> insert . instead
                        result.append('.');
                    } else if(c == ';') {
                        // Class end
                        isInClass = false;
                        // Next class, -> needs , in between
                        needsComma = true;
                    } else {
                        result.append(c);
                    }
                } else {
                    // Assume , next time (for primitive datatype)
                    // ')' -> handled in if before
                    needsComma = true;
                    switch(c) {
                    case 'B':
                        result.append("byte");
                        break;
                    case 'C':
                        result.append("char");
                        break;
                    case 'D':
                        result.append("double");
                        break;
                    case 'F':
                        result.append("float");
                        break;
                    case 'I':
                        result.append("int");
                        break;
                    case 'J':
                        result.append("long");
                        break;
                    case 'S':
                        result.append("short");
                        break;
                    case 'V':
                        result.append("void");
                        break;
                    case 'Z':
                        result.append("boolean");
                        break;
                    case 'L':
                        // Class start
                        isInClass = true;
                        // Comma is added once the class name has ended
                        needsComma = false;
                        break;
                    case '(':
                        // No comma directly after the opening parenthesis
                        needsComma = false;
                        result.append(c);
                        break;
                    case '[':
                        // Array
                        // Count dims, avoid adding comma, not needed, will be
                        // added below.
                        arrayDim++;
                        needsComma = false;
                        break;
                    // Any other descriptor character writes nothing and leaves no pending comma.
                    default:
                        needsComma = false;
                        break;
                    }
                }
            }
            // A type is complete -> append the array brackets
            if(needsComma) {
                // The brackets follow the element type because needsComma only becomes true after
                // a primitive letter or a closing ';'. Resetting arrayDim stops the count carrying
                // over to the next parameter.
                for(int i = 0; i < arrayDim; i++) {
                    result.append("[]");
                }
                // Reset the array dims, we may have a sequence of multiple arrays here
                arrayDim = 0;
            }
        }
        return result.toString();
    }

    @Override
    public int[] getBcisOnSameLine(int bci) {
        // If no location maps to the index, the result is just that index.
        Location loc = method.locationOfCodeIndex(bci);
        if(loc == null) {
            return new int[] { bci };
        }
        int lineNr = loc.lineNumber();
        // The scan of instructions never goes past the end of the bytecode array.
        int maxBci = method.bytecodes().length;
        List<Integer> result = new ArrayList<Integer>();
        // The map holds only the start index of each line-table entry. A null lookup therefore
        // means the instruction lies inside the current line range.
        Map<Integer, Integer> bciToLineMapping = new HashMap<>();
        try {
            // Instruction sizes need the method info. This call also fills tsc, which is read on
            // the next line.
            if(getTrackingStackCreator() == null) {
                return new int[] { bci };
            }
            MethodInfo methodInfo = tsc.getMethodInfo();
            for(Location c : method.allLineLocations()) {
                bciToLineMapping.put((int)c.codeIndex(), c.lineNumber());
            }
            for(Location c : method.allLineLocations()) {
                if(c.lineNumber() == lineNr) {
                    for(int b = ((int)c.codeIndex()); b < maxBci; b+= ByteCode.getSize(b, methodInfo)) {
                        Integer currLine = bciToLineMapping.get(b);
                        if(currLine != null && currLine != lineNr) {
                            break;
                        }
                        result.add(b);
                    }
                }
            }
        } catch(AbsentInformationException e) {
            // If the line table is missing, a warning is logged and the indices gathered so far
            // are returned. This can be an empty array, unlike the single-index result on the
            // early paths.
            Trace trace = Trace.get("com.sap.jvm.debugging.core.types", method.virtualMachine().getTraceContext());
            trace.warn(e, "Could not get line numbers");
        }
        // Converts the boxed list into the primitive array that the interface returns.
        int[] resultArray = new int[result.size()];
        for(int i = 0; i < result.size(); i++) {
            resultArray[i] = result.get(i);
        }
        return resultArray;
    }
    
    @Override
    public long getMethodId() {
        // Delegates to the target VM's method identifier.
        return method.getMethodId();
    }
}
