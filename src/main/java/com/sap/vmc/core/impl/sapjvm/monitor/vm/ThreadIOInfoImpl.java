package com.sap.vmc.core.impl.sapjvm.monitor.vm;

import com.sap.vmc.core.monitor.vm.ThreadIOInfo;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Implementation of the <code>ThreadIOInfo</code> interface.
 */
@Deprecated
public class ThreadIOInfoImpl implements ThreadIOInfo {

    /**
     * The transfered IO of this <code>ThreadIOInfoImpl</code>.
     */
    private final long transferedIO;

    /**
     * Create an <code>ThreadIOInfoImpl</code> object.
     *
     * @param in
     *            the input stream where the io information is written to.
     *
     * @throws IOException if an error occurs during reading
     */
    public ThreadIOInfoImpl(DataInputStream in) throws IOException {

        // the io values are read from the stream but not used
        in.readLong();
        in.readLong();
        in.readLong();

        in.readLong();
        in.readLong();
        in.readLong();

        // All six longs must still be consumed so later readers start at the right position. The
        // transferred amount is then always -1.
        this.transferedIO = -1L;
    }

    /**
     * Create an initial <code>ThreadIOInfoImpl</code> object. <br>
     * This constructor sets the amount of transfered io bytes to -1.
     */
    public ThreadIOInfoImpl() {
        this.transferedIO = -1L;
    }

    @Override
    public long getTransferedIO() {
        return this.transferedIO;
    }
}
