/*
 * Combines the value-set, typed column and typed selectable model contracts, and adds what a
 * viewer needs to draw the model: a renderer node per value set and shown column, a theme that can
 * be swapped, a column spec, row types and a graph type.
 */
package com.sap.jvm.profiling.presentation.typed;

import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.graph.ValueSetGraphType;
import com.sap.jvm.profiling.viewer.graph.ValueSetModel;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

public interface TypedValueSetModel extends ValueSetModel, TypedColumnBasedModel, TypedSelectableModel
{
  public RendererNode getRenderer(int valueSet, int columnToShow);

  public void setViewer(ModelViewer viewer, RendererThemeSpec themeSpec);

  public void changeTheme(RendererThemeSpec newThemeSpec);

  public void removeViewer();

  public RendererTheme getTheme();
  
  public TypedColumnSpec getColumnSpec();
  
  public Object getRowType(int row);
  
  public void setGraphType(ValueSetGraphType graphType);
}
