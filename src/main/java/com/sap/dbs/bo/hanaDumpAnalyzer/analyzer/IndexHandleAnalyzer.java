/*
 * Renders the index-handle wait tab. If the model carries a wait graph as DOT text, Graphviz turns
 * it into SVG, which is embedded in scaled form and also linked at full size; otherwise a
 * text-only explanation is written. A thread-stack flame graph from FlameGraphAnalyzer follows in
 * both cases. Any Throwable inside the main block switches to a fallback that saves the raw DOT
 * text as indexHandleStates.dot beside the HTML file and opens it with the desktop's default
 * application.
 */
package com.sap.dbs.bo.hanaDumpAnalyzer.analyzer;

import com.sap.dbs.bo.hanaDumpAnalyzer.FlameGraphAnalyzer;
import com.sap.dbs.bo.hanaDumpAnalyzer.HanaDumpAnalyzerModel;
import com.sap.dbs.bo.hanaDumpAnalyzer.HtmlWriter;
import com.sap.dbs.bo.hanaDumpAnalyzer.Util;

import guru.nidi.graphviz.engine.Format;
import guru.nidi.graphviz.engine.Graphviz;
import guru.nidi.graphviz.engine.GraphvizJdkEngine;
import guru.nidi.graphviz.engine.GraphvizV8Engine;
import guru.nidi.graphviz.model.MutableGraph;
import guru.nidi.graphviz.parse.Parser;

import java.awt.Desktop;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

public class IndexHandleAnalyzer implements Analyzer
{
    private FlameGraphAnalyzer flamegraphAnalyzer;
    public int analyze(HanaDumpAnalyzerModel model, HtmlWriter htmlWriter, int expanderCount) throws Exception
    {
    	// Takes everything up to the last path separator of the HTML file name. A name with no
    	// separator makes lastIndexOf return -1 and substring throw here, outside the try, so the
    	// exception leaves analyze.
    	String fileDir=htmlWriter.getHtmlFileName().substring
    			(0, htmlWriter.getHtmlFileName().lastIndexOf(File.separator));
    	try {
    	this.flamegraphAnalyzer=new FlameGraphAnalyzer(model);
		Format format=Format.SVG;
	    	htmlWriter.beginTabContent("IndexHandle States Analysis");
	    	htmlWriter.openCloseButton("IndexHandle Internal states",true, "exp"+expanderCount);
	    	htmlWriter.beginOpenCloseButtonContent("exp"+expanderCount, true);
	    	expanderCount++;
	    	String waitGraphFile;
	    	String resizedWaitGraphFile;
	    	String[] svgids=new String[2];
	    	// An empty wait-graph string skips rendering and writes only the explanatory text,
	    	// without a graph.
	    	if(model.getIndexMgrWaitGraph().length()>0){
	         	 MutableGraph g=Parser.read(model.getIndexMgrWaitGraph() );
	             // Graphviz tries the V8 engine first and falls back to the JDK engine if the V8
	             // engine cannot be used.
	             Graphviz.useEngine(new GraphvizV8Engine(), new GraphvizJdkEngine());
	             waitGraphFile =  Graphviz.fromGraph(g).totalMemory(32000000).render(format).toString();
	             // drop the fixed width/height so the SVG can be scaled
	             resizedWaitGraphFile=waitGraphFile.replaceAll("svg\\s(width=\"[0-9]+pt\"\\sheight=\"[0-9]+pt)\"", "svg ");
	             String w="A wait situation has been detected. The wait situation is linked to the index handle, a column store table level synchronization lock that " 
	             			+"is mainly used for delta merge synchronization. Please check the one causing the wait situation. Typical known scenarios are described in SAP Note <a href= " +
	 						"\"https://launchpad.support.sap.com/#/notes/2057046\"" +
	 						"target=\"_blank\">2057046</a>. " +
	 						"The blocker of the wait situation is located on the bottom layer of the graph and leads to the wait situation";
	             htmlWriter.addAnalysis("",w, null, null, null,true);
	             htmlWriter.addAnalysis("", model.getIndexHandleBlocker(), "textblock", null, null, false);
	             // The link gets the unmodified SVG with its fixed size, while the embedded view
	             // below uses the resized markup.
	             htmlWriter.addHyperSVGLink(waitGraphFile, "Open indexHandleStates"); 
	             htmlWriter.addScalingSVG("indexHandleStates", resizedWaitGraphFile, "indexHandleStates");
	             svgids[0]="indexHandleStates";
	    	}else{
	    		 String w="A wait situation has been detected. The wait situation is linked to the index handle, a column store table level synchronization lock that " 
	    	                +"is mainly used for delta merge synchronization. However due to some missing information, the HANADumpAnalyzer failde to generate the indexHandle internal"
	    	                + "state waitgraph automaticaly. Please analyze the [INDEXMANAGER_STATE] section on runtimedump manually. Typical known scenarios are described in SAP Note <a href= " +
							"\"https://launchpad.support.sap.com/#/notes/2057046\"" +
							"target=\"_blank\">2057046</a>. " +
							"The blocker of the wait situation is located on the bottom layer of the graph and leads to the wait situation";
	    	     htmlWriter.addAnalysis("", w, null, null, null,true);
	    	}
	        htmlWriter.addParagraph("Thread Stack Flame Graph","The stack Flame highlights the threads waiting for index handle in purple. You can also get more detailed thread information and its call stack via the stack flame");
	        String indexHandleStackFlame=flamegraphAnalyzer.createStackFlameGraphFileStr
	   			("indexHandleStackFlame", "", false, true, false, "",2, true,true);
	        if(indexHandleStackFlame==null||indexHandleStackFlame.length()<1){
	        	   htmlWriter.addParagraph("Thread Stack Flame Graph",
	        			 "There is an error occured when generating the stack Flame Graph, please analze STACK_SHORT from runtime dump.");
	        }
	        htmlWriter.addScalingSVG("indexHandleStackFlame", indexHandleStackFlame, "indexHandleStackFlame");
	        svgids[1]="indexHandleStackFlame";	        
           htmlWriter.endDiv();
           htmlWriter.endDiv();
	        
    } 
        catch (Throwable t)
    {	
    	 // On this fallback path the file is marked for deletion when the JVM exits, and any
    	 // exception raised while writing or opening it propagates out of analyze.
    	 File indexHandleStates = new File(fileDir+File.separator+"indexHandleStates.dot");
         indexHandleStates.deleteOnExit();
         BufferedWriter bw = null;
         OutputStreamWriter osw = null;
         FileOutputStream fos = null;
         try
         {
             fos = new FileOutputStream(indexHandleStates);
             osw = new OutputStreamWriter(fos, StandardCharsets.UTF_8);
             bw = new BufferedWriter(osw);
             bw.write(model.getIndexMgrWaitGraph());
             bw.close();
             Desktop.getDesktop().open(indexHandleStates);
         }
         
         finally
         {
             // The closes run in reverse order of creation and also happen when the write or the
             // desktop open throws.
             Util.safeClose(bw);
             Util.safeClose(osw);
             Util.safeClose(fos);
         }

    	}
        
        return expanderCount;

    }

}
