package com.sap.jvm.profiling.api;

import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.thread.command.ThreadDumpConfiguration;

import java.util.ArrayList;

/**
 * Representation of the thread dump trace specification.
 */
public final class ThreadDumpTraceSpec extends ProfilingTraceSpec {
    
    /**
     * These initializers can use the constants declared below, because static constants are set
     * before any instance exists. The default count is Integer.MAX_VALUE, the largest int.
     */
    private int number = DEFAULT_NUMBER;
    
    /**
     * DEFAULT_PERIOD is an int and is widened to long here. The default of 30000 is passed on as
     * is, with no unit conversion.
     */
    private long period = DEFAULT_PERIOD;
    
    private long delay = DEFAULT_DELAY;

    /**
     * Default number of thread dumps.
     */
    public static final int DEFAULT_NUMBER = Integer.MAX_VALUE;
    
    /**
     * Default period between two consecutive thread dumps.
     */
    public static final int DEFAULT_PERIOD = 30000;
    
    /**
     * Default delay before the first thread dump is performed.
     */
    public static final int DEFAULT_DELAY = 0;
    
    /*
     * (non-Javadoc)
     * @see com.sap.jvm.profiling.api.ProfilingTraceSpec#getNeededCapabilities()
     */
    @Override
    public ProfilingCapabilities[] getNeededCapabilities() {

        ArrayList<ProfilingCapabilities> capList = new ArrayList<ProfilingCapabilities>();

        capList.add(ProfilingCapabilities.ThreadDumpTrace);

        // Always returns a fresh one-element array containing ThreadDumpTrace.
        return capList.toArray(new ProfilingCapabilities[capList.size()]);
    }


    // ******************************************
    // Internal stuff for controller.
    // ******************************************

    /*
     * (non-Javadoc)
     * @see com.sap.jvm.profiling.api.ProfilingTraceSpec#getEnableCommand()
     */
    @Override
    Command getEnableCommand() {
        // The current values are copied into the configuration when the command is built. Later
        // setter calls do not change a command that was already created.
        ThreadDumpConfiguration configuration = new ThreadDumpConfiguration(number, period, delay);

        return threadCmdFactory.createEnableThreadDumpsCommand(configuration);
    }

    /*
     * (non-Javadoc)
     * @see com.sap.jvm.profiling.api.ProfilingTraceSpec#getDisableCommand()
     */
    @Override
    Command getDisableCommand() {
        return threadCmdFactory.createDisableThreadDumpsCommand();
    }
    
    /**
     * Returns the number of thread dumps.
     * @return the number of thread dumps 
     */
    public int getNumber() {
        return number;
    }

    /**
     * Returns the period between two consecutive thread dumps.
     * @return the period between two consecutive thread dumps
     */
    public long getPeriod() {
        return period;
    }

    /**
     * Returns the delay before the first thread dump is sent.
     * @return the delay before the first thread dump is sent
     */
    public long getDelay() {
        return delay;
    }

    /**
     * Sets the number of thread dumps.
     * @param number the number of thread dumps
     */
    public void setNumber(int number) {
        // No range check is made here or at command creation, so zero and negative counts are
        // passed on unchanged.
        this.number = number;
    }

    /**
     * Sets the period between two consecutive thread dumps.
     * @param period the period between two consecutive thread dumps
     */
    public void setPeriod(long period) {
        // Any long is accepted, including zero or negative values.
        this.period = period;
    }
    
    
    /**
     * Sets the delay before the first thread dump is sent.
     * @param delay the delay before the first thread dump is sent
     */
    public void setDelay(long delay) {
        // Any long is accepted. The default is 0.
        this.delay = delay;
    }

}
