/*
 * Declares a reader over network events. next returns a boolean and may throw IOException. The
 * other methods take no arguments and return the socket open, bind, connect, read, write and close
 * event objects, the thread info, stack and thread index, the open, close, operation and byte
 * counts, read and write times, addresses, ports, descriptor, side type and datagram flag. Besides
 * next, only the address and port getters declare IOException, so those reads can fail where the
 * others cannot.
 */
package com.sap.jvm.profiling.snapshot.net;

import com.sap.jvm.profiling.core.ThreadInfo;
import com.sap.jvm.profiling.core.type.IpAddress;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.net.event.SocketBindEvent;
import com.sap.jvm.profiling.net.event.SocketCloseEvent;
import com.sap.jvm.profiling.net.event.SocketConnectEvent;
import com.sap.jvm.profiling.net.event.SocketOpenEvent;
import com.sap.jvm.profiling.net.event.SocketReadEvent;
import com.sap.jvm.profiling.net.event.SocketWriteEvent;

import java.io.IOException;

public interface NetworkEventIterator {

    boolean next() throws IOException;
    SocketOpenEvent getSocketOpenEvent();
    SocketBindEvent getSocketBindEvent();
    SocketConnectEvent getSocketConnectEvent();
    SocketReadEvent getSocketReadEvent();
    SocketWriteEvent getSocketWriteEvent();
    SocketCloseEvent getSocketCloseEvent();
    ThreadInfo getThreadInfo();
    StackFrames getStack();
    int getOpenCount();
    int getCloseCount();
    int getNrOfReadOperations();
    int getNrOfWriteOperations();
    int getNrOfReadBytes();
    long getReadTime();
    long getWriteTime();
    int getNrOfWrittenBytes();
    char getThreadIndex();
    IpAddress getLocalAddress() throws IOException;
    char getLocalPort() throws IOException;
    IpAddress getRemoteAddress() throws IOException;
    char getRemotePort() throws IOException;
    int getFd();
    NetworkConnectionSideType getSocketType();
    boolean isDatagramSocket();
    
}
