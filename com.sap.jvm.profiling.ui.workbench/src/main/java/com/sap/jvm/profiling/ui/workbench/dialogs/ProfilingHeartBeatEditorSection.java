/*
 * Builds a heart-beat graph view (a ProfilingHeartBeatInfo) inside a parent composite and passes
 * most of its public calls on to that view. It also holds static helpers for the graphs: axis
 * caption formatters, raster step calculators, a value-bar tooltip provider, a panning limiter and
 * a selection anchor list. The constructor only stores the Configuration; createContents then
 * stores the parent and builds the view at once when online, or through refreshSection when
 * offline. Until that happens heartBeatInfo is null, so the delegating methods depend on
 * createContents having run first. The initialized flag, heartBeatInfo and onlineController are
 * the state shared between these steps.
 */
package com.sap.jvm.profiling.ui.workbench.dialogs;

import com.sap.jvm.profiling.controller.model.HeartBeatInfo;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.graph.LineGraphChart;
import com.sap.jvm.profiling.ui.graph.LineGraphMoveAdapter;
import com.sap.jvm.profiling.ui.graph.LineGraphSelectionListener;
import com.sap.jvm.profiling.ui.graph.LineGraphValueBarListener;
import com.sap.jvm.profiling.ui.graph.LineGraphValueBarToolTipProvider;
import com.sap.jvm.profiling.ui.graph.axes.AxisCaptionProviderBase;
import com.sap.jvm.profiling.ui.graph.axes.RangeLineAxisCaptionProvider;
import com.sap.jvm.profiling.ui.graph.axes.RangeLineAxisRasterAdapter;
import com.sap.jvm.profiling.ui.graph.axes.RasterAnchorsList;
import com.sap.jvm.profiling.ui.graph.axes.RasterCalculationAdapter;
import com.sap.jvm.profiling.ui.graph.axes.XYGraphAxesModel;
import com.sap.jvm.profiling.ui.graph.axes.XYGraphAxisModelListener;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.jvm.profiling.ui.graph.layouting.GraphContainerChartLayoutListener;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.workbench.preferences.DisplayPreferencesPage;
import com.sap.jvm.profiling.ui.workbench.views.configuration.ProfilingHeartBeatInfo;
import com.sap.jvm.profiling.ui.workbench.views.configuration.ProfilingHeartBeatOnlineController;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ProfilingHeartBeatEditorSection {
    
    /**
     * Set to true once the view has been built, or on an early return. It stops refreshSection
     * from building the offline view a second time.
     */
    private boolean initialized;
    private ProfilingHeartBeatInfo heartBeatInfo;
    
    /**
     * Created only when online and the table-graphs preference is off; otherwise null, which is
     * why the dispose listener and registerSnapshotsSection check for null.
     */
    private ProfilingHeartBeatOnlineController onlineController;

    private Configuration cfg;
    private Composite content;

    protected ProfilingHeartBeatEditorSection(Configuration cfg) {
        this.cfg = cfg;
    }

    private Configuration getConfig(){
    	return cfg;
    }
    
    private Composite getContent(){
    	return content;
    }
    
    /**
     * Returns null until createContents has built the view.
     */
    public ISelectionProvider getSelectionProvider() {
        return heartBeatInfo;
    }
    
    public void selectAll(){
        heartBeatInfo.selectAll();
    }

    /**
     * Null-safe: yields null before the view exists instead of throwing.
     */
    public HeartBeatInfo getHeartBeatInfo(){
    	return heartBeatInfo != null ? heartBeatInfo.getHeartBeatInfo(): null;
    }

    /**
     * A missing configuration counts as offline.
     */
    public boolean isOnline() {
        if (cfg == null){
            return false;
        }
        return !cfg.isOffline();
    }
    
	/**
	 * When online, the view is built immediately. When offline, refreshSection builds it on its
	 * first call, so both paths leave the view created.
	 */
	protected void createContents(Composite parent) {
		content = parent;
		if (isOnline()) {
			createContentView(true);
			if (!getConfig().getProfilingTarget().getCapabilities().hasHeartBeatTrace()) {
			    initialized = true; 
				return; /* heart beat trace not supported */
			}
		} else {
			refreshSection();
		}			
	}

    /**
     * On the first offline call this builds the view. If the profiling target is initialized and
     * at most 4 packets have arrived (for example 3), it returns without pushing data into the
     * datasets. Later calls skip the build and only update the datasets when table graphs are
     * enabled.
     */
    protected void refreshSection() {
        if (!initialized && !isOnline()) {
            createContentView(false);
            if (getConfig().getProfilingTarget().isInitialized()) {
                if ( getConfig().getController().getHeartBeatInfo().getReceivedPacketCount() <= 4 ) {
                    initialized = true;
                    return;
                }
            }
        }
        if (DisplayPreferencesPage.useTableGraphs()) {
           heartBeatInfo.updateDataSets();
        }
    }
	
	/**
	 * The online argument only decides whether an online controller is created. The flag passed to
	 * the view's createContents is read again from isOnline().
	 */
	private void createContentView(final boolean online){
		Composite contentCmp = getContent();
		HeartBeatInfo info = getConfig().getController().getHeartBeatInfo();
		heartBeatInfo = new ProfilingHeartBeatInfo(contentCmp, null, I18n._s("Profiling Heart Beat Overview"));
		heartBeatInfo.createContents(info, getConfig(), I18n._s("Profiling Heart Beat Overview"), isOnline(), false);
  	    if ( online && (!DisplayPreferencesPage.useTableGraphs())) {
  	        onlineController = new ProfilingHeartBeatOnlineController(getConfig(), heartBeatInfo);
  	    }
  	    
  	    // Ties cleanup to the parent composite, so the view and any online controller are released
  	    // when that composite is disposed.
  	    contentCmp.addDisposeListener(new DisposeListener(){

            public void widgetDisposed(DisposeEvent e) {
                heartBeatInfo.dispose();
                if (onlineController != null) {
                    onlineController.viewDisposed();
                }
            }});
        initialized = true;
	}
	
    protected void updateSection(){
        if (DisplayPreferencesPage.useTableGraphs()) {
           heartBeatInfo.updateDataSets();
        }
    }   
   
    /**
     * Binary units: KB is 1024, MB is 1,048,576 and GB is 1,073,741,824 bytes. They are shared by
     * the byte caption provider and the byte raster adapter.
     */
    private static final double KB = 1024d;
    private static final double MB = KB * KB;
    private static final double GB = MB * KB;
	
	/**
	 * Picks the unit from the axis maximum rather than from each value, so every tick on one axis
	 * uses the same unit. Example: with max 3,000,000 the MB branch applies, and a value of
	 * 1,572,864 is shown as "1.5 MB/s ".
	 */
	public static class BytesAxisCaptionProvider extends AxisCaptionProviderBase {

		@Override
		public String provideScaleUnitCaption(double value, double scale_step,
				double min, double max) {
			StringBuilder text = new StringBuilder();
			if (max > GB) {
				text.append(div(value, GB));
				text.append(" GB");
			} else if (max > MB) {
				text.append(div(value, MB));
				text.append(" MB");
			} else if (max > KB) {
				text.append(div(value, KB));
				text.append(" KB");
			} else {
				text.append((long)value);
				text.append(" B");
			}
			text.append("/s ");
			return text.toString();
		}
		
		/**
		 * Rounds the quotient to hundredths, e.g. 2.345678 becomes 234.5678, then 235, then 2.35.
		 */
		private double div(final double v1, final double v2){
			double res = Math.round((v1/v2)*100);
			return res/100;
		}
	}

	public static class CPUGraphYAxisCaptionProvider extends AxisCaptionProviderBase {

		@Override
		public String provideScaleUnitCaption(double value, double scale_step,
				double min, double max) {
			// Negative values give an empty caption; 42.6 is shown as "43%".
			return value >= 0 ? Math.round(value) + "%" : "";
		}
	}
	
    public static class TimeAxisCaptionProvider extends AxisCaptionProviderBase 
            implements RangeLineAxisCaptionProvider {
    
        final static long SEC = 1000L;
        final static long MIN = 60000L;
        final static long HOUR = MIN * 60;
        HeartBeatInfo info;
        
        TimeAxisCaptionProvider(HeartBeatInfo info){
            this.info = info;
        }
        
        @Override
        public String provideScaleUnitCaption(double value, double scale_step, double min, double max) {
            // A start time of 0 means no start is known, so ticks are left blank.
            if ( info.getStartTimeMillis() == 0 ) {
                return "";
            }
            // Milliseconds appear only when the scale step is below one second.
            return getDuration( (long)value, scale_step < SEC);
        }

        public String getAxisCaption() {
            return null;
        }

        /**
         * Turns an absolute timestamp into time elapsed since the recorded start. Because
         * getDuration blanks negative results, values before the start get no caption.
         */
        public String getFirstValueCaption(long value, long step) {
            return getDuration(value - info.getStartTimeMillis(), step < SEC);
        }
        
        public String getLastValueCaption( long value, long step ){
        	return getFirstValueCaption(value, step);
        }
        
        public String getValueCaption( long value, long step ){
        	return getFirstValueCaption(value, step);
        }
        
        /**
         * Formats as HH:MM:SS with an optional .mmm suffix; hours are not capped, so 100 hours or
         * more print three digits. Example: 3,723,045 ms gives 1 hour with 123,045 left, then 2
         * minutes with 3,045 left, then 3 seconds with 45 left, producing "01:02:03", or
         * "01:02:03.045" with millis.
         */
        public static String getDuration(long timeInMillis, boolean showMillis){
            long time = timeInMillis;
            if ( timeInMillis < 0 ){
                return "";
            }
            StringBuffer text = new StringBuffer();
            long hours = time/HOUR;
            if ( hours < 10 ){
                text.append( '0' );
            }
            text.append( hours );
            text.append( ':' );
            time = time - hours*HOUR;
            long minutes = time/MIN;
            if ( minutes < 10 ){
                text.append( '0' );
            }
            text.append( minutes );
            text.append( ':' );
            time = time - minutes*MIN;
            long seconds = time/SEC;
            if ( seconds < 10 ){
                text.append( '0' );
            }
            text.append( seconds );
            if ( showMillis ){
                text.append( '.' );
                time = time - seconds*SEC;
                // Left-pads the remaining milliseconds to three digits.
                if ( time < 10 ){
                    text.append( "00" );
                }else if ( time < 100 ){
                    text.append( '0' );
                }
                text.append( time );
            }
            return text.toString();
        }
    }

    public static class ThreadsGraphYAxisCaptionProvider extends AxisCaptionProviderBase {
    
        @Override
        public String provideScaleUnitCaption(double value, double scale_step, 
                double min, double max) {
            // Thread counts are rounded to whole numbers.
            return String.valueOf(Math.round(value));
        }
    }
    
    public static class MEMGraphYAxisCaptionProvider extends AxisCaptionProviderBase {
        
        @Override
        public String provideScaleUnitCaption(double value, double scale_step, double min, double max) {
            // Negative values give an empty caption.
            return value >= 0 ? DataFormatter.getNrOfBytesText((long)value) : "";
        }
    }

    public void fillToolBar(IToolBarManager manager) {
        heartBeatInfo.createActionBar(manager, false);
    }

    public void registerSnapshotsSection(ProfilingStatusSnapshotsEditorSection section) {
        if (onlineController != null) {
            onlineController.setSnapshotsection( section );
        }
    }

    /**
     * Chooses time-axis step sizes that land on readable boundaries in milliseconds, seconds,
     * minutes or hours.
     */
    public static class GraphAxesRasterAdapter extends RasterCalculationAdapter 
            implements RangeLineAxisRasterAdapter 
    {
        private static final double SEC = 1000.0;
        private static final double MIN = 60 * SEC;
        private static final double HOUR = 60 * MIN;
        private static final double[] dec_row = { 1, 2, 5, 10 };
        private static final double[] time_row = { 1, 2, 3, 6, 10 };
        private Renderer renderer;
        private int stepWidth = 0;

        public GraphAxesRasterAdapter( Renderer renderer ){
            this.renderer = renderer;
        }
        
        @Override
        public double adaptRasterSize(double calculatedValue, double min, double max) {
            // Clamps the raw step to at least 1 so the decade search below starts from a positive
            // value.
            double raster = (calculatedValue < 1) ? 1 : calculatedValue;
            double FACTOR = 1.0;
            // The unit is chosen from the raw step: above a minute it uses minutes (or hours once
            // it reaches an hour), above a second it uses seconds, otherwise milliseconds.
            if ( raster > MIN ) {
                if ( raster < HOUR ) {
                    FACTOR = MIN;
                } else {
                    FACTOR = HOUR;
                }
            } else if ( raster > SEC ) {
                FACTOR = SEC;
            }
            
            raster = raster / FACTOR;
            int n;
            // Finds n such that 10^n <= raster <= 10^(n+1), the decade the scaled step falls in.
            for ( n = 0; (raster < Math.pow( 10, n )) ||
                         (raster > Math.pow( 10, n + 1 )); n++ ) ;
            double start = Math.pow( 10, n );
            
            double raster_size = start;
            double stepSize;
            // Plain milliseconds and unit counts below 10 use the 1-2-5 row; larger counts use
            // 1-2-3-6-10 so that seconds and minutes land on 10, 20, 30 or 60. Example: 150,000 ms
            // becomes 2.5 minutes, the decimal row gives 5, and the result is 300,000 ms.
            // 1,500,000 ms becomes 25 minutes, the time row gives 30, and the result is 1,800,000
            // ms.
            double[] row = (FACTOR == 1.0) || (raster < 10) ? dec_row : time_row;
            for ( double row_member : row ){
                stepSize = start * row_member;
                if ( stepSize >= raster ){
                    return stepSize * FACTOR;
                }
            }
            return calculatedValue;
        }

        /**
         * Uses the pixel width of the widest time label as the initial step. It is measured on the
         * first call and then cached, with 0 meaning not yet measured.
         */
        public int getInitialScaleStepSize() {
            if (stepWidth == 0) {
                return stepWidth = renderer.getStringWidth("00:00:00.000");
            }
            return stepWidth;
        }
        
        /**
         * Long overload: runs the double calculation and rounds the result.
         */
        public long adaptRasterSize(long calculatedValue, long min, long max) {
            return Math.round(adaptRasterSize((double)calculatedValue, min, max));
        }
    }
    
    /**
     * Chooses byte-axis steps on a 1-2.5-5-10 pattern. It picks the unit from the axis maximum, as
     * BytesAxisCaptionProvider does, so steps match the labels.
     */
    public static class BytesAxesRasterAdapter extends RasterCalculationAdapter {
        
        private static final double[] row = { 1, 2.5, 5, 10 };
        private Renderer renderer;
        private int stepWidth = 0;

        public BytesAxesRasterAdapter(Renderer renderer){
            this.renderer = renderer;
        }
        
        @Override
        public double adaptRasterSize(double calculatedValue, double min, double max) {
            double raster = (calculatedValue < 1) ? 1 : calculatedValue;
            double FACTOR = 1.0;
            if ( max > GB ) {
                FACTOR = GB;
            } else if ( max > MB ) {
                FACTOR = MB;
            } else if ( max > KB ) {
                FACTOR = KB;
            }
            raster = raster / FACTOR;
            int n;
            double start;
            // Steps above one unit search upward by decades. Fractional steps search downward for
            // n with 10^-(n+1) <= raster <= 10^-n. Example: max 5,000,000 selects MB, and a step
            // of 300,000 scales to about 0.286, which gives start 0.1; the row tries 0.1 and 0.25,
            // then 0.5, so the result is 524,288 bytes.
            if ( raster > 1 ){
                for (n = 0; (raster < Math.pow( 10, n )) ||
                    (raster > Math.pow( 10, n + 1 )); n++ ) ;
                start = Math.pow( 10, n );
            }else if ( raster > 0 ){
                for (n = 0; (raster > 1 / Math.pow( 10, n )) ||
                (raster < 1 / Math.pow( 10, n + 1 )); n++ ) ;
                start = 1 / Math.pow( 10, n+1 );
            }else{
                return 1;
            }
            
            double raster_size = start;
            for ( double row_member : row ){
                raster_size = start * row_member;
                if ( raster_size >= raster ){
                    return raster_size * FACTOR;
                }
            }
            return calculatedValue;
        }

        public int getInitialScaleStepSize() {
            if (stepWidth == 0) {
                // Measures a sample six-character label with unit as the initial step width,
                // cached after the first call.
                return stepWidth = renderer.getStringWidth("WWWWWW B/s");
            }
            return stepWidth;
        }
    }

	/**
	 * Graph names are matched against these by suffix in the tooltip provider.
	 */
	public static final String GRAPH_MEM = "Memory";
	public static final String GRAPH_CPU = "CPU";
	public static final String GRAPH_JIT = "JIT";
	public static final String GRAPH_FILE_IO = "File I/O";
	public static final String GRAPH_NET_IO = "Net I/O";

    /**
     * Formats hover tooltips: the x value is shown as a duration with milliseconds, and the y
     * value is formatted according to the graph's name suffix.
     */
    public static class ValueBarToolTipProvider extends LineGraphValueBarToolTipProvider{

        HeartBeatInfo info;

        ValueBarToolTipProvider(HeartBeatInfo info){
            this.info = info;
        }
        
        public boolean isBarValueTooltipAvailable() {
            return true;
        }

        public boolean isGraphValueToltipAvailable(LineGraphDataSet graph) {
            return true;
        }

        public String getXAxisValueText(double value) {
            return TimeAxisCaptionProvider.getDuration((long)value, true);
        }

        public String getYAxisValueText(LineGraphDataSet graph, double value) {
            String name = graph.getName();
            // Zero or negative values, and graphs whose names match no known suffix, give no
            // tooltip text.
            if ( value > 0 ){
                if (name.endsWith( GRAPH_MEM )){
                    // Memory values up to 100 are read as a percentage of the heap. Example: 25
                    // with a heap of 1,073,741,824 gives the byte text for 268,435,456 followed by
                    // "(25%)". Larger values are treated as absolute byte counts.
                    if ( value <= 100 ){
                        return DataFormatter.getNrOfBytesText( (long)(value/100*info.getHeapSize())) +
                            " ("+ Math.round( value ) + "%)";
                    }else{
                        return DataFormatter.getNrOfBytesText( (long)(value));
                    }
                }else if (name.endsWith( GRAPH_CPU ) || name.endsWith( GRAPH_JIT )){
                    return Math.round( value ) + "%";
                }else if (name.endsWith( GRAPH_FILE_IO ) || name.endsWith( GRAPH_NET_IO )){
                    return DataFormatter.getNrOfBytesText( (long)value);
                }
            }
            return null;
        }

        public com.sap.jvm.profiling.ui.graph.renderer.Color getTipColor(LineGraphDataSet graph) {
            return graph.getGraphColor();
        }
    }

	/**
	 * Limits horizontal panning so the visible window does not leave the data range, and disables
	 * vertical panning.
	 */
	public static class HeartBeatGraphMoveAdapter implements LineGraphMoveAdapter{

        private LineGraphDataSet data;

        public HeartBeatGraphMoveAdapter(LineGraphChart chart, LineGraphDataSet data){
            this.data = data;
        }
        
        public double moveHorizontal(double minX, double maxX, double delta) {
            // When the window is wider than the data, movement is capped by how far the data
            // extends past the window edge. Example: data max 120, window max 100 and delta 30
            // return 20; data min 10, window min 20 and delta -15 return -10.
            if ( data.getMaxX() - data.getMinX() < (maxX - minX) ){
                if ( delta >= 0 ){
                    if ( data.getMaxX() > maxX ){
                        return data.getMaxX() - maxX > delta ? delta : data.getMaxX() - maxX;
                    }else{
                        return 0;
                    }
                }else{
                    if ( data.getMinX() < minX ){
                        return minX - data.getMinX() > -delta ? delta : -(minX - data.getMinX());
                    }else{
                        return 0;
                    }
                }
            }
            // Otherwise panning stops at the last value with a margin of 3% of the window width,
            // or at the first value with a margin of 1%. Example: window 0..100, last x 110 and
            // delta 20 return 110 - 100 + 3 = 13.
            if ( delta >= 0 ){
                if ((maxX + delta) > data.getLastValue().x) {
                    return data.getLastValue().x - maxX + (maxX - minX) * 0.03;
                }
            } else {
                if ((minX + delta) < data.getFirstValue().x) {
                    return data.getFirstValue().x - minX - (maxX - minX) * 0.01;
                }
            }
            return delta;
        }

        public double moveVertical(double minY, double maxY, double delta) {
            //no move vertical is allowed
            return 0;
        }}

    /**
     * Like the other delegating methods, this needs createContents to have built the view first.
     */
    protected XYGraphAxesModel getAxesModel() {
        return heartBeatInfo.getAxesModel();
    }
    
    public Color getGraphBackgroundColor() {
        return heartBeatInfo.getBackGroundColor();
    }

    public void performCreateSnapshotAction() {
        heartBeatInfo.performCreateSnapshotAction();
    }
    
    public boolean createSnapshot(ProfilingTraceType type) {
        return heartBeatInfo.createSnapshot( cfg, type );
    }
    
    public void performCreateGcSnapshotAction() {
        heartBeatInfo.performCreateGcSnapshotAction();
    }

    public void addLineGraphSelectionListener(LineGraphSelectionListener listener) {
        heartBeatInfo.addLineGraphSelectionListener( listener );
    }

    public void addLineGraphValueBarListener(LineGraphValueBarListener listener) {
        heartBeatInfo.addLineGraphValueBarListener (listener) ;
    }

    /**
     * Anchor list with an extra leading zero. Index 0 yields 0 and index i yields the x of
     * performance-cycle entry i-1, so the length is the cycle size plus one.
     */
    public static class GraphSelectionRaster implements RasterAnchorsList {

        private Configuration cfg;

        public GraphSelectionRaster(Configuration cfg) {
            this.cfg = cfg;
            if ( cfg == null ){
                new Exception().printStackTrace();
            }
        }

        public long getLength() {
            return cfg.performanceCycle.getSize()+1;
        }

        public double getValueAt(long idx) {
            if ( idx == 0 ){
                return 0;
            }
            return cfg.performanceCycle.getValueAt(idx-1).x;
        }
    }

    public final void addLayoutListener(GraphContainerChartLayoutListener listener){
        heartBeatInfo.addLayoutListener( listener );
    }
    
    public final void removeLayoutListener(GraphContainerChartLayoutListener listener){
        heartBeatInfo.removeLayoutListener( listener );
    }

    public void addLineGraphAxisListener(XYGraphAxisModelListener listener) {
        heartBeatInfo.addLineGraphAxisListener( listener );
    }

    /**
     * Passes the selection bounds to the view unchanged.
     */
    public void setSelection(long min, long max) {
        heartBeatInfo.setSelection(min, max);
    }

    public void resetSelection() {
        heartBeatInfo.resetSelection();
    }

    public Control getControl() {
        return heartBeatInfo.getControl();
    }

    public void selectionClickedOn() {
        heartBeatInfo.selectionClickedOn();
    }
}
