/*
 * Diffs "foo(int)" against "foo(long)" character by character and rebuilds three strings from the
 * entries. The first takes every entry except ADD, the second every entry except REMOVE, and the
 * third only NONE. Getting both inputs back shows that the entries cover each string in order.
 */
package com.sap.jvm.profiling.ui.util;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class LcsStringTest {

	/**
	 * The near-miss page appends one character per diff entry and styles the runs of added and
	 * removed characters, so the entries must cover both strings in order.
	 */
	@Test
	public void diffOfSpecifiedAndFoundMethodKeepsCommonPartsAndMarksTheRest() {
		List<LongestCommonSubsequence.DiffEntry<Character>> diff = new LcsString("foo(int)", "foo(long)").diff();

		StringBuilder specified = new StringBuilder();
		StringBuilder found = new StringBuilder();
		StringBuilder common = new StringBuilder();
		for (LongestCommonSubsequence.DiffEntry<Character> entry : diff) {
			// In this example, the removed entries are i and t and the added ones are l, o and g;
			// the six shared characters f, o, o, (, n and ) form "foo(n)".
			if (entry.getType() != LongestCommonSubsequence.DiffType.ADD) {
				specified.append(entry.getValue());
			}
			if (entry.getType() != LongestCommonSubsequence.DiffType.REMOVE) {
				found.append(entry.getValue());
			}
			if (entry.getType() == LongestCommonSubsequence.DiffType.NONE) {
				common.append(entry.getValue());
			}
		}
		assertEquals("foo(int)", specified.toString());
		assertEquals("foo(long)", found.toString());
		assertEquals("foo(n)", common.toString());
	}
}
