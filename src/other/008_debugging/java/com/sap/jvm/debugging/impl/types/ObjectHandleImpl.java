/*
 * Wraps a possibly null object reference from the target VM and derives its identity, type name
 * and display text from it. Equality compares the wrapped references, and the hash uses the unique
 * ID, with null counting as 0. invokeToString needs a suspended thread. It first evaluates any
 * detail formatter expression registered for the object's type name, with this bound to the
 * object. It then calls toString in the target VM on the object or on the formatter's result. Most
 * failures give an empty string. retain disables garbage collection of the object in the target VM
 * and release enables it again.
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
import com.sap.jvm.tracing.Trace;

import java.util.ArrayList;
import java.util.Map;

/**
 * Object handle
 */
public class ObjectHandleImpl implements ObjectHandle {
    /** The object */
    private final ObjectReference object;

    /**
     * Constructor
     * @param ref the object
     */
    public ObjectHandleImpl(ObjectReference ref) {
        this.object = ref;
    }

    @Override
    public long getId() {
        // A handle around null reports ID 0.
        return object == null ? 0L : object.uniqueID();
    }

    /**
     * Package-private so that subclasses can cast the reference to a more specific type.
     */
    ObjectReference object() {
        return object;
    }

    @Override
    public int hashCode() {
        // The 64-bit ID is truncated to an int. Distinct objects may share a hash, and equals
        // tells them apart.
        return (int) getId();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ObjectHandleImpl) {
            ObjectHandleImpl other = (ObjectHandleImpl) obj;
            // Two handles that both wrap null are equal.
            if (object == null) {
                return other.object == null;
            } else {
                return object.equals(other.object);
            }
        } else {
            return false;
        }
    }

    @Override
    public ClassHandle getClassHandle() {
        return new ClassHandleImpl(object.referenceType());
    }

    @Override
    public String invokeToString(ThreadHandle thread, Map<String, String> detailFormatters) {

        // Invoking methods in the target VM requires a suspended thread, so a running thread gets
        // an empty string and no invocation is made.
        if(object != null && thread != null && !thread.isSuspended()) {
            return "";
        }

        if ((object != null) && (thread != null)) {
            // Thread handles of any other class fall through to the empty string at the end.
            if(thread instanceof ThreadHandleImpl) {
                ThreadHandleImpl t = (ThreadHandleImpl)thread;
                // Only objects whose type is a ClassType get a display string; any other reference
                // type, such as an array, returns an empty string.
                if (!(object.type() instanceof ClassType)) {
                    return "";
                }
                ClassType type = (ClassType) object.type();
                ObjectReference objectRef = object;
                // Formatters are looked up by the object's fully qualified type name.
                if (hasDetailFormatter(detailFormatters)) {
                    final String expression = detailFormatters.get(type.name());
                    
                    final ThreadReference threadRef = t.getReference();
                    try {
                        // Invoking at frame 0, as we cannot access the thread if there is a native frame on top.
                        if(threadRef.hasTopNativeFrame()) {
                            // Evaluation uses frame 0, so a native frame on top gives an empty
                            // string.
                            return "";
                        }
                        
                        // The expression runs against frame 0, wrapped so that this is the wrapped
                        // object and no local variables are visible. Lookup of synthetic variables
                        // is delegated to the frame handle.
                        final Value value = t.getThreadManager().getExpressionManager().evaluate(expression, threadRef.virtualMachine(), new ExpressionParser.GetFrame() {
                            @Override public StackFrame get() throws IncompatibleThreadStateException {
                                return new StackFrameWithAdaptedThis(threadRef.frame(0), ObjectHandleImpl.this.object);
                            }
                            
                            public Value getVisibleSyntheticVariableByName(StackFrame frame, String name) {
                                return FrameHandleImpl.getVisibleSyntheticVariableByName(frame, name);
                            }}, threadRef.uniqueID());
                        // A null result is shown as "null". A primitive result is shown as its own
                        // string. An object result replaces objectRef and type, and its toString
                        // is called below.
                        if (value == null) {
                            return "null";
                        }
                        if (value instanceof ObjectReference) {
                            objectRef = (ObjectReference) value;
                            type = (ClassType) objectRef.type();
                        } else {
                            return value.toString();
                        }
                    } catch (Throwable e) {
                        // Any failure is logged at debug level and shown as the exception class
                        // and message.
                        final ClassType typeL = type;
                        Trace trace = Trace.get("com.sap.jvm.debugging.core.types", object.virtualMachine().getTraceContext());
                        trace.debug(e, () -> "Error in detail formatter for class " + typeL.name());
                        return e.getClass().getName() + ": " + e.getMessage();
                    } finally {
                        // Runs on every exit from the try, including the early return for a native
                        // top frame.
                        thread.refresh();
                    }
                }
                // Resolved on the type from the formatter's result when there is one, otherwise on
                // the object's own type.
                Method toString = type.concreteMethodByName("toString", "()Ljava/lang/String;");
                try {
                    StringReference result;
                    // Invoking at frame 0, as we cannot access the thread if there is a native frame on top.
                    if(t.getReference().hasTopNativeFrame()) {
                        return "";
                    }
                    result = (StringReference) t.getThreadManager().getExpressionManager().invokeMethod(objectRef, t.getReference(), toString, new ArrayList<Value>());
                    thread.refresh();
                    if (result == null) {
                        return "null";
                    } else {
                        // Long results are capped. A length of 1500 gives the first 1000
                        // characters followed by "...".
                        int len = result.getLength();
                        if (len < 1000) {
                            return result.substring(0, len);
                        } else {
                            return result.substring(0, 1000) + "...";
                        }
                    }
                } catch (InvalidTypeException e) {
                    // This failure, the class-not-loaded one and the invocation one are only
                    // logged, and the method then returns an empty string.
                    Trace trace = Trace.get("com.sap.jvm.debugging.core.types", object.virtualMachine().getTraceContext());
                    trace.debug(e, "Invalid type in toString call");
                } catch (ClassNotLoadedException e) {
                    Trace trace = Trace.get("com.sap.jvm.debugging.core.types", object.virtualMachine().getTraceContext());
                    trace.debug(e, "Class not loaded in toString call");
                } catch (IncompatibleThreadStateException e) {
                    Trace trace = Trace.get("com.sap.jvm.debugging.core.types", object.virtualMachine().getTraceContext());
                    trace.debug(e, "Thread not suspended in toString call");
                    thread.refresh();
                    // A thread in the wrong state gets an explanatory message instead of an empty
                    // string.
                    return "This thread has been manually suspended and therefore object details are unavailable.";
                } catch (InvocationException e) {
                    Trace trace = Trace.get("com.sap.jvm.debugging.core.types", object.virtualMachine().getTraceContext());
                    trace.debug(e, "Exception during toString call");
                }
                return "";
            }
        }
        return "";
    }

    /**
     * @param detailFormatters
     * @return true if there is a detailFormatter for this value.
     */
    public boolean hasDetailFormatter(Map<String, String> detailFormatters) {
        // False for a null or empty map and for a handle wrapping null.
        return (detailFormatters != null) && (detailFormatters.size() > 0) && (object != null) && detailFormatters.containsKey(object.type().name());
    }

    @Override
    public String getTypeName() {
        // A handle around null reports java.lang.Object as its type.
        return object == null ? "java.lang.Object" : object.referenceType().name();
    }

    @Override
    public void retain() {
        if(object != null) {
            // Keeps the target VM's garbage collector from reclaiming the object until release is
            // called.
            object.disableCollection();
        }
    }

    @Override
    public void release() {
        if(object != null) {
            object.enableCollection();
        }
    }
}
