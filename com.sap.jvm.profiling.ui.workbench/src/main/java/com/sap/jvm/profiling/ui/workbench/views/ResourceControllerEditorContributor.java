/*
 * Routes the workbench's global select-all, copy and open-in-editor commands to the active
 * editor's own actions. For a ResourceControllerEditor, each of three command ids gets either a
 * null handler or a proxy Action that looks up the widget's action when run; for a
 * VMExplorerEditor only copy is routed, to the panel copy action. setGlobalAction registers each
 * handler under an id composed from this class name and the command id, mapped back to that
 * command through the action-command mapping service.
 */
package com.sap.jvm.profiling.ui.workbench.views;

import com.sap.jvm.profiling.ui.workbench.views.vmexplorer.VMExplorerEditor;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.ResourceControllerViewWidget;
import com.sap.jvm.util.pair.ObjectPair;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.internal.handlers.IActionCommandMappingService;
import org.eclipse.ui.part.EditorActionBarContributor;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.services.IServiceLocator;

public class ResourceControllerEditorContributor extends EditorActionBarContributor {
	
	@Override
	public void setActiveEditor(IEditorPart targetEditor) {
		super.setActiveEditor(targetEditor);
		if (targetEditor instanceof ResourceControllerEditor) {
			final ResourceControllerEditor editor = (ResourceControllerEditor)targetEditor;
			
			ObjectPair<String, IAction> actionInfos[] = getActions(editor);
			for (int i = 0; i < actionInfos.length; i++) {

				String id = actionInfos[i].getFirst();
				IAction action = actionInfos[i].getSecond();
	
				// A widget that exists but lacks this action clears the handler; while the widget
				// is still null a proxy is installed anyway, so the command starts working once
				// the widget appears.
				if (editor.getWidget() != null && action == null) {
					setGlobalAction(editor, id, null);
					continue;
				}
				
				final int actionIndex = i;
				setGlobalAction(editor, id, new Action() {
					@Override
					public void run() {
						ResourceControllerViewWidget widget = editor.getWidget();
						if (widget != null) {
							// Fetched again by index when run, so the current widget's action is
							// used; this relies on getActions keeping a fixed order.
							IAction act = getActions(editor)[actionIndex].getSecond();
							if (act != null) {
								act.run();
							}
						}
					}
				});
			}
				
		} else if (targetEditor instanceof VMExplorerEditor) {
			final VMExplorerEditor editor = (VMExplorerEditor)targetEditor;
			
			ObjectPair<String, IAction> actionInfo = getAction(editor);
			String id = actionInfo.getFirst();
			IAction action = actionInfo.getSecond();

			// Without a copy action the handler is cleared; otherwise the proxy asks the editor
			// for the action again each time it runs.
			if (action == null) {
				setGlobalAction(editor, id, action);
				return;
			}
			
			setGlobalAction(editor, id, new Action() {
				@Override
				public void run() {
					IAction act = editor.getPanelCopyAction();
					if (act != null) {
						act.run();
					}
				}
			});
		}
	}
	
	
	@SuppressWarnings("unchecked")
	private ObjectPair< String, IAction>[] getActions(ResourceControllerEditor editor) {
		ResourceControllerViewWidget widget = editor.getWidget();
		// Order matters because proxies keep the array index: selectAll at 0, copy at 1, go to
		// source at 2.
		return new ObjectPair[] {
			new ObjectPair<String, IAction>("org.eclipse.ui.edit.selectAll", widget == null ? null : widget.getSelectAllAction()),
			new ObjectPair<String, IAction>("org.eclipse.ui.edit.copy", widget == null ? null : widget.getCopyAction()),
			new ObjectPair<String, IAction>("org.eclipse.jdt.ui.edit.text.java.open.editor", widget == null ? null : widget.getGotoSourceAction()),
		};
	}

	private ObjectPair<String, IAction> getAction(VMExplorerEditor editor) {
		return new ObjectPair<String, IAction>("org.eclipse.ui.edit.copy", editor.getPanelCopyAction());
	}
	
	private void setGlobalAction(EditorPart editor, String id, IAction action) {
		IActionBars actionBars = getActionBars();
		// Nothing is registered before the contributor has action bars.
		if (actionBars == null) {
			// not initialized yet
			return;
		}

		IServiceLocator serviceLocator = editor.getEditorSite();
		IActionCommandMappingService acms = serviceLocator.getService(IActionCommandMappingService.class);
		// For copy this yields this class's full name followed by "/org.eclipse.ui.edit.copy".
		String composedId = ResourceControllerEditorContributor.class.getName() + "/" + id;
		acms.map(composedId, id);

		actionBars.setGlobalActionHandler(composedId, action);
		actionBars.updateActionBars();
	}

}
