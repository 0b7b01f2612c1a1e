package com.sap.jvm.monitor.vm;

import com.sap.jvm.APIFactory;

/**
 * Provides access to memory reserve.
 */
public abstract class MemoryReserve {

    /**
     * Returns the one instance of this class.
     * 
     * @return one object
     * @throws IllegalStateException
     *                 if memory reserve is not available on this VM
     */
    public static MemoryReserve getMemoryReserve() throws IllegalStateException {
	// No instance is cached here, so each call asks the factory again. An IllegalStateException
	// means memory reserve is not available on this VM.
	return APIFactory.getMemoryReserve();
    }

    /**
     * Checks if some memory is reserved and cannot be used to reserve new
     * memory without releasing it first (if it ever was used).
     * 
     * @return <code>true</code> if memory is reserved
     */
    public abstract boolean isUsed();

    /**
     * The given mBytes are substracted from the heap in order to reserve the
     * returned amount of mBytes. If there is already something in used(
     * {@link #isUsed()}), this heapsize + the new requiredSize is substracted
     * from the current heap.
     * <p>
     * Afterwards the system tries to generate some free space on the heap
     * (similar to an invocation of the garbage collector {@code gc()}). If this
     * is not the case (e.g. no further memory can be freed) an exception is
     * thrown.
     * <p>
     * In the case one wants to ensure that some memory has been freed up for a
     * sure all this folding should be done twisted.
     * 
     * <pre>
     * remaining = MemoryReserve.reserveMemory(size);
     * MemoryReserve.reserveMemory(0);
     * </pre>
     * <p>
     * Freeing the memory is also done in a garbage collection fashion, so
     * partial freeing ({@code requiredSize} != <code>0</code>) might not free
     * up the specific amount of memory requested sooner, since some free size
     * is involved in a compacation.
     * 
     * @param requiredSize
     *                the required heapsize in MBytes, if <code>0</code> then
     *                the current reservation is deleted and the appropriate
     *                space is attached to the usable heap
     * @return the amount of spare memory after the reservation is done. On the
     *         one hand this may not be equal to the requestedSize and on the
     *         other hand it tells you how much free space is available after
     *         the allocation.
     * 
     * @throws IllegalArgumentException
     *                 if {@code requiredSize} is negative or too large (heap
     *                 size will be reduced below required minimum)
     * @throws IllegalStateException
     *                 {@link #isUsed()} is <code>false</code>
     */
    public abstract long reserveMemory(final long requiredSize);

}
