package com.sap.jvm.profiling.thread;

/**
 * This interface permits to track progress and 
 * to cancel an operation
 * This interface is not synchronized. It is intended to be used for 1 thread only! 
 *
 */
public interface ThreadDumpFileParserProgress {

    /**
     * Notify the monitor that the progress for the work package has been started.
     * The monitor task message is always cleared before and the work package will start with 0 percent progress 
     * @param task
     * @param work
     */
    void begin(String task, int work);
    
    /**
     * Notify the monitor that the last work package (for the current time) has been done.
     * The monitor will set own internal progress  to 100% 
     */
    void done();
    
    /**
     * Notify the monitor that a part of the work package (for the current time) has been done.
     * The work number is added (+=) to the internal worked units counter. So it is not allowed to call
     * this method with a parameter of higher value than the remaining units.
     */
    void worked(int partialWork);

    /**
     * True if this progress monitor has been canceled.
     * <code>ThreadDumpFileParser</code> has to check this flag very often!
     * @return
     *      true if canceled
     */
    boolean isCanceled();

    /**
     * Sets the cancel state.
     * It should only be called from the client who should be able to cancel the 
     * <code>ThreadDumpFileParser</code>
     */
    void setCanceled(boolean canceled);
}
