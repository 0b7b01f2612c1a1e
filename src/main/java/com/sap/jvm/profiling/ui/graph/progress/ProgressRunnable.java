package com.sap.jvm.profiling.ui.graph.progress;

/**
 * A task similar to a Runnable that is given a {@link ProgressController} which can be used
 * for the tracking of worked ticks.
 */
public interface ProgressRunnable {

    /**
     * Like {@link Runnable}.run() but additionally passes the {@link ProgressController} as argument.
     * 
     * @param controller
     */
    public void run(ProgressController controller);
    
}
