package com.sap.jvm.debugging.types;

/**
 * Represents a class of a debugged VM.
 */
public interface ClassHandle extends ObjectHandle {
    /**
     * Get simple name of the class.
     * @return The simple name.
     */
    public String getName();

    /**
     * Get the name of the package containing the class.
     * @return The package name or the empty String if unknown.
     */
    public String getPackage();

    /**
     * Get the display name of the class, e.g. 'int[]'.
     * @return The display name.
     */
    public String getDisplayName();

    /**
     * Get the reference to the super class.  The reference
     * is <code>null</code> for the base class <code>java.lang.Object</code>
     * and for interfaces which extend other interfaces.
     * @return The reference to the super class or <code>null</code>.
     */
    public ClassHandle getSuperClassHandle();

    /**
     * Get the handles of all super classes.
     * @return The super class handles.
     */
    public ClassHandle[] getAllSuperClassHandles();

    /**
     * Get the flag that indicates whether this class is an
     * interface.
     * @return <code>true</code> for interfaces,
     * <code>false</code> otherwise.
     */
    public boolean isInterface();

    /**
     * Get the flag that indicates whether this class is an
     * enum class.
     * @return <code>true</code> for enum classes,
     * <code>false</code> otherwise.
     */
    public boolean isEnum();

    /**
     * Get the flag that indicates whether this class is an
     * annotation class.
     * @return <code>true</code> for annotations,
     * <code>false</code> otherwise.
     */
    public boolean isAnnotation();

    /**
     * Get the class loader that loaded this class.
     * @return The class loader handle or <code>null</code> if not known.
     */
    public ObjectHandle getClassLoaderHandle();

    /**
     * Get the number of fields in this class. This includes all static
     * and non-static fields.
     * @return The number of fields.
     */
    public int getFieldCount();

    /**
     * Get the handle to a specific field.
     * @param index The field index.
     * @return The handle or <code>null</code>.
     * @see #getFieldCount()
     */
    public FieldHandle getField(int index);

}
