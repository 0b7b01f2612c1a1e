/*
 * Wraps an objects-per-second rate as a quantity without diffing support.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

public class NrOfObjectsPerSecond extends BaseQuantity {

    public NrOfObjectsPerSecond(long objectsPerSecond) {
        super(objectsPerSecond);
    }
}
