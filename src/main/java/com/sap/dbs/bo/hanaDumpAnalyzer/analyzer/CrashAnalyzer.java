/*
 * Writes a crash section that shows the model's crash info, or returns -1 when that info is empty.
 */
package com.sap.dbs.bo.hanaDumpAnalyzer.analyzer;

import com.sap.dbs.bo.hanaDumpAnalyzer.HanaDumpAnalyzerModel;
import com.sap.dbs.bo.hanaDumpAnalyzer.HtmlWriter;
import com.sap.dbs.bo.hanaDumpAnalyzer.Util;

public class CrashAnalyzer implements Analyzer {

	@Override
	public int analyze(HanaDumpAnalyzerModel model, HtmlWriter htmlWriter, int index) {
		String analysis = "A crash issue is detected, please check the crash info:";
		if (model.getCrashInfo().length() > 0) {
			htmlWriter.openCloseButton("Crash Analysis", true, "exp" + index);
			htmlWriter.beginOpenCloseButtonContent("exp" + index, true);
			index++;

			// Only the wording of the lead sentence changes when the text contains "SIGNAL 11".
			// The crash info itself is shown the same way in both cases.
			if (model.getCrashInfo().contains("SIGNAL 11"))
				analysis = "A crash issue is detected, please find the crash info below. ";
			htmlWriter.addAnalysis("", analysis, null, null, null, true);
			htmlWriter.addAnalysis("", Util.encode(model.getCrashInfo()), "textblock", null, null, true);
			htmlWriter.endDiv();
			htmlWriter.endDiv();
		} else {
			return -1;
		}
		return index;
	}

}
