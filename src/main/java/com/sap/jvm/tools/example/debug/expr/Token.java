/*
 * Plain mutable record for tokenizing expressions: kind holds one of the int constants below,
 * image the matched text that toString returns. The constructor leaves next null, so code building
 * the chain must link each token to its successor and end the chain with an EOF token.
 */
package com.sap.jvm.tools.example.debug.expr;

/**
 * One token of an expression: its kind, its text and where it starts. Tokens of one expression
 * are linked through next; the last one is of kind EOF.
 */
final class Token {
    static final int EOF = 0;
    static final int IDENTIFIER = 1;
    static final int INTEGER_LITERAL = 2;
    static final int FLOATING_POINT_LITERAL = 3;
    static final int CHARACTER_LITERAL = 4;
    static final int STRING_LITERAL = 5;
    static final int OPERATOR = 6;

    int kind;
    /** Column of the first character, 1-based. */
    int beginColumn;
    String image;
    Token next;

    Token(int kind, String image, int beginColumn) {
        this.kind = kind;
        this.image = image;
        this.beginColumn = beginColumn;
    }

    @Override
    public String toString() {
        return image;
    }
}
