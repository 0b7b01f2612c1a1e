/*
 * Checked exception holding only a message, so callers must catch or declare it when parsing
 * expressions.
 */
package com.sap.jvm.tools.example.debug.expr;

/**
 * Thrown when an expression is malformed or names something the debuggee does not have.
 */
public class ParseException extends Exception {
    private static final long serialVersionUID = 1L;

    public ParseException(String message) {
        super(message);
    }
}
