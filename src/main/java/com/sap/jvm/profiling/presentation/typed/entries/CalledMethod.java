package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.presentation.typed.EntryContext;

/**
 * Represents a called method (as part of a call tree).
 */
public class CalledMethod implements UniqueEntry {

    private final MethodLocation location;

    /**
     * Creates a called method. This is just a wrapper around {@link MethodLocation}, which adds
     * entry compatibility.
     * 
     * @param aLocation the called method
     */
    public CalledMethod(MethodLocation aLocation) {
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
        // Throws ClassCastException if other is not a CalledMethod. The context is not used.
        CalledMethod otherMethod = (CalledMethod) other;
        // Orders by name first, without regard to case. Ties are then broken by method index and
        // line number, so different locations do not compare equal.
        int result = location.compareToIgnoreCase(otherMethod.location);
        if (result != 0) {
            return result;
        }

        return location.compareByMethodIndexAndLineNr(otherMethod.location);
    }

    @Override
    public int compareToUnique(UniqueEntry other) {
        // Take into account that called methods may differ by line number
        CalledMethod otherMethod = (CalledMethod) other;
        // Only the method index and line number count here, so two calls to the same method from
        // different lines stay separate entries.
        return location.compareByMethodIndexAndLineNr(otherMethod.location);
    }

    @Override
    public PersistableProviderEntry getPersistable() {
        // Called methods cannot be persisted.
        throw new UnsupportedOperationException();
    }
}
