package com.sap.jvm.profiling.ui.widgets.dialogs.treeitemselection;

import java.util.List;

import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

/**
 * A common base implementation for the different variations of the
 * {@link GroupedTreeItemSelection}. Take a look into the sub-classes for
 * details on selection-results of various types.
 * 
 */
public abstract class GroupedTreeItemSelection implements
		TreeItemSelectionContentHandler<List<SelectionGroup>>, GroupedTreeItemSelectionUI.NodesChecker {
	private static final Point PREFERRED_SIZE_SINGLE = new Point(800, 600);
	private static final Point PREFERRED_SIZE_GROUPED = new Point(900, 720);
	private static final Point MINIMUM_SIZE = new Point(600, 400);

	private GroupedTreeItemSelectionUI selectionUI;
	private TreeItemSelectionDialog<List<SelectionGroup>> dialog;
	private Point preferredSize;

	/**
	 * Default constructor - assumes all input nodes are valid for every group.
	 * 
	 * @param singleGroupMode
	 *            <code>true</code>, if only one selection group is to be
	 *         used.
	 * @param nodeRenderer
	 *            renderer for the group nodes, or null for a flat default
	 */
	public GroupedTreeItemSelection(boolean singleGroupMode, TreeViewer.NodeRenderer nodeRenderer) {
		// Grouped mode starts with two stacked groups (see initialGroupsCount in the UI), so it
		// gets the larger 900x720 size instead of 800x600.
		this.preferredSize = singleGroupMode ? PREFERRED_SIZE_SINGLE
				: PREFERRED_SIZE_GROUPED;
		// This object is passed in as the NodesChecker, so an override of getAddableNodes also
		// limits how overflow is spread across the following groups.
		this.selectionUI = new GroupedTreeItemSelectionUI(singleGroupMode, this, nodeRenderer);
		this.selectionUI.addChangeListener(new GroupedTreeItemSelectionUI.ChangeListener() {

			public void stateChanged() {
				// The dialog field is only set in createContents, so events fired before that hand
				// null to the callbacks.
				updateState(dialog);
			}

			public void nodesAdded(SelectionGroupView groupView, int added,
					int overflow) {
				setDialogMessageAdd(dialog, added, overflow, groupView
						.getGroup().getGroupTitle());
			}

			public void groupAdded(SelectionGroup group,
					List<SelectionGroup> groups) {
				// This fires before the group's view is built, so titles set here are already in
				// place when the view is created.
				updateGroupTitles(groups);
			}
		});
	}

	public void createContents(ViewForm mainForm, Composite parent,
			TreeItemSelectionDialog<List<SelectionGroup>> dlg) {
		// This must be assigned before the UI builds its initial groups, because doing so fires
		// groupAdded and stateChanged, which read the dialog.
		this.dialog = dlg;

		this.selectionUI.createContents(parent);
		createTopControls(mainForm);
	}

	/**
	 * Add custom cancel and release buttons to the top formLayout.
	 */
	protected void createTopControls(ViewForm mainForm) {
	}

	public abstract void updateGroupTitles(List<SelectionGroup> groups);

	public void setAvailableItems(List<Node> rootNodes) {
		this.selectionUI.setAvailableItems(rootNodes);
	}

	public List<Node> getAvailableItems() {
		return this.selectionUI.getAvailableItems();
	}

	public List<Node> getAddableNodes(List<Node> availableNodes,
			SelectionGroup group) {
		// By default every node is accepted, so overflow always lands entirely in the next group.
		return availableNodes;
	}

	public boolean checkIsAddable(List<Node> nodes, SelectionGroup group) {
		// This is false for empty input, or when the checker accepts none of the nodes.
		return !getAddableNodes(nodes, group).isEmpty();
	}

	public void dispose() {
	}

	public Point getMinimumSize() {
		return MINIMUM_SIZE;
	}

	public Point getPreferredSize() {
		return this.preferredSize;
	}

	public List<SelectionGroup> getSelectionResult() {
		// This is the UI's live group list, not a copy.
		return this.selectionUI.getSelectionResult();
	}

	public void setSelection(List<SelectionGroup> selection) {
		this.selectionUI.setSelection(selection);
	}

	/**
	 * Set an informational message for successful group addition to the dialog.
	 * Number of nodes added and amount of nodes not fitting in that group are
	 * reported.
	 * 
	 * @param dlg
	 *            the dialog
	 * @param added
	 *            amount of nodes added
	 * @param overflow
	 *            amount of nodes not fitting
	 * @param groupTitle
	 *            title of the receiving group
	 */
	public abstract void setDialogMessageAdd(
			TreeItemSelectionDialog<List<SelectionGroup>> dlg, int added,
			int overflow, String groupTitle);
	
	protected TreeItemSelectionDialog<List<SelectionGroup>> getDialog() {
		return this.dialog;
	}

}
