/*
 * Presents a live profiling session as a debug target in a launch. At construction it records
 * whether the launch already holds a debug target, for instance the debugged JVM. If it does, the
 * target takes that target's name, forwards state queries and resume, suspend, terminate and
 * disconnect to it, and does not add itself to the launch. Otherwise it registers itself and
 * answers from its own terminated flag and from the session connection's open state. The
 * IDebugTarget control methods route to the *Target methods, and disconnect and terminate call the
 * inherited destroy before acting on the delegate.
 */
package com.sap.jvm.profiling.ui.target;

import com.sap.jvm.profiling.OnlineProfilingSession;
import com.sap.jvm.profiling.controller.action.ActionSet;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.workbench.target.AbstractProfilingOnlineTarget;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

/**
 * Debug target representing an online profiling session. Like its offline
 * profiling cousin, the online profiling session mimics a debug target.
 * <br>
 * If the launch already carries an actual debug target, like the underlying
 * debugging JVM of the profiling session, the state queries and state changes
 * of this target are delegated to that debug target. Otherwise this target
 * registers itself with the launch.
 */
public class OnlineProfilingTarget
extends AbstractProfilingOnlineTarget
implements IDebugTarget
{

  private final ILaunch launch;
  private final String targetName;
  /**
   * Set once in the constructor: true when the launch already had a debug target. Nearly every
   * state method uses it to choose delegation.
   */
  private boolean withDebugging;
  /**
   * Cleared by setNotDisconnectable; once false, canDisconnect returns false whatever the delegate
   * or connection says.
   */
  private boolean canDisconnect = true;
  /**
   * Read only when there is no delegate; set by disconnectTarget and terminateTarget.
   */
  private boolean isTerminated = false;
  private final String id;

  /**
   * A counter shared by every online target, so ids stay distinct even when name and millisecond
   * match.
   */
  private static AtomicLong idPart = new AtomicLong();


  
  
  public OnlineProfilingTarget( ILaunch launch, Configuration cfg, OnlineProfilingSession me )
    throws IOException, CoreException
  {
    super( me );
    // Must be decided before the name and the registration, because both depend on it.
    withDebugging = launch.getDebugTarget() != null;
    this.launch = launch;
    targetName = withDebugging ? launch.getDebugTarget().getName() : cfg.getName();
    // For example, name "app", millis 4096 and counter 10 give "app-1000-a".
    id = targetName + "-" + Long.toString( System.currentTimeMillis(), 16 ) + "-" + Long.toString( idPart.addAndGet(1L) , 16 );
    // With a delegate, only the delegate stays registered in the launch and this object is not
    // added.
    if (!withDebugging) launch.addDebugTarget( this );
    
    setConfiguration( cfg );
    
    // Runs on every construction; the dialog and any perspective change are posted to the display
    // thread and happen after the constructor returns.
    checkChangingPerspective();
  }
  
  
  
  public void setNotDisconnectable() {
    canDisconnect = false;
  }
  
  
  
  
  public String getTargetName() {
    return targetName;
  }
  
  
  
  public String getUniqueIdentifier() {
    return id;
  }

  
  
  
  /**
   * Returns false once marked not disconnectable. Otherwise it gives the delegate's answer, or
   * without a delegate true only while the session connection is open; a missing session or
   * connection gives false.
   */
  public boolean canDisconnect() {
    if (canDisconnect) {
      if (withDebugging)
        return launch.getDebugTarget().canDisconnect();
      if (session != null && session.getConnection() != null)
        return session.getConnection().isOpen();
    }
    return false;
  }


  
  
  public boolean canResume() {
    if (withDebugging)
      return launch.getDebugTarget().canResume();
    return false;
  }

  
  
  
  public boolean canSuspend() {
    if (withDebugging)
      return launch.getDebugTarget().canSuspend();
    return false;
  }

  
  
  
  public boolean canTerminate() {
    if (withDebugging)
      return launch.getDebugTarget().canTerminate();
    return false;
  }

  
  
  
  /**
   * Without a delegate, a missing session or connection counts as disconnected.
   */
  public boolean isDisconnected() {
    if (withDebugging)
      return launch.getDebugTarget().isDisconnected();
    if (session != null && session.getConnection() != null)
      return !session.getConnection().isOpen();
    return true;
  }

  
  
  
  public boolean isTerminated() {
    if (withDebugging)
      return launch.getDebugTarget().isTerminated();
    return isTerminated;
  }

  
  
  
  public boolean isSuspended() {
    if (withDebugging)
      return launch.getDebugTarget().isSuspended();
    return false;
  }

  
  
  
  /**
   * Synchronized, like terminateTarget, so a disconnect and a terminate on the same target do not
   * interleave their destroy calls.
   */
  public synchronized void disconnectTarget() {
    if (withDebugging) {
      try {
        // destroy runs before canDisconnect is checked, so the profiling side is torn down even
        // when the delegate cannot be disconnected.
        destroy();
        if (canDisconnect())
          launch.getDebugTarget().disconnect();
      }
      catch ( CoreException ex ) {
        Trace.error( "Error while disconnecting the target", new Object[] {ex} );
      }
    }
    else {
      // The flag is set before destroy, so isTerminated already reports true while teardown runs.
      // A TERMINATE event and a CHANGE event with detail 512 follow.
      isTerminated = true;
      destroy();
      DebugPlugin.getDefault().fireDebugEventSet( new DebugEvent[] {new DebugEvent( this, DebugEvent.TERMINATE ), new DebugEvent( this, DebugEvent.CHANGE, 512 )} );
    }
  }

  
  
  /**
   * Same order as disconnectTarget, but it ends the delegate with terminate instead of disconnect.
   * On the non-delegating path it fires no debug event itself.
   */
  synchronized public void terminateTarget() {
    if (withDebugging) {
      try {
        destroy();
        launch.getDebugTarget().terminate();
      }
      catch ( CoreException ex ) {
        Trace.error( ex, "Error while terminating the target" );
      }
    }
    else {
      isTerminated = true;
      destroy();
    }
  }

  
  
  
  /**
   * Hook for the inherited teardown; answering false tells destroy to leave the reader connection
   * open.
   */
  protected boolean closeReaderConnectionOnDestroy() {
    return false;
  }



  /**
   * Without a delegate this does nothing; a delegate failure is traced and not rethrown.
   */
  public void resumeTarget() {
    if (withDebugging) {
      try {
        launch.getDebugTarget().resume();
      }
      catch ( CoreException ex ) {
        Trace.error( ex, "Error while resuming the target" );
      }
    }
  }

  
  
  
  /**
   * Same pattern as resumeTarget: it forwards only to a delegate and traces failures.
   */
  public void suspendTarget() {
    if (withDebugging) {
      try {
        launch.getDebugTarget().suspend();
      }
      catch ( CoreException ex ) {
        Trace.error( ex, "Error while suspending the target" );
      }
    }
  }

  
  
  
  public void applyActionsAndWait( ActionSet action, boolean ap ) {
    applyActions( action, ap );
  }

  
  
  
  public boolean supportsStorageRetrieval() {
    return false;
  }

  
  
  
  public IMemoryBlock getMemoryBlock( long startAddress, long length ) throws DebugException {
    return null;
  }

  
  
  
  @SuppressWarnings("hiding")
  public <T> T getAdapter( Class<T> adapter ) {
    return null;
  }
  
  
  
  
  
  // methods from IDebugTarget



  public void breakpointAdded( IBreakpoint breakpoint ) {
  }

  
  
  
  public void breakpointRemoved( IBreakpoint breakpoint, IMarkerDelta delta ) {
  }




  public void breakpointChanged( IBreakpoint breakpoint, IMarkerDelta delta ) {
  }

  
  
  
  public void resume() throws DebugException {
    resumeTarget();
  }



  public void suspend() throws DebugException {
    suspendTarget();
  }



  public void disconnect() throws DebugException {
    disconnectTarget();
  }



  public void terminate() throws DebugException {
    terminateTarget();
  }



  public String getModelIdentifier() {
    return null;
  }



  public IDebugTarget getDebugTarget() {
    // With a delegate this returns null, not the delegate; without one it returns this target.
    return !withDebugging ? this : null;
  }



  public ILaunch getLaunch() {
    return launch;
  }



  public IProcess getProcess() {
    return null;
  }



  public IThread[] getThreads() throws DebugException {
    return new IThread[ 0 ];
  }



  public boolean hasThreads() throws DebugException {
    return false;
  }



  /**
   * The name is fixed at construction, so later renames of the delegate are not reflected.
   */
  public String getName() throws DebugException {
    return targetName;
  }



  public boolean supportsBreakpoint( IBreakpoint breakpoint ) {
    return false;
  }
  
  
  
  
  
  
  
  
  /**
   * Acts only when the debug UI preference for switching perspective is "never". If the active
   * perspective's label is not "Profiling", the profiling preference decides: "NEVER" in any case
   * skips, "PROMPT" asks, and any other value switches without asking.
   */
  private void checkChangingPerspective() {
    if ("never".equals( DebugUIPlugin.getDefault().getPreferenceStore().getString( "org.eclipse.debug.ui.switch_to_perspective" ) )) {
      Display.getDefault().asyncExec( new Runnable() {

        public void run() {
          try {
            String currentlyActivePerspective = getTheActivePerspectiveId();
            if (currentlyActivePerspective == null || ! currentlyActivePerspective.equals( "Profiling")) { 
              String switchperspective = ProfilingRuntime.getPreferenceStore().getString( "com.sap.jvm.profiling.ui.widgets.switch_to_perspective_when_opened" );
              if (!"NEVER".equalsIgnoreCase( switchperspective )) {
                boolean doswitch = true;
                if ("PROMPT".equals( switchperspective )) {
                  // The toggle stores the user's choice under the same preference key that was
                  // read above, so a remembered answer changes later runs.
                  MessageDialogWithToggle dialog = MessageDialogWithToggle.openYesNoQuestion(
                      null,
                      I18n._ts( I18n.TextType.XGRP, "Confirm Persprective Switch" ),
                      I18n._ts( I18n.TextType.XGRP, "This kind of launch is associtated with the Profile perspective.\nDo you wat to open this perspective now ?" ),
                      null,
                      false,
                      ProfilingRuntime.getPreferenceStore(),
                      "com.sap.jvm.profiling.ui.widgets.switch_to_perspective_when_opened"
                    );
                  // Any answer other than Yes, including closing the dialog, keeps the current
                  // perspective.
                  if (dialog.getReturnCode() != IDialogConstants.YES_ID) doswitch = false;
                }
                if (doswitch) PlatformUI.getWorkbench().showPerspective( "com.sap.jvm.profiling.ui.perspective.profilingPerspective", PlatformUI.getWorkbench().getActiveWorkbenchWindow());
              }
            }
          }
          catch ( WorkbenchException e ) {
            // The failure is printed rather than rethrown, because it happens inside the
            // display-thread runnable.
            e.printStackTrace();
          }
        }
      } );
    }
  }
  
  
  /**
   * Walks from the workbench to the active window, page and perspective, returning null as soon as
   * one is missing. It returns the perspective's label, not its id.
   */
  private String getTheActivePerspectiveId() {
    IWorkbench wb = PlatformUI.getWorkbench();
    IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
    if (win == null) return null;
    IWorkbenchPage page = win.getActivePage();
    if (page == null) return null;
    IPerspectiveDescriptor perspective = page.getPerspective();
    if (perspective == null) return null;
    return perspective.getLabel();
  }
}
