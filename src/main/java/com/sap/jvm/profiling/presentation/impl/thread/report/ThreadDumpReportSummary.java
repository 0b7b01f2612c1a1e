/*
 * Builds two report sections from a thread dump summary, creating every element through the viewer
 * and node helper taken from the constructor. createSummarySection stacks a text overview above a
 * layout table. The overview gives the dump count, CPU time, average core use and any deadlock,
 * and adds a timeline bar with a time axis when there is more than one dump. The layout table
 * holds a thread-state pie and, for more than one dump, a column of stacked comparison bars.
 * createConnectionsSection groups socket connections by remote host into a table of ports, or
 * returns null when there are none.
 */
package com.sap.jvm.profiling.presentation.impl.thread.report;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.icons.ImageRepository;
import com.sap.jvm.profiling.presentation.description.DescriptionViewer;
import com.sap.jvm.profiling.presentation.description.renderer.TableStyle;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLAxisChartNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLBarChartNode;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLPieChartNode;
import com.sap.jvm.profiling.presentation.impl.typed.thread.ThreadDumpReportProviderImpl;
import com.sap.jvm.profiling.presentation.typed.entries.ElapsedTime;
import com.sap.jvm.profiling.presentation.typed.entries.Timestamp;
import com.sap.jvm.profiling.thread.SocketObject;
import com.sap.jvm.profiling.thread.ThreadDumpsSummary;
import com.sap.jvm.profiling.ui.graph.AxisChart;
import com.sap.jvm.profiling.ui.graph.PieGraphChart;
import com.sap.jvm.profiling.ui.graph.SingleBarValueChart;
import com.sap.jvm.profiling.ui.graph.dataset.AccSingleBarDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.PieGraphDataSet;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.utils.GraphTools;
import com.sap.jvm.profiling.viewer.renderer.AxisChartNode;
import com.sap.jvm.profiling.viewer.renderer.BarChartNode;
import com.sap.jvm.profiling.viewer.renderer.ChartNodeInitializer;
import com.sap.jvm.profiling.viewer.renderer.PieChartNode;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

import java.awt.Canvas;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JLabel;

public class ThreadDumpReportSummary {
	/**
	 * Theme key passed to the renderer theme to fetch the palette used by the thread-state pie; at
	 * least five colors are read from it, at indices 0 to 4.
	 */
	public final static String COLORS_TAG = "threaddump.thread.states_pie";
	private final DescriptionViewer viewer;
	private final ThreadDumpReportNodes nodes;
	
	/**
	 * The provider argument is not stored; the viewer is taken from the node helper, so both
	 * fields come from the same helper instance.
	 */
	public ThreadDumpReportSummary(ThreadDumpReportProviderImpl provider, ThreadDumpReportNodes nodes) {
		this.viewer = nodes.getViewer();
		this.nodes  = nodes;
	}
	
	/**
	 * Returns the overview text and bars first, followed by a one-row layout table. The comparison
	 * bars need more than one dump, so a single dump gets only the pie.
	 */
	public RendererNode createSummarySection(ThreadDumpsSummary summary) {
		final RendererNode threadDumpsOverview = createThreadDumpsOverview(summary);
		final RendererNode threadStatesOverview = createThreadsStateOverview(summary);
		final RendererNode tbLayout;
		int dumpsCount = summary.getThreadDumps().getNumDumps();
		if(dumpsCount > 1) {
			final RendererNode threadCompareValues = createThreadDumpCompareValues(summary);
			// Column weights 1,1,1,97 hold the pie, a 50-wide space node, the comparison table and
			// a final space node, which receives most of the weight.
			tbLayout = viewer.newTable(null, new double[]{1,1,1,97}, false, false, -1, new RendererNode[][] 
			    {
			        {threadStatesOverview, viewer.newSpaceNode(50), threadCompareValues, viewer.newSpaceNode(1)}
			    } , 
			null);				
		}
		else {
			// Single-dump layout: the pie with a filler space node taking the remaining weight.
			tbLayout = viewer.newTable(null, new double[]{1, 99}, false, false, -1, new RendererNode[][] 
      	         {
		   	 	 		{threadStatesOverview, viewer.newSpaceNode(1)}
				 }, 
			null);				
		}
		return nodes.lines(threadDumpsOverview, nodes.line(tbLayout));
	}
	
	/**
	 * Returns null when the summary has no socket connections, so callers must handle a missing
	 * section.
	 */
	public RendererNode createConnectionsSection(ThreadDumpsSummary summary) {
		ProfilingSession session = summary.getThreadDumps().getSession(); 
		Map<String, Set<Integer>> connections = new HashMap<String, Set<Integer>>();
		
		for(SocketObject c : summary.getSocketConnections()) {
			// Hostnames are resolved through the session's host name manager before the effective
			// remote name is read, so connections to the same host collapse into one map key.
			c.resolveHostnames(session.getHostNameManager());
			String host = c.getEffectiveRemoteHostname();
			Set<Integer> ports = connections.get(host);
			if(ports == null) {
				ports = new HashSet<Integer>();
				connections.put(host, ports);
			}
			// Ports are kept in a set, so repeated connections to the same host and port count
			// once.
			ports.add((int)c.getRemotePort());
		}
		if(connections.size() == 0) {
			return null;
		}
		// The total is the number of distinct host and port pairs, not the number of sockets,
		// which is why the message says "at least".
		int totalConnections = 0;
		for(Set<Integer> ports : connections.values()) {
			totalConnections += ports.size();
		}
		int totalHosts = connections.size();
		RendererNode infoNode = nodes.replace("At least {0} connections were established to {1} different hosts:"
				                              , totalConnections, totalHosts);
		TableStyle style = new TableStyle();
		style.setHeaderBackground("#eee");
		style.setHeaderCellPadding(3,6,3,6);
		style.setContentCellPadding(2,10,2,10);
		style.setColumnAlignment(0, TableStyle.Align.LEFT);
		style.setColumnAlignment(1, TableStyle.Align.RIGHT);
		
		// One row per host with two cells, host name and ports, filled in the map's key iteration
		// order, which is not sorted.
		RendererNode[][] content = new RendererNode[connections.size()][2];
		int i = 0;
		for(String host : connections.keySet()) {
			content[i][0] = nodes.text(host);
			// At most six ports are listed per host. With 10 ports, ports 1 to 6 are appended, and
			// at j=6 left=4, so "... (4 skipped)" ends the list. With 7 ports, left=1 at j=6, so
			// the seventh port is appended rather than writing "1 skipped".
			final int maxPortsToShow = 6;
			Set<Integer> ports = connections.get(host);
			if(ports.size() > 1) {
				// Port order follows the hash set's iteration, not numeric order.
				Integer[] portsArr = ports.toArray(new Integer[ports.size()]);
				StringBuilder value = new StringBuilder(String.valueOf(portsArr[0]));
				for(int j = 1; j < portsArr.length; ++j) {
					int left = portsArr.length - j;
					if(j >= maxPortsToShow && left > 1) {
						value.append(I18n.___2(", ... ({0} skipped)", left));
						break;
					} else {
						value.append(", ");
						value.append(String.valueOf(portsArr[j]));
					}
				}
				content[i][1] = nodes.text(value.toString()); 
			} else {
				// A set that reaches this branch holds exactly one port, so the loop assigns the
				// cell once.
				for(int p : ports) {
					content[i][1] = nodes.text(String.valueOf(p));
				}
			}
			++i;
		}			              
		
		// Both columns get equal weight; the style left-aligns hosts and right-aligns ports, and
		// the two boolean flags are passed as true here, unlike the false passed by the layout
		// tables in this class.
		RendererNode thConnectionsTableNode = viewer.newTable(new String[]{I18n.___2("Remote Host"), 
				                                                           I18n.___2("Remote Port")}
		                                                     , new double[]{1,1}
		                                                     , true, true, -1, content, style);
		return nodes.lines(infoNode, nodes.lineBreak(), thConnectionsTableNode);
	}
	
	/**
	 * Builds up to four labelled horizontal bars (threads, CPU, file I/O, network I/O), each only
	 * when it has data to show, and stacks them as rows of a two-column table.
	 */
	private RendererNode createThreadDumpCompareValues(final ThreadDumpsSummary summary) {
		long created = summary.getNumCreatedThreads();
		long finished = summary.getNumFinishedThreads();
		long total = created + finished;

		HTMLBarChartNode barThreads = null;
		// Skipped when no threads were created or finished, so an empty bar is never drawn; its
		// row is left out below.
		if(total > 0) {
			barThreads = (HTMLBarChartNode)viewer.newBarChartNode();
			AccSingleBarDataSet threadsData = new AccSingleBarDataSet();
			Color createColor = new Color(231, 215, 71);
			Color finishedColor = new Color(249, 244, 206);
			
			// The bar's scale is created plus finished, so the two segments fill it. For example,
			// 30 created and 10 finished give a 40 scale with markers over 0–30 and 30–40.
			threadsData.setMaxValue(total);
			threadsData.addValue(created, createColor);
			threadsData.addValue(finished, finishedColor);
			threadsData.setInlinedText("");
			threadsData.setRangeMarker(0L, created, I18n.___2("{0} created", created), createColor);
			threadsData.setRangeMarker(created, total, I18n.___2("{0} finished", finished), finishedColor);
			barThreads.setData(threadsData);
			barThreads.setBounds(330, 70);
			barThreads.setGraphInitializer(new ChartNodeInitializer<SingleBarValueChart, BarChartNode>() {
				public void init(SingleBarValueChart chart, BarChartNode node) {
					chart.setType(SingleBarValueChart.Type.HORIZONTAL);
					chart.enableShadows(true);
					chart.setLeftMargin(10);
				}
				public String getChartTitle() {
					return null;
				}
			});			
		}
		
		ProfilingSession session = summary.getThreadDumps().getSession();
		HTMLBarChartNode barCPU = null;
		// The CPU bar needs system info for the core count; without it the row is left out.
		if(session.getSystemInfo() != null) {
			int numCores = session.getSystemInfo().getNrOfCpus();
			// Clamped to at least 1 so the division below never divides by zero when the core
			// count is unknown or zero.
			numCores = Math.max(numCores, 1);
		
			barCPU = (HTMLBarChartNode)viewer.newBarChartNode();
			barCPU = (HTMLBarChartNode)viewer.newBarChartNode();
			AccSingleBarDataSet cpuData = new AccSingleBarDataSet();
			// Turns utilization, measured in cores, into a percentage of all cores. For example,
			// 3.0 cores busy on 4 cores gives 75, shown against a fixed scale of 100 with the
			// remaining 25 as the second segment.
			long cpuUtilization = (long)(100.0 * summary.getCPUUtilization() / numCores);
			long elapsed = 100;
			Color cpuColor = new Color(113, 150, 231);
			Color nonCpuColor = new Color(201, 218, 255);
			cpuData.setMaxValue(elapsed);
			cpuData.addValue(cpuUtilization, cpuColor);
			cpuData.addValue(elapsed - cpuUtilization, nonCpuColor);
			cpuData.setInlinedText("");
			cpuData.setRangeMarker(0, cpuUtilization, I18n.___2("{0}% CPU utilization", cpuUtilization), cpuColor);
			barCPU.setData(cpuData);
			barCPU.setBounds(330, 70);
			barCPU.setGraphInitializer(new ChartNodeInitializer<SingleBarValueChart, BarChartNode>() {
				public void init(SingleBarValueChart chart, BarChartNode node) {
					chart.setType(SingleBarValueChart.Type.HORIZONTAL);
					chart.enableShadows(true);
					chart.setLeftMargin(10);
				}
				public String getChartTitle() {
					return null;
				}
			});			
		}
		
		HTMLBarChartNode barFiles = null;
		// File and network bars use the byte differences over the observed period. Each scales to
		// read plus written, and its markers are labelled with byte counts formatted by
		// DataFormatter.
		long fileRead = summary.getFileBytesReadDiff();
		long fileWritten = summary.getFileBytesWrittenDiff();
		long fileTotal = fileRead + fileWritten;

		if(fileTotal > 0) {
			barFiles = (HTMLBarChartNode)viewer.newBarChartNode();
			AccSingleBarDataSet filesData = new AccSingleBarDataSet();
			Color readColor = new Color(92, 135, 46);
			Color writtenColor = new Color(179, 212, 143);
			
			filesData.setMaxValue(fileTotal);
			filesData.addValue(fileRead, readColor);
			filesData.addValue(fileWritten, writtenColor);
			filesData.setInlinedText("");
			filesData.setRangeMarker(0L, fileRead, I18n.___2("{0} read", DataFormatter.getNrOfBytesText(fileRead)), readColor);
			filesData.setRangeMarker(fileRead, fileTotal, I18n.___2("{0} written", DataFormatter.getNrOfBytesText(fileWritten)), writtenColor);
			barFiles.setData(filesData);
			barFiles.setBounds(330, 70);
			barFiles.setGraphInitializer(new ChartNodeInitializer<SingleBarValueChart, BarChartNode>() {
				public void init(SingleBarValueChart chart, BarChartNode node) {
					chart.setType(SingleBarValueChart.Type.HORIZONTAL);
					chart.enableShadows(true);
					chart.setLeftMargin(10);
				}
				public String getChartTitle() {
					return null;
				}
			});			
		}

		HTMLBarChartNode barSock = null;
		long socketRead = summary.getSocketBytesReadDiff();
		long socketWritten = summary.getSocketBytesWrittenDiff();
		long socketTotal = socketRead + socketWritten;

		// Drawn only when some socket bytes were read or written; the layout mirrors the file bar
		// with its own colors.
		if(socketTotal > 0) {
			barSock = (HTMLBarChartNode)viewer.newBarChartNode();
			AccSingleBarDataSet sockData = new AccSingleBarDataSet();
			Color readColor = new Color(67, 183, 140);
			Color writtenColor = new Color(206, 237, 226);
			sockData.setMaxValue(socketTotal);
			sockData.addValue(socketRead, readColor);
			sockData.addValue(socketWritten, writtenColor);
			sockData.setInlinedText("");
			sockData.setRangeMarker(0L, socketRead, I18n.___2("{0} read", DataFormatter.getNrOfBytesText(socketRead)), readColor);
			sockData.setRangeMarker(socketRead, socketTotal, I18n.___2("{0} written", DataFormatter.getNrOfBytesText(socketWritten)), writtenColor);
			barSock.setData(sockData);
			barSock.setBounds(330, 70);
			barSock.setGraphInitializer(new ChartNodeInitializer<SingleBarValueChart, BarChartNode>() {
				public void init(SingleBarValueChart chart, BarChartNode node) {
					chart.setType(SingleBarValueChart.Type.HORIZONTAL);
					chart.enableShadows(true);
					chart.setLeftMargin(10);
				}
				public String getChartTitle() {
					return null;
				}
			});			
		}
		
		// Rows are appended in a fixed order: threads, CPU, file, network. Only bars that were
		// created appear, so the table can have zero to four rows.
		List<RendererNode[]> rows = new ArrayList<RendererNode[]>();
		if(barThreads != null) {
			rows.add(new RendererNode[]{nodes.mediumFont(nodes.bold(nodes.text(I18n.___2("Threads")))), barThreads});
		}
		if(barCPU != null) {
			rows.add(new RendererNode[]{nodes.mediumFont(nodes.bold(nodes.text(I18n.___2("CPU")))), barCPU});
		}
		if(barFiles != null) {
			rows.add(new RendererNode[]{nodes.mediumFont(nodes.bold(nodes.text(I18n.___2("File I/O")))), barFiles});
		}
		if(barSock!= null) {
			rows.add(new RendererNode[]{nodes.mediumFont(nodes.bold(nodes.text(I18n.___2("Network I/O")))), barSock});
		}
		
		RendererNode[][] rowsA = rows.toArray(new RendererNode[rows.size()][]);
		// The 1:120 weights keep the label column narrow and give the bar column the rest.
		RendererNode table = viewer.newTable(null, new double[]{1,120}, false, false
				                            , -1, 
				                            rowsA, null);
		return table;
	}
	
	/**
	 * Builds a pie of thread counts per state, using the themed palette, with percentages in the
	 * legend.
	 */
	private RendererNode createThreadsStateOverview(ThreadDumpsSummary summary) {
		HTMLPieChartNode pie = (HTMLPieChartNode)viewer.newPieChartNode();
		PieGraphDataSet data = new PieGraphDataSet(I18n.___2("Thread States"));
		
		pie.setLegendEnabled(true);
		pie.setLegendItemsWithPercentEnabled(true);
		data.setRotateCW(true);
		data.set3DRepresentation(false);
		data.setFixedToolTips(false);
		data.setPercentDigits(1);
		ThreadDumpsSummary.ThreadStateStatistic stat = summary.getNumThreadState();
		int[] colors = viewer.getRendererTheme().getColors(COLORS_TAG);
		List<Object[]> list = new ArrayList<Object[]>();
		
		// Theme palette indices per state: running 0, sleeping 1, waiting 4, blocked 3, I/O 2.
		list.add(new Object[]{stat.numRunnable, I18n.___2("Running Threads"), new Color(colors[0])});
		list.add(new Object[]{stat.numSleeping, I18n.___2("Sleeping Threads"), new Color(colors[1])});
		list.add(new Object[]{stat.numWaiting, I18n.___2("Waiting Threads"), new Color(colors[4])});
		list.add(new Object[]{stat.numLocked, I18n.___2("Blocked Threads"), new Color(colors[3])});
		list.add(new Object[]{stat.numIO, I18n.___2("I/O Threads"), new Color(colors[2])});

		// Sorts the slices by ascending count. Each entry's first element is the Integer count and
		// is unboxed for the comparison.
		Collections.sort(list, new Comparator<Object[]>() {
			     public int compare(Object[] o1, Object[] o2) {
			    	 int v1 = (Integer)o1[0];
			    	 int v2 = (Integer)o2[0];
			         return v1-v2;
			     }
			 }); 
		for(Object[] v : list) {
			// States with zero threads are dropped so they add neither a slice nor a legend entry.
			if((Integer)v[0] > 0) {
				data.addValue((Integer)v[0], (String)v[1], (Color)v[2]);
			}
		}
		// The slices start at 90 degrees and, with clockwise rotation set above, run in the
		// ascending order from the sort.
		data.setStartAngle(90);
		pie.setData(data);
		pie.setBounds(550, 330);
		pie.setGraphInitializer(new ChartNodeInitializer<PieGraphChart, PieChartNode>() {
			public void init(PieGraphChart chart, PieChartNode node) {
				chart.enableTransparentFixedToolTips(false);
			}
			public String getChartTitle() {
				return null;
			}
		});			

		return pie;
	}
	
	/**
	 * Builds the textual summary table and, when there is more than one dump, a timeline bar of
	 * dump positions over a time axis.
	 */
	private RendererNode createThreadDumpsOverview(final ThreadDumpsSummary summary) {
		final ProfilingSession session = summary.getThreadDumps().getSession();
		RendererNode[] totalNumDumps = {
				  nodes.image(ImageRepository.getImageURI("decorators/sum.gif"), I18n.___2("The total number of triggered thread dumps")),
				  nodes.smallspace(),
				  nodes.replace("{0} thread dumps were triggered within {1}", summary.getThreadDumps().getNumDumps(), 
						  nodes.value(ElapsedTime.PROTOTYPE.create(ThreadDumpReportNodes.convert2nanos(summary.getElapsedTimeDiff()))))
		};
		RendererNode[] cpuTime = {
				  nodes.image(ImageRepository.getImageURI("vm_monitor/cpu_time.png"), I18n.___2("The CPU time all threads have consumed within the observed period")),
				  nodes.smallspace(),
				  nodes.replace("{0} threads contributed a total CPU consumption of {1}", summary.getTotalNumThreads(), nodes.value(ElapsedTime.PROTOTYPE.create(summary.getCPUTimeDiff())))
		};
		// Stays 0 without system info, which selects the message below that omits the core total.
		int numCPUs = 0;
		if(session.getSystemInfo() != null) {
			numCPUs = session.getSystemInfo().getNrOfCpus();
		}
		
		// Rounds utilization to one decimal and raises it to at least 0.1. For example, 2.34
		// becomes round(23.4)/10 = 2.3, and 0.04 becomes 0.0 and then 0.1.
		double avgUtilization = Math.round(10 * summary.getCPUUtilization()) / 10.0;
		avgUtilization = Math.max(avgUtilization, 0.1);
		 // cpu core(s)
		RendererNode[] cpuCores = {
				nodes.image(ImageRepository.getImageURI("vm_monitor/cpu_load.png"), I18n.___2("The fraction of CPU cores that were utilized on average within the observed period")),
				nodes.smallspace(),
				(numCPUs > 0) ? nodes.replace("{0} of {1} cpu cores were utilized on average.", nodes.floatValue(avgUtilization, 1), numCPUs)
				              : nodes.replace("{0} cpu cores were utilized on average.", nodes.floatValue(avgUtilization, 1))
		};
		RendererNode[] deadlocks = null;
		// A negative index means no dump contained a deadlock, and the deadlock row is then
		// omitted from the table.
		int deadlockDumpIndex = summary.getThreadDumps().getFirstDeadlockedDump();
		if(deadlockDumpIndex >= 0) {
			long deadlockTimestamp = summary.getThreadDumps().getTimeStamp(deadlockDumpIndex);
			deadlocks = new RendererNode[] {
					                          nodes.deadlockIcon(),
					                          nodes.smallspace(),
					                          nodes.replace("There is a deadlock situation starting at {0} !", nodes.value(new Timestamp(deadlockTimestamp)))
			};
		}	
		
		
		RendererNode summaryTable = viewer.newTable(null, null, false, false, -1
				                                   , (deadlocks != null) ? new RendererNode[][] {totalNumDumps, cpuTime, cpuCores, deadlocks}
				                                                         : new RendererNode[][] {totalNumDumps, cpuTime, cpuCores}
		                                   , null);
		int dumpsCount = summary.getThreadDumps().getNumDumps();
		// The timeline needs at least two dumps, because both the axis span and the bar segments
		// come from differences between dump timestamps.
		if(dumpsCount > 1) {
			RendererNode space = nodes.lineBreak();
			HTMLAxisChartNode timeAxis = (HTMLAxisChartNode)viewer.newAxisChartNode(1, 1);
			timeAxis.setGraphInitializer(new ChartNodeInitializer<AxisChart, AxisChartNode>() {
				public void init(AxisChart chart, AxisChartNode node) {
					// The axis runs from 0 to the last timestamp minus the first, and its raster
					// and captions are formatted as millisecond durations.
					long start = summary.getThreadDumps().getTimeStamp(0);
					long end   = summary.getThreadDumps().getTimeStamp(summary.getThreadDumps().getNumDumps() - 1);
					chart.adjustAxis(0.0, end - start);
					chart.setPaddingStart(47);
					chart.setPaddingEnd  (22);
					chart.setRasterAdapter(GraphTools.RASTER_MILLIS_DURATION);
					chart.setAxisCaptionProvider(GraphTools.AXIS_CAPTION_MILLIS_DURATION);
				}
				public String getChartTitle() {
					return null;
				}
			});
			// The axis height is 2.5 times the line height of the default label font. It is
			// measured through an AWT Canvas because the node only takes pixel bounds.
			Font f = (new JLabel()).getFont();
			Canvas c = new Canvas();
			int height = (int)(c.getFontMetrics(f).getHeight() * 2.5);
			timeAxis.setBounds(1030, height);

			
			/////// bars
			HTMLBarChartNode barThreadDumps = (HTMLBarChartNode)viewer.newBarChartNode();
			AccSingleBarDataSet threadDumpsData = new AccSingleBarDataSet();
			// The bar is scaled to the total elapsed time, and its first marker "1" at offset 0
			// stands for the first dump.
			threadDumpsData.setInlinedText(null);
			threadDumpsData.setMaxValue(summary.getElapsedTimeDiff());
			threadDumpsData.setValueMarker(0, "1", Color.GRAY);
			// With more than 100 dumps, a single gray segment spans the whole period with markers
			// only at the ends. Each interior dump is highlighted at its offset from the first
			// timestamp instead of getting its own segment and label.
			if(dumpsCount > 100) {
				long value = threadDumpsData.getMaxValue();
				threadDumpsData.addValue(value, Color.GRAY_90);				
				threadDumpsData.setValueMarker(value, String.valueOf(dumpsCount), Color.GRAY);
				for(int i = 1; i < dumpsCount - 1; ++i) {
					value = summary.getThreadDumps().getTimeStamp(i) - summary.getThreadDumps().getTimeStamp(0);
					threadDumpsData.highlightValue(value);
				}
			} else {
				// Otherwise each interval between consecutive dumps becomes a segment in
				// alternating grays, with a marker for the next dump number at the running offset.
				// For dumps at 0, 5 and 12 this gives segments 5 and 7 and markers 1@0, 2@5 and
				// 3@12.
				long accValue = 0;
				for(int i = 1; i < summary.getThreadDumps().getNumDumps(); ++i) {
					long nextValue = summary.getElapsedTimeDiff(i-1, i);
					threadDumpsData.addValue(nextValue, (i % 2 == 0) ? Color.GRAY_80 : Color.GRAY_90);
					accValue += nextValue;
					threadDumpsData.setValueMarker(accValue, String.valueOf(i+1), Color.GRAY);
				}
			}
			barThreadDumps.setData(threadDumpsData);
			barThreadDumps.setBounds(1030, 75);
			// Bar labels are flipped and the left margin is 35, unlike the comparison bars, which
			// use a margin of 10.
			barThreadDumps.setGraphInitializer(new ChartNodeInitializer<SingleBarValueChart, BarChartNode>() {
				public void init(SingleBarValueChart chart, BarChartNode node) {
					chart.setType(SingleBarValueChart.Type.HORIZONTAL);
					chart.enableShadows(true);
					chart.flipBarLables(true);
					chart.setLeftMargin(35);
				}
				public String getChartTitle() {
					return null;
				}
			});			
			
			// The summary table, a line break, the dump bar and the time axis are stacked in that
			// order, so the axis sits under the bar.
			return nodes.lines(summaryTable, space, barThreadDumps, timeAxis);
		} 
		return nodes.lines(summaryTable);
	}
	
}
