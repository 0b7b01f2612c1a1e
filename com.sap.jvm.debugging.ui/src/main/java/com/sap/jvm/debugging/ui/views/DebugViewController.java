/*
 * Connects the debug view's tree viewer to one threads state model and its debug target. The
 * constructor pushes the current system-thread and qualified-name preferences to the backend and
 * the frame labels, and registers this object for view cycle and preference events. viewOpened and
 * viewClosed attach and detach the selection, viewer-update and model-change listeners; dispose
 * removes all of them later on the UI thread. A selection of a thread, a frame or a disassembly
 * request is not sent at once: it is scheduled on the shared selection timer 250 ms ahead, and a
 * newer request of the same kind cancels the pending one.
 */
package com.sap.jvm.debugging.ui.views;

import com.sap.jvm.debugging.controller.packets.ThreadListFilterPacketImpl;
import com.sap.jvm.debugging.ui.editors.SapJvmSourceViewEditor;
import com.sap.jvm.debugging.ui.launching.AbstractSapJvmDebugTarget;
import com.sap.jvm.debugging.ui.model.IStackFrameImpl;
import com.sap.jvm.debugging.ui.model.IThreadImpl;
import com.sap.jvm.debugging.ui.model.IThreadsStateModel;
import com.sap.jvm.debugging.ui.model.ThreadsStateModel2;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelChangedListener;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelDelta;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelProxy;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IViewerUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IViewerUpdateListener;
import org.eclipse.debug.internal.ui.viewers.model.provisional.TreeModelViewer;
import org.eclipse.jdt.debug.ui.IJavaDebugUIConstants;
import org.eclipse.jdt.internal.debug.ui.IJDIPreferencesConstants;
import org.eclipse.jdt.internal.debug.ui.JDIDebugUIPlugin;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;

/**
 * Classes with whom this Controller communicates closely: 
 * <ul>
 *  <li> IThreadsStateModel:  Provides there model to which one who is interested in the curretn statemodel can attach.</li>
 * </ul>
 * 
 */
public class DebugViewController implements DebuggingViewsController.ViewCycleListener, ISelectionChangedListener, IPropertyChangeListener {

/**
 * The standard debug ThreadsView has a controller, this is the JVM debugging counterpart.
 */
  
  // The model from which this controller receives events on Thread suspends and to which 
  // this controller sends commands upon to crate stack frame variables and eval requests.  

  private IThreadsStateModel threadModel;

  /**
   * Set by viewOpened, viewClosed and dispose and read through hasRegisteredListeners; volatile
   * makes each write visible to readers on other threads.
   */
  private volatile boolean hasRegisteredListeners = false;

  /**
   * Each of these three fields holds the latest scheduled task of its kind, or null once it has
   * run; they are read and written only while holding the selection timer's monitor.
   */
  private DisassembleSelectionTask disassemblyRequestTask;
  private StackFrameSlectionTask stackFrameSelectionTask;
  private ThreadSlectionTask threadSelectionTask;

  public DebugViewController(IThreadsStateModel threadModel) {
    this.threadModel = threadModel;
    DebuggingViewsController.getInstance().registerDebugViewCycleListener(this);
    
    // Because the preferences for showing qualified names and system Threads 
    // changed on an id that contains the id for the debugView show the value 
    // we received
    IPreferenceStore preferenceStore = JDIDebugUIPlugin.getDefault().getPreferenceStore();
    // The stored keys carry the debug view id as a prefix, so the JDT constant alone would not
    // find the value; propertyChange matches with endsWith for the same reason.
    boolean showSystemThreads = preferenceStore.getBoolean("org.eclipse.debug.ui.DebugView." + IJavaDebugUIConstants.PREF_SHOW_SYSTEM_THREADS); //$NON-NLS-1$
    boolean showQualifiedNames = preferenceStore.getBoolean("org.eclipse.debug.ui.DebugView." + IJDIPreferencesConstants.PREF_SHOW_QUALIFIED_NAMES); //$NON-NLS-1$

    IStackFrameImpl.showQualifiedNames(showQualifiedNames);
    // Sends the current system-thread filter at once, so the backend's thread list matches the
    // preference before the first change event arrives.
    threadModel.getDebugTarget().sendBackendCommand(new ThreadListFilterPacketImpl(showSystemThreads, true));
    // From here on propertyChange keeps both settings in step; dispose removes this listener
    // again.
    preferenceStore.addPropertyChangeListener(this);
    
  }

  public void dispose() {
    // Removal runs later on the UI thread, so dispose returns before any listener is detached.
    Display.getDefault().asyncExec(new Runnable() {
      public void run() {
        // Remove yourself as a listener
        DebuggingViewsController.getInstance().removeCycleListener(DebugViewController.this);
        TreeViewer debugViewViewer = DebuggingViewsController.getDebugViewer();
        // With no debug viewer the viewer listeners stay as they are and hasRegisteredListeners
        // keeps its value; the cycle and preference listeners are still removed.
        if (debugViewViewer != null) {
          debugViewViewer.removeSelectionChangedListener(DebugViewController.this);
          ((TreeModelViewer) debugViewViewer).removeViewerUpdateListener(debugViewUpdateListener);
          ((TreeModelViewer) debugViewViewer).removeModelChangedListener(modelChangedListener);
          hasRegisteredListeners = false;
        }
        JDIDebugUIPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(DebugViewController.this);
      }
    });
  }

  /**
   * Forwards the selection in the debug view to the debug target.
   */
  public void selectionChanged(SelectionChangedEvent event) {

    // The cast assumes the debug view always delivers a StructuredSelection.
    StructuredSelection selection = (StructuredSelection) event.getSelection();
    if (selection.isEmpty()) {
      return;
    }

    // If there is more than one selection the master Controller should clear the content of variables and
    // expressions and there is no explicit selection to process.
    if (selection.size() > 1) {
      threadModel.clearVariableAndExpressionsList();
      return;
    }

    Object selectedElement = selection.getFirstElement();
    if (selectedElement instanceof IStackFrameImpl) {
      IStackFrameImpl selectedFrameImpl = (IStackFrameImpl) selectedElement;
      // Frames of another debug target are ignored, so this controller's variable and expression
      // lists stay as they are.
      if (selectedFrameImpl.getDebugTarget() == threadModel.getDebugTarget()) {
        threadModel.clearVariableAndExpressionsList();
        // The backend command is delayed by the timer, while the source editor below is told about
        // the new frame at once.
        sendStackFrameSelectionCommand(selectedFrameImpl.getThreadId(), selectedFrameImpl.getFrameDepth());
        SapJvmSourceViewEditor.selectedFrameChanged(selectedFrameImpl);
      }
    } else if (selectedElement instanceof IThreadImpl) {
      IThreadImpl selectedThreadImpl = (IThreadImpl) selectedElement;
      // Same target check as for frames: threads of another debug target are ignored.
      if (selectedThreadImpl.getDebugTarget() == threadModel.getDebugTarget()) {
        threadModel.clearVariableAndExpressionsList();
        sendThreadSelectionCommand(selectedThreadImpl.getThreadId());
      }
    } else {
      threadModel.clearVariableAndExpressionsList();
      // It is not our business to clear the debugSource Viewer in this case 
      // it might also be showing disassembly.
    }
  }

  /**
   * Assumes the debug view's viewer is a TreeModelViewer; the two casts fail otherwise.
   */
  public void viewOpened(TreeViewer debugTreeViewer) {
    debugTreeViewer.addSelectionChangedListener(this);
    ((TreeModelViewer) debugTreeViewer).addViewerUpdateListener(debugViewUpdateListener);
    ((TreeModelViewer) debugTreeViewer).addModelChangedListener(modelChangedListener);
    this.hasRegisteredListeners = true;
  }

  public void viewClosed(TreeViewer debugTreeViewer) {
    debugTreeViewer.removeSelectionChangedListener(this);
    ((TreeModelViewer) debugTreeViewer).removeViewerUpdateListener(debugViewUpdateListener);
    ((TreeModelViewer) debugTreeViewer).removeModelChangedListener(modelChangedListener);
    this.hasRegisteredListeners = false;
  }

  /**
   * Deltas reach the model only when it is a ThreadsStateModel2; any other model gets no
   * model-change events.
   */
  IModelChangedListener modelChangedListener = new IModelChangedListener() {
    public void modelChanged(IModelDelta delta, IModelProxy proxy) {
      if (threadModel instanceof ThreadsStateModel2) {
        ((ThreadsStateModel2) threadModel).modelChanged(delta);
      }
    }
  };

  /**
   * Tells the model when a batch of debug view updates begins and ends; single updates are
   * ignored.
   */
  IViewerUpdateListener debugViewUpdateListener = new IViewerUpdateListener() {
    public void viewerUpdatesComplete() {
      threadModel.debugViewUpdatesFinished();
    }

    public void viewerUpdatesBegin() {
      threadModel.debugViewUpdatesStarted();
    }

    public void updateStarted(IViewerUpdate update) {}

    public void updateComplete(IViewerUpdate update) {}
  };

  public void propertyChange(PropertyChangeEvent event) {
    // The two checks are independent, so an unrelated property matches neither and changes
    // nothing; the new value must be a Boolean or the cast fails.
    if (event.getProperty().endsWith(IJavaDebugUIConstants.PREF_SHOW_SYSTEM_THREADS)) {
      boolean showSystemTheads = ((Boolean) event.getNewValue()).booleanValue();
      // Send it over to the debugged program
      threadModel.getDebugTarget().sendBackendCommand(new ThreadListFilterPacketImpl(showSystemTheads, true));
    }
    if (event.getProperty().endsWith(IJDIPreferencesConstants.PREF_SHOW_QUALIFIED_NAMES)) {
      IStackFrameImpl.showQualifiedNames(((Boolean) event.getNewValue()).booleanValue());
    }
  }
  
  /**
   * Static entry point: routes the request to the controller held by the frame's own debug target,
   * which must be an AbstractSapJvmDebugTarget. Any element that is not a stack frame is ignored.
   */
  public static void requestDisassembly(Object selectedElement) {
    if (selectedElement instanceof IStackFrameImpl) {
      IStackFrameImpl selectedFrameImpl = (IStackFrameImpl) selectedElement;
      AbstractSapJvmDebugTarget debugTarget = (AbstractSapJvmDebugTarget) selectedFrameImpl.getDebugTarget();
      debugTarget.getDebugViewController().sendDisassemblyRequestCommand(selectedFrameImpl.getThreadId(), selectedFrameImpl.getFrameDepth());
    }
  }
  
  private class StackFrameSlectionTask extends TimerTask {
    long threadId = 0;
    int frameDepth = 0;
    
    public StackFrameSlectionTask(long threadId, int frameDepth) {
      this.threadId = threadId;
      this.frameDepth = frameDepth;
    }
    
    @Override
    public void run() {
      // Runs on the timer's thread after the 250 ms delay, then clears the field under the timer
      // lock so a later send does not cancel a task that has already finished.
      threadModel.getDebugTarget().selectStackFrame(threadId, frameDepth);
      synchronized(DebuggingViewsController.getSelectionTimer()) {
        stackFrameSelectionTask = null;
      }
    }
  }
  
  private class ThreadSlectionTask extends TimerTask {
    long threadId = 0;
    
    public ThreadSlectionTask(long threadId) {
      this.threadId = threadId;
    }
    
    @Override
    public void run() {
      // Same pattern as the stack frame task, for thread selection.
      threadModel.getDebugTarget().selectThread(threadId);
      synchronized(DebuggingViewsController.getSelectionTimer()) {
        threadSelectionTask = null;
      }
    }
  }
  
  private class DisassembleSelectionTask extends TimerTask {
    long threadId = 0;
    int frameIndex = 0;
    
    public DisassembleSelectionTask(long threadId, int frameIndex) {
      this.threadId = threadId;
      this.frameIndex = frameIndex;
    }
    
    @Override
    public void run() {
      // Same pattern again, clearing only disassemblyRequestTask.
      threadModel.getDebugTarget().requestDisassembly(threadId, frameIndex);
      synchronized(DebuggingViewsController.getSelectionTimer()) {
        disassemblyRequestTask = null;
      }
    }
  }
  
  /**
   * Debounces frame selection: a call at 0 ms schedules a task for 250 ms; a second call at 100 ms
   * cancels it and schedules the new frame for 350 ms, so only the second frame reaches the
   * backend.
   */
  private void sendStackFrameSelectionCommand(long threadId, int frameDepth) {
    Timer timer = DebuggingViewsController.getSelectionTimer();
    synchronized(timer) {
      if (stackFrameSelectionTask != null) { 
        stackFrameSelectionTask.cancel();
      }
      stackFrameSelectionTask = new StackFrameSlectionTask(threadId, frameDepth);
      timer.schedule(this.stackFrameSelectionTask, 250);
    }
  }
  
  /**
   * Uses its own field, so a pending thread selection never cancels a pending frame selection, and
   * the other way round.
   */
  private void sendThreadSelectionCommand(long threadId) {
    Timer timer = DebuggingViewsController.getSelectionTimer();
    synchronized(timer) {
      if (threadSelectionTask != null) {
        threadSelectionTask.cancel();
      }
      threadSelectionTask = new ThreadSlectionTask(threadId);
      timer.schedule(this.threadSelectionTask, 250);
    }
  }
  
  /**
   * Disassembly requests are debounced separately from selections; all three kinds run on the one
   * shared timer thread, one after another.
   */
  private void sendDisassemblyRequestCommand(long threadId, int frameDepth) {
    Timer timer = DebuggingViewsController.getSelectionTimer();
    synchronized(timer) {
      if (disassemblyRequestTask != null) {
        disassemblyRequestTask.cancel();
      }
      disassemblyRequestTask = new DisassembleSelectionTask(threadId, frameDepth);
      timer.schedule(this.disassemblyRequestTask, 250);
    }
  }
  
  public boolean hasRegisteredListeners() {
    return hasRegisteredListeners;
  }
}
