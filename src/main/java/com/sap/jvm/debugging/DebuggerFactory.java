package com.sap.jvm.debugging;

import com.sap.jvm.debugging.impl.DebuggerImpl;

import com.sap.jvm.util.misc.SocketAdapter;

import java.io.IOException;

/**
 * Static entry point. Both connect overloads delegate to DebuggerImpl.create, so they differ only
 * in who opens the connection.
 */
public class DebuggerFactory {

    /**
     * Opens the connection itself from host and port; an IOException from connecting reaches the
     * caller.
     */
    public static Debugger connect(String host, int port, ThreadStateListener threadStateListener, Object context, String sessionSuffix, boolean waitForStart) throws IOException {
        return DebuggerImpl.create(host, port, threadStateListener, context, sessionSuffix, waitForStart);
    }

    /**
     * Connects a debugger over an already opened socket.
     *
     * @param socket the connection to the VM
     * @param threadStateListener notified about thread state changes
     * @param context an object attached to the debugger session
     * @param sessionSuffix suffix for the session name
     * @param waitForStart whether to wait for the VM to start
     * @return a new debugger instance
     * @throws IOException
     */
    public static Debugger connect(SocketAdapter socket, ThreadStateListener threadStateListener, Object context, String sessionSuffix, boolean waitForStart) throws IOException {
        // The caller opens the socket before this call.
        return DebuggerImpl.create(socket, threadStateListener, context, sessionSuffix, waitForStart);
    }

    public static Debugger listen(int port, ThreadStateListener threadStateListener, Object context, String sessionSuffix, boolean waitForStart) throws IOException {
        // Blocks until the debuggee connects to the port.
        return DebuggerImpl.create(port, threadStateListener, context, sessionSuffix, waitForStart);
    }

}
