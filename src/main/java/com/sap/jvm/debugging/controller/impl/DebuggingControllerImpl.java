/*
 * Runs one backend debugging session as a set of threads joined by blocking queues. A reader fills
 * readQueue from the input stream, and a dispatcher is given readQueue, taskQueue and the packet
 * handler. An executor consumes taskQueue, and a writer drains writeQueue to the output stream.
 * When a journal prefix is available, two further threads log read and written packets to gzip
 * files. The constructor only builds these objects and the shared presentation models, start
 * launches the threads, and stop asks each component to stop and closes the handler.
 */
package com.sap.jvm.debugging.controller.impl;

import com.sap.jvm.debugging.controller.CheckFrontendVersions;
import com.sap.jvm.debugging.controller.DebuggingController;
import com.sap.jvm.debugging.controller.io.PacketDispatcher;
import com.sap.jvm.debugging.controller.io.PacketFileWriter;
import com.sap.jvm.debugging.controller.io.PacketReader;
import com.sap.jvm.debugging.controller.io.PacketWriter;
import com.sap.jvm.debugging.controller.packets.DebuggingPacket;
import com.sap.jvm.debugging.controller.packets.PacketHandler;
import com.sap.jvm.debugging.controller.tasks.TaskExecutor;
import com.sap.jvm.debugging.presentation.BreakpointListModel;
import com.sap.jvm.debugging.presentation.ExpressionVariableTreeModel;
import com.sap.jvm.debugging.presentation.LocalVariableTreeModel;
import com.sap.jvm.debugging.presentation.ThreadListModel;
import com.sap.jvm.tracing.Tracer;
import com.sap.jvm.tracing.TracerFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class DebuggingControllerImpl implements DebuggingController {
	/**
	 * Null when neither a workspace nor a journal prefix was supplied, which turns journaling off
	 * entirely.
	 */
	private final String journalFilePrefix;

	private final PacketReader reader;
	private final Thread readerThread;
	private final PacketWriter writer;
	private final Thread writerThread;
	private final PacketDispatcher dispatcher;
	private final Thread dispatcherThread;
	private final TaskExecutor executor;
	private final Thread executorThread;
	private final PacketFileWriter readPacketsWriter;
	private final Thread readPacketsWriterThread;
	private final PacketFileWriter writtenPacketsWriter;
	private final Thread writtenPacketsWriterThread;

	private final BlockingQueue<DebuggingPacket> readQueue;
	private final BlockingQueue<DebuggingPacket> writeQueue;
	private final BlockingQueue<Runnable> taskQueue;

	private final BlockingQueue<DebuggingPacket> readJournalQueue;
	private final BlockingQueue<DebuggingPacket> writeJournalQueue;

	private final PacketHandler handler;

	private final LocalVariableTreeModel localVariables;
	private final ExpressionVariableTreeModel expressionVariables;
	private final ExpressionVariableTreeModel hoverExpressionVariables;

	private final ThreadListModel threads;

	private final BreakpointListModel breakpoints;

	private final int majorFrontendVersion;

	private final int minorFrontendVersion;

	private final Tracer tracer;

	/**
	 * Volatile so that isFinished, called on other threads, sees the write made by stop.
	 */
	private volatile boolean finished = false;

	/**
	 * Stops the whole controller when the reader reports it has finished; it is registered only
	 * through shutdownOnError(true), and a failing stop is traced, not rethrown.
	 */
	private final PacketReader.PacketReaderListener errorListener = new PacketReader.PacketReaderListener() {
		@Override
		public void finished(IOException exception) {
			try {
				DebuggingControllerImpl.this.stop();
			} catch (IOException e) {
				DebuggingControllerImpl.this.tracer.error("Shutting down debugging backend failed.", e);
			}
		}
	};

	public DebuggingControllerImpl(InputStream in, OutputStream out, PacketHandler callback, int majorVersion, int minorVersion, String journalPrefix, File workspace, String sessionSuffix, Object context) {
		// The version check runs before anything is built, so an unsupported frontend makes
		// construction throw. The backend reports itself as 0.2: a frontend 1.0 or 0.3 is told to
		// update the backend, while 0.1 is told to update the frontend.
		if (!CheckFrontendVersions.isFrontendVersionSupported(majorVersion, minorVersion)) {
			String message;
			if (majorVersion > 0 || (majorVersion == 0 && minorVersion > 2)) {
				message = "Debugging frontend too new: Please update backend";
			} else {
				message = "Debugging frontend too old: Please update frontend";
			}
			throw new RuntimeException(message + " (frontend=" + majorVersion + "." + minorVersion + ", backend=" + 0 + "." + 2 + ")");
		}

		final String separator = File.separator;

		// A null suffix becomes empty so that thread names do not end in "null".
		final String sessionName = sessionSuffix == null ? "" : sessionSuffix;

		tracer = TracerFactory.get(context, "com.sap.jvm.debugging.controller");

		// A workspace wins over journalPrefix; for example, workspace /tmp/ws gives the prefix
		// /tmp/ws/backend-packets and the files backend-packets.read.gz and
		// backend-packets.write.gz.
		journalFilePrefix = workspace == null ? journalPrefix : workspace + separator + "backend-packets";

		readQueue = new LinkedBlockingQueue<DebuggingPacket>();
		writeQueue = new LinkedBlockingQueue<DebuggingPacket>();
		taskQueue = new LinkedBlockingQueue<Runnable>();
		handler = callback;

		// Temporaries let each final field be assigned exactly once even when creating a journal
		// writer fails.
		BlockingQueue<DebuggingPacket> tmpReadJournal = null;
		PacketFileWriter tmpReadJournalWriter = null;
		Thread tmpReadJournalThread = null;
		BlockingQueue<DebuggingPacket> tmpWriteJournal = null;
		PacketFileWriter tmpWriteJournalWriter = null;
		Thread tmpWriteJournalThread = null;
		if (journalFilePrefix != null) {
			// A queue is kept only if its writer was created. The two journals succeed or fail
			// independently, and a failed one leaves a null queue that is passed to the reader or
			// writer.
			LinkedBlockingQueue<DebuggingPacket> tmp = new LinkedBlockingQueue<DebuggingPacket>();
			try {
				tmpReadJournalWriter = new PacketFileWriter(journalFilePrefix + ".read.gz", tmp);
				tmpReadJournalThread = new Thread(tmpReadJournalWriter, "JournalWriter (read packets, backend)" + sessionName);
				tmpReadJournal = tmp;
			} catch (IOException e) {
				tracer.error("Exception while creating read journal writer", e);
			}
			tmp = new LinkedBlockingQueue<DebuggingPacket>();
			try {
				tmpWriteJournalWriter = new PacketFileWriter(journalFilePrefix + ".write.gz", tmp);
				tmpWriteJournalThread = new Thread(tmpWriteJournalWriter, "JournalWriter (written packets, backend)" + sessionName);
				tmpWriteJournal = tmp;
			} catch (IOException e) {
				tracer.error("Exception while creating write journal writer", e);
			}
		}
		readJournalQueue = tmpReadJournal;
		readPacketsWriter = tmpReadJournalWriter;
		readPacketsWriterThread = tmpReadJournalThread;
		writeJournalQueue = tmpWriteJournal;
		writtenPacketsWriter = tmpWriteJournalWriter;
		writtenPacketsWriterThread = tmpWriteJournalThread;

		reader = new PacketReader(in, readQueue, readJournalQueue, context);
		writer = new PacketWriter(out, writeQueue, writeJournalQueue, context);
		readerThread = new Thread(reader, "PacketReader (backend)" + sessionName);
		writerThread = new Thread(writer, "PacketWriter (backend)" + sessionName);

		dispatcher = new PacketDispatcher(readQueue, taskQueue, handler, context);
		dispatcherThread = new Thread(dispatcher, "PacketDispatcher (backend)" + sessionName);

		executor = new TaskExecutor(taskQueue, context);
		executorThread = new Thread(executor, "TaskExecutor (backend)" + sessionName);

		threads = new ThreadListModel();

		// Both expression models and the locals share one thread model, while the plain and hover
		// expressions are separate instances.
		localVariables = new LocalVariableTreeModel(threads);
		expressionVariables = new ExpressionVariableTreeModel(localVariables, threads);
		hoverExpressionVariables = new ExpressionVariableTreeModel(localVariables, threads);

		breakpoints = new BreakpointListModel();

		this.majorFrontendVersion = majorVersion;
		this.minorFrontendVersion = minorVersion;
	}

	@Override
	public void start() {
		// Start has no guard; a second call makes Thread.start throw IllegalThreadStateException.
		readerThread.start();
		writerThread.start();
		dispatcherThread.start();
		executorThread.start();

		if (journalFilePrefix != null) {
			// A journal thread is null when its writer could not be created, so each one is
			// checked on its own.
			if (readPacketsWriterThread != null) {
				readPacketsWriterThread.start();
			}
			if (writtenPacketsWriterThread != null) {
				writtenPacketsWriterThread.start();
			}
		}
	}

	@Override
	public void stop() throws IOException {
		// Set first so that observers see the shutdown as soon as it begins.
		finished = true;
		IOException exception = null;
		// Only the writer's IOException is held back, so the remaining components are still
		// stopped and the handler closed before it is rethrown at the end.
		reader.stop();
		try {
			writer.stop();
		} catch (IOException e) {
			exception = e;
		}
		dispatcher.stop();
		executor.stop();

		if (journalFilePrefix != null) {
			if (readPacketsWriter != null) {
				readPacketsWriter.stop();
			}
			if (writtenPacketsWriter != null) {
				writtenPacketsWriter.stop();
			}
		}

		handler.close();

		if (exception != null) {
			throw exception;
		}
	}

	@Override
	public void finishJournal() {
		if (journalFilePrefix != null) {
			if (readPacketsWriter != null) {
				readPacketsWriter.stop();
			}
			if (writtenPacketsWriter != null) {
				writtenPacketsWriter.stop();
			}
			while ((readPacketsWriter != null && !readPacketsWriter.isFinished()) || (writtenPacketsWriter != null && !writtenPacketsWriter.isFinished())) {
				try {
					Thread.sleep(10L);
				} catch (InterruptedException e) {
					// do nothing
				}
			}
		}
	}

	@Override
	public BlockingQueue<DebuggingPacket> getWriteQueue() {
		return writeQueue;
	}

	@Override
	public BlockingQueue<Runnable> getTaskQueue() {
		return taskQueue;
	}

	@Override
	public ThreadListModel getThreads() {
		return threads;
	}

	@Override
	public LocalVariableTreeModel getLocals() {
		return localVariables;
	}

	@Override
	public ExpressionVariableTreeModel getExpressions() {
		return expressionVariables;
	}

	@Override
	public ExpressionVariableTreeModel getHoverExpressions() {
		return hoverExpressionVariables;
	}

	@Override
	public BreakpointListModel getBreakpoints() {
		return breakpoints;
	}

	@Override
	public boolean isInTaskExecution() {
		// True only when called on the executor thread, which lets callers tell whether they are
		// already running inside a task.
		return Thread.currentThread() == executorThread;
	}

	@Override
	public int getMajorFrontendVersion() {
		return majorFrontendVersion;
	}

	@Override
	public int getMinorFrontendVersion() {
		return minorFrontendVersion;
	}

	@Override
	public void shutdownOnError(boolean shutdown) {
		// Removing first keeps the listener from being registered twice, and a call with false
		// leaves it unregistered.
		reader.removeListener(errorListener);
		if (shutdown) {
			reader.addListener(errorListener);
		}
	}

	@Override
	public boolean isFinished() {
		return finished;
	}
}
