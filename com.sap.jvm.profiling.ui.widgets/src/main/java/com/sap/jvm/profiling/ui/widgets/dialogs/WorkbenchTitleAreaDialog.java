/*
 * Base class for the dialogs here. It adds a hook that runs once all dialog contents, including
 * buttons, exist. It also lets subclasses bind JFace actions to workbench commands for as long as
 * the dialog's shell is active. Activations are kept in a map keyed by command id and withdrawn in
 * close before the shell goes away.
 */
package com.sap.jvm.profiling.ui.widgets.dialogs;

import java.util.HashMap;

import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ActiveShellExpression;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * A {@link TitleAreaDialog}, which registers global actions as workbench
 * handlers active while its shell is active.
 */
public abstract class WorkbenchTitleAreaDialog extends TitleAreaDialog {

	public WorkbenchTitleAreaDialog(Shell parentShell) {
		super(parentShell);
	}
	
	@Override
	protected Control createContents(Composite parent) {
		// The hook runs after super.createContents, when the button bar has been created.
		Control contents = super.createContents(parent);
		dialogContentsCreated();
		return contents;
	}

	/**
	 * Called to do something after the dialog contents have been completely constructed.
	 * In this method it is safe to invoke methods like getButton.
	 */
	protected void dialogContentsCreated() { }
	
	@Override
	protected Control createDialogArea(Composite parent) {
		return super.createDialogArea(parent);
	}
	
    /**
     * Handler activations by command id; registerGlobalAction fills it and close empties it.
     */
    private HashMap<String, IHandlerActivation> actionHandlerRegistry = new HashMap<String, IHandlerActivation>();
    
	 /**
	  * Does nothing outside a running workbench or for an action without a definition id. It calls
	  * getShell(), so it must run once the shell exists, for example from createDialogArea. A
	  * second action with the same command id replaces the stored entry.
	  */
	 public void registerGlobalAction( final IAction action )
		{
		  if (PlatformUI.isWorkbenchRunning()) {
              String commandId = action.getActionDefinitionId();
              if (commandId != null) {
          		  final IHandlerService service = PlatformUI.getWorkbench().getAdapter(IHandlerService.class);
				  final IHandler handler = new ActionHandler(action);
				  final IHandlerActivation activation =  service.activateHandler(commandId, handler, new ActiveShellExpression(getShell()));
				  if (activation != null) {
					  actionHandlerRegistry.put(commandId, activation);
				  }
              }
		  }
		}
	
	 @Override
	public boolean close() {
		if ( PlatformUI.isWorkbenchRunning() ) {
    		  final IHandlerService service =
                  PlatformUI.getWorkbench().getAdapter( IHandlerService.class );

              // Withdraws every stored activation before super.close disposes the shell, so the
              // actions no longer handle their commands afterwards.
              service.deactivateHandlers( actionHandlerRegistry.values() );

              actionHandlerRegistry.clear();

		}
		 
		return super.close();
	}
}
