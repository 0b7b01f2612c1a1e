package com.sap.jvm.profiling.viewer.renderer;

import com.sap.jvm.profiling.ui.graph.BarGraphChart;
import com.sap.jvm.profiling.ui.graph.dataset.BarGraphDataSet;

/**
 * Node representing a chart consisting of several bars.
 */
public class BarsChartNode extends AbstractChartRendererNode<BarGraphChart,BarsChartNode>
{
   /**
    * Min X.
    */
   private long minX;
   /**
    * Max X.
    */
   private long maxX;
   /**
    * Min Y.
    */
   private long minY;
   /**
    * Max Y.
    */
   private long maxY;
   /**
    * The data.
    */
   private BarGraphDataSet data;

   /**
    * Create a new bars chart node.
    */
   public BarsChartNode()
   {
      // Starts with an empty-named data set, so addValue, clear and the getters work before
      // setData.
      this.data = new BarGraphDataSet("");
   }

   /**
    * Getter method for data.
    * 
    * @return data.
    */
   public BarGraphDataSet getData() {
      return data;
   }

   /**
    * Setter method for data.
    * 
    * @param data data.
    */
   public void setData(BarGraphDataSet data)
   {
      // addValue, clear, updateValue and getValue all act on whichever data set was set last.
      this.data = data;
   }

   /**
    * Setter method for the y axis range.
    * 
    * @param min minY.
    * @param max maxY.
    */
   public void setYAxisRange(long min, long max)
   {
      // The axis ranges are stored apart from the data. Both default to 0, and min is not checked
      // against max.
      this.minY = min;
      this.maxY = max;
   }

   /**
    * Setter method for the x axis range.
    * 
    * @param min minX.
    * @param max maxX.
    */
   public void setXAxisRange(long min, long max)
   {
      this.minX = min;
      this.maxX = max;
   }
   
   /**
    * Getter method for minX.
    * 
    * @return minX.
    */
   public long getMinXAxisValue()
   {
      return minX;
   }
   
   /**
    * Getter method for maxX.
    * 
    * @return maxX.
    */
   public long getMaxXAxisValue()
   {
      return maxX;
   }
   
   /**
    * Getter method for minY.
    * 
    * @return minY.
    */
   public long getMinYAxisValue()
   {
      return minY;
   }
   
   /**
    * Getter method for maxY.
    * 
    * @return maxY.
    */
   public long getMaxYAxisValue()
   {
      return maxY;
   }
   
   /**
    * Adds a new value.
    * 
    * @param value new value.
    */
   public void addValue(long value)
   {
      data.addValue(value);
   }
   
   /**
    * Removes all values.
    */
   public void clear()
   {
      data.removeAllValues();
   }
   
   /**
    * Updates the value at the given position.
    * 
    * @param idx
    *           the position.
    * @param value
    *           the new value.
    * 
    * @return the old value.
    */
   public long updateValue(int idx, long value)
   {
      // The data set's value is converted to long by a cast before it is returned.
      return (long) data.updateValue(idx, value);
   }
   
   /**
    * Get the value at position idx.
    * 
    * @param idx
    *           the index.
    * @return the value.
    */
   public long getValue(int idx)
   {
      return (long) data.getValue(idx);
   }
   
   @Override
   public String asString()
   {
      // The text form is always the fixed word "Bars" and includes no values.
      StringBuilder text = new StringBuilder("Bars");
      
      return text.toString();
   }
   
   @Override
   public String asValueString()
   {
      return asString();
   }
}
