/*
 * Copies bytes in one direction, from one SocketAdapter to another, on its own thread. Copying
 * continues until the source reports end of stream or an I/O error occurs, and then both adapters
 * are closed. Callers construct it with the two adapters and call start; a two-way link needs a
 * second instance with the arguments swapped.
 */
package com.sap.jvm.inspector.filesocket.adapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The connection of two given Sockets realised with a thread
 */
public final class Socket2SocketAdapter extends Thread {

    private final SocketAdapter fromSocket;
    private final SocketAdapter toSocket;

    public Socket2SocketAdapter(SocketAdapter fromSocket, SocketAdapter toSocket) {
        this.fromSocket = fromSocket;
        this.toSocket = toSocket;

        // Marked as a daemon so that a copy blocked in read does not stop the JVM from exiting.
        setDaemon(true);
        setName("Socket2SocketAdapter: " + fromSocket.toString() + "->" + toSocket.toString());
    }

    @Override
    public void run() {
        try {
            InputStream in = fromSocket.getInputStream();
            OutputStream out = toSocket.getOutputStream();

            byte[] buffer = new byte[2048];
            int num_read;
            while (true) {
                num_read = in.read(buffer, 0, buffer.length);
                if (num_read > 0) {
                    out.write(buffer, 0, num_read);
                    // Flushing after every chunk of up to 2048 bytes forwards data right away
                    // instead of leaving it in any buffering inside the output stream.
                    out.flush();
                } else {
                    // A read of zero bytes just loops again; only -1, meaning end of stream,
                    // leaves the loop.
                    if (num_read == -1)
                        break;
                }
            }
        } catch (IOException e) {
            /* ignore */
        } finally {
            // Closing both ends here means that end of stream or an I/O failure on either side
            // tears down the whole pair.
            try {
                fromSocket.close();
                toSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
