package com.sap.jvm.debugging.ui.model;

import com.sap.jvm.debugging.controller.packets.DisassembledClassPacket;
import com.sap.jvm.debugging.controller.packets.ThreadListPacket;
import com.sap.jvm.debugging.ui.launching.AbstractSapJvmDebugTarget;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IRegisterGroup;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.jdt.debug.core.IJavaType;

/**
 * Stack frame backed by a ThreadListPacket.Frame. Stepping and suspend/resume queries are all
 * delegated to the owning thread.
 */
public class IStackFrameImpl extends SapJvmDebugElement implements IStackFrame {
    /**
     * Static, so one switch controls the names of all frames.
     */
    private static boolean showQualifiedNames = false;

    private final IThreadImpl thread;
    private final ThreadListPacket.Frame frame;
    private final int depth;
    private final String fullName;
    /**
     * Cached lazily in getName. Concurrent callers at worst compute the same value twice.
     */
    private volatile String shortName;

    /**
     * Set after construction. While it is null, getLineNumber falls back to the frame's own line
     * number.
     */
    private DisassembledClassPacket disassemble;

    public IStackFrameImpl(
            AbstractSapJvmDebugTarget debugTarget,
            IThreadImpl thread,
            ThreadListPacket.Frame frame,
            int depth) {
        super(debugTarget);

        this.thread = thread;
        this.frame = frame;
        this.depth = depth;

        this.fullName = frame.getMethodName();
        this.shortName = null;
    }

    /**
     * Rebinds a frame to another thread, keeping frame, depth and any cached short name. The
     * disassembly is not carried over, so line numbers come from the frame until setDisassemble is
     * called.
     */
    public IStackFrameImpl(
            IThreadImpl forThread,
            IStackFrameImpl toCopy) {
        super(forThread.getSapJvmDebugTarget());

        this.thread = forThread;
        this.frame = toCopy.frame;
        this.depth = toCopy.depth;

        this.fullName = toCopy.fullName;
        this.shortName = toCopy.shortName;
    }

    public void setDisassemble(DisassembledClassPacket disassemble) {
        this.disassemble = disassemble;
    }

    /**
     * Returns the reference type object corresponding to this frame.
     * @return IJavaType for the reference type object corresponding to
     * this frame.
     */
    public IJavaType getReferenceType() {
        // Expects "package.Class.method(args)". For example, "a.b.C.m(int)" becomes "a.b.C.m" and
        // then "a.b.C". A name without '(' or '.' makes substring throw.
        String type = frame.getMethodName();
        type = type.substring(0, type.indexOf('('));
        type = type.substring(0, type.lastIndexOf('.'));
        return new JavaReferenceTypeImpl(getSapJvmDebugTarget(), type, "", frame.getSourceName());
    }

    /**
     * Returns the type of the object on which the method of this frame is executed.
     * @return IJavaType the type of the object on which the method of this frame is executed.
     * If the first variable of this frame is not <code>this</code>, <code>null</code> is returned.
     * @exception DebugException if the frame variables cannot be retrieved.
     */
    public IJavaType getReceivingType() throws DebugException {
        IVariable[] vars = getVariables();
        // A frame with no variables has no receiver.
        if (vars == null || vars.length <= 0) return null;
        if (vars[0].getName().equals("this")) {
            return new JavaReferenceTypeImpl(getSapJvmDebugTarget(), vars[0].getReferenceTypeName(), "", null);
        }
        return null;
    }

    /**
     * Returns the depth of this frame in the stack.
     */
    public int getFrameDepth() {
        return depth;
    }

    /**
     * Returns the id of the thread owning this frame.
     */
    public long getThreadId() {
        return thread.getThreadId();
    }

    /**
     * Returns the <code>com.sap.jvm.debugging.controller.packets.ThreadListPacket.Frame</code> backing this java stack frame.
     *
     * @return <code>ThreadListPacket.Frame</code>
     */
    public ThreadListPacket.Frame getSapJvmFrame() {
        return frame;
    }

    /**
     * @see org.eclipse.debug.core.model.IStep#canStepInto()
     */
    public boolean canStepInto()  {
        return canStep();
    }

    /**
     * @see org.eclipse.debug.core.model.IStep#canStepOver()
     */
    public boolean canStepOver()  {
        return canStep();
    }

    /**
     * @see org.eclipse.debug.core.model.IStep#canStepReturn()
     */
    public boolean canStepReturn() {
        return canStep();
    }

    protected boolean canStep() {
        return thread.canStep();
    }

    public boolean isStepping() {
        return thread.isStepping();
    }

    /**
     * @see org.eclipse.debug.core.model.IStep#stepInto()
     */
    public void stepInto() throws DebugException {
        thread.stepInto();
    }

    /**
     * @see org.eclipse.debug.core.model.IStep#stepOver()
     */
    public void stepOver() throws DebugException {
        thread.stepOver();
    }

    /**
     * @see org.eclipse.debug.core.model.IStep#stepReturn()
     */
    public void stepReturn() throws DebugException {
        thread.stepReturn();
    }

    /**
     * @see org.eclipse.debug.core.model.ISuspendResume#canResume()
     */
    public boolean canResume() {
        return thread.canResume();
    }

    /**
     * @see org.eclipse.debug.core.model.ISuspendResume#canSuspend()
     */
    public boolean canSuspend() {
        return thread.canSuspend();
    }

    /**
     * @see org.eclipse.debug.core.model.ISuspendResume#isSuspended()
     */
    public boolean isSuspended() {
        return thread.isSuspended();
    }

    /**
     * @see org.eclipse.debug.core.model.ISuspendResume#resume()
     */
    public void resume() throws DebugException {
        thread.resume();
    }

    /**
     * @see org.eclipse.debug.core.model.ISuspendResume#suspend()
     */
    public void suspend() throws DebugException {
        thread.suspend();
    }

    /**
     * @see org.eclipse.debug.core.model.IStackFrame#getThread()
     */
    public IThread getThread() {
        return thread;
    }

    /**
     * @see org.eclipse.debug.core.model.IStackFrame#getVariables()
     */
    public IVariable[] getVariables() throws DebugException {
        // Variables are fetched from the thread model on each call, keyed by thread id and depth,
        // and are not held by the frame.
        return getThreadModel().getFrameVariables(thread.getThreadId(), getFrameDepth());
    }

    /**
     * @see org.eclipse.debug.core.model.IStackFrame#hasVariables()
     */
    public boolean hasVariables() throws DebugException {
        return getThreadModel().hasFrameVariables(thread.getThreadId(), getFrameDepth());
    }

    /**
     * @see org.eclipse.debug.core.model.IStackFrame#getLineNumber()
     */
    public int getLineNumber() throws DebugException {
        if (disassemble != null) {
            if (thread.isBCIStepping()) {
                return disassemble.getLineOfDisassemblyBci(frame.getMethodNameWithReturnType(), frame.getByteCodeIndex());
            }

            return disassemble.getLineOfDecompiledCode(frame.getMethodNameWithReturnType(), frame.getByteCodeIndex());
        }

        return frame.getLineNr();
    }

    /**
     * @see org.eclipse.debug.core.model.IStackFrame#getCharStart()
     */
    public int getCharStart() throws DebugException {
        // -1 means no character range is known, so the frame is located by line only.
        return -1;
    }

    /**
     * @see org.eclipse.debug.core.model.IStackFrame#getCharEnd()
     */
    public int getCharEnd() throws DebugException {
        return -1;
    }

    /**
     * @see org.eclipse.debug.core.model.IStackFrame#getName()
     */
    @Override
    public String getName() throws DebugException {
        String name = fullName;

        // This marker text is not a method signature, so it is returned without the line suffix.
        if(name.startsWith("Stack too deep"))
            // stack too deep, no way to shorten this
            return name;

        if(!showQualifiedNames) {
            if (shortName == null)
                shortName = shortenName(fullName);
            name = shortName;
        }

        // Uses the frame's own line number, not the disassembly-mapped value from getLineNumber. A
        // negative number shows "not available".
        String line = frame.getLineNr() >= 0 ? Integer.toString(frame.getLineNr()) : "not available";

        return name + " line: " + line + (frame.isMethodNative() ? " [native method]" : "");
    }

    /**
     * Replaces fully qualified names with short names
     */
    private static String shortenName(String qualifiedName) {
        // Shortens the method part to the last class and method segments, and each argument type
        // to its simple name. For example, "java.lang.String.valueOf(java.lang.Object)" becomes
        // "String.valueOf(Object)".
        final int length = qualifiedName.length();
        StringBuilder buffer = new StringBuilder(length);
        boolean inMethodName = true;
        int startOffset = 0; // After ',' or ' ' or '.'
        int lastDot = 0; // beginning of possible packagename or class name

        for (int i = 0; i < length; i++) {
            final char c = qualifiedName.charAt(i);
            switch (c) {
                // Falls through on purpose, so '(' also starts a new segment, as ' ' and ',' do.
                case '(':
                    inMethodName = false;
                case ' ':
                case ',':
                    startOffset = buffer.length() + 1;
                    break;
                case '.':
                    if (inMethodName) {
                        // Before '(', each dot drops everything up to the previous dot, so only
                        // "Class.method" survives.
                        if (lastDot > startOffset)
                            buffer.delete(startOffset, lastDot + 1);
                        lastDot = buffer.length();
                    } else {
                        // Inside the argument list, each dot discards the current segment's
                        // qualifier and drops the dot itself.
                        buffer.setLength(startOffset);
                        continue;
                    }
            }
            buffer.append(c);
        }

        return buffer.toString();
    }

    /**
     * @see org.eclipse.debug.core.model.IStackFrame#getRegisterGroups()
     */
    public IRegisterGroup[] getRegisterGroups() throws DebugException {
        return new IRegisterGroup[0];
    }

    /**
     * @see org.eclipse.debug.core.model.IStackFrame#hasRegisterGroups()
     */
    public boolean hasRegisterGroups() throws DebugException {
        return false;
    }

    /**
     * Two stack frames are equal if they correspond
     * to the same frame on the same thread.
     */
    @Override
    public boolean equals(Object obj) {
        // Equality compares thread, depth, method name and frame line. The bytecode index and
        // disassembly are ignored.
        if (obj instanceof IStackFrameImpl) {
            IStackFrameImpl test = (IStackFrameImpl)obj;
            return thread.equals(test.thread) && depth == test.depth
                && frame.getMethodName().equals(test.frame.getMethodName())
                && frame.getLineNr() == test.frame.getLineNr();
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = 17;
        // Leaves out the line number that equals checks, which keeps equal frames on equal hash
        // codes.
        result = 31 * result + thread.hashCode();
        result = 31 * result + depth;
        result = 31 * result + frame.getMethodName().hashCode();
        return result;
    }

    /**
     * Takes effect on the next getName. Short names already cached stay valid for when the switch
     * is turned off again.
     */
    public static void showQualifiedNames(boolean show) {
        showQualifiedNames = show;
    }

}
