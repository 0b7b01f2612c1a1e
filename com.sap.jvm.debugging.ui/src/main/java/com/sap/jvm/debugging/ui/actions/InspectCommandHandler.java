package com.sap.jvm.debugging.ui.actions;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Implements a command handler for the inspect command handling all expression evaluation
 * via popup inspector.
 */
public class InspectCommandHandler extends AbstractHandler
{
  
  /**
   * Handles the execution of the command.
   */
  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException
  {
    // Requires that the popup inspect action was constructed first, since getInstance returns null
    // before then.
    AdaptPopupInspectAction.getInstance().run(null);
    return null;
  }

}
