/*
 * Runs chart rendering work on a thread pool and paints a progress box while it runs. Only the
 * most recent request counts: requestRenderingJob cancels the previous job's Progress and submits
 * a new Job. On a pool thread the Job calls processAsync, and if that was not cancelled and
 * changed the visual set, it hands paint back through renderer.asyncExec. The Progress is shared
 * between the worker thread, which advances it, and the caller's thread, which reads it in
 * isRendering and paintRenderingState. The constructor runs restart, so the pool exists before any
 * other call touches it.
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
	 * With a 5-slot queue, the pool grows past 5 threads only when the queue is full, up to 20;
	 * idle threads above the core count end after 20 seconds.
	 */
	private final int corePoolSize = 5;
	private final int maxPoolSize = 20;
	private final long keepAliveTime = 20;
	
	private ThreadPoolExecutor threadPool = null;
	/**
	 * Only the newest job is kept; an older job is reached only through the cancel flag set when
	 * it was replaced.
	 */
	private Job lastJob;
	
	private ProgressOp updUiOp;

	public RenderingAsyncProgress(ProgressOp updUiOp) {
		this.updUiOp = updUiOp;
		restart();
	}
	
	/**
	 * After shutDown, new tasks are dropped without running.
	 */
	private void runTask(Runnable task) {
		if (threadPool.isShutdown()) {
			return;
		}

		threadPool.execute(task);
	}
	
	/**
	 * Tasks already queued still run, but the last job is cancelled, so it returns early or skips
	 * its paint.
	 */
	public void shutDown() {
		threadPool.shutdown();
		stopRendering();
	}
	
	public boolean isShutDown() {
		return threadPool.isShutdown();
	}
	
	/**
	 * Builds a new pool only when there is none or the old one is shut down; on a live pool this
	 * does nothing.
	 */
	public void restart() {
		// restart pool
		if (threadPool == null || threadPool.isShutdown()) {
			// The pool uses the default rejection policy, so an execute with 20 busy threads and 5
			// queued tasks throws RejectedExecutionException.
			threadPool = new ThreadPoolExecutor(corePoolSize, maxPoolSize,  // corePoolSize,maximumPoolSize
		            keepAliveTime, TimeUnit.SECONDS,new ArrayBlockingQueue<Runnable>(5));
		}
	}
	
	/**
	 * The previous job is cancelled first, so even if it finishes later its paint step sees the
	 * flag and does not draw over the new job.
	 */
	public void requestRenderingJob(RenderingJob job, Renderer renderer) {
		if (lastJob != null) {
			lastJob.cancel();
		}
		
		lastJob = new Job(job, renderer,updUiOp);
		runTask(lastJob);
	}
	
	public void stopRendering() {
		if (lastJob != null) {
			lastJob.cancel();
		}
	}
	
	/**
	 * A new Progress stays not working until processAsync calls beginTask, so a job still waiting
	 * in the queue reports false.
	 */
	public boolean isRendering() {
		if (lastJob != null && lastJob.isWorking()) {
			return true;
		}

		return false;
	}
	
	/**
	 * Needs a job to have been requested, since it reads lastJob's progress directly.
	 */
	public void paintRenderingState(Renderer renderer, Rectangle drawingArea) {
		paintRenderingState(lastJob.progress, renderer, drawingArea);
	}
	
	/**
	 * Worked example: with a renderer 800 wide and a font height of 12, barWidth is 400 and
	 * barHeight is 51, the box starts at x 200, and progressRec is x 210 and 380 wide; at 5 of 10
	 * ticks the blue fill is 190 wide.
	 */
	public static void paintRenderingState(Progress progress, Renderer renderer, Rectangle drawingArea) {
		// Update renderer Area
		renderer.setPaintArea(drawingArea);
		
		int barWidth = renderer.getWidth() / 2;
		int barHeight = renderer.getFontHeight() * 3 + 15;

		Rectangle barRec = new Rectangle(barWidth / 2, renderer.getHeight() / 2 + barHeight / 2, barWidth, barHeight);

		Rectangle progressRec = new Rectangle(barRec.x + 10, barRec.y - renderer.getFontHeight() - 5, barRec.width - 20,
				renderer.getFontHeight());

		Rectangle progressStatusRec = new Rectangle(progressRec.x, progressRec.y,
				(int) ((double) progressRec.width / (double) progress.toWork * (double) progress.worked), progressRec.height);

		renderer.setAlpha(180);

		renderer.setFillColor(Color.LIGHT_GRAY);
		renderer.fillRectangle(barRec.x, barRec.y, barRec.width, barRec.height);

		// Two 3-pixel gray strips along the fill's y_end and x_end edges are drawn before the blue
		// fill, so the fill covers any overlap.
		renderer.setFillColor(Color.GRAY);
		renderer.fillRectangle(progressStatusRec.x + 3, progressStatusRec.y_end, progressStatusRec.width, 3);
		renderer.fillRectangle(progressStatusRec.x_end, progressStatusRec.y - 3, 3, progressStatusRec.height - 3);

		renderer.setFillColor(new Color(190, 190, 255));
		renderer.fillRectangle(progressStatusRec.x, progressStatusRec.y, progressStatusRec.width, progressStatusRec.height);

		renderer.setForeground(Color.GRAY);
		renderer.drawRectangle(progressRec.x, progressRec.y, progressRec.width, progressRec.height);

		renderer.setAlpha(255);

		StringBuilder text = new StringBuilder("Loading: ");
		text.append(progress.getPercent());
		text.append("%");

		renderer.drawString(text.toString(), barRec.x + 10, barRec.y_end + (renderer.getFontHeight() + 5));

		// Each loop pass drops the last 6 characters and appends "...", a net loss of 3, until the
		// text fits in barRec.width - 20 or is 5 characters or fewer; for example, 20 characters
		// become 17.
		if (progress.message != null) {
			String tmpName = progress.message;

			int w = renderer.getStringWidth(tmpName);

			while (((barRec.width - 20) < w) && (tmpName.length() > 5)) {
				tmpName = tmpName.substring(0, tmpName.length() - 6) + "...";
				w = renderer.getStringWidth(tmpName);
			}

			renderer.drawString(tmpName, barRec.x + 10, barRec.y);
		}
	}
	
	/*
	 * Classes
	 */
	public static class Progress {
		
		/**
		 * isCanceled always returns false here, even after cancel().
		 */
		public static final Progress NULL_PROGRESS = new Progress() {
			public boolean isCanceled() {
				return false;
			}
		};

		private boolean canceled;
		/**
		 * Starts true, so a fresh Progress is not working until beginTask.
		 */
		private boolean ready = true;

		private int toWork;
		private int worked;

		private String message;
		private ProgressOp updOp;

		public Progress() {
		}

		public Progress(ProgressOp updOp) {
			this.updOp = updOp;
		}

		public boolean isCanceled() {
			return canceled;
		}

		public boolean isWorking() {
			if (!canceled && !ready) {
				return true;
			}
			return false;
		}

		/**
		 * Resets the tick count and clears any earlier cancel.
		 */
		public void beginTask(String msg, int ticks) {
			this.message = msg;
			this.toWork = ticks;
			this.worked = 0;
			ready = false;
			canceled = false;
		}

		public void setWorked(int ticks) {
			worked = ticks;
		}

		public void incWorked() {
			worked++;
		}

		public void incWorked(int ticks) {
			worked = worked + ticks;
		}

		/**
		 * The result is truncated; with toWork 8 and worked 3 it gives 37.
		 */
		public int getPercent() {
			return (int) (100.0 / (double) toWork * worked);
		}

		public void cancel() {
			canceled = true;
		}

		/**
		 * Clears cancel as well, so after this call isCanceled is false.
		 */
		public void endTask() {
			ready = true;
			canceled = false;
		}
		
		/**
		 * Does nothing without a ProgressOp; otherwise it passes this Progress to the op.
		 */
		public void updateUI() {
			if (updOp != null) {
				updOp.run(this);
			}
		}
		
	}
	
	/**
	 * Wraps a RenderingJob with its renderer and its own Progress; each request gets a new Job, so
	 * progress is never shared between requests.
	 */
	static class Job implements Runnable {
		final Renderer renderer;
		final RenderingJob renderingJob;
		final Progress progress;

		private Job(RenderingJob renderingJob, Renderer renderer, ProgressOp updOp) {
			this.renderingJob = renderingJob;
			this.renderer = renderer;
			progress = new Progress(updOp);
		}

		public boolean isWorking() {
			return progress.isWorking();
		}

		public void cancel() {
			progress.cancel();
		}

		/**
		 * A job cancelled before it starts does no work. Otherwise endTask runs only when the job
		 * was not cancelled, and paint is scheduled only when processAsync also reported a change.
		 */
		public void run() {
			if (progress.isCanceled()) {
				return;
			}

			boolean changedVisualSet = renderingJob.processAsync(progress);

			if (!progress.isCanceled() && changedVisualSet) {
				progress.endTask();
				// Do rendering
				renderer.asyncExec(new Runnable() {
					public void run() {
						// Checked again on the UI side, because a newer request may cancel this
						// job between scheduling and running.
						if (!progress.isCanceled()) {
							renderingJob.paint(renderer);
						}
					}
				});
			} else if (!progress.isCanceled()) {
				progress.endTask();
			}
		}
	}
	
	public static interface RenderingJob {

		/**
		 * Runs on a pool thread and returns true when the visual set changed and paint is needed.
		 */
		public abstract boolean processAsync(Progress progress);
		
		public abstract void paint(Renderer renderer);

	}
	
	public static interface ProgressOp {
		public void run(Progress progress);
	}
}
