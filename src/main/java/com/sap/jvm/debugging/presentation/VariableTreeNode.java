package com.sap.jvm.debugging.presentation;

/**
 * Representation of a tree node.
 */
public interface VariableTreeNode {

	/**
	 * Returns the index of the node in its parent node.
	 * 
	 * @return the index of the node in its parent node.
	 */
	int getIndex();
	
	/**
	 * Returns the name of the tree node.
	 * 
	 * @return the name of the tree node.
	 */
	String getName();
	
	/**
	 * Returns the object ID for the mirror represented by the tree node.
	 * 
	 * @return the object ID for the mirror represented by the tree node.
	 */
	public long getObjectId();
	
	/**
	 * Return <code>true</code> iff the node represents an artificial structure
	 * that does not exist in the debuggee.
	 * 
	 * @return <code>true</code> iff the node represents an artificial structure
	 * that does not exist in the debuggee. 
	 */
	boolean isSynthetic();

}
