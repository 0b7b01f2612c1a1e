/*
 * Checks method filter patterns and keyword parameters for the shared parser base, which supplies
 * the keyword lists declared here. A pattern is first scanned for allowed characters; if it has no
 * wildcard, it must also contain a single '(' and end with ')'.
 */
package com.sap.jvm.profiling.snapshot.filter;

import com.sap.jvm.profiling.i18n.I18n;

/**
 * Parser for method filter patterns. A method pattern without wildcards must
 * have the form <code>&lt;classandmethod&gt;(&lt;signature&gt;)</code>, with
 * exactly one <code>(</code> and the closing <code>)</code> at the end.
 * Parameters of keywords are checked like method patterns.
 */
public class MethodFilterParser extends AbstractFilterParser {

	@Override
	protected String checkExpression(String keyword, Node expression) {
		return null;
	}

	@Override
	protected ErrorSpec checkParameter(final String keyword,
			final String parameter) {
		// A parameter, such as the one for "overwrites", must pass the same checks as a full
		// method pattern.
		return checkPattern(parameter);
	}

	@Override
	protected ErrorSpec checkPattern(final String s) {
		int len = s.length();

		boolean containsWildcard = false;
		// The whole string is scanned before the shape checks, so the first invalid character is
		// reported as a one-character span.
		for (int i = 0; i < len; ++i) {
			final char c = s.charAt(i);
			if ((c == '?') || (c == '*')) {
				containsWildcard = true;
				continue;
			}
			if ((c == '.') || (c == '$') || (c == '[') || (c == ']')
					|| (c == '(') || (c == ')') || (c == ' ') || (c == ',')
					|| (c == '<') || (c == '>')
					|| Character.isJavaIdentifierPart(c)) {
				continue;
			}
			return new ErrorSpec(i, i + 1,
					I18n.___2("Invalid character '{0}'", new Object[] { "" + c }));
		}
		// A '*' or '?' anywhere skips the parenthesis checks, so "foo*" is accepted without
		// parentheses.
		if (!containsWildcard) {
			final int closeIndex = s.indexOf(')');
			final int openIndex = s.indexOf('(');
			final int lastOpenIndex = s.lastIndexOf('(');
			String error = null;
			int errorStart = 0;
			int errorEnd = s.length();
			// Only the first failing check is reported. For "a(b)c", open and last open are both 1
			// and close is 3, not 4, so the error span is 3 to 4.
			if (openIndex == -1) {
				error = I18n.___2("The opening '(' is missing");
			} else if (openIndex != lastOpenIndex) {
				error = I18n.___2("Duplicate '(' found");
				errorStart = openIndex;
				errorEnd = lastOpenIndex + 1;
			} else if (closeIndex == -1) {
				error = I18n.___2("The closing ')' is missing");
			} else if (closeIndex != s.length() - 1) {
				error = I18n.___2("Found a ')' inside the method");
				errorStart = closeIndex;
				errorEnd = closeIndex + 1;
			}

			if (error != null) {
				return new ErrorSpec(
						errorStart,
						errorEnd,
						I18n.___2(
								"Method name must be of the form '<classandmethod>(<signature>)'. {0}",
								new Object[] { error }));
			}
		}
		return null;
	}

	@Override
	protected String[] getKeywordsWithExpression() {
		// No method keyword takes an expression.
		return new String[0];
	}

	@Override
	protected String[] getKeywordsWithParameter() {
		return new String[] { "overwrites" };
	}

	@Override
	protected String[] getKeywordsWithoutParameters() {
		return new String[] { "is_native", "is_public", "is_private",
				"is_protected", "is_package_private", "is_static",
				"is_declared_final", "is_final", "is_declared_strict",
				"is_strict", "is_abstract", "is_synchronized", "is_synthetic",
				"is_overwriting", "is_statically_callable" };
	}

	@Override
	protected boolean needsInternalParameters(final String keyword) {
		// No method keyword requires internal parameters.
		return false;
	}
}
