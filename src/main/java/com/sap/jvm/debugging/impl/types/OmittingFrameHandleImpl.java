package com.sap.jvm.debugging.impl.types;

import com.sap.jvm.debugging.types.MethodHandle;
import com.sap.jvm.debugging.types.ValueHandle;
import com.sap.jvm.debugging.types.VariableHandle;
import com.sap.jvm.jdi.StackFrame;

/**
 * Represents the case, where there are too many stack-frames.
 */
public class OmittingFrameHandleImpl extends FrameHandleImpl {

    /**
     * Shared by every instance, since this frame never exposes variables.
     */
    private static final VariableHandle[] EMPTY_VARIABLES = new VariableHandle[0];
    private final MethodHandle method;

    /**
     * Constructor
     * @param thread the thread this frame handle belongs to
     * @param frame the frame
     * @param omittedFrames how many frames have been skipped
     */
    public OmittingFrameHandleImpl(ThreadHandleImpl thread, StackFrame frame, int omittedFrames) {
        super(thread, frame);
        // The method handle shows the omitted-frame count in place of the method name.
        this.method = new OmittingMethodHandleImpl(frame.location().method(), omittedFrames);
    }

    @Override
    public MethodHandle getMethodHandle() {
        return method;
    }

    @Override
    public String toString() {
        return method.toString();
    }
    
    @Override
    public VariableHandle[] getVariables() {
        return EMPTY_VARIABLES;
    }

    /**
     * Writes are ignored on this placeholder frame.
     */
    @Override
    public void setVariable(String name, ValueHandle value, boolean throwException) {
    }
    
}
