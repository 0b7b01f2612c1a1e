/*
 * Keeps a peak marker on a single bar chart. When a new total is at or above the marker, the
 * marker jumps to it. When the total is below, the bar drops at once and a timer task, run 200 ms
 * later, lowers the marker along a falling-body curve until it meets the bar. Every redraw goes
 * through the renderer's asyncExec and is skipped until the renderer reports visible-initialized.
 */
package com.sap.jvm.profiling.ui.graph.utils;

import com.sap.jvm.profiling.ui.graph.SingleBarValueChart;
import com.sap.jvm.profiling.ui.graph.dataset.SingeBarDataSet;

import java.util.Timer;
import java.util.TimerTask;

public class SingleBarMarkerAnimationHandler<T extends SingeBarDataSet> {
	
	public interface NextValueAdaptor<T extends SingeBarDataSet>{
		public long getTotalValue();
		public void updateValues(T dataSet);
	}

	SingleBarValueChart chart;
	T data;
	
	Timer timer = new Timer("Bar Timer");
	private class Job extends TimerTask {
		boolean ready;
		@Override
		public void run() {
			/* animate marker until it reaches the bar end */
			final long start = System.currentTimeMillis();
			while(marker.getValue() > data.getValue()) {
				// Each 20 ms step lowers the marker by 0.0125 times the falling-body distance
				// since start, so the steps grow over time; at 0.5 s a step is about 15 units.
				final long newValue = Math.round(marker.getValue() - 0.0125 * fallDistance(start));
				if (newValue < data.getValue()){
					marker.setValue(data.getValue());
				} else {
					marker.setValue(newValue);
				}
				chartRefresh();
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {}
			}
			
			ready = true;
		}

		/* distance formula: */
		/* d=(g*t^2)/2 */
		/* g=9.81  */
		/* t=time in seconds */
		double fallDistance(long start){
			double t = (System.currentTimeMillis() -start ) / 1000d;
			return (4.905 * t * t) * 1000;
		}
	};
	Job job = new Job();

	SingeBarDataSet.ValueMarker marker;
	public SingleBarMarkerAnimationHandler(SingleBarValueChart chart,T data){
		marker = data.setValueMarker(data.getValue(), "");
		this.chart = chart;
		this.data = data;
		// Starting ready lets the first drop schedule an animation. Each new Job starts not ready
		// and sets ready only when its loop ends, so at most one animation is pending or running.
		job.ready = true;
	}

	public T getDataSet(){
		return data;
	}

	/* this method updates all new added values */
	public void nextValue(long totalValue){
		if (totalValue < marker.getValue()){
			data.setValue(totalValue);
			chartRefresh();

			if(job.ready) {
				// A fresh Job is needed each time because a TimerTask cannot be scheduled twice.
				timer.schedule(job = new Job(), 200);
			}
		} else {
			data.setValue(totalValue);
			marker.setValue(totalValue);
			chartRefresh();
		}
	}

	public void nextValue(NextValueAdaptor<T> value){
		long totalValue = value.getTotalValue();
		if (totalValue < marker.getValue()){
			value.updateValues(data);
			chartRefresh();

			if(job.ready) {
				timer.schedule(job = new Job(), 200);
			}
		} else {
			value.updateValues(data);
			marker.setValue(totalValue);
			chartRefresh();
		}
	}


	private void chartRefresh() {
		chart.getRenderer().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (!chart.getRenderer().isVisibleInitialized()){
					return;
				}
				chart.refresh();
			}
		});
	}

}
