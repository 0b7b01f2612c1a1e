/*
 * Builds the icon-and-label rows of the profiling configuration tree and supplies their tooltips,
 * along with static helpers that map configurations, targets and snapshots to image keys or URIs.
 * getRenderedNode checks the node's runtime type and hands configurations, targets, traces and
 * editor links to private builders. Those builders share rendererCache of RendererNodeProxy rows,
 * so each icon row is built once per key. Attribute nodes render themselves, nodes the widget's
 * view data provider recognises go to that provider, and any other node becomes a text node from
 * its toString.
 */
package com.sap.jvm.profiling.ui.widgets.configuration;

import com.sap.jvm.profiling.controller.model.SnapshotController;
import com.sap.jvm.profiling.controller.trace.ProfilingTrace;
import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.icons.ImageRepository;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.alloc.AllocationSnapshot;
import com.sap.jvm.profiling.snapshot.cls.ClsSnapshot;
import com.sap.jvm.profiling.snapshot.gc.GcSnapshot;
import com.sap.jvm.profiling.snapshot.hprof.HprofDumpSnapshot;
import com.sap.jvm.profiling.snapshot.io.IOSnapshot;
import com.sap.jvm.profiling.snapshot.mpt.MethodParameterSnapshot;
import com.sap.jvm.profiling.snapshot.net.NetworkSnapshot;
import com.sap.jvm.profiling.snapshot.sync.SynchronizationSnapshot;
import com.sap.jvm.profiling.snapshot.tbs.PerformanceHotspotSnapshot;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpSnapshot;
import com.sap.jvm.profiling.snapshot.thread.ThreadHotspotSnapshot;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.MultiChildNode;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

public class ConfigurationTreeRenderer implements SimpleSingleColumnTreeModel.ContentRenderer {

	/**
	 * Keys have mixed types: an EditorLink, a trace type, a Configuration.Type, or a String made
	 * from a target name plus its image key. Nothing in this class removes an entry, so a new
	 * String key is added for each name and icon pair a target ever shows.
	 */
	private Map<Object, RendererNodeProxy> rendererCache = new HashMap<Object, ConfigurationTreeRenderer.RendererNodeProxy>();
	private ProfilingConfigurationWidget treeWidget;

	public ConfigurationTreeRenderer(ProfilingConfigurationWidget treeWidget) {
		this.treeWidget = treeWidget;
	}

	/**
	 * The instanceof checks run before the view data provider is asked, so a node that matches one
	 * of them is never delegated. The text fallback calls toString on the node, so the node must
	 * not be null.
	 */
	public RendererNode getRenderedNode(ModelViewer viewer, Object node) {
		if (node instanceof Configuration) {
			return getConfigurationRenderer(viewer, (Configuration) node);
		} else if (node instanceof ProfilingTarget) {
			return getTargetRenderer(viewer, (ProfilingTarget) node);
		} else if (node instanceof ProfilingTrace) {
			return getTraceRenderer(viewer, (ProfilingTrace) node);
		} else if (node instanceof AttributeNode) {
			AttributeNode attribute = (AttributeNode) node;
			return attribute.getRenderer();
		} else if (node instanceof EditorLink) {
			EditorLink link = (EditorLink) node;
			return getLinkRenderer(viewer, link);
		} else if(treeWidget.getViewDataProvider().isViewNode(node)){
			return treeWidget.getViewDataProvider().renderNode(viewer, node);
		}
		return viewer.newTextNode(node.toString());
	}

	/**
	 * Links are cached whole, title included, so every call for the same link returns the same
	 * node object; the title and icon key are fixed once the link is constructed.
	 */
	private RendererNode getLinkRenderer(ModelViewer viewer, EditorLink link) {
		if (!rendererCache.containsKey(link)) {
			URI image = ImageRepository.getImageURI(link.getIconKey());
			String text = link.getEditorTitle();
			rendererCache.put(link, new RendererNodeProxy(viewer, image, text));
		}
		return rendererCache.get(link).getNode();
	}
	
	/**
	 * The cache key is the trace type, so all traces of one type share a single node with a fixed
	 * label and icon; nothing specific to one trace appears in it.
	 */
	private RendererNode getTraceRenderer(ModelViewer viewer, ProfilingTrace trace) {
		if (!rendererCache.containsKey(trace.getType())) {
			URI image;
			String text;
			switch (trace.getType()) {
			case ALLOCATION_TRACE:
				image=ImageRepository.getImageURI("profiling/allocation_analysis.gif");
				text=I18n._s("Allocation Analysis");
				break;
			case PERFORMANCE_HOTSPOT_TRACE:
				image=ImageRepository.getImageURI("profiling/performance_analysis.gif");
				text=I18n._s("Performance Hotspot Analysis");
				break;
			case METHOD_PARAMETER_TRACE:
				image=ImageRepository.getImageURI("profiling/method_parameter_analysis.gif");
				text=I18n._s("Method Parameter Analysis");
				break;
			case THREAD_HOTSPOT_TRACE:
				image=ImageRepository.getImageURI("profiling/thread_analysis.gif");
				text=I18n._s("Thread Hotspot Analysis");
				break;
			case GC_TRACE:
				image=ImageRepository.getImageURI("profiling/gc_analysis.gif");
				text=I18n._s("GC Analysis");
				break;
			case IO_TRACE:
				image=ImageRepository.getImageURI("profiling/io_analysis.gif");
				text=I18n._s("File I/O Analysis");
				break;
			case SYNCHRONIZATION_TRACE:
				image=ImageRepository.getImageURI("profiling/synchronization_analysis.png");
				text=I18n._s("Synchronization Analysis");
				break;
			case NETWORK_TRACE:
				image=ImageRepository.getImageURI("profiling/net_analysis.gif");
				text=I18n._s("Network I/O Analysis");
				break;
			case HPROF_DUMP:
				image=ImageRepository.getImageURI("profiling/hprof_dump_analysis.png");
				text=I18n._s("Heap Dump");
				break;
			case CLASS_STATISTIC_TRACE:
				image=ImageRepository.getImageURI("profiling/class_analysis.gif");
				text=I18n._s("Class Statistic Snapshot");
				break;
			case THREAD_DUMP_TRACE:
				image=ImageRepository.getImageURI("profiling/thread_analysis.gif");
				text=I18n._s("Thread Dump Snapshot");
				break;
			case GC_HISTORY_FILE_DUMP:
				image=ImageRepository.getImageURI("profiling/gc_analysis.gif");
				text=I18n._s("GC History File");
				break;
			// Any trace type without its own case gets the generic process icon and a placeholder
			// label, and that row is cached under the type like any other.
			default:
				image=ImageRepository.getImageURI("vm_monitor/process.gif");
				text=I18n._s("Unknown Analysis!!!");
				break;
			}
			rendererCache.put(trace.getType(), new RendererNodeProxy(viewer, image, text));
		}
		return rendererCache.get(trace.getType()).getNode();
	}

	private RendererNode getTargetRenderer(ModelViewer viewer, ProfilingTarget target) {
		// The image key is part of the key, so when a target changes state its icon changes too.
		// For example, "app" plus the online key and "app" plus the suspended key are two entries.
		// The label is not cached because it carries status and progress.
		String cacheKey = target.getTargetName() + getTargetImageKey(target);
		if (!rendererCache.containsKey(cacheKey)) {
			rendererCache.put(cacheKey, new RendererNodeProxy(viewer, getTargetImageURI(target)));
		}
		// getNode(viewer, text) reuses the cached image and spacer and wraps them with a fresh
		// text node, so the label is rebuilt on every call.
		return rendererCache.get(cacheKey).getNode(viewer, getTargetName(target));
	}


	private RendererNode getConfigurationRenderer(ModelViewer viewer, Configuration config) {
		// Without an established connection, every type is drawn with the OFFLINE icon and shares
		// the OFFLINE cache entry.
		Configuration.Type type = config.isConnectionEstablished() ? config.getType() : Configuration.Type.OFFLINE;
		if (!rendererCache.containsKey(type)) {
			rendererCache.put(type, new RendererNodeProxy(viewer, getConfigurationImageURI(type)));
		}
		String text;
		// While the target is still initialising, the label carries its progress; a state of 40
		// gives "40% processed of <display name>".
		if (config.target != null && !config.target.isInitialized()) {
			int initState = config.target.getInitializationState();
			text = I18n._s("{0}% processed of {1}", initState, config.getDisplayName()); //$NON-NLS-1$ //$NON-NLS-2$
		} else {  
			text = config.getDisplayName();
		}
		
		// Connected configurations skip the cache and get a freshly built row with the online icon
		// on each call; the cached type entry is only used when isConnected is false.
		if(config.isConnected()){
			return viewer.newMultiChildNode(new RendererNode[]{viewer.newImageNode(ImageRepository.getImageURI("profiling/online_prof_app.gif"), ""), //$NON-NLS-1$ //$NON-NLS-2$
					viewer.newSpaceNode(4), viewer.newTextNode(text)});
		} else {
			return rendererCache.get(type).getNode(viewer, text);
		}
	}

	/**
	 * For offline targets, or targets with no configuration, the name is treated as a file path
	 * and cut to its last segment using the platform separator; on Unix "/tmp/x/app.prf" becomes
	 * "app.prf".
	 */
	private String getTargetName(ProfilingTarget target) {
		String targetDisplayName = target.getTargetName();
		if (target.getConfiguration()==null || target.getConfiguration().getType()==Configuration.Type.OFFLINE) {
			int index = targetDisplayName.lastIndexOf(File.separatorChar);
			if (index != -1) {
				targetDisplayName = targetDisplayName.substring(index + 1);
			}
		}
		// Terminated is checked before disconnected, so a target that is both shows
		// "<terminated>". Progress is shown only when neither applies.
		if (target.isTerminated()) {
			return I18n._s("<terminated>{0}", targetDisplayName); //$NON-NLS-1$
		} else if (target.isDisconnected()) {
			return I18n._s("<disconnected>{0}", targetDisplayName); //$NON-NLS-1$
		}
		int perCentage = target.getInitializationState();
		// Only exactly 100 counts as finished; any other value, such as 0 or 75, gives the
		// "processed of" label.
		if (perCentage == 100) {
			return targetDisplayName;
		}
		return I18n._s("{0}% processed of {1}", perCentage, targetDisplayName); //$NON-NLS-1$
	}

	/**
	 * Uses the same order of type checks as getRenderedNode, but also handles SnapshotController
	 * nodes. Returns null for nodes that no branch handles.
	 */
	public String getTooltip(Object node) {
		if (node instanceof Configuration) {
			return ((Configuration) node).getDisplayName();
		} else if (node instanceof ProfilingTarget) {
			return ((ProfilingTarget) node).getTargetName();
		} else if (node instanceof AttributeNode) {
			return ((AttributeNode) node).getName();
		} else if (node instanceof SnapshotController) {
			return ConfigurationTreeRenderer.getSnapshotToolTip(((SnapshotController) node).getSnapshot());
		} else if(treeWidget.getViewDataProvider().isViewNode(node)){
			return treeWidget.getViewDataProvider().getViewToolTip(node);
		} 

		return null;
	}

	/**
	 * Returns the URI for the icon of the configuration
	 * 
	 * @param config the {@link Configuration}
	 * @return the URI
	 */
	public static URI getConfigurationImageURI(Configuration config) {
		return getConfigurationImageURI(config.getType());
	}
	
	/**
	 * The switch has no default case, so any type not listed returns the generic configuration
	 * icon. A null type throws NullPointerException at the switch.
	 */
	public static URI getConfigurationImageURI(Configuration.Type cfgType) {
		switch (cfgType) {
		case LOCAL:
			return ImageRepository.getImageURI("profiling/prof_app.gif");
		case PDE:
			return ImageRepository.getImageURI("profiling/pde_app.gif");
		case PDEJUNIT:
			return ImageRepository.getImageURI("profiling/pde_junit_app.gif");
		case JUNIT:
			return ImageRepository.getImageURI("profiling/junit_app.gif");
		case ONLINE:
			return ImageRepository.getImageURI("profiling/offline_prof_app.gif");
		case OFFLINE:
			return ImageRepository.getImageURI("profiling/offline_prof_app.gif");
		case OSGI:
			return ImageRepository.getImageURI("profiling/osgi_app.gif");			
		// NW_CLOUD falls through to HANA_CLOUD, so both use the same cloud icon.
		case NW_CLOUD:			
		case HANA_CLOUD:
			return ImageRepository.getImageURI("profiling/nw_cloud_app.gif");
		}
		return ImageRepository.getImageURI("views/configuration.gif"); //$NON-NLS-1$
	}
	
	/**
	 * Returns the URI for the icon of the {@link ProfilingTarget}.
	 * 
	 * @param target the {@link ProfilingTarget}
	 * @return the URI
	 */
	public static URI getTargetImageURI(ProfilingTarget target) {
		String key = getTargetImageKey(target);
		return key == null ? null : ImageRepository.getImageURI(key);
	}
	
	/**
	 * A target without a configuration gets the disabled file icon, before its type is looked at.
	 */
	public static String getTargetImageKey(ProfilingTarget target) {
		if (target.getConfiguration() == null) {
			return "profiling/prof_file_disabled.gif"; //$NON-NLS-1$
		}
		switch (target.getConfiguration().getType()) {
		case LOCAL:			
		case PDE:
		case PDEJUNIT:
		case JUNIT:
		case ONLINE:
		case OSGI:
		case NW_CLOUD:
		case HANA_CLOUD:
			// For live types, terminated or disconnected wins over suspended, so a target that is
			// both terminated and suspended shows the terminated icon.
			return target.isTerminated() || target.isDisconnected() ? "profiling/online_target_terminated.gif" : (target.isSuspended() ? "profiling/online_target_suspended.gif" : "profiling/online_target.gif"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		case OFFLINE:
			return "profiling/prof_file.gif"; //$NON-NLS-1$
		}
		// Reached only for configuration types missing from the switch above.
		return "profiling/online_target.gif"; //$NON-NLS-1$
	}
	
	/**
	 * Returns the image for the icon of the configuration
	 * 
	 * @param config the {@link Configuration}
	 * @return the image
	 */
	public static Image getConfigurationImage(Configuration config) {
		return ProfilingIconsPlugin.getImage(getConfigurationImageKey(config));
	}
	
	/**
	 * Connection state is checked first, so any unconnected configuration gets the offline icon
	 * whatever its type. Unlike getConfigurationImageURI(Type), this maps ONLINE to the online
	 * icon.
	 */
	public static String getConfigurationImageKey(Configuration config) {
		if (!config.isConnectionEstablished()) {
			return "profiling/offline_prof_app.gif"; //$NON-NLS-1$
		}
		switch (config.getType()) {
		case LOCAL:
			return "profiling/prof_app.gif";
		case PDE:
			return "profiling/pde_app.gif";
		case PDEJUNIT:
			return "profiling/pde_junit_app.gif";
		case JUNIT:
			return "profiling/junit_app.gif";
		case ONLINE:
			return "profiling/online_prof_app.gif";
		case OFFLINE:
			return "profiling/offline_prof_app.gif";
		case OSGI:
			return "profiling/osgi_app.gif";
		case NW_CLOUD:
		case HANA_CLOUD:
			return "profiling/nw_cloud_app.gif";
		}
		return "views/configuration.gif"; //$NON-NLS-1$
	}
	
	/**
	 * Returns the image key for the icon of the {@link Snapshot}.
	 * 
	 * @param snapshot the {@link Snapshot}
	 * @return the image key
	 */
	public static String getSnapshotImageKey(Snapshot snapshot) {
		// The first matching instanceof decides the key. PerformanceHotspot and ThreadHotspot
		// snapshots share one icon, and any unlisted snapshot class gets the generic snapshot
		// icon.
		if (snapshot instanceof AllocationSnapshot) {
			return "profiling/allocation_snapshot.gif"; //$NON-NLS-1$
		} else if (snapshot instanceof PerformanceHotspotSnapshot) {
			return "profiling/performance_snapshot.gif"; //$NON-NLS-1$
		} else if (snapshot instanceof ThreadHotspotSnapshot) {
			return "profiling/performance_snapshot.gif"; //$NON-NLS-1$
		} else if (snapshot instanceof MethodParameterSnapshot) {
			return "profiling/method_parameter_snapshot.gif"; //$NON-NLS-1$
		} else if (snapshot instanceof IOSnapshot) {
			return "profiling/io_snapshot.gif"; //$NON-NLS-1$
		} else if (snapshot instanceof ClsSnapshot) {
			return "profiling/classstatistic_snapshot.gif"; //$NON-NLS-1$
		} else if (snapshot instanceof SynchronizationSnapshot) {
			return "profiling/sync_snapshot.gif"; //$NON-NLS-1$
		} else if (snapshot instanceof NetworkSnapshot){
			return "profiling/net_snapshot.gif"; //$NON-NLS-1$
		} else if (snapshot instanceof HprofDumpSnapshot) {
			return "profiling/hprof_dump_snapshot.png"; //$NON-NLS-1$
		} else if (snapshot instanceof ThreadDumpSnapshot) {
			return "profiling/thread_dump_snapshot.png"; //$NON-NLS-1$
		} else if (snapshot instanceof GcSnapshot) {
			return "profiling/gc_snapshot.gif"; //$NON-NLS-1$
		}
		return "profiling/snapshot.gif"; //$NON-NLS-1$
	}
	
	/**
	 * Returns the image for the icon of the {@link Snapshot}.
	 * 
	 * @param snapshot the {@link Snapshot}
	 * @return the image
	 */
	public static Image getSnapshotImage(Snapshot snapshot) {
		return ProfilingIconsPlugin.getImage(getSnapshotImageKey(snapshot));
	}
	
	/**
	 * Returns the URI for the icon of the {@link Snapshot}.
	 * 
	 * @param snapshot the {@link Snapshot}
	 * @return the URI
	 */
	public static URI getSnapshotImageURI(Snapshot snapshot) {
		return ImageRepository.getImageURI(getSnapshotImageKey(snapshot));
	}
	
	/**
	 * Builds "[name]" and a blank line, then up to two indented metric lines chosen by snapshot
	 * class. Other classes, such as heap or thread dumps, get only the header. The formatters
	 * differ in unit: sample time is read as milliseconds, blocked time as nanoseconds, and GC
	 * duration as microseconds.
	 */
	public static String getSnapshotToolTip(Snapshot snapshot) {
		StringBuilder result=new StringBuilder();
		result.append('[');
		result.append(snapshot.getName());
		result.append("]\n\n   "); //$NON-NLS-1$
		// An allocation snapshot gives "[name]\n\n   Allocated Objects: …\n   Allocated Bytes: …\n
		// ", and the other branches follow the same indentation pattern.
		if (snapshot instanceof AllocationSnapshot) {
			AllocationSnapshot allocSnp=(AllocationSnapshot) snapshot;
			result.append(I18n._s("Allocated Objects: {0}", DataFormatter.getNumberText(allocSnp.getObjects())));
			result.append("\n   "); //$NON-NLS-1$
			result.append(I18n._s("Allocated Bytes: {0}", DataFormatter.getNrOfBytesText(allocSnp.getBytes())));
			result.append("\n "); //$NON-NLS-1$
		} else if (snapshot instanceof PerformanceHotspotSnapshot) {
			PerformanceHotspotSnapshot prfSnp=(PerformanceHotspotSnapshot) snapshot;
			result.append(I18n._s("Samples: {0}", DataFormatter.getNumberText(prfSnp.getNrOfSamples())));
			result.append("\n   "); //$NON-NLS-1$
			result.append(I18n._s("Duration: {0}", DataFormatter.getMillisDurationTextHMS(prfSnp.getSampleTime())));
			result.append("\n "); //$NON-NLS-1$
		} else if (snapshot instanceof MethodParameterSnapshot) {
			MethodParameterSnapshot mptSnp=(MethodParameterSnapshot) snapshot;
			result.append(I18n._s("Invocations: {0}", DataFormatter.getNumberText(mptSnp.getNrOfInvocations())));
			result.append("\n "); //$NON-NLS-1$
		} else if (snapshot instanceof IOSnapshot) {
			IOSnapshot ioSnp=(IOSnapshot) snapshot;
			result.append(I18n._s("Read Bytes: {0}", DataFormatter.getNrOfBytesText(ioSnp.getNrOfReadBytes())));
			result.append("\n   "); //$NON-NLS-1$
			result.append(I18n._s("Written Bytes: {0}", DataFormatter.getNrOfBytesText(ioSnp.getNrOfWrittenBytes())));
			result.append("\n "); //$NON-NLS-1$
		} else if (snapshot instanceof SynchronizationSnapshot) {
			SynchronizationSnapshot syncSnp=(SynchronizationSnapshot) snapshot;
			result.append(I18n._s("Blocked Time: {0}", DataFormatter.getNanosDurationText(syncSnp.getBlockedTime())));
			result.append("\n   "); //$NON-NLS-1$
			result.append(I18n._s("Block Count: {0}", DataFormatter.getNumberText(syncSnp.getBlockedEvents())));
			result.append("\n "); //$NON-NLS-1$
		} else if (snapshot instanceof NetworkSnapshot){
			NetworkSnapshot netSnp=(NetworkSnapshot) snapshot;
			result.append(I18n._s("Read Bytes: {0}", DataFormatter.getNrOfBytesText(netSnp.getNrOfReadBytes())));
			result.append("\n   "); //$NON-NLS-1$
			result.append(I18n._s("Written Bytes: {0}", DataFormatter.getNrOfBytesText(netSnp.getNrOfWrittenBytes())));
			result.append("\n "); //$NON-NLS-1$
		} else if (snapshot instanceof GcSnapshot) {
			GcSnapshot gcSnp=(GcSnapshot) snapshot;
			result.append(I18n._s("Number of GCs: {0}", DataFormatter.getNumberText(gcSnp.getNrOfGcsTotal())));
			result.append("\n   "); //$NON-NLS-1$
			result.append(I18n._s("Duration: {0}", DataFormatter.getMicrosDurationText(gcSnp.getDurationTotal())));
			result.append("\n "); //$NON-NLS-1$
		}
		return result.toString();
	}

	/**
	 * Holds one image-spacer-text row. Rows whose text never varies are handed out as is, and rows
	 * with varying text are rebuilt around the cached image and spacer.
	 */
	private class RendererNodeProxy {
		MultiChildNode<?>	node;

		/**
		 * Creates the renderer nodes (Image-Space-Text).
		 */
		RendererNodeProxy(ModelViewer viewer, URI image, String text) {
			// A null text becomes an empty string, so the row always has exactly three children.
			node = viewer.newMultiChildNode(new RendererNode[] { 
				viewer.newImageNode(image, ""), //$NON-NLS-1$
				viewer.newSpaceNode(4), 
				viewer.newTextNode(text == null ? "" : text) //$NON-NLS-1$
			});
		}

		RendererNodeProxy(ModelViewer viewer, URI image) {
			this(viewer, image, null);
		}

		/**
		 * Returns the same shared instance on every call, so callers see one node object per cache
		 * key.
		 */
		RendererNode getNode() {
			return node;
		} 

		/**
		 * Relies on children[0] being the image and children[1] the spacer, as the constructor
		 * always builds them. Only the third child is replaced, and the cached row itself is left
		 * unchanged.
		 */
		RendererNode getNode(ModelViewer viewer, String text) {
			TextNode textNode = viewer.newTextNode(text == null ? "" : text);
			RendererNode[] children = node.getChildren();
			return viewer.newMultiChildNode(new RendererNode[] {
				children[0], children[1], textNode 
			});
		}

	}
}
