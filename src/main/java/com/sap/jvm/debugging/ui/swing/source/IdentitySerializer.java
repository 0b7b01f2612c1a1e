package com.sap.jvm.debugging.ui.swing.source;

/**
 * Stores strings as they are.
 */
public final class IdentitySerializer implements Serializer {

	public String serialize(final Object obj) {
		return (String) obj;
	}

	public Object deserialize(final String serializedObj) {
		return serializedObj;
	}
}
