package com.sap.jvm.profiling.api;

/**
 * The {@code IncludeType} defines how to treat methods that are declared in the parent interface or class
 * 
 */
public enum IncludeType {
    /**
     * Include only methods that are declared in the 'classSpec'
     */
	ONLY_DECLARED_CLASS((byte)0),
    /**
     * Include methods that are declared in 'classSpec' and methods that are
     * inherited from any super class or implemented by any interface and are
     * covered by a derived class
     */
	INCLUDE_OVERWRITTEN((byte)1),
    /**
     * Include methods that are declared in 'classSpec' and methods that are
     * inherited from a super class or implemented by an interface, except they are overwritten in a derived class
     */
	NOT_OVERWRITTEN((byte)2);
	
	/**
	 * The numeric code of each constant. The codes 0, 1 and 2 follow declaration order, and
	 * get(byte) maps them back.
	 */
	private final byte type;
	
	IncludeType(byte type) {
		this.type = type;
	}

	/**
	 * Returns the IncludeType associated with the type
	 * @param type the type
	 * @return the IncludeType associated with the type
	 */
	public static IncludeType get(byte type){
		// A linear scan over the three constants. values() returns a new array on every call.
		for (IncludeType includeType : IncludeType.values()) {
			if (includeType.getType() == type){
				return includeType;
			}
		}

		// Any code outside 0 to 2, for example get((byte) 3), fails instead of returning null.
		throw new IllegalArgumentException("Unknown type " + type);
	}
	
	/**
	 * Returns the type
	 * @return the type
	 */
	public byte getType() {
		return type;
	}
}
