package com.sap.jvm.debugging.ui;

import com.sap.jvm.debugging.ui.model.IStackFrameImpl;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.contexts.DebugContextEvent;
import org.eclipse.debug.ui.contexts.IDebugContextListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Manages the evaluation context to be used for evaluating expressions during debugging.
 * 
 * Keeps a set of contexts keyed by page, so that these contexts may be cached per page.
 */
public final class DebuggingContextManager implements IDebugContextListener
{
  /** This property is updated when a debug context is set or the last one is removed. */
  private static final String DEBUGGER_ACTIVE = "com.sap.jvm.debugging.ui.debuggerActive";

  
  /** The single instance of this class */
  private static DebuggingContextManager manager = null;
  
  /** The map holding the context per page */
  private Map<IWorkbenchPage, IStackFrameImpl> contextsByPage = null;

  
  /**
   * Private constructor.
   */
  private DebuggingContextManager()
  {
    DebugUITools.getDebugContextManager().addDebugContextListener(this);
  }
  
  
  /**
   * Bring up the debugging context manager.
   */
  public static void startup()
  {
    // Display.getCurrent() is null off the UI thread, so the default display is used instead.
    Display display = Display.getCurrent();
    
    if (display == null) {
      display = Display.getDefault();
    }
    
    // Creation runs on the UI thread, so the manager is created and registers its listener there.
    display.asyncExec(new Runnable() {
      @Override
      public void run() {
        // asyncExec runnables run one after another on the UI thread, so repeated startup calls
        // create at most one manager.
        if (manager == null) {
          manager = new DebuggingContextManager();
        }
      }
    });
  }
  
  /**
   * Sets a context for a given page.
   * 
   * @param page The page to identify the context
   * @param frame The context to be used.
   */
  private void setContext(final IWorkbenchPage page, final IStackFrameImpl frame) 
  {
    // The map is created on the first context, so readers must allow it to be null.
    if (contextsByPage == null) {
      contextsByPage = new HashMap<IWorkbenchPage, IStackFrameImpl>();
    }
    
    contextsByPage.put(page, frame);
    // This is set to true on every context set, not only the first.
    System.setProperty(DEBUGGER_ACTIVE, "true");
  }
  
  /**
   * Remove a context for a page.
   * 
   * @param page The page to remove the context.
   */
  private void removeContext(final IWorkbenchPage page) 
  {
    if (contextsByPage != null) {
      contextsByPage.remove(page);
      
      // Switches to false only once no page holds a context.
      if (contextsByPage.isEmpty()) {
        System.setProperty(DEBUGGER_ACTIVE, "false");
      }
    }
  }
  
  /**
   * Return the context for the given page.
   * 
   * @param part The workbench part used to identify the page.
   * @return The stack frame representing the expression evaluation context or null if no context was set.
   */
  public static IStackFrameImpl getEvaluationContext(final IWorkbenchPart part) 
  {
    // part must not be null and must have a site. Before startup has created the manager, the
    // result is null.
    IWorkbenchPage page = part.getSite().getPage();
    
    if (manager != null && manager.contextsByPage != null) {
      return manager.contextsByPage.get(page);
    }
      
    return null;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  @SuppressWarnings("synthetic-access")
  public void debugContextChanged(DebugContextEvent event) 
  {
    // Only activation events are handled; other flags leave the cached contexts unchanged.
    if ((event.getFlags() & DebugContextEvent.ACTIVATED) > 0)
    {
      IWorkbenchPart part = event.getDebugContextProvider().getPart();
      
      // Without a part the page can't be found, so no context is set or removed.
      if (part == null) {
        return;
      }
      
      IWorkbenchPage page = part.getSite().getPage();
      ISelection selection = event.getContext();
      
      if (selection instanceof IStructuredSelection) {
        IStructuredSelection ss = (IStructuredSelection)selection;
        
        if (ss.size() == 1) {
          Object element = ss.getFirstElement();
          
          if (element instanceof IStackFrameImpl)
          {
            IStackFrameImpl frame = (IStackFrameImpl)element;
            if (!frame.getLaunch().isTerminated())
            {
              setContext(page, frame);
            
              return;
            }
          }
        }
      }
      
      // Reached for empty or multiple selections, elements that aren't frames, and terminated
      // launches. The page's previous context is dropped.
      removeContext(page);
    }
  }

}
