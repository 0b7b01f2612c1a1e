package com.sap.jvm.profiling.ui.action;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.method.response.MethodParameterIncludeType;
import com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStoreEntry;
import com.sap.jvm.profiling.ui.filter.ClassFilterCompletionProvider;
import com.sap.jvm.profiling.ui.filter.FilterDialog;
import com.sap.jvm.profiling.ui.filter.MethodFilterCompletionProvider;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Abstract superclass of action factories in the context of the profiling tool.
 */
public abstract class ProfilingActionFactory {
	/**
	 * The id of the action to be created by this factory.
	 */
	private final String actionId;
	
	/**
	 * Returns an action which opens a {@link FilterDialog} to create a new method parameter definition.
	 * @param shell the shell for the new dialog.
	 * @param methodFullName the full name of the method with signature.
	 * @param paramIndex the index of the parameter. 
	 * @param isStatic <code>true</code> if defined method is static.
	 * @return the action.
	 */
	public static IAction getCreateMPTDefinitionAction(final Shell shell, final String methodFullName, final int paramIndex, final boolean isStatic){
		// Nothing is built when the action is created; each run opens a fresh dialog on the given
		// shell.
		return new Action(I18n._ts(I18n.TextType.XMIT, "Create Method Parameter Definition"), ProfilingIconsPlugin.getImageDescriptor("types/parameter.gif")){
			@Override
			public void run() {
				FilterDialog dlg = new FilterDialog(
						shell, 
						I18n._ts(I18n.TextType.XGRP, "Method Parameters"), 
						null, 
						ProfilingRuntime.getRuntime().getFilterStore(ProfilingRuntime.ProfilingFilterStoreType.METHOD_PARAMETERS),
						ProfilingRuntime.getRuntime().getFilterHistory(ProfilingRuntime.ProfilingFilterStoreType.METHOD_PARAMETERS),
						new ClassFilterCompletionProvider(null),
						new MethodFilterCompletionProvider(null),
						false,
						false,
						false,
						true,
						ProfilingFilterStoreEntry.EntryType.METHOD_PARAMETER
						);
				// methodFullName must contain '(', or substring throws; for example,
				// "pkg.Cls.m(I)V" gives methodName "pkg.Cls.m".
				String methodName = methodFullName.substring(0, methodFullName.indexOf('('));
				// The last argument but one is the text before the last '.', for example
				// "pkg.Cls". methodName needs a '.', or substring throws.
				dlg.openAndCreateMPTEntry(
						methodName,
						"",
						methodFullName,
						paramIndex,
						MethodParameterIncludeType.INCLUDE_OVERWRITTEN,
						new String[]{"toString()java.lang.String"},
						methodName.substring(0, methodName.lastIndexOf('.')),
						isStatic
						);
			}
		};
	}
	
	/**
	 * Returns an action which opens a {@link FilterDialog} to create a method body filter.
	 * @param shell the shell for the new dialog.
	 * @param methodDef the definition of the method.
	 * @return the action.
	 */
	public static IAction getCreateMethodDefinitionAction(final Shell shell, final String methodDef){
		return new Action(I18n._ts(I18n.TextType.XMIT, "Create Method Definition"), ProfilingIconsPlugin.getImageDescriptor("types/method_body.gif")){
			@Override
			public void run() {
				FilterDialog dlg = new FilterDialog(
						shell, 
						I18n._ts(I18n.TextType.XGRP, "Method Definition"), 
						null, 
						ProfilingRuntime.getRuntime().getFilterStore(ProfilingRuntime.ProfilingFilterStoreType.METHOD_PARAMETERS),
						ProfilingRuntime.getRuntime().getFilterHistory(ProfilingRuntime.ProfilingFilterStoreType.METHOD_PARAMETERS),
						new ClassFilterCompletionProvider(null),
						new MethodFilterCompletionProvider(null),
						false,
						false,
						false,
						true,
						ProfilingFilterStoreEntry.EntryType.METHOD_DEFINITION
						);
				// methodDef must contain '(', or substring throws; the part before it is passed as
				// the method name.
				String methodName = methodDef.substring(0, methodDef.indexOf('('));
				dlg.openAndCreateMDefEntry(methodName, "", methodDef);
			}
		};
	}
	
	/**
	 * Constructor with id.
	 * @param actionId id of the action.
	 */
	protected ProfilingActionFactory(final String actionId) {
		this.actionId = actionId;
	}
	/**
	 * Creates an {@link IAction}.
	 * @param window the window for the newly created action.
	 * @return the action implementation.
	 */
	public abstract IAction create(final IWorkbenchWindow window);
	/**
	 * Returns the action id.
	 * @return as described.
	 */
	public String getId() {
		return this.actionId;
	}
}
