package com.sap.jvm.debugging.ui.swing.source;

/**
 * A serializer between strings and objects.
 */
public interface Serializer {
	
	/**
	 * Serializes the passed object
	 * 
	 * @param object a object to serialize
	 * @return the serialized object
	 */
	public abstract String serialize(Object object);
	
	/**
	 * Deserializes the passed string to the object it
	 * represents. 
	 * 
	 * @param string the string to deserialize
	 * @return the original object
	 */
	public abstract Object deserialize(String string);
}
