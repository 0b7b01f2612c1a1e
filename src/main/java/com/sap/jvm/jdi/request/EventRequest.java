/*
 * Common base of all requests: an enabled flag switched by setEnabled, enable or disable, a count
 * filter, and a suspend policy.
 */
package com.sap.jvm.jdi.request;

import com.sap.jvm.jdi.Mirror;

/**
 * A request for events of one kind; events come only while it is enabled.
 */
public interface EventRequest extends Mirror
{
    /**
     * Values for setSuspendPolicy and suspendPolicy.
     */
    public static final int SUSPEND_NONE = 0;
    public static final int SUSPEND_EVENT_THREAD = 1;
    public static final int SUSPEND_ALL = 2;

    public boolean isEnabled();
    public void setEnabled(boolean enabled);
    public void enable();
    public void disable();
    public void addCountFilter(int count);
    public void setSuspendPolicy(int policy);
    public int suspendPolicy();
}
