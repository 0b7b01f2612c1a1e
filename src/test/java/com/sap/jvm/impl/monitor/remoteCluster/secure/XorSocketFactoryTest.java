/*
 * Creates a listening socket from XorServerSocketFactory and connects to it through
 * XorClientSocketFactory. The token registered for that host and port is switched with
 * JvmmondSocketTools.registerPassword between the two connects. A client with the matching token
 * delivers a byte to the accepting side. A client with another token must make accept throw,
 * whichever side notices the mismatch.
 */
package com.sap.jvm.impl.monitor.remoteCluster.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sap.jvm.impl.monitor.transport.JvmmondSocketTools;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The token-secured sockets of jvmmond: a client with the registered token gets through, a client
 * with another token is turned away.
 */
public class XorSocketFactoryTest {

    @Test
    public void serverAcceptsOnlyTheRegisteredToken() throws Exception {
        try (ServerSocket server = new XorServerSocketFactory("secret", false).createServerSocket(0)) {
            int port = server.getLocalPort();
            XorClientSocketFactory clients = new XorClientSocketFactory(port);

            JvmmondSocketTools.registerPassword("secret", "localhost", port);
            // accept blocks, so it runs on another thread while this one connects. -2 marks an
            // accept or read failure and differs from -1, end of stream.
            CompletableFuture<Integer> received = CompletableFuture.supplyAsync(() -> {
                try (Socket s = server.accept()) {
                    return s.getInputStream().read();
                } catch (IOException e) {
                    return -2;
                }
            });
            try (Socket client = clients.createSocket("localhost", port)) {
                client.getOutputStream().write(42);
                client.getOutputStream().flush();
                // The accepting side must see the byte the client wrote within 10 seconds.
                assertEquals(42, (int) received.get(10, TimeUnit.SECONDS));
            }

            // A different token is now registered for the same host and port before the next
            // client is made.
            JvmmondSocketTools.registerPassword("wrong", "localhost", port);
            CompletableFuture<Void> rejected = CompletableFuture.runAsync(() -> {
                try (Socket s = server.accept()) {
                    fail("a client with a wrong token was accepted");
                } catch (IOException expected) {
                    // blocked connection request with wrong password
                }
            });
            // The connect may succeed or throw. Either way the test waits for the accepting task,
            // which fails only if accept returned a socket.
            try (Socket client = clients.createSocket("localhost", port)) {
                rejected.get(10, TimeUnit.SECONDS);
            } catch (IOException e) {
                rejected.get(10, TimeUnit.SECONDS);
            }
        }
    }
}
