package com.sap.jvm.profiling.ui.widgets.configuration;

import com.sap.jvm.profiling.controller.AlertsController;
import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.SnapshotController;
import com.sap.jvm.profiling.controller.trace.ProfilingTrace;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceSet;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.presentation.typed.RendererThemeSpec;
import com.sap.jvm.profiling.presentation.typed.TypedModelRenderer;
import com.sap.jvm.profiling.presentation.typed.TypedModelRendererFactory;
import com.sap.jvm.profiling.snapshot.SnapshotType;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/**
 * This class provides the contents of the configuration tree shown in
 * <code>ProfilingConfigurationWidget</code>
 */
public class ConfigurationTreeContentProvider implements SimpleSingleColumnTreeModel.ContentProvider,
		SimpleSingleColumnTreeModel.TreeExpansionListener {

	private ProfilingConfigurationWidget treeWidget;
	
	/** TypeModelRenderer reference */
	private TypedModelRenderer modelRenderer;

	/** Default TypedModelRendererTheme */
	private final RendererThemeSpec themeSpec;
	
	/**
	 * Expansion state information as identifier for expanded node.
	 */
	private Set<Object> expStates;

	/**
	 * Whether or not the profiling target should be added as root node under the configuration.
	 */
	private boolean includeProfilingTarget;

	/**
	 * A property key used to store the expansion state of a particular configuration
	 */
	private static final String CFG_EXP="CFG_EXP";
	/**
	 * A property key used to store the expansion state of a profiling target 
	 */
	private static final String TRG_EXP="TRG_EXP";
	
	/**
	 * A value to be used for an expanded node
	 */
	private static final String EXP_VAL="X";
	
	/**
	 * Constructor.
	 * @param treeWidget the tree widget for which this content provider is used.
	 * @param themeSpec the theme spec for rendering
	 * @param expansionPersistable true if expansion state should be persisted in the configuration properties
	 * @param includeProfilingTarget true in case the profiling target should be shown as a node under the configuration
	 */
	public ConfigurationTreeContentProvider(ProfilingConfigurationWidget treeWidget, RendererThemeSpec themeSpec, boolean expansionPersistable, boolean includeProfilingTarget) {
		this.treeWidget = treeWidget;
		this.themeSpec = themeSpec;
		// A null set selects persisted mode: expansion state then lives in configuration
		// properties and resource controllers. A non-null set keeps it in memory for this provider
		// only.
		this.expStates = expansionPersistable ? null : new HashSet<Object>();
		this.includeProfilingTarget=includeProfilingTarget;
	}
	
	/**
	 * Retrieves typed model renderer, which depends on used treeWidget. If this
	 * is null, renderer is not determined.
	 * 
	 * @return typed model renderer, if available
	 */
	private TypedModelRenderer getModelRenderer() {
		// The renderer is created lazily once the viewer exists. Until then this returns null, and
		// attribute nodes are built with a null renderer.
		if (modelRenderer == null && treeWidget.getViewer() != null) {
			modelRenderer = TypedModelRendererFactory.get(treeWidget.getViewer(), themeSpec);
		}
		return modelRenderer;
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.ui.widgets.configuration.SimpleSingleColumnTreeModel.ContentProvider#getRootNodes()
	 */
	@Override
	public Object[] getRootNodes() {
		Object vmExplorerNode = EditorLink.VM_EXPLORER;
		ConfigurationManager manager = ProfilingRuntime.getRuntime().getProfilingConfigurationManager();
		
		if(manager == null) {
			// Without a configuration manager, the tree shows only the VM explorer node.
			return new Object[] { vmExplorerNode };
		}
		
		Configuration[] configurations = manager.getConfigurations();
		// The VM explorer node is always first, followed by the configurations in manager order.
		// For example, 2 configurations give an array of length 3.
		Object[] result = new Object[configurations.length + 1];
		result[0] = vmExplorerNode;
		System.arraycopy(configurations, 0, result, 1, configurations.length);
		return result;
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.ui.widgets.configuration.SimpleSingleColumnTreeModel.ContentProvider#getParent(java.lang.Object)
	 */
	@Override
	public Object getParent(final Object node) {
		if (node instanceof ProfilingTarget) {
			return ((ProfilingTarget)node).getConfiguration();
		}
		if(node instanceof AttributeNode) {
			if(includeProfilingTarget) {
				return ((AttributeNode)node).getParent();
			} else {
				return getParent(((AttributeNode) node).getParent());
			}
		} 
		if (node instanceof ProfilingTrace) {
			// A trace's parent is the target of the configuration that owns it, or the configuration
			// itself when the target is hidden. It is null when no configuration holds the trace.
			Configuration cfg = getConfiguration((ProfilingTrace) node);
			if (cfg != null)	{
				return includeProfilingTarget ? cfg.getProfilingTarget() : cfg;
			}

		} else if (treeWidget.getViewDataProvider() != null && treeWidget.getViewDataProvider().isViewNode(node)) {
			return treeWidget.getViewDataProvider().getParentView(node);
		}
		return null;
	}
	
	/**
	 * {@inheritDoc}<p>
	 * 
	 * This implementation leaves out GC history file dump traces and snapshots
	 * as well as trace attributes that are not visible.
	 */
	@Override
	public Object[] getChildren(final Object node) {

		if (node instanceof Configuration) {
			Configuration configuration = (Configuration) node;
			ArrayList<Object> list = new ArrayList<>();
			if (configuration.getProfilingTarget() != null){	
				
				// Offline configurations get no target or trace nodes, but can still list alerts
				// and snapshots.
				if(configuration.getType() != Configuration.Type.OFFLINE) {
					if(includeProfilingTarget) {
						list.add(configuration.getProfilingTarget());
					} else {
						// With the target hidden, its traces are flattened directly under the
						// configuration.
						Object[] nodes = getChildren(configuration.getProfilingTarget());
						
						if (nodes != null) {
							list.addAll(Arrays.asList(nodes));
						}
					}
				}

				try {
					// Alerts and snapshots appear only once the target is initialized. On
					// IOException the error is traced and whatever was already added is still
					// returned.
					if (configuration.getProfilingTarget().isInitialized()) {
						AlertsController<?> alerts = configuration.getController().getAlertsResourceController(false);
						if (alerts != null) {
							list.add(alerts);
						}	

						SnapshotController<?,?>[] snps = configuration.getController().getSnapshotResourceController();
						if (snps.length > 0) {
							Arrays.sort(snps, new Comparator<SnapshotController<?,?>>() {

								@Override
								public int compare(SnapshotController<?,?> o1, SnapshotController<?,?> o2) {
									// Snapshots are listed in ascending id order, for example ids
									// 3, 1, 2 become 1, 2, 3.
									return o1.getId() - o2.getId();
								}
							});
							for (SnapshotController<?,?> snp : snps) {
								// GC history file dump snapshots are never shown in this tree.
								if (snp.getSnapshot().getType() != SnapshotType.GC_HISTORY_FILE_DUMP_SNAPSHOT) {
									list.add(snp);
								}
							}
						}
					}	
				} catch (IOException e) {
					Trace.error(e.getMessage(), e);
				}
			}
			return list.toArray();
		} 
		if (node instanceof ProfilingTarget) {
			ProfilingTarget target = (ProfilingTarget) node;
			// A disconnected or terminated target, or one without a trace set, yields null, so
			// hasChildren reports false.
			if (!target.isDisconnected() && !target.isTerminated() && target.getProfilingTraceSet() != null) {
				ProfilingTrace[] traces = target.getProfilingTraceSet().get();

				ArrayList<ProfilingTrace> doNotSupportGcHistoryTracesOnDialogs = new ArrayList<ProfilingTrace>(
						traces.length);
				for(ProfilingTrace trace : traces) {
					// do not use trace dialogs for gc history file dump
					if (trace.getType() != ProfilingTraceType.GC_HISTORY_FILE_DUMP) {
						doNotSupportGcHistoryTracesOnDialogs.add(trace);
					}
				}
				return doNotSupportGcHistoryTracesOnDialogs.toArray();
			} 
			return null;
		} else if (node instanceof ProfilingTrace) {

			TraceAttribute[] attributes = TraceAttribute.getAttributesForTrace((ProfilingTrace) node);
			return createAttributeNodes(node,attributes);
		}
		if(treeWidget.getViewDataProvider() != null && treeWidget.getViewDataProvider().isViewNode(node)) {
			return treeWidget.getViewDataProvider().getViews(node);
		} 

		return null;
	}

	/**
	 * Constructs an array of attribute nodes
	 * 
	 * @param parentNode the node the attribute nodes belong to
	 * @param attributes trace attributes used to create attribute nodes
	 * @return array of attribute nodes constructed
	 */
	private Object[] createAttributeNodes(Object parentNode, TraceAttribute... attributes) {
		// Only visible attributes are kept, packed at the front. For example, 5 attributes with 3
		// visible give a returned array of length 3.
		AttributeNode[] result = new AttributeNode[attributes.length];
		
		//result will be filled with the visible attributes. However, some of the entries may remain null
		int index = 0;
		
		for (int i = 0; i < attributes.length; i++) {
			if(attributes[i].isVisible()) {
				result[index] = new AttributeNode(attributes[i], getModelRenderer(),parentNode);
				// Every call creates new nodes and registers them with the widget, including calls
				// made only through hasChildren.
				treeWidget.addToAttributeSet(result[index]);
				index++;
			}
		}
			
		//trim the result to the visible attributes
		if(index != attributes.length) {
			AttributeNode[] realResult = new AttributeNode[index];
			System.arraycopy(result, 0, realResult, 0, index);
			return realResult;
		}
		
		return result;
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.ui.widgets.configuration.SimpleSingleColumnTreeModel.ContentProvider#hasChildren(java.lang.Object)
	 */
	@Override
	public boolean hasChildren(final Object node) {
		// This builds the full child array just to test for emptiness, so it carries the same cost
		// and side effects as getChildren.
		Object[] children = getChildren(node);
		return children != null && children.length > 0;
	}
	
	/**
	 * Determines persistent expansion state, i.e. in properties or internal set.
	 * In case of internal set, the state is determined from set content. In case of
	 * persistence, the node is analyzed and the properties queried.
	 * 
	 * @param element the element to be tested for its expansion state
	 * @return true in case the element is expanded
	 */
	@Override
	public boolean isExpanded(final Object element) {
		// In persisted mode the state is read from the node's properties or controller each time.
		if (expStates == null) {
			return isNodeExpanded(element);
		}
		return expStates.contains(element);
	}
	
	/**
	 * Changes persistent/internal state in case the node was expanded or collapsed.
	 * 
	 * @param node the node that was expanded or collapsed
	 * @param expand true in case it was expanded, otherwise false
	 */
	@Override
	public void expansionChanges(Object node, boolean expand) {
		if (expStates == null) {
			saveExpansionState(node, expand);
		} else if (expand) {
			expStates.add(node);
		} else {
			expStates.remove(node);
		}
	}
	
	/**
	 * Restores expansion state from persistence, i.e. nodes whose expansion state is
	 * stored as expanded are added to the internal set and the tree is refreshed.
	 */
	public void restoreExpansionState() {
		// Only the in-memory mode needs this. Persisted state is copied into the set, and the tree
		// is refreshed to show it.
		if (expStates != null) {
			restoreExpansionState(getRootNodes());
			treeWidget.refresh();
		}
	}
	
	/**
	 * Recursive method used by {@link #restoreExpansionState()} for restoring the expansion
	 * state of nodes.
	 * @param nodes the nodes to be analyzed if they are expanded
	 */
	private void restoreExpansionState(Object[] nodes) {
		if(nodes != null) {
			for (Object node : nodes) {
				if (isNodeExpanded(node)) {
					expStates.add(node);
				}
				//recursive call of each child node in order to restore expansion state
				restoreExpansionState(getChildren(node));
			}
		}
	}

	/**
	 * Stores the expansion state of the given node in the configuration properties
	 * or in the resource controller.
	 */
	private void saveExpansionState(final Object node, final boolean state) {
		// Configuration, target and trace state are stored as "X" for expanded and "" for
		// collapsed. Trace state is keyed by the trace name, so two traces with the same name in
		// one configuration share one entry. Resource controllers keep their own state, and all
		// other node types are ignored.
		if (node instanceof Configuration) {
			((Configuration) node).getController().getProperties()
					.setProperty(CFG_EXP, state ? EXP_VAL : "");
		} else if (node instanceof ProfilingTarget) {
			((ProfilingTarget) node).getConfiguration().getController().getProperties()
					.setProperty(TRG_EXP, state ? EXP_VAL : "");
		} else if (node instanceof ProfilingTrace) {
			ProfilingTrace trace = (ProfilingTrace) node;
			Configuration cfg = getConfiguration(trace);
			if (cfg != null) {
				cfg.getController().getProperties()
					.setProperty(trace.getName(), state ? EXP_VAL : "");
			}
		} else if (node instanceof ResourceController) {
			ResourceController<?> controller = (ResourceController<?>) node;
			if (state) {
				controller.expand();
			} else {
				controller.collapse();
			}
		}
	}
	
	private boolean isNodeExpanded(final Object node) {
		if (node instanceof Configuration) {
			String val = ((Configuration)node).getController().getProperties().
					getProperty(CFG_EXP);
			// Only the exact value "X" counts as expanded. A missing or empty property means
			// collapsed.
			return val != null ? val.equals(EXP_VAL) : false;
		} else if (node instanceof ProfilingTarget) {
			String val = ((ProfilingTarget)node).getConfiguration().getController().getProperties().
					getProperty(TRG_EXP);
			return val != null ? val.equals(EXP_VAL) : false;
		} else if (node instanceof ProfilingTrace) {
			ProfilingTrace trace = (ProfilingTrace) node; 
			Configuration cfg = getConfiguration(trace);
			if (cfg != null) {
				String val = getConfiguration(trace).getController().getProperties().
						getProperty(trace.getName());
				return val != null ? val.equals(EXP_VAL) : false;
			}
		} else if (node instanceof ResourceController) {
			return ((ResourceController<?>) node).isExpanded();
		}
		return false;
	}
	
	/**
	 * Finds the configuration whose profiling target contains the given trace.
	 */
	public static Configuration getConfiguration(ProfilingTrace prfTrace) {
		ConfigurationManager manager = ProfilingRuntime.getRuntime().getProfilingConfigurationManager();
		if (manager == null) {
			return null;
		}
		for (Configuration cfg : manager.getConfigurations()) {
			ProfilingTraceSet trcSet = cfg.getProfilingTarget() != null ? cfg.getProfilingTarget().getProfilingTraceSet() : null;
			if (trcSet != null) {
				for (ProfilingTrace trc : trcSet.get()) {
					// Matching is by identity, not equals, so only the very instance held in a
					// trace set is found. The first configuration holding it wins.
					if (trc == prfTrace) {
						return cfg;
					}
				}
			}
		}
		return null;
	}
}
