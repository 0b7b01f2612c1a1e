/*
 * Renders the blocked transaction tab. The wait graph text held by the model is read as Graphviz
 * DOT, rendered to SVG and shown with the blocker text, followed by a full thread stack flame
 * graph. When the model has no wait graph, a note asking for a manual check replaces the graph.
 * Any failure inside the rendering block is caught; the raw graph is then written to a .dot file
 * beside the HTML report and opened with the desktop's default application instead.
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

public class BlockedTransactionsAnalyzer  implements Analyzer {

	private FlameGraphAnalyzer flamegraphAnalyzer;
	

	@Override
	public int analyze(HanaDumpAnalyzerModel model, HtmlWriter htmlWriter, int i) throws Exception {
		flamegraphAnalyzer = new FlameGraphAnalyzer(model);
		// Directory of the HTML report, meaning everything before the last path separator. It is
		// used only for the fallback .dot file.
		String fileDir = htmlWriter.getHtmlFileName().substring(0, htmlWriter.getHtmlFileName().lastIndexOf(File.separator));
		try {
			Format format = Format.SVG;
			String analysis = "A transactional (record and object) lock wait situation is detected and recorded in system view M_BLOCKED_TRANSACTIONS_. "
					+ "Please check who is causing the lock wait.The wait situation is visualized in the following blocked transaction wait graph. "
					+ "The lock holder is located on the bottom of the graph and leads to the wait situation.";

			htmlWriter.beginTabContent("Blocked Transactions");
			htmlWriter.openCloseButton("Blocked Transaction Analysis", true, "exp" + i);
			htmlWriter.beginOpenCloseButtonContent("exp" + i, true);
			i++;
			String[] svgids = new String[2];
			if (model.getBlockedTransactionWaitGraph().length() > 0) {
				MutableGraph g = Parser.read(model.getBlockedTransactionWaitGraph());
				// Engines are tried in the given order, so the JDK engine is used only when the V8
				// engine is unavailable.
				Graphviz.useEngine(new GraphvizV8Engine(), new GraphvizJdkEngine());
				// totalMemory sets the memory available to the JavaScript renderer, here about 32
				// MB.
				String waitGraphFile = Graphviz.fromGraph(g).totalMemory(32000000).render(format).toString();
				// remove width and height from svg file
				String resizedWaitGraphFile = waitGraphFile.replaceAll("svg\\s(width=\"[0-9]+pt\"\\sheight=\"[0-9]+pt)\"", "svg ");
				htmlWriter.addParagraph("", analysis);
				htmlWriter.addAnalysis("", model.getBlockedTransactionBlocker(), "textblock", null, null, false);
				// The link gets the unmodified SVG with its fixed point size, while the inline
				// view gets the copy whose opening tag, for example svg width="640pt"
				// height="480pt", has been cut down to just svg followed by its remaining
				// attributes.
				htmlWriter.addHyperSVGLink(waitGraphFile, "BlockedTransaction waitGraph");
				htmlWriter.addScalingSVG("AnalysisSummary", resizedWaitGraphFile, "Open blockedTransactions");
				svgids[0] = "blockedTransactionWaitgraph";	
			} else {
				htmlWriter.addParagraph("",
						"A transactional (record and object) lock wait situation is detected and recorded in system view M_BLOCKED_TRANSACTIONS_. "
								+ "The HANADumpAnalyzer tries to get a blocked transaction waitgraph based on system view M_BLOCKED_TRANSACTIONS_, "
								+ "However failed due to some missing information. "
								+ "Please check the system views manually.");
			}
			htmlWriter.addParagraph("Thread Stack Flame Graph", "Full Stack Flame is provided as the following for your reference in case you "
					+ "want to see the big picture or search for certain thread.");
			String blockedTransactionStackFlame = flamegraphAnalyzer.createStackFlameGraphFileStr("blockedTransactionStackFlame", "", false,
					true, false, "", 0, true, true);
			// A null or empty result is treated as a failure and replaced by a note pointing to
			// the STACK_SHORT section.
			if (blockedTransactionStackFlame != null && blockedTransactionStackFlame.length() >= 1) {
				htmlWriter.addScalingSVG("blockedTransactionStackFlame", blockedTransactionStackFlame, "blockedTransactionStackFlame");
				svgids[1] = "blockedTransactionStackFlame";
			} else {
				htmlWriter.addParagraph("Thread Stack Flame Graph", "There is an error occured when generating the Stack Flame Graph, please check the STACK_SHORT section manually ");
			}

			htmlWriter.endDiv();
			htmlWriter.endDiv();

		} catch (Throwable t) {

			// Reached on any Throwable from the block above, including errors from the rendering
			// engines. The file is removed when the JVM exits.
			File waitDotGraph = new File(fileDir + File.separator + "blockedTransactionWaitgraph.dot");
			waitDotGraph.deleteOnExit();
			BufferedWriter bw = null;
			OutputStreamWriter osw = null;
			FileOutputStream fos = null;

			try {
				fos = new FileOutputStream(waitDotGraph);
				osw = new OutputStreamWriter(fos, StandardCharsets.UTF_8);
				bw = new BufferedWriter(osw);
				bw.write(model.getBlockedTransactionWaitGraph());
				// Closing here flushes the buffer before the file is opened. The later safeClose
				// calls cover the paths where writing failed.
				bw.close();
				Desktop.getDesktop().open(waitDotGraph);
			} finally {
				Util.safeClose(bw);
				Util.safeClose(osw);
				Util.safeClose(fos);
			}
			// Returns the index as advanced so far. Exceptions thrown by this fallback itself
			// propagate to the caller.
			return i;
		} // catch
		return i;
	}

}
