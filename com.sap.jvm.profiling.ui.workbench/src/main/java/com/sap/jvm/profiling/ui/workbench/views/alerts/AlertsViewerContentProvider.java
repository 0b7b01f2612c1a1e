/*
 * Supplies the tree model for an alerts viewer. Each annotation in a line graph annotation set
 * becomes a root node, and alerts that carry a stack trace expand into one child per stack frame.
 * setData installs a session and annotation set and clears the cached roots. getRootNodes then
 * builds root nodes lazily, reuses earlier ones when only the annotation count grew, and re-sorts
 * them by the column and direction last passed to contentSorted. Nodes carry ids, so getPath and
 * getNodeFromPath turn a node into an id path and back, with alert ids at the root level and frame
 * indices below.
 */
package com.sap.jvm.profiling.ui.workbench.views.alerts;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.alert.event.AlertEventBase;
import com.sap.jvm.profiling.alert.event.AlertEventWithExceptionStack;
import com.sap.jvm.profiling.alert.event.StartDebuggingEvent;
import com.sap.jvm.profiling.alert.event.StartProfilingEvent;
import com.sap.jvm.profiling.alert.event.StorableAlert;
import com.sap.jvm.profiling.alert.event.TraceEventBase;
import com.sap.jvm.profiling.alert.event.TraceEventError;
import com.sap.jvm.profiling.alert.event.TraceEventWarning;
import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphAnnotation;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphAnnotationSet;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphAnnotationSetListener;
import com.sap.jvm.profiling.ui.widgets.vmexplorer.SimpleMultiColumnTreeModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class AlertsViewerContentProvider implements SimpleMultiColumnTreeModel.ContentProvider {
    
    /** The session */
    private ProfilingSession session;
    /** The alerts */
    private LineGraphAnnotationSet alerts;
    /** The roots */
    private Node[] roots;
    /** The sorted column */
    private int sortedColumn;
    /** The sort direction */
    private int sortedDirection;
    
    
    public enum ItemType {
        /** Node represents an alert */
        ALERT,
        /** Node represents a stack frame of an alert's stack trace */
        STACK_FRAME,
        /** Placeholder node for an alert without a stack trace */
        EMPTY_STACK
    }
    
    /**
     * Walks the id path level by level, starting at the roots: at each level it looks for a node
     * whose getId equals the path element, returns it on the last element and otherwise descends
     * into its children. Returns null for a null or empty path, before roots exist, or when no
     * root matches the first element. Example: path {42, 3} finds the root with alert id 42, then
     * among its frame nodes the one with frame index 3.
     */
    public Node getNodeFromPath(long[] path) {
        if(path == null || roots == null)
            return null;
        
        Node[] nodes = roots;
        Node item = null;
        for(int i=0; i<path.length; i++) {
            for(Node n : nodes)
                if(n.getId() == path[i]) {
                    if(i+1 == path.length)
                        return n;
                    item = n;
                    break;
                }
            
            // Stops when nothing has matched or the matched node cannot be expanded, as with an
            // AlertBase leaf.
            if(item == null || !item.hasChildren())
                return null;
            
            nodes = item.getChildren();
        }
        
        return null;
    }
    
    /**
     * Returns an empty array while no session is set; otherwise rebuilds the cached roots only
     * when their count differs from the annotation count, else re-sorts the same array in place.
     */
    @Override
	public synchronized Object[] getRootNodes() {
        if(session == null)
            return new Object[0];
        
        List<LineGraphAnnotation> annotationList = this.alerts.getAllAnnotations();
        if(roots == null || annotationList.size() != roots.length) {
            int fromIdx = 0;
            Node[] oldRoots = roots;
            Node[] newRoots = new Node[annotationList.size()];
            // When the list grew, the old nodes are copied to the front and only annotations from
            // the old count onward get new nodes; e.g. 3 old roots and 5 annotations build nodes
            // for indices 3 and 4. When it shrank, every node is rebuilt from index 0.
            if(oldRoots != null && oldRoots.length <= newRoots.length) {
                fromIdx = oldRoots.length;
                System.arraycopy(oldRoots, 0, newRoots, 0, oldRoots.length);
            }
            
            while(fromIdx < newRoots.length) {
                LineGraphAnnotation annotation = annotationList.get(fromIdx);
                Object alert = annotation.getData();
                
                // The first matching instanceof test picks the node kind: exception alerts and
                // trace events get an expandable AlertWithStackTrace, while the other kinds become
                // leaf AlertBase nodes.
                if(alert instanceof AlertEventWithExceptionStack) {
                    AlertEventWithExceptionStack alertEvent = (AlertEventWithExceptionStack) alert;
                    // The column 0 text is the exception class name; the node gets a StackFrames
                    // object from the session's stack trace manager, which getChildren fills later
                    // with fillIn.
                    newRoots[fromIdx++] = new AlertWithStackTrace(annotation, alertEvent.getExceptionStackTraceIndex(), alertEvent.getExceptionClass().getName(), alertEvent.getExceptionMessage().toString(), alertEvent, session.getStackTraceManager().getStackFramesObject(true));
                } else if(alert instanceof TraceEventBase) {
                    TraceEventBase alertEvent = (TraceEventBase) alert;
                    // The column 0 text depends on the trace subclass: TraceEventError gives
                    // Error, TraceEventWarning gives Warning, and any other trace event gives
                    // Info.
                    newRoots[fromIdx++] = new AlertWithStackTrace(annotation, (int) alertEvent.getStackTraceIndex(), alertEvent instanceof TraceEventError ? I18n._s("Error") : alertEvent instanceof TraceEventWarning ? I18n._s("Warning") : I18n._s("Info"), alertEvent.getMessage().toString(), alertEvent, session.getStackTraceManager().getStackFramesObject(true));
                } else if(alert instanceof StartDebuggingEvent) {
                    StartDebuggingEvent startDebugging = (StartDebuggingEvent) alert;
                    newRoots[fromIdx++] = new AlertBase(startDebugging, annotation, I18n._s("Debugging session"));
                } else if(alert instanceof StartProfilingEvent) {
                    StartProfilingEvent startProfiling = (StartProfilingEvent) alert;
                    newRoots[fromIdx++] = new AlertBase(startProfiling, annotation, I18n._s("Profiling session"));
                } else if(alert instanceof StorableAlert) {
                    // Storable alerts
                    StorableAlert storableAlert = (StorableAlert) alert;
                    newRoots[fromIdx++] = new AlertBase(storableAlert, annotation, storableAlert.getDescription());
                } else {
                    assert(alert instanceof AlertEventBase);
                    // This constructor leaves shortMsg null, so column 0 shows the localized
                    // Unknown Alert text.
                    newRoots[fromIdx++] = new AlertBase((AlertEventBase) alert, annotation, ItemType.ALERT);
                }
            }
            
            // New arrays are sorted before they are cached, so the array stored in roots is
            // already in the current sort order.
            sortRoots(newRoots, sortedColumn, sortedDirection);
            roots = newRoots;
        } else
            sortRoots(roots, sortedColumn, sortedDirection);
        
        return roots;
    }
    
    /**
     * Sorts in place by the text each node shows in column col, and multiplying by direction flips
     * the order for a negative direction. Column 1 compares formatted time stamp strings, so that
     * order follows the text, not the numeric time.
     */
    private void sortRoots(Node[] nodes, final int col, final int direction) {
        Arrays.sort(nodes, new Comparator<Node>() {
            @Override
            public int compare(Node o1, Node o2) {
                return o1.getText(col).compareTo(o2.getText(col)) * direction;
            }
        });
    }
    
    /**
     * This method, getParent, hasChildren and isExpanded cast the element to Node and delegate, so
     * every element passed in must be a node from this provider.
     */
    @Override
	public Object[] getChildren(Object parent) {
        return ((Node) parent).getChildren();
    }
    
    @Override
	public Object getParent(Object element) {
        return ((Node) element).getParent();
    }
    
    @Override
	public boolean hasChildren(Object parent) {
        return ((Node) parent).hasChildren();
    }
    
    @Override
	public boolean isExpanded(Object element) {
        return ((Node) element).isExpanded();
    }
    
    @Override
	public boolean isColumnVisible(int col) {
        return true;
    }
    
    /**
     * Will be notified as soon as the contents are sorted by the user
     * @param column
     * @param direction
     */
    @Override
	public void contentSorted(int column, int direction) {
        // Only records the sort; the next getRootNodes applies it to the cached roots.
        sortedColumn = column;
        sortedDirection = direction;
    }
    
    /**
     * Add a annotation set listener
     * @param listener
     */
    public void addAnnotationSetListener(LineGraphAnnotationSetListener listener) {
        this.alerts.addAnnotationSetListener(listener);
    }
    
    /**
     * Remove a annotation set listener
     * @param listener
     */
    public void removeAnnotationSetListener(LineGraphAnnotationSetListener listener) {
        this.alerts.removeAnnotationSetListener(listener);
    }
    
    /**
     *
     * @return profiling session or null
     */
    public ProfilingSession getSession() {
        return session;
    }
    
    /**
     * After this, getRootNodes returns an empty array until setData supplies data again, and the
     * listener methods need setData first, because they call the annotation set.
     */
    public void dispose() {
        this.session = null;
        this.alerts = null;
    }
    
    /**
     * Call this method to announce new data
     * @param session
     * @param alertsSet
     */
    public void setData(ProfilingSession session, LineGraphAnnotationSet alertsSet) {
        // Existing roots are reset, so the next getRootNodes builds all nodes from the new data.
        this.session = session;
        this.alerts = alertsSet;
        this.roots = null;
    }
    
    /** A node in the AlertsViewer
     */
    abstract static class Node {
        /**
         * Starts false; the tree writes it through setExpansionState and reads it through
         * isExpanded.
         */
        private boolean expanded;
        private LineGraphAnnotation annotation;
        private ItemType type;
        
        Node(LineGraphAnnotation annotation, ItemType type) {
            this.annotation = annotation;
            this.type = type;
        }
        
        abstract Node getParent();
        abstract Node[] getChildren();
        abstract boolean hasChildren();
        abstract String getText(int col);
        /**
         * @return type
         */
        public ItemType getType() {
            return type;
        }
        
        /**
         * @return annotation
         */
        public LineGraphAnnotation getLineGraphAnnotation() {
            return annotation;
        }
        
        /**
         * Sets the expansion state
         * @param expansion
         */
        public void setExpansionState(boolean expansion) {
            expanded = expansion;
        }
        
        
        /**
         * @return expansion state
         */
        public boolean isExpanded() {
            return expanded;
        }
        
        /**
         * Get ID
         * @return The ID
         */
        public abstract long getId();
        
        /**
         * Build the tree path from a node
         * @return node path
         */
        public long[] getPath() {
            // Follows getParent from this node up to a root, then reverses the collected nodes so
            // the path runs root first. A frame node gives {alertId, frameIdx} and a root gives
            // {alertId}, the form getNodeFromPath expects.
            List<Node> tmpPathBuilder = new ArrayList<Node>();
            Node node = this;
            while(node != null) {
                tmpPathBuilder.add(node);
                node = node.getParent();
            }
            long[] path = new long[tmpPathBuilder.size()];
            int lastIdx = path.length -1;
            for(int i=0; i<path.length; i++)
                path[i] = tmpPathBuilder.get(lastIdx - i).getId();
            return path;
        }
    }
    
    /** Short description of an alert
     *
     */
    private class AlertBase extends Node {
        /** Alert */
        AlertEventBase alert;
        /**
         * Built-in or user-defined alerts will always return the same text. Specify this text here.
         */
        String shortMsg;
        
        AlertBase(AlertEventBase alert, LineGraphAnnotation annotation, ItemType type) {
            super(annotation, type);
            this.alert = alert;
        }
        
        /**
         * Used for session start events and storable alerts, whose column 0 text is fixed when the
         * node is created.
         */
        AlertBase(AlertEventBase alert, LineGraphAnnotation annotation, String shortMsg) {
            super(annotation, AlertsViewerContentProvider.ItemType.ALERT);
            this.alert = alert;
            this.shortMsg = shortMsg;
        }
        
        /**
         * @return parent
         */
        @Override
		Node getParent() {
            return null;
        }
        
        /**
         * @return no children
         */
        @Override
		Node[] getChildren() {
            return null;
        }
        
        /**
         * @return no children
         */
        @Override
		boolean hasChildren() {
            return false;
        }
        
        
        @Override
		String getText(int col) {
            // Column 0 is the short message, column 1 the alert time formatted in the session's
            // time zone, column 2 the annotation's message; any other column is empty.
            if(col == 0)
                return shortMsg == null ? I18n._ts(I18n.TextType.XTND, "Unknown Alert") : shortMsg;
            else if(col == 1)
                return DataFormatter.getTimeStampDetailed(alert.getTimeStamp(), session.getTimeZone());
            else if(col == 2)
                return this.getLineGraphAnnotation().getMessage();
            else
                return "";
        }
        
        @Override
        public long getId() {
            // Roots of both node kinds use the event id, so getNodeFromPath finds either kind by
            // the same id.
            return alert.getId();
        }
    }
    
    /** An alert with a stack
     *
     */
    class AlertWithStackTrace extends Node {
        
        /** StackFrames */
        StackFrames frames;
        /** Index of stack in profile session index */
        int stackIdx;
        /** Stack frames */
        StackFrame[] stackFrames;
        /** Name of alert */
        String name;
        /** Message of alert */
        String msg;
        /** Alert */
        AlertEventBase event;
        
        /**
         * CTOR
         * @param annotation
         * @param stackIdx
         * @param name
         * @param msg
         */
        public AlertWithStackTrace(LineGraphAnnotation annotation, int stackIdx, String name, String msg, AlertEventBase event, StackFrames frames) {
            // stackIdx 0 marks an alert without a stack trace; frames is shared by all frame
            // children created later.
            super(annotation, AlertsViewerContentProvider.ItemType.ALERT);
            this.stackIdx = stackIdx;
            this.frames = frames;
            this.name = name;
            this.msg = msg;
            this.event = event;
        }
        
        /**
         * @return parent
         */
        @Override
		public Node getParent() {
            return null;
        }
        
        /** Lazily builds the stack frame nodes
         * @return stack elements
         */
        @Override
		public Node[] getChildren() {
            // Builds the children once and caches them. Stack index 0 yields a single EMPTY_STACK
            // placeholder. Otherwise fillIn loads that trace into frames and one node is made per
            // frame in reverse index order, e.g. 3 frames give nodes for indices 2, 1, 0.
            if(stackFrames == null) {
                if(stackIdx == 0)
                    stackFrames = new StackFrame[] { new StackFrame(this) };
                else {
                    frames.fillIn(stackIdx);
                    stackFrames = new StackFrame[frames.getNrOfFrames()];
                    int idx = 0;
                    for(int i=stackFrames.length -1; i>=0; i--)
                        stackFrames[idx++] = new StackFrame(this, i);
                }
            }
            
            return stackFrames;
        }
        
        /** This node always has children
         * @return has children
         */
        @Override
		public boolean hasChildren() {
            // Holds even without a stack trace, because that case gets the placeholder child.
            return true;
        }
        
        /**
         * Returns the cell contents
         * @param col
         * @return cell contents
         */
        @Override
		public String getText(int col) {
            // Same columns as AlertBase, but the name and message are the strings captured when
            // the node was built.
            if(col == 0)
                return name;
            else if(col == 1)
                return DataFormatter.getTimeStampDetailed(event.getTimeStamp(), session.getTimeZone());
            else if(col == 2)
                return msg;
            else
                return "";
        }
        
        @Override
        public long getId() {
            return this.event.getId();
        }
    }
    
    /** Stack frame representation
     *
     */
    static class StackFrame extends Node {
        /** Parent */
        AlertWithStackTrace stack;
        /** Index in parent */
        int frameIdx;
        
        /** Stack frame */
        public StackFrame(AlertWithStackTrace stack, int frameIdx) {
            // Shares the parent's annotation; frameIdx indexes into the parent's StackFrames.
            super(stack.getLineGraphAnnotation(), AlertsViewerContentProvider.ItemType.STACK_FRAME);
            this.stack = stack;
            this.frameIdx = frameIdx;
        }
        
        /** If no stack frame available */
        public StackFrame(AlertWithStackTrace stack) {
            super(stack.getLineGraphAnnotation(), AlertsViewerContentProvider.ItemType.EMPTY_STACK);
            this.stack = stack;
            // -1 marks the placeholder and is also its id in tree paths.
            this.frameIdx = -1;
        }
        
        /**
         * Delegation to stack
         * @return method location
         */
        public MethodLocation getMethodLocation() {
            // Placeholders have no location, so callers get null and the index -1 is never passed
            // to StackFrames.
            return getType() == ItemType.EMPTY_STACK ?
                    null
                    : stack.frames.getMethodLocation(frameIdx);
        }
        /** Parent is stack
         * @return parent
         */
        @Override
		public Node getParent() {
            return stack;
        }
        
        /** This node does not contain children
         * @return children
         */
        @Override
        public Node[] getChildren() {
            return null;
        }
        
        /** This node does not have children
         * @return has children
         */
        @Override
        public boolean hasChildren() {
            return false;
        }
        
        /** This node is never expanded.
         * @return expanded
         */
        @Override
        public boolean isExpanded() {
            return false;
        }
        
        /** Get text. Only column 0 has content
         * @param col column
         * @return text for column
         */
        @Override
        public String getText(int col) {
            // Reads the location from the parent's frames object, which the parent filled with
            // fillIn before creating this node.
            if(col == 0)
                return getType() == ItemType.EMPTY_STACK ?
                        I18n._ts(I18n.TextType.XTND, "<no stack trace>")
                        : stack.frames.getMethodLocation(frameIdx).toString();
            else
                return "";
        }
        
        @Override
        public long getId() {
            // The frame index is unique only among siblings, which suffices because
            // getNodeFromPath matches it within one parent's children.
            return this.frameIdx;
        }
    }
}
