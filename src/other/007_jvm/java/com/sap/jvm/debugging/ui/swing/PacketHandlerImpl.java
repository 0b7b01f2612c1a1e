/*
 * Receives packets from the debugger controller and routes each kind that carries display data to
 * the Swing manager for that view. Thread-list, local-variable-tree, expression-tree,
 * breakpoint-list and disassembly packets each go to one manager. Detail-formatter and
 * logical-structure lists go to both the locals manager and the expression manager, and three
 * failure packets become modal error dialogs. Every other packet type hits an assert false, except
 * the hover-expression tree, which is dropped without effect. The handler keeps no state of its
 * own beyond the five manager references fixed at construction.
 */
package com.sap.jvm.debugging.ui.swing;

import com.sap.jvm.debugging.controller.packets.ConditionalBreakpointFailurePacket;
import com.sap.jvm.debugging.controller.packets.ConnectPacket;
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

import javax.swing.JOptionPane;

/**
 * There is one handle overload per packet type. Java picks an overload by the argument's static
 * type, so a caller must pass the concrete packet class for the matching method to run.
 */
public class PacketHandlerImpl implements PacketHandler {
	/**
	 * The constructor stores the managers as given, with no null checks. A null manager fails with
	 * a NullPointerException only when a packet routed to it arrives.
	 */
	private final ThreadManager threadManager;
	private final LocalsManager localsManager;
	private final BreakpointManager breakpointManager;
	private final ExpressionManager expressionsManager;
	private final SourceCodeManager sourceCodeManager;

	public PacketHandlerImpl(final ThreadManager threadManager,
	                         final LocalsManager localsManager,
	                         final BreakpointManager breakpointManager,
	                         final ExpressionManager expressionsManager,
	                         final SourceCodeManager sourceCodeManager)
	{
		this.threadManager = threadManager;
		this.localsManager = localsManager;
		this.breakpointManager = breakpointManager;
		this.expressionsManager = expressionsManager;
		this.sourceCodeManager = sourceCodeManager;
	}

	/**
	 * Nothing is released here: the handler owns no threads, streams or windows, and it does not
	 * close the managers.
	 */
	public void close() {
	}

	@Override
	public void handle(ThreadListPacket packet) {
		threadManager.setThreads(packet);
	}

	@Override
	public void handle(ThreadListDeltaPacket packet) {
		// With assertions enabled, a packet of this type throws AssertionError into whatever code
		// is delivering packets. With assertions disabled, which is the JVM default, the packet is
		// ignored without a trace. The same holds for every other assert false handler below.
		assert false;
	}

	@Override
	public void handle(ConnectPacket packet) {
		assert false;
	}

	@Override
	public void handle(SuspendAllThreadsPacket packet) {
		assert false;
	}

	@Override
	public void handle(ResumeAllThreadsPacket packet) {
		assert false;
	}

	@Override
	public void handle(SuspendThreadPacket packet) {
		assert false;
	}

	@Override
	public void handle(ResumeThreadPacket packet) {
		assert false;
	}

	@Override
	public void handle(ThreadListSelectPacket packet) {
		assert false;
	}

	@Override
	public void handle(LocalVariableTreePacket packet) {
		// Passes the packet reference on without copying or inspecting it, so the manager sees
		// exactly the tree the controller sent.
		localsManager.setLocals(packet);
	}

	@Override
	public void handle(ExpressionVariableTreePacket packet) {
		expressionsManager.setExpressions(packet);
	}

	@Override
	public void handle(LocalVariableExpansionPacket packet) {
		assert false;
	}

	@Override
	public void handle(ExpressionVariableExpansionPacket packet) {
		assert false;
	}

	@Override
	public void handle(LocalVariableFilterPacket packet) {
		assert false;
	}

	@Override
	public void handle(ExpressionVariableFilterPacket packet) {
		assert false;
	}

	@Override
	public void handle(StepThreadPacket packet) {
		assert false;
	}

	@Override
	public void handle(LocalVariableSelectPacket packet) {
		assert false;
	}

	@Override
	public void handle(ExpressionVariableSelectPacket packet) {
		assert false;
	}

	@Override
	public void handle(LocalVariableSetPacket packet) {
		assert false;
	}

	@Override
	public void handle(ExpressionVariableSetPacket packet) {
		assert false;
	}

	@Override
	public void handle(AddExpressionPacket packet) {
		assert false;
	}

	@Override
	public void handle(ChangeExpressionPacket packet) {
		assert false;
	}

	@Override
	public void handle(RemoveExpressionPacket packet) {
		assert false;
	}

	@Override
	public void handle(EvalExpressionPacket packet) {
		assert false;
	}

	@Override
	public void handle(LocalVariableSetExpressionPacket packet) {
		assert false;
	}

	@Override
	public void handle(ExpressionVariableSetExpressionPacket packet) {
		assert false;
	}

	@Override
	public void handle(VariableAssignmentFailurePacket packet) {
		// showMessageDialog with a null parent centres the dialog on the screen and is modal. This
		// call returns only after the user closes the dialog, so it holds up the thread that
		// delivered the packet until then.
		JOptionPane.showMessageDialog(null, packet.getMessage(), "Variable Assignment Failure", JOptionPane.ERROR_MESSAGE);
	}

	@Override
	public void handle(ConditionalBreakpointFailurePacket packet) {
		// The text is a fixed lead-in, the name in quotes, a newline, then the message. For a
		// breakpoint named b1 and the message "x cannot be resolved", the first line reads The
		// condition of breakpoint 'b1' failed to evaluate: and the second line reads x cannot be
		// resolved.
		JOptionPane.showMessageDialog(null,
		                              new StringBuilder()
		                              .append("The condition of breakpoint '")
		                              .append(packet.getName())
		                              .append("' failed to evaluate:\n")
		                              .append(packet.getMessage())
		                              .toString(),
		                              "Conditional Breakpoint Failure",
		                              JOptionPane.ERROR_MESSAGE);
	}

	@Override
	public void handle(HotCodeReplacementPacket packet) {
		// Unlike HotCodeReplacementErrorPacket below, which shows a dialog, this packet type falls
		// under the assert false rule.
		assert false;
	}

	@Override
	public void handle(HotCodeReplacementErrorPacket packet) {
		// Uses the same modal dialog pattern as the other failures, with the controller's message
		// on the line after a fixed heading.
		JOptionPane.showMessageDialog(null,
		                              new StringBuilder()
		                              .append("The hot code replacement failed:\n")
		                              .append(packet.getMessage())
		                              .toString(),
		                              "Hot Code Replacement Error",
		                              JOptionPane.ERROR_MESSAGE);
	}

	@Override
	public void handle(ShutdownPacket packet) {
		assert false;
	}

	@Override
	public void handle(AddDetailFormattersPacket packet) {
		assert false;
	}

	@Override
	public void handle(RemoveDetailFormattersPacket packet) {
		assert false;
	}

	@Override
	public void handle(DetailFormattersListPacket packet) {
		// The same packet goes to both managers, locals first. If the first call throws, the
		// expression view keeps its old formatters, so the two views can disagree.
		localsManager.setDetailFormatters(packet);
		expressionsManager.setDetailFormatters(packet);
	}

	@Override
	public void handle(AddLogicalStructuresPacket packet) {
		assert false;
	}

	@Override
	public void handle(RemoveLogicalStructurePacket packet) {
		assert false;
	}

	@Override
	public void handle(LogicalStructuresListPacket packet) {
		// Works like the detail-formatter case: one list is shared by both views and they are
		// updated in the same order, with the same risk if the first call throws.
		localsManager.setLogicalStructures(packet);
		expressionsManager.setLogicalStructures(packet);
	}

	@Override
	public void handle(RefreshPacket packet) {
		assert false;
	}

	@Override
	public void handle(RequestDisassemblyByNamePacket packet) {
		assert false;
	}

	@Override
	public void handle(RequestDisassemblyByThreadPacket packet) {
		assert false;
	}

	@Override
	public void handle(DisassembledClassPacket packet) {
		// Disassembly replies are the only packets routed to the source code manager.
		sourceCodeManager.showDisassembly(packet);
	}

	@Override
	public void handle(ExitVmPacket packet) {
		assert false;
	}

	@Override
	public void handle(BreakpointListPacket packet) {
		// The breakpoint manager is reached only through this packet type.
		breakpointManager.setBreakpoints(packet);
	}

	/**
	 * Unlike the assert false handlers, this one ignores its packet whether or not assertions are
	 * enabled, so hover-expression trees never reach any manager.
	 */
	@Override
	public void handle(HoverExpressionTreePacket packet) {
	}

	@Override
	public void handle(AddHoverExpressionPacket packet) {
		assert false;
	}

	@Override
	public void handle(RemoveHoverExpressionPacket packet) {
		assert false;
	}

	@Override
	public void handle(HoverExpressionExpansionPacket packet) {
		assert false;
	}

	@Override
	public void handle(HoverExpressionSelectPacket packet) {
		assert false;
	}

	@Override
	public void handle(ThreadListFilterPacket packet) {
		assert false;
	}

	@Override
	public void handle(SkipAllBreakpointsPacket packet) {
		// Skip-all breakpoint packets are not passed to the breakpoint manager and fall under the
		// assert false rule.
		assert false;
	}

	@Override
	public void handle(StartDebuggingPacket packet) {
		assert false;
	}

}
