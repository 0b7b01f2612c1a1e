package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.axes.AxisLabelDimensionProvider;
import com.sap.jvm.profiling.ui.graph.axes.GraphAxisModel;
import com.sap.jvm.profiling.ui.graph.axes.LineGraphAxis;
import com.sap.jvm.profiling.ui.graph.axes.LineGraphAxisCaptionProvider;
import com.sap.jvm.profiling.ui.graph.axes.RasterCalculationAdapter;
import com.sap.jvm.profiling.ui.graph.dataset.DataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.legend.LegendPositionAnchor;
import com.sap.jvm.profiling.ui.graph.renderer.ChartsContainerActionListener;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;

import java.util.ArrayList;
import java.util.List;

/**
 * A chart that draws just one value axis and holds no data sets. It fills its hosting cell with
 * the axis and scales it through its own GraphAxisModel.
 */
public class AxisChart extends GraphContainerChart<DataSet> {
    /**
     * Defines that the axis is oriented vertically
     */
    public static final int VERTICAL_ORIENTATION = 0;
    
    /**
     * Defines that the axis is oriented horizontally
     */
    public static final int HOROZONTAL_ORIENTATION = 1;
    
    /**
     * Defines that labels of the label will be displayed on the left of the marker Lines
     */
    public static final int LABEL_LEFT = 0;
    
    /**
     * Defines that labels of the label will be displayed above the marker Lines
     */
    public static final int LABEL_ONTOP = 0;
    
    /**
     * Defines that labels of the label will be displayed on the right of the marker Lines
     */
    public static final int LABEL_RIGHT = 1;
    
    /**
     * Defines that labels of the label will be displayed below the marker Lines
     */
    public static final int LABEL_BELOW = 1;
    
    
	private GraphChartContainer chartsContainer;
	private LineGraphAxis axis;
	private GraphAxisModel axisModel;
	
	private Rectangle mainArea = new Rectangle();
	/**
	 * The array captures object references, so it must follow mainArea. Resizing only calls
	 * update() on these objects and never reassigns them, so the array stays current.
	 */
	Rectangle allChartAreas[] = {mainArea, graphArea};
	
	/**
	 * Pixels cut from the start and the end of the axis inside the main area.
	 */
	private int paddingStart = 0, paddinEnd = 0;
	
	/**
	 * Index 0 is the default legend position.
	 */
	private final LegendPositionAnchor ANCHORS[];
	
	/**
	 * Constructs a single axes. The orientation of the axes is per default set to {@code #HOROZONTAL_ORIENTATION} and the lables are below the bar
	 * @param chartsContainer the container, where it should be hosted
	 */
	public AxisChart(GraphChartContainer chartsContainer) {
		this(chartsContainer, HOROZONTAL_ORIENTATION, LABEL_BELOW);
	}
	
	/**
	 * Constructs an axes with selected parameters
	 * @param chartsContainer  The container that hosts the axes
	 * @param orientation The shown orientation of the axes: {@link #HOROZONTAL_ORIENTATION} or {@link #VERTICAL_ORIENTATION}
	 * @param labelPosition the orientation of the labels, that are drawn for the axes, see {@link #LABEL_ONTOP}, {@link #LABEL_BELOW}, {@link #LABEL_LEFT} and {@link #LABEL_RIGHT}
	 */
	public AxisChart(GraphChartContainer chartsContainer, int orientation, int labelPosition) {
		// chartsContainer must be set first, because getRenderer() in the next lines reads it.
		this.chartsContainer = chartsContainer;
		this.axisModel = new GraphAxisModel(true);
		this.axis = new LineGraphAxis(axisModel, orientation, labelPosition, getRenderer());
		axis.enableLableBlending(false);
		
		// Horizontal axes put the default legend at the right top, vertical ones at the left top.
		if(orientation == HOROZONTAL_ORIENTATION) {
			ANCHORS = new LegendPositionAnchor[] {
				new LegendPositionAnchor.GraphAreaAnchor(LegendPositionAnchor.PinCorner.RIGHT_TOP, graphArea, 0),
				new LegendPositionAnchor.GraphAreaAnchor(LegendPositionAnchor.PinCorner.LEFT_TOP, graphArea, 1),
			};
		} else {
			ANCHORS = new LegendPositionAnchor[] {
					new LegendPositionAnchor.GraphAreaAnchor(LegendPositionAnchor.PinCorner.LEFT_TOP, graphArea, 0),
					new LegendPositionAnchor.GraphAreaAnchor(LegendPositionAnchor.PinCorner.LEFT_BOTTOM, graphArea, 1),
				};
		}
	}
	
	public int getPaddingStart() {
		return paddingStart;
	}
	
	public void setPaddingStart(int paddingStart) {
		this.paddingStart = paddingStart;
	}
	
	public int getPaddinEnd() {
		return paddinEnd;
	}
	
	public void setPaddingEnd(int paddinEnd) {
		this.paddinEnd = paddinEnd;
	}
	
	public void adjustAxisToReadableValues() {
		axisModel.adjustAxisToReadableValues();
	}
	
	/**
	 * Scales to the current graph-area length along the axis, so the result depends on the last resize.
	 */
	public void adjustAxis(double minValue, double maxValue) {
		axisModel.adjustAxis(minValue, maxValue, axis.getOrientation() == HOROZONTAL_ORIENTATION ? graphArea.width : graphArea.height);
	}
	 
	public double getMin() { return axisModel.getMin(); }
	public double getMax() { return axisModel.getMax(); }
	
	public void setRasterAdapter(RasterCalculationAdapter rasterAdapter) {
        axisModel.setRasterAdapter(rasterAdapter);
    }

    public void setAxisCaptionProvider(LineGraphAxisCaptionProvider caption_provider) {
        axis.setAxisCaptionProvider(caption_provider);
    }

    public void setLabelDimensionProvider(AxisLabelDimensionProvider labelDimensionProvider) {
        axisModel.setLabelDimensionProvider(labelDimensionProvider);
    }
    
    public double getAxisRasterSize() {
    	return axisModel.getAxisRasterSize();
    }
    
    public int getAxisRasterPixelSize(int pixelLength) {
    	return axisModel.getAxisRasterPixelSize(pixelLength);
    }
    
    public double getAxisRasterStart() {
    	return axisModel.getAxisRasterStart();
    }
    
    public boolean isHorizontal() {
        return axisModel.isHorizontal();
    }
	
	@Override
	public Renderer getRenderer() { return chartsContainer.getRenderer(); }

	@Override
	public LegendPositionAnchor getDefaultLegedPosition() {
		return ANCHORS[0];
	}

	@Override
	public LegendPositionAnchor[] getLegendAnchors() {
		return ANCHORS;
	}

	@Override
	public void addGraph(DataSet data) {
	}

	@Override
	public void addGraph(DataSet graph, boolean secondary) {
		
	}

	@Override
	public List<DataSet> getAllGraphs() {
		// Returns a fresh empty list on each call, since this chart never stores data sets.
		return new ArrayList<DataSet>(0);
	}

	@Override
	public void removeAllGraphs() {
		
	}
	
	@Override
	public void refresh() {
		actionListener.repaintDrawingArea(chartsContainer.getRenderer());
		actionListener.postRestoredScreen(chartsContainer.getRenderer());
		chartsContainer.updateFullScreen();
	}

	@Override
	public ChartsContainerActionListener provideContainerListener() {
		return actionListener;
	}

	@Override
	public Rectangle getMinBounds() {
		// The width is fixed at 100; only the height follows the axis.
		return new Rectangle(0, 0, 100, axis.getMinDimension(getRenderer()));
	}

	@Override
	public void keyNext() {
		
	}

	@Override
	public void keyPrevious() {
		
	}

	@Override
	public String getAccessibleControlName() {
		return "";
	}

	@Override
	public String getAccessibleStateText() {
		return "";
	}

	private ChartsContainerActionListener actionListener = new ChartsContainerActionListener() {
		
		@Override
		public void initializedDrawingArea(Renderer source, GraphChartContainer.DisplayCell area) {
			Rectangle newGraphArea = area.getGraphArea();
			graphArea.update(newGraphArea.x, newGraphArea.y, newGraphArea.width, newGraphArea.height);
		}
		
		@Override
		public void resizedDrawingArea(Renderer renderer, GraphChartContainer.DisplayCell area) {
			Rectangle newGraphArea = area.getEntireArea();
			if(axis.getOrientation() == AxisChart.HOROZONTAL_ORIENTATION) {
			    // The axis gets its minimum thickness across. Its length is the cell width minus
			    // both paddings, never below 0: width 500 with paddings 20 and 30 gives x + 20 and
			    // length 450.
			    int height = (int) (axis.getMinDimension(getRenderer()));
			    
			    mainArea.update(newGraphArea.x, newGraphArea.y, newGraphArea.width, height);
				graphArea.update(newGraphArea.x + paddingStart, newGraphArea.y, Math.max(newGraphArea.width - paddingStart - paddinEnd, 0), height);
				// The raster is recalculated for the new pixel length along the axis.
				axisModel.recalculateRaster(graphArea.width, -1);
			} else {
			    // Vertical axes are clamped to the available width.
			    int width = Math.min((int) (axis.getMinDimension(getRenderer())), newGraphArea.width);
			    
			    mainArea.update(newGraphArea.x, newGraphArea.y, width, newGraphArea.height);
			    graphArea.update(newGraphArea.x, newGraphArea.y - paddingStart, width, Math.max(newGraphArea.height - paddingStart - paddinEnd, 0));
				axisModel.recalculateRaster(graphArea.height, -1);
			}
				
			// Listeners receive the whole area and both sub-areas after every resize.
			notifyLayoutListener(mainArea, allChartAreas);
		}
		
		@Override
		public void postRestoredScreen(Renderer renderer) { }
		
		@Override
		public void mouseDownRight(Renderer source, int x, int y, GraphChartContainer.DisplayCell area) { }
		
		@Override
		public void mouseDownLeft(Renderer source, int x, int y, GraphChartContainer.DisplayCell area) { }
		
		@Override
		public void mouseUpRight(Renderer source, int x, int y, GraphChartContainer.DisplayCell area) { }
		
		@Override
		public void mouseUpLeft(Renderer source, int x, int y, GraphChartContainer.DisplayCell area) { }
		
		@Override
		public void mouseMovedByRightPressed(Renderer source, int x, int y, GraphChartContainer.DisplayCell area) { }
		
		@Override
		public void mouseMovedByLeftPressed(Renderer source, int x, int y, GraphChartContainer.DisplayCell area) { }
		
		@Override
		public void mouseMoved(Renderer source, int x, int y, GraphChartContainer.DisplayCell area) { }

		@Override
		public void mouseHovered(Renderer renderer, int x, int y, GraphChartContainer.DisplayCell area) {
			
		}
		
		@Override
		public void mouseDoubleClicked(Renderer source, int x, int y, GraphChartContainer.DisplayCell area) {}
		
		@Override
		public void repaintDrawingArea(Renderer renderer) {
			// Clears the whole main area, padding included, before the axis is drawn.
			renderer.setPaintArea(mainArea);
			renderer.clearDrawingArea();
			axis.repaintAxis(true, false, null, graphArea, mainArea, renderer);
		}
		
		@Override
		public boolean hasModelDataChanged() {
			return true;
		}
		
		@Override
		public void dispose() { }

	};
}
