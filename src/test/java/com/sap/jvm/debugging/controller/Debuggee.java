/*
 * Endless loop for the debugger tests: on its first pass i is 3, square is 9 and label becomes
 * "loop9"; it never exits on its own.
 */
package com.sap.jvm.debugging.controller;

/**
 * The program the debugging tests start under JDWP: a loop with locals. Its line numbers are used
 * by the tests.
 */
public class Debuggee {
    public static void main(String[] args) throws InterruptedException {
        String label = "loop";
        for (int i = 3; ; i++) {
            int square = i * i; // line 11: BREAKPOINT_LINE
            label = label.substring(0, 4) + square;
            Thread.sleep(100);
        }
    }

    /**
     * Must stay equal to the source line of the square assignment whenever this file is edited.
     */
    static final int BREAKPOINT_LINE = 11;
}
