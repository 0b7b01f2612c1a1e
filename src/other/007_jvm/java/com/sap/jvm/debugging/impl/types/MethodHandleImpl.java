/*
 * Caches a JDI method's name, signature, declaring class and native flag, and lazily builds a
 * bytecode stack tracker for it. toString renders the method with a Java-style parameter list
 * converted from the JVM descriptor. getBcisOnSameLine uses that tracker's method info to step
 * through instructions from each line-table entry of a line, stopping where the table starts a
 * different line.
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
 * Implementation of {@link MethodHandle}.
 *
 */
public class MethodHandleImpl implements MethodHandle {

	private final String name;

	private final String signature;

	private final ClassHandle clazz;

	private final boolean isNative;

	private final Method method;

	/**
	 * Built on first use by getTrackingStackCreator; it is volatile, though it is only written
	 * while holding this object's lock.
	 */
	private volatile TrackingStackCreator tsc;

	public MethodHandleImpl(Method method) {
		this.method = method;
		name = method.name();
		signature = method.signature();
		clazz = new ClassHandleImpl(method.declaringType());
		isNative = method.isNative();
	}

	public String getName() {
		return name;
	}

	public String getSignature() {
		return signature;
	}

	public boolean isNative() {
		return isNative;
	}

	public ClassHandle getClassHandle() {
		return clazz;
	}

	@Override
	public String toString() {
		return clazz + "." + name + getExternalSignature();
    }

	/**
	 * Returns null for native methods, for VMs without the SAP extensions, and when the constant
	 * pool cannot be read, in which case a later call tries again. The tracker is built from the
	 * declaring class's raw constant pool and this method's bytecodes, with empty exception and
	 * local variable tables.
	 */
	public synchronized TrackingStackCreator getTrackingStackCreator() {
		if(method.isNative()) {
			// if this is a native method the TSC is null
			return null;
		}
		if(!method.virtualMachine().canUseSapExtensions()) {
			// if the VM does not support the SAP extensions the TSC is null
			return null;
		}
		if(tsc == null) {
			ReferenceType cls = method.declaringType();
			DataInputStream di = new DataInputStream(
				new ByteArrayInputStream(cls.constantPool()));
			try {
				ConstantPoolEntry[] cp = Decompiler.readConstantPool(
					cls.constantPoolCount(), di);
				MethodInfo methodInfo =	new MethodInfo(
					getClassHandle().getDisplayName(), getName(),
					getSignature(), 0, 0, 0, method.bytecodes(), cp,
					new ExceptionTableEntry[0],
					new LocalVariableTableEntry[0], new String[0]);
				tsc = new TrackingStackCreator(methodInfo, false);
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
		return tsc;
	}

	/**
	 * Converts a descriptor into Java notation, for example (I[Ljava/lang/String;)V becomes (int,
	 * java.lang.String[])void. needsComma marks that a type has just ended; the comma is only
	 * written when the next type starts, so none appears before the closing parenthesis.
	 */
	private String getExternalSignature() {
		StringBuilder result = new StringBuilder();
		boolean isInClass = false;
		int arrayDim = 0;
		// This causes that a comma is written for the next type when it starts
		boolean needsComma = false;
		for (char c : signature.toCharArray()) {
			if(c == ')') {
				// Don't write comma in signature
				needsComma = false;
				result.append(c);
			} else {
				if(needsComma) {
					result.append(", ");
					needsComma = false;
				}
				if(isInClass) {
					if(c == '/') {
						result.append('.');
					} else if(c == ';') {
						isInClass = false;
						needsComma = true;
					} else {
						result.append(c);
					}
				} else {
					needsComma = true;
					switch(c) {
						case 'Z':
							result.append("boolean");
							break;
						case 'C':
							result.append("char");
							break;
						case 'F':
							result.append("float");
							break;
						case 'D':
							result.append("double");
							break;
						case 'B':
							result.append("byte");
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
						case 'V':
							result.append("void");
							break;
						case 'L':
							isInClass = true;
							needsComma = false;
							break;
						case '[':
							arrayDim++;
							needsComma = false;
							break;
						case '(':
							// Don't write comma in signature
							needsComma = false;
							result.append(c);
							break;
						default:
							needsComma = false;
					}
				}
			}
			if(needsComma) {
				for(int i=0; i<arrayDim; i++) {
					result.append("[]");
				}
				arrayDim = 0;
			}
		}
		return result.toString();
	}

	/**
	 * Without a location for the bci, or without a tracker, only the bci itself is returned. A
	 * missing line table is traced and gives an empty array, because it fails before anything is
	 * collected.
	 */
	public int[] getBcisOnSameLine(int bci) {
        Location loc = method.locationOfCodeIndex(bci);
        if(loc == null) {
            return new int[] { bci };
        }
        int lineNr = loc.lineNumber();
        int maxBci = method.bytecodes().length;
        ArrayList<Integer> result = new ArrayList<Integer>();
        HashMap<Integer, Integer> bciToLineMapping = new HashMap<Integer, Integer>();
        try {
            if (getTrackingStackCreator() == null) {
                return new int[] { bci };
            }
            // Reads the field directly, which the call just above has set.
            MethodInfo methodInfo = tsc.getMethodInfo();
	        for(Location c : method.allLineLocations()) {
	            bciToLineMapping.put((int)c.codeIndex(), c.lineNumber());
	        }
            for(Location c : method.allLineLocations()) {
                if(c.lineNumber() == lineNr) {
                    for(int b = (int)c.codeIndex(); b < maxBci; b += ByteCode.getSize(b, methodInfo)) {
	                    Integer currLine = bciToLineMapping.get(b);
	                    if (currLine != null && currLine != lineNr) {
	                        break;
	                    }
	                    result.add(b);
                    }    
                }
            }
        } catch (AbsentInformationException e) {
            // unable to retrieve line numbers
            Tracer tracer = TracerFactory.get(method.virtualMachine().getTraceContext(), "com.sap.jvm.debugging.core.types");
            tracer.warn("Could not get line numbers", e);
        }
        
        int[] resultArray = new int[result.size()];
        for (int i = 0; i < result.size(); i++) {
        	resultArray[i] = result.get(i);
        }
        
        return resultArray;
    }
}
