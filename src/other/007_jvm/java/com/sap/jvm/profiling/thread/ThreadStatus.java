package com.sap.jvm.profiling.thread;

import com.sap.jvm.profiling.i18n.I18n;

/**
 * An enumeration of thread states as contained in thread dumps.
 */
public enum ThreadStatus {

    /**
     * An indication that the thread state is unknown or not applicable
     */
    THREAD_STATUS_UNKNOWN(0, I18n._t(I18n.TextType.XTOL, "Unknown"), I18n._t(I18n.TextType.XMSG, "Unknown"), I18n
            ._t(I18n.TextType.XMSG, "Unknown")),

    /**
     * The thread is running code in the JVM
     */

    THREAD_STATUS_RUNNING(1, I18n._t(I18n.TextType.XTOL, "Running"), I18n._t(I18n.TextType.XMSG, "Running"), I18n
            ._t(I18n.TextType.XMSG, "Running")),

    /**
     * A Thread.sleep() call is underway
     */
    THREAD_STATUS_SLEEPING(2,
            I18n._t(I18n.TextType.XTOL, "Thread.sleep()"),
            I18n._t(I18n.TextType.XMSG, "Sleeping"),
            I18n._t(I18n.TextType.XMSG, "Sleeping")),

    /**
     * A native method is being invoked
     */
    THREAD_STATUS_OS_SLEEPING(3,
            I18n._t(I18n.TextType.XTOL, "Sleeping in native call, e.g. Socket.write()"),
            I18n._t(I18n.TextType.XMSG, "OS Sleeping"),
            I18n._t(I18n.TextType.XMSG, "OS Sleeping")),

    /**
     * Trying to enter a synchronized method or block
     */
    THREAD_STATUS_LOCK_WAIT(4,
            I18n._t(I18n.TextType.XTOL, "Waiting on a lock"),
            I18n._t(I18n.TextType.XMSG, "Blocked"),
            I18n._t(I18n.TextType.XMSG, "Blocked")),

    /**
     * Waiting in an Object.wait() method
     */
    THREAD_STATUS_OBJECT_WAIT(5, I18n
            ._t(I18n.TextType.XTOL, "Waiting in an Object.wait() call"), I18n._t(I18n.TextType.XMSG, "Waiting"), I18n
            ._t(I18n.TextType.XMSG, "Waiting")),

    /**
     * Waiting for a socket in a read() call
     */
    THREAD_STATUS_SOCKET_READ(6,
            I18n._t(I18n.TextType.XTOL, "Reading from a socket endpoint"),
            I18n._t(I18n.TextType.XMSG, "Socket read"),
            I18n._t(I18n.TextType.XMSG, "Socket read")),

    /**
     * Waiting for a socket in a write call
     */
    THREAD_STATUS_SOCKET_WRITE(7,
            I18n._t(I18n.TextType.XTOL, "Writing to a socket endpoint"),
            I18n._t(I18n.TextType.XMSG, "Socket write"),
            I18n._t(I18n.TextType.XMSG, "Socket write")),

    /**
     * Waiting for a socket in an accept() call
     */
    THREAD_STATUS_SOCKET_ACCEPT(8, I18n._t(I18n.TextType.XTOL, "Waiting for a client socket"), I18n
            ._t(I18n.TextType.XMSG, "Socket accept"), I18n
            ._t(I18n.TextType.XMSG, "Socket accept")),

    /**
     * Waiting for a socket in a connect() call
     */
    THREAD_STATUS_SOCKET_CONNECT(9,
            I18n._t(I18n.TextType.XTOL, "Waiting for a server socket"),
            I18n._t(I18n.TextType.XMSG, "Socket conenct"),
            I18n._t(I18n.TextType.XMSG, "Socket connect"));
    /** Thread state description text (for tooltips) */
    private final String description;
    /** Thread state display text */
    private final String displayText;
    /** Thread state export text */
    private final String exportText;

    /** Thread state value for resource reading/writing */
    private final int value;

    /**
     * The value is the code that is written to and read from resource files. It must be unique
     * across constants and must never change for an existing state.
     */
    private ThreadStatus(int value, String description, String displayText, String exportText) {
        this.value = value;
        this.displayText = displayText;
        this.exportText = exportText;
        this.description = description;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * @return the displayText
     */
    public String getDisplayText() {
        return this.displayText;
    }

    /**
     * @return the exportText
     */
    public String getExportText() {
        return this.exportText;
    }

    /**
     * @return the value
     */
    public int getValue() {
        return this.value;
    }

    /**
     * Convert integer thread state code into a thread state
     * 
     * @param value
     *            thread state code
     * @return corresponding thread state
     * @throws IllegalArgumentException
     *             in case if value has an unknown format
     */
    public static ThreadStatus getThreadState(int value) {

        // values() returns a new array on every call.
        ThreadStatus[] threadStates = ThreadStatus.values();

        // This is the fast path. While the constants are declared in value order, the ordinal
        // equals the value. For example, code 6 indexes straight to THREAD_STATUS_SOCKET_READ.
        if (value >= 0 && value < threadStates.length && threadStates[value].value == value) {
            return threadStates[value];
        }

        // If a constant's value differs from its ordinal, a linear scan still finds it.
        for (int i = 0; i < threadStates.length; i++) {
            if (threadStates[i].value == value) {
                return threadStates[i];
            }
        }

        // Codes that match no constant end up here, including negative codes. SocketInfo catches
        // this and falls back to THREAD_STATUS_UNKNOWN.
        throw new IllegalArgumentException("Unknown thread state " + value);
    }
}
