/*
 * Keeps a peak marker above a bar. The data value is always applied at once. The marker rises with
 * it, but on a drop it is left high and a timer task starts 200 ms later that lowers it every 20
 * ms along a gravity-like curve until it meets the data value. The adaptor overload lets the
 * caller update the data set itself, and only its total decides between rising and falling.
 * Redraws run through the renderer's asyncExec and are skipped until the renderer reports it is
 * visibly initialized.
 */
package com.sap.jvm.profiling.ui.graph.utils;

import com.sap.jvm.profiling.ui.graph.SingleBarValueChart;
import com.sap.jvm.profiling.ui.graph.dataset.SingeBarDataSet;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Marker value fall animation.
 * @see SingleBarAnimationHandler
 */
public class SingleBarMarkerAnimationHandler<T extends SingeBarDataSet> {

  /**
   * A single static daemon timer serves every handler. Its tasks run one after another on one
   * thread, so one marker's fall delays the start of another's.
   */
  static Timer timer = new Timer( "Bars Timer", true );
  Job job = new Job();
  SingeBarDataSet.ValueMarker marker;
  SingleBarValueChart chart;
  T data;

  /**
   * Adaptors to implement a custom value updater for the next value.
   * @param <T> the type of the updated data set
   */
  public interface NextValueAdaptor<T extends SingeBarDataSet>{
    public long getTotalValue();
    public void updateValues( final T data );    
  }
  
  public SingleBarMarkerAnimationHandler( final SingleBarValueChart chart, final T data ){
    // The marker starts at the current data value with an empty label.
    this.marker = data.setValueMarker( data.getValue(), "" );
    this.chart = chart;
    this.data = data;
    job.ready = true;
  }
  
  public T getDataSet(){
    return data;
  }
  
  public void nextValue( final long totalValue ){
    if ( totalValue < marker.getValue() ){
      data.setValue( totalValue );
      chartRefresh();
      // ready is true only before the first schedule and after a fall loop has ended, so at most
      // one fall per handler is queued or running.
      if ( job.ready ){
        timer.schedule( job = new Job(), 200L );
      }
    } else {      
      data.setValue( totalValue );   
      marker.setValue( totalValue );
      chartRefresh();
    }
  }

  /**
   * The adaptor's total is compared with the marker before updateValues runs, and on a rise the
   * marker is set to that total rather than to anything read back from the data set.
   */
  public void nextValue( final NextValueAdaptor<T> value ){
    final long totalValue = value.getTotalValue();
    
    if ( totalValue < marker.getValue() ){
      value.updateValues( data );
      chartRefresh();
      if ( job.ready ){
        timer.schedule( job = new Job(), 200L );
      }
    } else {      
      value.updateValues( data );   
      marker.setValue( totalValue );
      chartRefresh();
    }
  }
  
  private class Job extends TimerTask{
    boolean ready;
    @Override
    public void run() {
      final long start = System.currentTimeMillis();
      // The data value is read again on every step, so a new data value arriving during the fall
      // moves the stopping point, and the marker is clamped so it never ends below it.
      while( marker.getValue() > data.getValue() ){
        long value = Math.round( marker.getValue() - (0.0125 * fallDistance( start )) );
        if ( value < data.getValue() ){
          value = data.getValue();
        }
        marker.setValue( value );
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
        if ( !chart.getRenderer().isVisibleInitialized() ){
          return; // renderer not ready yet
        }
        chart.refresh();
      }
    } );
  }
}
