/*
 * Wraps a JDI object reference, which may be null, as a debugger object handle whose identity is
 * the VM's unique object id. invokeToString builds display text by first running an optional
 * per-class detail formatter expression with the object as this, then invoking toString in the
 * suspended thread. retain and release switch garbage collection of the remote object off and on.
 */
package com.sap.jvm.debugging.impl.types;

import com.sap.jvm.debugging.types.ClassHandle;
import com.sap.jvm.debugging.types.ObjectHandle;
import com.sap.jvm.debugging.types.ThreadHandle;
import com.sap.jvm.jdi.ClassNotLoadedException;
import com.sap.jvm.jdi.ClassType;
import com.sap.jvm.jdi.IncompatibleThreadStateException;
import com.sap.jvm.jdi.InvalidTypeException;
import com.sap.jvm.jdi.InvocationException;
import com.sap.jvm.jdi.Method;
import com.sap.jvm.jdi.ObjectReference;
import com.sap.jvm.jdi.StackFrame;
import com.sap.jvm.jdi.StringReference;
import com.sap.jvm.jdi.ThreadReference;
import com.sap.jvm.jdi.Value;
import com.sap.jvm.tools.example.debug.expr.ExpressionParser;
import com.sap.jvm.tracing.Tracer;
import com.sap.jvm.tracing.TracerFactory;

import java.util.ArrayList;
import java.util.Map;

/**
 * Implementation for {@link ObjectHandle} for general objects.
 *
 */
public class ObjectHandleImpl implements ObjectHandle {

	private final ObjectReference object;

	public ObjectHandleImpl(ObjectReference ref) {
		object = ref;
	}

	/**
	 * {@inheritDoc}
	 *
	 * Returns 0 if there is no object reference.
	 */
	public long getId() {
		return object == null ? 0 : object.uniqueID();
	}

	ObjectReference object() {
		return object;
	}

	@Override
	public int hashCode() {
		// Truncates the 64-bit id; handles for the same object share that id, so this stays
		// consistent with equals.
		return (int)getId();
	}

	public boolean equals(Object obj) {
		if (obj instanceof ObjectHandleImpl) {
			ObjectHandleImpl other = (ObjectHandleImpl)obj;
			if (object == null) {
				return other.object == null;
			}
			// Relies on JDI mirror equality, so two handles for the same remote object are equal.
			return object.equals(other.object);
		}
		return false;
	}

	// doc in interface
	public ClassHandle getClassHandle() {
		return new ClassHandleImpl(object.referenceType());
	}

	// doc in interface
	public String invokeToString(ThreadHandle thread, final Map<String, String> detailFormatters) {
		// Runs only for a non-null object on a suspended ThreadHandleImpl; every other case,
		// including arrays and other non-class types, gives an empty string.
		if (object != null && thread != null && thread.isSuspended() && thread instanceof ThreadHandleImpl) {
			final ThreadHandleImpl t = (ThreadHandleImpl)thread;

			// if a detail formatter exists for this class call it and return
			// the result
			if (!(object.type() instanceof ClassType)) {
				return "";
			}
			ClassType type = (ClassType)object.type();
			ObjectReference objectRef = object;
			// Formatter keys are fully qualified type names, and the expression runs in the top
			// frame with this object as this. A null result gives null, a primitive gives its
			// text, and an object result becomes the target of the toString call below.
			if (hasDetailFormatter(detailFormatters)) {
				String expression = detailFormatters.get(type.name());
				final ThreadReference threadRef = t.getReference();
				try {
					Value value = t.getThreadManager().getExpressionManager().
							evaluate(expression, threadRef.virtualMachine(), new ExpressionParser.GetFrame() {
								public StackFrame get() throws IncompatibleThreadStateException {
									return new StackFrameWithAdaptedThis(threadRef.frame(0), object);
								}
							}, threadRef.uniqueID());
					if (value == null) {
						return "null";
					} else if (!(value instanceof ObjectReference)) {
						return value.toString();
					}
					objectRef = (ObjectReference)value;
					type = (ClassType)objectRef.type();
				} catch (Throwable e) {
					Tracer tracer = TracerFactory.get(object.virtualMachine().getTraceContext(), "com.sap.jvm.debugging.core.types");
					tracer.debug(
						"Error in detail formatter for class %s", e, type.name());
					// Formatter errors come back as text of the form ExceptionClass: message.
					return e.getClass().getName() + ": " + e.getMessage();
				} finally {
					// The thread is refreshed whether or not evaluation failed, because running
					// code in the thread makes its cached frames stale.
					thread.refresh();
				}
			}

			// concreteMethodByName also finds inherited implementations, so Object.toString is
			// used when the class has none of its own.
			Method toString = type.concreteMethodByName("toString", "()Ljava/lang/String;");
			try {
				StringReference result = (StringReference)t.getThreadManager().getExpressionManager().
						invokeMethod(objectRef, t.getReference(), toString, new ArrayList<Value>());
				thread.refresh();
				// toString() may return null
				return result == null ? "null" : result.value();
			} catch (InvalidTypeException e) {
				Tracer tracer = TracerFactory.get(object.virtualMachine().getTraceContext(), "com.sap.jvm.debugging.core.types");
				tracer.debug("Invalid type in toString call", e);
			} catch (ClassNotLoadedException e) {
				Tracer tracer = TracerFactory.get(object.virtualMachine().getTraceContext(), "com.sap.jvm.debugging.core.types");
				tracer.debug("Class not loaded in toString call", e);
			} catch (IncompatibleThreadStateException e) {
				Tracer tracer = TracerFactory.get(object.virtualMachine().getTraceContext(), "com.sap.jvm.debugging.core.types");
				tracer.debug("Thread not suspended in toString call", e);
				thread.refresh();
				// A manually suspended thread cannot run the call, so a fixed notice is returned
				// instead; the other failures are only traced and end in an empty string.
				return "This thread has been manually suspended and therefore object details are unavailable.";
			} catch (InvocationException e) {
				Tracer tracer = TracerFactory.get(object.virtualMachine().getTraceContext(), "com.sap.jvm.debugging.core.types");
				tracer.debug("Exception during toString call", e);
			}
		}
		return "";
	}

	/**
	 * Public so that subclasses can choose between the formatter path and their own value.
	 */
	public boolean hasDetailFormatter(Map<String, String> detailFormatters) {
		return detailFormatters != null && detailFormatters.size() > 0 &&
				object != null && detailFormatters.containsKey(object.type().name());
	}

	// doc in interface
	public String getTypeName() {
		return object == null ? "java.lang.Object" : object.referenceType().name();
	}

	/**
	 * Stops the remote object from being collected while the handle is in use; release re-enables
	 * collection and should pair with this call.
	 */
	public void retain() {
		if(object != null) {
			object.disableCollection();
		}
	}

	public void release() {
		if(object != null) {
			object.enableCollection();
		}
	}
}
