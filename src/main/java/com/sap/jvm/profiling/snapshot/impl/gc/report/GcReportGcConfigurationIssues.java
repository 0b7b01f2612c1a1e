/*
 * Builds the GC configuration report from data that is mostly fixed when the object is
 * constructed. The constructor reads heap, generation and thread figures from the session,
 * snapshot properties and system info, then makes one pass over the VM arguments. In that pass it
 * keeps only GC-related ones and records repeated or conflicting settings in two sets. handle only
 * tracks peak committed metaspace, so a report built after all statistics are handled shows the
 * final peak. getReport and getSeverity then read the collected state: getReport for the layout
 * bar, table and argument list, getSeverity for the rating.
 */
package com.sap.jvm.profiling.snapshot.impl.gc.report;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.event.SystemInfo;
import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.memory.event.GcType;
import com.sap.jvm.profiling.snapshot.gc.GcReportBuilder;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode.AccBarChart;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode.FormattedText;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode.MultiChildNode;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode.Note;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode.Table;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode.Text;
import com.sap.jvm.profiling.snapshot.gc.GcSnapshot;
import com.sap.jvm.profiling.snapshot.gc.GcSnapshotProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Pattern;

public class GcReportGcConfigurationIssues implements GcReportBuilder {

	// Attributes that are assigned from already loaded data
	
	private SystemInfo systemInfo;
	/**
	 * Selects metaspace over permanent generation: it decides whether handle tracks anything,
	 * which size the layout bar shows, and the labels used.
	 */
	private boolean hasMeta;
	/**
	 * Holds -1 when unknown; getConfigTable adds a row for a thread count only when it is zero or
	 * more.
	 */
	private int nrOfStopTheWorldGcThreads;
	private int nrOfConcurrentGcThreads;
	/**
	 * Reserved heap from the session, or the system info maximum when the session reports -1.
	 */
	private long javaHeapSize;
	/**
	 * Young and old sizes are derived so that they sum to javaHeapSize once either one is known;
	 * if neither is known, both stay -1.
	 */
	private long youngSize;
	private long oldSize;
	private long permGenSize;
	
	// Attributes that may change
	
	private long maxCommittedMeta;
	
	// Attributes that are filled in the constructor
	
	private int nrOfCpus;
	
	private GcSnapshotProperties snapshotProperties;
	
	/**
	 * Holds the first argument seen for each repeated key, because foundKeyValues stores only
	 * first occurrences.
	 */
	private HashSet<String> duplicateArguments = new HashSet<String>();
	/**
	 * Holds the first occurrence and every later one whose text differs from it; getReport checks
	 * this set before duplicateArguments.
	 */
	private HashSet<String> ambiguousArguments = new HashSet<String>();
	
	/**
	 * An argument is relevant if it matches any pattern. For example, "-XX:MaxNewSize=64m" matches
	 * opt("Size"), and "-XX:+UseG1GC" matches both opt("GC") and opt("G1").
	 */
	private static Pattern[] patterns = {
		pref("-Xmn"),
		pref("-Xms"),
		pref("-Xmx"),
		pref("-Xss"),
		pref("-Xps"),
		pref("-verbose:"),
		pref("-Xloggc:"),
		pref("-Xtrace"),
		
		opt("GC"), opt("CMS"), opt("G1"), opt("ParNew"), opt("ParallelOld"), 
		opt("OldGen"), opt("YoungGen"), opt("PermGen"), opt("Gen[01]"),
		opt("Heap"), opt("Mark"), opt("Memory"), opt("Meta"),
		opt("Prefetch"), opt("Size"), opt("Scavenge"), 
		opt("SoftRef"), opt("RefProc"), opt("RefDiscovery"),
		opt("Revisit"), opt("Space"), opt("Survivor"),
		opt("Tenur"), opt("Page"), opt("Promot"), 
		opt("Adaptive"), opt("FootPrint"), opt("FLS"), opt("NUMA"), opt("PLAB"), opt("RAM"), opt("TLAB"), opt("TLCA"),
		opt("CompressedOops"), opt("PausePadding"), opt("ThresholdTolerance"), opt("WorkStealing"), opt("ServerClass"),
		opt("PreTouch"), opt("BlockOffsetArray"), opt("RememberedSet"), opt("ObjectStart") 
	};
	
	/**
	 * matches() must cover the whole string, so prefix plus ".*" acts as a starts-with test.
	 */
	private static Pattern pref(String prefix) {
		return Pattern.compile(prefix + ".*");
	}
	
	/**
	 * The fragment is used as a regex anywhere after "-XX:", so "Gen[01]" accepts Gen0 or Gen1.
	 */
	private static Pattern opt(String pattern) {
		return Pattern.compile("-XX:.*" + pattern + ".*");
	}

	public GcReportGcConfigurationIssues(ProfilingSession session, GcSnapshot snapshot) {
		
		this.systemInfo = session.getSystemInfo();
		this.snapshotProperties = snapshot.getProperties();
		this.hasMeta = systemInfo.hasMetaspace();

		// Get values from session
		
		this.nrOfStopTheWorldGcThreads = session.getNumberOfGCThreads();
		this.nrOfConcurrentGcThreads = session.getNumberOfConcurrentGCThreads();
		this.javaHeapSize = session.getReservedJavaHeapSize();
		// fall back to the system info, if no information on reserved heap size is present
		if (javaHeapSize == -1) {
			javaHeapSize = systemInfo.getMaxHeapSize();
		}
		this.permGenSize = session.getReservedPermGenSize();
		
		// Get values from snapshot properties
		this.oldSize = snapshotProperties.getMaxOldGenSize();
		// Example: a 1024 MB heap, no old gen maximum (-1) and a 256 MB young maximum give an old
		// size of 768 MB.
		if (oldSize == -1) {
			this.youngSize = snapshotProperties.getMaxYoungGenSize();
			if (youngSize != -1) {
				this.oldSize = javaHeapSize - youngSize;
			}
		} else {
			this.youngSize = javaHeapSize - oldSize;
		}
		
		// Filter values of interest
		
		HashMap<String, String> foundKeyValues = new HashMap<String, String>();
		
		for (String option : systemInfo.getVmArguments()) {
			if (isRelevant(option)) {
				
				// Fall back to the GC thread number from the VM arguments, if the session has none
				
					// Check -XX:ParallelGCThreads argument
					if (option.startsWith("-XX:ParallelGCThreads")) {
						// Takes the text after the first '='. parseInt throws
						// NumberFormatException for a non-numeric value, and that exception
						// propagates out of the constructor.
						String valueString = option.substring(option.indexOf('=') + 1).trim();
						int configuredGcThreads = Integer.parseInt(valueString);
						// A thread count from the session takes precedence. The assert is only
						// evaluated when assertions are enabled.
						if (this.nrOfStopTheWorldGcThreads == -1)
							this.nrOfStopTheWorldGcThreads = configuredGcThreads;
						assert (this.nrOfStopTheWorldGcThreads == configuredGcThreads);
					}
				
				// Check duplicates and ambiguous configuration
				
				String key = null;
				// The key groups settings of one option. "-XX:+Foo" and "-XX:-Foo" share key
				// "Foo", so using both marks them ambiguous. Other options use the text before
				// '=', so "-XX:MaxNewSize=32m" and "-XX:MaxNewSize=64m" collide. "-Xmx512m" and
				// "-Xmx1g" have no '=', so each is its own key and neither is flagged.
				if (isSwitch(option)) {
					key = getSwitchName(option);
				} else {
					int equalsIndex = option.indexOf('=');
					if (equalsIndex > 0) {
						key = option.substring(0, equalsIndex);
					} else {
						key = option;
					}
				}
				
				// The map keeps the first occurrence, so every later repeat is compared against it
				// rather than against the previous repeat.
				String lastValue = foundKeyValues.get(key);
				if (lastValue != null) {
					// Already occurred earlier -> duplicate!
					duplicateArguments.add(lastValue);
					
					// Is the current argument really different from the last one?
					if (!lastValue.equals(option)) {
						ambiguousArguments.add(lastValue);
						ambiguousArguments.add(option);
					}
					
				} else {
					foundKeyValues.put(key, option);
				}
			}
		}
		
		// Get the number of CPUs of the system
		this.nrOfCpus = systemInfo.getNrOfCpus();
	}
	
	@Override
	public void handle(GcStatistic statistic) {
		// Only metaspace is tracked. The permanent generation uses the fixed reserved size from
		// the session.
		if (hasMeta) {
			// Track maximum committed meta space
			maxCommittedMeta = Math.max(maxCommittedMeta, statistic.getCommittedBytesInPermBeforeGc());
		}
	}

	@Override
	public String getReportTitle() {
		return I18n._t(TextType.XTIT, "GC Configuration");
	}

	@Override
	public GcReportNode getReport() {
		ArrayList<GcReportNode> lines = new ArrayList<GcReportNode>();

		// G1 runs without this layout bar.
		if (snapshotProperties.getGcType() != GcType.GARBAGE_FIRST_GC) {
			// Visualize memory layout
			lines.add(getMemoryLayoutBar());
		}
		
		// Table: Basic System and GC Info
		lines.add(getConfigTable());

		// Create list of all VM arguments that have statistical relevance for the GC, mark duplicates in red
		ArrayList<GcReportNode> options = new ArrayList<GcReportNode>();
		// Arguments are listed in command-line order. Membership is tested by exact text, so an
		// identical repeat of a duplicate is also marked, even though only its first copy was
		// stored.
		for (String option : systemInfo.getVmArguments()) {
			if (isRelevant(option)) {
				// Ambiguity is tested first because a first occurrence can sit in both sets; the
				// stronger label wins.
				if (ambiguousArguments.contains(option)) {
					options.add(new MultiChildNode(
									new FormattedText(option, false, false, 0, 16711680),
									new FormattedText("   " + I18n.___2("(ambiguous!)"), true, false, 0, 16711680)));
				} else if (duplicateArguments.contains(option)) {
					options.add(new MultiChildNode(
									new FormattedText(option, false, false, 0, 16711680),
									new FormattedText("   " + I18n.___2("(duplicate!)"), true, false, 0, 16711680)));
				} else {
					options.add(new Text(option));
				}
			}
		}
		String noteTitle = I18n.___2("GC and memory related VM arguments:");
		Note note = new Note(noteTitle, options.toArray(new GcReportNode[options.size()]));
		lines.add(note);
		
		// Build report from all lines
		return new MultiChildNode(lines.toArray(new GcReportNode[lines.size()]));
	}

	private AccBarChart getMemoryLayoutBar() {
		String young = DataFormatter.getNrOfBytesText(youngSize);
		String old = DataFormatter.getNrOfBytesText(oldSize);
		// Uses peak committed metaspace from handle, which is 0 if no statistic was handled,
		// otherwise the reserved perm size.
		long perm_meta_size = (hasMeta ? maxCommittedMeta : permGenSize);
		String perm_meta = DataFormatter.getNrOfBytesText(perm_meta_size);
		
		/* {0} = Data formatter representation of a byte size (young gen) */
		/* {1} = Data formatter representation of a byte size (old gen) */
		/* {2} = Data formatter representation of a byte size (perm/meta) */
		String altTag = hasMeta? 
							I18n.___2(
									"Memory Layout: young generation {0}, old generation {1}, maximum committed in meta space {2}.",
									young, old, perm_meta)
									:
							I18n.___2(
									"Memory Layout: young generation {0}, old generation {1}, permanent generation {2}.",
									young, old, perm_meta);
		
		// The total is heap plus perm/meta, so the three segments fill the bar when young plus old
		// equals the heap size.
		AccBarChart memLayoutBar = new AccBarChart(
							I18n.___2("Memory Layout"),
							altTag,
							javaHeapSize + perm_meta_size, true);
		
		/* {0} = data formatter representation of young generation size */
		memLayoutBar.addValue(youngSize, null, I18n.___2("Young: {0}", young));
		/* {0} = data formatter representation of old generation size */
		memLayoutBar.addValue(oldSize, null, I18n.___2("Old: {0}", old));
		/* {0} = data formatter representation of perm/meta space size */
		memLayoutBar.addValue(perm_meta_size, null, hasMeta ? I18n.___2("Meta: {0}", perm_meta) : I18n.___2("Perm: {0}", perm_meta));
		return memLayoutBar;
	}
	
	private GcReportNode getConfigTable() {
		String[] headings = null;
		double[] relativeWidths = new double[] { 7, 2};
		int[] colAlignment = new int[] { -1, -1};
		int[] headerAlignment = new int[] { 0, 0};
		GcReportNode[][] content = null;
		
		int row = 0;
		// Each optional row below uses the same >= 0 test as the counting here, so every allocated
		// row gets filled.
		int rows = 5; // VM Name, GC Type, Java Heap Size, Meta/Perm Space Size, Number of CPUs
		if (nrOfStopTheWorldGcThreads >= 0) {
			rows++;
		}
		if (nrOfConcurrentGcThreads >= 0) {
			rows++;
		}
		
		content = new GcReportNode[rows][2];
		
		content[row][0] = new Text(I18n.___2("VM Version"));
		content[row][1] = GcReportNode.getValueText(this.systemInfo.getVmName() + " " + this.systemInfo.getVmRelease(), false);
		row++;
		content[row][0] = new Text(I18n.___2("GC Type"));
		GcType gcType = this.snapshotProperties.getGcType();
		content[row][1] = GcReportNode.getValueText((gcType != null) ? gcType.getDisplayName() : I18n.___2("Unknown"), false);
		row++;
		content[row][0] = new Text(I18n.___2("Maximum Java heap size"));
		content[row][1] = GcReportNode.getNrOfBytes(this.javaHeapSize, false);
		row++;
		content[row][0] = new Text(this.hasMeta? I18n.___2("Maximum Meta space size"): I18n.___2("Maximum Permanent generation size"));
		content[row][1] = GcReportNode.getNrOfBytes(this.permGenSize, false);
		row++;
		content[row][0] = new Text(I18n.___2("Number of CPUs"));
		content[row][1] = new FormattedText(DataFormatter.getNumberText(this.nrOfCpus), true, false, 0);
		row++;
		if (nrOfStopTheWorldGcThreads >= 0) {
			Text text = new Text(I18n.___2("Configured number of parallel GC threads"));
			// A thread count above the CPU count is shown as a highlighted warning instead of a
			// plain number.
			if (nrOfStopTheWorldGcThreads > this.nrOfCpus) {
				relativeWidths[1] = relativeWidths[0];
				/* {0} = number of Java threads configured */
				GcReportNode warning = GcReportNode.getValueText(
										I18n.___2("{0} (this is larger than the number of available CPUs!)",
										nrOfStopTheWorldGcThreads), true);
				content[row][0] = text;
				content[row][1] = warning;
			} else {
				content[row][0] = text;
				content[row][1] = new FormattedText(DataFormatter.getNumberText(nrOfStopTheWorldGcThreads), true, false, 0);
			}
			row++;
		}
		if (nrOfConcurrentGcThreads >= 0) {
			Text text = new Text(I18n.___2("Number of GC worker threads used for concurrent garbage collection"));
			if (nrOfConcurrentGcThreads > this.nrOfCpus) {
				relativeWidths[1] = relativeWidths[0];
				/* {0} = number of Java threads configured */
				FormattedText warning = new FormattedText(
						I18n.___2("{0} (this is larger than the number of available CPUs!)",
						nrOfConcurrentGcThreads),
						true, false, 0, 16711680);
				content[row][0] = text;
				content[row][1] = warning;
			} else {
				content[row][0] = text;
				content[row][1] = new FormattedText(DataFormatter.getNumberText(nrOfConcurrentGcThreads), true, false, 0);
			}
			row++;
		}

		return new Table(
				headings, null, headerAlignment, // label column information
				colAlignment, false, false, // content column information 
				-1, // width information
				content // the actual content
				);
	}

	private boolean isRelevant(String option) {
		for (Pattern pattern : patterns) {
			if (pattern.matcher(option).matches()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Only boolean "-XX:+" / "-XX:-" flags count as switches; valued "-XX:" options do not.
	 */
	private boolean isSwitch(String argument) {
		return argument.startsWith("-XX:+") || argument.startsWith("-XX:-");
	}

	private String getSwitchName(String argument) {
		assert isSwitch(argument);
		// Drops the five-character "-XX:+" or "-XX:-" prefix, leaving the flag name.
		return argument.substring(5);
	}

	@Override
	public Severity getSeverity() {
		// An unknown thread count (-1) is never greater than a non-negative CPU count, so it
		// cannot trigger this.
		if (nrOfCpus < nrOfStopTheWorldGcThreads) {
			return Severity.RED;
		}
		// Conflicting values rate red ahead of plain repeats, which only rate yellow.
		if (!ambiguousArguments.isEmpty()) {
			return Severity.RED;
		}
		if (!duplicateArguments.isEmpty()) {
			return Severity.YELLOW;
		}
		return Severity.GREEN;
	}
}
