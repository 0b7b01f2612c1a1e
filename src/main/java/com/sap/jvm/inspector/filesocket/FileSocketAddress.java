package com.sap.jvm.inspector.filesocket;

/**
 * Immutable once built.
 */
public class FileSocketAddress{
	private final String socketIdentifier;
	
	/** 
	 * Construct a new FileSocketAddress.
	 * 
	 * @param socketIdentifierOrName Identifies a socket by its identifier string or name; 
	 * the identifier is created natively from it.
	 * A null socket identifier leads to a NullPointerException,
	 * an empty one to an IllegalArgumentException.
	 */
	public FileSocketAddress(String socketIdentifierOrName) {
		// Unlike InetSocketAddress, null and empty do not mean a wildcard address here
		if (null == socketIdentifierOrName) {
			throw new NullPointerException("FileSocketAddress must have an identifier");
		}
		if (0 == socketIdentifierOrName.length()) {
			throw new IllegalArgumentException("FileSocketAddress must have a length > 0");
		}
		// The stored identifier is derived natively from the argument. getSocketIdentifier returns
		// that derived value, not the string passed in.
		socketIdentifier =  FileSocketImpl.createIdentifier(socketIdentifierOrName);
	}
	
	/** 
	 * Returns the socketIdentifier that identifies this socket.
	 */
	public String getSocketIdentifier() {
		return socketIdentifier;
	}
	
	@Override
	public String toString() {
		// The output shows the derived identifier, not the name that was passed in.
		return getClass().getName() + "[identifier=" + socketIdentifier + "]"; 
	}
}
