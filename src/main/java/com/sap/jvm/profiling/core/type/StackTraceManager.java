package com.sap.jvm.profiling.core.type;

/**
 * Provides access to the StackTraceObjects stored in a dump.
 *
 */
public interface StackTraceManager {
    /**
     * The index for the "no stack" stack trace.
     */
    public static final int NO_STACK_INDEX = 0;

    /**
     * Returns a stack frames object to access the content of the stack trace.
     *
     * @param delayResolving
     *            if true, only minimal resolving of the stack trace string takes place
     * @return a stack frames object to access the content of the stack trace
     */
    public abstract StackFrames getStackFramesObject(final boolean delayResolving);

    /**
     * Returns the highest stack index used in the dump.
     *
     * @return the highest stack index used in the dump
     */
    public abstract int getMaxStackIndex();

    /**
     * Returns the number of stack traces including "no stack".
     *
     * @return the number of stack traces including "no stack"
     */
    public abstract int getNrOfStackTraces();

    /**
     * Returns the average height of the stack traces.
     *
     * @return the average height of the stack traces
     */
    public abstract int getAverageStackHeight();

    /**
     * Returns the maximum height of any stack trace.
     *
     * @return the maximum height of any stack trace
     */
    public abstract int getMaxStackHeight();

    /**
     * Returns the average number of unshared frames.
     *
     * @return the average number of unshared frames
     */
    public abstract double getAverageUnsharedFrames();

    /**
     * Returns the number of stack traces with more than 6 frames.
     *
     * @return the number of stack traces with more than 6 frames
     */
    public abstract int getNrOfBigStackTraces();

    /**
     * Returns the number of stack traces with more than 7 frames.
     *
     * @return the number of stack traces with more than 7 frames
     */
    public abstract int getNrOfNFrameStackTraces();

    /**
     * Returns the number of stack traces with min. 6 frames.
     *
     * @return the number of stack traces with min. 6 frames
     */
    public abstract int getNrOfSixFrameStackTraces();

    /**
     * Returns the number of stack traces with min. 5 frames.
     *
     * @return the number of stack traces with min. 5 frames
     */
    public abstract int getNrOfFiveFrameStackTraces();

    /**
     * Returns the number of stack traces with min. 4 frames.
     *
     * @return the number of stack traces with min. 4 frames
     */
    public abstract int getNrOfFourFrameStackTraces();

    /**
     * Returns the number of stack traces with min. 3 frames.
     *
     * @return the number of stack traces with min. 3 frames
     */
    public abstract int getNrOfThreeFrameStackTraces();

    /**
     * Returns the number of stack traces with min. 2 frames.
     *
     * @return the number of stack traces with min. 2 frames
     */
    public abstract int getNrOfTwoFrameStackTraces();

    /**
     * Returns the number of stack traces with min. 1 frame.
     *
     * @return the number of stack traces with min. 1 frame
     */
    public abstract int getNrOfOneFrameStackTraces();
}
