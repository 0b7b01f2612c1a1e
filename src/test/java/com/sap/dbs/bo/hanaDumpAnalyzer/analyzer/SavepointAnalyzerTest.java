package com.sap.dbs.bo.hanaDumpAnalyzer.analyzer;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.sap.dbs.bo.hanaDumpAnalyzer.HanaDumpAnalyzerModel;
import com.sap.dbs.bo.hanaDumpAnalyzer.HtmlWriter;

/**
 * The savepoint tab of the HANA dump analyzer report.
 */
public class SavepointAnalyzerTest {

	/** A lock holder without a thread id still gets the reverse stack flame graph. */
	@Test
	public void holderWithoutThreadIdStillWritesTheReverseStackFlameGraph() throws Exception {
		HanaDumpAnalyzerModel model = new HanaDumpAnalyzerModel() {
			@Override
			public String getSavepointBlockInfo() {
				return "ConsistentChangeLock|thr=";
			}
		};
		HtmlWriter htmlWriter = new HtmlWriter(true, "", false);
		new SavepointAnalyzer().analyze(model, htmlWriter, 0);
		assertTrue(htmlWriter.getWriter().toString().contains("Reverse Stack Flame Graph"));
	}
}
