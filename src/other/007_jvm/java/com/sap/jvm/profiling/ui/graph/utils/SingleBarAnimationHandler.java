/*
 * Animates a single bar: rises are applied and redrawn at once, drops are eased down by a Timer
 * task that lowers the value along a free-fall curve every 20 ms until the target.
 */
package com.sap.jvm.profiling.ui.graph.utils;

import com.sap.jvm.profiling.ui.graph.SingleBarValueChart;
import com.sap.jvm.profiling.ui.graph.dataset.SingeBarDataSet;

import java.util.Timer;
import java.util.TimerTask;

public class SingleBarAnimationHandler {
	private Timer timer = new Timer("Bar Timer");
	private Job job = new Job();    
	private SingleBarValueChart chart;
	private SingeBarDataSet data;
	private long toValue;

	public SingleBarAnimationHandler(SingleBarValueChart chart, SingeBarDataSet data) {
		this.chart = chart;
		this.data = data;
        // The first Job is never scheduled; ready lets the first drop schedule one.
        job.ready = true;
	}
	
	public void nextValue(long value) {
		if (value < data.getValue()) {
			toValue = value;
			// While a Job runs, a further drop only moves toValue, which the running loop reads
			// each pass.
			if (job.ready) timer.schedule(job = new Job(), 0xC8); 
		} else {
			toValue = value;
			data.setValue(value);
			chartRefresh();
		}
	}
	
    private class Job extends TimerTask {
    	boolean ready;
    	
        public void run() {
        	long startTime = System.currentTimeMillis();
        	while (data.getValue() > toValue) {
        		// At 0.2 s this subtracts 0.0125*196.2, about 2 units per step.
        		long value = Math.round(data.getValue() - 0.0125*fallDistance(startTime));
        		if (value < toValue) value = toValue;
                data.setValue(value);
                chartRefresh();
                try { Thread.sleep(20); } catch (InterruptedException e) { }
        	}
        	ready = true;
        }
        
        // free-fall distance (g/2 * t^2) since startTime
        double fallDistance(long startTime) {
        	double time = (System.currentTimeMillis()-startTime)/1000.0;
        	return (9.81/2)*time*time*1000;
        }
    }
    
    private void chartRefresh() {
    	chart.getRenderer().asyncExec(new Runnable() { public void run() { chart.refresh(); } });
    }
    
}
