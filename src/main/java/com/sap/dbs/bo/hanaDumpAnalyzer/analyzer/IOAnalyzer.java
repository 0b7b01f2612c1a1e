/*
 * Writes the IO Analysis tab as an open collapsible section holding the model's IO statistics
 * table. When more than five threads are in IO Wait, it adds an explanatory paragraph and a
 * scrollable thread-context table.
 */
package com.sap.dbs.bo.hanaDumpAnalyzer.analyzer;

import com.sap.dbs.bo.hanaDumpAnalyzer.HanaDumpAnalyzerModel;
import com.sap.dbs.bo.hanaDumpAnalyzer.HtmlWriter;

import java.util.ArrayList;
import java.util.Arrays;

public class IOAnalyzer implements Analyzer
{

    public int analyze(HanaDumpAnalyzerModel model, HtmlWriter htmlWriter, int expanderCount) throws Exception
    {
    	String analysis="A potential IO issue is detected. The IO statistics are listed below based on M_VOLUME_IO_STATISTICS_, please double check whether it's related. "+"\n";

    	htmlWriter.beginTabContent("IO Analysis");
    	htmlWriter.openCloseButton("IO Analysis",true, "exp"+expanderCount);
    	htmlWriter.beginOpenCloseButtonContent("exp"+expanderCount, true);
    	// One "exp" id is used by both the button and its content, then the count advances for the
    	// caller's next section.
    	expanderCount++;
    	htmlWriter.addParagraph("", analysis);
    	htmlWriter.writeTable(model.IOAnalysis(true));
    	htmlWriter.writeHtml("<br>");
    	ArrayList<String> desiredFields=new ArrayList<String>(Arrays.asList("OWN_THREAD_ID","PARENT_THREAD_ID","TYPE","CONNECTION_ID","STATE","METHOD","DETAIL","COMMAND_TEXT","APP_USER","SYS_USER","WAIT_SYNC_NAME","WAIT_THREAD_ID","DURATION [ms]"));
    	ArrayList<String> exclusiveStates=new ArrayList<String>(Arrays.asList("Inactive","Terminated"));
        // Requests the listed columns and passes Inactive and Terminated as the STATE values to
        // leave out. The table is built on every call but is written only when the IO-wait check
        // below passes.
        String devContextTableOnIOWaits=model.GetDevContextTable(desiredFields,"STATE",exclusiveStates,false);
    	if(model.getIOWaitThreadsCount()>5){

    	   String p1="There are many threads on STATE IO Wait, please check if there is IO bottleneck on the system. "+"\n";
             p1+="The active HANA threads (i.e. threads not in status Inative) captured from the runtime dump are the following. You can also go to expert mode -> Statistics section-> choose M_DEV_CONTEXTS and export to Excel to further analyze it.";
    	    htmlWriter.addParagraph("Threads Context Analysis", p1);
    	    htmlWriter.writeScrollTable(devContextTableOnIOWaits);
    	}
        htmlWriter.writeHtml("<br>");
        htmlWriter.writeHtml("<br>");
        htmlWriter.writeHtml("<br>");

        // These two closes match the content div and the tab opened at the start, closing the
        // inner one first.
        htmlWriter.endDiv();
        htmlWriter.endDiv();
        
        return expanderCount;
    }    
    
}
