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
 * The axes model of an XY graph.<br>
 * It manages a secondary y axis.<br>
 * The undo stack of an axes model can be exported to a byte array and imported from it.
 * @see #exportUndoStack()
 * @see #importUndoStack(byte[]) 
 */
public class XYGraphAxesModel {

    private GraphAxisModel xAxis=new GraphAxisModel(true);
    private GraphAxisModel yAxisPrimary=new GraphAxisModel(false);
    private GraphAxisModel yAxisSecondary=new GraphAxisModel(false);

    /**
     * Returns the x axis model.
     * @return the x axis model.
     */
    public GraphAxisModel getXAxis() {
        return xAxis;
    }

    /**
     * Returns the primary y axis model.
     * @return the primary y axis.
     */
    public GraphAxisModel getYAxis() {
        return yAxisPrimary;
    }

    /**
     * Returns the secondary y axis model.
     * @return the secondary y axis model.
     */
    public GraphAxisModel getYAxisSecondary() {
        return yAxisSecondary;
    }

    /**
     * sets an axis adapter. 
     * @param xAdapter the x adapter.
     * @param yAdapter the y adapter.
     */
    public void setRangeAxisAdaptor(RangeLineAxisAdapter xAdapter, RangeLineAxisAdapter yAdapter) {
      // Only the x and primary y axes receive an adapter. The secondary y axis is left unchanged.
      xAxis.setRangeAxisAdaptor(xAdapter);
      yAxisPrimary.setRangeAxisAdaptor(yAdapter);
    }
    
    /**
     * Updates the axes so they fit the sizes of all given data values. Listeners will be notified if the axes have been updated.
     * @param data the list of data.
     * @param secondary a list of secondary flags, one for each data set.
     * @param width the actual visible area width.
     * @param height the actual visible area height.
     * @param progress a progress handler. null if not needed.
     */
    public <T extends Value2DSet> void updateAxesSize(List<T> data, List<Boolean> secondary, int width, int height, RenderingAsyncProgress.Progress progress) {
        // we go through the full graph and calculate the size
        boolean empty_graphs=true;
        // Total point count of all non-empty sets. With a progress handler it becomes points per
        // tick out of 100. For example, 25,000 points gives a tick every 250 points. Under 100
        // points it gives 0, which ticks on every point.
        long size=0;
        for (Value2DSet graph : data) {
            if (!graph.isEmpty()) {
                empty_graphs=false;
                size+=graph.getSize();
            }
        }
        // Also taken when the list itself is empty. Every axis falls back to 0..10.
        if (empty_graphs) {
            // no data available
            xAxis.adjustAxis(0, 10, width);
            yAxisPrimary.adjustAxis(0, 10, height);
            yAxisSecondary.adjustAxis(0, 10, height);
        }
        else {
            if (progress!=null) {
                // Cancelling returns before listeners are notified and before the undo stack is
                // cleared. Axes may then be partly adjusted.
                if (progress.isCanceled()) return;
                size=size/100; // display only a percentage
                progress.beginTask("Update Axes", 100);
            }
            updateAxes(data,secondary,width,height,progress,(int)size);
            if (progress!=null && progress.isCanceled()) return;
        }
        // we notify all listeners
        notifyBothAxisAdjusted();
        // if the user had actions before, these are obsolete now
        undo_stack.clear();
    }

    /**
     * sets the axes to default values (0-10 for both). Listeners will be notified if the axes have been updated. You should call this only if you need to reset the axes. In most cases updateAxesSize should suffice.
     * @param width the actual visible area width.
     * @param height the actual visible area height.
     */
    public void setAxesToDefault(int width, int height) {
        xAxis.adjustAxis(0, 10, width);
        yAxisPrimary.adjustAxis(0, 10, height);
        yAxisSecondary.adjustAxis(0,10,height);
        // we notify all listeners
        notifyBothAxisAdjusted();
        // if the user had actions before, these are obsolete now
        undo_stack.clear();
    }

    /**
     * The adjustAxis calls below sit inside the loop and run once per data set, using the extremes
     * found so far. The last pass leaves the axes fitted to all sets.
     */
    private <T extends Value2DSet> void updateAxes(List<T> dataSets, List<Boolean> secondary, int width,int height, RenderingAsyncProgress.Progress progress, int tickSteps) {
        // Maximums start at -Double.MAX_VALUE, not Double.MIN_VALUE. MIN_VALUE is the smallest
        // positive double and would ignore negative data.
        double min_x=Double.MAX_VALUE;
        double min_y=Double.MAX_VALUE;
        double min_y_sec=Double.MAX_VALUE;
        double max_x=-Double.MAX_VALUE;
        double max_y=-Double.MAX_VALUE;
        double max_y_sec=-Double.MAX_VALUE;
        int numPrimary=0;
        int numSecondary=0;
        for (int i=0;i<dataSets.size();i++) {
        	Value2DSet data=dataSets.get(i);
            if (!data.isEmpty()) {
				// `secondary` needs a non-null entry at every index of a non-empty set. Unboxing
				// null throws.
				boolean isSecondary=secondary.get(i);
				if (isSecondary) numSecondary++;
				else numPrimary++;
				int steps=tickSteps;
				Iterator<Value2D> iData=data.iterator();
				try {
				    while(iData.hasNext()) {
						Value2D val=iData.next();
						if (min_x>val.x) min_x=val.x;
						if (max_x<val.x) max_x=val.x;
						if (isSecondary) {
						    if (min_y_sec>val.y) min_y_sec=val.y;
						    if (max_y_sec<val.y) max_y_sec=val.y;
						}
						else {
						    if (min_y>val.y) min_y=val.y;
						    if (max_y<val.y) max_y=val.y;
						}
				        if (progress!=null) {
				            // Returns mid-scan. The finally block still disposes the iterator, and
				            // the axes keep the state of the previous set.
				            if (progress.isCanceled()) return;
				            // Post-decrement: a tick fires after tickSteps+1 points, then the
				            // counter restarts.
				            if (steps--==0) {
				                progress.incWorked();
				                steps=tickSteps;
				                progress.updateUI();
				            }
				        }
					}
				}
				finally {
					// Every iterator is handed back to its set, including on cancel or exception.
					data.dispose(iData);
				}
			}
	        // we adjust the axes
	        xAxis.adjustAxis(min_x, max_x, width);
	        // An axis with no assigned sets keeps its previous range.
	        if (numPrimary>0) yAxisPrimary.adjustAxis(min_y, max_y, height);
	        if (numSecondary>0) yAxisSecondary.adjustAxis(min_y_sec, max_y_sec, height);
        }
    }

    /**
     * Adjusts the axes to values that are readable and valid. Listeners will be notified if the axes have been updated.
     */
    public void adjustAxisToReadableValues() {
        xAxis.adjustAxisToReadableValues();
        yAxisPrimary.adjustAxisToReadableValues();
        yAxisSecondary.adjustAxisToReadableValues();
        notifyBothAxisAdjusted();
    }

    /**
     * Adjusts the x axis. A listener will only be notified for the x axis only.
     * @param width the actual visible area width.
     * @param min the min value of the x axis.
     * @param max the max value of the x axis.
     */
    public void adjustXAxis(int width, double min, double max) {
        xAxis.adjustAxis(min, max, width);
        notifyXAxisAdjusted();
    }

    /**
     * Adjusts the y axis. A listener will only be notified for the y axis only.
     * @param height the actual visible area height.
     * @param min the min value of the y axis.
     * @param max the max value of the y axis.
     */
    public void adjustYAxis(int height, double min, double max) {
        yAxisPrimary.adjustAxis(min, max, height);
        notifyYAxisAdjusted();
    }

    public void adjustSecondaryYAxis(int height, double min, double max) {
        yAxisSecondary.adjustAxis(min, max, height);
        // The secondary axis reports through the same y-axis callback as the primary one.
        notifyYAxisAdjusted();
    }

    /**
     * Checks whether a given value is in the visible x range.  
     * @param value the actual value.
     * @return the side of the visible x range the value lies on.
     */
    public int isInVisibleXRange(Value2D value) {
        return xAxis.whichSide(value.x);
    }

    /**
     * Checks whether a given value is in the visible y range.  
     * @param value the actual value.
     * @return the side of the visible y range the value lies on.
     */
    public int isInVisibleYRange(Value2D value) {
        return yAxisPrimary.whichSide(value.y);
    }

    /**
     * Converts a x value to its pixel position in the visible area.
     * @param width the actual visible area width.
     * @param x the actual value.
     * @return the corresponding pixel position.
     */
    public int getXPosition(int width, double x) {
        return xAxis.getPosition(width, x);
    }

    /**
     * Converts a y value to its pixel position in the visible area.
     * @param height the actual visible area height.
     * @param y the actual value.
     * @return the corresponding pixel position.
     */
    public int getYPosition(int height, double y, boolean secondary) {
        if (secondary) return yAxisSecondary.getPosition(height, y);
        return yAxisPrimary.getPosition(height, y);
    }

    /**
     * Converts a x pixel position in the visible area to the corresponding value.
     * @param width the actual visible area width.
     * @param x the actual pixel position.
     * @return the corresponding x value.
     */
    public double getXValue(int width, int x) {
        return xAxis.getValue(width, x);
    }

    /**
     * Converts a y pixel position in the visible area to the corresponding value.
     * @param height the actual visible area height.
     * @param y the actual pixel position.
     * @return the corresponding y value.
     */
    public double getYValue(int height, int y) {
        // Always converts with the primary y axis, even when secondary data is displayed.
        return yAxisPrimary.getValue(height, y);
    }

    /**
     * Returns the length in the x range corresponding to the given pixel length in the visible area.<br>
     * It will have the same rate like the visible rate of the x axis.
     * @param width the actual visible area width.
     * @param pixels the actual length in pixels.
     * @return the corresponding length in the x range.
     */
    public double getXLength(int width, int pixels) {
        return xAxis.getLength(width, pixels);
    }

    /**
     * Returns the x value range of the visible area.
     * @return the x range.
     */
    public double getXRange() {
        return xAxis.getRange();
    }

    /**
     * Returns the primary y value range of the visible area.
     * @return the y range.
     */
    public double getYRange() {
        return yAxisPrimary.getRange();
    }
    
    /**
     * @return secondary Y range
     */
    public double getSecondaryYRange() {
        return yAxisSecondary.getRange();
    }

    /**
     * Returns the minimum value of the x axis.
     * @return the minimum value of the x axis.
     */
    public double getMinX() {
        return xAxis.getMin();
    }

    /**
     * Returns the maximum value of the x axis.
     * @return the maximum value of the x axis.
     */
    public double getMaxX() {
        return xAxis.getMax();
    }

    /**
     * Returns the minimum value of the primary y axis.
     * @return the minimum value of the y axis.
     */
    public double getMinY() {
        return yAxisPrimary.getMin();
    }

    /**
     * @return minimum value of the secondary y axis
     */
    public double getSecondaryMinY() {
        return yAxisSecondary.getMin();
    }

    /**
     * Returns the maximum value of the primary y axis.
     * @return the maximum value of the y axis.
     */
    public double getMaxY() {
        return yAxisPrimary.getMax();
    }

    /**
     * @return maximum value of the secondary y axis
     */
    public double getSecondaryMaxY() {
        return yAxisSecondary.getMax();
    }

    /**
     * notifies all listeners that the axes have been changed.
     */
    public void refreshAxes() {
        notifyBothAxisAdjusted();
    }
    
    /**
     * Snapshots pushed by markUndo. It is cleared whenever the axes are refitted or reset, because
     * the old views no longer apply.
     */
    private Stack<StackFrame> undo_stack=new Stack<StackFrame>();

    /**
     * One view: both bounds of all three axes. It serializes to 6 doubles of 8 bytes, 48 bytes per
     * frame.
     */
    private static class StackFrame {
        double min_x;
        double max_x;
        double min_y;
        double max_y;
        double min_y_sec;
        double max_y_sec;
        
        public StackFrame(double min_x, double max_x, double min_y, double max_y, double min_y_sec, double max_y_sec) {
            this.min_x=min_x;
            this.max_x=max_x;
            this.min_y=min_y;
            this.max_y=max_y;
            this.min_y_sec = min_y_sec;
            this.max_y_sec = max_y_sec;
        }
        
        private StackFrame(ByteArrayInputStream in) {
            min_x=read(in);
            max_x=read(in);
            min_y=read(in);
            max_y=read(in);
            min_y_sec=read(in);
            max_y_sec=read(in);
        }
        
        private void writeFrame(ByteArrayOutputStream out) {
        	write(out, min_x);
        	write(out, max_x);
        	write(out, min_y);
        	write(out, max_y);
        	write(out, min_y_sec);
        	write(out, max_y_sec);
        }
        
        /**
         * Writes the raw IEEE bits high byte first. This is the same layout as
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
            // Reassembles the eight bytes in the order written. The lower shifts are int shifts,
            // which is sufficient because each masked byte shifted by 16 or less stays positive.
            long bits= ((long)stream.read() << 56) + 
                      ((long)((stream.read() & 0xFF)) << 48) +
                      ((long)((stream.read() & 0xFF)) << 40) +
                      ((long)((stream.read() & 0xFF)) << 32) +
                      ((long)((stream.read() & 0xFF)) << 24) +
                      (((stream.read() & 0xFF)) << 16) +
                      (((stream.read() & 0xFF)) << 8) +
                      (((stream.read() & 0xFF)) << 0);
            return Double.longBitsToDouble(bits);
        }
        
        /**
         * Four-byte marker at the start of an exported stack. checkHeader compares read(), which
         * returns 0..255, with a signed byte. Every marker byte must therefore stay below 0x80.
         */
        static byte[] HEADER=new byte[] {0x1,0x23,0x45,0x67};
        
        private static void checkHeader(ByteArrayInputStream in) throws IOException {
        	for(int i=0;i<HEADER.length;i++)
        		if (in.read()!=HEADER[i]) 
        			throw new IOException("Invalid data format of the UnDo stack!");
        }
    }
    
    /**
     * return the complete undo stack as byte array.
     * @return the undo stack as byte array.
     */
    public byte[] exportUndoStack() {
    	// Layout: 4 header bytes, the frame count as an 8-byte double, then 48 bytes per frame.
    	// Two frames give 4+8+96=108 bytes.
    	ByteArrayOutputStream out=new ByteArrayOutputStream();
    	out.write(StackFrame.HEADER, 0, StackFrame.HEADER.length);
    	StackFrame.write(out,undo_stack.size());
    	// Stack iterates bottom to top. Import adds frames in the same order, so the top frame
    	// stays on top.
    	for (StackFrame frame : undo_stack) {
			frame.writeFrame(out);
		}
    	return out.toByteArray();
    }
    
    /** 
     * imports the stack from the given data and replaces the old stack if any.
     * @param data the exported undo stack.
     * @throws IOException if the data has an invalid format.
     */
    public void importUndoStack(byte[] data) throws IOException {
    	// The stack is cleared before validation: null, empty or rejected data all leave it empty.
    	// No listener is notified on import.
    	undo_stack.clear();
    	if (data==null || data.length==0)
    		return;
    	
    	ByteArrayInputStream in=new ByteArrayInputStream(data);
    	StackFrame.checkHeader(in);
    	// read the frame size
    	int size=(int)StackFrame.read(in);
    	for(int i=0;i<size;i++)
    		undo_stack.add(new StackFrame(in));
    }
    
    /**
     * @return returns true, if undo is possible.
     */
    public boolean canUndo() {
        return !undo_stack.isEmpty();
    }
    
    /**
     * Marks the actual view for Undo and notifies listeners that the stack has been changed.
     */
    public void markUndo() {
        // Must be called before the view is changed, because it records the current bounds.
        undo_stack.push(new StackFrame(xAxis.getMin(),xAxis.getMax(),yAxisPrimary.getMin(),yAxisPrimary.getMax(),yAxisSecondary.getMin(),yAxisSecondary.getMax()));
        notifyUndoStackChanged();
    }
    
    /**
     * Undoes the last action if possible. Notifies listeners if the stack has changed.
     * @param width the actual visible area width.
     * @param height the actual visible area height.
     * @return true if an action has been undone.
     */
    public boolean unDo(int width,int height) {
        if (!undo_stack.empty()) {
            StackFrame frame=undo_stack.pop();
            xAxis.setAxis(frame.min_x, frame.max_x,width);
            yAxisPrimary.setAxis(frame.min_y,frame.max_y,height);
            yAxisSecondary.setAxis(frame.min_y_sec,frame.max_y_sec,height);
            notifyBothAxisAdjusted();
            notifyUndoStackChanged();
            return true;
        }
        return false;
    }
    
    /**
     * sets a special adaptor for the x values grid.
     */
    public void setXRasterAdapter(RasterCalculationAdapter adapterX) {
        xAxis.setRasterAdapter(adapterX);
    }
    
    /**
     * sets a special adaptor for the primary y values grid.
     */
    public void setYRasterAdapter(RasterCalculationAdapter adapterY) {
        yAxisPrimary.setRasterAdapter(adapterY);
    }

    /**
     * sets a fixed x raster value. Doesn't adjust if the range changes.
     * @param value fixed x raster value.
     */
    public void setFixedXRaster(double value) {
        xAxis.setFixedRaster(value);
    }

    /**
     * sets a fixed primary y raster value. Doesn't adjust if the range changes.
     * @param value fixed primary y raster value.
     */
    public void setFixedYRaster(double value) {
        yAxisPrimary.setFixedRaster(value);
    }
    
    /**
     * calculates both the values and the pixel raster and tries to match them
     * @param width
     * @param height
     */
    public void recalculateAxesRaster(int width, int height){
    	// X raster first
    	xAxis.recalculateRaster(width,-1);
    	// The x raster is computed first, with -1. Its pixel spacing then drives both y axes so
    	// the grid lines match, so this order must be kept.
    	int xRasterDistance = xAxis.getAxisRasterPixelSize(width);
    	// adjust y raster to have the same raster distance
    	yAxisPrimary.recalculateRaster(height,xRasterDistance);
    	yAxisSecondary.recalculateRaster(height,xRasterDistance);
    }
    
    /**
     * @return x raster value size
     */
    public double getXAxisRasterSize() {
    	return xAxis.getAxisRasterSize();
    }
    
    /**
     * @param width drawable width for axis
     * @return pixel distance between two raster ticks
     */
    public int getXAxisRasterPixelSize(int width) {
        // Pixels per unit times raster size. For width 800, range 400 and raster 50, this gives
        // 100 pixels.
        return (int)((width/getXRange())*getXAxisRasterSize());
    }

    /**
     * @return where first raster mark begins for x axis
     */
    public double getXAxisRasterStart() {
    	return xAxis.getAxisRasterStart();
    }
    
    /**
     * @return y raster value size
     */
    public double getYAxisRasterSize() {
    	return yAxisPrimary.getAxisRasterSize();
    }
    
    /**
     * @param height drawable height for axis
     * @return pixel distance between two raster ticks
     */
    public int getYAxisRasterPixelSize(int height) {
        // Same calculation for the primary y axis. For height 600, range 300 and raster 20, this
        // gives 40 pixels.
        return (int)((height/getYRange())*getYAxisRasterSize());
    }

    /**
     * @return where first raster mark begins for y axis
     */
    public double getYAxisRasterStart() {
    	return yAxisPrimary.getAxisRasterStart();
    }
    
    /**
     * Notifications iterate this ArrayList directly. Adding or removing a listener from inside a
     * callback makes the iterator throw ConcurrentModificationException.
     */
    private ArrayList<XYGraphAxisModelListener> listeners=new ArrayList<XYGraphAxisModelListener>();
    private boolean listenersDisabled;

    /**
     * Adds a listener.
     * @param listener the listener to add.
     */
    public void addAxisListener(XYGraphAxisModelListener listener) {
        listeners.add(listener);
    }
    
    /**
     * Removes a listener.
     * @param listener the listener to remove.
     */
    public void removeAxisListener(XYGraphAxisModelListener listener) {
        listeners.remove(listener);
    }
    
    /**
     * Enable or disable all listeners. Useful to suppress notifications during batch updates.
     * @param enable flag; true if listeners are enabled
     */
    public void setListenersEnabled(boolean enable) {
    	// While disabled, notifications are dropped, not queued. Call refreshAxes after
    	// re-enabling to bring listeners up to date.
    	this.listenersDisabled = !enable;
    }
    
    private void notifyXAxisAdjusted() {
    	if (listenersDisabled) return;
        Iterator<XYGraphAxisModelListener> e=listeners.iterator();
        while(e.hasNext()) {
            e.next().adjustedXAxis(this);
        }
    }

    private void notifyYAxisAdjusted() {
    	if (listenersDisabled) return;
        Iterator<XYGraphAxisModelListener> e=listeners.iterator();
        while(e.hasNext()) {
            e.next().adjustedYAxis(this);
        }
    }

    private void notifyBothAxisAdjusted() {
    	if (listenersDisabled) return;
        Iterator<XYGraphAxisModelListener> e=listeners.iterator();
        while(e.hasNext()) {
            e.next().adjustedBothAxis(this);
        }
    }

    private void notifyUndoStackChanged() {
    	if (listenersDisabled) return;
        Iterator<XYGraphAxisModelListener> e=listeners.iterator();
        while(e.hasNext()) {
            e.next().undoStackChanged(this);
        }
    }

    public String toString() {
      return "X-AXIS "+xAxis+"\nY-AXIS "+yAxisPrimary+" (prim.), "+yAxisSecondary+" (second.)";  
    }
}
