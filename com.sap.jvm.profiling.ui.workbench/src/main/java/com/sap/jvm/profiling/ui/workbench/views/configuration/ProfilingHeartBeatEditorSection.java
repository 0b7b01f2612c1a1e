/*
 * Builds the heart beat section of the profiling status editor and supplies the helper classes its
 * graphs use. On creation, an online view whose target lacks heart beat trace support has its
 * section disposed. An online view that has it gets its content built by createContentView. An
 * offline view defers to refreshSection, which builds the content once, or drops or hides the
 * section when four or fewer heart beat packets arrived, and refreshes data sets when table graphs
 * are enabled. The heartBeatInfo field exists only after createContentView, so the public
 * delegating methods do nothing until then, and the initialized flag keeps setup from running
 * again. The nested classes format axis captions, size raster steps for time and byte axes, bound
 * horizontal panning, build tooltips and align bar charts with the line chart.
 */
package com.sap.jvm.profiling.ui.workbench.views.configuration;

import com.sap.jvm.profiling.controller.model.HeartBeatInfo;
import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.graph.LineGraphChart;
import com.sap.jvm.profiling.ui.graph.LineGraphMoveAdapter;
import com.sap.jvm.profiling.ui.graph.LineGraphSelectionListener;
import com.sap.jvm.profiling.ui.graph.LineGraphSelectionToolTipProvider;
import com.sap.jvm.profiling.ui.graph.LineGraphValueBarListener;
import com.sap.jvm.profiling.ui.graph.LineGraphValueBarToolTipProvider;
import com.sap.jvm.profiling.ui.graph.SingleBarValueChart;
import com.sap.jvm.profiling.ui.graph.axes.AxisCaptionProviderBase;
import com.sap.jvm.profiling.ui.graph.axes.RangeLineAxisCaptionProvider;
import com.sap.jvm.profiling.ui.graph.axes.RangeLineAxisRasterAdapter;
import com.sap.jvm.profiling.ui.graph.axes.RasterAnchorsList;
import com.sap.jvm.profiling.ui.graph.axes.RasterCalculationAdapter;
import com.sap.jvm.profiling.ui.graph.axes.XYGraphAxisModelListener;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.geometry.RectangleLayoutAdaptor;
import com.sap.jvm.profiling.ui.graph.geometry.Value2D;
import com.sap.jvm.profiling.ui.graph.layouting.GraphContainerChartLayoutListener;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;
import com.sap.jvm.profiling.ui.graph.utils.GraphTools;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.workbench.preferences.DisplayPreferencesPage;

import java.util.List;
import java.util.TimeZone;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;

/**
 * Profiling heart beat section editor form
 *
 */
public class ProfilingHeartBeatEditorSection extends ProfilingConfigurationStatusEditor.StatusFormSection {
	
	/**
	 * ValueBarToolTipProvider matches data set names against these localized strings with
	 * endsWith, so each graph's name must end with one of them for its value tooltip to be
	 * formatted.
	 */
	@SuppressWarnings("hiding")
	public static final String GRAPH_MEM = I18n._s("Memory");
	public static final String GRAPH_CPU = I18n._s("CPU");
	public static final String GRAPH_JIT = I18n._s("JIT");
	public static final String GRAPH_FILE_IO = I18n._s("File I/O");
	public static final String GRAPH_NET_IO = I18n._s("Net I/O");
	
	/**
	 * Binary byte units, compared against the axis maximum in BytesAxesRasterAdapter to choose the
	 * scale factor.
	 */
	private static final double KB = 1024;
	private static final double MB = 1024 * 1024;
	/**
	 * 1024 * 1024 * 1024 is 1073741824, which still fits in int before it is widened to double.
	 */
	private static final double GB = 1024 * 1024 * 1024;

	
	
	/**
	 * Set once the content has been built or the section removed; refreshSection checks it so
	 * setup runs only once and hiding applies only afterwards.
	 */
	private boolean initialized;
	/**
	 * Null until createContentView runs, and stays null when the section is removed instead.
	 */
	private ProfilingHeartBeatInfo heartBeatInfo;

	/**
	 * Created only for online views with table graphs disabled; the dispose listener notifies it
	 * when the content goes away.
	 */
	private ProfilingHeartBeatOnlineController onlineController;
	
	/**
	 * Creates a {@link ProfilingHeartBeatEditorSection}
	 */
	protected ProfilingHeartBeatEditorSection() {
		super(I18n._s("Profiling Lifecycle"), true, false);
	}
	
	/**
	 * @return a {@link ISelectionProvider} to display the current selection
	 */
	public ISelectionProvider getSelectionProvider() {
		// Returns null while the content has not been built yet.
		return heartBeatInfo;
	}
	
	/**
	 * @return a {@link HeartBeatInfo}
	 */
	public HeartBeatInfo getHeartBeatInfo() {
		return heartBeatInfo != null ? heartBeatInfo.getHeartBeatInfo() : null;
	}
	
	/**
	 * Adds a {@link LineGraphSelectionListener}.
	 * @param listener the listener to be added.
	 */
	public void addLineGraphSelectionListener(LineGraphSelectionListener listener) {
		// A listener added before the content exists is dropped, not kept for later.
		if (heartBeatInfo != null) {
			heartBeatInfo.addLineGraphSelectionListener(listener);
		}
	}
	
	public void addLineGraphValueBarListener(LineGraphValueBarListener listener) {
		if (heartBeatInfo != null) {
			heartBeatInfo.addLineGraphValueBarListener(listener);
		}
	}
	
	/**
	 * Adds a {@link XYGraphAxisModelListener}.
	 * @param listener the listener to be added.
	 */
	public void addLineGraphAxisListener(XYGraphAxisModelListener listener) {
		if (heartBeatInfo != null) {
			heartBeatInfo.addLineGraphAxisListener(listener);
		}
	}

	public void setSelection(long min, long max) {
		if (heartBeatInfo != null) {
			heartBeatInfo.setSelection(min,max);
		}
	}
	
	public void resetSelection() {
		if (heartBeatInfo != null) {
			heartBeatInfo.resetSelection();
		}
	}
	

	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.ui.workbench.views.configuration.ProfilingConfigurationStatusEditor.StatusFormSection#createContents(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void createContents(Composite parent) {
		
		// An online view checks the target capabilities first; without heart beat trace there is
		// nothing to show.
		if (getView().isOnline()) {
			if(!getConfig().getProfilingTarget().getCapabilities().hasHeartBeatTrace()) {
			    
			    // The parent is taken before dispose so that it can still be laid out afterwards
			    // and the space of the section is reclaimed.
			    Composite sectionParent = this.getSection().getParent();
			    this.getSection().dispose();
			    sectionParent.layout(true, true);
			    
			    // Marking as initialized keeps refreshSection from trying to build the removed
			    // section later.
			    this.initialized = true;
			    return;
			}
			
			createContentView(true);
		} else {
			// Offline, the decision whether to build the content depends on how many packets were
			// received, which refreshSection checks.
			refreshSection();
		}
	}

	@Override
	protected void refreshSection() {
		// First-time setup for an offline view; online views were set up by createContents.
		if (!initialized && !getView().isOnline()) {
			/* 
			 * System is no longer online
			 * if system is still/has been initialized and no reports are received,
			 * remove heart beat section.
			 */
			if (getConfig().getProfilingTarget().isInitialized() && getConfig().getController().getHeartBeatInfo().getReceivedPacketCount() <= 4) {
				// The section may already be gone, for example when createContents disposed it.
				if(getSection() != null && !getSection().isDisposed()) {
				    Composite sectionParent = getSection().getParent();
	                getSection().dispose();
				    sectionParent.layout(true, true);
				} 
				
				initialized = true;
				return;
			}
			
			createContentView(false);
		}
		
		// A section that was built earlier and whose view went offline with four or fewer packets
		// is only hidden, so heartBeatInfo and its listeners stay intact.
		if (initialized && getSection() != null && !getSection().isDisposed() && getSection().isVisible() && !getView().isOnline() && getConfig().getController().getHeartBeatInfo().getReceivedPacketCount() <= 4) {
			/* hide section if targetvm is no longer online... */
			getSection().setVisible(false);
		}
		
		// The null check covers sections that were removed without content being built.
		if (DisplayPreferencesPage.useTableGraphs() && heartBeatInfo != null) {
			/* update values */
			heartBeatInfo.updateDataSets();
		}
	}
	
	/**
	 * Order matters: the section title and toolbar are set up first, then heartBeatInfo builds its
	 * widgets inside contentCmp, the form shows it, and only then is the online controller
	 * attached to the finished heartBeatInfo.
	 */
	private void createContentView(boolean online) {
		getSection().setText(getSectionName());

		// All heart beat widgets live in this composite, so its disposal is what triggers the
		// cleanup listeners below.
		Composite contentCmp = getToolkit().createComposite(getForm());
		HeartBeatInfo info = getConfig().getController().getHeartBeatInfo();
		
		// The toolbar sits in the section title and is created empty here.
		ToolBarManager toolMgr = new  ToolBarManager(SWT.FLAT);
		ToolBar toolbar = toolMgr.createControl(getSection()); // toolbar shown in the section title
		getSection().setTextClient(toolbar);

		heartBeatInfo = new ProfilingHeartBeatInfo(contentCmp, getToolkit(), getSectionName());
		// The heart beat data shown comes from the controller of the configuration.
		heartBeatInfo.createContents(info, getConfig(), getSection().getText(), getView().isOnline(), false);
		
		contentCmp.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				heartBeatInfo.dispose();				
			}
		});
		
		getForm().setContent(contentCmp);
		getSection().layout(true, true);
		
		// With table graphs, updates arrive through refreshSection and updateSection calling
		// updateDataSets, so no online controller is needed.
		if (online && !DisplayPreferencesPage.useTableGraphs()) {
			onlineController = new ProfilingHeartBeatOnlineController(getConfig(), heartBeatInfo);
		}
		
		// Besides disposing the info, this listener tells the online controller, if one exists,
		// that the view is gone.
		contentCmp.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				/*
				 * dispose the info and release the online controller, if any.
				 */
				heartBeatInfo.dispose();
				
				if (onlineController != null) {
					onlineController.viewDisposed();
				}
			}
		});
		
		// Set last, after the content and listeners are in place.
		initialized = true;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.ui.workbench.views.configuration.ProfilingConfigurationStatusEditor.StatusFormSection#fillToolBar(org.eclipse.jface.action.IToolBarManager)
	 */
	@Override
	protected void fillToolBar(IToolBarManager manager) {
		// Dereferences heartBeatInfo without a check, so it relies on createContentView having run
		// before.
		heartBeatInfo.createActionBar(manager, true);
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.jvm.profiling.ui.workbench.views.configuration.ProfilingConfigurationStatusEditor.StatusFormSection#updateSection()
	 */
	@Override
	protected void updateSection() {
		/* refresh heart beat section info graphs */
		if(DisplayPreferencesPage.useTableGraphs()){
			// Same dependency on heartBeatInfo as fillToolBar; it runs only when table graphs are
			// enabled.
			heartBeatInfo.updateDataSets();
		}
	}
	
	/**
	 * Caption provider for CPU graphs.
	 */
	public static class CPUGraphYAxisCaptionProvider extends AxisCaptionProviderBase {
		/* (non-Javadoc)
		 * @see com.sap.jvm.profiling.ui.graph.axes.AxisCaptionProviderBase#provideScaleUnitCaption(double, double, double, double)
		 */
		@Override
		public String provideScaleUnitCaption(double value, double scale_step, double min, double max) {
			// Negative values get no caption; for example 42.6 becomes "43%".
			return value >= 0 ? Math.round(value) + "%" : ""; //$NON-NLS-1$
		}
	}
	
	/**
	 * Caption provider for threads graphs.
	 */
	public static class ThreadsGraphYAxisCaptionProvider extends AxisCaptionProviderBase {
		/* (non-Javadoc)
		 * @see com.sap.jvm.profiling.ui.graph.axes.AxisCaptionProviderBase#provideScaleUnitCaption(double, double, double, double)
		 */
		@Override
		public String provideScaleUnitCaption(double value, double scale_step, double min, double max) {
			// Rounds to the nearest whole count, for example 7.5 becomes "8".
			return String.valueOf(Math.round(value));
		}
	}
	
	/**
	 * Raster provider for time graph axes
	 */
	public static class GraphAxesRasterAdapter extends RasterCalculationAdapter implements RangeLineAxisRasterAdapter {
		
		/**
		 * Used only to measure caption text for the initial step width.
		 */
		private Renderer renderer;
		/**
		 * Zero means not yet measured; getInitialScaleStepSize fills it lazily.
		 */
		private int stepWidth = 0;
		private boolean absoluteTime = false;
		/**
		 * Absolute start time that axis values are offsets from; only used while absoluteTime is
		 * set.
		 */
		private long baseTimeStamp = 0;
		
		public GraphAxesRasterAdapter(Renderer renderer) {
			this.renderer = renderer;
		}
		
		/* (non-Javadoc)
		 * @see com.sap.jvm.profiling.ui.graph.axes.RangeLineAxisRasterAdapter#showAbsoluteTime(long)
		 */
		public void showAbsoluteTime(long baseTime) {
			this.absoluteTime = true;
			this.baseTimeStamp = baseTime;
		}
		
		/* (non-Javadoc)
		 * @see com.sap.jvm.profiling.ui.graph.axes.RangeLineAxisRasterAdapter#showRelativeTime()
		 */
		public void showRelativeTime() {
			this.absoluteTime = false;
		}
		
		/* (non-Javadoc)
		 * @see com.sap.jvm.profiling.ui.graph.axes.RasterCalculationAdapter#adaptRasterSize(double, double, double)
		 */
		@Override
		public double adaptRasterSize(double calculatedValue, double min, double max) {
			// Uses the shared timestamp raster so time steps land on the same values as other
			// timestamp axes.
			return GraphTools.RASTER_X_TIMESTAMP.adaptRasterSize(calculatedValue, min, max);
		}
		
		/* (non-Javadoc)
		 * @see com.sap.jvm.profiling.ui.graph.axes.RasterCalculationAdapter#getInitialScaleStepSize()
		 */
		public int getInitialScaleStepSize() {
			if(stepWidth == 0) {
				// Measures the formatted timestamp for time 0 as a sample caption width; if the
				// width is 0, it is measured again on the next call.
				stepWidth = renderer.getStringWidth(DataFormatter.getTimeStamp(0, TimeZone.getDefault()));
			}
			
			return stepWidth;
		}
		
		/* (non-Javadoc)
		 * @see com.sap.jvm.profiling.ui.graph.axes.RasterCalculationAdapter#adaptRasterSize(long, long, long)
		 */
		public long adaptRasterSize(long calculatedValue, long min, long max) {
			// Long variant that rounds the double result, for example 2500.4 to 2500.
			return Math.round(adaptRasterSize((double)calculatedValue, (double)min, (double)max));
		}
		
		
		/* (non-Javadoc)
		 * @see com.sap.jvm.profiling.ui.graph.axes.RasterCalculationAdapter#getRasterOrigin(double, double)
		 */
		@Override
		public double getRasterOrigin(double rasterSize, double min) {
			if (absoluteTime) {
				// Shifts into absolute time to align the origin there, then back to offsets; with
				// base 1000 and min 250 the origin is computed for 1250 and returned minus 1000.
				return GraphTools.RASTER_X_TIMESTAMP.getRasterOrigin(rasterSize, baseTimeStamp + min) - this.baseTimeStamp;
			}
			// Relative time always starts the raster at offset 0.
			return 0.0;
		}
	}
	
	
	/**
	 * Raster provider for bytes graph axes
	 */
	public static class BytesAxesRasterAdapter extends RasterCalculationAdapter {
		
		/**
		 * Multipliers applied to the decade start; the first product that reaches the wanted
		 * raster wins.
		 */
		private static final double[] row = { 1.0d, 2.5d, 5d, 10d };
		
		private Renderer renderer;
		private int stepWidth = 0;
		
		public BytesAxesRasterAdapter(Renderer renderer) {
			this.renderer = renderer;
		}
		
		/* (non-Javadoc)
		 * @see com.sap.jvm.profiling.ui.graph.axes.RasterCalculationAdapter#adaptRasterSize(double, double, double)
		 */
		@Override
		public double adaptRasterSize(double calculatedValue, double min, double max) {
			// FACTOR picks the unit from the axis maximum, so steps are round numbers in KB, MB or
			// GB.
			double FACTOR = 1;
			
			// Raster sizes below 1 byte are raised to 1.
			double raster = (calculatedValue < 1 ) ? 1 : calculatedValue; 
			
			if (max > GB) {
				FACTOR = GB;
			} else if (max > MB) {
				FACTOR = MB;
			} else if (max > KB) {
				FACTOR = KB;
			}
			
			// Example: calculatedValue 3000000 with max 5000000 gives FACTOR = MB (1048576) and a
			// raster of about 2.861.
			raster = raster / FACTOR;
			
			int n = 0;
			double start;
			
			// -> find next decimal starting step
			if (raster > 1) {
				// Finds n with 10^n ≤ raster ≤ 10^(n+1); for 2.861 this is n = 0, so start = 1.
				while(raster < Math.pow(10, n) || raster > Math.pow(10, n + 1)) {
					n++;
				}
				start = Math.pow(10, n);
			} 
			else if (raster > 0) {
				// Raster at most 1: for 0.3 the loop stops at n = 0, start is 0.1, and the steps
				// 0.1, 0.25, 0.5 yield 0.5 × FACTOR.
				while(raster > 1 / Math.pow(10, n) || raster < 1 / Math.pow(10, n + 1) ) {
					n++;
				}
				start = 1 / Math.pow(10, n + 1);
			}
			
			/* Impossible */
			else {
				// Reached when the input is NaN, since every comparison with NaN is false.
				return 1;
			}
			
			// use predefined scale factors to calculate raster
			double step = start;
			// Continuing the example: steps 1, 2.5 and 5 are tried and 5 is the first ≥ 2.861, so
			// the result is 5 MB, that is 5242880.
			for (double aRow : row) {
				step = start * aRow;
				if (step >= raster) {
					// found
					return step * FACTOR;
				}
			}
			
			// Falls back to the unadjusted size when no multiplier reaches the raster.
			return calculatedValue;
		}
		
		public int getInitialScaleStepSize() {
			if(stepWidth == 0) {
				// Sized for a wide caption and measured once; if the width is 0, it is measured
				// again on the next call.
				stepWidth = renderer.getStringWidth("WWWWWW B/s");  //$NON-NLS-1$
			}
			
			return stepWidth;
		}
	}
	
	/**
	 * Caption provider for MEM graph.
	 */
	public static class MEMGraphYAxisCaptionProvider extends AxisCaptionProviderBase {
		/* (non-Javadoc)
		 * @see com.sap.jvm.profiling.ui.graph.axes.AxisCaptionProviderBase#provideScaleUnitCaption(double, double, double, double)
		 */
		@Override
		public String provideScaleUnitCaption(double value, double scale_step, double min, double max) {
			// Negative values get no caption, and fractional bytes are truncated by the cast.
			return (value >= 0) ? DataFormatter.getNrOfBytesText((long)value) : "";
		}
	}
	
	
	/**
	 * Graph move adapter for heart beat graphs.
	 * This class uses the exact range of the data set instead of the axis range.
	 */
	public static class HeartBeatGraphMoveAdapter implements LineGraphMoveAdapter {
		
		/**
		 * The data set whose first and last x values bound panning.
		 */
		private LineGraphDataSet data;
		
		public HeartBeatGraphMoveAdapter(LineGraphChart chart, LineGraphDataSet data) {
			this.data = data;
		}
		
		/* (non-Javadoc)
		 * @see com.sap.jvm.profiling.ui.graph.LineGraphMoveAdapter#moveHorizontal(double, double, double)
		 */
		public double moveHorizontal(double minX, double maxX, double delta) {
			// When all the data fits in the window, the window only moves as far as data sticks
			// out past an edge; for data 0..50, window 20..120 and delta −30 the move is clamped
			// to −20.
			if (data.getMaxX() - data.getMinX() < maxX - minX) {
				if (delta >= 0) {
					if (data.getMaxX() > maxX) {
						return (data.getMaxX() - maxX) > delta ? delta : data.getMaxX() - maxX;
					}
				} else {
					if (data.getMinX() < minX) {
						return (minX - data.getMinX()) > -delta ? delta : -(minX - data.getMinX());
					}
				}
				return 0;
			}
			
			if (delta >= 0) {
				// Panning right past the last value puts it inside with a margin of 3% of the
				// window width; for window 0..100, last x 150 and delta 80 the result is 53.
				if (maxX + delta > data.getLastValue().x) {
					return data.getLastValue().x - maxX + (maxX - minX) * 0.03;
				}
			} else {
				// Panning left past the first value leaves a 1% margin; for window 10..110, first
				// x 0 and delta −30 the result is −11.
				if (minX + delta < data.getFirstValue().x) {
					return data.getFirstValue().x - minX - (maxX - minX) * 0.01;
				}
			}
			return delta;
		}
		
		/* (non-Javadoc)
		 * @see com.sap.jvm.profiling.ui.graph.LineGraphMoveAdapter#moveVertical(double, double, double)
		 */
		public double moveVertical(double minY, double maxY, double delta) {
			// Vertical panning is disabled.
			return 0.0f;
		}
	}
	
	/**
	 * Caption provider for time axes
	 */
	public static class TimeAxisCaptionProvider 
									extends AxisCaptionProviderBase  
									implements RangeLineAxisCaptionProvider {
		
		/**
		 * Milliseconds per second, minute and hour, used by getDuration.
		 */
		static final long SEC = 1000;
		static final long MIN = 60 * SEC;
		static final long HOUR = 60 * MIN;
		
		
		boolean absoluteTime = false;
		HeartBeatInfo info;
		
		TimeAxisCaptionProvider(HeartBeatInfo info) {
			this.info = info;
		}
		
		/* (non-Javadoc)
		 * @see com.sap.jvm.profiling.ui.graph.axes.RangeLineAxisCaptionProvider#setShowAbsoluteTime(boolean)
		 */
		public void setShowAbsoluteTime(boolean enabled) {
			this.absoluteTime = enabled;
		}
		
		/* (non-Javadoc)
		 * @see com.sap.jvm.profiling.ui.graph.axes.AxisCaptionProviderBase#provideScaleUnitCaption(double, double, double, double)
		 */
		@Override
		public String provideScaleUnitCaption(double value, double scale_step, double min, double max) {
			// A start time of zero gives empty captions in both modes.
			if (info.getStartTimeMillis() == 0) {
				return ""; //$NON-NLS-1$
			}
			
			if (absoluteTime) {
				// Axis values are offsets from the start, so the start time is added back before
				// formatting in the session's time zone.
				return GraphTools.getTimeStampAxisCaptionProvider(info.getSession().getTimeZone()).
							provideScaleUnitCaption(value + info.getStartTimeMillis(), scale_step, min, max);
			}
			
			// ms
			return TimeAxisCaptionProvider.getDuration((long)value, (scale_step < SEC) ? true : false);
		}

		/* (non-Javadoc)
		 * @see com.sap.jvm.profiling.ui.graph.axes.RangeLineAxisCaptionProvider#getAxisCaption()
		 */
		public String getAxisCaption() {
			// The time axis gets no caption.
			return null;
		}

		/* (non-Javadoc)
		 * @see com.sap.jvm.profiling.ui.graph.axes.RangeLineAxisCaptionProvider#getValueBarCaption(double)
		 */
		public String getValueBarCaption(double value) {
			if (absoluteTime) {
				return DataFormatter.getTimeStampDetailed((long)value + info.getStartTimeMillis(), info.getSession().getTimeZone());
			} else {
				return getDuration((long)value, true);
			}
		}
		
		/* (non-Javadoc)
		 * @see com.sap.jvm.profiling.ui.graph.axes.RangeLineAxisCaptionProvider#getFirstValueCaption(long, long)
		 */
		public String getFirstValueCaption(long value, long step) {
			// Unlike the scale captions, these values are absolute and the start time is
			// subtracted; values before the start become negative and yield "".
			return getDuration(value - info.getStartTimeMillis(), (step < 1000) ? true : false);
		}
		
		/* (non-Javadoc)
		 * @see com.sap.jvm.profiling.ui.graph.axes.RangeLineAxisCaptionProvider#getLastValueCaption(long, long)
		 */
		public String getLastValueCaption(long value, long step) {
			return getFirstValueCaption(value, step);
		}
		
		/* (non-Javadoc)
		 * @see com.sap.jvm.profiling.ui.graph.axes.RangeLineAxisCaptionProvider#getValueCaption(long, long)
		 */
		public String getValueCaption(long value, long step) {
			return getFirstValueCaption(value, step);
		}
		
		/**
		 * Formats as HH:MM:SS with optional .mmm, and hours are not capped at 99; for example
		 * 3723045 ms gives "01:02:03.045".
		 */
		public static String getDuration(long timeInMillis, boolean showMillis) {
			if (timeInMillis < 0) {
				return ""; //$NON-NLS-1$
			}
			// Negative input was rejected above, so every part below is non-negative.
			StringBuffer text = new StringBuffer();
			long time = timeInMillis;
			// hours
			long hours = time / HOUR;
			
			if (hours < 10) {
				text.append('0');
			}
			text.append(hours);
			text.append(':');
			time = time - (hours * HOUR);
			
			// minutes
			long minutes = time / MIN;
			if (minutes < 10) {
				text.append('0');
			}
			text.append(minutes);
			text.append(':');
			time = time - (minutes * MIN);
			
			// seconds
			long seconds = time / SEC;
			if (seconds < 10) {
				text.append('0');
			}
			text.append(seconds);
			
			// ms
			if (showMillis) {
				text.append('.');
				time = time - (seconds * SEC);
				// Pads the milliseconds to three digits, for example 5 becomes "005" and 45
				// becomes "045".
				if (time < 10) {
					text.append("00"); //$NON-NLS-1$
				} else if (time < 100) {
					text.append('0');
				} 
				text.append(time);
			}
			
			return text.toString();
		}
	}
	
	/**
	 * Tooltip provider for GC graph selection
	 */
	public static class GCSelectionTooltipProvider implements LineGraphSelectionToolTipProvider {
		
		private HeartBeatInfo info;

		public GCSelectionTooltipProvider(HeartBeatInfo info) {
			this.info = info;
		}
		
		/* (non-Javadoc)
		 * @see com.sap.jvm.profiling.ui.graph.LineGraphSelectionToolTipProvider#provideSelectedValueToolTip(com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet, java.util.List)
		 */
		public String provideSelectedValueToolTip(LineGraphDataSet graph, List<Value2D> values) {
			// A header followed by one block for each selected value that carries GC data.
			StringBuffer text = new StringBuffer(I18n._s("GC Statistic")); //$NON-NLS-1$
			for (Value2D val : values) {
				// Values without a SlimGcStatistic attached are skipped, so a selection without GC
				// points yields only the header.
				if (graph.getData(val) != null && graph.getData(val) instanceof HeartBeatInfo.SlimGcStatistic) {
					HeartBeatInfo.SlimGcStatistic statistic = (HeartBeatInfo.SlimGcStatistic)graph.getData(val); 
					text.append("\n------------\n"); //$NON-NLS-1$
					// Placeholders are {0} GC number, {3} time of day, {2} cause and {1} duration,
					// which is multiplied by 1000 before the nanosecond formatter.
					text.append(I18n._s("Nr: {0} ({3})\nCause: {2}\nDuration: {1}", new Object[] { statistic.getGcNr(), DataFormatter.getNanosDurationText(statistic.getDuration() * 1000L), statistic.getCause(), DataFormatter.getTimeStampTime(statistic.getTimeMillis(), info.getSession().getTimeZone()) })); 
				}
			}
			return text.toString();
		}
		
		/* (non-Javadoc)
		 * @see com.sap.jvm.profiling.ui.graph.LineGraphSelectionToolTipProvider#provideHorizontalSelectionText(double, double)
		 */
		public String provideHorizontalSelectionText(double min, double max) {
			// The width of the selected range, truncated to whole milliseconds.
			return DataFormatter.getMillisDurationTextHMS((long)(max - min));
		}
	}
	
	/**
	 * Raster anchor provider for range bars in graph
	 */
	public static class GraphSelectionRaster implements RasterAnchorsList {
		
		private Configuration cfg;
		
		/**
		 * @param cfg the configuration providing the performance cycles
		 */
		public GraphSelectionRaster(Configuration cfg) {
			this.cfg = cfg;
			if (cfg == null ) {
				new Exception().printStackTrace();
			}
		}

		/* (non-Javadoc)
		 * @see com.sap.jvm.profiling.ui.graph.axes.RasterAnchorsList#getLength()
		 */
		public long getLength() {
			// One anchor more than there are performance cycles, because index 0 is a fixed anchor
			// at 0; with 3 cycles the length is 4.
			return cfg.performanceCycle.getSize() + 1;
		}

		/* (non-Javadoc)
		 * @see com.sap.jvm.profiling.ui.graph.axes.RasterAnchorsList#getValueAt(long)
		 */
		public double getValueAt(long idx) {
			if (idx == 0) {
				return 0.0;
			}
			// Indices are shifted by one, so index 2 returns the x of cycle 1.
			return cfg.performanceCycle.getValueAt(idx - 1).x;
		}
	}
	
	/**
	 * Tooltip provider for value bar
	 */
	public static class ValueBarToolTipProvider 
								extends LineGraphValueBarToolTipProvider {
		
		HeartBeatInfo info;
		/**
		 * Shared with the axis, so x tooltips follow its absolute or relative mode.
		 */
		private TimeAxisCaptionProvider caption;

		ValueBarToolTipProvider(HeartBeatInfo info, TimeAxisCaptionProvider captionProvider) {
			this.info = info;
			this.caption = captionProvider;
		}
		
		/* (non-Javadoc)
		 * @see com.sap.jvm.profiling.ui.graph.LineGraphValueBarToolTipProvider#isBarValueTooltipAvailable()
		 */
		public boolean isBarValueTooltipAvailable() {
			return true;
		}
		
		/* (non-Javadoc)
		 * @see com.sap.jvm.profiling.ui.graph.LineGraphValueBarToolTipProvider#isGraphValueToltipAvailable(com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet)
		 */
		public boolean isGraphValueToltipAvailable(LineGraphDataSet graph) {
			return true;
		}
		
		/* (non-Javadoc)
		 * @see com.sap.jvm.profiling.ui.graph.LineGraphValueBarToolTipProvider#getXAxisValueText(double)
		 */
		public String getXAxisValueText(double value) {
			return caption.getValueBarCaption(value);
		}
		
		/* (non-Javadoc)
		 * @see com.sap.jvm.profiling.ui.graph.LineGraphValueBarToolTipProvider#getYAxisValueText(com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet, double)
		 */
		public String getYAxisValueText(LineGraphDataSet graph, double value) {
			String name = graph.getName();
				
			// Zero, negative values and names with no known suffix yield null.
			if (value > 0) {
				if (name.endsWith(GRAPH_MEM)) {
					// Memory values up to 100 are read as percent of the heap; 25 with an 8 GB
					// heap shows 2 GB (25%). Values above 100 are treated as bytes.
					if (value <= 100) {
						return DataFormatter.getNrOfBytesText((long)((value / 100.0f) * info.getHeapSize())) + " (" + Math.round(value) + "%)"; //$NON-NLS-1$ //$NON-NLS-2$ 
					}
					return DataFormatter.getNrOfBytesText((long)value);
				}
				else if (name.endsWith(GRAPH_CPU) || name.endsWith(GRAPH_JIT)) {
					return Math.round(value) + "%";
				}
				else if (name.endsWith(GRAPH_FILE_IO) || name.endsWith(GRAPH_NET_IO)) {
					return DataFormatter.getNrOfBytesText((long)value);
				}
			}
			return null;
		}
		
		/* (non-Javadoc)
		 * @see com.sap.jvm.profiling.ui.graph.LineGraphValueBarToolTipProvider#getTipColor(com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet)
		 */
		public Color getTipColor(LineGraphDataSet graph) {
			return graph.getGraphColor();
		}
	}
	
	/**
	 * Aligns the graph area of the bar charts with the 100% level of the line chart.
	 */
	public static class HeartBeatGraph2BarLayoutController implements GraphContainerChartLayoutListener, RectangleLayoutAdaptor {

		/**
		 * Computed in layoutChanged and read by the bar charts through getYPosition and getHeight.
		 */
		private int y;
		private int height;
		private LineGraphChart lineChart;

		public HeartBeatGraph2BarLayoutController (LineGraphChart lineChart, SingleBarValueChart ...barCharts) {
			this.lineChart = lineChart;
			for (SingleBarValueChart barChart : barCharts) {
				// Each bar chart takes its graph area geometry from this controller.
				barChart.setGraphAreaLayoutAdatptor(this);
			}
		}
		
		/* (non-Javadoc)
		 * @see com.sap.jvm.profiling.ui.graph.geometry.RectangleLayoutAdaptor#getHeight()
		 */
		@SuppressWarnings("synthetic-access")
		public int getHeight() {
			return height;
		}
		
		/* (non-Javadoc)
		 * @see com.sap.jvm.profiling.ui.graph.geometry.RectangleLayoutAdaptor#getWidth()
		 */
		public int getWidth() {
			return 0;
		}
		
		/* (non-Javadoc)
		 * @see com.sap.jvm.profiling.ui.graph.geometry.RectangleLayoutAdaptor#getXPosition()
		 */
		public int getXPosition() {
			return 0;
		}
		
		/* (non-Javadoc)
		 * @see com.sap.jvm.profiling.ui.graph.geometry.RectangleLayoutAdaptor#getYPosition()
		 */
		@SuppressWarnings("synthetic-access")
		public int getYPosition() {
			return y;
		}
		
		/* (non-Javadoc)
		 * @see com.sap.jvm.profiling.ui.graph.layouting.GraphContainerChartLayoutListener#layoutChanged(com.sap.jvm.profiling.ui.graph.geometry.Rectangle, com.sap.jvm.profiling.ui.graph.geometry.Rectangle[])
		 */
		public void layoutChanged(Rectangle baseGraphArea, Rectangle[] allChartAreas) {
			// Height comes from the line chart's axis model for the value 100 within the base area
			// height; y moves up by the rest, so base y 10, height 200 and a result of 150 give y
			// = 10 − 50 = −40.
			height = lineChart.getAxesModel().getYPosition(baseGraphArea.height, 100, false);
			y = baseGraphArea.y - (baseGraphArea.height - height);			
		}
	}
}
