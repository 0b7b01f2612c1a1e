/*
 * Base for types seen in a monitored VM: it keeps the type's address, name and shared flag, plus a
 * class loader. The class loader starts as an AddressValueImpl placeholder and is swapped by
 * resolve for the value mapped to that address. A zero loader address means there is no loader,
 * which is held as null.
 */
package com.sap.vmc.core.impl.common.monitor.stacktrace;

import com.sap.vmc.core.monitor.stacktrace.ObjectReference;
import com.sap.vmc.core.monitor.stacktrace.Type;
import com.sap.vmc.core.monitor.stacktrace.Value;

import java.util.Map;

@Deprecated
public abstract class TypeImpl implements Type, Resolvable {
	private final String name;
	private Value classLoader; // may be an address value before resolving
	private final long address; // the address of this type in the VM
	private final boolean isShared;

	public long getAddress() {
		return address;
	}

	public String getName() {
		return name;
	}

	public ObjectReference getClassLoader() {
		return (ObjectReference)classLoader;
	}

	public boolean isShared() {
		return isShared;
	}

	// some simple utilities

	protected static final boolean isValidTypeChar(char type) {
		// Accepts the JVM field-descriptor letters for primitives plus 'L' for objects; any other
		// character, including '[', is rejected.
		switch (type) {
		case 'S':
		case 'C':
		case 'B':
		case 'Z':
		case 'I':
		case 'J':
		case 'D':
		case 'F':
		case 'L':
			return true;
		default:
			return false;
		}
	}

	// identification methods

	public String toString() {
		return name + "@" + Long.toHexString(address);
	}

	// implementation of Resolvable

	public void resolve(Map resolveMap) {
		// Only placeholders are looked up, keyed by a Long of the address; if the map lacks the
		// key or maps it to a non-Value, the placeholder stays.
		if (classLoader instanceof AddressValueImpl) {
			Long address= new Long(((AddressValueImpl)classLoader).getAddress());
			Object resolvedClassLoader = resolveMap.get(address);
			if (resolvedClassLoader instanceof Value) {
				classLoader = (Value)resolvedClassLoader;
			}
		}
	}

	// constructor

	protected TypeImpl(long address, long classLoaderAddress, String name, boolean isShared) {
		if (address == 0) {
			throw new IllegalArgumentException("address is 0");
		}
		this.address = address;
		if (name == null) {
			throw new NullPointerException("name is null");
		}
		if (classLoaderAddress == 0) {
			this.classLoader = null;
		} else {
			this.classLoader = new AddressValueImpl(classLoaderAddress);
		}
		this.name = name;
		this.isShared = isShared;

	}
}
