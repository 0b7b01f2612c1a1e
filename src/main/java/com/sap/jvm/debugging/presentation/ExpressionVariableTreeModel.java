/*
 * Presents a list of watch expressions for one thread frame as a variable tree, evaluating every
 * expression again each time the tree is rebuilt. The add, change and remove methods record the
 * pending edit in fields, run update on this model and then on the local variable model, and reset
 * the fields. getVariables reads those fields while it builds the new roots from the old ones.
 * Each result is checked for an evaluation error string so callers can query hasEvaluationFailed
 * by position, and root values cannot be assigned.
 */
package com.sap.jvm.debugging.presentation;

import com.sap.jvm.debugging.types.FrameHandle;
import com.sap.jvm.debugging.types.StringHandle;
import com.sap.jvm.debugging.types.ThreadHandle;
import com.sap.jvm.debugging.types.ValueHandle;
import com.sap.jvm.debugging.types.VariableHandle;

import java.util.ArrayList;
import java.util.List;

public final class ExpressionVariableTreeModel extends AbstractVariableTreeModel {
    /**
     * Pending-edit fields hold an edit only during an add, change or remove call; -1 means no
     * index.
     */
    private String expressionToBeAdded = null;
    private String expressionToBeRemoved = null;
    private int expressionRemoveIndex = -1;
    private String newExpressionToBeChanged = null;
    private int expressionChangeIndex = -1;
    /**
     * A single saved state shared by all names, unlike LocalVariableTreeModel, which keeps one per
     * name.
     */
    private Memento memento = null;
    private final LocalVariableTreeModel localVariables;
    /**
     * One flag per root from the last getVariables call, indexed like its result; null before the
     * first evaluation.
     */
    private boolean[] evaluationFailures;

    public ExpressionVariableTreeModel(LocalVariableTreeModel localVariables, ThreadRegistry threadRegistry) {
        super(threadRegistry);
        this.localVariables = localVariables;
    }

    @Override
    protected void saveOldState(String name, Memento oldState) {
        memento = oldState;
    }

    @Override
    protected Memento retrieveOldState(String name) {
        return memento;
    }

    public boolean addExpression(ThreadHandle thread, int frame, String expression) {
        // Edits are accepted only for the thread id and frame index this model reports; otherwise
        // nothing changes and false is returned.
        if (thread == null || thread.getId() != getThreadId() || frame != getFrameIndex()) return false;
        // A negative frame index falls back to frame 0, and an index past the end of the stack
        // makes the method return false.
        int index = Math.max(frame, 0);
        FrameHandle[] stack = thread.getFrames();
        FrameHandle handle = stack != null && index >= 0 && index < stack.length ? stack[index] : null;
        if (handle == null) return false;
        assert (expressionToBeAdded == null);
        expressionToBeAdded = expression;
        update(thread.getId(), frame, handle);
        // Local variables are refreshed with the frame fetched again after update, because
        // evaluating expressions may change the thread's frames.
        localVariables.update(thread.getId(), frame, thread.getFrames()[index]);
        expressionToBeAdded = null;
        return true;
    }

    /**
     * Re-evaluates every expression with no pending edit, then refreshes local variables, using
     * the same thread and frame checks as addExpression.
     */
    public boolean updateExpression(ThreadHandle thread, int frame, int indices[]) {
        if (thread == null || thread.getId() != getThreadId() || frame != getFrameIndex()) return false;
        int index = Math.max(frame, 0);
        FrameHandle[] stack = thread.getFrames();
        FrameHandle handle = stack != null && index >= 0 && index < stack.length ? stack[index] : null;
        if (handle == null) return false;
        update(thread.getId(), frame, handle);
        localVariables.update(thread.getId(), frame, thread.getFrames()[index]);
        return true;
    }

    /**
     * index is the root position to replace: its old text is ignored and newExpression is
     * evaluated in its place.
     */
    public boolean changeExpression(ThreadHandle thread, int frame, String newExpression, int index) {
        if (thread == null || thread.getId() != getThreadId() || frame != getFrameIndex()) return false;
        int f = Math.max(frame, 0);
        FrameHandle[] stack = thread.getFrames();
        FrameHandle handle = stack != null && f >= 0 && f < stack.length ? stack[f] : null;
        if (handle == null) return false;
        assert (newExpressionToBeChanged == null && expressionChangeIndex == -1);
        newExpressionToBeChanged = newExpression;
        expressionChangeIndex = index;
        update(thread.getId(), frame, handle);
        localVariables.update(thread.getId(), frame, thread.getFrames()[f]);
        newExpressionToBeChanged = null;
        expressionChangeIndex = -1;
        return true;
    }

    /**
     * The root at position i is dropped only if its name also equals expression, so a stale index
     * does not remove a different expression.
     */
    public boolean removeExpression(ThreadHandle thread, int frame, String expression, int i) {
        if (thread == null || thread.getId() != getThreadId() || frame != getFrameIndex()) return false;
        int f = Math.max(frame, 0);
        FrameHandle[] stack = thread.getFrames();
        FrameHandle handle = stack != null && f >= 0 && f < stack.length ? stack[f] : null;
        if (handle == null) return false;
        assert (expressionToBeRemoved == null && expressionRemoveIndex == -1);
        expressionToBeRemoved = expression;
        expressionRemoveIndex = i;
        update(thread.getId(), frame, handle);
        localVariables.update(thread.getId(), frame, thread.getFrames()[f]);
        expressionToBeRemoved = null;
        expressionRemoveIndex = -1;
        return true;
    }

    @Override
    protected VariableHandle[] getVariables(FrameHandle frameHandle, TreeNode[] oldRoots) {
        // Old root values are released here, and each new non-null value is retained below.
        for (TreeNode old : oldRoots) {
            old.getValue().release();
        }
        List<VariableHandle> result = new ArrayList<>();
        ThreadHandle thread = frameHandle.getThreadHandle();
        FrameHandle[] frames = thread.getFrames();
        // The frame's position in its thread, used to fetch an equivalent handle again after each
        // evaluation. The match is by identity, so frameHandle must be one of the handles the
        // thread returns, or IllegalStateException is thrown.
        int frameIndex = -1;
        for (int i = 0; i < frames.length; i++) {
            if (frames[i] == frameHandle) {
                frameIndex = i;
                break;
            }
        }
        if (frameIndex < 0) throw new IllegalStateException("Frame not found in thread");
        FrameHandle handle = frameHandle;
        // Each root's name holds its expression text. For example, roots [a, b, c] with
        // expressionRemoveIndex 1 and expressionToBeRemoved "b" give [a, c]; with
        // expressionChangeIndex 2 and newExpressionToBeChanged "d" they give [a, b, d].
        for (int i = 0; i < oldRoots.length; i++) {
            if ( i == expressionRemoveIndex && oldRoots[i].getValue().getName().equals(expressionToBeRemoved)) {
                continue;
            }
            VariableHandle var;
            if (i != expressionChangeIndex) {
                var = handle.evaluateExpression(oldRoots[i].getValue().getName(), false);
            } else {
                var = handle.evaluateExpression(newExpressionToBeChanged, false);
            }
            // Null values are kept in the result but not retained.
            if (var.getValue() != null) var.getValue().retain();
            result.add(var);
            // evaluation may change the thread's frames, so re-fetch the frame
            thread.refresh();
            handle = thread.getFrames()[frameIndex];
        }
        // The added expression is appended last and evaluated on the frame fetched after the
        // previous evaluation.
        if (expressionToBeAdded != null) {
            VariableHandle var = handle.evaluateExpression(expressionToBeAdded, false);
            if (var.getValue() != null) var.getValue().retain();
            result.add(var);
            thread.refresh();
        }
        inspectExpressionResults(result);
        return result.toArray(new VariableHandle[result.size()]);
    }

    @Override
    protected VisibilityType getVisibilityType(String name) {
        return VisibilityType.EXPRESSION_VARIABLE;
    }

    @Override
    protected FrameHandle setRootValue(String value, ValueHandle v, TreeNode node, int index, FrameHandle frame, boolean throwException) {
        throw new UnsupportedOperationException("Root expressions cannot be set");
    }

    /**
     * A result counts as failed when its value is a string starting with the evaluation error
     * prefix; other kinds of value are never flagged.
     */
    private void inspectExpressionResults(List<VariableHandle> result) {
        evaluationFailures = new boolean[result.size()];
        for (int i = 0; i < evaluationFailures.length; i++) {
            ValueHandle value = result.get(i).getValue();
            if (value instanceof StringHandle) {
                StringHandle stringHandle = (StringHandle) value;
                String string = stringHandle.get();
                if (string != null && string.startsWith("<error(s) during evaluation: ")) {
                    evaluationFailures[i] = true;
                }
            }
        }
    }

    /**
     * Returns false for any out-of-range index and before the first evaluation.
     */
    public boolean hasEvaluationFailed(int index) {
        return evaluationFailures != null && index >= 0 && index < evaluationFailures.length && evaluationFailures[index];
    }

}
