package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.axes.GraphAxisModel;
import com.sap.jvm.profiling.ui.graph.axes.XYGraphAxesModel;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;

public final class LineGraphMoveController
{
	private boolean enabledX;
	private boolean enabledY;
	private Rectangle graphArea;
	private XYGraphAxesModel axesModel;

	private int startX;
	private int startY;
	
	private double minX;
	private double maxX;
	private double minY;
	private double maxY;
	private double minYSecondary;
	private double maxYSecondary;

	private LineGraphMoveAdapter adapter;
	
	public LineGraphMoveController(Rectangle graphArea,
			XYGraphAxesModel axesModel)
	{
		this.graphArea = graphArea;
		this.axesModel = axesModel;
	}

	public final void setMoveAdapter( LineGraphMoveAdapter adapter)
	{
		this.adapter = adapter;
	}
	
	/**
	 * Enables moving in both directions.
	 * 
	 * @param enable
	 *            new value for enabled state.
	 */
	public final void enable( final boolean enable )
	{
		this.enabledY = this.enabledX = enable;
	}

	public final boolean isEnabled()
	{
		return this.enabledX || this.enabledY;
	}

	public final void enableHorizontal( final boolean enable )
	{
		this.enabledX = enable;
	}
	
	public final void enableVertical( final boolean enable )
	{
		this.enabledY = enable;
	}

	public final boolean isHorizontalEnabled()
	{
		return this.enabledX;
	}
	
	public final boolean isVerticalEnabled()
	{
		return this.enabledY;
	}

	/**
	 * Remembers the start position of the move and the current axes ranges.
	 * @param x horizontal start position
	 * @param y vertical start position
	 */
	public void setStartPosition( final int x, final int y )
	{
		this.startX = x;
		this.startY = y;
		// The axis ranges are captured once at the start, so every move is applied to this
		// snapshot rather than cumulatively. Repeated calls with the same point give the same
		// result.
		minX = this.axesModel.getMinX();
		maxX = this.axesModel.getMaxX();
		minY = this.axesModel.getMinY();
		maxY = this.axesModel.getMaxY();
		GraphAxisModel secondary = this.axesModel.getYAxisSecondary();
		minYSecondary = secondary.getMin();
		maxYSecondary = secondary.getMax();
	}

	/**
	 * Shifts the enabled axes by the distance from the start position.
	 * @param x current horizontal position
	 * @param y current vertical position
	 * @return <code>true</code> if any axis was moved, <code>false</code> otherwise.
	 */
	public boolean move( int x, int y )
	{
		double delta;
		boolean hasMoved = false;
		
		if( this.enabledX )
		{
			delta = this.axesModel.getXValue(this.graphArea.width, x) - this.axesModel.getXValue(this.graphArea.width, startX);
			// The adapter receives the axis shift (the negated pointer delta) and may return a
			// limited shift. Its sign is flipped back to a pointer delta.
			delta = ( this.adapter != null ? -1 * this.adapter.moveHorizontal( minX, maxX, -1 * delta ) : delta );
			if( delta != 0 )
			{
				// The axis moves opposite to the pointer, so the content follows the drag.
				this.axesModel.adjustXAxis( this.graphArea.width, this.minX - delta, this.maxX - delta );
				hasMoved = true;
			}
		}
		
		if ( this.enabledY )
		{
			delta = this.axesModel.getYValue(this.graphArea.height, y) - this.axesModel.getYValue(this.graphArea.height, startY);
			delta = ( this.adapter != null ? -1 * this.adapter.moveVertical( minY, maxY, -1 * delta ) : delta );
			if( delta != 0 ) 
			{
				this.axesModel.adjustYAxis( this.graphArea.height, this.minY - delta, this.maxY - delta );
				GraphAxisModel axis = this.axesModel.getYAxisSecondary();
				// The secondary Y axis is shifted by the same fraction of its own range. For
				// example, a shift of 10 on a primary range of 100 moves a secondary range of 50
				// by 5.
				delta = delta/this.axesModel.getYRange()*axis.getRange();
				axis.adjustAxis(this.minYSecondary-delta, this.maxYSecondary-delta, this.graphArea.height);
				hasMoved = true;
			}
		}
		
		return hasMoved;
	}
}
