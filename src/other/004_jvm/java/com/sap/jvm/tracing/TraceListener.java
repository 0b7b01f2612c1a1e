/*
 * Callback for trace messages with int severity codes INFO through DEBUG; the cause overload is
 * used when a throwable accompanies the message.
 */
package com.sap.jvm.tracing;

public interface TraceListener {

    public static final int INFO = 0;
    public static final int WARNING = 1;
    public static final int ERROR = 2;
    public static final int DEBUG = 3;

    public void toTrace(int severity, String component, Object context, String msg);

    public void toTrace(int severity, String component, Object context, Throwable cause, String msg);

}
