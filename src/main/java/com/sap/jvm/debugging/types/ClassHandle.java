package com.sap.jvm.debugging.types;

/**
 * Object handle describing a class: its names, super classes, kind flags, class loader and fields.
 * Fields are listed by index, from zero up to the count returned by getFieldCount.
 */
public interface ClassHandle extends ObjectHandle {

	/**
	 * @return name of this class
	 */
	String getName();

	/**
	 * @return package name
	 */
	String getPackage();

	/**
	 * @return name of this class for display
	 */
	String getDisplayName();

	/**
	 * @return super class
	 */
	ClassHandle getSuperClassHandle();

	/**
	 * @return all super classes
	 */
	ClassHandle[] getAllSuperClassHandles();

	/**
	 * @return interface?
	 */
	boolean isInterface();

	/**
	 * @return true if this class is an enum
	 */
	boolean isEnum();

	/**
	 * @return true if this class is an annotation type
	 */
	boolean isAnnotation();

	/**
	 * Accessor
	 * 
	 * @return the class loader of this class
	 */
	ObjectHandle getClassLoaderHandle();

	/**
	 * @return number of fields of this class
	 */
	int getFieldCount();

	/**
	 * @return field at the given index
	 */
	FieldHandle getField(int index);

	/**
	 * @return true if this class has static fields
	 */
	boolean hasStaticFields();

	/**
	 * @return true if this class has instance fields
	 */
	boolean hasInstanceFields();

	/**
	 * @return true if this class has constant fields
	 */
	boolean hasConstantFields();
}
