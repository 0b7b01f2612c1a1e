/*
 * Chart node for an AxisChart with an orientation and a label position that are fixed at
 * construction, since neither has a setter; both text methods return the same fixed string.
 */
package com.sap.jvm.profiling.viewer.renderer;

import com.sap.jvm.profiling.ui.graph.AxisChart;

public class AxisChartNode extends AbstractChartRendererNode<AxisChart,AxisChartNode>
{
   /**
    * The defaults of 1 are always overwritten, because the only constructor assigns both fields.
    */
   private int orientation = 1;
   private int labelPosition = 1;
   
   public AxisChartNode(int orientation, int labelPosition)
   {
      this.orientation = orientation;
      this.labelPosition = labelPosition;
   }
   
   public int getOrientation()
   {
      return this.orientation;
   }
   
   public int getLabelPosition()
   {
      return this.labelPosition;
   }
   
   @Override
   public String asString()
   {
      return "axis chart node";
   }
   
   @Override
   public String asValueString()
   {
      return asString();
   }
   
}
