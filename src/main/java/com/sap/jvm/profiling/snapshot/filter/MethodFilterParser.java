/*
 * Supplies the method-specific rules to AbstractFilterParser: the keyword lists, a pattern check
 * that parameters also go through, and no expression check. checkPattern returns null when a
 * pattern is accepted, or an ErrorSpec holding a start, an end and a message.
 */
package com.sap.jvm.profiling.snapshot.filter;

import com.sap.jvm.profiling.i18n.I18n;

/**
 * Parser for filter definitions.
 */
public class MethodFilterParser
  extends AbstractFilterParser
{

  @Override
  protected String checkExpression(String operator, Node expression)
  {
    // nothing to be checked
    return null;
  }

  @Override
  protected ErrorSpec checkParameter(String operator, String parameter)
  {
    return checkPattern(parameter);
  }

  @Override
  protected ErrorSpec checkPattern(String pattern)
  {
    int len = pattern.length();
    boolean containsWildcard = false;
    // Check character set:
    for (int i = 0; i < len; i++) {
      char c = pattern.charAt(i);
      // Only the wildcard flag is set here; a wildcard anywhere skips all the parenthesis checks
      // below, so 'java.*' is accepted without a signature.
      if (c == '?' || c == '*') {
        containsWildcard = true;
      } else if (c != '.' && c != '$' && c != '[' && c != ']'
          && c != '(' && c != ')'
          && c != ' ' && c != ',' && c != '<' && c != '>'
          && !Character.isJavaIdentifierPart(c)) {
        // The error span covers just the offending character, e.g. '#' at index 4 gives start 4
        // and end 5.
        return new ErrorSpec(i, i + 1, I18n._s("Invalid character '{0}'", new Object[] { "" + c }));
      }
    }

    // Without a wildcard the pattern must hold exactly one '(' and end with ')'. The checks run in
    // this order, only the first failure is reported, and its span is the whole pattern unless a
    // branch narrows it.
    if (!containsWildcard) {
      // It must be in the format someClass(someSignature)
      int closeParen = pattern.indexOf(')');
      int openParen = pattern.indexOf('(');
      int lastOpenParen = pattern.lastIndexOf('(');
      String error = null;
      int errStart = 0;
      int errEnd = pattern.length();
      if (openParen == -1) {
        error = I18n._s("The opening '(' is missing");
      } else if (openParen != lastOpenParen) {
        error = I18n._s("Duplicate '(' found");
        errStart = openParen;
        errEnd = lastOpenParen + 1;
      } else if (closeParen == -1) {
        error = I18n._s("The closing ')' is missing");
      } else if (closeParen != pattern.length() - 1) {
        // The first ')' must be the last character, e.g. 'a.b(I)V' has ')' at index 5 in a length
        // of 7, so the span is 5 to 6.
        error = I18n._s("Found a ')' inside the method");
        errStart = closeParen;
        errEnd = closeParen + 1;
      }
      if (error != null) {
        return new ErrorSpec(errStart, errEnd, I18n._s("Method name must be of the form '<classandmethod>(<signature>)'. {0}", new Object[] { error }));
      }
    }
    return null;
  }

  @Override
  protected String[] getKeywordsWithExpression()
  {
    return new String[] {
    };
  }

  @Override
  protected String[] getKeywordsWithParameter()
  {
    return new String[] {
        "overwrites"
    };
  }

  @Override
  protected String[] getKeywordsWithoutParameters()
  {
    return new String[] {
        "is_native",
        "is_public",
        "is_private",
        "is_protected",
        "is_package_private",
        "is_static",
        "is_declared_final",
        "is_final",
        "is_declared_strict",
        "is_strict",
        "is_abstract",
        "is_synchronized",
        "is_synthetic",
        "is_overwriting",
        "is_statically_callable"
    };
  }

  @Override
  protected boolean needsInternalParameters(String operator)
  {
    return false;
  }

}
