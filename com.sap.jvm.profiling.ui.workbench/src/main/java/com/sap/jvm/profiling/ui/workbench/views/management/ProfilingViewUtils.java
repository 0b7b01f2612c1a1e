/*
 * Static helpers that link workbench parts to profiling configurations, resource controllers and
 * snapshots. Configuration lookups scan the list held by the runtime's configuration manager,
 * matching either by session identity or by unique identifier. View secondary ids take the form
 * "configId#resourceId" and are parsed back by the context classes, whose factory methods return
 * null when either half fails to resolve. One ProfilingViewPathPage per workbench window is kept
 * in a static map. ResourceCrumb builds a breadcrumb chain from a resource up through its parents
 * to its configuration.
 */
package com.sap.jvm.profiling.ui.workbench.views.management;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.ControllerFactory;
import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.SnapshotController;
import com.sap.jvm.profiling.controller.model.workspace.LaunchConfigurationWorkspaceLocation;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManager;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.ui.breadcrumbs.BreadCrumb;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.widgets.configuration.ConfigurationTreeRenderer;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchController;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;
import com.sap.jvm.profiling.ui.workbench.outline.ProfilingViewPathPage;
import com.sap.jvm.profiling.ui.workbench.views.ResourceControllerEditor;
import com.sap.jvm.profiling.ui.workbench.views.configuration.AbstractConfigurationManager;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.tracing.Tracer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

public abstract class ProfilingViewUtils {

	/**
	 * IOExceptions caught in this class are logged through this tracer, and the method continues
	 * or returns what it has.
	 */
	private static final Tracer trace = Trace.get("Profiling/UI/ViewPathManager",ProfilingViewUtils.class);

	/**
	 * Entries are created lazily by getPathTree the first time a window is asked for.
	 */
	private static Map<IWorkbenchWindow, ProfilingViewPathPage> instance = new HashMap<IWorkbenchWindow, ProfilingViewPathPage>();
	
	public static void addProfilingViewsListener(ProfilingViewsListener listener) {
	}
	
	public static void removeProfilingViewsListener(ProfilingViewsListener listener) {
	}
	
	public static ProfilingViewPathPage getViewPathPage(IWorkbenchWindow window) {
		return getPathTree(window);
	}
	
	public static void selectResourceInPage(IWorkbenchPart part, boolean reveal) {
		// Looks up, or creates, the path page of the part's own window rather than the active one.
		getViewPathPage(part.getSite().getWorkbenchWindow()).selectPath(part, reveal);
	}
	
	public static void refreshViewPage() {
		ProfilingViewPathPage page = getPathTree(ProfilingWorkbenchPlugin.getActiveWorkbenchWindow());
		page.refresh(null);
	}
	
	public static void closeConfigurationViewPath(Configuration configuration) {
		ProfilingViewPathPage page = getPathTree(ProfilingWorkbenchPlugin.getActiveWorkbenchWindow());
		// The selection is reset before the views or resources are closed.
		page.resetSelection();
		ResourceControllerEditor.closeAllViews(configuration);
	}
	
	public static void closeSnapshotViewPath(SnapshotController<?,?> snapshot) {
		ProfilingViewPathPage page = getPathTree(ProfilingWorkbenchPlugin.getActiveWorkbenchWindow());
		page.resetSelection();
		page.closeAll(snapshot);
	}
	
	public static ResourceController<?> getViewResource(IWorkbenchPart part) {
		// ResourceControllerEditor carries its controller; any other part is resolved through the
		// NonResourceControllerEditorManagement maps and may yield null.
		if(part instanceof ResourceControllerEditor) {
			return ((ResourceControllerEditor)part).getController();
		} else {
			return NonResourceControllerEditorManagement.getResourceController(part);
		}
	}
	
	public static Configuration getConfiguration(IWorkbenchPart part) {
		if(part instanceof ResourceControllerEditor) {
			return getConfiguration(((ResourceControllerEditor) part).getController());
		}
		// Parts that are not ResourceControllerEditor yield null here even if registered with
		// NonResourceControllerEditorManagement.
		return null;
	}

	public static Configuration getConfiguration(ResourceController<?> controller) {
		// Sessions are compared by identity, the first configuration with the same session object
		// wins, and null means none matched.
		ProfilingSession session = controller.getResourceName().getSession();
		for(Configuration cfg : ProfilingRuntime.getRuntime().getProfilingConfigurationManager().getConfigurations()) {
			if(cfg.getProfilingSession() == session) return cfg;
		}
		return null;
	}
	
	public static Configuration getConfiguration(ProfilingSession session) {
		for(Configuration cfg : ProfilingRuntime.getRuntime().getProfilingConfigurationManager().getConfigurations()) {
			if(cfg.getProfilingSession() == session) return cfg;
		}
		return null;
	}
	
	public static Configuration getConfiguration(String configId) {
		for(Configuration cfg : ProfilingRuntime.getRuntime().getProfilingConfigurationManager().getConfigurations()) {
			if(cfg.getUniqueIdentifier().equals(configId)) return cfg;
		}
		return null;
	}
	
	public static IWorkbenchPart getParentView(IWorkbenchPart part) {
		return ResourceControllerEditor.getParentPart(part);
	}
	
	public static SnapshotController<?,?> getSnapshot(Snapshot snapshot) {
		for(Configuration cfg : ProfilingRuntime.getRuntime().getProfilingConfigurationManager().getConfigurations()) {
			// An IOException from one configuration is logged and the search moves on to the next
			// configuration.
			try {
				for(SnapshotController<?, ?> snp : cfg.getController().getSnapshotResourceController()) {
					// Searches depth first through the snapshot and all its descendants.
					SnapshotController<?,?> snpResource = findSnapshot(snp, snapshot);
					if(snpResource != null) return snpResource;
				}
			} catch (IOException e) {
				trace.error(e);
			}
		}
		return null;
	}
	
	public static List<SnapshotController<?,?>> getAllSnapshots(Configuration cfg) {
		List<SnapshotController<?,?>> snapshots = new ArrayList<SnapshotController<?,?>>();
		try {
			for(SnapshotController<?, ?> snp : cfg.getController().getSnapshotResourceController()) {
				// Each root snapshot is added before its descendants, depth first; for root A with
				// snapshot child B and grandchild snapshot C the list is [A, B, C]. An IOException
				// ends the walk, and the partial list is returned.
				snapshots.add(snp);
				findAllChildrenSnapshots(snp, snapshots);
			}
		} catch (IOException e) {
			trace.error(e);
		}
		return snapshots;
	}
	
	private static void findAllChildrenSnapshots(ResourceController<?> parent, List<SnapshotController<?,?>> snapshots) throws IOException {
		for(ResourceController<?> child : parent.getChildren()) {
			// Children that are not snapshots are still walked, so snapshots nested beneath other
			// resources are found.
			if(child instanceof SnapshotController) {
				snapshots.add((SnapshotController<?,?>) child);
			}
			findAllChildrenSnapshots(child, snapshots);
		}
	}
	
	public static Snapshot getSnapshot(ResourceController<?> resource) {
		// No snapshot resource manager for the session yields null.
		SnapshotResourceManager manager = SnapshotResourceManagerFactory.get(resource.getResourceName().getSession());
		if(manager != null) {
			return manager.getSnapshot(resource.getResourceName());
		}
		return null;
	}
	
	private static ProfilingViewPathPage getPathTree(IWorkbenchWindow window) {
		if(!instance.containsKey(window)) {
			instance.put(window, new ProfilingViewPathPage());
		}
		return instance.get(window);
	}
	
	public static String getConfigViewSecondaryId(Configuration cfg) {
		return cfg.getUniqueIdentifier();
	}

	public static String getSnapshotViewSecondaryId(Configuration cfg, SnapshotController<?, ?> snapshot) {
		// For identifier "cfg1" and snapshot id 7 the result is "cfg1#7", the same form
		// getResourceViewContext parses.
		return cfg.getUniqueIdentifier() + '#' + snapshot.getId();
	}

	private static SnapshotController<?, ?> findSnapshot(ResourceController<?> parent, Snapshot snp) throws IOException {
		// The snapshot is compared by identity, and the node itself is tested before its children.
		if(parent instanceof SnapshotController && ((SnapshotController<?,?>) parent).getSnapshot() == snp) {
			return (SnapshotController<?, ?>) parent;
		}
		for(ResourceController<?> res : parent.getChildren()) {
			SnapshotController<?,?> result = findSnapshot(res, snp);
			if(result != null) {
				return result;
			}
		}
		return null;
	}
	
	public static String getResourceControllerSecondaryId(ResourceController<?> controller) {
		Configuration cfg = ProfilingViewUtils.getConfiguration(controller);	
		// Null when no configuration shares the controller's session.
		return cfg == null ? null : getResourceControllerSecondaryId(cfg, controller);
	}

	public static String getResourceControllerSecondaryId(Configuration config, ResourceController<?> controller) {
		return config == null ? null : config.getUniqueIdentifier() + "#" + controller.getId(); 
	}

	public static String getResourceControllerSecondaryId(ResourceControllerEditor.ResourceControllerInput input) {
		// Builds the same "configId#resId" form from the editor input's stored ids.
		return input.getCfgID() + "#" + input.getResID();	
	}

	public static boolean isConfigurationAvailable(String secondaryId) {
		// Takes the text before the first '#', or the whole string when there is none; "cfg1#7"
		// gives "cfg1".
		String cfgID = secondaryId.indexOf('#') == -1 ? secondaryId : secondaryId.substring(0, secondaryId.indexOf('#'));
		AbstractConfigurationManager mgr = ProfilingRuntime.getRuntime() == null ? null : (AbstractConfigurationManager) ProfilingRuntime.getRuntime().getProfilingConfigurationManager();
		// Until the manager reports restore complete, the id is checked against the workspace's
		// launch configuration locations instead of the loaded configurations.
		if(mgr != null && mgr.isRestoreComplete()) {
			for(Configuration cfg : ProfilingRuntime.getRuntime().getProfilingConfigurationManager().getConfigurations()) {
				if(cfg.getUniqueIdentifier().equals(cfgID)) {
					return true;
				}
			}
		} else {
			for(LaunchConfigurationWorkspaceLocation config : ProfilingWorkbenchController.getWorkspace().getAllWorkspaceConfigurations()) {
				if(config.getConfigurationId().equals(cfgID)) {
					return true;
				}
			}
		}
		return false;
	}

	public static ConfigViewContext getConfigViewContext(String secondaryId) {
		ConfigViewContext ctx = new ConfigViewContext(secondaryId);
		// Here the secondary id is the bare configuration identifier, and null means no
		// configuration matched it exactly.
		return ctx.cfg == null ? null : ctx;
	}

	public static SnapshotViewContext getSnapshotViewContext(String secondaryId) {
		SnapshotViewContext ctx = new SnapshotViewContext(secondaryId); 
		return ctx.config == null || ctx.snapshotController == null ? null : ctx;
	}

	public static SnapshotViewContext getSnapshotViewContext(String configID, int resID) {
		// Joins the parts as "configID#resID" so the constructor can parse them again through
		// getResourceViewContext.
		SnapshotViewContext ctx = new SnapshotViewContext(configID + '#' + resID); 
		return ctx.config == null || ctx.snapshotController == null ? null : ctx;
	}

	public static ResourceViewContext getResourceViewContext(String secondaryId) {
		// "cfg1#7" gives ("cfg1", 7); a string with no '#' makes parts[1] throw
		// ArrayIndexOutOfBoundsException, and a non-numeric suffix throws NumberFormatException.
		String[] parts = secondaryId.split("#");
		return getResourceViewContext(parts[0], Integer.parseInt(parts[1]));
	}

	public static ResourceViewContext getResourceViewContext(String configID, int resID) {
		ResourceViewContext ctx = new ResourceViewContext(configID, resID);
		return ctx.config == null || ctx.controller == null ? null : ctx;
	}

	public final static class ConfigViewContext {

		/**
		 * Package-private so getConfigViewContext can test it directly; stays null when no
		 * identifier matches.
		 */
		Configuration cfg;
		
		private ConfigViewContext(String secID) {
			AbstractConfigurationManager mgr = (AbstractConfigurationManager) ProfilingRuntime.getRuntimeAndWait().getProfilingConfigurationManager();
			for(Configuration conf : mgr.getConfigurations()) {
				if(conf.getUniqueIdentifier().equals(secID)) {
					cfg = conf;
					return;
				}
			}
		}
		
		public Configuration getConfiguration() {
			return cfg;
		}
	}

	public final static class SnapshotViewContext {

		private Configuration config = null;
		private SnapshotController<?,?> snapshotController = null;
		
		private SnapshotViewContext(String secId) {
			// Parsing and lookup are delegated to ResourceViewContext; when it fails, both fields
			// stay null and the factory methods return null.
			ResourceViewContext resCtx = getResourceViewContext(secId);
			if(resCtx != null) {
				this.config = resCtx.getConfiguration();
				// Checked only with assertions enabled; otherwise a non-snapshot controller makes
				// the cast throw ClassCastException.
				assert(resCtx.getResourceController() instanceof SnapshotController<?,?>);
				this.snapshotController = (SnapshotController<?,?>) resCtx.getResourceController();
			}
		}
		
		public Configuration getConfiguration() {
			return this.config;
		}

		public SnapshotController<?, ?> getSnapshotController() {
			return snapshotController;
		}
		
	}
	
	public final static class ResourceViewContext {
		
		private Configuration config = null;
		private ResourceController<?> controller = null;
		
		
		private ResourceViewContext(String cfgID, int resID) {
			AbstractConfigurationManager mgr = (AbstractConfigurationManager) ProfilingRuntime.getRuntimeAndWait().getProfilingConfigurationManager();
			try {
				for(Configuration cfg : mgr.getConfigurations()) {
					if(cfg.getUniqueIdentifier().equals(cfgID)) {
						// Asserts identifiers are unique; without assertions the loop continues
						// and the last match wins.
						assert(this.config == null);
						this.config = cfg;
					}
				}
				if(this.config != null) {
					// The controller is looked up only once a configuration matched, using that
					// configuration's identifier and the numeric resource id.
					this.controller = (ResourceController<?>)ControllerFactory.getResource(this.config.getUniqueIdentifier(), resID);
				}
			} catch (IOException e) {
				// The IOException is logged and the controller stays null, so
				// getResourceViewContext returns null.
				trace.error(e);
			}
		}
		
		public ResourceController<?> getResourceController() {
			return controller;
		}
		
		public Configuration getConfiguration() {
			return this.config;
		}

	}
	
	/**
	 * Breadcrumb node that holds either a configuration or a resource, never both; parent points
	 * one step up the chain.
	 */
	public static class ResourceCrumb implements BreadCrumb {

		private Configuration configuration;
		private ResourceController<?> resource;
		private ResourceCrumb parent;
		/**
		 * False only for the crumb built through the public constructor; every ancestor crumb is
		 * created as linked.
		 */
		private boolean linked;
		/**
		 * Holds one hook; addUpdateHook replaces any earlier one.
		 */
		private UpdateHook updateHook;

		public ResourceCrumb(ResourceController<?> resource) {
			this(resource, false);
		}

		private ResourceCrumb(ResourceController<?> resource, boolean linked) {
			assert(resource != null);
			this.resource = resource;
			this.linked = linked;
			try {
				ResourceController<?> parentResource = resource.getParent();
				// A snapshot with no parent gets its configuration as the next crumb, so a chain
				// might run view, snapshot, configuration; another resource without a parent ends
				// the chain.
				if(resource instanceof SnapshotController<?,?> && parentResource == null) {
					this.parent = new ResourceCrumb(ProfilingViewUtils.getConfiguration(resource));
				} else if(parentResource != null) {
					this.parent = new ResourceCrumb(parentResource, true);
				}
			} catch (IOException e) {
				trace.error(e);
			}
		}
		
		private ResourceCrumb(Configuration configuration) {
			assert(configuration != null);
			this.configuration = configuration;
			this.linked = true;
		}
		
		public void addUpdateHook(UpdateHook hook) {
			this.updateHook = hook;
		}
		
		public void crumbSelected() {
			if(this.configuration != null) {
				// A configuration crumb shows that configuration's status view; a snapshot crumb
				// shows the snapshot status view; any other resource is shown in its editor.
				ViewManagerFactory.get().getViewManager(this.configuration).showStatusView(true, true);
			} else {
				if(this.resource instanceof SnapshotController<?,?>) {
					ViewManager mgr = ViewManagerFactory.get().getViewManager(ProfilingViewUtils.getConfiguration(this.resource));
					mgr.showSnapshotStatusView((SnapshotController<?,?>) this.resource, true);
				} else {
					ResourceControllerEditor.showController(this.resource);
				}
			}
		}
		
		@Override
		public Image getCrumbImage() {
			if(this.configuration != null) {
				return ConfigurationTreeRenderer.getConfigurationImage(this.configuration);
			} else {
				if(this.resource instanceof SnapshotController<?,?>) {
					return ProfilingIconsPlugin.getImage(ConfigurationTreeRenderer.getSnapshotImageKey(((SnapshotController<?,?>)this.resource).getSnapshot()));
				} else {
					// Open resources use their model's icon key; closed ones use the closed-view
					// image.
					if(this.resource.isOpen()) {
						return ProfilingIconsPlugin.getImage(this.resource.getModel().getIconKey());
					} else {
						return ProfilingIconsPlugin.getImage("views/closed_view.gif");
					}
				}
			}
		}
		
		@Override
		public String getCrumbText() {
			if(this.configuration != null) {
				return this.configuration.getDisplayName();
			} else {
				return this.resource.getModel().getTitle();
			}
		}

		@Override
		public String getCrumbToolTip() {
			if(this.configuration != null) {
				return this.configuration.getTypeDescription();
			} else {
				// Snapshot crumbs skip the editor tooltip; other resources fall back to the model
				// title when no tooltip is found.
				if(!(this.resource instanceof SnapshotController<?, ?>)) {
					String tooltip = ResourceControllerEditor.getViewToolTip(this.resource);
					if(tooltip != null) {
						return tooltip;
					}
				}
				return this.resource.getModel().getTitle();
			}
		}
		
		@Override
		public BreadCrumb getPrevious() {
			return this.parent;
		}
		
		@Override
		public boolean isLinked() {
			return this.linked;
		}
		
		public void updateCrumbs() {
			// Parents are updated first, so crumbs refresh from the root down to this one; every
			// crumb in the chain needs a hook set through addUpdateHook before this call, since
			// updateHook is dereferenced here.
			if(this.parent != null) parent.updateCrumbs();
			if(!this.updateHook.isDisposed()) this.updateHook.updateCrumb();
		}
		
	}
	
}
