/*
 * Lets the watch command run the shared watch action, passing it no IAction and returning null as
 * the command result.
 */
package com.sap.jvm.debugging.ui.actions;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Command handler that finally calls {@link AdaptJdtWatchAction#run(org.eclipse.jface.action.IAction)}.
 *
 */
public class WatchCommandHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		AdaptJdtWatchAction.getInstance().run(null);
		return null;
	}

}
