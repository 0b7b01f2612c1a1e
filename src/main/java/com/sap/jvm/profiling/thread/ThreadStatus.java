/*
 * Defines the thread states a profiler can report, each with an int code and three localized
 * strings, and maps the names of known blocking methods to the state a thread inside them is in.
 * getThreadState turns a stored code back into a constant, first by array index and then by a full
 * scan. isSpecialMethod answers from a static map that the static initializer fills once, when the
 * class is loaded. A method name that maps to THREAD_STATUS_UNKNOWN is still a special method,
 * since the lookup returns a constant rather than null.
 */
package com.sap.jvm.profiling.thread;

import com.sap.jvm.profiling.i18n.I18n;

import java.util.HashMap;
import java.util.Map;

/**
 *         Thread statuses.
 * 
 */
public enum ThreadStatus {

    /** Thread is in no known state. */
    THREAD_STATUS_UNKNOWN(0,
        I18n._ts(I18n.TextType.XTOL, "Unknown"),
        I18n._ts(I18n.TextType.XMSG, "Unknown"),
        I18n._ts(I18n.TextType.XMSG, "Unknown")),

    /** Thread is running. */
    THREAD_STATUS_RUNNING(1,
        I18n._ts(I18n.TextType.XTOL, "Running"),
        I18n._ts(I18n.TextType.XMSG, "Running"),
        I18n._ts(I18n.TextType.XMSG, "Running")),

    /** Thread is sleeping (Thread.sleep or alike). */
    THREAD_STATUS_SLEEPING(2,
        I18n._ts(I18n.TextType.XTOL, "Thread.sleep()"),
        I18n._ts(I18n.TextType.XMSG, "Sleeping"),
        I18n._ts(I18n.TextType.XMSG, "Sleeping")),

    /** Thread is sleeping in a native call (e.g. I/O). */
    THREAD_STATUS_OS_SLEEPING(3,
        I18n._ts(I18n.TextType.XTOL, "Sleeping in native call, e.g. Socket.write()"),
        I18n._ts(I18n.TextType.XMSG, "OS Sleeping"),
        I18n._ts(I18n.TextType.XMSG, "OS Sleeping")),

    /** Thread is waiting to acquire a lock. */
    THREAD_STATUS_LOCK_WAIT(4,
        I18n._ts(I18n.TextType.XTOL, "Waiting on a lock"),
        I18n._ts(I18n.TextType.XMSG, "Blocked"),
        I18n._ts(I18n.TextType.XMSG, "Blocked")),

    /** Thread is waiting in Object.wait(). */
    THREAD_STATUS_OBJECT_WAIT(5,
        I18n._ts(I18n.TextType.XTOL, "Waiting in an Object.wait() call"),
        I18n._ts(I18n.TextType.XMSG, "Waiting"),
        I18n._ts(I18n.TextType.XMSG, "Waiting")),

    /** Thread is reading from a socket. */
    THREAD_STATUS_SOCKET_READ(6,
        I18n._ts(I18n.TextType.XTOL, "Reading from a socket endpoint"),
        I18n._ts(I18n.TextType.XMSG, "Socket read"),
        I18n._ts(I18n.TextType.XMSG, "Socket read")),

    /** Thread is writing to a socket. */
    THREAD_STATUS_SOCKET_WRITE(7,
        I18n._ts(I18n.TextType.XTOL, "Writing to a socket endpoint"),
        I18n._ts(I18n.TextType.XMSG, "Socket write"),
        I18n._ts(I18n.TextType.XMSG, "Socket write")),

    /** Thread is waiting for client socket. */
    THREAD_STATUS_SOCKET_ACCEPT(8,
        I18n._ts(I18n.TextType.XTOL, "Waiting for a client socket"),
        I18n._ts(I18n.TextType.XMSG, "Socket accept"),
        I18n._ts(I18n.TextType.XMSG, "Socket accept")),

    /** Thread is connecting to a server socket. */
    THREAD_STATUS_SOCKET_CONNECT(9,
        I18n._ts(I18n.TextType.XTOL, "Waiting for a server socket"),
        I18n._ts(I18n.TextType.XMSG, "Socket connect"),
        I18n._ts(I18n.TextType.XMSG, "Socket connect")),

    /** Thread is writing to a file. */
    THREAD_STATUS_FILE_WRITE(10,
        I18n._ts(I18n.TextType.XTOL, "Writing to file"),
        I18n._ts(I18n.TextType.XMSG, "File write"),
        I18n._ts(I18n.TextType.XMSG, "File write")),

    /** Thread is reading from a file. */
    THREAD_STATUS_FILE_READ(11,
        I18n._ts(I18n.TextType.XTOL, "Reading from file"),
        I18n._ts(I18n.TextType.XMSG, "File read"),
        I18n._ts(I18n.TextType.XMSG, "File read"));

    /**
     * Holds the first string each constant passes, which is the XTOL text, because the constructor
     * takes the description before the two display strings.
     */
    private final String description;

    private final String displayText;

    /**
     * Kept apart from displayText, although every constant currently passes the same text for
     * both.
     */
    private final String exportText;

    private final int    value;

    /**
     * Parameter order is value, description, displayText, exportText, which differs from
     * ThreadPriority, where the display text comes before the description.
     */
    ThreadStatus(final int value, final String description, final String displayText, final String exportText) {
        this.value = value;
        this.displayText = displayText;
        this.exportText = exportText;
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }

    public String getDisplayText() {
        return this.displayText;
    }

    public String getExportText() {
        return this.exportText;
    }

    public int getValue() {
        return this.value;
    }

    public static ThreadStatus getThreadState(final int value) {
        final ThreadStatus[] threadStates = ThreadStatus.values();
        // Fast path that relies on the constants being declared with codes 0 to 11 in order, so
        // the array index equals the code: for example, 4 gives threadStates[4], which is
        // THREAD_STATUS_LOCK_WAIT. The bounds test keeps negative or large codes from throwing
        // ArrayIndexOutOfBoundsException. The value check rejects the index hit if the declaration
        // order ever stops matching the codes.
        if (value >= 0 && value < threadStates.length && threadStates[value].value == value) {
            return threadStates[value];
        }
        // Fallback for codes whose constant is not at the matching index, which includes every
        // out-of-range code. A code no constant carries, such as 12 or -1, falls through and
        // throws IllegalArgumentException.
        for (int i = 0; i < threadStates.length; ++i) {
            if (threadStates[i].value == value) {
                return threadStates[i];
            }
        }
        throw new IllegalArgumentException("Unknown thread state " + value);
    }

    /** Maps fully qualified method names to the status a thread in that method is in. */
    static Map<String, ThreadStatus> specialMethods = new HashMap<String, ThreadStatus>();
    static {
        // Keys are the fully qualified class name, a dot and the bare method name, with no
        // parameter list, so all overloads of a method share one entry. put replaces any earlier
        // value, so a repeated key would keep only its last state.
        specialMethods.put(
            "com.sap.jvm.inspector.filesocket.FileSocketImpl.read0", THREAD_STATUS_SOCKET_READ);
        specialMethods.put(
            "com.sap.jvm.inspector.filesocket.FileSocketImpl.write0", THREAD_STATUS_SOCKET_WRITE);
        specialMethods.put(
            "com.sap.jvm.inspector.filesocket.FileSocketImpl.accept0", THREAD_STATUS_SOCKET_ACCEPT);
        specialMethods.put(
            "com.sap.jvm.inspector.filesocket.FileSocketImpl.connect0", THREAD_STATUS_SOCKET_CONNECT);
        // Mapped to sleeping, so a thread found in this frame counts as asleep rather than
        // running.
        specialMethods.put("java.lang.Thread.sleep", THREAD_STATUS_SLEEPING);
        specialMethods.put("java.net.PlainDatagramSocketImpl.connect0", THREAD_STATUS_SOCKET_CONNECT);
        specialMethods.put("java.net.PlainDatagramSocketImpl.send", THREAD_STATUS_SOCKET_WRITE);
        specialMethods.put("java.net.PlainDatagramSocketImpl.peek", THREAD_STATUS_SOCKET_READ);
        specialMethods.put("java.net.PlainDatagramSocketImpl.peekData", THREAD_STATUS_SOCKET_READ);
        specialMethods.put("java.net.PlainDatagramSocketImpl.receive0", THREAD_STATUS_SOCKET_READ);
        specialMethods.put("java.net.PlainSocketImpl.socketConnect", THREAD_STATUS_SOCKET_CONNECT);
        specialMethods.put("java.net.PlainSocketImpl.socketAccept", THREAD_STATUS_SOCKET_ACCEPT);
        specialMethods.put(
            "java.net.PlainSocketImpl.socketSendUrgentData", THREAD_STATUS_SOCKET_WRITE);
        specialMethods.put("java.net.PlainSocketImpl.connect", THREAD_STATUS_SOCKET_CONNECT);
        specialMethods.put("java.net.SocketInputStream.socketRead0", THREAD_STATUS_SOCKET_READ);
        specialMethods.put("java.net.SocketOutputStream.socketWrite0", THREAD_STATUS_SOCKET_WRITE);
        specialMethods.put(
            "java.net.DualStackPlainDatagramSocketImpl.socketConnect", THREAD_STATUS_SOCKET_CONNECT);
        specialMethods.put("java.net.DualStackPlainDatagramSocketImpl.socketReceiveOrPeekData",
            THREAD_STATUS_SOCKET_READ);
        specialMethods.put(
            "java.net.DualStackPlainDatagramSocketImpl.socketSend", THREAD_STATUS_SOCKET_WRITE);
        specialMethods.put("java.net.DualStackPlainSocketImpl.connect0", THREAD_STATUS_SOCKET_CONNECT);
        specialMethods.put(
            "java.net.DualStackPlainSocketImpl.waitForConnect", THREAD_STATUS_SOCKET_CONNECT);
        specialMethods.put("java.net.DualStackPlainSocketImpl.accept0", THREAD_STATUS_SOCKET_ACCEPT);
        specialMethods.put(
            "java.net.TwoStacksPlainDatagramSocketImpl.connect0", THREAD_STATUS_SOCKET_CONNECT);
        specialMethods.put(
            "java.net.TwoStacksPlainDatagramSocketImpl.send", THREAD_STATUS_SOCKET_WRITE);
        specialMethods.put(
            "java.net.TwoStacksPlainDatagramSocketImpl.peek", THREAD_STATUS_SOCKET_READ);
        specialMethods.put(
            "java.net.TwoStacksPlainDatagramSocketImpl.peekData", THREAD_STATUS_SOCKET_READ);
        specialMethods.put(
            "java.net.TwoStacksPlainDatagramSocketImpl.receive0", THREAD_STATUS_SOCKET_READ);
        specialMethods.put(
            "java.net.TwoStacksPlainSocketImpl.socketConnect", THREAD_STATUS_SOCKET_CONNECT);
        specialMethods.put(
            "java.net.TwoStacksPlainSocketImpl.socketAccept", THREAD_STATUS_SOCKET_ACCEPT);
        specialMethods.put(
            "java.net.TwoStacksPlainSocketImpl.socketSendUrgentData", THREAD_STATUS_SOCKET_WRITE);
        specialMethods.put(
            "sun.nio.ch.ServerSocketChannelImpl.accept", THREAD_STATUS_SOCKET_ACCEPT);
        specialMethods.put(
            "sun.nio.ch.ServerSocketChannelImpl.accept0", THREAD_STATUS_SOCKET_ACCEPT);
        specialMethods.put(
            "sun.nio.ch.ServerSocketChannelImpl.connect", THREAD_STATUS_SOCKET_CONNECT);
        // Mapped to THREAD_STATUS_UNKNOWN rather than left out, so a lookup still returns a
        // non-null constant and treats this method as special.
        specialMethods.put("com.sap.bc.proj.jstartup.fca.impl2.FCAConnection.getInBuf2",
            THREAD_STATUS_UNKNOWN);
        // Selector waits in these poll and epoll methods are classed as socket reads, since the
        // thread is blocked waiting for channel input.
        specialMethods.put("sun.nio.ch.PollArrayWrapper.poll0", THREAD_STATUS_SOCKET_READ);
        specialMethods.put("sun.nio.ch.DevPollArrayWrapper.poll0", THREAD_STATUS_SOCKET_READ);
        specialMethods.put("sun.nio.ch.EPollArrayWrapper.epollWait", THREAD_STATUS_SOCKET_READ);
        // A nested class appears with its binary name, using '$' between the outer and inner
        // class, so a key written with a dot there would never match.
        specialMethods.put(
            "sun.nio.ch.WindowsSelectorImpl$SubSelector.poll0", THREAD_STATUS_SOCKET_READ);

        // Accept calls of the FCA server and the CPIC drivers
        specialMethods.put(
            "com.sap.bc.proj.jstartup.fca.FCAServer.accept1", THREAD_STATUS_SOCKET_ACCEPT);
        // Both package spellings of the driver class are listed, because lookup needs an exact
        // string match.
        specialMethods.put(
            "com.sap.mw.rfc.driver.CpicDriver.nativeSAP_CMLISTEN", THREAD_STATUS_SOCKET_ACCEPT);
        specialMethods.put(
            "com.sap.mw.rfc.driver.CpicDriver.nativeSAP_CMACCPTP", THREAD_STATUS_SOCKET_ACCEPT);
        specialMethods.put(
            "com.sap.conn.rfc.driver.CpicDriver.nativeSAP_CMLISTEN", THREAD_STATUS_SOCKET_ACCEPT);
        specialMethods.put(
            "com.sap.conn.rfc.driver.CpicDriver.nativeSAP_CMACCPTP", THREAD_STATUS_SOCKET_ACCEPT);

        // The two native file stream methods give the only file read and file write entries in the
        // map.
        specialMethods.put(
            "java.io.FileInputStream.readBytes", THREAD_STATUS_FILE_READ);
        specialMethods.put(
            "java.io.FileOutputStream.writeBytes", THREAD_STATUS_FILE_WRITE);

        // GUI and printer threads waiting for events
        specialMethods.put("sun.awt.windows.WToolkit.eventLoop",  THREAD_STATUS_OBJECT_WAIT);
        // An event or printer wait is reported as THREAD_STATUS_OBJECT_WAIT, which shows as
        // Waiting, even though no Object.wait() call occurs.
        specialMethods.put("sun.print.Win32PrintServiceLookup.notifyPrinterChange",  THREAD_STATUS_OBJECT_WAIT);
        // These message-loop calls are marked special but get the unknown state, not a waiting
        // one.
        specialMethods.put("org.eclipse.swt.internal.win32.OS.WaitMessage",  THREAD_STATUS_UNKNOWN);
        specialMethods.put("org.eclipse.swt.internal.win32.OS.PeekMessageW",  THREAD_STATUS_UNKNOWN);
    }

    /** Returns the status for the given method name, or null if it is not a special method. */
    public static ThreadStatus isSpecialMethod(final String methodName) {
        // Matches only the exact full string; HashMap.get returns null for any name not listed,
        // including null itself, since no null key is ever stored.
        return specialMethods.get(methodName);
    }
}
