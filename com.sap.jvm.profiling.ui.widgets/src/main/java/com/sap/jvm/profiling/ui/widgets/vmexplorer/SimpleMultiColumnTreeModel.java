/*
 * Adapts a caller-supplied ContentProvider (tree shape, expansion state, column visibility,
 * sorting) and ContentRenderer (cell renderers, column titles, tooltips) to the TreeModel
 * interface of one SWTTreeModelViewer, and reports the current selection to JFace selection
 * listeners. The viewer registers itself through addListener; refresh or createRoots then wraps
 * each provider root in a TreeItemImpl, and children are wrapped lazily and cached the first time
 * an item's getChildren runs. Expansion is never stored here: requests go to TreeListener
 * callbacks and are read back from ContentProvider.isExpanded, so a listener has to feed that
 * state back, as main does. Selection is held as a set of provider nodes, which lets it outlive a
 * rebuild of the wrappers, while node-to-item lookups walk the tree by reference identity. main
 * runs a small SWT demo with live chart cells.
 */
package com.sap.jvm.profiling.ui.widgets.vmexplorer;

import com.sap.jvm.profiling.ui.graph.LineGraphSimpleChart;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.PieGraphDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.SingeBarDataSet;
import com.sap.jvm.profiling.ui.viewer.models.SWTTreeModelViewer;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTBarChartNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTLineChartNode;
import com.sap.jvm.profiling.ui.viewer.models.impl.renderer.SWTPieChartNode;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.BarChartNode;
import com.sap.jvm.profiling.viewer.renderer.LineChartNode;
import com.sap.jvm.profiling.viewer.renderer.MultiChildNode;
import com.sap.jvm.profiling.viewer.renderer.PieChartNode;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;
import com.sap.jvm.profiling.viewer.tree.NormalItem;
import com.sap.jvm.profiling.viewer.tree.TreeModel;
import com.sap.jvm.profiling.viewer.tree.TreeModelItem;
import com.sap.jvm.profiling.viewer.tree.TreeModelListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeColumn;

public class SimpleMultiColumnTreeModel implements TreeModel,ISelectionProvider
{
	/**
	 * The single viewer, set once by addListener; refresh, redraw, update and the selection
	 * methods dereference it, so addListener must run before any of them.
	 */
	private SWTTreeModelViewer viewer;
	private ContentProvider provider;
	private ContentRenderer renderer;
	private List<ISelectionChangedListener> selectionListeners;
	/**
	 * Cleared by refresh while it rebuilds, so selection callbacks the viewer makes during the
	 * rebuild do not reach the JFace listeners.
	 */
	private boolean selectionListenersActive = true;
	private List<TreeListener> treeListeners;
	/**
	 * Null until createRoots or refresh runs; each of those calls replaces the whole array,
	 * dropping every cached child wrapper.
	 */
	private TreeItemImpl[] roots;
	/**
	 * Holds provider nodes rather than TreeItemImpl wrappers, so entries stay valid across
	 * rebuilds; membership uses equals and hashCode, unlike find, which compares with ==.
	 */
	private Set<Object> selectedNodes = new HashSet<Object>();
	/**
	 * Decides whether the viewer gets rootsCreated (first build) or treeChanged (every later one).
	 */
	private boolean initializedRoots;
	/**
	 * Null until one of the saveColumnWidths overloads runs; otherwise it always has nrColumns
	 * entries.
	 */
	private int[] colWidths;
	private int[] columnsOrder;
	private int sortedColumn;
	private int sortDirection = 1;
	private int nrColumns=1;
	
	/**
	 * columns fixes nrColumns and starts columnsOrder as the identity order, for example 3 gives
	 * {0,1,2}.
	 */
	public SimpleMultiColumnTreeModel(int columns, ContentProvider p, ContentRenderer r)
	{
		this.provider = p;
		this.renderer = r;
		this.selectionListeners = new ArrayList<ISelectionChangedListener>();
		this.treeListeners = new ArrayList<TreeListener>();
		this.nrColumns = columns;
		this.columnsOrder = new int[columns];
		for(int i=0;i<columns;i++)
		{
			this.columnsOrder[i]=i;
		}
	}
	
	/**
	 * Returns node itself when it is a root; otherwise it climbs provider parents to the topmost
	 * ancestor and returns that ancestor only if it is one of the roots. In the demo, "d1" climbs
	 * to "r2", whose parent is null, and "r2" is a root, so "r2" is returned. A parentless node
	 * that is not a root never enters the loop and yields null.
	 */
	public Object getRoot(Object node)
	{
		for(TreeItemImpl root : this.roots)
		{
			if(root.getNode()==node)
			{
				return node;
			}
		}
		Object parent = node;
		while((parent=this.provider.getParent(parent))!=null)
		{
			if(this.provider.getParent(parent)==null)
			{
				for(TreeItemImpl root : this.roots)
				{
					if(root.getNode()==parent)
					{
						return parent;
					}
				}
				// The topmost ancestor was reached but is not a root, so there is nothing to
				// return.
				break;
			}
		}
		return null;
	}

	/**
	 * Rebuilds the root wrappers from the provider, keeps only those selected nodes still
	 * reachable through expanded items, and then asks the viewer to rebuild. Returns at once once
	 * the viewer is disposed.
	 */
	public void refresh()
	{		
		if(viewer.isDisposed())
		{
			return;
		}
		
		// Selection notifications stay off until the finally block, even when the provider or the
		// viewer throws.
		this.selectionListenersActive=false;
		try
		{
			Object[] rootsData = this.provider.getRootNodes();
			this.roots = new TreeItemImpl[rootsData.length];
			for(int i=0;i<rootsData.length;i++)
			{
				assert rootsData[i] != null;
				this.roots[i] = new TreeItemImpl(null,i,rootsData[i]);
			}
			Set<Object> newSelection = new HashSet<Object>();
			// Checks the old set against the new wrappers, which builds children under every item
			// the provider reports as expanded.
			this.validateSelectedNodes(newSelection,this.roots);
			this.selectedNodes = newSelection;
			if(this.initializedRoots)
			{
				// Stores the current widths before treeChanged, so getSavedColums reflects the
				// layout from before the rebuild.
				this.saveColumnWidths();
				viewer.treeChanged(this);
			} 
			else
			{
				viewer.rootsCreated(this,null);
				this.initializedRoots=true;
			}
		}
		finally
		{
			this.selectionListenersActive=true;
		}
	}

	/**
	 * Unlike refresh, keeps the existing wrappers and only repaints; the first call still creates
	 * the roots in the viewer.
	 */
	public void redraw()
	{
		if(viewer.isDisposed())
		{
			return;
		}
		
		if(this.initializedRoots)
		{
			this.saveColumnWidths();
			viewer.redraw();
			viewer.update();
		} 
		else
		{
			viewer.rootsCreated(this,null);
			this.initializedRoots=true;
		}	
	}
	
	/**
	 * Copies the first nrColumns entries, so cols must hold at least that many.
	 */
	public void saveColumnWidths(int[] cols)
	{
		this.colWidths = new int[this.nrColumns];
		for(int i=0;i<this.nrColumns;i++)
		{
			int width = cols[i];
			this.colWidths[i] = width;
		}
	}
	
	/**
	 * A width is taken from the viewer only for a column the provider reports as visible and that
	 * has a positive width. Otherwise the earlier saved width is kept, or 30 when nothing was
	 * saved yet. For example, a hidden column reporting 0 gets 30 on the first save and keeps,
	 * say, 120 if 120 had been saved before.
	 */
	public void saveColumnWidths()
	{
		if(this.viewer.isDisposed())
		{
			return;
		}
		
		int[] oldWidths = this.colWidths;
		this.colWidths = new int[this.nrColumns];
		for(int i=0;i<this.nrColumns;i++)
		{
			int width = viewer.getColumnWidth(i);
			// store the width of a visible column, otherwise keep the previous width or a default
			if(provider.isColumnVisible(i) && width > 0)
			{
				this.colWidths[i] = width;
			} 
			else
			{
				if(oldWidths!=null) 
				{
					this.colWidths[i] = oldWidths[i]; 
				} 
				else
				{
					this.colWidths[i] = 30;
				}
			}
		}
	}
	
	/**
	 * Returns the stored array itself, not a copy, and null before any save.
	 */
	public int[] getSavedColums()
	{
		return this.colWidths;
	}
	
	/**
	 * Recurses only into items the provider reports as expanded, so a selected node under a
	 * collapsed parent is dropped from the selection.
	 */
	private void validateSelectedNodes(Set<Object> newSelection, TreeItemImpl[] nodes)
	{
		for(TreeItemImpl item : nodes)
		{
			if(this.selectedNodes.contains(item.data))
			{
				newSelection.add(item.data);
			}
			if(item.isExpanded())
			{
				item.getChildren();
				this.validateSelectedNodes(newSelection, item.children);
			}
		}
	}
	
	/**
	 * Repaints the item whose node is identical to node; nothing happens when no such item exists.
	 */
	public void update(Object node)
	{
		// find builds child wrappers for every item it passes, not only expanded ones.
		TreeItemImpl item = this.find(node,this.roots);
		if(item!=null)
		{
			viewer.itemChanged(this, item,null);
		}
	}
	
	/**
	 * Repaints every item, and upd calls getChildren all the way down, so the whole tree is
	 * wrapped.
	 */
	public void update()
	{
		for(TreeItemImpl i : this.roots)
		{
			this.upd(i);
		}
	}
	
	private void upd(TreeModelItem item)
	{
		if(item==null)
		{
			return;
		}
		
		if(item.isNormalItem())
		{
			this.viewer.itemChanged(this, item,null);
		}
		for(TreeModelItem i : item.getChildren())
		{
			this.upd(i);
		}
	}
	
	/**
	 * Reports node and every ancestor the provider calls collapsed as expanded, then repaints the
	 * topmost ancestor. Notifying first lets a listener update the provider before the repaint
	 * reads isExpanded. In the demo, expand("r2") notifies "r2"; it has no parent, so the loop is
	 * skipped, but "r2" is a root, so expand becomes true and "r2" is repainted. The result tells
	 * whether a repaint was requested.
	 */
	public boolean expand(Object node)
	{
		Object parent = node;
		// node itself is always notified, whether or not the provider already reports it as
		// expanded.
		this.notifyExpansion(parent,true);
		boolean expand = false;
		while(this.provider.getParent(parent)!=null)
		{
			parent = this.provider.getParent(parent);
			if(!this.provider.isExpanded(parent))
			{
				expand |=true;
				this.notifyExpansion(parent,true);
			}
		}
		if(!expand)
		{
			// check if the topmost node is a root node
			for(TreeItemImpl root : this.roots)
			{
				if(root.getNode()==parent)
				{
					expand = true;
					break;
				}
			}
		}
		if(expand)
		{
			TreeItemImpl item = this.find(parent,this.roots);
			if(item!=null)
			{
				viewer.itemChanged(this, item,null);
			}
		}
		return expand;
	}

	public Object getTopNode()
	{
		TreeItemImpl item = (TreeItemImpl)viewer.getTopTreeModelItem();
		if(item!=null)
		{
			return item.getNode();
		} 
		else
		{
			return null;
		}
	}
	
	/**
	 * Nodes not found in the tree are ignored.
	 */
	public void setTopNode(Object node)
	{
		TreeItemImpl item = this.find(node,this.roots);
		if(item!=null)
		{
			this.viewer.setTopTreeModelItem(item);
		}
	}
	
	/**
	 * Only items whose children were already built are visited, so collapsing never calls the
	 * provider for new children.
	 */
	public void collapseAll()
	{
		this.markAllForCollapse(this.roots,false);
		this.saveColumnWidths();
		viewer.treeChanged(this);
	}
	
	/**
	 * getChildren builds every level, so the whole tree is loaded first.
	 */
	public void expandAll()
	{
		this.markAllForExpand(this.roots,true);
		this.saveColumnWidths();
		viewer.treeChanged(this);
	}
	
	private void markAllForCollapse(TreeItemImpl nodes[], boolean state)
	{
		for(TreeItemImpl item : nodes)
		{
			if(item.children!=null)
			{
				this.notifyExpansion(item,state);
				this.markAllForCollapse(item.children,state);
			}
		}
	}
	
	private void markAllForExpand(TreeItemImpl nodes[], boolean state)
	{
		for(TreeItemImpl item : nodes)
		{
			// getChildren never returns null, so every item, leaves included, is reported as
			// expanded.
			if(item.getChildren()!=null)
			{
				this.notifyExpansion(item,state);
				this.markAllForExpand(item.children,state);
			}
		}
	}

	
	/**
	 * Expands the parent chain first, so the item is visible before the viewer selects it; a node
	 * that is not found changes nothing and notifies no one.
	 */
	public void select(Object node)
	{
		if(node==null)
		{
			return;
		}
		// make sure all parents are visible
		Object parent = this.provider.getParent(node);
		if(parent!=null)
		{
			this.expand(parent);
		}
		TreeItemImpl item = this.find(node,this.roots);
		if(item!=null)
		{
			viewer.selectionChanged(this, new TreeItemImpl[]{item});
			// The set is replaced by node alone unless node is already in it, in which case the
			// set is left as it is.
			if(selectedNodes.isEmpty() || !selectedNodes.contains(node))
			{
				selectedNodes.clear();
				this.selectedNodes.add(node);
			}
			this.notifySelection();
		}
	}
	
	/**
	 * Depth-first search by reference identity that returns the first match, building child
	 * wrappers for each item it passes.
	 */
	private TreeItemImpl find(Object node, TreeItemImpl[] nodes)
	{
		if(nodes==null || nodes.length==0)
		{
			return null;
		}
		
		for(TreeItemImpl i : nodes)
		{
			if(i.data==node)
			{
				return i;
			}
			if(i.children==null)
			{
				i.getChildren();
			}
			TreeItemImpl check = this.find(node,i.children);
			if(check!=null)
			{
				return check;
			}
		}
		return null;
	}

	@Override
	public StructuredSelection getSelection()
	{
		// The order of the elements follows HashSet iteration, not tree order.
		return new StructuredSelection(this.selectedNodes.toArray());
	}

	/**
	 * Renders column 0 and uses its text: a TextNode directly, or the first TextNode child of a
	 * MultiChildNode; any other result falls back to toString.
	 */
	public String asString(Object node)
	{
		RendererNode rNode = this.renderer.getRenderedNode(this.viewer,node,0);
		if(rNode instanceof TextNode)
		{
			return ((TextNode)rNode).asString();
		} else
			if(rNode instanceof MultiChildNode)
			{
				for(RendererNode item : ((MultiChildNode)rNode).getChildren())
				{
					if(item instanceof TextNode)
					{
						return ((TextNode)item).asString();						
					}
				} 			
			} 
		// fallback
		return node.toString();
	}

	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener)
	{
		// indexOf uses equals, so a listener equal to one already added is not added again.
		if(this.selectionListeners.indexOf(listener)== -1) 
		{
			this.selectionListeners.add(listener);
		}
	}

	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener)
	{
		this.selectionListeners.remove(listener);
	}

	/**
	 * A non-empty selection must be a StructuredSelection. Every listed node is added to the set,
	 * and its parents are expanded so the viewer can select it; a node find cannot reach leaves a
	 * null slot in items.
	 */
	@Override
	public void setSelection(ISelection selection)
	{
		this.selectedNodes.clear();
		if(selection==null || selection.isEmpty())
		{
			viewer.selectionChanged(this,new TreeItemImpl[0]);
			this.notifySelection();
		} else
		{
			List<?> newSelection = ((StructuredSelection) selection).toList();
			this.selectedNodes.addAll(newSelection);
			TreeItemImpl items[] = new TreeItemImpl[newSelection.size()];
			int i=0;
			for(Object node : newSelection)
			{
				Object parent = this.provider.getParent(node);
				if(parent!=null)
				{
					this.expand(parent);
				}
				items[i++] = this.find(node,this.roots);
			}
			this.viewer.selectionChanged(this,items);
			this.notifySelection();
		}
	}
	
	/**
	 * A single event, built from the current set, is shared by all listeners.
	 */
	private void notifySelection()
	{
		if(this.selectionListenersActive && !this.selectionListeners.isEmpty())
		{
			SelectionChangedEvent ev = new SelectionChangedEvent(this,getSelection());
			for(ISelectionChangedListener s:this.selectionListeners)
			{
				s.selectionChanged(ev);
			}
		}
	}

	public void addTreeListener(TreeListener listener)
	{
		if(this.treeListeners.indexOf(listener)==-1) 
		{
			this.treeListeners.add(listener);
		}
	
	}

	public void removeTreeListener(TreeListener listener)
	{
		this.treeListeners.remove(listener);
	}
	
	/**
	 * Overloads are picked by the argument's static type: a TreeItemImpl reports its data, while
	 * an Object is reported as given.
	 */
	private void notifyExpansion(TreeItemImpl node, boolean expansionState)
	{
		for(TreeListener s:this.treeListeners)
		{
			s.expansionChanges(node.data,expansionState);
		}
	}
	
	private void notifyExpansion(Object node, boolean expansionState)
	{
		for(TreeListener s:this.treeListeners)
		{
			s.expansionChanges(node,expansionState);
		}
	}
	
	private void notifySorting(int col, int dir)
	{
		for(TreeListener s:this.treeListeners)
		{
			s.columnSorted(col,dir);
		}
	}
	
	/**
	 * Accepts exactly one viewer; the asserts reject a second call or a listener that is not an
	 * SWTTreeModelViewer.
	 */
	@Override
	public void addListener(TreeModelListener listener)
	{
		assert this.viewer==null;
		assert listener instanceof SWTTreeModelViewer;
		this.viewer = (SWTTreeModelViewer)listener;
	}

	/**
	 * Does nothing and reports false, so the viewer stays registered.
	 */
	@Override
	public boolean removeListener(TreeModelListener listener) {
		return false;
	}

	@Override
	public ModelViewer getViewer()
	{
		return viewer;
	}

	/**
	 * Same root build as refresh, but without the disposal check, selection pruning or suppression
	 * of listener events.
	 */
	@Override
	public void createRoots()
	{
		Object[] rootsData = this.provider.getRootNodes();
		this.roots = new TreeItemImpl[rootsData.length];
		for(int i=0;i<rootsData.length;i++)
		{
			assert rootsData[i] != null;
			this.roots[i] = new TreeItemImpl(null,i,rootsData[i]);
		}
		if(this.initializedRoots)
		{
			this.saveColumnWidths();
			viewer.treeChanged(this);
		} 
		else
		{
			viewer.rootsCreated(this,null);
			this.initializedRoots=true;
		}	
	}

	/**
	 * The internal array, null until the roots are created.
	 */
	@Override
	public TreeModelItem[] getRootItems()
	{
		return this.roots;
	}

	@Override
	public boolean rootsCreated()
	{
		return this.roots!=null;
	}

	/**
	 * combineChildren and useAutoExpand are ignored; the item is notified as expanded and then
	 * repainted, and its expanded state shows only once a listener has updated the provider.
	 */
	@Override
	public void expandItem(TreeModelItem item, boolean combineChildren, boolean useAutoExpand)
	{
		TreeItemImpl node = (TreeItemImpl)item;
		// TODO handle  autoexpand !?
		this.notifyExpansion(node,true);
		this.viewer.itemChanged(this, item,null);
	}

	@Override
	public void collapseItem(TreeModelItem item)
	{
		TreeItemImpl node = (TreeItemImpl)item;
		this.notifyExpansion(node,false);
		this.viewer.itemChanged(this, item,null);
	}

	@Override
	public void toggleItem(TreeModelItem item, boolean combineChildren)
	{
	}

	@Override
	public boolean isValid(TreeModelItem item)
	{
		return true;
	}

	/**
	 * Replaces the set with the nodes of the given items, which must be TreeItemImpl; listeners
	 * are told, but the viewer is not called back.
	 */
	@Override
	public void setSelection(TreeModelItem[] selectedItems)
	{
		this.selectedNodes.clear();
		for(TreeModelItem sel : selectedItems)
		{
			this.selectedNodes.add(((TreeItemImpl)sel).getNode());
		}
		this.notifySelection();
	}

	/**
	 * Selected nodes that find cannot reach are left out, so the result can be shorter than the
	 * set.
	 */
	@Override
	public TreeModelItem[] getSelectedItems()
	{
		List<TreeModelItem> selection = new ArrayList<TreeModelItem>();
		for(Object sel : this.selectedNodes)
		{
			TreeItemImpl item = this.find(sel,this.roots);
			if(item!=null)
			{
				selection.add(item);
			}
		}
		return selection.toArray(new TreeModelItem[selection.size()]);
	}

	@Override
	public int getNrOfColumns()
	{
		return this.nrColumns;
	}

	@Override
	public boolean isColumnVisible(int column)
	{
		return provider.isColumnVisible(column);
	}

	/**
	 * Column 0 stays first; every other column can be moved.
	 */
	@Override
	public boolean isColumnMovable(int column)
	{
		return column!=0;
	}
	
	@Override
	public int[] getColumnOrder()
	{
		// A clone, so callers cannot change the stored order.
		return this.columnsOrder.clone();
	}

	/**
	 * Copies order into columnsOrder, then writes any column index missing from order, from
	 * position order.length on in ascending order; with a permutation of all nrColumns indices,
	 * nothing is written after the first loop.
	 */
	@Override
	public void setColumnOrder(int[] order)
	{
		assert order.length==this.nrColumns;
		HashSet<Integer> ordered = new HashSet<Integer>();
		for(int i=0;i<order.length;i++)
		{
			int col = order[i];
			assert col < nrColumns;
			this.columnsOrder[i] = col;
			ordered.add(col);
		}
		int idx=order.length;
		for(int i=0;i<this.nrColumns;i++)
		{
			if(!ordered.contains(i))
			{
				this.columnsOrder[idx]=i;
				idx++;
			}
		}
	}

	@Override
	public String getColumnText(int column)
	{
		return this.renderer.getColumnName(column);
	}

	@Override
	public String getColumnToolTip(int column)
	{
		return this.renderer.getColumnToolTip(column);
	}
	
	@Override
	public RendererNode getRendererForItem(TreeModelItem item, int column)
	{
		return this.renderer.getRenderedNode(this.viewer,((TreeItemImpl)item).getNode(), column);
	}

	@Override
	public RendererNode getRendererForCombinedItems( TreeModelItem[] items,int column)
	{
		return null;
	}
	
	@Override
	public RendererNode getRendererForSkippedItems(TreeModelItem[] items, int column)
	{
		return null;
	}

	@Override
	public String getToolTip(TreeModelItem item, int column)
	{
		return this.renderer.getTooltip(((TreeItemImpl)item).getNode(), column);
	}
	
	@Override
	public String getToolTipForCombinedItems(TreeModelItem[] items, int column)
	{
		return "";
	}
	
	@Override
	public String getToogleToolTip(TreeModelItem item, int column)
	{
		return "";
	}
	
	@Override
	public int getDefaultSortDirection(int column)
	{
		return 1;
	}

	@Override
	public int getSortDirection()
	{
		return this.sortDirection;
	}

	@Override
	public int getSortedColumn()
	{
		return this.sortedColumn;
	}

	/**
	 * The provider re-sorts first, so the refresh that follows rebuilds the roots in the new
	 * order; listeners hear about the sort only after that rebuild.
	 */
	@Override
	public void setSorting(int column, int order)
	{
		this.sortedColumn=column;
		this.sortDirection = order;
		this.provider.contentSorted(column,order);
		this.viewer.sortingChanged(this);
		this.refresh();
		
		this.notifySorting(this.sortedColumn,this.sortDirection);
	}

	@Override
	public TreeModel copy(ModelViewer view)
	{
		return null;
	}

	// == built in tree item ===================
	public class TreeItemImpl implements NormalItem
	{
		/**
		 * Null for roots.
		 */
		private TreeItemImpl parent;
		/**
		 * Null until getChildren first runs, then cached until the roots are rebuilt.
		 */
		private TreeItemImpl children[];
		/**
		 * The position among its siblings in the provider's array.
		 */
		private int idx=0;
		private Object data;
		
		TreeItemImpl(TreeItemImpl parent, int idx, Object data)
		{
			this.parent=parent;
			this.idx=idx;
			this.data=data;
		}
		
		@Override
		public Object getNode()
		{
			return data;
		}
		
		/**
		 * Asks the provider once and caches the result; null from the provider becomes an empty
		 * array. Later changes in the provider are not seen until refresh or createRoots rebuilds
		 * the tree, as in the demo, where "r2" gains a child after ten seconds.
		 */
		@Override
		public TreeModelItem[] getChildren()
		{
			if(children==null)
			{
				Object[] childrenData = provider.getChildren(this.data);
				if(childrenData!=null)
				{
					this.children = new TreeItemImpl[childrenData.length];
					for(int i=0;i<childrenData.length;i++)
					{
						assert childrenData[i] != null;
						this.children[i] = new TreeItemImpl(this,i,childrenData[i]);
					}
				} 
				else
				{
					this.children = new TreeItemImpl[0];
				}
			}
			return children;
		}


		@Override
		public int getIndex()
		{
			return idx;
		}

		@Override
		public TreeModelItem getParent()
		{
			return this.parent;
		}
		
		@Override
		public TreeModelItem[] getSiblings(TreeModel model)
		{
			return null;
		}

		@Override
		public TreeModelItem[] getSubItems()
		{
			return new TreeModelItem[0];
		}

		@Override
		public TreeModelItem[] getSubsOrChildren()
		{
			return this.getChildren();
		}

		@Override
		public boolean hasChildren()
		{
			return provider.hasChildren(this.data);
		}

		@Override
		public boolean hasSubItems()
		{
			return false;
		}

		@Override
		public boolean isExpandable()
		{
			return this.hasChildren();
		}

		/**
		 * Only items the provider says have children can be expanded; the state comes from the
		 * provider each time.
		 */
		@Override
		public boolean isExpanded()
		{
			return this.hasChildren() ? provider.isExpanded(this.data) : false ;
		}

		@Override
		public boolean isMultiItem()
		{
			return false;
		}

		@Override
		public boolean isNormalItem()
		{
			return true;
		}

		@Override
		public boolean isOtherChildrenItem()
		{
			return false;
		}

		@Override
		public boolean isPlaceholderItem()
		{
			return false;
		}

		/**
		 * Membership in the model's selection set, using equals and hashCode on the node.
		 */
		@Override
		public boolean isSelected()
		{
			return selectedNodes.contains(this.data);
		}

		@Override
		public boolean isSkippedChildrenItem()
		{
			return false;
		}

		@Override
		public boolean isSubItem()
		{
			return false;
		}

		@Override
		public boolean showsSubItems()
		{
			return false;
		}
	}
	
	
	// == interfaces =========================
	public interface TreeListener
	{
		public void expansionChanges(Object node, boolean expanded);
		
		public void columnSorted(int column, int direction);
	}
	
	public interface ContentRenderer
	{
		public RendererNode getRenderedNode(ModelViewer v,Object node, int col);
		
		public String getColumnName(int col);
		
		public String getColumnToolTip(int col);
		
		public String getTooltip(Object node, int col);
	}
	
	/**
	 * find, getRoot and expand match nodes with ==, so a node is found only when the provider
	 * returns the identical instance each time. getParent returns null for top-level nodes, and
	 * getChildren may return null when there are none.
	 */
	public interface ContentProvider
	{
		public Object[] getRootNodes();
		
		public Object[] getChildren(Object parent);
		
		public Object getParent(Object child);
		
		public boolean hasChildren(Object node);
		
		public boolean isExpanded(Object node);
		
		public boolean isColumnVisible(int col);
		
		public void contentSorted(int col, int direction);
	}
	
	
	// == tests ==============================
	public static void main(String[] args)
	{
		// Demo: two roots, a "GRAPH" row with live chart cells in columns 1 to 3, and buttons that
		// call the model's public methods.
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setLayout(new GridLayout());
		shell.setLayout(new FillLayout());
		Composite cmp = new Composite(shell,SWT.NONE);
		cmp.setLayout(new GridLayout());
		final SWTTreeModelViewer treeViewer = new SWTTreeModelViewer(cmp, SWT.MULTI);
		treeViewer.setLayoutData(new GridData(GridData.FILL, GridData.FILL,true,true));
		// Runs after the viewer has been set up, so the columns exist when they are packed.
		treeViewer.getTree().getDisplay().asyncExec(new Runnable()
		{
			
			@Override
			public void run()
			{
				treeViewer.getTree().setHeaderVisible(true);
				for (TreeColumn c : treeViewer.getTree().getColumns())
					c.pack();			
			}
		});
		final long ts = System.currentTimeMillis();
		// Each call to hashCode, including those from HashSet lookups in the selection code,
		// raises count, which toString shows as "M:" plus the count.
		final Object mut = new Object()
		{
			int count=0;
			public String toString()
			{
				return "M:"+count;
			}
			
			public int hashCode()
			{
				count++;
				return super.hashCode();
			}
		};
		// Nodes the tree listener has marked as expanded; the provider's isExpanded reads this
		// set.
		final HashSet<Object> exp = new HashSet<Object>();
		final String gr = "GRAPH";
		ContentProvider p = new ContentProvider()
		{
			
			@Override
			public Object[] getChildren(Object parent)
			{
				// The == tests work because equal string literals refer to one interned instance.
				if(parent=="r1")
				{
					return new String[]{"c1",gr};
				}
				if(parent=="r2")
				{
					// After ten seconds "r2" would list mut as well, but cached children keep the
					// old list until refresh() rebuilds the tree.
					return (System.currentTimeMillis()-ts > 10000)? new Object[]{"d1",mut,"d3"}: new Object[]{"d1","d3"};
				}
				return null;
			}

			@Override
			public Object getParent(Object child)
			{
				if(child=="c1" || child=="ce")
				{
					return "r1";
				} 
				else
				if(child=="d1"|| child=="d3" || child==mut)
				{
					return "r2";
				}
				return null;
			}

			@Override
			public Object[] getRootNodes()
			{
				return new String[]{"r1","r2"};
			}

			@Override
			public boolean hasChildren(Object parent)
			{
				return parent=="r1" || parent == "r2";
			}

			@Override
			public boolean isExpanded(Object element)
			{
				return exp.contains(element);
			}

			@Override
			public void contentSorted(int col, int direction)
			{
			}

			@Override
			public boolean isColumnVisible(int col)
			{
				return true;
			}
			
		};

		final SingeBarDataSet barData = new SingeBarDataSet();
		barData.setMaxValue(100);
		final LineGraphDataSet lineData = LineGraphSimpleChart.createDataSet("test");
		final PieGraphDataSet pieData = new PieGraphDataSet();
		pieData.setFixedToolTips(true);
		
		// The three chart nodes are created on the first call and then shared; "GRAPH" shows the
		// line chart in column 1, the bar chart in column 2 and the pie chart in column 3, and
		// every other cell shows text.
		ContentRenderer r = new ContentRenderer()
		{
			BarChartNode cn;
			LineChartNode ln;
			PieChartNode pn;
			
			@Override
			public RendererNode getRenderedNode(ModelViewer v,Object obj, int column)
			{
				TextNode txt = v.newTextNode(obj.toString());
				if(this.cn==null)
				{
					this.cn=v.newBarChartNode();
					((SWTBarChartNode)(Object)this.cn).setData(barData);
				}
				if(this.ln==null)
				{
					this.ln=v.newLineChartNode();
					this.ln.setXValueRange(-100, 0);
					((SWTLineChartNode)(Object)this.ln).setData(lineData);
				}
				if(this.pn==null)
				{
					this.pn=v.newPieChartNode();
					((SWTPieChartNode)(Object)this.pn).setData(pieData);
				}
				if(column==2 && obj==gr)
				{
					return this.cn;
				}
				else
					if(column==1 && obj==gr)
				{
					return this.ln;
				}
					else
						if(column==3 && obj==gr)
						{
							return this.pn;
						}
				return txt;
			}

			@Override
			public String getTooltip(Object node, int col)
			{
				return node.toString();
			}

			@Override
			public String getColumnName(int col)
			{
				return "col_"+col;
			}

			@Override
			public String getColumnToolTip(int col)
			{
				return "";
			}
			
		};
		final SimpleMultiColumnTreeModel model = new SimpleMultiColumnTreeModel(4,p,r);
		treeViewer.init(model);
		treeViewer.setAutoColumnResize(false);
		treeViewer.setTreeModifiable(true);
		
		// Starts after 3000 ms and ticks every 300 ms; each tick is posted to the display thread
		// with asyncExec, because SWT widgets may only be changed there.
		Timer t = new Timer();
		t.schedule(new TimerTask()
		{
			int x=0;
			
			@Override
			public void run()
			{
				Display.getDefault().asyncExec(new Runnable()
				{
					@Override
					public void run()
					{
						x++;
						// Rounds to two decimals from 0 to 100; for example 0.4237 becomes 4237
						// and then 42.37, and the bar gets 42.
						double random = Math.round(Math.random()*10000)/100.0;
						barData.setValue((int)random);
						barData.setValueDescription(random+" %");
						
						lineData.addValue(x,random);
						
						// Every tenth tick the pie is rebuilt with three fixed slices and one
						// random slice.
						if(x%10==0)
						{
							pieData.clear();
							pieData.addValue(33,"");
							pieData.addValue(22,"");
							pieData.addValue(17,"");
							pieData.addValue(random,"");
						}
						// Repaints only the "GRAPH" row, which find locates by identity.
						model.update(gr);
					}
				});
			}
		}, 3000, 300);
		model.addSelectionChangedListener(new ISelectionChangedListener()
		{
			
			@Override
			public void selectionChanged(SelectionChangedEvent event)
			{
				StructuredSelection sel = (StructuredSelection)event.getSelection();
				System.out.println("SEL:"+Arrays.toString(sel.toArray()));
			}
		});
		// Writes expansion requests back into exp, which closes the loop the model depends on.
		model.addTreeListener(new TreeListener()
		{
			
			@Override
			public void expansionChanges(Object node, boolean expand)
			{
				System.out.println("EXP:"+node);
				if(expand)
				{
					exp.add(node);
				} else
				{
					exp.remove(node);
				}
			}
			
			@Override
			public void columnSorted(int column, int direction)
			{
			}
		});
		
		Button but = new Button(cmp,SWT.NONE);
		but.setText("refresh()");
		but.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				model.refresh();
			}
		});
		but = new Button(cmp,SWT.NONE);
		but.setText("update()");
		but.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Raises the counter so the repaint shows a new label for mut.
				mut.hashCode();
				model.update(mut);
			}
		});
		but = new Button(cmp,SWT.NONE);
		but.setText("selection()");
		but.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				for(Object s : model.getSelection().toArray())
				{
					System.out.println("-"+s+" root:"+model.getRoot(s));
				}
			}
		});
		but = new Button(cmp,SWT.NONE);
		but.setText("select()");
		but.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				model.select("d3");
			}
		});
		but = new Button(cmp,SWT.NONE);
		but.setText("ex()");
		but.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				model.expandAll();
			}
		});
		but = new Button(cmp,SWT.NONE);
		but.setText("co()");
		but.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				model.collapseAll();
			}
		});
		
		
		shell.setSize(400, 400);
		shell.open();
		while (!shell.isDisposed())
		{
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();
	}

	/**
	 * Returns the same value as getNrOfColumns.
	 */
	public int getColumnsCount()
	{
		return this.nrColumns;
	}

	public void columnsChanged()
	{
		this.viewer.columnsChanged(this);
	}

}
