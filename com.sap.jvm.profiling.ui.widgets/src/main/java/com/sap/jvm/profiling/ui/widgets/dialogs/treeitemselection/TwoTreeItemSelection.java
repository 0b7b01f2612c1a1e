/*
 * Builds a two-tree picker: the left tree shows every available node, and the right tree shows the
 * nodes flagged selected plus the ancestors needed to reach them. The Add and Remove buttons and
 * drags between the trees all end in selectImpl. selectImpl sets the selected flag on the nodes
 * and their subtrees, refreshes and clears both trees, then calls updateState with the dialog.
 * Both views wrap the same availableItems list, which setAvailableItems refills in place.
 */
package com.sap.jvm.profiling.ui.widgets.dialogs.treeitemselection;

import com.sap.jvm.profiling.i18n.I18n;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public abstract class TwoTreeItemSelection<T> implements TreeItemSelectionContentHandler<T>
{
	public static final Point PREFERRED_SIZE = new Point(720, 720);
	public static final Point MINIMUM_SIZE = new Point(600, 400);
	
	private TreeItemSelectionDialog<T> dialog;
	private TreeViewer leftTree;
	private TreeViewer rightTree;
	
	private List<Node> availableItems = new ArrayList<Node>();
	private FilteredView selectedItemsView;
	
	
	@Override
	public void createContents(ViewForm mainForm, Composite parent, final TreeItemSelectionDialog<T> dlg)
	{
		// Seven equal columns: three for the left tree, one for the buttons, three for the right
		// tree.
		parent.setLayout(new GridLayout(7, true));
		dialog = dlg;
		
		// Needs to be a field so that getSelectedNodes can read the same filtered view that the
		// right tree shows.
		selectedItemsView = new FilteredView(availableItems, true);

		leftTree = new TreeViewer(parent, SWT.BORDER | SWT.MULTI, new UnfilteredView(availableItems));
		leftTree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));

		Composite buttonsCmp = new Composite(parent, SWT.NONE);
		buttonsCmp.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, true, 1, 1));
		buttonsCmp.setLayout(new GridLayout(1, true));

		rightTree = new TreeViewer(parent, SWT.BORDER | SWT.MULTI, selectedItemsView);
		rightTree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));

		Button addButton = new Button(buttonsCmp, SWT.PUSH);
		addButton.setText(I18n._ts(I18n.TextType.XBUT, "Add"));
		addButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		addButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				addSelected();
			}	
		});
		// Both buttons start disabled and are enabled only while their tree has a non-empty
		// selection.
		addButton.setEnabled(false);
		
		Button removeButton = new Button(buttonsCmp, SWT.PUSH);
		removeButton.setText(I18n._ts(I18n.TextType.XBUT, "Remove"));
		removeButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		removeButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				removeSelected();
			}
		});
		removeButton.setEnabled(false);
		
		leftTree.addSelectionListener(new TreeViewer.SelectionListener()
		{
			@Override
			public void selectionChanged(List<Node> selectedNodes)
			{
				addButton.setEnabled(!selectedNodes.isEmpty());
			}
		});
		
		rightTree.addSelectionListener(new TreeViewer.SelectionListener()
		{
			@Override
			public void selectionChanged(List<Node> selectedNodes)
			{
				removeButton.setEnabled(!selectedNodes.isEmpty());
			}
		});
		
		setupDnD();
	}
	
	private void setupDnD()
	{
		// canMove is false here, so a drag from the left tree resolves to a copy and nothing is
		// removed from it. Drops arriving on the left are accepted but do nothing themselves.
		leftTree.setDnDListener(new TreeViewer.DnDListener()
		{
			public boolean canMove(List<Node> nodes)	{ return false; }
			public void nodesRemoved(List<Node> nodes)	{	}
			
			public boolean canDrop(List<Node> nodes)	{ return true; }
			public void nodesDropped(List<Node> droppedNodes, Node nodeAtCursor, boolean insertAfter)
			{
			}
			public void nodesReOrdered(List<Node> droppedNodes, Node nodeAtCursor, boolean insertAfter)
			{
			}
		}, false);
		
		rightTree.setDnDListener(new TreeViewer.DnDListener()
				{
					public boolean canMove(List<Node> nodes)
					{
						return true;
					}

					// Called after this tree's nodes were moved into the left tree, which
					// deselects them.
					public void nodesRemoved(List<Node> nodes)
					{
						selectImpl(nodes, false);
					}
					
					public boolean canDrop(List<Node> nodes)	{ return true; }
					public void nodesDropped(List<Node> droppedNodes, Node nodeAtCursor, boolean insertAfter)
					{
						selectImpl(droppedNodes, true);
					}
					public void nodesReOrdered(List<Node> droppedNodes, Node nodeAtCursor, boolean insertAfter)
					{ }
				}, false);
	
	}

	protected void addSelected()
	{
		List<Node> nodes = leftTree.getSelectedNodes();
		selectImpl(nodes, true);
	}

	protected void removeSelected()
	{
		List<Node> nodes = rightTree.getSelectedNodes();
		selectImpl(nodes, false);
	}
	
	private void selectImpl(List<Node> nodes, boolean select)
	{
		// Nodes being added are expanded so they appear opened in the right tree. Selections are
		// cleared only after both trees have been refreshed.
		for(Node node : nodes)
		{
			if (select)
			{
				node.setExpanded(true);
			}
			setSelectionStateRecursively(node, select);
		}
		leftTree.refresh();
		rightTree.refresh();
		leftTree.resetSelection();
		rightTree.resetSelection();
		updateState(dialog);
	}
	
	private void setSelectionStateRecursively(Node node, boolean selected)
	{
		// Children already in the target state are skipped unless they have children of their own,
		// which are still visited.
		node.setSelected(selected);
		if (node.hasChildren())
		{
			for (Node child : node.children)
			{
				if (child.isSelected() != selected || child.hasChildren())
				{
					setSelectionStateRecursively(child, selected);
				}
			}
		}
	}

	@Override
	public void dispose()	{	}

	@Override
	public Point getMinimumSize()
	{
		return MINIMUM_SIZE;
	}

	@Override
	public Point getPreferredSize()
	{
		return PREFERRED_SIZE;
	}
	
	/**
	 * May be called before createContents; the trees are refreshed only once they exist.
	 */
	public void setAvailableItems(List<Node> rootNodes)
	{
		availableItems.clear();
		availableItems.addAll(rootNodes);
		if (leftTree != null)
		{
			leftTree.refresh();
		}
		if (rightTree != null)
		{
			rightTree.refresh();
		}
	}
	
	/**
	 * Requires createContents to have run first. Lists nodes pre-order, including unselected
	 * ancestors kept for their selected descendants. Example: root A unselected with child B
	 * selected gives [A, B].
	 */
	public List<Node> getSelectedNodes()
	{
		List<Node> result = new ArrayList<Node>();
		List<Node> selectedRoots = selectedItemsView.getRootNodes();
		for (Node root : selectedRoots)
		{
			result.add(root);
			result.addAll(selectedItemsView.getVisibleSubtreeAsList(root));
		}
		return result;
	}
	
	private static class FilteredView implements TreeContentProvider
	{
		private List<Node> roots;
		private boolean selectedOnly;
		
		public FilteredView(List<Node> roots, boolean selectedOnly)
		{
			this.roots = roots;
			this.selectedOnly = selectedOnly;
		}
		
		public List<Node> getRootNodes()
		{
			return filterNodes(roots);
		}

		
		public List<Node> getVisibleChildren(Node node)
		{
			List<Node> children = node.getChildren();
			if (children == null)
			{
				return null;
			}
			return filterNodes(children);
		}
		
		private List<Node> filterNodes(List<Node> nodes)
		{
			ArrayList<Node> result = new ArrayList<Node>(nodes.size());
			for (Node node : nodes)
			{
				// A node whose flag matches selectedOnly is kept. So is a node with a visible
				// descendant, checked recursively through getVisibleChildren.
				if (node.isSelected() == selectedOnly)
				{
					result.add(node);
				}
				else if (!getVisibleChildren(node).isEmpty())
				{
					result.add(node);
				}
			}
			return result;
		}
		
		/**
		 * Pre-order list of the node's visible descendants, with the node itself excluded.
		 */
		private List<Node> getVisibleSubtreeAsList(Node node)
		{
			List<Node> result = new ArrayList<Node>();
			List<Node> children = getVisibleChildren(node);
			if (children != null)
			{
				for (Node child : children)
				{
					result.add(child);
					result.addAll(getVisibleSubtreeAsList(child));
				}
			}
			return result;
		}
	}
	
	
	
	
	/**
	 * Returns the roots and children exactly as the nodes hold them, with no selection filter.
	 */
	private static class UnfilteredView implements TreeContentProvider
	{
		private List<Node> roots;
		
		public UnfilteredView(List<Node> roots)
		{
			this.roots = roots;
		}
		
		@Override
		public List<Node> getRootNodes()
		{
			return roots;
		}

		@Override
		public List<Node> getVisibleChildren(Node node)
		{
			return node.getChildren();
		}
	}
}
