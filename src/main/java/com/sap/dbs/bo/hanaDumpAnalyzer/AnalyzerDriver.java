/*
 * Picks the analyzers to run on a parsed runtime dump and writes what they find into one HTML
 * report. The first constructor classifies the dump as OOM, crash or composite OOM. Otherwise it
 * runs threshold checks on the model, and for each issue found it adds an analyzer, a tab name and
 * a row in an HTML issue table; if nothing fires, a health-check analyzer is used instead. The
 * second constructor only ever sets up a health-check analyzer. analyze() then builds the report
 * with HtmlWriter, passing a running counter i through every writer and analyzer call so that each
 * collapsible section gets its own "exp" id.
 */
package com.sap.dbs.bo.hanaDumpAnalyzer;

import com.sap.dbs.bo.hanaDumpAnalyzer.analyzer.Analyzer;
import com.sap.dbs.bo.hanaDumpAnalyzer.analyzer.BlockedScriptAnalyzer;
import com.sap.dbs.bo.hanaDumpAnalyzer.analyzer.BlockedTransactionsAnalyzer;
import com.sap.dbs.bo.hanaDumpAnalyzer.analyzer.CompositeOOMAnalyzer;
import com.sap.dbs.bo.hanaDumpAnalyzer.analyzer.CrashAnalyzer;
import com.sap.dbs.bo.hanaDumpAnalyzer.analyzer.GarbageCollectionAnalyzer;
import com.sap.dbs.bo.hanaDumpAnalyzer.analyzer.HealthCheckAnalyzer;
import com.sap.dbs.bo.hanaDumpAnalyzer.analyzer.IOAnalyzer;
import com.sap.dbs.bo.hanaDumpAnalyzer.analyzer.IndexHandleAnalyzer;
import com.sap.dbs.bo.hanaDumpAnalyzer.analyzer.OOMAnalyzer;
import com.sap.dbs.bo.hanaDumpAnalyzer.analyzer.OSAnalyzer;
import com.sap.dbs.bo.hanaDumpAnalyzer.analyzer.RequestQueueAnalyzer;
import com.sap.dbs.bo.hanaDumpAnalyzer.analyzer.SavepointAnalyzer;
import com.sap.dbs.bo.hanaDumpAnalyzer.analyzer.WaitGraphAnalyzer;
import com.sap.dbs.bo.hanaDumpAnalyzer.report.ReportUtil;

import java.awt.Desktop;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class AnalyzerDriver {
	/**
	 * Analyzers run in the order they are added, so their report sections appear in this order.
	 */
	private List<Analyzer> analyzers = new ArrayList<>();
	/**
	 * Tab names, one per detected issue; once the constructor finishes, index 0 holds "Summary
	 * Info" whenever the list is non-empty.
	 */
	private ArrayList<String> blockingSummaryTabs = new ArrayList<>();
	private HanaDumpAnalyzerModel model;
	private HanaDumpAnalyzer owner;
	/**
	 * Starts as the header row only; each detected issue appends one row built by
	 * ReportUtil.getIssueSummaryTR.
	 */
	private String issueSummaryTable = "<tr><th>ISSUE DETECTED</th><th>DESCRIPTION</th></tr>\n";
	/**
	 * Set only by the two-argument constructor; it picks the MiniHealthCheck.html output and the
	 * short health-check layout in analyze().
	 */
	private boolean onlyHealthCheck = false;

	public AnalyzerDriver(HanaDumpAnalyzerModel model) {
		this.model = model;
		// The dump-type checks are tested in order and the first match wins, so an OOM, crash or
		// composite OOM dump gets exactly one analyzer and no threshold checks.
		if (model.isOOMDump()) {
			analyzers.add(new OOMAnalyzer());
		} else if (model.isCrashDump()) {
			analyzers.add(new CrashAnalyzer());
		} else if (model.isCompositeOOM()) {
			analyzers.add(new CompositeOOMAnalyzer());
		} else {
			// With a known processor count, CPU is high when running threads exceed 60% of it,
			// e.g. 64 processors gives 38.4, so 39 running threads qualify; with an unknown count
			// (<= 0) the fixed limit is 40, so 41 or more qualify.
			Boolean ifHighCPU = (model.getProcessorNum() > 0 && model.getRunningThreadCount() > model.getProcessorNum()*0.6) || (model.getProcessorNum() <= 0 && model.getRunningThreadCount() > 40);
			// A non-empty job-executor or admission-queue text from the model counts as that
			// symptom being present.
			Boolean ifJobWorkerBottleneck = (model.WorkLoadJobExcutors().length() > 0);
			Boolean ifAdmissionControlQueue = (model.AdmissionControlQueueStatistis().length() > 0);
			String issueSummary = "";
			// One RequestQueueAnalyzer covers all three symptoms; the mix of the two queue flags
			// below picks the tab name and the summary wording.
			if (ifHighCPU || ifJobWorkerBottleneck || ifAdmissionControlQueue) {
				analyzers.add(new RequestQueueAnalyzer());
				// The MAX_CONCURRENCY checks are ranked: auto-reduced first, then unknown
				// auto-reduction, then a wrongly configured value, then a generic busy-workers
				// message.
				if (ifJobWorkerBottleneck && !ifAdmissionControlQueue) {
					blockingSummaryTabs.add("HANA Workload Analysis");
					if (model.isMaxConcurrencyAutoReduced()) {
						issueSummary = "<li>High workload to HANA detected, HANA auto adjusted MAX_CONCURRENCY to handle the OLTP load with preference.</li>";		
					} else if (model.isMaxConcurrencyAutoReducedUnkonwn()) {
						issueSummary = "<li>High workload to HANA detected, MAX_CONCURRENCY active value is rather small, which limits the HANA capacity. Please check the configured value of MAX_CONCURRENCY from the HANA system to understand the behavior</li>";		
					} else if (model.isWrongMaxConcurrencyConfigured()) {
						issueSummary = "<li>HANA job workers are all busy, request handling is slow or without progress. MAX_CONCURRENCY is configured too small.</li>";
					} else {
						issueSummary += "<li>HANA job workers are all busy, request handling is slow or without progress.</li>";
					}
					// The CPU note is appended after the queue message, worded by whether the
					// processor count is known.
					if (ifHighCPU) {
						if (model.getProcessorNum() > 0)
							issueSummary = issueSummary + "<li>Many threads are running to consume CPU resource.</li>";
						else
							issueSummary = issueSummary + "<li>Many running threads, it might be a potential issue to consume high CPU resources. Please check processor number manually.</li>";
					}
					issueSummaryTable += ReportUtil.getIssueSummaryTR("HANA Workload Analysis Button",
							"High Workload to HANA",
							"<ul>"+issueSummary+"</ul>");
				} else if (!ifJobWorkerBottleneck && ifAdmissionControlQueue) {
					blockingSummaryTabs.add("HANA Admission Control Queue Analysis");
					// Only the acqueue reason up to its first period is kept, e.g. "Queue full.
					// Details" becomes "Queue full" and then gets its own period back.
					issueSummary = "<li>Admission Control Queue waiting. "+model.getAcqueueReason().substring(0, model.getAcqueueReason().indexOf("."))+".</li>";//stuck reason
					if (ifHighCPU) {
						if (model.getProcessorNum() > 0)
							issueSummary = issueSummary + "<li>Many threads are running to consume CPU resource.</li>";
						else
							issueSummary = issueSummary + "<li>Many running threads, it might be a potential issue to consume high CPU resources. Please check processor number manually.</li>";
					}
					issueSummaryTable += ReportUtil.getIssueSummaryTR("HANA Admission Control Queue Analysis Button",
							"Requests Queueing",
							"<ul>"+issueSummary+"</ul>");
				} else if (ifJobWorkerBottleneck && ifAdmissionControlQueue) {
					// Both symptoms present: each message pairs the MAX_CONCURRENCY finding with
					// the admission-queue reason in one list.
					blockingSummaryTabs.add("HANA Requests Handling Analysis");
					if (model.isMaxConcurrencyAutoReduced()) {
						issueSummary = "<li>High workload to HANA detected, HANA auto adjusted MAX_CONCURRENCY to handle the OLTP load with preference.</li>" + " <li>Admission Control Queue waiting, "+model.getAcqueueReason().substring(0, model.getAcqueueReason().indexOf("."))+".</li>";		
					} else if (model.isMaxConcurrencyAutoReducedUnkonwn()) {
						issueSummary = "<li>High workload to HANA detected, MAX_CONCURRENCY active value is rather small, which limits the HANA capacity. Please check the configured value of MAX_CONCURRENCY from the HANA system to understand the behavior.</li>" + " <li>Admission Control Queue waiting, "+model.getAcqueueReason().substring(0, model.getAcqueueReason().indexOf("."))+".</li>";		
					} else if (model.isWrongMaxConcurrencyConfigured()) {// configuration issue
						issueSummary = "<li>HANA job workers are all busy, request handling is slow or without progress. MAX_CONCURRENCY is configured too small.</li>" + " <li>Admission Control Queue waiting, "+model.getAcqueueReason().substring(0, model.getAcqueueReason().indexOf("."))+".</li>";
					} else {
						issueSummary = "<li>HANA job workers are all busy, request handling is slow or without progress.</li>" + " <li>Admission Control Queue waiting, "+model.getAcqueueReason().substring(0, model.getAcqueueReason().indexOf("."))+".</li>";
					}
					if (ifHighCPU) {
						if (model.getProcessorNum() > 0)
							issueSummary = issueSummary + "<li>Many threads are running to consume CPU resource.</li>";
						else
							issueSummary = issueSummary + "<li>Many running threads, it might be a potential issue to consume high CPU resources. Please check processor number manually.</li>";
					}
					issueSummaryTable += ReportUtil.getIssueSummaryTR("HANA Requests Handling Analysis",
							" High Workload & Requests Queueing",
							"<ul>"+issueSummary+" </ul>");
				} else if (ifHighCPU && !ifJobWorkerBottleneck && !ifAdmissionControlQueue) {
					blockingSummaryTabs.add("HANA CPU Load Analysis");
					if (model.getProcessorNum() > 0) {
						issueSummaryTable += ReportUtil.getIssueSummaryTR("HANA CPU Load Analysis Button",
								"High CPU Load",
								"Many threads are running to consume CPU resource");
					} else {
						issueSummaryTable += ReportUtil.getIssueSummaryTR("HANA CPU Load Analysis Button",
								"Many running threads",
								"it might be a potential issue to consume high CPU resources. Please check processor number manually.");
					}
				}
			}
			
			// The blocking checks below need more than 5 affected threads (6 or more), except
			// blocked transactions, which need more than 2.
			if (model.getSavepointAffectedThreadCount() > 5) {
				analyzers.add(new SavepointAnalyzer());
				blockingSummaryTabs.add("Savepoint Blocked Analysis");
				issueSummaryTable += ReportUtil.getIssueSummaryTR("Savepoint Blocked Analysis Button",
						"Savepoint Blocked",
						"Savepoint is blocked, which leads to many threads waiting.");
			}
			
			if (model.getWaitGraphAffectedThreadCount() > 5) {
				analyzers.add(new WaitGraphAnalyzer());
				blockingSummaryTabs.add("WaitGraph Analysis");
				issueSummaryTable += ReportUtil.getIssueSummaryTR("WaitGraph Analysis Button",
						"WaitGraph Detected",
						" Waitgraph is detected, which leads to many threads waiting.");
			}
			// An index handle wait needs both the wait flag and enough affected threads.
			if (model.isIndexHandleWait() && model.getIndexHandleAffectedThreadCount() > 5) {//wait for index handle
				analyzers.add(new IndexHandleAnalyzer());
				blockingSummaryTabs.add("IndexHandle States Analysis");
				issueSummaryTable += ReportUtil.getIssueSummaryTR("IndexHandle States Analysis Button",
						"IndexHandle Wait Detected",
						"A wait situation is detected and linked to index handle, which leads to many threads waiting.");
			}
			
			if (model.getBlockedTransactionAffectedThreadCount() > 2) {
				analyzers.add(new BlockedTransactionsAnalyzer());
				blockingSummaryTabs.add("Blocked Transactions");
				issueSummaryTable += ReportUtil.getIssueSummaryTR("Blocked Transactions Button", "Blocked Transactions",
						"There are many blocked transactions.");
			}
			
			// IO is reported only alongside an analyzer already added here, so an IO symptom alone
			// never creates a report tab; note the IO-wait limit is inclusive (5 or more).
			if (analyzers.size() > 0 && (model.IOAnalysis(false).length() > 0 || model.getIOWaitThreadsCount() >= 5)) {
				analyzers.add(new IOAnalyzer());
				blockingSummaryTabs.add("IO Analysis");
				issueSummaryTable += ReportUtil.getIssueSummaryTR("IO Analysis Button",
						"IO Bottleneck",
						"Potential IO bottleneck detected.");
			}
			
			// Power-saving CPU settings are reported on their own, without any thread count
			// threshold.
			if (model.isCpuPowerSaved()) {
				analyzers.add(new OSAnalyzer());
				blockingSummaryTabs.add("OS Analysis");
				issueSummaryTable += ReportUtil.getIssueSummaryTR("OS Analysis Button",
						"CPU clock frequency",
						"CPUs are not set to performance mode, which might lead to performance impediments.");
			}
			
			// These analyzers take the model themselves, decide whether an issue exists, and
			// supply their own tab name and table row.
			BlockedScriptAnalyzer blockedScriptAnalyzer = new BlockedScriptAnalyzer(model);
			if (blockedScriptAnalyzer.isIssueDetected()) {
				analyzers.add(blockedScriptAnalyzer);
				blockingSummaryTabs.add(blockedScriptAnalyzer.getTabName());
				issueSummaryTable += blockedScriptAnalyzer.getIssueSummaryTR();
			}
			
			GarbageCollectionAnalyzer gcAnalyzer = new GarbageCollectionAnalyzer(model);
			if (gcAnalyzer.isIssueDetected()) {
				analyzers.add(gcAnalyzer);
				blockingSummaryTabs.add(gcAnalyzer.getTabName());
				issueSummaryTable += gcAnalyzer.getIssueSummaryTR();
			}
		}

		// Reached only from the general branch when no check fired; the health check is marked as
		// the full, not mini, variant.
		if (analyzers.size() == 0) {
			HealthCheckAnalyzer analyzer = new HealthCheckAnalyzer();
			analyzer.setIfOnlyHealthCheck(false);
			analyzers.add(analyzer);
		}
		//put the summary tab in front of the issue tabs
		if (blockingSummaryTabs.size() > 0)
			blockingSummaryTabs.add(0, "Summary Info");
	}
	
	/**
	 * Health-check-only setup: no issue tabs or table rows are built, so analyze() takes a
	 * health-check path.
	 */
	public AnalyzerDriver(HanaDumpAnalyzerModel model, boolean onlyHealthCheck) {
		this.model = model;
		HealthCheckAnalyzer analyzer = new HealthCheckAnalyzer();
		analyzer.setIfOnlyHealthCheck(onlyHealthCheck);
		analyzers.add(analyzer);
		this.onlyHealthCheck = onlyHealthCheck;
	}
	
	/**
	 * Writes the content of the first tab, which must already be opened by startTab with
	 * blockingSummaryTabs: the dump summary, then a collapsible issue table. It returns the next
	 * free section counter.
	 */
	private int writeSummaryInfoTab(HtmlWriter htmlWriter, int i) {
		htmlWriter.beginTabContent(blockingSummaryTabs.get(0));
		//create Dump Summary on summary page
		i = createDumpSummary(i, htmlWriter, true);
		//create summary table
		htmlWriter.openCloseButton("Issue Detected", true, "exp" + i);
		htmlWriter.beginOpenCloseButtonContent("exp" + i, true);
		// Each collapsible section consumes one id, so the counter moves past "exp" + i before
		// anything else uses it.
		i++;
		htmlWriter.writeTable(this.issueSummaryTable);
		htmlWriter.addParagraph("\n", "\n");
		// The two endDiv calls close the issue-table section and then the tab content.
		htmlWriter.endDiv();
		htmlWriter.endDiv();
		
		return i;
	}

	public void setOwner(HanaDumpAnalyzer owner) {
		this.owner = owner;
	}

	/**
	 * Opens a one-tab strip for OOM, crash or composite OOM reports and leaves the tab content
	 * open so the analyzer writes into it; returns the counter after the dump summary.
	 */
	private int writeTabWithSummaryInfo(HtmlWriter htmlWriter, String pageName, int i) {
		ArrayList<String> tabs = new ArrayList<>();
		tabs.add(pageName);
		htmlWriter.startTab(tabs, 0);
		htmlWriter.beginTabContent(tabs.get(0));
		//write dump summary on the tabs except overview
		i = createDumpSummary(i, htmlWriter, true);
		
		return i;
	}
	
	/**
	 * Writes a collapsible dump summary with the runtime dump file name, time and duration. If the
	 * model has statistics text, a statistics table follows; otherwise the run directory and
	 * version are listed. The section closes itself and uses one id.
	 */
	private int createDumpSummary(int i, HtmlWriter htmlWriter, boolean expand) {
		htmlWriter.openCloseButton("Dump Summary", expand, "exp" + i);
		htmlWriter.beginOpenCloseButtonContent("exp" + i, expand);
		if (model.HanaStatistic().length() > 0) {
			htmlWriter.addLists("Runtime Dump: " + model.getFileName() + "\n" +
					model.getRuntimeDumpTime() + "\n" +
					"Generating Runtime Dump takes <b>" + model.getDuration() + "</b> seconds.\n" +
					"HANA Information");
			htmlWriter.writeTable(model.HanaStatistic());
		} else {
			htmlWriter.addLists("Runtime Dump: " + model.getFileName() + "\n" +
				   model.getRuntimeDumpTime() + "\n" +
				   "Generating Runtime Dump takes <b>" + model.getDuration() + "</b> seconds.\n" +
				   model.getRunDirectory() + "\n" + model.getVersion());
		}
		htmlWriter.endDiv();
		i++;
		return i;
	}
	
	/**
	 * An empty dir asks Util for the default output directory; a non-empty dir is passed on as the
	 * base. Returns null when the report is opened directly, otherwise the writer's StringBuilder.
	 */
	public StringBuilder analyze(boolean directOpen, boolean saveInMemory, String dir, boolean commandLine) throws Exception {
		if(dir.equals("")) {
			dir = Util.getOutputDir(true, model.getFileName(), ""	, commandLine);
		} else if(dir.length() > 0) {
			dir = Util.getOutputDir(false, model.getFileName(), dir, commandLine);
		}
		HtmlWriter htmlWriter = null;
		// Only the health-check-only driver writes the fixed MiniHealthCheck.html with the
		// overview title.
		if (analyzers.size() == 1 && analyzers.get(0) instanceof HealthCheckAnalyzer && onlyHealthCheck) {
			htmlWriter = new HtmlWriter(saveInMemory, dir, "MiniHealthCheck.html", commandLine);
			htmlWriter.writeHtmlHead("Runtimedump Overview");
		} else {
			htmlWriter = new HtmlWriter(saveInMemory, dir, commandLine);
			htmlWriter.writeHtmlHead("Runtimedump Auto Diagnosis");
		}
		int i = 0;
		htmlWriter.startbody();
		// Composite OOM is checked before the stack list, so its report is written even when the
		// dump has no stacks.
		if (analyzers.size() == 1 && analyzers.get(0) instanceof CompositeOOMAnalyzer) {
			//write default tab
			i = writeTabWithSummaryInfo(htmlWriter, "Composite OOM Analysis", i);
			i = analyzers.get(0).analyze(model, htmlWriter, i);
		} else if(model.getStackList().size() <= 0) {
			boolean runtimeDumpIncompletedOverTime = !model.isRuntimeDumpCompleted && model.getSumUpDumDuration() >= 600L;
			boolean runtimeDumpIncompletedNoTime = !model.isRuntimeDumpCompleted && !(model.getSumUpDumDuration() >= 600L);
			if (runtimeDumpIncompletedOverTime) {
				htmlWriter.addParagraph("Runtime Dump Incomplete"  , "Writting the runtime dump \"" + model.getFileName() + "\" takes more than " + model.getSumUpDumDuration() + "s already, however the runtime dump is still incomplete!"
						+ " The last un-finished section on the runtime dump is [" + model.getLastDumpSection() + "]."
						+ " Except for the last incomplete section, writing section [" + model.getMaxDumpDurationSection() + "] already takes " + model.getSectionsDuration().get(model.getMaxDumpDurationSection()) + "s."
						+ "This usually indicates there might be some problem on the lower layer, e.g. OS, infrastructure etc. Please check the runtime dump manually "
						+ "to investigate further.");
			} else if (runtimeDumpIncompletedNoTime) {
				htmlWriter.addParagraph("Runtime Dump Incomplete"  , "Runtime dump \"" + model.getFileName() + "\" is incomplete. The last section on the runtime dump is [" + model.getLastDumpSection() + "]. "
						+ "Please check the runtime dump manually "
						+ "to investigate further.");
			} else {
				htmlWriter.addParagraph("Runtime Dump Incomplete"  , "The runtimedump is incomplete (i.e. STACK_SHORT is missing from the runtime dump), please analyze it manually!");
			}
		} else {
			// Single health-check analyzer: the no-issue explanation is written only in full mode,
			// and the dump summary is expanded only in the mini health check.
			if (analyzers.size() == 1 && analyzers.get(0) instanceof HealthCheckAnalyzer) {
				if(!onlyHealthCheck) {
					htmlWriter.openCloseButton("No Fatal Issue Auto Detected", true, "exp" + i);
					htmlWriter.beginOpenCloseButtonContent("exp" + i, true);
					i++;
					htmlWriter.addParagraph(null, "SAP HANA dump analyzer auto analyzer will detect and analyze system-wise issue from the provided runtime dump \"" + model.getFileName() + "\". "
							+ "There is no fatal issue (e.g. OOM, resource bottlenck, locking issue etc.) detected. Please double check the following questions:\n");//there is no issue detected
					htmlWriter.addLists("Is the provided runtime dump captured when HANA was having critical issue? \n" +
							"Did the end users complain at the time when the runtime dump was captured? \n");
					htmlWriter.addParagraph("", "If the answers to the above questions are no, it is working as expected: The runtime dump was generated when the HANA system was not having an issue. "
							+ "Thus the auto analyzer could not analyze an issue from the provided HANA runtime dump. In case the runtime dump is generated by "
							+ "some automation tool or script (e.g. the HANASitter), please check how it's configured and whether it works as expected.");

					htmlWriter.addParagraph("",  "If the answers to the above questions are yes, you can perform a quick check with the information below on the Runtime Dump Quick Overview.");
					htmlWriter.writeHtml("If the SAP HANA dump analyzer is not working as expected and should find the issue and provide the analysis, please contact via ");
					htmlWriter.addHyperLink("https://blog.example/dump-analyzer-introduction/", "SAP HANA dump analyzer blog");
					htmlWriter.writeHtml(".");
				}//!onlyHealthCheck
				i = createDumpSummary(i, htmlWriter, onlyHealthCheck);
				analyzers.get(0).analyze(model, htmlWriter, i);
			} else {
 				// OOM and crash drivers have no issue tabs, so they skip the summary tab and open
 				// their own in the loop.
 				if (blockingSummaryTabs.size() > 0) {
 					htmlWriter.startTab(blockingSummaryTabs, 0);
 					i = writeSummaryInfoTab(htmlWriter, i);
				}
 				// Each analyzer returns the next section counter; a value of 0 or less stops the
 				// loop and skips the remaining analyzers.
 				for (Analyzer analyzer : analyzers) {
					if (analyzer instanceof OOMAnalyzer) {
						i = writeTabWithSummaryInfo(htmlWriter, "OOM Analysis", i);
					} else if (analyzer instanceof CrashAnalyzer) {
						i = writeTabWithSummaryInfo(htmlWriter, "Crash Analysis", i);
					}
					i = analyzer.analyze(model, htmlWriter, i);
					if (i <= 0 )
						break;
				}
			}
		}
		// The report is finished and written on every path before the open-or-return choice below.
		htmlWriter.addDefaultOpenScript();
		htmlWriter.endBody();
		htmlWriter.finalizeHtml();
		
		// open html report in browser
		if (directOpen){
			// The same incomplete-dump flags as above are computed again for the dialog text.
			boolean runtimeDumpIncompletedOverTime = !model.isRuntimeDumpCompleted && model.getSumUpDumDuration() >= 600L;
			boolean runtimeDumpIncompletedNoTime = !model.isRuntimeDumpCompleted && !(model.getSumUpDumDuration() >= 600L) ;
			// Without a GUI owner, or for a usable dump, the report opens on the desktop. With an
			// owner and an incomplete, non-composite dump, a dialog explains the gap instead, even
			// though the report file was still written.
			if (owner == null || model.getStackList().size() > 0 || model.isCompositeOOM()) {
				try{
					Desktop.getDesktop().open(htmlWriter.getHtmlFile());
				} catch(Exception e) {
					Util.trace("INFO: The analysis report " + htmlWriter.getHtmlFile().getPath() + " could not be opened "
							+ "via browser directly. Please check it manually!");
				}
			} else {
				if (runtimeDumpIncompletedOverTime) {
					JOptionPane.showMessageDialog(owner, "Writting the selected runtime dump takes more than " + model.getSumUpDumDuration() + "s already, however the runtime dump is still incomplete!"
							+ "\nThe last un-finished section on the runtime dump is [" + model.getLastDumpSection() + "]."
							+ "\nExcept for the last incomplete section, writing section [" + model.getMaxDumpDurationSection() + "] already takes " + model.getSectionsDuration().get(model.getMaxDumpDurationSection()) + "s."
							+ "\nThis usually indicates there might be some problem on the lower layer, e.g. OS, infrastructure etc.\n"
							+ "Please check the runtime dump manually "
							+ "to investigate further.", "Info", JOptionPane.INFORMATION_MESSAGE);
				} else if (runtimeDumpIncompletedNoTime) {
					JOptionPane.showMessageDialog(owner,"The selected runtimedump is incomplete, The last section on the runtime dump is [" + model.getLastDumpSection() + "]."
							+ "\nPlease check the runtime dump manually "
							+ "to investigate further.", "Info", JOptionPane.INFORMATION_MESSAGE);
				} else {
					JOptionPane.showMessageDialog(owner,"The runtimedump is incomplete (i.e. STACK_SHORT is missing from the runtime dump).\nPlease analyze it manually!", "Info", JOptionPane.INFORMATION_MESSAGE);
				}
			}
			return null;
		}//end open html report in browser
		
		return htmlWriter.getWriter();
	}
	
}
