/*
 * Connects the Eclipse watch expressions view to a debug target's backend by turning expression
 * edits, evaluations, tree expansions, selections and filter settings into packets sent through
 * the target. Each expression known to the Eclipse expression manager gets a dense index, and
 * entry i of an incoming tree packet belongs to the expression at index i. Listeners registered
 * through evaluateExpression get results in expressionsUpdate, and only when an entry differs from
 * the previous packet. The index maps, the listener map and both packets are shared between UI
 * callbacks and packet delivery, and LOCK guards them. Selection changes are debounced through a
 * shared timer, and viewOpened/viewClosed attach and detach the viewer listeners.
 */
package com.sap.jvm.debugging.ui.views;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;
import com.sap.jvm.debugging.controller.packets.variables.AddExpressionPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.ChangeExpressionPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.EvalExpressionPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.ExpressionVariableExpansionPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.ExpressionVariableFilterPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.ExpressionVariableSelectPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.ExpressionVariableTreePacket;
import com.sap.jvm.debugging.controller.packets.variables.RemoveExpressionPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.VariableTreeNodeImpl;
import com.sap.jvm.debugging.controller.packets.variables.VariableTreePacket;
import com.sap.jvm.debugging.ui.launching.AbstractSapJvmDebugTarget;
import com.sap.jvm.debugging.ui.model.IVariableImpl;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.tracing.Tracer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IExpressionManager;
import org.eclipse.debug.core.IExpressionsListener;
import org.eclipse.debug.core.model.IExpression;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IWatchExpression;
import org.eclipse.debug.core.model.IWatchExpressionListener;
import org.eclipse.debug.core.model.IWatchExpressionResult;
import org.eclipse.debug.internal.core.WatchExpression;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.debug.internal.ui.viewers.model.provisional.TreeModelViewer;
import org.eclipse.debug.internal.ui.views.expression.ExpressionView;
import org.eclipse.jdt.debug.ui.IJavaDebugUIConstants;
import org.eclipse.jdt.internal.debug.ui.IJDIPreferencesConstants;
import org.eclipse.jdt.internal.debug.ui.JDIDebugUIPlugin;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationListener;
import org.eclipse.jface.viewers.ColumnViewerEditorDeactivationEvent;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

/**
 * The expression view handles several types of events:
 * <ul>
 * <li>Adding, removing, and changing of expressions
 * <li>Selecting and unselecting source code references of a variable
 * <li>Setting of filter parameters (static variable etc.)
 * <li>Expanding and collapsing of nodes in the tree-viewer
 * <li>Refreshing expressions of the debug view
 * </ul>
 * In general, all calls made in the eclipse framework that require a change in the java VM are implemented as packets
 * to be sent to the target JVM. In particular, the following packets are available:
 * <ul>
 * <li>{@link AddExpressionPacketImpl} {@link RemoveExpressionPacketImpl} {@link ChangeExpressionPacketImpl}:
 * If an expression is changed in the UI, it is propagated to the backend cycle via these packets
 * <li>{@link EvalExpressionPacketImpl} is sent if an expression is to be evaluated
 * <li>{@link ExpressionVariableSelectPacketImpl} is sent if a selection of selectable variables was performed
 * <li>{@link ExpressionVariableFilterPacketImpl} is sent if filter modifications occured
 * <li>{@link ExpressionVariableExpansionPacketImpl} is sent if a node was expanded or collapsed
 * </ul>
 * Note that selection changes are delayed by a short time. This is to avoid rapidly sending a large number of packets
 * in case of a fast selection change.
 */
public class ExpressionViewController implements IExpressionsListener, ITreeViewerListener,
    DebuggingViewsController.ViewCycleListener, ISelectionChangedListener, IPropertyChangeListener {

    /**
     * Filter flags that go into every filter packet. Statics and constants are first read from the
     * preference store in the constructor; the logical-structures flag changes only through a
     * presentation context event.
     */
    private boolean showStatics = false;
    private boolean showConstants = false;
    private boolean showLogicalStructures = false;
    /**
     * Last selection passed on to the debounced send, so a repeated event with an equal selection
     * sends nothing.
     */
    private StructuredSelection lastSelection = null;

    /**
     * Next index to assign. It always equals the number of tracked expressions, because removal
     * decrements it and shifts higher indices down. For example, removing index 1 from 0,1,2 moves
     * the third expression to 1 and leaves this at 2.
     */
    private int nextFreeIndex = 0;
    private final AbstractSapJvmDebugTarget target;

    /**
     * Guards the three maps, nextFreeIndex and both expression packets against concurrent access
     * from UI callbacks and packet delivery.
     */
    private final Object LOCK = new Object();
    /**
     * Keyed by identity, so two expressions with the same text still get separate indices.
     */
    private final IdentityHashMap<IExpression, Integer> expr2idx = new IdentityHashMap<IExpression, Integer>();
    /**
     * Inverse of expr2idx. It is rebuilt by updateMaps after every add or remove, and
     * expressionsUpdate uses it to find the expression for entry i.
     */
    private final HashMap<Integer, IExpression> idx2expr = new HashMap<Integer, IExpression>();
    /**
     * Listener handed in by evaluateExpression for each expression. An entry is dropped when its
     * expression is removed.
     */
    private final IdentityHashMap<IExpression, IWatchExpressionListener> expr2listener = new IdentityHashMap<IExpression, IWatchExpressionListener>();

    /**
     * Current evaluation packet. It is null before any update, after a null update, and when the
     * last packet's entry count did not match the tracked expressions.
     */
    private ExpressionVariableTreePacket expressionsList;
    /**
     * Packet seen at the end of the previous update, used by changedExpression. Any add, remove or
     * change resets it to null so the next update reports every entry as changed.
     */
    private ExpressionVariableTreePacket lastExpressionsList;

    /**
     * Preference keys for the expression view, built in the constructor by prefixing the view id
     * to the debugger's preference names.
     */
    private final String showStaticsPreference;
    private final String showConstantsPreference;
    private final String showQualifiedNamesPreference;

    /**
     * Pending debounced selection send. It is read and written only while holding the shared
     * selection timer's monitor.
     */
    private SlectionTask selectionTask;
    
    @SuppressWarnings("hiding")
    private final Tracer tracer;

    /**
     * Constructor. Initializes the filter values, loads the expressions, registers listeners.
     * 
     * @param target instance of the target machine.
     */
    public ExpressionViewController(AbstractSapJvmDebugTarget target) {
        this.target = target;
        // The tracer must be set before expressionsAdded runs below, because that method traces
        // each added expression.
        this.tracer = Trace.get("com.sap.jvm.debugging.ui.views.ExpressionViewController", target.getTraceContext());
        
        IExpressionManager exprMgr = DebugPlugin.getDefault().getExpressionManager();
        // Existing expressions get indices 0..n-1 and add packets before this controller listens
        // for later changes, so later additions continue from n.
        expressionsAdded(exprMgr.getExpressions()); // load existing expressions
        exprMgr.addExpressionListener(this);
        DebuggingViewsController.getInstance().registerExpressionViewCycleListener(this);

        showConstantsPreference = "org.eclipse.debug.ui.ExpressionView." + IJDIPreferencesConstants.PREF_SHOW_CONSTANTS;
        showStaticsPreference = "org.eclipse.debug.ui.ExpressionView." + IJavaDebugUIConstants.PLUGIN_ID
            + ".show_static_variables";
        showQualifiedNamesPreference = "org.eclipse.debug.ui.ExpressionView." + IJDIPreferencesConstants.PREF_SHOW_QUALIFIED_NAMES;

        IPreferenceStore preferenceStore = JDIDebugUIPlugin.getDefault().getPreferenceStore();
        this.showConstants = preferenceStore.getBoolean(showConstantsPreference);
        this.showStatics = preferenceStore.getBoolean(showStaticsPreference);

        // The first filter packet is sent with logical structures still false. The real value
        // arrives only through a presentation context property change.
        sendFilterPacket();

        boolean qualifiedNames = preferenceStore.getBoolean(showQualifiedNamesPreference);
        // The qualified-name choice is a static setting on IVariableImpl, not a field here, so it
        // applies to all expression variables.
        IVariableImpl.showQualifiedNamesForExpressions(qualifiedNames);
        
        // Later preference changes reach propertyChange, which resends the filter or updates name
        // display.
        preferenceStore.addPropertyChangeListener(this);
    }

    /**
     * {@inheritDoc}. Triggered if selections occur in the expression view. All selected nodes are processed. If the
     * selection does not match already existing selections, a backend packet is sent.
     * 
     * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
     */
    @Override
    public void selectionChanged(SelectionChangedEvent event) {
        StructuredSelection selection = (StructuredSelection) event.getSelection();
        // While the views controller blocks selection listening, the event is dropped entirely and
        // lastSelection is left unchanged.
        if (DebuggingViewsController.getInstance().isSelectionListenerBlocked()) {
            return;
        }
        List<IVariableImpl> vars = new ArrayList<IVariableImpl>();

        // Only variables of this debug target are kept. Watch expressions are converted through
        // their index, and any other element, or a variable of another target, is skipped.
        for (Iterator<?> it = selection.iterator(); it.hasNext();) {
            Object obj = it.next();
            IVariableImpl v = getSelectedVariable(obj);
            if (v != null && v.getDebugTarget() == target) {
                vars.add(v);
            }
        }

        // Equality is checked against the whole selection, not the filtered variable list, so
        // reselecting the same items sends nothing.
        if ((lastSelection != null) && lastSelection.equals(selection)) {
            return;
        }

        lastSelection = selection;
        // The send is delayed and replaces any send still pending.
        sendSelectionCommand(vars);
    }

    private IVariableImpl getSelectedVariable(Object obj) {
        if (obj instanceof IVariableImpl) {
            return (IVariableImpl) obj;
        }
        else if (obj instanceof IWatchExpression) {
            // A watch expression maps to its entry in the current packet. The result is null when
            // the expression has no index, no packet is held, or the index is past the packet's
            // end, such as index 3 in a packet of 3 entries.
            synchronized (LOCK) {
                Integer idx = expr2idx.get(obj);

                if (idx != null && expressionsList != null && (idx < expressionsList.getVariableCount())) {
                    return new IVariableImpl(this.target, expressionsList.getVariable(idx), null, idx,
                            expressionsList.getThreadId(), expressionsList.getFrameIndex(), IVariableImpl.Type.EXPRESSION);
                }
            }
        }
        return null;
    }

    /**
     * 
     * @param threadId Thread ID of the selected variables.
     * @param frameDepth Frame depth of the selected variables.
     * @param select Tells if a selection was added or removed.
     * @param vars Array holding the variables to be selected.
     */
    public void sendBackendSelection(long threadId, int frameDepth, boolean select, IVariableImpl[] vars) {
        // Each variable contributes its node path, so the packet holds one path per variable. An
        // empty array sends a packet with no paths.
        VariableTreeNodeImpl[][] selection = new VariableTreeNodeImpl[vars.length][];

        for (int i = 0; i < vars.length; i++) {
            selection[i] = vars[i].getPath();
        }
        
        target.sendBackendCommand(new ExpressionVariableSelectPacketImpl(threadId, frameDepth, select, selection));
    }

    /**
     * Disposes this controller, removing listeners etc. The work is done asynchronously on the display thread.
     */
    public void dispose() {
        // All cleanup runs later on the display thread, so the listeners stay attached until the
        // runnable executes.
        final Display display = Display.getDefault();
        display.asyncExec(new Runnable() {
            @Override
            public void run() {
                DebugPlugin.getDefault().getExpressionManager().removeExpressionListener(ExpressionViewController.this);
                ExpressionViewController.this.expr2idx.clear();
                DebuggingViewsController.getInstance().removeCycleListener(ExpressionViewController.this);

                TreeViewer viewer = DebuggingViewsController.getExpressionViewer();
                if (viewer != null) {
                    viewer.removeSelectionChangedListener(ExpressionViewController.this);
                    viewer.removeTreeListener(ExpressionViewController.this);
                    // The same editor-activation listener instance added in viewOpened must be
                    // passed here for the removal to match.
                    viewer.getColumnViewerEditor().removeEditorActivationListener(ExpressionViewController.this.editorViewer);
                    ((TreeModelViewer) viewer).getPresentationContext().removePropertyChangeListener(ExpressionViewController.this);
                }

                JDIDebugUIPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(ExpressionViewController.this);
            }
        });
    }

    /**
     * Rebuilds the index-to-expression map from expr2idx. Callers hold LOCK so no reader sees the
     * two maps out of step.
     */
    private void updateMaps() {
        idx2expr.clear();
        Set<IExpression> keySet = expr2idx.keySet();

        for (IExpression expr : keySet) {
            Integer integer = expr2idx.get(expr);
            idx2expr.put(integer, expr);
        }
    }

    @Override
    public void expressionsAdded(IExpression[] expressions) {
        synchronized (LOCK) {
            // Any earlier packet no longer lines up with the indices, so the next update must
            // treat all entries as changed.
            lastExpressionsList = null;
            
            // New expressions are appended in array order. For example, with nextFreeIndex 2,
            // adding two expressions gives them 2 and 3 and leaves 4.
            for (IExpression expr : expressions) {
                assert (!this.expr2idx.containsKey(expr));
                this.expr2idx.put(expr, nextFreeIndex);
                tracer.debug("Added expression %s at index %d", expr.getExpressionText(), nextFreeIndex);
                nextFreeIndex++;
            }

            updateMaps();
        }

        // Packets are sent after LOCK is released, in the same order the indices were assigned.
        // The add packet carries only the expression text.
        for (IExpression expr : expressions) {
            AddExpressionPacketImpl impl = new AddExpressionPacketImpl(0, -1, expr.getExpressionText());
            target.sendBackendCommand(impl);
        }
    }

    @Override
    public void expressionsRemoved(IExpression[] expressions) {
        // Records the index each expression had at the moment it was removed, after earlier
        // removals in the same call had shifted it.
        IdentityHashMap<IExpression, Integer> removed = new IdentityHashMap<IExpression, Integer>();

        synchronized (LOCK) {
            lastExpressionsList = null;
            
            for (IExpression expr : expressions) {
                assert (this.expr2idx.containsKey(expr));

                // An untracked expression fails the assert when assertions are on; otherwise get
                // returns null and unboxing throws NullPointerException.
                int idx = this.expr2idx.get(expr);
                removed.put(expr, idx);

                this.expr2idx.remove(expr);
                this.expr2listener.remove(expr);
                nextFreeIndex--;
                tracer.debug("Removed expression %s at index %d", expr.getExpressionText(), idx);
                assert (nextFreeIndex >= 0);

                // Shifts every higher index down by one to keep indices dense. Overwriting values
                // of existing keys is not a structural change, so iterating the key set while
                // doing it is allowed. Example: from 0,1,2, removing [0,2] records 0, moves the
                // others to 0,1, then records 1 for the former index 2.
                for (IExpression curr : this.expr2idx.keySet()) {
                    int currIdx = this.expr2idx.get(curr).intValue();

                    if (currIdx > idx) {
                        this.expr2idx.put(curr, currIdx - 1);
                        tracer.debug("Removing cause expression %s to move from %d to %d", curr.getExpressionText(), currIdx, currIdx - 1);
                    }
                }
            }

            updateMaps();
        }

        // Each remove packet carries the recorded index, so it refers to positions as left by the
        // previous removal in the same batch.
        for (IExpression expr : expressions) {
            int i = removed.get(expr).intValue();
            RemoveExpressionPacketImpl impl = new RemoveExpressionPacketImpl(0, -1, expr.getExpressionText(), i);
            target.sendBackendCommand(impl);
        }
    }

    @Override
    public void expressionsChanged(IExpression[] expressions) {
        // A change keeps the index and replaces only the text, so indices are snapshotted under
        // LOCK and the packets are sent after it is released.
        IdentityHashMap<IExpression, Integer> changed = new IdentityHashMap<IExpression, Integer>();

        synchronized (LOCK) {
            lastExpressionsList = null;
            
            for (IExpression expr : expressions) {
                assert (this.expr2idx.containsKey(expr));
                changed.put(expr, this.expr2idx.get(expr));
                tracer.debug("Changed expression at index %d to %s", this.expr2idx.get(expr), expr.getExpressionText());
            }
        }

        for (IExpression expr : expressions) {
            int i = changed.get(expr).intValue();
            ChangeExpressionPacketImpl impl = new ChangeExpressionPacketImpl(0, -1, expr.getExpressionText(), i);
            target.sendBackendCommand(impl);
        }
    }

    /**
     * Receives an update of changed expressions. The response is forwarded to the target expressions, the expression view
     * is redrawn.
     * 
     * @param packet Packet holding the expression evaluation result.
     */
    public void expressionsUpdate(ExpressionVariableTreePacket packet) {
        synchronized (LOCK) {

            // A packet whose entry count differs from the tracked expressions cannot be matched
            // index by index, so it is dropped. For example, with 3 expressions and a 2-entry
            // packet, expressionsList becomes null and no listener is called.
            if ((packet != null) && (packet.getVariableCount() != this.expr2idx.size())) {
                tracer.debug("Cleared expression packet since the expected number of entries is %d, but the packet contained %d", 
                        this.expr2idx.size(), packet.getVariableCount());
                this.expressionsList = null;
            } 
            else {
            	// Checking the level first avoids building trace messages when debug tracing is
            	// off.
            	if (tracer.getTraceLevel().debug()) {
                	if (packet == null) {
                		tracer.debug("Clear expression packet by setting it to null");
                	}
                	else {
                		tracer.debug(() -> "Setting expression packet of size " + packet.getVariableCount());
                	}
            	}
                this.expressionsList = packet;
            }

            // For each entry, the listener of that expression is called only if the expression is
            // enabled, a listener was registered, and the entry differs from the previous packet.
            if (!target.isDisconnected() && (this.expressionsList != null)) {
                for (int i = 0; i < this.expressionsList.getVariableCount(); i++) {
                    WatchExprResult result = new WatchExprResult(target, this.expressionsList, i);

                    WatchExpression expr = (WatchExpression) this.idx2expr.get(i);
                    if (expr.isEnabled()) {
                        IWatchExpressionListener listener = this.expr2listener.get(expr);
                        if (listener != null && changedExpression(i)) {
                            listener.watchEvaluationFinished(result);
                        }
                    }
                }
            }

            // Stored even when null, so an update after a dropped packet reports every entry as
            // changed.
            lastExpressionsList = this.expressionsList;
        }

        // Display.getCurrent is null off the UI thread, so the detail pane refresh is scheduled
        // only when this runs on a display thread.
        Display display = Display.getCurrent();

        if (display != null) {
            display.asyncExec(new Runnable() {
                @Override
                public void run() {
                    // Looks up the expression view on the active page and refreshes its detail
                    // pane only if it is the standard expression view.
                    IViewPart expressionView = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                        .getActivePage().findView("org.eclipse.debug.ui.ExpressionView");
                    
                    if (expressionView instanceof ExpressionView) {
                        ((ExpressionView) expressionView).refreshDetailPaneContents();
                    }
                }
            });
        }
    }

    /**
     * Must be called with LOCK held. With no previous packet or a different entry count, every
     * entry counts as changed. Otherwise nodes are compared ignoring selection state, so a
     * selection-only difference does not notify listeners again.
     */
    private boolean changedExpression(int idx) {
    	if (lastExpressionsList == null || expressionsList == null) {
    		return true;
    	}
    	
    	if (lastExpressionsList.getVariableCount() != expressionsList.getVariableCount()) {
    		return true; 
    	}
    	
        VariableTreePacket.VariableNode node1 = lastExpressionsList.getVariable(idx);
        VariableTreePacket.VariableNode node2 = expressionsList.getVariable(idx);
        boolean isEqual = node1.equalsIgnoreSelection(node2);
        
        return !isEqual;
    }

    /**
     * The listener is stored even for an unknown expression, but a packet goes out only when the
     * expression has an index. The result comes back later through expressionsUpdate, not from
     * this call.
     */
    public void evaluateExpression(WatchExpression expression, IWatchExpressionListener listener) {
    	Integer idx = null;
        synchronized (LOCK) {
        	expr2listener.put(expression, listener);
        	idx = expr2idx.get(expression);
        }

        if (idx != null) {
            // Requests evaluation of just this one expression by its index.
            target.sendBackendCommand(new EvalExpressionPacketImpl(new int[] { (idx.intValue()) }));
        }
    }

    /**
     * 
     * @return Returns a string holding the currently selected variable nodes. Can be used to compare the selection (not
     *         expand prefs) with previous selections.
     */
    public String getExpressionVariableSelectionText() {
        // Null when no packet is held; otherwise the packet's own text form of its selected nodes.
        synchronized (LOCK) {
            if (expressionsList != null) {
                return expressionsList.getStringOfSelection();
            }
        }

        return null;
    }

    /**
     * Null until a matching packet has arrived, or after a mismatched or null update.
     */
    public ExpressionVariableTreePacket getExpressionsPacket() {
        return expressionsList;
    }

    /**
     * Sends the respective expand/collapse packet if a node is expanded/collapsed in the tree-viewer.
     * 
     * @param event The event holding the modified tree node.
     * @param expand True: expansion, false: collapse.
     */
    private void handleExpansion(TreeExpansionEvent event, boolean expand) {
        // A top-level expression is mapped through its index to the current packet entry to get a
        // path, while a nested variable already carries its thread, frame depth and path. Any
        // other element sends nothing.
        DebuggingPacket command = null;

        if (event.getElement() instanceof IExpression) {
            synchronized (LOCK) {
                Integer idx = expr2idx.get(event.getElement());

                // No packet is sent when the expression is untracked or no packet is held.
                if (idx != null && expressionsList != null) {
                    IVariableImpl var = new IVariableImpl(this.target, expressionsList.getVariable(idx), null, idx,
                            expressionsList.getThreadId(), expressionsList.getFrameIndex(), IVariableImpl.Type.EXPRESSION);
                    command = new ExpressionVariableExpansionPacketImpl(var.getThreadId(), var.getFrameDepth(), expand,
                            var.getPath());
                }
            }
        }
        else if (event.getElement() instanceof IVariableImpl) {
            IVariableImpl var = (IVariableImpl) event.getElement();
            command = new ExpressionVariableExpansionPacketImpl(var.getThreadId(), var.getFrameDepth(), expand, var.getPath());
        }

        if (command != null) {
            target.sendBackendCommand(command);
        }
    }

    /**
     * Collapses are the only expansion events that reach the backend.
     */
    @Override
    public void treeCollapsed(TreeExpansionEvent event) {
        handleExpansion(event, false);
    }

    @Override
    public void treeExpanded(TreeExpansionEvent event) {
        // expansions are not sent to the backend from here
    }

    /**
     * Attaches this controller to a newly opened viewer. The presentation-context listener is
     * removed before being added so repeated opens leave a single registration.
     */
    @Override
    public void viewOpened(TreeViewer viewer) {
        viewer.addTreeListener(this);
        viewer.addSelectionChangedListener(this);
        viewer.getColumnViewerEditor().addEditorActivationListener(this.editorViewer);
        ((TreeModelViewer) viewer).getPresentationContext().removePropertyChangeListener(this);
        ((TreeModelViewer) viewer).getPresentationContext().addPropertyChangeListener(this);
    }

    /**
     * Detaches the same listeners that viewOpened attached.
     */
    @Override
    public void viewClosed(TreeViewer viewer) {
        viewer.removeTreeListener(this);
        viewer.removeSelectionChangedListener(this);
        viewer.getColumnViewerEditor().removeEditorActivationListener(this.editorViewer);
        ((TreeModelViewer) viewer).getPresentationContext().removePropertyChangeListener(this);
    }

    /**
     * While a cell editor is active, view refreshing is blocked so the edited row is not redrawn.
     * After the editor closes, refreshing is unblocked and the debug, expression and variables
     * views are updated.
     */
    private ColumnViewerEditorActivationListener editorViewer = new ColumnViewerEditorActivationListener() {

        @Override
        public void beforeEditorActivated(ColumnViewerEditorActivationEvent event) {
            DebuggingViewsController.getInstance().setRefreshingBlocked(true);
        }

        @Override
        public void afterEditorDeactivated(ColumnViewerEditorDeactivationEvent event) {
            DebuggingViewsController viewsController = DebuggingViewsController.getInstance();
            viewsController.setRefreshingBlocked(false);

            viewsController.fireDebugViewUpdate(true, target);
            viewsController.fireExpressionViewUpdate();
            viewsController.fireVariablesViewUpdate(true);
        }

        @Override
        public void afterEditorActivated(ColumnViewerEditorActivationEvent event) {
        }

        @Override
        public void beforeEditorDeactivated(ColumnViewerEditorDeactivationEvent event) {
        }
    };

    /**
     * Updates the filter settings and qualified name display when the respective properties change.
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Two sources arrive here: the presentation context for logical structures, read from the
        // context itself, and the preference store for the other settings, read from the event's
        // new value.
        if (event.getProperty().equals("PRESENTATION_SHOW_LOGICAL_STRUCTURES")) {
            IPresentationContext ctx = (IPresentationContext) event.getSource();
            showLogicalStructures = (((Boolean) ctx.getProperty("PRESENTATION_SHOW_LOGICAL_STRUCTURES"))).booleanValue();
            sendFilterPacket();
        }
        else if (showConstantsPreference.equals(event.getProperty())) {
            showConstants = ((Boolean)event.getNewValue()).booleanValue();
            sendFilterPacket();
        }
        else if (showStaticsPreference.equals(event.getProperty())) {
            showStatics = ((Boolean)event.getNewValue()).booleanValue();
            sendFilterPacket();
        }
        else if (showQualifiedNamesPreference.equals(event.getProperty())) {
            // Changes only name display locally; no packet is sent.
            IVariableImpl.showQualifiedNamesForExpressions(((Boolean)event.getNewValue()).booleanValue());
        }
    }

    private void sendFilterPacket() {
        // The packet always carries all filter flags together, so each single change resends the
        // full filter state.
        ExpressionVariableFilterPacketImpl impl = new ExpressionVariableFilterPacketImpl(showStatics, showConstants, true, showLogicalStructures);
        target.sendBackendCommand(impl);
    }

    /**
     * Stores an expression result. This object is returned as a result of an expression evaluation triggered in
     * <code>ExpressionViewController.evaluateExpression</code>.
     */
    public static class WatchExprResult implements IWatchExpressionResult {

        /**
         * Holds one evaluation result built from a packet entry, or from explicit values.
         */
        private final String name;
        private final IVariableImpl value;
        private DebugException exp;
        private final boolean error;
        private String errorText;

        /**
         * Builds the result from entry idx of the packet, taking the name, a variable for the node
         * and the packet's failure flag for that entry.
         */
        public WatchExprResult(AbstractSapJvmDebugTarget target, ExpressionVariableTreePacket list, int idx) {
            VariableTreePacket.VariableNode node = list.getVariable(idx);
            name = node.getName();
            value = new IVariableImpl(target, node, null, idx, list.getThreadId(), list.getFrameIndex(), IVariableImpl.Type.EXPRESSION);
            error = list.hasEvaluationFailed(idx);
            initErrorText();
        }

        public WatchExprResult(String name, IVariableImpl value, boolean error) {
            this.name = name;
            this.value = value;
            this.error = error;
            initErrorText();
        }

        /**
         * For a failed evaluation, the message is the variable's value string; if reading it
         * throws, a localized fallback text is used instead.
         */
        private void initErrorText() {
            if (error) {
                try {
                    errorText = value.getValue().getValueString();
                }
                catch (DebugException e) {
                    errorText = I18n._s("Expression could not be evaluated!");
                }
            }
        }

        @Override
        public boolean hasErrors() {
            return error;
        }

        /**
         * Failed results have no value. A DebugException while reading the value is kept so
         * getException can report it.
         */
        @Override
        public IValue getValue() {
            if (error) {
                return null;
            }

            try {
                return value.getValue();
            }
            catch (DebugException e) {
                exp = e;
                return null;
            }
        }

        @Override
        public String getExpressionText() {
            return name;
        }

        /**
         * Always null for failed results, even if an exception was stored.
         */
        @Override
        public DebugException getException() {
            if (error) {
                return null;
            }

            return exp;
        }

        /**
         * One message for a failed result, otherwise an empty array.
         */
        @Override
        public String[] getErrorMessages() {
            if (error) {
                return new String[] { errorText };
            }

            return new String[0];
        }

        public IVariableImpl getVariable() {
            return value;
        }
    }

    /**
     * Cancels any pending send and schedules a new one 250 ms later, so during fast changes only
     * the last selection is sent. For example, selections at 0, 100 and 200 ms send only the
     * third, at about 450 ms.
     */
    private void sendSelectionCommand(List<IVariableImpl> vars) {

        Timer timer = DebuggingViewsController.getSelectionTimer();

        // Synchronizes on the shared timer, the same monitor the task uses when clearing
        // selectionTask.
        synchronized (timer) {
            if (selectionTask != null) {
                selectionTask.cancel();
            }

            selectionTask = new SlectionTask(vars);
            timer.schedule(selectionTask, 250);
        }
    }

    /**
     * Timer task that sends the selection it was created with.
     */
    private class SlectionTask extends TimerTask {

        List<IVariableImpl> vars;

        public SlectionTask(List<IVariableImpl> vars) {
            this.vars = vars;
        }

        @Override
        public void run() {
            // Always sends an add-selection packet. An empty list sends a selection with no paths.
            sendBackendSelection(0, -1, true, vars.toArray(new IVariableImpl[vars.size()]));

            // Clears the pending reference under the timer's monitor, matching
            // sendSelectionCommand.
            synchronized (DebuggingViewsController.getSelectionTimer()) {
                selectionTask = null;
            }
        }
    }
}
