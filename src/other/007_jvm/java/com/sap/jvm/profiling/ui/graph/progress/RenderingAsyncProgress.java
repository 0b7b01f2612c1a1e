package com.sap.jvm.profiling.ui.graph.progress;

import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;
import com.sap.jvm.tracing.Trace;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 
 * A class to support the visual asynchronous processing.
 * After the computation the result can be painted on the rendered view {@link Renderer}
 * 
 */
public class RenderingAsyncProgress {

	private final int corePoolSize = 5;
	private final int maxPoolSize = 20;
	private final long keepAliveTime = 20;
	
	private ThreadPoolExecutor threadPool = null;
	
	private Job lastJob;

	private ProgressOp updUiOp;
	
	/**
	 * 
	 * The definition of the {@link RenderingAsyncProgress} ui update
	 * operation. It is performed whenever {@link Progress#updateUI()}
	 * is called.
	 * 
	 *
	 */
	public interface ProgressOp{
		void run(Progress progress);
	}
	
	/**
	 * 
	 * The definition of the computing job which can be processed with the {@link RenderingAsyncProgress}
	 * 
	 *  
	 */
	public interface RenderingJob {
		boolean processAsync(Progress progress);
		void paint(Renderer renderer);
	}
	
	
	public RenderingAsyncProgress(ProgressOp updUiOp){
		this.updUiOp = updUiOp;
		
		// Up to 5 core threads run first, then 5 tasks are queued, then extra threads are added up
		// to 20 and end after 20 idle seconds. Beyond that, and after shutDown, execute throws
		// RejectedExecutionException.
		threadPool = new ThreadPoolExecutor(corePoolSize, maxPoolSize,
				keepAliveTime, TimeUnit.SECONDS, new ArrayBlockingQueue(5));
	}

	private void runTask(Runnable task){
		threadPool.execute(task);
 	}
	
	public void shutDown(){
		threadPool.shutdown();
	}

	/**
	 * 
	 * request a job, canceling the previous one if it is still working
	 * 
	 * @param job
	 * @param renderer  
	 */
	public void requestRenderingJob(RenderingJob job, Renderer renderer){
       		
		// The previous job is canceled even if it is still waiting in the queue.
		if (lastJob != null){
			// refresh
			lastJob.cancel();
		}
		
		// Each job gets its own Progress, so canceling the old job never touches the new one.
		lastJob = new Job(job, renderer, updUiOp);
		runTask(lastJob);
	}
	
	public void stopRendering(){
		if (lastJob != null) {
			lastJob.cancel();
		}
	}
	
	/**
	 * return true, if a job is under work
	 * otherwise return false
	 */
	public boolean isRendering(){
		return (lastJob != null)&&(lastJob.isWorking());
	}
	
	public void paintRenderingState(Renderer renderer, Rectangle drawingArea){
		 paintRenderingState(lastJob.progress, renderer, drawingArea);
	}

	public static void paintRenderingState(Progress progress, Renderer renderer, Rectangle drawingArea){
		renderer.setPaintArea(drawingArea);
		
		int barWidth = renderer.getWidth() / 2;
		int barHeight = renderer.getFontHeight() * 3 + 15;

		// paint a rectangle for the progress
		Rectangle barRec = new Rectangle(barWidth/2, renderer.getHeight() / 2 + barHeight / 2, barWidth, barHeight);
		Rectangle progressRec = new Rectangle(barRec.x + 10, barRec.y - renderer.getFontHeight() - 5 , barRec.width - 20, renderer.getFontHeight());
		// The filled width scales with worked/toWork: width 380 with 50 of 200 ticks gives 95. A
		// toWork of 0 makes the double division infinite or NaN.
		Rectangle progressStatusRec = new Rectangle(progressRec.x, progressRec.y, 
				(int)((double)progressRec.width / progress.toWork * progress.worked), progressRec.height);
		
		// The boxes are drawn semi-transparent, and alpha goes back to 255 before the text.
		renderer.setAlpha(180);
		renderer.setFillColor(Color.LIGHT_GRAY);
		
		renderer.fillRectangle(barRec.x, barRec.y, barRec.width, barRec.height);
		renderer.setFillColor(Color.GRAY);
		// shadow
		renderer.fillRectangle(progressStatusRec.x + 3, progressStatusRec.y_end, progressStatusRec.width, 3);
		// shadow
		renderer.fillRectangle(progressStatusRec.x_end, progressStatusRec.y - 3, 3, progressStatusRec.height - 3);
		
		renderer.setFillColor(new Color(190, 190, 255));
		renderer.fillRectangle(progressStatusRec.x, progressStatusRec.y, progressStatusRec.width, progressStatusRec.height);		
		renderer.setForeground(Color.GRAY);
		renderer.drawRectangle(progressRec.x, progressRec.y, progressRec.width, progressRec.height);
		
		renderer.setAlpha(255);
		
		StringBuilder text = new StringBuilder("Loading: ");
		text.append(progress.getPercent());
		text.append("%");
		
		renderer.drawString(text.toString(), barRec.x+ 10, barRec.y_end + (renderer.getFontHeight() + 5));
		
		if (progress.message != null) {
			String tmpName = progress.message;
			int w = renderer.getStringWidth(tmpName);
			// Each pass drops six characters and adds three dots, so the text gets three shorter.
			// Names of five or fewer characters are drawn even if too wide.
			while ((barRec.width - 20 < w)&&(tmpName.length() > 5)){
				tmpName = tmpName.substring(0, tmpName.length() - 6) + "...";
				w = renderer.getStringWidth(tmpName);
			}
			
			renderer.drawString(tmpName, barRec.x+ 10, barRec.y);
			
		}
	}
	
	public static class Progress {
		private boolean canceled;
		/**
		 * Starts ready, so a fresh Progress is not working until beginTask.
		 */
		private boolean ready = true;
		private int toWork;
		private int worked;
		
		private String message;
		
		private ProgressOp updOp;
		
		/**
		 * Never reports canceled and has no update operation, so updateUI does nothing.
		 */
		public static final Progress NULL_PROGRESS = new Progress(){
			public boolean isCanceled() {
				return false;
			}
		};
		public Progress(ProgressOp updOp){
			this.updOp = updOp;
		}
		
		public Progress(){
		}
		
		public boolean isCanceled() {
			return canceled;
		}

		public boolean isWorking(){
			return (canceled == false) && (ready == false);
		}

		public void beginTask(String msg, int ticks) {
			// After cancel, new tasks are refused; only endTask clears the flag.
			if (canceled) {
				Trace.warn("canceled progress the new task cannot be performed!");
				return;
			}
			this.message = msg;
			this.toWork = ticks;
			this.worked = 0;
			this.ready = false;
			this.canceled = false;
		}

		/**
		 * Set the number of worked ticks
		 * 
		 * @param ticks
		 * the new absolute ticks number
		 * 
		 */
		public void setWorked(int ticks) {
			this.worked = ticks;
		}

		/**
		 * Increase the number of worked ticks with 1
		 * 
		 */
		public void incWorked() {
			this.worked++;
		}
		
			
		/**
		 * Increase the number of worked ticks with the input number
		 * 
		 * @param ticks
		 */
		public void incWorked(int ticks) {
			this.worked += ticks;
		}

		
		public int getPercent(){
			// 50 of 200 ticks gives 25. A toWork of 0 gives 0 before any work and
			// Integer.MAX_VALUE once work is reported.
			return (int)(100d / toWork * worked); 
					
		}

			
		public void cancel() {
			this.canceled = true;
		}
		
		public void endTask() {
			this.ready = true;
			this.canceled= false;
		}

		public void updateUI() {
			if (updOp != null) updOp.run(this);
		}

	}
	
	private static class Job implements Runnable {

		private final Renderer renderer;
		
		private final RenderingJob renderingJob;

		private final Progress progress;
		
		private Job(RenderingJob renderingJob, Renderer renderer, ProgressOp updOp){
			this.renderingJob = renderingJob;
			this.renderer = renderer;
			progress = new Progress(updOp);
		}
		
		public boolean isWorking(){
			return progress.isWorking();
		}
		
		public void cancel(){
			progress.cancel();
		}
		
		public void run(){
			
			// Skips work that was canceled while the job was still queued.
			if (progress.isCanceled()) return;
			
			boolean changedVisualSet = renderingJob.processAsync(progress);
			
			if (progress.isCanceled() != true) {
				// Paint is posted only when processAsync reports a changed visual set.
				if (changedVisualSet){
					progress.endTask();
					renderer.asyncExec(new Runnable(){
						public void run() {
							// Checked again inside the posted runnable, since stopRendering may
							// cancel after the paint was posted.
							if (progress.isCanceled() != true) {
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
}
