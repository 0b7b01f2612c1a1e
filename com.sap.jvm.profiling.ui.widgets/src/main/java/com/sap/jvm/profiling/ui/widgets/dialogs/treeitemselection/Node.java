package com.sap.jvm.profiling.ui.widgets.dialogs.treeitemselection;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Node-element for rendering within the {@link GroupedTreeItemSelection}.
 */
public class Node {
	private final Node parent;
	private boolean expanded;
	private boolean selected;
	private Object data;
	private final String text;
	private final String toolTip;
	
	/**
	 * addChild does not set the child's parent, which is fixed in the constructor, so the same
	 * node has to be passed to both.
	 */
	LinkedList<Node> children = new LinkedList<Node>();

	/** 
	 * @param parent the parent node, maybe null
	 * @param text the node's label
	 * @param toolTip the node's tooltip
	 */
	public Node(Node parent, String text, String toolTip){
		this.parent = parent;
		expanded = false;
		this.text = text;
		this.toolTip = toolTip;
	}
	
	public Node getParent() {
		return this.parent;
	}

	/** 
	 * @return node's label text
	 */
	public String getText() {
		return this.text;
	}
	
	/** 
	 * @return node's tooltip
	 */
	public String getToolTip() {
		return this.toolTip;
	}

	public boolean isExpanded() {
		return this.expanded;
	}
	
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public boolean isSelected(){
		return this.selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public void addChild(Node child) {
		this.children.add(child);
	}
	
	public List<Node> getChildren() {
		// This returns the live list, not a copy.
		return this.children;
	}
	
	public boolean hasChildren() {
		return !this.children.isEmpty();
	}
	
	/**
	 * @return custom data, maybe null
	 */
	public Object getData() {
		return this.data;
	}
	
	/**
	 * @param data the data, maybe null
	 */
	public void setData(Object data) {
		this.data = data;
	}

    public List<Node> getSubtreeLeavesAsList() {
    	return getSubtreeLeavesAsList(this);
    }

	/**
	 * Leaves come depth-first in child order, and a node without children is its own leaf.
	 * Example: A with children B(C, D) and E gives [C, D, E].
	 */
	static List<Node> getSubtreeLeavesAsList(Node node) {
	    List<Node> result = new ArrayList<Node>();
	    if (node.hasChildren()) {
	    	List<Node> children = node.getChildren();
	    	if (children != null) {
		        for (Node child : children) {
		        	result.addAll(getSubtreeLeavesAsList(child));
		        }
	    	}
	    } else {
	        result.add(node);
	    }
	    return result;
	}
	
	/**
	 * Get all subtree's leave<b>S</b> inclusive the given input.
	 * 
	 * @param roots
	 *            roots being leave<b>S</b> or inner seed-nodes
	 * @return list of leaves of all given roots, not null
	 */
	static List<Node> getLeaves(List<Node> roots) {
	    // Duplicates are kept: if both a parent and its child are passed, the child's leaves
	    // appear twice.
	    List<Node> result = new ArrayList<Node>();
	    for (Node node : roots) {
	    	result.addAll(getSubtreeLeavesAsList(node));
	    }
	    return result;
	}

	/**
	 * All children's labels are added separated by ","
	 */
	@Override
	public String toString() {
		// Only direct children are listed, e.g. "A: [B, E]".
		if (!hasChildren()) {
			return getText();
		}
		
		StringBuilder result = new StringBuilder(getText());
		result.append(": [");
		
		Object[] childNodes = getChildren().toArray();
		for (int i = 0; i < childNodes.length; i++) {
			if (i != 0) {
				result.append(", ");
			}
			result.append(((Node)childNodes[i]).getText());
		}
		result.append("]");
		return result.toString();
	}
	
	/**
	 * Defines the information-transfer, if {@link Node}-elements are dragged
	 * from the main-{@link TreeViewer} to a {@link TreeViewer} of a group on
	 * the right side.
	 */
	public static class Transfer extends ByteArrayTransfer {

		/**
		 * There is one shared instance holding the drag state, so only one drag is tracked at a
		 * time.
		 */
		private static final Transfer instance = new Transfer();
		private List<Node> dragData;
		private boolean move;
		private boolean wasMoved;
		private Object dragSource;

		/* type id */
	    private static final String TYPE_NAME = "sapjvm-profiler-treeitemselection-node"; //$NON-NLS-1$
	    /**
	     * The type is registered once, when the class is loaded.
	     */
	    private static final int TYPEID = registerType(TYPE_NAME);

	    private Transfer() {
	    }

	    public static Transfer getInstance() {
	        return instance;
	    }

	    protected int[] getTypeIds() {
	        return new int[] { TYPEID };
	    }

	    protected String[] getTypeNames() {
	        return new String[] { TYPE_NAME };
	    }

	    /**
	     * The native form carries only this fixed string; the dragged nodes are read through
	     * getDragData on the shared instance.
	     */
	    protected Object nativeToJava(TransferData transferData) {
	    	/* class-name, no object yet, no serialization is implemented */
	    	return "com.sap.jvm.profiling.ui.widgets.dialogs.treeitemselection.Node"; //$NON-NLS-1$
	    }

	    protected void javaToNative(Object object, TransferData transferData) {
	        /* no serialization needed */
	    }

	    public void setDragData(List<Node> currentSelection, boolean move, Object dragSource) {
	    	this.dragData = currentSelection;
	    	this.move = move;
	    	// The flag is reset for every new drag.
	    	this.wasMoved = false;
	    	this.dragSource = dragSource;
	    }
	    
	    public List<Node> getDragData() {
	    	return this.dragData;
	    }
	    
	    public boolean canMove() {
	    	return this.move;
	    }
	    
	    public Object getDragSource() {
	    	return this.dragSource;
	    }
	    
	    public void setWasMoved(boolean wasMoved) {
	    	this.wasMoved = wasMoved;
	    }
	    
	    public boolean wasMoved() {
	    	return this.wasMoved;
	    }

	}

}
