/*
 * Builds ClassFilter objects from valid and broken patterns. A valid pattern must come back
 * unchanged from getPattern. A broken one must throw ClassFilterParseException, whose start index
 * and marked pattern locate the fault.
 */
package com.sap.jvm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The restricted debugger's class filter: the form the package list is turned into is accepted
 * and handed on unchanged; a broken pattern is refused with the position of the fault.
 */
public class ClassFilterTest {

    @Test
    public void acceptsNegatedPackageList() throws ClassFilterParseException {
        String pattern = "(!com.sap.a)&(!com.sap.b.*)|java.lang.String";
        assertEquals(pattern, new ClassFilter(pattern).getPattern());
    }

    @Test
    public void refusesUnclosedParenthesis() {
        try {
            new ClassFilter("(!com.a)&(!com.b");
            fail("unclosed parenthesis accepted");
        } catch (ClassFilterParseException e) {
            // Index 9 is where the unclosed group "(!com.b" begins; getPatternWithError wraps that
            // span in > and <.
            assertEquals(9, e.getStartIndex());
            assertEquals("(!com.a)&>(!com.b<", e.getPatternWithError());
        }
    }

    @Test
    public void refusesMissingOperand() {
        try {
            new ClassFilter("com.a&");
            fail("missing operand accepted");
        } catch (ClassFilterParseException e) {
            // Index 6 equals the pattern's length, so the fault is reported at the end, where the
            // operand is missing.
            assertEquals(6, e.getStartIndex());
        }
    }
}
