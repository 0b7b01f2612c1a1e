package com.sap.jvm.profiling.snapshot.filter;

/**
 * Handles the undo of the filter store
 *
 * @param <S>The type of data to be saved in the history
 */
public interface ProfilingFilterStoreHistory <S> {

	/**
	 * Save state of actual internal state
	 * 
	 * @param data 
	 */
	public void saveInternalState(S data);
	
	/**
	 * Restores internal state
	 * @return The last saved state
	 */
	public S restoreInternalState();
	
	/**
	 * Adds one entry
	 * @param state the state to be added
	 */
	public void add(S state);
	
	/**
	 * Undos the last change
	 * @return the state after the undo
	 */
	public S undo();
	
	/**
	 * Redos the last change
	 * @return the state after redo
	 */
	public S redo();

	/**
	 * Check if undo is possible
	 * @return true if undo is possible
	 */
	public boolean canUndo();
	
	/**
	 * Checks if redo is possible
	 * @return true if redo is possible
	 */
	public boolean canRedo();

}
