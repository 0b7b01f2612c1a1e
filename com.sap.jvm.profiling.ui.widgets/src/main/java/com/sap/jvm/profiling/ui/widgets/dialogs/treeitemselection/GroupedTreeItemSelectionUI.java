package com.sap.jvm.profiling.ui.widgets.dialogs.treeitemselection;

import com.sap.jvm.profiling.ui.widgets.common.SearchBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * <p>
 * UI to select <b>MULTIPLE</b> items via list boxes e.g. to be used by
 * {@link GroupedTreeItemSelection}-sub-classes for method-selection management,
 * threadgroup-selection etc.
 * </p>
 * <p>
 * A tree on the left shows a hierarchy of leave<b>S</b>, draggable into a
 * right-pane with one or more groups. In addition to adding nodes via dragging
 * into the groups, nodes can be removed from the groups again. For correct
 * usage of available domain objects, {@link #setAvailableItems(List)} is
 * provided.
 * </p>
 * 
 * <p>
 * As there might be some domain-specific stuff to be handled (e.g. display
 * "done" as information based on group size) this UI has to communicate up
 * with the {@link GroupedTreeItemSelection}-views. A {@link ChangeListener}
 * provides information for these purposes.</p>
 * 
 */
public class GroupedTreeItemSelectionUI {
	/**
	 * It is used as the group-view style only in grouped mode, where the outer scrolled composite
	 * scrolls all groups together.
	 */
	private static final int SWT_NO_SCROLL = 0x10;
	/**
	 * The same list instance is given to the TreeViewer, so it is updated in place and never
	 * reassigned.
	 */
	private List<Node> availableItems = new ArrayList<Node>();

	private TreeViewer tree;
	private SimpleSearchFilter nodesFilter;
	private Composite groupsCmp;
	private ScrolledComposite scrollCmp;

	/**
	 * groups and groupViews stay index-aligned: addGroup appends to both, closeGroup removes from
	 * both, and setSelection clears both.
	 */
	private List<SelectionGroup> groups = new ArrayList<SelectionGroup>();

	private List<SelectionGroupView> groupViews = new ArrayList<SelectionGroupView>();
	private ArrayList<ChangeListener> listeners = new ArrayList<ChangeListener>();
	private final boolean autoAddEmptyGroup;
	private final int initialGroupsCount;
	private final boolean showGroupHeaders;
	private final boolean singleGroup;

	private final TreeViewer.NodeRenderer nodeRenderer;
	private final NodesChecker nodesChecker;

	/**
	 * Create the UI.
	 * 
	 * @param singleGroupMode
	 *            <code>true</code>, if only one group is needed. Specify it here
	 *            since the UI-build-up heavily depends on this!
	 * @param nodesChecker
	 *            a checker telling, whether and how a list of nodes can be
	 *            dragged into a group, not null. If there are no such
	 *            restrictions, provide a dummy-implementation taking all input.
	 * @param nodeRenderer
	 *            renderer for the group nodes, or null for a flat default
	 */
	public GroupedTreeItemSelectionUI(boolean singleGroupMode, NodesChecker nodesChecker, TreeViewer.NodeRenderer nodeRenderer) {
		this.singleGroup = singleGroupMode;
		this.nodesChecker = nodesChecker;
		// nodeRenderer is never null after this point.
		this.nodeRenderer = nodeRenderer == null ? new TreeViewer.FlatContentRenderer(0) : nodeRenderer;

		/* other properties are adjusted to be consistent in behavior and looks */
		this.autoAddEmptyGroup = !singleGroupMode;
		this.initialGroupsCount = singleGroupMode ? 1 : 2;
		this.showGroupHeaders = !singleGroupMode;
	}

	/**
	 * Provide a listener for UI-change events, so the UI can be adapted to what
	 * the user did or to something which just happened.
	 * 
	 * @param listener
	 *            a listener to be called, not null
	 */
	public void addChangeListener(ChangeListener listener) {
		this.listeners.add(listener);
	}

	public boolean removeChangeListener(ChangeListener listener) {
		return this.listeners.remove(listener);
	}

	/**
	 * Get an object telling the UI, whether a drag-drop-operation is supported.
	 * @return the {@link NodesChecker}, not null
	 */
	public NodesChecker getNodesChecker() {
		return this.nodesChecker;
	}

	/**
	 * Install widgets into the given parent composite.
	 * 
	 * @param parent
	 *            the parent composite, not null
	 */
	public void createContents(Composite parent) {
		parent.setLayout(new FillLayout());

		SashForm form = new SashForm(parent, SWT.HORIZONTAL);

		Composite treeCmp = new Composite(form, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginLeft = 5;
		layout.marginHeight = 2;
		layout.verticalSpacing = 2;
		treeCmp.setLayout(layout);
		Composite searchCmp = createSearchBox(treeCmp);
		searchCmp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		this.tree = new TreeViewer(treeCmp, SWT.MULTI | SWT.BORDER, this.availableItems);
		this.tree.setLayoutData(new GridData(GridData.FILL_BOTH));
		this.tree.getViewer().setFocus();

		/* update views (groups) from selection */
		this.tree.addSelectionListener(new TreeViewer.SelectionListener() {

			public void selectionChanged(List<Node> selectedNodes) {
				// Every group view receives the leaves of the current tree selection, with inner
				// nodes expanded, and listeners then get stateChanged.
				List<Node> availableLeafNodes = getSelectedLeaves();
				for (SelectionGroupView groupView : groupViews) {
					groupView.setAvailableLeafNodes(availableLeafNodes);
				}
				for (ChangeListener listener : listeners) {
					/* update dialog-message */
					listener.stateChanged();
				}

			}
		});

		// The main tree acts only as a drag source: canMove is false and all drop callbacks do
		// nothing.
		this.tree.setDnDListener(new TreeViewer.DnDListener() {

			public void nodesReOrdered(List<Node> droppedNodes, Node nodeAtCursor, boolean insertAfter) {
			}

			public void nodesRemoved(List<Node> nodes) {
			}

			public void nodesDropped(List<Node> droppedNodes, Node nodeAtCursor, boolean insertAfter) {
			}

			public boolean canMove(List<Node> nodes) {
				return false;
			}

			public boolean canDrop(List<Node> destinationNodes) {
				return true;
			}

		}, false);

		this.nodesFilter = new SimpleSearchFilter();
		this.tree.setFilter(this.nodesFilter);

		this.scrollCmp = new ScrolledComposite(form, SWT.V_SCROLL);
		this.scrollCmp.setExpandVertical(true);
		this.scrollCmp.setExpandHorizontal(true);
		this.groupsCmp = new Composite(this.scrollCmp, SWT.NONE);
		this.scrollCmp.setContent(this.groupsCmp);
		form.setWeights(new int[] { 45, 55 });
		layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginRight = 5;
		layout.marginHeight = 2;
		layout.verticalSpacing = 0;
		this.groupsCmp.setLayout(layout);

		// Counting starts at the current group count, so existing groups are kept and only padded
		// up to initialGroupsCount.
		for (int i = this.groups.size(); i < this.initialGroupsCount; i++) {
			addGroup(new SelectionGroup());
		}
		// This may append a trailing empty group and sets which groups are closable.
		updateGroupViews();
	}

	protected Composite createSearchBox(Composite parent) {
		SearchBox.Searchable searchable = new SearchBox.Searchable() {

			public Control getControl() {
				return tree.getViewer();
			}

			// Search only filters the tree; it always reports a match, and next/previous do
			// nothing.
			public boolean isPatternFound() {
				return true;
			}

			public void searchTextChanged(String text) {
				nodesFilter.setSearchString(text);
				tree.refresh();
			}

			public void searchNext(String text, boolean forceNext) {
			}

			public void searchPrev(String text) {
			}

		};

		return new SearchBox(searchable).createSearchBox(parent);
	}

	private void addGroup(SelectionGroup group) {
		this.groups.add(group);
		// Listeners run before the view exists, and they see the live list, which already contains
		// the new group.
		for (ChangeListener listener : listeners) {
			listener.groupAdded(group, this.groups);
		}

		Composite parent = this.groupsCmp;
		// In grouped mode each view sits in its own bordered wrapper, so removal has to dispose
		// the wrapper (getParent), not just the view.
		if (!this.singleGroup) {
			parent = new Composite(this.groupsCmp, SWT.BORDER);
			parent.setLayoutData(new GridData(GridData.FILL_BOTH));
			GridLayout marginLayout = new GridLayout();
			marginLayout.marginHeight = 5;
			marginLayout.marginWidth = 5;
			parent.setLayout(marginLayout);
		}

		SelectionGroupView groupView = new SelectionGroupView(parent, group, this.singleGroup ? SWT.NONE : SWT_NO_SCROLL, this.nodeRenderer, this.showGroupHeaders);
		groupView.setLayoutData(new GridData(GridData.FILL_BOTH));
		groupView.setMain(this);

		this.groupViews.add(groupView);
		layoutGroups();
	}

	private void layoutGroups() {
		if (!this.singleGroup) {
			/* prepare ScrollComposite */
			int totalHeight = 0;

			this.groupsCmp.layout(true, true);
			// The minimum height is set to the natural height of all groups, so the vertical
			// scrollbar appears once they outgrow the viewport.
			totalHeight = this.groupsCmp.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
			this.scrollCmp.setMinHeight(totalHeight);
		}

		this.scrollCmp.layout(true, true);
	}

	/**
	 * Define items to be shown in the left tree.
	 * 
	 * @param rootNodes
	 *            root-nodes of a tree-model built via
	 *            {@link Node#addChild(Node)}, not null
	 */
	public void setAvailableItems(List<Node> rootNodes) {
		// An empty list counts as the first load, even after an earlier call that passed no roots.
		boolean firstInit = this.availableItems.isEmpty();
		this.availableItems.clear();
		this.availableItems.addAll(rootNodes);
		// The tree does not exist until createContents has run.
		if (this.tree != null) {
			this.tree.refresh();
		}

		// Reloading replaces the groups with initialGroupsCount empty ones, which discards the
		// selection made against the earlier items.
		if (!firstInit) {
			List<SelectionGroup> resetSelection = new ArrayList<SelectionGroup>(this.initialGroupsCount);
			for (int i = 0; i < this.initialGroupsCount; i++) {
				SelectionGroup emptyGroup = new SelectionGroup();
				resetSelection.add(emptyGroup);
			}
			setSelection(resetSelection);
		}
	}

	public List<Node> getAvailableItems() {
		// This is a read-only view of the live list, so it reflects later reloads.
		return Collections.unmodifiableList(this.availableItems);
	}

	public List<SelectionGroup> getSelectionResult() {
		// This is the live list; changing it directly bypasses the group views.
		return this.groups;
	}

	public void setSelection(List<SelectionGroup> selection) {
		this.groups.clear();
		// Old views are disposed, together with their bordered wrappers in grouped mode.
		for (SelectionGroupView groupView : this.groupViews) {
			if (this.singleGroup) {
				groupView.dispose();
			} else {
				groupView.getParent().dispose();
			}
		}
		this.groupViews.clear();

		for (SelectionGroup group : selection) {
			// Each group is copied, so the caller's SelectionGroup objects are never modified; the
			// Node instances themselves are shared.
			SelectionGroup copy = new SelectionGroup();
			copy.setGroupTitle(group.getGroupTitle());
			copy.getGroupContent().addAll(group.getGroupContent());
			addGroup(copy);
		}
		// An empty selection still ends up with one group, added here.
		updateGroupViews();
		layoutGroups();
	}

	public TreeViewer getMainTree() {
		return this.tree;
	}

	/**
	 * The given group has received nodes and there might be an overflow since
	 * the current group had not been able to handle all them. Update the group
	 * and pass the overflow on to the following groups.
	 * 
	 * @param groupView
	 *            the current group
	 * @param addedNodes
	 *            nodes added
	 * @param remainingNodes
	 *            nodes not fitting
	 */
	public void groupUpdateAdd(SelectionGroupView groupView, List<Node> addedNodes, List<Node> remainingNodes) {
		// The counts are read first because addOverflow removes entries from remainingNodes.
		// overflow counts the nodes that did not fit into groupView itself.
		int added = addedNodes.size();
		int overflow = remainingNodes.size();

		updateGroupView(groupView);
		// Overflow is spread across the groups before a single relayout, and listeners are
		// notified last.
		addOverflow(remainingNodes, groupView);
		layoutGroups();
		for (ChangeListener listener : listeners) {
			listener.nodesAdded(groupView, added, overflow);
		}
	}

	private void addOverflow(List<Node> nodesToAdd, SelectionGroupView groupView) {
		if (nodesToAdd.isEmpty()) {
			return;
		}

		// The recursion walks the following views in order. Example: 5 nodes overflow and the next
		// group accepts 3, so the 2 left go on to the group after that.
		int nextIndex = 1 + this.groupViews.indexOf(groupView);
		if (nextIndex >= this.groupViews.size()) {
			return;
		}
		SelectionGroupView nextView = this.groupViews.get(nextIndex);

		SelectionGroup nextGroup = nextView.getGroup();
		List<Node> addableNodes = this.nodesChecker.getAddableNodes(nodesToAdd, nextGroup);
		nextGroup.getGroupContent().addAll(addableNodes);
		// This mutates the caller's list; the recursion ends once the list is empty or no
		// following view exists.
		nodesToAdd.removeAll(addableNodes);
		// Updating before recursing matters: in grouped mode updateGroupViews appends a new empty
		// group when the last one has content, which gives the next step a view.
		updateGroupView(nextView);

		addOverflow(nodesToAdd, nextView);
	}

	/**
	 * The given group had been shrunk. Update group and tree-item.
	 * 
	 * @param groupView
	 *            the current group
	 * @param removedNodes
	 *            node removed
	 */
	public void groupUpdateRemove(SelectionGroupView groupView, List<Node> removedNodes) {
		updateGroupView(groupView);
		layoutGroups();
	}

	private void updateGroupView(SelectionGroupView groupView) {
		List<Node> availableLeafNodes = getSelectedLeaves();
		groupView.setAvailableLeafNodes(availableLeafNodes);

		/* update selected group-node directly */
		groupView.refresh();

		updateGroupViews();
	}

	public void closeGroup(SelectionGroupView groupView, SelectionGroup group) {
		// Both lists must lose their entries so that they stay aligned.
		this.groupViews.remove(groupView);
		this.groups.remove(group);

		if (this.singleGroup) {
			groupView.dispose();
		} else {
			groupView.getParent().dispose();
		}
		updateGroupViews();
		layoutGroups();

	}

	/**
	 * Update all groups and the {@link #groups}-content for logical correctness and
	 * tree-contents for visible correctness.
	 */
	private void updateGroupViews() {
		/* make sure at least one group exists and, if wanted, a trailing empty one */
		if (this.groups.size() < 1) {
			// At least one group always exists.
			addGroup(new SelectionGroup());
		}
		if (this.autoAddEmptyGroup) {
			SelectionGroup lastGroup = this.groups.get(this.groups.size() - 1);
			if (!lastGroup.getGroupContent().isEmpty()) {
				addGroup(new SelectionGroup());
			}
		}

		for (int i = 0; i < this.groupViews.size(); i++) {
			// Every view except the last can be closed. Example: with 3 views, the first two are
			// closable.
			this.groupViews.get(i).setClosable(i < this.groupViews.size() - 1);
		}
		for (ChangeListener listener : this.listeners) {
			listener.stateChanged();
		}
	}

	/* leaves of all nodes selected in the main tree */
	private List<Node> getSelectedLeaves() {
		return Node.getLeaves(this.tree.getSelectedNodes());
	}


	/**
	 * Informs listener on changes such as e.g. adding a new node to a group.
	 */
	public interface ChangeListener {

		/**
		 * In general, the state of something in the UI has been changed. UI
		 * might decide, how to update certain elements such as buttons.
		 */
		void stateChanged();

		/**
		 * User added elements to a group. Nodes are already added to the given
		 * group - it gets more interesting which amount of nodes had been added
		 * and how much did not fit completely into the group.
		 * 
		 * @param target
		 *            the target group, the target's filled content can be
		 *            accessed via {@link SelectionGroupView#getGroup()}, not null
		 * @param added
		 *            amount of nodes added to the target
		 * @param overflow
		 *            amount of nodes not fitting to that target
		 */
		void nodesAdded(SelectionGroupView target, int added, int overflow);

		/**
		 * A completely new group was added.
		 * 
		 * @param newGroup
		 *            the new group, not null
		 * @param groups
		 *            all groups, out of which newGroup is an element
		 */
		void groupAdded(SelectionGroup newGroup, List<SelectionGroup> groups);

	}

	/**
	 * Checks nodes for admission to specific groups - actually it does a
	 * batch-check for several nodes, if e.g. those nodes are dropped into a
	 * given {@link SelectionGroup}.
	 */
	public interface NodesChecker {

		/**
		 * @param nodesToCheck
		 *            nodes to be dropped, not null
		 * @param receiver
		 *            where to drop, not null
		 * @return a sub-list of the given nodes, not null, which can be added a
		 *         new to the given group. If given nodes can be added, it gets
		 *         the input; if nothing can be accepted, an empty list
		 */
		List<Node> getAddableNodes(List<Node> nodesToCheck,
				SelectionGroup receiver);

		/**
		 * Just check input.
		 * 
		 * @param nodesToCheck
		 *            nodes to be dropped, not null
		 * @param receiver
		 *            where to drop, not null
		 * @return <code>true</code>, if any of the given nodes can be added
		 */
		boolean checkIsAddable(List<Node> nodesToCheck, SelectionGroup receiver);
	}

}
