/*
 * Picks the report sections for a dump where requests pile up, based on three signals from the
 * model: running threads that are high relative to the processor count, non-empty job executor
 * workload text, and non-empty admission control queue statistics. Each applicable combination
 * opens its own tab and hands the rendering to a SystemViewsAnalyzer built per call.
 * acqueueAnalysis adds admission control detail plus CPU and memory sections chosen by the model's
 * queue reason text. The expnum counter is threaded through every call and returned, so each
 * collapsible section gets a distinct "exp" id.
 */
package com.sap.dbs.bo.hanaDumpAnalyzer.analyzer;

import com.sap.dbs.bo.hanaDumpAnalyzer.HanaDumpAnalyzerModel;
import com.sap.dbs.bo.hanaDumpAnalyzer.HtmlWriter;

public class RequestQueueAnalyzer implements Analyzer {
	private SystemViewsAnalyzer systemViewsAnalyzer;

	@Override
	public int analyze(HanaDumpAnalyzerModel model, HtmlWriter htmlWriter, int expnum) throws Exception {
		// Rebuilt from the current model on every analyze call, and acqueueAnalysis relies on it
		// being set. For the high-CPU test below, 16 processors give a threshold of 9.6, so 10
		// running threads already count; with a processor count of 0, more than 40 are needed.
		systemViewsAnalyzer = new SystemViewsAnalyzer(model);
		// high CPU: running threads above 60% of the processors, or above 40 if the processor count is unknown
		Boolean ifHighCPU = (model.getProcessorNum()>0 
				&& model.getRunningThreadCount()>model.getProcessorNum()*0.6)
				|| (model.getProcessorNum()<=0 && model.getRunningThreadCount()>40);
		
		// Both signals only test for non-empty text, so any recorded job executor or admission
		// control content changes the branch taken below.
		Boolean ifJobWorkerBottleneck = model.WorkLoadJobExcutors().length()>0;
		Boolean ifAdmissionControlQueue = model.AdmissionControlQueueStatistis().length()>0;
		
		// The four branches are mutually exclusive; when none applies, no tab is begun and only
		// the final endDiv runs.
		if (ifJobWorkerBottleneck && !ifAdmissionControlQueue){ 
			htmlWriter.beginTabContent("HANA Workload Analysis");
			expnum = systemViewsAnalyzer.jobWorkerStatistics(model, htmlWriter, "default", expnum);
			if (ifHighCPU){
				expnum = systemViewsAnalyzer.runningThreadsStatistics(model, htmlWriter, "HANA Running Threads", expnum);
			}
			expnum = systemViewsAnalyzer.threadsVisual(model, htmlWriter, "HANA Threads Details","", 0,  expnum);
		}
		
		if (ifAdmissionControlQueue && !ifJobWorkerBottleneck){ 
			htmlWriter.beginTabContent("HANA Admission Control Queue Analysis");
			expnum = acqueueAnalysis(model,htmlWriter, true, expnum);
		}
		
		// Reached only when the high-CPU test holds alone; this branch ends one div itself before
		// the shared endDiv below.
		if (ifHighCPU && !ifAdmissionControlQueue && !ifJobWorkerBottleneck){ 
			//req queueing up caused by high cpu consumption
			htmlWriter.beginTabContent("HANA CPU Load Analysis");
			expnum = systemViewsAnalyzer.threadsAnalysis(model, htmlWriter, "HANA Threads Details", "", expnum );
			htmlWriter.endDiv();
		}
		
		// With both signals present, the output is an explanatory collapsible section, then job
		// worker statistics in their own section, then the admission control analysis.
		if (ifAdmissionControlQueue && ifJobWorkerBottleneck){
			htmlWriter.beginTabContent("HANA Requests Handling Analysis");
			htmlWriter.openCloseButton("HANA Requests Handling", true, "exp"+expnum);	
			htmlWriter.beginOpenCloseButtonContent("exp"+expnum,true);expnum++;
			htmlWriter.addParagraph("","There is a problem for HANA requests processing, it's usually caused by e.g.\n");
			htmlWriter.addLists("high load to the system.\n"
					+"requests handling bottleneck, i.e. due to some reason, reqeusts are processed slow or slower.\n"
					+"wrong configuration.\n");
			htmlWriter.addParagraph("", "Please analyze the following to conclude what cause the request handling bottleneck.");
			htmlWriter.endDiv();
			
			htmlWriter.openCloseButton("HANA Job Worker Statistics", true, "exp"+expnum);	
			htmlWriter.beginOpenCloseButtonContent("exp"+expnum,true);
			// The counter is advanced once more after jobWorkerStatistics returns, on top of
			// whatever ids that method consumed.
			expnum = systemViewsAnalyzer.jobWorkerStatistics(model, htmlWriter, "", expnum); expnum++;
			htmlWriter.endDiv();
			
			expnum = acqueueAnalysis(model,htmlWriter, true, expnum);
		}
		
		// Ends the tab begun by whichever branch ran.
		htmlWriter.endDiv();
		return expnum;
	}
	

	/**
	 * With openCloseTab true the statistics receive the title directly; otherwise they are wrapped
	 * in a collapsible of their own that consumes one id. The prefix tests are not exclusive: a
	 * reason starting with "Requests Queueing up caused by high CPU consumption and high memory
	 * consumption" also starts with the CPU prefix, so both the CPU and memory sections are
	 * written.
	 */
	private int  acqueueAnalysis(HanaDumpAnalyzerModel model,HtmlWriter writer, boolean openCloseTab, int expnum) throws Exception{

		// Must not be null, since startsWith is called on it below.
		String acqueueReason = model.getAcqueueReason();
				
		if (openCloseTab){
			expnum = systemViewsAnalyzer.admissionControlStatistics(model, writer, "Admission Control Queue Analysis", expnum);
		}else{
			writer.openCloseButton("Admission Control Queue Analysis", openCloseTab, "exp"+expnum);	
			writer.beginOpenCloseButtonContent("exp"+expnum,openCloseTab); expnum++;
			expnum = systemViewsAnalyzer.admissionControlStatistics(model, writer, "", expnum);
			writer.endDiv();
		}
		
		if (acqueueReason.startsWith("Requests Queueing up caused by high CPU consumption")){
			writer.openCloseButton("HANA CPU & Threads Analysis", openCloseTab, "exp"+expnum);	
			writer.beginOpenCloseButtonContent("exp"+expnum,openCloseTab); expnum++;
			
			writer.addParagraph("", "The requests queueing up caused by High CPU consumption. "
					+ "Please analyze what the HANA threads are doing to understand if there is any bottleneck on processing. "
					+ "If not please analyze the load to HANA database to see if there is any potential to reduce the load.");
			writer.addParagraph("HANA Running Threads ", "");
			expnum = systemViewsAnalyzer.runningThreadsStatistics(model, writer, "", expnum);
			expnum  = systemViewsAnalyzer.threadsVisual(model, writer, "",null, 0, expnum);
			
			writer.endDiv();
		}
		
		if (acqueueReason.startsWith("Requests Queueing up caused by high Memory consumption")
				|| acqueueReason.startsWith("Requests Queueing up caused by high CPU consumption and high memory consumption")) {
			// This section is collapsible in every case, whatever openCloseTab says.
			writer.openCloseButton("Memory Analysis", true, "exp"+expnum);	
			writer.beginOpenCloseButtonContent("exp"+expnum,true); expnum++;
			writer.addParagraphNoEncode(null, "The requests queueing up caused by High memory consumption. "
					+ "Please analyze how the memory is consumed. "
					+ "You can also further check if OOM dump is generated or "
					+ "check with trouble shooting SQL \"HANA_Memory_Overview.txt\" (<a href=\"https://launchpad.support.sap.com/#/notes/1969700\" target=\"_blank\">SAP KBA 1969700</a>) "
					+ "to further analyze why the memory usage is high. ");
			expnum = systemViewsAnalyzer.memoryAnalysis(model, writer, "", null, expnum);
			writer.endDiv();
		}
		writer.endDiv();
		return expnum;
	}
}
