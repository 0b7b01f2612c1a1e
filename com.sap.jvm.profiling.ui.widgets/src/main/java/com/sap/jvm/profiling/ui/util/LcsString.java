/*
 * Adapts two strings to the generic subsequence algorithm by exposing their lengths and their
 * characters by index. diff() therefore compares them character by character, using the boxed
 * Character equality of the inherited equals.
 */
package com.sap.jvm.profiling.ui.util;

/**
 * Longest common subsequence of two strings, character by character.
 */
public class LcsString extends LongestCommonSubsequence<Character> {

    private final String x;
    private final String y;

    public LcsString(String x, String y) {
        this.x = x;
        this.y = y;
    }

    @Override
    protected int lengthOfX() {
        return x.length();
    }

    @Override
    protected int lengthOfY() {
        return y.length();
    }

    @Override
    protected Character valueOfX(int index) {
        return x.charAt(index);
    }

    @Override
    protected Character valueOfY(int index) {
        return y.charAt(index);
    }
}
