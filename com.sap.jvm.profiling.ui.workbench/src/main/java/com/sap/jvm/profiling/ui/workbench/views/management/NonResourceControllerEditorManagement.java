/*
 * Links workbench editors that are not ResourceControllerEditor instances to the
 * ResourceController they display, and hands per-controller decisions to a fixed array of
 * NonResourceControllerEditorManager instances. Two static maps, keyed by editor part and by
 * editor reference, hold these links and are shared by every caller. registerEditor fills both
 * maps and attaches a part listener that closes the controller, refreshes the view path page,
 * notifies the managers and clears both entries when that editor closes. getEditorRef also records
 * a reference it finds. getResourceController checks the part map first and then falls back to the
 * reference found through the editor's input.
 */
package com.sap.jvm.profiling.ui.workbench.views.management;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;
import com.sap.jvm.profiling.ui.workbench.outline.ProfilingViewPathPage;
import com.sap.jvm.profiling.ui.workbench.widgets.hprof.MatControllerEditorManager;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;

public class NonResourceControllerEditorManagement {

	/**
	 * Filled only by registerEditor and cleared by that editor's close listener.
	 */
	private static Map<IEditorPart, ResourceController> registeredEditors = new HashMap<IEditorPart, ResourceController>();
	/**
	 * Filled by registerEditor and by getEditorRef whenever a manager finds a reference.
	 */
	private static Map<IEditorReference, ResourceController> registeredEditorRefs = new HashMap<IEditorReference, ResourceController>();
	
	/**
	 * Array order matters: getEditor and getEditorRef use the first manager that handles a
	 * controller, and close uses the first that accepts the reference.
	 */
	private static final NonResourceControllerEditorManager[] managers = new NonResourceControllerEditorManager[] { new MatControllerEditorManager() };
	
	public static boolean isHandled(ResourceController controller) {
		for(NonResourceControllerEditorManager manager : managers) {
			if(manager.isHandled(controller)) return true;
		}
		return false;
	}
	
	public static boolean isHandled(IEditorReference ref) {
		for(NonResourceControllerEditorManager manager : managers) {
			// A null configuration is passed, so each manager must decide from the editor
			// reference alone.
			if(manager.isHandled(null, ref)) return true;
		}
		return false;
	}
	
	public static void close(Configuration cfg, IEditorReference ref) {
		for(NonResourceControllerEditorManager manager : managers) {
			if(manager.isHandled(cfg, ref)) {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				// Passing false closes the editor without saving its contents.
				page.closeEditors(new IEditorReference[] { ref }, false);
				return;
			}
		}
	}
	
	public static IEditorPart getEditor(ResourceController controller) {
		// The assertion only runs with assertions enabled; otherwise an unhandled controller
		// leaves no manager matching, and null is returned.
		assert(isHandled(controller));
		Configuration cfg = ProfilingViewUtils.getConfiguration(controller);
		IEditorPart part = null;
		for(NonResourceControllerEditorManager manager : managers) {
			if(manager.isHandled(controller)) {
				part = manager.getEditor(cfg, controller);
				break;
			}
		}
		return part;
	}
	
	public static IEditorReference getEditorRef(Configuration cfg, IEditorReference[] refs, ResourceController controller) {
		assert(isHandled(controller));
		// A null configuration returns before any manager is consulted, so nothing is recorded.
		if(cfg == null) return null;
		IEditorReference ref = null;
		for(NonResourceControllerEditorManager manager : managers) {
			if(manager.isHandled(controller)) {
				ref = manager.getEditorRef(cfg, refs, controller);
				if(ref != null) {
					// Recording the reference lets getResourceController resolve this editor later
					// even if registerEditor was never called for it.
					registeredEditorRefs.put(ref, controller);
				}
				break;
			}
		}
		return ref;
	}
	
	public static ResourceController getResourceController(IWorkbenchPart part) {
		if(registeredEditors.containsKey(part)) {
			return registeredEditors.get(part);
		}
		if (part instanceof IEditorPart) {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			IEditorPart ePart = (IEditorPart) part;
			// All editors with an equal input are matched, and the first result is used as the key
			// into the reference map.
			IEditorReference ref = page.findEditors(ePart.getEditorInput(), null, IWorkbenchPage.MATCH_INPUT)[0];
			return registeredEditorRefs.get(ref);
		}
		return null;
	}
	
	
	public static void registerEditor(final IEditorPart part, final ResourceController controller) {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// Captured before the listener is added, because partClosed compares the closing reference
		// to this object by identity.
		final IEditorReference ref = page.findEditors(part.getEditorInput(), null, IWorkbenchPage.MATCH_INPUT)[0];
		registeredEditors.put(part, controller);
		registeredEditorRefs.put(ref, controller);
		
		final IPartService partService = part.getSite().getService(IPartService.class);
		// The listener hears every part closing in this service, so it acts only when the closing
		// reference is this editor's reference.
		partService.addPartListener(new IPartListener2() {
			
			@Override
			public void partVisible(IWorkbenchPartReference partRef) { }
			
			@Override
			public void partOpened(IWorkbenchPartReference partRef) { }
			
			@Override
			public void partInputChanged(IWorkbenchPartReference partRef) { }
			
			@Override
			public void partHidden(IWorkbenchPartReference partRef) { }
			
			@Override
			public void partDeactivated(IWorkbenchPartReference partRef) { }
			
			@Override
			public void partClosed(IWorkbenchPartReference partRef) {
				if(partRef != ref) return;
				ResourceController resController = registeredEditorRefs.get(partRef);
				if(resController != null) {
					// Closes the controller first, then refreshes the active window's path page
					// with null.
					resController.close();
					ProfilingViewPathPage pathPage = ProfilingViewUtils.getViewPathPage(ProfilingWorkbenchPlugin.getActiveWorkbenchWindow());
					if(pathPage != null) {
						pathPage.refresh(null);
					}
					Configuration cfg = ProfilingViewUtils.getConfiguration(resController);
					if(cfg != null) {
						// Unlike getEditor, every manager that handles the controller receives
						// onClose here, not only the first.
						for(NonResourceControllerEditorManager manager : managers) {
							if(manager.isHandled(resController)) {
								manager.onClose(cfg, resController);
							}
						}
					}
				}
				// Both entries are removed and the listener detaches itself even when no
				// controller was found, so this cleanup runs once per registered editor.
				registeredEditors.remove(part);
				registeredEditorRefs.remove(ref);
				partService.removePartListener(this);
			}
			
			@Override
			public void partBroughtToTop(IWorkbenchPartReference partRef) { }
			
			@Override
			public void partActivated(IWorkbenchPartReference partRef) { }
			
		});
		
	}
	
}
