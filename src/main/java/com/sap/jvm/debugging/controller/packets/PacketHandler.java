/*
 * Double-dispatch target for packets. Each implementation's dispatch calls handle(this), and
 * because this has the concrete class's static type, Java picks the overload for the interface
 * that class implements, for example handle(ConnectPacket) for ConnectPacketImpl. Receivers
 * therefore get typed packets without casting or branching on DebuggingTag. A new packet type
 * needs its own overload here, and every implementing handler must then supply it. close takes no
 * packet and stands apart from packet handling.
 */
package com.sap.jvm.debugging.controller.packets;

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

public interface PacketHandler {

	void close();

	void handle(ThreadListPacket packet);

	/**
	 * Reached from ConnectPacketImpl.dispatch; the packet gives a host name and a port.
	 */
	void handle(ConnectPacket packet);

	/**
	 * Reached from ConnectToPidPacketImpl.dispatch, which carries a single int process id.
	 */
	void handle(ConnectToPidPacket packet);

	void handle(SuspendAllThreadsPacket packet);

	void handle(ResumeAllThreadsPacket packet);

	void handle(SuspendThreadPacket packet);

	void handle(ResumeThreadPacket packet);

	void handle(ThreadListSelectPacket packet);

	/**
	 * Local variables, expressions and hover expressions each have their own family of overloads,
	 * such as tree, expansion and select, so a handler must cover each view separately.
	 */
	void handle(LocalVariableTreePacket packet);

	void handle(ExpressionVariableTreePacket packet);

	void handle(HoverExpressionTreePacket packet);

	void handle(LocalVariableExpansionPacket packet);

	void handle(ExpressionVariableExpansionPacket packet);

	void handle(LocalVariableFilterPacket packet);

	void handle(ExpressionVariableFilterPacket packet);

	void handle(StepThreadPacket packet);

	void handle(LocalVariableSelectPacket packet);

	void handle(ExpressionVariableSelectPacket packet);

	void handle(LocalVariableSetPacket packet);

	void handle(ExpressionVariableSetPacket packet);

	void handle(AddExpressionPacket packet);

	void handle(ChangeExpressionPacket packet);

	void handle(RemoveExpressionPacket packet);

	void handle(LocalVariableSetExpressionPacket packet);

	void handle(ExpressionVariableSetExpressionPacket packet);

	void handle(AddHoverExpressionPacket packet);

	void handle(RemoveHoverExpressionPacket packet);

	void handle(HoverExpressionExpansionPacket packet);

	void handle(HoverExpressionSelectPacket packet);

	void handle(VariableAssignmentFailurePacket packet);

	void handle(ConditionalBreakpointFailurePacket packet);

	/**
	 * Reached from HotCodeReplacementPacketImpl.dispatch. Its getBytes returns a fresh copy on
	 * every call, so a handler may modify that copy without affecting the packet.
	 */
	void handle(HotCodeReplacementPacket packet);

	void handle(HotCodeReplacementErrorPacket packet);

	void handle(ShutdownPacket packet);

	void handle(AddDetailFormattersPacket packet);

	void handle(RemoveDetailFormattersPacket packet);

	void handle(DetailFormattersListPacket packet);

	void handle(AddLogicalStructuresPacket packet);

	void handle(RemoveLogicalStructurePacket packet);

	void handle(LogicalStructuresListPacket packet);

	/**
	 * RefreshPacket has no fields, so this overload acts on the packet type alone.
	 */
	void handle(RefreshPacket packet);

	/**
	 * Reached from RequestDisassemblyByNamePacketImpl.dispatch; both include flags read as true
	 * when the sender left them out.
	 */
	void handle(RequestDisassemblyByNamePacket packet);

	/**
	 * Reached from RequestDisassemblyByThreadPacketImpl.dispatch, which also defaults any absent
	 * include flags to true.
	 */
	void handle(RequestDisassemblyByThreadPacket packet);

	void handle(DisassembledClassPacket packet);

	/**
	 * Reached from ExitVmPacketImpl.dispatch, which carries one int exit code.
	 */
	void handle(ExitVmPacket packet);

	void handle(BreakpointListPacket packet);

	void handle(ThreadListFilterPacket packet);

	void handle(EvalExpressionPacket packet);

	void handle(SkipAllBreakpointsPacket packet);

	void handle(StartDebuggingPacket packet);

	void handle(ThreadListDeltaPacket packet);

}
