/*
 * Wraps one JDI stack frame of a suspended thread as a debugger frame handle. Method, bytecode
 * index, line and source location are fixed at construction, so later calls read cached values.
 * getVariables gathers this and the visible locals, and for the thread's top frame also adds
 * monitor, exception and return-value pseudo-variables. Expressions go through the thread's
 * expression manager, either against this frame, found again by its index after a refresh, or
 * against the top frame with another object standing in for this. Several checks compare
 * thread.getFrames()[0] with this handle by identity, so they depend on the thread handing back
 * the same frame objects.
 */
package com.sap.jvm.debugging.impl.types;

import com.sap.jvm.debugging.breakpoints.BreakpointLocation;
import com.sap.jvm.debugging.exceptions.AssignmentException;
import com.sap.jvm.debugging.exceptions.EvaluationException;
import com.sap.jvm.debugging.impl.decompiler.StackType;
import com.sap.jvm.debugging.impl.decompiler.TrackingStack;
import com.sap.jvm.debugging.impl.decompiler.TrackingStackCreator;
import com.sap.jvm.debugging.types.FrameHandle;
import com.sap.jvm.debugging.types.MethodHandle;
import com.sap.jvm.debugging.types.ObjectHandle;
import com.sap.jvm.debugging.types.StringHandle;
import com.sap.jvm.debugging.types.ThreadHandle;
import com.sap.jvm.debugging.types.ValueFactory;
import com.sap.jvm.debugging.types.ValueHandle;
import com.sap.jvm.debugging.types.VariableHandle;
import com.sap.jvm.jdi.AbsentInformationException;
import com.sap.jvm.jdi.ClassNotLoadedException;
import com.sap.jvm.jdi.IncompatibleThreadStateException;
import com.sap.jvm.jdi.InvalidTypeException;
import com.sap.jvm.jdi.LocalVariable;
import com.sap.jvm.jdi.Mirror;
import com.sap.jvm.jdi.ObjectReference;
import com.sap.jvm.jdi.StackFrame;
import com.sap.jvm.jdi.ThreadReference;
import com.sap.jvm.jdi.Type;
import com.sap.jvm.jdi.Value;
import com.sap.jvm.tools.example.debug.expr.ExpressionParser;
import com.sap.jvm.tracing.Tracer;
import com.sap.jvm.tracing.TracerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of {@link FrameHandle}.
 *
 */
public class FrameHandleImpl implements FrameHandle {

	private final MethodHandle method;

	private final ThreadHandleImpl thread;

	private final StackFrame frame;

	private final int bci;

	private final int lineNr;

	/**
	 * Simple source file name, such as Foo.java; sourcePrefix holds the slash-separated directory
	 * part with no trailing slash.
	 */
	private final String sourceFile;

	private final String sourcePrefix;

	public FrameHandleImpl(ThreadHandleImpl thread, StackFrame stackFrame) {
		this.thread = thread;
		frame = stackFrame;
		method = new MethodHandleImpl(frame.location().method());
		// JDI reports the code index as a long; the cast to int keeps it intact because a method's
		// bytecode is limited to 65535 bytes.
		bci = (int)frame.location().codeIndex();
		lineNr = frame.location().lineNumber();
		// Empty defaults survive when the VM has no source information, and the fallback below
		// then rebuilds both values from the class name.
		String tmpSource = "";
		String tmpPrefix = "";
		try {
			tmpSource = frame.location().sourceName();
			tmpPrefix = frame.location().sourcePath();
			// Backslashes are normalised first so that Windows-style paths split the same way:
			// path a\b\Foo.java with name Foo.java gives a/b/, and the next step cuts it to a/b.
			tmpPrefix = tmpPrefix.replace('\\', '/');
			tmpPrefix = tmpPrefix.substring(0, tmpPrefix.lastIndexOf(tmpSource));
			if (tmpPrefix.length() > 0 && tmpPrefix.charAt(tmpPrefix.length() - 1) == '/') {
				tmpPrefix = tmpPrefix.substring(0, tmpPrefix.length() - 1);
			}
		} catch (AbsentInformationException e) {
			// ignore
		}
		// Fallback built from the declaring type: com.x.Outer gives Outer.java with prefix com/x,
		// and a class in the default package gets an empty prefix.
		if (tmpSource.length() == 0) {
			String className = frame.location().method().declaringType().name();
			int lastDotIndex = className.lastIndexOf('.');
			if (lastDotIndex > 0) {
				tmpSource = className.substring(lastDotIndex + 1) + ".java";
				tmpPrefix = className.substring(0, lastDotIndex).replace('.', '/');
			} else {
				tmpSource = className + ".java";
				tmpPrefix = "";
			}
		}
		sourceFile = tmpSource;
		sourcePrefix = tmpPrefix;
	}

	public MethodHandle getMethodHandle() {
		return method;
	}

	public ThreadHandle getThreadHandle() {
		return thread;
	}

	public int getBci() {
		return bci;
	}

	public int getLineNr() {
		return lineNr;
	}

	public String getSourceName() {
		return sourceFile;
	}

	public String getSourcePrefix() {
		return sourcePrefix;
	}

	@Override
	public String toString() {
		// equalsLocation also uses this text to compare method and line.
		return method + ":" + lineNr;
	}

	/**
	 * Entries are appended in a fixed order: this, visible locals, then the top-frame-only entries
	 * for owned monitors, contended monitor, waiting monitor, pending exception and return value.
	 * A frame without a local variable table just yields no locals.
	 */
	public VariableHandle[] getVariables() {
		List<VariableHandle> result = new ArrayList<VariableHandle>();

		ObjectReference thisObject = frame.thisObject();
		if (thisObject != null) {
			result.add(new VariableHandleImpl("this", new ObjectHandleImpl(thisObject), thisObject.type().name()));
		}

		try {
			for (LocalVariable local : frame.visibleVariables()) {
				ValueHandle handle = ValueHelper.convert(frame.getValue(local));
				result.add(new VariableHandleImpl(local.name(), handle, local.typeName()));
			}
		} catch (AbsentInformationException e) {
		}

		// Get owned, contended and waiting monitors of current thread
		ObjectHandleImpl[] ownedMonitors = thread.getOwnedMonitors();
		// Monitors are listed only on the top frame, in reverse array order and numbered from 1.
		// With three owned monitors, index 2 is labelled Monitor 1 and index 0 is labelled Monitor
		// 3.
		if (ownedMonitors.length > 0 && thread.getFrames() != null && thread.getFrames()[0] == this) {
			for (int i = ownedMonitors.length - 1; i >= 0; i--) {
				String typename = ownedMonitors[i].object().type().name();
				result.add(new VariableHandleImpl("<Monitor " + (ownedMonitors.length - i) + ": " + typename + ">", ownedMonitors[i], typename));
			}
		}
		ObjectHandleImpl contendedMonitor = thread.getContendedMonitor();
		if (contendedMonitor != null && thread.getFrames() != null && thread.getFrames()[0] == this) {
			String typename = contendedMonitor.object().type().name();
			result.add(new VariableHandleImpl("<Contended Monitor: " + typename + ">", contendedMonitor, typename));
		}
		ObjectHandleImpl waitingMonitor = thread.getWaitingMonitor();
		if (waitingMonitor != null && thread.getFrames() != null && thread.getFrames()[0] == this) {
			String typename = waitingMonitor.object().type().name();
			result.add(new VariableHandleImpl("<Waiting Monitor: " + typename + ">", waitingMonitor, typename));
		}
		// A pending exception appears as a pseudo-variable named after its type, for example
		// <java.lang.NullPointerException>.
		ObjectReference exception = thread.getException();
		if (exception != null && thread.getFrames() != null && thread.getFrames()[0] == this) {
			String typename = exception.type().name();
			result.add(new VariableHandleImpl("<" + typename + ">", new ObjectHandleImpl(exception), typename));
		}

		// Get return value of top frame
		if (thread.canAccessStack() && thread.getFrames()[0] == this) {
			TrackingStackCreator tsc = ((MethodHandleImpl)method).getTrackingStackCreator();
			if (tsc != null && tsc.getStack(bci).size() > 0) {
				ArrayList<Integer> prevs = tsc.getPrevBcis(bci);
				if (prevs.size() == 1) {
					int prevCode = tsc.getByteCode(prevs.get(0));
					// invokeinterface, invokespecial, invokestatic, invokevirtual
					if (prevCode == 185 ||
						prevCode == 183 ||
						prevCode == 184 ||
						prevCode == 182) {
						TrackingStack stack = tsc.getStack(bci);
						if (stack.size() > 0 && stack.get(0)[0] == prevs.get(0)) {
							StackType stackType = tsc.getStack(bci).getTypes(0)[0];
							Type jdiType = ValueHelper.getBasicType(frame.virtualMachine(),
									stackType.getInternalType());
							// Reading raw operand stack slots needs the SAP VM extensions; without
							// them, or when getStackValue is unsupported, the entry is simply left
							// out.
							if (frame.virtualMachine().canUseSapExtensions()) {
								try {
									// The slot is counted down from the stack size, two places
									// when the type reports isSecondSlotType: a size of 3 with
									// such a type reads slot 1, otherwise slot 2.
									int slot = stack.size() - (stackType.isSecondSlotType() ? 2 : 1);
									ValueHandle handle = ValueHelper.convert(frame.getStackValue(slot, jdiType));
									result.add(new VariableHandleImpl("<return value>", handle, stackType.getType().toString()));
								} catch (UnsupportedOperationException e) {
									// Ignore
								}
							}
						}
					}
				}
			}
		}

		return result.toArray(new VariableHandle[result.size()]);
	}

	/**
	 * Only visible locals can be assigned. An unknown name or missing debug info is only traced,
	 * and the name this is skipped without a trace because it is never a visible local here.
	 */
	public void setVariable(String name, ValueHandle value, boolean throwException) {
		LocalVariable variable = null;
		try {
			variable = frame.visibleVariableByName(name);
			if (variable == null) {
				if (!("this".equals(name))) {
					Tracer tracer = TracerFactory.get(frame.virtualMachine().getTraceContext(), "com.sap.jvm.debugging.core.types");
					tracer.debug(
						"Local variable '%s' not found.", name);
				}
			} else {
				frame.setValue(variable, ValueHelper.convert(frame.virtualMachine(), value));
			}
		} catch (AbsentInformationException e) {
			Tracer tracer = TracerFactory.get(frame.virtualMachine().getTraceContext(), "com.sap.jvm.debugging.core.types");
			tracer.debug(
				"Missing information while searching for local variable '%s'", e, name);
		} catch (InvalidTypeException e) {
			// A type mismatch throws AssignmentException only when throwException is set;
			// otherwise it is just traced.
			if (throwException) {
				assert variable != null;
				// A null value is reported as java.lang.Object in the exception.
				String valueType = (value == null) ? "java.lang.Object" : value.getTypeName();
				throw new AssignmentException(variable.typeName(), valueType, e);
			} else {
				Tracer tracer = TracerFactory.get(frame.virtualMachine().getTraceContext(), "com.sap.jvm.debugging.core.types");
				tracer.debug(
					"Invalid type while setting local variable '%s'", e, name);
			}
		} catch (ClassNotLoadedException e) {
			Tracer tracer = TracerFactory.get(frame.virtualMachine().getTraceContext(), "com.sap.jvm.debugging.core.types");
			tracer.debug(
				"Class not loaded while setting local variable '%s'", e, name);
		}
	}

	/**
	 * Strips a leading #...# marker: #abc#x+1 yields x+1, while text without a second # is kept
	 * unchanged.
	 */
	private String getSanitizedExpresion(String expression) {
		String realExpression = expression;
		if (realExpression.startsWith("#")) {
			int second = realExpression.substring(1).indexOf('#');
			if (second >= 0) {
				realExpression = realExpression.substring(second + 2);
			}
		}
		return realExpression;
	}

	/**
	 * The frame's index is found by identity among the thread's current frames, and an
	 * IllegalStateException follows if it is absent.
	 */
	public VariableHandle evaluateExpression(final String expression, boolean throwException) {
		String realExpression = getSanitizedExpresion(expression);
		FrameHandle[] stack = thread.getFrames();
		int currentFrame = -1;
		for (int i = 0; i < stack.length; i++) {
			if (stack[i] == this) {
				currentFrame = i;
				break;
			}
		}
		if(currentFrame<0) {
			throw new IllegalStateException("Stack frame not found");
		}
		final int frameIndex = currentFrame;
		try {
			Value value = thread.getThreadManager().getExpressionManager().
					evaluate(realExpression, frame.virtualMachine(), new ExpressionParser.GetFrame() {
				// Each request refreshes the thread and fetches the frame at the saved index
				// again, since JDI frame objects go stale once the thread runs, which evaluation
				// may cause.
				public StackFrame get() throws IncompatibleThreadStateException {
					thread.refresh();
					return ((FrameHandleImpl)thread.getFrames()[frameIndex]).frame;
				}
			}, thread.getId());
			ValueHandle handle = ValueHelper.convert(value);
			String typeName = (value == null) ? "null" : value.type().name();
			// The returned variable is named with the expression as given, marker included.
			return new VariableHandleImpl(expression, handle, typeName);
		} catch (Throwable e) {
			if (throwException) {
				throw new EvaluationException(e);
			}
			String message = "<error(s) during evaluation: " + e.getClass().getName();
			if (e.getMessage() != null) {
				message += " (" + e.getMessage() + ")";
			}
			StringHandle result = ValueFactory.create(
				frame.virtualMachine(), message);
			return new VariableHandleImpl(
				expression, result, result.getTypeName());
		}
	}

	/**
	 * Evaluates against the thread's current top frame, not this frame, with context standing in
	 * for this. A context that is not an ObjectHandleImpl fails the cast inside the try and ends
	 * up on the error path.
	 */
	public VariableHandle evaluateExpressionWithContext(
		String expression, ObjectHandle context, boolean throwException) {
		String realExpression = getSanitizedExpresion(expression);
		try {
			final ThreadReference t = thread.getReference();
			final ObjectReference object = ((ObjectHandleImpl)context).object();
			Value value = thread.getThreadManager().getExpressionManager().
				evaluate(realExpression, frame.virtualMachine(), new ExpressionParser.GetFrame() {
				public StackFrame get() throws IncompatibleThreadStateException {
					// Frame 0 is fetched fresh from the thread reference on every request instead
					// of using cached frames.
					return new StackFrameWithAdaptedThis(t.frame(0), object);
				}
			}, thread.getId());
			ValueHandle handle = ValueHelper.convert(value);
			String typeName = (value == null) ? "null" : value.type().name();
			return new VariableHandleImpl(expression, handle, typeName);
		} catch (Throwable e) {
			if (throwException) {
				throw new EvaluationException(e);
			}
			String message = "<error(s) during evaluation: " + e.getClass().getName();
			if (e.getMessage() != null) {
				message += " (" + e.getMessage() + ")";
			}
			StringHandle result = ValueFactory.create(
				frame.virtualMachine(), message);
			return new VariableHandleImpl(
				expression, result, result.getTypeName());
		}
	}

	public Mirror getMirror() {
		return frame;
	}

	public BreakpointLocation getLocation() {
		return new BreakpointLocation(frame.location());
	}

	/**
	 * Compares bci, line and the method text, not frame identity, so handles taken during separate
	 * suspensions can match.
	 */
	public boolean equalsLocation(FrameHandleImpl other) {
		return this.bci == other.bci && this.lineNr == other.lineNr && this.toString().equals(other.toString());
	}

	public StackFrame getFrame() {
		return frame;
	}
}
