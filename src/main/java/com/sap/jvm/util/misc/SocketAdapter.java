package com.sap.jvm.util.misc;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 *  Abstraction of socket use for network connections
 */
public
interface   SocketAdapter
    extends Closeable
{
    // Signatures from java.net.Socket
    public InputStream  getInputStream  () throws IOException;
    /**
     * Signatures match java.net.Socket, so a Socket subclass can implement this without new
     * methods.
     */
    public OutputStream getOutputStream () throws IOException;
}
