/*
 * Callback interface with one handle overload per network response and event type. Overloads are
 * chosen at compile time by static type, so a DirectedSocketReadEvent held as a SocketReadEvent
 * goes to the SocketReadEvent overload.
 */
package com.sap.jvm.profiling.net.event;

import com.sap.jvm.profiling.net.response.DisableNetworkTraceResponse;
import com.sap.jvm.profiling.net.response.EnableNetworkTraceResponse;

public interface NetworkEventHandler {
  void handle(EnableNetworkTraceResponse event);
  void handle(DisableNetworkTraceResponse event);
  void handle(SocketOpenEvent e);
  void handle(SocketBindEvent e);
  void handle(SocketConnectEvent e);
  void handle(SocketConnectFailureEvent e);
  void handle(SocketAcceptEvent e);
  void handle(SocketReadEvent e);
  void handle(DirectedSocketReadEvent e);
  void handle(SocketWriteEvent e);
  void handle(DirectedSocketWriteEvent e);
  void handle(SocketCloseEvent e);
}
