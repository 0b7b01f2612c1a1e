/*
 * Walks the rows of a typed model, exposing each row's node per column and its selection flag.
 */
package com.sap.jvm.profiling.ui.widgets.models.typed;

import com.sap.jvm.profiling.viewer.renderer.RendererNode;

public interface TypedModelIterator {
  
  boolean isValid();

  void advance();

  RendererNode getEntry(int column);
  
  boolean isSelected();
  
  void select();
  
  void unselect();
  
  void reset();
}
