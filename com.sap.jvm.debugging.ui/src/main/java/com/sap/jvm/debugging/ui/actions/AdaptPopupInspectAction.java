/*
 * Evaluates the selected text as an inspect expression against the stack frame that
 * DebuggingContextManager holds for the target part's page, then shows the result in an inspect
 * popup anchored in the editor text. run() clears earlier hover expressions and adds the new one
 * through SourceCodeHover inside a busy-cursor runnable, which posts showPopup to the display
 * thread. showPopup saves the editor selection in two fields so that the popup's close() can
 * restore it and remove the hover expressions again. Each constructor call stores the new object
 * in a static field, and getInstance() returns whichever one was created last.
 */
package com.sap.jvm.debugging.ui.actions;

import com.sap.jvm.debugging.ui.DebuggingContextManager;
import com.sap.jvm.debugging.ui.launching.AbstractSapJvmDebugTarget;
import com.sap.jvm.debugging.ui.model.IStackFrameImpl;
import com.sap.jvm.debugging.ui.model.IVariableImpl;
import com.sap.jvm.debugging.ui.source.SourceCodeHover;
import com.sap.jvm.debugging.ui.views.ExpressionViewController;
import com.sap.jvm.tracing.Trace;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.internal.core.WatchExpression;
import org.eclipse.debug.ui.InspectPopupDialog;
import org.eclipse.jdt.internal.debug.ui.JDIDebugUIPlugin;
import org.eclipse.jdt.internal.debug.ui.actions.EvaluateAction;
import org.eclipse.jdt.internal.debug.ui.actions.PopupInspectAction;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Adapts the implementation of the popup inspect action to the needs of the SAP debugger.
 */
public final class AdaptPopupInspectAction extends PopupInspectAction
{
  /** The single instance of this class */
  private static AdaptPopupInspectAction instance = null;
  
  
  /**
   * Set only when the target part is a text editor at the time the popup opens; the popup's
   * close() reads both fields to restore the selection and then clears them.
   */
  private ITextEditor textEditor;
  private ISelection selectionBeforeEvaluation;
  
  
  /** 
   * Creates the action and registers it as the single instance.
   */
  public AdaptPopupInspectAction()
  {
    // Replaces any earlier instance, so getInstance() returns null until the first construction.
    instance = this;
  }
  
  /**
   * {@inheritDoc}
   */
  public void run()
  {
    // Called on every run, before any other SourceCodeHover call in this method.
    SourceCodeHover.initialize(); 
    
    final IWorkbenchPart part = getTargetPart();
    final Object selectedObject = getSelectedObject();
    // Null when no live stack frame is registered for this part's page; together with a non-String
    // selection, this makes the action do nothing.
    final IStackFrameImpl context = DebuggingContextManager.getEvaluationContext(part);
    
    
    if (selectedObject instanceof String && context != null) {
      final String expressionText = (String)selectedObject;
      final Object traceContext = context.getSapJvmDebugTarget().getTraceContext();
      
      Trace.get(AdaptJdtWatchAction.class.getName(), traceContext).debug(() -> "Inspecting expression: " + expressionText);  //$NON-NLS-1$
      
      // Removes expressions left from a previous inspection on this debug target before the new
      // one is added.
      SourceCodeHover.removeExpressions(context.getSapJvmDebugTarget());
      
      setNewTargetPart(getTargetPart());
      // Paired with evaluationCleanup() in the finally block, which runs whether the runnable
      // finishes, returns early or throws.
      setEvaluating(true);
      
      IRunnableWithProgress runnable = new IRunnableWithProgress() 
      {
        @Override
        public void run(IProgressMonitor pm) throws InvocationTargetException, InterruptedException 
        {
          // A null result means the expression could not be added, so the expressions are removed
          // again and no popup is shown.
          final IVariableImpl var = SourceCodeHover.addExpression(expressionText, context.getSapJvmDebugTarget());
          
          if (var == null) {
            Trace.get(AdaptJdtWatchAction.class.getName(), traceContext).debug(() -> "Adding expression failed: " + expressionText); //$NON-NLS-1$
            SourceCodeHover.removeExpressions(context.getSapJvmDebugTarget());
            return;
          }
          
          // The result is flagged as an error when the model has no valid hover expression under
          // the variable's name.
          boolean error = context.getSapJvmDebugTarget().getModel().getValidHoverExpression(var.getExtendedInfo().getName()) == null;
          final WatchExpression expression = new WatchExpression(expressionText);
          expression.setResult(new ExpressionViewController.WatchExprResult(expressionText, var, error));
          
          // Without a styled text widget to anchor the popup to, the result is not shown.
          StyledText styledText = EvaluateAction.getStyledText(part);
          
          if (styledText != null)
          {
            // The popup is posted to the display thread and opens asynchronously, so
            // evaluationCleanup() in the finally block can run before it appears.
            JDIDebugUIPlugin.getStandardDisplay().asyncExec(new Runnable() {
              public void run() {
                showPopup(styledText, expression, context.getSapJvmDebugTarget());
              }
            });
          }
        }
      };
      
      IWorkbench workbench = JDIDebugUIPlugin.getDefault().getWorkbench();
      
      try 
      { 
        // Blocks with a busy cursor until the runnable completes; any exception it raises,
        // including InvocationTargetException and InterruptedException, ends up in the catch
        // below.
        workbench.getProgressService().busyCursorWhile(runnable);
      } 
      catch (Exception e) 
      {
        // On failure, any expressions already added for this target are removed so none are left
        // behind.
        Trace.get(AdaptJdtWatchAction.class.getName(), traceContext).error(e, "Exception while trying to add inspect expression");
        SourceCodeHover.removeExpressions(context.getSapJvmDebugTarget());
      } 
      finally
      {
        evaluationCleanup();
      }
    }
  }
  
  private void showPopup(StyledText textWidget, WatchExpression expression, final AbstractSapJvmDebugTarget context)
  {
    final IWorkbenchPart part = getTargetPart();
    
    // The selection is saved only for text editors; for other parts, close() leaves the selection
    // alone.
    if (part instanceof ITextEditor) {
      this.textEditor = (ITextEditor) part;
      this.selectionBeforeEvaluation = getTargetSelection();
    }
    
    InspectPopupDialog displayPopup = new InspectPopupDialog(getShell(), getPopupAnchor(textWidget), "org.eclipse.jdt.debug.ui.commands.Inspect", expression) {
      @Override
      protected Control createDialogArea(Composite parent) {
        Control result = super.createDialogArea(parent);
        // The dialog is registered with SourceCodeHover only after the superclass has built its
        // area.
        SourceCodeHover.registerControl(this, InspectPopupDialog.class, context);
        return result;
      }

      @Override
      public boolean close() {
        // The superclass close runs first; the selection restore and expression removal follow
        // whatever it returns.
        boolean result = super.close();
        
        if (textEditor != null && selectionBeforeEvaluation != null) {
          textEditor.getSelectionProvider().setSelection(selectionBeforeEvaluation);
          textEditor = null;
          selectionBeforeEvaluation = null;
        }
        
        SourceCodeHover.removeExpressions(context);
        return result;
      }
    };
    
    displayPopup.open();
  }

  /**
   * Gets the singleton instance of this class.
   * @return the instance.
   */
  public static AdaptPopupInspectAction getInstance() 
  {
    return instance;
  }
}
