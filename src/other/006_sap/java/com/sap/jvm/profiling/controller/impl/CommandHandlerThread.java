/*
 * Background thread that drains a queue of commands and sends each one through a command handler
 * built for the given connection. Callers on any thread enqueue with sendCommand. The loop in run
 * waits on the queue, sends commands in FIFO order and ends on a stop request, a closed connection
 * or an I/O error. The queue list serves as the lock and monitor for both itself and the stop
 * flag. Sends run while that lock is held, so enqueuing blocks for the duration of a send.
 */
package com.sap.jvm.profiling.controller.impl;

import com.sap.jvm.profiling.CommandHandler;
import com.sap.jvm.profiling.Connection;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.control.command.ControlCommandFactory;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A CommandHandlerThread is responsible to send queued commands over the
 * connection using a command handler.
 */
public final class CommandHandlerThread extends Thread {

  private static final String threadName = "ProfilingCommandHandlerThread";
  
  private static final ControlCommandFactory ctrlFactory = ProfilingFactory.createControlCommandFactory();
  
  private CommandHandler commandHandler;
  
  private List<Command> commandQueue = new ArrayList<Command>();
  
  private boolean stopRequested = false;

  private Connection connection;
  
  public CommandHandlerThread(Connection connection) {
    super(threadName);
    this.commandHandler = ProfilingFactory.createCommandHandler(connection);
    this.connection = connection;
  }
  
  /* (non-Javadoc)
   * @see java.lang.Thread#run()
   */
  public void run() {
    try {
      while (true) {
        synchronized (commandQueue) {
          try {
            if (stopRequested) {
              // write pending commands and quits then
              while (!commandQueue.isEmpty()) {
                Command command = commandQueue.remove(0);
                commandHandler.sendCommand(command);
              }
              break;
            } else {
              // Waits in 5-second slices, so a connection that closes without any notify is still
              // noticed.
              while (commandQueue.isEmpty() && connection.isOpen() && !stopRequested) {
                commandQueue.wait(5000);
              }              
              if (stopRequested) {
                // Loops back to the stop branch so that any command queued by stop is written
                // before the thread exits.
                continue;
              }
            }
            if (!connection.isOpen()) {
              break;
            }
            Command command = commandQueue.remove(0);
            commandHandler.sendCommand(command);
          } catch (IOException ex) {
            Trace.warn("Got an I/O error during sending commands.", ex);
            break;
          }
        }
      }
    } catch (InterruptedException ex) {
      Trace.error("Command handler thread gets interrupted.", ex);
    }
  }

  public void stop(boolean sendStopCommand) {
    synchronized (commandQueue) {
      // Clearing first drops every command not yet sent, leaving only the optional stop command
      // for run to write.
      commandQueue.clear();
      stopRequested = true;
      if (sendStopCommand) {
        commandQueue.add(ctrlFactory.createStopProfilingCommand());
      }
      commandQueue.notify();
    }
  }

  public void sendCommand(Command command) {
    synchronized (commandQueue) {
      if (stopRequested) {
        // After a stop request, new commands are silently dropped.
        return;
      }
      commandQueue.add(command);
      commandQueue.notify();
    }
  }

}
