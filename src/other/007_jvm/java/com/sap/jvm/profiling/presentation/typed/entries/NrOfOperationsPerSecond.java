package com.sap.jvm.profiling.presentation.typed.entries;

/**
 * Provides information about number of operations per second.
 */
public class NrOfOperationsPerSecond extends BaseQuantity {

    /**
     * Create new entry for number of operations per second.
     *
     * @param nrOfOperationsPerSecond number of operations per second
     */
    public NrOfOperationsPerSecond(final long nrOfOperationsPerSecond) {
        super(nrOfOperationsPerSecond);
    }
}
