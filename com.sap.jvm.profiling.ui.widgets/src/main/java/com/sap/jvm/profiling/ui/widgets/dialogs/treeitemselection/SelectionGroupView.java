/*
 * Shows one editable group of leaf nodes beside Add and Remove buttons, optionally with a title
 * field and a close button. Nodes enter the group through Add, which offers the leaves last passed
 * to setAvailableLeafNodes, or by being dropped onto the tree. They leave through Remove or by
 * being dragged out, and drags inside the tree reorder them. Each change writes the new content
 * into the SelectionGroup, refreshes the tree and reports to the GroupedTreeItemSelectionUI set by
 * setMain. setMain must run before setAvailableLeafNodes or any button or drag action, because
 * those use its checker and main UI.
 */
package com.sap.jvm.profiling.ui.widgets.dialogs.treeitemselection;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class SelectionGroupView extends Composite {
	
	/**
	 * Style bit removed from the style given to the constructor: it is kept off this composite and
	 * passed only to the group tree.
	 */
	private static final int SWT_NO_SCROLL = 16;

	private Button addButton;
	/**
	 * Private copy of the leaves that Add offers; setAvailableLeafNodes replaces it as a whole.
	 */
	private List<Node> availableLeafNodes=new ArrayList<Node>();
	private Button removeButton;
	private TreeViewer groupTree;
	private SelectionGroup data;
	private GroupedTreeItemSelectionUI mainSelectionUI;
	private GroupedTreeItemSelectionUI.NodesChecker nodesChecker;
	private Button groupCloseButton;
	
	public SelectionGroupView(Composite parent,SelectionGroup data,int style,TreeViewer.NodeRenderer nodeRenderer,boolean showHeader) {
		super(parent, style&~SWT_NO_SCROLL);
		int noScroll=style&SWT_NO_SCROLL;
		this.data=data;
		GridLayout compLayout=new GridLayout(2,false);
		compLayout.marginWidth=0;
		compLayout.marginHeight=0;
		setLayout(compLayout);
		Composite groupButtonsCmp=new Composite(this, SWT.NONE);
		GridLayout fl=new GridLayout();
		groupButtonsCmp.setLayout(fl);
		
		addButton=new Button(groupButtonsCmp, SWT.PUSH);
		addButton.setText(I18n._ts(I18n.TextType.XBUT, "Add"));
		addButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addImpl(availableLeafNodes,null,true);
			}
		});
		// Add starts disabled until setAvailableLeafNodes finds an addable leaf, and Remove until
		// the group tree has a selection.
		addButton.setEnabled(false);
		removeButton=new Button(groupButtonsCmp, SWT.PUSH);
		removeButton.setText(I18n._ts(I18n.TextType.XBUT, "Remove"));
		removeButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		removeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removeImpl();
			}
		});
		removeButton.setEnabled(false);
		Composite contentCmp = new Composite(this,showHeader?SWT.BORDER:SWT.NONE);
		contentCmp.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout contentLayout=new GridLayout();
		contentLayout.marginHeight=0;
		contentLayout.marginWidth=0;
		contentLayout.verticalSpacing=showHeader?1:0;
		contentCmp.setLayout(contentLayout);
	    if (showHeader){
		    Composite titleCmp = new Composite(contentCmp, SWT.NONE);
			titleCmp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			GridLayout titleLayout=new GridLayout(2,false);
			titleLayout.horizontalSpacing=0;
			titleLayout.marginHeight=0;
			titleLayout.marginWidth=0;
			titleCmp.setLayout(titleLayout);
			final Text groupTitle = new Text(titleCmp, SWT.BORDER|SWT.SINGLE);
			GridData layoutData = new GridData(SWT.FILL,SWT.FILL,true,true);
			groupTitle.setLayoutData(layoutData);
			groupTitle.setText(data.getGroupTitle());
			groupTitle.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					SelectionGroupView.this.data.setGroupTitle(groupTitle.getText());
				}
			});
			groupTitle.addTraverseListener(new TraverseListener() {
				
				@Override
				public void keyTraversed(TraverseEvent e) {
					// Cancels the Return traversal, so pressing Return in the title does not
					// trigger the dialog's default button.
					if (e.detail==SWT.TRAVERSE_RETURN){
						e.doit=false;
					}
				}
			});
			groupCloseButton=new Button(titleCmp, SWT.PUSH);
			groupCloseButton.setImage(ProfilingIconsPlugin.getImage("navigation/remove.gif"));
			groupCloseButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					groupCloseImpl();
				}
			});
	        
	    }
	    groupTree=new TreeViewer(contentCmp, SWT.BORDER|SWT.MULTI|noScroll, true, data.getGroupContent(), nodeRenderer);
		groupTree.setLayoutData(new GridData(GridData.FILL_BOTH));
		groupTree.addSelectionListener(new TreeViewer.SelectionListener() {
			
			@Override
			public void selectionChanged(List<Node> selectedNodes) {
				// A selection here clears the main tree's selection, and Remove is enabled only
				// while something is selected.
				mainSelectionUI.getMainTree().resetSelection();
				removeButton.setEnabled(!selectedNodes.isEmpty());
			}
		});
		
		groupTree.setDnDListener(new TreeViewer.DnDListener() {
			@Override
			public boolean canMove(List<Node> nodes) {
				return true;
			}
			
			@Override
			public void nodesRemoved(List<Node> nodes) {
				removeImpl();
			}
			
			@Override
			public boolean canDrop(List<Node> nodes) {
				// The leaves of the dragged nodes, checked against this group, decide whether a
				// drop is allowed; nodesDropped then adds those same leaves.
				return nodesChecker.checkIsAddable(Node.getLeaves(nodes),data);
			}
			@Override
			public void nodesDropped(List<Node> droppedNodes, Node nodeAtCursor,boolean insertAfter) {
                List<Node> availableDroppedNodes = Node.getLeaves(droppedNodes);
				addImpl(availableDroppedNodes,nodeAtCursor,insertAfter);
			}
			@Override
			public void nodesReOrdered(List<Node> droppedNodes,Node nodeAtCursor,boolean insertAfter){
				reOrderImpl(droppedNodes,nodeAtCursor,insertAfter);
			}
		}, true);
	}
	
	/**
	 * Inserts the nodes the checker accepts at refNode, where null means the end, and tells the
	 * main UI which nodes were added and which were rejected. Nodes already in the group are left
	 * out of the rejected list.
	 */
	private void addImpl(List<Node> leafNodes, Node refNode, boolean insertAfter) {
		List<Node> addableNodes=nodesChecker.getAddableNodes(leafNodes,data);
		List<Node> remainingNodes=new LinkedList<Node>(leafNodes);
		remainingNodes.removeAll(addableNodes);
		remainingNodes.removeAll(data.getGroupContent());
		List<Node> oldGroupContent = data.getGroupContent();
		data.setGroupContent(insertNodes(addableNodes, refNode, insertAfter, oldGroupContent));
		refresh();
		mainSelectionUI.groupUpdateAdd(this,addableNodes,remainingNodes);
	}
	
	private void reOrderImpl(List<Node> leafNodes,Node refNode,boolean insertAfter){
      // Nothing moves when the drop target is one of the moved nodes, because it would be removed
      // from the list first and the nodes would then land at the end.
      if(leafNodes.contains(refNode)) return;
	  LinkedList<Node> oldGroupContent=new LinkedList<Node>(data.getGroupContent());
	  List<Node> movedNodes=new ArrayList<Node>(leafNodes.size());
	  for(Node node:leafNodes){
		  // Only nodes that are really in the group are moved; any other dragged nodes are
		  // ignored.
		  if(oldGroupContent.remove(node)){
			  movedNodes.add(node);
		  }
	  }
	  List<Node> newGroupContent=insertNodes(movedNodes,refNode,insertAfter,oldGroupContent);
	  data.setGroupContent(newGroupContent);
	  refresh();
	}
	
	/**
	 * Builds a new list from oldList, with nodesToInsert placed before or after the first element
	 * identical (==) to refNode, or at the end if refNode is null or absent. Example: for old
	 * [A,B,C] and insert [X] at B, the result is [A,B,X,C] with insertAfter, [A,X,B,C] without it,
	 * and [A,B,C,X] for a null ref.
	 */
	private List<Node> insertNodes(List<Node> nodesToInsert,Node refNode, boolean insertAfter,List<Node> oldList){
		 boolean found=false;
		 List<Node> newGroupContent=new ArrayList<Node>();
		  if(refNode==null){ //insert at end
			  newGroupContent.addAll(oldList);
		  }else{
			 for(Node node:oldList){
				 if(!found&&node==refNode){
					 if(insertAfter){
						 newGroupContent.add(node);
						 newGroupContent.addAll(nodesToInsert);
					 }else{
						 newGroupContent.addAll(nodesToInsert);
						 newGroupContent.add(node);
					 }
					 found=true;
				 }else{
					 newGroupContent.add(node);
				 }
			 }
		  }
		  if(!found) newGroupContent.addAll(nodesToInsert);
		  return newGroupContent;
	}

	private void removeImpl() {
		List<Node> toRemove = groupTree.getSelectedNodes();
		// Removes from the list held by the group data itself, then passes the removed nodes back
		// to the main UI.
		data.getGroupContent().removeAll(toRemove);
		refresh();
		mainSelectionUI.groupUpdateRemove(this,toRemove);
	}
	
	private void groupCloseImpl() {
		mainSelectionUI.closeGroup(this,data);
	}
	
	/**
	 * Enables Add only if the checker accepts at least one of the new leaves for this group.
	 */
	public void setAvailableLeafNodes(List<Node> availableNodes){
		availableLeafNodes.clear();
		availableLeafNodes.addAll(availableNodes);
		List<Node> addable = nodesChecker.getAddableNodes(availableLeafNodes,data);
		addButton.setEnabled(!addable.isEmpty());
	}
	
	public void setMain(GroupedTreeItemSelectionUI mainUI){
		mainSelectionUI=mainUI;
		nodesChecker = mainUI.getNodesChecker();
	}
	
	/**
	 * Has no effect when the view was built without a header, because no close button exists then.
	 */
	public void setClosable(boolean closable){
		if(groupCloseButton!=null){
			groupCloseButton.setEnabled(closable);
		}
	}
	
	public SelectionGroup getGroup(){
		return data;
	}
	
	public void refresh(){
		groupTree.refresh();
		groupTree.resetSelection();
	}
}
