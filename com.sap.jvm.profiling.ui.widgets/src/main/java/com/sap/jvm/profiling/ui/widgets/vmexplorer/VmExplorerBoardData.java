/*
 * Keeps the display data for one monitored VM board up to date: a CPU line graph holding about the
 * last minute of combined user and system load, a stacked CPU bar, a heap bar, and averaged file
 * and network I/O rates. The constructor builds the data sets and then registers a listener. On
 * every processed board update, the listener refreshes CPU, heap, I/O and update-timing values in
 * that order. dispose unregisters the listener.
 */
package com.sap.jvm.profiling.ui.widgets.vmexplorer;

import com.sap.jvm.inspector.board.Board;
import com.sap.jvm.inspector.board.BoardUpdateListener;
import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.ui.graph.LineGraphChart;
import com.sap.jvm.profiling.ui.graph.dataset.AccSingleBarDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.SingeBarDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Value2D;
import com.sap.jvm.profiling.ui.graph.renderer.ColorPool;
import com.sap.jvm.tracing.Trace;

public class VmExplorerBoardData {
	
	/**
	 * Width of the CPU history window in milliseconds, one minute; updateHistory trims graph
	 * points older than this.
	 */
	public static final long AVAILAVLE_HISTORY_MS = 1000*60;
	
	public AccSingleBarDataSet cpuBarData = new AccSingleBarDataSet();
	public SingeBarDataSet memBarData = new SingeBarDataSet();
	public LineGraphDataSet cpuData;
	public double lastUserPer, lastSystemPer;
	
	private BoardAccessor board;
	
	private static int MAX_AVG_ENTRIES = 10;
	
	private int nrOfEntries;
	private int lastEntryPos;
	
	/**
	 * Ring buffers of the last MAX_AVG_ENTRIES samples. Slot lastEntryPos holds the newest sample,
	 * and nrOfEntries counts filled slots up to the capacity. The three arrays are written at the
	 * same index, so each timeEntries slot pairs with the matching I/O and network slots.
	 */
	private long[] timeEntries = new long[MAX_AVG_ENTRIES];
	private long[] ioEntries = new long[MAX_AVG_ENTRIES];
	private long[] netEntries = new long[MAX_AVG_ENTRIES];
	
	public int coreCount;
	
	/**
	 * Previous raw CPU counters from the board; each update turns the difference from these into
	 * percentages.
	 */
	private long lastEl, lastUser, lastSystem, lastBoardUpdate, diffTolastBoardUpdate, boardUpdateInterval;
	private int cpuIdxSystem, cpuIdxUser;
	
	private ConnectionHelper.HostSpec host;
	
	private BoardUpdateListener updater =  new BoardUpdateListener(){

		public void updateHasBeenProcessed(Board updatedBoard) {
			provideCpuValues();
			provideMemValues();
			provideIoNetValues();
			provideLastUpdateValue();
		}
		
	};
	
	public VmExplorerBoardData(BoardAccessor board, ConnectionHelper.HostSpec host) {
		this.board = board;
		this.host = host;
		this.boardUpdateInterval = board.getBoard().getUpdateTime();
		this.lastBoardUpdate = board.getBoard().getTimeStamp();
		this.diffTolastBoardUpdate = 0;
		
		// The data sets must exist before the listener is registered, because the first callback
		// writes into them.
		init();
		
		board.addBoardListener(updater);
	}
	
	public ConnectionHelper.HostSpec getHost(){
		return this.host;
	}
	
	public long getDiffTolastBoardUpdateInMilli(){
		return diffTolastBoardUpdate;
	}
	
	public double getLastUpdateTs(){
		return this.lastBoardUpdate;
	}
	
	public void dispose(){
		board.removeBoardUpdateListener(updater);
	}
	
	private void init(){
		//Init CPU graph
		coreCount = board.getCpuNumCores();
		cpuData = LineGraphChart.createDataSet("cpuData");
		cpuData.setGraphColor(ColorPool.getPool().getColor(0, 12));
		cpuData.setValueColor(ColorPool.getPool().getColor(1, 11));
		
		//Init CPU bar
		cpuBarData.setMaxValue(10000);
		cpuIdxUser = cpuBarData.addValue(0, ColorPool.getPool().getColor(0, 11), I18n._ts(TextType.XCOL, "CPU consumption in user processing", "User"));
		cpuIdxSystem = cpuBarData.addValue(0, ColorPool.getPool().getColor(0, 2), I18n._ts(TextType.XCOL, "CPU consumption in system processing", "System"));
		
		//Init heap bar
		memBarData.setColor(ColorPool.getPool().getColor(1, 12));
	}
	
	public BoardAccessor getBoardAccessor(){
		return this.board;
	}
	
	/**
	 * Once the buffer is full, the oldest sample is the slot after the newest; with lastEntryPos 4
	 * that is slot 5. A difference of 5000 bytes over 9000 ms gives 5000 * 1000 / 9000 = 555 per
	 * second, truncated by integer division. Zero or negative elapsed time yields 0 instead of
	 * dividing.
	 */
	private long getEntryValue(long[] values){
		int oldest = (nrOfEntries == MAX_AVG_ENTRIES? (lastEntryPos+1) % MAX_AVG_ENTRIES : 0);
		long diff = values[lastEntryPos] - values[oldest];
		long elapsed = timeEntries[lastEntryPos] - timeEntries[oldest]; 
		if(elapsed <= 0)
			return 0;
		return diff * 1000 / elapsed;
	}
	
	public synchronized long getFileIoPerSecond(){
		return getEntryValue(ioEntries);
	}
	
	public synchronized long getNetworkIoPerSecond(){
		return getEntryValue(netEntries);
	}
	
	private void provideCpuValues(){
		long timeStamp = board.getBoard().getTimeStamp();
		try{			
			long uTime = board.getUserCpuTime();
			long sTime = board.getSystemCpuTime();
			long eTime = board.getElapsedTime();
			// The board reports -1 for counters it cannot supply. In that case both percentages
			// become 0 and the bar shows a not-available text instead of feeding the graph.
			boolean available = ( uTime != -1 && sTime != -1 && eTime != -1 && coreCount != -1 ); 
			
			// Elapsed time is scaled by the core count so that full use of every core is 100 %.
			// For example, 1000 ms elapsed on 4 cores gives 4000, and 1000 ms more user time then
			// gives 25 %.
			long totalEl = (eTime - lastEl) * coreCount;
			
			// With no elapsed time there is nothing to divide by, so all previous values are kept.
			// A negative span only resets the elapsed baseline.
			if(totalEl == 0)
				return;
			if(totalEl < 0){
				lastEl = eTime;
				return;
			}
			
			lastUserPer = available? 100. * (uTime - lastUser) / totalEl : 0.;
			lastSystemPer = available? 100. * (sTime - lastSystem) / totalEl : 0.;		
			
			lastEl = eTime;
			lastUser = uTime;
			lastSystem = sTime;

			
			cpuBarData.updateValue(cpuIdxSystem, (long) (100*lastSystemPer));
			cpuBarData.updateValue(cpuIdxUser, (long) (100*lastUserPer));
			
			//Update CPU graph data
			if(available){
				cpuBarData.setInlinedText("{0,number,0.00} %");
				updateHistory(cpuData, timeStamp, lastUserPer + lastSystemPer);
			}
			else {
				cpuBarData.setInlinedText(I18n._ts(TextType.XMSG, "No data available, short", "not avail."));
			}
			
		}catch (Exception e){
			Trace.error(e.getMessage(), e);
		}
	}
	
	private void updateHistory(LineGraphDataSet dataSet, long timeStamp, double value){
		dataSet.addValue(timeStamp, value);
		// After appending the point, drops the leading points up to the index that
		// getIndexOfXValue returns for the cutoff one history window before timeStamp.
		long firstTs = timeStamp - AVAILAVLE_HISTORY_MS;
		Value2D firstValue = dataSet.getFirstValue();
		if(firstValue.x < firstTs){
			long removeIdx = dataSet.getIndexOfXValue(firstTs);
			dataSet.removeFirstValues(removeIdx+1);
		}
	}
	
	private void provideMemValues() {
		try {
			long heapUsed = board.getHeapCurrentUsed();
			long heapReserved = board.getHeapCapacity();
			memBarData.setMaxValue(heapReserved);
			
			// A heap usage of -1 means no data: the text and tooltip say so, and the bar value is
			// clamped to 0.
			String usedText = heapUsed == -1 ? I18n._ts(TextType.XMSG, "No data available, short", "not avail.") : DataFormatter.getNrOfBytesText(heapUsed);
			memBarData.setInlinedText(usedText);
			memBarData.setValue(Math.max(0, heapUsed));
			memBarData.setToolTip(heapUsed == -1 ? I18n._ts(TextType.XMSG, "No memory usage data available") : 
				I18n._tss(TextType.XMSG, "Memory usage", "{0} of {1} used.", new Object[]{usedText, DataFormatter.getNrOfBytesText(Math.max(0, heapReserved))}));
			
		} catch (Exception e) {
			Trace.error(e.getMessage(), e);
		}
	}
	
	private synchronized void provideIoNetValues(){
		// Advances one slot before writing, overwriting the oldest sample once all slots are used.
		// The method is synchronized like the rate getters, so they never read a partly written
		// sample set.
		nrOfEntries = Math.min(MAX_AVG_ENTRIES, nrOfEntries+1);
		lastEntryPos = (lastEntryPos+1) % MAX_AVG_ENTRIES;
		
		timeEntries[lastEntryPos] = System.currentTimeMillis();
		// Read and written byte counters are summed; an attribute the board lacks counts as 0.
		ioEntries[lastEntryPos] = board.getAttrLongValue("JAVA_THREADS_FILE_READ", 0l) + 
				board.getAttrLongValue("JAVA_THREADS_FILE_WRITTEN", 0l);
		netEntries[lastEntryPos] = board.getAttrLongValue("JAVA_THREADS_SOCKET_READ", 0l) +
				board.getAttrLongValue("JAVA_THREADS_SOCKET_WRITTEN", 0l);
	}

	private synchronized void provideLastUpdateValue(){
		long current = System.currentTimeMillis();
		// Records a new board timestamp only once the update interval, less a 30 ms tolerance, has
		// passed since the last one. For example, interval 1000, last 10000 and now 10980 gives
		// 11000 < 11010, so it updates. The gap between the two board timestamps becomes the value
		// returned by getDiffTolastBoardUpdateInMilli.
		if(this.lastBoardUpdate + this.boardUpdateInterval < current + 30){
			long temp=  board.getBoard().getTimeStamp();
			this.diffTolastBoardUpdate = temp - this.lastBoardUpdate;
			this.lastBoardUpdate = temp;
		}
	}
}
