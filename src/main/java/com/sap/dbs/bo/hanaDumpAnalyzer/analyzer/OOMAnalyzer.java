/*
 * Writes the out-of-memory analysis in three parts: a short IPMM section, then a
 * memory-by-connection section, then the allocator memory flame graph. The form of the
 * memory-by-connection section depends on how much of the global allocation limit is attributed to
 * connections. Both flame graphs are generated up front by a FlameGraphAnalyzer built on each
 * call. The same analyzer supplies the connection memory total, the top-consumer text and the pie
 * chart. Any Throwable is traced and swallowed, and the expander count reached so far is returned.
 */
package com.sap.dbs.bo.hanaDumpAnalyzer.analyzer;

import com.sap.dbs.bo.hanaDumpAnalyzer.FlameGraphAnalyzer;
import com.sap.dbs.bo.hanaDumpAnalyzer.HanaDumpAnalyzerModel;
import com.sap.dbs.bo.hanaDumpAnalyzer.HtmlWriter;
import com.sap.dbs.bo.hanaDumpAnalyzer.Util;

import java.awt.image.BufferedImage;

public class OOMAnalyzer implements Analyzer
{
    private FlameGraphAnalyzer flameGraphAnalyzer;

    public int analyze(HanaDumpAnalyzerModel model, HtmlWriter htmlWriter, int expanderCount) throws Exception
    {
        this.flameGraphAnalyzer=new FlameGraphAnalyzer(model);
        String analysis = "";
        String[] svgids=new String[2];
	  try {
        // This button's id is taken before the increment, so the button and its content share one
        // id; the connection section below uses the next one.
        htmlWriter.openCloseButton("Global Allocation Limit & Inter Process Memory Management (i.e. IPMM)", true, "exp"+expanderCount);
        htmlWriter.beginOpenCloseButtonContent("exp"+expanderCount, true);
        expanderCount++;
        htmlWriter.addParagraph("", "HANA run into OOM because all memory defined by parameter GLOBAL_ALLOCATION_LIMIT are used up.");
        htmlWriter.addAnalysis("IPMM Short Info", model.getOOMStatistics(),"textblock",null,null,false);
        htmlWriter.endDiv();
        String memoryFlameGraph =(this.flameGraphAnalyzer).createMemoryFlameGraphFile( null, true,true);
        // Regex passed to the concurrency flame graph; it matches text such as "CID: 12345".
        String idExtractor = "CID: \\d+";
        String memoryConcurrencyFlameGraph = this.flameGraphAnalyzer.createMemoryConcurrencyFlameGraphFile(null,idExtractor, true, true);
        // Chooses among three outputs. With a limit of 100000 MB the threshold is 60000 MB, so a
        // total of 60000 takes this branch while 59000 falls to the last one. Because this test
        // comes first, a total of 0 with a limit of 0 also lands here rather than in the
        // no-tracking branch.
        if(flameGraphAnalyzer.getTotalMemoryOnConnections()>=model.getGlobal_allocation_limit_MB()*0.6){     
            htmlWriter.openCloseButton("Memory Consumption Distribution on Connections", true, "exp"+expanderCount);
    	    // A null or blank top-consumer string leaves analysis empty. That later selects the
    	    // generic advice instead of the single-big-query conclusion and omits the Top Memory
    	    // Consumer block.
    	    if (this.flameGraphAnalyzer.getOOMAnalysisStr() != null && this.flameGraphAnalyzer.getOOMAnalysisStr().trim().length() > 0) {
    	        analysis = "An OOM issue is detected, " + this.flameGraphAnalyzer.getOOMAnalysisStr();
    	    }       
    	    htmlWriter.beginOpenCloseButtonContent("exp"+expanderCount, true);
    	    String p1 = "HANA has used up all memory defined by parameter GLOBAL_ALLOCATION_LIMIT, it needs to be analyzed how the memory is consumed.\n OOM is often caused by the following two scenarios.  ";
            htmlWriter.addParagraph("", p1);
            htmlWriter.addLists("Scenario 1: One big query(i.e. one connection) consumes the majority of the memory.\n"
                    + "Scenario 2: Many smaller queries consume all the memory.");     
            if(analysis.length()>0){ 
               p1="The current OOM is caused by a big query as described scenario 1. Please avoid to run the query before further optimzation or set 'statement_memory_limit' to terminate the query before it consumes too much memory.";
               htmlWriter.addAnalysis("Conclusion", p1, "textblock","","",false);   
            }else{
               p1= "Please check the memory consumption distribution";
               htmlWriter.addParagraph("", p1);
            }          
    	    // Advanced only inside this branch, since only this branch opens a collapsible block
    	    // with that id.
    	    expanderCount++;    	
    	    if(analysis.length()>0)  htmlWriter.addAnalysis("Top Memory Consumer", analysis, "textblock",null,null,false);	    
    	    htmlWriter.addParagraph("Memory Consumption Pie Chart","The memory allocation distribution on different connections is visualized as Memory Pie Chart. The bigger and redder sector consumes more memory.");
            BufferedImage memoryPieImage = flameGraphAnalyzer.createMemoryPieChart();
            // A null image gets a text notice instead of the pie chart and its extra text from
            // getMemoryPieaddition.
            if(memoryPieImage==null){
              htmlWriter.addParagraph("", "An OOM issue is detected, however could not generate Memory consumption Pie...");
            }else{
                htmlWriter.addImageWithAddition(memoryPieImage, "memoryPie.png", null, flameGraphAnalyzer.getMemoryPieaddition());
            }        
            htmlWriter.addParagraph("Concurrency Memory Flame Graph"," The parallelized OLAP load is visualized in the following concurrency Flame Graph. Additional information regarding memory consumption are provided on the tooltips of the boxes. The redder the box is, the more memory is consumed by its connection.");
            if(memoryConcurrencyFlameGraph!=null&&memoryConcurrencyFlameGraph.length()>=1){ 
               htmlWriter.addScalingSVG("AnalyaisSummary", memoryConcurrencyFlameGraph, "concurrencyMemoryFlame");
               svgids[0]="concurrencyMemoryFlame";
            }else{
               htmlWriter.addParagraph("AnalyaisSummary", "An OOM issue is detected, however could not generate Concurrency Memory flamegraph...");
            }
    	    htmlWriter.endDiv();
        } else if(flameGraphAnalyzer.getTotalMemoryOnConnections()<=0){
            htmlWriter.addParagraph("Memory Consumption Distribution on Connections", "No memory consumption for SQL statements is recorded from M_ACTIVE_STATEMENTS. "         
                 + "Please check if the statement memory tracking feature is switched on with the following parameters:\n"
                 + "global.ini -> [resource_tracking] -> enable_tracking = on\n"
                 + "global.ini -> [resource_tracking] -> memory_tracking = on\n");
          }else {
            // Reached when the total is positive but below 60% of the limit.
            htmlWriter.addParagraph("Memory Consumption Distribution on Connections", "The total memory consumed by statements from M_ACTIVE_STATEMENTS is only "+
            flameGraphAnalyzer.getTotalMemoryOnConnections() +" MB, please check further who used up the memory.");
          }
            svgids[1]="memoryFlame";
            
            htmlWriter.addAnalysis("Memory Allocator FlameGraph", "The following Memory FlameGraph shows the memory consumption distribution from "
                        + "HANA allocators. The wider box consumes more memory. Move the cursor onto the box to display the memory consumed by the allocator. "
                        + "Check for SAP Note <a href= " +
      						"\"https://launchpad.support.sap.com/#/notes/1999997\"" +
      						"target=\"_blank\">1999997</a> for allocator-specific recommendations", null, null, null, false);
            // A missing flame graph only adds a notice; the value is still handed to addScalingSVG
            // on the next line.
            if(memoryFlameGraph==null||memoryFlameGraph.length()<1){
                htmlWriter.addParagraph("", "An OOM issue is detected, however could not generate Memory Flame Graph.");}
            htmlWriter.addScalingSVG("AnalyaisSummary", memoryFlameGraph, "memoryFlame");
            htmlWriter.endDiv();
	    }catch(Throwable t){
	    	Util.trace("WARNING: a problem happens during OOM analysis. " +t.getMessage());
	    }
        return expanderCount;

    }
}
