/*
 * Renders the model's wait graph, given as DOT text, to SVG inside a report tab. The tab holds a
 * link to the unaltered SVG, an inline copy without fixed width and height, and a full stack flame
 * graph for reference. Any Throwable during parsing or rendering is caught; the DOT text is then
 * saved beside the HTML report and handed to the desktop's default application. The counter
 * advances by one only if the collapsible section was begun.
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
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

public class WaitGraphAnalyzer implements Analyzer{
	private FlameGraphAnalyzer flamegraphAnalyzer;

	@Override
	public int analyze(HanaDumpAnalyzerModel model, HtmlWriter htmlWriter, int expnum) throws IOException {
		flamegraphAnalyzer = new FlameGraphAnalyzer(model);
		String analysis = "A wait situation has been detected, please check the WaitGraph."
				+ " The blocker of the wait situation is located on "
				+ "the bottom of the WaitGraph\n";
		// Directory of the HTML report, used only on the failure path. The file name must contain
		// File.separator, otherwise lastIndexOf gives -1 and substring throws before the try is
		// entered.
		String fileDir = htmlWriter.getHtmlFileName().substring(0, htmlWriter.getHtmlFileName().lastIndexOf(File.separator));
		try {
			//creating WaitGraph
			Format format = Format.SVG;
			// Malformed DOT text fails here and lands in the catch below.
			MutableGraph graph = Parser.read(model.getWaitGraph());
			// Engines are given in order, V8 first and the JDK engine after it.
			Graphviz.useEngine(new GraphvizV8Engine(), new GraphvizJdkEngine());
			String waitGraphFile =  Graphviz.fromGraph(graph).totalMemory(32000000).render(format).toString();
			// Strips the fixed size from the root element, so that svg width="620pt"
			// height="404pt" becomes "svg " and only the linked copy keeps its pt dimensions.
			String resizedWaitGraphFile = waitGraphFile.replaceAll("svg\\s(width=\"[0-9]+pt\"\\sheight=\"[0-9]+pt)\"","svg ");
			htmlWriter.beginTabContent("WaitGraph Analysis");
			htmlWriter.openCloseButton("WaitGraph Analysis", true, "exp"+expnum);	
			htmlWriter.beginOpenCloseButtonContent("exp"+expnum,true);expnum++;
			String[] svgids = new String[2];
			
			htmlWriter.addParagraph("WaitGraph", analysis);
			htmlWriter.addHyperSVGLink(waitGraphFile, "Open waitGraph");
			htmlWriter.addScalingSVG("waitgraphAnalysis", resizedWaitGraphFile, "waitGraph");
			svgids[0]="waitgraph";
			
			// flame graph
			htmlWriter.addParagraph("Thread Stack Flame Graph", "Full Stack Flame is provided as the following for your reference in case you want to see the big picture or search for certain thread..");
			String waitGraphStackFlame = flamegraphAnalyzer.createStackFlameGraph("waitGraphStackFlame", "", false, true, false,"", 0, true,true);
			
			if (waitGraphStackFlame!=null && waitGraphStackFlame.length() >=1){
				htmlWriter.addScalingSVG("waitGraphStackFlame", waitGraphStackFlame, "waitGraphStackFlame");
			}else {
				htmlWriter.addParagraph("", "There is an error when generating the stack Flame Graph, please check the STACK_SHOR from the runtime dump directly.");
			}
				svgids[1]="waitGraphStackFlame";
				// Closes the collapsible and the tab begun above.
				htmlWriter.endDiv();htmlWriter.endDiv();
				
		}catch (final Throwable t){
			Util.trace("WARNING: an exception happens during waitgraph analysis. " +t.getMessage());
			// write the wait graph in dot format to a file
			File waitDotGraph = new File(fileDir + File.separator + "waitdotgraph.dot");
			waitDotGraph.deleteOnExit();
			BufferedWriter bw = null;
			OutputStreamWriter osw = null;
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(waitDotGraph);
				osw = new OutputStreamWriter(fos, StandardCharsets.UTF_8);
				bw = new BufferedWriter(osw);
				// I/O errors here are not caught; they leave analyze as an IOException after the
				// finally closes the streams.
				bw.write(model.getWaitGraph());
				bw.close();

				// Exceptions here, for example on a headless system, are caught and traced so
				// analyze continues.
				try {
					Desktop.getDesktop().open(waitDotGraph);
				} catch (final Exception e) {
					Util.trace("WARNING: the wait graph dot file could not be opened. " + e.getMessage());
				}
			} finally {
				// Streams are closed in reverse order of creation; on the normal path bw was
				// already closed above.
				Util.safeClose(bw);
				Util.safeClose(osw);
				Util.safeClose(fos);
			}
		}
		return expnum;
	}
}
