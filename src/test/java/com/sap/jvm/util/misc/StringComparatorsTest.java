/*
 * Sorts a fixed mixed list with StringComparators.CASE_INSENSITIVE_WITH_POSTFIX_NUMBER and
 * compares it to the expected order.
 */
package com.sap.jvm.util.misc;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class StringComparatorsTest {

	/**
	 * The system info tables sort property names with this comparator; numbered names must come
	 * in numeric order and the order must stay consistent when numbered and plain names mix.
	 */
	@Test
	public void sortsTrailingNumbersByValueIgnoringCase() {
		List<String> names = new ArrayList<String>(Arrays.asList("arg10", "a10b", "Arg1", "arg", "arg2", "b", "a"));
		Collections.sort(names, StringComparators.CASE_INSENSITIVE_WITH_POSTFIX_NUMBER);
		// arg < Arg1 < arg2 < arg10 shows trailing numbers compared by value and case ignored.
		// a10b, whose digits are not trailing, falls between a and arg as in a plain text
		// comparison.
		assertEquals(Arrays.asList("a", "a10b", "arg", "Arg1", "arg2", "arg10", "b"), names);
	}
}
