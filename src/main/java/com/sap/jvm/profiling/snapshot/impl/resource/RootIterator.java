package com.sap.jvm.profiling.snapshot.impl.resource;

/**
 * 
 * This iterator allows for iterating all roots available in an implementation of {@link StackFrames}.
 * 
 */
public interface RootIterator {
	
	/**
	 * Moves to the next root. getRoot and isSelfRoot are meaningful only after next returned true.
	 */
	public boolean next();
	public int getRoot();
	public boolean isSelfRoot();
}
