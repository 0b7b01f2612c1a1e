package com.sap.jvm.profiling.presentation.typed;

import com.sap.jvm.profiling.presentation.ModelViewer;

/**
 * Model viewer that shows the data on the screen.
 */
public interface ScreenModelViewer extends ModelViewer {

	/**
	 * Returns the view state.
	 */
	public ScreenViewState getViewState();

	/**
	 * Restores the view state.
	 */
	public void setViewState(ScreenViewState state);

}
