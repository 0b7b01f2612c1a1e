/*
 * Splits a line into trimmed tokens at any of the given separator characters; double quotes group
 * text that holds separators and are themselves removed, and empty tokens are dropped.
 */
package com.sap.jvm.tools.util;

import java.util.ArrayList;
import java.util.List;

public class Tokenizer {

	public static String[] split(final String line, final String seps) {
		if (seps == null || seps.length() == 0)
			throw new IllegalArgumentException(
					"At least one separation character needs to be provided.");

		// The appended separator lets the loop flush the last token, so a "b c"  d with a space
		// separator gives a, b c and d.
		final char[] chars = (line + seps.charAt(0)).toCharArray();

		// states
		final int STATE_NORMAL = 0;
		final int STATE_INSIDE_QUOTE = 1;
		int state = STATE_NORMAL;

		final List<String> arguments = new ArrayList<String>();
		StringBuffer arg = new StringBuffer();

		for (final char c : chars) {
			if ((c == '"') && (state == STATE_NORMAL)) {
				// state transition
				state = STATE_INSIDE_QUOTE;
			} else if ((c == '"') && (state == STATE_INSIDE_QUOTE)) {
				// state transition
				state = STATE_NORMAL;
			} else if (seps.indexOf(c) != -1 && (state == STATE_NORMAL)) {
				// argument finished
				final String s = arg.toString().trim();
				if (s.length() > 0) {
					arguments.add(s);
				}
				arg = new StringBuffer();
			} else {
				// common character -> append
				arg.append(c);
			}
		}

		return arguments.toArray(new String[arguments.size()]);
	}
}
