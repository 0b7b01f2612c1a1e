/*
 * Builds a tree of GC attributes for one GC type and lets the user arrange chosen attributes into
 * titled groups, each drawn as one graph. The tree has two roots: statistic attributes and event
 * time series. Each attribute node stores its time-series index as its data. That index is the key
 * for restoring a selection or preset into nodes and for turning the dialog result back into a
 * GcTimeSeriesSelection. Additions to a group are limited so that its nodes cover at most two
 * attribute base types. Presets go through the shared preset store, and the initial selection is
 * applied only after the top controls are created.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.gc;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.icons.ImageRepository;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.memory.event.GcType;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.gc.Attribute;
import com.sap.jvm.profiling.presentation.typed.gc.GcStatisticAttribute;
import com.sap.jvm.profiling.presentation.typed.gc.GcStatisticAttributeGroup;
import com.sap.jvm.profiling.presentation.typed.gc.GcTimeSeriesMetaData;
import com.sap.jvm.profiling.presentation.typed.gc.GcTimeSeriesSelection;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.widgets.common.PresetSelection;
import com.sap.jvm.profiling.ui.widgets.dialogs.treeitemselection.GroupedTreeItemSelection;
import com.sap.jvm.profiling.ui.widgets.dialogs.treeitemselection.Node;
import com.sap.jvm.profiling.ui.widgets.dialogs.treeitemselection.SelectionGroup;
import com.sap.jvm.profiling.ui.widgets.dialogs.treeitemselection.TreeItemSelectionDialog;
import com.sap.jvm.profiling.ui.widgets.dialogs.treeitemselection.TreeViewer;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.widgets.Shell;

public class GcTimeSeriesSelectionDialog extends GroupedTreeItemSelection implements PresetSelection.ConfigurableWithPresets {

	/**
	 * Highest number of distinct attribute base types per group, one for each y-axis (primary and
	 * secondary), as the rejection messages state.
	 */
	public static final int MAX_TYPES_PER_GROUP = 2;
	
	/**
	 * Shared singleton, so presets saved from one dialog instance are listed by every other.
	 */
	private GcTimeSeriesSelectionPresetStore presetStore = GcTimeSeriesSelectionPresetStore.getInstance();
	private PresetSelection presetSelection;
	/**
	 * Stored by the constructor and applied only in createTopControls.
	 */
	private GcTimeSeriesSelection initialSelection;
	private ProfilingSession session;

	/**
	 * Builds the full attribute tree for gcType up front; the initial selection is not applied
	 * here.
	 */
	public GcTimeSeriesSelectionDialog(GcType gcType, ProfilingSession session, GcTimeSeriesSelection initialSelection) {
		super(false, new CustomNodeRenderer());
		this.session = session;
		setAvailableItems(getAvailableNodes(gcType));
		this.initialSelection = initialSelection;
	}
	
	/**
	 * The super call runs first so the form exists before the preset bar is placed at its top
	 * right; the initial selection is applied last.
	 */
	protected void createTopControls(ViewForm mainForm) {
		super.createTopControls(mainForm);
		presetSelection = new PresetSelection(mainForm, SWT.NONE, this);
		presetSelection.setText(I18n._s("Selection presets"));
		presetSelection.setDeleteConfirmMessage(I18n._ts(I18n.TextType.XMSG, "Do you really want to delete the attribute selection preset {0}?"));
		presetSelection.setOverwriteConfirmMessage(I18n._ts(I18n.TextType.XMSG, "Do you really want to change the attribute selection of preset {0}?"));
		presetSelection.setEnableSave(true);
		mainForm.setTopRight(presetSelection);
		this.setSelection(initialSelection);
	}
	
	public void setBranding(Shell shell, TreeItemSelectionDialog<List<SelectionGroup>> dlg) {
		shell.setText(I18n._s("Custom GC Attribute Graphs"));
		shell.setImage(ProfilingIconsPlugin.getImage("navigation/select_graph.png"));
		dlg.setTitleImage(ProfilingIconsPlugin.getImage("profiling/gc_trace_wiz.png"));
		dlg.setTitle(I18n._ts(I18n.TextType.XGRP, "Select GC attributes and arrange them in graphs."));
	}
	
	/**
	 * Returns null when the dialog is cancelled or gives no result; otherwise its groups are
	 * converted into areas of time-series indices.
	 */
	public static GcTimeSeriesSelection getSelection(Shell shell, GcType gcType, ProfilingSession profilingSession, GcTimeSeriesSelection initialSelection) {
		GcTimeSeriesSelectionDialog handler = new GcTimeSeriesSelectionDialog(gcType, profilingSession, initialSelection);
		int returnCode = TreeItemSelectionDialog.open(shell, handler);
		if (returnCode == Window.CANCEL) {
			return null;
		} else {
			List<SelectionGroup> nodesSelection = handler.getSelectionResult();
			if (nodesSelection == null) {
				return null;
			} else {
				return getSeriesSelection(nodesSelection);
			}
		}
	}
	
	/**
	 * Each area becomes a group that keeps its title even if none of its indices match. Indices
	 * missing from the tree are dropped silently here, whereas loadPreset counts them.
	 */
	private void setSelection(GcTimeSeriesSelection selection) {
		List<Node> availableNodes = getAvailableItems();
		List<SelectionGroup> nodesSelection = new ArrayList<SelectionGroup>();
		if (selection != null) {
			for (GcTimeSeriesSelection.Area area : selection.getAreas()) {
				SelectionGroup nodesGroup = new SelectionGroup();
				nodesGroup.setGroupTitle(area.getTitle());
				nodesSelection.add(nodesGroup);
				for (int seriesIndex : area.getTimeSeries()) {
					Node found = findNodeForTimeSeries(seriesIndex, availableNodes);
					if (found != null) {
						nodesGroup.getGroupContent().add(found);
					}
				}
			}
		}
		// Calls the inherited overload with the rebuilt group list; a null selection yields an
		// empty list.
		setSelection(nodesSelection);
	}
	
	/**
	 * Depth-first pre-order search that returns the first match. A node's own data is checked
	 * before its children, and nodes with null or non-Integer data never match because
	 * Integer.equals compares values.
	 */
	private Node findNodeForTimeSeries(Integer seriesIndex, List<Node> availableNodes) {
		for (Node node : availableNodes) {
			if (seriesIndex.equals(node.getData())) {
				return node;
			} else if (node.hasChildren()) {
				Node foundInSubtree = findNodeForTimeSeries(seriesIndex, node.getChildren());
				if (foundInSubtree != null) {
					return foundInSubtree;
				}
			}
		}
		return null;
	}
	
	/**
	 * Groups with no nodes are skipped, so there can be fewer areas than groups, and nodes whose
	 * data is not an Integer are ignored. Example: A{3,7}, B{}, C{5} gives areas A[3,7] and C[5].
	 */
	private static GcTimeSeriesSelection getSeriesSelection(List<SelectionGroup> nodesSelection) {
		GcTimeSeriesSelection seriesSelection = new GcTimeSeriesSelection();
		for (SelectionGroup nodeGroup : nodesSelection) {
			List<Node> nodes = nodeGroup.getGroupContent();
			if (!nodes.isEmpty()) {
				List<Integer> timeSeries = new ArrayList<Integer>();
				for (Node node : nodes) {
					Object data = node.getData();
					if (data instanceof Integer) {
						timeSeries.add((Integer) data);
					}
				}
				int[] seriesIdx = new int[timeSeries.size()];
				for (int i = 0; i < seriesIdx.length; i++) {
					seriesIdx[i] = timeSeries.get(i);
				}
				seriesSelection.addArea(nodeGroup.getGroupTitle(), seriesIdx);
			}
		}
		return seriesSelection;
	}
	
	/**
	 * Attributes with a negative time-series index are left out, and a group node is attached to
	 * its root only if it ends up with at least one child. Both roots are returned even if they
	 * are empty.
	 */
	private List<Node> getAvailableNodes(GcType gcType) {
		Node statisticRoot = new Node(null, I18n._ts(I18n.TextType.XTND, "GC Statistic"), I18n._ts(I18n.TextType.XTOL, "GC statistic attributes"));
		statisticRoot.setExpanded(true);
		{
			GcStatisticAttributeGroup[] groups = GcStatisticAttributeGroup.getGroups(gcType, session);
			for (int i = 0; i < groups.length; i++) {
				Node groupNode = new Node(statisticRoot, groups[i].getDescription(session), groups[i].getDescription(session));
				groupNode.setExpanded(false);
				GcStatisticAttribute[] attributes = groups[i].getAttributes();
				for (GcStatisticAttribute attribute : attributes) {
					if (attribute.getTimeSeriesIndex() >= 0) {
						Node attributeNode = new Node(groupNode, attribute.getShortDescription(session), attribute.getLongDescription(session));
						groupNode.addChild(attributeNode);
						attributeNode.setData(attribute.getTimeSeriesIndex());
						if (attribute.hasSubAttributes()) {
							// Sub-attributes of a top-level attribute go beside it under the group
							// node, not under the attribute node; deeper levels nest normally in
							// addSubNodes.
							addSubNodes(attribute.getSubAttributes(), groupNode);
						}
					}
				}
				if (groupNode.hasChildren()) {
					statisticRoot.addChild(groupNode);
				}
			}
		}
		Node eventsRoot = new Node(null, I18n._ts(I18n.TextType.XTND, "GC Events"), I18n._ts(I18n.TextType.XTOL, "GC event attributes"));
		eventsRoot.setExpanded(true);
		{
			GcTimeSeriesMetaData.Group[] groups = GcTimeSeriesMetaData.getGroups(gcType, session);
			for (int i = 0; i < groups.length; i++) {
				Node groupNode = new Node(eventsRoot, groups[i].getName(), groups[i].getName());
				groupNode.setExpanded(false);
				addRecursively(groupNode, groups[i]);
				if (groupNode.hasChildren()) {
					eventsRoot.addChild(groupNode);
				}
			}
		}
		ArrayList<Node> result = new ArrayList<Node>(2);
		result.add(statisticRoot);
		result.add(eventsRoot);
		return result;
	}
	
	/**
	 * A sub-attribute with a negative index is skipped together with all its descendants. Nested
	 * sub-attributes are read through a cast to GcStatisticAttribute.
	 */
	private void addSubNodes(Attribute<GcStatistic>[] subAttributes, Node parentNode) {
		for (Attribute<GcStatistic> attribute : subAttributes) {
			if (attribute.getTimeSeriesIndex() >= 0) {
				Node attributeNode = new Node(parentNode, attribute.getShortDescription(session), attribute.getLongDescription(session));
				parentNode.addChild(attributeNode);
				attributeNode.setData(attribute.getTimeSeriesIndex());
				if (attribute.hasSubAttributes()) {
					addSubNodes(((GcStatisticAttribute)attribute).getSubAttributes(), attributeNode);
				}
			}
		}
	}
	
	/**
	 * Member indices become leaves before any subgroups, each labelled from
	 * ATTRIBUTE_FOR_TIMESERIES. Subgroup nodes are kept only if the recursion gave them children,
	 * so empty branches are pruned at every level.
	 */
	private void addRecursively(Node groupNode, GcTimeSeriesMetaData.Group group) {
		List<Integer> members = group.getMembers();
		for (int timeSeriesIdx : members) {
			Attribute<?> attribute = GcTimeSeriesMetaData.ATTRIBUTE_FOR_TIMESERIES[timeSeriesIdx];
			Node newNode = new Node(groupNode, attribute.getShortDescription(session), attribute.getLongDescription(session));
			groupNode.addChild(newNode);
			newNode.setData(timeSeriesIdx);
		}
		List<GcTimeSeriesMetaData.Group> subGroups = group.getSubGroups();
		for (GcTimeSeriesMetaData.Group subGroup : subGroups) {
			Node newNode = new Node(groupNode, subGroup.getName(), subGroup.getName());
			addRecursively(newNode, subGroup);
			if (newNode.hasChildren()) {
				groupNode.addChild(newNode);
			}
		}
	}
	
	/**
	 * OK is enabled only when the groups together hold at least one node. Saving a preset is
	 * re-enabled on every state change.
	 */
	@Override
	public void updateState(TreeItemSelectionDialog<List<SelectionGroup>> dialog) {
		List<SelectionGroup> selection = getSelectionResult();
		int selectionTotal = 0;
		for (SelectionGroup group : selection) {
			selectionTotal += group.getGroupContent().size();
		}
		dialog.setButtonState(IDialogConstants.OK_ID, selectionTotal > 0);
		if (selectionTotal > 0) {
			dialog.setMessage(null, IMessageProvider.INFORMATION);
		} else {
			dialog.setMessage(I18n._ts(I18n.TextType.XMSG, "All graphs are empty. Create graphs by adding attributes."), IMessageProvider.INFORMATION);
		}
		if (presetSelection != null) {
			presetSelection.setEnableSave(true);
		}
	}

	/**
	 * Gives the same result as checkIsAddable but without showing any dialog message.
	 */
	@Override
	public List<Node> getAddableNodes(List<Node> availableNodes, SelectionGroup group) {
		return nodesCheckImpl(availableNodes, group, false);
	}
	
	/**
	 * True when at least one of the nodes survives the duplicate and type checks; the reason for
	 * any rejection is shown in the dialog.
	 */
	@Override
	public boolean checkIsAddable(List<Node> nodes, SelectionGroup group) {
		return !nodesCheckImpl(nodes, group, true).isEmpty();
	}
	
	/**
	 * First drops nodes already in the group, matched by equals. If the group's types plus the
	 * candidates' types fit the limit, every remaining candidate is allowed. Otherwise candidates
	 * are taken in order, whatever their type, until the group has two types. The rest are kept
	 * only if their type is one of those two. Example: group {A}, candidates [B1, C1, B2, A1]
	 * gives B1 taken, types {A,B}, then B2 and A1 kept; C1 is rejected, so rejected = 4 - 3 = 1.
	 */
	private List<Node> nodesCheckImpl(List<Node> nodes, SelectionGroup group, boolean showMessages) {
		String message = null;
		boolean oneNode = nodes.size() == 1;
		LinkedList<Node> candidates = new LinkedList<Node>(nodes);
		candidates.removeAll(group.getGroupContent());
		if (candidates.isEmpty()) {
			message = I18n._ssn("The choosen attribute is already selected for this graph.", "All of the choosen attributes are already selected for this graph.", nodes.size());
		} else if (candidates.size() < nodes.size()) {
			message = I18n._ssn(
				"One of the choosen {1} attributes is already selected for this graph.",
				"{0} of the choosen {1} attributes are already selected for this graph.",
				nodes.size() - candidates.size(), nodes.size() - candidates.size(), nodes.size());
		}
		
		// Nodes whose index maps to no attribute contribute no type and so never count toward the
		// limit.
		HashSet<Class<? extends ProviderEntry>> groupTypes = getTypesSet(group.getGroupContent());
		HashSet<Class<? extends ProviderEntry>> candidateNodesTypes = getTypesSet(candidates);
		
		HashSet<Class<? extends ProviderEntry>> union = new HashSet<Class<? extends ProviderEntry>>();
		union.addAll(groupTypes);
		union.addAll(candidateNodesTypes);
		if (union.size() <= MAX_TYPES_PER_GROUP) {
			// all nodes can be added.
			if (showMessages) {
				getDialog().setMessage(message, IMessageProvider.INFORMATION);
			}
			return candidates;
		} else {
			int candidatesSize = candidates.size();
			ArrayList<Node> allowedNodes = new ArrayList<Node>();
			// groupTypes is filled here in place, so the filter below uses the completed pair of
			// types.
			while (groupTypes.size() < MAX_TYPES_PER_GROUP) {
				// add any node of the others to the group
				Node first = candidates.removeFirst();
				allowedNodes.add(first);
				groupTypes.add(getType(first));
			}
			allowedNodes.addAll(getFilteredNodes(candidates, groupTypes));
			if (showMessages) {
				// Appends to any duplicate notice so that both reasons appear, on separate lines.
				message = message != null ? message + "\n" : "";
				if (oneNode) {
					message += I18n._s("The attribute can't be added because a graph may contain at most two different types of attributes (for primary and secondary y-axis).");
				} else {
					// Counts only candidates rejected for type; nodes already in the group are not
					// included.
					int rejected = candidatesSize - allowedNodes.size();
					message += I18n._ssn(
						"One attribute can't be added because a graph may contain at most two different types of attributes (for primary and secondary y-axis).",
						"{0} attributes can't be added because a graph may contain at most two different types of attributes (for primary and secondary y-axis).", rejected, rejected);
				}
				getDialog().setMessage(message, IMessageProvider.INFORMATION);
			}
			return allowedNodes;
		}
	}
	
	/**
	 * With overflow, reports that the remainder went to a subsequent graph; otherwise reports how
	 * many attributes were added to the named graph.
	 */
	public void setDialogMessageAdd(TreeItemSelectionDialog<List<SelectionGroup>> dialog, int added, int overflow, String groupTitle) {
		if (overflow > 0) {
			dialog.setMessage(I18n._ssn(
				"Added {0} of {1} attributes to graph \"{2}\". " +
				"The one remaining attribute was added to a subsequent graph because a graph may contain at most two different types of attributes (for primary and secondary y-axis).",
				"Added {0} of {1} attributes to graph \"{2}\". " +
				"The remaining {3} attributes were added to subsequent graph because a graph may contain at most two different types of attributes (for primary and secondary y-axis).",
				overflow, added, added + overflow, groupTitle, overflow));
		} else {
			dialog.setMessage(I18n._ssn(
				"One attribute added to graph \"{1}\"",
				"{0} attributes added to graph \"{1}\"",
				added, added, groupTitle));
		}
	}
	
	/**
	 * Only empty titles are replaced, numbered from 1 by list position. For example, an untitled
	 * third group becomes "Attributes Graph 3".
	 */
	public void updateGroupTitles(List<SelectionGroup> groups) {
		for (int i = 0; i < groups.size(); i++) {
			SelectionGroup group = groups.get(i);
			String oldTitle = group.getGroupTitle();
			if (oldTitle.length() == 0) {
				group.setGroupTitle(I18n._ts(I18n.TextType.XGRP, "Attributes Graph {0}", i+1));
			}
		}
	}
	
	/**
	 * Keeps the input order and only those nodes whose base type is in allowedTypes.
	 */
	private List<Node> getFilteredNodes(List<Node> availableNodes, HashSet<Class<? extends ProviderEntry>> allowedTypes) {
		ArrayList<Node> result = new ArrayList<Node>();
		for (Node node : availableNodes) {
			if (allowedTypes.contains(getType(node))) {
				result.add(node);
			}
		}
		return result;
	}
	
	private HashSet<Class<? extends ProviderEntry>> getTypesSet(List<Node> list) {
		HashSet<Class<? extends ProviderEntry>> result = new HashSet<Class<? extends ProviderEntry>>();
		for (Node node : list) {
			Class<? extends ProviderEntry> type = getType(node);
			if (type != null) {
				result.add(type);
			}
		}
		return result;
	}
	
	/**
	 * Unboxes the node data, so it applies only to nodes that carry a time-series index. Returns
	 * null when the table has no attribute at that index.
	 */
	@SuppressWarnings("unchecked")
	private Class<? extends ProviderEntry> getType(Node node) {
		int timeSeriesIdx = (Integer) node.getData();
		Attribute<?> attribute = GcTimeSeriesMetaData.ATTRIBUTE_FOR_TIMESERIES[timeSeriesIdx];
		if (attribute != null) {
			return (Class<? extends ProviderEntry>) attribute.getBaseType();
		} else {
			return null;
		}
	}

	/**
	 * Works like the private setSelection but counts indices not found in the tree. Example: areas
	 * [3,9] and [4] with 9 missing give total 3 and notFound 1, which shows a warning; groups are
	 * kept even when left empty.
	 */
	public void loadPreset(String presetName) {
		GcTimeSeriesSelectionPreset preset = presetStore.getPreset(presetName);
		GcTimeSeriesSelection selection = preset.getSelection();
		List<Node> availableNodes = getAvailableItems();
		int notFound = 0;
		int total = 0;
		List<SelectionGroup> result = new ArrayList<SelectionGroup>();
		for (GcTimeSeriesSelection.Area area : selection.getAreas()) {
			
			SelectionGroup nodesGroup = new SelectionGroup();
			nodesGroup.setGroupTitle(area.getTitle());
			int[] series = area.getTimeSeries();
			total += series.length;
			for (int i = 0; i < series.length; i++) {
				Node found = findNodeForSeries(series[i], availableNodes);
				if (found != null) {
					nodesGroup.getGroupContent().add(found);
				} else {
					notFound++;
				}
			}
			result.add(nodesGroup);
		}
		setSelection(result);
		if (notFound > 0) {
			getDialog().setMessage(
					I18n._ts(I18n.TextType.XMSG, "{0} of the {1} selected attributes in preset '{2}' could not be found.\n" +
							"Probably this preset was created for another GC type.", notFound, total, presetName), 
					IMessageProvider.WARNING);
		}
	}
	
	/**
	 * Same search as findNodeForTimeSeries, taking a primitive index and checking the data type
	 * with instanceof.
	 */
	private Node findNodeForSeries(int seriesIdx, List<Node> availableNodes) {
		for (Node node : availableNodes) {
			Object data = node.getData();
			if (data instanceof Integer && ((Integer)data).intValue() == seriesIdx) {
				return node;
			} else if (node.hasChildren()) {
				Node foundInSubtree = findNodeForSeries(seriesIdx, node.getChildren());
				if (foundInSubtree != null) {
					return foundInSubtree;
				}
			}
		}
		return null;
	}

	/**
	 * Takes a snapshot of the current groups as a user preset; empty groups are dropped by
	 * getSeriesSelection.
	 */
	public void savePreset(String presetName) {
		GcTimeSeriesSelectionPreset preset = new GcTimeSeriesSelectionPreset(
				presetName, true, getSeriesSelection(getSelectionResult()));
		presetStore.addPreset(preset);
	}

	public void loadDefaults(String presetName) {
	}

	/**
	 * No preset here has defaults, which matches GcTimeSeriesSelectionPreset.hasDefault.
	 */
	public boolean hasDefault(String presetName) {
		return false;
	}

	public void deletePreset(String presetName) {
		presetStore.deletePreset(presetName);
	}

	public String[] getAvailablePresetNames() {
		return presetStore.getAvailablePresetNames(true);
	}
	
	/**
	 * Builds one composite renderer node lazily on first use and then only resets its two texts,
	 * so the same RendererNode instance is returned for every node.
	 */
	private static class CustomNodeRenderer extends TreeViewer.NodeRenderer {
		private TextNode itemNode;
		private TextNode pathNode;
		private RendererNode rendererNode;

		/**
		 * Layout: item text in bold at one size smaller, a 5-unit space, an arrow image, a 2-unit
		 * space, then the path in italics at one size smaller.
		 */
		private void init(ModelViewer viewer) {
			itemNode = viewer.newTextNode(null);
			pathNode = viewer.newTextNode(null);
			rendererNode = 
				viewer.newMultiChildNode(new RendererNode [] {
						viewer.newFontSizeChangeNode(-1, viewer.newChangeBoldNode(true, itemNode)),
						viewer.newSpaceNode(5),
						viewer.newImageNode(ImageRepository.getImageURI("decorators/next.gif"), ""),
						viewer.newSpaceNode(2),
						viewer.newFontSizeChangeNode(-1, viewer.newChangeItalicsNode(true, pathNode)),
				});
		}

		public RendererNode getRendererNode(ModelViewer viewer, Node node) {
			if (itemNode == null) {
			    init(viewer);
			}
			itemNode.setText(node.getText());
			// Climbs to the top root and its direct child, so the node needs a grandparent.
			// Example: the leaf under GC Events > G > Sub ends with first = GC Events and second =
			// G, giving the path "GC Events - G".
			Node second = node.getParent();
			Node first = second.getParent();
			while (first.getParent() != null) {
				second = first;
				first = first.getParent();
			}
			pathNode.setText(first.getText() + " - " + second.getText());
			return rendererNode;
		}
	}

}
