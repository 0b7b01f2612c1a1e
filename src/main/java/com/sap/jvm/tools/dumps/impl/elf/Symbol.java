package com.sap.jvm.tools.dumps.impl.elf;

/**
 * Represents a Symbol within a ELF file
 */
public class Symbol {

	// Symbol type indefinite
	public static final int TYPE_NO_TYPE = 0;

	// Symbol with Object type
	public static final int TYPE_OBJECT = 1;

	// Symbol with Function type
	public static final int TYPE_FUNCTION = 2;

	// Symbol with Section type
	public static final int TYPE_SECTION = 3;

	// Symbol with File type
	public static final int TYPE_FILE = 4;

	// Symbol's name is not visible outside
	public static final int BINDING_LOCAL = 0;

	// Symbol's name is visible to all objects being combined
	public static final int BINDING_GLOBAL = 1;

	// Symbol's name is visible to all objects being combined, but may be
	// overwritten by a global name
	public static final int BINDING_WEAK = 2;

	private final String name;
	private final long value;
	private final long size;
	private final int info;
	private final int sectionIndex;

	/**
	 * info is the raw st_info byte: the type is in the low four bits and the binding in the high
	 * four bits.
	 */
	public Symbol(String name, long value, long size, int info, int sectionIndex) {
		this.name = name;
		this.value = value;
		this.size = size;
		this.info = info;
		this.sectionIndex = sectionIndex;
	}

	public String getName() {
		return name;
	}

	public long getValue() {
		return value;
	}

	public long getSize() {
		return size;
	}

	public int getInfo() {
		return info;
	}
	
	public int getSectionIndex() {
		return sectionIndex;
	}

	/**
	 * For example, info 0x12 gives type 2 (FUNCTION).
	 */
	public int getType() {
		return info & 15;
	}
	
	/**
	 * For example, info 0x12 gives binding 1 (GLOBAL). An unsigned shift keeps the result
	 * non-negative even if info was not masked to a byte.
	 */
	public int getBinding() {
		return info >>> 4;
	}
	
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder(name);
		result.append(" Value: 0x" + Long.toHexString(value));
		result.append(" Size: 0x" + Long.toHexString(size));
		result.append(" Section Index: 0x" + Integer.toHexString(sectionIndex));
		result.append(  " Info: 0x" + Integer.toHexString(info) + " (");
		// Types and bindings without a constant here are printed as their number, not rejected.
		switch(getType()) {
		case TYPE_NO_TYPE: result.append("NO TYPE"); break;
		case TYPE_OBJECT: result.append("OBJECT"); break;
		case TYPE_FUNCTION: result.append("FUNTION"); break;
		case TYPE_SECTION: result.append("SECTION"); break;
		case TYPE_FILE: result.append("FILE"); break;
		default: result.append("TYPE " + getType()); break;
		}
		result.append(", ");
		switch(getBinding()) {
		case BINDING_LOCAL: result.append("LOCAL"); break;
		case BINDING_GLOBAL: result.append("GLOBAL"); break;
		case BINDING_WEAK: result.append("WEAK"); break;
		default: result.append("OBINDING " + getBinding()); break;
		}
		result.append(')');
		return result.toString();
	}
}
