/*
 * Writes a section for a composite out-of-memory dump, where a statement was stopped for exceeding
 * its memory limit. When the model does not report such a dump, it returns -1 and writes nothing.
 * The section holds fixed advice, a conclusion sentence built from the model's connection, memory
 * and limit values, and the raw composite OOM text.
 */
package com.sap.dbs.bo.hanaDumpAnalyzer.analyzer;

import com.sap.dbs.bo.hanaDumpAnalyzer.HanaDumpAnalyzerModel;
import com.sap.dbs.bo.hanaDumpAnalyzer.HtmlWriter;

public class CompositeOOMAnalyzer implements Analyzer {

	@Override
	public int analyze(HanaDumpAnalyzerModel model, HtmlWriter writer, int index) throws Exception {
		if (model.isCompositeOOM()) {
			writer.openCloseButton("Composite OOM Analysis", true, "exp" + index);
			writer.beginOpenCloseButtonContent("exp" + index, true);
			// The index is advanced once per section so the next analyzer gets a fresh "exp" id.
			index++;
			writer.addParagraph("",
					"This composite OOM dump is generated automatically as a SQL statement consumes memory exceeding the predefined limit. The expensive SQL is terminated. This is working as expected. Please check details on the expensive SQL. ");
			writer.addLists("If the query is as expensive as expected, and the business requires to execute the query once for a while only, please estimate how much memory the query can use and temporarily increase the statement memory limitation via parameter global.ini -> [memorymanager] -> statement_memory_limit. You should then run the query while HANA is running with lower load to avoid HANA server OOM problem. The statement memory limitation should be set back to the reasonable value again to define the maximum permitted memory allocation per SQL statement after the expensive query finishes. \nIf query is more expensive than expected, please stop running the query until it's optimized. To optimize the query, you need to check the query itself and using other tools in HANA e.g. planviz etc. <a href= \"https://launchpad.support.sap.com/#/notes/2000002\"target=\"_blank\"> SAP Note 2000002 - FAQ: SAP HANA SQL Optimization</a> provides typical approach to optimize SQL.");
			// The model values are inserted as they are. The limit gets a "GB" suffix, so a limit
			// of 50 renders as <b>50GB</b>, and getCompositeFailedAllocate completes the sentence
			// that starts with "It ".
			String conclusion = new StringBuilder("Statement from Connection <b>")
					.append(model.getCompositeOOMConnectionID()).append("</b>")
					.append(" used memory <b>").append(model.getCompositeOOMConnectionUsedMemory()).append("</b>.")
					.append(" It ").append(model.getCompositeFailedAllocate())
					.append(" As statement_memory_limit is set to <b>").append(model.getStatementMemoryLimit())
					.append("GB</b>").toString();
			writer.addAnalysis("Conclusion", conclusion, "textblock", "", "", false);
			writer.addParagraph("Composite OOM Details", "");
			writer.addAnalysis("", model.getCompositeOOMStr(), "textblock", null, null, true);
			writer.endDiv();
		} else {
			return -1;
		}
		return index;
	}
}
