/*
 * Wraps a JDI method, caching its name, signature, declaring class and native flag when
 * constructed. toString renders a readable form by converting the descriptor signature with
 * getExternalSignature. getTrackingStackCreator lazily builds a TrackingStackCreator from the
 * declaring type's raw constant pool and the method's bytecodes, then caches it. getBcisOnSameLine
 * calls that getter first, so the cached field is filled, and then uses its MethodInfo to step
 * from instruction to instruction when collecting the bytecode indices of one source line.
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
import com.sap.jvm.tracing.Tracer;
import com.sap.jvm.tracing.TracerFactory;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implementation class to wrap a {@link Method} into a {@link MethodHandle}.
 */
public class MethodHandleImpl implements MethodHandle
{
    private final String name;
    private final String signature;
    private final ClassHandle clazz;
    private final boolean isNative;
    /**
     * Kept so that later calls can query the live method; the other fields are fixed snapshots
     * taken in the constructor.
     */
    private final Method method;
    /**
     * Null until the first successful build in getTrackingStackCreator, which is synchronized, so
     * at most one thread builds it; volatile so other readers see the assigned instance.
     */
    private volatile TrackingStackCreator tsc;

    /**
     * Creates a new {@link MethodHandle} for the given {@link Method}.
     * 
     * @param method
     *            method to be mirrored
     */
    public MethodHandleImpl(Method method)
    {
        this.method = method;
        this.name = method.name();
        this.signature = method.signature();
        this.clazz = new ClassHandleImpl(method.declaringType());
        this.isNative = method.isNative();
    }

    /**
     * {@inheritDoc}
     */
    public String getName()
    {
        return name;
    }

    /**
     * {@inheritDoc}
     */
    public String getSignature()
    {
        return signature;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isNative()
    {
        return isNative;
    }

    /**
     * {@inheritDoc}
     */
    public ClassHandle getClassHandle()
    {
        return clazz;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return clazz + "." + name + getExternalSignature();
    }

    /**
     * {@inheritDoc}
     */
    public synchronized TrackingStackCreator getTrackingStackCreator()
    {
        // Checked again on the live method rather than through the cached isNative field.
        if (method.isNative())
        {
            return null;
        }
        else if (!method.virtualMachine().canUseSapExtensions())
        {
            return null;
        }
        else
        {
            // If the constant pool cannot be read, tsc stays null and the next call tries again.
            if (tsc == null)
            {
                ReferenceType cls = method.declaringType();
                // The constant pool comes as raw bytes, so it is wrapped in a stream that
                // readConstantPool parses into entries.
                DataInputStream di = new DataInputStream(new ByteArrayInputStream(cls.constantPool()));
                try
                {
                    ConstantPoolEntry[] cp = Decompiler.readConstantPool(cls.constantPoolCount(), di);
                    // Only the bytecode and the constant pool carry real data; the exception
                    // table, local variable table and string array are empty, and the three int
                    // arguments are 0.
                    MethodInfo methodInfo = new MethodInfo(getClassHandle().getDisplayName(), getName(), getSignature(), 0, 0, 0, method.bytecodes(), cp, new ExceptionTableEntry[0], new LocalVariableTableEntry[0], new String[0]);
                    tsc = new TrackingStackCreator(methodInfo, false);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            return tsc;
        }
    }

    /**
     * Converts the method signature to an external signature compatible with
     * Java.
     * 
     * @return external signature of method
     */
    private String getExternalSignature()
    {
        // Worked example: "(I[Ljava/lang/String;)V" becomes "(int, java.lang.String[])void". The
        // return type follows ')' with no space.
        StringBuilder result = new StringBuilder();
        // True between an 'L' and its closing ';', where characters are copied as class-name text
        // and '/' becomes '.'.
        boolean isInClass = false;
        // Counts leading '[' characters; the "[]" suffixes are appended only once the element type
        // has been written.
        int arrayDim = 0;
        // Set after a complete type, so the next type is preceded by ", ". Cleared by ')' so the
        // return type is not separated from the parameters.
        boolean needsComma = false;

        for (char c : signature.toCharArray())
        {
            if (c == ')')
            {
                needsComma = false;
                result.append(c);
            }
            else
            {
                if (needsComma)
                {
                    result.append(", ");
                    needsComma = false;
                }

                if (isInClass)
                {
                    if (c == '/')
                    {
                        result.append('.');
                    }
                    else if (c == ';')
                    {
                        isInClass = false;
                        needsComma = true;
                    }
                    else
                    {
                        result.append(c);
                    }
                }
                else
                {
                    // Assumes a complete primitive type. The cases for 'L', '(', '[' and unknown
                    // characters reset it, because they do not finish a type.
                    needsComma = true;
                    switch (c)
                    {
                    case 'V':
                        result.append("void");
                        break;
                    case 'B':
                        result.append("byte");
                        break;
                    case 'C':
                        result.append("char");
                        break;
                    case 'S':
                        result.append("short");
                        break;
                    case 'I':
                        result.append("int");
                        break;
                    case 'J':
                        result.append("long");
                        break;
                    case 'F':
                        result.append("float");
                        break;
                    case 'D':
                        result.append("double");
                        break;
                    case 'Z':
                        result.append("boolean");
                        break;
                    case 'L':
                        isInClass = true;
                        needsComma = false;
                        break;
                    case '(':
                        needsComma = false;
                        result.append(c);
                        break;
                    case '[':
                        arrayDim++;
                        needsComma = false;
                        break;
                    default:
                        needsComma = false;
                    }
                }
            }

            // When a type has just been completed, it receives its pending "[]" suffixes, for
            // example two for "[[I", which gives "int[][]".
            if (needsComma)
            {
                for (int i = 0; i < arrayDim; i++)
                {
                    result.append("[]");
                }
                arrayDim = 0;
            }
        }

        return result.toString();
    }

    /**
     * {@inheritDoc}
     */
    public int[] getBcisOnSameLine(int bci)
    {
        Location loc = method.locationOfCodeIndex(bci);

        // native methods
        if (loc == null)
        {
            return new int[] { bci };
        }

        int lineNr = loc.lineNumber();
        // Upper bound for the forward walk, so a run on the last line stops at the end of the
        // code.
        int maxBci = method.bytecodes().length;
        ArrayList<Integer> result = new ArrayList<Integer>();
        HashMap<Integer, Integer> bciToLineMapping = new HashMap<Integer, Integer>();
        try
        {
            // Besides the null check, this call makes sure the tsc field read on the next line has
            // been filled.
            if (getTrackingStackCreator() == null)
            {
                return new int[] { bci };
            }
            MethodInfo methodInfo = tsc.getMethodInfo();
            // Maps each line-table start index to its line. During the walk, an index with no
            // entry is treated as a continuation of the current line.
            for (Location c : method.allLineLocations())
            {
                bciToLineMapping.put((int) c.codeIndex(), Integer.valueOf(c.lineNumber()));
            }
            for (Location c : method.allLineLocations())
            {
                if (c.lineNumber() == lineNr)
                {
                    // Steps by the length of each instruction, so only instruction start indices
                    // are collected.
                    for (int b = (int) c.codeIndex(); b < maxBci; b += ByteCode.getSize(b, methodInfo))
                    {
                        Integer currLine = bciToLineMapping.get(b);
                        if ((currLine == null) || (currLine.intValue() == lineNr))
                        {
                            result.add(Integer.valueOf(b));
                        }
                        else
                        {
                            break;
                        }
                    }
                }
            }
        }
        catch (AbsentInformationException e)
        {
            // The first allLineLocations call throws before anything is added, so an empty array
            // is returned in that case.
            Tracer tracer = TracerFactory.get(method.virtualMachine().getTraceContext(), "com.sap.jvm.debugging.core.types");
            tracer.warn("Could not get line numbers", e);
        }

        int[] resultArray = new int[result.size()];
        for (int i = 0; i < result.size(); i++)
        {
            resultArray[i] = result.get(i).intValue();
        }
        return resultArray;
    }

    /**
     * {@inheritDoc}
     */
    public long getMethodId()
    {
        return method.getMethodId();
    }

}
