package com.sap.jvm.profiling.snapshot.filter;

import com.sap.jvm.profiling.i18n.I18n;

/**
 * Parser for class filter patterns. Besides the keywords listed below, it
 * checks keyword parameters and class name patterns for invalid characters
 * and loader ids for being valid numbers.
 */
public class ClassFilterParser extends AbstractFilterParser {

	@Override
	protected ErrorSpec checkParameter(final String keyword,
			final String parameter) {
		// A bare "<default>" parameter is accepted for every keyword.
		if ("<default>".equals(parameter))
			return null;

		// Parameter of package and subpackage must contain only '.' and
		// characters for identifiers. (we also allow $ which can be part of
		// the package)
		if ("package".equals(keyword) || "subpackage".equals(keyword)) {
			int start = 0;

			// A leading "<default>" is skipped because its '<' and '>' would fail the identifier
			// check. Only the characters after it are checked.
			if (parameter.startsWith("<default>")) {
				start = "<default>".length();
			}
			for (int i = start; i < parameter.length(); ++i) {
				char c = parameter.charAt(i);
				if (c == '.')
					continue;
				// The error span is the single offending character, indexed within the parameter.
				if (!Character.isJavaIdentifierPart(c))
					return new ErrorSpec(i, i + 1,
							I18n.___2("Invalid character"));
			}
		} else if ("loaderid".equals(keyword)) {
			try {
				// loaderid must parse as a long. An empty value or one outside the long range is
				// rejected, with the whole parameter as the error span.
				Long.parseLong(parameter);
			} catch (final NumberFormatException ex) {
				return new ErrorSpec(0, parameter.length(),
						I18n.___2("Invalid number"));
			}
		}
		return null;
	}

	@Override
	protected String checkExpression(String keyword, Node expression) {
		return null;
	}

	@Override
	protected ErrorSpec checkPattern(final String pattern) {
		// Check the pattern for characters not allowed in class name patterns.
		final int len = pattern.length();
		for (int i = 0; i < len; ++i) {
			final char c = pattern.charAt(i);
			// Besides identifier characters and '.', this accepts the wildcard and bracket
			// characters that class name patterns may contain.
			if ((c == '.') || (c == '$') || (c == '*') || (c == '?')
					|| (c == '[') || (c == ']') || (c == '{') || (c == '}')
					|| (c == '<') || (c == '>') || Character.isJavaIdentifierPart(c)) {
				continue;
			}
			return new ErrorSpec(i, i + 1,
					I18n.___2("Invalid character '{0}'", new Object[] { "" + c }));
		}
		return null;
	}

	@Override
	protected String[] getKeywordsWithExpression() {
		return new String[] { "instanceof", "extends", "implements",
				"loaderclass" };
	}

	@Override
	protected String[] getKeywordsWithParameter() {
		return new String[] { "package", "subpackage", "loadername", "loaderid" };
	}

	@Override
	protected String[] getKeywordsWithoutParameters() {
		return new String[] { "has_finalizer", "is_array", "is_internal",
				"is_public", "is_private", "is_protected",
				"is_package_private", "is_abstract", "is_final",
				"is_synthetic", "is_static", "is_annotation", "is_enum",
				"is_interface" };
	}

	@Override
	protected String[] getObsoleteKeywordsWithoutParameters() {
		return new String[] { "hasfinalizer", "isarray", "isinternal" };
	}

	@Override
	protected boolean needsInternalParameters(final String keyword) {
		// These list keywords take parameters in internal form rather than in user-typed form.
		if (("classlist".equals(keyword)) || ("packagelist".equals(keyword))
				|| ("subpackagelist".equals(keyword))
				|| ("loaderlist".equals(keyword))
				|| ("filterlist".equals(keyword)))
			return true;
		return false;
	}
}
