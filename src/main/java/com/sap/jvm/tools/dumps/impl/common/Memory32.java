package com.sap.jvm.tools.dumps.impl.common;

import java.util.ArrayList;

/**
 * 32 bit variant of the common memory implementation.
 * Usually used in operating systems with addresses up to 32 bits.
 */
public final class Memory32 extends AbstractMemoryImpl {

    /**
     * Creates a new 32 bit memory impl instance.
     */
    public Memory32(AbstractDataFile file, ArrayList<MemoryRange> rangeList) {
        super(file, rangeList);
    }

    /**
     * {@inheritDoc}
     */
    public long getAddress(long address) {
        // 4-byte pointers are read unsigned, so 0xFFFFFFFF becomes 4294967295, not -1.
        return getUint32(address);
    }

    /**
     * {@inheritDoc}
     */
    public int getAddressSize() {
        return 4;
    }
}
