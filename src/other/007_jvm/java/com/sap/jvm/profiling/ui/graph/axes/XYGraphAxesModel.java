package com.sap.jvm.profiling.ui.graph.axes;

import com.sap.jvm.profiling.ui.graph.dataset.Value2DSet;
import com.sap.jvm.profiling.ui.graph.geometry.Value2D;
import com.sap.jvm.profiling.ui.graph.progress.RenderingAsyncProgress;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * This class contains the x and two y axes modell that depict a graph.
 * 
 */
public class XYGraphAxesModel {

	private GraphAxisModel xAxis = new GraphAxisModel(true);

	// we need two y axes modells, one for the primary displayed graphs and one
	// for the values of the secondary graphs
	private GraphAxisModel yAxisPrimary = new GraphAxisModel(false);
	private GraphAxisModel yAxisSecondary = new GraphAxisModel(false);

	/**
	 * @return X-Axis
	 */
	public GraphAxisModel getXAxis() {
		return xAxis;
	}

	/**
	 * @return Y-Axis
	 */
	public GraphAxisModel getYAxis() {
		return yAxisPrimary;
	}

	/**
	 * @return Secondary Y-Axis
	 */
	public GraphAxisModel getYAxisSecondary() {
		return yAxisSecondary;
	}

	/**
	 * Only the x axis and the primary y axis get an adapter. The secondary y axis keeps its own.
	 */
	public void setRangeAxisAdaptor(RangeLineAxisAdapter xAdapter,
			RangeLineAxisAdapter yAdapter) {
		xAxis.setRangeAxisAdaptor(xAdapter);
		yAxisPrimary.setRangeAxisAdaptor(yAdapter);
	}

	/**
	 * updates the graph default axes size (values and borders)
	 * 
	 * @param width the new image width
	 * @param height the new image height
	 * @param progress to display the work in a progress bar and to check for a user cancel can be null if not used 
	 */
	public <T extends Value2DSet> void updateAxesSize(List<T> data, List<Boolean> secondary, int width, int height, RenderingAsyncProgress.Progress progress) {

		// check if there are values at all
		boolean empty_graphs = true;
		// Only non-empty graphs count. The total spreads 100 progress ticks over all values.
		long size = 0;
		for (Value2DSet graph : data) {
			if (!(graph.isEmpty())) {
				empty_graphs = false;
				size += graph.getSize();
			}
		}
		if (empty_graphs) {
			// Without any values every axis falls back to the fixed range 0 to 10.
			xAxis.adjustAxis(0, 10, width);
			yAxisPrimary.adjustAxis(0, 10, height);			
			yAxisSecondary.adjustAxis(0, 10, height);			
		} else {
			if (progress != null) {
				// This is the number of values per tick. For example, 25,000 values give a tick
				// about every 250 values.
				size = size / 100;
				progress.beginTask("Update Axes", 100);
			}
			updateAxes(data, secondary, width, height, progress, (int) size);
			if (progress != null && progress.isCanceled()) {
				// canceled: the listeners are not notified and the undo stack is kept
				return;
			}

		}
		// The history is cleared after the listeners have run, and no undoStackChanged is sent for
		// this clear.
		notifyBothAxisAdjusted();
		
		undo_stack.clear();
	}

	/**
	 * (re)sets the axes size left (0) - right (10) / bottom (0) - top (10)
	 * 
	 * @param width
	 *            the new image width
	 */
	public void setAxesToDefault(int width, int height) {
		xAxis.adjustAxis(0, 10, width);
		yAxisPrimary.adjustAxis(0, 10, height);			
		yAxisSecondary.adjustAxis(0, 10, height);			
		notifyBothAxisAdjusted();		
		undo_stack.clear();		
	}

	/**
	 * The Graphset estimates its values minimum and maximum
	 * 
	 * @param dataSets
	 *            the graphs whose values define the axes ranges
	 * @param secondary
	 *            for every graph, whether it belongs to the secondary y axis
	 * @param progress to display the work in a progress bar and a method to check for a cancel of the thread. 
	 *            can be null if not used.
	 * @param tickSteps number of steps until an actual tick is added to the progress display update
	 */
	private <T extends Value2DSet> void updateAxes(List<T> dataSets, List<Boolean> secondary, int width, int height, RenderingAsyncProgress.Progress progress, int tickSteps) {
		// the initial min and max values are modifies later on to actual values by the values in the graph 
		double min_x = Double.MAX_VALUE;
		double min_y = Double.MAX_VALUE;
		double min_y_sec = Double.MAX_VALUE;
		// Use -Double.MAX_VALUE, not Double.MIN_VALUE. Double.MIN_VALUE is the smallest positive
		// double and would never be replaced by negative data.
		double max_x = -Double.MAX_VALUE;
		double max_y = -Double.MAX_VALUE;
		double max_y_sec = -Double.MAX_VALUE;
		int numPrimary = 0;
		int numSecondary = 0;
				
		for (int i=0;i<dataSets.size();i++) {
			Value2DSet data = dataSets.get(i);
			if (!(data.isEmpty())) 
			{
				// secondary is indexed like dataSets, so it needs an entry for every graph. A null
				// entry fails on unboxing.
				boolean isSecondary = secondary.get(i);
				if (isSecondary)
				{
					numSecondary++;
				}
				else
				{
					numPrimary++;
				}
				
				// The tick countdown restarts for every graph.
				int steps = tickSteps;
				
				Iterator<Value2D> iData = data.iterator();
				try
				{
					while (iData.hasNext()) {				
						Value2D val = iData.next(); 
						if (min_x > val.x) {
							min_x = val.x;
						}
						if (max_x < val.x) {
							max_x = val.x;
						}
						
						if (isSecondary)
						{
							if (min_y_sec > val.y) {
								min_y_sec = val.y;
							}
							if (max_y_sec < val.y) {
								max_y_sec = val.y;
							}
						}
						else
						{
							if (min_y > val.y) {
								min_y = val.y;
							}
							if (max_y < val.y) {
								max_y = val.y;
							}
						}
	
						if (progress != null)
						{
							if (progress.isCanceled())
							{
								// On cancel, the finally block still disposes the iterator. The
								// current graph's partial range is never applied to the axes.
								return;
							} 
							
							// This fires after tickSteps + 1 values. For example, 250 gives a tick
							// every 251 values, and 0 gives a tick on every value.
							if (steps-- == 0) {
								progress.incWorked();
								steps = tickSteps;
								progress.updateUI();
							}
						}
					}				
				} 
				finally
				{
					// Every iterator is handed back to its set, whether the loop ends normally, by
					// cancel or by an exception.
					data.dispose(iData);
				}
			}
			// adjust the axes after every graph, the range accumulated over all graphs applies at the end
			xAxis.adjustAxis(min_x, max_x, width);
			
			// These guards keep the start extremes away from a y axis that no non-empty graph has
			// fed yet, so that axis keeps its previous range.
			if (numPrimary > 0)
			{
				yAxisPrimary.adjustAxis(min_y, max_y, height);
			}
			
			if (numSecondary > 0)
			{
				yAxisSecondary.adjustAxis(min_y_sec, max_y_sec, height);
			}
		}
	}

	/**
	 * snapps the actual graph range intervals to the next 'good' breakpoint
	 * if possible
	 */
	public void adjustAxisToReadableValues() {
		xAxis.adjustAxisToReadableValues();
		yAxisPrimary.adjustAxisToReadableValues();
		yAxisSecondary.adjustAxisToReadableValues();
		notifyBothAxisAdjusted();
	}

	public void adjustXAxis(int width, double min, double max)
	{
		xAxis.adjustAxis(min, max, width);
		notifyXAxisAdjusted();
	}

	public void adjustYAxis(int height, double min, double max) {
		yAxisPrimary.adjustAxis(min, max, height);
		notifyYAxisAdjusted();
	}

	public void adjustSecondaryYAxis(int height, double min, double max) {
		yAxisSecondary.adjustAxis(min, max, height);
		// Listeners hear a change of the secondary axis as a y axis change, just as for the
		// primary one.
		notifyYAxisAdjusted();
	}

	/**
	 * @param value coordinates to check
	 * @return > 0 if the value is in the visible X range, the value must be to the right of the x axis.
	 * < 0 if the value is not in the visible X range, the value must be to the left of the x axis.
	 * 0 if the value is on the (vertical) x axis
	 */
	public int isInVisibleXRange(Value2D value) {
		return xAxis.whichSide(value.x);
	}

	/**
	 * @param value
	 *            coordinates to check
	 * @return >0 if the value is in the visible Y range, the value must be above the y axis
	 * <0 if the value is not in the visible Y range, the value must be below the y axis
	 * 0 if the value is on the x (horizontal) axis
	 */
	public int isInVisibleYRange(Value2D value) {
		return yAxisPrimary.whichSide(value.y);
	}
	
	/**
	 * translates a value to a pixel position for the x-Axis 
	 */
	public int getXPosition(int width, double x)
	{
		return xAxis.getPosition(width, x);
	}
	
	/**
	 * translates a value to a pixel position for the y-Axis
	 */
	public int getYPosition(int height, double y, boolean secondary) {		
		if (secondary)
		{
			return yAxisSecondary.getPosition(height, y);
		}
		else
		{
			return yAxisPrimary.getPosition(height, y);
		}
		
	}
	
	/**
	 * returns the x value for the point that is drawn/displayed at the screen coordinate <tt>x</tt>.
	 * If your mouse is at this coordinate, this is the value that is 'under' your cursor.
	 * 
	 * @param x
	 *            screen coordinate x
	 * @return the respective graph value for the given coordinate
	 */
	public double getXValue(int width, int x) {
		return xAxis.getValue(width, x);
	}

	/**
	 * returns the y value for the point that is drawn/displayed at the screen coordinate <tt>y</tt>.
	 * If your mouse is at this coordinate, this is the value that is 'under' your cursor.
	 * 
	 * @param y
	 *            screen coordinate y
	 * @return the respective graph value for the given coordinate
	 */
	public double getYValue(int height, int y) {
		return yAxisPrimary.getValue(height, y);
	}

	public double getXLength(int width, int pixels) {
		return xAxis.getLength(width, pixels);
	}
	
	public double getXRange() {
		return xAxis.getRange();
	}
	
	public double getYRange() {
		return yAxisPrimary.getRange();
	}

	public double getSecondaryYRange() {
		return yAxisSecondary.getRange();
	}
	
	public double getMinX() {
		return xAxis.getMin();
	}

	public double getMaxX() {
		return xAxis.getMax();
	}

	public double getMinY() {
		return yAxisPrimary.getMin();
	}

	public double getSecondaryMinY() {
		return yAxisSecondary.getMin();
	}

	public double getMaxY() {
		return yAxisPrimary.getMax();
	}

	public double getSecondaryMaxY() {
		return yAxisSecondary.getMax();
	}
	
	public void refreshAxes()
	{
		notifyBothAxisAdjusted();
	}
	
	// ---------- UnDo Handling -----------------------

	private Stack<StackFrame> undo_stack = new Stack<StackFrame>();

	/**
	 * One zoom/pan snapshot holds the min and max of all three axes.
	 */
	private static class StackFrame {
		double min_x, max_x;
		double min_y, max_y;
		double min_y_sec, max_y_sec;

		public StackFrame(double min_x, double max_x, double min_y, double max_y, double min_y_sec, double max_y_sec) {
			this.min_x = min_x;
			this.max_x = max_x;
			this.min_y = min_y;
			this.max_y = max_y;
			this.min_y_sec = min_y_sec;
			this.max_y_sec = max_y_sec;
		}

		/**
		 * is the symetrical read method for {@link #writeFrame(ByteArrayOutputStream)}
		 */
		private StackFrame(ByteArrayInputStream in) {
			this.min_x = read(in);
			this.max_x = read(in);
			this.min_y = read(in);
			this.max_y = read(in);
			this.min_y_sec = read(in);
			this.max_y_sec = read(in);
		}
		
		/**
		 * write method that pairs with {@link #StackFrame(ByteArrayInputStream)}
		 */
		private void writeFrame(ByteArrayOutputStream out) {
			write(out, min_x);
			write(out, max_x);
			write(out, min_y);
			write(out, max_y);
			write(out, min_y_sec);
			write(out, max_y_sec);
		}

		/**
		 * Writes the 8 bytes of the IEEE bit pattern, most significant first, the same layout as
		 * DataOutputStream.writeDouble.
		 */
		private static void write(ByteArrayOutputStream stream, double value) {
			long val = Double.doubleToLongBits(value);
			stream.write((byte)((val >>> 56) & 0xFF));
			stream.write((byte)((val >>> 48) & 0xFF));
			stream.write((byte)((val >>> 40) & 0xFF));
			stream.write((byte)((val >>> 32) & 0xFF));
			stream.write((byte)((val >>> 24) & 0xFF));
			stream.write((byte)((val >>> 16) & 0xFF));
			stream.write((byte)((val >>> 8) & 0xFF));
			stream.write((byte)((val >>> 0) & 0xFF));
		}

		private static double read(ByteArrayInputStream stream) {
			// Reassembles the bytes in the order write emits them.
			long bits = ((long)stream.read() << 56) +
			((long)((stream.read())&0xff) << 48) +
			((long)((stream.read())&0xff) << 40) +
			((long)((stream.read())&0xff) << 32) +
			((long)((stream.read())&0xff) << 24) +
			(((stream.read())&0xff) << 16) +
			(((stream.read())&0xff) << 8) +
			(((stream.read())&0xff) << 0);
			
			return Double.longBitsToDouble(bits);
		}		
		/**
		 * importUndoStack checks this marker before anything else. Changing it makes previously
		 * exported stacks unreadable.
		 */
		static byte[] HEADER = new byte[] {1, 35, 69, 103}; 		
		private static void checkHeader(ByteArrayInputStream in) throws IOException {
			for (int i=0; i<HEADER.length; i++) {
				if (in.read() != HEADER[i]) {
					throw new IOException("Invalid data format of the UnDo stack!");
				}
			}
		}
	}
	
	public byte[] exportUndoStack() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(StackFrame.HEADER, 0, StackFrame.HEADER.length);
		// The frame count goes through the same 8-byte double encoding, and import casts it back
		// to int. The layout is the header, the count, then 48 bytes per frame. For example, 2
		// frames take 4 + 8 + 96 = 108 bytes.
		StackFrame.write(out, undo_stack.size());
		// A Stack iterates from bottom to top. Import adds frames in the same order, so the newest
		// frame ends up on top again.
		for (StackFrame frame : undo_stack) {
			frame.writeFrame(out);
		}
		return out.toByteArray();
	}
	
	public void importUndoStack(byte[] data) throws IOException {
		// Cleared first: null or empty data leaves an empty history, and so does a header
		// mismatch. Import sends no undoStackChanged.
		undo_stack.clear();
		if (data != null && data.length > 0) {
			ByteArrayInputStream in = new ByteArrayInputStream(data);
			StackFrame.checkHeader(in);
			int size = (int)StackFrame.read(in);
			for (int i=0; i<size; i++) {
				undo_stack.add(new StackFrame(in));
			}
		}
	}
	
	public boolean canUndo() {
		return !undo_stack.isEmpty();
	}
	
	/**
	 * remeber the actual axes set to be able navigate back along the zoom/pan 'history' by invoking {@link #unDo(int, int)}
	 */
	public void markUndo() {
		// Call this before changing the ranges, since it stores the current ones.
		undo_stack.push(new StackFrame(xAxis.getMin(), xAxis.getMax(), yAxisPrimary.getMin(), yAxisPrimary.getMax(), yAxisSecondary.getMin(), yAxisSecondary.getMax()));
		notifyUndoStackChanged();
	}

	/**
	 * Back to the previous zoom/pan range. A new UnDo position can be set via {@link #markUndo()} 
	 * @return true if the view was actually changed
	 */
	public boolean unDo(int width, int height) {
		if (!undo_stack.empty()) {
			StackFrame frame = undo_stack.pop();
			// Stored bounds go back through setAxis, not adjustAxis as the other setters use.
			xAxis.setAxis(frame.min_x, frame.max_x, width);
			yAxisPrimary.setAxis(frame.min_y, frame.max_y, height);
			yAxisSecondary.setAxis(frame.min_y_sec, frame.max_y_sec, height);
			notifyBothAxisAdjusted();
			notifyUndoStackChanged();
			return true;
		} else {
			return false;
		}
	}
	
	// -------------- RASTER -------------------------------------------------

	/**
	 * defines the preferred step size for the horizontal raster
	 * @param adapterX provides a calculation method for the concrete x axis optimum raster size. 
	 * this value is updated with a more readable size (e.g: 51.23 -> 50)
	 */
	public void setXRasterAdapter(RasterCalculationAdapter adapterX) {
		xAxis.setRasterAdapter(adapterX);
	}
	/**
	 * defines the preferred step size for the vertical raster
	 */
	public void setYRasterAdapter(RasterCalculationAdapter adapterY) {
		// Raster adapters and fixed rasters can only be set for the primary y axis.
		yAxisPrimary.setRasterAdapter(adapterY);
	}
	
	/**
	 * fixate the horizontal raster to a constant value. 
	 * e.g. required for restoring views. 
	 */
	public void setFixedXRaster(double value) {
		xAxis.setFixedRaster(value);
	}
	
	/**
	 * fixate the vertical raster to a constant value.
	 * e.g. required for restoring views.
	 */
	public void setFixedYRaster(double value) {
		yAxisPrimary.setFixedRaster(value);
	}
	
	public void recalculateAxesRaster(int width, int height) {
		// The x raster is computed first, with -1. Both y axes then receive its pixel distance, so
		// this order must stay.
		xAxis.recalculateRaster(width, -1);
		int xRasterDistance = xAxis.getAxisRasterPixelSize(width);
		yAxisPrimary.recalculateRaster(height, xRasterDistance);
		yAxisSecondary.recalculateRaster(height, xRasterDistance);
	}
	
	// ------------- RASTER VALUES PROVIDER --------------------------------------		

	/**
	 * returns x-axis step valuesize for two raster values.
	 * the nominal distances for the x-axis raster markers (i.e. the difference
	 * between two adjacent markers) in the values of the graph
	 * @return the nominal raster between two adjacent markers
	 */
	public double getXAxisRasterSize()
	{
		return xAxis.getAxisRasterSize();
	}
	
	/**
	 * calculates x-axis step pixelsize for two adjacent raster markers. 
	 * @return the interval between two adjacent rasters in pixels
	 */
	public int getXAxisRasterPixelSize(int width)
	{
		// For example, width 800, range 100 and raster size 10 give markers 80 pixels apart.
		return (int) (((double) width)/getXRange() * getXAxisRasterSize());
	}	

	/**
	 * returns the first x-axis raster marker on the screen
	 * @return the value of the first raster marker
	 */
	public double getXAxisRasterStart()
	{
		return xAxis.getAxisRasterStart();
	}
	
	/**
	 * returns the original y-axis raster valuesize for the tick markers in the
	 * context of the values in the graph
	 * @return the general nominal raster between two adjacent markers
	 */
	public double getYAxisRasterSize()
	{
		return yAxisPrimary.getAxisRasterSize();
	}
	
	/**
	 * calculates the y-axis raster pixel size for two adjacent raster markers.  
	 * @return the interval between two adjacent rasters in pixels
	 */
	public int getYAxisRasterPixelSize(int height)
	{
		return (int) (((double) height)/getYRange() * getYAxisRasterSize());
	}
	
	/**
	 * returns the first y-axis raster marker on the screen
	 * @return the value of the first raster marker
	 */
	public double getYAxisRasterStart()
	{
		return yAxisPrimary.getAxisRasterStart();
	}	
	
	
	/*--------------------- Listeners -----------------------------*/ 
	
	private ArrayList<XYGraphAxisModelListener> listeners = new ArrayList<XYGraphAxisModelListener>();

	public void addAxisListener (XYGraphAxisModelListener listener)
	{
		listeners.add(listener);
	}
	
	public void removeAxisListener (XYGraphAxisModelListener listener)
	{
		listeners.remove(listener);
	}

	/**
	 * The default is false, so listeners start enabled. Notifications while disabled are dropped,
	 * not queued.
	 */
	private boolean listenersDisabled;
	
	/**
	 * (en)disables the notification of the listeners.
	 * @param enable
	 */
	public void setListenersEnabled (boolean enable)
	{
		listenersDisabled = !enable;
	}
	
	private void notifyXAxisAdjusted ()
	{
		if (listenersDisabled)
		{
			return;
		}
		// The list is iterated directly. Adding or removing a listener from inside a callback
		// throws ConcurrentModificationException.
		for (XYGraphAxisModelListener listener : listeners)
		{
			listener.adjustedXAxis(this);
		}
	}

	private void notifyYAxisAdjusted ()
	{
		if (listenersDisabled)
		{
			return;
		}
		for (XYGraphAxisModelListener listener : listeners)
		{
			listener.adjustedYAxis(this);
		}
	}
	
	private void notifyBothAxisAdjusted ()
	{
		if (listenersDisabled)
		{
			return;
		}
		for (XYGraphAxisModelListener listener : listeners)
		{
			listener.adjustedBothAxis(this);
		}
	}

	private void notifyUndoStackChanged ()
	{
		if (listenersDisabled)
		{
			return;
		}
		for (XYGraphAxisModelListener listener : listeners)
		{
			listener.undoStackChanged(this);
		}
	}
	
	@Override
	public String toString()
	{
		return "X-AXIS "+xAxis+"\nY-AXIS " + yAxisPrimary + " (prim.), "+yAxisSecondary + " (second.)";
	}
	
}
