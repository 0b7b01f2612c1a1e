package com.sap.jvm.profiling.method.response;

/**
 * Enumeration representing the three different method parameter filter types.
 *
 */
public enum MethodParameterIncludeType {
	/** Only include precise method specified at commandline */
	ONLY_DECLARED_CLASS    		((byte) 0),
	/** Default behavior including method in all overwriting classes */
	INCLUDE_OVERWRITTEN 		((byte) 1),
	/** Do not instrument this method overwritten in other classes (Java allows this) */
	NOT_OVERWRITTEN    			((byte) 2);
	
	/**
	 * Each byte must stay unique, since get maps a byte back to the first matching constant.
	 */
	private final byte type;
	
	private MethodParameterIncludeType(byte type) {
		this.type = type;
	}
	
	/**
	 * Linear search over the three constants; any other byte, such as 3, throws
	 * IllegalArgumentException.
	 */
	public static MethodParameterIncludeType get(byte type) {
		for (MethodParameterIncludeType includeType : values()) {
			if (includeType.getType() == type) {
				return includeType;
			}
		}
		throw new IllegalArgumentException("Unknown type " + type);
	}
	
	public byte getType() {
		return type;
	}
}
