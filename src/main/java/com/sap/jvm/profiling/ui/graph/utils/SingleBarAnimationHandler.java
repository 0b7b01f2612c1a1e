/*
 * Animates a single bar falling. A rise is applied and redrawn at once. A drop only records its
 * target in toValue and, if no fall is running, schedules a task on a daemon timer 200 ms later.
 * That task lowers the data value every 20 ms along a gravity-like curve until it reaches the
 * target. The caller thread and the timer thread share toValue and the data set. Every change is
 * redrawn through the renderer's asyncExec.
 */
package com.sap.jvm.profiling.ui.graph.utils;

import com.sap.jvm.profiling.ui.graph.SingleBarValueChart;
import com.sap.jvm.profiling.ui.graph.dataset.SingeBarDataSet;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Bar value fall animation.
 */
public class SingleBarAnimationHandler {

  private SingleBarValueChart chart;
  private SingeBarDataSet data;
  private Timer timer = new Timer( "Bar Timer", true );
  private Job job = new Job();
  private long toValue;
  
  public SingleBarAnimationHandler( final SingleBarValueChart chart, final SingeBarDataSet data ){
    this.chart = chart;
    this.data = data;
    // Starting ready lets the first drop schedule a task. A new Job starts not ready, so drops
    // during a fall only move toValue, which the running loop reads on each step.
    job.ready = true;
  }
  
  public void nextValue( final long value ){
    if ( value < data.getValue() ){
      toValue = value;
      if ( job.ready ){
        timer.schedule( job = new Job(), 200L );
      }
    } else {
      toValue = value;
      data.setValue( value );      
      chartRefresh();
    }
  }
  
  private class Job extends TimerTask{
    boolean ready;
    @Override
    public void run() {
      final long start = System.currentTimeMillis();
      while( data.getValue() > toValue ){
        // fallDistance is 4905·t² with t in seconds. At one second, 0.0125 of it removes about 61
        // per step, and because this is subtracted from the already lowered value each time, the
        // fall accelerates.
        long value = Math.round( data.getValue() - (0.0125 * fallDistance( start )) );
        if ( value < toValue ){
          value = toValue;
        }
        data.setValue( value );   
        chartRefresh();
        try {
          Thread.sleep( 20L );
        } catch ( InterruptedException e ) {}
      }
      ready = true;
    }
    
    double fallDistance(final long start){
      double t = (System.currentTimeMillis()-start)/1000.0;
      return 9.81 / 2.0 * t * t  * 1000;
    }
  }
  
  private void chartRefresh(){
    chart.getRenderer().asyncExec( new Runnable() {
      @Override
      public void run() {
        chart.refresh();  
      }
    } );
  }
}
