/*
 * Turns runtime-dump data held by the model into report sections written through the HTML writer.
 * The sections cover admission control queueing, job worker load, thread contexts, running thread
 * counts, out-of-memory events, workload pie charts and flame graphs. Every section method follows
 * one pattern: a non-empty title opens a collapsible block whose id is "exp" plus the current
 * counter, the body is written, the block is closed, and the possibly advanced counter is
 * returned. Callers must pass each returned counter into the next call so block ids stay distinct.
 * threadsAnalysis nests three of the other methods inside its own block by giving them empty
 * titles, and the chart methods share one generator built in the constructor.
 */
package com.sap.dbs.bo.hanaDumpAnalyzer.analyzer;

import com.sap.dbs.bo.hanaDumpAnalyzer.FlameGraphAnalyzer;
import com.sap.dbs.bo.hanaDumpAnalyzer.HanaDumpAnalyzerModel;
import com.sap.dbs.bo.hanaDumpAnalyzer.HtmlWriter;
import com.sap.dbs.bo.hanaDumpAnalyzer.Util;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * This class analyze HANA system views, like threads, jobexecutors....
 */
public class SystemViewsAnalyzer 
{
	/**
	 * Chart and flame graph generator, built once in the constructor and reused by threadsVisual
	 * and memoryAnalysis; the pie additions and the single-statement text are read from it only
	 * after the matching create calls in threadsVisual.
	 */
	private FlameGraphAnalyzer flamegraphAnalyzer = null;
	
	/**
	 * The model given here feeds only the generator, while each section method reads its own model
	 * argument, so charts come from this model and tables from the one passed per call; an
	 * IOException from building the generator propagates and no analyzer is created.
	 */
	public SystemViewsAnalyzer(HanaDumpAnalyzerModel model) throws IOException
	{
		flamegraphAnalyzer = new FlameGraphAnalyzer(model);
	}

	/*
	 * Analyze Admission Control Queue Statistics and put the result into HTML
	 */
	public int admissionControlStatistics(HanaDumpAnalyzerModel model, HtmlWriter htmlWriter,String openCloseButton, int expNum)
	{
		// A null or empty title skips the collapsible wrapper, so the body is written inline and
		// expNum comes back unchanged; threadsAnalysis relies on this when it nests sections.
		if ( null != openCloseButton && openCloseButton.length() > 0 )
		{
			// The literal "default" selects the built-in section title; any other text becomes the
			// title itself.
			openCloseButton = (openCloseButton.equals("default")) ? "Admission Control Queue Statistics" : openCloseButton;
			// Button and content block share the id "exp"+expNum, e.g. expNum 5 gives "exp5"; the
			// counter is advanced only after both calls so they refer to the same block.
			htmlWriter.openCloseButton(openCloseButton, true, "exp"+expNum);
			htmlWriter.beginOpenCloseButtonContent("exp"+expNum, true);
			expNum++;	
		}

		// Text is written only for a non-empty statistics table; with an empty result the section
		// stays empty apart from the wrapper, if one was opened.
		String queueStatistics= model.AdmissionControlQueueStatistis();
		if(queueStatistics.length() > 0){
			// This paragraph embeds a raw anchor tag and goes through the NoEncode variant of
			// addParagraph, unlike the plain paragraph that follows.
			htmlWriter.addParagraphNoEncode("", "The admission control feature is available starting with SAP HANA 2.0 in order to restrict the execution of SAP HANA database requests at times of a high system utilization. \n"+
			 "You can configure thresholds for queueing requests. More details about the HANA admission control can be found in <a href=\"https://launchpad.support.sap.com/#/notes/2222250\" target=\"_blank\">SAP KBA 2222250</a>.\n");
			htmlWriter.addParagraph("","There is a request queue handling bottleneck detected based on the system view M_ADMISSION_CONTROL_STATISTICS_. The requests are queueing in the admission control queue instead of being picked up and processed directly. ");
			// The queueing reasons from the model are listed before the raw statistics table.
			htmlWriter.addLists(model.getAcqueueReason());
		    htmlWriter.writeTable(queueStatistics);
		}
		
		// Uses the same test as the opening block, so a div is closed only when one was opened and
		// the HTML nesting stays balanced.
		if(null != openCloseButton && openCloseButton.length() > 0)
		{
			htmlWriter.endDiv();
		}
		
		return expNum;
	}
	

	/*
	 * Analyze JobWorker Statistics and put the result into HTML
	 */
	public int jobWorkerStatistics(HanaDumpAnalyzerModel model, HtmlWriter htmlWriter,String openCloseButton, int expNum)
	{
		/*
		 * Generate WorkLoadJobExcutor table from system view M_JOBEXECUTORS_
		 */
		String str= model.WorkLoadJobExcutors();
		

		// The job executor table was fetched above, before the wrapper opens, and is written at
		// the end whichever explanation branch runs.
		if ( null != openCloseButton && openCloseButton.length() > 0 )
		{
			openCloseButton = (openCloseButton.equals("default")) ? "JobWorker Statistics" : openCloseButton;
			htmlWriter.openCloseButton(openCloseButton, true, "exp"+expNum);
			htmlWriter.beginOpenCloseButtonContent("exp"+expNum, true);
			expNum++;		
		}	

		// Three exclusive cases checked in order: the model reports the concurrency limit as
		// auto-reduced, reports that this is unknown, or neither; only the last case explains busy
		// workers and looks at the processor count.
		if ( model.isMaxConcurrencyAutoReduced() == true )
		{
			htmlWriter.addParagraphNoEncode(null, "There is high workload situation detected, MAX_CONCURRRENCY parameter is automatically adjusted to shrink the capacity for OLAP load. As a result, the system will distribute more capacity to the OLTP transactions and the OLTP load are more preferred to be processed. The auto-tuning feature is introduced since HANA 2.0 SPS 03, more details in <a href=\"https://launchpad.support.sap.com/#/notes/2222250\" target=\"_blank\">SAP KBA 2222250</a>.\n");
			htmlWriter.addParagraphNoEncode(null,"However If the system is still overloaded after HANA tries the workload auto-tunning feature, the high load to the system need to be analyzed. If the high load is expected, and (auto and manual) tuning the workload parameters are not avoiding the the overload situation, most likely you should enlarge the system capacity. Otherwise, please work on optimize the load.\n");
			// When ifConfigureMaxConcurrencyExistVersion returns true this paragraph is skipped;
			// otherwise it adds ways to read the configured limit beside the active value in the
			// table.
			if(!model.ifConfigureMaxConcurrencyExistVersion())
				htmlWriter.addParagraphNoEncode(null,"The MAX_CONCURRENCY parameter value listed below is the current active value after the auto-adjustment. To check the configured value, you need to logon the HANA Studio/HANA Cockpit to check or use hdbcons 'jexec info' command on the server side. Details of hdbcons commands are described in <a href=\"https://launchpad.support.sap.com/#/notes/2222218\" target=\"_blank\">SAP KBA 2222218</a>.\n</p>");
		}
		else if ( model.isMaxConcurrencyAutoReducedUnkonwn() == true )
		{
			htmlWriter.addParagraphNoEncode(null,"There is high workload situation detected, MAX_CONCURRRENCY value listed below set the limitation to take the OLAP load. Starting from HANA 2.0 SP03 there is an worklaod auto-tuning feature introduced: in case of high load, the HANA system will automatically adjust MAX_CONCURRENCY value to shrink the capacity for OLAP load so that the system will distribute more capacity to the OLTP transactions. More details in <a href=\"https://launchpad.support.sap.com/#/notes/2222250\" target=\"_blank\">SAP KBA 2222250</a>.\n");
			htmlWriter.addParagraphNoEncode(null,"However based only on information from the provided runtime dump. It's not possible to know what's the configured value of MAX_CONCURRENCY.\n");
			htmlWriter.addParagraphNoEncode(null,"The MAX_CONCURRENCY parameter value listed below is the current active value of MAX_CONCURRENCY. To check the configured value, you need to logon the HANA Studio/HANA Cockpit to check or use hdbcons 'jexec info' command on the server side. Details of hdbcons commands are described in <a href=\"https://launchpad.support.sap.com/#/notes/2222218\" target=\"_blank\">SAP KBA 2222218</a>.\n</p>");
			// With the reduction unknown, both possible causes are listed so the reader can
			// compare the configured limit against the active value shown in the table.
			htmlWriter.addLists("If the MAX_CONCURRENCY is configured too small: MAX_CONCURRENCY usually should be configured according to PROCESSOR_NUM to utilize CPU. If the MAX_CONCURRENCY parameter is configured too small, this may leave part of the CPU resource idling, please check whether this is an intended configuration or not. \n"
					+ "If MAX_CONCURRENCY auto-tunning feature is triggered: If the configured MAX_CONCURRENCY is bigger than the MAX_CONCURRENCY value listed below, it means MAX_CONCURRENCY is auto adjusted to handle the high workload. If the system is still overloaded after HANA tries the workload auto-tunning feature, the high load to the system need to be analyzed. If the high load is expected, and (auto and manual) tuning the workload parameters are not avoiding the the overload situation, most likely you should enlarge the system capacity. Otherwise, please work on optimize the load.\n");

		}
		else
		{				
			// Fallback case: neither reduction flag is set, so the busy-worker symptoms are
			// described generically.
			htmlWriter.addParagraph("","HANA is busy and request handling is slow or without progress based on system view M_JOBEXECUTORS_:\n");

			// The variable is reused for every later bullet, each written by its own addLists
			// call, so earlier text is never repeated.
			String jobExecutorAnalysis = "All job workers are busy, the number of busy job workers (i.e. BUSY_WORKER_COUNT) reaches to the limit of MAX_CONCURRENCY.\n"
					 + " New Job workers could not be started any further. (i.e. FREE_WORKER_COUNT = 0)\n";
			jobExecutorAnalysis += "Jobs waiting to be executed are queued up. (i.e. QUEUED_JOBS number of jobs are queued up)";
			htmlWriter.addLists(jobExecutorAnalysis);
			// Checked independently of the configuration test below, so this note and one of the
			// later notes can both appear.
			if ( model.isMaxConcurrencyAutoReducedOnLowerVersion()== true )
			{
				jobExecutorAnalysis="MAX_CONCURRENCY parameter is detected to be auto reduced.";
				htmlWriter.addLists(jobExecutorAnalysis);
			}
			// The too-small conclusion needs a known processor count; with no count the else-if
			// writes a manual-check note, and with a positive count and a correct configuration
			// nothing more is added.
			if ( model.isWrongMaxConcurrencyConfigured() == true && model.getProcessorNum() > 0 )
			{			
				jobExecutorAnalysis="MAX_CONCURRENCY seems to be configured too small: MAX_CONCURRENCY usually should be configured according to PROCESSOR_NUM to utilize CPU. The current value of MAX_CONCURRENCY is smaller than (60% * PROCESSOR_NUM), this may leave part of the CPU resource idling, please check whether this is an intended configuration or not.";
				htmlWriter.addParagraph("", "Conclusion:");
				htmlWriter.addLists(jobExecutorAnalysis);
			}
			else if ( model.getProcessorNum() <= 0)
			{
				// No processor number is available, so the configuration can not be checked
				jobExecutorAnalysis="No processor number can be retrieved from [CPUINFO] section in runtime dump, please check processor number manually to see whether the configuration makes sense or not.";
				htmlWriter.addLists(jobExecutorAnalysis);
			}
		}
		// Written after every branch, so the table follows whichever explanation was chosen.
		htmlWriter.writeTable(str);
		
		if ( null != openCloseButton && openCloseButton.length() > 0 )
		{
			htmlWriter.endDiv();
		}

		return expNum;
	}
	

	/*
	 * Analyze threads Contexts
	 */
	public int threadsContextStatistics(HanaDumpAnalyzerModel model, HtmlWriter htmlWriter,String openCloseButton, int expNum)
	{
		/*
		 * Generate threads contexts HTML block
		 */
		
		if ( null != openCloseButton && openCloseButton.length() > 0 )
		{
			// "default" maps to the built-in thread contexts title.
			openCloseButton = (openCloseButton.equals("default") ) ? "Threads Contexts" : openCloseButton;
			htmlWriter.openCloseButton(openCloseButton, true, "exp"+expNum);
			htmlWriter.beginOpenCloseButtonContent("exp"+expNum, true);
			expNum++;	
		}
		
		// Columns requested from the model for the thread table, in display order; the duration
		// header carries its unit.
		ArrayList<String> resultSet = new ArrayList<String>( Arrays.asList("OWN_THREAD_ID", "PARENT_THREAD_ID", "TYPE", "CONNECTION_ID", "STATE", "METHOD", "DETAIL", "COMMAND_TEXT", "APP_USER", "SYS_USER", "WAIT_SYNC_NAME", "WAIT_THREAD_ID", "DURATION [ms]"));

		// These states go to the model together with the STATE column, and the paragraph below
		// presents the result as the active threads.
		ArrayList<String> exclusiveThreadStates = new ArrayList<String>( Arrays.asList("Inactive", "Terminated"));
		String threadsTable = model.GetDevContextTable(resultSet, "STATE", exclusiveThreadStates, false);

		// Null and empty results are treated alike and produce a manual-check message instead of a
		// table.
		if ( null != threadsTable  && !threadsTable.equals("") )
		{
			String p1 = "The active HANA threads (i.e. threads not in status Inative) captured from the runtime dump are the following. You can also go to expert mode -> Statistics section-> choose M_DEV_CONTEXTS and export to Excel to further analyze it.";
			htmlWriter.addParagraph("", p1);
			// Written as a scroll table, unlike the thread count table in
			// runningThreadsStatistics, which uses writeTable.
			htmlWriter.writeScrollTable(threadsTable);
		}
		else
		{
			htmlWriter.addParagraph("", "Could not get the M_DEV_CONTEXTS from the provided runtime dump, please check it manually");
		}
		
		if ( null != openCloseButton && openCloseButton.length() > 0 )
		{
			htmlWriter.endDiv();
		}
		
		return expNum;
	}

	/*
	 * Get OOM Events from current runtime dump and analyze it.
	 */
	public int oomEventsStatistics(HanaDumpAnalyzerModel model, HtmlWriter htmlWriter,String openCloseButton, int expNum)
	{
		if ( null != openCloseButton && openCloseButton.length() > 0 )
		{
			// "default" maps to the built-in OOM title.
			openCloseButton = (openCloseButton.equals("default") ) ? "OOM Events" : openCloseButton;
			htmlWriter.openCloseButton(openCloseButton, true, "exp"+expNum);
			htmlWriter.beginOpenCloseButtonContent("exp"+expNum, true);
			expNum++;	
		}
		
		// Analyze the OOM events
		ArrayList<String> resultSet1 = new ArrayList<String>( Arrays.asList("TIME", "CONNECTION_ID", "STATEMENT_ID","STATEMENT_HASH", "HEAP_MEMORY_CATEGORY", "MEMORY_REQUEST_SIZE [byte]", "MEMORY_USED_SIZE [byte]", "EVENT_REASON", "MEMORY_LIMIT_SIZE [byte]"));
		String threadsTable1 = model.GetOOMEvents(resultSet1, true);
		// A null or empty result can mean the view is absent or holds no events; the else message
		// covers both because the result does not tell them apart.
		if ( null != threadsTable1  && !threadsTable1.equals("") )
		{
			String p1 = "The OOM events recorded in system view M_OUT_OF_MEMORY_EVENTS. Default number of entries in M_OUT_OF_MEMORY_EVENTS is 20, additional OOMs will overwrite the oldest entries.";
			htmlWriter.addParagraph("", p1);
			htmlWriter.writeScrollTable(threadsTable1);
		}
		else
		{
			String p1 = "The runtime dump don't have M_OUT_OF_MEMORY_EVENTS system view recorded or the M_OUT_OF_MEMORY_EVENTS captured on this runtime dump do not contain any out of memory event.";		
			htmlWriter.addParagraph("", p1);
		}
		
		if ( null != openCloseButton && openCloseButton.length() > 0 )
		{
			htmlWriter.endDiv();
		}

		return expNum;
	}


	/*
	 * Analyze runningThreads
	 */
	public int runningThreadsStatistics(HanaDumpAnalyzerModel model, HtmlWriter htmlWriter,String openCloseButton, int expNum)
	{
		// The verdict is chosen before the wrapper opens but written only after it, inside the
		// block.
		String threadsAnalysis="";
		// With a known processor count the limit is 60% of it: for 32 processors the limit is
		// 19.2, so 20 running threads count as many and 19 do not; the product is a double, so
		// nothing is truncated.
		if ( model.getProcessorNum() > 0 && model.getRunningThreadCount() > model.getProcessorNum() * 0.6 )		
		{
			threadsAnalysis="There are many running threads (i.e. threads which are not waiting on e.g. synchronization), this is expected to utilize CPU resource intensively.\n";
		}
		else if ( model.getProcessorNum() <= 0 && model.getRunningThreadCount() > 40 )
		{
			// Without a processor count a fixed limit of 40 is used instead: 41 running threads
			// give this text, while exactly 40 falls through to the neutral sentence.
			threadsAnalysis="There are many (i.e."+model.getRunningThreadCount()+") running threads. This is expected consume CPU resource. However no processor number can be retrieved from [CPUINFO] section in runtime dump. Please manually check whether this is high load for the system.";
		}
		else
		{
			// Neutral sentence when neither limit is exceeded, including a count exactly at the
			// limit.
			threadsAnalysis="The HANA system is running with the following threads.";
		}
		
		/*
		 * Generate threads running threads HTML block
		 */
		
		if ( null != openCloseButton && openCloseButton.length() > 0 )
		{
			openCloseButton = (openCloseButton.equals("default") ) ? "CPU Load Statistics" : openCloseButton;
			htmlWriter.openCloseButton(openCloseButton, true, "exp"+expNum);
			htmlWriter.beginOpenCloseButtonContent("exp"+expNum, true);
			expNum++;	
		}

		htmlWriter.addParagraph("", threadsAnalysis);
		// The thread count table is written in every case, after the verdict.
		htmlWriter.writeTable(model.getThreadsCountTable());
		
		if ( null != openCloseButton && openCloseButton.length() > 0 )
		{
			htmlWriter.endDiv();
		}
		
		return expNum;
	}


	/**
	 * Builds one combined thread section: with a listNumber such as "4" the sub-headings read 4.1
	 * and 4.2 here and 4.3 to 4.6 from threadsVisual; without one, plain paragraphs are written in
	 * place of the numbered headings.
	 */
	public int threadsAnalysis(HanaDumpAnalyzerModel model, HtmlWriter htmlWriter,String openCloseButton, String listNumber, int expNum)
	{
		
		if ( null != openCloseButton && openCloseButton.length() > 0 )
		{
			openCloseButton = (openCloseButton.equals("default") ) ? "Threads Detailed Information" : openCloseButton;
			htmlWriter.openCloseButton(openCloseButton, true, "exp"+expNum);
			htmlWriter.beginOpenCloseButtonContent("exp"+expNum, true);
			expNum++;	
		}
		
		if ( null != listNumber && listNumber.length() > 0 )
		{
			htmlWriter.addParagraph(listNumber + ".1 HANA threads statistics", "h4", "");
		}
		else
		{	
			htmlWriter.addParagraph("HANA threads statistics", "");
		}
		
		// Nested calls receive an empty title so they write inline inside this block; their
		// returned counters are still kept because threadsVisual advances expNum for its pie
		// charts.
		expNum = runningThreadsStatistics(model, htmlWriter,"", expNum);
		
		if ( null != listNumber && listNumber.length() > 0 )
		{
			htmlWriter.addParagraph(listNumber + ".2 HANA threads Contexts", "h4", "");
		}
		else
		{	
			htmlWriter.addParagraph("HANA threads Contexts", "");
		}
		
		expNum = threadsContextStatistics(model, htmlWriter,"", expNum);
		
		// startSubNum 3 continues the numbering after the two headings written above.
		expNum = threadsVisual(model, htmlWriter,"", listNumber, 3, expNum);

		if(null != openCloseButton && openCloseButton.length() > 0)
		{
			htmlWriter.endDiv();
		}
		
		return expNum;
	}

	/**
	 * Writes the concurrency flame graph, four workload pie charts and two stack flame graphs in
	 * that order, numbering sub-headings from startSubNum to startSubNum+3 when listNumber is
	 * given.
	 */
	public int threadsVisual(HanaDumpAnalyzerModel model, HtmlWriter htmlWriter,String openCloseButton, String listNumber, int startSubNum, int expNum)
	{
		// Any Throwable from generating or writing a chart ends the section here; the catch traces
		// it and the counter is returned as advanced so far.
		try 
		{
			if ( null != openCloseButton && openCloseButton.length() > 0 )
			{
				openCloseButton = (openCloseButton.equals("default") ) ? "Threads Detailed Information" : openCloseButton;
				htmlWriter.openCloseButton(openCloseButton, true, "exp"+expNum);
				htmlWriter.beginOpenCloseButtonContent("exp"+expNum, true);
				expNum++;	
			}	

			// The same empty extractor id is passed to the concurrency graph and to both stack
			// flame graphs.
			String idExtractor = "";
			String svgids[] = new String[3];
			
			/*
			 * generate workload concurrency flame graph
			 */
			if ( null != listNumber && listNumber.length() > 0 )
			{
				htmlWriter.addParagraph(listNumber + "." + startSubNum + " OLAP Workload Concurrency FlameGraph", "h4", "");
			}
			else
			{	
				htmlWriter.addParagraph("OLAP Workload Concurrency FlameGraph", "");
			}

			String workLoadConcurrencyFlame = flamegraphAnalyzer.createConcurrencyFlameGraphFile("workLoadConcurrencyFlame", "", idExtractor, null,true, true);
			// A null or empty SVG string is treated as failure and replaced by an error paragraph,
			// and the later charts are still attempted.
			if ( null == workLoadConcurrencyFlame || workLoadConcurrencyFlame.length() < 1 )
			{
				htmlWriter.addParagraph("", "There is an error when trying to generating the concurrency flamegraph, please analyze manually from the runtiemdump.");
			}
			else
			{
				// Flame graph was generated -> describe and embed it
				String workLoadConcurrency="Job workers are threads, which are responsible to process parallelized OLAP load and internal activities like savepoints or garbage collection.\n";
				workLoadConcurrency += "As all job workers are busy, please analyze the parallelized OLAP load from the concurrency Flame Graph:";
				htmlWriter.addParagraph("", workLoadConcurrency);
				htmlWriter.addLists("One OLAP request spawns multiple threads for execution via one connection, it's visualized as one column.\n"
						+ "If there are many columns on the bottom level, it means there are many requests executed at the same time.\n"
						+ "If there are large columns (i.e. all boxes from one connection occupies a large area), it means there are big requests.\n"
						+"The runtime of the thread is visualized in color, the redder connection runs for longer period.\n");
				htmlWriter.addScalingSVG("workLoadConcurrency", workLoadConcurrencyFlame, "workLoadConcurrency");
				svgids[0] = "workLoadConcurrency";
				htmlWriter.writeHtml("<br>");
			}

			
			/*
			 * Generate workload pie chart(s) as PNG images
			 */
			BufferedImage applicationPiepngImg = flamegraphAnalyzer.createApplicationWorkLoadPieChart(expNum);
			// Each pie chart is built with the current counter, which then moves on by one whether
			// or not a chart came back, so starting at 7 the charts get 7, 8, 9 and 10 and the
			// caller receives 11.
			expNum++;
			
			BufferedImage statementPiepngImg = flamegraphAnalyzer.createStatementWorkLoadPieChart(expNum);
			expNum++;
			
			BufferedImage applicationUserPiepngImg = null;
			applicationUserPiepngImg = flamegraphAnalyzer.createApplicationUserWorkLoadPieChart(expNum);
			expNum++;
			
			BufferedImage applicationSourcePiepngImg = null;
			applicationSourcePiepngImg = flamegraphAnalyzer.createApplicationSourceWorkLoadPieChart(expNum);
			expNum++;
			
			// All four charts are created before this heading, so generation happens even when a
			// chart later turns out to be missing.
			if ( null != listNumber && listNumber.length() > 0 )
			{
				htmlWriter.addParagraph(listNumber + "." +(startSubNum+1)+ " Application & Statement WorkLoad Analysis", "h4", "");
			}
			else
			{	
				htmlWriter.addParagraph("Application & Statement WorkLoad Analysis", "");
			}

			/*
			 * Both the application and the statement pie chart are available -> describe the workload distribution
			 */
			if (applicationPiepngImg != null && statementPiepngImg != null)
			{
				// The distribution text is written only when both the application and the
				// statement chart exist; a missing chart gets its own message further down.
				String applicationStatementParagraph = "The running connections are executing different queries and different applications. The workload distribution on different applications and different statements are visualized as the following.\n";
				applicationStatementParagraph += "More threads are running with the same application/query on the bigger sector. You can move the cursor onto the sector to get more details.";
				htmlWriter.addParagraph("", applicationStatementParagraph);
				
				/*
				 * A non-empty statement string means the system is overloaded by a single query
				 */
				if ( flamegraphAnalyzer.getOverloadedBySingleStatementStr().length() > 0 ) 
				{
					// A non-empty statement text from the generator leads to a note whose wording
					// depends on the configuration checks.
					if ( model.isWrongMaxConcurrencyConfigured() == false )
					{
						// With a correctly configured limit the single query is given as the
						// conclusion.
						applicationStatementParagraph = "System is overloaded by a single query (i.e. over 50% of the threads are running the same query) with SQL: " + flamegraphAnalyzer.getOverloadedBySingleStatementStr();
						htmlWriter.addAnalysis("Conclusion", applicationStatementParagraph, "textblock", null, null, false);
					}
					else
					{
						// With a wrong limit the wording depends on whether the model reports the
						// limit as auto-reduced; both wordings frame the query as a preventive
						// check.
						if ( model.isMaxConcurrencyAutoReduced() == false )
						{
							applicationStatementParagraph = "Although system is configured too small (i.e. MAX_CONCURRENCY is configured too small), ";
							applicationStatementParagraph += " executing the same query (i.e. over 50% of the threads are running the same query). ";
							applicationStatementParagraph += "You may want to take preventive approach to check the query already ";
							applicationStatementParagraph += "(i.e. to make sure system is not overloaded by the same query after making MAX_CONCURRENCY configuration properly). ";	
						}
						else
						{
							applicationStatementParagraph = "It's detected most threads are executing the same query (i.e. over 50% of the threads are running the same query). ";
							applicationStatementParagraph += " You may want to take preventive approach to check the query already";
						}
						htmlWriter.addParagraph("", applicationStatementParagraph);
						// The query text is shown as its own analysis block after the explanatory
						// paragraph.
						htmlWriter.addAnalysis("", "Over 50% of the threads are running the SQL: " + flamegraphAnalyzer.getOverloadedBySingleStatementStr(),"textblock", null, null, false);							
					}
				}
			}

			// Each chart is embedded with its matching addition text from the generator; a missing
			// chart is replaced by a message so the other charts still appear.
			if (applicationPiepngImg != null)
			{
				htmlWriter.addImageWithAddition(applicationPiepngImg, "applicationPie.png", null, flamegraphAnalyzer.getApplicationPieaddition());
				// Spacing after the application chart, whereas the statement chart below is
				// followed by a line break.
				htmlWriter.writeHtml("&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp");
			}
			else
			{
				htmlWriter.addParagraph("", "Could not generate the application workload pie chart from the provided runtime dump.");
			}

			if (statementPiepngImg != null)
			{
				htmlWriter.addImageWithAddition(statementPiepngImg, "statementPie.png", null, flamegraphAnalyzer.getStatementPieaddition());
				htmlWriter.writeHtml("<br>");
			}
			else
			{
				htmlWriter.addParagraph("", "Could not generate the statement workload pie chart from the provided runtime dump.");
			}

			if (applicationUserPiepngImg != null)
			{	
				htmlWriter.addImageWithAddition(applicationUserPiepngImg, "applicationUserPie.png", null, flamegraphAnalyzer.getApplicationUserPieaddition());
				htmlWriter.writeHtml("&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp");
			}
			else
			{
				htmlWriter.addParagraph("", "Could not generate the application user pie chart from the provided runtime dump.");
			}

			if (applicationSourcePiepngImg != null)
			{	
				htmlWriter.addImageWithAddition(applicationSourcePiepngImg, "applicationSourcePie.png", null, flamegraphAnalyzer.getApplicationSourcePieaddition());			
				htmlWriter.writeHtml("&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp");
			}
			else
			{
				htmlWriter.addParagraph("", "Could not generate the application source pie chart from the provided runtime dump.");
			}

			/*
			 * generate workload stack flame graph
			 */
			if ( null != listNumber && listNumber.length() > 0 )
			{
				htmlWriter.addParagraph(listNumber + "." +(startSubNum+2)+ " Threads Stack Flame Graph", "h4", "");
			}
			else
			{	
				htmlWriter.addParagraph("Threads Stack Flame Graph", "");
			}

			String subTitle="SqlExecutor highlighted in GREEN / JobWorker highlighted in BLUE";
			// This call and the running-threads call below differ only in the file name and the
			// fifth argument, false here and true there; both share the subtitle.
			String workloadStackFlameBs = flamegraphAnalyzer.createStackFlameGraphFileStr("workLoadStackFlame",subTitle, false, true, false,idExtractor, 1, true, true);
			// A null or empty result gets an error paragraph pointing to the STACK_SHORT section,
			// and the running-threads graph is still attempted.
			if ( null == workloadStackFlameBs || workloadStackFlameBs.length() < 1 )
			{
				// Could not generate the stack flame graph from STACK_SHORT section
				htmlWriter.addParagraph("", "There is an error when trying to generating the stack Flame Graph, please analyze it manually from the STACK_SHORT section.");
			}
			else
			{
				// Flame graph was generated -> describe and embed it
				String workLoadStack = "As all job workers are busy, please check the big picture what HANA is busy from the threads Flame Graph:";
				htmlWriter.addParagraph("", workLoadStack);
				htmlWriter.addLists("SQL executors are threads, which are responsible for normal SQL request processing, highlighted in green.\nJob workers are threads, which are responsible to process parallelized OLAP load and internal activities like savepoints or garbage collection, highlighted in blue.");
				htmlWriter.addScalingSVG("workLoadStackFlame", workloadStackFlameBs, "workLoadStackFlame");
				svgids[1] = "workLoadStackFlame";
				htmlWriter.writeHtml("<br>");
			}


			/*
			 * Generate workload running flame graph
			 */
			if ( null != listNumber && listNumber.length() > 0 )
			{
				htmlWriter.addParagraph(listNumber + "." +(startSubNum+3)+ " Running Threads Stack Flame Graph", "h4", "");
			}
			else
			{	
				htmlWriter.addParagraph("Running Threads Stack Flame Graph", "");
			}
			String WorkLoadRunningStackFlame = flamegraphAnalyzer.createStackFlameGraphFileStr("workLoadRunningStackFlame",subTitle, false, true, true,idExtractor, 1, true, true);
			// Same failure handling as the stack flame graph above.
			if ( null == WorkLoadRunningStackFlame || WorkLoadRunningStackFlame.length() < 1 )
			{
				htmlWriter.addParagraph("", "There is an error when trying to generating the running thread Flame Graph, please analyze it manually from the STACK_SHORT section.");
			}
			else
			{
				// Flame graph was generated -> describe and embed it
				String workLoadRunningStack = "Usually if all job workers are occupied and busy, either there is a higher load to the system or HANA is not processing the requests fast enough.\n ";
				workLoadRunningStack += "To understand how HANA is processing the request, please check the running threads (i.e. threads that are not waiting on e.g. synchronization) below: ";
				htmlWriter.addLists(workLoadRunningStack);
				htmlWriter.addScalingSVG("workLoadRunningStackFlame", WorkLoadRunningStackFlame, "workLoadRunningStackFlame");
				svgids[2] = "workLoadRunningStackFlame";
				htmlWriter.writeHtml("<br>");
			}
			
			if ( null != openCloseButton && openCloseButton.length() > 0 )
			{
				htmlWriter.endDiv();
			}		

		} 
		catch (Throwable t) 
		{
			// Only the message is traced; output written before the failure stays in the report
			// and the counter is still returned.
			Util.trace("WARNING: A problem happens during HANA threads analysis. "+ t.getMessage());
		}		

		return expNum;
	}

	/**
	 * Writes the OOM event table and the allocator flame graph under headings listNumber.1 and
	 * listNumber.2 when listNumber is given, e.g. 5.1 and 5.2; unlike oomEventsStatistics, the
	 * explanation goes into the same addParagraph call as the heading.
	 */
	public int memoryAnalysis(HanaDumpAnalyzerModel model, HtmlWriter writer, String openCloseButton, String listNumber, int expNum){
		// Memory Analysis
		if ( null != openCloseButton && openCloseButton.length() > 0 )
		{
			openCloseButton = (openCloseButton.equals("default") ) ? "Memory Detailed Information" : openCloseButton;
			writer.openCloseButton(openCloseButton, true, "exp"+expNum);
			writer.beginOpenCloseButtonContent("exp"+expNum, true);	
			expNum++;	
		}
		// Failures while building the OOM table or the flame graph are traced as a memory analysis
		// warning.
		try{
			// Analyze the OOM events
			ArrayList<String> resultSet1 = new ArrayList<String>( Arrays.asList("TIME", "CONNECTION_ID", "STATEMENT_ID","STATEMENT_HASH", "HEAP_MEMORY_CATEGORY", "MEMORY_REQUEST_SIZE [byte]", "MEMORY_USED_SIZE [byte]", "EVENT_REASON", "MEMORY_LIMIT_SIZE [byte]"));
			String threadsTable1 = model.GetOOMEvents(resultSet1, true);
			// Null or empty gives the same no-events text as in oomEventsStatistics, written under
			// the same heading.
			if ( null != threadsTable1  && !threadsTable1.equals("") )
			{
				String p1 = "The OOM events recorded in system view M_OUT_OF_MEMORY_EVENTS. Default number of entries in M_OUT_OF_MEMORY_EVENTS is 20, additional OOMs will overwrite the oldest entries.";
				if ( null != listNumber && listNumber.length() > 0 )
				{
					writer.addParagraph(listNumber + ".1 OOM Events", "h4", p1);
				}
				else
				{
					writer.addParagraph("OOM Events", p1);
				}
				writer.writeScrollTable(threadsTable1);
			}
			else
			{
				String p1 = "The runtime dump don't have M_OUT_OF_MEMORY_EVENTS system view recorded or the M_OUT_OF_MEMORY_EVENTS captured on this runtime dump do not contain any out of memory event.";
				if ( null != listNumber && listNumber.length() > 0 )
				{
					writer.addParagraph(listNumber + ".1 OOM Events", "h4", p1);
				}
				else
				{
					writer.addParagraph("OOM Events", p1);
				}
			}
			
			if ( null != listNumber && listNumber.length() > 0 )
			{
				writer.addParagraph(listNumber + ".2 Memory Allocator Flame Graph", "h4", "");
			}
			else
			{	
				writer.addParagraph("Memory Allocator Flame Graph", "");
			}

			// A null or empty result gets a short failure message instead of the graph.
			String MemoryFlameGraph = flamegraphAnalyzer.createMemoryFlameGraphFile(null, true, true);
			if ( null == MemoryFlameGraph || MemoryFlameGraph.length() < 1 )
			{
				writer.addParagraph("", "Could not generate Memory Flame Graph.");
			}
			else
			{
				// The sentence is split around addHyperLink so the note number appears as a link
				// in mid-sentence before the graph.
				writer.writeHtml("The following Memory FlameGraph shows the memory consumption distribution from HANA allocators. The wider box consumes more memory. Move the cursor onto the box to display the memory consumed by the allocator. Check for SAP Note ");
				writer.addHyperLink("https://launchpad.support.sap.com/#/notes/1999997", "1999997");
				writer.writeHtml(" for allocator-specific recommendations");
				writer.addScalingSVG("AnalyaisSummary", MemoryFlameGraph,"memoryFlame");
			}
				
			if ( null != openCloseButton && openCloseButton.length() > 0 )
			{
				writer.endDiv();
			}

		}catch (Throwable t) 
		{
			Util.trace("WARNING: A problem happens during HANA memory analysis. "+ t.getMessage());
		}
		
		// The counter advances at most once here, for the wrapper; the flame graph does not use a
		// number.
		return expNum;

	}
}
