/*
 * Runs one rendering computation at a time on a thread pool and lets the UI paint a progress box
 * while it works. A caller passes a RenderingJob to requestRenderingJob, which cancels the
 * previous Job and queues a new one. The new Job owns a fresh Progress wired to the shared
 * ProgressOp. On a pool thread the Job calls processAsync; if the job was not canceled and a
 * change was reported, it then hands paint to the renderer's asyncExec. Cancellation is
 * cooperative: it only sets a flag that the Job and the RenderingJob check. shutDown and restart
 * replace the pool, and lastJob is the only state shared between calls.
 */
package com.sap.jvm.profiling.ui.graph.progress;

import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RenderingAsyncProgress {

  /**
   * With 5 busy core threads, up to 5 more tasks wait in the queue before extra threads are
   * started, up to 20 in all; idle extra threads end after 20 seconds.
   */
  private final int corePoolSize = 5;
  private final int maxPoolSize = 20;
  private final long keepAliveTime = 20;

  // ThreadPool for async thread execution
  private ThreadPoolExecutor threadPool = null;

  /**
   * Most recently requested job; stopRendering, isRendering and paintRenderingState all act on it.
   */
  private Job lastJob;
  private ProgressOp updUiOp;

  public RenderingAsyncProgress(ProgressOp updUiOp) {
    this.updUiOp = updUiOp;
    restart();
  }

  private void runTask(Runnable task) {
    // A task submitted after shutDown is dropped, and its Progress then never becomes working.
    if (threadPool.isShutdown()) {
      return;
    }
    threadPool.execute(task);
  }

  /**
   * Shuts down the thread pool and stops rendering
   */
  public void shutDown() {
    threadPool.shutdown();
    stopRendering();
  }

  public boolean isShutDown() {
    return threadPool.isShutdown();
  }

  /**
   * (Re)starts the thread pool
   */
  public void restart() {
    if ((threadPool == null) || (threadPool.isShutdown())) {
      threadPool =
          new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTime, TimeUnit.SECONDS,
              new ArrayBlockingQueue<Runnable>(5));
    }
  }

  /**
   * Requests a rendering job
   * 
   * @param job
   * @param renderer
   */
  public void requestRenderingJob(RenderingJob job, Renderer renderer) {
    // just one concurrent job allowed
    if (lastJob != null) {
      // Cancel only sets a flag on the old job; its thread keeps running until processAsync
      // returns or checks the flag.
      lastJob.cancel();
    }
    lastJob = new Job(job, renderer, updUiOp);
    runTask(lastJob);
  }

  /**
   * Stops rendering
   */
  public void stopRendering() {
    if (lastJob != null) {
      lastJob.cancel();
    }
  }

  /**
   * @return isRendering
   */
  public boolean isRendering() {
    // False until the job's Progress has had beginTask called, because a Progress starts out
    // ready.
    return (lastJob != null) && (lastJob.isWorking());
  }

  public void paintRenderingState(Renderer renderer, Rectangle drawingArea) {
    paintRenderingState(lastJob.progress, renderer, drawingArea);
  }

  /**
   * Paints current rendering state
   * 
   * @param renderer
   */
  public static void paintRenderingState(Progress progress, Renderer renderer, Rectangle drawingArea) {
    renderer.setPaintArea(drawingArea);
    // Example with a 400x300 area and font height 12: the box is 200 wide and 51 high at x 100, y
    // 175. The progress strip is at x 110, y 158, 180 wide and 12 high, and with 4 of 10 ticks
    // done its filled part is 72 wide.
    int barWidth = renderer.getWidth() / 2;
    int barHeight = (renderer.getFontHeight() * 3) + 15;
    Rectangle barRec = new Rectangle((barWidth / 2), (renderer.getHeight() / 2) + (barHeight / 2), barWidth, barHeight);
    Rectangle progressRec =
        new Rectangle(barRec.x + 10, barRec.y - renderer.getFontHeight() - 5, barRec.width - 20, renderer.getFontHeight());
    Rectangle progressStatusRec =
        new Rectangle(progressRec.x, progressRec.y,
            (int) (progressRec.width / (double) progress.toWork * progress.worked), progressRec.height);

    // background
    renderer.setAlpha(180);
    renderer.setFillColor(Color.LIGHT_GRAY);
    renderer.fillRectangle(barRec.x, barRec.y, barRec.width, barRec.height);

    // shadows
    renderer.setFillColor(Color.GRAY);
    renderer.fillRectangle(progressStatusRec.x + 3, progressStatusRec.y_end, progressStatusRec.width, 3);
    renderer.fillRectangle(progressStatusRec.x_end, progressStatusRec.y - 3, 3, progressStatusRec.height - 3);

    // progress
    renderer.setFillColor(new Color(190, 190, 255));
    renderer.fillRectangle(progressStatusRec.x, progressStatusRec.y, progressStatusRec.width, progressStatusRec.height);
    renderer.setForeground(Color.GRAY);
    renderer.drawRectangle(progressRec.x, progressRec.y, progressRec.width, progressRec.height);
    // text
    renderer.setAlpha(255);
    StringBuilder text = new StringBuilder("Loading: ");
    text.append(progress.getPercent());
    text.append("%");
    renderer.drawString(text.toString(), barRec.x + 10, barRec.y_end + (renderer.getFontHeight() + 5));
    if (progress.message != null) {
      String tmpName = progress.message;
      int w = renderer.getStringWidth(tmpName);
      // Each pass drops six characters and appends "...", so the text shrinks by three characters.
      // It stops once the text fits the box's inner width or has five or fewer characters; a
      // 20-character message goes to 17, then 14.
      while (((barRec.width - 20) < w) && (tmpName.length() > 5)) {
        tmpName = tmpName.substring(0, tmpName.length() - 6) + "...";
        w = renderer.getStringWidth(tmpName);
      }
      renderer.drawString(tmpName, barRec.x + 10, barRec.y);
    }
  }

  public static class Progress {
    /**
     * Shared instance whose isCanceled always reports false, so cancel has no visible effect; with
     * no ProgressOp, updateUI does nothing.
     */
    public static final Progress NULL_PROGRESS = new Progress() {
      @Override
      public boolean isCanceled() {
        return false;
      }
    };
    private boolean canceled;
    /**
     * Starts ready, so isWorking is false until beginTask runs.
     */
    private boolean ready = true;
    private int toWork;
    private int worked;
    private String message;
    private ProgressOp updOp;

    public Progress(ProgressOp updOp) {
      this.updOp = updOp;
    }

    public Progress() {
    }

    public boolean isCanceled() {
      return canceled;
    }

    public boolean isWorking() {
      return !canceled && !ready;
    }

    /**
     * Resets the counters and both flags, so the same Progress can be reused for a new task.
     */
    public void beginTask(String msg, int ticks) {
      this.message = msg;
      this.toWork = ticks;
      this.worked = 0;
      ready = false;
      canceled = false;
    }

    public void setWorked(int ticks) {
      this.worked = ticks;
    }

    public void incWorked() {
      this.worked++;
    }

    public void incWorked(int ticks) {
      this.worked += ticks;
    }

    public int getPercent() {
      // Truncates toward zero: 2 of 3 ticks gives 66.
      return (int) ((100 / (double) toWork) * worked);
    }

    public void cancel() {
      this.canceled = true;
    }

    public void endTask() {
      this.ready = true;
      this.canceled = false;
    }

    /**
     * Runs the shared ProgressOp on the calling thread, passing this Progress.
     */
    public void updateUI() {
      if (updOp != null) {
        updOp.run(this);
      }
    }
  }

  private static class Job implements Runnable {
    private final Renderer renderer;
    private final RenderingJob renderingJob;
    private final Progress progress;

    private Job(RenderingJob renderingJob, Renderer renderer, ProgressOp updOp) {
      this.renderingJob = renderingJob;
      this.renderer = renderer;
      this.progress = new Progress(updOp);
    }

    public boolean isWorking() {
      return progress.isWorking();
    }

    public void cancel() {
      progress.cancel();
    }

    public void run() {
      // already canceled?
      if (progress.isCanceled()) {
        return;
      }
      // Runs on the pool thread; a cancel that arrives meanwhile suppresses both endTask and
      // paint.
      boolean changedVisualSet = renderingJob.processAsync(progress);
      if (!progress.isCanceled()) {
        if (changedVisualSet) {
          // endTask is called whenever no cancel came, with or without a change to paint.
          progress.endTask();
          // The paint is posted to the renderer and checked for cancellation again when it runs,
          // so a newer request can still discard it.
          renderer.asyncExec(new Runnable() {
            public void run() {
              if (!progress.isCanceled()) {
                renderingJob.paint(renderer);
              }
            }
          });
        } else {
          progress.endTask();
        }
      }
    }
  }

  /**
   * processAsync runs on a pool thread, while paint is only invoked through the renderer's
   * asyncExec.
   */
  public interface RenderingJob {
    /**
     * @param progress
     * @return true if paint() has to be executed
     */
    boolean processAsync(Progress progress);

    void paint(Renderer renderer);
  }

  /**
   * Callback that Progress.updateUI hands itself to.
   */
  public interface ProgressOp {
    void run(Progress progress);
  }
}
