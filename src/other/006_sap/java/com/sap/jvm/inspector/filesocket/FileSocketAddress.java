/*
 * Holds a validated file-socket identifier. It rejects null and empty input, then stores whatever
 * the native createIdentifier returns for the given name or identifier.
 */
package com.sap.jvm.inspector.filesocket;

import com.sap.jvm.inspector.natives.WithNativeLib;

public class FileSocketAddress extends WithNativeLib {

	private final String socketIdentifier;

	public FileSocketAddress(String socketIdentifierOrName) {
		// Both checks run before the native call, so createIdentifier never receives null or an
		// empty string. Null raises NullPointerException; empty raises IllegalArgumentException.
		if (socketIdentifierOrName == null) {
			throw new NullPointerException("FileSocketAddress must have identifier");
		}
		if (socketIdentifierOrName.length() == 0) {
			throw new IllegalArgumentException("FileSocketAddress must have length > 0");
		}
		// The stored value is the native result, not the argument, so getSocketIdentifier can
		// return text that differs from what was passed in.
		socketIdentifier = createIdentifier(socketIdentifierOrName);
	}

	public String getSocketIdentifier() {
		return socketIdentifier;
	}

	@Override
	public String toString() {
		return getClass().getName() + "[identifier=" + this.socketIdentifier + "]";
	}

	/**
	 * Sanitizes a socket's name or identifier to fullfill the requirements on FileSocket
	 * identifiers.
	 * 
	 * @param socketIdentifierOrName
	 * @return A valid identifier for FileSocket
	 */
	public static native String createIdentifier(String socketIdentifierOrName);
}
