package com.sap.jvm.inspector.filesocket;

import com.sap.jvm.inspector.natives.WithNativeLib;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;

final class FileSocketImpl extends WithNativeLib {

    private long fileSocket_pd = 0;  // For native library internal handling

    private int backlog = 50; // Maximum number of waiting connections for a server socket
    private boolean restrictAccess = true; // If false, callers with possible other userid's can open this socket
    private int sendTimeout = 0;
    private int recvTimeout = 0;

    private FileSocketAddress address = null;
    private boolean closed = false;
    private boolean bound = false;
    private boolean connected = false;

    private final FileSocketInputStream in = new FileSocketInputStream();
    private final FileSocketOutputStream out = new FileSocketOutputStream();

    private static HashSet boundIdentifiers = new HashSet();

    static {
        init0();
    }

    /**
     * Standard constructor
     * @throws IOException
     */
    FileSocketImpl() throws IOException {
        create0();
    }

    /**
     * Private constructor for accept() only
     * @param socket_pd
     * @param socketIdentifier
     * @throws IOException
     */
    private FileSocketImpl(long socket_pd, String socketIdentifier) throws IOException {
        fileSocket_pd = socket_pd;
        address = new FileSocketAddress(socketIdentifier);
        connected = true;

        create0();
    }

    /**
     * Returns the current address or null if not yet bound or connected
     * @return
     */
    FileSocketAddress getAddress() {
        return address;
    }

    /**
     * Returns true if socket was closed
     * @return
     */
    boolean isClosed() {
        return closed;
    }

    /**
     * Returns true if socket is connected
     * @return
     */
    boolean isConnected() {
        return connected;
    }

    /**
     * Returns true if socket is bound
     * @return
     */
    boolean isBound() {
        return bound;
    }

    /**
     * Returns the timeout for sending commands in milliseconds
     * 0 is interpreted as no timeout
     * @return
     */
    int getSendTimeout() {
        return sendTimeout;
    }

    /**
     * Returns the timeout for receiving responses in milliseconds
     * 0 is interpreted as no timeout
     * @return
     */
    int getRecvTimeout() {
        return recvTimeout;
    }

    /**
     * Set time outs for sending commands and receiving responses
     * 0 is interpreted as no timeout
     * @param sendTimeout
     * @param recvTimeout
     */
    void setTimeouts(int sendTimeout, int recvTimeout) {
        this.sendTimeout = sendTimeout;
        this.recvTimeout = recvTimeout;
    }

    String getSocketIdentifier () {
        if (address != null)
            return address.getSocketIdentifier();
        else
            return null;
    }

    /**
     * Connects this client socket to the given address
     * @param addr mandatory server socket address
     * @param timeout time in milliseconds to wait for connections
     * @throws IOException
     */
    void connect(FileSocketAddress addr, int timeout) throws IOException {
        if (addr == null)               throw new NullPointerException("ServerFileSocket needs valid address");
        if (isClosed())                 throw new FileSocketException("FileSocket is already closed");
        if (isBound())                  throw new FileSocketException("Bound FileSocket can't be connected");
        if (isConnected())              throw new FileSocketException("FileSocket is already connected");

        connect0(addr.getSocketIdentifier(), timeout);
        address = addr;
        connected = true;
    }

    /**
     * Bind this server socket and listens for incoming connections
     * @param addr mandatory server socket address
     * @param backlog maximum number of waiting connections for this socket
     * @param restrictAccess if false, callers with possible other userid's can open this socket
     * @throws IOException
     */
    void bind(FileSocketAddress addr, int backlog, boolean restrictAccess) throws IOException {
        if (addr == null)               throw new NullPointerException("ServerFileSocket needs valid address");
        if (isClosed())                 throw new FileSocketException("FileSocket is already closed");
        if (isBound())                  throw new FileSocketException("FileSocket is already bound");
        if (isConnected())              throw new FileSocketException("FileSocket is already connected");
        if (backlog < 0)                throw new IllegalArgumentException("backlog mustn't be negative");

        String identifier = addr.getSocketIdentifier();

        synchronized (getClass()) {
            if (boundIdentifiers.contains(identifier))
                throw new FileSocketException("FileSocket is already bound");

            boundIdentifiers.add(identifier);
        }

        try {
            bind0(identifier, backlog, restrictAccess);
        } catch (IOException e) {
            synchronized (getClass()) {
                boundIdentifiers.remove(identifier);
            }
            throw e;
        }

        // After successful binding
        this.backlog = backlog;
        this.restrictAccess = restrictAccess;
        address = addr;
        bound = true;
    }

    /**
     * Blocks until a new connected FileSocket is ready and returns its FileSocketImpl instance
     * @return
     * @throws IOException
     */
    FileSocketImpl accept() throws IOException {
        if (isClosed())                 throw new FileSocketException("FileSocket is already closed");
        if (!isBound())                 throw new FileSocketException("FileSocket not yet bound");
        if (getAddress() == null)       throw new FileSocketException("FileSocket has no identifier");

        return accept0();
    }

    /**
     * @return Input stream of socket
     * @throws IOException
     */
    InputStream getInputStream() throws IOException {
        if (isClosed())                    throw new FileSocketException("FileSocket closed");
        if (!isConnected() && !isBound())  throw new FileSocketException("FileSocket neither connected nor bound");
        return in;
    }

    /**
     * @return Output stream of socket
     * @throws IOException
     */
    OutputStream getOutputStream() throws IOException {
        if (isClosed())                    throw new FileSocketException("FileSocket closed");
        if (!isConnected() && !isBound())  throw new FileSocketException("FileSocket neither connected nor bound");
        return out;
    }

    /**
     * This gracefully disconnects the host
     * @param flush, if true it waits until all data has been read
     * @throws IOException
     */
    synchronized void shutdown(boolean flush) throws IOException {
        if (isClosed())
            return;

        if (fileSocket_pd != 0)
            shutdown0(flush);
    }

    /**
     * Closes this socket
     * @throws IOException
     */
    synchronized void close() throws IOException {
        if (isClosed())
            return;

        if (fileSocket_pd != 0)
            close0();

        closed = true;

        if (bound && address != null) {
            synchronized (getClass()) {
                boundIdentifiers.remove(address.getSocketIdentifier());
            }
        }

        bound = false;
        connected = false;
    }

    private final class FileSocketInputStream extends InputStream {
        private boolean streamClosed = false;

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (streamClosed)
                throw new IOException("InputStream is closed.");

            if (off < 0 || off > b.length || len < 0 || (off + len) > b.length || (off + len) < 0)
                throw new IndexOutOfBoundsException();
            else if (len == 0)
                return 0;
            else
                return read0(b, off, len, recvTimeout);
        }

        private byte[] buf = new byte[1];
        public int read() throws IOException {
            synchronized (buf) {
                int numRead = read(buf, 0, 1);
                if (numRead <= 0)
                    return -1;
                else
                    return (buf[0] & 0xff);
            }
        }

        @Override
        public void close() throws IOException {
            if (streamClosed)
                return;

            streamClosed = true;
        }

        public int available() throws IOException {
            if (streamClosed)
                throw new IOException("InputStream is closed.");

            return available0();
        }
    }

    private final class FileSocketOutputStream extends OutputStream {
        private boolean streamClosed = false;
        private byte[] buf1 = new byte[1];

        public void write(int b) throws IOException {
            synchronized (buf1) {
                buf1[0] = (byte)b;
                write(buf1, 0, 1);
            }
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            if (streamClosed)
                throw new FileSocketException("OutputStream is closed.");

            if (write0(b, off, len, sendTimeout) < 0)
                throw new FileSocketException("Unspecific error while writing");
        }

        @Override
        public void close() throws IOException {
            if (streamClosed)
                return;

            streamClosed = true;
        }
    }

    @Override
    public String toString() {
        String handle = (fileSocket_pd != 0 ? Long.toString(fileSocket_pd) : "<none>");
        String identifier = (address != null ? address.getSocketIdentifier() : "<none>");

        return "[handle=" + handle + "; identifier=" + identifier + "; connected=" + connected + "; bound=" + bound + "]";
    }

    /**
     * Closes the socket and destroys its native representation
     */
    protected void finalize() throws Throwable {
        try {
            close();
            destroy0();
        }
        finally {
            super.finalize();
        }
    }

    // Initialise class
    private static native void init0();

    // Destroys the native representation of this class
    private native void destroy0();

    /**
     * Creates the native representation of this class
     * @throws IOException
     */
    private native void create0() throws IOException;

    private native void bind0(String identifier, int backlog, boolean restrictAccess) throws IOException;

    private native void connect0(String identifier, int timeout) throws IOException;

    private native FileSocketImpl accept0() throws IOException;

    private native int read0(byte[] data, int offset, int count, int timeout) throws IOException;

    private native int write0(byte[] data, int offset, int count, int timeout) throws IOException;

    private native int available0();

    private native void shutdown0(boolean flush) throws IOException;

    private native void close0() throws IOException;
}
