/*
 * Lets the user pick which GC trace table columns to show, grouped in a tree selection dialog, and
 * saves or loads those picks as named presets. A subclass calls init with the available nodes, an
 * initial selection string and an optional preset, and supplies the preset store. When the top
 * controls are built, the preset or the selection string is applied. getColumnVisibility then
 * opens the dialog and turns the chosen nodes into a pipe-separated string of column ids. Dialog
 * messages share lastMessageLevel, so a higher-level message is not overwritten by a lower one.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.gc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.widgets.common.PresetSelection;
import com.sap.jvm.profiling.ui.widgets.common.PresetsStore;
import com.sap.jvm.profiling.ui.widgets.dialogs.treeitemselection.GroupedTreeItemSelection;
import com.sap.jvm.profiling.ui.widgets.dialogs.treeitemselection.Node;
import com.sap.jvm.profiling.ui.widgets.dialogs.treeitemselection.SelectionGroup;
import com.sap.jvm.profiling.ui.widgets.dialogs.treeitemselection.TreeItemSelectionDialog;
import com.sap.jvm.profiling.ui.widgets.dialogs.treeitemselection.TreeViewer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.widgets.Shell;

/**
 * Base class that allows to select the columns in the GC trace table.
 */
public abstract class GcColumnVisibilityDialogBase extends GroupedTreeItemSelection implements PresetSelection.ConfigurableWithPresets {

	/**
	 * Filled by init from getPresetStore. Every preset callback dereferences it, so init must run
	 * before the dialog is built.
	 */
	private PresetsStore<? extends GcStatisticColumnVisibilityPreset> presetStore;
	protected PresetSelection presetSelection;
	
	/**
	 * Pipe-separated column ids. createTopControls splits this string when no preset is given, so
	 * it must be non-null in that case.
	 */
	private String initialSelection;
	/**
	 * Set to null once it has been applied, so a later rebuild of the top controls falls back to
	 * initialSelection.
	 */
	private GcStatisticColumnVisibilityPreset initialPreset;

	/**
	 * Highest message level shown so far. setDialogMessage ignores any message below it, and
	 * updateState sets it back to 0 once columns are selected.
	 */
	private int lastMessageLevel = 0;
	
	/**
	 * Copy of the flattened selection from the last updateState call, used to skip work when
	 * nothing has changed.
	 */
	private List<Node> lastSelection;
	
	public GcColumnVisibilityDialogBase() {
		super(true, new TreeViewer.FlatContentRenderer(1));
	}

	/**
	 * Must be called before the dialog opens, because createTopControls reads the values stored
	 * here.
	 */
	protected void init(List<Node> availableNodes, String selection, GcStatisticColumnVisibilityPreset preset) {
		presetStore = getPresetStore();
		
		setAvailableItems(availableNodes);
		initialSelection = selection;
		initialPreset = preset;
	}

	protected abstract PresetsStore<? extends GcStatisticColumnVisibilityPreset> getPresetStore();
	
	@Override
	protected void createTopControls(ViewForm mainForm) {
		super.createTopControls(mainForm);
		
		// Add control to save/load selections (presets)
		String initialPresetName = (initialPreset == null) ? null : initialPreset.getName();
		presetSelection = new PresetSelection(mainForm, SWT.NONE, this, initialPresetName);
		presetSelection.setText(I18n._s("Selection presets"));
		presetSelection.setDeleteConfirmMessage(I18n._ts(TextType.XMSG,
				"Do you really want to delete the columns selection preset \"{0}\"?"));
		presetSelection.setResetConfirmMessage(I18n._ts(TextType.XMSG,
				"Do you want to reset the default columns selection to predefined values?"));
		presetSelection.setOverwriteConfirmMessage(I18n._ts(TextType.XMSG,
				"Do you really want to change the columns selection of preset \"{0}\"?"));
		presetSelection.setEnableSave(true);
		mainForm.setTopRight(presetSelection);

		// A preset takes priority over the plain selection string.
		if (initialPreset != null) {
			// FIXME also cope with not found preset
			loadPreset(initialPreset.getName());
			initialPreset = null;
		} else {
			// The bar is wrapped in a character class because a bare | means alternation in a
			// regex. For example, "a|b" becomes ["a","b"].
			setSelection(initialSelection.split("[|]")); //$NON-NLS-1$
		}
	}

	@Override
	public void setBranding(Shell shell, TreeItemSelectionDialog<List<SelectionGroup>> dlg) {
		shell.setText(I18n._ts(TextType.XGRP, "Choose Columns"));
		shell.setImage(ProfilingIconsPlugin.getImage("tables/column_add.gif")); //$NON-NLS-1$

		dlg.setTitleImage(ProfilingIconsPlugin.getImage("profiling/gc_trace_wiz.png")); 
		dlg.setTitle(I18n._ts(TextType.XGRP, "Select the columns to show"));
	}

	/**
	 * Returns null when the dialog is cancelled or yields no result. Otherwise returns the
	 * pipe-joined ids of the chosen columns.
	 */
	public String getColumnVisibility(Shell shell) {
		int returnCode = TreeItemSelectionDialog.open(shell, this);
		if (returnCode == Window.CANCEL) {
			// Cancel pressed
			return null;
		}
		List<SelectionGroup> nodesSelection = getSelectionResult();
		if (nodesSelection == null) {
			return null; 
		}
		return getColumnVisibility(nodesSelection);
	}
	
	/**
	 * Returns a string representation of the selected columns (syntax: [n|]n...).
	 * 
	 * @param nodesSelection the selected node groups
	 * @return string representation
	 */
	private static String getColumnVisibility(List<SelectionGroup> nodesSelection) {
		// collect data and filter out duplicates
		StringBuilder visibility = new StringBuilder();
		// Ids already added are skipped and nodes without data are ignored. For example, groups
		// [a,b] and [b,c] give "a|b|c".
		HashSet<String> addedColumns = new HashSet<String>();
		for (SelectionGroup nodeGroup : nodesSelection) {
			List<Node> nodes = nodeGroup.getGroupContent();
			for (Node node : nodes) {
				String nodeData = (String) node.getData();
				if (nodeData != null && !addedColumns.contains(nodeData)) {
					if (visibility.length() > 0) {
						visibility.append('|');
					}
					visibility.append(nodeData);
					addedColumns.add(nodeData);
				}
			}
		}
		return visibility.toString();
	}

	@Override
	public void updateState(TreeItemSelectionDialog<List<SelectionGroup>> dialog) {
		List<SelectionGroup> selectionGroups = getSelectionResult();
		ArrayList<Node> selection = new ArrayList<Node>();
		for (SelectionGroup group : selectionGroups) {
			selection.addAll(group.getGroupContent());
		}
		// List equality compares the elements in order, so an unchanged selection leaves the
		// button and messages as they are.
		if (selection.equals(lastSelection)) {
			return;
		}
		lastSelection = new ArrayList<Node>(selection);
		boolean nodesSelected = (selection.size() > 0);
		// Button 0 is enabled only while at least one column is selected.
		dialog.setButtonState(0, nodesSelected);
		if (nodesSelected) {
			// The level is reset first so that clearing at level 1 also replaces an earlier
			// level-2 load error.
			lastMessageLevel = 0;
			setDialogMessage(null, 1);
		} else {
			// This warning is level 1, so it stays hidden while a higher-level message is showing.
			setDialogMessage(
					I18n._ts(TextType.XMSG, "No columns selected. Select at least one column to display."),
					1);
		}
		if (presetSelection != null) {
			presetSelection.setEnableSave(true);
		}
	}

	@Override
	public List<Node> getAddableNodes(List<Node> availableNodes, SelectionGroup group) {
		if (availableNodes.isEmpty()) {
			return availableNodes;
		}
		// only those nodes can be added that are not already contained in the group
		LinkedList<Node> candidates = new LinkedList<Node>(availableNodes);
		// removeAll matches nodes by Node.equals, which hides the columns the group already holds.
		candidates.removeAll(group.getGroupContent());
		return candidates;
	}

	@Override
	public boolean checkIsAddable(List<Node> nodes, SelectionGroup group) {
		if (nodes.isEmpty()) {
			return  false;
		}
		LinkedList<Node> candidates = new LinkedList<Node>(nodes);
		candidates.removeAll(group.getGroupContent());
		// For example, if 3 nodes are chosen and 2 are already present, the message reads "2 of
		// the choosen 3 columns…" and the method returns true because one node is still addable.
		if (candidates.isEmpty()) {
			setDialogMessage(I18n._s("All of the choosen columns are already selected."),
					1);
		} else if (candidates.size() < nodes.size()) {
			setDialogMessage(
					I18n._s("{0} of the choosen {1} columns are already selected.",
							nodes.size() - candidates.size(), nodes.size()),
					1);
		}
		return !candidates.isEmpty();
	}
	
	@Override
	public void setDialogMessageAdd(TreeItemSelectionDialog<List<SelectionGroup>> dialog, int added, int overflow,
			String groupTitle) {
		// not used
	}

	@Override
	public void updateGroupTitles(List<SelectionGroup> groups) {
		// not used
	}

	@Override
	public void loadPreset(String presetName) {
		// presetName must exist in the store, because the returned preset is used without a null
		// check.
		GcStatisticColumnVisibilityPreset preset = presetStore.getPreset(presetName);
		String selection = preset.getSelection();
		String[] columns = selection.split("[|]"); //$NON-NLS-1$
		int notFound = setSelection(columns);
		// Column ids that are not among the available nodes are reported at level 2, so this
		// message wins over level-1 messages.
		if (notFound > 0) {
			String loadErrorMsg = getLoadErrorMsg(notFound, columns.length, preset);
			setDialogMessage(loadErrorMsg, 2);
		}
	}

	/**
	 * Creates the error message to be used in case of not found columns.
	 *
	 * @param notFound the number of not found columns
	 * @param totalCount the total number of columns
	 * @param preset the GcStatisticColumnVisibilityPreset to be loaded
	 *
	 * @return the error message
	 */
	protected abstract String getLoadErrorMsg(int notFound, int totalCount, GcStatisticColumnVisibilityPreset preset);

	/**
	 * Builds a single untitled group from the ids, in order, and returns how many ids matched no
	 * node. For example, "a|x|b" with x unknown gives the group [a,b] and returns 1.
	 */
	private int setSelection(String[] columns) {
		List<Node> availableNodes = getAvailableItems();
		int notFound = 0;

		// create selection tree but only one group to add to
		List<SelectionGroup> result = new ArrayList<SelectionGroup>(); 
		SelectionGroup nodesGroup = new SelectionGroup();
		nodesGroup.setGroupTitle(""); //$NON-NLS-1$
		result.add(nodesGroup);
		
		// set up nodes to select and number of unknown columns
		for (String column : columns) {
			Node found = findNodeForColumn(column, availableNodes);
			if (found != null) {
				nodesGroup.getGroupContent().add(found);
			} else {
				++notFound;
			}
		}
		
		setSelection(result);
		return notFound;
	}
	
	/**
	 * Depth-first search in which each node's own data is checked before its children. The first
	 * match wins.
	 */
	private Node findNodeForColumn(String column, List<Node> availableNodes) {
		for (Node node : availableNodes) {
			if (column.equals(node.getData())) {
				return node;
			}
			if (node.hasChildren()) {
				Node foundInSubtree = findNodeForColumn(column, node.getChildren());
				if (foundInSubtree != null) {
					return foundInSubtree;
				}
			}
		}
		return null;
	}

	@Override
	public void savePreset(String presetName) {
		// The default selection of an existing preset is carried over, so resetting the preset can
		// still restore it after the user's selection is saved.
		String defaultSelection = null;
		GcStatisticColumnVisibilityPreset oldPreset = presetStore.getPreset(presetName);
		if (oldPreset != null && oldPreset.hasDefault()) {
			defaultSelection = oldPreset.getDefaultSelection();
		}

		// Encodes the current selection the same way getColumnVisibility(Shell) does.
		String userSelection = getColumnVisibility(getSelectionResult());

		savePresetImpl(presetName, userSelection, defaultSelection);
	}

	protected abstract void savePresetImpl(String presetName, String userSelection, String defaultSelection);

	@Override
	public void deletePreset(String presetName) {
		presetStore.deletePreset(presetName);
	}

	@Override
	public String[] getAvailablePresetNames() {
		return presetStore.getAvailablePresetNames(true);
	}

	@Override
	public boolean hasDefault(String presetName) {
		GcStatisticColumnVisibilityPreset preset = presetStore.getPreset(presetName);
		return (preset != null && preset.hasDefault());
	}

	@Override
	public void loadDefaults(String presetName) {
		// After the reset, the preset is loaded again so the dialog shows the reset columns.
		presetStore.resetPreset(presetName);
		// update the selection from the reset preset
		loadPreset(presetName);
	}
	
	private void setDialogMessage(String message, int level) {
		// only use the highest msg level always
		if (level >= lastMessageLevel) {
			getDialog().setMessage(message, level);
			lastMessageLevel = level;
		}
	}


}
