package com.sap.jvm.tools.dumps.impl.common;

import java.util.ArrayList;

/**
 * 64 bit variant of the common memory implementation.
 * Usually used in operating systems with addresses up to 64 bits.
 */
public final class Memory64 extends AbstractMemoryImpl {

    /**
     * Creates a new 64 bit memory impl instance.
     */
    public Memory64(AbstractDataFile file, ArrayList<MemoryRange> rangeList) {
        super(file, rangeList);
    }

    /**
     * {@inheritDoc}
     */
    public long getAddress(long address) {
        // Reads all 8 bytes as a signed long, so an address with the top bit set comes back
        // negative.
        return getInt64(address);
    }
    
    /**
     * {@inheritDoc}
     */
    public int getAddressSize() {
        return 8;
    }
}
