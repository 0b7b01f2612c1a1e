/*
 * Thread, size and depth are given at creation and only read back here, as there are no setters.
 */
package com.sap.jvm.jdi.request;

import com.sap.jvm.jdi.ThreadReference;

/**
 * Requests a step of one thread; size and depth take the STEP_ constants.
 */
public interface StepRequest extends EventRequest
{
    /**
     * Depth values; the negative STEP_MIN and STEP_LINE below are size values.
     */
    public static final int STEP_INTO = 1;
    public static final int STEP_OVER = 2;
    public static final int STEP_OUT = 3;
    public static final int STEP_MIN = -1;
    public static final int STEP_LINE = -2;

    public ThreadReference thread();
    public int size();
    public int depth();
}
