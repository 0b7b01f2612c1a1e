package com.sap.jvm.profiling.viewer.renderer;

import com.sap.jvm.profiling.ui.graph.GraphContainerChart;

/**
 * R is the implementing node type itself, so an initializer receives the concrete node type.
 */
public interface ChartRendererNode<T extends GraphContainerChart<?>,R extends ChartRendererNode<T,R>>
   extends RendererNode
{
   
   public void setGraphInitializer(ChartNodeInitializer<T, R> initializer);
   
   public ChartNodeInitializer<T, R> getInitializer();
   
   /**
    * Get tag used in alternative presentations (like for instance the table view).
    * 
    * @return alt tag.
    */
   public String getAltTag();
   
   public void setAltTag(String text);
   
}
