package com.sap.jvm.profiling.ui.workbench.views;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.SnapshotController;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.RendererThemeSpec;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.widgets.configuration.ConfigurationTreeRenderer;
import com.sap.jvm.profiling.ui.widgets.models.typed.CancelListener;
import com.sap.jvm.profiling.ui.widgets.models.typed.SWTBreadCrumbsProvider;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;
import com.sap.jvm.profiling.ui.workbench.outline.ProfilingViewPathPage;
import com.sap.jvm.profiling.ui.workbench.outline.contexts.ViewCreationContext;
import com.sap.jvm.profiling.ui.workbench.outline.contexts.ViewCreationContextFactory;
import com.sap.jvm.profiling.ui.workbench.views.configuration.AbstractConfigurationManager;
import com.sap.jvm.profiling.ui.workbench.views.management.NonResourceControllerEditorManagement;
import com.sap.jvm.profiling.ui.workbench.views.management.ProfilingViewUtils;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.ResourceControllerViewWidget;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.ShowControllerListener;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;

/**
 * 
 * Editor for the resource controller
 * 
 */
public class ResourceControllerEditor extends ProfilingEditor implements ShowControllerListener, CancelListener {
	
	/**
	 * Input which will be used
	 */
    private ResourceControllerInput resourceInput;

    /**
     * Controller associated with this editor
     */
	private ResourceController<?> controller;

	/**
	 * Context associated with this editor
	 */
	private ViewCreationContext creationContext;

	/**
	 * Widget associated with this editor
	 */
	private ResourceControllerViewWidget widget;

    /**
     * Crumbs which will be used
     */
	private ProfilingViewUtils.ResourceCrumb breadCrumbs;
	

	/**
	 * Is the editor created
	 */
	private boolean created = false;

    /**
     * Returns the controller which will be used
     * 
     * @return the controller
     */
	public ResourceController<?> getController() {
        return controller;
    }

    /**
     * Returns the widget which will be used
     * 
     * @return the widget
     */

    public ResourceControllerViewWidget getWidget() {
        return widget;
    }

    /**
	 * Sets the shell title
	 */
	@Override
	public void setShellTitle() {
	    if (creationContext != null) {
            // For example, a view name "Threads" with description "Snapshot 1" gives "Threads -
            // Snapshot 1". Without a description only the view name is used. Nothing changes
            // before a creation context exists.
            StringBuilder text = new StringBuilder(creationContext.getViewName());
            String descr = creationContext.getContextDescription();
            if (descr != null) {
                text.append(" - ");
                text.append(descr);
            }
            setPartName(text.toString());
	    }
	}

	private static ViewCreationContext createCreationContext(ResourceController<?> controller, Snapshot snapshot) {
		// The view name from the factory is replaced by the model title.
		ViewCreationContext result = ViewCreationContextFactory.getCreationContext(snapshot, controller.getParentName(), controller.getResourceName());
		result.setViewName(controller.getModel().getTitle());
		return result;
	}

	private void createContent() {
		try {
			// The composite can be disposed between posting this work and running it, for example
			// when the editor was closed while the configuration was restoring.
			if (parentComposite.isDisposed()) {
				return;
			}
			
			// The creation context is built once; a later call keeps the existing one.
			if (creationContext == null) {
				creationContext = createCreationContext(controller, ProfilingViewUtils.getSnapshot(controller));
			}
			buildViewContents(parentComposite);
			
			// select the current element in the view path page
			ProfilingViewUtils.selectResourceInPage(this, true);
			// Activating here means the active-editor check further down normally succeeds and the
			// shell title gets set.
			if (getSite().getPage().getActiveEditor() != this) {
				getSite().getPage().activate(this);
			}
			
			// Created after the widget is built, because the crumb editor is reached through the
			// widget. A widget that is not an SWTBreadCrumbsProvider makes the cast throw, which
			// ends in the close path below.
			breadCrumbs = new ProfilingViewUtils.ResourceCrumb(controller);
			
			((SWTBreadCrumbsProvider)widget).getBreadCrumbEditor().setCrumb(breadCrumbs);
			// update the breadcrumbs in all opened editors
			updateBreadCrumbs();
			// update the title in the path page
			ProfilingViewPathPage page = ProfilingViewUtils.getViewPathPage(ProfilingWorkbenchPlugin.getActiveWorkbenchWindow());
			if (page != null) {
				page.refresh(null);
			}
			parentComposite.layout();
			if (getSite().getPage().getActiveEditor() == this) {
				// set the different texts
				setShellTitle();
			}
			setFocus();
		} catch (Throwable th) {
			Trace.error(th);
			getSite().getPage().closeEditor(this, false);
			controller.close();
		}
	}
	

    @Override
    protected void createPartControlImpl() {
        // the part control is created only once
        synchronized(this) {
           if (created) {
               return;
           } else {
               created = true;
           }
        }        
        assert getEditorInput() instanceof ResourceControllerInput;
        resourceInput = (ResourceControllerInput)getEditorInput();

        parentComposite.setLayout(new FillLayout());
        assert widget == null;
        
        // Passing this editor as the one to ignore keeps its own reference from matching. Only
        // another editor for the same configuration id and resource id whose part is already
        // instantiated counts as a duplicate.
        IEditorReference ref = findEditorReference(resourceInput.getCfgID(), resourceInput.getResID(), this);
        if ((ref != null) && (ref.getEditor(false) != null)) {
            MessageDialog.openWarning(getEditorSite().getShell(), I18n._s("Warning"),
                I18n._s("The duplication of profiling statistics is not supported!"));
            // The close is posted to the display queue rather than done here, so it runs only
            // after the current part creation call has returned.
            getEditorSite().getShell().getDisplay().asyncExec(new Runnable() {
                public void run() {
                    getEditorSite().getPage().closeEditor(ResourceControllerEditor.this, false);
                }
            });
            return;
        }
        
        updateUIAsync("Build Statistic Editor", new ProgressRunnable() {
            
            public void run(final IProgressMonitor monitor) {
                // wait until the configuration is initialized
                ProfilingViewUtils.ResourceViewContext resourceCtx = null;
                AbstractConfigurationManager mgr = (AbstractConfigurationManager)ProfilingRuntime.getRuntimeAndWait().getProfilingConfigurationManager();
                 // Polls until the restore check reports true or the job is canceled. It also
                 // stops early when the composite is disposed, or once the resource context exists
                 // and its profiling target is initialized.
                 while (!mgr.checkRestoreStateAndWait(1000L) && !monitor.isCanceled()) {
                    // make sure that the parentComposite is not disposed
                    if (parentComposite.isDisposed()) {
                        // Returning here skips the UI-thread step, so nothing is built on a
                        // disposed composite and no close is issued.
                        return;
                    }
                    resourceCtx = ProfilingViewUtils.getResourceViewContext(resourceInput.getCfgID(),resourceInput.getResID());
                    if (resourceCtx != null && resourceCtx.getConfiguration().getProfilingTarget().isInitialized()) {
                        break;
                    }
                 }
                if (!monitor.isCanceled()) {
                    // A context is looked up again only when none was found in the loop. A context
                    // found there without an initialized target is kept as it is.
                    if (resourceCtx == null) {
                        resourceCtx = ProfilingViewUtils.getResourceViewContext(resourceInput.getCfgID(),resourceInput.getResID());
                    }
                    if (resourceCtx != null) {
                        ResourceControllerEditor.this.controller = resourceCtx.getResourceController();
                    }
                    monitor.worked(80);
                }
                // syncExec keeps this job waiting until the UI thread has either built the content
                // or closed the editor. The controller written above from the job is read there.
                parentComposite.getDisplay().syncExec(new Runnable() {
                    
                    public void run() {
                        // check in the sync thread if the controller is available
                        // if not, then close the editor
                        if (controller == null) {
                            Trace.warn("The statistic editor could not be restored because the associated configuration is not available!");
                            getSite().getPage().closeEditor(ResourceControllerEditor.this, false);
                            return;
                        } 
                        // check if the progress monitor is canceled
                        if (monitor.isCanceled()) {
                            getSite().getPage().closeEditor(ResourceControllerEditor.this, false);
                        } else {
                            createContent();
                        }            
                    }
                });
            }
        });
    }
    
	/**
	 * Preconditions: the controller is set, no widget exists yet, and the creation context is
	 * non-null for the tool tip. The controller is opened before the widget is created from it.
	 */
	private void buildViewContents(Composite parent) {
		assert (controller != null);
		assert (widget == null);
		controller.open();
		widget = WidgetProvider.getWidget(parent, controller);
		widget.init(this);
		// The widget's title is the part name until setShellTitle replaces it with the context
		// name.
		setPartName(widget.getViewTitle());
		setTitleToolTip(creationContext.getViewToolTip());
		widget.setStatusLineManager(getEditorSite().getActionBars().getStatusLineManager());
		widget.addShowControllerListener(this);
		parent.layout();
	}
	
	/** {@inheritDoc} */
    public void show(ResourceController<?> newController) {
        showController(newController);
	}
	

	/** {@inheritDoc} */
	@Override
	protected void setFocusImpl() {
		if (widget != null) {
			widget.getComposite().setFocus();
		}
	}

	/** {@inheritDoc} */
	@Override
	public void dispose() {
		// Runs after the superclass dispose, so the crumbs of the remaining open editors reflect
		// this editor's removal.
		super.dispose();
		updateBreadCrumbs();
	}
	
	/**
	 * Trigger event widgets to updates their theme 
	 * @param spec - RendererThemeSpec
	 */
	public void updateTheme(RendererThemeSpec spec) {
		if (widget != null) {
			widget.updateTheme(spec);
		}
	}
	
	/**
	 * Trigger the widget inside this editor 
	 * to update their status text when their
	 * tool tips are changing
	 */
	public void updateStatusBar() {
		if (widget != null) {
			widget.updateStatusBar();
		}
	}
	
	/**
	 * Editor input identified only by configuration id and resource id. Title, tool tip and image
	 * key serve display and persistence. Equal inputs let the workbench treat two open requests as
	 * the same editor.
	 */
	public static class ResourceControllerInput implements ProfilingEditorInput {
	    private static final String TITLE = "TITLE";
        private static final String TITLE_TIP = "TITLE_TIP";
        private static final String CFG_ID = "CFG_ID";
        private static final String IMG_KEY = "IMG_KEY";
        private static final String RES_ID = "RES_ID";
        
        private String imageKey;
        private String title;
        private String titleToolTip;
        
        private String cfgID;
        private int resID;
		
		private ResourceControllerInput(Configuration config, ResourceController<?> controller) {
			title = controller.getModel().getTitle();
			// The tool tip starts out equal to the title.
			titleToolTip = title;
			cfgID = config.getUniqueIdentifier();
			resID = controller.getId();
			// Snapshot controllers take their image from the snapshot, all others from the model's
			// icon key.
			imageKey = controller instanceof SnapshotController ? ConfigurationTreeRenderer.getSnapshotImageKey(((SnapshotController)controller).getSnapshot()) : controller.getModel().getIconKey();
		}

        /**
         * Restores the fields written by saveState. getInteger gives null for a missing entry, and
         * unboxing that into the int field throws.
         */
        private ResourceControllerInput(IMemento memento) {
            // The memento supplies every field; none is recomputed from a controller.
            title = memento.getString(TITLE);
            titleToolTip = memento.getString(TITLE_TIP);
            imageKey = memento.getString(IMG_KEY);
            cfgID = memento.getString(CFG_ID);
            resID = memento.getInteger(RES_ID);
        }
		
        /**
         * Method used by the lifecycle management
         * 
         * @return true if the configuration associated with this editor input exists
         */
        public synchronized boolean exists() {
            // Returns false for the file-history case whatever the configuration's state, and
            // otherwise reports whether the configuration is still available.
            if (isCalledFromFileHistory()) {
                return false;
            }
            return ProfilingViewUtils.isConfigurationAvailable(cfgID);
        }

        public ImageDescriptor getImageDescriptor() {
            return ProfilingIconsPlugin.getImageDescriptor(imageKey);
        }

        public String getName() {
            return title;
        }

        public String getToolTipText() {
            return titleToolTip;
        }

        public IPersistableElement getPersistable() {
            // Returning null keeps the input out of the saved state. This happens for navigation
            // history and when the configuration no longer exists, so a restore never points at a
            // removed configuration.
            if (isCalledFromNavigationHistory() || !ProfilingViewUtils.isConfigurationAvailable(cfgID)) {
                return null;
            }
            return new IPersistableElement() {
                
                // These keys must stay the same as those read by the memento constructor.
                public void saveState(IMemento memento) {
                    memento.putString(TITLE, title);
                    memento.putString(TITLE_TIP, titleToolTip);
                    memento.putString(CFG_ID, cfgID);
                    memento.putString(IMG_KEY, imageKey);
                    memento.putInteger(RES_ID, resID);
                }
                
                public String getFactoryId() {
                    // Names the element factory the workbench uses to recreate this input when it
                    // restores saved state.
                    return "com.sap.jvm.profiling.ui.workbench.ProfilingEditorFactory";
                }
            };
            
        }

        public <T> T getAdapter(Class<T> adapter) {
            return null;
        }

        public String getCfgID() {
            return cfgID;
        }

        public int getResID() {
            return resID;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof ResourceControllerInput) {
                ResourceControllerInput in = (ResourceControllerInput)obj;
                return (resID == in.resID) && cfgID.equals(in.cfgID);
            }
            return false;
        }
        
        @Override
        public int hashCode() {
            // The multiplication binds before XOR. With resource id 3 and a null configuration id
            // the hash is 57. Equal inputs share both fields, so they hash alike.
            return cfgID == null ? 19 * resID : 19 * resID ^ cfgID.hashCode();
        }
    }

    /**
     * With restore true an editor that is not yet instantiated is created; with false such an
     * editor yields null.
     */
    private static final ResourceControllerEditor getEditor(ResourceController<?> resource, boolean restore) {
	    IEditorReference ref = findEditorReference(resource);
	    if (ref == null) {
	        return null;
	    }
	    IEditorPart part = ref.getEditor(restore);
	    
	    return part instanceof ResourceControllerEditor ? (ResourceControllerEditor)part : null;        
	}
    
    public static final void updateBreadCrumbs() {
        // for each opened editor update the breadcrumbs
        for (IEditorReference ref : getEditorRefs()) {
            // The prefix covers every id returned by getControllerID. Editors not yet instantiated
            // are skipped because getEditor(false) returns null for them.
            if (ref.getId().startsWith("com.sap.jvm.profiling.ui.workbench.ControllerEditor")) {
                final ResourceControllerEditor editor = (ResourceControllerEditor)ref.getEditor(false);
                if ((editor != null) && (editor.breadCrumbs != null)) {
                    editor.breadCrumbs.updateCrumbs();
                }
            }
        }
    }
    
    /**
     * Only an instantiated editor is renamed; the part name also sets the tab title.
     */
    public static final void updateViewTitle(ResourceController<?> controller) {
        IEditorReference ref = findEditorReference(controller);
        if (ref != null) {
           ResourceControllerEditor editor = (ResourceControllerEditor)ref.getEditor(false);
           if (editor != null) {
               // set the part name of the editor. It will also set the title of the editor tab
               editor.setPartName(controller.getModel().getTitle());
           }
        }
    }
    
	/**
	 * An instantiated editor is closed as a part, which runs its dispose and crumb update.
	 * Otherwise only the reference is closed and the crumbs are updated here. The resource is
	 * closed in every case, even when no editor was open.
	 */
	public static final void closeController(ResourceController<?> resource) {
		IEditorReference ref = findEditorReference(resource);
		if (ref != null) {
	        ResourceControllerEditor editor = getEditor(resource, false);
			if (editor != null) {
				ref.getPage().closeEditor(editor, false);
			} else {
	            ref.getPage().closeEditors(new IEditorReference[] { ref }, false);
	            updateBreadCrumbs();
			}
		}

		resource.close();
	}

	/**
	 * Returns null when there is no active page, when no editor can be found or opened, or on any
	 * exception. An existing editor is restored if needed and activated instead of opening a
	 * second one.
	 */
	public static final IWorkbenchPart showController(ResourceController<?> controller) {
	    try {
	        IWorkbenchPage page = ProfilingWorkbenchPlugin.getActiveWorkbenchPage();
	        if (page == null) {
	            return null;
	        }
	        page.setEditorAreaVisible(true);
	        
    	    IEditorReference ref = findEditorReference(controller);
    	    if (ref != null) {
    	    	IWorkbenchPart part = ref.getPart(true);
    	        ref.getPage().activate(part);
    	        return part;
    	    } else {
    	    	IEditorInput input = createEditorInput(controller);
    	    	IWorkbenchPart part = input == null ? null : page.openEditor(input, getControllerID(controller), true);
                // No input or no opened editor leads to the non-resource editor path. That path
                // registers and opens the controller only when an editor was found.
                if (part == null) {
                    if (NonResourceControllerEditorManagement.isHandled(controller)) {
                        part = NonResourceControllerEditorManagement.getEditor(controller);
                        if (part == null) {
                            return part;
                        }
                        NonResourceControllerEditorManagement.registerEditor((IEditorPart)part, controller);
                        controller.open();
        				ProfilingViewUtils.refreshViewPage();
                        // select the current element in the view path page        
                        ProfilingViewUtils.selectResourceInPage(part, true);
                        return part;
                    } else {
                        return null;
                    }
                } else {
                	return part;
                }
    	    }
	    } catch (Exception e) {
	        Trace.error("Failed to show controller", new Object[]{e});
	        return null;
	    }
    }
	
	/**
	 * Maps the model's icon key to an editor extension id, and unknown keys fall back to the base
	 * id. The icon key must be non-null. Every id starts with the base id, which the prefix checks
	 * in this class rely on.
	 */
	private static String getControllerID(ResourceController<?> controller) {
        String key = controller.getModel().getIconKey();
        
        if (key.equals("views/method_statistic.gif"))
        	// This extension id is specific for Method Statistic Editor.
            return "com.sap.jvm.profiling.ui.workbench.ControllerEditorM";
        if (key.equals("views/method_statistic_called.png"))
        	// This extension id is specific for Method Statistic Flat Editor.
            return "com.sap.jvm.profiling.ui.workbench.ControllerEditorMFLAT";
        if (key.equals("views/method_tree_called.png"))
        	// This extension id is specific for Method Statistic Tree Editor.
            return "com.sap.jvm.profiling.ui.workbench.ControllerEditorMTREE";
        if (key.equals("views/method_statistic_calling.png"))
        	// This extension id is specific for Calling Method Statistic Flat Editor.
            return "com.sap.jvm.profiling.ui.workbench.ControllerEditorCMFLAT";
        if (key.equals("views/method_tree_calling.png"))
        	// This extension id is specific for Calling Method Statistic Tree Editor.
            return "com.sap.jvm.profiling.ui.workbench.ControllerEditorCMTREE";
        if (key.equals("views/thread_statistic.gif"))
        	// This extension id is specific for Thread Statistic Editor.
            return "com.sap.jvm.profiling.ui.workbench.ControllerEditorT";
        if (key.equals("views/thread_dump_view.png"))
        	// This extension id is specific for Thread Statistic Editor.
        	return "com.sap.jvm.profiling.ui.workbench.ControllerEditorTD";
        if (key.equals("views/thread_run_view.gif"))
        	// This extension id is specific for Thread Statistic Editor.
        	return "com.sap.jvm.profiling.ui.workbench.ControllerEditorTR";
        if (key.equals("views/filter_statistic.gif"))
            // This extension id is specific for Filter Statistic Editor.
            return "com.sap.jvm.profiling.ui.workbench.ControllerEditorF";
        if (key.equals("types/package.gif"))
        	// This extension id is specific for Package Statistic Editor.
            return "com.sap.jvm.profiling.ui.workbench.ControllerEditorP";
        if (key.equals("views/class_statistic.gif"))
        	// This extension id is specific for Class Statistic Editor.
            return "com.sap.jvm.profiling.ui.workbench.ControllerEditorC";
        if (key.equals("views/class_statistic_by_class_loader.gif"))
        	// This extension id is specific for Class Statistic By ClassLoader Editor.
            return "com.sap.jvm.profiling.ui.workbench.ControllerEditorCBC";
        if (key.equals("types/class_loader.gif"))
        	// This extension id is specific for ClassLoader Statistic Editor.
            return "com.sap.jvm.profiling.ui.workbench.ControllerEditorCL";
        if (key.equals("views/method_parameter_statistic.gif"))
        	// This extension id is specific for Method Parameter Statistic Editor.
            return "com.sap.jvm.profiling.ui.workbench.ControllerEditorMP";
        if (key.equals("views/parameter_values.gif"))
        	// This extension id is specific for Parameter Value Statistic Editor.
            return "com.sap.jvm.profiling.ui.workbench.ControllerEditorMPV";
        if (key.equals("views/method_invocation_statistic.gif"))
        	// This extension id is specific for Method Invocation Statistic Editor.
            return "com.sap.jvm.profiling.ui.workbench.ControllerEditorMI";
        if (key.equals("views/user_statistic.gif"))
        	// This extension id is specific for User Statistic Editor.
            return "com.sap.jvm.profiling.ui.workbench.ControllerEditorU";
        if (key.equals("views/application_statistic.gif"))
        	// This extension id is specific for Application Statistic Editor.
            return "com.sap.jvm.profiling.ui.workbench.ControllerEditorA";
        if (key.equals("views/request_statistic.gif"))
        	// This extension id is specific for Request Statistic Editor.
            return "com.sap.jvm.profiling.ui.workbench.ControllerEditorR";
        if (key.equals("views/session_statistic.gif"))
        	// This extension id is specific for Session Statistic Editor.
            return "com.sap.jvm.profiling.ui.workbench.ControllerEditorS";
        if (key.equals("views/monitors.gif"))
        	// This extension id is specific for Monitor Statistic Editor.
            return "com.sap.jvm.profiling.ui.workbench.ControllerEditorMON";
        if (key.equals("views/reentrant_locks.gif"))
        	// This extension id is specific for Reentrant Lock Statistic Editor.
            return "com.sap.jvm.profiling.ui.workbench.ControllerEditorRL";
        if (key.equals("views/synchronization_events.gif"))
        	//This extension id is specific for Monitor Enter Statistic Editor.
            return "com.sap.jvm.profiling.ui.workbench.ControllerEditorMEV";
        if (key.equals("types/array_dimensions.gif"))
        	// This extension id is specific for Array Statistic Editor.
            return "com.sap.jvm.profiling.ui.workbench.ControllerEditorARR";
        if (key.equals("profiling/compare_tiny.png"))
        	// This extension id is specific for Comparison View Editor.
            return "com.sap.jvm.profiling.ui.workbench.ControllerEditorCMP";
        if (key.equals("views/io_file_statistic.png"))
        	//This extension id is specific for File I/O Statistic Editor.
            return "com.sap.jvm.profiling.ui.workbench.ControllerEditorFIO";
        if (key.equals("decorators/bar_chart.gif"))
        	//This extension id is specific for Graph Editor.
            return "com.sap.jvm.profiling.ui.workbench.ControllerEditorGRAPH";
        if (key.equals("profiling/native_vs_nonnative.gif"))
        	//This extension id is specific for Native Statistic Editor.
            return "com.sap.jvm.profiling.ui.workbench.ControllerEditorNVN";
        if (key.equals("profiling/compiled_vs_interpreted.gif"))
        	//This extension id is specific for Compiled vs. Interpreted Statistic Editor.
            return "com.sap.jvm.profiling.ui.workbench.ControllerEditorCVI";
        if (key.equals("profiling/compiled_vs_interpreted_detailed.png"))
        	//This extension id is specific for Compiled vs. Interpreted Statistic Editor.
            return "com.sap.jvm.profiling.ui.workbench.ControllerEditorCVID";
        if (key.equals("views/network_socket_statistic.png"))
        	// This extension id is specific for Socket Statistic Editor.
            return "com.sap.jvm.profiling.ui.workbench.ControllerEditorSOC";
        // Telemetry
        if (key.equals("views/network_roundtrip.png"))
        	// This extension id is specific for Roundtrip Statistic Editor.
            return "com.sap.jvm.profiling.ui.workbench.ControllerEditorRNDTR";
        if (key.equals("decorators/alerts_editor.gif"))
        	// This extension id is specific for Telemetry Statistic Editor.
            return "com.sap.jvm.profiling.ui.workbench.ControllerEditorAL";
        if (key.equals("decorators/telemetry_editor.png"))
        	// This extension id is specific for Telemetry Statistic Editor.
            return "com.sap.jvm.profiling.ui.workbench.ControllerEditorAL";
        //Heap Dumps
        if (key.equals("profiling/hprof_dump_snapshot.png"))
        	// This extension id is specific for Heapdump Statistic Editor.
            return "com.sap.jvm.profiling.ui.workbench.ControllerEditorHD";
        // Network Statistic
        if (key.equals("views/network_service_statistic.png"))
        	// This extension id is specific for Network Service Statistic Editor.
            return "com.sap.jvm.profiling.ui.workbench.ControllerEditorSER";
        if (key.equals("views/network_host_statistic.gif"))
        	// This extension id is specific for Network Host Statistic Editor.
            return "com.sap.jvm.profiling.ui.workbench.ControllerEditorHOS";

        if (key.equals("profiling/gc_statistic.png"))
        	// This extension id is specific for GC Statistic Editor.
            return "com.sap.jvm.profiling.ui.workbench.ControllerEditorGCS";

        if (key.equals("profiling/gc_event_statistic.png"))
        	// This extension id is specific for GC Event Statistic Editor.
            return "com.sap.jvm.profiling.ui.workbench.ControllerEditorGCEVS";
        
        if (key.equals("views/graph.gif")){
            return "com.sap.jvm.profiling.ui.workbench.ControllerEditorTS";
        }
        
        if (key.equals("views/report_view.gif")){
            return "com.sap.jvm.profiling.ui.workbench.ControllerEditorREP";
        }
        
        if (key.equals("views/tenant_statistic.png")){
            return "com.sap.jvm.profiling.ui.workbench.ControllerEditorTENANT";
        }
        
        return "com.sap.jvm.profiling.ui.workbench.ControllerEditor";
    }

    /**
	 * Close all views available for the given configuration.
	 * 
	 * @param configuration the configuration
	 */
	public static void closeAllViews(Configuration configuration) {
		// Resource editors of the given configuration are closed. For one that is not
		// instantiated, the reference is closed and its controller is looked up and closed here.
		// All other editors are passed to the non-resource management.
		try {
    		for (IEditorReference ref : getEditorRefs()) {
    			if (ref.getId().startsWith("com.sap.jvm.profiling.ui.workbench.ControllerEditor")) {
        			ResourceControllerInput input = (ResourceControllerInput)ref.getEditorInput();
        			if (input.getCfgID().equals(configuration.getUniqueIdentifier())) {
        				if (ref.getEditor(false) != null) {
        					ref.getPage().closeEditor(ref.getEditor(false), false);
        				} else {
                			ProfilingViewUtils.ResourceViewContext ctx = ProfilingViewUtils.getResourceViewContext(input.getCfgID(), input.getResID());
                            ref.getPage().closeEditors(new IEditorReference[] { ref }, false);
                			if (ctx != null) {
                                ctx.getResourceController().close();
                			}
        				}
        			}
    			} else {
    			    NonResourceControllerEditorManagement.close(configuration, ref);
    			}
    		}
		} catch (PartInitException e) {
			Trace.error(e);
		}
	}

	/**
	 * Returns the tooltip used for the window of the given controller.
	 * 
	 * @param resource the resource instance
	 * 
	 * @return the tooletip used for the given controller
	 */
	public static String getViewToolTip(ResourceController<?> resource) {
		ViewCreationContext creationContext = getCreationContext(resource);
		if (creationContext != null) {
			return creationContext.getViewToolTip();
		}

		return resource.getModel().getTitle();
	}

	/**
	 * Returns the parent editor for the given editor.
	 * 
	 * @param part the workbench part
	 * 
	 * @return the parent editor
	 */
	public static IWorkbenchPart getParentPart(IWorkbenchPart part) {
		// The part must be a ResourceControllerEditor. Returns null when the controller has no
		// parent, the parent has no editor, or reading the parent fails. An unrestored parent
		// editor is instantiated.
		try {
    		ResourceController<?> parent = ((ResourceControllerEditor)part).getController().getParent();
    		if (parent == null) {
    		    return null;
    		}

    		return getEditor(parent, true);
		} catch (IOException e) {
			Trace.error(e.getMessage(), new Object[] { e });
		}
		return null;
	}

    /**
	 * Returns the context used to create a view for the given resource.
	 * 
	 * @param node the resource
	 * 
	 * @return the context used to create a view for the resource
	 */
	public static ViewCreationContext getCreationContext(ResourceController<?> node) {
		// Without a snapshot no context can be built, and callers fall back to the model title.
		Snapshot snp = ProfilingViewUtils.getSnapshot(node);
		if (snp == null) {
			return null;
		}
		return createCreationContext(node, snp);
	}

	/**
	 * An empty array lets callers loop without a null check when no page is active.
	 */
	private static IEditorReference[] getEditorRefs() {
	    IWorkbenchPage page = ProfilingWorkbenchPlugin.getActiveWorkbenchPage();
	    if (page == null) {
            // no active workbench page available
	        return new IEditorReference[0];
	    }
		return page.getEditorReferences();
	}

	/**
	 * With a configuration, editors are matched by configuration id and resource id. Without one,
	 * instantiated editors are compared by controller identity. In both cases the non-resource
	 * management is asked when nothing matched.
	 */
	private static IEditorReference findEditorReference(ResourceController<?> resource) {
	    Configuration cfg = ProfilingViewUtils.getConfiguration(resource);
	    if (cfg != null)  {
	        int resID = resource.getId();
	        IEditorReference ref =findEditorReference(cfg.getUniqueIdentifier(), resID, null);
	        if (ref != null) {
	            return ref;
	        }
	    } else {
	        // check if the resource controller is included in an open editor
            for (IEditorReference ref : getEditorRefs()) {
                if (ref.getId().startsWith("com.sap.jvm.profiling.ui.workbench.ControllerEditor") && (ref.getEditor(false) != null)) {
                    if ((((ResourceControllerEditor)ref.getEditor(false)).getController() == resource)) {
                        return ref;
                    }
                }
            }
	    }
	    if (NonResourceControllerEditorManagement.isHandled(resource)) {
	        return NonResourceControllerEditorManagement.getEditorRef(cfg, getEditorRefs(), resource);
	    } else {
	        return null;
	    }
	}

	/**
	 * Returns null for a null configuration id or when reading an editor input fails. The editor
	 * passed as toIgnore is skipped so that it never matches itself.
	 */
	private static IEditorReference findEditorReference(String cfgID, int resID, IEditorPart toIgnore) {
        try {
            if (cfgID == null) {
                return null;
            }
			for (IEditorReference ref : getEditorRefs()) {
			    if (ref.getId().startsWith("com.sap.jvm.profiling.ui.workbench.ControllerEditor")) {
    				ResourceControllerInput input = (ResourceControllerInput)ref.getEditorInput();
    				if ((input.getResID() == resID) && (input.getCfgID().equals(cfgID))) {
    				    if ((toIgnore != null) && (ref.getEditor(false) == toIgnore)) {
    				        continue;
    				    }
    				    return ref;
    				}
			    }
			}
		} catch (PartInitException e) {
			Trace.error(e.getMessage(), new Object[] { e });
		}
		return null;
	}
	
	public static IEditorInput createEditorInput(IMemento memento) {
	    return new ResourceControllerInput(memento);
	}
	
	/**
	 * Returns null when the controller has no configuration or is handled by the non-resource
	 * management; showController then takes its fallback path.
	 */
	public static IEditorInput createEditorInput(ResourceController<?> controller) {
	    Configuration cfg = ProfilingViewUtils.getConfiguration(controller);
        if (cfg == null) {
            return null;
        }
        if (NonResourceControllerEditorManagement.isHandled(controller)) {
            return null;
        }
        return new ResourceControllerInput(cfg, controller);
	}

	/**
	 * Closes the controller of this editor.
	 */
	public void canceled() {
		// Closes this editor's controller and, through closeController, its editor.
		closeController(controller);
	}

	@Override
	public void updateForTimeZoneChange() {
		widget.updateForTimeZoneChange();
		
		// redraw the composite
        Composite cmp = widget.getComposite();
        Point size = cmp.getSize();
        // Redraws the whole client area including children, and update paints it at once so the
        // new time zone shows immediately.
        cmp.redraw(0, 0, size.x, size.y, true);
        cmp.update();
	}
}
