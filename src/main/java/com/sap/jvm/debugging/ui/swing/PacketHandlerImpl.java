/*
 * Receives packets on the Swing event thread, posted there by PacketDispatcher, and sends each
 * kind to the view that shows it. Thread lists go to the thread manager, local and expression
 * trees to the locals and expressions managers, breakpoint lists to the breakpoint manager, and
 * disassembly to the source code manager. Detail formatter and logical structure lists go to both
 * the locals and the expressions manager. Three failure packets are shown as modal error dialogs.
 * The other packet kinds either assert false or, for hover expression trees, are ignored.
 */
package com.sap.jvm.debugging.ui.swing;

import com.sap.jvm.debugging.controller.packets.ConditionalBreakpointFailurePacket;
import com.sap.jvm.debugging.controller.packets.ConnectPacket;
import com.sap.jvm.debugging.controller.packets.ConnectToPidPacket;
import com.sap.jvm.debugging.controller.packets.DisassembledClassPacket;
import com.sap.jvm.debugging.controller.packets.ExitVmPacket;
import com.sap.jvm.debugging.controller.packets.HotCodeReplacementErrorPacket;
import com.sap.jvm.debugging.controller.packets.HotCodeReplacementPacket;
import com.sap.jvm.debugging.controller.packets.PacketHandler;
import com.sap.jvm.debugging.controller.packets.RefreshPacket;
import com.sap.jvm.debugging.controller.packets.RequestDisassemblyByNamePacket;
import com.sap.jvm.debugging.controller.packets.RequestDisassemblyByThreadPacket;
import com.sap.jvm.debugging.controller.packets.ResumeAllThreadsPacket;
import com.sap.jvm.debugging.controller.packets.ResumeThreadPacket;
import com.sap.jvm.debugging.controller.packets.ShutdownPacket;
import com.sap.jvm.debugging.controller.packets.StartDebuggingPacket;
import com.sap.jvm.debugging.controller.packets.StepThreadPacket;
import com.sap.jvm.debugging.controller.packets.SuspendAllThreadsPacket;
import com.sap.jvm.debugging.controller.packets.SuspendThreadPacket;
import com.sap.jvm.debugging.controller.packets.ThreadListDeltaPacket;
import com.sap.jvm.debugging.controller.packets.ThreadListFilterPacket;
import com.sap.jvm.debugging.controller.packets.ThreadListPacket;
import com.sap.jvm.debugging.controller.packets.ThreadListSelectPacket;
import com.sap.jvm.debugging.controller.packets.breakpoints.BreakpointListPacket;
import com.sap.jvm.debugging.controller.packets.breakpoints.SkipAllBreakpointsPacket;
import com.sap.jvm.debugging.controller.packets.variables.AddDetailFormattersPacket;
import com.sap.jvm.debugging.controller.packets.variables.AddExpressionPacket;
import com.sap.jvm.debugging.controller.packets.variables.AddHoverExpressionPacket;
import com.sap.jvm.debugging.controller.packets.variables.AddLogicalStructuresPacket;
import com.sap.jvm.debugging.controller.packets.variables.ChangeExpressionPacket;
import com.sap.jvm.debugging.controller.packets.variables.DetailFormattersListPacket;
import com.sap.jvm.debugging.controller.packets.variables.EvalExpressionPacket;
import com.sap.jvm.debugging.controller.packets.variables.ExpressionVariableExpansionPacket;
import com.sap.jvm.debugging.controller.packets.variables.ExpressionVariableFilterPacket;
import com.sap.jvm.debugging.controller.packets.variables.ExpressionVariableSelectPacket;
import com.sap.jvm.debugging.controller.packets.variables.ExpressionVariableSetExpressionPacket;
import com.sap.jvm.debugging.controller.packets.variables.ExpressionVariableSetPacket;
import com.sap.jvm.debugging.controller.packets.variables.ExpressionVariableTreePacket;
import com.sap.jvm.debugging.controller.packets.variables.HoverExpressionExpansionPacket;
import com.sap.jvm.debugging.controller.packets.variables.HoverExpressionSelectPacket;
import com.sap.jvm.debugging.controller.packets.variables.HoverExpressionTreePacket;
import com.sap.jvm.debugging.controller.packets.variables.LocalVariableExpansionPacket;
import com.sap.jvm.debugging.controller.packets.variables.LocalVariableFilterPacket;
import com.sap.jvm.debugging.controller.packets.variables.LocalVariableSelectPacket;
import com.sap.jvm.debugging.controller.packets.variables.LocalVariableSetExpressionPacket;
import com.sap.jvm.debugging.controller.packets.variables.LocalVariableSetPacket;
import com.sap.jvm.debugging.controller.packets.variables.LocalVariableTreePacket;
import com.sap.jvm.debugging.controller.packets.variables.LogicalStructuresListPacket;
import com.sap.jvm.debugging.controller.packets.variables.RemoveDetailFormattersPacket;
import com.sap.jvm.debugging.controller.packets.variables.RemoveExpressionPacket;
import com.sap.jvm.debugging.controller.packets.variables.RemoveHoverExpressionPacket;
import com.sap.jvm.debugging.controller.packets.variables.RemoveLogicalStructurePacket;
import com.sap.jvm.debugging.controller.packets.variables.VariableAssignmentFailurePacket;
import com.sap.jvm.debugging.ui.swing.source.SourceCodeManager;

import javax.swing.JOptionPane;

/**
 * The <code>PacketHandlerImpl</code> is the GUI internal packet handler.
 * 
 */
public class PacketHandlerImpl implements PacketHandler {

    /**
     * These managers are used only to route packets and are never replaced after construction.
     */
    private final ThreadManager      threadManager;
    private final LocalsManager      localsManager;
    private final BreakpointManager  breakpointManager;
    private final ExpressionManager  expressionsManager;
    private final SourceCodeManager  sourceCodeManager;

    public PacketHandlerImpl(final ThreadManager threadManager, final LocalsManager localsManager,
            final BreakpointManager breakpointManager, final ExpressionManager expressionsManager,
            final SourceCodeManager sourceCodeManager) {

        this.threadManager = threadManager;
        this.localsManager = localsManager;
        this.breakpointManager = breakpointManager;
        this.expressionsManager = expressionsManager;
        this.sourceCodeManager = sourceCodeManager;
    }

    /**
     * The handler holds nothing that needs releasing.
     */
    public void close() {
        // do nothing
    }

    @Override
    public void handle(final ThreadListPacket packet) {
        // A full thread list replaces what the thread manager shows.
        threadManager.setThreads(packet);
    }

    @Override
    public void handle(final ThreadListDeltaPacket packet) {
        // With assertions enabled, receiving this packet throws AssertionError on the event
        // thread. With assertions disabled, the packet is dropped without effect. The same holds
        // for every handler below that asserts false.
        assert (false); // not handled in this GUI
    }

    @Override
    public void handle(final ConnectPacket packet) {
        assert (false); // not handled in this GUI
    }

    @Override
    public void handle(final SuspendAllThreadsPacket packet) {
        assert (false); // not handled in this GUI
    }

    @Override
    public void handle(final ResumeAllThreadsPacket packet) {
        assert (false); // not handled in this GUI
    }

    @Override
    public void handle(final SuspendThreadPacket packet) {
        assert (false); // not handled in this GUI
    }

    @Override
    public void handle(final ResumeThreadPacket packet) {
        assert (false); // not handled in this GUI
    }

    @Override
    public void handle(final ThreadListSelectPacket packet) {
        assert (false); // not handled in this GUI
    }

    @Override
    public void handle(final LocalVariableTreePacket packet) {
        // Goes through LocalsManager.setLocals, which forwards to setVariables.
        localsManager.setLocals(packet);
    }

    @Override
    public void handle(final ExpressionVariableTreePacket packet) {
        // Expression trees go to the expressions view, just as local trees go to the locals view.
        expressionsManager.setExpressions(packet);
    }

    @Override
    public void handle(final LocalVariableExpansionPacket packet) {
        // LocalsManager builds packets of this kind for the write queue; receiving one back here
        // is not expected.
        assert (false); // not handled in this GUI
    }

    @Override
    public void handle(final ExpressionVariableExpansionPacket packet) {
        assert (false); // not handled in this GUI
    }

    @Override
    public void handle(final LocalVariableFilterPacket packet) {
        // LocalsManager builds filter packets from its toolbar state and sends them out; this GUI
        // never expects one to come in.
        assert (false); // not handled in this GUI
    }

    @Override
    public void handle(final ExpressionVariableFilterPacket packet) {
        assert (false); // not handled in this GUI
    }

    @Override
    public void handle(final StepThreadPacket packet) {
        assert (false); // not handled in this GUI
    }

    @Override
    public void handle(final LocalVariableSelectPacket packet) {
        // LocalsManager's select factory produces this kind for the write queue.
        assert (false); // not handled in this GUI
    }

    @Override
    public void handle(final ExpressionVariableSelectPacket packet) {
        assert (false); // not handled in this GUI
    }

    @Override
    public void handle(final LocalVariableSetPacket packet) {
        // This is the kind built by LocalsManager.createVariableSetPacket for outgoing value
        // changes.
        assert (false); // not handled in this GUI
    }

    @Override
    public void handle(final ExpressionVariableSetPacket packet) {
        assert (false); // not handled in this GUI
    }

    @Override
    public void handle(final AddExpressionPacket packet) {
        assert (false); // not handled in this GUI
    }

    @Override
    public void handle(final ChangeExpressionPacket packet) {
        assert (false); // not handled in this GUI
    }

    @Override
    public void handle(final RemoveExpressionPacket packet) {
        assert (false); // not handled in this GUI
    }

    @Override
    public void handle(final EvalExpressionPacket packet) {
        assert (false); // not handled in this GUI
    }

    @Override
    public void handle(final LocalVariableSetExpressionPacket packet) {
        // This is the kind built by LocalsManager.createVariableSetExpressionPacket; only the
        // outgoing direction is used.
        assert (false); // not handled in this GUI
    }

    @Override
    public void handle(final ExpressionVariableSetExpressionPacket packet) {
        assert (false); // not handled in this GUI
    }

    @Override
    public void handle(final VariableAssignmentFailurePacket packet) {
        // With a null parent, the dialog is not tied to any window. Because it is modal and runs
        // on the event thread, packets posted after this one wait until the user closes it.
        JOptionPane.showMessageDialog(null, packet.getMessage(), "Variable Assignment Failure", JOptionPane.ERROR_MESSAGE);
    }

    @Override
    public void handle(final ConditionalBreakpointFailurePacket packet) {
        // The breakpoint name is quoted in the first line, and the evaluation message follows on a
        // new line.
        JOptionPane.showMessageDialog(null, "The condition of breakpoint '" + packet.getName()
                + "' failed to evaluate:\n" + packet.getMessage(), "Conditional Breakpoint Failure",
                JOptionPane.ERROR_MESSAGE);
    }

    @Override
    public void handle(final HotCodeReplacementPacket packet) {
        assert (false); // not handled in this GUI
    }

    @Override
    public void handle(final HotCodeReplacementErrorPacket packet) {
        // A failed hot code replacement is reported only by this dialog; the views are not
        // changed.
        JOptionPane.showMessageDialog(null, "The hot code replacement failed:\n" + packet.getMessage(),
                "Hot Code Replacement Error", JOptionPane.ERROR_MESSAGE);
    }

    @Override
    public void handle(final ShutdownPacket packet) {
        assert (false); // not handled in this GUI
    }

    @Override
    public void handle(final AddDetailFormattersPacket packet) {
        assert (false); // not handled in this GUI
    }

    @Override
    public void handle(final RemoveDetailFormattersPacket packet) {
        assert (false); // not handled in this GUI
    }

    @Override
    public void handle(final DetailFormattersListPacket packet) {
        // Both managers receive the same packet, so locals and expressions are formatted with the
        // same detail formatter list.
        localsManager.setDetailFormatters(packet);
        expressionsManager.setDetailFormatters(packet);
    }

    @Override
    public void handle(final AddLogicalStructuresPacket packet) {
        assert (false); // not handled in this GUI
    }

    @Override
    public void handle(final RemoveLogicalStructurePacket packet) {
        assert (false); // not handled in this GUI
    }

    @Override
    public void handle(final LogicalStructuresListPacket packet) {
        // As with detail formatters, one logical structure list is shared by both variable views.
        localsManager.setLogicalStructures(packet);
        expressionsManager.setLogicalStructures(packet);
    }

    @Override
    public void handle(final RefreshPacket packet) {
        assert (false); // not handled in this GUI
    }

    @Override
    public void handle(final RequestDisassemblyByNamePacket packet) {
        assert (false); // not handled in this GUI
    }

    @Override
    public void handle(final RequestDisassemblyByThreadPacket packet) {
        assert (false); // not handled in this GUI
    }

    @Override
    public void handle(final DisassembledClassPacket packet) {
        // Disassembly arrives as a reply packet and is shown by the source code manager.
        sourceCodeManager.showDisassembly(packet);
    }

    @Override
    public void handle(final ExitVmPacket packet) {
        assert (false); // not handled in this GUI
    }

    @Override
    public void handle(BreakpointListPacket packet) {
        // The breakpoint list replaces what the breakpoint view shows.
        this.breakpointManager.setBreakpoints(packet);
    }

    /**
     * Hover trees are accepted without an assertion, so receiving one never raises an error, even
     * with assertions enabled.
     */
    @Override
    public void handle(HoverExpressionTreePacket packet) {
        // no handling currently
    }

    @Override
    public void handle(AddHoverExpressionPacket packet) {
        assert (false); // not handled in this GUI
    }

    @Override
    public void handle(RemoveHoverExpressionPacket packet) {
        assert (false); // not handled in this GUI
    }

    @Override
    public void handle(HoverExpressionExpansionPacket packet) {
        assert (false); // not handled in this GUI
    }

    @Override
    public void handle(HoverExpressionSelectPacket packet) {
        assert (false); // not handled in this GUI
    }

    @Override
    public void handle(ThreadListFilterPacket packet) {
        assert (false); // not handled in this GUI
    }

	@Override
	public void handle(SkipAllBreakpointsPacket skipAllBreakpointsPacket) {
	    assert (false); // not handled in this GUI		
	}

	@Override
	public void handle(StartDebuggingPacket startDebuggingPacket) {
		assert (false); // not handled in this GUI
	}

	@Override
	public void handle(ConnectToPidPacket connectToPidPacket) {
		assert (false); // not handled in this GUI
	}
}
