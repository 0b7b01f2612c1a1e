/*
 * Presents the local variables of a frame as a variable tree, keeping saved tree state per name
 * and allowing root variables to be assigned.
 */
package com.sap.jvm.debugging.presentation;

import com.sap.jvm.debugging.types.FrameHandle;
import com.sap.jvm.debugging.types.ValueHandle;
import com.sap.jvm.debugging.types.VariableHandle;

import java.util.HashMap;
import java.util.Map;

public final class LocalVariableTreeModel extends AbstractVariableTreeModel {
    /**
     * Saved tree state keyed by the name the base class passes in, so each name restores its own
     * state.
     */
    private final Map<String, Memento> method2Memento = new HashMap<>();

    public LocalVariableTreeModel(ThreadRegistry threadRegistry) {
        super(threadRegistry);
    }

    @Override
    protected void saveOldState(String name, Memento oldState) {
        method2Memento.put(name, oldState);
    }

    @Override
    protected Memento retrieveOldState(String name) {
        return method2Memento.get(name);
    }

    @Override
    protected VariableHandle[] getVariables(FrameHandle frameHandle, TreeNode[] oldRoots) {
        return frameHandle.getVariables();
    }

    @Override
    protected VisibilityType getVisibilityType(String name) {
    	// && binds tighter than ||, so a name that starts with < and ends with >, or is exactly
    	// "this", is PUBLIC; every other name is a local variable.
    	if (name.startsWith("<") && name.endsWith(">") || "this".equals(name)) return VisibilityType.PUBLIC;
        return VisibilityType.LOCAL_VARIABLE;
    }

    @Override
    protected FrameHandle setRootValue(String value, ValueHandle v, TreeNode node, int index, FrameHandle frame, boolean throwException) {
        String name = node.getValue().getName();
        ValueHandle val = v;
        // Unless throwException is set, the text value is parsed into a value for the frame's
        // mirror and replaces v.
        if (!throwException) {
            val = node.getValue().parse(frame.getMirror(), value);
        }
        try {
            frame.setVariable(name, val, throwException);
        } finally {
            // Refreshing in finally re-reads the thread even when the assignment throws, and the
            // frame at index is then fetched again from the refreshed thread.
            frame.getThreadHandle().refresh();
        }
        return frame.getThreadHandle().getFrames()[index];
    }
}
