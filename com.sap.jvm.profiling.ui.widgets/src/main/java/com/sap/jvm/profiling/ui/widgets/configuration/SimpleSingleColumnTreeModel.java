/*
 * Adapts a caller's ContentProvider, which gives the tree structure, and ContentRenderer, which
 * gives the display, to the TreeModel interface for one SWTTreeModelViewer. TreeItemImpl wraps
 * each node object, and its children are built on first request and kept until refresh or
 * createRoots rebuilds the roots. The model stores no expansion state: expand and collapse calls
 * only notify TreeExpansionListeners, and isExpanded asks the provider, so a listener must update
 * the provider's state, as main does with its exp set. Selection is a set of node objects, but
 * items are looked up by identity only among items already built. addListener must set the viewer
 * before refresh, createRoots, select, update or the expand and collapse calls, since they all
 * call it.
 */
package com.sap.jvm.profiling.ui.widgets.configuration;

import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.ui.viewer.models.SWTTreeModelViewer;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.MultiChildNode;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;
import com.sap.jvm.profiling.viewer.tree.MultiItem;
import com.sap.jvm.profiling.viewer.tree.NormalItem;
import com.sap.jvm.profiling.viewer.tree.TreeModel;
import com.sap.jvm.profiling.viewer.tree.TreeModelItem;
import com.sap.jvm.profiling.viewer.tree.TreeModelListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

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

public class SimpleSingleColumnTreeModel implements TreeModel{
	 /**
	  * An inner class, so every item shares the outer provider and selectedNodes.
	  */
	 public  class TreeItemImpl implements NormalItem{
		private TreeItemImpl parent;
		private TreeItemImpl[] children;
		/**
		 * Position of this item's node in the array its provider returned.
		 */
		private int idx = 0;
		private Object data;
	    TreeItemImpl(TreeItemImpl parent,int idx,Object data){
			this.parent = parent;
			this.idx = idx;
			this.data=data;
		}
	    
	    public Object getNode(){
	    	return data;
	    }
		@Override
		public TreeModelItem[] getChildren() {
			// Built once; a null from the provider becomes an empty array, so children is non-null
			// after the first call.
			if(children==null){
				Object[] childrenData = provider.getChildren(data);
				if(childrenData!=null){
					children = new TreeItemImpl[childrenData.length];
					for(int i=0;i<childrenData.length;i++){
						// The assert runs only when assertions are enabled.
						assert childrenData[i] != null;
						children[i] = new TreeItemImpl(this, i, childrenData[i]);
					}
				}else{
					children = new TreeItemImpl[0];
				}
			}
			return children;
		}

		public int getIndex() {
			return idx;
		}

		@Override
		public TreeModelItem getParent() {
			return parent;
		}

		public TreeModelItem[] getSiblings(TreeModel model) {
			return null;
		}

		public TreeModelItem[] getSubItems() {
			return new TreeModelItem[0];
		}

		public TreeModelItem[] getSubsOrChildren() {
			return getChildren();
		}

		public boolean hasChildren() {
			return provider.hasChildren(data);
		}

		public boolean hasSubItems() {
			return false;
		}

		public boolean isExpandable() {
			return hasChildren();
		}

		public boolean isExpanded() {
			// Items without children never count as expanded, whatever the provider reports.
			return hasChildren() ? provider.isExpanded(data) : false;
		}

		public boolean isMultiItem() {
			return false;
		}

		public boolean isNormalItem() {
			return true;
		}

		public boolean isOtherChildrenItem() {
			return false;
		}

		public boolean isPlaceholderItem() {
			return false;
		}

		public boolean isSelected() {
			// Uses the set's equals and hashCode, whereas find and getRoot compare by identity.
			return selectedNodes.contains(data);
		}

		public boolean isSkippedChildrenItem() {
			return false;
		}

		public boolean isSubItem() {
			return false;
		}

		public boolean showsSubItems() {
			return false;
		}
	}
	/**
	 * getParent returns null for roots, getChildren may return null for none, and isExpanded holds
	 * the actual expansion state.
	 */
	public interface ContentProvider{
		Object[] getRootNodes();
		Object[] getChildren(Object node); 
		Object getParent(Object node);
		boolean hasChildren(Object node);
		boolean isExpanded(Object node);
	}
	public interface ContentRenderer{
		RendererNode getRenderedNode(ModelViewer parent,Object node);
		String getTooltip(Object node);
	}
	public interface TreeSelectionListener{
		void selectionChanged(Object[] selection);
	}
	public interface TreeExpansionListener{
		void expansionChanges(Object node,boolean expanded);
	}
	/**
	 * Set once by addListener and null until then.
	 */
	private SWTTreeModelViewer viewer;
	private ContentProvider provider;
	private ContentRenderer renderer;
	
	private List<TreeSelectionListener> selectionListeners;
	/**
	 * Cleared during refresh, so any setSelection reaching the model while the tree is rebuilt
	 * does not notify listeners.
	 */
	private boolean selectionListenersActive = true;
	private List<TreeExpansionListener> expansionListeners;
	/**
	 * Null until refresh or createRoots runs, so getRoot, expand and collapseAll fail before then.
	 */
	private TreeItemImpl[] roots;
	/**
	 * Keeps insertion order, so getSelection_2 returns nodes in the order they were selected.
	 */
	private Set<Object> selectedNodes = new LinkedHashSet<Object>();
	/**
	 * The first build reports rootsCreated to the viewer, and later builds report treeChanged.
	 */
	private boolean initializedRoots;


	public SimpleSingleColumnTreeModel(ContentProvider provider,
			ContentRenderer renderer) {
		this.provider = provider;
		this.renderer = renderer;
		this.selectionListeners = new ArrayList<TreeSelectionListener>();
		this.expansionListeners = new ArrayList<TreeExpansionListener>();
	}

	public Object getParent(Object node){
		return provider.getParent(node);
	}
	/**
	 * Walks up to the topmost ancestor and returns it only if it is one of the current roots by
	 * identity. In main, getRoot("c1") moves to "r1", finds that r1 has no parent and matches root
	 * "r1", so it returns "r1". A parentless node that is not a root gives null.
	 */
	public Object getRoot(Object node){
		for(TreeItemImpl root : roots){
			if(root.getNode()==node)
				return node;
		}
		Object parent = node;
		while ((parent = provider.getParent(parent))!=null){
			if(provider.getParent(parent)==null){
				for(TreeItemImpl root : roots){
					if(root.getNode()==parent)
						return parent;
				}
				return null;
			}
		}
		return null;
	}
	/**
	 * Rebuilds every item, dropping cached children, and prunes the selection before telling the
	 * viewer. That way the viewer already sees the pruned set. The finally re-enables listeners
	 * even if the provider throws.
	 */
	public void refresh(){
		selectionListenersActive  = false;
		try{
		Object[] rootsData = provider.getRootNodes();
		roots = new TreeItemImpl[rootsData.length];
		for(int i=0;i<rootsData.length;i++){
			roots[i] = new TreeItemImpl(null,i,rootsData[i]);
		}
		Set<Object> newSelection = new LinkedHashSet<Object>();
		validateSelectedNodes(newSelection,roots);
		this.selectedNodes = newSelection;
		if(initializedRoots){
			viewer.treeChanged(this);
		}else{
			viewer.rootsCreated(this, null);
			initializedRoots = true;
		}
		}finally{
			selectionListenersActive = true;
		}
	}
	private void validateSelectedNodes(Set<Object> newSelection,
			TreeItemImpl[] nodes) {
		for(TreeItemImpl item : nodes){
			if(selectedNodes.contains(item.data)){
				newSelection.add(item.data);
			}
			if(item.isExpanded()){
				// Builds item.children, which the recursive call then reads directly.
				item.getChildren();
				validateSelectedNodes(newSelection, item.children);
			}
		}
	}
	/**
	 * find searches only built items, so a node whose parent's children were never built is
	 * ignored.
	 */
	public void update(Object node){
		TreeItemImpl item = find(node,roots);
		if(item!=null){
			viewer.itemChanged(this, item, null);
		}
	}
	/**
	 * Notifies expansion for the node itself and for every ancestor the provider reports
	 * collapsed, then redraws the topmost ancestor's item. In main, expand("d3") with r2 collapsed
	 * notifies d3 and then r2, sets expand to true and redraws r2.
	 */
	public boolean expand(Object node){
		Object parent = node;
		notifyExpansion(parent,true);
		boolean expand = false;
		while (provider.getParent(parent)!=null){
			parent = provider.getParent(parent);
			if(!provider.isExpanded(parent)){
				expand |=true;
				notifyExpansion(parent,true);
			}
		}
		// When no ancestor needed expanding, it still returns true if the topmost ancestor, or the
		// node itself, is a root.
		if(!expand){
			for(TreeItemImpl root : roots){
				if(root.getNode()==parent){
					expand = true;
					break;
				}
			}
		}
		if(expand){
			TreeItemImpl item = find(parent,roots);
			if(item!=null){
				viewer.itemChanged(this, item, null);
			}
		}
		return expand;
	}
	/**
	 * Only items whose children are already built are notified; items never built are left alone.
	 */
	public void collapseAll(){
		markAllForCollapse(roots,false);
		viewer.treeChanged(this);
	}
	/**
	 * markAllForExpand builds children at every level, and getChildren never returns null, so
	 * every item including leaves is notified. The provider's tree must be finite.
	 */
	public void expandAll(){
		markAllForExpand(roots,true);
		viewer.treeChanged(this);
	}

	private void markAllForCollapse(TreeItemImpl[] nodes,boolean state){
		for(TreeItemImpl item : nodes){
			if(item.children!=null){
				notifyExpansion(item, state);
				markAllForCollapse(item.children,state);
			}
		}
	}
	private void markAllForExpand(TreeItemImpl[] nodes,boolean state){
		for(TreeItemImpl item : nodes){
			if(item.getChildren()!=null){
				notifyExpansion(item, state);
				markAllForExpand(item.children,state);
			}
		}
	}
	public void select(Object node){
		// The item is found only if its ancestors' children have been built; otherwise nothing
		// else happens.
		expand(node);
		TreeItemImpl item = find(node,roots);
		if(item!=null){
			viewer.selectionChanged(this, new TreeItemImpl[]{item});
			// A node already in the selection keeps the whole multi-selection. Otherwise the
			// selection becomes just this node: with {c1, d3}, select("d3") keeps both, while
			// select("c2") gives {c2}.
			if(selectedNodes.isEmpty() || !selectedNodes.contains(node)){
				selectedNodes.clear();
				selectedNodes.add(node);
			}
			notifySelection();
		}
	}

	/**
	 * Depth-first search by identity; an item whose children were never built has null children
	 * and ends that branch.
	 */
	private TreeItemImpl find(Object node, TreeItemImpl[] nodes) {
		if(nodes!=null && nodes.length>0)
			for(TreeItemImpl i : nodes){
				if(i.data== node)
					return i;
				TreeItemImpl check = find(node,i.children);
				if(check!=null)
					return check;
			}
		return null;
	}
	public Object[] getSelection_2(){
		return selectedNodes.toArray();
	}
	/**
	 * Uses the first TextNode, either the rendered node itself or the first TextNode child of a
	 * MultiChildNode, and falls back to toString.
	 */
	public String asString(Object node){
		RendererNode rNode = renderer.getRenderedNode(viewer, node);
		if(rNode instanceof TextNode){
			return ((TextNode)rNode).asString();
		}else if(rNode instanceof MultiChildNode){
			for(RendererNode item : ((MultiChildNode)rNode).getChildren()){
				if(item instanceof TextNode)
					return ((TextNode)item).asString();
			}			
		}
		return node.toString();
			
	}
	
	public void addSelectionListener(TreeSelectionListener listener){
		// Duplicates are checked with equals, so an equal listener is not added twice.
		if( selectionListeners.indexOf(listener)==-1)
			selectionListeners.add(listener);
	}
	public void removeSelectionListener(TreeSelectionListener listener){
		selectionListeners.remove(listener);
	}
	private void notifySelection(){
		if(selectionListenersActive)
		for(TreeSelectionListener s : selectionListeners){
			s.selectionChanged(getSelection_2());
		}
	}
	public void addExpansionListener(TreeExpansionListener listener){
		if( expansionListeners.indexOf(listener)==-1)
			expansionListeners.add(listener);
	}
	public void removeExpandListener(TreeExpansionListener listener){
		expansionListeners.remove(listener);
	}
	/**
	 * The item version passes the wrapped node object on, not the item.
	 */
	private void notifyExpansion(TreeItemImpl node,boolean expansionState){
		for(TreeExpansionListener s : expansionListeners){
			s.expansionChanges(node.data,expansionState);
		}
	}
	private void notifyExpansion(Object node,boolean expansionState){
		for(TreeExpansionListener s : expansionListeners){
			s.expansionChanges(node,expansionState);
		}
	}
	/**
	 * The asserts run only when assertions are enabled; otherwise any other listener type fails
	 * the cast, and a second viewer replaces the first.
	 */
	@Override
	public void addListener(TreeModelListener listener) {
		assert viewer==null;
		assert listener instanceof SWTTreeModelViewer;
		viewer = (SWTTreeModelViewer)listener;
	}

	@Override
	public boolean removeListener(TreeModelListener listener) {
		return false;
	}

	@Override
	public ModelViewer getViewer() {
		return viewer;
	}

	/**
	 * Like refresh, but selectedNodes is kept unpruned and selection listeners stay active;
	 * getSelectedItems simply skips nodes it cannot find.
	 */
	public void createRoots() {
		Object[] rootsData = provider.getRootNodes();
		roots = new TreeItemImpl[rootsData.length];
		for(int i=0;i<rootsData.length;i++){
			roots[i] = new TreeItemImpl(null,i,rootsData[i]);
		}
		if(initializedRoots){
			viewer.treeChanged(this);
		}else{
			viewer.rootsCreated(this, null);
			initializedRoots = true;
		}
	}

	@Override
	public TreeModelItem[] getRootItems() {
		return roots;
	}

	@Override
	public boolean rootsCreated() {
		return roots!=null;
	}

	@Override
	public void expandItem(TreeModelItem item, boolean combineChildren,
			boolean useAutoExpand) {
		TreeItemImpl node = (TreeItemImpl)item;
		notifyExpansion(node,true);
		viewer.itemChanged(this, item, null);
	}

	@Override
	public void collapseItem(TreeModelItem item) {
		TreeItemImpl node = (TreeItemImpl)item;
		notifyExpansion(node,false);
		viewer.itemChanged(this, item, null);
	}

	@Override
	public boolean isValid(TreeModelItem item) {
		return true;
	}

	@Override
	public void setSelection(TreeModelItem[] selectedItems) {
		selectedNodes.clear();
		for(TreeModelItem sel : selectedItems){
			selectedNodes.add(((TreeItemImpl)sel).getNode());
		}
		notifySelection();
	}

	@Override
	public TreeModelItem[] getSelectedItems() {
		List<TreeModelItem> selection = new ArrayList<TreeModelItem>();
		for(Object sel : selectedNodes){
			TreeItemImpl item = find(sel, roots);
			if(item!=null)
			selection.add(item);
		}
		return selection.toArray(new TreeModelItem[selection.size()]);
	}

	@Override
	public int getNrOfColumns() {
		return 1;
	}

	@Override
	public boolean isColumnVisible(int column) {
		return column==0;
	}

	@Override
	public boolean isColumnMovable(int column) {
		return false;
	}

	@Override
	public int[] getColumnOrder() {
		return new int[]{0};
	}

	@Override
	public void setColumnOrder(int[] order) {
		
	}

	@Override
	public String getColumnText(int column) {
		return "";
	}

	@Override
	public String getColumnToolTip(int column) {
		return "";
	}

	@Override
	public RendererNode getRendererForItem(TreeModelItem item, int column) {
		return renderer.getRenderedNode(viewer, ((TreeItemImpl)item).getNode());
	}

	public ProviderEntry[] getEntriesForMultiItem(MultiItem item, int column) {
		throw new UnsupportedOperationException();
	}

	public ProviderEntry getEntryForNormalItem(NormalItem item, int column) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getDefaultSortDirection(int column) {
		return 0;
	}

	@Override
	public int getSortDirection() {
		return 0;
	}

	@Override
	public int getSortedColumn() {
		return 0;
	}

	@Override
	public void setSorting(int column, int order) {
		
	}

	@Override
	public String getToolTip(TreeModelItem item, int column) {
		return renderer.getTooltip(((TreeItemImpl)item).getNode());
	}

	@Override
	public String getToolTipForCombinedItems(TreeModelItem[] items, int column) {
		return "";
	}

	@Override
	public RendererNode getRendererForCombinedItems(TreeModelItem[] items,
			int column) {
		return null;
	}

	@Override
	public RendererNode getRendererForSkippedItems(TreeModelItem[] items,
			int column) {
		return null;
	}

	@Override
	public void toggleItem(TreeModelItem item, boolean combineChildren) {
		
	}

	@Override
	public String getToogleToolTip(TreeModelItem item, int column) {
		return "";
	}

	@Override
	public TreeModel copy(ModelViewer viewer) {
		return null;
	}
	public static void main(String[] args) {
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setLayout(new GridLayout());
		shell.setLayout(new FillLayout());
		Composite cmp = new Composite(shell, SWT.NONE);
		cmp.setLayout(new GridLayout());
		final SWTTreeModelViewer treeViewer = new SWTTreeModelViewer(cmp,
				SWT.MULTI);
		treeViewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// After ten seconds r2's children include mut, which the cached children pick up only
		// after refresh.
		final long ts = System.currentTimeMillis();
		// hashCode increments count, so every hash lookup, such as in exp, and the update() button
		// change its "M:n" label.
		final Object mut = new Object(){
			int count = 0;
			public String toString(){
				return "M:"+count;
			}
			public int hashCode(){
				count++;
				return super.hashCode();
			}
			;
		};
		// Holds the demo's expansion state; the expansion listener below keeps it in step so
		// isExpanded reflects expand and collapse calls.
		final Set<Object> exp = new HashSet<Object>();
		ContentProvider p = new ContentProvider() {
			
			@Override
			public Object[] getChildren(Object parent) {
				// Identity comparison works here because the demo passes back the same interned
				// string literals it returned.
				if(parent=="r1"){
					return new String[]{"c1","c2"};
				}else if(parent=="r2"){
					if(System.currentTimeMillis()-ts>10000l){
						return new Object[]{"d1",mut,"d3"};
					}
					return new Object[]{"d1","d3"};
				}
				return null;
			}

			@Override
			public Object getParent(Object child) {
				if(child=="c1" || child=="c2")
					return "r1";
				if(child=="d1" || child=="d3" || child==mut)
					return "r2";
				return null;
			}

			@Override
			public Object[] getRootNodes() {
				return new String[]{"r1","r2"};
			}

			@Override
			public boolean hasChildren(Object parent) {
				return parent=="r1" || parent=="r2";
			}

			@Override
			public boolean isExpanded(Object element) {
				return exp.contains(element);
			}
		};
		ContentRenderer r = new ContentRenderer() {
			@Override
			public RendererNode getRenderedNode(ModelViewer parent, Object obj) {
				return parent.newTextNode(obj.toString());
			}

			@Override
			public String getTooltip(Object node) {
				return node.toString();
			}
		};
		final SimpleSingleColumnTreeModel model = new SimpleSingleColumnTreeModel(p,r);
		treeViewer.init(model);
		treeViewer.setAutoColumnResize(true);
		treeViewer.setTreeModifiable(true);
		model.addSelectionListener(new TreeSelectionListener() {
			
			@Override
			public void selectionChanged(Object[] selection) {
				System.out.println("SEL:"+Arrays.toString(selection));
			}
		});
		model.addExpansionListener(new TreeExpansionListener() {
			@Override
			public void expansionChanges(Object node, boolean expand) {
				System.out.println("EXP:"+node);
				if(expand)
					exp.add(node);
				else
					exp.remove(node);
			}
		});
		Button but  = new Button(cmp, SWT.NONE);
		but.setText("refresh()");
		but.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				model.refresh();
			}
		});
		but  = new Button(cmp, SWT.NONE);
		but.setText("update()");
		but.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				mut.hashCode();
				model.update(mut);
			}
		});
		but  = new Button(cmp, SWT.NONE);
		but.setText("selection()");
		but.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				for(Object s : model.getSelection_2()){
					System.out.println("-"+s+" root:"+model.getRoot(s));
				}
			}
		});
		but  = new Button(cmp, SWT.NONE);
		but.setText("select()");
		but.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				model.select("d3");
			}
		});
		but  = new Button(cmp, SWT.NONE);
		but.setText("ex()");
		but.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				model.expandAll();
			}
		});
		but  = new Button(cmp, SWT.NONE);
		but.setText("co()");
		but.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				model.collapseAll();
			}
		});
		
		shell.setSize(400, 400);
		shell.open();
		// Standard SWT event loop, running until the shell is closed.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();
	}
}
