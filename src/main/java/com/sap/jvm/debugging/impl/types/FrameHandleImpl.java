/*
 * Wraps one JDI stack frame as a FrameHandle, reading method, bytecode index, line number, source
 * file name and source directory once at construction. getVariables builds what a debugger shows
 * for the frame: this, the locals or positional argN values, and, for the thread's top frame only,
 * monitors, the pending exception and values just returned by calls. Expression evaluation goes to
 * the thread manager's expression manager with a callback that supplies a live StackFrame and
 * resolves synthetic names through getVisibleSyntheticVariableByName. Several steps compare
 * thread.getFrames()[0] with this by identity.
 */
package com.sap.jvm.debugging.impl.types;

import com.sap.jvm.debugging.breakpoints.BreakpointLocation;
import com.sap.jvm.debugging.exceptions.AssignmentException;
import com.sap.jvm.debugging.exceptions.EvaluationException;
import com.sap.jvm.debugging.impl.DebuggerImpl;
import com.sap.jvm.debugging.impl.StackTrackerHelper;
import com.sap.jvm.debugging.impl.decompiler.ByteCode;
import com.sap.jvm.debugging.impl.decompiler.ByteCodeReader;
import com.sap.jvm.debugging.impl.decompiler.ConstantPoolEntry;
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
import com.sap.jvm.util.SignatureHelper;
import com.sap.jvm.jdi.AbsentInformationException;
import com.sap.jvm.jdi.ClassNotLoadedException;
import com.sap.jvm.jdi.IncompatibleThreadStateException;
import com.sap.jvm.jdi.InternalException;
import com.sap.jvm.jdi.InvalidTypeException;
import com.sap.jvm.jdi.LocalVariable;
import com.sap.jvm.jdi.Method;
import com.sap.jvm.jdi.Mirror;
import com.sap.jvm.jdi.ObjectReference;
import com.sap.jvm.jdi.StackFrame;
import com.sap.jvm.jdi.ThreadReference;
import com.sap.jvm.jdi.Type;
import com.sap.jvm.jdi.Value;
import com.sap.jvm.tools.example.debug.expr.ExpressionParser;
import com.sap.jvm.tools.jdi.StackTracker;
import com.sap.jvm.tools.jdi.StackTrackerEntry;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.tracing.Tracer;
import com.sap.jvm.tracing.TracerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FrameHandleImpl implements FrameHandle {
    private final MethodHandle method;
    private final ThreadHandleImpl thread;
    /**
     * The underlying JDI frame, read directly by getVariables, setVariable and evaluation and
     * exposed by getFrame and getMirror.
     */
    private final StackFrame frame;
    private final int bci;
    private final int lineNr;
    /**
     * Simple source file name such as Bar.java; never empty after construction, because a name is
     * derived from the class when the VM reports none.
     */
    private final String sourceFile;
    /**
     * Source directory with '/' separators, for example com/foo, or empty; see the constructor for
     * how it is cut from the source path or derived from the class name.
     */
    private final String sourcePrefix;

    // Whether the exception class name is included in evaluation error messages
    private final static boolean includeParseExceptionClass = "true".equals(System.getProperty("com.sap.jvm.debugging.includeParseExceptionClass"));

    /**
     * Everything is computed eagerly from frame.location(), so the getters never touch the VM.
     * Source name and prefix start out empty so that a failing lookup leaves them empty rather
     * than null.
     */
    public FrameHandleImpl(final ThreadHandleImpl thread, final StackFrame frame) {
        this.thread = thread;
        this.frame = frame;

        this.method = new MethodHandleImpl(frame.location().method());
        // JDI reports the code index as a long; it is narrowed to int here.
        this.bci = (int) frame.location().codeIndex();
        this.lineNr = frame.location().lineNumber();

        String tmpSource = "";
        String tmpPrefix = "";

        try {
            // If sourceName throws, both values stay empty and the class-name fallback below fills
            // them in; if only sourcePath throws, the name is kept and the prefix stays empty.
            tmpSource = frame.location().sourceName();
            tmpPrefix = frame.location().sourcePath();
            tmpPrefix = tmpPrefix.replace('\\', '/');
            // Example: the path com\foo\Bar.java with the name Bar.java becomes com/foo/Bar.java,
            // the name is found at index 8, the prefix is cut to com/foo/ and then to com/foo.
            // When the name does not occur in the path, the normalised path is kept whole.
            final int index = tmpPrefix.lastIndexOf(tmpSource);

            if (index >= 0) {
                // Cut out the source name from the path
                tmpPrefix = tmpPrefix.substring(0, index);
                // Cut trailing slash
                if (tmpPrefix.length() > 0 && tmpPrefix.charAt(tmpPrefix.length() - 1) == '/') {
                    tmpPrefix = tmpPrefix.substring(0, tmpPrefix.length() - 1);
                }
            }
        } catch (final AbsentInformationException e) {
            // We cannot handle this.
        }

        // Handle the case that no source information is available
        if (tmpSource.length() == 0) {
            final String className = frame.location().method().declaringType().name();
            final int lastDotIndex = className.lastIndexOf('.');
            // Example: com.foo.Bar gives Bar.java and com/foo, while a class without a dot, such
            // as Bar, gives Bar.java and an empty prefix.
            if (lastDotIndex > 0) {
                tmpSource = className.substring(lastDotIndex + 1) + ".java";
                tmpPrefix = className.substring(0, lastDotIndex).replace('.', '/');
            } else {
                tmpSource = className + ".java";
                tmpPrefix = "";
            }
        }

        this.sourceFile = tmpSource;
        this.sourcePrefix = tmpPrefix;
    }

    @Override
    public MethodHandle getMethodHandle() {
        return method;
    }

    @Override
    public ThreadHandle getThreadHandle() {
        return thread;
    }

    @Override
    public int getBci() {
        return bci;
    }

    @Override
    public int getLineNr() {
        return lineNr;
    }

    @Override
    public String getSourceName() {
        return sourceFile;
    }

    @Override
    public String getSourcePrefix() {
        return sourcePrefix;
    }

    @Override
    public String toString() {
        // equalsLocation also compares this string, so changing its format changes which frames
        // count as being at the same location.
        return method + ":" + lineNr;
    }

    /**
     * Adds one variable for each return value the stack tracker recorded for this frame, and puts
     * each entry's bci into bcisAlreadyHandled so that addSpecialVariables does not list the same
     * value twice. It returns the tracking stack creator it obtained so the caller can reuse it.
     * The result is null when return values are disabled, when the thread has no tracker for this
     * frame, or when the method provides no creator.
     */
    private TrackingStackCreator addReturnValues(final ArrayList<VariableHandle> variables, final HashSet<Integer> bcisAlreadyHandled) {
        final DebuggerImpl debugger = thread.getThreadManager().getDebugger();
        TrackingStackCreator tsc = null;

        if (debugger.includeReturnValues()) {
            final StackTracker tracker = thread.getStackTracker(this);
            if (tracker != null) {
                tsc = method.getTrackingStackCreator();
                if (tsc != null) {
                    final LinkedHashMap<String, StackTrackerEntry> entries = StackTrackerHelper.getEntriesForStackTracker(tsc,
                            tracker, false, debugger);
                    // The keys are copied out and sorted by each entry's bci, so display order
                    // follows the code and not the map; entries with equal bci keep their map
                    // order because Arrays.sort on objects is stable.
                    final String[] sortedKeys = entries.keySet().toArray(new String[entries.size()]);
                    Arrays.sort(sortedKeys, new Comparator<String>() {
                        @Override
                        public int compare(final String s1, final String s2) {
                            final int bci1 = entries.get(s1).getBci();
                            final int bci2 = entries.get(s2).getBci();
                            return Integer.valueOf(bci1).compareTo(Integer.valueOf(bci2));
                        }
                    });
                    for (final String name : sortedKeys) {
                        final StackTrackerEntry entry = entries.get(name);
                        bcisAlreadyHandled.add(entry.getBci());
                        final ValueHandle handle = ValueHelper.convert(entry.getValue());
                        // The displayed type comes from the tracked stack type, not from the
                        // runtime value.
                        final String type = new StackType(entry.getType()).getType().toString();
                        variables.add(new VariableHandleImpl(name, handle, type));
                    }
                }
            }
        }
        return tsc;
    }

    /**
     * Shows the value just returned by a call when the top frame is stopped right after an invoke
     * instruction and that value is still on the operand stack. It runs only when the thread's
     * stack can be accessed and this is its top frame. It reuses initialTsc when that is given,
     * and skips the current bci if addReturnValues has already listed a value for it.
     */
    private void addSpecialVariables(final TrackingStackCreator initialTsc, final ArrayList<VariableHandle> variables, final HashSet<Integer> bcisAlreadyHandled) {
        final DebuggerImpl debugger = thread.getThreadManager().getDebugger();
        // Tracking stack entry by AST return values
        // Avoid any further trouble inside the decompiler by omitting the handling of
        // the data when the thread is not suspended
        if (this.thread.canAccessStack() && this.thread.getFrames()[0] == this && debugger.includeReturnValues()) {
            TrackingStackCreator tsc = initialTsc;
            if (tsc == null) {
                tsc = method.getTrackingStackCreator();
            }
            int prevBci = -1;
            TrackingStack stack = null;
            // The tracked stack at bci must be non-empty and have exactly one predecessor
            // instruction; with several predecessors the value's origin could not be pinned to one
            // call.
            if (tsc != null && tsc.getStack(bci).size() > 0) {
                final ArrayList<Integer> prevs = tsc.getPrevBcis(bci);
                if (prevs.size() == 1) {
                    final int prevCode = tsc.getByteCode(prevs.get(0));
                    // if prev is an invokeinterface, invokespecial, invokestatic or invokevirtual
                    if (prevCode == 185 || prevCode == 183 || prevCode == 184 || prevCode == 182) {
                        prevBci = prevs.get(0);
                        stack = tsc.getStack(bci);
                    }
                }
            }

            // bci from prev is first element on tracking stack
            if (prevBci >= 0 && stack.size() > 0 && stack.get(0)[0] == prevBci) {
                final StackType stackType = tsc.getStack(bci).getTypes(0)[0];
                // we allow all types that the stack tracker can handle
                final Type jdiType = ValueHelper.getBasicType(frame.virtualMachine(),
                        stackType.getInternalType());
                // Reading raw operand stack values with getStackValue depends on the VM's
                // extensions, so without them nothing is added.
                if (frame.virtualMachine().canUseSapExtensions()) {
                    if (!bcisAlreadyHandled.contains(bci)) {

                        try {
                            // The slot is counted back from the stack size by one, or by two when
                            // isSecondSlotType is true. Example: for a size of 3 this gives slot 1
                            // for a second-slot type and slot 2 otherwise.
                            final int slot = stack.size() - (stackType.isSecondSlotType() ? 2 : 1);
                            final ValueHandle handle = ValueHelper.convert(frame.getStackValue(slot, jdiType));

                            // The unsigned 16-bit operand of the invoke at prevBci, found at the
                            // instruction's parameter offset, is the constant pool index of the
                            // called method.
                            final ByteCodeReader reader = new ByteCodeReader(tsc.getMethodInfo().getCode(), prevBci + ByteCode.getByteCodeParameterOffset(tsc.getByteCode(prevBci)));
                            final int cpSlot = reader.readUint16();

                            final ConstantPoolEntry cpEntry = tsc.getMethodInfo().getCpEntry(cpSlot);
                            final StackTrackerHelper.ReturnKey key = new StackTrackerHelper.ReturnKey(cpEntry, prevBci);
                            // The debugger can filter return values by the key built from the pool
                            // entry and the call site.
                            if (debugger.shouldShowReturnValue(key.full)) {
                                final String methodName = cpEntry.getReferenceName();
                                final String fullClassName = cpEntry.getReferenceClass().replace('/', '.');
                                // For a class name without a dot, lastIndexOf returns -1, so the
                                // whole name is kept. Example: a call to length on
                                // java.lang.String is shown as <String.length() returns> when the
                                // converted signature starts with (); any other call shows (...).
                                final String shortClassName = fullClassName.substring(fullClassName.lastIndexOf('.') + 1);
                                final String fullSig = SignatureHelper.toExternalSignature(cpEntry.getReferenceType());
                                final String funcSuffix = fullSig.startsWith("()") ? "()" : "(...)";
                                variables.add(new VariableHandleImpl("<" + shortClassName + "." + methodName + funcSuffix + " returns>", handle, stackType.getType().toString()));
                            }
                        } catch (final UnsupportedOperationException e) {
                            // Just ignore, if AST cannot handle the given entry
                        }
                    }
                }
            }
        }
    }

    @Override
    public VariableHandle[] getVariables() {
        final ArrayList<VariableHandle> result = new ArrayList<VariableHandle>();
        final HashSet<Integer> bcisAlreadyHandled = new HashSet<Integer>();

        final ObjectReference thisObject = frame.thisObject();
        // JDI returns no this object for static and native methods, so those frames have no this
        // entry.
        if (thisObject != null) {
            result.add(new VariableHandleImpl("this", ValueHelper.convert(thisObject), thisObject.type().name()));
        }

        // Use type declarations for arguments if available.
        boolean hasArguments = false;
        try {
            final List<LocalVariable> list = frame.visibleVariables();
            final Map<LocalVariable, Value> map = frame.getValues(list);
            for (final LocalVariable local : list) {
                final ValueHandle handle = ValueHelper.convert(map.get(local));
                result.add(new VariableHandleImpl(local.name(), handle, local.typeName()));
                // This is set as soon as any visible variable exists, even one that is not a
                // parameter, and that alone suppresses the argN fallback.
                hasArguments = true;
            }
        } catch (final AbsentInformationException e) {
            // Fall back to the method signature in case no type declarations are available.
        }

        // If no arguments could be retrieved so far and the method is no native method and the
        // signature has arguments, try to retrieve arg(i)
        if (!hasArguments && !method.isNative() && !method.getSignature().startsWith("()")) {
            // The fallback names are positional, arg0 for the first argument, matching what
            // getVisibleSyntheticVariableByName resolves during evaluation. Types come from the
            // signature text between the parentheses: (ILjava/lang/String;)V gives
            // ILjava/lang/String;, and types is indexed by the same position as the argument
            // values.
            int index = 0;
            final String signature = method.getSignature();
            final int start = signature.indexOf('(');
            final int end = signature.lastIndexOf(')');
            final String argumentTypes = signature.substring(start + 1, end);
            final com.sap.jvm.debugging.impl.decompiler.ast.Type[] types = com.sap.jvm.debugging.impl.decompiler.ast.Type.createTypes(argumentTypes);
            try {
                for (final Value arg : frame.getArgumentValues()) {
                    final ValueHandle handle = ValueHelper.convert(arg);
                    result.add(new VariableHandleImpl("arg" + index, handle, types[index].toString()));
                    index++;
                }
            } catch (final InternalException e) {
                // Only this one error code is treated as the arguments being unavailable; any
                // other InternalException propagates out of getVariables.
                if (e.errorCode() != 35) {
                    throw e;
                }
                // else the arguments are for some reason not available, ignore the exception
            }
        }

        // Add owned monitors to variables (if and only if this is the currently executed stack
        // frame)
        final ObjectHandleImpl[] ownedMonitors = thread.getOwnedMonitors();
        // The identity test is true only for the handle the thread currently holds as its top
        // frame, and getFrames() is checked for null first, because the thread may have been
        // resumed since its state was queried.
        if (ownedMonitors.length > 0 && thread.getFrames() != null && thread.getFrames()[0] == this) {
            // Add in LIFO ordering in which they have been acquired
            for (int i = ownedMonitors.length - 1; i >= 0; i--) {
                // The numbering counts down from the end of the array: with three monitors, index
                // 2 is shown as Monitor 1 and index 0 as Monitor 3.
                final String typename = ownedMonitors[i].object().type().name();
                result.add(new VariableHandleImpl("<Monitor " + (ownedMonitors.length - i) + ": " + typename + ">", ValueHelper.convert(ownedMonitors[i].object()),
                        typename));
            }
        }

        final ObjectHandleImpl contendedMonitor = thread.getContendedMonitor();
        // We need to check against the frames because the thread might be resumed between
        // querying the states...
        if (contendedMonitor != null && thread.getFrames() != null && thread.getFrames()[0] == this) {
            final String typename = contendedMonitor.object().type().name();
            result.add(new VariableHandleImpl("<Contended Monitor: " + typename + ">", ValueHelper.convert(contendedMonitor.object()), typename));
        }

        final ObjectHandleImpl waitingMonitor = thread.getWaitingMonitor();
        // We need to check against the frames because the thread might be resumed between
        // querying the states...
        if (waitingMonitor != null && thread.getFrames() != null && thread.getFrames()[0] == this) {
            final String typename = waitingMonitor.object().type().name();
            result.add(new VariableHandleImpl("<Waiting Monitor: " + typename + ">", ValueHelper.convert(waitingMonitor.object()), typename));
        }

        final ObjectReference exception = thread.getException();
        if (exception != null && thread.getFrames() != null && thread.getFrames()[0] == this) {
            final String typename = exception.type().name();
            // Unlike the monitors, the exception is wrapped directly in an ObjectHandleImpl
            // instead of going through ValueHelper.
            result.add(new VariableHandleImpl("<" + typename + ">", new ObjectHandleImpl(exception), typename));
        }

        // Tracking stack entry by AST return values
        try {
            // The creator returned by addReturnValues is passed on so the tracking data is not
            // fetched twice, and the shared bcisAlreadyHandled set keeps the two steps from
            // listing the same bci twice.
            final TrackingStackCreator tsc = addReturnValues(result, bcisAlreadyHandled);
            this.addSpecialVariables(tsc, result, bcisAlreadyHandled);
        }
        // Broad catch block, failures here only log a warning
        catch (final Throwable e) {
            Trace.warn("Could not add special variables", e);
        }
        return result.toArray(new VariableHandle[result.size()]);
    }

    @Override
    public void setVariable(final String name, final ValueHandle value, final boolean throwException) {
        LocalVariable variable = null;
        try {
            variable = frame.visibleVariableByName(name);

            if (variable == null) {
                // We accept this special variable silently.
                if (!"this".equals(name)) {
                    final Tracer tracer = TracerFactory.get(frame.virtualMachine().getTraceContext(), "com.sap.jvm.debugging.core.types");
                    tracer.debug("Local variable '%s' not found.", name);
                }
                return;
            }

            frame.setValue(variable, ValueHelper.convert(frame.virtualMachine(), value));
        } catch (final AbsentInformationException e) {
            final Tracer tracer = TracerFactory.get(frame.virtualMachine().getTraceContext(), "com.sap.jvm.debugging.core.types");
            tracer.debug("Missing information while searching for local variable '%s'", e, name);
        } catch (final InvalidTypeException e) {
            if (throwException) {
                // InvalidTypeException can only come from setValue, which runs only after a
                // variable was found, so variable is set here.
                assert variable != null;
                // A null value has no type, so java.lang.Object is reported in its place.
                final String valueType = value == null ? "java.lang.Object" : value.getTypeName();
                throw new AssignmentException(variable.typeName(), valueType, e);
            } else {
                final Tracer tracer = TracerFactory.get(frame.virtualMachine().getTraceContext(), "com.sap.jvm.debugging.core.types");
                tracer.debug("Invalid type while setting local variable '%s'", e, name);
            }
        } catch (final ClassNotLoadedException e) {
            final Tracer tracer = TracerFactory.get(frame.virtualMachine().getTraceContext(), "com.sap.jvm.debugging.core.types");
            tracer.debug("Class not loaded while setting local variable '%s'", e, name);
        }
    }

    /**
     * Strips a leading #name# label. Example: for #sum#a+b the search text is sum#a+b, where '#'
     * is at index 3, so the result starts at index 5 and is a+b. A string that starts with # but
     * has no second # is returned unchanged.
     */
    private String getSanitizedExpresion(final String expression) {
        String realExpression = expression;
        // In case of #<name>#<expression>, strip the #<name># prefix so that only the
        // expression is passed to the expression parser.
        if (realExpression.startsWith("#")) {
            final int second = realExpression.substring(1).indexOf('#');
            if (second >= 0) {
                realExpression = realExpression.substring(second + 2);
            }
        }
        return realExpression;
    }

    @Override
    public VariableHandle evaluateExpression(final String expression, final boolean throwException) {
        final String realExpression = this.getSanitizedExpresion(expression);

        // Convert from abstract frame handle to actual frame
        final FrameHandle[] stack = thread.getFrames();
        int currentFrame = -1;
        for (int i = 0; i < stack.length; i++) {
            if (stack[i] == this) {
                currentFrame = i;
                break;
            }
        }
        if (currentFrame < 0) {
            throw new IllegalStateException("Stack frame not found");
        }
        final int frameIndex = currentFrame;
        try {
            // Each time the evaluator asks for a frame, the callback refreshes the thread and
            // takes the frame at the remembered position, instead of reusing this handle's
            // possibly outdated StackFrame.
            final Value value = thread.getThreadManager().getExpressionManager().evaluate(realExpression, frame.virtualMachine(), new ExpressionParser.GetFrame() {
                @Override
                public StackFrame get() throws IncompatibleThreadStateException {
                    // refresh thread and return current frame
                    thread.refresh();
                    return ((FrameHandleImpl) thread.getFrames()[frameIndex]).frame;
                }

                @Override
                public Value getVisibleSyntheticVariableByName(final StackFrame f, final String n) {
                    return FrameHandleImpl.getVisibleSyntheticVariableByName(f, n);
                }
            }, thread.getId());
            final ValueHandle handle = ValueHelper.convert(value);
            // A null result is given the type name null.
            final String typeName = value == null ? "null" : value.type().name();
            // The result is named by the expression as passed in, including any #name# prefix.
            return new VariableHandleImpl(expression, handle, typeName);
        } catch (final Throwable e) {
            // Any Throwable, errors included, ends up here. With throwException it is wrapped in
            // EvaluationException. Otherwise the message becomes a string value in the target VM,
            // for example <error(s) during evaluation: unknown reason> when the throwable has no
            // message, with its class name inserted first if the system property enables that.
            if (throwException) {
                throw new EvaluationException(e);
            } else {
                // There are multiple reasons why evaluation may fail. Give the user more
                // information about its occurrence in the error message.
                final String message = "<error(s) during evaluation: " +
                        (includeParseExceptionClass ? e.getClass().getName() + " " : "")
                        + (e.getMessage() == null ? "unknown reason" : e.getMessage()) + ">";

                final StringHandle result = ValueFactory.create(frame.virtualMachine(), message);
                return new VariableHandleImpl(expression, result, result.getTypeName());
            }
        }
    }

    @Override
    public VariableHandle evaluateExpressionWithContext(final String expression, final ObjectHandle context, final boolean throwException) {
        final String realExpression = this.getSanitizedExpresion(expression);
        try {
            // The thread reference and the context object are read once, and the callback reuses
            // them each time it builds a frame.
            final ThreadReference t = thread.getReference();
            final ObjectReference object = ((ObjectHandleImpl) context).object();
            final Value value = thread.getThreadManager().getExpressionManager().evaluate(realExpression, frame.virtualMachine(), new ExpressionParser.GetFrame() {
                @Override
                public StackFrame get() throws IncompatibleThreadStateException {
                    // create new frame using custom this object
                    return new StackFrameWithAdaptedThis(t.frame(0), object);
                }

                @Override
                public Value getVisibleSyntheticVariableByName(final StackFrame f, final String n) {
                    return FrameHandleImpl.getVisibleSyntheticVariableByName(f, n);
                }
            }, thread.getId());
            final ValueHandle handle = ValueHelper.convert(value);
            final String typeName = value == null ? "null" : value.type().name();
            return new VariableHandleImpl(expression, handle, typeName);
        } catch (final Throwable e) {
            if (throwException) {
                throw new EvaluationException(e);
            } else {
                // There are multiple reasons why evaluation may fail. Give the user more
                // information about its occurrence in the error message.
                final String message = "<error(s) during evaluation: " +
                        (includeParseExceptionClass ? e.getClass().getName() + " " : "")
                        + (e.getMessage() == null ? "unknown reason" : e.getMessage()) + ">";

                final StringHandle result = ValueFactory.create(frame.virtualMachine(), message);
                return new VariableHandleImpl(expression, result, result.getTypeName());
            }
        }
    }

    public Mirror getMirror() {
        return frame;
    }

    @Override
    public BreakpointLocation getLocation() {
        return new BreakpointLocation(frame.location());
    }

    /**
     * Compares whether two stack frames are at the same point in code (location).
     */
    public boolean equalsLocation(final FrameHandleImpl other) {
        // Two frames match when their bytecode index, line number and toString text (method plus
        // line) are equal; thread and frame identity play no part.
        return this.bci == other.bci &&
                this.lineNr == other.lineNr &&
                this.toString().equals(other.toString());
    }

    public StackFrame getFrame() {
        return frame;
    }

    /**
     * Resolves names that are not ordinary locals: $class gives the declaring type's class object,
     * $bci the code index as a long mirror, and $line the line number as an int mirror. argN gives
     * the N-th argument only for a non-native method with parameters whose frame has no visible
     * variables. Every other name returns null. Example: arg1 returns the second argument, while
     * arg5 for a two-argument method returns null.
     */
    public static Value getVisibleSyntheticVariableByName(final StackFrame stackFrame, final String name) {
        int index = 0;
        final Method method = stackFrame.location().method();

        // Any other name starting with $ falls through and, lacking the arg prefix, returns null.
        if (name.length() > 0 && name.charAt(0) == '$') {
            if (name.equals("$class")) {
                return method.declaringType().classObject();

            } else if (name.equals("$bci")) {
                return stackFrame.virtualMachine().mirrorOf(stackFrame.location().codeIndex());

            } else if (name.equals("$line")) {
                return stackFrame.virtualMachine().mirrorOf(stackFrame.location().lineNumber());

            }
        }
        // Only retrieve arguments if they are not accessible by names.
        if (!name.startsWith("arg")) {
            return null;
        }

        // do not check native methods.
        if (method.isNative()) {
            return null;
        }

        // Skip method without arguments.
        if (method.signature().startsWith("()")) {
            return null;
        }

        // If visible variables are available, then return null.
        boolean hasArguments = false;
        try {
            // Any visible variable sets hasArguments, the same test getVariables uses before
            // falling back to argN.
            for (final LocalVariable local : stackFrame.visibleVariables()) {
                stackFrame.getValue(local);
                hasArguments = true;
            }
        } catch (final AbsentInformationException e) {
            // Ignore.
        }

        if (hasArguments) {
            return null;
        }

        for (final Value arg : stackFrame.getArgumentValues()) {
            final String curr = "arg" + index;
            // Each candidate name is built and compared as a string, so a name such as arg01 never
            // matches.
            if (curr.equals(name)) {
                return arg;
            }
            index++;
        }
        return null;
    }
}
