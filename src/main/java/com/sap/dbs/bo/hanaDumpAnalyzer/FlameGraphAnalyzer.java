package com.sap.dbs.bo.hanaDumpAnalyzer;

import com.sap.dbs.bo.hanaDumpAnalyzer.FlameGraphOptionsView.FlameGraphOption;
import com.sap.dbs.bo.hanaDumpAnalyzer.util.IdGenerator;
import com.sap.jvm.profiling.ui.graph.GraphChartContainer;
import com.sap.jvm.profiling.ui.graph.PieGraphChart;
import com.sap.jvm.profiling.ui.graph.PieGraphToolTipProvider;
import com.sap.jvm.profiling.ui.graph.awt.renderer.AwtRenderer;
import com.sap.jvm.profiling.ui.graph.dataset.PieGraphDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.PieGraphDataSet.PiePiece;
import com.sap.jvm.profiling.ui.graph.geometry.Point2D;
import com.sap.jvm.profiling.ui.graph.legend.PieGraphLegendContributor;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.rca.FlameGraphLibrary.ColorScheme;
import com.sap.rca.FlameGraphLibrary.FlameGraph;
import com.sap.rca.FlameGraphLibrary.FlameGraphParameters;
import com.sap.rca.FlameGraphLibrary.StackTraceInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class FlameGraphAnalyzer {
    /**
     * Source of every input: the stack list, the thread list, the named statistic tables, and the
     * file name used as the graph title.
     */
    private HanaDumpAnalyzerModel model;
    /**
     * Fraction of the "/" total that the per-category sizes do not account for. It is written by
     * createMemHashmap only when that total is non-zero; otherwise it keeps its previous value,
     * which starts at 0.
     */
    private float memoryDeviation = 0f;
    /**
     * Leaf frame names that mark a stack as waiting rather than running. The static block fills
     * this set once per class load, and every instance shares it through isRunningThread.
     */
    private static HashSet<String> notRunningMethods = new HashSet<>();
    /**
     * Message text with the bold and code markers left in it. It is set only when
     * createMemoryConcurrencyFlameGraphFile finds an ancestor thread holding at least half of all
     * tracked memory. It stays "" otherwise and keeps its last value across later calls.
     */
    private String OOMAnalysisStr;
    /**
     * Fourteen "#rrggbb" colors, indexed 0 to 13. Callers scale a ratio or a duration onto an
     * index in that range. The pie builders parse characters 1-2, 3-4 and 5-6 of an entry as hex
     * red, green and blue.
     */
    public static final String[] redScale =  {
            "#ffffff", 
            "#ffebeb", "#ffd8d8", "#ffc4c4", "#ffb1b1", "#ff9d9d", 
            "#ff8989", "#ff7676", "#ff6262", "#ff4e4e", "#ff3b3b", 
            "#ff2727","#ff1414", "#ff0000"};

    // Pie chart: Memory allocation
    private static PieGraphChart memoryPieChart;
    /**
     * Image-map fragment built by createMemoryPieChart. It stays null until that method runs, and
     * if no chart was added it holds only the opening part.
     */
    private String memoryPieaddition;

    // Pie chart: Application Workload
    private static PieGraphChart applicationPieChart;
    /**
     * Like the other chart fields, this one is static: the configure method assigns it and the
     * create method reads it back, across all instances.
     */
    private static PieGraphChart applicationUserPieChart;
    private static PieGraphChart applicationSourcePieChart;
    /**
     * The application, application-user and application-source fragments embed the caller's
     * mapcount in the map name. This lets several maps share one page without name clashes.
     */
    private String applicationPieaddition;
    private String applicationUserPieaddition;
    private String applicationSourcePieaddition;
    /**
     * Starts empty and is cleared again by every statementWorkLoadPieConfigureGraph call before it
     * is recomputed.
     */
    private String overloadedBySingleStatementStr = "";

    // Pie chart: Statement Workload
    private static PieGraphChart statementPieChart;
    /**
     * Image-map fragment for the statement pie, built by createStatementWorkLoadPieChart.
     */
    private String statementPieaddition;

    /**
     * Sum of the memory allocated by all active statements, in whole MB. It is written only by
     * createMemoryConcurrencyFlameGraphFile, and only once that method gets past its empty-map
     * check.
     */
    private long totalMemoryOnConnections;
    
    /**
     * Maps each statement hash to its statement text. statementCounter replaces the whole map on
     * each call, and the statement tooltip and the single-statement message both read from it.
     */
    private HashMap<String,String> statementHashMap;
    
	static {
		// The names are compared with the leaf frame after isRunningThread cuts the frame at its
		// first '.'.
		notRunningMethods.add("syscall");		
		notRunningMethods.add("sem_wait");		
		notRunningMethods.add("sem_timedwait");		
		notRunningMethods.add("__nanosleep_nocancel");		
		notRunningMethods.add("__GI___poll");		
		notRunningMethods.add("epoll_pwait");		
		notRunningMethods.add("__epoll_wait_nocancel");		
		notRunningMethods.add("__GI_epoll_pwait");
		notRunningMethods.add("do_futex_wait");
	}
	
	/**
	 * Also makes sure a "HANADumpAnalyzer" folder exists under the temp directory, so construction
	 * can fail with IOException.
	 */
	public FlameGraphAnalyzer(HanaDumpAnalyzerModel model) throws IOException {
		this.model = model;
		this.OOMAnalysisStr = "";
		this.statementHashMap = new HashMap<String,String>();
		// Files.createDirectory creates one level only, so the temp directory itself must already
		// exist.
		if (!Files.exists(Paths.get(Util.getTempDir() + File.separator +"HANADumpAnalyzer"))) {
			Files.createDirectory(Paths.get(Util.getTempDir() + File.separator +"HANADumpAnalyzer"));
		}		
	}
	
	/**
	 * Sets up the same state as the other constructor but does not check or create the temp
	 * folder.
	 */
	public FlameGraphAnalyzer(HanaDumpAnalyzerModel model, final HanaDumpAnalyzer owner) throws IOException {

		this.model = model;
		this.OOMAnalysisStr = "";
		this.statementHashMap = new HashMap<String,String>();

	}
	
	/**
	 * Judges only the innermost frame, the text after the last ';' (or the whole string if there
	 * is none). For example, "a;b;sem_wait.part" becomes "sem_wait", which is in the set, so the
	 * result is false; "a;b;compute" gives true.
	 */
	public boolean isRunningThread(final String stack) {
		String method = stack.substring(stack.lastIndexOf(';')+1);
		// Only the part before the first '.' is compared, so suffixed variants of a listed name
		// still count as not running.
		if (method.contains(".")) {
			method = method.substring(0,method.indexOf("."));
		}
		return !notRunningMethods.contains(method);
	}
	
	/**
	 * Builds the ", executing ..." suffix used at the end of a thread description, or "" for a
	 * null or empty statement.
	 */
	private String getSQLInformation(final String sql) {
		if (sql == null || sql.length() == 0) {
			return "";
		}
		
		final int MAX_SQL_SIZE = 300;
		
		if (sql.length() < MAX_SQL_SIZE) {
			return ", executing " + sql;
		}
		// Statements of 300 characters or more keep their first 299 characters plus "...". A
		// 450-character statement therefore yields 299 characters followed by the ellipsis.
		return ", executing " + sql.substring(0,MAX_SQL_SIZE-1) + "...";
	}
	
	/**
	 * Builds the one-line description used as a leaf or ancestor frame in the thread-based flame
	 * graphs. Optional parts are left out when empty or zero, so the result always has the name,
	 * CID, LCID and thr fields. When includeExceptionInformation is true, the exception stacks of
	 * the thread are counted by exception name.
	 */
	private String getThreadInfoString(final HanaThread thread, boolean includeExceptionInformation) {
		String exceptions = "";
		
		String sqlUser = (thread.getSqlUser() != null && thread.getSqlUser().length() > 0) ? ", SQLUser:\"" + thread.getSqlUser() + "\"" : "";
		String applicationUser = (thread.getApplicationUser() != null && thread.getApplicationUser().length() > 0) ? ", AppUser:\"" + thread.getApplicationUser() + "\"" : "";

		// An empty or null thread name falls back to the thread type. If that is null too, the
		// name becomes "---" further down.
		String threadName = thread.getThreadName() != null && thread.getThreadName().length() > 0 ? thread.getThreadName() : thread.getThreadType();
		String state = thread.getState() != null && thread.getState().length() > 0 ? ", " + thread.getState() : "";
		String method = thread.getMethod() != null && thread.getMethod().length() > 0 ? ", " + thread.getMethod() : "";
		// Zero or negative durations are left out. A 42-second duration shows as ", duration:42s".
		String duration = thread.getDuration() > 0 ? ", duration:" + thread.getDuration() + "s" : "";
		
		// Callers pass false for exception stacks themselves, so an exception frame does not
		// repeat its own thread's exception list.
		if (includeExceptionInformation && thread.getExceptions().size() > 0) {
			exceptions = ", " + thread.getExceptions().size() + " exceptions [";
			
			HashMap<String, Integer> exceptionHashMap = new HashMap<String, Integer>();
			
			for (HanaStack stack : thread.getExceptions()) {
				// Takes the text after "Exception_", splits it on ':' and keeps the second piece,
				// cut at the first comma. For "...Exception_7:NotFound,detail" the text after the
				// marker is "7:NotFound,detail"; piece [1] is "NotFound,detail", which becomes
				// "NotFound". The code expects at least one ':' after the marker.
				String exception = stack.getStack().substring(stack.getStack().indexOf("Exception_") + "Exception_".length()).split(":")[1];
				int index = exception.indexOf(',');
				if (index != -1) {
					exception = exception.substring(0,index);
				}
				Integer i = exceptionHashMap.get(exception);
				if (i == null) {
					i = 0;
				}
				exceptionHashMap.put(exception, i+1);
			}
			
			String prefix = "";
			// HashMap iteration order is unspecified, so the order of the "count name" entries
			// inside the brackets can vary between runs.
			for (String exception : exceptionHashMap.keySet()) {
				exceptions = exceptions + prefix + exceptionHashMap.get(exception) + " " + exception;
				prefix = ", ";
			}
			
			exceptions = exceptions + "]";
		}	
		
		String cidToShow = thread.getConnectionId() + "";
		String lcidToShow = thread.getLogicalConnectionId() + "";
		
		// A missing name and type on an uninitialized thread with both IDs at 0 is shown with CID
		// and LCID of -1 instead of 0.
		if (threadName == null) {
			threadName = "---";
			if (!thread.isInitialized() && cidToShow.equals("0") && lcidToShow.equals("0")) {
				cidToShow = "-1";
				lcidToShow = "-1";
			}
		}

		
		// A typical result is "JobWorker, CID: 12, LCID: 12, Running, thr=345, duration:8s,
		// SQLUser:\"U\"", followed by any exception and SQL parts.
		return threadName + ", CID: " + cidToShow + ", LCID: " + lcidToShow + state + method + 
				", thr=" + thread.getThreadId() + duration + sqlUser + applicationUser + exceptions + getSQLInformation(thread.getSQL());
	}
	
	/**
	 * Central call into the flame-graph library that every builder in this class goes through. It
	 * returns exactly the string that generateFlameGraph returns.
	 */
	public String runFlameGraphCommand(String title,
			                           String subTitle,
			                           String flamegraphName,
			                           ArrayList<StackTraceInfo> stackTraces,
			                           File flameGraphFile,
			                           String unit,
			                           ColorScheme colorScheme,
			                           boolean reverseStack,
			                           String idExtractor,
			                           boolean scalable,
			                           boolean inline) throws IOException {
		
		// A given output file is removed when the JVM exits. All callers in this class pass null,
		// so this applies only to outside callers.
		if (flameGraphFile != null) {
			flameGraphFile.deleteOnExit();
		}

		FlameGraph flameGraph = new FlameGraph();
		flameGraph.enableScalableMode(scalable);
		flameGraph.enableInlineMode(inline);
		flameGraph.setHighLightString(idExtractor);
		// The subtitle is set only when non-empty; subTitle must not be null.
		if (subTitle.length() > 0) {
			flameGraph.setSubTitle(subTitle);
		}
		
		// Each graph name gets "_id_" plus a fresh IdGenerator value, so repeated calls with the
		// same base name produce distinct names. The width is fixed at 1600. idExtractor serves
		// both as the highlight string and as the library's last argument.
		String file = flameGraph.generateFlameGraph(flamegraphName + "_id_" + IdGenerator.getFlameGraphId(), 
				                                    title,
				                                    stackTraces,
				                                    flameGraphFile,
				                                    unit,
				                                    colorScheme,
				                                    reverseStack,
				                                    1600,
				                                    idExtractor);

		return file;
	}
	
	/**
	 * Defaults: no reversed stack, thread info shown, all threads including waiting ones, no
	 * highlight, color index 0, and scalable and inline modes on.
	 */
	public String createStackFlameGraph(List<HanaStack> hanaStacks) throws IOException {
		return createStackFlameGraph(hanaStacks, "stackFlameGraph", "", false, true, false, "", 0, true, true);
	}
	
	/**
	 * Same as the list overload but always reads the model's current stack list.
	 */
	public String createStackFlameGraph(String filename, 
			                            String subTitle,
                                        boolean reverseStack,
                                        boolean showThreadInfo,
                                        boolean runningThreadsOnly,
                                        String idExtractor,
                                        int colorToUse,
                                        boolean scalable,
                                        boolean inline) throws IOException {
		
		return createStackFlameGraph(model.getStackList(), filename, subTitle, reverseStack, showThreadInfo, runningThreadsOnly, idExtractor, colorToUse, scalable, inline);
	}
	
	/**
	 * Shared builder for the two overloads above. It returns "" for a null list before any library
	 * call is made.
	 */
	private String createStackFlameGraph(List<HanaStack> hanaStacks,
			                               String filename, 
			                               String subTitle,
			                               boolean reverseStack,
			                               boolean showThreadInfo,
			                               boolean runningThreadsOnly,
			                               String idExtractor,
			                               int colorToUse,
			                               boolean scalable,
			                               boolean inline) throws IOException {
		
		if (hanaStacks == null) {
			return "";
		}
		
		ArrayList<StackTraceInfo> stackTraces = new ArrayList<StackTraceInfo>();
		
		for (HanaStack stack : hanaStacks) {
			// Stacks with empty text carry no frames and are skipped.
			if (stack.getStack().length() == 0) {
				continue;
			}
			// With runningThreadsOnly set, stacks whose leaf is a waiting call are dropped.
			if (runningThreadsOnly) {
				if (!isRunningThread(stack.getStack())) {
					continue;
				}
			}
			
			// In this mode each thread becomes its own trace with weight 1. The thread description
			// is appended as a last frame, labelled "Thread: " or "Exception: ". Because the whole
			// string is split on ';', any ';' inside the description also starts a new frame.
			if (showThreadInfo) {
				for (HanaThread thread : stack.getThreads()) {
					String[] frames = (stack.getStack() + (stack.isExceptionStack() ? ";Exception: " : ";Thread: ") + getThreadInfoString(thread, !stack.isExceptionStack())).split(";");
					stackTraces.add(new StackTraceInfo(frames, 1));
				}
			} else {
				// Without thread info, one trace per distinct stack is weighted by the number of
				// threads sharing it. For example, a stack shared by 5 threads adds one trace of
				// weight 5.
				String[] frames = stack.getStack().split(";");
				stackTraces.add(new StackTraceInfo(frames, stack.getThreads().size()));
			}
		}
		
		
		// Uses the model's file name as the title and "Threads" as the unit, with a
		// ColorSchemeHana built from true and the caller's color index.
		String flameGraph = runFlameGraphCommand(model.getFileName(), 
				                                 subTitle,
				                                 filename, 
				                                 stackTraces, 
                                                 null, 
                                                 "Threads",
                                                 new ColorSchemeHana(true, colorToUse), 
                                                 reverseStack, 
                                                 idExtractor,
                                                 scalable,
                                                 inline);

		
		return flameGraph;		
	}
	
	/**
	 * Same trace building as the private createStackFlameGraph, always over the model's stack
	 * list, with no null check on that list.
	 */
	public String createStackFlameGraphFileStr(String filename, 
            String subTitle,
            boolean reverseStack,
            boolean showThreadInfo,
            boolean runningThreadsOnly,
            String idExtractor,
            int colorToUse,
            boolean scalable,
            boolean inline) throws IOException {


		ArrayList<StackTraceInfo> stackTraces = new ArrayList<StackTraceInfo>();
		
		for (HanaStack stack : model.getStackList()) {
			if (stack.getStack().length() == 0) {
				continue;
			}
			if (runningThreadsOnly) {
				if (!isRunningThread(stack.getStack())) {
					continue;
				}
			}
			
			if (showThreadInfo) {
				for (HanaThread thread : stack.getThreads()) {
					String[] frames = (stack.getStack() + (stack.isExceptionStack() ? ";Exception: " : ";Thread: ") + getThreadInfoString(thread, !stack.isExceptionStack())).split(";");
					stackTraces.add(new StackTraceInfo(frames, 1));
				}
			} else {
				String[] frames = stack.getStack().split(";");
				stackTraces.add(new StackTraceInfo(frames, stack.getThreads().size()));
			}
		}
		
		String flameGraph = runFlameGraphCommand(model.getFileName(), 
						   subTitle,
						   filename, 
						   stackTraces, 
						   null, 
						   "Threads",
						   new ColorSchemeHana(true, colorToUse), 
						   reverseStack, 
						   idExtractor,
						   scalable,
						   inline);

		return flameGraph;	
}

	/**
	 * Driven by a FlameGraphOptionsView. SHOW_EXCEPTIONS, ONLY_SHOW_RUNNING_THREADS and
	 * SHOW_THREAD_INFORMATION filter or expand the stacks. USE_HASH_COLOR and REVERSE_STACK choose
	 * the color scheme and the stack direction.
	 */
	public String createStackFlameGraphFile(String filename, 
			                            String subTitle,
			                            String idExtractor,
			                            FlameGraphOptionsView flameOptions,
			                            boolean scalable,
			                            boolean inline) throws Exception {
		ArrayList<StackTraceInfo> stackTraces = new ArrayList<StackTraceInfo>();
		
		// Filters run in order: empty stacks, then exception stacks when SHOW_EXCEPTIONS is off,
		// then waiting stacks when ONLY_SHOW_RUNNING_THREADS is on.
		for (HanaStack stack : model.getStackList()) {
			if (stack.getStack().length() == 0) {
				continue;
			}
			// Exception
			if (!flameOptions.getOption(FlameGraphOption.SHOW_EXCEPTIONS) && stack.isExceptionStack()) {
				continue;
			}
			//ONLY_SHOW_RUNNING_THREADS
			if (flameOptions.getOption(FlameGraphOption.ONLY_SHOW_RUNNING_THREADS)) {
				if (!isRunningThread(stack.getStack())) {
					continue;
				}
			}
			
			// Expands to one weight-1 trace per thread in the same way as createStackFlameGraph.
			if (flameOptions.getOption(FlameGraphOption.SHOW_THREAD_INFORMATION)) {
				for (HanaThread thread : stack.getThreads()) {
					String[] frames = (stack.getStack() + (stack.isExceptionStack() ? ";Exception: " : ";Thread: ") + getThreadInfoString(thread, !stack.isExceptionStack())).split(";");
					stackTraces.add(new StackTraceInfo(frames, 1));
				}
			} else {
				String[] frames = stack.getStack().split(";");
				stackTraces.add(new StackTraceInfo(frames, stack.getThreads().size()));
			}
		}
		
		// Unlike the color-index builders, the scheme here is chosen only by the USE_HASH_COLOR
		// flag.
		String flameGraph = runFlameGraphCommand(model.getFileName(), 
                                                 subTitle,
                                                 filename, 
                                                 stackTraces, 
                                                 null, 
                                                 "Threads",
                                                 new ColorSchemeHana(flameOptions.getOption(FlameGraphOption.USE_HASH_COLOR)), 
                                                 flameOptions.getOption(FlameGraphOption.REVERSE_STACK), 
                                                 idExtractor,
                                                 scalable,
                                                 inline);

		
		return flameGraph;
	}
	
	/**
	 * Compares this model (before) with model2 (after). Both sides are keyed by their stack
	 * string, so a stack matches only when its text is identical in both dumps. Counts are the
	 * number of threads per key. Frames for the change are added with a '+' or '-' marker and
	 * drawn with the library's hot color scheme.
	 */
	public String createDiffFlameGraphFile(final HanaDumpFile diffFile, 
			                               HanaDumpAnalyzerModel model2,
			                                             String subTitle,
			                                             FlameGraphOptionsView flameOptions,
			                                             boolean scalable,
			                                             boolean inline) throws IOException {
		HashMap<String, HanaStack> stackHashmap1 = new HashMap<String, HanaStack>();
		HashMap<String, HanaStack> stackHashmap2 =  new HashMap<String, HanaStack>();

		// In thread-information mode each thread gets its own key: the stack plus its description.
		// A key then normally counts one thread, and a thread only matches across dumps if its
		// description text is identical.
		if (flameOptions.getOption(FlameGraphOption.SHOW_THREAD_INFORMATION_IN_DIFF)) {
			for (HanaStack stack : model.getStackList()) {
				if (stack.getStack().length() == 0) {
					continue;
				}
				for (HanaThread thread : stack.getThreads()) {
					String newStack = stack.getStack() + (stack.isExceptionStack() ? ";Exception: " : ";Thread: ") + getThreadInfoString(thread, !stack.isExceptionStack());
					// If two threads produce the same combined string, put keeps only the later
					// one.
					HanaStack stackObj = new HanaStack(newStack, stack.getExceptionId());
					stackObj.addThead(thread);
					stackHashmap1.put(newStack, stackObj);
				}
			}

			for (HanaStack stack : model2.getStackList()) {
				if (stack.getStack().length() == 0) {
					continue;
				}
				for (HanaThread thread : stack.getThreads()) {
					String newStack = stack.getStack() + (stack.isExceptionStack() ? ";Exception: " : ";Thread: ") + getThreadInfoString(thread, !stack.isExceptionStack());
					HanaStack stackObj = new HanaStack(newStack, stack.getExceptionId());
					stackObj.addThead(thread);
					stackHashmap2.put(newStack, stackObj);	
				}
			}
		} else {
			// In plain mode each stack maps to itself. If a stack string occurs twice in one list,
			// the later entry replaces the earlier.
			for (HanaStack stack : model.getStackList()) {
				stackHashmap1.put(stack.getStack(), stack);
			}

			for (HanaStack stack : model2.getStackList()) {
				stackHashmap2.put(stack.getStack(), stack);
			}
		}

		ArrayList<StackTraceInfo> stackTraces = new ArrayList<StackTraceInfo>();
		
		// First pass covers every key of the first dump, comparing it with the same key in the
		// second dump, or 0 when that key is absent.
		for (HanaStack stack : stackHashmap1.values()) {
			if (stack.getStack().length() == 0) {
				continue;
			}
			// Exception
			if (!flameOptions.getOption(FlameGraphOption.SHOW_EXCEPTIONS) && stack.isExceptionStack()) {
				continue;				
			}
			
			//ONLY_SHOW_RUNNING_THREADS
			if (flameOptions.getOption(FlameGraphOption.ONLY_SHOW_RUNNING_THREADS)) {
				if (!isRunningThread(stack.getStack())) {
					continue;
				}
			}
			
			int sample1 = stack.getThreads().size();
			
			int sample2 = 0;

			if (stackHashmap2.get(stack.getStack()) != null) {
				sample2 = stackHashmap2.get(stack.getStack()).getThreads().size();
			}
			
			String realStack = "";
			String threadInfo = "";
			if (flameOptions.getOption(FlameGraphOption.SHOW_THREAD_INFORMATION_IN_DIFF)) {
				// Splits the combined key at its last ';'. For "a;b;Thread: x", realStack is
				// "a;b;" and threadInfo is "Thread: x", so a marker can be placed before the
				// thread frame.
				realStack = stack.getStack().substring(0,stack.getStack().lastIndexOf(';')+1);
				threadInfo = stack.getStack().substring(stack.getStack().lastIndexOf(';')+1);
			}
			
			// Equal counts add one unchanged trace, with both library counts set to that value.
			if (sample1 == sample2) {
				if (flameOptions.getOption(FlameGraphOption.SHOW_THREAD_INFORMATION_IN_DIFF)) {
					stackTraces.add(new StackTraceInfo((realStack + threadInfo).split(";"), sample1, sample1));
				} else {
					stackTraces.add(new StackTraceInfo(stack.getStack().split(";"), sample1, sample1));		
				}
			} else if (sample1 < sample2) {
				// Growth, for example from 3 to 5 threads. This adds the common part (3,3) plus a
				// trace whose last frame carries '+' with counts (0,2).
				stackTraces.add(new StackTraceInfo(stack.getStack().split(";"), sample1, sample1));
				
				if (flameOptions.getOption(FlameGraphOption.SHOW_THREAD_INFORMATION_IN_DIFF)) {
					// With thread info the marker starts the last frame ("a;b;+Thread: x"). In
					// plain mode it is glued onto the last frame ("a;b+"), since no ';' precedes
					// it.
					stackTraces.add(new StackTraceInfo((realStack + "+" + threadInfo).split(";"), 0, sample2 - sample1));
				} else {
					stackTraces.add(new StackTraceInfo((stack.getStack() + "+").split(";"), 0, sample2 - sample1));
				}
			} else {
				// Shrinkage, for example from 5 to 2 threads. This adds the common part (2,2) plus
				// a '-' trace with counts (6,3): the first count is twice the difference, the
				// second the difference itself.
				stackTraces.add(new StackTraceInfo(stack.getStack().split(";"), sample2, sample2));
				if (flameOptions.getOption(FlameGraphOption.SHOW_THREAD_INFORMATION_IN_DIFF)) {
					stackTraces.add(new StackTraceInfo((realStack + "-" + threadInfo).split(";"), (sample1 - sample2)*2, sample1 - sample2));
				} else {
					stackTraces.add(new StackTraceInfo((stack.getStack() + "-").split(";"), (sample1 - sample2)*2, sample1 - sample2));
				}
				
			}
		}

		// Second pass adds stacks found only in the second dump, as pure growth with a first count
		// of 0.
		for (HanaStack stack : stackHashmap2.values()) {
			if (stack.getStack().length() == 0) {
				continue;
			}
			// Exception
			if (!flameOptions.getOption(FlameGraphOption.SHOW_EXCEPTIONS) && stack.isExceptionStack()) {
				continue;				
			}
			
			//ONLY_SHOW_RUNNING_THREADS
			if (flameOptions.getOption(FlameGraphOption.ONLY_SHOW_RUNNING_THREADS)) {
				if (!isRunningThread(stack.getStack())) {
					continue;
				}
			}
			
			// Keys also present in the first dump were already handled by the first pass.
			if (stackHashmap1.get(stack.getStack()) != null) {
				continue;
			}
			
			int sample = stack.getThreads().size();
			
			if (flameOptions.getOption(FlameGraphOption.SHOW_THREAD_INFORMATION_IN_DIFF)) {
				String realStack = stack.getStack().substring(0,stack.getStack().lastIndexOf(';')+1);
				String threadInfo = stack.getStack().substring(stack.getStack().lastIndexOf(';')+1);
				stackTraces.add(new StackTraceInfo((realStack + "+" + threadInfo).split(";"), 0, sample));
			} else {
				stackTraces.add(new StackTraceInfo((stack.getStack() + "+").split(";"), 0, sample));		
			}
		}
		

		// The title is "Diff <first file> -> <second file>". The highlight string is always empty
		// here.
		String flamegraph = runFlameGraphCommand("Diff " + model.getFileName() + " -> " + model2.getFileName(), 
				                                 subTitle,
				                                 "stackDiff", 
				                                  stackTraces, 
				                                  null, 
				                                  "Threads", 
				                                  FlameGraphParameters.colorSchemeHot, 
				                                  flameOptions.getOption(FlameGraphOption.REVERSE_STACK), 
				                                  "",
				                                  scalable,
				                                  inline);
		
		return flamegraph;
	}
	
	/**
	 * Maps a duration to a color step. Up to 600 gives index 0, up to 1800 index 1, up to 3600
	 * index 2. Beyond that, each whole 3600 adds one step on top of 2, capped at 13. For example,
	 * 7200 gives 4, 3601 gives 3, and 50000 gives 13 (15 capped).
	 */
	private String getDurationColor(final long duration) {
		String color;
		if (duration <= 600) {
			color = redScale[0];
		} else if (duration <= 1800) {
			color = redScale[1];
        } else if (duration <= 3600) {
        	color = redScale[2];
		} else {
			int index = (int)(duration / 3600);
			color = redScale[Math.min(redScale.length-1, index+2)];
		}
		
		return color;
	}
	
    /**
     * Builds a graph of thread chains. Each leaf thread that has a parent becomes one trace of
     * weight 1, with frames running from the topmost ancestor down to the leaf. Each frame is
     * tagged with a duration color that the color scheme is given through the "[Color=...]"
     * prefix.
     */
    public String createConcurrencyFlameGraphFile(String filename, String subTitle, String idExtractor, JPanel view, boolean scalable, boolean inline) throws IOException {
    	String flameGraph = "";
		ArrayList<StackTraceInfo> stackTraces = new ArrayList<StackTraceInfo>();
		
		int count=0;
		
        for (HanaThread thread : model.getThreadList()) {
        	// Only threads without children but with a parent start a chain. Parentless single
        	// threads are left out.
        	if (thread.getChildren().isEmpty() && thread.getParentThread() != null) {
				String stack = getThreadInfoString(thread, true);
				long duration = thread.getDuration();
				
				// A duration of 0 still gets a tag (index 0); only negative durations stay
				// untagged.
				if (duration >= 0) {
					stack = "[Color=" + getDurationColor(duration) + "] " + stack;
				}
				// Prepend the parent threads up the chain
				HanaThread currentThread = thread;
				// The visited set ends the walk if a parent link loops back, so a cyclic parent
				// chain cannot spin forever.
				HashSet<HanaThread> visitedThreads = new HashSet<HanaThread>();
				while (currentThread.getParentThread() != null) {
					currentThread = currentThread.getParentThread();
					if (visitedThreads.contains(currentThread)) {
						break;
					}
					visitedThreads.add(currentThread);							
					String threadInfo = getThreadInfoString(currentThread, true);
					// Ancestors are prepended, so after the walk the root ancestor is the first
					// frame and the leaf is the last.
					stack =  threadInfo + ";" + stack;
					
					duration = currentThread.getDuration();
					
					if (duration >= 0) {
						// The tag is added to the front of the whole string, which is where the
						// ancestor frame just prepended sits, so each frame gets its own thread's
						// color.
						stack = "[Color=" + getDurationColor(duration) + "] " + stack;
					}
				}
				
				stackTraces.add(new StackTraceInfo(stack.split(";"), 1));
				count++;
        	}
		}


		// With no chains and a view, the user gets a dialog and the method returns null. Without a
		// view, it only logs and still renders an empty graph.
		if (count == 0 && view != null) {
        	JOptionPane.showMessageDialog(view, "A problem occurs during the concurrency flamegraph generation. No threads with parent found in dump.", "", JOptionPane.INFORMATION_MESSAGE);
			return null;
		} else if (count == 0 && view == null) {
        	Util.trace("A problem occurs during the concurrency Flame Graph generation. No threads with parent found in dump.");
		}
		
		flameGraph = runFlameGraphCommand(model.getFileName(), 
				                          subTitle,
				                          filename, 
				                          stackTraces, 
				                          null, 
				                          "Threads",
				                          new ColorSchemeHana(true), 
				                          false, 
				                          idExtractor,
				                          scalable,
				                          inline);
		return flameGraph;
    }   
    
    /**
     * Reads the M_HEAP_MEMORY table into a map from category path, with frames split on ';', to
     * its exclusive size in MB. It also records in memoryDeviation how much of the root's
     * inclusive size the collected exclusive sizes miss. It throws RuntimeException when the table
     * or its CATEGORY or exclusive-size columns are absent.
     */
    private HashMap<String, Long> createMemHashmap(HanaDumpAnalyzerModel model) {
    	
		HanaStatistic statistic = model.getStatistic("M_HEAP_MEMORY");
		
		if (statistic == null) {
			throw new RuntimeException("Statistic M_HEAP_MEMORY not found.");
		}
		
		int categoryIndex = statistic.getColumnIndex("\"CATEGORY\"");
		int inclusiveSizeIndex = statistic.getColumnIndex("\"INCLUSIVE_SIZE_IN_USE [byte]\"");
		int exlusiveSizeIndex = statistic.getColumnIndex("\"EXCLUSIVE_SIZE_IN_USE [byte]\"");
		
		if (categoryIndex == -1 || exlusiveSizeIndex == -1) {
			throw new RuntimeException("Columns CATEGORY or EXCLUSIVE_SIZE_IN_USE not found.");
		}
		
		long totalMemory  = 0;
		long totalMemoryCaculated  = 0;
		
		HashMap<String, Long> memHashmap = new HashMap<String, Long>();

		// The first row of the table is the header line.
		boolean skipHeader = true;
		for (String line : statistic.getTable()) {
			if (skipHeader) {
				skipHeader = false;
				continue;
			}
			String[] columns = line.split(";");
			
			// The row whose category is the quoted root "/" supplies the inclusive total.
			if (columns[categoryIndex].trim().equals("\"/\"")) {
				totalMemory  = Long.parseLong(columns[inclusiveSizeIndex])/1024/1024;
			}
			
			// Slashes become frame separators and quotes are removed. For example,
			// "\"/Pool/RowEngine\"" becomes ";Pool;RowEngine", which splits into an empty first
			// frame followed by Pool and RowEngine.
			String stack = columns[categoryIndex].replaceAll("/",";").replaceAll("\"","");
			// Integer division to MB truncates: 5,000,000 bytes gives 4 MB, and anything under
			// 1,048,576 bytes gives 0.
			long sizeMB = Long.parseLong(columns[exlusiveSizeIndex])/1024/1024;
			
			// Only the first row for a given path counts, both in the map and in the calculated
			// total.
			if (memHashmap.containsKey(stack)) {
				continue;
			}
			
			memHashmap.put(stack, sizeMB);
			totalMemoryCaculated = totalMemoryCaculated + sizeMB;
		}
		
		// For example, a root total of 1000 MB with 900 MB summed gives 0.1. A root total of 0, or
		// no root row, leaves the field unchanged.
		if (totalMemory != 0) {
			memoryDeviation = (float)(totalMemory - totalMemoryCaculated) / (float)totalMemory;
		}
		
		return memHashmap;
    	
    }
	
    /**
     * One trace per heap category, weighted by its exclusive MB, in the library's memory color
     * scheme under the name "MemoryFlame". It can throw the RuntimeException of createMemHashmap.
     */
    public String createMemoryFlameGraphFile(JPanel view, boolean scalable, boolean inline) throws IOException {
		ArrayList<StackTraceInfo> stackTraces = new ArrayList<StackTraceInfo>();
		
		HashMap<String, Long> memHashmap = createMemHashmap(model);
		
		int count=0;
		for (String stack : memHashmap.keySet()) {
			String[] frames = stack.split(";");
			stackTraces.add(new StackTraceInfo(frames, memHashmap.get(stack)));
			count++;
		}
		
		// Without a view, an empty map still goes to the library and yields an empty graph.
		if (count == 0 && view != null) {
			JOptionPane.showMessageDialog(view, "No memory allocations found in dump.", "", JOptionPane.INFORMATION_MESSAGE);
			return null;
		}
		
		return runFlameGraphCommand(model.getFileName(), 
                                                 "",
                                                 "MemoryFlame", 
                                                 stackTraces, 
                                                 null, 
                                                 "MB",
                                                 FlameGraphParameters.colorSchemeMem, 
                                                 false,
                                                 "",
                                                 scalable,
                                                 inline);
	}
	    
    
	/**
	 * Per-thread total from the active-statements table: the connection ID of the first row seen
	 * for the thread, and the sum of allocated bytes over all its rows. allocatedMemory is updated
	 * in place while that table is read.
	 */
	private static class ActiveStatement {
		private int connectionId;
		private long allocatedMemory;
		
		public ActiveStatement(int connectionId, long allocatedMemory) {
			this.connectionId = connectionId;
			this.allocatedMemory = allocatedMemory;
		}
		
	}
	
	/**
	 * Reads M_ACTIVE_STATEMENTS_ into a map keyed by current thread ID. A missing table or any of
	 * the three required columns gives an empty map rather than an error, and callers treat empty
	 * as "nothing to show".
	 */
	private HashMap<Long, ActiveStatement> createActiveStatementsHashMap() {
		HashMap<Long, ActiveStatement> activeStatementHashMap = new HashMap<Long, FlameGraphAnalyzer.ActiveStatement>();
		
		HanaStatistic statistic = model.getStatistic("M_ACTIVE_STATEMENTS_");
		
		if (statistic == null) {
			return activeStatementHashMap;
		}
		
		int connectionIdIndex = statistic.getColumnIndex("\"CONNECTION_ID\"");
		int threadIndex = statistic.getColumnIndex("\"CURRENT_THREAD_ID\"");
		int allocatedMemoryIndex = statistic.getColumnIndex("\"ALLOCATED_MEMORY_SIZE [byte]\"");
		
		if (connectionIdIndex == -1 || threadIndex == -1 || allocatedMemoryIndex == -1) {
			return activeStatementHashMap;
		}
		
		boolean skipHeader = true;
		for (String line : statistic.getTable()) {
			if (skipHeader) {
				skipHeader = false;
				continue;
			}
			try {
			    final String[] columns = line.split(";");
				int connectionId = Integer.parseInt(columns[connectionIdIndex]);
				long threadId = Long.parseLong(columns[threadIndex]);
				// Negative sizes are clamped to 0 so they cannot reduce a thread's total.
				long allocatedMemory = Math.max(0, Long.parseLong(columns[allocatedMemoryIndex]));
				
				// Several statements on one thread add up: rows of 10 MB and 30 MB for thread 7
				// give 40 MB under key 7.
				ActiveStatement statement = activeStatementHashMap.get(threadId);
				
				if (statement == null) {
					activeStatementHashMap.put(threadId, new ActiveStatement(connectionId, allocatedMemory));
				} else {
					statement.allocatedMemory = statement.allocatedMemory + allocatedMemory;
				}
			} catch (Throwable t) {
				Util.trace("WARNING: Could not parse (" + t.getMessage() + "): " + line);
			}
		}
		
		return activeStatementHashMap;	
	}
	
	/**
	 * Returns the bytes recorded for the thread's ID, but only when the recorded connection ID
	 * equals the thread's own. It returns 0 otherwise, and also when the thread has no entry.
	 */
	private long getAllocatedMemory(final HanaThread thread, final HashMap<Long, ActiveStatement> activeStatementsHashMap) {
		int connectionId = thread.getConnectionId();
		
		long allocatedMemory = 0;
		
		ActiveStatement statement = activeStatementsHashMap.get(thread.getThreadId());
		
		if (statement != null && statement.connectionId == connectionId) {
			allocatedMemory = statement.allocatedMemory;
		}
				
		return allocatedMemory;
	}
	
	/**
	 * Like the concurrency graph, but each frame shows the memory allocated by that thread's
	 * statements and is colored by its share of the largest allocation. As a side effect it sets
	 * totalMemoryOnConnections and may set OOMAnalysisStr.
	 */
	public String createMemoryConcurrencyFlameGraphFile(JPanel view, String idExtractor, boolean scalable, boolean inline) throws IOException {
		HashMap<Long, ActiveStatement> activeStatementsHashMap = createActiveStatementsHashMap();
		
		// An empty statement map returns null without any dialog, even when a view is given.
		if (activeStatementsHashMap.size() == 0) {
			return null;
		}
		
		NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
		long totalAllocatedMemory = 0;
		long maxAllocatedMemory = 0;
		
		for (ActiveStatement statement : activeStatementsHashMap.values()) {
			totalAllocatedMemory += statement.allocatedMemory;
			maxAllocatedMemory = Math.max(maxAllocatedMemory, statement.allocatedMemory);
		}
		
		// Stored in whole MB; for example 3,221,225,472 bytes becomes 3072.
		totalMemoryOnConnections = totalAllocatedMemory / 1024 / 1024;
		
		ArrayList<StackTraceInfo> stackTraces = new ArrayList<StackTraceInfo>();
		boolean memoryAllocationTracked = false;
		
		int count=0;
        for (HanaThread thread : model.getThreadList()) {
			// Every leaf thread is considered here, including those without a parent, unlike the
			// plain concurrency graph.
			if (thread.getChildren().isEmpty()) {
				long allocatedMemory = getAllocatedMemory(thread, activeStatementsHashMap);
				// The color index is allocation / maximum * 13, truncated. For example, 500 MB
				// against a 1000 MB maximum gives 6.5, which becomes index 6. If every allocation
				// is 0, the 0/0 division gives NaN, which casts to index 0.
				String color = redScale[(int)((float)allocatedMemory / (float)maxAllocatedMemory * (redScale.length - 1))];
				memoryAllocationTracked = memoryAllocationTracked || allocatedMemory > 0;
				
				// A parentless leaf is kept only if it holds at least 100 MB (104,857,600 bytes).
				// Threads inside a chain are always kept.
				if (thread.getParentThread() == null && 
					allocatedMemory < 100*1024*1024) {
					continue;
				}

				String stack = getThreadInfoString(thread, true);
				// The frame becomes "[Color=...] 512MB_(25%)_allocated,_" followed by the thread
				// description. The percentage is truncated toward zero and uses the total of all
				// statements.
				stack = "[Color=" + color + "] " + nf.format(allocatedMemory / 1024 / 1024) + "MB_(" + ((int)(100f * (float)allocatedMemory / (float)totalAllocatedMemory)) + "%)_allocated,_" + stack;

				// Prepend the parent threads up the chain
				HanaThread currentThread = thread;
				HashSet<HanaThread> visitedThreads = new HashSet<HanaThread>();
				while (currentThread.getParentThread() != null) {
					currentThread = currentThread.getParentThread();
					
					if (visitedThreads.contains(currentThread)) {
						break;
					}
					visitedThreads.add(currentThread);
										
					String threadInfo = getThreadInfoString(currentThread, true);
					stack =  threadInfo + ";" + stack;
					
					allocatedMemory = getAllocatedMemory(currentThread, activeStatementsHashMap);
					memoryAllocationTracked = memoryAllocationTracked || allocatedMemory > 0;
					color = redScale[(int)((float)allocatedMemory / (float)maxAllocatedMemory * (redScale.length - 1))];
					
					// Only ancestors are tested against the 50% threshold. If several qualify, the
					// last one visited overwrites the message.
					if ((int)(100f * (float)allocatedMemory / (float)totalAllocatedMemory) >= 50) {
						OOMAnalysisStr = "The query from connection boldMarkBegin" + currentThread.getConnectionId() + " boldMarkEnd allocated boldMarkBegin" + nf.format(allocatedMemory / 1024 / 1024) + 
								         "boldMarkEnd MB memory, please check the query: \n\ncodeStyleMarkBegin" + threadInfo + "codeStyleMarkEnd";
					}
					
					
					// The memory prefix goes on the front of the whole string, which is the
					// ancestor frame just prepended.
					stack = "[Color=" + color + "] " + nf.format(allocatedMemory / 1024 / 1024) + "MB_(" + ((int)(100f * (float)allocatedMemory / (float)totalAllocatedMemory)) + "%)_allocated,_"  + stack;
				}
				
				stackTraces.add(new StackTraceInfo(stack.split(";"), 1));
				count++;
			}    		                   	
		}	
	
		// The "no threads" check comes before the tracking check. Both return null only when a
		// view is given; without a view an empty or all-zero graph is still rendered.
		if (count == 0 && view != null) {
			JOptionPane.showMessageDialog(view, "No threads with big memory allocation found in dump.", "", JOptionPane.INFORMATION_MESSAGE);
			return null;
		}
		
		if (!memoryAllocationTracked && view != null) {
			JOptionPane.showMessageDialog(view, "No memory tracking is enabled.", "", JOptionPane.INFORMATION_MESSAGE);
			return null;
		}
		
		String flameGraph = runFlameGraphCommand(model.getFileName(), 
				                                 "",
				                                 "memoryConcurrencyFlameGraph", 
				                                 stackTraces, 
				                                 null, 
				                                 "Threads",
				                                 new ColorSchemeHana(true), 
				                                 false,
				                                 idExtractor,
				                                 scalable,
				                                 inline);
		
		return flameGraph;
	}

	/**
	 * Fills a memory pie in the given container from the active-statements map, one slice per
	 * statement entry holding at least 5% of the total. It returns without adding a chart when the
	 * map is empty, which is how createMemoryPieChart detects "nothing to draw".
	 */
	public void memoryPieConfigureGraph(GraphChartContainer container, final String title) {
		HashMap<Long, ActiveStatement> activeStatementsHashMap = createActiveStatementsHashMap();

		if (activeStatementsHashMap.size() == 0) {
			return;
		}

		long totalAllocatedMemory = 0;
		long maxAllocatedMemory = 0;

		for (ActiveStatement statement : activeStatementsHashMap.values()) {
			totalAllocatedMemory += statement.allocatedMemory;
			maxAllocatedMemory = Math.max(maxAllocatedMemory, statement.allocatedMemory);
		}

		// The chart goes into the static field so that createMemoryPieChart can read its pieces
		// and tooltip provider after this method returns.
		memoryPieChart = new PieGraphChart(container);
		container.addChart(memoryPieChart);
		container.setChartTitle(title);

		// Only the memory pie registers a legend contributor; the workload pies below do not.
		PieGraphLegendContributor legendCreator = new PieGraphLegendContributor( container );
		legendCreator.registerChartLegendContributor(memoryPieChart);

		PieGraphDataSet data = new PieGraphDataSet("Memory Consumption");
		data.setPercentDigits(2);
		data.set3DRepresentation(false);


		for (ActiveStatement statement : activeStatementsHashMap.values()) {
			final long allocatedMemory = statement.allocatedMemory;
			String color = redScale[(int)((float)allocatedMemory / (float)maxAllocatedMemory * (redScale.length - 1))];
			final int connectionID = statement.connectionId;
			// Small entries are left out. For example, 40 MB out of a 1000 MB total is 4% and gets
			// no slice, while 50 MB (5%) does. Slice values are whole MB, labelled "CID: " plus
			// the connection ID.
			if ( ( (float) allocatedMemory / (float) totalAllocatedMemory) >= 0.05f) {
				data.addValue(allocatedMemory / 1024/1024,"CID: " + connectionID, new Color(
								(Integer.valueOf( color.substring( 1, 3 ), 16 )),
								(Integer.valueOf( color.substring( 3, 5 ), 16 )),
								(Integer.valueOf( color.substring( 5, 7 ), 16 ))));
			}

		}

		// The tooltip divides a slice's MB value by this MB total, so both sides of the division
		// use the same unit.
		final long totalallocated = totalAllocatedMemory/1024/1024;

		memoryPieChart.setToolTipsProvider( data, new PieGraphToolTipProvider() {

			@Override
			public String provideToolTip( PieGraphDataSet pie, PiePiece piece ) {
				// The percentage text is cut to its first four characters when it is five or
				// longer. For example, "12.345678" shows as "12.3", while "5.0" stays as it is.
				String percent = String.valueOf(((float) ((piece.getValue() / totalallocated))) * 100f);
				return piece.getName() + " allocated " + String.format("%.2f",piece.getValue()) + " MB ("
						+ (percent.length() >= 5 ? percent.substring(0, 4) : percent) + "%)";
			}

		} );

		memoryPieChart.addGraph(data);

		// The largest slice by percentage is selected when the chart is first shown.
		PiePiece maxPiece = null;
		for (PiePiece piece : data.getPieces()) {
			if (maxPiece == null || piece.getPercent() > maxPiece.getPercent()) {
				maxPiece = piece;
			}
		}

		memoryPieChart.setSelection(data, maxPiece, true, false);

		legendCreator.updateLegend();

	}

	/**
	 * Renders the memory pie at 420x300 and builds memoryPieaddition. That fragment closes an img
	 * tag with a usemap reference and contains one polygon area per slice, carrying hover script
	 * calls and the tooltip text. It returns null when the configure step added no chart.
	 */
	public BufferedImage createMemoryPieChart() throws IOException {

		this.memoryPieaddition = "";
		// The fragment starts in the middle of an img tag, and its map name is always
		// "ChartToolTips-map1". The caller has to supply the opening part of the tag and avoid
		// reusing that map name on the same page.
		this.memoryPieaddition += " title=\"\" border=\"0\" usemap=\"#ChartToolTips-map1\"/>\n" +
				" <map name=\"ChartToolTips-map1\">\n";

		AwtRenderer renderer = new AwtRenderer(420, 300 );
		renderer.setDefaultBackground( Color.LIGHT_GRAY );

		GraphChartContainer container = new GraphChartContainer(renderer);

		memoryPieConfigureGraph(container, "Memory Consumption");

		// On this early return the field holds only the opening part, with no closing map tag.
		if (container.getChartsCount() == 0){
			return null;
		}


		ArrayList<PiePiece> pieces = memoryPieChart.getPieGraph().getDataSet().getPieces();
		PieGraphToolTipProvider toolTipsProvider = memoryPieChart.getToolTipsProvider(memoryPieChart.getPieGraph().getDataSet());

		BufferedImage img = renderer.getImage();

		for (int pieceIdx=0; pieceIdx < pieces.size(); ++pieceIdx) {
			// Slice names go into single-quoted script strings inside a double-quoted attribute,
			// so they are escaped with toScriptAttributeLiteral.
			this.memoryPieaddition += "<area onmouseover=\"highlightFrame('" + toScriptAttributeLiteral(pieces.get(pieceIdx).getName()) + "')\" onmouseout=\"unhighlightFrame('" + toScriptAttributeLiteral(pieces.get(pieceIdx).getName()) +
					"')\" shape=\"poly\" coords=\"";
			Point2D[] path = memoryPieChart.getPieGraph().getArc(pieceIdx).asPath();

			for (int j = 0; j < path.length; ++j) {
				if (j > 0) {
					this.memoryPieaddition+=",";
				}
				final int x = path[j].x;
				// The chart's y coordinate is measured from the bottom and HTML area coordinates
				// from the top, so y is flipped. On the 300-pixel-high image, a path point at
				// y=100 becomes 200.
				final int y = img.getHeight() - path[j].y;
				this.memoryPieaddition += x + "," + y;
			}
			this.memoryPieaddition+="\" title=\"";
			// The tooltip text is passed through Util.encode before going into the title
			// attribute.
			this.memoryPieaddition += Util.encode(toolTipsProvider.provideToolTip(memoryPieChart.getPieGraph().getDataSet(), pieces.get(pieceIdx)));
			this.memoryPieaddition +="\">";
		}

		this.memoryPieaddition += "</map>";

		// The renderer is disposed only after the image and its height have been read.
		renderer.dispose();

		return img;
	}

	/**
	 * Counts rows of M_DEV_CONTEXTS per connection ID, skipping ID -1. Each row counts as one
	 * thread of that connection. It returns null when the table or its CONNECTION_ID column is
	 * missing, which callers must handle.
	 */
	private HashMap<Long, Integer> threadsCounterforConnection() {
		HashMap<Long, Integer> threadsCounter = new HashMap<Long, Integer>(); // <connectionId, threads counter>

		HanaStatistic statistic = model.getStatistic("M_DEV_CONTEXTS");
		if (statistic == null) {
			return null;
		}

		int connectionIdIndex = statistic.getColumnIndex("\"CONNECTION_ID\"");
		if (connectionIdIndex == -1) {
			return null;
		}

		boolean skipHeader = true;
		for (String line : statistic.getTable()) {
			if (skipHeader) {
				skipHeader = false;
				continue;
			}
			try {
				String[] columns = line.split(";");

				Long connectionid = Long.parseLong(columns[connectionIdIndex]);

				if (connectionid != -1) {
					if (threadsCounter.containsKey(connectionid)) {
						int count = threadsCounter.get(connectionid);
						// Arguments are evaluated left to right, so the old count is passed as the
						// expected value and the incremented count as the new one; for example 2
						// is replaced by 3.
						threadsCounter.replace(connectionid, count, ++count);
					} else {
						threadsCounter.put(connectionid, 1);
					}
				}
			} catch (Throwable t) {
				Util.trace("WARNING: Could not parse: " + line);
			}
		}
		return threadsCounter;
	}


	/**
	 * Sums, per application name, the thread counts of connections that have at least one thread.
	 * The connection status must not contain "Running" and the application field must be
	 * non-empty. It returns null when M_CONNECTIONS_ or a required column is missing.
	 */
	private HashMap<String, Integer> applicationCounter() {

			HashMap<String, Integer> applicationCounterHashmap = new HashMap<String, Integer>();

			HashMap<Long, Integer> threadsCount = threadsCounterforConnection(); // <connectionId, count>

			HanaStatistic statistic = model.getStatistic("M_CONNECTIONS_");
			if (statistic == null) {
				return null;
			}

			int connectionIndex = statistic.getColumnIndex("\"CONNECTION_ID\"");
			int connectionStatusIndex = statistic.getColumnIndex("\"CONNECTION_STATUS\"");
			int applicationStatusIndex = statistic.getColumnIndex("\"APPLICATION\"");

			if (connectionIndex == -1 || connectionStatusIndex == -1 || applicationStatusIndex == -1) {
				return null;
			}

			boolean skipHeader = true;
			for (String line : statistic.getTable()) {
				if (skipHeader) {
					skipHeader = false;
					continue;
				}
				try {
					String[] columns = line.split(";");

					String connectionStatus = columns[connectionStatusIndex];
					String application = columns[applicationStatusIndex].replace("\"", "");
					Long connectionId = Long.parseLong(columns[connectionIndex]);

					int threadCount = 0;
					// If threadsCounterforConnection returned null, this call throws inside the
					// try. Every row is then logged as unparsable and the result is an empty map.
					if (threadsCount.containsKey(connectionId)) {
						threadCount = threadsCount.get(connectionId);
					}

					if (threadCount > 0) {
						// Quotes are stripped from the application name before the empty check, so
						// a quoted empty field "\"\"" is treated as no application.
						if (!connectionStatus.contains("Running") && !application.equals("")) {
							if (applicationCounterHashmap.containsKey(application)) {
								int count = applicationCounterHashmap.get(application) + threadCount;
								applicationCounterHashmap.replace(application, count);
							} else {
								applicationCounterHashmap.put(application, threadCount);
							}
						}
					}
				} catch (Throwable t) {
					Util.trace("WARNING: Could not parse: " + line);
				}
			}

			return applicationCounterHashmap;

	}

	/**
	 * Same counting as applicationCounter, but keyed by "application - application user".
	 */
	private HashMap<String, Integer> applicationUserCounter() {

		HashMap<String, Integer> applicationCounterHashmap = new HashMap<String, Integer>();

		HashMap<Long, Integer> threadsCount = threadsCounterforConnection(); // <connectionId, count>

		HanaStatistic statistic = model.getStatistic("M_CONNECTIONS_");
		if (statistic == null) {
			return null;
		}

		int connectionIndex = statistic.getColumnIndex("\"CONNECTION_ID\"");
		int connectionStatusIndex = statistic.getColumnIndex("\"CONNECTION_STATUS\"");
		int applicationStatusIndex = statistic.getColumnIndex("\"APPLICATION\"");
		int applicationuserStatusIndex = statistic.getColumnIndex("\"APPLICATIONUSER\"");

		if (connectionIndex == -1 || connectionStatusIndex == -1 || applicationStatusIndex == -1) {
			return null;
		}

		boolean skipHeader = true;
		for (String line : statistic.getTable()) {
			if (skipHeader) {
				skipHeader = false;
				continue;
			}
			try {
				String[] columns = line.split(";");

				String connectionStatus = columns[connectionStatusIndex];
				String application = columns[applicationStatusIndex].replace("\"", "");
				Long connectionId = Long.parseLong(columns[connectionIndex]);

				int threadCount = 0;
				if (threadsCount.containsKey(connectionId)) {
					threadCount = threadsCount.get(connectionId);
				}

				if (threadCount > 0) {
					if (!connectionStatus.contains("Running") && !application.equals("")) {
						// Only the application part has its quotes stripped; the user column is
						// used as read. If the APPLICATIONUSER column is absent, its index is -1
						// and each row fails inside the try and is logged.
						String key = application + " - " + columns[applicationuserStatusIndex];
						if (applicationCounterHashmap.containsKey(key)) {
							int count = applicationCounterHashmap.get(key) + threadCount;
							applicationCounterHashmap.replace(key, count);
						} else {
							applicationCounterHashmap.put(key, threadCount);
						}

					}
				}
			} catch (Throwable t) {
				Util.trace("WARNING: Could not parse: " + line);
			}
		}

		return applicationCounterHashmap;

	}

	/**
	 * Same counting as applicationCounter, but keyed by "application - application source".
	 */
	private HashMap<String, Integer> applicationSourceCounter() {

		HashMap<String, Integer> applicationCounterHashmap = new HashMap<String, Integer>();

		HashMap<Long, Integer> threadsCount = threadsCounterforConnection(); // <connectionId, count>

		HanaStatistic statistic = model.getStatistic("M_CONNECTIONS_");
		if (statistic == null) {
			return null;
		}

		int connectionIndex = statistic.getColumnIndex("\"CONNECTION_ID\"");
		int connectionStatusIndex = statistic.getColumnIndex("\"CONNECTION_STATUS\"");
		int applicationStatusIndex = statistic.getColumnIndex("\"APPLICATION\"");
		int applicationSourceStatusIndex = statistic.getColumnIndex("\"APPLICATION_SOURCE\"");

		if (connectionIndex == -1 || connectionStatusIndex == -1 || applicationStatusIndex == -1) {
			return null;
		}

		boolean skipHeader = true;
		for (String line : statistic.getTable()) {
			if (skipHeader) {
				skipHeader = false;
				continue;
			}
			try {
				String[] columns = line.split(";");

				String connectionStatus = columns[connectionStatusIndex];
				String application = columns[applicationStatusIndex].replace("\"", "");
				Long connectionId = Long.parseLong(columns[connectionIndex]);

				int threadCount = 0;
				if (threadsCount.containsKey(connectionId)) {
					threadCount = threadsCount.get(connectionId);
				}

				if (threadCount > 0) {
					if (!connectionStatus.contains("Running") && !application.equals("")) {
						// The source column keeps its quotes. If it is absent, each row fails
						// inside the try and is logged.
						String key = application + " - " + columns[applicationSourceStatusIndex];
						if (applicationCounterHashmap.containsKey(key)) {
							int count = applicationCounterHashmap.get(key) + threadCount;
							applicationCounterHashmap.replace(key, count);
						} else {
							applicationCounterHashmap.put(key, threadCount);
						}

					}
				}
			} catch (Throwable t) {
				Util.trace("WARNING: Could not parse: " + line);
			}
		}

		return applicationCounterHashmap;

	}

	/**
	 * Builds the application pie from applicationCounter. It adds no chart when the counter is
	 * null or empty, and createApplicationWorkLoadPieChart checks for that.
	 */
	public void applicationWorkLoadPieConfigureGraph(GraphChartContainer container, final String title) {
		HashMap<String, Integer> applicationCounterHashmap = applicationCounter();

		if (applicationCounterHashmap == null || applicationCounterHashmap.size() == 0) {
			return;
		}

		int totalConnectionCount = 0;
		int maxConnectionCount = 0;

		for (int count : applicationCounterHashmap.values()) {
			totalConnectionCount += count;
			maxConnectionCount = Math.max(maxConnectionCount, count);
		}

		applicationPieChart = new PieGraphChart(container);
		container.addChart(applicationPieChart);
		container.setChartTitle(title);

		PieGraphDataSet data = new PieGraphDataSet("Application WorkLoad");
		data.setPercentDigits(2);
		data.set3DRepresentation(false);

		for (String applicationName: applicationCounterHashmap.keySet()) {
			int applicationCount = applicationCounterHashmap.get(applicationName);
			// The color is count / largest count * 13. The largest slice always gets index 13; for
			// example, 3 threads against a maximum of 12 gives index 3.
			String color = redScale[(int) ((float) applicationCount / maxConnectionCount * (redScale.length - 1))];
			data.addValue(applicationCount,"application: " + applicationName, new Color(
							(Integer.valueOf(color.substring(1, 3), 16)),
							(Integer.valueOf(color.substring(3, 5), 16)),
							(Integer.valueOf(color.substring(5, 7), 16))));
		}

		final int totalConnection = totalConnectionCount;

		applicationPieChart.setToolTipsProvider( data, new PieGraphToolTipProvider() {

			@Override
			public String provideToolTip( PieGraphDataSet pie, PiePiece piece ) {
				// Percentages are relative to the summed thread counts of all slices and are
				// truncated to four characters in the same way as the memory tooltip.
				String percent = String.valueOf(((float) ((piece.getValue() / totalConnection))) * 100f);
				return String.format("%.0f",piece.getValue()) + " threads (" + (percent.length() >= 5 ? percent.substring(0, 4) : percent) + "%) are running the " + piece.getName();
			}

		} );

		applicationPieChart.addGraph(data);

		PiePiece maxPiece = null;
		for (PiePiece piece : data.getPieces()) {
			if (maxPiece == null || piece.getPercent() > maxPiece.getPercent()) {
				maxPiece = piece;
			}
		}

		applicationPieChart.setSelection(data, maxPiece, true, false);

	}

	/**
	 * Same layout as the application pie, fed by applicationUserCounter, with slices labelled
	 * "application user: ".
	 */
	public void applicationUserWorkLoadPieConfigureGraph(GraphChartContainer container, final String title) {
		HashMap<String, Integer> applicationCounterHashmap = applicationUserCounter();

		if (applicationCounterHashmap == null || applicationCounterHashmap.size() == 0) {
			return;
		}

		int totalConnectionCount = 0;
		int maxConnectionCount = 0;

		for (int count : applicationCounterHashmap.values()) {
			totalConnectionCount += count;
			maxConnectionCount = Math.max(maxConnectionCount, count);
		}

		applicationUserPieChart = new PieGraphChart(container);
		container.addChart(applicationUserPieChart);
		container.setChartTitle(title);

		PieGraphDataSet data = new PieGraphDataSet("Application User WorkLoad");
		data.setPercentDigits(2);
		data.set3DRepresentation(false);

		for (String applicationName: applicationCounterHashmap.keySet()) {
			int applicationCount = applicationCounterHashmap.get(applicationName);
			String color = redScale[(int) ((float) applicationCount / maxConnectionCount * (redScale.length - 1))];
			data.addValue(applicationCount,"application user: " + applicationName, new Color(
					(Integer.valueOf(color.substring(1, 3), 16)),
					(Integer.valueOf(color.substring(3, 5), 16)),
					(Integer.valueOf(color.substring(5, 7), 16))));
		}

		final int totalConnection = totalConnectionCount;

		applicationUserPieChart.setToolTipsProvider( data, new PieGraphToolTipProvider() {

			@Override
			public String provideToolTip( PieGraphDataSet pie, PiePiece piece ) {
				String percent = String.valueOf(((float) ((piece.getValue() / totalConnection))) * 100f);
				return String.format("%.0f",piece.getValue()) + " threads (" + (percent.length() >= 5 ? percent.substring(0, 4) : percent) + "%) are from the " + piece.getName();
			}

		} );

		applicationUserPieChart.addGraph(data);

		PiePiece maxPiece = null;
		for (PiePiece piece : data.getPieces()) {
			if (maxPiece == null || piece.getPercent() > maxPiece.getPercent()) {
				maxPiece = piece;
			}
		}

		applicationUserPieChart.setSelection(data, maxPiece, true, false);

	}

	/**
	 * Same layout as the application pie, fed by applicationSourceCounter, with slices labelled
	 * "application source: ".
	 */
	public void applicationSourceWorkLoadPieConfigureGraph(GraphChartContainer container, final String title) {
		HashMap<String, Integer> applicationCounterHashmap = applicationSourceCounter();

		if (applicationCounterHashmap == null || applicationCounterHashmap.size() == 0) {
			return;
		}

		int totalConnectionCount = 0;
		int maxConnectionCount = 0;

		for (int count : applicationCounterHashmap.values()) {
			totalConnectionCount += count;
			maxConnectionCount = Math.max(maxConnectionCount, count);
		}

		applicationSourcePieChart = new PieGraphChart(container);
		container.addChart(applicationSourcePieChart);
		container.setChartTitle(title);

		PieGraphDataSet data = new PieGraphDataSet("Application Source WorkLoad");
		data.setPercentDigits(2);
		data.set3DRepresentation(false);

		for (String applicationName: applicationCounterHashmap.keySet()) {
			int applicationCount = applicationCounterHashmap.get(applicationName);
			String color = redScale[(int) ((float) applicationCount / maxConnectionCount * (redScale.length - 1))];
			data.addValue(applicationCount,"application source: " + applicationName, new Color(
					(Integer.valueOf(color.substring(1, 3), 16)),
					(Integer.valueOf(color.substring(3, 5), 16)),
					(Integer.valueOf(color.substring(5, 7), 16))));
		}

		final int totalConnection = totalConnectionCount;

		applicationSourcePieChart.setToolTipsProvider( data, new PieGraphToolTipProvider() {

			@Override
			public String provideToolTip( PieGraphDataSet pie, PiePiece piece ) {
				String percent = String.valueOf(((float) ((piece.getValue() / totalConnection))) * 100f);
				return String.format("%.0f",piece.getValue()) + " threads (" + (percent.length() >= 5 ? percent.substring(0, 4) : percent) + "%) are from the " + piece.getName();
			}

		} );

		applicationSourcePieChart.addGraph(data);

		PiePiece maxPiece = null;
		for (PiePiece piece : data.getPieces()) {
			if (maxPiece == null || piece.getPercent() > maxPiece.getPercent()) {
				maxPiece = piece;
			}
		}

		applicationSourcePieChart.setSelection(data, maxPiece, true, false);

	}

	/**
	 * Same rendering and image-map building as createMemoryPieChart, for the application pie. It
	 * returns null when no chart was configured.
	 */
	public BufferedImage createApplicationWorkLoadPieChart(final int mapcount) throws IOException {

		this.applicationPieaddition = "";
		// The caller's mapcount makes the map name unique; for example, 2 gives
		// "#ChartToolTips-map2".
		this.applicationPieaddition += " title=\"\" border=\"0\" usemap=\"#ChartToolTips-map" + mapcount + "\"/>\n" +
				" <map name=\"ChartToolTips-map" + mapcount + "\">\n";

		AwtRenderer renderer = new AwtRenderer(420, 300 );
		renderer.setDefaultBackground( Color.LIGHT_GRAY );

		GraphChartContainer container = new GraphChartContainer(renderer);

		applicationWorkLoadPieConfigureGraph(container, "Application WorkLoad");

		if (container.getChartsCount() == 0){
			return null;
		}

		ArrayList<PiePiece> pieces = applicationPieChart.getPieGraph().getDataSet().getPieces();


		PieGraphToolTipProvider toolTipsProvider = applicationPieChart.getToolTipsProvider(applicationPieChart.getPieGraph().getDataSet());

		BufferedImage img = renderer.getImage();

		for (int pieceIdx=0; pieceIdx < pieces.size(); ++pieceIdx) {
			this.applicationPieaddition += "<area onmouseover=\"highlightFrame('" + toScriptAttributeLiteral(pieces.get(pieceIdx).getName()) + "')\" onmouseout=\"unhighlightFrame('" + toScriptAttributeLiteral(pieces.get(pieceIdx).getName()) +
					"')\" shape=\"poly\" coords=\"";
			Point2D[] path = applicationPieChart.getPieGraph().getArc(pieceIdx).asPath();

			for (int j = 0; j < path.length; ++j) {
				if (j > 0) {
					this.applicationPieaddition+=",";
				}
				final int x = path[j].x;
				final int y = img.getHeight() - path[j].y;
				this.applicationPieaddition += x + "," + y;
			}
			this.applicationPieaddition+="\" title=\"";
			this.applicationPieaddition += Util.encode(toolTipsProvider.provideToolTip(applicationPieChart.getPieGraph().getDataSet(), pieces.get(pieceIdx)));
			this.applicationPieaddition +="\">";
		}

		this.applicationPieaddition += "</map>";

		renderer.dispose();

		return img;

	}

	/**
	 * Same rendering as createApplicationWorkLoadPieChart for the application-user pie, with the
	 * fragment stored in applicationUserPieaddition.
	 */
	public BufferedImage createApplicationUserWorkLoadPieChart(final int mapcount) throws IOException {

		this.applicationUserPieaddition = "";
		this.applicationUserPieaddition += " title=\"\" border=\"0\" usemap=\"#ChartToolTips-map" + mapcount + "\"/>\n" +
				" <map name=\"ChartToolTips-map" + mapcount + "\">\n";

		AwtRenderer renderer = new AwtRenderer(420, 300 );
		renderer.setDefaultBackground( Color.LIGHT_GRAY );

		GraphChartContainer container = new GraphChartContainer(renderer);

		applicationUserWorkLoadPieConfigureGraph(container, "Application User WorkLoad");

		if (container.getChartsCount() == 0){
			return null;
		}

		ArrayList<PiePiece> pieces = applicationUserPieChart.getPieGraph().getDataSet().getPieces();


		PieGraphToolTipProvider toolTipsProvider = applicationUserPieChart.getToolTipsProvider(applicationUserPieChart.getPieGraph().getDataSet());

		BufferedImage img = renderer.getImage();

		for (int pieceIdx=0; pieceIdx < pieces.size(); ++pieceIdx) {
			this.applicationUserPieaddition += "<area onmouseover=\"highlightFrame('" + toScriptAttributeLiteral(pieces.get(pieceIdx).getName()) + "')\" onmouseout=\"unhighlightFrame('" + toScriptAttributeLiteral(pieces.get(pieceIdx).getName()) +
					"')\" shape=\"poly\" coords=\"";
			Point2D[] path = applicationUserPieChart.getPieGraph().getArc(pieceIdx).asPath();

			for (int j = 0; j < path.length; ++j) {
				if (j > 0) {
					this.applicationUserPieaddition+=",";
				}
				final int x = path[j].x;
				final int y = img.getHeight() - path[j].y;
				this.applicationUserPieaddition += x + "," + y;
			}
			this.applicationUserPieaddition+="\" title=\"";
			this.applicationUserPieaddition += Util.encode(toolTipsProvider.provideToolTip(applicationUserPieChart.getPieGraph().getDataSet(), pieces.get(pieceIdx)));
			this.applicationUserPieaddition +="\">";
		}

		this.applicationUserPieaddition += "</map>";

		renderer.dispose();

		return img;

	}

	/**
	 * Same rendering as createApplicationWorkLoadPieChart for the application-source pie, with the
	 * fragment stored in applicationSourcePieaddition.
	 */
	public BufferedImage createApplicationSourceWorkLoadPieChart(final int mapcount) throws IOException {

		this.applicationSourcePieaddition = "";
		this.applicationSourcePieaddition += " title=\"\" border=\"0\" usemap=\"#ChartToolTips-map" + mapcount + "\"/>\n" +
				" <map name=\"ChartToolTips-map" + mapcount + "\">\n";

		AwtRenderer renderer = new AwtRenderer(420, 300 );
		renderer.setDefaultBackground( Color.LIGHT_GRAY );

		GraphChartContainer container = new GraphChartContainer(renderer);

		applicationSourceWorkLoadPieConfigureGraph(container, "Application Source WorkLoad");

		if (container.getChartsCount() == 0){
			return null;
		}

		ArrayList<PiePiece> pieces = applicationSourcePieChart.getPieGraph().getDataSet().getPieces();


		PieGraphToolTipProvider toolTipsProvider = applicationSourcePieChart.getToolTipsProvider(applicationSourcePieChart.getPieGraph().getDataSet());

		BufferedImage img = renderer.getImage();

		for (int pieceIdx=0; pieceIdx < pieces.size(); ++pieceIdx) {
			this.applicationSourcePieaddition += "<area onmouseover=\"highlightFrame('" + toScriptAttributeLiteral(pieces.get(pieceIdx).getName()) + "')\" onmouseout=\"unhighlightFrame('" + toScriptAttributeLiteral(pieces.get(pieceIdx).getName()) +
					"')\" shape=\"poly\" coords=\"";
			Point2D[] path = applicationSourcePieChart.getPieGraph().getArc(pieceIdx).asPath();

			for (int j = 0; j < path.length; ++j) {
				if (j > 0) {
					this.applicationSourcePieaddition+=",";
				}
				final int x = path[j].x;
				final int y = img.getHeight() - path[j].y;
				this.applicationSourcePieaddition += x + "," + y;
			}
			this.applicationSourcePieaddition+="\" title=\"";
			this.applicationSourcePieaddition += Util.encode(toolTipsProvider.provideToolTip(applicationSourcePieChart.getPieGraph().getDataSet(), pieces.get(pieceIdx)));
			this.applicationSourcePieaddition +="\">";
		}

		this.applicationSourcePieaddition += "</map>";

		renderer.dispose();

		return img;

	}

	/**
	 * Sums thread counts per current statement hash over connections that are not "Running" and
	 * have a non-empty hash and at least one thread. It also rebuilds statementHashMap with the
	 * text of each hash. It returns null when M_CONNECTIONS_ or a required column is missing; in
	 * that case statementHashMap has not been replaced.
	 */
	public HashMap<String, Integer> statementCounter() {
		
		HashMap<String, Integer> satementCounterHashmap = new HashMap<String, Integer>(); // <statementHash, threads counter>

		HanaStatistic statistic = model.getStatistic("M_CONNECTIONS_");
		if (statistic == null) {
			return null;
		}
		
		// The map is replaced before any row is read, so the tooltip and message lookups always
		// see only the current call's statements.
		statementHashMap = new HashMap<String, String>();

		HashMap<Long, Integer> threadsCount = threadsCounterforConnection(); // <connectionId, count>

		int connectionIdIndex = statistic.getColumnIndex("\"CONNECTION_ID\"");
		int connectionStatusIndex = statistic.getColumnIndex("\"CONNECTION_STATUS\"");
		int statementHashIndex = statistic.getColumnIndex("\"CURRENT_STATEMENT_HASH\"");
		int statementStringIndex = statistic.getColumnIndex("\"CURRENT_STATEMENT_STRING\"");

		if (connectionIdIndex == -1 || connectionStatusIndex == -1 || statementHashIndex == -1) {
			return null;
		}

		boolean skipHeader = true;
		for (String line : statistic.getTable()) {
			if (skipHeader) {
				skipHeader = false;
				continue;
			}
			try {

				String[] tmpColumns = line.split(";");
				ArrayList<String> columns = new ArrayList<String>();
				String statementstr = "";
				Boolean spend = false;
				int spBeginIndex;
				// Rejoins a procedure body that the ';' split broke apart. From a piece containing
				// "DO BEGIN", the pieces are concatenated without separators until one ends in
				// "END". For example, pieces "1","x","DO BEGIN a"," b END","h" give the columns
				// "1","x","DO BEGIN a b END". The loop stops before the final piece, so "h" is not
				// copied.
				for (int i = 0; i < tmpColumns.length-1; i++){
					if (tmpColumns[i].contains("DO BEGIN")){
						spBeginIndex = i;
						for (int j = 0; j < tmpColumns.length-spBeginIndex-1; j++){
							statementstr += tmpColumns[i];
							if (tmpColumns[i].trim().endsWith("END")) spend = true;
							if (spend){
								columns.add(statementstr);
								break;
							}
							i++;
						}
					}else{
						columns.add(tmpColumns[i]);
					}
				}

				long connectionId = Long.parseLong(columns.get(connectionIdIndex));
				String connectionStatus = columns.get(connectionStatusIndex);
				String statementHash = columns.get(statementHashIndex).replace("\"","");

				// A null thread-count map makes the lookup below throw inside the try, so each row
				// is logged and skipped.
				if (!connectionStatus.contains("Running") && !statementHash.equals("")) {
					int currentThreadsCount = 0;
					if (threadsCount.containsKey(connectionId)) {
						currentThreadsCount = threadsCount.get(connectionId);
					}

					if (currentThreadsCount > 0){
						if (satementCounterHashmap.containsKey(statementHash)) {
							int count = satementCounterHashmap.get(statementHash) + currentThreadsCount;
							satementCounterHashmap.replace(statementHash, count);
						} else {
							// The statement text is stored only the first time a hash is seen, and
							// a missing text column makes the row fail inside the try. Quotes are
							// stripped from the text.
							satementCounterHashmap.put(statementHash, currentThreadsCount);
							String statementStr = columns.get(statementStringIndex).replace("\"","");
							statementHashMap.put(statementHash,statementStr);
						}
					}
				}

			}catch(Throwable t){
				Util.trace("WARNING: Could not parse: " + line);
			}
		}

		return satementCounterHashmap;

	}
	
	/**
	 * Builds the statement pie from statementCounter, labelling each slice with its bare hash. It
	 * also sets overloadedBySingleStatementStr when one statement accounts for more than half of
	 * all counted threads.
	 */
	public void statementWorkLoadPieConfigureGraph(GraphChartContainer container, final String title) {
		overloadedBySingleStatementStr = "";
		HashMap<String, Integer> statementCounterHashmap = statementCounter();

		if (statementCounterHashmap == null || statementCounterHashmap.size() == 0) {
			return;
		}

		int totalThreadsCount = 0;
		int maxThreadsCount = 0;

		for (int count : statementCounterHashmap.values()) {
			totalThreadsCount += count;
			maxThreadsCount = Math.max(maxThreadsCount, count);
		}

		statementPieChart = new PieGraphChart(container);
		container.addChart(statementPieChart);
		container.setChartTitle(title);

		PieGraphDataSet data = new PieGraphDataSet("Statement WorkLoad");
		data.setPercentDigits(2);
		data.set3DRepresentation(false);

		for (String statementHash: statementCounterHashmap.keySet()) {
			int statementCount = statementCounterHashmap.get(statementHash);
			String color = redScale[(int) ((float) statementCount / maxThreadsCount * (redScale.length - 1))];
			data.addValue(statementCount,statementHash, new Color(
					(Integer.valueOf(color.substring(1, 3), 16)),
					(Integer.valueOf(color.substring(3, 5), 16)),
					(Integer.valueOf(color.substring(5, 7), 16))));
			
			// At most one hash can exceed half of the total, so the first match stays. For
			// example, counts 6, 3 and 1 out of 10 give 0.6 for the first, which qualifies; a
			// share of exactly 0.5 does not.
			if (overloadedBySingleStatementStr.length() < 1) {
				overloadedBySingleStatementStr = (float) statementCount / totalThreadsCount > 0.5 ? (statementHashMap.get(statementHash) + " with statement hash: " + statementHash) : "";
			}
		}

		final int totalThreads = totalThreadsCount;

		statementPieChart.setToolTipsProvider( data, new PieGraphToolTipProvider() {

			@Override
			public String provideToolTip( PieGraphDataSet pie, PiePiece piece ) {
				// Computes the same four-character percentage as the other tooltips and looks up
				// the statement text by the slice name, which is the hash.
				String percent = (String.valueOf(((float) ((piece.getValue() / totalThreads))) * 100f).length() >= 5) ? String.valueOf(((float) ((piece.getValue() / totalThreads))) * 100f).substring(0, 4) :  String.valueOf(((float) ((piece.getValue() / totalThreads))) * 100f);
				return String.format("%.0f",piece.getValue()) + " threads (" + percent + "%)" + " are executing the statement: " + statementHashMap.get(piece.getName()) + " with statement hash: " + piece.getName();
			}

		} );

		statementPieChart.addGraph(data);

		PiePiece maxPiece = null;
		for (PiePiece piece : data.getPieces()) {
			if (maxPiece == null || piece.getPercent() > maxPiece.getPercent()) {
				maxPiece = piece;
			}
		}

		statementPieChart.setSelection(data, maxPiece, true, false);

	}

	/**
	 * Same rendering as the application pies, for the statement pie, with the fragment stored in
	 * statementPieaddition.
	 */
	public BufferedImage createStatementWorkLoadPieChart(final int mapcount) throws IOException {

		this.statementPieaddition = "";
		this.statementPieaddition += " title=\"\" border=\"0\" usemap=\"#ChartToolTips-map" + mapcount + "\"/>\n" +
				" <map name=\"ChartToolTips-map" + mapcount + "\">\n";

		AwtRenderer renderer = new AwtRenderer(420, 300 );
		renderer.setDefaultBackground( Color.LIGHT_GRAY );

		GraphChartContainer container = new GraphChartContainer(renderer);

		statementWorkLoadPieConfigureGraph(container, "Statement WorkLoad");

		if (container.getChartsCount() == 0){
			return null;
		}

		ArrayList<PiePiece> pieces = statementPieChart.getPieGraph().getDataSet().getPieces();

		PieGraphToolTipProvider toolTipsProvider = statementPieChart.getToolTipsProvider(statementPieChart.getPieGraph().getDataSet());

		BufferedImage img = renderer.getImage();

		for (int pieceIdx=0; pieceIdx < pieces.size(); ++pieceIdx) {
			this.statementPieaddition += "<area onmouseover=\"highlightFrame('" + toScriptAttributeLiteral(pieces.get(pieceIdx).getName()) + "')\" onmouseout=\"unhighlightFrame('" + toScriptAttributeLiteral(pieces.get(pieceIdx).getName()) +
					"')\" shape=\"poly\" coords=\"";
			Point2D[] path = statementPieChart.getPieGraph().getArc(pieceIdx).asPath();

			for (int j = 0; j < path.length; ++j) {
				if (j > 0) {
					this.statementPieaddition+=",";
				}
				final int x = path[j].x;
				final int y = img.getHeight() - path[j].y;
				this.statementPieaddition += x + "," + y;
			}
			this.statementPieaddition+="\" title=\"";
			this.statementPieaddition += Util.encode(toolTipsProvider.provideToolTip(statementPieChart.getPieGraph().getDataSet(), pieces.get(pieceIdx)));
			this.statementPieaddition +="\">";
		}

		this.statementPieaddition += "</map>";

		renderer.dispose();

		return img;

	}
	
	/**
	 * Heap diff between this model (before) and model2 (after), in MB per category path, using the
	 * same '+'/'-' scheme as createDiffFlameGraphFile. It can throw the RuntimeException of
	 * createMemHashmap for either model.
	 */
	public String createDiffMemoryFlameGraphFile(final HanaDumpFile diffFile, HanaDumpAnalyzerModel model2, boolean scalable, boolean inline) throws IOException {
		
		HashMap<String, Long> memHashmap1 = createMemHashmap(model);
		// This second call runs last, so memoryDeviation ends up describing model2 whenever
		// model2's root total is non-zero.
		HashMap<String, Long> memHashmap2 = createMemHashmap(model2);
		
		ArrayList<StackTraceInfo> stackTraces = new ArrayList<StackTraceInfo>();
				
		for (String stack : memHashmap1.keySet()) {
			long sample1 = memHashmap1.get(stack);
			long sample2 = 0;
			
			if (memHashmap2.get(stack) != null) {
				sample2 = memHashmap2.get(stack);
			}
			
			// For example, a path at 100 MB before and 150 MB after adds (100,100) plus "path+"
			// with (0,50). At 150 before and 100 after it adds (100,100) plus "path-" with
			// (100,50).
			if (sample1 == sample2) {
				stackTraces.add(new StackTraceInfo(stack.split(";"), sample1, sample1));
			} else if (sample1 < sample2) {
				stackTraces.add(new StackTraceInfo(stack.split(";"), sample1, sample1));
				stackTraces.add(new StackTraceInfo((stack + "+").split(";"), 0, sample2 - sample1));
			} else {
				stackTraces.add(new StackTraceInfo(stack.split(";"), sample2, sample2));
				stackTraces.add(new StackTraceInfo((stack + "-").split(";"), (sample1 - sample2)*2, sample1 - sample2));
			}
			
		}
		
		// Paths that exist only in the second dump are added as pure growth.
		for (String stack : memHashmap2.keySet()) {
			if (memHashmap1.get(stack) == null) {
				long sample = memHashmap2.get(stack);
				stackTraces.add(new StackTraceInfo((stack + "+").split(";"), 0, sample));
			}
		}
		
		String flamegraph = runFlameGraphCommand("Diff " + model.getFileName() + " -> " + model2.getFileName(), 
				                                 "",
				                                 "memoryDiff", 
				                                  stackTraces, 
				                                  null, 
				                                  "MB", 
				                                  FlameGraphParameters.colorSchemeMem, 
				                                  false, 
				                                  "",
				                                  scalable,
				                                  inline);
		
		return flamegraph;
	}

	/**
	 * Empty until createMemoryConcurrencyFlameGraphFile finds a qualifying ancestor, and never
	 * cleared by that method afterwards.
	 */
	public String getOOMAnalysisStr() {
		return OOMAnalysisStr;
	}

    /**
     * Valid after statementWorkLoadPieConfigureGraph, directly or through
     * createStatementWorkLoadPieChart; it is "" when no statement has more than half of the
     * threads.
     */
    public String getOverloadedBySingleStatementStr() {
		return overloadedBySingleStatementStr;
	}

	/**
	 * Null until createMemoryPieChart has run at least once.
	 */
	public String getMemoryPieaddition() {
		return memoryPieaddition;
	}

	/**
	 * Null until createApplicationWorkLoadPieChart has run at least once.
	 */
	public String getApplicationPieaddition() {
		return applicationPieaddition;
	}

	/**
	 * Null until createApplicationUserWorkLoadPieChart has run at least once.
	 */
	public String getApplicationUserPieaddition() {
		return applicationUserPieaddition;
	}

	/**
	 * Null until createApplicationSourceWorkLoadPieChart has run at least once.
	 */
	public String getApplicationSourcePieaddition() {
		return applicationSourcePieaddition;
	}

	/**
	 * Null until createStatementWorkLoadPieChart has run at least once.
	 */
	public String getStatementPieaddition() {
		return statementPieaddition;
	}

	/**
	 * Whole MB, boxed into a Long; it is 0 until createMemoryConcurrencyFlameGraphFile gets past
	 * its empty-map check.
	 */
	public Long getTotalMemoryOnConnections() {
		return totalMemoryOnConnections;
	}
	
	/**
	 * Fraction from the most recent createMemHashmap call with a non-zero root total, for example
	 * 0.1 when 10% is unaccounted for.
	 */
	public float getMemoryDeviation() {
		return memoryDeviation;
	}

	/**
	 * Escapes a slice name for use inside a single-quoted script string that itself sits inside a
	 * double-quoted HTML attribute. A null name becomes "". Backslashes are doubled, the quote,
	 * ampersand and angle-bracket characters become \xNN escapes, and line breaks and the two
	 * Unicode line separators become escape sequences. For example, "a'b<c" becomes "a\x27b\x3cc".
	 */
	private static String toScriptAttributeLiteral(final String value) {
		if (value == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			// Hex escapes are used instead of \' so that neither quote character appears literally
			// in the attribute text.
			case '\'': sb.append("\\x27"); break;
			case '"': sb.append("\\x22"); break;
			case '&': sb.append("\\x26"); break;
			case '<': sb.append("\\x3c"); break;
			case '>': sb.append("\\x3e"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\u2028': sb.append("\\u2028"); break;
			case '\u2029': sb.append("\\u2029"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
    
}
