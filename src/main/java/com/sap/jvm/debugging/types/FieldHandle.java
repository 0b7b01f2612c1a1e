package com.sap.jvm.debugging.types;

/**
 * A field of a class. The same handle reads or writes its value in whichever instance is passed,
 * and reports each access modifier through its own flag.
 */
public interface FieldHandle {

	String getName();

	/**
	 * Read the value of this field in the given instance.
	 * 
	 * @param instance
	 * @return value of the field
	 */
	ValueHandle getValue(ObjectHandle instance);

	/**
	 * Modify the value of this field in the given instance.
	 * 
	 * @param instance
	 * @param value
	 * @param refresh
	 */
	void setValue(ObjectHandle instance, ValueHandle value, boolean refresh);

	/**
	 * @return true when declared with the "static" modifier
	 */
	boolean isStatic();

	/**
	 * @return true when declared with the "final" modifier
	 */
	boolean isFinal();

	String getTypeName();

	boolean isPublic();

	boolean isProtected();

	boolean isPackagePrivate();

	boolean isPrivate();
}
