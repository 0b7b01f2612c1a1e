/*
 * Overview strip showing every data set across its full X extent, with a rectangle marking the
 * main graph's visible range. updateView checks whether the strip size or data extent changed and,
 * if so, queues an UpdateTask on a background timer. The task fits the quick axes and asks the
 * container for point lists, then publishes them under quickContentLock. drawView reads that
 * published content, by default waiting until it exists. mouseOn moves the main axes so the
 * visible window centres on the pointer.
 */
package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.axes.GraphAxisModel;
import com.sap.jvm.profiling.ui.graph.axes.XYGraphAxesModel;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Point2D;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.geometry.Value2D;
import com.sap.jvm.profiling.ui.graph.progress.RenderingAsyncProgress;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LineGraphQuickView {
	/**
	 * Outline colour of the visible-range window.
	 */
	private static final Color QUICK_VIEW_WINDOW = new Color(110, 130, 170);
	
	private Renderer renderer;
	private XYGraphAxesModel axes_model;
	/**
	 * Separate axes covering all data, independent of axes_model, which describes the main graph's
	 * current view.
	 */
	private XYGraphAxesModel quick_axes_model = new XYGraphAxesModel();
	
	private LineGraphContainer container;
	
	private boolean hSelection = false;
	private boolean enabled = false;
	
	private Rectangle quickArea;
	private Rectangle graphArea;
	private Rectangle viewWindow = new Rectangle();
	
	private LineGraphMoveAdapter adapter;
	
	/**
	 * Strip size at the last scheduling, used to detect a resize.
	 */
	private int barWidth;
	private int barHeight;
	
	public LineGraphQuickView(Renderer renderer, LineGraphContainer container, 
			XYGraphAxesModel axes_model, Rectangle quickArea, Rectangle graphArea) {
		this.renderer = renderer;
		this.container = container;
		this.axes_model = axes_model;
		this.quickArea = quickArea;
		this.graphArea = graphArea;
	}
	
	protected void enable(boolean enable) {
		this.enabled = enable;
	}
	
	protected boolean isEnabled() {
		return enabled;
	}
	
	protected void setMoveAdapter(LineGraphMoveAdapter adapter) {
		this.adapter = adapter;
	}

	protected void setHorizontalSelectionOnly(boolean enable) {
		hSelection = enable;
	}
	
	/**
	 * Daemon timer, so it never keeps the JVM alive. Its single thread runs tasks one after
	 * another.
	 */
	private Timer updateTimer = new Timer("QuickView Timer", true);
	private UpdateTask updateTask;
	private Object quickContentLock = new Object();
	/**
	 * Null while a task is recomputing, otherwise the last published content. All reads and writes
	 * happen under quickContentLock.
	 */
	private Map<LineGraphDataSet, List<Point2D>> quickContent;
	/**
	 * Published in place of a null result so a waiting drawView sees non-null content and stops
	 * waiting.
	 */
	private Map<LineGraphDataSet, List<Point2D>> emptyContent = new HashMap<LineGraphDataSet, List<Point2D>>();

	protected void updateView() {
		if(enabled == true) {
			boolean paintAreaChanged = barWidth != quickArea.width || barHeight != quickArea.height;
			// Called on every update, not only after a resize, because it also refits the quick X
			// range to the data.
			boolean axisRangeChanged = adjustAxisXRange();
			
			if( paintAreaChanged || axisRangeChanged) {
				// Cancelling the old task also cancels its progress, so a stale computation stops
				// early.
				if(updateTask != null) {
					updateTask.cancel();
					updateTask = null;
				}
				updateTask = new UpdateTask();
				updateTimer.schedule(updateTask, 0);
				
				barHeight = quickArea.height;
				barWidth = quickArea.width;
			}
		}
	}
	
	protected int getViewHeight(int availableHeight) {
		if(enabled == false)
			return 0;
		
		// 15% of the available height, capped at 50. Below 6 the strip is hidden, otherwise at
		// least 8 is used. Example: 200 gives 30, 40 gives 6 and then 8, and 30 rounds 4.5 to 5
		// and hides it.
		int prefHeight = Math.min((int) Math.round(availableHeight * 0.15),	50);
		if(prefHeight < 6)
			return 0;
		
		return Math.max(prefHeight, 8);
	}

	protected boolean isHovered(int x, int y) {
		if(enabled == true) {
			return quickArea.isIn(x, y);
		}

		return false;
	}
		
	protected void mouseOn(int x, int y, boolean adjust) {
		if(enabled == false)
			return;
		
		int transX = quickArea.getXinRec(x);
		// Clamp the pointer into the strip so dragging past its edges pins the window at the data
		// limits.
		transX = Math.max(0, Math.min(transX, quickArea.width));	
		// Value distance between the pointer and the window centre. Adding it to the main min and
		// max centres the window on the pointer.
		double deltaX = quick_axes_model.getXValue(quickArea.width, transX)
				- quick_axes_model.getXValue(quickArea.width, viewWindow.center.x);
		if(adapter != null) {
			deltaX = adapter.moveHorizontal(axes_model.getMinX(),	axes_model.getMaxX(), deltaX);
		}
		axes_model.adjustXAxis(quickArea.width, axes_model.getMinX() + deltaX, axes_model.getMaxX() + deltaX);

		// The Y direction is skipped in horizontal-only mode.
		if (!hSelection) {
			int transY = quickArea.getYinRec(y);	
			transY = Math.max(0, Math.min(transY, quickArea.height));
			double deltaY = quick_axes_model.getYValue(quickArea.height, transY)
					- quick_axes_model.getYValue(quickArea.height, viewWindow.center.y);
			if (adapter != null) {
				deltaY = adapter.moveVertical(axes_model.getMinY(),	axes_model.getMaxY(), deltaY);
			}
			axes_model.adjustYAxis(graphArea.height, axes_model.getMinY() + deltaY, axes_model.getMaxY() + deltaY);
			
			GraphAxisModel axis = axes_model.getYAxisSecondary();
			// Shift the secondary axis by the same fraction of its range as the primary shift.
			deltaY = (deltaY / axes_model.getYRange()) * axis.getRange();
			axis.adjustAxis(axis.getMin() + deltaY, axis.getMax() + deltaY, graphArea.height);
		}

		if (adjust) {
			axes_model.adjustAxisToReadableValues();
		}
	}
	
	protected void drawView() {
		drawView(true);
	}

	protected void drawView(boolean waitForContent) {
		// Nothing is drawn while disabled or when the strip has no height.
		if (enabled == false || quickArea.height <= 0)
			return;
		
		updateViewWindow();
		
		// Shadow and frame are drawn with the paint area cleared, and the window and graphs with
		// it limited to the strip.
		renderer.setPaintArea(null);
		quickArea.drawShadow(renderer);
		quickArea.fill(renderer, Color.LIGHT_GRAY);

		renderer.setPaintArea(quickArea);
		if (!container.isEmpty()) {
			viewWindow.fill(renderer, renderer.getDefaultBackground());
		}

		// print quick view if available
		Map<LineGraphDataSet, List<Point2D>> content = null;
		synchronized(quickContentLock) {
			content = quickContent;
			// With waitForContent true this blocks until UpdateTask publishes and calls notifyAll.
			// An interrupt is ignored and the wait resumes. drawView(false) draws the frame
			// without data instead.
			while (content == null && waitForContent) {
				try {
					quickContentLock.wait();
				} catch (InterruptedException e) {
				}
				content = quickContent;
			}
		}
		if(content != null) {
			for (LineGraphDataSet set : container.getAllGraphs()) {
				LineGraphRenderer.drawGraph(renderer,
						content.get(set),
						set.getGraphColor(),
						set.getDrawingStyle(), 2);
			}
			// update view range on quick view
			if (!hSelection) {
				// Gives the window the main graph's Y extent mapped onto the quick Y axis. In
				// horizontal-only mode the full-height window from updateViewWindow is kept.
				GraphAxisModel yAxis = quick_axes_model.getYAxis();
				int posY = yAxis.getPosition(quickArea.height, axes_model.getMaxY());
				viewWindow.updatePosition(viewWindow.x, posY);
				viewWindow.update(viewWindow.width, posY - yAxis.getPosition(quickArea.height, axes_model.getMinY()));
			}
		}

		if (!container.isEmpty()) {
			viewWindow.drawWithCenter(renderer, QUICK_VIEW_WINDOW);
		}

		renderer.setPaintArea(null);
		quickArea.draw(renderer, Color.GRAY);
	}
	
	private void updateViewWindow() {
		// Window spans the main X range within a 1 or 2 pixel vertical margin. It is widened
		// evenly to about 10 pixels when narrower. Example: width 4 gives border 3, so the width
		// becomes 10.
		int margin = quickArea.height < 20 ? 1 : 2;
		int posX1 = quick_axes_model.getXPosition(quickArea.width, axes_model.getMinX());
		int posX2 = quick_axes_model.getXPosition(quickArea.width, axes_model.getMaxX());
		int posY = quickArea.height - margin;
		int width = posX2 - posX1;
		int height = quickArea.height - 2 * margin;
		if (width < 10) {
			int border = (10 - width) / 2;
			posX1 -= border;
			posX2 += border;
			width = posX2 - posX1;
		}
		viewWindow.updatePosition(posX1, posY);
		viewWindow.update(width, height);
	}
	
	private boolean adjustAxisXRange() {
		// Finds the X extent from each non-empty set's first and last values, falling back to 0..1
		// with no data. Returns true only when the quick X range actually changes, and that result
		// drives rescheduling in updateView.
		double min = Double.MAX_VALUE;
		double max = Double.MIN_VALUE;
		boolean hasData = false;

		for (LineGraphDataSet data : container.getAllGraphs()) {
			if (!data.isEmpty()) {
				hasData = true;
				min = min > data.getFirstValue().x ? data.getFirstValue().x : min;
				max = max < data.getLastValue().x ? data.getLastValue().x : max;
			}
		}

		if (hasData == false) {
			min = 0;
			max = 1;
		}
		// Exact double comparison, so any change in extent triggers a refit.
		if (quick_axes_model.getMinX() == min && quick_axes_model.getMaxX() == max) {
			return false;
		} else {
			quick_axes_model.adjustXAxis(quickArea.width, min, max);
			return true;
		}
	}
	
	/**
	 * Runs on the timer thread. It shares quick_axes_model and quickContent with the drawing
	 * thread.
	 */
	private class UpdateTask extends TimerTask {
		private RenderingAsyncProgress.Progress quickProgress;
		@Override
		public boolean cancel() {
			if(quickProgress != null) {
				quickProgress.cancel();
			}
			return super.cancel();
		}
		
		@Override
		public void run() {
			synchronized(quickContentLock) {
				// Cleared first so a draw that starts during the computation waits for the new
				// result instead of showing old points.
				quickContent = null;
			}
			
			quickProgress = new RenderingAsyncProgress.Progress();
			if (quickProgress.isCanceled())
				return;
		
			double minX = Double.MAX_VALUE;
			// The highest last value of any non-empty set, starting from 0.
			double maxX = 0;

			boolean dataAvailable = false;
			for (LineGraphDataSet graph : container.getAllGraphs()) {
				if (!graph.isEmpty()) {
					dataAvailable = true;
					Value2D firstValue = graph.getFirstValue();
					Value2D lastValue = graph.getLastValue();
					if (firstValue != null && minX > firstValue.x)
						minX = firstValue.x;
					if (lastValue != null && maxX < lastValue.x)
						maxX = lastValue.x;
				}
				if (quickProgress.isCanceled()) {
					return;
				}
			}
		
			if (dataAvailable) {
				// Padding is 1% of the quick X range and 10% of each Y range, each taken before
				// that axis is adjusted. Example: with a previous X range of 1000, 10 is added on
				// each side.
				double space = quick_axes_model.getXRange() / 100;
				quick_axes_model.adjustXAxis(quickArea.width, minX - space, maxX + space);
				space = quick_axes_model.getYRange() / 10;
				quick_axes_model.adjustYAxis(quickArea.height, axes_model.getMinY() - space, axes_model.getMaxY() + space);
				space = quick_axes_model.getSecondaryYRange() / 10;
				quick_axes_model.adjustSecondaryYAxis(quickArea.height, axes_model.getSecondaryMinY() - space, axes_model.getSecondaryMaxY() + space);
			} 
		
			if (quickProgress.isCanceled())
				return;
			
			// The container builds point lists for the strip size. The progress object lets it
			// stop when cancelled.
			Map<LineGraphDataSet, List<Point2D>> content = container.prepareGraphsForQuickView(
					quick_axes_model, quickProgress, quickArea.width, quickArea.height);
			
			synchronized(quickContentLock) {
				// Published even when empty, so drawView callers blocked in wait are always
				// released.
				quickContent = content == null ? emptyContent : content;
				quickContentLock.notifyAll();
			}
			
			if (quickProgress.isCanceled())
				return;
		
			// The task is ended only when it was not cancelled.
			quickProgress.endTask();
		}
	}
}
