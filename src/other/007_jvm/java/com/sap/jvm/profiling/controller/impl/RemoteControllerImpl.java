/*
 * Controls a live profiling session over a connection to the profilee. Each connect method creates
 * a connection and then calls init(). init() builds the session, reader and online resource
 * manager, registers the handlers and starts the connection handler. It then enables heart beat,
 * alert and GC tracing as far as the profilee supports them. Commands go through the connection
 * handler. applyActions notifies the listeners and then sends each action's command. After the
 * first disconnect, later calls return at once, and close(delete) disconnects softly before the
 * superclass close.
 */
package com.sap.jvm.profiling.controller.impl;

import com.sap.jvm.profiling.Connection;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.RemoteController;
import com.sap.jvm.profiling.controller.action.Action;
import com.sap.jvm.profiling.controller.action.ActionSet;
import com.sap.jvm.profiling.controller.action.FlushAction;
import com.sap.jvm.profiling.controller.impl.action.ActionFactoryImpl;
import com.sap.jvm.profiling.controller.impl.action.ActionImpl;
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
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final public class RemoteControllerImpl extends ControllerImpl implements RemoteController {
  
  // ------------------- 
  // --- Constants --- 
  // ------------------- 
  
  private final CoreCommandFactory    coreCmdFactory   = ProfilingFactory.createCoreCommandFactory();
  /**
   * Both command factories supply the enable commands that init() sends.
   */
  private final MemoryCommandFactory  memoryCmdFactory = ProfilingFactory.createMemoryCommandFactory();
  
  // ------------------- 
  // --- Fields --- 
  // ------------------- 
  private String                      backupFilename;
  private Connection 				          connection;
  private ProfilingSession            session;
  private ProfilingReader             reader;
  private RemoteConnectionHandler     connectionHandler;
  private ActionFactoryImpl           actionFactory;
  private ProfilingTraceSetImpl       traceSet;
  private List<ActionListener>        actionListeners;
  private String					            tmpDirectory;
  private AbstractResourceManagerImpl resourceManager;
  /**
   * Volatile so a disconnect made on another thread is seen here; it is set before closing starts,
   * so a disconnect that fails part way is not retried.
   */
  private volatile boolean            disConnected = false;
  /**
   * Read only in init(), so a change after connecting does not alter the heart beat trace already
   * enabled.
   */
  private long                        heartBeatInterval = 1000;
  /**
   * Passed to the GC statistic command in init(); nothing in this class changes it.
   */
  private boolean 					   			exactGcTrace = true;
  
  // -------------------------------- 
  // --- Constructors / Initialization 
  // -------------------------------- 
  
  public RemoteControllerImpl(ControllerFactoryImpl controllerFactory, String id, String backupFilename, String tmpDirectory) {
    super(controllerFactory, id);
    
    // No connection is opened here; connection, session, reader and resource manager stay null
    // until a connect method runs init().
    this.backupFilename     = backupFilename;
    this.tmpDirectory		= tmpDirectory;
    this.actionFactory      = new ActionFactoryImpl();
    this.connectionHandler  = new RemoteConnectionHandler(this);
    this.traceSet           = new ProfilingTraceSetImpl();
    this.actionListeners    = new ArrayList<ActionListener>();
  }
  
  // ----------------------------------------------- 
  // --- Public Methods (of interface RemoteController)  
  // ----------------------------------------------- 
  
  public void connectSocket(final int pid, final String hostname, final int daemonPort) throws IOException {
    // Every connect method replaces the connection and runs init() again, which also adds one more
    // action listener each time.
    connection = ProfilingFactory.createSocketConnection(pid, hostname, daemonPort, backupFilename);
    init();
  } 
  
  public void connectSocket(String identifier)	throws IOException  {
    connection = ProfilingFactory.createFileSocketConnection (identifier, backupFilename);
    init();
  }
  
  public void connectDebugging(String hostname, int debuggingPort) throws IOException {
    connection = ProfilingFactory.createDebuggingConnection(hostname, debuggingPort, true, backupFilename);
    init();
  }
  
  public void connectDebugging(InputStream input, OutputStream output) throws IOException {
    connection = ProfilingFactory.createDebuggingConnection(input, output, true, backupFilename);
    init();
  }
  
  public long getInitHeartBeatInterval(){
	  return heartBeatInterval;
  }
  
  public void setInitHeartBeatInterval(long interval){
	  // Intervals below 100 are ignored without notice; for example 50 keeps the previous value
	  // and 250 replaces it.
	  if(interval >= 100){
		  this.heartBeatInterval = interval;
	  }
  }
  
  public void disconnect(boolean soft) throws IOException {

    if(disConnected) {
        // if a disconnect() call is done multiple times at most the first one should execute the following code
        return;
    }

    disConnected = true;

    try {
        // A soft disconnect stops the handler first, then closes the connection and clears the
        // field even if close throws. A hard one closes the connection first, only requests the
        // handler to stop, and keeps the field.
        if(soft) {

            connectionHandler.stop();
            if(connection != null) {
              try {
                connection.close();                
              }
              finally {
                connection = null;
              }
            }
        } else if(connection != null) {
          connection.close();
          connectionHandler.requestStop();
        }
    } finally {
        // Writers are closed in both modes, even if closing the connection fails.
        if(resourceManager != null)
            resourceManager.closeWriters();
    }
  }
  
  public Connection getConnection(){
	  return connection;
  }
  
  public ProfilingReader getReader(){
	  return reader;
  }
  
  public ProfilingSession getProfilingSession() {
    return session;
  }
  
  public ActionResponseSetImpl applyActions(ActionSet actions){
    ActionResponseSetImpl responseSet = new ActionResponseSetImpl();
    for(Iterator<Action> iterator = actions.iterator(); iterator.hasNext();){
      // Each action must be an ActionImpl, because its command is taken from that type.
      final ActionImpl action = (ActionImpl)iterator.next();
      
      for(Iterator<ActionListener> itListeners = actionListeners.iterator(); itListeners.hasNext();){
        ActionListener listener = itListeners.next();
        // Listeners see each action before its command is sent.
        listener.actionApplied(action);
      }
      
      //fire request to profilee
      final boolean waitForAnswer = ( action instanceof FlushAction? false : true);// flush actions do not wait for an answer
      final Response response = (sendCommand(action.getCommand(), waitForAnswer));
      // A null response adds nothing, so the set can hold fewer entries than there were actions.
      if(response != null){
        responseSet.add(new ActionResponseImpl(response.isSuccess(), response.getErrorMessage(), action));
      }
    }
    return responseSet;
  }
  
  public ActionFactoryImpl getActionFactory(){
    return actionFactory;
  }
  
  public ProfilingTraceSetImpl getTraceSet(){
    return traceSet;
  }
 
  
  public Response sendCommand(Command command, boolean wait) {
    return connectionHandler.sendCommand(command, wait);
  }


  /**
   * Gives every trace the same end bookmark and timestamp, then reports each one as disabled.
   */
  public void onReadingStopped(final Bookmark bookmark, final long stoppedTimeStamp) {
    final int nrTraces = traceSet.size();
    for(int i=0; i<nrTraces; i++) {
      final ProfilingTraceImpl trace = traceSet.get(i);
      trace.setEndBookmark(bookmark);
      trace.setEndTimeStamp(stoppedTimeStamp);
      traceDisabled(trace);
    }
  }
  
  // -------------------------------- 
  // --- Private utility methods 
  // -------------------------------- 
  
  private void init()  throws IOException {
    
    actionListeners.add(new ActionListenerImpl(this));
    // The session is built on the connection set by the calling connect method.
    session = ProfilingFactory.createSession(connection);
    reader = session.getReader();

    resourceManager = new OnlineResourceManagerImpl(this, tmpDirectory);
    session.registerResourceManager(resourceManager);
    modelController.setActionFactoryImpl(actionFactory);
    
    // Handlers are registered on the reader before the connection handler starts.
    registerHandlers(reader);
    
    connectionHandler.start();
    
    //enable heart beat trace
    if(session.getCapabilities().hasHeartBeatTrace()){
    	Response response = sendCommand(coreCmdFactory.createEnableHeartBeatCommand(heartBeatInterval), true);
    	if(response == null || !response.isSuccess()){
    		String errorMsg = response != null ? response.getErrorMessage() : "lost connection to profilee";
    		throw new IOException("Enabling heart beat trace failed: " + errorMsg);
    	}
    }
   
    if(session.getSystemInfo().hasAlertTrace()){
    	Response response = sendCommand(coreCmdFactory.createEnableAlertCommand(), true);
    	if(response == null || !response.isSuccess()){
    		String errorMsg = response != null ? response.getErrorMessage() : "lost connection to profilee";
    		throw new IOException("Enabling alerts failed: " + errorMsg);
    	}
    }
 
    if(session.getSystemInfo().hasGcTrace()){
    	Response response = sendCommand(memoryCmdFactory.createEnableGcStatisticCommand(this.exactGcTrace), true);
    	if(response == null || !response.isSuccess()){
    		String errorMsg = response != null ? response.getErrorMessage() : "lost connection to profilee";
    		throw new IOException("Enabling GC trace failed: " + errorMsg);
    	}
    }
  }
  
  @Override
  public void close(boolean delete) { 
    try {
      disconnect(true);
    } catch (IOException e) {
      Trace.error("Could not disconnect",e);
    }
    
    super.close(delete);
  }
  
  
 
  
  
}
