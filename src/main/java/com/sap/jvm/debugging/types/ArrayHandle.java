package com.sap.jvm.debugging.types;

/**
 * Represents an array of a debugged VM.
 */
public interface ArrayHandle extends ObjectHandle {
    /**
     * Get the array length.
     * @return The length.
     */
    public int getLength();

    /**
     * Get the value of a specific array entry identified by 
     * an integer index.
     * @param index The index of the value in 
     * the range 0 .. {@link #getLength()}-1.
     * @return The value handle.
     */
    public ValueHandle getValue(int index);

    /**
     * Set the value of a specific array entry identified by
     * an integer index.
     * @param index The index of the value in
     * the range 0 .. {@link #getLength()}-1.
     * @param value The new value.
     * @param canOverwriteClassLoaders Indicates whether it is allowed
     * to overwrite class loader references.
     */
    public void setValue(int index, ValueHandle value,
            boolean canOverwriteClassLoaders
    );

    /**
     * Returns the component type name.
     * @return The component type name.
     */
    public String getComponentTypeName();

}
