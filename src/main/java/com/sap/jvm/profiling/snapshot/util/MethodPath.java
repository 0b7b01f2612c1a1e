package com.sap.jvm.profiling.snapshot.util;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.core.type.StackFrames;

/**
 * A method stack path.
 * 
 */
public final class MethodPath {
    /** The method locations, given bottom, then top of stack. */
    private final MethodLocation[] path;

    /**
     * Creates a method path from a given method stack.
     * 
     * @param methodStack
     *            The method stack, given bottom, then top order.
     */
    public MethodPath(MethodLocation[] methodStack) {
        // The array is copied, so later changes to the caller's array do not affect this path.
        this.path = methodStack.clone();
    }

    /**
     * Creates the method path from stack path end node.
     * 
     * @param node
     *            The stack path end node, given top, then bottom order.
     */
    public MethodPath(ValueTreeNodeBase<MethodLocation, ?> node) {
        // A null node yields an empty path.
        this(getPathFromNode(node));
    }

    /**
     * Returns the path as array of method stack elements. Do not modify the returned array.
     * 
     * @return The stack method locations, given bottom, then top order.
     */
    public MethodLocation[] getPath() {
        // Returns the internal array without a copy, so writing to it changes this path and every
        // later match.
        return this.path;
    }

    /**
     * @return The length of this path.
     */
    public int length() {
        return this.path.length;
    }

    /**
     * Checks whether the complete given {@link StackFrames} matches this path.
     * 
     * @param stackFrames
     *            The stack frames to match against.
     * @param topOffset
     *            The offset of this call path in top of the stack.
     * @return <code>True</code> if the stack of the node matches exactly the given one.
     */
    public boolean matches(StackFrames stackFrames, int topOffset) {
        return matches(stackFrames, topOffset, stackFrames.getNrOfFrames());
    }

    /**
     * Checks whether the complete given {@link StackFrames} matches this path.
     * 
     * @param stackFrames
     *            The stack frames to match against.
     * @param offset
     *            The offset of this call path in top of the stack.
     * @param stackDepth
     *            The used depth of the stack frames.
     * @return <code>True</code> if the stack of the node matches exactly the given one.
     */
    public boolean matches(StackFrames stackFrames, int offset, int stackDepth) {
        // Only the first stackDepth frames of stackFrames take part in the match.
        return stackFrames.matchesPath(offset, stackDepth, this.path, this.path.length);
    }

    /**
     * Checks whether the complete given {@link StackFrames} matches this path.
     * 
     * @param stackFrames
     *            The stack frames to match against.
     * @param offset
     *            The offset of this call path in bottom of the stack.
     * @return <code>True</code> if the stack of the node matches exactly the given one.
     */
    public boolean matchesReverse(StackFrames stackFrames, int offset) {
        // The given offset becomes the used depth, starting from offset 0. Example: offset 4
        // matches against frames 0 to 4, a depth of 5.
        return matchesReverse(stackFrames, 0, offset + 1);
    }

    /**
     * Checks whether the complete given {@link StackFrames} matches this path.
     * 
     * @param stackFrames
     *            The stack frames to match against.
     * @param offset
     *            The offset of this call path in top of the stack.
     * @param stackDepth
     *            The used depth of the stack frames.
     * @return <code>True</code> if the stack of the node matches exactly the given one.
     */
    public boolean matchesReverse(StackFrames stackFrames, int offset, int stackDepth) {
        return stackFrames.matchesReversePath(offset, stackDepth, this.path, this.path.length);
    }

    /**
     * Returns the path associated by the node.
     * 
     * @param node
     *            The node to extract the path from.
     * @return the path, given bottom, then top order.
     */
    private static MethodLocation[] getPathFromNode(ValueTreeNodeBase<MethodLocation, ?> node) {
        if (node == null) {
            return new MethodLocation[0];
        }
        // The array is sized by the node depth and filled from the root, so index 0 holds the
        // bottom frame.
        MethodLocation[] path = new MethodLocation[node.getDepth()];
        node.fillInPathFromRoots(path);
        return path;
    }
}
