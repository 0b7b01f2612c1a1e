/*
 * Gives chart nodes shared storage for an initializer and an alt tag, both null until their
 * setters run, while subclasses supply asString and asValueString. The self-bound type R ties the
 * initializer to the concrete node type, so its init receives that node type.
 */
package com.sap.jvm.profiling.viewer.renderer;

import com.sap.jvm.profiling.ui.graph.GraphContainerChart;

public abstract class AbstractChartRendererNode<T extends GraphContainerChart<?>,R extends ChartRendererNode<T,R>>
      implements ChartRendererNode<T, R>
{
   private String altTag = null;
   /**
    * Protected, so subclasses can read it directly; the setter overwrites without checks and
    * accepts null.
    */
   protected ChartNodeInitializer<T,R> initializer;
   
   /* (non-Javadoc)
    * @see com.sap.jvm.profiling.viewer.renderer.ChartRendererNode#setGraphInitializer(com.sap.jvm.profiling.viewer.renderer.ChartNodeInitializer)
    */
   @Override
   public void setGraphInitializer(ChartNodeInitializer<T, R> initializer)
   {
      this.initializer = initializer;
   }
   
   /* (non-Javadoc)
    * @see com.sap.jvm.profiling.viewer.renderer.ChartRendererNode#getInitializer()
    */
   @Override
   public ChartNodeInitializer<T,R> getInitializer()
   {
      return this.initializer;
   }
   
   /* (non-Javadoc)
    * @see com.sap.jvm.profiling.viewer.renderer.ChartRendererNode#getAltTag()
    */
   @Override
   public String getAltTag()
   {
      return altTag;
   }
   
   /* (non-Javadoc)
    * @see com.sap.jvm.profiling.viewer.renderer.ChartRendererNode#setAltTag(java.lang.String)
    */
   @Override
   public void setAltTag(String text)
   {
      this.altTag = text;
   }
}
