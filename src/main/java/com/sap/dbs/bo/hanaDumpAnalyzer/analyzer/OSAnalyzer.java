/*
 * Writes an OS Analysis tab with one open collapsible section of fixed advice, which says the CPU
 * scaling governor is not in performance mode and links to a knowledge-base article.
 */
package com.sap.dbs.bo.hanaDumpAnalyzer.analyzer;

import com.sap.dbs.bo.hanaDumpAnalyzer.HanaDumpAnalyzerModel;
import com.sap.dbs.bo.hanaDumpAnalyzer.HtmlWriter;

import java.io.IOException;

public class OSAnalyzer implements Analyzer
{
	
    public int analyze(HanaDumpAnalyzerModel model, HtmlWriter htmlWriter, int expanderCount) throws IOException
    {
    	String analysis= "Based on [CPUINFO_SCALING_GOVERNOR], CPUs are not set to performance mode."+
    	                  "<br>" +
    	                 "The clock frequency and voltage of modern CPUs can scale, in order "+
    	                 "to save energy when there\u9225\u6a9a less work to be done." +
    	                 "<br>" +
    	                 "However HANA as a high-performance database benefits from high "+
    	                 "CPU frequencies and it's suggested to set the CPUs to performance mode."
    	                 +
    	            	 "<br>" +
    	                 "More details can be found in <a href=\"https://launchpad.support.sap.com/#/notes/2519630\" "+
    	                 "target=\"_blank\">SAP KBA 2519630</a>.";
        htmlWriter.beginTabContent("OS Analysis");
        htmlWriter.openCloseButton("OS Analysis", true, "exp"+expanderCount);
        htmlWriter.beginOpenCloseButtonContent("exp"+expanderCount, true);
        expanderCount++;
        // The text carries <br> and anchor markup, so it goes through addParagraphNoEncode rather
        // than addParagraph.
        htmlWriter.addParagraphNoEncode("", analysis);
        htmlWriter.endDiv();
        // Closes the section content first, then the tab opened at the start.
        htmlWriter.endDiv();
        return expanderCount;
    }
}
