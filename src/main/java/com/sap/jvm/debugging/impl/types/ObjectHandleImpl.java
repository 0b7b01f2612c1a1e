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
 * Implements basic {@link ObjectHandle} functionality.
 * This class is also used as superclass for all specific handles.
 */
public class ObjectHandleImpl implements ObjectHandle
{
    /**
     * May be null. A null handle has id 0, hashes to 0, and equals only other null handles.
     */
    private final ObjectReference object;

    /**
     * Creates an object handle for the given object reference.
     * 
     * @param ref
     *            object to be mirrored
     */
    public ObjectHandleImpl(ObjectReference ref)
    {
        object = ref;
    }

    /**
     * {@inheritDoc}
     */
    public long getId()
    {
        return object == null ? 0 : object.uniqueID();
    }

    ObjectReference object()
    {
        return object;
    }
    
    @Override
    public int hashCode()
    {
        // Uses the same id as getId, truncated to int, so a null handle hashes to 0.
        return (int) getId();
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof ObjectHandleImpl)
        {
            ObjectHandleImpl other = (ObjectHandleImpl)obj;
            if (object == null)
            {
                return other.object == null;
            }
            else
            {
                return object.equals(other.object);
            }
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public ClassHandle getClassHandle()
    {
        return new ClassHandleImpl(object.referenceType());
    }

    /**
     * Invokes the {@link Object#toString()} method in order to convert the
     * mirrored object to a string format.
     * 
     * <p/>
     * In case that a toString detail formatter is registered for the runtime
     * type of the object, the detail formatter is executed instead and
     * evaluation result will be returned.
     * 
     * <p/>
     * If the thread's top frame is a native frame, the method returns the empty
     * string as we cannot safely return from the top frame.
     * 
     * @param thread
     *            thread to invoke the toString on
     * @param detailFormatters
     *            registered detail formatters
     * @return string conversion of the mirrored object
     */
    public String invokeToString(ThreadHandle thread, Map<String, String> detailFormatters)
    {
        if ((object != null) && (thread != null) && thread.isSuspended() && (thread instanceof ThreadHandleImpl))
        {
            ThreadHandleImpl t = (ThreadHandleImpl) thread;
            if (!(object.type() instanceof ClassType))
            {
                return "";
            }
            ClassType type = (ClassType) object.type();
            ObjectReference objectRef = object;
            
            // check if detail formatter available for the runtime type
            if (hasDetailFormatter(detailFormatters))
            {
                // get expression for type
                String expression = detailFormatters.get(type.name());

                // execute expression
                final ThreadReference threadRef = t.getReference();
                try
                {
                    // Evaluating the formatter runs code in this thread, so a native top frame is
                    // refused before anything starts.
                    if (threadRef.hasTopNativeFrame())
                    {
                        // workaround -- we cannot safely return from top
                        // native frame
                        return "";
                    }
                    Value value = t.getThreadManager().getExpressionManager().evaluate(expression, threadRef.virtualMachine(), new ExpressionParser.GetFrame()
                    {
                        public StackFrame get() throws IncompatibleThreadStateException
                        {
                            // The formatter expression is evaluated against the top frame, with
                            // this replaced by the mirrored object.
                            return new StackFrameWithAdaptedThis(threadRef.frame(0), object);
                        }
                        
                        public Value getVisibleSyntheticVariableByName(StackFrame frame, String name)
                        {
                            return FrameHandleImpl.getVisibleSyntheticVariableByName(frame, name);
                        }
                    }, threadRef.uniqueID());
    
                    if (value == null)
                    {
                        return "null";
                    }
                    else if (value instanceof ObjectReference)
                    {
                        // When the formatter yields an object, toString below is invoked on that
                        // result instead of on the original object.
                        objectRef = (ObjectReference) value;
                        type = (ClassType) objectRef.type();
                    }
                    else
                    {
                        return value.toString();
                    }
                }
                catch (Throwable e)
                {
                    // process exception instead of bubbling it upwards                        
                    Tracer tracer = TracerFactory.get(object.virtualMachine().getTraceContext(), "com.sap.jvm.debugging.core.types");
                    // Any failure, including runtime errors, turns into a "ClassName: message"
                    // result instead of propagating.
                    tracer.debug("Error in detail formatter for class %s", e, type.name());
                    return e.getClass().getName() + ": " + e.getMessage();
                }
                finally
                {
                    // Runs on success and failure alike, so the handle's view of the thread
                    // matches its state after the evaluation.
                    thread.refresh();
                }
            }
            
            Method toString = type.concreteMethodByName("toString", "()Ljava/lang/String;");

            try
            {
                if (t.getReference().hasTopNativeFrame())
                {
                    // workaround -- we cannot safely return from top native
                    // frame
                    return "";
                }
                // Invokes toString in the target VM with no arguments.
                StringReference result = (StringReference) t.getThreadManager().getExpressionManager().invokeMethod(objectRef, t.getReference(), toString, new ArrayList<Value>());
                thread.refresh();
                if (result == null)
                {
                    return "null";
                }
                else
                {
                    // use the length reported by the string reference
                    int len = result.getLength();
                    // Output is capped at 1000 characters. A length of 1500 gives the first 1000
                    // followed by "...", and a length of exactly 1000 also gets "...".
                    if (len < 1000)
                    {
                        return result.substring(0, len);
                    }
                    else
                    {
                        return result.substring(0, 1000) + "...";
                    }
                }
            }
            catch (InvalidTypeException e)
            {
                Tracer tracer = TracerFactory.get(object.virtualMachine().getTraceContext(), "com.sap.jvm.debugging.core.types");
                tracer.debug("Invalid type in toString call", e);
            }
            catch (ClassNotLoadedException e)
            {
                Tracer tracer = TracerFactory.get(object.virtualMachine().getTraceContext(), "com.sap.jvm.debugging.core.types");
                tracer.debug("Class not loaded in toString call", e);
            }
            catch (IncompatibleThreadStateException e)
            {
                Tracer tracer = TracerFactory.get(object.virtualMachine().getTraceContext(), "com.sap.jvm.debugging.core.types");
                tracer.debug("Thread not suspended in toString call", e);
                thread.refresh();

                // This is the only failure that returns a message. The other caught exceptions are
                // traced and fall through to "".
                return "This thread has been manually suspended and therefore object details are unavailable.";
            }
            catch (InvocationException e)
            {
                Tracer tracer = TracerFactory.get(object.virtualMachine().getTraceContext(), "com.sap.jvm.debugging.core.types");
                tracer.debug("Exception during toString call", e);
            }
        }
        return "";
    }

    /**
     * Checks whether there is a detail formatter registed for the runtime type
     * of this object.
     * 
     * @param detailFormatters
     *            map with detail formatters
     * @return <code>true</code> if there is a detail formatter available to
     *         prettyprint this object
     */
    public boolean hasDetailFormatter(Map<String, String> detailFormatters)
    {
        // Looks up by the runtime type's name, so a formatter registered for a supertype does not
        // match.
        return (detailFormatters != null) && (detailFormatters.size() > 0) && (object != null) && (detailFormatters.containsKey(object.type().name()));
    }

    /**
     * {@inheritDoc}
     */
    public String getTypeName()
    {
        return object == null ? "java.lang.Object" : object.referenceType().name();
    }

    /**
     * {@inheritDoc}
     */
    public void retain()
    {
        if (object != null)
        {
            // Keeps the mirrored object from being collected in the target VM until release is
            // called. Null handles do nothing here.
            object.disableCollection();
        }
    }

    /**
     * {@inheritDoc}
     */
    public void release()
    {
        if (object != null)
        {
            object.enableCollection();
        }
    }
}
