/*
 * Contract for the model that turns backend thread-list, thread-delta, local-variable, expression
 * and hover-expression packets into Eclipse debug model state. It exposes that state as threads,
 * frame variables, variable children and hover expressions, and offers resume and suspend for all
 * threads at once. Callers also use it to fire debug events and to mark when debug view updates
 * start and finish.
 */
package com.sap.jvm.debugging.ui.model;

import com.sap.jvm.debugging.controller.packets.ThreadListDeltaPacket;
import com.sap.jvm.debugging.controller.packets.ThreadListPacket;
import com.sap.jvm.debugging.controller.packets.variables.ExpressionVariableTreePacket;
import com.sap.jvm.debugging.controller.packets.variables.HoverExpressionExpansionPacket;
import com.sap.jvm.debugging.controller.packets.variables.HoverExpressionTreePacket;
import com.sap.jvm.debugging.controller.packets.variables.LocalVariableTreePacket;
import com.sap.jvm.debugging.controller.packets.variables.VariableTreeNodeImpl;
import com.sap.jvm.debugging.ui.launching.AbstractSapJvmDebugTarget;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IVariable;

public interface IThreadsStateModel {

	void updateThreadsState(ThreadListPacket packet);

	void updateThreadsStateDelta(ThreadListDeltaPacket packet);

	void updateVariableState(LocalVariableTreePacket packet);

	void updateExpressionsState(ExpressionVariableTreePacket packet);
	
	void updateHoverExpressionsState(HoverExpressionTreePacket packet);
	
	ILaunch getLaunch();
	
	AbstractSapJvmDebugTarget getDebugTarget();

	boolean canResume();

	boolean canSuspend();

	boolean isSuspended();

	void resumeAll();

	void suspendAll();

	boolean hasThreads();

	IThread[] getThreads();
	
	IVariableImpl getHoverExpression(String text);
	
	IVariableImpl getValidHoverExpression(String text);
	
	HoverExpressionExpansionPacket setExpandHoverExpression(String text, boolean expand);
	
	String getHoverExpressionSelectionText();
	
	boolean hasFrameVariables(long id, int depth);

	IVariable[] getFrameVariables(long id, int depth);

	/**
	 * IValueImpl.getVariables calls this with its variable's thread id and frame depth, and passes
	 * the variable itself as parent, to list that value's children.
	 */
	IVariable[] getVariableFields(long threadId, int frameDepth, IVariableImpl parent);
	
	String getVariableSelectionText();
	
	void clearVariableAndExpressionsList();

	/**
	 * Varargs, so one call can deliver several events, or none.
	 */
	void fireDebugEvents(DebugEvent ... events);
	
	void debugViewUpdatesStarted();
	
	void debugViewUpdatesFinished();

	void start();

	VariableTreeNodeImpl[] validateExpansionPath(VariableTreeNodeImpl [] path);

}
