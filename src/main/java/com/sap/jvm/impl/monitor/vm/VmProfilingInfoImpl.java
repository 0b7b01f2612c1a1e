package com.sap.jvm.impl.monitor.vm;

import com.sap.jvm.monitor.vm.VmProfilingInfo;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * Read from a stream as int, boolean, boolean, int, boolean, which is 4+1+1+4+1 = 11 bytes. The
 * writer must use the same order.
 */
public final class VmProfilingInfoImpl implements VmProfilingInfo, Serializable {

    private static final long serialVersionUID = -341452031690305343L;


    /** Number of active profiling runs. **/
    private final int nrOfActiveRuns;

    /**
     * Flag if command line profiling is enabled.
     */
    private final boolean isCommandLineProfilingEnabled;

    /**
     * Flag if a profiler is attached.
     */
    private final boolean isProfilerAttached;

    /**
    * The port of the profiling interface.
    */
   private final int port;

   /**
    * Set to true if an attachable profiling run exists in this VM.
    */
   private boolean hasAttachableRun;
   
   /**
     * Reads the values of the member from the input stream.
     *
     * @param ois -- input stream with values for the member
     * @throws IOException --
     */
    public VmProfilingInfoImpl(DataInputStream ois) throws IOException {
        nrOfActiveRuns               = ois.readInt();
        isCommandLineProfilingEnabled        = ois.readBoolean();
        isProfilerAttached           = ois.readBoolean();
        port               			 = ois.readInt();
        hasAttachableRun             = ois.readBoolean();
    }


    /**
     * @see VmProfilingInfo#getNrOfActiveProfilingRuns()
     *
     * @return --
     */
    public int getNrOfActiveProfilingRuns() {
        return nrOfActiveRuns;
    }

    /**
     * Returns the port exactly as read. No range check is applied, so any int value can appear.
     */
    public int getProfilingPort() {
        return port;
    }

    /**
     * @see VmProfilingInfo#hasAttachableProfilingRun()
     *
     * @return --
     */
    public boolean hasAttachableProfilingRun() {
        return hasAttachableRun;
    }

    /**
     * @see VmProfilingInfo#isCommandLineProfilingEnabled()
     *
     * @return --
     */
    public boolean isCommandLineProfilingEnabled() {
        return isCommandLineProfilingEnabled;
    }

    /**
     * @see VmProfilingInfo#isProfilerAttached()
     *
     * @return --
     */
    public boolean isProfilerAttached() {
        return isProfilerAttached;
    }


}
