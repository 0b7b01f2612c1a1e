/*
 * Controls a profiling session with a remote JVM over a socket or a debugging connection. Each
 * connect method builds a Connection and then calls init, which creates the session, reader and
 * resource manager, starts the RemoteConnectionHandler and turns on the heart beat, alert,
 * monitoring board and GC traces the remote side supports. Actions go through applyActions: the
 * registered listeners see each action first, which lets ActionListenerImpl create and record its
 * trace, and then the action sends its commands through the connection handler. When reading
 * stops, every recorded trace is ended with the given bookmark and timestamp, and disconnect and
 * close tear the connection down only once.
 */
package com.sap.jvm.profiling.controller.impl;

import com.sap.jvm.profiling.Connection;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.RemoteController;
import com.sap.jvm.profiling.controller.action.Action;
import com.sap.jvm.profiling.controller.action.ActionSet;
import com.sap.jvm.profiling.controller.impl.action.ActionFactoryImpl;
import com.sap.jvm.profiling.controller.impl.action.ActionListener;
import com.sap.jvm.profiling.controller.impl.action.ActionListenerImpl;
import com.sap.jvm.profiling.controller.impl.action.ActionResponseImpl;
import com.sap.jvm.profiling.controller.impl.action.ActionResponseSetImpl;
import com.sap.jvm.profiling.controller.impl.resource.AbstractResourceManagerImpl;
import com.sap.jvm.profiling.controller.impl.resource.OnlineResourceManagerImpl;
import com.sap.jvm.profiling.controller.impl.trace.ProfilingTraceImpl;
import com.sap.jvm.profiling.controller.impl.trace.ProfilingTraceSetImpl;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.core.command.CoreCommandFactory;
import com.sap.jvm.profiling.memory.command.MemoryCommandFactory;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.util.misc.SocketAdapter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implementation for {@link RemoteController}.
 */
public final class RemoteControllerImpl extends ControllerImpl implements RemoteController {

  /**
   * Core command factory.
   */
  private final CoreCommandFactory coreCmdFactory = ProfilingFactory.createCoreCommandFactory();

  /**
   * Memory command factory.
   */
  private final MemoryCommandFactory memoryCmdFactory = ProfilingFactory.createMemoryCommandFactory();

  /**
   * Passed to every connection factory call as its backup file name.
   */
  private String backupFilename;
  /**
   * Set by each connect method before init runs, and cleared to null only by a soft disconnect.
   */
  private Connection connection;
  /**
   * The session and its reader stay null until a connect method has run init.
   */
  private ProfilingSession session;
  private ProfilingReader reader;
  /**
   * Created in the constructor with this controller. applyActions passes it to each action's doIt,
   * and sendCommand delegates to it.
   */
  private RemoteConnectionHandler connectionHandler;
  private ActionFactoryImpl actionFactory;
  /**
   * Holds the traces that ActionListenerImpl creates for enable and dump actions, and
   * onReadingStopped ends all of them.
   */
  private ProfilingTraceSetImpl traceSet;
  /**
   * Each listener is notified of an action before the action runs. init adds an ActionListenerImpl
   * on each call.
   */
  private List<ActionListener> actionListeners;
  private String sessionDirectory;
  private File tempDirectory;
  /**
   * Null until init runs, and disconnect closes its writers.
   */
  private AbstractResourceManagerImpl<TypedModel> resourceManager;
  /**
   * Volatile, so a disconnect made on one thread is seen by others. Once it is true, further
   * disconnect calls return at once.
   */
  private volatile boolean disConnected = false;
  /**
   * Sent with the enable heart beat command in init, so it has to be set before connecting. The
   * setter keeps it at 100 or more.
   */
  private long heartBeatInterval = 1000L;
  /**
   * Passed to the GC statistic command. This class never changes it from true.
   */
  private boolean exactGcTrace = true;

  /**
   * GC trace allowed.
   */
  private final boolean gcTraceAllowed;

  /**
   * Creates a new {@link RemoteControllerImpl} instance.
   * 
   * @param controllerFactory
   *          controller factory
   * @param id
   *          controller id
   * @param backupFilename
   *          backup file name
   * @param sessionDirectory
   *          session directory
   * @param tempDirectory
   *          temp directory
   * @param gcTraceAllowed
   *          GC trace allowed
   */
  public RemoteControllerImpl(ControllerFactoryImpl controllerFactory, String id, String backupFilename,
      String sessionDirectory, File tempDirectory, boolean gcTraceAllowed) {
    super(controllerFactory, id);

    this.backupFilename = backupFilename;
    this.sessionDirectory = sessionDirectory;
    this.tempDirectory = tempDirectory;

    actionFactory = new ActionFactoryImpl();
    // The handler holds a reference back to this controller, and it is not started until init.
    connectionHandler = new RemoteConnectionHandler(this);
    traceSet = new ProfilingTraceSetImpl();
    actionListeners = new ArrayList<ActionListener>();
    this.gcTraceAllowed = gcTraceAllowed;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void connectSocket(int pid, String hostname, int daemonPort) throws IOException {
    // Each connect variant stores a new connection and then calls init. An IOException while
    // building the connection means init never runs.
    SocketAdapter socket = ProfilingFactory.createSocket(pid, hostname, daemonPort);
    connection = ProfilingFactory.createSocketConnection(socket, backupFilename);
    init();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void connectSocket(String identifier) throws IOException {
    // Uses a file socket with -1 as the pid, instead of a host and port.
    SocketAdapter socket = ProfilingFactory.createFileSocket(-1, identifier);
    connection = ProfilingFactory.createSocketConnection(socket, backupFilename);
    init();
  }

  @Override
  public void connectSocket(SocketAdapter socket) throws IOException {
    connection = ProfilingFactory.createSocketConnection(socket, backupFilename);
    init();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void connectDebugging(String hostname, int debuggingPort) throws IOException {
    connection = ProfilingFactory.createDebuggingConnection(hostname, debuggingPort, true, backupFilename);
    init();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void connectDebugging(InputStream input, OutputStream output) throws IOException {
    connection = ProfilingFactory.createDebuggingConnection(input, output, true, backupFilename);
    init();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public long getInitHeartBeatInterval() {
    return heartBeatInterval;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setInitHeartBeatInterval(long interval) {
    // Smaller values are ignored without an error. For example, 50 keeps the current value (1000
    // by default), while 250 replaces it.
    if (interval >= 100L) {
      heartBeatInterval = interval;
    }
  }

  @Override
  public void disconnect(boolean soft) throws IOException {
    if (disConnected) {
      return;
    }
    disConnected = true;

    try {
      // The soft path stops the handler first. It always clears the connection, even when close
      // throws.
      if (soft) {
        connectionHandler.stop();
        if (connection != null) {
          try {
            connection.close();
          } finally {
            connection = null;
          }
        }
      } else {
        // The hard path closes the connection first and only then asks the handler to stop, and it
        // leaves the connection field set. If the connection is null, the handler is not asked to
        // stop.
        if (connection != null) {
          connection.close();
          connectionHandler.requestStop();
        }
      }

    } finally {
      // Runs on both paths, even if closing threw. resourceManager is still null if init never got
      // that far.
      if (resourceManager != null) {
        resourceManager.closeWriters();
      }
    }
  }

  @Override
  public Connection getConnection() {
    return connection;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ProfilingReader getReader() {
    return reader;
  }

  @Override
  public ProfilingSession getProfilingSession() {
    return session;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ActionResponseSetImpl applyActions(ActionSet actions) {
    ActionResponseSetImpl responseSet = new ActionResponseSetImpl();

    for (Iterator<Action> iterator = actions.iterator(); iterator.hasNext();) {
      Action action = iterator.next();

      // The listeners must run before doIt. ActionListenerImpl calls createTrace on an enable
      // action, and EnableActionImpl.doIt needs that trace.
      for (Iterator<ActionListener> itListeners = actionListeners.iterator(); itListeners.hasNext();) {
        itListeners.next().actionApplied(action);
      }

      Response response = action.doIt(connectionHandler);
      // A null response adds nothing. For example, three actions where one returns null give a set
      // of two responses.
      if (response != null) {
        responseSet.add(new ActionResponseImpl(response.isSuccess(), response.getErrorMessage(), action));
      }
    }

    return responseSet;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ActionFactoryImpl getActionFactory() {
    return actionFactory;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ProfilingTraceSetImpl getTraceSet() {
    return traceSet;
  }

  /**
   * wait is passed through unchanged. init always passes true and treats a null result as a lost
   * connection.
   */
  public Response sendCommand(Command command, boolean wait) {
    return connectionHandler.sendCommand(command, wait);
  }

  /**
   * Ends every recorded trace at the same point, whatever state it is in: each gets the given
   * bookmark and timestamp as its end and is then passed to traceDisabled.
   */
  public void onReadingStopped(Bookmark bookmark, long stoppedTimeStamp) {
    int nrTraces = traceSet.size();
    for (int i = 0; i < nrTraces; i++) {
      ProfilingTraceImpl trace = traceSet.get(i);
      trace.setEndBookmark(bookmark);
      trace.setEndTimeStamp(stoppedTimeStamp);

      traceDisabled(trace);
    }
  }

  private void init() throws IOException {
    // A new listener is added on each init, so each connect adds one more.
    actionListeners.add(new ActionListenerImpl(this));

    // The session comes from the connection just stored. The reader, the resource manager
    // registration and the handler registration all depend on it, and the connection handler
    // starts only after they are in place.
    session = ProfilingFactory.createSession(connection);
    reader = session.getReader();
    resourceManager = new OnlineResourceManagerImpl<TypedModel>(this, sessionDirectory, tempDirectory);
    session.registerResourceManager(resourceManager);
    modelController.setActionFactoryImpl(actionFactory);
    registerHandlers(reader);
    connectionHandler.start(); // Start listening

    // Enable heart beat trace with specified interval
    if (session.getCapabilities().hasHeartBeatTrace()) {
      // Each enable step is sent with wait true. A failure aborts init with an IOException, so the
      // traces after it are not enabled, and a null response is reported as a lost connection.
      Response response = sendCommand(coreCmdFactory.createEnableHeartBeatCommand(heartBeatInterval), true);
      if ((response == null) || !response.isSuccess()) {
        String errorMsg = (response != null) ? response.getErrorMessage() : "lost connection to profilee";
        throw new IOException("Enabling heart beat trace failed: " + errorMsg);
      }
    }

    // Enable alert trace
    if (session.getSystemInfo().hasAlertTrace()) {
      Response response = sendCommand(coreCmdFactory.createEnableAlertCommand(), true);
      if ((response == null) || !response.isSuccess()) {
        String errorMsg = (response != null) ? response.getErrorMessage() : "lost connection to profilee";
        throw new IOException("Enabling alerts failed: " + errorMsg);
      }
    }

    // Enable monitoring board trace
    if (session.getSystemInfo().hasMonitoringBoardTrace()) {
      // onlyFirst is true exactly when the full monitoring board trace is missing.
      boolean onlyFirst = session.getSystemInfo().hasFullMonitoringBoardTrace() ? false : true;
      int diffToInitial = 0; // No initial difference
      int updateInterval = 1000; // Update interval of 1s
      Response response = sendCommand(ProfilingFactory.createMonitoringCommandFactory()
          .createEnableMonitoringBoardTraceCommand(onlyFirst, diffToInitial, updateInterval), true);
      if ((response == null) || !response.isSuccess()) {
        String errorMsg = (response != null) ? response.getErrorMessage() : "lost connection to profilee";
        throw new IOException("Enabling monitoring board trace failed: " + errorMsg);
      }
    }

    // Enable gc statistic
    if (gcTraceAllowed && session.getSystemInfo().hasGcTrace()) {
      // Sent only when the constructor allowed GC traces and the remote side reports a GC trace.
      Response response = sendCommand(memoryCmdFactory.createEnableGcStatisticCommand(exactGcTrace), true);
      if ((response == null) || !response.isSuccess()) {
        String errorMsg = (response != null) ? response.getErrorMessage() : "lost connection to profilee";
        throw new IOException("Enabling GC trace failed: " + errorMsg);
      }
    }
  }

  @Override
  public void close(boolean delete) {
    try {
      // Always a soft disconnect. An IOException is logged rather than thrown, so super.close
      // still runs. A second close finds disConnected already set and goes straight on to
      // super.close.
      disconnect(true);
    } catch (IOException e) {
      Trace.error(e, "Could not disconnect");
    }
    super.close(delete);
  }
}
