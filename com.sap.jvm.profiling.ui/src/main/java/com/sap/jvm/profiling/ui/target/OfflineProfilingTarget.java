/*
 * Presents a profiling data file, read through the inherited session, reader and model, as a debug
 * target in an Eclipse launch, so that the debug views can list it and terminate it. The
 * constructor takes a display name from the launch configuration's profiling-file attribute,
 * builds a unique id from it, and then adds itself to the launch. There is no process, thread,
 * breakpoint or memory behind the target, so those queries answer with empty arrays, false or
 * null, and the control methods do nothing. Only terminateTarget has an effect: it runs the
 * inherited teardown and then fires a TERMINATE debug event.
 */
package com.sap.jvm.profiling.ui.target;

import com.sap.jvm.profiling.OfflineProfilingSession;
import com.sap.jvm.profiling.controller.model.ModelController;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.ui.workbench.target.AbstractProfilingOfflineTarget;
import com.sap.jvm.tracing.Trace;

import java.util.concurrent.atomic.AtomicLong;

import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IThread;

/**
 * Debug target representing an offline profiling session. For an offline
 * session, there is no process associated to the profiling data. Instead, the
 * offline session mimics a debug target that is registered with its launch and
 * named after the profiling file.
 */
public class OfflineProfilingTarget
extends AbstractProfilingOfflineTarget
implements IDebugTarget
{

  private ILaunch launch;

  private String filename;
  
  /**
   * Shared by every offline target, so two targets opened from the same file in the same
   * millisecond still get different ids.
   */
  private static AtomicLong idPart = new AtomicLong();

  private final String id;
  

  public OfflineProfilingTarget( ILaunch launch, OfflineProfilingSession session, ProfilingReader reader, ModelController model ) {
    super( session, reader, model );
    this.launch = launch;

    String resource = null;
    
    try {
      ILaunchConfiguration lcfg = launch.getLaunchConfiguration();
      // A missing attribute yields the null default, and both null and empty fall back to "???",
      // so filename and id are never null.
      resource = lcfg.getAttribute( "com.sap.jvm.profiling.ui.widgets.profFilePath", (String) null );
      if (resource == null || resource.equals( "")) resource = "???";
    } catch (CoreException e) {
      // A configuration that cannot be read is traced and gets the same placeholder name, so
      // construction still succeeds.
      Trace.error( "OfflineProfilingTarget resource name", new Object[] { e } );
      resource = "???";
    }
    
    filename = resource;
    
    // The id has the form name, hex milliseconds, hex counter; for example, file "x.prf" with
    // millis 4096 and counter 10 gives "x.prf-1000-a".
    id = filename + "-" + Long.toString( System.currentTimeMillis(), 16 ) + "-" + Long.toString( idPart.addAndGet( 1 ), 16 );

    // Registration comes last, so anything the launch notifies can already read the name and id.
    launch.addDebugTarget( this );
  }

  
  
  
  public String getUniqueIdentifier() {
    return id;
  }

  
  
  
  protected String getFileName() {
    return filename;
  }

  
  
  
  public ILaunch getLaunch() {
    return launch;
  }
  
  

  
  public void breakpointAdded( IBreakpoint breakpoint ) {
  }

  
  

  
  public void breakpointChanged( IBreakpoint breakpoint, IMarkerDelta delta ) {
  }

  
  
  
  public void breakpointRemoved( IBreakpoint breakpoint, IMarkerDelta delta ) {
  }

  
  
  
  public IDebugTarget getDebugTarget() {
    return this;
  }

  
  
  
  public String getModelIdentifier() {
    return null;
  }

  
  
  
  @SuppressWarnings("hiding")
  public <T> T getAdapter( Class<T> adapter ) {
    return null;
  }

  
  
  
  public void disconnect() {
  }

  
  
  
  public String getName() {
    // The shown name is the file path from the configuration, or "???" when it was missing or
    // unreadable.
    return getFileName();
  }

  
  
  
  public IProcess getProcess() {
    return null;
  }

  
  
  
  public IThread[] getThreads() throws DebugException {
    // Returns an empty array rather than null, so callers can iterate without a null check.
    return new IThread[ 0 ];
  }

  
  
  
  public boolean hasThreads() throws DebugException {
    return false;
  }

  
  
  
  public boolean supportsBreakpoint( IBreakpoint breakpoint ) {
    return false;
  }

  
  
  
  public void resume() throws DebugException {
  }

  
  
  
  public void suspend() throws DebugException {
    
  }

  
  
  
  public void terminate() throws DebugException {
  }

  
  
  
  @Override
  public void terminateTarget() {
    // The event is fired only after the inherited teardown has finished, so views that refresh on
    // it see the final state.
    super.terminateTarget();
    
    DebugPlugin.getDefault().fireDebugEventSet( new DebugEvent[] { new DebugEvent( this, DebugEvent.TERMINATE ) } );
  }

  
  
  
  public IMemoryBlock getMemoryBlock( long startAddress, long length ) throws DebugException {
    return null;
  }

  
  
  
  public boolean supportsStorageRetrieval() {
    return false;
  }

}
