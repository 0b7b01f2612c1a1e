package com.sap.jvm.profiling.ui.graph;

/**
 * Listener class interface for the graph value bar.
 */
public interface LineGraphValueBarListener
{
  /**
   * Is notified when the graph value bar is changed.
   * @param x The pixel position on the axis of the graph
   */
  public void positionChanged( double x );
}
