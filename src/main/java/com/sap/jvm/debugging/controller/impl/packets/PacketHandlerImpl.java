/*
 * Carries out the requests a debugging client sends over one session against a connected Debugger,
 * and answers by putting response packets on the controller's write queue. Each handler asserts
 * that it runs inside the controller's task execution, so the thread list, the locals, expression
 * and hover trees, the breakpoints and the parked expression packets are only touched from that
 * context. Debugger callbacks for thread changes and breakpoint condition failures are wrapped as
 * Runnables on the task queue for the same reason. setController must come first, and one of the
 * connect or listen methods must set the debugger before debugger-backed packets arrive. Handlers
 * for packet types that this class itself builds as responses only assert false.
 */
package com.sap.jvm.debugging.controller.impl.packets;

import com.sap.jvm.debugging.Debugger;
import com.sap.jvm.debugging.DebuggerFactory;
import com.sap.jvm.debugging.ThreadChanges;
import com.sap.jvm.debugging.ThreadStateListener;
import com.sap.jvm.debugging.breakpoints.Breakpoint;
import com.sap.jvm.debugging.breakpoints.BreakpointLocation;
import com.sap.jvm.debugging.controller.DebuggingController;
import com.sap.jvm.debugging.controller.packets.ConditionalBreakpointFailurePacket;
import com.sap.jvm.debugging.controller.packets.ConnectPacket;
import com.sap.jvm.debugging.controller.packets.ConnectToPidPacket;
import com.sap.jvm.debugging.controller.packets.DebuggingPacket;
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
import com.sap.jvm.debugging.controller.packets.breakpoints.BreakpointListPacketImpl;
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
import com.sap.jvm.debugging.decompiler.AnnotatedPrintStream;
import com.sap.jvm.debugging.exceptions.AssignmentException;
import com.sap.jvm.debugging.exceptions.EvaluationException;
import com.sap.jvm.debugging.presentation.AbstractVariableTreeModel;
import com.sap.jvm.debugging.presentation.BreakpointListModel;
import com.sap.jvm.debugging.presentation.BreakpointNameWithType;
import com.sap.jvm.debugging.presentation.BreakpointSpecification;
import com.sap.jvm.debugging.presentation.ExpressionVariableTreeModel;
import com.sap.jvm.debugging.presentation.LocalVariableTreeModel;
import com.sap.jvm.debugging.presentation.ThreadListModel;
import com.sap.jvm.debugging.presentation.VariableTreeNode;
import com.sap.jvm.debugging.types.ClassHandle;
import com.sap.jvm.debugging.types.FrameHandle;
import com.sap.jvm.debugging.types.ThreadHandle;
import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.inspector.jvmmon.MonitoringController;
import com.sap.jvm.tools.example.debug.expr.ParseException;
import com.sap.jvm.tracing.Tracer;
import com.sap.jvm.tracing.TracerFactory;
import com.sap.jvm.util.concurrent.QueueHelper;
import com.sap.jvm.util.misc.SocketAdapter;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Implementation of {@link PacketHandler}.
 *
 */
public final class PacketHandlerImpl implements PacketHandler {

	/**
	 * Null until setController; almost every method dereferences it without a check, so
	 * setController must run before any packet is handled.
	 */
	private DebuggingController controller  = null;
	/**
	 * Null until a connect or listen call succeeds; each of those asserts it is still null, so one
	 * instance opens at most one connection, and close disconnects it only if it was set.
	 */
	private Debugger            debugger    = null;

	/**
	 * Registered on the thread list model in setController; it re-targets the variable trees when
	 * the selected thread or frame changes and replays parked expression packets.
	 */
	private final ThreadListModel.ThreadSelectionChangeListener selectionListener  = new ThreadSelectionChangeListenerImpl();
	/**
	 * Handed to the breakpoint model on every breakpoint list update, so condition evaluation
	 * failures come back as ConditionalBreakpointFailure packets.
	 */
	private final ConditionFailureListenerImpl                  conditionListener  = new ConditionFailureListenerImpl();
	/**
	 * Add, change and remove expression packets whose model call returned false wait here until a
	 * frame is selected. The list is not synchronized; it is read and written only by handlers and
	 * the selection listener, each of which asserts it runs in task execution.
	 */
	private final LinkedList<DebuggingPacket>             delayedPackets     = new LinkedList<DebuggingPacket>();

	/**
	 * General tracer for warnings and connection failures; its context is also passed to
	 * DebuggerFactory on every connect and listen.
	 */
	private final Tracer tracer;

	/**
	 * Tracer for variable tree traffic (locals, expressions, hover and selection changes).
	 */
	private final Tracer localTracer;
	/**
	 * Tracer for thread list callbacks and thread list packets.
	 */
	private final Tracer threadTracer;
	/**
	 * Passed unchanged to DebuggerFactory by every connect and listen variant.
	 */
	private final String sessionSuffix;

	/**
	 * Wait-for-start flag used by the ConnectPacket and ConnectToPidPacket handlers; only
	 * connect(SocketAdapter, boolean) overwrites it after construction.
	 */
	private boolean defaultWaitForStart;

	/**
	 * Constructor.
	 *
	 * @param context the tracing context
	 * @param sessionSuffix the suffix identifying the session
	 * @param defaultWaitForStart whether or not the VM should automatically start on connect or wait for the first StartDebuggingPacket
	 */
	public PacketHandlerImpl(Object context, String sessionSuffix, boolean defaultWaitForStart) {
		this.sessionSuffix = sessionSuffix;
		this.defaultWaitForStart = defaultWaitForStart;
		// All three tracers share the caller's context and differ only by category, so each area
		// can be traced on its own.
		tracer        = TracerFactory.get(context, "com.sap.jvm.debugging.controller.packets");
		localTracer   = TracerFactory.get(context, "com.sap.jvm.debugging.controller.packets.locals");
		threadTracer  = TracerFactory.get(context, "com.sap.jvm.debugging.controller.packets.threads");
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.debugging.controller.packets.PacketHandler#close()
	 */
	public void close() {
		// A handler that never connected has nothing to release, so close is a no-op then.
		if (debugger != null) debugger.disconnect();
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.debugging.controller.packets.PacketHandler#handle(com.sap.jvm.debugging.controller.packets.ThreadListPacket)
	 */
	public void handle(ThreadListPacket packet) {
		// This packet type is only built by sendThreadList and sent outward; with assertions
		// disabled, receiving it does nothing.
		assert (false);
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.debugging.controller.packets.PacketHandler#handle(com.sap.jvm.debugging.controller.packets.ThreadListDeltaPacket)
	 */
	public void handle(ThreadListDeltaPacket packet) {
		// Built only by sendThreadList in delta mode; incoming, it is ignored when assertions are
		// off.
		assert (false);
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.debugging.controller.packets.PacketHandler#handle(com.sap.jvm.debugging.controller.packets.ConnectPacket)
	 */
	public void handle(ConnectPacket packet) {
		// The hostname and port come from the packet, but the wait-for-start flag comes from the
		// field. A connection failure does not throw here; connect traces it and stops the
		// controller.
		assert (controller.isInTaskExecution());
		connect(packet.getHostname(), packet.getPort(), defaultWaitForStart);
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.debugging.controller.packets.PacketHandler#handle(com.sap.jvm.debugging.controller.packets.ConnectToPidPacket)
	 */
	public void handle(ConnectToPidPacket packet) {
		assert (controller.isInTaskExecution());
		// Attaches via the local monitoring controller by process id; see connect(int, boolean)
		// for the not-found and failure paths.
		connect(packet.getPid(), defaultWaitForStart);
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.debugging.controller.packets.PacketHandler#handle(com.sap.jvm.debugging.controller.packets.ExitVmPacket)
	 */
	public void handle(ExitVmPacket packet) {
		assert (controller.isInTaskExecution());
		// Uses the debugger without a null check, so a connection must already exist when this
		// packet arrives.
		debugger.exitVm(packet.getExitCode());
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.debugging.controller.packets.PacketHandler#handle(com.sap.jvm.debugging.controller.packets.StartDebuggingPacket)
	 */
	public void handle(StartDebuggingPacket packet) {
		assert (controller.isInTaskExecution());
		// Releases a VM that was connected with wait-for-start, as the connect methods document.
		debugger.start();
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.debugging.controller.packets.PacketHandler#handle(com.sap.jvm.debugging.controller.packets.SuspendAllThreadsPacket)
	 */
	public void handle(SuspendAllThreadsPacket packet) {
		assert (controller.isInTaskExecution());
		debugger.suspendAll();
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.debugging.controller.packets.PacketHandler#handle(com.sap.jvm.debugging.controller.packets.ResumeAllThreadsPacket)
	 */
	public void handle(ResumeAllThreadsPacket packet) {
		assert (controller.isInTaskExecution());
		debugger.resumeAll();
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.debugging.controller.packets.PacketHandler#handle(com.sap.jvm.debugging.controller.packets.SuspendThreadPacket)
	 */
	public void handle(SuspendThreadPacket packet) {
		assert (controller.isInTaskExecution());
		// The model returns null for an unknown thread id, and the request is then dropped
		// silently; no response packet is queued by this handler.
		ThreadHandle thread = controller.getThreads().get(packet.getThreadId());
		if (thread != null) thread.suspend();
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.debugging.controller.packets.PacketHandler#handle(com.sap.jvm.debugging.controller.packets.ResumeThreadPacket)
	 */
	public void handle(ResumeThreadPacket packet) {
		assert (controller.isInTaskExecution());
		// Same lookup rule as suspend: an unknown id is ignored and nothing is sent.
		ThreadHandle thread = controller.getThreads().get(packet.getThreadId());
		if (thread != null) thread.resume();
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.debugging.controller.packets.PacketHandler#handle(com.sap.jvm.debugging.controller.packets.ThreadListSelectPacket)
	 */
	public void handle(ThreadListSelectPacket packet) {
		assert (controller.isInTaskExecution());
		// Selects the thread and frame in the model, then sends a thread list that is a delta if
		// the model is in delta mode, because false does not force a complete list.
		controller.getThreads().select(packet.getThreadId(), packet.getFrameIndex());
		sendThreadList(false);
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.debugging.controller.packets.PacketHandler#handle(com.sap.jvm.debugging.controller.packets.LocalVariableTreePacket)
	 */
	public void handle(LocalVariableTreePacket packet) {
		// Variable tree packets are sent from here, never handled.
		assert (false);
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.debugging.controller.packets.PacketHandler#handle(com.sap.jvm.debugging.controller.packets.ExpressionVariableTreePacket)
	 */
	public void handle(ExpressionVariableTreePacket packet) {
		// Outgoing only; an incoming one does nothing when assertions are disabled.
		assert (false);
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.debugging.controller.packets.PacketHandler#handle(com.sap.jvm.debugging.controller.packets.LocalVariableExpansionPacket)
	 */
	public void handle(LocalVariableExpansionPacket packet) {
		assert (controller.isInTaskExecution());
		long     threadId   = packet.getThreadId();
		int      frameIndex = packet.getFrameIndex();
		// Thread id 0 together with frame index -1 is a sentinel for "the model's current target":
		// for example, a packet with (0, -1) while locals show thread 42 frame 3 acts on (42, 3).
		// Any other pair, such as (0, 2), is used as given.
		if (threadId == 0 && frameIndex == -1) {
			threadId   = controller.getLocals().getThreadId();
			frameIndex = controller.getLocals().getFrameIndex();
		}
		// The flag picks expand or collapse of the node at the packet's path in that thread and
		// frame.
		if (packet.isExpanded()) {
			controller.getLocals().expand(threadId, frameIndex, packet.getPath());
		} else {
			controller.getLocals().collapse(threadId, frameIndex, packet.getPath());
		}
		// The response is the full locals tree for the model's own thread, not necessarily the
		// packet's; a null thread is passed if the id is unknown.
		DebuggingPacket response = new LocalVariableTreePacketImpl(controller.getLocals(), controller.getThreads().get(controller.getLocals().getThreadId()));
		QueueHelper.put(controller.getWriteQueue(), response);
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.debugging.controller.packets.PacketHandler#handle(com.sap.jvm.debugging.controller.packets.ExpressionVariableExpansionPacket)
	 */
	public void handle(ExpressionVariableExpansionPacket packet) {
		assert (controller.isInTaskExecution());
		long     threadId   = packet.getThreadId();
		int      frameIndex = packet.getFrameIndex();
		if (threadId == 0 && frameIndex == -1) {
			threadId   = controller.getExpressions().getThreadId();
			frameIndex = controller.getExpressions().getFrameIndex();
		}
		if (packet.isExpanded()) {
			controller.getExpressions().expand(threadId, frameIndex, packet.getPath());
		} else {
			controller.getExpressions().collapse(threadId, frameIndex, packet.getPath());
		}
		DebuggingPacket response = new ExpressionVariableTreePacketImpl(controller.getExpressions(), controller.getThreads().get(controller.getExpressions().getThreadId()));
		QueueHelper.put(controller.getWriteQueue(), response);
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.debugging.controller.packets.PacketHandler#handle(com.sap.jvm.debugging.controller.packets.LocalVariableFilterPacket)
	 */
	public void handle(LocalVariableFilterPacket packet) {
		assert (controller.isInTaskExecution());
		// The three flags are turned into strings to fill the %s placeholders.
		localTracer.tr("Local-Variable-Filter: show statics=%s, show constants=%s, show return values=%s", new Object[] {Boolean.toString(packet.showStatics()), Boolean.toString(packet.showConstants()), Boolean.toString(packet.includeReturnValuesAsVariables())});
		// The return-value options are pushed to the debugger first and then the same include flag
		// is given to the locals filter, so both agree before the new tree is built.
		debugger.setReturnValuesAsVariables(packet.includeReturnValuesAsVariables(), packet.ignoreReturnValuesStoredInLocalVars(), packet.ignoreReturnValuesUsedAsParameter(), packet.ignoreReturnValuesUsedAsReceiver(), packet.getRegexpsForMethodsToIgnore());
		controller.getLocals().filter(packet.showStatics(), packet.showConstants(), packet.showSyntheticVariables(), packet.showLogicalStructure(), packet.includeReturnValuesAsVariables());
		DebuggingPacket response = new LocalVariableTreePacketImpl(controller.getLocals(), controller.getThreads().get(controller.getLocals().getThreadId()));
		QueueHelper.put(controller.getWriteQueue(), response);
		localTracer.tr("Local-Variable-Filter: Put new local variable tree packet into write queue.");
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.debugging.controller.packets.PacketHandler#handle(com.sap.jvm.debugging.controller.packets.ExpressionVariableFilterPacket)
	 */
	public void handle(ExpressionVariableFilterPacket packet) {
		assert (controller.isInTaskExecution());
		localTracer.tr("Expression-Variable-Filter: show statics=%s, show constants=%s", new Object[] {Boolean.toString(packet.showStatics()), Boolean.toString(packet.showConstants())});
		// The expressions tree is filtered with return values hard-wired to false, so only the
		// locals tree can list return values as variables.
		controller.getExpressions().filter(packet.showStatics(), packet.showConstants(), packet.showSyntheticVariables(), packet.showLogicalStructure(), false);
		// A complete expressions tree goes back for the expressions model's current thread.
		DebuggingPacket response = new ExpressionVariableTreePacketImpl(controller.getExpressions(), controller.getThreads().get(controller.getExpressions().getThreadId()));
		QueueHelper.put(controller.getWriteQueue(), response);
		localTracer.tr("Expression-Variable-Filter: Put new expression variable tree packet into write queue.");
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.debugging.controller.packets.PacketHandler#handle(com.sap.jvm.debugging.controller.packets.StepThreadPacket)
	 */
	public void handle(StepThreadPacket packet) {
		assert (controller.isInTaskExecution());
		ThreadHandle thread = controller.getThreads().get(packet.getThreadId());
		// Stepping is only attempted on a known, suspended thread; a running or unknown thread
		// makes the request a silent no-op.
		if (thread != null && thread.isSuspended()) {
			switch (packet.getPolicy()) {
				case STEP_MIN_INTO: thread.stepMinInto(); break;
				case STEP_INTO:     thread.stepInto();    break;
				case STEP_OVER:     thread.stepOver();    break;
				case STEP_OUT:      thread.stepOut();     break;
				case STEP_MIN_OVER: thread.stepMinOver(); break;
				// Any policy outside the five handled ones throws to the caller instead of being
				// ignored.
				default:
					throw new IllegalArgumentException("Unknown step policy: " + packet.getPolicy());
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.debugging.controller.packets.PacketHandler#handle(com.sap.jvm.debugging.controller.packets.LocalVariableSelectPacket)
	 */
	public void handle(LocalVariableSelectPacket packet) {
		assert (controller.isInTaskExecution());
		// Selecting replaces the selection with the packet's paths (clear, then select each),
		// while deselecting removes only the listed paths. For example, with {a, b} selected,
		// selecting [c] leaves {c}, and deselecting [a] leaves {b}.
		if (packet.isSelected()) {
			// Unlike the expression and hover handlers, the packet's thread and frame are used as
			// given, with no (0, -1) substitution.
			controller.getLocals().clearSelection(packet.getThreadId(), packet.getFrameIndex());
			for (int i = 0; i < packet.getPathCount(); i++) {
				controller.getLocals().select(packet.getThreadId(), packet.getFrameIndex(), packet.getPath(i));
			}
		} else {
			for (int i = 0; i < packet.getPathCount(); i++) {
				controller.getLocals().deselect(packet.getThreadId(), packet.getFrameIndex(), packet.getPath(i));
			}
		}
		// One tree packet follows the whole batch of path changes rather than one per path.
		DebuggingPacket response = new LocalVariableTreePacketImpl(controller.getLocals(), controller.getThreads().get(controller.getLocals().getThreadId()));
		QueueHelper.put(controller.getWriteQueue(), response);
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.debugging.controller.packets.PacketHandler#handle(com.sap.jvm.debugging.controller.packets.ExpressionVariableSelectPacket)
	 */
	public void handle(ExpressionVariableSelectPacket packet) {
		assert (controller.isInTaskExecution());
		long     threadId   = packet.getThreadId();
		int      frameIndex = packet.getFrameIndex();
		if (threadId == 0 && frameIndex == -1) {
			threadId   = controller.getExpressions().getThreadId();
			frameIndex = controller.getExpressions().getFrameIndex();
		}
		if (packet.isSelected()) {
			controller.getExpressions().clearSelection(threadId, frameIndex);
			for (int i = 0; i < packet.getPathCount(); i++) {
				controller.getExpressions().select(threadId, frameIndex, packet.getPath(i));
			}
		} else {
			for (int i = 0; i < packet.getPathCount(); i++) {
				controller.getExpressions().deselect(threadId, frameIndex, packet.getPath(i));
			}
		}
		DebuggingPacket response = new ExpressionVariableTreePacketImpl(controller.getExpressions(), controller.getThreads().get(controller.getExpressions().getThreadId()));
		QueueHelper.put(controller.getWriteQueue(), response);
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.debugging.controller.packets.PacketHandler#handle(com.sap.jvm.debugging.controller.packets.LocalVariableSetPacket)
	 */
	public void handle(LocalVariableSetPacket packet) {
		assert (controller.isInTaskExecution());
		ThreadHandle thread = controller.getThreads().get(packet.getThreadId());
		// The new value is set before the thread is null-checked, so the model receives whatever
		// the lookup returned, null included.
		controller.getLocals().setValue(thread, packet.getFrameIndex(), packet.getPath(), packet.getValue());
		if (thread != null) {
			// Frame index -1 maps to the top frame 0. With 3 frames, index -1 updates from
			// frames[0], and index 5 fails the bound check, skipping the updates while the trees
			// are still sent.
			int index = Math.max(packet.getFrameIndex(), 0);
			if (index < thread.getFrames().length) {
				// Expressions are refreshed too, because changing a local can change what the
				// expressions evaluate to.
				controller.getExpressions().update(packet.getThreadId(), packet.getFrameIndex(), thread.getFrames()[index]);
				controller.getLocals().update(packet.getThreadId(), packet.getFrameIndex(), thread.getFrames()[index]);
			}
		}
		// All three trees are resent, expressions, hover, then locals, whether or not the update
		// ran.
		sendLocalsAndExpressions("Local-Variable-Setting");
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.debugging.controller.packets.PacketHandler#handle(com.sap.jvm.debugging.controller.packets.ExpressionVariableSetPacket)
	 */
	public void handle(ExpressionVariableSetPacket packet) {
		assert (controller.isInTaskExecution());
		long     threadId   = packet.getThreadId();
		int      frameIndex = packet.getFrameIndex();
		if (threadId == 0 && frameIndex == -1) {
			threadId   = controller.getExpressions().getThreadId();
			frameIndex = controller.getExpressions().getFrameIndex();
		}
		// The thread is looked up after the (0, -1) substitution, so the sentinel resolves to the
		// expressions model's thread.
		ThreadHandle thread = controller.getThreads().get(threadId);
		controller.getExpressions().setValue(thread, frameIndex, packet.getPath(), packet.getValue());
		if (thread != null) {
			int index = Math.max(frameIndex, 0);
			if (index < thread.getFrames().length) {
				// Only the locals tree is refreshed here, since the expressions tree is the one
				// that was just written.
				controller.getLocals().update(threadId, frameIndex, thread.getFrames()[index]);
			}
		}
		sendLocalsAndExpressions("Expression-Variable-Setting");
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.debugging.controller.packets.PacketHandler#handle(com.sap.jvm.debugging.controller.packets.AddExpressionPacket)
	 */
	public void handle(AddExpressionPacket packet) {
		assert (controller.isInTaskExecution());
		long     threadId   = packet.getThreadId();
		int      frameIndex = packet.getFrameIndex();
		if (threadId == 0 && frameIndex == -1) {
			threadId   = controller.getExpressions().getThreadId();
			frameIndex = controller.getExpressions().getFrameIndex();
		}
		// A false result parks the packet instead of answering it; selectionChanged replays it
		// through this same handler once a frame is selected, and it is parked again if the model
		// still returns false.
		boolean result = controller.getExpressions().addExpression(controller.getThreads().get(threadId), frameIndex, packet.getExpression());
		if (!result) {
			delayedPackets.add(packet);
		} else {
			// The trees are only sent when the model accepted the expression; a parked request
			// produces no response yet.
			sendLocalsAndExpressions("Add-Expression-Variable");
		}
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.debugging.controller.packets.PacketHandler#handle(com.sap.jvm.debugging.controller.packets.ChangeExpressionPacket)
	 */
	public void handle(ChangeExpressionPacket packet) {
		assert (controller.isInTaskExecution());
		long     threadId   = packet.getThreadId();
		int      frameIndex = packet.getFrameIndex();
		if (threadId == 0 && frameIndex == -1) {
			threadId   = controller.getExpressions().getThreadId();
			frameIndex = controller.getExpressions().getFrameIndex();
		}
		// Same parking rule as adding: the change is kept in delayedPackets when the model returns
		// false.
		boolean result = controller.getExpressions().changeExpression(controller.getThreads().get(threadId), frameIndex, packet.getNewExpression(), packet.getExpressionIndex());
		if (!result) {
			delayedPackets.add(packet);
		} else {
			sendLocalsAndExpressions("Change-Expression-Variable");
		}
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.debugging.controller.packets.PacketHandler#handle(com.sap.jvm.debugging.controller.packets.RemoveExpressionPacket)
	 */
	public void handle(RemoveExpressionPacket packet) {
		assert (controller.isInTaskExecution());
		long     threadId   = packet.getThreadId();
		int      frameIndex = packet.getFrameIndex();
		if (threadId == 0 && frameIndex == -1) {
			threadId   = controller.getExpressions().getThreadId();
			frameIndex = controller.getExpressions().getFrameIndex();
		}
		// Removal also parks on a false result; the packet's expression and its index are both
		// passed to the model.
		boolean result = controller.getExpressions().removeExpression(controller.getThreads().get(threadId), frameIndex, packet.getExpression(), packet.getExpressionIndex());
		if (!result) {
			delayedPackets.add(packet);
		} else {
			sendLocalsAndExpressions("Remove-Expression-Variable");
		}
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.debugging.controller.packets.PacketHandler#handle(com.sap.jvm.debugging.controller.packets.EvalExpressionPacket)
	 */
	public void handle(EvalExpressionPacket packet) {
		assert (controller.isInTaskExecution());
		// Re-evaluation uses the expressions model's current thread and frame; this handler reads
		// only the expression indices from the packet.
		long     threadId   = controller.getExpressions().getThreadId();
		int      frameIndex = controller.getExpressions().getFrameIndex();
		controller.getExpressions().updateExpression(controller.getThreads().get(threadId), frameIndex, packet.getExpressionIndices());
		sendLocalsAndExpressions("Update-Expression-Variable");
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.debugging.controller.packets.PacketHandler#handle(com.sap.jvm.debugging.controller.packets.LocalVariableSetExpressionPacket)
	 */
	public void handle(LocalVariableSetExpressionPacket packet) {
		assert (controller.isInTaskExecution());
		// Locals are addressed exactly as the packet says; the (0, -1) sentinel is not resolved
		// for this packet type.
		setExpression(controller.getLocals(), packet.getThreadId(), packet.getFrameIndex(), packet.getPath(), packet.getExpression(), "Local-Variable-Set-Expression");
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.debugging.controller.packets.PacketHandler#handle(com.sap.jvm.debugging.controller.packets.ExpressionVariableSetExpressionPacket)
	 */
	public void handle(ExpressionVariableSetExpressionPacket packet) {
		assert (controller.isInTaskExecution());
		long     threadId   = packet.getThreadId();
		int      frameIndex = packet.getFrameIndex();
		if (threadId == 0 && frameIndex == -1) {
			threadId   = controller.getExpressions().getThreadId();
			frameIndex = controller.getExpressions().getFrameIndex();
		}
		// Passing the expressions model itself makes setExpression skip re-updating that model and
		// refresh only the locals.
		setExpression(controller.getExpressions(), threadId, frameIndex, packet.getPath(), packet.getExpression(), "Expression-Variable-Set-Expression");
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.debugging.controller.packets.PacketHandler#handle(com.sap.jvm.debugging.controller.packets.HoverExpressionTreePacket)
	 */
	public void handle(HoverExpressionTreePacket packet) {
		// Hover trees are only sent from this class.
		assert (false);
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.debugging.controller.packets.PacketHandler#handle(com.sap.jvm.debugging.controller.packets.AddHoverExpressionPacket)
	 */
	public void handle(AddHoverExpressionPacket packet) {
		assert (controller.isInTaskExecution());
		long     threadId   = packet.getThreadId();
		int      frameIndex = packet.getFrameIndex();
		if (threadId == 0 && frameIndex == -1) {
			threadId   = controller.getHoverExpressions().getThreadId();
			frameIndex = controller.getHoverExpressions().getFrameIndex();
		}
		// Unlike the expression handlers, any result of the hover model is not checked and nothing
		// is parked; the trees are resent in every case.
		controller.getHoverExpressions().addExpression(controller.getThreads().get(threadId), frameIndex, packet.getExpression());
		sendLocalsAndExpressions("Add-Hover-Expression");
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.debugging.controller.packets.PacketHandler#handle(com.sap.jvm.debugging.controller.packets.RemoveHoverExpressionPacket)
	 */
	public void handle(RemoveHoverExpressionPacket packet) {
		assert (controller.isInTaskExecution());
		long     threadId   = packet.getThreadId();
		int      frameIndex = packet.getFrameIndex();
		if (threadId == 0 && frameIndex == -1) {
			threadId   = controller.getHoverExpressions().getThreadId();
			frameIndex = controller.getHoverExpressions().getFrameIndex();
		}
		// Hover removals take the same (0, -1) sentinel, resolved against the hover model's own
		// target.
		controller.getHoverExpressions().removeExpression(controller.getThreads().get(threadId), frameIndex, packet.getExpression(), packet.getExpressionIndex());
		sendLocalsAndExpressions("Remove-Hover-Expression");
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.debugging.controller.packets.PacketHandler#handle(com.sap.jvm.debugging.controller.packets.HoverExpressionExpansionPacket)
	 */
	public void handle(HoverExpressionExpansionPacket packet) {
		assert (controller.isInTaskExecution());
		long     threadId   = packet.getThreadId();
		int      frameIndex = packet.getFrameIndex();
		if (threadId == 0 && frameIndex == -1) {
			threadId   = controller.getHoverExpressions().getThreadId();
			frameIndex = controller.getHoverExpressions().getFrameIndex();
		}
		if (packet.isExpanded()) {
			controller.getHoverExpressions().expand(threadId, frameIndex, packet.getPath());
		} else {
			controller.getHoverExpressions().collapse(threadId, frameIndex, packet.getPath());
		}
		// A full hover tree is returned for the hover model's current thread after the expand or
		// collapse.
		DebuggingPacket response = new HoverExpressionTreePacketImpl(controller.getHoverExpressions(), controller.getThreads().get(controller.getHoverExpressions().getThreadId()));
		QueueHelper.put(controller.getWriteQueue(), response);
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.debugging.controller.packets.PacketHandler#handle(com.sap.jvm.debugging.controller.packets.HoverExpressionSelectPacket)
	 */
	public void handle(HoverExpressionSelectPacket packet) {
		assert (controller.isInTaskExecution());
		long     threadId   = packet.getThreadId();
		int      frameIndex = packet.getFrameIndex();
		if (threadId == 0 && frameIndex == -1) {
			threadId   = controller.getHoverExpressions().getThreadId();
			frameIndex = controller.getHoverExpressions().getFrameIndex();
		}
		if (packet.isSelected()) {
			// Same replace-or-remove selection rule as the other trees, applied to the hover model
			// after sentinel resolution.
			controller.getHoverExpressions().clearSelection(threadId, frameIndex);
			for (int i = 0; i < packet.getPathCount(); i++) {
				controller.getHoverExpressions().select(threadId, frameIndex, packet.getPath(i));
			}
		} else {
			for (int i = 0; i < packet.getPathCount(); i++) {
				controller.getHoverExpressions().deselect(threadId, frameIndex, packet.getPath(i));
			}
		}
		DebuggingPacket response = new HoverExpressionTreePacketImpl(controller.getHoverExpressions(), controller.getThreads().get(controller.getHoverExpressions().getThreadId()));
		QueueHelper.put(controller.getWriteQueue(), response);
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.debugging.controller.packets.PacketHandler#handle(com.sap.jvm.debugging.controller.packets.VariableAssignmentFailurePacket)
	 */
	public void handle(VariableAssignmentFailurePacket packet) {
		// Assignment failures are produced by setExpression and sent outward.
		assert (false);
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.debugging.controller.packets.PacketHandler#handle(com.sap.jvm.debugging.controller.packets.ConditionalBreakpointFailurePacket)
	 */
	public void handle(ConditionalBreakpointFailurePacket packet) {
		// Built by the condition failure listener; never expected as input.
		assert (false);
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.debugging.controller.packets.PacketHandler#handle(com.sap.jvm.debugging.controller.packets.HotCodeReplacementPacket)
	 */
	public void handle(HotCodeReplacementPacket packet) {
		assert (controller.isInTaskExecution());
		// Builds a map from class name to new class bytes; if a name repeats in the packet, the
		// later bytes win.
		Map<String,byte[]> nameToBytes = new HashMap<String, byte[]>();
		for (int i = 0; i < packet.getNumberOfReplacements(); i++) {
			nameToBytes.put(packet.getName(i), packet.getBytes(i));
		}
		// A null message means the redefinition succeeded and nothing is sent; any other message
		// is returned to the client as an error packet.
		String message = debugger.redefineClasses(nameToBytes);
		if (message != null) {
			QueueHelper.put(controller.getWriteQueue(), new HotCodeReplacementErrorPacketImpl(message));
		}
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.debugging.controller.packets.PacketHandler#handle(com.sap.jvm.debugging.controller.packets.HotCodeReplacementErrorPacket)
	 */
	public void handle(HotCodeReplacementErrorPacket packet) {
		// Built above as the failure reply; never handled as input.
		assert (false);
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.debugging.controller.packets.PacketHandler#handle(com.sap.jvm.debugging.controller.packets.ShutdownPacket)
	 */
	public void handle(ShutdownPacket packet) {
		assert (controller.isInTaskExecution());
		// Stopping, waiting and exiting happen on a separate daemon thread so the task execution
		// that delivered this packet is not blocked by them.
		Thread shutdownThread = new Thread(new ShutdownHandler());
		shutdownThread.setDaemon(true);
		shutdownThread.start();
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.debugging.controller.packets.PacketHandler#handle(com.sap.jvm.debugging.controller.packets.AddDetailFormattersPacket)
	 */
	public void handle(AddDetailFormattersPacket packet) {
		assert (controller.isInTaskExecution());
		// Maps class name to formatter expression; a repeated class name keeps only the last
		// expression.
		Map<String,String> class2Expression = new HashMap<String,String>();
		for (int i = 0; i < packet.getNumberOfFormatters(); i++) {
			class2Expression.put(packet.getClassName(i), packet.getExpression(i));
		}
		// Locals and expressions receive the same formatters so the assertion below holds; the
		// hover model is not given them here.
		controller.getLocals().addDetailFormatters(class2Expression);
		controller.getExpressions().addDetailFormatters(class2Expression);
		assert (controller.getLocals().getDetailFormatters().equals(controller.getExpressions().getDetailFormatters()));
		// Queues the complete formatter list first, then the refreshed trees.
		updateVariablesAndSendPackets("Add-Detail-Formatter", new DetailFormattersListPacketImpl(controller.getLocals().getDetailFormatters()));
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.debugging.controller.packets.PacketHandler#handle(com.sap.jvm.debugging.controller.packets.RemoveDetailFormattersPacket)
	 */
	public void handle(RemoveDetailFormattersPacket packet) {
		assert (controller.isInTaskExecution());
		// The array is sized from the packet's count, so it is filled exactly with no trailing
		// nulls.
		String[] classNames = new String[packet.getNumberOfFormatters()];
		for (int i = 0; i < packet.getNumberOfFormatters(); i++) {
			classNames[i] = packet.getClassName(i);
		}
		// Removal is applied to both models so their formatter sets stay equal.
		controller.getLocals().removeDetailFormatters(classNames);
		controller.getExpressions().removeDetailFormatters(classNames);
		assert (controller.getLocals().getDetailFormatters().equals(controller.getExpressions().getDetailFormatters()));
		updateVariablesAndSendPackets("Remove-Detail-Formatter", new DetailFormattersListPacketImpl(controller.getLocals().getDetailFormatters()));
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.debugging.controller.packets.PacketHandler#handle(com.sap.jvm.debugging.controller.packets.DetailFormattersListPacket)
	 */
	public void handle(DetailFormattersListPacket packet) {
		assert (false);
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.debugging.controller.packets.PacketHandler#handle(com.sap.jvm.debugging.controller.packets.AddLogicalStructuresPacket)
	 */
	public void handle(AddLogicalStructuresPacket packet) {
		assert (controller.isInTaskExecution());
		// Each structure goes to both models in the same order, keeping their arrays equal for the
		// Arrays.equals assertion.
		for (int i = 0; i < packet.getNumberOfLogicalStructures(); i++) {
			controller.getLocals().addLogicalStructure(packet.getStructure(i));
			controller.getExpressions().addLogicalStructure(packet.getStructure(i));
		}
		assert (Arrays.equals(controller.getLocals().getLogicalStructures(), controller.getExpressions().getLogicalStructures()));
		// The list sent back is the locals model's complete set, not just the structures in this
		// packet.
		updateVariablesAndSendPackets("Add-Logical-Structure", new LogicalStructuresListPacketImpl(controller.getLocals().getLogicalStructures()));
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.debugging.controller.packets.PacketHandler#handle(com.sap.jvm.debugging.controller.packets.RemoveLogicalStructurePacket)
	 */
	public void handle(RemoveLogicalStructurePacket packet) {
		assert (controller.isInTaskExecution());
		for (int i = 0; i < packet.getNumberOfLogicalStructures(); i++) {
			// Structures are removed by class name from both models in step.
			controller.getLocals().removeLogicalStructure(packet.getClassName(i));
			controller.getExpressions().removeLogicalStructure(packet.getClassName(i));
		}
		assert (Arrays.equals(controller.getLocals().getLogicalStructures(), controller.getExpressions().getLogicalStructures()));
		updateVariablesAndSendPackets("Remove-Logical-Structure", new LogicalStructuresListPacketImpl(controller.getLocals().getLogicalStructures()));
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.debugging.controller.packets.PacketHandler#handle(com.sap.jvm.debugging.controller.packets.LogicalStructuresListPacket)
	 */
	public void handle(LogicalStructuresListPacket packet) {
		// This list packet is only sent, never handled.
		assert (false);
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.debugging.controller.packets.PacketHandler#handle(com.sap.jvm.debugging.controller.packets.RefreshPacket)
	 */
	public void handle(RefreshPacket packet) {
		assert (controller.isInTaskExecution());
		// Resends the complete client-visible state. The order of the puts is the order on the
		// write queue: breakpoints, detail formatters, logical structures, the three trees, then
		// the thread list.
		QueueHelper.put(controller.getWriteQueue(), new BreakpointListPacketImpl(controller.getBreakpoints().getBreakpoints()));
		assert (controller.getLocals().getDetailFormatters().equals(controller.getExpressions().getDetailFormatters()));
		QueueHelper.put(controller.getWriteQueue(), new DetailFormattersListPacketImpl(controller.getLocals().getDetailFormatters()));
		assert (Arrays.equals(controller.getLocals().getLogicalStructures(), controller.getExpressions().getLogicalStructures()));
		QueueHelper.put(controller.getWriteQueue(), new LogicalStructuresListPacketImpl(controller.getLocals().getLogicalStructures()));
		sendLocalsAndExpressions("Refresh");
		// true forces a complete thread list even when the model is set to send deltas.
		sendThreadList(true);
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.debugging.controller.packets.PacketHandler#handle(com.sap.jvm.debugging.controller.packets.RequestDisassemblyByNamePacket)
	 */
	public void handle(RequestDisassemblyByNamePacket packet) {
		assert (controller.isInTaskExecution());
		AnnotatedPrintStream disassembly;
		// A RuntimeException from disassembly is caught and its stack trace written into a fresh
		// stream, so the client still gets a packet with the trace as its text.
		if (packet.includeDisassembly()) {
			try {
				disassembly = debugger.getDisassembly(packet.getClassName(), packet.getClassObjectId());
			} catch (RuntimeException e) {
				disassembly = debugger.createStream(packet.getClassName(), packet.getClassObjectId());
				disassembly.printStackTrace(e);
			}
		} else {
			// When disassembly is not requested, the stream holds only a fixed notice line.
			disassembly = debugger.createStream(packet.getClassName(), packet.getClassObjectId());
			disassembly.println("Disassembly not supported.");
		}
		AnnotatedPrintStream decompiledCode;
		if (packet.includeDecompiledCode()) {
			try {
				decompiledCode = debugger.getDecompiledCode(packet.getClassName(), packet.getClassObjectId());
			} catch (RuntimeException e) {
				decompiledCode = debugger.createStream(packet.getClassName(), packet.getClassObjectId());
				decompiledCode.printStackTrace(e);
			}
		} else {
			decompiledCode = debugger.createStream(packet.getClassName(), packet.getClassObjectId());
			decompiledCode.println("Decompilation not supported.");
		}
		// Class name and object id for the reply are taken from the disassembly stream and stand
		// for both parts.
		QueueHelper.put(controller.getWriteQueue(), new DisassembledClassPacketImpl(disassembly.getClassName(), disassembly.getClassObjectId(), disassembly.getResult(), disassembly.getAnnotations(), decompiledCode.getResult(), decompiledCode.getAnnotations()));
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.debugging.controller.packets.PacketHandler#handle(com.sap.jvm.debugging.controller.packets.RequestDisassemblyByThreadPacket)
	 */
	public void handle(RequestDisassemblyByThreadPacket packet) {
		assert (controller.isInTaskExecution());
		ThreadHandle thread = controller.getThreads().get(packet.getThreadId());
		// Only a known, suspended thread has frames to read here; otherwise the request is dropped
		// without a reply.
		if (thread == null || !thread.isSuspended()) return;
		FrameHandle[] frames = thread.getFrames();
		// Rejects frame indices past the end: with 3 frames, index 3 or more returns without a
		// reply.
		if (frames.length <= packet.getFrameIndex()) return;
		// The class shown is the one declaring the method of the chosen frame.
		ClassHandle clazz = frames[packet.getFrameIndex()].getMethodHandle().getClassHandle();
		AnnotatedPrintStream disassembly;
		if (packet.includeDisassembly()) {
			try {
				disassembly = debugger.getDisassembly(clazz);
			} catch (RuntimeException e) {
				// On failure the stream is labelled with the class's display name and id so the
				// reply still identifies the class.
				disassembly = debugger.createStream(clazz.getDisplayName(), clazz.getId());
				disassembly.printStackTrace(e);
			}
		} else {
			disassembly = debugger.createStream(clazz.getDisplayName(), clazz.getId());
			disassembly.println("Disassembly not supported.");
		}
		AnnotatedPrintStream decompiledCode;
		if (packet.includeDecompiledCode()) {
			try {
				decompiledCode = debugger.getDecompiledCode(clazz);
			} catch (RuntimeException e) {
				decompiledCode = debugger.createStream(clazz.getDisplayName(), clazz.getId());
				decompiledCode.printStackTrace(e);
			}
		} else {
			decompiledCode = debugger.createStream(clazz.getDisplayName(), clazz.getId());
			decompiledCode.println("Decompilation not supported.");
		}
		// The reply has the same shape as the by-name request's.
		QueueHelper.put(controller.getWriteQueue(), new DisassembledClassPacketImpl(disassembly.getClassName(), disassembly.getClassObjectId(), disassembly.getResult(), disassembly.getAnnotations(), decompiledCode.getResult(), decompiledCode.getAnnotations()));
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.debugging.controller.packets.PacketHandler#handle(com.sap.jvm.debugging.controller.packets.DisassembledClassPacket)
	 */
	public void handle(DisassembledClassPacket packet) {
		assert (false);
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.debugging.controller.packets.PacketHandler#handle(com.sap.jvm.debugging.controller.packets.BreakpointListPacket)
	 */
	public void handle(BreakpointListPacket packet) {
		assert (controller.isInTaskExecution());
		// The packet's array is edited in place and then passed to the model.
		BreakpointSpecification[] bp = packet.getBreakpoints();
		// turn the thread to be ignored into an ignored location at its current top frame
		for (int i = 0; i < bp.length; i++) {
			// A thread id of 0 means no thread is to be ignored; a spec whose thread is unknown,
			// running or frameless keeps its thread id and is passed on unchanged.
			if (bp[i].getThreadToBeIgnored() != 0) {
				ThreadHandle thread = controller.getThreads().get(bp[i].getThreadToBeIgnored());
				if (thread != null && thread.isSuspended() && thread.getFrames().length > 0) {
					BreakpointLocation location      = thread.getFrames()[0].getLocation();
					BreakpointLocation[] oldLocations = bp[i].getIgnoredLocations();
					// The array grows by one: two old locations give a new array of three, with
					// the top-frame location in slot 2.
					BreakpointLocation[] newLocations = new BreakpointLocation[oldLocations.length+1];
					if (oldLocations.length > 0) System.arraycopy(oldLocations, 0, newLocations, 0, oldLocations.length);
					newLocations[newLocations.length-1] = location;
					// The thread id is cleared to 0 in the same step, so the spec carries only the
					// location from now on.
					bp[i] = bp[i].setThreadToBeIgnored(0).setIgnoredLocations(newLocations);
				}
			}
		}
		// update breakpoints
		BreakpointListModel breakpoints = controller.getBreakpoints();
		// The model applies the whole list against the debugger and attaches the condition
		// listener to each breakpoint.
		breakpoints.update(bp, debugger, conditionListener);
		// The reply lists the model's breakpoints after the update, not the request's.
		DebuggingPacket response = new BreakpointListPacketImpl(breakpoints.getBreakpoints());
		QueueHelper.put(controller.getWriteQueue(), response);
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.debugging.controller.packets.PacketHandler#handle(com.sap.jvm.debugging.controller.packets.SkipAllBreakpointsPacket)
	 */
	public void handle(SkipAllBreakpointsPacket packet) {
		assert (controller.isInTaskExecution());
		// Forwarded to the debugger as is; no response packet is queued.
		debugger.setSkipAllBreakpoints(packet.skipAllBreakpoints());
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.debugging.controller.packets.PacketHandler#handle(com.sap.jvm.debugging.controller.packets.ThreadListFilterPacket)
	 */
	public void handle(ThreadListFilterPacket packet) {
		assert (controller.isInTaskExecution());
		ThreadListModel threads = controller.getThreads();
		// Each setting is written only when it differs from the model's current value.
		if (threads.showRunningSystemThreads() != packet.showRunningSystemThreads()) {
			threads.setShowRunningSystemThreads(packet.showRunningSystemThreads());
		}
		if (threads.sendOnlyDeltas() != packet.sendOnlyDeltas()) {
			threads.setSendOnlyDeltas(packet.sendOnlyDeltas());
		}
		// After a filter change a complete list is forced, because deltas built under the old
		// settings would not match the new view.
		sendThreadList(true);
	}

	/**
	 * Set the debugging controller.
	 *
	 * @param controller the debugging controller
	 */
	public void setController(DebuggingController controller) {
		// Also registers the selection listener on the controller's thread list, so the variable
		// trees follow the thread selection from the start.
		this.controller = controller;
		controller.getThreads().addSelectionListener(selectionListener);
	}

	/**
	 * Connect to the Debugger in the RTE using an existing connection to a JVM.
	 *
	 * @param socket the socket connection
	 * @param waitForStart whether to not resume the VM until the first StartDebuggingPacket has been received
	 */
	public void connect(SocketAdapter socket, boolean waitForStart) {
		// Only one connection per handler; this variant also stores the flag as the default for
		// later ConnectPacket and ConnectToPidPacket handling.
		assert (debugger == null);
		try {
			defaultWaitForStart = waitForStart;
			debugger = DebuggerFactory.connect(socket, new ThreadStateListenerImpl(), tracer.context(), sessionSuffix, waitForStart);
		} catch (IOException e) {
			// On failure the debugger stays null and the controller is stopped; a failing stop is
			// only traced.
			tracer.warn("Connecting to socket failed", e);
			try {
				controller.stop();
			} catch (IOException e1) {
				tracer.warn("Stopping debugging controller failed", e1);
			}
		}
	}

	/**
	 * Connect to the debugger of the JVM at the given host and port.
	 *
	 * @param hostname the hostname
	 * @param port the port to connect to
	 * @param waitForStart whether to not resume the VM until the first StartDebuggingPacket has been received
	 */
	public void connect(String hostname, int port, boolean waitForStart) {
		assert (debugger == null);
		try {
			// Connects by host and port with the caller's flag; unlike the socket variant it
			// leaves defaultWaitForStart unchanged.
			debugger = DebuggerFactory.connect(hostname, port, new ThreadStateListenerImpl(), tracer.context(), sessionSuffix, waitForStart);
		} catch (IOException e) {
			// Host and port fill the %s:%d placeholders of the warning.
			tracer.warn("Connecting to debugging port failed (%s:%d)", e, new Object[] {hostname, Integer.valueOf(port)});
			try {
				controller.stop();
			} catch (IOException e1) {
				tracer.warn("Stopping debugging controller failed", e1);
			}
		}
	}

	/**
	 * Connect to the debugger of the JVM with the given PID.
	 * @param pid the PID
	 * @param waitForStart whether to not resume the VM until the first StartDebuggingPacket has been received
	 */
	public void connect(int pid, boolean waitForStart) {
		assert (debugger == null);
		try {
			// Looks up the local VM by process id through the monitoring controller.
			MonitoredVm vm = MonitoringController.getForLocal().getVmForPid(pid, true);
			if (vm != null) {
				// The debugging connection is opened with the same wait-for-start flag that is
				// then given to DebuggerFactory.
				SocketAdapter adapter = vm.getDebuggingConnection(waitForStart);
				debugger = DebuggerFactory.connect(adapter, new ThreadStateListenerImpl(), tracer.context(), sessionSuffix, waitForStart);
			} else {
				// A missing VM is only traced: the controller keeps running and the debugger stays
				// null, unlike an I/O failure, which stops the controller.
				tracer.warn("Could not find VM with pid %d", new Object[] {Integer.valueOf(pid)});
			}
		} catch (IOException e) {
			tracer.warn("Connecting to VM with pid %d failed", e, new Object[] {Integer.valueOf(pid)});
			try {
				controller.stop();
			} catch (IOException e1) {
				tracer.warn("Stopping debugging controller failed", e1);
			}
		}
	}

	/**
	 * Listen for connection requests from a debuggee VM on the given port.
	 * @param port the port to listen on
	 * @param waitForStart whether to not resume the VM until the first StartDebuggingPacket has been received
	 */
	public void listen(int port, boolean waitForStart) {
		assert (debugger == null);
		try {
			// Waits for a debuggee to connect on the given port; on I/O failure the controller is
			// stopped just as for the connect variants.
			debugger = DebuggerFactory.listen(port, new ThreadStateListenerImpl(), tracer.context(), sessionSuffix, waitForStart);
		} catch (IOException e) {
			tracer.warn("Listening for debuggee connection requests on port (%d) failed", e, new Object[] {Integer.valueOf(port)});
			try {
				controller.stop();
			} catch (IOException e1) {
				tracer.warn("Stopping debugging controller failed", e1);
			}
		}
	}

	/**
	 * Helper implementation of thread state listener.
	 */
	private class ThreadStateListenerImpl implements ThreadStateListener {

		/* (non-Javadoc)
		 * @see com.sap.jvm.debugging.ThreadStateListener#threadStateChanged(com.sap.jvm.debugging.Debugger, com.sap.jvm.debugging.ThreadChanges)
		 */
		public void threadStateChanged(Debugger d, final ThreadChanges change) {
			// Only tracing is done on the calling thread; the model update is deferred to the task
			// queue, where the handlers' assertions expect model access to happen.
			threadTracer.tr("Thread-Callback: Received thread change");
			// trace
			for (int i = 0; i < change.getStartedThreads().length; i++) {
				ThreadHandle thread = change.getStartedThreads()[i];
				// Stepping takes precedence over suspended in the trace label, so a stepping
				// thread is never reported as suspended.
				String state = thread.isStepping() ? "stepping" : thread.isSuspended() ? "suspended" : "running";
				threadTracer.tr("Thread-Callback started:    %d %s [%s]", new Object[] {Integer.valueOf(i), thread.getName(), state});
			}
			for (int i = 0; i < change.getStoppedThreads().length; i++) {
				ThreadHandle thread = change.getStoppedThreads()[i];
				String state = thread.isStepping() ? "stepping" : thread.isSuspended() ? "suspended" : "running";
				threadTracer.tr("Thread-Callback stopped:    %d %s [%s]", new Object[] {Integer.valueOf(i), thread.getName(), state});
			}
			for (int i = 0; i < change.getChangedThreads().length; i++) {
				ThreadHandle thread = change.getChangedThreads()[i];
				String state = thread.isStepping() ? "stepping" : thread.isSuspended() ? "suspended" : "running";
				threadTracer.tr("Thread-Callback changed:    %d %s [%s]", new Object[] {Integer.valueOf(i), thread.getName(), state});
			}
			// put it into the queue
			QueueHelper.put(controller.getTaskQueue(), new Runnable() {
				// Runs later in task execution, in queue order with the packet handlers.
				public void run() {
					// perform the thread list update
					controller.getThreads().update(change);
					// The delta is sent before it is cleared; clearing first would make a
					// delta-mode packet empty, and clearing afterwards means the next delta holds
					// only later changes.
					sendThreadList(false);
					controller.getThreads().clearDelta();
				}
			});
		}

		/* (non-Javadoc)
		 * @see com.sap.jvm.debugging.ThreadStateListener#vmDisconnected()
		 */
		public void vmDisconnected() {
			// first wait for the task queue to get empty
			while (!controller.isFinished() && !controller.getTaskQueue().isEmpty()) {
				// Polls every 100 ms until the task queue is empty or the controller has finished,
				// so queued work such as thread updates still runs before the stop.
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					// Ignore
				}
			}
			// second wait for the write queue to get empty
			while (!controller.isFinished() && !controller.getWriteQueue().isEmpty()) {
				// The second wait lets responses produced by those tasks reach the write queue's
				// consumer before the controller stops.
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					// Ignore
				}
			}
			// finally stop the controller
			try {
				// Stopping is the last step; a failure is only traced.
				controller.stop();
			} catch (IOException e) {
				tracer.warn("Could not stop", e);
			}
		}
	}

	/**
	 * Helper implementation of thread selection change listener.
	 */
	private class ThreadSelectionChangeListenerImpl implements ThreadListModel.ThreadSelectionChangeListener {

		/* (non-Javadoc)
		 * @see com.sap.jvm.debugging.presentation.ThreadListModel.ThreadSelectionChangeListener#selectionChanged(long, int, com.sap.jvm.debugging.types.FrameHandle)
		 */
		public void selectionChanged(long id, int frameIndex, FrameHandle frame) {
			// Fired by the thread list model; it expects the same task execution the packet
			// handlers use.
			assert (controller.isInTaskExecution());
			ThreadHandle thread = controller.getThreads().get(id);
			if (thread == null) {
				localTracer.tr("Thread-Selection-Change: Received new thread selection: no thread selected");
			} else {
				localTracer.tr("Thread-Selection-Change: Received new thread selection: %s", new Object[] {thread.getName()});
			}
			// The expressions tree gets the frame as given, while hover and locals re-read the
			// frame from the thread, with index -1 meaning the top frame 0; a null frame clears
			// all three.
			controller.getExpressions().update(id, frameIndex, frame);
			controller.getHoverExpressions().update(id, frameIndex, frame == null ? null : thread.getFrames()[Math.max(frameIndex, 0)]);
			controller.getLocals().update(id, frameIndex, frame == null ? null : thread.getFrames()[Math.max(frameIndex, 0)]);
			// All three trees are resent for the new target before any parked packet is replayed.
			sendLocalsAndExpressions("Thread-Selection-Change");
			// if we selected a new thread and had delayed expression packets they can now be handled...
			if (frame != null && !delayedPackets.isEmpty()) {
				// Each replayed packet goes through its normal handler, which adds it back to
				// delayedPackets if its expression model still refuses it. The parked packets are
				// moved to a local list before dispatch, so only packets queued by those handlers
				// are left afterwards.
				LinkedList<DebuggingPacket> pending = new LinkedList<DebuggingPacket>(delayedPackets);
				delayedPackets.clear();
				while (!pending.isEmpty()) {
					DebuggingPacket packet = pending.remove();
					if (packet instanceof AddExpressionPacket) {
						handle((AddExpressionPacket)packet);
					} else if (packet instanceof ChangeExpressionPacket) {
						handle((ChangeExpressionPacket)packet);
					} else if (packet instanceof RemoveExpressionPacket) {
						handle((RemoveExpressionPacket)packet);
					} else {
						// Only the three expression packet types are parked, so anything else is
						// traced with a fresh exception for its stack and dropped.
						tracer.warn("Unexpected packet %s", new Exception(), new Object[] {packet});
					}
				}
			}
		}
	}

	/**
	 * Helper implementation of conditional breakpoint failure listener.
	 */
	private class ConditionFailureListenerImpl implements Breakpoint.ConditionFailureListener {

		/* (non-Javadoc)
		 * @see com.sap.jvm.debugging.breakpoints.Breakpoint.ConditionFailureListener#conditionFailed(com.sap.jvm.debugging.breakpoints.Breakpoint, java.lang.String)
		 */
		public void conditionFailed(final Breakpoint breakpoint, final String message) {
			// The failure may be reported outside task execution, so the lookup and reply are
			// moved onto the task queue.
			QueueHelper.put(controller.getTaskQueue(), new Runnable() {
				public void run() {
					BreakpointNameWithType name = controller.getBreakpoints().getName(breakpoint);
					// A null name means the breakpoint is no longer in the model, and no failure
					// packet is sent.
					if (name != null) {
						QueueHelper.put(controller.getWriteQueue(), new ConditionalBreakpointFailurePacketImpl(name.getName(), name.getType(), message));
					}
				}
			});
		}
	}

	/**
	 * Helper implementation of the shutdown handler.
	 */
	private class ShutdownHandler implements Runnable {

		/* (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		public void run() {
			try {
				// Stops the controller, then pauses 30 * 1000 ms (30 seconds); System.exit(0) sits
				// in finally, so the process exits even if stop throws or the sleep is
				// interrupted.
				controller.stop();
				Thread.sleep(30 * 1000);
			} catch (IOException e) {
				tracer.warn("Exception while shutting down controller", e);
			} catch (InterruptedException e) {
				// ignore
			} finally {
				System.exit(0);
			}
		}
	}

	/**
	 * Send a thread list packet.
	 *
	 * @param forceCompleteList if this is set to <code>true</code> a complete thread list is sent even
	 *        if the settings say that only a delta shall be sent
	 */
	private void sendThreadList(boolean forceCompleteList) {
		assert (controller.isInTaskExecution());
		ThreadListModel threads = controller.getThreads();
		DebuggingPacket    packet;
		// A delta is sent only when not forced and the model is in delta mode; both packet kinds
		// carry the selected thread and frame and the breakpoint model.
		if (!forceCompleteList && threads.sendOnlyDeltas()) {
			packet = new ThreadListDeltaPacketImpl(threads.getAddedThreads(), threads.getChangedThreads(), threads.getRemovedThreads(), threads.getSelectedThread(), threads.getSelectedFrame(), controller.getBreakpoints());
		} else {
			packet = new ThreadListPacketImpl(threads.getAll(), threads.getSelectedThread(), threads.getSelectedFrame(), controller.getBreakpoints());
		}
		QueueHelper.put(controller.getWriteQueue(), packet);
		threadTracer.tr("Thread-Callback: Put new thread list packet into write queue.");
	}

	/**
	 * Sends local variables and expressions packets.
	 *
	 * @param tracePrefix prefix for trace messages
	 */
	private void sendLocalsAndExpressions(String tracePrefix) {
		assert (controller.isInTaskExecution());
		// Trees go out in a fixed order, expressions, hover, locals, each built with the thread of
		// its own model's id, which can be null if that id is unknown.
		DebuggingPacket packet = new ExpressionVariableTreePacketImpl(controller.getExpressions(), controller.getThreads().get(controller.getExpressions().getThreadId()));
		QueueHelper.put(controller.getWriteQueue(), packet);
		localTracer.tr("%s: Put new expression variable tree packet into write queue.", new Object[] {tracePrefix});
		packet = new HoverExpressionTreePacketImpl(controller.getHoverExpressions(), controller.getThreads().get(controller.getHoverExpressions().getThreadId()));
		QueueHelper.put(controller.getWriteQueue(), packet);
		localTracer.tr("%s: Put new hover expression tree packet into write queue.", new Object[] {tracePrefix});
		packet = new LocalVariableTreePacketImpl(controller.getLocals(), controller.getThreads().get(controller.getLocals().getThreadId()));
		QueueHelper.put(controller.getWriteQueue(), packet);
		localTracer.tr("%s: Put new local variable tree packet into write queue.", new Object[] {tracePrefix});
	}

	/**
	 * Set the expression at the given path.
	 *
	 * @param tree the tree model
	 * @param threadId the affected thread
	 * @param frameIndex the affected frame index
	 * @param path the path to the node
	 * @param expression the new expression to use
	 * @param trace the trace prefix, see {@link #sendLocalsAndExpressions(String)}
	 */
	private void setExpression(AbstractVariableTreeModel tree, long threadId, int frameIndex, VariableTreeNode[] path, String expression, String trace) {
		assert (controller.isInTaskExecution());
		// The looked-up thread may be null; it is still passed to the tree model.
		ThreadHandle thread = controller.getThreads().get(threadId);
		try {
			tree.setExpression(thread, frameIndex, path, expression);
			if (thread != null) {
				int index = Math.max(frameIndex, 0);
				if (index < thread.getFrames().length) {
					// The check is by identity: when the expressions tree itself was set, only the
					// locals are refreshed; for the locals tree, both are.
					if (tree != controller.getExpressions()) {
						controller.getExpressions().update(threadId, frameIndex, thread.getFrames()[index]);
					}
					controller.getLocals().update(threadId, frameIndex, thread.getFrames()[index]);
				}
			}
			// The trees are resent only after success; a failure queues a single failure packet
			// instead.
			sendLocalsAndExpressions(trace);
		} catch (EvaluationException e) {
			// A ParseException with a message contributes just that message; any other cause
			// contributes its class name, plus its message in parentheses if it has one. For
			// example, a cause of class java.lang.ArithmeticException with message "x" gives
			// "Evaluation failed: java.lang.ArithmeticException (x)".
			Throwable cause = e.getCause();
			String message = "Evaluation failed: ";
			if (cause instanceof ParseException && cause.getMessage() != null) {
				message += cause.getMessage();
			} else {
				message += cause.getClass().getName() + (cause.getMessage() != null ? " (" + cause.getMessage() + ")" : "");
			}
			QueueHelper.put(controller.getWriteQueue(), new VariableAssignmentFailurePacketImpl(message));
		} catch (AssignmentException e) {
			// Reports both type names from the exception, for example "Assignment failed:
			// Expression value (String) is not compatible with declared type (int)".
			String message = "Assignment failed: Expression value (" + e.getExpressionType() + ") is not compatible with declared type (" + e.getDeclaredType() + ")";
			QueueHelper.put(controller.getWriteQueue(), new VariableAssignmentFailurePacketImpl(message));
		}
	}

	/**
	 * Update the locals and expressions and send the given packet and locals/expressions packets.
	 *
	 * @param tracePrefix the trace prefix to use
	 * @param packet the packet to send
	 */
	private void updateVariablesAndSendPackets(String tracePrefix, DebuggingPacket packet) {
		LocalVariableTreeModel      locals           = controller.getLocals();
		ExpressionVariableTreeModel expressions      = controller.getExpressions();
		ExpressionVariableTreeModel hoverExpressions = controller.getHoverExpressions();
		// All three models are expected to target the same thread and frame, which is why only the
		// locals model's thread is looked up below.
		assert (locals.getThreadId() == expressions.getThreadId());
		assert (locals.getFrameIndex() == expressions.getFrameIndex());
		assert (locals.getThreadId() == hoverExpressions.getThreadId());
		assert (locals.getFrameIndex() == hoverExpressions.getFrameIndex());
		ThreadHandle thread = controller.getThreads().get(controller.getLocals().getThreadId());
		// With no known thread the models are not updated, but the given packet and the trees are
		// still sent.
		if (thread != null) {
			// The stored frame index is used as the array index, with the -1 to 0 mapping used
			// elsewhere.
			expressions.update     (expressions.getThreadId(),      expressions.getFrameIndex(),      thread.getFrames()[Math.max(expressions.getFrameIndex(), 0)]);
			// The hover model is refreshed as well, even though formatters and logical structures
			// are only given to locals and expressions.
			hoverExpressions.update(hoverExpressions.getThreadId(), hoverExpressions.getFrameIndex(), thread.getFrames()[Math.max(hoverExpressions.getFrameIndex(), 0)]);
			locals.update          (locals.getThreadId(),           locals.getFrameIndex(),           thread.getFrames()[Math.max(locals.getFrameIndex(), 0)]);
		}
		// The caller's list packet is queued before the three tree packets, so the client receives
		// the new list before the trees.
		QueueHelper.put(controller.getWriteQueue(), packet);
		sendLocalsAndExpressions(tracePrefix);
	}
}
