/*
 * Shows a tree of Node objects inside a composite, with optional filtering, selection reporting
 * and drag and drop. Content comes from a FilteredContentProvider, which either adapts a
 * TreeContentProvider or wraps a list of roots. That provider feeds a SimpleSingleColumnTreeModel
 * that draws each row with a renderer. Model selection events become a list of Nodes handed to
 * each SelectionListener, and expansion events are written back to the nodes through the provider.
 * setDnDListener installs drag and drop, and the drag data, its source viewer and the moved flag
 * travel on a Node.Transfer object rather than in the SWT events.
 */
package com.sap.jvm.profiling.ui.widgets.dialogs.treeitemselection;

import com.sap.jvm.profiling.icons.ImageRepository;
import com.sap.jvm.profiling.ui.viewer.models.SWTTreeModelViewer;
import com.sap.jvm.profiling.ui.widgets.configuration.SimpleSingleColumnTreeModel;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;
import com.sap.jvm.profiling.viewer.tree.TreeModelItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TreeItem;

public class TreeViewer extends Composite
{
	/**
	 * Drag source and drop target both use this transfer. dragEnter compares its recorded drag
	 * source with this viewer to tell a re-order from a drop coming from elsewhere.
	 */
	private final Node.Transfer DND_TRANSFER = Node.Transfer.getInstance();
	
	private SWTTreeModelViewer treeViewer;
	private SimpleSingleColumnTreeModel treeModel;
	private FilteredContentProvider contentProvider;
	/**
	 * Refilled on every model selection change and holds only the Node entries of that selection.
	 * getSelectedNodes narrows it further before handing it out.
	 */
	private List<Node> selectedNodes;
	private ArrayList<SelectionListener> selectionListeners;
	private DragSource dragSource;
	private DropTarget dropTarget;
	/**
	 * A drop inside the same tree is accepted only when this is true and allowReOrder was passed
	 * to setDnDListener.
	 */
	private boolean isFlat;
	
	/*
	 * Styles
	 * 		SWT.CHECK - enables 'check' mode
	 * 		SWT.MULTI - allow multiple selection
	 * */
	public TreeViewer(Composite parent, int style, TreeContentProvider treeContent)
	{
		this(parent, style, false, new ContentProviderImpl(treeContent), new DefaultContentRenderer());
	}
	
	public TreeViewer(Composite parent, int style, List<Node> roots)
	{
		this(parent, style, false, new RootsListContentProvider(roots), new DefaultContentRenderer());
	}
	
	public TreeViewer(Composite parent, int style, boolean flatNodes, List<Node> roots, NodeRenderer renderer)
	{
		this(parent, style, flatNodes, new RootsListContentProvider(roots), renderer);
	}
	
	/**
	 * Every public constructor ends here, and all but the three-list-argument one pass flatNodes
	 * as false. Both model listeners are attached before treeViewer.init receives the model.
	 */
	private TreeViewer(Composite parent, int style, boolean flatNodes, FilteredContentProvider contentProvider, SimpleSingleColumnTreeModel.ContentRenderer contentRenderer)
	{
		super(parent, SWT.NONE);
		
		this.selectedNodes = new ArrayList<Node>();
		this.selectionListeners = new ArrayList<TreeViewer.SelectionListener>();
		
		this.setLayout(new FillLayout());
		this.isFlat = flatNodes;
		this.treeViewer = new SWTTreeModelViewer(this, style); 
		this.treeViewer.getTree().setHeaderVisible(false);
		this.treeViewer.getTree().setLinesVisible(false);
		
		this.contentProvider = contentProvider;
		this.treeModel = new SimpleSingleColumnTreeModel(this.contentProvider, contentRenderer);
		
		this.treeModel.addSelectionListener(new SimpleSingleColumnTreeModel.TreeSelectionListener()
		{
			@Override
			public void selectionChanged(Object[] selection)
			{
				// Listeners receive this field itself, not a copy, so its contents are replaced on
				// the next selection change.
				selectedNodes.clear();
				for (Object node : selection)
				{
					if (node instanceof Node)
					{
						selectedNodes.add((Node)node);
					}
				}
				
				for (SelectionListener listener : selectionListeners)
				{
					listener.selectionChanged(selectedNodes);
				}
			}
		});
		
		this.treeModel.addExpansionListener(new SimpleSingleColumnTreeModel.TreeExpansionListener()
		{
			@Override
			public void expansionChanges(Object node, boolean expand)
			{
				if (node instanceof Node)
				{
					// Stores the user's expand or collapse on the node and lets the provider track
					// collapses of filter-forced nodes.
					contentProvider.setExpandNode((Node)node, expand);
				}
			}
		});
		
		this.treeViewer.init(this.treeModel);
		this.treeViewer.setAutoColumnResize(true);
		this.treeViewer.setAutoMinHeaderColumnResize(true);
		this.treeViewer.setTreeModifiable(false);
	}
	
	/**
	 * Only called from setDnDListener, after any earlier source and target are disposed; SWT
	 * refuses a second DragSource or DropTarget on the same control.
	 */
	private void setupDragAndDrop(final DnDListener dndListener, final boolean allowReOrder)
	{
		// setup drag source
		this.dragSource = new DragSource(this.treeViewer.getTree(), DND.DROP_MOVE | DND.DROP_COPY);
		this.dragSource.setTransfer(new Transfer[]{ this.DND_TRANSFER });
		this.dragSource.addDragListener(new DragSourceListener()
		{
			public void dragStart(DragSourceEvent event)
			{
				// Uses getSelectedNodes, so only the filtered result travels; an empty selection
				// cancels the drag, and canMove decides whether the transfer may be moved.
				List<Node> dragData = getSelectedNodes();
				if(dragData.size() == 0)
				{
					event.doit = false;	// drag not possible
				}
				else
				{
					boolean move = dndListener.canMove(dragData);
					DND_TRANSFER.setDragData(dragData, move, TreeViewer.this);
				}
			}
			
			public void dragSetData(DragSourceEvent event)
			{
				// nothing to do: data already set via setDragData()
			}

			public void dragFinished(DragSourceEvent event)
			{
				// if this transfer was moved, then notify observers
				if(DND_TRANSFER.wasMoved())
				{
					dndListener.nodesRemoved(DND_TRANSFER.getDragData());
				}
				
				DND_TRANSFER.setDragData(null, false, TreeViewer.this);	// reset drag data
			}
		});
		
		// setup drop target
		this.dropTarget = new DropTarget(this.treeViewer.getTree(), DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_DEFAULT);
		this.dropTarget.setTransfer(new Transfer[]{ this.DND_TRANSFER });
		this.dropTarget.addDropListener(new DropTargetListener()
		{
			// Per-drag state: dragEnter sets it, dragOver and dragOperationChanged read it,
			// dragLeave clears the allowed flag, and drop uses the insertAfter value last computed
			// in dragOver.
			private boolean dropCurrentlyAllowed = false;
			private boolean sameTree = false;
			private boolean insertAfter = true;
			
			public void dragEnter(DropTargetEvent event)
			{
				// Set to true first so dragOperationChanged only resolves DROP_DEFAULT; the checks
				// below may then veto with DROP_NONE.
				dropCurrentlyAllowed = true;
				dragOperationChanged(event);
				
				// provide default logic for any custom drag sources or targets:
				sameTree = (DND_TRANSFER.getDragSource() == TreeViewer.this);
				// Drags started in this same tree are accepted only for re-ordering in a flat tree
				// with allowReOrder. Drags from elsewhere are left to canDrop.
				if (sameTree)
				{
					// by default do NOT allow nodes to be re-ordered
					if (!allowReOrder || !isFlat)
					{
						dropCurrentlyAllowed = false;
						event.detail = DND.DROP_NONE;
					}
				}
				else if (!dndListener.canDrop(DND_TRANSFER.getDragData()))
				{
					dropCurrentlyAllowed = false;
					event.detail = DND.DROP_NONE;
				}
			}

			public void dragOver(DropTargetEvent event)
			{
				// Insertion feedback is shown only in flat, re-orderable trees. This return sets
				// no detail, so drops from another tree are still accepted, only without an
				// insertion mark.
				if (!dropCurrentlyAllowed || !isFlat || !allowReOrder)
				{
					event.feedback = DND.FEEDBACK_NONE;
					return;
				}
				
				// get the item under the cursor
				Node overNode = getNodeAtCursor(event);
				if (overNode == null)
				{
					event.feedback = DND.FEEDBACK_NONE;
					return;
				}
				
				// check item against drop data
				List<Node> droppedNodes = DND_TRANSFER.getDragData();
				if (sameTree && droppedNodes.contains(overNode))
				{
					// can't drop a node on itself
					event.feedback = DND.FEEDBACK_NONE;
					return;
				}
				
				// determine if node should be inserted before or after the item under the cursor:
				Rectangle itemBounds = ((TreeItem)event.item).getBounds();
				Control widgetControl = ((DropTarget)event.widget).getControl();
				int itemStart =  widgetControl.toDisplay(itemBounds.x,itemBounds.y).y;
				int itemCenter = itemStart + itemBounds.height / 2;
				insertAfter = event.y > itemCenter;
				event.feedback = insertAfter ? DND.FEEDBACK_INSERT_AFTER : DND.FEEDBACK_INSERT_BEFORE;
			}

			public void dragOperationChanged(DropTargetEvent event)
			{
				// Resolves the default operation: a move when the transfer allows it and the
				// source offers DROP_MOVE, else a copy if offered, else none.
				if( event.detail == DND.DROP_DEFAULT )
				{
					if( DND_TRANSFER.canMove() && ((event.operations & DND.DROP_MOVE) != 0) )
					{
						event.detail = DND.DROP_MOVE;
					}
					else if( (event.operations & DND.DROP_COPY) != 0 )
					{
						event.detail = DND.DROP_COPY;
					}
					else
					{
						event.detail = DND.DROP_NONE;
					}
				}
				if (!dropCurrentlyAllowed)
				{
					event.detail = DND.DROP_NONE;
				}
			}

			public void dragLeave(DropTargetEvent event)
			{
				// provide default logic for any custom drag sources or targets:
				dropCurrentlyAllowed = false;
			}

			public void dropAccept(DropTargetEvent event)
			{
				// nothing to do
			}

			public void drop(DropTargetEvent event)
			{
				// A drop in the same tree goes to nodesReOrdered. A drop from elsewhere goes to
				// nodesDropped, and for a move the flag is set so the source's dragFinished calls
				// nodesRemoved. nodeAtCursor is null when dropping on empty space.
				if(DND_TRANSFER.isSupportedType(event.currentDataType))
				{
					List<Node> droppedNodes = DND_TRANSFER.getDragData();
					Node nodeAtCursor = getNodeAtCursor(event);
					if (sameTree)
					{
						dndListener.nodesReOrdered(droppedNodes, nodeAtCursor, insertAfter);
					}
					else
					{
						dndListener.nodesDropped(droppedNodes, nodeAtCursor, insertAfter);
						// if this transfer was a move, let the drag source remove the nodes:
						if(event.detail == DND.DROP_MOVE)
						{
							DND_TRANSFER.setWasMoved(true);
						}
					}
				}
			}
			
			private Node getNodeAtCursor(DropTargetEvent event)
			{
				Node result = null;
				if (event.item != null)
				{
					// Assumes the model stores a TreeItemImpl as each SWT item's data; returns
					// null when no item is under the cursor.
					SimpleSingleColumnTreeModel.TreeItemImpl treeItem = (SimpleSingleColumnTreeModel.TreeItemImpl)((TreeItem)event.item).getData();
					result = (Node)treeItem.getNode();
				}
				return result;
			}
		});
	}
	
	public void addSelectionListener(SelectionListener listener)
	{
		this.selectionListeners.add(listener);
	}
	
	/**
	 * Any earlier drag source and target are disposed first; a null listener leaves the tree with
	 * no drag and drop at all.
	 */
	public void setDnDListener(DnDListener listener, boolean allowReOrder)
	{
		if (dragSource != null)
		{
			dragSource.dispose();
			dragSource = null;
		}
		if (dropTarget != null)
		{
			dropTarget.dispose();
			dropTarget = null;
		}
		if (listener != null)
		{
			this.setupDragAndDrop(listener, allowReOrder);
		}
	}

	public void setFilter(NodesFilter filter)
	{
		contentProvider.setFilter(filter);
	}
	
	@Override 
	public void dispose()
	{
		super.dispose();
		
		if (dragSource != null)
		{
			dragSource.dispose();
			dragSource = null;
		}
		if (dropTarget != null)
		{
			dropTarget.dispose();
			dropTarget = null;
		}
	}
	
	public SWTTreeModelViewer getViewer()
	{
		return treeViewer;
	}
	
	public boolean setFocus()
	{
		return this.treeViewer.setFocus();
	}
	
	public List<Node> getSelectedNodes()
	{
		// The raw selection is passed through Node.getLeaves and then the current filter. With no
		// filter, getFilteredNodes returns its input list unchanged.
		return contentProvider.getFilteredNodes(Node.getLeaves(selectedNodes));
	}
	
	public void resetSelection()
	{
		this.selectedNodes.clear();
		this.treeModel.setSelection(new TreeModelItem[] { });
	}
	
	public void expandAll()
	{
		this.treeModel.expandAll();
	}
	
	public void collapseAll()
	{
		this.treeModel.collapseAll();
	}
	
	public void refresh()
	{
		this.treeModel.refresh();
	}
	
	
	/**
	 * Draws the node text bold and one size smaller, then an arrow image, then up to maxDepth
	 * ancestor names in italics, joined with " - " from the outermost to the nearest. Example: C
	 * under B under A with maxDepth 2 builds "B" at depth 0 and "A - B" at depth 1.
	 */
	public static class FlatContentRenderer extends NodeRenderer
	{
		private TextNode itemNode;
		private TextNode pathNode;
		private RendererNode rendererNode;
		private RendererNode noPathRendererNode;
		private final int maxDepth;
		
		public FlatContentRenderer(int maxDepth)
		{
			this.maxDepth = maxDepth;
		}
		
		private void init(ModelViewer viewer)
		{
			// Built once on first use; every later call returns these same objects with only their
			// text replaced.
			itemNode = viewer.newTextNode(null);
			pathNode = viewer.newTextNode(null);
			rendererNode =	viewer.newMultiChildNode(
									new RendererNode[]
									{ 
											viewer.newFontSizeChangeNode(-1,
												viewer.newChangeBoldNode(true, itemNode)), 
											viewer.newSpaceNode(5),  
											viewer.newImageNode(ImageRepository.getImageURI("decorators/next.gif"), ""),
											viewer.newSpaceNode(2),
											viewer.newFontSizeChangeNode(-1,
												viewer.newChangeItalicsNode(true, pathNode))
									}
							);
			noPathRendererNode = viewer.newFontSizeChangeNode(-1,
					viewer.newChangeBoldNode(true, itemNode));
		}
		
		public RendererNode getRendererNode(ModelViewer viewer, Node node)
		{
			if (itemNode == null)
			{
				init(viewer);
			}
			itemNode.setText(node.getText());
			Node parent = node.getParent();
			// Root nodes and a maxDepth of 0 use the plain renderer. A negative maxDepth passes
			// this check, but the loop never runs, so the path is empty.
			if (parent != null && maxDepth != 0)
			{
				String path = "";
				for (int depth=0; parent != null && depth < maxDepth; parent = parent.getParent(), ++depth)
				{
					if (path.length() == 0)
					{
						path = parent.getText();
					}
					else
					{
						path = parent.getText() + " - " + path;
					}
				}
				
				pathNode.setText(path);
				return rendererNode;
			}
			return noPathRendererNode;
		}
	}
	
	/**
	 * Casts the model's Object arguments to Node, so the model must hold only Node elements.
	 */
	public static abstract class NodeRenderer implements SimpleSingleColumnTreeModel.ContentRenderer 
	{
		public abstract RendererNode getRendererNode(ModelViewer viewer, Node node);

		@Override
		public RendererNode getRenderedNode(ModelViewer viewer, Object obj)
		{
			Node node = (Node)obj;
			return this.getRendererNode(viewer, node);
		}
		
		@Override
		public String getTooltip(Object node)
		{
			return ((Node)node).getToolTip();
		}
	}
	
	/**
	 * One shared text node under three styles: roots that have children are bold and one size
	 * larger, deeper nodes with children are bold and one size smaller, and any node without
	 * children is plain text, a childless root included.
	 */
	private static class DefaultContentRenderer extends NodeRenderer
	{
		private TextNode textNode;
		private RendererNode level1groupNode;
		private RendererNode level2groupNode;
		private RendererNode leafNode;
		
		private void init(ModelViewer viewer)
		{
			textNode = viewer.newTextNode(null);
			level1groupNode = viewer.newFontSizeChangeNode(1, 
							viewer.newChangeBoldNode(true, textNode));
			level2groupNode = viewer.newFontSizeChangeNode(-1,
									viewer.newChangeBoldNode(true, textNode));
			leafNode = textNode;
		}
		
		public RendererNode getRendererNode(ModelViewer viewer, Node node)
		{
			if (textNode == null)
			{
				init(viewer);
			}
			textNode.setText(node.getText());
			if (node.hasChildren())
			{
				// first level?
				if (node.getParent() == null)
				{
					return level1groupNode;
				}
				return level2groupNode;
			}
			return leafNode;
		}
	}
	
	/**
	 * Applies the filter to the roots and visible children supplied by the wrapped
	 * TreeContentProvider.
	 */
	private static class ContentProviderImpl extends FilteredContentProvider
	{
		private TreeContentProvider content;
		
		public ContentProviderImpl(TreeContentProvider treeContent)
		{
			this.content = treeContent;
		}
		
		public Object[] getRootNodes()
		{
			return getFilteredNodes(content.getRootNodes()).toArray();
		}
		
		public Object[] getChildren(Object parent)
		{
			return getFilteredNodes(content.getVisibleChildren((Node)parent)).toArray();
		}
	}
	
	private static class RootsListContentProvider extends FilteredContentProvider
	{
		private List<Node> roots;
		
		public RootsListContentProvider(List<Node> roots)
		{
			// Keeps the caller's list reference, so roots added to it later show up on the next
			// refresh.
			this.roots = roots;
		}
		
		@Override
		public Object[] getRootNodes()
		{
			return getFilteredNodes(roots).toArray();
		}

		@Override
		public Object[] getChildren(Object parent)
		{
			return getFilteredNodes(((Node)parent).getChildren()).toArray();
		}
	}
	
	
	
	/**
	 * Adds node filtering and filter-forced expansion on top of the model's content provider. The
	 * set of expansion exceptions records forced nodes that the user has collapsed.
	 */
	private static abstract class FilteredContentProvider implements SimpleSingleColumnTreeModel.ContentProvider
	{
		public Object getParent(Object element)
		{
			return ((Node)element).getParent();
		}
		
		public void setExpandNode(Node node, boolean expanded)
		{
			node.setExpanded(expanded);
			// Example: the filter forces X, the user collapses X, and X enters the set so
			// isExpanded returns false. Expanding X again, or X no longer being forced, removes
			// the entry.
			if (expanded || nodesFilter == null || !nodesFilter.forceExpand(node))
			{
				expansionExceptions.remove(node);
			}
			else
			{
				this.expansionExceptions.add(node);
			}
		}
		
		public boolean isExpanded(Object element)
		{
			Node node = (Node)element;
			// The node's own expanded flag always wins. Otherwise a forced node counts as expanded
			// unless the user collapsed it, and nodes no longer forced are dropped from the set
			// here.
			if (node.isExpanded())
			{
				return true;
			}
			
			boolean force = (nodesFilter != null && nodesFilter.forceExpand(node));
			if (!force)
			{
				expansionExceptions.remove(node);
				return false;
			}
			else
			{
				return !expansionExceptions.contains(node);
			}
		}
		
		public boolean hasChildren(Object parent)
		{
			// Counts filtered children, so a node whose children are all rejected shows no
			// expander.
			return getChildren(parent).length > 0;  // we could do better here
		}
		
		public void setFilter(NodesFilter filter)
		{
			this.nodesFilter = filter;
		}
		
		protected List<Node> getFilteredNodes(List<Node> input)
		{
			// With no filter, the input list itself is returned. Otherwise a new list keeps, in
			// order, each node the filter accepts or that has an accepted descendant.
			if (this.nodesFilter == null)
			{
				return input;
			}
			
			ArrayList<Node> result = new ArrayList<Node>();
			
			for (Node node : input)
			{
				if (this.nodesFilter.accept(node))
				{
					result.add(node);
				}
				else if (this.hasAcceptedChildren(node))
				{
					result.add(node);
				}
			}
			return result;
		}
		
		private boolean hasAcceptedChildren(Node node)
		{
			// Depth-first search that stops at the first accepted descendant.
			if (!node.hasChildren())
			{
				return false;
			}
			
			for (Node child : node.getChildren())
			{
				if (nodesFilter.accept(child))
				{
					return true;
				}
				if (this.hasAcceptedChildren(child))
				{
					return true;
				}
			}
			
			return false;
		}
		
		private NodesFilter nodesFilter;
		/**
		 * A HashSet, so membership relies on Node's equals and hashCode.
		 */
		private HashSet<Node> expansionExceptions = new HashSet<Node>();
	}
	
	public interface SelectionListener
	{
		void selectionChanged(List<Node> selectedNodes);
	}
	

	/**
	 * canMove is asked at drag start, and nodesRemoved is called on the source after a move into
	 * another viewer. canDrop is asked when a drag from elsewhere enters this tree. nodesDropped
	 * and nodesReOrdered receive the drop position.
	 */
	public interface DnDListener
	{
		boolean canMove(List<Node> nodes);
		void nodesRemoved(List<Node> nodes);
		boolean canDrop(List<Node> nodes);
		void nodesDropped(List<Node> droppedNodes, Node nodeAtCursor, boolean insertAfter);
		void nodesReOrdered(List<Node> droppedNodes, Node nodeAtCursor, boolean insertAfter);
	}
	
	/**
	 * accept decides visibility, and forceExpand makes a node show as expanded until the user
	 * collapses it.
	 */
	public interface NodesFilter
	{
		boolean accept(Node node);
		boolean forceExpand(Node node);
	}
}
