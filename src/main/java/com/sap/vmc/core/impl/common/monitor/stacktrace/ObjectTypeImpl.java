package com.sap.vmc.core.impl.common.monitor.stacktrace;

import com.sap.vmc.core.monitor.stacktrace.ObjectType;
import com.sap.vmc.core.monitor.stacktrace.Value;

import java.util.Map;

/**
 * Instance field names and type chars run in parallel, as do static names and static values; the
 * constructor rejects mismatched lengths.
 */
@Deprecated
public final class ObjectTypeImpl extends TypeImpl implements ObjectType {
	private final String[] names; // names of the instance fields of an object of this type
	private final char[] types; // type chars of the instance fields

	private final String[] staticNames; // names of the static fields of an object of this type
	private final Value[] staticValues; // values of the static fields of an object of this type

	private static final String[] noNames = new String[0];
	private static final char[] noTypes = new char[0];
	private static final Value[] noValues = new Value[0];

	// methods related to instance fields

	public int getNrOfFields() {
		return names.length;
	}

	public String getName(int index) {
		return names[index];
	}

	// methods related to static fields

	public int getNrOfStaticFields() {
		return staticNames.length;
	}

	public String getStaticName(int index) {
		return staticNames[index];
	}

	public Value getStaticValue(int index) {
		return staticValues[index];
	}

	// implementation of Resolvable

	public void resolve(Map resolveMap) {
		super.resolve(resolveMap);
		ResolveHelper.resolve(resolveMap, staticValues);
	}

	// constructor

	public ObjectTypeImpl(long address, long classLoaderAddress, String name, boolean isShared, String[] names, char[] types, String[] staticNames, Value[] staticValues) {
		// The super constructor checks the address and the name before the field arrays are
		// examined.
		super(address, classLoaderAddress, name, isShared);

		if (names == null) {
			throw new IllegalArgumentException("names is null");
		}
		if (types == null) {
			throw new IllegalArgumentException("types is null");
		}
		if (name == null || names.length == 0) {
			this.names = noNames;
		} else {
			this.names = (String[]) names.clone();
		}
		if (types.length == 0) {
			this.types = noTypes;
		} else {
			this.types = (char[]) types.clone();
		}
		// Index i of names and types describes the same instance field.
		if (names.length != types.length) {
			throw new IllegalArgumentException("names and types are not of the same length");
		}

		// For static fields, null and empty are treated alike. The length check below compares the
		// normalised arrays, so null names together with null values are accepted.
		if (staticNames == null || staticNames.length == 0) {
			this.staticNames = noNames;
		} else {
			this.staticNames = (String[]) staticNames.clone();
		}
		if (staticValues == null || staticValues.length == 0) {
			this.staticValues = noValues;
		} else {
			this.staticValues = (Value[]) staticValues.clone();
		}
		if (this.staticNames.length != this.staticValues.length) {
			throw new IllegalArgumentException("staticNames and staticValues are not of the same length");
		}
	}
	public char getType(int index) {
		return types[index];
	}
}
