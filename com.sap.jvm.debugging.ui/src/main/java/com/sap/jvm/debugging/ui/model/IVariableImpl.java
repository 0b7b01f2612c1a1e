/*
 * Wraps one node of a backend variable tree for Eclipse's variables, expressions and hover views.
 * A node is identified by its parent chain, its index among siblings, its thread id and its frame
 * depth. getPath walks this chain to address the node in packets, and setValue sends a
 * set-expression packet through the thread model's debug target. Type-name and value display are
 * shortened unless a static flag for the variable's kind is on, and those flags are shared by
 * every instance. The nested IValueImpl delegates to its variable and caches the shortened value.
 */
package com.sap.jvm.debugging.ui.model;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;
import com.sap.jvm.debugging.controller.packets.variables.ExpressionVariableSetExpressionPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.LocalVariableSetExpressionPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.VariableTreeNodeImpl;
import com.sap.jvm.debugging.controller.packets.variables.VariableTreePacket;
import com.sap.jvm.debugging.ui.launching.AbstractSapJvmDebugTarget;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;

public class IVariableImpl extends SapJvmDebugElement implements IVariable {

	/**
	 * The kind selects which qualified-name flag applies and which set packet setValue builds;
	 * hover expressions are never sent.
	 */
	public enum Type {
		LOCAL,
		EXPRESSION,
		HOVER_EXPRESSION;
	};
	
	/**
	 * Static, so the setters below switch display for all variables of a kind at once; each getter
	 * reads the flag on every call.
	 */
	private static boolean showQualifiedNamesForLocals = false;
	private static boolean showQualifiedNamesForExpressions = false;
	private static boolean showQualifiedNamesForHover = false;

	/**
	 * parent is null for a top-level node; idx is the position among siblings and is used by both
	 * getPath and equals.
	 */
	private IVariableImpl parent;
	private VariableTreePacket.VariableNode variable;
	private int idx;
	private long threadId;
	private int frameDepth;
	private IValueImpl val;
	/**
	 * When set by setName, this overrides the node's own name in isReturnValue and getName.
	 */
	private String name;
	private Type type;

	public IVariableImpl(AbstractSapJvmDebugTarget debugTarget, VariableTreePacket.VariableNode variable, IVariableImpl parent, int idx, long threadId, int frameDepth, Type type) {
		super(debugTarget);
		this.variable = variable;
		this.parent = parent;
		this.idx = idx;
		this.threadId = threadId;
		this.frameDepth = frameDepth;
		this.val = new IValueImpl(this);
		this.type = type;
	}

	public boolean isHoverExpression() {
		return type == Type.HOVER_EXPRESSION;
	}
	
	public boolean isExpression() {
		return type == Type.EXPRESSION;
	}
	
	public Type getType() {
		return type;
	}
	
	/**
	 * For example "<foo() returns>" is a return value and "foo" is not.
	 */
	public boolean isReturnValue() {
		String realName = this.name == null ? variable.getName() : this.name;
		if (realName != null) {
			return realName.startsWith("<") && realName.endsWith(" returns>");
		}
		return false;
	}
	
	public long getThreadId() {
		return threadId;
	}

	public int getFrameDepth() {
		return frameDepth;
	}
	
	/**
	 * Each level copies its parent's path and appends its own node, so a child of a top-level
	 * variable gets [top node, child node].
	 */
	public VariableTreeNodeImpl[] getPath() {
		// Top-level variable
		if (parent == null) {
			VariableTreeNodeImpl[] path = new VariableTreeNodeImpl[1];
			path[0] = new VariableTreeNodeImpl(idx, variable.getName(), variable.getObjectId(), variable.isSynthetic());
			return path;
		}
		// Extend path
		VariableTreeNodeImpl[] parentPath = parent.getPath();
		VariableTreeNodeImpl[] result = new VariableTreeNodeImpl[parentPath.length + 1];
		System.arraycopy(parentPath, 0, result, 0, parentPath.length);
		result[parentPath.length] = new VariableTreeNodeImpl(idx, variable.getName(), variable.getObjectId(), variable.isSynthetic());
		return result;
	}

	public VariableTreePacket.VariableNode getExtendedInfo() {
		return variable;
	}
	
	public IValue getValue() throws DebugException {
		return val;
	}

	public int getChildCount() {
		return variable.getFieldCount();
	}

	@Override
	public String getName() throws DebugException {
		// strip the "<" and " returns>" markers from return values
		String r = name != null ? name : variable.getName();
		if (isReturnValue()) {
			// Drops the leading "<" and the nine characters of " returns>", so "<foo() returns>"
			// becomes "foo()".
			return r.substring(1,r.length() - 9);
		}
		return r;
	}
	
	/**
	 * isReturnValue checks the current name, so renaming a return value keeps the markers and
	 * getName strips them again.
	 */
	public void setName(String name) {
		if (isReturnValue()) {
			this.name = "<" + name + " returns>"; 
		} else {
			this.name = name;
		}
	}

	public String getReferenceTypeName() throws DebugException {
		String typeName = variable.getDeclaredTypeName();
		if (showQualifiedNames()) {
			return typeName;
		}
		// With qualified names off, "java.util.List" becomes "List"; a name with no dot is
		// returned unchanged.
		int index = typeName.lastIndexOf('.');
		if (index < 0) {
			return typeName;
		}
		return typeName.substring(index+1);
	}

	public void setValue(String expression) throws DebugException {
		// The comparison is against the displayed value string, which may be the shortened form,
		// so sending an unchanged value can still happen.
		if (!getValue().getValueString().equals(expression) && expression != null) {
			DebuggingPacket packet = null;
			if (isHoverExpression()) {
				// hover expressions can't be modified
				return;
			} else if (isExpression()) {
				packet = new ExpressionVariableSetExpressionPacketImpl(threadId, getFrameDepth(), expression, getPath());
			} else {
				packet = new LocalVariableSetExpressionPacketImpl(threadId, getFrameDepth(), expression, getPath());
			}
			// The packet carries the thread id, frame depth and path that locate the node; no
			// local field is changed here.
			getThreadModel().getDebugTarget().sendBackendCommand(packet);
			return;
		}
	}

	public void setValue(IValue value) throws DebugException {
		setValue(value.getValueString());
	}

	public boolean supportsValueModification() {
		return true;
	}

	public boolean verifyValue(String expression) throws DebugException {
		return true;
	}

	public boolean verifyValue(IValue value) throws DebugException {
		return true;
	}

	public boolean hasValueChanged() throws DebugException {
		return false;
	}

	/**
	 * Uses the same fields as equals, including the parent chain, but not the node or name, so a
	 * new instance at the same position is equal to an old one.
	 */
	@Override
	public int hashCode() {
		int result = 17;
		result = 31 * result + idx;
		result = 31 * result + (int) (threadId ^ (threadId >>> 32));
		result = 31 * result + frameDepth;
		if (parent != null) {
			result = 31 * result + parent.hashCode();
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof IVariableImpl) {
			IVariableImpl test = (IVariableImpl) obj;
			if (parent == null) {
				if (test.parent != null) {
					return false;
				}
			} else if (!parent.equals(test.parent)) {
				return false;
			}
			return test.idx == idx && test.threadId == threadId && test.frameDepth == frameDepth;
		}
		return false;
	}

	private boolean showQualifiedNames() {
		switch (type) {
		case LOCAL:
			return showQualifiedNamesForLocals;
		case EXPRESSION:
			return showQualifiedNamesForExpressions;
		case HOVER_EXPRESSION:
			return showQualifiedNamesForHover;		
		default:
			throw new IllegalStateException("Unknown variable type: "+type);
		}
	}

	public static void showQualifiedNamesForLocals(boolean value) {
		showQualifiedNamesForLocals = value;
	}
	
	public static void showQualifiedNamesForExpressions(boolean value) {
		showQualifiedNamesForExpressions = value;
	}
	
	public static void showQualifiedNamesForHover(boolean value) {
		showQualifiedNamesForHover = value;
	}

	/**
	 * The value of a variable or expression.
	 */
	public static class IValueImpl extends SapJvmDebugElement implements IValue {

		private IVariableImpl var;
		/**
		 * Computed once, on the first getValueString call made while qualified names are off, and
		 * reused after that.
		 */
		private String shortValue = null;

		public IValueImpl(IVariableImpl var) {
			super(var.getSapJvmDebugTarget());
			this.var = var;
		}

		public VariableTreePacket.VariableNode getExtendedInfo() {
			return var.getExtendedInfo();
		}
		
		public boolean isExpression() {
			return var.isExpression();
		}

		public boolean isHoverExpression() {
			return var.isHoverExpression();
		}
		
		public String getReferenceTypeName() throws DebugException {
			// Uses the concrete runtime type, whereas IVariableImpl.getReferenceTypeName uses the
			// declared type.
			String type = var.variable.getConcreteTypeName();
			if (var.showQualifiedNames()) {
				return type;
			}
			int index = type.lastIndexOf('.');
			if (index < 0) {
				return type;
			}
			return type.substring(index+1);
		}

		public String getValueString() throws DebugException {
			if (var.showQualifiedNames()) {
				return var.variable.getValue();
			}
			if (shortValue == null) {
				shortValue = shortenValue(var.variable.getValue());
			}
			return shortValue;
		}

		private String shortenValue(String value) {
			// check if we need to shorten at all
			if (String.class.getName().equals(var.variable.getConcreteTypeName()) && value.startsWith("\"")) {
				/* the concrete type of the variable is a string
				 * and its value starts with " that's enough for a string
				 */
					return value;
			}
			
			/* we assume that this is an object whose representation
			 * looks like "org.example.Foo (id=123)"
			 * -> find the last dot before " (id="
			 * -> return the substring after it, without the package name
			 */
			int adrStart = value.lastIndexOf(" (id=");
			if (adrStart < 0) {
				return value;
			}
			// lastIndexOf searches backwards from the " (id=" position, so "a.b.Bar (id=7)"
			// becomes "Bar (id=7)".
			int dot = value.lastIndexOf('.', adrStart);
			// With no dot before the id marker, or no marker at all, the value is shown unchanged.
			if (dot < 0) {
				return value;
			}
			return value.substring(dot + 1);
		}
		
		/**
		 * Children are fetched through the thread model rather than held here.
		 */
		public IVariable[] getVariables() throws DebugException {
			return getThreadModel().getVariableFields(var.threadId, var.frameDepth, var);
		}

		/**
		 * Decided from the node's field count alone, without fetching the children.
		 */
		public boolean hasVariables() throws DebugException {
			return var.variable.getFieldCount() != 0;
		}

		public boolean isAllocated() throws DebugException {
			return false;
		}

		/**
		 * Equality and hash depend only on the wrapped variable, so values of equal variables are
		 * equal.
		 */
		@Override
		public int hashCode() {
			int result = 17;
			result = 31 * result + var.hashCode();
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof IValueImpl) {
				IValueImpl test = (IValueImpl) obj;
				return test.var.equals(var);
			}
			return false;
		}
	}
}
