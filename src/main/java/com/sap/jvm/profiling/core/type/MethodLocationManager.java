package com.sap.jvm.profiling.core.type;

/**
 * Provides access to the MethodLocationObjects stored in a dump.
 *
 */
public interface MethodLocationManager {
    /**
     * Returns the MethodLocationObject at the given index.
     *
     * @param index
     *            the index of the MethodLocationObject to return
     * @return The MethodLocationObject at the given index
     */
    public abstract MethodLocation getLocation(final int index);

    /**
     * Returns the MethodLocationObject for no stack.
     *
     * @return the MethodLocationObject for no stack
     */
    public abstract MethodLocation getNoStackMethodLocation();

    /**
     * Returns the MethodLocationObject for inlined methods.
     *
     * @return the MethodLocationObject for inlined methods
     */
    public abstract MethodLocation getInlinedAwayMethodLocation();

    /**
     * Returns the max index of any method location tracked in the dump.
     *
     * @return the max index of any method location tracked in the dump
     */
    public abstract int getMaxLocationIndex();

    /**
     * Returns number of method locations tracked in the dump.
     *
     * @return number of method locations tracked in the dump
     */
    public abstract int getNrOfLocations();

    /**
     * Returns number of method location pairs tracked in the dump.
     *
     * @return number of method location pairs tracked in the dump
     */
    public abstract int getNrOfLocationPairs();

    /**
     * Returns number of method location triples tracked in the dump.
     *
     * @return number of method location triples tracked in the dump
     */
    public abstract int getNrOfLocationTriples();

}
