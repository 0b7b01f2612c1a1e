package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.presentation.typed.EntryContext;

/**
 * Represents a calling method (as part of a back-traces tree).
 */
public final class CallingMethod implements UniqueEntry {

    private final MethodLocation location;

    /**
     * Creates a calling method. This is just a wrapper around {@link MethodLocation}, which adds
     * entry compatibility.
     * 
     * @param aLocation the calling method
     */
    public CallingMethod(MethodLocation aLocation) {
        location = aLocation;
    }

    /**
     * Returns the underlying method.
     * 
     * @return the underlying method
     */
    public MethodObject getMethod() {
        return location.getMethod();
    }

    /**
     * Returns the line nr.
     * 
     * @return the line nr
     */
    public int getLineNr() {
        return location.getLineNumber();
    }

    /**
     * Returns the underlying method location.
     * 
     * @return the underlying method location
     */
    public MethodLocation getLocation() {
        return location;
    }

    @Override
    public int compareTo(ProviderEntry other, EntryContext context) {
        // Throws ClassCastException if other is not a CallingMethod. The context is not used.
        CallingMethod otherMethod = (CallingMethod) other;
        // Orders by name first, without regard to case. Ties are then broken by method index and
        // line number, so different locations stay distinct.
        int result = location.compareToIgnoreCase(otherMethod.location);
        if (result != 0) {
            return result;
        }

        return location.compareByMethodIndexAndLineNr(otherMethod.location);
    }

    @Override
    public int compareToUnique(UniqueEntry other) {
        // Only the method index and line number count, so calls to the same method from different
        // lines are kept apart.
        CallingMethod otherMethod = (CallingMethod) other;
        // Take into account that calling methods may differ by line number.
        return location.compareByMethodIndexAndLineNr(otherMethod.location);
    }

    @Override
    public PersistableProviderEntry getPersistable() {
        // Calling methods cannot be persisted.
        throw new UnsupportedOperationException();
    }

}
