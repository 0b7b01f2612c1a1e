/*
 * Builds an in-memory model with two tiny tables and checks the map from statement hash to count
 * that statementCounter returns.
 */
package com.sap.dbs.bo.hanaDumpAnalyzer;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/**
 * Statement counting of the HANA dump analyzer on small M_CONNECTIONS_ and M_DEV_CONTEXTS tables.
 */
public class FlameGraphAnalyzerTest {

	/** A statement text with a DO BEGIN ... END block is split on its ';' and joined back. */
	@Test
	public void statementCounterReadsTheHashAfterAJoinedBlock() throws Exception {
		HanaDumpAnalyzerModel model = new HanaDumpAnalyzerModel();
		// The header names five columns, but the data row splits into more pieces on ';' because
		// the statement text holds the block's own semicolons.
		model.getStatistics().add(new HanaStatistic("M_CONNECTIONS_", Arrays.asList(
				"\"CONNECTION_ID\";\"CONNECTION_STATUS\";\"CURRENT_STATEMENT_STRING\";\"CURRENT_STATEMENT_HASH\";\"END_TIME\"",
				"7;IDLE;DO BEGIN SELECT 1 FROM DUMMY; SELECT 2 FROM DUMMY; END;h1;0")));
		// Same connection id 7 as in the first table; the expected map counts h1 once.
		model.getStatistics().add(new HanaStatistic("M_DEV_CONTEXTS", Arrays.asList("\"CONNECTION_ID\"", "7")));
		assertEquals(Collections.singletonMap("h1", 1), new FlameGraphAnalyzer(model).statementCounter());
	}
}
