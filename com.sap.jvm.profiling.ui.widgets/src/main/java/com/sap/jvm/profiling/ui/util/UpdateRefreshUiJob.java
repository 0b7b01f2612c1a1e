package com.sap.jvm.profiling.ui.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.swt.widgets.Display;

/** Class to perform recurring tasks
 */
public abstract class UpdateRefreshUiJob {

  /**
   * With a 500 ms tick and a 3000 ms refresh period, about every sixth tick calls refresh()
   * instead of update().
   */
  private static final long REFRESH_PERIOD = 3000;
  private static final long UPDATE_PERIOD = 500;
  
  /**
   * Daemon thread, so the timer never keeps the JVM alive on its own.
   */
  private static Timer updateTimer = new Timer("Monitoring Update Task", true);
  private static Set<UpdateRefreshUiJob> jobs;
  private static Set<UpdateRefreshUiJob> jobsUiThread;
  
  static {
    initUpdateTimer();
    jobs = new HashSet<UpdateRefreshUiJob>();
    jobsUiThread = new HashSet<UpdateRefreshUiJob>();
  }
  
  private static void initUpdateTimer() {
    final Display display = Display.getDefault();
    updateTimer.schedule(new TimerTask() {
      private long lastRefreshTs = System.currentTimeMillis();
      
      private boolean checkRfrPeriod() {
        // A tick runs either refresh() or update() on every job, never both.
        if ( ( System.currentTimeMillis() - lastRefreshTs ) >= REFRESH_PERIOD ) {
          lastRefreshTs = System.currentTimeMillis();
          return true;
        }
        return false;
      } 
      
      public void run() {
        final boolean refresh = checkRfrPeriod();
        ArrayList<UpdateRefreshUiJob> jobsCopy = null;
        final ArrayList<UpdateRefreshUiJob> uiJobsCopy;
        // Both sets are guarded by the lock on jobs. The copies let jobs start or dispose while
        // the tick is running.
        synchronized (jobs) {
          jobsCopy = new ArrayList<UpdateRefreshUiJob>(jobs);
          uiJobsCopy = new ArrayList<UpdateRefreshUiJob>(jobsUiThread);
        }
        runJobs(jobsCopy, refresh);
        
        // UI-thread jobs run later on the display thread and are skipped once the display is
        // disposed.
        if (!uiJobsCopy.isEmpty() && !display.isDisposed())
          Display.getDefault().asyncExec(new Runnable() {
            public void run() {
              runJobs(uiJobsCopy, refresh);
            }
          });
      }
      
    }, UPDATE_PERIOD, UPDATE_PERIOD);
  }
  
  private static void runJobs(ArrayList<UpdateRefreshUiJob> jobsList, boolean refresh) {
    if ( refresh ) {
      for ( UpdateRefreshUiJob job : jobsList ) {
        job.refresh();
      }
    } else {
      for ( UpdateRefreshUiJob job : jobsList ) {
        job.update();
      }
    }
  }
  
  /* Methods to be implemented by subclass*/
  
  /** The method is called periodically in order to update the UI.
   * It must be inexpensive. The runner does not perform any checks 
   * regarding job errors, so it's up to the caller to check that.
   */
  protected abstract void update(); 
  
  /** The method is called periodically in order to refresh the UI. 
   * It's more expensive than update() and is launched 
   * less frequent than update().
   * The runner does not perform any checks 
   * regarding job errors, so it's up to the caller to check that.
   */
  protected abstract void refresh();
  
  /** Start job */
  public void start() {
    synchronized(jobs) {
      jobs.add(this);
    }
  }
  
  public void startUi() {
    synchronized(jobs) {
      // Uses the lock on jobs like every other access to either set. A job added with both start()
      // and startUi() runs twice per tick.
      jobsUiThread.add(this);
    }
  }
  
  /** Dispose job */
  public void dispose() {
    synchronized(jobs) {
      jobs.remove(this);
      jobsUiThread.remove(this);
    }
  }
}
