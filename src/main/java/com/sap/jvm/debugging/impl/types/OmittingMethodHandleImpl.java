package com.sap.jvm.debugging.impl.types;

import com.sap.jvm.jdi.Method;

/**
 * This method handle is used for the case, where there are too many stack frames. 
 */
public class OmittingMethodHandleImpl extends MethodHandleImpl {
    private final String name;

    /**
     * 
     * @param method the method at the top of the displayed stack
     * @param omittedFrames the number of frames that have been omitted
     */
    public OmittingMethodHandleImpl(Method method, int omittedFrames) {
        super(method);
        // This text replaces the name in getName and toString; signature and class stay those of
        // the real method.
        name = "Stack too deep, omitting " + omittedFrames + " stack frames";
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
