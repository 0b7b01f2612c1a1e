package com.sap.jvm.profiling.core.type;

import java.io.PrintStream;

/**
 * {@code StackFrames} collect information about a stack trace.
 *
 */
public interface StackFrames {
    /**
     * Resets this frame object to the data from the given stack trace index. Resets the score to 0, and the flag to false.
     *
     * @param stackIndex
     *            the stack trace's index of this stack location particle
     */
    public abstract void fillIn(final int stackIndex);

    /**
     * Resets this frame object to the data from the given array of method location objects of the given length. Resets the score to 0, and the flag to false.
     *
     * @param methodLocations
     *            the method locations of this stack location particle
     * @param length
     *            the length of the method location array
     */
    public abstract void fillIn(final MethodLocation[] methodLocations, final int length);

    /**
     * Resets this frame object to the data from the given stack index. In addition, add a "no location" scheck before the topmost frame. Resets the score to 0, and the flag to false.
     *
     * @param stackIndex
     *            the index of the stack trace to be turned into a particle
     */
    public abstract void fillAndAddNoLocation(final int stackIndex);

    /**
     * Returns the number of frame in the frame data object.
     *
     * @return the number of frames in the frame data object
     */
    public abstract int getNrOfFrames();

    /**
     * Returns the method location object of the given frame.
     *
     * @param frameIdx
     *            the index of the frame to be returned
     * @return the method location object of the given frame
     */
    public abstract MethodLocation getMethodLocation(final int frameIdx);

    /**
     * Returns the method location index of the given frame.
     *
     * @param frameIdx
     *            the index of the frame to be returned
     * @return the method location index of the given frame
     */
    public abstract int getMethodLocationIndex(final int frameIdx);

    /**
     * Returns the method object of the method call associated with the given frame.
     *
     * @param frameIdx
     *            the index of the frame for which the method is requested
     * @return the method object of the method call associated with the given frame
     */
    public abstract MethodObject getMethod(final int frameIdx);

    /**
     * Returns the top method object, which depends on whether a "no stack" entry is added by the stack trace manager.
     *
     * @return the top method object
     */
    public abstract MethodObject getTopMethod();

    /**
     * Returns the line number for the given frame.
     *
     * @param frameIdx
     *            the index of the frame for which the line number is returned
     * @return the line number for the given frame
     */
    public abstract int getLineNr(final int frameIdx);

    /**
     * Prints this stack frame to the given stream, adding information about scores if printDetails is true.
     *
     * @param o
     *            the stream to print the frames to
     * @param printDetails
     *            if true, additional information about scores will be printed
     */
    public abstract void print(final PrintStream o, final boolean printDetails);

    /**
     * Returns true if the given path (or partial path beginning with top frame) matches a portion of the frames stored in this object. This can be used to filter out stack traces not including a marker
     * path.
     *
     * @param startIdx
     *            the index of the frame in which matching to the path should start
     * @param offset
     *            an offset to be added to the given path when comparing with this frames
     * @param path
     *            the path to be matched
     * @param pathLength
     *            the length of the path
     * @return true if the given path matches a portion of the frames stored in this object
     */
    public abstract boolean matchesPath(final int startIdx, final int offset, final MethodLocation[] path, final int pathLength);

    /**
     * Returns true if the given reverse path (or partial path beginning with top frame) matches a portion of the frames stored in this object. This can be used to filter out stack traces not including
     * a marker path.
     *
     * @param startIdx
     *            the index of the frame in which matching to the path should start
     * @param offset
     *            an offset to be added to the given path when comparing with this frames
     * @param path
     *            the path to be matched
     * @param pathLength
     *            the length of the path
     * @return true if the given path matches a portion of the frames stored in this object
     */
    public abstract boolean matchesReversePath(final int startIdx, final int offset, final MethodLocation[] path, final int pathLength);
}
