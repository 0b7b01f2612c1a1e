/*
 * Builds the quick-overview health-check part of the HTML report from the dump model. An outer
 * collapsible section holds three nested collapsible subsections: threads, memory and IO. Threads
 * and memory content come from a SystemViewsAnalyzer built on the same model. The IO part is
 * written here from the model's IO table and its IO-wait thread count. Each collapsible block
 * takes one "exp" id from expanderCount and then increments it, and the updated count is returned
 * so the caller's next section gets fresh ids.
 */
package com.sap.dbs.bo.hanaDumpAnalyzer.analyzer;

import com.sap.dbs.bo.hanaDumpAnalyzer.HanaDumpAnalyzerModel;
import com.sap.dbs.bo.hanaDumpAnalyzer.HtmlWriter;
import com.sap.dbs.bo.hanaDumpAnalyzer.Util;

public class HealthCheckAnalyzer implements Analyzer
{
    private SystemViewsAnalyzer systemViewsAnalyzer;
    /**
     * Passed to both calls that open the outer section; it stays false unless setIfOnlyHealthCheck
     * is called before analyze.
     */
    private boolean ifOnlyHealthCheck=false;

    public int analyze(HanaDumpAnalyzerModel model, HtmlWriter writer, int expanderCount) throws Exception
    {
        systemViewsAnalyzer = new SystemViewsAnalyzer(model);

           // The id is built before the increment below, so the button and its content div share
           // the same "exp" id.
           writer.openCloseButton("Runtime Dump Quick Overview",this.ifOnlyHealthCheck, "exp"+expanderCount);
           writer.beginOpenCloseButtonContent("exp"+expanderCount, this.ifOnlyHealthCheck);
           expanderCount++;
           writer.writeHtml("The following provides a mini Health Check Report based only on the provided runtime dump. "
                   + "The mini Health Check Report provides you threads information and memory information for a quick check. "
                   + "You can also go to expert mode or check the runtime dump manually for more details. Please be noted this mini Health Check only "
                   + "provides you an overview of what the HANA system is doing and how the memory is consumed. It does not directly provide you the conclusion of an issue. "
                   + "Please check and analyze from the mini Health Check Report toghether with other info to see if there are potential issues.");
	   try{

           writer.openCloseButton("1. Threads Performance","h3",false,"exp"+expanderCount);
           writer.beginOpenCloseButtonContent("exp"+expanderCount,false);
           expanderCount++;
           // The returned count replaces the local one, so ids used after this call continue from
           // wherever the threads analysis left off.
           expanderCount=systemViewsAnalyzer.threadsAnalysis(model, writer, null, "1", expanderCount);
           writer.endDiv();

           writer.openCloseButton("2. Memory Performance","h3",false,"exp"+expanderCount);
           writer.beginOpenCloseButtonContent("exp"+expanderCount,false);
           expanderCount++;
           expanderCount=systemViewsAnalyzer.memoryAnalysis(model, writer, null, "2", expanderCount);
           writer.endDiv();

           writer.openCloseButton("3. IO Analysis","h3",false,"exp"+expanderCount);
           writer.beginOpenCloseButtonContent("exp"+expanderCount,false);
           expanderCount++;
           writer.addParagraph("3.1 IO statistics", "h4", "");
           writer.writeHtml("The IO statistics are listed below based on M_VOLUME_IO_STATISTICS_, please check if there is a potential IO bottleneck on the system.");
           writer.writeTable(model.IOAnalysis(true));
           // The test is strictly greater than five: with 5 threads in IO Wait the 3.2 subsection
           // is skipped, and with 6 it is written.
           if(model.getIOWaitThreadsCount()>5){
              writer.addParagraph("3.2 Threads Context Analysis", "h4", "");
              String p1="There are many threads on STATE IO Wait. This indicates a potential IO bottleneck. Please go to Threads Performance section to check the threads states.\n";
              writer.addParagraph("", p1);
           }
           writer.writeHtml("<br>");
           writer.writeHtml("<br>");
           writer.writeHtml("<br>");
           writer.endDiv();

           // Closes the outer content div opened before the intro text; the three earlier endDiv
           // calls each close one subsection's content.
           writer.endDiv();  
           
	   }catch(Throwable t){
           // Any Throwable from the subsections is only traced, so analyze still returns normally
           // with the count reached at the point of failure.
           Util.trace("WARNING: A problem happens during Health Check Analysis: " + t.getMessage());
	   }

           return expanderCount;
    }

	public boolean isIfOnlyHealthCheck() {
		return ifOnlyHealthCheck;
	}

	public void setIfOnlyHealthCheck(boolean ifOnlyHealthCheck) {
		this.ifOnlyHealthCheck = ifOnlyHealthCheck;
	}

}
