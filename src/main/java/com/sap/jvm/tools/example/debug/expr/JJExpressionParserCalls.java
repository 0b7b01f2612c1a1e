/*
 * Mutable linked node holding two ints, a Token and a next link.
 */
package com.sap.jvm.tools.example.debug.expr;

final class JJExpressionParserCalls {
    int gen;
    Token first;
    int arg;
    JJExpressionParserCalls next;

}
