package com.sap.jvm.profiling.viewer;

/**
 * Presents a viewer with a view state.
 */
public interface ScreenModelViewer extends ModelViewer {
  /**
   * @return the current view state.
   */
  ScreenViewState getViewState();

  /**
   * @param viewState - a new view state for the viewed model.
   */
  void setViewState(ScreenViewState viewState);
}
