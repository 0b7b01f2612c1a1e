/*
 * Builds the entries of a VM monitor's performance section from named VM attributes: CPU time and
 * load, threads, machine load average, page faults, file and socket I/O, open files and sockets,
 * lock contention and child processes. addAllEntriesImpl adds the CPU info entry and then the
 * dynamic entries; addDynamicEntriesImpl can also be called alone. Each getter reads attributes
 * through the base class, using -1 to mark a missing value. When a required value is missing it
 * falls back to unknown content; otherwise it formats the values into label nodes with tooltips.
 * Windowed figures subtract the value recorded at the start of the 1, 5 and 15 minute windows (the
 * _HISTORY_1_5_15 arrays) from the current total. Rates divide that difference by the matching
 * interval from getHistoryIntervals and scale by one million, because times are in microseconds.
 */
package com.sap.jvm.profiling.ui.widgets.vmexplorer.providers;

import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;

import java.util.ArrayList;

/**
 * Provides the entries of the "Performance" section.
 */
public class PerformanceSectionProvider extends VmDataProvider {

	/**
	 * Adds the CPU info entry first and then delegates to addDynamicEntriesImpl, so the full list
	 * starts with CPU info followed by the dynamic entries in their fixed order.
	 */
	@Override protected void addAllEntriesImpl(ArrayList<VmDataProvider.Entry> result) {
		result.add(getCpuInfo());
		addDynamicEntriesImpl(result);
	}
	
	/**
	 * The order of these adds is the order of the entries in result. There are sixteen adds per
	 * call, and each getter shown here returns an Entry even when its data is missing.
	 */
	@Override protected void addDynamicEntriesImpl(ArrayList<VmDataProvider.Entry> result) {
		result.add(getUptime());
		result.add(getCpuTime());
		result.add(getCpuLoad());
		result.add(getThreads());
		result.add(getLoadAvg());
		result.add(getPageFaults());
		result.add(getPageFaultRate());
		result.add(getFileIO());
		result.add(getFileIORates());
		result.add(getOpenFiles());
		result.add(getNetIO());
		result.add(getNetIORates());
		result.add(getOpenSockets());
		result.add(getContention());
		result.add(getContentionRate());
		result.add(getSpawnedProcesses());
	}

	/**
	 * Needs both system and user CPU time, each read with -1 as absent. If either is missing, the
	 * whole value is unknown rather than a partial figure.
	 */
	private Entry getCpuTime() {
		Node key;
		Content content;
		long systemTime = getLongAttribute("SYS_CPU_TIME", -1);
		long userTime = getLongAttribute("USER_CPU_TIME", -1);
		if (systemTime != -1 && userTime != -1) {
			// The overall figure is the plain sum, and each part is formatted with that sum as the
			// second argument. Example: user 3,000,000 and system 1,000,000 microseconds give an
			// overall of 4,000,000 microseconds.
			long sum = systemTime+userTime;
			String sumTxt = I18n._s("{0} overall", DataFormatter.getMicrosDurationText(sum));
			String usrTxt = I18n._s("{0} user", DataFormatter.getMicrosDurationText(userTime, sum));
			String sysTxt = I18n._s("{0} system", DataFormatter.getMicrosDurationText(systemTime, sum));
			content = new Content(addToolTips(newNodes(sumTxt, usrTxt, sysTxt)));
		} else {
			content = getUnknown();
		}
		key = newNode(I18n._s("CPU Time"), I18n._s("Overall CPU time used by the VM process until now"));
		return new Entry("CPUTime", key, "vm_monitor/cpu_time.png", content);
	}
	
	/**
	 * Needs elapsed time and core count, then current user and system CPU time and their 1/5/15
	 * minute history. The two inner fallbacks show the word unknown through newContent rather than
	 * getUnknown.
	 */
	private Entry getCpuLoad() {
		Node key;
		Content content;
		long elapsedTime = getLongAttribute("ELAPSED_TIME", -1);
		long nrOfCpus = getLongAttribute("CPU_NUM_CORES", -1);
		if (elapsedTime == -1 || nrOfCpus == -1) {
			content = getUnknown();
		} else {
			long systemTime = getLongAttribute("SYS_CPU_TIME", -1);
			long userTime = getLongAttribute("USER_CPU_TIME", -1);
			if (systemTime != -1 && userTime != -1) {
				// sum is the total CPU time consumed so far. Subtracting a history sample gives
				// the CPU time used within that window.
				long sum = systemTime+userTime;
				long[] users = getLongAttributes("USER_CPU_TIME_HISTORY_1_5_15");
				long[] systems = getLongAttributes("SYS_CPU_TIME_HISTORY_1_5_15");
				if (users != null && systems != null) {
					// The loop runs over every interval, but the text below reads only indices 0,
					// 1 and 2. So the interval array must hold at least three values, and both
					// history arrays at least as many as the intervals, in matching order.
					long[] intervals = getHistoryIntervals();
					String[] loads = new String[intervals.length];
					for (int i=0; i<loads.length; i++) {
						// Load is the CPU time used in the window divided by the CPU time all
						// cores could supply in that window, so 1.0 means every core was busy.
						// Example: 4 cores, a 60,000,000 microsecond interval and 120,000,000
						// microseconds used give 120e6 / (4 * 60e6) = 0.5, which is passed to
						// getPercentage. The double cast prevents integer division from truncating
						// the result.
						double load = (sum-users[i]-systems[i])/(((double)nrOfCpus)*intervals[i]);
						loads[i] = DataFormatter.getPercentage(load);
					}
					content = new Content(addToolTips(newNodes(
						I18n._s("{0} over the last minute", loads[0]),
						I18n._s("{0} over the last 5 minutes", loads[1]),
						I18n._s("{0} over the last 15 minutes", loads[2]))));
				} else {
					content = newContent(I18n._s("unknown"));
				}
			} else {
				content = newContent(I18n._s("unknown"));
			}
		}
		key = newNode(I18n._s("CPU Load"), I18n._s("CPU load of the process.\n100 percent means all cores are used by the process."));
		return new Entry("CPULoad", key, "vm_monitor/cpu_load.png", content);
	}

	/**
	 * Thread count comes from an int attribute. Only -1 marks it absent; any other value,
	 * including zero, is shown as a number.
	 */
	private Entry getThreads() {
		Content content;
		int nrThreads = getIntAttribute("NUM_JAVA_THREADS", -1);
		if (nrThreads == -1) {
			content = getUnknown();
		} else {
			content = newContent(DataFormatter.getNumberText(nrThreads));
		}
		Node key = newNode(I18n._s("Threads"), I18n._s("The current number of Java threads"));
		return new Entry("NrOfThreads", key, "types/thread_running.gif", content);
	}

	/**
	 * Reads the machine load averages as doubles and uses indices 0 to 2. A null array yields the
	 * word unknown.
	 */
	private Entry getLoadAvg() {
		Content content;
		double[] loadAvg = getDoubleAttributes("LOAD_AVERAGE");
		if (loadAvg == null) {
			content = newContent(I18n._s("unknown"));
		} else {
			// The cell text joins the three values with dashes, each formatted to two decimals.
			// The second argument states which value belongs to which window.
			content = newContent(
				I18n._s("{0} - {1} - {2}", DataFormatter.getNumberText(loadAvg[0], 2),
					DataFormatter.getNumberText(loadAvg[1], 2), DataFormatter.getNumberText(loadAvg[2], 2)),
				I18n._s("Load average of the machine is {0} over the last minute, {1} over the last 5 minutes and {2} over the last 15 minutes",
					DataFormatter.getNumberText(loadAvg[0], 2),
					DataFormatter.getNumberText(loadAvg[1], 2),
					DataFormatter.getNumberText(loadAvg[2], 2)));
		}
		Node key = newNode(I18n._s("Load average"), I18n._s("The load average of the machine in the last 1, 5 and 15 minutes."));
		return new Entry("LoadAvg", key, "vm_monitor/load_average.png", content);
	}

	/**
	 * Page faults within a window are the current total minus the total recorded at the window's
	 * start. Without history or elapsed time only the overall count is shown; without the total
	 * the entry is unknown.
	 */
	private Entry getPageFaults() {
		Content content;
		long elapsedTime = getLongAttribute("ELAPSED_TIME", -1);
		long all = getLongAttribute("TOTAL_PAGE_FAULTS", -1);
		long[] faults = getLongAttributes("TOTAL_PAGE_FAULTS_HISTORY_1_5_15");
		if (all == -1) {
			content = getUnknown();
		} else if (faults == null || elapsedTime == -1){
			content = newContent(I18n._s("{0} faults overall",
				DataFormatter.getNumberText(all)));
		} else {
			String f1 = DataFormatter.getNumberText(all-faults[0]);
			Node n1 = newNode(I18n._s("{0} faults last minute", f1), I18n._s("{0} faults over the last minute", f1));
			String f5 = DataFormatter.getNumberText(all-faults[1]);
			Node n5 = newNode(I18n._s("{0} faults last 5 minutes", f5), I18n._s("{0} faults over the last 5 minutes", f5));
			String f15 = DataFormatter.getNumberText(all-faults[2]);
			Node n15 = newNode(I18n._s("{0} faults last 15 minutes", f15), I18n._s("{0} faults over the last 15 minutes", f15));
			String fa = DataFormatter.getNumberText(all);
			// The overall node gets only a label argument, while the windowed nodes also get a
			// longer second text.
			Node na = newNode(I18n._s("{0} faults overall", fa));
			// elapsed time is in microseconds; only show intervals the VM has already run through
			if (elapsedTime >= 900L*1000*1000L) {
				content = new Content(addToolTips(n1, n5, n15, na));
			} else if (elapsedTime >= 300L*1000*1000L) {
				content = new Content(addToolTips(n1, n5, na));
			} else if (elapsedTime >= 60L*1000*1000L) {
				content = new Content(addToolTips(n1, na));
			} else {
				content = new Content(addToolTips(na));
			}
		}
		Node key = newNode(I18n._s("Page Faults"), I18n._s("Number of page faults caused the the VM process"));
		return new Entry("PageFault", key, "vm_monitor/page_faults.png", content);
	}
	
	/**
	 * Unlike getPageFaults, this needs elapsed time whenever the total exists. When history exists
	 * it shows all three windows regardless of how long the VM has run.
	 */
	private Entry getPageFaultRate() {
		Content content;
		long elapsedTime = getLongAttribute("ELAPSED_TIME", -1);
		long all = getLongAttribute("TOTAL_PAGE_FAULTS", -1);
		long[] faults = getLongAttributes("TOTAL_PAGE_FAULTS_HISTORY_1_5_15");
		if (all == -1) {
			content = getUnknown();
		} else if (elapsedTime == -1) {
			content = getUnknown();
		} else if (faults == null){
			// Faults times one million divided by elapsed microseconds gives faults per second;
			// Math.max prevents division by zero, and long division truncates. Example: 1,200
			// faults over 600,000,000 microseconds give 1,000,000 * 1,200 / 600,000,000 = 2.
			content = newContent(I18n._s("{0} faults/s overall",
				DataFormatter.getNumberText(1000L*1000*all/Math.max(elapsedTime, 1))));
		} else {
			long[] rate = new long[3];
			long[] elapsedTimes = getHistoryIntervals();
			for (int i=0; i<rate.length; i++) {
				// A window rate is the faults since that window's start, scaled to per second by
				// the interval length. Multiplying before dividing means truncation drops only the
				// fraction of the final rate.
				rate[i] = 1000L*1000*(all-faults[i])/elapsedTimes[i];
			}
			// The overall rate in this branch uses double arithmetic on the raw elapsed time and
			// is formatted through the getNumberText variant that takes a double.
			double overall = 1000.0*1000*all/elapsedTime;
			String r1 = DataFormatter.getNumberText(rate[0]);
			Node n1 = newNode(I18n._s("{0} faults/s last minute", r1), I18n._s("{0} faults/s on average over the last minute", r1));
			String r5 = DataFormatter.getNumberText(rate[1]);
			Node n5 = newNode(I18n._s("{0} faults/s last 5 minutes", r5), I18n._s("{0} faults/s on average over the last 5 minutes", r5));
			String r15 = DataFormatter.getNumberText(rate[2]);
			Node n15 = newNode(I18n._s("{0} faults/s last 15 minutes", r15), I18n._s("{0} faults/s on average over the last 15 minutes", r15));
			String ra = DataFormatter.getNumberText(overall);
			Node na = newNode(I18n._s("{0} faults/s overall", ra), I18n._s("{0} faults/s on average overall", ra));
			content = new Content(addToolTips(n1, n5, n15, na));
		}
		Node key = newNode(I18n._s("Page Fault Rate"), I18n._s("The rate of the page faults caused by the VM process"));
		return new Entry("PageFaultRate", key, "vm_monitor/page_fault_rates.png", content);
	}
	
	/**
	 * Reports bytes read and written by Java file I/O since VM start. Either counter missing makes
	 * the entry unknown; otherwise the total, read and written nodes appear in that order.
	 */
	private Entry getFileIO() {
		Content content;
		long read = getLongAttribute("JAVA_THREADS_FILE_READ", -1);
		long written = getLongAttribute("JAVA_THREADS_FILE_WRITTEN", -1);
		if (read == -1 || written == -1) {
			content = getUnknown();
		} else {
			String s = DataFormatter.getNrOfBytesText(read+written);
			Node ns = newNode(I18n._s("{0} total", s), I18n._s("{0} bytes read and written by Java since VM start", s));
			String r = DataFormatter.getNrOfBytesText(read);
			Node nr = newNode(I18n._s("{0} read", r), I18n._s("{0} bytes read by Java since VM start", r));
			String w = DataFormatter.getNrOfBytesText(written);
			Node nw = newNode(I18n._s("{0} written", w), I18n._s("{0} bytes written by Java since VM start", w));
			content = new Content(addToolTips(ns, nr, nw));
		}
		Node key = newNode(I18n._s("File I/O"), I18n._s("Read and written bytes by Java from and to files"));
		return new Entry("FileIo", key, "views/io_file_statistic.png", content);
	}

	/**
	 * Reads current totals and 1/5/15 minute histories for file reads and writes. Elapsed time and
	 * both totals are required; a missing history only reduces the output to the whole-runtime
	 * averages.
	 */
	private Entry getFileIORates() {
		Content content;
		long elapsedTime = getLongAttribute("ELAPSED_TIME", -1);
		long read = getLongAttribute("JAVA_THREADS_FILE_READ", -1);
		long[] readHistory = getLongAttributes("JAVA_THREADS_FILE_READ_HISTORY_1_5_15");
		long written = getLongAttribute("JAVA_THREADS_FILE_WRITTEN", -1);
		long[] writeHistory = getLongAttributes("JAVA_THREADS_FILE_WRITTEN_HISTORY_1_5_15");
		if (elapsedTime == -1 || read == -1 || written == -1) {
			content = getUnknown();
		} else {
			// Clamping to 1 keeps the overall rates from dividing by zero. Example: 3,000,000
			// bytes read and 1,000,000 written over 2,000,000 microseconds give 2,000,000 total,
			// 1,500,000 read and 500,000 written bytes per second.
			elapsedTime = Math.max(elapsedTime, 1);
			long totalRate = 1000L*1000*(read+written)/elapsedTime;
			long readRate = 1000L*1000*read/elapsedTime;
			long writeRate = 1000L*1000*written/elapsedTime;
			String ta = DataFormatter.getNrOfBytesPerSecondText(totalRate);
			String ra = DataFormatter.getNrOfBytesPerSecondText(readRate);
			String wa = DataFormatter.getNrOfBytesPerSecondText(writeRate);
			Node na = newNode(I18n._s("{0} total, {1} read, {2} written overall", ta, ra, wa),
					I18n._s("{0} written and read, {1} read and {2} written by Java on average over the whole runtime", ta, ra, wa));
			// Both histories are needed because the total window rate subtracts both. If either is
			// null, only the overall node is shown.
			if (readHistory == null || writeHistory == null) {
				content = new Content(na);
			} else {
				long[] totalRates = new long[3];
				long[] readRates = new long[3];
				long[] writeRates = new long[3];
				long[] elapsedTimes = getHistoryIntervals();
				for (int i=0; i<3; i++) {
					// Each window rate is the growth of a counter since that window began, per
					// second. The total subtracts both history values from the combined current
					// count, so it equals the read rate plus the write rate up to truncation.
					totalRates[i] = 1000L*1000*(read+written-readHistory[i]-writeHistory[i])/elapsedTimes[i];
					readRates[i] = 1000L*1000*(read-readHistory[i])/elapsedTimes[i];
					writeRates[i] = 1000L*1000*(written-writeHistory[i])/elapsedTimes[i];
				}
				String t1 = DataFormatter.getNrOfBytesPerSecondText(totalRates[0]);
				String r1 = DataFormatter.getNrOfBytesPerSecondText(readRates[0]);
				String w1 = DataFormatter.getNrOfBytesPerSecondText(writeRates[0]);
				Node n1 = newNode(I18n._s("{0} total, {1} read, {2} written last minute", t1, r1, w1),
						I18n._s("{0} written and read, {1} read and {2} written by Java on average over the last minute", t1, r1, w1));
				String t5 = DataFormatter.getNrOfBytesPerSecondText(totalRates[1]);
				String r5 = DataFormatter.getNrOfBytesPerSecondText(readRates[1]);
				String w5 = DataFormatter.getNrOfBytesPerSecondText(writeRates[1]);
				Node n5 = newNode(I18n._s("{0} total, {1} read, {2} written last 5 minutes", t5, r5, w5),
						I18n._s("{0} written and read, {1} read and {2} written by Java on average over the last 5 minutes", t5, r5, w5));
				String t15 = DataFormatter.getNrOfBytesPerSecondText(totalRates[2]);
				String r15 = DataFormatter.getNrOfBytesPerSecondText(readRates[2]);
				String w15 = DataFormatter.getNrOfBytesPerSecondText(writeRates[2]);
				Node n15 = newNode(I18n._s("{0} total, {1} read, {2} written last 15 minutes", t15, r15, w15),
						I18n._s("{0} written and read, {1} read and {2} written by Java on average over the last 15 minutes", t15, r15, w15));
				// Nodes run from the shortest window to the whole-runtime average.
				content = new Content(addToolTips(n1, n5, n15, na));
			}
		}
		Node key = newNode(I18n._s("File I/O Rates"), I18n._s("Rates of file I/O done by Java"));
		return new Entry("FileIoRate", key, "views/file_io_rates.png", content);
	}
	
	/**
	 * Open file count comes from an int attribute, with -1 as absent. The label uses
	 * getNumberText, while the tooltip passes the raw int to I18n.
	 */
	private Entry getOpenFiles() {
		Content content;
		int openFiles = getIntAttribute("JAVA_THREADS_FILES_OPEN", -1);
		if (openFiles == -1) {
			content = getUnknown();
		} else {
			content = newContent(DataFormatter.getNumberText(openFiles), 
				I18n._s("{0} files are currently opened by Java code", openFiles));
		}
		Node key = newNode(I18n._s("Open files"), I18n._s("The number files currently opened by Java code"));
		return new Entry("OpenFiles", key, "views/default_config.gif", content);
	}

	/**
	 * Same shape as getFileIO but over socket counters: read bytes are reported as received and
	 * written bytes as send.
	 */
	private Entry getNetIO() {
		Content content;
		long read = getLongAttribute("JAVA_THREADS_SOCKET_READ", -1);
		long written = getLongAttribute("JAVA_THREADS_SOCKET_WRITTEN", -1);
		if (read == -1 || written == -1) {
			content = getUnknown();
		} else {
			String s = DataFormatter.getNrOfBytesText(read+written);
			Node ns = newNode(I18n._s("{0} total", s), I18n._s("{0} bytes send and received by Java since VM start", s));
			String r = DataFormatter.getNrOfBytesText(read);
			Node nr = newNode(I18n._s("{0} received", r), I18n._s("{0} bytes received by Java since VM start", r));
			String w = DataFormatter.getNrOfBytesText(written);
			Node nw = newNode(I18n._s("{0} send", w), I18n._s("{0} bytes send by Java since VM start", w));
			content = new Content(addToolTips(ns, nr, nw));
		}
		Node key = newNode(I18n._s("Network I/O"), I18n._s("Send and received bytes by Java via sockets"));
		return new Entry("NetworkIo", key, "views/network_socket_statistic.png", content);
	}

	/**
	 * Mirrors getFileIORates for socket traffic. It has the same required values, the same
	 * clamping of elapsed time, the same history fallback and the same per-second arithmetic, with
	 * read labelled received and written labelled send.
	 */
	private Entry getNetIORates() {
		Content content;
		long elapsedTime = getLongAttribute("ELAPSED_TIME", -1);
		long read = getLongAttribute("JAVA_THREADS_SOCKET_READ", -1);
		long[] readHistory = getLongAttributes("JAVA_THREADS_SOCKET_READ_HISTORY_1_5_15");
		long written = getLongAttribute("JAVA_THREADS_SOCKET_WRITTEN", -1);
		long[] writeHistory = getLongAttributes("JAVA_THREADS_SOCKET_WRITTEN_HISTORY_1_5_15");
		if (elapsedTime == -1 || read == -1 || written == -1) {
			content = getUnknown();
		} else {
			elapsedTime = Math.max(elapsedTime, 1);
			long totalRate = 1000L*1000*(read+written)/elapsedTime;
			long readRate = 1000L*1000*read/elapsedTime;
			long writeRate = 1000L*1000*written/elapsedTime;
			String ta = DataFormatter.getNrOfBytesPerSecondText(totalRate);
			String ra = DataFormatter.getNrOfBytesPerSecondText(readRate);
			String wa = DataFormatter.getNrOfBytesPerSecondText(writeRate);
			Node na = newNode(I18n._s("{0} total, {1} received, {2} send overall", ta, ra, wa),
					I18n._s("{0} send and received, {1} received and {2} send by Java on average over the whole runtime", ta, ra, wa));
			if (readHistory == null || writeHistory == null) {
				content = new Content(na);
			} else {
				long[] totalRates = new long[3];
				long[] readRates = new long[3];
				long[] writeRates = new long[3];
				long[] elapsedTimes = getHistoryIntervals();
				for (int i=0; i<3; i++) {
					// As with the file I/O rates, the combined window rate subtracts both history
					// samples from the summed current counters before scaling to per second.
					totalRates[i] = 1000L*1000*(read+written-readHistory[i]-writeHistory[i])/elapsedTimes[i];
					readRates[i] = 1000L*1000*(read-readHistory[i])/elapsedTimes[i];
					writeRates[i] = 1000L*1000*(written-writeHistory[i])/elapsedTimes[i];
				}
				String t1 = DataFormatter.getNrOfBytesPerSecondText(totalRates[0]);
				String r1 = DataFormatter.getNrOfBytesPerSecondText(readRates[0]);
				String w1 = DataFormatter.getNrOfBytesPerSecondText(writeRates[0]);
				Node n1 = newNode(I18n._s("{0} total, {1} received, {2} send last minute", t1, r1, w1),
						I18n._s("{0} send and received, {1} received and {2} send by Java on average over the last minute", t1, r1, w1));
				String t5 = DataFormatter.getNrOfBytesPerSecondText(totalRates[1]);
				String r5 = DataFormatter.getNrOfBytesPerSecondText(readRates[1]);
				String w5 = DataFormatter.getNrOfBytesPerSecondText(writeRates[1]);
				Node n5 = newNode(I18n._s("{0} total, {1} received, {2} send last 5 minutes", t5, r5, w5),
						I18n._s("{0} send and received, {1} received and {2} send by Java on average over the last 5 minutes", t5, r5, w5));
				String t15 = DataFormatter.getNrOfBytesPerSecondText(totalRates[2]);
				String r15 = DataFormatter.getNrOfBytesPerSecondText(readRates[2]);
				String w15 = DataFormatter.getNrOfBytesPerSecondText(writeRates[2]);
				Node n15 = newNode(I18n._s("{0} total, {1} received, {2} send last 15 minutes", t15, r15, w15),
						I18n._s("{0} send and received, {1} received and {2} send by Java on average over the last 15 minutes", t15, r15, w15));
				content = new Content(addToolTips(n1, n5, n15, na));
			}
		}
		Node key = newNode(I18n._s("Network I/O Rates"), I18n._s("Rates of network I/O done by Java"));
		return new Entry("NetIoRate", key, "views/network_io_rates.png", content);
	}

	/**
	 * Open socket count follows the same pattern as getOpenFiles, with -1 meaning absent and the
	 * raw int passed to the tooltip text.
	 */
	private Entry getOpenSockets() {
		Content content;
		int openSockets = getIntAttribute("JAVA_THREADS_SOCKETS_OPEN", -1);
		if (openSockets == -1) {
			content = getUnknown();
		} else {
			content = newContent(DataFormatter.getNumberText(openSockets),
				I18n._s("{0} sockets are currently opened by Java code", openSockets));
		}
		Node key = newNode(I18n._s("Open sockets"), I18n._s("The number sockets currently opened by Java code"));
		return new Entry("OpenFiles", key, "views/network_socket_statistic.png", content);
	}

	/**
	 * Contentions within a window are the current count minus the count recorded at that window's
	 * start. Without history or elapsed time only the overall count is shown; without the count
	 * the entry is unknown.
	 */
	private Entry getContention() {
		Content content;
		long elapsedTime = getLongAttribute("ELAPSED_TIME", -1);
		long all = getLongAttribute("LOCK_CONTENTION", -1);
		long[] ops = getLongAttributes("LOCK_CONTENTION_HISTORY_1_5_15");
		if (all == -1) {
			content = getUnknown();
		} else if (ops == null || elapsedTime == -1){
			content = newContent(I18n._s("{0} contentions overall",
				DataFormatter.getNumberText(all)));
		} else {
			// The same 900, 300 and 60 million microsecond thresholds as getPageFaults decide how
			// many windows are listed. Example: 120,000,000 microseconds lists the last minute and
			// overall lines.
			if (elapsedTime >= 900L*1000*1000L) {
				content = new Content(addToolTips(newNodes(
					I18n._s("{0} contentions in the last minute", DataFormatter.getNumberText(all-ops[0])),
					I18n._s("{0} contentions in the last 5 minutes", DataFormatter.getNumberText(all-ops[1])),
					I18n._s("{0} contentions in the last 15 minutes", DataFormatter.getNumberText(all-ops[2])),
					I18n._s("{0} contentions overall", DataFormatter.getNumberText(all)))));
			} else if (elapsedTime >= 300L*1000*1000L) {
				content = new Content(addToolTips(newNodes(
					I18n._s("{0} contentions in the last minute", DataFormatter.getNumberText(all-ops[0])),
					I18n._s("{0} contentions in the last 5 minutes", DataFormatter.getNumberText(all-ops[1])),
					I18n._s("{0} contentions overall", DataFormatter.getNumberText(all)))));
			} else if (elapsedTime >= 60L*1000*1000L) {
				content = new Content(addToolTips(newNodes(
					I18n._s("{0} contentions in the last minute", DataFormatter.getNumberText(all-ops[0])),
					I18n._s("{0} contentions overall", DataFormatter.getNumberText(all)))));
			} else {
				// Under one minute a single plain content is used instead of tooltip nodes.
				content = newContent(I18n._s("{0} contentions overall", DataFormatter.getNumberText(all)));
			}
		}
		Node key = newNode(I18n._s("Lock Contention"), I18n._s("Contention of locks.\nThis is the number of times a Java lock could not entered relatively directly,\nso the thread had to be put into a wait state."));
		return new Entry("contendedLockOps", key, "views/monitor_locked.gif", content);
	}

	/**
	 * Follows getPageFaultRate: count and elapsed time are required, a null history gives only the
	 * overall rate, and with history all three windows are shown.
	 */
	private Entry getContentionRate() {
		Content content;
		long elapsedTime = getLongAttribute("ELAPSED_TIME", -1);
		long all = getLongAttribute("LOCK_CONTENTION", -1);
		long[] ops = getLongAttributes("LOCK_CONTENTION_HISTORY_1_5_15");
		if (all == -1) {
			content = getUnknown();
		} else if (elapsedTime == -1) {
			content = getUnknown();
		} else if (ops == null) {
			// This overall rate uses double division on elapsed time as read. Example: 30
			// contentions over 10,000,000 microseconds give 1,000,000 * 30 / 10,000,000 = 3.0 per
			// second.
			content = newContent(I18n._s("{0} contentions per second overall",
				DataFormatter.getNumberText(1000.0*1000*all/elapsedTime)));
		} else {
			long[] rate = new long[3];
			long[] elapsedTimes = getHistoryIntervals();
			for (int i=0; i<rate.length; i++) {
				// Window rates use long arithmetic, so rates below one per second truncate to
				// zero. Example: 30 contentions in a 60,000,000 microsecond window give 30,000,000
				// / 60,000,000, which truncates to 0.
				rate[i] = 1000L*1000*(all-ops[i])/elapsedTimes[i];
			}
			double overall = 1000.0*1000*all/elapsedTime;
			content = new Content(addToolTips(newNodes(
				I18n._s("{0} contentions per second over the last minute", DataFormatter.getNumberText(rate[0])),
				I18n._s("{0} contentions per second over the last 5 minutes", DataFormatter.getNumberText(rate[1])),
				I18n._s("{0} contentions per second over the last 15 minutes", DataFormatter.getNumberText(rate[2])),
				I18n._s("{0} contentions per second overall", DataFormatter.getNumberText(overall)))));
		}
		Node key = newNode(I18n._s("Lock Contention Rate"), I18n._s("Rate of lock contention.\nThis is the number of times per second a Java lock could not entered relatively directly,\nso the thread had to be put into a wait state."));
		return new Entry("ContentionRate", key, "views/monitor_contention_rate.png", content);
	}

	/**
	 * Both child process counters must be present. The raw created and failed counts go straight
	 * into the I18n texts for the label and the tooltip.
	 */
	private Entry getSpawnedProcesses() {
		Content content;
		long created = getLongAttribute("CHILD_PROCESSES_CREATED", -1);
		long failed = getLongAttribute("CHILD_PROCESSES_FAILED", -1);
		if (created == -1 || failed == -1) {
			content = getUnknown();
		} else {
			content = newContent(
					I18n._s("{0} created, {1} failed", created, failed),
					I18n._s("{0} processes created directly by the VM, {1} processes failed to be created", created, failed));
		}
		Node key = newNode(I18n._s("Created Processes"), I18n._s("The number of processes directly created by th VM"));
		return new Entry("SpawnedProcesses", key, "vm_monitor/parent_process.png", content);
	}

}
