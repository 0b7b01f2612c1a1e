package com.sap.jvm.profiling.viewer.renderer;

import com.sap.jvm.profiling.ui.graph.SingleBarValueChart;
import com.sap.jvm.profiling.ui.graph.dataset.SingeBarDataSet;

import java.text.DecimalFormat;

/**
 * Node representing a chart with a single bar.
 */
public class BarChartNode extends AbstractChartRendererNode<SingleBarValueChart,BarChartNode>
{
   /**
    * The % is quoted, so getPercent, from 0 to 100, is not multiplied again. Example: 25.6
    * formats as "25.60 %".
    */
   private static final DecimalFormat format = new DecimalFormat("##0.00 '%'");
   /**
    * The data.
    */
   private SingeBarDataSet data = new SingeBarDataSet();

   /**
    * Getter method for data.
    * 
    * @return data.
    */
   public SingeBarDataSet getData() {
      return data;
   }

   /**
    * Setter method for data.
    * 
    * @param data data.
    */
   public void setData(SingeBarDataSet data)
   {
      // The max value, current value and header all live in the data set, so replacing it replaces
      // all three.
      this.data = data;
   }

   /**
    * Set the max value.
    * 
    * @param max
    *           the new max value.
    */
   public void setMaxValue(long max)
   {
      data.setMaxValue(max);
   }

   /**
    * Getter method for maxValue.
    * 
    * @return maxValue.
    */
   public long getMaxValue()
   {
      return data.getMaxValue();
   }

   /**
    * Set the new the current value.
    * 
    * @param value
    *           the new the current value.
    */
   public void setValue(long value)
   {
      data.setValue(value);
   }

   /**
    * Getter method for value.
    * 
    * @return value.
    */
   public long getValue()
   {
      return data.getValue();
   }

   /**
    * Returns the percent value of the bar.
    * 
    * @return percent value of the bar.
    */
   public double getPercentValue()
   {
      return data.getPercent();
   }
   
   /**
    * Returns the percent value of the bar as string.
    * 
    * @return percent value of the bar.
    */
   public String getPercentValueAsString()
   {
      return format.format(getPercentValue());
   }

   /**
    * Get bar header.
    * 
    * @return bar header.
    */
   public String getBarHeader()
   {
      return data.getValueDescription();
   }

   /**
    * Set bar header.
    * 
    * @param barHeader new bar header.
    */
   public void setBarHeader(String barHeader)
   {
      data.setValueDescription(barHeader);
   }

   @Override
   public String asString()
   {
      // Example: header "Heap", value 25 and max 100 give "Heap 25 of 100 25.00 %".
      StringBuilder text = new StringBuilder();

      text.append(getBarHeader());
      text.append(' ');
      text.append(getValue());
      text.append(" of ");
      text.append(getMaxValue());
      text.append(' ');
      text.append(format.format(getPercentValue()));
      return text.toString();
   }

   @Override
   public String asValueString()
   {
      return asString();
   }
}
