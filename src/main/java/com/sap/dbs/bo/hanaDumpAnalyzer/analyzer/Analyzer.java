package com.sap.dbs.bo.hanaDumpAnalyzer.analyzer;

import com.sap.dbs.bo.hanaDumpAnalyzer.HanaDumpAnalyzerModel;
import com.sap.dbs.bo.hanaDumpAnalyzer.HtmlWriter;

/**
 * Each analyzer writes its chapter and returns the next free chapter index. Some implementations
 * return -1 when they have nothing to write.
 */
public interface Analyzer {
    /**
     * Main method which executes the analysis
     *
     * @param model HanaDumpAnalyzerModel
     * @param htmlWriter HtmlWriter
     * @param index Chapter Index
     * @return Chapter Index
     */
	public int analyze(HanaDumpAnalyzerModel model, HtmlWriter htmlWriter, int index) throws Exception;
}
