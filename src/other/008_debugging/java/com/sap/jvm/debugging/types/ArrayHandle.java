package com.sap.jvm.debugging.types;

/**
 * An object handle for an array. Elements are read one at a time or as a range starting at index,
 * are written one at a time, and each write passes a refresh flag.
 */
public interface ArrayHandle extends ObjectHandle {

	/**
	 * Size of an array.
	 * 
	 * @return number of components in this array.
	 */
	int getLength();

	/**
	 * Read an element of this array.
	 * 
	 * @param index
	 * @return element
	 */
	ValueHandle getValue(int index);

	/**
	 * Read elements of this array.
	 * 
	 * @param index
	 *            of first element
	 * @param length
	 *            of range
	 * @return array of elements starting and including index
	 */
	ValueHandle[] getValues(int index, int length);

	/**
	 * Modify an element of this array.
	 * 
	 * @param index
	 *            of element
	 * @param value
	 * @param refresh
	 */
	void setValue(int index, ValueHandle value, boolean refresh);

	/**
	 * Type of the components in this array.
	 * 
	 * @return name of component type
	 */
	String getComponentTypeName();
}
