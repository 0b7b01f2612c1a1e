/*
 * Checks a class filter pattern when the filter is constructed, using a recursive-descent parser,
 * and then keeps the text unchanged. parseOr, parseAnd and parseUnary call each other in order of
 * binding strength, so ! binds tightest, then &, then |. All of them advance the shared pos field
 * through accept and skipBlanks. No tree is built: a valid pattern only moves pos to the end, and
 * any error becomes a ClassFilterParseException carrying the span of the offending text.
 */
package com.sap.jvm.util;

/**
 * A class filter for restricted debugging: names of classes or packages (with {@code *} as
 * wildcard) joined by {@code &} (and), {@code |} (or), {@code !} (not) and parentheses, for
 * example {@code (!com.a)&(!com.b.*)}. The pattern is checked when the filter is created and
 * handed on to the VM as it is.
 */
public final class ClassFilter {

    private final String pattern;

    /** Position of the parser in the pattern while checking it. */
    private int pos;

    /**
     * @throws ClassFilterParseException if the pattern is no valid filter expression
     */
    public ClassFilter(String pattern) throws ClassFilterParseException {
        this.pattern = pattern;
        pos = 0;
        // After the top-level expression, any character that is not blank is an error. For
        // example, with "a)b" parseOr reads "a" and stops at ')', which is then reported as
        // unexpected with span (1, 2).
        parseOr();
        skipBlanks();
        if (pos < pattern.length()) {
            throw error("Unexpected character '" + pattern.charAt(pos) + "'", pos, pos + 1);
        }
    }

    public String getPattern() {
        return pattern;
    }

    @Override
    public String toString() {
        return pattern;
    }

    private void parseOr() throws ClassFilterParseException {
        parseAnd();
        while (accept('|')) {
            parseAnd();
        }
    }

    private void parseAnd() throws ClassFilterParseException {
        parseUnary();
        while (accept('&')) {
            parseUnary();
        }
    }

    private void parseUnary() throws ClassFilterParseException {
        // A repeated ! recurses, so "!!a" and "! (a|b)" are accepted.
        if (accept('!')) {
            parseUnary();
        } else if (accept('(')) {
            // The index of '(' is kept so that a missing ')' is reported from the opening
            // parenthesis to the end of the pattern.
            int open = pos - 1;
            parseOr();
            if (!accept(')')) {
                throw error("Missing ')'", open, pattern.length());
            }
        } else {
            parseName();
        }
    }

    private void parseName() throws ClassFilterParseException {
        skipBlanks();
        int start = pos;
        while (pos < pattern.length() && isNameChar(pattern.charAt(pos))) {
            pos++;
        }
        // An empty name is an error, and its span covers the offending character or is empty at
        // the end of the pattern. For example, "a&" fails at index 2 with span (2, 2), and "a&|b"
        // fails with span (2, 3) on the '|'.
        if (start == pos) {
            int end = pos < pattern.length() ? pos + 1 : pos;
            throw error("Class or package name expected", start, end);
        }
    }

    private static boolean isNameChar(char c) {
        // The wildcard is checked only as a character: '*' and '.' may appear anywhere within a
        // name, so the parser accepts "*a" as well as "com.a.*".
        return Character.isJavaIdentifierPart(c) || c == '.' || c == '*';
    }

    private boolean accept(char c) {
        skipBlanks();
        if (pos < pattern.length() && pattern.charAt(pos) == c) {
            pos++;
            return true;
        }
        return false;
    }

    private void skipBlanks() {
        while (pos < pattern.length() && Character.isWhitespace(pattern.charAt(pos))) {
            pos++;
        }
    }

    private ClassFilterParseException error(String message, int start, int end) {
        return new ClassFilterParseException(message, pattern, start, end);
    }
}
