package com.sap.jvm.tools.profiling.jvmprof.controller;

import com.sap.jvm.profiling.Connection;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.ProfilingCapabilities;
import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.core.Response;

import java.io.IOException;

/**
 * A packet reader will read all profiling packets from the connection until it
 * ends and will pass the responses to the connection handler.
 */
public final class PacketReader extends Thread
{

  private Connection connection;
  private ControllerConnectionHandler connectionHandler;
  private ProfilingSession session;

  /**
   * Create an reader thread for the connection and open a profiling session on
   * it. If this fails the constructor will try to close its connection and
   * throw the root exception. The root exception will be logged.
   * 
   * @param connection
   *          The connection to parse the data from.
   * @param connectionHandler
   *          The handler to handle the data.
   * @throws IOException
   */
  public PacketReader(Connection connection,
      ControllerConnectionHandler connectionHandler) throws IOException
  {
    this.connection = connection;
    this.connectionHandler = connectionHandler;
    try
    {
      // Created in the constructor so capabilities are available before the thread starts. On
      // failure the connection is closed here, because run() will never close it.
      session = ProfilingFactory.createSession(connection);
    } catch (IOException ex)
    {
      ex.printStackTrace(JvmProfController.getLogWriter());
      if (JvmProfController.DEBUG)
      {
        JvmProfController.getLogWriter().println(
            "JvmProfController: Closing connection.");
      }
      try
      {
        connection.close();
      } catch (IOException ex2)
      {
        ex2.printStackTrace(JvmProfController.getLogWriter());
      }
      if (JvmProfController.DEBUG)
      {
        JvmProfController.getLogWriter().println(
            "JvmProfController: Connection closed.");
      }
      throw ex;
    }
  }

  /**
   * Returns the capabilities for this connection handled by the packet reader.
   * 
   * @return The capabilities.
   */
  public ProfilingCapabilities getCapabilities()
  {
    // session is null once run() has finished.
    return session.getCapabilities();
  }

  /**
   * Reads packets until the connection ends and forwards the responses to the
   * connection handler.
   */
  @Override
  public void run()
  {

    if (JvmProfController.DEBUG)
    {
      JvmProfController.getLogWriter().println(
          "JvmProfController: Packet Reader started.");
    }

    try
    {
      ProfilingReader reader = session.getReader();
      ProfilingPacket packet = null;
      // A null packet is the end of the stream.
      while ((packet = reader.nextPacket()) != null)
      {
        // There is not need to handle the trace packets. We just need
        // error messages of the responses traffic messages are no longer
        // needed.
        if (packet instanceof Response)
        {
          connectionHandler.receivedResponse(connection, (Response) packet);
        }
      }
      // Signals the closed connection. It wakes a waiting executeAndWait and resets the
      // connection's state.
      connectionHandler.receivedResponse(connection, null);
      if (JvmProfController.DEBUG)
      {
        JvmProfController.getLogWriter().println(
            "JvmProfController: Packet Reader stopped.");
      }
    } catch (IOException ex)
    {
      ex.printStackTrace(JvmProfController.getLogWriter());
      connectionHandler.receivedResponse(connection, null);
    } finally
    {
      try
      {
        if (JvmProfController.DEBUG)
        {
          JvmProfController.getLogWriter().println(
              "JvmProfController: Closing connection.");
        }
        // Reached on every exit, including after a read error, so the connection is always closed
        // when the thread ends.
        connection.close();
        if (JvmProfController.DEBUG)
        {
          JvmProfController.getLogWriter().println(
              "JvmProfController: Connection closed.");
        }
      } catch (IOException ex)
      {
        ex.printStackTrace(JvmProfController.getLogWriter());
      }
      if (session != null)
      {
        if (JvmProfController.DEBUG)
        {
          JvmProfController.getLogWriter().println(
              "JvmProfController: Closing session.");
        }
        session.close();
        if (JvmProfController.DEBUG)
        {
          JvmProfController.getLogWriter().println(
              "JvmProfController: Session closed.");
        }
      }
      // Nulled after closing, so getCapabilities no longer reaches a closed session.
      session = null;
    }
  }
}
