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
 * This thread will manage sending commands to the remote target.
 * commands could be added via the sendCommand method. You must
 * call start before you get your first command in the profiling
 * agent.
 */
public final class CommandHandlerThread extends Thread {
	/** The name of the thread */
	private static final String threadName = "ProfilingCommandHandlerThread"; //$NON-NLS-1$
	
	/** Factory for command creation */
	private static final ControlCommandFactory ctrlFactory = ProfilingFactory.createControlCommandFactory();
	
	/** The queue holding the command which should be transfered */
	private List<Command> commandQueue = new ArrayList<Command>();
	
	/** <code>true</code> if a stop of this thread has been requested; otherwise <code>false</code> */
	private boolean stopRequested = false;
	
	/** The CommandHandler to translate Command to byte array */
	private CommandHandler commandHandler;
	
	/** The connection to the agent */
	private Connection connection;
	
	/** 
	 * Create a new sending thread. You must call start before you
	 * can send the first command. You must call stop if you want to
	 * end the thread.
	 * @param connection The connection to the remote VM
	 */
	public CommandHandlerThread(final Connection connection) {
		super(threadName);
		
		commandHandler = ProfilingFactory.createCommandHandler(connection);
		this.connection = connection;
	}
	
	/**
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run() {
		try {
			loopThroughCommands();
		} catch (InterruptedException ex) {
			Trace.error(ex, "Command handler thread gets interrupted." ); //$NON-NLS-1$
		}
	}

	/**
	 * The worker method which loops through the command queue.
	 * Moves commands from queue to memory copy. Send add commands to
	 * the commandHandler.
	 * @throws InterruptedException in case the thread is interrupted
	 */
	private void loopThroughCommands() throws InterruptedException {
		Command command = null;
		while (true) {
			// The queue monitor guards both the queue and stopRequested. Commands are sent while
			// the monitor is held, so sendCommand and stop wait until a send has finished.
			synchronized (commandQueue) {
				try {
					// We are finished to process
					if (stopRequested) {
						// stop clears the queue before setting the flag, so at most the
						// stop-profiling command is left to drain here.
						while (!commandQueue.isEmpty()) {
							command = commandQueue.remove(0);
							commandHandler.sendCommand(command);
						}
						
						return;
					}
					
					// We have a connection and waiting for something to do
					while (commandQueue.isEmpty() && connection.isOpen() && !stopRequested) {
						// The 5000 ms timeout lets the thread notice a closed connection even when
						// no notify arrives.
						commandQueue.wait(5000);
					}
					if (stopRequested) {
						continue;
					}
					// Once the connection is closed, queued commands are never sent.
					if (!connection.isOpen()) {
						return;
					}

					// Something to do and a connection
					command = commandQueue.remove(0);
					commandHandler.sendCommand(command);
				} catch (IOException ex) {
					Trace.warn(ex, "Got an I/O error during sending commands."); //$NON-NLS-1$
					// The thread ends on the first I/O error. Commands queued after that are kept
					// but not sent.
					return;
				}
			}
		}
	}

	/**
	 * Stops the thread
	 * @param sendStopCommand Send the command to stop profiling,
	 * 			if the remote and the local part (profiling controller) 
	 * 			shut down at the same time like in the disconnecting and termination case.
	 */
	public void stop(boolean sendStopCommand) {
		synchronized (commandQueue) {
			// Clear all pending commands and send only stop
			commandQueue.clear();
			stopRequested = true;
			if (sendStopCommand) {
				commandQueue.add(ctrlFactory.createStopProfilingCommand());
			}
			commandQueue.notify();
		}
	}

	/**
	 * Add command to queue
	 * @param command The command to send
	 */
	public void sendCommand(Command command) {
		synchronized (commandQueue) {
			// After a stop request, new commands are silently dropped.
			if (stopRequested) {
				return;
			}

			commandQueue.add(command);
			commandQueue.notify();
		}
	}
}
