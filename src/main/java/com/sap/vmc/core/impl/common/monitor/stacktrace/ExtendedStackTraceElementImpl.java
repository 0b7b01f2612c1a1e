package com.sap.vmc.core.impl.common.monitor.stacktrace;

import com.sap.vmc.core.monitor.stacktrace.ExtendedStackTraceElement;
import com.sap.vmc.core.monitor.stacktrace.ObjectReference;
import com.sap.vmc.core.monitor.stacktrace.ObjectType;
import com.sap.vmc.core.monitor.stacktrace.Type;
import com.sap.vmc.core.monitor.stacktrace.Value;

import java.util.Map;

/**
 * One frame of an extended stack trace. The class type, class loader and associated types start as
 * addresses, and resolve swaps them for the matching objects. Any entry with no suitable match in
 * the map stays an address.
 */
@Deprecated
public final class ExtendedStackTraceElementImpl implements ExtendedStackTraceElement, Resolvable {
	private final String className; // declaring class of the method
	private Object classType; //may be an address value before resolving
	private Value classLoader; //may be an address value before resolving

	private final String methodName;
	private final String methodSignature;
	private final String fileName;

	private final int lineNumber; // current line number of thread within the method, if available 
	private final boolean isNative;
	private final boolean isCompiled;
	private final int pcOffset; // index in bytecode array of method, -1 if not available
	private final boolean isStatic;
	private final int nrOfDeclaredParameters;

	// information about the contents of the stackframe
	private final String[] names; // name of local vars and parameters
	private final Value[] values;

	// information about additional types and objects
	private Object[] associatedTypes; // may be a Long before resolving

	// contents methods

	public String getClassName() {
		return className;
	}

	public ObjectType getType() {
		// Throws ClassCastException if resolve has not found an ObjectType for the class address,
		// because classType is then still an AddressValueImpl.
		return (ObjectType)classType;
	}

	public Value getClassLoader() {
		return classLoader; // may still be an AddressValue if the class loader could not be resolved; null if there is none
	}

	public String getMethodName() {
		return methodName;
	}

	public String getMethodSignature() {
		return methodSignature;
	}

	public String getFileName() {
		return fileName;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public int getPcOffset() {
		return pcOffset;
	}

	// information about method characteristics

	public boolean isNative() {
		return isNative;
	}

	public boolean isCompiled() {
		return isCompiled;
	}

	public boolean isStatic() {
		return isStatic;
	}

	// informaton about local vars and parameters

	public int getNrOfParameters() {
		// Counts the implicit receiver for instance methods, e.g. an instance method declaring 2
		// parameters reports 3.
		return nrOfDeclaredParameters + (isStatic ? 0 : 1);
	}

	public int getNrOfLocals() {
		// Every name has a value at the same index; the constructor rejects arrays of different
		// length.
		return names.length;
	}

	public String getName(int index) {
		return names[index];
	}

	public Value getValue(int index) {
		return values[index];
	}

	// information about other objects and types

	public int getNrOfAssociatedTypes() {
		return associatedTypes.length;
	}

	public ObjectType getAssociatedType(int index) {
		// Throws ClassCastException for an entry that still holds its Long address after resolve.
		return (ObjectType) associatedTypes[index];
	}

	// implementation of Resolvable

	public void resolve(Map resolveMap) {
		if (classType instanceof AddressValueImpl) {
			// The resolve map is keyed by Long addresses, so the address is boxed before the
			// lookup.
			Long address = new Long(((AddressValueImpl)classType).getAddress());
			Object resolvedClassType = resolveMap.get(address);
			// Only an ObjectType replaces the address; a missing entry or one of another kind
			// leaves it unresolved.
			if (resolvedClassType instanceof ObjectType) {
				classType=resolvedClassType;
			}
		}
		if (classLoader instanceof AddressValueImpl) {
			Long address= new Long(((AddressValueImpl)classLoader).getAddress());
			Object resolvedClassLoader = resolveMap.get(address);
			if (resolvedClassLoader instanceof ObjectReference) {
				classLoader = (ObjectReference)resolvedClassLoader;
			}
		}
		ResolveHelper.resolve(resolveMap, values);
		int nrOfAssociatedTypes = associatedTypes.length;
		for (int associatedTypeIndex = 0; associatedTypeIndex < nrOfAssociatedTypes; associatedTypeIndex++) {
			// Entries that an earlier resolve replaced are no longer Longs and are skipped, so a
			// repeated call only looks up what is still unresolved.
			if (associatedTypes[associatedTypeIndex] instanceof Long) {
				Object resolvedAssociatedType = resolveMap.get(associatedTypes[associatedTypeIndex]);
				if (resolvedAssociatedType instanceof ObjectType) {
					associatedTypes[associatedTypeIndex]=resolvedAssociatedType;
				} // otherwise keep the address -> unresolved
			}
		}
	}

	// constructor

	public ExtendedStackTraceElementImpl(String className, long classBlockAddress, long classLoaderAddress, String methodName, String methodSignature, boolean isNative, boolean isCompiled, int lineNumber, String fileName, int pcOffset, boolean isStatic, int nrOfDeclaredParameters, String[] names, Value[] values, long[] associatedTypes) {
		if (className == null) {
			throw new IllegalArgumentException("className is null");
		}
		if (methodName == null) {
			throw new NullPointerException("methodName is null");
		}
		if (methodSignature == null) {
			throw new NullPointerException("methodSignature is null");
		}
		if (lineNumber < -1) {
			throw new IllegalArgumentException("lineNumber is " + lineNumber);
		}
		if (pcOffset < -1 ) { // -1 is ok in case no pcindex available
			throw new IllegalArgumentException("pcOffset is " + pcOffset);
		}
		// Accepts 0 to 255 declared parameters.
		if (nrOfDeclaredParameters < 0 || nrOfDeclaredParameters > 0xFF) {
			throw new IllegalArgumentException("nrOfDeclaredParameters is " + nrOfDeclaredParameters);
		}
		if (names == null) {
			throw new NullPointerException("names is null");
		}
		if (values == null) {
			throw new NullPointerException("values is null");
		}
		if (names.length != values.length) {
			throw new IllegalArgumentException("names and values are not of the same size");
		}
		if (associatedTypes == null) {
			throw new NullPointerException("associatedTypes is null");
		}

		this.className = className;
		// The declaring class must be known. Unlike the class loader address, 0 is not allowed
		// here.
		if (classBlockAddress == 0) {
			throw new IllegalArgumentException("ClassBlockAddress cannot be 0");
		}
		this.classType = new AddressValueImpl(classBlockAddress);

		// 0 means there is no class loader, which getClassLoader reports as null.
		if (classLoaderAddress == 0) {
			this.classLoader = null;
		} else {
			this.classLoader = new AddressValueImpl(classLoaderAddress);
		}

		this.methodName = methodName;
		this.methodSignature = methodSignature;
		this.isNative = isNative;
		this.isCompiled = isCompiled;
		this.lineNumber = lineNumber;
		this.fileName = fileName;
		this.pcOffset = pcOffset;
		this.isStatic = isStatic;
		this.nrOfDeclaredParameters = nrOfDeclaredParameters;

		// Copied so that the caller cannot change the frame contents afterwards.
		this.names = (String[]) names.clone();

		this.values = (Value[]) values.clone();

		this.associatedTypes = new Object[associatedTypes.length];

		for (int count = 0; count < associatedTypes.length; count++)
		{
			// Kept boxed as Long so that resolve can use the entries directly as keys of the
			// resolve map.
			this.associatedTypes[count] = new Long(associatedTypes[count]);
		}
	}
}
