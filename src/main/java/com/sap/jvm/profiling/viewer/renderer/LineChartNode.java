package com.sap.jvm.profiling.viewer.renderer;

import com.sap.jvm.profiling.ui.graph.LineGraphChart;
import com.sap.jvm.profiling.ui.graph.LineGraphSimpleChart;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Node representing a line chart.
 */
public class LineChartNode extends AbstractChartRendererNode<LineGraphSimpleChart,LineChartNode>
{
   /**
    * The min value on the x axes.
    */
   private double xRangeMin = 0;
   /**
    * The max value on the x axes.
    */
   private double xRangeMax = 100;
   /**
    * The min value on the y axes.
    */
   private double yRangeMin = 0;
   /**
    * The max value on the y axes.
    */
   private double yRangeMax = 100;
   /**
    * The data.
    */
   private ArrayList<LineGraphDataSet> dataSets = new ArrayList<LineGraphDataSet>();
   /**
    * The current data set.
    */
   private LineGraphDataSet currentDataSet = null;
   /**
    * The title.
    */
   private String title;

   /**
    * Create a new line chart node.
    */
   public LineChartNode()
   {
      // The initial empty set means currentDataSet is never null and getTitle has a first set to
      // name the chart.
      addDataSet(LineGraphChart.createDataSet(""));
   }

   /**
    * Setter method for data.
    * 
    * @param data data.
    */
   public void setData(LineGraphDataSet data)
   {
      // Clearing first makes data the only data set and the current one.
      removeAll();
      addDataSet(data);
   }

   /**
    * Getter method for title.
    * 
    * @return title.
    */
   public String getTitle()
   {
      // Without an explicit title, the first data set names the chart. This needs at least one
      // data set, or get(0) throws IndexOutOfBoundsException.
      return title != null ? title : dataSets.get(0).getName();
   }

   /**
    * Setter method for title.
    * 
    * @param title title.
    */
   public void setTitle(String title)
   {
      this.title = title;
   }

   /**
    * Getter method for data.
    * 
    * @return data.
    */
   public List<LineGraphDataSet> getData() {
      return dataSets;
   }

   /**
    * Adds  the next data set.
    * 
    * @param data the data to add.
    */
   public void addDataSet(LineGraphDataSet data)
   {
      // Later addValue calls go to this set.
      dataSets.add(data);
      currentDataSet = data;
   }
   
   /**
    * Add a value
    * 
    * @param x x value.
    * @param y y value.
    */
   public void addValue(double x, double y)
   {
      currentDataSet.addValue(x, y);
   }
   
   /**
    * Removes all data sets.
    */
   public void removeAll()
   {
      dataSets.clear();
   }

   /**
    * Defines the value range of the x axes.
    * 
    * @param min
    *           min.
    * @param max
    *           max.
    */
   public void setXValueRange(double min, double max)
   {
      xRangeMin = min;
      xRangeMax = max;
   }

   /**
    * Defines the value range of the y axes.
    * 
    * @param min
    *           min.
    * @param max
    *           max.
    */
   public void setYValueRange(double min, double max)
   {
      yRangeMin = min;
      yRangeMax = max;
   }
   
   /**
    * Adapt the value ranges to the data.
    */
   public void adaptRangeToData()
   {
      // The extreme starting values lose to any real data. Example: sets with x in 2..8 and 5..12
      // give an x range of 2..12. Empty sets are skipped. A non-empty set updates min and max
      // together, so checking min alone is enough. With no values at all, both ranges become
      // 0..10. Before this method or a setter is called, the ranges are 0..100.
      xRangeMin = Double.MAX_VALUE;
      yRangeMin = Double.MAX_VALUE;
      xRangeMax = -Double.MAX_VALUE;
      yRangeMax = -Double.MAX_VALUE;
      for (LineGraphDataSet set : dataSets)
      {
         if (!set.isEmpty())
         {
            xRangeMin = Math.min(set.getMinX(), xRangeMin);
            xRangeMax = Math.max(set.getMaxX(), xRangeMax);
            yRangeMin = Math.min(set.getMinY(), yRangeMin);
            yRangeMax = Math.max(set.getMaxY(), yRangeMax);
         }
      }
      if (xRangeMin == Double.MAX_VALUE) {
         xRangeMin = 0;
         xRangeMax = 10;
      }
      if (yRangeMin == Double.MAX_VALUE) {
         yRangeMin = 0;
         yRangeMax = 10;
      }
   }

   /**
    * Get the minimal X Range value.
    * 
    * @return the minimal X Range value.
    */
   public double getXRangeMin()
   {
      return xRangeMin;
   }

   /**
    * Get the max X Range value.
    * 
    * @return the max X Range value.
    */
   public double getXRangeMax()
   {
      return xRangeMax;
   }

   /**
    * Get the minimal Y range value.
    * 
    * @return the minimal Y range value.
    */
   public double getYRangeMin()
   {
      return yRangeMin;
   }

   /**
    * Get the max Y range value.
    * 
    * @return the max Y range value.
    */
   public double getYRangeMax()
   {
      return yRangeMax;
   }

   public void copyValues(LineChartNode other)
   {
      assert false;
   }

   @Override
   public String asString()
   {
      // Example: two data sets give "Line Chart with 2 data sets".
      StringBuilder text = new StringBuilder("Line Chart with ");
      
      text.append(dataSets.size());
      text.append(" data sets");
      return text.toString();
   }

   @Override
   public String asValueString()
   {
      return asString();
   }
}
