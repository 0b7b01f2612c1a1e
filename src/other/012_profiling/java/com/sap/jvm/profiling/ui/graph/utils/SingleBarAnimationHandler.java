/*
 * Animates a single bar value. Rises are applied at once. Drops are played by a Job on a daemon
 * timer, which lowers the value in growing steps until it reaches toValue. Each change posts a
 * chart refresh through the renderer.
 */
package com.sap.jvm.profiling.ui.graph.utils;

import com.sap.jvm.profiling.ui.graph.SingleBarValueChart;
import com.sap.jvm.profiling.ui.graph.dataset.SingeBarDataSet;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Animation Control.
 */
public class SingleBarAnimationHandler
{
  private Timer timer = new Timer("Bar Timer", true);
  private Job job = new Job();
  private SingleBarValueChart chart;
  private SingeBarDataSet data;
  private long toValue;
  
  public SingleBarAnimationHandler(SingleBarValueChart chart, SingeBarDataSet data)
  {
    this.chart = chart;
    this.data = data;
    // The initial Job is never scheduled. Marking it ready lets the first drop schedule a new one.
    job.ready = true;
  }
  
  public void nextValue(long value)
  {
    if(value < data.getValue())
    {
      // A running Job reads toValue on each step, so a later drop only moves its target.
      toValue = value;
      if(job.ready)
        timer.schedule(job = new Job(), 200);
    }
    else
    {
      toValue = value;
      data.setValue(value);
      chartRefresh();
    }
  }
  
  private class Job extends TimerTask
  {
    boolean ready;
    @Override
    public void run()
    {
      long startTime = System.currentTimeMillis();
      while(data.getValue() > toValue)
      {
        // The step grows with time: after one second fallDistance is 4905, so each 20 ms step
        // lowers the value by about 61.
        long value = Math.round(data.getValue() - 0.0125d * fallDistance(startTime));
        if(value < toValue)
          value = toValue;
        data.setValue(value);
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
        chart.refresh();
      }
    });
  }

}
