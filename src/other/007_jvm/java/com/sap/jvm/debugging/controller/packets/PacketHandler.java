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

/**
 * Visitor target for packet dispatch. Each packet's dispatch calls handler.handle(this), and Java
 * picks the overload from the static type of this, so every packet interface needs its own
 * overload here. Adding a packet type means adding a method, and every implementor must then
 * implement it. Overloads are chosen at compile time, not at run time: a ThreadListDeltaPacket
 * implementation dispatching itself reaches handle(ThreadListDeltaPacket), but code holding it as
 * a plain ThreadListPacket and calling handle directly reaches handle(ThreadListPacket). A class
 * implementing two packet interfaces would make handle(this) ambiguous and fail to compile. Per
 * the close() doc, no handle call is expected once close has been called.
 */
public interface PacketHandler {
	/**
	 * Called when thread list (or current selection) changes.<br>
	 * Is send from debugee to controller.
	 * 
	 * @see ThreadListPacket
	 */
	public void handle(ThreadListPacket packet);

	/**
	 * You are now connected to the debugee.<br>
	 * Is send from controller to debugee.
	 * 
	 * @see ConnectPacket
	 */
	public void handle(ConnectPacket packet);

	/**
	 * Connect to the VM of the given process id.
	 * 
	 * @see ConnectToPidPacket
	 */
	public void handle(ConnectToPidPacket packet);

	/**
	 * Inform the debugee to suspend all threads.<br>
	 * Is send from controller to debugee.
	 * 
	 * @see SuspendAllThreadsPacket
	 */
	public void handle(SuspendAllThreadsPacket packet);

	/**
	 * Inform the debugee to resume all threads.<br>
	 * Is send from controller to debugee.
	 * 
	 * @see ResumeAllThreadsPacket
	 */
	public void handle(ResumeAllThreadsPacket packet);

	/**
	 * Inform the debugee to suspend a thread.<br>
	 * Is send from controller to debugee.
	 * 
	 * @see SuspendThreadPacket
	 */
	public void handle(SuspendThreadPacket packet);

	/**
	 * Inform the debugee to resume a thread.<br>
	 * Is send from controller to debugee.
	 * 
	 * @see ResumeThreadPacket
	 */
	public void handle(ResumeThreadPacket packet);

	/**
	 * Inform the debugee on currently active thread and frame.<br>
	 * Is send from controller to debugee.
	 * 
	 * @see ThreadListSelectPacket
	 */
	public void handle(ThreadListSelectPacket packet);

	/**
	 * Trees of local variables.<br>
	 * Is send from debugee to controller.
	 * 
	 * @see LocalVariableTreePacket
	 */
	public void handle(LocalVariableTreePacket packet);

	/**
	 * Trees of expression variables.<br>
	 * Is send from debugee to controller.
	 * 
	 * @see ExpressionVariableTreePacket
	 */
	public void handle(ExpressionVariableTreePacket packet);

	/**
	 * Trees of hover expression variable.<br>
	 * Is send from debugee to controller.
	 * 
	 * @see HoverExpressionTreePacket
	 */
	public void handle(HoverExpressionTreePacket packet);

	/**
	 * Expansion path of local variables.<br>
	 * Is send from controller to debugee.
	 * 
	 * @see LocalVariableExpansionPacket
	 */
	public void handle(LocalVariableExpansionPacket packet);

	/**
	 * Expansion path of expression variables.<br>
	 * Is send from controller to debugee.
	 * 
	 * @see ExpressionVariableExpansionPacket
	 */
	public void handle(ExpressionVariableExpansionPacket packet);

	/**
	 * Filter set on trees of local variables.<br>
	 * Is send from controller to debugee.
	 * 
	 * @see LocalVariableFilterPacket
	 */
	public void handle(LocalVariableFilterPacket packet);

	/**
	 * Filter set on trees of expression variables.<br>
	 * Is send from controller to debugee.
	 * 
	 * @see ExpressionVariableFilterPacket
	 */
	public void handle(ExpressionVariableFilterPacket packet);

	/**
	 * Inform the debugee to step a thread.<br>
	 * Is send from controller to debugee.
	 * 
	 * @see StepThreadPacket
	 */
	public void handle(StepThreadPacket packet);

	/**
	 * Selected local variable.<br>
	 * Is send from controller to debugee.
	 * 
	 * @see LocalVariableSelectPacket
	 */
	public void handle(LocalVariableSelectPacket packet);

	/**
	 * Selected expression variables.<br>
	 * Is send from controller to debugee.
	 * 
	 * @see ExpressionVariableSelectPacket
	 */
	public void handle(ExpressionVariableSelectPacket packet);

	/**
	 * Set local variable.<br>
	 * Is send from controller to debugee.
	 * 
	 * @see LocalVariableSetPacket
	 */
	public void handle(LocalVariableSetPacket packet);

	/**
	 * Set expression variable.<br>
	 * Is send from controller to debugee.
	 * 
	 * @see ExpressionVariableSetPacket
	 */
	public void handle(ExpressionVariableSetPacket packet);

	/**
	 * Add an expression (a debugger expression).<br>
	 * Is send from controller to debugee.
	 * 
	 * @see AddExpressionPacket
	 */
	public void handle(AddExpressionPacket packet);

	/**
	 * Change an expression (a debugger expression).<br>
	 * Is send from controller to debugee.
	 * 
	 * @see ChangeExpressionPacket
	 */
	public void handle(ChangeExpressionPacket packet);

	/**
	 * Remove an expression (a debugger expression).<br>
	 * Is send from controller to debugee.
	 * 
	 * @see RemoveExpressionPacket
	 */
	public void handle(RemoveExpressionPacket packet);

	/**
	 * Set the expression in the local variables view.<br>
	 * Is send from controller to debugee.
	 * 
	 * @see LocalVariableSetExpressionPacket
	 */
	public void handle(LocalVariableSetExpressionPacket packet);

	/**
	 * Set the expression in the expressions view.<br>
	 * Is send from controller to debugee.
	 * 
	 * @see ExpressionVariableSetExpressionPacket
	 */
	public void handle(ExpressionVariableSetExpressionPacket packet);

	/**
	 * Add an expression to the source view.<br>
	 * Is send from controller to debugee.
	 * 
	 * @see AddHoverExpressionPacket
	 */
	public void handle(AddHoverExpressionPacket packet);

	/**
	 * Remove an expression from the source view.<br>
	 * Is send from controller to debugee.
	 * 
	 * @see RemoveHoverExpressionPacket
	 */
	public void handle(RemoveHoverExpressionPacket packet);

	/**
	 * Expansion path of hover expressions.<br>
	 * Is send from controller to debugee.
	 * 
	 * @see HoverExpressionExpansionPacket
	 */
	public void handle(HoverExpressionExpansionPacket packet);

	/**
	 * Selected hover expressions.<br>
	 * Is send from controller to debugee.
	 * 
	 * @see HoverExpressionSelectPacket
	 */
	public void handle(HoverExpressionSelectPacket packet);

	/**
	 * Setting a local or expression variable failed.<br>
	 * Is send from debugee to controller.
	 * 
	 * @see VariableAssignmentFailurePacket
	 */
	public void handle(VariableAssignmentFailurePacket packet);

	/**
	 * Setting a conditional breakpoint failed, because the condition is invalid.<br>
	 * Is send from debugee to controller.
	 * 
	 * @see ConditionalBreakpointFailurePacket
	 */
	public void handle(ConditionalBreakpointFailurePacket packet);

	/**
	 * Success code of hot code replacement.<br>
	 * Is send from debugee to controller.
	 * 
	 * @see HotCodeReplacementPacket
	 */
	public void handle(HotCodeReplacementPacket packet);

	/**
	 * Error code response after hot code replacement.<br>
	 * Is send from debugee to controller.
	 * 
	 * @see HotCodeReplacementErrorPacket
	 */
	public void handle(HotCodeReplacementErrorPacket packet);

	/**
	 * Shutdown.
	 * 
	 * @see ShutdownPacket
	 */
	public void handle(ShutdownPacket packet);

	/**
	 * Add detail formatters.<br>
	 * Is send from controller to debugee.
	 * 
	 * @see AddDetailFormattersPacket
	 */
	public void handle(AddDetailFormattersPacket packet);

	/**
	 * Remove detail formatters.<br>
	 * Is send from controller to debugee.
	 * 
	 * @see RemoveDetailFormattersPacket
	 */
	public void handle(RemoveDetailFormattersPacket packet);

	/**
	 * List of detail formatters.<br>
	 * Is send from debugee to controller.
	 * 
	 * @see DetailFormattersListPacket
	 */
	public void handle(DetailFormattersListPacket packet);

	/**
	 * Add logical structures.<br>
	 * Is send from controller to debugee.
	 * 
	 * @see AddLogicalStructuresPacket
	 */
	public void handle(AddLogicalStructuresPacket packet);

	/**
	 * Remove logical structures.<br>
	 * Is send from controller to debugee.
	 * 
	 * @see RemoveLogicalStructurePacket
	 */
	public void handle(RemoveLogicalStructurePacket packet);

	/**
	 * List of logical structures.<br>
	 * Is send from debugee to controller.
	 * 
	 * @see LogicalStructuresListPacket
	 */
	public void handle(LogicalStructuresListPacket packet);

	/**
	 * Refresh all the variables, even debugger agent.<br>
	 * Is send from controller to debugee.
	 * 
	 * @see RefreshPacket
	 */
	public void handle(RefreshPacket packet);

	/**
	 * Request disassembly by class name.<br>
	 * Is send from controller to debugee.
	 * 
	 * @see RequestDisassemblyByNamePacket
	 */
	public void handle(RequestDisassemblyByNamePacket packet);

	/**
	 * Request disassembly by thread.<br>
	 * Is send from controller to debugee.
	 * 
	 * @see RequestDisassemblyByThreadPacket
	 */
	public void handle(RequestDisassemblyByThreadPacket packet);

	/**
	 * Update disassembly Editor.<br>
	 * Is send from debugee to controller.
	 * 
	 * @see DisassembledClassPacket
	 */
	public void handle(DisassembledClassPacket packet);

	/**
	 * Exit VM.<br>
	 * Is send from controller to debugee.
	 * 
	 * @see ExitVmPacket
	 */
	void handle(ExitVmPacket packet);

	/**
	 * List of all breakpoints.<br>
	 * Is send from controller to debugee.
	 * 
	 * @see BreakpointListPacket
	 */
	void handle(BreakpointListPacket packet);

	/**
	 * Requests a thread list with filtering the running system threads and/or
	 * contain only actual changed deltas..<br>
	 * Is send from controller to debugee.
	 * 
	 * @see ThreadListFilterPacket
	 */
	public void handle(ThreadListFilterPacket packet);

	/**
	 * Eval expression.<br>
	 * Is send from controller to debugee.
	 * 
	 * @see EvalExpressionPacket
	 */
	public void handle(EvalExpressionPacket packet);

	/**
	 * Skip all breakpoints.
	 * Is send from controller to debugee.
	 * @see SkipAllBreakpointsPacket
	 */
	public void handle(SkipAllBreakpointsPacket packet);

	/**
	 * Start the debugging process.
	 * Is send from debugee to controller.
	 * @see StartDebuggingPacket
	 */
	public void handle(StartDebuggingPacket packet);

	/**
	 * Thread list was changed.
	 * Is send from debugee to controller.
	 * @see ThreadListDeltaPacket
	 */
	public void handle(ThreadListDeltaPacket packet);

	/**
	 * Close handler (gives notification, that no more packages will arrive)
	 */
	public void close();
	
}
