/*
 * Keeps a marker on a single bar at the highest recent value. New values are shown at once. When a
 * value falls below the marker, a Job lowers the marker to the value in growing steps. Refreshes
 * are posted through the renderer.
 */
package com.sap.jvm.profiling.ui.graph.utils;

import com.sap.jvm.profiling.ui.graph.SingleBarValueChart;
import com.sap.jvm.profiling.ui.graph.dataset.SingeBarDataSet;

import java.util.Timer;
import java.util.TimerTask;

public class SingleBarMarkerAnimationHandler<T extends SingeBarDataSet>
{
  /**
   * Static, so one daemon timer thread serves every handler instance.
   */
  static Timer timer = new Timer("Bars Timer", true);
  Job job = new Job();
  SingleBarValueChart chart;
  T data;
  SingeBarDataSet.ValueMarker marker;
  
  public SingleBarMarkerAnimationHandler(SingleBarValueChart chart, T data)
  {
    // The marker starts at the data set's current value.
    marker = data.setValueMarker(data.getValue(), "");
    this.chart = chart;
    this.data = data;
    job.ready = true;
  }
  
  public T getDataSet()
  {
    return data;
  }
  
  public void nextValue(long value)
  {
    if(value < marker.getValue())
    {
      data.setValue(value);
      chartRefresh();
      // Only one Job runs at a time. A running Job reads data.getValue() on each step, so it
      // follows the new value.
      if(job.ready)
        timer.schedule(job = new Job(), 200);
    }
    else
    {
      data.setValue(value);
      marker.setValue(value);
      chartRefresh();
    }
  }
  
  /**
   * Works like nextValue(long), but the adaptor updates the data set itself, and its total is
   * compared with the marker.
   */
  public void nextValue(NextValueAdaptor<T> value)
  {
    long totalValue = value.getTotalValue();
    if(totalValue < marker.getValue())
    {
      value.updateValues(data);
      chartRefresh();
      if(job.ready)
        timer.schedule(job = new Job(), 200);
    }
    else
    {
      value.updateValues(data);
      marker.setValue(totalValue);
      chartRefresh();
    }
  }
  
  public static interface NextValueAdaptor<T extends SingeBarDataSet>
  {
    public long getTotalValue();
    public void updateValues(T dataSet);
  }
  
  private class Job extends TimerTask
  {
    boolean ready;
    @Override
    public void run()
    {
      long startTime = System.currentTimeMillis();
      while(marker.getValue() > data.getValue())
      {
        // After one second of falling, each 20 ms step lowers the marker by about 61.
        long value = Math.round(marker.getValue() - 0.0125d * fallDistance(startTime));
        if(value < data.getValue())
          value = data.getValue();
        marker.setValue(value);
        chartRefresh();
        try
        {
          Thread.sleep(20);
        }
        catch (final InterruptedException e)
        {}
      }
      ready = true;
    }

    double fallDistance(long startTime)
    {
      double time = (System.currentTimeMillis() - startTime)/1000D;
      return 4.905d*time*time*1000;
    }
  }
  private void chartRefresh()
  {
    chart.getRenderer().asyncExec(new Runnable()
    {
      @Override
      public void run()
      {
        // Refreshes are skipped until the renderer reports that its visible state is initialized.
        if(!chart.getRenderer().isVisibleInitialized())
        {
          return;
        }
        chart.refresh();
      }
    });
  }
}
