package com.sap.jvm.debugging.impl.decompiler.ast;

public class Node {
	private int bci;
	private Node parent;
	private Node[] children;
	private NodeOp op;
	
	/**
	 * A child that already has a parent is deep-copied first, so the other tree keeps its links;
	 * the copy is written into the array passed in, which becomes this node's children array.
	 */
	public Node(int bci,NodeOp op,Node ...children){
		this.bci=bci;
		this.op=op;
		this.parent=null;
		this.children=children;
		for(int i=0;i<children.length;i++){
			if(children[i].parent!=null)
				children[i]=copyNode(children[i]);
			children[i].parent=this;
		}
	}
	
	/**
	 * Grows the array by one; the added node's parent link is not set here.
	 */
	public void addChild(Node node){
		Node[] newChildren=new Node[children.length+1];
		System.arraycopy(children, 0, newChildren, 0, children.length);
		newChildren[children.length]=node;
		children=newChildren;
	}
	
	public void setParent(Node parent){
		this.parent=parent;
	}

	/**
	 * Takes the indexed child's slot in that child's own parent, matching by identity and scanning
	 * from the end; nothing happens when that child has no parent.
	 */
	public void replaceChildDead(int index) {
		
		//Put this node in place of the indexed child within that child's current parent
		Node childParent=children[index].parent;
		if(childParent != null) {
			for(int i=childParent.children.length-1;i>=0;i--)
				if(childParent.children[i] == children[index]) {
					childParent.children[i]=this;
					parent=childParent;
				}
		}
	}

	
	/**
	 * Climbs through parents while the op is a NopOp, and returns null if the root is one too.
	 */
	public Node getFirstNonNop(){
		if(op instanceof NopOp){
			if(parent==null)
				return null;
			return parent.getFirstNonNop();
		}
		return this;
	}
	
	public Node getParent(){
		return parent;
	}
	
	public int getNrOfChildren(){
		return children.length;
	}
	
	public Node getChild(int index){
		return children[index];
	}
	
	public NodeOp getOp(){
		return op;
	}
	
	public Type getType() {
		return op.getType();
	}
	
	public int getBci(){
		return bci;
	}

	public int[] getChildBcis() {
		int[] result=new int[children.length];
		for(int i=0;i<result.length;i++){
			result[i]=children[i].getBci();
		}
		return result;
	}
	
	public Node getRoot(){
		if(parent==null)
			return this;
		return parent.getRoot();
	}
	
	/**
	 * Smallest bytecode index in the subtree: a node at 10 with children at 4 and 12 gives 4, and
	 * getLastBci gives 12.
	 */
	public int getFirstBci() {
		int minBci=bci;
		for(Node child:children)
			minBci=Math.min(minBci, child.getFirstBci());
		return minBci;
	}
	
	public int getLastBci(){
		int maxBci=bci;
		for(Node child:children)
			maxBci=Math.max(maxBci, child.getLastBci());
		return maxBci;
	}
	
	/**
	 * Setting the annotation first tags everything the op prints with this node's bytecode index.
	 */
	public void printOn(NodePrinter stream,boolean mayNeedParen){
		stream.setAnnotation(bci);
		op.printOn(this, stream, mayNeedParen);
	}
	
	public boolean isExpression(){
		return !getType().isVoid();
	}
	
	/**
	 * Only direct children are checked, not deeper descendants.
	 */
	public boolean hasScopes(){
		for(Node child:children){
			if(child.op instanceof ScopeOp)
				return true;
		}
		return false;
	}
	
	/**
	 * The old child's children are re-parented to newChild, while newChild's own children array is
	 * left unchanged.
	 */
	public void replaceChild(int index,Node newChild){
		Node oldChild=children[index];
		children[index]=newChild;
		for(int i=0;i<oldChild.children.length;i++){
			oldChild.children[i].parent=newChild;
		}
		newChild.parent=this;
	}
	
	/**
	 * Every slot holding child, by identity, is replaced.
	 */
	public void replaceChild(Node child,Node newChild){
		for(int i=0;i<children.length;i++){
			if(children[i]==child)
				replaceChild(i, newChild);
		}
	}
	
	public void replaceChildWithoutChildren(int index,Node newChild){
		children[index]=newChild;
		newChild.parent=this;
	}
	
	public void replaceChildWithoutChildren(Node child,Node newChild){
		for(int i=0;i<children.length;i++){
			if(children[i]==child)
				replaceChildWithoutChildren(i,newChild);
		}
	}
	
	/**
	 * Folds the pairwise search over all nodes; no nodes gives null, and a null result ends the
	 * fold early.
	 */
	public static Node getFirstCommonAncestor(Node ...nodes){
		if(nodes.length==0)
			return null;
		Node n=nodes[0];
		for(int i=1;i<nodes.length;i++){
			n=n.getFirstCommonAcestor(nodes[i]);
			if(n==null)
				return n;
		}
		return n;
	}
	
	/**
	 * Lifts the deeper node until both depths match, then climbs both together; depths 3 and 1
	 * lift this node twice first. Nodes in separate trees reach null together, so the result is
	 * null.
	 */
	public Node getFirstCommonAcestor(Node other){
		int d1=getDepth();
		int d2=other.getDepth();
		int d=Math.min(d1,d2);
		Node parent1=this;
		Node parent2=other;
		for(int i=d;i<d1;i++){
			parent1=parent1.parent;
		}
		for(int i=d;i<d2;i++){
			parent2=parent2.parent;
		}
		while(parent1!=parent2){
			parent1=parent1.parent;
			parent2=parent2.parent;
		}
		return parent1;
	}
	
	private int getDepth(){
		int depth=0;
		for(Node n=parent;n!=null;n=n.parent)
			depth++;
		return depth;
	}
	
	/**
	 * Deep copy whose root has a null parent; each child copy is linked to its new parent.
	 */
	private static Node copyNode(Node node) {
		Node copy=new Node(node.bci,node.op);
		copy.children=node.children.clone();
		for(int i=0;i<copy.children.length;i++){
			copy.children[i]=copyNode(copy.children[i]);
			copy.children[i].parent=copy;
		}
		return copy;
	}
}
