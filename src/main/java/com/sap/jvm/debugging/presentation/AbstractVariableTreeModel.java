package com.sap.jvm.debugging.presentation;

import com.sap.jvm.debugging.presentation.impl.ArrayVariable;
import com.sap.jvm.debugging.presentation.impl.ObjectVariable;
import com.sap.jvm.debugging.presentation.impl.PrimitiveVariable;
import com.sap.jvm.debugging.presentation.impl.SyntheticArrayVariable;
import com.sap.jvm.debugging.presentation.impl.VariableHelper;
import com.sap.jvm.debugging.types.ClassHandle;
import com.sap.jvm.debugging.types.FrameHandle;
import com.sap.jvm.debugging.types.ObjectHandle;
import com.sap.jvm.debugging.types.ThreadHandle;
import com.sap.jvm.debugging.types.ValueHandle;
import com.sap.jvm.debugging.types.VariableHandle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A tree model for visualizing stack frame variables and their values.
 */
public abstract class AbstractVariableTreeModel {
    /**
     * Default empty array of child nodes.
     */
    private static final TreeNode[] NO_CHILDREN = new TreeNode[0];

    /**
     * The prefix used by synthetic variables.
     */
    protected static final String SYNTHETIC_VARIABLE_PREFIX = "<";

    /**
     * The suffix used by synthetic variables.
     */
    protected static final String SYNTHETIC_VARIABLE_SUFFIX = ">";

    /**
     * The default name for method details.
     */
    private static final String NO_METHOD = "<none>";

    /**
     * Array of root variables. This array contains all the root variables stored in this model,
     * without any filtering for static or synthetic variables applied.
     */
    private TreeNode[] unfilteredRoots = NO_CHILDREN;
    /**
     * Array of root variables stored in this model.
     */
    private TreeNode[] roots = NO_CHILDREN;

    /**
     * The set of currently selected nodes. This set is maintained by the tree nodes themselves.
     */
    private Set<TreeNode> selection = new HashSet<TreeNode>();

    /** The current thread's ID. */
    private long threadId = 0L;
    /** The currently selected frame's index. */
    private int frameIndex = -1;
    /** The currently selected frame's method name. */
    private String methodName = NO_METHOD;

    /** A flag indicating whether static non-final variables should be visible. */
    private boolean showStatics = false;
    /** A flag indicating whether static constant variables should be visible. */
    private boolean showConstants = false;
    /** A flag indicating whether synthetic variables should be visible. */
    private boolean showSynthetics = true;
    /** A flag indicating whether logical structures should be visible. */
    private boolean showLogicalStructures = false;
    /** A flag indicating whether return values should be visible. */
    private boolean showReturnValues = true;

    /** The mapping from class name to logical structure definition. */
    private final Map<String, LogicalStructureDefinition> logicalStructureDefinitions =
            new HashMap<String, LogicalStructureDefinition>();
    /** The mapping from class name to logical structure definitions that also apply to subtypes. */
    private final Map<String, LogicalStructureDefinition> logicalStructureDefinitionsWithSubtypes =
            new HashMap<String, LogicalStructureDefinition>();

    /** A reference to the thread registry. */
    private final ThreadRegistry threadRegistry;

    /** Logical values which may not be released until the next update. */
    private final List<Variable> retainedLogicalValues = new ArrayList<Variable>();

    /**
     * The map of currently active detail formatters. It maps fully qualified class names to
     * expressions which may be applied to instances of those classes.
     */
    private final Map<String, String> detailFormatters = new HashMap<String, String>();

    /**
     * The unmodifiable view on the detail formatters.
     */
    private final Map<String, String> detailFormattersView =
            Collections.unmodifiableMap(detailFormatters);

    /**
     * Constructs a new tree model.
     *
     * @param threadRegistry
     *            the thread registry
     */
    protected AbstractVariableTreeModel(final ThreadRegistry threadRegistry) {
        this.threadRegistry = threadRegistry;
    }

    /**
     * Returns the current thread id.
     *
     * @return
     *      the current thread id
     */
    public long getThreadId() {
        return threadId;
    }

    /**
     * Returns the current frame index.
     *
     * @return the current frame index
     */
    public int getFrameIndex() {
        return frameIndex;
    }

    /**
     * Returns the number of root node.
     *
     * @return the number of root nodes
     * @see #getRoot(int)
     */
    public int getRootCount() {
        return roots.length;
    }

    /**
     * Returns the tree node at the specified index.
     *
     * @param index
     *            the index of the root node to be retrieved
     * @return the node at the specified index
     *
     * @see #getRootCount()
     */
    public TreeNode getRoot(final int index) {
        return roots[index];
    }

    /**
     * Updates the variable nodes according to the specified stack frame.
     *
     * @param thread
     *            the thread's ID
     * @param frame
     *            the frame's index, or <code>-1</code> for the current frame
     * @param frameHandle
     *            the frame handle of the frame to which this model currently corresponds, may be null
     */
    public void update(final long thread, final int frame, final FrameHandle frameHandle) {
        // The previous update's logical values are released only at the end, after the new tree
        // has been built and matched against the old one. This keeps them alive while the old
        // nodes are still being read. The list starts empty here, so it collects only values
        // retained while expanding the new tree.
        final List<Variable> toBeReleased = new ArrayList<Variable>(retainedLogicalValues);
        retainedLogicalValues.clear();

        TreeNode[] oldRoots = NO_CHILDREN;
        Set<TreeNode> oldSelection = null;

        final String newMethodName = frameHandle == null ? NO_METHOD : frameHandle.getMethodHandle()
                .toString();

        // save old state
        if (methodName != NO_METHOD) {
            // Only the sentinel instance itself skips saving, since the check compares by
            // reference. Memento copies the selection set, so clearing the selection below does
            // not empty the saved state.
            saveOldState(methodName, new Memento(unfilteredRoots, selection));
        }

        // retrieve old state of new frame
        final Memento memento = retrieveOldState(newMethodName);
        // Without a memento, oldRoots stays NO_CHILDREN, as getVariables requires, and
        // oldSelection stays null. No old node can then match, so the null is never read.
        if (memento != null) {
            oldRoots = memento.oldRoots;
            oldSelection = memento.oldSelection;
        }

        // clear state
        unfilteredRoots = NO_CHILDREN;
        // Roots stay empty until filter runs below. expandNodes works only on unfiltered nodes,
        // and select() refills the selection cleared here.
        roots = NO_CHILDREN;
        selection.clear();

        // handle root variables
        if (frameHandle != null) {
            // retrieve variables for frame
            final List<TreeNode> rootList = new ArrayList<TreeNode>();
            final VariableHandle[] variables = getVariables(frameHandle, oldRoots);

            // build models, remember expanded nodes and their old positions
            final List<TreeNode> nodes2Expand = new ArrayList<TreeNode>();
            final Map<TreeNode, Integer> nodes2Index = new HashMap<TreeNode, Integer>();
            for (VariableHandle var : variables) {
                final Variable v = VariableHelper.convert(var.getName(), var.getValue(), var
                        .getTypeName(), false, false, getVisibilityType(var.getName()));
                final TreeNode node = new TreeNode(null, v);

                rootList.add(node);
                nodes2Expand.add(node);
                // Each new root is matched to the old root at the same position in the unfiltered
                // list, not the visible one.
                nodes2Index.put(node, rootList.size() - 1);
            }

            unfilteredRoots = rootList.toArray(new TreeNode[rootList.size()]);
            // Logical structures are evaluated on the current thread while expanding.
            threadId = thread;
            expandNodes(nodes2Expand, nodes2Index, oldRoots, oldSelection);
        }

        // remember new state
        threadId = thread;
        frameIndex = frame;
        methodName = newMethodName;

        // Passing the current flags means no logical-structure or return-value change is detected,
        // so this call never reloads and never re-enters update. It only computes roots and the
        // visible children.
        filter(showStatics, showConstants, showSynthetics, showLogicalStructures, showReturnValues);

        for (Variable var : toBeReleased) {
            var.release();
        }
    }

    protected abstract void saveOldState(String methodName, Memento memento);
    
    protected abstract Memento retrieveOldState(String methodName);
    
    /**
     * Returns all variables of the specified frame.
     * 
     * @param frame
     *            the frame to examine
     * @param oldRoots
     *            the roots that were stored as a memento in #update. Must be
     *            <code>NO_CHILDREN</code> if no memento exists.
     * @return all variables
     */
    protected abstract VariableHandle[] getVariables(FrameHandle frame, TreeNode[] oldRoots);

    /**
     * Retrieves the visibility for the variable identified by its name.
     * 
     * @param variableName
     *            the name of the variable
     * 
     * @return the visibility of the variable
     */
    protected abstract VisibilityType getVisibilityType(String variableName);

    /**
     * Expands all nodes which have been previously expanded according to the
     * specified lists.
     */
    private void expandNodes(final List<TreeNode> nodes2Expand,
            final Map<TreeNode, Integer> nodes2Index, final TreeNode[] oldRoots,
            final Set<TreeNode> oldSelection) {
        // Maps each queued node to the old node matching its parent. Roots have no parent, so the
        // null key maps to the old roots. Each loop pass handles one tree level.
        final Map<TreeNode, TreeNode> new2OldParent = new HashMap<TreeNode, TreeNode>();
        final Map<TreeNode, TreeNode[]> parent2Child = new HashMap<TreeNode, TreeNode[]>();
        parent2Child.put(null, oldRoots);
        while (!nodes2Expand.isEmpty()) {
            final TreeNode[] tmpNodes = nodes2Expand.toArray(new TreeNode[nodes2Expand.size()]);
            nodes2Expand.clear();

            for (TreeNode node : tmpNodes) {
                // Every queued node is put into nodes2Index when queued. A missing entry would
                // fail on unboxing.
                final int index = nodes2Index.remove(node);

                // find old node by index
                TreeNode oldNode = null;
                final TreeNode oldParent = new2OldParent.get(node);
                TreeNode[] oldParentsChildren = parent2Child.get(oldParent);
                // Only the null key is preset, so oldParent is non-null here. Its old unfiltered
                // children are fetched once and cached.
                if (oldParentsChildren == null) {
                    parent2Child.put(oldParent, oldParent.unfilteredChildren);
                    oldParentsChildren = oldParent.unfilteredChildren;
                }

                // First try the same position. A match counts only if the names are equal, so a
                // shifted list does not restore the wrong variable's state.
                if ((index >= 0) && (index < oldParentsChildren.length)) {
                    oldNode = oldParentsChildren[index];
                    // make sure we actually got the same variable
                    if (!node.value.getName().equals(oldNode.value.getName())) {
                        oldNode = null;
                    }
                }
                // if necessary, search for the same variable in the old list's neighborhood
                if ((oldNode == null) && node.value.getName().startsWith(SYNTHETIC_VARIABLE_PREFIX)) {
                    // iterate upwards
                    for (int i = index - 1; i >= 0; i--) {
                        // find next child with the same name
                        if (i < oldParentsChildren.length) {
                            // The upward search may start beyond the end of the old list and skips
                            // those indices. It stops at the first non-synthetic name, so it only
                            // scans the run of "<"-prefixed entries next to the position. The
                            // downward search below has no such stop.
                            final TreeNode n = oldParentsChildren[i];
                            if (node.value.getName().equals(n.value.getName())) {
                                // assumes that every variable is only listed once
                                oldNode = n;
                                break;
                            } else if (!n.value.getName().startsWith(SYNTHETIC_VARIABLE_PREFIX)) {
                                // we went too far up, ending the search
                                break;
                            }
                        }
                    }

                    // iterate downwards, if necessary
                    for (int j = index + 1; oldNode == null && j < oldParentsChildren.length; j++) {
                        // find next child with the same name, stop searches
                        final TreeNode n = oldParentsChildren[j];
                        if (node.value.getName().equals(n.value.getName())) {
                            // assumes that every variable is only listed once
                            oldNode = n;
                            break;
                        }
                    }
                }


                if (oldNode != null) {
                    // Children are queued with their own positions and the old node as their old
                    // parent, so the next pass matches them the same way. node.expand() may
                    // evaluate logical structures.
                    if (oldNode.isExpanded()) {
                        // expand this node and queue its children to receive same treatment
                        node.expand();
                        for (int i = 0; i < node.unfilteredChildren.length; i++) {
                            final TreeNode child = node.unfilteredChildren[i];
                            new2OldParent.put(child, oldNode);
                            nodes2Expand.add(child);
                            nodes2Index.put(child, i);
                        }
                    }

                    // A matched old node exists only when a memento existed, so oldSelection is
                    // non-null here.
                    if (oldNode.isSelected()) {
                        assert oldSelection.contains(oldNode);
                        node.select();
                    }
                }

                // the parent mapping of the processed node is no longer needed
                new2OldParent.remove(node);
            }
        }
        // Each queued node's index is removed when it is processed, so the map is empty at the
        // end.
        assert nodes2Index.isEmpty();
    }

    /**
     * Applies a new filter to all variables.
     *
     * @param statics
     *            whether static non-final variables shall be included
     * @param constants
     *            whether static constant variables shall be included
     * @param synthetics
     *            whether synthetic variables shall be included
     * @param logicals
     *            whether logical structures shall be shown
     * @param returnValues
     *            the show return values
     */
    public void filter(final boolean statics, final boolean constants, final boolean synthetics,
            final boolean logicals, final boolean returnValues) {
        // Changes are detected before the fields are overwritten below.
        final boolean logicalStructureChange = showLogicalStructures != logicals;
        final boolean returnValueChange = showReturnValues != returnValues;

        // remember new settings
        showStatics = statics;
        showConstants = constants;
        showSynthetics = synthetics;
        showLogicalStructures = logicals;
        showReturnValues = returnValues;

        // filter roots
        roots = filter(unfilteredRoots);

        // Breadth-first pass over visible nodes only. Children of hidden nodes are filtered again
        // once they become reachable from the roots.
        final List<TreeNode> toBeFiltered = new ArrayList<TreeNode>(Arrays.asList(roots));
        final List<TreeNode> tmpFiltered = new ArrayList<TreeNode>();
        while (!toBeFiltered.isEmpty()) {
            tmpFiltered.addAll(toBeFiltered);
            toBeFiltered.clear();
            for (int i = 0; i < tmpFiltered.size(); i++) {
                final TreeNode n = tmpFiltered.get(i);
                n.filter();
                // Only the filtered children are descended into. Node.filter() may also clear
                // EXPANDED when every child is hidden.
                toBeFiltered.addAll(Arrays.asList(n.children));
            }
            tmpFiltered.clear();
        }

        // reload if switching logical structures or return values on or off
        if (logicalStructureChange || returnValueChange) {
            // A thread id of 0 means update has not run for a thread yet, so there is nothing to
            // reload. Logical children are computed at expand time, so the tree must be rebuilt
            // for a change to show. The state saved by update lets expanded and selected nodes be
            // restored, if the subclass hands the memento back.
            if (threadId != 0) {
                final ThreadHandle thread = threadRegistry.get(threadId);
                if (thread == null) {
                    throw new IllegalStateException("Unknown thread with id " + threadId);
                }
                // Frame index -1 stands for the current frame, which is index 0.
                final int index = Math.max(0, frameIndex);
                final FrameHandle[] frames = thread.getFrames();
                if ((index >= frames.length) && (frames.length != 0)) {
                    throw new IllegalStateException("Unknown frame index " + frameIndex);
                }
                // An empty stack gives a null frame, and update then clears the tree.
                final FrameHandle frame = (frames.length == 0) ? null : frames[index];
                update(threadId, frameIndex, frame);
            }
        }
    }

    /**
     * Produces a filtered list from the specified input array.
     *
     * @param unfiltered
     *            the input list
     * @returns the filtered list
     */
    private TreeNode[] filter(final TreeNode[] unfiltered) {
        final List<TreeNode> nodes = new ArrayList<TreeNode>();
        for (int i = 0; i < unfiltered.length; i++) {
            TreeNode n = unfiltered[i];
            // Static final fields follow the constants flag, and other statics follow the statics
            // flag. Instance fields always pass this step.
            if (n.value.isStatic()) {
                if (n.value.isFinal()) {
                    if (!showConstants) {
                        n = null;
                    }
                } else {
                    if (!showStatics) {
                        n = null;
                    }
                }
            }
            if (n != null) {
                if (!showSynthetics) {
                    // A name counts as synthetic only with both "<" and ">". The neighborhood
                    // search in expandNodes checks only the prefix.
                    if (n.value.getName().startsWith(SYNTHETIC_VARIABLE_PREFIX)
                            && n.value.getName().endsWith(SYNTHETIC_VARIABLE_SUFFIX)) {
                        n = null;
                    }
                }
            }
            if (n != null) {
                nodes.add(n);
            }
        }
        return nodes.toArray(new TreeNode[nodes.size()]);
    }

    /**
     * Expands the node identified by the specified path.
     *
     * @param thread
     *            the thread's id
     * @param frame
     *            the frame's index
     * @param path
     *            the path to the variable
     */
    public void expand(final long thread, final int frame, final VariableTreeNode[] path) {
        final TreeNode node = findNode(path, path.length);
        // Requests for a thread or frame other than the one shown are ignored. Path indices refer
        // to visible children, not unfiltered ones.
        if (thread != threadId || frame != frameIndex) {
            return;
        } else if (node != null) {
            if (!node.isExpanded()) {
                node.expand();
            }
        }
    }

    /**
     * Collapses the node identified by the specified path.
     *
     * @param thread
     *            the thread's id
     * @param frame
     *            the frame's index
     * @param path
     *            the path to the variable
     */
    public void collapse(final long thread, final int frame, final VariableTreeNode[] path) {
        final TreeNode node = findNode(path, path.length);
        if (thread != threadId || frame != frameIndex) {
            return;
        } else if (node != null) {
            if (node.isExpanded()) {
                node.collapse();
            }
        }
    }

    /**
     * Selects the node identified by the specified path.
     *
     * @param path
     *            the path to the variable
     */
    public void select(final long thread, final int frame, final VariableTreeNode[] path) {
        final TreeNode node = findNode(path, path.length);
        if (thread != threadId || frame != frameIndex) {
            return;
        } else if (node != null) {
            if (!node.isSelected()) {
                node.select();
            }
        }
    }

    /**
     * Deselects the node identified by the specified path.
     *
     * @param path
     *            the path to the variable
     */
    public void deselect(final long thread, final int frame, final VariableTreeNode[] path) {
        final TreeNode node = findNode(path, path.length);
        if (thread != threadId || frame != frameIndex) {
            return;
        } else if (node != null) {
            if (node.isSelected()) {
                node.deselect();
            }
        }
    }

    /**
     * Deselects all selected nodes.
     *
     * @param thread
     *            the thread's id
     * @param frame
     *            the frame's index
     */
    public void clearSelection(final long thread, final int frame) {
        if (thread != threadId || frame != frameIndex) {
            return;
        }
        // The set is copied first because deselect() removes from it during the loop.
        for (TreeNode node : selection.toArray(new TreeNode[selection.size()])) {
            node.deselect();
        }
        assert selection.isEmpty();
    }

    /**
     * Returns a listing of all currently selected variables.
     *
     * @return the array of all selected variables
     */
    public Variable[] getSelection() {
        final Variable[] result = new Variable[selection.size()];
        int i = 0;
        // Order follows the HashSet and is unspecified. Nodes use identity equality.
        for (TreeNode node : selection) {
            result[i++] = node.value;
        }
        return result;
    }

    /**
     * Sets the value of the specified field.
     *
     * @param path
     *            the path to the variable
     * @param value
     *            the new value
     */
    public void setValue(final ThreadHandle thread, final int frame,
            final VariableTreeNode[] path, final String value) {
        setValueOrExpression(thread, frame, path, value, false);
    }

    /**
     * Evaluates an expression and sets the resulting value to the specified
     * field.
     * 
     * @param path
     *            the path to the variable
     * @param value
     *            the expression to evaluate
     */
    public void setExpression(final ThreadHandle thread, final int frame,
            final VariableTreeNode[] path, final String value) {
        setValueOrExpression(thread, frame, path, value, true);
    }

    /**
     * Sets the value of the specified field either by parsing the provided new
     * value or evaluating the specified expression.
     * 
     * @param thread
     *            the thread handle
     * @param frame
     *            the index of the frame to which this model corresponds
     * @param path
     *            the path of the variable to be modified
     * @param value
     *            the value that is either to be parsed as the variable's value
     *            or evaluated as an expression
     * @param isExpression
     *            whether the specified value is an expression that is to be
     *            evaluated
     */
    private void setValueOrExpression(final ThreadHandle thread, final int frame,
            final VariableTreeNode[] path, final String value, final boolean isExpression) {
        // For a one-element path, findNode with length 0 returns null, which selects the root
        // branch below. An empty path finds no field, so nothing happens.
        final TreeNode parent = findNode(path, path.length - 1);
        final TreeNode field = findNode(path, path.length);
        if (thread == null || thread.getId() != threadId || frame != frameIndex) {
            return;
        } else if (field != null) {
            final int f = Math.max(frame, 0);
            final FrameHandle[] stack = thread.getFrames();
            FrameHandle handle = (stack == null || f < 0 || f >= stack.length) ? null : stack[f];
            if (handle == null) {
                return;
            }

            ValueHandle v = null;

            if (isExpression) {
                // Evaluation can run code in the target and invalidate frame handles. The thread
                // is therefore refreshed and the frame fetched again, even when evaluation throws.
                try {
                    final VariableHandle expression = handle.evaluateExpression(value, true);
                    v = expression.getValue();
                } finally {
                    thread.refresh();
                    handle = thread.getFrames()[f];
                }
            }

            if (parent != null) {
                // The path index counts visible children, but setField needs the position among
                // all fields. Hence the identity search in unfilteredChildren.
                int index = -1;
                for (int i = 0; i < parent.unfilteredChildren.length; i++) {
                    if (parent.unfilteredChildren[i] == field) {
                        index = i;
                        break;
                    }
                }
                if (index < 0) {
                    throw new IllegalArgumentException("Field not found: " + field.value.getName());
                }
                if (parent.value instanceof ObjectVariable) {
                    final ObjectVariable parentVar = (ObjectVariable) parent.value;
                    if (!isExpression) {
                        v = field.value.parse(handle.getMirror(), value);
                    }
                    parentVar.setField(index, v, isExpression);
                } else {
                    Variable parentVar = parent.value;
                    // A sub-range child's index is relative to the range. For example, with an
                    // offset of 200, child 5 is array element 205.
                    if (parentVar instanceof SyntheticArrayVariable) {
                        final SyntheticArrayVariable part = (SyntheticArrayVariable) parentVar;
                        parentVar = part.getArray();
                        index += part.getOffset();
                    }
                    // Any parent that is not an object variable must be an array here, otherwise
                    // the cast throws ClassCastException.
                    final ArrayVariable array = (ArrayVariable) parentVar;
                    if (!isExpression) {
                        v = field.value.parse(handle.getMirror(), value);
                    }
                    array.setField(index, v, isExpression);
                }
            } else {
                assert Arrays.asList(roots).contains(field);
                // The subclass may return a different frame handle, which is then used for the
                // rebuild.
                handle = setRootValue(value, v, field, f, handle, isExpression);
            }

            // Rebuilding re-reads all values. Expansion and selection come back through the
            // memento saved for the same method.
            update(threadId, frameIndex, handle);
        }
    }

    /**
     * Sets a root value.
     * 
     * @param value
     *            the value to parse if necessary
     * @param v
     *            the new value's value handle
     * @param field
     *            the field to set
     * @param f
     *            the field's frame's index
     * @param handle
     *            the field's frame's handle
     * @param isExpression
     *            whether the new value is the result of evaluating an expression
     * @return
     *            the possibly adjusted frame handle
     * 
     */
    protected abstract FrameHandle setRootValue(final String value, final ValueHandle v, final TreeNode field,
            final int f, FrameHandle handle, final boolean isExpression);

    /**
     * Finds a node identified by the path.
     *
     * @param path
     *            the path
     * @param length
     *            the path length
     * @return the root node, or <code>null</code> if not found
     */
    private TreeNode findNode(final VariableTreeNode[] path, final int length) {
        // A length of 0 returns null, because current starts as null.
        assert length <= path.length;

        TreeNode current = null;
        TreeNode[] children = roots;

        for (int i = 0; i < length; i++) {
            final VariableTreeNode target = path[i];
            if (target.getIndex() < 0 || target.getIndex() >= children.length) {
                return null;
            }
            current = children[target.getIndex()];
            // The object id is compared only for non-synthetic nodes. This rejects a node with the
            // same name at the same index that now holds a different object.
            if (!target.getName().equals(current.value.getName())
                    || target.isSynthetic() != current.value.isSynthetic()
                    || (!target.isSynthetic() && target.getObjectId() != current.value.getObjectId())) {
                return null;
            }
            children = current.children;
        }

        return current;
    }

    /**
     * Adds the specified logical structure to the model and its implied
     * variables.
     * 
     * @param definition
     *            the logical structure to add
     */
    public void addLogicalStructure(final LogicalStructureDefinition definition) {
        final List<String> expressions = new ArrayList<String>();
        final List<String> names = new ArrayList<String>();
        final String returnString = "return ";
        boolean adapted = false;
        for (int i = 0; i < definition.getNumberOfExpressions(); i++) {
            // A leading "return " is stripped. For example, "return size()" becomes "size()". A
            // new definition is built only if at least one expression changed.
            if (definition.getExpression(i).startsWith(returnString)) {
                expressions.add(definition.getExpression(i).substring(returnString.length()));
                adapted = true;
            } else {
                expressions.add(definition.getExpression(i));
            }
            names.add(definition.getExpressionName(i));
        }
        LogicalStructureDefinition def = definition;
        if (adapted) {
            def = new LogicalStructureDefinition(definition.getClassName(), definition
                    .appliesToSubtypes(), names.toArray(new String[names.size()]), expressions
                    .toArray(new String[expressions.size()]));
        }
        // A later definition for the same class name replaces the earlier one.
        logicalStructureDefinitions.put(def.getClassName(), def);
        if (def.appliesToSubtypes()) {
            logicalStructureDefinitionsWithSubtypes.put(def.getClassName(), def);
        }
    }

    /**
     * Removes the specified logical structure from this model and its implied
     * variables.
     * 
     * @param className
     *            the name of the logical structure to remove
     */
    public void removeLogicalStructure(final String className) {
        assert logicalStructureDefinitions.containsKey(className);

        logicalStructureDefinitions.remove(className);
        logicalStructureDefinitionsWithSubtypes.remove(className);
    }

    /**
     * Retrieves the array of logical structure definitions currently in use.
     * 
     * @return the array of logical structures
     */
    public LogicalStructureDefinition[] getLogicalStructures() {
        return logicalStructureDefinitions.values().toArray(
                new LogicalStructureDefinition[logicalStructureDefinitions.size()]);
    }

    public void addDetailFormatters(final Map<String, String> class2Expression) {
        detailFormatters.putAll(class2Expression);
    }

    public void removeDetailFormatters(final String[] classNames) {
        for (String name : classNames) {
            detailFormatters.remove(name);
        }
    }

    public Map<String, String> getDetailFormatters() {
        // A read-only live view: later add or remove calls show through it.
        return detailFormattersView;
    }

    /**
     * Children are computed once, on the first expand. After that, expand and collapse only toggle
     * EXPANDED, while filter() recomputes the visible children.
     */
    public class TreeNode {
        /**
         * The MAY_HAVE bits are set at construction and cleared on the first expand. HAS_CHILDREN
         * means at least one visible child.
         */
        private static final int EXPANDED = 0x01;
        private static final int SELECTED = 0x02;
        private static final int MAY_HAVE_ANY_CHILDREN = 0x04;

        private static final int HAS_CHILDREN = 0x08;
        private static final int MAY_HAVE_STATIC_CHILDREN = 0x10;
        private static final int MAY_HAVE_NON_STATIC_CHILDREN = 0x20;
        private static final int MAY_HAVE_CONSTANT_CHILDREN = 0x40;
        private Variable value;
        private int state;
        private TreeNode[] unfilteredChildren = NO_CHILDREN;
        private TreeNode[] children = NO_CHILDREN;

        public TreeNode(final TreeNode parent, final Variable value) {
            this.value = value;

            if (value.mayHaveFields()) {
                state =
                        MAY_HAVE_ANY_CHILDREN
                                | (value.hasStaticFields() ? MAY_HAVE_STATIC_CHILDREN : 0x00)
                                | (value.hasInstanceFields() ? MAY_HAVE_NON_STATIC_CHILDREN : 0x00)
                                | (value.hasConstantFields() ? MAY_HAVE_CONSTANT_CHILDREN : 0x00);
            } else {
                state = 0x00;
            }
        }

        public void expand() {
            // Nodes without fields, and nodes whose children are already computed but all hidden,
            // never expand.
            if (isExpanded() || (!mayHaveAnyChildren() && !hasChildren())) {
                return;
            }

            if (mayHaveAnyChildren()) {
                assert !hasChildren();

                Variable valueVar = value;
                int fieldCount = valueVar.getFieldCount();
                Variable[] logicalMultiStructure = null;

                // Logical structures replace the real fields only while they are switched on. An
                // exact type-name match wins over a definition registered for a superclass.
                if (showLogicalStructures && (valueVar instanceof ObjectVariable)) {
                    final ObjectVariable objectVar = (ObjectVariable) valueVar;
                    LogicalStructureDefinition definition =
                            logicalStructureDefinitions.get(objectVar.object().getTypeName());
                    if ((definition == null)
                            && (logicalStructureDefinitionsWithSubtypes.size() > 0)) {
                        definition = getLogicalStructureWithSubtypes(objectVar.object());
                    }
                    if (definition != null) {
                        assert definition.getNumberOfExpressions() >= 1;
                        // Expressions are evaluated in the top frame (index 0) with the object as
                        // context, whichever frame is shown. The thread must be suspended.
                        final ThreadHandle thread = threadRegistry.get(threadId);
                        assert thread.isSuspended();

                        if (definition.getNumberOfExpressions() == 1) {
                            final VariableHandle expressionResult =
                                    thread.getFrames()[0].evaluateExpressionWithContext(
                                            definition.getExpression(0), objectVar.object(), false);
                            // The result is retained so it outlives the refresh below. It is
                            // released at the next update through retainedLogicalValues.
                            expressionResult.getValue().retain();
                            thread.refresh();
                            String name;

                            name = definition.getExpressionName(0);
                            // An empty expression name falls back to the expression text.
                            if (name.length() == 0) {
                                name = definition.getExpression(0);
                            }

                            final Variable resultVar = VariableHelper.convert(name,
                                    expressionResult.getValue(),
                                    expressionResult.getTypeName(), false, false,
                                    VisibilityType.PACKAGE_PRIVATE);
                            retainedLogicalValues.add(resultVar);
                            // A primitive result becomes the only child. Any other result's fields
                            // take the place of the object's fields.
                            if (resultVar instanceof PrimitiveVariable) {
                                logicalMultiStructure = new Variable[1];
                                logicalMultiStructure[0] = resultVar;
                                fieldCount = logicalMultiStructure.length;
                            } else {
                                valueVar = resultVar;
                                fieldCount = valueVar.getFieldCount();
                            }
                        } else {
                            // With several expressions, each result becomes one child, in
                            // definition order.
                            logicalMultiStructure = new Variable[definition.getNumberOfExpressions()];
                            fieldCount = definition.getNumberOfExpressions();
                            for (int i = 0; i < logicalMultiStructure.length; i++) {
                                final VariableHandle expressionResult =
                                        thread.getFrames()[0].evaluateExpressionWithContext(
                                                definition.getExpression(i), objectVar.object(),
                                                false);
                                expressionResult.getValue().retain();
                                thread.refresh();
                                
                                logicalMultiStructure[i] =
                                        VariableHelper.convert(definition.getExpressionName(i),
                                                expressionResult.getValue(),
                                                expressionResult.getTypeName(), false, false,
                                                VisibilityType.PACKAGE_PRIVATE);
                                retainedLogicalValues.add(logicalMultiStructure[i]);
                            }
                        }
                    }
                }

                // With zero fields, unfilteredChildren stays NO_CHILDREN. The cleared MAY_HAVE
                // bits below keep the node from ever expanding.
                if (fieldCount > 0) {
                    if (logicalMultiStructure != null) {
                        unfilteredChildren = new TreeNode[logicalMultiStructure.length];
                        for (int i = 0; i < fieldCount; i++) {
                            unfilteredChildren[i] = new TreeNode(this, logicalMultiStructure[i]);
                        }
                    } else if ((valueVar instanceof ArrayVariable) && (fieldCount > 100)) {
                        // split large arrays into synthetic sub-ranges
                        final ArrayVariable array = (ArrayVariable) valueVar;
                        // Arrays of more than 100 elements are split into synthetic sub-ranges,
                        // rounded up. For example, 250 elements with a stride of 100 give ranges
                        // [0,100), [100,200) and [200,250).
                        final int stride =
                                ArrayVariable.calculateChildStride(0, fieldCount);
                        int size = fieldCount / stride;
                        if (size * stride < fieldCount) {
                            size++;
                        }
                        unfilteredChildren = new TreeNode[size];
                        for (int i = 0; i < size; i++) {
                            int high = (i + 1) * stride;
                            if (high > fieldCount) {
                                high = fieldCount;
                            }
                            final SyntheticArrayVariable var =
                                    new SyntheticArrayVariable(array, i * stride, high);
                            unfilteredChildren[i] = new TreeNode(this, var);
                        }
                    } else {
                        unfilteredChildren = new TreeNode[fieldCount];
                        for (int i = 0; i < fieldCount; i++) {
                            final Variable field = valueVar.getField(i);
                            unfilteredChildren[i] = new TreeNode(this, field);
                        }
                    }
                    filter();
                }

                // Clearing these bits marks the children as computed, so later expands skip this
                // block.
                state &= ~MAY_HAVE_ANY_CHILDREN;
                state &= ~MAY_HAVE_STATIC_CHILDREN;
                state &= ~MAY_HAVE_NON_STATIC_CHILDREN;
                state &= ~MAY_HAVE_CONSTANT_CHILDREN;
                if (children.length > 0) {
                    state |= HAS_CHILDREN;
                }
            }
            // A node whose children are all hidden by the filter stays collapsed.
            if (hasChildren()) {
                state |= EXPANDED;
            }
        }

        public void collapse() {
            assert isExpanded();
            // Collapse, select and deselect assert their precondition but return quietly when
            // assertions are disabled.
            if (!isExpanded()) {
                return;
            }
            state &= ~EXPANDED;
        }

        public void select() {
            assert !isSelected();
            if (isSelected()) {
                return;
            }
            // The SELECTED bit and membership in the model's selection set are kept in step.
            assert !selection.contains(this);
            state |= SELECTED;
            selection.add(this);
            assert selection.contains(this);
        }

        /**
         * Deselect this node.
         */
        public void deselect() {
            assert isSelected();
            if (!isSelected()) {
                return;
            }
            assert selection.contains(this);
            state &= ~SELECTED;
            selection.remove(this);
            assert !selection.contains(this);
        }

        /**
         * Return the number of child nodes.
         *
         * @return the number of child nodes
         * @see #getChild(int)
         */
        public int getChildCount() {
            // Valid only after the first expand, since mayHaveChildren() stays true until then for
            // nodes with fields.
            assert !mayHaveChildren();

            return children.length;
        }

        /**
         * Return the child node at the specified index.
         *
         * @param index
         *            the index of the child node to retrieve
         * @return the child node at the specified index
         * @see #getChildCount()
         */
        public TreeNode getChild(final int index) {
            return children[index];
        }

        /**
         * Returns this node's value.
         *
         * @return the value represented by this node
         */
        public Variable getValue() {
            return value;
        }

        /**
         * Checks whether this node is currently expanded.
         *
         * @return <code>true</code> if this node is currently expanded.
         */
        public boolean isExpanded() {
            return (state & EXPANDED) != 0;
        }

        /**
         * Checks whether this node is currently selected.
         *
         * @return <code>true</code> if this node is currently selected.
         */
        public boolean isSelected() {
            return (state & SELECTED) != 0;
        }

        /**
         * Checks whether this node may have children.
         *
         * @return <code>true</code> if this node may have children
         */
        public boolean mayHaveChildren() {
            // Instance fields always count, while static and constant fields count only while
            // shown. The synthetic filter is not considered.
            return ((state & MAY_HAVE_NON_STATIC_CHILDREN) != 0)
                    || (showStatics && (state & MAY_HAVE_STATIC_CHILDREN) != 0)
                    || (showConstants && (state & MAY_HAVE_CONSTANT_CHILDREN) != 0);
        }

        /**
         * Checks whether this node may have unfiltered children.
         *
         * @return <code>true</code> if this node may have unfiltered children
         */
        public boolean mayHaveAnyChildren() {
            return (state & MAY_HAVE_ANY_CHILDREN) != 0;
        }

        /**
         * Checks whether this node has filtered children.
         *
         * @return <code>true</code> if this node has filtered children
         */
        public boolean hasChildren() {
            return (state & HAS_CHILDREN) != 0;
        }

        /**
         * Filters this node's array of unfiltered children and stores the result in
         * the children member.
         */
        private void filter() {
            // An empty list is shared as is, with no filtering.
            if (unfilteredChildren.length == 0) {
                children = unfilteredChildren;
                return;
            }
            children = AbstractVariableTreeModel.this.filter(unfilteredChildren);
            // When every child is filtered out, the node also loses EXPANDED.
            if (children.length > 0) {
                state |= HAS_CHILDREN;
            } else {
                state &= ~HAS_CHILDREN;
                state &= ~EXPANDED;
            }
        }

        /**
         * Retrieves a logical structure definition that applies to subtypes and is registered
         * for one of the super classes of this object's class.
         * 
         * @param object
         *            the object for which the definition is requested
         * @return the applicable definition, or <code>null</code>
         */
        private LogicalStructureDefinition getLogicalStructureWithSubtypes(
                final ObjectHandle object) {
            // The first superclass, in the order returned, that has a subtype definition wins.
            // Lookup here uses the display name, while the exact match uses the type name.
            final ClassHandle[] superClasses = object.getClassHandle().getAllSuperClassHandles();
            for (final ClassHandle clazz : superClasses) {
                final LogicalStructureDefinition definition =
                        logicalStructureDefinitionsWithSubtypes.get(clazz.getDisplayName());
                if (definition != null) {
                    return definition;
                }
            }
            return null;
        }
    }

    /**
     * Holds the old root nodes themselves, so their expanded and selected bits still describe the
     * old tree.
     */
    protected static class Memento {
        private final TreeNode[] oldRoots;
        private final Set<TreeNode> oldSelection;

        private Memento(final TreeNode[] oldRoots, final Set<TreeNode> oldSelection) {
            this.oldRoots = oldRoots;
            // The set is copied because the model clears its selection right after saving.
            this.oldSelection = new HashSet<TreeNode>(oldSelection);
        }
    }
}
